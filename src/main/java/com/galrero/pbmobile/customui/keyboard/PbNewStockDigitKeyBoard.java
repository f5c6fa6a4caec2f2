package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digit keyboard of the quote search (keys btn_digit_0 to btn_digit_9, the code prefixes 600,
 * 601, 000, 002 and 300, btn_digit_del, btn_digit_confirm), with a switch back to the letters
 * (btn_digit_ABC).
 */
public class PbNewStockDigitKeyBoard extends PbBaseKeyboard {

    public PbNewStockDigitKeyBoard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_new_stock_digit_keyboard);
    }
}
