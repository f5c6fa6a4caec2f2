package com.galrero.uimanager.data;

/**
 * 可交易合约列表中的一项：交易市场、行情代码、单位保证金和最小变动价位。
 */
public class PbTradeDataItem {
    //交易市场代码
    public String tradeMarket;
    //行情代码
    public String hqCode;
    //单位保证金
    public String strDWBZJ;
    //最小变动价位
    public String strMinPrice;
}
