/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is a plain
 * model class of the map stand-in, with the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {

    /**
     * Equality is by identity, unlike the real class.
     */
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
