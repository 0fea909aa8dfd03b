package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A zone (a circle on the map) that the user defined.
 */
public class Zone {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("lat")
    private double latitude;
    /**
     * The JSON keys are "lat" and "long", not the field names.
     */
    @Expose
    @SerializedName("long")
    private double longitude;
    /**
     * A whole number. A fractional radius in the reply makes Gson's parse of the whole reply fail.
     */
    @Expose
    @SerializedName("radius")
    private long radius;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getRadius() {
        return radius;
    }
}
