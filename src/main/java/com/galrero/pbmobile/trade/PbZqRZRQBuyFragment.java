package com.galrero.pbmobile.trade;

/**
 * Margin account buy page: the stock buy page, which shows the margin choices itself for a
 * margin account, under its own page id.
 */
public class PbZqRZRQBuyFragment extends PbZQTradeBuyFragment {

    @Override
    protected void initPageInfo() {
        // Owner, receiver and page id are all this page's own id, 802501.
        mOwner = 802501;
        mReceiver = 802501;
        mPagerId = 802501;
    }
}
