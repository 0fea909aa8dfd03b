/*
 * Picks the purchase backend for a method. GOOGLE and SECURION_PAY each get a new instance bound
 * to the context; a null method or any other value returns null.
 */
package com.lorviria.loco.inapp;

import android.content.Context;

import com.lorviria.loco.inapp.enums.EInAppPurchaseMethod;

public class InAppPurchaseFactory {

    public static InAppPurchase getInAppPurchase(Context context, EInAppPurchaseMethod method){
        if(method != null){
            switch (method){
                case GOOGLE:{
                    return new GoogleInAppPurchase(context);
                }
                case SECURION_PAY:{
                    return new SecurionInAppPurchase(context);
                }
            }
        }

        return null;
    }
}
