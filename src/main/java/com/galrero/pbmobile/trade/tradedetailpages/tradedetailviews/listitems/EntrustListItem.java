/*
 * Row holder for an order list with a per-row drop-down menu and a cancel button. Its setters
 * format each field. setEntrustStateName uses the done and cancellable flags to choose the state
 * color and decide whether the cancel button shows. When the button shows, it is wired to a
 * CancelTransactionListener that receives the row position, this holder and the Handler given to
 * the constructor. changeDropMenuState expands only the row whose position matches the one
 * currently expanded.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listeners.CancelTransactionListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class EntrustListItem extends BaseViewHolder<FragmentActivity> {

    public LinearLayout llEntrustItemContainer;
    public LinearLayout llDropMenu;
    private PbAutoScaleTextView nameView;
    private TextView directionView;
    private TextView priceView;
    private PbAutoScaleTextView infoView;
    private TextView quantityView;
    private TextView stateView;
    private TextView cancelView;
    private TextView timeView;

    /**
     * Handler from the constructor, passed to each CancelTransactionListener created when the
     * cancel button is shown.
     */
    private Handler handler;

    public EntrustListItem(FragmentActivity fragmentActivity, Handler handler){
        super(fragmentActivity);
        this.handler = handler;
    }

    public void setEntrustName(String name){

        nameView.setText(name);

    }
    @Override
    protected void assignViews(View parentView) {
        nameView=(PbAutoScaleTextView)findViewById(R.id.pb_tv_qh_wtname);

        directionView=(TextView)findViewById(R.id.pb_tv_qh_fx);

        priceView=(TextView)findViewById(R.id.pb_tv_qh_jiage);

        quantityView=(TextView)findViewById(R.id.pb_tv_qh_shuliang);

        stateView=(TextView)findViewById(R.id.pb_tv_qh_zt);

        cancelView=(TextView)findViewById(R.id.pb_tv_qh_cedan);

        llDropMenu=(LinearLayout)findViewById(R.id.pb_rl_info_xiala);

        timeView=(TextView)findViewById(R.id.tv_qh_wt_time);

        infoView=(PbAutoScaleTextView)findViewById(R.id.tv_qh_wt_info);

        llEntrustItemContainer = (LinearLayout)findViewById(R.id.qh_trade_wt_layout);

    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_wt_listview_item;
    }

    /**
     * Exposes the direction view so callers can restyle it beyond what the two setDirection
     * overloads do.
     */
    public TextView getDirection(){
        return directionView;
    }

    public void setDirection(CharSequence direction){
        directionView.setText(direction);
    }

    /**
     * color is a color resource id, not a packed color value; it is resolved through the
     * activity's resources.
     */
    public void setDirection(CharSequence direction, int color){
        directionView.setTextColor(mActivity.getResources().getColor(color));
        directionView.setText(direction);
    }
    public void setPrice(String price){
        priceView.setText(price);

    }

    /**
     * Shows the remaining and total quantities as "unfinished/total", each rounded down to a whole
     * number.
     */
    public void setQuantity(String quantityU1, String quantityU2){
        String unFinished="0";
        String totalVolume="0";
        try
        {
            // If this parse throws, both raw strings are shown unchanged. If only the second parse
            // throws, the first value is formatted and the second is kept raw.
            unFinished = String.valueOf((int) Math.floor(PbSTD.StringToDouble(quantityU1)));
            try
            {
                totalVolume = String.valueOf((int) Math.floor(PbSTD.StringToDouble(quantityU2)));
            }
            catch (NumberFormatException e)
            {
                totalVolume = quantityU2;
                e.printStackTrace();
            }
        }
        catch (NumberFormatException e)
        {
            unFinished = quantityU1;
            totalVolume = quantityU2;
            e.printStackTrace();
        }
        String volumeValue = unFinished + "/" + totalVolume;



        // The comparison uses the formatted strings, so "5.0" and "5" both become "5" and count as
        // equal. For example, "3" and "5" give "3/5" with "3" in red and "/5" in black, while
        // "5/5" is shown as plain text.
        if( !unFinished.equalsIgnoreCase(totalVolume) ){
            SpannableStringBuilder builder = new SpannableStringBuilder(volumeValue);
            ForegroundColorSpan finishNumColor = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan totleNumColor = new ForegroundColorSpan(Color.BLACK);

            // Spans use end-exclusive ranges: red covers characters from 0 up to the length of the
            // first number, and black covers the slash and the total.
            builder.setSpan(finishNumColor, 0, unFinished.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(totleNumColor, unFinished.length(), volumeValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.quantityView.setText(builder);
        }else{
            quantityView.setText(volumeValue);
        }
    }

    /**
     * isDone is checked first, so a done order never shows the cancel button even when isCanceable
     * is true. Done orders use pb_color2, cancellable ones pb_color18 and non-cancellable ones
     * pb_color3.
     */
    public void setEntrustStateName(String state, int position, boolean isDone, boolean isCanceable){
        stateView.setText(PbViewTools.getWtztName(state));

        if(isDone){
            cancelView.setVisibility(View.GONE);
            stateView.setTextColor(mActivity.getResources().getColorStateList(R.color.pb_color2));
        }else{
            if(isCanceable){
                stateView.setTextColor(mActivity.getResources().getColorStateList(R.color.pb_color18));
                cancelView.setVisibility(View.VISIBLE);

                // A new listener is set on each bind, so a recycled row cancels the order at its
                // current position rather than the one it showed before.
                cancelView.setOnClickListener(new CancelTransactionListener(position, this, handler));

            }else{
                stateView.setTextColor(mActivity.getResources().getColorStateList(R.color.pb_color3));
                cancelView.setVisibility(View.GONE);
            }
        }

    }

    public void setEntrustTime(String entrustTime){
        // Adds the entrust-time label in front of the given time text.
        timeView.setText("委托时间："+entrustTime);
    }
    public void setExtraInfo(String extraInfo){
        // Null or empty input clears the note, so a recycled row does not keep an earlier note;
        // any other input gets a note label prefixed.
        if(TextUtils.isEmpty(extraInfo)) {
            infoView.setText("");
        }else{
            infoView.setText("备注：" + extraInfo);
        }
    }

    /**
     * Shows the menu only when this row is the expanded one and returns its position; every other
     * row hides the menu and returns -1. For example, with row 4 expanded, position 4 returns 4
     * and position 5 returns -1.
     */
    public int changeDropMenuState(int currentDropPosition, int position){
        if(currentDropPosition==position){
            llDropMenu.setVisibility(View.VISIBLE);
            return position;
        }else{
            llDropMenu.setVisibility(View.GONE);
            return -1;
        }
    }
}
