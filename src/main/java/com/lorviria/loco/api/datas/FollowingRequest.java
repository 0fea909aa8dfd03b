package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses the reply listing followed users and outgoing follow requests. Gson fills both lists from
 * their JSON keys.
 */
public class FollowingRequest extends LocoResponse {

    @Expose
    @SerializedName("following")
    private List<User> following;
    @Expose
    @SerializedName("requested")
    private List<User> requested;

    /**
     * Passes only the status fields to the base class; the two lists are set when Gson reads the
     * JSON.
     */
    protected FollowingRequest(boolean success, int code, String message, List<User> following, List<User> requested) {
        super(success, code, message);
    }

    public List<User> getRequested() {
        return requested;
    }

    public List<User> getFollowing() {
        return following;
    }
}
