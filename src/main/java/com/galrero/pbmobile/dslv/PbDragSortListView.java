/*
 * Lets rows be dragged by their handle. The drag state is the row view, its adapter position and
 * the touch-down point. onInterceptTouchEvent records this state on a down event that lands on a
 * handle; a non-null mDragView means a drag is in progress. onTouchEvent then slides that row by
 * translation only, so the layout and the adapter stay untouched while dragging. On release it
 * restores the row, clears the state, and reports either a remove or a drop.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * List whose rows can be reordered by dragging their handle (the row's view with id
 * drag_handle): the row follows the finger, and on release the DropListener is told where it
 * moved from and to; the adapter does the move. A row swiped far sideways by its handle is
 * reported to the RemoveListener.
 */
public class PbDragSortListView extends ListView
{
    public interface DropListener
    {
        void drop(int from, int to);
    }

    public interface RemoveListener
    {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private boolean mDragEnabled = true;

    /**
     * Holds INVALID_POSITION whenever no drag is running.
     */
    private int mDragPosition = AdapterView.INVALID_POSITION;
    private View mDragView;
    private float mDownX;
    private float mDownY;

    public PbDragSortListView(Context context)
    {
        super(context);
    }

    public PbDragSortListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbDragSortListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener)
    {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener)
    {
        mRemoveListener = listener;
    }

    public void setDragEnabled(boolean enabled)
    {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled()
    {
        return mDragEnabled;
    }

    /** Whether (x, y) in list coordinates falls on the drag handle of row view. */
    private static boolean onHandle(View row, int x, int y)
    {
        // A row with no handle, or one whose handle is not VISIBLE, cannot start a drag.
        View handle = row.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != VISIBLE)
        {
            return false;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        // The handle may sit in a nested layout: move its rectangle up to row coordinates.
        View parent = (View) handle.getParent();
        while (parent != null && parent != row)
        {
            // getHitRect is in the handle's parent's coordinates, so each ancestor's offset is
            // added until the row is reached. For example, a handle at left 10 inside a layout at
            // left 200 ends up at left 210.
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        // The list coordinates are made relative to the row before testing the rectangle.
        return rect.contains(x - row.getLeft(), y - row.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Only a down event can start a drag. Returning true below sends this gesture's events to
        // onTouchEvent instead of to the row.
        if (mDragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != AdapterView.INVALID_POSITION)
            {
                // getChildAt takes an index among visible children, hence the adjustment by the
                // first visible position.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null && onHandle(row, x, y))
                {
                    mDragPosition = position;
                    mDragView = row;
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // The lowered alpha marks the dragged row and is set back to 1 on release or
                    // cancel.
                    row.setAlpha(0.7f);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // With no drag running, the list scrolls and handles clicks as usual.
        if (mDragView == null)
        {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // The row is only moved on screen, relative to where the finger went down; its
                // place in the list does not change.
                mDragView.setTranslationY(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View row = mDragView;
                int from = mDragPosition;
                row.setTranslationY(0);
                row.setAlpha(1f);
                // The drag state is cleared before any listener runs; a cancel only restores the
                // row and reports nothing.
                mDragView = null;
                mDragPosition = AdapterView.INVALID_POSITION;
                if (ev.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    return true;
                }
                // A removal needs more than half the list width sideways while staying within one
                // row height vertically. For example, on a 1080 px wide list that is over 540 px
                // sideways.
                if (mRemoveListener != null && Math.abs(ev.getX() - mDownX) > getWidth() / 2f
                        && Math.abs(ev.getY() - mDownY) < row.getHeight())
                {
                    mRemoveListener.remove(from);
                    return true;
                }
                // y is clamped into the list, and x is taken at the centre, so a finger that left
                // the list sideways or past an edge still points at a row. For example, y = -30
                // becomes 0.
                int y = (int) Math.max(0, Math.min(ev.getY(), getHeight() - 1));
                int to = pointToPosition(getWidth() / 2, y);
                if (to == AdapterView.INVALID_POSITION)
                {
                    // If no row is there, such as in a gap below the last row, the drop goes to
                    // the first visible row when the finger is above the list and to the last
                    // visible row otherwise.
                    to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // from and to may be equal; the listener is called in that case too.
                if (mDropListener != null && to != AdapterView.INVALID_POSITION)
                {
                    mDropListener.drop(from, to);
                }
                return true;
            default:
                // Other actions are swallowed while a drag is running.
                return true;
        }
    }
}
