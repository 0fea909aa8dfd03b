package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses a notification reply: a count and a list of entries. Unlike the other replies, both
 * fields can also be set after creation through the setters.
 */
public class NotificationResponse extends LocoResponse {

    @Expose
    @SerializedName("notificationCount")
    private int notificationCount;
    @Expose
    @SerializedName("notification")
    private List<Notification> notificationList;

    /**
     * Sets only the status fields; the count and list come from JSON or the setters.
     */
    protected NotificationResponse(boolean success, int code, String message) {
        super(success, code, message);
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Replaces the reference as given, with no copy and no null check.
     */
    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public List<Notification> getNotificationList() {
        return notificationList;
    }
}
