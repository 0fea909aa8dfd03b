package com.lorviria.loco.api.datas;

import com.lorviria.loco.api.enums.EUserStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Pairs a phone number with a user id and a status. Gson reads them from the JSON keys shown.
 */
public class PhoneNumberStatus {

    @Expose
    @SerializedName("fullTelephoneNumber")
    private String phoneNumber;
    @Expose
    @SerializedName("userStatus")
    private int status;
    @Expose
    @SerializedName("user_id")
    private String userId;

    public PhoneNumberStatus(String phoneNumber, int status,String userId) {
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stores the raw integer code; the typed value is produced only when read.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Converts the stored integer through EUserStatus.statusTo on every call, so a later setStatus
     * is reflected at once.
     */
    public EUserStatus getStatus() {
        return EUserStatus.statusTo(status);
    }
}
