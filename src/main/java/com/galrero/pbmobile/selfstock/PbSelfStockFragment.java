/*
 * Shows the user's self-selected instruments as a quote table: a fixed name column plus data
 * columns that scroll sideways. A long press on a row opens a menu of quick actions. Each time the
 * page becomes visible, it rebuilds the column headers from the title settings, reloads the codes
 * from PbSelfStockManager into displayList and filters them by market tab. It then subscribes live
 * quotes for the rows around the visible window and for the marquee indices. Quote and trade
 * replies arrive through messageHandler, which redraws changed rows or shows order and enquiry
 * results. Header taps sort displayList in place and restore it from the optionalStocks snapshot;
 * both lists and the sort mode are static, so every instance shares them.
 */
package com.galrero.pbmobile.selfstock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The fragment is itself the title-bar click listener, the list's long-press listener, the startup
 * quote callback, the horizontal scroll observer and the quick-trade menu callback, so all of
 * those events land in methods of this class. The host activity must also implement
 * PbOnSelfFragmentListener, which onAttach checks.
 */
public class PbSelfStockFragment extends PbBaseFragment
        implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        PbStartupDataQuery.AllHQQueryReturnInterface,
        PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback{

    final private static String TAG = "PbSelfStockFragment";

    /**
     * Minimum number of rows, counted from the first visible one, that subscribeHQ subscribes even
     * when fewer rows are on screen.
     */
    private final static int DEFAULT_LOAD_COUNT = 15;

    /**
     * Values passed to setCurrentPropertyUsed and kept in sortModeAlt: 10 is stored with mode 13
     * and 11 with mode 14.
     */
    private static final int SORT_PROPERTY_FROM_MAX = 10;
    private static final int SORT_PROPERTY_FROM_MIN = 11;
    /**
     * sortMode values: 12 leaves displayList in the order loadSelfStockList built it, while 13 and
     * 14 pick the comparator's direction in requestOptionalSorting.
     */
    private static final int SORT_MODE_DEFAULT = 12;
    private static final int SORT_MODE_NORMAL_DESC = 13;
    private static final int SORT_MODE_NORMAL_ASC = 14;

    /**
     * Menu labels, parallel to MENU_IDS by index, so label i triggers id MENU_IDS[i] in
     * onMenuItemClick. The array is static and not final, because initMenuWindow replaces it when
     * isMGL holds; the replacement then stays for every later instance.
     */
    private static String MENU_TEXTS[] = {"删自选", "快买", "快卖", "询价", "预警", "条件单"};
    /**
     * Ids handled by onMenuItemClick: 100 delete, 101 buy, 102 sell, 105 enquiry, 103 alert, 104
     * condition order. Positions 1 and 2 hold buy and sell, which is why onItemLongClick rewrites
     * the text at those two indexes.
     */
    private final static int[] MENU_IDS = {100, 101, 102, 105, 103, 104};

    private PbTListView listView;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    private PbQuickTradeMenuWindow menuWindow;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;

    /**
     * Set in initMenuWindow and read by buildTitleColumns for the column width, so initMenuWindow
     * must run first.
     */
    private DisplayMetrics screenMetrics;
    /**
     * True while no column sort is active; the left title button then shows the edit label and
     * opens the edit page. False while sorted; the same button then cancels the sort.
     */
    private boolean isEditMode;
    private int[] columnIds;
    /**
     * Module and page ids passed to delSelfStock, both 803000 from initData.
     */
    private int selfModuleId;
    private int selfPagerId;
    private PbModuleObject tradeModule;
    /**
     * Copy of the manager's self-stock codes, cleared and refilled on each loadSelfStockList.
     */
    private ArrayList<PbCodeInfo> selfStockCodes;
    // unsorted copy of the display list, restored when sorting is cancelled
    private static ArrayList<PbNameTableItem> optionalStocks;
    /**
     * Wraps displayList itself, so any change to that list appears after notifyDataSetChanged.
     */
    private PbTOfferSelfHQRightListAdapter listAdapter;
    /**
     * Current sort mode (12, 13 or 14), static and read inside the comparator through
     * refreshMonitorPage.
     */
    private static int sortMode = SORT_MODE_DEFAULT;
    private static int sortModeAlt = SORT_MODE_DEFAULT;
    /**
     * Rows the list shows, in display order. It is created once in initMenuWindow and then cleared
     * and refilled in place, so the adapter always holds the same list object.
     */
    private static ArrayList<PbNameTableItem> displayList;
    /**
     * Set when the user leaves for the search or edit page, so requestOptionalSorting retakes its
     * unsorted snapshot even if the row count is unchanged.
     */
    private static Boolean sortListDirty = false;
    /**
     * Set when a sort is cancelled from the title button; the next header tap then starts at the
     * descending state, whatever state that column was left in.
     */
    private boolean resetSortOnNext = false;

    private View rootView;
    private TextView editText;
    private TextView headTitle;
    private ImageView searchIcon;
    private ImageView updateIcon;
    private ImageView RightArrow;
    private ImageView LeftArrow;
    private TextView addStockText;
    /**
     * Header cell whose icon shows the active sort, so a cancel from the title button can reset
     * that icon.
     */
    private TextView activeSortView;
    private PbMarqueeView marqueeView;
    /**
     * Index codes shown by the marquee and also appended to every subscription in subscribeHQ;
     * initMarquee fills this field, and subscribeHQ reads it without a null check.
     */
    private ArrayList<PbCodeInfo> indexCodes;
    private PbModuleObject hqModule;
    /**
     * Market ids tested by isWaiPan.
     */
    public int[] HQ_WAIPAN = {4000, 4001, 5000, 5001, 5002, 5003, 5004, 7000, 8000, 11000, 13000, 13001, 13014, 13015};


    /**
     * Tab labels parallel to marketTabIds. loadSelfStockList filters by the id in
     * currentMarketTab, and 100, the first, keeps every row.
     */
    private String[] marketTabNames = {"全部", "股票", "期货", "期权", "现货", "贵金属", "外汇"};
    private int[] marketTabIds = {100, 101, 102, 103, 104, 105, 106};
    private int currentMarketTab = marketTabIds[0];

    /**
     * Row count used for the empty-state toggle and to clamp lastVisibleIndex.
     */
    private int stockCount = 0;
    /**
     * Visible window reported by the list's scroll listener; subscribeHQ subscribes rows from
     * firstVisibleIndex up to, but not including, lastVisibleIndex.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 20;

    /**
     * Row index of the last long press, already shifted past the list's first row; the menu
     * actions read the item at this index from the adapter.
     */
    private int selectedPosition = -1;

    /**
     * One header cell per title setting; columnFieldIds and columnSortStates hold that column's
     * field id and sort state at the same index.
     */
    private TextView headTextViews[];

    private int[] columnFieldIds;
    private int[] columnSortStates;

    /**
     * Sort states chosen so that one right shift steps a column along: 4 (start) to 2
     * (descending), 2 to 1 (ascending), 1 to 0 (none).
     */
    private int SORT_STATE_NONE = 0;
    private int SORT_STATE_DESC = 2;
    private int SORT_STATE_ASC = 1;
    private int SORT_STATE_INIT = 4;
    /**
     * True while a column sort is active; every path that resets sorting clears it.
     */
    public boolean isZXUPDOWN = false;

    /**
     * Field id the comparator switches on, copied from columnFieldIds when a header starts a sort.
     */
    private int sortFieldId = 5;

    /**
     * Header scroll view, registered with fragmentListener in initHorizontalScroll and scrolled
     * back to the start when the columns are rebuilt.
     */
    private PbCHScrollView hScrollView;
    private PbOnSelfFragmentListener fragmentListener;
    private View headView;
    /**
     * Title settings the header was last built from; isTitleChanged compares the current global
     * settings against this list.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;

    public PbSelfStockFragment()
    {

    }

    /**
     * Returns the static sortMode; the comparator calls it to choose its direction.
     */
    static int refreshMonitorPage()
    {
        return sortMode;
    }

    /**
     * Builds the views in an order where each step relies on the one before. initMenuWindow
     * creates displayList and screenMetrics. initTitleBar finds the arrows and the empty-state
     * text that buildTitleColumns and initListView use. initListView binds the adapter to
     * displayList, and initMarquee fills indexCodes for later subscriptions. mPagerId and
     * mBaseHandler are set first; reOnDismissListener restores the same pair.
     */
    @Override
    public View initView() {
        mPagerId = 803000;
        mBaseHandler = messageHandler;
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_mystock_fragment, null);
        initMenuWindow();
        initTitleBar();
        buildTitleColumns();
        initListView();
        initMarquee();
        return rootView;
    }

    @Override
    public void initData()
    {
        super.initData();

        isEditMode = true;

        selfModuleId = 803000;
        selfPagerId = 803000;
        tradeModule = new PbModuleObject();
        hqModule = new PbModuleObject();
        selfStockCodes = new ArrayList<>();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(!isHidden())
        {
            openAccountActivity();
        }
    }

    /**
     * Refreshes everything the page shows each time it becomes visible. If the title settings
     * changed, the headers and adapter are rebuilt and the header scroll returns to the left edge,
     * since the columns may differ. The tab is reset to all before refreshEmptyState reloads the
     * codes, so filtering uses id 100. subscribeHQ then requests quotes for the new rows, and the
     * alarm query and self-stock sync finish the pass.
     */
    private void openAccountActivity()
    {
        if (this.fragmentListener !=null)
        {
            this.fragmentListener.resetToPosSelf();
            this.LeftArrow.setVisibility(View.INVISIBLE);
        }
        // Attaches the UI listener that PbUIManager holds for mPagerId to the list, again on every
        // show.
        listView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));

        if (this.isTitleChanged())
        {
            buildTitleColumns();
            initListAdapter();
            hScrollView.scrollTo(0,0);
        }
        refreshListView();
        // Set before refreshEmptyState, whose loadSelfStockList reads the tab while filtering.
        currentMarketTab = marketTabIds[0];
        refreshEmptyState();
        subscribeHQ(false);
        queryUnTriggerAlarm();
        // The same sync call also runs when the page is hidden and on pause.
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        if (!hidden)
        {
            openAccountActivity();
        }
        else
        {
            PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    /**
     * Also creates the shared displayList if no earlier instance has, because the adapter built
     * later wraps it. One menu item is built per label, bounded by the shorter of the two arrays.
     * The font size converts the 13 font dimension from pixels to dip.
     */
    private void initMenuWindow()
    {
        if (displayList == null)
        {
            displayList = new ArrayList<PbNameTableItem>();
        }

        // Written into the static array, so the shorter labels stay for every later instance.
        if (PbGlobalData.getInstance().isMGL())
        {
            MENU_TEXTS = new String[]{"删自选", "买", "卖", "询价", "预警", "条件单"};
        }
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        menuItems = new ArrayList<PbQuickTradeMenuItem>(MENU_TEXTS.length);
        for (int i = 0; i < MENU_TEXTS.length && i < MENU_IDS.length; i++)
        {
            PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
            menuItem.menuText = MENU_TEXTS[i];
            menuItem.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = MENU_IDS[i];
            menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            menuItem.menuTextSize = PbViewTools.px2dip(mActivity,
                    mActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }
        menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
        menuWindow.setMenuClickCallback(this);
    }

    /**
     * Finds the title bar views and sends their clicks to onClick. The update icon gets a listener
     * and is then set to GONE, so its branch in onClick runs only if the icon is made visible
     * again elsewhere.
     */
    private void initTitleBar()
    {
        editText = (TextView) rootView.findViewById(R.id.tv_public_head_left);
        headTitle = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        searchIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_search);
        updateIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);
        editText.setVisibility(View.VISIBLE);
        headTitle.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        updateIcon.setVisibility(View.VISIBLE);
        updateIcon.setOnClickListener(this);
        updateIcon.setVisibility(View.GONE);
        editText.setText(R.string.IDS_BianJi);
        editText.setOnClickListener(this);
        headTitle.setText(R.string.IDS_ZiXuan);
        searchIcon.setOnClickListener(this);


        // The arrows show whether more columns lie off screen on either side; buildTitleColumns
        // and the scroll-edge callbacks toggle them.
        LeftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        RightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        addStockText = (TextView) rootView.findViewById(R.id.tv_pb_mystock_add);

        addStockText.setOnClickListener(this);
    }

    /**
     * Returns true when no header has been built yet, when the column count differs, or when any
     * setting fails isEQuqla against the one at the same position. A reordering of the same
     * settings therefore counts as a change.
     */
    private boolean isTitleChanged()
    {
        ArrayList<PbMyTitleSetting> curTitleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();

        if (this.titleSettings == null || this.titleSettings.size() != curTitleSettings.size())
        {
            return true;
        }

        for (int i = 0; i < curTitleSettings.size(); i++)
        {
            if (!curTitleSettings.get(i).isEQuqla(this.titleSettings.get(i)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the header from the current title settings and resets sorting. Cells item2 to
     * item51 are hidden first; setting k (counting from 0) is then shown in item(k+2), with its
     * field id and a cleared sort state at index k. OnNeedSortFieldClickListener maps cells back
     * with the same offset. Afterwards edit mode is restored and displayList is refilled from
     * optionalStocks, dropping any sort made with the old columns.
     */
    private void buildTitleColumns()
    {
        //标题
        String itemFmt = "item%d";
        LinearLayout headLayout = (LinearLayout)this.rootView.findViewById(R.id.hv_head);

        this.titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();

        int colCounts = this.titleSettings.size();
        this.headTextViews = new TextView[colCounts];
        this.columnFieldIds = new int[colCounts];
        this.columnSortStates = new int[colCounts];

        // The left arrow starts hidden because the header starts at its left edge. The right arrow
        // shows only for more than three columns, the number that fits beside the name column with
        // the widths set in initHorizontalScroll.
        this.LeftArrow.setVisibility(View.INVISIBLE);
        if (colCounts > 3)
        {
            this.RightArrow.setVisibility(View.VISIBLE);
        }
        else
        {
            this.RightArrow.setVisibility(View.INVISIBLE);
        }

        // Resolves ids by name, so this loop expects the layout to define item2 through item51.
        for (int i = 1; i < 50+1; i++)
        {
            String itemStr = String.format(itemFmt, i+1);
            TextView itemTextView = (TextView)headLayout.findViewById(getResources().getIdentifier(itemStr, "id", mActivity.getPackageName()));
            itemTextView.setVisibility(View.GONE);
        }
        int i = 1;
        for (PbMyTitleSetting img : this.titleSettings)
        {

            String itemStr = String.format(itemFmt, i+1);
            TextView itemTextView = (TextView)headLayout.findViewById(getResources().getIdentifier(itemStr, "id", mActivity.getPackageName()));
            String itemName = img.name;
            if (itemName != null && !itemName.isEmpty())
            {
                if (itemTextView == null)
                {
                    return;
                }

                itemTextView.setText(itemName);
                itemTextView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams layoutParams = itemTextView.getLayoutParams();
            // Each data cell takes two ninths of the screen width, for example 240 px on a 1080 px
            // screen.
            layoutParams.width = screenMetrics.widthPixels * 2 / 9;
            itemTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            int textPadding = 20;
            itemTextView.setPadding(0,0,textPadding,0);
            Drawable img_off = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            itemTextView.setCompoundDrawables(null, null, img_off, null);
            // The setting id is a numeric string; Integer.valueOf throws NumberFormatException for
            // any other text.
            this.columnFieldIds[i - 1] = Integer.valueOf(img.id);
            this.columnSortStates[i-1] = SORT_STATE_NONE;
            this.headTextViews[i-1] = itemTextView;

            i++;
        }

        // Each cell gets its own listener instance, which works out the tapped cell's index at
        // click time.
        for (TextView textView : this.headTextViews)
        {
            textView.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        isZXUPDOWN = false;
        this.editText.setText("编辑");
        this.isEditMode = true;
        this.sortMode = SORT_MODE_DEFAULT;
        this.sortModeAlt = SORT_MODE_DEFAULT;

        // Restores the unsorted order. optionalStocks stays null until requestOptionalSorting
        // first runs, and until then displayList is in load order.
        if (this.optionalStocks != null)
        {
            this.displayList.clear();
            this.displayList.addAll(this.optionalStocks);
        }

        if (this.listAdapter != null)
        {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sizes the header: the fixed name cell item1 gets three ninths of the width and every item2
     * to item51 cell present gets two ninths. On a 1080 px screen the name takes 360 px and three
     * data cells of 240 px fill the rest. The header scroll view then replaces any earlier one
     * held by fragmentListener, which onAttach sets.
     */
    private void initHorizontalScroll()
    {
        hScrollView = (PbCHScrollView)this.rootView.findViewById(R.id.horizontalScrollView_qh);
        headView =  this.rootView.findViewById(R.id.hv_head);
        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        View item = this.rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
        layoutParams.width = screenWidth * 3 / 9;
        item.setLayoutParams(layoutParams);

        String itemFmt = "item%d";
        for (int i = 1; i < 50+1; i++)
        {
            String formatedItem = String.format(itemFmt, i+1);
            View formatedView = headView.findViewById(getResources().getIdentifier(formatedItem, "id", mActivity.getPackageName()));
            if (formatedView != null)
            {
                ViewGroup.LayoutParams itemParams =  formatedView.getLayoutParams();
                itemParams.width = screenWidth * 2 / 9;
                formatedView.setLayoutParams(itemParams);
            }
        }
        this.fragmentListener.clearSelfHScrollView();

        this.fragmentListener.addSelfHScrollView(hScrollView);
    }

    /**
     * Creates a new adapter over the shared displayList and binds it. openAccountActivity calls
     * this again after a header rebuild, so updateNewTitle runs against the rebuilt settings.
     */
    private void initListAdapter()
    {
        if (listView == null)
        {
            listView = (PbTListView) rootView.findViewById(R.id.lv_pb_mystock_listview);
        }
        listAdapter = new PbTOfferSelfHQRightListAdapter(PbMobileApplication.getInstance(),
                mActivity.getApplicationContext(),this, this.displayList,
                false, 50,
                803000, mActivity);
        listView.setAdapter(listAdapter);
        listAdapter.updateNewTitle();
    }

    /**
     * Binds the adapter, chooses between the list and the add prompt, and installs the scroll,
     * long-press and pull-to-refresh listeners. stockCount is still 0 on the first build, so the
     * prompt shows until refreshEmptyState runs.
     */
    private void initListView()
    {
        initListAdapter();

        if (stockCount <= 0)
        {
            addStockText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            addStockText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Subscribes only when scrolling settles, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    subscribeHQ(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // Example: with 30 stocks, first visible 20 and 10 visible, last becomes 30 and is
                // clamped to 29. With no stocks the clamp gives -1, and subscribeHQ widens the
                // window anyway.
                firstVisibleIndex = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                if (lastVisibleIndex >= stockCount)
                {
                    lastVisibleIndex = stockCount - 1;
                }
            }
        });

        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.removeAllRelatedListView();
        if (this.fragmentListener !=null)
        {
            this.fragmentListener.resetToPosSelf();
        }
        initHorizontalScroll();
    }

    /**
     * Loads the index codes once per instance and starts the marquee. subscribeHQ appends the same
     * codes to each subscription, and messageHandler calls updateData again on quote pushes.
     */
    private void initMarquee()
    {
        marqueeView = (PbMarqueeView) rootView.findViewById(R.id.ind_pb_mystock_marquee);
        if (indexCodes == null)
        {
            indexCodes =  PbGlobalData.getInstance().getHSZhiShuArray();
        }
        marqueeView.initData(indexCodes);

        marqueeView.updateData();
    }

    /**
     * Stores the value in sortModeAlt; the comparator reads sortMode, not this field.
     */
    public void setCurrentPropertyUsed(int sort)
    {
        sortModeAlt = sort;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.img_public_head_right_update)
        {
            subscribeHQ(false);
        }
        else if (id == R.id.img_public_head_right_search || id == R.id.tv_pb_mystock_add)
        {
            Intent intent = new Intent();
            intent.setClass(mActivity, PbStockSearchActivity.class);
            startActivity(intent);
            sortListDirty = true;
        }
        else if (id == R.id.tv_public_head_left)
        {
            // Not in edit mode means a sort is active, so this branch cancels it. Icons and modes
            // are reset and displayList is refilled from the snapshot. resetSortOnNext is set
            // because columnSortStates still holds the cancelled column's state. Only the active
            // header's icon is reset here.
            if (!isEditMode)
            {
                if (!isEditMode)
                {
                    isEditMode = true;
                    editText.setText("编辑");
                    this.sortMode = SORT_MODE_DEFAULT;
                    Drawable img_off = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    if (this.activeSortView != null)
                    {
                        this.activeSortView.setCompoundDrawables(null, null, img_off, null);
                    }
                    this.isZXUPDOWN = false;
                    this.sortMode = SORT_MODE_DEFAULT;
                    this.sortModeAlt = SORT_MODE_DEFAULT;
                    if (this.optionalStocks != null)
                    {
                        this.displayList.clear();
                        this.displayList.addAll(this.optionalStocks);
                        this.listAdapter.notifyDataSetChanged();
                    }
                    resetSortOnNext = true;
                }

                return;
            }
            // In edit mode the button runs UI command 803001 through PbUIManager with an empty
            // intent, and flags the snapshot as stale because the list may change there.
            Intent intent = new Intent();
            PbUICommand pbUICommand = new PbUICommand(803001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(pbUICommand);
            sortListDirty = true;
        }
    }

    /**
     * Skipped for visitors without a token. On success the returned alert records go to the
     * adapter through findAlarm; errors are only logged, and only when they carry a message.
     */
    private void queryUnTriggerAlarm()
    {
        if(PbRegisterManager.getInstance().isVisitorWithoutToken())
            return;
        PbBindAccountManager.getInstance().queryUnTriggerAlert(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> data) {
                if (data != null && listAdapter != null){
                    listAdapter.findAlarm(data);
                }
            }

            @Override
            public void onQueryError(Throwable throwable) {
                if (throwable.getMessage()!=null){
                    PbLog.e(throwable.getMessage());
                }
            }
        });
    }


    /**
     * Applies only the first rule that matches, in the order shown, and that rule replaces every
     * occurrence of its character. "3万" gives "30000". "-2.5%" gives "-2.5": the percent rule
     * matched first, so the minus sign stays.
     */
    private String stripUnits(String inStr)
    {
        if (inStr.contains("万"))
        {
            return inStr.replace("万", "0000");
        }
        if (inStr.contains("亿"))
        {
            return inStr.replace("亿", "00000000");
        }
        if (inStr.contains("%"))
        {
            return inStr.replace("%", "");
        }
        if (inStr.contains("-"))
        {
            return inStr.replace("-", "");
        }
        return inStr;
    }


    /**
     * Receives this page's module replies; a message with no data, or one that preHandleMessage
     * rejects, is dropped. The bundle supplies moduleId, reservId, requestNO, functionNO and
     * errorCode. In the branches below, a negative errorCode leads to an error dialog and any
     * other value to the success path.
     */
    PbHandler messageHandler = new PbHandler(){

        @Override
        public void handleMessage(Message msg) {
            Bundle pData = msg.getData();
            if (pData == null)
            {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            // Cleared for 1002 replies that should neither resubscribe nor force every visible row
            // to redraw.
            boolean bShouldRefresh = true;

            int nFrom = pData.getInt("moduleId");
            int nRet = pData.getInt("reservId");
            int nRequsetNo = pData.getInt("requestNO");
            int nFunctionNo = pData.getInt("functionNO");
            Long lRet = pData.getLong("errorCode");
            switch (msg.what)
            {
                case 1000:
                {
                    // Passes this fragment to PbStartupDataQuery as the callback whose
                    // onAllDataReturned redraws the list.
                    if(nFrom == 90000)
                    {
                        PbStartupDataQuery.getInstance().checkHQDataReturn(PbSelfStockFragment.this);
                    }
                    JSONObject jData = (JSONObject)pData.getSerializable("jData");

                    // A reply from module 90005 with a non-negative code reloads the list and
                    // resubscribes.
                    if(nFrom == 90005)
                    {
                        if(lRet >= 0)
                        {
                            refreshEmptyState();
                            subscribeHQ(false);
                        }
                    }
                    else if (jData != null && !jData.isEmpty())
                    {
                        // Function 6021 is handled only while PbQuickTradeManager still holds the
                        // request number. Removing it here means a second reply with the same
                        // number is ignored.
                        if (nFunctionNo == 6021 && PbQuickTradeManager.getInstance().containsReq(nRequsetNo))
                        {
                            PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(nRequsetNo);
                            if(item == null)
                            {
                                return ;
                            }
                            String loginType = item.mLoginType;
                            if (lRet < 0)
                            {
                                // On failure the text under key "2" is shown in a dialog whose
                                // button only closes it.
                                String strMsg = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder()
                                        .setTitle("委托")
                                        .setMsg(strMsg)
                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton(
                                                "确认",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                }).show();
                            }
                            else
                            {
                                // On success the order number comes from key "65" of the first
                                // data row and stays empty if the reply has no rows. It is shown
                                // in a toast, then queued with PbAutoCancelTransactionManager
                                // together with the login type stored on the request, with this
                                // page as owner and receiver.
                                JSONArray jsonArray = (JSONArray) jData.get("data");
                                String nodeNo = "";
                                if (jsonArray != null && jsonArray.size() > 0)
                                {
                                    JSONObject node = (JSONObject) jsonArray.get(0);
                                    if (node != null)
                                    {
                                        nodeNo = node.getAsString("65");
                                    }
                                }
                                String entrustNo = String.format("委托编号：%s", nodeNo);
                                Toast.makeText(mActivity, entrustNo, Toast.LENGTH_SHORT).show();
                                PbEntrustNum num = new PbEntrustNum();
                                num.wtbh = nodeNo;
                                num.time = 0;
                                num.loginType = loginType;
                                PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(PbSelfStockFragment.this.mPagerId, PbSelfStockFragment.this.mPagerId).emmitToCancelQueue(num);
                            }
                        }
                        else if (nFunctionNo == 6075)
                        {
                            if(lRet < 0)
                            {
                                String strMsg = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder()
                                        .setTitle("询价")
                                        .setMsg(strMsg)
                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton(
                                                "确认",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }).show();
                            }else
                            {
                                Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (nFunctionNo == 6075 )
                        {
                            if (lRet < 0)
                            {
                                String strMsg = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder()
                                        .setTitle("询价")
                                        .setMsg(strMsg)
                                        .setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton(
                                                "确认",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                }).show();
                            }
                            else
                            {
                                Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
                // Function 56005 refreshes the record status and passes the reply and reservId to
                // the host activity's popup handling, then stops. Function 17 keeps bShouldRefresh
                // true, so it resubscribes and redraws every visible row. 56006 and any other
                // function redraw only rows whose quotes changed. The marquee refreshes in every
                // case except 56005.
                case 1002:
                {
                    if (nFunctionNo == 56005)
                    {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject jData = (JSONObject)pData.get("jData");
                        ((PbBaseActivity)PbSelfStockFragment.this.mActivity).processPopWindow(jData,nRet);
                        return;
                    }
                    if (nFunctionNo == 56006)
                    {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        bShouldRefresh = false;
                    } else if (nFunctionNo != 17)
                    {
                        bShouldRefresh = false;
                    }
                    if (bShouldRefresh)
                    {
                        subscribeHQ(false);
                    }
                    refreshVisibleItems(bShouldRefresh);
                    if (marqueeView != null) {
                        marqueeView.updateData();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener()
    {
        // Waits one second off the main thread so the pull-to-refresh spinner stays visible. The
        // resubscribe, the list redraw and the end of the refresh run back on the main thread.
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onRefresh()
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    try
                    {
                        // The one-second wait runs in doInBackground; an interrupt is printed and
                        // the refresh still completes in onPostExecute.
                        Thread.sleep(1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {

                    subscribeHQ(false);
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);
        }
    };

    /**
     * Reloads the rows and shows either the list or the add prompt. Example: no self-stocks gives
     * a count of 0, so the prompt shows and the list is hidden.
     */
    private void refreshEmptyState()
    {
        loadSelfStockList();

        if (stockCount <= 0)
        {
            addStockText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            addStockText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the top and redraws without reloading codes; stockCount takes the displayed row
     * count.
     */
    private void refreshListView()
    {
        stockCount = displayList.size();
        listView.setSelection(0);
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Redraws only on-screen rows, passing each row's existing view to getView. The range runs
     * from the first visible position to one past the child count, capped at the list size. Child
     * index i + 1 - first allows for the list's leading row, the same offset onItemLongClick
     * removes. Example: first visible 4, 8 children, 20 rows gives rows 4 to 12, with row 4 in
     * child 1.
     */
    private void refreshVisibleItems(boolean focusRefresh)
    {
        stockCount = displayList.size();
        int start = Math.max(listView.getFirstVisiblePosition(), 0);
        int end = Math.min(
                listView.getChildCount() + start + 1,
                displayList.size());
        for (int i = start; i < end; i++)
        {
            PbNameTableItem item = displayList.get(i);
            if (item == null) {
                continue;
            }

            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataQiQuan hqDataQiQuan;

            // Stock options, futures options and all other instruments read their records from
            // three separate caches.
            if (PbDataTools.isStockQiQuan(item.MarketID)) {
                hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QQ();
                hqDataQiQuan.getData(stockRecord, item.MarketID, item.ContractID, true);
            } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QHQQ();
                hqDataQiQuan.getData(stockRecord, item.MarketID, item.ContractID, true);
            } else {
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, true);
            }

            // Precedence makes this (record present and newly updated) or forced, so a forced
            // refresh redraws even rows with no record.
            if (stockRecord.HQRecord != null && stockRecord.HQRecord.isbNewUpdated() || focusRefresh)
            {
                View view = listView.getChildAt(i + 1 - listView.getFirstVisiblePosition());
                listAdapter.getView(i, view, listView);
            }
        }
    }

    /**
     * Rebuilds displayList from the manager's current codes. Each code becomes a name-table item
     * filled from its market's name table; null codes and markets without a name table are
     * skipped. stockCount counts all codes, before those skips and the tab filter, until
     * refreshListView or refreshVisibleItems sets it from displayList. If a sort is active, the
     * new list is sorted at once, so a reload keeps the chosen order.
     */
    private void loadSelfStockList()
    {
        if (selfStockCodes == null)
        {
            selfStockCodes = new ArrayList<>();
        }
        selfStockCodes.clear();
        ArrayList<PbCodeInfo> selfStocks = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfStocks!=null && selfStocks.size()>0){
            selfStockCodes.addAll(selfStocks);
        }

        stockCount = selfStockCodes.size();
        displayList.clear();
        for (int i = 0; i < stockCount; i++)
        {

            PbCodeInfo code = selfStockCodes.get(i);
            if (code == null)
            {
                continue;
            }
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
            if(nameTable == null)
            {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, code.MarketID,code.ContractID);
            // filter by the selected market tab
            switch (currentMarketTab)
            {
                case 101:
                {
                    if (PbDataTools.isStockZQ(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                }
                break;
                // The futures tab keeps both futures and futures options.
                case 102:
                {
                    if (PbDataTools.isStockQH(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                    else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                }
                break;
                case 103:
                {
                    if (PbDataTools.isStockQiQuan(item.MarketID))
                    {
                        displayList.add(item);
                    }
                }
                break;
                case 104:
                {
                    if (PbDataTools.isStockXH(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                }
                break;
                case 105:
                {
                    if (PbDataTools.isStockGJSXH(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                }
                break;
                case 106:
                {
                    if (PbDataTools.isStockWH(item.MarketID, item.GroupFlag))
                    {
                        displayList.add(item);
                    }
                }
                break;
                // Tab 100, and any id not listed, keeps every row.
                default:
                {
                    displayList.add(item);
                }
                break;
            }
        }
        if (sortMode != SORT_MODE_DEFAULT)
        {
            requestOptionalSorting();
        }
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Sends one quote subscription for the rows around the visible window plus every marquee
     * index. The quote module is looked up once by name through PbPlatMainController and cached in
     * hqModule; if it is still unavailable, nothing is sent. Each entry is a JSON string with the
     * market id under "2" and the contract under "3", and the whole list goes under "1". Every
     * call shown passes false; with true the list would stay empty.
     */
    private void subscribeHQ(boolean doALl)
    {
        if (this.hqModule == null)
        {
            this.hqModule = new PbModuleObject();
        }
        if (this.hqModule.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.hqModule);
        }
        if (this.hqModule.mModuleObj == null)
        {

            return;
        }

        PbJSONArray jsonArray = new PbJSONArray();
        if (!doALl)
        {
            // Widens the window to at least 15 rows. Example: first 20 and last 29 become 20 and
            // 35, but with 30 rows the loop stops at 29.
            if (lastVisibleIndex < firstVisibleIndex + DEFAULT_LOAD_COUNT)
            {
                lastVisibleIndex = firstVisibleIndex + DEFAULT_LOAD_COUNT;
            }

            for (int i = firstVisibleIndex; i < displayList.size() && i < lastVisibleIndex; i++)
            {
                PbNameTableItem item = displayList.get(i);
                if (item == null) {
                    continue;
                }

                // options also subscribe their underlying contract
                if (PbDataTools.isStockQiQuan(item.MarketID)) {
                    // For an option with an option record, its underlying is looked up by market
                    // and code and subscribed as well, just before the option itself.
                    PbStockRecord hqRecord = new PbStockRecord();
                    boolean result = PbHQDataManager.getInstance().getHQData_QQ().getData(hqRecord, item.MarketID, item.ContractID, false);
                    if (result && hqRecord != null && hqRecord.OptionRecord != null) {
                        PbStockRecord biaoDiRecord = new PbStockRecord();
                        result = PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord,
                                hqRecord.OptionRecord.StockMarket,
                                hqRecord.OptionRecord.StockCode);
                        if (result) {

                            PbJSONObject biaoDiNode = new PbJSONObject();
                            biaoDiNode.put("2", PbSTD.IntToString(biaoDiRecord.MarketID), false);
                            biaoDiNode.put("3", biaoDiRecord.ContractID, false);
                            String strBiaoDi = biaoDiNode.getString();
                            jsonArray.add(strBiaoDi);
                        }
                    }
                } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                    PbStockRecord hqRecord = new PbStockRecord();
                    boolean result = PbHQDataManager.getInstance().getHQData_QHQQ().getData(hqRecord, item.MarketID, item.ContractID, false);
                    if (result && hqRecord != null && hqRecord.OptionRecord != null) {
                        PbStockRecord biaoDiRecord = new PbStockRecord();
                        result = PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord,
                                hqRecord.OptionRecord.StockMarket,
                                hqRecord.OptionRecord.StockCode);
                        if (result) {

                            PbJSONObject biaoDiNode = new PbJSONObject();
                            biaoDiNode.put("2", PbSTD.IntToString(biaoDiRecord.MarketID), false);
                            biaoDiNode.put("3", biaoDiRecord.ContractID, false);
                            String strBiaoDi = biaoDiNode.getString();
                            jsonArray.add(strBiaoDi);
                        }
                    }
                }

                // The row's own contract follows its underlying, if it has one.
                PbJSONObject node = new PbJSONObject();
                node.put("2", PbSTD.IntToString(item.MarketID), false);
                node.put("3", item.ContractID, false);
                jsonArray.add(node.getString());
            }
            // indexCodes must be non-null here; initMarquee sets it.
            for (int i = 0; i < indexCodes.size(); i++) {
                PbCodeInfo code = indexCodes.get(i);
                if (code == null) {
                    continue;
                }
                PbJSONObject jsonObject = new PbJSONObject();
                jsonObject.put("2", PbSTD.IntToString(code.MarketID), false);
                jsonObject.put("3", code.ContractID, false);
                jsonArray.add(jsonObject.getString());
            }
        }

        PbJSONObject sendData = new PbJSONObject();
        sendData.put("1", jsonArray.getString(), true);

        String strValue = sendData.toJSONString();
        PbHQService hqService = (PbHQService)this.hqModule.mModuleObj;
        // The module and page ids are both 803000, the same value as mPagerId.
        hqService.HQSubscribe(803000, 803000, 0, strValue);
    }

    /**
     * Configures and shows the quick-trade menu for the pressed row. The position is shifted down
     * by one because the list's first row holds no data, and the result is kept in
     * selectedPosition for onMenuItemClick. Buy and sell are enabled according to
     * isHYSupportTrade. If the shifted position lies past the list, the menu shows with the
     * settings left from the previous press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        //因为有零为数据listview占
        if (displayList.size() >= 1)
        {
            position -= 1;
        }

        if (menuWindow == null)
        {
            menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
            menuWindow.setMenuClickCallback(this);
        }
        menuWindow.setOutsideTouchable(true);

        selectedPosition = position;
        if (position < displayList.size())
        {
            PbNameTableItem item = displayList.get(position);

            boolean isGPandHasHy = PbGlobalData.getInstance().isHYSupportTrade(
                    item.MarketID, item.GroupFlag, item.ContractID,
                    item.ExchContractID);
            menuWindow.setButtonEnable(102, isGPandHasHy);
            menuWindow.setButtonEnable(101, isGPandHasHy);
            // Rows for stocks (isStockZQ) and for isStockSHGoldXH get the full buy and sell
            // labels; all others use the short labels under isMGL, or the quick labels otherwise.
            if (PbDataTools.isStockSHGoldXH(item.MarketID, item.GroupFlag) || PbDataTools.isStockZQ(item.MarketID, item.GroupFlag))
            {
                menuWindow.setMenuItemText(1, "买入");
                menuWindow.setMenuItemText(2, "卖出");
            }
            else
            {
                if (PbGlobalData.getInstance().isMGL())
                {
                    menuWindow.setMenuItemText(1, "买");
                    menuWindow.setMenuItemText(2, "卖");
                }
                else
                {
                    menuWindow.setMenuItemText(1, "快买");
                    menuWindow.setMenuItemText(2, "快卖");
                }
            }
            ArrayList<Integer> hiddenIds;
            //期权隐藏买卖
            if(PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag))
            {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord,item.MarketID, item.ContractID, false);
                // Field 5 of the futures option's record is parsed; zero hides buy and sell,
                // anything else hides enquiry. Every other instrument type also hides enquiry.
                float sqcflg = PbSTD.StringToValue(PbViewTools.getStringByFieldID(stockRecord, 5));
                if(sqcflg == 0) {
                    hiddenIds = new ArrayList<>();
                    hiddenIds.add(101);
                    hiddenIds.add(102);
                    menuWindow.setItemGone(hiddenIds);
                }else{
                    hiddenIds = new ArrayList<Integer>();
                    hiddenIds.add(105);
                    menuWindow.setItemGone(hiddenIds);
                }
            }else{
                hiddenIds = new ArrayList<Integer>();
                hiddenIds.add(105);
                menuWindow.setItemGone(hiddenIds);
            }

            boolean isConditionEnable = PbYTZUtils.isConditionEnable(item.MarketID, item.GroupFlag);

            boolean isSupportCloudTrade  =
                    PbGlobalData.getInstance().checkCloudTradeSupport(-1,-1);
            // Alert (103) and condition order (104) stay hidden unless cloud trade is supported
            // and the row is a future or a futures option. When shown, each is enabled by its own
            // check.
            if(!isSupportCloudTrade || !isFuturesTradable(item))
            {
                menuWindow.setButtonVisible(103, false);
                menuWindow.setButtonVisible(104, false);
            }else
            {
                if (PbYTZUtils.isAlertEnable())
                {
                    menuWindow.setButtonEnable(103, true);
                }
                else
                {
                    menuWindow.setButtonEnable(103, false);
                }
                if (isConditionEnable)
                {
                    menuWindow.setButtonEnable(104, true);
                }
                else
                {
                    menuWindow.setButtonEnable(104, false);
                }
            }
        }
        //获取控件在屏幕上的坐标
        int[] view_xy = new int[2];
        view.getLocationOnScreen(view_xy);
        view.getLocationOnScreen(view_xy);
        // Places the menu at the left edge with its top at the row's screen y, minus the row
        // height, plus 5 px. Example: a row at y 600 with height 120 puts the top at 485.
        int y = view_xy[1];
        // 显示window
        menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y
                - view.getHeight() + 5);

        return true;
    }

    /**
     * True for futures and futures options.
     */
    private boolean isFuturesTradable(PbNameTableItem item)
    {
        return PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
                || PbDataTools.isStockQH(item.MarketID, item.GroupFlag);
    }

    @Override
    public void onMenuItemClick(int menuId)
    {
        if(menuWindow !=null && menuWindow.isShowing())
            menuWindow.dismiss();
        switch (menuId)
        {
            case 100:
            {
                // Delete finds the manager index whose market equals the item's and whose contract
                // matches ignoring case. It deletes that code with module and page 803000 and
                // shows a toast when the result is non-negative.
                int selfTotal = PbSelfStockManager.getInstance().getSelfStockNum();
                PbNameTableItem item = (PbNameTableItem)listAdapter.getItem(selectedPosition);
                int positon = -1;
                for (int i =0; i < selfTotal; i++)
                {
                    PbCodeInfo mCode = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (mCode!=null && item.ContractID.equalsIgnoreCase(mCode.ContractID) && item.MarketID == mCode.MarketID)
                    {
                        positon = i;
                        break;
                    }
                }
                PbCodeInfo mCode = PbSelfStockManager.getInstance().getSelfStockByIndex(positon);
                int result = PbSelfStockManager.getInstance().delSelfStock(selfModuleId, selfPagerId, "3", mCode);

                menuWindow.dismiss();
                if (result >= 0)
                {
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // For buy, H5 trading opens the trade URL, the isMgl build opens the trade info page,
            // and a visitor without a token who needs a login sees the register page. Otherwise
            // the record is read from the matching cache. Stock rows open trade page 802101 and
            // isStockSHGoldXH rows open 802601. Every other row gets the quick-trade dialog, which
            // re-registers this page when it closes.
            case 101:
                if (PbGlobalData.getInstance().isTradeUseH5())
                {
                    String strUrl = PbGlobalData.getInstance().getTradePageUrl("trade_hq_url");

                    PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(strUrl);
                }
                else if(PbGlobalData.getInstance().isMgl())
                {
                    PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                }
                else if (PbRegisterManager.getInstance().isVisitorWithoutToken()&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))
                {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                }
                else
                {
                    PbNameTableItem item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                    PbStockRecord stockRecord = new PbStockRecord();

                    if (PbDataTools.isStockQiQuan(item.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, item.MarketID, item.ContractID);
                    } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, item.MarketID, item.ContractID);
                    }
                    // Rows for which isStockSHGoldTD holds must appear in the gold contract list
                    // before trading continues.
                    if (PbDataTools.isStockSHGoldTD(item.MarketID, item.GroupFlag) ||
                            PbDataTools.isStockSHGoldTD(item.MarketID, item.GroupFlag)) {
                        if (!checkGoldTradable(item)) {
                            return;
                        }
                    }
                    if(PbDataTools.isStockZQ(item.MarketID, item .GroupFlag))
                    {
                        PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802101);
                    }
                    else if(PbDataTools.isStockSHGoldXH(item.MarketID , item.GroupFlag)){
                        PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802601);
                    }
                    else {
                        // The dismiss listener is set before quickTrade opens the dialog, so
                        // closing it restores this page's registration.
                        PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, this.mPagerId);
                        this.subscribeHQ(false);
                    }
                }
                break;
            // Sell mirrors buy with false as the buy flag, page 802102 for stock rows and 802601
            // for isStockSHGoldXH rows.
            case 102:
                if (PbGlobalData.getInstance().isTradeUseH5())
                {
                    String strUrl = PbGlobalData.getInstance().getTradePageUrl("trade_hq_url");

                    PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(strUrl);
                }
                else if(PbGlobalData.getInstance().isMgl())
                {
                    PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                }
                else if (PbRegisterManager.getInstance().isVisitorWithoutToken()&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))
                {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                }
                else
                {
                    PbNameTableItem item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                    PbStockRecord stockRecord = new PbStockRecord();
                    if (PbDataTools.isStockQiQuan(item.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, item.MarketID, item.ContractID);
                    } else if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, item.MarketID, item.ContractID);
                    }
                    if (PbDataTools.isStockSHGoldTD(item.MarketID, item.GroupFlag) ||
                            PbDataTools.isStockSHGoldTD(item.MarketID, item.GroupFlag)) {
                        if (!checkGoldTradable(item)) {
                            return;
                        }
                    }
                    if(PbDataTools.isStockZQ(item.MarketID, item .GroupFlag))
                    {
                        PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802102);
                    }
                    else if(PbDataTools.isStockSHGoldXH(item.MarketID , item.GroupFlag)){
                        PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802601);
                    }
                    else {
                        PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                        PbQuickTradeManager.getInstance().quickTrade(false, stockRecord, this.mPagerId);
                        this.subscribeHQ(false);
                    }
                }
                break;
            case 103:
            {
                // Opens the alert settings for the item's market and contract.
                PbNameTableItem item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbYTZUtils.startAlertSettingActivity(getContext(), item.MarketID, item.ContractID);
            }
            break;
            case 104:
            {
                // Reads the record through getHQData and lets checkLoginAndTurnToConditionPage
                // handle login before opening the condition page for this contract.
                PbNameTableItem item = (PbNameTableItem) listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, item.MarketID, item.ContractID, false);
                PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage
                        (getContext(), stockRecord, true, item.MarketID,
                                item.ContractID, "condition/index.html#/setCon/3?",-1);
            }
            break;
            case 105://询价
            {
                // Enquiry reads from the futures-option cache, since only futures options keep
                // this menu entry; the reply arrives as function 6075 in messageHandler.
                PbNameTableItem item = (PbNameTableItem)listAdapter.getItem(selectedPosition);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickXunJia(stockRecord, this.mPagerId);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a quick-trade or enquiry dialog closes. It restores page 803000 and
     * messageHandler, registers the page as top in PbUIManager, and reattaches the handler to the
     * page's listener if one exists.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            mPagerId = 803000;
            mBaseHandler = messageHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if(uiListener != null)
            {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }



    /**
     * Searches getGoldHY by market and contract, ignoring case. On a miss it shows a notice and
     * returns false, and the caller stops.
     */
    private boolean checkGoldTradable(PbNameTableItem item)
    {
        ArrayList<PbCodeInfo> codes = PbGlobalData.getInstance().getGoldHY();
        boolean nIsFound = false;
        for (int i = 0; i < codes.size(); i++)
        {

            PbCodeInfo code = codes.get(i);
            if (code.MarketID == item.MarketID && code.ContractID.equalsIgnoreCase(item.ContractID))
            {
                nIsFound = true;
                break;
            }
        }
        if (nIsFound == false)
        {
            new PbAlertDialog(this.mActivity).builder()
                    .setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton(
                            "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
            return false;
        }
        return true;
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if(scrollType == PbObserverCHScrollView.ScrollType.IDLE)
        {
            super.regHandler();
        }else
        {
            super.unRegHandler();
        }
    }

    @Override
    public void onScrollToLeftEdge() {
        this.LeftArrow.setVisibility(View.INVISIBLE);
        if(this.titleSettings != null && this.titleSettings.size()>3)
        {
            this.RightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollToRightEdge() {
        this.LeftArrow.setVisibility(View.VISIBLE);
        this.RightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        this.LeftArrow.setVisibility(View.VISIBLE);
        if(this.titleSettings != null && this.titleSettings.size()>3)
        {
            this.RightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAllDataReturned() {
        refreshListView();
    }

    @Override
    public void onScrollStoped()
    {

    }

    /**
     * Finds the tapped header cell by resolving ids item2 to item51 in order and comparing each
     * with the view's id. The first match ends the search, and its index is the one
     * buildTitleColumns used for the same cell. The ids are looked up again on every click.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener
    {

        TextView headTexts[] = new TextView[50];


        @Override
        public void onClick(View v)
        {
            String itemFmt = "item%d";
            for (int i = 0; i < 50; i++)
            {
                String itemStr = String.format(itemFmt, i+2);
                this.headTexts[i] = (TextView)rootView.findViewById(mActivity.getResources().getIdentifier(itemStr, "id", mActivity.getPackageName()));
                if (v.getId() == this.headTexts[i].getId())
                {
                    sortFieldById(i, headTexts[i]);
                    return;
                }
            }
        }
    }

    /**
     * Linear membership test on HQ_WAIPAN.
     */
    public boolean isWaiPan(int id)
    {
        int count = HQ_WAIPAN.length;
        for(int i=0;i<count;i++)
        {
            if(id == HQ_WAIPAN[i])
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Moves the tapped column on by one sort state and applies it. All other columns return to
     * none with the default icon, so at most one column is sorted at a time.
     */
    public void sortFieldById(int index, TextView view)
    {
        for (int i = 0; i < this.headTextViews.length; i++)
        {
            if (index != i)
            {
                this.columnSortStates[i] = SORT_STATE_NONE;
                Drawable img_off = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                this.headTextViews[i].setCompoundDrawables(null, null, img_off, null);
            }
        }

        // Trace: a fresh column goes 0 to 4, and the shift gives 2, descending. A second tap gives
        // 2 to 1, ascending. A third gives 1 to 0, none, which restores the unsorted order.
        // Tapping another column sets this one back to 0.
        if (this.columnSortStates[index] == SORT_STATE_NONE)
        {
            this.columnSortStates[index] = SORT_STATE_INIT;
            setDrawable(R.drawable.pb_zx_img_xiala, view);
        }

        // cycles the column through its sort states
        this.columnSortStates[index] = this.columnSortStates[index] >> 1;

        // After a cancel from the title button the column may still hold 1 or 2; forcing 2 makes
        // this tap sort descending.
        if (resetSortOnNext)
        {
            this.columnSortStates[index] = SORT_STATE_DESC;
            resetSortOnNext = false;
        }
        if (this.columnSortStates[index] == SORT_STATE_DESC)
        {
            setDrawable(R.drawable.pb_zx_img_zdf, view);
            activeSortView = view;
            this.isEditMode = false;
            this.editText.setText("取消排序");
            sortMode = SORT_MODE_NORMAL_DESC;
            this.setCurrentPropertyUsed(SORT_PROPERTY_FROM_MAX);
            // Set before requestOptionalSorting, because the comparator reads sortFieldId.
            this.sortFieldId = this.columnFieldIds[index];
            this.isZXUPDOWN = true;
            this.requestOptionalSorting();
            this.listAdapter.notifyDataSetChanged();

        }
        else if (this.columnSortStates[index] == SORT_STATE_ASC)
        {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, view);
            activeSortView = view;
            this.isEditMode = false;
            this.editText.setText("取消排序");
            sortMode = SORT_MODE_NORMAL_ASC;
            this.setCurrentPropertyUsed(SORT_PROPERTY_FROM_MIN);
            isZXUPDOWN = true;
            this.sortFieldId = this.columnFieldIds[index];
            this.requestOptionalSorting();
            this.listAdapter.notifyDataSetChanged();
        }
        else if (this.columnSortStates[index] == SORT_STATE_NONE)
        {
            setDrawable(R.drawable.pb_zx_img_xiala, view);
            this.isEditMode = true;
            this.editText.setText("编辑");
            this.isZXUPDOWN = false;
            this.sortMode = SORT_MODE_DEFAULT;
            this.sortModeAlt = SORT_MODE_DEFAULT;
            if (this.optionalStocks == null)
            {
                return;
            }
            this.displayList.clear();
            this.displayList.addAll(this.optionalStocks);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the drawable at the right of the text, sized to its minimum width and height.
     */
    public void setDrawable(int resId, TextView textView)
    {
        Drawable img_off = getActivity().getResources().getDrawable(resId);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        textView.setCompoundDrawables(null, null, img_off, null);
    }

    /**
     * Passes the scroll view and this list to fragmentListener. Observer views also get this
     * fragment as their scroll listener, which drives the arrow and handler callbacks above.
     */
    @Override
    public void addHViews(PbCHScrollView view) {
        fragmentListener.addSelfHViews(view, this.listView);

        if (view instanceof PbObserverCHScrollView)
        {
            ((PbObserverCHScrollView) view).setOnScrollStopListner(this);
        }
    }

    /**
     * Keeps an unsorted snapshot in optionalStocks and sorts displayList in place. The snapshot is
     * retaken when the sizes differ or sortListDirty is set; otherwise the earlier one stays, so
     * switching sort columns still restores the original order. Collections.sort is stable, so
     * rows that compare equal keep their relative order. In mode 12 only the snapshot step runs.
     */
    public void requestOptionalSorting()
    {
        if (this.optionalStocks == null)
        {
            this.optionalStocks = new ArrayList<>();
        }
        if (optionalStocks.size() != displayList.size() || this.sortListDirty)
        {
            this.optionalStocks.clear();
            this.optionalStocks.addAll(this.displayList);
            this.sortListDirty = false;
        }
        int sort = sortMode;
        if (sort == SORT_MODE_DEFAULT)
        {
            return;
        }

        Collections.sort(this.displayList, new Comparator<PbNameTableItem>()
        {

            @Override
            public int compare(PbNameTableItem o1, PbNameTableItem o2)
            {
                // Each call reads both items' quote records from the caches, plus the underlying
                // record for options, and turns the field chosen by sortFieldId into a float. Only
                // some fields pass the underlying record to getStringByFieldID. An unlisted field
                // id returns 0 for every pair, leaving the order unchanged.
                int result = 0;

                float f1 = 0;
                float f2 = 0;

                PbStockRecord stockRecord1 = new PbStockRecord();
                PbStockRecord biaodiRecord1 = new PbStockRecord();
                PbHQDataQiQuan hqDataQiQuan;
                if (PbDataTools.isStockQiQuan(o1.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord1, o1.MarketID, o1.ContractID, false);
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QQ();
                    if (stockRecord1.OptionRecord != null) {
                        hqDataQiQuan.searchBiaoDi(biaodiRecord1, stockRecord1.OptionRecord.StockMarket, stockRecord1.OptionRecord.StockCode);
                    }
                } else if (PbDataTools.isStockQHQiQuan(o1.MarketID, o1.GroupFlag)) {
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QHQQ();
                    hqDataQiQuan.getData(stockRecord1, o1.MarketID, o1.ContractID, false);
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QHQQ();
                    if (stockRecord1.OptionRecord != null) {
                        hqDataQiQuan.searchBiaoDi(biaodiRecord1, stockRecord1.OptionRecord.StockMarket, stockRecord1.OptionRecord.StockCode);
                    }
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord1, o1.MarketID, o1.ContractID, false);
                }


                PbStockRecord stockRecord2 = new PbStockRecord();
                PbStockRecord biaodiRecord2 = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(o2.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord2, o2.MarketID, o2.ContractID, false);
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QQ();
                    if (stockRecord2.OptionRecord != null) {
                        hqDataQiQuan.searchBiaoDi(biaodiRecord2, stockRecord2.OptionRecord.StockMarket, stockRecord2.OptionRecord.StockCode);
                    }
                } else if (PbDataTools.isStockQHQiQuan(o2.MarketID, o2.GroupFlag)) {
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QHQQ();
                    hqDataQiQuan.getData(stockRecord2, o2.MarketID, o2.ContractID, false);
                    hqDataQiQuan = PbHQDataManager.getInstance().getHQData_QHQQ();
                    if (stockRecord2.OptionRecord != null) {
                        hqDataQiQuan.searchBiaoDi(biaodiRecord2, stockRecord2.OptionRecord.StockMarket, stockRecord2.OptionRecord.StockCode);
                    }
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord2, o2.MarketID, o2.ContractID, false);
                }

                switch (sortFieldId)
                {
                    case 1:
                        {
                            String n_String = PbViewTools.getStringByFieldID(stockRecord1, 1, biaodiRecord1);
                            f1 = PbSTD.StringToValue(n_String);
                            n_String = PbViewTools.getStringByFieldID(stockRecord2, 1, biaodiRecord2);
                            f2 = PbSTD.StringToValue(n_String);
                        }
                        break;

                    case 2:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 2, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 2, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;

                    case 3:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 3, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 3, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;

                    case 4:
                    {
                        String o_String = PbViewTools.getStringByFieldID(stockRecord1, 4, biaodiRecord1);
                        f1 = PbSTD.StringToValue(o_String);
                        o_String = PbViewTools.getStringByFieldID(stockRecord2, 4, biaodiRecord2);
                        f2 = PbSTD.StringToValue(o_String);
                    }
                    break;

                    case 5:
                    {
                        String c_String = PbViewTools.getStringByFieldID(stockRecord1, 5);
                        f1 = PbSTD.StringToValue(c_String);
                        c_String = PbViewTools.getStringByFieldID(stockRecord2, 5);
                        f2 = PbSTD.StringToValue(c_String);
                    }
                    break;

                    // Field 6 is compared as long values and returns at once, skipping the float
                    // comparison below.
                    case 6:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 6);
                        Long x1 = PbSTD.StringToLong(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 6);
                        Long x2 = PbSTD.StringToLong(v_String);
                        // In mode 13 the result is 1 when the first value is larger, which puts
                        // smaller values first; any other mode reverses the sign.
                        if (refreshMonitorPage() == SORT_MODE_NORMAL_DESC)
                        {
                            if (x1 > x2)
                            {
                                return 1;
                            }
                            if (x1.equals(x2))
                            {
                                return 0;
                            }
                            return -1;
                        }
                        else
                        {
                            if (x1 > x2)
                            {
                                return -1;
                            }
                            if (x1.equals(x2))
                            {
                                return 0;
                            }
                            return 1;
                        }
                    }

                    case 72:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 72);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 72);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;

                    case 73:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 73);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 73);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;

                    case 7:
                    {
                        String z_String = PbViewTools.getStringByFieldID(stockRecord1, 7, biaodiRecord1);
                        f1 = PbSTD.StringToValue(z_String);
                        z_String = PbViewTools.getStringByFieldID(stockRecord2, 7, biaodiRecord2);
                        f2 = PbSTD.StringToValue(z_String);
                    }
                    break;

                    case 8:
                    {
                        String d_String = PbViewTools.getStringByFieldID(stockRecord1, 8);
                        f1 = PbSTD.StringToValue(d_String);
                        d_String = PbViewTools.getStringByFieldID(stockRecord2, 8);
                        f2 = PbSTD.StringToValue(d_String);
                    }
                    break;

                    case 14:
                    {
                        String k_String = PbViewTools.getStringByFieldID(stockRecord1, 14, biaodiRecord1);
                        f1 = PbSTD.StringToValue(k_String);
                        k_String = PbViewTools.getStringByFieldID(stockRecord2, 14, biaodiRecord2);
                        f2 = PbSTD.StringToValue(k_String);

                    }
                    break;

                    case 15:
                    {
                        String k_String = PbViewTools.getStringByFieldID(stockRecord1, 15, biaodiRecord1);
                        f1 = PbSTD.StringToValue(k_String);
                        k_String = PbViewTools.getStringByFieldID(stockRecord2, 15, biaodiRecord2);
                        f2 = PbSTD.StringToValue(k_String);
                    }
                    break;

                    case 16:
                    {
                        String p_String = PbViewTools.getStringByFieldID(stockRecord1, 16, biaodiRecord1);
                        f1 = PbSTD.StringToValue(p_String);
                        p_String = PbViewTools.getStringByFieldID(stockRecord2, 16, biaodiRecord2);
                        f2 = PbSTD.StringToValue(p_String);
                    }
                    break;

                    case 17:
                    {
                        String c_String = PbViewTools.getStringByFieldID(stockRecord1, 17);
                        f1 = PbSTD.StringToValue(c_String);
                        c_String = PbViewTools.getStringByFieldID(stockRecord2, 17);
                        f2 = PbSTD.StringToValue(c_String);
                    }
                    break;
                    case 18:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 18, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 18, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 23:
                    {
                        // Column id 23 reads field 24 and strips percent signs before parsing.
                        String z_String = PbViewTools.getStringByFieldID(stockRecord1, 24).replaceAll("%", "");
                        f1 = PbSTD.StringToValue(z_String);
                        z_String = PbViewTools.getStringByFieldID(stockRecord2, 24).replaceAll("%", "");
                        f2 = PbSTD.StringToValue(z_String);

                    }
                    break;
                    case 25:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 25, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 25, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 27:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 27, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 27, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 31:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 31);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 31);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 60:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 60);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 60);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 61:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 61);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 61);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 62:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 62, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 62, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 80:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 80, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 80, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 75:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 75, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 75, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 83:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 83, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 83, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 163:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 163, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 163, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 300: {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 300, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);

                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 300, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 301:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 301, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 301, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 302:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 302, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 302, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 303:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 303, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 303, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 304:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 304, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 304, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 305:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 305);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 305);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 306:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 306);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 306);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 307:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 307, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 307, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 308:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 308, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 308, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 314:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 314, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 314, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 315:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 315, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 315, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 316:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 316, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 316, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 317:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 317, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 317, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 318:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 318, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 318, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 319:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 319, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 319, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 320:
                    {
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 320, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 320, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                    }
                    break;
                    case 400:
                        String v_String = PbViewTools.getStringByFieldID(stockRecord1, 400, biaodiRecord1);
                        f1 = PbSTD.StringToValue(v_String);
                        v_String = PbViewTools.getStringByFieldID(stockRecord2, 400, biaodiRecord2);
                        f2 = PbSTD.StringToValue(v_String);
                        break;
                    default:
                        return 0;
                }
                // Example in mode 13: f1 = 3.5 and f2 = 1.2 give 1, so the item with 1.2 sorts
                // first. In mode 14 the result is -1, and 3.5 comes first.
                if (refreshMonitorPage() == SORT_MODE_NORMAL_DESC)
                {
                    if (f1 > f2)
                    {
                        result = 1;
                    }
                    else if (f1 == f2)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = -1;
                    }
                }
                else
                {
                    if (f1 > f2)
                    {
                        result = -1;
                    }
                    else if (f1 == f2)
                    {
                        result = 0;
                    }
                    else
                    {
                        result = 1;
                    }
                }

                return result;
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try {
            this.fragmentListener = (PbOnSelfFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

}
