package com.galrero.pbmobile.trade.tradedetailpages;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

/**
 * Base of the futures trade detail tabs (entrust, dealings, positions). On initData it picks up
 * the trade module as mTrade.
 */
public abstract class PbTradeDetailBaseFragment<VIEWHOLDER extends BaseViewHolder> extends PbTradeBaseFragment<VIEWHOLDER> {

    /** The trade module; null when no trade module is running. */
    protected PbTradeRequestService mTrade;

    @Override
    public void initData() {
        // The cast passes null through, so mTrade is null whenever queryModule leaves mModuleObj
        // unset; subclasses must check it before sending requests.
        super.initData();
        PbModuleObject tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        mTrade = (PbTradeRequestService) tradeModule.mModuleObj;
    }
}
