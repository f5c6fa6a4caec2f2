package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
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
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry screen for options trading: it keeps the quote, position, pending-order, funds and
 * risk views current, and routes the replies and UI events it receives through uiHandler onto the
 * main thread.
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,View.OnTouchListener,
        AdapterView.OnItemClickListener ,RadioGroup.OnCheckedChangeListener,ProfitCheckManager.AfterCheck {
    public final static String TAG = "PbQQTradeOrderFragment";

    /**
     * Index of the content view shown in the flipper; currentViewMode holds one of these, and the
     * handler refreshes the trend line only in mode 3 and selfView only in mode 4.
     */
    public final static int VIEW_CC = 0;
    public final static int VIEW_KC = 1;
    public final static int VIEW_WD = 2;
    public final static int VIEW_ZS = 3;
    public final static int VIEW_ZX = 4;

    /**
     * Identifiers of the order buttons; the first four, 100 to 103, are repeated in
     * mOrderButtonIds, so both must change together.
     */
    public final static int Btn_WT_BuyOpen = 100;
    public final static int Btn_WT_SellClose = 101;
    public final static int Btn_WT_SellOpen = 102;
    public final static int Btn_WT_BuyClose = 103;
    public final static int Btn_WT_Buy2Open = 104;
    public final static int Btn_WT_Sell2Ping = 105;
    public final static int Btn_WT_All = 106;

    /**
     * Price modes for the order price; mPriceMode is -1 when the user has typed or picked a price
     * directly instead of choosing a mode.
     */
    public final static int PRICE_MODE_DSJ = 0;
    public final static int PRICE_MODE_ZXJ = 1;
    public final static int PRICE_MODE_GDJ = 2;

    private static final int PAGE_ONE = 1;
    private static final int PAGE_THREE = 2;
    private static final int PAGE_FOUR = 3;
    private static final int DEFAULT_MODE = 4;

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
    private TextView latestPriceText2;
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
    private TextView buyPriceText1;
    private TextView buyPriceText2;
    private TextView xjAmountText;
    private TextView zdfAmountText;
    private TextView ztAmountText;
    private TextView dtAmountText;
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
    private JSONObject holdStockData;
    private JSONObject mMoneyData;
    private JSONArray mDrwtData;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private View mNextOptionBtn;
    private View mNextOptionBtn_Left;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;
    private char directionChar;
    private char kpbzFlag;
    private String directionText;
    private float mPriceDiff;
    private int cdAccountIndex;
    private int cdSeatIndex;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private Dialog mProgressDialog;
    /**
     * Slots used by the handler: 0 is the option trend request, 4 the underlying trend, 2 the
     * hold-stock query, 5, 10 and 11 order submissions, and 6 to 9 the four max-quantity queries.
     * The array needs at least 12 entries before any reply arrives.
     */
    private int[] mRequestCodes;
    private ArrayList<PbTrendRecord> trendRecordList;
    private ArrayList<PbTrendRecord> trendStockRecordList;
    private PbAlertDialog confirmDialog;
    private PbAlertDialog alertDialog;
    /**
     * Four max-quantity values, filled one per reply from request slots 6 to 9 and passed whole to
     * updateKMSLView, so slots not yet answered keep their previous value.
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
    /**
     * Request numbers of orders sent as a batch; the "order sent" toast and the re-enabling of
     * requests wait until every one of them has replied.
     */
    public ArrayList<String> mTradeWTBHArray;
    public ArrayList<Integer> mWTRequestCodeArray;

    private int mSelectedIndex = -1;
    private int currentViewMode = VIEW_CC;
    private boolean initialized = false;
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentOptionRecord = null;
    private PbStockRecord currentStockRecord = null;

    public boolean mbFok = false;
    private boolean bdFlag = false;

    /**
     * A step of 0.0001 pairs with 4 decimals, so the initial step and decimal count must stay
     * consistent.
     */
    private float mPriceStep = 0.0001f;
    private int mPriceDecimal = 4;
    private int amountStep = 1;

    ArrayList<Integer> cdRequestNos = new ArrayList<Integer>();

    private int keyboardType = 2;

    public int mViewSwitcherIndex = 0;

    private Timer mKMSLTimer = null;
    private Timer mHoldStockTimer = null;
    private Timer mDrwtTimer = null;
    private Timer mMoneyTimer = null;
    private Timer mConditionTimer = null;
    private long mConditionDelay = 0L;

    private int optionIndex = 0;

    private PbStockRecord currentRecordRef = null;
    private PbStockRecord mUnderlyingRecordRef = null;
    private int mOrderButtonType = Btn_WT_All;
    private boolean mBuyEnabled = true;
    private boolean mSellEnabled = true;
    private int mPriceMode = -1;
    private boolean mChaoYi = false;
    /**
     * Alternate order swaps the second and third buttons: {1, 2, 3, 4} becomes {1, 3, 2, 4}.
     */
    private int[] mButtonOrderDefault = {1, 2, 3, 4};
    private int[] mButtonOrderAlt = {1, 3, 2, 4};
    private int[] mOrderButtonIds = {100, 101, 102, 103};
    private int[] mButtonOrder = null;
    private int[] mButtonFlags = new int[4];
    /**
     * Cleared while a request is outstanding and set back to true by each reply that ends it
     * (6019, a matched 6021, the last 6022 of a batch), so a lost reply leaves sending blocked.
     */
    private boolean mCanSendRequest = true;

    /**
     * Central dispatcher. message.what selects the source: 1 and 100010 set the price, 504 signals
     * a session timeout, 1000 carries request replies, 1002 carries quote pushes, and 1000xx are
     * local UI actions. Replies from module 90002 for another account are dropped before any of
     * this runs.
     */
    PbHandler uiHandler = new PbHandler() {
        @Override
        public void handleMessage(Message message) {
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
            // Values read and discarded; multi-packet replies are not reassembled here.
            data.getInt("isLastPack");
            data.getInt("size");
            // trade replies belonging to another account are ignored
            if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            int what = message.what;
            int index = 0;
            // Several branches break instead of returning; nothing follows the switch, so break
            // and return have the same effect.
            switch (what) {
                case 1:
                    {
                        // Clearing the mode first keeps the chosen price from being overwritten by
                        // a mode-derived price on the next refresh.
                        PbQQTradeOrderFragment.this.mPriceMode = -1;
                        PbQQTradeOrderFragment.this.updatePriceModeSelection(-1);
                        String obj = (String) message.obj;
                        PbQQTradeOrderFragment.this.setPriceEditContent(obj);
                        PbQQTradeOrderFragment.this.updateOrderPriceBtn();
                        break;
                    }
                case 504:
                    // Session has expired: the dialog can't be cancelled, so the only way out is
                    // the confirm button, which opens page 802002.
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
                        if (jData == null) {
                            return;
                        }
                        // Field "1" is the return code; a negative value means the request failed
                        // and field "2" then carries the message shown.
                        int retCode = PbSTD.StringToInt(jData.getAsString("1"));
                        PbQQTradeOrderFragment fragment;
                        // Option trend reply. The trend is reported as loaded before the list is
                        // replaced, even when parsing returned null, and the chart is redrawn only
                        // when the trend view is visible.
                        if (PbQQTradeOrderFragment.this.mRequestCodes[0] == requestNo && functionNo == 11) {
                            ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                    .parseHQTrendData(jData, PbQQTradeOrderFragment.this.currentOptionRecord);
                            PbQQTradeOrderFragment.this.onOptionTrendLoaded();
                            if (list != null) {
                                PbQQTradeOrderFragment.this.trendRecordList.clear();
                                PbQQTradeOrderFragment.this.trendRecordList.addAll(list);
                            }
                            if (PbQQTradeOrderFragment.this.currentViewMode != 3) {
                                break;
                            }
                            fragment = PbQQTradeOrderFragment.this;
                        } else {
                            // Anything other than the underlying trend reply is handled inside
                            // this block; only the underlying trend falls through to the parse
                            // below.
                            if (PbQQTradeOrderFragment.this.mRequestCodes[4] != requestNo || functionNo != 11) {
                                if (PbQQTradeOrderFragment.this.mRequestCodes[2] == requestNo && functionNo == 6014) {
                                    PbQQTradeOrderFragment.this.holdStockData = PbJYDataManager.getInstance().getCurrentTradeData()
                                            .GetHoldStock();
                                    PbQQTradeOrderFragment.this.updateChiCang(false);
                                    PbQQTradeOrderFragment.this.refreshHoldStockViews();
                                    return;
                                }
                                // Funds reply: it is not matched against a request number, so any
                                // 6012 reply refreshes both the funds and the risk figures.
                                if (functionNo == 6012) {
                                    PbQQTradeOrderFragment.this.refreshFundsView();
                                    PbQQTradeOrderFragment.this.refreshRiskView();
                                    return;
                                }
                                if (functionNo == 6044) {
                                    JSONArray array = (JSONArray) jData.get("data");
                                    // An empty 6044 reply leaves the max-quantity values unchanged
                                    // and does not refresh the view.
                                    if (array != null && array.size() > 0) {
                                        JSONObject object = (JSONObject) array.get(0);
                                        if (PbQQTradeOrderFragment.this.mRequestCodes[6] == requestNo) {
                                            // Field "250" must be an integer string; a non-numeric
                                            // value makes Integer.valueOf throw inside the
                                            // handler.
                                            PbQQTradeOrderFragment.this.mKMSLValues[0] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mRequestCodes[7] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLValues[1] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mRequestCodes[8] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLValues[2] = Integer.valueOf(object.getAsString("250"));
                                        } else if (PbQQTradeOrderFragment.this.mRequestCodes[9] == requestNo) {
                                            PbQQTradeOrderFragment.this.mKMSLValues[3] = Integer.valueOf(object.getAsString("250"));
                                        }
                                        PbQQTradeOrderFragment.this.updateKMSLView(PbQQTradeOrderFragment.this.mKMSLValues);
                                        return;
                                    }
                                    break;
                                }
                                String s;
                                PbQQTradeOrderFragment fragment1;
                                // Reply to a single order submission: on success it requeries
                                // pending orders and shows the order number from field "65"; on
                                // failure it shows the server message.
                                if (functionNo == 6021 && (requestNo == PbQQTradeOrderFragment.this.mRequestCodes[5]
                                        || requestNo == PbQQTradeOrderFragment.this.mRequestCodes[10]
                                        || requestNo == PbQQTradeOrderFragment.this.mRequestCodes[11])) {
                                    PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                    PbQQTradeOrderFragment.this.dissmissProgress();
                                    // Success is any code of zero or above, so that an empty
                                    // result array still counts as a successful submission and
                                    // shows an empty order number.
                                    if (retCode >= 0) {
                                        PbQQTradeOrderFragment.this.requestDRWT();
                                        JSONArray array = (JSONArray) jData.get("data");
                                        String s1 = "";
                                        if (array != null && array.size() > 0) {
                                            JSONObject object = (JSONObject) array.get(0);
                                            if (object != null) {
                                                s1 = object.getAsString("65");
                                            }
                                        }
                                        String s2 = String.format("\u59d4\u6258\u7f16\u53f7\uff1a%s", s1);
                                        Toast.makeText(PbQQTradeOrderFragment.this.mActivity, s2, 0).show();
                                        return;
                                    }
                                    s = jData.getAsString("2");
                                    fragment1 = PbQQTradeOrderFragment.this;
                                } else {
                                    if (functionNo != 6021) {
                                        // Pending-order reply: it updates the cached list used by
                                        // the quote-push loop below, then chains a hold-stock
                                        // query, so each refresh of orders is followed by one of
                                        // positions.
                                        if (functionNo == 6019) {
                                            PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            PbQQTradeOrderFragment.this.mDrwtData = PbJYDataManager.getInstance()
                                                    .getCurrentTradeData().GetDRWT_CD();
                                            PbQQTradeOrderFragment.this.refreshDrwtView();
                                            PbQQTradeOrderFragment.this.requestHoldStock(null, null);
                                            if (PbQQTradeOrderFragment.this.currentViewMode == 1) {
                                                PbQQTradeOrderFragment.this.refreshKCView();
                                            }
                                            Log.d("CDLOG", " drwt return. reqNo:" + requestNo);
                                            return;
                                        }
                                        if (functionNo == 6022) {
                                            // Batch cancel replies: progress is refreshed until
                                            // the last reply arrives, and only the final reply
                                            // decides which toast to show.
                                            if (!PbQQTradeOrderFragment.this.isBatchCDFinished(requestNo)) {
                                                PbQQTradeOrderFragment.this.showBatchCDProgress();
                                                return;
                                            }
                                            Log.d("CDALL", "all cd is back");
                                            PbQQTradeOrderFragment.this.mCanSendRequest = true;
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            String s1 = jData.getAsString("2");
                                            if (retCode < 0) {
                                                Toast.makeText(PbQQTradeOrderFragment.this.mActivity, s1, 0).show();
                                            } else {
                                                Toast.makeText(PbQQTradeOrderFragment.this.mActivity,
                                                        "\u64a4\u5355\u8bf7\u6c42\u5df2\u53d1\u9001\u6210\u529f", 0)
                                                        .show();
                                            }
                                            try {
                                                // This blocks the UI thread for 1.5 s before
                                                // requerying orders, so the whole screen stops
                                                // responding for that time after a batch cancel.
                                                Thread.sleep(1500L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            PbQQTradeOrderFragment.this.requestDRWT();
                                            return;
                                        }
                                        // Profit check reply. When field "480" is 1 the user must
                                        // confirm that the trade won't cover its cost, and only
                                        // then does onCheckFinished send the order. An empty
                                        // result skips the prompt and proceeds at once.
                                        if (functionNo == 9012) {
                                            PbQQTradeOrderFragment.this.dissmissProgress();
                                            JSONArray array = (JSONArray) jData.get("data");
                                            PbQQTradeOrderFragment fragment2;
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
                                                fragment2 = PbQQTradeOrderFragment.this;
                                            } else {
                                                fragment2 = PbQQTradeOrderFragment.this;
                                            }
                                            fragment2.onCheckFinished();
                                            return;
                                        }
                                        break;
                                    }
                                    // A 6021 reply not matched above is checked against the batch
                                    // list. Each reply is removed once, and the last one
                                    // re-enables sending and requeries orders.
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
                                    // Successful batch replies are silent here, while each failed
                                    // one shows its own error, falling back to a default text when
                                    // field "2" is empty.
                                    if (retCode >= 0) {
                                        break;
                                    }
                                    s = jData.getAsString("2");
                                    if (s == null || s.isEmpty()) {
                                        s = "\u59d4\u6258\u5931\u8d25";
                                    }
                                    fragment1 = PbQQTradeOrderFragment.this;
                                }
                                fragment1.showErrorMessage(s);
                                return;
                            }
                            ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
                                    .parseHQTrendData(jData, PbQQTradeOrderFragment.this.currentStockRecord);
                            if (list != null) {
                                PbQQTradeOrderFragment.this.trendStockRecordList.clear();
                                PbQQTradeOrderFragment.this.trendStockRecordList.addAll(list);
                            }
                            if (PbQQTradeOrderFragment.this.currentViewMode != 3) {
                                break;
                            }
                            fragment = PbQQTradeOrderFragment.this;
                        }
                        fragment.trendLineView.updateAllView();
                        return;
                    }
                case 1001:
                case 1003:
                case 1004:
                    break;
                case 1002:
                    {
                        if (PbQQTradeOrderFragment.this.currentViewMode == 4 && PbQQTradeOrderFragment.this.selfView != null) {
                            PbQQTradeOrderFragment.this.selfView.updateData();
                        }
                        // Quote push: the current option's record is refetched from the quote
                        // cache, and every dependent view refreshes only if that fetch succeeds.
                        PbStockRecord record = new PbStockRecord();
                        if (PbQQTradeOrderFragment.this.currentCodeInfo != null && PbHQDataManager.getInstance().getHQData_QQ()
                                .getData(record, PbQQTradeOrderFragment.this.currentCodeInfo.MarketID,
                                PbQQTradeOrderFragment.this.currentCodeInfo.ContractID, false)) {
                            PbQQTradeOrderFragment.this.currentOptionRecord = record;
                            PbQQTradeOrderFragment.this.updateOptionInfo();
                            PbQQTradeOrderFragment.this.setOptionDataForTLine(record, true);
                            if (PbQQTradeOrderFragment.this.currentViewMode == 3 && PbQQTradeOrderFragment.this.trendLineView != null) {
                                PbQQTradeOrderFragment.this.trendLineView.updateData(PbQQTradeOrderFragment.this.currentOptionRecord,
                                        PbQQTradeOrderFragment.this.currentStockRecord);
                                PbQQTradeOrderFragment.this.trendLineView.updateAllView();
                            }
                            PbQQTradeOrderFragment.this.updateHQView("", false);
                            PbQQTradeOrderFragment.this.updateChiCang(false);
                            PbQQTradeOrderFragment.this.refreshOrderViews();
                            PbStockRecord record2 = new PbStockRecord();
                            // check pending orders against freshly pushed quotes
                            for (; index < PbQQTradeOrderFragment.this.mDrwtData.size(); index++) {
                                JSONObject object = (JSONObject) PbQQTradeOrderFragment.this.mDrwtData.get(index);
                                String s = object.getAsString("54");
                                String s1 = object.getAsString("63");
                                // Trade market codes differ from quote market codes, so the market
                                // is converted from fields "54" and "63" before the lookup.
                                int market = PbTradeData.GetHQMarketFromTradeMarket(s, s1);
                                if (PbHQDataManager.getInstance().getHQData_QQ().getData(record2, (short) market, s1, true)
                                        && record2.HQRecord.bNewUpdated) {
                                    long delay = PbQQTradeOrderFragment.this.checkConditionOrder(object, record2);
                                    if (delay > 0L) {
                                        PbQQTradeOrderFragment.this.mConditionDelay = delay;
                                        PbQQTradeOrderFragment.this.startConditionTimer();
                                        break;
                                    }
                                }
                            }
                        }
                        // Only function 56005 carries a popup payload; every other quote push
                        // stops here.
                        if (functionNo != 56005) {
                            return;
                        }
                        ((PbBaseActivity) PbQQTradeOrderFragment.this.mActivity).processPopWindow(jData, reservId);
                        return;
                    }
                case 100000:
                    {
                        int arg1 = message.arg1;
                        PbQQTradeOrderFragment.this.handleOrderAction(arg1);
                        return;
                    }
                case 100001:
                    {
                        int arg1 = message.arg1;
                        PbQQTradeOrderFragment.this.handleTradeMessage(message);
                        return;
                    }
                case 100002:
                    {
                        int arg1 = message.arg1;
                        PbQQTradeOrderFragment.this.handleTradeResultMessage(message);
                        return;
                    }
                case 100010:
                    {
                        PbQQTradeOrderFragment.this.updatePriceModeSelection(-1);
                        String string1 = message.getData().getString("sjlx");
                        if (string1 != null && !string1.isEmpty()) {
                            PbQQTradeOrderFragment.this.setPriceEditContent(string1);
                        } else {
                            // If no price type came with the message, the saved default mode is
                            // used. The stored index must lie within sKjbjTypesSH or the lookup
                            // throws.
                            PbQQTradeOrderFragment.this.mPriceMode = PbPreferenceEngine.getInstance()
                                    .getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                            PbQQTradeOrderFragment.this.mChaoYi = PbPreferenceEngine.getInstance()
                                    .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                            PbQQTradeOrderFragment.this.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PbQQTradeOrderFragment.this.mPriceMode]);
                        }
                        PbQQTradeOrderFragment.this.updateOrderPriceBtn();
                        PbQQTradeOrderFragment.this.refreshPriceInput();
                        // The max-quantity query is deferred slightly so that it runs with the new
                        // price already in place.
                        PbQQTradeOrderFragment.this.requestKMSLDelayed(100L);
                        return;
                    }
                case 100011:
                    {
                        int arg1 = message.arg1;
                        PbQQTradeOrderFragment.this.handleSelectAction(arg1);
                        return;
                    }
                case 100013:
                case 100014:
                case 100015:
                    PbQQTradeOrderFragment.this.handleChoiceMessage(message.what, message.arg1);
                    return;
                case 100020:
                    {
                        int arg1 = message.arg1;
                        PbQQTradeOrderFragment.this.handleConfirmAction(arg1);
                        return;
                    }
                default:
                    return;
            }
        }
    };
    int mTimerPeriod = 100;
}
