package com.galrero.pbmobile.trade.optionandstockpages.stocks.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionHeaderItem;

/**
 * Cell of the stock position page's header grid (a title over a value), laid out like the option
 * one.
 */
public class StockPositionHeaderItem extends OptionPositionHeaderItem {
    /**
     * Adds nothing: the option cell's layout and binding are used as they are.
     */
    public StockPositionHeaderItem(Context activity) {
        super(activity);
    }
}
