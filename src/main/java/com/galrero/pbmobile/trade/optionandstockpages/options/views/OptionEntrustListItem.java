/*
 * A list row whose text cells are built by the base class from the entrust column config held by
 * OptionListConfigs; once they are built, the row hides its cancel button.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

public class OptionEntrustListItem<C extends Context> extends BaseListItemViewHolder<C> {
    public OptionEntrustListItem(C activity) {
        super(activity);
    }
    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
        // INVISIBLE keeps the button's space in the row, unlike setCancelBtnShown(false), which
        // uses GONE.
        getCancelBtn().setVisibility(View.INVISIBLE);
    }

    @Override
    protected JSONArray getConfigArray() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
