/*
 * Holds app-wide settings that Gson fills from the JSON keys named in each @SerializedName. Most
 * getters return the stored value, but three substitute defaults. The minimum Android version
 * becomes 0 when it is missing or not an integer. The location interval falls back to 5000, and
 * the location distance falls back to 20, when the stored value is zero or negative.
 */
package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Settings {
  @Expose
  @SerializedName("movementSpeed")
  private double movementSpeed;

  @Expose
  @SerializedName("allow_allusers_premium")
  private boolean allowAllUsersPremium;

  @Expose
  @SerializedName("androidMinimumAllowedVersion")
  private String androidMinimumAllowedVersion;

  @Expose
  @SerializedName("newBrand")
  private boolean newBrand;

  @Expose
  @SerializedName("newBrandPath")
  private String newBrandPath;

  @Expose
  @SerializedName("location_interval")
  private int locationInterval;

  @Expose
  @SerializedName("location_distance")
  private int locationDistance;

  @Expose
  @SerializedName("location_accuracy")
  private int locationAccuracy;

  @Expose
  @SerializedName("onlyPremiumMembersCanSee")
  private boolean onlyPremiumMembersCanSee;

  /**
   * Sets only the two premium flags, so every other field keeps its Java default. On an object
   * built this way, the version getter yields 0 and the interval and distance getters yield their
   * fallbacks.
   */
  public Settings(boolean isAllowAllUsersPremium, boolean onlyPremiumMembersCanSee) {
    this.allowAllUsersPremium = isAllowAllUsersPremium;
    this.onlyPremiumMembersCanSee = onlyPremiumMembersCanSee;
  }

  public double getMovementSpeed() {
    return movementSpeed;
  }

  public boolean isAllowAllUsersPremium() {
    return allowAllUsersPremium;
  }

  public int getAndroidMinimumAllowedVersion() {
    try {
      return Integer.parseInt(androidMinimumAllowedVersion);
    } catch (Exception e) {
      // Missing or malformed version: no minimum enforced
      return 0;
    }
  }

  public boolean isNewBrand() {
    return newBrand;
  }

  public String getNewBrandPath() {
    return newBrandPath;
  }

  /**
   * For example, a stored 0 or -3 returns 5000, while 10000 is returned unchanged. A key missing
   * from the JSON leaves the field at 0, which also hits the fallback.
   */
  public int getLocationInterval() {
    if (locationInterval <= 0) {
      return 5000;
    } else {
      return locationInterval;
    }
  }

  public int getLocationDistance() {
    if (locationDistance <= 0) {
      return 20;
    } else {
      return locationDistance;
    }
  }

  public int getLocationAccuracy() {
    return locationAccuracy;
  }

  /**
   * Reads the same field as isAllowAllUsersPremium, so the two always return the same value.
   */
  public boolean isAllUsersPremium() {
    return allowAllUsersPremium;
  }

  public boolean isOnlyPremiumMembersCanSee() {
    return onlyPremiumMembersCanSee;
  }
}
