/*
 * Shared base for the PrideRex helpers. A static initializer copies the app id, key, AES key and
 * base URL from the "OCR" config section into Const and sets Config.appName. Each instance then
 * keeps its activity and handler and builds a PriderexAuthSDK from those values. The thread pool
 * and the token are static, so all subclasses and their static result handlers share them.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.priderex.face.Config;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class PrideRexBase {

    protected Handler handler;
    protected Activity activity;
    protected static final ExecutorService workingPool = Executors.newFixedThreadPool(3);

    protected static String token;
    protected PriderexAuthSDK sdk;

    static {
        // Runs once, on first use of the class, so PbGlobalData must already hold its context and
        // config by then.
        loadConfig();
    }

    //加载配置信息,内置,Config.java 为sdk内部使用的配置.
    private static void loadConfig() {
        Const.APPID = readConfig("appId");
        Const.APPKEY = readConfig("appKey");
        Const.AESKEY = readConfig("aesKey");
        Const.BASE_URL = readConfig("url");

        String faceName = readConfig("faceName");

        if (!TextUtils.isEmpty(faceName)) {
            Config.appName = faceName + "-face-android";
        } else {
            try {
                // Without faceName, the second dot-separated part of the package name is used,
                // e.g. "com.demo.app" gives "demo-face-android"; a name with no dot throws, and
                // the catch below absorbs it.
                String[] packages = PbGlobalData.getInstance().getContext().getPackageName().split("\\.");
                if (!Utils.isEmpty(packages)) {
                    Config.appName = packages[1] + "-face-android";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //读配置
    private static String readConfig(String key) {
        return readConfigOrDefault(key, "");
    }

    //读配置
    private static String readConfigOrDefault(String key, String defaultValue) {
        return PbGlobalData.getInstance().getPbMainCfg().ReadString("OCR", key, defaultValue);
    }

    public PrideRexBase(Handler handler, Activity activity) {
        this.activity = activity;
        this.handler = handler;
        this.sdk = new PriderexAuthSDK(activity, Const.APPID, Const.APPKEY);
    }
}
