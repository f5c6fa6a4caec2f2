package com.galrero.pbmobile.trade;

/**
 * Margin account sell page: the stock sell page, which shows the margin choices itself for a
 * margin account, under its own page id.
 */
public class PbZqRZRQSellFragment extends PbZQTradeSellFragment {

    @Override
    protected void initPageInfo() {
        // Owner, receiver and page id are all this page's own id, 802502.
        mOwner = 802502;
        mReceiver = 802502;
        mPagerId = 802502;
    }
}
