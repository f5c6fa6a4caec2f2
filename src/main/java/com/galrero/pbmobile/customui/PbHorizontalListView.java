/*
 * AdapterView that lays every adapter item out in one row and scrolls by shifting each child's
 * left edge by mScrollX instead of using the View's own scroll. setAdapter and the data observer
 * set mDataChanged. The next onLayout then rebuilds all children from the adapter, places them,
 * and records the total width in mContentWidth, which bounds every scroll. Drags call scrollToX
 * directly. Flings start the Scroller, which computeScroll polls each frame. Every scroll step
 * requests a layout, because positions are applied only in onLayout. Views are not recycled;
 * getView always receives a null convert view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal row of adapter items (the title tabs of the quote lists). Every item of the
 * adapter is a child, laid out left to right at its measured width; the row scrolls sideways
 * when it is wider than the view, and a tap on an item calls the item click listener.
 */
public class PbHorizontalListView extends AdapterView<ListAdapter>
{
    private ListAdapter mAdapter;
    private int mScrollX = 0;
    private int mContentWidth = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private boolean mDataChanged = true;

    /**
     * A change and an invalidation are handled the same way: the children are rebuilt on the next
     * layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated()
        {
            mDataChanged = true;
            requestLayout();
        }
    };

    public PbHorizontalListView(Context context)
    {
        this(context, null);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Touching the row stops a fling that is still running.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // distanceX is positive when the finger moves left, so the offset grows; scrollToX
                // clamps the result.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // The velocity is negated because a fling to the left, which has negative
                // velocity, must increase the offset; the fling is bounded to the range from 0 to
                // maxScrollX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Children were added in adapter order, so child index i is adapter position i.
                // Their left and right edges already include the scroll shift, so comparing them
                // with the tap's view x finds the tapped item.
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
                    {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        if (mAdapter != null)
        {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null)
        {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter always starts scrolled fully to the left.
        mScrollX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView()
    {
        // This view has no selected view, so it always returns null.
        return null;
    }

    @Override
    public void setSelection(int position)
    {
        scrollToIndex(position);
    }

    /**
     * Scrolls just enough to bring item index fully into view.
     */
    public void scrollToIndex(final int index)
    {
        // Before the new data is laid out, the children are missing or stale. The scroll is
        // therefore retried once, from a posted runnable. If the data is still not laid out when
        // that runnable runs, the request is dropped.
        if (mDataChanged || getChildCount() == 0)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mDataChanged && getChildCount() > 0)
                    {
                        scrollToIndex(index);
                    }
                }
            });
            return;
        }
        if (index < 0 || index >= getChildCount())
        {
            return;
        }
        View child = getChildAt(index);
        // Adding mScrollX turns the on-screen left edge into a content position. For example, with
        // a scroll of 100, a child at screen x 1000 and 200 px wide spans 1100 to 1300. In a 1080
        // px view, 1300 is past 1180, so the target becomes 220. A child at screen x -40 has
        // content left 60, which is below 100, so the target becomes 60.
        int left = child.getLeft() + mScrollX;
        int right = left + child.getWidth();
        int target = mScrollX;
        if (left < mScrollX)
        {
            target = left;
        }
        else if (right > mScrollX + getWidth())
        {
            target = right - getWidth();
        }
        // Any fling in progress is stopped so the animation starts from the current offset.
        mScroller.forceFinished(true);
        mScroller.startScroll(mScrollX, 0, target - mScrollX, 0);
        postInvalidateOnAnimation();
    }

    private int maxScrollX()
    {
        return Math.max(0, mContentWidth - getWidth());
    }

    private void scrollToX(int x)
    {
        // For example, a maximum of 300 turns x values of -50 and 400 into 0 and 300. An unchanged
        // value skips the relayout.
        int clamped = Math.max(0, Math.min(x, maxScrollX()));
        if (clamped != mScrollX)
        {
            mScrollX = clamped;
            // A new offset only takes effect when onLayout places the children again.
            requestLayout();
        }
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            // Each animation frame goes through the same clamp as a drag.
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An exact height is used as given. Otherwise every adapter item is inflated and measured
        // just to find the tallest; these views are separate from the children that onLayout adds.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            // Wraps the tallest item.
            int tallest = 0;
            if (mAdapter != null)
            {
                for (int i = 0; i < mAdapter.getCount(); i++)
                {
                    View child = mAdapter.getView(i, null, this);
                    measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    tallest = Math.max(tallest, child.getMeasuredHeight());
                }
            }
            // Under AT_MOST, the tallest item is capped at the allowed height.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
            {
                tallest = Math.min(tallest, height);
            }
            setMeasuredDimension(getMeasuredWidth(), tallest);
        }
    }

    private void measureItem(View child, int heightSpec)
    {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Only a positive fixed width is honoured. Wrap-content and match-parent both measure
        // unspecified, so an item takes its natural width and never fills the row.
        int widthSpec = (lp != null && lp.width > 0)
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (mAdapter == null)
        {
            removeAllViewsInLayout();
            return;
        }
        if (mDataChanged)
        {
            // Every child is discarded and recreated from the adapter whenever the data changes.
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++)
            {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null)
                {
                    // Items without layout params get wrap-content width and match-parent height.
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // The true flag skips a new layout request, since this call already runs inside a
                // layout pass.
                addViewInLayout(child, -1, lp, true);
            }
            mDataChanged = false;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Every layout measures each child again at exactly the row height, so the children
            // match the row's current height.
            measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int w = child.getMeasuredWidth();
            // Each child is placed at its running content position minus the scroll, so items
            // scrolled past the left edge get negative lefts.
            child.layout(x - mScrollX, 0, x - mScrollX + w, height);
            x += w;
        }
        mContentWidth = x;
        // When the content has shrunk below the current offset, the offset is pulled back and a
        // second layout places the children at the new offset.
        if (mScrollX > maxScrollX())
        {
            mScrollX = maxScrollX();
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Children are plain items; the view handles all gestures itself.
        mGesture.onTouchEvent(ev);
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Events the detector does not consume fall through to the default AdapterView handling.
        return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
