/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is part of a
 * plain map that keeps what the app adds to it, with the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera moves on a Web Mercator map whose world is 256 dp wide at zoom 0, as on Google Maps.
 */
public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return CameraPosition.fromLatLngZoom(latLng, clamp(zoom));
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                return CameraPosition.fromLatLngZoom(current.target, clamp(zoom));
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom that shows them whole inside the map less the
     * padding (in pixels) on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
                double north = mercatorY(bounds.northeast.latitude);
                double south = mercatorY(bounds.southwest.latitude);
                // Bounds across the 180th meridian give a negative span, so only latitude sets the
                // zoom here; Google Maps fits such bounds across that meridian.
                double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
                double latFraction = (north - south) / (2 * Math.PI);
                double padDp = padding / density;
                double w = Math.max(1d, widthDp - 2 * padDp);
                double h = Math.max(1d, heightDp - 2 * padDp);
                double zoom = MAX_ZOOM;
                if (lngFraction > 0) {
                    zoom = Math.min(zoom, log2(w / 256d / lngFraction));
                }
                if (latFraction > 0) {
                    zoom = Math.min(zoom, log2(h / 256d / latFraction));
                }
                LatLng center = new LatLng(latitude((north + south) / 2),
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                return CameraPosition.fromLatLngZoom(center, clamp((float) zoom));
            }
        });
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}
