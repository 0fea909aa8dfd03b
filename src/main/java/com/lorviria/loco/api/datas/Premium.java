package com.lorviria.loco.api.datas;

import com.lorviria.loco.utils.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses a subscription status reply: server time, premium level, end date, customer flag and plan
 * id. Dates arrive as text and are parsed on demand. The two date getters return null when parsing
 * fails.
 */
public class Premium extends LocoResponse {

    @Expose
    @SerializedName("serverDate")
    private String serverDate;

    /**
     * The integer level; isPremium treats any value above zero as active.
     */
    @Expose
    @SerializedName("premium")
    private int premium;

    @Expose
    @SerializedName("premium_end_date")
    private String premiumEndDate;

    @Expose
    @SerializedName("is_customer")
    private boolean isCustomer;

    @Expose
    @SerializedName("id")
    private String planId;


    public Premium(boolean success, int code, String message, String serverDate, int premium, String premiumEndDate) {
        super(success, code, message);
        this.serverDate = serverDate;
        this.premium = premium;
        this.premiumEndDate = premiumEndDate;
    }

    public String getServerDate() {
        return serverDate;
    }

    public int getPremium() {
        return premium;
    }

    public String getPremiumEndDate() {
        return premiumEndDate;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with a new formatter on each call; a null or mismatched value
     * is logged and gives null.
     */
    public Date getServerDateD() {

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(serverDate);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }

    /**
     * Same parsing and null-on-failure rule as getServerDateD, applied to the end date.
     */
    public Date getPremiumEndDateD() {

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(premiumEndDate);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }

    /**
     * Examples: a level of 0 or below gives false, 1 or more gives true.
     */
    public boolean isPremium() {
        return premium > 0;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    public String getPlanId() {
        return planId;
    }
}
