/*
 * Stand-in for Google Play services maps (com.google.android.gms:play-services-maps). The
 * pre-AndroidX maps library is not served and Play services cannot run here; this is a plain
 * model class of the map stand-in, with the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        return new BitmapDescriptor(image);
    }
}
