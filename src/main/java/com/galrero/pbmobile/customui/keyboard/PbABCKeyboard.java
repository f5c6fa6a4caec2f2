package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the password fields (keys btn_zm_a to btn_zm_z, zm_btn_space, zm_btn_delete, zm_btn_finish), with switches to the digit keyboard (btn_zm_123) and to the symbol keyboard (btn_zm_ABC).
 */
public class PbABCKeyboard extends PbBaseKeyboard {

    public PbABCKeyboard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_abc_keyboard);
    }
}
