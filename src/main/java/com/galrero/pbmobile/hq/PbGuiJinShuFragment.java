/*
 * A quote-list screen for grouped contracts. Its groups, sub-lists and header columns come from
 * user settings held in PbGlobalData. initData loads the groups and wires the top selector, so
 * addChildView must have set mHorizontalListView first. buildChildData expands the selected
 * group's menu rules into mChildDataMap and mDatas, and the adapter renders mDatas.
 * requestSubscribe asks PbHQService for the rows in the scroll window [mFirstIndex, mLastIndex),
 * and mHandler takes the replies: sorted lists, order results and quote pushes. Header clicks
 * cycle each column through descending, ascending and default order, and a long-press opens a menu
 * for watchlist edits and quick trading.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galrero.pbmobile.customui.PbAlertDialog;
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
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Gold and Silver view
 */
public class PbGuiJinShuFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener,
    AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener,
    PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener {
    private static final String TAG = "PbGuiJinShuFragment";
    /**
     * Smallest subscription window: requestSubscribe raises mLastIndex to at least mFirstIndex +
     * 15 before collecting rows.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Positions of entries inside the long-press menu; ZERO_FLAG is the watchlist entry, and
     * ONE_FLAG and ONE_FLAG + ONE_FLAG are the two trade entries.
     */
    private static final int ZERO_FLAG = 0;// item index in popwindow
    private static final int ONE_FLAG = 1;
    /**
     * Starting labels only; onItemLongClick rewrites all three texts for each contract before the
     * menu is shown.
     */
    private static final String[] mMenuLabels = { "删自选", "快买", "快卖" };
    /**
     * Paired index by index with mMenuLabels; onMenuItemClick switches on these ids, with 100 for
     * the watchlist toggle and 101/102 passing true/false to the trade calls.
     */
    private static final int[] mMenuIds = { 100, 101, 102 };
    /**
     * Selector text meaning every sub-list joined; a lookup of it in mChildDataMap finds a list
     * only if some menu title is itself this text.
     */
    public final static String ALLINDEX = "全部";
    /**
     * Static, so every instance of this fragment shares one map; sub-list title to its rows, in
     * menu order, rebuilt by buildChildData and handed out by getHQTableItemMap.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    /**
     * One header TextView per title setting; index i lines up with mSortTypes[i] and
     * mSortStates[i].
     */
    private TextView[] mTitleViews;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * One object reused for every long-press: onItemLongClick overwrites its fields, and
     * onMenuItemClick reads them when a menu entry is tapped.
     */
    private PbCodeInfo mSelectedCodeInfo;
    private PbQuickTradeMenuWindow mMenuWindow;
    private ArrayList<PbQuickTradeMenuItem> mMenuItems;
    private ArrayList<PbNameTableItem> mGroupDataList;
    /**
     * Snapshot of the header settings last applied, compared by isTitleSettingChanged on each
     * resume.
     */
    private ArrayList<PbMyTitleSetting> mTitleSettings;
    private DisplayMetrics mScreenMetrics;
    private View mHeadView;// header view
    private PbTListView mRightListView;// right listview
    private PbTOfferHQRightListAdapter mRightAdapter;
    private PbCHScrollView mHScrollView;
    private View mHeadContainer;
    private View mContentView;
    private PbHorizontalListView mHorizontalListView;// top listview
    private ArrayList<String> mGroupNames;// top list items data
    private PbHLVAdapter mHorizontalAdapter;
    private ArrayList<PbCUserMarket> mUserMarkets;
    private PbModuleObject mModuleObject;
    /**
     * The very list the adapter was built over, so the code clears and refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<PbNameTableItem> mDatas;// 表中真正显示的数据源
    /**
     * Slot 0 keeps the last subscription request number, slot 1 the last sort request number that
     * mHandler matches against replies.
     */
    public int[] mRequestCode;// 请求的ID
    /**
     * Start of the row window sent by requestSubscribe, kept one row above the first visible data
     * row by onScroll.
     */
    private int mFirstIndex = 0;// 当前屏首行下标
    /**
     * Exclusive end of the row window; onScroll caps it at mTotalCount - 1 and requestSubscribe
     * may raise it to mFirstIndex + PAGE_SIZE.
     */
    private int mLastIndex = 20;// 当前屏末行行下标
    /**
     * Sum of the sub-list sizes added by buildChildData; onScroll uses it as the ceiling for
     * mLastIndex.
     */
    private int mTotalCount = 0;
    // 当前选择菜单项标记
    public int mCurrentPosition = 0;
    protected List<PbCHScrollView> mQHHSVList = null;// horizontal scroll views for synchronous sliding
    /**
     * One-shot flag: the next refreshList jumps the list back to row 0 and clears it.
     */
    private boolean mNeedScrollTop = false;
    /**
     * Values are powers of two so one right shift steps a column through its cycle: START 4
     * becomes DESC 2, then ASC 1, then NONE 0.
     */
    private int SORT_STATE_NONE = 0;// no sort
    private int SORT_STATE_DESC = 2;
    private int SORT_STATE_ASC = 1;
    private int SORT_STATE_START = 4;// start
    private int[] mSortFieldCodes = { 29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24 };
    /**
     * Initial size only; initTitleViews replaces both arrays with ones sized to the number of
     * title settings.
     */
    private int[] mSortTypes = new int[17];// 排序类型
    private int[] mSortStates = new int[17];// 状态
    /**
     * Set by onItemLongClick from the watchlist lookup; decides whether menu id 100 deletes or
     * adds, and flips after a successful change.
     */
    private boolean mIsSelfStock = false;// self select
    /**
     * Receives service callbacks for page 801500; preHandleMessage from the base class may drop a
     * message before the switch.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg))
                return;
            switch (msg.what) {
                // Request replies: a sort reply is recognised by request number mRequestCode[1]
                // plus function 30; an order reply by function 6021 plus a request the quick-trade
                // manager still holds.
                case 1000:
                    Bundle getBundle = msg.getData();
                    if (getBundle == null)
                        return;
                    int requestNo = getBundle.getInt("requestNO");
                    int functionNo = getBundle.getInt("functionNO");
                    Long errorCode = getBundle.getLong("errorCode");
                    JSONObject jData = (JSONObject) getBundle.getSerializable("jData");
                    // A missing or empty payload is dropped before any branch runs.
                    if (jData == null || jData.isEmpty())
                        return;
                    PbLog.e("handleMessage", jData.toJSONString());
                    if (mRequestCode[1] == requestNo && functionNo == 30) {
                        // When the reply holds no usable rank list, parseSortStockData returns
                        // null and the current rows stay as they are, but the list is still
                        // redrawn and resubscribed.
                        ArrayList<PbNameTableItem> sortDatas = parseSortStockData(jData);
                        if (sortDatas != null) {
                            mDatas.clear();
                            mDatas.addAll(sortDatas);
                        }
                        // The adapter is created here if a sort reply arrives before
                        // initRightAdapter has run; it is built over mDatas so later in-place
                        // edits show up.
                        if (mRightAdapter == null) {
                            mRightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity
                                .getApplicationContext(), PbGuiJinShuFragment.this, mDatas, false,
                                16, 14, mActivity);
                            mRightListView.setAdapter(mRightAdapter);
                        }
                        mRightAdapter.notifyDataSetChanged();
                        // Resubscribes because sorting put different contracts at the visible
                        // indices.
                        requestSubscribe(null);
                        break;
                    } else if ((functionNo == 6021) && PbQuickTradeManager
                        .getInstance().containsReq(requestNo)) {
                        // removeReq consumes the request, so a repeated reply with the same number
                        // does not reach the containsReq check a second time.
                        PbRequestItem reqeustItem = PbQuickTradeManager.getInstance().removeReq(requestNo);
                        if (reqeustItem == null)
                            return;
                        String loginType = reqeustItem.mLoginType;
                        // A negative errorCode shows field "2" of the payload in a blocking dialog
                        // and stops here, so nothing is queued for auto-cancel.
                        if (errorCode < 0) {
                            String sMsg = jData.getAsString("2");

                            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder();
                            dialog = dialog.setTitle("委托");
                            dialog.setMsg(sMsg);
                            dialog.setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new
                                OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            return;
                        }
                        // The order number comes from field "65" of the first entry in "data";
                        // when that array is missing or empty it stays the empty string.
                        String wtbh = "";
                        JSONArray datas = (JSONArray) jData.get("data");
                        if (datas != null && datas.size() > 0) {
                            JSONObject data = (JSONObject) datas.get(0);
                            if (data != null) {
                                wtbh = data.getAsString("65");
                            }
                        }
                        Toast toast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // The order is handed to the auto-cancel manager with time 0 and the login
                        // type of the original request; this page is set as both owner and
                        // receiver.
                        PbEntrustNum eNum = new PbEntrustNum();
                        eNum.wtbh = wtbh;
                        eNum.time = 0;
                        eNum.loginType = loginType;
                        PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                        PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(eNum);
                        break;
                    }
                    break;
                // These message kinds need no work on this page.
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Quote push: closes the progress indicator and redraws only rows whose record
                // reports a fresh update.
                case 1002:
                    Bundle bundle1 = msg.getData();
                    if (bundle1 == null)
                        return;
                    int functionNo2 = bundle1.getInt("functionNO");
                    int requestNo2 = bundle1.getInt("reservId");
                    // Function 56005 carries a pop-up payload, which the activity shows through
                    // processPopWindow using reservId.
                    if (functionNo2 == 56005) {
                        JSONObject data = (JSONObject) bundle1.get("jData");
                        PbBaseActivity act = (PbBaseActivity) mActivity;
                        act.processPopWindow(data, requestNo2);
                    }
                    closeProgress();
                    // Scans the union of the list's visible range and the subscribed window; for
                    // example, visible positions 3..10 and window 2..17 scan data rows 2 through
                    // 16.
                    int first = Math.min(mRightListView.getFirstVisiblePosition(), mFirstIndex);
                    int last = Math.max(mRightListView.getLastVisiblePosition(), mLastIndex);
                    for (int i = first; i < mDatas.size(); i++) {
                        if (i >= last)
                            break;
                        PbNameTableItem item = mDatas.get(i);
                        if (item == null)
                            continue;
                        PbStockRecord stockRecord = new PbStockRecord();
                        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID,
                            item.ContractID, false);
                        // Data row i sits at list position i + 1 because of the header row, so its
                        // child index is i + 1 minus the first visible position; for example, i =
                        // 5 with first visible 3 gives child 3.
                        if (stockRecord.HQRecord.isbNewUpdated()) {
                            int scrolltoIndex = i + 1 - mRightListView.getFirstVisiblePosition();
                            View item2 = mRightListView.getChildAt(scrolltoIndex);
                            // Rebinds the row into its existing child view so only changed rows
                            // are redrawn, not the whole list.
                            mRightAdapter.getView(i, item2, mRightListView);// 获取真实屏幕的视图
                        }
                    }
                    break;
                // Any other message redraws the whole list.
                default:
                    closeProgress();
                    refreshList();
                    break;
            }
        }
    };
    /**
     * Pull-to-refresh: a worker thread waits one second and resubscribes, then onPostExecute on
     * the UI thread redraws the list and ends the refresh animation.
     */
    private PbTListView.OnRefreshListener mRefreshListener = new PbTListView.OnRefreshListener() {
        /**
         * Called to refresh the data while the listView is refreshing
         */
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
                    requestSubscribe(mPendingSubscribeJson);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mRightAdapter.notifyDataSetChanged();
                    mRightListView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };
    /**
     * JSON passed straight through by refresh, onResume and onHiddenChanged; when it is null,
     * requestSubscribe builds the request from the current row window.
     */
    String mPendingSubscribeJson;
    /**
     * Set by showMineHQPageByIndex; the next time the fragment is shown, onHiddenChanged runs
     * procTitleClick for mCurrentPosition and clears it.
     */
    private boolean mPendingTitleClick = false;
    /**
     * True while this page is embedded in the "my quotes" screen; it then hides its own title bar
     * and group selector and follows that screen's title clicks.
     */
    private boolean mFromMyHQ = false;// 是否处于 我的行情界面
    @Override
    public void addChildView() {

        // Builds the page views and wires scrolling and refresh; updateMonitorPage and initViews
        // run before the content is attached to mflContent.
        mContentView = View.inflate(mActivity, R.layout.pb_hq_cash_fragment, null);
        mHorizontalListView = (PbHorizontalListView) mContentView.findViewById(R.id.hlv_listview);// Top
        // selected
        // group
        mScreenMetrics = PbViewTools.getScreenSize(mActivity);
        mRightListView = (PbTListView) mContentView.findViewById(R.id.listView_right);// 中间实现刷新
        mLeftArrow = (ImageView) mContentView.findViewById(R.id.pb_market_left_arrow);
        mRightArrow = (ImageView) mContentView.findViewById(R.id.pb_market_right_arrow);
        mHeadView = (LinearLayout) mContentView.findViewById(R.id.hv_head);// head
        mRightListView.setOnScrollListener(this);// 实现滑动监听
        mRightListView.setonRefreshListener(mRefreshListener);// 刷新监听RightList实现刷新
        // Clears any lists linked to this list view before the page registers its own header
        // scroll view in initViews.
        mRightListView.removeAllRelatedListView();

        updateMonitorPage();
        initViews();
        mRightListView.setOnItemLongClickListener(this);
        mflContent.addView(mContentView);
    }

    /**
     * @Description: 初始化长按快捷菜单
     */
    private void updateMonitorPage() {
        // Builds the long-press menu once; the loop stops at the shorter of mMenuLabels and
        // mMenuIds, so a length mismatch cannot read past either array.
        mSelectedCodeInfo = new PbCodeInfo();
        mMenuItems = new ArrayList<PbQuickTradeMenuItem>(mMenuLabels.length);
        for (int i = 0; i < mMenuLabels.length && i < mMenuIds.length; i++) {
            PbQuickTradeMenuItem menu = new PbQuickTradeMenuItem();
            menu.menuText = mMenuLabels[i];
            menu.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            menu.menuId = mMenuIds[i];
            menu.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            // The menu item takes its text size in dip, so the pixel dimension is converted first.
            menu.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
            mMenuItems.add(menu);
        }
        mMenuWindow = new PbQuickTradeMenuWindow(mActivity, mMenuItems);
        // Set the menu click callback object for menu window.
        mMenuWindow.setMenuClickCallback(PbGuiJinShuFragment.this);
    }

    /**
     * @Description: 滚动条初始化
     */
    private void initViews() {
        // 对水平滚动条初始化
        mHScrollView = (PbCHScrollView) mContentView.findViewById(R.id.horizontalScrollView_qh);
        // 表头
        mHeadContainer = mContentView.findViewById(R.id.hv_head);
        // Header widths are shares of the screen width: item1 gets 3/9 and item2..item17 get 2/9
        // each; for example, 1080 px gives 360 px and 240 px.
        int iWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View item = mContentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        lp.width = iWidth * 3 / 9;
        item.setLayoutParams(lp);
        for (int i = 1; i < 17; i++) {
            String tvName = String.format("item%d", i + 1);
            // Header cells are found by resource name "item2" to "item17" through getIdentifier,
            // so the layout must define every one of those ids.
            View headItems = mHeadContainer.findViewById(getResources().getIdentifier(tvName, "id", mActivity
                .getPackageName()));
            ViewGroup.LayoutParams lps = headItems.getLayoutParams();

            lps.width = iWidth * 2 / 9;
            headItems.setLayoutParams(lps);
        }
        // 把列表的滚动条保存起来
        mListener.clearHScrollView();
        mListener.addHScrollView(mHScrollView);
    }

    /**
     * @Description: 请求按字段排序后的合约列表
     */
    public void requestGeneralData(int sortType, int sortFiledNo) {
        // Sends every row in mDatas, not only the visible ones: key "2" is the direction (0 or 1),
        // "3" the field number, and "4" a list of {"5": market, "6": contract}.
        PbJSONArray list = new PbJSONArray();
        PbJSONObject req = new PbJSONObject();
        req.put("2", PbSTD.IntToString(sortType), false);
        req.put("3", PbSTD.IntToString(sortFiledNo), false);

        for (int i = 0; i < mDatas.size(); i++) {
            PbNameTableItem data = mDatas.get(i);
            PbJSONObject subData = new PbJSONObject();
            subData.put("5", PbSTD.IntToString(data.MarketID), false);
            subData.put("6", data.ContractID, false);
            list.add(subData.getString());
        }
        req.put("4", list.getString(), true);
        String jsonCode = req.toJSONString();
        // Without a loaded HQ module no request goes out and mRequestCode[1] keeps its old value,
        // so no reply for this click will be matched.
        if (mModuleObject.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) mModuleObject.mModuleObj).HQQueryGeneralData(801500, 801500,
                30, jsonCode);
        }
    }

    /**
     * @Description: 点击标题进行排序处理
     * @param sortViewId 当前具体选中VIEW的id
     * @param view 当前具体选中的View
     */
    public void sortFieldById(int sortViewId, TextView view) {
        // 对传进来的标题值进行初始化(此时为点击一项标题其他标题恢复默认状态和点击第一次)
        for (int i = 0; i < mTitleViews.length; i++) {
            // Every other column goes back to unsorted with the default arrow, so only one column
            // holds a sort at a time.
            if (sortViewId != i) {
                mSortStates[i] = SORT_STATE_NONE;
                Drawable drawableRefresh = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawableRefresh.setBounds(0, 0, drawableRefresh.getMinimumWidth(), drawableRefresh
                    .getMinimumHeight());
                mTitleViews[i].setCompoundDrawables(null, null, drawableRefresh, null);
            }
        }
        // 控制右边标题栏的箭头显示
        if (mSortStates[sortViewId] == SORT_STATE_NONE) {
            mSortStates[sortViewId] = SORT_STATE_START;
            setDrawable(R.drawable.pb_self_xiala, view);
        }
        mSortStates[sortViewId] = mSortStates[sortViewId] >> 1;
        // 进行升降序排列
        if (mSortStates[sortViewId] == SORT_STATE_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf, view);
            // Descending sends direction 0 and ascending sends direction 1, each with the column's
            // field number from mSortTypes; the reordered rows arrive later in mHandler.
            requestGeneralData(0, mSortTypes[sortViewId]);
        } else if (mSortStates[sortViewId] == SORT_STATE_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, view);
            requestGeneralData(1, mSortTypes[sortViewId]);
        } else if (mSortStates[sortViewId] == SORT_STATE_NONE) {
            setDrawable(R.drawable.pb_self_xiala, view);
            // Default order needs no request: the sub-lists are rebuilt from settings and the rows
            // of the current sub-list, or of every sub-list, are reloaded.
            buildChildData(mCurrentPosition);
            if (!ALLINDEX.equals(mCurrentItem)) {
                ArrayList<PbNameTableItem> datas = mChildDataMap.get(mCurrentItem);
                // If the current sub-list title is no longer in the rebuilt map, the method
                // returns without redrawing or resubscribing.
                if (datas != null) {
                    mDatas.clear();
                    mDatas.addAll(datas);
                } else if (datas == null)
                    return;
            } else {
                mDatas.clear();
                Iterator<Entry<String, ArrayList<PbNameTableItem>>> iter = mChildDataMap.entrySet()
                    .iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ArrayList<PbNameTableItem> value = (ArrayList<PbNameTableItem>) entry.getValue();
                    mDatas.addAll(value);
                }
            }
            refreshList();
            requestSubscribe(null);
        }
    }

    /**
     * @Description: 设置DrawLeft
     */
    public void setDrawable(int drawable, TextView view) {
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's minimum size before the drawable is put on the right side.
        Drawable drawableRefresh = getActivity().getResources().getDrawable(drawable);
        drawableRefresh.setBounds(0, 0, drawableRefresh.getMinimumWidth(), drawableRefresh.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawableRefresh, null);
    }

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // Links the row's scroll view to the header's through the shared listener so they scroll
        // together; observer views also report edge and stop events back here.
        mListener.addHViews(hScrollView, mRightListView);// 向相关的滚动条加滚动动作
        if (hScrollView instanceof PbObserverCHScrollView) {
            // 设置滚动同步的监听接口
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }

    }

    @Override
    public void initData() {

        // 801500 is this page's id, used in every subscription, sort request and UI-manager
        // registration; mBaseHandler lets the base class route messages to mHandler.
        mPagerId = 801500;
        mBaseHandler = mHandler;

        mRequestCode = new int[2];
        mModuleObject = new PbModuleObject();
        // queryModule fills mModuleObject; if mModuleObj stays null, every later subscription and
        // sort request is skipped.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mModuleObject);

        mDatas = new ArrayList<PbNameTableItem>();
        // Group settings are loaded only once per instance; later calls keep the list already
        // held.
        if (mUserMarkets == null) {
            // get the Group settings
            mUserMarkets = PbGlobalData.getInstance().getGJSsettingList();
        }
        initGroupList();
    }

    /**
     * @Description:根据用户设置信息动态生成适配器
     */
    private void initGroupList() {
        // get the Group names
        mGroupNames = new ArrayList<String>();
        // With no group settings the selector is left without an adapter and no click handling.
        if (mUserMarkets == null)
            return;
        for (int i = 0; i < mUserMarkets.size(); i++) {
            mGroupNames.add(mUserMarkets.get(i).mName);
        }
        if (mHorizontalAdapter == null) {
            mHorizontalAdapter = new PbHLVAdapter(mActivity, mGroupNames, mHorizontalListView,
                2);
        }
        mHorizontalListView.setAdapter(mHorizontalAdapter);
        // 设置点击监听，切换分组时更新列表标题和标记
        mHorizontalListView.setOnItemClickListener((parent, view, position, id) -> {
            // 切换分组时隐藏侧滑菜单
            if (mCurrentPosition != position) {
                // The side menu of sub-list titles is hidden only when a different group is
                // picked.
                lv_sliding_menu.setVisibility(View.GONE);
            }
            mListener.resetToPos();
            mHorizontalAdapter.setSeclection(position);
            mHorizontalAdapter.notifyDataSetChanged();
            mCurrentPosition = position;
            mChosedGroup = ALLINDEX;
            mCurrentItem = ALLINDEX;
            for (int i = 0; i < mTitleViews.length; i++) {
                mSortStates[i] = SORT_STATE_NONE;
                Drawable drawableRefresh = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawableRefresh.setBounds(0, 0, drawableRefresh.getMinimumWidth(), drawableRefresh.getMinimumHeight
                    ());
                mTitleViews[i].setCompoundDrawables(null, null, drawableRefresh, null);
            }
            buildChildData(mCurrentPosition);
            mFirstIndex = 0;
            mNeedScrollTop = true;
            // The "全部" selector is shown only when the group has more than one sub-list, since
            // with one list it would offer nothing else.
            if (mChildDataMap.size() <= 1) {
                tv_public_head_left.setVisibility(View.INVISIBLE);
            } else {
                tv_public_head_left.setVisibility(View.VISIBLE);
                tv_public_head_left.setText(ALLINDEX);
                mDatas.clear();
                Iterator<Entry<String, ArrayList<PbNameTableItem>>> iter = mChildDataMap.entrySet()
                    .iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ArrayList<PbNameTableItem> value = (ArrayList<PbNameTableItem>) entry.getValue();
                    mDatas.addAll(value);
                }
            }
            // Subscribes before redrawing so quotes for the new rows are requested right away.
            requestSubscribe(null);
            refreshList();
        });
    }

    /**
     * Rebuilds mChildDataMap for the group at mCurrentPosition. Each titled menu collects rows by
     * its rules: MarketAndCode, MarketAndGroup or the whole Market, matched without case. Rules
     * whose market id parses to 0 or less, or whose market has no name table, add nothing. On a
     * repeated title the first menu wins. For example, menu "A" with 3 rows and menu "B" with 2
     * leave mDatas as five rows, A's first.
     */
    private void buildChildData(int position) {

        if (mDatas == null)
            mDatas = new ArrayList<PbNameTableItem>();
        else
            mDatas.clear();
        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else {
            mChildDataMap.clear();
        }
        if (mUserMarkets == null)
            return;

        ArrayList<PbCUserMarketMenu> menu = mUserMarkets.get(mCurrentPosition).getMarketMenuList();
        for (int i = 0; i < menu.size(); i++) {
            PbCUserMarketMenu menuItem = menu.get(i);

            String strTitle = menuItem.mTitle;
            // get the name table
            mDatas.clear();
            if (strTitle != null) {
                for (PbCUserMarketMenuRule rule : menuItem.mRules) {
                    Short nMarketID = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (nMarketID > 0) {
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(nMarketID);
                        if (nameTable == null)
                            continue;
                        ArrayList<PbNameTableItem> datas = null;
                        String category = rule.mCategory;
                        if (category.equalsIgnoreCase("MarketAndCode")) {
                            datas = nameTable.getDataByCode(nMarketID, rule.mCode);
                            mDatas.addAll(datas);
                        } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                            datas = nameTable.getDataByGroup(nMarketID, rule.mGroupCode);
                            mDatas.addAll(datas);
                        } else if (category.equalsIgnoreCase("Market")) {
                            datas = nameTable.getData(nMarketID);
                            mDatas.addAll(datas);
                        }
                    }
                }
                // A later menu with a title already in the map is skipped, so its rows are neither
                // stored nor counted.
                if (mChildDataMap.containsKey(strTitle)) {
                    continue;
                }
                // A separate copy is stored because mDatas is cleared for the next menu; storing
                // mDatas itself would leave every entry pointing at one emptied list.
                mGroupDataList = new ArrayList<PbNameTableItem>();
                mGroupDataList.addAll(mDatas);
                mChildDataMap.put(strTitle, mGroupDataList);
                mTotalCount += mGroupDataList.size();
            }
        }
        // mDatas served each menu as a scratch list; it is left holding "全部", every group joined.
        mDatas.clear();
        for (ArrayList<PbNameTableItem> groupDatas : mChildDataMap.values()) {
            mDatas.addAll(groupDatas);
        }
    }

    /**
     * @Description: 刷新对应listview (当前选中对应的所有合约列表)
     */
    private void refreshList() {
        // Requires mRightAdapter; onResume creates it through initRightAdapter the first time,
        // because isTitleSettingChanged returns true while mTitleSettings is null.
        if (mNeedScrollTop) {
            mRightListView.setSelection(0);
            mNeedScrollTop = false;
        }
        mRightAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPagerId = 801500;
        // Rebuilds the sub-lists only when no rows are held, so returning to the page keeps the
        // current selection and sort.
        if (mDatas == null || mDatas.size() <= 0) {
            buildChildData(mCurrentPosition);
            // As a tap on the group does, the "全部" selector shows when the group has several lists.
            tv_public_head_left.setVisibility(mChildDataMap.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // If the rebuild still yields no rows, the remembered sub-list is tried; an existing but
        // empty one falls back to the "全部" key.
        if (mDatas.size() <= 0) {
            if (mChosedGroup == null)
                mChosedGroup = ALLINDEX;
            ArrayList<PbNameTableItem> datas = mChildDataMap.get(mChosedGroup);
            if (datas != null && datas.size() <= 0) {
                mChosedGroup = ALLINDEX;
                datas = mChildDataMap.get(mChosedGroup);
            }
            if (datas != null && datas.size() > 0)
                mDatas.addAll(datas);
        }
        // New header settings rebuild the columns and then the adapter; initTitleViews also reruns
        // buildChildData, which resets mDatas to every sub-list.
        if (isTitleSettingChanged()) {
            initTitleViews();
            initRightAdapter();
        }
        if (mListener != null) {
            mListener.resetToPos();
        }
        requestSubscribe(mPendingSubscribeJson);
        refreshList();
        if (mFromMyHQ) {
            hideViews();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestSubscribe(mPendingSubscribeJson);
            refreshList();
            if (mFromMyHQ) {
                hideViews();
                mListener.addHScrollView(mHScrollView);
                mListener.resetToPos();
            }
            // Applies a group change requested by showMineHQPageByIndex while the page was hidden.
            if (mPendingTitleClick) {
                mPendingTitleClick = false;
                procTitleClick(mCurrentPosition);
            }
        }
    }

    @Override
    public void setMineHQCurrentIndex(int pageIndex) {
        mCurrentPosition = pageIndex;
    }

    @Override
    public void showMineHQPageByIndex(int pageIndex) {
        mCurrentPosition = pageIndex;
        mPendingTitleClick = true;
    }

    @Override
    public void onMineHQTitleItemClick(int clickedItemIndex) {
        // Acts only when visible and embedded; a hidden page picks up changes through
        // showMineHQPageByIndex instead.
        if (!this.isHidden()) {
            if (mFromMyHQ) {
                mCurrentPosition = clickedItemIndex;
                procTitleClick(mCurrentPosition);
            }
        }
    }

    /**
     * 设置当前页面是否处于 我的行情界面
     */
    public void setFromMyHQ(boolean fromMyHQ) {
        mFromMyHQ = fromMyHQ;

    }

    /**
     * @Description:隐藏相关的控件（当处于我的行情界面时）
     * @return: void
     */
    public void hideViews() {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        if (mHorizontalListView != null) {
            mHorizontalListView.setVisibility(View.GONE);
        }
    }

    public void procTitleClick(int clickedItemIndex) {
        // Same steps as a tap in the group selector, and it also scrolls the selector to the
        // group; scroll positions reset only in the embedded screen.
        mHorizontalAdapter.setSeclection(clickedItemIndex);
        mHorizontalListView.scrollToIndex(clickedItemIndex);
        if (mFromMyHQ && mListener != null) {
            mListener.resetToPos();
        }
        mCurrentPosition = clickedItemIndex;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < mTitleViews.length; i++) {
            mSortStates[i] = SORT_STATE_NONE;
            Drawable drawableRefresh = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawableRefresh.setBounds(0, 0, drawableRefresh.getMinimumWidth(), drawableRefresh.getMinimumHeight());
            mTitleViews[i].setCompoundDrawables(null, null, drawableRefresh, null);
        }
        buildChildData(mCurrentPosition);
        mFirstIndex = 0;
        mNeedScrollTop = true;
        if (mChildDataMap.size() <= 1) {
            tv_public_head_left.setVisibility(View.INVISIBLE);
        } else {
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText(ALLINDEX);
            mDatas.clear();
            Iterator<Entry<String, ArrayList<PbNameTableItem>>> iter = mChildDataMap.entrySet()
                .iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ArrayList<PbNameTableItem> value = (ArrayList<PbNameTableItem>) entry.getValue();
                mDatas.addAll(value);
            }
        }
        requestSubscribe(null);
        refreshList();
    }

    /**
     * True on the first call, when the count differs, or when any pair at the same index is not
     * isEQuqla; false only when every setting matches.
     */
    private boolean isTitleSettingChanged() {
        boolean changed = true;
        ArrayList<PbMyTitleSetting> newSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        if (mTitleSettings == null) {
            return changed;
        }
        if (mTitleSettings.size() != newSettings.size()) {
            return changed;
        }
        for (int i = 0; i < newSettings.size(); i++) {
            PbMyTitleSetting oldSetting = newSettings.get(i);
            PbMyTitleSetting newSetting = mTitleSettings.get(i);
            if (!oldSetting.isEQuqla(newSetting)) {
                return changed;
            }
        }
        return !changed;
    }

    /**
     * 初始化标题Views;
     */
    private void initTitleViews() {
        // Arrays are resized to the settings count; every header cell is hidden first, then cells
        // from item2 onward are shown one per setting in order.
        mTitleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        int length = mTitleSettings.size();
        mTitleViews = new TextView[length];
        mSortTypes = new int[length];
        mSortStates = new int[length];
        mLeftArrow.setVisibility(View.INVISIBLE);
        // The right scroll hint appears only with more than three columns, since that is when the
        // header can scroll; the left hint starts hidden.
        if (length > 3) {
            mRightArrow.setVisibility(View.VISIBLE);
        } else {
            mRightArrow.setVisibility(View.INVISIBLE);
        }
        for (int i = 1; i < 17; i++) {
            String tvName = String.format("item%d", i + 1);
            TextView tvSortField = (TextView) mHeadView.findViewById(getResources().getIdentifier
                (tvName, "id", mActivity.getPackageName()));
            tvSortField.setVisibility(View.GONE);
        }
        int i = 1;
        for (PbMyTitleSetting setting : mTitleSettings) {
            String tvName = String.format("item%d", i + 1);
            TextView tvSortField = (TextView) mHeadView.findViewById(getResources().getIdentifier
                (tvName, "id", mActivity.getPackageName()));
            String title = setting.name;
            // A setting with no title leaves its cell hidden, but the cell still takes a sort slot
            // and a click listener.
            if (title == null || title.isEmpty()) {} else {
                tvSortField.setText(title);
                tvSortField.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = tvSortField.getLayoutParams();
            params.width = mScreenMetrics.widthPixels * 2 / 9;
            tvSortField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tvSortField.setPadding(0, 0, 20, 0);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSortField.setCompoundDrawables(null, null, drawable, null);
            // Column i - 1 takes its server sort field number from the setting, which
            // requestGeneralData later sends under key "3".
            mSortTypes[i - 1] = Integer.valueOf(setting.sortType);
            mSortStates[i - 1] = SORT_STATE_NONE;
            mTitleViews[i - 1] = tvSortField;
            i++;
        }

        // set the listener
        for (TextView view : mTitleViews) {
            view.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        // Column changes rebuild the row lists so the new adapter starts from the full, unsorted
        // group.
        buildChildData(mCurrentPosition);
        if (mCurrentPosition != 0) {
            mDatas.clear();
            Iterator<Entry<String, ArrayList<PbNameTableItem>>> iter = mChildDataMap.entrySet()
                .iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                ArrayList<PbNameTableItem> value = (ArrayList<PbNameTableItem>) entry.getValue();
                mDatas.addAll(value);
            }
        }
    }

    /**
     * 标题设置改变时，重新初始化列表适配器;
     */
    private void initRightAdapter() {
        // A new adapter over mDatas replaces the old one, and updateNewTitle makes it pick up the
        // current column settings.
        if (mDatas == null)
            mDatas = new ArrayList<PbNameTableItem>();
        mRightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity
            .getApplicationContext(), this, mDatas, false, 16, 14, mActivity);
        mRightListView.setAdapter(mRightAdapter);
        mRightAdapter.updateNewTitle();
    }

    /**
     * 向服务端发送要订阅的合约列表;
     */
    private void requestSubscribe(String jsonCode) {
        // With no rows there is nothing to subscribe, so no request is sent and mRequestCode[0] is
        // left unchanged.
        if (mDatas == null || mDatas.size() <= 0)
            return;
        ArrayList<PbNameTableItem> newDatas = new ArrayList<PbNameTableItem>();
        // Widening keeps at least PAGE_SIZE rows subscribed; for example, mFirstIndex 4 with
        // mLastIndex 10 becomes rows 4..18, clipped to the list size.
        if (mLastIndex < mFirstIndex + PAGE_SIZE) {
            mLastIndex = mFirstIndex + PAGE_SIZE;
        }
        for (int i = mFirstIndex; i < mDatas.size(); i++) {
            if (i >= mLastIndex) {
                break;
            }
            PbNameTableItem item = mDatas.get(i);
            newDatas.add(item);
        }
        // 按合约分组
        PbJSONArray arryStockList = new PbJSONArray();
        for (int i = 0; i < newDatas.size(); i++) {
            PbNameTableItem item = newDatas.get(i);
            PbJSONObject objStock = new PbJSONObject();
            // Each row is sent as {"2": market, "3": contract} and the list is wrapped under key
            // "1".
            objStock.put("2", PbSTD.IntToString(item.MarketID), false);
            objStock.put("3", item.ContractID, false);
            arryStockList.add(objStock.getString());
        }
        PbJSONObject requestData = new PbJSONObject();
        requestData.put("1", arryStockList.getString(), true);
        // A caller-supplied JSON is sent unchanged and the row window just built is not used.
        if (jsonCode == null)
            jsonCode = requestData.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            // The request number is kept in mRequestCode[0]; without a loaded module nothing is
            // sent, but the JSON is still logged.
            mRequestCode[0] = ((PbHQService) mModuleObject.mModuleObj).HQSubscribe(801500,
                801500, 0, jsonCode);
        }
        PbLog.i(TAG, jsonCode);
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {

        // Hands out the shared static map itself, so a caller that changes it changes this page's
        // sub-lists.
        return mChildDataMap;
    }

    @Override
    public void slidingMenuItemChange(String group) {
        // Picking a sub-list from the side menu clears every column's sort, then loads that
        // sub-list, or every sub-list for "全部".
        super.slidingMenuItemChange(group);
        for (int i = 0; i < mTitleViews.length; i++) {
            mSortStates[i] = SORT_STATE_NONE;
            Drawable drawableRefresh = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawableRefresh.setBounds(0, 0, drawableRefresh.getMinimumWidth(), drawableRefresh.getMinimumHeight());
            mTitleViews[i].setCompoundDrawables(null, null, drawableRefresh, null);
        }
        // The check is by reference, so picking the same String instance again does nothing, while
        // an equal but different instance reloads.
        if (mChosedGroup != group) {
            mChosedGroup = group;
            if (mChosedGroup.equals(ALLINDEX)) {
                mDatas.clear();
                Iterator<Entry<String, ArrayList<PbNameTableItem>>> iter = mChildDataMap.entrySet()
                    .iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    ArrayList<PbNameTableItem> value = (ArrayList<PbNameTableItem>) entry.getValue();
                    mDatas.addAll(value);
                }
            } else {
                ArrayList<PbNameTableItem> newDatas = mChildDataMap.get(mChosedGroup);
                // A title not present in the map returns early without changing the rows or the
                // header label.
                if (newDatas == null)
                    return;
                mDatas.clear();
                mDatas.addAll(newDatas);
            }
            tv_public_head_left.setText(mChosedGroup);
            requestSubscribe(null);
            refreshList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止时重新订阅
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.regHandler();
            requestSubscribe(null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The window starts one row above the first visible position, floored at 0, and ends at
        // first + count, capped at mTotalCount - 1; for example, 6 and 8 give rows 5 to 14.
        mFirstIndex = Math.max(firstVisibleItem - 1, 0);
        mLastIndex = firstVisibleItem + visibleItemCount;
        if (mLastIndex >= mTotalCount)
            mLastIndex = mTotalCount - 1;
    }

    /**
     * @Description: 解析实时多股数据
     * @param data 排序应答数据
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject data) {
        // Takes the first entry of "Data" that carries a "Rank" array and ignores the rest;
        // returns null for null input, no "Data", or no entry with "Rank".
        PbLog.i(TAG, "Start parseSortStockData");
        if (data == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray array = (JSONArray) data.get("Data");
        if (array == null) {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return null;
        }
        ArrayList<PbNameTableItem> datas = null;
        int nCount = array.size();
        for (int i = 0; i < nCount; i++) {
            JSONObject objData = (JSONObject) array.get(i);
            JSONArray rank = (JSONArray) objData.get("Rank");
            if (rank == null)
                continue;
            int rankCount = rank.size();
            datas = new ArrayList<PbNameTableItem>(rankCount);
            for (int j = 0; j < rankCount; j++) {
                JSONObject objData1 = (JSONObject) rank.get(j);
                // Each ranked entry gives its market in field "11" and contract in "10"; the rest
                // of the item is filled from the market's name table when one exists.
                String strMarketID = objData1.getAsString("11");
                Short nMarketID = (short) PbSTD.StringToInt(strMarketID);
                String strContractID = objData1.getAsString("10");
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(nMarketID);
                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = nMarketID;
                item.ContractID = strContractID;
                if (nameTable != null)
                    nameTable.getItemData(item, nMarketID, strContractID);
                datas.add(item);
            }
            break;
        }

        PbLog.i(TAG, "end parseSortStockData");
        return datas;
    }

    @Override
    public void onScrollToLeftEdge() {
        // The arrows show which way the header can still scroll: at the left edge only the right
        // arrow, at the right edge only the left arrow.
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
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        // Horizontal scrolling also pauses push handling until the scroll view reports IDLE.
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * 快捷菜单响应
     *
     * @param menuId 菜单ID
     */
    @Override
    public void onMenuItemClick(int menuId) {
        // The menu is closed before acting so any dialog or toast is not shown under it.
        if (mMenuWindow != null && mMenuWindow.isShowing()) {
            mMenuWindow.dismiss();
        }
        switch (menuId) {
            case 100:
                // Deletion finds the contract's index in the watchlist by contract, matched
                // without case, and market id, then deletes the entry at that index.
                if (mIsSelfStock) {
                    int sel = -1;
                    for (int i = 0; i < PbSelfStockManager.getInstance().getSelfStockList().size(); i++) {
                        if (mSelectedCodeInfo.ContractID.equalsIgnoreCase(PbSelfStockManager
                            .getInstance().getSelfStockList().get(i).ContractID) && mSelectedCodeInfo
                            .MarketID == PbSelfStockManager.getInstance().getSelfStockList().get(i).MarketID) {
                            sel = i;
                            break;
                        }
                    }

                    PbCodeInfo delCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(sel);
                    if (PbSelfStockManager.getInstance().delSelfStock(mPagerId, mPagerId, "3", delCodeInfo)
                        >= 0) {
                        mIsSelfStock = false;
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> selList = new ArrayList<PbCodeInfo>(1);
                    selList.add(mSelectedCodeInfo);
                    // A return of 0 or more means added; -1 means already in the list and -2 means
                    // the list is full; any other value shows nothing.
                    int retValue = PbSelfStockManager.getInstance().addSelfStock(mPagerId, mPagerId, "3", selList);
                    if (retValue >= 0) {
                        mIsSelfStock = true;
                        Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (retValue == -1) {
                        Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (retValue == -2) {
                        Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101: {
                // A visitor without a token is sent to registration when this check is required,
                // and no trade is started.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance()
                    .isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    break;
                }
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, mSelectedCodeInfo.MarketID, mSelectedCodeInfo
                    .ContractID, false);
                // TD-type gold contracts open the in-page quick-trade dialog, after the dismiss
                // listener is set, and are resubscribed; XH-type ones jump to trade page 802601
                // instead; other contracts do nothing.
                if (PbDataTools.isStockSHGoldTD(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
                    if (!checkGoldHYSupport(mSelectedCodeInfo))
                        return;
                    PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().quickTrade(true, record, mPagerId);
                    requestSubscribe(null);
                } else if (PbDataTools.isStockSHGoldXH(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
                    if (!checkGoldHYSupport(mSelectedCodeInfo))
                        return;
                    PbQuickTradeManager.getInstance().quickJumpTrade(true, record, 802601);
                }
            }
            break;
            case 102: {
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance()
                    .isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    break;
                }
                // Same path as menu id 101, with false passed to the trade calls instead of true.
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, mSelectedCodeInfo.MarketID, mSelectedCodeInfo
                    .ContractID, false);
                if (PbDataTools.isStockSHGoldTD(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
                    if (!checkGoldHYSupport(mSelectedCodeInfo))
                        return;
                    PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                    PbQuickTradeManager.getInstance().quickTrade(false, record, mPagerId);
                    requestSubscribe(null);
                } else if (PbDataTools.isStockSHGoldXH(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
                    if (!checkGoldHYSupport(mSelectedCodeInfo))
                        return;
                    PbQuickTradeManager.getInstance().quickJumpTrade(false, record, 802601);
                }
            }
            break;
            case 103:

                break;
        }
    }

    /**
     * 检测该合约是否在交易合约表中
     */
    private boolean checkGoldHYSupport(PbCodeInfo codeInfo) {
        // Linear scan of the tradable gold list, matched on market id and contract without case;
        // when nothing matches, a notice dialog is shown and false is returned.
        boolean bRet = false;
        ArrayList<PbCodeInfo> goldHYList = PbGlobalData.getInstance().getGoldHY();
        for (int i = 0; i < goldHYList.size(); i++) {
            PbCodeInfo tradeHYInfo = goldHYList.get(i);
            if (tradeHYInfo.MarketID == codeInfo.MarketID && tradeHYInfo.ContractID.equalsIgnoreCase(codeInfo
                .ContractID)) {
                bRet = true;
                break;
            }
        }
        if (!bRet) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("该合约暂时不支持交易!")
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
        }
        return bRet;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (mDatas == null || mDatas.isEmpty())
            return false;
        // List position 0 is the header row, so the data index is one less; for example, position
        // 3 selects mDatas entry 2.
        if (mDatas.size() >= 1)// header need substract 1
            position = position - 1;
        PbNameTableItem item = mDatas.get(position);
        if (item == null)
            return false;
        mSelectedCodeInfo.ContractID = item.ContractID;
        mSelectedCodeInfo.ContractName = item.ContractName;
        mSelectedCodeInfo.MarketID = item.MarketID;
        mSelectedCodeInfo.GroupFlag = item.GroupFlag;
        mSelectedCodeInfo.GroupOffset = item.GroupOffset;
        if (mMenuWindow == null) {
            mMenuWindow = new PbQuickTradeMenuWindow(mActivity, mMenuItems);
            // Set the menu click callback object for menu window.
            mMenuWindow.setMenuClickCallback(PbGuiJinShuFragment.this);
        }
        mMenuWindow.setOutsideTouchable(true);
        // XH gold contracts use the labels "买入"/"卖出" because those entries jump to a trade page,
        // while other contracts keep "快买"/"快卖".
        if (PbDataTools.isStockSHGoldXH(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
            mMenuWindow.setMenuItemText(ONE_FLAG, "买入");
            mMenuWindow.setMenuItemText(ONE_FLAG + ONE_FLAG, "卖出");
        } else {
            mMenuWindow.setMenuItemText(ONE_FLAG, "快买");
            mMenuWindow.setMenuItemText(ONE_FLAG + ONE_FLAG, "快卖");
        }

        // Trade entries are disabled for GJS XH contracts other than SH gold XH; otherwise
        // isHYSupportTrade decides whether they are enabled.
        if (PbDataTools.isStockGJSXH(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag) && !PbDataTools
            .isStockSHGoldXH(mSelectedCodeInfo.MarketID, mSelectedCodeInfo.GroupFlag)) {
            mMenuWindow.setButtonEnable(101, false);
            mMenuWindow.setButtonEnable(102, false);
        } else {
            boolean bSupportTrade = PbGlobalData.getInstance().isHYSupportTrade(mSelectedCodeInfo.MarketID,
                mSelectedCodeInfo.GroupFlag, mSelectedCodeInfo.ContractID, mSelectedCodeInfo.ContractID);
            mMenuWindow.setButtonEnable(101, bSupportTrade);
            mMenuWindow.setButtonEnable(102, bSupportTrade);
        }
        // The first entry's label and mIsSelfStock follow whether the contract is already in the
        // watchlist, so menu id 100 deletes or adds to match.
        if (PbSelfStockManager.getInstance().isStockExist(mSelectedCodeInfo.ContractID, mSelectedCodeInfo
            .MarketID)) {
            mIsSelfStock = true;
            mMenuWindow.setMenuItemText(ZERO_FLAG, "删自选");
        } else {
            mIsSelfStock = false;
            mMenuWindow.setMenuItemText(ZERO_FLAG, "加自选");
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];

        // Shows the menu at the left edge, placed one row height above the pressed row plus 5 px.
        mMenuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, (y - view.getHeight()) + 5);
        return true;

    }

    /**
     * Closing the quick-trade dialog puts back this page's id and handler and registers the page
     * as top with PbUIManager, so pushes for 801500 reach mHandler.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801500;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().
                getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }

    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * @ClassName: OnNeedSortFieldClickListener
     * @Description: 标题栏需要进行横向排序字段点击响应
     */
    class OnNeedSortFieldClickListener implements OnClickListener {
        /**
         * Header cells are looked up again on every click; cell item(i + 1) maps to column i - 1,
         * which matches the cell order used by initTitleViews.
         */
        TextView[] mSortViews = new TextView[17];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 17; i++) {
                String tvName = String.format("item%d", i + 1);
                mSortViews[i - 1] = (TextView) mContentView.findViewById(mActivity.getResources().getIdentifier
                    (tvName, "id", mActivity.getPackageName()));
                if (v.getId() == mSortViews[i - 1].getId()) {
                    sortFieldById(i - 1, mSortViews[i - 1]);
                    return;
                }
            }
        }
    }
}
