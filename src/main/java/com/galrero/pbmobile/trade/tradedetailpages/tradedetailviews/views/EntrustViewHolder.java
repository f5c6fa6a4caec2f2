/*
 * Binds a trade list layout whose header titles and cell count come from TradeConfManager's
 * entrust titles. It keeps the adapter it attaches so it can later hand that adapter JSON data and
 * trigger a refresh. The base class builds the header cells through the initListTitles override
 * here. setEntrustListAdapter must run before notifyDataSetChanged or setListData.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

import net.minidev.json.JSONArray;

public class EntrustViewHolder extends EntrustAndDealingBaseViewHolder<FragmentActivity> {
    private LinearLayout headerLayout;
    private ListView listView;
    private BaseTradeAdapter adapter;

    public EntrustViewHolder(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    protected int getTitleCellCounts() {
        return TradeConfManager.getInstance().getEntrustTitles().size();
    }

    @Override
    protected void assignViews(View view) {
        headerLayout = (LinearLayout) findViewById(R.id.ll_order_list_header);
        listView = (ListView) findViewById(R.id.lv_trade_detail_entrust);
    }

    @Override
    public List<String> getTitles() {
        return TradeConfManager.getInstance().getEntrustTitles();
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    protected LinearLayout getTitleContainer() {
        return headerLayout;
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_jy_qh_wt_fragment;
    }

    /**
     * Stores the adapter as well as attaching it; the adapter field stays null until this runs.
     */
    public void setEntrustListAdapter(BaseTradeAdapter adapter) {
        listView.setAdapter(adapter);
        this.adapter = adapter;
    }

    @Override
    public void initListTitles() {
        if (PbTradeDetailUtils.isListEmpty(getTitles())) {
            return;
        }

        for (int i = 0; i < getTitles().size(); i++) {
            // Columns 0 to 3 have fixed weights and later columns 156 each. Column 0 is
            // left-aligned, column 3 centered and the rest right-aligned. Five titles sum to
            // 250+134+231+240+156 = 1011, so column 3 gets 240/1011 of the width.
            float weight = 156f;
            int gravity = Gravity.RIGHT;

            if (i == 0) {
                weight = 250f;
                gravity = Gravity.LEFT;
            } else if (i == 1) {
                weight = 134f;
            } else if (i == 2) {
                weight = 231f;
            } else if (i == 3) {
                weight = 240f;
                gravity = Gravity.CENTER;
            }

            addTitleCell(getTitleContainer(), getTitles().get(i), weight, gravity);
        }

    }

    public void notifyDataSetChanged() {
        // Throws NullPointerException if called before setEntrustListAdapter.
        adapter.notifyDataSetChanged();
    }

    public void setListData(JSONArray result) {
        // Data reaches the adapter only when it is an EntrustListAdapter; with any other adapter
        // type the call does nothing.
        if (this.adapter instanceof EntrustListAdapter) {
            this.adapter.setResultData(result);
        }
    }

}
