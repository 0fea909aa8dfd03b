/*
 * Wraps a server response whose "result" array Gson maps to a list of PhoneNumberStatus entries.
 * The constructor never sets that list, so getResult returns whatever Gson filled in.
 */
package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePhoneNumberStatus extends LocoResponse {

    @Expose
    @SerializedName("result")
    private List<PhoneNumberStatus> result;

    protected ResponsePhoneNumberStatus(boolean status, int statusCode, String message) {
        super(status, statusCode, message);
    }

    public List<PhoneNumberStatus> getResult() {
        return result;
    }
}
