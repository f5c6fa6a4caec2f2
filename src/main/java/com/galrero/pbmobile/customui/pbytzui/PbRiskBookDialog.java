/*
 * builder creates the dialog, title, a fixed-height scrolling message and a confirm button, which
 * the chained setters then fill. builder must run before any setter, show or startCountDown, since
 * those use the views and dialog it creates. A CountDownTimer keeps the button disabled with the
 * remaining seconds in its label. Every close path, including the dismiss listener, cancels that
 * timer.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 风险揭示书对话框：标题、可滚动的正文和确认按钮。startCountDown 后确认按钮倒计时，
 * 显示"确认(秒数)"且不可点，倒计时结束后变为"确认"可点。
 */
public class PbRiskBookDialog {

    private static final String POS_TEXT = "确认";

    private final Context context;
    /**
     * Null until builder runs; isShowing and dismiss check for that, the other methods do not.
     */
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private Button posButton;
    /**
     * The running timer, or null when none runs; stopCounter and onFinish both reset it.
     */
    private CountDownTimer counter;

    public PbRiskBookDialog(Context context) {
        this.context = context;
    }

    public PbRiskBookDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp of padding in pixels; for example, density 2.0 gives 32 px.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        msgView = new TextView(context);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setPadding(0, pad / 2, 0, pad / 2);
        scrollView.addView(msgView);
        // The message area is a fixed 360dp high and scrolls when the text is longer.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (360 * density)));

        posButton = new Button(context);
        posButton.setText(POS_TEXT);
        root.addView(posButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Any dismissal, including a cancel by back key or outside touch, stops the countdown so
        // it does not keep ticking after the dialog closes.
        dialog.setOnDismissListener(d -> stopCounter());
        return this;
    }

    public PbRiskBookDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public PbRiskBookDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public PbRiskBookDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 点击确认后执行listener并关闭对话框
     */
    public PbRiskBookDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // This label is replaced by POS_TEXT when a countdown starts or ends, and whenever
        // setPosBtnEnable(true) is called.
        posButton.setText(text);
        posButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // The dialog closes after the listener runs, and also when no listener was given.
            dismiss();
        });
        return this;
    }

    /**
     * Disabling leaves the label as it is; enabling also resets it to POS_TEXT.
     */
    public void setPosBtnEnable(boolean enable) {
        posButton.setEnabled(enable);
        if (enable) {
            posButton.setText(POS_TEXT);
        }
    }

    /**
     * 确认按钮倒计时，结束前不可点
     */
    public void startCountDown(int seconds) {
        // Cancels any earlier countdown first, so two timers never write the label at once.
        stopCounter();
        posButton.setEnabled(false);
        posButton.setText(String.format("%s(%d)", POS_TEXT, seconds));
        // Ticks once a second; the long literal keeps seconds times 1000 from overflowing int.
        counter = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so with 2500 ms left the label shows 3 rather than 2.
                posButton.setText(String.format("%s(%d)", POS_TEXT, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before re-enabling, so a later stopCounter has nothing to cancel.
                counter = null;
                setPosBtnEnable(true);
            }
        };
        counter.start();
    }

    public void stopCounter() {
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // False before builder has run.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // The timer is stopped even when the dialog is not showing, so a countdown started before
        // show also ends here.
        stopCounter();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
