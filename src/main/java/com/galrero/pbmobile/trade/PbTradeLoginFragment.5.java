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
 * Login fragment that drives three custom keyboards (letters, digits, symbols) to type into
 * accountEdit instead of the system keyboard.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private View rootView;
	private LinearLayout contentLayout2;
	private EditText accountEdit;
	public PbABCKeyboard mPbABCKeyboardYzm; 
	public PbDigitKeyboard mPbDigitKeyboardYzm;
	public PbSymbolKeyboard mPbSymbolKeyboardYzm;
	
	/**
	 * One handler serves the keys of all three keyboards. Each key inserts or deletes at the caret
	 * of accountEdit. Branches that set etext and index fall through to the shared caret update at
	 * the end. All other branches return early.
	 */
	private View.OnClickListener keyboardClickListener4 = new View.OnClickListener() {	
		@Override
		public void onClick(View view) 
		{
			String text = "";
			Editable etext = null;
			int index = 0;
			int viewid = view.getId();
			if( viewid == R.id.digit_btn_fx 
					|| viewid == R.id.digit_btn_mh 
					|| viewid == R.id.digit_btn_th 
					|| viewid == R.id.digit_btn_wh 
					|| viewid == R.id.digit_btn_aide 
					|| viewid == R.id.digit_btn_stop 
					|| viewid == R.id.digit_btn_comma 
					|| viewid == R.id.digit_btn_0 
					|| viewid == R.id.digit_btn_1 
					|| viewid == R.id.digit_btn_2 
					|| viewid == R.id.digit_btn_3 
					|| viewid == R.id.digit_btn_4 
					|| viewid == R.id.digit_btn_5 
					|| viewid == R.id.digit_btn_6 
					|| viewid == R.id.digit_btn_7 
					|| viewid == R.id.digit_btn_8 
					|| viewid == R.id.digit_btn_9 )
			{
				// 点击键盘
				text = ((Button) view).getText().toString();
				
				{
					// Empty field: the key text becomes the whole content and the caret goes to
					// its end, so no insert position is needed.
					if (accountEdit.getText().length() == 0) {
						accountEdit.setText(text);
			            accountEdit.setSelection(accountEdit.getText().length());
					}
					else {
						if (text == null) {
							return;
						}
						String nowString = accountEdit.getText().toString();
						int selectionStart = accountEdit.getSelectionStart();
						StringBuffer buffer = new StringBuffer(nowString);
						buffer = buffer.insert(selectionStart, text);
						
		                // setText replaces the whole content, so the caret is set again right
		                // after. Without that line it would not stay next to the inserted
		                // character.
		                accountEdit.setText(buffer.toString());
		                Editable etext1 = accountEdit.getText();
		                // The caret moves forward by exactly one position. It lands after the
		                // inserted text only when the button label is a single character.
		                Selection.setSelection(etext1, selectionStart + 1); 
	
					}
				}
	           
	            return;
				
			}else if( viewid == R.id.digit_btn_finish ){
				// A finish key hides only the keyboard it belongs to. The other keyboards are left
				// as they are.
				mPbDigitKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.fh_btn_finish ){
				mPbSymbolKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.zm_btn_finish ){
				mPbABCKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.digit_btn_delete ){
				if (accountEdit.getText().length() <= 0) {
					return;
				}
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				// A caret at position 0 has no character before it, so there is nothing to delete.
				// The same rule holds in the other two delete branches.
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				// Removes the one character before the caret. For example, with "abc" and the
				// caret at 2, delete(1, 2) gives "ac" and the caret moves back to 1.
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				accountEdit.setText(buffer.toString());
				etext = accountEdit.getText();
				index = selectionStart - 1;
			}else if( viewid == R.id.fh_btn_delete ){
				if ( accountEdit.getText().length()<= 0) {
					return;
				}
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				accountEdit.setText(buffer.toString());
				etext = accountEdit.getText();
				index = selectionStart - 1;
			}else if( viewid == R.id.zm_btn_delete ){
				if (accountEdit.getText().length()<= 0) {
					return;
				}
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				accountEdit.setText(buffer.toString());
				etext = accountEdit.getText();
				index = selectionStart - 1;
			}else if( viewid == R.id.digit_btn_abc ){
				
				// Switching keyboards hides the current one first, so only one keyboard is on
				// screen at a time. The same pattern is used by every switch branch below.
				if (null != mPbDigitKeyboardYzm) 
				{
					mPbDigitKeyboardYzm.dismiss();  
				}
				
				// Each keyboard is created lazily, once, and the listener is attached only at
				// creation. Later switches reuse the instance and only point it at accountEdit
				// again through ResetKeyboard.
				if (null == mPbABCKeyboardYzm) {
					
					mPbABCKeyboardYzm = new PbABCKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbABCKeyboardYzm);
				}else {
					mPbABCKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				// Outside touches are allowed and the keyboard is not focusable, so focus stays
				// with the input field while the keyboard is shown.
				mPbABCKeyboardYzm.setFocusable(false);
				// Shown at the bottom centre of the llayout_trade_login view, with no offset.
				// rootView must already be inflated when this runs.
				mPbABCKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_fh_ABC ){
				
				if (null != mPbSymbolKeyboardYzm) 
				{
					mPbSymbolKeyboardYzm.dismiss();  
				}
				
				if (null == mPbABCKeyboardYzm) {
					
					mPbABCKeyboardYzm = new PbABCKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbABCKeyboardYzm);
				}else {
					mPbABCKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				mPbABCKeyboardYzm.setFocusable(false);
				mPbABCKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_zm_ABC ){
				
				if (null != mPbABCKeyboardYzm) 
				{
					mPbABCKeyboardYzm.dismiss();  
				}
				
				if (null == mPbSymbolKeyboardYzm) {
					
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbSymbolKeyboardYzm);
				}else {
					mPbSymbolKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				mPbSymbolKeyboardYzm.setFocusable(false);
				mPbSymbolKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_fh_123 ){
				
				if (null != mPbSymbolKeyboardYzm) 
				{
					mPbSymbolKeyboardYzm.dismiss();  
				}
				
				if (null == mPbDigitKeyboardYzm) {
					
					mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbDigitKeyboardYzm);
				}else {
					mPbDigitKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				mPbDigitKeyboardYzm.setFocusable(false);
				mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_zm_123 ){
				
				if (null != mPbABCKeyboardYzm) 
				{
					mPbABCKeyboardYzm.dismiss();  
				}
				
				if (null == mPbDigitKeyboardYzm) {
					
					mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbDigitKeyboardYzm);
				}else {
					mPbDigitKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				mPbDigitKeyboardYzm.setFocusable(false);
				mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.digit_btn_add ){
				
				if (null != mPbDigitKeyboardYzm) 
				{
					mPbDigitKeyboardYzm.dismiss();  
				}
				
				if (null == mPbSymbolKeyboardYzm) {
					
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity, keyboardClickListener4, accountEdit);
					attachKeyboardListener(mPbSymbolKeyboardYzm);
				}else {
					mPbSymbolKeyboardYzm.ResetKeyboard(accountEdit);
				}
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				mPbSymbolKeyboardYzm.setFocusable(false);
				mPbSymbolKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.digit_btn_Space ){
				
				if( accountEdit.getText().length() == 0 )
				{
					// Space on an empty field works like any other first key: the content becomes
					// a single space and the caret moves to its end.
					accountEdit.setText(" ");
		            accountEdit.setSelection(accountEdit.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				// The space is inserted at the caret, and the caret is then placed one position
				// after it by the shared update at the end of the handler.
				buffer = buffer.insert(selectionStart, text);
				accountEdit.setText(buffer.toString());
				if (text != "")
				{
					etext = accountEdit.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = accountEdit.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.fh_btn_space ){
				
				if( accountEdit.getText().length() == 0 )
				{
					accountEdit.setText(" ");
		            accountEdit.setSelection(accountEdit.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				accountEdit.setText(buffer.toString());
				if (text != "")
				{
					etext = accountEdit.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = accountEdit.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.zm_btn_space ){
				
				if( accountEdit.getText().length() == 0 )
				{
					accountEdit.setText(" ");
		            accountEdit.setSelection(accountEdit.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				accountEdit.setText(buffer.toString());
				if (text != "")
				{
					etext = accountEdit.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = accountEdit.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.btn_zm_a 
					|| viewid == R.id.btn_zm_b 
					|| viewid == R.id.btn_zm_c 
					|| viewid == R.id.btn_zm_d 
					|| viewid == R.id.btn_zm_e 
					|| viewid == R.id.btn_zm_f 
					|| viewid == R.id.btn_zm_g 
					|| viewid == R.id.btn_zm_h 
					|| viewid == R.id.btn_zm_i 
					|| viewid == R.id.btn_zm_j 
					|| viewid == R.id.btn_zm_k 
					|| viewid == R.id.btn_zm_l 
					|| viewid == R.id.btn_zm_m 
					|| viewid == R.id.btn_zm_n 
					|| viewid == R.id.btn_zm_o 
					|| viewid == R.id.btn_zm_p 
					|| viewid == R.id.btn_zm_q 
					|| viewid == R.id.btn_zm_r 
					|| viewid == R.id.btn_zm_s 
					|| viewid == R.id.btn_zm_t 
					|| viewid == R.id.btn_zm_u 
					|| viewid == R.id.btn_zm_v 
					|| viewid == R.id.btn_zm_w 
					|| viewid == R.id.btn_zm_x 
					|| viewid == R.id.btn_zm_y 
					|| viewid == R.id.btn_zm_z )
			{
				// 点击键盘
				text = ((Button) view).getText().toString();
				// Letter keys follow the same rule as digits: set the text directly when the field
				// is empty, otherwise insert at the caret and advance it by one.
				if( accountEdit.getText().length() == 0 )
				{
					accountEdit.setText(text);
		            accountEdit.setSelection(accountEdit.getText().length());
					return;
				}
				if (text == null) {
					return;
				}
				
				String nowString = accountEdit.getText().toString();
				int selectionStart = accountEdit.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				accountEdit.setText(buffer.toString());
				etext = accountEdit.getText();
				// For example, with "ab", the caret at 1 and key "x", the text becomes "axb" and
				// the caret is set to 2, after the new character.
				index = selectionStart + 1;
			
			}else if( viewid == R.id.btn_fh_a 	
				|| viewid == R.id.btn_fh_b 
				|| viewid == R.id.btn_fh_c 
				|| viewid == R.id.btn_fh_d 
				|| viewid == R.id.btn_fh_e 
				|| viewid == R.id.btn_fh_f 
				|| viewid == R.id.btn_fh_g 
				|| viewid == R.id.btn_fh_h 
				|| viewid == R.id.btn_fh_i 
				|| viewid == R.id.btn_fh_j 
				|| viewid == R.id.btn_fh_k 
				|| viewid == R.id.btn_fh_l 
				|| viewid == R.id.btn_fh_m 
				|| viewid == R.id.btn_fh_n 
				|| viewid == R.id.btn_fh_o 
				|| viewid == R.id.btn_fh_p 
				|| viewid == R.id.btn_fh_q 
				|| viewid == R.id.btn_fh_r 
				|| viewid == R.id.btn_fh_s 
				|| viewid == R.id.btn_fh_t 
				|| viewid == R.id.btn_fh_u 
				|| viewid == R.id.btn_fh_v
				|| viewid == R.id.btn_fh_w 
				|| viewid == R.id.btn_fh_x 
				|| viewid == R.id.btn_fh_y 
				|| viewid == R.id.btn_fh_z 
				|| viewid == R.id.btn_fh_1
				|| viewid == R.id.btn_fh_2 )
		{
			
			// 点击键盘
			text = ((Button) view).getText().toString();
			// Symbol keys use the same insert-at-caret rule. Their labels are read from the button
			// text, so the character typed is whatever the layout shows on that key.
			if( accountEdit.getText().length() == 0 )
			{
				accountEdit.setText(text);
	            accountEdit.setSelection(accountEdit.getText().length());
				return;
			}
			if (text == null) {
				return;
			}
			
			String nowString = accountEdit.getText().toString();
			int selectionStart = accountEdit.getSelectionStart();
			StringBuffer buffer = new StringBuffer(nowString);
			buffer = buffer.insert(selectionStart, text);
			accountEdit.setText(buffer.toString());
			etext = accountEdit.getText();
			index = selectionStart + 1;
		
		}else {
			// Keys this handler does not know are ignored, and the text and caret stay unchanged.
			return;
		}
			// Reached only by the delete, space and letter/symbol branches, which all set etext
			// and index first. The caret has to be restored here because setText in those branches
			// replaces the content and loses the previous caret position.
			Selection.setSelection(etext, index); 
		}
	};
}
