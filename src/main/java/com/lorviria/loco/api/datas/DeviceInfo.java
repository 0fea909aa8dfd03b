/*
 * Holds app version name and code; no accessors expose them.
 */
package com.lorviria.loco.api.datas;

public class DeviceInfo {

    private String versionName;
    private int versionCode;

}
