package com.galrero.pbmobile.trade;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * When false, each key adds a ● to the field; when true, the typed character itself is shown.
     * The typed text is kept in password either way.
     */
    private boolean isPasswordHidden = false;

    /**
     * Holds the typed text, while passwordInput may hold only mask characters. Each key press and
     * each delete moves both by one character, so their lengths stay equal.
     */
    private String password;

    private EditText passwordInput;

    private View rootView;

    public PbABCKeyboard mPbABCKeyboard;
    public PbDigitKeyboard mPbDigitKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboard;

    // Key handler of the custom keyboards: keeps the typed text in password and shows
    // either the text itself or a mask character in the input field.
    private View.OnClickListener keyboardClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cases that end in break change the text and fall through to the cursor move at the
            // end. Cases that end in return only switch or close a keyboard, or exit early, and
            // leave the cursor where it is.
            switch (v.getId())
            {
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                {
                    String value = ((Button) v).getText().toString();

                    // The field's length, not password's, decides whether this is the first
                    // character. Starting with an assignment drops any value left in password from
                    // earlier, so an empty field always starts a fresh password. Example: the
                    // field is empty, password still holds "12", and "7" is pressed: password
                    // becomes "7".
                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        // Appends one mask or one character to the shown text and one character to
                        // password. Example: with the field showing "●●" and password "12",
                        // pressing "3" gives "●●●" and "123".
                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
                case R.id.digit_btn_delete:
                {
                    // Nothing to delete on an empty field; returning here also skips the cursor
                    // move.
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    // The last character is dropped from the shown text first. This is safe
                    // because the length was checked above to be at least 1.
                    temp = temp.substring(0, temp.length() - 1);

                    // If password is already empty while the field still shows text, the field is
                    // cleared instead of trimmed. This restores equal lengths without reaching the
                    // substring call on an empty string.
                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    // Trims password by one so it stays the same length as the shown text.
                    // Example: "123" shown as "●●●" becomes "12" shown as "●●".
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                case R.id.digit_btn_finish:
                {
                    // The finish keys only close their own keyboard; the typed text is left as it
                    // is.
                    mPbDigitKeyboard.dismiss();
                }
                return;
                case R.id.fh_btn_finish:
                {
                    mPbSymbolKeyboard.dismiss();
                }
                return;
                case R.id.zm_btn_finish:
                {
                    mPbABCKeyboard.dismiss();
                }
                return;
                case R.id.fh_btn_delete:
                {
                    // Same delete rule as the digit keyboard, for the symbol keyboard's delete
                    // key.
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    temp = temp.substring(0, temp.length() - 1);

                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                case R.id.zm_btn_delete:
                {
                    // Same delete rule as the digit keyboard, for the letter keyboard's delete
                    // key.
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    temp = temp.substring(0, temp.length() - 1);

                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                case R.id.digit_btn_abc:
                {
                    // Switching keyboards closes the current one before showing the next. Each
                    // keyboard is created on first use and reused after that; ResetKeyboard points
                    // a reused one at passwordInput again.
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }

                    if (mPbABCKeyboard == null)
                    {
                        // Passing this routes the new keyboard's key presses back to this same
                        // listener. That is why one switch handles the keys of all three
                        // keyboards.
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbABCKeyboard.setOutsideTouchable(true);
                    // Not focusable, so the popup does not take input focus away from the login
                    // window while it is shown.
                    mPbABCKeyboard.setFocusable(false);
                    // Anchored to the login layout in rootView, so rootView must be set before any
                    // keyboard switch happens.
                    mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.btn_fh_ABC:
                {
                    // Switch from the symbol keyboard to the letter keyboard, following the same
                    // create-or-reset steps.
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }

                    if (mPbABCKeyboard == null)
                    {
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.btn_zm_ABC:
                {
                    // Switch from the letter keyboard to the symbol keyboard.
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }

                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbSymbolKeyboard);
                    } else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.digit_btn_add:
                {
                    // Switch from the digit keyboard to the symbol keyboard.
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }

                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbSymbolKeyboard);
                    } else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.btn_zm_123:
                {
                    // Switch from the letter keyboard to the digit keyboard.
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }

                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.btn_fh_123:
                {
                    // Switch from the symbol keyboard to the digit keyboard.
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }

                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                case R.id.digit_btn_Space:
                {
                    // A space is added like any other character: it starts password when the field
                    // is empty and is appended otherwise, with a mask or a space shown according
                    // to isPasswordHidden.
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
                case R.id.fh_btn_space:
                {
                    // The symbol keyboard's space key follows the same rule as the digit
                    // keyboard's.
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
                case R.id.zm_btn_space:
                {
                    // The letter keyboard's space key follows the same rule as the digit
                    // keyboard's.
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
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
                case R.id.btn_zm_z:
                {
                    // Letter keys add the button's label text, so whatever each letter button
                    // shows (for example upper or lower case) is what goes into password.
                    String value = ((Button) v).getText().toString();

                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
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
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                {
                    // Symbol-keyboard keys also add the button's label text. This holds for
                    // btn_fh_1 and btn_fh_2 as well, which share this branch.
                    String value = ((Button) v).getText().toString();

                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
                // Ids not listed here are ignored, and the cursor is not moved.
                default:
                    return;
            }

            // Keeps the cursor after the last character, because each setText call above rewrites
            // the whole field.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    };

}
