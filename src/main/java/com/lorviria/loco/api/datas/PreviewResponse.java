package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses a preview reply with a visibility value and a list of users under the JSON key
 * "locationPreview".
 */
public class PreviewResponse extends LocoResponse {

    @Expose
    @SerializedName("visible")
    private int visible;

    @Expose
    @SerializedName("locationPreview")
    private List<User> locationPreview;

    protected PreviewResponse(boolean success, int code, String message, int visible, List<User> locations) {
        super(success, code, message);
        this.visible = visible;
        this.locationPreview = locations;
    }

    public int getVisible() {
        return visible;
    }

    /**
     * Returns users, not Location objects, despite the name: the list read from "locationPreview".
     */
    public List<User> getLocations() {
        return locationPreview;
    }

}
