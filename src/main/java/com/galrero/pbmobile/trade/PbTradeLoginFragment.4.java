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

// Routes taps from the on-screen keyboards into the trade login input field,
// and switches between the digit, letter and symbol keyboard panels.
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * These are created on first use by the switch keys and then reused. They are null until their
     * panel is first opened.
     */
    public PbDigitKeyboard mPbDigitKeyboardZh;

    public PbSymbolKeyboard mPbSymbolKeyboardZh;

    public PbABCKeyboard mPbABCKeyboardZh;

    private View rootView;
    /**
     * This is the single field every keyboard writes into. It must be set before any key is
     * pressed.
     */
    private EditText accountEdit2;
    private LinearLayout contentLayout2;

    //自定义键盘 click
    private android.view.View.OnClickListener keyboardClickListener3 = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(android.view.View v)
        {
            // Every key from the digit, letter and symbol keyboards lands here, so one switch
            // serves all three panels and decides them by view id alone.
            int id = v.getId();
            // The text-changing branches set content and start and then break, so the cursor is
            // placed after the switch. Every other branch returns and leaves the cursor as it is.
            Editable content = null;
            int start = 0;
            switch(id)
            {
                // Punctuation keys on the digit panel fall through to the digit handling and are
                // inserted the same way.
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
                case R.id.digit_btn_9:
                    // The key's visible label is the text inserted, so these buttons must show
                    // exactly the character they type.
                    String code3 = ((Button) v).getText().toString();
                    // With an empty field the label becomes the whole text and the cursor goes to
                    // its end. This path returns before the shared cursor step at the bottom.
                    if (accountEdit2.getText().length() == 0)
                    {
                        accountEdit2.setText(code3);
                        content = accountEdit2.getText();
                        //设置光标到最后
                        accountEdit2.setSelection(accountEdit2.getText().length());
                        return;
                    }
                    if (code3 != null)
                    {
                        String strOld = accountEdit2.getText().toString();
                        // The insert position is the start of the selection. Selected text is not
                        // replaced; the label goes in front of it.
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer str2 = new StringBuffer(strOld);
                        str2 = str2.insert(index, code3);
                        accountEdit2.setText(str2.toString());
                        content = accountEdit2.getText();
                        // The cursor moves one place, which matches a one-character label. A
                        // longer label would leave the cursor inside it.
                        start = index + 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                // The finish keys dismiss without a null check. Each finish key sits on its own
                // panel, so that panel has already been created when it is pressed.
                case R.id.digit_btn_finish:
                    mPbDigitKeyboardZh.dismiss();
                    return;
                case R.id.fh_btn_finish:
                    mPbSymbolKeyboardZh.dismiss();
                    return;
                case R.id.zm_btn_finish:
                    mPbABCKeyboardZh.dismiss();
                    return;

                // The three delete keys work the same way on different panels. Each removes the
                // one character in front of the cursor.
                case R.id.digit_btn_delete:
                    if (accountEdit2.getText().length() > 0)
                    {
                        String strCodeString = accountEdit2.getText().toString();
                        int selectionIndex = accountEdit2.getSelectionStart();
                        // With the cursor at the very start there is nothing in front of it, so
                        // nothing is deleted. This check also stops a delete range from starting
                        // at a negative index.
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        // For example, "abc" with the cursor at 2 becomes "ac" with the cursor at
                        // 1.
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit2.setText(buffer.toString());
                        content = accountEdit2.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;

                case R.id.fh_btn_delete:
                    if (accountEdit2.getText().length() > 0)
                    {
                        String strCodeString = accountEdit2.getText().toString();
                        int selectionIndex = accountEdit2.getSelectionStart();
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit2.setText(buffer.toString());
                        content = accountEdit2.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;

                case R.id.zm_btn_delete:
                    if (accountEdit2.getText().length() > 0)
                    {
                        String strCodeString =accountEdit2.getText().toString();
                        int selectionIndex = accountEdit2.getSelectionStart();
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit2.setText(buffer.toString());
                        content = accountEdit2.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                // Switching panels always dismisses the current one first, so only one keyboard is
                // shown at a time.
                case R.id.digit_btn_abc:
                    if(mPbDigitKeyboardZh != null)
                    {
                        mPbDigitKeyboardZh.dismiss();
                    }

                    // Each keyboard is created once and then reused. attachKeyboardListener runs
                    // only on creation, so it is never attached twice. ResetKeyboard binds a
                    // reused panel to the input field again.
                    if (mPbABCKeyboardZh == null)
                    {
                        mPbABCKeyboardZh = new PbABCKeyboard(mActivity, keyboardClickListener3,accountEdit2);
                        attachKeyboardListener(mPbABCKeyboardZh);
                    }
                    else {
                        mPbABCKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    // These settings are applied on every show, not only on creation, so they hold
                    // even if they were changed while the panel was hidden.
                    mPbABCKeyboardZh.setOutsideTouchable(true);
                    mPbABCKeyboardZh.setFocusable(false);
                    // Panels are anchored to the login layout at bottom center. That layout id
                    // must exist in rootView, or findViewById returns null.
                    mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // This key opens the letter panel from the symbol panel. Its body matches the
                // digit-panel switch except for the panel it dismisses.
                case R.id.btn_fh_ABC:
                    if(mPbSymbolKeyboardZh != null)
                    {
                        mPbSymbolKeyboardZh.dismiss();
                    }

                    if (mPbABCKeyboardZh == null)
                    {
                        mPbABCKeyboardZh = new PbABCKeyboard(mActivity, keyboardClickListener3,accountEdit2);
                        attachKeyboardListener(mPbABCKeyboardZh);
                    }
                    else {
                        mPbABCKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    mPbABCKeyboardZh.setOutsideTouchable(true);
                    mPbABCKeyboardZh.setFocusable(false);
                    mPbABCKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // This key on the letter panel opens the symbol panel.
                case R.id.btn_zm_ABC:
                    if(mPbABCKeyboardZh != null)
                    {
                        mPbABCKeyboardZh.dismiss();
                    }

                    if (mPbSymbolKeyboardZh == null)
                    {
                        mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, keyboardClickListener3,accountEdit2);
                        attachKeyboardListener(mPbSymbolKeyboardZh);
                    }
                    else {
                        mPbSymbolKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    mPbSymbolKeyboardZh.setOutsideTouchable(true);
                    mPbSymbolKeyboardZh.setFocusable(false);
                    mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;
                // This key on the digit panel opens the symbol panel.
                case R.id.digit_btn_add:
                    if(mPbDigitKeyboardZh != null)
                    {
                        mPbDigitKeyboardZh.dismiss();
                    }

                    if (mPbSymbolKeyboardZh == null)
                    {
                        mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, keyboardClickListener3,accountEdit2);
                        attachKeyboardListener(mPbSymbolKeyboardZh);
                    }
                    else {
                        mPbSymbolKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    mPbSymbolKeyboardZh.setOutsideTouchable(true);
                    mPbSymbolKeyboardZh.setFocusable(false);
                    mPbSymbolKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // The "123" keys on the letter and symbol panels both return to the digit panel.
                case R.id.btn_zm_123:
                    if(mPbABCKeyboardZh != null)
                    {
                        mPbABCKeyboardZh.dismiss();
                    }
                    if (mPbDigitKeyboardZh == null)
                    {
                        mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,keyboardClickListener3, accountEdit2);
                        attachKeyboardListener(mPbDigitKeyboardZh);
                    }
                    else {
                        mPbDigitKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    mPbDigitKeyboardZh.setOutsideTouchable(true);
                    mPbDigitKeyboardZh.setFocusable(false);
                    mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;
                case R.id.btn_fh_123:
                    if(mPbSymbolKeyboardZh != null)
                    {
                        mPbSymbolKeyboardZh.dismiss();
                    }
                    if (mPbDigitKeyboardZh == null)
                    {
                        mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,keyboardClickListener3, accountEdit2);
                        attachKeyboardListener(mPbDigitKeyboardZh);
                    }
                    else {
                        mPbDigitKeyboardZh.ResetKeyboard(accountEdit2);
                    }
                    mPbDigitKeyboardZh.setOutsideTouchable(true);
                    mPbDigitKeyboardZh.setFocusable(false);
                    mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // Space behaves like a one-character key. An empty field becomes a single space
                // with the cursor after it.
                case R.id.digit_btn_Space:
                {
                    if(accountEdit2.getText().length() == 0)
                    {
                        accountEdit2.setText(" ");
                        content = accountEdit2.getText();
                        //设置光标到最后
                        accountEdit2.setSelection(accountEdit2.getText().length());
                        return;
                    }
                    // The inserted text is a constant single space, so only the first branch below
                    // can run, and it moves the cursor one place past the insert point.
                    String tttt = " ";
                    if (tttt == null && tttt != " ")
                    {
                        return;
                    }
                    String strOld = accountEdit2.getText().toString();
                    int index = accountEdit2.getSelectionStart();
                    StringBuffer str2 = new StringBuffer(strOld);
                    str2 = str2.insert(index, tttt);
                    accountEdit2.setText(str2.toString());
                    if (tttt != "")
                    {
                        content = accountEdit2.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit2.getText();
                        start = index;
                    }
                    break;
                }
                // This is the symbol panel's space key. It behaves the same as the digit panel's.
                case R.id.fh_btn_space:
                {
                    if(accountEdit2.getText().length() == 0)
                    {
                        accountEdit2.setText(" ");
                        content = accountEdit2.getText();
                        //设置光标到最后
                        accountEdit2.setSelection(accountEdit2.getText().length());
                        return;
                    }
                    String tttt = " ";
                    if (tttt == null && tttt != " ")
                    {
                        return;
                    }
                    String strOld = accountEdit2.getText().toString();
                    int index = accountEdit2.getSelectionStart();
                    StringBuffer str2 = new StringBuffer(strOld);
                    str2 = str2.insert(index, tttt);
                    accountEdit2.setText(str2.toString());
                    if (tttt != "")
                    {
                        content = accountEdit2.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit2.getText();
                        start = index;
                    }
                    break;
                }
                // This is the letter panel's space key. It behaves the same as the digit panel's.
                case R.id.zm_btn_space:
                {
                    if(accountEdit2.getText().length() == 0)
                    {
                        accountEdit2.setText(" ");
                        content = accountEdit2.getText();
                        //设置光标到最后
                        accountEdit2.setSelection(accountEdit2.getText().length());
                        return;
                    }
                    String tttt = " ";
                    if (tttt == null && tttt != " ")
                    {
                        return;
                    }
                    String strOld = accountEdit2.getText().toString();
                    int index = accountEdit2.getSelectionStart();
                    StringBuffer str2 = new StringBuffer(strOld);
                    str2 = str2.insert(index, tttt);
                    accountEdit2.setText(str2.toString());
                    if (tttt != "")
                    {
                        content = accountEdit2.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit2.getText();
                        start = index;
                    }
                    break;
                }

                // Letter keys from the letter panel and the symbol panel share one handler. Their
                // labels are inserted as shown on the keys, so letter case follows whatever the
                // panel currently displays.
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
                // The two numbered keys on the symbol panel are treated like its letter keys.
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                {
                    String code4 = ((Button) v).getText().toString();
                    if (accountEdit2.getText().length() == 0)
                    {
                        accountEdit2.setText(code4);
                        content = accountEdit2.getText();
                        //设置光标到最后
                        accountEdit2.setSelection(accountEdit2.getText().length());
                        return;
                    }
                    // This check runs only after the empty-field branch has already used the
                    // label.
                    if (code4 != null)
                    {
                        String strOld = accountEdit2.getText().toString();
                        int index = accountEdit2.getSelectionStart();
                        StringBuffer str2 = new StringBuffer(strOld);
                        str2 = str2.insert(index, code4);
                        accountEdit2.setText(str2.toString());
                        content = accountEdit2.getText();
                        start = index + 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                }

                // Ids not listed here return without touching the text or the cursor.
                default:
                    return;
            }
            //设置光标位置
            Selection.setSelection(content, start);
        }
    };
}
