package com.galrero.uimanager.sdk.pbcloudcertify;

import net.minidev.json.JSONObject;

/**
 * 发送请求前准备请求参数
 */
interface OnConnectionPrepared {

    /**
     * @return 请求参数(值均为字符串)
     */
    JSONObject prepareParams();
}
