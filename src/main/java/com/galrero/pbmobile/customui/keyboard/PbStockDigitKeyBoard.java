package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Digit keyboard of the stock code field (keys btn_digit_0 to btn_digit_9 and the code prefixes 600, 601, 000, 002, 300; btn_digit_back, btn_digit_clear, btn_digit_confirm), with a switch to the letter keyboard (btn_digit_ABC).
 */
public class PbStockDigitKeyBoard extends PbBaseKeyboard {

    public PbStockDigitKeyBoard(Context context, View.OnClickListener listener, EditText edit) {
        // Only the layout differs; key binding and show and close notices come from
        // PbBaseKeyboard.
        super(context, listener, edit, R.layout.pb_stock_digit_keyboard);
    }
}
