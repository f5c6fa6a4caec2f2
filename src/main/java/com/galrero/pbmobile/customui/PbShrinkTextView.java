/*
 * TextView that chooses its text size during onMeasure. Each time, it starts from the base size
 * and lowers the paint size one pixel at a time until the text fits the width left after padding,
 * then applies that size. mBaseTextSize keeps the size set from XML or setTextSize, so text that
 * fits again returns to full size.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Table cell of the T-quote lists: when its text does not fit, it is drawn at a smaller size
 * (down to half the set size) instead of being cut.
 */
public class PbShrinkTextView extends TextView
{
    private float mBaseTextSize;

    public PbShrinkTextView(Context context)
    {
        this(context, null);
    }

    public PbShrinkTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mBaseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        mBaseTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified or zero width gives no limit to fit, so the current size is left as it
        // is.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0)
        {
            int room = width - getPaddingLeft() - getPaddingRight();
            String text = getText() == null ? "" : getText().toString();
            float size = mBaseTextSize;
            getPaint().setTextSize(size);
            // Example: with a base of 30 px, 100 px of room and text 120 px wide at 30 px, the
            // size drops until the text fits or reaches 15, where the loop stops even if the text
            // still overflows.
            while (room > 0 && size > mBaseTextSize / 2 && getPaint().measureText(text) > room)
            {
                size -= 1;
                getPaint().setTextSize(size);
            }
            if (size != getTextSize())
            {
                // Calls super rather than this class's setTextSize, so the shrunk size never
                // replaces mBaseTextSize.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
