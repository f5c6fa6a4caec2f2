package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Grid of the extra fields shown when a row of the option orders list is expanded; the fields come from the
 * "extraInfo" entry of the option orders column config.
 */
public class OptionEntrustExtraInfoAdapter extends BaseExtraInfosAdapter {

    public OptionEntrustExtraInfoAdapter(Context context, GridView gridView, JSONObject item) {
        super(context, gridView, item);
    }

    @Override
    protected JSONArray getConfigJson() {
        // The same config as the orders list; the base takes its "extraInfo" entry.
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
