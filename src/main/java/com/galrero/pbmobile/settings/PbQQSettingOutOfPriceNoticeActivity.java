/*
 * Edits the over-price notice settings kept in the MySettingConfig preferences: whether to warn
 * only on the first opening order, whether the notice uses virtual value (2) or premium rate (3),
 * and a percentage stored separately for each of those two types. onPreCreated binds the views,
 * then loadSettings fills them from storage and attaches the text watcher. Each change is written
 * to preferences as it happens, from the toggle, the radio group and every edit of the percent
 * field, so leaving the screen needs only finish(). The percent key is picked by the current
 * notice type.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import net.minidev.json.JSONObject;

public class PbQQSettingOutOfPriceNoticeActivity extends PbBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

	private TextView titleText;
	private ImageView backButton;
	
	private ToggleButton firstOrderToggle;
	private EditText percentEdit;
	private RadioButton virtualValueRadio;
	private RadioButton premiumRateRadio;
	private RadioGroup noticeRadioGroup;
	
	/*-----------------------------------
	 * 处理从外部发送过来的消息
	 *-----------------------------------*/
	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;
			if (!preHandleMessage(msg))
				return;
			JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
			// The message is read, but nothing is done with it for any code.
			int what = msg.what;
		}
	};

	/*-----------------------------------
	 * Activity 入口
	 *-----------------------------------*/
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_qq_out_of_price);
		PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
		pbSystemBarEngine.setBlueStatusBarTint();
		updatePageMonitor();
		// Must run after updatePageMonitor, because it writes into the views bound there.
		loadSettings();
	}

	private void updatePageMonitor() {
		//back button
		backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(PbQQSettingOutOfPriceNoticeActivity.this);
		//title
		titleText = (TextView)findViewById(R.id.tv_public_head_middle_name);
		titleText.setText(R.string.IDS_QingXuanZe);
		titleText.setVisibility(View.VISIBLE);
		//content
		firstOrderToggle = (ToggleButton)findViewById(R.id.tb_out_of_price_first_order);
		percentEdit = (EditText)findViewById(R.id.ed_out_of_percent);
		firstOrderToggle.setOnCheckedChangeListener(this);
		noticeRadioGroup = (RadioGroup)findViewById(R.id.rgroup_out_of_price_notice);
		noticeRadioGroup.setOnCheckedChangeListener(this);
		virtualValueRadio = (RadioButton)findViewById(R.id.rb_notice_virtual_value);
		premiumRateRadio = (RadioButton)findViewById(R.id.rb_notice_premium_rate);
	}
	
	private void loadSettings(){
		int firstOrder = PbPreferenceEngine.getInstance().getInt( // 首次开仓才提示超价
				"MySettingConfig", "NoticeAtFirstOrder",
				0);
		// 提示方式，2：虚值，3：溢价比
		int noticeType = PbPreferenceEngine.getInstance().getInt(
				"MySettingConfig", "NoticeONVirtualValue", 2);
		// 超价提示百分比，按提示方式分别保存
		int percent;
		// Any stored type other than 2 reads the premium-rate key, the same key saveOutOfPercent
		// writes for such types.
		if(noticeType == 2)
			percent = PbPreferenceEngine.getInstance().getInt(
				"MySettingConfig", "OutOfPercent_virtual",
				10);
		else
			percent = PbPreferenceEngine.getInstance().getInt(
				"MySettingConfig", "OutOfPercent_price",
				10);
		
        // A stored 0 means checked. The toggle listener is already attached, so a state change
        // here writes the same value back.
        firstOrderToggle.setChecked(firstOrder == 0 ? true : false);
        percentEdit.setText("" + percent);
        // The watcher is attached after the initial setText, so filling the field on load does not
        // by itself save anything.
        percentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit saves at once: "15" stores 15, "0" stores 1, and a negative result
				// stores nothing, so the last positive value remains.
				int value = PbSTD.StringToInt(s.toString().trim());
				if(value > 0){
					saveOutOfPercent(value);
				}else if(value == 0){
					// 输入为0时按1保存
					saveOutOfPercent(1);
				}
			}
		});
        
        // The group listener is already registered, so checking a button here also runs
        // onCheckedChanged, which saves the same type again and refills the field. A type other
        // than 2 or 3 leaves both buttons unchecked.
        if(noticeType == 2){
        	virtualValueRadio.setChecked(true);
        	virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        	premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }else if(noticeType == 3){
        	premiumRateRadio.setChecked(true);
        	premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        	virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }
	}
	
	/**
	 * Re-reads the stored type on every save, so the value is filed under the key of whichever
	 * type is current.
	 */
	private void saveOutOfPercent(int value){
		int noticeType = PbPreferenceEngine.getInstance().getInt(
				"MySettingConfig", "NoticeONVirtualValue", 2);
		if(noticeType == 2)
			PbPreferenceEngine.getInstance().saveInt(
					"MySettingConfig", "OutOfPercent_virtual", value);
		else
			PbPreferenceEngine.getInstance().saveInt(
					"MySettingConfig", "OutOfPercent_price", value);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int percent;
		if (checkedId == R.id.rb_notice_virtual_value) {
			virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        	premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color17));
			// The type is saved before setText because setText fires the watcher, which then
			// stores the shown percent under the newly chosen type's key. In the reverse order,
			// the new type's value would be written into the old type's key.
			saveNoticeMode(2);
			percent = PbPreferenceEngine.getInstance().getInt(
					"MySettingConfig", "OutOfPercent_virtual",
					10);
			percentEdit.setText(""+percent);
		} else if (checkedId == R.id.rb_notice_premium_rate) {
			premiumRateRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        	virtualValueRadio.setTextColor(getResources().getColor(R.color.pb_color17));
			saveNoticeMode(3);
			percent = PbPreferenceEngine.getInstance().getInt(
					"MySettingConfig", "OutOfPercent_price",
					10);
			percentEdit.setText(""+percent);
		}
	}
	
	private void saveNoticeMode(int mode) {
		PbPreferenceEngine.getInstance().saveInt(
				"MySettingConfig", "NoticeONVirtualValue", mode);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_public_head_left_back){
			finishActivity();
		}
	}
	
	private void finishActivity(){
		finish();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.tb_out_of_price_first_order) {
			// Checked stores 0 and unchecked stores 1, the reverse of a plain boolean.
			PbPreferenceEngine.getInstance().saveInt(
				"MySettingConfig", "NoticeAtFirstOrder", isChecked ? 0 : 1);
		}
	}
}
