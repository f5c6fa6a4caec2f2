package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;

/**
 * Margin account deals page: the stock deals page under its own page id.
 */
public class PbZqRZRQTradeCJFragment extends PbZQTradeChengJiaoFragment {

    @Override
    protected int getOwner() {
        // Owner, receiver and page id all return 902512, so requests and their replies use one id.
        return 902512;
    }

    @Override
    protected int getReceiver() {
        return 902512;
    }

    @Override
    protected int getPagerId() {
        return 902512;
    }
}
