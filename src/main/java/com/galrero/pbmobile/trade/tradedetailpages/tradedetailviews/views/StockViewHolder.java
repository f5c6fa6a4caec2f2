/*
 * Holds the two views of the positions page. The adapters are built elsewhere and passed in
 * through the setters, and getListView gives callers direct access to the list. Both views are
 * found in assignViews, which the BaseViewHolder constructor calls, so the setters work as soon as
 * construction returns.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockInfoTitleGridAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * Futures positions page: a grid of account values over the list of held contracts.
 */
public class StockViewHolder extends BaseViewHolder<FragmentActivity> {

    /**
     * These fields have no initialisers on purpose: assignViews sets them during super(), and an
     * initialiser would then reset them to null.
     */
    private GridView titleGrid;
    private ListView listView;

    public StockViewHolder(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void assignViews(View rootView) {
        titleGrid = (GridView) findViewById(R.id.gv_qh_stock_title);
        listView = (ListView) findViewById(R.id.lv_qh_stock);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_qh_stock_fragment;
    }

    public void setGridAdapter(StockInfoTitleGridAdapter adapter) {
        titleGrid.setAdapter(adapter);
    }

    public void setListAdapter(StockListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListView getListView() {
        return listView;
    }
}
