/*
 * Gives the shared deals page its stock-specific parts. The base initData calls
 * createDealingsAdapter, which attaches the stock adapter to the holder from getViewHolder. The
 * margin account deals page extends this class and only changes the ids.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import com.galrero.pbmobile.trade.optionandstockpages.BaseDealingsFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockDealingsViewHolder;

/**
 * Stock deals page: queries the day's deals (6013) whenever it is shown and lists them.
 */
public class PbZQTradeChengJiaoFragment extends BaseDealingsFragment<StockDealingsViewHolder> {

    @Override
    protected StockDealingsAdapter createDealingsAdapter() {
        StockDealingsAdapter dealingsAdapter = new StockDealingsAdapter(getContext());
        viewHolder.setAdapter(dealingsAdapter);
        return dealingsAdapter;
    }

    @Override
    protected StockDealingsViewHolder getViewHolder() {
        return new StockDealingsViewHolder(getContext());
    }

    @Override
    protected int getOwner() {
        return 902105;
    }

    @Override
    protected int getReceiver() {
        return 902105;
    }

    @Override
    protected int getPagerId() {
        return 902105;
    }
}
