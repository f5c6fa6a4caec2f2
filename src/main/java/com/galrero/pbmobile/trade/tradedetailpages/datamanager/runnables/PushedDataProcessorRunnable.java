package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import android.os.Message;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import net.minidev.json.JSONObject;

/**
 * Worker task for a quote push on the futures positions page: applies the new prices to the
 * positions (floating gains), sums the gains, then tells the page (PUSHED_DATA_PROCESSED_FIN) to
 * refresh its title cells.
 */
public class PushedDataProcessorRunnable implements Runnable {

    private final TradeDetailHandler handler;
    private final JSONObject pushData;

    public PushedDataProcessorRunnable(TradeDetailHandler handler, JSONObject pushData) {
        this.handler = handler;
        this.pushData = pushData;
    }

    @Override
    public void run() {
        StockDataManager manager = StockDataManager.getInstance();
        // Prices go in first because calculateSumGainLosses sums the positions just updated;
        // swapping these calls would show totals from the previous push.
        manager.updateStockList(pushData);
        manager.calculateSumGainLosses();
        // The message runs on the handler's thread, so the page refreshes its cells there rather
        // than on this worker thread.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = PbTradeDetailUtils.PUSHED_DATA_PROCESSED_FIN;
            handler.sendMessage(msg);
        }
    }
}
