package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /zone/myZone.
 */
public class ZoneResponse extends LocoResponse {

    /**
     * Null, not empty, when the reply has no "zones" key, so check before iterating.
     */
    @Expose
    @SerializedName("zones")
    private List<Zone> zoneList;

    protected ZoneResponse(boolean success, int code, String message) {
        super(success, code, message);
    }

    public List<Zone> getZoneList() {
        return zoneList;
    }
}
