package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Base of the trade pages' pop-up keyboards: shows a layout of keys at the bottom of the screen and
 * passes every key press to the page's listener, which edits its field (the keyboards never edit
 * the text themselves; the pages also tell the keys apart by their ids and read the typed
 * character from the key's label).
 */
public abstract class PbBaseKeyboard extends PopupWindow {

    protected final Context mContext;
    protected final View mView;
    protected final View.OnClickListener mClickListener;
    protected EditText mEditText;
    private StateChangedListener mStateListener;

    /** Told when the keyboard shows or closes, with the field it types into. */
    public interface StateChangedListener {
        void onStateChanged(boolean isShow, EditText tempKeyboardEdit);
    }

    PbBaseKeyboard(Context context, View.OnClickListener listener, EditText edit, int layoutId) {
        super(context);
        mContext = context;
        mClickListener = listener;
        mEditText = edit;
        // Inflated without a parent, so the root's own layout size is ignored and the popup's
        // width and height below apply.
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the keyboard takes key events such as Back while shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Bound once here; a key added to mView later gets no listener.
        bindKeys(mView);
    }

    /**
     * Points the keyboard at another field.
     */
    public void ResetKeyboard(EditText edit) {
        // Only the field changes; the state listener hears of it at the next show or dismiss.
        mEditText = edit;
    }

    public void setOnStateChangedListener(StateChangedListener listener) {
        mStateListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mStateListener != null) {
            // Told after the popup is up, with the field current at that moment.
            mStateListener.onStateChanged(true, mEditText);
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss reports false, including one caused by Back or an outside tap.
        super.dismiss();
        if (mStateListener != null) {
            mStateListener.onStateChanged(false, mEditText);
        }
    }

    /** Every button of the layout reports to the listener. */
    private void bindKeys(View view) {
        // Only Button subclasses are bound; an ImageButton is not a Button and would get no
        // listener.
        if (view instanceof Button) {
            view.setOnClickListener(mClickListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }

    /** Sets the label (the character typed) of the key with the given id. */
    protected void setKeyText(int id, CharSequence text) {
        View key = mView.findViewById(id);
        // An id that is missing or not a Button is skipped without error.
        if (key instanceof Button) {
            ((Button) key).setText(text);
        }
    }
}
