/*
 * Draws a minute-by-minute price chart for one trading day or five days, with a volume strip, an
 * optional ccl line, an optional second price series and an optional right-hand panel, and shows a
 * crosshair and popup on long press. Record lists are fetched once from the PbGlobalData
 * singleton, and each later computeLayout and draw reads them again. updateData must run before
 * updateAllView, because TrendView.computeLayout reads totalMinutes and lastBasePrice to build
 * xScale, yScale and the label range that onDraw uses. Touches pass through onTouch to a
 * GestureDetector: a long press sets the static touch_mode, and later moves map the finger x to
 * selectedIndex and redraw. The outer view and the inner TrendView share selectedIndex, touchY,
 * popSide and the plot bounds; TrendView writes the geometry and reads the selection.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds a horizontal row with the chart column (legend row above a TrendView) and, when showRight
 * is set, a Pb_Ctrl_Trend_RightPanel. The popup view and the screen-switch button are added
 * straight onto this FrameLayout as extra children, so they can be placed with setX and setY over
 * the chart.
 */
public class PbTrendLineView extends FrameLayout implements View.OnTouchListener {
    public final static String TAG = "PbTrendLineView";

    public final static int TOUCH_MODE_ZOOM = 1;
    public final static int TOUCH_MODE_LONG_PRESS = 2;
    public final static int TOUCH_MODE_SCROLL = 3;

    /**
     * Static, so one value is shared by every instance of this view. The gesture listener sets it
     * to TOUCH_MODE_LONG_PRESS, and onTouch resets it to -1 when the finger lifts.
     */
    public static int touch_mode;

    private Context context;

    public PbGlobalData mMyApp;
    public TrendView mTrendView;
    TextView popDateText;
    TextView popTimeText;
    TextView popPriceText;
    TextView popAverageText;
    TextView popChangeText;
    TextView popTurnoverText;
    TextView popHoldText;
    TextView   popAmountText;
    View     popHoldRow;
    View     popAmountRow;
    /**
     * True while the popup is attached. updateAllView refills the popup while it is set, and
     * drawRule draws the crosshair only while it is set.
     */
    public boolean mPopinfoFlag;

    private boolean showRight = true;
    private boolean fiveDayMode = false;
    private boolean detailMode = false;
    private boolean showStock = false;

    /**
     * Record last shown in the popup; drawRule reuses it for the left price tag, so the tag and
     * the popup show the same price.
     */
    private PbTrendRecord popRecord;

    /**
     * Index into trendRecords, or into fiveDayTrendRecords in five-day mode. It is -1 when the
     * active list is empty, so each reader checks it against the list size before use.
     */
    private int selectedIndex;

    /**
     * Copies of TrendView.plotRightX and plotLeftX, written by computeLayout; they stay -1 until
     * the first computeLayout call.
     */
    private int plotRightBound = -1;
    private int plotLeftBound = -1;
    /**
     * Number of minute slots per trading day on the x axis; 241 is used until updateData derives
     * it from the trade fields.
     */
    private int totalMinutes = 241;
    /**
     * Outer dot size in pixels, 28 each way; moveDot subtracts half of it to centre the dot on a
     * point.
     */
    private int dotWidth = 0x1c;
    private int dotHeight = 0x1c;

    /**
     * Gap in pixels between the screen-switch button and the plot edges, applied on both axes by
     * positionScreenButton.
     */
    private final int edgeMargin =
            (int) getResources().getDimension(R.dimen.pb_hq_pixel14);

    private final int maxTicks = 16;

    private final float zeroValue = 0.0f;

    /**
     * Duration in milliseconds of one pulse of the dot animation.
     */
    private final long pulseDuration = 1555L;

    /**
     * Digit budget passed to the PbViewTools volume and amount formatters, both for the popup
     * fields and for the volume scale label.
     */
    private final int volumeDigits = 6;

    private final static int modeOne = 1;

    private final static int modeTwo = 2;
    private boolean flagU = false;
    public ImageButton mIb_screenSwitch;
    /**
     * Set through setQhQqTrendHide. initViews runs before it can be set, so computeLayout hides
     * the legend row again on every layout while it is true.
     */
    private boolean hideTrendText = false;

    private DisplayMetrics screenMetrics;
    private LinearLayout trendContainer;
    public LinearLayout layoutTrendText;
    private LinearLayout mainLayout;

    /**
     * Lists obtained from PbGlobalData in initData. computeLayout writes filled-in average values
     * back into their records, so other readers of the same records see those values.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * The only one of these lists created by this view; computeLayout clears and refills it from
     * fiveDayTrendLists in five-day mode.
     */
    private ArrayList<PbTrendRecord> fiveDayTrendRecords;
    private ArrayList<Integer> fiveDayDates;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbTrendRecord> stockTrendRecords;
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;

    /**
     * Main instrument, set by updateData; updateTrend draws nothing while it is null.
     */
    private PbStockRecord stockRecord;
    /**
     * Second instrument whose line is overlaid when showStock is set; it is scaled against its own
     * last close and its own stockYScale, not against lastBasePrice.
     */
    private PbStockRecord secondStockRecord;

    private LinearLayout.LayoutParams trendLayoutParams;
    private LinearLayout.LayoutParams rightLayoutParams;
    private Pb_Ctrl_Trend_RightPanel rightPanel;
    private GestureDetector gestureDetector;

    private FrameLayout.LayoutParams innerDotParams;
    private FrameLayout.LayoutParams outerDotParams;
    /**
     * Reference price from PbDataTools.getLastBasePrice; the price line, the average line, the
     * left price labels and the right percent labels are all measured from it.
     */
    private int lastBasePrice;
    private FrameLayout dotLayout;
    private ImageView dotOuterView;
    private ImageView dotInnerView;
    private AnimationSet dotAnimationSet;
    /**
     * Y of the horizontal crosshair line. The long-press and move handlers first store the finger
     * y here, then replace it with the y of the selected record's price when that record exists.
     */
    private int touchY;
    private View popView;
    private final int popWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
    /**
     * Side the popup hugs: 1 puts it at the left plot edge and 2 at the right. It is 0 before any
     * long press, and PopupInfo then leaves the popup x unchanged.
     */
    private int popSide = 0;
    /**
     * Subtracted from the touch y in onTouchLine before its hit tests against the price area and
     * the volume strip.
     */
    private int touchOffsetY;
    /**
     * When true, the popup shows the amount row and hides the ccl row; when false, the reverse.
     * Set through setShowCJE.
     */
    boolean showAmount;

    /**
     * Field initializers have already run when this body starts, so the assignment to
     * landscapeSwitchEnabled here replaces its default true before initViews decides whether to
     * create the switch button. initData must come before initViews, which reads screenMetrics;
     * the gesture detector is created last, and touch handling is switched on last.
     */
    public PbTrendLineView(Context context, boolean showRight, boolean showStock, boolean detailMode, boolean enablePortraitMode) {
        super(context);
        this.showRight = showRight;
        this.context = context;
        this.showStock = showStock;
        landscapeSwitchEnabled = enablePortraitMode;
        this.detailMode = detailMode;
        initData(this.context);
        initViews(this.context);
        gestureDetector = new GestureDetector(context, new PbGestureListener());
        setTouchEnable(true);
    }

    /**
     * Enabling makes the view clickable and routes its touches to onTouch. Disabling removes the
     * listener, which also stops long press and double tap, since the GestureDetector is fed only
     * from onTouch.
     */
    public void setTouchEnable(boolean touchEnable) {
        if (touchEnable) {
            setClickable(true);
            setOnTouchListener(this);
        } else {
            setClickable(false);
            setOnTouchListener(null);
        }
    }

    /**
     * Only stores the flags. Call updateAllView afterwards so computeLayout rebuilds xScale (five
     * day widths in five-day mode) and the flat five-day list.
     */
    public void setParams(boolean fiveDayMode, boolean showStock) {
        this.fiveDayMode = fiveDayMode;
        this.showStock = showStock;
    }

    /**
     * Only stores the flag; it takes effect at the next computeLayout.
     */
    public void setQhQqTrendHide(boolean hide) {
        hideTrendText = hide;
    }

    /**
     * Rebuilds the row with only the chart column, dropping the right panel. The column matches
     * the parent width and keeps the height stored in trendLayoutParams, which initViews sets to
     * -1 (match parent).
     */
    public void setHightWidth() {
        mainLayout.removeAllViews();
        int trendHeight = trendLayoutParams.height;
        FrameLayout.LayoutParams trendParams = new FrameLayout.LayoutParams(-1, trendHeight);
        mainLayout.addView(trendContainer, trendParams);
    }

    /**
     * Rebuilds the row with the chart at 70% and the right panel at 30% of the screen width; on a
     * 1080-pixel screen that is 756 and 324 pixels. rightPanel is created only when the view was
     * built with showRight, so that is a precondition here.
     */
    public void setADD() {
        mainLayout.removeAllViews();
        int leftWidth = screenMetrics.widthPixels * 7 / 10;
        int rightWidth = screenMetrics.widthPixels * 3 / 10;
        trendLayoutParams.width = leftWidth;
        rightLayoutParams.width = rightWidth;
        mainLayout.addView(trendContainer, trendLayoutParams);
        mainLayout.addView(rightPanel, rightLayoutParams);
    }

    /**
     * Stores whatever lists PbGlobalData returns for trend, deal, second-series and five-day data.
     * fiveDayTrendRecords starts empty; computeLayout fills it.
     */
    private void initData(Context context) {
        mMyApp = PbGlobalData.getInstance();
        screenMetrics = PbViewTools.getScreenSize(context);
        dealRecords = mMyApp.getDealDataArray();
        trendRecords = mMyApp.getTrendDataArray();
        fiveDayTrendRecords = new ArrayList<>();
        fiveDayDates = mMyApp.getTrendDateFive();
        stockTrendRecords = mMyApp.getTrendStockDataArray();
        fiveDayTrendLists = mMyApp.getTrendDataArrayFive();
    }

    /**
     * Builds the chart column: a legend row with two marker images and grey labels, then the
     * TrendView. Next to the right panel the column takes 68% of the screen width when showRight
     * is set; otherwise it fills the width. The switch button is created only when
     * landscapeSwitchEnabled is true, and TrendView's onLayout positions it later.
     */
    private void initViews(Context context) {
        FrameLayout container = new FrameLayout(context);
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        trendContainer = new LinearLayout(context);
        trendContainer.setOrientation(LinearLayout.VERTICAL);
        layoutTrendText = new LinearLayout(context);
        layoutTrendText.setOrientation(LinearLayout.HORIZONTAL);
        layoutTrendText.setGravity(Gravity.CENTER_VERTICAL);
        layoutTrendText.setPadding(5, 0, 0, 0);
        // setTextSize(float) takes scaled-pixel units rather than raw pixels, so the dimension is
        // converted with px2dip first.
        float trendTextSize =
                PbViewTools.px2dip(context, getResources().getDimension(R.dimen.pb_screen_F));
        ImageView optionLine1 = new ImageView(context);
        optionLine1.setBackgroundResource(R.drawable.pb_point01);
        optionLine1.setPadding(5, 2, 2, 2);
        layoutTrendText.addView(optionLine1);
        TextView optionText = new TextView(context);
        optionText.setTextColor(Color.GRAY);
        optionText.setText("期权走势");
        optionText.setTextSize(trendTextSize);
        optionText.setPadding(0, 0, 10, 0);
        layoutTrendText.addView(optionText);
        ImageView stockLine2 = new ImageView(context);
        stockLine2.setBackgroundResource(R.drawable.pb_point02);
        stockLine2.setPadding(2, 2, 2, 2);
        layoutTrendText.addView(stockLine2);
        TextView stockText = new TextView(context);
        stockText.setTextColor(Color.GRAY);
        stockText.setTextSize(trendTextSize);
        stockText.setText("正股走势");
        layoutTrendText.addView(stockText);
        layoutTrendText.setVisibility(VISIBLE);
        trendContainer.addView(layoutTrendText);
        // At construction hideTrendText still holds its default false, so here only showStock
        // decides whether the legend stays visible.
        if (hideTrendText || !showStock) {
            if (layoutTrendText == null) {
                return;
            }

            layoutTrendText.setVisibility(GONE);
        }

        mTrendView = new TrendView(context);
        trendContainer.addView(mTrendView);
        // Both parameter sets start at zero size, are sized below, and are reused by setADD and
        // setHightWidth.
        trendLayoutParams = new LinearLayout.LayoutParams(0, 0);
        rightLayoutParams = new LinearLayout.LayoutParams(0, 0);

        if (showRight) {
            // On a 1080-pixel-wide screen the int casts give 734 and 345 pixels.
            trendLayoutParams.width = (int) (screenMetrics.widthPixels * 0.68);
            trendLayoutParams.height = -1;
            rightLayoutParams.width = (int) (screenMetrics.widthPixels * 0.32);
            rightLayoutParams.height = -1;
            mainLayout.addView(trendContainer, trendLayoutParams);
            rightPanel = new Pb_Ctrl_Trend_RightPanel(context);
            mainLayout.addView(rightPanel, rightLayoutParams);
        } else {
            if (detailMode) {
                trendLayoutParams.width = -1;
            } else {
                trendLayoutParams.width = -1;
            }

            trendLayoutParams.height = -1;
            rightLayoutParams.width = 0;
            rightLayoutParams.height = 0;
            mainLayout.addView(trendContainer, trendLayoutParams);
        }

        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(-1, -1);
        container.addView(mainLayout, mainParams);
        addView(container);
        if (landscapeSwitchEnabled) {
            mIb_screenSwitch = new ImageButton(context);
            mIb_screenSwitch.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
            mIb_screenSwitch.setId(R.id.trend_switch_btn);
            // -2 is WRAP_CONTENT. The button's real position is set by positionScreenButton once
            // TrendView has been laid out and measured.
            FrameLayout.LayoutParams switchParams =
                    new FrameLayout.LayoutParams(-2, -2);
            addView(mIb_screenSwitch, switchParams);
        }
    }

    /**
     * These delegates need rightPanel, which exists only when the view was built with showRight.
     */
    public void goneDetail() {
        rightPanel.goneMingXi();
    }

    public void goneFive() {
        rightPanel.goneFive();
    }

    public void visibleFive() {
        rightPanel.visibleFive();
    }

    /**
     * A null record is ignored; otherwise it is passed on to the right panel.
     */
    public void setWuDangNum(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            rightPanel.setWuDangNum(stockRecord);
        }
    }

    /**
     * Sums the minutes of every trade field from Start and End and adds one, so the first and the
     * last minute both get a slot: two fields of 120 minutes give 241 slots. A sum of zero or less
     * falls back to 241. lastBasePrice is refreshed here too, so call this before updateAllView.
     */
    public void updateData(PbStockRecord stockRecord, PbStockRecord stockRecord2) {
        this.stockRecord = stockRecord;
        this.secondStockRecord = stockRecord2;

        if (this.stockRecord != null) {
            totalMinutes = 0;

            // TradeFields bounds the loop, so Start and End must hold at least that many entries.
            for (int i = 0; i < this.stockRecord.TradeFields; i++) {
                totalMinutes += PbSTD.getMinutes(this.stockRecord.Start[i],
                        this.stockRecord.End[i]);
            }
        }

        this.totalMinutes = totalMinutes <= 0 ? 241 : totalMinutes + 1;
        lastBasePrice = PbDataTools.getLastBasePrice(this.stockRecord);
    }

    /**
     * The onTouch method in this class does not route events here; callers pass tap events in
     * themselves.
     */
    public void onTouchLine(MotionEvent event) {
        mTrendView.onTouchLine(event);
    }

    /**
     * Called from the gesture listener's onLongPress after touch_mode has been set.
     */
    private void longPressAt(MotionEvent event) {
        mTrendView.onLongPressLine(event);
    }

    /**
     * Called from onTouch for each ACTION_MOVE while touch_mode is the long-press mode.
     */
    private void moveTouchLine(MotionEvent event) {
        mTrendView.onMoveLine(event);
    }

    /**
     * Recomputes the geometry and redraws the chart, hands the mode to the right panel when it is
     * shown, and refills the popup while one is showing, so its values follow new data.
     */
    public void updateAllView(int mode) {
        if (mTrendView != null) {
            mTrendView.updateAllView();
        }

        if (showRight && rightPanel != null) {
            rightPanel.updateData(stockRecord, dealRecords, mode);
        }

        if (mPopinfoFlag) {
            PopupInfo();
        }
    }

    /**
     * Shorthand that passes mode 4 to the right panel.
     */
    public void updateAllView() {
        updateAllView(4);
    }

    /**
     * landscapeSwitchEnabled decides whether the switch button and the double-tap switch exist at
     * all; landscapeSwitchAllowed starts true and is turned off by disableLandscapeSwitch.
     */
    private boolean landscapeSwitchEnabled = true;
    private boolean landscapeSwitchAllowed = true;

    /**
     * Hides the switch button and makes openLandscapeDetail return at once. The button exists only
     * when the view was built with the switch enabled.
     */
    public void disableLandscapeSwitch() {
        mIb_screenSwitch.setVisibility(GONE);
        landscapeSwitchAllowed = false;
    }

    /**
     * Detaches and forgets the popup and clears mPopinfoFlag, which also stops drawRule from
     * drawing the crosshair. needUpdate asks TrendView to redraw at once. With no popup it returns
     * without touching the flag.
     */
    private void removePopView(boolean needUpdate) {
        if (popView == null) {
            return;
        }

        if (popView.getParent() != null) {
            removeView(popView);
        }

        popView = null;
        mPopinfoFlag = false;

        if (needUpdate && mTrendView != null) {
            mTrendView.invalidate();
        }
    }

    public int getCurrentSelectIndex() {
        return selectedIndex;
    }

    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

    /**
     * Checks selectedIndex against the list for the current mode and removes the popup when it is
     * out of range, for example -1 with an empty list. Otherwise it inflates the popup the first
     * time only, fills it, and places it at the top of the plot on the side set by setPopPosition.
     */
    public void PopupInfo() {
        if (fiveDayMode) {
            if (selectedIndex < 0 || selectedIndex >= fiveDayTrendRecords.size()) {
                PbLog.d(TAG, "PopupInfo--->DismissInfo");
                removePopView(false);
                return;
            }
        } else {
            if (selectedIndex < 0 || selectedIndex >= trendRecords.size()) {
                PbLog.d(TAG, "PopupInfo--->DismissInfo");
                removePopView(false);
                return;
            }
        }

        // The popup is inflated once and kept attached; later calls only refill and move it.
        if (popView == null) {
            popView = View.inflate(context, R.layout.pb_hq_detail_pop_trendline_info, null);
            LayoutParams params = new LayoutParams(popWidth, -2);
            addView(popView, params);
        }

        updatePopContent();
        int topOffset = 0;

        // The popup is a child of this FrameLayout, but plot coordinates are relative to
        // TrendView, which sits below the legend row, so the legend height is added while the
        // legend is shown.
        if (showStock) {
            topOffset = layoutTrendText.getMeasuredHeight();
        }

        // popSide 1 means the finger is right of centre, so the popup goes to the left edge. Side
        // 2 right-aligns it: plotRightX 700 and popWidth 260 give x 440.
        if (popSide == 1) {
            popView.setX(mTrendView.plotLeftX);
        } else if (popSide == 2 && popWidth != 0) {
            popView.setX(mTrendView.plotRightX - popWidth);
        }

        popView.setY(topOffset + mTrendView.plotTopY);
        mPopinfoFlag = true;
    }

    /**
     * Fills the popup from the selected record. It returns without changing any view when
     * trendRecords is null, in either mode, or when the index is outside the active list. The
     * record is also kept in popRecord for drawRule.
     */
    private void updatePopContent() {
        ArrayList<PbTrendRecord> tickData;

        if (trendRecords == null) {
            return;
        } else if (fiveDayMode) {
            if (selectedIndex < 0) {
                return;
            } else if (selectedIndex >= fiveDayTrendRecords.size()) {
                return;
            }

            tickData = fiveDayTrendRecords;
        } else {
            if (selectedIndex < 0) {
                return;
            } else if (selectedIndex >= trendRecords.size()) {
                return;
            }

            tickData = trendRecords;
        }

        String dateStr = "";
        String timeStr = "";
        popRecord = tickData.get(selectedIndex);
        String strDate = PbSTD.getDateSringyyyymmdd(popRecord.date);
        String temp_date = "";

        // The last four characters of PbSTD's date string are split into two pairs joined by a
        // dash, so a string ending in abcd is shown as ab-cd; a string shorter than four
        // characters leaves both parts empty and shows only the dash.
        if (strDate.length() >= 4) {
            temp_date = strDate.substring(strDate.length() - 4, strDate.length());
        }

        String head;

        if (temp_date.length() >= 2) {
            head = temp_date.substring(0, temp_date.length() - 2);
            dateStr = head;
            head = temp_date.substring(temp_date.length() - 2, temp_date.length());
            timeStr = head;
        }

        timeStr = dateStr + "-" + timeStr;
        String strTime = PbSTD.getTimeSringhhmm(popRecord.time);
        popDateText = (TextView) popView.findViewById(R.id.pop_kline_date);
        popTimeText = (TextView) popView.findViewById(R.id.pop_kline_time);
        popDateText.setText(timeStr);
        popTimeText.setText(strTime);
        // Prices are formatted with the instrument's decimal count and rate. The price and average
        // colours both compare the record's current price with nLastClear, not the average itself.
        String priceQ = PbViewTools.getStringByPrice(popRecord.now, stockRecord.HQRecord.nLastPrice,
                stockRecord.PriceDecimal, stockRecord.PriceRate);
        popPriceText = (TextView) popView.findViewById(R.id.pop_trendLine_price);
        popPriceText.setTextColor(PbViewTools.getPopColor(popRecord.now, stockRecord.HQRecord.nLastClear));
        popPriceText.setText(priceQ);
        String strAverage = PbViewTools.getStringByPrice(popRecord.average, stockRecord.HQRecord.nLastPrice,
                stockRecord.PriceDecimal, stockRecord.PriceRate);
        popAverageText = (TextView) popView.findViewById(R.id.pop_trendLine_average);
        popAverageText.setTextColor(PbViewTools.getPopColor(popRecord.now, stockRecord.HQRecord.nLastClear));
        popAverageText.setText(strAverage);
        // The change uses the same base as the chart, getLastBasePrice. A plus sign is added only
        // for a positive change; zero and negative values keep the formatter's output.
        int nLastClear = PbDataTools.getLastBasePrice(stockRecord);
        String up_down = PbViewTools.getZDF(popRecord.now - nLastClear, nLastClear, 1, true, true);

        if (popRecord.now - nLastClear > 0) {
            up_down = "+" + up_down;
        }

        popChangeText = (TextView) popView.findViewById(R.id.pop_trendLine_down);
        popChangeText.setTextColor(PbViewTools.getPopColor(popRecord.now, nLastClear));
        popChangeText.setText(up_down);
        String volume = PbViewTools.getStringByVolume((long) popRecord.volume, stockRecord.MarketID,
                stockRecord.VolUnit, volumeDigits, false, false);
        popTurnoverText = (TextView) popView.findViewById(R.id.pop_trendLine_turnover);
        popTurnoverText.setText(volume);
        // The ccl row and the amount row are both filled on every call; showAmount then decides
        // which of the two is visible.
        this.popHoldRow = popView.findViewById(R.id.ll_popinof_cc);
        this.popAmountRow = popView.findViewById(R.id.ll_popinof_cje);
        String holdNum = PbViewTools.getStringByAmount((long) popRecord.ccl, stockRecord.MarketID,
                1, volumeDigits, false, false);
        popHoldText = (TextView) popView.findViewById(R.id.pop_trendLine_hold);
        popHoldText.setText(holdNum);
        String turnover = PbViewTools.getStringByAmount((long) popRecord.amount,
                stockRecord.MarketID, 1,
                volumeDigits, false, true);
        popAmountText = (TextView) popView.findViewById(R.id.pop_trendLine_cje);
        popAmountText.setText(turnover);

        if (showAmount) {
            popAmountRow.setVisibility(VISIBLE);
            popHoldRow.setVisibility(GONE);
        } else {
            popHoldRow.setVisibility(VISIBLE);
            popAmountRow.setVisibility(GONE);
        }
    }

    public void setShowCJE(boolean show) {
        showAmount = show;
    }

    /**
     * Static colour helper. A zero price against a non-zero base returns white. A price above the
     * base returns the first colour literal, one below it the second, and an equal price
     * PbColorConstants.PRICE_EQUAL. For example nowPrice 1050 against lastClear 1000 returns the
     * first literal, and 0 against 0 returns PRICE_EQUAL.
     */
    public static int getColor(int nowPrice, int lastClear) {
        int priceColor = PbColorConstants.PRICE_EQUAL;
        String def = "";

        if (nowPrice == 0 && lastClear != 0) {
            def = "#ffffff";
            return Color.parseColor(def);
        }

        if (nowPrice > lastClear) {
            def = "#fe0000";
        } else if (nowPrice < lastClear) {
            def = "#00ff41";
        } else {
            return priceColor;
        }

        return Color.parseColor(def);
    }

    /**
     * Maps a touch x to a record index: pixels from plotLeftBound divided by xScale, truncated.
     * With plotLeftBound 6, xScale 2.0 and touchX 207, selectPos is 100.5 and the index is 100. A
     * position outside the list selects the last record, which is -1 for an empty list.
     */
    private void updateSelectIndex(int touchX) {
        double selectPos = ((double) (touchX - plotLeftBound)) / mTrendView.xScale;
        int selectedIndex;

        // Days are right-aligned in five equal slots, so the slots of missing days are subtracted
        // first. With xScale 0.4, totalMinutes 241, three days loaded and touchX 400, selectPos is
        // 985 minus 482, giving index 503.
        if (fiveDayMode) {
            selectPos -= totalMinutes * (5 - fiveDayTrendLists.size());

            if (selectPos >= 0.0 && selectPos < fiveDayTrendRecords.size()) {
                selectedIndex = (int) selectPos;
            } else {
                selectedIndex = fiveDayTrendRecords.size() - 1;
            }
        } else {
            if (selectPos >= 0.0 && selectPos < trendRecords.size()) {
                selectedIndex = (int) selectPos;
            } else {
                selectedIndex = trendRecords.size() - 1;
            }
        }

        this.selectedIndex = selectedIndex;
    }

    /**
     * Builds a pulsing dot overlay. A scale from zero to full size around the centre and a fade of
     * alpha from 1 to 0.3 repeat forever over pulseDuration. The dot is added to trendContainer
     * invisible, and setDotShown later shows it and restarts the animation. If a dot is already
     * attached, it returns without building another.
     */
    @Deprecated
    private void showDotAnimation() {
        if (dotLayout != null && dotLayout.getParent() != null) {
            return;
        }

        dotOuterView = new ImageView(context);
        dotInnerView = new ImageView(context);
        GradientDrawable innerDraw = new GradientDrawable();
        innerDraw.setShape(GradientDrawable.OVAL);
        innerDraw.setColor(getResources().getColor(R.color.pb_color2));
        GradientDrawable outerDraw = new GradientDrawable();
        outerDraw.setShape(GradientDrawable.OVAL);
        outerDraw.setColor(getResources().getColor(R.color.pb_color2));

        // setBackground exists only from API 16, so older platforms use the older setter.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            dotOuterView.setBackgroundDrawable(outerDraw);
            //noinspection deprecation
            dotInnerView.setBackgroundDrawable(innerDraw);
        } else {
            dotOuterView.setBackground(outerDraw);
            dotInnerView.setBackground(innerDraw);
        }

        innerDotParams = new FrameLayout.LayoutParams(16, 16);
        outerDotParams = new FrameLayout.LayoutParams(dotWidth, dotHeight);
        innerDotParams.gravity = Gravity.CENTER;
        outerDotParams.gravity = Gravity.CENTER;
        dotLayout = new FrameLayout(context);
        dotLayout.addView(dotOuterView, innerDotParams);
        dotLayout.addView(dotInnerView, outerDotParams);
        // The pivot arguments of 1 select Animation.RELATIVE_TO_SELF, so both pivots at 0.5 scale
        // the dot around its own centre.
        ScaleAnimation scaleAnim = new ScaleAnimation(zeroValue, 1.0f, zeroValue, 1.0f, 1, 0.5f, 1,
                0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
        scaleAnim.setRepeatCount(-1);
        alphaAnim.setRepeatCount(-1);
        dotAnimationSet = new AnimationSet(true);
        dotAnimationSet.addAnimation(scaleAnim);
        dotAnimationSet.addAnimation(alphaAnim);
        dotAnimationSet.setInterpolator(new DecelerateInterpolator());
        dotAnimationSet.setFillAfter(false);
        dotAnimationSet.setDuration(pulseDuration);
        FrameLayout.LayoutParams dotParams =
                new FrameLayout.LayoutParams(-2, -2);
        trendContainer.addView(dotLayout, dotParams);
        dotLayout.setVisibility(INVISIBLE);
        dotInnerView.startAnimation(dotAnimationSet);
    }

    /**
     * Formats the current wall-clock time as HHmm and parses it to an int, so 9:45 becomes 945,
     * before handing it to PbKDateTools.IsInTradeTime together with the instrument.
     */
    private boolean isInTradeTime() {
        final String TIME_FORMAT = "HHmm";
        final SimpleDateFormat timeFormatter = new SimpleDateFormat(TIME_FORMAT);
        int currentTime = Integer.parseInt(timeFormatter.format(new Date()));
        return PbKDateTools.IsInTradeTime(currentTime, stockRecord);
    }

    /**
     * Detaches the dot from trendContainer and drops the reference, so showDotAnimation builds a
     * fresh one next time.
     */
    public void removeLastestView() {
        if (trendContainer == null) {
            return;
        }

        if (dotLayout == null) {
            return;
        }

        if (dotLayout.getParent() != null) {
            trendContainer.removeView(dotLayout);
        }

        dotLayout = null;
    }

    /**
     * Does nothing unless a dot is attached. Showing acts only when the dot is hidden or
     * invisible, so repeated calls do not restart the animation on every move.
     */
    private void setDotShown(boolean shown) {
        if (dotLayout == null) {
            return;
        } else if (dotLayout.getParent() == null) {
            return;
        } else {
            if (!shown) {
                dotLayout.setVisibility(GONE);
            } else if (shown && dotAnimationSet != null) {
                if (dotLayout.getVisibility() == GONE || dotLayout.getVisibility() == INVISIBLE) {
                    dotLayout.setVisibility(VISIBLE);
                    dotInnerView.startAnimation(dotAnimationSet);
                }
            }
        }
    }

    /**
     * Centres the dot on the point by subtracting half its size, then clamps it into the plot
     * bounds; for dotX 100 and dotWidth 28 the left edge goes to 86. It moves the dot only while
     * isInTradeTime returns true.
     */
    @Deprecated
    private void moveDot(double dotX, double dotY) {
        if (dotLayout == null) {
            return;
        } else if (dotLayout.getParent() == null) {
            return;
        } else if (!isInTradeTime()) {
            return;
        }

        int adjustedX = (int) (dotX - dotWidth / 2);
        int adjustedY = (int) (dotY - dotHeight / 2);

        if (adjustedX < plotLeftBound) {
            adjustedX = plotLeftBound;
        }

        if (adjustedX > plotRightBound) {
            adjustedX = plotRightBound;
        }

        if (adjustedY < mTrendView.plotTopY) {
            adjustedY = mTrendView.plotTopY;
        }

        if (adjustedY > mTrendView.plotBottomY) {
            adjustedY = mTrendView.plotBottomY;
        }

        dotLayout.setX(adjustedX);
        dotLayout.setY(adjustedY);
        setDotShown(true);
    }

    /**
     * Places the switch button so its right edge is edgeMargin left of the given x and its top
     * edgeMargin below the given y, plus the legend height while the legend is shown. onLayout
     * passes plotRightX and volumePlotTop, which puts the button at the top-right corner of the
     * volume strip. It uses the button's measured width, so it has to run after a measure pass.
     */
    private void positionScreenButton(int left, int y) {
        int screenLeft = left - mIb_screenSwitch.getMeasuredWidth() - edgeMargin;
        int screenTop = y + edgeMargin;

        if (showStock) {
            screenTop += layoutTrendText.getMeasuredHeight();
        }

        mIb_screenSwitch.setX(screenLeft);
        mIb_screenSwitch.setY(screenTop);
    }

    /**
     * Does mode bookkeeping first, then hands every event to the GestureDetector and returns its
     * result. When a second finger lifts, zoom mode ends; when the last finger lifts, long-press
     * mode ends.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_UP:
            if (touch_mode == TOUCH_MODE_ZOOM) {
                touch_mode = -1;
            }

            break;

        // Lifting the finger after a long press removes the popup and redraws, so the crosshair
        // disappears with it.
        case MotionEvent.ACTION_UP:
            if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                removePopView(true);
            }

            touch_mode = -1;
            break;

        case MotionEvent.ACTION_MOVE:
            // During a long press the parent is asked not to intercept, so a scrolling container
            // does not take over the drag while the crosshair follows the finger.
            if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                requestDisallowInterceptTouchEvent(true);
                moveTouchLine(event);
            }

            break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Opens the landscape detail screen for the current instrument, passing market, code, group
     * flag and view type 2, with request code 1. The cast needs an Activity context, which
     * onDoubleTap checks before calling; stockRecord must already be set.
     */
    private void openLandscapeDetail() {
        if (!landscapeSwitchAllowed) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", 2);
        intent.setClass(context, PbLandscapeDetailActivity.class);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Only long press and double tap add behaviour; fling and scroll keep the base results. After
     * a long press, onTouch's move handling tracks the finger.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Set before longPressAt, so onTouch treats the following ACTION_MOVE and ACTION_UP
            // events as part of the long press.
            touch_mode = TOUCH_MODE_LONG_PRESS;
            longPressAt(e);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // All three checks must pass: an Activity context for the cast in openLandscapeDetail,
            // a switch created at construction, and no later disableLandscapeSwitch.
            if (context instanceof Activity && landscapeSwitchEnabled && landscapeSwitchAllowed) {
                openLandscapeDetail();
            }

            return super.onDoubleTap(e);
        }
    }

    /**
     * Inner view that holds all chart geometry and painting. computeLayout turns the view
     * rectangle and the data into pixel scales. onDraw then paints the frame, price lines, volume
     * bars, the optional ccl line and the crosshair in that order, so later layers cover earlier
     * ones.
     */
    public class TrendView extends View {
        private final float fontSize = getResources().getDimension(R.dimen.pb_font_14);

        Rect stockRect;
        Paint textPaint;
        Paint linePaint;
        Paint fillPaint;
        private int fontHeight = 0;
        private int plotLeft = 0;
        private int plotRight = 0;
        private int plotTop = 0;
        /**
         * Plot edges inset 6 pixels from the view rectangle; the outer class reads them to place
         * the popup and clamp the dot.
         */
        private int plotLeftX = 0;
        private int plotRightX = 0;
        private int plotTopY = 0;
        private int plotMidY = 0;
        private int plotBottomY = 0;
        /**
         * Height of one grid row. The price area is four rows, two above and two below plotMidY,
         * and the volume strip is two rows.
         */
        private double rowHeight = 0;
        /**
         * Minutes between the extra time labels on single-field days; it is set while the dashed
         * grid is drawn.
         */
        private int timeTickStep = 0;
        private int volumePlotBottom = 0;
        private int volumePlotTop = 0;
        /**
         * Pixels per minute slot horizontally. yScale and stockYScale are pixels per price unit
         * for the main and second series.
         */
        private double xScale = 0.0;
        private double yScale = 0.0;
        private double stockYScale = 0.0;
        private int dataCount;
        private int stockCount;

        private final int grayColor = getResources().getColor(R.color.pb_color1);
        private final int lightColor = getResources().getColor(R.color.pb_color15);

        /**
         * Price change shown by one row, half of the largest distance from lastBasePrice. The left
         * scale labels are lastBasePrice plus or minus one and two multiples of it.
         */
        private int priceHalfRange;
        private int stockHalfRange;


        /**
         * Also writes the outer class's context field, so both refer to the context given to this
         * view.
         */
        public TrendView(Context context) {
            super(context);
            PbTrendLineView.this.context = context;
            stockRect = new Rect();
            textPaint = new Paint();
            linePaint = new Paint();
            fillPaint = new Paint();
            fontHeight = PbViewTools.getFontHeight(fontSize);
        }

        /**
         * Y at which a label centred on the top grid line would start.
         */
        public int getLineTop() {
            return plotTopY - fontHeight / 2;
        }

        /**
         * Moves the selection back to the first record without redrawing.
         */
        public void resetParam() {
            selectedIndex = 0;
        }

        /**
         * Derives the grid from stockRect: a 5-pixel margin at top and bottom, six rows of
         * rowHeight, and one font height for time labels between the price area and the volume
         * strip. For a 405-pixel-high view with fontHeight 20, volumePlotBottom is 400, rowHeight
         * 62.5, volumePlotTop 275, plotMidY 130 and plotBottomY 255, giving two rows on each side
         * of plotMidY. It then scans the data for the price range and sets yScale.
         */
        private void computeLayout() {
            plotLeft = stockRect.left;
            plotRight = stockRect.right;
            volumePlotBottom = stockRect.height() - 5;
            plotTop = 0;
            PbLog.d(TAG, "drawInit--->mClientRect--->top = " + stockRect.top + ", bottom = " + stockRect.bottom);
            plotTopY = plotTop + 5;
            rowHeight = (volumePlotBottom - plotTopY - fontHeight) / 6.0;
            volumePlotTop = (int) (volumePlotBottom - 2 * rowHeight);
            plotMidY = (int) (plotTopY + 2 * rowHeight);
            plotBottomY = volumePlotTop - fontHeight;
            textPaint.setTextSize(fontSize);
            plotLeftX = plotLeft + 6;
            textPaint.setTextSize(fontSize);
            plotRightX = plotRight - 6;
            plotRightBound = plotRightX;
            plotLeftBound = plotLeftX;
            int minuteCount = PbTrendLineView.this.totalMinutes;

            // Five-day mode spreads five days of slots across the same width: 482 pixels over 241
            // slots gives 2.0 for one day and 0.4 for five.
            if (fiveDayMode) {
                minuteCount *= 5;
                xScale = ((double) (plotRightX - plotLeftX)) / ((double) minuteCount);
            } else {
                xScale = ((double) (plotRightX - plotLeftX)) / ((double) minuteCount);
            }

            // This return also skips the price-range scan below when the legend row is missing.
            if (hideTrendText) {
                if (layoutTrendText == null) {
                    return;
                }

                layoutTrendText.setVisibility(GONE);
            }

            int plotHigh = 0;
            int plotLow = 0;
            priceHalfRange = 0;
            dataCount = trendRecords.size();

            // With no records or no stockRecord, yScale and stockYScale keep their previous values
            // and priceHalfRange stays at the 0 just set. These checks read trendRecords even in
            // five-day mode, so the five-day list is not rebuilt when it is empty.
            if (dataCount <= 0) {
                return;
            } else if (stockRecord == null) {
                return;
            }

            int trendMax;
            int trendMin;

            // The range starts from today's high and low; when either is 0, nLastClear takes its
            // place.
            if (stockRecord.HQRecord.nHighPrice != 0) {
                trendMax = stockRecord.HQRecord.nHighPrice;
            } else {
                trendMax = stockRecord.HQRecord.getnLastClear();
            }

            if (stockRecord.HQRecord.nLowPrice != 0) {
                trendMin = stockRecord.HQRecord.nLowPrice;
            } else {
                trendMin = stockRecord.HQRecord.getnLastClear();
            }

            // Rebuilds fiveDayTrendRecords by walking fiveDayTrendLists from the last list to the
            // first, so the list at index 0 lands at the end of the flat list. This matches
            // drawTrendLine and drawVolume, which put index 0 in the rightmost day slot. A
            // non-null empty day is padded with totalMinutes blank records so later days stay
            // aligned; a null day adds nothing.
            if (fiveDayMode) {
                fiveDayTrendRecords.clear();

                for (int i = fiveDayTrendLists.size() - 1; i >= 0; i--) {
                    ArrayList<PbTrendRecord> dayRecords = fiveDayTrendLists.get(i);

                    if (dayRecords != null && dayRecords.size() > 0) {
                        fiveDayTrendRecords.addAll(dayRecords);

                        for (int j = 0; j < dayRecords.size(); j++) {
                            PbTrendRecord trendRecord = dayRecords.get(j);

                            if (trendRecord.now != 0) {
                                trendMax = Math.max(trendRecord.now, trendMax);
                                trendMin = Math.min(trendRecord.now, trendMin);
                            }

                            // An average counts toward the range only when it lies within a factor
                            // of five of nLastPrice. With nLastPrice 1000, averages of 150 or 6000
                            // are left out, so they do not widen the vertical range.
                            if (trendRecord.average != 0 && trendRecord.average * 5 >
                                    stockRecord.HQRecord.nLastPrice && trendRecord.average <
                                    stockRecord.HQRecord.nLastPrice * 5) {
                                trendMax = Math.max(trendRecord.average, trendMax);
                                trendMin = Math.min(trendRecord.average, trendMin);
                            }

                            // Zero averages are filled forward in the shared records: the first
                            // record of a day takes lastBasePrice, and later ones copy the
                            // previous average. The average line then draws these filled values.
                            if (trendRecord.average == 0) {
                                if (j == 0) {
                                    trendRecord.average = lastBasePrice;
                                } else {
                                    trendRecord.average = dayRecords.get(j - 1).average;
                                }
                            }
                        }
                    } else if (dayRecords != null) {
                        for (int j = 0; j < totalMinutes; j++) {
                            fiveDayTrendRecords.add(new PbTrendRecord());
                        }
                    }
                }
            } else {
                for (int i = 0; i < dataCount; i++) {
                    PbTrendRecord trendRecord = trendRecords.get(i);

                    if (trendRecord.now != 0) {
                        trendMax = Math.max(trendRecord.now, trendMax);
                        trendMin = Math.min(trendRecord.now, trendMin);
                    }

                    if (trendRecord.average != 0 && trendRecord.average * 5 >
                            stockRecord.HQRecord.nLastPrice && trendRecord.average <
                            stockRecord.HQRecord.nLastPrice * 5) {
                        trendMax = Math.max(trendRecord.average, trendMax);
                        trendMin = Math.min(trendRecord.average, trendMin);
                    }

                    if (trendRecord.average == 0) {
                        if (i == 0) {
                            trendRecord.average = lastBasePrice;
                        } else {
                            trendRecord.average = trendRecords.get(i - 1).average;
                        }
                    }
                }
            }

            // Turns the extremes into distances from lastBasePrice: a high of 1050 and a low of
            // 980 around a base of 1000 give 50 and 20.
            if (trendMax > 0) {
                trendMax = trendMax - lastBasePrice;

                if (trendMax < 0) {
                    trendMax = -trendMax;
                }
            }

            if (trendMin > 0) {
                trendMin = lastBasePrice - trendMin;

                if (trendMin < 0) {
                    trendMin = -trendMin;
                }
            }

            // The larger distance sets the scale, so the chart is symmetric around lastBasePrice
            // and the farthest price reaches the top or bottom grid line.
            plotHigh = Math.max(trendMin, trendMax);

            // A flat day gets a default range from PriceDecimal: 2 picks 100 and gives 400. A
            // PriceDecimal outside 0 to 4 leaves 0, which the minimum of 2 below replaces.
            if (plotHigh == 0) {
                int[] zoomGrid = {10000, 1000, 100, 10, 1};

                if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < zoomGrid.length) {
                    plotHigh = zoomGrid[stockRecord.PriceDecimal] * 4;
                }
            }

            if (plotHigh < 2) {
                plotHigh = 2;
            }

            // plotHigh maps to the two rows between plotMidY and plotBottomY: 125 pixels over a
            // plotHigh of 50 gives 2.5 pixels per price unit.
            if (plotHigh > 0) {
                yScale = ((double) (plotBottomY - plotMidY)) / ((double) plotHigh);
            }

            // Integer division, so a plotHigh of 51 gives 25, and the outer labels show a change
            // of 50 rather than 51.
            priceHalfRange = plotHigh / 2;

            // The second series gets its own range from its own high, low and last close and its
            // own stockYScale, so both lines fill the same height even when their price levels
            // differ widely.
            if (showStock) {
                stockCount = stockTrendRecords.size();

                if (stockCount <= 0) {
                    return;
                } else if (secondStockRecord == null) {
                    return;
                }

                if (secondStockRecord.HQRecord.nHighPrice != 0) {
                    plotHigh = secondStockRecord.HQRecord.nHighPrice;
                } else {
                    plotHigh = secondStockRecord.HQRecord.getnLastClose();
                }

                if (secondStockRecord.HQRecord.nLowPrice != 0) {
                    plotLow = secondStockRecord.HQRecord.nLowPrice;
                } else {
                    plotLow = secondStockRecord.HQRecord.getnLastClose();
                }

                for (int i = 0; i < stockCount; i++) {
                    PbTrendRecord trendRecord = stockTrendRecords.get(i);

                    if (trendRecord.now != 0) {
                        plotHigh = Math.max(trendRecord.now, plotHigh);
                        plotLow = Math.min(trendRecord.now, plotLow);
                    }
                }

                if (plotHigh > 0) {
                    plotHigh = plotHigh - secondStockRecord.HQRecord.getnLastClose();

                    if (plotHigh < 0) {
                        plotHigh = -plotHigh;
                    }
                }

                if (plotLow > 0) {
                    plotLow = secondStockRecord.HQRecord.getnLastClose() - plotLow;

                    if (plotLow < 0) {
                        plotLow = -plotLow;
                    }
                }

                plotHigh = Math.max(plotLow, plotHigh);

                if (plotHigh == 0) {
                    int[] zoomGrid = {10000, 1000, 100, 10, 1};

                    if (secondStockRecord.PriceDecimal >= 0 &&
                            secondStockRecord.PriceDecimal < zoomGrid.length) {
                        plotHigh = zoomGrid[secondStockRecord.PriceDecimal] * 4;
                    }
                }

                if (plotHigh < 2) {
                    plotHigh = 2;
                }

                if (plotHigh > 0) {
                    stockYScale = ((double) (plotBottomY - plotMidY)) / ((double) plotHigh);
                }

                stockHalfRange = plotHigh / 2;
            }
        }

        /**
         * Entry point for a data refresh: recompute the scales, then schedule onDraw.
         */
        public void updateAllView() {
            computeLayout();
            invalidate();
        }

        private void drawFrame(Canvas canvas) {
            PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
            updateTrend(canvas);
        }

        /**
         * Recomputes only when the bounds change. stockRect receives the position inside the
         * parent, so plotLeft is this view's left offset there. The switch button is placed after
         * computeLayout because it needs plotRightX and volumePlotTop.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            if (changed) {
                stockRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + stockRect.top + ", bottom = " + stockRect.bottom + ", left = " + stockRect.left + ", right = " + stockRect.right);
                computeLayout();

                if (landscapeSwitchEnabled) {
                    positionScreenButton(plotRightX, volumePlotTop);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawFrame(canvas);
        }

        /**
         * Paints in a fixed order: frame, price lines and labels, volume bars, then the ccl line
         * for instruments accepted by any of the four PbDataTools checks, and last the crosshair
         * on top.
         */
        public void updateTrend(Canvas canvas) {
            if (stockRecord == null) {
                return;
            }

            drawBackground(canvas);
            drawTrendLine(canvas);
            drawVolume(canvas);

            if (PbDataTools.isStockQiQuan(stockRecord.MarketID) || PbDataTools
                    .isStockQH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools
                    .isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag) ||
                    PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                drawCCL(canvas);
            }

            drawRule(canvas);
        }

        /**
         * Draws the crosshair only while a popup is shown. The vertical line goes through the
         * selected slot, shifted past the empty day slots in five-day mode, and the horizontal
         * line follows touchY. Tags show the popup price on the left, the percentage at touchY on
         * the right, and the selected record's date and time in the gap between the price area and
         * the volume strip.
         */
        protected void drawRule(Canvas canvas) {
            if (trendRecords.size() <= 0) {
                return;
            }

            if (!mPopinfoFlag) {
                return;
            }

            // With plotLeftX 6, xScale 2.0 and selectedIndex 100, the line is drawn at x 207.
            int x = (int) (plotLeftX + 1 + xScale * (selectedIndex
                    + (fiveDayMode ? totalMinutes * (5 - fiveDayTrendLists.size()) : 0)));
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(getResources().getColor(R.color.pb_color1));
            linePaint.setStrokeWidth(1.0f);
            Path rulerPath = new Path();
            rulerPath.moveTo(x, plotTopY);
            rulerPath.lineTo(x, plotBottomY);
            canvas.drawPath(rulerPath, linePaint);
            rulerPath.moveTo(x, volumePlotTop);
            rulerPath.lineTo(x, volumePlotBottom);
            canvas.drawPath(rulerPath, linePaint);
            int y = touchY;
            rulerPath.moveTo(plotLeftX, y);
            rulerPath.lineTo(plotRightX, y);
            canvas.drawPath(rulerPath, linePaint);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(fontSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            String leftText = "----";
            String priceText;
            String timeText;
            RectF dataRect;

            if (fiveDayMode) {
                if (popRecord != null) {
                    priceText = PbViewTools.getStringByPrice(popRecord.now, stockRecord.HQRecord.nLastPrice,
                            stockRecord.PriceDecimal, stockRecord.PriceRate);
                } else {
                    priceText = leftText;
                }

                // Each tag is the text width plus 10 pixels wide and one font height plus 10
                // pixels tall, centred on touchY.
                int priceWidth = (int) textPaint.measureText(priceText) + 10;
                int textHeight = fontHeight + 10;
                dataRect = new RectF();
                int rangeTop = y - textHeight / 2;
                int rangeBottom = y + textHeight / 2;
                dataRect.set(plotLeftX, rangeTop, priceWidth + plotLeftX, rangeBottom);

                // A tag near an edge is moved so it stays between plotTopY and plotBottomY.
                if (rangeTop < plotTopY) {
                    dataRect.offsetTo(plotLeftX, plotTopY);
                } else if (rangeBottom > plotBottomY) {
                    dataRect.offsetTo(plotLeftX, plotBottomY - textHeight);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                textPaint.setColor(lightColor);
                PbViewTools.DrawText(canvas, priceText, (int) dataRect.left, (int) dataRect.right, (int) dataRect
                        .top, (int) dataRect.bottom, textPaint);
                // Converts the crosshair's pixel height into a price change, since one row equals
                // priceHalfRange. With priceHalfRange 25, rowHeight 62.5 and touchY 62 pixels
                // above plotMidY, the change is 24.8, truncated to 24.
                String leftRateText = PbViewTools.getZDF((int) (priceHalfRange * (plotMidY - touchY) / rowHeight),
                        lastBasePrice, stockRecord.HQRecord.getnLastPrice(), true, true);
                int rateWidth = (int) textPaint.measureText(leftRateText) + 10;
                dataRect.set(plotRightX - rateWidth, rangeTop, plotRightX, rangeBottom);

                if (rangeTop < plotTopY) {
                    dataRect.offsetTo(plotRightX - rateWidth, plotTopY);
                } else if (rangeBottom > plotBottomY) {
                    dataRect.offsetTo(plotRightX - rateWidth, plotBottomY - textHeight);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                textPaint.setColor(lightColor);
                PbViewTools.DrawText(canvas, leftRateText, (int) dataRect.left, (int) dataRect.right, (int) dataRect
                        .top, (int) dataRect.bottom, textPaint);
                // The sample text only sizes the panel for a four-character date, a space and an
                // hh:mm time.
                int txtPanel_width = (int) textPaint.measureText("0101 00:23") + 10;
                int halfPanelWidth = txtPanel_width / 2;
                dataRect.set(x - halfPanelWidth, plotBottomY + 1, halfPanelWidth + x, volumePlotTop - 1);

                // In five-day mode the panel shifts as soon as x is within a full panel width of
                // either edge.
                if (x - txtPanel_width < plotLeftX) {
                    dataRect.offsetTo(plotLeftX, plotBottomY + 1);
                } else if (x + txtPanel_width > plotRightX) {
                    dataRect.offsetTo(plotRightX - txtPanel_width, plotBottomY + 1);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                // Indexes the list directly. It relies on PopupInfo having removed the popup,
                // which clears mPopinfoFlag, when the index was out of range.
                String fiveWideth = PbSTD.getDateSringyyyymmdd(fiveDayTrendRecords
                        .get(selectedIndex).date);
                String fiveDate;

                if (fiveWideth.length() >= 4) {
                    fiveDate = fiveWideth.substring(fiveWideth.length() - 4, fiveWideth.length());
                } else {
                    fiveDate = fiveWideth;
                }

                String fiveTime = PbSTD.getTimeSringhhmm(fiveDayTrendRecords.get(selectedIndex).time);
                textPaint.setColor(Color.WHITE);
                timeText = fiveDate + " " + fiveTime;
            } else {
                if (popRecord != null) {
                    priceText = PbViewTools.getStringByPrice(popRecord.now, stockRecord.HQRecord.nLastPrice,
                            stockRecord.PriceDecimal, stockRecord.PriceRate);
                } else {
                    priceText = leftText;
                }

                int priceWidth = (int) textPaint.measureText(priceText) + 10;
                int textHeight = fontHeight + 10;
                dataRect = new RectF();
                int rangeTop = y - textHeight / 2;
                int rangeBottom = y + textHeight / 2;
                dataRect.set(plotLeftX, rangeTop, priceWidth + plotLeftX, rangeBottom);

                if (rangeTop < plotTopY) {
                    dataRect.offsetTo(plotLeftX, plotTopY);
                } else if (rangeBottom > plotBottomY) {
                    dataRect.offsetTo(plotLeftX, plotBottomY - textHeight);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                textPaint.setColor(lightColor);
                PbViewTools.DrawText(canvas, priceText, (int) dataRect.left, (int) dataRect.right, (int) dataRect
                        .top, (int) dataRect.bottom, textPaint);
                String levelText = PbViewTools.getZDF((int) (priceHalfRange * (plotMidY - touchY) / rowHeight),
                        lastBasePrice, stockRecord.HQRecord.getnLastPrice(), true, true);
                int levelWidth = (int) textPaint.measureText(levelText) + 10;
                dataRect.set(plotRightX - levelWidth, rangeTop, plotRightX, rangeBottom);

                if (rangeTop < plotTopY) {
                    dataRect.offsetTo(plotRightX - levelWidth, plotTopY);
                } else if (rangeBottom > plotBottomY) {
                    dataRect.offsetTo(plotRightX - levelWidth, plotBottomY - textHeight);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                textPaint.setColor(lightColor);
                PbViewTools.DrawText(canvas, levelText, (int) dataRect.left, (int) dataRect.right, (int) dataRect
                        .top, (int) dataRect.bottom, textPaint);
                int viewWideth = (int) textPaint.measureText("0101 00:23") + 10;
                int halfViewWidth = viewWideth / 2;
                int panelLeft = x - halfViewWidth;
                int panelRight = halfViewWidth + x;
                dataRect.set(panelLeft, plotBottomY + 1, panelRight, volumePlotTop - 1);

                // In single-day mode the panel shifts only when its centred position actually
                // crosses an edge.
                if (panelRight > plotRightX) {
                    dataRect.offsetTo(plotRightX - viewWideth, plotBottomY + 1);
                } else if (panelLeft < plotLeftX) {
                    dataRect.offsetTo(plotLeftX, plotBottomY + 1);
                }

                textPaint.setColor(grayColor);
                canvas.drawRect(dataRect, textPaint);
                String dateFull = PbSTD.getDateSringyyyymmdd(trendRecords.get(selectedIndex).date);
                String dateText;

                if (dateFull.length() >= 4) {
                    dateText = dateFull.substring(dateFull.length() - 4, dateFull.length());
                } else {
                    dateText = dateFull;
                }

                String timeData = PbSTD.getTimeSringhhmm(trendRecords.get(selectedIndex).time);
                textPaint.setColor(lightColor);
                timeText = dateText + " " + timeData;
            }

            PbViewTools.DrawText(canvas, timeText, (int) dataRect.left, (int) dataRect.right, (int) dataRect.top,
                    (int) dataRect.bottom, textPaint);
        }

        /**
         * Solid frame lines at the top and bottom of the price area, the top of the volume strip,
         * and two rows below that, which is volumePlotBottom. Vertical borders are drawn only when
         * the right panel is shown.
         */
        protected void drawBackground(Canvas canvas) {
            textPaint.setAntiAlias(true);
            textPaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(2.0f);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);
            canvas.drawLine(plotLeftX, plotTopY, plotRightX, plotTopY, textPaint);
            canvas.drawLine(plotLeftX, plotBottomY, plotRightX, plotBottomY, textPaint);

            if (showRight) {
                canvas.drawLine(plotRightX, plotTopY, plotRightX, plotBottomY, textPaint);
                canvas.drawLine(plotLeftX, plotTopY, plotLeftX, plotBottomY, textPaint);
            }

            textPaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            canvas.drawLine(plotLeftX, volumePlotTop, plotRightX, volumePlotTop, textPaint);
            int volumeY = (int) (volumePlotTop + rowHeight);
            volumeY = (int) (volumeY + rowHeight);
            canvas.drawLine(plotLeftX, volumeY, plotRightX, volumeY, textPaint);

            if (showRight) {
                canvas.drawLine(plotRightX, volumePlotTop, plotRightX, volumePlotBottom, textPaint);
                canvas.drawLine(plotLeftX, volumePlotTop, plotLeftX, volumePlotBottom, textPaint);
            }
        }

        /**
         * Draws the time labels, the filled price line, the optional second series, the dashed
         * grid with session separators, the average line, and the price and percent scale labels,
         * in that order. Several steps return early, which also skips every later step, the scale
         * labels included.
         */
        protected void drawTrendLine(Canvas canvas) {
            if (stockRecord == null) {
                PbLog.e(TAG, "mOptionData == null");
                return;
            }

            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Each day's label comes from its last record's date, or from fiveDayDates for an
            // empty day, with the first four characters dropped when the text is longer than four.
            // Index 0 sits in the rightmost of five slots, at plotLeftX plus (4 - index) day
            // widths.
            if (fiveDayMode) {
                int lineCount = fiveDayTrendLists.size();

                for (int index = 0; index < lineCount; index++) {
                    ArrayList<PbTrendRecord> dayRecords = fiveDayTrendLists.get(index);
                    textPaint.setTextSize(fontSize);
                    textPaint.setColor(Color.GRAY);
                    textPaint.setStrokeWidth(1.0f);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    String segmentLabel;
                    int startY;
                    int startX;
                    int measureFlag;

                    if (dayRecords != null && dayRecords.size() > 0) {
                        segmentLabel = PbSTD.IntToString(dayRecords.get(dayRecords.size() - 1).date);

                        if (segmentLabel.length() > 4) {
                            segmentLabel = segmentLabel.substring(4);
                        }

                        float labelWidth = textPaint.measureText(segmentLabel);
                        float labelX = plotLeftX + (float) (totalMinutes * xScale) * (4 - index) + 2.0f;
                        startY = plotBottomY;
                        startX = (int) labelX;
                        measureFlag = (int) (labelWidth + labelX);
                    } else {
                        // Null days, and empty days at or past the last index of fiveDayDates, get
                        // no label.
                        if (dayRecords == null || fiveDayDates == null || index >= fiveDayDates.size() - 1) {
                            continue;
                        }

                        segmentLabel = PbSTD.IntToString(fiveDayDates.get(index));

                        if (segmentLabel.length() > 4) {
                            segmentLabel = segmentLabel.substring(4);
                        }

                        float labelWidth = textPaint.measureText(segmentLabel);
                        float labelX = plotLeftX + (float) (totalMinutes * xScale) * (4 - index) + 2.0f;
                        startY = plotBottomY;
                        startX = (int) labelX;
                        measureFlag = (int) (labelWidth + labelX);
                    }

                    PbViewTools.DrawText(canvas, segmentLabel, startX, measureFlag, startY, 0, textPaint);
                }
            } else {
                // Single-day labels walk the trade fields from left to right. Each start label
                // sits just after the running cursor and each end label just before the field's
                // right end, with a slash added to every end label except the last.
                if (totalMinutes > 1) {
                    int tradeSegments = stockRecord.TradeFields;
                    float xCursor = plotLeftX;

                    for (int position = 0; position < tradeSegments; position++) {
                        textPaint.setTextSize(fontSize);
                        textPaint.setColor(Color.GRAY);
                        textPaint.setStrokeWidth(1);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        String startLabel = PbSTD.getTimeSringhhmm(stockRecord.Start[position]);
                        int minuteSpan = PbSTD.getMinutes(stockRecord.Start[position],
                                stockRecord.End[position]);
                        float startWidth = textPaint.measureText(startLabel);
                        float startX;

                        if (position == 0) {
                            startX = xCursor + textPaint.measureText("/");
                        } else {
                            startX = xCursor + (textPaint.measureText("/") + startWidth);
                        }

                        PbViewTools.DrawText(canvas, startLabel, (int) startX,
                                (int) (startX + startWidth),
                                plotBottomY, 0, textPaint);
                        String endLabel = PbSTD.getTimeSringhhmm(stockRecord.End[position]);

                        if (position != tradeSegments - 1) {
                            endLabel = endLabel + "/";
                        }

                        float endWidth = textPaint.measureText(endLabel);
                        // The cursor moves from startX by the field's minutes times xScale, less
                        // the end label's width, so the end label finishes one pixel short of
                        // startX plus the field width.
                        xCursor = startX + (float) (minuteSpan * xScale) - endWidth - 1.0f;

                        // With more than two fields, only the final end label is drawn.
                        if (tradeSegments > 2 && position != tradeSegments - 1) {
                            continue;
                        }

                        PbViewTools.DrawText(canvas, endLabel, (int) xCursor, (int) (endWidth +
                                xCursor), plotBottomY, 0, textPaint);
                    }

                    // timeTickStep is assigned in the grid section further down this method, so
                    // these labels use the value from the previous draw; on the first draw it is
                    // still 0 and they are skipped.
                    if (tradeSegments == 1 && timeTickStep > 0) {
                        float midX = plotLeftX;

                        for (int position = 1; position <= 2; position++) {
                            textPaint.setTextSize(fontSize);
                            textPaint.setColor(Color.GRAY);
                            textPaint.setStrokeWidth(1);
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            String midLabel = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(
                                    stockRecord.Start[0], timeTickStep * position));
                            float canvasMeasureText = textPaint.measureText(midLabel);
                            // Each label is centred on a grid tick one timeTickStep further along,
                            // with one pixel taken off per step.
                            midX = (float) (timeTickStep * xScale) + midX - 1.0f;
                            float halfWidth = canvasMeasureText / 2.0f;
                            PbViewTools.DrawText(canvas, midLabel,
                                    (int) (midX - halfWidth),
                                    (int) (halfWidth + midX), plotBottomY, 0,
                                    textPaint);
                        }
                    }
                }
            }

            dataCount = trendRecords.size();

            if (dataCount <= 0) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }

            if (fiveDayMode) {
                int dayCount = fiveDayTrendLists.size();

                if (dayCount > 0) {
                    // Five-day records start after the slots of missing days: with two days
                    // loaded, the line starts three day widths in.
                    double xCursor = plotLeftX + xScale * totalMinutes * (5 - dayCount);
                    int recordCount = fiveDayTrendRecords.size();
                    Path linePath = new Path();
                    Path fillPath = new Path();
                    int basePrice = lastBasePrice;

                    for (int idx = 0; idx < recordCount; idx++) {
                        PbTrendRecord record = fiveDayTrendRecords.get(idx);

                        if (record == null) {
                            continue;
                        }

                        double volumeY = 0;

                        // A zero price drops to plotBottomY, so padded blank days show as a line
                        // along the bottom.
                        if (record.now == 0) {
                            volumeY = plotBottomY;
                        } else {
                            // A price converts to y as plotMidY minus its change times yScale, so
                            // prices above the base plot higher up.
                            volumeY = plotMidY - (record.now - basePrice) * yScale;
                        }

                        if (idx == 0) {
                            linePath.moveTo((float) xCursor, (float) volumeY);
                            fillPath.moveTo((float) xCursor, plotBottomY);
                        } else {
                            xCursor = xCursor + xScale;
                            linePath.lineTo((float) xCursor, (float) volumeY);
                            fillPath.lineTo((float) xCursor, (float) volumeY);
                        }
                    }

                    // Closing the fill down to plotBottomY makes a shape under the line; it is
                    // filled after the line is stroked.
                    fillPath.lineTo((float) xCursor, plotBottomY);
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(2.5f);
                    linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                    canvas.drawPath(linePath, linePaint);
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setStrokeWidth(2.5f);
                    linePaint.setColor(PbColorConstants.PB_COLOR_TREND_FILLED_NEW);
                    canvas.drawPath(fillPath, linePaint);
                }
            } else {
                double xCursor = plotLeftX;
                Path linePath = new Path();
                Path fillPath = new Path();
                int basePrice = lastBasePrice;
                int updatedPrice = basePrice;

                for (int index = 0; index < dataCount; index++) {
                    PbTrendRecord record = trendRecords.get(index);

                    if (record == null) {
                        continue;
                    }

                    // Single-day mode carries the last non-zero price forward, so gaps in the data
                    // draw flat: records 1010, 0, 1020 plot as 1010, 1010, 1020.
                    if (record.now != 0) {
                        updatedPrice = record.now;
                    }

                    double volumeY = plotMidY - (updatedPrice - basePrice) * yScale;

                    if (index == 0) {
                        linePath.moveTo((float) xCursor, (float) volumeY);
                        fillPath.moveTo(plotLeftX, plotBottomY);
                    } else {
                        xCursor = xCursor + xScale;
                        linePath.lineTo((float) xCursor, (float) volumeY);
                        fillPath.lineTo((float) xCursor, (float) volumeY);
                    }
                }

                fillPath.lineTo((float) xCursor, plotBottomY);
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(4.5f);
                linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                canvas.drawPath(linePath, linePaint);
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbColorConstants.PB_COLOR_TREND_FILLED_NEW);
                canvas.drawPath(fillPath, linePaint);
            }

            // The second series is a plain grey line with the same x spacing, measured from its
            // own last close with stockYScale. If its data or record is missing, this return also
            // skips the grid, the average line and the scale labels.
            if (showStock) {
                stockCount = stockTrendRecords.size();

                if (stockCount <= 0) {
                    PbLog.e(TAG, "mStockDataNum <= 0");
                    return;
                } else if (secondStockRecord == null) {
                    return;
                }

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setColor(Color.LTGRAY);
                double xPos = plotLeftX;
                Path linePath = new Path();
                int basePrice = secondStockRecord.HQRecord.getnLastClose();
                int currentPrice = basePrice;

                for (int index = 0; index < stockCount; index++) {
                    PbTrendRecord record = stockTrendRecords.get(index);

                    if (record == null) {
                        continue;
                    }

                    if (record.now != 0) {
                        currentPrice = record.now;
                    }

                    double volumeY = plotMidY - (currentPrice - basePrice) * stockYScale;

                    if (index == 0) {
                        linePath.moveTo((float) xPos, (float) volumeY);
                    } else {
                        xPos = xPos + xScale;
                        linePath.lineTo((float) xPos, (float) volumeY);
                    }
                }

                canvas.drawPath(linePath, linePaint);
            }

            // The dashed grid has a base line at plotMidY and lines halfway to the bottom and to
            // the top, one row on each side.
            textPaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
            textPaint.setStrokeWidth(.8f);
            textPaint.setStyle(Paint.Style.STROKE);
            Path dashPath = new Path();
            dashPath.moveTo(plotLeftX, plotMidY);
            dashPath.lineTo(plotRightX, plotMidY);
            // Dashes are five pixels on and five off, starting one pixel into the pattern.
            DashPathEffect dotEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            textPaint.setPathEffect(dotEffect);
            canvas.drawPath(dashPath, textPaint);
            int prevGap = (plotMidY - plotBottomY) / 2;
            prevGap = plotBottomY + prevGap;
            dashPath.moveTo(plotLeftX, prevGap);
            dashPath.lineTo(plotRightX, prevGap);
            canvas.drawPath(dashPath, textPaint);
            prevGap = (plotTopY - plotMidY) / 2;
            prevGap = plotMidY + prevGap;
            dashPath.moveTo(plotLeftX, prevGap);
            dashPath.lineTo(plotRightX, prevGap);
            canvas.drawPath(dashPath, textPaint);
            boolean avgFound;

            if (!fiveDayMode) {
                int tickIndex;
                int tickGap;

                int tradeSegments = stockRecord.TradeFields;

                if (tradeSegments <= 0) {
                    tradeSegments = 1;
                }

                tickGap = 0;

                for (tickIndex = 1; tickIndex < tradeSegments; tickIndex++) {
                    tickGap += (int) (PbSTD.getMinutes(stockRecord.Start[tickIndex - 1], stockRecord.End[tickIndex - 1]) * xScale);
                    dashPath.moveTo(plotLeftX + tickGap, plotTopY);
                    dashPath.lineTo(plotLeftX + tickGap, plotBottomY);
                    canvas.drawPath(dashPath, textPaint);
                    dashPath.moveTo(plotLeftX + tickGap, volumePlotTop);
                    dashPath.lineTo(plotLeftX + tickGap, volumePlotBottom);
                    canvas.drawPath(dashPath, textPaint);
                }

                if (tradeSegments == 1) {

                    // A single field gets two extra ticks a third of the session apart, rounded
                    // down to a multiple of 30 minutes: 240 minutes gives 80, then 60, so ticks
                    // fall at 60 and 120 minutes. Sessions shorter than 90 minutes give 0, which
                    // also turns off the extra time labels.
                    int interval = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]) / 3;

                    if (interval % 30 != 0) {
                        interval -= (interval) % 30;
                    }

                    timeTickStep = interval;
                    tickGap = 0;

                    for (tickIndex = 0; tickIndex < 2; tickIndex++) {
                        tickGap += (int) (interval * xScale);
                        dashPath.moveTo(plotLeftX + tickGap, plotTopY);
                        dashPath.lineTo(plotLeftX + tickGap, plotBottomY);
                        canvas.drawPath(dashPath, textPaint);
                        dashPath.moveTo(plotLeftX + tickGap, volumePlotTop);
                        dashPath.lineTo(plotLeftX + tickGap, volumePlotBottom);
                        canvas.drawPath(dashPath, textPaint);
                    }
                }

                dataCount = trendRecords.size();

                if (dataCount <= 0) {
                    return;
                }

                // The average line is skipped when no record before the last one has a positive
                // average; the scale labels below are skipped with it.
                avgFound = false;

                for (int index = 0; index < dataCount - 1; index++) {
                    PbTrendRecord record = trendRecords.get(index);

                    if (record.average > 0) {
                        avgFound = true;
                        break;
                    }
                }

                if (!avgFound) {
                    return;
                }

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setColor(PbColorConstants.PB_COLOR_AVG_NEW);
                double xPos = plotLeftX;
                Path linePath = new Path();
                int basePrice = lastBasePrice;
                int updatedPrice = basePrice;

                for (int idx = 0; idx < dataCount; idx++) {
                    PbTrendRecord record = trendRecords.get(idx);

                    if (record == null) {
                        continue;
                    }

                    // Like the single-day price line, the average carries its last non-zero value
                    // forward.
                    if (record.average != 0) {
                        updatedPrice = record.average;
                    }

                    double volumeY = plotMidY - (updatedPrice - basePrice) * yScale;

                    if (idx == 0) {
                        linePath.moveTo((float) xPos, (float) volumeY);
                    } else {
                        xPos = xPos + xScale;
                        linePath.lineTo((float) xPos, (float) volumeY);
                    }
                }

                canvas.drawPath(linePath, linePaint);
            } else {
                // Five-day mode draws four separators, one per whole day width.
                int tickGap = 0;

                for (int index = 1; index < 5; index++) {
                    tickGap += (int) (totalMinutes * xScale);
                    dashPath.moveTo(plotLeftX + tickGap, plotTopY);
                    dashPath.lineTo(plotLeftX + tickGap, plotBottomY);
                    canvas.drawPath(dashPath, textPaint);
                    dashPath.moveTo(plotLeftX + tickGap, volumePlotTop);
                    dashPath.lineTo(plotLeftX + tickGap, volumePlotBottom);
                    canvas.drawPath(dashPath, textPaint);
                }

                int lineCount = fiveDayTrendLists.size();

                if (lineCount > 0) {
                    int recordCount = fiveDayTrendRecords.size();
                    avgFound = false;

                    for (int idx = 0; idx < recordCount; idx++) {
                        PbTrendRecord record = fiveDayTrendRecords.get(idx);

                        if (record.average > 0) {
                            avgFound = true;
                            break;
                        }
                    }

                    if (!avgFound) {
                        return;
                    }

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(2.0f);
                    linePaint.setColor(PbColorConstants.PB_COLOR_AVG_NEW);
                    // The average line starts after the missing day slots, matching the price
                    // line.
                    double xLoc = plotLeftX + xScale * totalMinutes * (5 - lineCount);
                    Path linePath = new Path();
                    int basePrice = lastBasePrice;

                    for (int idx = 0; idx < recordCount; idx++) {
                        PbTrendRecord record = fiveDayTrendRecords.get(idx);

                        if (record == null) {
                            continue;
                        }

                        double volumeY = 0;

                        // A zero average drops to plotBottomY, matching the five-day price line
                        // for padded days.
                        if (record.average == 0) {
                            volumeY = plotBottomY;
                        } else {
                            volumeY = plotMidY - (record.average - basePrice) * yScale;
                        }

                        if (idx == 0) {
                            linePath.moveTo((float) xLoc, (float) volumeY);
                        } else {
                            xLoc = xLoc + xScale;
                            linePath.lineTo((float) xLoc, (float) volumeY);
                        }
                    }

                    canvas.drawPath(linePath, linePaint);
                }
            }

            textPaint.setTextSize(fontSize);
            textPaint.setAntiAlias(true);
            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setStrokeWidth(.5f);

            // Left scale: lastBasePrice at plotMidY, plus one and two priceHalfRange at one and
            // two rows up, minus them below.
            int nCenterY = plotMidY;
            PbViewTools.DrawPrice_ZQ(canvas, plotLeftX + 2, nCenterY, lastBasePrice, 1, lastBasePrice,
                    stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, false);

            nCenterY = (int) (nCenterY - rowHeight);
            PbViewTools.DrawPrice_ZQ(canvas, plotLeftX + 2, nCenterY, lastBasePrice + priceHalfRange,
                    1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, false);

            nCenterY = (int) (nCenterY - rowHeight);
            PbViewTools.DrawPrice_ZQ(canvas, plotLeftX + 2, nCenterY, lastBasePrice + priceHalfRange * 2,
                    1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, false);

            nCenterY = (int) (plotMidY + rowHeight);
            PbViewTools.DrawPrice_ZQ(canvas, plotLeftX + 2, nCenterY, lastBasePrice - priceHalfRange,
                    1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, false);

            // The lowest label is lifted by fontHeight so it stays above plotBottomY: with
            // plotMidY 130, rowHeight 62.5 and fontHeight 20, it lands at 234 against a
            // plotBottomY of 255.
            nCenterY = (int) (plotMidY + (int) rowHeight - fontHeight + rowHeight);
            PbViewTools.DrawPrice_ZQ(canvas, plotLeftX + 2, nCenterY, lastBasePrice - 2 * priceHalfRange,
                    1, lastBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, false);

            //涨幅
            textPaint.setTextSize(fontSize);

            // The right scale shows the same five levels as percentages of lastBasePrice through
            // DrawZDF_ZQ, with the same lift for the bottom label.
            nCenterY = plotMidY;
            PbViewTools.DrawZDF_ZQ(canvas, plotRightX - 2, nCenterY, 0, 1, lastBasePrice, true, true,
                    textPaint, false);

            nCenterY = (int) (nCenterY - rowHeight);
            PbViewTools.DrawZDF_ZQ(canvas, plotRightX - 2, nCenterY, priceHalfRange, 1, lastBasePrice,
                    true, true, textPaint, false);

            nCenterY = (int) (nCenterY - rowHeight);
            PbViewTools.DrawZDF_ZQ(canvas, plotRightX - 2, nCenterY, priceHalfRange * 2, 1, lastBasePrice,
                    true, true, textPaint, false);

            nCenterY = (int) (plotMidY - fontHeight + (int) rowHeight + rowHeight);
            PbViewTools.DrawZDF_ZQ(canvas, plotRightX - 2, nCenterY, -priceHalfRange * 2, 1, lastBasePrice,
                    true, true, textPaint, false);

            nCenterY = (int) (plotMidY + rowHeight);
            PbViewTools.DrawZDF_ZQ(canvas, plotRightX - 2, nCenterY, -priceHalfRange, 1, lastBasePrice,
                    true, true, textPaint, false);
        }

        /**
         * All volume bars share one scale, set by the largest volume. Each bar is coloured by
         * comparing its price with the previous record's, and the first with nOpenPrice: higher
         * uses the up colour, lower the down colour, equal the trend colour. It returns early
         * while dataCount is 0, the value left by computeLayout or drawTrendLine.
         */
        protected void drawVolume(Canvas canvas) {
            if (dataCount <= 0 || stockRecord == null) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }

            long volumeMax = 0;

            if (fiveDayMode) {
                int lineCount = fiveDayTrendLists.size();

                for (int index = 0; index < lineCount; index++) {
                    ArrayList<PbTrendRecord> dayRecords = fiveDayTrendLists.get(index);

                    if (dayRecords != null) {
                        for (int idx = 0; idx < dayRecords.size(); idx++) {
                            PbTrendRecord record = dayRecords.get(idx);

                            if (record == null) {
                                continue;
                            }

                            volumeMax = (long) Math.max(record.volume, volumeMax);
                        }
                    }
                }
            } else {
                for (int index = 0; index < dataCount; index++) {
                    PbTrendRecord record = trendRecords.get(index);

                    if (record == null) {
                        continue;
                    }

                    volumeMax = (long) Math.max(record.volume, volumeMax);
                }
            }

            // The tallest bar fills both rows: with rowHeight 62.5 and a maximum volume of 5000, a
            // volume of 2500 is 62.5 pixels tall. When every volume is 0 the ratio stays 0 and the
            // bars have no height.
            double ratio = 0.0;

            if (volumeMax > 0) {
                ratio = (2 * rowHeight) / (double) volumeMax;
            }

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);

            if (fiveDayMode) {
                int dataGroups = fiveDayTrendLists.size();

                for (int index = 0; index < dataGroups; index++) {
                    // Day index 0 goes in the rightmost slot, matching the day labels, and each
                    // bar sits one pixel right of its slot start.
                    double xPos = plotLeftX + xScale * totalMinutes * (4 - index) + 1;
                    ArrayList<PbTrendRecord> dayRecords = fiveDayTrendLists.get(index);

                    if (dayRecords == null) {
                        continue;
                    }

                    for (int idx = 0; idx < dayRecords.size(); idx++) {
                        if (idx == 0) {
                            if (dayRecords.get(0).now <= stockRecord.HQRecord.nOpenPrice) {
                                if (dayRecords.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants
                                            .PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                                } else {
                                    linePaint.setStrokeWidth(2);
                                    linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                                }
                            } else {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            }
                        } else if (dayRecords.get(idx).now <= dayRecords.get(idx - 1).now) {
                            if (dayRecords.get(idx).now < dayRecords.get(idx - 1).now) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            } else {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                            }
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        }

                        float xValue = (float) xPos;
                        PbTrendRecord trendRecord = dayRecords.get(idx);

                        if (trendRecord == null) {
                            continue;
                        }

                        float yValue = (float) (volumePlotBottom - 1 - trendRecord.volume * ratio);

                        // Clamping keeps every bar inside the strip.
                        if (yValue < volumePlotTop) {
                            yValue = volumePlotTop;
                        }

                        if (yValue >= volumePlotTop && yValue < volumePlotBottom) {
                            canvas.drawLine(xValue, yValue, xValue, volumePlotBottom - 1, linePaint);
                        }

                        xPos += xScale;
                    }
                }
            } else {
                double xPos = plotLeftX + 1;

                for (int index = 0; index < dataCount; index++) {
                    if (index == 0) {
                        if (trendRecords.get(0).now <= stockRecord.HQRecord.nOpenPrice) {
                            if (trendRecords.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants
                                        .PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            } else {
                                linePaint.setStrokeWidth(2);
                                linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                            }
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        }
                    } else if (trendRecords.get(index).now <= trendRecords.get(index - 1).now) {
                        if (trendRecords.get(index).now < trendRecords.get(index - 1).now) {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                        } else {
                            linePaint.setStrokeWidth(2);
                            linePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
                        }
                    } else {
                        linePaint.setStrokeWidth(2);
                        linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    }

                    float xValue = (float) xPos;
                    PbTrendRecord currentTrend = trendRecords.get(index);

                    if (currentTrend == null) {
                        continue;
                    }

                    float yValue = (float) (volumePlotBottom - 1 - currentTrend.volume * ratio);

                    if (yValue < volumePlotTop) {
                        yValue = volumePlotTop;
                    }

                    if (yValue >= volumePlotTop && yValue < volumePlotBottom) {
                        canvas.drawLine(xValue, yValue, xValue, volumePlotBottom - 1, linePaint);
                    }

                    xPos += xScale;
                }
            }

            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            textPaint.setTextSize(fontSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAntiAlias(true);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);
            textPaint.setStrokeWidth(.5f);
            // The strip's top label is the largest volume formatted with the market's unit; the
            // bottom label is the literal 0.
            String text = PbViewTools.getStringByVolume(volumeMax, stockRecord.MarketID,
                    stockRecord.VolUnit, volumeDigits, false, false);
            int textWidth = (int) textPaint.measureText(text);
            PbViewTools.DrawText(canvas, text, plotLeftX + 2, textWidth + plotLeftX + 4,
                    volumePlotTop, 0, textPaint);
            text = "0";
            textWidth = (int) textPaint.measureText(text);
            PbViewTools.DrawText(canvas, text, plotLeftX + 2, textWidth + plotLeftX + 4,
                    volumePlotBottom - fontHeight, 0, textPaint);
        }

        /**
         * Draws ccl values as a line in the upper row of the volume strip: the smallest positive
         * value sits on the middle line, volumePlotBottom minus rowHeight, and the largest on
         * volumePlotTop. With a minimum of 5000 and a maximum of 5400, 5200 sits half a row above
         * the middle line. The last positive value is carried forward; before the first one, the
         * line stays on the middle line.
         */
        protected void drawCCL(Canvas canvas) {
            if (dataCount <= 0 || stockRecord == null) {
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }

            long cclMax = 0;
            long cclMin = 0;
            long maxTest = 0;

            if (fiveDayMode) {
                int lineCount = fiveDayTrendLists.size();

                for (int index = 0; index < lineCount; index++) {
                    ArrayList<PbTrendRecord> dayRecords = fiveDayTrendLists.get(index);

                    if (dayRecords != null) {
                        for (int idx = 0; idx < dayRecords.size(); idx++) {
                            PbTrendRecord record = dayRecords.get(idx);

                            if (record == null) {
                                continue;
                            }

                            cclMax = Math.max((long) record.ccl, cclMax);

                            if (record.ccl > 0) {
                                if (cclMin > 0) {
                                    cclMin = Math.min((long) record.ccl, cclMin);
                                } else {
                                    cclMin = (long) record.ccl;
                                }
                            }
                        }
                    }
                }

                // When the maximum does not exceed the minimum, the span is set to 100 so the
                // ratio stays finite: a constant 5000 gives a span of 100 and puts the whole line
                // on the middle line.
                maxTest = cclMax;

                if (cclMax <= cclMin) {
                    maxTest = cclMin + 100;
                }

                double ratio = 0.0;

                if (maxTest > 0) {
                    ratio = rowHeight / (double) (maxTest - cclMin);
                }

                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setPathEffect(null);
                linePaint.setStrokeWidth(2.0f);
                linePaint.setColor(PbColorConstants.COLOR_CCL_NEW);

                // Five-day ccl starts after the missing day slots, one pixel in, like the volume
                // bars.
                double xPos = plotLeftX + xScale * totalMinutes * (5 - lineCount) + 1;
                Path linePath = new Path();
                double nowCCl = 0;

                for (int idx = 0; idx < fiveDayTrendRecords.size(); idx++) {
                    PbTrendRecord record = fiveDayTrendRecords.get(idx);

                    if (record == null) {
                        continue;
                    }

                    // Zero or negative values leave nowCCl unchanged, so gaps keep the last level.
                    if (!(record.ccl <= 0)) {
                        nowCCl = record.ccl;
                    }

                    float volumeY = (float) (volumePlotBottom - rowHeight);

                    if (nowCCl > 0) {
                        volumeY = (float) (volumePlotBottom - rowHeight - (nowCCl - cclMin) * ratio);
                    }

                    float xLoc = (float) xPos;

                    if (idx == 0) {
                        linePath.moveTo(xLoc, volumeY);
                    } else {
                        linePath.lineTo(xLoc, volumeY);
                    }

                    xPos = xPos + xScale;
                }

                canvas.drawPath(linePath, linePaint);
                return;
            }

            for (int index = 0; index < dataCount; index++) {
                PbTrendRecord record = trendRecords.get(index);

                if (record == null) {
                    continue;
                }

                cclMax = Math.max((long) record.ccl, cclMax);

                if (record.ccl > 0) {
                    if (cclMin > 0) {
                        cclMin = Math.min((long) record.ccl, cclMin);
                    } else {
                        cclMin = (long) record.ccl;
                    }
                }
            }

            maxTest = cclMax;

            if (cclMax <= cclMin) {
                maxTest = cclMin + 100;
            }

            double ratio = 0.0;

            if (maxTest > 0) {
                ratio = rowHeight / (double) (maxTest - cclMin);
            }

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2.0f);
            linePaint.setColor(PbColorConstants.COLOR_CCL_NEW);

            double xPos = plotLeftX + 1;
            Path linePath = new Path();
            double nowCCl = 0;

            for (int index = 0; index < dataCount; index++) {
                PbTrendRecord record = trendRecords.get(index);

                if (record == null) {
                    continue;
                }

                if (!(record.ccl <= 0)) {
                    nowCCl = record.ccl;
                }

                float volumeY = (float) (volumePlotBottom - rowHeight);

                if (nowCCl > 0) {
                    volumeY = (float) (volumePlotBottom - rowHeight - (nowCCl - cclMin) * ratio);
                }

                float xLoc = (float) xPos;

                if (index == 0) {
                    linePath.moveTo(xLoc, volumeY);
                } else {
                    linePath.lineTo(xLoc, volumeY);
                }

                xPos = xPos + xScale;
            }

            canvas.drawPath(linePath, linePaint);
        }

        /**
         * Long press: when x is strictly inside the plot, it selects the record under x, snaps
         * touchY to that record's price measured from nLastClear (a zero price snaps to plotMidY),
         * shows the popup and redraws. Outside the plot, an ACTION_UP event removes the popup. The
         * popup side is chosen first in both cases.
         */
        public void onLongPressLine(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            touchY = y;
            setPopPosition(x);

            if (x > plotLeftX && x < plotRightX) {
                updateSelectIndex(x);
                int price;
                PbTrendRecord record;

                if (fiveDayMode) {
                    if (fiveDayTrendRecords != null && selectedIndex >= 0
                            && selectedIndex < fiveDayTrendRecords.size()) {
                        record = fiveDayTrendRecords.get(selectedIndex);

                        if (record != null) {
                            int basePrice = stockRecord.HQRecord.getnLastClear();

                            if (record.now == 0) {
                                price = basePrice;
                            } else {
                                price = record.now;
                            }

                            // With base 1000, price 1020, yScale 2.5 and plotMidY 130, touchY
                            // becomes 80.
                            touchY = (int) (plotMidY - (price - basePrice) * yScale);
                        }
                    }
                } else if (trendRecords != null && selectedIndex >= 0
                        && selectedIndex < trendRecords.size()) {
                    record = trendRecords.get(selectedIndex);

                    if (record != null) {
                        int basePrice = stockRecord.HQRecord.getnLastClear();

                        if (record.now == 0) {
                            price = basePrice;
                        } else {
                            price = record.now;
                        }

                        touchY = (int) (plotMidY - (price - basePrice) * yScale);
                    }
                }

                PopupInfo();
                invalidate();
            } else if (event.getAction() == 1) {
                removePopView(false);
                invalidate();
            }
        }

        /**
         * Move during a long press. It acts only on ACTION_MOVE (action value 2) with a non-empty
         * trendRecords, even in five-day mode. The hit test uses the raw rectangle edges plotLeft
         * and plotRight rather than the inset plot, and leaving them removes the popup; the
         * snapping of touchY matches onLongPressLine.
         */
        public void onMoveLine(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            touchY = y;

            if (trendRecords == null) {
                return;
            } else if (trendRecords.size() == 0) {
                return;
            }

            if (event.getAction() == 2) {
                setPopPosition(x);

                if (x > plotLeft && x < plotRight) {
                    updateSelectIndex(x);
                    int price;
                    PbTrendRecord record;

                    if (fiveDayMode) {
                        if (fiveDayTrendRecords != null && selectedIndex >= 0
                                && selectedIndex < fiveDayTrendRecords.size()) {
                            record = fiveDayTrendRecords.get(selectedIndex);

                            if (record != null) {
                                int basePrice = stockRecord.HQRecord.getnLastClear();

                                if (record.now == 0) {
                                    price = basePrice;
                                } else {
                                    price = record.now;
                                }

                                touchY = (int) (plotMidY - (price - basePrice) * yScale);
                            }
                        }
                    } else if (trendRecords != null && selectedIndex >= 0
                            && selectedIndex < trendRecords.size()) {
                        record = trendRecords.get(selectedIndex);

                        if (record != null) {
                            int basePrice = stockRecord.HQRecord.getnLastClear();

                            if (record.now == 0) {
                                price = basePrice;
                            } else {
                                price = record.now;
                            }

                            touchY = (int) (plotMidY - (price - basePrice) * yScale);
                        }
                    }

                    PopupInfo();
                    invalidate();
                } else {
                    removePopView(false);
                    invalidate();
                }
            }
        }

        /**
         * On a tap release (action value 1) inside the price area or the volume strip, it removes
         * any popup showing and redraws; outside both, it removes the popup in any case. The y is
         * shifted by touchOffsetY before the tests.
         */
        public void onTouchLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
            int x = (int) event.getX();
            int y = (int) event.getY() - touchOffsetY;

            if (event.getAction() == 1) {
                if (x > plotLeftX && x < plotRightX && y > plotTopY && y < plotBottomY) {
                    if (mPopinfoFlag) {
                        removePopView(false);
                    }

                    invalidate();
                } else {
                    if (x > plotLeftX && x < plotRightX && y > volumePlotTop && y <
                            volumePlotBottom) {
                        if (mPopinfoFlag) {
                            removePopView(false);
                        }

                        invalidate();
                    } else {
                        removePopView(false);
                        invalidate();
                    }
                }
            }
        }

        /**
         * Picks the side opposite the finger: right of the view's centre sets 1, putting the popup
         * at the left edge; otherwise 2.
         */
        private void setPopPosition(int touchX) {
            if (touchX > stockRect.centerX()) {
                popSide = 1;
            } else {
                popSide = 2;
            }
        }

        /**
         * Half the width of the last laid-out rectangle; 0 before the first layout.
         */
        public int getClientHalfWidth() {
            return (stockRect.right - stockRect.left) / 2;
        }
    }
}
