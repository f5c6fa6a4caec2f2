package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Option deals page: queries the day's deals (6013) whenever it is shown and lists them.
 */
public class PbQQTradeChengJiaoFragment extends PbTradeBaseFragment<OptionDealingsViewHolder> {

    private OptionDealingsAdapter dealingsAdapter;

    @Override
    public void initData() {
        super.initData();
        dealingsAdapter = new OptionDealingsAdapter(getContext());
        viewHolder.setAdapter(dealingsAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (functionNO == 6013) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            JSONObject rows = tradeData == null ? null : tradeData.GetDRCJ();
            if (rows != null) {
                dealingsAdapter.setResultData((JSONArray) rows.get("data"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        PbJYDataManager.getInstance().Request_DRCJ(-1, mOwner, mReceiver);
    }

    public void selfUpdate() {
        requestDeals();
    }

    @Override
    protected OptionDealingsViewHolder getViewHolder() {
        return new OptionDealingsViewHolder(getContext());
    }

    @Override
    protected int getOwner() {
        return 902202;
    }

    @Override
    protected int getReceiver() {
        return 902202;
    }

    @Override
    protected int getPagerId() {
        return 902202;
    }
}
