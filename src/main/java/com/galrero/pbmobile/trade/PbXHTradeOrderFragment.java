package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;
    public static final int Check_GPMC = 205;
    public static final int Check_GPMR = 204;
    public static final int Check_QHKC = 201;
    public static final int Check_QHPC = 202;
    public static final int Check_QHPJ = 203;
    /**
     * The check codes 200 to 205 form one range, separate from the 100 and 101 button codes. Each
     * value must stay unique, because the literals below compare against them.
     */
    public static final int Check_QHZD = 200;
    /**
     * The price modes are 0, 1 and 2 in the order DSJ, ZXJ, GDJ. They are declared out of numeric
     * order, so keep each value rather than the line order.
     */
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int PRICE_MODE_ZXJ = 1;
    private static final String CHAOYI_TEXT = "\u8d85\u4e00";
    /**
     * A named float zero, so comparisons against zero use the float type explicitly.
     */
    private static final float ZERO_FLOAT = 0.0F;

    ArrayList<PbStockSearchDataItem> searchResults;
    private TextView fundsAvailableText;
    private TextView fundsBalanceText;
    private TextView fundsMarketValueText;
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
    private JSONObject moneyData;
    private ArrayList<PbTradeZJRecord> zjRecords;
    private TextView fundsTitleText;
    ArrayList<PbStockSearchDataItem> searchCandidates;
    private PbModuleObject moduleObject;
    private PbTradeRequestService tradeRequestService;
    private int pageIndex;
    private int subPageIndex;
    private int[] requestCodes;
    private JSONArray holdStockData;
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
     * The buy/sell and open/close flags are single chars, not ints or strings.
     */
    private char buySellFlag;
    private char openCloseFlag;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private ArrayList<RadioButton> radioButtonList;
    private ArrayList<Integer> checkCodeList;
    private int currentTag;
    private int[] kmslValues;
    private PbCodeInfo selectedCodeInfo;
    private PbAlertDialog confirmDialog;
    ViewFlipper viewFlipper;
    private String availableMoney;
    private String surplusMoney;
    private RadioGroup futuresModeRadioGroup;
    private RadioGroup orderTypeGroup;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public View mView;
    public int mViewSwitcherIndex;
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * These two mode values are instance fields, not static constants. 1000 and 1001 lie outside
     * the 100s button codes and the 200s check codes, so they cannot be mistaken for either.
     */
    private int MODE_FILTER = 1000;
    private int MODE_GEGU = 1001;
    /**
     * This initializer reads MODE_FILTER, so it must stay below the MODE_FILTER and MODE_GEGU
     * declarations. Instance initializers run in source order, and moving it above them would give
     * currentMode 0 instead of 1000.
     */
    private int currentMode = MODE_FILTER;
    /**
     * The literal 2 matches PRICE_MODE_GDJ. It is not tied to that constant, so renumbering the
     * price modes will not change this default on its own.
     */
    private int defaultPriceMode = 2;
    private int currentTab = 1;
    /**
     * The literal 200 matches Check_QHZD. It does not follow that constant if it is renumbered.
     */
    private int buyDirectionCode = 200;
    /**
     * The literal 204 matches Check_GPMR, so the initial check code is the GPMR case. It is
     * written as a literal, not through the constant.
     */
    private int checkCodeCurrent = 204;
    /**
     * These tab indices are blank finals. Java requires every constructor to assign each of them
     * exactly once before it completes.
     */
    private final int tabHolding;
    private final int tabRevocable;
    private final int tabDetail;
    private final int tabTrend;
    private final int tabSelf;
    private final int tabFiveLevel;
    private String[] openCloseNames;
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    private float priceStep;
    private int lastRequestCode;
    private boolean currentPriceStatus;
    int dealRowLimit;
    int dealFilterThreshold;
    private Timer refreshTimer;
    private boolean autoRefreshFlag;
    private Timer holdRefreshTimer;
    /**
     * A timestamp in long, so millisecond clock values fit without overflow.
     */
    private long lastRefreshTime;
    private Timer delayTimer;
    private boolean directReadProfitLoss;
    boolean priceAutoFill;
    PbHandler handler;
    private View.OnClickListener buyClickListener;
    private View.OnClickListener sellClickListener;
}
