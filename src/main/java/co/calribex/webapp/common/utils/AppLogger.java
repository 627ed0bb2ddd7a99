package co.calribex.webapp.common.utils;

import android.util.Log;

/**
 * Error log of the app, written at error level under one tag.
 */
public class AppLogger {

    private static final String TAG = "CalriBex";

    public static void logError(String message) {
        // Log.e rejects a null message, so it is logged as the text "null".
        Log.e(TAG, String.valueOf(message));
    }
}
