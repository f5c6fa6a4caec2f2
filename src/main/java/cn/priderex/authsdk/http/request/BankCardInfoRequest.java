package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.BaseResponse;
import cn.priderex.authsdk.http.bean.BankCardInfo;

import net.minidev.json.JSONObject;

/**
 * 按卡号查询卡类型与发卡行
 */
public class BankCardInfoRequest extends BaseResponse {

    private final String cardNo;
    private BankCardInfo result;

    public BankCardInfoRequest(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    protected String getPath() {
        return "/api/bankcard/info";
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        body.put("cardNo", cardNo);
        return body;
    }

    @Override
    protected void parseData(Object data) {
        if (data instanceof JSONObject) {
            result = BankCardInfo.fromJson((JSONObject) data);
        }
    }

    /** 查询结果，查询前或失败时为 null */
    public BankCardInfo getResult() {
        return result;
    }
}
