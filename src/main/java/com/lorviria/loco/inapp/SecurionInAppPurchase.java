/*
 * Runs purchases through the app's own API, with the card typed into a dialog instead of going
 * through a store. buyProduct checks that a fragment manager was set and that the product has an
 * id, then shows a payment form. When the user presses Buy, it sends the card to the subscribe
 * call through buyProductCloud, and the result drives both the form and the listener. Product
 * lookup, cancelling, restoring and the subscription check each forward one API call with the app
 * manager's token and pass its result to the caller's callback. setFragmentManager must be called
 * before buyProduct.
 */
package com.lorviria.loco.inapp;

import android.content.Context;

import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.inapp.data.CustomProduct;
import com.lorviria.loco.inapp.enums.EProcessName;
import com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback;
import com.lorviria.loco.inapp.interfaces.SecurionPaymentFormCallback;
import com.lorviria.loco.inapp.ui.SecurionPaymentForm;
import com.lorviria.loco.utils.Log;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * The Class SecurionInAppPurchase.
 */
public class SecurionInAppPurchase extends InAppPurchase {


    /**
     * Instantiates a new securion in app purchase.
     *
     * @param context the context
     */
    public SecurionInAppPurchase(Context context) {
        super(context);

        // Replaces the base class's null product type with this backend's own value.
        PRODUCT_TYPE = "CL_ANDROID_SECURION_REGULAR_1";
    }

    /* (non-Javadoc)
     * @see com.lorviria.loco.inapp.InAppPurchase#initialize(com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback)
     */
    @Override
    public void initialize(final InAppPurchaseCallback<Boolean> callback) {
        if (callback != null) {
            // There is nothing to set up, so success is reported at once on the calling thread.
            callback.onDone(true, null);
        }
    }

    /* (non-Javadoc)
     * @see com.lorviria.loco.inapp.InAppPurchase#findProduct(com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback)
     */
    @Override
    public void findProduct(final InAppPurchaseCallback<Boolean> callback) {
        // getProductFromService caches the list in the base class on success; this callback only
        // turns the result into a boolean.
        getProductFromService(new LocoServiceCallback<ProductList>() {

            @Override
            public void onDone(ProductList p, LocoException ex) {

                if (callback != null) {
                    // The value is true exactly when no exception came back; the list itself is
                    // not passed on, and callers read it with getServiceProducts.
                    callback.onDone(ex == null, ex);
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see com.lorviria.loco.inapp.InAppPurchase#buyProduct(com.lorviria.loco.inapp.data.CustomProduct)
     */
    @Override
    public void buyProduct(final CustomProduct product) {
        if (getFragmentManager() == null) {

            // Without a fragment manager the form cannot be shown, so the purchase fails at once
            // through the listener.
            sendOnIAFail(EProcessName.BUY_ITEM, new Exception("Set Fragment Manager"));

        } else {
            // A null product or product id would leave the form with no plan to subscribe to, so
            // the purchase fails before any UI appears.
            if (product == null || product.getProductId() == null) {
                sendOnIAFail(EProcessName.BUY_ITEM, new Exception("Invalid product"));
                return;
            }

            final SecurionPaymentForm form = new SecurionPaymentForm();
            // The day count goes to the form as text, for example 30 becomes "30".
            form.setDay(Integer.toString(product.getDay()));
            form.setPrice(product.getPrice());
            form.setPlanId(product.getProductId());
            form.setCallback(new SecurionPaymentFormCallback() {

                @Override
                public void onPressBuy(final SecurionPaymentForm form, Card card) {

                    // A null card fails the purchase and closes the form; no API call is made.
                    if (card == null) {
                        sendOnIAFail(EProcessName.BUY_ITEM, new Exception("Invalid card"));
                        form.dismiss();
                        return;
                    }

                    // buy item
                    buyProductCloud(product, card, new InAppPurchaseCallback<CustomProduct>() {

                        @Override
                        public void onDone(CustomProduct productId, Exception ex) {

                            // On success the form shows its success state and the listener
                            // receives the bought product. On error only the form is told, so the
                            // listener gets no failure event from this path.
                            if (ex == null) {
                                form.onSuccess();
                                sendOnIADone(EProcessName.BUY_ITEM, productId);
                            } else {
                                form.onError(ex);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Cancelling the form reports a failure with a null exception, so listeners
                    // must accept a null there.
                    sendOnIAFail(EProcessName.BUY_ITEM, null);
                }
            });

            // Showing the form does not block; the rest of the purchase runs in the callbacks set
            // above.
            form.show(getFragmentManager(), "SECURION_FORM");
        }
    }

    /* (non-Javadoc)
     * @see com.lorviria.loco.inapp.InAppPurchase#cancelSubscription(com.lorviria.loco.inapp.data.CustomProduct, com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback)
     */
    @Override
    public void cancelSubscription(CustomProduct product, InAppPurchaseCallback<Boolean> callback) {

        // cancel product on the cloud
        cancelSubscriptionCloud(callback, product.getProductId());
    }

    /**
     * Restore Purchase.
     */
    @Override
    public void restorePurchase(InAppPurchaseCallback<Premium> callback){
        // Restoring just reads the purchase state from the server again through
        // isHaveSubscription.
        restorePurchaseCloud(callback);
    }

    /**
     * Buy product cloud.
     *
     * @param customProduct
     *         the custom product
     * @param card
     *         the card
     * @param callback
     *         the callback
     */
    private void buyProductCloud(final CustomProduct customProduct, Card card, final InAppPurchaseCallback<CustomProduct> callback) {
        // subscribe

        LocoApiManager.getInstance().subscribe(LocoAppManager.getInstance().getToken(), customProduct.getProductId(), card, new LocoServiceCallback<Premium>() {

            @Override
            public void onDone(Premium premium, final LocoException ex) {

                // On success the caller gets back the product it requested, not the returned
                // Premium.
                if (ex == null) {
                    if (callback != null) {
                        callback.onDone(customProduct, null);
                    }
                } else {
                    Log.w(ex);

                    final ErrorHandle eh = new ErrorHandle(getContext(), ex);
                    // When ErrorHandle.handle() returns true, the error counts as dealt with; the
                    // caller still gets a failure, but its exception message is a single space.
                    if (eh.handle()){
                        if (callback != null) {
                            callback.onDone(null, new Exception(" "));
                        }
                    }
                    else {
                        if (callback != null) {
                            Log.w(ex);
                            // Otherwise the error object from the response is serialised with Gson
                            // and becomes the text of the exception passed to the caller.
                            Exception ex1 = new Exception(new Gson().toJson(premium.getError()));
                            callback.onDone(null, ex1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancel subscription cloud.
     *
     * @param callback
     *         the callback
     * @param productId
     *         the product id
     */
    private void cancelSubscriptionCloud(final InAppPurchaseCallback<Boolean> callback, String productId) {
        LocoApiManager.getInstance().unSubscribe(LocoAppManager.getInstance().getToken(), productId,
                new LocoServiceCallback<Boolean>() {

                    @Override
                    public void onDone(Boolean success, LocoException ex) {

                        // Any exception thrown inside the caller's callback is caught and printed
                        // here, so it does not escape the API callback.
                        try {
                            if (callback != null) {
                                callback.onDone(success, ex == null ? null : ex);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Restore purchase cloud.
     *
     * @param callback
     *         the callback
     */
    private void restorePurchaseCloud(InAppPurchaseCallback<Premium> callback) {
        isHaveSubscription(callback);
    }

    /**
     * Check user already Subscription with sever
     */
    @Override
    public void isHaveSubscription(final InAppPurchaseCallback<Premium> callback) {
        LocoApiManager.getInstance().getPurchaseState(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Premium>() {

            @Override
            public void onDone(Premium model, LocoException ex) {

                if (callback != null) {
                    // The model and the exception are passed on unchanged; a non-null exception
                    // marks a failure.
                    callback.onDone(model, ex == null ? null : ex);
                }
            }
        });
    }

    /**
     * Securion price to string.
     *
     * @param price
     *         the price
     * @return the string
     */
    public String securionPriceToString(float price) {
        // Locale.UK keeps a dot as the decimal separator whatever the device locale; for example
        // 9.5f gives "9.50".
        return String.format(Locale.UK, "%.2f", price);
    }

    /**
     * Gets the currency.
     *
     * @param currencyCode
     *         the currency code
     * @return the currency
     */
    public String getCurrency(String currencyCode) {
        // Any code other than the three cases below falls back to the same sign that EUR gets.
        String rtn = "\u20AC";

        switch (currencyCode) {
            case "USD":
                rtn = "$";
                break;
            case "EUR":
                rtn = "\u20AC";
                break;
            case "TL":
                rtn = "\u20BA";
                break;
        }

        return rtn;
    }


    /**
     * Convert day to subscribe period.
     *
     * @param day the day
     * @return the string
     */
    private String convertDayToSubscribePeriod(int day) {
        // Maps a day count to an ISO-8601 billing period; longer than a year gives an empty string.
        if (day <= 31 /* MONTH */) {
            return "P1M";
        } else if (day <= 31 * 3 /* 3 MONTHS */) {
            // Worked example: 40 days is above 31 but at most 93, so it gives "P3M"; 200 days
            // passes 186 and reaches "P1Y".
            return "P3M";
        } else if (day <= 31 * 6 /* 6 MONTHS */) {
            return "P6M";
        } else if (day <= 366 /* 1 YEAR */) {
            return "P1Y";
        }

        return "";
    }
}
