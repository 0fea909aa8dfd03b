package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parses a profile photo reply: image URL, an avatar flag and the full name. Only the URL is set
 * by the constructor; the rest come from JSON.
 */
public class Photo extends LocoResponse {
    @Expose
    @SerializedName("avatarUrl")
    private String photoUrl;
    /**
     * The JSON "avatar" here is a boolean, unlike the avatar URL string in Location.
     */
    @Expose
    @SerializedName("avatar")
    private boolean avatar;
    @Expose
    @SerializedName("fullname")
    private String name;

    protected Photo(boolean success, int code, String message, String photoUrl) {
        super(success, code, message);
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }
}
