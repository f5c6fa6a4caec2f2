/*
 * Shows the page's alert, confirm and geolocation prompts as native dialogs built on the
 * constructor's context. Every path settles the pending JsResult or geolocation callback, either
 * from a button in a dialog that can't be dismissed otherwise, or at once as cancel or deny when
 * the owning Activity is finishing.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.pbmobile.R;

/**
 * 网页的 alert/confirm 用原生对话框显示
 */
public class PbWebChromeClient extends WebChromeClient {

    private final Context mContext;

    public PbWebChromeClient(Context context) {
        mContext = context;
    }

    /**
     * Non-Activity contexts always pass; only an Activity that is already finishing blocks the
     * dialog.
     */
    private boolean canShowDialog() {
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true after cancel means the handler has dealt with the alert, and the page's
        // script resumes without a dialog being shown.
        if (!canShowDialog()) {
            result.cancel();
            return true;
        }
        // Not cancelable, so the back key can't close the dialog without settling the result; the
        // OK button is the only way out.
        new android.app.AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.IDS_QueDing), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .show();
        // True tells the WebView that this client shows the alert and will settle the result
        // itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same guard as for alerts: the page's confirm() receives false when no dialog can be
        // shown.
        if (!canShowDialog()) {
            result.cancel();
            return true;
        }
        // OK maps to confirm (true in the page) and Cancel to cancel (false); the dialog can't be
        // dismissed any other way.
        new android.app.AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.IDS_QueDing), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.IDS_QuXiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        final String geoOrigin = origin;
        final GeolocationPermissions.Callback geoCallback = callback;
        // The origin is refused, and the false retain flag means the choice is not remembered for
        // later prompts.
        if (!canShowDialog()) {
            geoCallback.invoke(geoOrigin, false, false);
            return;
        }
        // The requesting origin is shown on the line above the fixed request text.
        new android.app.AlertDialog.Builder(mContext)
                .setMessage(geoOrigin + "\n请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.IDS_QueDing), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants access for now, but retain is false, so the origin is asked again
                        // on a later request.
                        geoCallback.invoke(geoOrigin, true, false);
                    }
                })
                .setNegativeButton(mContext.getString(R.string.IDS_QuXiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                })
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
