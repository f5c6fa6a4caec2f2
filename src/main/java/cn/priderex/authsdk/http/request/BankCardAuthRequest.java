package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.BaseResponse;

import net.minidev.json.JSONObject;

/**
 * 银行卡实名认证：身份证号、姓名、银行卡号三要素校验
 */
public class BankCardAuthRequest extends BaseResponse {

    private final String idCard;
    private final String name;
    private final String cardNo;

    public BankCardAuthRequest(String idCard, String name, String cardNo) {
        this.idCard = idCard;
        this.name = name;
        this.cardNo = cardNo;
    }

    @Override
    protected String getPath() {
        return "/api/bankcard/auth";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("idcard", idCard);
        body.put("name", name);
        body.put("cardNo", cardNo);
        return body;
    }
}
