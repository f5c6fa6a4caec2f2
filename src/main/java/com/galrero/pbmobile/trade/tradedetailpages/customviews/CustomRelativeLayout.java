/*
 * Layout that ignores touches in a strip along its bottom edge, so taps there are not treated as
 * clicks or presses on it. The strip height comes from the disable_area_height attribute when the
 * view is built, or from setDisableHeight later. onTouchEvent compares each event's y against the
 * view height minus the strip, and forwards only events above the strip to the normal
 * RelativeLayout handling.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

/**
 * 说明：
 * 该自定义RelativeLayout添加一个value(disableAreaHeight)来标识整个控件底部禁止点击事件的区域。这样就可以避免和其下方
 * 的成员产生错位点击事件。 可通过属性disable_area_height设置，默认值为20.
 * 可以通过setDisableHeight(int value)来切换标识.
 *
 */
public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Strip height in pixels, compared directly with MotionEvent y; the constructor overwrites
     * this initial value with the one read from attributes.
     */
    int disableAreaHeight = 20;

    public void setDisableHeight(int disableAreaHeight) {
        this.disableAreaHeight = disableAreaHeight;
    }

    public CustomRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyledAttributes(attrs);
    }

    /**
     * getDimension converts the attribute to pixels; when the attribute is absent, the fallback 20
     * is used as raw pixels; the TypedArray is recycled once read.
     */
    private void readStyledAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout);
        disableAreaHeight = (int) typedArray.getDimension(R.styleable.CustomRelativeLayout_disable_area_height, 20);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(!isClickable()) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        boolean isOutside = false;
        // With a height of 100 and a strip of 20, a y of 80 or less counts as isOutside (above the
        // strip), while a y of 85 does not.
        if(y <= getHeight() - disableAreaHeight) {
            isOutside = true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(isOutside) setPressed(true);
                else setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if(isOutside) setPressed(true);
                else setPressed(false);
                break;
            // UP above the strip goes to super.onTouchEvent, as DOWN and MOVE do, which performs
            // the click and clears the pressed state.
            case MotionEvent.ACTION_UP:
                if(isOutside) {
                    return super.onTouchEvent(event);
                }
                else return false;
                default:
                    break;
        }
        // Returning false for a DOWN inside the strip tells the parent this view does not want the
        // gesture, so it receives none of that gesture's later events.
        if(isOutside) {
            return super.onTouchEvent(event);
        }
        else {
            return false;
        }
    }
}
