package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Told when StockDataManager has applied pushed data to a row of the positions list.
 */
public interface OnDataPushProcessedListener {

    /**
     * @param position index of the position row that was updated
     */
    void onDataPushProcessed(int position);
}
