/*
 * Horizontal scroller that lets its own scrolling intercept touch events only when more than four
 * child titles were reported through setChildTitleCounts; otherwise child views keep the gestures.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 子标题数量超过4个时才拦截滑动事件
 */
public class PbTradeHorizontalScrollView extends HorizontalScrollView {
    private int childTitleCount;


    public PbTradeHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public PbTradeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbTradeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {

    }

    public void setChildTitleCounts(int counts) {
        childTitleCount = counts;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The count starts at 0, so nothing is intercepted until it is set; with 5 titles the
        // normal check decides, and with 4 the method returns false without calling super.
        return childTitleCount > 4 && super.onInterceptTouchEvent(ev);
    }

}
