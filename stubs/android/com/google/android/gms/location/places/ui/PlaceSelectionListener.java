/*
 * Stand-in for the Places API of Google Play services (com.google.android.gms:play-services-places,
 * pre-AndroidX), which is not served and whose service has been shut down.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
