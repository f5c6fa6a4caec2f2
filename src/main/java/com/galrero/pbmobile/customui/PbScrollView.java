/*
 * ScrollView that forwards every onScrollChanged call, with the new and old offsets, to one
 * optional listener after the platform has handled it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the detail screens that reports each scroll offset change.
 */
public class PbScrollView extends ScrollView
{
    public interface onScrollchangedListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds at most one listener; a later set call replaces it, and null stops the reports.
     */
    private onScrollchangedListener mListener;

    public PbScrollView(Context context)
    {
        super(context);
    }

    public PbScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnScrollchangedListener(onScrollchangedListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Super runs first, so the view's own scroll handling is done before the listener sees the
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null)
        {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
