/*
 * Forwards activity resume or pause and named page start or end events to the Baidu Mobile Stats
 * StatService. Every call is skipped while the configured Baidu app key is empty, so the SDK is
 * never reached without a key. Callers should send matching on and off calls.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.galrero.uimanager.data.PbGlobalData;

public class PbBaiduMonitor {
    private PbBaiduMonitor(){}

    public static void switchMonitorActivity(boolean isSwitchOn, Context context) {
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            return;
        }
        if (isSwitchOn) {
            StatService.onResume(context);
        } else {
            StatService.onPause(context);
        }
    }

    public static void switchMonitorPage(boolean isSwitchOn, Context context, String pageName) {
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())) {
            return;
        }
        if (isSwitchOn) {
            StatService.onPageStart(context, pageName);
        } else {
            StatService.onPageEnd(context, pageName);
        }
    }
}
