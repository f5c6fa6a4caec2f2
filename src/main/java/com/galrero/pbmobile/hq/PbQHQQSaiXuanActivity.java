/*
 * Shows a list of options picked by a saved filter condition, keeps their quotes subscribed and
 * redraws changed rows, and offers a long-press quick menu for each row. On every resume,
 * readDetailScreen rebuilds filterCondition from a pipe-separated preference string and fills
 * codeInfos with the matching underlyings, and loadData then queries options for each underlying
 * on a computation thread and binds the result to a new adapter. Quote subscription runs on the
 * single-thread executor, is dropped while the list is dragged or the screen is paused, and is
 * sent again when scrolling stops. FilterHandler turns incoming update messages into refreshes of
 * only the visible rows. The header and every row hold horizontal scroll views that are kept
 * aligned through mHScrollViews.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.PbCustomQHOptionListAdapter;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

/**
 * Implements three callbacks: clicks for the title-bar buttons, horizontal scroll events for the
 * synced columns, and item clicks from the long-press quick menu.
 */
public class PbQHQQSaiXuanActivity extends PbBaseActivity implements
		View.OnClickListener,PbObserverCHScrollView.ScrollViewListener,PbQuickTradeMenuWindow.MenuClickCallback {
	protected static final String TAG = "PbHQSaiXuanActivity";

	private View titleBarView;
	private ImageView backButton;
	private TextView titleText;
	private TextView currentFilterText;
	private ImageView updateButton;

	private PbTListView listView;
	private View headerView;
	private ImageView leftArrow;
	private ImageView rightArrow;

	private MyTask filterTask;
	/**
	 * Becomes true only after loadData binds an adapter, so FilterHandler ignores quote updates
	 * that arrive before the first load.
	 */
	private boolean dataLoaded = false;

	/**
	 * Rebuilt on every resume; loadData overwrites its ContractID and MarketID once per
	 * underlying, so after a load they hold the last underlying's values, not the saved ones.
	 */
	private PbOptionFilterCondition filterCondition;
	private PbCustomQHOptionListAdapter adapter;
	private PbModuleObject moduleObject;
	/**
	 * Single slot holding the return code of the latest HQSubscribe call; a negative value is only
	 * logged.
	 */
	private int[] subscribeResult;
	/**
	 * Null until the first load, which is why the long-press handler checks for null; the adapter,
	 * subscribeHQ and refreshVisibleItems all index into it.
	 */
	private ArrayList<PbStockRecord> stockRecords;
	/**
	 * Underlyings selected by filterCodeInfos; cleared and refilled each time the condition is
	 * read.
	 */
	private ArrayList<PbCodeInfo> codeInfos;
	private PbCHScrollView scrollView;

	/**
	 * One worker thread, so subscribe and row-refresh jobs run one at a time and in order, off the
	 * main thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();


	@Override
	public void onPreCreated() {
		super.onPreCreated();
		// The layout is set first because the init methods below look up views from it.
		setContentView(R.layout.pb_qq_saixuan_activity);
		mPagerId = 801311;
		// Messages delivered through mBaseHandler go to FilterHandler, which calls back into this
		// activity.
		mBaseHandler = new FilterHandler(this);
		subscribeResult = new int[1];
		codeInfos = new ArrayList<PbCodeInfo>();
		initTitleBar();
		initListView();
		// initQuickMenu registers a long-click listener on listView, which is only assigned in
		// initListView, so this order is required.
		initQuickMenu();
	}

	private PbQuickTradeMenuWindow menuWindow;
	private ArrayList<PbQuickTradeMenuItem> menuItems;
	/**
	 * One shared instance that is refilled on each long press; every quick-menu action reads the
	 * contract from it.
	 */
	private PbCodeInfo selectedCode;

	/**
	 * Creates one menu item per pair of menuTexts and menuIds, bounded by the shorter array. The
	 * label at index 0 is rewritten on each press to match the row's self-stock state.
	 */
	private void initQuickMenu() {
		selectedCode = new PbCodeInfo();
		menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);
		for (int j = 0; j < menuTexts.length && j < menuIds.length; j++) {
			PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
			menuItem.menuText = menuTexts[j];
			menuItem.menuBGId = R.drawable.pb_quick_trade_btn_selector;
			menuItem.menuId = menuIds[j];
			menuItem.menuTextColor = getResources().getColor(R.color.pb_color15);
			menuItem.menuTextSize = PbViewTools.px2dip(this,getResources().getDimension(R.dimen.pb_font_13));
			menuItems.add(menuItem);
		}
		menuWindow = new PbQuickTradeMenuWindow(this, menuItems);
		menuWindow.setMenuClickCallback(this);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 of the list is the header view, so a long-press position is shifted down
				// by one to index stockRecords.
				position = position - 1;
				// Position 0 (the header) becomes -1 and is rejected, as is any position past the
				// data. Returning false leaves the long press unconsumed.
				if (stockRecords == null || position < 0 || position >= stockRecords.size()) {
					return false;
				}
				// Fields are copied into selectedCode rather than keeping the record, so later
				// list reloads don't change the menu's target.
				selectedCode.ContractID = stockRecords.get(position).ContractID;
				selectedCode.ContractName = stockRecords.get(position).ContractName;
				selectedCode.MarketID = stockRecords.get(position).MarketID;
				selectedCode.GroupFlag = stockRecords.get(position).GroupFlag;
				selectedCode.GroupOffset = stockRecords.get(position).GroupOffset;
				if (menuWindow == null) {
					menuWindow = new PbQuickTradeMenuWindow(PbQHQQSaiXuanActivity.this, menuItems);
					menuWindow.setMenuClickCallback(PbQHQQSaiXuanActivity.this);
				}
				menuWindow.setOutsideTouchable(true);
				//find if the item is in self stock
				if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
					menuWindow.setMenuItemText(0, "删自选");
					isInSelfStock = true;
				} else {
					menuWindow.setMenuItemText(0, "加自选");
					isInSelfStock = false;
				}
				// 动态隐藏无券商支持的按钮
				if (!PbGlobalData.getInstance().checkCloudTradeSupport(selectedCode.MarketID, selectedCode.GroupFlag)) {
					ArrayList<Integer> goneIDs = new ArrayList<>();
					goneIDs.add(103);
					goneIDs.add(104);
					menuWindow.setItemGone(goneIDs);
				} else {
					if (isInSelfStock) {
						if (PbYTZUtils.isAlertEnable()) {
							menuWindow.setButtonEnable(103, true);
						} else {
							menuWindow.setButtonEnable(103, false);
						}
						// 获取当前合约是否在自选股列表中，只有自选股才有条件单菜单
						if (PbYTZUtils.isConditionEnable(selectedCode.MarketID, selectedCode.GroupFlag)) {
							menuWindow.setButtonEnable(104, true);
						} else {
							menuWindow.setButtonEnable(104, false);
						}
					} else {
						menuWindow.setButtonEnable(103, false);
						menuWindow.setButtonEnable(104, false);
					}
				}

				final int location[] = new int[2];
				view.getLocationOnScreen(location);
				// The window opens one row height above the pressed row, plus 5 px: for a row
				// whose top is at y=600 with a height of 80, it is shown at y=525.
				final int y = location[1];
				menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, y - view.getHeight() + 5);
				return true;
			}
		});
	}


	/**
	 * Rebuilds codeInfos from the data manager's underlyings list, using the condition's contract
	 * name.
	 */
	private void filterCodeInfos(String contractName) {
		codeInfos.clear();
		ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal() ;
		// First pass drops entries with MarketID 0 or an empty id or name; i-- makes the next
		// iteration re-check the element that shifted into the removed slot.
		for (int i=0; i<list.size(); i++) {
			PbCodeInfo codeInfo = list.get(i);
			if (codeInfo.MarketID == 0 || TextUtils.isEmpty(codeInfo.ContractID) || TextUtils.isEmpty(codeInfo.ContractName)) {
				list.remove(i);
				i--;
			}
		}
		for (int i=0; i<list.size(); i++) {
			PbCodeInfo codeInfo = list.get(i);
			// The literal 全部标的, which is also the default written by readDetailScreen, keeps every
			// remaining underlying.
			if (contractName.equals("全部标的")) {
				codeInfos.add(codeInfo);
			}
			else {
				// Otherwise the saved name must equal the contract name with its trailing digits
				// cut off, so "XY123" matches a saved "XY".
				String name = stripTrailingDigits(codeInfo.ContractName);
				if (contractName.equals(name)) {
					codeInfos.add(codeInfo);
				}
				else {
					continue;
				}
			}
		}
	}

	// 去掉字符串尾部的数字
	private String stripTrailingDigits(String str) {
		char[] clist = str.toCharArray();
		if (str == null) {
			return str;
		}
		int i = 0;
		int index = -1;
		for (i = 0; i < clist.length; ++i) {
			if(Character.isDigit(clist[i]) && index==-1) {
				index = i;
			} else if(Character.isDigit(clist[i])) {

			} else {
				index = -1;
			}
		}
		if (index > 0) {
			char[] ret = new char[index];
			for (i=0;i<ret.length;i++) {
				ret[i]=clist[i];
			}
			str = String.valueOf(ret);
		} else {
			str = String.valueOf(clist);
		}
		return str;
	}

	public void loadData() {
		// Runs on the computation scheduler. For each underlying it points filterCondition at that
		// contract and market, asks for the matching options, and appends them. The whole list is
		// emitted once.
		Observable.create((ObservableOnSubscribe<List>) emitter -> {
			stockRecords = new ArrayList<PbStockRecord>();
			for (int i=0; i<codeInfos.size(); i++) {
				PbCodeInfo codeInfo = codeInfos.get(i);
				filterCondition.ContractID = codeInfo.ContractID;
				filterCondition.MarketID = codeInfo.MarketID;
				ArrayList<PbStockRecord> records = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionListWithHQ(filterCondition);
				stockRecords.addAll(records);
			}
			emitter.onNext(stockRecords);
			emitter.onComplete();
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread(), false, 100)
				.subscribe((Consumer<List>) list -> {
					// A new adapter is built on every load with the header view, instead of
					// updating the previous one.
					adapter = new PbCustomQHOptionListAdapter(PbQHQQSaiXuanActivity.this, list, headerView);
					listView.setAdapter(adapter);
					dataLoaded = true;
					// An empty result, including the case where no underlying matched, only shows
					// a toast; a non-empty one queues subscribeHQ on the executor.
					if (stockRecords.size() == 0) {
						Toast.makeText(PbQHQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
					} else {
						executor.execute(() -> {
							subscribeHQ();
						});
					}
				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleBarView = findViewById(R.id.incl_head_titlebar);
		titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getText(R.string.IDS_qhqqsaixuan));
		currentFilterText = (TextView)findViewById(R.id.tv_current);
		updateButton = (ImageView)findViewById(R.id.btn_update);
		// Opens the settings screen; when this activity comes back to the front, onResume re-reads
		// the saved condition and reloads.
		updateButton.setOnClickListener(this);
	}

	private void initListView(){
		scrollView = (PbCHScrollView)findViewById(R.id.horizontalScrollView1);
		headerView = findViewById(R.id.hv_head);

		int screenWidth = PbViewTools.getScreenSize(this).widthPixels;

		View item = findViewById(R.id.item1);
		ViewGroup.LayoutParams params = item.getLayoutParams();
		// First column gets 3/7 of the screen width and each later column 2/7, so on a 1080 px
		// screen they are 462 and 308 px after integer division.
		params.width = screenWidth * 3 / 7;
		item.setLayoutParams(params);

		// Looks up header columns item2 to item19 by resource name, so those ids must exist in the
		// header layout.
		for (int i = 1; i < 19; i++) {
			String id = String.format("item%d", i+1);
			View innerItem = headerView.findViewById(this.getResources().getIdentifier(id, "id", this.getPackageName()));
			ViewGroup.LayoutParams paramsInner = innerItem.getLayoutParams();
			paramsInner.width = screenWidth  * 2 / 7;
			innerItem.setLayoutParams(paramsInner);
		}

		leftArrow = (ImageView)findViewById(R.id.pb_qq_market_left_arrow);
		rightArrow = (ImageView)findViewById(R.id.pb_qq_market_right_arrow);
		// The starting arrow state matches onScrollToLeftEdge, since the columns begin scrolled to
		// the left.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

		if (listView == null) {
			listView = (PbTListView)findViewById(R.id.hotoption_listView1);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Subscription is dropped when a finger starts dragging and sent again when
					// scrolling goes idle; the fling state changes nothing.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						subscribeHQ();
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						unsubscribeHQ();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		listView.setonRefreshListener(refreshListener);

		// mHScrollViews holds every horizontal scroll view to keep in line; the header's is added
		// once here, and row views join through addHViews.
		if (!mHScrollViews.contains(scrollView)){
			mHScrollViews.add(scrollView);
		}
	}

	private void refreshVisibleItems() {
		if (listView == null || adapter == null) {
			return;
		}
		executor.execute(() -> {
			// List positions count the header as 0, so data index = position - 1. With first=5 and
			// 10 children on screen, rows 4 to 13 are checked, and end is capped at the list size.
			int first = listView.getFirstVisiblePosition();
			int start = Math.max(first - 1, 0);
			int end = Math.min(first - 1 + listView.getChildCount(), stockRecords.size());
			for (int i = start; i < end; i++) {
				PbStockRecord record = new PbStockRecord();
				PbStockRecord stockRecord = stockRecords.get(i);
				// Each row gets a fresh record filled with the latest quote, so the records in
				// stockRecords are not modified.
				PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, stockRecord.MarketID, stockRecord.ContractID, true);
				int position = i;
				runOnUiThread(() -> {
					// Only rows whose quote is flagged as newly updated are redrawn. Passing the
					// existing child view to getView rebinds that row in place without
					// notifyDataSetChanged; the child index adds back the header and subtracts the
					// first visible position.
					if (record.HQRecord != null && record.HQRecord.isbNewUpdated()) {
						View view = listView.getChildAt(position + 1 - listView.getFirstVisiblePosition());
						adapter.getView(position, view, listView);
					}
				});
			}
		});
	}

	private static class FilterHandler extends PbHandler {
		private PbQHQQSaiXuanActivity activity;
		public FilterHandler(PbQHQQSaiXuanActivity activity) {
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			// Stops here whenever PbHandler's preHandleMessage returns false.
			if(!preHandleMessage(msg)) {
				return;
			}
			switch (msg.what) {
				case 1002: {
					Bundle bundleData = msg.getData();
					if (bundleData == null)
						return;
					int functionNo = bundleData.getInt("functionNO");
					int reservId = bundleData.getInt("reservId");
					// Only message 1002 is handled. Function number 56005 goes to processPopWindow
					// with its JSON payload. Any other function refreshes visible rows, but only
					// for module 90000 and only after data has loaded.
					if (functionNo == 56005) {
						JSONObject jData = (JSONObject) bundleData.get("jData");
						activity.processPopWindow(jData, reservId);
					} else {
						int moduleID = bundleData.getInt("moduleId");
						if(activity.dataLoaded && moduleID == 90000){
							activity.refreshVisibleItems();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// readDetailScreen must run before loadData, because loadData reads the codeInfos and
		// filterCondition it builds.
		refreshFilter();
		loadData();
	}

	@Override
	protected void onPause() {
		// Quote subscription is cleared whenever the screen leaves the foreground; onResume sends
		// it again through loadData.
		unsubscribeHQ();
		super.onPause();
	}

	private void refreshFilter() {
		readDetailScreen();
		updateFilterLabel();
	}

	/**
	 * Builds the two-line summary from the period code (0 to 5), lever code (0 to 3) and vitality
	 * code (0 to 1); an unlisted code leaves its label null.
	 */
	private void updateFilterLabel() {
		String period=null;
		
		if (this.filterCondition.getFilterPeriod() == 0) {
			period = "短期看涨 看涨幅度";
		}
		else if (this.filterCondition.getFilterPeriod() == 1) {
			period = "中期看涨 看涨幅度";
		}
		else if (this.filterCondition.getFilterPeriod() == 2) {
			period = "长期看涨 看涨幅度";
		}
		else if (this.filterCondition.getFilterPeriod() == 3) {
			period = "短期看跌 看跌幅度";
		}
		else if (this.filterCondition.getFilterPeriod() == 4) {
			period = "中期看跌 看跌幅度";
		}
		else if (this.filterCondition.getFilterPeriod() == 5) {
			period = "长期看跌 看跌幅度";
		}
		
		String lever = null;
		if (this.filterCondition.getLeverId() == 0) {
			lever = "杠杆倍数<10";
		}
		else if (this.filterCondition.getLeverId() == 1) {
			lever = "杠杆倍数10~20";
		}
		else if (this.filterCondition.getLeverId() == 2) {
			lever = "杠杆倍数>20";
		}
		else if (this.filterCondition.getLeverId() == 3) {
			lever = "杠杆倍数全部";
		}
		
		String leverText=null;		
		leverText=lever+" ";
		
		String vitalityText=null;
		if (this.filterCondition.getVitality()==0 ) {
			vitalityText = "活跃度-全部";
		}
		else if(this.filterCondition.getVitality()==1){
			vitalityText = "活跃度-活跃";
		}
		
		if(filterCondition == null){
			currentFilterText.setText("获取出错");
		}else{
			// The change ratio is shown as a truncated whole percent: the default 0.05 shows as
			// 5%.
			currentFilterText.setText(filterCondition.getContractName()+" "+ period + " "+(int)(filterCondition.getZDF()*100)+"%\n" +  leverText + vitalityText );			
		}
		
	}

	private void subscribeHQ() {
		// The quote module is looked up once and cached in moduleObject; if it is still
		// unavailable, nothing is sent.
		if (moduleObject == null) {
			moduleObject = new PbModuleObject();
		}
		if (moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		}
		if (moduleObject.mModuleObj == null) {
			return;
		}
		ArrayList<PbCodeInfo> InstrumentsList = new ArrayList<PbCodeInfo>();
		for (int i = 0; i < stockRecords.size(); i++) {
			InstrumentsList.add(new PbCodeInfo(stockRecords.get(i).MarketID,
					stockRecords.get(i).ContractID,stockRecords.get(i).GroupOffset,stockRecords.get(i).ContractName,
					stockRecords.get(i).GroupFlag));
		}
		// The list the data manager derives from these options is appended, so related instruments
		// are subscribed together with the options themselves.
		InstrumentsList.addAll(PbHQDataManager.getInstance().getHQData_QHQQ().getStockListByOptionList(InstrumentsList));
		PbJSONArray setArray = new PbJSONArray();
		for (int i = 0; i < InstrumentsList.size(); i++) {
			PbCodeInfo code = InstrumentsList.get(i);
			PbJSONObject recordObject = new PbJSONObject();
			// Each instrument becomes an object with key "2" for its market id and "3" for its
			// contract id, and the array goes under key "1".
			recordObject.put("2", PbSTD.IntToString(code.MarketID), false);
			recordObject.put("3", code.ContractID, false);
			setArray.add(recordObject.getString());
		}
		PbJSONObject setObject = new PbJSONObject();
		setObject.put("1", setArray.getString(), true);
		String value = setObject.toJSONString();
		// The same ids are used by unsubscribeHQ, which sends an empty array under key "1".
		subscribeResult[0] = ((PbHQService)moduleObject.mModuleObj).HQSubscribe(801200,
				801200, 0, value);
		if (subscribeResult[0] < 0) {
			PbLog.e(
					TAG,
					"HQSubscribe Errorcode=" + subscribeResult[0]);
		}
	}

	/**
	 * Uses the same lazy module lookup as subscribeHQ and does nothing if the module is
	 * unavailable.
	 */
	private void unsubscribeHQ() {
		if (moduleObject == null) {
			moduleObject = new PbModuleObject();
		}
		if (moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule(
					"PbModuleHQ", 0, moduleObject);
		}
		if (moduleObject.mModuleObj == null) {
			return;
		}
		((PbHQService)moduleObject.mModuleObj).HQSubscribe(801200, 801200,
				0, "{\"1\":[]}");
	}

	/**
	 * The saved condition holds seven pipe-separated fields: contract id, market id, contract
	 * name, period, change ratio, lever id and vitality; GetValue numbers them from 1.
	 */
	public void readDetailScreen() {
		String condition = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "hq_qhqh_query_condition", "");
		filterCondition = new PbOptionFilterCondition();
		// When nothing is stored, defaults are used and written back, which gives
		// "All|0|全部标的|0|0.05|3|0", so later reads take the parsing branch.
		if(condition.isEmpty()){
			filterCondition.setContractID("All");
			filterCondition.setMarketID((short) 0);
			filterCondition.setContractName("全部标的");
			filterCondition.setFilterPeriod((short) 0);//0：短期看涨 1 中期看涨 2 长期看涨 3 短期看跌 4 中期看跌 5 长期看跌
			filterCondition.setZDF(0.05f);
			filterCondition.setLeverId((short) 3);
			filterCondition.setVitality((short) 0);
			//将获取条件存到本地
			String conditionStr =  filterCondition.getContractID() + "|" + filterCondition.getMarketID()
								+ "|" + filterCondition.getContractName() + "|" + filterCondition.getFilterPeriod() + "|" +  filterCondition.getZDF()+ "|"
								+ filterCondition.getLeverId() + "|" + filterCondition.getVitality();
			PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "hq_qhqh_query_condition", conditionStr);
		}else{
			filterCondition.setContractID(PbSTD.GetValue(condition,1,'|'));
			filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(condition,2,'|')));
			filterCondition.setContractName(PbSTD.GetValue(condition,3,'|'));
			filterCondition.setFilterPeriod((short)PbSTD.StringToInt(PbSTD.GetValue(condition,4,'|')));
			filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(condition,5,'|')));
			filterCondition.setLeverId((short)PbSTD.StringToInt(PbSTD.GetValue(condition,6,'|')));
			filterCondition.setVitality((short)PbSTD.StringToInt(PbSTD.GetValue(condition,7,'|')));
		}
		// Underlyings are always reselected from the contract name, whichever branch ran.
		filterCodeInfos(filterCondition.getContractName());
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {

	}

	/**
	 * Sends the new offset to every registered view except mTouchView, the one being dragged, so
	 * the header and rows move together without feeding the scroll back to its source.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (PbCHScrollView scrollView : mHScrollViews) {
			if (scrollView == null) {
				return;
			}

			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	@Override
	public void onScrollStoped() {
	}

	@Override
	public void addHViews(PbCHScrollView hScrollView) {
		// After initListView the header's view is the first entry, so each new row copies its
		// current horizontal offset; the scroll is posted to run after the row is laid out.
		if (!mHScrollViews.isEmpty()) {

			PbCHScrollView scrollView = mHScrollViews.get(0);
			if (scrollView != null) {
				final int oldX = scrollView.getScrollX();
				if (oldX != 0)
					listView.post(new Runnable() {
						@Override
						public void run() {
							hScrollView.scrollTo(oldX, 0);
						}
					});
			}

			// Registered rows are both moved by onScrollChanged and report when scrolling stops.
			mHScrollViews.add(hScrollView);
			if (hScrollView instanceof  PbObserverCHScrollView) {
				((PbObserverCHScrollView)hScrollView).setOnScrollStopListner(this);
			}

		}
	}

	@Override
	public void onClick(View view) {
		Intent clickIntent = new Intent();
		int viewId = view.getId();
		if (viewId == R.id.img_public_head_left_back) {
			finish();
		} else if (viewId == R.id.btn_update) {
			clickIntent.setClass(PbQHQQSaiXuanActivity.this, PbQHQQSaiXuanSettingActivity.class);
			startActivity(clickIntent);
		}
	}

	/**
	 * Pull-to-refresh only waits one second on a background thread, then ends the refresh
	 * indicator and redraws the current data without reloading it.
	 */
	private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					listView.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}

			}.execute();

		}
	};

	/**
	 * Refills the existing stockRecords in place rather than replacing it, reading the
	 * filterCondition field instead of its parameter.
	 */
	private class MyTask extends AsyncTask<PbOptionFilterCondition, Integer, String> {

		@Override
		protected String doInBackground(PbOptionFilterCondition... filterCond) {
			stockRecords.clear();
			for (int i=0; i<codeInfos.size(); i++) {
				PbCodeInfo codeInfo = codeInfos.get(i);
				filterCondition.ContractID = codeInfo.ContractID;
				filterCondition.MarketID = codeInfo.MarketID;
				ArrayList<PbStockRecord> records = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionListWithHQ(filterCondition);
				stockRecords.addAll(records);
			}

			return null;
		}

		@Override  
        protected void onPreExecute() {  
			// Runs on the main thread before doInBackground, which needs a list it can clear.
			if(PbQHQQSaiXuanActivity.this.stockRecords == null){
				PbQHQQSaiXuanActivity.this.stockRecords = new ArrayList<PbStockRecord>();
			}
        }  
		
		@Override  
		protected void onPostExecute(String result) {
			if(stockRecords.size() == 0){
				Toast.makeText(PbQHQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
			} else {
				// 刷新行情请求
				subscribeHQ();
			}
			adapter.setDatas(PbQHQQSaiXuanActivity.this.stockRecords);
			adapter.notifyDataSetChanged();
			dataLoaded = true;
		}
	}

	/**
	 * Index 0 is relabelled on each long press; ids 100 to 104 are dispatched in onMenuItemClick,
	 * and 103 and 104 are the items that can be hidden or disabled.
	 */
	private static final String[] menuTexts = new String[]{"删自选", "快买", "快卖", "预警", "条件单"};
	private static final int[] menuIds = new int[]{
			100,
			101,
			102,
			103,
			104
	};

	/**
	 * Set at each long press and flipped after a successful add or delete, so the next use of item
	 * 100 does the opposite action.
	 */
	boolean isInSelfStock = false;
	@Override
	public void onMenuItemClick(int menuId) {
		// The menu is closed before any action runs.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		switch (menuId) {
			case 100: {
				String text = null;
				int error = -1;
				if (isInSelfStock) {
					// del from self stock
					int i = 0;
					PbCodeInfo codeInfo = null;
					int num = PbSelfStockManager.getInstance().getSelfStockNum();
					// Finds the self stock whose contract id matches case-insensitively and whose
					// market id is equal.
					for (i = 0; i < num; i++) {
						codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
						if (codeInfo != null
								&& selectedCode.ContractID
								.equalsIgnoreCase(codeInfo.ContractID) && selectedCode.MarketID == codeInfo.MarketID) {
							break;
						}
					}
					if (i >= num) {
						i = -1;
					}
					codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);

					// A negative result returns without a toast.
					error = PbSelfStockManager.getInstance().delSelfStock(mPagerId, mPagerId, "3", codeInfo);
					if (error >= 0) {
						text = "该自选股已删除！";
						isInSelfStock = false;
					} else {
						return;
					}

				} else {
					// add to self stock
					ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
					list.add(selectedCode);
					// Error -2 means the self-stock limit is reached and -1 means the contract
					// already exists; any other negative code returns silently.
					error = PbSelfStockManager.getInstance().addSelfStock(mPagerId, mPagerId, "3", list);
					if (error >= 0) {
						text = "已添加到自选股！";
						isInSelfStock = true;
					} else if (error == -2) {
						text = "自选股超过最大限制！";
					} else if (error == -1) {
						text = "自选股已存在！";
					} else {
						return;
					}

				}

				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;
			case 101: {
				PbStockRecord record = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData(record,
						selectedCode.MarketID, selectedCode.ContractID, false);
				// Items 101 and 102 differ only in the first argument: true for 101 and false for
				// 102.
				PbQuickTradeManager.getInstance().quickTrade(true, record,
						mPagerId);

			}
			break;
			case 102: {
				PbStockRecord record = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData(record,
						selectedCode.MarketID, selectedCode.ContractID, false);
				PbQuickTradeManager.getInstance().quickTrade(false, record,
						mPagerId);
			}
			break;
			case 103: {
				if (selectedCode != null) {
					PbYTZUtils.startAlertSettingActivity(this,
							selectedCode.MarketID, selectedCode.ContractID);
				}
			}
			break;
			case 104: {
				PbStockRecord record = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, selectedCode.MarketID,
						selectedCode.ContractID, false);
				// Unlike 101 and 102, the condition-order item fills its record through the option
				// data source before leaving for the condition page.
				PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(this, record, true, selectedCode.MarketID, selectedCode.ContractID, "condition/index.html#/setCon/" + "3?", -1);
			}
			break;
		}
	}
	@Override
	public void onScrollToLeftEdge() {
		// Each arrow is shown only on a side that has more columns to scroll to.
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
	protected void onDestroy() {
		super.onDestroy();
		if (mBaseHandler != null) {
			// Pending messages are dropped and the handler cleared, so quote updates queued before
			// destruction are not delivered to this activity.
			mBaseHandler.removeCallbacksAndMessages(null);
			mBaseHandler = null;
		}
	}
}
