package cn.priderex.authsdk.http.bean;

import net.minidev.json.JSONObject;

/**
 * 银行卡信息：卡号、卡类型（借记卡/信用卡）、发卡行
 */
public class BankCardInfo {

    private String cardNo;
    private String cardType;
    private String bankName;

    public static BankCardInfo fromJson(JSONObject data) {
        BankCardInfo info = new BankCardInfo();
        info.cardNo = data.getAsString("cardNo");
        info.cardType = data.getAsString("cardType");
        info.bankName = data.getAsString("bankName");
        return info;
    }

    public String getCardNo() { return cardNo; }

    public String getCardType() { return cardType; }

    public String getBankName() { return bankName; }
}
