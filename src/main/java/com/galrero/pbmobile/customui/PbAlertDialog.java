/*
 * Wraps an Android Dialog in a chainable builder for one inflated layout that holds every widget
 * the app may need: title, two messages, two edit fields, a checkbox, order detail rows, two
 * quick-order panels, a cancel reminder, a scrolling message and two buttons. builder() must run
 * right after construction and before any other call, because it assigns the widgets and the
 * Dialog that every setter touches. Each setter writes text into its widgets and raises a boolean
 * flag, while all widgets stay hidden. show() then runs applyVisibility, which turns the flags
 * into VISIBLE or GONE just before the dialog appears. clear() lowers the flags it lists and hides
 * the buttons so one instance can be shown again.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * Holds no dialog state of its own beyond widget references and flags; all real display state
 * lives in the Dialog created by builder().
 */
public class PbAlertDialog extends Object {
	private Context context;
	private TextView optionNameText, optionNameValueText;
	private TextView optionCodeText, optionCodeValueText;
	private TextView entrustPriceText, entrustPriceValueText;
	private TextView entrustQtyText, entrustQtyValueText;
	private TextView tradeTypeText, tradeTypeValueText;
	private TextView marginText, marginValueText;
	private TextView cancelText;
	private TextView titleText;
	private TextView msgText;
	private TextView msgText1;
	private EditText editNum;
	private EditText editNum2;
	private Button posButton, negButton;
	private LinearLayout layoutBg;
	private LinearLayout kjfsLayout, kjfsLayout2;
	/**
	 * Each flag records that its setter ran; applyVisibility reads them, so a widget holding text
	 * stays hidden until its flag is raised.
	 */
	private boolean titleSet = false, timeReminderSet = false, tzxxSet = false;
	private boolean msgSet = false, msg1Set = false;
	private boolean editSet = false, edit2Set = false;
	private boolean optionInfoSet = false;
	private boolean marginSet = false;
	private boolean tradeTypeSet = false;
	private boolean cancelSet = false;
	private boolean positiveSet = false;
	private boolean negativeSet = false;
	private boolean kjfsSet = false;
	private boolean kjzdSet = false;
	private boolean optionInfoFsSet = false, optionInfoZdSet = false;
	private boolean bzjFsSet = false, jylxFsSet = false, jylxZdSet = false;
	private boolean checkBoxSet = false;
	private TextView fsOptionName, fsOptionNameValue;
	private TextView fsOptionCode, fsOptionCodeValue;
	private TextView fsEntrustPrice, fsEntrustPriceValue;
	private TextView fsEntrustQty, fsEntrustQtyValue;
	private TextView fsTradeType, fsTradeTypeValue;
	private TextView fsMargin, fsMarginValue;
	private TextView fs2OptionName, fs2OptionNameValue;
	private TextView fs2OptionCode, fs2OptionCodeValue;
	private TextView fs2EntrustPrice, fs2EntrustPriceValue;
	private TextView fs2EntrustQty, fs2EntrustQtyValue;
	private TextView fs2TradeType, fs2TradeTypeValue;
	private TextView fs2Margin, fs2MarginValue;
	private ImageView imgLine, sepLine, sepLine2;
	// --------------- 突破委托提醒&条件单定义 ------
	private TextView timeReminder, tzxxMsg;
	private ScrollView tzxxScroll;
	private CheckBox checkNotify;
	// ---------------end------------------------

	// 点击Negative按钮后是否保留对话框，默认false：关闭对话框. true: 不关闭对话框
	private boolean keepDialogOnNeg = false;

	/**
	 * Kept only so builder() can size the dialog background to a share of the screen width.
	 */
	private Display display;

	/**
	 * Stays null until builder() runs, which is why isShowing, dismiss and setOnDismissListener
	 * test it for null.
	 */
	private Dialog dialog;

	/**
	 * Only caches the default display; no widget exists yet, so builder() must be called before
	 * any setter.
	 */
	public PbAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Inflates the layout, looks up every widget and hides it at once, so that later only flagged
	 * parts appear. It then creates the Dialog with the custom style and returns this for
	 * chaining.
	 */
	public PbAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.pb_view_alertdialog, null);
		// 获取自定义Dialog布局中的控件
		layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);

		titleText = (TextView) view.findViewById(R.id.txt_title);
		titleText.setVisibility(View.GONE);
		msgText = (TextView) view.findViewById(R.id.txt_msg);
		msgText.setVisibility(View.GONE);

		// The second message line has its own flag, so it can appear with or without the first.
		msgText1 = (TextView)view.findViewById(R.id.txt_msg1);
		msgText1.setVisibility(View.GONE);

		// Both edit fields start hidden; setEdit and setEdit2 each raise a separate flag.
		editNum = (EditText) view.findViewById(R.id.edit_num);
		editNum2 = (EditText) view.findViewById(R.id.edit_num2);
		editNum2.setVisibility(View.GONE);
		editNum.setVisibility(View.GONE);

		checkNotify = (CheckBox) view.findViewById(R.id.check_notify);
		checkNotify.setVisibility(View.GONE);

		optionNameText = (TextView) view.findViewById(R.id.txt_optionname);
		optionNameText.setVisibility(View.GONE);
		optionNameValueText = (TextView) view.findViewById(R.id.txt_optionnamevalue);
		optionNameValueText.setVisibility(View.GONE);
		optionCodeText = (TextView) view.findViewById(R.id.txt_optioncode);
		optionCodeText.setVisibility(View.GONE);
		optionCodeValueText = (TextView) view.findViewById(R.id.txt_optioncodevalue);
		optionCodeValueText.setVisibility(View.GONE);
		entrustPriceText = (TextView) view.findViewById(R.id.txt_wtjg);
		entrustPriceText.setVisibility(View.GONE);
		entrustPriceValueText = (TextView) view.findViewById(R.id.txt_wtjgvalue);
		entrustPriceValueText.setVisibility(View.GONE);
		entrustQtyText = (TextView) view.findViewById(R.id.txt_wtsl);
		entrustQtyText.setVisibility(View.GONE);
		entrustQtyValueText = (TextView) view.findViewById(R.id.txt_wtslvalue);
		entrustQtyValueText.setVisibility(View.GONE);

		marginText = (TextView)view.findViewById(R.id.txt_bzj);
		marginText.setVisibility(View.GONE);
		marginValueText = (TextView)view.findViewById(R.id.txt_bzjvalue);
		marginValueText.setVisibility(View.GONE);

		tradeTypeText = (TextView)view.findViewById(R.id.txt_jylx);
		tradeTypeText.setVisibility(View.GONE);
		tradeTypeValueText = (TextView)view.findViewById(R.id.txt_jylxvalue);
		tradeTypeValueText.setVisibility(View.GONE);

		cancelText = (TextView) view.findViewById(R.id.txt_cancel);
		cancelText.setVisibility(View.GONE);

		// The first quick-order panel and its separator line are toggled together by kjfsSet; the
		// rows inside have their own flags.
		kjfsLayout = (LinearLayout)view.findViewById(R.id.layout_kjfs);
		kjfsLayout.setVisibility(View.GONE);
		sepLine = (ImageView)view.findViewById(R.id.sep_line);
		sepLine.setVisibility(View.GONE);
		fsOptionName = (TextView) view.findViewById(R.id.txt_optionname_fs);
		fsOptionName.setVisibility(View.GONE);
		fsOptionNameValue = (TextView) view.findViewById(R.id.txt_optionnamevalue_fs);
		fsOptionNameValue.setVisibility(View.GONE);
		fsOptionCode = (TextView) view.findViewById(R.id.txt_optioncode_fs);
		fsOptionCode.setVisibility(View.GONE);
		fsOptionCodeValue = (TextView) view.findViewById(R.id.txt_optioncodevalue_fs);
		fsOptionCodeValue.setVisibility(View.GONE);
		fsEntrustPrice = (TextView) view.findViewById(R.id.txt_wtjg_fs);
		fsEntrustPrice.setVisibility(View.GONE);
		fsEntrustPriceValue = (TextView) view.findViewById(R.id.txt_wtjgvalue_fs);
		fsEntrustPriceValue.setVisibility(View.GONE);
		fsEntrustQty = (TextView) view.findViewById(R.id.txt_wtsl_fs);
		fsEntrustQty.setVisibility(View.GONE);
		fsEntrustQtyValue = (TextView) view.findViewById(R.id.txt_wtslvalue_fs);
		fsEntrustQtyValue.setVisibility(View.GONE);
		fsMargin = (TextView)view.findViewById(R.id.txt_bzj_fs);
		fsMargin.setVisibility(View.GONE);
		fsMarginValue = (TextView)view.findViewById(R.id.txt_bzjvalue_fs);
		fsMarginValue.setVisibility(View.GONE);
		fsTradeType = (TextView)view.findViewById(R.id.txt_jylx_fs);
		fsTradeType.setVisibility(View.GONE);
		fsTradeTypeValue = (TextView)view.findViewById(R.id.txt_jylxvalue_fs);
		fsTradeTypeValue.setVisibility(View.GONE);

		// The second quick-order panel mirrors the first, using the fs2 widgets and kjzdSet.
		kjfsLayout2 = (LinearLayout)view.findViewById(R.id.layout_kjfs2);
		kjfsLayout2.setVisibility(View.GONE);
		sepLine2 = (ImageView)view.findViewById(R.id.sep_line2);
		sepLine2.setVisibility(View.GONE);
		fs2OptionName = (TextView) view.findViewById(R.id.txt_optionname_fs2);
		fs2OptionName.setVisibility(View.GONE);
		fs2OptionNameValue = (TextView) view.findViewById(R.id.txt_optionnamevalue_fs2);
		fs2OptionNameValue.setVisibility(View.GONE);
		fs2OptionCode = (TextView) view.findViewById(R.id.txt_optioncode_fs2);
		fs2OptionCode.setVisibility(View.GONE);
		fs2OptionCodeValue = (TextView) view.findViewById(R.id.txt_optioncodevalue_fs2);
		fs2OptionCodeValue.setVisibility(View.GONE);
		fs2EntrustPrice = (TextView) view.findViewById(R.id.txt_wtjg_fs2);
		fs2EntrustPrice.setVisibility(View.GONE);
		fs2EntrustPriceValue = (TextView) view.findViewById(R.id.txt_wtjgvalue_fs2);
		fs2EntrustPriceValue.setVisibility(View.GONE);
		fs2EntrustQty = (TextView) view.findViewById(R.id.txt_wtsl_fs2);
		fs2EntrustQty.setVisibility(View.GONE);
		fs2EntrustQtyValue = (TextView) view.findViewById(R.id.txt_wtslvalue_fs2);
		fs2EntrustQtyValue.setVisibility(View.GONE);
		fs2Margin = (TextView)view.findViewById(R.id.txt_bzj_fs2);
		fs2Margin.setVisibility(View.GONE);
		fs2MarginValue = (TextView)view.findViewById(R.id.txt_bzjvalue_fs2);
		fs2MarginValue.setVisibility(View.GONE);
		fs2TradeType = (TextView)view.findViewById(R.id.txt_jylx_fs2);
		fs2TradeType.setVisibility(View.GONE);
		fs2TradeTypeValue = (TextView)view.findViewById(R.id.txt_jylxvalue_fs2);
		fs2TradeTypeValue.setVisibility(View.GONE);

		negButton = (Button) view.findViewById(R.id.btn_neg);
		negButton.setVisibility(View.GONE);
		posButton = (Button) view.findViewById(R.id.btn_pos);
		posButton.setVisibility(View.GONE);
		// The line between the two buttons is shown only when both buttons are set.
		imgLine = (ImageView) view.findViewById(R.id.img_line);
		imgLine.setVisibility(View.GONE);

		timeReminder=(TextView)view.findViewById(R.id.tv_time_reminder);
		timeReminder.setVisibility(View.GONE);
		tzxxScroll = (ScrollView)view.findViewById(R.id.scroll_tzxx);
		tzxxScroll.setVisibility(View.GONE);
		// tzxxMsg itself is not hidden here; applyVisibility shows or hides only tzxxScroll, the
		// scroll view this message is meant to appear in.
		tzxxMsg = (TextView)view.findViewById(R.id.txt_msg_tzxx);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The view is set before its background gets new layout params, and those params are of
		// FrameLayout type.
		dialog.setContentView(view);

		// 调整dialog背景大小
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Wraps txt in a fixed sentence about cancelling an unfilled order after that many seconds;
	 * for "5" the text reads "----- 未成交5秒后撤单 -----". A null txt is joined as the word "null" by
	 * string concatenation.
	 */
	public PbAlertDialog setTimeReminder(String txt){
		timeReminderSet = true;
		String s="----- "+"未成交"+txt+"秒后撤单"+" -----";
		timeReminder.setText(s);
		return this;
	}

	/**
	 * Both branches put the same text, so an empty string just gives an empty message; the flag is
	 * raised either way.
	 */
	public PbAlertDialog setTzxxMsg(String tzxxstr){
		tzxxSet = true;
		if("".equals(tzxxstr)){
			tzxxMsg.setText("");
		}else{
			tzxxMsg.setText(tzxxstr);
		}
		return this;
	}

	/**
	 * An empty title is replaced by a fixed placeholder word, so a title that is set never shows
	 * blank.
	 */
	public PbAlertDialog setTitle(String title) {
		titleSet = true;
		if ("".equals(title)) {
			titleText.setText("标题");
		} else {
			titleText.setText(title);
		}
		return this;
	}

	/**
	 * The String form applies to plain text; an empty string leaves the message line visible but
	 * blank.
	 */
	public PbAlertDialog setMsg(String msg) {
		msgSet = true;
		if ("".equals(msg)) {
			msgText.setText("");
		} else {
			msgText.setText(msg);
		}
		return this;
	}

	/**
	 * Accepts any CharSequence, so styled text keeps its spans, and unlike the String form it has
	 * no empty-string branch.
	 */
	public PbAlertDialog setMsg(CharSequence cSequence) {
		msgSet = true;
		msgText.setText(cSequence);
		return this;
	}

	/**
	 * A color of -1 keeps the layout's text color. As an ARGB int, -1 is opaque white, so white
	 * can't be applied through this call.
	 */
	public PbAlertDialog setMsg1(String msg1, int color) {
		msg1Set = true;
		if ("".equals(msg1)) {
			msgText1.setText("");
		} else {
			msgText1.setText(msg1);
		}
		if (color != -1) {
			msgText1.setTextColor(color);
		}
		return this;
	}

	/**
	 * The checked state is always applied; a null or empty label keeps whatever text the layout
	 * gives the checkbox.
	 */
	public PbAlertDialog setCheckBox(boolean checked, String label) {
		checkBoxSet = true;
		checkNotify.setChecked(checked);
		if (label != null && !label.isEmpty()){
			checkNotify.setText(label);
		}
		return this;
	}

	/**
	 * Reads the live widget, so it returns the user's choice if called from a button listener
	 * before the dialog closes.
	 */
	public boolean getCheckBoxChecked() {
		return checkNotify.isChecked();
	}

	/**
	 * Moves the cursor to the end of the given text so typing appends; null clears the field and
	 * skips the cursor step.
	 */
	public PbAlertDialog setEdit(String num){
		editSet = true;
		if (num != null) {
			editNum.setText(num);
			editNum.setSelection(editNum.getText().length());
		} else {
			editNum.setText("");
		}
		return this;
	}

	/**
	 * Returns the current field text, including edits the user made after setEdit.
	 */
	public String getEditText(){
		return editNum.getText().toString();
	}

	/**
	 * Unlike setEdit, leaves the cursor where setText puts it.
	 */
	public PbAlertDialog setEdit2(String num){
		edit2Set = true;
		if (num != null) {
			editNum2.setText(num);
		} else {
			editNum2.setText("");
		}
		return this;
	}

	public String getEditText2(){
		return editNum2.getText().toString();
	}

	/**
	 * Only raises the flag that shows the first quick-order panel and its separator; its rows are
	 * filled by the _fs setters.
	 */
	public PbAlertDialog setKJFS(){
		kjfsSet = true;
		return this;
	}

	/**
	 * Only raises the flag that shows the second quick-order panel and its separator; its rows are
	 * filled by the _zd setters.
	 */
	public PbAlertDialog setKJZD(){
		kjzdSet = true;
		return this;
	}

	/**
	 * Fills only the value texts; the labels come from the layout. One flag shows all eight name,
	 * code, price and quantity widgets.
	 */
	public PbAlertDialog setOptionInfo_fs(String optionname, String optionCode, String entrustPrice, String entrustQty) {
		optionInfoFsSet = true;
		fsOptionNameValue.setText(optionname);
		fsOptionCodeValue.setText(optionCode);
		fsEntrustPriceValue.setText(entrustPrice);
		fsEntrustQtyValue.setText(entrustQty);
		return this;
	}

	/**
	 * Same as setOptionInfo_fs but for the second panel; the flag it raises is not lowered by
	 * clear().
	 */
	public PbAlertDialog setOptionInfo_zd(String optionname, String optionCode, String entrustPrice, String entrustQty){
		optionInfoZdSet = true;
		fs2OptionNameValue.setText(optionname);
		fs2OptionCodeValue.setText(optionCode);
		fs2EntrustPriceValue.setText(entrustPrice);
		fs2EntrustQtyValue.setText(entrustQty);
		return this;
	}

	/**
	 * A null margin returns with no change, leaving the row hidden unless shown before; an empty
	 * one is shown as "0".
	 */
	public PbAlertDialog setOptionBZJ_fs(String marginFs){
		if(marginFs==null){
			return this;
		}
		bzjFsSet=true;
		if("".equals(marginFs)){
			fsMarginValue.setText("0");
		}else{
			fsMarginValue.setText(marginFs);
		}
		return this;
	}

	/**
	 * Null is a no-op; an empty trade type is shown as "--".
	 */
	public PbAlertDialog setOptionJYLX_fs(String opeType){
		if(opeType==null){
			return this;
		}
		jylxFsSet=true;
		if("".equals(opeType)){
			fsTradeTypeValue.setText("--");
		}else{
			fsTradeTypeValue.setText(opeType);
		}
		return this;
	}

	/**
	 * Second-panel form of setOptionJYLX_fs with the same null and empty rules; clear() does not
	 * lower its flag.
	 */
	public PbAlertDialog setOptionJYLX_zd(String opeType){
		if(opeType==null){
			return this;
		}
		jylxZdSet=true;
		if("".equals(opeType)){
			fs2TradeTypeValue.setText("--");
		}else{
			fs2TradeTypeValue.setText(opeType);
		}
		return this;
	}

	/**
	 * Sets five values but raises only optionInfoSet; applyVisibility also shows the trade type
	 * row whenever that flag is up, so no separate trade type flag is needed.
	 */
	public PbAlertDialog setOptionInfo(String optionName, String optionCode, String entrustPrice, String entrustQty, String opeType) {
		optionInfoSet = true;
		optionNameValueText.setText(optionName);
		optionCodeValueText.setText(optionCode);
		entrustPriceValueText.setText(entrustPrice);
		entrustQtyValueText.setText(entrustQty);
		tradeTypeValueText.setText(opeType);
		return this;
	}

	/**
	 * With 12 or more entries, reads them as six label and value pairs in order: name, code,
	 * price, quantity, margin, trade type; entries past index 11 are ignored. It also shows a
	 * fixed cancel question. With null or fewer than 12 entries, only the trade type row is shown
	 * as "--" for both label and value; for example 11 entries take this path.
	 */
	public PbAlertDialog setSelfDefinedTenTxt(ArrayList<String> list) {
		if (list!=null && list.size()>=12) {
			optionInfoSet = true;
			optionNameText.setText(list.get(0));
			optionNameValueText.setText(list.get(1));
			optionCodeText.setText(list.get(2));
			optionCodeValueText.setText(list.get(3));
			entrustPriceText.setText(list.get(4));
			entrustPriceValueText.setText(list.get(5));
			entrustQtyText.setText(list.get(6));
			entrustQtyValueText.setText(list.get(7));
			marginSet = true;
			marginText.setText(list.get(8));
			marginValueText.setText(list.get(9));
			tradeTypeSet = true;
			tradeTypeText.setText(list.get(10));
			tradeTypeValueText.setText(list.get(11));
			cancelSet = true;
			cancelText.setText("您确认撤单吗？");
		} else {
			tradeTypeSet = true;
			tradeTypeText.setText("--");
			tradeTypeValueText.setText("--");
		}
		return this;
	}

	/**
	 * Puts back the default labels that setSelfDefinedTenTxt may have replaced; values, flags and
	 * the cancel text stay as they are.
	 */
	public void reSetSelfDefinedTenTxt() {
		tradeTypeText.setText("交易类型：");
		optionNameText.setText("合约名称：");
		optionCodeText.setText("合约代码：");
		marginText.setText("预估保证金：");
		entrustPriceText.setText("委托价格：");
		entrustQtyText.setText("委托数量：");
	}

	/**
	 * Null is a no-op; an empty margin is shown as "0", the same rule as setOptionBZJ_fs.
	 */
	public PbAlertDialog setOptionBZJ(String margin){
		if(margin==null){
			return this;
		}
		marginSet = true;
		if("".equals(margin)){
			marginValueText.setText("0");
		}else{
			marginValueText.setText(margin);
		}
		return this;
	}

	/**
	 * Null is a no-op; an empty trade type becomes "--".
	 */
	public PbAlertDialog setOptionJYLX(String opeType){
		if(opeType==null){
			return this;
		}
		tradeTypeSet = true;
		if("".equals(opeType)){
			tradeTypeValueText.setText("--");
		}else{
			tradeTypeValueText.setText(opeType);
		}
		return this;
	}

	/**
	 * Needs builder() to have run, since it calls the Dialog directly.
	 */
	public PbAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PbAlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/* 点击Negative按钮后是否销毁对话框， true：不销毁，false：销毁 */
	public PbAlertDialog setNegBtnKeepDialog(boolean keepDialog){
		this.keepDialogOnNeg = keepDialog;
		return this;
	}

	/**
	 * -1 keeps the current button colors; otherwise both buttons get the same color whether or not
	 * they will be shown.
	 */
	public PbAlertDialog setButtonColor(int color) {
		if ( color != -1) {
			if (posButton != null) {
				posButton.setTextColor(color);
			}
			if (negButton != null) {
				negButton.setTextColor(color);
			}
		}

		return this;
	}

	/**
	 * The caller's listener runs first and the dialog is dismissed after it, so the listener can
	 * still read getEditText or getCheckBoxChecked. The listener is called with no null check, so
	 * it must not be null.
	 */
	public PbAlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		positiveSet = true;
		if ("".equals(text)) {
			posButton.setText("确定");
		} else {
			posButton.setText(text);
		}
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Runs the caller's listener, then dismisses unless setNegBtnKeepDialog(true) was chosen,
	 * which lets the caller keep the dialog open, for example after failed input checks. The
	 * listener must not be null.
	 */
	public PbAlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		negativeSet = true;
		if ("".equals(text)) {
			negButton.setText("取消");
		} else {
			negButton.setText(text);
		}
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (!keepDialogOnNeg) {
					dialog.dismiss();
				}
			}
		});

		return this;
	}

	/**
	 * Turns every flag into a visibility state; it must run before dialog.show() so the first
	 * frame already has the right layout.
	 */
	private void applyVisibility(){
		// 默认标题
		if (titleSet || msgSet) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText("提示");
			titleText.setVisibility(View.VISIBLE);
		}

		// 根据是否设置标题，比如请选择操作框体没有标题
		if(titleSet){
			titleText.setVisibility(View.VISIBLE);
		}else{
			titleText.setVisibility(View.GONE);
		}

		// 根据是否设置消息，比如提示框只有一个确认按钮的时候
		if (msgSet) {
			msgText.setVisibility(View.VISIBLE);
		} else {
			msgText.setVisibility(View.GONE);
		}

		if (msg1Set) {
			msgText1.setVisibility(View.VISIBLE);
		} else {
			msgText1.setVisibility(View.GONE);
		}

		// 根据是否设置checkbox
		if(checkBoxSet){
			checkNotify.setVisibility(View.VISIBLE);
		} else {
			checkNotify.setVisibility(View.GONE);
		}

		// 根据是否设置Edit，
		if (editSet){
			editNum.setVisibility(View.VISIBLE);
		} else {
			editNum.setVisibility(View.GONE);
		}
		if (edit2Set){
			editNum2.setVisibility(View.VISIBLE);
		} else {
			editNum2.setVisibility(View.GONE);
		}

		// 根据是否设置optionInfo，
		if(optionInfoSet){
			optionNameText.setVisibility(View.VISIBLE);
			optionNameValueText.setVisibility(View.VISIBLE);
			optionCodeText.setVisibility(View.VISIBLE);
			optionCodeValueText.setVisibility(View.VISIBLE);
			entrustPriceText.setVisibility(View.VISIBLE);
			entrustPriceValueText.setVisibility(View.VISIBLE);
			entrustQtyText.setVisibility(View.VISIBLE);
			entrustQtyValueText.setVisibility(View.VISIBLE);
			tradeTypeText.setVisibility(View.VISIBLE);
			tradeTypeValueText.setVisibility(View.VISIBLE);
		} else {
			optionNameText.setVisibility(View.GONE);
			optionNameValueText.setVisibility(View.GONE);
			optionCodeText.setVisibility(View.GONE);
			optionCodeValueText.setVisibility(View.GONE);
			entrustPriceText.setVisibility(View.GONE);
			entrustPriceValueText.setVisibility(View.GONE);
			entrustQtyText.setVisibility(View.GONE);
			entrustQtyValueText.setVisibility(View.GONE);
			tradeTypeText.setVisibility(View.GONE);
			tradeTypeValueText.setVisibility(View.GONE);
		}

		// 根据是否设置 预估保证金 和 交易类型
		if(marginSet){
			marginText.setVisibility(View.VISIBLE);
			marginValueText.setVisibility(View.VISIBLE);
		}else{
			marginText.setVisibility(View.GONE);
			marginValueText.setVisibility(View.GONE);
		}

		// The trade type row is shown if either tradeTypeSet or optionInfoSet is up. The inner
		// check stops this block from hiding a row that the optionInfo block just showed.
		if(tradeTypeSet){
			tradeTypeText.setVisibility(View.VISIBLE);
			tradeTypeValueText.setVisibility(View.VISIBLE);
		}else{
			if(!optionInfoSet){
				tradeTypeText.setVisibility(View.GONE);
				tradeTypeValueText.setVisibility(View.GONE);
			}else{
				tradeTypeText.setVisibility(View.VISIBLE);
				tradeTypeValueText.setVisibility(View.VISIBLE);
			}
		}

		// 根据是否设置是否撤单
		if(cancelSet){
			cancelText.setVisibility(View.VISIBLE);
		}else{
			cancelText.setVisibility(View.GONE);
		}

		// 根据是否设置快捷复式
		if(kjfsSet){
			kjfsLayout.setVisibility(View.VISIBLE);
			sepLine.setVisibility(View.VISIBLE);
		}else{
			kjfsLayout.setVisibility(View.GONE);
			sepLine.setVisibility(View.GONE);
		}

		// 根据是否设置快捷组合
		if(kjzdSet){
			kjfsLayout2.setVisibility(View.VISIBLE);
			sepLine2.setVisibility(View.VISIBLE);
		}else{
			kjfsLayout2.setVisibility(View.GONE);
			sepLine2.setVisibility(View.GONE);
		}

		// 根据是否设置是否显示快捷复式的optionInfo
		if(optionInfoFsSet){
			fsOptionName.setVisibility(View.VISIBLE);
			fsOptionNameValue.setVisibility(View.VISIBLE);
			fsOptionCode.setVisibility(View.VISIBLE);
			fsOptionCodeValue.setVisibility(View.VISIBLE);
			fsEntrustPrice.setVisibility(View.VISIBLE);
			fsEntrustPriceValue.setVisibility(View.VISIBLE);
			fsEntrustQty.setVisibility(View.VISIBLE);
			fsEntrustQtyValue.setVisibility(View.VISIBLE);
		} else {
			fsOptionName.setVisibility(View.GONE);
			fsOptionNameValue.setVisibility(View.GONE);
			fsOptionCode.setVisibility(View.GONE);
			fsOptionCodeValue.setVisibility(View.GONE);
			fsEntrustPrice.setVisibility(View.GONE);
			fsEntrustPriceValue.setVisibility(View.GONE);
			fsEntrustQty.setVisibility(View.GONE);
			fsEntrustQtyValue.setVisibility(View.GONE);
		}

		// 根据是否设置快捷复式保证金和交易类型
		if(bzjFsSet){
			fsMargin.setVisibility(View.VISIBLE);
			fsMarginValue.setVisibility(View.VISIBLE);
		}else{
			fsMargin.setVisibility(View.GONE);
			fsMarginValue.setVisibility(View.GONE);
		}
		if(jylxFsSet){
			fsTradeType.setVisibility(View.VISIBLE);
			fsTradeTypeValue.setVisibility(View.VISIBLE);
		}else{
			fsTradeType.setVisibility(View.GONE);
			fsTradeTypeValue.setVisibility(View.GONE);
		}

		// 根据是否设置快捷组合的optionInfo
		if(optionInfoZdSet){
			fs2OptionName.setVisibility(View.VISIBLE);
			fs2OptionNameValue.setVisibility(View.VISIBLE);
			fs2OptionCode.setVisibility(View.VISIBLE);
			fs2OptionCodeValue.setVisibility(View.VISIBLE);
			fs2EntrustPrice.setVisibility(View.VISIBLE);
			fs2EntrustPriceValue.setVisibility(View.VISIBLE);
			fs2EntrustQty.setVisibility(View.VISIBLE);
			fs2EntrustQtyValue.setVisibility(View.VISIBLE);
		} else {
			fs2OptionName.setVisibility(View.GONE);
			fs2OptionNameValue.setVisibility(View.GONE);
			fs2OptionCode.setVisibility(View.GONE);
			fs2OptionCodeValue.setVisibility(View.GONE);
			fs2EntrustPrice.setVisibility(View.GONE);
			fs2EntrustPriceValue.setVisibility(View.GONE);
			fs2EntrustQty.setVisibility(View.GONE);
			fs2EntrustQtyValue.setVisibility(View.GONE);
		}

		// 根据是否设置快捷组合交易类型
		if(jylxZdSet){
			fs2TradeType.setVisibility(View.VISIBLE);
			fs2TradeTypeValue.setVisibility(View.VISIBLE);
		}else{
			fs2TradeType.setVisibility(View.GONE);
			fs2TradeTypeValue.setVisibility(View.GONE);
		}

		// 默认按钮
		if (!positiveSet && !negativeSet) {
			posButton.setText("确定");
			posButton.setVisibility(View.VISIBLE);
			posButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// 两个按钮
		if (positiveSet && negativeSet) {
			posButton.setVisibility(View.VISIBLE);
			negButton.setVisibility(View.VISIBLE);
			imgLine.setVisibility(View.VISIBLE);
		}

		// 只设置确定按钮
		if (positiveSet && !negativeSet) {
			posButton.setVisibility(View.VISIBLE);
		}

		// 只设置取消按钮
		if (!positiveSet && negativeSet) {
			negButton.setVisibility(View.VISIBLE);
		}

		// 设置突破委托提醒
		if(timeReminderSet){
			timeReminder.setVisibility(View.VISIBLE);
		}else{
			timeReminder.setVisibility(View.GONE);
		}

		// 设置条件单信息
		if(tzxxSet){
			tzxxScroll.setVisibility(View.VISIBLE);
		} else {
			tzxxScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing a dialog for an Activity that is finishing can fail with a window token error, so
	 * that case returns without showing anything. Any other context goes straight through the same
	 * two steps.
	 */
	public void show() {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
			// 有活动上下文，解析控件状态
			applyVisibility();
			dialog.show();
		} else {
			// 无活动上下文，解析控件状态
			applyVisibility();
			dialog.show();
		}
	}

	/**
	 * Reports false before builder() has created the Dialog.
	 */
	public boolean isShowing() {
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * Dismisses only a dialog that exists and is showing, so calling it twice or before show()
	 * does nothing.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Ignored before builder(), so it must be called after it to take effect.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	/**
	 * Lowers the listed flags and hides both buttons and their divider so the next show() starts
	 * from the bare layout. Texts, click listeners, keepDialogOnNeg, and the edit2Set,
	 * optionInfoZdSet and jylxZdSet flags are kept. Callers must call the setters again before
	 * showing.
	 */
	public void clear() {
		titleSet = false;
		msgSet = false;
		msg1Set = false;
		editSet = false;
		optionInfoSet = false;
		marginSet = false;
		tradeTypeSet = false;
		cancelSet = false;
		positiveSet = false;
		negativeSet = false;
		kjfsSet = false;
		kjzdSet = false;
		optionInfoFsSet = false;
		bzjFsSet = false;
		jylxFsSet = false;
		timeReminderSet = false;
		tzxxSet = false;
		checkBoxSet = false;

		posButton.setVisibility(View.GONE);
		negButton.setVisibility(View.GONE);
		imgLine.setVisibility(View.GONE);

	}

}
