package com.galrero.pbmobile.hq;

import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;

/**
 * Quote page of futures options (page 801310): the T-quote of PbTQuoteBaseFragment on the
 * futures option data.
 */
public class PbQiHuoQiQuanFragment extends PbTQuoteBaseFragment
{
    @Override
    protected PbHQDataQiQuan getOptionData()
    {
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    @Override
    protected boolean isStockOption()
    {
        // False selects the futures option title columns for the header cells.
        return false;
    }

    @Override
    protected int getTQuotePageId()
    {
        // This page id is also the owner and receiver of its subscription.
        return 801310;
    }
}
