/*
 * Vertical LinearLayout that holds a PbFullHeightListView of news above a padded "暂无资讯" text. The
 * list handed to PbNewsReportAdapter at construction is the same one that updateData empties and
 * refills. After each refill the adapter is notified, and the text is shown only when no item
 * remains. Taps on items go to the listener passed to setOnClick.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbNews;
import com.galrero.pbmobile.stockdetail.PbNewsReportAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * News section of a detail screen: the contract's headlines with their dates, or a line saying
 * there are none. A tap on a headline goes to the listener set with setOnClick.
 */
public class PbQhDetailNewsView extends LinearLayout
{
    /**
     * This is the list instance the adapter receives; it is only changed in place and never
     * replaced.
     */
    private final List<PbNews> mNews = new ArrayList<PbNews>();
    private final PbNewsReportAdapter mAdapter;
    private final PbFullHeightListView mListView;
    private final TextView mEmptyView;

    public PbQhDetailNewsView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        mListView = new PbFullHeightListView(context);
        mAdapter = new PbNewsReportAdapter(context, mNews);
        mListView.setAdapter(mAdapter);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The empty text is visible from the start, since no data has been loaded yet.
        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无资讯");
        // 16 dp converted to pixels, for example 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mEmptyView.setPadding(pad, pad, pad, pad);
        addView(mEmptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnClick(AdapterView.OnItemClickListener listener)
    {
        mListView.setOnItemClickListener(listener);
    }

    public void updateData(List<PbNews> news)
    {
        mNews.clear();
        // A null list is treated as empty and shows the empty text.
        if (news != null)
        {
            mNews.addAll(news);
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mNews.isEmpty() ? VISIBLE : GONE);
    }
}
