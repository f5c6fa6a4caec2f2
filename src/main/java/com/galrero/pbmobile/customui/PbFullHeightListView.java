package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for lists placed inside a scrolling detail page
 * (a normal ListView there would show a single row).
 */
public class PbFullHeightListView extends ListView
{
    public PbFullHeightListView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // AT_MOST with a huge size makes ListView measure every row. The shift keeps the size
        // within the 30 bits a MeasureSpec holds beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
