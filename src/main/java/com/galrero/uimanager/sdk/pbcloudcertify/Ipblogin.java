/*
 * Declares the cloud-certify account calls, each returning the server reply as a string, and
 * provides a shared thread check. Utils.checkThread throws on the main thread, so an
 * implementation can call it before each blocking request.
 */
package com.galrero.uimanager.sdk.pbcloudcertify;

import android.os.Looper;

/**
 * 云认证账号接口：登录、注册、重置密码、图形验证码和短信验证码。
 * 每个方法都是同步的网络请求，返回服务器的应答(json)，不能在主线程调用。
 */
public interface Ipblogin {

    /**
     * 调用线程检查
     */
    final class Utils {
        /**
         * @throws IllegalStateException 在主线程调用时
         */
        public void checkThread() {
            // Looper.myLooper() is null on a thread without a looper, so only the main looper
            // thread fails this check.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("cloud certify request on the main thread");
            }
        }
    }

    /**
     * Interface fields are implicitly public static final, so all implementations share this one
     * Utils.
     */
    Utils utils = new Utils();

    /**
     * 账号登录，成功时保存账号和token
     */
    String loginCloudCertifyServerWithUserAccount(String account, String pwd, String deviceId);

    /**
     * 注册账号
     *
     * @param OTP 短信验证码
     */
    String registerCloudCertifyAccount(String account, String pwd, String OTP, String deviceId);

    /**
     * 重置密码
     */
    String resetCloudCertifyPassword(String account, String pwd, String uid, String deviceId, String otp);

    /**
     * 获取图形验证码
     */
    String requestGraphicVerifyCode();

    /**
     * 凭图形验证码获取注册用的短信验证码
     */
    String requestOTPforRegisterByCode(String account, String graphicCode, String codeId);

    /**
     * 凭图形验证码获取重置密码用的短信验证码
     */
    String requestOTPforPasswordReset(String account, String graphicCode, String codeId, String deviceId);
}
