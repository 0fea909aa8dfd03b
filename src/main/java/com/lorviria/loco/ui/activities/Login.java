/*
 * Runs the sign-in screen: a verify button opens AccountKitActivity for a phone login, and a terms
 * line links to the terms and privacy screens. The login result comes back in onActivityResult,
 * which asks Account Kit for the current account and passes its phone number to createUser.
 * createUser sends the number and the app's SHA key hash to the server. On success it stores the
 * token, a verification timestamp, the verified flag and the number's region in LocoAppManager
 * before moving on.
 */
package com.lorviria.loco.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.core.LocoApplication;
import com.lorviria.loco.utils.Log;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

/**
 * Phone-number login through Account Kit. On success it registers the user with the server and
 * opens HowToTrack; an Account Kit failure goes back to Dispatcher, and a server failure stays
 * on this screen.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the AccountKitActivity launch; onActivityResult ignores results that carry
     * any other code.
     */
    public static int APP_REQUEST_CODE = 99;

    Button btnVerifyNumber;

    private TextView tvTerms;
    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        btnVerifyNumber = findViewById(R.id.btn_login_verify);
        tvTerms = findViewById(R.id.tv_terms);
        Log.e("loginflow", "onCreate");


        // Builds the terms line from five string parts; parts 2 and 4 become tappable spans that
        // open TermsOfService and PrivacyPolicy.
        Spanner span = new Spanner()
                .append(getString(R.string.tv_login_terms_part_1) + " ")
                .append(getString(R.string.tv_login_terms_part_2), Spans.click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Login.this, TermsOfService.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }))
                .append(" " + getString(R.string.tv_login_terms_part_3) + " ")
                .append(getString(R.string.tv_login_terms_part_4), Spans.click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent privacy = new Intent(Login.this, PrivacyPolicy.class);
                            startActivity(privacy);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                }))
                .append(getString(R.string.tv_login_terms_part_5));

        tvTerms.setText(span);
        // LinkMovementMethod makes the click spans react to taps; without it the text is shown but
        // nothing opens.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());

        btnVerifyNumber.setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.btn_login_verify) {
            facebookPhoneLogin();
        }
        // This runs after startActivityForResult, so the fade applies to the login screen as it
        // opens.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sets up Account Kit for phone-number login with the TOKEN response type and sends the
     * configuration in the intent extra. The result returns to onActivityResult under
     * APP_REQUEST_CODE.
     */
    private void facebookPhoneLogin() {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("loginflow", "onActivityResult");

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // Reads the Account Kit result from its extra. An error and a cancellation both send
            // the user back to Dispatcher.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

            if (loginResult.getError() != null) {
                Log.e("loginflow", "Hata" + loginResult.getError().getErrorType().getMessage());
                gotoDispatcher();
            } else if (loginResult.wasCancelled()) {
                Log.e("loginflow", "Hata Canceled");
                gotoDispatcher();
            } else {
                // This is only logged; both response types go on to the same account lookup.
                if (loginResult.getAccessToken() != null) {
                    Log.e("loginflow", "Access token received");
                } else {
                    Log.e("loginflow", "Authorization code received");
                }

                try {
                    // The current account arrives through a callback, and its phone number in
                    // string form becomes the login number for createUser. A lookup error, whether
                    // reported to onError or thrown, returns to Dispatcher.
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                        @Override
                        public void onSuccess(final Account account) {
                            String id = account.getId();
                            String phoneNo = account.getPhoneNumber().toString();
                            Log.e("loginflow", phoneNo);

                            Login.this.createUser(phoneNo);
                        }

                        @Override
                        public void onError(final AccountKitError error) {
                            Log.d("loginflow", "Hata " + error.toString());
                            Login.this.gotoDispatcher();
                        }
                    });
                } catch (Exception e) {
                    Log.d("loginflow", "Hata " + e.toString());
                    gotoDispatcher();
                }
            }
        }
    }


    /**
     * Registers phoneNumber with the server together with the SHA key hash from LocoApplication.
     * On success, the token, the current time as the code-creation time and the verified flag are
     * saved before the region lookup, so a parse failure there cannot undo the login. On failure
     * the error goes to ErrorHandle and the screen stays open.
     */
    private void createUser(String phoneNumber) {
        String SHA = ((LocoApplication) getApplication()).getKeyHash("SHA");
        Log.e("loginflow", "createUser");
        Log.e("loginflow", "Key: " + SHA);

        LocoApiManager.getInstance().createUser(phoneNumber, SHA, new LocoServiceCallback<Token>() {
            @Override
            public void onDone(final Token data, final LocoException exception) {
                if (exception == null) {
                    Log.e("loginflow", "Token received");

                    LocoAppManager.getInstance().setToken(data);
                    LocoAppManager.getInstance().setVerificationCodeCreatedAt(System.currentTimeMillis());
                    LocoAppManager.getInstance().setVerified(true);
                    // The number's country is the region that contact numbers without a prefix
                    // belong to.
                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(Login.this);
                        // Parse failures are logged and leave the stored country code unchanged;
                        // login still goes on.
                        LocoAppManager.getInstance().setCountryCode(phoneUtil.getRegionCodeForNumber(phoneUtil.parse(phoneNumber, "")));
                    } catch (Exception e) {
                        Log.w(e);
                    }

                    startActivity(new Intent(Login.this, HowToTrack.class));
                    // Removing Login here means Back from HowToTrack does not return to it.
                    finish();
                } else {
                    Log.e("loginflow", "Hata: " + exception.getMessage());
                    boolean isHandled = new ErrorHandle(getApplicationContext(), exception).handle();
                    if (!isHandled) {
                        switch (exception.getCode()) {
                            default:

                                break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Starts Dispatcher as the root of a new, cleared task; clearing the task also removes this
     * activity, so no finish() call follows.
     */
    private void gotoDispatcher() {
        Intent dispatcher = new Intent(this, Dispatcher.class);
        dispatcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dispatcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dispatcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dispatcher);
    }

}
