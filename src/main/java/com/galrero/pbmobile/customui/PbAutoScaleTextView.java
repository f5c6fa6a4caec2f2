package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text size until the text fits its width; the size set
 * in the layout (or by setTextSize) is the largest it uses.
 */
public class PbAutoScaleTextView extends TextView
{
    /**
     * Floor of the shrink loop; text still wider than the room at this size is drawn at this size
     * anyway.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float mMaxTextSize;
    private final Paint mTestPaint = new Paint();

    public PbAutoScaleTextView(Context context)
    {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSingleLine(true);
        // getTextSize is in pixels, so the ceiling and the fitting loop both work in px.
        mMaxTextSize = getTextSize();
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        mMaxTextSize = getTextSize();
    }

    /**
     * Only a size set from outside becomes the new ceiling; refitText shrinks through
     * super.setTextSize so that it never lowers mMaxTextSize.
     */
    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        refitText(getText(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw)
        {
            refitText(getText(), w);
        }
    }

    /**
     * Takes the largest size, then steps down by one pixel while the text is wider than the room
     * left by the paddings.
     */
    private void refitText(CharSequence text, int width)
    {
        // Before layout the width is 0. That includes calls made while the superclass constructor
        // runs, before mTestPaint exists, so this guard returns before it is used.
        if (width <= 0 || text == null || mMaxTextSize <= 0)
        {
            return;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0)
        {
            return;
        }
        String str = text.toString();
        float size = mMaxTextSize;
        // A copy of the view's paint measures with the same typeface and settings without changing
        // the paint used to draw.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // One-pixel steps. From 40 px, text that fits at 33.4 px but not at 34 px ends at 33 px.
        while (size > MIN_TEXT_SIZE_PX && mTestPaint.measureText(str) > available)
        {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // Skipped when unchanged, as each setTextSize asks for a new layout.
        if (size != getTextSize())
        {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
