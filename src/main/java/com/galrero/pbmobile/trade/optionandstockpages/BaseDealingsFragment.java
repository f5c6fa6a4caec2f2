package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;

import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Deals page of the option and stock accounts: queries the day's deals (6013) whenever it is shown
 * and lists them. Subclasses make the view holder and the list adapter and give the page ids.
 */
public abstract class BaseDealingsFragment<VIEWHOLDER extends BaseViewHolder> extends PbTradeBaseFragment<VIEWHOLDER> {

    private BaseTradeAdapter<Object, ?, Context> dealingsAdapter;

    @Override
    public void initData() {
        super.initData();
        // Called after super.initData, because the option subclass's adapter factory uses
        // viewHolder.
        dealingsAdapter = createDealingsAdapter();
    }

    /**
     * Makes the deals list adapter and sets it on the view holder's list; called from initData.
     */
    protected abstract BaseTradeAdapter<Object, ?, Context> createDealingsAdapter();

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (functionNO == 6013) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // With no current account or no deals data, the list keeps what it showed.
            JSONObject rows = tradeData == null ? null : tradeData.GetDRCJ();
            if (rows != null) {
                dealingsAdapter.setResultData((JSONArray) rows.get("data"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for a hidden tab; only the visible page queries.
        if (!isHidden()) {
            requestDeals();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestDeals();
        }
    }

    private void requestDeals() {
        // Replies are pointed at this page's handler before every request, because the data
        // manager is shared.
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        PbJYDataManager.getInstance().Request_DRCJ(-1, mOwner, mReceiver);
    }

    public void selfUpdate() {
        requestDeals();
    }
}
