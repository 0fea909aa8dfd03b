package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parses the reply that carries the current address as text.
 */
public class CurrentAddressResponse extends LocoResponse{

    @Expose
    @SerializedName("address")
    private String address;

    public CurrentAddressResponse(boolean success, int code, String message,String address) {
        super(success, code, message);
        this.address = address;
    }

    /**
     * Replaces a missing address with an empty string and keeps it, so this getter and later ones
     * never return null.
     */
    public String getAddress() {
        if(address==null)
            address = "";
        return address;
    }
}
