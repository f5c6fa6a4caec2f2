/*
 * Runs a one-screen quick order dialog for one contract: it shows the buy and sell quotes and the
 * long and short holdings, takes price and volume through a custom price keyboard, and builds a
 * confirmation before sending order requests through PbJYDataManager. Callers chain builder(), the
 * setters and show(); show() registers mHandler for page 802400 and asks for holdings, and
 * handleMessage routes the asynchronous replies to view refreshes, error alerts or the auto-cancel
 * queue. The direct order paths read five static per-trade-type settings maps filled from
 * preferences, and the automatic paths split one volume into close-today, close and open legs held
 * in three shared record fields before sending.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the click listener for its own close, refresh, order, close-position and step buttons,
 * and as the ProfitCheckManager.AfterCheck target that requestWTDirecty hands to startPriceCheck,
 * so onCheckFinished continues that flow. Most state belongs to one dialog, but the five settings
 * maps are static and shared by every instance.
 */
public class PbQuickTradeDialog implements View.OnClickListener, ProfitCheckManager.AfterCheck {
    private Context context;
    private Display display;
    private View contentView;
    private LinearLayout parentLayout;
    private PbQQCodePriceKeyBoard priceKeyboard;
    private Dialog dialogWindow;
    private PbStockRecord stockRecord;
    private boolean isBuy;
    private boolean viewVisible;
    /**
     * Page ids passed as owner and receiver on every request and to the auto-cancel manager; both
     * start at 802400 and setRecePageId sets them to the same value.
     */
    private int receivePageId;
    private int receiveRequestPageId;
    private PbTradeData tradeData;
    private String loginType;
    private String contractCode;
    private String shareholderCode;
    private String seatCode;
    /**
     * Plain flag stored by setZDCDState and returned by getZDCDState; no other method of the
     * dialog reads it.
     */
    private boolean zdcdState;
    /**
     * Receives replies for page 802400 once registerUIListener hands it to the page listener; it
     * is public so outside code can post messages to it.
     */
    public Handler mHandler;
    private PbUIListener uiListener;
    private DialogInterface.OnDismissListener dismissListener;
    private PbModuleObject moduleObject;
    /**
     * Toggled by the keyboard FOK key. It switches submitOrderQH to the IOC/CV condition pair,
     * makes getOrderTypeCode return 'q' for plain limit prices, and appends " FOK" to the limit
     * price text in the confirmation.
     */
    private boolean fokEnabled;

    private TextView tvContract;
    private TextView tvBuyPrice;
    private TextView tvSellPrice;
    private ImageView imgClose;
    private ImageView imgRefresh;
    private EditText edtPrice;
    private EditText edtAmount;
    private ImageView imgFok;
    private ImageView imgPriceAdd;
    private ImageView imgPriceDel;
    private ImageView imgAmountAdd;
    private ImageView imgAmountDel;
    private Button btnOrder;
    private TextView tvLongNum;
    private TextView tvShortNum;
    private TextView tvLongAvgPrice;
    private TextView tvShortAvgPrice;
    private Button btnCloseLong;
    private Button btnCloseShort;
    /**
     * Parallel to priceModes: priceLabels[i] is the text put in the price box for mode
     * priceModes[i], and setPriceEditContent maps the text back to the mode by that same index.
     */
    private static final String[] priceLabels = {"对手价","最新价","挂单价"};
    private static final int[] priceModes = {0,1,2};

    // 委托价格方式：0:对手价，1:最新价，2:挂单价，-1:输入价格
    private int priceType;
    /**
     * Filled by loadStepAndMultiplier from the trade data's step list; contractMultiplier stays 0
     * and priceStep falls back to 0.0001 when no row matches the contract.
     */
    private float contractMultiplier;
    private float priceStep;
    private int amountStep;
    /**
     * Number of decimals passed to getPriceByStep; setStockData copies it from the quote record,
     * and it is 4 until then.
     */
    private int priceDecimals;
    private boolean bdFlag; // 保底类型
    /**
     * Request codes of outstanding replies: slot 1 holds the last single order request and is set
     * to -1 when its reply arrives, slot 2 holds the last holdings query.
     */
    private int[] requestCodes;
    /**
     * Created once and reused: each confirmation path dismisses and clears it before filling it
     * again, so at most one confirmation is open at a time.
     */
    private PbAlertDialog confirmDialog;
    //委托价格
    private String wtPrice;
    //委托数量
    private String wtVolume;

    /**
     * Legs produced by the split routines from one automatic order: PJ holds the close-today part,
     * PC the close part and ZDWT what remains after both; showAutoOrderConfirm reads their mWTSL
     * to decide which legs to offer and send.
     */
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWT;
    /**
     * Request codes of split order pieces; the split submit methods clear it before each batch,
     * and handleMessage removes a code when its 6021 reply arrives.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * Request codes whose 6021 replies are handled like a single order reply, with the returned
     * order number pushed to the auto-cancel queue; a code is removed when its reply arrives.
     */
    public ArrayList<Integer> mWTNCDRequestCodeArray;

    //合约持仓列表信息
    private JSONObject holdStockData;
    //买卖方向、开平标志
    private char buyOrSellDirection;
    /**
     * Side and open/close flag of the order being built, as characters: '0' buy and '1' sell for
     * the side, '0' open and '1' close for the flag, as set by the order-word branches. The submit
     * methods send them as the last confirmation left them.
     */
    private char openOrClose;

    /**
     * Order words passed to showOrderConfirm; they select the side, the open/close flag, the
     * confirmation button text and, for the two close words, where the volume is read from.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    public static final int Btn_WT_SellClose = 102;
    public static final int Btn_WT_BuyClose = 103;

    /**
     * Settings keyed by trade type string ('8', '7', '6' or '10', the same strings
     * getTradeLoginType returns and the submit methods look up), refilled from preferences by each
     * new dialog. A lookup for a type with no entry returns null, so callers that unbox the value
     * into an int or boolean need the type to be present.
     */
    private static HashMap<String, Integer> kmkmNumMap;
    private static HashMap<String, Integer> chaiDanNumMap;
    private static HashMap<String, Integer> zdcdTimeMap;
    private static HashMap<String, Integer> kmkmModeMap;
    private static HashMap<String, Boolean> kmkmChaoYiMap;

    /**
     * Message what-code the handler treats as a request to show the system keyboard on the price
     * box.
     */
    private final static int showInputMessageId = 10001;
    /**
     * Holdings captured when an automatic order starts; the split routines read this snapshot
     * instead of holdStockData, so a later holdings refresh does not change an order that is being
     * split.
     */
    private JSONObject holdStockSnapshot;

    /**
     * Sets the defaults, builds the reply handler and loads the settings maps. new Handler() binds
     * to the calling thread's Looper, so the dialog has to be constructed on a thread that has
     * one, normally the main thread. No views exist until builder() is called.
     */
    public PbQuickTradeDialog(Context context) {
        this.context = context;
        /*
         * 获取窗口管理器
         */
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        /*
         * 获取屏幕的宽和高
         */
        display = windowManager.getDefaultDisplay();
        fokEnabled = false;
        requestCodes = new int[4];
        isBuy = true;
        viewVisible = true;
        bdFlag = false;
        // Until loadStepAndMultiplier runs, price steps use 0.0001 with four decimals, and the
        // amount buttons move the volume by 1.
        priceStep = 0.0001f;
        priceDecimals = 4;
        amountStep = 1;
        tradeData = null;
        zdcdState = false;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each reply carries its origin module, request code and function number in the
                // bundle; request code and function number together decide which branch below
                // handles it.
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                //函数发起的指令所在的模块
                int module = data.getInt("moduleId");

                int id = data.getInt("requestNO");
                //返回指令包的标识
                int functionId = data.getInt("functionNO");
                switch (msg.what) {
                    case 1000: {
                        JSONObject jData = (JSONObject) data.getSerializable("jData");
                        // Field "1" of the reply holds the result code; a negative value is
                        // treated as a failure in both order branches below.
                        int errorcode = PbSTD.StringToInt(jData.getAsString("1"));

                        // 持仓查询返回
                        if (requestCodes[2] == id && functionId == 6014) {
                            refreshHoldStockViews();
                            break;
                        }
                        // 委托返回
                        if (functionId == 6021 && (requestCodes[1] == id
                                || mWTNCDRequestCodeArray.size() > 0 && mWTNCDRequestCodeArray.contains(id))) {
                            if (mWTNCDRequestCodeArray.size() > 0 && mWTNCDRequestCodeArray.contains(id)) {
                                mWTNCDRequestCodeArray.remove((Integer) id);
                            } else if (requestCodes[1] == id) {
                                requestCodes[1] = -1;
                            } else {
                                dismiss();
                                return;
                            }
                            // A failure shows the server text from field "2" in an alert and
                            // leaves the dialog open so the user can change the order and try
                            // again.
                            if (errorcode < 0) {
                                String szError = jData.getAsString("2");
                                new PbAlertDialog(context).builder()
                                        .setTitle("委托")
                                        .setMsg(szError)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        }).show();
                                break;
                            }
                            //委托编号-撤单使用
                            String wtbh = "";
                            JSONArray jarray = (JSONArray) jData.get("data");
                            if (jarray != null && jarray.size() > 0) {
                                JSONObject tempdata = (JSONObject) jarray.get(0);
                                if (tempdata != null) {
                                    wtbh = tempdata.getAsString("65");
                                }
                            }
                            String tips = String.format("委托编号：%s", wtbh);
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();

                            // Time 0 and the owner and receiver page ids are set before emitting,
                            // so the auto-cancel manager addresses its later cancel request to
                            // this dialog's pages.
                            PbEntrustNum mWTBHNum = new PbEntrustNum();
                            mWTBHNum.wtbh = wtbh;
                            mWTBHNum.time = 0;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(receivePageId, receiveRequestPageId);
                            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(mWTBHNum);
                            break;
                        }
                        // From here on only order replies remain; any other function that reaches
                        // this point is ignored without closing the dialog.
                        if (functionId != 6021) {
                            break;
                        }
                        // Reply to one piece of a split order. Unlike the single-order branch, the
                        // order number shown comes from the trade data's latest order record
                        // (GetWT) rather than from the reply, and nothing is queued for
                        // auto-cancel.
                        if (mWTRequestCodeArray.size() > 0 && mWTRequestCodeArray.contains(id)) {
                            mWTRequestCodeArray.remove((Integer) id);
                            if (errorcode < 0) {
                                new PbAlertDialog(context).builder()
                                        .setTitle("委托")
                                        .setMsg("委托失败")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        }).show();
                                break;
                            }
                            // Reads the trade data for tradeData.cid, so tradeData must still be
                            // set when split replies arrive.
                            PbTradeData tempTradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid);
                            JSONObject WTObject = tempTradeData.GetWT();
                            JSONArray jarray = (JSONArray) WTObject.get("data");
                            String wtbh = "";
                            if (jarray != null && jarray.size() > 0) {
                                JSONObject tempdata = (JSONObject) jarray.get(0);
                                if (tempdata != null) {
                                    wtbh = tempdata.getAsString("65");
                                }
                            }
                            String tips = String.format("委托编号：%s", wtbh);
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // An order reply whose code matches none of the tracked requests closes
                        // the dialog; the return also skips super.handleMessage.
                        dismiss();
                        return;
                    }
                    case 1002:
                        // Module 90000 pushes trigger a quote refresh; pushes with function 56005
                        // or 56006 re-check the auto-cancel entries against the day's order list.
                        if (module == 90000) {
                            refreshStockRecord();
                        } else if (functionId == 56005 || functionId == 56006) {
                            refreshPCRecordStatus();
                        }
                        break;
                    // Posted with showInputMessageId to bring up the system keyboard on the price
                    // box instead of the custom price keyboard.
                    case showInputMessageId:
                        showSoftInputMethod(edtPrice);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Default page ids for requests and replies; setRecePageId replaces both with one value.
        receiveRequestPageId = 802400;
        receivePageId = 802400;
        moduleObject = new PbModuleObject();
        // Asks the platform controller to fill moduleObject for the "PbModuleHQ" module with id 0.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        // Leg records and request-code lists are created once per dialog and reused; the split
        // routines clear the legs and the split submit methods clear mWTRequestCodeArray before
        // each use.
        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        if (mWTRequestCodeArray == null) {
            mWTRequestCodeArray = new ArrayList<>();
        }
        if (mWTNCDRequestCodeArray == null) {
            mWTNCDRequestCodeArray = new ArrayList<>();
        }
        //合约持仓列表信息
        holdStockData = null;
        // Empty until an automatic order takes a holdings snapshot; a snapshot without a "data"
        // array makes the split routines put the whole volume on the open leg.
        holdStockSnapshot = new JSONObject();
        // Reloads the static maps, so a settings change is seen by the next dialog that is
        // created.
        initTradeConfigs();
    }

    /**
     * The four loads are independent; each one touches only its own map or pair of maps.
     */
    private void initTradeConfigs() {
        initZDCDTimeConfig();
        initChaiDanNumConfig();
        initKmkmNumConfig();
        initKmkmModeConfig();
    }

    /**
     * Public and static so other code can reload the times without a dialog. For each supported
     * trade type it reads the preference with default 10; unsupported types get no entry, and an
     * entry written by an earlier call stays because the map is never cleared.
     */
    public static void initZDCDTimeConfig() {
        if (zdcdTimeMap == null) {
            zdcdTimeMap = new HashMap<>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int zdcdTime_QH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
            zdcdTimeMap.put("8", zdcdTime_QH);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int zdcdTime_GJS = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            zdcdTimeMap.put("7", zdcdTime_GJS);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int zdcdTime_QQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            zdcdTimeMap.put("6", zdcdTime_QQ);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int zdcdTime_XH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            zdcdTimeMap.put("10", zdcdTime_XH);
        }
    }

    /**
     * Reads the split size per trade type, default 0. The submit methods send one request when the
     * size is 0 or less or not below the total volume, and split into pieces of this size
     * otherwise.
     */
    private void initChaiDanNumConfig() {
        if (chaiDanNumMap == null) {
            chaiDanNumMap = new HashMap<>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int chaiDanNum_QH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
            chaiDanNumMap.put("8", chaiDanNum_QH);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int chaiDanNum_GJS = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
            chaiDanNumMap.put("7", chaiDanNum_GJS);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int chaiDanNum_QQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
            chaiDanNumMap.put("6", chaiDanNum_QQ);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int chaiDanNum_XH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
            chaiDanNumMap.put("10", chaiDanNum_XH);
        }
    }

    /**
     * Reads the default volume per trade type, default 1; the direct order paths use it instead of
     * the amount box and fall back to "1" when the type has no entry.
     */
    private void initKmkmNumConfig() {
        if (kmkmNumMap == null) {
            kmkmNumMap = new HashMap<>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int kmkmNum_QH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
            kmkmNumMap.put("8", kmkmNum_QH);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int kmkmNum_GJS = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_GJS", 1);
            kmkmNumMap.put("7", kmkmNum_GJS);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int kmkmNum_QQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
            kmkmNumMap.put("6", kmkmNum_QQ);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int kmkmNum_XH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_XH", 1);
            kmkmNumMap.put("10", kmkmNum_XH);
        }
    }

    /**
     * Reads the price mode (default 0, matching the cases of getPriceByType) and the 超一 flag
     * (default false) per trade type. Both maps are filled under the same support check, so a type
     * has either both entries or neither.
     */
    private void initKmkmModeConfig() {
        if (kmkmModeMap == null) {
            kmkmModeMap = new HashMap<>();
        }

        if (kmkmChaoYiMap == null) {
            kmkmChaoYiMap = new HashMap<>();
        }
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int kmkmMode_QH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
            kmkmModeMap.put("8", kmkmMode_QH);

            boolean kmkmChaoYi_QH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
            kmkmChaoYiMap.put("8", kmkmChaoYi_QH);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int kmkmMode_GJS = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_GJS", 0);
            kmkmModeMap.put("7", kmkmMode_GJS);

            boolean kmkmChaoYi_GJS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);
            kmkmChaoYiMap.put("7", kmkmChaoYi_GJS);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int kmkmMode_QQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
            kmkmModeMap.put("6", kmkmMode_QQ);

            boolean kmkmChaoYi_QQ = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
            kmkmChaoYiMap.put("6", kmkmChaoYi_QQ);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int kmkmMode_XH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_XH", 0);
            kmkmModeMap.put("10", kmkmMode_XH);

            boolean kmkmChaoYi_XH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", false);
            kmkmChaoYiMap.put("10", kmkmChaoYi_XH);
        }
    }

    /**
     * Inflates the layout, wires the views and creates the Dialog; it has to run before any setter
     * that touches views or dialogWindow and before show(). It returns this so calls can be
     * chained.
     */
    public PbQuickTradeDialog builder() {
        // 获取Dialog布局
        contentView = LayoutInflater.from(context).inflate(
                R.layout.pb_quick_trade_dialog, null);

        parentLayout = (LinearLayout) contentView
                .findViewById(R.id.llayout_parent);
        tvContract = (TextView) contentView.findViewById(R.id.tv_contract);
        tvBuyPrice = (TextView) contentView.findViewById(R.id.tv_buyprice);
        tvSellPrice = (TextView) contentView.findViewById(R.id.tv_sellprice);
        imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        imgRefresh = (ImageView) contentView.findViewById(R.id.img_refresh);
        imgRefresh.setOnClickListener(this);
        imgFok = (ImageView) contentView.findViewById(R.id.pb_order_fok);

        imgPriceAdd = (ImageView) contentView.findViewById(R.id.img_price_add);
        imgPriceAdd.setOnClickListener(this);
        imgPriceDel = (ImageView) contentView.findViewById(R.id.img_price_del);
        imgPriceDel.setOnClickListener(this);
        imgAmountAdd = (ImageView) contentView.findViewById(R.id.img_amount_add);
        imgAmountAdd.setOnClickListener(this);
        imgAmountDel = (ImageView) contentView.findViewById(R.id.img_amount_del);
        imgAmountDel.setOnClickListener(this);

        btnOrder = (Button) contentView.findViewById(R.id.btn_xiadan);
        btnOrder.setOnClickListener(this);
        tvLongNum = (TextView) contentView.findViewById(R.id.tv_duocang_num);
        tvShortNum = (TextView) contentView.findViewById(R.id.tv_kongcang_num);
        tvLongAvgPrice = (TextView) contentView.findViewById(R.id.tv_duocang_junjia);
        tvShortAvgPrice = (TextView) contentView.findViewById(R.id.tv_kongcang_junjia);

        btnCloseLong = (Button) contentView.findViewById(R.id.btn_pingduocang);
        btnCloseLong.setOnClickListener(this);
        btnCloseShort = (Button) contentView.findViewById(R.id.btn_pingkongcang);
        btnCloseShort.setOnClickListener(this);

        edtPrice = (EditText) contentView.findViewById(R.id.edit_price);
        edtAmount = (EditText) contentView.findViewById(R.id.edit_amount);

        // 定义Dialog布局和参数
        dialogWindow = new Dialog(context, R.style.AlertDialogStyle);
        dialogWindow.setContentView(contentView);
        // With the custom price keyboard open, Back only closes the keyboard and consumes the
        // event; otherwise the event is left to the dialog's default handling.
        dialogWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (priceKeyboard != null && priceKeyboard.isShowing()) {
                            priceKeyboard.dismiss();
                            return true;
                        }
                        return false;

                    default:
                        return false;
                }
            }
        });

        /*
         * 调整dialog背景大小
         */
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth() * 1,
                display.getHeight() * 1));
        // Starts holdStockData as an empty object; refreshHoldStockViews later replaces it with
        // the trade data's holdings.
        holdStockData = new JSONObject();

        // Attaches the text watcher and the touch handler that brings up the custom keyboard; it
        // needs edtPrice, so it has to stay after the view lookups above.
        bindPriceEditTouch();
        return this;
    }

    /**
     * Turning this off before setStockData and setMMLB makes them skip all view work, so the
     * dialog can drive the direct order paths without refreshing its widgets.
     */
    public PbQuickTradeDialog setViewDisplay(boolean show) {
        viewVisible = show;
        return this;
    }

    public PbQuickTradeDialog setTradeData(PbTradeData tradeData) {
        this.tradeData = tradeData;
        return this;
    }

    public PbQuickTradeDialog setEdit(String msg) {
        return this;
    }

    public PbQuickTradeDialog setLoginType(String type) {
        this.loginType = type;
        return this;
    }

    /**
     * Takes priceDecimals from the record, then with views enabled refreshes quotes, holdings and
     * the default price and volume. Because setInitPriceAndVolume dereferences stockRecord, a null
     * record is only accepted with views disabled; builder() must also have run first.
     */
    public PbQuickTradeDialog setStockData(PbStockRecord stockData) {
        this.stockRecord = stockData;
        if (stockRecord != null) {
            priceDecimals = stockRecord.PriceDecimal;
        }
        if (viewVisible) {
            refreshAllViews();
        }
        return this;
    }

    /**
     * Changes the order button's background and text and the side used by the order button and the
     * direct paths; with views disabled only the flag is stored.
     */
    public PbQuickTradeDialog setMMLB(boolean isBuy) {
        this.isBuy = isBuy;
        if (viewVisible) {
            if (this.isBuy) {
                btnOrder.setBackgroundResource(R.drawable.pb_quick_trade_buy_btn);
                btnOrder.setText(context.getResources().getString(R.string.IDS_MaiRu));
            } else {
                btnOrder.setBackgroundResource(R.drawable.pb_quick_trade_sell);
                btnOrder.setText(context.getResources().getString(R.string.IDS_MaiChu));
            }
        }
        return this;
    }

    public String getEditText() {
        return "";
    }

    /**
     * Delegates to the Dialog, so builder() must have created it first; the same holds for
     * setCanceledOnTouchOutside.
     */
    public PbQuickTradeDialog setCancelable(boolean flag) {
        dialogWindow.setCancelable(flag);
        return this;
    }

    public PbQuickTradeDialog setCanceledOnTouchOutside(boolean flag) {
        dialogWindow.setCanceledOnTouchOutside(flag);
        return this;
    }

    // Register listeners so UI updates are delivered in real time.
    public void registerUIListener() {
        // Marks page 802400 as the top page and attaches mHandler to its listener; if the manager
        // has no listener for that page, no replies reach this dialog.
        PbUIManager.getInstance().registerTop(802400);
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null) {
            uiListener.regHandler(mHandler);
        }
    }

    /**
     * Both ids get the same value; call it before show() so the first holdings query already uses
     * the new page.
     */
    public void setRecePageId(int receivePageId) {
        this.receiveRequestPageId = receivePageId;
        this.receivePageId = receivePageId;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The handler is registered before the dialog appears and before the holdings query goes out,
     * so a receiver already exists when the query's reply comes back.
     */
    public void show() {
        registerUIListener();
        dialogWindow.show();
        requestHoldStock(null, null);
    }

    /**
     * Detaches the page listener first so late replies no longer reach mHandler, then closes the
     * window only if it is showing, which lets reply handling call this after the user has already
     * closed the dialog.
     */
    public void dismiss() {
        uiListener = PbUIManager.getInstance().getUIListener(802400);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        if (dialogWindow != null && dialogWindow.isShowing()) {
            dialogWindow.dismiss();
        }
    }

    /**
     * Picks the quote store by market type (exchange options, then futures options, then all other
     * markets) and searches the contract into a fresh record, which copyData then applies to the
     * existing stockRecord object rather than replacing the reference.
     */
    private void refreshStockRecord() {
        if (stockRecord != null) {
            // Refresh latest quotation snapshot of the selected contract.
            PbStockRecord hqRecord = new PbStockRecord();
            if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
                PbHQDataQiQuan marketData = PbHQDataManager.getInstance().getHQData_QQ();
                marketData.search(hqRecord, stockRecord.MarketID, stockRecord.ContractID);
            } else if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                PbHQDataQiQuan marketData = PbHQDataManager.getInstance().getHQData_QHQQ();
                marketData.search(hqRecord, stockRecord.MarketID, stockRecord.ContractID);
            } else {
                PbHQDataManager.getInstance().getHQData_Other().search(hqRecord, stockRecord.MarketID, stockRecord.ContractID);
            }
            stockRecord.copyData(hqRecord);

            if (viewVisible) {
                refreshQuoteViews();
            }
        }
    }

    /**
     * Writes field 22 to the contract label and fields 72 and 73, each with its colour, to the buy
     * and sell price labels; without a record all three show "--".
     */
    private void refreshQuoteViews() {
        if (!viewVisible) {
            return;
        }
        if (stockRecord != null) {
            tvContract.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
            tvBuyPrice.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
            tvBuyPrice.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 72));
            tvSellPrice.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
            tvSellPrice.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 73));
        } else {
            tvContract.setText("--");
            tvBuyPrice.setText("--");
            tvSellPrice.setText("--");
        }
    }

    /**
     * Finds the holdings rows whose trade market and code convert to the quote record's market and
     * contract, and shows quantity and average price of the buy side (field "112" equal to 0) in
     * the long labels and of the other side in the short labels. Labels without a matching row
     * show "--"; when several rows match one side, the last one wins.
     */
    private void refreshHoldStockViews() {
        String strCCSL_Double = "--";
        String strCCSL_Single = "--";
        String strCCJJ_Double = "--";
        String strCCJJ_Single = "--";

        if (tradeData != null && stockRecord != null) {
            // Reads holdings from the trade data for tradeData.cid and keeps them in
            // holdStockData; the "data" array is used without a null check whenever the object
            // exists.
            holdStockData = PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetHoldStock();
            if (holdStockData != null) {
                JSONArray jsArr = (JSONArray) holdStockData.get("data");
                int nRecord = jsArr.size();
                JSONObject jso = null;
                for (int i = 0; i < nRecord; i++) {
                    jso = (JSONObject) jsArr.get(i);
                    if (jso != null) {
                        // 合约代码
                        String szStockCode = jso.getAsString("63");
                        // 交易市场号
                        String szMarketNo = jso.getAsString("54");

                        StringBuffer szHQContract = new StringBuffer();
                        // Trade market and code are converted to the quote market id and contract
                        // because stockRecord holds quote identifiers, not trade ones.
                        int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketNo, szStockCode, szHQContract, new StringBuffer());
                        if (nHQMarket == stockRecord.MarketID && szHQContract.toString().equals(stockRecord.ContractID)) {
                            float fBSFlag = PbSTD.StringToValue(jso.getAsString("112"));
                            boolean bBuy = (fBSFlag == 0) ? true : false;
                            if (bBuy) {
                                // 买入 持仓数量
                                strCCSL_Double = jso.getAsString("137");
                                // The value "-99999999" in field "137" makes the code compute the
                                // quantity itself: field "135" minus the frozen amount after
                                // GetDJSL adjusts it, clamped at 0. For example 10 held with 3
                                // frozen gives "7", and 10 held with 12 frozen gives "0".
                                if (strCCSL_Double.equalsIgnoreCase("-99999999")) {
                                    // 持仓量减去冻结数量
                                    int nDJSL = PbSTD.StringToInt(jso.getAsString("125"));
                                    nDJSL = tradeData.GetDJSL(szStockCode, szMarketNo, bBuy, nDJSL);
                                    int iCCSL = PbSTD.StringToInt(jso.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }

                                    strCCSL_Double = PbSTD.IntToString(iCCSL);
                                }
                                // 买入 持仓均价
                                strCCJJ_Double = jso.getAsString("136");

                            } else {
                                // 持仓数量
                                strCCSL_Single = jso.getAsString("137");
                                // Same calculation as on the buy side, using the frozen amount for
                                // the sell side.
                                if (strCCSL_Single.equalsIgnoreCase("-99999999")) {
                                    // 持仓量减去冻结数量
                                    int nDJSL = PbSTD.StringToInt(jso.getAsString("125"));
                                    nDJSL = tradeData.GetDJSL(szStockCode, szMarketNo, bBuy, nDJSL);
                                    int iCCSL = PbSTD.StringToInt(jso.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }

                                    strCCSL_Single = PbSTD.IntToString(iCCSL);
                                }
                                // 持仓均价
                                strCCJJ_Single = jso.getAsString("136");
                            }
                        }
                    }
                }
            }
        }
        // Labels are written only when views are enabled; holdStockData is refreshed either way.
        if (viewVisible) {
            tvLongNum.setText(strCCSL_Double);
            tvShortNum.setText(strCCSL_Single);
            tvLongAvgPrice.setText(strCCJJ_Double);
            tvShortAvgPrice.setText(strCCJJ_Single);
        }
    }

    /**
     * Used when a new record arrives; besides the quote and holdings labels it resets the price
     * box to the default mode label and the amount box to the default volume, replacing what the
     * user typed.
     */
    private void refreshAllViews() {
        refreshQuoteViews();
        refreshHoldStockViews();
        setInitPriceAndVolume();
    }

    private void refreshPriceAndHold() {
        refreshQuoteViews();
        refreshHoldStockViews();

    }

    /**
     * Hides the system keyboard only when the input method manager reports itself active.
     */
    public void hideSoftInputMethod(EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Moves the cursor to the end and switches the box back to text input, undoing the TYPE_NULL
     * set by the touch handler, before requesting focus and the system keyboard.
     */
    public void showSoftInputMethod(EditText editText) {
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN, new ResultReceiver(mHandler));
    }

    /**
     * The touch handler sets TYPE_NULL and hides the system keyboard so that only the custom price
     * keyboard edits the box. The keyboard is created on the first touch and reset to the box on
     * later ones, and it is made non-focusable so the dialog keeps the focus.
     */
    private void bindPriceEditTouch() {
        edtPrice.addTextChangedListener(new TradeTextWatcher(edtPrice, null));
        edtPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on finger lift only; returning false still lets the EditText take focus and
                // place its cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    edtPrice.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(edtPrice);
                    if (priceKeyboard == null) {
                        priceKeyboard = new PbQQCodePriceKeyBoard(context, false, keyboardClickListener, edtPrice);
                    } else {
                        priceKeyboard.ResetKeyboard(edtPrice);
                    }
                    priceKeyboard.setOutsideTouchable(true);
                    priceKeyboard.setFocusable(false);
                    priceKeyboard.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Keeps the cursor at the end of the box after every change, because the custom keyboard
     * builds a price by appending characters.
     */
    class TradeTextWatcher implements TextWatcher {
        private TextView tipView;
        private EditText editText;

        public TradeTextWatcher(EditText editText, TextView tipView) {
            this.editText = editText;
            this.tipView = tipView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * When the box becomes empty, the tip view is cleared as well, if one was given.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int cursorPos = editText.getText().length();
            editText.setSelection(cursorPos);

            if (cursorPos == 0) {
                if (tipView != null) {
                    tipView.setText("");
                }
            } else {
                return;
            }
        }
    }

    /**
     * Puts the default price mode label and the default volume in the boxes. Futures and
     * futures-option markets use the _QH settings, exchange options the _QQ settings, and other
     * markets keep mode 0 (对手价) with volume 1. stockRecord must be set.
     */
    public void setInitPriceAndVolume() {
        int priceMode = priceModes[0];
        String halfOpenPrice = priceLabels[0];
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag) ||
                PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
        }

        // A stored mode that is not in priceModes leaves the label at 对手价, so a stored 3 shows
        // "对手价" and setPriceEditContent then sets priceType 0.
        for (int i = 0; i < priceModes.length; i++) {
            if (priceMode == priceModes[i]) {
                halfOpenPrice = priceLabels[i];
                break;
            }
        }
        setPriceEditContent(halfOpenPrice);

        // 数量
        int dsDefaultCount = 1;
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag) ||
                PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            dsDefaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            dsDefaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
        }
        edtAmount.setText(String.valueOf(dsDefaultCount));
    }

    /**
     * Keeps priceType in step with the box: a label found in priceLabels sets its mode, so "最新价"
     * at index 1 gives priceType 1, while a typed price such as "3.52" or an empty string gives
     * -1, meaning the text itself is the price.
     */
    public void setPriceEditContent(String text) {
        int index = -1;
        index = PbSTD.IsHave(priceLabels, text);
        if (!text.isEmpty() && index >= 0) {
            priceType = priceModes[index];
        } else {
            priceType = -1;
        }
        edtPrice.setText(text);
    }

    /**
     * Turns a price mode into a price string for side mmlb ('1' sell, anything else buy) from the
     * quote record: mode 0 takes the quote of the opposite side, mode 1 field 5, mode 2 the quote
     * of the same side. Unknown modes return an empty string, a null record "----".
     */
    private String getPriceByType(int type, PbStockRecord stockData, char mmlb, boolean isChaoYi) {
        if (stockData == null) {
            return "----";
        }
        switch (type) {
            case 0:
                // Selling at 对手价 takes field 72 (the value shown in tvBuyPrice) and, with 超一 on,
                // moves it one priceStep down; buying takes field 73 and moves it one step up, so
                // with step 0.2 a buy against 3500.0 becomes 3500.2. priceStep is whatever the
                // last loadStepAndMultiplier call left, which the direct paths make just before
                // this.
                if (mmlb == '1') {
                    String strHQBuyPrice = PbViewTools.getStringByFieldID(stockData, 72);
                    if (isChaoYi) {
                        strHQBuyPrice = PbViewTools.getPriceByStep(strHQBuyPrice, priceStep, false, priceDecimals);
                    }
                    return strHQBuyPrice;
                } else {
                    String strHQSellPrice = PbViewTools.getStringByFieldID(stockData, 73);
                    if (isChaoYi) {
                        strHQSellPrice = PbViewTools.getPriceByStep(strHQSellPrice, priceStep, true, priceDecimals);
                    }
                    return strHQSellPrice;
                }
            case 1:
                return PbViewTools.getStringByFieldID(stockData, 5);
            case 2:
                if (mmlb == '1') {
                    return PbViewTools.getStringByFieldID(stockData, 73);
                } else {
                    return PbViewTools.getStringByFieldID(stockData, 72);
                }
            default:
                break;
        }
        return "";
    }

    // Price choices for buy/sell price editor options
    private String getPriceForSide(char buySellSide) {
        String text = "";
        if (stockRecord == null) {
            return text;
        }
        boolean isChaoYi = false;
        if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag) ||
                PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        } else if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        }

        // Modes 0 to 2 follow getPriceByType; modes 3 and 4 read fields 70 and 71 of the quote
        // record, and any other mode leaves the text empty.
        if (priceType != -1) {
            switch (priceType) {
                case 0:
                    if (buySellSide == '1') {
                        text = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (isChaoYi) {
                            text = PbViewTools.getPriceByStep(text, priceStep, false, priceDecimals);
                        }
                    } else {
                        text = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (isChaoYi) {
                            text = PbViewTools.getPriceByStep(text, priceStep, true, priceDecimals);
                        }
                    }
                    break;
                case 1:
                    text = PbViewTools.getStringByFieldID(stockRecord, 5);
                    break;
                case 2:
                    if (buySellSide == '1') {
                        text = PbViewTools.getStringByFieldID(stockRecord, 73);
                    } else {
                        text = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }
                    break;
                case 3:
                    text = PbViewTools.getStringByFieldID(stockRecord, 70);
                    break;
                case 4:
                    text = PbViewTools.getStringByFieldID(stockRecord, 71);
                    break;
                default:
                    break;
            }
        } else {
            text = edtPrice.getText().toString();
        }
        return text;
    }

    // 读取合约乘数和最小变动价位
    private void loadStepAndMultiplier() {
        // Resets both values before searching, so a contract without a matching row never keeps
        // the previous contract's step or multiplier. It needs tradeData set; a row matches when
        // field "54" equals the trade market and field "1001" equals the quote contract or the
        // exchange contract id, ignoring case, and the first match wins.
        contractMultiplier = 0;
        priceStep = 0.0001f; // 默认值为0.0001
        if (stockRecord == null) {
            return;
        }
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        JSONArray jData = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).GetStepOptionDealedList().get("data");
        if (jData != null) {
            int nCount = jData.size();
            for (int i = 0; i < nCount; i++) {
                JSONObject jsonItem = (JSONObject) jData.get(i);
                String MarketCode = jsonItem.getAsString("54");
                String ContractCode = jsonItem.getAsString("1001");
                if ((ContractCode.equalsIgnoreCase(stockRecord.ContractID) && MarketCode.equalsIgnoreCase
                        (strMarket)) || (ContractCode.equalsIgnoreCase
                        (stockRecord.ExchContractID) && MarketCode.equalsIgnoreCase(strMarket))) {
                    contractMultiplier = PbSTD.StringToValue(jsonItem.getAsString("280"));
                    priceStep = PbSTD.StringToValue(jsonItem.getAsString("245"));
                    return;
                }
            }
        }
    }

    /**
     * Shows or hides the FOK marker and mirrors the state on the keyboard; it is called from the
     * keyboard's FOK key, when priceKeyboard already exists.
     */
    private void updateFokState(boolean selected) {
        imgFok.setVisibility(selected ? View.VISIBLE : View.GONE);
        priceKeyboard.setFokSelected(selected);
    }

    /**
     * Checks the boxes, sets side and open/close flag from the order word, resolves price and
     * volume into wtPrice and wtVolume, and fills confirmDialog. The order is sent only when the
     * user taps the positive button, which calls submitOrderByType with those stored values.
     */
    private void showOrderConfirm(int orderWord) {
        if (stockRecord == null) {
            return;
        }
        // An empty price or amount stops here with an alert; the text is not otherwise checked for
        // being a number.
        String inputPrice = edtPrice.getText().toString();
        if (inputPrice.isEmpty()) {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
            return;
        }
        String inputAmount = edtAmount.getText().toString();
        if (inputAmount.isEmpty()) {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
            return;
        }

        String strKpbz = "";
        if (orderWord == Btn_WT_BuyOpen) {
            strKpbz = "确认" + PbWordsMapper.share().ss_cash_trade("买入开仓");
            buyOrSellDirection = '0';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_SellClose) {
            strKpbz = "确认" + PbWordsMapper.share().ss_cash_trade("卖出平仓");
            buyOrSellDirection = '1';
            openOrClose = '1';
            inputAmount = tvLongNum.getText().toString();
        } else if (orderWord == Btn_WT_SellOpen) {
            strKpbz = "确认" + PbWordsMapper.share().ss_cash_trade("卖出开仓");
            buyOrSellDirection = '1';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_BuyClose) {
            strKpbz = "确认" + PbWordsMapper.share().ss_cash_trade("买入平仓");
            buyOrSellDirection = '0';
            openOrClose = '1';
            inputAmount = tvShortNum.getText().toString();
        }
        // The price is resolved now from the live quote, so a mode label such as 对手价 means the
        // quote at the moment of confirming, not the quote when the button is tapped.
        wtVolume = inputAmount;
        wtPrice = getPriceForSide(buyOrSellDirection);
        String wNrice = wtPrice;
        String strTKWT = "";
        // Price description for the dialog: known market order types get their own text, and
        // everything else is shown as a limit price, e.g. "限价3500.2", or "限价3500.2 FOK" with FOK
        // on.
        if (priceType == 5) {
            strTKWT = "市价剩余转限价";
        } else if (priceType == 6) {
            strTKWT = "市价剩余撤销";
        } else if (priceType == 7) {
            strTKWT = "全额成交或撤销";
        } else if (priceType == 15) {
            strTKWT = "对手方最优";
        } else if (priceType == 16) {
            strTKWT = "本方最优";
        } else if (priceType == 17) {
            strTKWT = "即时成交剩余撤销";
        } else if (priceType == 18) {
            strTKWT = "最优五档即时成交";
        } else if (priceType == 19) {
            strTKWT = "全额成交或撤销";
        } else {
            if (fokEnabled) {
                strTKWT = String.format("限价%s FOK", wNrice);
            } else {
                strTKWT = String.format("限价%s", wNrice);
            }
        }
        String strBZJ = null;

        // Only sell-to-open computes strBZJ, as multiplier times volume with two decimals: a
        // multiplier of 10 and volume 3 give "30.00", and a contract with no step row gives
        // "0.00". For the other order words it stays null.
        if (orderWord == Btn_WT_SellOpen) {
            loadStepAndMultiplier();
            strBZJ = String.format("%.2f", contractMultiplier * PbSTD.StringToValue(inputAmount));
        }
        String strOptionName = "";
        String strOptionCode = "";

        // An open confirmation is dismissed before it is reused; here the dismiss listener is
        // attached only when the dialog is first created.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
            //Implement Dismissed events
            confirmDialog.setOnDismissListener(dismissListener);
        }
        // 通用属性
        confirmDialog.clear();

        strOptionName = stockRecord.ContractName;
        strOptionCode = stockRecord.ContractID;
        if (loginType == "8") {
            strOptionCode = stockRecord.ExchContractID;
        } else if (loginType == "6") {
            strOptionCode = stockRecord.ContractID;
        }

        // Only the two open words get a short side label; the close words pass an empty one.
        String strMMLB = "";
        if (orderWord == Btn_WT_BuyOpen) {
            strMMLB = "买开";
        } else if (orderWord == Btn_WT_SellOpen) {
            strMMLB = "卖开";
        }
        // Cancel only closes the confirmation; nothing is sent, and wtPrice and wtVolume keep the
        // values set above.
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(strOptionName, strOptionCode, strTKWT, inputAmount, strMMLB)
                .setOptionBZJ(strBZJ)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(strKpbz, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitOrderByType();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    /**
     * Direct buy-open or sell-open, chosen by isBuy, that ignores the boxes: volume comes from the
     * per-type default, price from the per-type price mode and 超一 flag. Instead of confirming at
     * once it starts ProfitCheckManager's price check, which reports back through onCheckFinished.
     */
    public void requestWTDirecty() {
        if (stockRecord == null) {
            return;
        }
        final int orderWord;
        if (isBuy) {
            orderWord = Btn_WT_BuyOpen;
        } else {
            orderWord = Btn_WT_SellOpen;
        }

        // Falls back to "1" when the trade type is unknown or has no volume setting.
        String szVolume = "1";
        String strTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (strTradeType != null) {
            Integer ccslObj = kmkmNumMap.get(strTradeType);
            if (ccslObj != null) {
                szVolume = PbSTD.IntToString(ccslObj);
            }
        }

        // orderWord is one of the two open words here, so these branches set side '0' or '1'
        // together with the open flag '0'.
        if (orderWord == Btn_WT_BuyOpen) {
            PbWordsMapper.share().ss_cash_trade("买入开仓");
            buyOrSellDirection = '0';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_SellClose) {
            PbWordsMapper.share().ss_cash_trade("卖出开仓");
            buyOrSellDirection = '1';
            openOrClose = '1';
        } else if (orderWord == Btn_WT_SellOpen) {
            PbWordsMapper.share().ss_cash_trade("卖出开仓");
            buyOrSellDirection = '1';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_BuyClose) {
            PbWordsMapper.share().ss_cash_trade("买入平仓");
            buyOrSellDirection = '0';
            openOrClose = '1';
        }
        wtVolume = szVolume;
        loadStepAndMultiplier();

        String strBZJ = null;
        if (orderWord == Btn_WT_SellOpen) {
            strBZJ = String.format("%.2f", contractMultiplier * PbSTD.StringToValue(szVolume));
        }

        // strTradeType must have entries in kmkmModeMap and kmkmChaoYiMap, because the looked-up
        // values are unboxed into an int and a boolean.
        int nType = kmkmModeMap.get(strTradeType);
        boolean isChaoYi = kmkmChaoYiMap.get(strTradeType);
        String strWTPrice = getPriceByType(nType, stockRecord, buyOrSellDirection, isChaoYi);
        wtPrice = strWTPrice;

        PbStockRecord biaoDiStockRecord = null;

        // tradeInfo carries the volume, the price, bdFlag as 0 or 1, the open/close flag, the side
        // and the order type code that the profit check evaluates.
        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = szVolume;
        tradeInfo.wtPrice = wtPrice;
        tradeInfo.BDFlag = bdFlag ? 1 : 0;
        tradeInfo.KPBZ = openOrClose;
        tradeInfo.MMLB = buyOrSellDirection;
        // The order type code depends on priceType and fokEnabled as the dialog left them, not on
        // the settings mode used for the price above.
        tradeInfo.sjType = getOrderTypeCode();

        // The underlying record is searched in the exchange option store by the option's
        // underlying market and code, so stockRecord.OptionRecord must be present.
        biaoDiStockRecord = new PbStockRecord();
        PbHQDataQiQuan qqMarketData = PbHQDataManager.getInstance().getHQData_QQ();
        qqMarketData.searchBiaoDi(biaoDiStockRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        // receiveRequestPageId is passed as the page for the check; the outcome comes back through
        // onProfitChecking or onCheckFinished.
        ProfitCheckManager.getInstance().startPriceCheck(receiveRequestPageId, this, stockRecord, biaoDiStockRecord, tradeInfo);
    }

    private String getPositionPriceText(PbStockRecord stockData) {
        String strCCJJ = "";
        if (holdStockData == null || stockData == null) {
            return strCCJJ;
        }
        JSONArray array = (JSONArray) holdStockData.get("data");
        if (array == null) {
            return strCCJJ;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObj = (JSONObject) array.get(i);
            String jyMarket = jsonObj.getAsString("54");
            String jyContract = jsonObj.getAsString("63");

            StringBuffer buffer = new StringBuffer();
            short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(jyMarket, jyContract, buffer, null);
            String hqContract = buffer.toString();
            if (stockData.HQRecord != null && stockData.HQRecord.MarketID == hqMarket && stockData.HQRecord.ContractID.equalsIgnoreCase(hqContract)) {
                float fBSFlag = PbSTD.StringToValue(jsonObj.getAsString("112"));
                float wtsl = PbSTD.StringToValue(jsonObj.getAsString("125"));
                boolean bBuy = (wtsl > 1) ? true : false;
                bBuy = (fBSFlag == 0) ? true : false;
                if (bBuy) {
                    PbStockRecord pBStockRecord = new PbStockRecord();
                    int hqMarketId = PbTradeData.GetHQMarketFromTradeMarket(jyMarket, jyContract);
                    PbHQDataQiQuan mPbHQDataQiQuan = PbHQDataManager.getInstance().getHQData_QQ();
                    mPbHQDataQiQuan.getData(pBStockRecord, (short) hqMarketId, jyContract, false);
                    strCCJJ = jsonObj.getAsString("136");
                    if(pBStockRecord.PriceDecimal != 0){
                        String format = String.format("%%.%df", pBStockRecord.PriceDecimal+1);
                        strCCJJ = String.format(format,PbSTD.StringToValue(strCCJJ));
                    }
                    return strCCJJ;
                }
            }
        }
        return strCCJJ;
    }

    @Override
    public void onProfitChecking() {
    }

    /**
     * Continues requestWTDirecty after the profit check: it recomputes side, default volume, step
     * and price from the settings maps rather than reusing what requestWTDirecty stored, then
     * shows a confirmation with the auto-cancel time whose positive button calls
     * submitOrderByType.
     */
    @Override
    public void onCheckFinished() {
        if (stockRecord == null) {
            return;
        }
        final int orderWord;
        if (isBuy) {
            orderWord = Btn_WT_BuyOpen;
        } else {
            orderWord = Btn_WT_SellOpen;
        }

        String inputAmount = "1";
        String strTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (strTradeType != null) {
            Integer ccslObj = kmkmNumMap.get(strTradeType);
            if (ccslObj != null) {
                inputAmount = PbSTD.IntToString(ccslObj);
            }
        }

        String strKpbz = "";
        String strMMLB = "";

        if (orderWord == Btn_WT_BuyOpen) {
            strKpbz = "确认";
            strMMLB = PbWordsMapper.share().ss_cash_trade("买入开仓");
            buyOrSellDirection = '0';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_SellClose) {
            strKpbz = "确认";
            strMMLB = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            buyOrSellDirection = '1';
            openOrClose = '1';
        } else if (orderWord == Btn_WT_SellOpen) {
            strKpbz = "确认";
            strMMLB = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            buyOrSellDirection = '1';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_BuyClose) {
            strKpbz = "确认";
            strMMLB = PbWordsMapper.share().ss_cash_trade("买入平仓");
            buyOrSellDirection = '0';
            openOrClose = '1';
        }
        wtVolume = inputAmount;
        loadStepAndMultiplier();
        String strBZJ = null;
        if (orderWord == Btn_WT_SellOpen) {
            strBZJ = String.format("%.2f", contractMultiplier * PbSTD.StringToValue(inputAmount));
        }
        int nType = kmkmModeMap.get(strTradeType);
        boolean isChaoYi = kmkmChaoYiMap.get(strTradeType);
        String strWTPrice = getPriceByType(nType, stockRecord, buyOrSellDirection, isChaoYi);
        wtPrice = strWTPrice;

        // When this path creates the confirmation it attaches no dismiss listener.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        // 通用属性
        confirmDialog.clear();

        // 选项属性
        String strOptionName = "";
        String strOptionCode = "";
        strOptionName = stockRecord.ContractName;
        strOptionCode = stockRecord.ContractID;
        if (loginType == "8") {
            strOptionCode = stockRecord.ExchContractID;
        } else if (loginType == "6") {
            strOptionCode = stockRecord.ContractID;
        }
        // 自动撤单时间
        String strZDCDTime = "";
        // Auto-cancel seconds default to 10 when the type has no entry; a value of 0 or less shows
        // no time reminder.
        int nZDCD = 10;
        if (strTradeType != null) {
            Integer zdcdObj = zdcdTimeMap.get(strTradeType);
            if (zdcdObj != null) {
                nZDCD = zdcdObj;
            }
        }
        if (nZDCD > 0) {
            strZDCDTime = PbSTD.IntToString(nZDCD);
            confirmDialog.setTimeReminder(strZDCDTime);
        }

        String strMMLB_Number = "";
        if (orderWord == Btn_WT_BuyOpen) {
            strMMLB_Number = "买开";
        } else if (orderWord == Btn_WT_SellOpen) {
            strMMLB_Number = "卖开";
        }
        // The dialog shows strWTPrice as the price and the mapped side-and-open text as the trade
        // kind.
        String orderType = strMMLB;
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(strOptionName, strOptionCode, strWTPrice, inputAmount, strMMLB_Number)
                .setOptionBZJ(strBZJ)
                .setOptionJYLX(orderType)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(strKpbz, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitOrderByType();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();

    }

    /**
     * Looks up the trade market, GDZH and XWH for the quote market and converts the contract to
     * its trade code before calling Request_XunJia with this dialog's page id as owner and
     * receiver; stockRecord and tradeData must both be set.
     */
    public void requestXunJia() {
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String szSHH = tradeData.GetGDZHFromMarket(strMarket);
        String szXWH = tradeData.GetXWHFromMarket(strMarket);
        String strTradeCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
        PbJYDataManager.getInstance().Request_XunJia(tradeData.cid, receivePageId, receivePageId, strMarket, strTradeCode, szSHH, szXWH);
    }

    /**
     * Automatic order for spot-style markets: takes a holdings snapshot, builds one record with
     * the default volume and the settings price, splits it with splitSpotOrderRecords into
     * close-today, close and open legs, and asks showAutoOrderConfirm to confirm them. It differs
     * from requestZDWTDirecty only in the split routine.
     */
    public void requestSpotZDWTDirecty() {
        if (stockRecord == null) {
            return;
        }
        // Uses getCurrentTradeData() without a cid, unlike the single-order paths that use
        // tradeData.cid.
        holdStockSnapshot = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        final int orderWord;
        if (isBuy) {
            orderWord = Btn_WT_BuyOpen;
        } else {
            orderWord = Btn_WT_SellOpen;
        }
        loadStepAndMultiplier();

        String inputAmount = "1";
        String strTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (strTradeType != null) {
            Integer ccslObj = kmkmNumMap.get(strTradeType);
            if (ccslObj != null) {
                inputAmount = PbSTD.IntToString(ccslObj);
            }
        }

        if (orderWord == Btn_WT_BuyOpen) {
            PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
            buyOrSellDirection = '0';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_SellOpen) {
            PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
            buyOrSellDirection = '1';
            openOrClose = '0';
        }
        wtVolume = inputAmount;

        //4.计算委托价位
        int nType = kmkmModeMap.get(strTradeType);
        boolean isChaoYi = kmkmChaoYiMap.get(strTradeType);
        String strWTPrice = getPriceByType(nType, stockRecord, buyOrSellDirection, isChaoYi);
        float fPrice = PbSTD.StringToValue(strWTPrice);
        // A price that parses to 0 stops the order with an alert before any leg is built.
        if (fPrice == 0f) {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("无法获取正确的价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
            return;
        }
        wtPrice = strWTPrice;

        //5.暂存委托信息
        PbTradeLocalRecord zdwtTradeData = new PbTradeLocalRecord();
        // Trade market, GDZH, XWH and trade code go into the record that the split routines copy
        // into each leg; mSJType and mBDFlag are not set here.
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarket);
        String strXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarket);
        String strTradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        zdwtTradeData.mMarketCode = strMarket;
        zdwtTradeData.mStockCode = strTradeCode;
        zdwtTradeData.mMMLB = buyOrSellDirection;
        zdwtTradeData.mKPBZ = openOrClose;
        zdwtTradeData.mWTSL = wtVolume;
        zdwtTradeData.mWTPrice = wtPrice;
        zdwtTradeData.mGDZH = strGDZH;
        zdwtTradeData.mXWH = strXWH;

        // Stored on the dialog; contractCode is what refreshPCRecordStatus compares the day's
        // order rows against.
        shareholderCode = strGDZH;
        this.seatCode = strXWH;
        contractCode = strTradeCode;
        splitSpotOrderRecords(zdwtTradeData);


        // confirmDialog must exist before showAutoOrderConfirm runs, because that method fills it
        // without checking; this path attaches the dismiss listener on every call.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.clear();
        showAutoOrderConfirm(zdwtTradeData, strTradeType);
    }

    /**
     * Same flow as requestSpotZDWTDirecty, but the split uses splitOrderRecords, which decides
     * close-today by the market's 平今 support and field "503".
     */
    public void requestZDWTDirecty() {
        if (stockRecord == null) {
            return;
        }
        holdStockSnapshot = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        //1.买卖方向
        final int orderWord;
        if (isBuy) {
            orderWord = Btn_WT_BuyOpen;
        } else {
            orderWord = Btn_WT_SellOpen;
        }
        //2.计算委托数量
        loadStepAndMultiplier();
        String inputAmount = "1";
        String strTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        if (strTradeType != null) {
            Integer ccslObj = kmkmNumMap.get(strTradeType);
            if (ccslObj != null) {
                inputAmount = PbSTD.IntToString(ccslObj);
            }
        }
        //3.买卖开平
        if (orderWord == Btn_WT_BuyOpen) {
            PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
            buyOrSellDirection = '0';
            openOrClose = '0';
        } else if (orderWord == Btn_WT_SellOpen) {
            PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
            buyOrSellDirection = '1';
            openOrClose = '0';
        }
        wtVolume = inputAmount;

        //4.计算委托价位
        int nType = kmkmModeMap.get(strTradeType);
        boolean isChaoYi = kmkmChaoYiMap.get(strTradeType);
        String strWTPrice = getPriceByType(nType, stockRecord, buyOrSellDirection, isChaoYi);
        float fPrice = PbSTD.StringToValue(strWTPrice);
        if (fPrice == 0f) {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("无法获取正确的价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
            return;
        }
        wtPrice = strWTPrice;

        //5.暂存委托信息
        PbTradeLocalRecord zdwtTradeData = new PbTradeLocalRecord();
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarket);
        String strXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarket);
        String strTradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        zdwtTradeData.mMarketCode = strMarket;
        zdwtTradeData.mStockCode = strTradeCode;
        zdwtTradeData.mMMLB = buyOrSellDirection;
        zdwtTradeData.mKPBZ = openOrClose;
        zdwtTradeData.mWTSL = wtVolume;
        zdwtTradeData.mWTPrice = wtPrice;
        zdwtTradeData.mGDZH = strGDZH;
        zdwtTradeData.mXWH = strXWH;

        shareholderCode = strGDZH;
        this.seatCode = strXWH;
        contractCode = strTradeCode;
        splitOrderRecords(zdwtTradeData);


        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(context).builder();
        }
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.clear();
        showAutoOrderConfirm(zdwtTradeData, strTradeType);
    }

    /**
     * Queries holdings for tradeData.cid and keeps the request code in slot 2, so only the reply
     * to this latest query refreshes the labels.
     */
    public void requestHoldStock(String szETFContractCode, String szCancelCode) {
        requestCodes[2] = PbJYDataManager.getInstance().Request_HoldStock(tradeData.cid, receivePageId, receiveRequestPageId, null, null);
    }

    /**
     * Chooses the submit method by loginType: "6" splits by the "6" setting, "8" sends one
     * futures-style request, "7" splits by the "7" setting; any other value sends nothing.
     */
    private void submitOrderByType() {
        if (loginType == "6") {
            submitSplitOrderQQ();
        } else if (loginType == "8") {
            submitOrderQH();
        } else if (loginType == "7") {
            submitSplitOrderGJS();
        }
    }

    /**
     * Sends wtVolume at wtPrice for the quote contract id, split by chaiDanNumMap for "7"; each
     * request code is registered with PbQuickTradeManager under the quote record's trade type.
     */
    private void submitSplitOrderGJS() {
        if (tradeData == null) {
            return;
        }

        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarket);
        String strXWH = tradeData.GetXWHFromMarket(strMarket);

        char cmmlb = buyOrSellDirection;
        char ckpbz = openOrClose;
        int nWTOperate = 0;

        // "7" must have a split entry because the value is unboxed; the side and open/close flag
        // are the ones the last confirmation set.
        int nCCSL_CD = chaiDanNumMap.get("7");
        int nTotalWTSL = PbSTD.StringToInt(wtVolume);
        // No split when the size is 0 or less or not below the total: a size of 5 with a total of
        // 5 sends one request of 5.
        if (nCCSL_CD <= 0 || nCCSL_CD >= nTotalWTSL) {
            requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, receivePageId, receiveRequestPageId, strMarket, stockRecord.ContractID,
                    cmmlb, ckpbz, wtVolume, wtPrice, strGDZH, strXWH, nWTOperate, getPriceMarkFlag());
            String wtTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            PbRequestItem pbRequestItem = new PbRequestItem(requestCodes[1], wtTradeType);
            PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);
        } else {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            // Cuts the total into pieces of the split size with a smaller last piece: a total of
            // 10 and a size of 3 send 3, 3, 3 and 1, each with its own request code added to
            // mWTRequestCodeArray.
            while (nTotalWTSL > 0) {
                int nWT = 0;
                if (nTotalWTSL > nCCSL_CD) {
                    nWT = nCCSL_CD;
                } else {
                    nWT = nTotalWTSL;
                }
                nTotalWTSL -= nWT;

                String szWT = PbSTD.IntToString(nWT);

                int nRequestCode = PbJYDataManager.getInstance().Request_WT(tradeData.cid, receivePageId, receiveRequestPageId, strMarket, stockRecord.ContractID,
                        cmmlb, ckpbz, szWT, wtPrice, strGDZH, strXWH, nWTOperate, getPriceMarkFlag());
                mWTRequestCodeArray.add(nRequestCode);
                String wtTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
                PbRequestItem pbRequestItem = new PbRequestItem(nRequestCode, wtTradeType);
                PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);

                // Pauses the calling thread for the trade data's m_wtIntervalTime milliseconds
                // between pieces; an interrupt only prints the stack trace and the loop goes on.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The price flag is '1' only for priceType 9 and '0' for every other value.
     */
    private char getPriceMarkFlag() {
        if (priceType == 9) {
            return '1';
        } else {
            return '0';
        }
    }

    /**
     * Same split logic as the "7" path with the "6" setting, but it passes bdFlag as the operation
     * value and getOrderTypeCode as the last argument.
     */
    private void submitSplitOrderQQ() {
        if (tradeData == null) {
            return;
        }

        // A local int shadows the bdFlag field: it is 1 when the field is true and 0 otherwise.
        int bdFlag = 0;
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarket);
        String strXWH = tradeData.GetXWHFromMarket(strMarket);
        if (this.bdFlag) {
            bdFlag = 1;
        }

        char cmmlb = buyOrSellDirection;
        char ckpbz = openOrClose;
        int nWTOperate = bdFlag;

        int nCCSL_CD = chaiDanNumMap.get("6");
        int nTotalWTSL = PbSTD.StringToInt(wtVolume);
        if (nCCSL_CD <= 0 || nCCSL_CD >= nTotalWTSL) {
            requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, receivePageId, receiveRequestPageId, strMarket, stockRecord.ContractID,
                    cmmlb, ckpbz, wtVolume, wtPrice, strGDZH, strXWH, nWTOperate, getOrderTypeCode());
            String wtTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            PbRequestItem pbRequestItem = new PbRequestItem(requestCodes[1], wtTradeType);
            PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);
        } else {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            while (nTotalWTSL > 0) {
                int nWT = 0;
                if (nTotalWTSL > nCCSL_CD) {
                    nWT = nCCSL_CD;
                } else {
                    nWT = nTotalWTSL;
                }
                nTotalWTSL -= nWT;

                String szWT = PbSTD.IntToString(nWT);

                int nRequestCode = PbJYDataManager.getInstance().Request_WT(tradeData.cid, receivePageId, receiveRequestPageId, strMarket, stockRecord.ContractID,
                        cmmlb, ckpbz, szWT, wtPrice, strGDZH, strXWH, nWTOperate, getOrderTypeCode());
                mWTRequestCodeArray.add(nRequestCode);
                String wtTradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
                PbRequestItem pbRequestItem = new PbRequestItem(nRequestCode, wtTradeType);
                PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeData.cid).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one unsplit request with the trade code rather than the quote contract id, the
     * FOK-dependent time and volume conditions and fixed trailing arguments; its code goes to
     * requestCodes[1]. Unlike the split paths it does not register the request with
     * PbQuickTradeManager.
     */
    private void submitOrderQH() {
        if (tradeData == null) {
            return;
        }

        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strGDZH = tradeData.GetGDZHFromMarket(strMarket);
        String strXWH = tradeData.GetXWHFromMarket(strMarket);
        String strTradeCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        char cmmlb = buyOrSellDirection;
        char ckpbz = openOrClose;
        int nWTOperate = 0;

        // GFD with AV by default; with FOK on the pair switches to IOC with CV.
        char chTC = PbJYDefine.POBO_TRADE_TC_GFD;
        char chVC = PbJYDefine.POBO_TRADE_VC_AV;
        if (fokEnabled) {
            chTC = PbJYDefine.POBO_TRADE_TC_IOC;
            chVC = PbJYDefine.POBO_TRADE_VC_CV;
        }
        requestCodes[1] = PbJYDataManager.getInstance().Request_WT(tradeData.cid, receivePageId, receiveRequestPageId, strMarket, strTradeCode,
                cmmlb, ckpbz, wtVolume, wtPrice, strGDZH, strXWH, nWTOperate, getPriceMarkFlagAlt(), '2', chTC, chVC, '1', "0");
    }

    private char getPriceMarkFlagAlt() {
        if (priceType == 9) {
            return '1';
        } else {
            return '0';
        }
    }

    /**
     * Maps priceType to a one-character order type code; values without their own code give 'q'
     * with FOK on and '0' otherwise, so a typed price (priceType -1) with FOK gives 'q'.
     */
    private char getOrderTypeCode() {
        if (priceType == 5) {
            return 'o';
        } else if (priceType == 6) {
            return 'p';
        } else if (priceType == 7) {
            return 'r';
        } else if (priceType == 15) {
            return 's';
        } else if (priceType == 16) {
            return 't';
        } else if (priceType == 17) {
            return 'u';
        } else if (priceType == 18) {
            return 'v';
        } else if (priceType == 19) {
            return 'w';
        } else {
            if (fokEnabled) {
                return 'q';
            }
        }
        return '0';
    }

    /**
     * Handles the custom price keyboard. Digits and the point append to a typed price but replace
     * a mode label, every editing key leaves priceType at -1, and the mode keys write their label
     * through setPriceEditContent so that priceType follows the text.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_price_0:
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                case R.id.btn_price_point: {
                    String priceValue = ((Button) v).getText().toString();
                    // Appends only when the box already holds a typed price: after "3.5", pressing
                    // 2 gives "3.52"; while the box shows "对手价", pressing 2 gives "2".
                    if (edtPrice.getText().length() != 0 && priceType == -1) {
                        if (priceValue != null) {
                            priceValue = edtPrice.getText().toString() + priceValue;
                            edtPrice.setText(priceValue);
                        }
                    } else {
                        edtPrice.setText(priceValue);
                    }
                    priceType = -1;
                }

                break;
                // Clear empties the box and makes the next digit start a new typed price.
                case R.id.btn_price_clear:
                    edtPrice.setText("");
                    priceType = -1;
                    break;
                // Delete clears a mode label completely but removes one character from a typed
                // price, so "3.52" becomes "3.5"; an empty box stays empty.
                case R.id.btn_price_del:
                    if (priceType != -1) {
                        edtPrice.setText("");
                    } else if (edtPrice.getText().length() > 0) {
                        String szPrice = edtPrice.getText().toString();
                        szPrice = szPrice.substring(0, szPrice.length() - 1);
                        edtPrice.setText(szPrice);
                    }
                    priceType = -1;
                    break;

                // Closes the keyboard; the box keeps its text and priceType keeps its value.
                case R.id.btn_price_wc:
                    priceKeyboard.dismiss();
                    break;

                case R.id.btn_price_duishoujia:
                    setPriceEditContent(priceLabels[0]);
                    break;
                case R.id.btn_price_zuixinjia:
                    setPriceEditContent(priceLabels[1]);
                    break;
                case R.id.btn_price_guadanjia:
                    setPriceEditContent(priceLabels[2]);
                    break;
                case R.id.btn_price_chaojia:
                    // The dialog has no overprice label (priceLabels holds three), so the key sets
                    // nothing; 对手价 goes one step over when the trade settings' 超一 is on.
                    break;

                // Flips fokEnabled, then updates the marker and the keyboard to match.
                case R.id.pb_key_fok: {
                    if (fokEnabled) {
                        fokEnabled = false;
                    } else {
                        fokEnabled = true;
                    }
                    updateFokState(fokEnabled);
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Dispatches the dialog's own buttons; the order buttons only open a confirmation, and the
     * step buttons need a quote record.
     */
    @Override
    public void onClick(View v) {
        if (v == imgClose) {
            dismiss();
        } else if (v == imgRefresh) {
            requestHoldStock(null, null);
        } else if (v == btnOrder) {
            // The main button buys or sells to open according to isBuy; the two close buttons
            // close the long or the short position.
            showOrderConfirm(isBuy ? Btn_WT_BuyOpen : Btn_WT_SellOpen);
        } else if (v == btnCloseLong) {
            showOrderConfirm(Btn_WT_SellClose);
        } else if (v == btnCloseShort) {
            showOrderConfirm(Btn_WT_BuyClose);
        } else if (v == imgPriceAdd) {
            if (stockRecord == null)
                return;

            String priceStr = "";
            // A mode label is first resolved to the buy-side price and then stepped, so the box
            // turns into a typed number: with 对手价, a buy quote of 3500.0 and a step of 0.2,
            // pressing + shows 3500.2. An empty resolved price leaves the box unchanged.
            if (priceType != -1) {
                priceStr = getPriceForSide('0');
                if (priceStr.isEmpty()) {
                    return;
                }
            } else {
                priceStr = edtPrice.getText().toString();
            }
            priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, true, priceDecimals);
            edtPrice.setText(priceStr);
            priceType = -1;
        } else if (v == imgPriceDel) {
            if (stockRecord == null)
                return;

            // Same as the + button but one step down: 3500.0 becomes 3499.8 with a step of 0.2.
            String priceStr = "";
            if (priceType != -1) {
                priceStr = getPriceForSide('0');
                if (priceStr.isEmpty()) {
                    return;
                }
            } else {
                priceStr = edtPrice.getText().toString();
            }
            priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, false, priceDecimals);
            edtPrice.setText(priceStr);
            priceType = -1;
        } else if (v == imgAmountAdd) {
            if (stockRecord == null)
                return;

            String amountStr = edtAmount.getText().toString();
            if (amountStr.length() <= 0)
                return;

            // When integer parsing fails, the text is parsed as a double and truncated, so "2.7"
            // becomes 2 and + gives "3"; text that is neither form throws from parseDouble.
            int amountNum = 0;
            try {
                amountNum = Integer.parseInt(amountStr);
            } catch (Exception e) {
                amountNum = (int) Double.parseDouble(amountStr);
            }
            amountNum += amountStep;
            amountStr = String.valueOf(amountNum);
            edtAmount.setText(amountStr);
        } else if (v == imgAmountDel) {
            if (stockRecord == null)
                return;

            String amountStr = edtAmount.getText().toString();
            if (amountStr.length() <= 0)
                return;

            int amountNum = 0;
            try {
                amountNum = Integer.parseInt(amountStr);
            } catch (Exception e) {
                amountNum = (int) Double.parseDouble(amountStr);
            }

            // The volume never goes below 0: "1" becomes "0", "0" stays "0", and a negative entry
            // such as "-2" is reset to "0".
            if (amountNum < 0) {
                amountStr = "0";
            } else {
                amountNum -= amountStep;
                if (amountNum < 0) {
                    amountNum = 0;
                }

                amountStr = String.valueOf(amountNum);
            }
            edtAmount.setText(amountStr);
        }
    }

    /**
     * Splits localRecord's volume into the three legs against holdStockSnapshot. A row matches
     * when trade code and market are equal and its side (field "112") is opposite to the order's;
     * where isXHMarketSuppportJZ holds, rows that isJC accepts on field "742" count as close-today
     * and other matching rows as close. Volume fills close-today first, then close, and the rest
     * opens.
     */
    private void splitSpotOrderRecords(PbTradeLocalRecord localRecord) {
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();


        // Legs start at volume "0", so a leg that no row fills is left out by
        // showAutoOrderConfirm.
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        // Split the order into close-today, close and open parts based on current holdings
        JSONObject jHoldStockList = holdStockSnapshot;
        int nPCWTSL = 0;
        int nPJWTSL = 0;
        if (jHoldStockList != null) {
            JSONArray jarrays = (JSONArray) holdStockSnapshot.get("data");
            // A snapshot without a "data" array sends the whole order as the open leg and returns
            // before the allocation below.
            if (jarrays == null) {
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                return;
            }
            boolean bMatchResult = false;
            for (int i = 0; i < jarrays.size(); i++) {
                JSONObject jPosObj = (JSONObject) jarrays.get(i);

                String szStockCode_JY = null;
                String szMarket_JY = null;
                String szMMLB_JY = null;
                String szPosQuantity = null;
                String szPCWTSL = null;

                szStockCode_JY = jPosObj.getAsString("63");
                szMarket_JY = jPosObj.getAsString("54");
                szMMLB_JY = jPosObj.getAsString("112");

                // 卖出对应买仓('0')，买入对应卖仓('1')
                int nWTMMLB = 1;
                // Closing needs the opposite side: a sell order ('1') looks for buy positions (0),
                // and a buy order looks for sell positions (1).
                if (localRecord.mMMLB == '1') {
                    nWTMMLB = 0;
                }

                if (localRecord.mStockCode.equalsIgnoreCase(szStockCode_JY) && localRecord.mMarketCode.equalsIgnoreCase(szMarket_JY)) {
                    int nPosition = szMMLB_JY.charAt(0);

                    // charAt(0) minus 0x30 turns the digit character into its value, so "0" gives
                    // 0 and "1" gives 1.
                    if (nWTMMLB == nPosition - 0x30) {
                        bMatchResult = true;

                        mTradeRecordZDWTPJ.mStockCode = szStockCode_JY;
                        mTradeRecordZDWTPJ.mMarketCode = szMarket_JY;
                        mTradeRecordZDWTPC.mStockCode = szStockCode_JY;
                        mTradeRecordZDWTPC.mMarketCode = szMarket_JY;
                        mTradeRecordZDWT.mStockCode = szStockCode_JY;
                        mTradeRecordZDWT.mMarketCode = szMarket_JY;
                        StringBuffer outBufferMarketId = new StringBuffer();
                        StringBuffer outBufferContractCode = new StringBuffer();
                        int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarket_JY, szStockCode_JY, outBufferMarketId, outBufferContractCode);
                        if (PbGlobalData.getInstance().isXHMarketSuppportJZ(nHQMarketID)) {
                            String szJC = null;
                            szJC = jPosObj.getAsString("742");
                            if (PbTradeData.isJC(szJC)) {
                                float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                                boolean bBuy = (fBSFlag == 0) ? true : false;
                                mTradeRecordZDWTPJ.mWTPrice = localRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                                // 持仓数量
                                szPosQuantity = jPosObj.getAsString("137");
                                // Quantity follows the same "-99999999" rule as the holdings
                                // labels, except that the frozen amount passed to GetDJSL starts
                                // from 0 instead of from field "125".
                                if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = 0;
                                    nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                    int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }
                                    szPosQuantity = PbSTD.IntToString(iCCSL);
                                }
                                //平今交易，数量：今仓
                                szPCWTSL = szPosQuantity;
                                // Each matching row assigns its quantity rather than adding to it,
                                // so when two matching rows fall into the same category the later
                                // row's quantity is the one used.
                                nPJWTSL = (int) PbSTD.StringToValue(szPCWTSL);
                                // The close-today leg carries open/close flag '2' and the close
                                // leg '1', while the open leg keeps the order's own flag.
                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = localRecord.mXWH;
                                mTradeRecordZDWTPJ.mSJType = localRecord.mSJType;
                                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                                mTradeRecordZDWT.mSJType = localRecord.mSJType;

                            } else {
                                float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                                boolean bBuy = (fBSFlag == 0) ? true : false;
                                mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                                // 持仓数量
                                szPosQuantity = jPosObj.getAsString("137");
                                if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = 0;
                                    nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                    int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }
                                    szPosQuantity = PbSTD.IntToString(iCCSL);
                                }
                                szPCWTSL = szPosQuantity;
                                nPCWTSL = (int) PbSTD.StringToValue(szPCWTSL);

                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                                mTradeRecordZDWTPC.mSJType = localRecord.mSJType;
                                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                            }
                        } else {
                            float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                            boolean bBuy = (fBSFlag == 0) ? true : false;
                            mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                            // 持仓数量
                            szPosQuantity = jPosObj.getAsString("137");
                            if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                int nDJSL = 0;
                                nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                if (iCCSL < 0) {
                                    iCCSL = 0;
                                }
                                szPosQuantity = PbSTD.IntToString(iCCSL);
                            }
                            szPCWTSL = szPosQuantity;
                            nPCWTSL = (int) PbSTD.StringToValue(szPCWTSL);

                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = localRecord.mSJType;
                            mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = localRecord.mXWH;
                            mTradeRecordZDWT.mSJType = localRecord.mSJType;
                        }
                    }
                }
            }
            // With no matching position, the whole order becomes the open leg.
            if (!bMatchResult) {
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
            }
        }

        // 总量判断 结果为：平今，平仓，自动(正整数)
        int nTotalWT = (int) PbSTD.StringToValue(localRecord.mWTSL);
        // Allocation with PJ and PC as the close-today and close quantities found: when the total
        // covers both, both are kept and the rest opens (total 8, PJ 2, PC 4 gives 2, 4 and 2
        // open); otherwise close-today is filled first (total 5 gives 2, 3, 0; total 1 gives 1, 0,
        // 0).
        int nPJNum = 0;
        int nPCNum = 0;
        int nZDNum = 0;

        if (nTotalWT >= nPJWTSL + nPCWTSL)
        {
            nZDNum = nTotalWT - (nPJWTSL + nPCWTSL);
            nPCNum = nPCWTSL;
            nPJNum = nPJWTSL;
        }
        else
        {
            if (nTotalWT > nPJWTSL)
            {
                nZDNum = 0;
                nPCNum = nTotalWT - nPJWTSL;
                nPJNum = nPJWTSL;
            }
            else
            {
                nZDNum = 0;
                nPCNum = 0;
                nPJNum = nTotalWT;
            }
        }

        mTradeRecordZDWTPJ.mWTSL = String.valueOf(nPJNum);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(nPCNum);
        mTradeRecordZDWT.mWTSL = String.valueOf(nZDNum);
    }

    /**
     * Same split as splitSpotOrderRecords, but close-today is decided only in markets where
     * PbTradeData.IsTradeMarketSupportPingJin holds: a first character of '1' in field "503" marks
     * the row close-today, and any other value counts it toward the close leg. In other markets
     * every matching row is close.
     */
    private void splitOrderRecords(PbTradeLocalRecord localRecord) {
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();


        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        // Split the order into close-today, close and open parts based on current holdings
        JSONObject jHoldStockList = holdStockSnapshot;
        int nPCWTSL = 0;
        int nPJWTSL = 0;

        if (jHoldStockList != null) {
            JSONArray jarrays = (JSONArray) holdStockSnapshot.get("data");
            if (jarrays == null) {
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                return;
            }
            boolean bMatchResult = false;
            for (int i = 0; i < jarrays.size(); i++) {
                JSONObject jPosObj = (JSONObject) jarrays.get(i);

                String szStockCode_JY = null;
                String szMarket_JY = null;
                String szMMLB_JY = null;
                String szPosQuantity = null;
                String szPCWTSL = null;

                szStockCode_JY = jPosObj.getAsString("63");
                szMarket_JY = jPosObj.getAsString("54");
                szMMLB_JY = jPosObj.getAsString("112");

                // 卖出对应买仓('0')，买入对应卖仓('1')
                int nWTMMLB = 1;
                if (localRecord.mMMLB == '1') {
                    nWTMMLB = 0;
                }

                if (localRecord.mStockCode.equalsIgnoreCase(szStockCode_JY) && localRecord.mMarketCode.equalsIgnoreCase(szMarket_JY)) {
                    int nPosition = szMMLB_JY.charAt(0);

                    if (nWTMMLB == nPosition - 0x30) {
                        bMatchResult = true;

                        mTradeRecordZDWTPJ.mStockCode = szStockCode_JY;
                        mTradeRecordZDWTPJ.mMarketCode = szMarket_JY;
                        mTradeRecordZDWTPC.mStockCode = szStockCode_JY;
                        mTradeRecordZDWTPC.mMarketCode = szMarket_JY;
                        mTradeRecordZDWT.mStockCode = szStockCode_JY;
                        mTradeRecordZDWT.mMarketCode = szMarket_JY;
                        if (PbTradeData.IsTradeMarketSupportPingJin(localRecord.mMarketCode)) {
                            char cJC = '2';
                            String szJC = null;
                            szJC = jPosObj.getAsString("503");

                            // A missing field keeps the default '2', so such a row counts toward
                            // the close leg.
                            if (szJC != null) {
                                cJC = szJC.charAt(0);
                            }
                            // 平今
                            boolean bPJ_ZDPinguCC = (cJC == '1');
                            if (bPJ_ZDPinguCC) {
                                float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                                boolean bBuy = (fBSFlag == 0) ? true : false;
                                mTradeRecordZDWTPJ.mWTPrice = localRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                                // 持仓数量
                                szPosQuantity = jPosObj.getAsString("137");
                                if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = 0;
                                    nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                    int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }
                                    szPosQuantity = PbSTD.IntToString(iCCSL);
                                }
                                //平今交易，数量：今仓
                                szPCWTSL = szPosQuantity;
                                nPJWTSL = (int) PbSTD.StringToValue(szPCWTSL);
                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = localRecord.mXWH;
                                mTradeRecordZDWTPJ.mSJType = localRecord.mSJType;
                                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                            } else {
                                float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                                boolean bBuy = (fBSFlag == 0) ? true : false;
                                mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                                // 持仓数量
                                szPosQuantity = jPosObj.getAsString("137");
                                if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = 0;
                                    nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                    int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                    if (iCCSL < 0) {
                                        iCCSL = 0;
                                    }
                                    szPosQuantity = PbSTD.IntToString(iCCSL);
                                }
                                szPCWTSL = szPosQuantity;
                                nPCWTSL = (int) PbSTD.StringToValue(szPCWTSL);

                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                                mTradeRecordZDWTPC.mSJType = localRecord.mSJType;
                                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                            }
                        } else {
                            float fBSFlag = PbSTD.StringToValue(jPosObj.getAsString("112"));
                            boolean bBuy = (fBSFlag == 0) ? true : false;
                            mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                            // 持仓数量
                            szPosQuantity = jPosObj.getAsString("137");
                            if (szPosQuantity.equalsIgnoreCase("-99999999")) {
                                int nDJSL = 0;
                                nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szStockCode_JY, szMarket_JY, bBuy, nDJSL);
                                int iCCSL = (int) PbSTD.StringToValue(jPosObj.getAsString("135")) - nDJSL;
                                if (iCCSL < 0) {
                                    iCCSL = 0;
                                }
                                szPosQuantity = PbSTD.IntToString(iCCSL);
                            }
                            szPCWTSL = szPosQuantity;
                            nPCWTSL = (int) PbSTD.StringToValue(szPCWTSL);

                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = localRecord.mSJType;
                            mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = localRecord.mXWH;
                            mTradeRecordZDWT.mSJType = localRecord.mSJType;
                        }
                    }
                }
            }
            // With no matching position, the whole order becomes the open leg, as in the spot
            // routine.
            if (!bMatchResult) {
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
            }
        }

        // 总量判断 结果为：平今，平仓，自动(正整数)
        int nTotalWT = (int) PbSTD.StringToValue(localRecord.mWTSL);
        int nPJNum = 0;
        int nPCNum = 0;
        int nZDNum = 0;

        // Same allocation as the spot routine: close-today first, then close, and the rest opens.
        if (nTotalWT >= nPJWTSL + nPCWTSL)
        {
            nZDNum = nTotalWT - (nPJWTSL + nPCWTSL);
            nPCNum = nPCWTSL;
            nPJNum = nPJWTSL;
        }
        else
        {
            if (nTotalWT > nPJWTSL)
            {
                nZDNum = 0;
                nPCNum = nTotalWT - nPJWTSL;
                nPJNum = nPJWTSL;
            }
            else
            {
                nZDNum = 0;
                nPCNum = 0;
                nPJNum = nTotalWT;
            }
        }

        mTradeRecordZDWTPJ.mWTSL = String.valueOf(nPJNum);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(nPCNum);
        mTradeRecordZDWT.mWTSL = String.valueOf(nZDNum);
    }

    // 按拆单数量发送委托
    private void sendLocalRecordOrder(PbTradeLocalRecord localRecord) {
        // Sends one leg record with cid -1 and the leg's side, flag, GDZH, XWH, mBDFlag and
        // mSJType; the split size comes from chaiDanNumMap for the quote record's trade type,
        // which must have an entry because the value is unboxed.
        int nRequestCode = -1;

        String szLoginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
        int nCCSL_CD = chaiDanNumMap.get(szLoginType);

        int nTotalWTSL = PbSTD.StringToInt(localRecord.mWTSL);
        String strMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String strTradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);

        char chTC = PbJYDefine.POBO_TRADE_TC_GFD;
        char chVC = PbJYDefine.POBO_TRADE_VC_AV;

        // Splits only when the size is positive and below the leg volume, so a leg of 7 with size
        // 3 sends 3, 3 and 1. Pieces carry the wtPrice field while the unsplit request carries the
        // leg's own mWTPrice; the direct paths set both to the same value.
        if (nCCSL_CD > 0 && nCCSL_CD < nTotalWTSL) {
            while (nTotalWTSL > 0) {
                int nWT = 0;
                if (nTotalWTSL > nCCSL_CD) {
                    nWT = nCCSL_CD;
                } else {
                    nWT = nTotalWTSL;
                }
                nTotalWTSL -= nWT;

                String szWT = PbSTD.IntToString(nWT);
                nRequestCode = PbJYDataManager.getInstance().Request_WT(-1, receivePageId, receiveRequestPageId, strMarket, strTradeCode,
                        localRecord.mMMLB, localRecord.mKPBZ, szWT, wtPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType, '2', chTC, chVC, '1', "0");

                PbRequestItem pbRequestItem = new PbRequestItem(nRequestCode, szLoginType);
                // Each request is registered with PbQuickTradeManager under the trade type; these
                // codes are not added to mWTRequestCodeArray.
                PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            nRequestCode = PbJYDataManager.getInstance().Request_WT(-1, receivePageId, receiveRequestPageId, strMarket, strTradeCode,
                    localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType, '2', chTC, chVC, '1', "0");

            PbRequestItem pbRequestItem = new PbRequestItem(nRequestCode, szLoginType);
            PbQuickTradeManager.getInstance().addReqItem(pbRequestItem);
        }
    }

    /**
     * Builds the confirmation for the legs with non-zero volume. Each leg sets one bit (4
     * close-today, 2 close, 1 open) and the count picks a three-, two- or one-section layout; the
     * positive button sends exactly the legs shown, in close-today, close, open order. With every
     * leg at 0 no dialog is shown.
     */
    private void showAutoOrderConfirm(PbTradeLocalRecord zdwtTradeData, String strLoginType) {
        // Auto-cancel seconds come from zdcdTimeMap, 10 when the type is missing; only values
        // above 0 are shown as a reminder.
        int nZDCD = 10;
        if (strLoginType != null) {
            Integer zdcdObj = zdcdTimeMap.get(strLoginType);
            if (zdcdObj != null) {
                nZDCD = zdcdObj;
            }
        }

        String szTips1 = "";
        String szTips2 = "";
        String szTips3 = "";
        PbTradeLocalRecord tradeRecord1 = new PbTradeLocalRecord();
        PbTradeLocalRecord tradeRecord2 = new PbTradeLocalRecord();

        // 委托笔数及组合：4-平今，2-平仓，1-自动
        int nOrderCount = 0;
        byte btCount = 0;
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPJ.mWTSL) > 0) { //平今，平仓，自动
            nOrderCount++;
            btCount |= 4;
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWTPC.mWTSL) > 0) {
            nOrderCount++;
            btCount |= 2;
        }
        if ((int) PbSTD.StringToValue(mTradeRecordZDWT.mWTSL) > 0) {
            nOrderCount++;
            btCount |= 1;
        }
        // All three legs are shown, and the positive button sends the shared leg records
        // themselves rather than copies.
        if (nOrderCount == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                szTips1 = PbWordsMapper.share().ss_cash_trade("买入平今");
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
            }

            if (mTradeRecordZDWTPC.mMMLB == '0') {
                szTips2 = PbWordsMapper.share().ss_cash_trade("买入平仓(自动)");
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                szTips2 = PbWordsMapper.share().ss_cash_trade("卖出平仓(自动)");
            }

            if (mTradeRecordZDWT.mMMLB == '0') {
                szTips3 = PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                szTips3 = PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
            }

            if (nZDCD > 0) {
                String strZDCDTime = PbSTD.IntToString(nZDCD);
                confirmDialog.setTimeReminder(strZDCDTime);
            }
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(szTips1).setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(szTips2).setKJZD()
                    .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(szTips3)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendLocalRecordOrder(mTradeRecordZDWTPJ);
                            sendLocalRecordOrder(mTradeRecordZDWTPC);
                            sendLocalRecordOrder(mTradeRecordZDWT);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
        }

        if (nOrderCount == 2) {
            tradeRecord1.clear();
            tradeRecord2.clear();
            // Two legs: the bit pattern picks the pair copied into tradeRecord1 and tradeRecord2
            // (6 is close-today with close, 5 close-today with open, 3 close with open), and the
            // buttons send those copies.
            if (btCount == 6) {
                tradeRecord1.copy(mTradeRecordZDWTPJ);
                tradeRecord2.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("买入平仓(自动)");
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("卖出平仓(自动)");
                }

            } else if (btCount == 5) {
                tradeRecord1.copy(mTradeRecordZDWTPJ);
                tradeRecord2.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
                }

            } else if (btCount == 3) {
                tradeRecord1.copy(mTradeRecordZDWTPC);
                tradeRecord2.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入平仓(自动)");
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平仓(自动)");
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szTips2 = PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
                }
            }

            if (nZDCD > 0) {
                String strZDCDTime = PbSTD.IntToString(nZDCD);
                confirmDialog.setTimeReminder(strZDCDTime);
            }
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, tradeRecord1.mWTPrice, tradeRecord1.mWTSL, null)
                    .setOptionJYLX(szTips1).setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, tradeRecord2.mWTPrice, tradeRecord2.mWTSL)
                    .setOptionJYLX_fs(szTips2)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendLocalRecordOrder(tradeRecord1);
                            sendLocalRecordOrder(tradeRecord2);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();

        }

        // One leg: a pattern of 4, 2 or 1 selects the close-today, close or open leg to copy and
        // send.
        if (nOrderCount == 1) {
            tradeRecord1.clear();
            if (btCount == 4) {
                tradeRecord1.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }
            } else if (btCount == 2) {
                tradeRecord1.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入平仓(自动)");
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出平仓(自动)");
                }
            } else if (btCount == 1) {
                tradeRecord1.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("买入开仓(自动)");
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szTips1 = PbWordsMapper.share().ss_cash_trade("卖出开仓(自动)");
                }
            }

            if (nZDCD > 0) {
                String strZDCDTime = PbSTD.IntToString(nZDCD);
                confirmDialog.setTimeReminder(strZDCDTime);
            }
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, tradeRecord1.mWTPrice, tradeRecord1.mWTSL, null)
                    .setOptionJYLX(szTips1)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendLocalRecordOrder(tradeRecord1);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
        }
    }

    // 刷新自动撤单状态
    public boolean refreshPCRecordStatus() {
        // Walks the day's orders from GetDRWT against PbQuickTradeManager's mZDCDArrays: for a row
        // whose order number (field "65") matches an entry and whose code (field "63") equals
        // contractCode, a status in field "156" that isTradeSucceed accepts clears the entry's
        // isZDCD flag.
        boolean bIsAllFinished = false;
        // An empty entry list returns false at once, before the day's orders are read.
        if (PbQuickTradeManager.getInstance().mZDCDArrays.size() == 0) {
            return bIsAllFinished;
        }
        JSONObject jsonDRWTObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        if (jsonDRWTObject != null) {
            JSONArray jsonArray = (JSONArray) jsonDRWTObject.get("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    String szWTBH = json.getAsString("65");
                    String szContractCode = json.getAsString("63");
                    for (ListIterator<PbEntrustNum> iter = PbQuickTradeManager.getInstance().mZDCDArrays.listIterator(); iter.hasNext(); ) {
                        PbEntrustNum entrustNum = iter.next();
                        // Only the first matching entry per order row is examined; the break moves
                        // on to the next row.
                        if (szWTBH.equals(entrustNum.wtbh) && szContractCode.equals(contractCode)) {
                            String wtZT = json.getAsString("156");
                            if (PbDataTools.isTradeSucceed(wtZT)) {
                                entrustNum.isZDCD = false;
                                if (PbQuickTradeManager.getInstance().mZDCDArrays.size() == 0) {
                                    return true;
                                }
                            } else if (!PbDataTools.isCDStatusEnabled(wtZT)) {
                            }
                            break;
                        }
                    }
                }
            }
        }
        return bIsAllFinished;
    }

    public void setZDCDState(boolean zdcdState) {
        this.zdcdState = zdcdState;
    }

    public boolean getZDCDState() {
        return this.zdcdState;
    }

    public void clear() {
    }

}
