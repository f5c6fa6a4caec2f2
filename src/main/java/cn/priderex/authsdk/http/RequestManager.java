package cn.priderex.authsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送认证接口请求。
 * Each request is POSTed as JSON to SDKConfig.BASE_URL + its path on a worker thread, signed with
 * the app key (headers x-hmac-auth-date and x-hmac-auth-signature over the date and body), and the
 * answer is handed to the HttpCallback on the main thread.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";
    /** requestCode passed to onHttpRequestError when the server could not be reached. */
    public static final int CODE_NO_CONNECTION = -1;
    private static final int TIMEOUT_MS = 20 * 1000;

    private static final ExecutorService worker = Executors.newCachedThreadPool();

    private final HttpCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestManager(Context context, HttpCallback callback) {
        this.callback = callback;
    }

    public void sendRequest(final BaseResponse request) {
        worker.execute(() -> {
            final int code = post(request);
            mainHandler.post(() -> {
                if (callback == null) {
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    callback.onHttpRequestSuccess(request, code);
                } else {
                    callback.onHttpRequestError(request, code);
                }
            });
        });
    }

    /**
     * 请求失败时给用户看的信息
     *
     * @param code HTTP 状态码，或 {@link #CODE_NO_CONNECTION}
     */
    public String getErrorMessage(int code) {
        switch (code) {
            case CODE_NO_CONNECTION:
                return "网络连接失败，请检查网络";
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return "认证失败，请检查appId和appKey";
            case HttpURLConnection.HTTP_NOT_FOUND:
                return "服务地址不存在";
            default:
                if (code >= 500) {
                    return "服务器错误(" + code + ")";
                }
                return "请求失败(" + code + ")";
        }
    }

    /** Sends the request and, on HTTP 200, parses the reply into it. Returns the HTTP status. */
    private int post(BaseResponse request) {
        HttpURLConnection conn = null;
        try {
            String body = request.getBody().toJSONString();
            String date = String.valueOf(System.currentTimeMillis());
            Map<String, String> signParams = new HashMap<>();
            signParams.put("x-hmac-auth-date", date);
            signParams.put("data", body);

            conn = (HttpURLConnection) new URL(SDKConfig.BASE_URL + request.getPath()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("x-hmac-auth-date", date);
            conn.setRequestProperty("x-hmac-auth-signature", SDKUtil.getAuthSignature(signParams, PriderexAuthSDK.getAppKey()));
            conn.setRequestProperty("x-app-id", PriderexAuthSDK.getAppId());
            conn.setRequestProperty("x-app-package", PriderexAuthSDK.getApplicationPackage());
            conn.setRequestProperty("x-app-signature", PriderexAuthSDK.getApplicationSignature());
            conn.setRequestProperty("x-auth-token", PriderexAuthSDK.getToken());

            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                request.parse(readAll(conn.getInputStream()));
            }
            return code;
        } catch (Exception e) {
            Log.e(TAG, request.getClass().getSimpleName() + " failed: " + e);
            return CODE_NO_CONNECTION;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
