/*
 * Separates subscription products from other in-app products.
 */
package com.lorviria.loco.inapp.enums;

public enum EProductType {
    SUBSCRIPTION, IN_APP
}
