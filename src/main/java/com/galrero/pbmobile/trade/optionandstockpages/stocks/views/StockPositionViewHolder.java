/*
 * Holds the stock position page, which has two adapters: a StockPositionHeaderAdapter fills the
 * header grid and a StockPositionAdapter fills the content list. The argument type picks between
 * the two setAdapter overloads. The page uses its own layout, and assignViews finds the grid after
 * the base has assigned its views.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;

/**
 * Stock position page: the column titles of the stock position config, the header grid of account
 * values and the positions list.
 */
public class StockPositionViewHolder extends BaseOptionStockViewHolder<Context> {
    /**
     * Null until assignViews runs, so getHeaderGridView returns null and the header setAdapter
     * fails if called before then.
     */
    private GridView headerGridView;

    public StockPositionViewHolder(Context activity) {
        super(activity);
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    public void setAdapter(StockPositionHeaderAdapter headerAdapter) {
        headerGridView.setAdapter(headerAdapter);
    }

    public void setAdapter(StockPositionAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        return StockConfig.getInstance().getPositionJson();
    }

    @Override
    protected void assignViews(View rootView) {
        super.assignViews(rootView);
        // Runs after super.assignViews so the base views are assigned too; gv_position_header must
        // exist in the layout getViewResId returns.
        headerGridView = (GridView) findViewById(R.id.gv_position_header);
    }

    @Override
    protected int getViewResId() {
        // The layout holding the gv_position_header grid that assignViews looks up.
        return R.layout.pb_option_stock_position;
    }
}
