/*
 * Features whose visibility PremiumController may restrict to premium accounts.
 */
package com.lorviria.loco.core.enums;

public enum EFeature {

    LAST_24_HOURS,
    SPEED,
    ZONE

}
