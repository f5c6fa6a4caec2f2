package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;

/**
 * Quote page of stock options (page 801200): the T-quote of PbTQuoteBaseFragment on the stock
 * option data.
 */
public class PbQiQuanFragment extends PbTQuoteBaseFragment
{
    @Override
    protected PbHQDataQiQuan getOptionData()
    {
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    @Override
    protected boolean isStockOption()
    {
        // True selects the stock option title columns for the header cells.
        return true;
    }

    @Override
    protected int getTQuotePageId()
    {
        // This page id is also the owner and receiver of its subscription.
        return 801200;
    }
}
