/*
 * Horizontal ProgressBar that draws one line of white 12sp text, centred over the bar. setText
 * stores the text and invalidates the view, and onDraw paints the text after the bar itself. An
 * empty text draws only the bar.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条，进度之上居中显示一行文字(启动页显示加载进度)
 */
public class PbProgressBar extends ProgressBar {

    private String mText = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();

    public PbProgressBar(Context context) {
        this(context, null);
    }

    public PbProgressBar(Context context, AttributeSet attrs) {
        // Passes the platform horizontal style as the default, so the one- and two-argument
        // constructors give a bar rather than a spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public PbProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public synchronized void setText(String text) {
        // Null becomes an empty string, so onDraw can call isEmpty without a null check.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText.isEmpty()) {
            return;
        }
        mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
        float x = (getWidth() - mBounds.width()) / 2f;
        // Text bounds are relative to the baseline, so subtracting centerY centres the glyphs: a
        // height of 40 with bounds -12..0 gives centerY -6 and a baseline at 26.
        float y = getHeight() / 2f - mBounds.centerY();
        canvas.drawText(mText, x, y, mPaint);
    }
}
