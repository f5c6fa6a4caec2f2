package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digit keyboard of the login account and password fields (keys btn_digit_0 to btn_digit_9, btn_digit_del), with a switch to the letter keyboard (btn_digit_ABC).
 */
public class PbPasswordDigitKeyBoard extends PbBaseKeyboard {

    public PbPasswordDigitKeyBoard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_password_digit_keyboard);
    }
}
