/*
 * Purchase backend whose overridden operations all have empty bodies. None of them calls the
 * callback it is given or sends a listener event, so a caller waiting on a result gets nothing
 * back.
 */
package com.lorviria.loco.inapp;

import android.content.Context;

import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.inapp.data.CustomProduct;
import com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback;

public class GoogleInAppPurchase extends InAppPurchase {


    /**
     * Only hands the context to the base class; PRODUCT_TYPE keeps its base-class value of null.
     */
    public GoogleInAppPurchase(Context context) {
        super(context);
    }

    @Override
    public void initialize(final InAppPurchaseCallback<Boolean> callback) {
    }

    @Override
    public void buyProduct(CustomProduct product) {
    }

    @Override
    public void cancelSubscription(CustomProduct product, InAppPurchaseCallback<Boolean> callback) {
    }

    @Override
    public void restorePurchase(InAppPurchaseCallback<Premium> callback) {
    }

    @Override
    public void isHaveSubscription(InAppPurchaseCallback<Premium> callback) {

    }

    @Override
    public void findProduct(InAppPurchaseCallback<Boolean> callback) {
    }

}
