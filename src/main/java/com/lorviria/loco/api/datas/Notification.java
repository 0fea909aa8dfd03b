package com.lorviria.loco.api.datas;

import com.lorviria.loco.api.enums.ENotificationType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification from the server (or built locally for the map's cards); the type is the raw
 * ENotificationType code.
 */
public class Notification {

    /**
     * Ids here are Strings, unlike LiveData's long userId, so compare them as text.
     */
    @Expose
    @SerializedName("id")
    private String notificationId;
    /**
     * Stored as the raw int code. getEType maps it through ENotificationType.typeTo on every call,
     * so setType takes the code, not the enum.
     */
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("from_user_id")
    private String fromUserId;
    @Expose
    @SerializedName("fullname")
    private String name;
    @Expose
    @SerializedName("avatar")
    private String photoUrl;
    @Expose
    @SerializedName("mobile_number")
    private String phoneNumber;

    public String getNotificationId() {
        return notificationId;
    }

    public ENotificationType getEType() {
        return ENotificationType.typeTo(type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
