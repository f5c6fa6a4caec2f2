/*
 * Binds a trade list layout: the header row, the ListView and the column titles taken from
 * TradeConfManager's dealing titles. The base holder turns these titles into weighted header cells
 * by calling the initListTitles override here. Callers attach the row adapter through setAdapter.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

public class DealingsViewHolder extends EntrustAndDealingBaseViewHolder<FragmentActivity> {
    private LinearLayout headerLayout;
    private ListView listView;

    public DealingsViewHolder(FragmentActivity mActivity) {
        super(mActivity);
    }

    /**
     * Requires assignViews to have run first, because listView stays null until then.
     */
    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    protected void assignViews(View view) {
        headerLayout = (LinearLayout) findViewById(R.id.ll_order_list_header);
        listView = (ListView) findViewById(R.id.lv_trade_dealings);
    }

    @Override
    public void initListTitles() {
        if (PbTradeDetailUtils.isListEmpty(getTitles())) {
            return;
        }

        // Columns 0 to 3 have fixed weights, any later column gets 240, and only column 0 is
        // left-aligned. With five titles the weights sum to 260+130+204+176+240 = 1010, so the
        // first cell takes 260/1010 of the header width.
        for (int i = 0; i < getTitles().size(); i++) {
            float weight = 240f;
            int gravity = Gravity.RIGHT;

            if (i == 0) {
                weight = 260f;
                gravity = Gravity.LEFT;
            } else if (i == 1) {
                weight = 130f;
            } else if (i == 2) {
                weight = 204f;
            } else if (i == 3) {
                weight = 176f;
            }

            addTitleCell(getTitleContainer(), getTitles().get(i), weight, gravity);
        }

    }

    @Override
    protected List<String> getTitles() {
        return TradeConfManager.getInstance().getdealingTitles();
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
        return R.layout.pb_jy_qh_cj_fragment;
    }
}
