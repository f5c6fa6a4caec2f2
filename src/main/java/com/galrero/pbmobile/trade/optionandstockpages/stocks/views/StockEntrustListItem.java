package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * Row of the stock orders list: the cells of the stock entrust column config; the cancel button
 * keeps its place and is shown by the adapter for orders that can still be cancelled.
 */
public class StockEntrustListItem extends BaseListItemViewHolder<Context> {
    public StockEntrustListItem(Context activity) {
        super(activity);
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        // INVISIBLE, not GONE: the button keeps its width, so the cells line up across rows
        // whether or not an order can be cancelled.
        getCancelBtn().setVisibility(View.INVISIBLE);
    }

    @Override
    protected JSONArray getConfigArray() {
        return StockConfig.getInstance().getEntrustJson();
    }
}
