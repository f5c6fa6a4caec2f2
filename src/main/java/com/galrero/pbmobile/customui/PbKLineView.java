/*
 * Draws a candlestick (K-line) price chart as an Android FrameLayout. An inner KLine view paints
 * candles with moving-average or Bollinger overlays in an upper price pane, and a volume or
 * indicator chart in a lower pane; an optional screen-switch button and an inflated detail pop-up
 * sit on top. The outer class holds state that the inner view reads and writes directly: the
 * record list, the stock record, the selected index, the count of bars hidden on the right, the
 * price-to-pixel scale and the pop-up flag. Gestures arrive through the outer on... methods, which
 * forward to KLine; the handlers change selection, scroll or zoom state and then invalidate, so
 * onDraw repaints from that state. onLayout must run before drawing means anything: it records the
 * bounds, computeLayout derives the pane edges, and initKLineData rebuilds the averages and the
 * visible window, which updateAllData repeats after new records arrive.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Container that hosts the drawing view, the optional switch button and the pop-up. Its
 * constructor flags choose whether to bind the global default record list at once and whether to
 * add the button.
 */
public class PbKLineView extends FrameLayout
{
    public static final String TAG = "PbKLineView";
    /**
     * Main-pane modes. A tap in the price pane steps mainIndicator from KLINE_MA to KLINE_BOLL and
     * wraps back, so the two values must stay consecutive.
     */
    public static final int KLINE_MA = 10;
    public static final int KLINE_BOLL = 11;
    /**
     * Lower-pane modes. Taps and long presses step techType from TECH_VOLUME up to TECH_RSI and
     * then wrap, and drawTechLine accepts only 1 to 4. updateKLine has branches for those four
     * values only.
     */
    public static final int TECH_VOLUME = 1;
    public static final int TECH_MACD = 2;
    public static final int TECH_KDJ = 3;
    public static final int TECH_RSI = 4;
    public static final int TECH_WR = 5;
    public static final int TECH_BIAS = 6;
    /**
     * Starting candle width, restored by resetParam. Pinch zoom changes barWidth relative to
     * savedBarWidth, between 1 and MAX_BAR_WIDTH.
     */
    private static final int DEFAULT_BAR_WIDTH = 15;// 每根K线的宽度 15px
    private static final int MAX_BAR_WIDTH = 25;// 每根K线的最大宽度 25px
    /**
     * Static, so one value is shared by every instance. setPopPosition sets it from the last touch
     * X, and getPopSide reads it to place both the cross-line price tag in drawRule and the pop-up
     * panel in updatePopView.
     */
    private static int popSide;
    /**
     * The only two values popSide takes. With popSideLeft the pop-up panel sits at plotLeft and
     * the price tag at the right plot edge; with popSideRight it is the other way round.
     */
    private static int popSideLeft = 1;
    private static int popSideRight = 2;

    /**
     * Horizontal inset in pixels between the view bounds and the plot area on each side, applied
     * in computeLayout.
     */
    private final int sidePadding = 6;
    private DisplayMetrics screenMetrics;
    /**
     * Read once from preferences in initData. When true, the horizontal cross-line snaps to the
     * selected bar's close and its tag shows that close instead of the price under the finger.
     */
    private boolean crossLineFollowKLine;

    private Context context;
    /**
     * Records being drawn; index 0 is drawn leftmost. It is assigned from PbGlobalData in initData
     * and SetCycle, or replaced by an empty list in resetKLineData. The drawing code writes back
     * into these records when it fills in missing open, high or low values.
     */
    private ArrayList<PbKLineRecord> kLineData;
    private PbGlobalData globalData;
    /**
     * Also decides which of the two pop-up rows (ll_kline_popinof_cje or ll_kline_popinof_cc) is
     * visible in updatePopContent.
     */
    private boolean showCJE;//是否显示成交额

    /**
     * Period code set by SetCycle. Codes 1, 2 and 3 pick the default, week and month arrays and
     * get full yyyy-mm-dd axis labels; any other code shows the tail of the date plus an hh:mm
     * time.
     */
    private int cycle = 1;
    private int techType = TECH_VOLUME;
    private int mainIndicator = KLINE_MA;
    private int scrollLeft = 0;
    private float baseTextY = 10;
    private int leftSlot = 0;
    private int rightSlot = 0;
    private int topSlot = 0;
    private int bottomSlot = 0;
    private int midSlot = 0;
    private int volumeSlot = 0;
    private int bottomEdgeSlot = 0;
    private int rowSlot = 0;
    private int slotWidth = 0;
    private int slotStep = 0;
    @SuppressWarnings("unused")
    private double pricePivot = 0;
    /**
     * When true, initData binds kLineData to the global default list right away. Otherwise
     * kLineData stays null until SetCycle or resetKLineData assigns it.
     */
    private boolean useSharedData = true;
    private PbStockRecord stockRecord;
    public ImageButton mIb_screenSwitch;
    private int kLineTop;
    /*** 十字光标和pop是否显示 */
    public boolean mPopinfoFlag;
    //十字光标Index
    private int currentSelectIndex;
    //当前选中的K线
    private PbKLineRecord selectedRecord;
    //手指的X
    private int touchX;
    //十字光标Y
    private int crossLineY;
    //popView
    private View popView;
    //popView 的宽度
    private int popViewWidth;
    // 右侧隐藏的K线根数
    private int startIndexOffset;
    // 每单位价格对应的像素数
    private double pricePerPixel;

    /**
     * onScrollLine sets this exactly when startIndex ends at 0 and clears it otherwise.
     * onScaleLine only ever sets it, when zooming out leaves more slots than there are records.
     */
    public boolean mbKLineDataOver; //true 表示K线数据达到最大

    public void setKLineTop(int kLineTop)
    {
        this.kLineTop = kLineTop;
    }

    private boolean showScreenSwitch = true;// 是否显示全屏按钮
    /**
     * Pixel gap that layoutScreenSwitch keeps between the switch button and both the plot's right
     * edge and the lower pane's top line.
     */
    private int screenSwitchMargin = 5;

    /**
     * The order matters: initData must run first, because initLayout reads screenMetrics for the
     * inner width and the KLine constructor reads it for unitWidth.
     */
    public PbKLineView(Context context, boolean useSharedData, boolean showScreenSwitch)
    {
        super(context);
        this.context = context;
        this.useSharedData = useSharedData;
        this.showScreenSwitch = showScreenSwitch;
        initData(context);
        initLayout(context);
    }

    private void initData(Context context)
    {
        globalData = PbGlobalData.getInstance();
        // Read only at construction, so changing this setting later has no effect on a view that
        // already exists.
        crossLineFollowKLine = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        screenMetrics = PbViewTools.getScreenSize(context);
        if (useSharedData)
        {
            kLineData = globalData.getKLineDataArray();
        }
        // Fixed pop-up width from a dimension resource. updatePopView also uses it to right-align
        // the panel against plotRight.
        popViewWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
    }

    /**
     * Nests FrameLayout > horizontal LinearLayout > vertical LinearLayout around the KLine view.
     * The switch button is added to this FrameLayout afterwards, so it draws above the chart.
     */
    private void initLayout(Context context)
    {

        FrameLayout topFrameLayout = new FrameLayout(context);

        LinearLayout hlayout = new LinearLayout(context);
        hlayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout vlayout = new LinearLayout(context);
        vlayout.setOrientation(LinearLayout.VERTICAL);

        kLineView = new KLine(context);
        vlayout.addView(kLineView);

        // The inner column takes the full screen width in pixels, whatever this view's own width
        // is, and matches the parent's height.
        int layoutWidth = screenMetrics.widthPixels;
        hlayout.addView(vlayout, new FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.MATCH_PARENT));

        topFrameLayout.addView(hlayout);
        addView(topFrameLayout);

        if (showScreenSwitch)
        {
            mIb_screenSwitch = new ImageButton(this.context);
            mIb_screenSwitch.setBackgroundResource(R.drawable.pb_hq_detail_switch_landscape);
            mIb_screenSwitch.setId(R.id.kLine_switch_btn);
            FrameLayout.LayoutParams LPNormal = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Its position is set later by layoutScreenSwitch, once the plot edges are known.
            addView(mIb_screenSwitch, LPNormal);
        }
    }

    /**
     * Only stores the quote record; nothing is redrawn until updateAllData or another invalidate.
     * The main-pane and volume draws return early while it is null, and ShowPopTitle will not show
     * the cross-line without it.
     */
    public void updateData(PbStockRecord stockRecord)
    {
        this.stockRecord = stockRecord;
    }

    public void resetKLineParam(boolean isSetMainCode)
    {
        PbLog.i("KLineView", "resetKLineParam");
    }

    /**
     * Replaces the reference with a new empty list rather than clearing the old one, so a list
     * obtained from PbGlobalData is not modified. The inner view keeps its old klineCount until
     * updateAllData recomputes it.
     */
    public void resetKLineData()
    {
        kLineData = new ArrayList<>();
    }

    /**
     * Maps a period code to a PbGlobalData array: 1 the default array, 2 the week array, 3 the
     * month array, and 6, 8, 9, 10 or 11 the minute array; any other code falls back to the
     * default array. Only the list reference changes, so the caller must call updateAllData to
     * rebuild averages, counts and the visible window for the new list.
     */
    public void SetCycle(int period)
    {
        cycle = period;

        ArrayList<PbKLineRecord> kLineArray = null;
        if (cycle == 1)
        {
            kLineArray = globalData.getKLineDataArray();
        }
        else if (cycle == 2)
        {
            kLineArray = globalData.getKLineWeekArray();
        }
        else if (cycle == 3)
        {
            kLineArray = globalData.getKLineMonthArray();
        }
        else if (cycle == 8 || cycle == 6 || cycle == 9 || cycle == 11 || cycle == 10)
        {
            kLineArray = globalData.getKLineMinArray();
        }
        else
        {
            kLineArray = globalData.getKLineDataArray();
        }

        kLineData = kLineArray;
    }

    public int GetCycle()
    {
        return cycle;
    }

    public void setShowCJE(boolean showCJE)
    {
        this.showCJE = showCJE;
    }

    /**
     * Returns the record at index 0, or null when the list is null or empty.
     */
    public PbKLineRecord getFirstKLine()
    {
        if (kLineData != null && kLineData.size() > 0)
        {
            return kLineData.get(0);
        }
        return null;
    }

    public void setTechType(int techType)
    {
        this.techType = techType;
    }

    public int getTechType()
    {
        return this.techType;
    }

    /**
     * KLine defines no onTouchEvent, so gestures reach it only through these forwarding methods,
     * which the host calls with its own detected events.
     */
    public void onTouchLine(MotionEvent event)
    {
        kLineView.onTouchLine(event);
    }

    public void onLongPressLine(MotionEvent event)
    {
        kLineView.onLongPressLine(event);
    }

    public void onMoveLine(MotionEvent event)
    {
        kLineView.onMoveLine(event);
    }

    public void onScrollLine(float startX, float dx, float dy)
    {
        kLineView.onScrollLine(startX, dx, dy);
    }

    public void onScaleLine(float dy)
    {
        kLineView.onScaleLine(dy);
    }

    public void onZoomStop()
    {
        kLineView.onZoomStop();
    }

    /**
     * Created once in initLayout. updateAllData null-checks it; the forwarding methods assume
     * construction has finished.
     */
    private KLine kLineView;

    /**
     * Rebuilds averages and the visible window and repaints. If the cross-line is showing, it then
     * re-validates the selection via ShowPopTitle and refreshes the pop-up so it reflects the new
     * records.
     */
    public void updateAllData()
    {
        if (kLineView != null)
            kLineView.updateAllData();
        if (mPopinfoFlag)
        {
            ShowPopTitle();
            updatePopView();
        }
    }

    public ArrayList<PbKLineRecord> getKLineData()
    {
        return kLineData;
    }

    /**
     * Owns all geometry and drawing. Pane edges come from computeLayout. The visible window is
     * drawCount bars from startIndex, each barWidth wide with barGap between them, so window
     * position i starts at plotLeft + 1 + i * (barWidth + barGap).
     */
    public class KLine extends View
    {
        // variable for android text measure etc.
        Rect bounds = new Rect();
        /**
         * Paints shared by every draw step. Each step sets the colour, style, alignment and
         * effects it needs before drawing, and some steps reuse what the step before left set, so
         * reordering calls can change how things look.
         */
        Paint textPaint = new Paint();
        Paint linePaint = new Paint();
        /**
         * Reused on every frame for the cross-line price tag box.
         */
        private final RectF popRect = new RectF();
        /**
         * MA periods as strings, split from the set_ma preference. The array's length sets how
         * many averages exist, and each label's position picks its colour from the five-entry
         * table in the constructor.
         */
        private String[] maLabels;
        /**
         * One entry per MA period: its colour, its period in para, and a data array of average
         * values indexed the same way as kLineData.
         */
        private PbKLineRecord.PbKAverageInfo[] averageInfos;
        private int fontHeight = 0;
        /**
         * Overwritten in the constructor with pb_font_17; fontHeight is measured from that size.
         */
        private float textSize = getResources().getDimension(R.dimen.pb_xxh_font14);
        private final int textColor = getResources().getColor(R.color.pb_color15);
        private final int lineColor = getResources().getColor(R.color.pb_color1);

        private int leftEdge = 0; //左边
        private int rightEdge = 0;
        private int topEdge = 0;
        /**
         * Plot edges in pixels, filled in by computeLayout. From top to bottom the order is
         * plotTop, priceMid, priceBottom, volumeTop, plotBottom; the lower pane spans volumeTop to
         * plotBottom.
         */
        private int plotLeft = 0; //K线绘制区的左边
        private int plotRight = 0;
        private int plotTop = 0;
        private int priceBottom = 0;
        private int priceMid = 0;
        private int volumeTop = 0;
        private int plotBottom = 0;
        /**
         * One eighth of the plot height less two text rows. The background grid, price labels and
         * lower-pane height are placed in multiples of it.
         */
        private double rowHeight = 0;
        private int barWidth; //绘制 K 线的宽度
        /**
         * Bar width when the current pinch began. onScaleLine adds to it, and onZoomStop stores
         * the result here.
         */
        private int savedBarWidth;
        private int barGap; //绘制 K 线的间距
        /**
         * Index of the leftmost drawn record. Together with drawCount it bounds every array read
         * in the draw methods.
         */
        private int startIndex;
        /**
         * Number of bars actually drawn, at most visibleCount, set by getShowNum.
         */
        private int drawCount;
        private int visibleCount;//一屏能绘制的 K 线数
        /**
         * Cached kLineData.size(). It is refreshed in initKLineData, getShowNum and both main-pane
         * draws, and the lower-pane methods read it, so the main pane must be drawn before them.
         */
        private int klineCount = 0;
        /**
         * maxPrice and minPrice hold the highest high and lowest low of the visible bars. topPrice
         * and bottomPrice hold the axis range of the last main-pane draw, which drawRule and
         * setCrossLineY read back to convert between Y and price.
         */
        private int maxPrice;
        private int minPrice;
        private int topPrice;
        private int bottomPrice;
        /**
         * Multiplier used for unitWidth and for the fallback price span of DEFAULT_STEP * 100 * 60
         * when the visible highs and lows collapse to one value.
         */
        private static final int DEFAULT_STEP = 1;
        /**
         * Set during a pinch so that the tap or long press ending it is ignored once. onZoomStop
         * or the first swallowed event clears it.
         */
        private boolean suppressTouch = false;

        /**
         * Accepts only 1 to 4 (volume, MACD, KDJ, RSI) and repaints only when the choice actually
         * changes.
         */
        public void drawTechLine(int iTech)
        {
            if (iTech < 1 || iTech > 4)
                return;
            if (iTech != techType)
            {
                techType = iTech;
                invalidate();
            }
        }

        public KLine(Context context)
        {
            super(context);
            // Pixels of pinch distance per one-pixel change in bar width: screen width / 25,
            // integer-divided. For example, 1080 / 25 gives 43.
            unitWidth = screenMetrics.widthPixels / 25 * DEFAULT_STEP;
            textPaint.setAntiAlias(true);
            textSize = getResources().getDimension(R.dimen.pb_font_17);
            fontHeight = PbViewTools.getFontHeight(textSize);
            startIndex = 0;
            // Gap in pixels between adjacent bars. It also counts toward the slot width barWidth +
            // barGap that all index and X arithmetic uses.
            barGap = 2;
            barWidth = DEFAULT_BAR_WIDTH;
            savedBarWidth = DEFAULT_BAR_WIDTH;
            int[] maPeriodTemp = {5, 10, 20, 60, 250};
            // The MA periods are a comma-separated preference; the default string yields five
            // averages.
            String maStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_ma", "5,10,20,60,250");
            maLabels = maStr.split(",");
            int[] maColor = {PbColorConstants.PB_COLOR_LINE_MA5, PbColorConstants.PB_COLOR_LINE_MA10, PbColorConstants.PB_COLOR_LINE_MA20,
                    PbColorConstants.PB_COLOR_LINE_MA60, PbColorConstants.PB_COLOR_LINE_MA250};
            averageInfos = new PbKLineRecord.PbKAverageInfo[maLabels.length];
            for (int i = 0; i < maLabels.length; i++)
            {
                averageInfos[i] = new PbKLineRecord.PbKAverageInfo();
                averageInfos[i].color = maColor[i];
                // Each label is parsed as a number. Entries whose para ends up below 1 are skipped
                // both when averages are computed and when they are drawn.
                averageInfos[i].para = (int) PbSTD.StringToDouble(maLabels[i]);
            }
        }

        /**
         * Half a text row above plotTop, which is the vertical middle of the first text row when
         * topEdge is 0.
         */
        public int getLineTop()
        {
            return plotTop - fontHeight / 2;
        }

        public int getClientHalfWidth()
        {
            return ( bounds.right -bounds.left) / 2;
        }


        /**
         * Derives every pane edge from bounds and fontHeight. The plot minus two text rows is cut
         * into eight rows: two for the lower pane, and the rest for prices, with a two-text-row
         * gap above the lower pane for the date axis and its legend. Example: bottom 810 and
         * fontHeight 40 give plotTop 40, plotBottom 800, rowHeight (800 - 40 - 80) / 8 = 85,
         * volumeTop 630, priceBottom 550 and priceMid 295.
         */
        private void computeLayout()
        {
            leftEdge = bounds.left;
            rightEdge = bounds.right;
            topEdge = 0;
            plotLeft = leftEdge + sidePadding;
            plotRight = bounds.right - sidePadding;
            plotTop = topEdge + fontHeight;
            plotBottom = bounds.bottom - 10;
            rowHeight = (plotBottom - plotTop - fontHeight * 2) / 8d;
            volumeTop = (int) (plotBottom - rowHeight * 2);
            priceBottom = volumeTop - fontHeight * 2;
            priceMid = (int) (priceBottom - rowHeight * 3);
        }

        /**
         * Returns zoom and scroll to their defaults and moves the selection to index 0. A later
         * getShowNum (through updateAllData or layout) then places the window at the newest
         * records again, because the offset is now 0.
         */
        public void resetParam()
        {
            startIndexOffset = 0;
            barWidth = DEFAULT_BAR_WIDTH;
            savedBarWidth = DEFAULT_BAR_WIDTH;
            startIndex = 0; //左边开始的记录
            currentSelectIndex = 0;
        }

        /**
         * Moves startIndex right by add bars; zero or negative values are ignored. The next
         * getShowNum recomputes startIndex from startIndexOffset, which this does not change.
         */
        public void setStartIndexAdd(int add)
        {
            if (add > 0)
            {
                startIndex = add + startIndex;
            }
        }

        /**
         * Runs on each changed layout and on updateAllData, and needs kLineData to be non-null.
         */
        private void initKLineData()
        {
            PbLog.i(TAG, "dataInit");
            klineCount = kLineData.size();

            // With no cross-line showing, the selection follows the newest record, so the legends
            // show the latest values; while a cross-line is shown, the user's selection is kept.
            if (!mPopinfoFlag && klineCount > 0)
            {
                currentSelectIndex = klineCount - 1;
                PbLog.d("KLineView", "dataInit--->m_iIndex = " + currentSelectIndex + ", mKLineNum = " + klineCount);
            }
            // 计算均线
            for (int j = 0; j < maLabels.length; j++)
            {
                // The buffer is passed to PbSTD.memset before each rebuild. Averages are only
                // computed when there are at least para records, and later code treats a zero
                // average as having no value.
                PbSTD.memset(averageInfos[j].data);
                if (klineCount >= averageInfos[j].para && averageInfos[j].para > 0)
                {
                    for (int k = 0; k < klineCount; k++)
                    {
                        // Closes are copied into the buffer, and PbAnalyseFunc.MA works on that
                        // same array; the averages are read back from it.
                        averageInfos[j].data[k] = kLineData.get(k).close;
                    }
                    PbAnalyseFunc.MA(averageInfos[j].data, klineCount, averageInfos[j].para);
                    // 从起始点开始显示
                    for (int k = 0; k < averageInfos[j].para - 1; k++)
                    {
                        averageInfos[j].data[k] = 0;
                    }
                }
            }

            // Price extremes are cleared here; the next main-pane draw rebuilds them from the
            // visible bars.
            maxPrice = 0;
            minPrice = 0;

            topPrice = 0;
            bottomPrice = 0;

            // Places the window at the newest records, minus startIndexOffset bars hidden on the
            // right.
            getShowNum();
        }

        public void updateAllData()
        {
            initKLineData();
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);

            // Geometry and data are rebuilt only when the layout actually changes. Until the first
            // such pass, all edges stay 0.
            if (changed)
            {
                // onLayout receives its left, top, right and bottom in the parent's coordinates,
                // and bounds keeps them as given.
                bounds.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + bounds.top + ", bottom = " + bounds.bottom + ", left = " + bounds.left + ", right = " + bounds.right);
                computeLayout();
                // Must follow computeLayout, because getShowNum derives visibleCount from the new
                // plotLeft and plotRight.
                initKLineData();
                if (showScreenSwitch)
                {
                    int layoutRight = plotRight;
                    int layoutBottom = volumeTop;

                    // Places the button at the lower pane's top-right corner, inset by
                    // screenSwitchMargin.
                    layoutScreenSwitch(layoutRight, layoutBottom);
                }
            }

        }

        /**
         * Positions the button with setX and setY instead of layout params. Before the button has
         * been measured, getMeasuredWidth returns 0, so it lands just margin pixels left of right.
         */
        private void layoutScreenSwitch(int right, int bottom)
        {
            int l = right - mIb_screenSwitch.getMeasuredWidth() - screenSwitchMargin;
            int t = bottom + screenSwitchMargin;
            mIb_screenSwitch.setX(l);
            mIb_screenSwitch.setY(t);

        }

        @Override
        public void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // Any exception thrown while drawing is swallowed, so a bad index or missing record
            // leaves a frame drawn up to that point instead of crashing.
            try
            {
                drawAll(canvas);
            }
            catch (Exception e)
            {
            }
        }

        private void drawAll(Canvas canvas)
        {
            updateKLine(canvas);
        }

        /**
         * Draws in a fixed order: background grid, main pane (candles with MA or BOLL), the lower
         * pane chosen by techType, then the cross-line on top. The main pane must come first
         * because it refreshes klineCount and pricePerPixel, which the lower pane and drawRule
         * read.
         */
        public void updateKLine(Canvas canvas)
        {
            drawBackground(canvas);
            if (mainIndicator == KLINE_BOLL)
                drawKLine_Boll(canvas);
            else
                drawKLine(canvas);
            if (techType == TECH_VOLUME)
            {
                drawVolume(canvas);
            }
            else if (techType == TECH_MACD)
            {
                drawMACD(canvas);
            }
            else if (techType == TECH_KDJ)
            {
                drawKDJ(canvas);
            }
            else if (techType == TECH_RSI)
            {
                drawRSI(canvas);
            }
            drawRule(canvas);//绘制十字光标
        }

        /**
         * Draws solid lines at priceBottom, volumeTop and plotBottom, then dashed guides at
         * priceMid, plotTop, and 1.5 and 4.5 rows below plotTop.
         */
        protected void drawBackground(Canvas canvas)
        {
            linePaint.setAntiAlias(true);

            linePaint.setPathEffect(null);
            linePaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            canvas.drawLine(plotLeft, priceBottom, plotRight, priceBottom, linePaint);
            canvas.drawLine(plotLeft, volumeTop, plotRight, volumeTop, linePaint);
            canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, linePaint);

            linePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
            linePaint.setStrokeWidth(0.8f);
            linePaint.setStyle(Paint.Style.STROKE);

            //画虚线网格
            Path pathx = new Path();
            pathx.moveTo(plotLeft, priceMid);
            pathx.lineTo(plotRight, priceMid);
            // Dashes alternate 5 px on and 5 px off, starting with a phase of 1.
            DashPathEffect dash = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            linePaint.setPathEffect(dash);
            canvas.drawPath(pathx, linePaint);

            pathx.moveTo(plotLeft, plotTop);
            pathx.lineTo(plotRight, plotTop);
            canvas.drawPath(pathx, linePaint);

            pathx.moveTo(plotLeft, (int) (plotTop + rowHeight * 1.5));
            pathx.lineTo(plotRight, (int) (plotTop + rowHeight * 1.5));
            canvas.drawPath(pathx, linePaint);

            pathx.moveTo(plotLeft, (int) (plotTop + rowHeight * 4.5));
            pathx.lineTo(plotRight, (int) (plotTop + rowHeight * 4.5));
            canvas.drawPath(pathx, linePaint);
        }

        /**
         * Draws the visible candles, the high and low price tags, the MA legend and lines, the two
         * date labels and five price labels, in that order. It also writes pricePerPixel, topPrice
         * and bottomPrice, which drawRule and setCrossLineY use to convert between price and Y.
         */
        protected void drawKLine(Canvas canvas)
        {
            klineCount = kLineData.size();
            if (klineCount == 0 || stockRecord == null)
                return;
            // priceMax and priceMin widen the bar range to take in non-zero MA values, so averages
            // outside the bars stay on screen. maxPrice and minPrice keep the bare bar extremes,
            // which the high and low tags are matched against.
            int priceMax = 0;
            int priceMin = 0;
            // get maxPrice and minPrice
            if (startIndex >= 0 && startIndex < klineCount)
            {
                maxPrice = kLineData.get(startIndex).high;
                minPrice = kLineData.get(startIndex).low;
                priceMax = maxPrice;
                priceMin = minPrice;
                for (int i = 0; i < drawCount && startIndex + i < kLineData.size(); i++)
                {
                    maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                    minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;
                    for (int j = 0; j < maLabels.length; j++)
                    {
                        // Uses the average at the same record index; a zero means no average yet
                        // and is skipped.
                        int MA = averageInfos[j].data[startIndex + i];
                        if (MA != 0)
                        {
                            priceMax = (priceMax < MA) ? MA : priceMax;
                            priceMin = (priceMin > MA) ? MA : priceMin;
                        }
                    }
                }
            }
            // When every visible high equals the low, the span would be zero and divide by zero
            // below, so it is forced to DEFAULT_STEP * 100 * 60 = 6000 price units.
            if (maxPrice <= minPrice)
            {
                maxPrice = minPrice + DEFAULT_STEP * 100 * 60;
            }
            priceMax = priceMax < maxPrice ? maxPrice : priceMax;
            priceMin = priceMin > minPrice ? minPrice : priceMin;

            // Pixels per price unit over the price pane less two text rows. Example: priceBottom
            // 550, plotTop 40 and fontHeight 40 give 430 px; a span of 2000 then gives 0.215 px
            // per unit.
            pricePerPixel = (double) (priceBottom - plotTop - fontHeight * 2) / (priceMax - priceMin);
            // 上下各留出一行文字的高度
            priceMax += (int) (fontHeight / pricePerPixel);
            priceMin -= (int) (fontHeight / pricePerPixel);
            int maxGridPrice = priceMax;
            int minGridPrice = priceMin;
            // Stored for drawRule and setCrossLineY, which map a cross-line Y back to a price and
            // a close forward to a Y.
            this.topPrice = priceMax;
            this.bottomPrice = priceMin;
            // chart draw
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.FILL);

            // X of the current bar's left edge; it advances by one slot, barWidth + barGap, per
            // record.
            int left = plotLeft + 1;
            int top, bottom;
            int curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
            boolean isDrawMaxFirstTime = true;
            boolean isDrawMinFirstTime = true;
            for (int i = 0; i < drawCount && (startIndex + i) < kLineData.size(); i++)
            {
                PbKLineRecord record = kLineData.get(startIndex + i);

                // Missing values (zero or negative) are replaced with the close. This writes into
                // the shared record, so later draws and the pop-up see the replaced value.
                if(record.open <= 0){
                    record.open = record.close;
                }
                if(record.high <= 0){
                    record.high = record.close;
                }
                if(record.low <= 0){
                    record.low = record.close;
                }
                // Price to Y: the height above priceBottom is (price - priceMin) * pricePerPixel,
                // rounded to nearest by adding 0.5 before truncating. Example: open 10186,
                // priceMin 9814 and 0.215 px per unit give 550 - (int)(79.98 + 0.5) = 470.
                int open = priceBottom - (int) ((record.open - priceMin) * pricePerPixel + 0.5);
                int high = priceBottom - (int) ((record.high - priceMin) * pricePerPixel + 0.5);
                int low = priceBottom - (int) ((record.low - priceMin) * pricePerPixel + 0.5);
                int close = priceBottom - (int) ((record.close - priceMin) * pricePerPixel + 0.5);

                open = Math.max(open, plotTop);
                high = Math.max(high, plotTop);
                low = Math.min(low, priceBottom);
                close = Math.min(close, priceBottom);
                // Wick X sits at the body's middle; barWidth 15 puts it 7 px right of left.
                int hLine = (barWidth - 1) / 2 + left;
                // Only the first bar whose high equals the window maximum gets a price tag; later
                // bars with the same high are not labelled.
                if (record.high == maxPrice && isDrawMaxFirstTime)
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int maxPriceWidth = (int) textPaint.measureText(PbViewTools.getStringByPrice(maxPrice, 1, stockRecord.PriceDecimal,
                            stockRecord.PriceRate));
                    // If the tag would run past plotRight, it is right-aligned 2 px inside
                    // plotRight instead.
                    if (left + maxPriceWidth > plotRight)
                    {
                        PbViewTools.DrawPrice(canvas, plotRight -maxPriceWidth-2, high - fontHeight, maxPrice,
                                1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
                    }
                    else
                    {
                        PbViewTools.DrawPrice(canvas, left, high - fontHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate, textPaint, true);
                    }
                    isDrawMaxFirstTime = false;
                }
                // The low tag is passed the low's Y, while the high tag above is passed the high's
                // Y minus one text row.
                if (record.low == minPrice && isDrawMinFirstTime)
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int minPriceWidth = (int) textPaint.measureText(PbViewTools.getStringByPrice(minPrice, 1, stockRecord.PriceDecimal,
                            stockRecord.PriceRate));
                    if (left + minPriceWidth > plotRight)
                    {
                        PbViewTools.DrawPrice(canvas, plotRight - minPriceWidth-2, low, minPrice,
                                1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
                    }
                    else
                    {
                        PbViewTools.DrawPrice(canvas, left, low, minPrice, 1, minPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate, textPaint, true);
                    }
                    isDrawMinFirstTime = false;
                }

                // Rising bar: a filled body from close (upper) to open (lower), then an upper wick
                // from close to high and a lower wick from open to low.
                if (record.close > record.open)
                {
                    // red
                    linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    linePaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

                    Rect rectFull = new Rect();

                    // When both body ends round to the same pixel, the body gets 1 px of height so
                    // it stays visible.
                    if (open == close)
                    {
                        rectFull.set(left, close - 1, left + barWidth, open);
                    }
                    else
                    {
                        rectFull.set(left, close, left + barWidth, open);
                    }
                    canvas.drawRect(rectFull, linePaint);

                    top = close;
                    bottom = high;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                    top = open;
                    bottom = low;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);

                }
                else if (record.close >= record.open)
                {
                    // equal

                    int lastcloaeidx = startIndex + i;// 用于判断时间轴上，第一个数据没有比较基准

                    if (lastcloaeidx > 0)
                    {
                        if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close)
                        {
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        }
                        else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close)
                        {
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        }
                        else
                        {
                            linePaint.setColor(curColor);
                        }
                    }
                    else
                    {
                        linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }

                    // A flat bar is a horizontal line at the open plus one wick from high to low.
                    canvas.drawLine(left, open, left + barWidth, open, linePaint);
                    top = high;
                    bottom = low;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                }
                else
                {
                    // green
                    linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    linePaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;

                    Rect rectFull = new Rect();

                    if (open == close)
                    {
                        rectFull.set(left, open - 1, left + barWidth, close);
                    }
                    else
                    {
                        rectFull.set(left, open, left + barWidth, close);
                    }
                    canvas.drawRect(rectFull, linePaint);

                    top = open;
                    bottom = high;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                    top = close;
                    bottom = low;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                }

                // Moves to the next slot. The window has visibleCount = (plotRight - plotLeft - 2)
                // / (barWidth + barGap) slots.
                left += barWidth + barGap;
            }
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int perX = plotLeft;

            // Separators placed before every label after the first. Only the first drawn label
            // carries the MA prefix, so the legend reads like 'MA5: a', then '  10: b', '  20: c'.
            String[] maStr = {"  ", "  ", "  ", "  ", "  "};
            String all = "";
            boolean bFirst = true;
            for (int i = 0; i < maLabels.length; i++)
            {
                // At most five legends are drawn, the length of maStr.
                if (i < maStr.length)
                {
                    PbKLineRecord.PbKAverageInfo maInfo = averageInfos[i];

                    if (maInfo.para < 1)
                    {
                        continue;
                    }
                    textPaint.setColor(maInfo.color);
                    String sTemp;
                    if (bFirst)
                    {
                        // Legend values come from currentSelectIndex, so they follow the
                        // cross-line while it shows and otherwise the newest record (see
                        // initKLineData).
                        sTemp = "MA" + maInfo.para + ": "
                                + PbViewTools.getStringByPrice(maInfo.data[currentSelectIndex], 0, stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                        all = all + sTemp;
                        bFirst = false;
                    }
                    else
                    {
                        if (all.isEmpty())
                        {
                            sTemp = "" + maInfo.para + ": "
                                    + PbViewTools.getStringByPrice(maInfo.data[currentSelectIndex], 0, stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                            all = all + sTemp;
                        }
                        else
                        {
                            sTemp = maStr[i] + maInfo.para + ": "
                                    + PbViewTools.getStringByPrice(maInfo.data[currentSelectIndex], 0, stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                            all = all + sTemp;
                        }
                    }
                    PbViewTools.DrawText(canvas, sTemp, perX, 0, topEdge, 0, textPaint);
                    // The next label starts 3 px after this one's measured width.
                    perX += (int) (3 + textPaint.measureText(sTemp));
                }
            }

            // Average lines are stroked with antialiasing and corners rounded at radius 3.
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            CornerPathEffect linerCorner = new CornerPathEffect(3);
            linePaint.setPathEffect(linerCorner);
            //MA
            for (int j = 0; j < maLabels.length; j++)
            {
                PbKLineRecord.PbKAverageInfo maInfo = averageInfos[j];
                if (maInfo.para < 1)
                {
                    continue;
                }
                // A line starts at the first bar that has a full window, index para - 1, or at the
                // window start if that comes later. Example: para 20 and startIndex 5 give
                // startDrawIndex 14, so the line begins at data index 19.
                int startDrawIndex = 0;
                int MA_start = maInfo.para - 1;

                if (MA_start - startIndex > 0)
                {
                    startDrawIndex = MA_start - startIndex;
                }

                int startDataIndex = startIndex + startDrawIndex;
                // Middle of that slot. Example: plotLeft 6, barWidth 15, gap 2 and startDrawIndex
                // 14 give 6 + 1 + 14 * 17 + 7 = 252.
                int maLeft = plotLeft + 1 + startDrawIndex * (barWidth + barGap) + barWidth / 2;
                int maTop = priceBottom - (int) ((maInfo.data[startDataIndex] - priceMin) * pricePerPixel + 0.5);
                Path maPath = new Path();
                maPath.moveTo(maLeft, maTop);
                for (int i = 1; i < drawCount - startDrawIndex; i++)
                {
                    maLeft += barWidth + barGap;
                    maTop = priceBottom - (int) ((maInfo.data[startDataIndex + i] - priceMin) * pricePerPixel + 0.5);

                    // Points outside the price pane are left out, so the path runs straight to the
                    // next point that fits.
                    if (maTop >= plotTop && maTop <= priceBottom)
                    {
                        maPath.lineTo(maLeft, maTop);
                    }

                }
                linePaint.setColor(maInfo.color);
                canvas.drawPath(maPath, linePaint);
            }

            // The axis labels show the dates of the leftmost and rightmost drawn bars, or '----'
            // when no record is found.
            String leftDate = "----";
            // 时间轴
            {
                // For cycles 1 to 3, an eight-character date string is reformatted as yyyy-mm-dd.
                // A shorter string makes substring throw, and the unformatted string is shown
                // instead.
                if (cycle == 1 || cycle == 2 || cycle == 3)
                {
                    if (startIndex >= 0 && startIndex < klineCount)
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        try
                        {
                            date = String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
                            leftDate = date;
                        }
                        catch (Exception e)
                        {
                            leftDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        }

                    }
                }
                else
                {
                    // Other cycles show the last four characters of the date string followed by a
                    // space and the formatted time.
                    if (startIndex >= 0 && startIndex < klineCount)
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
                        String time = PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                        leftDate = date + " " + time;
                    }
                }

                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float dateTextSize = getResources().getDimension(R.dimen.pb_font_17);
                textPaint.setTextSize(dateTextSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    int leftDateWidth = (int) textPaint.measureText(leftDate);

                    int left_datetime_left = plotLeft + 2;
                    int left_datetime_right = plotLeft + 2 + leftDateWidth;
                    int left_datetime_bottom = priceBottom;
                    // The label sits in the text row just below priceBottom, between the price
                    // pane and the lower pane.
                    int left_datetime_top = priceBottom + fontHeight;
                    PbViewTools.DrawText(canvas, leftDate, left_datetime_left, left_datetime_right, left_datetime_bottom, left_datetime_top, textPaint);
                }
            }

            String rightDate = "----";
            {
                if (cycle == 1 || cycle == 2 || cycle == 3)
                {
                    // The right label uses the last drawn record, index startIndex + drawCount -
                    // 1.
                    if (startIndex + drawCount - 1 >= 0 && startIndex + drawCount - 1 < kLineData.size())
                    {
                        rightDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                    }
                    try
                    {
                        rightDate = String.format("%s-%s-%s", rightDate.substring(0, 4), rightDate.substring(4, 6), rightDate.substring(6, 8));
                    }
                    catch (Exception e)
                    {
                        rightDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                    }
                }
                else
                {
                    if (startIndex + drawCount - 1 >= 0 && startIndex + drawCount - 1 < kLineData.size())
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                        date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
                        String time = PbSTD.getTimeSringhhmm(kLineData.get(startIndex + drawCount - 1).time / 100);
                        rightDate = date + " " + time;
                    }
                }
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float dateTextSize = getResources().getDimension(R.dimen.pb_font_17);
                textPaint.setTextSize(dateTextSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    int rightDateWidth = (int) textPaint.measureText(rightDate);
                    int right_datetime_left = plotRight - 2 - rightDateWidth;
                    int right_datetime_right = plotRight - 2;
                    int right_datetime_bottom = priceBottom;
                    int right_datetime_top = priceBottom + fontHeight;

                    PbViewTools.DrawText(canvas, rightDate, right_datetime_left, right_datetime_right, right_datetime_bottom, right_datetime_top, textPaint);
                }
            }

            // The grid labels split the padded span into quarters: bottom, 1/4, 1/2, 3/4 and top.
            // Example: a span of 2372 gives offsets 593, 1186 and 1779 above minGridPrice.
            int maxMinPrice = maxGridPrice - minGridPrice;
            int midMaxMinPrice = maxMinPrice / 2;
            int maxFloatMinPrice = maxMinPrice * 3 / 4;
            int midFloatMinPrice = maxMinPrice * 1 / 4;
            {
                // 价格网格第一行的价格
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, priceBottom - fontHeight, minGridPrice, 1, minGridPrice,
                        stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
                // 价格网格第二行的价格
                int drawPrice = minGridPrice + midFloatMinPrice;
                // Label positions are fixed multiples of rowHeight above priceBottom (one, three
                // and four rows) and do not depend on the prices printed.
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, (int) (priceBottom - rowHeight - fontHeight), drawPrice, 1, drawPrice,
                        stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
            }
            {
                // 价格网格第三行的价格
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                int drawPrice = minGridPrice + midMaxMinPrice;
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, (int) (priceBottom - rowHeight * 3), drawPrice, 1, drawPrice, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, textPaint, true);
                // 价格网格第四行的价格
                drawPrice = minGridPrice + maxFloatMinPrice;
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, (int) (priceBottom - rowHeight * 4 - fontHeight), drawPrice, 1,
                        drawPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
            }
            {
                // 价格网格最顶部行的价格
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // The top label goes at topEdge + fontHeight, which equals plotTop.
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, topEdge + fontHeight,
                        maxGridPrice, 1, maxGridPrice, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, textPaint, true);
            }
        }

        /**
         * Same candles, tags and date labels as drawKLine, but with Bollinger bands (period 20,
         * width 2) instead of averages, recomputed from all closes on every draw. Every Y here is
         * lifted by one extra fontHeight compared with drawKLine.
         */
        protected void drawKLine_Boll(Canvas canvas)
        {
            klineCount = kLineData.size();
            if (klineCount <= 0 || stockRecord == null)
                return;
            // get maxPrice and minPrice
            if (klineCount > 0 && startIndex < klineCount)
            {
                maxPrice = kLineData.get(startIndex).high;
                minPrice = kLineData.get(startIndex).low;
                for (int i = 0; i < drawCount && (startIndex + i) < kLineData.size(); i++)
                {
                    maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                    minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;
                }
            }
            // Same flat-window fallback as drawKLine, which keeps the scale division below from
            // being by zero.
            if (maxPrice <= minPrice)
            {
                maxPrice = minPrice + DEFAULT_STEP * 100 * 60;
            }

            long priceMax = maxPrice;
            long priceMin = minPrice;

            // Rows hold the middle, upper and lower bands. The buffers have a fixed capacity of
            // 800 entries, indexed by record position.
            long data[][] = new long[3][800]; // tech data

            // Bands are only computed with at least 20 records. With fewer, the data stays zero
            // and the scale uses the bar extremes alone.
            if (klineCount >= 20)
            {
                int para1 = 20;
                long close[] = new long[800];
                long sampleStardard[] = new long[800];
                for (int i = 0; i < klineCount; i++)
                {
                    // Negative closes are floored at 0 before averaging.
                    close[i] = Math.max(kLineData.get(i).close, 0);
                }

                System.arraycopy(close, 0, data[0], 0, klineCount);
                System.arraycopy(close, 0, sampleStardard, 0, klineCount);
                // data[0] receives the 20-period result of PbAnalyseFunc.MA, and sampleStardard
                // the result of PbAnalyseFunc.STD, both written in place.
                PbAnalyseFunc.MA(data[0], klineCount, para1);
                PbAnalyseFunc.STD(sampleStardard, data[0], klineCount, para1);
                data[1][0] = 0;
                // Upper band = middle + 2 * sampleStardard. Where the middle is not positive, the
                // previous upper value is carried forward; the lower band below works the same way
                // with subtraction.
                for (int i = 1; i < klineCount; i++)
                {
                    if (data[0][i] > 0)
                    {
                        data[1][i] = data[0][i] + sampleStardard[i] * 2;
                    }
                    else
                    {
                        data[1][i] = data[1][i - 1];
                    }
                }
                data[2][0] = 0;
                for (int i = 1; i < klineCount; i++)
                {
                    if (data[0][i] > 0)
                    {
                        data[2][i] = data[0][i] - sampleStardard[i] * 2;
                    }
                    else
                    {
                        data[2][i] = data[2][i - 1];
                    }
                }
                // 前19根没有有效的BOLL值
                for (int i = 0; i < 19; i++)
                {
                    data[0][i] = 0;
                    data[1][i] = 0;
                    data[2][i] = 0;
                }

                // The scale top is the largest upper band over window positions 1 onward, combined
                // with the highest visible high.
                priceMax = data[1][startIndex + 1];
                for (int i = 1; i < drawCount; i++)
                {
                    priceMax = Math.max(priceMax, data[1][startIndex + i]);
                }
                priceMax = Math.max(priceMax, maxPrice);

                // The scale bottom starts from the top and takes the smallest positive lower band
                // and the lowest low, so the zeroed leading entries do not drag it to 0.
                priceMin = priceMax;
                for (int i = 1; i < drawCount; i++)
                {
                    long BOLLdown_ma = data[2][startIndex + i];
                    if (BOLLdown_ma > 0)
                    {
                        priceMin = Math.min(priceMin, BOLLdown_ma);
                    }
                }
                priceMin = Math.min(priceMin, minPrice);
                if (priceMax <= priceMin)
                {
                    priceMax = priceMin + DEFAULT_STEP * 100 * 60;
                }
            }

            // No padding is added here. The extra fontHeight in each Y puts priceMin at
            // priceBottom - fontHeight and priceMax at plotTop + fontHeight instead, leaving one
            // text row at each end.
            this.topPrice = (int) priceMax;
            this.bottomPrice = (int) priceMin;
            // chart draw
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.FILL);
            pricePerPixel = (double) (priceBottom - plotTop - fontHeight * 2) / (priceMax - priceMin);

            int left = plotLeft + 1;
            int top, bottom;

            boolean isDrawMaxFirstTime = true;
            boolean isDrawMinFirstTime = true;

            int curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

            for (int i = 0; i < drawCount && (startIndex + i) < kLineData.size(); i++)
            {
                PbKLineRecord record = kLineData.get(startIndex + i);
                if(record.open <= 0){
                    record.open = record.close;
                }
                if(record.high <= 0){
                    record.high = record.close;
                }
                if(record.low <= 0){
                    record.low = record.close;
                }

                int open = priceBottom - fontHeight - (int) ((record.open - priceMin) * pricePerPixel + 0.5);
                int high = priceBottom - fontHeight - (int) ((record.high - priceMin) * pricePerPixel + 0.5);
                int low = priceBottom - fontHeight - (int) ((record.low - priceMin) * pricePerPixel + 0.5);
                int close = priceBottom - fontHeight - (int) ((record.close - priceMin) * pricePerPixel + 0.5);

                open = Math.max(open, plotTop);
                high = Math.max(high, plotTop);
                low = Math.min(low, priceBottom);
                close = Math.min(close, priceBottom);
                int hLine = (barWidth - 1) / 2 + left;
                if (record.high == maxPrice && isDrawMaxFirstTime)
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int maxPriceWidth = (int) textPaint.measureText(PbViewTools.getStringByPrice(maxPrice, 1, stockRecord.PriceDecimal,
                            stockRecord.PriceRate));
                    if (left + maxPriceWidth > plotRight)
                    {
                        PbViewTools.DrawPrice(canvas, plotRight -maxPriceWidth-2, high - fontHeight, maxPrice,
                                1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
                    }
                    else
                    {
                        PbViewTools.DrawPrice(canvas, left, high - fontHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate, textPaint, true);
                    }
                    isDrawMaxFirstTime = false;
                }
                if (record.low == minPrice && isDrawMinFirstTime)
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    int minPriceWidth = (int) textPaint.measureText(PbViewTools.getStringByPrice(minPrice, 1, stockRecord.PriceDecimal,
                            stockRecord.PriceRate));
                    if (left + minPriceWidth > plotRight)
                    {
                        PbViewTools.DrawPrice(canvas, plotRight - minPriceWidth-2, low, minPrice,
                                1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, textPaint, true);
                    }
                    else
                    {
                        PbViewTools.DrawPrice(canvas, left, low, minPrice, 1, minPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate, textPaint, true);
                    }
                    isDrawMinFirstTime = false;
                }

                if (record.close > record.open)
                {
                    // red
                    linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    linePaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

                    Rect rectFull = new Rect();

                    if (open == close)
                    {
                        rectFull.set(left, close - 1, left + barWidth, open);
                    }
                    else
                    {
                        rectFull.set(left, close, left + barWidth, open);
                    }
                    canvas.drawRect(rectFull, linePaint);


                    top = close;
                    bottom = high;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                    top = open;
                    bottom = low;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                }
                else if (record.close >= record.open)
                {
                    // equal
                    int lastcloaeidx = startIndex + i;// 用于判断时间轴上，第一个数据没有比较基准
                    if (lastcloaeidx > 0)
                    {
                        if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close)
                        {
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        }
                        else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close)
                        {
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        }
                        else
                        {
                            linePaint.setColor(curColor);
                        }
                    }
                    else
                    {
                        linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }

                    canvas.drawLine(left, open, left + barWidth, open, linePaint);
                    canvas.drawLine(hLine, high, hLine, low, linePaint);
                }
                else
                {
                    // green
                    linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    linePaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;

                    Rect rectFull = new Rect();

                    if (open == close)
                    {
                        rectFull.set(left, open - 1, left + barWidth, close);
                    }
                    else
                    {
                        rectFull.set(left, open, left + barWidth, close);
                    }
                    canvas.drawRect(rectFull, linePaint);

                    top = open;
                    bottom = high;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                    top = close;
                    bottom = low;
                    canvas.drawLine(hLine, top, hLine, bottom, linePaint);
                }

                left += barWidth + barGap;
            }
            textPaint.setTextSize(textSize);

            textPaint.setTextAlign(Paint.Align.LEFT);
            // Legend row: a fixed BOLL(20,2) title, then the middle, upper and lower values at the
            // selected index, each placed after the measured width of the text before it.
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_D);
            int textPerX = plotLeft;
            String strBoll = "  BOLL(20,2)";
            PbViewTools.DrawText(canvas, strBoll, textPerX, plotRight, topEdge, 0, textPaint);
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_C);
            textPerX += (int) textPaint.measureText(strBoll);
            strBoll = "  BOLL: " + PbSTD.DataToString(data[0][currentSelectIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            PbViewTools.DrawText(canvas, strBoll, textPerX, plotRight, topEdge, 0, textPaint);
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_A);
            textPerX += (int) textPaint.measureText(strBoll);
            strBoll = "  UPPER: " + PbSTD.DataToString(data[1][currentSelectIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            PbViewTools.DrawText(canvas, strBoll, textPerX, plotRight, topEdge, 0, textPaint);
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_B);
            textPerX += (int) textPaint.measureText(strBoll);
            strBoll = "  LOWER: " + PbSTD.DataToString(data[2][currentSelectIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            PbViewTools.DrawText(canvas, strBoll, textPerX, plotRight, topEdge, 0, textPaint);

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);

            // boll
            int bollColor[] = {PbColorConstants.PB_COLOR_LINE_BOLL_C, PbColorConstants.PB_COLOR_LINE_BOLL_A, PbColorConstants.PB_COLOR_LINE_BOLL_B};
            for (int i = 0; i < 3; i++)
            {
                int startDrawIndex = 0;
                // Band lines start at index 19 or at the window start, whichever comes later.
                if (19 - startIndex > 0)
                {
                    startDrawIndex = 19 - startIndex;
                }
                int startDataIndex = startIndex + startDrawIndex;
                int bollLeft = plotLeft + 1 + startDrawIndex * (barWidth + barGap) + barWidth / 2;
                int bolltop = priceBottom - fontHeight - (int) ((data[i][startDataIndex] - priceMin) * pricePerPixel + 0.5);
                Path bollPath = new Path();
                bollPath.moveTo(bollLeft, bolltop);
                for (int j = 1; j < drawCount - startDrawIndex; j++)
                {
                    bollLeft += barWidth + barGap;
                    bolltop = priceBottom - fontHeight - (int) ((data[i][startDataIndex + j] - priceMin) * pricePerPixel + 0.5);
                    // Points outside the price pane are skipped, as in the MA lines.
                    if (bolltop >= plotTop && bolltop <= priceBottom)
                        bollPath.lineTo(bollLeft, bolltop);
                }


                linePaint.setColor(bollColor[i]);
                CornerPathEffect linerCorner = new CornerPathEffect(3);
                linePaint.setPathEffect(linerCorner);
                canvas.drawPath(bollPath, linePaint);
            }

            String leftDate = "----";
            // 时间轴
            {
                if (cycle == 1 || cycle == 2 || cycle == 3)
                {
                    if (startIndex >= 0 && startIndex < klineCount)
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        try
                        {
                            date = String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
                            leftDate = date;
                        }
                        catch (Exception e)
                        {
                            leftDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        }

                    }
                }
                else
                {
                    if (startIndex >= 0 && startIndex < klineCount)
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                        date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
                        String time = PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                        leftDate = date + " " + time;
                    }
                }

                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float dateTextSize = getResources().getDimension(R.dimen.pb_font_17);
                textPaint.setTextSize(dateTextSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    int leftDateWidth = (int) textPaint.measureText(leftDate);
                    int left_datetime_left = plotLeft + 2;
                    int left_datetime_right = plotLeft + 2 + leftDateWidth;
                    int left_datetime_bottom = priceBottom;
                    int left_datetime_top = priceBottom + fontHeight;
                    PbViewTools.DrawText(canvas, leftDate, left_datetime_left, left_datetime_right, left_datetime_bottom, left_datetime_top, textPaint);
                }
            }

            String rightDate = "----";
            {
                if (cycle == 1 || cycle == 2 || cycle == 3)
                {
                    if (startIndex + drawCount - 1 >= 0 && startIndex + drawCount - 1 < kLineData.size())
                    {
                        rightDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                    }
                    try
                    {
                        rightDate = String.format("%s-%s-%s", rightDate.substring(0, 4), rightDate.substring(4, 6), rightDate.substring(6, 8));
                    }
                    catch (Exception e)
                    {
                        rightDate = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                    }
                }
                else
                {
                    if (startIndex + drawCount - 1 >= 0 && startIndex + drawCount - 1 < kLineData.size())
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + drawCount - 1).date);
                        date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
                        String time = PbSTD.getTimeSringhhmm(kLineData.get(startIndex + drawCount - 1).time / 100);
                        rightDate = date + " " + time;
                    }
                }
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                float dateTextSize = getResources().getDimension(R.dimen.pb_font_17);
                textPaint.setTextSize(dateTextSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
                    int rightDateWidth = (int) textPaint.measureText(rightDate);
                    int right_datetime_left = plotRight - 2 - rightDateWidth;
                    int right_datetime_right = plotRight - 2;
                    int right_datetime_bottom = priceBottom;
                    int right_datetime_top = priceBottom + fontHeight;

                    PbViewTools.DrawText(canvas, rightDate, right_datetime_left, right_datetime_right, right_datetime_bottom, right_datetime_top, textPaint);
                }
            }
            // Only three price labels here: bottom, midpoint and top of the band-inclusive range.
            long maxMinPrice = priceMax - priceMin;
            long midMaxMinPrice = maxMinPrice / 2;
            {
                // 价格网格最底部和中间的价格
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                PbViewTools.DrawPrice_ZQ(canvas, plotLeft + 2, priceBottom - fontHeight, (int) priceMin,
                        1, (int) priceMin, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, textPaint, true);

                int drawPrice = (int) (priceMin + midMaxMinPrice);
                PbViewTools.DrawPrice(canvas, plotLeft + 2, (int) (priceBottom - rowHeight * 2.5 - fontHeight), drawPrice,
                        1, drawPrice, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, textPaint, true);
            }
            {
                // 价格网格最顶部行的价格
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                PbViewTools.DrawPrice(canvas, plotLeft + 2, topEdge + fontHeight,
                        (int) priceMax, 1, (int) priceMax, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, textPaint, true);
            }
        }

        /**
         * Draws the cross-line only while mPopinfoFlag is set: a vertical line through the
         * selected bar in both panes, a horizontal line with a price tag in the price pane, and a
         * date tag in the gap between the panes.
         */
        protected void drawRule(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;
            // 绘制十字线
            if (mPopinfoFlag == true)
            {
                // Middle X of the selected bar. Example: plotLeft 6, a bar 3 slots right of
                // startIndex, barWidth 15 and gap 2 give 6 + 2 + 51 + 7 = 66.
                int left = plotLeft + 2 + (currentSelectIndex - startIndex) * (barWidth + barGap) + barWidth / 2;
                linePaint.setAntiAlias(true);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(lineColor);
                linePaint.setStrokeWidth(1);
                Path vLinePath = new Path();

                vLinePath.moveTo(left, plotTop);
                vLinePath.lineTo(left, priceBottom);
                canvas.drawPath(vLinePath, linePaint);
                vLinePath.moveTo(left, volumeTop);
                vLinePath.lineTo(left, plotBottom);
                canvas.drawPath(vLinePath, linePaint);

                // Y is clamped into the price pane, so a finger in the lower pane still shows the
                // line at priceBottom.
                int tempY = crossLineY;
                if (tempY >= priceBottom)
                {
                    tempY = priceBottom;
                }
                if (tempY <= (plotTop))
                {
                    tempY = plotTop;
                }

                if (tempY >= (plotTop) && tempY <= priceBottom)
                {
                    vLinePath.moveTo(plotLeft, tempY);
                    vLinePath.lineTo(plotRight, tempY);
                    canvas.drawPath(vLinePath, linePaint);

                    textPaint.setColor(PbColorConstants.PB_COLOR_TIME);
                    textPaint.setAlpha(228);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    String priceStr = "----";
                    if (!crossLineFollowKLine)
                    {
                        int price = 0;
                        if (tempY == plotTop)
                        {
                            price = topPrice;
                        }
                        else
                        {
                            price = (int) (bottomPrice + (priceBottom - tempY) / pricePerPixel);
                        }
                        priceStr = PbViewTools.getStringByPrice(price, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
                                stockRecord.PriceRate);
                    }
                    else
                    {
                        // With snapping, the tag shows the selected record's close, or '----' if
                        // no record has been selected yet.
                        if (selectedRecord != null)
                        {
                            int closePrice = selectedRecord.close;
                            priceStr = PbViewTools.getStringByPrice(closePrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                        }
                    }

                    int popWidth = (int) textPaint.measureText(priceStr) + 10;

                    int popHeight = fontHeight + 10;

                    // The tag goes on the side opposite the pop-up panel (see setPopPosition).
                    if (getPopSide() == popSideLeft)
                    {
                        popRect.set(plotRight - popWidth, tempY - popHeight / 2, plotRight, tempY + popHeight / 2);
                    }
                    else
                    {
                        popRect.set(plotLeft, tempY - popHeight / 2, plotLeft + popWidth, tempY + popHeight / 2);
                    }

                    // Keeps the tag box inside the price pane when the line is near its top or
                    // bottom.
                    if (tempY < (plotTop + popHeight / 2))
                    {
                        popRect.offsetTo(popRect.left, plotTop);
                    }
                    else if (tempY > (priceBottom - popHeight / 2))
                    {
                        popRect.offsetTo(popRect.left, priceBottom - popHeight);
                    }

                    textPaint.setColor(lineColor);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    // The tag background is drawn in lineColor with textPaint, and the text is
                    // then drawn over it in textColor.
                    canvas.drawRect(popRect, textPaint);

                    textPaint.setColor(textColor);
                    textPaint.setTextSize(textSize);
                    PbViewTools.DrawText(canvas, priceStr, (int) popRect.left, (int) popRect.right, (int) popRect.top, (int) popRect.bottom, textPaint);
                }
                textPaint.setColor(lineColor);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.CENTER);

                // The date box width is measured from a sample string shaped like the label: eight
                // digits for cycles 1 to 3, and a four-digit day plus hh:mm otherwise.
                int textWidth = (int) textPaint.measureText("20100101");

                if (cycle != 1 && cycle != 2 && cycle != 3)
                {
                    textWidth = (int) textPaint.measureText("0101 00:00");
                }
                else
                {
                    textWidth = (int) textPaint.measureText("20100101");
                }

                // 时间提示框
                {
                    int tempX = left;

                    int popWidth = textWidth + 10;
                    int top = priceBottom + 1;
                    int bottom = volumeTop - 1;

                    RectF timeRectF = new RectF();

                    // 调整日期框 右边显示的时候
                    if (tempX + popWidth / 2 < rightEdge)
                    {
                        timeRectF.set(tempX - popWidth / 2, top, tempX + popWidth / 2, bottom);
                    }
                    else
                    {
                        timeRectF.set(rightEdge - 1 - popWidth, top, rightEdge - 1, bottom);
                    }
                    // 调整日期框 左边显示的时候
                    if (tempX < plotLeft + popWidth / 2)
                    {
                        timeRectF.offsetTo(plotLeft, timeRectF.top);
                    }
                    // 调整日期框 右边显示的时候
                    else if (tempX > plotRight - popWidth / 2)
                    {
                        timeRectF.offsetTo(plotRight - popWidth, timeRectF.top);
                    }
                    // Drawn in the lineColor that textPaint was given above; the text then
                    // switches to white.
                    canvas.drawRect(timeRectF, textPaint);

                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(textSize);

                    //time
                    String timeStr = "";
                    if (cycle == 1 || cycle == 2 || cycle == 3)
                    {
                        // For cycles 1 to 3 the tag shows the raw date string without separators,
                        // unlike the axis labels.
                        timeStr = PbSTD.getDateSringyyyymmdd(kLineData.get(currentSelectIndex).date);
                    }
                    else
                    {
                        String date = PbSTD.getDateSringyyyymmdd(kLineData.get(currentSelectIndex).date);
                        date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
                        String time = PbSTD.getTimeSringhhmm(kLineData.get(currentSelectIndex).time / 100);
                        timeStr = date + " " + time;
                    }
                    PbViewTools.DrawText(canvas, timeStr, (int) timeRectF.left, (int) timeRectF.right,
                            (int) timeRectF.top, (int) timeRectF.bottom, textPaint);
                }
            }
        }

        /**
         * Volume bars for the visible window, scaled to the tallest one and coloured by the same
         * up, down and flat rules as the candles. Adds a VOL legend with the selected value and
         * labels for the maximum and for zero.
         */
        protected void drawVolume(Canvas canvas)
        {
            // Relies on the klineCount that the main pane refreshed earlier in the same frame.
            if (klineCount == 0 || stockRecord == null)
                return;
            long volMax = 0;
            if (klineCount > 0)
            {
                volMax = kLineData.get(startIndex).volume;
                for (int i = 0; i < drawCount; i++)
                {
                    long volume = kLineData.get(startIndex + i).volume;
                    volMax = (volMax < volume) ? volume : volMax;
                }
            }

            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);

            //画VOL的当前值
            String volStr = "";
            // A selection outside the list shows a volume of 0 rather than failing.
            volStr += "VOL: " + PbViewTools.getStringByVolume(currentSelectIndex >= 0 && currentSelectIndex < klineCount ? kLineData.get(currentSelectIndex).volume : 0,
                    stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
            PbViewTools.DrawText(canvas, volStr, plotLeft, plotRight, priceBottom + fontHeight, 0, textPaint);

            // chart draw
            int left = plotLeft + 1;
            int top;
            double scaleVol = 0;
            // When all volumes are zero the scale stays 0, so every bar collapses to a 1 px strip
            // at plotBottom.
            if (volMax > 0)
            {
                // Example: a lower pane 170 px tall and a maximum volume of 5000 give (170 - 2) /
                // 5000 = 0.0336 px per unit, so a volume of 2500 rises 84 px.
                scaleVol = (double) (plotBottom - volumeTop - 2) / volMax;
            }
            textPaint.setStyle(Paint.Style.FILL);
            int curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

            for (int i = 0; i < drawCount; i++)
            {
                PbKLineRecord record = kLineData.get(startIndex + i);
                long curV = record.volume;
                top = plotBottom - 1 - (int) (curV * scaleVol + 0.5);

                if (record.close > record.open)
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    textPaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                }
                else if (record.close == record.open)
                {
                    int lastcloaeidx = startIndex + i;// 用于判断时间轴上，第一个数据没有比较基准
                    if (lastcloaeidx > 0)
                    {
                        if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close)
                        {
                            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            textPaint.setStyle(Paint.Style.FILL);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        }
                        else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close)
                        {
                            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            textPaint.setStyle(Paint.Style.FILL);
                            curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        }
                        else
                        {
                            Paint tempTextPaint = (curColor == PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED) ? textPaint : textPaint;
                            tempTextPaint.setStyle(Paint.Style.FILL);
                            tempTextPaint.setColor(curColor);
                        }
                    }
                    else
                    {
                        textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        textPaint.setStyle(Paint.Style.FILL);
                        curColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }
                }
                else
                {
                    textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    textPaint.setStyle(Paint.Style.FILL);
                    curColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                }

                Rect tempRect = new Rect();
                tempRect.set(left, top, left + barWidth, plotBottom);
                canvas.drawRect(tempRect, textPaint);

                left += barWidth + barGap;
            }
            // draw max volume
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);

            textPaint.setAntiAlias(true);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);

            {
                textPaint.setStrokeWidth(0.5f);
            }

            String volmaxStr = PbViewTools.getStringByVolume(volMax, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
            int drawWidth = (int) textPaint.measureText(volmaxStr);
            // The maximum-volume label goes at the pane's top line, and '0' one text row above the
            // bottom; both sit 2 px inside plotLeft.
            PbViewTools.DrawText(canvas, volmaxStr, plotLeft + 2, drawWidth + plotLeft + 4, volumeTop, 0, textPaint);

            drawWidth = (int) textPaint.measureText("0");
            PbViewTools.DrawText(canvas, "0", plotLeft + 2, drawWidth + plotLeft + 4, plotBottom - fontHeight, 0, textPaint);
        }

        /**
         * Computes MACD from all closes on every draw, with periods from the set_macd preference
         * (default 12, 26, 9). DIF is the fast EMA minus the slow EMA, DEA is an EMA of DIF, and
         * the histogram is 2 * (DIF - DEA). Returns without drawing if the preference does not
         * split into exactly three fields.
         */
        protected void drawMACD(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;

            if (stockRecord == null)
                return;

            String tempStr;

            String paraStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_macd", "12,26,9");
            String[] arrayPara = paraStr.split(",");
            if (arrayPara == null || arrayPara.length != 3)
                return;
            int para1 = PbSTD.StringToInt(arrayPara[0]);
            int para2 = PbSTD.StringToInt(arrayPara[1]);
            int para3 = PbSTD.StringToInt(arrayPara[2]);

            int DIF[] = new int[800];
            int DEA[] = new int[800];

            int EMA1[] = new int[800];
            int EMA2[] = new int[800];

            // Both buffers start as copies of the closes, and PbAnalyseFunc.EMA turns each into an
            // EMA in place.
            for (int i = 0; i < klineCount; i++)
            {
                EMA1[i] = kLineData.get(i).close;
                EMA2[i] = kLineData.get(i).close;
            }

            PbAnalyseFunc.EMA(EMA1, klineCount, para1);

            PbAnalyseFunc.EMA(EMA2, klineCount, para2);

            for (int i = 0; i < klineCount; i++)
            {

                DIF[i] = EMA1[i] - EMA2[i];
            }

            System.arraycopy(DIF, 0, DEA, 0, klineCount);
            PbAnalyseFunc.EMA(DEA, klineCount, para3);

            // chart draw
            double scaleVol = 0;

            int m_iStart = 0;

            // The range maximum starts at 0, so it is never negative; the minimum starts at the
            // first visible DIF.
            int maxMACD = 0;
            int minMACD = DIF[startIndex + m_iStart];
            for (int j = 0; j < drawCount; j++)
            {
                int cur = DIF[startIndex + j];
                maxMACD = Math.max(maxMACD, cur);
                minMACD = Math.min(minMACD, cur);
            }

            // DEA and the histogram only join the range from window position para3 - startIndex
            // onward. For example, para3 9 and startIndex 3 start at position 6.
            int dea_show_num = para3 - startIndex;
            if (dea_show_num < 0)
            {
                dea_show_num = 0;
            }

            for (int i = dea_show_num; i < drawCount; i++)
            {

                int cur = DEA[i + startIndex];
                maxMACD = Math.max(maxMACD, cur);
                minMACD = Math.min(minMACD, cur);

                cur = (DIF[i + startIndex] - DEA[i + startIndex]) * 2;
                maxMACD = Math.max(maxMACD, cur);
                minMACD = Math.min(minMACD, cur);
            }

            // Equal extremes would divide by zero in the scale below, so the range is widened by
            // 100.
            if (maxMACD <= minMACD)
            {
                maxMACD = minMACD + 100;
            }

            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_A_TEXT);
            int perX = plotLeft;
            String strMax = "MACD";
            tempStr = strMax + "(" + para1 + "," + para2 + "," + para3 + ")  DIF: "
                    + PbSTD.DataToString(DIF[currentSelectIndex], 2, stockRecord.PriceRate) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_B);
            perX += (int) textPaint.measureText(tempStr);
            tempStr = "  DEA: " + PbSTD.DataToString(DEA[currentSelectIndex], 2, stockRecord.PriceRate) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_C);
            perX += (int) textPaint.measureText(tempStr);
            tempStr = "  MACD: " + PbSTD.DataToString((DIF[currentSelectIndex] - DEA[currentSelectIndex]) * 2, 2, stockRecord.PriceRate) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            // Pixels per MACD unit over the lower pane's height minus 1.
            scaleVol = (double) (plotBottom - volumeTop - 1) / (maxMACD - minMACD);

            int zeroValue = 0;
            // Y of the value 0. The dotted zero line is drawn only when it falls strictly inside
            // the pane, but the histogram bars always grow from zeroTop.
            int zeroTop = plotBottom - (int) ((zeroValue - minMACD) * scaleVol + 0.5);
            if (zeroTop > volumeTop && zeroTop < plotBottom)
            {
                linePaint.setAntiAlias(false);
                linePaint.setColor(Color.GRAY);
                float[] intervals = new float[]{1, 1};
                DashPathEffect tempdash = new DashPathEffect(intervals, 0);
                linePaint.setPathEffect(tempdash);
                Path xPath = new Path();
                xPath.moveTo(plotLeft, zeroTop);
                xPath.lineTo(plotRight, zeroTop);
                canvas.drawPath(xPath, linePaint);
            }

            // draw line
            {
                // DIF
                {
                    int iLeft = startIndex + m_iStart;
                    int tempLeft = plotLeft + 1 + m_iStart * (barWidth + barGap) + barWidth / 2;
                    int tempTop;
                    // The first point is clamped into the pane; later points outside it are
                    // skipped.
                    int iTop = plotBottom - (int) ((DIF[iLeft] - minMACD) * scaleVol + 0.5) - 1;
                    if (iTop < volumeTop)
                    {
                        tempTop = volumeTop;
                    }
                    else if (iTop > plotBottom)
                    {
                        tempTop = plotBottom;
                    }
                    else
                    {
                        tempTop = iTop;
                    }
                    Path ptPoint = new Path();
                    ptPoint.moveTo(tempLeft, tempTop);
                    for (int j = 1; j < drawCount - m_iStart; j++)
                    {
                        tempLeft += barWidth + barGap;
                        iTop = plotBottom - (int) ((DIF[iLeft + j] - minMACD) * scaleVol + 0.5) - 1;
                        if (iTop >= volumeTop && iTop <= plotBottom)
                        {
                            ptPoint.lineTo(tempLeft, iTop);
                        }
                    }
                    linePaint.setAntiAlias(true);
                    linePaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_A);
                    CornerPathEffect linerCorner = new CornerPathEffect(3);
                    linePaint.setPathEffect(linerCorner);
                    canvas.drawPath(ptPoint, linePaint);
                }

                // DEA
                {
                    int iLeft = startIndex + m_iStart;
                    int tempLeft = plotLeft + 1 + m_iStart * (barWidth + barGap) + barWidth / 2;
                    int tempTop;
                    int iTop;
                    iTop = plotBottom - (int) ((DEA[iLeft] - minMACD) * scaleVol + 0.5) - 1;
                    if (iTop < volumeTop)
                    {
                        tempTop = volumeTop;
                    }
                    else if (iTop > plotBottom)
                    {
                        tempTop = plotBottom;
                    }
                    else
                    {
                        tempTop = iTop;
                    }
                    Path ptPoint = new Path();
                    ptPoint.moveTo(tempLeft, tempTop);
                    for (int j = 1; j < drawCount - m_iStart; j++)
                    {
                        tempLeft += barWidth + barGap;
                        iTop = plotBottom - (int) ((DEA[iLeft + j] - minMACD) * scaleVol + 0.5) - 1;
                        if (iTop >= volumeTop && iTop <= plotBottom)
                        {
                            ptPoint.lineTo(tempLeft, iTop);
                        }
                    }

                    linePaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_B);
                    canvas.drawPath(ptPoint, linePaint);
                }

                // MACD
                {
                    linePaint.setAntiAlias(false);
                    int iLeft = startIndex + m_iStart;
                    int tempLeft = plotLeft + 1 + m_iStart * (barWidth + barGap) + barWidth / 2;
                    int tempTop;
                    // Histogram: one vertical line per bar from the zero line to 2 * (DIF - DEA),
                    // in the up colour when positive and the down colour otherwise.
                    for (int j = 0; j < drawCount - m_iStart; j++)
                    {
                        int macdValue = (DIF[iLeft] - DEA[iLeft]) * 2;
                        tempTop = plotBottom - (int) ((macdValue - minMACD) * scaleVol + 0.5) - 1;
                        if (macdValue > 0)
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        else
                            linePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);

                        canvas.drawLine(tempLeft, zeroTop, tempLeft, tempTop, linePaint);

                        tempLeft += barWidth + barGap;
                        iLeft++;
                    }
                }
            }
        }

        /**
         * Computes KDJ from all records on every draw, with periods from set_kdj (default 9, 3,
         * 3). RSV uses the highest high and lowest low over the look-back window, scaled by 100 *
         * 10000. K and D are weighted smoothings, and J = 3K - 2D.
         */
        protected void drawKDJ(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;
            if (stockRecord == null)
                return;

            // read para
            String paraStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_kdj", "9,3,3");
            String[] arrayPara = paraStr.split(",");
            if (arrayPara == null || arrayPara.length != 3)
                return;
            int iParaN = PbSTD.StringToInt(arrayPara[0]);
            int iPara1 = PbSTD.StringToInt(arrayPara[1]);
            int iPara2 = PbSTD.StringToInt(arrayPara[2]);

            long RSV[] = new long[800];
            long K[] = new long[800];
            long D[] = new long[800];
            long J[] = new long[800];

            //RSV = (C - MIN(L, N)) / (MAX(H, N) - MIN(L, N))
            for (int i = 0; i < klineCount; i++)
            {
                int high = kLineData.get(i).high;
                int low = kLineData.get(i).low;
                // The window is shorter at the start: record i looks back min(i, N - 1) records,
                // so record 0 uses only itself.
                int n = Math.min(i, iParaN - 1);
                for (int j = 0; j < n; j++)
                {
                    high = Math.max(high, kLineData.get(i - j - 1).high);
                    low = Math.min(low, kLineData.get(i - j - 1).low);
                }

                int interval = high - low;
                if (interval > 0)
                {
                    // Example: close 105, low 100 and high 110 give (5 * 1000000) / 10 = 500000.
                    RSV[i] = (kLineData.get(i).close - low) * 100L * 10000L / (interval);
                }
                else
                {
                    // A flat window, where the high equals the low, is given the top value 100 *
                    // 10000.
                    RSV[i] = 100 * 10000;
                }
            }

            K[0] = RSV[0];
            for (int i = 1; i < klineCount; i++)
            {
                // Smoothing with rounding: K = ((p1 - 1) * previous K + RSV + 1) / p1. Example: p1
                // 3, previous K 600000 and RSV 300000 give (1200000 + 300000 + 1) / 3 = 500000. D
                // below applies the same rule to K.
                K[i] = ((iPara1 - 1) * K[i - 1] + RSV[i] + 1) / iPara1;
            }

            D[0] = K[0];
            for (int i = 1; i < klineCount; i++)
            {
                D[i] = (D[i - 1] * (iPara2 - 1) + K[i] + 1) / iPara2;
            }

            // J = 3 * K - 2 * D
            for (int i = 0; i < klineCount; i++)
            {
                J[i] = (3 * K[i] - 2 * D[i]);
            }

            int tempTop = 0;
            int tempLeft = 0;
            int iTop = 0;
            int iLeft = -1;
            double scaleVol = 0;
            Path ptPoint;

            // The range covers K, D and J over the window; the maximum starts at 0, so it is never
            // negative.
            long maxKData = 0;
            long minKData = K[startIndex];

            // max and min of K, D, J
            for (int i = 0; i < drawCount; i++)
            {
                maxKData = Math.max(maxKData, K[startIndex + i]);
                maxKData = Math.max(maxKData, D[startIndex + i]);
                maxKData = Math.max(maxKData, J[startIndex + i]);

                minKData = Math.min(minKData, K[startIndex + i]);
                minKData = Math.min(minKData, D[startIndex + i]);
                minKData = Math.min(minKData, J[startIndex + i]);
            }
            PbLog.d("KLineView", "m_iStart = " + startIndex + ", K.length = " + K.length);
            // draw KDJ
            long[] data;
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.LEFT);

            String tempStr;
            int perX = plotLeft;

            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_A);
            tempStr = "KDJ(" + iParaN + "," + iPara1 + "," + iPara2 + ")  K: "
                    + PbSTD.DataToString(K[currentSelectIndex], 2, 0) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);
            perX += (int) textPaint.measureText(tempStr);

            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_B);
            tempStr = "  D: " + PbSTD.DataToString(D[currentSelectIndex], 2, 0) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);
            perX += (int) textPaint.measureText(tempStr);

            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_C);
            tempStr = "  J: " + PbSTD.DataToString(J[currentSelectIndex], 2, 0) + "";
            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            long bottomValue = minKData;
            {
                long tempData;
                data = K;
                // One scale is shared by the K, D and J lines, all measured up from minKData.
                scaleVol = (double) (plotBottom - volumeTop - 1) / (maxKData - minKData);

                iLeft = startIndex + 0;
                tempLeft = plotLeft + 1 + 0 * (barWidth + barGap) + barWidth / 2;
                tempTop = plotBottom - 1 - (int) ((data[iLeft] - bottomValue) * scaleVol + 0.5);
                ptPoint = new Path();
                ptPoint.moveTo(tempLeft, tempTop);

                for (int i = 1; i < drawCount - 0; i++)
                {
                    tempLeft += barWidth + barGap;
                    tempData = data[iLeft + i];

                    iTop = plotBottom - 1 - (int) ((tempData - bottomValue) * scaleVol + 0.5);
                    ptPoint.lineTo(tempLeft, iTop);
                }
                linePaint.setAntiAlias(true);
                linePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_A);

                CornerPathEffect linerCorner = new CornerPathEffect(3);
                linePaint.setPathEffect(linerCorner);

                canvas.drawPath(ptPoint, linePaint);
            }
            {
                long tempData;
                data = D;
                iLeft = startIndex + 0;
                tempLeft = plotLeft + 1 + 0 * (barWidth + barGap) + barWidth / 2;
                tempTop = plotBottom - 1 - (int) ((data[iLeft] - bottomValue) * scaleVol + 0.5);
                ptPoint = new Path();
                ptPoint.moveTo(tempLeft, tempTop);

                for (int i = 1; i < drawCount - 0; i++)
                {
                    tempLeft += barWidth + barGap;
                    tempData = data[iLeft + i];
                    iTop = plotBottom - 1 - (int) ((tempData - bottomValue) * scaleVol + 0.5);
                    ptPoint.lineTo(tempLeft, iTop);
                }
                linePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_B);
                canvas.drawPath(ptPoint, linePaint);
            }
            {
                long tempData;
                data = J;
                iLeft = startIndex + 0;
                tempLeft = plotLeft + 1 + 0 * (barWidth + barGap) + barWidth / 2;
                tempTop = plotBottom - 1 - (int) ((data[iLeft] - bottomValue) * scaleVol + 0.5);
                ptPoint = new Path();
                ptPoint.moveTo(tempLeft, tempTop);
                for (int i = 1; i < drawCount - 0; i++)
                {
                    tempLeft += barWidth + barGap;
                    tempData = data[iLeft + i];

                    iTop = plotBottom - 1 - (int) ((tempData - bottomValue) * scaleVol + 0.5);
                    ptPoint.lineTo(tempLeft, iTop);
                }

                linePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_C);
                canvas.drawPath(ptPoint, linePaint);
            }
        }

        /**
         * Computes RSI for the two periods in set_rsj (default 7 and 14). For each record, A holds
         * the rise in close and B the absolute change, both times 10000. Each is smoothed by
         * PbAnalyseFunc.SMA, and RSI = smoothed A / smoothed B, scaled by 100 * 10000 with
         * rounding.
         */
        protected void drawRSI(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;
            if (stockRecord == null)
                return;

            // read para
            String paraStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_rsj", "7,14");
            String[] arrayPara = paraStr.split(",");
            if (arrayPara == null || arrayPara.length != 2)
                return;
            int para1 = PbSTD.StringToInt(arrayPara[0]);
            int para2 = PbSTD.StringToInt(arrayPara[1]);

            int RSI_PARA[] = new int[]{para1, para2};

            double RSI[][] = new double[RSI_PARA.length][800];

            int paraCount = RSI_PARA.length;

            long A[] = new long[800]; // 保存收盘价涨幅（上涨部分）
            long B[] = new long[800]; // 保存收盘价涨跌幅的绝对值

            long All_parameters[][] = new long[paraCount][800];

            double maxKLineData;
            double minKLineData;
            {
                // The first record is compared with itself, so its change is 0.
                int preClose = kLineData.get(0).close;
                for (int i = 0; i < klineCount; i++)
                {
                    int kLineClose = kLineData.get(i).close;
                    long tmp = (kLineClose - preClose) * 10000L;
                    preClose = kLineClose;

                    A[i] = Math.max(tmp, 0);
                    B[i] = (tmp > 0) ? tmp : -tmp;
                }
                for (int j = 0; j < paraCount; j++)
                {
                    // For each period, the two smoothing buffers are refilled from A and B,
                    // because SMA writes its result into them.
                    System.arraycopy(A, 0, All_parameters[0], 0, klineCount);
                    System.arraycopy(B, 0, All_parameters[1], 0, klineCount);

                    // rsi parameter
                    PbAnalyseFunc.SMA(All_parameters[0], klineCount, RSI_PARA[j], 1);
                    PbAnalyseFunc.SMA(All_parameters[1], klineCount, RSI_PARA[j], 1);

                    RSI[j][0] = 0;
                    for (int i = 1; i < klineCount; i++)
                    {
                        if (All_parameters[1][i] > 0)
                        {
                            // Rounds by adding half the divisor before dividing. Example: smoothed
                            // rise 3 and change 4 give (3000000 + 2) / 4 = 750000, which is 75 on
                            // a scale where 1000000 means 100.
                            RSI[j][i] = (int) ((All_parameters[0][i] * 10000 * 100 + All_parameters[1][i] / 2) / All_parameters[1][i]);
                        }
                        else
                        {
                            // When the smoothed change is zero, the previous RSI value is
                            // repeated.
                            RSI[j][i] = RSI[j][i - 1];
                        }
                    }
                }
                maxKLineData = RSI[0][startIndex + 1];
                minKLineData = RSI[0][startIndex + 1];
            }

            for (int i = 0; i < RSI_PARA.length; i++)
            {
                for (int j = 1; j < drawCount; j++)
                {
                    maxKLineData = Math.max(maxKLineData, RSI[i][startIndex + j]);
                    minKLineData = Math.min(minKLineData, RSI[i][startIndex + j]);
                }
            }

            // The range is widened to at least 200000..800000, which is 20 to 80 on the 0..100
            // scale, so those levels always fit.
            if (maxKLineData <= minKLineData)
            {
                maxKLineData = minKLineData + 100 * 100;
            }
            if (maxKLineData < 80* 100 * 100)
            {
                maxKLineData = 80* 100 * 100;
            }
            if (minKLineData > 20 * 100 * 100)
            {
                minKLineData = 20 * 100 * 100;
            }

            // draw RSI
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);

            textPaint.setTextAlign(Paint.Align.LEFT);

            String strVolumeTitle = "RSI(" + para1 + "," + para2 + ")";
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_RSI_A);
            int perX = plotLeft;

            String tempStr = strVolumeTitle + "  RSI1: " + PbSTD.DataToString((long) RSI[0][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);
            textPaint.setColor(PbColorConstants.PB_COLOR_LINE_RSI_B);
            perX += (int) textPaint.measureText(tempStr);

            tempStr = "  RSI2: " + PbSTD.DataToString((long) RSI[1][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            int color[] = {PbColorConstants.PB_COLOR_LINE_RSI_A, PbColorConstants.PB_COLOR_LINE_RSI_B};
            int left, top;
            for (int iParaCount = 0; iParaCount < RSI_PARA.length; iParaCount++)
            {
                left = plotLeft + 1 + barWidth / 2;
                double scaleVol = (double) (plotBottom - volumeTop - 1) / (maxKLineData - minKLineData);
                Path maPath = new Path();
                boolean bFirstPoint = true;
                // Only points inside the pane are used, and the path starts at the first one that
                // fits.
                for (int i = 0; i < drawCount; i++)
                {
                    top = plotBottom - 1 - (int) ((RSI[iParaCount][startIndex + i] - minKLineData) * scaleVol + 0.5);
                    if (top >= volumeTop && top <= plotBottom)
                    {
                        if (bFirstPoint)
                        {
                            maPath.moveTo(left, top);
                            bFirstPoint = false;
                        }
                        else
                        {
                            maPath.lineTo(left, top);
                        }
                    }
                    left += barWidth + barGap;
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(color[iParaCount]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(maPath, linePaint);
            }

        }

        /**
         * Computes Williams %R for the single period in set_wr (default 14): (highest high -
         * close) / (highest high - lowest low) over the look-back window, scaled by 100 * 10000. A
         * flat window gives 100 * 10000.
         */
        protected void drawWR(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;
            if (stockRecord == null)
                return;

            // read para
            String paraStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_wr", "14");
            String[] arrayPara = paraStr.split(",");
            if (arrayPara == null || arrayPara.length != 1)
                return;
            int para1 = PbSTD.StringToInt(arrayPara[0]);

            int WR_PARA[] = new int[]{para1};

            long WR[][] = new long[WR_PARA.length][800];

            double maxKLineData;
            double minKLineData;
            {
                for (int j = 0; j < WR_PARA.length; j++)
                {
                    for (int i = 0; i < klineCount; i++)
                    {
                        int high = kLineData.get(i).high;
                        int low = kLineData.get(i).low;
                        int n = Math.min(i, WR_PARA[j] - 1);
                        for (int k = 0; k < n; k++)
                        {
                            high = Math.max(high, kLineData.get(i - k - 1).high);
                            low = Math.min(low, kLineData.get(i - k - 1).low);
                        }

                        int interval = high - low;
                        if (interval > 0)
                        {
                            WR[j][i] = (high - kLineData.get(i).close) * 100L * 10000L / (interval);
                        }
                        else
                        {
                            WR[j][i] = 100 * 10000;
                        }
                    }
                }

                // As in the RSI pane, the range starts from the second window position and is
                // widened to include 20 and 80.
                maxKLineData = WR[0][startIndex + 1];
                minKLineData = WR[0][startIndex + 1];
                for (int i = 0; i < WR_PARA.length; i++)
                {
                    for (int j = 1; j < drawCount; j++)
                    {
                        maxKLineData = Math.max(maxKLineData, WR[i][startIndex + j]);
                        minKLineData = Math.min(minKLineData, WR[i][startIndex + j]);
                    }
                }

                if (maxKLineData <= minKLineData)
                {
                    maxKLineData = minKLineData + 100 * 100;
                }
                if (maxKLineData < 80 * 100 * 100)
                {
                    maxKLineData = 80 * 100 * 100;
                }
                if (minKLineData > 20 * 100 * 100)
                {
                    minKLineData = 20 * 100 * 100;
                }
            }


            // draw WR
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);

            textPaint.setTextAlign(Paint.Align.LEFT);

            String strVolumeTitle = "WR(" + para1 + ")";
            String tempStr = strVolumeTitle;
            textPaint.setColor(Color.WHITE);
            int perX = plotLeft;

            tempStr = tempStr + "  WR1: " + PbSTD.DataToString(WR[0][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            int color[] = {Color.WHITE, 0xFFEEEC81};
            int left, top;
            for (int iParaCount = 0; iParaCount < WR_PARA.length; iParaCount++)
            {
                left = plotLeft + 1 + barWidth / 2;
                double scaleVol = (double) (plotBottom - volumeTop - 1) / (maxKLineData - minKLineData);
                Path maPath = new Path();
                boolean bFirstPoint = true;
                for (int i = 0; i < drawCount; i++)
                {
                    top = plotBottom - 1 - (int) ((WR[iParaCount][startIndex + i] - minKLineData) * scaleVol + 0.5);
                    if (top >= volumeTop && top <= plotBottom)
                    {
                        if (bFirstPoint)
                        {
                            maPath.moveTo(left, top);
                            bFirstPoint = false;
                        }
                        else
                        {
                            maPath.lineTo(left, top);
                        }
                    }
                    left += barWidth + barGap;
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(color[iParaCount]);
                CornerPathEffect linerCorner = new CornerPathEffect(3);
                linePaint.setPathEffect(linerCorner);
                canvas.drawPath(maPath, linePaint);
            }
        }

        /**
         * Computes BIAS for three periods: for each, (close - MA) / MA in fixed point. Closes are
         * multiplied by 10000 before averaging, and the ratio is multiplied by 100 * 10000.
         */
        protected void drawBIAS(Canvas canvas)
        {
            if (kLineData.size() <= 0)
                return;
            if (stockRecord == null)
                return;

            // read para
            String paraStr = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_bias", "set_bias");
            String[] arrayPara = paraStr.split(",");
            if (arrayPara == null || arrayPara.length != 3)
                return;
            int para1 = PbSTD.StringToInt(arrayPara[0]);
            int para2 = PbSTD.StringToInt(arrayPara[1]);
            int para3 = PbSTD.StringToInt(arrayPara[2]);

            int BIAS_PARA[] = new int[]{para1, para2, para3};

            double BIAS[][] = new double[BIAS_PARA.length][800];

            long Close[] = new long[800];

            long MA[][] = new long[1][800];

            double maxKLineData;
            double minKLineData;
            {
                for (int i = 0; i < klineCount; i++)
                {
                    // Closes are scaled by 10000 and floored at 0.
                    Close[i] = kLineData.get(i).close * 10000L;


                    Close[i] = Math.max(Close[i], 0);
                }

                for (int j = 0; j < BIAS_PARA.length; j++)
                {
                    System.arraycopy(Close, 0, MA[0], 0, klineCount);

                    // bias parameter
                    PbAnalyseFunc.MA(MA[0], klineCount, BIAS_PARA[j]);

                    BIAS[j][0] = 0;
                    for (int i = 1; i < klineCount; i++)
                    {
                        if (MA[0][i] > 0)
                        {
                            // Example: close 105 against an average of 1000000 (100 scaled) gives
                            // (1050000 - 1000000) * 1000000 / 1000000 = 50000.
                            BIAS[j][i] = (kLineData.get(i).close * 10000L - MA[0][i]) * 100 * 10000 / MA[0][i];
                        }
                        else
                        {
                            BIAS[j][i] = BIAS[j][i - 1];
                        }
                    }
                }

                maxKLineData = BIAS[0][startIndex + 1];
                minKLineData = BIAS[0][startIndex + 1];
            }
            for (int i = 0; i < BIAS_PARA.length; i++)
            {
                for (int j = 1; j < drawCount; j++)
                {
                    maxKLineData = Math.max(maxKLineData, BIAS[i][startIndex + j]);
                    minKLineData = Math.min(minKLineData, BIAS[i][startIndex + j]);
                }
            }


            if (maxKLineData <= minKLineData)
            {
                maxKLineData = minKLineData + 100 * 100;
            }

            // draw BIAS
            textPaint.setTextSize(textSize);
            String tempStr = PbSTD.DataToString((long) (maxKLineData + minKLineData) / 2L, 2, 0);

            textPaint.setTextAlign(Paint.Align.LEFT);

            String strVolumeTitle = "BIAS(" + para1 + "," + para2 + "," + para3 + ")";
            tempStr = strVolumeTitle;
            textPaint.setColor(Color.WHITE);
            int perX = plotLeft;

            tempStr = tempStr + "  BIAS1: " + PbSTD.DataToString((long) BIAS[0][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);
            textPaint.setColor(0xFFEEEC81);
            perX += (int) textPaint.measureText(tempStr);

            tempStr = "  BIAS2: " + PbSTD.DataToString((long) BIAS[1][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);
            textPaint.setColor(0xFFFF00FF);
            perX += (int) textPaint.measureText(tempStr);

            tempStr = "  BIAS3: " + PbSTD.DataToString((long) BIAS[2][currentSelectIndex], 2, 0) + "";

            PbViewTools.DrawText(canvas, tempStr, perX, plotRight, priceBottom + fontHeight, 0, textPaint);

            int color[] = {Color.WHITE, 0xFFEEEC81, 0xFFFF00FF};

            int left, top;
            for (int iParaCount = 0; iParaCount < BIAS_PARA.length; iParaCount++)
            {
                left = plotLeft + 1 + barWidth / 2;
                double scaleVol = (double) (plotBottom - volumeTop - 1) / (maxKLineData - minKLineData);
                Path maPath = new Path();
                boolean bFirstPoint = true;
                for (int i = 0; i < drawCount; i++)
                {
                    top = plotBottom - 1 - (int) ((BIAS[iParaCount][startIndex + i] - minKLineData) * scaleVol + 0.5);
                    if (top >= volumeTop && top <= plotBottom)
                    {
                        if (bFirstPoint)
                        {
                            maPath.moveTo(left, top);
                            bFirstPoint = false;
                        }
                        else
                        {
                            maPath.lineTo(left, top);
                        }
                    }
                    left += barWidth + barGap;
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(color[iParaCount]);
                CornerPathEffect linerCorner = new CornerPathEffect(3);
                linePaint.setPathEffect(linerCorner);
                canvas.drawPath(maPath, linePaint);
            }
        }

        /**
         * Sizes the window from the plot width and places it so the newest records are drawn, with
         * startIndexOffset bars hidden on the right. Example: 1068 px of plot, bar 15 and gap 2
         * give (1068 - 2) / 17 = 62 slots; with 300 records and offset 10, startIndex = 228 and
         * drawCount = 62.
         */
        private void getShowNum()
        {
            klineCount = kLineData.size();
            if (klineCount <= 0)
                return;
            visibleCount = (plotRight - plotLeft - 2) / (barWidth + barGap);

            // A plot narrower than one slot, as before the first layout, leaves the window
            // unchanged.
            if (visibleCount <= 0)
                return;

            startIndex = klineCount - visibleCount - startIndexOffset;
            if (klineCount >= visibleCount)
                startIndex = klineCount - startIndexOffset - visibleCount;

            // With fewer records than slots, drawing starts at index 0.
            if (startIndex < 0 || klineCount < visibleCount)
            {
                startIndex = 0;
            }

            drawCount = klineCount - startIndex - startIndexOffset;

            if (drawCount > visibleCount)
            {
                drawCount = visibleCount;
            }

            if (drawCount > klineCount)
            {
                drawCount = klineCount;
            }

            // Keeps startIndex + drawCount within the list.
            if (startIndex + drawCount > klineCount)
            {
                startIndex = 0;
            }

        }

        /**
         * Maps a touch X to a record index by slot, clamped to the drawn window. Example: x 100,
         * plotLeft 6, slot 17 and startIndex 228 give (100 - 7) / 17 = 5, so index 233.
         */
        private int indexAtX(int x)
        {
            int target = (x - plotLeft - 1) / (barWidth + barGap) + startIndex;
            if (target < startIndex)
            {
                target = startIndex;
            }
            if (target >= startIndex + drawCount)
            {
                target = startIndex + drawCount - 1;
            }
            return target;
        }

        /**
         * Middle X of a record's slot, counted from startIndex.
         */
        private int xForIndex(int idx)
        {
            int base = plotLeft + barGap;
            return base + (idx - startIndex) * (barWidth + barGap) + barWidth / 2;
        }

        /**
         * A long press inside the plot's horizontal range selects the bar under the finger,
         * positions the cross-line and pop-up, and marks the cross-line visible. A long press
         * outside that range dismisses them.
         */
        public void onLongPressLine(MotionEvent event)
        {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());

            touchX = (int) event.getX();
            int tempY = (int) event.getY();

            // A long press that ends a pinch is ignored once, although touchX has already been
            // updated.
            if (suppressTouch)
            {
                suppressTouch = false;
                return;
            }

            if (kLineData == null || kLineData.size() == 0)
            {
                return;
            }
            if(touchX > plotLeft && touchX < plotRight){
                currentSelectIndex = indexAtX(touchX);
                setCrossLineY(tempY);
                setPopPosition(touchX);
                updatePopView();
                // updatePopView runs first because it recomputes currentSelectIndex and
                // selectedRecord from touchX. ShowPopTitle then validates that index and raises
                // mPopinfoFlag.
                ShowPopTitle();
            }else if (touchX > plotLeft && touchX < plotRight && tempY > volumeTop && tempY < plotBottom)
            {
                techType++;
                if (techType > TECH_RSI)
                {
                    techType = TECH_VOLUME;
                }
            }else{
                dismissCrosslineAndPop(false);
            }


            invalidate();
        }

        /**
         * Acts only on ACTION_UP. A tap in the price pane hides a showing cross-line or switches
         * between MA and BOLL. A tap in the lower pane hides it or steps techType through volume,
         * MACD, KDJ and RSI. A tap anywhere else hides it.
         */
        public void onTouchLine(MotionEvent event)
        {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());


            int tempX = (int) event.getX();
            int tempY = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // Skips the tap that ends a pinch.
                if (suppressTouch)
                {
                    suppressTouch = false;
                    PbLog.d(TAG, "------------------onTouchLine------------------" + suppressTouch);

                    return;
                }

                if (tempX > plotLeft && tempX < plotRight && tempY > plotTop && tempY < priceBottom)
                {
                    if(mPopinfoFlag){
                        dismissCrosslineAndPop(false);
                    }else {
                        mainIndicator++;
                        if (mainIndicator > KLINE_BOLL)
                        {
                            mainIndicator = KLINE_MA;
                        }
                    }
                    PbLog.d(TAG, "------------------onTouchLine------------------" + mainIndicator);
                    invalidate();
                } else if (tempX > plotLeft && tempX < plotRight && tempY > volumeTop && tempY < plotBottom)
                {
                    if(mPopinfoFlag){
                        dismissCrosslineAndPop(false);
                    }else {
                        techType++;
                        if (techType > TECH_RSI)
                        {
                            techType = TECH_VOLUME;
                        }
                    }

                    invalidate();
                }else{
                    dismissCrosslineAndPop(false);
                    invalidate();
                }

            }
        }

        /**
         * Dragging updates the selection continuously while the finger stays between leftEdge and
         * rightEdge; moving outside dismisses the cross-line. Unlike onLongPressLine, this method
         * does not consult suppressTouch.
         */
        public void onMoveLine(MotionEvent event)
        {
            touchX = (int) event.getX();
            int tempY = (int) event.getY();

            if (kLineData == null || kLineData.size() == 0)
            {
                return;
            }

            if (event.getAction() != MotionEvent.ACTION_MOVE)
            {
                return;
            }

            if (touchX > leftEdge && touchX < rightEdge)
            {
                currentSelectIndex = indexAtX(touchX);
                setCrossLineY(tempY);
                setPopPosition(touchX);
                ShowPopTitle();
                updatePopView();
                invalidate();
            }else{
                dismissCrosslineAndPop(false);
            }
        }

        /**
         * When snapping is on, replaces the finger Y with the Y of the selected close, using the
         * last bottomPrice and pricePerPixel. For index 0 or an index outside the list, the
         * previous crossLineY is kept.
         */
        private void setCrossLineY(int y) {
            if(crossLineFollowKLine){
                if (currentSelectIndex <= 0 || currentSelectIndex >= kLineData.size())
                {
                    return;
                }
                final PbKLineRecord record = kLineData.get(currentSelectIndex);
                if (record == null)
                {
                    return;
                }
                // Example: close 10186, bottomPrice 9628 and 0.215 px per unit give 550 -
                // (int)(119.97 + 0.5) = 430.
                y = priceBottom - (int) ((record.close - bottomPrice) * pricePerPixel + 0.5);
                y = Math.min(y, priceBottom);
            }
            crossLineY = y;
        }

        /**
         * The first argument is compared with the price pane's top and bottom, so it acts as a Y.
         * A drag there scrolls whole bars: each full slot of dx moves one record, and any
         * remainder smaller than a slot is dropped. Negative dx moves toward lower indexes;
         * positive dx moves toward higher ones.
         */
        public void onScrollLine(float tempY, float dx, float dy)
        {
            if (tempY < (plotTop))
            {
                return;
            }
            if (tempY > priceBottom)
            {
                return;
            }

            int tempBarWidth = (barWidth + barGap);

            int scrollX = Math.abs((int) dx);

            if (scrollX > tempBarWidth)
            {
                if(mPopinfoFlag){
                    dismissCrosslineAndPop(false);
                }

                // Example: dx -60 with a 17 px slot gives 3, so startIndex drops by 3 and
                // startIndexOffset rises by 3.
                int scrollstep = scrollX / tempBarWidth;
                if (dx < 0)
                {
                    startIndex -= scrollstep;
                    startIndexOffset += scrollstep;
                }
                else
                {
                    // When every record already fits on screen, dragging toward higher indexes
                    // does nothing.
                    if (visibleCount > kLineData.size())
                    {
                        return;
                    }
                    startIndex += scrollstep;
                    startIndexOffset -= scrollstep;
                }

                // Both values are clamped to 0..klineCount - visibleCount. getShowNum then
                // recomputes startIndex from the offset, so the offset is the value that persists.
                if (startIndex > klineCount - visibleCount)
                {
                    startIndex = klineCount - visibleCount;
                }

                if (startIndex < 0)
                {
                    startIndex = 0;
                }
                if (startIndexOffset < 0)
                {
                    startIndexOffset = 0;
                }
                if (startIndexOffset > klineCount - visibleCount)
                {
                    startIndexOffset = klineCount - visibleCount;
                }
                if(startIndex == 0){
                    mbKLineDataOver = true;
                }else{
                    mbKLineDataOver = false;
                }

                getShowNum();

                invalidate();

            }
        }

        /**
         * Set in the constructor from the screen width; onScaleLine divides the pinch distance by
         * it.
         */
        int unitWidth;

        /**
         * Turns the pinch distance x into a width relative to the width when the pinch began:
         * savedBarWidth + x / unitWidth, capped at MAX_BAR_WIDTH when growing and floored at 1
         * when shrinking. Example: saved 15, unitWidth 43 and x 200 give 15 + 4 = 19.
         */
        public void onScaleLine(float x)
        {
            dismissCrosslineAndPop(false);
            // Marks the pinch so that the tap or long press produced on release is dropped.
            suppressTouch = true;
            if (x > 0)
            {
                barWidth = (savedBarWidth + (int) x / unitWidth);
                if (barWidth > MAX_BAR_WIDTH)
                {
                    barWidth = MAX_BAR_WIDTH;
                }
            }
            else
            {
                barWidth = (savedBarWidth + (int) x / unitWidth);
                if (barWidth < 1)
                {
                    barWidth = 1;
                }
                if (visibleCount > kLineData.size())
                {
                    mbKLineDataOver = true;
                }
            }

            // Recomputing the window keeps the right end anchored at startIndexOffset while the
            // slot count changes.
            getShowNum();

            invalidate();
        }

        public void onZoomStop()
        {
            // Stores the current width as the base for the next pinch and lets touches through
            // again.
            savedBarWidth = barWidth;
            suppressTouch = false;
        }

    }

    public void setStartIndexAdd(int add){
        kLineView.setStartIndexAdd(add);
    }

    public int getCurrentSelectIndex(){
        return currentSelectIndex;
    }

    //-----------------------------------pop info \ rule-----------------------------------------

    public void ShowPopTitle()
    {
        // Dismisses the cross-line and pop-up if the index is negative or past the end, the list
        // is null or empty, or no stock record is set. Otherwise it raises mPopinfoFlag, so the
        // next draw shows the cross-line.
        if (currentSelectIndex < 0)
        {
            dismissCrosslineAndPop(false);
            return;
        }

        if (kLineData == null || kLineData.size() == 0)
        {
            dismissCrosslineAndPop(false);
            return;
        }

        if (currentSelectIndex >= kLineData.size())
        {
            dismissCrosslineAndPop(false);
            return;
        }

        if (stockRecord == null)
        {
            dismissCrosslineAndPop(false);
            return;
        }
        mPopinfoFlag = true;
    }

    public void dismissCrosslineAndPop(boolean invalidate)
    {
        // When no pop-up exists this returns at once, without clearing mPopinfoFlag. Passing true
        // also repaints the chart; the calls inside KLine pass false.
        if (popView == null)
        {
            return;
        }
        if (popView.getParent() != null)
        {
            removeView(popView);
        }
        // Dropping the reference makes the next updatePopView inflate a fresh layout.
        popView = null;
        mPopinfoFlag = false;
        if (invalidate && kLineView != null)
        {
            kLineView.invalidate();
        }
    }

    /**
     * Inflates the pop-up layout into this FrameLayout at popViewWidth when it does not exist,
     * fills it, then pins it to plotTop at the left or right plot edge according to popSide.
     */
    private void updatePopView()
    {
        if (kLineData == null)
        {
            return;
        }

        if (kLineData.size() == 0)
        {
            return;
        }

        if (popView == null)
        {
            popView = View.inflate(context, R.layout.pb_hq_detail_pop_kline_info, null);
            addView(popView, new LayoutParams(popViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        updatePopContent();

        if (getPopSide() == popSideLeft)
        {
            popView.setX(kLineView.plotLeft);
        }
        else
        {
            if (popViewWidth != 0)
                popView.setX(kLineView.plotRight - popViewWidth);
        }

        popView.setY(kLineView.plotTop);
    }

    private void updatePopContent()
    {
        // Recomputes the selection from touchX, so the pop-up always describes the bar under the
        // last touch.
        currentSelectIndex = kLineView.indexAtX(touchX);

        if (currentSelectIndex < 0)
        {
            return;
        }

        if (currentSelectIndex >= kLineData.size())
        {
            return;
        }

        selectedRecord = kLineData.get(currentSelectIndex);

        if (selectedRecord == null)
        {
            return;
        }

        //更新popView 的 Content

        TextView timeTv = (TextView) popView.findViewById(R.id.pop_kline_time);
        String timeString = "";
        if (cycle == 1 || cycle == 2 || cycle == 3)
        {
            String date = PbSTD.getDateSringyyyymmdd(selectedRecord.date);

            String yearStr = "";
            String monthStr = "";
            String dayStr = "";

            // Splits the date string from the right: the last four characters become month and
            // day, and the rest is the year. A short string still yields a label instead of
            // throwing.
            if (date.length() >= 4)
            {
                yearStr = date.substring(0, date.length() - 4);

                String monthDayStr = date.substring(date.length() - 4, date.length());

                if (monthDayStr.length() >= 2)
                {
                    monthStr = monthDayStr.substring(0, monthDayStr.length() - 2);

                    dayStr = monthDayStr.substring(monthDayStr.length() - 2, monthDayStr.length());
                }
            }
            else
            {
                yearStr = date;
            }

            timeString = yearStr + "-" + monthStr + "-" + dayStr;
        }
        else
        {
            String date = PbSTD.getDateSringyyyymmdd(selectedRecord.date);
            date = (date.length() >= 4) ? date.substring(date.length() - 4, date.length()) : date;
            String time = PbSTD.getTimeSringhhmm(selectedRecord.time / 100);
            timeString = date + " " + time;
        }

        timeTv.setText(timeString);

        //基准价取前一根K线，第一根时取当前记录
        PbKLineRecord preKLineRecord = selectedRecord;
        if(currentSelectIndex > 0){
            preKLineRecord = kLineData.get(currentSelectIndex - 1);
        }
        // This base price sets the colour of every price field and the change figure below.
        final int lastBasePriceWithPreKLine = PbDataTools.getLastBasePriceWithPreKLine(stockRecord, preKLineRecord);

        //开盘、最高、最低、收盘
        {

            String openPriceString = PbViewTools.getStringByPrice(selectedRecord.open, stockRecord.HQRecord.getnLastPrice(), stockRecord.PriceDecimal, stockRecord.PriceRate);
            final TextView openPriceTv = (TextView) popView.findViewById(R.id.pop_kline_price_origin);
            openPriceTv.setTextColor(PbViewTools.getPopColor(selectedRecord.open, lastBasePriceWithPreKLine));
            openPriceTv.setText(openPriceString);

            String nHights = PbViewTools.getStringByPrice(selectedRecord.high, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            final TextView pricMax = (TextView) popView.findViewById(R.id.pop_kline_price_max);
            pricMax.setText(nHights);
            pricMax.setTextColor(PbViewTools.getPopColor(selectedRecord.high, lastBasePriceWithPreKLine));

            String nLows = PbViewTools.getStringByPrice(selectedRecord.low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            final TextView pricMin = (TextView) popView.findViewById(R.id.pop_kline_price_min);
            pricMin.setText(nLows);
            pricMin.setTextColor(PbViewTools.getPopColor(selectedRecord.low, lastBasePriceWithPreKLine));

            String closePriceString = PbViewTools.getStringByPrice(selectedRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            final TextView closePriceTv = (TextView) popView.findViewById(R.id.pop_kline_price_final);
            closePriceTv.setText(closePriceString);
            closePriceTv.setTextColor(PbViewTools.getPopColor(selectedRecord.clearPrice, lastBasePriceWithPreKLine));
        }

        //涨跌，大于0时前面加+
        String zdf = "";
        // For cycle 2 on the newest record, the change text is taken from the stock record via
        // getStringByFieldID with field ID 24 instead of being computed.
        if(cycle == 2 && currentSelectIndex == kLineData.size() - 1){
            zdf = PbViewTools.getStringByFieldID(stockRecord, 24);
        }else{
            // Otherwise the change is the close minus the base, formatted by getZDF, with '+'
            // added in front of a gain.
            zdf = PbViewTools.getZDF(selectedRecord.close - lastBasePriceWithPreKLine,
                    lastBasePriceWithPreKLine, 1, true, true);
            if(selectedRecord.close - lastBasePriceWithPreKLine > 0){
                zdf = "+" + zdf;
            }
        }
        final TextView rangeTv = (TextView) popView.findViewById(R.id.pop_kline_price_range);
        rangeTv.setText(zdf);
        rangeTv.setTextColor(PbViewTools.getPopColor(selectedRecord.close, lastBasePriceWithPreKLine));

        //成交量
        String vol = PbViewTools.getStringByVolume(selectedRecord.volume, stockRecord.MarketID, stockRecord.VolUnit,
                6, false, false);
        TextView volTv = (TextView) popView.findViewById(R.id.pop_kline_amount_deal);
        volTv.setText(vol);

        //持仓
        String cc = PbViewTools.getStringByAmount((long) selectedRecord.ccl, stockRecord.MarketID, 1, 6, false, false);
        TextView zjTv = (TextView) popView.findViewById(R.id.pop_kline_amount_hold);
        zjTv.setText(cc);

        String cje = PbViewTools.getStringByAmount(selectedRecord.amount, stockRecord.MarketID, 1, 6, false, true);
        TextView cjeTv = (TextView) popView.findViewById(R.id.pop_kline_cje);
        cjeTv.setText(cje);

        final View ccLayout = popView.findViewById(R.id.ll_kline_popinof_cc);
        final View cjeLayout = popView.findViewById(R.id.ll_kline_popinof_cje);
        // Only one of the holding row (ll_kline_popinof_cc) and the turnover row
        // (ll_kline_popinof_cje) is visible, chosen by showCJE.
        if (showCJE){
            ccLayout.setVisibility(View.GONE);
            cjeLayout.setVisibility(View.VISIBLE);
        } else {
            ccLayout.setVisibility(View.VISIBLE);
            cjeLayout.setVisibility(View.GONE);
        }
    }

    static int getPopSide()
    {
        return popSide;
    }

    private void setPopPosition(int value)
    {
        // A touch at or left of the chart's horizontal centre puts the pop-up on the right and the
        // price tag on the left; a touch right of centre does the opposite. Example: centre 540
        // and touch 300 give popSideRight.
        int leftWidth = kLineView.bounds.centerX();

        if(leftWidth >= value){
            popSide= popSideRight;
        }else{
            popSide= popSideLeft;
        }
    }

    public void disableLandascapeSwitch()
    {
        // mIb_screenSwitch exists only when the view was built with showScreenSwitch true.
        mIb_screenSwitch.setVisibility(GONE);
    }
}
