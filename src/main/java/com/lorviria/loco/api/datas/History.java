/*
 * Holds one history entry of a zone visit, parsed by Gson from the JSON keys shown.
 */
package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class History {

    /**
     * Gson maps the JSON "id" to historyId; the fields are read-only from outside, through getters
     * only.
     */
    @Expose
    @SerializedName("id")
    private long historyId;

    @Expose
    @SerializedName("history_type")
    private int historyType;

    @Expose
    @SerializedName("zone_id")
    private long zoneId;

    /**
     * The JSON "name" is stored as zoneName, the name of the zone with id zoneId.
     */
    @Expose
    @SerializedName("name")
    private String zoneName;
    @Expose
    @SerializedName("state")
    private int state;
    @Expose
    @SerializedName("speed")
    private int speed;
    /**
     * Kept as the raw text received; this class does no date parsing.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public int getSpeed() {
        return speed;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getState() {
        return state;
    }

    public int getHistoryType() {
        return historyType;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
