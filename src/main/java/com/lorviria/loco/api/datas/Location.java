package com.lorviria.loco.api.datas;

import com.lorviria.loco.utils.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one location record parsed by Gson. Coordinates and timestamps arrive as text and are
 * converted on demand by the getters. Number getters return -1.0 and date getters return null when
 * the text can't be parsed, so callers must check for these values rather than catch exceptions.
 */
public class Location {


    @Expose
    @SerializedName("location_id")
    private long locationId;
    @Expose
    @SerializedName("showPin")
    private boolean showPin;
    /**
     * Kept as text and parsed on each call to getLatitude; the same holds for longitude.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("formatted_at")
    private String formattedAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("durationForSecond")
    private long durationForSecond;
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("avatar")
    private String profilePhoto;
    @Expose
    @SerializedName("durationType")
    private int durationType;
    @Expose
    @SerializedName("location_status")
    private int locationStatus;
    @Expose
    @SerializedName("display")
    private String display;


    /**
     * No-argument constructor, used when the object is built without JSON.
     */
    public Location() {
    }

    /**
     * Parses the stored text: "41.0082" gives 41.0082, while null or non-numeric text gives -1.0.
     */
    public double getLatitude() {
        try {


            return Double.parseDouble(latitude);
        } catch (Exception e) {
            return -1.0;
        }
    }

    public double getLongitude() {
        try {

            return Double.parseDouble(longitude);
        } catch (Exception e) {
            return -1.0;
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. A null or mismatched value is logged
     * and gives null. A new formatter is built on every call because SimpleDateFormat keeps state
     * and is not safe to share across threads.
     */
    public Date getCreatedAtD(){

        try {
            return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)).parse(createdAt);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }

    /**
     * Replaces a missing duration with an empty string and keeps it.
     */
    public String getDuration() {
        if (duration == null)
            duration = "";
        return duration;
    }

    public long getLocationId() {
        return locationId;
    }

    public String getFormattedAt() {
        return formattedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Uses the same pattern and null-on-failure rule as getCreatedAtD, applied to updatedAt.
     */
    public Date getUpdatedAtD(){

        try {
            return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)).parse(updatedAt);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }

    public long getDurationForSecond() {
        return durationForSecond;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isShowPin() {
        return showPin;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public int getDurationType() {
        return durationType;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public String getDisplay() {
        return display;
    }
}
