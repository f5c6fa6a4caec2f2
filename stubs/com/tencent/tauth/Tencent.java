/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not served from a Maven repository).
 * Only the members that the app calls: createInstance, shareToQQ, shareToQzone.
 *
 * The real SDK hands the share to the QQ app. This stand-in can't speak QQ's protocol: when QQ is
 * missing it shows the message the user would see and reports an error; when QQ is there it opens
 * QQ's own send screen with the text and link (and the image of an image share), and reports
 * nothing, since it can't know whether the user sent it. It never reports a share as done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The real SDK's code for "QQ is not installed". */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    /**
     * In this stub a Qzone share opens the same QQ send screen as shareToQQ, while the real SDK
     * posts it to the user's Qzone.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener);
    }

    private void send(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            Toast.makeText(activity, "未安装手机QQ，无法分享", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", appId));
            }
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        StringBuilder text = new StringBuilder();
        append(text, params.getString("title"));
        append(text, params.getString("summary"));
        append(text, params.getString("targetUrl"));
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // An image share (req_type 5) hands QQ the local image, through the media store.
        String image = params.getString("imageLocalUrl");
        if (!TextUtils.isEmpty(image)) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), image, "qq", null)));
                intent.setType("image/*");
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "the image can't be read", appId));
                }
                return;
            }
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ can't receive the share", appId));
            }
            return;
        }
        activity.startActivity(intent);
    }

    private static void append(StringBuilder sb, String s) {
        if (!TextUtils.isEmpty(s)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s);
        }
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
