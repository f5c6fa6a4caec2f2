/*
 * Declares the quote calls a page can make: module identity and connection control returning int
 * codes, void query calls that hand nothing back to the caller, String getters that take the same
 * market, code, date and period arguments, and per-contract lookups of price rate, decimals, due
 * date and prices.
 */
package com.galrero.h5browser.engine.interfaces.hq;

/**
 * H5行情接口声明，由 PbHQImpl 实现
 */
public interface HQInterface {

    String hqGetModuleName();

    int hqGetModuleVersion();

    int hqGetRunStatus();

    String hqGetConnectionInfo();

    /**
     * Only connect takes a value string; reconnect, disconnect and the active check take just the
     * type.
     */
    int hqConnect(int type, String val);

    int hqReConnect(int type);

    int hqDisconnect(int type);

    int hqCheckActive(int type);

    void hqSubscribe(int iMarket, String strCodes);

    void hqUnSubscribe(int iMarket, String strCodes);

    void hqQueryBaseData(int iDataID, String strCodes);

    void hqQueryQuotation(String strCodes);

    void hqQueryTrend(int iMarket, String strCode, String strDate);

    void hqQueryTick(int iMarket, String strCode, String strDate);

    void hqQueryHistory(int iMarket, String strCode, int iPeriod, String strDate);

    void hqQueryContractRank(int iMarket, int iCategory, String strCode);

    void hqQueryConfigFile(String p1, String p2, String p3);

    void hqQueryGeneralData(int iDataID, String strParam);

    void hqClearQueryQueue();

    String hqGetMarketInfo(int iMarket);

    String hqGetNameTable(int iMarket);

    String hqGetMarketStatus(int iMarket);

    String hqGetQuotation(int iMarket, String strCode, String strDate);

    String hqGetBaseData(int iMarket, String strCodes, int iDataID, String strName);

    String hqGetTrend(int iMarket, String strCode, String strDate);

    String hqGetTick(int iMarket, String strCode, String strDate);

    String hqGetHistory(int iMarket, String strCode, int iPeriod, String strDate);

    String hqGetContractRank(int iMarket, int iCategory, String strCode);

    String hqGetGeneralData(int CmdID, String szItemParam);

    /**
     * From here on, market and code are Strings rather than the int market used by the query and
     * get calls above.
     */
    int hqGetPriceRate(String market, String code);

    String hqGetDueDate(String market, String code);

    int hqGetPriceDecimal(String market, String code);

    int hqGetGroupFlag(String market, String code);

    String hqGetZDInfo(String market, String code);

    String hqGetNowPrice(String market, String code);

    String hqGetLastBasePrice(String market, String code);

    int hqGetOptionStrikeUnit(String market, String code);

    String getHQDetailRecentBrowe(int count);

    String getHQZLHY(int count);

    /**
     * Code comes before market here and in the two calls below, the reverse of the per-contract
     * lookups above, so check the order when calling.
     */
    String getHQInfo(String code, String market);

    String hqGetWTInfo(String code, String market, int acctsIndex);

    int hqGetHqType(String code, String market, int groupId);
}
