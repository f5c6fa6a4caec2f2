/*
 * Gives the shared option and stock page holder the orders column config for its titles. It also
 * connects the orders adapter to the holder's content list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;

/**
 * Option orders page: the column titles of its config over the list.
 */
public class OptionEntrustViewHolder extends BaseOptionStockViewHolder<Context> {

    public OptionEntrustViewHolder(Context activity) {
        super(activity);
    }

    /**
     * Accepts only the orders adapter type for this page's list.
     */
    public void setAdapter(OptionEntrustAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
