/*
 * Static helpers that turn bitmaps and drawables into map marker images. The basic helpers crop to
 * rounded corners, stack one bitmap on another, decode a resource, render a drawable and scale to
 * an exact size. The marker builders combine these, sizing every part from dimension resources and
 * drawing circles, avatar, name text and an optional icon or arcs onto a fresh ARGB_8888 bitmap.
 * Each marker builder catches any exception, logs it through Log.w and returns whatever bitmap
 * existed by then, or null if creation itself failed.
 */
package com.lorviria.loco.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorviria.loco.R;
import com.lorviria.loco.api.datas.User;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class BitmapUtils {

    /**
     * Returns a copy whose corners are cut to the given radius. An opaque rounded rectangle is
     * drawn first as a mask, then the source is drawn with SRC_IN, so only pixels under the mask
     * survive and the rest stay transparent. A radius of half the side or more turns a square into
     * a circle, which is how the marker builders use it.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters; SRC_IN replaces its colour with the source
        // pixels.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws bmp2 over a copy of bmp1, centred horizontally and placed top pixels below the upper
     * edge; the result has bmp1's size and config. Centring uses integer division, so a 100-wide
     * base and a 51-wide overlay put it at x 24; a wider overlay gets a negative x and its sides
     * are clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, float top) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, (bmp1.getWidth() - bmp2.getWidth()) / 2, (int) top, null);
        return bmOverlay;
    }

    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Returns the BitmapDrawable's own bitmap when it has one; otherwise renders the drawable onto
     * a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size report zero or negative values, so a 1x1 bitmap is
        // used instead of an invalid size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // A drawable paints within its bounds, so they are set to the whole canvas before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: 100x50 to 54x54 gives
     * factors 0.54 and 1.08. Filtering is off, so pixels are sampled without smoothing.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Builds a round numbered marker of the given size: a filled circle coloured by type, a black
     * ring and a white inner disc, with number + 1 centred in black. For width 40, border space 4
     * and stroke 2, the ring radius is (40-4-2)/2 = 17 and the disc radius (40-4-4)/2 = 16, so the
     * disc ends at the ring's inner edge.
     */
    public static Bitmap getLocationMarkerType1(Context context, int type, int number, ImageSize size) {
        Bitmap smallMarker = null;
        try {
            int emptySpaceForTheBorder = context.getResources().getDimensionPixelSize(R.dimen.marker_type_3_border);
            int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.marker_type_3_stroke);
            int radiusStroke = (size.getWidth() - emptySpaceForTheBorder - strokeWidth) / 2;
            int radius = (size.getWidth() - emptySpaceForTheBorder - strokeWidth * 2) / 2;
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.marker_type_3_font_size);
            int circleColor;
            // Types 1 and 4 share red, type 3 uses 0xFF3826B1, and every other value falls back to
            // 0xFFCDCDCD.
            switch (type) {
                case 1:
                case 4:
                    circleColor = Color.RED;
                    break;
                case 3:
                    circleColor = 0xFF3826B1;
                    break;
                default:
                    circleColor = 0xFFCDCDCD;
                    break;
            }
            smallMarker = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas markerCanvas = new Canvas(smallMarker);
            final Paint paintCircle = new Paint();
            paintCircle.setColor(circleColor);
            paintCircle.setAntiAlias(true);
            paintCircle.setStyle(Paint.Style.FILL);
            final Paint paintStroke = new Paint();
            paintStroke.setColor(Color.BLACK);
            paintStroke.setStrokeWidth(strokeWidth);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setAntiAlias(true);
            final Paint paintCircleInside = new Paint();
            paintCircleInside.setColor(Color.WHITE);
            paintCircleInside.setAntiAlias(true);
            paintCircleInside.setStyle(Paint.Style.FILL);
            final Paint paintText = new Paint();
            paintText.setColor(Color.BLACK);
            paintText.setAntiAlias(true);
            paintText.setTextSize(fontSize);
            // Drawn from outer to inner, so each later circle paints over the previous one; all
            // three share the centre at half width and half height.
            markerCanvas.drawCircle(size.getWidth() / 2, size.getHeight() / 2, size.getWidth() / 2, paintCircle);
            markerCanvas.drawCircle(size.getWidth() / 2, size.getHeight() / 2, radiusStroke, paintStroke);
            markerCanvas.drawCircle(size.getWidth() / 2, size.getHeight() / 2, radius, paintCircleInside);
            Rect boundsClipBounds = new Rect();
            // With no clip set, the clip bounds equal the whole bitmap and give the area the label
            // is centred in; the same Rect is then reused to hold the text bounds.
            markerCanvas.getClipBounds(boundsClipBounds);
            int height = boundsClipBounds.height();
            int width = boundsClipBounds.width();
            paintText.setTextAlign(Paint.Align.LEFT);
            paintText.getTextBounds(Integer.toString(number + 1), 0, Integer.toString(number + 1).length(), boundsClipBounds);
            // Subtracting the bounds' left and bottom offsets centres the visible glyphs rather
            // than the text origin: a 10-wide label with left 1 on a 40-wide marker starts at x
            // 14.
            float x = width / 2.0f - boundsClipBounds.width() / 2.0f - boundsClipBounds.left;
            float y = height / 2.0f + boundsClipBounds.height() / 2.0f - boundsClipBounds.bottom;
            markerCanvas.drawText(Integer.toString(number + 1), x, y, paintText);
        } catch (Exception e) {
            Log.w(e);
        }

        return smallMarker;
    }

    /**
     * Builds the contact marker: a width x width upper square holding a ring and the round avatar,
     * and a white strip below it, down to height, holding the centred name. With drawLiveIcon, the
     * live icon is scaled to logoSize and placed in the top-right corner.
     */
    public static Bitmap getMainMapMarkerIcon(Context context, User contactInfo, Bitmap avatar, boolean drawLiveIcon) {
        Bitmap smallMarker = null;
        try {
            int width = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_height);
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_text_size);
            int infoBlockHeight = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_text_height);
            int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_stroke_width);
            // With width 60 and border 4, the ring has radius 28 and is centred at 30, and the
            // photo is 54 wide at offset 3, so the photo's edge at radius 27 falls under the
            // stroke band from 26 to 30.
            int borderRadius = (width - borderWidth) / 2;
            int photoWidth = width - borderWidth * 2 + 2;
            int photoRadius = photoWidth / 2 + 1;
            int logoSize = context.getResources().getDimensionPixelSize(R.dimen.marker_live_icon_size);
            final Paint paintStroke = new Paint();
            paintStroke.setColor(0xFF412685);
            paintStroke.setStrokeWidth(borderWidth);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setAntiAlias(true);
            final Paint paintFill = new Paint();
            paintFill.setColor(Color.WHITE);
            paintFill.setStyle(Paint.Style.FILL);
            paintFill.setAntiAlias(true);
            final Paint paintText = new Paint();
            paintText.setColor(Color.BLACK);
            paintText.setAntiAlias(true);
            paintText.setTextSize(fontSize);
            paintText.setLinearText(true);
            final Paint paintAvatar = new Paint();
            paintAvatar.setStyle(Paint.Style.FILL);
            paintAvatar.setAntiAlias(true);
            smallMarker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas markerCanvas = new Canvas(smallMarker);
            markerCanvas.drawCircle(width / 2, width / 2, borderRadius, paintStroke);
            if (avatar != null) {
                Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(BitmapUtils.getResizedBitmap(avatar, photoWidth, photoWidth), photoRadius);
                if (roundedBitmap != null) {
                    markerCanvas.drawBitmap(roundedBitmap, borderWidth - 1, borderWidth - 1, paintAvatar);
                }
            }
            markerCanvas.drawRect(0, width, width, height, paintFill);
            Rect rectText = new Rect();
            paintText.setTextAlign(Paint.Align.LEFT);
            paintText.getTextBounds(contactInfo.getName(), 0, contactInfo.getName().length(), rectText);
            float textX = (width - rectText.width()) / 2.0f;
            // Names wider than the marker start at the left edge and run off the right side
            // instead of starting off-canvas.
            if (textX < 0) textX = 0;
            // Places the baseline so the text's height is centred in the bottom infoBlockHeight
            // pixels: height 80, block 20 and text 12 give baseline 76.
            float textY = height - (infoBlockHeight - rectText.height()) / 2.0f;
            markerCanvas.drawText(contactInfo.getName(), textX, textY, paintText);
            if (drawLiveIcon) {
                Bitmap logoImage = BitmapUtils.getBitmapFromResource(context, R.drawable.loco_icons_18);
                markerCanvas.drawBitmap(BitmapUtils.getResizedBitmap(logoImage, logoSize, logoSize), width - logoSize, 0, paintAvatar);
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return smallMarker;

    }

    /**
     * Builds the live contact marker. The photo column of photoWidth is centred horizontally by
     * paddingLeft and holds a green ring, the rounded avatar and a white name strip laid out as in
     * getMainMapMarkerIcon. Green arcs on both sides of the photo grow in number with lockType.
     */
    public static Bitmap getMainMapLiveMarkerIcon(Context context, User contactInfo, Bitmap avatar, int lockType) {
        Bitmap smallMarker = null;
        try {
            int width = context.getResources().getDimensionPixelSize(R.dimen.main_map_live_marker_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.main_map_live_marker_height);
            int photoWidth = context.getResources().getDimensionPixelSize(R.dimen.main_map_live_marker_photo_width);
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen.main_map_live_marker_text_size);
            int infoBlockHeight = context.getResources().getDimensionPixelSize(R.dimen.main_map_live_marker_text_height);
            int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.main_map_marker_stroke_width);
            int borderWidthHalf = borderWidth / 2;
            int borderRadius = (photoWidth - borderWidth) / 2;
            int photoWidthSmall = photoWidth - borderWidth * 2 + 2;
            int photoRadius = photoWidthSmall / 2 + 1;
            int paddingLeft = (width - photoWidth) / 2;
            final Paint paintStroke = new Paint();
            paintStroke.setColor(Color.GREEN);
            paintStroke.setStrokeWidth(borderWidth);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setAntiAlias(true);
            final Paint outerStroke = new Paint();
            outerStroke.setColor(Color.GREEN);
            outerStroke.setStrokeWidth(borderWidthHalf);
            outerStroke.setStyle(Paint.Style.STROKE);
            outerStroke.setAntiAlias(true);
            final Paint paintFill = new Paint();
            paintFill.setColor(Color.WHITE);
            paintFill.setStyle(Paint.Style.FILL);
            paintFill.setAntiAlias(true);
            final Paint paintText = new Paint();
            paintText.setColor(Color.BLACK);
            paintText.setAntiAlias(true);
            paintText.setTextSize(fontSize);
            paintText.setLinearText(true);
            final Paint paintAvatar = new Paint();
            paintAvatar.setColor(Color.BLUE);
            paintAvatar.setStyle(Paint.Style.FILL);
            paintAvatar.setAntiAlias(true);
            smallMarker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas markerCanvas = new Canvas(smallMarker);
            markerCanvas.drawCircle(paddingLeft + photoWidth / 2, photoWidth / 2, borderRadius, paintStroke);
            if (avatar != null) {
                Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(BitmapUtils.getResizedBitmap(avatar, photoWidthSmall, photoWidthSmall), photoRadius);
                if (roundedBitmap != null) {
                    markerCanvas.drawBitmap(roundedBitmap, paddingLeft + borderWidth - 1, borderWidth - 1, paintAvatar);
                }
            }
            markerCanvas.drawRect(paddingLeft, photoWidth, paddingLeft + photoWidth, height, paintFill);
            Rect rectText = new Rect();
            String name = contactInfo.getName();
            paintText.setTextAlign(Paint.Align.LEFT);
            // Shorten the name until it fits the photo width
            for (int i = 7; i <= contactInfo.getName().length(); i++) {
                name = contactInfo.getName().substring(0, i);
                paintText.getTextBounds(name, 0, name.length(), rectText);
                if (rectText.width() > photoWidth) {
                    name = contactInfo.getName().substring(0, i - 1);
                    break;
                }
            }
            // Measured again because after a break the Rect still holds the bounds of the longer,
            // rejected prefix.
            paintText.getTextBounds(name, 0, name.length(), rectText);
            float textOffset = (photoWidth - rectText.width()) / 2.0f;
            if (textOffset < 0) textOffset = 0f;
            float textX = paddingLeft + textOffset;
            float textY = height - (infoBlockHeight - rectText.height()) / 2.0f;
            markerCanvas.drawText(name, textX, textY, paintText);

            // Draw arcs around the photo, one more pair per lock level
            int x, y, radius;
            x = width / 2;
            y = photoWidth / 2;
            // Arc angles are in degrees clockwise from the 3 o'clock direction, so each pair sits
            // at the right and left sides of the photo. With width 100 and border 4, the base
            // radius is 98/2 - 16 = 33, the middle ring is 41 and the outer ring is 49.
            radius = ((width - borderWidthHalf) / 2);

            int offset = borderWidth * 4;
            radius -= offset;
            RectF oval = new RectF(x - radius, y - radius, x + radius, y + radius);
            markerCanvas.drawArc(oval, -20, 48, false, outerStroke);
            markerCanvas.drawArc(oval, 155, 48, false, outerStroke);

            // A lockType of 1 or lower draws only the inner pair; 2 adds the middle pair, and 3 or
            // more also adds the outer pair, each pair sweeping slightly wider.
            if (lockType > 1) {
                int middleRadius = radius + borderWidth * 2;
                oval = new RectF(x - middleRadius, y - middleRadius, x + middleRadius, y + middleRadius);
                markerCanvas.drawArc(oval, -23, 54, false, outerStroke);
                markerCanvas.drawArc(oval, 152, 54, false, outerStroke);
            }

            if (lockType > 2) {
                int outerRadius = radius + offset;
                oval = new RectF(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
                markerCanvas.drawArc(oval, -26, 60, false, outerStroke);
                markerCanvas.drawArc(oval, 149, 60, false, outerStroke);
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return smallMarker;
    }
}
