/*
 * Helpers for the identity-check code. httpPost sends a signed JSON request and returns the body
 * only on HTTP 200; sendMsg hands a bundle to a page's Handler; the isEmpty overloads treat null
 * and zero length alike. httpPost blocks on network I/O, so on Android it must run off the main
 * thread.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 认证模块工具：签名请求、给页面发消息、判空
 */
public class Utils {

    private static final String TAG = "OCRUtils";
    /**
     * Applied to both connect and read, so a stalled server fails the call after 20 seconds in
     * either phase.
     */
    private static final int TIMEOUT_MS = 20 * 1000;

    /**
     * POSTs the JSON body with the signing headers (x-hmac-auth-date, x-hmac-auth-signature) and
     * the app's id (x-app-id).
     *
     * @return the reply text on HTTP 200, otherwise null
     */
    public static String httpPost(String url, String body, long requestTime, String signature) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("x-hmac-auth-date", String.valueOf(requestTime));
            // The time and the signature are sent exactly as the caller passes them; this method
            // does not compute or check them.
            conn.setRequestProperty("x-hmac-auth-signature", signature);
            conn.setRequestProperty("x-app-id", Const.APPID);
            OutputStream out = conn.getOutputStream();
            // A null body throws here and ends in the catch, so the method returns null.
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any other status, including other 2xx codes such as 201, returns null without
            // reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PbLog.e(TAG, "httpPost " + url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // read returns -1 at the end of the stream and can't return 0 with this non-empty
            // buffer, so the loop stops only at the end.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            PbLog.e(TAG, "httpPost " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, so the connection is disconnected after success, an error status
            // or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Sends message what with the bundle as its data; nothing when there is no handler. */
    public static void sendMsg(Handler handler, int what, Bundle bundle) {
        if (handler == null) {
            return;
        }
        // obtainMessage takes a pooled Message that is already targeted at this handler.
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
