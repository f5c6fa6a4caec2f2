/*
 * Pairs a shareholder account with the trading market it belongs to.
 */
package com.galrero.uimanager.data;

/**
 * 股东账号及其所属交易市场（如 "SHSE-A"、"SZSE-A"）。
 */
public class PbGdzhData {
    //交易市场代码
    public String mTradeMarket;
    //股东账号
    public String mGdzh;

    public PbGdzhData(String tradeMarket, String gdzh) {
        mTradeMarket = tradeMarket;
        mGdzh = gdzh;
    }
}
