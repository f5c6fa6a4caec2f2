/*
 * Draws a landscape candlestick chart: a price pane with either moving-average lines or Bollinger
 * bands, an indicator pane below it, a crosshair while a record is selected, and an optional
 * right-hand panel beside the chart. The outer FrameLayout owns the shared state: record list,
 * stock record, cycle, indicator type, selected index, crosshair flag and touch y. The inner KLine
 * view reads and writes those same fields directly. Callers set the cycle and stock record, then
 * call updateAllData or updateWithHistory, which run KLine.initData to compute averages and the
 * visible window and then invalidate. onDraw paints background, price pane, indicator pane and
 * crosshair in that order, while touch, scroll and pinch events forwarded by the host shift the
 * window or selection and redraw.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Container that arranges the chart and, when enabled, the right panel in one horizontal row. Most
 * public methods either forward to mKLineView or change the outer fields that KLine reads while
 * drawing, so a change made here shows only after the next invalidate of mKLineView.
 */
public class PbLandScapeKLineView extends FrameLayout {
    public static final String TAG = "PbLandScapeKLineView";

    /**
     * The two values of mKLineType. A tap in the price pane steps from one to the other and wraps
     * back to KLINE_MA, and updateKLine draws Bollinger bands only for KLINE_BOLL; any other value
     * draws the moving averages.
     */
    public static final int KLINE_MA = 10;
    public static final int KLINE_BOLL = 11;

    /**
     * Values of mTechType that pick the indicator drawn in the lower pane. They are contiguous
     * from 1 to 8: a tap on the indicator pane adds one and wraps from TECH_DMI back to
     * TECH_VOLUME, and drawTechLine rejects anything outside that range.
     */
    public static final int TECH_VOLUME = 1;
    public static final int TECH_MACD = 2;
    public static final int TECH_KDJ = 3;
    public static final int TECH_RSI = 4;
    public static final int TECH_BIAS = 5;
    public static final int TECH_WR = 6;
    public static final int TECH_ATR = 7;
    public static final int TECH_DMI = 8;

    /**
     * Values stored in mFQType by drawFQType; no drawing code in this view branches on them, they
     * are read by whoever handles the fragment's updateView.
     */
    public static final int KLINE_FQ_NO = 0;
    public static final int KLINE_FQ_QIAN = 1;
    public static final int KLINE_FQ_HOU = 2;

    private PbBaseFragment mFragment;
    private Context mContext;

    private KLine mKLineView;
    private Pb_LandScape_Ctrl_Kline_RightPanel mRightPanel;

    /**
     * True while the crosshair and its labels are shown. drawRule paints only when it is set,
     * KLine.initData keeps the current selection instead of jumping to the newest record while it
     * is set, and the first tap after it appears only clears it.
     */
    public boolean mPopinfoFlag;

    /**
     * Chooses the PbGlobalData array in SetCycle and the date format of every date label: cycles
     * 1, 2 and 3 print a full year-month-day date, any other value prints the last four date
     * digits plus an hour and minute time.
     */
    private int mCycle = 1;
    private int mTechType = 1;
    private int mKLineType = KLINE_MA;
    public int mFQType = KLINE_FQ_NO;
    public boolean mbKLineRequesting = false;
    /**
     * Set by adjustRange and adjustRangeForZoom: true when the visible window begins at record 0,
     * false otherwise.
     */
    public boolean mbKLineInFirst;

    private PbGlobalData mGlobalData;
    private PbStockRecord mStockRecord;
    private DisplayMetrics mScreenSize;
    /**
     * The record list that every draw method indexes. It is a list obtained from PbGlobalData, or
     * an empty list after resetKLineData, and KLine reads it by index, so mStartIndex,
     * mSelectIndex and the window must stay below its size.
     */
    private ArrayList<PbKLineRecord> mKLineData;
    /**
     * Both flags are fixed at construction: one decides whether data is loaded in initData, the
     * other whether the right panel is created, so they cannot be switched afterwards.
     */
    private boolean mbShowRightPanel = true;
    private boolean mbShowData = true;

    /**
     * The starting bar width is DEFAULT_LINE_WIDTH * 3, that is 15 px, set again by resetParam.
     * MAX_BAR_WIDTH caps zooming in and also divides the screen width to give the pinch step.
     */
    private static final int DEFAULT_LINE_WIDTH = 5;
    private static final int MAX_BAR_WIDTH = 25;
    private static final int DEFAULT_MARGIN = 15;

    /**
     * Read once from preferences when the view is built. When true, the crosshair's horizontal
     * line and its price label snap to the close of the selected record instead of following the
     * finger.
     */
    private boolean mCrossLineFollow;

    /**
     * Pixels per price unit in the price pane. Each drawKLine or drawKLine_Boll recomputes it, and
     * setCrossLineY reuses it, so the snapped crosshair uses the scale of the last drawn frame.
     */
    private double mPriceScale;

    /**
     * The flags are stored before initData and initViews run, because initData loads records only
     * when isShowData is true and initViews builds the right panel only when isShowPanel is true.
     */
    public PbLandScapeKLineView(Context context,boolean isShowData,boolean isShowPanel) {
        super(context);
        mbShowRightPanel = isShowPanel;
        mContext = context;
        mbShowData = isShowData;
        initData(context);
        initViews(context);
    }

    /**
     * When mbShowData is false mKLineData stays null until SetCycle or resetKLineData assigns it,
     * and KLine.initData returns at once while it is null.
     */
    private void initData(Context context) {
        mGlobalData = PbGlobalData.getInstance();
        mScreenSize = PbViewTools.getScreenSize(context);
        mCrossLineFollow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        if(mbShowData){
            mKLineData = mGlobalData.getLandKLineDataArray();
        }
    }

    /**
     * Builds root FrameLayout, then a horizontal LinearLayout, then a vertical LinearLayout
     * holding the KLine view; the right panel, when present, is the second child of the horizontal
     * row.
     */
    private void initViews(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout lly = new LinearLayout(context);
        lly.setOrientation(LinearLayout.VERTICAL);
        mKLineView = new KLine(context);
        lly.addView(mKLineView);

        if (mbShowRightPanel) {
            // Widths come from the screen, not the parent: with the panel the chart gets 5/6 and
            // the panel 1/6 of the screen width, by integer division, e.g. 1920 px gives 1600 px
            // and 320 px.
            ll.addView(lly, new LayoutParams(mScreenSize.widthPixels * 5 / 6, ViewGroup.LayoutParams.MATCH_PARENT));
            LayoutParams rightlp = new LayoutParams(mScreenSize.widthPixels * 1 / 6, ViewGroup.LayoutParams.MATCH_PARENT);
            // The panel is handed the chart view itself and the same show-data flag; KLine in turn
            // calls mRightPanel.setTechType when a tap changes the indicator.
            mRightPanel = new Pb_LandScape_Ctrl_Kline_RightPanel(context, mKLineView, mbShowData);
            ll.addView(mRightPanel, rightlp);
        } else {
            ll.addView(lly, new LayoutParams(mScreenSize.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.addView(ll);
        addView(root);
    }

    public void initFragment(PbBaseFragment fragment){
        mFragment = fragment;
    }
    private int mKLineTop;

    public void setKLineTop(int top) {
        mKLineTop = top;
    }

    public void updateData(PbStockRecord stockRecord) {
        mStockRecord = stockRecord;
    }

    /**
     * resetParam first sets both window ends to -1 so that initData and adjustRange anchor the
     * window on the newest records again. The crosshair flag is then cleared without redrawing, so
     * the caller must invalidate or update afterwards.
     */
    public void resetKLineParam() {
        PbLog.i("KLineView", "resetKLineParam");
        mKLineView.resetParam();
        mKLineView.initData(false);
        DismissTitle(false);
    }

    /**
     * Replaces the list with a new empty one that is no longer a PbGlobalData array; every draw
     * method then sees size 0 and returns until SetCycle assigns a global array again.
     */
    public void resetKLineData() {
        mKLineData = new ArrayList<PbKLineRecord>();
    }

    /**
     * Only swaps the list reference; it does not reset the window or recompute averages, so
     * callers follow it with resetKLineParam or an update call. Cycles 6, 8, 9, 10 and 11 share
     * one array, and any value not listed falls back to the same array as cycle 1.
     */
    public void SetCycle(int cycle) {
        mCycle = cycle;
        if (mCycle == 1) {
            mKLineData = mGlobalData.getLandKLineDataArray();
        } else if (mCycle == 2) {
            mKLineData = mGlobalData.getLandKLineWeekArray();
        } else if (mCycle == 3) {
            mKLineData = mGlobalData.getLandKLineMonthArray();
        } else if (mCycle == 8 || mCycle == 6 || mCycle == 9 || mCycle == 11 || mCycle == 10) {
            mKLineData = mGlobalData.getLandKLineMinArray();
        } else {
            mKLineData = mGlobalData.getLandKLineDataArray();
        }
    }
    /**
     * Returns null when the list is null or empty, otherwise the record at index 0.
     */
    public PbKLineRecord getFirstKLine(){
        if (mKLineData != null && mKLineData.size() > 0) {
           return mKLineData.get(0);
        }
        return null;
    }

    public void setStartIndexAdd(int addCount) {
       mKLineView.setStartIndexAdd(addCount);
    }

    public int GetCycle(){
        return mCycle;
    }

    public void setTechType(int techType) {
        mTechType = techType;
    }

    public int getTechType() {
        return mTechType;
    }

    /**
     * These gesture methods only forward to KLine; the host decides which gesture an event belongs
     * to and which method to call.
     */
    public void onTouchLine(MotionEvent event) {
        mKLineView.onTouchLine(event);
    }

    public void onLongPressLine(MotionEvent event) {
        mKLineView.onLongPressLine(event);
    }

    public void onMoveLine(MotionEvent event) {
        mKLineView.onMoveLine(event);
    }

    public void onScrollLine(float top, float distanceX, float distanceY) {
        mKLineView.onScrollLine(top, distanceX, distanceY);
    }
    public void onScaleLine(float scale) {
        mKLineView.onScaleLine(scale);
    }

    public void onZoomStop() {
        mKLineView.onZoomStop();
    }

    /**
     * With isPushData true, KLine moves the window end to the newest record and, when the window
     * was exactly one bar short of the tail, scrolls it one bar so the new bar comes into view.
     * The panel is refreshed with a third of the screen height. If the crosshair is on,
     * ShowPopTitle rechecks the selection and hides it when the index is no longer valid.
     */
    public void updateAllData(boolean isPushData) {
        if (mKLineView != null) {
            mKLineView.updateAllData(isPushData);
        }
        if (mbShowRightPanel && mRightPanel != null) {
            mRightPanel.updateData(mStockRecord, mScreenSize.heightPixels / 3);
        }
        if (mPopinfoFlag){
            ShowPopTitle();
        }
    }

    /**
     * Runs initData with isPushData false, which keeps the current mEndIndex, so loading older
     * records does not move the window to the tail; unlike updateAllData it does not recheck the
     * crosshair.
     */
    public void updateWithHistory(){
        if (mKLineView != null) {
            mKLineView.updateWithHistory();
        }
        if (mbShowRightPanel && mRightPanel != null) {
            mRightPanel.updateData(mStockRecord, mScreenSize.heightPixels / 3);
        }
    }

    public ArrayList<PbKLineRecord> getKLineData(){
        return mKLineData;
    }

    /**
     * Index into mKLineData of the selected record. Every value readout in the titles reads at
     * this index, and initData resets it to the last record whenever the crosshair is off.
     */
    private int mSelectIndex;

    public int getCurrentSelectIndex(){
        return mSelectIndex;
    }

    /**
     * Vertical touch position in KLine pixels, or the y of the selected close when the follow
     * setting is on. drawRule clamps it into the price pane before drawing the horizontal line.
     */
    private int mTouchY;

    /**
     * Only sets the flag; it does not invalidate, so callers redraw themselves. The crosshair is
     * refused and hidden when the selection is outside the list or no stock record is set yet,
     * because drawRule needs both.
     */
    public void ShowPopTitle() {
        if (mSelectIndex < 0 || mSelectIndex >= mKLineData.size()) {
            DismissTitle(false);
            return;
        }
        if (mStockRecord == null) {
            DismissTitle(false);
            return;
        }

        mPopinfoFlag = true;
    }

    /**
     * Clears the crosshair flag; redraws only when asked, so callers that invalidate anyway pass
     * false.
     */
    public void DismissTitle(boolean bNeedUpdate) {
        mPopinfoFlag = false;
        if (bNeedUpdate) {
            if(mKLineView != null){
                mKLineView.invalidate();
            }
        }
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so both values
     * exist before initViews builds KLine. mSpacing insets the plot area from both view edges;
     * mRightPadding, 3 px less, insets the moving-average titles and price labels from the left
     * plot edge.
     */
    private final int mSpacing = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
    private final int mRightPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14) - 3;

    /**
     * Does nothing when the view was built without the right panel.
     */
    public void setFQEnable(boolean enable) {
        if (mRightPanel != null) {
            mRightPanel.setFQEnable(enable);
        }
    }

    /**
     * Inner chart view that holds the window state and all drawing. Being an inner class, it reads
     * and writes the outer record list, stock record, selection, crosshair flag and types
     * directly.
     */
    public class KLine extends View {
        /**
         * mStartIndex is the first record drawn and mEndIndex the last record of the window; -1 in
         * either means the window has not been placed yet. mShowNum is the count drawn, never more
         * than mScreenNum, and mOffset is the number of empty bar slots left of the first bar.
         */
        private int mShowNum;
        private int mOffset;
        private int mStartIndex;
        private int mEndIndex;

        /**
         * Each record takes one slot of mBarWidth + mBarGap pixels, with a fixed 2 px gap.
         * mBarWidthBase is the width when the current pinch began, so a pinch scales from it
         * rather than from the last frame.
         */
        private int mBarGap;
        private int mBarWidth;
        private int mBarWidthBase;

        /**
         * mHighPrice and mLowPrice are the highest high and lowest low of the visible bars,
         * recomputed on each draw; mChartMax and mChartMin are the widened range mapped to the
         * pane edges.
         */
        private int mHighPrice;
        private int mLowPrice;
        private int mChartMax;
        private int mChartMin;
        /**
         * mScreenNum is how many slots fit in the plot width; mKLineCount is the list size taken
         * at the last initData or price-pane draw.
         */
        private int mScreenNum;
        private int mKLineCount;
        /**
         * Pinch distance per extra pixel of bar width: screen width divided by MAX_BAR_WIDTH, e.g.
         * 1920 / 25 = 76 by integer division.
         */
        int mZoomStep;

        private final int mLabelTextColor = getResources().getColor(R.color.pb_color15);
        private final int mCrossLineColor = getResources().getColor(R.color.pb_color1);
        Paint mTextPaint;
        Rect mBounds;
        private int mFontHeight = 0;
        private float mTextSize = 10;
        /**
         * Layout edges filled by calcLayout, all in view pixels; they stay 0 until the first
         * layout, so drawing before that places everything at the top-left.
         */
        private int mRectLeft = 0;
        private int mRectRight = 0;
        private int mRectTop = 0;
        private int mPlotLeft = 0;
        private int mPlotRight = 0;
        private int mPriceTop = 0;
        private int mPriceBottom = 0;
        private int mIndicatorTop = 0;
        private int mIndicatorMidY = 0;
        private int mBottomY = 0;
        /**
         * One eighth of the height left after the fonts; the price pane ends up six rows tall and
         * the indicator pane two rows tall.
         */
        private double mRowHeight = 0;
        Paint mLinePaint;
        /**
         * Set while a pinch is in progress so that the next tap or long press, which belongs to
         * the pinch, is ignored once; cleared by that event or by onZoomStop.
         */
        private boolean mSkipNextTouch = false;

        /**
         * Moving-average periods read from preferences as a comma-separated string, and the
         * per-period slots that hold period, colour and computed values.
         */
        private String mMaString;
        private String[] mMaParams;
        private PbKLineRecord.PbKAverageInfo[] mMaInfos;

        public KLine(Context context) {
            super(context);

            // Integer division first, e.g. a 1920 px wide screen gives 76 px of pinch per extra
            // pixel of bar width.
            mZoomStep = mScreenSize.widthPixels / MAX_BAR_WIDTH * 1;
            mBounds = new Rect();

            mTextPaint = new Paint();
            mLinePaint = new Paint();

            mTextPaint.setAntiAlias(true);
            mTextSize = getResources().getDimension(R.dimen.pb_font_17);
            mFontHeight = PbViewTools.getFontHeight(mTextSize);
            // -1 makes the first adjustRange anchor the window on the newest records.
            mStartIndex = -1;
            mBarGap = 2;
            mBarWidth = DEFAULT_LINE_WIDTH * 3;
            mBarWidthBase = DEFAULT_LINE_WIDTH * 3;
            // The default string gives five periods, 5, 10, 20, 60 and 250, paired in order with
            // the five colours below.
            mMaString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_ma", "5,10,20,60,250");
            mMaParams = mMaString.split(",");
            // Five slots are allocated whatever the setting holds; the color array also has five
            // entries, so position i always takes colour i.
            mMaInfos = new PbKLineRecord.PbKAverageInfo[5];

            int[] color = {PbColorConstants.PB_COLOR_LINE_MA5, PbColorConstants.PB_COLOR_LINE_MA10, PbColorConstants.PB_COLOR_LINE_MA20, PbColorConstants.PB_COLOR_LINE_MA60, PbColorConstants.PB_COLOR_LINE_MA250};
            // One slot per configured period; a shorter setting leaves the later slots null, which
            // initData and the draw loops skip.
            for (int i = 0; i < mMaParams.length; i++) {
                mMaInfos[i] = new PbKLineRecord.PbKAverageInfo();
                mMaInfos[i].color = color[i];
                mMaInfos[i].para = (int) PbSTD.StringToDouble(mMaParams[i]);
            }
        }

        /**
         * Ignores values outside TECH_VOLUME..TECH_DMI and redraws only when the type actually
         * changes.
         */
        public void drawTechLine(int kline) {
            if ((kline < TECH_VOLUME) || (kline > TECH_DMI))
                return;
            if (kline != mTechType) {
                mTechType = kline;
                invalidate();
            }
        }

        /**
         * Stores the type in the outer field and asks the fragment, when one has been given, to
         * update its view; nothing is redrawn here.
         */
        public void drawFQType(int fqType) {
            mFQType = fqType;
            if(mFragment != null){
                mFragment.updateView();
            }
        }

        /**
         * Top of the price pane minus half a font height, i.e. roughly the middle of the title row
         * above the candles.
         */
        public int getLineTop(){
            return mPriceTop - mFontHeight / 2;
        }

        /**
         * Half the width of the bounds recorded at the last layout change.
         */
        public int getClientHalfWidth(){
            return (mBounds.right - mBounds.left) / 2;
        }

        /**
         * Splits the height into rows so that the price pane spans exactly six rows and the
         * indicator pane two. Example with bounds bottom 600 and font height 20: mPriceTop 20,
         * mBottomY 590, mRowHeight (590 - 20 - 40) / 8 = 66.25, mIndicatorMidY 457, mPriceBottom
         * 417, mIndicatorTop 218. The 2 * font gap between the panes holds the date labels and the
         * indicator title.
         */
        private void calcLayout() {
            mRectLeft = mBounds.left;
            mRectRight = mBounds.right;
            mRectTop = 0;

            // The plot area is inset by mSpacing on both sides; bars, grid and labels all use
            // mPlotLeft and mPlotRight, while mRectLeft and mRectRight keep the full width for
            // move events and the date box.
            mPlotLeft = mRectLeft + mSpacing;
            mPlotRight = mBounds.right - mSpacing;

            mPriceTop = mRectTop + mFontHeight;
            mBottomY = mBounds.bottom - 10;
            mRowHeight = (mBottomY - mPriceTop - mFontHeight * 2) / 8.0;
            mIndicatorMidY = (int) (mBottomY - mRowHeight * 2.0);
            mPriceBottom = mIndicatorMidY - mFontHeight * 2;
            mIndicatorTop = (int) (mPriceBottom - mRowHeight * 3.0);
        }

        /**
         * Clears the window to the unplaced state and restores the default bar width; the
         * selection goes to 0 but initData moves it to the last record unless the crosshair is on.
         */
        public void resetParam() {
            mStartIndex = -1;
            mEndIndex = -1;
            mOffset = 0;
            mBarWidth = DEFAULT_LINE_WIDTH * 3;
            mBarWidthBase = DEFAULT_LINE_WIDTH * 3;
            mSelectIndex = 0;
        }

        /**
         * Shifts both window ends by addCount, so if addCount records have been placed ahead of
         * the window the same records stay on screen; zero or negative counts change nothing.
         */
        public void setStartIndexAdd(int addCount) {
            if(addCount > 0){
                mStartIndex += addCount;
                mEndIndex += addCount;
                PbLog.d(TAG,"ERR:AddEND:"+mEndIndex);
            }
        }

        /**
         * Recomputes everything derived from the records except the price range, then places the
         * window with adjustRange. It returns at once when the list is null.
         */
        private void initData(boolean isPushData) {
            PbLog.i(TAG, "dataInit");
            if (mKLineData == null)
                return;

            mKLineCount = mKLineData.size();

            // The window end is set to the newest record on first use or when pushed data arrives;
            // otherwise it keeps its place.
            if ((mEndIndex == -1) || isPushData) {
                mEndIndex = mKLineCount - 1;
                PbLog.d(TAG,"ERR:IntEND:"+mEndIndex);
            }
            // Without a crosshair the readouts follow the newest record; while the crosshair is
            // on, the user's selection is kept.
            if (!mPopinfoFlag && mKLineCount > 0) {
                mSelectIndex = mKLineCount - 1;
                PbLog.d("KLineView", "dataInit--->m_iIndex = " + mSelectIndex + ", mKLineNum = " + mKLineCount);
            }

            // For each configured period the value array is cleared, filled with closes, smoothed
            // in place by PbAnalyseFunc.MA, then its first para - 1 entries are zeroed. The zeros
            // mark the warm-up: the range scan skips zero values and the line starts after them.
            // Example: period 5 zeroes indexes 0 to 3. Fewer records than the period leave the
            // array all zero.
            for (int i = 0; i < 5; i++) {
                if (mMaInfos[i] != null && mMaInfos[i].para > 0) {
                    PbSTD.memset(mMaInfos[i].data);
                    if ((mKLineCount >= mMaInfos[i].para) && (mMaInfos[i].para > 0)) {
                        for (int j = 0; j < mKLineCount; j++)
                            mMaInfos[i].data[j] = mKLineData.get(j).close;
                        PbAnalyseFunc.MA(mMaInfos[i].data, mKLineCount, mMaInfos[i].para);
                        for (int j = 0; j < mMaInfos[i].para - 1; j++) {
                            mMaInfos[i].data[j] = 0;
                        }
                    }
                }
            }

            // The price range is reset here because drawKLine and drawKLine_Boll rebuild it from
            // the visible bars on every frame.
            mHighPrice = 0;
            mLowPrice = 0;
            mChartMax = 0;
            mChartMin = 0;

            adjustRange(isPushData);
        }
        /**
         * isPushData true pins the window to the newest record; see adjustRange for how a window
         * at the tail follows a new bar.
         */
        public void updateAllData(boolean isPushData){
            initData(isPushData);
            invalidate();
        }
        public void updateWithHistory(){
            initData(false);
            invalidate();
        }
        /**
         * Layout work runs only when the bounds change; the bounds are stored, rows are
         * recomputed, and initData is rerun because the slot count depends on the new width.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                mBounds.set(left, top, right, bottom);

                PbLog.d(TAG, "onLayout--->top = " + mBounds.top + ", bottom = " + mBounds.bottom + ", left = " + mBounds.left + ", right = " + mBounds.right);
                calcLayout();
                initData(false);
            }
        }

        /**
         * Any exception raised while drawing is caught and discarded, so the frame is left as far
         * as it got and the view keeps running.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            try {
                drawContent(canvas);
            } catch (Exception ex) {

            }
        }

        private void drawContent(Canvas canvas) {
            updateKLine(canvas);
        }

        /**
         * Order matters for layering: the grid goes first, then the price pane, then one
         * indicator, and the crosshair last so it sits on top. Indicator types outside 1 to 8 draw
         * nothing in the lower pane.
         */
        public void updateKLine(Canvas canvas) {
            drawBackground(canvas);

            if (mKLineType == KLINE_BOLL) {
                drawKLine_Boll(canvas);
            } else {
                drawKLine(canvas);
            }
            if (mTechType == TECH_VOLUME) {
                drawVolume(canvas);
            } else if (mTechType == TECH_MACD) {
                drawMACD(canvas);
            } else if (mTechType == TECH_KDJ) {
                drawKDJ(canvas);
            } else if (mTechType == TECH_RSI) {
                drawRSI(canvas);
            } else if (mTechType == TECH_WR) {
                drawWR(canvas);
            } else if (mTechType == TECH_BIAS) {
                drawBIAS(canvas);
            } else if (mTechType == TECH_ATR) {
                drawATR(canvas);
            } else if (mTechType == TECH_DMI) {
                drawDMI(canvas);
            }
            drawRule(canvas);
        }

        /**
         * Frames both panes with solid lines and adds dashed guide lines. The price frame's top
         * edge sits fontHeight - 1 above mPriceTop, so the moving-average title row is inside the
         * frame.
         */
        protected void drawBackground(Canvas canvas) {
            mLinePaint.setAntiAlias(true);
            mLinePaint.setPathEffect(null);
            mLinePaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(2.0f);
            canvas.drawLine(mPlotLeft, mPriceTop - (mFontHeight - 1), mPlotRight, mPriceTop - (mFontHeight - 1), mLinePaint);
            canvas.drawLine(mPlotLeft, mPriceBottom, mPlotRight, mPriceBottom, mLinePaint);
            canvas.drawLine(mPlotLeft, mPriceTop - (mFontHeight - 1), mPlotLeft, mPriceBottom, mLinePaint);
            canvas.drawLine(mPlotRight, mPriceTop - (mFontHeight - 1), mPlotRight, mPriceBottom, mLinePaint);
            canvas.drawLine(mPlotLeft, mIndicatorMidY, mPlotRight, mIndicatorMidY, mLinePaint);
            canvas.drawLine(mPlotLeft, mBottomY, mPlotRight, mBottomY, mLinePaint);
            canvas.drawLine(mPlotLeft, mIndicatorMidY, mPlotLeft, mBottomY, mLinePaint);
            canvas.drawLine(mPlotRight, mIndicatorMidY, mPlotRight, mBottomY, mLinePaint);

            // The dash pattern draws 5 px dashes with 5 px gaps; guides run at mIndicatorTop, 1.5
            // and 4.5 rows below mPriceTop, and at mPriceTop itself, matching the rows where the
            // price labels are drawn.
            mLinePaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
            mLinePaint.setStrokeWidth(0.8f);
            Path mPath = new Path();
            mPath.moveTo(mPlotLeft, mIndicatorTop);
            mPath.lineTo(mPlotRight, mIndicatorTop);
            DashPathEffect effects1 = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            mLinePaint.setPathEffect(effects1);
            canvas.drawPath(mPath, mLinePaint);

            mPath.moveTo(mPlotLeft, (int) (mPriceTop + mRowHeight * 1.5));
            mPath.lineTo(mPlotRight, (int) (mPriceTop + mRowHeight * 1.5));
            canvas.drawPath(mPath, mLinePaint);
            mPath.moveTo(mPlotLeft, (int) (mPriceTop + mRowHeight * 4.5));
            mPath.lineTo(mPlotRight, (int) (mPriceTop + mRowHeight * 4.5));
            canvas.drawPath(mPath, mLinePaint);

            mPath.moveTo(mPlotLeft, mPriceTop);
            mPath.lineTo(mPlotRight, mPriceTop);
            canvas.drawPath(mPath, mLinePaint);
        }

        /**
         * Draws candles, high and low markers, moving-average title and lines, start and end
         * dates, and five price labels for the visible window. It returns without drawing when
         * there are no records or no stock record, because prices are formatted with the stock's
         * decimals and rate.
         */
        protected void drawKLine(Canvas canvas) {
            mKLineCount = mKLineData.size();

            if (mKLineCount == 0)
                return;

            if (mStockRecord == null) {
                return;
            }

            int iMax = 0;
            int iMin = 0;
            int iVol = 0;
            int iMaxTemp = 0;
            int iMinTemp = 0;

            // Scans the visible bars for the highest high and lowest low. iMaxTemp and iMinTemp
            // start from the same first bar and also take in nonzero moving-average values, so
            // lines above or below the candles stay inside the pane.
            if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                try {
                    mHighPrice = mKLineData.get(mStartIndex).high;
                    mLowPrice = mKLineData.get(mStartIndex).low;
                } catch (Exception ex) {
                    if (mKLineCount >= 1) {
                        mHighPrice = mKLineData.get(0).high;
                        mLowPrice = mKLineData.get(0).low;
                    } else {
                        mHighPrice = 0;
                        mLowPrice = 0;
                    }
                }
                iMaxTemp = mHighPrice;
                iMinTemp = mLowPrice;

                for (int i = 0; i < mShowNum; i++) {
                    if (mStartIndex + i >= mKLineData.size())
                        break;
                    mHighPrice = mHighPrice < mKLineData.get(mStartIndex + i).high ? mKLineData.get(mStartIndex + i).high : mHighPrice;
                    mLowPrice = mLowPrice > mKLineData.get(mStartIndex + i).low ? mKLineData.get(mStartIndex + i).low : mLowPrice;
                    // All five MA slots are scanned here. Slots left null by a shorter MA setting
                    // are skipped.
                    for (int idx = 0; idx < 5; idx++) {
                        if (mMaInfos[idx] == null)
                            continue;
                        iVol = mMaInfos[idx].data[mStartIndex + i];
                        if (iVol != 0) {
                            if (iMaxTemp < iVol) {
                                iMaxTemp = iVol;
                            }
                            if (iMinTemp > iVol) {
                                iMinTemp = iVol;
                            }
                        }
                    }
                }
            }

            // A flat window, where high equals low, would give a zero range and divide by zero
            // below; adding 6000 gives it a height.
            if (mHighPrice <= mLowPrice) {
                mHighPrice = mLowPrice + 6000;
            }
            iMax = mHighPrice;
            iMin = mLowPrice;

            // The final range is the union of the candle range and the moving-average range.
            if (iMaxTemp < iMax) {
                iMaxTemp = iMax;
            }
            if (iMinTemp > iMin) {
                iMinTemp = iMin;
            }

            // Two passes: the first scale leaves room for two font heights, the margin is
            // converted back to price units and added to both ends, and the scale is recomputed
            // over the widened range. Example: pane 400 px, font 20, prices 10000..12000 give 360
            // / 2000 = 0.18, a margin of 111, a range 9889..12111 and a final scale of 400 / 2222.
            mPriceScale = (double) (mPriceBottom - mPriceTop - mFontHeight * 2) / (iMaxTemp - iMinTemp);
            mChartMax = iMaxTemp + (int) (mFontHeight / mPriceScale);
            mChartMin = iMinTemp - (int) (mFontHeight / mPriceScale);

            mLinePaint.setAntiAlias(false);
            mLinePaint.setPathEffect(null);
            mLinePaint.setStrokeWidth(2.0f);
            mLinePaint.setStyle(Paint.Style.FILL);
            mPriceScale = (double) (mPriceBottom - mPriceTop) / (mChartMax - mChartMin);

            // Bars start mOffset empty slots in from the plot edge plus one pixel; each bar then
            // advances by one slot.
            int iLeft = mPlotLeft + mOffset * (mBarWidth + mBarGap) + 1;
            int iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

            int iHighTop = 0;
            int iLowTop = 0;

            PbLog.d(TAG, "showNum:" + mShowNum);
            PbLog.d(TAG, "shtart:" + mStartIndex);
            PbLog.d(TAG, "shOffset:" + mOffset);
            PbLog.d(TAG, "shEnd:" + mEndIndex);
            for (int i = 0; i < mShowNum; i++) {
                if (mStartIndex + i >= mKLineData.size())
                    break;
                PbKLineRecord stKLine = mKLineData.get(mStartIndex + i);

                // Zero or negative open, high or low are replaced by the close. These writes go
                // into the shared record objects, so later readers of the list see the patched
                // values.
                if (stKLine.open <= 0) {
                    stKLine.open = stKLine.close;
                }
                if (stKLine.high <= 0) {
                    stKLine.high = stKLine.close;
                }
                if (stKLine.low <= 0) {
                    stKLine.low = stKLine.close;
                }

                // Price to pixel: distance above mChartMin times the scale, rounded by adding 0.5,
                // measured up from mPriceBottom.
                int iYOpen = mPriceBottom - (int) ((stKLine.open - mChartMin) * mPriceScale + 0.5);
                int iYHigh = mPriceBottom - (int) ((stKLine.high - mChartMin) * mPriceScale + 0.5);
                int iYLow = mPriceBottom - (int) ((stKLine.low - mChartMin) * mPriceScale + 0.5);
                int iYClose = mPriceBottom - (int) ((stKLine.close - mChartMin) * mPriceScale + 0.5);

                // Tops are clamped to mPriceTop and bottoms to mPriceBottom, so no candle is drawn
                // outside the pane.
                int iYO = Math.max(iYOpen, mPriceTop);
                int iYH = Math.max(iYHigh, mPriceTop);
                int iYL = Math.min(iYLow, mPriceBottom);
                int iYC = Math.min(iYClose, mPriceBottom);

                int iCenterX = iLeft + (mBarWidth - 1) / 2;

                // Only the first bar whose high equals the window high gets a label; iHighTop
                // stops duplicates when several bars share that high. The label sits one font
                // height above the wick top.
                if (stKLine.high == mHighPrice && iHighTop == 0) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mTextSize);

                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    int iTWidth = (int) mTextPaint.measureText(PbViewTools.getStringByPrice(mHighPrice, 1, mStockRecord.PriceDecimal, mStockRecord.PriceRate));
                    // When the label would run past the right plot edge it is right-aligned
                    // against that edge instead of starting at the bar.
                    if (iLeft + iTWidth > mPlotRight) {
                        PbViewTools.DrawPrice(canvas, mPlotRight - iTWidth - 2, iYH - mFontHeight, mHighPrice, 1, mHighPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    } else {
                        PbViewTools.DrawPrice(canvas, iLeft, iYH - mFontHeight, mHighPrice, 1, mHighPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    }
                    iHighTop = 1;
                }

                if (stKLine.low == mLowPrice && iLowTop == 0) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mTextSize);

                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    int iTWidth = (int) mTextPaint.measureText(PbViewTools.getStringByPrice(mLowPrice, 1, mStockRecord.PriceDecimal, mStockRecord.PriceRate));
                    if (iLeft + iTWidth > mPlotRight) {
                        PbViewTools.DrawPrice(canvas, mPlotRight - iTWidth - 2, iYL, mLowPrice, 1, mLowPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    } else {
                        PbViewTools.DrawPrice(canvas, iLeft, iYL, mLowPrice, 1, mLowPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    }

                    iLowTop = 1;
                }


                // Rising bar: filled body from close up to open pixel and wicks from each body end
                // to high and low. When open and close map to the same pixel the body is forced to
                // 1 px tall so it stays visible.
                if (stKLine.close > stKLine.open) {
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    Rect r = new Rect();
                    if (iYO == iYC) {
                        r.set(iLeft, iYC - 1, iLeft + mBarWidth, iYO);
                    } else {
                        r.set(iLeft, iYC, iLeft + mBarWidth, iYO);
                    }
                    canvas.drawRect(r, mLinePaint);
                    canvas.drawLine(iCenterX, iYC, iCenterX, iYH, mLinePaint);
                    canvas.drawLine(iCenterX, iYO, iCenterX, iYL, mLinePaint);
                } else if (stKLine.close < stKLine.open) {
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                    Rect r = new Rect();
                    if (iYO == iYC) {
                        r.set(iLeft, iYO - 1, iLeft + mBarWidth, iYC);
                    } else {
                        r.set(iLeft, iYO, iLeft + mBarWidth, iYC);
                    }
                    canvas.drawRect(r, mLinePaint);
                    canvas.drawLine(iCenterX, iYC, iCenterX, iYL, mLinePaint);
                    canvas.drawLine(iCenterX, iYO, iCenterX, iYH, mLinePaint);
                } else {
                    // Open equals close: the colour comes from comparing with the previous close,
                    // rising or falling, and an unchanged close keeps the previous bar's colour.
                    // The very first record is drawn in the rising colour. Only a horizontal tick
                    // and a wick are drawn.
                    if (mStartIndex + i > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        } else {
                            mLinePaint.setColor(iLastPenColor);
                        }
                    } else {
                        mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }
                    canvas.drawLine(iLeft, iYO, iLeft + mBarWidth, iYO, mLinePaint);
                    canvas.drawLine(iCenterX, iYH, iCenterX, iYL, mLinePaint);
                }
                iLeft += mBarWidth + mBarGap;
            }

            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setTextAlign(Paint.Align.LEFT);

            // Title row of moving-average readouts, each in its line colour and taken at the
            // selected record, laid out left to right with 3 px between entries.
            int iLastX = mPlotLeft + mRightPadding;
            String[] opaceString = new String[]{"  ", "  ", "  ", "  ", "  "};
            boolean isFirst = false;
            String maTitle = "";
            for (int idx = 0; idx < mMaInfos.length; idx++) {
                if (idx >= opaceString.length) {
                    break;
                }
                PbKLineRecord.PbKAverageInfo maInfo = mMaInfos[idx];
                if (maInfo != null && maInfo.para >= 1) {
                    mTextPaint.setColor(maInfo.color);
                    String tmpString = "";
                    int selectIndex = mSelectIndex;
                    // The first entry gets an "MA" prefix, e.g. "MA5: " plus the value; once
                    // maTitle is non-empty, later entries are prefixed with a two-space string
                    // from opaceString instead.
                    if (!isFirst) {
                        tmpString = "MA" + maInfo.para + ": " + PbViewTools.getStringByPrice(maInfo.data[selectIndex], 0, mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                        isFirst = true;
                    } else {
                        if (maTitle.isEmpty()) {
                            tmpString = maInfo.para + ": " + PbViewTools.getStringByPrice(maInfo.data[selectIndex], 0, mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                        } else {
                            tmpString = opaceString[idx] + maInfo.para + ": " + PbViewTools.getStringByPrice(maInfo.data[selectIndex], 0, mStockRecord.PriceDecimal, mStockRecord.PriceRate);
                        }
                    }
                    maTitle = maTitle + tmpString;

                    PbViewTools.DrawText(canvas, tmpString, iLastX, 0, mRectTop, 0, mTextPaint);
                    iLastX = (int) (iLastX + mTextPaint.measureText(tmpString) + 3);
                }

            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            CornerPathEffect effects = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects);

            // One path per configured average, beginning at the first visible index outside its
            // warm-up. Example: period 20 with mStartIndex 5 gives iStartNum 14, so the line
            // starts at record 19, fourteen slots into the window.
            for (int i = 0; i < 5; i++) {
                if (mMaInfos[i] == null)
                    continue;
                int iStartNum = 0;
                if ((mMaInfos[i].para - 1 - mStartIndex) > 0) {
                    iStartNum = (mMaInfos[i].para - 1 - mStartIndex);
                }

                int iPos = mStartIndex + iStartNum;
                int x = mPlotLeft + 1 + (mOffset + iStartNum) * (mBarWidth + mBarGap) + mBarWidth / 2;
                int y = mPriceBottom - (int) ((mMaInfos[i].data[iPos] - mChartMin) * mPriceScale + 0.5);

                Path mPath = new Path();
                mPath.moveTo(x, y);

                for (int j = 1; j < mShowNum - iStartNum; j++) {
                    x += mBarWidth + mBarGap;
                    int yy = mPriceBottom - (int) ((mMaInfos[i].data[iPos + j] - mChartMin) * mPriceScale + 0.5);

                    // Points that fall outside the price pane are skipped rather than clamped, so
                    // the path joins straight across them to the next point inside.
                    if ((yy < mPriceTop) || (yy > mPriceBottom))
                        continue;
                    mPath.lineTo(x, yy);
                }
                mLinePaint.setColor(mMaInfos[i].color);
                canvas.drawPath(mPath, mLinePaint);
            }

            // Label for the first visible record, placed just below the price pane at the left.
            // For cycles 1 to 3 an eight-character date is split into year-month-day; if splitting
            // throws, the raw date string is shown. Other cycles show its last four digits and the
            // time, where time / 100 is passed to getTimeSringhhmm.
            String sTemp = "----";
            if (mCycle == 1 || mCycle == 2 || mCycle == 3) {
                if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                    String date = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    PbLog.d(TAG, "Time " + mStartIndex + ":" + date);
                    try {
                        sTemp = String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
                    } catch (Exception ex) {
                        sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    }
                }
            } else {
                if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                    String date = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    if (date.length() >= 4) {
                        sTemp = date.substring(date.length() - 4, date.length()) + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                    } else {
                        sTemp = date + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                    }
                }
            }

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float textSize2 = getResources().getDimension(R.dimen.pb_font_17);
            mTextPaint.setTextSize(textSize2);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
            int szLen = (int) mTextPaint.measureText(sTemp);
            PbViewTools.DrawText(canvas, sTemp, mPlotLeft + 2, mPlotLeft + 2 + szLen, mPriceBottom, mPriceBottom + mFontHeight, mTextPaint);

            // Same label for the last visible record, right-aligned against the plot's right edge.
            // Here "----" is kept when the index is out of range only for the non-daily cycles,
            // since for cycles 1 to 3 the split is attempted on whatever string is present.
            sTemp = "----";
            if (mCycle == 1 || mCycle == 2 || mCycle == 3) {
                if (mStartIndex + mShowNum - 1 >= 0 && mStartIndex + mShowNum - 1 < mKLineData.size()) {
                    sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);

                }
                try {
                    sTemp = String.format("%s-%s-%s", sTemp.substring(0, 4), sTemp.substring(4, 6), sTemp.substring(6, 8));
                } catch (Exception ex) {
                    sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);
                }
            } else {
                if (mStartIndex + mShowNum - 1 >= 0 && mStartIndex + mShowNum - 1 < mKLineData.size()) {
                    sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);
                    if (sTemp.length() >= 4) {
                        sTemp = sTemp.substring(sTemp.length() - 4, sTemp.length()) + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mShowNum - 1).time / 100);
                    } else {
                        sTemp = sTemp + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mShowNum - 1).time / 100);
                    }
                }
            }

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float textSize = getResources().getDimension(R.dimen.pb_font_17);
            mTextPaint.setTextSize(textSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
            szLen = (int) mTextPaint.measureText(sTemp);
            PbViewTools.DrawText(canvas, sTemp, mPlotRight - 2 - szLen, mPlotRight - 2, mPriceBottom, mPriceBottom + mFontHeight, mTextPaint);

            // Five price labels at the quarter points of the widened range, placed at 0, 1.5, 3
            // and 4.5 rows above mPriceBottom and at the top. Example: range 9889..12111 gives a
            // step of 555 and labels 9889, 10444, 10999, 11554 and 12111.
            int iPrice1 = (mChartMax - mChartMin) / 4;

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            int iPriceLeft = mPlotLeft + mRightPadding;
            PbViewTools.DrawPrice_ZQ_Inside(canvas, iPriceLeft, mPriceBottom - mFontHeight, mChartMin, 1, mChartMin, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, iPriceLeft, (int) (mPriceBottom - mRowHeight * 1.5), mChartMin + iPrice1, 1, (mChartMin + iPrice1), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, iPriceLeft, (int) (mPriceBottom - mRowHeight * 3), mChartMin + iPrice1 * 2, 1, (mChartMin + iPrice1 * 2), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, iPriceLeft, (int) (mPriceBottom - mRowHeight * 4.5), mChartMin + iPrice1 * 3, 1, (mChartMin + iPrice1 * 3), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, iPriceLeft, mRectTop + mFontHeight, mChartMax, 1, mChartMax, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
        }

        /**
         * Like drawKLine, but the price pane shows a 20-period band: the middle line, the middle
         * plus two deviations and the middle minus two deviations, with the price range widened to
         * fit the bands.
         */
        protected void drawKLine_Boll(Canvas canvas) {
            mKLineCount = mKLineData.size();

            if (mKLineCount <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            int iMax = 0;
            int iMin = 0;
            long iMaxTemp = 0;
            long iMinTemp = 0;

            // Candle range from the visible bars only; unlike drawKLine no averages are mixed in
            // here.
            if (mKLineCount > 0 && mStartIndex < mKLineCount) {
                try {
                    mHighPrice = mKLineData.get(mStartIndex).high;
                    mLowPrice = mKLineData.get(mStartIndex).low;
                } catch (Exception ex) {
                    if (mKLineCount >= 1) {
                        mHighPrice = mKLineData.get(0).high;
                        mLowPrice = mKLineData.get(0).low;
                    } else {
                        mHighPrice = 0;
                        mLowPrice = 0;
                    }
                }

                for (int i = 0; i < mShowNum; i++) {
                    if (mStartIndex + i >= mKLineData.size())
                        break;
                    mHighPrice = mHighPrice < mKLineData.get(mStartIndex + i).high ? mKLineData.get(mStartIndex + i).high : mHighPrice;
                    mLowPrice = mLowPrice > mKLineData.get(mStartIndex + i).low ? mKLineData.get(mStartIndex + i).low : mLowPrice;
                }
            }

            if (mHighPrice <= mLowPrice) {
                mHighPrice = mLowPrice + 6000;
            }

            iMax = mHighPrice;
            iMin = mLowPrice;

            iMaxTemp = iMax;
            iMinTemp = iMin;

            // Band arrays and scratch arrays hold 800 entries each, so the record count must not
            // exceed 800. With fewer than 20 records the bands stay zero and the range comes from
            // the candles alone.
            long BollVal[][] = new long[3][800];
            if (mKLineCount >= 20) {
                long[] CLOSE = new long[800];
                long[] STD = new long[800];
                for (int i = 0; i < mKLineCount; i++) {
                    CLOSE[i] = Math.max(mKLineData.get(i).close, 0);
                }
                System.arraycopy(CLOSE, 0, BollVal[0], 0, mKLineCount);
                System.arraycopy(CLOSE, 0, STD, 0, mKLineCount);

                int n = 20;

                // Row 0 becomes the middle line: closes, negatives raised to 0, smoothed in place
                // over 20; STD gets the deviation for each index against that middle.
                PbAnalyseFunc.MA(BollVal[0], mKLineCount, n);
                PbAnalyseFunc.STD(STD, BollVal[0], mKLineCount, n);

                // Upper and lower bands are the middle plus or minus two deviations. Where the
                // middle is not positive, a band carries the previous value forward; index 0
                // starts at 0.
                BollVal[1][0] = 0;
                for (int j = 1; j < mKLineCount; j++) {
                    if (BollVal[0][j] > 0) {
                        BollVal[1][j] = BollVal[0][j] + 2 * STD[j];
                    } else {
                        BollVal[1][j] = BollVal[1][j - 1];
                    }

                }

                BollVal[2][0] = 0;
                for (int j = 1; j < mKLineCount; j++) {
                    if (BollVal[0][j] > 0) {
                        BollVal[2][j] = BollVal[0][j] - STD[j] * 2;
                    } else {
                        BollVal[2][j] = BollVal[2][j - 1];
                    }
                }


                // The first 19 entries of all three rows are zeroed, so the warm-up before a full
                // 20-record window is blank.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 19; j++) {
                        BollVal[i][j] = 0;
                    }
                }

                // The range top is the larger of the highest upper band in view and the candle
                // high. The bottom is the smaller of the lowest positive lower band and the candle
                // low, so the zeroed warm-up does not pull the range down to 0.
                long icalc = BollVal[1][mStartIndex + 1];
                for (int i = 1; i < mShowNum; i++) {
                    icalc = Math.max(icalc, BollVal[1][mStartIndex + i]);
                }

                iMaxTemp = Math.max(icalc, iMax);
                icalc = iMaxTemp;
                for (int i = 1; i < mShowNum; i++) {
                    if (BollVal[2][mStartIndex + i] > 0) {
                        icalc = Math.min(icalc, BollVal[2][mStartIndex + i]);
                    }
                }

                iMinTemp = Math.min(icalc, iMin);
                if (iMaxTemp <= iMinTemp) {
                    iMaxTemp = iMinTemp + 6000;
                }
            }

            // Same two-pass scaling as drawKLine: room for two font heights, margin converted to
            // price units and added to both ends, then the final scale.
            mPriceScale = (double) (mPriceBottom - mPriceTop - mFontHeight * 2) / (iMaxTemp - iMinTemp);
            mChartMax = (int) (iMaxTemp + (int) (mFontHeight / mPriceScale));
            mChartMin = (int) (iMinTemp - (int) (mFontHeight / mPriceScale));

            mLinePaint.setAntiAlias(false);
            mLinePaint.setPathEffect(null);
            mLinePaint.setStrokeWidth(2.0f);
            mLinePaint.setStyle(Paint.Style.FILL);
            mPriceScale = (double) (mPriceBottom - mPriceTop) / (mChartMax - mChartMin);

            int iLeft = mPlotLeft + mOffset * (mBarWidth + mBarGap) + 1;
            int iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

            int iHighTop = 0;
            int iLowTop = 0;
            for (int i = 0; i < mShowNum; i++) {
                if (mStartIndex + i >= mKLineData.size())
                    break;
                PbKLineRecord stKLine = mKLineData.get(mStartIndex + i);

                if (stKLine.open <= 0) {
                    stKLine.open = stKLine.close;
                }
                if (stKLine.high <= 0) {
                    stKLine.high = stKLine.close;
                }
                if (stKLine.low <= 0) {
                    stKLine.low = stKLine.close;
                }

                int iYOpen = mPriceBottom - (int) ((stKLine.open - mChartMin) * mPriceScale + 0.5);
                int iYHigh = mPriceBottom - (int) ((stKLine.high - mChartMin) * mPriceScale + 0.5);
                int iYLow = mPriceBottom - (int) ((stKLine.low - mChartMin) * mPriceScale + 0.5);
                int iYClose = mPriceBottom - (int) ((stKLine.close - mChartMin) * mPriceScale + 0.5);

                int iYO = Math.max(iYOpen, mPriceTop);
                int iYH = Math.max(iYHigh, mPriceTop);
                int iYL = Math.min(iYLow, mPriceBottom);
                int iYC = Math.min(iYClose, mPriceBottom);

                int iCenterX = iLeft + (mBarWidth - 1) / 2;

                if (stKLine.high == mHighPrice && iHighTop == 0) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mTextSize);

                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    int iTWidth = (int) mTextPaint.measureText(PbViewTools.getStringByPrice(mHighPrice, 1, mStockRecord.PriceDecimal, mStockRecord.PriceRate));
                    if (iLeft + iTWidth > mPlotRight) {
                        PbViewTools.DrawPrice(canvas, mPlotRight - iTWidth - 2, iYH - mFontHeight, mHighPrice, 1, mHighPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    } else {
                        PbViewTools.DrawPrice(canvas, iLeft, iYH - mFontHeight, mHighPrice, 1, mHighPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    }

                    iHighTop = 1;
                }

                if (stKLine.low == mLowPrice && iLowTop == 0) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mTextSize);

                    mTextPaint.setTextAlign(Paint.Align.LEFT);
                    int iTWidth = (int) mTextPaint.measureText(PbViewTools.getStringByPrice(mLowPrice, 1, mStockRecord.PriceDecimal, mStockRecord.PriceRate));
                    if (iLeft + iTWidth > mPlotRight) {
                        PbViewTools.DrawPrice(canvas, mPlotRight - iTWidth - 2, iYL, mLowPrice, 1, mLowPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    } else {
                        PbViewTools.DrawPrice(canvas, iLeft, iYL, mLowPrice, 1, mLowPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
                    }

                    iLowTop = 1;
                }

                if (stKLine.close > stKLine.open) {
                    //红
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    Rect r = new Rect();
                    if (iYO == iYC) {
                        r.set(iLeft, iYC - 1, iLeft + mBarWidth, iYO);
                    } else {
                        r.set(iLeft, iYC, iLeft + mBarWidth, iYO);
                    }
                    canvas.drawRect(r, mLinePaint);
                    canvas.drawLine(iCenterX, iYC, iCenterX, iYH, mLinePaint);
                    canvas.drawLine(iCenterX, iYO, iCenterX, iYL, mLinePaint);
                } else if (stKLine.close < stKLine.open) {
                    //绿
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    mLinePaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                    Rect r = new Rect();
                    if (iYO == iYC) {
                        r.set(iLeft, iYO - 1, iLeft + mBarWidth, iYC);
                    } else {
                        r.set(iLeft, iYO, iLeft + mBarWidth, iYC);
                    }
                    canvas.drawRect(r, mLinePaint);
                    canvas.drawLine(iCenterX, iYC, iCenterX, iYL, mLinePaint);
                    canvas.drawLine(iCenterX, iYO, iCenterX, iYH, mLinePaint);
                } else {
                    if (mStartIndex + i > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData.get(mStartIndex + i - 1).close) {
                            mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        } else {
                            mLinePaint.setColor(iLastPenColor);
                        }
                    } else {
                        mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }
                    canvas.drawLine(iLeft, iYO, iLeft + mBarWidth, iYO, mLinePaint);
                    canvas.drawLine(iCenterX, iYH, iCenterX, iYL, mLinePaint);
                }
                iLeft += mBarWidth + mBarGap;
            }

            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_D);
            // Title row: the fixed "BOLL(20,2)" label, then middle, upper and lower values at the
            // selected record, each measured and placed right after the previous one.
            PbViewTools.DrawText(canvas, "  BOLL(20,2)", mPlotLeft, mPlotRight, mRectTop, 0, mTextPaint);

            int iLen = (int) mTextPaint.measureText("  BOLL(20,2)");
            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_C);
            String sTemp = "  BOLL: " + PbSTD.DataToString(BollVal[0][mSelectIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, mPlotLeft + iLen, mPlotRight, mRectTop, 0, mTextPaint);

            iLen += mTextPaint.measureText(sTemp);
            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_A);
            sTemp = "  UPPER: " + PbSTD.DataToString(BollVal[1][mSelectIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, mPlotLeft + iLen, mPlotRight, mRectTop, 0, mTextPaint);

            iLen += mTextPaint.measureText(sTemp);
            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BOLL_B);
            sTemp = "  LOWER: " + PbSTD.DataToString(BollVal[2][mSelectIndex], mStockRecord.PriceDecimal, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, mPlotLeft + iLen, mPlotRight, mRectTop, 0, mTextPaint);

            mLinePaint.setAntiAlias(true);
            mLinePaint.setStyle(Paint.Style.STROKE);
            int Color[] = {PbColorConstants.PB_COLOR_LINE_BOLL_C, PbColorConstants.PB_COLOR_LINE_BOLL_A, PbColorConstants.PB_COLOR_LINE_BOLL_B};

            // Each band path starts at record 19, or at the window start if later; for example
            // mStartIndex 4 gives iStartNum 15. Points outside the pane are skipped and the path
            // joins across them.
            for (int i = 0; i < 3; i++) {
                int iStartNum = 0;
                if ((19 - mStartIndex) > 0) {
                    iStartNum = 19 - mStartIndex;
                }
                int iPos = mStartIndex + iStartNum;
                int x = mPlotLeft + 1 + (mOffset + iStartNum) * (mBarWidth + mBarGap) + mBarWidth / 2;
                int y = mPriceBottom - (int) ((BollVal[i][iPos] - mChartMin) * mPriceScale + 0.5);

                Path mPath = new Path();
                mPath.moveTo(x, y);

                for (int j = 1; j < mShowNum - iStartNum; j++) {
                    x += mBarWidth + mBarGap;
                    int yy = mPriceBottom - (int) ((BollVal[i][iPos + j] - mChartMin) * mPriceScale + 0.5);

                    if ((yy < mPriceTop) || (yy > mPriceBottom))
                        continue;

                    mPath.lineTo(x, yy);
                }
                mLinePaint.setColor(Color[i]);
                CornerPathEffect effects = new CornerPathEffect(3);
                mLinePaint.setPathEffect(effects);
                canvas.drawPath(mPath, mLinePaint);
            }

            // Start and end date labels, built the same way as in drawKLine; the end label here
            // uses the general price colour rather than the highlight colour.
            String sTemp2;
            sTemp2 = "----";
            if (mCycle == 1 || mCycle == 2 || mCycle == 3) {
                if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                    String date = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    try {
                        sTemp2 = String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
                    } catch (Exception ex) {
                        sTemp2 = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    }
                }
            } else {
                if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                    String date = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex).date);
                    if (date.length() >= 4) {
                        sTemp2 = date.substring(date.length() - 4, date.length()) + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                    } else {
                        sTemp2 = date + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex).time / 100);
                    }
                }
            }

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float textSize2 = getResources().getDimension(R.dimen.pb_font_17);
            mTextPaint.setTextSize(textSize2);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);
            int szLen = (int) mTextPaint.measureText(sTemp2);

            PbViewTools.DrawText(canvas, sTemp2, mPlotLeft + 2, mPlotLeft + 2 + szLen, mPriceBottom, mPriceBottom + mFontHeight, mTextPaint);

            sTemp2 = "----";
            if (mCycle == 1 || mCycle == 2 || mCycle == 3) {

                if (mStartIndex + mShowNum - 1 >= 0 && mStartIndex + mShowNum - 1 < mKLineData.size()) {
                    sTemp2 = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);
                }
                try {
                    sTemp2 = String.format("%s-%s-%s", sTemp2.substring(0, 4), sTemp2.substring(4, 6), sTemp2.substring(6, 8));
                } catch (Exception ex) {
                    sTemp2 = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);
                }
            } else {
                if (mStartIndex + mShowNum - 1 >= 0 && mStartIndex + mShowNum - 1 < mKLineData.size()) {
                    sTemp2 = PbSTD.getDateSringyyyymmdd(mKLineData.get(mStartIndex + mShowNum - 1).date);
                    if (sTemp2.length() >= 4) {
                        sTemp2 = sTemp2.substring(sTemp2.length() - 4, sTemp2.length()) + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mShowNum - 1).time / 100);
                    } else {
                        sTemp2 = sTemp2 + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mStartIndex + mShowNum - 1).time / 100);
                    }
                }
            }

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float textSize = getResources().getDimension(R.dimen.pb_font_17);
            mTextPaint.setTextSize(textSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            szLen = (int) mTextPaint.measureText(sTemp2);

            PbViewTools.DrawText(canvas, sTemp2, mPlotRight - 2 - szLen, mPlotRight - 2, mPriceBottom, mPriceBottom + mFontHeight, mTextPaint);

            // Same quarter-point price labels as drawKLine, but placed two pixels inside the plot
            // edge and one font height higher for the intermediate rows.
            int iPrice1 = (mChartMax - mChartMin) / 4;

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            PbViewTools.DrawPrice_ZQ_Inside(canvas, mPlotLeft + 2, mPriceBottom - mFontHeight, mChartMin, 1, mChartMin, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, mPlotLeft + 2, (int) (mPriceBottom - mFontHeight - mRowHeight * 1.5), mChartMin + iPrice1, 1, (mChartMin + iPrice1), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, mPlotLeft + 2, (int) (mPriceBottom - mFontHeight - mRowHeight * 3), mChartMin + iPrice1 * 2, 1, (mChartMin + iPrice1 * 2), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, mPlotLeft + 2, (int) (mPriceBottom - mFontHeight - mRowHeight * 4.5), mChartMin + iPrice1 * 3, 1, (mChartMin + iPrice1 * 3), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
            PbViewTools.DrawPrice_ZQ_Inside(canvas, mPlotLeft + 2, mRectTop + mFontHeight, mChartMax, 1, mChartMax, mStockRecord.PriceDecimal, mStockRecord.PriceRate, mTextPaint, true);
        }

        /**
         * Crosshair: a vertical line through the selected bar in both panes, a horizontal line at
         * the touch y with a price box at the left edge, and a date box in the gap between the
         * panes. Nothing is drawn while mPopinfoFlag is false.
         */
        protected void drawRule(Canvas canvas) {
            if (mKLineData.size() <= 0) return;

            if (mPopinfoFlag) {
                // Centre of the selected slot. Example: plot left 14, mStartIndex 142, selection
                // 147, mOffset 0, slot 17, bar 15 gives 14 + 2 + 85 + 7 = 108.
                int x = mPlotLeft + 2 + (mSelectIndex - mStartIndex + mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;

                //竖线
                mLinePaint.setAntiAlias(true);
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setColor(mCrossLineColor);
                Path mPath = new Path();
                mPath.moveTo(x, mPriceTop);
                mPath.lineTo(x, mPriceBottom);
                canvas.drawPath(mPath, mLinePaint);
                mPath.moveTo(x, mIndicatorMidY);
                mPath.lineTo(x, mBottomY);
                canvas.drawPath(mPath, mLinePaint);

                //横线
                int iCursorY = mTouchY;
                int iMinTemp = mChartMin;
                if (iCursorY >= mPriceBottom) {
                    iCursorY = mPriceBottom;
                }
                if (iCursorY <= mPriceTop) {
                    iCursorY = mPriceTop;
                }

                if (iCursorY >= mPriceTop && iCursorY <= mPriceBottom) {
                    mPath.moveTo(mPlotLeft, iCursorY);
                    mPath.lineTo(mPlotRight, iCursorY);
                    canvas.drawPath(mPath, mLinePaint);

                    mTextPaint.setColor(mCrossLineColor);
                    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mTextPaint.setTextSize(mTextSize);

                    mTextPaint.setTextAlign(Paint.Align.CENTER);

                    // Without follow mode the price is interpolated linearly between mChartMin at
                    // the pane bottom and mChartMax at the top. Example: range 9889..12111 over
                    // 397 px and a cursor 100 px above the bottom gives 9889 + 559 = 10448. In
                    // follow mode the selected record's close is shown instead.
                    int iPrice = 0;
                    if (!mCrossLineFollow) {
                        // This is a fractional price per pixel, so the readout follows the cursor.
                        // For example, a range of 2352 over 532 px gives about 4.42 per pixel.
                        double iPriceWH = (double) (mChartMax - mChartMin) / (mPriceBottom - mPriceTop);
                        if (iCursorY == mPriceTop) {
                            iPrice = mChartMax;
                        } else {
                            iPrice = iMinTemp + (int) (iPriceWH * (mPriceBottom - iCursorY));
                        }
                    } else {
                        iPrice = mKLineData.get(mSelectIndex).close;
                    }
                    // Formatted against the stock's last price, with its decimals and rate.
                    String sTemp = PbViewTools.getStringByPrice(iPrice, mStockRecord.HQRecord.nLastPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate);

                    // The box is the text width plus 10 px by the font height plus 10 px, centred
                    // on the line, then pushed down or up so it never crosses the top or bottom of
                    // the price pane.
                    int Padding = 10;
                    int w = (int) mTextPaint.measureText(sTemp) + Padding;
                    int h = mFontHeight + Padding;
                    RectF rect = new RectF();
                    rect.set(mPlotLeft, iCursorY - h / 2, mPlotLeft + w, iCursorY + h / 2);

                    if (iCursorY < mPriceTop + h / 2) {
                        rect.offsetTo(rect.left, mPriceTop);
                    } else if (iCursorY > mPriceBottom - h / 2) {
                        rect.offsetTo(rect.left, mPriceBottom - h);
                    }

                    canvas.drawRoundRect(rect, 2, 2, mTextPaint);
                    mTextPaint.setColor(mLabelTextColor);
                    mTextPaint.setTextSize(mTextSize);

                    PbViewTools.DrawText(canvas, sTemp, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, mTextPaint);

                }

                mTextPaint.setColor(mCrossLineColor);
                mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                mTextPaint.setTextSize(mTextSize);

                mTextPaint.setTextAlign(Paint.Align.CENTER);

                // The box width is measured from a fixed template, a full date for cycles 1 to 3
                // and "0101 00:00" otherwise, so the box keeps one size whatever the actual date
                // text.
                String sTemp = "20100101";
                if (mCycle == 1 || mCycle == 2 || mCycle == 3) {
                    sTemp = "20100101";
                } else {
                    sTemp = "0101 00:00";
                }
                int Padding = 10;
                int w = (int) mTextPaint.measureText(sTemp) + Padding;
                RectF rect = new RectF();
                // The box is centred on the vertical line, fills the gap between the panes, and
                // moves left when it would pass the view's right edge; it is then kept inside the
                // plot edges.
                if (x + w / 2 < mRectRight) {
                    rect.set(x - w / 2, mPriceBottom + 1, x + w / 2, mIndicatorMidY - 1);
                } else {
                    rect.set(mRectRight - 1 - w, mPriceBottom + 1, mRectRight - 1, mIndicatorMidY - 1);
                }

                if (x < mPlotLeft + w / 2) {
                    rect.offsetTo(mPlotLeft, rect.top);
                } else if (x > mPlotRight - w / 2) {
                    rect.offsetTo(mPlotRight - w, rect.top);
                }

                canvas.drawRoundRect(rect, 2, 2, mTextPaint);
                mTextPaint.setColor(mLabelTextColor);
                mTextPaint.setTextSize(mTextSize);

                // Actual text: the raw date for cycles 1 to 3, otherwise the last four date digits
                // and an hour-minute time, drawn into the box.
                if (mCycle == 1 || mCycle == 2 || mCycle == 3) {
                    sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mSelectIndex).date);

                } else {
                    sTemp = PbSTD.getDateSringyyyymmdd(mKLineData.get(mSelectIndex).date);
                    if (sTemp.length() >= 4) {
                        sTemp = sTemp.substring(sTemp.length() - 4, sTemp.length()) + " " + PbSTD.getTimeSringhhmm(mKLineData.get(mSelectIndex).time / 100);
                    } else {
                        sTemp += " " + PbSTD.getTimeSringhhmm(mKLineData.get(mSelectIndex).time / 100);
                    }
                }
                PbViewTools.DrawText(canvas, sTemp, (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, mTextPaint);
            }
        }

        /**
         * Places the visible window from the slot count and the current ends; it returns without
         * change when there are no records or no slot fits.
         */
        private void adjustRange(boolean isPushData) {
            if (mKLineCount <= 0)
                return;
            // Slots that fit in the plot width less two pixels. Example: plot 1000 px with bar 15
            // and gap 2 gives 998 / 17 = 58.
            mScreenNum = (mPlotRight - mPlotLeft - 2) / (mBarWidth + mBarGap);
            if (mScreenNum <= 0)
                return;

            boolean bChange = false;
            // A pushed record scrolls the window by one only when it was at the tail: with 200
            // records, 58 slots and start 142, the new count 201 makes 142 + 1 = 201 - 58, so
            // start becomes 143.
            if (isPushData) {
                if (mStartIndex + 1 == mKLineCount - mScreenNum) {
                    bChange = true;
                }
            }

            // An unplaced window is anchored so its last slot holds the newest record; with fewer
            // records than slots the start becomes negative and is raised to 0.
            if ((mStartIndex == -1) || (bChange)) {
                mStartIndex = mKLineCount - mScreenNum;
            }

            if (mStartIndex < 0) {
                mStartIndex = 0;
            }

            // The drawn count runs from the start to mEndIndex, or to the last record when the end
            // is unplaced, capped at the slot count. Example: start 142, end 199 gives 58.
            int iNum = (mEndIndex >= 0) ? (mEndIndex + 1) : mKLineCount;
            mShowNum = iNum - mStartIndex;

            if (mShowNum > mScreenNum)
                mShowNum = mScreenNum;

            if (mStartIndex == 0) {
                mbKLineInFirst = true;
            } else {
                mbKLineInFirst = false;
            }
        }

        /**
         * Same as adjustRange except that the drawn count is taken as mEndIndex - mStartIndex + 1
         * directly, since onScaleLine has already placed both ends around the anchored end.
         */
        private void adjustRangeForZoom(boolean isPushData) {
            if (mKLineCount <= 0)
                return;
            mScreenNum = (mPlotRight - mPlotLeft - 2) / (mBarWidth + mBarGap);
            if (mScreenNum <= 0)
                return;

            boolean bChange = false;
            if (isPushData) {
                if (mStartIndex + 1 == mKLineCount - mScreenNum) {
                    bChange = true;
                }
            }

            if ((mStartIndex == -1) || (bChange)) {
                mStartIndex = mKLineCount - mScreenNum;
            }

            if (mStartIndex < 0) {
                mStartIndex = 0;
            }

            int iNum = mEndIndex - mStartIndex + 1;
            mShowNum = iNum;

            if (mShowNum > mScreenNum)
                mShowNum = mScreenNum;

            if (mStartIndex == 0) {
                mbKLineInFirst = true;
            } else {
                mbKLineInFirst = false;
            }
        }

        /**
         * Maps an x to a record index by slot. Example: plot left 14, slot 17, mStartIndex 142,
         * mOffset 0 and x 100 give (100 - 15) / 17 = 5, so index 147. Results are clamped to the
         * visible range, so a touch in empty slots selects the first or last visible bar.
         */
        private int getIndexAt(int x) {
            int i = (x - mPlotLeft - 1) / (mBarWidth + mBarGap) + mStartIndex - mOffset;

            if (i < mStartIndex)
                i = mStartIndex;
            else if (i >= mStartIndex + mShowNum)
                i = mStartIndex + mShowNum - 1;

            return i;
        }

        /**
         * Long press selects the bar under x and shows the crosshair. mTouchY is taken before the
         * skip check, so even a press ignored after a pinch updates it.
         */
        public void onLongPressLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());
            int x = (int) event.getX();
            int y = (int) event.getY();

            mTouchY = y;

            if (mSkipNextTouch) {
                mSkipNextTouch = false;
                return;
            }

            // Any x strictly inside the plot selects; y does not affect the selection here, only
            // the horizontal line's position through setCrossLineY.
            if (x > mPlotLeft && x < mPlotRight) {
                mSelectIndex = getIndexAt(x);
                setCrossLineY(y);
                ShowPopTitle();
                invalidate();
            } else if (x > mPlotLeft && x < mPlotRight && y > mIndicatorMidY && y < mBottomY) {
                mTechType++;
                if (mTechType > TECH_DMI) {
                    mTechType = TECH_VOLUME;
                }
                if (mRightPanel != null) {
                    mRightPanel.setTechType(mTechType);
                }
                invalidate();
            } else {
                DismissTitle(false);
                invalidate();
            }
        }

        /**
         * In follow mode y is replaced by the pixel of the selected close, using the scale of the
         * last frame and capped at mPriceBottom. When the selection is 0 or out of range, or the
         * window start is invalid, it returns without storing, leaving mTouchY at the raw touch y
         * the caller already set.
         */
        private void setCrossLineY(int y) {
            if (mCrossLineFollow) {
                if (mSelectIndex > 0 && mSelectIndex < mKLineData.size()) {
                    PbKLineRecord kLine = mKLineData.get(mSelectIndex);
                    if (kLine != null) {
                        if (mStartIndex >= 0 && mStartIndex < mKLineCount) {
                            y = mPriceBottom - (int) ((kLine.close - mChartMin) * mPriceScale + 0.5);
                        } else {
                            return;
                        }
                        if (y > mPriceBottom) {
                            y = mPriceBottom;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            mTouchY = y;
        }

        /**
         * Tap handling. On ACTION_UP the selection first moves to the last visible bar, even when
         * the tap is then skipped after a pinch.
         */
        public void onTouchLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());

            int x = (int) event.getX();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mSelectIndex = mStartIndex + mShowNum - 1;
            }

            if (mSkipNextTouch) {
                mSkipNextTouch = false;
                PbLog.d(TAG, "------------------onTouchLine------------------" + mSkipNextTouch);
                return;
            }

            // A tap in the price pane hides an open crosshair; otherwise it toggles between moving
            // averages and Bollinger bands.
            if (x > mPlotLeft && x < mPlotRight && y > mPriceTop && y < mPriceBottom) {
                if (mPopinfoFlag) {
                    DismissTitle(false);
                } else {
                    mKLineType++;
                    if (mKLineType > KLINE_BOLL) {
                        mKLineType = KLINE_MA;
                    }
                }
                invalidate();
            } else if (x > mPlotLeft && x < mPlotRight && y > mIndicatorMidY && y < mBottomY) {
                if (mPopinfoFlag) {
                    DismissTitle(false);
                } else {
                    mTechType++;
                    if (mTechType > TECH_DMI) {
                        mTechType = TECH_VOLUME;
                    }
                    if (mRightPanel != null) {
                        mRightPanel.setTechType(mTechType);
                    }
                }
                invalidate();
            } else {
                DismissTitle(false);
                invalidate();
            }
        }

        /**
         * Centre x of record i's slot counted from mStartIndex; mOffset is not included in this
         * formula.
         */
        private int getXForIndex(int i) {
            return mPlotLeft + mBarGap + (i - mStartIndex) * (mBarWidth + mBarGap) + mBarWidth / 2;
        }

        /**
         * Only ACTION_MOVE is handled. The x test uses the full view width rather than the plot
         * area; getIndexAt clamps the result to the visible bars.
         */
        public void onMoveLine(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            mTouchY = y;

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (x > mRectLeft && x < mRectRight) {
                    mSelectIndex = getIndexAt(x);
                    setCrossLineY(y);
                    ShowPopTitle();
                }
                invalidate();
            }
        }

        /**
         * beginX is compared with the vertical bounds of the price pane, so a scroll whose value
         * falls outside that range is ignored.
         */
        public void onScrollLine(float beginX, float distanceX, float distanceY) {
            if (beginX < mPriceTop) return;
            if (beginX > mPriceBottom) return;

            int iBarWidth = mBarWidth + mBarGap;
            int iDistX = Math.abs((int) distanceX);

            // Movements shorter than one slot are ignored; longer ones move by whole slots.
            // Example: slot 17 and distance 40 move 2 records.
            if (iDistX > iBarWidth) {
                DismissTitle(false);
                int iMoveNum = iDistX / iBarWidth; //拖动的K线数目

                //判断是否到底
                if (mStartIndex == 0) {
                    if ((mStartIndex + mKLineCount + mOffset) > mScreenNum) {
                        PbLog.d(TAG, "onScroll:start1:" + mStartIndex);
                        PbLog.d(TAG, "onScroll:kline:" + mKLineCount);
                        PbLog.d(TAG, "onScroll:offset1:" + mOffset);
                        PbLog.d(TAG, "onScroll:screenum:" + mScreenNum);
                        if (distanceX > 0) {
                            mOffset -= iMoveNum;
                            mEndIndex += iMoveNum;
                            if (mStartIndex < (mKLineCount - 1)) {
                                mStartIndex += iMoveNum;
                            }

                            if (mOffset < 0) {
                                mOffset = 0;
                            }

                            if (mEndIndex > (mKLineCount - 1)) {
                                mEndIndex = mKLineCount - 1;
                            }
                            if (mEndIndex < 0) {
                                mEndIndex = 0;
                            }
                        }
                    }
                } else {
                    // Elsewhere a negative distance moves the start earlier and a positive one
                    // later, clamped to 0 and to count - slots. The end is then start + slots - 1,
                    // capped at the last record. Example: start 100, 58 slots, distance -40 give
                    // start 98 and end 155.
                    PbLog.d(TAG, "ERR:ENDFSTART1:" + mStartIndex);
                    if (distanceX < 0) {
                        mStartIndex -= iMoveNum;
                    } else {
                        mStartIndex += iMoveNum;
                    }

                    if (mStartIndex > (mKLineCount - mScreenNum)) {
                        PbLog.d(TAG, "ERR:ENDFKLINENUM1:" + mKLineCount);
                        PbLog.d(TAG, "ERR:ENDCREENNUM1:" + mScreenNum);
                        mStartIndex = mKLineCount - mScreenNum;
                    }

                    if (mStartIndex < 0) {
                        mStartIndex = 0;
                        mEndIndex = mStartIndex + mScreenNum - 1;
                        PbLog.d(TAG, "ERR:HISEND4:" + mEndIndex);
                        if (mEndIndex > (mKLineCount - 1)) {
                            mEndIndex = mKLineCount - 1;
                            PbLog.d(TAG, "ERR:HISEND5:" + mEndIndex);
                        }
                    } else {
                        mEndIndex = mStartIndex + mScreenNum - 1;
                        PbLog.d(TAG, "ENDF2SCREEN:" + mScreenNum);
                        PbLog.d(TAG, "ENDF2START:" + mStartIndex);
                        PbLog.d(TAG, "ENDF2:" + mEndIndex);
                        PbLog.d(TAG, "ERR:HISEND6:" + mEndIndex + ":" + mStartIndex);
                        if (mEndIndex > (mKLineCount - 1)) {
                            mEndIndex = mKLineCount - 1;
                            PbLog.d(TAG, "ERR:HISEND7:" + mEndIndex);
                        }
                        mOffset = 0;
                    }
                }
                PbLog.d(TAG, "onScoll:Start:" + mStartIndex);
                PbLog.d(TAG, "onScoll:Offset:" + mOffset);
                // After the window is reset the selection moves to the last visible bar and the
                // view is redrawn.
                adjustRange(false);
                mSelectIndex = mStartIndex + mShowNum - 1;

                invalidate();
            }
        }

        /**
         * A pinch sets the bar width to the base width plus the pinch distance divided by
         * mZoomStep, then rebuilds the window so its right end stays on mEndIndex. The crosshair
         * is hidden and the next touch is marked to be skipped.
         */
        public void onScaleLine(float scale) {
            DismissTitle(false);
            mSkipNextTouch = true;

            if (scale > 0) {
                // The float is cast to int before dividing. Example: base 15, step 76, scale 152
                // gives 15 + 2 = 17; growth is capped at 25 px and shrinking stops at 1 px.
                mBarWidth = (int) scale / mZoomStep + mBarWidthBase;
                if (mBarWidth > MAX_BAR_WIDTH)
                    mBarWidth = MAX_BAR_WIDTH;
            } else {
                mBarWidth = (int) scale / mZoomStep + mBarWidthBase;
                if (mBarWidth < 1)
                    mBarWidth = 1;
            }
            int iKlineNum = mScreenNum;
            mScreenNum = (mPlotRight - mPlotLeft - 2) / (mBarWidth + mBarGap);

            PbLog.d(TAG, "onScall:End1:" + mEndIndex);
            PbLog.d(TAG, "onScall:screen1:" + mScreenNum);
            // The end is the anchor: with end 199 and a width of 25, 998 / 27 = 36 slots give
            // start 164.
            mStartIndex = mEndIndex - mScreenNum + 1;
            // When fewer records than slots precede the end, the start is set to 0 and the end is
            // pushed later by the shortfall. Example: end 20 with 36 slots gives start 0 and end
            // 35, then capped at the last record.
            if (mStartIndex < 0) {
                PbLog.d(TAG, "ERR:OFFSET1:" + mOffset);
                mOffset = -mStartIndex;
                mStartIndex = 0;
                mEndIndex = mEndIndex + mOffset;
                mOffset = 0;
                if (mStartIndex + mKLineCount + mOffset > mScreenNum) {
                    PbLog.d(TAG, "ERR:END:" + mEndIndex);
                    PbLog.d(TAG, "ERR:KLineNum:" + mKLineCount);
                    PbLog.d(TAG, "ERR:OFFSET:" + mOffset);
                    PbLog.d(TAG, "ERR:SCREENum:" + mScreenNum);
                }
            } else {
                mOffset = 0;
            }

            if (mEndIndex > (mKLineCount - 1)) {
                PbLog.d(TAG, "ERR:HISEND8:" + mEndIndex);
                mEndIndex = mKLineCount - 1;
                PbLog.d(TAG, "ERR:HISEND8:" + mEndIndex);
            }

            PbLog.d(TAG, "onScall:Start:" + mStartIndex);
            PbLog.d(TAG, "onScall:End:" + mEndIndex);
            PbLog.d(TAG, "onScall:Offset:" + mOffset);
            adjustRangeForZoom(false);
            PbLog.d(TAG, "onScall:KLine:" + mKLineCount);

            invalidate();
        }

        /**
         * Commits the pinched width as the base for the next pinch and re-enables touch handling.
         */
        public void onZoomStop() {
            mBarWidthBase = mBarWidth;
            mSkipNextTouch = false;
        }

        /**
         * Volume bars in the indicator pane, scaled to the largest volume in the window, with the
         * maximum and "0" labelled at the left and the selected record's volume in the title row.
         */
        protected void drawVolume(Canvas canvas) {
            if (mKLineCount == 0)
                return;

            if (mStockRecord == null) {
                return;
            }

            long iMax = 0;
            long iVol = 0;

            if (mKLineCount > 0) {
                if (mStartIndex >= 0 && mStartIndex < mKLineData.size()) {
                    try {
                        iMax = mKLineData.get(mStartIndex).volume;
                    } catch (Exception ex) {
                        iMax = 0;
                    }
                } else {
                    iMax = 0;
                }

                // Slots beyond the list count as volume 0, so they cannot raise the maximum.
                for (int index = 0; index < mShowNum; index++) {
                    if (mStartIndex + index < 0 || mStartIndex + index >= mKLineData.size()) {
                        iVol = 0;
                    } else {
                        iVol = mKLineData.get(mStartIndex + index).volume;
                    }

                    if (iMax < iVol)
                        iMax = iVol;
                }
            }

            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setPathEffect(null);
            mTextPaint.setShader(null);
            mTextPaint.setStrokeWidth(0.5f);

            String sVol = PbViewTools.getStringByVolume(iMax, mStockRecord.MarketID, mStockRecord.VolUnit, 6, false, true);

            int iLen;
            try {
                iLen = (int) mTextPaint.measureText(sVol);
            } catch (Exception ex) {
                iLen = (int) mTextPaint.measureText("0");
            }
            PbViewTools.DrawText(canvas, sVol, mPlotLeft, mPlotLeft + iLen, mIndicatorMidY, 0, mTextPaint);

            try {
                iLen = (int) mTextPaint.measureText("0");
            } catch (Exception ex) {
                iLen = (int) mTextPaint.measureText("0");
            }
            PbViewTools.DrawText(canvas, "0", mPlotLeft, mPlotLeft + iLen, mBottomY - mFontHeight, 0, mTextPaint);

            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_TOP);

            iVol = 0;
            if (mSelectIndex >= 0 && mSelectIndex < mKLineCount)
                iVol = mKLineData.get(mSelectIndex).volume;
            sVol = "VOL: " + PbViewTools.getStringByVolume(iVol, mStockRecord.MarketID, mStockRecord.VolUnit, 6, false, true);
            PbViewTools.DrawText(canvas, sVol, mPlotLeft, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            // With a zero maximum the scale stays 0 and every bar is flat. Example: a pane of 132
            // px and a maximum of 5000 give 130 / 5000 = 0.026, so a volume of 2500 draws about 65
            // px tall.
            double dbScaleY = 0.0;

            if (iMax <= 0)
                iMax = 0;
            else
                dbScaleY = (double) (mBottomY - mIndicatorMidY - 2) / (double) iMax;

            mTextPaint.setStyle(Paint.Style.FILL);
            int iLeft = mPlotLeft + mOffset * (mBarWidth + mBarGap) + 1;
            int iTop = 0;

            int iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;

            for (int i = 0; i < mShowNum; i++) {
                PbKLineRecord stKLine = null;
                if (mStartIndex + i >= 0 && mStartIndex + i < mKLineData.size()) {
                    stKLine = mKLineData.get(mStartIndex + i);
                }

                if (stKLine == null) {
                    iLeft += mBarWidth + mBarGap;
                    continue;
                }
                iVol = stKLine.volume;
                iTop = (mBottomY - 1) - (int) ((double) iVol * dbScaleY + 0.5);

                // Bar colour follows the same rules as the candles: rising or falling by open and
                // close, otherwise by the previous close, otherwise the previous bar's colour.
                if (stKLine.close > stKLine.open) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                    mTextPaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                } else if (stKLine.close < stKLine.open) {
                    mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                    mTextPaint.setStyle(Paint.Style.FILL);
                    iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                } else {
                    if (mStartIndex + i > 0) {
                        if (mKLineData.get(mStartIndex + i).close > mKLineData.get(mStartIndex + i - 1).close) {
                            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                            mTextPaint.setStyle(Paint.Style.FILL);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                        } else if (mKLineData.get(mStartIndex + i).close < mKLineData.get(mStartIndex + i - 1).close) {
                            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);
                            mTextPaint.setStyle(Paint.Style.FILL);
                            iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
                        } else {
                            if (iLastPenColor == PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED) {
                                mTextPaint.setStyle(Paint.Style.FILL);
                                mTextPaint.setColor(iLastPenColor);
                            } else {
                                mTextPaint.setStyle(Paint.Style.FILL);
                                mTextPaint.setColor(iLastPenColor);
                            }
                        }
                    } else {
                        mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                        mTextPaint.setStyle(Paint.Style.FILL);
                        iLastPenColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
                    }
                }
                Rect r = new Rect();
                r.set(iLeft, iTop, iLeft + mBarWidth, mBottomY);
                canvas.drawRect(r, mTextPaint);

                iLeft += mBarWidth + mBarGap;
            }
        }

        /**
         * MACD pane: two smoothed series of closes, their difference DIF, a smoothed DEA of DIF,
         * and bars of (DIF - DEA) * 2 drawn from a zero line. Periods come from preferences and
         * drawing stops unless exactly three are given.
         */
        protected void drawMACD(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String MacdString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_macd", "12,26,9");

            String[] MacdParams = MacdString.split(",");
            if (MacdParams == null) {
                return;
            }

            if (MacdParams.length != 3) {
                return;
            }
            int MacdPram1 = PbSTD.StringToInt(MacdParams[0]);
            int MacdPram2 = PbSTD.StringToInt(MacdParams[1]);
            int MacdPram3 = PbSTD.StringToInt(MacdParams[2]);

            // Arrays hold 800 entries, so the record count must not exceed 800; values stay in the
            // records' integer price units.
            int EMA1[] = new int[800];
            int EMA2[] = new int[800];
            int DIF[] = new int[800];
            int DEA[] = new int[800];

            for (int i = 0; i < mKLineCount; i++) {
                EMA1[i] = mKLineData.get(i).close;
                EMA2[i] = mKLineData.get(i).close;
            }

            PbAnalyseFunc.EMA(EMA1, mKLineCount, MacdPram1);
            PbAnalyseFunc.EMA(EMA2, mKLineCount, MacdPram2);

            for (int i = 0; i < mKLineCount; i++) {
                DIF[i] = EMA1[i] - EMA2[i];
            }

            System.arraycopy(DIF, 0, DEA, 0, mKLineCount);
            PbAnalyseFunc.EMA(DEA, mKLineCount, MacdPram3);

            // The range starts with 0 as its maximum, so it reaches at least up to zero, and takes
            // every DIF in view. DEA and bar values are added only from the DEA period onward,
            // e.g. period 9 with start 3 begins at slot 6.
            int iMax = 0;
            int iMin = DIF[mStartIndex + 0];
            for (int i = 0; i < mShowNum; i++) {
                iMax = Math.max(iMax, DIF[mStartIndex + i]);
                iMin = Math.min(iMin, DIF[mStartIndex + i]);
            }

            for (int i = Math.max(MacdPram3 - mStartIndex, 0); i < mShowNum; i++) {
                iMax = Math.max(iMax, DEA[mStartIndex + i]);
                iMin = Math.min(iMin, DEA[mStartIndex + i]);
                int ibar = (DIF[mStartIndex + i] - DEA[mStartIndex + i]) * 2;
                iMax = Math.max(iMax, ibar);
                iMin = Math.min(iMin, ibar);
            }

            // A flat range is widened by 100 to avoid a zero division.
            if (iMax <= iMin) {
                iMax = iMin + 100;
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            // Maximum and minimum are right-aligned into the margin left of the plot, at the top
            // and bottom of the pane.
            PbViewTools.DrawText(canvas, PbSTD.DataToString(iMax, 2, mStockRecord.PriceRate), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString(iMin, 2, mStockRecord.PriceRate), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_A);

            iLen = mPlotLeft;
            // Title row in the gap between the panes: the periods, then DIF, DEA and the bar value
            // at the selected record, each measured and placed after the previous text.
            String sTemp = "MACD(" + MacdPram1 + "," + MacdPram2 + "," + MacdPram3 + ")" + "  DIF: " + PbSTD.DataToString(DIF[mSelectIndex], 2, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_B);
            sTemp = "  DEA: " + PbSTD.DataToString(DEA[mSelectIndex], 2, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_C);
            sTemp = "  MACD: " + PbSTD.DataToString((DIF[mSelectIndex] - DEA[mSelectIndex]) * 2, 2, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            int iRight = mPlotRight;
            // Pixels per unit over the pane height less one. The dashed gray zero line is drawn
            // only when zero falls strictly inside the pane.
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (double) (iMax - iMin);
            int iYValue = 0;
            // y position of the zero line, the baseline of the MACD bars
            int iZeroY = mBottomY - (int) ((iYValue - iMin) * dbPY + 0.5);
            int y = iZeroY;

            if (y > mIndicatorMidY && y < mBottomY) {
                mLinePaint.setAntiAlias(false);
                mLinePaint.setColor(Color.GRAY);
                DashPathEffect effects = new DashPathEffect(new float[]{1, 1}, 0);
                mLinePaint.setPathEffect(effects);
                Path mPath = new Path();
                mPath.moveTo(mPlotLeft, y);
                mPath.lineTo(iRight, y);
                canvas.drawPath(mPath, mLinePaint);
            }

            // The DIF and DEA paths start at the first visible slot, with the first point clamped
            // into the pane; later points outside it are skipped and the path joins across them.
            int p = mStartIndex + 0;

            int x = mPlotLeft + 1 + (mOffset + 0) * (mBarWidth + mBarGap) + mBarWidth / 2;
            y = mBottomY - 1 - (int) ((DIF[p] - iMin) * dbPY + 0.5);

            Path mPath = new Path();

            if (y < mIndicatorMidY) {
                y = mIndicatorMidY;
            } else if (y > mBottomY) {
                y = mBottomY;
            }

            mPath.moveTo(x, y);

            for (int i = 1; i < mShowNum - 0; i++) {
                x += mBarWidth + mBarGap;
                int yy = mBottomY - 1 - (int) ((DIF[p + i] - iMin) * dbPY + 0.5);

                if ((yy < mIndicatorMidY) || (yy > mBottomY))
                    continue;

                mPath.lineTo(x, yy);
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_A);
            CornerPathEffect effects = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects);
            canvas.drawPath(mPath, mLinePaint);

            p = 0 + mStartIndex;

            x = mPlotLeft + 1 + (mOffset + 0) * (mBarWidth + mBarGap) + mBarWidth / 2;
            y = mBottomY - 1 - (int) ((DEA[p] - iMin) * dbPY + 0.5);

            Path mPath2 = new Path();

            if (y < mIndicatorMidY) {
                y = mIndicatorMidY;
            } else if (y > mBottomY) {
                y = mBottomY;
            }

            mPath2.moveTo(x, y);

            for (int i = 1; i < mShowNum - 0; i++) {
                x += mBarWidth + mBarGap;
                int yy = mBottomY - 1 - (int) ((DEA[p + i] - iMin) * dbPY + 0.5);

                if ((yy < mIndicatorMidY) || (yy > mBottomY))
                    continue;

                mPath2.lineTo(x, yy);
            }

            mLinePaint.setColor(PbColorConstants.PB_COLOR_LINE_MACD_B);
            canvas.drawPath(mPath2, mLinePaint);

            mLinePaint.setAntiAlias(false);

            x = mPlotLeft + 1 + (mOffset + 0) * (mBarWidth + mBarGap) + mBarWidth / 2;

            // One vertical line per slot from the zero line to the bar value, in the rising colour
            // when positive and the falling colour otherwise.
            for (int i = 0; i < mShowNum - 0; i++) {
                p = 0 + mStartIndex + i;
                int iMacd = (DIF[p] - DEA[p]) * 2;
                y = mBottomY - 1 - (int) ((iMacd - iMin) * dbPY + 0.5);

                if (iMacd > 0)
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED);
                else
                    mLinePaint.setColor(PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN);

                canvas.drawLine(x, iZeroY, x, y, mLinePaint);
                x += mBarWidth + mBarGap;
            }

        }

        /**
         * KDJ pane: a raw ratio per record over the first period, K and D recursively smoothed
         * with the second and third periods, and J = 3K - 2D. All are scaled so that 1000000 is
         * the top of the high-low range.
         */
        protected void drawKDJ(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String KdjString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_kdj", "9,3,3");

            String[] KdjParams = KdjString.split(",");

            if (KdjParams == null) {
                return;
            }

            if (KdjParams.length != 3) {
                return;
            }
            int KdjPram1 = PbSTD.StringToInt(KdjParams[0]);
            int KdjPram2 = PbSTD.StringToInt(KdjParams[1]);
            int KdjPram3 = PbSTD.StringToInt(KdjParams[2]);

            long RSV[] = new long[800];
            long K[] = new long[800];
            long D[] = new long[800];
            long J[] = new long[800];

            // The high and low cover the current record and up to period - 1 before it, fewer near
            // the start. Example: close 105, low 100, high 110 give 5 * 1000000 / 10 = 500000. A
            // zero range yields 1000000.
            for (int i = 0; i < mKLineCount; i++) {
                int iHigh = mKLineData.get(i).high;
                int iLow = mKLineData.get(i).low;

                int numOfRows = Math.min(i, KdjPram1 - 1);

                for (int j = 0; j < numOfRows; j++) {
                    iHigh = Math.max(iHigh, mKLineData.get(i - j - 1).high);
                    iLow = Math.min(iLow, mKLineData.get(i - j - 1).low);
                }

                int iDetaHL = iHigh - iLow;
                if (iDetaHL > 0) {
                    RSV[i] = (long) (mKLineData.get(i).close - iLow) * 100 * 10000 / iDetaHL;
                } else {
                    RSV[i] = 100 * 10000;
                }
            }

            // K starts at the first ratio; each next K is (previous * (P2 - 1) + ratio + 1) / P2
            // in integer division. Example: P2 = 3, previous 500000 and ratio 800000 give 1800001
            // / 3 = 600000.
            K[0] = RSV[0];
            for (int i = 1; i < mKLineCount; i++) {
                K[i] = (K[i - 1] * (KdjPram2 - 1) + RSV[i] + 1) / KdjPram2;
            }

            // D smooths K the same way with the third period, starting from K[0].
            D[0] = K[0];
            for (int i = 1; i < mKLineCount; i++) {
                D[i] = (D[i - 1] * (KdjPram3 - 1) + K[i] + 1) / KdjPram3;
            }

            // Example: K 600000 and D 550000 give J = 1800000 - 1100000 = 700000; J can leave the
            // 0..1000000 band.
            for (int i = 0; i < mKLineCount; i++) {
                J[i] = 3 * K[i] - 2 * D[i];
            }

            PbLog.d("KLineView", "m_iStart = " + mStartIndex + ", K.length = " + K.length);

            // The maximum starts at 0 and the minimum at the first visible K; all three lines over
            // the window then widen the range.
            long iMax = 0;
            long iMin = K[mStartIndex];
            for (int i = 0; i < mShowNum; i++) {
                iMax = Math.max(iMax, K[mStartIndex + i]);
                iMax = Math.max(iMax, D[mStartIndex + i]);
                iMax = Math.max(iMax, J[mStartIndex + i]);

                iMin = Math.min(iMin, K[mStartIndex + i]);
                iMin = Math.min(iMin, D[mStartIndex + i]);
                iMin = Math.min(iMin, J[mStartIndex + i]);
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString(iMax, 2, 0), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString(iMin, 2, 0), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_A);

            iLen = mPlotLeft;
            String sTemp = "KDJ(" + KdjPram1 + "," + KdjPram2 + "," + KdjPram3 + ")" + "  K: " + PbSTD.DataToString(K[mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_B);
            sTemp = "  D: " + PbSTD.DataToString(D[mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_C);
            sTemp = "  J: " + PbSTD.DataToString(J[mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (double) (iMax - iMin);

            // The three paths are not clipped: every visible point is joined, since the range was
            // taken from these same values.
            int x = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            int y = mBottomY - 1 - (int) ((K[mStartIndex] - iMin) * dbPY + 0.5);

            Path mPath = new Path();

            mPath.moveTo(x, y);
            for (int i = 1; i < mShowNum; i++) {
                x += mBarWidth + mBarGap;
                y = mBottomY - 1 - (int) ((K[mStartIndex + i] - iMin) * dbPY + 0.5);

                mPath.lineTo(x, y);
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_A);
            CornerPathEffect effects = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects);
            canvas.drawPath(mPath, mLinePaint);

            x = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            y = mBottomY - 1 - (int) ((D[mStartIndex] - iMin) * dbPY + 0.5);

            Path mPath2 = new Path();
            mPath2.moveTo(x, y);
            for (int i = 1; i < mShowNum; i++) {
                x += mBarWidth + mBarGap;
                y = mBottomY - 1 - (int) ((D[mStartIndex + i] - iMin) * dbPY + 0.5);

                mPath2.lineTo(x, y);
            }

            mLinePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_B);
            canvas.drawPath(mPath2, mLinePaint);

            x = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            y = mBottomY - 1 - (int) ((J[mStartIndex] - iMin) * dbPY + 0.5);

            Path mPath3 = new Path();
            mPath3.moveTo(x, y);
            for (int i = 1; i < mShowNum; i++) {
                x += mBarWidth + mBarGap;
                y = mBottomY - 1 - (int) ((J[mStartIndex + i] - iMin) * dbPY + 0.5);

                mPath3.lineTo(x, y);
            }

            mLinePaint.setColor(PbColorConstants.PB_COLOR_LINE_KDJ_C);
            canvas.drawPath(mPath3, mLinePaint);

        }

        /**
         * RSI pane for two periods: for each, the smoothed rise over the smoothed absolute move,
         * scaled so that 1000000 means every move was a rise. Drawing stops unless exactly two
         * periods are configured.
         */
        protected void drawRSI(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }
            String RsiString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_rsj", "7,14");
            String[] RsiParams = RsiString.split(",");

            if (RsiParams == null) {
                return;
            }

            if (RsiParams.length != 2) {
                return;
            }
            int RSIPram1 = PbSTD.StringToInt(RsiParams[0]);
            int RSIPram2 = PbSTD.StringToInt(RsiParams[1]);

            int[] RsiPrams = {RSIPram1, RSIPram2};
            double RsiVal[][] = new double[2][800];
            long MAX2[] = new long[800];
            long ABS1[] = new long[800];
            long SMA1[][] = new long[2][800];

            // Moves are taken against the previous close and scaled by 10000; the first record
            // compares with itself and so has move 0. MAX2 keeps only rises and ABS1 the size of
            // every move.
            int iLast = mKLineData.get(0).close;
            for (int i = 0; i < mKLineCount; i++) {
                int iNow = mKLineData.get(i).close;

                long iValue = (iNow - iLast) * 10000L;
                MAX2[i] = Math.max(iValue, 0);
                long iTempValue = iValue < 0 ? -iValue : iValue;
                ABS1[i] = iTempValue;
                iLast = iNow;
            }

            // Both copies are refreshed from the raw moves before each period, because
            // PbAnalyseFunc.SMA overwrites them in place.
            for (int i = 0; i < 2; i++) {
                System.arraycopy(MAX2, 0, SMA1[0], 0, mKLineCount);
                System.arraycopy(ABS1, 0, SMA1[1], 0, mKLineCount);

                PbAnalyseFunc.SMA(SMA1[0], mKLineCount, RsiPrams[i], 1);
                PbAnalyseFunc.SMA(SMA1[1], mKLineCount, RsiPrams[i], 1);

                RsiVal[i][0] = 0;
                for (int j = 1; j < mKLineCount; j++) {
                    if (SMA1[1][j] > 0) {
                        // Ratio with rounding: e.g. smoothed rise 3 and smoothed move 4 give
                        // (3000000 + 2) / 4 = 750000. Where the smoothed move is 0 the previous
                        // value is carried; index 0 is 0.
                        RsiVal[i][j] = (int) ((SMA1[0][j] * 10000 * 100 + SMA1[1][j] / 2) / SMA1[1][j]);
                    } else {
                        RsiVal[i][j] = RsiVal[i][j - 1];
                    }
                }

            }

            // Range over both lines, starting one record into the window.
            double iMax = RsiVal[0][mStartIndex + 1];
            double iMin = RsiVal[0][mStartIndex + 1];
            for (int i = 0; i < 2; i++) {
                for (int j = 1; j < mShowNum; j++) {
                    double iRsi = RsiVal[i][mStartIndex + j];
                    iMax = Math.max(iMax, iRsi);
                    iMin = Math.min(iMin, iRsi);
                }
            }

            if (iMax <= iMin) {
                iMax = iMin + 10000;
            }

            // The range is widened so it always spans at least 200000 to 800000 whatever the
            // values, keeping the scale steady for calm windows.
            if (iMax < 800000) {
                iMax = 800000;
            }

            if (iMin > 200000) {
                iMin = 200000;
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMax, 2, 0), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMin, 2, 0), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_RSI_A);

            iLen = mPlotLeft;
            String sTemp = "RSI(" + RSIPram1 + "," + RSIPram2 + ")" + "  RSI1: " + PbSTD.DataToString((long) RsiVal[0][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_RSI_B);
            sTemp = "  RSI2: " + PbSTD.DataToString((long) RsiVal[1][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            int Color[] = {PbColorConstants.PB_COLOR_LINE_RSI_A, PbColorConstants.PB_COLOR_LINE_RSI_B};
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (iMax - iMin);
            for (int i = 0; i < 2; i++) {
                int iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
                boolean bFrist = true;
                Path mPath = new Path();

                // Only points inside the pane join the path; the first such point starts it, so
                // out-of-range points at the start are simply left out.
                for (int j = 0; j < mShowNum; j++) {
                    int x = iPY;
                    int y = mBottomY - 1 - (int) ((RsiVal[i][mStartIndex + j] - iMin) * dbPY + 0.5);
                    if (y >= mIndicatorMidY && y <= mBottomY) {
                        if (bFrist) {
                            mPath.moveTo(x, y);
                            bFrist = false;
                        } else {
                            mPath.lineTo(x, y);
                        }
                    }
                    iPY += mBarWidth + mBarGap;
                }
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(Color[i]);
                CornerPathEffect effects = new CornerPathEffect(3);
                mLinePaint.setPathEffect(effects);
                canvas.drawPath(mPath, mLinePaint);
            }

        }

        /**
         * WR pane for one period: distance of the close below the period high, over the high-low
         * range, scaled so 1000000 means the close is at the period low. Drawing stops unless
         * exactly one period is configured.
         */
        protected void drawWR(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String WrString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_wr", "14");
            String[] WrParams = WrString.split(",");

            if (WrParams == null) {
                return;
            }

            if (WrParams.length != 1) {
                return;
            }
            int WRPram1 = PbSTD.StringToInt(WrParams[0]);

            int[] WrPrams = {WRPram1};
            long WrVal[][] = new long[1][800];
            for (int index = 0; index < WrPrams.length; index++) {
                // Same period window as the KDJ ratio. Example: high 110, low 100, close 104 give
                // 6 * 1000000 / 10 = 600000; a zero range yields 1000000.
                for (int i = 0; i < mKLineCount; i++) {
                    int iHigh = mKLineData.get(i).high;
                    int iLow = mKLineData.get(i).low;

                    int numOfRows = Math.min(i, WrPrams[index] - 1);
                    for (int j = 0; j < numOfRows; j++) {
                        iHigh = Math.max(iHigh, mKLineData.get(i - j - 1).high);
                        iLow = Math.min(iLow, mKLineData.get(i - j - 1).low);
                    }

                    int iDetaHL = iHigh - iLow;
                    if (iDetaHL > 0) {
                        WrVal[index][i] = (long) (iHigh - mKLineData.get(i).close) * 100 * 10000 / iDetaHL;
                    } else {
                        WrVal[index][i] = 100 * 10000;
                    }
                }

            }

            // Range from one record into the window, then forced to span at least 200000 to 800000
            // as in the RSI pane.
            double iMax = WrVal[0][mStartIndex + 1];
            double iMin = WrVal[0][mStartIndex + 1];
            for (int i = 0; i < WrPrams.length; i++) {
                for (int j = 1; j < mShowNum; j++) {
                    double iWR = WrVal[i][mStartIndex + j];
                    iMax = Math.max(iMax, iWR);
                    iMin = Math.min(iMin, iWR);
                }
            }

            if (iMax <= iMin) {
                iMax = iMin + 10000;
            }

            if (iMax < 800000) {
                iMax = 800000;
            }

            if (iMin > 200000) {
                iMin = 200000;
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMax, 2, 0), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMin, 2, 0), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_WR_A);

            iLen = mPlotLeft;
            String sTemp = "WR(" + WRPram1 + ")" + "  WR1: " + PbSTD.DataToString(WrVal[0][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            int Color[] = {PbColorConstants.PB_COLOR_LINE_WR_A, PbColorConstants.PB_COLOR_LINE_WR_A};
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (iMax - iMin);
            for (int i = 0; i < WrPrams.length; i++) {
                int iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
                boolean bFrist = true;
                Path mPath = new Path();

                for (int j = 0; j < mShowNum; j++) {
                    int x = iPY;
                    int y = mBottomY - 1 - (int) ((WrVal[i][mStartIndex + j] - iMin) * dbPY + 0.5);
                    if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                        if (bFrist) {
                            mPath.moveTo(x, y);
                            bFrist = false;
                        } else {
                            mPath.lineTo(x, y);
                        }
                    }
                    iPY += mBarWidth + mBarGap;
                }

                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(Color[i]);
                CornerPathEffect effects = new CornerPathEffect(3);
                mLinePaint.setPathEffect(effects);
                canvas.drawPath(mPath, mLinePaint);
            }

        }

        /**
         * BIAS pane for three periods: how far each close lies from its smoothed value, relative
         * to that value and scaled by 1000000. Drawing stops unless exactly three periods are
         * configured.
         */
        protected void drawBIAS(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String BiasString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_bias", "6,12,24");
            String[] BiasParams = BiasString.split(",");

            if (BiasParams == null) {
                return;
            }

            if (BiasParams.length != 3) {
                return;
            }
            int BIASPram1 = PbSTD.StringToInt(BiasParams[0]);
            int BIASPram2 = PbSTD.StringToInt(BiasParams[1]);
            int BIASPram3 = PbSTD.StringToInt(BiasParams[2]);

            int[] iBiasPrams = {BIASPram1, BIASPram2, BIASPram3};
            double BIASPrams[][] = new double[3][800];
            long CLOSE[] = new long[800];
            long SMA[][] = new long[1][800];

            // Closes are scaled by 10000 and floored at 0 before smoothing, so the result keeps
            // four extra digits.
            for (int i = 0; i < mKLineCount; i++) {
                CLOSE[i] = Math.max(mKLineData.get(i).close * 10000L, 0L);
            }

            for (int i = 0; i < 3; i++) {
                System.arraycopy(CLOSE, 0, SMA[0], 0, mKLineCount);
                PbAnalyseFunc.MA(SMA[0], mKLineCount, iBiasPrams[i]);

                BIASPrams[i][0] = 0;
                for (int j = 1; j < mKLineCount; j++) {
                    if (SMA[0][j] > 0) {
                        // Example: close 102 and a smoothed 1000000 give (1020000 - 1000000) *
                        // 1000000 / 1000000 = 20000. Where the smoothed value is not positive the
                        // previous result is carried; index 0 is 0.
                        BIASPrams[i][j] = (mKLineData.get(j).close * 10000L - SMA[0][j]) * 100 * 10000 / SMA[0][j];
                    } else {
                        BIASPrams[i][j] = BIASPrams[i][j - 1];
                    }
                }
            }

            double iMax = BIASPrams[0][mStartIndex + 1];
            double iMin = BIASPrams[0][mStartIndex + 1];
            for (int i = 0; i < 3; i++) {
                for (int j = 1; j < mShowNum; j++) {
                    double iBIAS = BIASPrams[i][mStartIndex + j];
                    iMax = Math.max(iMax, iBIAS);
                    iMin = Math.min(iMin, iBIAS);
                }
            }

            // Unlike RSI and WR, no fixed span is forced here; only a flat range is widened by
            // 10000.
            if (iMax <= iMin) {
                iMax = iMin + 10000;
            }
            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMax, 2, 0), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMin, 2, 0), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BIAS_A);

            iLen = mPlotLeft;
            String sTemp = "BIAS(" + BIASPram1 + "," + BIASPram2 + "," + BIASPram3 + ")" + "  BIAS1: " + PbSTD.DataToString((long) BIASPrams[0][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BIAS_B);
            sTemp = "  BIAS2: " + PbSTD.DataToString((long) BIASPrams[1][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_BIAS_C);
            sTemp = "  BIAS3: " + PbSTD.DataToString((long) BIASPrams[2][mSelectIndex], 2, 0);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);

            int Color[] = {PbColorConstants.PB_COLOR_LINE_BIAS_A, PbColorConstants.PB_COLOR_LINE_BIAS_B, PbColorConstants.PB_COLOR_LINE_BIAS_C};
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (iMax - iMin);
            for (int i = 0; i < 3; i++) {
                int iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
                boolean bFrist = true;
                Path mPath = new Path();

                for (int j = 0; j < mShowNum; j++) {
                    int x = iPY;
                    int y = mBottomY - 1 - (int) ((BIASPrams[i][mStartIndex + j] - iMin) * dbPY + 0.5);
                    if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                        if (bFrist) {
                            mPath.moveTo(x, y);
                            bFrist = false;
                        } else {
                            mPath.lineTo(x, y);
                        }
                    }
                    iPY += mBarWidth + mBarGap;
                }
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(Color[i]);
                CornerPathEffect effects = new CornerPathEffect(3);
                mLinePaint.setPathEffect(effects);
                canvas.drawPath(mPath, mLinePaint);
            }

        }

        /**
         * ATR pane: each record's true range, and that range smoothed in place with
         * PbAnalyseFunc.MA over the configured period. Drawing stops unless exactly one period is
         * configured.
         */
        protected void drawATR(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String AtrString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_atr", "15");
            String[] AtrParams = AtrString.split(",");


            if (AtrParams == null) {
                return;
            }

            if (AtrParams.length != 1) {
                return;
            }
            int ATRPram1 = PbSTD.StringToInt(AtrParams[0]);


            int[] iAtrPrams = {ATRPram1};

            int TR[] = new int[800];
            int ATR[] = new int[800];

            // True range is the largest of high - low and the distances from the previous close to
            // high and to low. Example: previous close 100, high 104, low 98 give max(6, 4, 2) =
            // 6. The first record has range 0.
            for (int i = 0; i < mKLineCount; i++) {
                PbKLineRecord stKLineNew = mKLineData.get(i);
                if (stKLineNew == null) {
                    TR[i] = 0;
                    continue;
                }

                int iRange = 0;

                if (i == 0) {
                    iRange = 0;
                } else {
                    int iClose = mKLineData.get(i - 1).close;
                    int high = stKLineNew.high;
                    int low = stKLineNew.low;

                    int R1 = high - low;
                    int R2 = Math.abs(iClose - high);
                    int R3 = Math.abs(iClose - low);
                    iRange = Math.max(R1, R2);
                    iRange = Math.max(iRange, R3);
                }
                TR[i] = iRange;
            }

            System.arraycopy(TR, 0, ATR, 0, mKLineCount);
            PbAnalyseFunc.MA(ATR, mKLineCount, iAtrPrams[0]);

            // Both lines set the range, starting one record into the window; labels use the
            // stock's price rate.
            double iMax = TR[mStartIndex + 1];
            double iMin = TR[mStartIndex + 1];

            for (int j = 1; j < mShowNum; j++) {
                iMax = Math.max(iMax, TR[mStartIndex + j]);
                iMin = Math.min(iMin, TR[mStartIndex + j]);

                iMax = Math.max(iMax, ATR[mStartIndex + j]);
                iMin = Math.min(iMin, ATR[mStartIndex + j]);
            }

            if (iMax <= iMin) {
                iMax = iMin + 10000;
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMax, 2, mStockRecord.PriceRate), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMin, 2, mStockRecord.PriceRate), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_ATR_A);

            iLen = mPlotLeft;
            String sTemp = "ATR(" + ATRPram1 + ")" + "  TR: " + PbSTD.DataToString(TR[mSelectIndex], 2, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_ATR_B);
            sTemp = "  ATR: " + PbSTD.DataToString(ATR[mSelectIndex], 2, mStockRecord.PriceRate);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);


            int Color[] = {PbColorConstants.PB_COLOR_LINE_ATR_A, PbColorConstants.PB_COLOR_LINE_ATR_B};
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (iMax - iMin);
            int iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            boolean bFrist = true;
            Path mPath = new Path();

            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                int y = mBottomY - 1 - (int) ((TR[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[0]);
            CornerPathEffect effects = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects);
            canvas.drawPath(mPath, mLinePaint);


            // The ATR line skips records before the period, so its warm-up is not drawn; the TR
            // line above starts at the first visible record.
            iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            bFrist = true;
            Path mPath2 = new Path();
            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                if ((mStartIndex + j) < ATRPram1) {
                    iPY += mBarWidth + mBarGap;
                    continue;
                }
                int y = mBottomY - 1 - (int) ((ATR[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath2.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath2.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }

            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[1]);
            CornerPathEffect effects2 = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects2);
            canvas.drawPath(mPath2, mLinePaint);

        }

        /**
         * DMI pane: smoothed true range and directional moves give PDI and MDI as percentages,
         * their spread gives ADX, and ADX smoothed again gives ADXR. Drawing stops unless exactly
         * two periods are configured.
         */
        protected void drawDMI(Canvas canvas) {
            if (mKLineData.size() <= 0) {
                return;
            }

            if (mStockRecord == null) {
                return;
            }

            String DmiString = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "set_dmi", "14,6");
            String[] DmiParams = DmiString.split(",");

            if (DmiParams == null) {
                return;
            }

            if (DmiParams.length != 2) {
                return;
            }
            int DMIPram1 = PbSTD.StringToInt(DmiParams[0]);
            int DMIPram2 = PbSTD.StringToInt(DmiParams[1]);

            int[] TR = new int[800];
            int[] HD = new int[800];
            int[] LD = new int[800];
            int[] DMP = new int[800];
            int[] DMM = new int[800];
            int[] PDI = new int[800];
            int[] MDI = new int[800];
            int[] ADX = new int[800];
            int[] ADXR = new int[800];


            // True range as in drawATR, smoothed in place with PbAnalyseFunc.EMA over the first
            // period.
            for (int i = 0; i < mKLineCount; i++) {
                PbKLineRecord stKLineNew = mKLineData.get(i);
                if (stKLineNew == null) {
                    TR[i] = 0;
                    continue;
                }

                int iRange = 0;

                if (i == 0) {
                    iRange = 0;
                } else {
                    int iClose = mKLineData.get(i - 1).close;
                    int high = stKLineNew.high;
                    int low = stKLineNew.low;

                    int R1 = high - low;
                    int R2 = Math.abs(high - iClose);
                    int R3 = Math.abs(iClose - low);
                    iRange = Math.max(R1, R2);
                    iRange = Math.max(iRange, R3);
                }
                TR[i] = iRange;
            }

            PbAnalyseFunc.EMA(TR, mKLineCount, DMIPram1);

            // HD is the rise of the high over the previous high and LD the drop of the low below
            // the previous low; both are 0 for the first record.
            for (int i = 0; i < mKLineCount; i++) {
                PbKLineRecord stKLineNew = mKLineData.get(i);
                if (stKLineNew == null) {
                    HD[i] = 0;
                    continue;
                }
                if (i == 0) {
                    HD[i] = 0;
                    continue;
                } else {
                    HD[i] = stKLineNew.high - mKLineData.get(i - 1).high;
                }
            }

            for (int i = 0; i < mKLineCount; i++) {
                PbKLineRecord stKLineNew = mKLineData.get(i);
                if (stKLineNew == null) {
                    LD[i] = 0;
                    continue;
                }
                if (i == 0) {
                    LD[i] = 0;
                } else {
                    LD[i] = mKLineData.get(i - 1).low - stKLineNew.low;
                }
            }

            // Only the larger positive move counts: e.g. high 105 after 103 gives HD 2, low 100
            // after 99 gives LD -1, so DMP is 2 and DMM 0. Each series is then smoothed with the
            // first period.
            for (int i = 0; i < mKLineCount; i++) {
                if ((HD[i] > 0) && (HD[i] > LD[i])) {
                    DMP[i] = HD[i];
                } else {
                    DMP[i] = 0;
                }
            }
            PbAnalyseFunc.EMA(DMP, mKLineCount, DMIPram1);

            for (int i = 0; i < mKLineCount; i++) {
                if ((LD[i] > 0) && (LD[i] > HD[i])) {
                    DMM[i] = LD[i];
                } else {
                    DMM[i] = 0;
                }
            }
            PbAnalyseFunc.EMA(DMM, mKLineCount, DMIPram1);

            // PDI and MDI are smoothed moves as whole percentages of the smoothed range, left at 0
            // before index P1 - 1 or when the range is 0.
            for (int i = 0; i < mKLineCount; i++) {
                if ((TR[i] != 0) && (i >= (DMIPram1 - 1))) {
                    PDI[i] = DMP[i] * 100 / TR[i];
                } else {
                    PDI[i] = 0;
                }
            }

            for (int i = 0; i < mKLineCount; i++) {
                if ((TR[i] != 0) && (i >= (DMIPram1 - 1))) {
                    MDI[i] = DMM[i] * 100 / TR[i];
                } else {
                    MDI[i] = 0;
                }
            }


            // Example: PDI 30 and MDI 10 give |20| / 40 * 100 = 50. Values before P1 + P2 - 1 stay
            // 0; ADX is then smoothed with the second period.
            for (int i = 0; i < mKLineCount; i++) {
                if (((PDI[i] + MDI[i]) != 0) && (i >= (DMIPram1 + DMIPram2 - 1))) {
                    ADX[i] = (int) ((float) (Math.abs(PDI[i] - MDI[i])) / (PDI[i] + MDI[i]) * 100);
                } else {
                    ADX[i] = 0;
                }
            }

            PbAnalyseFunc.EMA(ADX, mKLineCount, DMIPram2);

            // ADXR is the already smoothed ADX smoothed again, with its first P1 + 2 * P2 - 1
            // entries zeroed as warm-up.
            System.arraycopy(ADX, 0, ADXR, 0, mKLineCount);
            PbAnalyseFunc.EMA(ADXR, mKLineCount, DMIPram2);

            for (int i = 0; i < (DMIPram1 + DMIPram2 + DMIPram2 - 1); i++) {
                ADXR[i] = 0;
            }


            // Range over all four lines, starting one record into the window; labels use zero
            // decimals and rate 1.
            double iMax = PDI[mStartIndex + 1];
            double iMin = PDI[mStartIndex + 1];

            for (int j = 1; j < mShowNum; j++) {
                iMax = Math.max(iMax, PDI[mStartIndex + j]);
                iMin = Math.min(iMin, PDI[mStartIndex + j]);

                iMax = Math.max(iMax, MDI[mStartIndex + j]);
                iMin = Math.min(iMin, MDI[mStartIndex + j]);

                iMax = Math.max(iMax, ADX[mStartIndex + j]);
                iMin = Math.min(iMin, ADX[mStartIndex + j]);

                iMax = Math.max(iMax, ADXR[mStartIndex + j]);
                iMin = Math.min(iMin, ADXR[mStartIndex + j]);
            }

            if (iMax <= iMin) {
                iMax = iMin + 10000;
            }

            int iLen;
            mTextPaint.setTextSize(mTextSize);

            mTextPaint.setTextAlign(Paint.Align.RIGHT);

            mTextPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);

            int iH = PbViewTools.getFontHeight(mTextSize);

            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMax, 0, 1), 0, mPlotLeft - 2, mIndicatorMidY, 0, mTextPaint);
            PbViewTools.DrawText(canvas, PbSTD.DataToString((long) iMin, 0, 1), 0, mPlotLeft - 2, mBottomY - iH, 0, mTextPaint);

            mTextPaint.setTextAlign(Paint.Align.LEFT);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_DMI_A);

            iLen = mPlotLeft;
            String sTemp = "DMI(" + DMIPram1 + "," + DMIPram2 + ")" + "  PDI: " + PbSTD.DataToString(PDI[mSelectIndex], 0, 1);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_DMI_B);
            sTemp = "  MDI: " + PbSTD.DataToString(MDI[mSelectIndex], 0, 1);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_DMI_C);
            sTemp = "  ADX: " + PbSTD.DataToString(ADX[mSelectIndex], 0, 1);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);
            iLen += mTextPaint.measureText(sTemp);

            mTextPaint.setColor(PbColorConstants.PB_COLOR_LINE_DMI_D);
            sTemp = "  ADXR: " + PbSTD.DataToString(ADXR[mSelectIndex], 0, 1);
            PbViewTools.DrawText(canvas, sTemp, iLen, mPlotRight, mPriceBottom + mFontHeight, 0, mTextPaint);


            int Color[] = {PbColorConstants.PB_COLOR_LINE_DMI_A, PbColorConstants.PB_COLOR_LINE_DMI_B, PbColorConstants.PB_COLOR_LINE_DMI_C, PbColorConstants.PB_COLOR_LINE_DMI_D};
            double dbPY = (double) (mBottomY - mIndicatorMidY - 1) / (iMax - iMin);
            int iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            boolean bFrist = true;
            Path mPath = new Path();

            // PDI and MDI lines start at record P1, ADX at P1 + P2 and ADXR at P1 + 2 * P2, so
            // each line begins after its own warm-up; points outside the pane are left out as in
            // the other indicators.
            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                if ((mStartIndex + j) < DMIPram1) {
                    iPY += mBarWidth + mBarGap;
                    continue;
                }
                int y = mBottomY - 1 - (int) ((PDI[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[0]);
            CornerPathEffect effects = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects);
            canvas.drawPath(mPath, mLinePaint);

            iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            bFrist = true;
            Path mPath2 = new Path();

            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                if ((mStartIndex + j) < DMIPram1) {
                    iPY += mBarWidth + mBarGap;
                    continue;
                }
                int y = mBottomY - 1 - (int) ((MDI[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath2.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath2.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[1]);
            CornerPathEffect effects2 = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects2);
            canvas.drawPath(mPath2, mLinePaint);


            iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            bFrist = true;
            Path mPath3 = new Path();

            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                if ((mStartIndex + j) < (DMIPram1 + DMIPram2)) {
                    iPY += mBarWidth + mBarGap;
                    continue;
                }
                int y = mBottomY - 1 - (int) ((ADX[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath3.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath3.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[2]);
            CornerPathEffect effects4 = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects4);
            canvas.drawPath(mPath3, mLinePaint);


            iPY = mPlotLeft + 1 + (mOffset) * (mBarWidth + mBarGap) + mBarWidth / 2;
            bFrist = true;
            Path mPath4 = new Path();

            for (int j = 0; j < mShowNum; j++) {
                int x = iPY;
                if ((mStartIndex + j) < (DMIPram1 + DMIPram2 + DMIPram2)) {
                    iPY += mBarWidth + mBarGap;
                    continue;
                }
                int y = mBottomY - 1 - (int) ((ADXR[mStartIndex + j] - iMin) * dbPY + 0.5);
                if ((y >= mIndicatorMidY) && (y <= mBottomY)) {
                    if (bFrist) {
                        mPath4.moveTo(x, y);
                        bFrist = false;
                    } else {
                        mPath4.lineTo(x, y);
                    }
                }
                iPY += mBarWidth + mBarGap;
            }
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(Color[3]);
            CornerPathEffect effects6 = new CornerPathEffect(3);
            mLinePaint.setPathEffect(effects6);
            canvas.drawPath(mPath4, mLinePaint);

        }
    }
}
