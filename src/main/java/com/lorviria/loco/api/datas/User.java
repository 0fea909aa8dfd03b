/*
 * Models one user record exchanged as JSON through Gson, with each field mapped to the key in its
 * @SerializedName. Coordinates arrive as strings and are parsed to doubles on every read, with -1
 * returned when parsing fails. Several string getters replace null with "" and write that back
 * into the field, so calling a getter can change the object. Display flags are kept as ints to
 * match the JSON, but they are exposed as booleans: only 1 reads as true, and the setters store 1
 * or 0. Phone handling strips spaces on read, and isEqualToPhone builds on that when it compares
 * numbers.
 */
package com.lorviria.loco.api.datas;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class User {

    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Coordinates are stored as text and start at "-1". When Gson builds the object through the
     * no-argument constructor and the key is absent, the "-1" stays and parses to -1.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude = "-1";
    @Expose
    @SerializedName("longitude")
    private String longitude = "-1";
    @Expose
    @SerializedName("avatar")
    private String profilePhoto;
    @Expose
    @SerializedName("mobile_number")
    private String phoneNumber;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("fullname")
    private String name;
    @Expose
    @SerializedName("premium")
    private int premium;
    @Expose
    @SerializedName("premium_end_date")
    private String premiumEndDate;
    @Expose
    @SerializedName("self_delete")
    private int isSelfDeleted;
    @Expose
    @SerializedName("active")
    private int active;
    @Expose
    @SerializedName("is_premium")
    private int isPremium;
    @Expose
    @SerializedName("distance")
    private double distance = 0;
    @Expose
    @SerializedName("userStatus")
    private int userStatus;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("durationForSecond")
    private long durationForSecond;
    @Expose
    @SerializedName("durationType")
    private int durationType;
    @Expose
    @SerializedName("location_status_duration")
    private String locationStatusDuration;
    @Expose
    @SerializedName("location_status")
    private int locationStatus;
    @Expose
    @SerializedName("location_status_formatted_at")
    private String locationStatusFormattedAt;
    @Expose
    @SerializedName("location_status_durationType")
    private int locationStatusDurationType;
    @Expose
    @SerializedName("formatted_at")
    private String formattedAt;
    @Expose
    @SerializedName("location_id")
    private long locationId;

    @Expose
    @SerializedName("battery")
    private int battery;

    /**
     * Carries no Gson annotations, unlike the fields around it; in this class it changes only
     * through setMoving.
     */
    private boolean isMoving;

    /**
     * visible, showPin, showInfoWindow, showHistory and show24Hours all use the int-to-boolean
     * rule: only exactly 1 reads as true, so a stored 2 or -1 reads as false.
     */
    @Expose
    @SerializedName("visible")
    private int visible;

    @Expose
    @SerializedName("show_pin")
    private int showPin;

    @Expose
    @SerializedName("show_infowindow")
    private int showInfoWindow;

    @Expose
    @SerializedName("show_history")
    private int showHistory;

    @Expose
    @SerializedName("show_24_hours")
    private int show24Hours;

    /**
     * Has no JSON mapping, starts at -1, and changes only through setPivotStatus.
     */
    private int pivotStatus = -1;

    public User() {
    }

    /**
     * Replaces a null id with "" and stores it, so later reads of the field see "" rather than
     * null.
     */
    @NonNull
    public String getUserId() {
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Parses the stored string on every call. Both null and non-numeric text such as "abc" fall
     * into the catch and return -1, the same value the "-1" default gives.
     */
    public double getLatitude() {
        try {
            return Double.parseDouble(latitude);
        } catch (Exception e) {
            return -1;
        }
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Uses the same parsing and -1 fallback as getLatitude.
     */
    public double getLongitude() {
        try {
            return Double.parseDouble(longitude);
        } catch (Exception e) {
            return -1;
        }
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Treats null and "" alike, storing "", so a caller only needs to test isEmpty.
     */
    @NonNull
    public String getProfilePhoto() {
        if (profilePhoto == null || profilePhoto.isEmpty()) {
            profilePhoto = "";
        }
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    /**
     * Stores "" in place of null but removes spaces only from the returned copy. For example, a
     * stored "+1 23 45" returns "+12345" while the field keeps its spaces.
     */
    public String getPhoneNumber() {
        if (this.phoneNumber == null) {
            this.phoneNumber = "";
        }
        return this.phoneNumber.replace(" ", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @NonNull
    public String getAddress() {
        if (address == null) {
            address = "";
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Falls back to the space-stripped phone number only when name is null; an empty name is
     * returned as it is.
     */
    @NonNull
    public String getName() {
        if (name == null) {
            return getPhoneNumber();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public String getPremiumEndDate() {
        return premiumEndDate;
    }

    public void setPremiumEndDate(String premiumEndDate) {
        this.premiumEndDate = premiumEndDate;
    }

    public int getIsSelfDeleted() {
        return isSelfDeleted;
    }

    public void setIsSelfDeleted(int isSelfDeleted) {
        this.isSelfDeleted = isSelfDeleted;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getIsPremium() {
        return isPremium;
    }

    public void setIsPremium(int isPremium) {
        this.isPremium = isPremium;
    }

    public int getPivotStatus() {
        return pivotStatus;
    }

    public void setPivotStatus(int pivotStatus) {
        this.pivotStatus = pivotStatus;
    }

    public long getDurationForSecond() {
        return durationForSecond;
    }

    public void setDurationForSecond(long durationForSecond) {
        this.durationForSecond = durationForSecond;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDurationType() {
        return durationType;
    }

    public void setDurationType(int durationType) {
        this.durationType = durationType;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public String getLocationStatusDuration() {
        return locationStatusDuration;
    }

    public void setLocationStatusDuration(String locationStatusDuration) {
        this.locationStatusDuration = locationStatusDuration;
    }

    public String getLocationStatusFormattedAt() {
        return locationStatusFormattedAt;
    }

    public void setLocationStatusFormattedAt(String locationStatusFormattedAt) {
        this.locationStatusFormattedAt = locationStatusFormattedAt;
    }

    public int getLocationStatusDurationType() {
        return locationStatusDurationType;
    }

    public void setLocationStatusDurationType(int locationStatusDurationType) {
        this.locationStatusDurationType = locationStatusDurationType;
    }

    public String getFormattedAt() {
        return formattedAt;
    }

    public void setFormattedAt(String formattedAt) {
        this.formattedAt = formattedAt;
    }

    /**
     * Drops one leading "+" from each side before comparing. Spaces are removed from the stored
     * number through getPhoneNumber, but not from the argument. For example, a stored "+1 23"
     * matches the argument "123" but not "1 23". A null or empty value on either side gives false.
     */
    public boolean isEqualToPhone(String number) {
        if (number != null && getPhoneNumber() != null && !getPhoneNumber().isEmpty() && !number.isEmpty()) {
            String phoneNumber = getPhoneNumber().startsWith("+") ? getPhoneNumber().substring(1) : getPhoneNumber();
            String tempNumber = number.startsWith("+") ? number.substring(1) : number;
            return phoneNumber.equals(tempNumber);
        }
        return false;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoving(boolean moving) {
        isMoving = moving;
    }

    public boolean isVisible() {
        return visible == 1;
    }

    /**
     * Writes 1 for true and 0 for false, so a value set here reads back through isVisible
     * unchanged.
     */
    public void setVisible(boolean visible) {
        this.visible = visible ? 1 : 0;
    }

    public boolean isShowPin() {
        return showPin == 1;
    }

    public void setShowPin(boolean showPin) {
        this.showPin = showPin ? 1 : 0;
    }

    public boolean isShowInfoWindow() {
        return showInfoWindow == 1;
    }

    public void setShowInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow ? 1 : 0;
    }

    public boolean isShowHistory() {
        return showHistory == 1;
    }

    public void setShowHistory(boolean showHistory) {
        this.showHistory = showHistory ? 1 : 0;
    }

    public boolean isShow24Hours() {
        return show24Hours == 1;
    }

    public void setShow24Hours(boolean show24Hours) {
        this.show24Hours = show24Hours ? 1 : 0;
    }
}
