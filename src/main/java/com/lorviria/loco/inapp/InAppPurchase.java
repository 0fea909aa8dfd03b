package com.lorviria.loco.inapp;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.data.CustomProduct;
import com.lorviria.loco.inapp.enums.EProcessName;
import com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback;
import com.lorviria.loco.inapp.interfaces.OnInAppPurchaseListener;

/**
 * The Class InAppPurchase.
 */
public abstract class InAppPurchase {

    /** The context. */
    private Context context;

    /** The p list. */
    private ProductList pList;

    /** The listener sent notification. */
    private OnInAppPurchaseListener listener;

    /** The fragment manager. */
    private FragmentManager fragmentManager;

    /**
     * Gets the fragment manager.
     *
     * @return the fragment manager
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Sets the fragment manager.
     *
     * @param fragmentManager
     *         the fragment manager
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The product type. */
    protected String PRODUCT_TYPE=null;

    /**
     * Instantiates a new in app purchase.
     *
     * @param context
     *         the context
     */
    public InAppPurchase(Context context){
        this.context = context;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    protected Context getContext(){
        return context;
    }

    /**
     * Sets the on inapp purchase listener.
     *
     * @param listener
     *         the new on inapp purchase listener
     */
    public void setOnInAppPurchaseListener(OnInAppPurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the on inapp purchase listener.
     *
     * @return the on inapp purchase listener
     */
    protected OnInAppPurchaseListener getListener() {
        return listener;
    }

    /**
     * Sets the OnIA done.
     *
     * @param processName the processName
     * @param productId the productId
     */
    protected void sendOnIADone(EProcessName processName, CustomProduct productId){
        // With no listener set, results are dropped silently.
        if(listener != null){
            listener.onIADone(processName, productId);
        }
    }

    /**
     * Sent with a null exception when the user cancels, so listeners must accept null.
     */
    protected void sendOnIAFail(EProcessName processName, Exception ex){
        if(listener != null){
            listener.onIAFail(processName, ex);
        }
    }

    /**
     * Gets the service products.
     *
     * @return the service products
     */
    public ProductList getServiceProducts() {
        return pList;
    }

    /**
     * Gets the product from service.
     *
     * @param callback
     *         the callback
     */
    void getProductFromService(final LocoServiceCallback<ProductList> callback) {
        // The request carries the current session token from LocoAppManager.
        LocoApiManager.getInstance().getProduct(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<ProductList>() {

            @Override
            public void onDone(ProductList p, LocoException ex) {

                // pList is replaced only on success, so a failed fetch keeps the previous list,
                // which is null before any success.
                if (ex == null) {
                    pList = p;
                }

                // The caller is told of both success and failure, with the raw result and error.
                if (callback != null) {
                    callback.onDone(p, ex);
                }
            }
        });
    }

    /**
     * Initialize.
     *
     * @param callback the callback
     */
    public abstract void initialize(InAppPurchaseCallback<Boolean> callback);

    /**
     * Find product.
     *
     * @param callback the callback
     */
    public abstract void findProduct(InAppPurchaseCallback<Boolean> callback);

    /**
     * Buy product.
     *
     * @param product the product
     */
    public abstract void buyProduct(CustomProduct product);

    /**
     * Cancel subscription.
     *
     * @param product
     *         the product
     * @param callback
     *         the callback
     */
    public abstract void cancelSubscription(CustomProduct product, InAppPurchaseCallback<Boolean> callback);
    /**
     * Restore Purchase.
     */
    public abstract void restorePurchase(InAppPurchaseCallback<Premium> callback);

    /**
     * Check user already Subscription with sever
     */
    public abstract void isHaveSubscription(InAppPurchaseCallback<Premium> callback);
}
