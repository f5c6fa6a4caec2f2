/*
 * Row holder for a list of cancellable orders; getViewResId supplies its layout id, and
 * assignViews keeps each of the row's views in a field. Setters fill in the name, entrust price
 * and cancellable amount. setCancelableType builds a direction-plus-type label and colors it in
 * one call. The cancel button and type label are public fields, so callers can attach handlers to
 * them or adjust them directly.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

public class CancellableListItem extends BaseViewHolder<Context>{

    public View ivCancelBtn;
    private LinearLayout layout;
    private TextView nameView;
    private TextView secondNameView;
    public TextView tvCancelableType;
    private TextView entrustPriceView;
    private TextView cancellableAmountView;

    public CancellableListItem(Context ctx){
        super(ctx);
    }

    @Override
    protected void assignViews(View parentView) {
        layout = (LinearLayout)findViewById(R.id.qq_trade_kc_layout);
        nameView =(TextView) findViewById(R.id.pb_tv_qq_kcname);
        secondNameView =(TextView) findViewById(R.id.tv_qhqq_name);
        tvCancelableType = (TextView) findViewById(R.id.pb_tv_qq_kclx);
        entrustPriceView = (TextView)findViewById(R.id.pb_tv_qq_kcwtjg);
        cancellableAmountView = (TextView)findViewById(R.id.pb_tv_qq_kcsl);
        ivCancelBtn =(View) findViewById(R.id.tv_kc_cd);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_kc_listview_item;
    }

    /**
     * Exactly one of the two name views is shown. When isStock is true the text goes into
     * nameView, and when it is false it goes into secondNameView; the hidden view keeps whatever
     * text it already had.
     */
    public void setItemName(String text, boolean isStock){

        if (isStock) {
            secondNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(text);
        } else {
            secondNameView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            secondNameView.setText(text);
        }

    }

    /**
     * The amount is shown as a plain decimal integer, e.g. 300 becomes "300".
     */
    public void setCancellaleAmount(int amount){
        cancellableAmountView.setText(String.valueOf(amount));
    }

    public void setEntrustPrice(String text){
        entrustPriceView.setText(text);
    }

    public void setCancelableType(String pbitemcode, String transactionType){
        String typeStr = PbTradeDetailUtils.getTransactionType(pbitemcode);
        String fx = "";
        // '0' marks the buy direction
        boolean isBuy  = transactionType.equalsIgnoreCase(String.valueOf('0')) ? true : false;
        if(isBuy){

            fx = "买";
        }else{
            fx = "卖";
        }

        applyTypeColor(isBuy);

        // The direction character is prepended to the type text from PbTradeDetailUtils, so a buy
        // row reads as the buy character followed by that type.
        typeStr = fx+typeStr;

        tvCancelableType.setText(typeStr);
    }
    /**
     * Buy uses the pb_color2 color state list and sell uses pb_color3, both resolved through the
     * holder's activity resources.
     */
    private void applyTypeColor(boolean isBuy){
        tvCancelableType.setTextColor(isBuy ? mActivity.getResources().getColorStateList(R.color.pb_color2) : mActivity.getResources().getColorStateList(R.color.pb_color3));
    }



}
