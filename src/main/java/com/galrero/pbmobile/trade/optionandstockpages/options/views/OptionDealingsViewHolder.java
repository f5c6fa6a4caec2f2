/*
 * Gives the shared option and stock page holder the deals column config for its titles. It also
 * connects the deals adapter to the holder's content list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;

/**
 * Option deals page: the column titles of its config over the list.
 */
public class OptionDealingsViewHolder extends BaseOptionStockViewHolder<Context> {

    public OptionDealingsViewHolder(Context activity) {
        super(activity);
    }

    /**
     * Accepts only the deals adapter type for this page's list.
     */
    public void setAdapter(OptionDealingsAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }
}
