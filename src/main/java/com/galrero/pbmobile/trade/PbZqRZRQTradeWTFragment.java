package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;

/**
 * Margin account orders page: the stock orders page under its own page id.
 */
public class PbZqRZRQTradeWTFragment extends PbZQTradeWTFragment {

    @Override
    protected int getOwner() {
        // Owner, receiver and page id all return 902509, so requests and their replies use one id.
        return 902509;
    }

    @Override
    protected int getReceiver() {
        return 902509;
    }

    @Override
    protected int getPagerId() {
        return 902509;
    }
}
