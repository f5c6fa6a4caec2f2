/*
 * Wraps an Android Dialog that shows a message with up to two buttons and cannot be dismissed by
 * the back key or by an outside touch. The setters return this so they can be chained, while
 * setOnButtonClickedListener returns the Dialog itself. Each button click goes to the listener, if
 * one is set, and then closes the dialog.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;

public class PbLinkAccountsDialogs implements View.OnClickListener {
    private final Dialog dialog;
    private final TextView contentText;
    private final Button leftButton, rightButton;
    private OnButtonClickedListener listener;

    /**
     * Returns the wrapped Dialog rather than this, so it ends a setter chain; a null listener just
     * means clicks only dismiss.
     */
    public Dialog setOnButtonClickedListener(OnButtonClickedListener listener) {
        this.listener = listener;
        return dialog;
    }

    public PbLinkAccountsDialogs(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        // The no-title feature has to be requested before setContentView below, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final View inflate = LayoutInflater.from(context).inflate(R.layout.pb_notification_link_accounts, null, false);
        dialog.setContentView(inflate);

        PbActivityUtils.setupWindowSize(context, dialog.getWindow(), 0.75f, -1f);

        leftButton = (Button) inflate.findViewById(R.id.btn_left_button);
        leftButton.setOnClickListener(this);
        rightButton = (Button) inflate.findViewById(R.id.btn_right_button);
        rightButton.setOnClickListener(this);
        contentText = (TextView) inflate.findViewById(R.id.pb_notification_dialog_content);
    }

    public PbLinkAccountsDialogs setLeftButtonAppearance(String left, boolean fakeBold_left) {
        leftButton.setText(left);
        final TextPaint paint_left = leftButton.getPaint();
        paint_left.setFakeBoldText(fakeBold_left);
        return this;
    }

    public PbLinkAccountsDialogs setRightButtonAppearance(String right, boolean fakeBold_right) {
        rightButton.setText(right);
        final TextPaint paint_right = rightButton.getPaint();
        paint_right.setFakeBoldText(fakeBold_right);
        return this;
    }

    public PbLinkAccountsDialogs setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * GONE removes a hidden button from the layout instead of leaving an empty gap.
     */
    public PbLinkAccountsDialogs shouldShowButtons(boolean shouldShowLeft, boolean shouldShowRight) {
        final int visibleLeft = shouldShowLeft ? View.VISIBLE : View.GONE;
        leftButton.setVisibility(visibleLeft);
        final int visibleRight = shouldShowRight ? View.VISIBLE : View.GONE;
        rightButton.setVisibility(visibleRight);
        return this;
    }

    /**
     * The listener runs before dismiss, so it can still read the dialog's views; dismissal follows
     * every callback, so listeners need not close the dialog themselves.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_button) {
            if (listener != null) listener.onRightButtonClicked(v, this);
            dismiss();
        } else if (id == R.id.btn_left_button) {
            if (listener != null) listener.onLeftButtonClicked(v, this);
            dismiss();
        } else {
            dismiss();
        }
    }

    public interface OnButtonClickedListener {
        void onRightButtonClicked(View v, PbLinkAccountsDialogs dialogs);

        void onLeftButtonClicked(View v, PbLinkAccountsDialogs dialogs);
    }
}
