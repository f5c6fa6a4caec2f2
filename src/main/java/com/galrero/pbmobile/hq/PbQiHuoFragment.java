/*
 * Shows a scrollable quote table for one tab of a list of contract groups taken from PbGlobalData,
 * with a header row whose columns can be sorted, and keeps live quotes flowing for the rows on
 * screen. loadGroupData resolves a tab's menu rules through PbNameTable into mChildDataMap, a map
 * from sub-menu title to contracts; the selected sub-menu, or all of them joined, is copied into
 * currentItems, which the row adapter reads. subscribeQuote subscribes only the visible window of
 * currentItems, and mHandler repaints changed rows when pushes arrive, applies server-side sort
 * results and reports quick-trade orders. initData needs groupListView, which addChildView
 * assigns. titleViews and sortStates exist only after buildTitleViews, which refreshPageData runs
 * the first time the fragment is shown.
 */
package com.galrero.pbmobile.hq;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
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
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQiHuoFragment extends PbHQBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback,
        OnMineHQTitleClickListener{
    /**
     * Tab index of the special group, the one whose contracts come from the ZLHY market and code
     * lists rather than from menu rules.
     */
    public static final int ZLHY_INDEX = 0;

    private static final String logTag = "PbQiHuoFragment";

    /**
     * First argument of requestGeneralData: sortFieldById sends zeroCode when a column enters
     * ascending order and oneCode for descending.
     */
    private final static int zeroCode = 0;
    private final static int oneCode = 1;

    /**
     * Minimum number of rows subscribeQuote asks for, counted from visibleStart, even when fewer
     * rows are on screen.
     */
    private final static int pageStep = 15;

    //右键菜单标题
    private static final String menuTexts[] = {"删自选", "快买", "快卖", "预警", "条件单"};
    //右键菜单ID
    private static final int menuIds[] = {100, 101, 102, 103, 104};

    private LinearLayout headLayout;
    private PbTListView rightListView;
    private PbTOfferHQRightListAdapter rightAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbCHScrollView headScrollView;
    private View headView;
    /**
     * Sort field code of each header column, parsed from PbMyTitleSetting.sortType; it is indexed
     * like titleViews.
     */
    private int[] sortFieldTypes;

    /**
     * Current sort state of each header column, holding sortNone, sortDown or sortUp; all columns
     * are reset to sortNone when the group or sub-menu changes.
     */
    private int[] sortStates;
    private TextView titleViews[];

    private PbModuleObject moduleObject;
    /**
     * Passed to subscribeQuote by the refresh paths; while it is null, subscribeQuote builds the
     * request from the visible rows instead.
     */
    private String subscribeJson;

    private PbQuickTradeMenuWindow menuWindow;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Reused holder for the contract last long-pressed; onMenuItemClick acts on it, so a long
     * press must come before any menu action.
     */
    private PbCodeInfo selectedCode;
    private String currentMenuTitle;

    private ArrayList<PbMyTitleSetting> titleSettings;
    private DisplayMetrics screenMetrics;
    private View contentView;
    private PbHorizontalListView groupListView;
    private ArrayList<String> groupNames;
    private PbHLVAdapter groupAdapter;
    private ArrayList<PbCUserMarket> qhSettingList;
    /**
     * The list the row adapter was built on. After initData it is only cleared and refilled in
     * place, never replaced, so the adapter keeps seeing its current contents.
     */
    private ArrayList<PbNameTableItem> currentItems;
    private ArrayList<PbCUserMarketMenu> marketMenus;
    /**
     * Range of data indices last seen on screen, updated by onScroll. The defaults 0 and 20 cover
     * the first page before any scroll event.
     */
    private int visibleStart = 0;
    private int visibleEnd = 20;
    /**
     * Row count of the loaded group; onScroll uses it to clamp visibleEnd.
     */
    private int totalCount = 0;
    public int mCurrentPosition = 0;//当前请求组号码
    /**
     * Sub-menu title to contracts, in the order of the tab's menu list. For ZLHY_INDEX its only
     * entry is "全部", and that entry is currentItems itself, not a copy.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    /**
     * Owner and receiver ids passed to the watchlist calls and to the auto-cancel queue; initData
     * sets both.
     */
    public int mOwner;
    public int mReceiver;
    /**
     * Whether selectedCode is in the watchlist, set at long-press time; it decides whether menu id
     * 100 deletes or adds.
     */
    private boolean selfStockAdded = false;
    /**
     * One-shot flag set when a new tab is loaded; refreshListView scrolls to the top once and then
     * clears it.
     */
    private boolean needScrollTop = false;
    /**
     * The sort values form a halving cycle: a column at sortNone is set to sortStart (4), and each
     * click shifts it right once, giving 2 (up), then 1 (down), then 0 (none).
     */
    private int sortNone = 0;
    private int sortUp = 2;
    private int sortDown = 1;
    private int sortStart = 4;
    /**
     * Index 0 holds the last subscription request number and index 1 the last sort request number,
     * which mHandler matches against incoming responses.
     */
    public int[] mRequestCode;
    private int[] fieldCodes = {29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23};
    /**
     * Tab index most recently chosen by a pageId in the intent, so the same pageId does not switch
     * tabs again on the next resume.
     */
    private int lastPageIndex = -1;

    /**
     * Receives the HQ module's callbacks once initData installs it as mBaseHandler. msg.what
     * selects the kind of callback, and functionNO within the bundle tells apart the responses of
     * a single kind.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int userID = -1;
            int requestNo = -1;
            int functionNo = -1;
            // Messages without a bundle, or rejected by the base class's preHandleMessage, are
            // dropped before any field is read.
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            userID = bundle.getInt("reservId");
            requestNo = bundle.getInt("requestNO");
            functionNo = bundle.getInt("functionNO");
            Long lReturnCode = bundle.getLong("errorCode");

            switch (msg.what) {
                // These message kinds are ignored, and unlike the default branch they do not close
                // the progress indicator.
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Responses to requests. A sort result must carry both function 30 and the request
                // number requestGeneralData stored, so an older sort answer arriving late is
                // ignored.
                case 1000:
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                    if (jData != null && !jData.isEmpty()) {
                        PbLog.e("handleMessage", jData.toJSONString());
                        /**
                         * 排序数据
                         */
                        if (mRequestCode[1] == requestNo && functionNo == 30) {
                            // A null result (no "Data" or no "Rank" array) leaves the current rows
                            // untouched; an empty "Rank" array clears the table.
                            ArrayList<PbNameTableItem> sortingData = parseSortStockData(jData);
                            if (sortingData != null) {
                                currentItems.clear();
                                currentItems.addAll(sortingData);
                            }
                            // A sort result can arrive before buildRightAdapter has run, so the
                            // adapter is created here over the same currentItems list.
                            if (rightAdapter == null) {
                                rightAdapter = new PbTOfferHQRightListAdapter(
                                        PbMobileApplication.getInstance(), mActivity.getApplicationContext(), PbQiHuoFragment.this, currentItems,
                                        false, 17, 11,
                                        mActivity);
                                rightListView.setAdapter(rightAdapter);
                            }
                            refreshListView();
                            subscribeQuote(null);
                        }
                        //快速交易的协议
                        if (functionNo == 6021) {
                            // Quick-trade order replies are matched by request number against
                            // PbQuickTradeManager; removeReq consumes the entry, so each reply is
                            // handled once.
                            if (PbQuickTradeManager.getInstance().containsReq(Integer.valueOf(requestNo))) {
                                PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(Integer.valueOf(requestNo));
                                if (item == null) {
                                    return;
                                }
                                String loginType = item.mLoginType;
                                // A negative error code shows the server's text from field "2" in
                                // a modal dialog that cannot be dismissed by touching outside, and
                                // skips the success path.
                                if (lReturnCode < 0) {
                                    String msg_text = jData.getAsString("2");
                                    new PbAlertDialog(mActivity)
                                            .builder()
                                            .setTitle("委托")
                                            .setMsg(msg_text)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", v -> {
                                            }).show();
                                    return;
                                }

                                //下单成功，给出提示
                                JSONArray array = (JSONArray) jData.get("data");
                                // The order number is field "65" of the first data row; it stays
                                // empty when "data" is missing or empty, and the toast still
                                // shows.
                                String holdNum = "";
                                if (array != null && array.size() > 0) {
                                    JSONObject object = (JSONObject) array.get(0);
                                    if (object != null) {
                                        holdNum = object.getAsString("65");
                                    }
                                }
                                String tip = String.format("委托编号：%s", holdNum);
                                Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();

                                // Each accepted order is queued for auto-cancel with time 0 and
                                // the login type of the original request, after the queue is told
                                // this page's owner and receiver.
                                PbEntrustNum entrustNum = new PbEntrustNum();
                                entrustNum.wtbh = holdNum;
                                entrustNum.time = 0;
                                entrustNum.loginType = loginType;
                                PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mOwner, mReceiver);
                                PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
                            }
                        }
                    }

                    // Checked outside the non-empty test, so this notification reloads the ZLHY
                    // tab even when it carries no data.
                    if (functionNo == 11927552) {
                        updateMonitorPage();
                    }
                    break;
                case 1002:
                    // Push messages. 56005 hands its data to the activity's pop-up handling and
                    // stops there; 56006 refreshes the record status and then falls through to the
                    // row repaint.
                    if (functionNo == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject popData = (JSONObject) bundle.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(popData, userID);
                        return;
                    }
                    if (functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    closeProgress();
                    boolean needUpdateImmediately = false;
                    // Function 17 repaints every row in range, even those whose record has no
                    // new-update flag.
                    if (functionNo == 17) {
                        needUpdateImmediately = true;
                    }
                    // The repaint range is the union of the list's visible positions and the last
                    // subscribed window, capped at currentItems.size(). For example, first visible
                    // 3, last 14, visibleStart 2 and visibleEnd 17 give i from 2 to 16.
                    int forStart = Math.min(rightListView.getFirstVisiblePosition(), visibleStart);
                    int forEnd = Math.max(rightListView.getLastVisiblePosition(), visibleEnd);
                    for (int i = forStart; i < currentItems.size() && i < forEnd; i++) {
                        PbNameTableItem nameTableItem = currentItems.get(i);
                        if (nameTableItem != null) {
                            PbStockRecord stockRecord = new PbStockRecord();
                            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, true);
                            if (stockRecord.HQRecord.isbNewUpdated() || needUpdateImmediately) {
                                // Data index i sits at list position i + 1 because position 0 is
                                // the pull-to-refresh header, so its child view is at i + 1 minus
                                // the first visible position; getView then rebinds that view in
                                // place.
                                View itemView = rightListView.getChildAt(i + 1 - rightListView.getFirstVisiblePosition());
                                rightAdapter.getView(i, itemView, rightListView);
                            }
                        }
                    }
                    break;
                // Any other message kind only closes the progress indicator and renotifies the
                // adapter.
                default:
                    closeProgress();
                    refreshListView();
                    break;
            }
        }
    };
    /**
     * Pull-to-refresh handler: waits one second, resubscribes, renotifies the adapter, and then
     * tells the list the refresh is complete so the header is hidden.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Do work to refresh the list here.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscribeQuote(subscribeJson);
            rightAdapter.notifyDataSetChanged();
            rightListView.onRefreshComplete();
        }
    };

    /**
     * Reloads the ZLHY tab only when that tab is the current one, so a notification for it does
     * not switch the user away from another tab.
     */
    private void updateMonitorPage() {
        PbLog.d("zlhy"," zlhy is updated on data return");
        if(mCurrentPosition == ZLHY_INDEX){
            selectGroup(ZLHY_INDEX);
        }
    }

    /**
     * Builds the page layout: inflates the content, attaches this fragment as the list's scroll
     * and long-click listener and its refresh listener, lets the title-bar refresh button
     * resubscribe, then sizes the header and adds the content to mflContent.
     */
    @Override
    public void addChildView() {
        contentView = View.inflate(mActivity, R.layout.pb_hq_qihuo_fragment, null);
        groupListView = contentView.findViewById(R.id.hlv_listview);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        rightListView = contentView.findViewById(R.id.listView_right);
        leftArrow = contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = contentView.findViewById(R.id.pb_market_right_arrow);
        headLayout = contentView.findViewById(R.id.hv_head);
        rightListView.setOnScrollListener(this);
        rightListView.setOnItemLongClickListener(this);
        rightListView.setonRefreshListener(refreshListener);
        img_public_head_right_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                subscribeQuote(subscribeJson);
            }
        });


        // Linked horizontal scroll views from an earlier build are cleared and the scroll position
        // is reset before initViews registers the header again.
        rightListView.removeAllRelatedListView();
        if(mListener!=null){
            mListener.resetToPos();
        }

        initViews();
        mflContent.addView(contentView);
    }

    /**
     * Used in embedded mode to hide the page's own title bar and group tab strip, since the parent
     * page supplies its own.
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
     * Embedded mode: set through setFromMyHQ, it makes the page forward its sub-menu name to the
     * parent fragment and read the intent's pageId without clearing it.
     */
    private boolean fromMyHQ = false;
    private PbWoDeHangQingFragment myHQFragment = null;
    public void setFromMyHQ(boolean isFormMyHQ, PbWoDeHangQingFragment father) {
        fromMyHQ = isFormMyHQ;
        myHQFragment = father;
    }

    @Override
    protected void setMineHQMenuName(String name) {
        if (myHQFragment != null && fromMyHQ) {
            myHQFragment.setMineHQMenuName(name);
        }
    }

    /**
     * Only records the index; no data is reloaded until another path calls loadGroupData.
     */
    @Override
    public void setMineHQCurrentIndex(int index) {
        mCurrentPosition = index;
    }

    /**
     * Set by showMineHQPageByIndex; onHiddenChanged consumes it the next time the page becomes
     * visible, so a request made while hidden is applied once shown.
     */
    private boolean pendingPageShow = false;
    @Override
    public void showMineHQPageByIndex(int index) {
        mCurrentPosition = index;
        pendingPageShow = true;
    }

    /**
     * Acts only while the page is visible and embedded; otherwise the click is ignored and
     * mCurrentPosition is left unchanged.
     */
    @Override
    public void onMineHQTitleItemClick(int index) {
        if (!this.isHidden() && fromMyHQ) {
            mCurrentPosition = index;
            procTitleClick(mCurrentPosition);
            setMineHQMenuName(mCurrentItem);
        }
    }

    /**
     * Gives the first header column a third of the screen width and the others two ninths each. On
     * a 1080-pixel screen, item1 gets 360 pixels and each of item2 to item18 gets 240.
     */
    private void initViews() {
        headScrollView = contentView.findViewById(R.id.horizontalScrollView_qh);
        headView = contentView.findViewById(R.id.hv_head);

        int width = PbViewTools.getScreenSize(mActivity).widthPixels;

        View itemView = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = itemView.getLayoutParams();
        layoutParams.width = width * 3 / 9;
        itemView.setLayoutParams(layoutParams);

        // Header views are looked up by resource name, "item2" through "item18"; a name with no
        // matching view resolves to no view and is skipped.
        for (int i = 1; i < 18; i++) {
            String fmt = "item%d";
            String istr = String.format(fmt, i + 1);
            int rid = getResources().getIdentifier(istr, "id", mActivity.getPackageName());
            View sltview = headView.findViewById(rid);
            if (sltview != null) {
                layoutParams = sltview.getLayoutParams();
                layoutParams.width = width * 2 / 9;
                sltview.setLayoutParams(layoutParams);
            }
        }
        // The header scroll view is the first one registered after clearing, so rows added later
        // through addHViews scroll horizontally with it.
        mListener.clearHScrollView();
        mListener.addHScrollView(headScrollView);
    }

    /**
     * Asks the server to sort every contract in currentItems, not only the visible ones. Keys "2"
     * and "3" carry the direction and field, and "4" the list of contracts as "5" market and "6"
     * code pairs. If the HQ module is unavailable nothing is sent, and mRequestCode[1] keeps its
     * earlier value.
     */
    public void requestGeneralData(int sortBase, int sortType) {
        PbJSONArray codeArray = new PbJSONArray();
        String codeClass = PbSTD.IntToString(sortBase);
        String classType = PbSTD.IntToString(sortType);
        PbJSONObject requestObj = new PbJSONObject();
        requestObj.put("2", codeClass, false);
        requestObj.put("3", classType, false);
        for (int i = 0; i < currentItems.size(); i++) {
            PbNameTableItem codeItem = currentItems.get(i);
            PbJSONObject codeObj = new PbJSONObject();
            codeObj.put("5", PbSTD.IntToString(codeItem.MarketID), false);
            codeObj.put("6", codeItem.ContractID, false);
            codeArray.add(codeObj.getString());
        }
        requestObj.put("4", codeArray.getString(), true);
        String strJson = requestObj.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801300, 801300,
                    30, strJson);
        }
    }


    /**
     * 按指定列排序，依次切换升序、降序、不排序
     *
     * @param row 列序号
     * @param textView 该列的标题
     */
    public void sortFieldById(int row, TextView textView) {

        // Only one column is sorted at a time, so every other column is set back to sortNone with
        // the plain arrow.
        for (int i = 0; i < titleViews.length; i++) {
            if (row != i) {
                sortStates[i] = sortNone;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                titleViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }
        // An unsorted column jumps to sortStart so that the shift below gives sortUp. Three clicks
        // on the same column therefore give ascending, then descending, then unsorted.
        if (sortStates[row] == sortNone) {
            sortStates[row] = sortStart;
            setDrawable(R.drawable.pb_zx_img_xiala, textView);
        }
        sortStates[row] = sortStates[row] >> 1; //4->2->1->0

        // Ascending and descending are both sorted by the server; the rows change only when
        // mHandler receives the matching sort response.
        if (sortStates[row] == sortUp) {
            setDrawable(R.drawable.pb_zx_img_zdf, textView);
            requestGeneralData(zeroCode, sortFieldTypes[row]);
        } else if (sortStates[row] == sortDown) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, textView);
            requestGeneralData(oneCode, sortFieldTypes[row]);
        } else if (sortStates[row] == sortNone) {
            // Turning sorting off rebuilds the unsorted order from the name tables, because the
            // sorted response replaced the contents of currentItems.
            setDrawable(R.drawable.pb_zx_img_xiala, textView);
            loadGroupData(mCurrentPosition);
            // This compares contents, so any string equal to "全部" selects the full list.
            if (!Objects.equals(mCurrentItem, "全部")) {
                // A sub-menu title that is no longer in the map ends the method without refreshing
                // the list or resubscribing.
                ArrayList<PbNameTableItem> list = mChildDataMap.get(mCurrentItem);
                if (list != null) {
                    currentItems.clear();
                    currentItems.addAll(list);
                } else if (list == null) {
                    return;
                }
            } else {
                // For ZLHY_INDEX, loadGroupData has already filled currentItems, which is the
                // map's only entry, so clearing it here would empty both.
                if (mCurrentPosition != ZLHY_INDEX) {
                    currentItems.clear();
                    for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                        currentItems.addAll(entry.getValue());
                    }
                }
            }
            refreshListView();
            subscribeQuote(null);
        }

    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are first
     * set to the drawable's minimum size.
     */
    public void setDrawable(int drawableId, TextView textView) {
        Drawable drawable = getActivity().getResources().getDrawable(
                drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Links each row's horizontal scroll view to the list so that rows and header scroll together;
     * observer views also report their edges and idle state back to this fragment.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        mListener.addHViews(hScrollView, rightListView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Sets the page, owner and receiver ids, installs mHandler as the base handler, and looks up
     * the HQ module, then builds the long-press menu and the group tab strip.
     */
    @Override
    public void initData() {
        mPagerId = 801300;
        mBaseHandler = mHandler;
        mOwner = 801300;
        mReceiver = 801300;
        // Two slots, one for subscription requests and one for sort requests; see the field's
        // comment.
        mRequestCode = new int[2];

        moduleObject = new PbModuleObject();

        // queryModule fills moduleObject.mModuleObj; requestGeneralData and subscribeQuote send
        // nothing while it is null.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (qhSettingList == null) {
            qhSettingList = PbGlobalData.getInstance().getQHsettingList();
        }
        boolean isSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);

        selectedCode = new PbCodeInfo();
        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);
        // The loop index keeps menuIds aligned with menuTexts even when some items are skipped.
        for (int i = 0; i < menuTexts.length && i < menuIds.length; i++) {
            String menuText = menuTexts[i];
            PbQuickTradeMenuItem menuItem;
            //云交易不支持时，不显示【预警】和【条件单】
            if (!isSupported) {
                // Without cloud trading support, the alert and conditional-order items are left
                // out of the menu entirely, not just hidden.
                if ("预警".equals(menuText) || "条件单".equals(menuText)) {
                    continue;
                }
            }
            menuItem = new PbQuickTradeMenuItem();
            menuItem.menuText = menuText;
            menuItem.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = menuIds[i];
            menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }
        // The menu window is built once here; onItemLongClick recreates it only if it is null.
        menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
        menuWindow.setMenuClickCallback(this);
        // currentItems is created here, before setupGroupList, and keeps this identity for the
        // adapters built later.
        currentItems = new ArrayList<PbNameTableItem>();

        setupGroupList();
    }

    /**
     * Tab labels follow qhSettingList order, so a tab's position is also its index in
     * qhSettingList, which loadGroupData and findGroupIndexById rely on.
     */
    private void setupGroupList() {
        groupNames = new ArrayList<String>();
        for (int i = 0; i < qhSettingList.size(); i++) {
            PbCUserMarket item = qhSettingList.get(i);
            groupNames.add(item.mName);
        }
        // The adapter is created only once, but it is reattached to the list view each time this
        // runs.
        if (groupAdapter == null) {
            groupAdapter = new PbHLVAdapter(mActivity, groupNames, groupListView, 5);
        }
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectGroup(position);
            }
        });
    }

    /**
     * Switches to a tab: highlights it, resets every column's sort state and arrow, reloads the
     * tab's sub-menus and shows all of them joined, scrolled to the top, and then resubscribes.
     */
    private void selectGroup(int index) {
        // The sliding sub-menu is hidden only when switching to a different tab; reselecting the
        // current tab leaves it as it is.
        if (mCurrentPosition != index) {
            lv_sliding_menu.setVisibility(View.GONE);
        }
        mListener.resetToPos();
        groupAdapter.setSeclection(index);
        groupAdapter.notifyDataSetChanged();

        mCurrentPosition = index;
        mChosedGroup = "全部";
        mCurrentItem = "全部";

        for (int i = 0; i < titleViews.length; i++) {
            sortStates[i] = sortNone;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            titleViews[i].setCompoundDrawables(null, null, drawable, null);
        }


        // loadGroupData reads mCurrentPosition, so it must be assigned before this call.
        loadGroupData(mCurrentPosition);
        visibleStart = 0;
        needScrollTop = true;
        // The left header button, which opens the sub-menu choice, is shown only when the tab has
        // more than one sub-menu.
        if (mChildDataMap.size() <= 1) {
            tv_public_head_left.setVisibility(View.INVISIBLE);
        } else {
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText("全部");
        }
        // For other tabs, loadGroupData leaves currentItems empty, so all sub-menu lists are
        // joined in menu order. For ZLHY_INDEX it is already filled.
        if (mCurrentPosition != ZLHY_INDEX) {
            if (mChildDataMap.size() > 0) {
                currentItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    currentItems.addAll(entry.getValue());
                }
            }
        }
        refreshListView();
        subscribeQuote(null);
    }


    /**
     * 加载组数据
     */
    private void loadGroupData(int position) {
        // Rebuilds mChildDataMap and totalCount for a tab. Only the ZLHY test reads position; the
        // other branch indexes qhSettingList with mCurrentPosition, so callers must set that field
        // first, and every call shown passes mCurrentPosition itself.
        totalCount = 0;
        if (qhSettingList == null) {
            qhSettingList = PbGlobalData.getInstance().getQHsettingList();
        }
        if (currentItems == null) {
            currentItems = new ArrayList<PbNameTableItem>();
        } else {
            currentItems.clear();
        }
        // The ZLHY lists are parallel: entry i of the market list goes with entry i of the code
        // list, and markets at or below zero are skipped.
        if (position == ZLHY_INDEX) {
            if (mChildDataMap == null) {
                mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
            } else {
                mChildDataMap.clear();
            }
            final ArrayList<Short> marketArray = PbGlobalData.getInstance().getZLHYMarketList();
            final ArrayList<String> stockArray = PbGlobalData.getInstance().getZLHYCodeList();
            PbNameTable nameTable;
            // With no ZLHY markets, the method returns with the map cleared and currentItems
            // empty, so the map has no "全部" entry.
            if (marketArray == null || marketArray.size() <= 0) {
                return;
            }
            for (int i = 0; i < marketArray.size(); i++) {
                Short marketID = marketArray.get(i);
                if (marketID > 0) {
                    nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                    if (nameTable != null) {
                        String code = stockArray.get(i);
                        ArrayList<PbNameTableItem> data = nameTable.getDataByCode(marketID, code);
                        currentItems.addAll(data);
                    }
                }
            }
            // currentItems itself is stored under "全部", so the ZLHY tab's rows and its map entry
            // are the same list.
            if (mChildDataMap != null) {
                mChildDataMap.put("全部", currentItems);
                totalCount = currentItems.size();
            }
        } else {
            // currentItems is used as a scratch buffer for each sub-menu and is cleared after each
            // one, so this branch ends with currentItems empty.
            PbCUserMarket item = qhSettingList.get(mCurrentPosition);
            if (mChildDataMap == null) {
                mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
            } else {
                mChildDataMap.clear();
            }
            marketMenus = item.getMarketMenuList();
            // Menus with a null title are skipped, and their rules are not resolved.
            for (int i = 0; i < marketMenus.size(); i++) {
                PbCUserMarketMenu marketMenuRule = marketMenus.get(i);
                currentMenuTitle = marketMenuRule.mTitle;
                if (currentMenuTitle == null) {
                    continue;
                }
                PbNameTable nameTable;
                short marketID;
                // Each rule adds contracts by market and code, by market and group code, or for
                // the whole market, matched case-insensitively; any other category, or a market id
                // at or below zero, adds nothing.
                for (PbCUserMarketMenuRule marketRule : marketMenuRule.mRules) {
                    marketID = (short) PbSTD.StringToInt(marketRule.mMarketID);
                    if (marketID > 0) {
                        nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                        if (nameTable != null) {
                            ArrayList<PbNameTableItem> data = null;
                            if (marketRule.mCategory.equalsIgnoreCase("MarketAndCode")) {
                                data = nameTable.getDataByCode(marketID, marketRule.mCode);
                                currentItems.addAll(data);
                            } else if (marketRule.mCategory.equalsIgnoreCase("MarketAndGroup")) {
                                data = nameTable.getDataByGroup(marketID, marketRule.mGroupCode);
                                currentItems.addAll(data);
                            } else if (marketRule.mCategory.equalsIgnoreCase("Market")) {
                                data = nameTable.getData(marketID);
                                currentItems.addAll(data);
                            }
                        }
                    }
                }
                // When two menus share a title, only the first keeps its contracts. For example, a
                // menu "A" whose two rules yield 3 and 4 contracts gets a 7-item copy under "A",
                // and totalCount grows by 7.
                if (!mChildDataMap.containsKey(currentMenuTitle)) {
                    ArrayList<PbNameTableItem> curMarketItems = new ArrayList<PbNameTableItem>();
                    curMarketItems.addAll(currentItems);
                    mChildDataMap.put(currentMenuTitle, curMarketItems);
                    totalCount += curMarketItems.size();
                }
                currentItems.clear();
            }
        }
    }

    /**
     * Always renotifies the adapter; the jump to the first row happens only once after a tab
     * switch.
     */
    private void refreshListView() {
        rightAdapter.notifyDataSetChanged();
        if (needScrollTop) {
            rightListView.setSelection(0);
            needScrollTop = false;
        }
    }

    /**
     * On resume a visible page refreshes its data and then applies any pageId from the activity's
     * intent. In embedded mode it also hides its own bars and forwards the sub-menu name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.isHidden()) {
            refreshPageData();
            if (fromMyHQ) {
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
            } else {
                getGotoPageInfo();
            }
        }
    }

    /**
     * Becoming visible repeats the resume work. A pending index from showMineHQPageByIndex is
     * applied first, and in embedded mode the header scroll view is registered again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshPageData();
            if(pendingPageShow) {
                pendingPageShow = false;
                onMineHQTitleItemClick(mCurrentPosition);
            }
            if (fromMyHQ) {
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
                mListener.addHScrollView(headScrollView);
                mListener.resetToPos();
            } else {
                getGotoPageInfo();
            }
        }
    }
    /**
     * Reloads only when needed: when nothing is loaded, or when the ZLHY lists have changed while
     * that tab is shown. Empty rows are then filled from the chosen sub-menu, and the header and
     * adapter are rebuilt only if the column settings changed.
     */
    private void refreshPageData(){
        if(mListener!=null){
            mListener.resetToPos();
        }
        rightListView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        // Data is reloaded only when both the rows and the map are empty, so returning to the page
        // keeps the earlier tab, sub-menu and order.
        if ((currentItems == null || currentItems.size() <= 0) && (mChildDataMap == null || mChildDataMap.size() <= 0)) {
            loadGroupData(mCurrentPosition);
        }
        // The start-query manager's ZLHY flag is reset after the reload, so each update triggers a
        // single reload.
        if(PbHQStartQueryManager.getInstance().isZLHYUpdated() && mCurrentPosition == ZLHY_INDEX){
            loadGroupData(mCurrentPosition);
            PbHQStartQueryManager.getInstance().resetZLHYState();

        PbLog.d("zlhy"," zlhy is reloaded on qihou fragment");
        }
        // Empty rows are refilled from the chosen sub-menu. If that list exists but is empty, "全部"
        // is used instead; if the title is missing from the map, nothing is added.
        if(currentItems.size()<=0){
            if(mChosedGroup== null){
                mChosedGroup = "全部";
            }
            ArrayList<PbNameTableItem> list = mChildDataMap.get(mChosedGroup);
            if(list != null&&list.size()<=0){
                mChosedGroup = "全部";
                list = mChildDataMap.get(mChosedGroup);
            }
            if(list!=null&&list.size()>0){
                currentItems.addAll(list);
            }
        }
        // The first call always rebuilds, because titleSettings is still null, and this is what
        // first creates titleViews, sortStates and the row adapter.
        if (isTitleSettingChanged()) {
            buildTitleViews();
            buildRightAdapter();
            headScrollView.scrollTo(0, 0);
        }
        refreshListView();
        subscribeQuote(subscribeJson);
    }

    /**
     * Compares the stored column settings with the current global ones position by position, so
     * the same columns in a different order also count as a change.
     */
    private boolean isTitleSettingChanged(){
        ArrayList<PbMyTitleSetting> newSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        if(titleSettings==null || titleSettings.size()!=newSettings.size()){
            return true;
        }
        for(int i=0;i<newSettings.size();i++){
            boolean equ = newSettings.get(i).isEQuqla(titleSettings.get(i));
            if(!equ){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the column settings in order onto header views item2, item3 and onward, so the header
     * holds at most 17 sortable columns. Each column also gets its sort field, an unsorted state
     * and a click listener.
     */
    private void buildTitleViews(){
        titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        int size = titleSettings.size();
        titleViews = new TextView[size];
        sortFieldTypes = new int[size];
        sortStates = new int[size];
        leftArrow.setVisibility(View.INVISIBLE);
        // The right scroll hint is shown only when there are more than three columns, since about
        // three columns fit beside the wide first one.
        if (size > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // All 17 optional header views are hidden first, so columns dropped from the settings do
        // not stay visible.
        for (int i = 1; i < 18; i++) {
            String fmt = "item%d";
            String istr = String.format(fmt, i + 1);
            int rid = getResources().getIdentifier(istr, "id", mActivity.getPackageName());
            TextView sltview = headLayout.findViewById(rid);
            sltview.setVisibility(View.GONE);
        }
        // i starts at 1 because item1 is the fixed first column; setting i - 1 goes to view "item"
        // + (i + 1).
        int i = 1;
        for(PbMyTitleSetting setting:titleSettings){
            String fmt = "item%d";
            String istr = String.format(fmt, i + 1);
            int rid = getResources().getIdentifier(istr, "id", mActivity.getPackageName());

            TextView sltview = headLayout.findViewById(rid);
            String title = setting.name;
            if (title != null && !title.isEmpty()) {
                sltview.setText(title);
                sltview.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams;
            layoutParams = sltview.getLayoutParams();
            layoutParams.width = screenMetrics.widthPixels * 2 / 9;
            sltview.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            sltview.setPadding(0, 0, 20, 0);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);// 设置箭头
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            sltview.setCompoundDrawables(null, null, drawable, null);
            // The column index i - 1 here matches the index OnNeedSortFieldClickListener derives
            // from the view name, which is how a click finds its sort field.
            sortFieldTypes[i-1] = Integer.valueOf(setting.sortType);
            sortStates[i-1] = sortNone;
            titleViews[i-1] = sltview;
            i++;
        }
        // A new listener is attached on every rebuild, replacing the previous one on each view.
        for (TextView tev : titleViews) {
            tev.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Rebuilding the columns resets sorting, so the unsorted rows are reloaded and the current
        // sub-menu, or all sub-menus, is restored.
        loadGroupData(mCurrentPosition);
        if (Objects.equals(mCurrentItem, "全部")) {
            if (mCurrentPosition != ZLHY_INDEX) {
                currentItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    currentItems.addAll(entry.getValue());
                }
            }
        } else {
            ArrayList<PbNameTableItem> list = mChildDataMap.get(mCurrentItem);
            if (list != null) {
                currentItems.clear();
                currentItems.addAll(list);
            }
        }

    }

    /**
     * The new adapter is built over currentItems, the same list mHandler and the group loaders
     * fill, and it picks up the new columns through updateNewTitle.
     */
    private void buildRightAdapter(){
        rightAdapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), PbQiHuoFragment.this, currentItems,
                false, 17, 11,
                mActivity);
        rightListView.setAdapter(rightAdapter);
        rightAdapter.updateNewTitle();
    }

    /**
     * Subscribes quotes for the visible slice of currentItems, or sends info unchanged when it is
     * non-null, and stores the request number in mRequestCode[0]. Nothing is sent when there are
     * no rows or the HQ module cannot be found.
     */
    private void subscribeQuote(String info) {
        if (currentItems == null || currentItems.size() <= 0) {
            return;
        }
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        // The module lookup is retried here, so subscriptions work even if it was not ready when
        // initData ran.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }
        ArrayList<PbNameTableItem> requestItems = new ArrayList<PbNameTableItem>();
        // The window is widened to at least pageStep rows. For example, visibleStart 30 and
        // visibleEnd 38 become rows 30 to 44; near the end, the loop stops at the list size.
        if (visibleEnd < (visibleStart + pageStep)) {
            visibleEnd = visibleStart + pageStep;
        }
        // totalCount follows the current rows, which may be a sub-menu or a sorted list, rather
        // than the group total from loadGroupData.
        totalCount = currentItems.size();
        for (int i = 0; i < currentItems.size() && i < visibleEnd; i++) {
            if (i >= visibleStart) {
                requestItems.add(currentItems.get(i));
            }
        }

        PbJSONArray obj = new PbJSONArray();

        for (int i = 0; i < requestItems.size(); i++) {
            PbNameTableItem nameItem = requestItems.get(i);

            PbJSONObject codeItem = new PbJSONObject();

            codeItem.put("2", PbSTD.IntToString(nameItem.MarketID), false);
            codeItem.put("3", nameItem.ContractID, false);

            obj.add(codeItem.getString());
        }

        // The request is an object whose key "1" holds the array of key "2" market and key "3"
        // code pairs.
        PbJSONObject quoteJsonObj = new PbJSONObject();
        quoteJsonObj.put("1", obj.getString(), true);

        String jsonStr = "";
        if (info != null) {
            jsonStr = info;
        } else {
            jsonStr = quoteJsonObj.toJSONString();
        }
        PbLog.d("HQPush request");
        if (moduleObject.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801300, 801300, 0, jsonStr);
        }
        PbLog.i(logTag, jsonStr);
    }



    /**
     * Handles a tap on the long-press menu by menu id, always acting on selectedCode. The window
     * is dismissed first in every case.
     */
    @Override
    public void onMenuItemClick(int index) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }

        PbStockRecord stockRecord;

        switch (index) {
            //加/删自选
            case 100:
                // Deletion looks up the watchlist index by contract code, case-insensitively, and
                // by market, then deletes that entry; a failed delete leaves selfStockAdded
                // unchanged and shows no toast.
                if (selfStockAdded) {
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    int delIndex = -1;
                    for (int i = 0; i < selfStockNum; i++) {
                        PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (code != null && selectedCode.ContractID.equalsIgnoreCase(code.ContractID) && selectedCode.MarketID == code.MarketID) {
                            delIndex = i;
                            break;
                        }
                    }
                    PbCodeInfo deletedCode = PbSelfStockManager.getInstance().getSelfStockByIndex(delIndex);
                    long nRet = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", deletedCode);
                    if (nRet < 0) {
                        return;
                    } else {
                        selfStockAdded = false;
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //处理添加自选逻辑
                    ArrayList<PbCodeInfo> stocks = new ArrayList<>(1);
                    stocks.add(selectedCode);
                    // Any result at or above zero counts as added, -1 means already present, and
                    // -2 means over the limit; any other negative result shows nothing.
                    int saveResult = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", stocks);
                    if (saveResult >= 0) {
                        selfStockAdded = true;
                        Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (saveResult == -1) {//已经存在
                        Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (saveResult == -2) {//超出最大限制
                        Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    } else {
                        return;
                    }
                }
                break;
            case 101://快买
                // A visitor without a token is sent to the registration page instead of trading,
                // when the login check for this module is required.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                // The dismiss listener re-registers this page once the trade dialog closes, and
                // the quote refresh afterwards resubscribes the visible rows.
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, mPagerId);
                subscribeQuote(null);
                break;
            case 102://快卖
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(false, stockRecord, mPagerId);
                subscribeQuote(null);
                break;
            // Alert and conditional-order actions take the market and code from selectedCode; the
            // conditional page opens only if the contract's record is found.
            case 103:
                PbYTZUtils.startAlertSettingActivity(getContext(), selectedCode.MarketID, selectedCode.ContractID);
                break;
            case 104:
                stockRecord = new PbStockRecord();
                boolean isSearch = PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, selectedCode.MarketID, selectedCode.ContractID);
                if (isSearch) {
                    PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(getContext(), stockRecord,
                            true, stockRecord.MarketID, stockRecord.ContractID, "condition/index.html#/setCon/3?",
                            -1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a quick-trade dialog closes, this page is again registered as the top page and
     * mHandler is reattached to its UI listener, so quote pushes come back here.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801300;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }

    /**
     * Exposes the sub-menu map to the base class; for ZLHY_INDEX it contains currentItems itself.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        return mChildDataMap;
    }

    /**
     * 长按显示右键菜单
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty table does not handle the long press, so the event is left for other listeners.
        if (currentItems == null || currentItems.isEmpty()) {
            return false;
        }
        // The list's first row is the pull-to-refresh header, so list position p is data index p -
        // 1; a long press on the first contract arrives as position 1 and reads index 0.
        if (currentItems.size() >= 1) {//列表首行为下拉刷新的头部
            position = position - 1;
        }
        // The selected fields are copied into the shared selectedCode, and the menu actions that
        // follow read them.
        selectedCode.ContractID = currentItems.get(position).ContractID;
        selectedCode.ContractName = currentItems.get(position).ContractName;
        selectedCode.MarketID = currentItems.get(position).MarketID;
        selectedCode.GroupFlag = currentItems.get(position).GroupFlag;
        selectedCode.GroupOffset = currentItems.get(position).GroupOffset;

        if (menuWindow == null) {
            menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
            menuWindow.setMenuClickCallback(this);
        }
        menuWindow.setOutsideTouchable(true);
        // The first menu item switches between deleting from and adding to the watchlist, and
        // selfStockAdded records which one menu id 100 will do.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            selfStockAdded = true;
            menuWindow.setMenuItemText(0, "删自选");
        } else {
            selfStockAdded = false;
            menuWindow.setMenuItemText(0, "加自选");
        }

        // Alert and conditional-order buttons are shown whenever cloud trading is supported, but
        // are enabled only for contracts already in the watchlist that also pass their own feature
        // check.
        boolean isCloudTradeSupport = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
        menuWindow.setButtonVisible(103, isCloudTradeSupport);
        menuWindow.setButtonVisible(104, isCloudTradeSupport);
        menuWindow.setButtonEnable(103, isCloudTradeSupport && selfStockAdded && PbYTZUtils.isAlertEnable());
        menuWindow.setButtonEnable(104, isCloudTradeSupport && selfStockAdded && PbYTZUtils.isConditionEnable(selectedCode.MarketID,selectedCode.GroupFlag));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        // The menu is shown at the left edge of the screen, with its y set to the row's top minus
        // the row's height plus 5 pixels.
        menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight() + 5);
        // Returning true consumes the long press.
        return true;
    }


    /**
     * Quote handling is paused while the user drags and resumed once scrolling stops, at which
     * point the new visible window is subscribed. The fling state changes nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.regHandler();
            subscribeQuote(null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.unRegHandler();
        }
    }

    /**
     * onScroll 已经显示的第一条数据的位置， 用于定位所处的位置。
     * visibleItemCount 当前一屏展示的item数目，用于指定显示的个数
     * totalItemCount item总数 用于加载更多时的判断是否有更多数据
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // List positions include the refresh header, so the first data index is one less, floored
        // at 0. For example, first 5 and count 10 with 50 rows give visibleStart 4 and visibleEnd
        // 15, and visibleEnd is clamped to totalCount - 1 near the end.
        this.visibleStart = Math.max(firstVisibleItem - 1, 0);
        this.visibleEnd = firstVisibleItem + visibleItemCount;
        if (visibleEnd >= totalCount) {
            visibleEnd = totalCount - 1;
        }
    }

    /**
     * Switches to one sub-menu of the current tab, or to all of them. Column sorting is reset even
     * when the same sub-menu is picked again.
     */
    @Override
    public void slidingMenuItemChange(String item) {
        super.slidingMenuItemChange(item);
        for (int i = 0; i < titleViews.length; i++) {
            sortStates[i] = sortNone;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            titleViews[i].setCompoundDrawables(null, null, drawable, null);

        }
        // Choosing the sub-menu that is already selected changes nothing beyond the reset of the
        // sort arrows.
        if (!Objects.equals(item,mChosedGroup)) {
            String groupName = item;
            mChosedGroup = groupName;
            mCurrentItem = groupName;
            // "全部" joins every sub-menu list in menu order. For ZLHY_INDEX the only entry is
            // currentItems itself, so clearing it first leaves that list empty.
            if (groupName.equals("全部")) {
                currentItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    currentItems.addAll(entry.getValue());
                }
            } else {
                ArrayList<PbNameTableItem> list = mChildDataMap.get(groupName);
                // A title missing from the map returns early, so neither the header text nor the
                // rows change, although mChosedGroup and mCurrentItem are already updated.
                if (list == null) {
                    return;
                }
                currentItems.clear();
                currentItems.addAll(list);
            }
            tv_public_head_left.setText(groupName);
            subscribeQuote(null);
            refreshListView();
        }
    }

    /**
     * Edge callbacks from the header scroll view show the arrow only toward the side that still
     * has hidden columns.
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
     * Like the vertical scroll listener, this pauses quote handling while the header scrolls
     * horizontally and resumes it when idle, but it does not resubscribe.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * Reads the server's sorted order from the first element of "Data" that has a "Rank" array,
     * using field "11" as market and "10" as contract. Names and other details are filled from the
     * local name table when that market has one.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        PbLog.i(logTag, "Start parseSortStockData");
        if (jData == null) {
            PbLog.e(logTag, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray dataArray = (JSONArray) jData.get("Data");
        if (dataArray == null) {
            PbLog.e(logTag, "end parseSortStockData no data recieved");
            return null;
        }
        int len = dataArray.size();
        ArrayList<PbNameTableItem> nameList = null;
        // Elements without "Rank" are skipped, and the break below stops after the first element
        // that has one, so any later rankings are ignored.
        for (int i = 0; i < len; i++) {
            JSONObject dataObj = (JSONObject) dataArray.get(i);
            JSONArray itemArray = (JSONArray) dataObj.get("Rank");
            if (itemArray == null) {
                continue;
            }
            int itemLen = itemArray.size();
            nameList = new ArrayList<PbNameTableItem>(itemLen);
            for (int j = 0; j < itemLen; j++) {
                JSONObject codeObj = (JSONObject) itemArray.get(j);
                String strMarketID = codeObj.getAsString("11");
                String strContractID = codeObj.getAsString("10");

                short MarketID = (short) PbSTD.StringToInt(strMarketID);
                String ContractID = strContractID;

                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(MarketID);

                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = MarketID;
                item.ContractID = ContractID;

                // Without a name table for the market, the item keeps only its market and contract
                // ids.
                if (nameTable != null) {
                    nameTable.getItemData(item, MarketID, ContractID);
                }

                nameList.add(item);
            }
            break;
        }
        PbLog.i(logTag, "end parseSortStockData");
        return nameList;
    }
    /**
     * Same tab switch as selectGroup, used by embedded-mode clicks and by pageId navigation. It
     * also scrolls the tab strip to the tab but leaves the sliding sub-menu as it is. Before the
     * column headers exist it records only the position and sub-menu, and loads nothing.
     */
    public void procTitleClick(int position) {
        if (groupAdapter != null) {
            groupAdapter.setSeclection(position);
        }

        groupListView.scrollToIndex(position);
        if(fromMyHQ && mListener!=null){
            mListener.resetToPos();
        }
        mCurrentPosition = position;
        mChosedGroup ="全部";
        mCurrentItem = "全部";
        // Called before buildTitleViews has run, it stops here; the later refreshPageData then
        // loads the recorded tab.
        if (titleViews == null) {
            return;
        }

        for (int i = 0; i < titleViews.length; i++) {
            sortStates[i] = sortNone;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            titleViews[i].setCompoundDrawables(null, null, drawable, null);

        }
        loadGroupData(mCurrentPosition);
        visibleStart = 0;
        needScrollTop = true;
        if (mChildDataMap.size() <= 1) {
            tv_public_head_left.setVisibility(View.INVISIBLE);
        } else {
            tv_public_head_left.setVisibility(View.VISIBLE);
            tv_public_head_left.setText("全部");
        }
        if (mCurrentPosition != ZLHY_INDEX) {
            if (mChildDataMap.size() > 0) {
                currentItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : mChildDataMap.entrySet()) {
                    currentItems.addAll(entry.getValue());
                }
            }
        }
        refreshListView();
        subscribeQuote(null);
    }
    /**
     * Applies a pageId from the activity's intent. The intent is replaced with an empty one when
     * pageId is positive, so the same request is not applied on the next resume.
     */
    public void getGotoPageInfo() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int pageId = bundle.getInt("pageId");
            changePageByPageId(pageId);
            // A missing pageId reads as 0, and 0 maps to no tab in changePageByPageId.
            if (pageId > 0) {
                mActivity.setIntent(new Intent());
            }
        }
    }
    /**
     * Embedded-mode variant: it leaves the intent in place, so repeats are stopped only by
     * lastPageIndex.
     */
    public void getWhGotoPageInfo() {
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int pageId = bundle.getInt("pageId");
            changePageByPageId(pageId);
        }
    }

    /**
     * Maps each known pageId to a member id and finds the tab whose mIds parses to it. Unknown
     * ids, such as 801306, give -1 and change nothing.
     */
    public void changePageByPageId(int pageId) {
        int memberId = -1;
        int index = -1;
        switch (pageId) {
            case 801301:
                memberId = 602;
                index = findGroupIndexById(memberId);
                break;
            case 801302:
                memberId = 805;
                index = findGroupIndexById(memberId);
                break;
            case 801303:
                memberId = 806;
                index = findGroupIndexById(memberId);
                break;
            case 801304:
                memberId = 808;
                index = findGroupIndexById(memberId);
                break;
            case 801305:
                memberId = 807;
                index = findGroupIndexById(memberId);
                break;
            case 801308:
                memberId = 820;
                index = findGroupIndexById(memberId);
                break;
            default:
                index = -1;
                break;
        }
        // A tab already chosen by an earlier pageId is not chosen again, even if the user has
        // since moved to another tab. For example, 801302 maps to 805; if that is tab 2 and
        // lastPageIndex is -1, tab 2 is opened once.
        if (index >= 0 && lastPageIndex != index) {
            lastPageIndex = index;
            if (mCurrentPosition != index) {
                procTitleClick(index);
            }
        }
    }

    /**
     * Returns the first tab whose mIds, parsed as a number and truncated to int, equals id, or -1
     * when none matches.
     */
    private int findGroupIndexById(int id) {
        if (qhSettingList == null) {
            qhSettingList = PbGlobalData.getInstance().getQHsettingList();
        }
        for (int i = 0; i < qhSettingList.size(); i++) {
            PbCUserMarket marketItem = qhSettingList.get(i);
            int memberId = (int) PbSTD.StringToDouble(marketItem.mIds);
            if (id == memberId) {
                return i;
            }
        }
        return -1;
    }

    /**表头标题点击排序
     *
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        /**
         * Filled on each click by looking views up by name; only the first 17 slots are used.
         */
        TextView[] itemViews = new TextView[18];
        @Override
        public void onClick(View v) {
            // The clicked view is matched by id against item2 to item18 in order; matching "item"
            // + (i + 1) gives column i - 1, the same index buildTitleViews assigned.
            for (int i = 1; i < 18; i++) {
                String fmt = "item%d";
                String istr = String.format(fmt, i + 1);
                itemViews[i-1] = (TextView) contentView.findViewById(mActivity.getResources().getIdentifier(istr, "id", mActivity.getPackageName()));
                if (v.getId() == itemViews[i-1].getId()) {
                    sortFieldById(i-1, itemViews[i-1]);
                    return;
                }
            }

        }
    }

    @Override
    public void onScrollStoped(){

    }
}
