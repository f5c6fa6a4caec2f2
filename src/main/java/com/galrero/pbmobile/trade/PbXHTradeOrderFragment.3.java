package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private int amountStep = 1; //控件增加数量

    private EditText priceEdit;
    private EditText amountEdit;

    private TextView availableFundsText;
    private TextView downMinTextViewSecond;

    private TextView dealedPriceTop;
    private TextView dealedPriceBottom;

    private RadioButton buyRadioButton;
    private RadioButton radioButtonSecond;

    int dealRowLimit;
    int dealFilterThreshold;
    private boolean directReadProfitLoss;//判断直接读取持仓盈亏
    boolean autoRefreshFlag;

    private int buyDirectionCode = 200;

    private int checkCodeCurrent = 204;

    public View mView;

    private RadioGroup radioGroupMode;
    private RadioGroup futuresModeRadioGroup;
    private PbAutoCompleteTextView codeInput; // 合约代码输入
    private ImageView clearImage;

    private PbQHOrderCountKeyBoard orderCountKeyBoard;  // 交易数量键盘
    private PbQQCodePriceKeyBoard priceKeyBoard;     // 价格键盘
    private PbStockDigitKeyBoard digitKeyBoard;      // 数字键盘
    private PbStockZMKeyBoard zmKeyBoard;            // 字符键盘

    private int[] kmslValues;

    private JSONObject holdStockData;

    private int accountId;
    private int kjfsSubCode;
    private PbModuleObject moduleObject;

    private PbStockRecord currentStockRecord;//当前选中合约的PbStockRecord

    private PbTradeRequestService tradeRequestService;//交易服务模块引用

    private PbCodeInfo currentCodeInfo;//传进来的环标信息

    private View.OnClickListener clickListenerFirst;
    private View.OnClickListener clickListenerSecond;

    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWT;

    public PbTradeLocalRecord mTradeRecordQBPC;

    public PbTradeLocalRecord mTradeRecordKJFS;

    private PbAutoScaleTextView autoTextPriceFirst;
    private TextView changeView;
    private TextView buyPriceLabel;
    private PbAutoScaleTextView buyPriceView;
    private PbAutoScaleTextView autoTextThird;
    private TextView sellPriceLabel;

    private PbAutoScaleTextView sellPriceView;
    private PbAutoScaleTextView askVolumeView;

    private TextView buyOpenTextView;
    private TextView lowerPriceView;

    private View buyButton;
    private View panelSecond;
    PbHandler handler;
    //快速选择合约
    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> stockSearchHistory;
    private View layoutExtra;
    private View layoutTop;
    private View addPriceButton;
    private View addAmountButton;
    private int[] requestCodes;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;

    private int MODE_FILTER = 1000;

    private ArrayList<Integer> integerList = null;   //下单菜单分段类型
    private RadioGroup orderTypeGroup;
    private RadioGroup futuresChooseRadioGroup;
    ViewFlipper viewFlipper;
    private int orderMode;
    private boolean chaoyiOrderMode;

    @Override
    public void initData() {
        Bundle extras = getArguments();
        if (extras != null) {
            short mStockMarket = extras.getShort("STOCK_MARKET");
            String stockCode = extras.getString("STOCK_CODE");
            // Market 0 or an empty code leaves currentCodeInfo unset, and the view groups keep
            // their layout defaults.
            if (mStockMarket != 0 && !TextUtils.isEmpty(stockCode)) {
                currentCodeInfo = new PbCodeInfo(mStockMarket, stockCode);
                PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCodeInfo.MarketID);
                if (nameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, currentCodeInfo.MarketID, currentCodeInfo.ContractID);
                    // Stock markets show the stock mode group. Other markets show the open/close
                    // group and enable both order buttons.
                    if (PbDataTools.isStockCash_GuPiao(item.MarketID)) {
                        radioGroupMode.setVisibility(View.VISIBLE);
                        futuresModeRadioGroup.setVisibility(View.GONE);
                    } else {
                        radioGroupMode.setVisibility(View.GONE);
                        futuresModeRadioGroup.setVisibility(View.VISIBLE);

                        buyButton.setEnabled(true);
                        panelSecond.setEnabled(true);
                        // On these platforms the open/close group is made invisible, and initView
                        // also sets its height to 0, so it takes no space.
                        if (PbGlobalData.getInstance().isWxbxg()
                                || PbGlobalData.getInstance().isHxc()
                                || PbGlobalData.getInstance().isMgl()) {
                            futuresModeRadioGroup.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            }
        }

        loadZjRecords();

        kmslValues = new int[4];

        holdStockData = new JSONObject();

        accountId = 802701;
        kjfsSubCode = 802701;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        tradeRequestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");

        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();
        cjListData = new ArrayList<PbCJListData>();

        requestCodes = new int[20];

        // Each record is created only when absent, so a record assigned from outside before
        // initData is kept.
        if (mTradeRecordQBPC == null) {
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }

        if (mTradeRecordKJFS == null) {
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }

        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }

        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }

        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }

        // Step used by the add and reduce amount buttons, read from settings with a default of 1.
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1);

        // Runs after the records and services above exist, because the update may use them.
        // currentCodeInfo may still be null here.
        updateDataOfCurrentOption(false, currentCodeInfo);
    }

    @Override
    public View initView() {
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_xh_order_frag, null);

        autoTextPriceFirst = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_nowprice);
        changeView = (TextView) mView.findViewById(R.id.xh_jy_tv_nowzd);

        buyRadioButton = (RadioButton) mView.findViewById(R.id.pb_xh_gpmr_radio);
        radioButtonSecond = (RadioButton) mView.findViewById(R.id.pb_xh_gpmc_radio);
        futuresModeRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
        futuresModeRadioGroup.setOnCheckedChangeListener(this);

        //隐藏QH开平仓选择控件
        if (PbGlobalData.getInstance().isWxbxg()
                || PbGlobalData.getInstance().isHxc()
                || PbGlobalData.getInstance().isMgl()) {
            futuresModeRadioGroup.getLayoutParams().height = 0;
        }

        radioGroupMode = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_gp_viewchoose);
        radioGroupMode.setOnCheckedChangeListener(this);

        buyButton = mView.findViewById(R.id.order_buy_in_open);
        buyButton.setOnClickListener(this);
        panelSecond = mView.findViewById(R.id.order_sell_in_open);
        panelSecond.setOnClickListener(this);
        layoutTop = mView.findViewById(R.id.qq_reduceprice);
        layoutTop.setOnClickListener(this);
        addPriceButton = mView.findViewById(R.id.qq_addprice);
        addPriceButton.setOnClickListener(this);
        addAmountButton = mView.findViewById(R.id.qq_addamount);
        addAmountButton.setOnClickListener(this);
        layoutExtra = mView.findViewById(R.id.qq_reduceamount);
        layoutExtra.setOnClickListener(this);

        buyOpenTextView  = (TextView) mView.findViewById(R.id.tv_order_buy_open);
        lowerPriceView = (TextView) mView.findViewById(R.id.tv_order_sell_open);
        buyPriceLabel = (TextView) mView.findViewById(R.id.xh_jy_tv_buypricetext);
        buyPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_buyprice);
        autoTextThird = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_buyamount);
        sellPriceLabel = (TextView) mView.findViewById(R.id.xh_jy_tv_sellpricetext);
        sellPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_sellprice_val);
        askVolumeView = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_sellamount);

        availableFundsText = (TextView) mView.findViewById(R.id.zqupmin2);
        downMinTextViewSecond = (TextView) mView.findViewById(R.id.zqdownmin2);

        dealedPriceTop = (TextView) mView.findViewById(R.id.zqdownmin);
        dealedPriceBottom = (TextView) mView.findViewById(R.id.zqupmin);

        initOptionSearchView();//仿期权选合约

        initPriceAndAmountInputs();

        orderTypeGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_viewchoose);
        futuresChooseRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);

        viewFlipper = (ViewFlipper) mView.findViewById(R.id.pb_xh_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);

        String result = PbGlobalData.getInstance().getXHOrderMenuSegmentTitiles();
        // The '|' is escaped because split takes a regex. Each segment title becomes one entry of
        // integerList, in order.
        String[] modeList = result.split("\\|");
        integerList = new ArrayList<>();
        for (int i = 0; i < modeList.length; i++) {
            integerList.add(PbSTD.StringToInt(modeList[i]));
        }

        // Read before the tab and segment views are built, so they can use it.
        directReadProfitLoss = PbGlobalData.getInstance().isXHTradeDirectReadProfitLoss();

        initTabButtons(mActivity);
        initViewSwitcher(mActivity);
        initSegmentTitles();

        initZjViews();

        // Assigned last, once the view hierarchy exists. mBaseHandler takes whatever handler holds
        // at this point.
        mPagerId = 802701;
        mBaseHandler = handler;
        return mView;
    }

    //根据买卖方向设置单选按钮和下单按钮
    private void updateDirectionButtons() {
        // The buy branch tests buyDirectionCode and the sell branch tests checkCodeCurrent. When
        // neither matches, the buttons keep their current state.
        if (buyDirectionCode == 204) {
            buyRadioButton.setChecked(true);
            buyButton.setEnabled(true);
            panelSecond.setEnabled(false);
        } else if (checkCodeCurrent == 205) {
            radioButtonSecond.setChecked(true);
            buyButton.setEnabled(false);
            panelSecond.setEnabled(true);
        }
    }

    //读取默认下单价格模式和数量
    private void loadDefaultOrderSettings() {
        // Defaults are mode 0, CHAOYI off, and a count of 1 when nothing is stored.
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
        chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
        // Both labels show the amount step, not the default order count read below.
        availableFundsText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));
        downMinTextViewSecond.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));

        // orderMode indexes sKjbjTypesSH, so the stored setting must stay within that array's
        // range.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        updateOrderPriceBtn();
        int mAddNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
        amountEdit.setText(String.valueOf(mAddNum));
    }

    // 快速选合约
    private void initOptionSearchView() {
        codeInput = (PbAutoCompleteTextView) mView.findViewById(R.id.xh_jy_option_choose);

        OptionTextWatcher optionTextWatcher = new OptionTextWatcher(codeInput, codeInput);
        codeInput.addTextChangedListener(optionTextWatcher);
        codeInput.setDropDownAnchor(R.id.xh_jy_option_choose);
        codeInput.setPopOffsetTo0();
        // The drop-down filters from the first typed character.
        codeInput.setThreshold(1);
        codeInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);//PopupWindow的宽度

        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL stops the system keyboard from appearing, so only the custom
                    // keyboard shown below is used. Returning false lets the default touch
                    // handling still place the cursor.
                    codeInput.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(codeInput);

                    // With no text, a filter text is set and the adapter's filtering decides what
                    // the drop-down lists. With text present, the drop-down is shown for the
                    // current input.
                    if (TextUtils.isEmpty(codeInput.getText().toString())) {
                        codeInput.setFilterText("Usless Text For All Result{");
                    } else {
                        codeInput.showDropDown();
                    }

                    showOptionKeyboard();
                }
                return false;
            }
        });

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

        // At most 5 rows are shown, and the item height lets the popup size itself to that count.
        codeInput.setMaxShowCount(5);
        codeInput.setItemHeight(itemHeight);

        loadSearchStockList();

        PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, searchResults, stockSearchHistory, handler);
        codeInput.setAdapter(adapter);
        codeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes searchResults, so the adapter's rows must line up with that
                // list.
                PbStockSearchDataItem item = searchResults.get(position);
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = item.code;
                codeInfo.MarketID = item.market;
                codeInfo.GroupOffset = item.groupOffset;
                codeInfo.ContractName = item.name;
                currentCodeInfo = codeInfo;
                dismissKeyboards();

                // The keyboards are dismissed before the option change so they do not stay open
                // over the refreshed page.
                onCurrentOptionChanged(null, false, currentCodeInfo);
            }
        });

        clearImage = (ImageView) mView.findViewById(R.id.xh_option_clear);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
                currentStockRecord = null;
                showOptionKeyboard();
            }
        });

        // Runs during view setup, so the mode only changes if a record was already selected.
        if (currentStockRecord != null) {
            updateModeForCode(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
        }
    }

    //显示合约选择字符键盘
    private void showOptionKeyboard() {
        // The keyboard is created once and reused. ResetKeyboard rebinds it to the input on later
        // opens.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbStockZMKeyBoard(mActivity, clickListenerFirst, codeInput, false);
        } else {
            zmKeyBoard.ResetKeyboard(codeInput);
        }
        // 需要设置一下此参数，点击外边可消失
        zmKeyBoard.setOutsideTouchable(true);
        // Not focusable, so the input keeps focus and the cursor while the popup is open.
        zmKeyBoard.setFocusable(false);

        // Anchored at the bottom of the qq_jy_up view.
        zmKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void loadSearchStockList() {
        searchResults = new ArrayList<PbStockSearchDataItem>();
        stockSearchHistory = new ArrayList<PbStockSearchDataItem>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        ArrayList<PbStockSearchDataItem> localArrayList = tradeData.getSearchStockList();
        // A non-empty cached search list on the trade data is reused as is. The tradable-list
        // matching below then runs only while the cache is empty.
        if (localArrayList != null && localArrayList.size() >= 1) {
            stockSearchHistory.clear();
            stockSearchHistory.addAll(localArrayList);
            return;
        }

        //获取当前可交易证券的列表
        ArrayList<PbStockSearchDataItem> searchStockList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
        CopyOnWriteArrayList<PbTradeDataItem> tradeOptionList = tradeData.getCanTradeOptionList();
        if (tradeOptionList != null) {
            // An empty tradable list leaves the history empty. A null tradable list also falls
            // through with nothing added.
            if (tradeOptionList.size() < 1) {
                return;
            }

            // The map keeps one trade market per quote code. If a code appears twice, the last
            // item wins.
            HashMap<String, String> tradeOptionDict = new HashMap<String, String>();    // HQCODE->TradeMarket
            for (PbTradeDataItem item : tradeOptionList) {
                tradeOptionDict.put(item.hqCode, item.tradeMarket);
            }

            // A search item is kept only if its code is tradable and its quote market maps to the
            // same trade market, compared ignoring case. Kept items are also added to the trade
            // data cache for later calls.
            for (int i = 0; i < searchStockList.size(); i++) {
                PbStockSearchDataItem item = searchStockList.get(i);
                String currTradeMarket = tradeOptionDict.get(item.code);
                String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, -1);
                if (currTradeMarket != null && currTradeMarket.equalsIgnoreCase(tradeMarket)) {
                    tradeData.addStockIntoSearchList(item);
                    stockSearchHistory.add(item);
                }
            }
        }
    }

    public void hideSoftInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is only sent while the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //快速选合约刷新页面的后台请求
    private void requestTradeSync() {
        // Nothing is requested when the trade module was not found. The call uses the cid of the
        // current trade data.
        if (tradeRequestService != null) {
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            tradeRequestService.WTSynFlash(currentTradeData.cid, 0, "");
        }
    }

    //快速选合约选中后根据item改变currentCodeInfo
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;
        currentCodeInfo = codeInfo;

        // Published globally before the defaults and data reload, so later reads see the new
        // contract.
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

        // Order defaults are reset for each newly picked contract before its data is loaded.
        loadDefaultOrderSettings();

        updateDataOfCurrentOption(false, currentCodeInfo);
        dismissKeyboards();
        refreshDealedPrice();
    }

    /**
     * Only the character and digit keyboards are closed here. The price and amount keyboards close
     * by outside touch.
     */
    private void dismissKeyboards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    /**
     * The tip view is stored but not used by the watcher, so passing null is accepted.
     */
    class TradeTextWatcher implements TextWatcher {
        private TextView tipView;
        private EditText editText;

        public TradeTextWatcher(EditText e, TextView t) {
            this.editText = e;
            this.tipView = t;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            int endIndex = editText.getText().length();
            // Keeps the cursor at the end after every change, including text written by the custom
            // keyboards.
            editText.setSelection(endIndex);
        }
    }

    private void initPriceAndAmountInputs() {
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);

        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit.setHorizontallyScrolling(false);
                    // Wrapping over up to 5 lines keeps long price text visible instead of
                    // scrolling it sideways.
                    priceEdit.setMaxLines(5);
                    hideSoftInputMethod(priceEdit);

                    // Created once and reused. The tool bar is hidden only when the keyboard is
                    // first built.
                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, true, clickListenerSecond, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }
                    // Only price modes 0 to 2 are re-applied when the price keyboard opens.
                    // applyPriceType may overwrite chaoyiOrderMode, so the flag is saved and
                    // restored. Opening the keyboard then never changes the stored CHAOYI setting.
                    if (orderMode >= 0 && orderMode <= 2) {
                        boolean tempChaoyiMode = chaoyiOrderMode;
                        applyPriceType(orderMode);
                        chaoyiOrderMode = tempChaoyiMode;
                    }

                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);

                    priceKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    amountEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(amountEdit);

                    if (orderCountKeyBoard == null) {
                        // Created once with the "10" type and rebound to the amount input on later
                        // touches.
                        orderCountKeyBoard = new PbQHOrderCountKeyBoard("10", mActivity, clickListenerSecond, amountEdit);
                    } else {
                        orderCountKeyBoard.ResetKeyboard(amountEdit);
                    }

                    orderCountKeyBoard.setOutsideTouchable(true);
                    orderCountKeyBoard.setFocusable(false);

                    orderCountKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }
}
