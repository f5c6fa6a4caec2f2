package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * Row of the stock deals list: the cells of the stock deals column config, with no cancel button.
 */
public class StockDealingsListItem extends BaseListItemViewHolder<Context> {
    public StockDealingsListItem(Context activity) {
        super(activity);
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        // A deal is never cancelled, so the button is switched off for every row, unlike the
        // orders rows that keep its place.
        setCancelBtnShown(false);
    }

    @Override
    protected JSONArray getConfigArray() {
        return StockConfig.getInstance().getDealingsJson();
    }
}
