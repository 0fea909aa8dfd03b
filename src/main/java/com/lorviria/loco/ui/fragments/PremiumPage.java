/*
 * Shows a full-screen dialog that offers up to three subscription plans and lets the user buy,
 * restore or cancel a subscription. Once the view exists it binds its views, shows the progress
 * overlay, builds the legal-links text and starts the purchase service. The chain initialize,
 * findProduct, isHaveSubscription and setScreen then fills the screen, and a failure at any step
 * dismisses the page. Each plan layout carries its Product as a view tag, and the cancel layout
 * carries the plan id, so onClick reads the tag to know what to act on. Purchase results arrive
 * through onIADone and onIAFail, while cancel and restore report through their own callbacks.
 */
package com.lorviria.loco.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.Product;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.InAppPurchase;
import com.lorviria.loco.inapp.InAppPurchaseFactory;
import com.lorviria.loco.inapp.data.CustomProduct;
import com.lorviria.loco.inapp.enums.EInAppPurchaseMethod;
import com.lorviria.loco.inapp.enums.EProcessName;
import com.lorviria.loco.inapp.enums.EProductType;
import com.lorviria.loco.inapp.interfaces.InAppPurchaseCallback;
import com.lorviria.loco.inapp.interfaces.OnInAppPurchaseListener;
import com.lorviria.loco.ui.activities.PrivacyPolicy;
import com.lorviria.loco.ui.activities.TermsOfService;
import com.lorviria.loco.utils.Log;

import java.util.Locale;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class PremiumPage extends DialogFragment implements View.OnClickListener, OnInAppPurchaseListener {

    /**
     * Created in initInApp, called from onViewCreated. Every purchase, restore, cancel and product
     * lookup goes through this instance, so none of those methods may run before the view is
     * created.
     */
    private InAppPurchase inApp;
    /**
     * Overlay shown while a request is pending and hidden by setScreen or by the failure paths. It
     * has a click listener that matches no case in onClick, so taps on it do nothing, but as a
     * clickable view it takes touches that would otherwise reach the views beneath.
     */
    private ConstraintLayout progressbar;
    /**
     * The suffixes 1, 2 and 3 here and in the fields below match positions 0, 1 and 2 of the
     * product list read in setScreen.
     */
    private TextView tvPaymentPrice1, tvPaymentPrice2, tvPaymentPrice3;
    private TextView tvPaymentDescription1, tvPaymentDescription2, tvPaymentDescription3;
    private TextView tvHavePremiumAccount, tvDescription, tvDetails, tvTitle;
    private ConstraintLayout lyCancel, lyPayment1, lyPayment2, lyPayment3;
    private TextView tvPrice1, tvPrice2, tvPrice3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view becomes the dialog's content; its views are bound in onViewCreated.
        return inflater.inflate(R.layout.premium_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must all be bound before initInApp runs, because its asynchronous callbacks
        // end in setScreen, which writes to them.
        progressbar = view.findViewById(R.id.constraint_progressbar_premium);

        TextView tvCancelPaymentOpen = view.findViewById(R.id.tv_payment_cancel);

        tvHavePremiumAccount = view.findViewById(R.id.tv_have_premium_account);
        tvPaymentPrice1 = view.findViewById(R.id.tv_payment_1_price);
        tvPaymentPrice2 = view.findViewById(R.id.tv_payment_2_price);
        tvPaymentPrice3 = view.findViewById(R.id.tv_payment_3_price);

        tvPaymentDescription1 = view.findViewById(R.id.tv_payment_1_description);
        tvPaymentDescription2 = view.findViewById(R.id.tv_payment_2_description);
        tvPaymentDescription3 = view.findViewById(R.id.tv_payment_3_description);

        lyPayment1 = view.findViewById(R.id.contraint_description_1);
        lyPayment2 = view.findViewById(R.id.contraint_description_2);
        lyPayment3 = view.findViewById(R.id.contraint_description_3);

        lyCancel = view.findViewById(R.id.contraint_cancel_payment);

        tvPrice1 = view.findViewById(R.id.tv_payment_1_tl);
        tvPrice2 = view.findViewById(R.id.tv_payment_2_tl);
        tvPrice3 = view.findViewById(R.id.tv_payment_3_tl);

        tvDescription = view.findViewById(R.id.tv_premium_page_description);
        TextView tvRestore = view.findViewById(R.id.tv_restore_purchase);

        tvDetails = view.findViewById(R.id.tv_count_premium_page);
        tvTitle = view.findViewById(R.id.tv_premium_page_title);

        // Clicks from the three plan layouts, the cancel layout and the restore text all go to
        // onClick, which tells them apart by view id.
        lyPayment1.setOnClickListener(this);
        lyPayment2.setOnClickListener(this);
        lyPayment3.setOnClickListener(this);
        lyCancel.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        progressbar.setOnClickListener(this);

        // Stays visible until setScreen hides it, or until the page is dismissed when loading
        // fails.
        progressbar.setVisibility(View.VISIBLE);

        spannableText();

        initInApp();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If there is no context, the method returns null with no dialog built.
        Dialog dialog = null;
        if (getContext() != null) {
            // Placeholder content root. DialogFragment later sets the view from onCreateView as
            // the dialog's content.
            RelativeLayout root = new RelativeLayout(getContext());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog = new Dialog(getContext());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.tv_premium_page_background);
                // Sizing the window to MATCH_PARENT in both directions makes the dialog fill the
                // screen instead of wrapping its content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // Plan tags are set only in setScreen, so a plan tapped before then gives a null
            // Product, which buyProduct ignores. Any exception from the casts or the called
            // methods is caught below and only logged.
            switch (v.getId()) {
                case R.id.contraint_description_1:
                case R.id.contraint_description_2:
                case R.id.contraint_description_3:
                    buyProduct((Product) v.getTag());
                    break;
                case R.id.contraint_cancel_payment:
                    cancelSubscriptionAlert((String) v.getTag());
                    break;
                case R.id.tv_restore_purchase:
                    restorePurchase();
                    break;
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Shown after a successful purchase. The OK button only closes the alert.
     */
    private void successAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.success_process)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown from onIAFail for a failed purchase and from restorePurchase on failure.
     */
    private void unSuccessAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.un_success_process)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Initialize in app purchase service
     */
    private void initInApp() {
        // The factory returns the purchase implementation for the given method. The child fragment
        // manager and this fragment as listener must be set before purchases start, because buy
        // results come back through onIADone and onIAFail.
        inApp = InAppPurchaseFactory.getInAppPurchase(getContext(), EInAppPurchaseMethod.SECURION_PAY);
        inApp.setFragmentManager(getChildFragmentManager());
        inApp.setOnInAppPurchaseListener(this);
        // Asynchronous start of the service. Success moves on to fetchProducts; failure closes the
        // page.
        inApp.initialize(new InAppPurchaseCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, Exception exception) {
                if (exception == null) {
                    fetchProducts();
                } else {
                    Log.w(exception);
                    showErrorAlert();
                }
            }
        });
    }

    @Override
    public void onIADone(EProcessName process, CustomProduct product) {
        try {
            if (process == EProcessName.BUY_ITEM) {
                successAlert();

                checkSubscription();

                LocoAppManager.getInstance().sendThisIsAPremiumBidisiPozisyonAl();
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void onIAFail(EProcessName process, Exception exception) {
        try {
            progressbar.setVisibility(View.GONE);
            if (process == EProcessName.BUY_ITEM && exception != null) {
                unSuccessAlert();
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Fetch in app purchase products
     */
    private void fetchProducts() {
        // On success the products are not passed in. setScreen later reads them from
        // inApp.getServiceProducts, so this lookup has to finish before that read.
        inApp.findProduct(new InAppPurchaseCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, Exception exception) {
                if (exception == null) {
                    checkSubscription();
                } else {
                    Log.w(exception);
                    showErrorAlert();
                }
            }
        });
    }

    /**
     * Check if user have subscription or not.
     */
    private void checkSubscription() {
        // The Premium result decides which state setScreen draws. An error closes the page, the
        // same as in the earlier steps of the chain.
        inApp.isHaveSubscription(new InAppPurchaseCallback<Premium>() {
            @Override
            public void onDone(Premium data, Exception exception) {
                if (exception == null) {
                    setScreen(data);
                } else {
                    Log.w(exception);
                    showErrorAlert();
                }
            }
        });
    }

    /**
     * Close the page on error
     */
    private void showErrorAlert() {
        // dismiss can throw if the fragment is no longer in a state that allows the transaction;
        // the exception is only logged.
        try {
            dismiss();
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * @param title   of alert
     * @param message of alert
     */
    private void showOneAlert(String title, String message, final boolean paymentSuccessfulcancel) {
        // Hides the overlay first so it does not stay over the screen behind the alert. The flag
        // passes unchanged to closeDialog when OK is pressed.
        progressbar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog(paymentSuccessfulcancel);
            }
        });
        builder.create().show();
    }

    /**
     * Convert products price to price per month
     *
     * @return converted price
     */
    private String getPricePerMonth(String price, String months) {
        // Example: price "30" and months "6" give 30 / 6 = 5, formatted as "5.00", or "5,00" in a
        // locale that uses a decimal comma. If either string is null or not numeric, the parse
        // throws and the price is returned as it was.
        try {
            float floatPrice = Float.parseFloat(price);
            float floatMonths = Float.parseFloat(months);
            return String.format(Locale.getDefault(), "%.2f", floatPrice / (floatMonths));
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * Arrange products currency
     *
     * @param currency of products
     * @return currency
     */
    private String getCurrency(String currency) {
        // The code is matched exactly and case-sensitively. Example: "USD" gives "$", while any
        // code not listed, such as "GBP", falls to the euro sign.
        switch (currency) {
            case "USD":
                return "$";
            case "EUR":
                return "€";
            case "TL":
                return "₺";
            default:
                return "€";
        }
    }

    /**
     * Buy product
     *
     * @param p product which user choose
     */
    private void buyProduct(Product p) {
        // A null product, from a plan not yet tagged, does nothing. Example: currency "USD" and
        // price "9.99" give the display price "$9.99". A non-numeric day makes parseInt throw, and
        // the exception reaches the catch in onClick after the overlay has already been shown.
        if (p != null) {
            progressbar.setVisibility(View.VISIBLE);
            CustomProduct product = new CustomProduct();
            product.setProductType(EProductType.SUBSCRIPTION);
            product.setProductId(p.getProductId());
            product.setDay(Integer.parseInt(p.getDay()));
            product.setPrice(String.format(Locale.getDefault(), "%s%s", getCurrency(p.getCurrency()), p.getPrice()));
            inApp.buyProduct(product);
        }
    }

    private void closeDialog(boolean isSuccess) {
    }

    /**
     * Set screen element via user have premium or not
     *
     * @param scope of user which user have
     */
    private void setScreen(Premium scope) {
        // Any exception here is logged, and the screen stays as it was after the last successful
        // step.
        try {
            progressbar.setVisibility(View.GONE);

            // Premium users see the cancel layout and the have-premium text. Other users see the
            // title and details text instead.
            lyCancel.setVisibility(scope.isPremium() ? View.VISIBLE : View.GONE);

            tvHavePremiumAccount.setVisibility(scope.isPremium() ? View.VISIBLE : View.GONE);
            tvDetails.setVisibility(scope.isPremium() ? View.GONE : View.VISIBLE);
            tvTitle.setVisibility(scope.isPremium() ? View.GONE : View.VISIBLE);

            // All three plans are hidden first, so a refresh with fewer products leaves no stale
            // plan showing.
            lyPayment1.setVisibility(View.GONE);
            lyPayment2.setVisibility(View.GONE);
            lyPayment3.setVisibility(View.GONE);

            if (!scope.isPremium()) {
                ProductList productList = inApp.getServiceProducts();
                if (productList != null && productList.getAndroidProductList() != null) {
                    // Only indexes 0 to 2 have a case. Later products match nothing and are never
                    // shown. A null entry leaves its slot hidden.
                    for (int i = 0; i < productList.getAndroidProductList().size(); i++) {
                        Product product = productList.getAndroidProductList().get(i);
                        if (product != null) switch (i) {
                            case 0:
                                lyPayment1.setVisibility(View.VISIBLE);
                                // Only the first slot checks for a null month before filling the
                                // description. The other two slots format the month directly.
                                if (product.getMonth() != null) {
                                    // Locale.UK keeps the number format of the description fixed
                                    // whatever the device locale. The price lines below use the
                                    // default locale.
                                    tvPaymentDescription1.setText(
                                            String.format(Locale.UK,
                                                    getString(R.string.premium_product_info),
                                                    product.getMonth()));
                                }

                                // Top price line: the total divided by the plan's months, through
                                // getPricePerMonth.
                                tvPaymentPrice1.setText(String.format(Locale.getDefault(),
                                        getString(R.string.premium_price_top),
                                        getPricePerMonth(product.getPrice(), product.getMonth())));
                                // Full price with the currency symbol, for example "€19.99" for
                                // currency "EUR" and price "19.99".
                                tvPrice1.setText(String.format(Locale.getDefault(),
                                        "%s%s",
                                        getCurrency(product.getCurrency()), product.getPrice()));

                                // onClick reads this tag back and passes it to buyProduct.
                                lyPayment1.setTag(product);
                                break;
                            // Same as slot one, for the second product in the list.
                            case 1:
                                lyPayment2.setVisibility(View.VISIBLE);
                                tvPaymentDescription2.setText(String.format(Locale.UK,
                                        getString(R.string.premium_product_info),
                                        product.getMonth()));

                                tvPaymentPrice2.setText(String.format(Locale.getDefault(),
                                        getString(R.string.premium_price_top),
                                        getPricePerMonth(product.getPrice(), product.getMonth())));

                                tvPrice2.setText(String.format(Locale.getDefault(), "%s%s",
                                        getCurrency(product.getCurrency()),
                                        product.getPrice()));

                                lyPayment2.setTag(product);
                                break;
                            // Same as slot one, for the third product in the list.
                            case 2:
                                lyPayment3.setVisibility(View.VISIBLE);
                                tvPaymentDescription3.setText(String.format(Locale.UK,
                                        getString(R.string.premium_product_info),
                                        product.getMonth()));

                                tvPaymentPrice3.setText(String.format(Locale.getDefault(),
                                        getString(R.string.premium_price_top),
                                        getPricePerMonth(product.getPrice(), product.getMonth())));
                                tvPrice3.setText(String.format(Locale.getDefault(), "%s%s",
                                        getCurrency(product.getCurrency()),
                                        product.getPrice()));

                                lyPayment3.setTag(product);
                                break;
                        }
                    }
                }
            } else {
                // The plan id is read in onClick and passed on to cancelSubscriptionAlert.
                lyCancel.setTag(scope.getPlanId());
            }

        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Change text color and set click listener
     */
    private void spannableText() {
        // Builds the text in five parts with spaces between them. The second and fourth parts are
        // clickable and open the terms of service and privacy policy screens.
        Spanner spanner = new Spanner()
                .append(getString(R.string.tv_premium_page_description_1) + " ")
                .append(getString(R.string.tv_premium_page_description_2),
                        Spans.click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), TermsOfService.class);
                                startActivity(intent);
                            }
                        }))
                .append(" " + getString(R.string.tv_premium_page_description_3)
                        + " ")
                .append(getString(R.string.tv_premium_page_description_4),
                        Spans.click(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent intent = new Intent(getContext(), PrivacyPolicy.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.w(e);
                                }
                            }
                        }))
                .append(getString(R.string.tv_premium_page_description_5));

        // The Spanner is set directly as the text, so its click spans stay attached to the text.
        tvDescription.setText(spanner);
        // Without LinkMovementMethod the TextView would not pass touches to the click spans, and
        // the links would not respond.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Alert open when user click cancel button
     *
     * @param planId is unwanted plan
     */
    private void cancelSubscriptionAlert(final String planId) {
        // Confirmation step. Only the positive button goes on to cancel the subscription.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.cancel_subscription)
                .setMessage(R.string.cancel_subscription_alert_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                            cancelSubscription(planId);
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                })
                .setNegativeButton(R.string.no, null).create().show();
    }

    /**
     * Cancel user subscription when user click yes
     *
     * @param planId is unwanted plan
     */
    private void cancelSubscription(final String planId) {
        // The overlay stays up on success until fetchProducts has run the chain again and
        // setScreen hides it.
        progressbar.setVisibility(View.VISIBLE);
        CustomProduct product = new CustomProduct();
        product.setProductId(planId);
        // On success the full chain, findProduct then isHaveSubscription, runs again so the screen
        // can return to the plan list.
        inApp.cancelSubscription(product, new InAppPurchaseCallback<Boolean>() {
            @Override
            public void onDone(Boolean data, Exception exception) {
                try {
                    if (exception == null) {
                        fetchProducts();
                        LocoAppManager.getInstance().sendThisIsAPremiumBidisiPozisyonAl();
                        alertForCancel();
                    } else {
                        // On failure nothing refreshes, so the overlay has to be hidden here.
                        progressbar.setVisibility(View.GONE);
                        Log.w(exception);
                        alertForUnSuccessCancel();
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * Restore user purchase
     */
    private void restorePurchase() {
        // Restore refreshes only through checkSubscription. It does not fetch the products again,
        // unlike the cancel flow.
        progressbar.setVisibility(View.VISIBLE);
        inApp.restorePurchase(new InAppPurchaseCallback<Premium>() {
            @Override
            public void onDone(Premium premium, Exception exception) {
                try {
                    if (exception == null) {
                        checkSubscription();
                        LocoAppManager.getInstance().sendThisIsAPremiumBidisiPozisyonAl();
                        alertForRestore();
                    } else {
                        // Failure reuses the generic unsuccessful-process alert rather than an
                        // alert of its own.
                        progressbar.setVisibility(View.GONE);
                        Log.w(exception);
                        unSuccessAlert();
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * Show restore alert
     */
    private void alertForRestore() {
        // The OK button only closes the alert. The screen refresh was already started in
        // restorePurchase.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.restore_alert)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show cancel alert
     */
    private void alertForCancel() {
        // Shown right after fetchProducts has started, so the screen may still be refreshing
        // behind this alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.cancel_alert_success)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show unsuccessful cancel alert
     */
    private void alertForUnSuccessCancel() {
        // Unlike the other alerts, OK here fetches the products again and calls the manager
        // method, so the screen is refreshed even after a failed cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.cancel_alert_un_success)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchProducts();
                        LocoAppManager.getInstance().sendThisIsAPremiumBidisiPozisyonAl();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
