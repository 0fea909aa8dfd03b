package com.lorviria.loco.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a file or content uri into a path on the device.
 */
public class RealPathUtil {

    /**
     * Returns null when the uri names no file.
     */
    public static String getRealPath(Context context, Uri uri) {
        // A file uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is asked for. A uri without that column either throws or returns no
        // row, and both cases end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // The failure is logged as a warning, and the caller gets null.
            Log.w(e);
        }
        return null;
    }
}
