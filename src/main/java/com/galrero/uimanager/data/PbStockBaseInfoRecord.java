/*
 * Holds one stock's base financial figures; copyData overwrites this record from another one field
 * by field, so a single instance can be refreshed in place.
 */
package com.galrero.uimanager.data;

/**
 * 股票基本资料：股本、净资产、收益等财务数据。
 */
public class PbStockBaseInfoRecord {
    //合约代码
    public String ContractID;
    //市场ID
    public short MarketID;
    //停牌标志
    public byte StopFlag;
    //5日均量
    public double Avg5Volume;
    //总股本
    public double TotalCapital;
    //流通股本
    public double FlowCapital;
    //每股净资产
    public double AvgNetAssets;
    //上年每股收益
    public double LastAvgProfit;
    //预测每股收益
    public double ForecastAvgProfit;
    //净利润
    public double NetProfit;
    //总资产
    public double TotalAssets;
    //总负债
    public double TotalDebt;

    /**
     * Starts ContractID as "" rather than null, so readers can use it before any copy.
     */
    public PbStockBaseInfoRecord() {
        ContractID = "";
    }

    /**
     * The source must not be null. If the source ContractID is null, this record keeps its current
     * code instead of clearing it.
     */
    public void copyData(PbStockBaseInfoRecord record) {
        if (record.ContractID != null) {
            ContractID = new String(record.ContractID);
        }
        MarketID = record.MarketID;
        StopFlag = record.StopFlag;
        Avg5Volume = record.Avg5Volume;
        TotalCapital = record.TotalCapital;
        FlowCapital = record.FlowCapital;
        AvgNetAssets = record.AvgNetAssets;
        LastAvgProfit = record.LastAvgProfit;
        ForecastAvgProfit = record.ForecastAvgProfit;
        NetProfit = record.NetProfit;
        TotalAssets = record.TotalAssets;
        TotalDebt = record.TotalDebt;
    }
}
