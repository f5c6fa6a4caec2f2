/*
 * Shows trade records in a list that is always as tall as all its rows, fed by an adapter that
 * reads the shared mData list. updateData replaces that list's contents in place and then tells
 * the adapter to redraw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

/**
 * Tick list (time, price, volume) of the stock detail screen.
 */
public class PbGgMxView extends LinearLayout
{
    /**
     * The adapter is given this same list object, so the list must only be changed in place and
     * never reassigned.
     */
    private final ArrayList<PbCJListData> mData = new ArrayList<PbCJListData>();
    private final PbGgMxListViewAdapter mAdapter;

    /**
     * @param hidePosition true hides the position-change column, which stocks don't have
     */
    public PbGgMxView(Context context, boolean hidePosition)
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
        // A null argument leaves the list empty, and the view then shows no rows.
        mData.clear();
        if (data != null)
        {
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }
}
