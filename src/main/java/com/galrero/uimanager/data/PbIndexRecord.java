/*
 * Holds the statistics that only an index quote carries: how many members were counted, rose and
 * fell, average rise and strength figures, quick-move counts with their price spreads and
 * turnover, and the leading stock with its price and rise. copyData fills this object from another
 * one field by field; the class has no equality check and no update flags.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * 指数独有的行情字段：涨跌家数、领涨股与强弱统计。
 */
public class PbIndexRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    //参与计算个数
    public short CalcNum;
    //上涨个数
    public short RaiseNum;
    //下跌个数
    public short DownNum;
    //领涨股票
    public String LeadStock;
    //平均涨幅
    public float AvgRaiseRate;
    //平均上涨强度
    public float AvgUpIntens;
    //平均下跌强度
    public float AvgFallIntens;
    //快速上涨个数
    public short QuickRaiseNum;
    //快速下跌个数
    public short QuickDownNum;
    //快速上涨价差
    public int QuickRaiseDifP;
    //快速下跌价差
    public int QuickDownDifP;
    //快速上涨成交额
    public double QuickRaiseTO;
    //快速下跌成交额
    public double QuickDownTO;
    //能量差
    public double EnergyDiff;
    //领涨股票现价
    public int LeadStockPrice;
    //领涨股票涨幅
    public float LeadStockUpRate;

    /**
     * LeadStock starts as an empty string, not null; every numeric field starts at zero.
     */
    public PbIndexRecord() {
        LeadStock = "";
    }

    /**
     * The source must not be null. A null LeadStock in the source keeps this object's current
     * value, and every other field is overwritten.
     */
    public void copyData(PbIndexRecord record) {
        CalcNum = record.CalcNum;
        RaiseNum = record.RaiseNum;
        DownNum = record.DownNum;
        if (record.LeadStock != null) {
            LeadStock = new String(record.LeadStock);
        }
        AvgRaiseRate = record.AvgRaiseRate;
        AvgUpIntens = record.AvgUpIntens;
        AvgFallIntens = record.AvgFallIntens;
        QuickRaiseNum = record.QuickRaiseNum;
        QuickDownNum = record.QuickDownNum;
        QuickRaiseDifP = record.QuickRaiseDifP;
        QuickDownDifP = record.QuickDownDifP;
        QuickRaiseTO = record.QuickRaiseTO;
        QuickDownTO = record.QuickDownTO;
        EnergyDiff = record.EnergyDiff;
        LeadStockPrice = record.LeadStockPrice;
        LeadStockUpRate = record.LeadStockUpRate;
    }
}
