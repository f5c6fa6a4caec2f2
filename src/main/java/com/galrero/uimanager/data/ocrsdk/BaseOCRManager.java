package com.galrero.uimanager.data.ocrsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 身份认证SDK管理基类：持有发起页面和它的 Handler，结果以 1000 消息（JS 回调）发回 H5。
 * The message's bundle holds functionNO 103003, errorCode ("0" on success), errorMsg and data.
 */
public abstract class BaseOCRManager {

    /** functionNO of the identity check (ID card + liveness) result sent to H5. */
    public static final int FUNCTION_NO_ID_AUTH = 103003;
    private static final int MSG_JS_CALLBACK = 1000;

    /** One background worker for the blocking server calls of every manager. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    protected Activity activity;
    protected Handler handler;
    /** 是否需要活体检测，由 startAuth 设置 */
    protected boolean isLiveTestRequested;

    public BaseOCRManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /** Runs the task on the background worker. */
    protected static void post(Runnable runnable) {
        worker.execute(runnable);
    }

    /**
     * 开始认证
     *
     * @param liveTest 是否包含活体检测
     */
    public void startAuth(boolean liveTest) {
        // Set before startAuthProcess so the subclass can read it during the process.
        isLiveTestRequested = liveTest;
        startAuthProcess();
    }

    /** 认证流程 */
    public abstract void startAuthProcess();

    /** 单独的活体检测 */
    public abstract void startLiveTest();

    /**
     * Uses the handler passed in, not the field, so the result goes to whichever handler the
     * caller gives.
     */
    protected void sendErrorMsgToH5(Handler handler) {
        sendErrorMsgToH5(handler, "认证失败");
    }

    protected void sendErrorMsgToH5(Handler handler, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", FUNCTION_NO_ID_AUTH);
        bundle.putString("errorCode", "-1");
        bundle.putString("errorMsg", errorMsg);
        Utils.sendMsg(handler, MSG_JS_CALLBACK, bundle);
    }

    /**
     * Sends the results to H5 as data {"idCardFront":…, "idCardBack":…, "face":…}; a JSON text is
     * embedded as an object, null parts are left out.
     */
    protected void sendOcrDataToH5(Handler handler, String idCardFront, String idCardBack, String face) {
        JSONObject data = new JSONObject();
        putPart(data, "idCardFront", idCardFront);
        putPart(data, "idCardBack", idCardBack);
        putPart(data, "face", face);
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", FUNCTION_NO_ID_AUTH);
        bundle.putString("errorCode", "0");
        // The "___jsonObject:" prefix is part of the message. Empty parts are left out, so data
        // may be {}.
        bundle.putString("data", "___jsonObject:" + data.toJSONString());
        Utils.sendMsg(handler, MSG_JS_CALLBACK, bundle);
    }

    private static void putPart(JSONObject data, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Only a parsed JSON object is embedded; arrays, numbers or plain text are kept as the
        // original string.
        Object parsed = JSONValue.parse(value);
        data.put(key, parsed instanceof JSONObject ? parsed : value);
    }
}
