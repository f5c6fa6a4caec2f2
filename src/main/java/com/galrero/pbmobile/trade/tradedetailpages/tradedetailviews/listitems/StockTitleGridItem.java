/*
 * Shows one name/value cell. The BaseViewHolder constructor inflates the layout and calls
 * assignViews, so both text views are found before any setter can run. Each setter sets the
 * value's text colour again, so a cell that showed a coloured value and then a plain one does not
 * keep the old colour.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * Cell of the futures positions page's title grid: a name over a value.
 */
public class StockTitleGridItem extends BaseViewHolder<FragmentActivity> {

    /**
     * These fields must stay without initialisers. assignViews runs inside super(), before field
     * initialisers run, so an initialiser would overwrite the found views with null.
     */
    private TextView nameView;
    private TextView valueView;

    public StockTitleGridItem(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void assignViews(View rootView) {
        nameView = (TextView) findViewById(R.id.tv_stock_title_name);
        valueView = (TextView) findViewById(R.id.tv_stock_title_value);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_stock_title_grid_item;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setValue(String value) {
        // The default colour is applied on every call, which clears a colour left by the
        // two-argument overload.
        valueView.setTextColor(mActivity.getResources().getColor(R.color.pb_color17));
        valueView.setText(value);
    }

    /**
     * Shows the value in the given colour (gains and losses).
     */
    public void setValue(String value, int colorResId) {
        valueView.setTextColor(mActivity.getResources().getColor(colorResId));
        valueView.setText(value);
    }
}
