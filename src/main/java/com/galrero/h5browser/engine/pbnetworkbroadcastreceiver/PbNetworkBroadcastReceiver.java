/*
 * Turns Android connectivity broadcasts into DOM "online" or "offline" events on the window of the
 * PbWebView given at construction. Each broadcast reads the active network and runs the matching
 * window.dispatchEvent script. From KitKat it uses evaluateJavascript with a callback that ignores
 * the result, and before that a javascript: URL through loadUrl.
 */
package com.galrero.h5browser.engine.pbnetworkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.ValueCallback;

import com.galrero.h5browser.view.PbWebView;

public class PbNetworkBroadcastReceiver extends BroadcastReceiver {

    PbWebView webView;

    public PbNetworkBroadcastReceiver(PbWebView webView) {
        this.webView = webView;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service neither event is dispatched.
        if (connectivityManager == null)
            return;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network means no active connection and leads to "offline"; a network that is
        // still connecting already counts as online.
        boolean available =( networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (available){
            // evaluateJavascript is only available from API 19, so older devices fall back to
            // loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:window.dispatchEvent(new Event(\"online\"))", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The script's return value is passed to an empty handler, so it is
                        // discarded.
                        handleResult(value);
                    }

                    public void handleResult(String result) {

                    }
                });
            } else {
                webView.loadUrl("javascript:window.dispatchEvent(new Event(\"online\"))");
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:window.dispatchEvent(new Event(\"offline\"))", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String result) {

                    }
                });
            } else {
                webView.loadUrl("javascript:window.dispatchEvent(new Event(\"offline\"))");
            }

        }
    }
}
