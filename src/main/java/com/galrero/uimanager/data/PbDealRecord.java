package com.galrero.uimanager.data;

/**
 * 一笔成交明细（分笔）。
 */
public class PbDealRecord {
    //日期 YYYYMMDD
    public int date;
    //时间 HHMMSS
    public int time;
    //成交价
    public int now;
    //持仓量
    public double ccl;
    //本笔成交量
    public double volume;
    //到本笔为止的累计成交量
    public double totalVolume;
    //内外盘标志：1 外盘(主买)，其他为内盘
    public byte inoutflag;
}
