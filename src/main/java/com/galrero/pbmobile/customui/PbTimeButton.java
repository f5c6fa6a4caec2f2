package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the SMS code request: once set to work it is disabled for the given time and counts
 * the seconds down ("59" + textAfter), then shows textBefore and can be pressed again.
 */
public class PbTimeButton extends Button {

    private String textBefore = "";
    private String textAfter = "";
    /**
     * The default count-down is 60 s.
     */
    private long length = 60 * 1000;
    private CountDownTimer timer;

    public PbTimeButton(Context context) {
        super(context);
    }

    public PbTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Text shown while counting, after the seconds left. */
    public PbTimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    /** Text shown when the button can be pressed. */
    public PbTimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    /** Length of the count-down in milliseconds. */
    public PbTimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    /**
     * true starts the count-down (the button is disabled meanwhile); false stops it and makes the
     * button usable again.
     */
    public void setWorkFlag(boolean work) {
        // Any running timer is cancelled first, so repeated calls never leave two timers writing
        // the text.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!work) {
            setEnabled(true);
            setText(textBefore);
            return;
        }
        setEnabled(false);
        // The timer ticks each second and shows the whole seconds left, rounded down, so a 60 s
        // run starts at 59.
        timer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + textAfter);
            }

            @Override
            public void onFinish() {
                // The field is cleared so a later setWorkFlag or detach does not cancel a finished
                // timer.
                timer = null;
                setEnabled(true);
                setText(textBefore);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the timer from updating a detached button.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
