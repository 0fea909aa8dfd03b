package com.lorviria.loco.inapp.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payment error that a declined purchase carries: a message, a type and a code.
 */
public class SecurionCustomError {

    /**
     * Each field is null when the error object lacks that key.
     */
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * The code is a String here, unlike LocoResponse's int errorCode.
     */
    @Expose
    @SerializedName("code")
    private String code;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
