package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Letter keyboard of the quote search (a row of digits btn_sz_0 to btn_sz_9, letters btn_zm_a to
 * btn_zm_z, "-" btn_sz_gan, btn_zm_space, btn_zm_confirm), with a switch to the search's digit
 * keyboard (btn_zm_123). Letters are typed in capitals unless lowerCase is set.
 */
public class PbNewStockZMKeyBoard extends PbBaseKeyboard {

    private static final int[] LETTER_KEYS = {R.id.btn_zm_a, R.id.btn_zm_b, R.id.btn_zm_c, R.id.btn_zm_d,
            R.id.btn_zm_e, R.id.btn_zm_f, R.id.btn_zm_g, R.id.btn_zm_h, R.id.btn_zm_i, R.id.btn_zm_j,
            R.id.btn_zm_k, R.id.btn_zm_l, R.id.btn_zm_m, R.id.btn_zm_n, R.id.btn_zm_o, R.id.btn_zm_p,
            R.id.btn_zm_q, R.id.btn_zm_r, R.id.btn_zm_s, R.id.btn_zm_t, R.id.btn_zm_u, R.id.btn_zm_v,
            R.id.btn_zm_w, R.id.btn_zm_x, R.id.btn_zm_y, R.id.btn_zm_z};

    public PbNewStockZMKeyBoard(Context context, View.OnClickListener listener, EditText edit, boolean lowerCase) {
        super(context, listener, edit, R.layout.pb_new_stock_zm_keyboard);
        for (int i = 0; i < LETTER_KEYS.length; i++) {
            // Relies on LETTER_KEYS running a to z: index 0 gets A and index 25 gets Z, or a to z
            // when lowerCase is set.
            char letter = (char) ((lowerCase ? 'a' : 'A') + i);
            // The page reads the typed character from this label, so the label sets the case of
            // the input.
            setKeyText(LETTER_KEYS[i], String.valueOf(letter));
        }
    }
}
