package cn.priderex.authsdk.http.request;

import android.util.Base64;

import cn.priderex.authsdk.http.BaseResponse;

import net.minidev.json.JSONObject;

/**
 * 人脸比对：活检抓拍的人脸与身份证信息比对
 */
public class FaceVerifyRequest extends BaseResponse {

    private final String name;
    private final String idCard;
    private final byte[] face;
    private String data;

    public FaceVerifyRequest(String name, String idCard, byte[] face) {
        this.name = name;
        this.idCard = idCard;
        this.face = face;
    }

    @Override
    protected String getPath() {
        return "/api/face/verify";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("idcard", idCard);
        body.put("faceImage", face == null ? "" : Base64.encodeToString(face, Base64.NO_WRAP));
        return body;
    }

    @Override
    protected void parseData(Object value) {
        data = value == null ? null : value.toString();
    }

    /** 下一步："bankcardverify" 表示还需银行卡认证 */
    public String getData() {
        return data;
    }
}
