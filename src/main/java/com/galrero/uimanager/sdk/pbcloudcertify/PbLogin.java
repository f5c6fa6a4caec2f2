/*
 * Client for a cloud-certification HTTP service covering login, registration, password reset and
 * verification codes. The constructor builds the base URL once from PbGlobalData. Each public
 * operation supplies its form fields through a lambda, posts them synchronously to a path under
 * that URL, and returns the raw response string. It returns "" when no connection can be created.
 * buildBaseParams chooses which shared fields each endpoint sends. Login also parses the reply
 * and, when it reports success, stores the account, password and login-user JSON back into
 * PbGlobalData.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.text.TextUtils;
import android.util.Log;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbLogin implements Ipblogin {

    private final String tag = "pblogin";
    /**
     * Minute resolution: twelve digits, year first, sent as the Time query value for the graphic
     * code.
     */
    private static final String timeFormat = "yyyyMMddHHmm";
    /** 访问的服务器端口号 */
    private String port = "";
    /** 机构号 */
    private String jgId = "";
    /**
     * Sent as the "version" field by endpoints that ask for it.
     */
    private String appVersion = "";
    /** 访问地址 */
    private String baseUrl;

    public PbLogin(){
        baseUrl = PbGlobalData.getInstance().getCloudCertifyURL()
                + (TextUtils.isEmpty(port) ? "" : (":" + port))
                +"/";
        baseUrl = baseUrl.replace("login", "");
        baseUrl = baseUrl.replaceAll("/+", "/");
        baseUrl = baseUrl.replace("http:/", "http://");
        baseUrl = baseUrl.replace("https:/", "https://");
        jgId = PbGlobalData.getInstance().getJGID();
        appVersion = PbGlobalData.getInstance().getAppVersion();
    }

    /**
     * Form-encodes every parameter as key=encoded value joined by "&" and removes the trailing
     * "&"; values are cast to String, so every field must be a String. An empty parameter object
     * posts its JSON text instead, and a null preparer posts "".
     */
    private String postRequest(String requestUrl, OnConnectionPrepared prepared){
        final BaseHttpBuilder httpBuilder = PbHttpUtils.getHttpConn(baseUrl+requestUrl, "Content-Type", "application/x-www-form-urlencoded");
        if (httpBuilder == null)
            return "";

        //请求需要的参数
        final JSONObject jsonParams = prepared != null ? prepared.prepareParams() : null;
        final StringBuilder strParams = new StringBuilder();

        if (jsonParams != null) {
            for (Map.Entry<String, Object> entry : jsonParams.entrySet()) {
                final String key = entry.getKey();
                final String value = (String) entry.getValue();
                strParams.append(key).append("=").append(encodeParam(value)).append("&");
            }
            if (!TextUtils.isEmpty(strParams))
                strParams.deleteCharAt(strParams.length() - 1);
        }
        // Only the key set is logged, not the values.
        Log.d("pblogin", "postparam:\r\n "+(jsonParams == null ? "" : jsonParams.keySet()));

        final String postData = TextUtils.isEmpty(strParams) ? (null == jsonParams ? "" : jsonParams.toJSONString()) : strParams.toString();
        final String response = httpBuilder.post(postData, null);
        Log.d("pblogin", "response length: "+(response == null ? 0 : response.length()));
        return response;
    }

    /**
     * Same request building as postRequest; the callback then receives the response, possibly
     * null, on the calling thread before the same string is returned.
     */
    private String postRequestWithCallback(String requestUrl, OnConnectionPrepared prepared, OnRequestReturned callback){
        final BaseHttpBuilder httpBuilder = PbHttpUtils.getHttpConn(baseUrl+requestUrl, "Content-Type", "application/x-www-form-urlencoded");
        if (httpBuilder == null)
            return "";

        //请求需要的参数
        final JSONObject jsonParams = prepared != null ? prepared.prepareParams() : null;
        final StringBuilder strParams = new StringBuilder();

        if (jsonParams != null) {
            for (Map.Entry<String, Object> entry : jsonParams.entrySet()) {
                final String key = entry.getKey();
                final String value = (String) entry.getValue();
                strParams.append(key).append("=").append(encodeParam(value)).append("&");
            }
            if (!TextUtils.isEmpty(strParams))
                strParams.deleteCharAt(strParams.length() - 1);
        }
        Log.d("pblogin", "postparam:\r\n "+(jsonParams == null ? "" : jsonParams.keySet()));
        final String postData = TextUtils.isEmpty(strParams) ? (null == jsonParams ? "" : jsonParams.toJSONString()) : strParams.toString();
        final String response = httpBuilder.post(postData, null);
        Log.d("pblogin", "response length: "+(response == null ? 0 : response.length()));
        if (callback != null)
            callback.onReturned(response);
        return response;
    }

    /**
     * Each flag adds one shared field; e.g. (true, true, false, false, true) sends poboNumber,
     * orgNumber and loginType but not OS or version.
     */
    private JSONObject buildBaseParams(boolean poboNumber, boolean orgNumber, boolean os, boolean version, boolean loginType){
        final JSONObject jsonObject = new JSONObject();
        if(poboNumber)
            jsonObject.put("poboNumber", "123");
        if(orgNumber)
            jsonObject.put("orgNumber", jgId);
        if(os)
            jsonObject.put("OS", "android");
        if(version)
            jsonObject.put("version", appVersion);
        if(loginType)
            jsonObject.put("loginType", "4");
        return jsonObject;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding, and spaces become
     * "+".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public String loginCloudCertifyServerWithUserAccount(String account, String pwd, String deviceId) {
        utils.checkThread();
        return postRequestWithCallback("login", () -> {
            final JSONObject jo = buildBaseParams(true, true, true, true, true);
            jo.put("loginName", account);
            jo.put("pwd", pwd);
            jo.put("deviceId", deviceId);
            return jo;
        }, response -> {
            // Nothing is saved when the request produced no response; the caller still receives
            // null.
            if(null == response)
                return;
            try {
                JSONObject jsonRoot = JSONValue.parse(response, JSONObject.class);
                JSONObject loginUser = (JSONObject) jsonRoot.get("loginUser");
                // A missing loginUser or returnFlag throws, and the catch leaves stored data
                // untouched; the raw response is returned either way.
                int returnFlag = loginUser.getAsNumber("returnFlag").intValue();
                if (returnFlag != 0) {
                    return;
                }
                saveUserInfo(account, pwd);

                // The password is added to loginUser so the stored token info carries it as well.
                loginUser.put("pwd", pwd);
                saveToken(loginUser);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public String registerCloudCertifyAccount(String account, String pwd, String OTP, String deviceId) {
        utils.checkThread();
        return postRequest("checkRegister", () -> {
            // Unlike login, this endpoint omits the OS and version fields.
            final JSONObject jo = buildBaseParams(true, true, false, false, true);
            jo.put("loginName", account);
            jo.put("pwd", pwd);
            jo.put("OTP", OTP);
            jo.put("deviceId", deviceId);
            return jo;
        });
    }

    @Override
    public String resetCloudCertifyPassword(String account, String pwd, String uid, String deviceId, String otp) {
        utils.checkThread();
        return postRequest("changePwd", ()->{
            final JSONObject jo = buildBaseParams(true, true, true, true, true);
            jo.put("loginName", account);
            jo.put("pwd", pwd);
            jo.put("OTP", otp);
            jo.put("uid", uid);
            jo.put("deviceId", deviceId);
            return jo;
        });
    }

    @Override
    public String requestGraphicVerifyCode() {
        utils.checkThread();
        // Plain GET with the current local time as a query value; an interrupted request returns
        // "" just as a missing connection does.
        final long currentTime = System.currentTimeMillis();
        SimpleDateFormat nowFormat = new SimpleDateFormat(timeFormat, Locale.CHINA);
        final String nowTime = nowFormat.format(new Date(currentTime));
        final BaseHttpBuilder httpBuilder = PbHttpUtils.getHttpConn(baseUrl + "getCode?Time=" + nowTime);
        if(httpBuilder == null){
            return "";
        }

        try {
            return httpBuilder.get(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String requestOTPforRegisterByCode(String account, String graphicCode, String codeId) {
        utils.checkThread();
        return postRequest("registerByCode", ()->{
            // The only endpoint that omits loginType.
            final JSONObject jo = buildBaseParams(true, true, true, true, false);
            jo.put("loginName", account);
            jo.put("code", graphicCode);
            jo.put("codeId", codeId);
            return jo;
        });
    }

    @Override
    public String requestOTPforPasswordReset(String account, String graphicCode, String codeId, String deviceId) {
        utils.checkThread();
        return postRequest("getOtpByCode", ()->{
            // Same field set as registration, plus the graphic code and its id.
            final JSONObject jo = buildBaseParams(true, true, false, false, true);
            jo.put("loginName", account);
            jo.put("deviceId", deviceId);
            jo.put("code", graphicCode);
            jo.put("codeId", codeId);
            return jo;
        });
    }

    /**
     * 登录成功后保存userinfo
     */
     private void saveUserInfo(String accountOpend, String pwd) {
        // Login type 4 matches the loginType value that buildBaseParams sends.
        PbGlobalData.getInstance().setHQUserInfo(accountOpend, pwd, 4);
    }

    /**
     * 保存登录信息  账号和资金密码  和 token
     */
    private void saveToken(JSONObject loginUser) {
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser);
    }
}
