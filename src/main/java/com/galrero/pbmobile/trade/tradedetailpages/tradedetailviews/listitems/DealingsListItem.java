/*
 * Row holder for a list of executed deals. It fills the name, direction, price, quantity and time
 * views of the pb_jy_cj_listview_item layout from caller-supplied text. The container and
 * direction views are public, so callers can resize or restyle them directly.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class DealingsListItem extends BaseViewHolder<Activity> {
    public View container;
    private TextView dealNameView;
    public TextView tvDirection;
    private TextView priceView;
    private TextView quantityView;
    private TextView timeView;

    public DealingsListItem(Activity activity){
        super(activity);
    }

    @Override
    protected void assignViews(View parentView) {

        dealNameView = (TextView) findViewById(R.id.pb_tv_qh_cjname);
        tvDirection = (TextView) findViewById(R.id.pb_tv_qh_cj_fx);
        priceView = (TextView) findViewById(R.id.tv_qh_cj_price);
        quantityView = (TextView) findViewById(R.id.pb_tv_qh_cj_shuliang);
        timeView = (TextView) findViewById(R.id.tv_qh_cj_time);
        container = (View) findViewById(R.id.qh_trade_wt_layout);

    }

    /**
     * Replaces the row container's layout params, which lets the caller set the row's size.
     */
    public void setContainerLayoutParam(ViewGroup.LayoutParams layoutParam){
        container.setLayoutParams(layoutParam);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_jy_cj_listview_item;
    }

    public void setDealName(String dealName){
        dealNameView.setText(dealName);
    }

    public void setTradeDirection(CharSequence text){
        tvDirection.setText(text);
    }

    /**
     * resId is a color resource id, not a color value; it is resolved to a color here.
     */
    public void setTradeDirectionColor(int resId){
        tvDirection.setTextColor(mActivity.getResources().getColor(resId));
    }

    public void setPrice(String price){
        priceView.setText(price);
    }

    public void setDealQuantity(String quantity){
        // Quantity arrives as text, is parsed as a double and is then cast to int, which truncates
        // toward zero: "12.7" is shown as "12".
        int dealAmount = (int)PbSTD.StringToDouble(quantity);
        quantityView.setText(String.valueOf(dealAmount));
    }

    public void setDealTime(String time){
        timeView.setText(time);
    }

}
