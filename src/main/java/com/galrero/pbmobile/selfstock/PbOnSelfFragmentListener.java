package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Implemented by the main activity hosting the watch list: it keeps the list's header and row
 * scrollers so they scroll sideways together.
 */
public interface PbOnSelfFragmentListener
{
    /**
     * Forgets every registered scroller.
     */
    void clearSelfHScrollView();

    /**
     * Registers a scroller, such as the header's, to move with the others.
     */
    void addSelfHScrollView(PbCHScrollView scrollView);

    /** Registers a row's scroller, aligned with the others after listView lays it out. */
    void addSelfHViews(PbCHScrollView hscrollView, ListView listView);

    /** Scrolls every registered scroller back to the start. */
    void resetToPosSelf();
}
