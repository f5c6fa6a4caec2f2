package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digits-and-punctuation keyboard of the password fields (keys digit_btn_*): the digits, a few punctuation keys, space, delete, finish and a switch to the letter keyboard (digit_btn_abc).
 */
public class PbDigitKeyboard extends PbBaseKeyboard {

    public PbDigitKeyboard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_digit_keyboard);
    }
}
