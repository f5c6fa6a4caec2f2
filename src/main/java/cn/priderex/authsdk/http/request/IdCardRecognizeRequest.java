package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.bean.IdCardInfo;

import net.minidev.json.JSONObject;

/**
 * 身份证正反面OCR（SDK 接口 recognizeIdCard 使用）
 */
public class IdCardRecognizeRequest extends BaseResponse {

    private final byte[] front;
    private final byte[] back;
    private IdCardInfo result;

    public IdCardRecognizeRequest(byte[] front, byte[] back) {
        this.front = front;
        this.back = back;
    }

    @Override
    protected String getPath() {
        return "/api/ocr/idcard";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("frontImage", Base64.encodeToString(front, Base64.NO_WRAP));
        body.put("backImage", Base64.encodeToString(back, Base64.NO_WRAP));
        return body;
    }

    @Override
    protected void parseData(Object data) {
        if (data instanceof JSONObject) {
            result = IdCardInfo.fromJson((JSONObject) data);
        }
    }

    /** 识别结果，识别前或失败时为 null */
    public IdCardInfo getResult() {
        return result;
    }
}
