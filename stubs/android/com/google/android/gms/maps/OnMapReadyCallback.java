/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is part of a
 * plain map that keeps what the app adds to it, with the members the app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
