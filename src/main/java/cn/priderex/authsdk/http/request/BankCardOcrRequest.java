package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.bean.BankCardInfo;

import net.minidev.json.JSONObject;

/**
 * 银行卡OCR（银行卡认证页使用）
 */
public class BankCardOcrRequest extends BaseResponse {

    private final byte[] image;
    private BankCardInfo result;

    public BankCardOcrRequest(byte[] image) {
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
            result = BankCardInfo.fromJson((JSONObject) data);
        }
    }

    /** 识别结果，识别前或失败时为 null */
    public BankCardInfo getResult() {
        return result;
    }
}
