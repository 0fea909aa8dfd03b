/*
 * Completion callback that receives a result of type T together with an error.
 */
package com.lorviria.loco.inapp.interfaces;

public interface InAppPurchaseCallback<T> {
    void onDone(T callback, Exception error);
}
