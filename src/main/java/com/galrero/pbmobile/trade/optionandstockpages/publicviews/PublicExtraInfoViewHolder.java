/*
 * A holder for one memo text view inflated from its own layout; setText writes into it and needs
 * assignViews to have run first, since the field is only set there.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class PublicExtraInfoViewHolder extends BaseViewHolder<Context> {
    private TextView memoView;


    public PublicExtraInfoViewHolder(Context activity) {
        super(activity);


    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_public_extra_textview;
    }
    public void  setText(String text){
        memoView.setText(text);
    }
    @Override
    protected void assignViews(View rootView) {
        memoView = (TextView) findViewById(R.id.tv_public_memo);
    }
}
