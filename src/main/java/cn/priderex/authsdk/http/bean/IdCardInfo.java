package cn.priderex.authsdk.http.bean;

import net.minidev.json.JSONObject;

/**
 * 身份证识别结果（正反面合并）
 */
public class IdCardInfo {

    private String name;
    private String idCard;
    private String sex;
    private String folk;
    private String birthday;
    private String address;
    private String authority;
    private String validateFrom;
    private String validateTo;

    /** Reads the fields of the server's "data" object; missing ones stay null. */
    public static IdCardInfo fromJson(JSONObject data) {
        IdCardInfo info = new IdCardInfo();
        info.name = data.getAsString("name");
        info.idCard = data.getAsString("idcard");
        info.sex = data.getAsString("sex");
        info.folk = data.getAsString("folk");
        info.birthday = data.getAsString("birthday");
        info.address = data.getAsString("address");
        info.authority = data.getAsString("authority");
        info.validateFrom = data.getAsString("validateFrom");
        info.validateTo = data.getAsString("validateTo");
        return info;
    }

    public String getName() { return name; }

    public String getIdCard() { return idCard; }

    public String getSex() { return sex; }

    public String getFolk() { return folk; }

    public String getBirthday() { return birthday; }

    public String getAddress() { return address; }

    public String getAuthority() { return authority; }

    public String getValidateFrom() { return validateFrom; }

    public String getValidateTo() { return validateTo; }
}
