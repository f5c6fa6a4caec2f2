/*
 * Order-entry page for spot and cash trading. It has a contract picker driven by custom keyboards,
 * price and amount boxes, quote fields for the current contract and a flipper of lower panels for
 * holdings, cancellable orders, ticks, trend, watchlist and five levels. Keyboard keys and buttons
 * change priceEdit, amountEdit, orderMode and chaoyiOrderMode. submitOrder(int) combines these
 * with the stock radios or buyDirectionCode into buySellFlag, openCloseFlag and orderPrice, and
 * then submitOrder() or resubmitLocalOrder sends the order through PbJYDataManager. Replies and
 * pushes reach the shared handler, which matches requestNO against requestCodes and
 * mWTRequestCodeArray, closes the progress dialog and asks again for orders, holdings and funds.
 * initData uses radio groups and buttons that initView looks up, so initView has to run first.
 */
package com.galrero.pbmobile.trade;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataOther;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The fragment is the click listener for the two order buttons and the price and amount step
 * buttons, and the checked-change listener for the tab, futures-direction and stock-direction
 * radio groups. It is also set as the flipper's touch listener, but its own onTouch returns false
 * and its onItemClick has no body.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Button codes for submitOrder(int). onClick passes the same values, 100 and 101, as literals.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    /**
     * Direction codes. checkCodeCurrent holds 204 or 205 from the stock buy and sell radios.
     * buyDirectionCode holds 200 to 203 from the four futures radios, assigned in
     * onCheckedChanged.
     */
    public static final int Check_GPMC = 205;
    public static final int Check_GPMR = 204;
    public static final int Check_QHKC = 201;
    public static final int Check_QHPC = 202;
    public static final int Check_QHPJ = 203;
    public static final int Check_QHZD = 200;
    /**
     * Price types. They match the orderMode values set by the three price-type keys through
     * applyPriceType(0), (1) and (2).
     */
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int PRICE_MODE_ZXJ = 1;
    private static final String CHAOYI_TEXT = "\u8d85\u4e00";
    private static final float ZERO_FLOAT = 0.0F;
    //卖出平今
    private static final int SELL_CLOSE_TODAY = 203;
    //卖出平仓
    private static final int SELL_CLOSE_POSITION = 202;
    //卖出开仓
    private static final int SELL_OPEN_POSITION = 201;
    //自动卖出开仓
    private static final int AUTOMATIC_SELL_OPEN_POSITION = 200;
    //自动买入开仓
    private static final int AUTOMATIC_BUY_OPEN_POSITION = 200;
    //买入开仓
    private static final int BUY_OPEN_POSITION = 201;
    //买入平仓
    private static final int BUY_CLOSE_POSITION = 202;
    //买入平今
    private static final int BUY_CLOSE_TODAY = 203;

    /**
     * List given by reference to PbFastSearchAdapter in initOptionSearchView. Item clicks and
     * message 100003 index into it. loadSearchStockList recreates it empty.
     */
    ArrayList<PbStockSearchDataItem> searchResults;
    private TextView fundsAvailableText;
    private TextView fundsBalanceText;
    private TextView fundsMarketValueText;
    /**
     * Parallel label pairs built by initZjViews. updateZjTexts writes record j's title into
     * priceLabels[j] and its value into volumeLabels[j], so only the first two records in
     * zjRecords have a label to show in.
     */
    private TextView[] priceLabels;
    private TextView[] volumeLabels;
    private EditText priceEdit;
    private EditText amountEdit;
    private PbXhCCView ccView;
    private PbXhKCView kcView;
    private PbGoldMxView goldMxView;
    private PbTrendLineView trendLineView;
    private PbXhSelfView selfView;
    private PbXhFiveView fiveView;
    private TextView buyPriceText;
    private TextView sellPriceText;
    private TextView buyVolumeText;
    private TextView sellVolumeText;
    private View addPriceButton;
    private View subPriceButton;
    private View addAmountButton;
    private View subAmountButton;
    private RadioGroup priceModeGroup;
    private RadioGroup amountModeGroup;
    private RadioButton priceModeDsjButton;
    private RadioButton priceModeZxjButton;
    private RadioButton priceModeGdjButton;
    private PbAutoCompleteTextView codeInput;
    private ImageView clearImage;
    private PbQHOrderCountKeyBoard orderCountKeyBoard;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    /**
     * Last funds object from the trade data's GetMoney, replaced on each 6012 reply through
     * loadMoneyData.
     */
    private JSONObject moneyData;
    /**
     * Fund fields to show, each with a title and a primary and backup field id, filled by
     * loadZjRecords.
     */
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView fundsTitleText;
    ArrayList<PbStockSearchDataItem> searchCandidates;
    private PbModuleObject moduleObject;
    private PbTradeRequestService tradeRequestService;
    private int pageIndex;
    private int subPageIndex;
    /**
     * Request numbers returned by the trade and quote services, in 20 slots. Slots used here: 0
     * trend, 1 quote subscription, 3 tick query, 5 a single order from submitOrder or
     * resubmitLocalOrder, 10 a single full-close order, 12 a cancel. The handler compares replies
     * with slots 3, 5 and 10.
     */
    private int[] requestCodes;
    private JSONObject holdStockData;
    private JSONObject entrustData;
    private JSONObject secData;
    private PbAutoScaleTextView buyPriceValue;
    private TextView buyTitle;
    private TextView buyHint;
    private PbAutoScaleTextView sellPriceValue;
    private PbAutoScaleTextView buyAmountValue;
    private TextView sellTitle;
    private PbAutoScaleTextView sellAmountValue;
    private PbAutoScaleTextView closePriceValue;
    private TextView closeTitle;
    private TextView closeHint;
    private PbAlertDialog alertDialog;
    private Dialog dialog;
    private View layoutTop;
    private View layoutExtra;
    /**
     * '0' or '1' chosen by submitOrder(int) for the order's side. It keeps the last value until
     * the next press, and getOrderPrice and updateOrderPriceBtn read it as their price flag.
     */
    private char buySellFlag;
    /**
     * '0', '1' or '2' chosen in submitOrder(int) from buyDirectionCode; stock markets get '0'. It
     * is sent as the open/close flag of the order.
     */
    private char openCloseFlag;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private ArrayList<RadioButton> radioButtonList;
    private ArrayList<Integer> checkCodeList;
    private int currentTag;
    /**
     * Four counters zeroed by clearKmslValues after most price and amount edits and handed to
     * updateKMSLView on a 6044 reply. initData creates the array, and clearKmslValues skips the
     * reset while it is still null.
     */
    private int[] kmslValues;
    private PbCodeInfo selectedCodeInfo;
    private PbAlertDialog confirmDialog;
    ViewFlipper viewFlipper;
    private String availableMoney;
    private String surplusMoney;
    private RadioGroup futuresModeRadioGroup;
    private RadioGroup orderTypeGroup;
    /**
     * Reusable order records. QBPC is the full close built by closePosition and
     * submitQuickCloseOrder. KJFS is the open order on the same buy/sell side that follows it in a
     * quick reverse. ZDWT, ZDWTPC and ZDWTPJ are the open, close and close-today parts made by
     * splitOrderRecords. initData creates them, and each user clears them before refilling.
     */
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public View mView;
    /**
     * Panel last requested through switchView. currentTab is the panel the flipper shows after
     * showView. Both start at the first entry of integerList.
     */
    public int mViewSwitcherIndex;
    /**
     * Request numbers of the pieces of one split order. For each 6021 reply the handler removes
     * that reply's number, ignores replies whose number is not listed, and sets flagThird once the
     * list is empty.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * currentMode picks which PbHQDataManager builder makes the tick-detail list and how the
     * detail panel is laid out. updateCurrentMode sets it from the current record's market.
     */
    private int MODE_FILTER = 1000;
    private int MODE_GEGU = 1001;
    private int currentMode = MODE_FILTER;
    private int defaultPriceMode = 2;
    private int currentTab = 1;
    /**
     * 200 is the automatic direction. submitOrder(int) sends it through splitOrderRecords so that
     * an opposite holding is closed before opening. 201 to 203 are sent as one order with
     * openCloseFlag '0', '1' or '2'.
     */
    private int buyDirectionCode = 200;
    /**
     * Starts on the buy radio's code. onResume and onCurrentOptionChanged reset it to 204 for
     * non-stock markets.
     */
    private int checkCodeCurrent = 204;
    /**
     * Panel ids. They equal the segment ids in integerList, the ids of the generated tab buttons
     * and the values of currentTab.
     */
    final private int tabHolding = 0;
    final private int tabRevocable = 1;
    final private int tabDetail = 2;
    final private int tabTrend = 3;
    final private int tabSelf = 4;
    final private int tabFiveLevel = 5;
    private String[] openCloseNames;
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    /**
     * Price tick of the current contract, taken from field 245 of the stepped dealed list in
     * refreshDealedPrice. It is reset to 0 there and in resetHQViews, and it stays 0 when no
     * matching row exists. Every getPriceByStep call here passes it.
     */
    private float priceStep;
    private int lastRequestCode;
    private boolean currentPriceStatus;
    /**
     * Row count asked for in requestTick. The threshold given to the deal-list builders is five
     * less: 25 - 5 = 20.
     */
    int dealRowLimit = 25;
    int dealFilterThreshold = dealRowLimit - 5;
    /**
     * Timeout timer of the progress dialog. showProgress cancels and recreates it, so only the
     * latest request's timeout runs.
     */
    private Timer refreshTimer;
    /**
     * Set when a reply for login type "10" carries error -7. From then on showTradeAlert returns
     * without showing anything.
     */
    private boolean autoRefreshFlag;
    private Timer holdRefreshTimer;
    /**
     * Delay in ms from computeOrderDelay before the next orders query. startDrwtPolling does
     * nothing while it is 0 or less.
     */
    private long lastRefreshTime;
    private Timer delayTimer;
    /**
     * Read once in initView from PbGlobalData and passed to every PbXhCCView made here.
     */
    private boolean directReadProfitLoss;
    boolean priceAutoFill;
    /**
     * Receives every reply and push for this page. initView makes it the base handler, and
     * onHiddenChanged registers it with PbJYDataManager. what 1000 is a request reply, 1002 a
     * pushed update, and the 1000xx codes carry a row index in arg1 for the holdings, cancellable
     * and search actions.
     */
    PbHandler handler = new PbHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            int what = msg.what;
            Bundle bundle = null;

            // A message without a bundle is dropped before the base class sees it.
            bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // The base class may veto a message. When preHandleMessage returns false, nothing
            // below runs.
            if(preHandleMessage(msg)==false){
                return;
            }
            int moduleId = bundle.getInt("moduleId");
            int sessionId = bundle.getInt("reservId");
            int requestNo = bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // Replies from module 90002 that belong to another session than the current cid are
            // dropped, so an account switch does not feed stale data into this page.
            if (moduleId == 90002 && sessionId != PbJYDataManager.getInstance().getCurrentCid())
            {
                return;
            }
            switch (what) {
                case 1000: {

                    if (jData == null) {
                        return;
                    }

                    String reservField = bundle.getString("reservId");
                    int sessionID = PbSTD.StringToInt(reservField);
                    String loginData = PbJYDataManager.getInstance().getLoginTypeByCid(sessionID);
                    // For login type "10", error code -7 turns on autoRefreshFlag and closes the
                    // dialog. Every later showTradeAlert call is then silent.
                    if(!TextUtils.isEmpty(loginData) && loginData.equalsIgnoreCase("10"))
                    {
                        String errorCode = bundle.getString("errorCode");
                        int iErrorCode = PbSTD.StringToInt(errorCode);
                        if(iErrorCode==-7)
                        {
                            autoRefreshFlag = true;
                            dissmissProgress();
                        }
                    }
                    // Field 1 carries the status, and a negative value is a failure. A failed 6040
                    // only closes the dialog. Other failures show field 2 (or the default text) in
                    // an alert.
                    final int status = PbSTD.StringToInt(jData.getAsString("1"));
                    if (status < 0)
                    {
                        if(functionNO == 6040)//过滤该状态信息
                            dissmissProgress();
                        else
                        {
                            final String remind = getErrorMessage(jData);
                            showTradeAlert("委托", remind);
                            dissmissProgress();
                            // Setting flagThird tells the showProgress timeout that a reply for an
                            // order, cancel or 6019 request came, so it dispatches no -2000
                            // message.
                            if (functionNO == 6021 || functionNO == 6019 || functionNO == 6022)
                            {
                                flagThird = true;
                            }

                        }

                    }
                    else
                    {
                        // Success of an order. A reply matching slot 5 or 10 is a single order:
                        // the wait ends, today's orders and holdings are requested, and a toast
                        // shows the order number from field 65 of the first data row, which is
                        // empty when there are no rows.
                        if (functionNO == 6021) {
                            if ((requestNo == requestCodes[5])
                                    || (requestNo == requestCodes[10]))
                            {
                                flagThird = true;
                                dissmissProgress();
                                requestDRWT();

                                // The order number is read after requestDRWT has been sent, so the
                                // toast does not delay the refresh request.
                                JSONArray data = (JSONArray) jData.get("data");
                                String strID = "";
                                if (data != null && data.size() > 0) {
                                    JSONObject obj = (JSONObject) data.get(0);
                                    if (obj != null) {
                                        strID = obj.getAsString("65");
                                    }
                                }

                                String message = String.format("委托已发送,委托编号：%s", strID);
                                Toast.makeText(PbActivityStack.getInstance().currentActivity(), message, Toast.LENGTH_LONG).show();
                                requestHoldStock();
                                return;
                            }
                            else
                            {
                                // Any other 6021 reply may be one piece of a split order. Without
                                // a piece list, nothing is done.
                                if (mWTRequestCodeArray == null)
                                {
                                    return;
                                }
                                if (mWTRequestCodeArray.size() > 0)
                                {
                                    // Replies not in the list belong to nobody waiting here and
                                    // are ignored without touching the dialog.
                                    if (mWTRequestCodeArray.contains(requestNo))
                                    {
                                        mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
                                    }
                                    else
                                    {
                                        return;
                                    }
                                    // The wait ends only when the last piece has answered. The
                                    // dialog still closes on each piece, and each piece shows its
                                    // own toast.
                                    if (mWTRequestCodeArray.size() == 0)
                                    {
                                        flagThird = true;
                                    }
                                    dissmissProgress();
                                    if (status < 0)
                                    {
                                        final String remind = getErrorMessage(jData);
                                        showTradeAlert("委托", remind);
                                    }
                                    else
                                    {
                                        requestDRWT();
                                        String message = String.format("委托已发送");
                                        Toast.makeText(PbActivityStack.getInstance().currentActivity(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                                return;
                            }
                        }
                        else if (functionNO == 6019) {
                            flagThird = true;
                            dissmissProgress();
                            // The list is read from the trade data and not from jData, so it
                            // reflects whatever PbJYDataManager has stored by now.
                            drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            requestHoldStock();
                            if (currentTab == tabRevocable && kcView != null) {
                                kcView.updateData();
                            }
                        }
                        else if(functionNO == 6022) {
                            flagThird = true;
                            dissmissProgress();
                            final String remind = jData.getAsString("2");
                            if (status < 0) {

                                Toast.makeText(mActivity, remind, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                            }
                            // Waits 1.5 s on the handler before requesting today's orders again,
                            // while other messages are still handled.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDRWT();
                                }
                            }, 1500);
                        }
                        else if (functionNO == 6013)
                        {
                            requestHoldStock();
                        }
                        else if (functionNO == 6012)
                        {
                            loadMoneyData();
                        }
                        else if (requestCodes[3] == requestNo && functionNO == 12)
                        {
                            if (currentStockRecord == null)
                            {
                                return;
                            }

                            // The mode is updated from the record before parsing, so the list
                            // below uses the builder that fits this market.
                            updateCurrentMode(currentStockRecord.MarketID,
                                    currentStockRecord.GroupFlag);

                            // A null parse result leaves the previous records in the shared list.
                            ArrayList<PbDealRecord> parsedDealRecords = PbHQDataManager
                                    .getInstance().parseHQDetailData(jData);

                            if (parsedDealRecords != null)
                            {
                                dealRecords.clear();
                                dealRecords.addAll(parsedDealRecords);
                            }

                            // cjListData is rebuilt only while the detail tab shows. switchView
                            // asks for ticks again when the tab is opened, so the list is rebuilt
                            // then.
                            if (currentTab == tabDetail)
                            {
                                ArrayList<PbCJListData> parsedCJData = null;

                                // Filter mode uses getFilterDealList and gegu mode
                                // getGeguDealList, both with threshold 20. Any other mode keeps
                                // the old list.
                                if (currentMode == MODE_FILTER)
                                {
                                    parsedCJData = PbHQDataManager.getInstance()
                                            .getFilterDealList(currentStockRecord,
                                                    dealRecords, dealFilterThreshold);
                                    if (parsedCJData != null)
                                    {
                                        cjListData.clear();
                                        cjListData.addAll(parsedCJData);
                                    }

                                }
                                else if (currentMode == MODE_GEGU)
                                {
                                    parsedCJData = PbHQDataManager.getInstance().getGeguDealList(currentStockRecord, dealRecords, dealFilterThreshold);
                                    if (parsedCJData != null)
                                    {
                                        cjListData.clear();
                                        cjListData.addAll(parsedCJData);
                                    }
                                }

                                if (goldMxView != null) {
                                    goldMxView.updateData(cjListData);
                                }
                            }
                        }
                        else if (functionNO == 11) // 获取走势
                        {
                            ArrayList<PbTrendRecord> parsedTrendData = PbHQDataManager
                                    .getInstance().parseHQTrendData(jData,
                                            currentStockRecord);

                            if (parsedTrendData != null)
                            {
                                trendRecords.clear();
                                trendRecords.addAll(parsedTrendData);
                            }
                            // Drawing happens only while the trend tab shows.
                            if (currentTab == tabTrend) {
                                if (trendLineView != null) {
                                    trendLineView.updateData(
                                            currentStockRecord, null);
                                }

                                trendLineView.updateAllView();
                            }
                        }
                        else if (functionNO == 6014)
                        {
                            updateChiCang(true);
                        }
                        else if (functionNO == 6044) {
                            JSONArray data = (JSONArray) jData.get("data");
                            if (data != null && data.size() > 0) {
                                JSONObject obj = (JSONObject) data.get(0);
                                updateKMSLView(kmslValues);
                                refreshMonitorPage();
                            }
                        }
                    }
                    break;
                }
                // Pushes are ignored until a current trade data exists.
                case 1002:
                {
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
                        break;

                    // Quote push. The watchlist panel redraws while it shows. A function of 0
                    // stops here. Otherwise the current contract is reloaded with isSwitch=true,
                    // which refreshes its quote record and labels without resetting the order
                    // inputs.
                    if (moduleId == 90000) {
                        if (currentTab == tabSelf && selfView != null) {
                            selfView.updateData();
                        }

                        if (functionNO == 0)
                        {
                            break;
                        }
                        if (currentCodeInfo != null) {
                            onCurrentOptionChanged("", true, currentCodeInfo);
                        }
                        // Holdings redraw from the data already held, without a reload.
                        // checkDrwtUpdates then may schedule one delayed orders query when a
                        // pending order's quote suggests a fill.
                        updateChiCang(false);
                        checkDrwtUpdates();
                        break;

                    }
                    else if (moduleId == 90002){
                        // Order push for function 56004. Status field 223 equal to 1 refreshes the
                        // cancellable list and panel; 5 reloads holdings.
                        if (functionNO == 56004)
                        {
                            final int status = PbSTD.StringToInt(jData.getAsString("223"));
                            if (status == 1)
                            {
                                drwtCdArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                if (currentTab == tabRevocable) {
                                    if (kcView != null) {
                                        kcView.updateData();
                                    }
                                }
                            }
                            else if (status == 5)
                            {
                                updateChiCang(true);
                            }
                        }
                    }

                    break;
                }
                // The 1000xx codes come with the row index in arg1: 100000 loads a holding as the
                // current contract, 100001 closes it fully, 100002 closes and reopens it, 100005
                // opens its detail page, and 100011 asks to cancel an order.
                case 100000:
                {
                    int index = msg.arg1;
                    loadCurrentOption(index);
                    break;
                }
                case 100001:
                {
                    int index = msg.arg1;
                    closePosition(index);
                    break;
                }
                case 100002:
                {
                    int index = msg.arg1;
                    submitQuickCloseOrder(index);
                    break;
                }
                // Auto-pick when the search has one result and the typed text equals its name,
                // extcode, code or jianpin, ignoring case. In any other case the user must tap an
                // item.
                case 100003://搜索的结果为一只证券
                {
                    if(searchResults.size()==1)
                    {
                        PbStockSearchDataItem item = searchResults.get(0);
                        String input_text = codeInput.getText().toString();
                        if(input_text.equalsIgnoreCase(item.name) || input_text.equalsIgnoreCase(item.extcode) || input_text.equalsIgnoreCase(item.code) || input_text.equalsIgnoreCase(item.jianpin))
                        {
                            procAutoSetSearchResult(item);
                        }
                    }
                    break;
                }
                case 100005:
                {
                    int index = msg.arg1;
                    openStockDetail(index);
                    break;
                }
                case 100011:
                {
                    int index = msg.arg1;
                    showRevokeDialog(index);
                    break;
                }
                default:
                    break;
            }
        }
    };
    private View.OnClickListener buyClickListener;
    private View.OnClickListener sellClickListener;
    /**
     * Indexed by panel id in initTabButtons, so ids 0 to 5 map to these six titles. The first
     * title passes through PbWordsMapper.
     */
    private String[] tabTitles = { PbWordsMapper.share().ss_cash_trade("持仓"), "可撤", "明细", "走势 ",
            "自选  ", "五档" };
    private RadioGroup radioGroup;
    ArrayList<PbStockSearchDataItem> stockSearchHistory;
    /**
     * Cancellable orders last stored by a 6019 reply or a status-1 push.
     */
    private JSONArray drwtCdArray;
    /**
     * -1 means the box holds a typed price. 0 to 2 are the price types whose labels come from
     * sKjbjTypesSH and are mapped back through sKjbjModeSH. getOrderPrice also handles 3, 4 and
     * other values, and getPriceFlag tests for 9.
     */
    private int orderMode = -1;
    /**
     * When true, the price comes from the chosen type's quote moved one priceStep, and the box
     * shows that type's label with its last character replaced. applyPriceType clears it.
     */
    private boolean chaoyiOrderMode = false;
    /**
     * false while an order or cancel waits for a reply. showProgress clears it and replies set it.
     * When it is still false at the timeout, a -2000 net message is dispatched for the current
     * cid.
     */
    private boolean flagThird = true;
    /**
     * Code-picker keys. Digit, prefix and letter keys set codeInput to their label when the box is
     * empty and append it otherwise. ABC and 123 swap between the letter and digit keyboards, the
     * confirm keys hide the current keyboard, and clear empties the box. Every change passes
     * through OptionTextWatcher, which drives the search dropdown.
     */
    private View.OnClickListener clickListenerFirst = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String keyText = null;
            switch (view.getId()) {
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:
                {
                    TextView bt = (TextView) view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }

                    break;
                }
                // Prefix keys append their whole label, so one press can add several digits.
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_000:
                case R.id.btn_digit_002:
                case R.id.btn_digit_300:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                // The digit keyboard is dismissed first. The letter keyboard is created once and
                // rebound with ResetKeyboard afterwards, and both open at the bottom of qq_jy_up.
                // setFocusable(false) keeps the focus in codeInput so the text box still receives
                // the keys.
                case R.id.btn_digit_ABC:{
                    digitKeyBoard.dismiss();
                    if(zmKeyBoard==null) {
                        zmKeyBoard = new PbStockZMKeyBoard(mActivity, clickListenerFirst, codeInput, false);
                        zmKeyBoard.setOutsideTouchable(true);
                        zmKeyBoard.setFocusable(false);
                        zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        zmKeyBoard.ResetKeyboard(codeInput);
                        zmKeyBoard.setOutsideTouchable(true);
                        zmKeyBoard.setFocusable(false);
                        zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }

                    break;
                }
                // Confirm only hides the keyboard. The contract is picked from the dropdown or by
                // message 100003.
                case R.id.btn_digit_confirm:{
                    digitKeyBoard.dismiss();
                    break;
                }
                case R.id.btn_digit_clear:{
                    if(codeInput.getText().length()>0) {
                        codeInput.setText("");
                    }
                    break;
                }
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                case R.id.btn_zm_space:{
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    if(codeInput.getText().length() == 0) {
                        codeInput.setText(keyText);
                    }else{
                        if (keyText == null) {
                            return;
                        }
                        String codeString = codeInput.getText().toString();
                        codeString = codeString + keyText;
                        codeInput.setText(codeString);
                    }
                    break;
                }
                // Mirror of the ABC key: the letter keyboard closes, and the digit keyboard is
                // created once and then rebound to codeInput.
                case R.id.btn_zm_123:{
                    zmKeyBoard.dismiss();
                    if(digitKeyBoard==null) {
                        digitKeyBoard = new PbStockDigitKeyBoard(mActivity, clickListenerFirst,codeInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }else{
                        digitKeyBoard.ResetKeyboard(codeInput);
                        digitKeyBoard.setOutsideTouchable(true);
                        digitKeyBoard.setFocusable(false);
                        digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                    break;
                }
                case R.id.btn_zm_confirm:{
                    zmKeyBoard.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Handles the price and quantity keyboards. Price keys end in setRefreshDelay(100). Keys that
     * return early skip it.
     */
    private View.OnClickListener clickListenerSecond = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String keyText = null;
            switch (view.getId()){
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                case R.id.btn_price_0:
                {
                    Button bt = (Button)view;
                    keyText = bt.getText().toString();
                    // A digit starts a new price instead of appending when the box is empty or
                    // still shows a price-type label (orderMode != -1 or chaoyi), so digits are
                    // not appended to label text.
                    if((priceEdit.getText().length() == 0) || (orderMode != -1) || chaoyiOrderMode){
                        priceEdit.setText(keyText);
                    }else{
                        if (keyText != null) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString + keyText;
                            priceEdit.setText(codeString);
                        }
                    }
                    // Typing switches to a manual price. applyPriceType(-1) sets orderMode to -1,
                    // clears chaoyi and disables the keyboard's chaoyi key, and the order buttons
                    // are then redrawn from the typed text.
                    applyPriceType(-1);
                    orderMode = -1;
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                // Amount digits, including 00, always append. There is no replace-on-first-key
                // rule as for prices.
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_0:
                case R.id.btn_count_00:{
                    Button bt = (Button) view;
                    keyText = bt.getText().toString();
                    if (keyText != null) {
                        String codeString = amountEdit.getText().toString();
                        codeString = codeString + keyText;
                        amountEdit.setText(codeString);
                    }
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                // The decimal point follows the digit rule: it replaces a label or empty box, and
                // otherwise it is appended. The text is not checked for a second point.
                case R.id.btn_price_point:{
                    Button bt = (Button) view;
                    keyText = bt.getText().toString();
                    if ((priceEdit.getText().length() == 0) || (orderMode != -1) || chaoyiOrderMode) {
                        priceEdit.setText(keyText);
                    } else {
                        if (keyText != null) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString + keyText;
                            priceEdit.setText(codeString);
                        }
                    }
                    orderMode = -1;
                    applyPriceType(orderMode);
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                // Clearing the price also leaves any price type, so an empty box means a manual
                // price with no text.
                case R.id.btn_price_clear:{
                    priceEdit.setText("");
                    orderMode = -1;
                    applyPriceType(orderMode);
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                case R.id.btn_count_clear:{
                    amountEdit.setText("");
                    return;
                }
                // In a price-type or chaoyi mode delete wipes the whole label, because deleting
                // one character of a label would leave text that is not a price. A typed price
                // loses its last character.
                case R.id.btn_price_del:{
                    if ((orderMode != -1) || chaoyiOrderMode) {
                        priceEdit.setText("");
                    } else {
                        if (priceEdit.getText().length() > 0) {
                            String codeString = priceEdit.getText().toString();
                            codeString = codeString.substring(0, codeString.length() - 1);
                            priceEdit.setText(codeString);
                        }
                    }
                    applyPriceType(-1);
                    orderMode = -1;
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                case R.id.btn_count_del:{
                    if (amountEdit.getText().length() > 0) {
                        String codeString = amountEdit.getText().toString();
                        codeString = codeString.substring(0, codeString.length() - 1);
                        amountEdit.setText(codeString);
                    }
                    updateOrderPriceBtn();
                    return;
                }
                case R.id.btn_price_wc:{
                    priceKeyBoard.dismiss();
                    return;
                }
                case R.id.btn_count_wc:{
                    orderCountKeyBoard.dismiss();
                    return;
                }
                // Preset amount keys. They read set_count1_xh to set_count4_xh, with defaults 5,
                // 10, 15 and 20, replace the amount box and return before the refresh call.
                case R.id.btn_count_first:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_xh", 5));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_second:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_xh", 10));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_third:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_xh", 15));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                case R.id.btn_count_fourth:{
                    keyText = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_xh", 20));
                    if (keyText == null) {
                        return;
                    }
                    amountEdit.setText(keyText);
                    return;
                }
                // Price-type keys. applyPriceType enables the chaoyi key for types 0 to 2, then
                // setPriceEditContent writes the type's label and maps it back to orderMode, and
                // the order buttons redraw with the new type's quotes.
                case R.id.btn_price_duishoujia:{
                    applyPriceType(0);

                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                case R.id.btn_price_zuixinjia:{
                    applyPriceType(1);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;

                }
                case R.id.btn_price_guadanjia:{
                    applyPriceType(2);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                    updateOrderPriceBtn();
                    clearKmslValues();
                    break;
                }
                case R.id.btn_price_chaojia:{
                     // Overprice works only when the price keyboard allows it and a price type is
                     // chosen (not -1). It reuses the current orderMode to pick the label shown.
                     if(priceKeyBoard.getChaoYiEnable()==false || orderMode == -1){
                         return;
                     }
                     if (chaoyiOrderMode == false) {
                         chaoyiOrderMode = true;
                     }
                     keyText = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
                     setPriceEditContent(keyText);
                     updateOrderPriceBtn();
                     clearKmslValues();
                     break;
                }
                default:
                    return;
            }

            setRefreshDelay(100);
        }
    };
    /**
     * Loaded in initData from DefaultOrderCount_AddNum_XH, default 1. It is the change made by one
     * press of the amount + or - button.
     */
    private int amountStep = 1; //控件增加数量
    private TextView availableFundsText;
    private TextView downMinTextViewSecond;
    private TextView dealedPriceTop;
    private TextView dealedPriceBottom;
    private RadioButton buyRadioButton;
    private RadioButton radioButtonSecond;
    private RadioGroup radioGroupMode;
    /**
     * Both are set to 802701 in initData and sent with every trade and quote request. mPagerId in
     * initView gets the same value.
     */
    private int accountId;
    private int kjfsSubCode;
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
    /**
     * Built in initView from the '|'-separated menu string. Each entry is a panel id from 0 to 5,
     * and the first entry is the panel shown at start.
     */
    private ArrayList<Integer> integerList = null;   //下单菜单分段类型
    private RadioGroup futuresChooseRadioGroup;
	ArrayList<PbStockSearchDataItem> searchDataList;
	ArrayList<PbStockSearchDataItem> searchResultList;
	private TextView labelPrice;
	private TextView labelVolume;
	private TextView labelAmount;
	private TextView zjText1;
    private PbAlertDialog alertDialog2;
    /**
     * When it holds text and the computed price equals the fixed market-price text,
     * submitOrder(int) sends this value instead.
     */
    private String marketPrice;//市价
    /**
     * Price fixed by submitOrder(int) when the button is pressed. submitOrder() sends it later, so
     * the confirmed price is the one shown in the dialog.
     */
    private String orderPrice;
    /**
     * Holds the contract that OptionTextWatcher drops when the user starts editing its name.
     */
    private PbCodeInfo codeInfoCurrent;

    public PbXHTradeOrderFragment()
    {
        // Required empty public constructor
    }

    /**
     * Reads an optional STOCK_MARKET and STOCK_CODE from the arguments, makes that contract
     * current and shows the stock or futures direction group by its market. It then loads fund
     * fields, binds the quote and trade modules, allocates request slots and order records, and
     * loads the contract's data.
     */
    @Override
    public void initData() {
        Bundle extras = getArguments();
        if (extras != null) {
            // A market of 0 or an empty code leaves currentCodeInfo null. The later
            // updateDataOfCurrentOption call then only reads the default price mode.
            short mStockMarket = extras.getShort("STOCK_MARKET");
            String stockCode = extras.getString("STOCK_CODE");
            if (mStockMarket != 0 && !TextUtils.isEmpty(stockCode)) {
                currentCodeInfo = new PbCodeInfo(mStockMarket, stockCode);
                PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCodeInfo.MarketID);
                if (nameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    nameTable.getItemData(item, currentCodeInfo.MarketID, currentCodeInfo.ContractID);
                    // The name-table item supplies the market used for the stock test. Stock
                    // markets show the buy/sell group; other markets show the futures group and
                    // enable both order buttons.
                    if (PbDataTools.isStockCash_GuPiao(item.MarketID)) {
                        radioGroupMode.setVisibility(View.VISIBLE);
                        futuresModeRadioGroup.setVisibility(View.GONE);
                    } else {
                        radioGroupMode.setVisibility(View.GONE);
                        futuresModeRadioGroup.setVisibility(View.VISIBLE);

                        buyButton.setEnabled(true);
                        panelSecond.setEnabled(true);
                        // When isWxbxg, isHxc or isMgl holds, the futures group stays invisible
                        // but keeps its space. initView has already set its height to 0 for the
                        // same case.
                        if (PbGlobalData.getInstance().isWxbxg()
                                || PbGlobalData.getInstance().isHxc()
                                || PbGlobalData.getInstance().isMgl()) {
                            futuresModeRadioGroup.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            }
        }

        // Fund fields are loaded before the first funds reply arrives, so updateZjTexts has titles
        // to write.
        loadZjRecords();

        kmslValues = new int[4];

        holdStockData = new JSONObject();

        // These two fixed values go into every request made by this page.
        accountId = 802701;
        kjfsSubCode = 802701;

        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject. Its mModuleObj is checked before each quote call, so
        // when it is missing, tick, trend and subscribe requests are not sent.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        // The trade service is looked up by module name.
        tradeRequestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");

        // These are shared lists from PbGlobalData. The handler clears and refills them in place,
        // so other holders see the same data.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();
        cjListData = new ArrayList<PbCJListData>();

        // Twenty slots cover the highest index used here, 12.
        requestCodes = new int[20];

        // Records are made only when absent, so a second initData keeps the existing ones.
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

        // The step for the amount + and - buttons.
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1);

        // isSwitch=false performs a full load: the default price mode from preferences, and for a
        // known contract the box text, ticks, trend and subscription.
        updateDataOfCurrentOption(false, currentCodeInfo);
    }

    /**
     * Inflates the layout, finds views and sets listeners, then builds the tab buttons and flipper
     * panels from the menu configuration. It makes handler the base handler for page 802701.
     */
    @Override
    public View initView() {
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_xh_order_frag, null);

        autoTextPriceFirst = (PbAutoScaleTextView) mView.findViewById(R.id.xh_jy_tv_nowprice);
        changeView = (TextView) mView.findViewById(R.id.xh_jy_tv_nowzd);

        buyRadioButton = (RadioButton) mView.findViewById(R.id.pb_xh_gpmr_radio);
        radioButtonSecond = (RadioButton) mView.findViewById(R.id.pb_xh_gpmc_radio);
        futuresModeRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);
        // The futures radio group reports to onCheckedChanged, which stores 200 to 203 in
        // buyDirectionCode.
        futuresModeRadioGroup.setOnCheckedChangeListener(this);

        //隐藏QH开平仓选择控件
        if (PbGlobalData.getInstance().isWxbxg()
                || PbGlobalData.getInstance().isHxc()
                || PbGlobalData.getInstance().isMgl()) {
            // A height of 0 collapses the futures group for these builds. Later code sets it
            // INVISIBLE instead of GONE, so it still takes no space.
            futuresModeRadioGroup.getLayoutParams().height = 0;
        }

        radioGroupMode = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_gp_viewchoose);
        radioGroupMode.setOnCheckedChangeListener(this);

        // Both order buttons and the four step buttons are routed to onClick.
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

        // The code picker has to exist before initPriceAndAmountInputs and before
        // updateDataOfCurrentOption writes the contract name.
        initOptionSearchView();//仿期权选合约

        initPriceAndAmountInputs();

        orderTypeGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_viewchoose);
        futuresChooseRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_xh_xd_qh_viewchoose);

        viewFlipper = (ViewFlipper) mView.findViewById(R.id.pb_xh_xd_flipper);
        viewFlipper.setOnTouchListener(this);
        viewFlipper.setLongClickable(true);

        // Example: "0|1|3" gives panels holding, cancellable and trend in that order, with holding
        // shown first. Each piece goes through StringToInt.
        String result = PbGlobalData.getInstance().getXHOrderMenuSegmentTitiles();
        String[] modeList = result.split("\\|");
        integerList = new ArrayList<>();
        for (int i = 0; i < modeList.length; i++) {
            integerList.add(PbSTD.StringToInt(modeList[i]));
        }

        // The flag has to be read before initViewSwitcher creates PbXhCCView with it.
        directReadProfitLoss = PbGlobalData.getInstance().isXHTradeDirectReadProfitLoss();

        // initTabButtons and initViewSwitcher both walk integerList, so it has to be built above.
        // initSegmentTitles relabels the futures radio group.
        initTabButtons(mActivity);
        initViewSwitcher(mActivity);
        initSegmentTitles();

        initZjViews();

        // The page id and base handler are set last. Replies that arrive through the base class
        // before this are not routed here.
        mPagerId = 802701;
        mBaseHandler = handler;
        return mView;
    }

    //根据买卖方向设置单选按钮和下单按钮
    private void updateDirectionButtons() {
        // Both branches test checkCodeCurrent. When neither matches, the buttons keep their
        // current state.
        if (checkCodeCurrent == 204) {
            // Stock buy: check the buy radio and allow only the buy button. The sell case below
            // does the reverse.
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
        // The stored mode is used as an index into sKjbjTypesSH, so the preference must hold a
        // valid index of that array.
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
        chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
        // Both step labels show the amount-step preference.
        availableFundsText.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));
        downMinTextViewSecond.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1)));

        // setPriceEditContent maps the label back to orderMode and applies the stored chaoyi flag
        // to the box text.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        updateOrderPriceBtn();
        // The default amount replaces whatever was typed.
        int mAddNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
        amountEdit.setText(String.valueOf(mAddNum));
    }

    // 快速选合约
    private void initOptionSearchView() {
        // The contract box is an auto-complete field anchored to itself, with a full-width
        // dropdown that opens after one character.
        codeInput = (PbAutoCompleteTextView) mView.findViewById(R.id.xh_jy_option_choose);

        // The watcher gets codeInput twice, as the edited text and as its tip view.
        OptionTextWatcher optionTextWatcher = new OptionTextWatcher(codeInput, codeInput);
        codeInput.addTextChangedListener(optionTextWatcher);
        codeInput.setDropDownAnchor(R.id.xh_jy_option_choose);
        codeInput.setPopOffsetTo0();
        codeInput.setThreshold(1);
        codeInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);//PopupWindow的宽度

        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL and hiding the IME keep the system keyboard away. The letter
                    // keyboard below takes its place.
                    codeInput.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(codeInput);

                    // An empty box sets a fixed filter text to fill the dropdown. A box with text
                    // reopens the dropdown for what is already typed.
                    if (TextUtils.isEmpty(codeInput.getText().toString())) {
                        codeInput.setFilterText("Usless Text For All Result{");
                    } else {
                        codeInput.showDropDown();
                    }

                    showOptionKeyboard();
                }
                // Returning false lets the field handle the touch itself, so the cursor and
                // dropdown still work.
                return false;
            }
        });

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

        // At most five result rows show, each with the dimension's height.
        codeInput.setMaxShowCount(5);
        codeInput.setItemHeight(itemHeight);

        // The lists have to exist before the adapter gets their references.
        loadSearchStockList();

        // The adapter receives the handler, which is how message 100003 can reach the auto-pick
        // case.
        PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, searchResults, stockSearchHistory, handler);
        codeInput.setAdapter(adapter);
        // Item click builds a code info from the tapped result, hides the code keyboards and loads
        // it with isSwitch=false. That resets the price mode from preferences, requests ticks and
        // trend and redraws the quote labels.
        codeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PbStockSearchDataItem item = searchResults.get(position);
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = item.code;
                codeInfo.MarketID = item.market;
                codeInfo.GroupOffset = item.groupOffset;
                codeInfo.ContractName = item.name;
                currentCodeInfo = codeInfo;
                dismissKeyboards();

                onCurrentOptionChanged(null, false, currentCodeInfo);
            }
        });

        clearImage = (ImageView) mView.findViewById(R.id.xh_option_clear);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText runs OptionTextWatcher while the old record is still set, so when the
                // box held the contract name the quote views are reset too. The record is dropped
                // only after that.
                codeInput.setText("");
                currentStockRecord = null;
                showOptionKeyboard();
            }
        });

        // The mode is set here only when a record already exists when the view is built.
        if (currentStockRecord != null) {
            updateCurrentMode(currentStockRecord.MarketID, currentStockRecord.GroupFlag);
        }
    }

    //显示合约选择字符键盘
    private void showOptionKeyboard() {
        // The letter keyboard is created once and later rebound to codeInput with ResetKeyboard.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbStockZMKeyBoard(mActivity, clickListenerFirst, codeInput, false);
        } else {
            zmKeyBoard.ResetKeyboard(codeInput);
        }
        // 需要设置一下此参数，点击外边可消失
        zmKeyBoard.setOutsideTouchable(true);
        zmKeyBoard.setFocusable(false);

        zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_up), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Fills stockSearchHistory. It first uses the trade data's cached search list. When that is
     * empty, it takes the login type "10" search codes that the account can trade and adds them to
     * the cache and the history. searchResults is created empty.
     */
    private void loadSearchStockList() {
        searchResults = new ArrayList<PbStockSearchDataItem>();
        stockSearchHistory = new ArrayList<PbStockSearchDataItem>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        ArrayList<PbStockSearchDataItem> localArrayList = tradeData.getSearchStockList();
        // A non-empty cache wins, so the filter below runs only while the cache is empty.
        if (localArrayList != null && localArrayList.size() >= 1) {
            stockSearchHistory.clear();
            stockSearchHistory.addAll(localArrayList);
            return;
        }

        //获取当前可交易证券的列表
        ArrayList<PbStockSearchDataItem> searchStockList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");
        CopyOnWriteArrayList<PbTradeDataItem> tradeOptionList = tradeData.getCanTradeOptionList();
        if (tradeOptionList != null) {
            // A null or empty tradeable list adds nothing to the history.
            if (tradeOptionList.size() < 1) {
                return;
            }

            HashMap<String, String> tradeOptionDict = new HashMap<String, String>();    // HQCODE->TradeMarket
            for (PbTradeDataItem item : tradeOptionList) {
                tradeOptionDict.put(item.hqCode, item.tradeMarket);
            }

            // The dictionary keeps the last trade market seen for each hqCode, so duplicates in
            // the tradeable list collapse to one entry.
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

    /**
     * Hides the soft keyboard for the given field only while the input method is active.
     */
    public void hideSoftInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //快速选合约刷新页面的后台请求
    private void requestTradeSync() {
        if (tradeRequestService != null) {
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            tradeRequestService.WTSynFlash(currentTradeData.cid, 0, "");
        }
    }

    //快速选合约选中后根据item改变currentCodeInfo
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        // Auto-pick path for one search result. It publishes the contract globally, reloads the
        // default price and amount, loads the contract without redrawing quote labels, hides the
        // code keyboards and refreshes the price tick.
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;
        currentCodeInfo = codeInfo;

        // Setting the global current option first lets other pages follow this choice.
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

        // The defaults are applied before the new record loads, so the buttons are redrawn from
        // whatever record is current at this point.
        loadDefaultOrderSettings();

        updateDataOfCurrentOption(false, currentCodeInfo);
        dismissKeyboards();
        refreshDealedPrice();
    }

    /**
     * Hides only the code keyboards. The price and amount keyboards close by their own keys or by
     * a touch outside them.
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
     * Binds the price and amount boxes to the custom keyboards. Both are created on first touch
     * and rebound afterwards.
     */
    private void initPriceAndAmountInputs() {
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);

        // The watcher keeps the caret at the end after every change.
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL stops the system keyboard. Allowing several lines without
                    // horizontal scrolling lets long label text wrap.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    priceEdit.setHorizontallyScrolling(false);
                    priceEdit.setMaxLines(5);
                    hideSoftInputMethod(priceEdit);

                    if (priceKeyBoard == null) {
                        priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, true, clickListenerSecond, priceEdit);
                        priceKeyBoard.hideToolBar();
                    } else {
                        priceKeyBoard.ResetKeyboard(priceEdit);
                    }
                    // Reopening the keyboard applies the current price type again so its chaoyi
                    // key is enabled. applyPriceType clears chaoyiOrderMode, so the value is saved
                    // and restored around the call.
                    if (orderMode >= 0 && orderMode <= 2) {
                        boolean tempChaoyiMode = chaoyiOrderMode;
                        applyPriceType(orderMode);
                        chaoyiOrderMode = tempChaoyiMode;
                    }

                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);

                    priceKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        // The amount box gets the same caret handling and the count keyboard, which is shown at
        // qq_jy_frame.
        amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The count keyboard is created with "10" and rebound to amountEdit on later
                    // touches.
                    amountEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(amountEdit);

                    if (orderCountKeyBoard == null) {
                        orderCountKeyBoard = new PbQHOrderCountKeyBoard("10", mActivity, clickListenerSecond, amountEdit);
                    } else {
                        orderCountKeyBoard.ResetKeyboard(amountEdit);
                    }

                    orderCountKeyBoard.setOutsideTouchable(true);
                    orderCountKeyBoard.setFocusable(false);

                    orderCountKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

	/**
	 * Rebinds the count keyboard to the amount box after a resume.
	 */
	private void resetOrderKeyboard() {
		if (this.orderCountKeyBoard != null) {
			this.orderCountKeyBoard.ResetKeyboard(this.amountEdit);
		}
	}

	/**
	 * Asks for holdings, ticks, trend and today's orders, then shows the progress dialog, which
	 * starts the reply timeout.
	 */
	public void selfUpdate() {
		requestHoldStock();
		requestTick();
		requestTrend();
		requestDRWT();
		showProgress();
	}

	/**
	 * While visible and with a contract loaded, it redraws the direction group for the market, the
	 * price tick, the default order settings and the buttons. In every visible case it rebinds the
	 * count keyboard and asks for funds, today's orders and holdings before super.onResume.
	 */
	@Override
	public void onResume() {
		// A hidden fragment skips all of this and waits for onHiddenChanged.
		if (!this.isHidden()) {
			hideSoftInputMethod(codeInput);
			if (this.currentStockRecord != null) {
				if (PbDataTools.isStockCash_GuPiao(this.currentStockRecord.MarketID)) {
					radioGroupMode.setVisibility(View.VISIBLE);
					futuresModeRadioGroup.setVisibility(View.GONE);
					updateDirectionButtons();
				} else {
					radioGroupMode.setVisibility(View.GONE);
					futuresModeRadioGroup.setVisibility(View.VISIBLE);
					buyButton.setEnabled(true);
					panelSecond.setEnabled(true);
					// Non-stock markets reset the stock direction to buy, so a later switch to a
					// stock starts on buy.
					checkCodeCurrent = 204;
					if(PbGlobalData.getInstance().isWxbxg()||PbGlobalData.getInstance().isHxc()||PbGlobalData.getInstance().isMgl()){
						futuresModeRadioGroup.setVisibility(View.INVISIBLE);
					}
				}
				// The price tick is refreshed before the defaults load, so chaoyi labels use the
				// new step.
				refreshDealedPrice();
				loadDefaultOrderSettings();
				updateOrderPriceBtn();
				
				refreshMonitorPage();
			}
			// The keyboard is rebound even without a contract.
			this.resetOrderKeyboard();
			requestMoney();
			requestDRWT();
			requestHoldStock();
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			// Tab 1 redraws from cached cancellable orders. Tab 0 asks for holdings again.
			if (currentTab == 1) {
				if (kcView != null){
					kcView.updateData();
				}
			}else if (currentTab == 0) {
				requestHoldStock();
				if (mActivity instanceof PbTradeDetailActivity) {
					final Bundle bundle = getArguments();
					// The hand-over contract is read from the arguments only inside
					// PbTradeDetailActivity.
					PbCodeInfo selectCodeInfo = (PbCodeInfo) bundle.getSerializable("BUNDLE_XHCC_H5_COPTION");
					if (selectCodeInfo != null) {
						onCurrentOptionChanged(null, false, selectCodeInfo);
						// The key is cleared so the same contract is not applied again on the next
						// show.
						bundle.putSerializable("BUNDLE_XHCC_H5_COPTION", null);
					}
				}
			}

			// A null list makes subscribeQuotes add the current contract, holdings and watchlist
			// itself.
			subscribeQuotes(currentCodeInfo, (ArrayList<PbCodeInfo>) null);
			PbJYDataManager.getInstance().setHandler(this.handler);
		}
		
	}

	/**
	 * Comma-separated titles label the futures radio children in order. Children without a title
	 * keep their layout text, and titles beyond the child count are ignored.
	 */
	private void initSegmentTitles() {
		String names = PbGlobalData.getInstance().getXHOrderKPSegmentTitiles();
		String[] strs = names.split("\\,");
		int radNum = futuresChooseRadioGroup.getChildCount();
		for (int i = 0; i < futuresChooseRadioGroup.getChildCount(); i++) {
			if (i < strs.length) {
				RadioButton rb = (RadioButton) futuresChooseRadioGroup.getChildAt(i);
				rb.setText(strs[i]);
			}
		}
	}

	/**
	 * Makes one weighted radio button per menu entry. Its id is the panel id and its text is
	 * tabTitles[id]. Position 0 is checked with the left background, positions 1 to 3 use the
	 * middle background and 4 and above the right one.
	 */
	private void initTabButtons(Context context) {

		if (radioButtonList == null) {
			radioButtonList = new ArrayList<RadioButton>();
		}
		radioButtonList.clear();

		// Width 0 with weight 1 splits the group's width evenly among the tabs.
		RadioGroup.LayoutParams rparams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
		rparams.weight = 1.0f;

		for (int i = 0; i < integerList.size(); i++) {
			int integer = integerList.get(i);
			RadioButton radioButton = new RadioButton(context);
			// The first tab is checked before the listener is attached, so building the tabs does
			// not trigger switchView.
			if (i == 0) {
				radioButton.setChecked(true);
				radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_left_selector);
			} else {
				if (i < 4)
					radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_middle_selector);
				else
					radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_right_selector);
			}
			radioButton.setButtonDrawable(new ColorDrawable(0));
			radioButton.setTextColor(mActivity.getResources().getColorStateList(R.drawable.pb_jy_qh_xd_text_selector));
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_font_25));
			// onCheckedChanged treats ids 0 to 5 as panels, so these ids must stay equal to the
			// panel ids.
			radioButton.setId(integerList.get(i));
			radioButton.setText(tabTitles[integer]);
			radioButton.setGravity(Gravity.CENTER);
			orderTypeGroup.addView(radioButton, rparams);
			radioButtonList.add(radioButton);

		}

		// The listener is attached after all buttons exist.
		orderTypeGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Creates the view for every listed panel but adds only the one at position 0 to the flipper.
	 * showView swaps in the others when their tabs are picked.
	 */
	private void initViewSwitcher(Context context) {
		// 按页面类型创建视图，只有第一个页面加入 viewFlipper
		for (int i = 0; i < integerList.size(); i++) {
			// Each case makes its view once. Only the i == 0 branch adds it, and goldMxView there
			// gets the layout that matches currentMode.
			int integer = integerList.get(i);
			switch (integer) {
			case 0:
				ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
				if (i == 0){
					if (ccView == null)
						ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
					viewFlipper.addView(ccView);
				}
				break;
			case 1:
				kcView = new PbXhKCView(mActivity, this.handler);
				if (i == 0){
					if (kcView == null)
						kcView = new PbXhKCView(mActivity, this.handler);
					viewFlipper.addView(kcView);
				}
				break;
			case 2:
				goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
				if (i == 0){
					if (goldMxView == null)
						goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
					// Filter mode turns on both detail sections. Gegu mode turns off the first
					// one.
					if (currentMode == MODE_FILTER) {
						goldMxView.linearMx(true);
						goldMxView.linearXhzc(true);
					} else if (currentMode == MODE_GEGU) {
						goldMxView.linearMx(false);
					}
					viewFlipper.addView(goldMxView);
				}
				break;
			case 3:
				trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
				if (i == 0){
					if (trendLineView == null) {
						trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
					}
					trendLineView.layoutTrendText.setVisibility(View.GONE);
					viewFlipper.addView(trendLineView);
				}
				break;
			case 4:
				initSelfView(i);
				break;
			case 5:
				fiveView = new PbXhFiveView(mActivity, this.handler);
				if (i == 0){
					if (fiveView == null)
						fiveView = new PbXhFiveView(mActivity, this.handler);
					viewFlipper.addView(fiveView);
				}
				break;
			}
		}
		
		// currentTab and mViewSwitcherIndex start at the first panel, so switchView and showView
		// skip re-showing it. Example: menu "2|0" starts both at 2.
		if (integerList.size() > 0) {
			mViewSwitcherIndex = integerList.get(0);
			this.currentTab = mViewSwitcherIndex;
		}
		
	}

	/**
	 * Makes the watchlist panel once. A picked item becomes the current contract through
	 * selectOption. The panel goes into the flipper only when it is the first tab.
	 */
	private void initSelfView(int i) {
		if (selfView == null) {
			selfView = new PbXhSelfView(mActivity);
			selfView.setOnItemClickListener(new PbXhSelfView.onSelfItemClickListenner() {
				@Override
				public void onItemClickListener(PbNameTableItem option, int listType) {
					selectOption(option);
				}
			});
		}
		if (i == 0)
			viewFlipper.addView(selfView);
	}

	/**
	 * Finds the two title labels and two value labels of the fund area and pairs them by position.
	 */
	private void initZjViews() {
		this.zjText1 = (TextView) mView.findViewById(R.id.pb_jy_zj_text1);
		this.labelPrice = (TextView) mView.findViewById(R.id.pb_jy_zj_text2);
		this.labelVolume = (TextView) mView.findViewById(R.id.pb_jy_zj_amount1);
		this.labelAmount = (TextView) mView.findViewById(R.id.pb_jy_zj_amount2);

		this.priceLabels = new TextView[] { zjText1, labelPrice };
		this.volumeLabels = new TextView[] { labelVolume, labelAmount };
	}

	/**
	 * Fund fields to show. The trade data's m_ZJDataList is used when filled. Otherwise the
	 * cash_money_wt section of an ini file is parsed, with entry count icount and entries itemN
	 * holding a title, a field id and a backup id at comma positions 1 to 3. If that yields
	 * nothing, two built-in entries with field ids 93 and 345 (backups -1 and 107) are used. The
	 * result is stored back into the trade data for reuse.
	 */
	private void loadZjRecords() {
		zjRecords = new ArrayList<PbTradeZJRecord>();

		PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
		if (data == null) {
			return;
		}

		// A filled list is reused as is, so the ini file is read at most once per trade data.
		if (data.m_ZJDataList != null && data.m_ZJDataList.size() > 0) {
			zjRecords.addAll(data.m_ZJDataList);
		} else {
			boolean isExistFile = false;
			String qsid = "";
			String iniFileName = String.format("qsconfig_%s.ini", qsid);
			PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
			int qsConfigFileSize = fileService.getFileSize(iniFileName);
			// A negative size from getFileSize means the file is absent, and the default
			// PbCashTradeConfig.ini path is used.
			if (qsConfigFileSize < 0)
				isExistFile = false;
			else
				isExistFile = true;

			String mFilePathAndName;
			if (isExistFile) {
				mFilePathAndName = PbGlobalData.getInstance().getPbresConfPathWithFileName(iniFileName);
			} else {
				mFilePathAndName = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCashTradeConfig.ini");
			}

			PbIniFile mIniFile = new PbIniFile();
			if (isExistFile) {
				mIniFile.setFilePathAndName(mActivity, mFilePathAndName);
			} else {
				mIniFile.setFilePathAndName(mActivity, mFilePathAndName);
			}

			// A missing count reads as 0, so no entries are parsed.
			int ncash_sell_count = mIniFile.ReadInt("cash_money_wt", "icount", 0);
			for (int i = 0; i < ncash_sell_count; i++) {
				String iniName = String.format("item%d", i + 1);
				String iniValue = "";
				iniValue = mIniFile.ReadString("cash_money_wt", iniName, "");
				// Entries with an empty title are skipped. A missing field id leaves that step
				// value at its default.
				if (!iniValue.isEmpty()) {
					String configText = PbSTD.GetValue(iniValue, 1, ',');// INI---相应栏目
					if (!configText.isEmpty()) {
						PbTradeZJRecord zjItem = new PbTradeZJRecord();
						zjItem.mTitle = configText;

						configText = PbSTD.GetValue(iniValue, 2, ',');// 对应的JY中的字段ID

						// An entry with only a title and a first id is still added, with the
						// backup id left at its default.
						if (!configText.isEmpty()) {
							zjItem.mStepVaules[0] = PbSTD.StringToInt(configText);

							configText = PbSTD.GetValue(iniValue, 3, ',');

							if (!configText.isEmpty()) {
								zjItem.mStepVaules[1] = PbSTD.StringToInt(configText);
								data.m_ZJDataList.add(zjItem);
							} else {
								data.m_ZJDataList.add(zjItem);
							}
						} else {
							data.m_ZJDataList.add(zjItem);
						}
					}
				}
			}

			// The built-in pair is used only when the file gave no valid entries.
			if (data.m_ZJDataList.size() <= 0) {
				String[] titleArray = { "可用资金", "风险度" };
				int[] fieldId1Array = { 93, 345 };
				int[] fieldId2Array = { -1, 107 };
				for (int i = 0; i < fieldId1Array.length; i++) {
					PbTradeZJRecord zjItem = new PbTradeZJRecord();
					zjItem.mTitle = titleArray[i];
					zjItem.mStepVaules[0] = fieldId1Array[i];
					zjItem.mStepVaules[1] = fieldId2Array[i];
					data.m_ZJDataList.add(zjItem);
				}
			}

			// The local list copies the shared one, so later reloads here do not duplicate entries
			// in the trade data.
			zjRecords.addAll(data.m_ZJDataList);
		}
	}

	/**
	 * Reads the latest funds object and writes it into the labels.
	 */
	private void loadMoneyData() {
		fetchMoneyData();
		updateZjTexts();
	}

	/**
	 * The current trade data must exist. The empty object made first is replaced by GetMoney's
	 * result.
	 */
	private void fetchMoneyData() {
		if (moneyData == null) {
			moneyData = new JSONObject();
		}
		moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	/**
	 * For each data row, every record j writes its title and the value of field mStepVaules[0],
	 * with mStepVaules[1] as backup, or "--" when that is empty. With several rows the last row's
	 * values stay. Without a data array, both value labels show "--".
	 */
	private void updateZjTexts() {
		if (moneyData == null) {
			return;
		}

		JSONArray DataArray = (JSONArray) moneyData.get("data");
		if (DataArray != null) {
			int arraySize = DataArray.size();
			for (int i = 0; i < arraySize; i++) {
				JSONObject specMoneyData = (JSONObject) DataArray.get(i);
				for (int j = 0; j < zjRecords.size(); j++) {
					PbTradeZJRecord zjItem = zjRecords.get(j);
					// The titles are written with each row even though they do not change, so they
					// appear once any data arrives.
					priceLabels[j].setText(zjItem.mTitle + ":");
					String v1 = PbTradeData.GetFieldValueStringWithBackup(zjItem.mStepVaules[0], zjItem.mStepVaules[1], specMoneyData);
					if (v1 != null && !v1.isEmpty()) {
						volumeLabels[j].setText(v1);
					} else {
						volumeLabels[j].setText("--");
					}
				}
			}
		} else {
			labelVolume.setText("--");
			labelAmount.setText("--");
		}
	}

	/**
	 * '1' when orderMode is 9, otherwise '0'. submitOrder() sends it as the price flag of the
	 * order.
	 */
	private char getPriceFlag() {
		char chPriceFlag = '0';
        if(orderMode ==9){

			chPriceFlag = '1';
		}else{
			chPriceFlag = '0';
		}
		return chPriceFlag;
	}

	/**
	 * Order price from the current record by mode. Without chaoyi: mode 0 takes field 72 for flag
	 * '1' and 73 otherwise, mode 1 takes field 5, mode 2 is the reverse of mode 0, modes 3 and 4
	 * take fields 70 and 71, and other modes take the market-order text. Callers pass buySellFlag,
	 * so sells read the '1' fields.
	 */
	private String getOrderPrice(char chPriceFlag) {
		String strPrice = "";
		
		if(currentStockRecord ==null)
			return "";
		
		// Mode -1 without chaoyi falls through to the typed text in the else branch.
		if (orderMode!=-1&&!chaoyiOrderMode) {
			switch (orderMode) {
			case 0:
				if(chPriceFlag =='1')
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
				else
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
				break;
			case 1:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
				break;
			case 2:
				if(chPriceFlag =='1')
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
				else
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
				break;
			case 3:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,70);
				break;
			case 4:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,71);
				break;
			default:
				strPrice = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
				break;
			}
			
		} else {

			// With chaoyi, the same fields are moved one priceStep: down for flag '1', up
			// otherwise. An empty field or "----" gives "0", which the callers reject as a zero
			// price. A mode outside 0 to 2 returns an empty string.
			if (chaoyiOrderMode) {
				if (orderMode == 0) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				} else if (orderMode == 1) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				} else if (orderMode == 2) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				}
			} else {
				// Manual price: the box text is sent as typed.
				strPrice = priceEdit.getText().toString();
			}
		}
		return strPrice;
	}

	/**
	 * Shared by all three radio groups. Ids 0 to 5 come from the generated tab buttons. The
	 * remaining ids are layout ids of the futures and stock direction radios, which only store
	 * their code and refresh.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 0~5 为动态生成的分页按钮id
		if (checkedId == 0) {
			// Tab changes always animate the flipper.
			switchView(0, true);
		} else if (checkedId == 1) {
			switchView(1, true);
		} else if (checkedId == 2) {
			switchView(2, true);
		} else if (checkedId == 3) {
			switchView(3, true);
		} else if (checkedId == 4) {
			switchView(4, true);
		} else if (checkedId == 5) {
			switchView(5, true);
		} else if (checkedId == R.id.pb_xh_qhzd_radio) {
			this.buyDirectionCode = 200;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhkc_radio) {
			this.buyDirectionCode = 201;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhpc_radio) {
			this.buyDirectionCode = 202;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhpj_radio) {
			this.buyDirectionCode = 203;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_gpmr_radio) {
			this.checkCodeCurrent = 204;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_gpmc_radio) {
			this.checkCodeCurrent = 205;
			refreshMonitorPage();
		}

	}

	/**
	 * Acts only when the requested panel differs from mViewSwitcherIndex. Each case makes its view
	 * if missing, flips to it when animate is set and asks for its data: holdings for 0, cached
	 * cancellable orders for 1, ticks for 2, trend for 3 and a resubscription for 4.
	 */
	private void switchView(int position, boolean animate) {
		switch (position) {
		case 0:
			// mViewSwitcherIndex is updated before the view is shown, so a repeated check on the
			// same tab does nothing.
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.ccView == null)
					ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
				if (animate) {
					showView(position, ccView);
				}
				requestHoldStock();
			}
			break;
		case 1:
			// The cancellable panel redraws from stored data before it is shown, so no request is
			// needed.
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.kcView == null)
					kcView = new PbXhKCView(this.mActivity, this.handler);
				kcView.updateData();
				if (animate) {
					showView(position, kcView);
				}
			}
			break;
		case 2:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.goldMxView == null)
					goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
				if (currentMode == MODE_FILTER) {
					goldMxView.linearMx(true);
					goldMxView.linearXhzc(true);
				} else if (currentMode == MODE_GEGU) {
					goldMxView.linearMx(false);
				}
				if (animate) {
					showView(position, goldMxView);
				}
				// Ticks are requested after the flip. The handler fills the list only while
				// currentTab is the detail tab, which showView has just set.
				requestTick();
				return;
			}
			break;
		case 3:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.trendLineView == null)
					trendLineView = new PbTrendLineView(this.mActivity, false, false, true, false);
				if (animate) {
					showView(position, trendLineView);
				}
				requestTrend();
				return;
			}
			break;
		case 4:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				// The watchlist panel redraws, then a null subscription adds holdings and
				// watchlist codes to the quote feed.
				selfView.updateData();
				if (animate) {
					showView(position, selfView);
				}
				subscribeQuotes((PbCodeInfo) null,(ArrayList<PbCodeInfo>)null);
			}
			break;
		}
	}

	/**
	 * Adds the new view after the current one, flips to it, then removes index 0, so the flipper
	 * holds one child between switches. A panel that is already shown is not added a second time.
	 */
	private void showView(int id, View view) {
		if (id == this.currentTab) {
			return;
		}
		viewFlipper.addView(view);
		currentTab = id;
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}

	/**
	 * Order buttons send 100 for buy and 101 for sell to submitOrder(int). The step buttons change
	 * the price by priceStep or the amount by amountStep.
	 */
	@Override
	public void onClick(View v) {
		String price = "";
		int amount = 0;
		switch (v.getId()) {
			case R.id.order_buy_in_open://买入开仓

				submitOrder(100);
				break;
			case R.id.order_sell_in_open://卖出开仓

				submitOrder(101);
				break;

			// The price steps need a loaded record, because priceStep and PriceDecimal come from
			// it.
			case R.id.qq_reduceprice://点击“-”
				if (currentStockRecord == null){
					return;
				}
				// In a price-type or chaoyi mode the step starts from the quote that mode shows,
				// read by getPriceFieldText; otherwise it starts from the typed text. An empty
				// quote stops with a message.
				if ((orderMode != -1 ||chaoyiOrderMode)){
					price = getPriceFieldText('0',false);
					if(price.isEmpty()){
						Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					price = priceEdit.getText().toString();
				}
				// The stepped value becomes a typed price, so orderMode switches to -1 and chaoyi
				// is cleared.
				price = PbViewTools.getPriceByStep(price,priceStep,false,currentStockRecord.PriceDecimal);
				priceEdit.setText(price);
				orderMode = -1;
				applyPriceType(orderMode);
				updateOrderPriceBtn();
				clearKmslValues();
				setRefreshDelay(100L);
				break;

			case R.id.qq_addprice://点击“＋”
				if (currentStockRecord == null){
					return;
				}
				if ((orderMode != -1 ||chaoyiOrderMode)){
					price = getPriceFieldText('1', true);
					if(price.isEmpty()){
						Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					price = priceEdit.getText().toString();
				}
				price = PbViewTools.getPriceByStep(price,priceStep,true,currentStockRecord.PriceDecimal);
				priceEdit.setText(price);
				orderMode = -1;
				applyPriceType(orderMode);
				updateOrderPriceBtn();
				clearKmslValues();
				updateOrderPriceBtn();
				setRefreshDelay(100L);
				break;

			// The amount steps need a loaded record and a non-empty box. An empty box stays empty.
			case R.id.qq_reduceamount://点击数量“-”
				if (currentStockRecord == null){
					return;
				}
				String strSL = amountEdit.getText().toString();
				if(strSL.length() <= 0){
					return ;
				}
				// Parsing falls back to double for text such as "5.0", which becomes 5 after
				// truncation.
				try {
					amount = Integer.parseInt(strSL);
				} catch (Exception e) {
					amount = (int)Double.parseDouble(strSL);
				}
				// A negative amount is reset to 0. Otherwise the amount drops by amountStep and
				// stops at 0. Example: 3 with a step of 5 gives 0.
				if(amount < 0){
					strSL = "0";
				}else{
					amount = amount - amountStep;
					if( amount < 0){
						amount = 0;
					}
					strSL = String.valueOf(amount);
				}
				amountEdit.setText(strSL);
				break;
			// The + step has no upper bound. Example: 7 with a step of 5 gives 12.
			case R.id.qq_addamount://点击数量“＋”
				if (currentStockRecord == null){
					return;
				}
				strSL = amountEdit.getText().toString();
				if(strSL.length() <= 0){
					return ;
				}
				try {
					amount = Integer.parseInt(strSL);
				} catch (Exception e) {
					amount = (int)Double.parseDouble(strSL);
				}
				strSL = String.valueOf((amount + amountStep));
				amountEdit.setText(strSL);
				break;
			case 0:
			default:
				break;
		}
	}

	/**
	 * Holdings object of the current trade data, which must exist.
	 */
	private JSONObject getHoldStockData(){
		PbJYDataManager jyDataManager = PbJYDataManager.getInstance();
		PbTradeData currentTradeData = jyDataManager.getCurrentTradeData();
		return currentTradeData.GetHoldStock();
	}

	/**
	 * Row at absolutePosition of the holdings data array. It returns null when there is no data
	 * array or the position is beyond its end.
	 */
	private JSONObject getHoldStockItem(int absolutePosition) {
		JSONObject stockNode = getHoldStockData();
		JSONArray arry = null;
		if(stockNode != null)
		{
			arry = (JSONArray) stockNode.get("data");
		}

		if (arry != null) {
			if (absolutePosition > arry.size() - 1)
				return null;
			return (JSONObject) arry.get(absolutePosition);
		}
		return null;
	}

	/**
	 * Opens page 801001 for a holding. The holding's trade market (field 54) and code (field 63)
	 * are mapped to a quote market and code, and the name-table item gives the ids and group flag.
	 * Visitors without a token are sent to registration when that page needs a login.
	 */
	private void openStockDetail(int absolutePosition) {
		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		//游客限制
		if (PbRegisterManager.getInstance().isVisitorWithoutToken()&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),false)) {
			PbRegisterManager.getInstance().showRegisterPage(false);
			return;
		}

		// The mapping returns 0 for an unknown market, and then nothing opens.
		String tradeMarket = item.getAsString("54");
		String tradeCode = item.getAsString("63");
		StringBuffer hqCode = new StringBuffer();
		// GetHQMarketAndCodeFromTradeMarketAndCode writes the quote code into hqCode and returns
		// the quote market id.
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, new StringBuffer());
		if (hqMarketID != 0 && hqCode.toString()!=null) {
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarketID);
			if (nameTable != null) {
				PbNameTableItem nameTableItem = new PbNameTableItem();
				nameTable.getItemData(nameTableItem, (short) hqMarketID, hqCode.toString());
				// The hideflag and langflag extras are both set to "1".
				Intent intent = new Intent();
				intent.putExtra("market", nameTableItem.MarketID);
				intent.putExtra("code", nameTableItem.ContractID);
				intent.putExtra("groupflag",nameTableItem.GroupFlag);
				intent.putExtra("hideflag", "1");
				intent.putExtra("langflag", "1");
				PbUICommand cmd = new PbUICommand(801001, mActivity, intent, false);
				PbUIManager.getInstance().execUICommand(cmd);
			}
		}
	}

	/**
	 * Builds a cancel request from row absolutePosition of the cancellable list. It sends the
	 * request at once when the confirm preference is off, or after a confirmation dialog that
	 * lists the order's number, time, status, name, price and quantity.
	 */
	private void showRevokeDialog(int absolutePosition) {
		PbJYDataManager.getInstance().resetOnlineTime();
		final PbTradeLocalRecord TradeRecord = new PbTradeLocalRecord();
		JSONArray arry = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		if (arry== null)
			return;
		if (absolutePosition > arry.size() - 1)
			return;
		JSONObject item = (JSONObject) arry.get(absolutePosition);
		if (item == null)
			return;
		item.getAsString("65");
		final String contractName = item.getAsString("64");
		TradeRecord.mStockCode = item.getAsString("63");//证券代码
		TradeRecord.mWTBH = item.getAsString("65");//委托编号
		TradeRecord.mWTSHJ = item.getAsString("159");//委托申报时间
		TradeRecord.mGDZH = TradeRecord.mGDZH;//股东账号
		TradeRecord.mMarketCode = item.getAsString("54");
		TradeRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(TradeRecord.mMarketCode);//席位号
		TradeRecord.mXDXW = item.getAsString("162");
		TradeRecord.mWTZT = item.getAsString("156");//委托状态代码
		TradeRecord.mWTZTMC = item.getAsString("157");//委托状态名称
		TradeRecord.mBiaodiCode = item.getAsString("121");//标的代码
		TradeRecord.mBiaodiMC = item.getAsString("122");//标的名称
		TradeRecord.mWTPrice = item.getAsString("129");//委托价格
		// Example: field 130 = 500 and field 113 = 200 give a cancel quantity of 300. An empty
		// value of either field counts as 0.
		int WTCXSL = 0;
		int WTSL = 0;
		String tmpWTSL = item.getAsString("130");
		if(tmpWTSL != null){
			WTSL = (int) PbSTD.StringToValue((tmpWTSL.length() == 0 ? "0" : tmpWTSL));
		}
		String tmpWTCXSL = item.getAsString("113");
		if(tmpWTCXSL != null){
			WTCXSL =  (int) PbSTD.StringToValue((tmpWTCXSL.length() == 0 ? "0" : tmpWTCXSL));
		}
		// The difference is not floored, so larger field 113 values give a negative text.
		TradeRecord.mWTSL =  String.valueOf(WTSL - WTCXSL);	//未成交数量

		final String price = TradeRecord.mWTPrice;
		final String amount = TradeRecord.mWTSL;
		final String code = TradeRecord.mStockCode;
		final String wth = TradeRecord.mWTBH;
		final String wtrq = TradeRecord.mWTSHJ;
		final String market = TradeRecord.mMarketCode;
		final String xwh = TradeRecord.mXWH;
		final String bizCode = item.getAsString("44");

		// The account field starts empty on a new record, so it is looked up from the market.
		if(TradeRecord.mGDZH == null){
			TradeRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(TradeRecord.mMarketCode);	//股东账号
		}

		// One dialog object is reused. It is dismissed and cleared before each new use so that
		// texts from an earlier order do not remain.
		if (alertDialog2 != null) {
			alertDialog2.dismiss();
		} else {
			alertDialog2 = new PbAlertDialog(this.getActivity()).builder();
		}
		alertDialog2.clear();

		//获取设置项的值，判断是否直接发出请求，不向用户请求确认
		boolean isQueRenXuanXiang = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);

		// The confirm preference is Is XDCDFS_Set_XH, default true. When it is off, the request
		// goes out without a dialog and its number is kept in slot 12.
		if (!isQueRenXuanXiang) {
			requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, wth, wtrq, TradeRecord.mGDZH, market, code,xwh, TradeRecord.mXDXW, bizCode);
			showProgress();
		} else {
			// The list alternates label and value entries for setSelfDefinedTenTxt.
			ArrayList<String> listDialog = new ArrayList<String>();
			listDialog.add("委托编号:");
			listDialog.add(wth);
			listDialog.add("委托时间:");
			listDialog.add(wtrq);
			listDialog.add("委托状态:");
			listDialog.add(TradeRecord.mWTZTMC);
			listDialog.add("合约名称:");
			listDialog.add(contractName);
			listDialog.add("委托价格:");
			listDialog.add(price);
			listDialog.add("撤单数量:");
			listDialog.add(amount);

			alertDialog2.setTitle("撤单确认").setCancelable(false).setCanceledOnTouchOutside(false)
			.setSelfDefinedTenTxt(listDialog)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, TradeRecord.mWTBH, TradeRecord.mWTSHJ, TradeRecord.mGDZH, TradeRecord.mMarketCode, TradeRecord.mStockCode,TradeRecord.mXWH, TradeRecord.mXDXW,bizCode);
					alertDialog2.reSetSelfDefinedTenTxt();
					showProgress();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog2.reSetSelfDefinedTenTxt();
				}
			}).show();
		}

	}

	/**
	 * Makes the holding at absolutePosition the current contract. Old ticks and trend are cleared
	 * first so they are not shown with the new contract's name. The quote cache record supplies
	 * the ids when it exists; otherwise the mapped market and code are used as they are.
	 */
	private void loadCurrentOption(int absolutePosition){
		clearDealRecords();
		clearTrendRecords();

		// An invalid row stops after the lists have been cleared.
		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		String tradeCode = item.getAsString("63");
		String tradeMarket = item.getAsString("54");

		StringBuffer hqCode = new StringBuffer();
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, new StringBuffer());
		PbStockRecord trendRecord = new PbStockRecord();
		PbCodeInfo currentOption = new PbCodeInfo();

		PbHQDataManager dataManager = PbHQDataManager.getInstance();
		PbHQDataOther pbHQDataOther = dataManager.getHQData_Other();

		// Both branches publish the option globally and set currentCodeInfo. Only the source of
		// the ids differs.
		if (pbHQDataOther.getData(trendRecord, (short) hqMarketID, hqCode.toString(), false) == true){
			currentOption.ContractID = trendRecord.ContractID;
			currentOption.MarketID = trendRecord.MarketID;
			PbGlobalData.getInstance().setCurrentOption(currentOption);
			currentCodeInfo = currentOption;

		}else{//如果hqdatatable找不到行情数据，则填上合约号和市场号
			currentOption.ContractID = hqCode.toString();
			currentOption.MarketID = (short) hqMarketID;
			PbGlobalData.getInstance().setCurrentOption(currentOption);
			currentCodeInfo = currentOption;

		}

		PbPreferenceEngine prefEngine = PbPreferenceEngine.getInstance();
		String prefix = "MySettingConfig";
		String key = "DefaultOrderCount_XH";
		prefEngine.getInt(prefix, key, 1);


		// A full load with isSwitch=false resets the price mode, requests ticks and trend and
		// redraws the quote labels.
		onCurrentOptionChanged(null, false, currentCodeInfo);
	}

	/**
	 * Builds mTradeRecordQBPC to close all of one holding, then sends it directly or after
	 * confirmation. Field 112 starting with '0' gives a sell-to-close ('1'); any other value gives
	 * a buy-to-close ('0').
	 */
	private void closePosition(int absolutePosition){
		PbJYDataManager.getInstance().resetOnlineTime();

		int availableAmount = 0;

		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		// isHK is true when field 112 parses to 0. It chooses which side's frozen quantity GetDJSL
		// or GetJCDJSL returns.
		boolean isHK = false;
		String temp = item.getAsString("112");
		double ycbl = PbSTD.StringToValue(temp);
		if (ycbl == 0){
			isHK = true;
		}else{
			isHK = false;
		}

		// isJc, from field 742, picks GetJCDJSL for the frozen quantity and '2' instead of '1' as
		// mKPBZ.
		boolean isJc=PbTradeData.isJC(item.getAsString("742"));
		temp = item.getAsString("64");
		String name = "";
		if (temp != null && !temp.isEmpty()){
			name = temp;
		}else {
			name = item.getAsString("63");
		}
		String price = item.getAsString("136");
		String code = item.getAsString("63");
		String marketCode = item.getAsString("54");
		// Field 137 is the quantity to close unless it holds the marker -99999999.
		String amount = item.getAsString("137");
		// For the marker, the quantity is field 135 minus the frozen quantity, floored at 0.
		// Example: 10 held and 3 frozen gives 7; 12 frozen gives 0.
		if (amount.equalsIgnoreCase("-99999999")){
			if(!isJc){
				availableAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, marketCode, isHK, 0);
			}else {
				availableAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, marketCode, isHK, 0);
			}

			Integer holdAmount = Integer.valueOf(item.getAsString("135"));
			int canCloseAmount = holdAmount - availableAmount;

			if (canCloseAmount < 0){
				canCloseAmount = 0;
			}
			amount = PbSTD.IntToString(canCloseAmount);
		}

		// The title string is built here, but the dialog below shows name, code, price and
		// quantity separately.
		String title = String.format("%s        均价：%s    %s张", name, price, amount);
		mTradeRecordQBPC.clear();
		mTradeRecordQBPC.mMarketCode = marketCode;
		mTradeRecordQBPC.mStockCode = code;

		String actionStr;
		// The side rule matches the isHK test above: a holding whose field 112 starts with '0' is
		// closed by selling.
		if(item.getAsString("112").charAt(0) == '0'){
			actionStr = PbWordsMapper.share().ss_cash_trade("卖出平仓");
			mTradeRecordQBPC.mMMLB = '1';

		}else{
			actionStr = PbWordsMapper.share().ss_cash_trade("买入平仓");
			mTradeRecordQBPC.mMMLB = '0';
		}

		StringBuffer hqCode = new StringBuffer();
		// The quote record for the price comes from the cache. A cache miss leaves the record's
		// fields at their defaults.
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, hqCode, new StringBuffer());
		PbStockRecord hqData = new PbStockRecord();
		PbHQDataManager dataManager = PbHQDataManager.getInstance();

		PbHQDataOther pbHQDataOther = dataManager.getHQData_Other();

		pbHQDataOther.getData(hqData, (short) hqMarketID, hqCode.toString(),false);

		PbPreferenceEngine prefEngine = PbPreferenceEngine.getInstance();
		// The price type comes from DefaultQuanPingMode_XH. Passing chaoyiOrder=true makes
		// getOrderPriceText read the full-close chaoyi setting. Types 0 to 2 that yield a zero
		// price stop with a message.
		int mPriceType = prefEngine.getInt("MySettingConfig", "DefaultQuanPingMode_XH",0);
		price = getOrderPriceText(mPriceType, hqData,mTradeRecordQBPC.mMMLB,true);
		if((mPriceType == 0 || mPriceType == 2 || mPriceType == 1) && PbSTD.StringToValue(price)==0){
			new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
			.setCancelable(false).setCanceledOnTouchOutside(false)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}

		mTradeRecordQBPC.mWTPrice = price;

		mTradeRecordQBPC.mWTSL = amount;
		// Close-type flag: '2' for a JC holding, '1' otherwise. Account and seat follow from the
		// trade market.
		if(isJc){
			mTradeRecordQBPC.mKPBZ='2';
		}else {
			mTradeRecordQBPC.mKPBZ = '1';
		}
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
		mTradeRecordQBPC.mGDZH = gdzh;
		mTradeRecordQBPC.mXWH = xwh;
		mTradeRecordQBPC.mSJType='0';

		//获取设置项的值，判断是否直接发出请求，不向用户请求确认
		boolean isQueRenXuanXiang =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
		// Without confirmation, the close goes out at once through requestWTWithFlag with request
		// numbers recorded.
		if(!isQueRenXuanXiang){
			requestWTWithFlag(mTradeRecordQBPC, true);
		}else{
			if (alertDialog2 != null) {
				alertDialog2.dismiss();
			} else {
				alertDialog2 = new PbAlertDialog(this.getActivity()).builder();
			}
			alertDialog2.clear();

			alertDialog2.setTitle("委托确认").setOptionInfo(name,
					mTradeRecordQBPC.mStockCode, price,
					mTradeRecordQBPC.mWTSL, null)
			.setOptionJYLX(actionStr)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton("确认全部平仓", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestWTWithFlag(mTradeRecordQBPC, true);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}

    /**
     * Quick reverse. It closes all of a holding through QBPC and opens the same quantity on the
     * same buy/sell side through KJFS with mKPBZ '0'. Both prices come from the DefaultKJFSMode_XH
     * type. PbXhKJFSManager receives the pair, and processKJFS sends them for the current cid.
     */
    private void submitQuickCloseOrder(int position) {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject stockInfo = getHoldStockItem(position);
        if (stockInfo == null) {
            return;
        }

        String sideH = null;
        String call = stockInfo.getAsString("64");//合约名
        if (call == null || call.isEmpty()) {
            call = stockInfo.getAsString("63");
        }
        String code = stockInfo.getAsString("63");//合约代码
        String market = stockInfo.getAsString("54");//市场
        boolean isJC = PbTradeData.isJC(stockInfo.getAsString("742"));//标志是否是静策委托

        boolean isBuy;

        // isBuy is true when field 112 parses to 0. Like isHK in closePosition, it chooses the
        // side of the frozen quantity.
        float gdzhzzjg = PbSTD.StringToValue(stockInfo.getAsString("112"));
        if (gdzhzzjg == 0) {
            isBuy = true;
        } else {
            isBuy = false;
        }

        String count = stockInfo.getAsString("137");
        // The marker rule is the same as in closePosition: field 135 minus frozen, floored at 0.
        if (count.equalsIgnoreCase("-99999999")) {
            int holdQuantity = Integer.valueOf(stockInfo.getAsString("135"));
            //冻结数量
            int closedQuantity = 0;
            if (!isJC) {
                closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isBuy, 0);
            } else {
                closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, isBuy, 0);
            }
            count = PbSTD.IntToString(holdQuantity - closedQuantity > 0 ? holdQuantity - closedQuantity : 0);
        }

        // Both shared records are cleared before refilling, so nothing from an earlier reverse
        // carries over.
        mTradeRecordQBPC.clear();
        mTradeRecordKJFS.clear();

        mTradeRecordKJFS.mMarketCode = market;
        mTradeRecordQBPC.mMarketCode = market;

        mTradeRecordKJFS.mStockCode = code;
        mTradeRecordQBPC.mStockCode = code;

        // Field 112 starting with '0' sells to close, so the reopen also sells. Otherwise both
        // legs buy.
        if (stockInfo.getAsString("112").charAt(0) == '0') {
            sideH = PbWordsMapper.share().ss_cash_trade("卖出平仓");
            mTradeRecordQBPC.mMMLB = '1';
        } else {
            sideH = PbWordsMapper.share().ss_cash_trade("买入平仓");
            mTradeRecordQBPC.mMMLB = '0';
        }

        String sideW = "";
        if (mTradeRecordQBPC.mMMLB == '0') {
            sideW = PbWordsMapper.share().ss_cash_trade("买入开仓");
            mTradeRecordKJFS.mMMLB = '0';
        } else if (mTradeRecordQBPC.mMMLB == '1') {
            sideW = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            mTradeRecordKJFS.mMMLB = '1';
        }

        StringBuffer hqMarket = new StringBuffer();
        StringBuffer hqContrect = new StringBuffer();
        int HQMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqContrect, hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) HQMarketId, hqContrect.toString(), false);

        // Both legs use the same price type. Each is priced for its own side, with stepping
        // controlled by the quick-reverse chaoyi setting.
        int defaultKjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        //根据不同的快捷方式，处理委托价格
        String qbpcPrice = getOrderPriceText(defaultKjfsMode, stockRecord, mTradeRecordQBPC.mMMLB, false);
        String kjfsPrice = getOrderPriceText(defaultKjfsMode, stockRecord, mTradeRecordKJFS.mMMLB, false);

        //根据快捷方式也判断价格是否是 0
        if (defaultKjfsMode == 0 || defaultKjfsMode == 2 || defaultKjfsMode == 1) {
            float qbpcPrice1 = PbSTD.StringToValue(qbpcPrice);
            float kjfsPrice1 = PbSTD.StringToValue(kjfsPrice);
            if (qbpcPrice1 == 0 || kjfsPrice1 == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }
        }
        mTradeRecordQBPC.mWTPrice = qbpcPrice;
        mTradeRecordKJFS.mWTPrice = kjfsPrice;

        mTradeRecordQBPC.mWTSL = count;
        mTradeRecordKJFS.mWTSL = count;
        if (isJC) {
            mTradeRecordQBPC.mKPBZ = '2';//静策
        } else {
            mTradeRecordQBPC.mKPBZ = '1';//非静策
        }

        // The open leg always gets mKPBZ '0'. The close leg's flag follows JC as in closePosition.
        mTradeRecordKJFS.mKPBZ = '0';
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);

        mTradeRecordQBPC.mGDZH = gdzh;
        mTradeRecordQBPC.mXWH = xwh;
        mTradeRecordQBPC.mSJType = '0';

        mTradeRecordKJFS.mGDZH = gdzh;
        mTradeRecordKJFS.mXWH = xwh;
        mTradeRecordKJFS.mSJType = '0';


        // The dialog is reset even when confirmation is off, so it holds no old order.
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        } else {
            alertDialog2 = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog2.clear();

        // The cid is captured now, so a later confirm sends the orders for the account current
        // when the dialog was built.
        final int cid = PbJYDataManager.getInstance().getCurrentCid();
        boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        // When confirmation is off, the pair is handed over and sent at once.
        if (!isCan) {
            PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
            PbXhKJFSManager.getInstance().processKJFS(accountId, kjfsSubCode, cid);
            return;
        }

        alertDialog2.setTitle("委托确认")
                .setOptionInfo(
                        call, mTradeRecordQBPC.mStockCode,
                        mTradeRecordQBPC.mWTPrice,
                        mTradeRecordQBPC.mWTSL, null)
                .setOptionJYLX(sideH)
                .setKJFS()
                .setOptionInfo_fs(call,
                        mTradeRecordKJFS.mStockCode,
                        mTradeRecordKJFS.mWTPrice,
                        mTradeRecordKJFS.mWTSL)
                .setOptionJYLX_fs(sideW)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认后执行快捷反手
                        PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                        PbXhKJFSManager.getInstance().processKJFS(accountId, kjfsSubCode, cid);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                })
                .show();
    }

    /**
     * Watchlist pick. It clears ticks and trend, makes the item current and global, then loads it
     * with isSwitch=false like a search pick.
     */
    private void selectOption(PbNameTableItem currentOption) {

        clearDealRecords();

        clearTrendRecords();

        //监听点击的期权更改
        PbCodeInfo pbCodeInfo = new PbCodeInfo();
        pbCodeInfo.MarketID = currentOption.MarketID;
        pbCodeInfo.ContractID = currentOption.ContractID;
        pbCodeInfo.GroupFlag = currentOption.GroupFlag;
        pbCodeInfo.ContractName = currentOption.ContractName;
        pbCodeInfo.GroupFlag = currentOption.GroupFlag;
        this.currentCodeInfo = pbCodeInfo;
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

        //获取持仓
        JSONObject positionData = getHoldStockData();
        JSONArray positions = null;
        if (positionData != null) {
            positions = (JSONArray) positionData.get("data");
        }
        //更新合约
        onCurrentOptionChanged("", false, currentCodeInfo);
    }

    /**
     * Closable quantity for the option: field 137 of the last holding whose code and market match,
     * or field 135 minus the frozen quantity for the marker value. It returns "" when the result
     * is "0", and null without positions or option.
     */
    @Nullable
    @Deprecated
    private String getAvailableQuantity(PbCodeInfo currentOptionInfo, JSONArray positions) {
        if (positions == null) {
            return null;
        }
        if (currentOptionInfo == null) return null;

        String count = "0";
        for (int i = 0; i < positions.size(); i++) {
            JSONObject stockInfo = (JSONObject) positions.get(i);
            String code = stockInfo.getAsString("63");//合约代码
            String market = stockInfo.getAsString("54");//市场
            // The market is compared as text against the number MarketID, so it matches only when
            // field 54 holds that number as digits.
            if (code.equalsIgnoreCase(currentOptionInfo.ContractID) && market.equalsIgnoreCase(String.valueOf(currentOptionInfo.MarketID))) {
                count = stockInfo.getAsString("137");

                float gdzhzzjg = PbSTD.StringToValue(stockInfo.getAsString("112"));
                boolean isBuy;
                if (gdzhzzjg == 0) {
                    isBuy = true;
                } else {
                    isBuy = false;
                }
                boolean isJC = PbTradeData.isJC(stockInfo.getAsString("742"));//标志是否是静策委托

                if (count.equalsIgnoreCase("-99999999")) {
                    int holdQuantity = Integer.valueOf(stockInfo.getAsString("135"));
                    //冻结数量
                    int closedQuantity = 0;
                    if (!isJC) {
                        closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isBuy, 0);
                    } else {
                        closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, isBuy, 0);
                    }
                    count = PbSTD.IntToString(holdQuantity - closedQuantity > 0 ? holdQuantity - closedQuantity : 0);
                }
            }
        }

        // A zero quantity is returned as empty text.
        if (count.equalsIgnoreCase("0")) {
            count = "";
        }

        return count;
    }

    /**
     * Order button press. It checks that price and amount text exist, maps the button (100 buy,
     * 101 sell) and market to buySellFlag, openCloseFlag and dialog texts, then fixes the price.
     * Stock markets give a plain buy or sell. Other markets follow buyDirectionCode, where 200
     * marks an automatic order that is split into close-today, close and open parts.
     */
    private void submitOrder(int position) {
        if (currentStockRecord == null) {
            return;
        }
        // Marks the account as active before any prompt.
        PbJYDataManager.getInstance().resetOnlineTime();
        String priceStr = priceEdit.getText().toString();
        // An empty box stops with a prompt. A price-type label counts as text and passes this
        // check.
        if (priceStr.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    return;
                }
            }).show();
            return;
        }

        String amountStr = amountEdit.getText().toString();
        if (amountStr.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    return;
                }
            }).show();
            return;
        }

        String alertTitle = "";
        String alertDialogTitle = "";
        //自动开仓时先拆分成追单委托
        boolean isAuto = false;
        // The automatic constants share the value 200, so the first branch of each side catches
        // that value before the other directions are tested.
        switch (position) {
            case 100://买入
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    //买入
                    alertTitle = "确认买入";
                    alertDialogTitle = "买入";
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else {
                    // 201 opens, 202 closes with '1' and 203 closes today with '2'. A code outside
                    // 200 to 203 keeps the flags of the previous press with empty titles.
                    if (buyDirectionCode == AUTOMATIC_BUY_OPEN_POSITION) {
                        //自动买入开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入开仓");
                        buySellFlag = '0';
                        openCloseFlag = '0';

                        isAuto = true;
                    } else if (buyDirectionCode == BUY_OPEN_POSITION) {
                        //买入开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入开仓");
                        buySellFlag = '0';
                        openCloseFlag = '0';
                    } else if (buyDirectionCode == BUY_CLOSE_POSITION) {
                        //买入平仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入平仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入平仓");
                        buySellFlag = '0';
                        openCloseFlag = '1';
                    } else if (buyDirectionCode == BUY_CLOSE_TODAY) {
                        //买入平今
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入平今");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入平今");
                        buySellFlag = '0';
                        openCloseFlag = '2';
                    }
                }
                break;
            case 101://卖出
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    //卖出
                    alertTitle = "确认卖出";
                    alertDialogTitle = "卖出";
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else {
                    // Sell side: same mapping with buySellFlag '1'.
                    if (buyDirectionCode == AUTOMATIC_SELL_OPEN_POSITION) {
                        //自动卖出开仓
                        alertTitle = "确认自动" + PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        buySellFlag = '1';
                        openCloseFlag = '0';
                        isAuto = true;
                    } else if (buyDirectionCode == SELL_OPEN_POSITION) {
                        //卖出开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        buySellFlag = '1';
                        openCloseFlag = '0';
                    } else if (buyDirectionCode == SELL_CLOSE_POSITION) {
                        //卖出平仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出平仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                        buySellFlag = '1';
                        openCloseFlag = '1';
                    } else if (buyDirectionCode == SELL_CLOSE_TODAY) {
                        //卖出平今
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出平今");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出平今");
                        buySellFlag = '1';
                        openCloseFlag = '2';
                    }
                }
                break;
        }

        // Direct order. getOrderPrice receives buySellFlag as its flag, so buys and sells read
        // different quote fields under types 0 and 2.
        if (!isAuto) {
            //直接委托
            String finalPrice = getOrderPrice(buySellFlag);
            // Only types 0 to 2 reject a zero price. A typed price of 0 passes.
            boolean priceError = (orderMode == 0 || orderMode == 2 || orderMode == 1) && (PbSTD.StringToValue(finalPrice) == 0);

            if (priceError) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }

            // orderPrice is fixed here and sent unchanged by submitOrder() after confirmation,
            // even if quotes move meanwhile.
            orderPrice = finalPrice;
            if (marketPrice != null && !marketPrice.isEmpty() && orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPrice;
            }
            // When confirmation is off, the order is sent at once.
            boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
            if (!isCan) {
                submitOrder();
                return;
            }

            // One dialog object is reused, reset and filled with name, exchange code, price and
            // amount.
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            alertDialog2.clear();

            // The positive button text repeats the action, for example confirm plus the mapped
            // direction.
            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName, currentStockRecord.ExchContractID, orderPrice, amountStr, null)
                    .setOptionJYLX(alertDialogTitle)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(alertTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    })
                    .show();
        } else {
            //自动开仓委托
            //根据委托、平仓的顺序，设置下单结构体
            String finalPrice = getOrderPrice(buySellFlag);
            boolean priceError = (orderMode == 0 || orderMode == 2 || orderMode == 1) && (PbSTD.StringToValue(finalPrice) == 0);

            if (priceError) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }

            orderPrice = finalPrice;
            if (marketPrice != null && !marketPrice.isEmpty() && orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPrice;
            }

            // Automatic order. The full request is put into one record, and splitOrderRecords
            // divides it against any opposite holding.
            PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();

            // The trade market, account, seat and trade code are derived from the current record,
            // as in submitOrder().
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

            // GetTradeCodeFromHQCode turns the quote code into the code used in trade requests.
            String contractId = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);

            tradeRecord.mMarketCode = tradeMarket;
            tradeRecord.mStockCode = contractId;
            tradeRecord.mMMLB = buySellFlag;
            tradeRecord.mKPBZ = openCloseFlag;
            tradeRecord.mWTSL = amountEdit.getText().toString();
            tradeRecord.mWTPrice = orderPrice;
            tradeRecord.mGDZH = gdzh;
            tradeRecord.mXWH = xwh;

            //拆分订单
            splitOrderRecords(tradeRecord);

            // Without confirmation, the parts go out as close-today, close, then open, each only
            // with a positive quantity. When all three are 0, the unsplit record is sent instead.
            boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
            if (!isCan) {
                //追单平今
                if (Integer.valueOf(this.mTradeRecordZDWTPJ.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWTPJ);
                }

                //追单平仓
                if (Integer.valueOf(this.mTradeRecordZDWTPC.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWTPC);
                }

                //追单开仓
                if (Integer.valueOf(this.mTradeRecordZDWT.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWT);
                }

                //假如平今平仓都没有追单的话，那直接下一单
                if (!(Integer.valueOf(this.mTradeRecordZDWTPJ.mWTSL) > 0 || Integer.valueOf(this.mTradeRecordZDWTPC.mWTSL) > 0 || Integer.valueOf(this.mTradeRecordZDWT.mWTSL) > 0)) {
                    resubmitLocalOrder(tradeRecord);
                }
                return;
            }

            // The dialog is reset before showOrderConfirmDialog fills it.
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }

            alertDialog2.clear();

            showOrderConfirmDialog(tradeRecord);
        }
    }

    /**
     * Shows one confirmation listing the non-zero parts of a split order in close-today, close,
     * open order, and sends those parts in that order on confirm. With all three parts at 0, no
     * dialog is shown.
     */
    private void showOrderConfirmDialog(PbTradeLocalRecord tradeRecordZDWT)
    {
        String strTitle1 = "";
        String strTitle2 = "";
        String strTitle3 = "";
        PbTradeLocalRecord tmpRecordA = new PbTradeLocalRecord();
        PbTradeLocalRecord tmpRecordB = new PbTradeLocalRecord();
        PbTradeLocalRecord tmpRecordC = new PbTradeLocalRecord();

        //标志位：0x04平今，0x02平仓，0x01开仓
        int orderCount = 0;
        // Bits 0x04, 0x02 and 0x01 mark the non-zero parts, and orderCount counts them. Example:
        // close 3 and open 2 gives flag 0x03, count 2, A = close and B = open.
        byte flag = 0x00;
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x04;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x02;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x01;
        }

        //三单
        if (orderCount == 3)
        {
            // Three parts: the dialog's first, reverse and chase sections show close-today, close
            // and open with their own titles.
            if (mTradeRecordZDWTPJ.mMMLB == '0')
            {
                strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
            }
            else if (mTradeRecordZDWTPJ.mMMLB == '1')
            {
                strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
            }

            if (mTradeRecordZDWTPC.mMMLB == '0')
            {
                strTitle2 = PbWordsMapper.share().ss_cash_trade("买入平仓");
            }
            else if (mTradeRecordZDWTPC.mMMLB == '1')
            {
                strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
            }

            if (mTradeRecordZDWT.mMMLB == '0')
            {
                strTitle3 = PbWordsMapper.share().ss_cash_trade("买入开仓");
            }
            else if(mTradeRecordZDWT.mMMLB == '1')
            {
                strTitle3 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPJ.mWTPrice,
                            mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(strTitle1)
                    .setKJFS()
                    .setOptionInfo_fs(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPC.mWTPrice,
                            mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(strTitle2)
                    .setKJZD()
                    .setOptionInfo_zd(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWT.mWTPrice,
                            mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(strTitle3)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The shared records are sent directly. A new split before confirming
                            // would change what gets sent.
                            resubmitLocalOrder(mTradeRecordZDWTPJ);
                            resubmitLocalOrder(mTradeRecordZDWTPC);
                            resubmitLocalOrder(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
        //两单
        if (orderCount == 2)
        {
            // Two parts: copies keep the pair fixed for the dialog and the confirm action,
            // whatever the flag combination.
            tmpRecordA.clear();
            tmpRecordB.clear();

            // 0x06 is close-today plus close, 0x05 close-today plus open, and 0x03 close plus
            // open.
            if (flag == 0x06)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                tmpRecordB.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }

                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }


            }
            else if (flag == 0x05)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                tmpRecordB.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }

                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }
            else if (flag == 0x03)
            {
                tmpRecordA.copy(mTradeRecordZDWTPC);
                tmpRecordB.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }

                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }


            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordA.mWTPrice,
                            tmpRecordA.mWTSL, null)
                    .setOptionJYLX(strTitle1).setKJFS()
                    .setOptionInfo_fs(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordB.mWTPrice,
                            tmpRecordB.mWTSL)
                    .setOptionJYLX_fs(strTitle2)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The copies are sent in A then B order, so a close goes out before an
                            // open.
                            resubmitLocalOrder(tmpRecordA);
                            resubmitLocalOrder(tmpRecordB);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
        //一单
        if (orderCount == 1)
        {
            // One part: its copy fills the single section.
            tmpRecordA.clear();
            if (flag == 0x04)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }
            }
            else if (flag == 0x02)
            {
                tmpRecordA.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }
            }
            else if (flag == 0x01)
            {
                tmpRecordA.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordA.mWTPrice,
                            tmpRecordA.mWTSL, null)
                    .setOptionJYLX(strTitle1)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            resubmitLocalOrder(tmpRecordA);

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
    }

    /**
     * Splits the requested quantity against a holding of the same contract on the opposite side.
     * The holding's closable count goes to close-today for JC holdings on markets that support it,
     * or to close otherwise, and the rest goes to open. A buy ('0') matches holdings whose field
     * 112 starts with '1'; a sell matches '0'.
     */
    private void splitOrderRecords(PbTradeLocalRecord data)
    {
        // The three parts start cleared with quantity "0", so parts without a match have a zero
        // quantity.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int iHSTPJCount = 0;
        int iHSTPCCount = 0;
        int iHSTZDCount = 0;

        // With no holdings object, only the open part is filled, and the split below gives it the
        // whole amount.
        JSONObject holdStockData = getHoldStockData();
        if (holdStockData != null )
        {
            JSONObject tempStockRecord = null;
            JSONArray stocks = (JSONArray)holdStockData.get("data");
            if (stocks != null)
            {
                int iSize = stocks.size();
                boolean bHaveRecord = false;
                // Each matching row overwrites the close-today or close count set by an earlier
                // match.
                for (int index = 0; index < iSize; index++)
                {
                    tempStockRecord = (JSONObject) stocks.get(index);
                    String stockcode = tempStockRecord.getAsString("63");
                    String marketcode = tempStockRecord.getAsString("54");
                    String lb = tempStockRecord.getAsString("112");
                    //持仓方向与委托方向相反
                    char lbFlag = '1';
                    // The held side to close is the opposite of the order side.
                    if (data.mMMLB == '1')
                    {
                        lbFlag = '0';
                    }

                    // Code and market are compared ignoring case. All three parts take the
                    // holding's code and market.
                    if (data.mStockCode.equalsIgnoreCase(stockcode) && data.mMarketCode.equalsIgnoreCase(marketcode) && lbFlag == lb.charAt(0))
                    {
                        bHaveRecord = true;
                        mTradeRecordZDWTPJ.mStockCode = stockcode;
                        mTradeRecordZDWTPJ.mMarketCode = marketcode;
                        mTradeRecordZDWTPC.mStockCode = stockcode;
                        mTradeRecordZDWTPC.mMarketCode = marketcode;
                        mTradeRecordZDWT.mStockCode = stockcode;
                        mTradeRecordZDWT.mMarketCode = marketcode;

                        // A close-today part is possible only where IsTradeMarketSupportPingJin
                        // holds and the holding is JC. Non-JC holdings on such markets go to the
                        // close part.
                        if (PbTradeData.IsTradeMarketSupportPingJin(data.mMarketCode) == true)
                        {
                            // JC holding: its frozen quantity comes from GetJCDJSL, and the part
                            // is flagged '2'.
                            if (PbTradeData.isJC(tempStockRecord.getAsString("742")))
                            {
                                boolean bIsLong = false;
                                // Field "112" is the held side. A value of 0 marks the position as
                                // long, and this chooses which side's frozen quantity GetJCDJSL
                                // returns.
                                if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                                {
                                    bIsLong = true;
                                }

                                mTradeRecordZDWTPJ.mWTPrice = data.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                                // The marker -99999999 is replaced by field 135 minus the frozen
                                // quantity, floored at 0, as in closePosition.
                                String strCount = tempStockRecord.getAsString("137");
                                if (strCount.equalsIgnoreCase("-99999999"))
                                {
                                    int count = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockcode, marketcode, bIsLong, 0);
                                    count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                    if (count < 0)
                                    {
                                        count = 0;
                                    }
                                    strCount = PbSTD.IntToString(count);
                                }

                                // The holding's closable count is the close-today limit. The split
                                // below trims it to the requested amount.
                                iHSTPJCount = Integer.valueOf(strCount);
                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = data.mMMLB;
                                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                                mTradeRecordZDWT.mMMLB = data.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = data.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = data.mXWH;
                                mTradeRecordZDWTPJ.mSJType = data.mSJType;
                                mTradeRecordZDWT.mGDZH = data.mGDZH;
                                mTradeRecordZDWT.mXWH = data.mXWH;
                                mTradeRecordZDWT.mSJType = data.mSJType;
                            }
                            else
                            {
                                // Non-JC holding on a close-today market: the count goes to the
                                // close part with flag '1', and frozen quantities come from
                                // GetDJSL.
                                boolean bIsLong = false;
                                if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                                {
                                    bIsLong = true;
                                }

                                mTradeRecordZDWTPC.mWTPrice = data.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                                String strCount = tempStockRecord.getAsString("137");
                                if (strCount.equalsIgnoreCase("-99999999"))
                                {
                                    int count = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockcode, marketcode, bIsLong, 0);
                                    count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                    if (count < 0)
                                    {
                                        count = 0;
                                    }
                                    strCount = PbSTD.IntToString(count);
                                }

                                // The close limit comes from this holding.
                                iHSTPCCount = Integer.valueOf(strCount);
                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = data.mMMLB;
                                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                                mTradeRecordZDWT.mMMLB = data.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = data.mGDZH;
                                mTradeRecordZDWTPC.mXWH = data.mXWH;
                                mTradeRecordZDWTPC.mSJType = data.mSJType;
                                mTradeRecordZDWT.mGDZH = data.mGDZH;
                                mTradeRecordZDWT.mXWH = data.mXWH;
                                mTradeRecordZDWT.mSJType = data.mSJType;
                            }
                        }
                        else
                        {
                            // Market without close-today: any matching holding becomes a close
                            // part with the same rules.
                            boolean bIsLong = false;
                            if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                            {
                                bIsLong = true;
                            }

                            mTradeRecordZDWTPC.mWTPrice = data.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                            String strCount = tempStockRecord.getAsString("137");
                            if (strCount.equalsIgnoreCase("-99999999"))
                            {
                                int count = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockcode, marketcode, bIsLong, 0);
                                count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                if (count < 0)
                                {
                                    count = 0;
                                }
                                strCount = PbSTD.IntToString(count);
                            }

                            iHSTPCCount = Integer.valueOf(strCount);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = data.mMMLB;
                            mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                            mTradeRecordZDWT.mMMLB = data.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = data.mGDZH;
                            mTradeRecordZDWTPC.mXWH = data.mXWH;
                            mTradeRecordZDWTPC.mSJType = data.mSJType;
                            mTradeRecordZDWT.mGDZH = data.mGDZH;
                            mTradeRecordZDWT.mXWH = data.mXWH;
                            mTradeRecordZDWT.mSJType = data.mSJType;
                        }
                    }
                }

                // No matching holding: the open part takes the whole request. Both close counts
                // stay 0, so the split below keeps the full amount on open.
                if (bHaveRecord == false)
                {
                    mTradeRecordZDWT.mStockCode = data.mStockCode;
                    mTradeRecordZDWT.mMarketCode = data.mMarketCode;
                    mTradeRecordZDWT.mWTSL = data.mWTSL;
                    mTradeRecordZDWT.mWTPrice = data.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                    mTradeRecordZDWT.mMMLB = data.mMMLB;
                    mTradeRecordZDWT.mGDZH = data.mGDZH;
                    mTradeRecordZDWT.mXWH = data.mXWH;
                    mTradeRecordZDWT.mSJType = data.mSJType;
                }
            }
            else
            {
                // No data array: the open part takes the whole request and the method returns
                // before the split.
                mTradeRecordZDWT.mStockCode = data.mStockCode;
                mTradeRecordZDWT.mMarketCode = data.mMarketCode;
                mTradeRecordZDWT.mWTPrice = data.mWTPrice;
                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                mTradeRecordZDWT.mMMLB = data.mMMLB;
                mTradeRecordZDWT.mGDZH = data.mGDZH;
                mTradeRecordZDWT.mXWH = data.mXWH;
                mTradeRecordZDWT.mSJType = data.mSJType;
                mTradeRecordZDWT.mWTSL = data.mWTSL;
                return;
            }
        }
        else
        {
            // No holdings object: the open part takes the fields, and its quantity comes from the
            // split below.
            mTradeRecordZDWT.mStockCode = data.mStockCode;
            mTradeRecordZDWT.mMarketCode = data.mMarketCode;
            mTradeRecordZDWT.mWTPrice = data.mWTPrice;
            mTradeRecordZDWT.mKPBZ = data.mKPBZ;
            mTradeRecordZDWT.mMMLB = data.mMMLB;
            mTradeRecordZDWT.mGDZH = data.mGDZH;
            mTradeRecordZDWT.mXWH = data.mXWH;
            mTradeRecordZDWT.mSJType = data.mSJType;
        }

        // Example with close-today 4 and close 3: a request of 10 gives 4, 3 and open 3; a request
        // of 6 gives 4, 2 and 0; a request of 3 gives 3, 0 and 0.
        iHSTZDCount = Integer.valueOf(data.mWTSL);
        // Enough for both closes: the remainder opens.
        if (iHSTZDCount >= (iHSTPJCount + iHSTPCCount))
        {
            iHSTZDCount = iHSTZDCount - iHSTPJCount - iHSTPCCount;
        }
        else if (iHSTZDCount > iHSTPJCount)
        {
            // More than close-today but less than both: the close part takes what is left and
            // nothing opens.
            iHSTPCCount = iHSTZDCount - iHSTPJCount;
            iHSTZDCount = 0;
        }
        else
        {
            // Not more than close-today: everything closes today.
            iHSTPJCount = iHSTZDCount;
            iHSTPCCount = 0;
            iHSTZDCount= 0;
        }
        // The quantities are written back as text for the confirm dialog and the requests.
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(iHSTPJCount);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(iHSTPCCount);
        mTradeRecordZDWT.mWTSL = String.valueOf(iHSTZDCount);
    }

    /**
     * Sends the order on screen. The trade market from the current record gives the account and
     * seat; the trade code, buySellFlag, openCloseFlag and orderPrice complete the request. When
     * DEFAULT_CHAIDAN_NUM_XH is positive and below the amount, the amount is cut into pieces of
     * that size.
     */
    private void submitOrder() {
        if (currentStockRecord == null) {
            return;
        }

        // GroupOffset takes part in mapping the quote market to the trade market.
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
        // A piece size of 0 (the default) or one not below the total sends one order.
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(amountEdit.getText().toString());

        // split the order into chunks of at most chaidan lots
        if (chaidan > 0 && chaidan < total) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            // The list is cleared first, so the handler counts only this split's replies.
            mWTRequestCodeArray.clear();

            long delay = 0;
            final String fMarketCode = marketCode;
            final String fTradeCode = tradeCode;
            final String fGdzh = gdzh;
            final String fXwh = xwh;
            // Flags, price and account values are copied into finals so that each delayed piece
            // sends the values of this press.
            final char fBuySell = buySellFlag;
            final char fOpenClose = openCloseFlag;
            final String fPrice = orderPrice;
            final char fPriceFlag = getPriceFlag();
            // Example: 25 lots with pieces of 10 send 10, 10 and 5 at 0, t and 2t ms, where t is
            // the trade data's m_wtIntervalTime.
            while (total > 0) {
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;

                final String amountStr = PbSTD.IntToString(amount);
                // The pieces are spaced by the interval from the current trade data and posted to
                // the handler, so the calling thread is not held between them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, fMarketCode, fTradeCode, fBuySell, fOpenClose, amountStr, fPrice, fGdzh, fXwh,0,fPriceFlag);
                        mWTRequestCodeArray.add(code);
                    }
                }, delay);
                // The interval is read once per piece while scheduling, not when each piece runs.
                delay += PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime;
            }
            // Progress is shown once for the whole split, not once per piece.
            showProgress();
        } else {
            // A single order is tracked in slot 5, which the handler matches for the order-number
            // toast.
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, tradeCode, buySellFlag, openCloseFlag, amountEdit.getText().toString(), orderPrice, gdzh, xwh,0,getPriceFlag());
            showProgress();
        }
    }

    /**
     * Sends a prepared record with the same piece rule as submitOrder(). Here the pieces are sent
     * in a loop that sleeps m_wtIntervalTime on the calling thread between them, and each record
     * keeps its own mBDFlag and mSJType.
     */
    private void resubmitLocalOrder(PbTradeLocalRecord localRecord) {
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(localRecord.mWTSL);

        if (chaidan > 0 && chaidan < total) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            // Example: 7 lots with pieces of 3 send 3, 3 and 1.
            while (total > 0) {
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;

                String amountStr = PbSTD.IntToString(amount);
                int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, localRecord.mMarketCode, localRecord.mStockCode, localRecord.mMMLB, localRecord.mKPBZ, amountStr, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH,localRecord.mBDFlag,localRecord.mSJType);
                mWTRequestCodeArray.add(code);
                // The sleep also follows the last piece before the progress dialog shows.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        } else {
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, localRecord.mMarketCode, localRecord.mStockCode, localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType);
            showProgress();
        }
    }

    /**
     * Finds the order numbered tempWTBH in the cancellable list. When its status, field 156,
     * passes isCDStatusEnabled, localRecord is filled from the row and a cancel is sent and
     * tracked in slot 12.
     */
    public void requestWTCD(PbTradeLocalRecord localRecord, String tempWTBH) {
        JSONArray localWT = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();

        if (localWT != null) {
            PbLog.d("WTCD", "drwt" + localWT.size());

            String mWTBHTEMP;
            // The scan stops at the first match whose status allows cancelling. A match with
            // another status is logged and the scan continues.
            for (int i = 0; i < localWT.size(); i++) {
                JSONObject item = (JSONObject) localWT.get(i);
                mWTBHTEMP = item.getAsString("65");

                localRecord.mStockCode = item.getAsString("63");

                String mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(localRecord.mMarketCode);
                // Order numbers are compared ignoring case.
                if (mWTBHTEMP.equalsIgnoreCase(tempWTBH)) {
                    if (PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
                        localRecord.mWTBH = item.getAsString("65");
                        localRecord.mWTSHJ = item.getAsString("160");
                        localRecord.mGDZH = localRecord.mGDZH;
                        localRecord.mMarketCode = item.getAsString("54");
                        localRecord.mXWH = mXWH;
                        localRecord.mXDXW = item.getAsString("162");
                        localRecord.mWTZT = item.getAsString("156");
                        localRecord.mWTZTMC = item.getAsString("157");
                        localRecord.mBiaodiCode = item.getAsString("121");
                        localRecord.mBiaodiMC = item.getAsString("122");
                        localRecord.mWTPrice = item.getAsString("129");
                        localRecord.mWTSL = item.getAsString("130");
                        String mDLZHDM = item.getAsString("44");

                        PbLog.d("WTCD", localRecord.mWTBH);
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, localRecord.mWTBH, localRecord.mWTSHJ, localRecord.mGDZH, localRecord.mMarketCode,
                                localRecord.mStockCode, localRecord.mXWH, localRecord.mXDXW, mDLZHDM);
                        return;
                    }
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
    }

    /**
     * Sends a full-close record with extra fixed arguments: '2', PbJYDefine's GFD and AV codes,
     * '1' and "0". The piece rule is the same as in resubmitLocalOrder. Callers in this class pass
     * recordCodes=true, so piece numbers go to mWTRequestCodeArray and a single order to slot 10.
     */
    public void requestWTWithFlag(PbTradeLocalRecord localRecord, boolean recordCodes) {
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(localRecord.mWTSL);
        String marketCode = localRecord.mMarketCode;
        String stockCode = localRecord.mStockCode;

        if (chaidan > 0 && chaidan < total) {
            // The piece list is cleared only when numbers are to be recorded.
            if (recordCodes) {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
            }

            while (total > 0) {
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;
                String amountStr = PbSTD.IntToString(amount);

                // The two PbJYDefine codes are the same for every piece.
                char dqbz = PbJYDefine.POBO_TRADE_TC_GFD;
                char dqbzmx = PbJYDefine.POBO_TRADE_VC_AV;

                int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, stockCode, localRecord.mMMLB, localRecord.mKPBZ, amountStr, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType,'2',dqbz,dqbzmx,'1',"0");
                if (recordCodes) {
                    mWTRequestCodeArray.add(code);
                }
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        } else {
            char dqbz = PbJYDefine.POBO_TRADE_TC_GFD;
            char dqbzmx = PbJYDefine.POBO_TRADE_VC_AV;

            if (recordCodes) {
                requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, stockCode, localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType,'2',dqbz,dqbzmx,'1',"0");
            }
            showProgress();
        }
    }

    /**
     * Looks for the current contract in the stepped dealed list by mapped code and trade market
     * and takes field 245 as priceStep. The same text, passed through subZeroAndDot, goes into
     * both tick labels.
     */
    private void refreshDealedPrice() {
        // priceStep is reset first, so a contract without a row keeps 0 while the labels keep
        // their previous text.
        priceStep = 0;

        if (currentStockRecord == null) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (tradeData == null) {
            return;
        }

        // The current trade data must expose a dealed list object with a data array. A missing
        // array leaves the step at 0.
        JSONArray list = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) list.get(i);
                String mMarketCode = item.getAsString("54");
                String mStockCode = item.getAsString("63");

                StringBuffer contractIDTemp = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mMarketCode,
                        mStockCode, contractIDTemp, new StringBuffer());

                // The mapped quote code must equal the record's ContractID, ignoring case.
                if (!contractIDTemp.toString().equalsIgnoreCase(currentStockRecord.ContractID)) {
                    continue;
                }

                if (!mMarketCode.equalsIgnoreCase(marketCode)) {
                    continue;
                }

                // The first matching row wins.
                String priceStepStr = item.getAsString("245");
                priceStep = PbSTD.StringToValue(priceStepStr);
                priceStepStr = PbSTD.subZeroAndDot(priceStepStr);
                dealedPriceTop.setText(priceStepStr);
                dealedPriceBottom.setText(priceStepStr);
                break;
            }
        }
    }

    /**
     * Price for a prepared order by type. Type 0 takes field 72 for sells and 73 otherwise, moved
     * one priceStep (down for sells, up otherwise) when the chaoyi setting is on. Type 1 takes
     * field 5, type 2 is the reverse of type 0 without stepping, types 3 and 4 take fields 70 and
     * 71, and any other type gives "".
     */
    private String getOrderPriceText(int orderModeIndex, PbStockRecord stockRecord, char buySellFlag, boolean chaoyiOrder) {
        int fieldId;
        switch (orderModeIndex) {
            case 0: {
                String settingKey;
                // chaoyiOrder=true reads the full-close setting key; false reads the quick-reverse
                // key.
                if (chaoyiOrder) {
                    settingKey = "DefaultQuanPingMode_CHAOYI_XH";
                } else {
                    settingKey = "DefaultKJFSMode_CHAOYI_XH";
                }
                boolean useStep = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", settingKey, false);
                // Type 0 returns "" without a current record, because stepping uses its
                // PriceDecimal.
                if (currentStockRecord == null) {
                    return "";
                }
                String price;
                if (buySellFlag == '1') {
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (!useStep) {
                        return price;
                    }
                    return PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (!useStep) {
                        return price;
                    }
                    return PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                }
            }
            case 1:
                fieldId = 5;
                break;
            case 2:
                // Type 2 ignores the chaoyi settings.
                if (buySellFlag == '1') {
                    return PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                return PbViewTools.getStringByFieldID(stockRecord, 72);
            case 3:
                fieldId = 70;
                break;
            case 4:
                fieldId = 71;
                break;
            default:
                return "";
        }

        return PbViewTools.getStringByFieldID(stockRecord, fieldId);
    }

    /**
     * Start price for the price step buttons. The + button passes chaoyiOrder true and - passes
     * false. buysellflag does not take part in the choice.
     */
    private String getPriceFieldText(char buysellflag, Boolean chaoyiOrder) {
        String price = "";
        if (currentStockRecord == null)
            return price;

        // Plain type: modes 0 and 2 give field 73 for + and 72 for -, each falling back to the
        // other when empty. Mode 1 gives field 5, falling back to 73, and other modes give "".
        if (orderMode != -1 && !chaoyiOrderMode) {
            switch (orderMode) {
                case 0:
                case 2:
                    if (chaoyiOrder) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    break;
                default:
                    price = "";
                    break;
            }
            return price;
        }

        // Chaoyi: the same fields are moved one priceStep, up for + and down for -, so one press
        // moves two steps from the quote in total.
        if (chaoyiOrderMode) {
            if (orderMode == 0 || orderMode == 2) {
                if (chaoyiOrder) {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    }
                    price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                }
            } else if (orderMode == 1) {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                if (price.isEmpty()) {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                }
                if (chaoyiOrder) {
                    price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                }
            }
            return price;
        }

        // Manual mode uses the typed text.
        price = priceEdit.getText().toString();
        return price;
    }

    /**
     * Empties the shared tick list and the detail list in place and redraws the detail panel when
     * it exists.
     */
    private void clearDealRecords() {
        dealRecords.clear();
        cjListData.clear();

        if (goldMxView != null) {
            goldMxView.updateData(cjListData);
        }
    }

    /**
     * Empties the shared trend list in place and redraws the trend view when it exists.
     */
    private void clearTrendRecords() {
        trendRecords.clear();

        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /**
     * isSwitch=false is a full load: the default price mode from preferences, the record lookup,
     * the box text, tick and trend requests, a subscription and the refresh hook. isSwitch=true
     * only refreshes currentStockRecord from the quote cache.
     */
    public void updateDataOfCurrentOption(boolean isSwitch, PbCodeInfo codeInfo) {
        // The preference mode is an index into sKjbjTypesSH and has to be valid.
        if (!isSwitch) {
            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
            chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);

            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        }

        // A null codeInfo changes nothing beyond the price mode.
        if (codeInfo != null) {
            PbStockRecord recordTemp = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(recordTemp,
                    codeInfo.MarketID, codeInfo.ContractID, false)) {
                currentStockRecord = recordTemp;
            } else {
                // A cache miss falls back to building the record from the name table.
                loadStockRecord(codeInfo);
            }

            // The box text is set without filtering, so the dropdown stays closed.
            if (!isSwitch) {
                if (currentStockRecord != null) {
                    codeInput.setText(currentStockRecord.ContractName, false);
                    requestTick();
                    requestTrend();
                    subscribeQuotes(codeInfo, null);
                }

                // The refresh hook is called even without a record.
                setRefreshDelay(100);
            }
        }
    }

    /**
     * Shows the null text in all quote labels, clears the counters, tick labels and priceStep,
     * reloads the default order settings, resets the holdings selection and empties ticks and
     * trend.
     */
    public void resetHQViews() {
        autoTextPriceFirst.setText(getResources().getString(R.string.IDS_QH_NULL));
        autoTextPriceFirst.setTextColor(PbViewTools.getColor(0));
        changeView.setText(getResources().getString(R.string.IDS_QH_NULL));
        changeView.setTextColor(PbViewTools.getColor(0));
        buyPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        autoTextThird.setText(getResources().getString(R.string.IDS_QH_NULL));
        sellPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        askVolumeView.setText(getResources().getString(R.string.IDS_QH_NULL));

        // updateViewState and refreshMonitorPage are hooks that run in this order before the step
        // is cleared.
        updateViewState();
        clearKmslValues();
        refreshMonitorPage();

        priceStep = 0;
        dealedPriceTop.setText("");
        dealedPriceBottom.setText("");

        // Default settings reload after priceStep is 0, so any chaoyi label uses a zero step.
        loadDefaultOrderSettings();

        // The holdings panel forgets its selected row.
        if (ccView != null) {
            ccView.resetCurrentIndex();
        }

        clearDealRecords();
        clearTrendRecords();
    }

    /**
     * Loads the contract, then redraws. Without a record, the box and quote views are reset. A
     * full load also sets the name, price tick, defaults and direction group. Every call with a
     * record rewrites the labels from fields 5, 17, 72, 60, 73 and 61.
     */
    public void onCurrentOptionChanged(String action, boolean isSwitch, PbCodeInfo codeInfo) {
        updateDataOfCurrentOption(isSwitch, codeInfo);
        updateOrderPriceBtn();

        // A missing record clears the box before resetHQViews, so the watcher does not reset a
        // second time.
        if (currentStockRecord == null) {
            codeInput.setText("");

            resetHQViews();
            return;
        }

        // The name is written before the price tick and defaults, so defaults that depend on the
        // step see the new contract.
        if (!isSwitch) {
            codeInput.setText(currentStockRecord.ContractName, false);
            refreshDealedPrice();
            loadDefaultOrderSettings();
            refreshMonitorPage();

            // Stock markets show the stock mode group and set its direction buttons; other markets
            // re-enable ordering and use the futures group.
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                radioGroupMode.setVisibility(View.VISIBLE);
                futuresModeRadioGroup.setVisibility(View.GONE);

                updateDirectionButtons();
            } else {
                radioGroupMode.setVisibility(View.GONE);
                futuresModeRadioGroup.setVisibility(View.VISIBLE);
                buyButton.setEnabled(true);
                panelSecond.setEnabled(true);
                checkCodeCurrent = 204;

                if (PbGlobalData.getInstance().isWxbxg() ||
                        PbGlobalData.getInstance().isHxc() ||
                        PbGlobalData.getInstance().isMgl()) {
                    futuresModeRadioGroup.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Fields 5 and 17 also set their label colours from the record.
        String newPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
        autoTextPriceFirst.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
        autoTextPriceFirst.setText(newPrice);

        String fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 17);
        changeView.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 17));
        changeView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 72);
        buyPriceView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 60);
        autoTextThird.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 73);
        sellPriceView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 61);
        askVolumeView.setText(fieldValue);
    }

    /**
     * Fallback when the quote cache has no record. It scans the market's name table for the code,
     * copies that item's static fields into a new record, fills the market code, trade fields and
     * four start and end entries from the market info, and adds the record to the cache for later
     * lookups.
     */
    private void loadStockRecord(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }

        PbStockRecord recordTemp = new PbStockRecord();
        // The cache is asked again. A hit here changes nothing.
        if (PbHQDataManager.getInstance().getHQData_Other().getData(recordTemp,
                codeInfo.MarketID, codeInfo.ContractID, false)) {
        } else {
            PbNameTable tableTemp = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);

            if (tableTemp != null) {
                // Items from other markets or with other codes are skipped. The first match is
                // used.
                for (int i = 0; i < tableTemp.getNum(codeInfo.MarketID); i++) {
                    PbNameTableItem tItem = tableTemp.getItemData(i);
                    if (tItem == null) {
                        continue;
                    }
                    if (tItem.MarketID != codeInfo.MarketID) {
                        continue;
                    }
                    if (!codeInfo.ContractID.equalsIgnoreCase(tItem.ContractID)) {
                        continue;
                    }

                    // The new record becomes current only on a match.
                    currentStockRecord = recordTemp;
                    currentStockRecord.PriceDecimal = tItem.PriceDecimal;
                    currentStockRecord.PriceRate = tItem.PriceRate;
                    currentStockRecord.VolUnit = tItem.VolUnit;
                    currentStockRecord.ContractName = tItem.ContractName;
                    currentStockRecord.ContractID = tItem.ContractID;
                    currentStockRecord.MarketID = tItem.MarketID;
                    currentStockRecord.GroupCode = tItem.GroupCode;
                    currentStockRecord.GroupOffset = tItem.GroupOffset;
                    currentStockRecord.ExchContractID = tItem.ExchContractID;

                    currentStockRecord.GroupOffset = tItem.GroupOffset;
                    currentStockRecord.GroupFlag = tItem.GroupFlag;
                    break;
                }
            }

            //没找到合约代码
            if (currentStockRecord == null) {
                return;
            }

            //fillWithMarketInfo...
            PbMarketBasicInfo.PbMarketGroupInfo gInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStockRecord.MarketID, null, currentStockRecord.GroupOffset);
            // Market info supplies the market code, and group info supplies the trading fields and
            // session start and end.
            PbMarketBasicInfo mInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStockRecord.MarketID);
            if (mInfo != null) {
                currentStockRecord.MarketCode = mInfo.Code;
            }

            // A missing group logs an error and keeps the name-table group flag.
            if (gInfo != null) {
                currentStockRecord.TradeFields = gInfo.TradeFields;
                PbSTD.memcpy(currentStockRecord.Start, gInfo.Start, 4);
                PbSTD.memcpy(currentStockRecord.End, gInfo.End, 4);
                currentStockRecord.GroupFlag = gInfo.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStockRecord.HQRecord.MarketID + ",code=" + currentStockRecord.HQRecord.ContractID);
            }

            // Adding the record lets later cache lookups for this code succeed.
            PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStockRecord, false);
        }
    }

    /**
     * Maps a label to orderMode: text found in sKjbjTypesSH gives the mode at the same index of
     * sKjbjModeSH, and anything else gives -1 for a typed price.
     */
    public void setPriceEditContent(String content) {
        // IsHave returns the label's index, or a negative value when it is absent.
        int b = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
        if (!content.isEmpty() && b >= 0) {
            orderMode = PbQqSJPopWindow.sKjbjModeSH[b];
        } else {
            orderMode = -1;
        }

        // In chaoyi mode the box shows the mode's label with its last character replaced by the
        // chaoyi suffix, so orderMode must be a valid index here.
        if (chaoyiOrderMode) {
            //查找原值和对应模式
            String value = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
            value=value.substring(0,value.length() - 1);
            content=value+"超一";
        }
        // The box is written last. Its watcher moves the caret to the end.
        priceEdit.setText(content);
    }

    //更新持仓切片，reloadHold为false时只刷新显示
    public void updateChiCang(boolean reloadHold) {
        // Nothing happens before the holdings panel exists.
        if(ccView !=null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData == null) {
                return;
            }
            // A reload fetches holdings, copies field 244 from the stepped dealed list, gives the
            // panel a clone, then requests funds and resubscribes quotes.
            if (reloadHold) {
                holdStockData = tradeData.GetHoldStock();
                if (holdStockData == null) {
                    return;
                }
                // The dealed data is merged into the shared holdings object before it is cloned,
                // so the clone contains the merged field.
                detailHoldListJustMSSL();

                ccView.updateData((JSONObject) holdStockData.clone());
                requestMoney();
                subscribeQuotes(null,null);
            } else {
                // Without a reload, the panel only redraws what it already has.
                ccView.notifyDataSet();
            }
        }
    }

    // 刷新买卖价格按钮的显示
    public void updateOrderPriceBtn() {
        // Without a record, both buttons show "----".
        if (currentStockRecord == null) {
            buyOpenTextView.setText("----");
            lowerPriceView.setText("----");
            return;
        }

        // Plain type: mode 0 shows field 73 on buy and 72 on sell, mode 2 the reverse, and mode 1
        // field 5 on both. Mode -1 shows getOrderPrice for the last side on both, or the null text
        // when it is empty.
        if (!chaoyiOrderMode) {
            String buy1 = "--";
            String buy =null;
            if (orderMode == 0) {
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);
            } else if (orderMode == 1) {
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);

            } else if (orderMode == 2) {
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);
            } else if (orderMode == -1) {
                // In manual mode getOrderPrice returns the typed text, so both buttons show it.
                String price = getOrderPrice(buySellFlag);
                if (TextUtils.isEmpty(price)) price = getResources().getString(R.string.IDS_Null);
                buyOpenTextView.setText(price);
                lowerPriceView.setText(price);
            }
        } else {
            //超一模式下，刷新自定加减的文本
            String buyText = "";
            String sellText = "";
            if (orderMode == 0) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
            } else if (orderMode == 1) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 5);

            } else if (orderMode == 2) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
            // Chaoyi: buy moves one step up and sell one step down. Empty values show "--", and
            // "----" is left as is.
            if (buyText.isEmpty()) buyText = "--";
            else if (!buyText.equalsIgnoreCase("----"))
                buyText = PbViewTools.getPriceByStep(buyText, priceStep, true, currentStockRecord.PriceDecimal);
            if (sellText.isEmpty()) sellText = "--";
            else if (!sellText.equalsIgnoreCase("----"))
                sellText = PbViewTools.getPriceByStep(sellText, priceStep, false, currentStockRecord.PriceDecimal);
            buyOpenTextView.setText(buyText);
            lowerPriceView.setText(sellText);
        }
        // Runs after both labels are set.
        refreshMonitorPage();
    }

    /**
     * 通过成交的可叠加字段，补上持仓页的可叠加字段
     */
    public void detailHoldListJustMSSL() {
        // The stepped dealed rows are copied into a local list before matching.
        JSONArray list = new JSONArray();

        // The current trade data must exist here.
        JSONArray stepDealedArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (stepDealedArray == null) {
            return;
        }
        // 放入阶梯成交数据
        if (stepDealedArray.size() > 0) {
            list.addAll(stepDealedArray);
        }
        // holdStockData must have been set by the caller. updateChiCang sets it just before.
        JSONObject holdStockObj = holdStockData;
        JSONArray datas = (JSONArray) holdStockObj.get("data");
        if ((datas == null)) {
            return;
        }
        if (datas.size() <= 0) {
            return;
        }

        int nDataCount = datas.size();
        // The loop count is the dealed list size. The first assignment is overwritten.
        nDataCount = list.size();
        // 未匹配到的持仓沿用上一次匹配到的数量
        int chicang = 0;
        for (int i = 0; i < datas.size(); i++) {
            JSONObject id63Obj = (JSONObject) datas.get(i);
            String travleId63 = id63Obj.getAsString("63");
            String travleId54 = id63Obj.getAsString("54");

            // With an empty dealed list nothing is written.
            if (nDataCount > 0) {
                for (int j = 0; j < nDataCount; j++) {
                    JSONObject traobj = (JSONObject) list.get(j);
                    String traid54 = traobj.getAsString("54");
                    String traid63 = traobj.getAsString("63");
                    if ((traid63.equalsIgnoreCase(travleId63)) && traid54
                            .equalsIgnoreCase(travleId54)) {
                        // The matching row's field 244 is truncated to int. Example: "12.0" gives
                        // 12.
                        chicang = (int) PbSTD.StringToValue(traobj.getAsString("244"));
                        PbSTD.StringToValue(traobj.getAsString("245"));
                        break;
                    }
                }

                //赋予
                id63Obj.put("244", String.valueOf(chicang));
            }

        }
    }

    /**
     * Passes the merge of holdings with today's deals to PbJYDataManager.
     */
    public void detailHoldListWithDRCJ() {
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
    }

    /**
     * Builds one subscription covering changedCode, every holding's mapped quote code and the
     * watchlist entries that isStockXH accepts, skipping entries already in the list. Each entry
     * holds the market under key 2 and the code under key 3, and the list goes under key 1. The
     * request number is kept in slot 1.
     */
    private void subscribeQuotes(PbCodeInfo changedCode,ArrayList<PbCodeInfo> hqCodes) {
        // A null list is replaced by a new one, so callers may pass null.
        if(hqCodes ==null) {
            hqCodes= new ArrayList<>();
        }
        // A given code also becomes currentCodeInfo.
        if (changedCode != null) {
            currentCodeInfo = changedCode;
            hqCodes.add(changedCode);
        }


        // The current trade data must exist. The holdings object is refreshed here as a side
        // effect.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        holdStockData = tradeData.GetHoldStock();
        if (holdStockData != null) {
            //查询行情字段
            JSONArray datas = (JSONArray) holdStockData.get("data");
            if (datas != null) {
                int count = 0;
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject oneRecord = (JSONObject) datas.get(i);
                    String market = oneRecord.getAsString("54");
                    String code = oneRecord.getAsString("63");
                    StringBuffer contractId = new StringBuffer();
                    StringBuffer exCode = new StringBuffer();
                    // The mapping writes the quote code into contractId and returns the quote
                    // market id.
                    int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, contractId, exCode);

                    boolean flag = true;


                    for (int j = 0; j < count; j++) {
                        //判断市场代码
                        if (marketID == hqCodes.get(j).MarketID &&
                                contractId.toString().equalsIgnoreCase(hqCodes.get(j).ContractID)) {

                            //数据已存在，不必添加
                            flag = false;
                            break;
                        }
                    }

                    if (flag) {
                        hqCodes.add(new PbCodeInfo((short) marketID, contractId.toString()));
                        count++;
                    }
                }
            }
        }

        //自选股
        ArrayList<PbCodeInfo> selfStock = PbSelfStockManager.getInstance().getSelfStockList();
        // Watchlist entries are checked against the full list, including the holdings added above.
        if (selfStock != null && selfStock.size() > 0) {
            for (int s = 0; s < selfStock.size(); s++) {
                PbCodeInfo codeInfo = selfStock.get(s);
                String code = codeInfo.ContractID;
                short market = codeInfo.MarketID;
                // Only entries that isStockXH accepts for their market and group flag are
                // subscribed.
                if (PbDataTools.isStockXH(market, codeInfo.GroupFlag)) {
                    boolean flag = true;
                    for (int j = 0; j < hqCodes.size(); j++) {
                        //判断市场代码
                        if (market == hqCodes.get(j).MarketID && code.equalsIgnoreCase(hqCodes.get(j).ContractID)) {

                            //数据已存在，不必添加
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        hqCodes.add(codeInfo);
                    }
                }
            }
        }
        //循环拼装
        PbJSONArray contractCodeArray = new PbJSONArray();
        // Entries are serialised one by one and then wrapped under key 1.
        for (int i = 0; i < hqCodes.size(); i++) {
            PbCodeInfo codeInfo = hqCodes.get(i);

            PbJSONObject holdStockOBJ = new PbJSONObject();
            holdStockOBJ.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            holdStockOBJ.put("3", codeInfo.ContractID, false);
            contractCodeArray.add(holdStockOBJ.getString());
        }

        PbJSONObject subscribeQuoteStockObj = new PbJSONObject();
        subscribeQuoteStockObj.put("1", contractCodeArray.getString(),true);
        String reqData = subscribeQuoteStockObj.toJSONString();
        // Without the quote module no subscription is sent.
        if (moduleObject.mModuleObj != null) {
            requestCodes[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(accountId, kjfsSubCode, 0, reqData);
        }

    }

    public void updateKMSLView(int[] kmsl) {
    }

    // 请求可用资金
    private void requestMoney() {
        // All four trade queries send -1 with this page's two fixed ids. Their replies reach the
        // handler.
        PbJYDataManager.getInstance().Request_Money(-1, accountId, kjfsSubCode);
    }

    /**
     * 查询当日委托
     */
    public void requestDRWT() {
        // The 6019 reply refreshes the cancellable list.
        PbJYDataManager.getInstance().Request_DRWT(-1, accountId, kjfsSubCode);
    }

    public void requestDRCJ() {
        PbJYDataManager.getInstance().Request_DRCJ(-1, accountId, kjfsSubCode);
    }

    /**
     * 持仓查询
     */
    public void requestHoldStock() {
        // The two null arguments leave the holdings query unfiltered.
        PbJYDataManager.getInstance().Request_HoldStock(-1, accountId, kjfsSubCode, null, null);
    }

	/**
     * 请求分笔成交信息
     */
    private void requestTick() {
        // Asks for dealRowLimit ticks (25) with fixed fields 4 = "-1" and 6 = "1". Slot 3 lets the
        // handler ignore replies for older requests.
        PbJSONObject requestObject = new PbJSONObject();
        requestObject.put("4", "-1", false);
        // The row count is sent as text.
        requestObject.put("5", String.valueOf(dealRowLimit), false);
        requestObject.put("6", "1", false);


        String reqData = requestObject.getString();
        if (moduleObject.mModuleObj != null && currentStockRecord != null) {
            requestCodes[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(accountId, kjfsSubCode, currentStockRecord.MarketID, currentStockRecord.ContractID, reqData);
        }
    }

    /**
     * 请求分时信息
     */
    private void requestTrend() {
        // 准备请求数据域
        JSONObject requestObject = new JSONObject();
        // Trend request fields 4 to 7 are all 0.
        requestObject.put("4", 0);
        requestObject.put("5", 0);
        requestObject.put("6", 0);
        requestObject.put("7", 0);

        String reqData = requestObject.toJSONString();
        if (moduleObject.mModuleObj != null && currentStockRecord != null) {
            requestCodes[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(accountId, kjfsSubCode, currentStockRecord.MarketID, currentStockRecord.ContractID, reqData);
        }
    }

	//定时查委托

    /**
     * 通过定时器，延时调用一次DRWT接口
     */
    private void startDrwtPolling() {
        // Schedules requestDRWT after lastRefreshTime ms. The task cancels its own timer before
        // requesting, so it fires once even though a repeat period is given.
        if (lastRefreshTime <= 0) {
            return;
        }
        // Any earlier schedule is cancelled, so only the newest delay counts.
        stopDrwtPolling();
        holdRefreshTimer = new Timer();
        // The task runs on the Timer thread, not the main thread.
        holdRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopDrwtPolling();
                requestDRWT();
            }
        }, lastRefreshTime, lastRefreshTime);
    }

    /**
     * Cancels and drops the polling timer. It is safe to call when none is running.
     */
    private void stopDrwtPolling() {
        if (holdRefreshTimer != null) {
            holdRefreshTimer.cancel();
        }
        holdRefreshTimer = null;
    }

    /**
     * 检查当前的委托是不是已成交
     */
    private void checkDrwtUpdates() {
        // For each cancellable order whose quote has just updated, computeOrderDelay judges
        // whether the order could have traded. The first positive delay starts one delayed orders
        // query.
        JSONArray array= PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null ) {
            return ;
        }
        for (int n = 0; n < array.size(); n++) {
            JSONObject drwtItem = (JSONObject) array.get(n);

            String market = drwtItem.getAsString("54");
            String code = drwtItem.getAsString("63");

            StringBuffer contractId = new StringBuffer();
            StringBuffer exCode = new StringBuffer();
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, contractId, exCode);

            PbStockRecord stockRecord = new PbStockRecord();
            // The mapped quote record is read with the last argument true, and bNewUpdated then
            // shows whether this push changed it.
            boolean existed = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) marketID, contractId.toString(), true);

            // Orders without a fresh quote are skipped.
            if (existed && stockRecord.HQRecord.bNewUpdated) {
                long delay = computeOrderDelay(drwtItem, stockRecord);
                if (delay > 0) {
                    lastRefreshTime = delay;
                    startDrwtPolling();
                    break;
                }
            }
        }
    }

    // 返回刷新委托列表的延时，0表示不需要刷新
    private long computeOrderDelay(JSONObject drwtItem, PbStockRecord stockRecord) {
        // 买卖标志 '0' '1'
        String type = drwtItem.getAsString("127");
        char bsFlag;
        // The first character of field 127 is the side. An empty or missing value counts as '0'.
        if (type != null && type.length() > 0) {
            bsFlag = type.charAt(0);
        } else {
            bsFlag = '0';
        }
        // Every positive result is 3000 ms.
        long delayTime = 3000;

        // Any side other than '0' or '\0' returns 3000 without comparing prices.
        if ('0' != bsFlag && bsFlag != '\0') {
            return 3000;
        }
        // Field 117 equal to 0 selects the price comparison below. It needs sellPrice[0] of at
        // least 1 and uses the order price minus the last price and minus the average.
        boolean zeroFlag = PbSTD.StringToValue(drwtItem.getAsString("117")) == 0;
        // 获取委托价格
        float price = PbSTD.StringToValue(drwtItem.getAsString("129"));
        // 最新价
        float zxj = PbViewTools.getPriceByFieldNo(5, stockRecord);
        //成交均价
        float avgPrice = (float) stockRecord.HQRecord.currentCJAveragePrice;

        // Example: order price 10.5 and last price 10.4 give a gap of 0.1, above 0.00009, so the
        // result is 3000.
        if (zeroFlag) {
            if (stockRecord.HQRecord.sellPrice[0] >= 1) {
                float priceDiff = price - zxj;
                float avgDiff = price - avgPrice;
                if (priceDiff > 9e-05F) {
                    return delayTime;
                }
                if (avgDiff > 9e-05F && avgPrice != 0) {
                    return 3000;
                }
                // A price within ±0.00009 of the last price, or of a non-zero average, also
                // returns 3000, but only when currentCJ is positive.
                if ((priceDiff <= 9e-05F && priceDiff > -9e-05F || avgDiff <= 9e-05F && avgDiff > -9e-05F && avgPrice != 0)
                        && stockRecord.HQRecord.currentCJ > 0) {
                    return 3000;
                }
            }
        } else if (stockRecord.HQRecord.buyPrice[0] >= 1) {
            // Otherwise it needs buyPrice[0] of at least 1 and uses the last price and average
            // minus the order price, with the same thresholds.
            float priceDiff = zxj - price;
            float avgDiff = avgPrice - price;
            if (priceDiff > 9e-05F) {
                return delayTime;
            }
            if (avgDiff > 9e-05F && avgPrice != 0) {
                return 3000;
            }
            if ((priceDiff <= 9e-05F && priceDiff > -9e-05F || avgDiff <= 9e-05F && avgDiff > -9e-05F && avgPrice != 0)
                    && stockRecord.HQRecord.currentCJ > 0) {
                return 3000;
            }
        }
        // 0 means no refresh is scheduled.
        return 0;
    }

    //显示加载框
    protected void showProgress() {
        // Any open dialog is closed first, so a new one is built.
        dissmissProgress();
        // Marks a reply as pending for the timeout check.
        flagThird = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().currentActivity(),
                    R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }

        dialog.show();

        // The old timeout is cancelled, so only the latest request can dispatch -2000.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        refreshTimer = new Timer();
        // After getWtTimeout() seconds, plus 0.5 s on the handler, the dialog closes. If no reply
        // has arrived, a -2000 net message is dispatched for the current cid.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        public void run() {
                            // Nothing runs when the activity is gone, finishing or destroyed.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (getActivity().isDestroyed())
                                return;
                                dissmissProgress();
                                // flagThird set by a reply means the request finished, so no
                                // timeout message is sent.
                                if (!flagThird) {
                                    handler.dispatchNetMsg(-2000, accountId, kjfsSubCode, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    //隐藏加载框
    protected void dissmissProgress() {
        // The dialog is dropped after closing, and showProgress builds a fresh one next time.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    //获取错误信息
    private String getErrorMessage(JSONObject jsonData) {
        // Field 2 of the reply, or the default text when the reply is null or the field is empty.
        String error = "委托失败";
        if (null != jsonData) {
            error = jsonData.getAsString("2");
        }
        if (error == null || error.isEmpty()) {
            error = "委托失败";
        }
        return error;
    }

    //显示提示
    private void showTradeAlert(String title, String content) {
        // After the -7 case the alert is suppressed.
        if (autoRefreshFlag) {
            return;
        }
        String okMessage = "确认";
        // The alert is built once and reused.
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(okMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        // An alert that is already showing only changes its title and message. Otherwise it opens
        // with the fixed title and the new message. Callers here pass that same title.
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(content);
        } else {
            alertDialog.setTitle("委托").setMsg(content).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(okMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    /**
     * 切换模式
     */
    private void applyPriceType(int type) {
        // Types 0 to 2 enable the keyboard's chaoyi key, and any other value disables it. Without
        // a keyboard only the mode changes.
        orderMode = type;

        // The chaoyi key handler also returns early for orderMode -1, so both checks block it in
        // manual mode.
        if(type>-1 && type<3){
            if(priceKeyBoard !=null){
                priceKeyBoard.setChaoYiEnable(true);
            }
        }else{
            if(priceKeyBoard !=null){
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        //下单类型确认后也要确认下
        chaoyiOrderMode=false;
    }

    @Deprecated
    private void clearKmslValues() {
        // Zeroes the four counters, which updateKMSLView receives on a 6044 reply.
        if (kmslValues != null) {
            kmslValues[0] = 0;
            kmslValues[1] = 0;
            kmslValues[2] = 0;
            kmslValues[3] = 0;
        }
    }

    // 按市场类型切换当前模式
    private void updateCurrentMode(int market, int groupFlag) {
        // Market 0 keeps the current mode.
        if (market != 0) {
            int mode;
            if (PbDataTools.isStockCash_QH(market, groupFlag)) {
                mode = MODE_FILTER;
            } else {
                // Futures-type cash gives MODE_FILTER and stock cash MODE_GEGU. Any other market
                // keeps the previous mode.
                if (!PbDataTools.isStockCash_GuPiao(market)) {
                    return;
                }
                mode = MODE_GEGU;
            }
            currentMode = mode;
        }
    }

    private void updateViewState() {
    }

    @Deprecated
    private void refreshMonitorPage() {
    }

    @Deprecated
    private void setRefreshDelay(long delay) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Keeps the caret at the end after every change, because the keyboards replace the whole text
     * with setText.
     */
    class TradeTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView tipView;


        public TradeTextWatcher(EditText editText, TextView tipView) {
            this.editText = editText;
            this.tipView = tipView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Moving the caret in afterTextChanged does not edit the text, so the watcher does not
            // trigger itself again.
            int index = editText.getText().length();
            editText.setSelection(index);
        }

    }

    /**
     * Shows the clear icon while the box has text and keeps the caret at the end. When an edit
     * changes the length of text that equalled the current contract name, it saves and drops the
     * current contract and resets the quote views so a new search starts.
     */
    class OptionTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView tipView;
        private String lastText;

        public OptionTextWatcher(EditText editText, TextView tipView) {
            this.editText = editText;
            this.tipView = tipView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The text before the change is kept for the check in afterTextChanged.
            lastText = String.valueOf(charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The clear icon stays hidden but keeps its space when the box is empty.
            if (charSequence.length() > 0) {
                clearImage.setVisibility(View.VISIBLE);
            } else {
                clearImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The caret moves to the end before the reset check.
            int index = editText.getText().length();
            editText.setSelection(index);

            // No reset when the old text was empty or the length did not change. Writing the
            // contract name over itself therefore keeps the contract.
            if(lastText==null || lastText.isEmpty() || lastText.length()==editText.length()){
                return;
            }
            // Only a change to text that equalled the current contract's name drops the contract.
            // Other edits just search.
            if(currentCodeInfo !=null && currentStockRecord !=null && currentStockRecord.ContractName.equals(lastText)){
                //如果输入词条是当前合约的，那就需要滞空合约等待查询
                codeInfoCurrent = currentCodeInfo;
                currentCodeInfo =null;
                currentStockRecord =null;
                //同时清空行情持仓，交易相关的区域
                resetHQViews();
            }
        }
    }
}
