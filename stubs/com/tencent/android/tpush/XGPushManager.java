/*
 * Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushManager. Only registerPush.
 *
 * The real SDK registers the device with Tencent's push servers and hands back a device token.
 * Those servers can't be reached from here, so the stand-in never hands out a token: it answers
 * onFail, on the main thread as the real SDK does, with the reason. Pushes can still be delivered
 * to the app's XGPushBaseReceiver by broadcast (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class XGPushManager {

    /** The real SDK's codes for a bad access id/key and for a network failure. */
    private static final int ERR_BAD_ACCESS = 10004;
    private static final int ERR_NETWORK = 10100;

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        final int code;
        final String msg;
        if (XGPushConfig.accessId <= 0 || TextUtils.isEmpty(XGPushConfig.accessKey)) {
            code = ERR_BAD_ACCESS;
            msg = "accessId or accessKey is not set";
        } else {
            code = ERR_NETWORK;
            msg = "push server is not reachable";
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail(null, code, msg));
    }
}
