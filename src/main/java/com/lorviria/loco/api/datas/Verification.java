/*
 * Wraps a server response that carries a string under the "token" key; the protected constructor
 * sets it together with the inherited status, code and message.
 */
package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Verification extends LocoResponse {

    @Expose
    @SerializedName("token")
    private String token;

    protected Verification(boolean status, int statusCode, String message, String token) {
        super(status, statusCode, message);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
