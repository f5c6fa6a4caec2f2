package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Horizontal scroller of a quote list row or header. The one touched becomes the activity's
 * mTouchView, and its scrolls are passed to PbBaseActivity.onScrollChanged, which moves the
 * other registered rows along.
 */
public class PbCHScrollView extends HorizontalScrollView
{
    public PbCHScrollView(Context context)
    {
        super(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbCHScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** The PbBaseActivity this view sits in, or null. */
    protected PbBaseActivity getBaseActivity()
    {
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper)
        {
            if (ctx instanceof PbBaseActivity)
            {
                return (PbBaseActivity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        PbBaseActivity activity = getBaseActivity();
        if (activity != null)
        {
            // Set on every touch, so the row touched last drives the others.
            activity.mTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        PbBaseActivity activity = getBaseActivity();
        // Only the row being dragged drives the others.
        if (activity != null && activity.mTouchView == this)
        {
            activity.onScrollChanged(l, t, oldl, oldt);
        }
        else
        {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
