package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Told which button of the order page's bottom radio group is now checked.
 */
public interface OnBottomViewChangedListener {

    /**
     * @param index index of the checked button (0 to 6)
     */
    void onRadioChecked(int index);
}
