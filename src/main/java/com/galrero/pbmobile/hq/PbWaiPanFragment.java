/*
 * Shows a scrollable quote table for the external-market tabs configured in PbGlobalData. initData
 * and initViews build the tab strip and quick-trade menu, loadGroupData turns the selected tab's
 * menu rules into per-title contract lists in the static mChildDataMap, and mDatas holds whichever
 * rows the table currently shows. subscribeHQData subscribes quotes for the visible window, and
 * mHandler either redraws rows as quotes arrive or replaces mDatas when a ranking reply matches
 * the id saved by requestGeneralData. Header clicks cycle a column through the SORT_DESC and
 * SORT_ASC requests and back to group order. setupTitleViews must run, through
 * isTitleSettingChanged on resume or unhide, before any code that walks mSortTextViews, which
 * stays null until then.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

//外盘行情界面类
public class PbWaiPanFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback,OnMineHQTitleClickListener
{
	/**
	 * Filled by setupTitleViews with one entry per title setting; the reset loops in the tab
	 * handlers, procTitleClick, sortFieldById and slidingMenuItemChange iterate it, so they depend
	 * on that having run.
	 */
	private TextView[] mSortTextViews;//点击排序的数组
	/**
	 * Reused across long-clicks: onItemLongClick overwrites its fields and onMenuItemClick adds or
	 * deletes this code in the self-stock list.
	 */
	private PbCodeInfo mSelectedCode;

	private View mRootView;
	private PbHorizontalListView mLeftListView;
	private PbTListView mListView;
	public static final String ALLINDEX = "全部";
	private static final String TAG = "PbWaiPanFragment";

	/**
	 * Rows bound to the right-hand adapter; most paths clear and refill this same list in place,
	 * so the adapter built on it sees the change after notifyDataSetChanged.
	 */
	public ArrayList<PbNameTableItem> mDatas;

	private ArrayList<PbMyTitleSetting> mTitleSettings;

	private PbTOfferHQRightListAdapter mRightAdapter;
	private PbHLVAdapter mLeftAdapter;

	private ArrayList<String> mMenuNames;
	private DisplayMetrics mScreenMetrics;//屏幕尺寸

	/**
	 * Tab configuration; the entry at mCurrentPosition is the tab whose menus loadGroupData
	 * expands.
	 */
	private ArrayList<PbCUserMarket> mWpSettings;
	public int mCurrentPosition = 0;
	public Boolean mExpandedBoolean = false;

	public static final int DATA_METHOD_ONE_TIME = 0;
	public static final int DATA_METHOD_AGAIN = 1;
	public static final int ZLHY_INDEX = 0;
	public static final int OTHER_INDEX = 1;

	/**
	 * Minimum number of rows subscribed at once; subscribeHQData widens a smaller window to this
	 * size.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * Slot 0 receives the id returned by HQSubscribe and slot 1 the id from HQQueryGeneralData;
	 * message 1000 is accepted only when its requestNO equals slot 1.
	 */
	public int[] mRequestCode;
	/**
	 * Together with mLastVisibleIndex this is the mDatas window that onScroll records and that
	 * subscribeHQData and mHandler's redraw loop read.
	 */
	private int mFirstVisibleIndex = 0;	//当前可见项的第一项
	private int mLastVisibleIndex = 20;	//当前可见项的最后一项
	/**
	 * Sum of the group sizes added by loadGroupData; onScroll caps mLastVisibleIndex at this value
	 * minus one.
	 */
	private int mTotalCount = 0;	//已加载的合约总数
	//表头view
	private View mHeadView;
	private PbQuickTradeMenuWindow mQuickTradeMenu;
	private ArrayList<PbQuickTradeMenuItem> mQuickTradeMenuItems;
	/**
	 * Parallel to MENU_IDS: menu item k shows MENU_TEXTS[k] and reports MENU_IDS[k] to
	 * onMenuItemClick, and slot 0's text is rewritten on each long-click.
	 */
	private static final String[] MENU_TEXTS = {"删自选", "快买", "快卖"};
	private static final int[] MENU_IDS = {100,101,102};

	//盘口分组信息
	public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;//key=组中文名，value = 合约列表
	/**
	 * Messages are dropped when preHandleMessage returns false, and the cases that read a Bundle
	 * return early when it is missing.
	 */
	public PbHandler mHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(!preHandleMessage(msg)){
				return;
			}
			Bundle bundle;
			int functionNo;
			int reservId;
			switch (msg.what)
			{
				case 1002://接到最新的行情
					bundle = msg.getData();
					if(bundle == null){
						return;
					}
					functionNo = bundle.getInt("functionNO");
					reservId = bundle.getInt("reservId");
					//处理弹窗消息
					if (functionNo == 56005)
					{
						// The pop-window payload goes to the hosting activity with reservId; the
						// message then still continues into the row redraw below.
						JSONObject data = (JSONObject) bundle.get("jData");
						((PbBaseActivity) mActivity).processPopWindow(data, reservId);
					}
					closeProgress();
					// When functionNo is 17 every row in the window is redrawn; otherwise only
					// rows whose HQRecord reports a new update are.
					boolean isPush = functionNo == 17;
					int cnt = 0;
					// The redraw range covers both the list's visible positions and the window
					// onScroll recorded, e.g. first visible 6 with mFirstVisibleIndex 5 and last
					// visible 14 with mLastVisibleIndex 16 redraws rows 5 to 15.
					int i = mFirstVisibleIndex;
					i = Math.min(mListView.getFirstVisiblePosition(), i);
					cnt = Math.max(mListView.getLastVisiblePosition(), mLastVisibleIndex);
					while (i<mDatas.size() && i<cnt)
					{
						PbNameTableItem item = mDatas.get(i);
						if(item != null){
							PbStockRecord stock = new PbStockRecord();
							PbHQDataManager.getInstance().getHQData_Other().getData(stock, item.MarketID,	item.ContractID, false);
							if (stock.HQRecord.isbNewUpdated() || isPush)
							{
								// mDatas[i] sits at list position i+1, so its child index is that
								// minus the first visible position; getView rebinds that existing
								// child instead of notifying the whole adapter.
								View child = mListView.getChildAt(i + 1 - mListView.getFirstVisiblePosition());
								mRightAdapter.getView(i, child, mListView);
							}
						}
						i++;
					}
					break;
				case 1000:
					bundle = msg.getData();
					if(bundle == null){
						return;
					}
					int requestNo = bundle.getInt("requestNO");
					functionNo = bundle.getInt("functionNO");
					bundle.getInt("size");
					JSONObject jData = (JSONObject) bundle.getSerializable("jData");
					if (jData == null || jData.isEmpty())
					{
						return;
					}
					PbLog.e("handleMessage", jData.toJSONString());
					// Accepts only the reply to the latest requestGeneralData call, which sends
					// function 30 and stores its request id in mRequestCode[1].
					if ((mRequestCode[1] == requestNo) && (functionNo == 30))
					{
						// A null parse result leaves the current rows unchanged; otherwise the
						// ranked order replaces mDatas.
						ArrayList<PbNameTableItem> NameTableItemList = parseSortStockData(jData);
						if (NameTableItemList != null)
						{
							mDatas.clear();
							mDatas.addAll(NameTableItemList);
						}
						//初始化行情列表adapter
						if (mRightAdapter == null)
						{
							mRightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(),mActivity.getApplicationContext(), PbWaiPanFragment.this, mDatas, false, 16, 18, mActivity);
							mListView.setAdapter(mRightAdapter);
						}
						mRightAdapter.notifyDataSetChanged();
						// Resubscribes so quotes follow whichever rows the reordering moved into
						// the window.
						subscribeHQData(null);
					}
					break;
				case 1001:
				case 1003:
				case 1004:
					break;
				// Any other message id only hides the progress indicator and redraws the list.
				default:
					closeProgress();
					refreshListView();
					return;
			}
		}
	};
	public int mExpandedItem;

	private PbCHScrollView mHScrollView;//外盘是水平滚动，我们只用到一个滚动条
	private View mHeadTitleView;//盘口标题view

	protected List<PbCHScrollView> mQHHSVList = null;
	private int SORT_NONE = 0;
	private int SORT_DESC = 2;
	private int SORT_ASC = 1;
	private int SORT_START = 4;
	private int[] FIELD_IDS =
			{
					29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28,	24
			};
	/**
	 * Sized 18 here but replaced in setupTitleViews with one slot per title setting; mSortTypes
	 * holds each column's sort type for requestGeneralData and mSortStates its current SORT_
	 * state.
	 */
	private int[] mSortTypes = new int[18];
	private int[] mSortStates = new int[18];
	private boolean mIsInSelfStock = false;

	@Override
	public void addChildView()
	{
		// Inflates the layout and keeps in fields the views that later methods use; this fragment
		// itself is the list's scroll and long-click listener.
		mRootView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
		mLeftListView = (PbHorizontalListView) mRootView.findViewById(R.id.hlv_listview);
		mScreenMetrics = PbViewTools.getScreenSize(mActivity);
		mListView = (PbTListView) mRootView.findViewById(R.id.listView_right);
		mLeftArrow = (ImageView)mRootView.findViewById(R.id.pb_market_left_arrow);
		mRightArrow = (ImageView)mRootView.findViewById(R.id.pb_market_right_arrow);
		mHeadView = (LinearLayout) mRootView.findViewById(R.id.hv_head);
		mListView.setOnScrollListener(this);//设置listiView滚动事件监听器
		mListView.setOnItemLongClickListener(this);
		mListView.removeAllRelatedListView();
		updateMonitorPage();
		mflContent.addView(mRootView);
	}

	//初始化表头各项宽度，并关联水平滚动条
	private void updateMonitorPage()
	{
		mHScrollView = (PbCHScrollView)mRootView.findViewById(R.id.horizontalScrollView_qh);
		mHeadTitleView = mRootView.findViewById(R.id.hv_head);
		//更新标题栏各个View显示的宽度
		DisplayMetrics metrics = PbViewTools.getScreenSize(mActivity);
		final int screenWidth = metrics.widthPixels;
		View viewFixedLeftLayout = mRootView.findViewById(R.id.item1);
		ViewGroup.LayoutParams layoutParams = viewFixedLeftLayout.getLayoutParams();
		// The fixed left column takes 3/9 of the screen width and each scrolling header cell 2/9,
		// so on a 1080-pixel screen the left column is 360 and each cell 240, and exactly three
		// cells fit beside it.
		layoutParams.width = screenWidth*3/9;
		viewFixedLeftLayout.setLayoutParams(layoutParams);
		//具体的View都通过id来绑定
		for(int i=1;i<18;i++){
			String strItemIDName = String.format("item%d", i+1);
			int itemViewId = getResources().getIdentifier(strItemIDName, "id", mActivity.getPackageName());
			View viewRightItem = mHeadTitleView.findViewById(itemViewId);
			ViewGroup.LayoutParams itemLayoutParams = viewRightItem.getLayoutParams();
			itemLayoutParams.width = screenWidth*2/9;
			viewRightItem.setLayoutParams(itemLayoutParams);
		}
		// Earlier scroll views are cleared from the shared listener so only this fragment's
		// horizontal scroller is kept in step.
		mListener.clearHScrollView();
		mListener.addHScrollView(mHScrollView);
		// Pull-to-refresh resubscribes and redraws through mRefreshListener.
		mListView.setonRefreshListener(mRefreshListener);
	}

	private PbTListView.OnRefreshListener mRefreshListener = new PbTListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// When mQueryText is set it is sent as the raw subscription payload in place of the
			// visible-window JSON.
			subscribeHQData(mQueryText);
			mRightAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
	};

	private PbModuleObject mModule;
	@Override
	public void initData()
	{
		// 801700 is passed as both ids in every HQ request here and is the page key used with
		// PbUIManager in reOnDismissListener.
		mPagerId = 801700;
		mBaseHandler = mHandler;
		mRequestCode = new int[2];

		mModule = new PbModuleObject();
		// Fills mModule; its mModuleObj is cast to PbHQService, and both subscribing and ranking
		// requests are skipped while it is null.
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mModule);

		mDatas = new ArrayList<PbNameTableItem>();
		mSelectedCode = new PbCodeInfo();

		// One menu item per text, added only while MENU_IDS still has an entry, so the two arrays
		// stay paired by index.
		mQuickTradeMenuItems = new ArrayList<PbQuickTradeMenuItem>(MENU_TEXTS.length);
		int i=0;
		for(String strText : MENU_TEXTS){
			if(i<MENU_IDS.length)
			{
				PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
				item.menuText = strText;
				item.menuBGId = R.drawable.pb_quick_trade_btn_selector;
				item.menuId = MENU_IDS[i];
				item.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
				item.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
				mQuickTradeMenuItems.add(item);
			}
			i++;
		}
		mQuickTradeMenu = new PbQuickTradeMenuWindow(mActivity, mQuickTradeMenuItems);
		mQuickTradeMenu.setMenuClickCallback(this);

		// Loaded only when absent, so later initData calls keep the existing tab list.
		if (mWpSettings == null)
		{
			mWpSettings = PbGlobalData.getInstance().getWPsettingList();
		}
		initViews();
	}

	private boolean mPendingTitleClick = false;
	@Override
	public void setMineHQCurrentIndex(int pageIndex)
	{
		// Only records the index; nothing is reloaded.
		mCurrentPosition = pageIndex;
	}

	@Override
	public void showMineHQPageByIndex(int pageIndex)
	{
		// Defers the switch: when the fragment is next shown, onHiddenChanged sees
		// mPendingTitleClick and runs procTitleClick with this index.
		mCurrentPosition = pageIndex;
		mPendingTitleClick = true;
	}

	@Override
	public void onMineHQTitleItemClick(int index)
	{
		// Ignored while hidden, and acts only when embedded via setFromMyHQ.
		if(isHidden()){
			return;
		}
		if(mFromMyHQ){
			mCurrentPosition = index;
			procTitleClick(mCurrentPosition);
			setMineHQMenuName(mCurrentItem);
		}
	}

	private boolean mFromMyHQ = false;
	private PbWoDeHangQingFragment mMyHQFragment = null;
	/**
	 * Marks this fragment as embedded in the my-quotes page, which then receives menu names
	 * through setMineHQMenuName.
	 */
	public void setFromMyHQ(boolean fromMyHQ, PbWoDeHangQingFragment wdhqFragment){
		mFromMyHQ = fromMyHQ;
		mMyHQFragment = wdhqFragment;
	}

	@Override
	protected void setMineHQMenuName(String strMenuName)
	{
		if(mMyHQFragment != null && mFromMyHQ){
			mMyHQFragment.setMineHQMenuName(strMenuName);
		}
	}

	public void hideViews(){
		// When embedded, the header title bar and the tab strip are hidden.
		if(incl_head_titlebar != null)
		{
			incl_head_titlebar.setVisibility(View.GONE);
		}
		if(mLeftListView != null){
			mLeftListView.setVisibility(View.GONE);
		}
	}

	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private void initViews()
	{
		mMenuNames = new ArrayList<String>();
		// One tab name per mWpSettings entry, in the same order, so a tab position is also an
		// index into mWpSettings.
		for (int i = 0; i < mWpSettings.size(); i++)
		{
			mMenuNames.add(mWpSettings.get(i).mName);
		}

		if(mLeftAdapter == null)
		{
			// Created once; later initViews calls rebind the same adapter.
			mLeftAdapter = new PbHLVAdapter(mActivity,mMenuNames,mLeftListView, 4);
		}

		mLeftListView.setAdapter(mLeftAdapter);

		// Tab click: resets group and sort state, rebuilds groups for the new tab and binds a
		// fresh right-hand adapter.
		mLeftListView.setOnItemClickListener((parent, view, position, id) ->{

			if(mCurrentPosition != position)//切换页面时隐藏侧滑菜单
			{
				// The sliding group menu is hidden only when the tab actually changes.
				lv_sliding_menu.setVisibility(View.GONE);
			}
			mListener.resetToPos();
			mLeftAdapter.setSeclection(position);
			mLeftAdapter.notifyDataSetChanged();
			mCurrentPosition = position;

			// Every column's sort state and arrow go back to SORT_NONE, since a ranked order
			// belongs to the previous tab's rows.
			mChosedGroup = ALLINDEX;
			mCurrentItem = ALLINDEX;
			for(int i=0;i<mSortTextViews.length;i++){
				mSortStates[i] = SORT_NONE;
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSortTextViews[i].setCompoundDrawables(null, null, drawable, null);
			}
			loadGroupData(mCurrentPosition);

			mFirstVisibleIndex = 0;
			mNeedScrollToTop = true;
			// With at most one group the group selector is hidden and mDatas keeps what
			// loadGroupData left; otherwise mDatas becomes all groups joined in menu order, which
			// the LinkedHashMap keeps.
			if(mChildDataMap.size() <= 1){
				tv_public_head_left.setVisibility(View.INVISIBLE);
			}else{
				tv_public_head_left.setVisibility(View.VISIBLE);
				tv_public_head_left.setText(ALLINDEX);

				mDatas.clear();
				for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
					mDatas.addAll(entry.getValue());
				}
			}
			//初始化行情列表adapter
			mRightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), PbWaiPanFragment.this, mDatas, false, 16, 18, mActivity);
			mListView.setAdapter(mRightAdapter);
			subscribeHQData(null);
			refreshListView();
		});
	}

	/**
	 * Programmatic counterpart of the tab-click handler: it also scrolls the tab strip to index,
	 * resets horizontal position only when embedded, and keeps the current adapter instead of
	 * creating one.
	 */
	public void procTitleClick(int index)
	{
		mLeftAdapter.setSeclection(index);
		mLeftListView.scrollToIndex(index);
		if(mFromMyHQ)
		{
			if(mListener!=null){
				mListener.resetToPos();
			}
		}
		mCurrentPosition = index;

		mChosedGroup = ALLINDEX;
		mCurrentItem = ALLINDEX;
		for (int i = 0; i < mSortTextViews.length; i++)
		{
			mSortStates[i] = SORT_NONE;
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mSortTextViews[i].setCompoundDrawables(null, null, drawable, null);
		}
		loadGroupData(mCurrentPosition);

		mFirstVisibleIndex = 0;
		mNeedScrollToTop = true;
		if(mChildDataMap.size() <= 1){
			tv_public_head_left.setVisibility(View.INVISIBLE);
		}else{
			tv_public_head_left.setVisibility(View.VISIBLE);
			tv_public_head_left.setText(ALLINDEX);

			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		}
		subscribeHQData(null);
		refreshListView();
	}

	private ArrayList<PbNameTableItem> mCurrentChildDatas;

	/**
	 * Rebuilds the static mChildDataMap from the menus of the tab at mCurrentPosition: each titled
	 * menu's rules collect contracts into mDatas, and a copy is stored under the menu title.
	 */
	private void loadGroupData(int selectedIndex){
		if (mDatas == null)
		{
			mDatas = new ArrayList<PbNameTableItem>();
		} else
		{
			mDatas.clear();
		}
		if (mChildDataMap == null)
		{
			mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
		}
		else
		{
			mChildDataMap.clear();
		}
		ArrayList<PbCUserMarketMenu> menuList = mWpSettings.get(mCurrentPosition).getMarketMenuList();
		for (int i = 0; i < menuList.size(); i++)
		{
			PbCUserMarketMenu menu = menuList.get(i);
			String title = menu.mTitle;
			// mDatas is cleared for each menu, so on return it holds only what the last menu
			// gathered; callers wanting all groups refill it from mChildDataMap.
			mDatas.clear();
			if (title != null)
			{
				for (PbCUserMarketMenuRule rule : menu.mRules)
				{
					// Rules whose market id parses to zero or less, whose name table is missing,
					// or whose category matches none of the three names are skipped.
					Short marketid = (short) PbSTD.StringToInt(rule.mMarketID);
					if (marketid > 0)
					{
						PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketid);
						if (nameTable == null)
						{
							continue;
						}
						String categroy = rule.mCategory;
						// Category names are compared ignoring case.
						if (categroy.equalsIgnoreCase("MarketAndCode"))
						{
							ArrayList<PbNameTableItem> list = nameTable.getDataByCode(marketid, rule.mCode);
							mDatas.addAll(list);
						} else if (categroy.equalsIgnoreCase("MarketAndGroup"))
						{
							ArrayList<PbNameTableItem> list = nameTable.getDataByGroup(marketid, rule.mGroupCode);
							mDatas.addAll(list);
						} else if (categroy.equalsIgnoreCase("Market"))
						{
							ArrayList<PbNameTableItem> list = nameTable.getData(marketid);
							mDatas.addAll(list);
						} else
						{
							continue;
						}
					}
				}
				//按组名保存该组的合约列表
				if (!mChildDataMap.containsKey(title))
				{
					// Only the first menu with a given title is stored, and later duplicates are
					// dropped; the stored list is a copy, so clearing mDatas on the next menu
					// leaves it intact.
					mCurrentChildDatas = new ArrayList<PbNameTableItem>();
					mCurrentChildDatas.addAll(mDatas);
					mChildDataMap.put(title, mCurrentChildDatas);
					mTotalCount += mCurrentChildDatas.size();
				}
			}
		}
	}

	private boolean mNeedScrollToTop = false;
	/**
	 * Scrolls to the top once after a tab change, then notifies; mRightAdapter must already exist.
	 */
	private void refreshListView()
	{
		if (mNeedScrollToTop)
		{
			mListView.setSelection(0);
			mNeedScrollToTop = false;
		}
		mRightAdapter.notifyDataSetChanged();
	}

	String mQueryText;

	@Override
	public void onResume()
	{
		super.onResume();
		if(!isHidden()){
			mPagerId = 801700;
			// Groups are rebuilt only when there are no rows.
			if(mDatas == null || mDatas.size() <= 0){
				loadGroupData(mCurrentPosition);
			}
			// If rows are still empty they come from the chosen group, falling back to the
			// ALLINDEX key when that group's list is empty.
			if (mDatas.size() <= 0)
			{
				if (mChosedGroup == null)
				{
					mChosedGroup = ALLINDEX;
				}
				ArrayList<PbNameTableItem> list = mChildDataMap.get(mChosedGroup);
				if(list != null){
					if (list.size() <= 0)
					{
						mChosedGroup = ALLINDEX;
						list = mChildDataMap.get(mChosedGroup);
					}
				}
				if(list != null && list.size() > 0){
					mDatas.addAll(list);
				}
			}
			// The first pass always rebuilds the header and adapter, because mTitleSettings starts
			// null.
			if (isTitleSettingChanged())
			{
				setupTitleViews();
				rebindRightAdapter();
			}
			if(mListener!=null){
				mListener.resetToPos();
			}

			subscribeHQData(mQueryText);
			refreshListView();
			if (mFromMyHQ)
			{
				hideViews();
				setMineHQMenuName(mCurrentItem);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Repeats the onResume restore when the fragment is shown again, then adds the deferred
		// title click and, when embedded, re-registers and resets the horizontal scroller.
		if(!hidden){
			mPagerId = 801700;
			if(mDatas == null || mDatas.size() <= 0){
				loadGroupData(mCurrentPosition);
			}
			if (mDatas.size() <= 0)
			{
				if (mChosedGroup == null)
				{
					mChosedGroup = ALLINDEX;
				}
				ArrayList<PbNameTableItem> list = mChildDataMap.get(mChosedGroup);
				if(list != null){
					if (list.size() <= 0)
					{
						mChosedGroup = ALLINDEX;
						list = mChildDataMap.get(mChosedGroup);
					}
				}
				if(list != null && list.size() > 0){
					mDatas.addAll(list);
				}
			}
			if (isTitleSettingChanged())
			{
				setupTitleViews();
				rebindRightAdapter();
			}
			if(mListener!=null){
				mListener.resetToPos();
			}
			subscribeHQData(mQueryText);
			refreshListView();
			// The flag is cleared before procTitleClick runs, so a deferred click is applied once.
			if (mPendingTitleClick)
			{
				mPendingTitleClick = false;
				procTitleClick(mCurrentPosition);
			}
			if(mFromMyHQ){
				hideViews();
				setMineHQMenuName(mCurrentItem);
				mListener.addHScrollView(mHScrollView);
				mListener.resetToPos();
			}
		}
	}

	/**
	 * True when nothing is cached, the count differs, or any pair at the same index fails
	 * isEQuqla; order matters, so reordered settings count as changed.
	 */
	private boolean isTitleSettingChanged(){
		ArrayList<PbMyTitleSetting> newTitleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
		if(mTitleSettings == null || mTitleSettings.size()!= newTitleSettings.size()){
			return true;
		}
		for(int i =0;i<newTitleSettings.size();i++){
			PbMyTitleSetting new1 = newTitleSettings.get(i);
			PbMyTitleSetting old1 = mTitleSettings.get(i);
			if(! new1.isEQuqla(old1)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Every cell item2 to item18 is hidden first, then setting k fills cell item(k+2) and slot k
	 * of the three per-column arrays.
	 */
	private void setupTitleViews(){
		mTitleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
		int cnt = mTitleSettings.size();
		mSortTextViews = new TextView[cnt];
		mSortTypes = new int[cnt];
		mSortStates = new int[cnt];

		mLeftArrow.setVisibility(View.INVISIBLE);
		// Three cells fit beside the left column (see updateMonitorPage), so only more than three
		// columns show the right arrow.
		if(cnt > 3){//大于3个字段，可以滚动显示，右滚按钮显示
			mRightArrow.setVisibility(View.VISIBLE);
		}
		else{
			mRightArrow.setVisibility(View.INVISIBLE);
		}
		//先隐藏所有标题View，有名称的再显示出来
		for (int i = 1; i < 18; i++)
		{
			String strItemIDName = String.format("item%d", i + 1);
			int itemViewId = getResources().getIdentifier(strItemIDName, "id", mActivity.getPackageName());
			TextView view = mHeadView.findViewById(itemViewId);
			view.setVisibility(View.GONE);
		}
		int i = 1;
		for (PbMyTitleSetting setting : mTitleSettings)
		{
			String strItemIDName = String.format("item%d", i + 1);
			int itemViewId = getResources().getIdentifier(strItemIDName, "id", mActivity.getPackageName());
			TextView view = mHeadView.findViewById(itemViewId);

			String strName = setting.name;
			// A setting with an empty name keeps its cell hidden but still takes a slot and a
			// click listener.
			if (strName != null && !strName.isEmpty())
			{
				view.setText(strName);
				view.setVisibility(View.VISIBLE);
			}
			view.getLayoutParams().width = mScreenMetrics.widthPixels*2/9;
			view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			view.setPadding(0, 0, 20, 0);

			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			view.setCompoundDrawables(null, null, drawable, null);
			mSortTypes[i - 1] = Integer.valueOf(setting.sortType);
			mSortStates[i - 1] = SORT_NONE;
			mSortTextViews[i - 1] = view;
			i++;
		}
		for(TextView view : mSortTextViews){
			view.setOnClickListener(new OnNeedSortFieldClickListener());
		}
		// Reloads groups; for any tab but the first, mDatas is replaced with all groups joined,
		// while tab 0 keeps what loadGroupData left.
		loadGroupData(mCurrentPosition);
		if(mCurrentPosition != 0)
		{
			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		}
	}

	/**
	 * Binds a new adapter on mDatas and tells it to pick up the new title layout.
	 */
	private void rebindRightAdapter(){
		if (this.mDatas == null)
		{
			this.mDatas = new ArrayList<PbNameTableItem>();
		}
		//初始化行情列表adapter
		mRightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), PbWaiPanFragment.this, mDatas, false, 16, 18, mActivity);
		mListView.setAdapter(mRightAdapter);
		mRightAdapter.updateNewTitle();
	}

	class OnNeedSortFieldClickListener implements View.OnClickListener
	{

		TextView[] mItemViews = new TextView[18];

		@Override
		public void onClick(View v)
		{
			// The clicked cell is found by comparing view ids with item2 to item18; a click on
			// item(k+2) sorts column k.
			for (int i = 1; i < 18; i++)
			{
				String strItemIDName = String.format("item%d", i + 1);
				final int itemViewId = mActivity.getResources().getIdentifier(strItemIDName, "id", mActivity.getPackageName());
				mItemViews[i - 1] = mRootView.findViewById(itemViewId);
				if (v.getId() == mItemViews[i - 1].getId())
				{
					sortFieldById(i - 1, mItemViews[i - 1]);
					return;
				}
			}
		}
	}

	public void sortFieldById(int clickIndex, TextView clickedView){

		// Every other column is put back to SORT_NONE with the default arrow, so only one column
		// holds a sort state.
		for (int i = 0; i < mSortTextViews.length; i++)
		{
			if(clickIndex != i){
				mSortStates[i] = SORT_NONE;
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSortTextViews[i].setCompoundDrawables(null, null, drawable, null);
			}
		}

		// The state cycles by halving: SORT_NONE jumps to SORT_START (4) and halves to SORT_DESC
		// (2), the next click halves to SORT_ASC (1), and the one after to SORT_NONE (0).
		if(mSortStates[clickIndex] == SORT_NONE){
			mSortStates[clickIndex] = SORT_START;
			setDrawable(R.drawable.pb_zx_img_xiala,clickedView);
		}
		//State switch下一个状态
		mSortStates[clickIndex] = mSortStates[clickIndex]/2;

		// SORT_DESC asks for ranked data with sortResult 0 and SORT_ASC with 1; the reply arrives
		// as message 1000 in mHandler.
		if(mSortStates[clickIndex] == SORT_DESC){
			setDrawable(R.drawable.pb_zx_img_zdf,clickedView);
			//按所选字段请求排序数据
			requestGeneralData(0, mSortTypes[clickIndex]);

		}
		else if(mSortStates[clickIndex] == SORT_ASC){
			setDrawable(R.drawable.pb_zx_img_zdf_jiangxu,clickedView);
			//按所选字段请求排序数据
			requestGeneralData(1, mSortTypes[clickIndex]);

		}
		else if(mSortStates[clickIndex] == SORT_NONE){
			// Back at SORT_NONE, the ranked order is dropped by rebuilding groups and reloading
			// either every group or the one in mCurrentItem; an unknown group name returns with
			// mDatas as loadGroupData left it.
			setDrawable(R.drawable.pb_zx_img_xiala,clickedView);

			//刷新list的内容
			loadGroupData(mCurrentPosition);
			// Content comparison: any title string equal to ALLINDEX, whatever its instance,
			// goes to the all-groups branch.
			if(ALLINDEX.equals(mCurrentItem)){
				mDatas.clear();
				for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet())
				{
					mDatas.addAll(entry.getValue());
				}
			}
			else{
				ArrayList<PbNameTableItem> tableItems = mChildDataMap.get(mCurrentItem);
				if(tableItems == null){
					return;
				}
				mDatas.clear();
				mDatas.addAll(tableItems);
			}

			refreshListView();
			//重新进行订阅
			subscribeHQData(null);
		}
	}

	public void setDrawable(int id, TextView view){
		Drawable drawable = getActivity().getResources().getDrawable(id);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Sends every row in mDatas, not only the visible window: order flag under key 2, the column's
	 * sort type under 3, and market and contract pairs under keys 5 and 6 in the array at 4.
	 */
	public void requestGeneralData(int sortResult, int sortType)
	{
		PbJSONArray array = new PbJSONArray();
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("2", PbSTD.IntToString(sortResult), false);
		jsonObject.put("3", PbSTD.IntToString(sortType), false);
		for (int i = 0; i < mDatas.size(); i++)
		{
			PbNameTableItem item = mDatas.get(i);
			PbJSONObject template = new PbJSONObject();
			template.put("5", PbSTD.IntToString(item.MarketID), false);
			template.put("6", item.ContractID, false);
			array.add(template.getString());
		}
		jsonObject.put("4", array.getString(), true);

		String data = jsonObject.toJSONString();
		if (mModule.mModuleObj != null)
		{
			// The returned id is what mHandler matches against requestNO in message 1000.
			mRequestCode[1] = ((PbHQService) mModule.mModuleObj).HQQueryGeneralData(801700, 801700, 30, data);
		}

	}

	@Override
	public void addHViews(PbCHScrollView scrollView)
	{
		// The scroller is tied to mListView through the shared listener; observer scroll views
		// also report edge and stop events back here.
		mListener.addHViews(scrollView, mListView);
		if(scrollView instanceof PbObserverCHScrollView) {
			((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Quote messages pause while a finger drags the list and resume at rest with a resubscribe
		// for the new window; the fling state changes neither.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)// 当不滚动时
		{
			super.regHandler();
			subscribeHQData(null);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)// 滚动时
		{
			super.unRegHandler();
		}
	}

	/**
	 * 根据当前可见的item进行订阅
	 *
	 * @param information 作为function的参数
	 */
	private void subscribeHQData(String information)
	{
		// Subscribes rows mFirstVisibleIndex up to mLastVisibleIndex, widened to at least
		// PAGE_SIZE rows: a window of 30 to 35 becomes 30 to 45, subscribing rows 30 to 44, cut
		// short at the end of mDatas.
		if (null == mDatas)
		{
			return;
		}
		else if (mDatas.size() <= 0)
		{
			return;
		}
		ArrayList<PbNameTableItem> list = new ArrayList();
		if(mLastVisibleIndex < mFirstVisibleIndex + PAGE_SIZE) {
			mLastVisibleIndex =  mFirstVisibleIndex + PAGE_SIZE;
		}
		for(int i=mFirstVisibleIndex; (i<mDatas.size())&&(i<mLastVisibleIndex); i++)
		{
			list.add(mDatas.get(i));
		}
		PbJSONArray array = new PbJSONArray();
		for (int i = 0; i < list.size(); i++)
		{
			PbNameTableItem item = list.get(i);
			PbJSONObject subObject = new PbJSONObject();
			// Each row gives its market id under key 2 and contract under key 3, gathered under
			// key 1; a non-null information string replaces this JSON entirely.
			subObject.put("2", PbSTD.IntToString(item.MarketID), false);
			subObject.put("3", item.ContractID, false);
			array.add(subObject.getString());
		}
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("1", array.getString(), true);

		String data = information;
		if (data == null)
		{
			data = jsonObject.toJSONString();
		}
		if (mModule.mModuleObj != null)
		{
			// Sent with the same 801700 ids as the ranking request, but with function 0.
			mRequestCode[0] = ((PbHQService) mModule.mModuleObj).HQSubscribe(801700, 801700, 0, data);
		}
		PbLog.i(TAG, data);
	}

	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap()
	{
		// Returns the static group map itself, shared by every instance of this fragment.
		return mChildDataMap;
	}

	class reOnDismissListener implements DialogInterface.OnDismissListener
	{

		@Override
		public void onDismiss(DialogInterface dialog) {
			// When a dialog closes, this fragment registers as the top page again and gives
			// mHandler back to its listener so quote messages reach it.
			mPagerId = 801700;
			mBaseHandler = mHandler;

			PbUIManager.getInstance().registerTop(mPagerId);
			PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
			if (listener != null) {
				listener.regHandler(mBaseHandler);
			}
		}
	}

	@Override
	public void slidingMenuItemChange(String newTitle){
		// Sort arrows and states are reset even when the group does not change.
		super.slidingMenuItemChange(newTitle);
		for (int i = 0; i < mSortTextViews.length; i++)
		{
			mSortStates[i] = SORT_NONE;
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mSortTextViews[i].setCompoundDrawables(null, null, drawable, null);
		}
		// Identity comparison: only the same String instance returns early; an equal string from
		// elsewhere reloads the group.
		if (mChosedGroup == newTitle)
		{
			return;
		}
		mChosedGroup = newTitle;
		mCurrentItem = newTitle;
		if (newTitle.equals(ALLINDEX))
		{
			mDatas.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
				mDatas.addAll(entry.getValue());
			}
		} else {
			// An unknown title returns without touching mDatas, the header text or the
			// subscription, though mChosedGroup and mCurrentItem already hold it.
			ArrayList<PbNameTableItem> tableItems = mChildDataMap.get(newTitle);
			if(tableItems == null){
				return;
			}
			mDatas.clear();
			mDatas.addAll(tableItems);
		}
		tv_public_head_left.setText(mChosedGroup);
		subscribeHQData(null);
		refreshListView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// firstVisibleItem 5 with visibleItemCount 10 gives a window of 4 to 15, capped at 11 when
		// mTotalCount is 12; subtracting one mirrors the one-position offset used in mHandler and
		// onItemLongClick.
		mFirstVisibleIndex = Math.max(firstVisibleItem - 1, 0);
		mLastVisibleIndex = firstVisibleItem + visibleItemCount;
		if(mLastVisibleIndex >= mTotalCount){
			mLastVisibleIndex = mTotalCount - 1;
		}
	}

	//解析收到的排行数据，并且填充到PbNameTableItem中返回数据
	public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jsonObject)
	{
		// Uses the Rank array of the first Data entry that has one and ignores later entries; each
		// rank item gives the market id under key 11 and the contract under 10. Returns null when
		// Data is missing, empty or has no Rank array.
		PbLog.i("PbWaiPanFragment", "Start parseSortStockData");

		if (jsonObject == null)
		{
			PbLog.e("PbWaiPanFragment", "Start parseSortStockData no data recieved");
			return null;
		}

		JSONArray ranking_array = (JSONArray)jsonObject.get("Data");
		JSONObject ranking_obj;
		ArrayList<PbNameTableItem> qhCodeList = null;

		if (ranking_array != null)
		{
			int ranking_size = ranking_array.size();
			int mount_size;
			for (int p = 0; p < ranking_size; p++)
			{
				ranking_obj = (JSONObject)ranking_array.get(p);
				JSONArray sort_array = (JSONArray)ranking_obj.get("Rank");

				if (sort_array == null)
				{
					qhCodeList = null;
					continue;
				}

				mount_size = sort_array.size();
				qhCodeList = new ArrayList<PbNameTableItem>(mount_size);

				for (int i = 0; i < mount_size; i++)
				{
					JSONObject templateItem = (JSONObject)sort_array.get(i);
					short nMarketID = (short) PbSTD.StringToInt(templateItem.getAsString("11"));
					String szCodeInfo = templateItem.getAsString("10");

					PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(nMarketID);
					PbNameTableItem tempPbNameTableItem = new PbNameTableItem();
					tempPbNameTableItem.MarketID = nMarketID;
					tempPbNameTableItem.ContractID = szCodeInfo;

					if (nameTable != null)
					{
						// Without a name table the item keeps only its market and contract ids.
						nameTable.getItemData(tempPbNameTableItem, nMarketID, szCodeInfo);
					}
					qhCodeList.add(tempPbNameTableItem);
				}
				break;
			}
		}
		else
		{
			PbLog.e("PbWaiPanFragment", "end parseSortStockData no data recieved");
			return null;
		}
		PbLog.i("PbWaiPanFragment", "end parseSortStockData");
		return qhCodeList;
	}

	//长按弹出快捷菜单，并根据是否已在自选中设置菜单文字
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int pos, long id)
	{
		if(mDatas == null || mDatas.isEmpty()){
			return false;
		}
		// List positions run one ahead of mDatas indices, so pos is shifted back before the row is
		// read.
		if(mDatas.size()>=1)
		{
			pos -= 1;
		}
		mSelectedCode.ContractID = mDatas.get(pos).ContractID;
		mSelectedCode.ContractName = mDatas.get(pos).ContractName;
		mSelectedCode.MarketID = mDatas.get(pos).MarketID;
		mSelectedCode.GroupFlag = mDatas.get(pos).GroupFlag;
		mSelectedCode.GroupOffset = mDatas.get(pos).GroupOffset;

		// Quick buy and quick sell are enabled only when the selected code supports trading.
		boolean isTradable = PbGlobalData.getInstance().isHYSupportTrade(mSelectedCode.MarketID,mSelectedCode.GroupFlag,mSelectedCode.ContractID,mSelectedCode.ContractID);
		mQuickTradeMenu.setButtonEnable(MENU_IDS[1],isTradable);
		mQuickTradeMenu.setButtonEnable(MENU_IDS[2],isTradable);
		if(mQuickTradeMenu == null){
			mQuickTradeMenu = new PbQuickTradeMenuWindow(mActivity, mQuickTradeMenuItems);
			mQuickTradeMenu.setMenuClickCallback(this);
		}
		mQuickTradeMenu.setOutsideTouchable(true);
		// Slot 0's text switches between add and delete wording, and mIsInSelfStock records which
		// action onMenuItemClick takes.
		if(PbSelfStockManager.getInstance().isStockExist(mSelectedCode.ContractID,mSelectedCode.MarketID)) {
			mIsInSelfStock = true;
			mQuickTradeMenu.setMenuItemText(0, "删自选");
		}else{
			mIsInSelfStock = false;
			mQuickTradeMenu.setMenuItemText(0, "加自选");
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int y = location[1];
		// The menu's top is placed one row height above the pressed row, plus 5 pixels: a row at
		// screen y 600 and 120 high gives y 485.
		mQuickTradeMenu.showAtLocation(view, Gravity.TOP|Gravity.LEFT, 0, y - view.getHeight() + 5);
		return true;
	}

	//处理快捷菜单点击，目前只处理加删自选
	@Override
	public void onMenuItemClick(int stockMenuId) {
		// Only id 100, add or delete self-stock, has an action; the quick buy and sell ids just
		// close the menu.
		if(mQuickTradeMenu != null && mQuickTradeMenu.isShowing()){
			mQuickTradeMenu.dismiss();
		}
		switch (stockMenuId){
			case 100:
				String strSucceed = "";
				//如果选择的是加自选
				if(! mIsInSelfStock) {
					ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
					list.add(mSelectedCode);
					// Result codes: zero or more means added, -1 already present, -2 list full;
					// any other value returns without a toast.
					int ret = PbSelfStockManager.getInstance().addSelfStock(this.mOwner, this.mReceiver, "3", list);
					if (ret >= 0) {
						strSucceed = "已添加到自选！";
						mIsInSelfStock = true;
					} else if(ret == -1)
					{
						strSucceed = "自选已存在！";
					}
					else if(ret == -2)
					{
						strSucceed = "自选超过最大限制！";
					} else {
						return;
					}
				}else{
					//删除自选股功能
					int index = -1;
					int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
					// Looks for the self-stock entry whose contract id matches ignoring case and
					// whose market id is equal.
					for (int i = 0; i < selfStockNum; i++) {
						PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
						if(code==null){
							continue;
						}
						if (mSelectedCode.ContractID.equalsIgnoreCase(code.ContractID) && (mSelectedCode.MarketID) == (code.MarketID)) {
							index = i;
							break;
						}
					}
					PbCodeInfo del_code = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
					// A negative result returns without a toast and leaves mIsInSelfStock true.
					if (PbSelfStockManager.getInstance().delSelfStock(this.mOwner, this.mReceiver, "3", del_code) < 0) {
						return;
					}
					mIsInSelfStock = false;
					strSucceed = "该自选已删除！";
				}
				Toast.makeText(mActivity, strSucceed,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollToLeftEdge() {
		// The arrows show which ways the header can still scroll: at the left edge only the right
		// arrow, at the right edge only the left, in between both.
		mLeftArrow.setVisibility(View.INVISIBLE);
		mRightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToRightEdge() {
		mLeftArrow.setVisibility(View.VISIBLE);
		mRightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollToMiddle() {
		mLeftArrow.setVisibility(View.VISIBLE);
		mRightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStoped() {

	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
		// Quote messages pause while the header scrolls and resume at IDLE; unlike
		// onScrollStateChanged no resubscribe follows, since the row window is unchanged.
		if(scrollType == PbObserverCHScrollView.ScrollType.IDLE){
			super.regHandler();
		}else{
			super.unRegHandler();
		}
	}
}
