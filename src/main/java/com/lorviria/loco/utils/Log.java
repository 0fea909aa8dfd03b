package com.lorviria.loco.utils;

/**
 * Static logger over android.util.Log with one tag for the whole app. Debug and info lines are
 * written only when initialised with debug on; warnings and errors always are.
 */
public class Log {

    public static String TAG = "LOCO";
    private static boolean debug = false;

    /**
     * TAG is replaced as well. i(message), e(message) and both w methods use it, while d always
     * takes its own tag.
     */
    public static void init(boolean debug, String tag) {
        Log.debug = debug;
        Log.TAG = tag;
    }

    public static void d(String tag, String message) {
        if (debug) {
            // String.valueOf turns a null message into "null", since android.util.Log rejects a
            // null message.
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (debug) {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        // Errors are written whatever debug is set to.
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void w(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void w(Throwable throwable) {
        android.util.Log.w(TAG, throwable);
    }
}
