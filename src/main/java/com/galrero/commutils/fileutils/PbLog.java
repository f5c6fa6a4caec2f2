package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * Logging to logcat that the application can switch off as a whole (setLogCat).
 */
public class PbLog {
    private static final String DEFAULT_TAG = "PbLog";

    /**
     * volatile, so a setLogCat call on one thread is seen by log calls on every other thread.
     */
    private static volatile boolean sLogCat = true;

    /**
     * Turns logcat output on or off for every later call.
     */
    public static void setLogCat(boolean logCat) {
        sLogCat = logCat;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogCat) {
            // String.valueOf turns a null msg into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogCat) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogCat) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
