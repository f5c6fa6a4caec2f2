/*
 * Horizontal scroller that passes every scroll change on to listeners held by a
 * ScrollViewObserver. Other views implement OnScrollChangedListener and register here. After the
 * platform's own handling in onScrollChanged, each registered listener receives the new and old
 * offsets.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal scroll view that passes every change of its scroll offset to the listeners
 * registered with addOnScrollChangedListener, so linked scrollers can follow it.
 */
public class PbHScrollView extends HorizontalScrollView
{
    public interface OnScrollChangedListener
    {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /** Holds the listeners and calls them in the order added. */
    public static class ScrollViewObserver
    {
        private final List<OnScrollChangedListener> mList = new ArrayList<OnScrollChangedListener>();

        public void addOnScrollChangedListener(OnScrollChangedListener listener)
        {
            // Null listeners and listeners already in the list are ignored, so each listener is
            // called at most once per scroll change.
            if (listener != null && !mList.contains(listener))
            {
                mList.add(listener);
            }
        }

        public void removeOnScrollChangedListener(OnScrollChangedListener listener)
        {
            // Removing a listener that was never added leaves the list unchanged.
            mList.remove(listener);
        }

        public void notifyOnScrollChanged(int l, int t, int oldl, int oldt)
        {
            // The size is read on every pass, so a listener added during a notification is also
            // called in that same pass.
            for (int i = 0; i < mList.size(); i++)
            {
                mList.get(i).onScrollChanged(l, t, oldl, oldt);
            }
        }
    }

    protected ScrollViewObserver scrollObserver = new ScrollViewObserver();

    public PbHScrollView(Context context)
    {
        super(context);
    }

    public PbHScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbHScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener)
    {
        scrollObserver.addOnScrollChangedListener(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener)
    {
        scrollObserver.removeOnScrollChangedListener(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The field is assigned only after the superclass constructor returns, so a scroll
        // callback made during that constructor would find it null.
        if (scrollObserver != null)
        {
            scrollObserver.notifyOnScrollChanged(l, t, oldl, oldt);
        }
    }
}
