package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Grid of the extra fields shown when a row of the stock deals list is expanded; the fields come from the
 * "extraInfo" entry of the stock deals column config.
 */
public class StockDealingsExtraInfoAdapter extends BaseExtraInfosAdapter {

    public StockDealingsExtraInfoAdapter(Context context, GridView gridView, JSONObject item) {
        super(context, gridView, item);
    }

    @Override
    protected JSONArray getConfigJson() {
        // The whole deals config: the base picks its "extraInfo" entry, so the expanded grid and
        // the list read one array.
        return StockConfig.getInstance().getDealingsJson();
    }
}
