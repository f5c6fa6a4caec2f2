package com.galrero.pbmobile.hq.myhq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid as tall as all its rows, for the grids stacked in the scrolling setting page.
 */
public class PbMyGridView extends GridView
{
    public PbMyGridView(Context context)
    {
        super(context);
    }

    public PbMyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbMyGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a huge size makes GridView measure every row, so it is as tall as its
        // content. The shift keeps the size within MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
