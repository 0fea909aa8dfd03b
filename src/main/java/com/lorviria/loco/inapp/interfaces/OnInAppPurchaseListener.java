/*
 * Receives the outcome of a purchase flow, tagged by process: the product on success, the
 * exception on failure.
 */
package com.lorviria.loco.inapp.interfaces;

import com.lorviria.loco.inapp.data.CustomProduct;
import com.lorviria.loco.inapp.enums.EProcessName;

public interface OnInAppPurchaseListener {
    void onIADone(EProcessName eProcessName, CustomProduct product);

    void onIAFail(EProcessName eProcessName, Exception error);
}
