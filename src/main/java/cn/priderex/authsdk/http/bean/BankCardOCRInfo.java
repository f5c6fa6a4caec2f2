package cn.priderex.authsdk.http.bean;

import net.minidev.json.JSONObject;

/**
 * 银行卡OCR识别结果（SDK 接口 recognizeBankCard 使用）
 */
public class BankCardOCRInfo {

    private String cardNo;

    public static BankCardOCRInfo fromJson(JSONObject data) {
        BankCardOCRInfo info = new BankCardOCRInfo();
        info.cardNo = data.getAsString("cardNo");
        return info;
    }

    public String getCardNo() { return cardNo; }
}
