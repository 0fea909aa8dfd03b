/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a phone-number sign-in
 * service that has been shut down, so neither the library nor its server can be had. No SMS is
 * sent: AccountKitActivity asks for the number and the account is the number typed.
 */
package com.facebook.accountkit;

/**
 * The token of a signed-in account, returned when the configuration asks for ResponseType.TOKEN.
 */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * Account Kit's AccessToken gives the token through getToken; this stub has no such method.
     */
    @Override
    public String toString() {
        return token;
    }
}
