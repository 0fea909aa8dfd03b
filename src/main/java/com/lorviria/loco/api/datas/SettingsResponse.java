package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /settings.
 */
public class SettingsResponse extends LocoResponse {

    /**
     * Null when the reply has no "settings" key, for example a failed status.
     */
    @Expose
    @SerializedName("settings")
    private Settings settings;

    protected SettingsResponse(boolean success, int code, String message) {
        super(success, code, message);
    }

    public Settings getSettings() {
        return settings;
    }
}
