/*
 * Runs a screen that lists rows fetched from the trade data manager, lets the user pick one and
 * enter a quantity on a custom keypad, and submits that quantity as a trade request. onPreCreated
 * resolves the trade and quote modules and preloads shareholder accounts. onResume then sends the
 * list and holding queries. Their replies reach messageHandler, which matches them by the request
 * numbers stored in requestIds. Picking a row builds selectedCode, which refreshSelected uses to
 * choose an account, show the contract name and compute maxCount from the holdings. The all button
 * and the fraction keys read maxCount, and a successful submit clears the view and reloads the
 * list.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbRzrqXQHQListViewAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The activity handles clicks for the back, all and confirm buttons itself. Row clicks, account
 * picks and keypad presses go through anonymous listeners instead.
 */
public class PbRZRQTradeXQHQActivity extends PbBaseActivity implements View.OnClickListener{

    public static final int VIEW_BDCC = 0;
    public static final int VIEW_BDWT = 1;

    private ImageView ivBack;  // 返回
    private TextView tvTitle;

    private RelativeLayout layoutAccount; // 证券账号
    private TextView tvAccount;

    private RelativeLayout layoutEmpty; // 空条目
    private ListView listView;
    private PbRzrqXQHQListViewAdapter adapter;

    private TextView tvCode;
    private TextView tvSecurityCount; // 需还券数量

    private EditText editRepay; // 还券数量
    private Button btnAll; // 全部

    private TextView tvMaxKhAmount;
    private Button btnConfirm;


    private Context context;
    private PbAlertDialog alertDialog;

    private PbModuleObject tradeModule;
    private PbModuleObject hqModule;
    private int sourcePagerId;
    private int targetPagerId;

    /**
     * Quote-side code of the chosen row, built in onRowSelected. It stays null until a row is
     * picked, and selectAccount, refreshSelected, the all button and submitRepay all return early
     * or do nothing while it is null.
     */
    private PbCodeInfo selectedCode;
    /**
     * Largest quantity offered for the selected row: the smaller of the row's quantity and the
     * matching holding's quantity, or 0 when no holding matches.
     */
    private int maxCount;
    /**
     * Index into listData of the chosen row, or -1 when none. cleanView resets it, and submitRepay
     * refuses to send unless it is in range.
     */
    private int selectedRow = -1;

    /**
     * Index into accountList of the account on display. Both requests read the account number from
     * this slot, falling back to an empty string when it is out of range.
     */
    private int selectedIndex = 0;
    private ArrayList<PbGdzhData> accountList;
    private PbZqGdPopWindow accountPopWindow; // 弹出证券账号窗口


    /**
     * Rows of the latest 7006 reply. The adapter holds this same instance, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private JSONArray listData;
    /**
     * The "data" array taken from the holding result. It is reassigned on each 6014 reply and
     * scanned by refreshSelected.
     */
    private JSONArray holdStockArray;

    /**
     * Request numbers by slot: 1 list, 2 holdings, 3 quote subscription, 4 order 7107, 5 repay
     * 7104. messageHandler compares incoming requestNO against slots 1, 2, 4 and 5.
     */
    private int[] requestIds;

    private PbZqOrderCountKeyBoard countKeyBoard; // 键盘控制器

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_rzrq_xqhq_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // This page id becomes both the source and target id of every request sent here, so it
        // must be set before updatePageMonitor copies it.
        mPagerId = 802507;
        // messageHandler is a field initializer, so it already exists when the base class receives
        // it here.
        mBaseHandler = messageHandler;
        context = this;
        // Kept only so that onPause and onDestroy have a dialog to dismiss.
        alertDialog = new PbAlertDialog(this).builder();

        // Must run before initViews, because initListView passes listData to the adapter. If the
        // order were swapped, the adapter would receive null.
        updatePageMonitor();
        initViews();
    }

    /**
     * Resolves both module objects by name through the platform controller. Their mModuleObj is
     * cast to the trade or quote service at send time. The method also allocates the request slots
     * and the empty arrays.
     */
    private void updatePageMonitor() {
        sourcePagerId = targetPagerId = mPagerId;

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        requestIds = new int[20];

        listData = new JSONArray();
        holdStockArray = new JSONArray();

        loadAccounts();
    }

    /**
     * Fills accountList with every SHSE-A account followed by every SZSE-A account. List positions
     * are the indices that the popup and selectAccount use. If there is no current trade data, the
     * list stays empty.
     */
    private void loadAccounts() {
        // 预装载股东账号列表
        accountList = new ArrayList<>();

        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        ArrayList<String> gdzh_sh = data.GetStockGDZHFromMarket("SHSE-A");
        ArrayList<String> gdzh_sz = data.GetStockGDZHFromMarket("SZSE-A");

        if (accountList.size() <= 0) {
            if (gdzh_sh.size() > 0) {
                for (int j = 0; j < gdzh_sh.size(); j++) {
                    accountList.add(new PbGdzhData("SHSE-A", gdzh_sh.get(j)));
                }
            }

            if (gdzh_sz.size() > 0) {
                for (int j = 0; j < gdzh_sz.size(); j++) {
                    accountList.add(new PbGdzhData("SZSE-A", gdzh_sz.get(j)));
                }
            }
        }
    }

    /**
     * Shows the account at selectIndex as a market prefix plus the account number. It does nothing
     * until a row has been selected, so the first onResume call has no effect. selectIndex must
     * lie inside accountList or get throws.
     */
    private void selectAccount(int selectIndex) {
        if (null == accountList || accountList.isEmpty()) {
            return;
        }

        if (selectedCode == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        PbGdzhData acc = accountList.get(selectIndex);

        // A market matching neither literal leaves the label empty, although selectedIndex is
        // still updated below.
        if (acc.mTradeMarket == "SHSE-A") {
            stringBuilder.append("沪A-");
            stringBuilder.append(acc.mGdzh);
        } else if (acc.mTradeMarket == "SZSE-A") {
            stringBuilder.append("深A-");
            stringBuilder.append(acc.mGdzh);
        }
        tvAccount.setText(stringBuilder.toString());
        selectedIndex = selectIndex;
    }


    /**
     * Shows a modal dialog that cannot be cancelled by touch; its confirm listener has an empty
     * body. Used for error text returned by failed replies.
     */
    private void showAlert(String msg) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    private void initViews() {
        initHeader();
        initWidgets();
    }

    private void initHeader() {
        ivBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.IDS_RZRQ_XQHQ));
    }

    /**
     * Looks up the input widgets and wires the account selector, the all and confirm buttons, and
     * the list. The list is set up last so its visibility can be set at once.
     */
    private void initWidgets() {
        layoutAccount = (RelativeLayout) findViewById(R.id.rlayout_zhanghu_edit);
        tvAccount = (TextView) findViewById(R.id.edit_zhanghu);
        layoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on each tap over the current accountList. Picking an item
                // selects that account and dismisses the popup.
                accountPopWindow = new PbZqGdPopWindow(PbRZRQTradeXQHQActivity.this, accountList, tvAccount, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PbRZRQTradeXQHQActivity.this.selectAccount(position);
                        if (accountPopWindow != null) {
                            accountPopWindow.dismiss();
                        }
                    }
                });
                accountPopWindow.showAsDropDown(tvAccount, 0, 0);
            }
        });

        tvCode = (TextView) findViewById(R.id.tv_zqdm_input);
        tvSecurityCount = (TextView) findViewById(R.id.tv_xhql_input);

        editRepay = (EditText) findViewById(R.id.edit_huanquan);
        initEditListener();
        tvMaxKhAmount = (TextView) findViewById(R.id.tv_max_kh_amount);

        btnAll = (Button) findViewById(R.id.btn_quanbu);
        btnAll.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_huanquan_confirm);
        btnConfirm.setOnClickListener(this);


        initListView();
        // Needs both listView and layoutEmpty, so it must follow initListView.
        updateListVisibility();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_rzrq_xqhq);
        adapter = new PbRzrqXQHQListViewAdapter(getApplicationContext(), listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onRowSelected(i);
            }
        });
        layoutEmpty = (RelativeLayout) findViewById(R.id.xqhq_wu);
    }

    /**
     * Shows the placeholder layout instead of the list when listData is null or empty.
     */
    private void updateListVisibility() {
        if (listData == null || listData.isEmpty()) {
            listView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on a list row. cleanView runs first, so an out-of-range row leaves the fields
     * blank and selectedRow at -1 while selectedCode keeps its previous value.
     */
    private void onRowSelected(int row) {
        cleanView();
        if (listData == null || row >= listData.size()) {
            return;
        }
        JSONObject object = (JSONObject) listData.get(row);
        if (object == null) {
            return;
        }

        // The market and code under keys "54" and "512" are mapped to the quote side. The same
        // mapping appears in refreshSelected and subscribeQuotes.
        String strTradeMarket = object.getAsString("54");
        String strContractID = object.getAsString("512");

        StringBuffer outHQCode = new StringBuffer();
        StringBuffer outHQName = new StringBuffer();
        // outHQCode receives the quote-side contract code. The returned value is the quote
        // market ID, which is then narrowed to short for PbCodeInfo.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strContractID, outHQCode, outHQName);

        selectedCode = new PbCodeInfo((short) hqMarket, outHQCode.toString());

        if (selectedRow != row) {
            selectedRow = row;
        }
        // refreshSelected reads listData at selectedRow, so selectedRow must be assigned before
        // this call.
        refreshSelected();
    }

    /**
     * On finger-up, this swaps the system keyboard for the custom keypad. Returning false lets the
     * EditText still process the touch itself.
     */
    private void initEditListener() {
        editRepay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                } else {
                    // With input type TYPE_NULL, the system keyboard does not open for this field;
                    // only the custom keypad edits it.
                    editRepay.setInputType(InputType.TYPE_NULL);
                    hideSoftInput(editRepay);
                    // The keypad is created once with keyboardListener, and later taps only rebind
                    // it to editRepay.
                    if (countKeyBoard == null) {
                        countKeyBoard = new PbZqOrderCountKeyBoard(PbRZRQTradeXQHQActivity.this, keyboardListener, editRepay);
                        countKeyBoard.goneRadioGroup();
                    } else {
                        countKeyBoard.ResetKeyboard(editRepay);
                    }
                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) findViewById(R.id.zq_jy_xqhq_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    private void hideSoftInput(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * The reply handler is registered only when trade data exists and is logged in, but both
     * queries are sent in every case. selectAccount then re-shows the label for the account chosen
     * before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {

        } else if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {

        } else {
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }

        requestList();
        requestHoldStock(null, null);
        selectAccount(selectedIndex);
    }

    /**
     * Unregisters the handler so that replies arriving while paused are not delivered to this
     * page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Slot 1 holds this request number so that the 7006 reply can be matched.
     */
    private void requestList() {
        requestIds[1] = PbJYDataManager.getInstance().Request_ListQuery(7006, sourcePagerId, targetPagerId, -1, null);
    }

    /**
     * Slot 2 holds the holding request number; its reply is matched when it arrives as function
     * 6014.
     */
    private void requestHoldStock(String code, String marketId) {
        requestIds[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, sourcePagerId, targetPagerId, null, null);
    }

    /**
     * Reads holdings from the current trade data through PbTradeData.deepCopy and keeps its "data"
     * array. A null result leaves the previous array in place.
     */
    private void updateHoldStock() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        JSONObject json = PbTradeData.deepCopy(tradeData.GetHoldStock());
        if (json != null) {
            holdStockArray = (JSONArray) json.get("data");
        }
    }

    private void refreshList() {
        if (adapter != null) {
            adapter.updateData();
        }
    }

    /**
     * Picks the account, shows the name and quantity, and computes maxCount for the selected row.
     * Every account whose market matches calls selectAccount, so the last match wins. For example,
     * with accounts [SHSE-A a1, SHSE-A a2, SZSE-A b1] and a selection mapping to SHSE-A, a2 is
     * shown.
     */
    private void refreshSelected() {
        if (selectedCode == null) {
            return;
        }

        for (int j = 0; j < accountList.size(); j++) {
            if (accountList.get(j).mTradeMarket.equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupFlag))) {
                selectAccount(j);
            }
        }

        // The contract name comes from the quote name table for the market. If no table is loaded,
        // the code field stays blank from cleanView.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(selectedCode.MarketID);
        if (nameTable != null) {
            PbNameTableItem nameItem = new PbNameTableItem();
            nameTable.getItemData(nameItem, selectedCode.MarketID, selectedCode.ContractID);
            tvCode.setText(nameItem.ContractName);
        }

        // Precondition: selectedRow is a valid index, which onRowSelected guarantees before
        // calling.
        JSONObject obj = (JSONObject) listData.get(selectedRow);
        String strOrderQty = obj.getAsString("602");
        tvSecurityCount.setText(strOrderQty);

        int orderQty = PbSTD.StringToInt(PbSTD.subZeroAndDot(strOrderQty));
        // With no holdings, the method returns here. maxCount stays 0 and the max label keeps the
        // blank from cleanView.
        maxCount = 0;
        if (holdStockArray == null || holdStockArray.size() <= 0) {
            return;
        }

        for (int i = 0; i < holdStockArray.size(); i++) {
            JSONObject subItem = (JSONObject) holdStockArray.get(i);
            String strTradeCode = subItem.getAsString("63");
            String strTradeMarket = subItem.getAsString("54");

            StringBuffer outHQCode = new StringBuffer();
            StringBuffer outHQName = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strTradeCode, outHQCode, outHQName);

            // A holding matches when its mapped market and code equal selectedCode, with the code
            // compared ignoring case.
            if (hqMarket == selectedCode.MarketID &&
                    outHQCode.toString().equalsIgnoreCase(selectedCode.ContractID)) {

                String strOptCC = subItem.getAsString("137");
                int optCC = PbSTD.StringToInt(PbSTD.subZeroAndDot(strOptCC));

                // The smaller of the two values wins. For example, a row quantity of 500 with a
                // holding of 300 gives 300, while a holding of 800 gives 500.
                maxCount = optCC > orderQty ? orderQty : optCC;
                tvMaxKhAmount.setText(PbSTD.IntToString(maxCount));
                break;
            }
            // Before a match is found, each pass shows maxCount, which is still 0. So when no
            // holding matches, the label ends at "0".
            tvMaxKhAmount.setText(PbSTD.IntToString(maxCount));
        }
    }

    /**
     * Subscribes quotes for every row in quoteArray. Each row's mapped code becomes an object with
     * market under "2" and code under "3", and the array of these objects is placed under "1".
     * Nothing is sent if the quote module was not resolved.
     */
    private void subscribeQuotes(PbCodeInfo codeInfo, JSONArray quoteArray) {
        if (quoteArray == null || quoteArray.isEmpty()) {
            return;
        }

        ArrayList<PbCodeInfo> subCodeList = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < quoteArray.size(); i++) {
            JSONObject obj = (JSONObject) quoteArray.get(i);

            String strTradeMarket = obj.getAsString("54");
            String strContractID = obj.getAsString("512");

            StringBuffer outHQCode = new StringBuffer();
            StringBuffer outHQName = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strContractID, outHQCode, outHQName);

            PbCodeInfo quoteCodeInfo = new PbCodeInfo((short) hqMarket, outHQCode.toString());
            subCodeList.add(quoteCodeInfo);
        }

        PbJSONArray jzqhqCodeArrary = new PbJSONArray();
        for (int i = 0; i < subCodeList.size(); i++) {
            PbCodeInfo stockCodeInfo = subCodeList.get(i);
            PbJSONObject stockobj = new PbJSONObject();
            stockobj.put("2", PbSTD.IntToString(stockCodeInfo.MarketID), false);
            stockobj.put("3", stockCodeInfo.ContractID, false);
            jzqhqCodeArrary.add(stockobj.getString());
        }

        PbJSONObject jHQOBJ = new PbJSONObject();
        jHQOBJ.put("1", jzqhqCodeArrary.getString(), true);
        String pszField = jHQOBJ.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(sourcePagerId, targetPagerId, 0, pszField);
        }
    }

    /**
     * Sends a 7107 request for codeInfo with market, code, account, the seat string from
     * GetXWHFromMarket and "626" set to "e". Its reply is matched through slot 4.
     */
    private void requestOrder(PbCodeInfo codeInfo) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        String strTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(codeInfo.MarketID, codeInfo.GroupOffset);
        String gdzh = "";
        if (accountList != null && selectedIndex < accountList.size()) {
            gdzh = accountList.get(selectedIndex).mGdzh;
        }
        String xwh = data.GetXWHFromMarket(strTradeMarket);

        JSONObject json = new JSONObject();
        json.put("54", strTradeMarket);
        json.put("512", codeInfo.ContractID);
        json.put("52", gdzh);
        json.put("161", xwh);
        json.put("626", String.valueOf("e"));


        String param = json.toString();

        int connectID = data.cid;
        requestIds[4] = ((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(sourcePagerId, targetPagerId, connectID, 7107, param);

    }

    /**
     * Resets the selection and blanks every output field and the quantity input. It runs on each
     * row tap and after a successful repay.
     */
    protected void cleanView() {
        selectedRow = -1;
        tvMaxKhAmount.setText("");
        tvCode.setText("");
        tvSecurityCount.setText("");
        editRepay.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_quanbu) {
            // Fills the input with maxCount and moves the cursor to its end. The button is ignored
            // before any row is chosen.
            if (selectedCode != null) {
                editRepay.setText(PbSTD.IntToString(maxCount));
                editRepay.setSelection(PbSTD.IntToString(maxCount).length());
            }
        } else if (id == R.id.btn_huanquan_confirm) {
            // The text is shown as-is in the confirm dialog. submitRepay runs only from the
            // positive button, and this path does not check the value.
            String strRepayCount = editRepay.getText().toString();
            new PbAlertDialog(this).builder().setTitle("现券还券")
                    .setMsg("还券数量：" + strRepayCount)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitRepay();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Sends the 7104 request with market, code, account, the row's value under "383", and the
     * typed quantity under "607". It returns without sending when there is no trade data, no
     * selected code, an empty list, or selectedRow out of range.
     */
    private void submitRepay() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null) {
            return;
        }
        if (selectedCode == null || listData == null || listData.isEmpty()) {
            return;
        }
        // 未选中合约行时不提交
        if (selectedRow < 0 || selectedRow >= listData.size()) {
            return;
        }
        String gdzh = "";
        if (accountList != null && selectedIndex < accountList.size()) {
            gdzh = accountList.get(selectedIndex).mGdzh;
        }

        String strTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupOffset);
        String strXWH = data.GetXWHFromMarket(strTradeMarket);
        // Because selectedRow was checked above, this get cannot go out of bounds.
        JSONObject selectedObj = (JSONObject) listData.get(selectedRow);
        String strCompactID = selectedObj.getAsString("383");
        String strRepayCount = editRepay.getText().toString();

        JSONObject json = new JSONObject();
        json.put("54", strTradeMarket);
        json.put("512", selectedCode.ContractID);
        json.put("52", gdzh);
        json.put("383", strCompactID);
        json.put("607", strRepayCount);

        String param = json.toString();
        int connectID = data.cid;
        requestIds[5] = ((PbTradeRequestService) tradeModule.mModuleObj).WTRequest(sourcePagerId, targetPagerId, connectID, 7104, param);

    }

    /**
     * Receives trade replies for this page. preHandleMessage from the base class decides whether
     * processing continues: false stops it here. Replies carry their ids in the bundle and their
     * payload under "jData".
     */
    private PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            boolean needNotMessage = preHandleMessage(msg);
            if (!needNotMessage) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            int isLastPack = bundle.getInt("isLastPack");
            int packSize = bundle.getInt("size");


            JSONObject jsonResult = (JSONObject) bundle.getSerializable("jData");

            // 504 shows the timeout dialog. 1000 carries request results. 1002 signals data
            // updates. The remaining listed codes are ignored.
            switch (msg.what) {
                case 504:
                    // 请求超时
                    showTimeoutDialog();
                    break;

                case 1000: {

                    if (jsonResult == null) {
                        return;
                    }

                    // The status under "1" is parsed as an integer, where zero or above means
                    // success. Failures show the text under "2".
                    String strErrorNo = jsonResult.getAsString("1");
                    int errorNo = PbSTD.StringToInt(strErrorNo);

                    // A reply is handled only if both its request number and its function number
                    // match a stored request, so stale or foreign replies fall through.
                    if (requestIds[1] == requestNo && functionNo == 7006) {
                        if (errorNo >= 0) {
                            JSONArray data = (JSONArray) jsonResult.get("data");

                            // The shared list is refilled in place so that the adapter sees the
                            // new rows. Quotes are then subscribed for every row.
                            listData.clear();
                            listData.addAll(data);
                            updateListVisibility();
                            refreshList();
                            subscribeQuotes(null, listData);

                        } else {
                            String errMsg = (String) jsonResult.get("2");
                            showAlert(errMsg);
                        }
                    } else if (requestIds[2] == requestNo && functionNo == 6014) {
                        if (errorNo >= 0) {
                            // Only holdStockArray changes here. The max label is recomputed when
                            // the next row is selected.
                            updateHoldStock();

                        } else {
                            String errMsg = (String) jsonResult.get("2");
                            showAlert(errMsg);
                        }
                    } else if (requestIds[4] == requestNo && functionNo == 7107) {
                        // 现券委托
                        if (errorNo >= 0) {
                            String strOrderNo = (String) jsonResult.get("65");
                            Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + strOrderNo, Toast.LENGTH_LONG).show();
                        } else {
                            String errMsg = (String) jsonResult.get("2");
                            showAlert(errMsg);
                        }
                    } else if (requestIds[5] == requestNo && functionNo == 7104) {
                        // 现券还券
                        if (errorNo >= 0) {
                            // On success, the number under "65" is shown, the selection is cleared
                            // and the list is queried again.
                            String strOrderNo = (String) jsonResult.get("65");
                            Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + strOrderNo, Toast.LENGTH_LONG).show();
                            cleanView();
                            requestList();
                        } else {
                            String errMsg = (String) jsonResult.get("2");
                            showAlert(errMsg);
                        }
                    }
                    break;
                }
                case 1001:
                case 1003:
                case 1004:
                case 56005:
                    break;
                case 1002: {
                    // 数据更新
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }

                    // Only updates tagged with module 90000 refresh the list.
                    if (moduleId == 90000) {

                        refreshList();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles keypad presses for the quantity field. Digit and "00" keys append their label, clear
     * empties the field, delete drops the last character, done closes the keypad, and the four
     * ratio keys fill a fraction of maxCount.
     */
    View.OnClickListener keyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btn_price_0 || id == R.id.btn_price_1
                    || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5
                    || id == R.id.btn_price_6 || id == R.id.btn_price_7
                    || id == R.id.btn_price_8 || id == R.id.btn_price_9
                    || id == R.id.btn_count_1 || id == R.id.btn_count_2
                    || id == R.id.btn_count_3 || id == R.id.btn_count_4
                    || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8
                    || id == R.id.btn_count_9 || id == R.id.btn_count_0
                    || id == R.id.btn_count_00) {
                Button btn = (Button) v;
                CharSequence num = btn.getText().toString();
                if (num == null) {
                    return;
                }
                // Digits are appended without any length or range limit.
                String editText = editRepay.getText().toString() + num;
                editRepay.setText(editText);
            } else if (id == R.id.btn_count_clear) {
                editRepay.setText("");
            } else if (id == R.id.btn_count_del) {
                // Deleting from an empty field returns here, because substring would fail on
                // length -1.
                if (editRepay.getText().length() <= 0) {
                    return;
                }
                String str_delete = editRepay.getText().toString();
                String deleted = str_delete.substring(0, str_delete.length() - 1);
                editRepay.setText(deleted);
            } else if (id == R.id.btn_count_wc) {
                // 键盘完成
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                // The first key gives a quarter of maxCount, the second a third, the third a half
                // and the fourth all of it. With maxCount 1000, these give 250, 333, 500 and 1000.
                setFractionAmount(4);
            } else if (id == R.id.btn_count_second) {
                setFractionAmount(3);
            } else if (id == R.id.btn_count_third) {
                setFractionAmount(2);
            } else if (id == R.id.btn_count_fourth) {
                setFractionAmount(1);
            }
        }
    };

    /**
     * Closes any progress dialog, then asks the user to log in again. Confirming runs UI command
     * 802002 from this activity with an empty Intent.
     */
    private void showTimeoutDialog() {
        closeProgress();

        new PbAlertDialog(context).builder().setTitle("提示").setMsg("在线时间超时，请重新登录")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();

                        PbUICommand command = new PbUICommand(802002, PbRZRQTradeXQHQActivity.this, it, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }).show();
    }


    /**
     * closeProgress nulls the field first, so a new dialog is built on every call.
     */
    protected void showProgress() {
        closeProgress();

        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            ((TextView) progressDialog.findViewById(R.id.loading_text)).setText("请求中，请稍候......");
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    /**
     * The field is nulled after dismissal, which is what forces showProgress to build a fresh
     * dialog.
     */
    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private Dialog progressDialog;

    // 委托数量比例
    private void setFractionAmount(int i) {
        // Integer division truncates; for example, 1000 / 3 gives 333. Shown callers pass only 1
        // to 4, so the divisor is never zero.
        int count = maxCount / i;
        editRepay.setText(PbSTD.IntToString(count));
    }

}
