/*
 * Runs the PrideRex name-and-ID check when a live test is requested. In a posted task it registers
 * a transaction with the server to get a token, hands the token to PriderexAuthSDK and starts it.
 * On the SDK's success callback it queries the transaction and forwards the decrypted result to
 * H5. Each request body is AES-encrypted, wrapped as {"data": cipher} and signed together with the
 * request time, and responses are unwrapped the same way in reverse. requestTime, signature and
 * authToken are fields shared by the register step, the callback and the query step.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.face.Config;
import com.galrero.uimanager.data.ocrsdk.AESUtil;
import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.callbacks.OnIDAuth;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexManager extends BaseOCRManager {
    private static final String LOG_TAG = "PrideRexDebug";

    private PriderexAuthSDK authSdk;
    private long requestTime; //活体检测请求时间
    private String signature; //活体检测获取交易流水号加密签名
    private String authToken; //活体检测token

    /**
     * Static wrapper over the inherited post, used from the anonymous callback below to schedule
     * the query step.
     */
    static void postRunnable(Runnable runnable) {
        post(runnable);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity) {
    }

    private OnIDAuth idAuthCallback;

    /**
     * Arguments arrive as (handler, activity), but the superclass takes them in the opposite
     * order.
     */
    public PrideRexManager(Handler mHandler, Activity activity) {
        super(activity, mHandler);
        // This overrides any appName that PrideRexBase.loadConfig set, for every user of Config
        // from this point on.
        Config.appName = "boyi-app-face-android";
        authSdk = new PriderexAuthSDK(this.activity, Const.APPID, Const.APPKEY);
        Log.d(LOG_TAG, "PrideRexManager: " + Config.appName);
    }

    @Override
    public void startAuthProcess() {
        // When the inherited flag is false, nothing is sent to H5.
        if (isLiveTestRequested) {
            PrideRexManager.post(() -> {
                // 获取交易流水号，准备工作
                requestTime = System.currentTimeMillis();
                JSONObject responseObj = new JSONObject();
                Map<String, String> param = new HashMap<>();
                responseObj.put("txntype", "NAME_ID");
                // The same requestTime goes into the signed map and into httpPost, so the signed
                // date and the sent date match.
                param.put("x-hmac-auth-date", requestTime + "");
                //带密钥不能输出日志到外部设备
                String aesData = AESUtil.getEncryptString(responseObj.toJSONString());

                // If encryption yields nothing, the task ends here without sending an error
                // message to H5.
                if (TextUtils.isEmpty(aesData)) {
                    return;
                }
                responseObj = new JSONObject();
                responseObj.put("data", aesData);
                param.put("data", responseObj.toJSONString());
                // The signature covers both the date and the wrapped body, keyed with APPKEY.
                signature = SDKUtil.getAuthSignature(param, Const.APPKEY);
                String transactionNumber = Utils.httpPost(SDKConfig.BASE_URL + "/api/txn/register", responseObj.toJSONString(), requestTime, signature);
                Log.d(LOG_TAG, "transactionNumber: " + transactionNumber);
                if (TextUtils.isEmpty(transactionNumber)) {
                    sendErrorMsgToH5(handler);
                    return;
                }

                try {
                    JSONObject envelope = (JSONObject) JSONValue.parse(transactionNumber);
                    // The outer envelope uses -100 for success: {"status":-100,"aesData":"..."}
                    // continues, while any other status reports an error. A missing status throws
                    // and lands in the catch at the end.
                    int status = envelope.getAsNumber("status").intValue();
                    if (status != -100) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    String encodedData = envelope.getAsString("aesData");
                    Log.d(LOG_TAG, "encodedData: " + encodedData);

                    if (TextUtils.isEmpty(encodedData)) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    // aesData is decrypted and parsed again, and the result carries its own
                    // status.
                    JSONObject decodedData = (JSONObject) JSONValue.parse(AESUtil.getDecryptString(encodedData));
                    Log.d(LOG_TAG, "decodedData: " + decodedData);

                    if (decodedData == null) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    int decodeStatus = decodedData.getAsNumber("status").intValue();
                    Log.d(LOG_TAG, "decodeStatus: " + decodeStatus);

                    // Status 0 means the token is ready; the inner "data" is itself a JSON string,
                    // so it is parsed once more to reach the token.
                    if (decodeStatus == 0) {
                        // 获取交易流水号后的操作
                        JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(decodedData.getAsString("data"));
                        Log.d(LOG_TAG, "jDecodedResponse: " + jDecodedResponse);
                        authToken = jDecodedResponse.getAsString("token");
                        Log.d(LOG_TAG, "token: " + authToken);
                        // The registration token is the transaction number that the query step
                        // later sends back. start() hands control to the SDK, which reports
                        // through one of the two callbacks.
                        authSdk
                                .setToken(authToken).setAuthenticationCallBack((new AuthenticationCallBack() {
                            @Override
                            public void onAuthenticationSuccessful() {
                                PrideRexManager.postRunnable(() -> {
                                    // requestTime and signature are reassigned here, so the query
                                    // is signed with a fresh date rather than the registration
                                    // one.
                                    requestTime = System.currentTimeMillis();
                                    JSONObject requestObj = new JSONObject();
                                    Map<String, String> params = new HashMap<>();
                                    requestObj.put("token", authToken + ""); //token是交易流水号
                                    // Fixed value sent with every query alongside the token.
                                    requestObj.put("priderexSecretRoute", "1C:D9:E1:86:76:77:39:81:4E:23:34");
                                    params.put("x-hmac-auth-date", requestTime + "");
                                    String ffString = AESUtil.getEncryptString(requestObj.toString());
                                    requestObj = new JSONObject();
                                    requestObj.put("data", ffString);
                                    params.put("data", requestObj.toString());
                                    signature = SDKUtil.getAuthSignature(params, Const.APPKEY);

                                    // A null or malformed response throws inside this runnable,
                                    // and the catch below sends H5 an error message.
                                    try {
                                    String sConn = Utils.httpPost(SDKConfig.BASE_URL + "/api/txn/query", requestObj.toJSONString(), requestTime, signature);
                                    JSONObject jRawResponse = (JSONObject) JSONValue.parse(sConn);
                                    Log.d(LOG_TAG, "jRawResponse: " + jRawResponse);
                                    // Same two-level check as registration: the outer status must
                                    // be -100 and the decrypted status must be 0.
                                    int status = jRawResponse.getAsNumber("status").intValue();
                                    Log.d(LOG_TAG, "status: " + status);
                                    if (status != -100) {
                                        sendErrorMsgToH5(handler);
                                        return;
                                    }
                                    // 响应信息解码
                                    String decr = AESUtil.getDecryptString(jRawResponse.getAsString("aesData"));
                                    JSONObject jDecodedData = (JSONObject) JSONValue.parse(decr);
                                    Log.d(LOG_TAG, "jDecodedData: " + jDecodedData);
                                    status = jDecodedData.getAsNumber("status").intValue();
                                    if (status != 0) {
                                        sendErrorMsgToH5(handler);
                                        return;
                                    }
                                    decr = decr.replace("[\r\n]", "");
                                    // The whole decrypted object, status included, is serialized
                                    // again and passed as the first of the three H5 fields; the
                                    // other two stay null.
                                    JSONObject jDecodedResponse = (JSONObject) JSONValue.parse(decr);

                                    final String idCardFront = jDecodedResponse.toJSONString();
                                    sendOcrDataToH5(handler, idCardFront, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        sendErrorMsgToH5(handler);
                                    }
                                });
                            }

                            @Override
                            public void onAuthenticationFailed(int code, String sBody) {
                                // 加载错误返回的错误代码及描述信息
                                final String errorMessage = "code: " + code + ", error: " + sBody;
                                // Built from the SDK's code and body, e.g. code 3 with body
                                // "timeout" gives "code: 3, error: timeout".
                                sendErrorMsgToH5(handler, errorMessage);
                            }
                        })).start();
                    } else {
                        // A decrypted status other than 0 is reported as a generic error.
                        sendErrorMsgToH5(handler);
                    }
                } catch (Exception e) {
                    // Null results from parsing or lookups, and failed casts, end up here and are
                    // reported as a generic error.
                    e.printStackTrace();
                    sendErrorMsgToH5(handler);
                }
            });
        }
    }

    @Override
    public void startLiveTest() {

    }
}
