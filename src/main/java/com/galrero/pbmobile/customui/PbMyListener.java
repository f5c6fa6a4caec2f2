package com.galrero.pbmobile.customui;

/**
 * Pull listener of the quote overview and index pages. Their data arrives by push, so a pull
 * has nothing to fetch: the refresh ends at once and the content springs back.
 */
public class PbMyListener implements PbPullToRefreshLayout.OnRefreshListener
{
    @Override
    public void onRefresh(PbPullToRefreshLayout pullToRefreshLayout)
    {
        // The refresh ends inside onRefresh itself, so the content springs back on the same
        // release.
        pullToRefreshLayout.refreshFinish(PbPullToRefreshLayout.SUCCEED);
    }
}
