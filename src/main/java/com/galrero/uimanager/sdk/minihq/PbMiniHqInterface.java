package com.galrero.uimanager.sdk.minihq;

/**
 * 提供给宿主程序(及其网页)的迷你行情交易接口(页面号820110)
 */
public interface PbMiniHqInterface {

    /**
     * 行情推送和历史数据回调
     */
    interface OnDataReceived {

        /**
         * @param hqData 行情数据json，functionId 为 500001
         */
        void onHQDataPush(String hqData);

        /**
         * @param historyData 历史数据json，functionId 为 500002
         */
        void onHistoryDataPush(String historyData);
    }

    /**
     * 订阅行情
     *
     * @param mode     订阅方式
     * @param codeJson 合约列表json
     */
    void hqSubscribe(int mode, String codeJson);

    /**
     * @return 合约的名称、代码、价格倍数、小数位数、合约乘数(json)
     */
    String getHQDetail(String marketId, String extCode);

    /**
     * @return 市场的码表
     */
    String getNameTable(int market);

    /**
     * Takes marketId as a string, while getHQZLHY and getSelfStock take it as an int.
     */
    int getHQPriceDecimal(String marketId, String code);

    /**
     * @return 市场的主力合约
     */
    String getHQZLHY(int marketId);

    /**
     * @return 当前交易连接和账号信息(json)
     */
    String getTradeCurrentConnectionCID();

    /**
     * @return 资金(json)
     */
    String getTradeMoney(int cid);

    /**
     * @return 持仓(json)
     */
    String getTradeHoldStock(int cid);

    /**
     * Takes the market as an int, like getHQZLHY.
     */
    String getSelfStock(int marketId);

    /**
     * 请求历史数据
     */
    int hqQueryHistory(int mode, String extCode, int cycle, String beginDate);
}
