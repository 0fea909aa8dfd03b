/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location).
 * Play services, which the real client talks to, cannot run here, and the real client cannot sit
 * beside the maps stand-in; this one answers from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
