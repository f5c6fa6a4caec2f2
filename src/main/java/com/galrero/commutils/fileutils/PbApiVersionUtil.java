package com.galrero.commutils.fileutils;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class PbApiVersionUtil {

    /**
     * True on Android 4.4 (KitKat, API 19) and later.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
