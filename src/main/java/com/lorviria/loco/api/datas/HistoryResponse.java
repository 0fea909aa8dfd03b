package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parses a history reply, with its entries under the JSON key "history".
 */
public class HistoryResponse extends LocoResponse {

    @Expose
    @SerializedName("history")
    private List<History> historyList;

    protected HistoryResponse(boolean success, int code, String message, List<History> historyList) {
        super(success, code, message);
        this.historyList = historyList;
    }

    /**
     * May return null if the reply had no "history" key; it is not replaced by an empty list.
     */
    public List<History> getHistoryList() {
        return historyList;
    }
}
