/*
 * Describes one supported quote type with a flag for trading support and the list of market codes
 * it covers; mMarkets starts as an empty list, not null.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 一种支持的行情/交易类型（如 "0" 证券、"6" 期权），及其是否支持交易和包含的市场。
 */
public class PbLogintMarkets {
    //行情类型
    public String mType;
    //是否支持交易
    public boolean mTradeSupport;
    //支持的市场
    public ArrayList<String> mMarkets = new ArrayList<String>();

    public String getSupportHQType() {
        return mType;
    }
}
