/*
 * Trade settings screen with one tab for each trade type that PbGlobalData reports as supported:
 * "期货", "股票", "股票期权", "贵金属" and "现货". setupTabs checks support in a fixed order and adds each
 * label to tabNames, so a tab's position is its index in that list. On a tab click, showTabByLabel
 * reads the label at that position and picks the matching fragment. showFragment creates that
 * fragment on first use and swaps it into flayout_content_main. The tab strip is shown only when
 * more than one type is supported. Leaving through the back button or the back key calls
 * initZDCDTimeConfig on PbAutoCancelTransactionManager.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 交易设置
 * 
 */

public class PbMyTradeSettingActivity extends PbBaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
    
	/**
	 * Labels of the supported types in check order; index here equals tab position in the strip.
	 */
	private ArrayList<String> tabNames;
	private String[] tabLabels = new String[] {"期货", "股票", "股票期权", "贵金属", "现货"};
	private PbHLVAdapter tabAdapter;
	private PbHorizontalListView tabListView;
	/**
	 * Only its size is read, to decide whether the strip shows. Its values swap TAB_INDEX_1 and
	 * TAB_INDEX_2 compared with tabLabels: "0" adds TAB_INDEX_2 and "6" adds TAB_INDEX_1.
	 */
	private List<Integer> supportedTabs;
	
	/**
	 * Each fragment is created on first selection in showFragment and reused after that.
	 */
	protected PbQQTradeSettingFragment mPbQQTradeSettingFragment;
	protected PbQHTradeSettingFragment mPbQHTradeSettingFragment;
	protected PbGJSTradeSettingFragment mPbGJSTradeSettingFragment;
	protected PbXHTradeSettingFragment mPbXHTradeSettingFragment;
	protected PbZQTradeSettingFragment mPbZQTradeSettingFragment;


	private static final int TAB_INDEX_0 = 0;
	private static final int TAB_INDEX_1 = 1;
	private static final int TAB_INDEX_2 = 2;
	private static final int TAB_INDEX_3 = 3;
	private static final int TAB_INDEX_4 = 4;

	/**
	 * A click sets this to the list position, then showFragment overwrites it with the type's
	 * TAB_INDEX, so the two can differ.
	 */
	public int mCurrentPosition = TAB_INDEX_0;

	/**
	 * Passed to turnToFragment as the fragment being replaced; null before the first tab is shown.
	 */
	private Fragment currentFragment = null;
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
					if (functionNo == 56005)
					{
						processPopWindow(jData, reservId);
					}

					break;
			}
		}
	};
    
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_my_trade_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.setBlueStatusBarTint();
		
		updatePageMonitor();
		initViews();
	}
	
	private void updatePageMonitor() {
		supportedTabs = new ArrayList<>();
		if (PbGlobalData.getInstance().isTradeSupport("8")) {  // 期货		
			supportedTabs.add(TAB_INDEX_0);
		}
		if (PbGlobalData.getInstance().isTradeSupport("0")) {//股票
			supportedTabs.add(TAB_INDEX_2);
		}
		if (PbGlobalData.getInstance().isTradeSupport("6")) {//股票期权
			supportedTabs.add(TAB_INDEX_1);
		}
		if (PbGlobalData.getInstance().isTradeSupport("7")) {// 贵金属
			supportedTabs.add(TAB_INDEX_3);
		}
		if (PbGlobalData.getInstance().isTradeSupport("10")) {//现货
			supportedTabs.add(TAB_INDEX_4);
		}
	}
	
    private void initViews() {
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_JiaoYiSheZhi);
		titleView.setVisibility(View.VISIBLE);

		tabListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
		setupTabs();
	}
    
    private void setupTabs() {
    	// With one or no supported types the strip is hidden, and the single fragment, if any,
    	// still shows.
    	if (supportedTabs.size() > 1) {
    		tabListView.setVisibility(View.VISIBLE);
    	} else {
    		tabListView.setVisibility(View.GONE);
    	}
    	
		if (null == tabNames) {
			tabNames = new ArrayList<>();
		}
		// The same checks in the same order as tabLabels, e.g. support for "8" and "6" gives
		// ["期货","股票期权"].
		if (PbGlobalData.getInstance().isTradeSupport("8")) {  // 期货		
			tabNames.add(tabLabels[0]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("0")) {//股票
			tabNames.add(tabLabels[1]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("6")) {//股票期权
			tabNames.add(tabLabels[2]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("7")) {// 贵金属
			tabNames.add(tabLabels[3]);
		}
		if (PbGlobalData.getInstance().isTradeSupport("10")) {//现货
			tabNames.add(tabLabels[4]);
		}

		if (null == tabAdapter) {
			// The adapter's count is fixed to the list size at creation.
			tabAdapter = new PbHLVAdapter(this, tabNames, tabListView, tabNames.size());
		}

		tabListView.setAdapter(tabAdapter);
		// mCurrentPosition starts at 0, so the first supported type shows at startup; with none
		// supported, nothing shows.
		onTabPositionChanged(mCurrentPosition);

		tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight is updated and redrawn before the fragment is switched.
				tabAdapter.setSeclection(position);
				tabAdapter.notifyDataSetChanged();

				mCurrentPosition = position;
				onTabPositionChanged(mCurrentPosition);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_public_head_left_back) {

			// Called before finish so the config is set up again before the screen closes.
			PbAutoCancelTransactionManager.getInstance().initZDCDTimeConfig();

			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key does the same setup, then normal back handling runs.
			PbAutoCancelTransactionManager.getInstance().initZDCDTimeConfig();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A position at or beyond the number of tabs returns without showing anything.
	 */
	private void onTabPositionChanged(int pos) {
		if (pos == TAB_INDEX_0) {
			if (tabNames.size() <= TAB_INDEX_0) {
				return;
			}
			showTabByLabel(TAB_INDEX_0);
		} else if (pos == TAB_INDEX_1) {
			if (tabNames.size() <= TAB_INDEX_1) {
				return;
			}
			showTabByLabel(TAB_INDEX_1);
		} else if (pos == TAB_INDEX_2) {
			if (tabNames.size() <= TAB_INDEX_2) {
				return;
			}
			showTabByLabel(TAB_INDEX_2);
		} else if (pos == TAB_INDEX_3) {
			if (tabNames.size() <= TAB_INDEX_3) {
				return;
			}
			showTabByLabel(TAB_INDEX_3);
		} else if (pos == TAB_INDEX_4) {
			if (tabNames.size() <= TAB_INDEX_4) {
				return;
			}
			showTabByLabel(TAB_INDEX_4);
		}
	}

	/**
	 * Index is the label's place in tabLabels (0 "期货" … 4 "现货"); any other value returns before
	 * currentFragment changes.
	 */
	private void showFragment(int index) {
		PbBaseFragment pageFragment;
		if (index == 0) { // 期货
			mCurrentPosition = TAB_INDEX_0;
			if (null == mPbQHTradeSettingFragment) {
				mPbQHTradeSettingFragment = new PbQHTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbQHTradeSettingFragment, R.id.flayout_content_main, null);
			pageFragment = mPbQHTradeSettingFragment;
		} else if (index == 1) { // 股票
			// Stock uses TAB_INDEX_2 and stock options (index 2) uses TAB_INDEX_1, the same swap
			// as in supportedTabs.
			mCurrentPosition = TAB_INDEX_2;

			if (null == mPbZQTradeSettingFragment) {
				mPbZQTradeSettingFragment = new PbZQTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbZQTradeSettingFragment, R.id.flayout_content_main, null);
			pageFragment = mPbZQTradeSettingFragment;
		} else if (index == 2) { // 股票期权
			mCurrentPosition = TAB_INDEX_1;

			if (null == mPbQQTradeSettingFragment) {
				mPbQQTradeSettingFragment = new PbQQTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbQQTradeSettingFragment, R.id.flayout_content_main, null);
			pageFragment = mPbQQTradeSettingFragment;
		} else if (index == 3){ // 贵金属
			mCurrentPosition = TAB_INDEX_3;

			if (null == mPbGJSTradeSettingFragment) {
				mPbGJSTradeSettingFragment = new PbGJSTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbGJSTradeSettingFragment, R.id.flayout_content_main, null);
			pageFragment = mPbGJSTradeSettingFragment;
		} else if (index == 4){ //现货
			mCurrentPosition = TAB_INDEX_4;

			if (null == mPbXHTradeSettingFragment) {
				mPbXHTradeSettingFragment = new PbXHTradeSettingFragment();
			}
			turnToFragment(currentFragment, mPbXHTradeSettingFragment, R.id.flayout_content_main, null);
			pageFragment = mPbXHTradeSettingFragment;
		}else {
			return;
		}
		currentFragment = pageFragment;
	}

	/**
	 * Maps a strip position to a fragment by its label text. Example: with tabs ["期货","股票期权"],
	 * position 1 reads "股票期权", calls showFragment(2), shows the options fragment and sets
	 * mCurrentPosition to TAB_INDEX_1.
	 */
	private void showTabByLabel(int positon) {
		if (positon == TAB_INDEX_0) {
			if (tabNames.get(0).toString().equals("期货")) {
				showFragment(0);
			} else if(tabNames.get(0).toString().equals("股票")){
				showFragment(1);
			}else if(tabNames.get(0).toString().equals("股票期权")){
				showFragment(2);
			}else if(tabNames.get(0).toString().equals("贵金属")){
				showFragment(3);
			}else if(tabNames.get(0).toString().equals("现货")){
				showFragment(4);
			}
		} else if (positon == TAB_INDEX_1) {
			if (tabNames.get(1).toString().equals("期货")) {
				showFragment(0);
			} else if(tabNames.get(1).toString().equals("股票")){
				showFragment(1);
			}else if(tabNames.get(1).toString().equals("股票期权")){
				showFragment(2);
			}else if(tabNames.get(1).toString().equals("贵金属")){
				showFragment(3);
			}else if(tabNames.get(1).toString().equals("现货")){
				showFragment(4);
			}
		} else if (positon == TAB_INDEX_2) {
			if (tabNames.get(2).toString().equals("期货")) {
				showFragment(0);
			} else if(tabNames.get(2).toString().equals("股票")){
				showFragment(1);
			}else if(tabNames.get(2).toString().equals("股票期权")){
				showFragment(2);
			}else if(tabNames.get(2).toString().equals("贵金属")){
				showFragment(3);
			}else if(tabNames.get(2).toString().equals("现货")){
				showFragment(4);
			}
		} else if (positon == TAB_INDEX_3) {
			if (tabNames.get(3).toString().equals("期货")) {
				showFragment(0);
			} else if(tabNames.get(3).toString().equals("股票")){
				showFragment(1);
			}else if(tabNames.get(3).toString().equals("股票期权")){
				showFragment(2);
			}else if(tabNames.get(3).toString().equals("贵金属")){
				showFragment(3);
			}else if(tabNames.get(3).toString().equals("现货")){
				showFragment(4);
			}
		}else if (positon == TAB_INDEX_4) {
			if (tabNames.get(4).toString().equals("期货")) {
				showFragment(0);
			} else if(tabNames.get(4).toString().equals("股票")){
				showFragment(1);
			}else if(tabNames.get(4).toString().equals("股票期权")){
				showFragment(2);
			}else if(tabNames.get(4).toString().equals("贵金属")){
				showFragment(3);
			}else if(tabNames.get(4).toString().equals("现货")){
				showFragment(4);
			}
		}
	}
}
