/*
 * A ScrollView that only takes over a touch gesture when the movement is more vertical than
 * horizontal. Horizontal drags therefore stay with the children. Every constructor builds the same
 * GestureDetector with YScrollDetector.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PbScrollViewForNoHoriz extends ScrollView
{
    private GestureDetector gestureDetector;

    public PbScrollViewForNoHoriz(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    public PbScrollViewForNoHoriz(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    public PbScrollViewForNoHoriz(Context context)
    {
        super(context);

        gestureDetector = new GestureDetector(context, new YScrollDetector());
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Every event is fed to the detector, which sees the whole gesture; it returns true only
        // when onScroll reports a mostly vertical move.
        boolean canScroll = gestureDetector.onTouchEvent(ev);

        // super is the left operand, so it always runs and keeps ScrollView's own drag tracking
        // current. For example, dx=10, dy=4 makes canScroll false, so the child keeps the drag.
        return super.onInterceptTouchEvent(ev) && canScroll;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            float temp_y = Math.abs(distanceY);
            float temp_x = Math.abs(distanceX);

            // The comparison is strict, so an exactly diagonal move (equal distances) is not
            // intercepted.
            return temp_y > temp_x;
        }
    }
}
