/*
 * Holds the stock orders page. It supplies the entrust column config to the base holder and gives
 * a typed setter for the adapter of the orders list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * Stock orders page: the column titles of the stock entrust config over the orders list.
 */
public class StockEntrustViewHolder extends BaseOptionStockViewHolder<Context> {

    public StockEntrustViewHolder(Context activity) {
        super(activity);
    }

    public void setAdapter(StockEntrustAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        // StockEntrustListItem rows read the same getEntrustJson, so the page's column titles and
        // each row's cells come from one config.
        return StockConfig.getInstance().getEntrustJson();
    }
}
