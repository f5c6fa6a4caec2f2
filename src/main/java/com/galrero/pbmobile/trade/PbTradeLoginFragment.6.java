package com.galrero.pbmobile.trade;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;

/**
 * Login screen fragment whose password field is typed through in-app digit, letter and symbol
 * keyboards instead of the system input method; it listens for clicks and checked-state changes.
 */
public class PbTradeLoginFragment extends PbBaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The three keyboards are created lazily on first switch and then reused, so at most one
     * instance of each exists per fragment.
     */
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbABCKeyboard mPbABCKeyboardTxmm;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;

    private View rootView;

    private LinearLayout contentLayout2;
    private LinearLayout bottomLayout;
    private EditText commPasswordEdit;

    private int loginTimeoutSeconds;

    private EditText focusedEdit;
    private int keyboardScrollY;

    // Handles the keys of the digit, letter and symbol keyboards for the password field
    private View.OnClickListener keyboardClickListener5 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each keyboard's buttons report to this same listener, so one switch covers keyboard
            // switching, editing and finishing for all three.
            switch (v.getId()) {
                // Switching keyboards dismisses the one being left before showing the next, so two
                // popups never stack at the bottom of the screen.
                case R.id.digit_btn_abc: {
                    if (mPbDigitKeyboardTxmm != null) {
                        mPbDigitKeyboardTxmm.dismiss();
                    }
                    if (null == mPbABCKeyboardTxmm) {
                        // The new keyboard gets this same listener, so its buttons route back into
                        // this switch.
                        mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbABCKeyboardTxmm);
                    } else {
                        // A reused keyboard is re-pointed at the password field rather than
                        // rebuilt, which keeps the single-instance rule.
                        mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbABCKeyboardTxmm.setOutsideTouchable(true);
                    // Non-focusable, so the popup does not take focus from the password field and
                    // the cursor position read by the edit cases stays valid.
                    mPbABCKeyboardTxmm.setFocusable(false);
                    // Anchored to the login layout at bottom centre with no offset, so every
                    // keyboard appears in the same place.
                    mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_fh_ABC: {
                    if (mPbSymbolKeyboardTxmm != null) {
                        mPbSymbolKeyboardTxmm.dismiss();
                    }
                    if (null == mPbABCKeyboardTxmm) {
                        mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbABCKeyboardTxmm);
                    } else {
                        mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbABCKeyboardTxmm.setOutsideTouchable(true);
                    mPbABCKeyboardTxmm.setFocusable(false);
                    mPbABCKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_zm_ABC: {
                    if (mPbABCKeyboardTxmm != null) {
                        mPbABCKeyboardTxmm.dismiss();
                    }
                    if (null == mPbSymbolKeyboardTxmm) {
                        mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbSymbolKeyboardTxmm);
                    } else {
                        mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                    mPbSymbolKeyboardTxmm.setFocusable(false);
                    mPbSymbolKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.digit_btn_add: {
                    if (mPbDigitKeyboardTxmm != null) {
                        mPbDigitKeyboardTxmm.dismiss();
                    }
                    if (null == mPbSymbolKeyboardTxmm) {
                        mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbSymbolKeyboardTxmm);
                    } else {
                        mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                    mPbSymbolKeyboardTxmm.setFocusable(false);
                    mPbSymbolKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_zm_123: {
                    if (mPbABCKeyboardTxmm != null) {
                        mPbABCKeyboardTxmm.dismiss();
                    }
                    if (null == mPbDigitKeyboardTxmm) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_fh_123: {
                    if (mPbSymbolKeyboardTxmm != null) {
                        mPbSymbolKeyboardTxmm.dismiss();
                    }
                    if (null == mPbDigitKeyboardTxmm) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, keyboardClickListener5, commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                }
                case R.id.digit_btn_Space: {
                    // An empty field is simply replaced by the space, with the cursor placed after
                    // it.
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        // The space goes in at the cursor, not at the end. Example: "ab|c" with
                        // index 2 becomes "ab c" with the cursor at 3.
                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        // setText moves the cursor, so the selection is set again right after it.
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }


                    break;
                }
                case R.id.fh_btn_space: {
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }

                    break;
                }
                case R.id.zm_btn_space: {
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }
                    break;
                }

                case R.id.zm_btn_delete: {

                    // Backspace does nothing on an empty field.
                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    // With the cursor at the start there is nothing before it to delete, and
                    // delete(-1, 0) would throw.
                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    // Removes the one character before the cursor. Example: "abc" with index 2
                    // becomes "ac" with the cursor at 1.
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    // The selection is restored on the Editable returned after setText, because
                    // the text was replaced.
                    Selection.setSelection(et, index - 1);

                    break;
                }
                case R.id.fh_btn_delete: {

                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    Selection.setSelection(et, index - 1);

                    break;
                }

                case R.id.digit_btn_delete: {

                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    Selection.setSelection(et, index - 1);

                    break;
                }

                case R.id.digit_btn_finish: {
                    // Finish only dismisses the keyboard that holds this button; the field's text
                    // is left as it is. The keyboard was created when it was shown, so the field
                    // is not null here.
                    mPbDigitKeyboardTxmm.dismiss();
                    break;
                }
                case R.id.fh_btn_finish: {
                    mPbSymbolKeyboardTxmm.dismiss();
                    break;
                }
                case R.id.zm_btn_finish: {
                    mPbABCKeyboardTxmm.dismiss();
                    break;
                }

                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9: {
                    // The character inserted is the button's own label, so the layout text decides
                    // what each key types.
                    String digit = ((Button) v).getText().toString();
                    // An empty field takes the label directly, with the cursor moved to its end.
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(digit);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (digit == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(content);
                        // Inserted at the cursor. Example: "12|4" with index 2 and key "3" gives
                        // "1234".
                        sb = sb.insert(index, digit);

                        commPasswordEdit.setText(sb.toString());
                        Editable et = commPasswordEdit.getText();
                        // The cursor moves forward by exactly one, which matches only
                        // single-character labels; a longer label would leave the cursor inside
                        // what was just inserted.
                        Selection.setSelection(et, index + 1);
                    }

                    break;
                }

                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z: {

                    // Letter keys also type their button label, so letter case follows whatever
                    // the keyboard currently shows.
                    String abc = ((Button) v).getText().toString();
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(abc);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (abc == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(content);
                        sb = sb.insert(index, abc);

                        commPasswordEdit.setText(sb.toString());
                        // The cursor is set on the text returned after setText, one position past
                        // the inserted letter.
                        Selection.setSelection(commPasswordEdit.getText(), index + 1);
                    }

                    break;
                }

                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                // The two numbered symbol keys share this branch, so they type their labels just
                // like the lettered ones.
                case R.id.btn_fh_1:
                case R.id.btn_fh_2: {
                    // Symbol labels are inserted at the cursor in the same way as digits and
                    // letters.
                    String fuhao = ((Button) v).getText().toString();
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(fuhao);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (fuhao == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(content);
                        sb = sb.insert(index, fuhao);
                        commPasswordEdit.setText(sb.toString());

                        Selection.setSelection(commPasswordEdit.getText(), index + 1);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Scrolls the bottom layout to the offset kept in keyboardScrollY; it is a Runnable so the
     * scroll can be posted and run after layout.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // scrollTo sets an absolute position, so running this again with the same offset
            // changes nothing.
            bottomLayout.scrollTo(0, keyboardScrollY);
        }
    };

    /**
     * Clears the stored keyboard offset and the remembered focused field before scrolling, so a
     * later scroll starts from zero.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            keyboardScrollY = 0;
            focusedEdit = null;
            // The vertical position used here is loginTimeoutSeconds, not keyboardScrollY, which
            // this runnable has just set to 0.
            bottomLayout.scrollTo(0, loginTimeoutSeconds);
        }
    };

    // Restores the layout's scroll position on the handler's thread
    private View.OnClickListener clickListener = view -> loginHandler.post(resetScrollRunnable);

}
