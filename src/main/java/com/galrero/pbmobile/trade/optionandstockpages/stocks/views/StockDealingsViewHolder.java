/*
 * Holds the stock deals page for a Context. It hands the base holder the deals column config and
 * lets callers attach a StockDealingsAdapter to the base's content list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * Stock deals page: the column titles of its config over the list.
 */
public class StockDealingsViewHolder extends BaseOptionStockViewHolder<Context> {

    public StockDealingsViewHolder(Context activity) {
        super(activity);
    }

    public void setAdapter(StockDealingsAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        // Read from the StockConfig singleton on every call, so the page follows whatever deals
        // config the singleton holds at that moment.
        return StockConfig.getInstance().getDealingsJson();
    }
}
