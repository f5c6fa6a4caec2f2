/*
 * Shows option contracts that match a saved filter condition and keeps their quotes live. On each
 * resume the condition is read from preferences as a pipe-separated string and summarised in the
 * header. Matching contracts are then loaded on an io thread and bound to a new adapter. Quote
 * subscriptions for those contracts and their underlyings are queued on a single-thread executor.
 * Handler messages from module 90000 redraw only the visible rows, and onPause replaces the
 * subscription with an empty one. A long press opens a menu to add or remove a watchlist entry or
 * to start a quick buy or sell, and all registered horizontal scroll views move together.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbSaiXuanQQListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class PbQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener ,
		PbObserverCHScrollView.ScrollViewListener,
		PbQuickTradeMenuWindow.MenuClickCallback {

	protected static final String TAG = "PbHQSaiXuanActivity";
	private PbTListView listView;
	private ArrayList<PbCodeInfo> optionCodeList;

	private PbCHScrollView headScrollView;
	private View headView;

	private PbSaiXuanQQListAdapter listAdapter;
	private TextView conditionText;
	private ImageView updateButton;

	private ImageView backButton;
	private ImageView leftArrow;
	private ImageView rightArrow;

	private PbOptionFilterCondition filterCondition;
	private PbModuleObject hqModule;
	/**
	 * Holds the last HQSubscribe return code in a one-element array; a negative value is only
	 * logged.
	 */
	private int[] subscribeResult;
	private MyTask myTask;

	private PbQuickTradeMenuWindow quickTradeMenu;
	private PbCodeInfo selectedCode;
	private boolean isSelfStock = false;
	private ArrayList<PbQuickTradeMenuItem> menuItems;
	/**
	 * Paired by index with menuIds, and the loop in initQuickTradeMenu stops at the shorter array.
	 * Entry 0 is relabelled at each long press to either add or delete.
	 */
	private static final String[] menuTexts = {
			"删自选",
			"快买",
			"快卖"
	};
	/**
	 * onMenuItemClick dispatches on these ids: 100 toggles the watchlist entry, 101 is quick buy
	 * and 102 is quick sell.
	 */
	private static final int[] menuIds = {
			100,
			101,
			102
	};

	/**
	 * One worker thread runs subscription requests and visible-row refreshes in submission order,
	 * off the UI thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Set once an adapter is bound; until then FilterHandler ignores quote pushes, so
	 * refreshVisibleStocks never runs against a missing adapter.
	 */
	private boolean listLoaded = false;

    private View titleBar;
    private TextView titleNameView;

	/**
	 * Page id 801201 matches the ids passed to HQSubscribe. initQuickTradeMenu must run after
	 * initScrollAndList because it attaches its long-click listener to the listView found there.
	 */
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		
		setContentView(R.layout.pb_qq_saixuan_activity);
		mPagerId = 801201;
		mBaseHandler = new FilterHandler(this);
		subscribeResult = new int[1];

		initTitleBar();
		initScrollAndList();
		initQuickTradeMenu();
	}

	private void initQuickTradeMenu() {
		selectedCode = new PbCodeInfo();

		menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);

		for(int i = 0; i<menuTexts.length && i< menuIds.length; i++) {
			PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
			item.menuText = menuTexts[i];
			item.menuBGId = R.drawable.pb_quick_trade_btn_selector;
			item.menuId = menuIds[i];

            item.menuTextColor = getResources().getColor(R.color.pb_color15);
            item.menuTextSize = PbViewTools.px2dip(this,getResources().getDimension(R.dimen.pb_font_13));
			menuItems.add(item);
		}

		quickTradeMenu = new PbQuickTradeMenuWindow(this, menuItems);
		quickTradeMenu.setMenuClickCallback(this);

		// List positions run one ahead of optionCodeList indexes, the same +1 offset
		// refreshVisibleStocks uses. For example, position 1 maps to index 0. Fields are copied
		// into the shared selectedCode so menu actions read a stable snapshot.
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			if(optionCodeList.size() >= 1) {
				position--;
			}
			selectedCode.ContractID = optionCodeList.get(position).ContractID;
			selectedCode.ContractName = optionCodeList.get(position).ContractName;
			selectedCode.MarketID = optionCodeList.get(position).MarketID;
			selectedCode.GroupFlag = optionCodeList.get(position).GroupFlag;
			selectedCode.GroupOffset = optionCodeList.get(position).GroupOffset;

			if (quickTradeMenu == null) {
				quickTradeMenu = new PbQuickTradeMenuWindow(PbQQSaiXuanActivity.this, menuItems);
				quickTradeMenu.setMenuClickCallback(PbQQSaiXuanActivity.this);
			}

			quickTradeMenu.setOutsideTouchable(true);

			// The membership check sets isSelfStock and the first label together, so menu id 100
			// later knows whether to delete or add.
			if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
				isSelfStock = true;
				quickTradeMenu.setMenuItemText(0, "删自选");
			} else {
				isSelfStock = false;
				quickTradeMenu.setMenuItemText(0, "加自选");
			}
			int[] location = new int[2];
			// 获取点击View的坐标
			view.getLocationOnScreen(location);
			int y = location[1];

			// Anchors the menu at the left screen edge, one row height above the pressed row's
			// top, shifted down by 5 px.
			quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0,
					y - view.getHeight() + 5);

			return true;
		});
	}

    private void initTitleBar() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleNameView = findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

        titleNameView.setVisibility(View.VISIBLE);
        titleNameView.setText(getResources().getText(R.string.IDS_qiquansaixuan));

		conditionText = findViewById(R.id.tv_current);

		updateButton = findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
    }

	/**
	 * The first header column gets 3/7 of the screen width and each later column gets 2/7. On a
	 * 1080 px screen that is 462 px and 308 px.
	 */
	private void initScrollAndList() {
		headScrollView = findViewById(R.id.horizontalScrollView1);
		headView = findViewById(R.id.hv_head);

		int screenWidth = PbViewTools.getScreenSize(this).widthPixels;
		View title1 = findViewById(R.id.item1);
		ViewGroup.LayoutParams params1 = title1.getLayoutParams();
		params1.width = screenWidth * 3 / 7;
		title1.setLayoutParams(params1);
		// i runs from 1 to 18, so ids item2 through item19 are looked up by resource name.
		for (int i=1; i<19; i++){
			String titleName = String.format("item%d", i + 1);
			View title = headView.findViewById(getResources().getIdentifier(titleName, "id", getPackageName()));
			ViewGroup.LayoutParams params = title.getLayoutParams();
			params.width = screenWidth * 2 / 7;
			title.setLayoutParams(params);
		}

		leftArrow = findViewById(R.id.pb_qq_market_left_arrow);
		rightArrow = findViewById(R.id.pb_qq_market_right_arrow);
		// The arrows start in the left-edge state: only the right arrow is shown.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

		if(listView == null) {
			listView = findViewById(R.id.hotoption_listView1);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The handler is registered again when scrolling stops and unregistered when a
					// finger drag starts. A fling changes neither.
					if(scrollState == SCROLL_STATE_IDLE) {
						regHandler();
					}else if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						unRegHandler();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		}
		listView.setonRefreshListener(refreshListener);

		// Registering the header scroll view lets onScrollChanged move it along with the rows, and
		// the contains check prevents a second entry.
		if(!mHScrollViews.contains(headScrollView)) {
			mHScrollViews.add(headScrollView);
		}
	}

	/**
	 * Pull-to-refresh sleeps 1 s on the AsyncTask thread and then queues a new subscription. Back
	 * on the UI thread it ends the refresh animation and notifies the adapter.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					subscribeOptionList();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					onRefreshDone(result);
				}

				protected void onRefreshDone(Void result) {

					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
				}

			}.execute();
		}
	};

	// 获取可订阅的合约
	public void filterOptionCodeList() {
		// Each call builds a fresh optionCodeList on the io thread and a new adapter on the main
		// thread. A subscription is queued only for a non-empty result; an empty result shows a
		// toast instead.
		Observable.create(emitter -> {
			optionCodeList = new ArrayList<PbCodeInfo>();
			optionCodeList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(filterCondition));
			emitter.onNext(optionCodeList);
			emitter.onComplete();
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread(), false, 100)
				.subscribe(o -> {
					List<PbCodeInfo> customStockList = (List<PbCodeInfo>) o;
					listAdapter = new PbSaiXuanQQListAdapter(PbQQSaiXuanActivity.this, customStockList, headView);
					listView.setAdapter(listAdapter);

					listLoaded = true;
					if(customStockList.size() <= 0) {
						Toast.makeText(PbQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
					}else {
						executor.execute(() -> subscribeOptionList());
					}
				});
	}

	/**
	 * Data indexes start at firstVisiblePosition minus 1, clamped to 0, and the count equals the
	 * visible child count, clamped to the list size. With row 5 first and 8 children, indexes 4 to
	 * 11 are read.
	 */
	private void refreshVisibleStocks() {
		if(listView == null ||listAdapter == null) return;

		executor.execute(() -> {
			// Inside these lambdas, this is the activity, so the worker loop and the UI redraws
			// lock the same object.
			synchronized (this) {
				int starPos = listView.getFirstVisiblePosition() - 1;
				starPos = Math.max(starPos, 0);
				int endPos = starPos + listView.getChildCount();
				endPos = Math.min(endPos, optionCodeList.size());

				for(int i = starPos; i < endPos; i++) {
					PbCodeInfo codeInfo = optionCodeList.get(i);
					PbStockRecord stockRecord = new PbStockRecord();
					PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, true);
					final int curPos = i;
					runOnUiThread(()-> {
						synchronized (this) {
							//更新界面
							if(stockRecord.HQRecord != null &&
									stockRecord.HQRecord.isbNewUpdated()) {
								// Child index is curPos plus 1 minus the first visible position.
								// For example, curPos 4 with row 5 first gives child 0. getView
								// rebinds that existing child in place, and only records flagged
								// as newly updated are redrawn.
								View view = listView.getChildAt(curPos + 1 - listView.getFirstVisiblePosition());
								listAdapter.getView(curPos, view, listView);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns early when preHandleMessage rejects the message. In message 1002, function 56005
	 * goes to processPopWindow. Any other function triggers a visible-row refresh, but only for
	 * module 90000 and only once the list is loaded.
	 */
	private static class FilterHandler extends PbHandler {

		private PbQQSaiXuanActivity activity;

		public FilterHandler(PbQQSaiXuanActivity activity) {
			this.activity =  activity;
		}

		@Override
		public void handleMessage(Message msg) {

			if(!preHandleMessage(msg)) {
				return;
			}

			switch (msg.what) {
				case 1002: {
					Bundle bundle = msg.getData();

					if (bundle == null) {
						return;
					}

					int functionNO = bundle.getInt("functionNO");
					int reservId = bundle.getInt("reservId");
					if (functionNO == 56005) {
						JSONObject jData = (JSONObject) bundle.get("jData");
						activity.processPopWindow(jData, reservId);
					} else {
						int moduleId = bundle.getInt("moduleId");
						if(activity.listLoaded) {
							if(moduleId == 90000) {
								activity.refreshVisibleStocks();
							}
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * Re-reading the condition on every resume picks up changes saved by the settings screen,
	 * which the update button opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		refreshFilterCondition();
		filterOptionCodeList();
	}

	@Override
	protected void onPause() {
		unsubscribeHQ();
		super.onPause();
	}

	private void refreshFilterCondition() {
		/** 更新筛选设置 */
		readDetailScreen();
		updateConditionText();
	}

	/**
	 * Maps period 0 to 5, lever 0 to 3 and vitality 0 to 1 to labels; any other value leaves its
	 * label null.
	 */
	private void updateConditionText() {

		String chargeTypeStr = null;
		String upDownStr = null;
		String leverStr = null;
		String vitality = null;

		if (filterCondition.getFilterPeriod() == 0) {
			chargeTypeStr = "短期看涨 看涨幅度";
		}else if (filterCondition.getFilterPeriod() == 1) {
			chargeTypeStr = "中期看涨 看涨幅度";
		}else if(filterCondition.getFilterPeriod() == 2) {
			chargeTypeStr = "长期看涨 看涨幅度";
		}else if(filterCondition.getFilterPeriod() == 3) {
			chargeTypeStr = "短期看跌 看跌幅度";
		}else if(filterCondition.getFilterPeriod() == 4) {
			chargeTypeStr = "中期看跌 看跌幅度";
		}else if(filterCondition.getFilterPeriod() == 5) {
			chargeTypeStr = "长期看跌 看跌幅度";
		}

		if(filterCondition.getLeverId() == 0) {
			leverStr = "杠杆倍数<10";
		}else if(filterCondition.getLeverId() == 1) {
			leverStr = "杠杆倍数10~20";
		}else if(filterCondition.getLeverId() == 2) {
			leverStr = "杠杆倍数>20";
		}else if(filterCondition.getLeverId() == 3) {
			leverStr = "杠杆倍数全部";
		}

		if(filterCondition.getVitality() == 0) {
			vitality = "活跃度-全部";
		}else if(filterCondition.getVitality() == 1) {
			vitality = "活跃度-活跃";
		}

		// The rise/fall fraction is shown as a whole percent, truncated toward zero. For example,
		// 0.05 shows as 5%.
		upDownStr = (int)(filterCondition.getZDF() * 100) + "%";
		String conditionStr;
		if(filterCondition == null) {
			conditionStr = "获取出错";
		}else {
			conditionStr = filterCondition.getContractName()+ " "
					+ chargeTypeStr + " " + upDownStr + "\n"
					+ leverStr + " " + vitality;
		}

		conditionText.setText(conditionStr);
	}

	/**
	 * The HQ module is looked up lazily and the method returns if it is unavailable or the list is
	 * empty. Underlying contracts are appended, and each code becomes an object holding market id
	 * under "2" and contract id under "3". The whole array goes under key "1".
	 */
	private void subscribeOptionList() {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if (null == hqModule) {
					hqModule = new PbModuleObject();
				}
				if (null == hqModule.mModuleObj) {
					PbPlatMainController.getInstance().queryModule(
							"PbModuleHQ", 0,
							hqModule);
				}
				if (null == hqModule.mModuleObj) {
					return;
				}

				if(optionCodeList != null) {
					if(optionCodeList.isEmpty()) return;

					ArrayList<PbCodeInfo> pbCodeInfoArrayList = new ArrayList<PbCodeInfo>();
					pbCodeInfoArrayList.addAll(optionCodeList);


					// 增加订阅标的的现价数据
					ArrayList<PbCodeInfo> stockList = PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(pbCodeInfoArrayList);
					pbCodeInfoArrayList.addAll(stockList);


					PbJSONArray requestJSonArray = new PbJSONArray();
					PbJSONObject object = null;
					PbCodeInfo code = null;
					for (int i = 0; i < pbCodeInfoArrayList.size(); i++) {
						code = pbCodeInfoArrayList.get(i);
						object = new PbJSONObject();
						object.put("2",
								PbSTD.IntToString(code.MarketID), false);
						object.put("3",
								code.ContractID, false);
						requestJSonArray.add(object.getString());
					}
					object = new PbJSONObject();
					object.put("1",
							requestJSonArray.getString(), true);
					String requestString = object.toJSONString();

					subscribeResult[0] = ((PbHQService) hqModule.mModuleObj)
							.HQSubscribe(801201, 801201,
									0, requestString);

					if (subscribeResult[0] < 0) {
						PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeResult[0]);
					}
				}
			}
		});
	}

	/**
	 * Unlike subscribeOptionList, this runs on the calling thread. It sends an empty array under
	 * "1" with the same ids, leaving the page with no subscribed codes.
	 */
	private void unsubscribeHQ() {
		if (null == hqModule) {
			hqModule = new PbModuleObject();
		}
		if (null == hqModule.mModuleObj) {
			PbPlatMainController.getInstance().queryModule(
					"PbModuleHQ", 0,
					hqModule);
		}
		if (null == hqModule.mModuleObj) {
			return;
		}

		String requestString = "{\"1\":[]}";

		((PbHQService) hqModule.mModuleObj).HQSubscribe(801201, 801201,
				0, requestString);
	}

	/**
	 * 读取存储的筛选条件
	 */
	public void readDetailScreen() {
		// Stored as seven fields in this order: contract id, market id, name, period, rise/fall
		// fraction, lever id and vitality. GetValue is called with field numbers 1 to 7. When
		// nothing is stored, defaults are used: all underlyings, period 0, 0.05, lever 3 and
		// vitality 0. These defaults are saved back so later reads take the parse path.
		String conditionStr = PbPreferenceEngine.getInstance().getString( "com.rizhaodazong.preference.application", "hq_query_condition", "");
		filterCondition = new PbOptionFilterCondition();
		if(conditionStr.isEmpty()) {
			filterCondition.setContractID("All");
			filterCondition.setMarketID((short)0);
			filterCondition.setContractName("全部标的");
			filterCondition.setFilterPeriod((short) 0);
			filterCondition.setZDF(0.05f);
			filterCondition.setLeverId((short)3);
			filterCondition.setVitality((short) 0);

			String temp = filterCondition.getContractID() + "|"
					+ filterCondition.getMarketID() + "|"
					+ filterCondition.getContractName() + "|"
					+ filterCondition.getFilterPeriod() + "|"
					+ filterCondition.getZDF() + "|"
					+ filterCondition.getLeverId() + "|"
					+ filterCondition.getVitality();
			PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "hq_query_condition", temp);
		}else {

			filterCondition.setContractID(PbSTD.GetValue(conditionStr, 1,'|'));
			filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(conditionStr,2,'|')));
			filterCondition.setContractName(PbSTD.GetValue(conditionStr, 3, '|'));
			filterCondition.setFilterPeriod((short)PbSTD.StringToInt(PbSTD.GetValue(conditionStr, 4, '|')));
			filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(conditionStr, 5, '|')));
			filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(conditionStr, 6, '|')));
			filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(conditionStr, 7, '|')));
		}
	}

	/**
	 * Moves every registered view to the same offset except the one being touched, which avoids a
	 * feedback loop. A null entry ends the loop.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (PbCHScrollView scrollView : mHScrollViews) {
			if(scrollView == null) return;

			// 防止重复滑动  
			if (mTouchView != scrollView){
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * 添加内部滑动scrollview 的时候，同时将之前的移上来
	 */

	@Override
	public void addHViews(final PbCHScrollView hScrollView) {
		// A new row view is added only when the list is non-empty; the header registered in
		// initScrollAndList makes this true. The new view copies the first view's x offset, posted
		// so it applies after layout. Observer views also get this activity as listener, which
		// drives the edge arrows.
		if (!mHScrollViews.isEmpty()) {
			final PbCHScrollView scrollView = mHScrollViews.get(0);
			if (scrollView != null) {
				final int scrollX = scrollView.getScrollX();
				if (scrollX != 0) {
					listView.post(() -> hScrollView.scrollTo(scrollX, 0));
				}
			}

			mHScrollViews.add(hScrollView);
			if(hScrollView instanceof  PbObserverCHScrollView)
			((PbObserverCHScrollView)hScrollView).setOnScrollStopListner(this);
		}
	}

	/**
	 * Clears pending messages and drops the handler, so no queued quote or pop-window message
	 * reaches the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBaseHandler != null) {
			mBaseHandler.removeCallbacksAndMessages(null);
			mBaseHandler = null;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int viewId = v.getId();
		if (viewId == R.id.img_public_head_left_back) {
			finish();
		} else if (viewId == R.id.btn_update) {
			intent.setClass(this, PbSaiXuanSettingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The menu is dismissed first. For id 100, the watchlist is searched by contract id, ignoring
	 * case, and by market id, and the matching entry is deleted. A negative delete result returns
	 * silently.
	 */
	@Override
	public void onMenuItemClick(int menuId) {
		if(quickTradeMenu != null && quickTradeMenu.isShowing()) quickTradeMenu.dismiss();

		switch (menuId) {
			case 100:
				//删除或添加自选
				String failString = null;
				if(isSelfStock) {
					int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
					int selfIndex = -1;
					for (int i = 0; i < selfStockNum; i++) {
						PbCodeInfo stockInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
						if (stockInfo != null &&
								selectedCode.ContractID.equalsIgnoreCase(stockInfo.ContractID) &&
								selectedCode.MarketID == stockInfo.MarketID) {
							selfIndex = i;
							break;
						}
					}

					PbCodeInfo selfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(selfIndex);
					int ret = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", selfStock);
					if (ret < 0) return;
					isSelfStock = false;

					failString = "该自选已删除！";

				} else {
					//加自选
					ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
					list.add(selectedCode);
					// For additions, 0 or more means added, -1 already present and -2 over the
					// limit. Any other result returns without a toast.
					int curState = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", list);

					if(curState >= 0) {
						isSelfStock = true;

						failString = "已添加到自选！";
					} else if(curState == -1) {
						failString = "自选已存在！";
					} else if(curState == -2) {
						failString = "自选超过最大限制！";
					} else {
						return;
					}
				}
				Toast.makeText(this, failString, Toast.LENGTH_SHORT).show();
				break;
			// A visitor without a token who must log in sees the register page instead of a trade.
			// Otherwise the record is taken from the option data set or the other data set,
			// depending on the market.
			case 101:
				//快买
				if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
					//未登陆 显示登陆页面
					if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
						PbRegisterManager.getInstance().showRegisterPage(false);
						break;
					}
				}

				PbStockRecord stockRecord1 = new PbStockRecord();
				if (PbDataTools.isStockQiQuan(selectedCode.MarketID)) {
					PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord1, selectedCode.MarketID, selectedCode.ContractID);
				} else {
					PbHQDataManager.getInstance().getHQData_Other().search(stockRecord1, selectedCode.MarketID, selectedCode.ContractID);
				}

				// true asks quickTrade for a buy; the sell branch passes false.
				PbQuickTradeManager.getInstance().quickTrade(true, stockRecord1, mPagerId);
				break;
			case 102:
				//快卖

				if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
					//未登陆 显示登陆页面
					if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
						PbRegisterManager.getInstance().showRegisterPage(false);
						break;
					}
				}

				PbStockRecord stockRecord2 = new PbStockRecord();
				if (PbDataTools.isStockQiQuan(selectedCode.MarketID)) {
					PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord2, selectedCode.MarketID, selectedCode.ContractID);
				} else {
					PbHQDataManager.getInstance().getHQData_Other().search(stockRecord2, selectedCode.MarketID, selectedCode.ContractID);
				}

				PbQuickTradeManager.getInstance().quickTrade(false, stockRecord2, mPagerId);
				break;
			case 103:
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

	}



	/**
	 * The arrows show which directions still have hidden columns.
	 */
	@Override
	public void onScrollToLeftEdge() {
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToRightEdge() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollToMiddle() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStoped() {

	}

	/**
	 * Refills the existing optionCodeList in place and pushes it to the existing adapter, so
	 * listAdapter must already be set before onPostExecute. onPreExecute only creates the list
	 * when it is missing. Only the first condition argument is used.
	 */
	private class MyTask extends AsyncTask<PbOptionFilterCondition, Void, String> {

		@Override
		protected String doInBackground(PbOptionFilterCondition... conditions) {
			return queryOptionList(conditions);
		}

		@Override
		protected void onPreExecute() {
			if (optionCodeList == null) {
				optionCodeList = new ArrayList<PbCodeInfo>();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			showQueryResult(result);
		}

		protected String queryOptionList(PbOptionFilterCondition... conditions) {
			optionCodeList.clear();
			optionCodeList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(conditions[0]));

			return null;
		}

		protected void showQueryResult(String result) {
			if (optionCodeList.size() <= 0) {
				Toast.makeText(PbQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
			}else{
				subscribeOptionList();
			}

			listAdapter.setDatas(optionCodeList);
			listLoaded = true;

		}
	}
}
