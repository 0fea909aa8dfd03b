/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a phone-number sign-in
 * service that has been shut down, so neither the library nor its server can be had. No SMS is
 * sent: AccountKitActivity asks for the number and the account is the number typed.
 */
package com.facebook.accountkit;

public final class Account {

    private final String id;
    private final PhoneNumber phoneNumber;

    Account(String id, PhoneNumber phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
