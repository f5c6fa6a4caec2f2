/*
 * Lets the user edit the periods of five moving-average lines. The periods are stored as one
 * comma-separated string under preference key "set_ma", with "5,10,20,60,250" when nothing is
 * saved. initData splits that string into five PbJXParam rows shown by PbJXParamAdapter and keeps
 * a separate copy of the loaded values. The back button and the back key both call saveSettings,
 * which joins the edited periods and writes them back. A blank row gets its loaded value again.
 * The handler acts only on kind 1002 with function 56005, which opens a popup.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.settings.adapter.PbJXParamAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 均线选择
 */
public class PbMyAverageLineSettingActivity extends PbBaseActivity implements View.OnClickListener {
	private ImageView backButton;
    private ListView listView;
	    
	private PbJXParamAdapter adapter;
	private ArrayList<PbJXParam> params;
	/**
	 * Copies of the values loaded at start, used as the fallback for rows left blank; these are
	 * not fixed factory values.
	 */
	private ArrayList<PbJXParam> defaultParams;

	private String maConfig;
	private String[] maPeriods;
	/**
	 * initData reads maPeriods[0..4], so the stored string needs at least five comma-separated
	 * parts.
	 */
	private static final int MA_COUNT = 5; //支持5条
	
	PbHandler handler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}

			// Processing stops when preHandleMessage returns false.
			if (!preHandleMessage(msg))
				return;

			int reservId = bundle.getInt("reservId");
			int functionNo = bundle.getInt("functionNO");
			JSONObject jData = (JSONObject) bundle.getSerializable("jData");

			switch (msg.what) {
				case 1000:
					break;
				case 1001:
					break;
				case 1003:

					break;
				case 1004:

					break;
				case 5000:

					break;
				case 1002:
					if (functionNo == 56005) {
						processPopWindow(jData, reservId);
					}

					break;
			}
		}
	};

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_average_line_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.setBlueStatusBarTint();
		updatePageMonitor();

		initData();
	}

	private void updatePageMonitor() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.IDS_AverageLine_Setting));
		
		listView = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		params = new ArrayList<PbJXParam>();
		defaultParams = new ArrayList<PbJXParam>();
		
		maConfig = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_ma",
				"5,10,20,60,250");
		// The default "5,10,20,60,250" splits into "5","10","20","60","250"; row i shows part i.
		maPeriods = maConfig.split(",");

		for (int i = 0; i < MA_COUNT; i++) {
			PbJXParam jxParam = new PbJXParam();
			jxParam.setJXName("第" + (i+1) + "条 " + "均线");					
			jxParam.setJXEditDay(maPeriods[i]);
			jxParam.setJXR("周期");
			params.add(jxParam);
			
			 // A separate object with the same values, so later edits to the shown row leave the
			 // fallback unchanged.
			 PbJXParam defualtParam = new PbJXParam(jxParam.getJXName(),jxParam.getJXEditDay(), jxParam.getJXR());
			 defaultParams.add(defualtParam);
		}
		
		adapter = new PbJXParamAdapter(this, params);
		listView.setAdapter(adapter);
	}
	
	private void saveSettings() {
		StringBuilder maStr = new StringBuilder();
		// Example: rows "5","","20","60","250" with a loaded second value of "10" give
		// "5,10,20,60,250". A comma goes only between entries.
		for (int i = 0; i < adapter.getCount(); i++) {
			PbJXParam param = (PbJXParam) adapter.getItem(i);
			String value = param.getJXEditDay();
			if (value == null || value.isEmpty()) {
				value = defaultParams.get(i).getJXEditDay();
			}
			maStr.append(value);
			if (i < adapter.getCount() - 1) {
				maStr.append(",");
			}
		}
		
		PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application",
				"set_ma", maStr.toString());
	}

	@Override
	public void onClick(View view) {
		// Saving happens before finish, so the new periods are stored before the screen closes.
		if (view.getId() == backButton.getId()) {
			saveSettings();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Only saves; super.onKeyDown still runs and does the normal back handling.
		saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
}
