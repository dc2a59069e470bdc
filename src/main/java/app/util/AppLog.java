/*
 * Thin wrappers over android.util.Log with one fixed tag; info and log both write at info level.
 */
package app.util;

import android.util.Log;

/** The app's log, under one tag. */
public final class AppLog {
    private static final String TAG = "WasteCalendar";

    private AppLog() {
    }

    public static void error(Throwable e) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
