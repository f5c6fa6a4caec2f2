/*
 * Vertical LinearLayout that turns a downward drag into a translation of its children while the
 * first child is scrolled to its top. onInterceptTouchEvent records the down position. Once a move
 * goes further down than the touch slop and no refresh is running, it takes over the gesture, and
 * onTouchEvent then moves the children by half the finger distance. On release at or beyond 60 dp
 * the children are held at 60 dp, mRefreshing is set and the listener is called; otherwise they
 * snap back to 0. refreshFinish clears both mRefreshing and the offset, which lets the next pull
 * start.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Layout whose content can be pulled down when it is scrolled to the top. Released past the
 * threshold, it stays pulled and calls the refresh listener until refreshFinish is called.
 */
public class PbPullToRefreshLayout extends LinearLayout
{
    public interface OnRefreshListener
    {
        void onRefresh(PbPullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final float PULL_RATIO = 0.5f;

    private OnRefreshListener mListener;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private float mDownY;
    private float mPullDistance;
    private boolean mPulling;
    private boolean mRefreshing;

    public PbPullToRefreshLayout(Context context)
    {
        this(context, null);
    }

    public PbPullToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Threshold in pixels; at density 2 it is 120 px, which a drag reaches after 240 px of
        // finger travel at PULL_RATIO 0.5.
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    public boolean isRefreshing()
    {
        return mRefreshing;
    }

    /**
     * Ends a refresh and lets the content spring back; refreshResult is SUCCEED or FAIL.
     */
    public void refreshFinish(int refreshResult)
    {
        mRefreshing = false;
        // The offset goes back to 0 at once; nothing here animates it.
        setContentOffset(0);
    }

    private View content()
    {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop()
    {
        View child = content();
        // A child that cannot scroll up is at its top. With no child at all, a pull is always
        // allowed.
        return child == null || !child.canScrollVertically(-1);
    }

    private void setContentOffset(float offset)
    {
        mPullDistance = offset;
        for (int i = 0; i < getChildCount(); i++)
        {
            // Every child is shifted, not only the first one, which alone decides whether a pull
            // may start.
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Each gesture starts unpulled, so a pull never carries over from the previous
                // touch.
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a refresh holds the content, new pulls are ignored so the held offset is
                // not disturbed.
                if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && contentAtTop())
                {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the child and sends it to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event lets the later moves of the gesture arrive here when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling)
                {
                    // The offset is measured from the down point, halved and kept non-negative, so
                    // dragging back up past the start leaves it at 0.
                    setContentOffset(Math.max(0, (ev.getY() - mDownY) * PULL_RATIO));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling && mPullDistance >= mRefreshDistance && mListener != null)
                {
                    // Set before the listener is called, so a listener that finishes at once, as
                    // PbMyListener does, leaves the state cleared and the offset at 0 when this
                    // returns.
                    mRefreshing = true;
                    setContentOffset(mRefreshDistance);
                    mListener.onRefresh(this);
                }
                else
                {
                    setContentOffset(0);
                }
                // Cleared in both outcomes, so the next gesture must cross the slop again before
                // it can move the content.
                mPulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
