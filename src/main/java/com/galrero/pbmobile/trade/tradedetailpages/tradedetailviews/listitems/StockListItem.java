/*
 * Row holder for a positions list; depending on setItemFuture, its rows show or hide the due date,
 * days left and deposit. isItemFuture is set by setItemFuture and read by
 * setFutureDepositAvailable, so setItemFuture must run first on each bind for the deposit row and
 * bar height to match the item. Other setters color the floating value and the side bar by sign
 * and pick a long/short or rights/obligations icon. The current price and the deposit are
 * formatted to two decimals through PbTradeDetailUtils.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StockListItem  extends BaseViewHolder<FragmentActivity> {

    /**
     * Written by setItemFuture and read by setFutureDepositAvailable; it keeps its last value when
     * a row is rebound without a call to setItemFuture.
     */
    public boolean isItemFuture = false;
    private PbAutoScaleTextView stockNameView;
    private TextView openAveragePriceView;
    private TextView currentPriceView;
    private TextView floatingView;
    private TextView availableAmountView;
    private TextView quantityView;
    private ImageView longShortIndicator;
    private ImageView gainLossBar;
    private TextView dueDateView;
    private TextView daysLeftView;
    private TextView depositView;
    private RelativeLayout depositContainer;

    public StockListItem(FragmentActivity activity){
        super(activity);
    }

    @Override
    protected void assignViews(View parentView) {
        gainLossBar = (ImageView) findViewById(R.id.iv_gain_loss_indicator);
        longShortIndicator = (ImageView) findViewById(R.id.iv_long_short_indicator_drawable);
        stockNameView = (PbAutoScaleTextView) findViewById(R.id.tv_stock_name);
        floatingView = (TextView) findViewById(R.id.tv_floating);
        openAveragePriceView = (TextView) findViewById(R.id.tv_open_average_price);
        quantityView = (TextView) findViewById(R.id.tv_stock_quantity);
        currentPriceView = (TextView) findViewById(R.id.tv_current_price);
        availableAmountView = (TextView) findViewById(R.id.tv_avaliable_amount);
        depositContainer = (RelativeLayout)findViewById(R.id.rl_due_and_deposit_container);
        dueDateView = (TextView) findViewById(R.id.tv_due_date);
        depositView = (TextView) findViewById(R.id.tv_deposit);
        daysLeftView = (TextView) findViewById(R.id.tv_due_days_left);

    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_cc_listview_item;
    }

    /**
     * The deposit text is formatted to two decimal places by PbTradeDetailUtils.formatWithDigits.
     */
    public void setOptionDeposit(String text){
        String str = PbTradeDetailUtils.formatWithDigits(text, 2);
        depositView.setText(str);
    }

    public void setDueDate(String text){
        dueDateView.setText(text);
    }
    public void setOptionRemainDays(int day){
        String text = "";
        // Fewer than 7 days, including zero and negative values, is drawn in pb_color1_red; 7 or
        // more days is drawn in pb_color_black.
        daysLeftView.setTextColor((day < 7) ? mActivity.getResources().getColor(R.color.pb_color1_red) : mActivity.getResources().getColor(R.color.pb_color_black) );
       text = ("剩余"+day+"天");
       // Zero or negative days replace the countdown with a two-line waiting message split by a CR
       // LF pair. For example, 3 shows the remaining-3-days text in red, and 0 shows the waiting
       // message in red.
       if(day <= 0){
           text = "等待权利方\r\n行权";
       }
       daysLeftView.setText(text);
    }

    public void setItemFuture(boolean is){
        this.isItemFuture = is;
         // Toggles only the due date and days-left views; the deposit row is handled by
         // setFutureDepositAvailable.
         if(!is){
             dueDateView.setVisibility(View.GONE);
             daysLeftView.setVisibility(View.GONE);
         }else{
             dueDateView.setVisibility(View.VISIBLE);
             daysLeftView.setVisibility(View.VISIBLE);
         }

    }


    public void setFutureDepositAvailable(boolean available){

        ViewGroup.LayoutParams layoutParams = gainLossBar.getLayoutParams();

        // When both flags are true, the deposit row is shown and the gain/loss bar is 110dp tall;
        // any other combination hides the row and sets the bar to 80dp.
        if(isItemFuture&&available) {
            depositContainer.setVisibility(available ? View.VISIBLE : View.GONE);
            layoutParams.height = PbViewTools.dip2px(mActivity, 110);
            gainLossBar.setLayoutParams(layoutParams);
        }else{
            layoutParams.height = PbViewTools.dip2px(mActivity, 80);
            gainLossBar.setLayoutParams(layoutParams);
            depositContainer.setVisibility(View.GONE);

        }


        gainLossBar.setLayoutParams(layoutParams);


    }

    public void setGainLossColorBar(boolean isProfitable){
        // Makes the bar visible, then colors it pb_color21 when isProfitable is true and
        // pb_color20 otherwise.
        if(gainLossBar.getVisibility()!=View.VISIBLE){
            gainLossBar.setVisibility(View.VISIBLE);
        }
        gainLossBar.setBackgroundColor(mActivity.getResources().getColor(isProfitable ? R.color.pb_color21 : R.color.pb_color20));
    }

    public void setStockName(String name){
        stockNameView.setText(name);
    }

    public void setRightsOrObligations(boolean isRights){
        // Shows the indicator, then picks one of two drawables depending on rights versus
        // obligations.
        if(longShortIndicator.getVisibility()!=View.VISIBLE){
            longShortIndicator.setVisibility(View.VISIBLE);
        }
        longShortIndicator.setImageResource(isRights ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu);
    }

    public void setShortLongDrawableType(boolean isMarket, boolean isShort, boolean isOpening){
        if(longShortIndicator.getVisibility()!=View.VISIBLE){
            longShortIndicator.setVisibility(View.VISIBLE);
        }

        // With isMarket, the icon is one of four drawables chosen by isShort and isOpening
        // together. Without it, one of two drawables is chosen by isShort alone, and isOpening is
        // ignored.
        if(isMarket){

            int resId;

            if(isShort&&isOpening){
                resId = R.drawable.pb_kongjin_qh;
            }
            else if(isShort){
                resId = R.drawable.pb_kongzuo_qh;
            }
            else if(isOpening){
                resId = R.drawable.pb_duojin_qh;
            }
            else{
                resId = R.drawable.pb_duozuo_qh;
            }
            longShortIndicator.setImageResource(resId);
        }else{
            int resId;
            if(isShort){
                resId = R.drawable.pb_kongcang_qh;
            }else{
                resId = R.drawable.pb_duocang_qh;
            }
            longShortIndicator.setImageResource(resId);
        }
    }
    public void setFloating(String usdchar){
        double usdf = 0.0;
        try {
            usdf = PbSTD.StringToDouble(usdchar);
            // Negative values are drawn in pb_color2_blue, and zero and positive values in
            // pb_color20. Only positive values get a "+" prefix, e.g. "12.5" shows as "+12.5" and
            // "-3" as "-3".
            floatingView.setTextColor((usdf < 0.0) ? mActivity.getResources().getColor(R.color.pb_color2_blue) : mActivity.getResources().getColor(R.color.pb_color20));
            floatingView.setText(usdf > 0.0 ? "+" + usdchar : usdchar);

            double fl=usdf;
            // Passes true for a negative value, so the bar is pb_color21 for negative values and
            // pb_color20 for zero or positive ones.
            setGainLossColorBar(fl<0);

        } catch (Exception e) {
            // If parsing fails, the raw text is shown, and the text color and the bar keep
            // whatever a previous bind set.
            e.printStackTrace();
            floatingView.setText(usdchar);
        }
    }

    public void setOpenAveragePrice(String price){

        double openAverageFl =  PbSTD.StringToDouble(price);
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
        df.setMaximumFractionDigits(3);
        df.format(openAverageFl);

        // The text shown is String.valueOf of the parsed double, so "10" appears as "10.0".
        openAveragePriceView.setText(String.valueOf(openAverageFl));
    }

    public void setStockQuantity(String stockQuantity){
        quantityView.setText(stockQuantity);
    }

    public void setCurrentPrice(String text){
        // A null or empty price shows "--"; any other price is formatted to two decimal places.
        if(!TextUtils.isEmpty(text)){
            text = PbTradeDetailUtils.formatWithDigits(text, 2);
        }else{
            text = "--";
        }
        currentPriceView.setText(text);
    }

    public void setAvailableAmount(String availableAmount){
        availableAmountView.setText(availableAmount);
    }
}
