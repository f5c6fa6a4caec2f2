/*
 * Holds one minute of an intraday trend line, with prices as ints and volumes as doubles; Copy
 * overwrites every field of one point from another.
 */
package com.galrero.uimanager.data;

/**
 * 分时走势中的一个点（一分钟）。
 */
public class PbTrendRecord {
    //日期 YYYYMMDD
    public int date;
    //时间 HHMM 或 HHMMSS，与服务器一致
    public int time;
    //最新价
    public int now;
    //开盘价
    public int open;
    //最高价
    public int high;
    //最低价
    public int low;
    //均价
    public int average;
    //本分钟成交量
    public double volume;
    //本分钟成交额
    public double amount;
    //持仓量
    public double ccl;
    //卖量
    public double volSell;
    //均价涨幅
    public float AvgRaiseRate;
    //平均上涨强度
    public float AvgUpIntens;
    //平均下跌强度
    public float AvgFallIntens;

    /**
     * Copies all fourteen fields. Every field is a primitive, so the two points share nothing
     * afterwards. The source must not be null.
     */
    public void Copy(PbTrendRecord record) {
        date = record.date;
        time = record.time;
        now = record.now;
        open = record.open;
        high = record.high;
        low = record.low;
        average = record.average;
        volume = record.volume;
        amount = record.amount;
        ccl = record.ccl;
        volSell = record.volSell;
        AvgRaiseRate = record.AvgRaiseRate;
        AvgUpIntens = record.AvgUpIntens;
        AvgFallIntens = record.AvgFallIntens;
    }
}
