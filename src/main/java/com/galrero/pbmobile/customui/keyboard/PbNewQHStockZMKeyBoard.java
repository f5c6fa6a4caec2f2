package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the futures order page's contract field (keys btn_zm_a to btn_zm_z, btn_zm_del, btn_zm_confirm), with a switch to digits (btn_zm_123).
 */
public class PbNewQHStockZMKeyBoard extends PbBaseKeyboard {

    public PbNewQHStockZMKeyBoard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_new_qh_stock_zm_keyboard);
    }
}
