/*
 * Shows the option account's funds and positions. initData connects two adapters to the holder.
 * requestPositions sets this page's handler and then asks for funds and for positions.
 * onDataAllReturn sends each reply by function number: funds go straight to the header, and
 * positions are prepared off the main thread and then given to both the list and the header on the
 * UI thread.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import android.content.Context;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Option positions page: the account's funds (6012) in the header grid and its positions (6014)
 * in the list, both queried whenever the page is shown.
 */
public class PbQQTradeChiCangFragment extends PbTradeBaseFragment<OptionPositionViewHolder<Context>> {

    private OptionPositionAdapter positionAdapter;
    private OptionPostionHeaderAdapter headerAdapter;

    @Override
    public void initData() {
        super.initData();
        // Both adapters go to the holder through its setAdapter overloads. The header adapter also
        // needs the holder's header grid, so the holder must already exist.
        positionAdapter = new OptionPositionAdapter(getContext());
        viewHolder.setAdapter(positionAdapter);
        headerAdapter = new OptionPostionHeaderAdapter(getContext(), viewHolder.getHeaderGridView());
        viewHolder.setAdapter(headerAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Replies that arrive while there is no current account are dropped.
        if (tradeData == null) {
            return;
        }
        if (functionNO == 6012) {
            JSONObject money = tradeData.GetMoney();
            JSONArray rows = money == null ? null : (JSONArray) money.get("data");
            // Only the first funds row is shown; an empty or missing array leaves the header as it
            // is.
            if (rows != null && !rows.isEmpty()) {
                headerAdapter.setMoneyInfo((JSONObject) rows.get(0));
            }
        } else if (functionNO == 6014) {
            // the rows get the fields the list shows (days left, covered, side, gain) from the
            // data manager, which works off the main thread; the header shows their gains' sum
            post(() -> {
                JSONArray rows = OptionDataManager.getInstance().refreshPositionData();
                // A null result leaves both the list and the header unchanged.
                if (rows != null) {
                    String floatingGain = OptionDataManager.getInstance().calFloatingGain(rows);
                    // Adapter updates are made here because the rows were built on another thread.
                    runOnUiThread(() -> {
                        positionAdapter.setResultData(rows);
                        headerAdapter.setFloatingGain(floatingGain);
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips the request; onHiddenChanged sends it when the page is shown.
        if (!isHidden()) {
            requestPositions();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestPositions();
        }
    }

    private void requestPositions() {
        // The handler is set before the requests, so their replies reach this page's
        // onDataAllReturn.
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
        PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, "", "");
    }

    public void selfUpdate() {
        requestPositions();
    }

    @Override
    protected OptionPositionViewHolder<Context> getViewHolder() {
        return new OptionPositionViewHolder<>(getContext());
    }

    @Override
    protected int getOwner() {
        return 902206;
    }

    @Override
    protected int getReceiver() {
        return 902206;
    }

    @Override
    protected int getPagerId() {
        return 902206;
    }
}
