/*
 * Turns a marker's custom view into a map marker icon once Picasso delivers the image for it.
 * Picasso calls onBitmapLoaded with the downloaded bitmap. That method puts the bitmap into the
 * view's image slot, lays the view out at its natural size, draws it into a new bitmap and sets
 * that bitmap as the marker's icon. Equality and hash code come from the marker alone, so two
 * targets for the same marker compare equal whatever their URL.
 */
package com.lorviria.loco.ui.customs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.lorviria.loco.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CustomViewTarget implements Target {

    private final String url;
    private final Marker marker;
    private final View customMarkerView;

    public CustomViewTarget(String url, Marker marker, View customMarkerView) {
        this.url = url;
        this.marker = marker;
        this.customMarkerView = customMarkerView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        ((ImageView) customMarkerView.findViewById(R.id.iv_marker_image)).setImageBitmap(bitmap);

        // The view is never attached to a window, so it must be measured and laid out by hand
        // before it can be drawn. UNSPECIFIED lets it take its content size.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        ContextCompat.getColor(customMarkerView.getContext(), R.color.colorPrimary);
        // The icon bitmap takes the measured size, so it matches the view as laid out above.
        Bitmap logo = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(logo);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        customMarkerView.draw(canvas);

        // The icon is replaced only here; if loading fails, the marker keeps whatever icon it
        // already had.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(logo));

    }

    /**
     * On failure the target does nothing, so the marker's current icon stays.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        //nothing to do here
    }

    /**
     * The hash comes from the marker so that it agrees with equals below.
     */
    @Override
    public int hashCode() {
        return marker.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CustomViewTarget) {
            Marker otherMarker = ((CustomViewTarget) o).marker;
            return marker.equals(otherMarker);
        }
        return false;
    }

    public Marker getMarker() {
        return marker;
    }
}
