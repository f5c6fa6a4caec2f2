package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;

import net.minidev.json.JSONArray;

/**
 * Header grid of the option position page: the account values that the "moneyInfo" entry of the
 * option position config lists.
 */
public class OptionPostionHeaderAdapter extends BasePositionHeaderAdapter<OptionPositionHeaderItem> {
    public OptionPostionHeaderAdapter(Context context, GridView gv) {
        super(context, gv);
    }

    @Override
    protected OptionPositionHeaderItem getItemViewHolder(Context context) {
        // Each cell of the header grid is an OptionPositionHeaderItem.
        return new OptionPositionHeaderItem(context);
    }

    @Override
    protected JSONArray getJSONConfig() {
        // The whole position config; the base reads the account fields from its "moneyInfo" entry.
        return OptionListConfigs.getInstance().getPositionJson();
    }
}
