/*
 * Builds a map marker icon off the UI thread. The image is rounded and laid over a resized
 * background, and onPostExecute sets the result as the marker's icon. Any failure while drawing
 * yields null, which leaves the marker's current icon in place.
 */
package com.lorviria.loco.ui.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorviria.loco.utils.BitmapUtils;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class DrawMarkerASYNC extends AsyncTask<Void, Void, Bitmap> {

    private Marker marker;
    private Bitmap background, image;
    private ImageSize backgroundSize, imageSize;
    private float strokeSize;

    public DrawMarkerASYNC(Marker marker, Bitmap background, Bitmap image, ImageSize backgroundSize, ImageSize imageSize, float strokeSize) {
        this.marker = marker;
        this.background = background;
        this.image = image;
        this.backgroundSize = backgroundSize;
        this.imageSize = imageSize;
        this.strokeSize = strokeSize;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // The corner radius is half of imageSize's width, so a square image of that width
            // becomes a circle; for example, width 80 gives radius 40.
            image = BitmapUtils.getRoundedCornerBitmap(image, imageSize.getWidth() / 2);
            return BitmapUtils.overlay(BitmapUtils.getResizedBitmap(background, backgroundSize.getWidth(), backgroundSize.getHeight()),
                    image, strokeSize);
        } catch (Exception ex) {
            Log.w(ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            // Runs on the UI thread, where the marker may be changed; a null marker or a null
            // result from a failed draw skips the update.
            if (marker != null) {
                if (result != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }
}
