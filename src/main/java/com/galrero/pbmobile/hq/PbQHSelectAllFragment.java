/*
 * Shows a list of futures contracts filtered by an exchange and a variety title, each picked from
 * a bottom-sheet dialog. The market and title rows open a PbBottomTargetListDialog; its callbacks
 * store the choice in mCurrentPosition, mTitle and the two text views, then call refresh, which
 * rebuilds items from the menu rules and name tables. The text of marketNameView also acts as
 * state: when it equals the "all market" string, the menus of every market are used. Tapping a row
 * may save it to search history, then either opens the quote page through UI command 801001 or, in
 * trade mode, stores the contract as the current option and closes the activity.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQHTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQHSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private View rootView;
    private ListView listView;

    /**
     * Loaded lazily from getQHsettingList; dialog position p maps straight to index p, and
     * position 0 stands for "all markets".
     */
    private ArrayList<PbCUserMarket> marketList;
    private ArrayList<String> marketNames;
    /**
     * Menus chosen for the current market filter; rebuildItems clears and refills it on every
     * rebuild.
     */
    private ArrayList<PbCUserMarketMenu> menuList;
    private ArrayList<PbCodeInfo> codeInfos;

    private PbQHTradeSearchOptionListAdapter adapter;
    private ArrayList<PbNameTableItem> items;

    private int matchCount = 0;
    /**
     * Index into marketList of the chosen market; 0 means all markets, and the title dialog lists
     * titles from this market.
     */
    public int mCurrentPosition = 0;
    /**
     * The chosen variety title; when it equals the all-code string, the title filter lets every
     * menu through.
     */
    public String mTitle = "";
    private String lastTitle = null;
    private short shortState = 0;
    private int intState = 0;
    private byte typeFilter = 0;

    private LinearLayout marketLayout;
    private TextView marketNameView;

    private LinearLayout titleLayout;
    private TextView titleView;

    /**
     * When true, a tapped row is returned to the caller as the current option instead of opening a
     * quote page.
     */
    private boolean tradeMode = false;


    private PbBottomTargetListDialog targetDialog;

    private PbSheetDialogSelectAdapter selectAdapter;

    protected static final int UPDATE_UI = 1;
    /**
     * The worker thread in onResume only posts UPDATE_UI; the rebuild and notifyDataSetChanged run
     * here, on the handler's thread, and only after preHandleMessage lets the message through.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case UPDATE_UI:
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_trade_qh_select_all_fragment, null);
        context = mActivity;
        // Allocates marketNames before the views are wired, so the first market click can fill it.
        refreshMonitorPage();
        initMarketViews();
        initTitleViews();
        initListView();
        // Defaults to the all-code title so that the first rebuild keeps every menu.
        mTitle = mActivity.getResources().getString(
                R.string.IDS_Qhquicksearch_all_code);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Triggers a fresh rebuild each time the fragment resumes, so the list reflects the
        // current name tables.
        new Thread() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        }.start();
    }

    /**
     * Read only in onItemClick, so it must be set before the user taps a row.
     */
    public void setTrade(boolean isTrade) {
        tradeMode = isTrade;
    }

    private void refreshMonitorPage() {
        marketNames = new ArrayList<>();
        codeInfos = new ArrayList<>();
    }

    private void initListView() {
        // Guard so the list, its listener and its adapter are set up only once per fragment
        // instance.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.listView);
            try {
                // An InterruptedException from the async search init is printed and ignored; the
                // list still gets set up.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            listView.setOnItemClickListener(this);

            // The adapter holds this same list; rebuildItems clears and refills it in place, so
            // notifyDataSetChanged is enough to show new rows.
            items = new ArrayList<>();
            adapter = new PbQHTradeSearchOptionListAdapter(context, items, true, true);
            listView.setAdapter(adapter);
        }
    }

    private void initMarketViews() {

        marketNameView = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        marketLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        marketLayout.setOnClickListener(this);
    }

    private void initTitleViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_date);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        titleLayout.setOnClickListener(this);
    }

    /**
     * Example in all-market mode: if marketList[1] has menu titles A and B, and marketList[2] has
     * C, the result is [all-code, A, B, C]. Menus of index 0 are not read, and menus with null
     * titles are dropped. In a single market, only that market's titles are returned, with no
     * all-code entry. This needs marketList to be loaded first.
     */
    private ArrayList<String> getTitleList(int Sposition) {
        ArrayList<String> strings = new ArrayList<>();
        if (marketNameView.getText().toString()
                .equalsIgnoreCase(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market))) {
            strings.add(context.getResources().getString(R.string.IDS_Qhquicksearch_all_code));
            for (int i = 1; i < marketList.size(); i++) {
                ArrayList<PbCUserMarketMenu> sList = marketList.get(i).getMarketMenuList();
                for (int j = 0; j < sList.size(); j++) {
                    PbCUserMarketMenu userMarketMenu = sList.get(j);
                    if (userMarketMenu.mTitle != null)
                        strings.add(userMarketMenu.mTitle);
                }
            }
        } else {
            ArrayList<PbCUserMarketMenu> userMarketMenus = marketList.get(Sposition).getMarketMenuList();
            for (int i = 0; i < userMarketMenus.size(); i++) {
                PbCUserMarketMenu userMarketMenu = userMarketMenus.get(i);
                if (userMarketMenu.mTitle != null)
                    strings.add(userMarketMenu.mTitle);
            }
        }
        return strings;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llayout_biaodi:
                targetDialog = new PbBottomTargetListDialog(context);
                // The list is rebuilt on each click: "all market" first, then the names of
                // marketList[1..], so dialog positions line up with marketList indexes. If the
                // list is null, marketNames keeps its old contents.
                marketList = PbGlobalData.getInstance().getQHsettingList();
                if (marketList != null) {
                    marketNames.clear();
                    marketNames.add(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
                    for (int i = 0; i < marketList.size(); i++) {
                        if (i != 0)
                            marketNames.add(marketList.get(i).mName);
                    }
                }
                // Passes the current market text as the selected value.
                selectAdapter = new PbSheetDialogSelectAdapter(context, marketNames, marketNameView.getText());
                targetDialog.setContent(selectAdapter);
                targetDialog.setDialogCallback(marketCallback);
                targetDialog.setTitle("交易所:");
                targetDialog.show();
                break;
            case R.id.llayout_date:
                targetDialog = new PbBottomTargetListDialog(context);
                // The title choices depend on the last market picked, through mCurrentPosition.
                selectAdapter = new PbSheetDialogSelectAdapter(context, getTitleList(mCurrentPosition), titleView.getText());
                targetDialog.setContent(selectAdapter);
                targetDialog.setDialogCallback(titleCallback);
                targetDialog.setTitle("品种:");
                targetDialog.show();
                break;
        }
    }

    /**
     * Changing the market resets the title to all-code, so a variety from the old market never
     * filters the new one.
     */
    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int Sposition) {

            // 保存选择的标的，为了后续的UI更新使用
            mCurrentPosition = Sposition;

            // 重新构建数据
            if (marketList == null) {
                marketList = PbGlobalData.getInstance().getQHsettingList();
            }

            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            // Position 0 sets the "all market" text, which rebuildItems and getTitleList then test
            // to enter all-market mode.
            if (Sposition == 0) {
                marketNameView.setText(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market));
            } else {
                PbCUserMarket userMarket = marketList.get(mCurrentPosition);
                marketNameView.setText(userMarket.mName);
            }
            mTitle = context.getResources().getString(
                    R.string.IDS_Qhquicksearch_all_code);
            titleView.setText(mTitle);
            refresh();
            adapter.notifyDataSetChanged();

        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget titleCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int Sposition) {
            // getTitleList is called twice, with the same inputs, so both calls give the same
            // title at Sposition.
            titleView.setText(getTitleList(mCurrentPosition).get(Sposition));
            mTitle = getTitleList(mCurrentPosition).get(Sposition);
            refresh();
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {

        // position indexes items, the list shared with the adapter.
        PbNameTableItem item = items.get(position);

        // 搜索历史数据保存
        ArrayList<PbStockSearchDataItem> dataArray = null;
        try {
            dataArray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Because && binds tighter than ||, an entry matches when its code equals the contract ID,
        // or when its extcode equals the contract ID and its market matches. The first match is
        // added to history only when the host is PbStockSearchActivity.
        for (int i = 0; dataArray != null && i < dataArray.size(); i++) {
            PbStockSearchDataItem resultItem = dataArray.get(i);
            if (resultItem.code.equals(item.ContractID) || resultItem.extcode.equals(item.ContractID) && resultItem.market == item.MarketID) {
                if (mActivity instanceof PbStockSearchActivity) {
                    PbStockSearchActivity searchActivity = (PbStockSearchActivity) mActivity;
                    searchActivity.addToHistory(resultItem);
                    break;
                }
            }
        }

        if (!tradeMode) {
            // 游客模式，但是点击了需要登录才能查看的页面
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
            // Clears the shared stock array before opening the quote page for the single tapped
            // contract.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
            Intent stockIntent = new Intent();
            stockIntent.putExtra("market", item.MarketID);
            stockIntent.putExtra("code", item.ContractID);
            stockIntent.putExtra("groupflag", item.GroupFlag);
            PbUICommand command = new PbUICommand(801001, mActivity, stockIntent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else {
            // Only the contract and market IDs are copied into the new PbCodeInfo; it is stored
            // globally before the activity finishes.
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.ContractID = item.ContractID;
            codeInfo.MarketID = item.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            mActivity.finish();
        }
    }


    /**
     * Only rebuilds the data; every caller calls notifyDataSetChanged afterwards.
     */
    private void refresh() {
        rebuildItems();
    }

    /**
     * The two radio buttons set typeFilter to 0 or 1 and then rebuild and redraw the list.
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_rengou:
                    typeFilter = 0;
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.rb_rengu:
                    typeFilter = 1;
                    refresh();
                    adapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    /**
     * Works in two stages: it picks the menus for the market filter, then expands the rules of the
     * menus that pass the title filter into name-table rows.
     */
    private void rebuildItems() {
        matchCount = 0;
        // 重新构建数据
        if (marketList == null) {
            marketList = PbGlobalData.getInstance().getQHsettingList();
        }
        if (items == null) {
            items = new ArrayList<PbNameTableItem>();
        } else {
            items.clear();
        }

        if (marketNameView.getText().toString()
                .equalsIgnoreCase(context.getResources().getString(R.string.IDS_Qhquicksearch_all_market))) {
            if (menuList == null) {
                menuList = new ArrayList<>();
            }
            menuList.clear();
            // With no market settings, items stays empty.
            if (marketList == null)
                return;
            for (int i = 0; i < marketList.size(); i++) {
                PbCUserMarket userMarket = marketList.get(i);
                menuList.addAll(userMarket.getMarketMenuList());
            }
        } else {
            // For a single market, only marketList[mCurrentPosition]'s menus are copied.
            ArrayList<PbCUserMarketMenu> userMarketMenus = marketList.get(mCurrentPosition).getMarketMenuList();
            menuList.clear();
            for (int i = 0; i < userMarketMenus.size(); i++) {
                menuList.add(userMarketMenus.get(i));
            }
        }

        for (int i = 0; i < menuList.size(); i++) {
            PbCUserMarketMenu menu = menuList.get(i);

            // A menu is kept when its title matches mTitle, ignoring case, or when mTitle is the
            // all-code string.
            if (!(mTitle.equalsIgnoreCase(menu.mTitle) || mTitle.equalsIgnoreCase(context.getResources()
                    .getString(R.string.IDS_Qhquicksearch_all_code))))
                continue;

            for (PbCUserMarketMenuRule rule : menu.mRules) {
                // The rule's market ID string is parsed to an int and narrowed to short; rules
                // whose ID is not positive add nothing.
                Short marketid = (short) PbSTD.StringToInt(rule.mMarketID);
                if (marketid > 0) {
                    ArrayList<PbNameTableItem> sourceItems = null;
                    PbNameTable table = PbHQDataManager.getInstance()
                            .getNameTable(marketid);
                    // Markets with no name table from PbHQDataManager add nothing.
                    if (table == null)
                        continue;
                    String category = rule.mCategory;
                    // The category picks the lookup: MarketAndCode by rule code, MarketAndGroup by
                    // group code, and Market returns the whole market. Any other category adds
                    // nothing, and rows from overlapping rules are appended without removing
                    // duplicates.
                    if (category.equalsIgnoreCase("MarketAndCode")) {
                        sourceItems = table.getDataByCode(marketid, rule.mCode);
                        items.addAll(sourceItems);
                    } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                        sourceItems = table.getDataByGroup(marketid, rule.mGroupCode);
                        items.addAll(sourceItems);
                    } else if (category.equalsIgnoreCase("Market")) {
                        sourceItems = table.getData(marketid);
                        items.addAll(sourceItems);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops any ongoing search started by initSearchListAsync before the base class tears down
        // the fragment.
        PbSearchManager.getInstance().exitSearching();
        super.onDestroy();
    }
}
