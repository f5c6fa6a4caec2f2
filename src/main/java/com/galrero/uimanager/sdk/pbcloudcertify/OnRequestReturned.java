package com.galrero.uimanager.sdk.pbcloudcertify;

/**
 * 请求应答回调
 */
interface OnRequestReturned {

    /**
     * @param response 服务器应答，请求失败时为null
     */
    void onReturned(String response);
}
