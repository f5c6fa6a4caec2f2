/*
 * Builds one row of the stock position list. It hides the extras grid, hides the cancel button and
 * fills a button bar with buy, sell and market buttons. The bar reuses the "position" config
 * array, so each button takes the weight of the column it sits under. setupButtons has to run
 * before that loop because the loop places the buttons it creates, and the three click setters
 * also need those buttons to exist.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockPositionListItem extends BaseListItemViewHolder<Activity> {
    public TextView tvSell;
    public TextView tvBuy;
    public TextView tvMarketInfo;
    private LinearLayout buttonContainer;

    public StockPositionListItem(Activity activity) {
        super(activity);
    }

    @Override
    protected void assignViews(View parent) {
        super.assignViews(parent);

        buttonContainer = (LinearLayout) findViewById(R.id.ll_position_btn_container);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_stock_position_listitem;
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        setCancelBtnShown(false);
        if (getGvExtras() != null) {
            getGvExtras().setVisibility(View.GONE);
        }

        setupButtons();

        // Walks the position columns by index and skips marker entries. With the default config,
        // index 0 (weight 0.25) becomes a blank spacer, and indices 1, 2 and 3 (weights 0.25,
        // 0.248, 0.25) hold buy, sell and market. Indices 4 and 5 are markers and are skipped, and
        // any further column would be skipped too.
        for (int i = 0; i < getConfigArray().size(); i++) {
            JSONObject object = (JSONObject) getConfigArray().get(i);
            if ("true".equalsIgnoreCase(object.getAsString("isExtra"))
                    || "true".equalsIgnoreCase(object.getAsString("isMoneyInfo"))) {
                continue;
            }

            float weight = PbSTD.StringToValue(object.getAsString("cellWidth"));
            String align = object.getAsString("pos");
            if (i == 0) {
                addCell(new View(mActivity), buttonContainer, weight, align);
            } else {
                View cell;
                if (i == 1) {
                    cell = tvBuy;
                } else if (i == 2) {
                    cell = tvSell;
                } else if (i == 3) {
                    cell = tvMarketInfo;
                } else {
                    continue;
                }
                addCell(cell, buttonContainer, weight, "middle");
            }
        }
    }

    @Override
    protected TextView filterTextViewCell(Activity mActivity, String content) {
        // "64" is the subscriptionInfo of the first position column, and that cell gets an
        // auto-scaling view with a two-line dash placeholder.
        if ("64".equalsIgnoreCase(content)) {
            PbAutoScaleTextView tv = new PbAutoScaleTextView(mActivity);
            tv.setText("----\r\n----");
            return tv;
        }
        return super.filterTextViewCell(mActivity, content);
    }

    public void setOnSellClickeListener(View.OnClickListener clickListener) {
        // tvSell is assigned only in setupButtons, so calling this before onFinishInstantiate
        // would hit a null field.
        tvSell.setOnClickListener(clickListener);
    }

    public void setOnBuyClickeListener(View.OnClickListener clickListener) {
        tvBuy.setOnClickListener(clickListener);
    }

    public void setOnMarketClickeListener(View.OnClickListener clickListener) {
        tvMarketInfo.setOnClickListener(clickListener);
    }

    private void addCell(View cell, LinearLayout container, float weight, String align) {
        LinearLayout lly = new LinearLayout(mActivity);
        lly.setGravity(OptionStockUtils.getGravity(align));
        // The wrapper is added before its params are read, because a view only gains
        // LinearLayout.LayoutParams once it is added to a LinearLayout. A zero width plus the
        // weight then splits the bar in the config ratio.
        container.addView(lly);
        lly.addView(cell);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lly.getLayoutParams();
        params.weight = weight;
        params.width = 0;
        lly.setLayoutParams(params);

        // The cell was just added to lly, so it also holds LinearLayout params. Wrapping its width
        // lets lly's gravity position it inside the weighted slot.
        params = (LinearLayout.LayoutParams) cell.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cell.setLayoutParams(params);
    }

    @Override
    protected JSONArray getConfigArray() {
        return StockConfig.getInstance().getPositionJson();
    }

    private void setupButtons() {
        tvBuy = createButton(R.color.pb_color2, R.drawable.pb_trade_small_buyru);
        tvBuy.setTag("buyBtn");
        tvBuy.setText("买入");
        tvSell = createButton(R.color.pb_color3, R.drawable.pb_trade_small_maichu);
        tvSell.setTag("sellBtn");
        tvSell.setText("卖出");
        tvMarketInfo = createButton(R.color.pb_color1, R.drawable.pb_trade_small_hangqing);
        tvMarketInfo.setTag("marketBtn");
        tvMarketInfo.setText("行情");
    }

    private TextView createButton(@ColorRes int textColor, @DrawableRes int drawableResId) {
        TextView textView = new TextView(mActivity);
        textView.setTextColor(mActivity.getResources().getColor(textColor));
        Drawable draw = loadIconDrawable(drawableResId);
        // setCompoundDrawables draws using the drawable's current bounds, which is why
        // loadIconDrawable sets them to the intrinsic size first. The padding of 10 is in pixels.
        textView.setCompoundDrawables(draw, null, null, null);
        textView.setCompoundDrawablePadding(10);
        return textView;
    }

    private Drawable loadIconDrawable(@DrawableRes int drawableResId) {
        Drawable draw = mActivity.getResources().getDrawable(drawableResId);
        draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        return draw;
    }
}
