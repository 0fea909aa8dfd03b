package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses a reply holding a list of locations plus a visibility value. Both come straight from the
 * JSON keys, with no conversion.
 */
public class LocationResponse extends LocoResponse{

    /**
     * Kept as the raw integer received; its meaning is not interpreted here.
     */
    @Expose
    @SerializedName("visible")
    private int visible;

    @Expose
    @SerializedName("locations")
    private List<Location> locations;

    protected LocationResponse(boolean success, int code, String message, int visible, List<Location> locations) {
        super(success, code, message);
        this.visible = visible;
        this.locations = locations;
    }

    public int getVisible() {
        return visible;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
