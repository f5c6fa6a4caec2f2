package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import android.os.Message;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

/**
 * Worker task for a positions update (56014) on the futures positions page: rebuilds the list of
 * held contracts, then tells the page (STOCK_INFO_UPDATED) to reload the list and subscribe to
 * their quotes again.
 */
public class StockInfoUpdateRunnable implements Runnable {

    private final TradeDetailHandler handler;
    private final JSONObject reqData;

    public StockInfoUpdateRunnable(TradeDetailHandler handler, JSONObject reqData) {
        this.handler = handler;
        this.reqData = reqData;
    }

    @Override
    public void run() {
        // The list must be rebuilt before the page is told, since the page reloads and subscribes
        // to quotes from it on STOCK_INFO_UPDATED.
        StockDataManager.getInstance().initStockList();
        // Without a handler the list is still rebuilt; only the page is not told.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = PbTradeDetailUtils.STOCK_INFO_UPDATED;
            handler.sendMessage(msg);
        }
    }
}
