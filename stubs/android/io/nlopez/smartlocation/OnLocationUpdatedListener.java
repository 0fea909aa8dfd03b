/*
 * Replacement for SmartLocation (io.nlopez.smartlocation 3.x). The served 3.2.4 is tied to the real
 * Play services location client, which cannot sit on the classpath beside the Play services
 * stand-ins; this one takes its updates from Android's LocationManager.
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
