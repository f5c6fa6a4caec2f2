package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.http.BaseResponse;

import net.minidev.json.JSONObject;

/**
 * 身份证正反面OCR（认证流程内使用），结果按字段名读取
 */
public class IdCardOcrRequest extends BaseResponse {

    private final byte[] front;
    private final byte[] back;
    private Data data = new Data(new JSONObject());

    public IdCardOcrRequest(byte[] front, byte[] back) {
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
    protected void parseData(Object value) {
        if (value instanceof JSONObject) {
            data = new Data((JSONObject) value);
        }
    }

    /** 识别出的字段：name, idcard, validateFrom, validateTo … ；识别前或失败时为空 */
    public Data getData() {
        return data;
    }

    /** The "data" object of the reply. */
    public static class Data {
        private final JSONObject json;

        Data(JSONObject json) {
            this.json = json;
        }

        /** The field's text, or null when the reply has no such field. */
        public String getString(String key) {
            return json.getAsString(key);
        }
    }
}
