/*
 * Lets the user pick one of two layouts for the advanced buttons and hands the choice back to the
 * calling screen instead of storing it. onPreCreated inflates the layout, tints the status bar and
 * binds the header and the two option rows. It then reads the stored mode so the matching tick is
 * shown. Tapping either row, the back arrow or the hardware back key ends the screen through
 * finishWithMode, which returns result code 1 with the mode under the key GaoJiButtonUiMode.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import net.minidev.json.JSONObject;

/**
 * @说明 高级按钮界面模式选择
 */
public class PbQQAdvancedButtonSettingActivity extends PbBaseActivity implements View.OnClickListener {

	private static final int MODE_A_VALUE = 0;
	private static final int MODE_B_VALUE = 1;
	
	/**
	 * Starts at -1 so the first selectMode call always applies. If the stored mode is neither 0
	 * nor 1, the value stays -1 and that is what the screen returns.
	 */
	private int selectedMode = -1;
	
	private LinearLayout modeALayout;
	private LinearLayout modeBLayout;
	private ImageView modeAIcon;
	private ImageView modeBIcon;
	
	private ImageView backButton;
	private TextView titleText;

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
			int reservId = bundle.getInt("reservId");
			int functionNO = bundle.getInt("functionNO");
			JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
			// Only message 1002 with function 56005 is acted on: its data and reservId go to
			// processPopWindow, and every other code is ignored.
			switch (msg.what) {
			case 1000:

				break;

			case 1002:
				if (functionNO == 56005)
					processPopWindow(jsonData, reservId);
				break;
			case 1001:
				
				break;
			case 1003:
				
				break;
			case 1004:
				
				break;
			case 5000:
				
				break;
			}
		}
	};
	
	/*-----------------------------------
	 * Activity 入口
	 *-----------------------------------*/
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_advanced_mode_choose_activity);
		PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
		pbSystemBarEngine.setBlueStatusBarTint();
		updatePageMonitor();
		// Must follow updatePageMonitor, because selectMode changes the icon views that it binds.
		loadSavedMode();
	}

	private void updatePageMonitor() {
		//back button
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(PbQQAdvancedButtonSettingActivity.this);
		//title
		titleText = (TextView)findViewById(R.id.tv_public_head_middle_name);
		titleText.setText(R.string.IDS_QingXuanZe);
		titleText.setVisibility(View.VISIBLE);
		//content
		modeALayout = (LinearLayout) this.findViewById(R.id.llayout_advanced_modeA);
		modeBLayout = (LinearLayout) this.findViewById(R.id.llayout_advanced_modeB);
		modeALayout.setOnClickListener(this);
		modeBLayout.setOnClickListener(this);
		
		modeAIcon = (ImageView) this.findViewById(R.id.iv_select_modeA);
		modeBIcon = (ImageView) this.findViewById(R.id.iv_select_modeB);
	}
	
	private void loadSavedMode(){
		// Defaults to mode A (0) when nothing has been stored.
		int mode = PbPreferenceEngine.getInstance().getInt(
				"MySettingConfig", "GaoJiButtonUiMode",
				MODE_A_VALUE);
		selectMode(mode);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_public_head_left_back) {
			// Back returns whatever mode is currently ticked, so leaving without a choice still
			// reports the loaded value.
			finishWithMode(selectedMode);
		} else if (id == R.id.llayout_advanced_modeA) {
			selectMode(MODE_A_VALUE);
			finishWithMode(selectedMode);
		} else if (id == R.id.llayout_advanced_modeB) {
			selectMode(MODE_B_VALUE);
			finishWithMode(selectedMode);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithMode(selectedMode);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void selectMode(int mode) {
		switch (mode) {
		case MODE_A_VALUE:
			// Choosing the mode that is already selected returns early and leaves the icons as
			// they are. A value other than 0 or 1 falls to default and changes nothing.
			if (mode == selectedMode)
				return;
			selectedMode = mode;
			modeAIcon.setSelected(true);
			modeBIcon.setSelected(false);
			break;
		case MODE_B_VALUE:
			if (mode == selectedMode)
				return;
			selectedMode = mode;
			modeBIcon.setSelected(true);
			modeAIcon.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	private void finishWithMode(int mode){
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("GaoJiButtonUiMode", mode);
		intent.putExtras(data);
		// Nothing is written to preferences here; the mode reaches the caller only through this
		// result.
		setResult(1, intent);
		finish();
	}
}
