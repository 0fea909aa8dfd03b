package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live position of a followed user, as the socket's "changeMap" event sends it.
 */
public class LiveData {

    /**
     * Gson fills these from the event. A key missing from the event leaves its field at the Java
     * default: 0, 0.0 or false.
     */
    @Expose
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    @Expose
    @SerializedName("moving")
    private boolean moving;
    @Expose
    @SerializedName("battery")
    private int battery;
    @Expose
    @SerializedName("speed")
    private double speed;

    public long getUserId() {
        return userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * This is the only setter, so moving is the one field the app can change after parsing.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public int getBattery() {
        return battery;
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "LiveData{userId=" + userId + ", latitude=" + latitude + ", longitude=" + longitude
                + ", moving=" + moving + ", battery=" + battery + ", speed=" + speed + "}";
    }
}
