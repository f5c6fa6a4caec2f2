package com.galrero.uimanager.data.cloudtrade.httputils;

/**
 * http请求结果回调
 */
public interface IOnHttpRespond {

    /**
     * @param result       应答内容
     * @param responseCode http状态码
     */
    void onMsgReceived(String result, int responseCode);

    /**
     * 请求失败(连接、读写异常)
     */
    void onError();
}
