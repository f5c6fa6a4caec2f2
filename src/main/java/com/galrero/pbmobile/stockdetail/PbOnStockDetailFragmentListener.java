package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * Implemented by the activity that hosts a detail fragment; the fragment hands it each new quote
 * of the shown contract so the title bar can follow.
 */
public interface PbOnStockDetailFragmentListener
{
    /**
     * Called once per incoming quote, so implementations run on every update.
     */
    void updateStockData(PbStockRecord record);
}
