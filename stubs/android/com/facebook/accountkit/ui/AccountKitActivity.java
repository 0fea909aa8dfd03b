/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a phone-number sign-in
 * service that has been shut down, so neither the library nor its server can be had. No SMS is
 * sent: AccountKitActivity asks for the number and the account is the number typed.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

/**
 * Asks for a phone number. "Next" signs the number in and returns RESULT_OK with the login result
 * under "account_kit_log_in_result"; leaving any other way returns RESULT_CANCELED with a
 * cancelled result, and a missing configuration returns an error result.
 */
public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.configuration";

    private static final String RESULT_KEY = "account_kit_log_in_result";

    public enum ResponseType {
        CODE, TOKEN
    }

    private AccountKitConfiguration configuration;
    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (configuration == null) {
            finishWith(RESULT_CANCELED, new AccountKitLoginResult(null, new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false));
            return;
        }
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT_KEY, new AccountKitLoginResult(null, null, true)));

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Enter your phone number");
        title.setTextSize(20);
        layout.addView(title);

        phoneNumber = new EditText(this);
        phoneNumber.setHint("+1 555 010 0000");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumber.setSingleLine(true);
        layout.addView(phoneNumber, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        layout.addView(next, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private void logIn() {
        String number = phoneNumber.getText().toString().trim();
        if (!number.matches(".*[0-9].*")) {
            phoneNumber.setError("Enter your phone number");
            return;
        }
        AccountKit.logIn(number);
        // With CODE this result holds no code, unlike Account Kit, which returns an authorization
        // code.
        AccessToken token = configuration.getResponseType() == ResponseType.TOKEN ? new AccessToken(UUID.randomUUID().toString()) : null;
        finishWith(RESULT_OK, new AccountKitLoginResult(token, null, false));
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        setResult(resultCode, new Intent().putExtra(RESULT_KEY, result));
        finish();
    }
}
