/*
 * Shows a stock quote list with a fixed first column, a horizontally scrolling header of sortable
 * data columns, pull-to-refresh and a long-press menu for watchlist and quick trade actions.
 * initData must run first: it inflates the layout, sizes the header cells, builds the columns from
 * the global title settings, creates the adapter and the menu, and hands the list to the fragment.
 * After that, updateView redraws rows whose quote record is flagged as newly updated, and
 * updateHeadView rebuilds the header and adapter only when the title settings changed. Header
 * clicks step a per-column sort state and ask the fragment for sorted data. Scroll callbacks pause
 * or resume quote push and publish the visible range to the fragment.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pager is its own listener for list scrolling, row long presses and menu clicks. The header
 * scroll callbacks only toggle quote push and the arrow hints.
 */
public class PbGeGuPager extends PbBasePager implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback {

    private Context context;
    private PbGuPiaoFragment fragment;
    /**
     * The same instance is passed to the adapter and to the fragment's requests. setHeadView
     * clears and refills this instance rather than replacing it.
     */
    private ArrayList<PbNameTableItem> nameItems;
    //菜单设置
    /**
     * 0: 删自选
     * 1: 快买
     * 2：快卖
     */
    private static final String[] menuLabels = {"删自选", "快买", "快卖", };
    /**
     * Parallel to menuLabels: 100 toggles the watchlist entry, 101 is quick buy and 102 is quick
     * sell, matching the cases in onMenuItemClick. setupMenu stops at the shorter of the two
     * arrays.
     */
    private static final int[] menuIds = {100, 101, 102,};

    //长按菜单
    private PbQuickTradeMenuWindow menuWindow;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * Created once in setupMenu and overwritten field by field on each long press, so the menu
     * actions act on the row pressed last.
     */
    private PbCodeInfo selectedCode;
    private static final int KIND_NONE = 0;
    private static final int KIND_OTHER = 1;

    /**
     * Holds one entry per header column, and index k belongs to header view item(k+2). sortTypes
     * holds each column's sort field code and sortStates its current SORT_* state.
     */
    private int[] sortTypes;
    private int[] sortStates;
    public PbTListView mListViewRight;

    private PbTOfferHQRightListAdapter adapter;
    private PbHorizontalListView headListView;
    private PbCHScrollView headScrollView;
    private LinearLayout headLayout;
	private View headContainer;

    private View contentView;

    private ArrayList<PbMyTitleSetting> titleSettings, titleSettingsBackup;
    private TextView[] headViews;
    private DisplayMetrics screenMetrics;
    private ImageView leftArrow, rightArrow;
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<>();
    private boolean scrollToTopPending = false;
    private int SORT_NONE = 0;
    /**
     * These states are bit values stepped by a right shift in sortFieldById: SORT_NONE is first
     * replaced by SORT_INITIAL (4), then 4>>1 = 2 ascending, 2>>1 = 1 descending, and 1>>1 = 0
     * none again.
     */
    private int SORT_ASC = 0x02;
    private int SORT_DESC = 0x01;
    private int SORT_INITIAL = 0x04;
    /**
     * initHeadView scans from row 0 up to, but not including, the larger of the last visible
     * position and 20.
     */
    private int prefetchStart =  0;
    private int prefetchEnd =  20;
    private int lastSortIndex = 0;
    public int mCurrentPosition = 0;
    public int mSortFiledId = 0;
    public int mCurrentSort = SORT_NONE;
    public Boolean mExpandedBoolean = false;
    /**
     * Set by onItemLongClick from the watchlist lookup and flipped by a successful add or delete.
     * It decides whether menu entry 100 deletes or adds.
     */
    private boolean selfStockAdded = false; // 是否已添加在自选中

    /**
     * Only stores references. All views are built later in initData.
     */
    public PbGeGuPager(Activity activity, PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> nameItems) {
        super(activity);
        this.context = activity;
        this.fragment = fragment;
        this.nameItems = nameItems;
    }

    /**
     * Order matters here. initTitleViews sizes the header cells before setHeadView fills them, and
     * setHeadView reloads nameItems before initAdapter builds the adapter over it and requests its
     * data. When initData runs again, the old adapter is notified before a new one replaces it.
     */
    @Override
    public void initData() {
        contentView = View.inflate(mActivity, R.layout.pb_hq_stock_fragment, null);
        mListViewRight = (PbTListView) contentView.findViewById(R.id.listView_right);
        headListView = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);
        screenMetrics = PbViewTools.getScreenSize(mActivity);
        leftArrow = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);
        headLayout = (LinearLayout) contentView.findViewById(R.id.hv_head);

        leftArrow.setVisibility(View.INVISIBLE);
        mListViewRight.setOnScrollListener(this);
        mListViewRight.setOnItemLongClickListener(this);
        mListViewRight.setonRefreshListener(refreshListener);

        initTitleViews();
        if (null != adapter)
            adapter.notifyDataSetChanged();

        mListViewRight.removeAllRelatedListView();

        setHeadView();
        initAdapter();
        setupMenu();

        fragment.rightList(mListViewRight);
        mflContent.addView(contentView);
    }

    /**
     * Builds one item per label and id pair, all with the same background, color and text size.
     * The window's callback is this pager, so clicks arrive in onMenuItemClick.
     */
    private void setupMenu() {
        selectedCode = new PbCodeInfo();

        menuItems = new ArrayList<>(menuLabels.length);
        for (int i = 0; i < menuLabels.length && i < menuIds.length; i++) {
            PbQuickTradeMenuItem menuItem = new PbQuickTradeMenuItem();
            menuItem.menuText = menuLabels[i];
            menuItem.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.menuId = menuIds[i];
            menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }
        menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
        menuWindow.setMenuClickCallback(this);
    }

    /**
     * Redraws only rows whose freshly read quote record reports a new update. Data index i maps to
     * list position i+1 because position 0 is a header row, and the child index is that position
     * minus the first visible position. For example, i = 7 with first visible 3 gives child 5,
     * which is passed to getView as the view to reuse.
     */
    public void initHeadView() {
        int start = Math.min(mListViewRight.getFirstVisiblePosition(), prefetchStart);
        int end = Math.max(mListViewRight.getLastVisiblePosition(), prefetchEnd);
        int size = nameItems.size();
        for (int i = start; i < size && i < end; i++) {
            PbNameTableItem item = nameItems.get(i);
            if (item != null) {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, true);
                if (stockRecord.HQRecord.isbNewUpdated()) {
                    int pos = i + 1;
                    final int vis_pos = pos - mListViewRight.getFirstVisiblePosition();
                    View view = mListViewRight.getChildAt(vis_pos);
                    adapter.getView(i, view, mListViewRight);
                }
            }
        }
    }

    /**
     * Does nothing until initData has created the adapter.
     */
    @Override
    public void updateView() {
        if (null != adapter)
            initHeadView();
    }

    /**
     * Needs initData to have run, because refreshAdapter uses the adapter without a null check.
     * The header and adapter are rebuilt only when isHeadSettingBoolean reports a change, but the
     * list is refreshed either way.
     */
    public void updateHeadView() {
        if (isHeadSettingBoolean()) {
            setHeadView();
            initAdapter();
        }
        refreshAdapter();
    }

    /**
     * Each call creates a fresh adapter over nameItems, requests quote data for all of those rows
     * and then applies the current titles.
     */
    private void initAdapter() {
        adapter = new PbTOfferHQRightListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), fragment, nameItems, false, 16, 10, mActivity);
        mListViewRight.setAdapter(adapter);
        fragment.requestData(nameItems, null, true);
        adapter.updateNewTitle();
    }

    /**
     * Returns true when no header has been built yet, when the global column count differs, or
     * when any column at the same index is not equal by isEQuqla. Otherwise it returns false.
     */
    public boolean isHeadSettingBoolean() {
        boolean isHeadSetting = false;
        ArrayList<PbMyTitleSetting> newArray = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        if (titleSettings == null || (titleSettings.size() != newArray.size())) {
            isHeadSetting = true;
        } else {
            for (int i = 0; i < newArray.size(); i++) {
                if (!newArray.get(i).isEQuqla(titleSettings.get(i))) {
                    isHeadSetting = true;
                    break;
                }
            }
        }
        return isHeadSetting;
    }

    /**
     * Rebuilds the header from the global title settings and resets every column's sort state to
     * none. Column k uses view item(k+2), because item1 is the fixed first column. The layout is
     * searched for item2 to item23, so at most 22 data columns are addressed.
     */
    public void setHeadView() {
        titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        int count = titleSettings.size();
        headViews = new TextView[count];
        sortTypes = new int[count];
        sortStates = new int[count];
        // item1 takes 3/9 of the screen and each data column 2/9, so three data columns fill the
        // width exactly (3/9 + 3*2/9 = 9/9), and both scroll arrows are hidden.
        if (3 == count) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        // Hides every data cell first, so cells beyond the current setting count stay hidden.
        for (int i = 1; i < 23; i++) {
            String itemString = String.format("item%d", i + 1);
            TextView itemText = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(itemString, "id", mActivity.getPackageName()));
            itemText.setVisibility(View.GONE);
        }
        int i = 1;
        for (PbMyTitleSetting setting : titleSettings) {
            String itemString = String.format("item%d", i + 1);
            TextView itemText = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(itemString, "id", mActivity.getPackageName()));
            String name = setting.name;
            // A setting with a null or empty name leaves its cell hidden, but the cell still gets
            // a sort slot and a click listener.
            if (name != null && !name.isEmpty()) {
                itemText.setText(name);
                itemText.setVisibility(View.VISIBLE);
            }
            itemText.getLayoutParams().width = screenMetrics.widthPixels * 2 / 9;
            itemText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            itemText.setCompoundDrawables(null, null, drawable, null);
            sortTypes[i - 1] = Integer.valueOf(setting.sortType);
            sortStates[i - 1] = SORT_NONE;
            headViews[i - 1] = itemText;
            i++;
        }
        for (TextView textView : headViews) {
            textView.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        // Reloads the fragment's group data and rebuilds nameItems as all groups joined in the
        // map's iteration order. If the map is null, the previous rows are kept.
        fragment.loadELVData();
        if (fragment.getmChildDataMap() != null) {
            nameItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : fragment.getmChildDataMap().entrySet()) {
                nameItems.addAll(entry.getValue());
            }
        }
        scrollToTopPending = true;
    }
    /**
     * Applies a sort chosen outside the header by matching pos against each setting's id, ignoring
     * case. On a match, the state is preset before sortFieldById shifts it. isAsc true presets
     * SORT_ASC, which shifts to SORT_DESC and requests flag 1. isAsc false presets SORT_NONE,
     * which goes through SORT_INITIAL to SORT_ASC and requests flag 0.
     */
    public void sortByOuter(String pos, boolean isAsc, int offect) {
        int i = 0;
        for (PbMyTitleSetting setting : titleSettings) {
            if (setting.id.equalsIgnoreCase(pos)) {
                String itemString = String.format("item%d", i + 2);
                TextView itemText = (TextView) headLayout.findViewById(mActivity.getResources().getIdentifier(itemString, "id", mActivity.getPackageName()));
                if (isAsc) {
                    sortStates[i] = SORT_ASC;
                } else {
                    sortStates[i] = SORT_NONE;
                }
                sortFieldById(i, itemText);
                return;
            }
            // Each setting checked before the match, or every setting when none matches, sends a
            // group sort request chosen by offect. An offect other than 0, 3, 6 or 101 sends
            // nothing, and a null fragment stops the scan here.
            if (fragment == null) {
                return;
            }
            if (offect == 0) {
                fragment.requestSortByGroup(1, 62);
            } else if (offect == 3) {
                fragment.requestSortByGroup(1, 65);
            } else if (offect == 6) {
                fragment.requestSortByGroup(1, 1021);
            } else if (offect == 101) {
                fragment.requestSortByGroup(0, 62);
            }
            i++;
        }
    }

    /**
     * Clears every column's sort state and icon without requesting any data. It takes resources
     * from the context stored by the constructor.
     */
    public void resetHead() {
        for (int i = 0; i < headViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable drawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
            headViews[i].setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Handles a header click or an outer request for column current. All other columns are reset
     * to none with the dropdown icon, then the current column steps once. None goes to ascending
     * (flag 0), ascending to descending (flag 1), and descending back to none, which reloads the
     * unsorted list through the fragment. mSortFiledId always ends as this column's sort type, and
     * mCurrentSort is 0 only for ascending.
     */
    public void sortFieldById(int current, TextView itemText) {
        for (int i = 0; i < headViews.length; i++) {
            if (current == i) {
                continue;
            } else {
                sortStates[i] = SORT_NONE;
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
                headViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }

        if (sortStates[current] == SORT_NONE) {
            sortStates[current] = SORT_INITIAL;
            setDrawable(R.drawable.pb_self_xiala, itemText);
        }

        sortStates[current] = sortStates[current] >> 1;

        if (sortStates[current] == SORT_ASC) {
            setDrawable(R.drawable.pb_zx_img_zdf, itemText);
            mCurrentSort = 0;
            fragment.requestSortByGroup(0, sortTypes[current]);
        } else if (sortStates[current] == SORT_DESC) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, itemText);
            mCurrentSort = 1;
            fragment.requestSortByGroup(1, sortTypes[current]);
        } else if (sortStates[current] == SORT_NONE) {
            setDrawable(R.drawable.pb_self_xiala, itemText);
            mCurrentSort = 1;
            fragment.updateStockListData();
            adapter.notifyDataSetChanged();
        }
        mSortFiledId = sortTypes[current];
    }

    /**
     * Sizes the header cells so that item1 takes 3/9 of the screen width and each of item2 to
     * item23 takes 2/9. On a 1080 px screen that is 360 px and 240 px. The scroll view is then
     * registered with the fragment.
     */
    private void initTitleViews() {
        headScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        headContainer = contentView.findViewById(R.id.hv_head);
        int width = PbViewTools.getScreenSize(mActivity).widthPixels;
        View item = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        params.width = width * 3 / 9;
        item.setLayoutParams(params);
        for (int i = 1; i < 23; i++) {
            String itemString = String.format("item%d", i + 1);
            View itemView = headContainer.findViewById(mActivity.getResources().getIdentifier(itemString, "id", mActivity.getPackageName()));
            params = itemView.getLayoutParams();
            params.width = width * 2 / 9;
            itemView.setLayoutParams(params);

        }
        fragment.addTitleHViews(headScrollView);
    }

    /**
     * The bounds must be set first, because setCompoundDrawables, unlike the WithIntrinsicBounds
     * variant, draws the drawable with whatever bounds it already has.
     */
    public void setDrawable(int id, TextView view) {
        Drawable drawable = mActivity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
        view.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * The pending flag is cleared here, so only the first refresh after a header rebuild jumps to
     * the top.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        if (scrollToTopPending) {
            mListViewRight.setSelection(0);
            scrollToTopPending = false;
        }
    }

    /**
     * Each header view gets its own instance. On click it looks up item2 to item23 again and
     * compares ids. The index i-1 for item(i+1) is the same index that headViews and sortStates
     * use.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] itemViews = new TextView[23];
        @Override
        public void onClick(View v) {
            for (int i = 1; i < 23; i++) {
                String itemString = String.format("item%d", i + 1);
                itemViews[i - 1] = (TextView) contentView.findViewById(mActivity.getResources().getIdentifier(itemString, "id", mActivity.getPackageName()));
                if (v.getId() == itemViews[i - 1].getId()) {
                    sortFieldById(i - 1, itemViews[i - 1]);
                    break;
                }
            }
        }
    }

    /**
     * On pull-to-refresh, the background task waits one second and then calls requestZQStockInfo
     * off the main thread. onPostExecute runs on the main thread, refreshes the list and ends the
     * refresh indicator. An interrupted sleep is printed, and the request still goes out.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AsyncTask at = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.requestZQStockInfo(nameItems, null);
                    return null;
                }
                protected void onPostExecute(Void result) {
                    adapter.notifyDataSetChanged();
                    mListViewRight.onRefreshComplete();
                }
            };
            at.execute(new Void[]{null, null, null});
        }
    };

    /**
     * The window is dismissed before acting, whichever entry was chosen.
     */
    @Override
    public void onMenuItemClick(int menuId) {
        if(menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        switch (menuId) {
            case 100: {
                // selfStockAdded came from isStockExist at the long press. The entry is found by a
                // case-insensitive ContractID and an equal MarketID, and id stays -1 when nothing
                // matches. A non-negative delete result counts as success.
                if (selfStockAdded) {
                    int id = -1;
                    int size = PbSelfStockManager.getInstance().getSelfStockList().size();
                    for (int i = 0; i < size; i++) {
                        if (selectedCode.ContractID.equalsIgnoreCase(((PbCodeInfo) PbSelfStockManager.getInstance().getSelfStockList().get(i)).ContractID) &&
                                selectedCode.MarketID == ((PbCodeInfo) PbSelfStockManager.getInstance().getSelfStockList().get(i)).MarketID) {
                            id = i;
                            break;
                        }
                    }
                    PbCodeInfo delCode = PbSelfStockManager.getInstance().getSelfStockByIndex(id);
                    int delRet = PbSelfStockManager.getInstance().delSelfStock(fragment.getPageId(), fragment.getPageId(), "3", delCode);
                    if (delRet >= 0) {
                        selfStockAdded = false;
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Adding returns 0 on success, -1 when the code is already in the watchlist
                    // and -2 when the list is full, each with its own toast. Any other result
                    // shows nothing and leaves selfStockAdded unchanged.
                    ArrayList<PbCodeInfo> addList = new ArrayList<>(1);
                    addList.add(selectedCode);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(fragment.getPageId(), fragment.getPageId(), "3", addList);
                    if (0 == ret) {
                        selfStockAdded = true;
                        Toast.makeText(mActivity,"已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (-1 == ret) {
                        Toast.makeText(mActivity,"自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (-2 == ret) {
                        Toast.makeText(mActivity,"自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            // A visitor without a token is sent to the registration page when the login check
            // applies. Otherwise the quote record is read, and the quick trade jump happens only
            // when isStockZQ accepts the market and group flag. The first argument is true for buy
            // here and false in the sell case below.
            case 101:{
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbStockRecord pbStockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                    boolean isStockZQ = PbDataTools.isStockZQ(selectedCode.MarketID, selectedCode.GroupFlag);
                    if (isStockZQ) {
                        PbQuickTradeManager.getInstance().quickJumpTrade(true, pbStockRecord, 802101);
                    }
                }
                break;
            }

            case 102:{
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbStockRecord pbStockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                    boolean isStockZQ = PbDataTools.isStockZQ(selectedCode.MarketID, selectedCode.GroupFlag);
                    if (isStockZQ) {
                        PbQuickTradeManager.getInstance().quickJumpTrade(false, pbStockRecord, 802102);
                    }
                }
                break;
            }
            case 103:{
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true only when a row was resolved and the menu was shown, which consumes the long
     * press. Otherwise it returns false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(nameItems == null || nameItems.isEmpty()) {
            return false;
        }

        // Whenever the list is non-empty, one is taken from the adapter position before indexing
        // nameItems. This treats position 0 as a header row of the list. A long press on that row
        // gives -1 and is ignored.
        int realPos = position;
        if(nameItems.size() >= 1) {
            realPos = realPos - 1;//误差减一操作
        }
        if(realPos < 0) {
            return false;
        }

        PbNameTableItem item = nameItems.get(realPos);
        if(item != null) {
            // Copies the row's identity into the shared selectedCode, which onMenuItemClick reads
            // later.
            selectedCode.ContractID = item.ContractID;
            selectedCode.ContractName= item.ContractName;
            selectedCode.MarketID = item.MarketID;
            selectedCode.GroupFlag=  item.GroupFlag;
            selectedCode.GroupOffset = item.GroupOffset;

            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            int initialY = xy[1];

            if(menuWindow == null) {
                menuWindow = new PbQuickTradeMenuWindow(mActivity, menuItems);
                menuWindow.setMenuClickCallback(this);
            }
            // Labels are reset on every press. Entries 1 and 2 become buy and sell, and entry 0
            // reads delete or add depending on whether the code is already in the watchlist.
            menuWindow.setMenuItemText(1, "买入");
            menuWindow.setMenuItemText(2, "卖出");
            menuWindow.setOutsideTouchable(true);

            boolean stockExist = PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID);
            if(stockExist) {
                selfStockAdded = true;
                menuWindow.setMenuItemText(0, "删自选");
            }else {
                selfStockAdded = false;
                menuWindow.setMenuItemText(0, "加自选");
            }

            // Places the window about one row above the pressed row. With the row's top at 800 and
            // a height of 120, y = 800 - 120 + 5 = 685.
            int y = initialY - view.getHeight() + 5;
            menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Quote push is paused while a finger drags the list and resumed when it goes idle. At that
     * point quotes and extra stock info are requested for the rows. A fling changes nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
               fragment.pushHq(true);
               fragment.requestData(nameItems, null, true);
               fragment.requestZQStockInfo(nameItems, null);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
               fragment.pushHq(false);
        }
    }

    /**
     * Publishes the visible data range to the fragment. The start drops one for the header row and
     * is clamped at 0, and the end is clamped to the fragment's total minus one. For example,
     * first 5 with 10 visible and a total of 12 gives start 4 and end 15, clamped to 11.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.mStartIndex = Math.max(firstVisibleItem - 1, 0);
        fragment.mEndIndex = firstVisibleItem + visibleItemCount;
        if (fragment.mEndIndex >= fragment.mTotalListItemNum) {
            fragment.mEndIndex = fragment.mTotalListItemNum - 1;
        }
    }

    /**
     * The horizontal header scroll follows the same rule: quotes push only while the header is
     * idle.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (scrollType == PbObserverCHScrollView.ScrollType.IDLE) {
            fragment.pushHq(true);
        } else {
            fragment.pushHq(false);
        }
    }

    /**
     * The arrows show where more columns lie: only the right arrow at the left edge, only the left
     * arrow at the right edge, and both in between.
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
}
