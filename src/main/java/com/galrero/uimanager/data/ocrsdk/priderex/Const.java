package com.galrero.uimanager.data.ocrsdk.priderex;

/**
 * 认证SDK参数，由 PrideRexBase 从 PbMain.cfg 的 [OCR] 段读入
 */
public class Const {

    /** appId */
    public static String APPID = "";
    /** appKey，同时用作接口签名密钥 */
    public static String APPKEY = "";
    /** aesKey，请求/应答内容加解密密钥 */
    public static String AESKEY = "";
    /** url，券商认证服务地址 */
    public static String BASE_URL = "";
}
