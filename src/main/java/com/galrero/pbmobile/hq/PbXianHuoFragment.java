/*
 * Shows a quote list of instruments, grouped by market setting, with tabs for the groups, sortable
 * header columns and a long-press menu for watchlist changes and quick buy or sell. initData
 * builds the menu and group tabs. A tab click, procTitleClick or onResume then calls
 * loadGroupData, which fills the static mChildDataMap with one list per menu title and fills
 * mDatas with the rows shown. subscribeData asks the HQ service for pushes on the visible window
 * of mDatas, and mHandler redraws rows as updates, sort results and order replies arrive. Header
 * clicks run through sortFieldById, which either requests a server-side order or restores the
 * group's own order.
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
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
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
import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXianHuoFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, OnMineHQTitleClickListener {
    /**
     * Used both as the label for "show every sub-list" and as the initial value of mChosedGroup
     * and mCurrentItem; the code compares against it to decide between concatenating all sub-lists
     * and showing one.
     */
    public static final String ALLINDEX = "全部";
    private static final String LOG_TAG = "PbXianHuoFragment";
    private static final int SORT_KEY_NONE = 0;
    private static final int SORT_KEY_SECOND = 1;
    private static final int PAGE_SIZE = 15;
    /**
     * Static, so every instance of this fragment reads and clears the same map; loadGroupData
     * rebuilds it on each call, keyed by menu title in insertion order.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    /**
     * Static and not final: initData swaps in a different label set when isMGL is true, which
     * changes the labels for all later instances too; index i pairs with menuIds[i].
     */
    private static String[] menuTexts = {"删自选", "快买", "快卖"};
    private static final int[] menuIds = {100, 101, 102};
    String subscribeParam;
    private PbTOfferHQRightListAdapter rightListAdapter;
    private PbCHScrollView headScrollView;
    private View headView;
    private TextView[] titleViews;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbQuickTradeMenuWindow quickTradeMenu;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    private PbCodeInfo selectedCode;
    private PbModuleObject moduleObject;
    private View contentView;
    private PbHorizontalListView groupListView;
    private PbTListView rightListView;
    private PbHLVAdapter groupAdapter;
    private ArrayList<PbCUserMarket> xhSettingList;
    private DisplayMetrics screenMetrics;
    /**
     * Window of row indexes passed to subscribeData; onScroll updates it, and subscribeData widens
     * it to at least PAGE_SIZE rows.
     */
    private int firstVisibleIndex = 0, lastVisibleIndex = 20, totalItemCount = 0;
    public ArrayList<PbNameTableItem> mDatas;
    /**
     * Index 0 holds the last subscribe request number and index 1 the last sort request number;
     * mHandler matches case 1000 replies against index 1.
     */
    public int[] mRequestCode;
    private ArrayList<PbNameTableItem> currentGroupList;
    private boolean selfStockExists = false;
    private boolean needScrollToTop = false;
    private View headLayout;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Sort states used as a small state machine in sortFieldById: a press on a column in the
     * normal state moves it to the toggle state, and each press shifts the state right by one bit,
     * so the state goes from toggle to descending, then to ascending, then back to normal.
     */
    private int sortStateNormal = 0;
    private int sortStateDesc = 2;
    private int sortStateAsc = 1;
    private int sortStateToggle = 4;
    private ArrayList<String> groupNames;
    /**
     * Per-column sort type and sort state, indexed by header column; applyTitleSettings
     * reallocates both to the number of title settings.
     */
    private int[] sortTypes = new int[20];
    private int[] sortStates = new int[20];
    private String currentMarketId = "";
    /**
     * Pull-to-refresh handler: it waits one second and resubscribes on the background thread, then
     * notifies the adapter and ends the refresh animation on the UI thread in onPostExecute.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeData(subscribeParam);
                    return null;
                }

                protected void onPostExecute(Void result) {
                    rightListAdapter.notifyDataSetChanged();
                    rightListView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };
    /**
     * Receives HQ and trade callbacks for this page. Case 1002 repaints rows that have new data,
     * 1000 handles sort results and order replies, 1004 resubscribes on one module status, and any
     * other code closes the progress display and redraws; 1001 and 1003 are ignored.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            // The base handler decides whether this message is processed at all; returning early
            // leaves the list untouched.
            if (!super.preHandleMessage(msg))
                return;

            switch (msg.what) {
                case 1001:
                case 1003:
                    break;
                case 1002: {
                    Bundle bundle = msg.getData();
                    if (bundle == null)
                        return;
                    int functionNo = bundle.getInt("functionNO");
                    int reservId = bundle.getInt("reservId");
                    if (functionNo == 56005) {
                        JSONObject jData = (JSONObject) bundle.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
                    }

                    closeProgress();
                    // Uses the union of the list's own visible range and the tracked window, so
                    // rows that just scrolled in or out are also checked for fresh quotes.
                    int first = Math.min(rightListView.getFirstVisiblePosition(), firstVisibleIndex);
                    int last = Math.max(rightListView.getLastVisiblePosition(), lastVisibleIndex);
                    for (int i = first; (i < mDatas.size()) && (i < last); i++) {
                        PbNameTableItem item = mDatas.get(i);
                        if (item == null)
                            continue;
                        PbStockRecord stockRecord = new PbStockRecord();
                        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
                        if (stockRecord.HQRecord.isbNewUpdated()) {
                            // The child index is shifted by one row, the same offset
                            // onItemLongClick removes from a clicked position, so getView repaints
                            // the existing row view in place instead of rebinding the whole list.
                            View view = rightListView.getChildAt(i + 1 - rightListView.getFirstVisiblePosition());
                            rightListAdapter.getView(i, view, rightListView);
                        }
                    }
                }
                break;
                case 1000: {
                    Bundle data = msg.getData();
                    if (data == null)
                        return;
                    int moduleId = data.getInt("moduleId");
                    int requestNO = data.getInt("requestNO");
                    int functionNO = data.getInt("functionNO");
                    Long errorNO = data.getLong("errorCode");
                    int isLastPack = data.getInt("isLastPack");
                    int size = data.getInt("size");
                    JSONObject jObj = (JSONObject) data.getSerializable("jData");
                    if ((null == jObj) || jObj.isEmpty())
                        return;

                    com.galrero.commutils.fileutils.PbLog.e("handleMessage", jObj.toJSONString());
                    // Accepts a function-30 reply only if it answers the latest request from
                    // requestGeneralData; older sort replies carry a different request number and
                    // are skipped.
                    if (mRequestCode[1] == requestNO && functionNO == 30) {
                        // 普通排名
                        ArrayList<PbNameTableItem> newList = parseSortStockData(jObj);
                        if (newList != null) {
                            mDatas.clear();
                            mDatas.addAll(newList);
                        }

                        if (rightListAdapter == null) {
                            rightListAdapter = new PbTOfferHQRightListAdapter(
                                    PbMobileApplication.getInstance(), mActivity.getApplicationContext(),
                                    PbXianHuoFragment.this, mDatas, false, 16, 13, mActivity);
                            rightListView.setAdapter(rightListAdapter);

                        }

                        rightListAdapter.notifyDataSetChanged();
                        refreshAdapter();
                        subscribeData(null);
                    } else if (functionNO == 6021) {
                        // An order reply is handled only if PbQuickTradeManager still has the
                        // request pending; removeReq takes it out so a repeated reply is ignored.
                        if (PbQuickTradeManager.getInstance().containsReq(requestNO)) {
                            PbRequestItem requestItem = PbQuickTradeManager.getInstance()
                                    .removeReq(requestNO);
                            if (requestItem == null) {
                                return;
                            }
                            String loginType = requestItem.mLoginType;
                            String wtbh = "";
                            // A negative error code shows the server's message from key "2" in a
                            // modal dialog and stops, so nothing is queued for cancellation.
                            if (errorNO < 0) {
                                String errInfo = jObj.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(errInfo)
                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                return;
                            }
                            // The order number comes from the first data entry only; if the array
                            // is missing or empty, an empty string is queued.
                            JSONArray Data = (JSONArray) jObj.get("data");
                            if (Data != null && Data.size() > 0) {
                                JSONObject jObjData = (JSONObject) Data.get(0);
                                if (jObjData != null) {
                                    wtbh = jObjData.getAsString("65");
                                }
                            }
                            // 委托成功
                            Toast successToast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
                            successToast.setGravity(Gravity.CENTER, 0, 0);
                            successToast.show();
                            // The sent order is handed to the auto-cancel manager with this page
                            // as both owner and receiver, tagged with the login type recorded when
                            // the request was made.
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            entrustNum.wtbh = wtbh;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            PbAutoCancelTransactionManager.getInstance()
                                    .setOwnerAndReceiver(mPagerId, mPagerId)
                                    .emmitToCancelQueue(entrustNum);
                        }
                    }
                }
                break;
                case 1004: {
                    Bundle data = msg.getData();
                    if (data == null)
                        return;
                    int moduleNo = data.getInt("moduleId");
                    int subModuleNo = data.getInt("status");
                    // Only module 90000 with status 20 triggers a resubscribe of the visible
                    // window; other module and status pairs are ignored.
                    if (moduleNo == 90000) {
                        if (subModuleNo == 20) {
                            subscribeData(null);
                        }
                    }
                }
                break;
                // Closes the progress display and redraws for any message code not listed above;
                // refreshAdapter needs rightListAdapter to exist by this point.
                default:
                    closeProgress();
                    refreshAdapter();
                    break;
            }
        }
    };
    /**
     * Set by showMineHQPageByIndex while the page may be hidden; onHiddenChanged runs
     * procTitleClick once the page becomes visible and then clears the flag.
     */
    private boolean pendingTitleClick = false;
    public int mCurrentPosition = 0;

    @Override
    public void addChildView() {
        // Inflates the page, wires scroll, long-press and refresh listeners onto the quote list,
        // and sizes the header before the content is attached to mflContent.
        contentView = View.inflate(mActivity, R.layout.pb_hq_cash_fragment, null);
        groupListView = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        rightListView = (PbTListView) contentView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        rightListView.setonRefreshListener(refreshListener);
        // Detaches any list views linked to this one before the fragment sets up its own
        // horizontal scroll links.
        rightListView.removeAllRelatedListView();

        updateMonitorPage();
        mflContent.addView(contentView);

    }

    private void updateMonitorPage() {
        headScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        headView = contentView.findViewById(R.id.hv_head);
        int mScreenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View view = contentView.findViewById(R.id.item1);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The first column takes 3/9 of the screen width and each later column 2/9; on a 1080 px
        // wide screen that is 360 px and 240 px.
        lp.width = mScreenWidth * 3 / 9;
        view.setLayoutParams(lp);

        // Header cells are looked up by resource name item2 to item20, so the layout must define
        // all of them.
        for (int i = 1; i < 20; i++) {
            String designId = String.format("item%d", i + 1);
            view = headView.findViewById(getResources().getIdentifier(designId, "id", mActivity.getPackageName()));
            ViewGroup.LayoutParams subLayoutParams = view.getLayoutParams();
            subLayoutParams.width = mScreenWidth * 2 / 9;
            view.setLayoutParams(subLayoutParams);
        }

        // Replaces any earlier header registration so the list's horizontal scrolling follows only
        // this page's header.
        mListener.clearHScrollView();
        mListener.addHScrollView(headScrollView);
    }

    /**
     * Asks the HQ service to order every row in mDatas, not only the visible ones; order 0 is sent
     * for a descending press and 1 for an ascending one, with the column's sortType.
     */
    public void requestGeneralData(int order, int sortType) {
        PbJSONArray ranksList = new PbJSONArray();
        PbJSONObject ranksInfo = new PbJSONObject();
        ranksInfo.put("2", PbSTD.IntToString(order), false);
        ranksInfo.put("3", PbSTD.IntToString(sortType), false);

        // Each row is sent as its market id and contract id; an empty mDatas sends an empty list.
        for (int i = 0; i < mDatas.size(); i++) {
            PbNameTableItem item = mDatas.get(i);
            PbJSONObject stockItem = new PbJSONObject();
            stockItem.put("5", PbSTD.IntToString(item.MarketID), false);
            stockItem.put("6", item.ContractID, false);
            ranksList.add(stockItem.getString());
        }
        ranksInfo.put("4", ranksList.getString(), true);
        String subs = ranksInfo.toJSONString();
        // With no HQ module object nothing is sent and mRequestCode[1] keeps its previous value,
        // so replies to an older sort can still match.
        if (moduleObject.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801400,
                    801400, 30, subs);
        }
    }

    /**
     * Handles a press on header column id: resets every other column to normal with the default
     * arrow, advances this column's state, then either requests a sorted list or rebuilds the
     * unsorted one.
     */
    public void sortFieldById(int id, TextView view) {
        // 普通排名
        int i = 0;
        for (i = 0; i < titleViews.length; i++) {
            if (id != i) {
                sortStates[i] = sortStateNormal;
                Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
                titleViews[i].setCompoundDrawables(null, null, xiala, null);
            }
        }
        // Worked trace: from normal (0) the state is set to 4 and shifted to 2, which is
        // descending and requests order 0; the next press shifts 2 to 1, ascending with order 1;
        // the next press shifts 1 to 0 and restores the group's own order.
        if (sortStates[id] == sortStateNormal) {
            sortStates[id] = sortStateToggle;
            setDrawable(R.drawable.pb_self_xiala, view);
        }

        // The right shift is applied on every press; this is what moves the column through
        // descending, ascending and normal in turn.
        sortStates[id] = sortStates[id] >> 1;

        if (sortStates[id] == sortStateDesc) {
            setDrawable(R.drawable.pb_zx_img_zdf, view);
            requestGeneralData(0, sortTypes[id]);
            return;
        }

        if (sortStates[id] == sortStateAsc) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, view);
            requestGeneralData(1, sortTypes[id]);
            return;
        }

        // Back to normal order: loadGroupData rebuilds the map and rows from the market settings,
        // because mDatas may still hold the server's sorted order.
        if (sortStates[id] == sortStateNormal) {
            setDrawable(R.drawable.pb_self_xiala, view);
            loadGroupData(mCurrentPosition);
            ArrayList<PbNameTableItem> childList;

            // Compares the text with ALLINDEX. If the selected sub-list no longer exists, the rows
            // stay as loadGroupData left them and nothing is resubscribed.
            if (!ALLINDEX.equals(mCurrentItem)) {
                childList = mChildDataMap.get(mCurrentItem);
                if (null != childList) {
                    mDatas.clear();
                    mDatas.addAll(childList);
                } else {
                    if (null == childList) {
                        return;
                    }
                }
            } else {
                mDatas.clear();
                // For ALLINDEX the rows are every sub-list joined in the map's insertion order,
                // the same order loadGroupData created them in.
                for (HashMap.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }
            refreshAdapter();
            subscribeData(null);
        }
    }

    /**
     * Puts the given drawable at the right edge of the header text, with bounds set to its minimum
     * size, as compound drawables need explicit bounds to be drawn.
     */
    public void setDrawable(int id, TextView view) {
        Drawable drawable = getActivity().getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // Links an added header scroll view to the quote list, and when the view can report scroll
        // state it also drives the arrows and handler registration through this fragment's
        // callbacks.
        mListener.addHViews(hScrollView, rightListView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }

    @Override
    public void initData() {
        // Sets this page's id and handler, then resolves the HQ module into moduleObject;
        // subscribeData and requestGeneralData send nothing while its mModuleObj is null.
        mPagerId = 801400;
        mBaseHandler = mHandler;
        mRequestCode = new int[2];
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        mDatas = new ArrayList<PbNameTableItem>();

        // The isMGL label set replaces menuTexts before the menu items are built, so the popup
        // always uses whichever set is current here.
        if (PbGlobalData.getInstance().isMGL()) {
            menuTexts = new String[]{"删自选", "买", "卖"};
        }

        if (xhSettingList == null) {
            xhSettingList = PbGlobalData.getInstance().getXHsettingList();
        }
        selectedCode = new PbCodeInfo();
        // Builds one popup item per label, stopping at the length of menuIds so each item has an
        // id that onMenuItemClick can handle.
        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);
        for (int i = 0; i < menuTexts.length; i++) {
            if (i >= menuIds.length)
                break;
            PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
            menuItem.menuText = menuTexts[i];
            menuItem.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = menuIds[i];
            menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity
                    .getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }
        quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, menuItems);
        quickTradeMenu.setMenuClickCallback(this);
        initViews();
    }

    /**
     * Builds the group tab strip from the market settings; without settings no tabs or click
     * handler are set up.
     */
    private void initViews() {
        groupNames = new ArrayList<String>();
        if (xhSettingList == null)
            return;
        for (int i = 0; i < xhSettingList.size(); i++) {
            String title = xhSettingList.get(i).mName;
            groupNames.add(title);
        }
        // A single group hides the tab strip, but the adapter and click handler are still
        // attached.
        if (groupNames.size() <= 1)
            groupListView.setVisibility(View.GONE);
        if (groupAdapter == null) {
            groupAdapter = new PbHLVAdapter(mActivity, groupNames, groupListView, 3);
        }
        groupListView.setAdapter(groupAdapter);
        // Switching tabs resets every column to normal, reloads the group, reapplies header
        // titles, and scrolls back to the top on the next refreshAdapter.
        groupListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mCurrentPosition != position) {
                lv_sliding_menu.setVisibility(View.GONE);
            }
            mListener.resetToPos();
            groupAdapter.setSeclection(position);
            groupAdapter.notifyDataSetChanged();

            mCurrentPosition = position;
            mChosedGroup = ALLINDEX;
            mCurrentItem = ALLINDEX;
            for (int i = 0; i < titleViews.length; i++) {
                sortStates[i] = sortStateNormal;
                Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
                titleViews[i].setCompoundDrawables(null, null, xiala, null);
            }

            loadGroupData(mCurrentPosition);
            applyTitleSettings();
            firstVisibleIndex = 0;
            needScrollToTop = true;
            // With at most one sub-list the left header label is hidden and mDatas keeps what
            // loadGroupData left in it; otherwise the label shows ALLINDEX and all sub-lists are
            // joined.
            if (mChildDataMap.size() <= 1) {
                tv_public_head_left.setVisibility(View.INVISIBLE);
            } else {
                tv_public_head_left.setVisibility(View.VISIBLE);
                tv_public_head_left.setText(ALLINDEX);
                mDatas.clear();
                for (HashMap.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            }
            subscribeData(null);
            refreshAdapter();
        });

    }

    /**
     * Rebuilds mChildDataMap and mDatas for the market setting at position, which must be a valid
     * index into xhSettingList.
     */
    private void loadGroupData(int position) {
        if (mDatas == null) {
            mDatas = new ArrayList<PbNameTableItem>();
        } else {
            mDatas.clear();
        }
        // Allocates the map on first use and otherwise clears the shared instance, so other
        // holders of the reference see the new contents.
        if (mChildDataMap == null) {
            mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else {
            mChildDataMap.clear();
        }
        if (xhSettingList == null)
            return;
        // Each menu becomes one sub-list, filled from its rules: a single code, a group of codes,
        // or a whole market.
        ArrayList<PbCUserMarketMenu> menuList = xhSettingList.get(position).getMarketMenuList();
        for (int menuListIndex = 0; menuListIndex < menuList.size(); menuListIndex++) {
            PbCUserMarketMenu menuData = menuList.get(menuListIndex);
            String title = menuData.mTitle;// 标签名称
            // mDatas is reused as a scratch list per menu, so after the loop it holds only the
            // last menu's rows; example: menus A with 3 rows and B with 5 give A:3 and B:5 in the
            // map and 5 rows in mDatas.
            mDatas.clear();
            if (null == title)
                continue;
            int rulesCount = menuData.mRules.size();
            for (int rulesIndex = 0; rulesIndex < rulesCount; rulesIndex++) {
                PbCUserMarketMenuRule ruleData = menuData.mRules.get(rulesIndex);
                // Rules whose market id is not positive are skipped, and so are markets without a
                // loaded name table.
                Short marketID = (short) PbSTD.StringToInt(ruleData.mMarketID);
                if (marketID > 0) {
                    // currentMarketId ends up as the last positive market id seen across all
                    // rules; applyTitleSettings uses it to choose column titles.
                    currentMarketId = PbSTD.IntToString(marketID);
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketID);
                    if (table == null)
                        continue;
                    String type = ruleData.mCategory;
                    ArrayList<PbNameTableItem> datas = new ArrayList<PbNameTableItem>();
                    if (type.equalsIgnoreCase("MarketAndCode")) {
                        datas = table.getDataByCode(marketID, ruleData.mCode);
                        mDatas.addAll(datas);
                    } else if (type.equalsIgnoreCase("MarketAndGroup")) {
                        datas = table.getDataByGroup(marketID, ruleData.mGroupCode);
                        mDatas.addAll(datas);
                    } else if (type.equalsIgnoreCase("Market")) {
                        datas = table.getData(marketID);
                        mDatas.addAll(datas);
                    }
                }

            }
            // If two menus share a title, only the first one's rows are kept in the map.
            if (!mChildDataMap.containsKey(title)) {
                currentGroupList = new ArrayList<PbNameTableItem>();
                currentGroupList.addAll(mDatas);
                mChildDataMap.put(title, currentGroupList);
                // This field keeps growing across calls because it is never reset; onScroll uses
                // it as the upper bound for lastVisibleIndex.
                totalItemCount += currentGroupList.size();
            }
        }
    }

    /**
     * Scrolls to the first row once after a group change, then redraws; rightListAdapter must
     * already exist.
     */
    private void refreshAdapter() {
        if (needScrollToTop) {
            rightListView.setSelection(0);
            needScrollToTop = false;
        }
        rightListAdapter.notifyDataSetChanged();
    }

    /**
     * On resume the rows are rebuilt if empty and the adapter is created if the title settings
     * changed; both must happen before refreshAdapter, which needs the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPagerId = 801400;
        // A first load sees an empty mDatas, so the group is loaded from the current tab.
        if (mDatas == null || mDatas.size() <= 0) {
            loadGroupData(mCurrentPosition);
        }
        if (mDatas.size() <= 0) {
            if (mChosedGroup == null) {
                mChosedGroup = ALLINDEX;
            }
            // If loading left no rows, the chosen sub-list is used, or the entry keyed by ALLINDEX
            // when the chosen one is empty; an absent key adds nothing.
            ArrayList<PbNameTableItem> datas = mChildDataMap.get(mChosedGroup);
            if (datas != null && datas.size() <= 0) {
                mChosedGroup = ALLINDEX;
                datas = mChildDataMap.get(mChosedGroup);
            }
            if (datas != null && datas.size() > 0) {
                mDatas.addAll(datas);
            }
        }

        // On the first resume titleSettings is still null, so this branch always runs then and
        // creates the adapter that refreshAdapter needs.
        if (titleSettingsChanged()) {
            applyTitleSettings();
            rebuildAdapter();
        }
        if (mListener != null) {
            mListener.resetToPos();
        }
        // Resubscribes with subscribeParam when it is set, else with the visible window built from
        // mDatas.
        subscribeData(subscribeParam);
        refreshAdapter();

        // When embedded in the mine-quotes page, the own title bar and tabs stay hidden.
        if (fromMyHQ && !isHidden()) {
            hideViews();
        }
    }

    /**
     * On becoming visible: resubscribe and redraw, reattach the header for horizontal scrolling if
     * embedded, refresh titles if their settings changed, and run any tab switch queued while
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            subscribeData(subscribeParam);
            refreshAdapter();
            if (fromMyHQ) {
                mListener.addHScrollView(headScrollView);
                mListener.resetToPos();
            }

            if (titleSettingsChanged()) {
                applyTitleSettings();
            }
            if (fromMyHQ) {
                hideViews();
            }
            if (pendingTitleClick) {
                pendingTitleClick = false;
                procTitleClick(mCurrentPosition);
            }
        }
    }

    @Override
    public void setMineHQCurrentIndex(int index) {
        mCurrentPosition = index;
    }

    /**
     * Only records the target tab; the switch runs in onHiddenChanged when the page is shown.
     */
    @Override
    public void showMineHQPageByIndex(int index) {
        mCurrentPosition = index;
        pendingTitleClick = true;
    }

    /**
     * Switches tabs immediately only when visible and embedded in the mine-quotes page; otherwise
     * the call does nothing.
     */
    @Override
    public void onMineHQTitleItemClick(int index) {
        if (!isHidden()) {
            if (fromMyHQ) {
                mCurrentPosition = index;
                procTitleClick(mCurrentPosition);
            }
        }
    }

    /**
     * True when the fragment is embedded in the mine-quotes page, which hides its own title bar
     * and tab strip and forwards tab clicks here.
     */
    private boolean fromMyHQ = false;

    public void setFromMyHQ(boolean value) {
        fromMyHQ = value;
    }

    /**
     * Both views are null-checked, so this can run before addChildView has found them.
     */
    public void hideViews() {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        if (groupListView != null) {
            groupListView.setVisibility(View.GONE);
        }
    }

    /**
     * Programmatic tab switch, used when embedded: same steps as a tab click, but it also scrolls
     * the tab strip to the tab, uses the pb_zx_img_xiala arrow, and does not reapply title
     * settings.
     */
    public void procTitleClick(int index) {
        // 行情分组切换
        groupAdapter.setSeclection(index);
        groupListView.scrollToIndex(index);
        mCurrentPosition = index;
        mChosedGroup = ALLINDEX;
        mCurrentItem = ALLINDEX;
        for (int i = 0; i < titleViews.length; i++) {
            sortStates[i] = sortStateNormal;
            Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
            titleViews[i].setCompoundDrawables(null, null, xiala, null);
        }

        loadGroupData(mCurrentPosition);
        firstVisibleIndex = 0;
        needScrollToTop = true;
        // Same rule as the tab click: with more than one sub-list, all are joined under ALLINDEX.
        if (mChildDataMap.size() <= 1) {
            tv_public_head_left.setVisibility(View.INVISIBLE);
        } else {
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText(ALLINDEX);
            mDatas.clear();
            for (HashMap.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }
        subscribeData(null);
        refreshAdapter();
    }

    /**
     * Returns true when no snapshot exists yet, when the count differs, or when any element at the
     * same index fails isEQuqla; an order change also counts.
     */
    private boolean titleSettingsChanged() {
        ArrayList<PbMyTitleSetting> array = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        boolean changed = true;
        if (titleSettings == null || titleSettings.size() != array.size()) {
            changed = true;
        } else {
            changed = false;
            for (int i = 0; i < array.size(); i++) {
                PbMyTitleSetting item1 = array.get(i);
                PbMyTitleSetting item2 = titleSettings.get(i);
                boolean equal = item1.isEQuqla(item2);
                if (!equal) {
                    changed = true;
                    break;
                } else {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * Rebuilds the header from the global title settings. Each setting becomes one column starting
     * at item2, with its text, width, arrow and sort type, and then the rows are reloaded.
     */
    private void applyTitleSettings() {
        headLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        int count = titleSettings.size();
        titleViews = new TextView[count];
        sortTypes = new int[count];
        sortStates = new int[count];
        leftArrow.setVisibility(View.INVISIBLE);
        // More than three columns do not fit next to the first column, so the right arrow hints
        // that the header scrolls.
        if (count > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // Hides every header cell first so that columns from a longer previous setting do not stay
        // visible.
        for (int i = 1; i < 20; i++) {
            String designId = String.format("item%d", i + 1);
            TextView tv = (TextView) headLayout.findViewById(getResources().getIdentifier(designId, "id", mActivity.getPackageName()));
            tv.setVisibility(View.GONE);
        }
        int n = 1;
        for (PbMyTitleSetting item : titleSettings) {
            String designId = String.format("item%d", n + 1);
            TextView title = (TextView) headLayout.findViewById(getResources().getIdentifier(designId, "id", mActivity.getPackageName()));
            String txt = item.name;
            String markets = item.market;
            String titleStr = "";

            // The default title is the first '|' field of the name.
            if (txt != null && !txt.isEmpty()) {
                titleStr = PbSTD.GetValue(txt, 1, '|');
            }

            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> marketIds = new ArrayList<>();

            // With a market list, the title is chosen per market: example name "A|B|C" with
            // markets "10|20" and currentMarketId "20" matches i = 1 and shows names[2] = "C"; if
            // the index runs past the names, the last name is used.
            if (markets != null && !markets.isEmpty() && !markets.equalsIgnoreCase("null")
                    && txt != null && !txt.isEmpty()) {

                for (int i = 0; i < 10; i++) {
                    String market = PbSTD.GetValue(markets, i + 1, '|');
                    if (market.isEmpty()) {
                        break;
                    }
                    marketIds.add(market);
                }
                for (int i = 0; i < 10; i++) {
                    String str = PbSTD.GetValue(txt, i + 1, '|');
                    if (str.isEmpty()) {
                        break;
                    }
                    names.add(str);
                }
                int namesSize = names.size();
                int marketIdsSize = marketIds.size();
                if (marketIdsSize > 0) {
                    for (int i = 0; i < marketIdsSize; i++) {
                        // The match is substring containment on each market entry, and the first
                        // match wins; at most 10 fields of either list are read.
                        if (marketIds.get(i).contains(currentMarketId)) {
                            if ((i + 1) < namesSize) {
                                titleStr = names.get(i + 1);
                            } else {
                                titleStr = names.get(namesSize - 1);
                            }
                            break;
                        }
                    }
                }

            }

            title.setText(titleStr);
            title.setVisibility(View.VISIBLE);
            // Matches the 2/9 width set in updateMonitorPage so header cells line up with the row
            // cells.
            title.getLayoutParams().width = (int) ((screenMetrics.widthPixels * 2 / 9));
            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            title.setPadding(0, 0, 20, 0);
            Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
            title.setCompoundDrawables(null, null, xiala, null);
            // Column index is n - 1 because n starts at 1 to skip item1, the fixed first column.
            sortTypes[n - 1] = Integer.valueOf(item.sortType);
            sortStates[n - 1] = sortStateNormal;
            titleViews[n - 1] = title;
            ++n;
        }

        for (TextView tv : titleViews) {
            tv.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Settings depend on currentMarketId, which loadGroupData sets; after loading, non-first
        // tabs show all sub-lists joined.
        loadGroupData(mCurrentPosition);
        if (mCurrentPosition != 0) {
            mDatas.clear();
            for (HashMap.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                mDatas.addAll(entry.getValue());
            }
        }
    }

    /**
     * Creates a new adapter over mDatas and attaches it; the rest of the fragment changes mDatas
     * in place and calls notifyDataSetChanged.
     */
    private void rebuildAdapter() {
        if (mDatas == null) {
            mDatas = new ArrayList<PbNameTableItem>();
        }
        rightListAdapter = new PbTOfferHQRightListAdapter(
                PbMobileApplication.getInstance(), mActivity.getApplicationContext(),
                PbXianHuoFragment.this, mDatas, false, 16, 13, mActivity);
        rightListView.setAdapter(rightListAdapter);
        rightListAdapter.updateNewTitle();
    }

    /**
     * Subscribes to quote pushes for rows firstVisibleIndex up to lastVisibleIndex, or sends
     * subStr as given when it is not null; an empty or missing mDatas sends nothing.
     */
    private void subscribeData(String subStr) {
        if (mDatas == null)
            return;

        if (mDatas.size() <= 0)
            return;

        ArrayList<PbNameTableItem> subList = new ArrayList<PbNameTableItem>();
        // Example: first 30 and last 35 widens to last 45, so rows 30 to 44 are subscribed,
        // clipped to the size of mDatas.
        if (lastVisibleIndex < firstVisibleIndex + PAGE_SIZE) {
            lastVisibleIndex = firstVisibleIndex + PAGE_SIZE;
        }
        for (int i = firstVisibleIndex; (i < mDatas.size()) && (i < lastVisibleIndex); i++) {
            PbNameTableItem item = mDatas.get(i);
            subList.add(item);
        }

        PbJSONArray stockList = new PbJSONArray();
        for (int i = 0; i < subList.size(); i++) {
            PbNameTableItem item = subList.get(i);
            PbJSONObject stockItem = new PbJSONObject();
            stockItem.put("2", PbSTD.IntToString(item.MarketID), false);
            stockItem.put("3", item.ContractID, false);
            stockList.add(stockItem.getString());
        }
        PbJSONObject content = new PbJSONObject();
        content.put("1", stockList.getString(), true);

        // A caller-supplied string is sent unchanged, and the window built above is ignored.
        if (null == subStr) {
            subStr = content.toJSONString();
        }
        // The request number is kept in mRequestCode[0]; without the HQ module nothing is sent,
        // but the string is still logged.
        if (moduleObject.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801400,
                    801400, 0, subStr);
        }
        PbLog.i(LOG_TAG, subStr);
    }

    /**
     * Exposes the shared sub-list map to the base class, which presumably uses it for the sliding
     * menu of sub-lists.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * Selecting a sub-list resets every column to normal, then shows either all sub-lists joined
     * or only the chosen one, updates the label, resubscribes and redraws.
     */
    @Override
    public void slidingMenuItemChange(String string) {
        super.slidingMenuItemChange(string);
        for (int i = 0; i < titleViews.length; i++) {
            sortStates[i] = sortStateNormal;
            Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
            titleViews[i].setCompoundDrawables(null, null, xiala, null);
        }
        // An unknown sub-list name returns after mChosedGroup is updated but before the label or
        // rows change.
        if (mChosedGroup != string) {
            mChosedGroup = string;
            if (string.equals(ALLINDEX)) {
                mDatas.clear();
                for (HashMap.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    mDatas.addAll(entry.getValue());
                }
            } else {
                ArrayList<PbNameTableItem> list = mChildDataMap.get(string);
                if (list == null)
                    return;
                mDatas.clear();
                mDatas.addAll(list);
            }
            tv_public_head_left.setText(string);
            subscribeData(null);
            refreshAdapter();
        }
    }

    /**
     * Stops handling pushes while the user drags the list, and on idle reregisters and subscribes
     * to the rows now visible; other scroll states change nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                super.regHandler();
                subscribeData(null);
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                super.unRegHandler();
                break;
            }
        }
    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * Records the visible window for subscribeData; the 'this.' refers to the field summed in
     * loadGroupData, not the parameter of the same name.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // One row is subtracted for the list's leading row; example: firstVisibleItem 5 with 10
        // visible gives indexes 4 to 15.
        firstVisibleIndex = Math.max(firstVisibleItem - 1, 0);
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (lastVisibleIndex >= this.totalItemCount) {
            lastVisibleIndex = this.totalItemCount - 1;
        }
    }

    /**
     * Maps a clicked header cell back to its column by comparing view ids with item2 to item20 in
     * turn; example: a click on item4 is found at i = 3 and sorts column 2.
     */
    class OnNeedSortFieldClickListener implements android.view.View.OnClickListener {
        TextView[] itemViews = new TextView[20];

        @Override
        public void onClick(View v) {
            for (int i = 1; i < 20; i++) {
                String designId = String.format("item%d", i + 1);
                itemViews[i - 1] = (TextView) contentView.findViewById(mActivity.getResources().getIdentifier(designId, "id", mActivity.getPackageName()));
                if (v.getId() == itemViews[i - 1].getId()) {
                    sortFieldById(i - 1, itemViews[i - 1]);
                    return;
                }
            }
        }
    }

    /**
     * Turns a sort reply into rows: returns the first entry of "Data" that has a "Rank" array, or
     * null if there is no data or no entry has one.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jObj) {

        PbLog.i(LOG_TAG, "Start parseSortStockData");
        if (jObj == null) {
            PbLog.e(LOG_TAG, "Start parseSortStockData no data recieved");
            return null;
        }

        JSONArray data = (JSONArray) jObj.get("Data");
        if (data == null) {
            PbLog.e(LOG_TAG, "end parseSortStockData no data recieved");
            return null;
        }

        int total = data.size();
        PbNameTableItem stockItem;
        // Entries without "Rank" are skipped, and the method returns inside the loop, so later
        // entries are never read.
        for (int i = 0; i < total; i++) {
            JSONObject info = (JSONObject) data.get(i);
            JSONArray rank = (JSONArray) info.get("Rank");
            if (rank == null) {
                continue;
            }

            int rankCount = rank.size();
            ArrayList<PbNameTableItem> stockArray = new ArrayList<PbNameTableItem>(rankCount);
            for (int j = 0; j < rankCount; j++) {
                JSONObject stockInfo = (JSONObject) rank.get(j);
                // Each ranked item gives a market from key "11" and a code from "10"; the other
                // fields are filled from the name table when one is loaded for that market.
                short market = (short) PbSTD.StringToInt(stockInfo.getAsString("11"));
                String code = stockInfo.getAsString("10");
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
                stockItem = new PbNameTableItem();
                stockItem.MarketID = market;
                stockItem.ContractID = code;
                if (nameTable != null) {
                    nameTable.getItemData(stockItem, market, code);
                }
                stockArray.add(stockItem);
            }
            PbLog.i(LOG_TAG, "end parseSortStockData");
            // The handler replaces mDatas with this list, so the sorted rows contain only what the
            // reply listed.
            return stockArray;
        }

        PbLog.i(LOG_TAG, "end parseSortStockData");
        return null;
    }

    /**
     * Edge callbacks from the header scroll view: an arrow is hidden on the side where no more
     * columns remain.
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

    /**
     * Same rule as the list scroll: pushes are handled only while the header is idle.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollState) {
        if (scrollState == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * Long-press opens the quick menu for the pressed row: it copies the row into selectedCode,
     * enables buy and sell by tradability, and labels the first item add or delete by watchlist
     * membership.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if ((mDatas == null) || mDatas.isEmpty()) {
            return false;
        }
        // Removes the leading row from the list position so it indexes mDatas.
        if (mDatas.size() >= 1) {
            position--;
        }
        selectedCode.ContractID = mDatas.get(position).ContractID;
        selectedCode.ContractName = mDatas.get(position).ContractName;
        selectedCode.MarketID = mDatas.get(position).MarketID;
        selectedCode.GroupFlag = mDatas.get(position).GroupFlag;
        selectedCode.GroupOffset = mDatas.get(position).GroupOffset;

        if (quickTradeMenu == null) {
            quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, menuItems);
            quickTradeMenu.setMenuClickCallback(this);
        }
        quickTradeMenu.setOutsideTouchable(true);
        // Items 101 and 102 are enabled or disabled together; the contract id is passed for both
        // code arguments.
        boolean isSupportTrade = PbGlobalData.getInstance().isHYSupportTrade(selectedCode.MarketID, selectedCode.GroupFlag,
                selectedCode.ContractID, selectedCode.ContractID);
        quickTradeMenu.setButtonEnable(101, isSupportTrade);
        quickTradeMenu.setButtonEnable(102, isSupportTrade);

        // selfStockExists tells onMenuItemClick whether item 100 deletes from or adds to the
        // watchlist.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            selfStockExists = true;
            quickTradeMenu.setMenuItemText(0, "删自选");
        } else {
            selfStockExists = false;
            quickTradeMenu.setMenuItemText(0, "加自选");
        }

        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        // Places the popup one row height above the pressed row, plus 5 px; example: row top 600
        // and height 80 give y = 525.
        int offset = pos[1] - view.getHeight() + 5;
        quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, offset);
        return true;
    }

    /**
     * Dismisses the popup, then handles 100 as add or delete on the watchlist, and 101 and 102 as
     * buy and sell with the same routing but opposite direction flags.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }
        switch (menuId) {
            case 100:
                if (selfStockExists) {
                    // Finds the stored entry matching market and case-insensitive code, so the
                    // delete uses the manager's own record.
                    int index = -1;
                    int stockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int j = 0; j < stockNum; j++) {
                        PbCodeInfo item = PbSelfStockManager.getInstance().getSelfStockByIndex(j);
                        if (item == null) {
                            continue;
                        }
                        if (selectedCode.ContractID.equalsIgnoreCase(item.ContractID) && selectedCode.MarketID == item.MarketID) {
                            index = j;
                            break;
                        }
                    }
                    PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int ret = PbSelfStockManager.getInstance().delSelfStock(mPagerId, mPagerId, "3", code);
                    if (ret >= 0) {
                        selfStockExists = false;
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Result codes: non-negative is success, -1 means already present, -2 means
                    // over the limit; other negatives show nothing.
                    ArrayList<PbCodeInfo> array = new ArrayList<PbCodeInfo>(1);
                    array.add(selectedCode);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(mPagerId, mPagerId, "3",
                        array);
                    if (ret >= 0) {
                        selfStockExists = true;
                        Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -1) {
                        Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -2) {
                        Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                // Routing order: an H5 trade page first, then the isMgl trade info page, then
                // native quick trade split by cash stock or cash futures market type.
                if (PbGlobalData.getInstance().isTradeUseH5()) {
                    PbGlobalData instance = PbGlobalData.getInstance();
                    String url = instance.getTradePageUrl("trade_hq_url");
                    PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(url);
                } else if (PbGlobalData.getInstance().isMgl()) {
                    PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                } else {
                    // The record is loaded from the HQ cache before the spot check, and the trade
                    // calls need it.
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                    if (PbDataTools.isStockCash_GuPiao(selectedCode.MarketID)) {
                        boolean tradable = checkSpotTradable(selectedCode);
                        if (!tradable) {
                            break;
                        }
                        PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802701);
                    } else if (PbDataTools.isStockCash_QH(selectedCode.MarketID, selectedCode.GroupFlag)) {
                        boolean tradable = checkSpotTradable(selectedCode);
                        if (!tradable) {
                            break;
                        }
                        // The dismiss listener reregisters this page's handler once the quick
                        // trade dialog closes, and the resubscribe restores pushes for the visible
                        // rows.
                        PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, mPagerId);
                        subscribeData(null);
                    }
                }
                break;
            case 103:

                break;
            // Sell path: same routing as 101 with the direction flag set to false.
            case 102:
                if (PbGlobalData.getInstance().isTradeUseH5()) {
                    PbGlobalData instance = PbGlobalData.getInstance();
                    String url = instance.getTradePageUrl("trade_hq_url");
                    PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(url);
                } else if (PbGlobalData.getInstance().isMgl()) {
                    PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                } else {
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                    if (PbDataTools.isStockCash_GuPiao(selectedCode.MarketID)) {
                        boolean tradable = checkSpotTradable(selectedCode);
                        if (!tradable) {
                            break;
                        }
                        PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802701);
                    } else if (PbDataTools.isStockCash_QH(selectedCode.MarketID, selectedCode.GroupFlag)) {
                        boolean tradable = checkSpotTradable(selectedCode);
                        if (!tradable) {
                            break;
                        }
                        PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().quickTrade(false, stockRecord, mPagerId);
                        subscribeData(null);
                    }
                }
                break;
        }
    }

    /**
     * Linear scan of the spot contract list with exact market and case-insensitive code; when
     * nothing matches, an informational dialog is shown and false is returned.
     */
    private boolean checkSpotTradable(PbCodeInfo info) {
        boolean found = false;
        ArrayList<PbCodeInfo> infos = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < infos.size(); i++) {
            PbCodeInfo codeInfo = infos.get(i);
            if (codeInfo.MarketID == info.MarketID && codeInfo.ContractID.equalsIgnoreCase(info.ContractID)) {
                found = true;
                break;
            }
        }
        if (!found) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        return found;
    }

    /**
     * Same match as checkSpotTradable without showing a dialog.
     */
    private boolean isSpotSupported(PbCodeInfo info) {
        boolean found = false;
        ArrayList<PbCodeInfo> infos = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < infos.size(); i++) {
            PbCodeInfo codeInfo = infos.get(i);
            if (codeInfo.MarketID == info.MarketID && codeInfo.ContractID.equalsIgnoreCase(info.ContractID)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * After the quick trade dialog closes, it restores this page's id and handler and registers it
     * as the top page with the UI manager, so pushes reach mHandler again.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801400;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }
}
