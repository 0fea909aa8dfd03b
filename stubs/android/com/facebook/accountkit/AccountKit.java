/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a phone-number sign-in
 * service that has been shut down, so neither the library nor its server can be had. No SMS is
 * sent: AccountKitActivity asks for the number and the account is the number typed.
 */
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AccountKit {

    private static Account currentAccount;

    private AccountKit() {
    }

    /**
     * Answers, on the main thread, the account last signed in through AccountKitActivity, or an
     * error when nobody has signed in.
     */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account = currentAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                }
            }
        });
    }

    /**
     * Signs in the phone number confirmed in AccountKitActivity; the account id is the same for
     * the same number.
     */
    public static Account logIn(String phoneNumber) {
        String id = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString();
        currentAccount = new Account(id, new PhoneNumber(phoneNumber));
        return currentAccount;
    }
}
