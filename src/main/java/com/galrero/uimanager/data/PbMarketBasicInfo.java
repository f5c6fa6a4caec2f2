/*
 * Describes one market, meaning its id, codes, hours, trade date and status, together with the
 * product groups traded in it and their sessions. Groups are appended in order with addGroup, so a
 * group's position in mGroupList is the offset other data uses to refer to it.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 市场基础信息，以及市场下各品种族（合约组合）的交易时段。
 */
public class PbMarketBasicInfo {
    //市场ID
    public short MarketId;
    //市场属性
    public byte MarketAttr;
    //市场名称
    public String Name;
    //市场代码
    public String Code;
    //时区
    public short TimeZone;
    //合约最大数量
    public short MaxNumber;
    //开市时间
    public short StartTime;
    //闭市时间
    public short EndTime;
    //交易日期，空串表示尚未收到市场状态
    public String TradeDate;
    //交易状态
    public int TradeStatus;
    //品种族列表，下标即品种族位置(GroupOffset)
    public ArrayList<PbMarketGroupInfo> mGroupList;

    /**
     * All string fields start as empty strings and the group list starts empty, so none of them is
     * null before data arrives.
     */
    public PbMarketBasicInfo() {
        Name = "";
        Code = "";
        TradeDate = "";
        mGroupList = new ArrayList<PbMarketGroupInfo>();
    }

    /**
     * Appends at the end without checking for null or duplicates; adding the same group twice
     * gives it two offsets.
     */
    public void addGroup(PbMarketGroupInfo groupInfo) {
        mGroupList.add(groupInfo);
    }

    /**
     * 品种族：代码、名称、标志和最多四个交易时段（HHMM）。
     */
    public static class PbMarketGroupInfo {
        //品种族代码
        public String Code;
        //品种族名称
        public String Name;
        //品种族标志
        public short Flag;
        //买卖盘标志
        public byte FlagAskBid;
        //交易时段数
        public byte TradeFields;
        //各时段开始时间
        public short[] Start;
        //各时段结束时间
        public short[] End;

        /**
         * Start and End always get four slots, whatever TradeFields says, and unused slots stay 0.
         */
        public PbMarketGroupInfo() {
            Code = "";
            Name = "";
            Start = new short[4];
            End = new short[4];
        }
    }
}
