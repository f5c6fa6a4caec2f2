/*
 * Adds scroll-state reporting to PbCHScrollView by watching touch events and polling the
 * horizontal offset. A move sets TOUCH_SCROLL and cancels any pending check. Lifting or cancelling
 * the touch records getScrollX and posts mScrollCheck, which reposts itself every 50 ms while the
 * offset keeps changing (FLING). Once two readings match, it sets IDLE and calls reportRest. The
 * listener gets onScrollChanged only on a real change of state, and at rest it gets onScrollStoped
 * followed by exactly one of the three edge calls.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * PbCHScrollView that also tells a listener when it starts scrolling and when it comes to rest
 * (IDLE), so lists can request the columns that came into view.
 */
public class PbObserverCHScrollView extends PbCHScrollView
{
    public enum ScrollType
    {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener
    {
        void onScrollChanged(ScrollType scrollType);

        /** The scroller came to rest; one of the three edge calls follows. */
        void onScrollStoped();

        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();
    }

    /** How often the position is compared while it may still move. */
    private static final int CHECK_DELAY_MS = 50;

    /**
     * Bound to the main looper, so mScrollCheck runs on the same thread that delivers the touch
     * events and reads getScrollX.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScrollViewListener mScrollViewListener;
    private ScrollType mScrollType = ScrollType.IDLE;
    /**
     * Offset seen at the last check; it stays -1 until the first touch is lifted.
     */
    private int mLastScrollX = -1;

    private final Runnable mScrollCheck = new Runnable()
    {
        @Override
        public void run()
        {
            // No movement in the last 50 ms counts as rest; a tap that never scrolled also lands
            // here on the first check.
            if (getScrollX() == mLastScrollX)
            {
                setScrollType(ScrollType.IDLE);
                reportRest();
            }
            else
            {
                mLastScrollX = getScrollX();
                // The offset is still changing after the finger is up, so this is a fling; the
                // check repeats until the offset holds still.
                setScrollType(ScrollType.FLING);
                mHandler.postDelayed(this, CHECK_DELAY_MS);
            }
        }
    };

    public PbObserverCHScrollView(Context context)
    {
        super(context);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStopListner(ScrollViewListener listener)
    {
        mScrollViewListener = listener;
    }

    private void setScrollType(ScrollType type)
    {
        // Repeated polls keep setting FLING; this guard sends onScrollChanged once per change
        // rather than once per poll.
        if (mScrollType != type)
        {
            mScrollType = type;
            if (mScrollViewListener != null)
            {
                mScrollViewListener.onScrollChanged(type);
            }
        }
    }

    /** Tells the listener that scrolling stopped and at which edge, if any. */
    private void reportRest()
    {
        if (mScrollViewListener == null)
        {
            return;
        }
        mScrollViewListener.onScrollStoped();
        int contentWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
        // Largest offset the content allows: an 800 px child with no padding in a 300 px view
        // gives 500, and content narrower than the view gives 0.
        int maxScroll = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
        // Left is tested first, so content that cannot scroll at all (maxScroll 0, scrollX 0)
        // reports the left edge, not the right.
        if (getScrollX() <= 0)
        {
            mScrollViewListener.onScrollToLeftEdge();
        }
        else if (getScrollX() >= maxScroll)
        {
            mScrollViewListener.onScrollToRightEdge();
        }
        else
        {
            mScrollViewListener.onScrollToMiddle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // Dropping a pending check while the finger drags keeps a short pause mid-drag
                // from being reported as rest.
                mHandler.removeCallbacks(mScrollCheck);
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Polling starts from the position at lift-off, and the first comparison comes 50
                // ms later.
                mLastScrollX = getScrollX();
                mHandler.postDelayed(mScrollCheck, CHECK_DELAY_MS);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Removes a queued check so it does not run against a view that has left the window.
        mHandler.removeCallbacks(mScrollCheck);
        super.onDetachedFromWindow();
    }
}
