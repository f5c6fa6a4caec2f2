/*
 * Lets the user reorder grid cells by dragging. A long press starts a drag only when the adapter
 * is a PbDragAdapter; it records the cell and its position and fades the cell. Later touch moves
 * shift that cell by the finger's offset from the touch-down point. On release over a cell, the
 * adapter's exchange moves the entry there. Release or cancel during a drag restores the cell and
 * clears the drag state.
 */
package com.galrero.pbmobile.hq.myhq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.hq.myhq.adapter.PbDragAdapter;

/**
 * Full-height grid of the user's "my quotes" tabs. A long press picks a tab up; it follows the
 * finger over the grid and, when released over another tab, is moved there (PbDragAdapter.exchange).
 */
public class PbDragGridView extends PbMyGridView
{
    /**
     * INVALID_POSITION together with a null mDragView means no drag is in progress.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private View mDragView;
    private float mDownX;
    private float mDownY;

    public PbDragGridView(Context context)
    {
        super(context);
        init();
    }

    public PbDragGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PbDragGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setOnItemLongClickListener(new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false leaves the long press unhandled, so no drag starts with any
                // other adapter.
                if (!(getAdapter() instanceof PbDragAdapter))
                {
                    return false;
                }
                mDragPosition = position;
                mDragView = view;
                view.setAlpha(0.6f);
                view.bringToFront();
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The down point is also recorded here because a child may consume ACTION_DOWN, in which
        // case onTouchEvent never sees it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mDragView == null)
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                mDownX = ev.getX();
                mDownY = ev.getY();
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // The offset equals the finger's movement since touch-down: pressing at (100, 50)
                // and moving to (130, 80) shifts the cell 30 px right and 30 px down.
                mDragView.setTranslationX(ev.getX() - mDownX);
                mDragView.setTranslationY(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The target is taken at the release point before the cell's translation is reset.
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                mDragView.setTranslationX(0);
                mDragView.setTranslationY(0);
                mDragView.setAlpha(1f);
                // A cancelled gesture, or a release outside any cell, restores the cell without
                // moving entries. For example, dragging 0 onto 2 turns A, B, C into B, C, A.
                if (ev.getAction() == MotionEvent.ACTION_UP && target != AdapterView.INVALID_POSITION)
                {
                    ((PbDragAdapter) getAdapter()).exchange(mDragPosition, target);
                }
                mDragView = null;
                mDragPosition = AdapterView.INVALID_POSITION;
                return true;
            default:
                // Every other event during a drag is consumed, so the grid underneath neither
                // scrolls nor clicks.
                return true;
        }
    }
}
