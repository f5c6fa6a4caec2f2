/*
 * Order-entry page for a single option contract. It shows the contract's quotes and its
 * neighbouring contracts, takes a price and quantity through custom keyboards, and sends open,
 * close, covered, close-all and reverse orders, plus single and batch cancels, through
 * PbJYDataManager. Quote pushes and trade replies all arrive on uiHandler, which matches each
 * reply's request number against the numbers saved in mKMSLValues and the request-number lists,
 * then redraws what changed. The price mode lives in alertType and beyondLimitFlag:
 * setPriceEditContent, updateChaoYiState and selectQuickPriceType set them, and
 * getDefaultOrderPrice and getOrderPriceText read them to turn the price box into the price that
 * is sent. Each order first goes through ProfitCheckManager, and onCheckFinished uses checkStage
 * to pick the confirm dialog that follows. The lifecycle callbacks rely on the views, handler and
 * data that initView sets up, including its call to initData.
 */
package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqCCView;
import com.galrero.pbmobile.customui.PbQqKCView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbQqSelfView;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,View.OnTouchListener,
        AdapterView.OnItemClickListener ,RadioGroup.OnCheckedChangeListener,ProfitCheckManager.AfterCheck {
    public final static String TAG = "PbQQTradeOrderFragment";

    /**
     * Page indexes for the content flipper. The radio group passes them to switchView, which
     * stores the requested page in mViewSwitcherIndex, and showFlipperView records the page
     * actually shown in currentViewMode; the handler tests currentViewMode against 1, 3 and 4
     * directly.
     */
    public final static int VIEW_CC = 0;
    public final static int VIEW_KC = 1;
    public final static int VIEW_WD = 2;
    public final static int VIEW_ZS = 3;
    public final static int VIEW_ZX = 4;

    /**
     * Order type codes. placeOrder and showOrderConfirmDialog map 100 and 104 to buy-open, 101 and
     * 105 to sell-close, 102 to sell-open and 103 to buy-close. 104 and 105 come from the two
     * extra buttons. mOrderState reuses 100 to 103, plus 106, to record which buttons stay
     * enabled.
     */
    public final static int Btn_WT_BuyOpen = 100;
    public final static int Btn_WT_SellClose = 101;
    public final static int Btn_WT_SellOpen = 102;
    public final static int Btn_WT_BuyClose = 103;
    public final static int Btn_WT_Buy2Open = 104;
    public final static int Btn_WT_Sell2Ping = 105;
    public final static int Btn_WT_All = 106;

    public final static int PRICE_MODE_DSJ = 0;
    public final static int PRICE_MODE_ZXJ = 1;
    public final static int PRICE_MODE_GDJ = 2;

    private static final int PAGE_ONE = 1;
    private static final int PAGE_THREE = 2;
    private static final int PAGE_FOUR = 3;
    /**
     * keyboardType for markets other than 1021 and 1091. setPriceEditContent looks price types up
     * in the SH tables for this value and in the SZ tables only for 3.
     */
    private static final int DEFAULT_MODE = 2;
	private static final int INDEX_TWO = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    View fragmentRoot;
    View bottomView;
    ViewFlipper contentFlipper;
    public View mView;

    private PbAutoScaleTextView lastPriceView;
    private PbAutoScaleTextView mRateView;
    private PbAutoScaleTextView buyPriceText;

    private TextView mAddNumLeftView;
    private TextView mAddNumRightView;
    private TextView firstValueText;
    private TextView fourthValueText;
    private TextView sellCloseTextView;
    private TextView mAvailableFundsLabel;
    private TextView mAvailableFundsView;
    private TextView mRiskLabel;
    private TextView mRiskView;
    private TextView mRateLabelView;
    private TextView buyPriceLabel;
    private TextView mTotalBuyView;
    private TextView mSellHoldCountView;
    private RelativeLayout maxSellOpenLayout;
    private RelativeLayout priceLayout;
    private TextView priceTypeLabel;
    private TextView orderTextView3;
    private View leftBackLayout;
    private EditText priceEdit;
    private EditText amountEdit;
    private EditText stopProfitEdit;
    private EditText stopLossEdit;
    private View limitPriceView;
    private View addPriceView;
    private View addAmountView;
    private View reduceAmountView;
    private CheckBox bdCheckBox;
    private CheckBox zyzxCheckBox;
    private View orderButton1;
    private View orderButton2;
    private View orderButton3;
    private View orderButton4;
    private View orderButton5;
    private View orderButton6;
    private TextView orderTxView1;
    private TextView orderTxView2;
    private TextView orderTxView3;
    private TextView orderTxView4;
    private TextView orderTextView1;
    private TextView orderTextView2;
    private TextView xjAmountText;
    private TextView zdfAmountText;
    private TextView ztAmountText;
    private TextView dtAmountText;
    /**
     * Fund rows to display, filled once by initFundViews. updateMoneyViews walks this list by
     * index together with mLabelViews and mValueViews, which hold two rows.
     */
    private ArrayList<PbTradeZJRecord> mZJRecordList;
    private TextView mTvBuyPrice;
    private TextView mTvSellPrice;
    private TextView mTvNewPrice;
    private TextView orderTextView4;
    private TextView[] mLabelViews;
    private TextView[] mValueViews;
    private RadioGroup viewChooseGroup;
    private RadioButton ccRadioButton;
    private RadioButton wdRadioButton;
    private PbQqSJPopWindow mPricePopWindow;
    private PbTrendLineView trendLineView;
    private PbQqTrendFiveView trendFiveView;
    private PbQqCCView ccView;
    private PbQqKCView kcView;
    private PbQqSelfView selfView;
    private ImageView fokImageView;
    /**
     * Last position reply, read from the current trade data. initData gives it an empty object, so
     * get("data") returns null instead of failing before the first reply arrives; updateChiCang
     * and the 6014 reply replace it.
     */
    private JSONObject holdStockData;
    private JSONObject mMoneyData;
    /**
     * Cancellable orders from GetDRWT_CD, replaced on each 6019 reply. Every quote push scans this
     * list to decide whether the orders should be requeried soon.
     */
    private JSONArray mDrwtData;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private View mNextOptionBtn;
    private View mNextOptionBtn_Left;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;
    /**
     * Side ('0' buy, '1' sell) and open/close flag ('0' open, '1' close) of the order being
     * entered. placeOrder sets them, showOrderConfirmDialog sets them again from the same type,
     * and submitStockOrder sends them.
     */
    private char directionChar;
    private char kpbzFlag;
    /**
     * Holds the resolved order price, not a label. placeOrder and showOrderConfirmDialog store
     * getDefaultOrderPrice's result here, and submitStockOrder and the split path send it as the
     * order price.
     */
    private String directionText;
    /**
     * Per-contract amount taken by loadStepPriceInfo from field "280"; it is zero when the
     * contract is not in the step list. showOrderConfirmDialog multiplies it by the quantity for
     * the line passed to setOptionBZJ.
     */
    private float mPriceDiff;
    /**
     * Both are set to 802201 in initData. They are passed as the two leading identifiers of every
     * quote and trade request and of the -2000 timeout message.
     */
    private int cdAccountIndex;
    private int cdSeatIndex;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private Dialog mProgressDialog;
    private int[] mRequestCodes;
    private ArrayList<PbTrendRecord> trendRecordList;
    private ArrayList<PbTrendRecord> trendStockRecordList;
    private PbAlertDialog confirmDialog;
    private PbAlertDialog alertDialog;
    /**
     * Request numbers by slot, 20 entries, compared by uiHandler against the request number of
     * each reply. Slots: 0 option trend, 1 subscription, 2 positions, 4 underlying trend, 5 single
     * order, 6 and 8 buy and sell quantity queries, 10 and 11 unsplit orders from
     * requestWTWithFlag, 12 single cancel.
     */
    private int[] mKMSLValues;
    private ArrayList<PbCodeInfo> codeInfoList;

    public ArrayList<Integer> mKJFSRequestCodeArray;
    public TextView mLeftOptionName;
    public TextView mLeftOptionPrice;
    public TextView mRightOptionName;
    public TextView mRightOptionPrice;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public ArrayList<String> mTradeWTBHArray;
    /**
     * Request numbers of split order pieces still awaiting their 6021 reply. uiHandler removes
     * each one as it arrives; when the list is empty it re-enables sending, shows one toast and
     * requeries orders. initData creates the list, so the size check never sees null.
     */
    public ArrayList<Integer> mWTRequestCodeArray;

    /**
     * Row of the current contract in the position array, or -1 when unknown. findOptionVolume
     * searches only while it is -1 and stores the row on a match; a contract change sets it back
     * to -1.
     */
    private int mSelectedIndex = -1;
    /**
     * Page the flipper is actually showing, as opposed to mViewSwitcherIndex, the page last asked
     * for.
     */
    private int currentViewMode = VIEW_CC;
    private boolean initialized = false;
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentOptionRecord = null;
    private PbStockRecord currentStockRecord = null;

    public boolean mbFok = false;
    private boolean bdFlag = false;

    /**
     * Price tick and decimals used to step prices. loadStepPriceInfo replaces the tick from the
     * step list, and updateHQView takes the decimals from the quote.
     */
    private float mPriceStep = 0.0001f;
    private int mPriceDecimal = 4;
    /**
     * Quantity added or removed by the +/- buttons, read from DefaultOrderCount_AddNum_QQ in
     * initData (default 1).
     */
    private int amountStep = 1;

    /**
     * Request numbers of the current batch cancel that have not been answered yet. The worker
     * thread adds them in sendBatchCancel, onCancelResponse removes them on the UI thread, and the
     * batch progress timeout clears whatever remains.
     */
    ArrayList<Integer> cdRequestNos = new ArrayList<Integer>();
    // 批量撤单提交期间收到的撤单应答，提交完后再处理
    private ArrayList<Message> cdHeldReplies;

    /**
     * 3 for markets 1021 and 1091, otherwise DEFAULT_MODE (2). Set in setPriceEditContent; it
     * keeps its last value when no contract record exists.
     */
    private int keyboardType = 2;

    /**
     * Page last requested through switchView. It starts at 0, which makes initView open on the
     * positions page.
     */
    public int mViewSwitcherIndex = 0;

    /**
     * Debounce timer for the quantity queries. scheduleKMSLRequest replaces it on each call, so
     * only the last of several quick edits sends a request.
     */
    private Timer mKMSLTimer = null;
    private Timer mHoldStockTimer = null;
    private Timer mDrwtTimer = null;
    private Timer mMoneyTimer = null;
    private Timer mConditionTimer = null;
    private long mConditionDelay = 0L;

    /**
     * Index of the current contract in codeInfoList. The header shows entries optionIndex-1 and
     * optionIndex+1 as neighbours, and the arrows move the index by one.
     */
    private int optionIndex = 0;

    /**
     * Underlying's quote record, set by updateOptionData. It is passed to field formatting and to
     * the profit check as the reference record.
     */
    private PbStockRecord currentRecordRef = null;
    private PbStockRecord mUnderlyingRecordRef = null;
    private int mOrderButtonType = Btn_WT_All;
    private boolean mBuyEnabled = true;
    private boolean mSellEnabled = true;
    /**
     * Index into PbQqSJPopWindow.sKjbjTypesSH, restored from DefaultOrderMode_QQ by message
     * 100010. Message 1 sets it to -1 after a price type arrives from outside the keyboard.
     */
    private int mPriceMode = -1;
    private boolean mChaoYi = false;
    private int[] mButtonOrderDefault = {1, 2, 3, 4};
    private int[] mButtonOrderAlt = {1, 3, 2, 4};
    private int[] mOrderButtonIds = {100, 101, 102, 103};
    private int[] mButtonOrder = null;
    private int[] mButtonFlags = new int[4];
    /**
     * Set back to true when an order, order-list or cancel reply completes.
     */
    private boolean mCanSendRequest = true;

    /**
     * Receives quote pushes, trade replies and view events. Trade replies are routed by requestNO
     * and functionNO against the saved request numbers. View events use message.what codes from
     * 100000 up, with the row or count in arg1.
     */
    PbHandler uiHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
            // preHandleMessage can reject the message before any of it is read.
            if (!preHandleMessage(message)) {
                return;
            }
            Bundle data = message.getData();
            if (data == null) {
                return;
            }
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            data.getInt("isLastPack");
            data.getInt("size");
            // trade replies belonging to another account are ignored
            if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }
            // jData is null for view events; only case 1000 checks it before use.
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            int what = message.what;
            int index = 0;
            // what 1 sets a price type string from message.obj, 504 handles an expired session,
            // 1000 carries trade and query replies, 1002 carries quote pushes, and codes from
            // 100000 up come from the embedded views and dialogs.
            switch (what) {
                case 1:
                    {
                        // mPriceMode and alertType are cleared first. setPriceEditContent then
                        // derives alertType from the string itself, and the button prices follow
                        // the chosen type.
                        PbQQTradeOrderFragment.this.mPriceMode = -1;
                        PbQQTradeOrderFragment.this.updateChaoYiState(-1);
                        String obj = (String) message.obj;
                        PbQQTradeOrderFragment.this.setPriceEditContent(obj);
                        PbQQTradeOrderFragment.this.updateOrderPriceBtn();
                        break;
                    }
                case 504:
                    // The dialog can only be closed through its button, which runs UI command
                    // 802002 with pageId 802002 in the intent; nothing else in the message is
                    // handled.
                    new PbAlertDialog(PbQQTradeOrderFragment.this.mActivity).builder().setTitle("\u63d0\u793a")
                            .setMsg("\u5728\u7ebf\u65f6\u95f4\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55")
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand command = new PbUICommand(802002, PbQQTradeOrderFragment.this.mActivity, intent,
                                    true);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }).show();
                    return;
                case 1000:
                    {
                        // A reply without a body has nothing to route.
                        if (jData == null) {
                            return;
                        }
                        // Field "1" is the result code. A negative value sends the failure
                        // branches below to show field "2" as the message.
                        int retCode = PbSTD.StringToInt(jData.getAsString("1"));
                        // Option trend reply (slot 0, function 11). It immediately asks for the
                        // underlying's trend, so the two trend queries run one after the other.
                        // The parsed list replaces the shared trend list only when parsing returns
                        // a list.
                        if (PbQQTradeOrderFragment.this.mKMSLValues[0] == requestNo && functionNo == 11) {
                            ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                    .parseHQTrendData(jData, PbQQTradeOrderFragment.this.currentOptionRecord);
                            PbQQTradeOrderFragment.this.requestTrendQueryAlt();
                            if (list != null) {
                                PbQQTradeOrderFragment.this.trendRecordList.clear();
                                PbQQTradeOrderFragment.this.trendRecordList.addAll(list);
                            }
                            // Other pages keep the data but skip the redraw.
                            if (PbQQTradeOrderFragment.this.currentViewMode != 3) {
                                break;
                            }
                        } else {
                            // Not the underlying trend reply either, so the remaining function
                            // numbers are tested in turn.
                            if (PbQQTradeOrderFragment.this.mKMSLValues[4] != requestNo || functionNo != 11) {
                                // Position reply for the query in slot 2: reload from the trade
                                // data cache, then redraw the positions page and recount the
                                // closable quantities.
                                if (PbQQTradeOrderFragment.this.mKMSLValues[2] == requestNo && functionNo == 6014) {
                                    PbQQTradeOrderFragment.this.holdStockData = PbJYDataManager.getInstance().getCurrentTradeData()
                                            .GetHoldStock();
                                    PbQQTradeOrderFragment.this.updateChiCang(false);
                                    PbQQTradeOrderFragment.this.updateHoldSummary();
                                    return;
                                }
                                // Funds reply, matched by function number alone because the funds
                                // request number is not stored.
                                if (functionNo == 6012) {
                                    PbQQTradeOrderFragment.this.loadMoneyData();
                                    PbQQTradeOrderFragment.this.updateMoneyViews();
                                    return;
                                }
                                // Quantity query reply. The request number decides which of the
                                // four quantities field "250" of the first row fills; for example,
                                // a reply to slot 8 fills mKMSLData[2], shown as the sell-side
                                // count. An empty array leaves the values unchanged.
                                if (functionNo == 6044) {
                                    JSONArray array = (JSONArray) jData.get("data");
                                    if (array != null && array.size() > 0) {
                                        JSONObject object = (JSONObject) array.get(0);
                                        if (PbQQTradeOrderFragment.this.mKMSLValues[6] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLData[0] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mKMSLValues[7] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLData[1] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mKMSLValues[8] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLData[2] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mKMSLValues[9] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLData[3] = Integer.valueOf(object.getAsString("250"));
                                        }
                                        PbQQTradeOrderFragment.this.updateKMSLView(PbQQTradeOrderFragment.this.mKMSLData);
                                        return;
                                    }
                                    break;
                                }
                                String errorText;
                                // Reply to a single order (slot 5) or to an unsplit close-all or
                                // reverse order (slots 10 and 11).
                                if (functionNo == 6021 && (requestNo == PbQQTradeOrderFragment.this.mKMSLValues[5]
                                        || requestNo == PbQQTradeOrderFragment.this.mKMSLValues[10]
                                        || requestNo == PbQQTradeOrderFragment.this.mKMSLValues[11])) {
                                    PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                    PbQQTradeOrderFragment.this.dissmissProgress();
                                    // On success the order list is requeried, and the order number
                                    // from field "65" of the first row is shown briefly; the
                                    // number stays empty when no row came back.
                                    if (retCode >= 0) {
                                        PbQQTradeOrderFragment.this.requestDRWT();
                                        JSONArray array = (JSONArray) jData.get("data");
                                        String orderNo = "";
                                        if (array != null && array.size() > 0) {
                                            JSONObject object = (JSONObject) array.get(0);
                                            if (object != null) {
                                                orderNo = object.getAsString("65");
                                            }
                                        }
                                        String orderNoText = String.format("\u59d4\u6258\u7f16\u53f7\uff1a%s", orderNo);
                                        Toast.makeText(PbQQTradeOrderFragment.this.mActivity, orderNoText, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // On failure, field "2" is shown in the message dialog below.
                                    errorText = jData.getAsString("2");
                                } else {
                                    // Any function number other than 6021 is tested here. 6021
                                    // replies not matched above fall to the split-order handling
                                    // further down.
                                    if (functionNo != 6021) {
                                        if (functionNo == 6019) {
                                            // Order list reply: cache the cancellable list, redraw
                                            // the cancel page, and requery positions, since a
                                            // filled order changes them.
                                            PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            PbQQTradeOrderFragment.this.mDrwtData = PbJYDataManager.getInstance()
                                                    .getCurrentTradeData().GetDRWT_CD();
                                            PbQQTradeOrderFragment.this.refreshKcView();
                                            PbQQTradeOrderFragment.this.requestHoldStock(null, null);
                                            if (PbQQTradeOrderFragment.this.currentViewMode == 1) {
                                                PbQQTradeOrderFragment.this.refreshKcView();
                                            }
                                            Log.d("CDLOG", " drwt return. reqNo:" + requestNo);
                                            return;
                                        }
                                        // Cancel reply. While sendBatchCancel is still sending,
                                        // cdHeldReplies is non-null, so a copy of the message is
                                        // queued instead. Message.obtain makes a copy because the
                                        // looper recycles the original once handleMessage returns.
                                        if (functionNo == 6022) {
                                            if (PbQQTradeOrderFragment.this.cdHeldReplies != null) {
                                                PbQQTradeOrderFragment.this.cdHeldReplies.add(Message.obtain(message));
                                                return;
                                            }
                                            // onCancelResponse drops this request number and
                                            // returns false while other cancels of the batch are
                                            // outstanding. Reshowing the batch progress restarts
                                            // its timeout for the next reply.
                                            if (!PbQQTradeOrderFragment.this.onCancelResponse(requestNo)) {
                                                PbQQTradeOrderFragment.this.showBatchCDProgress();
                                                return;
                                            }
                                            // Last reply of a batch, or a single cancel. The
                                            // result code of this reply alone decides between its
                                            // error text and the success toast.
                                            Log.d("CDALL", "all cd is back");
                                            PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            String cancelError = jData.getAsString("2");
                                            if (retCode < 0) {
                                                Toast.makeText(PbQQTradeOrderFragment.this.mActivity, cancelError, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(PbQQTradeOrderFragment.this.mActivity,
                                                        "\u64a4\u5355\u8bf7\u6c42\u5df2\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                            // Orders are requeried 1.5 s later, without
                                            // holding up the UI thread meanwhile.
                                            PbQQTradeOrderFragment.this.uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PbQQTradeOrderFragment.this.requestDRWT();
                                                }
                                            }, 1500L);
                                            return;
                                        }
                                        // Profit check reply. When field "480" of the first row
                                        // equals 1, the user must confirm before onCheckFinished
                                        // continues; otherwise the flow continues at once.
                                        // Choosing cancel leaves the order unsent.
                                        if (functionNo == 9012) {
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            JSONArray array = (JSONArray) jData.get("data");
                                            if (array != null && array.size() > 0) {
                                                if (((JSONObject) array.get(0)).getAsNumber("480").intValue() == 1) {
                                                    new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                                                            .builder()
                                                            .setMsg("\u8be5\u7b14\u4ea4\u6613\u5c06\u65e0\u6cd5\u8986\u76d6\u4ea4\u6613\u6210\u672c\uff0c\u786e\u5b9a\u4e0b\u5355\u5417\uff1f")
                                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                                            .setPositiveButton("\u786e\u5b9a",
                                                            new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            PbQQTradeOrderFragment.this.onCheckFinished();
                                                        }
                                                    }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {}
                                                    }).show();
                                                    return;
                                                }
                                            }
                                            PbQQTradeOrderFragment.this.onCheckFinished();
                                            return;
                                        }
                                        break;
                                    }
                                    // A 6021 reply that is one piece of a split order: remove its
                                    // request number, and when the last piece has answered, finish
                                    // the progress once for the whole split.
                                    if (PbQQTradeOrderFragment.this.mWTRequestCodeArray.size() > 0
                                            && PbQQTradeOrderFragment.this.mWTRequestCodeArray.contains(requestNo)) {
                                        PbQQTradeOrderFragment.this.mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
                                        Log.d("CDLOG", " cd request return. nReqNO:" + requestNo);
                                        if (PbQQTradeOrderFragment.this.mWTRequestCodeArray.size() == 0) {
                                            PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                            ToastUtils.showToast("\u59d4\u6258\u5df2\u53d1\u9001");
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            PbQQTradeOrderFragment.this.requestDRWT();
                                        }
                                    }
                                    // Successful pieces stop here. A failed piece shows field "2",
                                    // or a fixed text when field "2" is empty.
                                    if (retCode >= 0) {
                                        break;
                                    }
                                    errorText = jData.getAsString("2");
                                    if (errorText == null || errorText.isEmpty()) {
                                        errorText = "\u59d4\u6258\u5931\u8d25";
                                    }
                                }
                                PbQQTradeOrderFragment.this.showMessageDialog(errorText);
                                return;
                            }
                            // Underlying trend reply (slot 4): fill the underlying's trend list
                            // the same way, then redraw only when the trend page is shown.
                            ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                    .parseHQTrendData(jData, PbQQTradeOrderFragment.this.currentStockRecord);
                            if (list != null) {
                                PbQQTradeOrderFragment.this.trendStockRecordList.clear();
                                PbQQTradeOrderFragment.this.trendStockRecordList.addAll(list);
                            }
                            if (PbQQTradeOrderFragment.this.currentViewMode != 3) {
                                break;
                            }
                        }
                        PbQQTradeOrderFragment.this.trendLineView.updateAllView();
                        return;
                    }
                // These reply kinds need nothing from this page.
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Quote push: refresh the self-list page when it is shown, then reload the current
                // option from the quote cache and redraw everything that shows its prices.
                case 1002:
                    {
                        if (PbQQTradeOrderFragment.this.currentViewMode == 4 && PbQQTradeOrderFragment.this.selfView != null) {
                            PbQQTradeOrderFragment.this.selfView.updateData();
                        }
                        PbStockRecord record = new PbStockRecord();
                        if (PbQQTradeOrderFragment.this.currentCodeInfo != null && PbHQDataManager.getInstance().getHQData_QQ()
                                .getData(record, PbQQTradeOrderFragment.this.currentCodeInfo.MarketID,
                                PbQQTradeOrderFragment.this.currentCodeInfo.ContractID, false)) {
                            PbQQTradeOrderFragment.this.currentOptionRecord = record;
                            PbQQTradeOrderFragment.this.updateQuoteViews();
                            // Adds this push to the option's intraday trend list or merges it into
                            // the last entry.
                            PbQQTradeOrderFragment.this.setOptionDataForTLine(record, true);
                            if (PbQQTradeOrderFragment.this.currentViewMode == 3 && PbQQTradeOrderFragment.this.trendLineView != null) {
                                PbQQTradeOrderFragment.this.trendLineView.updateData(PbQQTradeOrderFragment.this.currentOptionRecord,
                                        PbQQTradeOrderFragment.this.currentStockRecord);
                                PbQQTradeOrderFragment.this.trendLineView.updateAllView();
                            }
                            // clearPriceAndVol is false, so the typed price and quantity survive
                            // the push and only the button prices refresh.
                            PbQQTradeOrderFragment.this.updateHQView("", false);
                            PbQQTradeOrderFragment.this.updateChiCang(false);
                            PbQQTradeOrderFragment.this.updateOrderPriceBtn();
                            // For each cancellable order whose contract has just been updated,
                            // calcRequestDelay decides whether the order may have traded. The
                            // first positive delay starts a one-shot requery and ends the scan, so
                            // a single push schedules at most one requery.
                            PbStockRecord orderQuoteRecord = new PbStockRecord();
                            // check pending orders against freshly pushed quotes
                            for (; index < PbQQTradeOrderFragment.this.mDrwtData.size(); index++) {
                                JSONObject object = (JSONObject) PbQQTradeOrderFragment.this.mDrwtData.get(index);
                                String tradeMarket = object.getAsString("54");
                                String tradeCode = object.getAsString("63");
                                int market = PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, tradeCode);
                                if (PbHQDataManager.getInstance().getHQData_QQ().getData(orderQuoteRecord, (short) market, tradeCode, true)
                                        && orderQuoteRecord.HQRecord.bNewUpdated) {
                                    long delay = PbQQTradeOrderFragment.this.calcRequestDelay(object, orderQuoteRecord);
                                    if (delay > 0L) {
                                        PbQQTradeOrderFragment.this.mDrwtInterval = delay;
                                        PbQQTradeOrderFragment.this.startDrwtTimer();
                                        break;
                                    }
                                }
                            }
                        }
                        // Quote pushes carrying function 56005 are also handed to the activity's
                        // popup handling.
                        if (functionNo != 56005) {
                            return;
                        }
                        ((PbBaseActivity) PbQQTradeOrderFragment.this.mActivity).processPopWindow(jData, reservId);
                        return;
                    }
                case 100000:
                    {
                        // arg1 is a row of the position list picked in the positions page.
                        PbQQTradeOrderFragment.this.selectOptionAt(message.arg1);
                        return;
                    }
                case 100001:
                    {
                        // arg1 is the position row to close in full.
                        PbQQTradeOrderFragment.this.handleTradeMessage(message);
                        return;
                    }
                case 100002:
                    {
                        // arg1 is the position row to reverse.
                        PbQQTradeOrderFragment.this.handleOrderMessage(message);
                        return;
                    }
                case 100010:
                    {
                        // Price type reset: use the "sjlx" string when one is given, otherwise the
                        // default type from settings.
                        PbQQTradeOrderFragment.this.updateChaoYiState(-1);
                        String priceType = message.getData().getString("sjlx");
                        if (priceType != null && !priceType.isEmpty()) {
                            PbQQTradeOrderFragment.this.setPriceEditContent(priceType);
                        } else {
                            PbQQTradeOrderFragment.this.mPriceMode = PbPreferenceEngine.getInstance()
                                    .getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                            PbQQTradeOrderFragment.this.mChaoYi = PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                            PbQQTradeOrderFragment.this.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PbQQTradeOrderFragment.this.mPriceMode]);
                        }
                        PbQQTradeOrderFragment.this.updateOrderPriceBtn();
                        // Re-run with the alertType that setPriceEditContent just derived. This
                        // enables the beyond-one-tick key only for types 0 to 2 and clears
                        // beyondLimitFlag; the quantity queries follow 100 ms later.
                        PbQQTradeOrderFragment.this.updateChaoYiState(PbQQTradeOrderFragment.this.alertType);
                        PbQQTradeOrderFragment.this.scheduleKMSLRequest(100L);
                        return;
                    }
                case 100011:
                    {
                        // arg1 indexes the cancellable order list.
                        PbQQTradeOrderFragment.this.cancelOrder(message.arg1);
                        return;
                    }
                case 100013:
                case 100014:
                case 100015:
                    // what selects the batch kind (100013, 100014 or 100015), and arg1 is the
                    // order count shown in the dialog.
                    PbQQTradeOrderFragment.this.showCancelOrderDialog(message.what, message.arg1);
                    return;
                case 100020:
                    {
                        // arg1 indexes the option entries of the self list, not the whole list.
                        PbQQTradeOrderFragment.this.selectSelfStockOption(message.arg1);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    int mTimerPeriod = 100;
    private JSONArray optionJsonArray;
    /**
     * Quantities from the quantity queries: index 0 from slot 6 (buy side), 2 from slot 8 (sell
     * side), 1 and 3 from slots 7 and 9. Negative entries are not shown, and refreshMonitorPage
     * resets all four to 0.
     */
    private int[] mKMSLData;
    /**
     * Alias of sellCloseButton, set in initView, used by the covered-mode and order-state code.
     */
    private View mBDExtraView;
    private View buyOpenButton;
    private PbStockRecord leftOptionRecord = null;// 左侧期权
    private PbStockRecord mNextOptionRecord = null;// 右侧期权
    private int mOrderState = 106;// 当前下单状态，106为默认
    // 当前选中的快捷价格类型，-1 表示手动输入价格
    private int quickPriceType = -1;
    private boolean beyondLimitFlag = false;// 提醒超限标志位 true需要提醒
    /**
     * Which order flow is waiting on the profit check: 0 for an order from the buttons, 1 for a
     * close-all, 2 for a reverse. onCheckFinished opens the matching confirm dialog.
     */
    int checkStage = 0;
    /**
     * One background thread for batch cancels and split orders. Their sleeps between requests stay
     * off the UI thread, and a second batch waits until the first has been sent.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();
    /**
     * Covered checkbox listener; it switches the order buttons between covered mode and the
     * default set.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Covered mode (state 102): only sell-open stays enabled, plus buy-close when the
            // account holds a covered position in this contract.
            if (isChecked) {
                bdFlag = true;
                mOrderState = 102;
                if (hasBDPosition()) {
                    orderButton4.setEnabled(true);
                } else {
                    orderButton4.setEnabled(false);
                }
                orderButton3.setEnabled(true);
                orderButton1.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                mBDExtraView.setEnabled(false);
            } else {
                // Unchecking restores all buttons only from the default or covered state; other
                // states keep their own button set.
                bdFlag = false;
                if (mOrderState == 106 || mOrderState == 102) {
                    mOrderState = 106;
                    orderButton1.setEnabled(true);
                    orderButton4.setEnabled(true);
                    orderButton3.setEnabled(true);
                    orderButton2.setEnabled(true);
                    buyOpenButton.setEnabled(true);
                    mBDExtraView.setEnabled(true);
                }
            }
            // The covered flag changes both the quantity queries and what updateHoldSummary
            // counts, so both are redone: the displayed quantities are cleared and requeried 100
            // ms later, and the closable counts are recomputed.
            refreshMonitorPage();
            scheduleKMSLRequest(100L);
            updateHoldSummary();
        }
    };
    /**
     * Key handler shared by the price keyboard and the quantity keyboard; the button id tells
     * which key was pressed.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_price_0 || id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9) {
                String digit = ((Button) view).getText().toString();
                // A digit appends to a price typed by hand but replaces the text of a quick price
                // type. With "1.2" typed, pressing 5 gives "1.25"; with a quick type shown, it
                // gives "5".
                if (priceEdit.getText().length() != 0 && quickPriceType == -1) {
                    priceEdit.setText(priceEdit.getText().toString() + digit);
                } else {
                    priceEdit.setText(digit);
                }
                // Typing makes the price manual: alertType becomes -1 and beyondLimitFlag is
                // cleared, the label shows limit price, and the step buttons are enabled again.
                selectQuickPriceType(-1);
                quickPriceType = -1;
                priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (mPricePopWindow != null) {
                    mPricePopWindow.setCurrentSelected(0);
                    if (mPricePopWindow.isShowing()) {
                        mPricePopWindow.dismiss();
                    }
                }
                limitPriceView.setEnabled(true);
                addPriceView.setEnabled(true);
                // The button prices and the quantity queries must follow the new price; the
                // queries are debounced by 100 ms.
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                String digit = ((Button) view).getText().toString();
                // Quantity digits always append; the text is not parsed here.
                amountEdit.setText(amountEdit.getText().toString() + digit);
            } else if (id == R.id.btn_price_point) {
                String point = ((Button) view).getText().toString();
                // The decimal point follows the same append-or-replace rule as the digits.
                if (priceEdit.getText().length() != 0 && quickPriceType == -1) {
                    priceEdit.setText(priceEdit.getText().toString() + point);
                } else {
                    priceEdit.setText(point);
                }
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
            } else if (id == R.id.btn_price_del) {
                // Deleting from a quick price type clears the whole text, since that text is a
                // type name rather than digits.
                if (quickPriceType != -1) {
                    priceEdit.setText("");
                } else if (priceEdit.getText().length() > 0) {
                    String price = priceEdit.getText().toString();
                    priceEdit.setText(price.substring(0, price.length() - 1));
                }
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_del) {
                // Nothing to delete in an empty box.
                if (amountEdit.getText().length() <= 0) {
                    return;
                }
                String amount = amountEdit.getText().toString();
                amountEdit.setText(amount.substring(0, amount.length() - 1));
            } else if (id == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                // Four preset quantities from preferences, defaulting to 5, 10, 15 and 20.
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count1_qq", 5)));
            } else if (id == R.id.btn_count_second) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count2_qq", 10)));
            } else if (id == R.id.btn_count_third) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count3_qq", 15)));
            } else if (id == R.id.btn_count_fourth) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count4_qq", 20)));
            } else if (id == R.id.btn_price_duishoujia) {
                // Quick price types 0, 1 and 2 index PbQqSJPopWindow.sKjbjTypesSH;
                // selectQuickPriceType writes the chosen name into the box.
                selectQuickPriceType(0);
            } else if (id == R.id.btn_price_zuixinjia) {
                selectQuickPriceType(1);
            } else if (id == R.id.btn_price_guadanjia) {
                selectQuickPriceType(2);
            } else if (id == R.id.btn_price_chaojia) {
                // The key acts only after updateChaoYiState has enabled it, which happens for
                // price types 0 to 2.
                if (!priceKeyBoard.getChaoYiEnable()) {
                    return;
                }
                // The flag must be set before setPriceEditContent, which writes the beyond-limit
                // variant of the type name while the flag is set.
                if (!beyondLimitFlag) {
                    beyondLimitFlag = true;
                }
                // The current price type picks the entry of PbQqSJPopWindow.sKjbjTypesSH, so this
                // button works from the price type chosen before it, on the keyboard or in the pop
                // window.
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[alertType]);
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.pb_key_fok) {
                // FOK toggles independently of the price type. setPriceEditContent turns it off
                // again when a market price type is chosen.
                mbFok = !mbFok;
                setFokVisible(mbFok);
            }
        }
    };
    private PbAutoScaleTextView autoScaleText;
	private ImageView leftBackImage;//返回图标
    private ImageView mNextArrow;
    private TextView buyOpenTextView;
    private View priceTypeAnchor;//指定下单类型的锚点View
    private RelativeLayout maxBuyOpeningLayout;
    private View sellCloseButton;
    private boolean uiStyleFlag = true;// QQOrderUiStyle为3时为true
    private boolean ccFlag = true;// 传给持仓视图的样式标志
    private int alertType = -1;// 超限提醒类型，0~2有效
    /**
     * Order of button types across qq_order_1 to qq_order_4. Mode two swaps the middle positions,
     * so sell-open (type 3) sits on qq_order_2 and sell-close (type 2) on qq_order_3.
     */
    private int [] buttonIdsModeOne = {1, 2, 3, 4};
    private int [] buttonIdsModeTwo = {1, 3, 2, 4};
    private int [] activeButtonIds =  null;
    /**
     * Order type from placeOrder, kept across the asynchronous profit check for
     * showOrderConfirmDialog.
     */
    int baseOrderType = 100;
	ViewFlipper mViewFlipper;
	/**
	 * Delay before the next order requery, from calcRequestDelay. startDrwtTimer does nothing
	 * while it is 0 or less.
	 */
	private long mDrwtInterval = 0;
	private int mDefaultOrderMode = -1;
	int defaultValue = 100;
    /**
     * Maps button type 1 to 4 (at index type-1) to order type codes 100 to 103 in onClick.
     */
    private int[] orderAmounts = {100,101,102,103};
    private int[] orderValues = new int[4];
    private PbAutoScaleTextView autoScaleTextView;
	int defaultNum = 100;
	private Timer mPrimaryTimer = null;
	private Timer mSecondaryTimer = null;
	View topView;
	private Timer mProgressTimer = null;
	/**
	 * Cleared by showProgress. That progress timeout sends the -2000 message only while the flag
	 * is still false.
	 */
	private boolean mResponseReceived = true;

    /**
     * Shows a trade failure text. One alert dialog is built lazily and reused; if it is already on
     * screen, only its text is replaced, so several failures in a row show the latest one without
     * stacking dialogs.
     */
    private void showMessageDialog(final String msg) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }

        if (alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("委托").setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirming also dismisses any progress dialog left over from the
                            // order.
                            dissmissProgress();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both outcomes pick page 0, so initView always starts on the positions page.
        PbCodeInfo globalCodeInfo = PbGlobalData.getInstance().getCurrentOption();

        if (globalCodeInfo != null && globalCodeInfo.ContractID != null && !globalCodeInfo.ContractID.isEmpty()) {
            mViewSwitcherIndex = 0;
        } else {
            mViewSwitcherIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {
        // Arguments carry the contract to open; they replace the global current option.
        Bundle args = this.getArguments();

        if (args != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            String code = args.getString("STOCK_CODE");
            short marketID = args.getShort("STOCK_MARKET");
            // Only a code with a positive market is copied; otherwise an empty PbCodeInfo becomes
            // the current option.
            if (code != null && marketID > 0) {
                codeInfo.MarketID = args.getShort("STOCK_MARKET");
                codeInfo.ContractID = args.getString("STOCK_CODE");
            }
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        // Containers are created here because setInitPriceAndVolume, the listeners and the first
        // handler messages read them right after initView calls this method.
        mKMSLValues = new int[20];

        mWTRequestCodeArray = new ArrayList<>();
        mKJFSRequestCodeArray = new ArrayList<>();

        mKMSLData = new int[4];
        holdStockData = new JSONObject();
        mMoneyData = new JSONObject();
        optionJsonArray = new JSONArray();
        mDrwtData = new JSONArray();
        cdAccountIndex = 802201;
        cdSeatIndex = 802201;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        // The trend lists are shared with PbGlobalData, so the handler fills lists that other code
        // also reads.
        trendRecordList = PbGlobalData.getInstance().getTrendDataArray();
        trendStockRecordList = PbGlobalData.getInstance().getTrendStockDataArray();

        mPagerId = 802201;
        if (mTradeRecordQBPC == null) {
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }

        if (mTradeRecordKJFS == null) {
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();
        codeInfoList = new ArrayList<>();
        int temp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
        amountStep = temp;
        // Base initialisation runs last, after this fragment's own state exists.
        super.initData();
    }

    /**
     * Clears the displayed quantities and the cached values until fresh quantity replies arrive,
     * so counts from another contract or mode stay hidden.
     */
    private void refreshMonitorPage() {
        if (mKMSLData != null) {
            mKMSLData[0] = 0;
            mKMSLData[1] = 0;
            mKMSLData[2] = 0;
            mKMSLData[3] = 0;
        }
        firstValueText.setText(getResources().getString(R.string.IDS_QH_NULL));
        mSellHoldCountView.setText(getResources().getString(R.string.IDS_QH_NULL));
        mTotalBuyView.setText(getResources().getString(R.string.IDS_QH_NULL));
        fourthValueText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    public void clearOptionViews() {
        refreshMonitorPage();
    }

    /**
     * Rebuilds the neighbour list: the contracts with the same StockCode, StockMarket,
     * StrikeDateNoDay and OptionCP as the current option, in the order the quote store returns
     * them. optionIndex becomes the position of the current contract; when no entry matches, it
     * keeps its previous value.
     */
    private void refreshOptionList() {
        codeInfoList.clear();
        if (currentCodeInfo == null || currentOptionRecord == null || currentOptionRecord.OptionRecord == null) {
            optionIndex = 0;
        } else {
            codeInfoList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentOptionRecord.OptionRecord.StockCode,
                    currentOptionRecord.OptionRecord.StockMarket,
                    currentOptionRecord.OptionRecord.StrikeDateNoDay,
                    currentOptionRecord.OptionRecord.OptionCP);
            for (int i = 0; i < codeInfoList.size(); i++) {
                if (currentCodeInfo.ContractID.equalsIgnoreCase(codeInfoList.get(i).ContractID) &&
                        currentCodeInfo.MarketID == codeInfoList.get(i).MarketID) {
                    optionIndex = i;
                }
            }

        }

        loadAdjacentStocks();
    }

    /**
     * Loads quotes for the contracts on either side of optionIndex, reusing the record objects. A
     * neighbour with no quote in the cache leaves its record null. updateOptionViews separately
     * checks the index range before showing a neighbour.
     */
    private void loadAdjacentStocks() {
        int size = codeInfoList.size();
        if (size <= 0) {
            leftOptionRecord = null;
            mNextOptionRecord = null;
            return;
        }
        if (optionIndex >= size || optionIndex < 0) {
            return;
        }
        if (optionIndex > 0) {
            if (leftOptionRecord == null) {
                leftOptionRecord = new PbStockRecord();
            }
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(leftOptionRecord,
                    codeInfoList.get(optionIndex - 1).MarketID, codeInfoList.get(optionIndex - 1).ContractID, false)) {
                leftOptionRecord = null;
            }
        }
        if (optionIndex < size - 1) {
            if (mNextOptionRecord == null) {
                mNextOptionRecord = new PbStockRecord();
            }
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(mNextOptionRecord,
                    codeInfoList.get(optionIndex + 1).MarketID, codeInfoList.get(optionIndex + 1).ContractID, false)) {
                mNextOptionRecord = null;
            }
        }
    }

    @Override
    public View initView() {
        // Builds the whole order page. The order of steps below matters, because later steps use
        // views and data that earlier steps set up.
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_qq_order_frag, null);

        autoScaleText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_option_choose);
        autoScaleText.setOnClickListener(this);

        leftBackLayout = (View) mView.findViewById(R.id.left_back_relativelayout);
        leftBackLayout.setOnClickListener(this);
        mNextOptionBtn = (View) mView.findViewById(R.id.right_next_relativelayout);
        mNextOptionBtn.setOnClickListener(this);

        mLeftOptionName = (TextView) mView.findViewById(R.id.front_option_name);
        mLeftOptionPrice = (TextView) mView.findViewById(R.id.front_option_price);
        mRightOptionName = (TextView) mView.findViewById(R.id.behind_option_name);
        mRightOptionPrice = (TextView) mView.findViewById(R.id.behind_option_price);

        bottomView = mView.findViewById(R.id.jy_lay4);
        fragmentRoot = mView.findViewById(R.id.jy_lay5);

        leftBackImage = (ImageView) mView.findViewById(R.id.left_back_front);
        mNextArrow = (ImageView) mView.findViewById(R.id.right_go_next);

        mRateLabelView = (TextView) mView.findViewById(R.id.qq_jy_tv_sellpricetext);
        buyPriceLabel = (TextView) mView.findViewById(R.id.qq_jy_tv_buypricetext);
        mRateView = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_sellprice);
        buyPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_buyprice);
        xjAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_xj_amount);
        zdfAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_zdf_amount);
        ztAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_zt_amount);
        dtAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_dt_amount);

        limitPriceView = (View) mView.findViewById(R.id.qq_reduceprice);
        limitPriceView.setOnClickListener(this);
        addPriceView = (View) mView.findViewById(R.id.qq_addprice);
        addPriceView.setOnClickListener(this);
        addAmountView = (View) mView.findViewById(R.id.qq_addamount);
        addAmountView.setOnClickListener(this);
        reduceAmountView = (View) mView.findViewById(R.id.qq_reduceamount);
        reduceAmountView.setOnClickListener(this);

        mAddNumLeftView = (TextView) mView.findViewById(R.id.zqupmin2);
        mAddNumRightView = (TextView) mView.findViewById(R.id.zqdownmin2);
        mTvBuyPrice = (TextView) mView.findViewById(R.id.zqdownmin);
        mTvSellPrice = (TextView) mView.findViewById(R.id.zqupmin);

        priceTypeLabel = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);

        firstValueText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
        mSellHoldCountView = (TextView) mView.findViewById(R.id.jy_max_sell_amount);

        mTotalBuyView = (TextView) mView.findViewById(R.id.jy_max_buyping_amount);
        fourthValueText = (TextView) mView.findViewById(R.id.jy_max_sellping_amount);

        maxBuyOpeningLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_buyping);
        maxSellOpenLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_sell_open);

        stopProfitEdit = (EditText) mView.findViewById(R.id.pb_zy);
        stopLossEdit = (EditText) mView.findViewById(R.id.pb_zs);

        // GaoJiButtonUiMode 0, the default, lays the four order buttons out in mode one; any other
        // value uses mode two.
        int uiStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "GaoJiButtonUiMode", 0);
        //在没有设置时，取默认设置
        if (uiStyle == 0){
            activeButtonIds = getButtonIdsForMode(1);
        }else{
            activeButtonIds = getButtonIdsForMode(2);
        }

        // Button views are looked up by generated resource name. For example, in mode two type 3
        // sits at position 1, giving id "qq_order_2". Each field name follows the order type, not
        // the screen position.
        orderButton1 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 1), "id", mActivity.getPackageName()));
        orderButton1.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        orderButton1.setOnClickListener(this);

        orderButton2 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 2), "id", mActivity.getPackageName()));
        orderButton2.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        orderButton2.setOnClickListener(this);

        orderButton3 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 3), "id", mActivity.getPackageName()));
        orderButton3.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        orderButton3.setOnClickListener(this);

        orderButton4 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 4), "id", mActivity.getPackageName()));
        orderButton4.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        orderButton4.setOnClickListener(this);

        // The two extra buttons send order types 104 and 105 from onClick.
        buyOpenButton = mView.findViewById(R.id.order_buy_2open);
        buyOpenButton.setOnClickListener(this);
        sellCloseButton = mView.findViewById(R.id.order_sell_2ping);
        sellCloseButton.setOnClickListener(this);
        // The order-state code enables and disables this button as mBDExtraView.
        mBDExtraView = sellCloseButton;

        // The price and caption labels follow their buttons through the same type-to-position
        // lookup.
        orderTextView1 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(1), "id", mActivity.getPackageName()));
        orderTextView2 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(2), "id", mActivity.getPackageName()));
        orderTextView3 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(3), "id", mActivity.getPackageName()));
        orderTextView4 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(4), "id", mActivity.getPackageName()));
        orderTxView1 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(1), "id", mActivity.getPackageName()));
        orderTxView2 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(2), "id", mActivity.getPackageName()));
        orderTxView3 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(3), "id", mActivity.getPackageName()));
        orderTxView4 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(4), "id", mActivity.getPackageName()));

        orderTxView1.setText(R.string.IDS_QQ_BuyOpen );
        orderTxView2.setText(R.string.IDS_QQ_SellPing );
        orderTxView3.setText(R.string.IDS_QQ_SellOpen );
        orderTxView4.setText(R.string.IDS_QQ_BuyPing );

        buyOpenTextView = (TextView) mView.findViewById(R.id.tv_order_buy_2open);
        sellCloseTextView = (TextView) mView.findViewById(R.id.tv_order_sell_2ping);
        viewChooseGroup = (RadioGroup) mView.findViewById(R.id.pb_qq_xd_viewchoose);
        viewChooseGroup.setOnCheckedChangeListener(this);
        ccRadioButton = (RadioButton) mView.findViewById(R.id.pb_qq_cc_radio);
        wdRadioButton = (RadioButton) mView.findViewById(R.id.pb_qq_wd_radio);
        bdCheckBox = (CheckBox) mView.findViewById(R.id.qq_bd_check);
        bdCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        zyzxCheckBox = (CheckBox) mView.findViewById(R.id.qq_zyzx_check);

        fokImageView = (ImageView) mView.findViewById(R.id.pb_order_fok);
        priceTypeAnchor = mView.findViewById(R.id.pb_jy_qq_price_type);
        priceTypeAnchor.setOnClickListener(this);

        // QQOrderUiStyle 3, the default, shows the bottom panel with four buttons. Other values
        // show the alternative panel and hide the two maximum-quantity rows.
        int uiStyleQQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3);
        if(uiStyleQQ == 3){
            uiStyleFlag = true;
        }else{
            uiStyleFlag = false;
        }

        if(uiStyleFlag){
            ccFlag = true;
            fragmentRoot.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }else{
            ccFlag = false;
            fragmentRoot.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            maxBuyOpeningLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
        }

        // The content flipper holds one page at a time; showFlipperView swaps it.
        contentFlipper = (ViewFlipper) mView.findViewById(R.id.pb_qq_xd_flipper);
        contentFlipper.setOnTouchListener(this);
        contentFlipper.setLongClickable(true);

        // The fund views and their row list must exist before updateAllView runs in the lifecycle
        // callbacks.
        initFundViews();

        // The handler is assigned before initData and the views below, since those receive
        // uiHandler.
        mBaseHandler = uiHandler;

        // initData runs after the views are found, because setInitPriceAndVolume below writes into
        // them.
        initData();
        // Custom keyboards replace the system keyboard for the price and quantity boxes.
        initInputListeners();
        // 设置初始值
        setInitPriceAndVolume();

        // 设置持仓或委单页面
        View chooseView = null;
        // Page 2 starts on the five-level view; any other index starts on positions.
        if(mViewSwitcherIndex == 2){
            wdRadioButton.setChecked(true); // 选中委单
            if(trendFiveView == null) {
                trendFiveView = new PbQqTrendFiveView(mActivity, uiHandler);
            }
            chooseView = trendFiveView;
            currentViewMode = 2;
        } else{
            ccRadioButton.setChecked(true);//选中持仓
            if(ccView == null) {
                ccView = new PbQqCCView(mActivity, uiHandler, ccFlag);
            }
            chooseView = ccView;
            currentViewMode = 0;
        }
        // The first page is added directly, so showFlipperView later always finds exactly one
        // child to replace.
        contentFlipper.addView(chooseView);
        // updateKMSLView, updateKMSLTexts and updateMoneyViews do nothing until this flag is set.
        initialized = true;

        return mView;
    }

    //根据按钮类型获取对应下单按钮的资源id名，找不到时取第一个
    private String getQqOrderId(int[] orderBtnIds, int id){
        // Position of the button type in the layout order, 0 when absent. With {1,3,2,4} and id 3,
        // the loop stops at i = 1 and returns "qq_order_2".
        int position = 0;
        for (int i = 0; i < orderBtnIds.length; i++) {
            if (orderBtnIds[i] == id){
                position = i;
                break;
            }
        }
        return String.format("qq_order_%d", position+1);
    }

    //根据按钮类型获取对应按钮上TextView的资源id名
    private String getOrderTextIdName(int id){
        // Same lookup against activeButtonIds, giving "tv_order_N" for the button's price label.
        int position = 0;
        for (int i = 0; i < activeButtonIds.length; i++) {
            if (activeButtonIds[i] == id){
                position = i;
                break;
            }
        }
        return String.format("tv_order_%d", position+1);
    }

    //根据按钮类型获取对应按钮文字TextView的资源id名
    private String getOrderTxIdName(int id){
        // Same lookup, giving "tv_order_tx_N" for the button's caption.
        int position = 0;
        for (int i = 0; i < activeButtonIds.length; i++) {
            if (activeButtonIds[i] == id){
                position = i;
                break;
            }
        }
        return String.format("tv_order_tx_%d", position+1);
    }

    // 获得对应的模式的需要使用的交易下单id数组
    private int[] getButtonIdsForMode(int mode) {
        // Modes other than 1 and 2 give null.
        int[] ids = null;
        switch (mode) {
            case 1:
                ids = buttonIdsModeOne;
                break;
            case 2:
                ids = buttonIdsModeTwo;
                break;
            default:
                break;
        }
        return ids;
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInputMethod(EditText ed) {
        // Hides the system keyboard for the box while the custom keyboard is shown.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示输入法
     */
    public void showSoftInputMethod(EditText ed) {
        // Puts the cursor at the end, switches the box back to text input and forces the system
        // keyboard to open.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(uiHandler));
    }

    // 初始化输入事件键盘
    private void initInputListeners() {
        // The watcher keeps the cursor at the end after every programmatic setText.
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        if (priceKeyBoard == null)
            priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, keyboardClickListener, priceEdit);
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Setting TYPE_NULL on touch-up stops the system keyboard from opening; the
                    // custom keyboard is shown at the bottom of the frame instead.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(priceEdit);
                    priceKeyBoard.ResetKeyboard(priceEdit);
                    // 刷新超限状态，但保留原来的提醒标志
                    if (alertType >= 0 && alertType <= 2) {
                        boolean tempBeyondLimitFlag = beyondLimitFlag;
                        updateChaoYiState(alertType);
                        beyondLimitFlag = tempBeyondLimitFlag;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false lets the EditText handle the touch as usual.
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
                    if(countKeyBoard == null) {
                        // The quantity keyboard is built on first use and only rebound to the box
                        // after that.
                        countKeyBoard = new PbQHOrderCountKeyBoard("6", mActivity, keyboardClickListener, amountEdit);
                    } else{
                        countKeyBoard.ResetKeyboard(amountEdit);
                    }
                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation((View) mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return  false;
            }
        });
    }

    /**
     * Rebinds the quantity keyboard to its box after the page comes back.
     */
    private void resetCountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(amountEdit);
        }
    }

    // 刷新现价、涨跌幅、涨停、跌停及左右期权的价格
    private void updateQuoteViews() {
        // Header quotes by field id. Fields 70 and 71 are formatted against the underlying record.
        if (currentOptionRecord != null) {
            String latestPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
            String changeRate = PbViewTools.getStringByFieldID(currentOptionRecord, 24);
            xjAmountText.setText(latestPrice);
            zdfAmountText.setText(changeRate);
            zdfAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 5));
            ztAmountText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 70, currentRecordRef));
            ztAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 70));
            dtAmountText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 71, currentRecordRef));
            dtAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 71));
        }
        // Neighbour records are refreshed in place from the quote cache before their prices are
        // shown.
        if (mLeftOptionPrice != null && leftOptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(leftOptionRecord, leftOptionRecord.MarketID, leftOptionRecord.ContractID, false);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(leftOptionRecord, 5));
        }
        if (mRightOptionPrice != null && mNextOptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(mNextOptionRecord, mNextOptionRecord.MarketID, mNextOptionRecord.ContractID, false);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(mNextOptionRecord, 5));
        }
    }

    /**
     * Keeps the FOK badge and the keyboard's FOK key in the same state.
     */
    private void setFokVisible(boolean visible) {
        if (fokImageView != null) {
            fokImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(visible);
        }
    }

    @Override
    public void onStart() {
        // Takes the contract chosen elsewhere as current.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
        }

        // 选中期权本身发生了变化，重置价格与手数
        if (currentOptionRecord != null) {
            // When the contract differs from the loaded record, the price type and quantity go
            // back to their defaults.
            if (currentOptionRecord.MarketID != currentCodeInfo.MarketID
                    || (!currentOptionRecord.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID))) {
                setInitPriceAndVolume();
            }
        }

        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: the contract may have changed while the page was hidden, so the row cache,
        // button states and all data are refreshed.
        if (!hidden) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
            if (codeInfo != null && currentCodeInfo != null) { // 判断期权是否变化
                if (codeInfo.ContractID != null && !codeInfo.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID)
                        || codeInfo.MarketID != currentCodeInfo.MarketID) {
                    // A new contract invalidates the cached position row.
                    mSelectedIndex = -1;
                }
            }
            // 各按钮是否可用设置
            if (mOrderState == 106) {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
            } else if (mOrderState == 100) {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(false);
                bdFlag = false;
            } else if (mOrderState == 102) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
            } else if (mOrderState == 103) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
                bdFlag = false;
            } else if (mOrderState == 101) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(true);
                bdFlag = false;
            } else {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
                bdFlag = false;
            }

            // Requests go out before the redraw. The views are drawn now from cached data and
            // again when the replies arrive.
            requestListQuery();
            this.updateAllData();
            PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
            // holdStockData must already be set, or get fails on null. With no "data" array, the
            // position is shown as blank.
            JSONArray array = (JSONArray) holdStockData.get("data");
            String position = findOptionVolume(array, code);
            // A zero volume is passed on as an empty string.
            this.updateHQView(position.equalsIgnoreCase("0") ? "" : position, true);
            this.loadStepPriceInfo();
            this.updateAllView();
            this.requestMoneyData();
            this.requestHoldStock(null, null);
            this.subscribeQuotes();
            resetCountKeyboard();
            // Trade replies are routed to this page's handler while it is visible.
            PbJYDataManager.getInstance().setHandler(uiHandler);
        } else {
            // Hidden: the order state returns to the default unless covered mode is on.
            if (!bdFlag) {
                mOrderState = 106;
            }
        }
    }

	@Override
	public void onResume() {
		// Same refresh as onHiddenChanged, done only while the fragment is visible.
		if (!isHidden()) {
			PbCodeInfo globalCodeInfo = PbGlobalData.getInstance().getCurrentOption();
			if (globalCodeInfo != null && currentCodeInfo != null
					&& (globalCodeInfo.ContractID != null || currentCodeInfo.ContractID != null)) {
				if (!globalCodeInfo.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID)
						|| globalCodeInfo.MarketID != currentCodeInfo.MarketID) {
					mSelectedIndex = -1;
				}
			}

			if (mOrderState == 106) {  // 初始态
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			} else if (mOrderState == 100) {
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(false);
				bdFlag = false;

			} else if (mOrderState == 102) {
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(false);

				mBDExtraView.setEnabled(false);
			} else if (mOrderState == 103) {
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(false);

				mBDExtraView.setEnabled(false);
				bdFlag = false;

			}else if (mOrderState == 101){
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(false);
				mBDExtraView.setEnabled(true);

				bdFlag = false;
			} else { // 初始态
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);
				bdFlag = false;
			}

			// Unlike onHiddenChanged, the handler is attached before the requests, so their
			// replies reach this page.
			PbJYDataManager.getInstance().setHandler(uiHandler);
			requestListQuery();
			updateAllData();
			PbCodeInfo pbCodeInfo = PbGlobalData.getInstance().getCurrentOption();
			JSONArray array = (JSONArray) holdStockData.get("data");
			String strvol = findOptionVolume(array, pbCodeInfo);
			updateHQView(strvol.equalsIgnoreCase("0") ? "" : strvol, true);

			loadStepPriceInfo();
			updateAllView();
			//获取资金
			requestMoneyData();
			//获取持仓
			requestHoldStock(null, null);

			subscribeQuotes();
			resetCountKeyboard();

			// The trend page needs its own query; the requests above fill the other pages.
			if (3 == mViewSwitcherIndex) {
				requestTrendQuery();//走势
			}
		} else {
			if (!bdFlag) {
				mOrderState = 106;//进页面后初始值
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The progress dialog and its timeout go first, then the quote and order timers.
		dissmissProgress();
		super.onDestroy();
		cancelKMSLTimer();
		cancelDrwtTimer();
		cancelPrimaryTimer();
		cancelSecondaryTimer();
		// Blocks the calling thread for up to 500 ms while waiting on the worker thread.
		try {
			workerThread.awaitTermination(500, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Redraws the quantities, funds and cancel page from cached data.
	 */
	public void updateAllView()
	{
		updateKMSLView(mKMSLData);
		updateMoneyViews();
		refreshKcView();
	}

	public void updateKMSLView(int[] kmsl)
	{
		// The views may not exist yet.
		if (!initialized) {
			return;
		}

		updateKMSLTexts(kmsl);
		updateHoldSummary();
	}

	private void updateKMSLTexts(int[] kmsl){
		if (!initialized) {
			return;
		}
		// Only the value "----" is checked, which means the quote has no price yet; the count then
		// shows 0. For example, kmsl[0] = 12 with a buy price of "----" shows "0".
		String priceBuy = getDefaultOrderPrice('0');
		String priceSell = getDefaultOrderPrice('1');
		// Negative entries leave the label unchanged.
		if (kmsl[0] >= 0) {
			String firarStr = String.valueOf(kmsl[0]);
			if (priceBuy.equalsIgnoreCase("----")) {//五档还没有返回价格
				firarStr = "0";
				firstValueText.setText(firarStr);
			}else {
				firstValueText.setText(firarStr);
			}
		}
		if (kmsl[2] >= 0) {
			String  secoStr = String.valueOf(kmsl[2]);
			if (priceSell.equalsIgnoreCase("----")) {//五档还没有返回价格
				secoStr = "0";
				mSellHoldCountView.setText(secoStr);
			}else {
				mSellHoldCountView.setText(secoStr);
			}
		}
	}

	/**
	 * Recounts the closable quantities of the current contract from the position rows and enables
	 * or disables the close buttons with them.
	 */
	private void updateHoldSummary(){
		if (holdStockData == null || currentOptionRecord == null) {
			return;
		}
		JSONArray array = (JSONArray) holdStockData.get("data");
		if (array == null) {
			return;
		}

		int buyCount = 0;
		int sellCount = 0;
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = (JSONObject) array.get(i);
			String marketId = object.getAsString("54");
			String stockId = object.getAsString("63");
			StringBuffer stockIdBuffer = new StringBuffer();
			short stockMarketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketId, stockId,
					stockIdBuffer, null);
			// Rows match on the quote market and code converted from the row's trade market and
			// code.
			if (currentOptionRecord.HQRecord != null && currentOptionRecord.HQRecord.MarketID == stockMarketId
					&& currentOptionRecord.HQRecord.ContractID.equalsIgnoreCase(stockIdBuffer.toString())) {
				float currentenableqty = PbSTD.StringToValue(object.getAsString("112")); // 可清
				float currentcoverqty = PbSTD.StringToValue(object.getAsString("125")); // 备兑
				boolean isBuy = true;
				boolean isBDOpen = false;
				// A "112" value of 0 puts the row on the sell side; a "125" value of 1 marks it as
				// covered.
				if (currentenableqty == 0) { // 可清卖
					isBuy = false;
				}
				if (currentcoverqty == 1) { // 备兑
					isBDOpen = true;
				}

				String totalStock = getOptionVolume(object);
				// In covered mode only covered buy-side rows count; otherwise covered rows are
				// skipped. For example, rows (buy, 3), (sell, 2) and (buy covered, 4) give 3 and 2
				// normally, and 4 and 0 in covered mode.
				if (bdFlag) {
					if (isBuy && isBDOpen) {
						buyCount += PbSTD.StringToInt(totalStock);
					}
				} else {
					if (isBDOpen) {
						continue;
					}
					if (isBuy) {
						buyCount += PbSTD.StringToInt(totalStock);
					} else {
						sellCount += PbSTD.StringToInt(totalStock);
					}
				}
			}
		}
		mTotalBuyView.setText(buyCount + "");
		fourthValueText.setText(sellCount + "");

		updateCloseButtons(buyCount,sellCount);
	}

	/**
	 * Bottom-panel style: the buy-side total enables or disables orderButton4, and the sell-side
	 * total does the same for orderButton2. In the other style, only mBDExtraView follows the
	 * sell-side total.
	 */
	private void updateCloseButtons(int enableAmountToBuy,int enableAmountToSell){
		if (bottomView.getVisibility() == View.VISIBLE) {
			orderButton4.setEnabled(enableAmountToBuy > 0);
			orderButton2.setEnabled(enableAmountToSell > 0);
		} else if (fragmentRoot.getVisibility() == View.VISIBLE) {
			mBDExtraView.setEnabled(enableAmountToSell > 0);
		}

	}

	/**
	 * Schedules the order requery after mDrwtInterval ms. Nothing is scheduled without a positive
	 * delay.
	 */
	private void startDrwtTimer() {
		if (mDrwtInterval <= 0) {
			return;
		}
		cancelDrwtTimer();
		mDrwtTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				onDrwtTimerTick();
			}
		};
		// Scheduled as repeating, but each tick cancels the timer first, so one start gives
		// exactly one requery.
		mDrwtTimer.schedule(task, mDrwtInterval, mDrwtInterval);
	}

	private void cancelDrwtTimer() {
		if (mDrwtTimer != null) {
			mDrwtTimer.cancel();
		}
		mDrwtTimer = null;
	}

	private void onDrwtTimerTick() {
		cancelDrwtTimer();
		requestDRWT();
	}

	/**
	 * Each call replaces the pending query, so quick edits send one query 100 ms after the last
	 * one. An empty price or missing contract only cancels.
	 */
	private void scheduleKMSLRequest(long delayTime) {
		cancelKMSLTimer();
		if (priceEdit.getText().length() <= 0 ||currentOptionRecord == null || currentOptionRecord.ContractID.isEmpty()){
			return;
		}
		mKMSLTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread and reads the price type and current record when it
				// fires, not when it was scheduled.
				char SJType = getSjTypeCode();

				requestKMSL(currentOptionRecord,SJType);
			}
		};
		mKMSLTimer.schedule(task, delayTime);
	}

	/**
	 * Decides from an order row and a fresh quote how soon to requery the orders. It returns 1000
	 * ms when the market has reached or passed the order price, 2000 ms for orders whose "127"
	 * value does not start with '0', and 0 (no requery) otherwise.
	 */
	private long calcRequestDelay(JSONObject cpObj,PbStockRecord stockRecord) {
		char wt_lb = 0;
		boolean buy = false;
		String bssign = cpObj.getAsString("127");//委托类别
		if(bssign != null && bssign.length() > 0)
		{
			wt_lb = bssign.charAt(0);
		}
		// A "127" value starting with '0', or a missing one, is tested as a buy; any other value
		// returns 2000 at once.
		if ('0' == wt_lb || 0 == wt_lb) {
			buy = true;
		}
		else
		{
			return 2000;//默认 2秒
		}
		float stockQty = PbSTD.StringToValue(cpObj.getAsString("117"));
		// A non-zero "117" switches the check to the sell-side test.
		if (stockQty != 0) {
			buy = false;
		}
		float orderPrice = PbSTD.StringToValue(cpObj.getAsString("129")); //委托价格
		float newPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
		float cjjj = (float) stockRecord.HQRecord.currentCJAveragePrice;

		if (buy) { // 买
			// Without a price on the other side of the book (below 1), no requery is scheduled.
			if (stockRecord.HQRecord.sellPrice[0] < 1) {
				return 0;
			}
			// Buy: requery after 1 s when the order price exceeds the latest or average trade
			// price by more than 0.00009, for example 0.2510 against a latest 0.2500. A difference
			// within 0.00009 counts as equal and requeries only when there is current volume. An
			// average of 0 is ignored.
			float priceDiff = orderPrice - newPrice;
			float cjjjDiff = orderPrice - cjjj;
			if (priceDiff > 0.00009f) {
				return 1000;
			}else if(cjjjDiff > 0.00009f && cjjj != 0){
				return 1000;
			}
			else if ( (priceDiff <= 0.00009f &&  priceDiff > -0.00009f)
					|| ( (cjjjDiff <= 0.00009f && cjjjDiff > -0.00009f) && cjjj != 0) )
			{
				if (stockRecord.HQRecord.currentCJ > 0) {// 有成交量，一秒后刷新
					return 1000;
				}
			}
		}
		else // 卖
		{
			// The sell test mirrors the buy test: the latest or average price must be at or above
			// the order price.
			if (stockRecord.HQRecord.buyPrice[0] < 1) {
				return 0;
			}
			float priceDiff = newPrice - orderPrice;
			float cjjjDiff = cjjj - orderPrice;
			if (priceDiff > 0.00009f) {
				return 1000;
			}
			else if(cjjjDiff > 0.00009f && cjjj != 0){
				return 1000;
			}
			else if ( (priceDiff <= 0.00009f && priceDiff > -0.00009f)
					|| ((cjjjDiff <= 0.00009f && cjjjDiff > -0.00009f)&& cjjj != 0) )
			{
				if (stockRecord.HQRecord.currentCJ > 0) {// 有成交量，一秒后刷新
					return 1000;
				}
			}
		}
		return 0;
	}

	private void cancelKMSLTimer() {
		if (mKMSLTimer != null) {
			mKMSLTimer.cancel();
		}
		mKMSLTimer = null;
	}

	/**
	 * 左右期权名称、价格及切换按钮状态
	 */
	private void updateOptionViews() {
		// Neighbour names drop everything up to the first 购 (OptionCP 0) or 沽 (OptionCP 1).
		// indexOf returns -1 when the character is missing, so the substring starts at 0 and the
		// full name stays.
		if (leftOptionRecord != null && (optionIndex - 1) >= 0 && (optionIndex - 1) < codeInfoList.size()) {
			String leftOptionName = leftOptionRecord.ContractName;
			if (leftOptionRecord.OptionRecord.OptionCP == 0) {
				leftOptionName = leftOptionName.substring(leftOptionName.indexOf("购")+1);
			}else if(leftOptionRecord.OptionRecord.OptionCP == 1){
				leftOptionName = leftOptionName.substring(leftOptionName.indexOf("沽")+1);
			}
			mLeftOptionName.setText(leftOptionName);
			mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(leftOptionRecord, 5));
		} else {
			mLeftOptionName.setText("--");
			mLeftOptionPrice.setText("--");
		}
		if (mNextOptionRecord != null && (optionIndex + 1) > 0 && (optionIndex+1) < codeInfoList.size()) {
			String rightOptionName = mNextOptionRecord.ContractName;
			if (mNextOptionRecord.OptionRecord.OptionCP == 0) {
				rightOptionName = rightOptionName.substring(rightOptionName.indexOf("购")+1);
			}else if(mNextOptionRecord.OptionRecord.OptionCP == 1){
				rightOptionName = rightOptionName.substring(rightOptionName.indexOf("沽")+1);
			}
			mRightOptionName.setText(rightOptionName);
			mRightOptionPrice.setText(PbViewTools.getStringByFieldID(mNextOptionRecord, 5));
		} else {
			mRightOptionName.setText("--");
			mRightOptionPrice.setText("--");
		}
		// The arrows follow the index: the left one is off at 0 and the right one at the last
		// entry; without a contract both are off.
		if (currentCodeInfo != null) {
			if (optionIndex <= 0) {
				leftBackLayout.setEnabled(false);
				leftBackLayout.setClickable(false);
				mNextOptionBtn.setEnabled(true);
				mNextOptionBtn.setClickable(true);
				leftBackImage.setEnabled(false);
				mNextArrow.setEnabled(true);
			} else if (optionIndex < codeInfoList.size()-1) {
				leftBackLayout.setEnabled(true);
				leftBackLayout.setClickable(true);
				mNextOptionBtn.setEnabled(true);
				mNextOptionBtn.setClickable(true);
				leftBackImage.setEnabled(true);
				mNextArrow.setEnabled(true);
			} else {
				leftBackLayout.setEnabled(true);
				leftBackLayout.setClickable(true);
				mNextOptionBtn.setEnabled(false);
				mNextOptionBtn.setClickable(false);
				leftBackImage.setEnabled(true);
				mNextArrow.setEnabled(false);
			}
		}else {
			leftBackLayout.setEnabled(false);
			leftBackLayout.setClickable(false);
			mNextOptionBtn.setEnabled(false);
			mNextOptionBtn.setClickable(false);
			leftBackImage.setEnabled(false);
			mNextArrow.setEnabled(false);
		}
	}

	/**
	 * Redraws the header for the current contract. The covered checkbox is enabled only for
	 * OptionCP 0; for other sides, and with no contract, it is unchecked and bdFlag is cleared.
	 */
	public void updateHQView(String vol, boolean clearPriceAndVol) {
		if (currentOptionRecord != null) {
			autoScaleText.setText(currentOptionRecord.ContractName);
			if (mPricePopWindow != null) {
				mPricePopWindow.initSelected();
			}
			// Price decimals come from the quote; loadStepPriceInfo later formats the tick with
			// them.
			mPriceDecimal = currentOptionRecord.PriceDecimal;

			if (currentOptionRecord.OptionRecord.OptionCP == 0) {
				bdCheckBox.setEnabled(true);
				bdCheckBox.setChecked(bdFlag);
			} else {
				bdCheckBox.setEnabled(false);
				bdCheckBox.setChecked(false);
				bdFlag = false;
			}

		} else {
			autoScaleText.setText("选择期权");
			bdCheckBox.setEnabled(false);
			bdCheckBox.setChecked(false);
			bdFlag = false;
		}

		// clearPriceAndVol resets the price type, FOK and quantity to their defaults; otherwise
		// only the button prices follow the new quote.
		if (currentOptionRecord != null && clearPriceAndVol) {
			setInitPriceAndVolume(); // 设置下单价格，数量
			mbFok = false;
			setFokVisible(mbFok);
			int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
			amountEdit.setText(String.valueOf(count));
		} else {
			updateOrderPriceBtn();
		}
		updateHQColors();

		// Neighbour labels and arrows.
		updateOptionViews();

		refreshTrendFiveView();
	}

	/**
	 * Colours and values of fields 72 and 73 in the header.
	 */
	private void updateHQColors() {
		if (currentOptionRecord != null) {
			mRateLabelView.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 73));
			mRateView.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 73));
			mRateView.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 73));//涨跌幅
			buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 72));
			buyPriceText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 72));
			buyPriceText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 72));
		}
	}

	// 初始化下单价格，数量
	public void setInitPriceAndVolume() {
		// beyondLimitFlag is loaded before setPriceEditContent, which writes the beyond-limit
		// variant of the type name while the flag is set.
		mDefaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
		beyondLimitFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
		// Both step labels show the quantity step setting.
		mAddNumLeftView.setText("" + PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1));
		mAddNumRightView.setText("" + PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1));
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[mDefaultOrderMode]);
		// the quick price shown, which a digit typed on the price keyboard replaces
		quickPriceType = mDefaultOrderMode;
		updateOrderPriceBtn();
		int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
		amountEdit.setText(String.valueOf(count));
	}

	/**
	 * The positions and orders pages also requery their data on every switch; the other pages rely
	 * on switchView alone.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int selectedPos;
		if(checkedId == R.id.pb_qq_cc_radio)
		{
			switchView(0, true);
			requestHoldStock(null, null);
			return;
		}
		else if(checkedId == R.id.pb_qq_kc_radio)
		{
			switchView(1, true);
			requestDRWT();
			return;
		}
		else if(checkedId == R.id.pb_qq_wd_radio)
		{
			selectedPos = 2;
		}
		else if(checkedId == R.id.pb_qq_zs_radio)
		{
			selectedPos = 3;
		}
		else if(checkedId == R.id.pb_qq_zx_radio)
		{
			selectedPos = 4;
		}
		else
		{
			return;
		}

		switchView(selectedPos, true);

	}

	/**
	 * Moves the current contract one place left or right in codeInfoList. Moving left stops at the
	 * first entry.
	 */
	private void switchOption(boolean isLeft) {
		if (isLeft) {
			if (optionIndex <= 0) {
				return;
			} else {
				optionIndex--;
				// The global option changes first, because updateOptionData below reads the
				// contract from there.
				PbGlobalData.getInstance().setCurrentOption(codeInfoList.get(optionIndex));

				// A new contract starts in the default order state with every button enabled.
				mOrderState = 106;
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			}
		} else {
			// Moving right stops at the last entry.
			if (optionIndex < 0 || optionIndex >= codeInfoList.size() - 1) {
				return;
			} else {
				optionIndex++;
				PbGlobalData.getInstance().setCurrentOption(codeInfoList.get(optionIndex));
				mOrderState = 106;//进页面后初始值

				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			}
		}

		//订阅当前、左右期权
		subscribeQuotes();
		// false resets the price, quantity, covered mode and quantities for the new contract.
		updateOptionData(false);
		//更新行情
		updateHQView("", true);
		// The trend page needs a new query for the new contract.
		if (3 == mViewSwitcherIndex) {
			requestTrendQuery();//走势
		}
	}

	/**
	 * 订阅当前、左右期权，持仓及自选期权行情
	 */
	private void subscribeQuotes() {
		// Builds one subscription list without duplicates: the current contract, both neighbours,
		// every held position, and the option contracts from the self list. The local list shadows
		// the codeInfoList field, which is left untouched.
		ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>();
		{
			if (currentCodeInfo != null) {
				codeInfoList.add(currentCodeInfo);
			}
			if (leftOptionRecord != null) {
				codeInfoList.add(new PbCodeInfo(leftOptionRecord.MarketID, leftOptionRecord.ContractID));
			}
			if (mNextOptionRecord != null) {
				codeInfoList.add(new PbCodeInfo(mNextOptionRecord.MarketID, mNextOptionRecord.ContractID));
			}
			JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
			if (holdStock != null) {
				JSONArray array = (JSONArray) holdStock.get("data");

				if (array != null) {
					for (int k = 0; k < array.size(); k++) {
						JSONObject object = (JSONObject) array.get(k);
						String market = object.getAsString("54");
						String code = object.getAsString("63");
						StringBuffer marketId = new StringBuffer();
						// Position codes are converted from trade market and code to quote market
						// and code before the duplicate check.
						int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketId, null);
						boolean bNeedSubscribe = true;
						for (int j = 0; j < codeInfoList.size(); j++) {
							if (marketID == codeInfoList.get(j).MarketID
									&& marketId.toString().equalsIgnoreCase(codeInfoList.get(j).ContractID)) {
								bNeedSubscribe = false;
								break;
							}
						}
						if (bNeedSubscribe) {
							codeInfoList.add(new PbCodeInfo((short) marketID, marketId.toString()));
						}
					}
				}
			}
		}
		//自选期权
		ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
		if (selfStockList != null) {
			for (int j = 0; j < selfStockList.size(); j++) {
				PbCodeInfo pbCodeInfo = selfStockList.get(j);
				String contractId = pbCodeInfo.ContractID;
				short marketId = pbCodeInfo.MarketID;
				// Only self-list entries in option markets are added.
				if (PbDataTools.isStockQiQuan(marketId)) {// 期权
					boolean bNeedSubscribe = true;
					for (int k = 0; k < codeInfoList.size(); k++) {
						if (marketId == codeInfoList.get(k).MarketID &&
								contractId.equalsIgnoreCase(codeInfoList.get(k).ContractID)) {
							bNeedSubscribe = false;
							break;
						}
					}

					if (bNeedSubscribe) {
						codeInfoList.add(pbCodeInfo);
					}
				}
			}
		}
		// Request body: an array under "1" of objects that carry the market under "2" and the code
		// under "3".
		PbJSONArray array = new PbJSONArray();
		{
			for (int i = 0; i < codeInfoList.size(); i++) {
				PbCodeInfo pbCodeInfo = codeInfoList.get(i);
				PbJSONObject temp = new PbJSONObject();
				temp.put("2", PbSTD.IntToString(pbCodeInfo.MarketID), false);
				temp.put("3", pbCodeInfo.ContractID, false);
				array.add(temp.getString());
			}
		}
		PbJSONObject jsonObject = new PbJSONObject();
		{
			jsonObject.put("1", array.getString(), true);
		}
		String hqList = jsonObject.toJSONString();
		// Skipped when initData did not find the quote module; the request number goes to slot 1.
		if (hqModule.mModuleObj != null) {
			mKMSLValues[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(cdAccountIndex, cdSeatIndex, 0, hqList);
		}
	}

    /**
     * Switches the content page; asking for the page already requested does nothing. Pages 1 and 3
     * show themselves and return early, and the others reach the shared showFlipperView call at
     * the end. Views are built on first use, except the self-list view, which is rebuilt on every
     * visit.
     */
    private void switchView(int targetIndex, boolean animation) {
        View targetView = null;
        switch (targetIndex) {
            case 0: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == ccView) {
                        ccView = new PbQqCCView(mActivity, uiHandler, ccFlag);
                    }

                    targetView = ccView;
                } else {
                    return;
                }
            }
            break;
            case 1: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == kcView) {
                        kcView = new PbQqKCView(mActivity, uiHandler);
                    }

                    if (animation) {
                        showFlipperView(targetIndex, kcView);
                    }

                    // The cancel page redraws from the cached orders; onCheckedChanged also
                    // requeries them.
                    refreshKcView();
                } else {
                    return;
                }
                return;
            }

            case 2: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == trendFiveView) {
                        trendFiveView = new PbQqTrendFiveView(mActivity, uiHandler);
                    }
                    // Caps the five-level view at 200 dp when the upper area is at least that
                    // tall. With density 2 and a 500 px area, 500/2 rounds to 250 dp, so the view
                    // is set to 400 px.
                    View viewUp = mView.findViewById(R.id.fragment_up);
                    ViewGroup.LayoutParams layoutParams = viewUp.getLayoutParams();
                    int usableHeight = viewUp.getHeight();
                    usableHeight = px2dip(mActivity, usableHeight);
                    if (usableHeight >= 200) {
                        usableHeight = dip2px(mActivity, 200);

                        // setMeasureAllChildren makes the flipper measure all its children, not
                        // just the one shown.
                        contentFlipper.setMeasureAllChildren(true);
                        ViewGroup.LayoutParams trendFiveLayoutParams = trendFiveView.getLayoutParams();
                        trendFiveLayoutParams.height = usableHeight;
                    }

                    refreshTrendFiveView();
                    targetView = trendFiveView;
                } else {
                    return;
                }
            }
            break;
            case 3: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == trendLineView) {
                        trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
                    }

                    // The trend chart gets the option and underlying records before the query; the
                    // reply then fills in the data.
                    trendLineView.updateData(currentOptionRecord, currentRecordRef);
                    if (animation) {
                        showFlipperView(targetIndex, trendLineView);
                    }

                    requestTrendQuery();
                }
            }
            return;
            case 4: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    PbQqSelfView oldSelfView = selfView;
                    // A fresh self-list view on each visit, filled immediately.
                    selfView = new PbQqSelfView(mActivity, uiHandler);
                    selfView.updateData();

                    targetView = selfView;
                } else {
                    return;
                }
            }
            break;
            default:
                return;
        }

        if (animation) {
            showFlipperView(targetIndex, targetView);
        }
    }

    /**
     * Rounds to the nearest pixel: 200 dp at density 2.75 gives 550 + 0.5, truncated to 550.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px, rounded the same way: 500 px at density 2 gives 250.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Adds the new page after the shown one, flips to it and removes the old one, so the flipper
     * keeps exactly one child. A request for the page already shown changes nothing.
     */
    private void showFlipperView(int targetIndex, View targetView) {
        if (targetIndex == currentViewMode) {
            return;
        }

        contentFlipper.addView(targetView);
        currentViewMode = targetIndex;
        contentFlipper.showNext();
        contentFlipper.removeViewAt(0);
    }

    //更新合约数据
    public void updateOptionData(boolean marketHourSwitch) {
        // Reloads the current contract from the global option. The underlying's record is kept in
        // both currentRecordRef and currentStockRecord. If the option has no cached quote, the
        // previous records stay.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        if (currentCodeInfo != null) {
            PbStockRecord option = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(option, currentCodeInfo.MarketID, currentCodeInfo.ContractID, false)) {
                currentOptionRecord = option;
                PbStockRecord stock = new PbStockRecord();
                if (currentOptionRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_Other().getData(stock, currentOptionRecord.OptionRecord.StockMarket, currentOptionRecord.OptionRecord.StockCode, true)) {
                    currentRecordRef = stock;
                    currentStockRecord = stock;
                }
            }
        }
        // the neighbours in the same underlying, month and side, for the header's corners
        refreshOptionList();

        // false means a contract change: default price and quantity, cleared quantities, a new
        // quantity query, and covered mode off.
        if (!marketHourSwitch) {
            setInitPriceAndVolume();
            refreshMonitorPage();
            scheduleKMSLRequest(100L);

            bdFlag = false;
            bdCheckBox.setChecked(false);
            mOrderState = 106;
        }
    }

    //刷新合约与持仓数据
    public void updateAllData(){
        // Always passes false, so a full refresh also resets the price and quantity.
        updateOptionData(false);
        loadMoneyData();
        updateChiCang(false);
    }

    //刷新持仓数据
    public void updateChiCang(boolean marketHourSwitch){
        // holdStockData is refreshed here only while the positions view exists.
        if (ccView != null){
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData!=null){
                holdStockData = currentTradeData.GetHoldStock();
                ccView.updateData(holdStockData);
            }
        }
    }

    //五档视图刷新数据
    private void refreshTrendFiveView() {
        // The five-level view redraws from the current option record.
        if (trendFiveView != null) {
            trendFiveView.updateData(currentOptionRecord);
        }
    }

    //KC视图刷新数据
    private void refreshKcView() {
        // The cancel page redraws from its own data.
        if (kcView != null) {
            kcView.updateData();
        }
    }

    /**
     * 选中价格键盘上的快捷价格类型：type 为 PbQqSJPopWindow.sKjbjTypesSH 的下标(0 对手价、1 最新价、
     * 2 挂单价)，价格框随之显示该价格类型；-1 表示手动输入的价格。超一档键随类型开关(见 updateChaoYiState)。
     */
    private void selectQuickPriceType(int type) {
        quickPriceType = type;
        updateChaoYiState(type);
        // Type -1 only resets the price state; the callers then write the box themselves.
        if (type >= 0) {
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[type]);
            updateOrderPriceBtn();
            scheduleKMSLRequest(100L);
        }
    }

    /**
     * Writes a price type name into the price box and derives the price mode from it. Markets 1021
     * and 1091 use the SZ price-type tables and all others the SH tables; with no record, the last
     * choice stays.
     */
    public void setPriceEditContent(String SJname) {
        if (null != currentOptionRecord) {
            if (currentOptionRecord.MarketID == 1021 || currentOptionRecord.MarketID == 1091) {
                keyboardType = 3;
            }else {
                keyboardType = DEFAULT_MODE;
            }

        }

        if (keyboardType == 3) {
            // alertType comes from the mode table at the index where SJname appears. For example,
            // a name found at index 2 of sKjbjTypesSH gives sKjbjModeSH[2]. Empty or unknown names
            // give -1, which means a manual price.
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, SJname);
            if (SJname.isEmpty() || index < 0) {
                alertType = -1;
            } else {
                alertType = PbQqSJPopWindow.sKjbjModeSZ[index];
            }
        } else {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, SJname);
            if (SJname.isEmpty() || index < 0) {
                alertType = -1;
            } else {
                alertType = PbQqSJPopWindow.sKjbjModeSH[index];
            }
        }

        // Beyond-limit: the last character of the SH type name at alertType is replaced by the
        // IDS_ChaoYi text.
        if(beyondLimitFlag){
            String sj = PbQqSJPopWindow.sKjbjTypesSH[alertType];
            SJname = sj.substring(0,sj.length()-1)+getResources().getString(R.string.IDS_ChaoYi);
        }

        priceEdit.setText(SJname);

        // Types -1 to 2 and beyond-limit prices are limit prices: FOK is allowed, the step buttons
        // are on, and the pop window returns to its first item. Any other type is a market type:
        // FOK is off and disabled, and the step buttons are off.
        if (alertType == -1 || alertType == 0 || alertType == 1 || alertType == 2 || beyondLimitFlag){
            priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (mPricePopWindow != null) {
                mPricePopWindow.setCurrentSelected(0);
                if (mPricePopWindow.isShowing()) {
                    mPricePopWindow.dismiss();
                }
            }
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(true);
            }
            limitPriceView.setEnabled(true);
            addPriceView.setEnabled(true);
        }else {
            priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));
            mbFok = false;
            setFokVisible(mbFok);
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(false);
            }
            limitPriceView.setEnabled(false);
            addPriceView.setEnabled(false);
        }

    }

    /**
     * Writes the price each order button would send. With no contract, all labels show "--".
     */
    public void updateOrderPriceBtn(){
        if (this.currentOptionRecord==null){
            orderTextView2.setText("--");
            orderTextView1.setText("--");
            orderTextView3.setText("--");
            orderTextView4.setText("--");
            buyOpenTextView.setText("--");
            sellCloseTextView.setText("--");
        }else{
            // Default text for the last side used; it becomes the sell-close label unless a branch
            // below replaces it.
            String s = this.getDefaultOrderPrice(directionChar);
            // Type 0: the buy-side labels (buttons 1 and 4, buy-open) show field 73, and the
            // sell-side ones (2 and 3, sell-close) show field 72. Type 2 swaps the two, and type 1
            // shows field 5 on all of them.
            if (alertType == 0 && !beyondLimitFlag){
                s = PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                String buyPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                orderTextView1.setText(buyPrice);
                orderTextView2.setText(s);

                orderTextView3.setText(s);
                orderTextView4.setText(buyPrice);
                buyOpenTextView.setText(buyPrice);
            }else if (alertType == 1 && !beyondLimitFlag){
                String buyPrice = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                String sellPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);

                orderTextView1.setText(buyPrice);
                orderTextView2.setText(sellPrice);
                orderTextView3.setText(sellPrice);
                orderTextView4.setText(buyPrice);
                buyOpenTextView.setText(buyPrice);
                s=sellPrice;
            }else if (alertType == 2 && !beyondLimitFlag){
                String buyPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                String sellPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                orderTextView1.setText(buyPrice);
                orderTextView2.setText(sellPrice);
                orderTextView3.setText(sellPrice);
                orderTextView4.setText(buyPrice);
                buyOpenTextView.setText(buyPrice);
                s=sellPrice;
            }else {
                // For beyond-limit pricing, each side is moved one price step past its quote: buyPrice
                // is rounded up and sellPrice is rounded down, both to mPriceDecimal places.
                if (beyondLimitFlag){
                    String buyPrice = "";
                    String sellPrice = "";
                    if (alertType == 0){
                        buyPrice = PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                        sellPrice = PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                    }else if (alertType == 1){
                        buyPrice = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                        sellPrice = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                    }else if (alertType == 2){
                        buyPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                        sellPrice= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                    }
                    // An empty quote shows "--"; "----" means no price and is shown without
                    // stepping.
                    if (buyPrice.isEmpty()){
                        buyPrice = "--";
                    }else if (!buyPrice.equalsIgnoreCase("----")) {
                        buyPrice = PbViewTools.getPriceByStep(buyPrice, mPriceStep, true, mPriceDecimal);
                    }

                    if (sellPrice.isEmpty()){
                        sellPrice = "--";
                    }else if (!sellPrice.equalsIgnoreCase("----")) {
                        sellPrice = PbViewTools.getPriceByStep(sellPrice, mPriceStep, false, mPriceDecimal);
                    }
                    orderTextView1.setText(buyPrice);
                    orderTextView2.setText(sellPrice);
                    orderTextView3.setText(sellPrice);
                    orderTextView4.setText(buyPrice);
                    buyOpenTextView.setText(buyPrice);
                    s=sellPrice;
                }else{
                    // Manual price or market type: every label shows the same default text, which
                    // is either the typed price or the market-price string.
                    if (s.isEmpty()){
                        s = "--";
                    }
                    orderTextView1.setText(s);
                    orderTextView2.setText(s);
                    orderTextView3.setText(s);
                    orderTextView4.setText(s);
                    buyOpenTextView.setText(s);
                }
            }
            sellCloseTextView.setText(s);
        }
    }

    /**
     * Handles every click wired in initView.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.left_back_relativelayout) {
            // Left arrow: switch when there is a contract to the left, otherwise disable the
            // arrow.
            if (optionIndex > 0) {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                mNextOptionBtn.setEnabled(true);
                mNextOptionBtn.setClickable(true);
                leftBackImage.setEnabled(true);
                mNextArrow.setEnabled(true);
                switchOption(true);
                return;
            }
            leftBackLayout.setEnabled(false);
            leftBackLayout.setClickable(false);
            leftBackImage.setEnabled(false);
        } else if (viewId == R.id.right_next_relativelayout) {
            // Right arrow, mirrored.
            if (optionIndex < codeInfoList.size() - 1) {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                mNextOptionBtn.setEnabled(true);
                mNextOptionBtn.setClickable(true);
                leftBackImage.setEnabled(true);
                mNextArrow.setEnabled(true);
                switchOption(false);
                return;
            }
            mNextOptionBtn.setEnabled(false);
            mNextOptionBtn.setClickable(false);
            mNextArrow.setEnabled(false);
        } else if (viewId == R.id.qq_jy_option_choose) {
            Intent intent = new Intent();
            // Opens the contract picker through UI command 802207.
            PbUICommand command = new PbUICommand(802207, this.mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (viewId == R.id.pb_jy_qq_price_type) {
            if (mPricePopWindow == null) {
                // The price-type pop window is built on first use, for market 1020 when no
                // contract is loaded, and is reset to the current market each time.
                short marketId = currentOptionRecord != null ? currentOptionRecord.MarketID : (short) 1020;
                mPricePopWindow = new PbQqSJPopWindow(this.mActivity, this, marketId, this.uiHandler);
            }
            mPricePopWindow.setOutsideTouchable(true);
            mPricePopWindow.setFocusable(false);
            priceEdit.getText().toString();
            if (currentOptionRecord != null) {
                mPricePopWindow.resetMarket(currentOptionRecord.MarketID);
            } else {
                mPricePopWindow.resetMarket((short) 0);
            }
            mPricePopWindow.showAsDropDown(priceTypeAnchor, 0, 0);
        } else if (viewId == R.id.qq_reduceprice) {
            if (currentOptionRecord == null) {
                return;
            }
            String price;
            // A manual price is stepped down from the box. A quick price type is first turned into
            // a number using getOrderPriceText with priceAlter false, then stepped down and
            // written as a manual price. Market types have no number and show an error toast. For
            // example, a tick of 0.0001 and "0.2500" gives "0.2499".
            if (alertType == -1 && !beyondLimitFlag) {
                price = priceEdit.getText().toString();
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimal));
                // alertType -1 marks the stepped price as manual.
                alertType = -1;
                updateChaoYiState(-1);
                return;
            }
            price = getOrderPriceText('0', false);
            if (!price.isEmpty()) {
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimal));
                alertType = -1;
                updateChaoYiState(-1);
                return;
            }
            Toast.makeText(this.mActivity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.qq_addprice) {
            if (currentOptionRecord == null) {
                return;
            }
            String price;
            // Same as the minus button, stepping up from the base that getOrderPriceText gives for
            // priceAlter true.
            if (alertType == -1 && !beyondLimitFlag) {
                price = priceEdit.getText().toString();
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimal));
                alertType = -1;
                updateChaoYiState(-1);
                return;
            }
            price = getOrderPriceText('1', true);
            if (!price.isEmpty()) {
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimal));
                alertType = -1;
                updateChaoYiState(-1);
                return;
            }
            Toast.makeText(this.mActivity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.qq_reduceamount) {
            if (currentOptionRecord == null) {
                return;
            }
            String amountText = amountEdit.getText().toString();
            if (amountText.length() <= 0) {
                return;
            }
            int amount;
            try {
                // A decimal quantity is truncated: "12.7" becomes 12, and minus a step of 1 gives
                // 11. Results below 0 clamp to 0.
                amount = Integer.parseInt(amountText);
            } catch (Exception ex) {
                amount = (int) Double.parseDouble(amountText);
            }
            if (amount < 0) {
                amountEdit.setText("0");
            } else {
                int newAmount = amount - amountStep;
                if (newAmount < 0) {
                    newAmount = 0;
                }
                amountEdit.setText(String.valueOf(newAmount));
            }
        } else if (viewId == R.id.qq_addamount) {
            if (currentOptionRecord == null) {
                return;
            }
            String amountText = amountEdit.getText().toString();
            if (amountText.length() <= 0) {
                return;
            }
            int amount;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception ex) {
                amount = (int) Double.parseDouble(amountText);
            }
            // Adds the step with no upper limit.
            amountEdit.setText(String.valueOf(amountStep + amount));
        } else {
            int orderType;
            // Converts the layout position to an order type. For example, in mode two qq_order_2
            // gives activeButtonIds[1] = 3, then orderAmounts[2] = 102, sell-open.
            if (viewId == R.id.qq_order_1) {
                orderType = orderAmounts[activeButtonIds[0] - 1];
            } else if (viewId == R.id.qq_order_2) {
                orderType = orderAmounts[activeButtonIds[1] - 1];
            } else if (viewId == R.id.qq_order_3) {
                orderType = orderAmounts[activeButtonIds[2] - 1];
            } else if (viewId == R.id.qq_order_4) {
                orderType = orderAmounts[activeButtonIds[3] - 1];
            } else if (viewId == R.id.order_buy_2open) {
                orderType = 104;
            } else if (viewId == R.id.order_sell_2ping) {
                orderType = 105;
            } else {
                return;
            }
            placeOrder(orderType);
        }
    }

    //设置选中合约数据并刷新行情。此方法向外部提供
    public void updateTradeOrderOptionData(String contractID){
        // contractID is passed on as the volume text of updateHQView, which also resets the price
        // and quantity.
        this.updateOptionData(false);
        this.updateHQView(contractID,true);
    }

    /**
     * Starts an order from the buttons. Without a contract nothing happens.
     */
    private void placeOrder( int index) {
        if (this.currentOptionRecord == null) return;
        // Except in covered sell-open mode, the buttons return to the default state and the
        // closable counts are recomputed.
        if (!this.bdFlag||this.mOrderState != 102) {
            this.mOrderState = 106;
            this.orderButton1.setEnabled(true);
            this.orderButton4.setEnabled(true);
            this.orderButton3.setEnabled(true);
            this.orderButton2.setEnabled(true);
            this.buyOpenButton.setEnabled(true);
            this.mBDExtraView.setEnabled(true);
            updateHoldSummary();
        }
        this.priceEdit.getText().toString().isEmpty();
        String amountText = this.amountEdit.getText().toString();
        // 买卖方向与开平标志
        if (index == 100 || index == 104) {
            directionChar = '0';
            kpbzFlag = '0';
        } else if (index == 101 || index == 105) {
            directionChar = '1';
            kpbzFlag = '1';
        } else if (index == 102) {
            directionChar = '1';
            kpbzFlag = '0';
        } else if (index == 103) {
            directionChar = '0';
            kpbzFlag = '1';
        }
        // The price is resolved now, before the profit check, and kept for submission.
        directionText = this.getDefaultOrderPrice(directionChar);
        baseOrderType = index;

        // The trade info carries quantity, average cost, price and flags to ProfitCheckManager.
        // checkStage 0 makes onCheckFinished continue with showOrderConfirmDialog, either directly
        // or after the 9012 reply.
        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = amountText;
        tradeInfo.averagePrice = getAveragePrice();
        tradeInfo.wtPrice=directionText;
        tradeInfo.BDFlag = bdFlag ? 1 : 0;
        tradeInfo.KPBZ = kpbzFlag;
        tradeInfo.MMLB = directionChar;
        tradeInfo.sjType = getSjTypeCode();
        checkStage = 0;
        startOrderCheck(tradeInfo);
    }

    private void startOrderCheck(ProfitCheckManager.PbTradeInfo tradeInfo){
        ProfitCheckManager.getInstance().startPriceCheck(this.mPagerId, this, this.currentOptionRecord, this.currentRecordRef, tradeInfo);
    }

    /**
     * Returns the average price (field "136") of the first row of the current contract whose "112"
     * is 0, formatted with one more decimal than the contract; for example, 4 decimals and "0.2"
     * give "0.20000". Returns "" when no such row exists.
     */
    private String getAveragePrice() {
        String AveragePrice = "";
        if (this.holdStockData != null && this.currentOptionRecord != null) {
            JSONArray jsonArray =(JSONArray) this.holdStockData.get("data");
            if (jsonArray == null) {
                return AveragePrice;
            } else {
                for(int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    String tradeMarketNo = jsonObject.getAsString("54");
                    String tradeContractNo = jsonObject.getAsString("63");
                    StringBuffer HQcode = new StringBuffer();
                    short HQMarket = (short)PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketNo, tradeContractNo, HQcode, (StringBuffer)null);
                    String code = HQcode.toString();
                    if (this.currentOptionRecord.HQRecord != null && this.currentOptionRecord.HQRecord.MarketID == HQMarket && this.currentOptionRecord.HQRecord.ContractID.equalsIgnoreCase(code)) {
                        float dPosition = PbSTD.StringToValue(jsonObject.getAsString("112"));
                        float HQExchRation = PbSTD.StringToValue(jsonObject.getAsString("125"));
                        int holdFlag = HQExchRation > 1.0F ? 1 : HQExchRation == 1.0F ? 0 : -1;
                        boolean bEqualZero = dPosition == 0.0F;
                        if (bEqualZero) {
                            PbStockRecord contractRecordQQ = new PbStockRecord();
                            HQMarket = (short)PbTradeData.GetHQMarketFromTradeMarket(tradeMarketNo, tradeContractNo);
                            PbHQDataManager.getInstance().getHQData_QQ().getData(contractRecordQQ, HQMarket, tradeContractNo, false);
                            AveragePrice = jsonObject.getAsString("136");
                            if (contractRecordQQ.PriceDecimal != 0) {
                                String format = String.format("%%.%df", contractRecordQQ.PriceDecimal + 1);
                                AveragePrice = String.format(format, PbSTD.StringToValue(AveragePrice));
                            }
                            break;
                        }
                    }
                }

                return AveragePrice;
            }
        } else {
            return "";
        }
    }

    private int getOrderValue(int index) {
        return this.orderValues[index];
    }

    /**
     * Called when the profit check passes; checkStage picks the confirm step.
     */
    @Override
    public void onCheckFinished() {
        this.dissmissProgress();
        if (checkStage == 0){
            showOrderConfirmDialog(baseOrderType);
        }else if (checkStage == 1){
            showCloseAllConfirm();
        }else if (checkStage == 2){
            showEntrustConfirmDialog();
        }
    }

    /**
     * While the profit check runs, its own progress dialog and timeout are shown.
     */
    @Override
    public void onProfitChecking() {
        this.showProfitCheckProgress();
    }

    /**
     * Maps the market price types 5, 6, 7 and 15 to 19 to order type letters. For any other type,
     * the FOK flag gives 'q', otherwise '0' (limit).
     */
    private char getSjTypeCode()
    {
        char sjType = '0';
        if(this.alertType == 5)
            sjType = 'o';
        else if(this.alertType == 6)
            sjType = 'p';
        else if(this.alertType == 7)
            sjType = 'r';
        else if(this.alertType == 15)
            sjType = 's';
        else if(this.alertType == 16)
            sjType = 't';
        else if(this.alertType == 17)
            sjType = 'u';
        else if(this.alertType == 18)
            sjType = 'v';
        else if(this.alertType == 19)
            sjType = 'w';
        else if(this.mbFok)
            sjType = 'q';
        else
            sjType = '0';
        return sjType;
    }

    /**
     * Builds and shows the order confirmation. When a market type is chosen, the label shows that
     * type's text, but the price sent is still getDefaultOrderPrice's result, stored in
     * directionText.
     */
    private void showOrderConfirmDialog(int positionIndex) {

        String priceText = null;
        String contracNameText = "";
        String directionText = "";
        String numOfContractText = amountEdit.getText().toString();

        // Sets the side and flags again from the type, so they match the dialog even if they
        // changed after placeOrder.
        if (positionIndex == 100 || positionIndex == 104) {//买入开仓
            contracNameText = "买入开仓";
            directionText = "确认买入开仓";
            this.directionChar = '0';
            this.kpbzFlag = '0';
        } else if (positionIndex == 101 || positionIndex == 105) {//卖出平仓
            contracNameText = "卖出平仓";
            directionText = "确认卖出平仓";
            this.directionChar = '1';
            this.kpbzFlag = '1';
        } else if (positionIndex == 102) {//卖出开仓
            contracNameText = "卖出开仓";
            directionText = "确认卖出开仓";
            this.directionChar = '1';
            this.kpbzFlag = '0';
        } else if (positionIndex == 103) {//买入平仓
            contracNameText = "买入平仓";
            directionText = "确认买入平仓";
            this.directionChar = '0';
            this.kpbzFlag = '1';
        }

        priceText = getDefaultOrderPrice(directionChar);
        this.directionText = priceText;

        if (alertType == 5) {
            priceText = "市价剩余转限价";
        } else if (alertType == 6) {
            priceText = "市价剩余撤销";
        } else if (alertType == 7) {
            priceText = "全额成交或撤销";
        } else if (alertType == 15) {//对手方最优
            priceText = "对手方最优";
        } else if (alertType == 16) {//本方最优
            priceText = "本方最优";
        } else if (alertType == 17) {//即时成交剩余撤销
            priceText = "即时成交剩余撤销";
        } else if (alertType == 18) {//最优五档即时成交
            priceText = "最优五档即时成交";
        } else if (alertType == 19) {//全额成交或撤销
            priceText = "全额成交或撤销";
        } else if (mbFok) {
            // A FOK limit order shows its price wrapped in a FOK label.
            priceText = String.format("限价%s FOK", priceText);
        }

        priceText = bdFlag ? priceText + " 备兑" : priceText;

        String optionBzjText = null;
        // Only a non-covered sell-open gets the extra amount: mPriceDiff times the quantity, with
        // two decimals. For example, 1200.5 and 3 give "3601.50".
        if (positionIndex == 102 && !bdFlag) {
            loadStepPriceInfo();
            optionBzjText = String.format("%.2f", mPriceDiff * PbSTD.StringToValue(numOfContractText));
        }

        // With confirmation turned off in settings, the order is sent immediately.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            submitStockOrder();
            return;
        }

        // Days to expiry. Opening orders of type 100 or 102 that expire within 0 to 7 days get a
        // red warning line.
        int time = PbViewTools.getDaysDruationFromToday(currentOptionRecord.OptionRecord.StrikeDate);
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        // clear() empties what the previous use of the shared dialog set.
        confirmDialog.clear();
        if (time >= 0 && time <= 7 && (positionIndex == 100 || positionIndex == 102)) {
            confirmDialog.setTitle("委托确认").setMsg1(String.format("该合约剩余%d天到期！", time), 0xFFD42626)
                    .setOptionInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID,
                            priceText, numOfContractText, contracNameText)
                    .setOptionBZJ(optionBzjText)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(directionText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitStockOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID, priceText, numOfContractText, contracNameText)
                    .setOptionBZJ(optionBzjText)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(directionText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitStockOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

    }

    /**
     * 将分时图需要的数据转换为符合的格式
     *
     * @param stockRecord 合约数据
     * @param bPushType   是否是订阅的合约的实时推送的数据
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean bPushType) {
        //只处理实时推送的数据，在序列的末尾进行添加或合并
        if (bPushType) {
            // Only pushed data is used. The update time divided by 100000 gives the bucket, so
            // 93015123 becomes 930.
            PbTrendRecord record = new PbTrendRecord();
            /***时间***/
            record.time = stockRecord.HQRecord.nUpdateTime / 100000;
            /***成交量***/
            record.volume = stockRecord.HQRecord.currentCJ;
            /***现价***/
            record.now = stockRecord.HQRecord.nLastPrice;
            //时间变化的时候，记录新的位置，否则合并到最后一笔的数据
            int recordSize = trendRecordList.size();
            // A push in the same bucket as the last record adds its volume and replaces its price.
            // A later bucket appends a new record while the list holds 1500 or fewer entries; an
            // earlier bucket is dropped.
            if (recordSize == 0 || record.time >= trendRecordList.get(trendRecordList.size() - 1).time) {
                if (recordSize != 0 && record.time <= trendRecordList.get(trendRecordList.size() - 1).time) {
                    trendRecordList.get(trendRecordList.size() - 1).volume += record.volume;
                    trendRecordList.get(trendRecordList.size() - 1).time = record.time;
                    trendRecordList.get(trendRecordList.size() - 1).now = record.now;
                } else {
                    if (recordSize <= 1500) {
                        trendRecordList.add(record);
                    }
                }
            }
        }
    }

    /**
     * Selecting a position row makes its contract current, shows it with field "137" as the volume
     * text, resubscribes, and sets covered mode from field "125".
     */
    private void selectOptionAt(int position) {
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        if (jsonArray == null) {
            return;
        } else {
            int size = jsonArray.size();
            // Rows beyond the list are ignored.
            if (position > size - 1) {
                return;
            }
            if (mSelectedIndex != position) {
                mSelectedIndex = position;
            }
        }
        JSONObject jsonObj = (JSONObject) jsonArray.get(position);
        String tradeMarketOption = jsonObj.getAsString("54");
        String tradeCodeOption = jsonObj.getAsString("63");
        //将hq市场与合约代码转换为数字与字符串
        StringBuffer ContractID = new StringBuffer();
        short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketOption, tradeCodeOption,
                ContractID, null);
        String contractID = ContractID.toString();
        //根据市场与合约信息获取合约记录
        PbStockRecord record = new PbStockRecord();
        // If the contract has no cached quote, the global option stays unchanged, yet the rest of
        // the method still runs.
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, market, contractID, false)) {
            PbCodeInfo optionCodeInfo = new PbCodeInfo();
            optionCodeInfo.ContractID = record.ContractID;
            optionCodeInfo.MarketID = record.MarketID;
            optionCodeInfo.GroupFlag = record.GroupFlag;
            optionCodeInfo.ContractName = record.ContractName;
            PbGlobalData.getInstance().setCurrentOption(optionCodeInfo);
        }

        //更新可用数量显示
        String available = jsonObj.getAsString("137");
        updateTradeOrderOptionData(available);
        //对合约重新进行订阅
        subscribeQuotes();
        //根据持仓记录还原备兑开关
        bdFlag = PbSTD.StringToValue(jsonObj.getAsString("125")) == 1.0f ? true : false;
        // Covered when "125" equals 1. Checking the box also runs its listener.
        bdCheckBox.setChecked(bdFlag);
    }

    /**
     * 处理选择自选合约选择的position处理
     *
     * @param position
     */
    private void selectSelfStockOption(int position) {
        //选择自选股记录首先重置当前选择
        mSelectedIndex = -1;
        //筛选自选股中的股票期权合约
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> QuanList = new ArrayList<PbCodeInfo>();
        mSelectedIndex = -1;
        int i = 0;
        // Keeps only the self-list entries whose name-table item is in an option market. position
        // indexes this filtered list, so 0 is the first option in the self list.
        for (i = 0; i < selfStockList.size(); i++) {
            PbCodeInfo codeInfo = selfStockList.get(i);
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                if (item != null) {
                    PbNameTableItem optionItem = item;
                    if (optionItem != null && PbDataTools.isStockQiQuan(optionItem.MarketID)) {
                        QuanList.add(codeInfo);
                    }
                }
            }
        }
        if (position < QuanList.size()) {
            PbCodeInfo codeInfo = QuanList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            // currentCodeInfo follows the global option at once.
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();

            //更新可用数量显示
            JSONArray jsonArray = (JSONArray) holdStockData.get("data");
            // Without position data, the contract changes but the view is not refreshed.
            if (jsonArray == null) {
                return;
            }
            String number = findOptionVolume(jsonArray, codeInfo);
            number = number.equalsIgnoreCase("0") ? "" : number;
            updateTradeOrderOptionData(number);
            //对当前选择的合约进行报价的订阅
            subscribeQuotes();
        }
    }

    /**
     * 获取可用数量
     *
     * @param jsonObject
     * @return
     */
    private String getOptionVolume(JSONObject jsonObject) {
        // Returns field "137", except when it is "-99999999": the value is then computed as field
        // "135" minus the close-pending and exercise-frozen counts from the trade data, floored at
        // 0. For example, 10 - 3 - 2 gives "5", and 2 - 3 - 0 gives "0".
        if (null == jsonObject) {
            return "0";
        }

        String mNumber = jsonObject.getAsString("137");
        if (mNumber.equalsIgnoreCase("-99999999")) {
            String tradeCode = jsonObject.getAsString("63");
            String tradeMarket = jsonObject.getAsString("54");

            //获取平今挂单手数
            String strKPBZmmlb = jsonObject.getAsString("112");
            float value = PbSTD.StringToValue(strKPBZmmlb);
            // The close-pending count depends on whether "112" is 0.
            boolean isPingJin = (value == 0.0f) ? true : false;
            int pingJinDJNum = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(tradeCode, tradeMarket, isPingJin);
            int exeDJNum = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(tradeCode, tradeMarket);//行权冻结手数

            //可用=可用（原始，未处理前）-平今挂单手数-行权冻结手数
            int availableNum = (int) PbSTD.StringToValue(jsonObject.getAsString("135")) - pingJinDJNum - exeDJNum;
            availableNum = availableNum < 0 ? 0 : availableNum;
            mNumber = PbSTD.IntToString(availableNum);
        }
        return mNumber;
    }

    /**
     * 在持仓数据中查找合约的可用数量
     *
     * @param jsonArray
     * @return String
     */
    private String findOptionVolume(JSONArray jsonArray, PbCodeInfo codeinfo) {
        // Returns "0" for missing data or a missing contract, and also whenever mSelectedIndex is
        // already set, since the search runs only while it is -1.
        String strVolumne = "0";
        if (jsonArray == null) {
            return strVolumne;
        }
        if (codeinfo == null) {
            return strVolumne;
        }

        if (mSelectedIndex == -1) {
            if (null != currentCodeInfo && jsonArray.size() > 0) {
                for (int idx = 0; idx < jsonArray.size(); idx++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(idx);
                    String tradeCode = jsonObj.getAsString("63");
                    String tradeMarket = jsonObj.getAsString("54");
                    StringBuffer contractIdBuffer = new StringBuffer();
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode,
                            contractIdBuffer, null);
                    String optionID = contractIdBuffer.toString();

                    // The volume comes from the row matching codeinfo. The row index is saved only
                    // when that row is also currentCodeInfo.
                    if (optionID.equalsIgnoreCase(codeinfo.ContractID)
                            && hqMarket == codeinfo.MarketID) {
                        strVolumne = getOptionVolume(jsonObj);
                        if ((currentCodeInfo.MarketID == hqMarket)
                                && (currentCodeInfo.ContractID
                                .equalsIgnoreCase(contractIdBuffer.toString()))) {
                            mSelectedIndex = idx;
                            break;
                        }
                    }
                }
            }
        }
        return strVolumne;
    }

    /**
     * 处理全平的交易信息请求
     *
     * @param msg
     */
    private void handleTradeMessage(Message msg) {
        // Prepares a full close of position row idx and starts the profit check with checkStage 1.
        int idx = msg.arg1;
        if (holdStockData == null) {
            return;
        }

        //进行参数合约数据更新处理
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        if (idx < jsonArray.size()) {
            JSONObject jsonObj = (JSONObject) jsonArray.get(idx);
            char cMMML = jsonObj.getAsString("125").charAt(0);
            boolean bMMML = (cMMML == '1') ? true : false;
            String strKPBZmmlb = jsonObj.getAsString("112");
            float value = PbSTD.StringToValue(strKPBZmmlb);
            boolean isKaiJin = (value == 0.0f) ? true : false;
            String stockName = jsonObj.getAsString("64");
            String averPrice = jsonObj.getAsString("136");
            String stockCode = jsonObj.getAsString("63");
            String number = getOptionVolume(jsonObj);
            String item = String.format("%s        均价：%s    %s张", stockName, averPrice, number);

            mTradeRecordQBPC.clear();
            JSONArray jsonArray_ = (JSONArray) holdStockData.get("data");
            JSONObject jsonObj_ = (JSONObject) jsonArray_.get(idx);
            String tradeCode = jsonObj_.getAsString("63");
            String tradeMarket = jsonObj_.getAsString("54");
            mTradeRecordQBPC.mMarketCode = tradeMarket;
            mTradeRecordQBPC.mStockCode = tradeCode;
            // The close side is opposite to the row: a "112" starting with '0' closes by selling,
            // anything else closes by buying. Only buy closes take the covered flag from "125".
            cMMML = jsonObj_.getAsString("112").charAt(0);
            if (cMMML == '0') {
                mTradeRecordQBPC.mMMLB = '1';
            } else {
                mTradeRecordQBPC.mMMLB = '0';

                cMMML = jsonObj_.getAsString("125").charAt(0);
                bMMML = (cMMML == '1') ? true : false;
                if (bMMML) {
                    mTradeRecordQBPC.mBDFlag = 1;
                } else {
                    mTradeRecordQBPC.mBDFlag = 0;
                }
            }
            short market = (short) PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, tradeCode);

            PbStockRecord optionRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, market, stockCode, false);
            int tempQQMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultQuanPingMode_QQ", 0);
            // Close price from the DefaultQuanPingMode_QQ setting; the quanping flag selects that
            // setting's own beyond-limit option.
            String price = getOrderPriceByMode(tempQQMode, optionRecord, mTradeRecordQBPC.mMMLB, true);
            mTradeRecordQBPC.mWTPrice = price;
            mTradeRecordQBPC.mWTSL = number;
            mTradeRecordQBPC.mKPBZ = '1';

            price = mTradeRecordQBPC.mBDFlag == 1 ? price + " 备兑" : price;
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            // Limit order ('0'), closing ('1'), for the full available volume.
            mTradeRecordQBPC.mSJType = '0';
            mTradeRecordQBPC.contractName = stockName;

            ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
            tradeInfo.wtVolume = mTradeRecordQBPC.mWTSL;
            tradeInfo.averagePrice = getAveragePrice();
            tradeInfo.wtPrice = mTradeRecordQBPC.mWTPrice;
            tradeInfo.BDFlag = mTradeRecordQBPC.mBDFlag;
            tradeInfo.KPBZ = mTradeRecordQBPC.mKPBZ;
            tradeInfo.MMLB = mTradeRecordQBPC.mMMLB;
            tradeInfo.sjType = mTradeRecordQBPC.mSJType;

            checkStage = 1;
            startOrderCheck(tradeInfo);
        }
    }

    /**
     * 显示全平确认的弹框
     */
    private void showCloseAllConfirm() {
        // Confirms the prepared close-all; with confirmation off, it is sent at once. The price
        // label gets a covered suffix when the flag is set.
        String mWTPrice = mTradeRecordQBPC.mWTPrice;
        mWTPrice = mTradeRecordQBPC.mBDFlag == 1 ? mWTPrice + " 备兑" : mWTPrice;
        String stockMC = mTradeRecordQBPC.contractName != null ? mTradeRecordQBPC.contractName : mTradeRecordQBPC.mStockCode;
        String jiaoyi = mTradeRecordQBPC.mMMLB == '1' ? "卖出平仓" : "买入平仓";
        boolean isPopWarning = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is_XDCDFS_Set_QQ", true);
        if (!isPopWarning) {
            requestWTWithFlag(mTradeRecordQBPC, true);
            return;
        }

        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockMC, mTradeRecordQBPC.mStockCode, mWTPrice, mTradeRecordQBPC.mWTSL, null)
                .setOptionJYLX(jiaoyi)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends as a close-all (isFirstResponse true) and then leaves covered
                        // mode.
                        requestWTWithFlag(mTradeRecordQBPC, true);
                        setInitBDStatus();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 显示批量撤单的确认框
     *
     * @param cdType 撤单类型
     * @param num    撤单笔数
     */
    private void showCancelOrderDialog(final int cdType, int num) {
        // No orders means no dialog.
        if (num == 0) {
            return;
        }
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();
        String msg = String.format("您确认撤销这%s笔委托吗？\n", num);
        confirmDialog.setTitle("撤单确认").setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendBatchCancel(cdType);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 批量撤单
     *
     * @param cdType 撤单类型
     */
    private void sendBatchCancel(final int cdType) {
        // Snapshot of the cancellable list, taken on the UI thread; the worker then sends one
        // cancel per matching order.
        final JSONArray cdArr = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();

        if (cdRequestNos == null) {
            cdRequestNos = new ArrayList<>();
        }
        cdRequestNos.clear();
        // Cancel replies that come while the batch is going out wait until it is out.
        cdHeldReplies = new ArrayList<>();

        // The cancels go out on the worker thread because it sleeps between them.
        workerThread.execute(new Runnable() {
            @Override
            public void run() {
                int cdReqNo = -1;
                PbPreferenceEngine mPreferenceEngine = PbPreferenceEngine.getInstance();
                int cdInterval = mPreferenceEngine.getInt("MySettingConfig",
                        "KJFS_ZDCD_TIME_QQ", 10);
                // Pause between cancels in ms, from KJFS_ZDCD_TIME_QQ, never less than 10.
                cdInterval = cdInterval > 10 ? cdInterval : 10;

                for (int idx = 0; idx < cdArr.size(); idx++) {
                    JSONObject rec = (JSONObject) cdArr.get(idx);
                    if (rec != null) {
                        PbTradeLocalRecord cdRec = buildTradeRecord(rec);
                        int wtmmlb = rec.getAsNumber("112").intValue();
                        // 100015 cancels every order, 100013 only those whose "112" is 0, and
                        // 100014 only those whose "112" is 1.
                        if (cdType == 100015) {
                            cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                                    cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                                    cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                            cdRequestNos.add(cdReqNo);
                            Log.d("CDALL", "send all batch cd request:" + cdReqNo);
                        } else if (cdType == 100013) {
                            if (wtmmlb == 0) {
                                cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                                        cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                                        cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                                cdRequestNos.add(cdReqNo);
                                Log.d("CDALL", "send buy batch cd request:" + cdReqNo);
                            }
                        } else if (cdType == 100014) {
                            if (wtmmlb == 1) {
                                cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                                        cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                                        cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                                cdRequestNos.add(cdReqNo);
                                Log.d("CDALL", "send sell batch cd request:" + cdReqNo);
                            }
                        }

                        // 发送sleep
                        try {
                            // The pause follows every non-null row, including rows that were not
                            // sent.
                            Thread.sleep(cdInterval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Back on the UI thread once all cancels are sent: stop holding replies, show the
                // batch progress, then replay the held replies through the handler. The progress
                // is shown first, so the final replayed reply can dismiss it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Message> held = cdHeldReplies;
                        cdHeldReplies = null;
                        showBatchCDProgress();
                        for (Message reply : held) {
                            uiHandler.sendMessage(reply);
                        }
                    }
                });
            }
        });
    }

    /**
     * 收到撤单应答
     *
     * @param reqNo
     */
    private boolean onCancelResponse(int reqNo) {
        // Removes the last occurrence of reqNo and reports whether the batch is complete. For
        // example, with [11, 12], reply 12 leaves [11] and returns false, and reply 11 then
        // returns true. An unknown number changes nothing, and an empty list returns true, so
        // single cancels also complete.
        for (int idx = cdRequestNos.size() - 1; idx >= 0; idx--) {
            if (reqNo == cdRequestNos.get(idx)) {
                cdRequestNos.remove(idx);
                Log.d("CDALL", "cd is back. reqNo:" + reqNo);
                break;
            }
        }

        return cdRequestNos.size() == 0;
    }

    /**
     * 根据委托信息生成交易记录
     *
     * @param wtObj
     * @return
     */
    private PbTradeLocalRecord buildTradeRecord(JSONObject wtObj) {
        // Builds a cancel record from an order row. The name comes from the quote name table, then
        // field "64", then "".
        PbTradeLocalRecord cdRec = new PbTradeLocalRecord();
        String tmpWTBH = wtObj.getAsString("65");
        cdRec.mStockCode = wtObj.getAsString("63");
        cdRec.mMarketCode = wtObj.getAsString("54");
        //市场代码和合约代码转换为hq代码及名称
        StringBuffer strConID = new StringBuffer();
        StringBuffer strConName = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(cdRec.mMarketCode, cdRec.mStockCode,
                strConID, strConName);
        String hyjc = strConName.toString();
        if (hyjc.isEmpty()) {
            hyjc = wtObj.getAsString("64");
            if (TextUtils.isEmpty(hyjc)) {
                hyjc = "";
            }
        }
        cdRec.mStockMC = hyjc;
        cdRec.mWTBH = wtObj.getAsString("65");
        cdRec.mWTSHJ = wtObj.getAsString("160");
        cdRec.mGDZH = wtObj.getAsString("52");
        cdRec.mXWH = wtObj.getAsString("161");
        cdRec.mXDXW = wtObj.getAsString("162");
        cdRec.mWTZT = wtObj.getAsString("156");
        cdRec.mWTZTMC = wtObj.getAsString("157");
        cdRec.mBiaodiCode = wtObj.getAsString("121");
        cdRec.mBiaodiMC = wtObj.getAsString("122");
        cdRec.mWTPrice = wtObj.getAsString("129");
        cdRec.mKZZD = wtObj.getAsString("44");

        String strWTSL = wtObj.getAsString("130");
        String strCJSL = wtObj.getAsString("113");
        strWTSL = (null != strWTSL) ? strWTSL : "0";
        strCJSL = (null != strCJSL) ? strCJSL : "0";
        // The quantity to cancel is ordered minus traded, with missing or empty fields counted as
        // 0; "10" and "4" give "6".
        int iWTSL = (int) PbSTD.StringToValue(strWTSL.length() == 0 ? "0" : strWTSL);
        int iCJSL = (int) PbSTD.StringToValue(strCJSL.length() == 0 ? "0" : strCJSL);
        cdRec.mWTSL = String.valueOf(iWTSL - iCJSL);
        return cdRec;
    }

	/**
	 * Cancels the order at selectedIndex of the cancellable list, after a confirmation dialog
	 * unless settings turn it off. The request number goes to slot 12.
	 */
	private void cancelOrder(int selectedIndex) {
		final PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		JSONArray array = tradeData.GetDRWT_CD();
		if (selectedIndex >= array.size()) {
			return;
		}

		JSONObject selectedOrderData = (JSONObject) array.get(selectedIndex);
		if (selectedOrderData == null) {
			return;
		}

		final PbTradeLocalRecord tradeRecord = buildTradeRecord(selectedOrderData);
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).builder();
		}
		confirmDialog.clear();

		if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
			mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex, tradeRecord.mWTBH
					, tradeRecord.mWTSHJ
					, tradeRecord.mGDZH
					, tradeRecord.mMarketCode
					, tradeRecord.mStockCode
					, tradeRecord.mXWH
					, tradeRecord.mXDXW
					, tradeRecord.mKZZD);
			showProgress();
			return;
		}


		ArrayList<String> twoTxts = new ArrayList<String>();
		twoTxts.add("委托编号:");
		twoTxts.add(tradeRecord.mWTBH);
		twoTxts.add("委托日期:");
		twoTxts.add(tradeRecord.mWTSHJ);
		twoTxts.add("委托状态:");
		twoTxts.add(tradeRecord.mWTZTMC);
		twoTxts.add("合约名称:");
		twoTxts.add(tradeRecord.mStockMC);
		twoTxts.add("委托价格:");
		twoTxts.add(tradeRecord.mWTPrice);
		twoTxts.add("撤单数量:");
		twoTxts.add(tradeRecord.mWTSL);

		confirmDialog.setTitle("撤单确认")
				.setSelfDefinedTenTxt(twoTxts)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex, tradeRecord.mWTBH
								, tradeRecord.mWTSHJ
								, tradeRecord.mGDZH
								, tradeRecord.mMarketCode
								, tradeRecord.mStockCode
								, tradeRecord.mXWH
								, tradeRecord.mXDXW
								, tradeRecord.mKZZD);
						// Resets the dialog's ten-line layout before the dialog is reused.
						confirmDialog.reSetSelfDefinedTenTxt();
						showProgress();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();

	}

	/**
	 * Prepares a reverse for position row msg.arg1: a close of the row (mTradeRecordQBPC) and an
	 * open on the same side as that close (mTradeRecordKJFS), with the same volume. checkStage 2
	 * leads to showEntrustConfirmDialog.
	 */
	private void handleOrderMessage(Message msg) {
		if (!bdFlag || mOrderState != 102) {
			mOrderState = 106;

			orderButton1.setEnabled(true);
			orderButton4.setEnabled(true);
			orderButton3.setEnabled(true);
			orderButton2.setEnabled(true);
			buyOpenButton.setEnabled(true);
			mBDExtraView.setEnabled(true);

			updateHoldSummary();
		}
		int selectedIndex = msg.arg1;

		if (holdStockData == null) {
			return;
		}

		JSONArray array = (JSONArray) holdStockData.get("data");
		if (selectedIndex >= array.size()) {
			return;
		}
		JSONObject record = (JSONObject) array.get(selectedIndex);

		mTradeRecordQBPC.clear();
		mTradeRecordKJFS.clear();

		if (record.getAsString("125").charAt(0) == '1') {
			mTradeRecordQBPC.mBDFlag = 1;
		} else {
			mTradeRecordQBPC.mBDFlag = 0;
		}

		String priceString = record.getAsString("112");
		float price = PbSTD.StringToValue(priceString);
		int direction = price > 0?1:(price == 0?0:-1);
		String stockName = record.getAsString("64");
		String stockPrice = record.getAsString("136");
		String stockCode = record.getAsString("63");
		String marketID = record.getAsString("54");
		String volume = getOptionVolume(record);
		String priceVolume = String.format("%s        均价：%s    %s张", stockName, stockPrice, volume);

		JSONObject currentStockData = (JSONObject) ((JSONArray) holdStockData.get("data")).get(selectedIndex);
		String currentStockCode = currentStockData.getAsString("63");
		String currentMarketID = currentStockData.getAsString("54");

		mTradeRecordQBPC.mMarketCode = marketID;
		mTradeRecordKJFS.mMarketCode = marketID;

		mTradeRecordQBPC.mStockCode = stockCode;
		mTradeRecordKJFS.mStockCode = stockCode;

		// A row whose "112" starts with '0' gives sell for both records, a close by selling plus a
		// sell-open; otherwise both records buy.
		if (currentStockData.getAsString("112").charAt(0) == '0') {
			mTradeRecordQBPC.mMMLB = '1';
		} else {
			mTradeRecordQBPC.mMMLB = '0';
		}

		if (mTradeRecordQBPC.mMMLB == '0') {
			mTradeRecordKJFS.mMMLB = '0';
		}else if(mTradeRecordQBPC.mMMLB == '1'){
			mTradeRecordKJFS.mMMLB = '1';
		}

		int marketType = com.galrero.uimanager.data.PbTradeData.GetHQMarketFromTradeMarket(currentMarketID, currentStockCode);
		PbStockRecord beanStockRecord = new PbStockRecord();
		PbHQDataManager.getInstance().getHQData_QQ().getData(beanStockRecord, (short)marketType, currentStockCode, false);

		// Both prices use the DefaultKJFSMode_QQ setting and that setting's own beyond-limit
		// option.
		int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
		String qbPCPrice = getOrderPriceByMode(kjfsMode, beanStockRecord, mTradeRecordQBPC.mMMLB, false);
		String kjfsPrice = getOrderPriceByMode(kjfsMode, beanStockRecord, mTradeRecordKJFS.mMMLB, false);

		mTradeRecordQBPC.mWTPrice = qbPCPrice;
		mTradeRecordKJFS.mWTPrice = kjfsPrice;


		mTradeRecordQBPC.mWTSL = volume;
		mTradeRecordKJFS.mWTSL = volume;
		// The close gets flag '1' and the open gets flag '0'; only the close carries the covered
		// flag.
		mTradeRecordQBPC.mKPBZ = '1';
		mTradeRecordKJFS.mKPBZ = '0';

		String marketCode = currentMarketID;
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
		mTradeRecordQBPC.mGDZH = gdzh;
		mTradeRecordQBPC.mXWH = xwh;
		mTradeRecordQBPC.mSJType = '0';
		mTradeRecordQBPC.contractName = stockName;
		mTradeRecordKJFS.mGDZH = gdzh;
		mTradeRecordKJFS.mXWH = xwh;
		mTradeRecordKJFS.mSJType = '0';
		mTradeRecordKJFS.contractName = stockName;

		final ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();

		tradeInfo.wtVolume = mTradeRecordQBPC.mWTSL;
		tradeInfo.averagePrice = getAveragePrice();
		tradeInfo.wtPrice = mTradeRecordQBPC.mWTPrice;
		tradeInfo.BDFlag = mTradeRecordQBPC.mBDFlag;
		tradeInfo.KPBZ = mTradeRecordQBPC.mKPBZ;
		tradeInfo.MMLB = mTradeRecordQBPC.mMMLB;
		tradeInfo.sjType = mTradeRecordQBPC.mSJType;

		checkStage = 2;
		startOrderCheck(tradeInfo);
	}

	/**
	 * Shows both legs of the reverse. PbKJFSManager receives both records and the handler and
	 * sends them; with confirmation off, this happens at once.
	 */
	private void showEntrustConfirmDialog() {
		String optionName = mTradeRecordQBPC.contractName != null ? mTradeRecordQBPC.contractName : mTradeRecordQBPC.mStockCode;
		String optionJYLX = "买入平仓";

		if (mTradeRecordQBPC.mMMLB == '1') {
			optionJYLX = "卖出平仓";
		}

		String optionJYLXKJFS = "";
		if (mTradeRecordKJFS.mMMLB == '0') {
			optionJYLXKJFS = "买入开仓";
		} else if (mTradeRecordKJFS.mMMLB == '1') {
			optionJYLXKJFS = "卖出开仓";
		}

		if (confirmDialog != null) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).builder();
		}

		confirmDialog.clear();
		// The account id is captured now, so the confirm click uses the account that was current
		// when the dialog opened.
		final int cid = PbJYDataManager.getInstance().getCurrentCid();

		if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
			PbKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
			PbKJFSManager.getInstance().processKJFS(cdAccountIndex, cdSeatIndex, cid, uiHandler);
			return;
		}

		confirmDialog.setTitle("委托确认")
				.setOptionInfo(optionName,
						mTradeRecordQBPC.mStockCode,
						mTradeRecordQBPC.mWTPrice,
						mTradeRecordQBPC.mWTSL,
						null)
				.setOptionJYLX(optionJYLX)
				.setKJFS()
				.setOptionInfo_fs(optionName,
						mTradeRecordKJFS.mStockCode,
						mTradeRecordKJFS.mWTPrice,
						mTradeRecordKJFS.mWTSL)
				.setOptionJYLX_fs(optionJYLXKJFS)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认快捷反手", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PbKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
						PbKJFSManager.getInstance().processKJFS(cdAccountIndex, cdSeatIndex, cid, uiHandler);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private void cancelSecondaryTimer() {
		if (mSecondaryTimer != null) {
			mSecondaryTimer.cancel();
		}

		mSecondaryTimer = null;
	}

	private void cancelPrimaryTimer() {
		if (mPrimaryTimer != null) {
			mPrimaryTimer.cancel();
		}

		mPrimaryTimer = null;
	}

	/**
	 * Price for close-all and reverse orders by setting mode. Mode 0 uses field 72 for sells and
	 * 73 for buys, moved one tick further (sells down, buys up) when its beyond-limit setting is
	 * on. Mode 1 uses field 5; mode 2 uses 73 for sells and 72 for buys; modes 3 and 4 use fields
	 * 70 and 71; any other mode gives "".
	 */
	private String getOrderPriceByMode(int mode, PbStockRecord stockRecord, char mmlb, boolean quanping) {
		String price = "";
		switch (mode) {
			case 0:	//超一
			{
				boolean isChaoYi = false;
				if (quanping) {
					isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
				} else {
					isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
				}

				 if (mmlb == '1') {
					String sjmj = PbViewTools.getStringByFieldID(stockRecord, 72);
					if (isChaoYi) {
						sjmj = PbViewTools.getPriceByStep(sjmj, mPriceStep, false, mPriceDecimal);
					}
					return sjmj;
				} else {
					String sjmj = PbViewTools.getStringByFieldID(stockRecord, 73);
					if (isChaoYi) {
						sjmj = PbViewTools.getPriceByStep(sjmj, mPriceStep, true, mPriceDecimal);
					}

					return sjmj;
				}
			}
			case 1:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 5);
			}
				break;
			case 2:
			{
				if( mmlb == '1')
				{
					price = PbViewTools.getStringByFieldID(stockRecord, 73);
				}
				else
				{
					price = PbViewTools.getStringByFieldID(stockRecord, 72);
				}
			}
				break;
			case 3:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 70);
			}
				break;
			case 4:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 71);
			}
				break;
		}

		return price;
	}

	/**
	 * Base price for the +/- buttons when the price isn't manual. Types 0 and 2 use field 73 when
	 * priceAlter is true and 72 otherwise, each falling back to the other. Type 1 uses field 5,
	 * falling back to 73, and types 3 and 4 use 70 and 71. Market types give "", which makes the
	 * caller show an error.
	 */
	private String getOrderPriceText(char wfjglx, Boolean priceAlter) {
		String orderPrice = "";
		if (currentOptionRecord == null) {
			return orderPrice;
		}
		if (alertType != -1 && !beyondLimitFlag) {
			switch (alertType) {
				case 0:
				case 2:
					priceEdit.getText().toString();
					if (priceAlter) {
						orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
						if (orderPrice.isEmpty()) {
							return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
						}
						return orderPrice;
					}
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					if (orderPrice.isEmpty()) {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return orderPrice;
				case 1:
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
					if (orderPrice.isEmpty()) {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return orderPrice;
				case 3:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 70);
				case 4:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 71);
				case 5:
				case 6:
				case 7:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					return orderPrice;
				default:
					return "";
			}
		}
		// Beyond-limit: the same base, moved one tick up for priceAlter true and down otherwise.
		if (beyondLimitFlag) {
			if (alertType == 0 || alertType == 2) {
				if (priceAlter) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					if (orderPrice.isEmpty()) {
						orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					}
					return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
				}
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
				if (orderPrice.isEmpty()) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			} else if (alertType == 1) {
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
				if (orderPrice.isEmpty()) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				}
				if (priceAlter) {
					return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			} else {
				return orderPrice;
			}
		}
		// Manual price: the box text as typed.
		String priceTxt = priceEdit.getText().toString();
		return priceTxt;
	}

	/**
	 * The price actually sent for a side, where '1' is selling and any other value buying. Type 0
	 * sells at field 72 and buys at 73, type 2 the reverse, and type 1 uses field 5; types 3 and 4
	 * use 70 and 71. Market types return the IDS_QQ_ShiJia text, and a manual price returns the
	 * box text.
	 */
	private String getDefaultOrderPrice(char wfjglx) {
		String orderPrice = "";
		if (currentOptionRecord == null) {
			return orderPrice;
		}
		if (alertType != -1 && !beyondLimitFlag) {
			switch (alertType) {
				case 0:
					if (wfjglx == '1') {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					}
					return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				case 1:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 5);
				case 2:
					if (wfjglx == '1') {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
				case 3:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 70);
				case 4:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 71);
				default:
					return mActivity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
			}
		}
		// Beyond-limit moves one tick further. With type 0, field 72 = 0.2500, field 73 = 0.2510
		// and a tick of 0.0001, a sell goes at 0.2499 and a buy at 0.2511. A missing quote or
		// "----" gives "0".
		if (beyondLimitFlag) {
			int buyFieldId;
			int sellFieldId;
			if (alertType == 0) {
				buyFieldId = 72;
				sellFieldId = 73;
			} else if (alertType == 1) {
				buyFieldId = 5;
				sellFieldId = 5;
			} else if (alertType == 2) {
				buyFieldId = 73;
				sellFieldId = 72;
			} else {
				return orderPrice;
			}
			if (wfjglx == '1') {
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, buyFieldId);
				if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----")) {
					return "0";
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			}
			orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, sellFieldId);
			if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----")) {
				return "0";
			}
			return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
		}
		orderPrice = priceEdit.getText().toString();
		return orderPrice;
	}

	/**
	 * Loads the tick and the mPriceDiff amount for the current contract. Both are reset first, so
	 * a contract missing from the list never inherits the previous contract's values.
	 */
	private void loadStepPriceInfo() {
		mPriceDiff = 0;
		mPriceStep = 0.0001f;

		if (currentOptionRecord == null) {
			return;
		}

		// The step list holds trade markets, so the quote market is converted before comparing.
		String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
		JSONObject oneItem;
		String stockCode, market;

		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

		JSONObject data = currentTradeData.GetStepOptionDealedList();
		JSONArray array = (JSONArray) data.get("data");
		if (array == null) {
			return;
		}

		int i, count = array.size();
		for (i = 0; i < count; i++) {
			oneItem = (JSONObject) array.get(i);

			market = oneItem.getAsString("54");
			stockCode = oneItem.getAsString("63");

			if (stockCode.equalsIgnoreCase(currentOptionRecord.ContractID) && market.equalsIgnoreCase(marketCode)) {
				String value = oneItem.getAsString("280");
				mPriceDiff = PbSTD.StringToValue(value);

				value = oneItem.getAsString("245");
				mPriceStep = PbSTD.StringToValue(value);

				// The tick is shown with the contract's decimals on both step labels; for example,
				// 0.0001 with 4 decimals gives "0.0001".
				String format = String.format("%%.%df", mPriceDecimal);
				mTvBuyPrice.setText(String.format(format, mPriceStep));
				mTvSellPrice.setText(String.format(format, mPriceStep));
				return;
			}
		}
	}

	/**
	 * Sends a close-all (isFirstResponse true) or a reverse leg. When DEFAULT_CHAIDAN_NUM_QQ is
	 * above 0 and below the quantity, the order is split on the worker thread into pieces tracked
	 * in mWTRequestCodeArray or mKJFSRequestCodeArray. Otherwise one request goes out, with its
	 * number in slot 10 or 11.
	 */
	public void requestWTWithFlag(final PbTradeLocalRecord wtRecord, boolean isFirstResponse) {
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(wtRecord.mWTSL);
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			ArrayList<Integer> requestCodeArray;
			if(isFirstResponse){
				if(mWTRequestCodeArray ==null){
					mWTRequestCodeArray = new ArrayList<>();
				}else {
					mWTRequestCodeArray.clear();
				}
				requestCodeArray = mWTRequestCodeArray;
			}else {
				if(mKJFSRequestCodeArray ==null){
					mKJFSRequestCodeArray = new ArrayList<>();
				}else {
					mKJFSRequestCodeArray.clear();
				}
				requestCodeArray = mKJFSRequestCodeArray;
			}
			submitSplitOrders(requestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			if(isFirstResponse){
				mKMSLValues[10] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
						wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			}else {
				mKMSLValues[11] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
						wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			}
			showProgress();
		}
	}

	/**
	 * Sends numValue in pieces of at most maxOrderNum, sleeping the trade data's m_wtIntervalTime
	 * after each; for example, 25 with a maximum of 10 gives 10, 10 and 5. Request numbers are
	 * appended to outArray from the worker thread as the pieces are sent.
	 */
	private void submitSplitOrders(final ArrayList<Integer> outArray, final int numValue, final int maxOrderNum,final PbTradeLocalRecord wtRecord) {
		workerThread.execute(new Runnable() {
			@Override
			public void run() {
				int rest_count = numValue;
				int order_count = 0;

				while(rest_count > 0){
					if(rest_count > maxOrderNum){
						order_count = maxOrderNum;
						rest_count -= maxOrderNum;
					}else{
						order_count = rest_count;
						rest_count = 0;
					}
					String orderAmount = PbSTD.IntToString(order_count);
					int requestCode = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
							wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, orderAmount, wtRecord.mWTPrice,
							wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
					outArray.add(requestCode);
					try {
						Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Like submitStockOrder for a prepared record, but the split decision and the split total use
	 * the quantity box, while an unsplit order uses the record's own quantity.
	 */
	private void submitOrder(PbTradeLocalRecord wtRecord) {
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(amountEdit.getText().toString());
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			if(mWTRequestCodeArray ==null){
				mWTRequestCodeArray = new ArrayList<>();
			}else {
				mWTRequestCodeArray.clear();
			}
			submitSplitOrders(mWTRequestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			mKMSLValues[5] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
					wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
					wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			showProgress();
		}

	}

	/**
	 * Sends the order from the page state: side and open flag, the price in directionText from the
	 * confirm step, the quantity from the box, the covered flag and the type letter. Split orders
	 * follow the same DEFAULT_CHAIDAN_NUM_QQ rule; an unsplit order lands in slot 5.
	 */
	private void submitStockOrder() {
		String market = PbTradeData.GetTradeMarketFromHQMarket(
				currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
		char mmlb = directionChar;
		int bdFlagVaule = bdFlag ? 1 : 0;
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(amountEdit.getText().toString());
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			if(mWTRequestCodeArray ==null){
				mWTRequestCodeArray = new ArrayList<>();
			}else {
				mWTRequestCodeArray.clear();
			}
			PbTradeLocalRecord wtRecord = new PbTradeLocalRecord();
			wtRecord.mMarketCode = market;
			wtRecord.mStockCode = currentOptionRecord.ContractID;
			wtRecord.mMMLB = mmlb;
			wtRecord.mKPBZ = kpbzFlag;
			wtRecord.mWTPrice = directionText;
			wtRecord.mGDZH = gdzh;
			wtRecord.mXWH = xwh;
			wtRecord.mBDFlag = bdFlagVaule;
			wtRecord.mSJType = getSjTypeCode();

			submitSplitOrders(mWTRequestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			mKMSLValues[5] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
					market, currentOptionRecord.ContractID, mmlb, kpbzFlag, amountEdit.getText().toString(), directionText,
					gdzh, xwh, bdFlagVaule, getSjTypeCode());
			showProgress();
		}
	}

	/**
	 * Cancels the order numbered orderId from the full order list when its status allows
	 * cancelling. GDZH and XWH come from the caller's record, and the request number goes to slot
	 * 12.
	 */
	public void requestWTCD(PbTradeLocalRecord wtRecord,String orderId) {
		JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
		JSONArray data = (JSONArray) jsonObject.get("data");
		for (int i=0; i<data.size(); i ++){
			JSONObject record = (JSONObject) data.get(i);
			String wtbh = record.getAsString("65");
			wtRecord.mStockCode = record.getAsString("63");
			if (wtbh.equalsIgnoreCase(orderId)){
				String wtzt = record.getAsString("156");
				if (!PbDataTools.isCDStatusEnabled(wtzt)){
					return;
				}
				wtRecord.mWTBH = record.getAsString("65");
				wtRecord.mWTSHJ = record.getAsString("160");
				wtRecord.mGDZH = wtRecord.mGDZH;
				wtRecord.mMarketCode = record.getAsString("54");
				wtRecord.mXWH = wtRecord.mXWH;
				wtRecord.mXDXW = record.getAsString("162");
				wtRecord.mWTZT = record.getAsString("156");
				wtRecord.mWTZTMC = record.getAsString("157");
				wtRecord.mBiaodiCode = record.getAsString("121");
				wtRecord.mBiaodiMC = record.getAsString("122");
				wtRecord.mWTPrice = record.getAsString("129");
				wtRecord.mWTSL = record.getAsString("130");
				wtRecord.mKZZD = record.getAsString("44");

				// 撤单
				mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode,
						wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW, wtRecord.mKZZD);

				return;
			}
		}
	}

	/**
	 * 查询持仓
	 */
	public void requestHoldStock(String optionID, String optionName) {
		// Position query; both nulls go out, so the two arguments are not passed on. The number
		// goes to slot 2 for the 6014 reply.
		mKMSLValues[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, cdAccountIndex, cdSeatIndex,null,null);
	}

	/**
	 * 请求行情数据
	 */
	private void requestTrendQuery() {
		// Trend query for the current contract with fields 4 to 7 set to 0. Slot 0 identifies the
		// reply, which then triggers the underlying's query.
		JSONObject object = new JSONObject();
		object.put("4", 0);
		object.put("5", 0);
		object.put("6", 0);
		object.put("7", 0);
		String QueryInfo = object.toJSONString();
		if(hqModule.mModuleObj != null&&currentCodeInfo!=null) {
			//传入合约信息
			mKMSLValues[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(
					cdAccountIndex,
					cdSeatIndex,
					currentCodeInfo.MarketID,
					currentCodeInfo.ContractID,
					QueryInfo);
		}
	}

	/**
	 * 请求行情数据alt
	 */
	private void requestTrendQueryAlt() {

		JSONObject object = new JSONObject();
		object.put("4", 0);
		object.put("5", 0);
		object.put("6", 0);
		object.put("7", 0);
		String QueryInfo = object.toJSONString();
		// Same query as requestTrendQuery but for the underlying record, and its request code goes
		// to slot 4 so its reply can be told apart.
		if (hqModule.mModuleObj != null&&currentStockRecord!=null) {
			//传入合约信息
			mKMSLValues[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(
					cdAccountIndex,
					cdSeatIndex,
					currentStockRecord.MarketID,
					currentStockRecord.ContractID,
					QueryInfo);
		}
	}

	/**
	 * 请求可买数量
	 */
	public void requestKMSL(PbStockRecord stockRecord, char directionValue) {
		// Runs on the debounce timer thread. Without trade data or a login, nothing is sent.
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tradeData == null){
			return;
		}
		if (!tradeData.mTradeLoginFlag) {
			return;
		}
		String market = PbTradeData.GetTradeMarketFromHQMarket(
				stockRecord.MarketID, stockRecord.GroupFlag);
		String gdzh = tradeData.GetGDZHFromMarket(market);
		String xwh = tradeData.GetXWHFromMarket(market);

		// Buy and sell quantities are queried at the prices the buttons would send.
		String buyPrice = getDefaultOrderPrice('0');
		String sellPrice = getDefaultOrderPrice('1');

		int bdFlagVaule = bdFlag ? 1:0;

		// The buy-side query (slot 6) is skipped in covered mode, while the sell-side query (slot
		// 8) always goes. directionValue is the type letter from getSjTypeCode.
		if (!bdFlag){
			mKMSLValues[6] = PbJYDataManager.getInstance().Request_KMSL(-1, cdAccountIndex, cdSeatIndex,
					market, stockRecord.ContractID, '0',
					'0', buyPrice, gdzh, xwh, bdFlagVaule, directionValue);
		}
		mKMSLValues[8] = PbJYDataManager.getInstance().Request_KMSL(-1, cdAccountIndex, cdSeatIndex,
				market, stockRecord.ContractID, '1',
				'0', sellPrice, gdzh, xwh, bdFlagVaule, directionValue);
	}

	/**
	 * 可撤单查询
	 */
	public void requestDRWT() {
		// The request number isn't kept; replies are matched by function 6019.
		PbJYDataManager.getInstance().Request_DRWT(-1, cdAccountIndex, cdSeatIndex);
		Log.d("CDLOG"," request drwt");
	}

	/**
	 * 列表查询
	 */
	private void requestListQuery() {
		PbJYDataManager.getInstance().Request_ListQuery(6103,cdAccountIndex, cdSeatIndex, -1,null);
	}

	/**
	 * Shows progress while the order list is requeried; the 6019 reply dismisses it.
	 */
	public void selfUpdate() {
		showProgress();
		requestDRWT();//可撤单查询
	}

	/**
	 * 资金信息
	 */
	private void initFundViews() {
		// Two fixed label/value rows. The row list comes from the trade data when it is already
		// built, otherwise from the "money_wt" section of the trade config, otherwise from two
		// built-in rows.
		mAvailableFundsLabel = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj);
		mAvailableFundsView = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj_amount);

		mRiskLabel = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd);
		mRiskView = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd_amount);

		mLabelViews = new TextView[] {
				mAvailableFundsLabel, mRiskLabel
		};
		mValueViews = new TextView[] {
				mAvailableFundsView, mRiskView
		};

		mZJRecordList = new ArrayList<PbTradeZJRecord>();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}

		boolean bSettingFundItems = false;
		// The list lives on the shared trade data, so it is built once and reused by later pages.
		if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
			bSettingFundItems = true;
		}

		if (bSettingFundItems) {
			mZJRecordList.addAll(tradeData.m_ZJDataList);
			return;
		}

		PbIniFile file = PbGlobalData.getInstance().getTradeCfgIni();
		// Each itemN has the form "title,step1,step2", for example "Funds,93,107". An empty title
		// skips the entry, and missing steps keep the record's defaults.
		int fundItemsCount = file.ReadInt("money_wt", "icount", 0);
		for (int i = 0; i < fundItemsCount; ++i) {
			String key = String.format("item%d", i + 1);
			String value = file.ReadString("money_wt", key, "");
			if (value.isEmpty()) {
				continue;
			}
			String title = PbSTD.GetValue(value, 1, ',');
			if (title.isEmpty()) {
				continue;
			}
			PbTradeZJRecord fundRecord = new PbTradeZJRecord();
			fundRecord.mTitle = title;
			String firstStepStr = PbSTD.GetValue(value, 2, ',');
			if (firstStepStr.isEmpty()) {
				tradeData.m_ZJDataList.add(fundRecord);
				continue;
			}
			fundRecord.mStepVaules[0] = PbSTD.StringToInt(firstStepStr);
			String secondStepStr = PbSTD.GetValue(value, 3, ',');
			if (secondStepStr.isEmpty()) {
				tradeData.m_ZJDataList.add(fundRecord);
				continue;
			}

			fundRecord.mStepVaules[1] = PbSTD.StringToInt(secondStepStr);

			tradeData.m_ZJDataList.add(fundRecord);
		}

		// Neither the cache nor the config gave any rows, so the two built-in rows are used.
		if (tradeData.m_ZJDataList.size() <= 0) {
			String[] item_titles = new String[] {
					"可用资金",
					"风险度"
			};
			int[] item_step1 = new int[] {
					0x5d,
					0x159
			};
			int[] item_step2 = new int[] {
					-1,
					0x6b
			};

			for (int i = 0; i < 2; i++) {
				PbTradeZJRecord record = new PbTradeZJRecord();
				record.mTitle = item_titles[i];
				record.mStepVaules[0] = item_step1[i];
				record.mStepVaules[1] = item_step2[i];
				tradeData.m_ZJDataList.add(record);
			}
		}
		mZJRecordList.addAll(tradeData.m_ZJDataList);
	}

	private void requestMoneyData() {
		PbJYDataManager.getInstance().Request_Money(-1, cdAccountIndex, cdSeatIndex);
	}

	/**
	 * Reloads funds from the trade data cache.
	 */
	private void loadMoneyData() {
		if (mMoneyData == null) {
			mMoneyData = new JSONObject();
		}

		mMoneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	/**
	 * Each money row rewrites every label and value, so the last row's values remain. A null value
	 * shows "--", and with no rows both values show "--".
	 */
	private void updateMoneyViews() {
		if (mMoneyData == null) {
			return;
		}

		if (!initialized) {
			return;
		}

		JSONArray dataArray = (JSONArray) mMoneyData.get("data");

		if (dataArray != null) {
			int count = dataArray.size();
			for (int idx = 0; idx < count; ++idx) {
				JSONObject item = (JSONObject) dataArray.get(idx);

				for (int i = 0; i < mZJRecordList.size(); ++i) {
					PbTradeZJRecord record = mZJRecordList.get(i);
					mLabelViews[i].setText(record.mTitle + ":");
					String value = PbTradeData.GetFieldValueStringWithBackup(
									record.mStepVaules[0],
									record.mStepVaules[1],
									item);
					if (value != null) {
						mValueViews[i].setText(value);
					} else {
						mValueViews[i].setText("--");
					}
				} // end for i
			} // end for idx 遍历资金记录
		} else { //end 资金记录非空
			mAvailableFundsView.setText("--");//可用资金
			mRiskView.setText("--");
		}
	}

	/**
	 * Leaves covered mode after a close-all: state 0x6a (106), all buttons enabled, and the box
	 * unchecked, whose listener also runs.
	 */
	public void setInitBDStatus(){
		if(bdFlag){
			mOrderState = 0x6a;
			orderButton1.setEnabled(true);
			orderButton4.setEnabled(true);
			orderButton3.setEnabled(true);
			orderButton2.setEnabled(true);
			bdCheckBox.setChecked(false);
			buyOpenButton.setEnabled(true);
			mBDExtraView.setEnabled(true);
			bdFlag = false;
		}
	}

	/**
	 * Sets the price type and enables the beyond-one-tick key only for types 0 to 2. It always
	 * clears beyondLimitFlag, so callers that must keep the flag save and restore it around the
	 * call, as the price box touch handler does.
	 */
	private void updateChaoYiState(int alertType) {
		this.alertType = alertType;
		if (alertType > -1 && alertType < 3) {
			if (priceKeyBoard != null) {
				priceKeyBoard.setChaoYiEnable(true);//支持超一档上
			}
		} else {
			if (priceKeyBoard != null) {
				priceKeyBoard.setChaoYiEnable(false);//不支持超一档上
			}
		}
		beyondLimitFlag = false;
	}

	/**
	 * True when a row for the current contract has "125" starting with '1'. The code is compared
	 * as the row's trade code, and the market after conversion to a quote market.
	 */
	private boolean hasBDPosition() {
		if (holdStockData == null) {
			return false;
		}

		if (currentOptionRecord == null) {
			return false;
		}

		JSONArray data = (JSONArray) holdStockData.get("data");
		for (int i = 0; i < data.size(); ++i) {
			JSONObject record = (JSONObject) data.get(i);
			String contractID = record.getAsString("63");
			String tradeMarket = record.getAsString("54");
			int hqMarketID = PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, contractID);
			if (currentOptionRecord.ContractID.equalsIgnoreCase(contractID) &&
					(currentOptionRecord.HQRecord.MarketID == hqMarketID) &&
					record.getAsString("125").charAt(0) == '1') {
				return true;
			}
		}

		return false;
	}

	/**
	 * Batch cancel progress. After getWtTimeout() seconds, plus 500 ms on the UI thread, it
	 * closes; if cancels are still outstanding, it clears them and dispatches -2000. Each call
	 * restarts the timeout.
	 */
	protected void showBatchCDProgress() {
		dissmissProgress();
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (uiHandler == null) {
					return;
				}

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.发送超时消息
						if (cdRequestNos.size() > 0) {
							cdRequestNos.clear();
							uiHandler.dispatchNetMsg(-2000,
									cdAccountIndex, cdSeatIndex,
									PbJYDataManager.getInstance()
											.getCurrentTradeData().cid);
						}
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	/**
	 * Profit check progress with its own layout. On timeout it always dispatches -2000; a reply in
	 * time dismisses the dialog and cancels the timer first.
	 */
	protected void showProfitCheckProgress() {
		dissmissProgress();
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_cost_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (uiHandler == null) {
					return;
				}

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.发送超时消息
						uiHandler.dispatchNetMsg(-2000,
								cdAccountIndex, cdSeatIndex,
								PbJYDataManager.getInstance()
										.getCurrentTradeData().cid);
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	/**
	 * Order progress. Its timeout dispatches -2000 only while mResponseReceived is false.
	 */
	protected void showProgress() {
		dissmissProgress();
		mResponseReceived  = false;
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (uiHandler == null) {
					return;
				}

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The timeout work is skipped once the activity is gone or finishing.
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.未收到回应时发送超时消息
						if(!mResponseReceived){
							uiHandler.dispatchNetMsg(-2000,
									cdAccountIndex, cdSeatIndex,
									PbJYDataManager.getInstance()
											.getCurrentTradeData().cid);
						}
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	/**
	 * Cancels the pending timeout and drops the dialog if it is showing, so the next show call
	 * builds it with that call's own layout.
	 */
	protected void dissmissProgress() {

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void noop() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * false lets the flipper's own long-click handling go ahead.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 说明：输入框文本监听，光标移到末尾，输入框清空时同时清空关联文本
	 *
	 */
	class TradeTextWatcher implements TextWatcher {

		private EditText editText;
		private TextView clearTextView;

		public TradeTextWatcher(EditText editText, TextView clearTextView) {
			this.editText = editText;
			this.clearTextView = clearTextView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Puts the cursor at the end after every change, including setText from the custom
			// keyboards. Both boxes in this class pass a null clearTextView, so nothing else is
			// cleared.
			int len = editText.getText().length();
			editText.setSelection(len);
			if(len == 0 && clearTextView != null)
                clearTextView.setText("");

		}
	}
}
