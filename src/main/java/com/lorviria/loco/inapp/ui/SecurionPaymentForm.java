/*
 * Shows a full-screen payment dialog that collects email, card number, MM/YY expiry and CVC, and
 * formats the number and date while the user types. Pressing pay checks every field, then builds a
 * Card, locks the form behind a progress overlay and passes the card and the form itself to the
 * SecurionPaymentFormCallback. The owner answers by calling onSuccess, which dismisses the form,
 * or onError, which unlocks it and turns the error's JSON code into a field mark or an alert. The
 * success flag links onSuccess to onDismiss, so any other dismissal reaches the callback as
 * onCancel. Price and day must be set before the view is created.
 */
package com.lorviria.loco.inapp.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.inapp.data.SecurionCustomError;
import com.lorviria.loco.inapp.interfaces.SecurionPaymentFormCallback;
import com.lorviria.loco.utils.EmailValidator;
import com.lorviria.loco.utils.Log;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.regex.Pattern;

public class SecurionPaymentForm extends DialogFragment implements View.OnClickListener {
    /**
     * Separator that the card-number watcher inserts between four-digit groups and strips when it
     * ends the text.
     */
    private static final char space = ' ';

    private String planId = null;
    /**
     * Read once in onViewCreated for the pay button label, so it must be set before the view is
     * created; left null, the label reads "Pay null".
     */
    private String price = null;
    /**
     * Read at the same time as price, for the "%s Days Premium" label.
     */
    private String day = null;

    /**
     * Set only in onSuccess; while it is false, any dismissal is reported to the callback as a
     * cancel.
     */
    private boolean success = false;
    private EditText etEmail, etDate, etCvc, etCardNumber;
    private Button btnPay;
    private TextView tvMonthCount,tvHeader,tvBackground;
    /**
     * Progress overlay: hidden at start, shown by satinAl and hidden again by onError.
     */
    private ConstraintLayout progressBar;

    /**
     * Owner told of pay and cancel; when null, pressing pay still locks the form but no one is
     * notified.
     */
    private SecurionPaymentFormCallback callback;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setCallback(SecurionPaymentFormCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mc_payment_form, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a title-less dialog that fills the screen on the white background drawable;
        // DialogFragment then sets the view from onCreateView as its content, replacing the
        // placeholder RelativeLayout. With no context, null is returned.
        Dialog dialog = null;
        if (getContext() != null) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            ViewGroup.LayoutParams mainLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(mainLayout);

            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(relativeLayout);
            dialog.setCancelable(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_fragment_white);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etEmail = view.findViewById(R.id.et_payment_email);
        etDate = view.findViewById(R.id.et_payment_date);
        etCvc = view.findViewById(R.id.et_payment_cvc);
        btnPay=view.findViewById(R.id.btn_payment_pay);
        etCardNumber=view.findViewById(R.id.et_payment_card_number);
        tvMonthCount=view.findViewById(R.id.tv_payment_month_count);
        progressBar=view.findViewById(R.id.payment_cons_2);
        // The click listener makes the overlay clickable, so while it is shown it takes the taps
        // meant for the form beneath; onClick has no case for its id.
        progressBar.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

        btnPay.setOnClickListener(this);

        // Groups the card number into blocks of four digits separated by spaces
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A group of four digits plus its separator spans five characters, so a length
                // that is a multiple of five marks a group boundary. Here a trailing space at such
                // a length is removed: backspacing "1234 5" to "1234 " leaves "1234". Each edit
                // re-runs this watcher, and the new length is no longer a multiple of five.
                if (s.length() > 0 && ((s.length()) % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Typing the fifth character of a group, e.g. "12345", inserts a space before it
                // and gives "1234 5". Once splitting yields more than three parts, no space is
                // added, so a full 16-digit number carries 3 spaces, the 19 characters
                // controlInputs requires.
                if (s.length() > 0 && ((s.length()) % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });
        // Inserts the '/' separator of the MM/YY expiry date
        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String ss;
                // The pattern accepts up to three digits, optionally followed by a dot and at most
                // one digit. Text that fails it and has no '/' at index 2 gets the "Please enter
                // numeric." error; a slash there is stripped and the rest rechecked.
                Pattern pp = Pattern.compile("^([0-9]{1,3})?(\\.[0-9]?)?$");
                boolean result = pp.matcher(editable.toString()).find();
                if ((!result)) {
                    if ((editable.length() > 2) && (editable.charAt(2) == '/')) {
                        ss = editable.toString();
                        ss = ss.substring(0, 2) + ss.substring(3);
                        result = pp.matcher(ss).find();
                    } else {
                        etDate.setError("Please enter numeric.");
                    }
                }
                // The slash is managed here, not typed: a trailing '/' is removed, so typing "12/"
                // or backspacing "12/3" both leave "12". Reaching three characters, e.g. "123",
                // inserts '/' before the last digit to give "12/3".
                if ((editable.length() > 0) && (editable.charAt(editable.length() - 1) == '/')) {
                    editable.delete(editable.length() - 1, editable.length());
                } else if (editable.length() == 3) {
                    editable.insert(editable.length() - 1, String.valueOf('/'));
                }
            }
        });
        btnPay.setText(String.format(Locale.UK, "Pay %s", price));
        tvMonthCount.setText(String.format(Locale.UK, "%s Days Premium", day));
    }
    public void hideKeyboard(View v){
        LocoAppManager.hideKeyboard(v);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.btn_payment_pay:
                if (controlInputs()) {
                    satinAl();
                }
                break;
        }
    }
    private boolean controlInputs() {
        etEmail.clearFocus();
        etDate.clearFocus();
        etCvc.clearFocus();
        etCardNumber.clearFocus();
        hideKeyboard(etEmail);
        // The date getters already mark etDate with "Invalid Date" on a bad format; the checks
        // below then replace that with the month or year message.
        String email = etEmail.getText().toString().trim();
        String cardNumber = etCardNumber.getText().toString().trim();
        int month = getCardExpireMonth();
        int year = getCardExpireYear();
        String ccv = etCvc.getText().toString().trim();
        // Every check runs even after a failure, so all invalid fields are marked at once.
        boolean flag =false;
        EmailValidator emailValidator=new EmailValidator();
        if(!emailValidator.validate(email)){
            etEmail.setError(getText(R.string.email));
            flag=true;
        }
        // 19 characters means 16 digits in four groups plus the 3 spaces the watcher inserts; only
        // the length is checked here.
        if (cardNumber.length() != 19) {
            etCardNumber.setError(getText(R.string.card_number));
            flag= true;
        }
        // The date only has to parse to positive numbers: "12/34" gives month 12 and year 34, sent
        // later as the strings "12" and "34".
        if (month <= 0) {
            etDate.setError(getText(R.string.month));
            flag=true;
        }
        // Both date messages go to etDate, so when month and year both fail, the year message is
        // the one shown.
        if (year <= 0) {
            etDate.setError(getText(R.string.year));
            flag=true;
        }
        if (!(ccv.length() == 3 || ccv.length() == 4)) {
            etCvc.setError(getText(R.string.cvc_code));
            flag=true;
        }
        if (flag)
            return false;
        else
            return true;
    }
    private void satinAl() {
        // Values are read again from the fields; controlInputs has just passed, so the date parses
        // and its getters set no error.
        String email = etEmail.getText().toString().trim();
        String cardNumber = etCardNumber.getText().toString().trim();
        int month = getCardExpireMonth();
        int year = getCardExpireYear();
        String ccv = etCvc.getText().toString().trim();
        String monthS = Integer.toString(month);
        String yearS = Integer.toString(year);
        // Errors are cleared after the getters run, so no stale marks show while the charge is in
        // progress.
        etDate.setError(null);
        etCardNumber.setError(null);
        etCvc.setError(null);
        etEmail.setError(null);
        Card card = new Card();
        card.setCardNumber(cardNumber);
        card.setEmail(email);
        card.setMonth(monthS);
        card.setYear(yearS);
        card.setCvc(ccv);
        // No holder name is collected, so an empty one is set.
        card.setHolderName("");
        // The form is locked before the callback runs: the overlay covers it, pay is disabled and
        // the dialog cannot be cancelled until onError unlocks it or onSuccess dismisses it.
        progressBar.setVisibility(View.VISIBLE);
        btnPay.setEnabled(false);
        setCancelable(false);
        if (callback != null) {
            // The form passes itself so the owner can later call onSuccess or onError on it.
            callback.onPressBuy(this, card);
        }
    }

    public void onError(Exception e) {
        try {
            // The lock set by satinAl is released first, even when the fragment has no context and
            // the method returns early.
            progressBar.setVisibility(View.GONE);
            btnPay.setEnabled(true);
            setCancelable(true);
            if (getContext() == null)
                return;
            Log.e(e.getMessage());
            Gson gsonn = new Gson();
            // The exception message is expected to hold the error as JSON; text that Gson cannot
            // parse throws into the catch below, leaving only the unlocked form.
            SecurionCustomError sErr = gsonn.fromJson(e.getMessage(), SecurionCustomError.class);
            Log.e(e.getMessage());
            // A field mark or alert needs both a non-empty message and a non-empty code; otherwise
            // only the unlock above takes effect.
            if (sErr != null && sErr.getMessage() != null && !sErr.getMessage().isEmpty() && sErr.getCode() != null && !sErr.getCode().isEmpty()) {
                Log.e(sErr.getMessage());
                Log.e(sErr.getType());
                Log.e(sErr.getCode());
                // Card-detail codes mark the matching field with the returned message, while
                // payment-level codes show a fixed alert whose Ok button only closes it.
                switch (sErr.getCode()) {
                    case "invalid_cvc":
                        etCvc.setError(sErr.getMessage());
                        break;
                    case "invalid_number":
                        etCardNumber.setError(sErr.getMessage());
                        break;
                    case "invalid_expiry_month":
                        etDate.setError(sErr.getMessage());
                        break;
                    case "invalid_expiry_year":
                        etDate.setError(sErr.getMessage());
                        break;
                    case "incorrect_cvc":
                        etCvc.setError(sErr.getMessage());
                        break;
                    case "expired_card":
                        etDate.setError(sErr.getMessage());
                        break;
                    case "incorrect_zip":
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("The card's zip code failed validation.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    case "insufficient_funds":
                        alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("The charge amount exceeds the available fund or the card's credit limit.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    case "lost_or_stolen":
                        alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("The card is marked as lost or stolen.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    case "suspected_fraud":
                        alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("The charge is suspected to be fraudulent.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    case "card_declined":
                        alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("The card was declined for other reason.");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    case "processing_error":
                        alertbox = new AlertDialog.Builder(getContext());
                        alertbox.setMessage("Processing Error");
                        alertbox.setCancelable(true);
                        alertbox.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                });
                        alertbox.create().show();
                        break;
                    // Unrecognised codes show nothing beyond the unlocked form.
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    public void onSuccess() {
        // success must be set before dismiss, because onDismiss reads it to decide whether to
        // report a cancel.
        success = true;
        dismiss();
    }

    private int getCardExpireMonth() {
        String expDate = etDate.getText().toString().trim();
        // Expects "MM/YY" as built by the date watcher; String.split drops trailing empty parts,
        // so "12/" gives one part and fails here.
        String[] splitExpDate = expDate.split("/");
        if (splitExpDate == null || splitExpDate.length != 2) {
            etDate.setError("Invalid Date");
            return -1;
        }
        // A non-numeric part, e.g. "ab/34", throws and is logged, ending in -1 with the same
        // "Invalid Date" mark.
        try {
            int month = Integer.parseInt(splitExpDate[0]);
            return month;
        } catch (Exception ex) {
            Log.w(ex);
        }
        etDate.setError("Invalid Date");
        return -1;
    }

    private int getCardExpireYear() {
        String expDate = etDate.getText().toString().trim();
        String[] splitExpDate = expDate.split("/");
        if (splitExpDate == null || splitExpDate.length != 2) {
            etDate.setError("Invalid Date");
            return -1;
        }
        try {
            int year = Integer.parseInt(splitExpDate[1]);
            return year;
        } catch (Exception ex) {
            Log.w(ex);
        }
        etDate.setError("Invalid Date");
        return -1;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal without a prior onSuccess, such as a back press while the form is
        // cancelable, reports onCancel.
        if (callback != null && !success)
            callback.onCancel();
    }
}
