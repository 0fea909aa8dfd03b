/*
 * Replacement for SmartLocation (io.nlopez.smartlocation 3.x). The served 3.2.4 is tied to the real
 * Play services location client, which cannot sit on the classpath beside the Play services
 * stand-ins; this one takes its updates from Android's LocationManager.
 */
package io.nlopez.smartlocation.location;

import android.content.Context;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;

public interface LocationProvider {

    /**
     * Throws IllegalStateException when this provider cannot run on the device.
     */
    void start(Context context, OnLocationUpdatedListener listener, LocationParams params);

    void stop();
}
