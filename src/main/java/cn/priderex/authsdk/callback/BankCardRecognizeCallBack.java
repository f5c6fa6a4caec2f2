package cn.priderex.authsdk.callback;

import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

/**
 * 银行卡OCR识别结果回调
 */
public interface BankCardRecognizeCallBack {

    /**
     * @param info    银行卡信息，失败时一般为 null
     * @param code    0 表示成功，其余为服务端状态或 HTTP 状态码
     * @param message 返回值信息
     */
    void onBankCardRecognize(BankCardOCRInfo info, int code, String message);
}
