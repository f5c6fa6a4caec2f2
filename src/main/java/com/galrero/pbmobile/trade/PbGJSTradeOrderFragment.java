/*
 * Runs an order-entry screen for one contract: the user picks a contract, sets a quote-based price
 * mode or a typed price and a quantity on pop-up keyboards, and sends orders, optionally split
 * into pieces or, in the automatic mode, into close-today, close and open legs. Every trade and
 * quote reply arrives on messageHandler, which dispatches on msg.what and then, for 10 and 1000,
 * on functionNO and the numbers kept in requestIds. Shared state is the current contract, the
 * holdings copy jsonRequest that child views index through msg.arg1, the price mode and several
 * Timer tasks. initView must run first, since it binds the views and calls initData.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Handles its own view clicks, radio-group changes, list item clicks and touches; onClick and
 * onCheckedChanged carry the logic, while onItemClick does nothing and onTouch returns false so
 * the flipper keeps its normal touch handling.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";
    public View mView;
    /**
     * Order legs reused between calls: fillSplitRecords fills ZDWTPJ (open-close flag '2'), ZDWTPC
     * (flag '1') and ZDWT (the caller's flag) for the automatic mode, while the close-all and
     * reverse handlers fill QBPC as the closing order and KJFS as the reverse's opening order with
     * flag '0'. initData creates each one only while it is still null.
     */
    public PbTradeLocalRecord mTradeRecordZDWT, mTradeRecordQBPC,
            mTradeRecordZDWTPC, mTradeRecordZDWTPJ, mTradeRecordKJFS;

    private final static int stateOne = 0x1;
    private final static int stateTwo = 0x2;
    private final static int stateFour = 0x4;
    private final static int stateSeven = 0x7;

    private final static int stateTen = 0x0a;
    private final static int stateEleven = 0x0b;

    public final static int PC_WUCANGWEI = 0;
    public final static int PC_BUY = 1;
    public final static int PC_SELL = 2;
    public final static int PC_SUOCANG = 3;

    public final static int KP_KC = 0;
    public final static int KP_PC = 0;
    public final static int KP_PJ = 0;

    public final static int SEARCH_POP_SCREEN_ITEM_COUNT = 5;
    private final static String chaoYiMarker = "超一";

    public ArrayList<String> mTradeWTBHArray;
    /**
     * Request numbers of the pieces of the current split order; the 6021 reply branch removes each
     * piece's number as it answers and sets isVisibleFlag back to true once the list is empty.
     * Each new split order clears it before sending.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    private boolean isFirstLoad = false;
    /**
     * codeInfo is the current contract as quote market and code; stockRecord is its quote record
     * and stays null until one is loaded, and most view updates, steppers and order paths return
     * early or show placeholders while it is null.
     */
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    /**
     * FOK and FAK toggles from the price keyboard: setting one clears the other, and both drive
     * the single fokIcon image and the keyboard's selected state. setPriceEditContent clears both
     * when a market-price mode is chosen, and updateHQView clears mbFok when a contract is reset.
     */
    public boolean mbFok = false;
    public boolean mbFak = false;

    private int selectedTabIndex = 0;
    /**
     * defaultBuyOpenCode holds the Check_XH* value (200-202) picked in the direction radio group,
     * and defaultSellOpenCode the Check_YQ* value (203-205) from the other group; placeOrder,
     * updateDirectionView and updateHoldCountView branch on these values, 203 being the automatic
     * mode that splits an order into legs.
     */
    private int defaultBuyOpenCode = Check_XHBuy;
    private int defaultSellOpenCode = Check_YQZD;
    /**
     * Price tick for the price steppers and chaoYi offsets; loadPriceStep resets it to this value
     * and then overwrites it with field 245 of the matching row of the step option list, so
     * contracts without a row keep 0.0001.
     */
    private float priceStep = 0.0001f;
    /**
     * Decimal places passed to PbViewTools.getPriceByStep; updateHQView copies
     * stockRecord.PriceDecimal into it and clearOptionViews puts back 4.
     */
    private int decimalDigits = 4;
    /**
     * Quantity added or removed by the amount plus and minus views, read from
     * DefaultOrderCount_AddNum_GJS in initData with a default of 1.
     */
    private int amountStep = 1;
    /**
     * Index into jsonRequest's data of the holding row the user selected, or -1;
     * toggleOptionSelection sets it, a second tap on the same row puts back -1, and
     * updateOrderPriceBtn reads the row to choose selectedTabIndex.
     */
    private int currentIndex = -1;
    /**
     * Market category picked in setPriceEditContent from stockRecord.MarketID, 2 to 7, selecting
     * which price-type and mode tables translate the price text; a market ID in none of the lists
     * keeps the value left by the previous contract.
     */
    private int pendingCount = 2;

    /**
     * Index last requested through switchBottomView, used to skip rebuilding a view already
     * chosen; viewSwitcherStep separately records which child the flipper shows. Both start at 1
     * because initView adds holdView as the first child.
     */
    public int mViewSwitcherIndex = 1;
    LinearLayout orderLayout;
    private View buyOpenView;

    private boolean isRefreshing = false;

    private TextView maxTextView, availableTextView;

    ViewFlipper viewFlipper;
    public static final int ALL_IN_CC = 3;
    public static final int BUY_IN_CC = 1;
    public static final int SELL_IN_CC = 2;
    public static final int NO_IN_CC = 0;
    public static final int TodayPast_IN_CC = 12;

    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;

    /**
     * Order direction character passed to Request_WT, '0' for the buy button and '1' for the sell
     * button, set by placeOrder before the price is read; updateOrderPriceBtn also passes it to
     * getDefaultPriceText, so before the first order it still holds the char default of zero.
     */
    private char firstSeparatorChar;

    /**
     * Open-close flag passed to Request_WT with firstSeparatorChar: placeOrder sets '1' for mode
     * 205 and '0' for every other case it handles.
     */
    private char kpbzFlag;

    /**
     * Price text fixed by placeOrder, with "市价" swapped for marketPriceLabel when one is set;
     * submitOrderFromInput sends this value rather than reading priceEdit again.
     */
    private String orderPrice;


    private PbQQCodePriceKeyBoard codePriceKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private TextView buyText, labelTwo, buyPriceText;
    private TextView closePriceTextView;
    private TextView askPriceTextView, bidPriceTextView;
    private TextView limitDownTextView, labelFive;
    private TextView addNumViewA, labelSix;

    private View addPriceView, addAmountView;
    private EditText priceEdit, amountEdit;

    private PbQqSJPopWindow popPriceType;

    /**
     * Single pending timeout for showProgress: each call cancels the previous one before
     * scheduling a new task.
     */
    private Timer timeoutTimer = null;
    private Timer refreshTimer = null;
    private Timer queryTimer = null;
    private Timer delayTimer = null;
    private RadioGroup orderModeGroup;
    private View priceRowView;
    private RadioButton entrustRadio, holdRadio;
    private View buyRowView;
    private View openRowView;

    /**
     * Index of the view the flipper currently shows, set only by showFlipperView; the handler
     * checks 2, 3 and 4 to decide whether the kc view, the trend line or the self view needs new
     * data.
     */
    private int viewSwitcherStep = 1;

    private TextView maxSellingText;

    private PbModuleObject hqModule;
    private RadioGroup fBuyKPBZRadioGroup;
    private RadioGroup fSellKPBZRadioGroup;

    private View conditionRowView;
    private EditText stopPriceEditText;
    private int accountType;
    private int accountIndex;

    /**
     * Contract cleared by OptionTextWatcher when the user edits the shown contract name.
     */
    private PbCodeInfo lastOption;
    /**
     * Position of the current contract in codeInfoList, found by locateCodeIndex and used to
     * preselect the contract popup's row; it stays unchanged when the contract is not in the list.
     */
    private int codeListIndex;
    /**
     * Contracts offered by the contract popup, copied from PbGlobalData.getGoldHY in
     * refreshMonitorPage; selectCodeInfoAt indexes it and selectSelfStockOption keeps only
     * self-stock entries found in it.
     */
    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * One confirmation dialog shared by normal orders, automatic legs, close-all, reverse and
     * cancel: each user dismisses it if it exists, otherwise builds it, and then calls clear
     * before filling it, so these confirmations all reuse one dialog.
     */
    private PbAlertDialog confirmDialog;

    private PbAutoScaleTextView autoScaleTextView;


    private double latestPrice;

    /**
     * Trade detail rows; clearTransactionLists empties them and pushes the empty list to
     * detailView.
     */
    private ArrayList<PbCJListData> cjListData;
    /**
     * Deal records in PbGlobalData's shared list: setOptionDataForDeal appends live ticks and a
     * tick query reply replaces the contents in place.
     */
    private ArrayList<PbDealRecord> dealRecords;

    /**
     * Trend points in PbGlobalData's shared list: setOptionDataForTLine appends or merges live
     * points and a trend query reply replaces the contents in place, keeping the same list object.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    private PbGJSTrendFiveView trendFiveView;
    private PbTrendLineView trendLineView;
    private PbGjsSelfView selfView;


    /**
     * Request numbers by slot, used by the handler to match replies: 0 trend query, 1 quote
     * subscription, 2 holdings, 3 tick query, 5 single order, 6 and 8 buy and sell volume queries,
     * 10 close-all order, 12 cancel. initData allocates 20 slots, all starting at zero.
     */
    private int[] requestIds;

    private RadioButton deferDirectRadio;
    private RadioButton dayValidRadioButton;
    private RadioButton fokRadioButton;
    private EditText stopLossEdit;
    private ImageView arrowImageView, fokIcon;

    private View quantitySectionView;
    private PbGoldHYPopWindow goldHyPopWindow;
    private TextView chooseOptionText;

    private PbModuleObject moduleTrade;
    private PbQhCCView holdView;
    private PbQhMxView detailView;
    private PbGjsKCView kcView;


    /**
     * Latest GetDRWT_CD result, re-read when a 6019 reply arrives.
     */
    private JSONArray jsonArray;
    /**
     * jsonRequest is the working copy of holdings: updateChiCang clones accountJson into it, and
     * its data rows are what the hold view shows and what msg.arg1 indexes in the row actions.
     * accountJson holds the holdings as PbTradeData returns them, accountJson2 the funds, and
     * positionJson and orderJson the GetDRWT and GetDRCJ results when re-read.
     */
    private JSONObject jsonRequest, orderJson, positionJson, accountJson, accountJson2;


    /**
     * Fund fields to display, each record holding a title plus a primary and a backup field
     * number; updateZjValues pairs the j-th record with labelViews[j] and buyTextViews[j].
     */
    private ArrayList<PbTradeZJRecord> zjRecordList;
    private TextView fundTextView, marginTextView, availableLabel, availableText;

    /**
     * labelViews and buyTextViews pair by index: entry 0 shows the first fund record's title and
     * value, entry 1 the second's.
     */
    private TextView[] labelViews;

    private TextView[] buyTextViews;
    private PbQHOrderCountKeyBoard countKeyBoard;

    View contentView;

    private TextView addNumViewB;

    /**
     * Values 0 to 2 match the lastPriceIndex values for which getDefaultPriceText reads quote
     * fields 73 or 72, field 5, and 72 or 73, and for which chaoYi mode is allowed.
     */
    public final static int PRICE_MODE_DSJ = 0;

    public final static int PRICE_MODE_ZXJ = 1;

    public final static int PRICE_MODE_GDJ = 2;

    private TextView labelTextView;

    /**
     * filteredSearchItemList keeps the login-type "8" search items whose trade code and market
     * appear in the step option list, built in initView; searchItems starts empty, is handed to
     * the fast-search adapter, and case 100003 reads it to select its only item when the typed
     * text matches.
     */
    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> filteredSearchItemList;
    private PbAlertDialog alertDialog;
    private Dialog loadingDialog;

    /**
     * Four tradable volumes from field 250 of 6044 replies, the slot chosen by which of
     * requestIds[6] to [9] the reply answers; updateKMSLView shows positive entries and
     * clearCountViews zeroes all four whenever price or contract changes.
     */
    private int[] columnWidths;

    /**
     * Text last chosen in the price-type popup (message 100010); placeOrder sends it instead of a
     * price that reads "市价".
     */
    private String marketPriceLabel;

    private ImageView clearButton;

    /**
     * When true with mode 0, 1 or 2, getDefaultPriceText moves the quote price one priceStep: a
     * buy ('0') price up and a sell ('1') price down. setOrderMode always clears it, so it is only
     * set from the DefaultOrderMode_CHAOYI_GJS preference or restored from a saved copy.
     */
    private boolean chaoYiMode = false;

    private int buyCountMode = 1;
    private int sellCountMode = 1;

    /**
     * Price mode: -1 means priceEdit holds a typed price; other values come from the mode table
     * setPriceEditContent looks up, 0 to 4 select quote fields in the price getters, and 9 makes
     * getMarketOrderFlag return '1'.
     */
    private int lastPriceIndex = -1;

    private int buyCountIndex = 0;
    private int sellCountIndex = 0;

    private int pageState = 0;
    private long lastClickTime = 0L;
    private int requestCount = 0;
    int baseSize = 25;
    // always five less than baseSize
    int smallSize = baseSize - 5;
    private int refreshInterval = 15;
    private int refreshStep = 1;
    private boolean needsRefresh = true;

    public static final int Check_XHBuy = 201;
    public static final int Check_XHSell = 202;
    public static final int Check_XHZd = 200;
    public static final int Check_YQKC = 204;
    public static final int Check_YQPC = 205;
    public static final int Check_YQZD = 203;
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    private static final String chaoYiLabel = "超一";
    LinearLayout contentLayout;
    /**
     * Holds the delay in milliseconds returned by getKmslDelay; startHoldRefresh uses it as the
     * timer's delay and period and does nothing while it is zero or less.
     */
    private long lastUpdateTime = 0L;
    private int tickCount = 0;
    int baseOffset      = 25;
    int adjustedOffset  = baseOffset - 5;
    /**
     * False while a request waits for its reply: showProgress clears it and the order, cancel and
     * order-list replies set it back; the showProgress timeout sends message -2000 only if it is
     * still false.
     */
    private boolean isVisibleFlag = true;
    /**
     * Receives every reply routed to this page. Messages 11, 504, 1001-1004 and the 100000-range
     * cases are handled inside the switch and return; 10 and 1000 fall through to the reply
     * matching after it, which needs a non-null jData.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The bundle carries moduleId, reservId, requestNO, functionNO and jData; a message
            // without a bundle is ignored before any case runs.
            Bundle arg = msg.getData();

            if (arg == null)
                return;

            // The base class's preHandleMessage can stop the message here, before any field is
            // read.
            if (!preHandleMessage(msg)) {
                return;
            }

            int module = arg.getInt("moduleId");
            int reservId = arg.getInt("reservId");
            int requestNo = arg.getInt("requestNO");
            int functionNo = arg.getInt("functionNO");
            JSONObject jData = (JSONObject) arg.getSerializable("jData");

            // 90002: trade module, 90000: quote module
            if (module == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            switch (msg.what) {
                // Resets tickCount, redraws holdings with a quote resubscription and then falls
                // through to the reply matching below.
                case 10: {
                    tickCount = 0;
                    updateChiCang(true);
                }
                break;
                // msg.obj is a price string; it replaces the price field as a typed price, so the
                // mode goes to -1, chaoYi is cleared and the tradable volumes are re-queried 100
                // ms later. The message is dropped when no contract is loaded or the string is
                // empty.
                case 11: {
                    String action = (String) msg.obj;

                    if (stockRecord != null && !TextUtils.isEmpty(action)) {
                        priceEdit.setText(action);
                        lastPriceIndex = -1;
                        setOrderMode(-1);
                        clearCountViews();
                        startKmslTimer(100L);
                    }
                    return;
                }
                case 504:
                    // 在线时间超时，清除信息 回到交易主页重新登录，不做其他处理
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dropping the popup and keyboard references makes the touch handlers
                            // build fresh ones later; page 802002 is then opened through
                            // PbUIManager.
                            popPriceType = null;
                            codePriceKeyBoard = null;
                            countKeyBoard = null;
                            digitKeyBoard = null;
                            zmKeyBoard = null;
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }).show();
                    return;
                case 1000:
                    break;
                case 1001:
                    return;
                // Quote pushes (module 90000) refresh the current contract from the quote cache:
                // its live tick is appended to the trend and deal lists, the views are redrawn and
                // holdings updated without resubscribing. Then each cancellable order with a
                // freshly updated quote is checked by getKmslDelay, and the first non-zero delay
                // starts the holdings refresh timer. Nothing happens until a trade data object
                // exists.
                case 1002: {
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (module == 90000) {
                        if (viewSwitcherStep == 4 && selfView != null) {
                            selfView.updateData();
                        }
                        PbStockRecord record = new PbStockRecord();
                        if (codeInfo != null) {
                            if (PbHQDataManager.getInstance().getHQData_Other()
                                    .getData(record, codeInfo.MarketID, codeInfo.ContractID, false)) {
                                stockRecord = record;
                                updateStockFields();
                                setOptionDataForTLine(record, true);
                                setOptionDataForDeal(record, true);
                                if (viewSwitcherStep == 3 && trendLineView != null) {
                                    trendLineView.updateData(stockRecord, null);
                                    trendLineView.updateAllView();
                                }
                                updateHQView("", false, true);
                                updateTrendView();
                                updateChiCang(false);
                            }
                        } else {
                            updateChiCang(false);
                        }
                        // Runs for every quote push, contract loaded or not, so the floating
                        // profit follows the new prices.
                        updateTotalAmount();
                        JSONArray orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                        if (orders == null) {
                            return;
                        }
                        // Stops at the first order whose delay is positive, so one push schedules
                        // at most one refresh; orders whose quote was not newly updated are passed
                        // over.
                        for (int index = 0; index < orders.size(); index++) {
                            JSONObject order = (JSONObject) orders.get(index);
                            String tradeMarket = order.getAsString("54");
                            String tradeCode = order.getAsString("63");
                            StringBuffer hqCode = new StringBuffer();
                            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, null);
                            PbStockRecord orderRecord = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData_Other()
                                    .getData(orderRecord, (short) hqMarket, hqCode.toString(), true)
                                    && orderRecord.HQRecord.bNewUpdated) {
                                long delay = getKmslDelay(order, orderRecord);
                                if (delay > 0L) {
                                    lastUpdateTime = delay;
                                    startHoldRefresh();
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                // Timeout reply: the text shown is field "2" of jData, or a default timeout
                // message when that field is missing or empty.
                case 1003: {
                    Bundle timeoutData = msg.getData();

                    if (timeoutData == null && module == 90002) {
                        String title = "提示";
                        String content = "发送数据超时";
                        showConfirmDialog(title, content);
                        return;
                    }
                    JSONObject timeoutJson = (JSONObject) timeoutData.getSerializable("jData");
                    String content = null;
                    if (timeoutJson != null) {
                        content = timeoutJson.getAsString("2");
                    }

                    if (content == null || content.isEmpty()) {
                        content = "发送数据超时";
                    }

                    String title = "提示";
                    showConfirmDialog(title, content);
                    return;
                }
                // Connection status change. Quote-module status 20 re-subscribes the contract and
                // re-requests the trend and funds; other quote statuses are ignored.
                case 1004: {
                    Bundle statusData = msg.getData();

                    if (statusData == null)
                        return;

                    int tradeStatus = arg.getInt("status");
                    if (module == 90000) {
                        if (tradeStatus == 20) {
                            subscribeHQ(codeInfo, null);
                            requestTrend();
                            requestMoney();
                        }
                        return;
                    }
                    // Trade-module status without jData: status -1 or -2 triggers WTReconnect on
                    // the trade service with the reservId from the message; with jData, its field
                    // "2" is shown in a dialog.
                    JSONObject jsonObject = (JSONObject) statusData.getSerializable("jData");
                    if (jsonObject == null) {
                        int reservId1 = statusData.getInt("reservId", 0);
                        int status = statusData.getInt("status", 0);
                        int moduleId = statusData.getInt("moduleId", 0);

                        if (moduleId == 90002 && (status == -1 || status == -2)) {
                            if (moduleTrade != null) {
                                ((PbTradeRequestService) moduleTrade.mModuleObj).WTReconnect(accountType,
                                        accountIndex, reservId1, "");
                            }
                        }
                        return;
                    }
                    String title = "提示";
                    String content = jsonObject.getAsString("2");
                    showConfirmDialog(title, content);
                    return;
                }
                // Row tap in the hold view: msg.arg1 indexes jsonRequest's data.
                case 100000: {
                    int index = msg.arg1;
                    toggleOptionSelection(index);
                    return;
                }
                // Row menu actions: 100001 closes the whole position of row msg.arg1, 100002
                // closes it and opens the reverse position.
                case 100001:
                    handleQuanPingOrderMessage(msg);
                    return;
                case 100002: {
                    handleKJFSOrderMessage(msg);
                    return;
                }
                case 100005: {
                    // the detail of the row's own contract: the page's may be another, picked since the row's tap
                    JSONObject row = (JSONObject) ((JSONArray) jsonRequest.get("data")).get(msg.arg1);
                    StringBuffer hqCode = new StringBuffer();
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
                    openDetail(new PbCodeInfo((short) hqMarket, hqCode.toString()));
                    return;
                }
                // Search auto-select: only when exactly one search item remains and the contract
                // text equals its name, extcode, code or jianpin, ignoring case.
                case 100003: {
                    if (searchItems.size() == 1) {
                        PbStockSearchDataItem item = searchItems.get(0);
                        String searchText = chooseOptionText.getText().toString();
                        if (searchText.equalsIgnoreCase(item.name)
                                || searchText.equalsIgnoreCase(item.extcode)
                                || searchText.equalsIgnoreCase(item.code)
                                || searchText.equalsIgnoreCase(item.jianpin)
                        ) {

                            procAutoSetSearchResult(item);
                        }
                    }
                    return;
                }
                case 100010: {
                    // 设置下单方式
                    setOrderMode(-1);
                    // An empty "sjlx" puts back the default mode and chaoYi setting from
                    // preferences, the stored index being read into sKjbjTypesSH; a non-empty text
                    // is used as the price label and also kept in marketPriceLabel for placeOrder.
                    String selectedText = msg.getData().getString("sjlx");
                    if (selectedText.isEmpty()) {
                        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);

                        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
                    } else {
                        setPriceEditContent(selectedText);
                        marketPriceLabel = selectedText;
                    }
                    updateOrderPriceBtn();
                    clearCountViews();
                    startKmslTimer(100L);
                    return;
                }

                // Cancel request: msg.arg1 indexes GetDRWT_CD.
                case 100011: {
                    int index = msg.arg1;
                    cancelOrder(index);
                    return;
                }

                // Self-stock tap: msg.arg1 indexes the self-stock entries that are also in
                // codeInfoList.
                case 100020: {
                    int index = msg.arg1;
                    selectSelfStockOption(index);
                    return;
                }
                // Contract popup selection: the position comes from the bundle key "pos" and
                // indexes codeInfoList.
                case 100032: {
                    int index = arg.getInt("pos");
                    selectCodeInfoAt(index);
                    return;
                }
                default:
                    return;
            }

            // Cases 10 and 1000 go on to the response handling below.
            if (jData == null) {
                return;
            }
            // errorId is field "1" of jData; the order and cancel branches treat a value below
            // zero as failure.
            int errorId = PbSTD.StringToInt(jData.getAsString("1"));

            // A trend reply is matched by both requestIds[0] and function 11; the parsed points
            // replace trendRecords in place, and a null parse leaves the old points.
            if (requestIds[0] == requestNo && functionNo == 11) {
                ArrayList<PbTrendRecord> parsedTrend = PbHQDataManager.getInstance()
                        .parseHQTrendData(jData, stockRecord);
                if (parsedTrend != null) {
                    trendRecords.clear();
                    trendRecords.addAll(parsedTrend);
                }
                if (viewSwitcherStep == 3) {
                    trendLineView.updateAllView();
                }
                return;
            }
            // A tick reply (requestIds[3], function 12) replaces dealRecords the same way.
            if (requestIds[3] == requestNo && functionNo == 12) {
                ArrayList<PbDealRecord> parsedDeals = PbHQDataManager.getInstance().parseHQDetailData(jData);
                if (parsedDeals != null) {
                    dealRecords.clear();
                    dealRecords.addAll(parsedDeals);
                }
                return;
            }
            // Funds reply, whatever request it answers: re-read the funds and refresh their
            // labels.
            if (functionNo == 6012) {
                updateZJData();
                updateZjValues();
                return;
            }
            // Holdings reply for requestIds[2]: re-read holdings, resubscribe quotes for every
            // held contract and redraw holdings and the floating-profit total.
            if (requestIds[2] == requestNo && functionNo == 6014) {
                accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                subscribeHQ((PbCodeInfo) null, (ArrayList<PbCodeInfo>) null);
                updateChiCang(true);
                updateTotalAmount();
                return;
            }
            // Tradable-volume reply: field 250 of the first data row goes into columnWidths by
            // slot. For example, a reply answering requestIds[6] with "250" equal to "12" sets
            // columnWidths[0] to 12, which updateKMSLView writes into labelFive.
            if (functionNo == 6044) {
                JSONArray arr = (JSONArray) jData.get("data");
                if (arr != null && arr.size() > 0) {
                    JSONObject tempJson = (JSONObject) arr.get(0);
                    if (requestIds[6] == requestNo) {
                        columnWidths[0] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[7] == requestNo) {
                        columnWidths[1] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[8] == requestNo) {
                        columnWidths[2] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[9] == requestNo) {
                        columnWidths[3] = Integer.valueOf(tempJson.getAsString("250"));
                    }

                    updateKMSLView(columnWidths);
                    updateHoldCountView();
                }
                return;
            }
            // Reply to a single order (slot 5, 10 or 11): the progress dialog closes and the flag
            // is reset whatever the result.
            if (functionNo == 6021
                    && (requestNo == requestIds[5] || requestNo == requestIds[10] || requestNo == requestIds[11])) {
                //下单或者多次下单监听
                isVisibleFlag = true;
                dissmissProgress();
                // On success, today's trades and orders are re-requested and field "65" of the
                // first data row is shown in a toast; on failure the reply's message, or a
                // default, appears in a dialog.
                if (errorId >= 0) {
                    requestDRCJ();
                    requestDRWT();
                    JSONArray arr = (JSONArray) jData.get("data");
                    String orderId = "";
                    if (arr != null && arr.size() > 0) {
                        JSONObject orderData = (JSONObject) arr.get(0);
                        if (orderData != null) {
                            orderId = orderData.getAsString("65");
                        }
                    }
                    Toast.makeText(mActivity, String.format("委托编号：%s", orderId), Toast.LENGTH_SHORT).show();
                    return;
                }
                String orderSuccessInfo = getErrorMessage(jData);
                showConfirmDialog("委托", orderSuccessInfo);
                return;
            }
            // Reply to one piece of a split order; replies whose number is not in
            // mWTRequestCodeArray are ignored.
            if (functionNo == 6021) {
                //多笔下单的监听方法
                if (mWTRequestCodeArray.size() <= 0 || !mWTRequestCodeArray.contains(requestNo)) {
                    return;
                }
                // Integer.valueOf makes remove take the object rather than an index; isVisibleFlag
                // only returns to true after the last piece answers, while the dialog closes on
                // each reply.
                mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
                if (mWTRequestCodeArray.size() == 0) {
                    isVisibleFlag = true;
                }
                dissmissProgress();
                if (errorId >= 0) {
                    requestDRWT();
                    JSONArray arr = (JSONArray) jData.get("data");
                    if (arr != null && arr.size() > 0) {
                        String orderId = ((JSONObject) arr.get(0)).getAsString("65");
                        Toast.makeText(mActivity, String.format("委托编号：%s", orderId), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String orderSuccessInfo = getErrorMessage(jData);
                showConfirmDialog("委托", orderSuccessInfo);
                return;
            }
            // Order-list reply: refreshes the cancellable orders and today's orders, re-requests
            // holdings and redraws the kc view.
            if (functionNo == 6019) {
                isVisibleFlag = true;
                dissmissProgress();
                jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                positionJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                requestHoldStock(null, null);
                updateKcView();
                if (viewSwitcherStep == 2) {
                    updateKcView();
                }
                return;
            }
            // Cancel reply: shows the result, then re-requests the order list.
            if (functionNo == 6022) {
                // 撤单监听
                isVisibleFlag = true;
                dissmissProgress();
                String cancelMsg = getErrorMessage(jData);
                if (errorId < 0) {
                    Toast.makeText(mActivity, cancelMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                }

                // This waits 1.5 s on the handler before re-requesting the order list after a
                // cancel reply, while other messages are still handled.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestDRWT();
                    }
                }, 1500L);
            }
        }
    };
    private View subPriceView;
    // Handles the price and count keyboards
    private View.OnClickListener priceKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Digit keys: the digit replaces the field when it is empty or when a price mode or
            // chaoYi is active, since the field then holds a mode label; otherwise it is appended.
            if (id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                String str = ((Button) v).getText().toString();

                if((priceEdit.getText().length() == 0 || lastPriceIndex != -1 || chaoYiMode))
                {
                    priceEdit.setText(str);
                }
                else if(str != null) {
                    str = priceEdit.getText().toString() + str;
                    priceEdit.setText(str);
                }

                // Typing switches to a typed price: setOrderMode(-1) also clears chaoYi, the label
                // and popup go back to the limit-price state, the price steppers are enabled, and
                // the tradable volumes are cleared and re-queried after 100 ms.
                setOrderMode(-1);
                lastPriceIndex = -1;
                labelTextView.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                if (popPriceType != null) {
                    popPriceType.setCurrentSelected(0);
                    if (popPriceType.isShowing()) {
                        popPriceType.dismiss();
                    }
                }
                addPriceView.setEnabled(true);
                buyRowView.setEnabled(true);
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                // Count keys always append, so "00" adds two zeros to whatever is there.
                String str = ((Button) v).getText().toString();
                if (str == null) {
                    return;
                }
                str = amountEdit.getText().toString() + str;
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_point) {
                // The point key follows the digit rule but leaves the label and popup as they are.
                String str = ((Button) v).getText().toString();
                if((priceEdit.getText().length() == 0 || lastPriceIndex != -1 || chaoYiMode))
                {
                    priceEdit.setText(str);
                }
                else if(str != null) {
                    str = priceEdit.getText().toString() + str;
                    priceEdit.setText(str);
                }

                setOrderMode(-1);
                lastPriceIndex = -1;
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_clear) {
                // Clearing the price switches to typed mode; startKmslTimer then returns at once
                // because the field is empty.
                priceEdit.setText("");
                lastPriceIndex = -1;
                setOrderMode(-1);
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
            } else if (id == R.id.btn_price_del) {
                // Backspace removes one character of a typed price; with a mode or chaoYi label in
                // the field it clears the whole label.
                if((lastPriceIndex == -1 && !chaoYiMode) )
                {
                    if(priceEdit.getText().length() > 0)
                    {
                        String str = priceEdit.getText().toString();
                        str = str.substring(0, str.length()-1);
                        priceEdit.setText(str);
                    }
                }
                else
                {
                    priceEdit.setText("");
                }
                setOrderMode(-1);
                lastPriceIndex = -1;
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_count_del) {
                if(amountEdit.getText().length() <= 0)
                {
                    return;
                }
                String str = amountEdit.getText().toString();
                str = str.substring(0, str.length()-1);
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_wc) {
                // The done keys only close their keyboard.
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                // Preset counts come from the application preference store, defaulting to 5, 10,
                // 15 and 20 for the four buttons.
                int first = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_gjs", 5);
                String str = String.valueOf(first);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_second) {
                int second = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_gjs", 10);
                String str = String.valueOf(second);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_third) {
                int third = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_gjs", 15);
                String str = String.valueOf(third);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_fourth) {
                int fourth = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_gjs", 20);
                String str = String.valueOf(fourth);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_duishoujia) {
                // The three price-mode keys pass entries 0, 1 and 2 of sKjbjTypesSH to
                // setPriceEditContent, which translates the text back into lastPriceIndex.
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                updateOrderPriceBtn();
                clearCountViews();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_chaojia) {
                // This key does nothing.
                return;
            } else if (id == R.id.pb_key_fok) {
                // FOK and FAK are exclusive: turning one on turns the other off, and pressing an
                // active one turns it off.
                if (mbFok) {
                    mbFok = false;
                } else {
                    mbFok = true;
                    mbFak = false;
                    setFakChecked(mbFak);
                }

                setFokChecked(mbFok);
            } else if (id == R.id.pb_key_fak) {
                if (mbFak) {
                    mbFak = false;
                } else {
                    mbFak = true;
                    mbFok = false;
                    setFokChecked(mbFok);
                }

                setFakChecked(mbFak);
            }
        }
    };
    // Handles the digit and letter keyboards for the contract code input
    private View.OnClickListener digitKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str;
            int id = v.getId();
            // Digit keys append to the contract text, or set it when empty.
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9) {
                str = ((TextView) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002 || id == R.id.btn_digit_300) {
                // Prefix keys append their whole label.
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_digit_confirm) {
                // Confirm and ABC close the digit keyboard; the back key does nothing.
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_back) {
                return;
            } else if (id == R.id.btn_digit_ABC) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_clear) {
                // Clearing is skipped when the text is already empty.
                if(chooseOptionText.getText().length() <= 0)
                {
                    return;
                }
                str = "";
                chooseOptionText.setText(str);
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
                // Letter keys follow the same append rule as digits.
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_zm_space) {
                // The space key appends its label like any other key.
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_zm_123) {
                // Both the 123 and confirm keys close the letter keyboard.
                zmKeyBoard.dismiss();
            } else if (id == R.id.btn_zm_confirm) {
                zmKeyBoard.dismiss();
            }
        }
    };
	private RadioGroup directionRadioGroup;
	private RadioGroup deferModeGroup;
	int countLimit = 25;
	int countLimitLow = countLimit - 5;
    private Timer holdRefreshTimer = null; //持仓刷新定时器
    private Timer kmslTimer = null; //可卖可买
    /**
     * Holding layout computed by updateOrderPriceBtn, also 13 or 14 when rows of one kind differ
     * in their close-today flag; updateHoldCountView reads it in mode 203.
     */
    private int positionTab = 0;
    ArrayList<PbStockSearchDataItem> searchDataItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reads the launch arguments, allocates the request, volume and JSON holders and the order
     * records, looks up the quote and trade modules and loads the fund fields and contract list,
     * then lets the base class finish.
     */
    @Override
    public void initData() {
        // Arguments STOCK_MARKET and STOCK_CODE preselect a contract through PbGlobalData, which
        // updateOptionDataForResume reads later; for a contract that isStockSHGoldXH accepts,
        // "mmlb" (default true) chooses 201 when true and 202 when false.
        Bundle b = getArguments();
        if (b != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = b.getShort("STOCK_MARKET");
            codeInfo.ContractID = b.getString("STOCK_CODE");
            if(codeInfo.MarketID != 0
                    && codeInfo.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                boolean sell = b.getBoolean("mmlb", true);

                PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (mNameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    mNameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                    if (PbDataTools.isStockSHGoldXH(item.MarketID, item.GroupFlag)) {
                        defaultBuyOpenCode = sell ? 201 : 202;
                    }
                }
            }
        }

        // Twenty request slots and four volume slots; the JSON holders start empty so handlers can
        // call get on them before the first reply.
        requestIds = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        columnWidths = new int[4];
        accountJson = new JSONObject();
        jsonRequest = new JSONObject();
        accountJson2 = new JSONObject();
        jsonArray = new JSONArray();
        // Both values are passed to every request this page sends.
        accountType = 802201;
        accountIndex = 802201;
        hqModule = new PbModuleObject();
        // queryModule fills mModuleObj; requestTick, requestTrend and subscribeHQ check it for
        // null and send nothing without a quote module.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        moduleTrade = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleTrade);
        // These lists are PbGlobalData's own, so in-place changes here are seen by every other
        // holder of them.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        mPagerId = 802201;
        // Each record is created only once, so later initData calls keep the existing objects.
        if(mTradeRecordQBPC == null){
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }
        if(mTradeRecordKJFS == null){
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPC == null){
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPJ == null){
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWT == null){
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();

        cjListData = new ArrayList<>();

        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);

        // loadZjRecords needs mActivity for the config file and the trade data for its cache;
        // refreshMonitorPage fills codeInfoList before any popup or selection uses it.
        loadZjRecords();
        refreshMonitorPage();
        super.initData();
    }

	/**
	 * Inflates the layout, binds every view and listener, builds the filtered search list, puts
	 * holdView in the flipper, installs the keyboard hooks, runs initData and fills the default
	 * price and volume; isFirstLoad is set last, so the volume and fund label updates do nothing
	 * until the views exist.
	 */
	@Override
	public View initView()
	{
		mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);
		chooseOptionText = (TextView) mView.findViewById(R.id.gjs_jy_option_choose);
		chooseOptionText.setOnClickListener(this);
		autoScaleTextView = (PbAutoScaleTextView) mView.findViewById(R.id.gjs_jy_tv_stock_name);
		orderModeGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_viewchoose);
		orderModeGroup.setOnCheckedChangeListener(this);
		arrowImageView = (ImageView) mView.findViewById(R.id.zq_jy_iv_hq_detail);
		arrowImageView.setOnClickListener(this);
		contentLayout = (LinearLayout) mView.findViewById(R.id.qq_jy_up);

		searchItems = new ArrayList<PbStockSearchDataItem>();
		filteredSearchItemList = new ArrayList<PbStockSearchDataItem>();
		ArrayList<PbStockSearchDataItem> tmpSearchItems = PbGlobalData.getInstance()
				.getSearchCodeArrayByLoginType("8");
		// Dereferences the current trade data, so one must exist; the step option list's data rows
		// give the trade market ("54") and code ("63") checked against each search item.
		JSONObject searchAllJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
		JSONArray searchJson = (JSONArray) searchAllJson.get("data");

		if (null != searchJson && !searchJson.isEmpty())
		{
			for (int ix = 0; ix < tmpSearchItems.size(); ix++)
			{
				PbStockSearchDataItem searchDataItem = tmpSearchItems.get(ix);
				String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData()
						.GetTradeCodeFromHQCode(searchDataItem.code, searchDataItem.extcode, searchDataItem.market);
				String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(searchDataItem.market, 0);

				for (int j = 0; j < searchJson.size(); j++)
				{
					Object searchObj = searchJson.get(j);

					JSONObject searchJItem = (JSONObject) searchObj;
					String itemMarket = searchJItem.getAsString("54");
					// An item is kept at most once: the inner loop stops at its first matching
					// row.
					if (tradeCode.equalsIgnoreCase(searchJItem.getAsString("63")) && tradeMarket.equalsIgnoreCase(itemMarket))
					{
						filteredSearchItemList.add(searchDataItem);
						break;
					}
				}

			}
		}
		// The adapter is not kept; it receives messageHandler, so its events come back as handler
		// messages.
		new PbFastSearchAdapter(mActivity, searchItems, filteredSearchItemList, messageHandler);

		getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

		clearButton = (ImageView) mView.findViewById(R.id.gjs_option_clear);
		clearButton.setOnClickListener(this);

		buyRowView = mView.findViewById(R.id.qq_reduceprice);
		buyRowView.setOnClickListener(this);
		addPriceView = mView.findViewById(R.id.qq_addprice);
		addPriceView.setOnClickListener(this);
		addAmountView = mView.findViewById(R.id.qq_addamount);
		addAmountView.setOnClickListener(this);
		openRowView = mView.findViewById(R.id.qq_reduceamount);
		openRowView.setOnClickListener(this);
		bidPriceTextView = (TextView) mView.findViewById(R.id.zqdownmin);
		askPriceTextView = (TextView) mView.findViewById(R.id.zqupmin);
		labelTextView = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);

		priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
		amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);
		buyText = (TextView) mView.findViewById(R.id.pb_kbuy_tv);
		labelTwo = (TextView) mView.findViewById(R.id.pb_ksell_tv);
		buyPriceText = (TextView) mView.findViewById(R.id.pb_kbuyp_tv);
		closePriceTextView = (TextView) mView.findViewById(R.id.pb_ksellp_tv);
		labelFive = (TextView) mView.findViewById(R.id.qh_jy_max_buy_amount);
		labelSix = (TextView) mView.findViewById(R.id.qh_jy_max_sell_amount);
		limitDownTextView = (TextView) mView.findViewById(R.id.qh_jy_max_buyping_amount);
		maxSellingText = (TextView) mView.findViewById(R.id.qh_jy_max_sellping_amount);

		stopPriceEditText = (EditText) mView.findViewById(R.id.pb_zy);
		stopLossEdit = (EditText) mView.findViewById(R.id.pb_zs);

		buyOpenView = mView.findViewById(R.id.order_buy_in_open);
		buyOpenView.setOnClickListener(this);
		quantitySectionView = mView.findViewById(R.id.order_sell_in_open);
		quantitySectionView.setOnClickListener(this);
		availableTextView = (TextView) mView.findViewById(R.id.tv_order_buy_open);
		maxTextView = (TextView) mView.findViewById(R.id.tv_order_sell_open);
		addNumViewA = (TextView) mView.findViewById(R.id.zqupmin2);
		addNumViewB = (TextView) mView.findViewById(R.id.zqdownmin2);



		contentView = mView.findViewById(R.id.jy_laybtn2);


		// The direction group appears for contracts that isStockSHGoldXH accepts and the other
		// group for the rest; showModeByStock switches them.
		directionRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_xh_viewchoose);
		directionRadioGroup.setOnCheckedChangeListener(this);
		dayValidRadioButton = (RadioButton) mView.findViewById(R.id.pb_gjs_xhmr_radio);
		fokRadioButton = (RadioButton) mView.findViewById(R.id.pb_gjs_xhmc_radio);

		deferModeGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_yq_viewchoose);
		deferModeGroup.setOnCheckedChangeListener(this);
		deferDirectRadio = (RadioButton) mView.findViewById(R.id.pb_gjs_yqzd_radio);


		entrustRadio= (RadioButton) mView.findViewById(R.id.pb_gjs_wd_radio);
		holdRadio=(RadioButton) mView.findViewById(R.id.pb_gjs_cc_radio);


		conditionRowView = mView.findViewById(R.id.pb_jy_qq_price_type);
		conditionRowView.setOnClickListener(this);
		fokIcon = (ImageView) mView.findViewById(R.id.pb_order_fok);

		priceRowView = mView.findViewById(R.id.pb_jy_qq_price_type);

		mView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);

		// The flipper holds one child at a time; switchBottomView and showFlipperView replace it.
		viewFlipper = (ViewFlipper) mView.findViewById(R.id.pb_qq_xd_flipper);
		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);

		// holdView is the first child, matching the initial viewSwitcherStep of 1.
		if (holdView == null)
		{
			holdView = new PbQhCCView(mActivity, messageHandler);
		}

		viewFlipper.addView(holdView);

		fundTextView = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc);
		marginTextView = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc_amount);
		availableLabel = (TextView) mView.findViewById(R.id.pb_jy_zq_ky);
		availableText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky_amount);
		labelViews = new TextView[]
		{ fundTextView, availableLabel };
		buyTextViews = new TextView[]
		{ marginTextView, availableText };
		// The base class receives the same handler.
		mBaseHandler = messageHandler;

		releaseResources();

		openAccountActivity();

		// Runs after the views are bound because setInitPriceAndVolume and the label updates below
		// write into them.
		initData();

		updateHoldCountView();

		// Puts the preferred price mode and default quantity into the fields before any contract
		// is loaded.
		setInitPriceAndVolume();



		isFirstLoad = true;
		return mView;
	}

	/**
	 * Fills the contract list from PbGlobalData each time it is called, replacing the previous
	 * list.
	 */
	private void refreshMonitorPage()
	{
		codeInfoList = new ArrayList<PbCodeInfo>();
		codeInfoList.addAll(PbGlobalData.getInstance().getGoldHY());
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputMethod(EditText editText)
	{
		// Hides the keyboard only while the input method is active.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The popup is built once with this fragment and the handler; each show preselects
	 * codeListIndex.
	 */
	public void showChooseOptionPopupWindow()
	{
		if (goldHyPopWindow == null)
		{
			goldHyPopWindow = new PbGoldHYPopWindow(mActivity,this,messageHandler);
		}

		goldHyPopWindow.setSelection(codeListIndex);
		goldHyPopWindow.changeBackground(true).showAsDropDown(chooseOptionText, 0, 0);
	}

	// 软键盘的显示
	public void showSoftInputMethod(EditText Ed)
	{
		// Moves the cursor to the end, switches the field to text input and forces the soft
		// keyboard on; the ResultReceiver reports back through messageHandler.
		Ed.setSelection(Ed.getText().length());
		Ed.setInputType(InputType.TYPE_CLASS_TEXT);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Ed.requestFocus();
		ResultReceiver resultReceiver = new ResultReceiver(messageHandler);
		imm.showSoftInput(Ed, InputMethodManager.SHOW_FORCED, resultReceiver);
	}

	/**
	 * Replaces the system keyboard with the custom ones for the price and amount fields, and
	 * attaches TradeTextWatcher so the cursor stays at the end.
	 */
	private void openAccountActivity()
	{
		priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit,null));
		priceEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On finger up, the input type is set to TYPE_NULL so the system keyboard stays
				// hidden, and the custom price keyboard is shown, built once and reattached to
				// priceEdit afterwards.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					priceEdit.setInputType(InputType.TYPE_NULL);
					priceEdit.setHorizontallyScrolling(false);
					priceEdit.setMaxLines(5);
					hideSoftInputMethod(priceEdit);
					if (codePriceKeyBoard == null)
					{
						codePriceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, true, priceKeyClickListener,
								priceEdit);
						codePriceKeyBoard.hideToolBar();
					}
					else
					{
						codePriceKeyBoard.ResetKeyboard(priceEdit);
					}

					//恢复价格键盘到上次的模式
					if (lastPriceIndex >= 0 && lastPriceIndex <= 2)
					{
						// setOrderMode clears chaoYiMode, so it is saved and restored around the
						// call; the call is made to enable the keyboard's chaoYi key for modes 0
						// to 2.
						boolean bChaoyi = chaoYiMode;
						setOrderMode(lastPriceIndex);
						chaoYiMode = bChaoyi;
					}
					// Not focusable, so the field keeps focus while the keyboard is shown;
					// returning false lets the EditText handle the touch as well.
					codePriceKeyBoard.setOutsideTouchable(true);
					codePriceKeyBoard.setFocusable(false);
					codePriceKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
				return false;
			}
		});
		amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit,null));
		amountEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The amount field gets the same treatment with the count keyboard, whose keys
					// also go to priceKeyClickListener.
					amountEdit.setInputType(InputType.TYPE_NULL);
					hideSoftInputMethod(amountEdit);
					if (countKeyBoard == null)
					{
						countKeyBoard = new PbQHOrderCountKeyBoard("7",
								mActivity, priceKeyClickListener, amountEdit);
					}
					else
					{
						countKeyBoard.ResetKeyboard(amountEdit);
					}
					countKeyBoard.setOutsideTouchable(true);
					countKeyBoard.setFocusable(false);
					countKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
				return false;
			}
		});
	}

	/**
	 * Reattaches the count keyboard to amountEdit when it exists, as onResume does.
	 */
	private void refreshCountKeyboard()
	{
		if (countKeyBoard != null)
		{
			countKeyBoard.ResetKeyboard(amountEdit);
		}
	}

	private void updateStockFields()
	{
		if (stockRecord != null)
		{
			PbViewTools.getStringByFieldID(stockRecord, 5);
			PbViewTools.getStringByFieldID(stockRecord, 32);
		}
	}

	/**
	 * 根据合约类型切换下单视图
	 */
	private void showModeByStock(PbStockRecord stockRecord)
	{
		if (stockRecord != null)
		{
			// Contracts that isStockSHGoldXH accepts show the direction group and plain buy and
			// sell labels; the others show the second group with both order buttons enabled, open
			// labels and mode 203 rechecked.
			if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
			{
				directionRadioGroup.setVisibility(View.VISIBLE);
				deferModeGroup.setVisibility(View.GONE);
				updateDirectionView();
			}
			else
			{
				directionRadioGroup.setVisibility(View.GONE);
				deferModeGroup.setVisibility(View.VISIBLE);
				buyOpenView.setEnabled(true);
				quantitySectionView.setEnabled(true);
				buyText.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
				labelTwo.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));

				// setChecked fires onCheckedChanged when the check changes, which redraws the
				// holding labels for mode 203.
				defaultSellOpenCode=203;
				deferDirectRadio.setChecked(true);
			}

		}
	}

	/**
	 * Reflects defaultBuyOpenCode: 201 enables only the buy button and 202 only the sell button;
	 * 200 leaves both as they were.
	 */
	private void updateDirectionView()
	{
		if(defaultBuyOpenCode==201)
		{
			dayValidRadioButton.setChecked(true);
			buyOpenView.setEnabled(true);
			quantitySectionView.setEnabled(false);
		}
		else if(defaultBuyOpenCode==202)
		{
			fokRadioButton.setChecked(true);
			buyOpenView.setEnabled(false);
			quantitySectionView.setEnabled(true);
		}

		buyText.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
		labelTwo.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));


	}

	/**
	 * Shows or hides fokIcon with the FOK image and mirrors the state on the price keyboard when
	 * it exists.
	 */
	private void setFokChecked(boolean checked)
	{

		if (fokIcon != null)
		{
			if(checked)
			{
				fokIcon.setImageResource(R.drawable.pb_order_fok);
				fokIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				fokIcon.setVisibility(View.GONE);
			}

		}
		if (codePriceKeyBoard != null)
		{
			codePriceKeyBoard.setFokSelected(checked);
		}
	}

	/**
	 * Uses the same fokIcon as FOK with the FAK image, so whichever of the two was set last
	 * decides what it shows.
	 */
	private void setFakChecked(boolean checked)
	{

		if(checked)
		{
			fokIcon.setImageResource(R.drawable.pb_order_fak);
			fokIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			fokIcon.setVisibility(View.GONE);
		}
		if (codePriceKeyBoard != null)
		{
			codePriceKeyBoard.setFakSelected(checked);
		}
	}

	/**
	 * Builds the fund-field list once per trade data: when m_ZJDataList is empty it is filled from
	 * the gold_money_wt section of a config file, or with two default records, and the list is
	 * then added to a fresh zjRecordList.
	 */
	private void loadZjRecords()
	{
		zjRecordList = new ArrayList<PbTradeZJRecord>();

		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null)
		{
			return;
		}

		// Already-filled lists are reused, so the config is read only once per trade data object.
		if (tradeData.m_ZJDataList == null || tradeData.m_ZJDataList.size() <= 0)
		{
			// The user config is used when getFileSize reports a size of zero or more; otherwise
			// PbTradeConfig.ini is read.
			PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
			String strUserCfgName = String.format("qsconfig_%s.ini", "");
			long lSize = fileService.getFileSize(strUserCfgName);
			boolean bFindConfigFile = true;

			if (lSize < 0)
			{
				bFindConfigFile = false;
			}
			PbIniFile iniFile = new PbIniFile();
			String strFilePath;
			if (bFindConfigFile)
			{
				strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(strUserCfgName);
			}
			else
			{
				strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
			}
			iniFile.setFilePathAndName(mActivity, strFilePath);

			// icount gives the number of itemN keys, numbered from 1. Each value is split on
			// commas with GetValue: part 1 is the title and parts 2 and 3 the primary and backup
			// field numbers.
			String sSecName = "gold_money_wt";
			int iHQCount = iniFile.ReadInt(sSecName, "icount", 0);
			for (int i = 0; i < iHQCount; i++)
			{
				String keyName = String.format("item%d", i + 1);
				String valueString = iniFile.ReadString(sSecName, keyName, "");
				if (valueString.isEmpty())
				{
					continue;
				}

				// Entries without a title are skipped; an entry missing its field parts is kept
				// with the record's default field values.
				String title = PbSTD.GetValue(valueString, 1, ',');
				if (title.isEmpty())
				{
					continue;
				}
				PbTradeZJRecord tradeZJRecord = new PbTradeZJRecord();
				tradeZJRecord.mTitle = title;

				String strField = PbSTD.GetValue(valueString, 2, ',');
				if (strField.isEmpty())
				{
					tradeData.m_ZJDataList.add(tradeZJRecord);
					continue;
				}
				tradeZJRecord.mStepVaules[0] = PbSTD.StringToInt(strField);

				strField = PbSTD.GetValue(valueString, 3, ',');
				if (strField.isEmpty())
				{
					tradeData.m_ZJDataList.add(tradeZJRecord);
					continue;
				}
				tradeZJRecord.mStepVaules[1] = PbSTD.StringToInt(strField);

				tradeData.m_ZJDataList.add(tradeZJRecord);
			}

			// With no usable entries, two default records are added with fields 97 and 93 and no
			// backup field (-1).
			if (tradeData.m_ZJDataList.size() <= 0)
			{
				String[] titles = new String[]
				{ "总资产", "可用资金" };
				int[] field1 = new int[]
				{ 97, 93 };
				int[] field2 = new int[]
				{ -1, -1 };
				for (int ix = 0; ix < titles.length; ix++)
				{
					PbTradeZJRecord tradeZJRecord = new PbTradeZJRecord();
					tradeZJRecord.mTitle = titles[ix];
					tradeZJRecord.mStepVaules[0] = field1[ix];
					tradeZJRecord.mStepVaules[1] = field2[ix];
					tradeData.m_ZJDataList.add(tradeZJRecord);
				}
			}
		}
		zjRecordList.addAll(tradeData.m_ZJDataList);
	}

	/**
	 * On becoming visible, reloads the contract and funds, redraws, re-requests holdings and
	 * funds, resubscribes quotes and makes this page's handler the one PbJYDataManager reports to.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if (!hidden)
		{
			updateAllData();
			loadPriceStep();

			updateAllView();
			if(viewSwitcherStep==2)
			{
				updateKcView();
			}
			requestHoldStock(null, null);
			requestMoney();
			subscribeHQ(codeInfo, null);
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	/**
	 * When visible, does the same reload as onHiddenChanged and also resets the order-mode radios
	 * and reattaches the count keyboard; the handler is registered even while hidden.
	 */
	@Override
	public void onResume()
	{
		if (!isHidden())
		{
			updateAllData();
			loadPriceStep();

			updateAllView();
			showModeByStock(stockRecord);
			requestHoldStock(null, null);
			requestMoney();
			subscribeHQ(codeInfo, null);
			refreshCountKeyboard();


		}

		PbJYDataManager.getInstance().setHandler(messageHandler);
		hideSoftInputMethod(priceEdit);
		super.onResume();
	}

	/**
	 * Closes a loading dialog still on screen before the base class destroys the fragment.
	 */
	@Override
	public void onDestroy()
	{
		dissmissProgress();
		super.onDestroy();

	}

	/**
	 * Redraws the contract title and price labels, the tradable volumes and the fund values from
	 * data already held, without requesting anything.
	 */
	public void updateAllView()
	{

		updateHQView("", false, false);

		updateKMSLView(columnWidths);

		updateZjValues();


	}

	/**
	 * Writes positive volumes into their labels: slot 0 to labelFive, 1 to limitDownTextView, 2 to
	 * labelSix and 3 to maxSellingText. A zero slot leaves the placeholder clearCountViews put
	 * there. Does nothing before initView finishes.
	 */
	public void updateKMSLView(int[] columnWidths)
	{
		if (!isFirstLoad)
		{
			return;
		}

		String text = "";

		if (columnWidths[0] > 0)
		{
			text += String.format("买开：%d", columnWidths[0]);
			String sMRKY = String.valueOf(columnWidths[0]);
			labelFive.setText(sMRKY);
		}
		if (columnWidths[1] > 0)
		{
			text += String.format(" 卖平：%d", columnWidths[1]);
			String sMCKY = String.valueOf(columnWidths[1]);
			limitDownTextView.setText(sMCKY);
		}
		if (columnWidths[2] > 0)
		{
			text += String.format(" 卖开：%d", columnWidths[2]);
			String sKCMCKY = String.valueOf(columnWidths[2]);
			labelSix.setText(sKCMCKY);
		}
		if (columnWidths[3] > 0)
		{
			String sRGKY = String.valueOf(columnWidths[3]);
			text += String.format(" 买平：%d", columnWidths[3]);
			maxSellingText.setText(sRGKY);
		}
	}

	/**
	 * Fills the two fund rows from the funds reply, using each record's primary field and falling
	 * back to its backup field, with "--" when both are empty; a reply with several data rows
	 * leaves the last row's values.
	 */
	private void updateZjValues()
	{
		if (accountJson2 != null)
		{
			if (!isFirstLoad)
			{
				return;
			}
			JSONArray jsonArray = (JSONArray) accountJson2.get("data");
			if (jsonArray != null)
			{
				for (int i = 0, ii = jsonArray.size(); i < ii; i++)
				{
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					for (int j = 0; j < zjRecordList.size(); j++)
					{
						PbTradeZJRecord tradeZJRecord = zjRecordList.get(j);
						labelViews[j].setText(tradeZJRecord.mTitle + ":");
						String str = PbTradeData.GetFieldValueStringWithBackup(tradeZJRecord.mStepVaules[0],
								tradeZJRecord.mStepVaules[1], jsonObject);
						if (str != null && !str.isEmpty())
						{
							buyTextViews[j].setText(str);
						}
						else
						{
							buyTextViews[j].setText("--");
						}
					}
				}
			}
			else
			{
				// Without fund data both value labels show "--".
				availableText.setText("--");
				marginTextView.setText("--");
			}
		}
	}

	/**
	 * Cuts a decimal string to two places without rounding; null, empty and strings without a
	 * point come back unchanged.
	 */
	private String trimToTwoDecimals(String originalString)
	{
		if (originalString == null)
		{
			return originalString;
		}

		if (originalString.isEmpty())
		{
			return originalString;
		}

		int originalStringLength = originalString.length();
		int dotIndex = originalString.indexOf(".");
		if (dotIndex == -1)
		{
			return originalString;
		}
		if (originalStringLength - dotIndex <= 2) // at most one digit after the point
		{
			return originalString;
		}
		// "12.3456" has length 7 and the point at 2, so substring(0, 5) returns "12.34".
		return originalString.substring(0, dotIndex + 3);
	}

    /**
     * Shows equity plus floating profit in marginTextView. The base is field 98 of the first funds
     * row, or the sum of fields 93, 94 and 152 when 98 is missing; profit is summed over every
     * holding whose name table item is found.
     */
    private void updateTotalAmount(){
        if (accountJson2 != null){
            if (accountJson == null) {
                return;
            }
            JSONArray dataJson2 = (JSONArray) accountJson2.get("data");
            double money = 0;
            if (dataJson2 != null){
                JSONObject jsonObject = (JSONObject)dataJson2.get(0);
                String str98 = jsonObject.getAsString("98");
                double str93 = PbSTD.StringToValue(jsonObject.getAsString("93"));
                double str94 = PbSTD.StringToValue(jsonObject.getAsString("94"));
                double str152 = PbSTD.StringToValue(jsonObject.getAsString("152"));
                if (str98 == null || str98.isEmpty()){
                    money = str93 + str94 + str152;
                }else {
                    money = PbSTD.StringToDouble(str98);
                }
            }

            double profit = 0;
            // Rewrites field 244 of each holding row first, from the step option list, so the unit
            // used below comes from that list and is 0 for contracts not in it.
            detailHoldListJustMSSL();

            JSONArray tableList = (JSONArray) accountJson.get("data");
            if (tableList == null) {
                return;
            }
            JSONArray itemsTemp = (JSONArray) tableList.clone();
            for (int i=0; i < itemsTemp.size(); i++) {
                JSONObject itemData = (JSONObject) itemsTemp.get(i);
                String contractID = itemData.getAsString("63");
                String tradeMarketID = itemData.getAsString("54");
                // Field 112 equal to 0 counts as one direction and anything else as the other; it
                // decides the sign of the profit below.
                float buySellFlag = PbSTD.StringToValue(itemData.getAsString("112"));
                boolean isSell = (buySellFlag == 0);
                PbStockRecord stockRecord = new PbStockRecord();
                StringBuffer hqContractID = new StringBuffer();
                PbNameTableItem nameTableItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(tradeMarketID,contractID);
                if(nameTableItem != null){
                    PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,nameTableItem.MarketID,nameTableItem.ContractID,false);
                }
                int type = 0;
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarketID)) {//平今和平昨
                    String str503 = itemData.getAsString("503");
                    int pingjinpingzuo =2;
                    if(str503 != null) {
                        pingjinpingzuo = (int)PbSTD.StringToValue(str503);
                    }
                    if(pingjinpingzuo == 2){
                        type = 2;
                    }else if(pingjinpingzuo == 1){
                        type = 1;
                    }else{
                        type = 0;
                    }
                }
                String sTemp135 = itemData.getAsString("135");
                short nPricedecimal = 0;
                if (nameTableItem != null) {
                    nPricedecimal = stockRecord.PriceDecimal;
                }
                try {
                    String.format(String.format("%%.%df", nPricedecimal+1), Float.valueOf(Float.valueOf(itemData.getAsString("136"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sTemp137 = itemData.getAsString("137");
                if (nameTableItem != null) {
                    double sTempDouble136;
                    if (type == 1) {
                        sTempDouble136 = PbSTD.StringToDouble(itemData.getAsString("136"));
                    } else {
                        sTempDouble136 = PbSTD.StringToDouble(itemData.getAsString("136"));
                    }
                    //计算盈亏
                    String sTempUnit = itemData.getAsString("244");
                    int nVol = (int) PbSTD.StringToValue(sTemp135);
                    int nUnit = (int) PbSTD.StringToValue(sTempUnit);
                    double exPrice5 = PbViewTools.getPriceByFieldNo(5, stockRecord);
                    // Profit is (last price - field 136) x field 244 x field 135 for rows with
                    // field 112 equal to 0, and the reverse difference otherwise. For example
                    // 400.0 in field 136, a last price of 402.5, a unit of 1000 and 2 lots give
                    // (402.5 - 400.0) x 1000 x 2 = 5000.
                    if (isSell) {
                        profit += (exPrice5 - sTempDouble136) * nUnit * nVol;
                    } else {
                        profit += (sTempDouble136 - exPrice5) * nUnit * nVol;
                    }
                }
            }
            // When funds data is missing the base is 0 and the label shows profit alone; when
            // holdings have no data array the method returns before this and the label keeps its
            // old text.
            marginTextView.setText(String.format("%.2f",money+profit));

        }
    }

    /**
     * Schedules holdings and order requests after lastUpdateTime ms; since each run calls
     * stopAndRequestDRWT, which cancels this same timer, the task runs once until the next quote
     * push starts it again.
     */
    private void startHoldRefresh() {  //开始持仓刷新定时器
        if(lastUpdateTime <= 0) {
            return;
        }

        stopHoldRefresh();
        holdRefreshTimer = new Timer();
        holdRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread.
                requestHoldStock(null,null);
                stopAndRequestDRWT();
            }
        }, lastUpdateTime, lastUpdateTime);
    }

    //停止持仓刷新计时
    private void stopHoldRefresh() {
        if (holdRefreshTimer != null) {
            holdRefreshTimer.cancel();
        }
        holdRefreshTimer = null;
    }

    /**
     * Cancels the holdings refresh timer, then requests the order list.
     */
    private void stopAndRequestDRWT() {
        stopHoldRefresh();
        requestDRWT();
    }

    //启动可卖可买计时
    private void startKmslTimer(long delayMills) {
        // Any pending volume query is cancelled first, so only the latest scheduled one starts.
        stopKmslTimer();
        if(priceEdit.getText().length() <= 0) {
            return;
        }
        if(stockRecord==null||stockRecord.ContractID.isEmpty()){
            return;
        }
        // The query runs on a new Timer's background thread after delayMills ms.
        kmslTimer = new Timer();
        kmslTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Buy and sell prices are read for the current mode; while neither is usable and
                // the flag is not '1', they are re-read every 500 ms.
                char orderFlag = getMarketOrderFlag();
                String bprice = getDefaultPriceText('0');
                String sprice = getDefaultPriceText('1');
                int count = 0;
                // wait up to 10 x 500 ms for a usable price
                while ((orderFlag != '1') && (bprice.equalsIgnoreCase("0") || bprice.equalsIgnoreCase("----")) &&
                        (sprice.equalsIgnoreCase("0") || sprice.equalsIgnoreCase("----")) && count < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bprice = getDefaultPriceText('0');
                    sprice = getDefaultPriceText('1');
                    count++;
                }
                // The query is sent only when the loop ended with count below 10; a contract whose
                // prices stay "0" or "----" through ten re-reads gets none.
                if(count < 10) {
                    if(stockRecord != null) {
                        requestKMSL(bprice, sprice, stockRecord, orderFlag);
                    }
                }
            }
        }, delayMills);
    }

    // delay in ms before the sellable/buyable volume is requested again for an order; 0 means none
    private long getKmslDelay(JSONObject jsonObject, PbStockRecord stockRecord2) {
        // A non-empty first character of field 127 other than '0' gives 2000 ms outright.
        char tempOrderfalg = '0';
        String tempOrderfalgStr = jsonObject.getAsString("127");
        if (tempOrderfalgStr != null && tempOrderfalgStr.length() > 0) {
            tempOrderfalg = tempOrderfalgStr.charAt(0);
        }
        if ('0' != tempOrderfalg && tempOrderfalg != '\0') {
            return 2 * 1000;
        }
        // Field 117 equal to 0 takes the first branch; the order price (field 129) is compared
        // with the last price (field 5) and the average trade price, with 0.00009 as the equality
        // tolerance and an average of 0 ignored.
        String buySellFlag = jsonObject.getAsString("117");
        boolean isSell = (PbSTD.StringToValue(buySellFlag) == 0);
        float orderPrice = PbSTD.StringToValue(jsonObject.getAsString("129"));
        float nowPrice =  PbViewTools.getPriceByFieldNo(5, stockRecord2);
        float chengbenjia = (float) stockRecord2.HQRecord.currentCJAveragePrice;

        // First branch, used when the first sellPrice is at least 1: an order price more than the
        // tolerance above the last price or the average gives 1000, and one within the tolerance
        // gives 1000 only when currentCJ is above 0. For example order 401.0 against last 400.5
        // differs by 0.5 and returns 1000.
        if (isSell) {
            if (stockRecord2.HQRecord.sellPrice[0] >= 1){
                if (orderPrice-nowPrice > 0.00009f){
                    return 1000;
                }else if (orderPrice-chengbenjia > 0.00009f && chengbenjia != 0){
                    return 1000;
                }
                else if ((orderPrice-nowPrice <= 0.00009f && orderPrice-nowPrice > -0.00009f)
                        ||((orderPrice-chengbenjia <= 0.00009f && orderPrice-chengbenjia > -0.00009f) && chengbenjia != 0)){
                    if (stockRecord2.HQRecord.currentCJ > 0) {
                        return 1000;
                    }
                }
            }
        } else {
            // The second branch mirrors the first with the differences reversed and the first
            // buyPrice checked instead.
            if (stockRecord2.HQRecord.buyPrice[0] >= 1) {
                if (nowPrice-orderPrice > 0.00009f){
                    return 1000;
                }else if (chengbenjia-orderPrice > 0.00009f && chengbenjia != 0){
                    return 1000;
                }
                else if ((nowPrice-orderPrice <= 0.00009f && nowPrice-orderPrice > -0.00009f)
                        ||((chengbenjia-orderPrice <= 0.00009f && chengbenjia-orderPrice > -0.00009f) && chengbenjia != 0)){
                    if (stockRecord2.HQRecord.currentCJ > 0) {
                        return 1000;
                    }
                }

            }
        }
        // 0 means no refresh is scheduled.
        return 0;
    }

    private void stopKmslTimer() {
        if(kmslTimer != null) {
            kmslTimer.cancel();
        }
        kmslTimer = null;
    }

    //更新显示的持有数
    private void updateHoldCountView() {
        // Without a contract all eight labels are hidden.
        if(stockRecord == null) {
            buyText.setVisibility(View.INVISIBLE);
            labelTwo.setVisibility(View.INVISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.INVISIBLE);
            labelSix.setVisibility(View.INVISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            return;
        }
        // Sums the volumes of the current contract's holding rows, split by field 112: nonzero
        // rows go to theBuyHoldVolume, zero rows to theSellHoldVolume.
        JSONArray tableList = (JSONArray) jsonRequest.get("data");
        if (tableList == null) {
            return;
        }
        JSONArray itemsTemp = (JSONArray) tableList.clone();
        int theBuyHoldVolume = 0;
        int theSellHoldVolume = 0;
        for (int i=0; i < itemsTemp.size(); i++) {
            JSONObject itemData = (JSONObject) itemsTemp.get(i);
            String contractID = itemData.getAsString("63");
            String tradeMarketID = itemData.getAsString("54");
            String strHold = itemData.getAsString("112");
            StringBuffer CurContractID = new StringBuffer();
            int MarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketID, contractID, CurContractID,
                    null);
            // Rows are matched after mapping their trade market and code to quote values,
            // comparing code ignoring case and market exactly.
            if (stockRecord.ContractID.equalsIgnoreCase(CurContractID.toString())
                    && stockRecord.MarketID == MarketID) {
                double dTemp = PbSTD.StringToValue(strHold);
                boolean isSell = (dTemp == 0);

                String sTempVol = itemData.getAsString("137");
                //==============平今和平昨
                int pingjinpingzuo = 2;
                // Close-today flag from field 503 where the market supports it; 1 selects
                // GetJCDJSL instead of GetDJSL when the placeholder volume is recomputed.
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarketID)) {//平今和平昨
                    String str503 = itemData.getAsString("503");
                    pingjinpingzuo = str503 != null ? Integer.valueOf(str503) : 2;
                }

                // placeholder volume: recompute it from field 135 minus the frozen volume
                if ((sTempVol != null) && (sTempVol.equalsIgnoreCase("-99999999"))) {
                    String sTempVol2 = itemData.getAsString("135");
                    // For example field 135 of 5 with 2 frozen gives 3; a negative result is held
                    // at 0.
                    int vol2 = Integer.valueOf(sTempVol2);
                    int iTempValue = 0;
                    if(pingjinpingzuo != 1){
                        iTempValue = vol2 - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractID, tradeMarketID, isSell,0);
                        if(iTempValue < 0) {
                            iTempValue = 0;
                        }
                    }else{
                        iTempValue = vol2 - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractID, tradeMarketID, isSell,0);
                        if(iTempValue < 0) {
                            iTempValue = 0;
                        }
                    }
                    sTempVol = PbSTD.IntToString(iTempValue);
                }

                if (!isSell) {
                    theBuyHoldVolume += Integer.valueOf(sTempVol);
                } else {
                    theSellHoldVolume += Integer.valueOf(sTempVol);
                }
            }
        }
        // Spot contracts and mode 204 show buyText, labelTwo, labelFive and labelSix; 205 shows
        // the other four; 203 depends on positionTab. limitDownTextView and maxSellingText always
        // get the two holding sums, replacing any tradable volume updateKMSLView had put there.
        if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            buyText.setVisibility(View.VISIBLE);
            labelTwo.setVisibility(View.VISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.VISIBLE);
            labelSix.setVisibility(View.VISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 205) {
            buyText.setVisibility(View.INVISIBLE);
            labelTwo.setVisibility(View.INVISIBLE);
            buyPriceText.setVisibility(View.VISIBLE);
            closePriceTextView.setVisibility(View.VISIBLE);
            labelFive.setVisibility(View.INVISIBLE);
            labelSix.setVisibility(View.INVISIBLE);
            limitDownTextView.setVisibility(View.VISIBLE);
            maxSellingText.setVisibility(View.VISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 204) {
            buyText.setVisibility(View.VISIBLE);
            labelTwo.setVisibility(View.VISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.VISIBLE);
            labelSix.setVisibility(View.VISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 203) {
            // positionTab 0 shows the same four as 204, 3 the same as 205, 1 and 2 a mix of two
            // from each; 13, 14 and any other value return without changing visibility.
            if(positionTab == 0) {
                buyText.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.INVISIBLE);
                closePriceTextView.setVisibility(View.INVISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                labelSix.setVisibility(View.VISIBLE);
                limitDownTextView.setVisibility(View.INVISIBLE);
                maxSellingText.setVisibility(View.INVISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 3) {
                buyText.setVisibility(View.INVISIBLE);
                labelTwo.setVisibility(View.INVISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                closePriceTextView.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.INVISIBLE);
                labelSix.setVisibility(View.INVISIBLE);
                limitDownTextView.setVisibility(View.VISIBLE);
                maxSellingText.setVisibility(View.VISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 1) {
                buyText.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.INVISIBLE);
                buyPriceText.setVisibility(View.INVISIBLE);
                closePriceTextView.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                labelSix.setVisibility(View.INVISIBLE);
                limitDownTextView.setVisibility(View.INVISIBLE);
                maxSellingText.setVisibility(View.VISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 2) {
                buyText.setVisibility(View.INVISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                closePriceTextView.setVisibility(View.INVISIBLE);
                labelFive.setVisibility(View.INVISIBLE);
                labelSix.setVisibility(View.VISIBLE);
                limitDownTextView.setVisibility(View.VISIBLE);
                maxSellingText.setVisibility(View.INVISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else {
                return;
            }
        } else {
            return;
        }

    }

    /**
     * Writes the contract code and name unless keepTitle is set; with resetOrder and a contract it
     * also refreshes the price labels, sets the quantity (amount, or DefaultOrderCount_GJS when
     * empty), clears FOK, locates the contract in codeInfoList and resets the mode radios;
     * decimalDigits then follows the contract.
     */
    public void updateHQView(String amount, boolean resetOrder, boolean keepTitle) {
        if (stockRecord != null) {
            PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, 0);
            if (!keepTitle) {
                chooseOptionText.setText(stockRecord.ExchContractID);
                autoScaleTextView.setText(stockRecord.ContractName);
            }
        } else if (!keepTitle) {
            chooseOptionText.setText("");
        }
        if (stockRecord != null && resetOrder) {
            updateOrderPriceBtn();
            if (amount.isEmpty()) {
                int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
                amount = String.valueOf(defaultCount);
            }
            amountEdit.setText(amount);
            mbFok = false;
            setFokChecked(mbFok);
            // defaultBuyOpenCode goes back to 201 before showModeByStock, so a spot contract
            // starts on the buy radio.
            locateCodeIndex(new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID));
            defaultBuyOpenCode = 201;
            showModeByStock(stockRecord);
        } else {
            updateOrderPriceBtn();
        }
        if (stockRecord != null) {
            decimalDigits = stockRecord.PriceDecimal;
        }
    }

    private void updateKcView() {
        if(kcView != null) {
            kcView.updateData();
        }
    }

    /**
     * Fills the preferred price mode, the step labels and the default quantity; the preference
     * index is used both as lastPriceIndex and as an index into sKjbjTypesSH, and
     * setPriceEditContent then sets lastPriceIndex again from the mode table.
     */
    public void setInitPriceAndVolume() {
        priceEdit.setText("");
        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        addNumViewA.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        addNumViewB.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
        updateOrderPriceBtn();
        int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        amountEdit.setText(String.valueOf(defaultCount));
    }

    /**
     * Each radio maps to one state change: the direction group sets defaultBuyOpenCode and enables
     * one order button, the second group sets defaultSellOpenCode and redraws the holding labels,
     * and the view group switches the bottom view.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.pb_gjs_xhzd_radio){// XH - ZD
            defaultBuyOpenCode = 200;
            return;
        } else if(checkedId == R.id.pb_gjs_xhmr_radio){//XH - MR
            defaultBuyOpenCode = 201;
            buyOpenView.setEnabled(true);
            quantitySectionView.setEnabled(false);
            return;
        } else if(checkedId == R.id.pb_gjs_xhmc_radio) {//XH - MC
            defaultBuyOpenCode = 202;
            buyOpenView.setEnabled(false);
            quantitySectionView.setEnabled(true);
            return;
        } else if(checkedId == R.id.pb_gjs_yqzd_radio) {//YQ - ZD
            defaultSellOpenCode = 203;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_yqkc_radio) {//YQ - KC
            defaultSellOpenCode = 204;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_yqpc_radio) {//YQ - PC
            defaultSellOpenCode = 205;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_wd_radio) {//JZJE - WD
            switchBottomView(0, true);
            return;
        } else if(checkedId == R.id.pb_gjs_cc_radio) {//JZJE - CC
            switchBottomView(1, true);
            return;
        } else if(checkedId == R.id.pb_gjs_kc_radio) {//JZJE - KC
            switchBottomView(2, true);
            return;
        } else if(checkedId == R.id.pb_gjs_zs_radio) {//JZJE - ZS
            switchBottomView(3, true);
            return;
        } else if(checkedId == R.id.pb_gjs_zx_radio) {//JZJE - ZX
            switchBottomView(4, true);
            return;
        }

    }

    /**
     * Queries ticks for the current contract with parameters "4" -1, "5" baseOffset and "6" 1; the
     * reply, matched through requestIds[3], replaces dealRecords.
     */
    private void requestTick() {

        PbJSONObject paraObj = new PbJSONObject();
        paraObj.put("4", "-1", false);
        paraObj.put("5", String.valueOf(baseOffset), false);
        paraObj.put("6","1",false);
        String strJson = paraObj.getString();

        if (hqModule.mModuleObj != null && stockRecord != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(accountType, accountIndex, stockRecord.MarketID, stockRecord.ContractID, strJson);
        }
    }

    /**
     * Subscribes quotes for the given contract, every held contract and every self-stock entry, in
     * that order; a non-null currentHQInfo also becomes codeInfo.
     */
    private void subscribeHQ(PbCodeInfo currentHQInfo, ArrayList<PbCodeInfo> selfCodeList) {

        if (selfCodeList == null) {
            selfCodeList = new ArrayList<PbCodeInfo>();
        }
        if (currentHQInfo != null) {
            codeInfo = currentHQInfo;
            selfCodeList.add(currentHQInfo);
        }

        // Holdings are re-read here, so accountJson is refreshed by every subscription.
        accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (accountJson != null) {
            JSONArray holdList = (JSONArray) accountJson.get("data");
            if (holdList != null) {
                for (int i = 0; i < holdList.size(); i++) {
                    JSONObject itemData = (JSONObject) holdList.get(i);
                    String tradeMarketID = itemData.getAsString("54");
                    String contractString = itemData.getAsString("63");
                    StringBuffer CurContractID = new StringBuffer();
                    int MarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketID, contractString, CurContractID, null);
                    boolean isNew = true;
                    // the loop bound is 0, so every held contract is added
                    for (int k = 0; k < 0; k++) {
                        if (MarketID == selfCodeList.get(k).MarketID && CurContractID.toString().equalsIgnoreCase(selfCodeList.get(k).ContractID)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew == true) {
                        selfCodeList.add(new PbCodeInfo((short) MarketID, CurContractID.toString()));
                    }
                }
            }
        }
        selfCodeList.addAll(PbSelfStockManager.getInstance().getSelfStockList());

        // Each entry is a JSON string with "2" the market and "3" the code; the array goes under
        // key "1" of the request parameter.
        PbJSONArray fieldArray = new PbJSONArray();
        for (int i = 0; i < selfCodeList.size(); i++) {
            PbCodeInfo selfstock = (PbCodeInfo) selfCodeList.get(i);
            PbJSONObject subobj = new PbJSONObject();
            subobj.put("2", PbSTD.IntToString(selfstock.MarketID), false);
            subobj.put("3", selfstock.ContractID, false);
            fieldArray.add(subobj.getString());
        }


        PbJSONObject paraObj = new PbJSONObject();
        String strOption = fieldArray.getString();
        paraObj.put("1", strOption, true);
        String strNewJson = paraObj.toJSONString();


        if (hqModule.mModuleObj != null) {
            // No request is made without a quote module.
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(accountType, accountIndex, 0, strNewJson);
        }


    }

    private void updateTrendView() {
        if(trendFiveView != null) {
            trendFiveView.updateData(stockRecord);
        }
    }

    /**
     * Takes the current option from PbGlobalData when set, loads its quote record, or builds one
     * from the name table when the cache has none, then resets the price step and volumes and
     * schedules a volume query.
     */
    public void updateOptionDataForResume() {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            codeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (codeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
            if (success) {
                stockRecord = record;
                subscribeHQ(codeInfo, null);

                loadPriceStep();
                clearCountViews();
            } else {
                loadRecordFromNameTable(codeInfo);

                loadPriceStep();
                clearCountViews();
            }
        }

        startKmslTimer(100);
    }

    /**
     * As updateOptionDataForResume, except that separating false also puts back the preferred
     * price mode before loading and schedules a volume query after; true leaves both alone.
     */
    public void updateOptionData(boolean separating) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            codeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (!separating) {
            lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultOrderMode_GJS", 0);
            chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultOrderMode_CHAOYI_GJS", false);
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);

        }
        if (codeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
            if (success) {
                stockRecord = record;
                subscribeHQ(codeInfo, null);

                loadPriceStep();
                clearCountViews();
            } else {
                loadRecordFromNameTable(codeInfo);

                loadPriceStep();
                clearCountViews();
            }
        }

        if (!separating) {
            startKmslTimer(100);
        }
    }

    /**
     * Zeroes the four tradable volumes and shows the empty placeholder in their labels; called
     * whenever price or contract changes so old volumes are not shown.
     */
    private void clearCountViews() {
        if (columnWidths != null) {
            columnWidths[0] = 0;
            columnWidths[1] = 0;
            columnWidths[2] = 0;
            columnWidths[3] = 0;
        }
        labelFive.setText(getResources().getString(R.string.IDS_QH_NULL));
        labelSix.setText(getResources().getString(R.string.IDS_QH_NULL));

        limitDownTextView.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellingText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    // Builds the stock record from the name table when no quote data is cached yet
    private void loadRecordFromNameTable(PbCodeInfo code) {
        if (code == null)
            return;

        // Returns at once when the quote cache already has the contract.
        PbStockRecord record = new PbStockRecord();
        boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, code.MarketID, code.ContractID, false);
        if (success)
            return;

        // Linear scan of the market's name table for the matching code, ignoring case; the copied
        // fields give a record usable for price steps and order codes before any quote arrives.
        PbNameTable ntbl = PbHQDataManager.getInstance().getNameTable(code.MarketID);
        if (ntbl != null) {
            int num = ntbl.getNum(code.MarketID);
            for (int i = 0; i < num; i++) {
                PbNameTableItem item = ntbl.getItemData(i);
                if (item == null)
                    continue;

                if (item.MarketID == code.MarketID
                        && code.ContractID.equalsIgnoreCase(item.ContractID)) {
                    stockRecord = record;
                    stockRecord.PriceDecimal = item.PriceDecimal;
                    stockRecord.PriceRate = item.PriceRate;
                    stockRecord.VolUnit = item.VolUnit;
                    stockRecord.ContractName = item.ContractName;
                    stockRecord.ContractID = item.ContractID;
                    stockRecord.MarketID = item.MarketID;
                    stockRecord.GroupCode = item.GroupCode;
                    stockRecord.GroupOffset = item.GroupOffset;
                    stockRecord.ExchContractID = item.ExchContractID;
                    stockRecord.GroupOffset = item.GroupOffset;
                    stockRecord.GroupFlag = item.GroupFlag;
                    break;
                }
            }
        }

        if (stockRecord == null)
            return;

        // Market code, trade fields, session start and end (four entries each) and the group flag
        // come from the market info; addRecord then stores the record so later getData calls for
        // this contract succeed.
        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
        PbMarketBasicInfo marketBasicInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
        if (marketBasicInfo != null) {
            stockRecord.MarketCode = marketBasicInfo.Code;
        }
        if (groupInfo != null) {
            stockRecord.TradeFields = groupInfo.TradeFields;
            PbSTD.memcpy(stockRecord.Start, groupInfo.Start, 4);
            PbSTD.memcpy(stockRecord.End, groupInfo.End, 4);
            stockRecord.GroupFlag = groupInfo.Flag;
        } else {
            PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) stockRecord.HQRecord.MarketID
                    + ",code=" + stockRecord.HQRecord.ContractID);
        }

        PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
    }

    /**
     * Reloads the contract and funds, redraws holdings when they are shown, and redraws and
     * re-requests the trend when the trend line is shown.
     */
    public void updateAllData() {
        updateOptionDataForResume();
        updateZJData();

        if (viewSwitcherStep == 1) {
            updateChiCang(true);
        }
        if (viewSwitcherStep == 3 && trendLineView != null) {
            trendLineView.updateData(stockRecord, null);
            trendLineView.updateAllView();
            requestTrend();
        }
    }

    /**
     * Replaces accountJson2 with the latest funds from the trade data.
     */
    public void updateZJData() {
        if (accountJson2 == null) {
            accountJson2 = new JSONObject();
        }
        accountJson2 = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * Re-reads holdings, clones them into jsonRequest and pushes them to the hold view. showCross
     * also rewrites field 244 from the step option list and resubscribes quotes; the hold view
     * gets the flag as its second argument.
     */
    public void updateChiCang(boolean showCross) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        accountJson = tradeData.GetHoldStock();
        if (accountJson == null) {
            return;
        }
        jsonRequest = (JSONObject) accountJson.clone();
        if (showCross) {
            detailHoldListJustMSSL();
        }

        if (holdView != null) {
            if (showCross) {
                holdView.updateData(jsonRequest, true, false);
                subscribeHQ((PbCodeInfo) null, (ArrayList<PbCodeInfo>) null);
            } else {
                holdView.updateData(jsonRequest, false, false);
            }
        }
    }

    /**
     * Switches the bottom area to view 0-4, creating each view on first use; asking for the index
     * already chosen does nothing, and updateView false records the choice without changing the
     * flipper.
     */
    private void switchBottomView(int viewSwitcherIndex, boolean updateView) {
        switch (viewSwitcherIndex) {
            case 0: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (trendFiveView == null)
                        trendFiveView = new PbGJSTrendFiveView(mActivity, messageHandler);
                    int viewHeight = 0;
                    View fragment_up = mView.findViewById(R.id.fragment_up);
                    fragment_up.getLayoutParams();
                    viewHeight = fragment_up.getHeight();
                    // When the upper area is at least 200 dp tall, the five-level view is set to
                    // 200 dp and the flipper measures all children.
                    if (PbViewTools.px2dip(mActivity, viewHeight) >= 200) {
                        int hs = PbViewTools.dip2px(mActivity, 200);
                        viewFlipper.setMeasureAllChildren(true);
                        trendFiveView.getLayoutParams().height = hs;
                    }
                    updateTrendView();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, trendFiveView);
                }
                break;
            }
            case 1: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (holdView == null) {
                        holdView = new PbQhCCView(mActivity, messageHandler);
                    }
                    // Switching to holdings asks for fresh holdings.
                    requestHoldStock(null, null);
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, holdView);
                }
                break;
            }
            case 2: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (kcView == null)
                        kcView = new PbGjsKCView(mActivity, messageHandler);
                    kcView.updateData();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, kcView);
                }
                break;
            }
            case 3: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (trendLineView == null)
                        trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
                    // The trend line is created once with fixed flags, hides its text row, gets
                    // the current contract and then asks for trend data.
                    trendLineView.layoutTrendText.setVisibility(View.GONE);
                    trendLineView.updateData(stockRecord, null);
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, trendLineView);
                    requestTrend();
                }
                break;
            }
            case 4: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (selfView == null)
                        selfView = new PbGjsSelfView(mActivity, messageHandler);
                    selfView.updateData();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, selfView);
                }
                break;
            }
        }
    }

    /**
     * Swaps the flipper's single child: add the new view as second, show it, then remove the old
     * one at index 0. Asking for the step already shown does nothing.
     */
    private void showFlipperView(int newSwitcherStep, View newContent) {
        if (newSwitcherStep == viewSwitcherStep) {
            return;
        }
        viewFlipper.addView(newContent);
        viewSwitcherStep = newSwitcherStep;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    /**
     * Translates a price-type text into lastPriceIndex using the table for the market's category
     * and puts the text, or in chaoYi mode its chaoYi form, into priceEdit; then enables or
     * disables the limit-price controls. Text not found in the table, or empty, means a typed
     * price (-1).
     */
    public void setPriceEditContent(String t) {
        if (null != stockRecord) {
            // Market IDs map to categories 2 to 7 through these fixed lists; unlisted IDs leave
            // pendingCount unchanged.
            if (stockRecord.MarketID == 1021 || stockRecord.MarketID == 1091) {
                pendingCount = 3;
            } else if (stockRecord.MarketID == 1020 || stockRecord.MarketID == 1090) {
                pendingCount = 2;
            } else if (stockRecord.MarketID == 2000 || stockRecord.MarketID == 2001 || stockRecord.MarketID == 2090
                    || stockRecord.MarketID == 21001 || stockRecord.MarketID == 21005 || stockRecord.MarketID == 22001) {
                pendingCount = 4;
            } else if (stockRecord.MarketID == 2100 || stockRecord.MarketID == 2101 || stockRecord.MarketID == 2102
                    || stockRecord.MarketID == 2190 || stockRecord.MarketID == 21002 || stockRecord.MarketID == 21006) {
                pendingCount = 5;
            } else if (stockRecord.MarketID == 21003 || stockRecord.MarketID == 2200 || stockRecord.MarketID == 21007
                    || stockRecord.MarketID == 2201 || stockRecord.MarketID == 2290 || stockRecord.MarketID == 2202) {
                pendingCount = 6;
            } else if (stockRecord.MarketID == 21004 || stockRecord.MarketID == 2300 || stockRecord.MarketID == 2390) {
                pendingCount = 7;
            }
        }

        // IsHave returns the text's index in the type table or a negative value; the mode table at
        // that index gives lastPriceIndex.
        if (3 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSZ[index];
            }
        } else if (2 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSH[index];
            }
        } else if (4 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSHQH[index];
            }
        } else if (5 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeDLQH[index];
            }
        } else if (6 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeZZQH[index];
            }
        } else if (7 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeZJQH[index];
            }
        }

		// chaoYi mode shows the sKjbjTypesSH entry for the current mode with its last character
		// replaced by chaoYiLabel, whatever text was passed; a three-character entry, for example,
		// keeps its first two characters and gains the label.
		if (chaoYiMode) {
			t = PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex];
			t = t.substring(0, t.length() - 1) + chaoYiLabel;
		}
        priceEdit.setText(t);
		// Typed price, modes 0-2 and chaoYi count as limit prices: FOK/FAK and the price steppers
		// are enabled and the popup goes back to item 0. Other modes count as market prices: FOK
		// and FAK are cleared and disabled and the steppers are disabled.
		if ( lastPriceIndex == -1 || lastPriceIndex == 0 || lastPriceIndex == 1 || lastPriceIndex == 2 || chaoYiMode  ) {
            labelTextView.setText(mActivity.getResources().getString(
                    R.string.IDS_QHXianJiaWeitTuo));
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setFoKEnabled(true);
                codePriceKeyBoard.setFaKEnabled(true);
            }

            if (popPriceType != null) {
                popPriceType.setCurrentSelected(0);
                if (popPriceType.isShowing()) {
                    popPriceType.dismiss();
                }
            }
            buyRowView.setEnabled(true);
            addPriceView.setEnabled(true);
        } else {
            labelTextView.setText(mActivity.getResources().getString(
                    R.string.IDS_QHShiJiaWeitTuo));

            mbFok = false;
            mbFak = false;
            setFokChecked(mbFok);
            setFakChecked(mbFak);
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setFoKEnabled(false);
                codePriceKeyBoard.setFaKEnabled(false);
            }
            buyRowView.setEnabled(false);
            addPriceView.setEnabled(false);
        }
    }

    /**
     * Works out the holding layout for the current contract, shows the buy and sell reference
     * prices for the price mode, and finally redraws the holding labels. Without a contract both
     * price labels show "----".
     */
    public void updateOrderPriceBtn() {
        if (stockRecord == null) {
            availableTextView.setText("----");
            maxTextView.setText("----");
            return;
        }

        // positionTab: 1 = only zero-price holdings, 2 = only priced holdings, 3 = both
        positionTab = 0;
        JSONArray array = (JSONArray) jsonRequest.get("data");

        // isClose: 0 / 1 from the holdings' close-today flag, 2 when they are mixed
        int isClose = -1;
        if (array != null) {
            // Only rows of the current contract count. The first sets positionTab to 1 or 2 and
            // isClose from its field 503; later rows of the same kind fold their 503 flag into
            // isClose, and one of the other kind makes positionTab 3 and ends the loop.
            for (int i = 0; i < array.size(); i++) {
                JSONObject aItem = (JSONObject) array.get(i);
                String contractID = aItem.getAsString("63");
                String tradeStock = aItem.getAsString("54");
                StringBuffer contractCode = new StringBuffer();
                int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        tradeStock, contractID, contractCode, null);
                if (marketID == stockRecord.MarketID
                        && contractCode.toString().equalsIgnoreCase(
                        stockRecord.ContractID)) {
                    String sPrice = aItem.getAsString("112");
                    float price = PbSTD.StringToValue(sPrice);
                    boolean isPingKouCC = false;
                    char cPingJin = '2';
                    // Field 503 is only read for markets that support close-today; elsewhere
                    // cPingJin stays '2', so isClose never becomes 2.
                    if (PbTradeData.IsTradeMarketSupportPingJin(tradeStock)) {

                        String pingJin = aItem.getAsString("503");
                        if (pingJin != null) {
                            cPingJin = pingJin.charAt(0);
                        }
                    }
                    if (price == 0) {
                        isPingKouCC = true;
                    } else {
                        isPingKouCC = false;
                    }
                    if (positionTab == 0) {
                        positionTab = isPingKouCC ? ++positionTab : (positionTab += 2);
                        isClose = cPingJin == '1' ? 1 : 0;
                        continue;
                    }

                    if (positionTab == 2) {
                        if (isPingKouCC == false) {
                            if (isClose == 0) {
                                if (cPingJin == '2') {
                                    isClose = 0;
                                } else if (cPingJin == '1') {
                                    isClose = 2;
                                }
                            } else if (isClose == 1) {
                                if (cPingJin == '2') {
                                    isClose = 2;
                                } else if (cPingJin == '1') {
                                    isClose = 1;
                                }
                            }
                        } else {
                            positionTab = ++positionTab;
                        }
                    } else if (positionTab == 1) {
                        if (isPingKouCC) {
                            if (isClose == 0) {

                                if (cPingJin == '2') {
                                    isClose = 0;
                                } else if (cPingJin == '1') {
                                    isClose = 2;
                                }
                            } else if (isClose == 1) {
                                if (cPingJin == '2') {
                                    isClose = 2;
                                } else if (cPingJin == '1') {
                                    isClose = 1;
                                }
                            }
                        } else {
                            positionTab = positionTab += 2;
                        }
                    }

                    if (positionTab == 3) {
                        break;
                    }
                }
            }
        }

        // Rows of one kind with differing close-today flags add 12. For example two priced rows
        // with 503 flags '2' then '1' give positionTab 2 and isClose 0 then 2, so positionTab
        // becomes 14; 13 and 14 keep the previous selectedTabIndex.
        if (isClose == 2 && (positionTab == 1 || positionTab == 2)) {
            positionTab += 12;
        }

        switch (positionTab) {
            case 0:
                selectedTabIndex = 0;
                break;
            case 1:
                selectedTabIndex = 2;
                break;
            case 2:
                selectedTabIndex = 1;
                break;
            case 3:
                selectedTabIndex = 3;
                break;
        }

        // A selected holding row overrides selectedTabIndex: 1 for a priced row, 2 for a
        // zero-price row.
        if (currentIndex >= 0) {
            if (array != null && currentIndex < array.size()) {
                if (positionTab != 0) {
                    JSONObject aItem = (JSONObject) array.get(currentIndex);
                    String sPrice = aItem.getAsString("112");
                    float price = PbSTD.StringToValue(sPrice);
                    boolean isPingKouCC = false;
                    if (price == 0) {
                        isPingKouCC = true;
                    } else {
                        isPingKouCC = false;
                    }
                    char cPingJin = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(aItem.getAsString("54"))) {
                        String pingJin = aItem.getAsString("503");
                        if (pingJin != null) {
                            cPingJin = pingJin.charAt(0);
                        }
                    }
                    if (cPingJin == '2') {
                        isRefreshing = false;
                    } else if (cPingJin == '1') {
                        isRefreshing = true;
                    }
                    else {
                        isRefreshing = false;
                    }
                    if (!isPingKouCC) {
                        selectedTabIndex = 1;
                    } else {
                        selectedTabIndex = 2;
                    }
                }
            }
        }
        if (positionTab == 0)
            isRefreshing = false;

        // For modes other than 0-2 the labels show the price from getDefaultPriceText, or "--"
        // when it is empty.
        String seperator = getDefaultPriceText(firstSeparatorChar);
        String t1 = "0";
        String t2 = "";
        // Mode 0 shows field 73 then 72, mode 1 field 5 twice, mode 2 field 72 then 73.
        if (lastPriceIndex == 0 && !chaoYiMode ) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 73);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 72);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (lastPriceIndex == 1 && !chaoYiMode) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 5);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 5);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (lastPriceIndex == 2 && !chaoYiMode) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 72);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (!chaoYiMode) {
            t1 = seperator.isEmpty() ? "--" : seperator;
            availableTextView.setText(t1);
            maxTextView.setText(t1);
        } else {
            t1 = "";
            t2 = "";
            if (lastPriceIndex == 0) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 73);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 72);
            }
            else if (lastPriceIndex == 1) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 5);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 5);
            }
            else if (lastPriceIndex == 2) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 72);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            }

			t1 = t1.isEmpty() ? "--" : t1;
			t2 = t2.isEmpty() ? "--" : t2;
			availableTextView.setText(t1);
			maxTextView.setText(t2);
		}
        // Always ends by redrawing the holding labels with the new positionTab.
        updateHoldCountView();
    }

    /**
     * Sets codeListIndex to the first entry matching market and code, ignoring case in the code.
     */
    private void locateCodeIndex(PbCodeInfo code) {
        int size = codeInfoList.size();
        for (int i = 0; i < size; i++) {
            PbCodeInfo item = codeInfoList.get(i);
            if (item.MarketID == code.MarketID && item.ContractID.equalsIgnoreCase(code.ContractID)) {
                codeListIndex = i;
                return;
            }
        }
    }

    // '1' for price mode 9, '0' otherwise
    private char getMarketOrderFlag() {
        // Passed as the last argument of Request_WT and Request_KMSL; '1' also lets startKmslTimer
        // skip waiting for a quote price.
        if (lastPriceIndex == 9) {
            return '1';
        }
        return '0';
    }

    /**
     * Routes the contract text to the popup, the price and amount steppers, the two order buttons
     * (100 buy, 101 sell) and the detail arrow; the price-type row does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gjs_jy_option_choose) {
            showChooseOptionPopupWindow();
        } else if (v.getId() == R.id.pb_jy_qq_price_type) {
            // 价格类型按钮不做处理
        } else if (v.getId() == R.id.qq_reduceprice) {
            if (stockRecord == null) {
                return;
            }

            // The base price is the typed text, or in a mode the quote price
            // getPriceTextWithFlag('0', false) picks, which prefers field 72 over 73 in modes 0
            // and 2; a mode with no price shows a toast and stops.
            String szWTJG;
            if (lastPriceIndex == -1 && !chaoYiMode) {
                szWTJG = priceEdit.getText().toString();
            } else {
                szWTJG = getPriceTextWithFlag('0', false);
                if (szWTJG.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // One priceStep down at decimalDigits places; the result becomes a typed price, so the
            // mode is set to -1 and the volumes re-queried.
            String szPrice = PbViewTools.getPriceByStep(szWTJG, priceStep, false, decimalDigits);
            priceEdit.setText(szPrice);

            lastPriceIndex = -1;
            setOrderMode(-1);
            updateOrderPriceBtn();

            clearCountViews();

            startKmslTimer(100L);
        } else if (v.getId() == R.id.qq_addprice) {
            if (stockRecord == null) {
                return;
            }
            String szWTJG;
            if (lastPriceIndex == -1 && !chaoYiMode) {
                szWTJG = priceEdit.getText().toString();
            } else {
                // Stepping up starts from getPriceTextWithFlag('1', true), which prefers field 73
                // over 72 in modes 0 and 2.
                szWTJG = getPriceTextWithFlag('1', true);
                if (szWTJG.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(szWTJG, priceStep, true, decimalDigits));

            lastPriceIndex = -1;
            setOrderMode(-1);
            updateOrderPriceBtn();

            clearCountViews();

            startKmslTimer(100L);
        } else if (v.getId() == R.id.qq_reduceamount) {
            if (stockRecord == null) {
                return;
            }
            String szWTSL = this.amountEdit.getText().toString();
            if (szWTSL.length() <= 0) {
                return;
            }
            // A non-integer quantity is parsed as a double and truncated, so "2.7" counts as 2.
            int nVolume = 0;
            try {
                nVolume = Integer.parseInt(szWTSL);
            } catch (Exception e) {
                double nTempValue = Double.parseDouble(szWTSL);
                nVolume = (int) nTempValue;
            }
            // A negative count becomes 0; otherwise amountStep is taken off and the result held at
            // 0. For example "3" with a step of 5 gives 0.
            if (nVolume < 0) {
                this.amountEdit.setText("0");
            } else {
                if ((nVolume -= amountStep) < 0) {
                    nVolume = 0;
                }
                this.amountEdit.setText(String.valueOf(nVolume));
            }
        } else if (v.getId() == R.id.qq_addamount) {
            if (stockRecord == null) {
                return;
            }
            String szWTSL = this.amountEdit.getText().toString();
            if (szWTSL.length() <= 0) {
                return;
            }

            // The plus stepper parses the same way and adds amountStep; an empty field is left
            // empty.
            int nVolume = 0;
            try {
                nVolume = Integer.parseInt(szWTSL);
            } catch (Exception e) {
                double nTempValue = Double.parseDouble(szWTSL);
                nVolume = (int) nTempValue;
            }
            this.amountEdit.setText(String.valueOf(nVolume + amountStep));
        } else if (v.getId() == R.id.order_buy_in_open) {
            placeOrder(100);
        } else if (v.getId() == R.id.order_sell_in_open) {
            placeOrder(101);
        } else if (v.getId() == R.id.zq_jy_iv_hq_detail) {
            openDetail(codeInfo);
        }
    }

    /**
     * Opens the quote detail page (801001) of codeInfo: the page's contract from the arrow beside it, a
     * position row's from its menu's 行情.
     */
    private void openDetail(PbCodeInfo codeInfo) {
        // Visitors without a token get the register page instead when page 801001 needs login.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }

        // Nothing opens without a contract code and a non-zero market.
        if (codeInfo == null || codeInfo.ContractID == null
                || codeInfo == null || codeInfo.ContractID.isEmpty() || codeInfo.MarketID == 0) {
            return;
        }

        // The name table supplies market, code and group flag for the detail page; without a name
        // table nothing opens.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
        if (nameTable != null) {
            PbNameTableItem nameTableItem = new PbNameTableItem();
            nameTable.getItemData(nameTableItem, codeInfo.MarketID, codeInfo.ContractID);
            Intent intent = new Intent();
            intent.putExtra("market", nameTableItem.MarketID);
            intent.putExtra("code", nameTableItem.ContractID);
            intent.putExtra("groupflag", nameTableItem.GroupFlag);
            intent.putExtra("hideflag", "1");
            intent.putExtra("langflag", "1");

            PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
    }

    //刷新期权数据和行情显示
    public void updateTradeOrderOptionData(String code) {
        updateOptionData(false);
        updateHQView(code, true, false);
    }

    /**
     * Checks price and quantity, chooses the title, direction and open-close flag from tag and
     * mode, then either splits into legs (mode 203) or confirms a single order; with
     * Is_XDCDFS_Set_GJS false it sends without asking.
     */
    private void placeOrder(int tag) {
        if (stockRecord == null) {
            return;
        }
        // Any order attempt counts as activity for the online-time limit.
        PbJYDataManager.getInstance().resetOnlineTime();

        if (priceEdit.getText().toString().isEmpty()) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        String szWTSL = amountEdit.getText().toString();
        if (szWTSL.isEmpty()) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        //设置当前交易标的类型和各个中文信息
        String szTitle = "";
        String szJYLX = "";
        boolean shortOpenFlag = false; //是否自动开平
        // Spot contracts send buy or sell with flag '0'; mode 203 marks the automatic mode, 204
        // opens with '0' and 205 closes with '1'.
        switch (tag) {
            case 100: {   //买入
                if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    szTitle = "确认买入";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入";
                } else if (defaultSellOpenCode == 203) {
                    szTitle = "确认自动买入开仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入开仓";
                    shortOpenFlag = true;
                } else if (defaultSellOpenCode == 204) {
                    szTitle = "确认买入开仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入开仓";
                } else if (defaultSellOpenCode == 205) {
                    szTitle = "确认买入平仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '1';
                    szJYLX = "买入平仓";
                }
            }
            break;
            case 101: {  //卖出
                if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    szTitle = "确认卖出";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出";
                } else if (defaultSellOpenCode == 203) {
                    szTitle = "确认自动卖出开仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出开仓";
                    shortOpenFlag = true;
                } else if (defaultSellOpenCode == 204) {
                    szTitle = "确认卖出开仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出开仓";
                } else if (defaultSellOpenCode == 205) {
                    szTitle = "确认卖出平仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '1';
                    szJYLX = "卖出平仓";
                }
            }
            break;
        }

        if (shortOpenFlag) {
            String szOrderPrice = this.getDefaultPriceText(firstSeparatorChar);

            // Modes 0-2 need a non-zero quote price; a missing one shows an error and sends
            // nothing.
            if ((lastPriceIndex == 0 || lastPriceIndex == 2 || lastPriceIndex == 1)
                    && PbSTD.StringToValue(szOrderPrice) == 0) {

                PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.show();
                return;
            }

            orderPrice = szOrderPrice;
            // A price that reads "市价" is replaced by the label chosen in the price popup.
            if (marketPriceLabel != null && !marketPriceLabel.isEmpty()) {
                if (orderPrice.equalsIgnoreCase("市价")) {
                    orderPrice = marketPriceLabel;
                }
            }

            PbTradeLocalRecord tempRecord = new PbTradeLocalRecord();

            // Trade market, account, seat and trade code are derived from the quote record for the
            // local record.
            String szGDZH = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
            String jyszh_pt = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(szGDZH);
            String szWTXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(szGDZH);

            String szTradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
            String szTradeMarket = szGDZH;

            tempRecord.mMarketCode = szTradeMarket;
            tempRecord.mStockCode = szTradeCode;
            tempRecord.mMMLB = firstSeparatorChar;
            tempRecord.mKPBZ = kpbzFlag;

            tempRecord.mWTSL = amountEdit.getText().toString();
            tempRecord.mWTPrice = orderPrice;
            tempRecord.mGDZH = jyszh_pt;
            tempRecord.mXWH = szWTXWH;
            // Splits the requested volume into close-today, close and open legs from the current
            // holdings.
            fillSplitRecords(tempRecord);

            //不显示确认框，直接自动下单
            boolean is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            // Without confirmation each non-zero leg is sent in the order close-today, close,
            // open; if all three are zero the unsplit record is sent instead.
            if (!is_XDCDFS_Set) {
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
                    //直达平今
                    requestSplitWT(mTradeRecordZDWTPJ);
                }

                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
                    //直达平仓
                    requestSplitWT(mTradeRecordZDWTPC);
                }

                if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
                    //直达委托
                    requestSplitWT(mTradeRecordZDWT);
                }

                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) <= 0
                        && Integer.valueOf(mTradeRecordZDWTPC.mWTSL) <= 0
                        && Integer.valueOf(mTradeRecordZDWT.mWTSL) <= 0) {
                    requestSplitWT(tempRecord);
                }
            } else {
                //需要显示确认弹窗
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                // With confirmation, the dialog lists the non-zero legs and sends them when
                // confirmed.
                confirmAutoNetPosition(tempRecord);
            }
            return;
        }

        // 委托确认弹窗
        String szOrderPrice = this.getDefaultPriceText(firstSeparatorChar);
        // Non-automatic orders go through the same price check before confirmation.
        if ((lastPriceIndex == 0 || lastPriceIndex == 2 || lastPriceIndex == 1)
                && PbSTD.StringToValue(szOrderPrice) == 0) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("无法获取正确的价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        orderPrice = szOrderPrice;
        if (marketPriceLabel != null && !marketPriceLabel.isEmpty()) {
            if (orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPriceLabel;
            }
        }

        // Without confirmation the order goes straight to submitOrderFromInput.
        boolean is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        if (!is_XDCDFS_Set) {
            //不显示确认框，直接下单
            submitOrderFromInput();
            return;
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        // The confirm button carries the action title; when pressed it sends orderPrice as fixed
        // here but reads the quantity from amountEdit at that moment.
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, orderPrice, szWTSL, null)
                .setOptionJYLX(szJYLX)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(szTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitOrderFromInput();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();

    }

    //自动净仓委托确认
    private void confirmAutoNetPosition(final PbTradeLocalRecord recordTrans) {
        String szJYLX = "";
        String szJYLX2 = "";
        String szJYLX3 = "";

        final PbTradeLocalRecord record_1 = new PbTradeLocalRecord();
        final PbTradeLocalRecord record_2 = new PbTradeLocalRecord();

        // Counts the non-zero legs and records which ones in method_flag, then shows a dialog with
        // one, two or three sections.
        int nWTCount = 0;
        int method_flag = 0; //按位标示：0b0100 平今，0b0010 平仓，0b0001 开仓

        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            method_flag |= 0b0100;
            nWTCount++;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            method_flag |= 0b0010;
            nWTCount++;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            method_flag |= 0b0001;
            nWTCount++;
        }

        // With three legs each label follows its leg's direction, and confirming sends
        // close-today, close and open in that order.
        if (nWTCount == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                szJYLX = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                szJYLX = "卖出平今";
            }

            if (mTradeRecordZDWTPC.mMMLB == '0') {
                szJYLX2 = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                szJYLX2 = "卖出平仓";
            }

            if (mTradeRecordZDWT.mMMLB == '0') {
                szJYLX3 = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                szJYLX3 = "卖出开仓";
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(szJYLX)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(szJYLX2)
                    .setKJZD()
                    .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(szJYLX3)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //直达平今为第一组发送
                            requestSplitWT(mTradeRecordZDWTPJ);
                            requestSplitWT(mTradeRecordZDWTPC);
                            requestSplitWT(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }

        // With two legs, record_1 takes the first present in the order close-today, close, open
        // and record_2 the next. For example close 3 and open 2 give method_flag 0b0011, so
        // record_1 is the close leg and record_2 the open leg.
        if (nWTCount == 2) {
            record_1.clear();
            record_2.clear();

            if (method_flag == 0b0110) { //平今&平仓
                record_1.copy(mTradeRecordZDWTPJ);
                record_2.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX2 = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX2 = "卖出平仓";
                }
            } else if (method_flag == 0b0101) { //平今&委托
                record_1.copy(mTradeRecordZDWTPJ);
                record_2.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX2 = "卖出开仓";
                }
            } else if (method_flag == 0b0011) { //平仓&委托
                record_1.copy(mTradeRecordZDWTPC);
                record_2.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX = "卖出平仓";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX2 = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, record_1.mWTPrice, record_1.mWTSL, null).
                    setOptionJYLX(szJYLX)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, record_2.mWTPrice, record_2.mWTSL)
                    .setOptionJYLX_fs(szJYLX2)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitWT(record_1);
                            requestSplitWT(record_2);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }

        // With one leg it alone is shown and sent. If no leg is above zero, none of the branches
        // shows a dialog.
        if (nWTCount == 1) {
            record_1.clear();

            if (method_flag == 0b0100) { //平今
                record_1.copy(mTradeRecordZDWTPJ);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }
            } else if (method_flag == 0b0010) { //平仓
                record_1.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX = "卖出平仓";
                }
            } else if (method_flag == 0b0001) { //委托
                record_1.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, record_1.mWTPrice, record_1.mWTSL, null)
                    .setOptionJYLX(szJYLX)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitWT(record_1);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Adds the live tick to the trend: time is nUpdateTime / 100000 by integer division, so
     * 93015000 gives 930. A tick at the last point's time adds its volume and takes its price; a
     * later one is appended unless more than 1500 points exist; an earlier one is dropped.
     */
    public void setOptionDataForTLine(PbStockRecord optionItem, boolean isHQOption)
    {
        if(!isHQOption) return;
        {
            PbTrendRecord pbTrendRecord = new PbTrendRecord();
            pbTrendRecord.time = optionItem.HQRecord.nUpdateTime/100000;
            pbTrendRecord.volume = optionItem.HQRecord.currentCJ;
            pbTrendRecord.now = optionItem.HQRecord.nLastPrice;
            int trendSize = trendRecords.size();
            if (trendSize == 0 || pbTrendRecord.time >= trendRecords.get(trendRecords.size()-1).time)
            {
                if(trendSize != 0)
                {
                    PbTrendRecord previous = trendRecords.get(trendRecords.size() - 1);
                    if (pbTrendRecord.time <= previous.time)
                    {
                        previous.volume += pbTrendRecord.volume;
                        previous.time = pbTrendRecord.time;
                        previous.now = pbTrendRecord.now;
                        return;
                    }
                }

                if(trendSize > 1500) return;
                trendRecords.add(pbTrendRecord);
            }
        }
    }

    /**
     * Adds the live tick as a deal record, time being nUpdateTime / 1000. The first record needs a
     * non-zero total volume and uses currentCJ; later ones need a time no earlier than the last
     * record and either a larger total or another price, and take the volume difference: totals
     * 1200 then 1250 give 50.
     */
    public void setOptionDataForDeal(PbStockRecord optionItem, boolean isHQOption)
    {
        if(!isHQOption) return;
        PbDealRecord dealRecord = new PbDealRecord();
        dealRecord.time = optionItem.HQRecord.nUpdateTime/1000;
        dealRecord.now = optionItem.HQRecord.nLastPrice;
        dealRecord.totalVolume = optionItem.HQRecord.volume;
        dealRecord.ccl = optionItem.HQRecord.dOpenInterest;
        dealRecord.inoutflag = (byte)optionItem.HQRecord.nTradeDirect;
        if(dealRecords.size() == 0)
        {
            if (optionItem.HQRecord.volume == 0) return;
            dealRecord.volume = optionItem.HQRecord.currentCJ;
            dealRecords.add(dealRecord);
            return;
        }
        else if(dealRecord.time >= dealRecords.get(dealRecords.size()-1).time)
        {
            if (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume
                    || dealRecord.now != dealRecords.get(dealRecords.size() - 1).now)
            {
                dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(dealRecord);
                return;
            }
        }
    }

    /**
     * Picks the self-stock entry at position among those also in codeInfoList, makes it current,
     * and shows it with its holding's available volume as the quantity; a volume of "0" becomes
     * empty so updateHQView uses the default quantity.
     */
    private void selectSelfStockOption(int position)
    {
        clearTransactionLists();
        clearTrendRecords();//清除数据
        ArrayList<PbCodeInfo> tradeOptionItems = new ArrayList<>();
        ArrayList<PbCodeInfo> selfInfos = PbSelfStockManager.getInstance().getSelfStockList();
        // Entries keep the self-stock order; an entry is added once per matching codeInfoList
        // item.
        for(int i = 0;i < selfInfos.size(); i++)
        {
            PbCodeInfo selfOption = selfInfos.get(i);
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(selfOption.MarketID);
            if(table != null)
            {
                PbNameTableItem nameTableItem = new PbNameTableItem();
                table.getItemData(nameTableItem,selfOption.MarketID,selfOption.ContractID);
                if(nameTableItem == null) {
                    return;
                }
                for(PbCodeInfo option : codeInfoList)
                {
                    if(nameTableItem.MarketID == option.MarketID && nameTableItem.ContractID.equalsIgnoreCase(option.ContractID))
                    {
                        tradeOptionItems.add(selfOption);
                    }
                }
            }
        }
        if(position < tradeOptionItems.size()) {
            PbCodeInfo codeInfo = tradeOptionItems.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);

            JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
            if (jsonArray == null)
                return;
            String kkjcsl = "0";
            for (int j = 0; j < jsonArray.size(); j++)
            {
                JSONObject object = (JSONObject) jsonArray.get(j);

                String ContractID = object.getAsString("63");
                String MarketID = object.getAsString("54");

                // The row's market text is compared with the decimal form of the quote market ID.
                if (ContractID.equalsIgnoreCase(codeInfo.ContractID) && MarketID.equalsIgnoreCase(String.valueOf(codeInfo.MarketID))) {
                    kkjcsl = object.getAsString("137");
                    boolean isZeroPrice = PbSTD.StringToValue(object.getAsString("112")) == 0;
                    char pjbz = '2';
                    String PJBZ_str = null;
                    if (PbTradeData.IsTradeMarketSupportPingJin(MarketID)) {
                        PJBZ_str = object.getAsString("503");
                        if (PJBZ_str != null)
                            pjbz = PJBZ_str.charAt(0);
                    }
                    boolean bIsPingJin = pjbz == '1';
                    bIsPingJin = pjbz != '2' && bIsPingJin;

                    // The placeholder "-99999999" is replaced by field 135 minus the frozen
                    // volume, from GetJCDJSL for close-today rows and GetDJSL otherwise, held at
                    // 0.
                    if (kkjcsl.equalsIgnoreCase("-99999999")) {
                        int dedjcs = 0;
                        if (!bIsPingJin)
                        {
                            dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(ContractID, MarketID, isZeroPrice, 0);
                        }
                        else
                        {
                            dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(ContractID, MarketID, isZeroPrice, 0);
                        }

                        String kyccl = object.getAsString("135");
                        int kccl = Integer.valueOf(kyccl).intValue();
                        int ktccl = kccl - dedjcs;
                        if (ktccl < 0) {
                            ktccl = 0;
                        }

                        kkjcsl = PbSTD.IntToString(ktccl);
                    }
                    PbSTD.StringToValue(kkjcsl);
                }
            }
            String showVolume = kkjcsl;
            if (kkjcsl.equalsIgnoreCase("0")) {
                showVolume = "";
            }
            updateTradeOrderOptionData(showVolume);

            subscribeHQ(codeInfo,null);
        }
        return;
    }

    /**
     * Selects or deselects holding row position: the row's contract becomes current and is shown
     * with the default quantity, and quotes are resubscribed. The trend and deal lists are emptied
     * first so the new contract starts fresh.
     */
    private void toggleOptionSelection(final int position)
    {
        clearTransactionLists();
        clearTrendRecords();//清除数据

        PbStockRecord optionItem = new PbStockRecord();

            JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
            if (jsonArray == null)
                return;
            if (position > jsonArray.size() - 1)
                return;
            // Tapping the selected row again deselects it but still switches to its contract.
            if (currentIndex == position)
            {
                currentIndex = -1;
            }
            else
            {
                currentIndex = position;
            }
            JSONObject object = (JSONObject) jsonArray.get(position);

            String ContractID = object.getAsString("63");
            String MarketID = object.getAsString("54");

                String kkjcsl = object.getAsString("137");

                boolean isZeroPrice = PbSTD.StringToValue(object.getAsString("112")) == 0;
                char pjbz = '2';
                String PJBZ_str = null;
                if (PbTradeData.IsTradeMarketSupportPingJin(MarketID)) {
                    PJBZ_str = object.getAsString("503");
                    if (PJBZ_str != null)
                        pjbz = PJBZ_str.charAt(0);
                }
                boolean bIsPingJin = pjbz == '1';
                bIsPingJin = pjbz != '2' && bIsPingJin;

                if (kkjcsl.equalsIgnoreCase("-99999999")) {
                    int dedjcs = 0;
                    if (!bIsPingJin)
                    {
                        dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(ContractID, MarketID, isZeroPrice, 0);
                    }
                    else
                    {
                        dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(ContractID, MarketID, isZeroPrice, 0);
                    }
                    String kyccl = object.getAsString("135");
                    int kccl = Integer.valueOf(kyccl).intValue();
                    int ktccl = kccl - dedjcs;
                    if (ktccl < 0) {
                        ktccl = 0;
                    }

                    kkjcsl = PbSTD.IntToString(ktccl);
                }

            StringBuffer hqContractID = new StringBuffer();
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(MarketID,ContractID,hqContractID,null);

            // The current option uses the quote record's market and code when cached, else the
            // values mapped from the row's trade market and code.
            PbCodeInfo codeInfo = new PbCodeInfo();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false))
            {
                codeInfo.ContractID = optionItem.ContractID;
                codeInfo.MarketID = optionItem.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }
            else
            {
                codeInfo.ContractID = hqContractID.toString();
                codeInfo.MarketID = (short)marketId;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }

        String DefaultOrderCount = String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_GJS",1));
            updateTradeOrderOptionData(DefaultOrderCount);

            subscribeHQ(codeInfo,null);

        return;
    }

    /**
     * Makes codeInfoList[position] current and reloads it with an empty quantity, so updateHQView
     * fills the default; out-of-range positions are ignored.
     */
    private void selectCodeInfoAt(int position)
    {
        if(position >= 0 && position < codeInfoList.size())
        {
            PbCodeInfo codeInfo = codeInfoList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            updateTradeOrderOptionData("");
            requestTrend();

            subscribeHQ(codeInfo,null);

        }
    }

    /**
     * Builds a close-all order for holding row msg.arg1: opposite direction, the row's available
     * volume, a price from the DefaultQuanPingMode_GJS setting, and flag '2' for close-today rows
     * or '1' otherwise, then sends it directly or after confirmation.
     */
    private void handleQuanPingOrderMessage(Message msg)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        int row = msg.arg1;
        if (jsonRequest == null)
            return;
        JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
        if (jsonArray == null)
            return;
        if (row > jsonArray.size()-1)
            return;
        JSONObject object = (JSONObject) jsonArray.get(row);

        if (row < jsonArray.size())
        {
            boolean isZeroPrice = PbSTD.StringToValue(object.getAsString("112")) == 0;

            char pjbz = '2';
            String PJBZ_str = null;
            if (PbTradeData.IsTradeMarketSupportPingJin(object.getAsString("54")))
            {
                PJBZ_str = object.getAsString("503");
                if (PJBZ_str != null)
                    pjbz = PJBZ_str.charAt(0);
            }
            boolean bIsPingJin = pjbz == '1';
            bIsPingJin = pjbz != '2' && bIsPingJin;

            // The dialog shows field 64 when present, else field 63.
            String ContractID_new = object.getAsString("64");
            String ContractID_old =  object.getAsString("63");
            String ContractID = (ContractID_new == null || ContractID_new.isEmpty()) ? ContractID_old : ContractID_new;

            object.getAsString("136");
            String currentStockCode = object.getAsString("63");
            String currentMarketCode = object.getAsString("54");


            // Available volume comes from field 137, or is recomputed from field 135 minus the
            // frozen volume when 137 holds the placeholder.
            String orderCount = object.getAsString("137");
            if (orderCount.equalsIgnoreCase("-99999999")) {
                int dedjcs = 0;
                if (!bIsPingJin)
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                else
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                String kyccl = object.getAsString("135");
                int kccl = Integer.valueOf(kyccl).intValue();
                int ktccl = kccl - dedjcs;
                if (ktccl < 0) {
                    ktccl = 0;
                }
                orderCount = PbSTD.IntToString(ktccl);
            }

            mTradeRecordQBPC.clear();


            JSONArray dataJsonArray = (JSONArray) jsonRequest.get("data");
            JSONObject selectedOPtion = (JSONObject) dataJsonArray.get(row);
            String stockCode = selectedOPtion.getAsString("63");
            String marketCode = selectedOPtion.getAsString("54");
            String orderPriceText;
            String labeledPrice;
            mTradeRecordQBPC.mMarketCode = marketCode;//市场代码
            mTradeRecordQBPC.mStockCode = stockCode;
            String JYLX_Str;
            // Field 112 starting with '0' gives a sell close ('1'), anything else a buy close
            // ('0').
            if (selectedOPtion.getAsString("112").charAt(0) == '0')
            {
                JYLX_Str = "卖出平仓";
                mTradeRecordQBPC.mMMLB = '1';
            }
            else
            {
                JYLX_Str = "买入平仓";
                mTradeRecordQBPC.mMMLB = '0';
            }


            StringBuffer hqContractID = new StringBuffer();
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode,stockCode,hqContractID,null);

            PbStockRecord optionItem = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false);


            // Price modes 0-4 pick quote fields through getOrderPriceText; modes 0-2 refuse a zero
            // price.
            int userPriceInfo = PbPreferenceEngine.getInstance().getInt(
                    "MySettingConfig","DefaultQuanPingMode_GJS",0);
            orderPriceText = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordQBPC.mMMLB,true);
            if(userPriceInfo == 0 || userPriceInfo == 2 || userPriceInfo == 1) {
                if(PbSTD.StringToValue(orderPriceText) == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }
            mTradeRecordQBPC.mWTPrice = orderPriceText;
            mTradeRecordQBPC.mWTSL = orderCount;
            if (bIsPingJin)
            {
                mTradeRecordQBPC.mKPBZ = '2';
            }
            else
            {
                mTradeRecordQBPC.mKPBZ = '1';
            }

            // The label gets " 备兑" when the record's mBDFlag is 1.
            labeledPrice = orderPriceText;
            int isMultiFlag = mTradeRecordQBPC.mBDFlag;
            if (isMultiFlag == 1)
                labeledPrice = labeledPrice + " 备兑";
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            mTradeRecordQBPC.mSJType = '0';
            boolean isShowDialog = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS", true);
            // The close order is sent with needSplit true, so it can be split into pieces of the
            // configured size.
            if (isShowDialog == false) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            }
            else
            {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(ContractID, mTradeRecordQBPC.mStockCode,  labeledPrice,
                                mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(JYLX_Str)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }

        }
    }

    /**
     * Builds a reverse for holding row msg.arg1: a close order as in close-all plus an open order
     * in the same direction with the same volume, both priced from DefaultKJFSMode_GJS, and hands
     * both to PbGjsKJFSManager, directly or after confirmation.
     */
    private void handleKJFSOrderMessage(Message msg)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        int row = msg.arg1;
        if (jsonRequest == null)
            return;
        JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
        if (jsonArray == null)
            return;
        if (row > jsonArray.size()-1)
            return;
        JSONObject object = (JSONObject) jsonArray.get(row);

        if (row < jsonArray.size())
        {
            boolean isZeroPrice = PbSTD.StringToValue(object.getAsString("112")) == 0;

            String ContractID_new = object.getAsString("64");
            String ContractID_old =  object.getAsString("63");
            String ContractID = (ContractID_new == null || ContractID_new.isEmpty()) ? ContractID_old : ContractID_new;

            object.getAsString("136");
            String currentStockCode = object.getAsString("63");
            String currentMarketCode = object.getAsString("54");
            String PJBZ_str = null;
            char pjbz = '2';
            if (PbTradeData.IsTradeMarketSupportPingJin(object.getAsString("54")))
            {
                PJBZ_str = object.getAsString("503");
                if (PJBZ_str != null)
                    pjbz = PJBZ_str.charAt(0);
            }
            boolean bIsPingJin = pjbz == '1';
            bIsPingJin = pjbz != '2' && bIsPingJin;

            String orderCount = object.getAsString("137");
            if (orderCount.equalsIgnoreCase("-99999999")) {
                int dedjcs = 0;
                if (!bIsPingJin)
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                else
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                String kyccl = object.getAsString("135");
                int kccl = Integer.valueOf(kyccl).intValue();
                int ktccl = kccl - dedjcs;
                if (ktccl < 0) {
                    ktccl = 0;
                }
                orderCount = PbSTD.IntToString(ktccl);
            }

            mTradeRecordQBPC.clear();
            mTradeRecordKJFS.clear();

            JSONArray dataJsonArray = (JSONArray) jsonRequest.get("data");
            JSONObject selectedOPtion = (JSONObject) dataJsonArray.get(row);
            String stockCode = selectedOPtion.getAsString("63");
            String marketCode = selectedOPtion.getAsString("54");

            mTradeRecordQBPC.mMarketCode = mTradeRecordKJFS.mMarketCode = currentMarketCode;
            mTradeRecordQBPC.mStockCode = mTradeRecordKJFS.mStockCode = currentStockCode;
            String JYLX_Str;
            String JYLX_Str_fs;
            String strMarketCode = marketCode;
            if (selectedOPtion.getAsString("112").charAt(0) == '0')
            {
                JYLX_Str = "卖出平仓";
                mTradeRecordQBPC.mMMLB = '1';
            }
            else
            {
                JYLX_Str = "买入平仓";
                mTradeRecordQBPC.mMMLB = '0';
            }
            // The open leg takes the close leg's direction, so both orders trade the same way.
            JYLX_Str_fs = "";
            if (mTradeRecordQBPC.mMMLB == '0')
            {
                JYLX_Str_fs = "买入开仓";
                mTradeRecordKJFS.mMMLB = '0';
            }
            else if (mTradeRecordQBPC.mMMLB == '1')
            {
                JYLX_Str_fs = "卖出开仓";
                mTradeRecordKJFS.mMMLB = '1';
            }

            StringBuffer hqContractID = new StringBuffer();
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode,stockCode,hqContractID,null);

            PbStockRecord optionItem = new PbStockRecord();

            PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false);

            int userPriceInfo = PbPreferenceEngine.getInstance().getInt(
                    "MySettingConfig","DefaultKJFSMode_GJS",0);

            // Prices use bEnableTimeSpec false, so the chaoYi offset follows
            // DefaultKJFSMode_CHAOYI_GJS; for modes 0-2 both prices must be non-zero.
            String orderPriceText_QBPC = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordQBPC.mMMLB,false);
            String orderPriceText_FSKC = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordKJFS.mMMLB,false);

            if(userPriceInfo == 0 || userPriceInfo == 2 || userPriceInfo == 1) {
                float priceQBPC = PbSTD.StringToValue(orderPriceText_QBPC);
                float priceFSKC = PbSTD.StringToValue(orderPriceText_FSKC);
                if(priceQBPC == 0 || priceFSKC == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }
            mTradeRecordQBPC.mWTPrice = orderPriceText_QBPC;
            mTradeRecordKJFS.mWTPrice = orderPriceText_FSKC;
            mTradeRecordQBPC.mWTSL = orderCount;
            mTradeRecordKJFS.mWTSL = orderCount;
            if (bIsPingJin)
            {
                mTradeRecordQBPC.mKPBZ = '2';
            }
            else
            {
                mTradeRecordQBPC.mKPBZ = '1';
            }
            // The open leg always uses flag '0'.
            mTradeRecordKJFS.mKPBZ = '0';
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketCode);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketCode);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            mTradeRecordQBPC.mSJType = '0';
            mTradeRecordKJFS.mGDZH = GDZH;
            mTradeRecordKJFS.mXWH = XWH;
            mTradeRecordKJFS.mSJType = '0';

            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).builder();
            }
            confirmDialog.clear();

            // The current connection id is captured now and passed to processKJFS together with
            // the handler.
            final int cid = PbJYDataManager.getInstance().getCurrentCid();

            final String finalContractID = ContractID;
            boolean isShowDialog = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS", true);
            if (isShowDialog == false) {
                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC,mTradeRecordKJFS);
                PbGjsKJFSManager.getInstance().processKJFS(accountType,accountIndex,cid,messageHandler);
            }
            else
            {
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(finalContractID, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice,
                                mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(JYLX_Str)
                        .setKJFS()
                        .setOptionInfo_fs(finalContractID, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(JYLX_Str_fs)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC,mTradeRecordKJFS);
                                PbGjsKJFSManager.getInstance().processKJFS(accountType,accountIndex,cid,messageHandler);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }

        }

    }

    /**
     * 撤单
     *
     * @param nIndex 要撤单的索引
     */
    private void cancelOrder(int nIndex)
    {
        // Builds a cancel record from row nIndex of GetDRWT_CD and sends Request_WTCD directly or
        // after a confirmation listing the order's details.
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord wtRecord = new PbTradeLocalRecord();
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if(array == null){
            return;
        }
        if(nIndex > array.size()-1){
            return;
        }
        JSONObject jsonObject = (JSONObject)array.get(nIndex);
        if(jsonObject == null){
            return;
        }
        wtRecord.mWTBH = jsonObject.getAsString("65");
        String stockName = jsonObject.getAsString("64");
        wtRecord.mStockCode = jsonObject.getAsString("63");
        wtRecord.mWTBH = jsonObject.getAsString("65");
        wtRecord.mWTSHJ = jsonObject.getAsString("159");
        wtRecord.mGDZH = wtRecord.mGDZH;
        wtRecord.mMarketCode = jsonObject.getAsString("54");
        wtRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(wtRecord.mMarketCode);
        wtRecord.mXDXW = jsonObject.getAsString("162");
        wtRecord.mWTZT = jsonObject.getAsString("156");
        wtRecord.mWTZTMC = jsonObject.getAsString("157");
        wtRecord.mBiaodiCode = jsonObject.getAsString("121");
        wtRecord.mBiaodiMC = jsonObject.getAsString("122");
        wtRecord.mWTPrice = jsonObject.getAsString("129");
        int nWTCount = 0;
        String strWTCount = jsonObject.getAsString("130");
        if(strWTCount != null){
            nWTCount = (int)PbSTD.StringToValue(strWTCount);
        }
        int nCJCount = 0;
        String strCJCount = jsonObject.getAsString("113");
        if(strCJCount != null){
            nCJCount = (int)PbSTD.StringToValue(strCJCount);
        }

        // The cancel quantity is field 130 minus field 113, so 10 and 3 give 7; missing fields
        // count as 0.
        wtRecord.mWTSL = String.valueOf(nWTCount-nCJCount);
        final String zhangHao = jsonObject.getAsString("44");
        if(wtRecord.mGDZH == null){
            String curTradeMarket = wtRecord.mMarketCode;
            wtRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(curTradeMarket);
        }

        if(confirmDialog != null){
            confirmDialog.dismiss();
        }else{
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();

        // The confirmation list alternates labels and values; its button sends the cancel, resets
        // the dialog's text rows and shows progress, and the 6022 reply closes it.
        if(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("委托编号:");
            arrayList.add(wtRecord.mWTBH);
            arrayList.add("委托时间:");
            arrayList.add(wtRecord.mWTSHJ);
            arrayList.add("委托状态:");
            arrayList.add(wtRecord.mWTZTMC);
            arrayList.add("合约名称:");
            arrayList.add(stockName);
            arrayList.add("委托价格:");
            arrayList.add(wtRecord.mWTPrice);
            arrayList.add("撤单数量:");
            arrayList.add(wtRecord.mWTSL);
            confirmDialog.setTitle("撤单确认").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setSelfDefinedTenTxt(arrayList).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountType, accountIndex, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW,zhangHao);
                    confirmDialog.reSetSelfDefinedTenTxt();
                    showProgress();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.reSetSelfDefinedTenTxt();
                }
            }).show();

        }else{
            requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountType, accountIndex, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW,zhangHao);
            showProgress();
        }



    }

    private void stopRefreshTimer()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * 根据价格类型获取委托价格
     */
    private String getOrderPriceText(int showPrice, PbStockRecord stockRecord, char nBuySellDir, boolean bEnableTimeSpec)
    {
        // Maps a price mode to a quote field for the close-all and reverse orders: 0 uses field 72
        // for sells ('1') and 73 otherwise, moved one step down for sells and up otherwise when
        // the matching chaoYi setting is on; 1 uses field 5; 2 the opposite fields of 0; 3 field
        // 70; 4 field 71; anything else an empty string.
        String strPrice = "";
        switch (showPrice)
        {

            case 0:
                boolean defaultValue = false;
                if (bEnableTimeSpec)
                {
                    // bEnableTimeSpec picks the close-all chaoYi setting when true and the reverse
                    // one when false.
                    defaultValue = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                }
                else
                {
                    defaultValue = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                }
                if (nBuySellDir == '1')
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (defaultValue)
                    {
                        strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                    }
                }
                else
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (defaultValue)
                    {
                        strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                    }
                }
                break;
            case 1://最新价
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2:
                if (nBuySellDir == '1')
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                else
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;
            case 3:
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            default:
                break;
        }

        return strPrice;
    }

    /**
     * 获取价格
     *
     * @return
     */
    private String getPriceTextWithFlag(char nBsFlag,Boolean chaoYiFlag) {
        // Base price for the steppers. Without chaoYi, modes 0 and 2 read field 73 first when
        // chaoYiFlag is true and field 72 first otherwise, each falling back to the other; mode 1
        // reads 5 falling back to 73; 3 and 4 read 70 and 71. In chaoYi mode the same base is
        // moved one step up for chaoYiFlag true, down otherwise. A typed price returns the field's
        // text.
        String strPrice = "";
        if (stockRecord == null) {
            return strPrice;
        }
        //非超一
        if (lastPriceIndex != -1 && chaoYiMode == false) {
            switch (lastPriceIndex) {
                case 0:
                case 2:
                    String priceInputGet = priceEdit.getText().toString();

                    if (chaoYiFlag){
                                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                                    if (strPrice.isEmpty() == true) {
                                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                                        return strPrice;
                                    }
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                            return strPrice;
                        }

                    }

                    break;
                               //最新价
                case 1:


                    strPrice  = PbViewTools.getStringByFieldID(stockRecord, 5);
                     if (strPrice.isEmpty() == true ) {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                         return strPrice;
                    }
                    break;
                case 3:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);

                    break;
                case 4:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                    break;



                default:
                    break;
            }

        }else {
            if (chaoYiMode == true){
                if (lastPriceIndex == 0||lastPriceIndex == 2){
                    if (chaoYiFlag){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        }
                        if (chaoYiMode){
                            //加价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        }
                        if (chaoYiMode){
                            //减价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 1){
                    //最新价
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    if ( strPrice.isEmpty() == true) {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    if (chaoYiFlag){
                        if (chaoYiMode){
                            //加价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }else{
                        if (chaoYiMode){
                            //减价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }
                    }
                }
            }else {
                //不是超一  取输入框内的价格
                String priceInputGet = priceEdit.getText().toString();
               strPrice = priceInputGet;
            }
        }
        return strPrice;
    }

    /**
     * 获取价格
     *
     * @return
     */
    private String getDefaultPriceText(char nBsFlag) {
        // Order price for direction nBsFlag. Without chaoYi, mode 0 gives field 72 for '1' and 73
        // otherwise, mode 2 the reverse, 1 gives 5, 3 and 4 give 70 and 71. In chaoYi mode an
        // empty or "----" quote becomes "0", which callers reject, else it is moved one step down
        // for '1' and up otherwise. A typed price returns the field's text.
        String strPrice = "";
        if (stockRecord == null) {
            return strPrice;
        }
        if (lastPriceIndex != -1 && chaoYiMode == false) {
            switch (lastPriceIndex) {
                case 0:
                    String priceInputGet = priceEdit.getText().toString();

                    if (nBsFlag == '1') {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    break;
                //最新价
                case 1:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    break;
                case 3:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);

                    break;
                case 4:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                    break;
                case 2:
                    if (nBsFlag == '1') {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }
                    break;

                default:
                    // Modes outside 0-4 return the market-price label text instead of a number.
                    strPrice  = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
            }

        }else {
            if (chaoYiMode == true){
                if (lastPriceIndex == 0){
                    if (nBsFlag == '1'){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 1){
                    //最新价
                    if (nBsFlag == '1'){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 2){
                    if (nBsFlag == '1'){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }
            }else {
                //不是超一  取输入框内的价格
                String priceInputGet = priceEdit.getText().toString();
                strPrice = priceInputGet;
            }
        }
        return strPrice;
    }

    private void loadPriceStep()
    {
        // Starts from 0.0001 and keeps it when no contract, trade data or matching row exists.
        priceStep = 0.0001F;
        if (stockRecord == null)
        {
            return;
        }
        String marketStock = stockRecord.ContractID;
        short marketCodeHQ = stockRecord.MarketID;

        String marketName = PbTradeData.GetTradeMarketFromHQMarket(marketCodeHQ, stockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData == null){
            return;
        }
        JSONArray array = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        if(array != null) {
            for (int i = 0, length = array.size(); i < length; i++) {
                JSONObject json = (JSONObject) array.get(i);
                String market = json.getAsString("54");
                String code = json.getAsString("63");
                StringBuffer szContract = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, szContract, null);
                // A row matches when its code maps to the contract's quote code and its market
                // equals the contract's trade market; field 245 becomes the step and its trimmed
                // text fills the two step labels.
                if (szContract.toString().equalsIgnoreCase(marketStock)) {
                    if (market.equalsIgnoreCase(marketName)) {

                        json.getAsString("280");
                        String strDWBZBFB = json.getAsString("245");
                        priceStep = (float) PbSTD.StringToValue(strDWBZBFB);
                        strDWBZBFB = PbSTD.subZeroAndDot(strDWBZBFB);
                        bidPriceTextView.setText(strDWBZBFB);
                        askPriceTextView.setText(strDWBZBFB);
                        break;
                    }
                }
            }
        }
    }

	/**
	 * Splits splitRecord's volume into close-today, close and open legs against the holding rows
	 * of the same contract whose direction is opposite to the order, so closing volume is used
	 * before any opening.
	 */
	private void fillSplitRecords(PbTradeLocalRecord splitRecord) {
		/*计算 平仓，平今，自动委托数目*/
		mTradeRecordZDWTPC.clear();
		mTradeRecordZDWTPJ.clear();
		mTradeRecordZDWT.clear();
		mTradeRecordZDWTPC.mWTSL = "0";
		mTradeRecordZDWTPJ.mWTSL = "0";
		mTradeRecordZDWT.mWTSL = "0";

		int nPCSLTotal = 0;//平仓的数量
		int nPCSLAvailable = 0;//持仓中可平仓的数量
		int nPJSLTotal = 0;//平今的数量

		if (jsonRequest != null) {
			JSONArray requestDataArray = (JSONArray) jsonRequest.get("data");
			if (requestDataArray == null) {
				// Holdings without a data array send the whole volume as the open leg.
				mTradeRecordZDWT.mStockCode = splitRecord.mStockCode;
				mTradeRecordZDWT.mMarketCode = splitRecord.mMarketCode;

				mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;
				mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
				mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;
				mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
				mTradeRecordZDWT.mXWH = splitRecord.mXWH;
				mTradeRecordZDWT.mSJType = splitRecord.mSJType;
				mTradeRecordZDWT.mWTSL = splitRecord.mWTSL;
				return;
			}

			boolean isZD = false;

			// Each matching row sets its leg's volume; a later matching row of the same kind
			// replaces the earlier value rather than adding to it.
			for (int j = 0; j < requestDataArray.size(); j++) {
				JSONObject jsonRequestObj = (JSONObject) requestDataArray.get(j);

				String zdStockCode = jsonRequestObj.getAsString("63");
				String zdMarketCode = jsonRequestObj.getAsString("54");
				String zdTradeDir = jsonRequestObj.getAsString("112");

				// 平仓委托的方向与持仓方向相反
				char zdTradeDirForCompare = '0';
				if (splitRecord.mMMLB != '1')
					zdTradeDirForCompare = '1';

				// A buy ('0') matches rows whose field 112 starts with '1', any other direction
				// rows starting with '0'.
				if (splitRecord.mStockCode.equalsIgnoreCase(zdStockCode) && splitRecord.mMarketCode.equalsIgnoreCase(zdMarketCode)
						&& zdTradeDirForCompare == zdTradeDir.charAt(0)) {
					mTradeRecordZDWTPJ.mStockCode = zdStockCode;
					mTradeRecordZDWTPJ.mMarketCode = zdMarketCode;

					mTradeRecordZDWTPC.mStockCode = zdStockCode;
					mTradeRecordZDWTPC.mMarketCode = zdMarketCode;

					mTradeRecordZDWT.mStockCode = zdStockCode;
					mTradeRecordZDWT.mMarketCode = zdMarketCode;

					// Markets with close-today use field 503: '1' fills the close-today leg with
					// flag '2', anything else the close leg with flag '1'; other markets always
					// fill the close leg.
					if (PbTradeData.IsTradeMarketSupportPingJin(splitRecord.mMarketCode)) {
						String nKPBZ = jsonRequestObj.getAsString("503");//持仓的平今标示
						char cKPBZ;
						if (nKPBZ != null)
							cKPBZ = nKPBZ.charAt(0);
						else
							cKPBZ = '2';

						boolean isPingJin = cKPBZ == '1';   //持仓数据中的平今标示为'1'表示需要用平今平仓

						if (isPingJin) {//数量分出来放到 平今中
							boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

							mTradeRecordZDWTPJ.mWTPrice = splitRecord.mWTPrice;
							mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

							// Placeholder volumes are recomputed as field 135 minus the frozen
							// volume, held at 0.
							String ccksl = jsonRequestObj.getAsString("137");
							if (ccksl.equalsIgnoreCase("-99999999")) {
								int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(zdStockCode, zdMarketCode, simulate, 0);
								int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

								if (iSL < 0)
									iSL = 0;

								ccksl = PbSTD.IntToString(iSL);
							}
							nPJSLTotal = Integer.valueOf(ccksl);

							mTradeRecordZDWTPJ.mKPBZ = '2';
							mTradeRecordZDWTPJ.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
							mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWTPJ.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWTPJ.mXWH = splitRecord.mXWH;
							mTradeRecordZDWTPJ.mSJType = splitRecord.mSJType;

							mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWT.mXWH = splitRecord.mXWH;
							mTradeRecordZDWT.mSJType = splitRecord.mSJType;
						} else //添加到平仓上
						{
							boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

							mTradeRecordZDWTPC.mWTPrice = splitRecord.mWTPrice;
							mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

							String ccksl = jsonRequestObj.getAsString("137");
							if (ccksl.equalsIgnoreCase("-99999999")) {
								int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(zdStockCode, zdMarketCode, simulate, 0);
								int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

								if (iSL < 0)
									iSL = 0;

								ccksl = PbSTD.IntToString(iSL);
							}
							nPCSLAvailable = Integer.valueOf(ccksl);

							mTradeRecordZDWTPC.mKPBZ = '1';
							mTradeRecordZDWTPC.mMMLB = splitRecord.mMMLB;
							mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
							mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWTPC.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWTPC.mXWH = splitRecord.mXWH;
							mTradeRecordZDWTPC.mSJType = splitRecord.mSJType;

							mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWT.mXWH = splitRecord.mXWH;
							mTradeRecordZDWT.mSJType = splitRecord.mSJType;
						}
					} else {
						boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

						mTradeRecordZDWTPC.mWTPrice = splitRecord.mWTPrice;
						mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

						String ccksl = jsonRequestObj.getAsString("137");
						if (ccksl.equalsIgnoreCase("-99999999")) {
							int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(zdStockCode, zdMarketCode, simulate, 0);
							int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

							if (iSL < 0)
								iSL = 0;

							ccksl = PbSTD.IntToString(iSL);
						}
						nPCSLAvailable = Integer.valueOf(ccksl);

						mTradeRecordZDWTPC.mKPBZ = '1';
						mTradeRecordZDWTPC.mMMLB = splitRecord.mMMLB;

						mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
						mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

						mTradeRecordZDWTPC.mGDZH = splitRecord.mGDZH;
						mTradeRecordZDWTPC.mXWH = splitRecord.mXWH;
						mTradeRecordZDWTPC.mSJType = splitRecord.mSJType;

						mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
						mTradeRecordZDWT.mXWH = splitRecord.mXWH;
						mTradeRecordZDWT.mSJType = splitRecord.mSJType;
					}
					isZD = true;
				}
			}//for

			// Without a matching holding the whole volume goes to the open leg.
			if (!isZD) {
				mTradeRecordZDWT.mStockCode = splitRecord.mStockCode;
				mTradeRecordZDWT.mMarketCode = splitRecord.mMarketCode;
				mTradeRecordZDWT.mWTSL = splitRecord.mWTSL;
				mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;
				mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
				mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;
				mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
				mTradeRecordZDWT.mXWH = splitRecord.mXWH;
				mTradeRecordZDWT.mSJType = splitRecord.mSJType;
			}
		}

		// Close-today is used first, then close, then open. With 3 close-today and 4 close
		// available: a request of 10 gives 3, 4 and 3; a request of 5 gives 3, 2 and 0; a request
		// of 2 gives 2, 0 and 0.
		int nRequestWTSL = Integer.valueOf(splitRecord.mWTSL);//要委托的数量
		if (nRequestWTSL >= nPJSLTotal + nPCSLAvailable) {
			nPCSLTotal = nPCSLAvailable;
		} else if (nRequestWTSL > nPJSLTotal) {
			nPCSLTotal = nRequestWTSL - nPJSLTotal;
		} else {
			nPJSLTotal = nRequestWTSL;
		}
		int nZDWTTotal = nRequestWTSL - nPJSLTotal - nPCSLTotal;//自动委托的数量

		mTradeRecordZDWTPJ.mWTSL = String.valueOf(nPJSLTotal);
		mTradeRecordZDWTPC.mWTSL = String.valueOf(nPCSLTotal);
		mTradeRecordZDWT.mWTSL = String.valueOf(nZDWTTotal);
	}

	/**
	 * Sends record, split into pieces of DEFAULT_CHAIDAN_NUM_GJS when that is positive and below
	 * the volume; for example 25 with a size of 10 sends 10, 10 and 5. needSplit true tracks the
	 * piece numbers in mWTRequestCodeArray.
	 */
	public void requestWTWithFlag(PbTradeLocalRecord record, boolean needSplit) {
		// 做拆单委托处理
		int chaiDanSL = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
		int nWTSL = PbSTD.StringToInt(record.mWTSL);
		String marketId = record.mMarketCode;
		String stockCode = record.mStockCode;

		if (chaiDanSL > 0 && chaiDanSL < nWTSL) {
			if ( needSplit ) {
				if ( mWTRequestCodeArray == null ) {
					mWTRequestCodeArray = new ArrayList<>();
				}
				mWTRequestCodeArray.clear();
			}

			int tmpWTSL = nWTSL;
			while ( tmpWTSL > 0 ) {
				int oneWTSL;
				if (tmpWTSL > chaiDanSL) {
					oneWTSL = chaiDanSL;
				} else {
					oneWTSL = tmpWTSL;
				}
				tmpWTSL -= oneWTSL;
				String wtsl = PbSTD.IntToString(oneWTSL);
				char tradeCond = PbJYDefine.POBO_TRADE_TC_GFD;
				char volCond = PbJYDefine.POBO_TRADE_VC_AV;
				int ret = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, marketId, stockCode, record.mMMLB, record.mKPBZ,
						wtsl, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2', tradeCond, volCond, '1', "0");

				if ( needSplit ) {
					mWTRequestCodeArray.add(ret);
				}

				// 委托间隔
				try {
					// Thread.sleep pauses the calling thread for m_wtIntervalTime after every
					// piece, including the last.
					Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			showProgress();
		} else {//直接委托
			char tradeCond = PbJYDefine.POBO_TRADE_TC_GFD;
			char volCond = PbJYDefine.POBO_TRADE_VC_AV;

			// The unsplit request number is stored in requestIds[10], which the 6021 branch
			// matches.
			if ( needSplit ) {
				requestIds[10] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, marketId, stockCode, record.mMMLB, record.mKPBZ,
						record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2',
						tradeCond, volCond, '1', "0");
			}

			showProgress();
		}
	}

	/**
	 * Sets field 244 of every holding row in accountJson to field 244 of the first step-option row
	 * with the same code and market, ignoring case, or "0" when none matches; nothing changes when
	 * the step list is missing or empty.
	 */
	public void detailHoldListJustMSSL() {
		JSONArray dealedList = new JSONArray();
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			if (data.size() <= 0)
				return;
			for (int i = 0; i < data.size(); i++) {
				JSONObject oneRequest = (JSONObject) data.get(i);
				String stockCode = oneRequest.getAsString("63");
				String marketCode = oneRequest.getAsString("54");
				int nCJSL = 0;

				int countDealed = dealedList.size();
				if (countDealed > 0) {
					//委托成交列表里, 找到对应的成交，代码市场相同就行
					for (int j = 0; j < countDealed; j++) {
						JSONObject oneDealed = (JSONObject) dealedList.get(j);
						String marketCodeDealed = oneDealed.getAsString("54");
						if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
							nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
							break;
						}
					}
					oneRequest.put("244", String.valueOf(nCJSL));
				}
			}
		}
	}

	/**
	 * Re-reads holdings, deep-copies them into jsonRequest, merges field 244 as
	 * detailHoldListJustMSSL does, and for close-today markets flags rows in field 1007 and may
	 * insert an extra row for the today part.
	 */
	public void detailHoldListWithZJSL()
	{
		accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

		PbJYDataManager.getInstance().getCurrentTradeData();
		jsonRequest = PbTradeData.deepCopy(accountJson);

		JSONArray dealedList = new JSONArray();
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			if (data.size() <= 0)
				return;
			data = (JSONArray) jsonRequest.get("data");
			for (int i = 0; i < data.size(); i++) {
				JSONObject oneRequest = (JSONObject) data.get(i);
				String stockCode = oneRequest.getAsString("63");
				String marketCode = oneRequest.getAsString("54");
				int nCJSL = 0;

				int countDealed = dealedList.size();
				if (countDealed > 0) {
					for (int j = 0; j < countDealed; j++) {
						JSONObject oneDealed = (JSONObject) dealedList.get(j);
						String marketCodeDealed = oneDealed.getAsString("54");
						if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
							nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
							break;
						}
					}
					oneRequest.put("244", String.valueOf(nCJSL));
				}

				if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {//拆分持仓中平今的部分
					// A row whose today volume (1101) is above 0 and below the total (135) is
					// split: with field 1104 present, a copy gets 137 = today - 1104 and flag '1',
					// is inserted right after, and i moves past it. For example 1101 "2", 135 "5"
					// and 1104 "1" give a new row with 137 "1".
					String sTodaySL = oneRequest.getAsString("1101");
					String sTotalSL = oneRequest.getAsString("135");
					int splitType = 2;
					if (sTodaySL != null && Integer.valueOf(sTodaySL) > 0
							&& Integer.valueOf(sTodaySL) < Integer.valueOf(sTotalSL)) {
						splitType = 1;
					}
					if (splitType == 1) {
						JSONObject newObj = new JSONObject();
						for (String key : oneRequest.keySet()) {
							newObj.put(key, oneRequest.get(key));
						}
						String sFrozen = oneRequest.getAsString("1104");
						if (sFrozen == null) {
							newObj.put("1007", '2');
						} else {
							int nFrozen = Integer.valueOf(sFrozen);
							newObj.put("137", String.valueOf(Integer.valueOf(sTodaySL) - nFrozen));
							newObj.put("1007", '1');
							i++;
							data.add(i, newObj);
						}
					} else {
						// Rows not split get flag '2' without 1104; with 1104 of 0 or less they
						// are skipped unflagged; otherwise 137 becomes today - 1104 and the flag
						// '1'.
						String sFrozen = oneRequest.getAsString("1104");
						Character flag;
						if (sFrozen == null) {
							flag = '2';
						} else {
							if (Integer.valueOf(sFrozen) <= 0) {
								continue;
							}
							int nFrozen = Integer.valueOf(sFrozen);
							oneRequest.put("137", String.valueOf(Integer.valueOf(sTodaySL) - nFrozen));
							flag = '1';
						}
						oneRequest.put("1007", flag);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds jsonRequest's rows for close-today markets from today's trades: each holding with
	 * opens today is split into an old-position row and a today row with their own averages and
	 * available volumes, and every row gets field 244 from the step option list.
	 */
	public void detailHoldListWithDRCJ()
	{
		orderJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
		positionJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

		JSONArray dataForRequest = (JSONArray) jsonRequest.get("data");

		JSONArray dealedList = new JSONArray();
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			if (data.size() <= 0)
				return;

			JSONArray cjArray = (JSONArray) orderJson.get("data");//当日成交
			if (cjArray != null && cjArray.size() > 0) {
				int iIndex = 0;
				// iHold walks accountJson's rows and iIndex jsonRequest's; iIndex steps once more
				// when a today row is inserted, keeping the two aligned.
				for (int iHold = 0; iHold < data.size() && iIndex < dataForRequest.size(); iHold++, iIndex++) {
					JSONObject oneLine = (JSONObject) data.get(iHold);
					String stockCode = oneLine.getAsString("63");
					String marketCode = oneLine.getAsString("54");
					String stockName = oneLine.getAsString("64");
					String sMMLB = oneLine.getAsString("112");
					int nMMLB;
					if (sMMLB != null) {
						nMMLB = Integer.valueOf(sMMLB);
					} else {
						nMMLB = 0;
					}
					boolean simulate = nMMLB == 0;
					boolean supportPingJin = PbTradeData.IsTradeMarketSupportPingJin(marketCode);
					int nCJSL = 0;
					float dealedPrice = 0.0F;

					int countDealed = dealedList.size();
					if (countDealed > 0) {
						for (int j = 0; j < countDealed; j++) {
							JSONObject oneDealed = (JSONObject) dealedList.get(j);
							String marketCodeDealed = oneDealed.getAsString("54");
							if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
								nCJSL = PbSTD.StringToInt(oneDealed.getAsString("244"));
								dealedPrice = PbSTD.StringToValue(oneDealed.getAsString("245"));
								break;
							}
						}
					}

					// 统计当日开仓与平仓的成交数量和金额
					int nTodaySL;
					float fTodayAmount;
					// For close-today markets, today's trades of the same code are summed: same
					// direction with field 117 '0' as opens, other direction with 117 '2' as
					// closes, and closes are netted from opens when opens are at least as large.
					if (supportPingJin) {
						nTodaySL = 0;
						int nCloseSL = 0;
						fTodayAmount = 0.0F;
						float fCloseAmount = 0.0F;
						for (int k = 0; k < cjArray.size(); k++) {
							JSONObject oneCJ = (JSONObject) cjArray.get(k);
							String cjStockCode = oneCJ.getAsString("63");
							String sKPBZ = oneCJ.getAsString("117");
							char cKPBZ = ' ';
							if (sKPBZ != null && !sKPBZ.isEmpty()) {
								cKPBZ = sKPBZ.charAt(0);
							}
							String sCJMMLB = oneCJ.getAsString("112");
							int nCJMMLB;
							if (sCJMMLB != null) {
								nCJMMLB = Integer.valueOf(String.valueOf(sCJMMLB.charAt(0)));
							} else {
								nCJMMLB = 0;
							}
							int nOneCJSL = Integer.valueOf(oneCJ.getAsString("113"));
							if (cjStockCode.equalsIgnoreCase(stockCode)) {
								float fCJPrice = PbSTD.StringToValue(oneCJ.getAsString("114"));
								if (nMMLB == nCJMMLB) {
									if (cKPBZ == '0') {
										fTodayAmount += fCJPrice * nOneCJSL;
										nTodaySL += nOneCJSL;
									}
								} else if (cKPBZ == '2') {
									nCloseSL += nOneCJSL;
									fCloseAmount += fCJPrice * nOneCJSL;
								}
							}
						}
						if (nTodaySL >= nCloseSL) {
							nTodaySL -= nCloseSL;
							fTodayAmount -= fCloseAmount;
						}
					} else {
						nTodaySL = 0;
						fTodayAmount = 0.0F;
					}

					JSONObject targetObj;
					char cPJFlag;
					if (nTodaySL > 0 && supportPingJin) {
						int nTotal = Integer.valueOf(oneLine.getAsString("135"));
						// A total smaller than today's opens leaves the row unchanged; an equal
						// total marks the whole row as today's ('1').
						if (nTotal < nTodaySL) {
							continue;
						}
						if (nTotal == nTodaySL) {
							JSONObject requestObj = (JSONObject) dataForRequest.get(iIndex);
							requestObj.put("1007", '1');
							requestObj.put("244", String.valueOf(nCJSL));
							continue;
						}
						// 持仓拆为昨仓和今仓两条
						int nOldSL = nTotal - nTodaySL;
						// Old average = (total x field 136 - today amount) / old volume. For
						// example 5 lots averaging 400 with 2 opened today at 402 give an amount
						// of 804, 3 old lots and (2000 - 804) / 3 = 398.67.
						float fOldAmount = nTotal * PbSTD.StringToValue(oneLine.getAsString("136")) - fTodayAmount;
						float fTodayAvg = fTodayAmount / nTodaySL;
						float fOldAvg = fOldAmount / nOldSL;
						int nOldKSL = nOldSL - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode, marketCode, simulate, 0);
						if (nOldKSL < 0) {
							nOldKSL = 0;
						}
						int nTodayKSL = nTodaySL - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode, marketCode, simulate, 0);
						if (nTodayKSL < 0) {
							nTodayKSL = 0;
						}
						// Decimal places follow the string form of the step-option price: 0.01
						// prints as "0.01", giving two places.
						String sDealedPrice = String.valueOf(dealedPrice);
						int dotIndex = sDealedPrice.indexOf(".");
						int decimals;
						if (dotIndex > 0 && dotIndex < sDealedPrice.length() - 1) {
							decimals = sDealedPrice.substring(dotIndex + 1).length();
						} else {
							decimals = 0;
						}
						String priceFormat = String.format("%%.%df", Integer.valueOf(decimals));
						String sOldAvg = String.format(priceFormat, Float.valueOf(fOldAvg));
						JSONObject requestObj = (JSONObject) dataForRequest.get(iIndex);
						requestObj.put("135", String.valueOf(nOldSL));
						requestObj.put("137", String.valueOf(nOldKSL));
						requestObj.put("136", sOldAvg);
						requestObj.put("1007", '2');
						requestObj.put("244", String.valueOf(nCJSL));
						// The today row carries code, name, market, field 141 "0", today's
						// average, available and total volumes and the holding's direction, and
						// sits right after the old row.
						targetObj = new JSONObject();
						iIndex++;
						dataForRequest.add(iIndex, targetObj);
						targetObj.put("63", stockCode);
						targetObj.put("64", stockName);
						targetObj.put("54", marketCode);
						targetObj.put("141", "0");
						targetObj.put("136", String.format(priceFormat, Float.valueOf(fTodayAvg)));
						targetObj.put("137", String.valueOf(nTodayKSL));
						targetObj.put("112", String.valueOf(nMMLB));
						targetObj.put("135", String.valueOf(nTodaySL));
						targetObj.put("244", String.valueOf(nCJSL));
						cPJFlag = '1';
					} else {
						targetObj = (JSONObject) dataForRequest.get(iIndex);
						targetObj.put("244", String.valueOf(nCJSL));
						cPJFlag = '2';
					}
					targetObj.put("1007", cPJFlag);
				}
			} else {
				// Without today's trades only field 244 is merged.
				for (int i = 0; i < dataForRequest.size(); i++) {
					JSONObject oneRequest = (JSONObject) dataForRequest.get(i);
					String stockCode = oneRequest.getAsString("63");
					String marketCode = oneRequest.getAsString("54");
					int nCJSL = 0;

					int countDealed = dealedList.size();
					if (countDealed > 0) {
						for (int j = 0; j < countDealed; j++) {
							JSONObject oneDealed = (JSONObject) dealedList.get(j);
							String marketCodeDealed = oneDealed.getAsString("54");
							if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
								nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
								break;
							}
						}
						oneRequest.put("244", String.valueOf(nCJSL));
					}
				}
			}
		}
	}

    /**
     * 拆单委托
     *
     * @param data {@link PbTradeLocalRecord} 组装委托对象
     */
    private void requestSplitWT(PbTradeLocalRecord data) {

        // Same splitting as requestWTWithFlag with the shorter Request_WT form: pieces of
        // DEFAULT_CHAIDAN_NUM_GJS when positive and below the volume, each number kept in
        // mWTRequestCodeArray, else one request stored in requestIds[5].
        int maxCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int latestCount = PbSTD.StringToInt(data.mWTSL);

        if (maxCount > 0 && maxCount < latestCount) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            int requestCount = 0;
            while (latestCount > 0) {
                if (latestCount > maxCount) {
                    requestCount = maxCount;
                } else {
                    requestCount = latestCount;
                }
                latestCount = latestCount - requestCount;
                String countStr = PbSTD.IntToString(requestCount);

                int requestSession = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, data.mMarketCode,
                        data.mStockCode, data.mMMLB, data.mKPBZ, countStr,
                        data.mWTPrice, data.mGDZH, data.mXWH, data.mBDFlag, data.mSJType);

                mWTRequestCodeArray.add(requestSession);

                // The pause runs on the calling thread after each piece.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            showProgress();

        } else {
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, data.mMarketCode,
                    data.mStockCode, data.mMMLB, data.mKPBZ, data.mWTSL,
                    data.mWTPrice, data.mGDZH, data.mXWH, data.mBDFlag, data.mSJType);
            showProgress();
        }
    }

    /**
     * Sends the on-screen order for the current contract, using firstSeparatorChar, kpbzFlag and
     * orderPrice left by placeOrder and the quantity in amountEdit at the time of the call.
     */
    private void submitOrderFromInput() {

        if (stockRecord == null) {
            return;
        }

        String mMarketCode;
        String mStockGDZH;
        String mStockXWH;
        String mStockCode;

        // 证券市场代码
        mMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);

        // 股东账号
        {
            mStockGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(mMarketCode);
        }
        // 席位号
        {
            mStockXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mMarketCode);
        }

        // 交易证券代码
        mStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID,
                stockRecord.ExchContractID, stockRecord.MarketID);

        int maxCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int latestCount = PbSTD.StringToInt(amountEdit.getText().toString());

        if (maxCount > 0 && maxCount < latestCount) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            int requestCount = 0;
            long delay = 0;
            // Values are copied into finals so queued pieces keep the values of this call.
            final String fMarketCode = mMarketCode;
            final String fStockCode = mStockCode;
            final String fStockGDZH = mStockGDZH;
            final String fStockXWH = mStockXWH;
            final char fBuySell = firstSeparatorChar;
            final char fOpenClose = kpbzFlag;
            final String fPrice = orderPrice;
            final char fPriceFlag = getMarketOrderFlag();
            while (latestCount > 0) {
                if (latestCount > maxCount) {
                    requestCount = maxCount;
                } else {
                    requestCount = latestCount;
                }
                latestCount = latestCount - requestCount;
                final String countStr = PbSTD.IntToString(requestCount);

                // The pieces are spaced by the interval from the current trade data and posted to
                // the handler, so the calling thread is not held between them.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int requestSession = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex,
                                fMarketCode, fStockCode, fBuySell,
                                fOpenClose, countStr, fPrice,
                                fStockGDZH, fStockXWH, 0, fPriceFlag);
                        mWTRequestCodeArray.add(requestSession);
                    }
                }, delay);
                // Delays grow by m_wtIntervalTime per piece: 25 with a size of 10 queues 10 at 0
                // ms, 10 after one interval and 5 after two; each piece's number is added to
                // mWTRequestCodeArray when its runnable runs.
                delay += PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime;

            }
            showProgress();

        } else {
            // A single order's number is stored in requestIds[5] for the 6021 branch.
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, mMarketCode,
                    mStockCode, firstSeparatorChar, kpbzFlag,
                    amountEdit.getText().toString(), orderPrice, mStockGDZH,
                    mStockXWH, 0, getMarketOrderFlag());
            showProgress();
        }
    }

    /**
     * Looks up order wtbh in GetDRWT_CD and, when its status allows cancelling, fills record from
     * it and sends Request_WTCD, storing the number in requestIds[12]; a matching order whose
     * status does not allow it is logged and the search goes on.
     */
    public void requestWTCD(PbTradeLocalRecord record, String wtbh) {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array != null) {
            PbLog.d("WTCD", "drwt" + array.size());
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                String tempWTBH = object.getAsString("65");
                record.mStockCode = object.getAsString("63");
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
                if (tempWTBH.equalsIgnoreCase(wtbh)) {
                    if (PbDataTools.isCDStatusEnabled(object.getAsString("156"))) {
                        record.mWTBH = object.getAsString("65");
                        record.mWTSHJ = object.getAsString("160");
                        record.mGDZH = record.mGDZH;
                        record.mMarketCode = object.getAsString("54");
                        record.mXWH = xwh;
                        record.mXDXW = object.getAsString("162");
                        record.mWTZT = object.getAsString("156");
                        record.mWTZTMC = object.getAsString("157");
                        record.mBiaodiCode = object.getAsString("121");
                        record.mBiaodiMC = object.getAsString("122");
                        record.mWTPrice = object.getAsString("129");
                        record.mWTSL = object.getAsString("130");
                        String field44 = object.getAsString("44");
                        PbLog.d("WTCD", record.mWTBH);
                        requestIds[12] = PbJYDataManager.getInstance()
                                .Request_WTCD(-1, accountType, accountIndex, record.mWTBH, record.mWTSHJ, record.mGDZH,
                                        record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, field44);
                        return;
                    }
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
    }

    /**
     * The funds reply arrives as function 6012.
     */
    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountType, accountIndex);
    }

    /**
     * The reply arrives as function 6014 and is matched through requestIds[2].
     */
    public void requestHoldStock(String marketCode, String stockCode) {
        requestIds[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountType, accountIndex, null, null);
    }

    /**
     * Trend query with parameters "4" to "7" set to 0; the reply is matched through requestIds[0]
     * and function 11.
     */
    private void requestTrend() {
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String param = object.toJSONString();
        if (hqModule.mModuleObj != null && stockRecord != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(accountType, accountIndex,
                    stockRecord.MarketID, stockRecord.ContractID, param);
        }
    }

    /**
     * Queries tradable volume for direction '0' at buyPrice into requestIds[6] and direction '1'
     * at sellPrice into requestIds[8], both with flag '0'; a price of "0" or "----" skips its side
     * unless priceFlag is '1'. Nothing is sent before trade login or without a record.
     */
    public void requestKMSL(String buyPrice, String sellPrice, PbStockRecord record, char priceFlag) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            if (!currentTradeData.mTradeLoginFlag) {
                return;
            }
            if (record == null) {
                return;
            }
            String market = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
            String gdzh = currentTradeData.GetGDZHFromMarket(market);
            String xwh = currentTradeData.GetXWHFromMarket(market);
            String code = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetTradeCodeFromHQCode(record.ContractID, record.ExchContractID, record.MarketID);
            if (!buyPrice.equalsIgnoreCase("0") && !buyPrice.equalsIgnoreCase("----") || priceFlag == '1') {
                requestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, accountType, accountIndex, market, code,
                        '0', '0', buyPrice, gdzh, xwh, 0, priceFlag);
            }
            if (!sellPrice.equalsIgnoreCase("0") && !sellPrice.equalsIgnoreCase("----") || priceFlag == '1') {
                requestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, accountType, accountIndex, market, code,
                        '1', '0', sellPrice, gdzh, xwh, 0, priceFlag);
            }
        }
    }

    public void requestDRWT() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountType, accountIndex);
    }

    /**
     * Asks the trade service to resynchronize the current connection, re-requests the order list
     * and shows progress.
     */
    public void selfUpdate() {
        if (moduleTrade != null && moduleTrade.mModuleObj != null) {
            ((PbTradeRequestService) moduleTrade.mModuleObj)
                    .WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDRWT();
        showProgress();
    }

    /**
     * Sets the mode, enables the keyboard's chaoYi key only for modes 0-2, and always clears
     * chaoYiMode.
     */
    private void setOrderMode(int mode) {
        lastPriceIndex = mode;

        // 报价方式为0~2时允许超一，否则不允许
        if (mode > -1 && mode < 3) {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(false);
            }
        }

        chaoYiMode = false;
    }

    /**
     * Resets the page to no contract: cancels the pending volume query, clears volumes and holding
     * labels, drops the price popup, resets step and digits, puts back the default price and
     * quantity, deselects any holding row and empties the deal and trend lists.
     */
    public void clearOptionViews() {
        stopKmslTimer();
        clearCountViews();
        updateHoldCountView();

        popPriceType = null;

        priceStep = 0.0001f;
        decimalDigits = 4;
        bidPriceTextView.setText("0.0001");
        askPriceTextView.setText("0.0001");
        setInitPriceAndVolume();
        currentIndex = -1;
        if (holdView != null) {
            holdView.resetCurrentIndex();
        }
        clearTransactionLists();
        clearTrendRecords();

    }

    /**
     * Empties the deal and detail lists and pushes the empty list to detailView.
     */
    private void clearTransactionLists() {
        dealRecords.clear();
        cjListData.clear();
        if (detailView != null) {
            detailView.updateData(cjListData);
        }
    }

    /**
     * Empties the trend points and redraws the trend line when it exists.
     */
    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /**
     * Makes a search result current, reloads it, resets the price mode from preferences, redraws
     * the title, then subscribes and requests ticks and trend before closing the code keyboards.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        PbCodeInfo resultOption = new PbCodeInfo();
        resultOption.ContractID = item.code;
        resultOption.MarketID = item.market;
        resultOption.GroupOffset = item.groupOffset;
        resultOption.ContractName = item.name;
        currentIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(resultOption);
        updateOptionData(false);
        //重新初始化一下价格输入框
        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
        updateHQView("", false, false);

        subscribeHQ(codeInfo, null);
        requestTick();
        requestTrend();
        dismissKeyBoards();
    }

    private void dismissKeyBoards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    /**
     * Shows one loading dialog and arms a timeout of getWtTimeout seconds; when it fires, 500 ms
     * later on the handler the dialog closes and, if no reply has set isVisibleFlag, message -2000
     * is dispatched for the current connection.
     */
    protected void showProgress() {
        dissmissProgress();
        isVisibleFlag = false;
        // The dialog is created on PbActivityStack's current activity and cannot be cancelled by
        // the user.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);

            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (messageHandler == null) {
                    return;
                }

                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // isDestroyed only exists from API 17, so the activity checks run only
                        // there.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        }
                        dissmissProgress();
                        if (!isVisibleFlag)
                            messageHandler.dispatchNetMsg(-2000, accountType, accountIndex,
                                    PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Nulls the dialog after closing so the next showProgress builds a new one on the current
     * activity.
     */
    protected void dissmissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Field "2" of the reply, or a default failure text when it is missing or empty.
     */
    private String getErrorMessage(JSONObject response) {
        String errMsg = "委托失败";
        if (response != null) {
            errMsg = response.getAsString("2");
        }

        if (errMsg == null || errMsg.isEmpty()) {
            errMsg = "委托失败";
        }

        return errMsg;
    }

    /**
     * Reuses one alert dialog: when it is already showing only its text is replaced, so messages
     * do not stack.
     */
    private void showConfirmDialog(String title, String msg) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(msg);
        } else {
            alertDialog.setTitle("委托").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * True for the same market IDs setPriceEditContent puts in category 4.
     */
    private boolean isWarningCode(short errorCode) {
        boolean isWarn = false;
        switch (errorCode) {
            case 2000:
            case 2001:
            case 2090:
            case 21001:
            case 21005:
            case 22001:
                isWarn = true;
                break;
        }
        return isWarn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void requestDRCJ() {

    }

    private void releaseResources() {

    }

    /**
     * Keeps the cursor at the end after every change; setSelection does not change the text, so it
     * does not trigger the watcher again.
     */
    class TradeTextWatcher implements TextWatcher {

        private EditText editText;

        private TextView nameView;

        public TradeTextWatcher(EditText editText, TextView nameView) {
            this.editText = editText;
            this.nameView = nameView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int cursor = editText.getText().length();
            editText.setSelection(cursor);
        }

    }

    /**
     * Shows the clear button while the text is non-empty and, when the user changes the length of
     * the text that showed the contract name, clears the current contract. For example a name
     * "ABCD" edited to "ABC" has lastText "ABCD" equal to the name and a different length, so the
     * contract is cleared.
     */
    class OptionTextWatcher implements TextWatcher {

        private EditText editText;

        private TextView nameView;

        private String lastText;

        public OptionTextWatcher(EditText editText, TextView nameView) {
            this.editText = editText;
            this.nameView = nameView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the old text for the comparison in afterTextChanged.
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int cursor = editText.getText().length();
            editText.setSelection(cursor);
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (codeInfo != null && stockRecord != null) {
                    String name = stockRecord.ContractName;
                    if (name.equals(lastText)) {
                        // 已选合约名称被修改时清除当前合约
                        lastOption = codeInfo;
                        codeInfo = null;
                        stockRecord = null;
                        PbGlobalData.getInstance().setCurrentOption(codeInfo);
                        clearOptionViews();
                    }
                }
            }
        }
    }
}
