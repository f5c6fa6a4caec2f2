/*
 * Shows a list of quotes that the user can sort by column, for one of several page kinds chosen by
 * the KEY value in the starting intent's STOCKBUNDLE. Startup runs onPreCreated, then initView to
 * size the header cells, then initData, which builds the adapter over the shared stockItems list,
 * fills that list through loadStockList and builds the long-press menu. When the page resumes,
 * when scrolling stops and when a pull-to-refresh runs, the code subscribes and queries base data
 * for a window of rows bounded by firstIndex and lastIndex. Clicking a header cycles that column
 * through ascending, descending and unsorted; each sorted state sends a request with function 30.
 * mHandler accepts a sort reply only when its request number matches a slot in mRequestCode. The
 * reply replaces the rows, and mHandler then redraws visible rows that have new pushed data, while
 * every registered horizontal scroll view follows the one being touched.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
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
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 排序行情列表页面
 */
public class PbHQPaiXuActivity extends PbBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback {

    protected static final String TAG = "PbHQPaiXuActivity";

    /**
     * Every horizontal scroll view registered through addHViews. onScrollChanged copies the offset
     * of the touched view to all the others, so the header and the rows scroll together. The first
     * entry is the header, which is registered in initView, and later views start at its offset.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();

    public String mChosedGroup;
    public static final String ALLINDEX = "全部";
    /**
     * ownerId and receiverId are both set to 801107 in initView and again in initData. Every quote
     * request and every self-stock add or delete passes them as the owner and the receiver.
     */
    private int ownerId;
    private int receiverId;
    private TextView titleText;
    /**
     * Holds the quote service and is filled lazily. Each request method asks the platform for
     * "PbModuleHQ" only while mModuleObj is still null, and returns without sending anything if it
     * is still null after that query.
     */
    private PbModuleObject hqModule;
    /**
     * The row list given to the adapter in initData. Every loader clears and refills this same
     * instance instead of assigning a new list, then calls notifyDataSetChanged.
     */
    private ArrayList<PbNameTableItem> stockItems;
    /**
     * MENU_TEXTS and MENU_IDS are parallel arrays for the long-press menu: the text at each
     * position goes with the id at the same position. onMenuItemClick switches on these ids: 100
     * toggles the self-stock entry, 101 buys and 102 sells.
     */
    private static final String[] MENU_TEXTS = new String[] {"删自选", "快买", "快卖"};
    private static final int[] MENU_IDS = new int[] {100, 101, 102};
    /**
     * List控件
     */
    private PbTListView listView;
    View headView;
    private PbTOfferHQRightListAdapter adapter;
    /**
     * Number of column settings passed to the adapter. Kinds 5 and 8 use the GP title settings and
     * every other kind uses the GPZS ones, matching the choice made in reloadTitlesIfChanged and
     * buildTitleViews.
     */
    private int titleCount;
    /**
     * Scratch field shared by requestSortByGroup and loadGeGuData. After either method runs, it
     * holds the menu list of the last market in userMarkets.
     */
    private ArrayList<PbCUserMarketMenu> marketMenus; // 当前项属性设置
    /**
     * firstIndex and lastIndex mark the data window that gets subscribed, with lastIndex
     * exclusive. onScroll sets them, and the request methods widen lastIndex to at least
     * firstIndex + MIN_REQUEST_COUNT.
     */
    private int firstIndex = 0;// 第一项索引值
    private int lastIndex = 20;// 最后一项索引值
    /**
     * Set to the size of the list that the last subscribe or base-data query used. onScroll caps
     * lastIndex with it, so before the first request the cap is -1 and the next request widens the
     * window again.
     */
    private int totalCount = 0;// 总item个数
    private static final int SORT_ORDER_ASC = 0;
    private static final int SORT_ORDER_DESC = 1;
    /**
     * 每次请求的最少条目数
     */
    private static final int MIN_REQUEST_COUNT = 15;
    /**
     * Page kind taken from the KEY extra. Kinds 1 and 2 each load one name table, 3 and 4 load
     * index lists, 5 loads a sector's members and 8 loads a rule-based ranking set. Any other
     * value takes the default branch of loadStockList.
     */
    private int paiXuKind = 1;
    private PbCHScrollView headScrollView;
    /**
     * Request numbers returned by the quote service. Slot 0 is written by both
     * subscribeVisibleItems and requestZQStockInfo, slot 1 by requestGeneralData and slot 2 by
     * requestGeneralDataByGroup. mHandler accepts a sort reply only if its request number equals
     * slot 1 or slot 2.
     */
    public int[] mRequestCode;
    private ImageView backButton;
    private ImageView searchButton;

    /**
     * Market settings, assigned only by loadGeGuData. requestSortByGroup returns without sending
     * while this is null, so for kind 8 the rows must be loaded before any group sort.
     */
    private ArrayList<PbCUserMarket> userMarkets;
    /**
     * Pull-to-refresh handler. It waits one second on a background thread, subscribes the current
     * window from that thread, then on the UI thread redraws the list and ends the refresh state
     * of the list view.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The one-second pause blocks only the worker thread. If the sleep is
                        // interrupted, the stack trace is printed and the subscription still runs.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on the AsyncTask worker thread, so it reads stockItems and the index
                    // window and writes lastIndex and totalCount outside the UI thread.
                    subscribeVisibleItems(null);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    onRefreshFinished(result);
                };

                // Reached through onPostExecute, so it runs on the UI thread, where the adapter
                // and list view may be touched.
                protected void onRefreshFinished(Void result) {
                    adapter.notifyDataSetChanged();
                    ((PbTListView) listView).onRefreshComplete();
                };

            }.execute(null, null, null);
        }
    };

    @Override
    public void onPreCreated() {
        // The layout must be set before initView looks up views. initView must also run before
        // initData, because initData and loadStockList use listView, titleText and the header
        // cells.
        super.onPreCreated();
        setContentView(R.layout.pb_hq_listview_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        initView();
        initData();
    }

    public void initView() {
        receiverId = 801107;
        ownerId = 801107;
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchButton = (ImageView) findViewById(R.id.img_public_head_right_search);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        listView = (PbTListView) findViewById(R.id.listView1);
        ((PbTListView) listView).setOnScrollListener(this);
        ((PbTListView) listView).setonRefreshListener(refreshListener);
        // The header starts at its left edge, so only the right arrow is shown at first. The
        // onScrollTo callbacks then switch the arrows as the header moves.
        leftArrow = (ImageView) findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.pb_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);
        headView = findViewById(R.id.hv_head);
        // The first header cell takes 3/9 of the screen width and each other cell takes 2/9. For
        // example, on a 1080-pixel-wide screen the first cell is 360 px and each other cell is 240
        // px.
        int width = PbViewTools.getScreenSize(this).widthPixels;
        View view = findViewById(R.id.item1);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * 3 / 9;
        view.setLayoutParams(params);
        // Resolves the cells item2 through item23 by resource name, so the layout must contain all
        // 22 of them. If one is missing, itemView is null at the next line.
        for (int i = 1; i < 22 + 1; i++) {
            String stringarry = String.format("item%d", i + 1);
            View itemView = headView.findViewById(getResources().getIdentifier(stringarry, "id", getPackageName()));
            ViewGroup.LayoutParams params2 = itemView.getLayoutParams();
            params2.width = width * 2 / 9;
            itemView.setLayoutParams(params2);
        }
        headScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView_qh);
        // The header is registered first, which makes it entry 0 of mHScrollViews. addHViews then
        // uses its offset as the starting scroll position of every later row.
        addHViews(headScrollView);
    }

    public void initData() {

        mPagerId = 801107;
        // mBaseHandler points at this page's handler. onScrollStateChanged clears it during a
        // touch scroll and restores it when scrolling stops.
        mBaseHandler = mHandler;
        receiverId = 801107;
        ownerId = 801107;
        stockItems = new ArrayList<PbNameTableItem>();
        mRequestCode = new int[3];
        // The starting intent must carry a STOCKBUNDLE bundle; otherwise getInt fails on null. Its
        // KEY value decides how rows are loaded and which column set is used.
        Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");

        paiXuKind = bundle.getInt("KEY");

        if (paiXuKind == 5 || paiXuKind == 8) {
            titleCount = PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size();
        } else {
            titleCount = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ().size();
        }

        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), getApplicationContext(),
                null,
                stockItems, false, titleCount, ownerId, this);
        // The adapter is set before loadStockList, because the loaders call notifyDataSetChanged
        // on it.
        listView.setAdapter(adapter);
        loadStockList();
        // Builds the menu and creates selectedCode. This must happen before the long-press
        // listener is attached, because onItemLongClick writes into selectedCode and shows
        // menuWindow.
        updatePageMonitor();
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Looks through titleSettings for the column whose id equals field, so reloadTitlesIfChanged
     * must have filled titleSettings first. On a match, it sets that column's state so the shift
     * in sortFieldById lands on the wanted direction. With desc true the state is set to 2, which
     * shifts to 1 and sends a descending request (order 1). With desc false the state is set to 0,
     * which becomes 4, then 2, and sends an ascending request (order 0).
     */
    public void sortByOuter(String field, boolean desc, int paiXu) {
        int index = 0;
        for (Iterator iterator = this.titleSettings.iterator(); iterator.hasNext();) {
            PbMyTitleSetting titleSetting = (PbMyTitleSetting) iterator.next();
            if (titleSetting.id.equalsIgnoreCase(field)) {
                // Column position index maps to the cell item(index+2), the same mapping
                // buildTitleViews uses when it fills sortTitleViews.
                String stringarry = String.format("item%d", index + 2);// 动态添加的方式
                TextView name_tv = (TextView) headView.findViewById(getResources().getIdentifier(stringarry, "id",
                        getPackageName()));
                if (desc) {
                    sortStates[index] = stateAsc;
                } else {
                    sortStates[index] = stateNone;
                }
                sortFieldById(index, name_tv);
                break;
            } else {
                // Runs for each column passed before the match, so a match at position 3 first
                // sends three group requests. If no column matches, one request goes out per
                // column and no header icon changes. paiXu 0 sends order 1 with field 62, 3 sends
                // order 1 with 65, 6 sends order 1 with 1021, and 101 sends order 0 with 62.
                switch (paiXu) {
                    case 0:
                        requestSortByGroup(1, 62);
                        break;
                    case 3:
                        requestSortByGroup(1, 65);
                        break;
                    case 6:
                        requestSortByGroup(1, 1021);
                        break;
                    case 101:
                        requestSortByGroup(0, 62);
                        break;
                    default:
                        break;
                }
            }

            index++;
        }
    }

    /**
     * 默认排序,并为第paiXu项添加排序符号
     * 
     * @param paiXu
     */
    private void requestDefaultSort(int paiXu) {
        // Maps the TOP_FIELD_ID of a kind 8 page to a column id and a direction: 0, 3 and 6 sort
        // descending and 101 sorts ascending. Any other id leaves the list in rule order with no
        // request sent.
        switch (paiXu) {
            case 0:
                sortByOuter("23", true, 0);
                break;
            case 3:
                sortByOuter("25", true, 3);
                break;
            case 6:
                sortByOuter("15", true, 6);
                break;
            case 101:
                sortByOuter("23", false, 101);
                break;
            default:
                break;
        }
    }

    /**
     * Joins the rules of every menu of every market into one list, so a single request covers the
     * whole kind 8 set. The order and sort field are sent unchanged.
     */
    public void requestSortByGroup(int order, int sortfield) {
        ArrayList<PbCUserMarketMenuRule> infoList = new ArrayList<PbCUserMarketMenuRule>();
        if (userMarkets == null) {
            return;
        }
        int iCount = userMarkets.size();
        for (int i = 0; i < iCount; i++) {

            marketMenus = userMarkets.get(i).getMarketMenuList();
            int iiCount = marketMenus.size();
            for (int j = 0; j < iiCount; j++) {
                infoList.addAll(marketMenus.get(j).mRules);
            }
        }

        requestGeneralDataByGroup(infoList, order, sortfield); // 根据分组请求数据
    }

    /**
     * Builds the group sort request and sends it with function 30. The body holds key "2" for the
     * order, key "3" for the sort field and key "4" for an array with one entry per rule; each
     * entry has the market id under "5" and the group offset under "7". The returned request
     * number goes to slot 2, which is how mHandler recognises the reply.
     */
    public void requestGeneralDataByGroup(ArrayList<PbCUserMarketMenuRule> infoList, int order, int sortfield) {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {
            return;
        }
        PbJSONArray jDlist = new PbJSONArray();
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("2", PbSTD.IntToString(order), false);
        jObject.put("3", PbSTD.IntToString(sortfield), false);
        int sCount = infoList.size();
        for (int i = 0; i < sCount; i++) {
            PbCUserMarketMenuRule info = infoList.get(i);
            PbJSONObject jSInfo = new PbJSONObject();
            jSInfo.put("5", info.mMarketID, false);

            // Parses the rule's market id string as an int, narrows it to short for the offset
            // lookup, then turns the numeric result into a string by joining it to an empty
            // string.
            String sGroupOffset = "" + PbHQDataManager.getInstance()
                    .getMarketGroupOffset((short) PbSTD.StringToInt(info.mMarketID), info.mGroupCode);
            jSInfo.put("7", sGroupOffset, false);
            jDlist.add(jSInfo.getString());
        }
        jObject.put("4", jDlist.getString(), true);
        String content = jObject.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(ownerId, receiverId,
                    30, content);

        }

    }

    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * The loop stops at the shorter of the two menu arrays, so a text without a matching id, or an
     * id without a matching text, gets no item.
     */
    private void updatePageMonitor() {
        // 初始化长按菜单
        selectedCode = new PbCodeInfo();

        menuItems = new ArrayList<PbQuickTradeMenuItem>(MENU_TEXTS.length);
        for (int i = 0, size = MENU_TEXTS.length; i < size && i < MENU_IDS.length; i++) {
            PbQuickTradeMenuItem md = new PbQuickTradeMenuItem();
            md.menuText = MENU_TEXTS[i];
            md.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            md.menuId = MENU_IDS[i];

            md.menuTextColor = getResources().getColor(R.color.pb_color15);
            // The font dimension is read in pixels and converted to dip before it is stored on the
            // menu item.
            md.menuTextSize = PbViewTools.px2dip(this, getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(md);
        }
        menuWindow = new PbQuickTradeMenuWindow(this, menuItems);
        menuWindow.setMenuClickCallback(this);

    }

    private PbQuickTradeMenuWindow menuWindow;// 悬浮菜单的弹框
    /**
     * Created once in updatePageMonitor. Each long press overwrites its fields, and the menu
     * actions read the code from it.
     */
    private PbCodeInfo selectedCode;// 点击item的信息
    private ArrayList<PbQuickTradeMenuItem> menuItems;// 菜单项
    /**
     * Set on each long press from the self-stock manager and flipped after a successful add or
     * delete. It decides which branch menu id 100 takes.
     */
    private boolean isSelfStock = false;// 是否已在自选中

    /**
     * Fills stockItems according to paiXuKind and sets the page title. For kinds 1 and 2 and the
     * default branch, loadTableStocks keeps only index or index-future entries of one name table.
     * If that table is null, loadTableStocks returns before clearing, so the old rows stay.
     */
    private void loadStockList() {
        switch (paiXuKind) {
            case 1: {
                titleText.setText(getString(R.string.IDS_shangzzhizhu));
                PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable((short) 1000);
                loadTableStocks(paiXuKind, pbnametable);
            }
                break;
            case 2: {
                titleText.setText(getString(R.string.IDS_szzhishu));
                PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable((short) 1001);
                loadTableStocks(paiXuKind, pbnametable);
            }
                break;
            case 3: {
                titleText.setText(getString(R.string.IDS_gzqh));
                // Collects the distinct name tables of the markets in the list. contains stops the
                // same table from being added twice, and loadIndexStocks then takes every index
                // entry of those tables, not only the listed codes.
                ArrayList<PbCodeInfo> list = PbGlobalData.getInstance().getGNZhiGZQHArray();
                ArrayList<PbNameTable> nametables = new ArrayList<PbNameTable>();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    PbCodeInfo info = list.get(i);
                    PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                    if (!nametables.contains(pbnametable)) {
                        nametables.add(pbnametable);
                    }
                }
                loadIndexStocks(paiXuKind, nametables);
            }
                break;
            case 4: {
                titleText.setText(getString(R.string.IDS_quanqiu));
                ArrayList<PbCodeInfo> list = PbGlobalData.getInstance().getGuZhiQQArray();
                ArrayList<PbNameTable> nametables = new ArrayList<PbNameTable>();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    PbCodeInfo info = list.get(i);
                    PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                    if (!nametables.contains(pbnametable)) {
                        nametables.add(pbnametable);
                    }
                }
                loadIndexStocks(paiXuKind, nametables);
            }
                break;
            case 5: { // 板块成分股
                // The sector code and name come from the same STOCKBUNDLE that initData read. Each
                // member is looked up by market and code, and all matching name-table items are
                // added.
                Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
                String bkcode = bundle.getString("BKCODE");
                String bkname = bundle.getString("BKNAME");
                ArrayList<PbCodeInfo> list = PbGlobalData.getInstance().getZQBKStocks(bkcode);

                titleText.setText(bkname);
                stockItems.clear();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    PbCodeInfo info = list.get(i);
                    PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                    // Members whose market has no name table are skipped.
                    if (pbnametable == null) {
                        continue;
                    }
                    ArrayList<PbNameTableItem> nametables = pbnametable.getDataByCode(info.MarketID, info.ContractID);
                    stockItems.addAll(nametables);
                }

                adapter.notifyDataSetChanged();
            }
                break;
            case 8: { // 个股排行
                // For kind 8 the rows come from the market rules. The header must be built before
                // requestDefaultSort, because sortByOuter walks titleSettings and sortFieldById
                // uses sortStates and sortTitleViews.
                Bundle bundle = getIntent().getParcelableExtra("STOCKBUNDLE");
                String fieldname = bundle.getString("TOP_FIELD_NAME");
                bundle.getShort("TOP_FIELD_SORTFIELED");
                short fieldid = bundle.getShort("TOP_FIELD_ID");
                titleText.setText(fieldname);

                stockItems.clear();

                ArrayList<PbNameTableItem> geguData = loadGeGuData();
                if (geguData != null) {
                    stockItems.addAll(geguData);
                }
                reloadTitlesIfChanged();
                requestDefaultSort((int) fieldid);
            }
                break;
            default: {
                titleText.setText(getString(R.string.IDS_shangzzhizhu));
                PbGlobalData.getInstance().getGuZhiQQArray();
                PbNameTable pbnametable = PbHQDataManager.getInstance().getNameTable((short) 1001);
                loadTableStocks(paiXuKind, pbnametable);
            }
                break;
        }
    }

    /**
     * Walks market settings, then menus, then rules. A rule of category MarketAndCode adds the
     * items for one code, MarketAndGroup adds one group and Market adds a whole market. Other
     * categories, rules whose market id is not above 0 and markets without a name table add
     * nothing. An item reached by several rules is added once per rule. The method returns null
     * only when there are no settings, and an empty list when no rule matched.
     */
    public ArrayList<PbNameTableItem> loadGeGuData() {
        ArrayList<PbNameTableItem> result = new ArrayList<PbNameTableItem>();
        userMarkets = PbGlobalData.getInstance().getGPsettingList();

        if (userMarkets == null) {
            return null;
        }
        int iCount = userMarkets.size();
        for (int i = 0; i < iCount; i++) {
            PbCUserMarket cUserMarket = userMarkets.get(i);
            String marketName = cUserMarket.mName;
            marketMenus = cUserMarket.getMarketMenuList();
            int count2 = marketMenus.size();
            for (int j = 0; j < count2; j++) {
                PbCUserMarketMenu cUserMarketMenu = marketMenus.get(j);
                ArrayList<PbCUserMarketMenuRule> rules = cUserMarketMenu.mRules;
                for (PbCUserMarketMenuRule rule : rules) {
                    // The parsed id is narrowed to short before the positive check, so only values
                    // that stay positive after narrowing pass.
                    Short marketid = (short) PbSTD.StringToInt(rule.mMarketID);
                    if (marketid > 0) {
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketid);
                        if (nameTable == null) {
                            continue;
                        }
                        String group = rule.mCategory;
                        if (group.equalsIgnoreCase("MarketAndCode")) // 为一个代码
                        {
                            ArrayList<PbNameTableItem> array = nameTable.getDataByCode(marketid, rule.mCode);
                            result.addAll(array);
                        } else if (group.equalsIgnoreCase("MarketAndGroup"))
                        // 为一个分组，其含部分商品
                        {
                            ArrayList<PbNameTableItem> array = nameTable.getDataByGroup(marketid, rule.mGroupCode);
                            result.addAll(array);
                        } else if (group.equalsIgnoreCase("Market"))
                        // 为一个市场
                        {
                            result.addAll(nameTable.getData(marketid));
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kind 8 does nothing here, so its quotes refresh only when scrolling stops, when a sort
        // reply arrives or when a column returns to unsorted. Other kinds rebuild the header only
        // if the settings changed, then subscribe and query base data for the current window.
        if (paiXuKind != 8) {
            reloadTitlesIfChanged();
            subscribeVisibleItems(null);
            requestZQStockInfo(stockItems, null);
        }
    }

    /**
     * The three edge callbacks show an arrow only for a direction in which the header can still
     * scroll.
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
     * l and t are the offsets of the view that moved. mTouchView is the view the user is dragging,
     * and every other registered view is smoothly scrolled to match it.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (PbCHScrollView scrollView : mHScrollViews) {
            // 防止重复滑动
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is idle and state 1 is a touch scroll. A fling (state 2) leaves mBaseHandler as
        // it is. While a finger drags the list, mBaseHandler is null; when scrolling stops, the
        // handler is restored and the new window is subscribed and queried.
        if (scrollState == 0) // 停止
        {
            mBaseHandler = mHandler;
            subscribeVisibleItems(null);
            requestZQStockInfo(stockItems, null);
        } else if (scrollState == 1) {
            mBaseHandler = null;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 of the list is the refresh header, hence the minus one. For example, with
        // firstVisibleItem 5, 10 visible rows and totalCount 40, firstIndex becomes 4 and
        // lastIndex 15. With totalCount 12, lastIndex is capped at 11.
        firstIndex = Math.max(firstVisibleItem - 1, 0);// listview中可见的起始部分
        lastIndex = firstVisibleItem + visibleItemCount;// listview中可见的终止部分
        if (lastIndex >= totalCount) {
            lastIndex = totalCount - 1;
        }
    }

    /**
     * The column settings used for the last header build. It stays null until the first build, so
     * the first reloadTitlesIfChanged always builds.
     */
    private ArrayList<PbMyTitleSetting> titleSettings = null;

    /**
     * Compares the current column settings with the last ones, element by element, using isEQuqla.
     * A different size, any unequal element or no previous build leads to buildTitleViews;
     * otherwise the header is left as it is.
     */
    private void reloadTitlesIfChanged() {
        headView = (LinearLayout) findViewById(R.id.hv_head);

        ArrayList<PbMyTitleSetting> newtitleSettings;
        if (paiXuKind == 5 || paiXuKind == 8) {
            newtitleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        } else {
            newtitleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
        }
        boolean isSame = false;

        if (titleSettings != null) {
            if (titleSettings.size() == newtitleSettings.size()) {
                isSame = true;
                for (int i = 0, size = newtitleSettings.size(); i < size; i++) {
                    if (!newtitleSettings.get(i).isEQuqla(titleSettings.get(i))) {
                        isSame = false;
                        break;
                    }
                }
            }
        }

        if (isSame) {
            return;
        }

        buildTitleViews();

    }

    /**
     * sortStates holds one state per column, and sortFields holds each column's numeric sort
     * field, parsed from the setting's sortType. Both arrays are reallocated with titleSettings on
     * each build.
     */
    private int[] sortStates;
    private int[] sortFields;
    private int stateNone = 0;// 不排序
    /**
     * The state values are chosen so that shifting right by one walks the sort cycle: 4 becomes 2
     * (ascending), 2 becomes 1 (descending) and 1 becomes 0 (unsorted).
     */
    private int stateAsc = 2;// 增序
    private int stateDesc = 1;// 降序
    private int stateFirst = 4;// 第一次
    private TextView[] sortTitleViews;

    /**
     * 创建标题列
     */
    private void buildTitleViews() {
        // 获取标题集合

        if (paiXuKind == 5 || paiXuKind == 8) {
            titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        } else {
            titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
        }
        int count = titleSettings.size();
        sortTitleViews = new TextView[count];
        sortFields = new int[count];
        sortStates = new int[count];
        // With exactly three columns, both arrows are hidden.
        if (count == 3) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // 先将布局隐藏
        for (int i = 1; i < titleSettings.size(); i++) {
            String stringarry = String.format("item%d", i + 1);
            TextView itemView = (TextView) headView.findViewById(getResources().getIdentifier(stringarry, "id",
                    getPackageName()));
            itemView.setVisibility(View.GONE);
        }
        int index = 1;
        for (Iterator iterator = this.titleSettings.iterator(); iterator.hasNext();) {
            PbMyTitleSetting titleSetting = (PbMyTitleSetting) iterator.next();
            String stringarry = String.format("item%d", index + 1);// 动态添加的方式
            TextView name_tv = (TextView) headView.findViewById(getResources().getIdentifier(stringarry, "id",
                    getPackageName()));
            String name = titleSetting.name;// 标题栏名字
            if (name != null && !name.isEmpty()) {
                name_tv.setText(name);
                name_tv.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params2 = name_tv.getLayoutParams();
            int width = PbViewTools.getScreenSize(this).widthPixels;
            params2.width = width * 2 / 9;
            name_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (paiXuKind == 5 || paiXuKind == 8) {
                Drawable drawable = getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                name_tv.setCompoundDrawables(null, null, drawable, null);
                // sortType must be a decimal integer string, or Integer.valueOf throws. The column
                // at setting position index-1 is the cell item(index+1).
                sortFields[index - 1] = Integer.valueOf(titleSetting.sortType);
                sortStates[index - 1] = stateNone;
                sortTitleViews[index - 1] = name_tv;
            }
            index++;
        }
        if (paiXuKind == 5 || paiXuKind == 8) {
            TextView[] titleViews = sortTitleViews;
            for (TextView tv : titleViews) {
                tv.setOnClickListener(new OnNeedSortFieldClickListener());
            }
        }
    }

    /**
     * Reads the "Data" array and uses the first element that has a "Rank" array; the break makes
     * later elements ignored. Each rank entry gives a market id under "11" and a contract under
     * "10", and other details are copied from the market's name table when it exists. The method
     * returns null when jData, "Data" or every "Rank" is missing. An empty "Rank" gives an empty
     * list, and mHandler then clears the rows.
     */
    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
        PbLog.i(TAG, "Start parseSortStockData");

        if (jData == null) {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray dataArray = (JSONArray) jData.get("Data");
        if (dataArray == null) {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return null;
        }
        ArrayList<PbNameTableItem> infoList = null;
        int iCount = dataArray.size();
        for (int i = 0; i < iCount; i++) {
            JSONObject jDataSInfo = (JSONObject) dataArray.get(i);
            JSONArray items = (JSONArray) jDataSInfo.get("Rank");
            if (items == null) {
                continue;
            }
            int iiCount = items.size();
            infoList = new ArrayList<PbNameTableItem>(iiCount);
            for (int j = 0; j < iiCount; j++) {
                JSONObject jInfo = (JSONObject) items.get(j);
                short marketid = (short) PbSTD.StringToInt(jInfo.getAsString("11"));
                String contractid = jInfo.getAsString("10");
                PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketid);

                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = marketid;
                item.ContractID = contractid;
                if (table != null) {
                    table.getItemData(item, marketid, contractid);
                }

                infoList.add(item);
            }
            break;
        }
        PbLog.i(TAG, "end parseSortStockData");
        return infoList;

    }

    /**
     * A new view starts at the scroll offset of the first registered view. The scrollTo is posted
     * to the list's message queue, so it runs after this call returns rather than immediately.
     * Observer scroll views also report scroll stops back to this activity.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        if (!mHScrollViews.isEmpty()) {
            final int scrollX = mHScrollViews.get(0).getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });

            }
        }
        mHScrollViews.add(hScrollView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) hScrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Each clickable header cell gets its own instance. On a click it resolves item2 through
     * item23 and matches the clicked view's id; cell item(i+1) maps to column position i-1, the
     * same mapping used in buildTitleViews.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] titleViews = new TextView[22 + 1];

        @Override
        public void onClick(View v) {

            for (int i = 1; i < 22 + 1; i++) {
                String stringarry = String.format("item%d", i + 1);// 动态添加的方式
                titleViews[i - 1] = (TextView) headView.findViewById(getResources().getIdentifier(stringarry, "id",
                        getPackageName()));
                if (v.getId() == titleViews[i - 1].getId()) {
                    sortFieldById(i - 1, titleViews[i - 1]);
                    if (paiXuKind == 8) {
                        PbHQPaiXuActivity.this.titleText.setText("个股排序");
                    }
                    return;
                }
            }
        }

    }

    /**
     * Subscribes pushed quotes for the current window. A short window is widened to
     * MIN_REQUEST_COUNT rows. For example, firstIndex 4 with lastIndex 10 becomes lastIndex 19,
     * which covers rows 4 to 18, or rows 4 to 11 when there are only 12 items. The body lists the
     * market under "2" and the contract under "3" inside key "1". Every call site passes null for
     * content, so the built body is always the one sent.
     */
    private void subscribeVisibleItems(String content) {
        if (stockItems == null) {
            return;
        }
        int count = stockItems.size();
        if (count <= 0) {
            return;
        }

        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {
            return;
        }
        ArrayList<PbNameTableItem> reqTableItems = new ArrayList<PbNameTableItem>();
        if (lastIndex < firstIndex + MIN_REQUEST_COUNT) {
            lastIndex = firstIndex + MIN_REQUEST_COUNT;
        }
        // totalCount and the widened lastIndex stay in the fields, so onScroll and mHandler see
        // the values last used here.
        totalCount = stockItems.size();
        for (int i = firstIndex; i < totalCount && i < lastIndex; i++) {
            reqTableItems.add(stockItems.get(i));
        }

        PbJSONArray jDlist = new PbJSONArray();
        int iCount = reqTableItems.size();
        for (int i = 0; i < iCount; i++) {
            PbNameTableItem tableItem = reqTableItems.get(i);
            PbJSONObject jSInfo = new PbJSONObject();
            jSInfo.put("2", PbSTD.IntToString(tableItem.MarketID), false);
            jSInfo.put("3", tableItem.ContractID, false);
            jDlist.add(jSInfo.getString());
        }
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("1", jDlist.getString(), true);
        if (content == null) {
            content = jObject.toJSONString();
        }
        PbLog.d("HQPush request");
        if (hqModule.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(ownerId, receiverId, 0,
                    content);

        }
        PbLog.i(TAG, content);

    }

    /**
     * Same window logic as subscribeVisibleItems, but applied to the given list and sent as a
     * base-data query with function 2. The body uses key "2" for the list and keys "3" and "4" for
     * market and contract. totalCount takes the size of the given list.
     */
    public void requestZQStockInfo(ArrayList<PbNameTableItem> infoList, String content) {
        if (infoList == null) {
            return;
        }
        int count = infoList.size();
        if (count <= 0) {
            return;
        }
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {
            return;
        }
        ArrayList<PbNameTableItem> reqTableItems = new ArrayList<PbNameTableItem>();
        if (lastIndex < firstIndex + MIN_REQUEST_COUNT) {
            lastIndex = firstIndex + MIN_REQUEST_COUNT;
        }
        totalCount = infoList.size();
        for (int i = firstIndex; i < totalCount && i < lastIndex; i++) {
            reqTableItems.add(infoList.get(i));
        }

        PbJSONArray jDlist = new PbJSONArray();
        int iCount = reqTableItems.size();
        for (int i = 0; i < iCount; i++) {
            PbNameTableItem tableItem = reqTableItems.get(i);
            PbJSONObject jSInfo = new PbJSONObject();

            jSInfo.put("3", PbSTD.IntToString(tableItem.MarketID), false);
            jSInfo.put("4", tableItem.ContractID, false);
            jDlist.add(jSInfo.getString());
        }
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("2", jDlist.getString(), true);
        if (content == null) {
            content = jObject.toJSONString();
        }
        PbLog.d("HQPush request");
        if (hqModule.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(ownerId, receiverId,
                    2, content);

        }
        PbLog.i(TAG, content);

    }

    /**
     * The back icon closes the page. The search icon opens the stock search page on top of it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.img_public_head_right_search) {
            Intent intent = new Intent();
            intent.setClass(this, PbStockSearchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Keeps every index or index-future item from each table, in table order. A PbStockRecord is
     * filled with only the market, contract and group flag, because those are all that
     * isStockIndexOrIndexFuture needs here.
     */
    private void loadIndexStocks(int flag, ArrayList<PbNameTable> tables) {

        if (tables == null) {
            return;
        }
        stockItems.clear();

        if (tables == null) {
            return;
        }
        int count = tables.size();
        for (int i = 0; i < count; i++) {
            PbNameTable table = tables.get(i);
            int itemCount = table.mCodeTableList.size();
            for (int j = 0; j < itemCount; j++) {

                PbStockRecord record = new PbStockRecord();

                PbNameTableItem item = table.mCodeTableList.get(j);
                record.MarketID = item.MarketID;
                record.ContractID = item.ContractID;
                record.GroupFlag = item.GroupFlag;

                if (PbDataTools.isStockIndexOrIndexFuture(record)) {
                    stockItems.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Takes index or index-future entries from one name table. A null table returns before the
     * clear, so the previous rows remain on screen.
     */
    private void loadTableStocks(int flag, PbNameTable table) {
        if (table == null) {
            return;
        }
        stockItems.clear();

        int count = table.mCodeTableList.size();
        for (int i = 0; i < count; i++) {
            PbStockRecord record = new PbStockRecord();

            PbNameTableItem item = table.mCodeTableList.get(i);
            record.MarketID = item.MarketID;
            record.ContractID = item.ContractID;
            record.GroupFlag = item.GroupFlag;

            if (PbDataTools.isStockIndexOrIndexFuture(record)) {
                stockItems.add(item);
            }

        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Reads functionNO, requestNO and jData from the message bundle. what 1000 is a sort reply and
     * is used only when functionNO is 30 and requestNO matches slot 1 or 2. A null parse keeps the
     * old rows but still resubscribes and queries. what 1002 goes straight to the row refresh, and
     * any other what returns at once.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int functionNo = bundle.getInt("functionNO");
            int requestNo = bundle.getInt("requestNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000: // 排序数据返回
                    if (((mRequestCode[1] == requestNo) || (requestNo == mRequestCode[2]))
                            && functionNo == 30) {
                        ArrayList<PbNameTableItem> datas = parseSortStockData(jData);
                        if (datas != null) {
                            stockItems.clear();
                            stockItems.addAll(datas);
                        }
                        adapter.notifyDataSetChanged();
                        subscribeVisibleItems(null);
                        requestZQStockInfo(stockItems, null);

                    }
                    break;
                case 1002:
                    break;
                default:
                    return;
            }

            // 刷新可见范围内有更新的条目
            int firstIndex = Math.min(listView.getFirstVisiblePosition(), PbHQPaiXuActivity.this.firstIndex);
            int lastIndex = Math.max(listView.getLastVisiblePosition(), PbHQPaiXuActivity.this.lastIndex);
            int iCount = stockItems.size();

            for (int i = firstIndex; i < iCount && i < lastIndex; i++) {
                PbNameTableItem tableItem = stockItems.get(i);
                if (tableItem != null) {
                    PbStockRecord stock = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData_Other().getData(stock, tableItem.MarketID,
                            tableItem.ContractID, true);

                    // Only rows whose record reports a pushed update are redrawn. Child index i +
                    // 1 - first visible position skips the refresh header. For example, with first
                    // visible position 3, row 5 is child 3.
                    if (stock.HQRecord.isbNewUpdated()) {// 是否有推送更新过stock
                        View view = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                        adapter.getView(i, view, listView);

                    }
                }
            }
        }

    };

    /**
     * Sets the icon on the right of the text. setCompoundDrawables draws nothing unless bounds are
     * set, so the intrinsic minimum size is applied first.
     */
    public void setDrawable(int resourse, TextView textView) {
        Drawable drawable = getResources().getDrawable(resourse);// 右图标
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Resets every other column to unsorted with the plain icon, so only one column is sorted at a
     * time. Kind 8 sorts its whole rule set through requestSortByGroup; other kinds send only the
     * current rows through requestGeneralData.
     */
    public void sortFieldById(int index, TextView name_tv) {
        for (int i = 0, len = sortTitleViews.length; i < len; i++) {
            if (index != i) {
                sortStates[i] = stateNone;
                Drawable drawable = getResources().getDrawable(R.drawable.pb_self_xiala);// 右图标设置
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortTitleViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }

        // Repeated clicks on one column go ascending, then descending, then unsorted, then
        // ascending again. An unsorted column is first set to the first state 4, so the shift
        // gives ascending.
        if (sortStates[index] == stateNone) {
            sortStates[index] = stateFirst;
            setDrawable(R.drawable.pb_self_xiala, name_tv);
        }

        sortStates[index] = sortStates[index] >> 1;// 4变2,2变1,1变0
        if (sortStates[index] == stateAsc) {
            setDrawable(R.drawable.pb_zx_img_zdf, name_tv);
            if (paiXuKind != 8) {
                requestGeneralData(0, sortFields[index]);
            } else {
                requestSortByGroup(0, sortFields[index]);
                adapter.notifyDataSetChanged();
            }
        } else if (sortStates[index] == stateDesc) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, name_tv);

            if (paiXuKind != 8) {
                requestGeneralData(1, sortFields[index]);
            } else {
                requestSortByGroup(1, sortFields[index]);
                adapter.notifyDataSetChanged();
            }
        } else if (sortStates[index] == stateNone) {
            setDrawable(R.drawable.pb_self_xiala, name_tv);
            // Back to unsorted: kind 8 rebuilds its rows from the rules and refreshes quotes,
            // while other kinds reload through loadStockList in the original order.
            if (paiXuKind == 8) {
                stockItems.clear();
                ArrayList<PbNameTableItem> geguData = loadGeGuData();
                if (geguData != null) {
                    stockItems.addAll(geguData);
                }
                subscribeVisibleItems(null);
                requestZQStockInfo(stockItems, null);
                adapter.notifyDataSetChanged();
            } else {
                loadStockList();
            }

        }
    }

    /**
     * 按排序字段请求当前列表的排序数据
     * 
     * @param order
     * @param titleType
     */
    public void requestGeneralData(int order, int titleType) {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {
            return;
        }
        PbJSONArray jDlist = new PbJSONArray();
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("2", PbSTD.IntToString(order), false);
        jObject.put("3", PbSTD.IntToString(titleType), false);
        int iCount = stockItems.size();
        for (int i = 0; i < iCount; i++) {
            PbNameTableItem tableItem = stockItems.get(i);
            PbJSONObject jSInfo = new PbJSONObject();
            jSInfo.put("5", PbSTD.IntToString(tableItem.MarketID), false);
            jSInfo.put("6", tableItem.ContractID, false);
            jDlist.add(jSInfo.getString());
        }
        jObject.put("4", jDlist.getString(), true);
        String content = jObject.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(ownerId, receiverId,
                    30, content);
        }
    }

    @Override
    public void onMenuItemClick(int menuId) {
        // The popup is closed before any action runs, so a toast or a new page is not covered by
        // it.
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        switch (menuId) {
            case 100:

            {
                // isSelfStock was set on the long press. Deleting scans the self-stock list for
                // the same market and contract (contract compared without case) and deletes that
                // entry. Adding sends a single-entry list. A result of 0 or more counts as success
                // and flips isSelfStock; -1 and -2 each show their own message.
                if (isSelfStock) {
                    int count = PbSelfStockManager.getInstance().getSelfStockNum();
                    int removeIndex = -1;
                    for (int i = 0; i < count; i++) {

                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (info != null && selectedCode.ContractID.equalsIgnoreCase(info.ContractID)
                                && selectedCode.MarketID == info.MarketID) {
                            removeIndex = i;
                            break;
                        }
                    }
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(removeIndex);

                    int result = PbSelfStockManager.getInstance().delSelfStock(ownerId,
                            receiverId, "3", info);
                    if (result >= 0) // 删除成功
                    {
                        isSelfStock = false;
                        Toast.makeText(this, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else // 没有被收藏
                {
                    ArrayList<PbCodeInfo> infos = new ArrayList<PbCodeInfo>(1);
                    infos.add(selectedCode);
                    int result = PbSelfStockManager.getInstance().addSelfStock(ownerId,
                            receiverId, "3", infos);

                    if (result >= 0) // 添加成功
                    {
                        isSelfStock = true;
                        Toast.makeText(this, "已添加到自选！", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (result == -1) {
                        Toast.makeText(this, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (result == -2) {
                        Toast.makeText(this, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
                break;
            case 101: {
                // Buy and sell open the registration page for visitors without a token when
                // registration must be checked. Otherwise the quote is fetched and the quick trade
                // page opens, buying with true and selling with false. A code that fails isStockZQ
                // does nothing.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID,
                            selectedCode.ContractID, false);
                    if (PbDataTools.isStockZQ(selectedCode.MarketID, selectedCode.GroupFlag)) {
                        PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802101);
                    }
                }
            }
                break;
            case 102: {
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID,
                            selectedCode.ContractID, false);
                    if (PbDataTools.isStockZQ(selectedCode.MarketID, selectedCode.GroupFlag)) {
                        PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802102);
                    }

                }
            }
                break;
            case 103:
            default:
                break;
        }
    }

    /**
     * Copies the pressed row's code into selectedCode, sets menu item 0 to add or delete based on
     * whether the code is already a self stock, and disables buy and sell for sector indexes and
     * indexes. For example, long-pressing list position 1 selects row 0.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (stockItems == null || stockItems.isEmpty()) {
            return false;
        }
        // 列表头部占一个位置
        int itemIndex = stockItems.size() >= 1 ? position - 1 : position;

        PbNameTableItem item = stockItems.get(itemIndex);
        if (item != null) {
            selectedCode.ContractID = item.ContractID;
            selectedCode.ContractName = item.ContractName;
            selectedCode.MarketID = item.MarketID;
            selectedCode.GroupFlag = item.GroupFlag;
            selectedCode.GroupOffset = item.GroupOffset;
            if (menuWindow == null) {
                menuWindow = new PbQuickTradeMenuWindow(PbHQPaiXuActivity.this, menuItems);
                menuWindow.setMenuClickCallback(this);
            }
            menuWindow.setOutsideTouchable(true);
            // Items 1 and 2 are relabeled on each press, so the labels set in updatePageMonitor
            // are replaced after the first long press.
            menuWindow.setMenuItemText(1, "买入");
            menuWindow.setMenuItemText(2, "卖出");
            if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
                isSelfStock = true;
                menuWindow.setMenuItemText(0, "删自选");
            } else {
                isSelfStock = false;
                menuWindow.setMenuItemText(0, "加自选");
            }
            if (PbDataTools.isStockBKIndex(selectedCode.MarketID, selectedCode.GroupFlag)
                    || PbDataTools.isStockIndex(selectedCode.MarketID, selectedCode.GroupFlag)) {
                menuWindow.setButtonEnable(101, false);
                menuWindow.setButtonEnable(102, false);
            } else {
                menuWindow.setButtonEnable(101, true);
                menuWindow.setButtonEnable(102, true);
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int dis = location[1];
            // Places the popup at the left edge, just above the row. For example, a row whose top
            // is at 800 px and whose height is 120 px gives y = 685.
            menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, dis - view.getHeight() + 5);

            return true;
        }
        return false;
    }

    /**
     * Required by the scroll-stop listener interface; a stop needs no action here, because
     * onScrollChanged already keeps the views aligned.
     */
    @Override
    public void onScrollStoped() {

    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType type) {

    }
}
