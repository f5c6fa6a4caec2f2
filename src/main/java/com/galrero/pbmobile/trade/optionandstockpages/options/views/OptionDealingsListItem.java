package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

/**
 * Row of the option deals list: the cells of the deals column config, with no cancel button.
 */
public class OptionDealingsListItem<C extends Context> extends BaseListItemViewHolder<C> {
    public OptionDealingsListItem(C activity) {
        super(activity);
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        // a deal cannot be cancelled
        setCancelBtnShown(false);
    }

    @Override
    protected JSONArray getConfigArray() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }
}
