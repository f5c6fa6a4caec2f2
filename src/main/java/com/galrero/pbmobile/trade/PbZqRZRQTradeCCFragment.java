package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;

/**
 * Margin account positions page: the stock positions page under its own page id.
 */
public class PbZqRZRQTradeCCFragment extends PbZQTradeChiCangFragment {

    @Override
    protected int getOwner() {
        // Owner, receiver and page id all return 902510, so requests and their replies use one id.
        return 902510;
    }

    @Override
    protected int getReceiver() {
        return 902510;
    }

    @Override
    protected int getPagerId() {
        return 902510;
    }
}
