/*
 * Holds the static description of one option contract: its code and market, its underlying, strike
 * price and dates, contract unit, call or put side, adjustment and life status, opening limit,
 * volatilities, Greeks, allowed strategies and auto-split date. String fields start as empty
 * strings. copyData fills this object from another one field by field and keeps an existing string
 * wherever the source string is null.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * 期权合约的静态信息：标的、行权价、到期日、认购认沽及希腊字母。
 */
public class PbOptionRecord implements Serializable {
    /**
     * Kept at 1 so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    //期权合约代码
    public String ContractID;
    //市场ID
    public short MarketID;
    //标的合约，形如 "600000.SH"
    public String TargetSymbol;
    //标的代码
    public String StockCode;
    //标的市场代码
    public String StockMarketCode;
    //标的市场ID
    public short StockMarket;
    //期权属性
    public byte OptionAttr;
    //期权类型（欧式、美式）
    public byte OptionType;
    //行权价
    public float StrikePrice;
    //行权日 YYYYMMDD
    public int StrikeDate;
    //行权年月 YYYYMM
    public int StrikeDateNoDay;
    //合约单位
    public int StrikeUnit;
    //0 认购，1 认沽
    public byte OptionCP;
    //调整标志
    public byte OptionAdjust;
    //期权状态
    public byte OptionLife;
    //开仓限制
    public byte OpenLimit;
    //历史波动率
    public float HisVolatility;
    //隐含波动率
    public float ImpliedVolatility;
    /**
     * The Greek sensitivities are held as float values exactly as received; nothing here computes
     * them.
     */
    public float Delta;
    public float Gamma;
    public float Rho;
    public float Theta;
    public float Vega;
    //允许的组合策略
    public short AllowTactics;
    //自动拆分日期
    public int AutoSplitDate;

    /**
     * The four string fields start empty so they are not null before data arrives; every number
     * starts at 0.
     */
    public PbOptionRecord() {
        ContractID = "";
        TargetSymbol = "";
        StockCode = "";
        StockMarketCode = "";
    }

    /**
     * 源对象为 null 的字符串保留本对象原值。
     */
    public void copyData(PbOptionRecord record) {
        // The source must not be null, because the first field read throws NullPointerException.
        if (record.ContractID != null) {
            ContractID = new String(record.ContractID);
        }
        MarketID = record.MarketID;
        if (record.TargetSymbol != null) {
            TargetSymbol = new String(record.TargetSymbol);
        }
        if (record.StockCode != null) {
            StockCode = new String(record.StockCode);
        }
        if (record.StockMarketCode != null) {
            StockMarketCode = new String(record.StockMarketCode);
        }
        StockMarket = record.StockMarket;
        OptionAttr = record.OptionAttr;
        OptionType = record.OptionType;
        // StrikePrice is a float here, and it is copied without any scaling.
        StrikePrice = record.StrikePrice;
        // With the formats in the field comments, StrikeDate / 100 gives the YYYYMM value held in
        // StrikeDateNoDay; copyData copies the two separately and does not derive one from the
        // other.
        StrikeDate = record.StrikeDate;
        StrikeDateNoDay = record.StrikeDateNoDay;
        StrikeUnit = record.StrikeUnit;
        OptionCP = record.OptionCP;
        OptionAdjust = record.OptionAdjust;
        OptionLife = record.OptionLife;
        OpenLimit = record.OpenLimit;
        HisVolatility = record.HisVolatility;
        ImpliedVolatility = record.ImpliedVolatility;
        Delta = record.Delta;
        Gamma = record.Gamma;
        Rho = record.Rho;
        Theta = record.Theta;
        Vega = record.Vega;
        AllowTactics = record.AllowTactics;
        AutoSplitDate = record.AutoSplitDate;
    }
}
