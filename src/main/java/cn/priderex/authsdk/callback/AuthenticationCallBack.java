package cn.priderex.authsdk.callback;

/**
 * 采集与认证流程的结果回调
 */
public interface AuthenticationCallBack {

    /** 身份证、人脸（及银行卡）认证全部通过 */
    void onAuthenticationSuccessful();

    /**
     * 认证失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onAuthenticationFailed(int code, String message);
}
