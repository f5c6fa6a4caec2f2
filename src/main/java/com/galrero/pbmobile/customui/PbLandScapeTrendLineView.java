/*
 * Draws a landscape intraday or five-day price chart: the outer FrameLayout builds an inner
 * TrendView and, when constructed for landscape, a right-hand panel beside it. updateData sets the
 * stock, the number of points per day and the base price. updateAllView then runs calculateLayout,
 * which divides the height into six sections (four for the price box, two for volume), derives
 * pixels per point and per price unit, and in five-day mode flattens the per-day groups into one
 * list. onDraw paints the frame, the price, compare and average lines, the volume bars, the
 * drawCCL line and the crosshair, in that order. The touch handlers turn a finger x into
 * mSelectedIndex, snap mTouchY to that record's price and set mPopinfoFlag through PopupInfo,
 * which the outer class and TrendView share with the record lists.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbLandScapeTrendLineView extends FrameLayout {
	public static final String TAG = "PbLandScapeTrendLineView";
	public PbGlobalData mMyApp;
	private DisplayMetrics mScreenSize;

	private Context mContext;
	/**
	 * When true, drawRule paints the crosshair and its price, change and time labels; only
	 * PopupInfo sets it and DismissInfo clears it.
	 */
	public boolean mPopinfoFlag;
	
	final private int mPixelPadding = (int)getResources().getDimension(R.dimen.pb_hq_pixel14);//两侧边界留白
	final private int mTextPadding = (int)getResources().getDimension(R.dimen.pb_hq_pixel14)-3;//刻度文字与边界的间距
			
	/**
	 * mShowCompare is read by calculateLayout and drawTrendLine on every pass; mShowRight decides
	 * the layout at construction and later only whether updateAllView feeds the right panel.
	 */
	private boolean mShowCompare, mShowRight;
	private TrendView mTrendView;
	private Pb_Ctrl_Trend_RightPanel mRightPanel;
	
	private   PbStockRecord mStockRecord = null;
	private   PbStockRecord mCompareStockRecord = null;
    /**
     * Points per trading day: total minutes across all trade fields plus one, set in updateData.
     * It fixes the x spacing and, in five-day mode, the width of each day slot; 241 is used before
     * any stock is set or when the total is zero.
     */
    private   int mDataCount = 241;
	/**
	 * y of the horizontal crosshair line and of the labels on it. The touch handlers first store
	 * the raw finger y, then replace it with the y of the selected record's price.
	 */
	private   int mTouchY = 0;
	/**
	 * Index into mTrendRecords, or into mFiveDayTrendRecords in five-day mode, of the record under
	 * the crosshair; drawRule reads it without a range check, so PopupInfo must accept it before
	 * the flag is set.
	 */
	private   int mSelectedIndex = 0;
	/**
	 * Price plotted on the middle line, taken from PbDataTools.getLastBasePrice in updateData; the
	 * price line, average line and mPriceScale are all measured from it.
	 */
	private   int mBasePrice = 0;
	private   ArrayList<Integer> mTrendDates = null;
	/**
	 * One list per day. Index 0 is drawn in the rightmost day slot and higher indices further
	 * left, so with fewer than five groups the empty slots are on the left.
	 */
	private   ArrayList<ArrayList<PbTrendRecord>> mTrendRecordGroups = null;
	/**
	 * Rebuilt by calculateLayout from mTrendRecordGroups, last group first, so the flattened list
	 * runs left to right on screen; it is the only record list this class creates.
	 */
	private   ArrayList<PbTrendRecord> mFiveDayTrendRecords = null;
	private   boolean mFiveDayMode = false;
	/**
	 * Subtracted from the touch y in onTouchLine before the region tests; set through
	 * setTrendLineTop.
	 */
	private   int mTrendLineTop = 0;
	private   ArrayList<PbTrendRecord> mTrendRecords =null;
	private   ArrayList<PbTrendRecord> mCompareTrendRecords =null;
	private   ArrayList<PbDealRecord> mDealRecords =null;
	private	  final int mPointScale = 5;
	/**
	 * initData fills the record list fields that calculateLayout reads, and calculateLayout calls
	 * mTrendRecords.size() without a null check, so those lists must be set before the first
	 * layout pass. isLandScreen decides whether the right panel is created at all.
	 */
	public PbLandScapeTrendLineView(Context context, boolean isLandScreen, boolean isCompare) {
		super(context);
		mShowRight = isLandScreen;
		mContext = context;
		mShowCompare = isCompare;
		initData(mContext);
		initViews(mContext);
	}
	/**
	 * 通用图形绘制和操作类
	 */
	public class TrendView extends View {
		
		/**
		 * Bounds stored by onLayout when they change. calculateLayout takes the horizontal edges
		 * from its left and right, and vertically uses only its height, with the top fixed at 0.
		 */
		Rect mClientRect;
		Paint mPaint, mLinePaint, mFillPaint;
		/**
		 * Size of mTrendRecords, refreshed by calculateLayout and drawTrendLine. drawVolume,
		 * drawCCL and the touch handlers read the stored value, so drawTrendLine must run before
		 * the volume parts in each draw.
		 */
		private int mRecordCount;
		/**
		 * mStockDataCount is the compare record count; mCompareMaxHalf is half of the compare
		 * range; mPriceStep is the price difference between two neighbouring horizontal grid
		 * lines.
		 */
		private int mStockDataCount, mCompareMaxHalf, mPriceStep;	
		private final int mTextColor = getResources().getColor(R.color.pb_color15);
		private final int mLineColor = getResources().getColor(R.color.pb_color1);

		private final float mFontSize = getResources().getDimension(R.dimen.pb_xxh_font14);
		private int mFontHeight = 0;
		private int mClientLeft = 0, mClientRight = 0, mClientTop = 0;
		private int mChartLeft = 0, mChartRight = 0, mChartTop = 0, mChartMidY = 0, mChartBottomY = 0;
		/**
		 * One sixth of the height below mChartTop, after one font height is removed. The price box
		 * spans four sections and the volume area spans two.
		 */
		private double mSectionHeight = 0.0d;
		/**
		 * Minutes between the two extra time ticks of a single-session day. It is assigned while
		 * the dashed grid is drawn and read by the time labels on the next draw.
		 */
		private int mTimeTickSpacing = 0, mVolumeTop = 0, mClientBottom = 0;
		
		/**
		 * mPointSpacing is pixels per record along x; mPriceScale is pixels per price unit away
		 * from mBasePrice; mCompareScale is the same for the compared stock around its own last
		 * close.
		 */
		private double mPointSpacing = 0.0d, mPriceScale = 0.0d, mCompareScale = 0.0d;
		public TrendView(Context context) {
			super(context);
			PbLandScapeTrendLineView.this.mContext = context;
			mClientRect = new Rect();
			mPaint = new Paint();
			mLinePaint = new Paint();
			mFillPaint = new Paint();			
			// Computed once from the fixed font size; calculateLayout uses it to reserve the
			// time-label strip between the price box and the volume area.
			mFontHeight = PbViewTools.getFontHeight(mFontSize);
		}
		
		/**
		 * Moves the selection back to the first record; it neither redraws nor changes
		 * mPopinfoFlag.
		 */
		public void resetParam() {
			mSelectedIndex = 0;
		}
		
		/**
		 * Recomputes all geometry and price scales from mClientRect and the current data. With no
		 * records or no stock it returns after the geometry, so mPriceStep is 0 while mPriceScale
		 * keeps its previous value. In five-day mode this is also the only place that rebuilds
		 * mFiveDayTrendRecords.
		 */
		private void calculateLayout() {
			mPaint.setTextSize(mFontSize);
			mClientLeft = mClientRect.left;
			mClientRight = mClientRect.right;
			
			mClientTop = 0;
			// Five pixels are kept free below the volume area, and five above the price box
			// through mChartTop.
			mClientBottom = mClientRect.height() - 5;
			PbLog.d(TAG, "drawInit--->mClientRect--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom);
			mChartTop = mClientTop + 5; 
			// Worked example: a 305 px tall view with a 25 px font gives mClientBottom 300,
			// mChartTop 5 and mSectionHeight (300-5-25)/6 = 45; then mVolumeTop is 210, mChartMidY
			// 95 and mChartBottomY 185, so the price box is exactly four sections (180 px).
			mSectionHeight = (mClientBottom - mChartTop - mFontHeight )/6.0;
			
			mVolumeTop = (int) (mClientBottom - mSectionHeight*2);
			mChartMidY = (int) (mChartTop + mSectionHeight*2);
			mChartBottomY = mVolumeTop - mFontHeight;
			mChartLeft = mClientLeft + mPixelPadding ;//左侧留白
			mChartRight = mClientRight -mPixelPadding ;//右侧留白
			int dataCount = mDataCount ;
			// The same width holds five day slots in five-day mode, so the spacing shrinks
			// fivefold. For example, a 964 px chart with mDataCount 241 gives 4 px per point for
			// one day and 0.8 px across five days.
			if (mFiveDayMode) {
				dataCount = mDataCount * 5;
				mPointSpacing = (double)(mChartRight - mChartLeft) / (dataCount);
			} else {
				mPointSpacing = (double)(mChartRight - mChartLeft) / (dataCount);
			}	
			
			mPriceStep = 0;
			mRecordCount = mTrendRecords.size();
			// mRecordCount always comes from mTrendRecords, even in five-day mode, so an empty
			// intraday list stops here before mFiveDayTrendRecords is rebuilt.
			if (mRecordCount <= 0) {
				return;
			}
			
			if (mStockRecord == null) {
				return;
			}

			// The range starts from the session high and low, each falling back to getnLastClear
			// when zero, so the scale covers the quote even before any record arrives.
			int max = mStockRecord.HQRecord.nHighPrice != 0? mStockRecord.HQRecord.nHighPrice: mStockRecord.HQRecord.getnLastClear();
			int min = mStockRecord.HQRecord.nLowPrice != 0? mStockRecord.HQRecord.nLowPrice: mStockRecord.HQRecord.getnLastClear();
			if (mFiveDayMode) {
				// The list is cleared first so repeated layouts do not append days twice. Groups
				// are added from the highest index down to 0, which puts group 0 last, in the
				// rightmost slot that the drawing code also gives it.
				mFiveDayTrendRecords.clear();
				for (int i = mTrendRecordGroups.size() - 1; i >= 0; i--) {
					ArrayList<PbTrendRecord> records = mTrendRecordGroups.get(i);
					if (records!= null && records.size() > 0) {
						mFiveDayTrendRecords.addAll(records);
						for (int j = 0; j < records.size(); j++) {
							PbTrendRecord record = records.get(j);
							// Zero prices are skipped so that minutes without a price do not pull
							// the minimum down to zero.
							if (record.now != 0) {
								max = Math.max(record.now, max);
								min = Math.min(record.now, min);
							}
							if (record.average != 0) {
								// An average only widens the range when it lies within a factor of
								// five of nLastPrice. For example, with nLastPrice 1000, averages
								// of 150 or 6000 are ignored.
								if (record.average*5 > mStockRecord.HQRecord.nLastPrice  &&  record.average < mStockRecord.HQRecord.nLastPrice*5) {
									max = Math.max(record.average, max);
									min = Math.min(record.average, min);
								}
							}
							// Missing averages are filled in place inside the group records,
							// copying the previous minute's average or using mBasePrice for the
							// first minute, so the five-day average line has no zero gaps.
							if (record.average == 0) {
								record.average = j==0?mBasePrice:records.get(j-1).average;
							}
						}
					} else if (null != records) {
						for (int j = 0; j < mDataCount; j++) {
							PbTrendRecord record = new PbTrendRecord();
							mFiveDayTrendRecords.add(record);
						}
					}
				}
			} else {
				for (int i = 0; i < mRecordCount; i++) {
					PbTrendRecord record = mTrendRecords.get(i);
					if (record.now != 0) {
						max = Math.max(record.now, max);
						min = Math.min(record.now, min);
					}
					if (record.average != 0 ) {
						if (record.average*5 > mStockRecord.HQRecord.nLastPrice &&  record.average < mStockRecord.HQRecord.nLastPrice*5)  {
							max = Math.max(record.average, max);
							min = Math.min(record.average, min);
						}
					}			
				}
			}
			
			// max and min become absolute distances from mBasePrice; a value of 0 stays 0.
			if (max > 0) {
				max -= mBasePrice;
				if (max < 0) {
					max = -max;
				}
			}
			if (min > 0) {
				min = mBasePrice - min;
				if (min < 0) {
					min = -min;
				}
			}
			// For example, base 1000, high 1030 and low 980 give distances 30 and 20, so maxDelta
			// is 30 and mPriceStep 15. With the 90 px half height from the example above,
			// mPriceScale is 3 px per unit, which places 1030 exactly on mChartTop.
			int maxDelta = Math.max(min, max);
			// With no price movement, the range comes from the table indexed by PriceDecimal; 2
			// gives 100*4 = 400. A PriceDecimal outside 0..4 leaves 0, which the next check raises
			// to 2.
			if (maxDelta == 0) {
				int priceBases[] = {10000,1000,100,10,1};
				if (mStockRecord.PriceDecimal >=0 && mStockRecord.PriceDecimal < priceBases.length) {
					maxDelta = priceBases[mStockRecord.PriceDecimal]*4;
				}
			}
			// The floor of 2 keeps mPriceStep at least 1 and keeps the division below away from
			// zero.
			if (maxDelta < 2) {
				maxDelta = 2;
			}
			if (maxDelta > 0) {
				// Two sections, from the middle line to the bottom of the box, stand for maxDelta,
				// so the price farthest from the base touches the top or bottom edge.
				mPriceScale = (double) (mChartBottomY - mChartMidY) / (maxDelta);
			}
			// Each grid section stands for half the range, so the four labelled levels around the
			// middle are ±mPriceStep and ±2*mPriceStep.
			mPriceStep = maxDelta / 2;
			
			// The compared stock gets its own scale around its own last close, so both lines share
			// the middle line while each fills the box with its own range. Every return here
			// leaves mCompareScale from the previous call.
			if (mShowCompare) {
				mStockDataCount = mCompareTrendRecords.size();
				if (mStockDataCount <= 0) {
					return;
				}
				
				if (mCompareStockRecord == null) {
					return;
				}
				
				if (mCompareStockRecord.HQRecord == null) {
					return;
				}

				int compareMax = mCompareStockRecord.HQRecord.nHighPrice != 0? mCompareStockRecord.HQRecord.nHighPrice: mCompareStockRecord.HQRecord.getnLastClose();
				int compareMin = mCompareStockRecord.HQRecord.nLowPrice != 0? mCompareStockRecord.HQRecord.nLowPrice: mCompareStockRecord.HQRecord.getnLastClose();
				
				for (int i = 0; i < mStockDataCount; i++) {
					PbTrendRecord record = mCompareTrendRecords.get(i);
					if (record.now != 0) {
						compareMax = Math.max(record.now, compareMax);
						compareMin = Math.min(record.now, compareMin);
					}
				}
				
				if (compareMax > 0) {
					compareMax -= mCompareStockRecord.HQRecord.getnLastClose();
					if (compareMax < 0) {
						compareMax = -compareMax;
					}
				}
				if (compareMin > 0) {
					compareMin = mCompareStockRecord.HQRecord.getnLastClose() - compareMin;
					if (compareMin < 0) {
						compareMin = -compareMin;
					}
				}
				maxDelta = Math.max(compareMin, compareMax);
				if (maxDelta == 0) {
					int priceBases[] = {10000,1000,100,10,1};
					if (mCompareStockRecord.PriceDecimal >=0 && mCompareStockRecord.PriceDecimal < priceBases.length) {
						maxDelta = priceBases[mCompareStockRecord.PriceDecimal]*4;
					}
				}
				if (maxDelta < 2) {
					maxDelta = 2;
				}
				if (maxDelta > 0) {
					mCompareScale = (double) (mChartBottomY - mChartMidY) / (maxDelta);
				}
				mCompareMaxHalf = maxDelta / 2;
			}
		}
		
		/**
		 * Recomputes before invalidating so that onDraw uses scales for the current data;
		 * invalidate alone would draw with the old scales.
		 */
		public void updateAllView() {
			calculateLayout();
			invalidate();
		}
		
		private void redrawTrend(Canvas canvas) {
			PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
			updateTrend(canvas);
		}
		
		/**
		 * Geometry is recomputed only when the bounds actually change. New data needs
		 * updateAllView instead.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
				mClientRect.set(left, top, right, bottom);
				PbLog.d(TAG, "onLayout--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom + ", left = " + mClientRect.left + ", right = " + mClientRect.right);
				calculateLayout();
			}			
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			redrawTrend(canvas);
		}
		
		/**
		 * The order matters: frame first, then the price part (which also refreshes mRecordCount
		 * for the volume parts), the volume bars, the drawCCL line for the market kinds tested
		 * below, and the crosshair last so it lies on top.
		 */
		public void updateTrend(Canvas canvas) {
			if (mStockRecord == null) {
				return;
			}	
			
			drawBackground(canvas);
			drawTrendLine(canvas);
			drawVolume(canvas);
			if (PbDataTools.isStockQiQuan(mStockRecord.MarketID)
					|| PbDataTools.isStockQH(mStockRecord.MarketID, mStockRecord.GroupFlag)
					|| PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)
					|| PbDataTools.isStockCash_QH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {//期权，期货显示持仓量
				drawCCL(canvas);
			}
			drawRule(canvas);
		}
		
		/**
		 * Paints the vertical line through the price box and the volume area, the horizontal line
		 * at mTouchY, and three labels: price on the left, change on the right and time in the
		 * strip under the price box.
		 */
		protected void drawRule(Canvas canvas) {
			boolean drawRule = false;

			if (mTrendRecords.size() > 0) {
				drawRule = true;
			}
			
			if (!drawRule) {
				return;
			}
			
			// In five-day mode, x skips the empty slots on the left, mDataCount points for each
			// missing day. For example, 3 groups, mDataCount 241, spacing 0.8 and index 10 give
			// mChartLeft + 1 + 0.8*492, truncated to mChartLeft + 394.
			if (mPopinfoFlag) {
				// 画线
				int ruleX = (int) (mChartLeft + 1 + mPointSpacing * (mSelectedIndex
						+ (mFiveDayMode ? mDataCount * (5 - mTrendRecordGroups.size()) : 0)));
				mLinePaint.setAntiAlias(true);
				mLinePaint.setStyle(Style.STROKE);
				mLinePaint.setStrokeWidth(1);
				Path path = new Path();
				path.moveTo(ruleX, mChartTop);
				path.lineTo(ruleX, mChartBottomY);				
				mLinePaint.setColor(mLineColor);
				canvas.drawPath(path, mLinePaint);
				
				// The path is not reset between calls, so each drawPath strokes every segment
				// added so far.
				path.moveTo(ruleX, mVolumeTop);
				path.lineTo(ruleX, mClientBottom);
				canvas.drawPath(path, mLinePaint);
				
				
				path.moveTo(mChartLeft, mTouchY);
				path.lineTo(mChartRight, mTouchY);
				canvas.drawPath(path, mLinePaint);

				mPaint.setStyle(Style.FILL_AND_STROKE);
				mPaint.setTextSize(mFontSize);
				mPaint.setTextAlign(Align.CENTER);
				int left, right, top, bottom;
				String strText = "";
				// Starting value only; both branches replace it with the measured width of a
				// sample time string plus 10.
				int tDateSpacing = 20;
				
				if (mFiveDayMode) {
					// 纵坐标最新价字背景
					int nPrice = mFiveDayTrendRecords.get(mSelectedIndex).now;
					strText = PbViewTools.getStringByPrice(nPrice, mStockRecord.HQRecord.nLastPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate);
					int width = (int) mPaint.measureText(strText);
					int h = mFontHeight + 10;
					int w = width + 10;
					int leftm = 0;

					RectF rectf = new RectF();

					int y1 = mTouchY - h / 2;
					if (y1 < mChartTop) {
						leftm = mChartLeft;
						rectf.set(leftm, mChartTop, leftm + w, mChartTop + h);
					} else {
						leftm = mChartLeft;
						rectf.set(leftm, y1, leftm + w, mTouchY + h / 2);
					}

					mPaint.setColor(mLineColor);
					canvas.drawRoundRect(rectf, 2, 2, mPaint);
					mPaint.setTextSize(mFontSize);
					mPaint.setColor(mTextColor);
					PbViewTools.DrawText(canvas, strText, (int) rectf.left,
							(int) rectf.right, (int) rectf.top,
							(int) rectf.bottom, mPaint);

					// 纵坐标涨跌幅字背景
					int nZDF = nPrice - mStockRecord.HQRecord.getnLastClear();
					// The change is measured against getnLastClear, not mBasePrice. The box sits
					// at the right edge and is kept inside the price box at both ends.
					strText = PbViewTools.getZDF(nZDF,
							mStockRecord.HQRecord.getnLastClear(), nPrice, true,
							true);
					width = (int) mPaint.measureText(strText);
					w = width + 10;

					left = mChartRight - w;
					right = left + w;
					top = mTouchY - h / 2;
					bottom = mTouchY + h / 2;

					rectf.set(left, top, right, bottom);
					if (top < mChartTop) {
						left = mChartRight - w;
						right = left + w;
						top = mChartTop;
						bottom = top + h;
						rectf.offsetTo(left, top);
					} else if (bottom > mChartBottomY) {
						left = mChartRight - w;
						right = left + w;
						top = mChartBottomY - h;
						bottom = top + h;
						rectf.offsetTo(left, top);
					}

					mPaint.setColor(mLineColor);
					canvas.drawRoundRect(rectf, 2, 2, mPaint);
					mPaint.setColor(mTextColor);
					mPaint.setTextSize(mFontSize);
					PbViewTools.DrawText(canvas, strText, (int) rectf.left,
							(int) rectf.right, (int) rectf.top,
							(int) rectf.bottom, mPaint);

					// 绘制该点对应的时间
					String dateStr = "0101 00:23";
					// The fixed sample string only sizes the box, so every time label has the same
					// width whatever its text.
					tDateSpacing = (int) mPaint.measureText(dateStr) + 10;
					w = tDateSpacing;
					left = ruleX - tDateSpacing / 2;
					right = ruleX + tDateSpacing / 2;
					top = mChartBottomY + 1;
					bottom = mVolumeTop - 1;

					rectf.set(left, top, right, bottom);
					// When the box would pass mChartRight, it is moved so its right edge lies on
					// mChartRight; the variable named bottom holds that new left x here.
					if (right > mChartRight) { // 时间背景超出右边界
						right = mChartRight;
						bottom = right - w;
						rectf.offsetTo(bottom, top);
					} else if (ruleX - tDateSpacing < mChartLeft) { // 左边界
						left = mChartLeft + width + 10;
						right = left + w;
						rectf.offsetTo(left, top);
					}

					mPaint.setColor(mLineColor);
					canvas.drawRoundRect(rectf, 2, 2, mPaint);

					dateStr = PbSTD
							.getDateSringyyyymmdd(mFiveDayTrendRecords.get(
									mSelectedIndex).date);
					// Only the last four characters of the formatted date are kept and joined to
					// the hhmm time.
					if (dateStr.length() >= 4) {
						dateStr = dateStr.substring(dateStr.length() - 4,
								dateStr.length());
					}
					String timeStr = PbSTD
							.getTimeSringhhmm(mFiveDayTrendRecords.get(
									mSelectedIndex).time);
					strText = dateStr + " " + timeStr;
					mPaint.setColor(mTextColor);
					PbViewTools.DrawText(canvas, strText, (int) rectf.left,
							(int) rectf.right, (int) rectf.top,
							(int) rectf.bottom, mPaint);
				} else {
					// 纵坐标最新价字背景

					int nPrice = mTrendRecords.get(mSelectedIndex).now;
					
					// The box is centred on mTouchY and clamped into the price box. For example,
					// mTouchY 8 with h 35 gives a top of -9, above mChartTop 5, so the box is
					// moved to 5..40.
					strText = PbViewTools.getStringByPrice(nPrice, mStockRecord.HQRecord.nLastPrice, mStockRecord.PriceDecimal, mStockRecord.PriceRate);

					int width = (int) mPaint.measureText(strText);
					width =  width + 10;
					int h = mFontHeight + 10;

					RectF rectf = new RectF();

					left = mChartLeft;
					right = left + width;
					top = mTouchY - h / 2;
					bottom = mTouchY + h / 2;
					rectf.set(left, top, right, bottom);
					
					if (top < mChartTop) {
						rectf.offsetTo(left, mChartTop);
					} else if (bottom > mChartBottomY) {
						rectf.offsetTo(left, mChartBottomY - h);
					}

					mPaint.setColor(mLineColor);
					canvas.drawRoundRect(rectf, 2, 2, mPaint);
					mPaint.setColor(mTextColor);
					mPaint.setTextSize(mFontSize);
					PbViewTools.DrawText(canvas, strText, (int) rectf.left,
							(int) rectf.right, (int) rectf.top,
							(int) rectf.bottom, mPaint);

					// 纵坐标涨跌幅字背景
					int nZDF = nPrice - mStockRecord.HQRecord.getnLastClear();
					strText = PbViewTools.getZDF(nZDF,
							mStockRecord.HQRecord.getnLastClear(), nPrice, true,
							true);
					width = (int) mPaint.measureText(strText)+10;

					left = mChartRight - width;
					right = left + width;
					top = mTouchY - h / 2;
					bottom = mTouchY + h / 2;

					
					rectf.set(left, top, right, bottom);
					if (top < mChartTop) {
						left = mChartRight - width;
						right = left + width;
						rectf.offsetTo(left, mChartTop);
					} else if (bottom > mChartBottomY) {
						left = mChartRight - width;
						right = left + width;
						rectf.offsetTo(left, mChartBottomY - h);
					}

					mPaint.setColor(mLineColor);
					canvas.drawRoundRect(rectf, 2, 2, mPaint);
					mPaint.setColor(mTextColor);
					mPaint.setTextSize(mFontSize);
					PbViewTools.DrawText(canvas, strText, (int) rectf.left,
							(int) rectf.right, (int) rectf.top,
							(int) rectf.bottom, mPaint);
					// 绘制该点对应的时间
					strText = "0101 00:23";
					mPaint.setTextSize(mFontSize);
					mPaint.setTextAlign(Align.CENTER);
					tDateSpacing = (int) mPaint.measureText(strText) + 10;
					int w = tDateSpacing;
					left = right = top = bottom = 0;

					{
						left = ruleX - tDateSpacing / 2;
						right = ruleX + tDateSpacing / 2;
						top = mChartBottomY + 1;
						bottom = mVolumeTop - 1;
						rectf.set(left, top, right, bottom);
						// The left test measures a full box width from ruleX, so the box is pinned
						// to mChartLeft once the crosshair is within one box width of the left
						// edge, not half a width.
						if (ruleX - tDateSpacing < mChartLeft) {
							left = mChartLeft;
							right = left + w;
							rectf.offsetTo(left, mChartBottomY + 1);
						} else if (right > mChartRight) {
							left = mChartRight - w;
							right = left + w;
							rectf.offsetTo(left, mChartBottomY + 1);
						}

						mPaint.setColor(mLineColor);
						canvas.drawRoundRect(rectf, 2, 2, mPaint);

						String dateStr = PbSTD
								.getDateSringyyyymmdd(mTrendRecords.get(
										mSelectedIndex).date);
						if (dateStr.length() >= 4) {
							dateStr = dateStr.substring(dateStr.length() - 4,
									dateStr.length());
						}
						String timeStr = PbSTD
								.getTimeSringhhmm(mTrendRecords.get(
										mSelectedIndex).time);
						strText = dateStr + " " + timeStr;
						mPaint.setColor(Color.WHITE);
						mPaint.setTextSize(mFontSize);
						PbViewTools.DrawText(canvas, strText, (int) rectf.left,
								(int) rectf.right, (int) rectf.top,
								(int) rectf.bottom, mPaint);
					}
				}
			}
		}
		
		/**
		 * Frames the price box with four lines, then draws the top and bottom of the volume area
		 * and its sides. mVolumeTop plus two sections lands on mClientBottom, give or take int
		 * truncation.
		 */
		protected void drawBackground(Canvas canvas) {
			mPaint.setAntiAlias(true);
			mPaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(2f);
			mPaint.setPathEffect(null);
            mPaint.setShader(null);
			int half = mChartMidY;
			canvas.drawLine(mChartLeft, mChartTop, mChartRight, mChartTop, mPaint);
			canvas.drawLine(mChartLeft, mChartBottomY, mChartRight, mChartBottomY, mPaint);
			canvas.drawLine(mChartLeft, mChartTop, mChartLeft, mChartBottomY, mPaint);
			canvas.drawLine(mChartRight, mChartTop, mChartRight, mChartBottomY, mPaint);
			mPaint.setColor(PbColorConstants.PB_COLOR_KLINE_BOUND);
			int mid = mVolumeTop;
			canvas.drawLine(mChartLeft, mid, mChartRight, mid, mPaint);			
			mid = (int) ((int) (mid + mSectionHeight) + mSectionHeight);
			canvas.drawLine(mChartLeft, mid, mChartRight, mid, mPaint);
			canvas.drawLine(mChartLeft, mVolumeTop, mChartLeft, mClientBottom, mPaint);
			canvas.drawLine(mChartRight, mVolumeTop, mChartRight, mClientBottom, mPaint);
		}
		
		/**
		 * Draws, in order, the time or date labels under the price box, the price line with its
		 * fill, the optional compare line, the dashed grid, the average line and the price and
		 * change scale labels. Several early returns stop the rest of the method, so the later
		 * parts, the scale labels included, are skipped in those cases.
		 */
		protected void drawTrendLine(Canvas canvas) {
			if (mStockRecord == null) {
				PbLog.e(TAG, "mOptionData == null");
				return;
			}
			
			mPaint.setStyle(Style.FILL_AND_STROKE);
			if (mFiveDayMode) {
				// Day i is labelled at the left of slot 4 - i, so group 0 takes the rightmost
				// slot. The label is the date of the group's last record, with its first four
				// characters dropped when longer than four.
				int dayNum = mTrendRecordGroups.size();
				
				for(int i = 0; i < dayNum; i++) {
					String strText;
					ArrayList<PbTrendRecord> records = mTrendRecordGroups.get(i);	
					if (records != null && records.size() > 0) {
						mPaint.setTextSize(mFontSize);
						mPaint.setColor(Color.GRAY);
						mPaint.setStrokeWidth(1);
						mPaint.setTextAlign(Align.CENTER);
						strText = PbSTD.IntToString(records
								.get(records.size() - 1).date);
						if (strText.length() > 4) {
							strText = strText.substring(4);
						}
						float dateWidth = mPaint.measureText(strText);
						float left = mChartLeft + (float) (mDataCount * mPointSpacing)
								* (5 - 1 - i) + 2;
						PbViewTools.DrawText(canvas, strText, (int) left, (int) (dateWidth + left),
								mChartBottomY, 0, mPaint);
					} else if (null != records){
						// Empty groups take their date from mTrendDates, but only for indices
						// below mTrendDates.size() - 1.
						if (mTrendDates != null && i < mTrendDates.size()-1) {
							strText = PbSTD.IntToString(mTrendDates.get(i));
							if (strText.length() > 4) {
								strText = strText.substring(4);
							}
							float dateWidth = mPaint.measureText(strText);
							float left = mChartLeft + (float) (mDataCount * mPointSpacing)
									* (5 - 1 - i) + 2;
							PbViewTools.DrawText(canvas, strText, (int) left, (int) (dateWidth + left),
									mChartBottomY, 0, mPaint);
						}
					}	
				}
			} else {
				if (mDataCount > 1) {
					String strText;
					// Each trade field gets one start label and one end label. The end label is
					// placed minute * mPointSpacing after the start label and gets a trailing
					// slash except on the last field, so neighbouring sessions read as start/end
					// pairs.
					byte dateCount = mStockRecord.TradeFields;
					float left = mChartLeft;
					
					for(int i = 0; i < dateCount; i++) {
						mPaint.setTextSize(mFontSize);
						mPaint.setColor(Color.GRAY);
						mPaint.setStrokeWidth(1);
						mPaint.setTextAlign(Align.CENTER);
						strText = PbSTD.getTimeSringhhmm(mStockRecord.Start[i]);
						int minute = PbSTD.getMinutes(mStockRecord.Start[i], mStockRecord.End[i]);
											
						float dateWidth = mPaint.measureText(strText);
						// For the first field, left moves by one slash width; after that it also
						// moves by the start label's width, because left was last set to the
						// previous end label's position.
						left += i==0?mPaint.measureText("/"):mPaint.measureText("/")+dateWidth;								
						PbViewTools.DrawText(canvas, strText, (int) left, (int) (left + dateWidth), mChartBottomY, 0, mPaint);
						// 11:00-14:30/14:30-16:30
                        strText = PbSTD.getTimeSringhhmm(mStockRecord.End[i]);
						strText = i==dateCount-1?strText:strText+"/";
						dateWidth = mPaint.measureText(strText);
						left = left + (float) (minute * mPointSpacing) - dateWidth - 1;
						PbViewTools.DrawText(canvas, strText, (int) left, (int) (dateWidth + left), mChartBottomY, 0, mPaint);
					}
					
					// mTimeTickSpacing is assigned further down this method, so these two centred
					// labels use the value from the previous draw and are skipped on the first
					// draw, while it is still 0.
					if (dateCount == 1 && mTimeTickSpacing > 0) {
						left = mChartLeft;
						for (int i = 1; i <= 2; i++) {
							mPaint.setTextSize(mFontSize);
							mPaint.setColor(Color.GRAY);
							mPaint.setStrokeWidth(1);
							mPaint.setTextAlign(Align.CENTER);
							strText = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(mStockRecord.Start[0], mTimeTickSpacing * i));
							float dateWidth = mPaint.measureText(strText);
							left = left + (float) (mTimeTickSpacing * mPointSpacing) - 1;
							
							float offset = dateWidth / 2;
							PbViewTools.DrawText(canvas, strText, (int) (left - offset), (int) (offset + left), mChartBottomY, 0, mPaint);
						}
					}
				}
			}
			
			
			// 分时线
			mRecordCount = mTrendRecords.size();
			// An empty intraday list skips every line and every scale label, even in five-day
			// mode.
			if (mRecordCount > 0) {
				if (mFiveDayMode) {
					int dayNum = mTrendRecordGroups.size();
					if (dayNum > 0) {
						double left = mChartLeft + mPointSpacing * mDataCount
								* (5 - dayNum);
						// Points start after the empty slots on the left. A zero price drops to
						// mChartBottomY instead of repeating the last price, so blank padding days
						// run along the bottom edge.
						int recordCount = mFiveDayTrendRecords.size();

						Path path = new Path();
						// linePath starts on the bottom edge, follows the price points and is
						// closed down to the bottom at the last x, giving the filled area under
						// the line.
						Path linePath = new Path();
						
						int basePrice = mBasePrice;
						for (int i = 0; i < recordCount; i++) {
							PbTrendRecord record = mFiveDayTrendRecords.get(i);
							if (record == null) {
								continue;
							}

							double top = 0;
							if (record.now == 0) {
								top = mChartBottomY;
							} else {
								top = mChartMidY - (record.now - basePrice)
										* mPriceScale;
							}

							if (i == 0) {
								path.moveTo((float) left, (float) top);
								linePath.moveTo((float) left, (float) mChartBottomY);
							} else {
								left += mPointSpacing;
								path.lineTo((float) left, (float) top);
								linePath.lineTo((float) left, (float) top);
							}
						}
						linePath.lineTo((float) left, (float) mChartBottomY);
						mLinePaint.setAntiAlias(true);
						mLinePaint.setPathEffect(null);
						mLinePaint.setStyle(Style.STROKE);
						mLinePaint.setStrokeWidth(2.5f);
						mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
						canvas.drawPath(path, mLinePaint);
						
						mLinePaint.setAntiAlias(true);
						mLinePaint.setPathEffect(null);
						mLinePaint.setStyle(Style.FILL);
						mLinePaint.setStrokeWidth(2.5f);
						mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_FILLED_NEW);
						canvas.drawPath(linePath, mLinePaint);
					}
				} else {
					double left = mChartLeft;

					Path path = new Path();
					Path linePath = new Path();
					int basePrice = mBasePrice;
					// A zero price repeats the last non-zero price, starting from mBasePrice, so
					// gaps stay flat. y = mChartMidY - (price - mBasePrice) * mPriceScale; with
					// mid 95, scale 3 and base 1000, a price of 990 maps to y 125.
					int newPrice = mBasePrice;
					for (int i = 0; i < mRecordCount; i++) {
						PbTrendRecord record = mTrendRecords.get(i);
						if (record == null) {
							continue;
						}

						if (record.now != 0) {
							newPrice = record.now;
						}
						double top = mChartMidY - (newPrice - basePrice)
								* mPriceScale;
						if (i == 0) {
							path.moveTo((float) left, (float) top);
							linePath.moveTo((float) mChartLeft,
									(float) mChartBottomY);
						} else {
							left += mPointSpacing;
							path.lineTo((float) left, (float) top);
							linePath.lineTo((float) left, (float) top);
						}
					}
					linePath.lineTo((float) left, (float) mChartBottomY);
					mLinePaint.setAntiAlias(true);
					mLinePaint.setPathEffect(null);
					mLinePaint.setStyle(Style.STROKE);
					mLinePaint.setStrokeWidth(2.5f);
					mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
					canvas.drawPath(path, mLinePaint);

					mLinePaint.setAntiAlias(true);
					mLinePaint.setPathEffect(null);
					mLinePaint.setStyle(Style.FILL);
					mLinePaint.setStrokeWidth(2.5f);
					mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_FILLED_NEW);
					canvas.drawPath(linePath, mLinePaint);
				}
				
				// 对比分时线
				if (mShowCompare) {
					// An empty compare list, or a missing compare record or quote, returns from
					// drawTrendLine and so also skips the dashed grid, the average line and the
					// scale labels.
					mStockDataCount = mCompareTrendRecords.size();
					if (mStockDataCount <= 0) {
						PbLog.e(TAG, "mStockDataNum <= 0");
						return;
					}
					if (mCompareStockRecord == null) {
						return;
					}
					mLinePaint.setAntiAlias(true);
					mLinePaint.setPathEffect(null);
					mLinePaint.setStyle(Style.STROKE);
					mLinePaint.setStrokeWidth(2f);
					mLinePaint.setColor(Color.LTGRAY);
					double left = mChartLeft;
					
					Path path = new Path();
					
					if (mCompareStockRecord.HQRecord == null) {
						return;
					}
					
					int lastClose = mCompareStockRecord.HQRecord.getnLastClose();
					int newPrice = lastClose;
					
					for(int i = 0; i < mStockDataCount; i++) {
						PbTrendRecord record = mCompareTrendRecords.get(i);
						if (record == null) {
							continue;
						}
						
						if (record.now != 0) {
							newPrice = record.now;
						}
						
						// Each zero price repeats the previous one, starting from the compared
						// stock's last close, which sits on the middle line.
						double top = mChartMidY - (newPrice - lastClose) * mCompareScale;
						
						if (i == 0) {
							path.moveTo((float) left, (float) top);
						} else {
							left += mPointSpacing;
							path.lineTo((float) left, (float) top);
						}
					}
					
					canvas.drawPath(path, mLinePaint);
				}				
				
				// 画虚线分隔区域
				mPaint.setColor(PbColorConstants.PB_DATA_XUDIAN_NEW);
				mPaint.setStrokeWidth(0.8f);
				mPaint.setStyle(Style.STROKE);
				Path path = new Path();
				// Three dashed lines: the middle line and the quarter lines halfway to the top and
				// to the bottom. With mid 95, top 5 and bottom 185 they fall at 95, 50 and 140.
				path.moveTo(mChartLeft , mChartMidY);
				path.lineTo(mChartRight, mChartMidY);
				DashPathEffect effect = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
				mPaint.setPathEffect(effect);
				canvas.drawPath(path, mPaint);
				int y1 = (mChartMidY - mChartBottomY) / 2 + mChartBottomY;//收盘-最低价的中间值坐标位置
				path.moveTo(mChartLeft, y1);
				path.lineTo(mChartRight, y1);
				canvas.drawPath(path, mPaint);
				y1 = (mChartTop - mChartMidY) / 2 + mChartMidY;//最高-收盘价的中间值的坐标位置
				path.moveTo(mChartLeft, y1);
				path.lineTo(mChartRight, y1);
				canvas.drawPath(path, mPaint);			
				
				// 时间分隔
				int space = 0, dateCount = 0;
				if (!mFiveDayMode) {
					dateCount = mStockRecord.TradeFields;
					if (dateCount <= 0)
						dateCount = 1;
					// A separator is drawn after every trade field except the last, at the running
					// total of minutes times mPointSpacing, through both the price box and the
					// volume area. Each product is truncated to int before it is added.
					for (int i = 1; i < dateCount; i++) {
						space += (int) (PbSTD.getMinutes(
								mStockRecord.Start[i - 1],
								mStockRecord.End[i - 1]) * mPointSpacing);

						path.moveTo(mChartLeft + space, mChartTop);
						path.lineTo(mChartLeft + space, mChartBottomY);
						canvas.drawPath(path, mPaint);
						path.moveTo(mChartLeft + space, mVolumeTop);
						path.lineTo(mChartLeft + space, mClientBottom);
						canvas.drawPath(path, mPaint);
					}

					// A single-session day gets two extra ticks, each a third of its length
					// rounded down to a multiple of 30 minutes. For example, 240 minutes gives 80,
					// minus 80 % 30 = 20, so the ticks fall at 60 and 120 minutes.
					if (dateCount == 1) {
						int minute = PbSTD.getMinutes(mStockRecord.Start[0],
								mStockRecord.End[0]) / 3;
						int b = minute%30;
						if (b != 0) {
							minute -= b;
						}
						mTimeTickSpacing = minute;
						int timeTickCount = 2;
						int offset = 0;
						for (int i = 0; i < timeTickCount; i++) {
							offset += (int) (minute * mPointSpacing);

							path.moveTo(mChartLeft + offset, mChartTop);
							path.lineTo(mChartLeft + offset, mChartBottomY);
							canvas.drawPath(path, mPaint);

							path.moveTo(mChartLeft + offset, mVolumeTop);
							path.lineTo(mChartLeft + offset, mClientBottom);
							canvas.drawPath(path, mPaint);
						}
					}

					mRecordCount = mTrendRecords.size();
					if (mRecordCount <= 0) {
						return;
					}

					boolean drawAvg = false;
					// Only records before the last one are checked for a positive average. If
					// there is none, the method returns, which also skips the scale labels at its
					// end.
					for (int i = 0; i < mRecordCount - 1; i++) {
						if (mTrendRecords.get(i).average > 0) {
							drawAvg = true;
							break;
						}
					}

					if (!drawAvg) {
						return;
					}
					// 画均线
					mLinePaint.setAntiAlias(true);
					mLinePaint.setPathEffect(null);
					mLinePaint.setStyle(Style.STROKE);
					mLinePaint.setStrokeWidth(2f);
					mLinePaint.setColor(PbColorConstants.PB_COLOR_AVG_NEW);
					double left = mChartLeft;

					Path path1 = new Path();

					// The average line is measured against mBasePrice, as the price line is.
					int basePrice = mBasePrice;
					// A zero average repeats the previous one, starting from mBasePrice, as on the
					// price line.
					int newPrice = basePrice;
					for (int i = 0; i < mRecordCount; i++) {
						PbTrendRecord record = mTrendRecords.get(i);
						if (record == null) {
							continue;
						}

						if (record.average != 0) {
							newPrice = record.average;
						}

						double top = mChartMidY - (newPrice - basePrice)
								* mPriceScale;

						if (i == 0) {
							path1.moveTo((float) left, (float) top);
						} else {
							left += mPointSpacing;
							path1.lineTo((float) left, (float) top);
						}
					}
					canvas.drawPath(path1, mLinePaint);
				} else {
					// Four dashed separators split the width into five equal day slots of
					// mDataCount points each.
					int space1 = 0;
					int timeTickCount = 5;
					for (int i = 1; i < timeTickCount; i++) {
						space1 = (int) (mDataCount * mPointSpacing);

						path.moveTo(mChartLeft + space1 * i, mChartTop);
						path.lineTo(mChartLeft + space1 * i, mChartBottomY);
						canvas.drawPath(path, mPaint);
						path.moveTo(mChartLeft + space1 * i, mVolumeTop);
						path.lineTo(mChartLeft + space1 * i, mClientBottom);
						canvas.drawPath(path, mPaint);
					}

					int dayNum = mTrendRecordGroups.size();
					if (dayNum > 0) {
						int recordCount = mFiveDayTrendRecords.size();
						boolean drawAvg = false;
						// As in the intraday branch, returning here when no average is positive
						// also skips the scale labels.
						for (int i = 0; i < recordCount; i++) {
							if (mFiveDayTrendRecords.get(i).average > 0) {
								drawAvg = true;
								break;
							}
						}

						if (!drawAvg) {
							return;
						}

						mLinePaint.setAntiAlias(true);
						mLinePaint.setPathEffect(null);
						mLinePaint.setStyle(Style.STROKE);
						mLinePaint.setStrokeWidth(2f);
						mLinePaint.setColor(PbColorConstants.PB_COLOR_AVG_NEW);
						double left = mChartLeft + mPointSpacing * mDataCount
								* (5 - dayNum);
						Path path1 = new Path();
						int basePrice = mBasePrice;
						for (int i = 0; i < recordCount; i++) {
							PbTrendRecord record = mFiveDayTrendRecords.get(i);
							if (record == null) {
								continue;
							}

							double top = 0.0d;
							// A zero average drops to the bottom edge, like a zero price on the
							// five-day price line.
							if (record.average == 0) {
								top = mChartBottomY;
							} else {
								top = mChartMidY - (record.average - basePrice)
										* mPriceScale;
							}
							if (i == 0) {
								path1.moveTo((float) left, (float) top);
							} else {
								left += mPointSpacing;
								path1.lineTo((float) left, (float) top);
							}
						}
						canvas.drawPath(path1, mLinePaint);
					}
				}

				// The left labels show prices at the five grid levels around getnLastClear; the
				// right labels show the matching changes. The lowest price label uses
				// DrawPrice_ZQ_Out and sits one font height above the bottom of the price box.
				mPaint.setTextSize(mFontSize);
				mPaint.setAntiAlias(true);
				mPaint.setStyle(Style.FILL_AND_STROKE);
				mPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
				mPaint.setPathEffect(null);
	            mPaint.setShader(null);
	            mPaint.setTextAlign(Align.LEFT);
				mPaint.setStrokeWidth(0.5f);
				// 画中价格
				int y;
				y = mChartMidY;
				PbViewTools.DrawPrice_ZQ_Inside(canvas, mChartLeft + mTextPadding, y,
						mStockRecord.HQRecord.getnLastClear(), 1,
						mStockRecord.HQRecord.getnLastClear(),
						mStockRecord.PriceDecimal, mStockRecord.PriceRate,
						mPaint, false);
				// 画上两个价格
				y = (int) (mChartMidY - mSectionHeight);
				PbViewTools.DrawPrice_ZQ_Inside(canvas, mChartLeft + mTextPadding, y,
						mStockRecord.HQRecord.getnLastClear() + mPriceStep, 1,
						mBasePrice, mStockRecord.PriceDecimal,
						mStockRecord.PriceRate, mPaint, false);
				y = (int) (y - mSectionHeight);
				PbViewTools.DrawPrice_ZQ_Inside(canvas, mChartLeft + mTextPadding, y,
						mStockRecord.HQRecord.getnLastClear() + mPriceStep*2, 1,
						mStockRecord.HQRecord.getnLastClear(),
						mStockRecord.PriceDecimal, mStockRecord.PriceRate,
						mPaint, false);
				// 画下两个价格
				y = (int) (mChartMidY + mSectionHeight);
				PbViewTools.DrawPrice_ZQ_Inside(canvas, mChartLeft + mTextPadding, y,
						mStockRecord.HQRecord.getnLastClear() - mPriceStep, 1,
						mBasePrice, mStockRecord.PriceDecimal,
						mStockRecord.PriceRate, mPaint, false);
				y = (int) (mChartMidY + (int) mSectionHeight - mFontHeight + mSectionHeight);
				PbViewTools.DrawPrice_ZQ_Out(canvas, mChartLeft - 2, y, mStockRecord.HQRecord.getnLastClear() - mPriceStep*2, 1, mStockRecord.HQRecord.getnLastClear(), mStockRecord.PriceDecimal, mStockRecord.PriceRate, mPaint, false);

				mPaint.setTextSize(mFontSize);
				// 画中涨跌幅
				int percent = 0, x;
				y = mChartMidY;
				// The change values passed in are price differences (0, ±mPriceStep,
				// ±2*mPriceStep) together with getnLastClear. The lower two labels use the same y
				// positions as their price labels.
				x = mChartRight - mTextPadding;
				PbViewTools.DrawZDF_ZQ_Inside(canvas, x, y, percent, 1,
						mStockRecord.HQRecord.getnLastClear(), true, true, mPaint,
						false);
				// 上两个涨跌幅
				percent = mPriceStep;
				y = (int) (mChartMidY - mSectionHeight);
				PbViewTools.DrawZDF_ZQ_Inside(canvas, x, y, percent, 1,
						mStockRecord.HQRecord.getnLastClear(), true, true, mPaint,
						false);
				y = (int) (y - mSectionHeight);
				PbViewTools.DrawZDF_ZQ_Inside(canvas, x, y, percent*2, 1,
						mStockRecord.HQRecord.getnLastClear(), true, true, mPaint,
						false);
				// 下两个涨跌幅
				y = (int) (mChartMidY + (int) mSectionHeight - mFontHeight + mSectionHeight);
				PbViewTools.DrawZDF_ZQ_Inside(canvas, x, y, -percent * 2, 1,
						mStockRecord.HQRecord.getnLastClear(), true, true, mPaint,
						false);
				y = (int) (mChartMidY + mSectionHeight);
				PbViewTools.DrawZDF_ZQ_Inside(canvas, x, y, -percent, 1,
						mStockRecord.HQRecord.getnLastClear(), true, true, mPaint,
						false);
			} else {
				PbLog.e(TAG, "mDataNum <= 0");
			}
		}
		
		/**
		 * Depends on mRecordCount as left by drawTrendLine. The largest volume fills the full
		 * two-section height, and every bar is drawn upward from mClientBottom - 1.
		 */
		protected void drawVolume(Canvas canvas) {
			if (mRecordCount <= 0 || mStockRecord == null) {
				PbLog.e(TAG, "mDataNum <= 0");
				return;
			}

			long maxVolume = 0;
			
			if (mFiveDayMode) {
				int dayNum = mTrendRecordGroups.size();
				for (int i = 0; i < dayNum; i++) {
					ArrayList<PbTrendRecord> records = mTrendRecordGroups.get(i);
					if(records != null) {
						for (int j = 0; j < records.size(); j++){
							PbTrendRecord record = records.get(j);
							if (record == null) {
								continue;
							}
							maxVolume = (long) Math.max(record.volume, maxVolume);
						}
					}
				}				
			} else {
				for (int i = 0; i < mRecordCount; i++) {
					PbTrendRecord record = mTrendRecords.get(i);
					if (record == null) {
						continue;
					}
					
					maxVolume = (long) Math.max(record.volume, maxVolume);
				}
			}
			mPaint.setStyle(Style.FILL_AND_STROKE);
			mPaint.setColor(PbColorConstants.PB_DETAIL_PRICE_ALL);
			mPaint.setTextSize(mFontSize);
			mPaint.setTextAlign(Align.LEFT);
			mPaint.setAntiAlias(true);
			mPaint.setPathEffect(null);
            mPaint.setShader(null);
			mPaint.setStrokeWidth(0.5f);
			
			// The largest volume is printed at the top of the volume area and "0" just above its
			// bottom.
			String strText = PbViewTools.getStringByVolume(maxVolume, mStockRecord.MarketID, mStockRecord.VolUnit, 6, false, false);
			int width = (int) (mPaint.measureText(strText));
			PbViewTools.DrawText(canvas, strText, mChartLeft, mChartLeft + width,
					mVolumeTop, 0, mPaint);
			width = (int) (mPaint.measureText("0"));
			PbViewTools.DrawText(canvas, "0", mChartLeft, mChartLeft+width, mClientBottom - mFontHeight, 0, mPaint);		
			
			double scale = 0.0d;	
			if (maxVolume > 0) {
				// For example, 90 px and a maxVolume of 9000 give 0.01 px per unit, so a volume of
				// 4500 draws a bar from y 300 - 1 - 45 = 254 down to 299.
				scale = (mSectionHeight * 2) / (double) maxVolume;
			}
			
			mLinePaint.setAntiAlias(true);
			mLinePaint.setStyle(Style.STROKE);
			mLinePaint.setPathEffect(null);
			float volumeHeight;
			int goUpColor, fallColor;
			goUpColor = PbColorConstants.PB_DETAIL_PRICE_UP_ALL_RED;
			fallColor = PbColorConstants.PB_DETAIL_PRICE_DOWN_ALL_GREEN;
					
			double left = 0;
			
			if (mFiveDayMode) {
				int dayNum = mTrendRecordGroups.size();
				for (int i = 0; i < dayNum; i++) {
					// Each day starts at the left of slot 4 - i, so group 0 is rightmost, as with
					// the date labels. With mDataCount 241 and spacing 0.8, group 0 starts at
					// mChartLeft + 771.2 + 1.
					left = mChartLeft
							+ (mPointSpacing * mDataCount * (5 - 1 - i)) + 1;
					ArrayList<PbTrendRecord> records = mTrendRecordGroups
							.get(i);
					if (null != records) {
						for (int j = 0; j < records.size(); j++) {
							// Bar colour: the first bar compares its price with nOpenPrice, later
							// bars compare with the previous record's price. Higher uses
							// goUpColor, lower uses fallColor and equal uses the trend line
							// colour.
							if (j == 0) {
								if (records.get(0).now > mStockRecord.HQRecord.nOpenPrice) {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(goUpColor);
								} else if (records.get(0).now < mStockRecord.HQRecord.nOpenPrice) {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(fallColor);
								} else {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
								}
							} else {
								if (records.get(j).now > records.get(j - 1).now) {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(goUpColor);
								} else if (records.get(j).now < records.get(j - 1).now) {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(fallColor);
								} else {
									mLinePaint.setStrokeWidth(2f);
									mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
								}
							}

							PbTrendRecord record = records.get(j);
							if (record == null) {
								continue;
							}

							volumeHeight = (float) (mClientBottom - 1 - record.volume
									* scale);

							if (volumeHeight < mVolumeTop) {
								volumeHeight = mVolumeTop;
							}
							// 超过下边界，不绘制
							if (volumeHeight >= mVolumeTop
									&& volumeHeight < mClientBottom) {
								canvas.drawLine((float) left,
										volumeHeight, (float) left,
										(float) (mClientBottom - 1), mLinePaint);
							}

							left += mPointSpacing;
						}
					}
				}
			} else {
				left = mChartLeft + 1;
				for(int i = 0; i < mRecordCount; i++) {
					if (i == 0) {
						if (mTrendRecords.get(0).now > mStockRecord.HQRecord.nOpenPrice) {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(goUpColor);
						} else if (mTrendRecords.get(0).now < mStockRecord.HQRecord.nOpenPrice) {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(fallColor);
						} else {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
						}
					} else {
						if (mTrendRecords.get(i).now > mTrendRecords.get(i-1).now) {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(goUpColor);
						} else if (mTrendRecords.get(i).now < mTrendRecords.get(i-1).now) {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(fallColor);
						} else {
							mLinePaint.setStrokeWidth(2f);
							mLinePaint.setColor(PbColorConstants.PB_COLOR_TREND_NEW);
						}
					}	
					
					PbTrendRecord record = mTrendRecords.get(i);
					if (record == null) {
						continue;
					}					
					volumeHeight = (float) (mClientBottom - 1 - record.volume * scale);
					
					if (volumeHeight < mVolumeTop) {
						volumeHeight = mVolumeTop;
					}
					// 超过下边界，不绘制
					if (volumeHeight >= mVolumeTop && volumeHeight < mClientBottom) {
						canvas.drawLine((float) left, volumeHeight,
								(float) left, (float) (mClientBottom - 1),
								mLinePaint);
					}

					left += mPointSpacing;
				}
			}
		}
		
		/**
		 * Plots each record's ccl as a line in the upper half of the volume area. The smallest
		 * positive ccl sits on mClientBottom - mSectionHeight and the largest on mVolumeTop. Zero
		 * values do not count toward the minimum; after a positive value has been seen they repeat
		 * it, and before that the line stays on the baseline.
		 */
		protected void drawCCL(Canvas canvas) {
			if (mRecordCount <= 0 || mStockRecord == null) {
				PbLog.e(TAG, "mDataNum <= 0");
				return;
			}

			if (PbLandScapeTrendLineView.this.mFiveDayMode) {
				long maxVolume = 0, minVolume = 0;
				int dayNum = mTrendRecordGroups.size();
				for (int i = 0; i < dayNum; i++) {
					ArrayList<PbTrendRecord> records = mTrendRecordGroups
							.get(i);
					if (records != null) {
						for (int j = 0; j < records.size(); j++) {
							PbTrendRecord record = records.get(j);
							if (record == null) {
								continue;
							}
							maxVolume = (long) Math.max(record.ccl, maxVolume);

							if (record.ccl > 0) {
								minVolume = (long) (minVolume > 0 ? Math.min(
										record.ccl, minVolume) : record.ccl);
							}
						}
					}
				}

				// Equal bounds, all-zero data included, widen the range by 100 so the division
				// below never divides by zero.
				if (maxVolume <= minVolume) {
					maxVolume = 100 + minVolume;
				}

				double scale = 0.0d;
				if (maxVolume > 0) {
					// For example, a minimum of 1000, a maximum of 1200 and a 45 px section give
					// 0.225 px per unit, so a ccl of 1100 lies 22.5 px above the baseline.
					scale = mSectionHeight / (maxVolume - minVolume);
				}

				float volumeHeight;
				int lineColor;
				lineColor = PbColorConstants.COLOR_CCL_NEW;

				mLinePaint.setAntiAlias(true);
				mLinePaint.setStyle(Style.STROKE);
				mLinePaint.setPathEffect(null);
				mLinePaint.setStrokeWidth(2f);
				mLinePaint.setColor(lineColor);

				// The line starts after the empty day slots on the left, the same x offset as the
				// five-day price line.
				double left = mChartLeft + mPointSpacing * mDataCount
						* (5 - dayNum) + 1;
				Path path = new Path();
				double ccl = 0;
				for (int i = 0; i < mFiveDayTrendRecords.size(); i++) {
					PbTrendRecord record = mFiveDayTrendRecords.get(i);
					if (record == null) {
						continue;
					}
					if (record.ccl > 0) {
						ccl = record.ccl;
					}
					volumeHeight = (float) (mClientBottom - mSectionHeight);

					if (ccl > 0) {
						volumeHeight = (float) (mClientBottom - mSectionHeight - (ccl - minVolume) * scale);
					}
					if (i == 0) {
						path.moveTo((float) left, volumeHeight);
					} else {
						path.lineTo((float) left, volumeHeight);
					}
					left += mPointSpacing;
				}
				canvas.drawPath(path, mLinePaint);
			} else {
				long maxVolume = 0, minVolume = 0;
				for (int i = 0; i < mRecordCount; i++) {
					PbTrendRecord record = mTrendRecords.get(i);
					if (record == null) {
						continue;
					}
					maxVolume = (long) Math.max(record.ccl, maxVolume);

					if (record.ccl > 0) {
						minVolume = (long) (minVolume > 0 ? Math.min(record.ccl,
								minVolume) : record.ccl);
					}

				}

				if (maxVolume <= minVolume) {
					maxVolume = 100 + minVolume;
				}

				double scale = 0.0d;
				if (maxVolume > 0) {
					scale = mSectionHeight / (maxVolume - minVolume);
				}

				float volumeHeight;
				int lineColor;
				lineColor = PbColorConstants.COLOR_CCL_NEW;

				mLinePaint.setAntiAlias(true);
				mLinePaint.setStyle(Style.STROKE);
				mLinePaint.setPathEffect(null);
				mLinePaint.setStrokeWidth(2f);
				mLinePaint.setColor(lineColor);

				double left = mChartLeft + 1;
				Path path = new Path();
				double ccl = 0;
				for (int i = 0; i < mRecordCount; i++) {
					PbTrendRecord record = mTrendRecords.get(i);
					if (record == null) {
						continue;
					}

					if (record.ccl > 0) {
						ccl = record.ccl;
					}
					volumeHeight = (float) (mClientBottom - mSectionHeight);

					if (ccl > 0) {
						volumeHeight = (float) (mClientBottom - mSectionHeight - (ccl - minVolume) * scale);
					}
					if (i == 0) {
						path.moveTo((float) left, volumeHeight);
					} else {
						path.lineTo((float) left, volumeHeight);
					}
					left += mPointSpacing;
				}
				canvas.drawPath(path, mLinePaint);
			}
		}
		/**
		 * Maps the finger x to a record index and then moves mTouchY to the y of that record's
		 * price, so the horizontal line snaps to the chart instead of following the finger.
		 * Touches outside the price box only hide the crosshair, and only on ACTION_UP.
		 */
		public void onLongPressLine(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
			mTouchY = y;
			
			if (x > mChartLeft && x < mChartRight) {
				if (mFiveDayMode) {
					// The index is shifted back by the empty left slots. For example, 3 groups,
					// mDataCount 241 and a finger 200 points in give 200 - 482 = -282, which is
					// out of range and selects the last record.
					double index = (x - mChartLeft) / mPointSpacing - mDataCount * (5 - mTrendRecordGroups.size());
					if (mFiveDayTrendRecords != null) {
						int count = mFiveDayTrendRecords.size();
						if (index >= 0 && index < count) {
							mSelectedIndex = (int) index;
						} else {
							// An empty list sets -1 here; the check below skips it and PopupInfo
							// then clears the flag.
							mSelectedIndex = count - 1;
						}

						if (mSelectedIndex >= 0
								&& mSelectedIndex < mFiveDayTrendRecords
										.size()) {
							PbTrendRecord record = mFiveDayTrendRecords.get(mSelectedIndex);
							if (record != null) {
								int basePrice = PbDataTools.getLastBasePrice(mStockRecord);
								// A record without a price is placed on the middle line. This
								// branch takes the base from getLastBasePrice; the intraday branch
								// uses getnLastClear.
								int price = record.now == 0 ? basePrice : record.now;
								mTouchY = (int) (mChartMidY - (price - basePrice) * mPriceScale);
							}
						}
					}
				} else {
					double index = (x - mChartLeft) / mPointSpacing;
					if (index >= 0 && index < mRecordCount) {
						mSelectedIndex = (int) index;
					} else {
						mSelectedIndex = mRecordCount - 1;
					}

					if (mTrendRecords != null && mSelectedIndex >= 0
							&& mSelectedIndex < mTrendRecords.size()) {
						PbTrendRecord record = mTrendRecords.get(mSelectedIndex);
						if (record != null) {
							int basePrice = mStockRecord.HQRecord.getnLastClear();
							int price = record.now == 0 ? basePrice : record.now;
							mTouchY = (int) (mChartMidY - (price - basePrice) * mPriceScale);
						}
					}
				}

				PopupInfo();
				invalidate();
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DismissInfo(false);
					invalidate();
				}
			}
		}
		
		/**
		 * Acts only on ACTION_MOVE. Unlike onLongPressLine, it accepts x anywhere within the
		 * client width and maps an index below 0 to the first record rather than the last, so
		 * dragging past the left edge pins the crosshair to the start.
		 */
		public void onMoveLine(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			mTouchY = y;		
			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (x > mClientLeft && x < mClientRight) {
					if (mFiveDayMode) {
						double index = (x - mChartLeft) / mPointSpacing - mDataCount * (5 - mTrendRecordGroups.size());
						if (mFiveDayTrendRecords != null) {
							int count = mFiveDayTrendRecords.size();
							if (index >= 0 && index < count) {
								mSelectedIndex = (int) index;
							} else if (index < 0) {
								mSelectedIndex = 0;
							} else {
								mSelectedIndex = count - 1;
							}

							if (mSelectedIndex >= 0	&& mSelectedIndex < mFiveDayTrendRecords.size()) {
								PbTrendRecord record = mFiveDayTrendRecords.get(mSelectedIndex);
								if (record != null) {
									int basePrice = PbDataTools.getLastBasePrice(mStockRecord);
									int price = record.now == 0 ? basePrice : record.now;
									mTouchY = (int) (mChartMidY - (price - basePrice) * mPriceScale);
								}
							}
						}
					} else {
						double index = (x - mChartLeft) / mPointSpacing;
						if (index >= 0 && index < mRecordCount) {
							mSelectedIndex = (int) index;
						} else if (index < 0) {
							mSelectedIndex = 0;
						} else {
							mSelectedIndex = mRecordCount - 1;
						}

						if (mTrendRecords != null && mSelectedIndex >= 0
								&& mSelectedIndex < mTrendRecords.size()) {
							PbTrendRecord record = mTrendRecords.get(mSelectedIndex);
							if (record != null) {
								int basePrice = mStockRecord.HQRecord.getnLastClear();
								int price = record.now == 0 ? basePrice : record.now;
								mTouchY = (int) (mChartMidY - (price - basePrice) * mPriceScale);
							}
						}
					}

					PopupInfo();
					invalidate();
				} else {
					// Dragging outside the client width hides the crosshair.
					DismissInfo(false);
					invalidate();
				}
			}
		}
		
		/**
		 * On ACTION_UP every branch ends with mPopinfoFlag false and a redraw; the region tests
		 * only decide whether DismissInfo is called. The y shift by mTrendLineTop affects only
		 * those tests.
		 */
		public void onTouchLine(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			y -= mTrendLineTop;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (x > mChartLeft && x < mChartRight && y > mChartTop && y < mChartBottomY) {
					if (mPopinfoFlag) {
						DismissInfo(false);
					}
					invalidate();
				} else if (x > mChartLeft && x < mChartRight && y > mVolumeTop && y < mClientBottom) {
					if (mPopinfoFlag) {
						DismissInfo(false);
					}
					invalidate();
				} else {
					DismissInfo(false);
					invalidate();
				}
			}
		}
		
		/**
		 * Half a font height above the price box, where a caller can place content aligned with
		 * the chart's top edge.
		 */
		public int getLineTop() {
			return mChartTop - mFontHeight / 2;
		}

		public int getClientHalfWidth() {
			return (mClientRect.right - mClientRect.left) / 2;
		}

	}
	
	
	
	/**
	 * Only stores the flags; the new mode takes effect once calculateLayout runs, through
	 * updateAllView or a layout change.
	 */
	public void setParams(boolean fiveDayMode, boolean isCompare) {
		mFiveDayMode = fiveDayMode;
		mShowCompare = isCompare;
	}
	
	/**
	 * mFiveDayTrendRecords is the only list created here. The other lists come from PbGlobalData
	 * getters and are not reassigned anywhere in this class.
	 */
	private  void initData(Context context) {
		mMyApp = PbGlobalData.getInstance();
		mScreenSize = PbViewTools.getScreenSize(context);
		mDealRecords = mMyApp.getLandDealDataArray();
		mTrendRecords = mMyApp.getLandTrendDataArray();
		mFiveDayTrendRecords = new ArrayList<PbTrendRecord>();
		mTrendDates = mMyApp.getTrendDateFive();
		mCompareTrendRecords = mMyApp.getTrendStockDataArray();
		mTrendRecordGroups = mMyApp.getTrendDataArrayFive();	
	}
	
	/**
	 * With mShowRight, the chart takes four fifths of the screen width and the right panel one
	 * fifth, and the panel is given a width 5 px narrower. Otherwise the chart fills the parent
	 * and no panel exists.
	 */
	private  void initViews(Context context) {
		FrameLayout parentLayout = new FrameLayout(context);
		LinearLayout headLayout = new LinearLayout(context);
		headLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout emptyLayout = new LinearLayout(context);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		mTrendView = new TrendView(context);
		emptyLayout.addView(mTrendView);		
		if (mShowRight) {
			headLayout.addView(emptyLayout, new FrameLayout.LayoutParams(
					mScreenSize.widthPixels * 4 / 5,
					LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams rightPanelLayoutParams = new FrameLayout.LayoutParams(
					mScreenSize.widthPixels * 1 / 5,
					LayoutParams.MATCH_PARENT);
			mRightPanel = new Pb_Ctrl_Trend_RightPanel(context,mScreenSize.widthPixels * 1 / 5 - 5);
			headLayout.addView(mRightPanel, rightPanelLayoutParams);
		} else {
			headLayout.addView(emptyLayout, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		
		parentLayout.addView(headLayout);
		addView(parentLayout);
	}
	
	
	public void setTrendLineTop(int trendLineTop)
	{
		mTrendLineTop = trendLineTop;
	}
	
	/**
	 * With a stock set, mDataCount becomes the total minutes plus one; two 120-minute trade fields
	 * give 241, and a zero total falls back to 241. Nothing is redrawn here, so updateAllView must
	 * follow.
	 */
	public void updateData(PbStockRecord stockRecord, PbStockRecord compareStockRecord) {
		mStockRecord = stockRecord;
		mCompareStockRecord = compareStockRecord;
		
		if (mStockRecord != null) {
			mDataCount = 0;
			for (int i = 0; i < mStockRecord.TradeFields; i++) {
				mDataCount += PbSTD.getMinutes(mStockRecord.Start[i],
						mStockRecord.End[i]);
			}
		}
		mDataCount = mDataCount > 0 ? mDataCount + 1 : 241;
		mBasePrice = PbDataTools.getLastBasePrice(mStockRecord);//获取基准价格
	}
	
	public void onTouchLine(MotionEvent event) {
		mTrendView.onTouchLine(event);
	}
	
	public void onLongPressLine(MotionEvent event) {
		mTrendView.onLongPressLine(event);
	}
	
	public void onMoveLine(MotionEvent event) {
		mTrendView.onMoveLine(event);
	}
	
	/**
	 * Uses 5 as the count handed to the right panel.
	 */
	public void updateAllView() {
		updateAllView(5);
		
	}
	public void updateAllView(int count) {
		if (null != mTrendView) {
			mTrendView.updateAllView();
		}
		if (mShowRight) {
			if (null != mRightPanel) {
				mRightPanel.updateData(mStockRecord, mDealRecords,count);
			}
		}
		// Running PopupInfo again after new data rechecks mSelectedIndex against the current list
		// and clears the flag when it no longer fits. The redraw already requested by
		// TrendView.updateAllView shows the result.
		if (mPopinfoFlag) {
			PopupInfo();
		}		
	}
	
	/**
	 * The flag is cleared in every case, but the chart is only invalidated when isRedraw is true;
	 * the touch handlers pass false and invalidate themselves.
	 */
	public void DismissInfo(boolean isRedraw) {
		mPopinfoFlag = false;
		if (isRedraw) {
			if (mTrendView != null) {
				mTrendView.invalidate();
			}
		}
	}

	/**
	 * The index refers to whichever list getCurrentTrendArray returns for the current mode.
	 */
	public int getCurrentSelectIndex() {
		return mSelectedIndex;
	}

	public ArrayList<PbTrendRecord> getCurrentTrendArray() {
		if (mFiveDayMode)
			return mFiveDayTrendRecords;
		return mTrendRecords;
	}

	
	
	
	/**
	 * Sets mPopinfoFlag only when mSelectedIndex is valid for the current mode's list and a stock
	 * is set, and clears it otherwise. It never invalidates; callers redraw.
	 */
	public void PopupInfo()
	{
		if(mFiveDayMode)
		{
			if(mSelectedIndex < 0 || mSelectedIndex >= mFiveDayTrendRecords.size())
			{
				PbLog.d(TAG, "PopupInfo--->DismissInfo");
				DismissInfo(false);
				return;
			}
		}
		else	
		{
			if(mSelectedIndex < 0 || mSelectedIndex >= mTrendRecords.size())
			{
				PbLog.d(TAG, "PopupInfo--->DismissInfo");
				DismissInfo(false);
				return;
			}
		}
		
		if(mStockRecord == null)
		{
			DismissInfo(false);
			return;
		} 
		mPopinfoFlag	= true;			
	}
	/**
	 * Changes only whether updateAllView feeds the right panel; the layout, and whether the panel
	 * exists, were fixed at construction.
	 */
	public void setShowRight(boolean showRight)
	{
		mShowRight = showRight;
	}
	/**
	 * Requires mRightPanel, which exists only when the view was built with isLandScreen true.
	 */
	public void goneFive()
	{
		mRightPanel.goneFive();
	}
	/**
	 * Null data is ignored. Like goneFive, this needs a right panel built at construction.
	 */
	public void setWuDangNum(PbStockRecord data)
	{
		if (null != data) {
			mRightPanel.setWuDangNum(data);
		}
	}
	

}
