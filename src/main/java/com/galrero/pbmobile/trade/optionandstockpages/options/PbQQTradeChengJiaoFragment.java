/*
 * Gives the shared deals page its option-specific parts. The base initData calls
 * createDealingsAdapter, which attaches the adapter to the view holder that getViewHolder builds.
 * The three id getters return one shared value.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.optionandstockpages.BaseDealingsFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsViewHolder;

/**
 * Option deals page: queries the day's deals (6013) whenever it is shown and lists them.
 */
public class PbQQTradeChengJiaoFragment extends BaseDealingsFragment<OptionDealingsViewHolder> {

    /**
     * This uses viewHolder, so it relies on the holder being set before the base initData calls
     * it.
     */
    @Override
    protected OptionDealingsAdapter createDealingsAdapter() {
        OptionDealingsAdapter dealingsAdapter = new OptionDealingsAdapter(getContext());
        viewHolder.setAdapter(dealingsAdapter);
        return dealingsAdapter;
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
