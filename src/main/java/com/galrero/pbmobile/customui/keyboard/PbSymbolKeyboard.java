package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Symbol keyboard of the password fields (26 symbol keys btn_fh_a to btn_fh_z, fh_btn_space, fh_btn_delete, fh_btn_finish), with switches to the digit keyboard (btn_fh_123) and to the letter keyboard (btn_fh_ABC).
 */
public class PbSymbolKeyboard extends PbBaseKeyboard {

    public PbSymbolKeyboard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_symbol_keyboard);
    }
}
