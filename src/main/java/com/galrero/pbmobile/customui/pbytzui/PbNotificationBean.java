/*
 * Holds one push notification and is carried between Android components as a Parcelable. The
 * six-argument constructor splits a comma-separated params string into order fields whose
 * positions depend on the message type. It then decides whether the notice should pop up, and for
 * triggered or failed orders of types 4 and 6 it rewrites the title and content. The style field
 * picks the page layout used by the dialog adapter.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

public class PbNotificationBean implements Parcelable {
    public long msgId;
    public String title;//标题
    public String content;//消息
    /**
     * 1 shows the title plus message text; 2 shows the order field grid.
     */
    public int style = 1;//短消息样式
    //数据中重要的字段:
    public String rawParams, msgNumber, marketCode, contractCode, wtPrice, wtNum,
            mmFx, kpbz, msgStatus, name;
    public int msgTypeInt;
    /**
     * Stays true unless the params logic below clears it; the two-argument constructor never
     * touches it.
     */
    public boolean needPopup = true;
    public int platform = 1;
    public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
        @Override
        public PbNotificationBean createFromParcel(Parcel in) {
            return new PbNotificationBean(in);
        }

        @Override
        public PbNotificationBean[] newArray(int size) {
            return new PbNotificationBean[size];
        }
    };

    /**
     * The read order must mirror writeToParcel field for field, so any added field goes into both
     * methods at the same position.
     */
    protected PbNotificationBean(Parcel in) {
        needPopup = in.readByte() != 0;
        msgStatus = in.readString();
        msgTypeInt = in.readInt();
        style = in.readInt();
        msgId = in.readLong();
        title = in.readString();
        rawParams = in.readString();
        content = in.readString();
        msgNumber = in.readString();
        marketCode = in.readString();
        contractCode = in.readString();
        wtPrice = in.readString();
        wtNum = in.readString();
        mmFx = in.readString();
        kpbz = in.readString();
        platform = in.readInt();
        name = in.readString();
    }

    /**
     * Leaves style 1, needPopup true and every order field null.
     */
    public PbNotificationBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * msgId arrives as text and is converted by PbSTD.StringToLong.
     */
    public PbNotificationBean(String msgId, String params, int msgType, String title, String content, int platform) {
        rawParams = params;
        msgTypeInt = msgType;
        this.msgId = PbSTD.StringToLong(msgId);
        this.title = title;
        this.content = content;
        this.platform = platform;
        // Types 4 and 6 start with style 2, and types outside 1 to 6 get the generic title; types
        // 1, 2, 3 and 5 keep the title as given.
        switch (msgTypeInt) {
            case 1:
            case 2:
            case 3:
            case 5:
                break;
            case 4://条件单
                style = 2;
                break;
            case 6://止损止盈
                style = 2;
                break;
            default:
                this.title = "消息";
                break;
        }
        if (rawParams != null) {
            // Java's split drops trailing empty strings, so "24,N1,,," yields two parts; any
            // position not present leaves its field null.
            final String[] split = rawParams.split(",");
            if (split != null) {
                if (split.length >= 1)
                    msgStatus = split[0];//状态提醒
                if (split.length >= 2)
                    msgNumber = split[1];//报单编号提醒
                // Type 5 reads market and contract from positions 2 and 3. Types 4 and 6 put a
                // name at 2 and shift market and contract to 3 and 4, followed by price, count,
                // mmFx and kpbz. For example "24,N1,nm,M,C,P,Q,0,1" gives name "nm", marketCode
                // "M" and kpbz "1".
                if (msgTypeInt == 5) {
                    if (split.length >= 3)
                        marketCode = split[2];//市场代码
                    if (split.length >= 4)
                        contractCode = split[3];//合约ID
                } else if (msgTypeInt == 6 || msgTypeInt == 4) {//止盈止损,条件单
                    if (split.length >= 3)
                        name = split[2];
                    if (split.length >= 4)
                        marketCode = split[3];
                    if (split.length >= 5)
                        contractCode = split[4];
                    if (split.length >= 6)
                        wtPrice = split[5];
                    if (split.length >= 7)
                        wtNum = split[6];
                    if (split.length >= 8)
                        mmFx = split[7];
                    if (split.length >= 9)
                        kpbz = split[8];
                }
                //----------------------------------逻辑判断------------------------------//
                final PbGlobalData instance = PbGlobalData.getInstance();
                // When this check fails, every type returns early with no popup; a null rawParams
                // never reaches it and keeps needPopup true.
                final boolean support = instance.checkCloudTradeSupport(-1, -1);
                if (!support) {//不支持不显示
                    needPopup = false;
                    return;
                }


                // Types 1, 2 and 3 match neither branch and keep needPopup true.
                if (msgTypeInt == 5) {

                    // For type 5, only status "25" pops up.
                    if ("25".equals(msgStatus)) {
                        needPopup = true;
                    } else {
                        needPopup = false;
                    }
                } else if (msgTypeInt == 6 || msgTypeInt == 4) {//止损止盈 条件单
                    //判断是否需要显示
                    if (msgStatus.equals("24")) {//24触发
                        needPopup = true;
                        // Resetting style to 1 makes the triggered notice render as plain text
                        // instead of the field grid chosen earlier.
                        style = 1;
                        if (msgTypeInt == 6) this.title = "止损止盈委托提示";
                        else if (msgTypeInt == 4) this.title = "条件单委托提示";
                        String stringBuffer = "";
                        if (msgTypeInt == 6) {
                            stringBuffer = "止损止盈";
                        } else if (msgTypeInt == 4) {
                            stringBuffer = "条件单";
                        }
                        // Falls back to msgNumber when no name was sent; for example type 4 with
                        // name "nm" produces "条件单:nm已触发".
                        stringBuffer = stringBuffer + ":" + (name != null ? name : msgNumber) + "已触发";
                        this.content = stringBuffer;
                    } else if (msgStatus.equals("27") || msgStatus.equals("28") || msgStatus.equals("29")) {//系统错误
                        needPopup = true;
                        style = 1;
                        // Unlike the triggered case, a title supplied by the sender is kept here.
                        if (TextUtils.isEmpty(this.title)) this.title = "系统错误提示";
                        String stringBuffer = "";
                        if (msgTypeInt == 6) {
                            stringBuffer = "止损止盈";
                        } else if (msgTypeInt == 4) {
                            stringBuffer = "条件单";
                        }
                        stringBuffer = stringBuffer + ":" + (name != null ? name : msgNumber) + "出现错误，请到" + stringBuffer + "列表中进行删除";
                        this.content = stringBuffer;
                    } else {
                        // Any other status of types 4 and 6 produces no popup.
                        needPopup = false;
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PbNotificationBean{" +
                "needPopup=" + needPopup +
                ", msgStatus='" + msgStatus + '\'' +
                ", msgTypeInt=" + msgTypeInt +
                ", style=" + style +
                ", msgId=" + msgId +
                ", title='" + title + '\'' +
                ", rawParams='" + rawParams + '\'' +
                ", content='" + content + '\'' +
                ", msgNumber='" + msgNumber + '\'' +
                ", marketCode='" + marketCode + '\'' +
                ", contractCode='" + contractCode + '\'' +
                ", wtPrice='" + wtPrice + '\'' +
                ", wtNum='" + wtNum + '\'' +
                ", mmFx='" + mmFx + '\'' +
                ", kpbz='" + kpbz + '\'' +
                ", platform" + platform + '\'' +
                ", name" + name + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, because Parcel has no boolean writer before API 29.
        dest.writeByte((byte) (needPopup ? 1 : 0));
        dest.writeString(msgStatus);
        dest.writeInt(msgTypeInt);
        dest.writeInt(style);
        dest.writeLong(msgId);
        dest.writeString(title);
        dest.writeString(rawParams);
        dest.writeString(content);
        dest.writeString(msgNumber);
        dest.writeString(marketCode);
        dest.writeString(contractCode);
        dest.writeString(wtPrice);
        dest.writeString(wtNum);
        dest.writeString(mmFx);
        dest.writeString(kpbz);
        dest.writeInt(platform);
        dest.writeString(name);
    }
}
