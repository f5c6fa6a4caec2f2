/*
 * Stand-in for Baidu mobile statistics' com.baidu.mobstat.StatService (not served from a Maven
 * repository). Only the members that the app calls.
 *
 * The real SDK collects page and session events and uploads them to Baidu. Here nothing leaves the
 * device: the settings are kept and each event is written to the log (tag "StatService").
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatService {

    private static final String TAG = "StatService";

    private static boolean debugOn;
    private static String appKey;
    private static String appChannel;
    private static int sessionTimeOut;
    private static SendStrategyEnum sendStrategy;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        appChannel = channel;
    }

    public static void setSessionTimeOut(int seconds) {
        sessionTimeOut = seconds;
    }

    /**
     * interval and wifiOnly are ignored here; in Baidu's SDK they set the send interval and
     * Wi-Fi-only sending.
     */
    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
        sendStrategy = strategy;
    }

    /** The real SDK collects the page's own events through a JS interface; there is nothing to collect here. */
    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
        event("bindJSInterface", context, webView.getUrl());
    }

    public static void onResume(Context context) {
        event("onResume", context, null);
    }

    public static void onPause(Context context) {
        event("onPause", context, null);
    }

    public static void onPageStart(Context context, String pageName) {
        event("onPageStart", context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        event("onPageEnd", context, pageName);
    }

    private static void event(String name, Context context, String page) {
        Log.d(TAG, name + " " + context.getClass().getSimpleName() + (page == null ? "" : " " + page)
                + " key=" + appKey + " channel=" + appChannel + " session=" + sessionTimeOut
                + " strategy=" + sendStrategy + (debugOn ? " debug" : ""));
    }
}
