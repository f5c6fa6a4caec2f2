package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.IdCardInfo;

/**
 * 身份证OCR识别结果回调
 */
public interface IDCardRecognizeCallBack {

    /**
     * @param info    身份证信息，失败时为 null
     * @param code    0 表示成功，其余为服务端状态或 HTTP 状态码
     * @param message 返回值信息
     */
    void onIDCardRecognize(IdCardInfo info, int code, String message);
}
