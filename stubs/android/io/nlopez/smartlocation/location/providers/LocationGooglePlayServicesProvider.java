/*
 * Replacement for SmartLocation (io.nlopez.smartlocation 3.x). The served 3.2.4 is tied to the real
 * Play services location client, which cannot sit on the classpath beside the Play services
 * stand-ins; this one takes its updates from Android's LocationManager.
 */
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * The Play services provider: Play services cannot run here, so it is never available and a
 * MultiFallbackProvider moves on to the next provider.
 */
public class LocationGooglePlayServicesProvider implements LocationProvider {

    /**
     * Never read here; the library uses it to check location settings.
     */
    private boolean checkLocationSettings;

    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    @Override
    public void start(Context context, OnLocationUpdatedListener listener, LocationParams params) {
        throw new IllegalStateException("Google Play services are not available");
    }

    @Override
    public void stop() {
    }
}
