package cn.priderex.authsdk.util;

/**
 * SDK 版本与认证服务地址
 */
public class SDKConfig {

    public static final String version = "1.0.0";

    /**
     * 认证服务地址。The vendor's service can't be reached from this build; it points at the local
     * stand-in of the auth server.
     */
    public static final String BASE_URL = "http://127.0.0.1:18086";
}
