/*
 * Draws a plain circular map marker icon off the UI thread: a filled disc with an outline on a
 * transparent bitmap. It then sets that bitmap as the marker's icon and shows the marker. It needs
 * no source image; size and colors come from the constructor.
 */
package com.lorviria.loco.ui.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class DrawMarkerType1ASYNC extends AsyncTask<Void, Void, Bitmap> {

    private Marker marker;
    private ImageSize markerSize;
    private float strokeSize;
    private int strokeColor, markerColor;

    public DrawMarkerType1ASYNC(Marker marker, ImageSize markerSize, float strokeSize, int strokeColor, int markerColor) {
        this.marker = marker;
        this.markerSize = markerSize;
        this.strokeSize = strokeSize;
        this.strokeColor = strokeColor;
        this.markerColor = markerColor;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // ARGB_8888 keeps the corners outside the circle transparent.
        Bitmap bitmap = Bitmap.createBitmap(markerSize.getWidth(), markerSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor); // border color
        // The outline width is fixed at 10 pixels; strokeSize only affects the radius below.
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE); // outline only

        Paint fillPaint = new Paint();
        fillPaint.setColor(markerColor);
        // The radius is inset by half of strokeSize because a stroke is drawn centered on the
        // circle's edge; width 100 and strokeSize 10 give center 50 and radius 45. Integer
        // division means width 101 also centers at 50.
        canvas.drawCircle(markerSize.getWidth() / 2, markerSize.getHeight() / 2,
                (markerSize.getWidth() / 2) - (strokeSize / 2), fillPaint);

        // Drawn after the fill so the outline sits on top of the disc's edge.
        canvas.drawCircle(markerSize.getWidth() / 2, markerSize.getHeight() / 2,
                (markerSize.getWidth() / 2) - (strokeSize / 2), strokePaint);


        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                if (marker != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(result));
                    // The marker is made visible only after its icon is set.
                    marker.setVisible(true);
                }
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }
}
