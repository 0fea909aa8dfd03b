/*
 * Wraps a server response that carries one User under the "profile" key, next to the status, code
 * and message passed to LocoResponse.
 */
package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResponse extends LocoResponse {
    @Expose
    @SerializedName("profile")
    private User profile;

    public UserResponse(boolean status, int statusCode, String message, User profile) {
        super(status,statusCode,message);
        this.profile = profile;
    }

    public User getProfile() {
        return profile;
    }
}
