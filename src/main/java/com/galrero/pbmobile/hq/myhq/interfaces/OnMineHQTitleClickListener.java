package com.galrero.pbmobile.hq.myhq.interfaces;

/**
 * Implemented by the market pages shown inside "my quotes": a tap on one of the page's tabs in
 * the "my quotes" title bar selects the page's tab at that index.
 */
public interface OnMineHQTitleClickListener
{
    /** Shows the tab at index now. */
    void onMineHQTitleItemClick(int index);

    /** Records index as the current tab without showing it. */
    void setMineHQCurrentIndex(int index);

    /** Shows the tab at index once the page is next shown. */
    void showMineHQPageByIndex(int index);
}
