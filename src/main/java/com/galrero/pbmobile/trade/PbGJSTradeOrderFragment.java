package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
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

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "PbGJSTradeOrderFragment";
    public View mView;
    public PbTradeLocalRecord mTradeRecordZDWT, mTradeRecordQBPC,
            mTradeRecordZDWTPC, mTradeRecordZDWTPJ, mTradeRecordKJFS;

    /**
     * The state values are bit flags: stateSeven (0x7) is stateOne | stateTwo | stateFour, so
     * masking against it tests all three low bits at once.
     */
    private final static int stateOne = 0x1;
    private final static int stateTwo = 0x2;
    private final static int stateFour = 0x4;
    private final static int stateSeven = 0x7;

    /**
     * stateEleven (0x0b) equals stateTen (0x0a) | stateOne, so the two differ only in the lowest
     * bit.
     */
    private final static int stateTen = 0x0a;
    private final static int stateEleven = 0x0b;

    /**
     * Position states run from 0 to 3. PC_WUCANGWEI (0) is the value that sets nothing, so a
     * zeroed field starts in that state.
     */
    public final static int PC_WUCANGWEI = 0;
    public final static int PC_BUY = 1;
    public final static int PC_SELL = 2;
    public final static int PC_SUOCANG = 3;

    /**
     * All three of these constants hold 0, so comparing a value against them cannot tell KC, PC
     * and PJ apart.
     */
    public final static int KP_KC = 0;
    public final static int KP_PC = 0;
    public final static int KP_PJ = 0;

    public final static int SEARCH_POP_SCREEN_ITEM_COUNT = 5;
    private final static String chaoYiMarker = "超一";

    public ArrayList<String> mTradeWTBHArray;
    public ArrayList<Integer> mWTRequestCodeArray;
    private boolean isFirstLoad = false;
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    public boolean mbFok = false;
    public boolean mbFak = false;

    private int selectedTabIndex = 0;
    /**
     * These defaults read static compile-time constants declared further down. The instance
     * initializer can use them before their textual position because static finals are set before
     * any instance exists.
     */
    private int defaultBuyOpenCode = Check_XHBuy;
    private int defaultSellOpenCode = Check_YQZD;
    /**
     * The price step and digit count belong together: a step of 0.0001 needs 4 decimals to show. A
     * float cannot hold 0.0001 exactly, so rounding to decimalDigits is needed before a step value
     * is displayed or compared.
     */
    private float priceStep = 0.0001f;
    private int decimalDigits = 4;
    private int amountStep = 1;
    /**
     * -1 lies outside any valid index and marks that nothing is selected yet. The same applies to
     * lastPriceIndex.
     */
    private int currentIndex = -1;
    private int pendingCount = 2;

    public int mViewSwitcherIndex = 1;
    LinearLayout orderLayout;
    private View buyOpenView;

    private boolean isRefreshing = false;

    private TextView maxTextView, availableTextView;

    ViewFlipper viewFlipper;
    /**
     * These position values combine as bits: ALL_IN_CC (3) is BUY_IN_CC (1) | SELL_IN_CC (2).
     * NO_IN_CC (0) sets no bit.
     */
    public static final int ALL_IN_CC = 3;
    public static final int BUY_IN_CC = 1;
    public static final int SELL_IN_CC = 2;
    public static final int NO_IN_CC = 0;
    /**
     * 12 is 0x0C, so it uses bits 4 and 8. Those do not overlap the buy and sell bits and can be
     * combined with them.
     */
    public static final int TodayPast_IN_CC = 12;

    /**
     * View indices run consecutively from 0 to 4. A new view should take the next number so
     * existing indices keep their meaning.
     */
    public static final int VIEW_WD = 0;
    public static final int VIEW_CC = 1;
    public static final int VIEW_KC = 2;
    public static final int VIEW_ZS = 3;
    public static final int VIEW_ZX = 4;

    private char firstSeparatorChar;

    private char kpbzFlag;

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

    private Timer timeoutTimer = null;
    private Timer refreshTimer = null;
    private Timer queryTimer = null;
    private Timer delayTimer = null;
    private RadioGroup orderModeGroup;
    private View priceRowView;
    private RadioButton entrustRadio, holdRadio;
    private View buyRowView;
    private View openRowView;

    private int viewSwitcherStep = 1;

    private TextView maxSellingText;

    private PbModuleObject hqModule;
    private RadioGroup fBuyKPBZRadioGroup;
    private RadioGroup fSellKPBZRadioGroup;

    private View conditionRowView;
    private EditText stopPriceEditText;
    private int accountType;
    private int accountIndex;

    private PbCodeInfo lastOption;
    private int codeListIndex;
    private ArrayList<PbCodeInfo> codeInfoList;

    private PbAlertDialog confirmDialog;

    private PbAutoScaleTextView autoScaleTextView;


    private double latestPrice;

    private ArrayList<PbCJListData> cjListData;
    private ArrayList<PbDealRecord> dealRecords;

    private ArrayList<PbTrendRecord> trendRecords;
    private PbGJSTrendFiveView trendFiveView;
    private PbTrendLineView trendLineView;
    private PbGjsSelfView selfView;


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


    private JSONArray jsonArray;
    private JSONObject jsonRequest, orderJson, positionJson, accountJson, accountJson2;


    private ArrayList<PbTradeZJRecord> zjRecordList;
    private TextView fundTextView, marginTextView, availableLabel, availableText;

    private TextView[] labelViews;

    private TextView[] buyTextViews;
    private PbQHOrderCountKeyBoard countKeyBoard;

    View contentView;

    private TextView addNumViewB;

    public final static int PRICE_MODE_DSJ = 0;

    public final static int PRICE_MODE_ZXJ = 1;

    public final static int PRICE_MODE_GDJ = 2;

    private TextView labelTextView;

    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> filteredSearchItemList;
    private PbAlertDialog alertDialog;
    private Dialog loadingDialog;

    private int[] columnWidths;

    private String marketPriceLabel;

    private ImageView clearButton;

    private boolean chaoYiMode = false;

    /**
     * Buy and sell count modes are kept separately, so changing one side does not reset the other.
     * Both start at 1.
     */
    private int buyCountMode = 1;
    private int sellCountMode = 1;

    private int lastPriceIndex = -1;

    private int buyCountIndex = 0;
    private int sellCountIndex = 0;

    private int pageState = 0;
    private long lastClickTime = 0L;
    private int requestCount = 0;
    /**
     * smallSize is computed only once, when the fragment is constructed. If baseSize is assigned
     * later, smallSize keeps the old value unless it is recomputed too.
     */
    int baseSize = 25;
    // always five less than baseSize
    int smallSize = baseSize - 5;
    private int refreshInterval = 15;
    private int refreshStep = 1;
    private boolean needsRefresh = true;

    /**
     * The check codes occupy 200 to 205 and the button codes 100 to 101. The two ranges do not
     * overlap, so one int can carry either kind without ambiguity.
     */
    public static final int Check_XHBuy = 201;
    public static final int Check_XHSell = 202;
    public static final int Check_XHZd = 200;
    public static final int Check_YQKC = 204;
    public static final int Check_YQPC = 205;
    public static final int Check_YQZD = 203;
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellOpen = 101;

}
