package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.pbmobile.customui.PbFullHeightListView;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

/**
 * Tick list (time, price, volume, position change, open/close) of the futures, option and
 * index detail screens and of the order screens.
 */
public class PbQhMxView extends LinearLayout
{
    /**
     * The adapter holds this same list object, so updateData changes its contents in place and
     * never replaces it.
     */
    private final ArrayList<PbCJListData> mData = new ArrayList<PbCJListData>();
    private final PbGgMxListViewAdapter mAdapter;

    /**
     * @param hidePosition true hides the position-change column
     */
    public PbQhMxView(Context context, boolean hidePosition)
    {
        super(context);
        setOrientation(VERTICAL);
        PbFullHeightListView listView = new PbFullHeightListView(context);
        mAdapter = new PbGgMxListViewAdapter(context, mData, hidePosition);
        listView.setAdapter(mAdapter);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateData(ArrayList<PbCJListData> data)
    {
        // The old rows are always dropped; a null list leaves the view empty.
        mData.clear();
        if (data != null)
        {
            mData.addAll(data);
        }
        // Runs on every update, also when the new list is null or empty, so the old rows vanish
        // from the screen.
        mAdapter.notifyDataSetChanged();
    }
}
