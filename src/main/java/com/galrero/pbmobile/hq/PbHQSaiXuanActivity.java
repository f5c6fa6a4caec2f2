/*
 * Shows a list of option contracts chosen by a filter condition saved in preferences, with live
 * quotes for them, and lets the user add or remove a contract from the self-stock list by long
 * press. onPreCreated builds the long-press menu and the header and list views once. Each onResume
 * re-reads the condition, queries the matching records into stockRecords and subscribes quotes for
 * them and for the codes derived from them. onPause and touch scrolling clear that subscription,
 * and a scroll coming to rest subscribes again. Pushed quote messages reach mHandler and reload
 * the list, and header and row scroll views are kept at the same horizontal offset.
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
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbCustomOptionListAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbHQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener,PbQuickTradeMenuWindow.MenuClickCallback
{
    protected static final String TAG								  = "PbHQSaiXuanActivity";

    private	View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView conditionText;
    private ImageView updateButton;

    private PbCHScrollView headerScrollView;
    private View headerView;
    private PbTListView listView;

    /**
     * Set on each long press from whether the pressed contract is already a self stock, and read
     * by onMenuItemClick to choose between deleting and adding.
     */
    private boolean isSelfStock = false;
    private PbQuickTradeMenuWindow menuWindow;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    /**
     * One reused object, overwritten on every long press with the pressed row's contract fields;
     * the menu actions work on whatever it holds at that moment.
     */
    private PbCodeInfo selectedCode;

    /**
     * Holds the return code of the last HQSubscribe call; a negative value is logged as an error.
     */
    private int [] subscribeResult;
    private ArrayList<PbStockRecord> stockRecords;
    private PbOptionFilterCondition filterCondition;
    private PbCustomOptionListAdapter optionAdapter;

    private PbModuleObject hqModule;

    /**
     * Paired by index with menuTexts; onMenuItemClick switches on these ids.
     */
    private static final int menuIds[] = {100, 101, 102, 103, 104};
    private static final String menuTexts[] = {"删自选", "快买", "快卖", "预警", "条件单"};

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);

        // mPagerId and mBaseHandler are fields of the base class, set here before any view setup
        // so incoming messages can be matched to this page.
        mPagerId = 801201;
        mBaseHandler = mHandler;

        subscribeResult = new int[1];
        selectedCode = new PbCodeInfo();

        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);
        // The loop stops at the shorter of the two arrays, so a text without an id (or the
        // reverse) is dropped rather than causing an index error.
        for (int i = 0; i < menuTexts.length && i < menuIds.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.menuText = menuTexts[i];
            item.menuBGId = R.drawable.pb_quick_trade_btn_selector;
            item.menuId = menuIds[i];
            item.menuTextColor = getResources().getColor(R.color.pb_color15);
            // The resource dimension is in pixels and is converted to dip before being stored as
            // the menu text size.
            item.menuTextSize = PbViewTools.px2dip(this, getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(item);
        }

        menuWindow = new PbQuickTradeMenuWindow(this, menuItems);
        menuWindow.setMenuClickCallback(this);

        // Must run after setContentView, since every lookup below goes through findViewById on
        // that layout.
        updatePageMonitor();
    }


    private void updatePageMonitor() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));

        conditionText = (TextView) findViewById(R.id.tv_current);
        updateButton = (ImageView) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);

        initListView();
    }

    /**
     * 数据表头处理
     */
    private void initListView() {
        headerScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headerView = findViewById(R.id.hv_head);

        int itemWidth = 0;
        String itemName = "";
        int width = PbViewTools.getScreenSize(this).widthPixels;
        TextView firstItem = (TextView) findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = firstItem.getLayoutParams();
        // The first column takes 3/7 of the screen width and each of the 18 columns item2 to
        // item19 takes 2/7, so only part of the header fits and the rest scrolls sideways. On a
        // 1080 px screen, integer division gives 3240/7 = 462 px and 2160/7 = 308 px.
        itemWidth = width * 3 / 7;
        layoutParams.width = itemWidth;
        firstItem.setLayoutParams(layoutParams);
        for (int i = 1; i < 19; i++) {
            itemName = String.format("item%d", i + 1);
            // Column views are looked up by the generated names "item2" to "item19" through
            // getIdentifier, so the layout must define every one of those ids.
            TextView item = (TextView) headerView.findViewById(getResources().getIdentifier(itemName, "id", getPackageName()));
            ViewGroup.LayoutParams params = item.getLayoutParams();
            itemWidth = width * 2 / 7;
            params.width = itemWidth;
            item.setLayoutParams(params);
        }

        // The list, its listeners and the adapter are created only on the first call; later calls
        // only re-register the refresh listener and the header scroll view.
        if (listView == null) {
            listView = (PbTListView) findViewById(R.id.hotoption_listView1);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Quotes are subscribed only while the list is at rest and cleared as soon as
                    // the finger starts dragging; a fling state changes nothing.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        subscribeHQ();
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        unsubscribeHQ();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                }
            });

            listView.setOnItemLongClickListener(((parent, view, position, id) -> {
                // The list view appears to reserve position 0 for a header row, so data rows are
                // offset by one. Positions outside the data rows are ignored.
                int subIndex = 0;
                // Example: with three records, a press at position 1 maps to record 0 and a press
                // at position 0 gives -1 and is ignored. With no records subIndex stays 0, which
                // fails the size check below.
                if (stockRecords.size() >= 1) {
                    subIndex = position - 1;
                }
                if (subIndex < 0 || subIndex >= stockRecords.size()) {
                    return false;
                }
                selectedCode.ContractID = stockRecords.get(subIndex).ContractID;
                selectedCode.ContractName = stockRecords.get(subIndex).ContractName;
                selectedCode.MarketID = stockRecords.get(subIndex).MarketID;
                selectedCode.GroupFlag = stockRecords.get(subIndex).GroupFlag;
                selectedCode.GroupOffset = stockRecords.get(subIndex).GroupOffset;

                if (menuWindow == null) {
                    menuWindow = new PbQuickTradeMenuWindow(this, menuItems);
                    menuWindow.setMenuClickCallback(this);
                }
                menuWindow.setOutsideTouchable(true);

                // The first menu entry is relabelled for each press so the same menu item can mean
                // add or delete, matching isSelfStock.
                if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
                    isSelfStock = true;
                    menuWindow.setMenuItemText(0, "删自选");
                } else {
                    isSelfStock = false;
                    menuWindow.setMenuItemText(0, "加自选");
                }

                int viewLocation[] = new int[2];
                view.getLocationOnScreen(viewLocation);
                int location_y = viewLocation[1];

                // The menu is anchored to the screen's top left and placed at the row's top minus
                // the row height plus 5 px. For a row at y = 800 with height 120, it opens at y =
                // 685.
                menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, location_y - view.getHeight() + 5);
                return true;
            }));

            // Guarantees the adapter starts with a non-null list before loadData has run; loadData
            // later swaps in the queried list via setDatas.
            if (stockRecords == null) {
                stockRecords = new ArrayList<>();
            }
            optionAdapter = new PbCustomOptionListAdapter(PbHQSaiXuanActivity.this, stockRecords, headerView);
            listView.setAdapter(optionAdapter);

        }
        listView.setonRefreshListener(refreshListener);

        // The header scroll view joins the shared list used by onScrollChanged; the contains check
        // stops repeated calls from adding it twice.
        if (!mHScrollViews.contains(headerScrollView)) {
            mHScrollViews.add(headerScrollView);
        }
    }

    /**
     * Replaces stockRecords with a fresh query using the current filterCondition, so
     * readDetailScreen must have run first. If the query or setDatas throws, the old records stay
     * and the adapter is still notified.
     */
    public void loadData() {
        try {
            stockRecords = queryOptionList();
            optionAdapter.setDatas(stockRecords);

        } catch (Exception e) {
            e.printStackTrace();

        }
        optionAdapter.notifyDataSetChanged();

    }


    /**
     * Pull-to-refresh does not query again: it waits one second off the UI thread and then ends
     * the refresh animation and redraws the rows already held.
     */
    private PbTListView.OnRefreshListener refreshListener = () -> new AsyncTask(){
        @Override
        protected Object doInBackground(Object[] objects) {
            return sleepBeforeRefresh((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o){
            finishRefresh((Void) o);
        }

        protected Void sleepBeforeRefresh(Void... params){
            try {
                Thread.sleep(1000);
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        protected void finishRefresh(Void result){
            listView.onRefreshComplete();
            optionAdapter.notifyDataSetChanged();
        }
    }.execute(new Void[0]);


    /**
     * Never returns null; a null result from the data manager becomes an empty list, so callers
     * can read size() directly.
     */
    private ArrayList<PbStockRecord> queryOptionList() {
        ArrayList<PbStockRecord> dataArrayList = PbHQDataManager.getInstance().getHQData_QQ()
                .getOptionListWithHQ(filterCondition);
        if (dataArrayList == null) {
            dataArrayList = new ArrayList<>();
        }
        return dataArrayList;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Order matters: the condition must be read before loadData queries with it, and
        // subscribeHQ builds its code list from the stockRecords that loadData has just replaced.
        refreshFilter();
        loadData();
        if (stockRecords == null || stockRecords.size() <= 0) {
            Toast.makeText(this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
        }
        subscribeHQ();
    }

    @Override
    protected void onPause() {
        // Clearing the subscription before the base pause keeps quotes from being pushed for a
        // page that is no longer visible.
        unsubscribeHQ();
        super.onPause();
    }

    // 查询条件改变，刷新数据
    private void refreshFilter() {
        // 获取筛选条件
        readDetailScreen();
        // 刷新页面
        updateConditionText();
    }

    private void updateConditionText(){
        String tempPeriod = null;
        String tempLever = null;
        String tempVitality = null;

        // Each stored numeric code is mapped to display text: periods 0 to 5 are short, medium and
        // long term for a rise and then for a fall; lever ids 0 to 3 are below 10, 10 to 20, above
        // 20 and all; vitality 0 to 2 runs from inactive to active.
        if (filterCondition.getFilterPeriod() == 0) {
            tempPeriod = "短期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 1) {
            tempPeriod = "中期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 2) {
            tempPeriod = "长期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 3) {
            tempPeriod = "短期看跌 看跌幅度";
        } else if (filterCondition.getFilterPeriod() == 4) {
            tempPeriod = "中期看跌 看跌幅度";
        } else if (filterCondition.getFilterPeriod() == 5) {
            tempPeriod = "长期看跌 看跌幅度";
        }

        if (filterCondition.getLeverId() == 0) {
            tempLever = "杠杆倍数<10";
        } else if (filterCondition.getLeverId() == 1) {
            tempLever = "杠杆倍数10~20";
        } else if (filterCondition.getLeverId() == 2) {
            tempLever = "杠杆倍数>20";
        } else if (filterCondition.getLeverId() == 3) {
            tempLever = "杠杆倍数全部";
        }

        if (filterCondition.getVitality() == 0) {
            tempVitality = "活跃度不活跃";
        } else if (filterCondition.getVitality() == 1) {
            tempVitality = "活跃度一般";
        } else if (filterCondition.getVitality() == 2) {
            tempVitality = "活跃度活跃 ";
        }

        conditionText.setText("获取出错");
        if (null != filterCondition) {
            // The rise or fall amount is stored as a fraction and shown as a truncated whole
            // percent, so 0.05 appears as "5%" and 0.125 as "12%".
            conditionText.setText(filterCondition.getContractName() + " " + tempPeriod + " "
                    + (int) (filterCondition.getZDF() * 100) + "%" + "\n" + tempLever + " " + tempVitality);
        }
    }


    private void subscribeHQ() {

        // The service module is looked up once and cached in hqModule; if the platform cannot
        // provide it, the method quietly does nothing.
        if (hqModule == null) {hqModule = new PbModuleObject();}
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {return;}

        ArrayList<PbCodeInfo> codeArrayList = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < stockRecords.size(); i++) {
            codeArrayList.add(new PbCodeInfo(
                    stockRecords.get(i).HQRecord.MarketID,
                    stockRecords.get(i).HQRecord.ContractID,
                    stockRecords.get(i).GroupFlag, stockRecords.get(i).ContractName));
        }

        ArrayList<PbCodeInfo> codeInfoArrayList = PbHQDataManager.getInstance().getHQData_QQ()
                .getStockListByOptionList(codeArrayList);
        codeArrayList.addAll(codeInfoArrayList);

        // Each code is written as a small JSON object with the market id under "2" and the
        // contract id under "3"; the whole array goes under key "1" of the request.
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < codeArrayList.size(); i++) {
            PbCodeInfo codeInfo = codeArrayList.get(i);
            PbJSONObject codejsonObj = new PbJSONObject();
            codejsonObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            codejsonObj.put("3", codeInfo.ContractID, false);
            jsonArray.add(codejsonObj.getString());
        }

        PbJSONObject jsonobj = new PbJSONObject();
        jsonobj.put("1", jsonArray.getString(), true);
        String strJsonObj = jsonobj.toJSONString();
        subscribeResult[0] = ((PbHQService) (hqModule.mModuleObj)).HQSubscribe(
                801200,
                801200, 0, strJsonObj);
        if (subscribeResult[0] < 0) {
            PbLog.e("PbHQSaiXuanActivity", "HQSubscribe Errorcode=" + subscribeResult[0]);
        }
    }

    private void unsubscribeHQ() {
        if (hqModule == null) {hqModule = new PbModuleObject();}
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj == null) {return;}

        // Clears the page's quotes by sending the same subscription request with an empty code
        // list under key "1", rather than through a separate unsubscribe call.
        String jsonStr = "{\"1\":[]}";
        ((PbHQService) (hqModule.mModuleObj)).HQSubscribe(801200,
                801200, 0, jsonStr);
    }

    /**
     * The condition is stored as one string of seven fields joined by "|" in the order contract
     * id, market id, contract name, period, rise or fall amount, lever id and vitality, and is
     * read back by field positions 1 to 7 in the same order.
     */
    public void readDetailScreen() {
        String preStr = "com.rizhaodazong.preference.application";
        String keyStr = "hq_query_condition";
        String reStr = PbPreferenceEngine.getInstance().getString(preStr, keyStr, "");
        filterCondition = new PbOptionFilterCondition();

        // With nothing saved, the default "all underlyings" condition is built and written back at
        // once, so the next read takes the parsing branch. The stored default string is
        // "All|0|全部标的|4|0.05|3|0".
        if (reStr.isEmpty()) {
            // 默认筛选条件：全部标的
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 4);
            filterCondition.setZDF((float) 0.05);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);

            String temp = filterCondition.getContractID() + "|" + filterCondition.getMarketID() + "|"
                    + filterCondition.getContractName() + "|" + filterCondition.getFilterPeriod() + "|"
                    + filterCondition.getZDF() + "|" + filterCondition.getLeverId() + "|"
                    + filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString(preStr, keyStr, temp);
        } else {
            filterCondition.setContractID(PbSTD.GetValue(reStr, 1, '|'));
            filterCondition.setMarketID((short) PbSTD.StringToInt(PbSTD.GetValue(reStr, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(reStr, 3, '|'));
            filterCondition.setFilterPeriod((short) (PbSTD.StringToInt((PbSTD.GetValue(reStr, 4, '|')))));
            filterCondition.setZDF((float) (PbSTD.StringToValue((PbSTD.GetValue(reStr, 5, '|')))));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(reStr, 6, '|')));
            filterCondition.setVitality((short) (PbSTD.StringToInt(PbSTD.GetValue(reStr, 7, '|'))));
        }
    }


    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        // Moves every registered scroll view except the one being touched to the same offset. The
        // loop stops at the first null entry, so views after it are not moved.
        for (PbCHScrollView scroll : mHScrollViews) {
            if (null == scroll) {
                return;
            }
            if (mTouchView != scroll) {
                scroll.smoothScrollTo(scrollX, scrollY);
            }
        }
    }

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // A new row scroll view is first set to the offset of the first registered view, posted to
        // the list so it runs after layout. It is added to the shared list only when that list
        // already has an entry, which initListView ensures by registering the header first.
        if (!mHScrollViews.isEmpty()) {
            PbCHScrollView firstScrollView = mHScrollViews.get(0);
            if (firstScrollView != null) {
                final int scrollX = firstScrollView.getScrollX();
                if (scrollX != 0) {
                    listView.post(() -> hScrollView.scrollTo(scrollX, 0));
                }
            }
            mHScrollViews.add(hScrollView);
        }
    }

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // preHandleMessage decides whether the message belongs to this page; others are
            // ignored.
            boolean bCurrentPage = preHandleMessage(msg);
            if (bCurrentPage){
                int nFunctionNo = bundle.getInt("functionNO");
                int nReservId = bundle.getInt("reservId");

                switch (msg.what){
                    case 1002:

                        // Messages with function number 56005 carry a JSON payload for
                        // processPopWindow, and every other function number on message 1002
                        // reloads the list from the data manager.
                        if (nFunctionNo == 56005)
                        {
                            JSONObject jData = null;
                            jData = (JSONObject) bundle.get("jData");
                            processPopWindow(jData, nReservId);
                        }
                        else
                        {
                            loadData();
                        }

                        break;
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int viewId = v.getId();
        // Opening the settings page leaves this one in the back stack; when the user returns,
        // onResume reads the changed condition and queries again.
        if (viewId == R.id.img_public_head_left_back) {
            finish();
        } else if (viewId == R.id.btn_update) {
            intent.setClass(this, PbSaiXuanSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onMenuItemClick(int menuId) {
        if (menuWindow != null && menuWindow.isShowing()) {
            menuWindow.dismiss();
        }
        String info = "";
        switch (menuId) {
            case 100:
                // Deleting needs the stored entry, so the self-stock list is scanned for a
                // case-insensitive contract id match with the same market id.
                if (isSelfStock) {
                    int nIndex = -1;
                    int nNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < nNum; i++) {
                        PbCodeInfo tmpCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (tmpCodeInfo != null) {
                            if (selectedCode.ContractID.equalsIgnoreCase(tmpCodeInfo.ContractID)
                                    && selectedCode.MarketID == tmpCodeInfo.MarketID) {
                                nIndex = i;
                                break;
                            }
                        }
                    }
                    PbCodeInfo delCode = PbSelfStockManager.getInstance().getSelfStockByIndex(nIndex);
                    int nRetCode = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", delCode);
                    if (nRetCode >= 0) {
                        isSelfStock = false;
                        info = "该自选已删除！";
                    } else {
                        return;
                    }
                } else {
                    ArrayList<PbCodeInfo> list = new ArrayList<>(1);
                    list.add(selectedCode);
                    // Result codes: zero or more means added, -1 means already present and -2
                    // means the list is full; any other value returns without a toast.
                    int savingResult = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", list);
                    if (savingResult >= 0) {
                        isSelfStock = true;
                        info = "已添加到自选！";
                    } else if (savingResult == -1) {
                        info = "自选已存在！";
                    } else if (savingResult == -2) {
                        info = "自选超过最大限制！";
                    } else {
                        return;
                    }
                }
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                break;
            // These entries close the menu and do nothing further.
            case 101:
                break;
            case 102:
                break;
            case 103:
                break;
        }
    }
}
