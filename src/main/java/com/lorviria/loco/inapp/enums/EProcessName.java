/*
 * Tags which purchase flow, buying or restoring, a listener result reports.
 */
package com.lorviria.loco.inapp.enums;

public enum EProcessName {
    BUY_ITEM,
    RESTORE_PURCHASE
}
