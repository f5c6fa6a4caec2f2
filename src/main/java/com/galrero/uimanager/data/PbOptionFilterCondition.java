/*
 * Holds one option filter, made up of the underlying, market, name, period, rise or fall size,
 * leverage band and activity. The getters and setters only store and return values, so codes
 * outside the ranges in the field comments are kept as given. ContractID and ContractName start as
 * null, not as empty strings. The numeric fields start at 0, which already selects short-term
 * call, leverage below 10 and all activity levels.
 */
package com.galrero.uimanager.data;

/**
 * 期权筛选条件。保存为 "标的代码|市场|标的名称|周期|涨跌幅|杠杆档位|活跃度" 的形式。
 */
public class PbOptionFilterCondition {
    //标的代码，"All" 表示全部标的
    public String ContractID;
    //标的市场，0 表示不限
    public short MarketID;
    //标的名称
    private String ContractName;
    //0 短期看涨，1 中期看涨，2 长期看涨，3 短期看跌，4 中期看跌，5 长期看跌
    private short FilterPeriod;
    //看涨（跌）幅度，小数，如 0.05 表示 5%
    private float ZDF;
    //杠杆档位：0 小于10，1 10~20，2 大于20，3 全部
    private short LeverId;
    //活跃度：0 全部，1 活跃
    private short Vitality;

    public String getContractID() {
        return ContractID;
    }

    /**
     * ContractID and MarketID are also public, so they can change without going through these
     * setters.
     */
    public void setContractID(String contractID) {
        ContractID = contractID;
    }

    public short getMarketID() {
        return MarketID;
    }

    public void setMarketID(short marketID) {
        MarketID = marketID;
    }

    public String getContractName() {
        return ContractName;
    }

    public void setContractName(String contractName) {
        ContractName = contractName;
    }

    public short getFilterPeriod() {
        return FilterPeriod;
    }

    /**
     * Takes a code from 0 to 5; for example, 4 selects medium-term put.
     */
    public void setFilterPeriod(short filterPeriod) {
        FilterPeriod = filterPeriod;
    }

    public float getZDF() {
        return ZDF;
    }

    /**
     * Takes a fraction, not a percentage: pass 0.05 for 5%, because 5 would mean 500%.
     */
    public void setZDF(float zdf) {
        ZDF = zdf;
    }

    public short getLeverId() {
        return LeverId;
    }

    /**
     * 3 selects every leverage band; 0, 1 and 2 select below 10, 10 to 20 and above 20.
     */
    public void setLeverId(short leverId) {
        LeverId = leverId;
    }

    public short getVitality() {
        return Vitality;
    }

    public void setVitality(short vitality) {
        Vitality = vitality;
    }
}
