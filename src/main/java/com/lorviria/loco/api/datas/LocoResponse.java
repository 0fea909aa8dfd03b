package com.lorviria.loco.api.datas;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope every server reply carries: a status flag, a message and an error code. A failed
 * payment also carries the payment error object under "error".
 */
public class LocoResponse {

    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("errorCode")
    private int errorCode;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Kept as a raw JsonElement so the caller decides its shape. It is null when the reply has no
     * "error" key.
     */
    @Expose
    @SerializedName("error")
    private JsonElement error;

    /**
     * Gson does not run this constructor when it parses a reply. There is no no-argument one, so
     * error is only ever set from the JSON.
     */
    public LocoResponse(boolean status, int errorCode, String message) {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getError() {
        return error;
    }
}
