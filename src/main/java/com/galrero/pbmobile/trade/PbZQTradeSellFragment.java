/*
 * Makes the inherited buy order screen into the sell screen. It sets the buy/sell code to '1',
 * restyles and relabels the order button as "sell", and shows only the margin-trading sell
 * choices, and only for margin accounts.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.RadioGroup;

import com.galrero.pbmobile.R;

public class PbZQTradeSellFragment extends PbZQTradeBuyFragment {

    public static final String TAG = "PbZQTradeSellFragment";

    @Override
    protected void initBuySellBtnView() {
        // '1' is the sell code. mIsBuyOrSellView is set to false so that the shared parent logic
        // takes its sell-side paths.
        mMMLB = '1';
        mIsBuyOrSellView = false;
        if (mBtnBuySell != null) {
            mBtnBuySell.setBackgroundResource(R.drawable.pb_selector_trade_zq_sell_btn);
            mBtnBuySell.setText("卖出");
        }

        mRzRqBuyChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        mRzRqSellChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);
        // A margin account sees the sell choice group, and changes in it are reported to this
        // fragment. Any other account sees neither group.
        if (isRZRQAccount()) {
            mRzRqBuyChoose.setVisibility(View.GONE);
            mRzRqSellChoose.setVisibility(View.VISIBLE);
            mRzRqSellChoose.setOnCheckedChangeListener(this);
        } else {
            mRzRqBuyChoose.setVisibility(View.GONE);
            mRzRqSellChoose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPageInfo() {
        // All three page IDs share one value. This override replaces the parent's initPageInfo, so
        // the sell page gets its own identity.
        mOwner = 802102;
        mReceiver = 802102;
        mPagerId = 802102;
    }
}
