package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;

import net.minidev.json.JSONObject;

/**
 * 银行卡OCR（SDK 接口 recognizeBankCard 使用）
 */
public class BankCardRecognizeRequest extends BaseResponse {

    private final byte[] image;
    private BankCardOCRInfo result;

    public BankCardRecognizeRequest(byte[] image) {
        this.image = image;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/bankcard";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        return body;
    }

    @Override
    protected void parseData(Object data) {
        if (data instanceof JSONObject) {
            result = BankCardOCRInfo.fromJson((JSONObject) data);
        }
    }

    /** 识别结果，识别前或失败时为 null */
    public BankCardOCRInfo getResult() {
        return result;
    }
}
