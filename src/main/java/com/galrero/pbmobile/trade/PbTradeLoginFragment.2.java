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
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;

/**
 * Login screen whose account and password fields are typed through in-app popup keyboards. Each
 * field has a digit and a letter keyboard, and only one of them is shown at a time.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout mContentLayout;
    private PbStockZMKeyBoard mAccountLetterKeyboard, mPasswordLetterKeyboard;
    private PbPasswordDigitKeyBoard mAccountDigitKeyboard, mPasswordDigitKeyboard;
    private EditText mPasswordEdit,mAccountEdit;
    private View mRootView;

    /**
     *   Soft keyboard taps for mAccountEdit; switches between the digit and letter keyboards.
     */
    private View.OnClickListener mAccountKeyboardListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every view sent to this listener must be a Button, because the key text is read from
            // its label.
            Button b=(Button)v;
            String s=b.getText().toString();
            int v_id = v.getId();
            if (v_id == R.id.btn_digit_0 || v_id == R.id.btn_digit_1
                    || v_id == R.id.btn_digit_2 || v_id == R.id.btn_digit_3
                    || v_id == R.id.btn_digit_4 || v_id == R.id.btn_digit_5
                    || v_id == R.id.btn_digit_6 || v_id == R.id.btn_digit_7
                    || v_id == R.id.btn_digit_8
                    || v_id == R.id.btn_digit_9) {
                // An empty field is simply given the key's text, and the cursor goes to its end,
                // so no insert offset is needed.
                if (mAccountEdit.getText().length() == 0) {
                    mAccountEdit.setText(s);
                    mAccountEdit.setSelection(mAccountEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                // The tapped key's label is inserted at the cursor, and the cursor then moves one
                // place right, since each key adds a single character. For example, "12" with the
                // cursor at 1 plus the key "5" gives "152" with the cursor at 2.
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mAccountEdit.setText(newString.toString());
                // The cursor is set on the Editable again because setText moves the cursor back to
                // the start.
                Selection.setSelection(mAccountEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_digit_del) {
                if (mAccountEdit.getText().length()<=0) {

                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                // With the cursor at 0 there is no character before it, so nothing is deleted.
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                // This removes the one character just before the cursor and moves the cursor back
                // by one. For example, "123" with the cursor at 2 becomes "13" with the cursor at
                // 1.
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart - 1);
            } else if (v_id == R.id.btn_digit_ABC) {
                // The digit keyboard is closed first so the two popups never overlap at the bottom
                // of the screen.
                if (mAccountDigitKeyboard != null) {
                    mAccountDigitKeyboard.dismiss();
                }
                // The letter keyboard is built on first use and reused after that. ResetKeyboard
                // points it at this field again.
                if (mAccountLetterKeyboard == null) {
                    mAccountLetterKeyboard = new PbStockZMKeyBoard(mActivity, mAccountKeyboardListener, mAccountEdit,true);
                } else {
                    mAccountLetterKeyboard.ResetKeyboard(mAccountEdit);
                }
                mAccountLetterKeyboard.setOutsideTouchable(true);
                // A non-focusable popup leaves focus and the cursor in mAccountEdit, and the
                // insert and delete steps depend on that cursor.
                mAccountLetterKeyboard.setFocusable(false);
                // The popup is shown at the bottom centre of the login layout, with no offset.
                mAccountLetterKeyboard.showAtLocation(mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if(v_id == R.id.btn_zm_a||v_id == R.id.btn_zm_b||v_id == R.id.btn_zm_c||v_id == R.id.btn_zm_d
                    ||v_id == R.id.btn_zm_e||v_id == R.id.btn_zm_f||v_id == R.id.btn_zm_g
                    ||v_id == R.id.btn_zm_h||v_id == R.id.btn_zm_i||v_id == R.id.btn_zm_j
                    ||v_id == R.id.btn_zm_k||v_id == R.id.btn_zm_l||v_id == R.id.btn_zm_m
                    ||v_id == R.id.btn_zm_n||v_id == R.id.btn_zm_o||v_id == R.id.btn_zm_p
                    ||v_id == R.id.btn_zm_q||v_id == R.id.btn_zm_r||v_id == R.id.btn_zm_s
                    ||v_id == R.id.btn_zm_t||v_id == R.id.btn_zm_u||v_id == R.id.btn_zm_v
                    ||v_id == R.id.btn_zm_w||v_id == R.id.btn_zm_x||v_id == R.id.btn_zm_y
                    ||v_id == R.id.btn_zm_z||v_id == R.id.btn_zm_space) {
                // An empty field only takes a space from the letter keyboard
                if (mAccountEdit.getText().length() == 0) {
                    if(s.equals(" ")) {
                        mAccountEdit.setText(s);
                        mAccountEdit.setSelection(mAccountEdit.getText().length());
                    }
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_zm_123) {
                // The letter keyboard is closed before the digit keyboard is shown, so only one
                // popup is visible.
                if (mAccountLetterKeyboard != null) {
                    mAccountLetterKeyboard.dismiss();
                }
                if (mAccountDigitKeyboard == null) {
                    mAccountDigitKeyboard = new PbPasswordDigitKeyBoard(mActivity, mAccountKeyboardListener, mAccountEdit);
                } else {
                    mAccountDigitKeyboard.ResetKeyboard(mAccountEdit);
                }
                mAccountDigitKeyboard.setOutsideTouchable(true);
                mAccountDigitKeyboard.setFocusable(false);
                mAccountDigitKeyboard.showAtLocation(mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v_id == R.id.btn_zm_confirm) {
                // Confirm only closes the letter keyboard and changes nothing in the field.
                mAccountLetterKeyboard.dismiss();
            } else if (v_id == R.id.btn_zm_del) {
                if (mAccountEdit.getText().length()<=0) {

                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                // Delete on the letter keyboard follows the same rule as on the digit keyboard: it
                // does nothing at position 0, and otherwise removes the character before the
                // cursor.
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart - 1);
            }
        }
    };

    /**
     *   Soft keyboard taps for mPasswordEdit; switches between the digit and letter keyboards.
     */
    private View.OnClickListener mPasswordKeyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This follows the same key handling as the account listener but acts on mPasswordEdit
            // and its own pair of keyboards.
            Button b = (Button) v;
            String s=b.getText().toString();
            int v_id = v.getId();
            if (v_id == R.id.btn_digit_0 || v_id == R.id.btn_digit_1
                    || v_id == R.id.btn_digit_2 || v_id == R.id.btn_digit_3
                    || v_id == R.id.btn_digit_4 || v_id == R.id.btn_digit_5
                    || v_id == R.id.btn_digit_6 || v_id == R.id.btn_digit_7
                    || v_id == R.id.btn_digit_8
                    || v_id == R.id.btn_digit_9) {
                if (mPasswordEdit.getText().length() == 0) {
                    mPasswordEdit.setText(s);
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_digit_del) {
                if (mPasswordEdit.getText().length() <= 0) {

                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart - 1);
            } else if (v_id == R.id.btn_digit_ABC) {
                // The password digit keyboard is closed before the password letter keyboard
                // appears, so only one popup is shown.
                if (mPasswordDigitKeyboard != null) {
                    mPasswordDigitKeyboard.dismiss();
                }
                if (mPasswordLetterKeyboard == null) {
                    mPasswordLetterKeyboard = new PbStockZMKeyBoard(mActivity, mPasswordKeyboardListener, mPasswordEdit,true);
                } else {
                    mPasswordLetterKeyboard.ResetKeyboard(mPasswordEdit);
                }
                mPasswordLetterKeyboard.setOutsideTouchable(true);
                // Keeping the popup non-focusable leaves the cursor in mPasswordEdit.
                mPasswordLetterKeyboard.setFocusable(false);
                mPasswordLetterKeyboard.showAtLocation(mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if(v_id == R.id.btn_zm_a||v_id == R.id.btn_zm_b||v_id == R.id.btn_zm_c||v_id == R.id.btn_zm_d
                    ||v_id == R.id.btn_zm_e||v_id == R.id.btn_zm_f||v_id == R.id.btn_zm_g
                    ||v_id == R.id.btn_zm_h||v_id == R.id.btn_zm_i||v_id == R.id.btn_zm_j
                    ||v_id == R.id.btn_zm_k||v_id == R.id.btn_zm_l||v_id == R.id.btn_zm_m
                    ||v_id == R.id.btn_zm_n||v_id == R.id.btn_zm_o||v_id == R.id.btn_zm_p
                    ||v_id == R.id.btn_zm_q||v_id == R.id.btn_zm_r||v_id == R.id.btn_zm_s
                    ||v_id == R.id.btn_zm_t||v_id == R.id.btn_zm_u||v_id == R.id.btn_zm_v
                    ||v_id == R.id.btn_zm_w||v_id == R.id.btn_zm_x||v_id == R.id.btn_zm_y
                    ||v_id == R.id.btn_zm_z||v_id == R.id.btn_zm_space) {
                // Unlike the account field, an empty password field accepts any letter key, and a
                // space, as its first character.
                if (mPasswordEdit.getText().length() == 0) {
                    mPasswordEdit.setText(s);
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_zm_123) {
                // The password letter keyboard is closed before the password digit keyboard is
                // shown or reused.
                if (mPasswordLetterKeyboard != null) {
                    mPasswordLetterKeyboard.dismiss();
                }
                if (mPasswordDigitKeyboard == null) {
                    mPasswordDigitKeyboard = new PbPasswordDigitKeyBoard(mActivity, mPasswordKeyboardListener, mPasswordEdit);
                } else {
                    mPasswordDigitKeyboard.ResetKeyboard(mPasswordEdit);
                }
                mPasswordDigitKeyboard.setOutsideTouchable(true);
                mPasswordDigitKeyboard.setFocusable(false);
                mPasswordDigitKeyboard.showAtLocation(mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v_id == R.id.btn_zm_confirm) {
                // Confirm on the password letter keyboard only closes that popup.
                mPasswordLetterKeyboard.dismiss();
            } else if (v_id == R.id.btn_zm_del) {
                if (mPasswordEdit.getText().length() <= 0) {

                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                // Delete does nothing at position 0. Otherwise the character before the cursor is
                // removed and the cursor moves back by one.
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart - 1);
            }
        }
    };
}
