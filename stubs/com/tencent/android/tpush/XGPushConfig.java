/*
 * Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushConfig: keeps the settings that
 * the app passes, for XGPushManager to read. Only the members that the app calls.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static String accessKey;
    static long accessId;
    static boolean debug;

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
