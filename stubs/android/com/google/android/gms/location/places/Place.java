/*
 * Stand-in for the Places API of Google Play services (com.google.android.gms:play-services-places,
 * pre-AndroidX), which is not served and whose service has been shut down. A place found by the
 * PlaceAutocompleteFragment stand-in.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Only getLatLng here; the Play services Place also has getName and getAddress.
 */
public interface Place {
    LatLng getLatLng();
}
