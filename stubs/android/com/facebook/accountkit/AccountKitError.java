/*
 * Stand-in for Facebook Account Kit (com.facebook.android:account-kit-sdk), a phone-number sign-in
 * service that has been shut down, so neither the library nor its server can be had. No SMS is
 * sent: AccountKitActivity asks for the number and the account is the number typed.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitError implements Parcelable {

    /**
     * Only two error types here; Account Kit's Type also has network, server and internal errors.
     */
    public enum Type {
        ARGUMENT_ERROR("An invalid parameter value was provided"),
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType.name());
    }

    public static final Creator<AccountKitError> CREATOR = new Creator<AccountKitError>() {
        @Override
        public AccountKitError createFromParcel(Parcel source) {
            return new AccountKitError(Type.valueOf(source.readString()));
        }

        @Override
        public AccountKitError[] newArray(int size) {
            return new AccountKitError[size];
        }
    };
}
