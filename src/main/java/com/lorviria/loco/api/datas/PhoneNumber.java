package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One number of the list sent to /check/numbers.
 */
public class PhoneNumber {

    /**
     * Each entry goes out under the key "fullTelephoneNumber".
     */
    @Expose
    @SerializedName("fullTelephoneNumber")
    private String phoneNumber;

    /**
     * The number is sent as given, with no formatting.
     */
    public PhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
