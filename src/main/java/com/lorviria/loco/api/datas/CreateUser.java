package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parses the account-creation reply, which adds a session token to the common response status.
 */
public class CreateUser extends LocoResponse {
    @Expose
    @SerializedName("token")
    private String token;

    protected CreateUser(boolean success, int code, String message, String token) {
        super(success, code, message);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
