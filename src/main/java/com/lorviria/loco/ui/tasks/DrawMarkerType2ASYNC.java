/*
 * Turns a given bitmap into a marker icon off the UI thread. The bitmap is resized to markerSize
 * and its corners are rounded, then onPostExecute sets it as the icon and shows the marker.
 */
package com.lorviria.loco.ui.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorviria.loco.utils.BitmapUtils;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class DrawMarkerType2ASYNC extends AsyncTask<Void, Void, Bitmap> {

    private Marker marker;
    private Bitmap bitmap;
    private ImageSize markerSize;

    public DrawMarkerType2ASYNC(Marker marker, ImageSize markerSize, Bitmap bitmap) {
        this.marker = marker;
        this.markerSize = markerSize;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Log.w("bitbitbit " + bitmap + " bitt " + markerSize + ", " + markerSize.getWidth() + " , " + markerSize.getHeight());
        // Resizing first means the rounding below works on a bitmap of exactly markerSize, so the
        // corner radius is measured against that size.
        bitmap = BitmapUtils.getResizedBitmap(bitmap, markerSize.getWidth(), markerSize.getHeight());
        bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, markerSize.getWidth());
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A null result, or a null marker, leaves the marker's icon and visibility unchanged.
        if (result != null) {
            try {
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                    marker.setVisible(true);
                }
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }
}
