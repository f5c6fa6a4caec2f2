package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.BaseResponse;

import net.minidev.json.JSONObject;

/**
 * 身份证号与姓名一致性校验
 */
public class IdCardCheckRequest extends BaseResponse {

    private final String idCard;
    private final String name;

    public IdCardCheckRequest(String idCard, String name) {
        this.idCard = idCard;
        this.name = name;
    }

    @Override
    protected String getPath() {
        return "/api/idcard/check";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("idcard", idCard);
        body.put("name", name);
        return body;
    }
}
