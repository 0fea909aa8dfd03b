package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses the reply listing followers and incoming follow requests. Gson fills each list from its
 * JSON key.
 */
public class FollowersRequest extends LocoResponse {


    /**
     * Users whose follow request is pending, read from the JSON key "requested".
     */
    @Expose
    @SerializedName("requested")
    private List<User> requested;
    @Expose
    @SerializedName("followers")
    private List<User> followers;

    protected FollowersRequest(boolean success, int code, String message, List<User> requested, List<User> followers) {
        super(success, code, message);
        this.requested = requested;
        this.followers = followers;
    }

    public List<User> getRequested() {
        return requested;
    }

    public List<User> getFollowers() {
        return followers;
    }

}
