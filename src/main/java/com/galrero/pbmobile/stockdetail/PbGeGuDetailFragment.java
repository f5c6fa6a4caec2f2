/*
 * Shows one contract's live quote detail: a header of price fields, a chart area that switches
 * between the day's trend, a five-day trend and K-lines of several periods, and a bottom area with
 * ticks, an order-book panel, announcements and an F10 web page. Each request to the HQ service
 * stores its returned request number in a slot of mRequestCode. The handler routes each response
 * by comparing requestNO and functionNO with those slots and fills lists taken from PbGlobalData.
 * Pushed quotes (message 1002) replace stockRecord and patch the last bar or point of the active
 * series through the setOptionDataFor methods. Some minute periods are built by merging today's
 * trend points with history bars, and klineLoadFlags records when both parts have arrived. Touches
 * on the chart frame drive scrolling, pinch zoom and the long-press cross line of the K-line view,
 * and scrolling to its start asks for older history.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbDetailBottomMenuItem;
import com.galrero.pbmobile.customui.PbDetailBottomMenuWindow;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.PbGgPanKouView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The fragment is its own listener for button clicks, for both radio groups (chart periods and
 * bottom tabs), for touches on the chart frame and for bottom-menu clicks. Its own GestureDetector
 * callbacks return false; the detector built in initData uses PbGestureListener. onDismiss
 * registers the handler again after a dialog closes.
 */
public class PbGeGuDetailFragment extends PbBaseFragment implements
		DialogInterface.OnDismissListener,
		GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback{

	/**
	 * Base address for the F10 page: switchNewsTab and resetBottomViewsData append the contract's
	 * MarketCode, a slash, at most the first four characters of ContractID and ".html". The field
	 * is public, static and not final, so any code can replace it.
	 */
	public static String FTENURL = "https://f10.example/MobileF10/Futures/";

	/**
	 * Sent by requestNews and filterNews after the news lists change; the handler's case -1 then
	 * pushes newsList into newsView when the announcements tab (bottom index 2) is showing.
	 */
	protected static final int REFRESH_UI = -1;
	/**
	 * touch_mode takes these three values, plus -1 once the finger or the second pointer lifts;
	 * onTouch and PbGestureListener read it to choose between zoom, cross-line drag and horizontal
	 * scroll.
	 */
	public static final int TOUCH_MODE_LONG_PRESS = 2;
	public static final int TOUCH_MODE_SCROLL = 3;
	public static final int TOUCH_MODE_ZOOM = 1;

	private static final int TAB_STOCK_ZILIAO = 3;
	private static final int listPageSize = 10;
	private static final String LOG_TAG = "PbGeGuDetailFragment";
	//k线加载类型标识
	private final static int FLAG_KLINE_DONE = 0x01;
	private final static int FLAG_TREND_DONE = 0x10;
	/**
	 * Equals 0x11. requestHistoryKLine resets klineLoadFlags to 0, the K-line response sets 0x01
	 * and a trend merge sets 0x10; pushed quotes update minute bars only when the value is exactly
	 * 0x11.
	 */
	private final static int FLAG_KLINE_AND_TREND = FLAG_KLINE_DONE | FLAG_TREND_DONE;
	private static final int STATE_NONE = 0;
	private static final int STATE_SINGLE = 1;
	private static final int STATE_DOUBLE = 2;

	/**
	 * Static, so the value is shared by every instance of this fragment rather than kept per view.
	 */
	public static int touch_mode;

	/**
	 * With exactly one entry equal to this text, the add-self button deletes the contract from the
	 * self list directly instead of opening the bottom menu; updateView, initBottomMenu and
	 * onClick all test this same condition.
	 */
	private static final String[] bottomMenuTexts = { "删自选" };

	/**
	 * Parallel to bottomMenuTexts and bottomMenuIcons; id 100 is the delete case in
	 * onBottomMenuItemClick.
	 */
	private static final int[] bottomMenuIds = { 100 };

	private static final int[] bottomMenuIcons = {
			R.drawable.pb_detail_button_delete_btn,
	};

	private View rootView;

	private TextView nowPriceText;
	private TextView priceChangeText;
	private TextView changePercentText;

	private TextView highLabel,highValue;
	private TextView lowLabel,lowValue;
	private TextView openLabel,openValue;

	private PbAutoScaleTextView sellPriceValue,sellVolumeValue;
	private TextView sellPriceLabel;

	private PbAutoScaleTextView buyPriceValue,buyVolumeValue;
	private TextView buyPriceLabel;

	private PbAutoScaleTextView volumeValue;
	private TextView volumeLabel;

	private PbAutoScaleTextView holdValue,holdDiffValue;
	private TextView holdLabel;

	//第二区域
	private PbAutoScaleTextView todayOpenValue;
	private TextView todayOpenLabel;

	private PbAutoScaleTextView prevCloseValue;
	private TextView prevCloseLabel;

	private PbAutoScaleTextView totalVolumeValue;
	private TextView totalVolumeLabel;

	private PbAutoScaleTextView turnoverRateValue;
	private TextView turnoverRateLabel;

	// 下拉区域
	private View dropdownArea;
	private TextView innerPanLabel, outerPanLabel, totalVolumeLabelXh, currentVolumeLabel, holdLabelXh, holdDiffLabelXh;
	private TextView innerPanValue, outerPanValue, totalVolumeValueXh, currentVolumeValue, holdValueXh, holdDiffValueXh;

	//箭头
	private ImageView dropdownArrow;

	private PbOnStockDetailFragmentListener stockDetailListener;

	/**
	 * The contract shown. updateStockData copies into this object, while a pushed quote (case
	 * 1002) replaces it with a new object built from cached HQ data, so other code should not hold
	 * on to the old reference.
	 */
	private PbStockRecord stockRecord;

	/**
	 * Cleared by refreshMonitorPage when the launching intent has hideflag "1"; that runs inside
	 * bindTrendKlineViews, before bindButtons reads the flag.
	 */
	private boolean showBottomBar = true;
	// 底部按钮
	private Button buyButton, sellButton, addSelfButton , tradeButton;

	/**
	 * needKlineRequest lets only one older-history request be in flight: it is cleared when
	 * requestMoreHistory is triggered and set again when the slot-6 response is handled.
	 */
	private boolean isSelfStock,needKlineRequest = true;
	/**
	 * Mode codes: 2 the day's trend, 20 five-day trend, 3/4/5 day, week and month K-lines, 6 to 13
	 * the minute periods listed in cycleModes. setViewMode maps each to a K-line cycle and a
	 * history period.
	 */
	private int currentViewMode = 2;
	/**
	 * Which page bottomFlipper shows: 0 ticks, 1 order-book panel, 2 announcements. The F10 tab
	 * (3) hides the flipper instead and never changes this value.
	 */
	private int bottomFlipperIndex = 0;
	// 分时图 日线 .. .都是VIEW  用flipper来切换
	private ViewFlipper trendKlineFlipper, bottomFlipper;
	/**
	 * Last chosen bottom tab, including 3. It starts at 0, the tab whose view
	 * initNewsAndReportView already placed in the flipper.
	 */
	public int mViewSwitcherIndex = 0;

	/**
	 * trendDataList is the day's trend as received and patched by pushes; trendCopyList is a
	 * private copy whose second point has the first folded into it, and is the only source the
	 * minute-bar merge methods read.
	 */
	private ArrayList<PbTrendRecord> trendDataList, trendCopyList;
	// 5日
	private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
	private ArrayList<Integer> fiveDayTrendDates;

	private ArrayList<PbKLineRecord> klineRecords;
	private ArrayList<PbKLineRecord> weekKlineRecords;
	/**
	 * minKlineRecords holds the custom-period bars (modes 7, 9, 10, 12, 13) built by
	 * combineMinKLine; groupedKlineRecords holds today's bars grouped from the trend, which
	 * combineMinKLine appends to them.
	 */
	private ArrayList<PbKLineRecord> monthKlineRecords,minKlineRecords,groupedKlineRecords;
	private ArrayList<PbDealRecord> dealRecords;

	//行情类------------------
	private PbModuleObject hqModule,selfStockModule;
	private PbGlobalData globalData;

	private PbTrendLineView trendLineView;
	private PbKLineView klineView;
	private RadioButton oneMinuteRadio;

	// k线按周期
	private PbMoreKLinePopWindow moreKlinePopWindow;
	private PbKLinePopWindowAdapter klinePopAdapter;

	private FrameLayout trendKlineFrame;
	// 分时图 日线图.... 等
	private RadioButton trendRadio,fiveDayRadio,dailyKlineRadio,weeklyKlineRadio,monthlyKlineRadio;
	public RadioGroup mRgTrendKline;

	private int containerHeight;

	private View detailContainer, middleTextsView;

	private View hintView;

	private View newsSection;
	private boolean isDropdownHidden = false;
	private RelativeLayout trendLayout;

	private PbDetailBottomMenuWindow bottomMenuWindow;

	private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;

	private int bottomMenuCount;

	// 底部悬浮条
	private View bottomBar;

	// K线加载相关参数
	private int klineLoadFlags  = 0;

	/**
	 * Number of bars for today appended by the latest merge or group call.
	 * setOptionDataForMinKLine and setOptionDataFor1MinKLine compare the current period index with
	 * it to choose between adding bars and updating the last one.
	 */
	private int klineBarCount = 0;
	/**
	 * Ten ticks are requested; dealDisplayCount, one fewer, is what getGeguDealList is asked to
	 * show.
	 */
	int tickCount = 10;
	int dealDisplayCount = tickCount-1;

	/**
	 * Labels offered by the minute-period pop-up, parallel to cycleModes: position i shows
	 * cycleLabels[i] and switches to cycleModes[i]; selectTrendKlineRadio relies on the label
	 * index being mode minus 6.
	 */
	String[] cycleLabels = {
			"1分钟",
			"3分钟",
			"5分钟",
			"15分钟",
			"30分钟",
			"60分钟",
			"120分钟",
			"240分钟",
	};

	/**
	 * For example, position 2 ("5分钟") gives mode 8, which setViewMode shows with K-line cycle 4
	 * and history period 2.
	 */
	int[] cycleModes = {
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13,
	};

	private PbScrollView detailScrollView;

	private RadioGroup newsRadioGroup;

	private PbStockBaseInfoRecord stockBaseInfo;

	private PbSystemBarEngine systemBarEngine;

	private boolean isLandscapeDisabled = false;

	private WebView f10WebView ;
	private WebViewCliented f10WebClient;
	private RadioButton pankouRadio,mingxiRadio,newsRadio,ziliaoRadio;

	private PbGgPanKouView pankouView;
	private PbGgMxView mxView;
	private ArrayList<PbCJListData> dealListData;
	private PbQhDetailNewsView newsView;

	public List<PbNews> mAllNewsList;
	private ArrayList<PbNews> newsList;

	/**
	 * filterNews does nothing when asked for the current type; since this starts at 0,
	 * filterNews(0) leaves newsList as the full list requestNews filled.
	 */
	private int newsFilterType = 0;

	private GestureDetector gestureDetector;

	/**
	 * Slot use: 0 day trend, 1 quote subscription, 2 K-line history, 3 ticks, 4 base data, 5
	 * earlier-day trend, 6 older K-line history.
	 */
	public int[] mRequestCode ;

	/**
	 * Both set to 801109 in initData and sent with every HQ and self-stock request.
	 */
	private int moduleId,reservId;

	/**
	 * touchPointA is created on the first ACTION_DOWN and touchPointB on the first second-pointer
	 * down; updatePinchDistance assumes both already exist.
	 */
	private PointF touchPointA, touchPointB;

	private float startPinchDistance;
	private float currentPinchDistance;

	/**
	 * All HQ responses, pushes and module status reach the fragment through this handler, which
	 * initView also installs as mBaseHandler.
	 */
	PbHandler handler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// preHandleMessage comes from the base class; a false result drops the message before
			// any routing.
			if(!preHandleMessage(msg)) {
				return;
			}
			// 推送刷新后是否需要重绘全部K线
			boolean needUpdateAll = false;
			switch (msg.what)
			{
				case -1:
					if (bottomFlipperIndex == 2) {
						newsView.updateData(newsList);
					}
				// A complete response packet. The branches below are independent if-chains, so a
				// single packet can also match the trade check and the base-data check that follow
				// them.
				case 1000:// 从服务器收到的完整的一包数据
				{
					Bundle bundle = msg.getData();
					if (bundle == null) {
						return;
					}
					int moduleId = bundle.getInt("moduleId");
					int reservId = bundle.getInt("reservId");
					int requestNO = bundle.getInt("requestNO");
					int functionNO = bundle.getInt("functionNO");
					long errorCode = bundle.getLong("errorCode");
					int isLastPack = bundle.getInt("isLastPack");
					int size = bundle.getInt("size");
					JSONObject jSonData = (JSONObject) bundle
							.getSerializable("jData");
					// Each response is routed by comparing its requestNO with the request code
					// saved when that request was sent. Index 0 is the day's trend, 5 the five-day
					// trend, 2 the K-line, 3 the ticks, 4 the base data and 6 the older history,
					// together with the functionNO.
					if (mRequestCode[0] == requestNO
							&& functionNO == 11) {
						// 分时数据到达
						ArrayList<PbTrendRecord> trendRecords = PbHQDataManager
								.getInstance().parseHQTrendData(jSonData,
										stockRecord);
						// A null parse keeps the previous points. trendCopyList is refilled each
						// time, because the merge methods below read only the copy.
						if (trendRecords != null) {
							trendDataList.clear();
							trendDataList.addAll(trendRecords);
							trendCopyList.clear();
							trendCopyList.addAll(trendRecords);
							// The first point is folded into a new copy of the second, so
							// trendDataList's own second point is not changed. Example: first open
							// 100, high 102, low 99, volume 5; second open 101, high 103, low 100,
							// volume 7; the merged second point has open 100, high 103, low 99 and
							// volume 12. The merge methods start from index 1.
							if (trendCopyList.size() > 1) {
								PbTrendRecord firstRecord = trendCopyList.get(0);
								PbTrendRecord mergedRecord = new PbTrendRecord();
								mergedRecord.Copy(trendCopyList.get(1));
								trendCopyList.set(1, mergedRecord);
								mergedRecord.open = firstRecord.open;
								mergedRecord.high = Math.max(firstRecord.high,
										mergedRecord.high);
								mergedRecord.low = Math.min(firstRecord.low,
										mergedRecord.low);
								mergedRecord.volume = (long) (mergedRecord.volume + firstRecord.volume);
								mergedRecord.amount = (long) (firstRecord.amount + mergedRecord.amount);
							}
						}

						// Mode 2 only redraws. Minute modes merge the points into bars, and mode
						// 20 restarts the five-day chain in the else branch.
						if (currentViewMode == 2) {
							trendLineView
									.updateAllView(3);
						} else if (currentViewMode != 20) {
							// 分钟K线：由当日分时数据合成
							boolean trendMerged = true;
							// Modes 6, 8 and 11 append bars of 1, 5 and 60 points to klineRecords.
							// Modes 7, 9, 10, 12 and 13 group 3, 15, 30, 120 and 240 points, then
							// combine with history using the cycle each mode sets on the K-line
							// view (8, 6, 9, 11, 10).
							if (currentViewMode == 6) {
								mergeTrendTo1MinKLine();
							} else if (currentViewMode == 8) {
								mergeTrendTo5MinKLine();
							} else if (currentViewMode == 11) {
								mergeTrendTo60MinKLine();
							} else if (currentViewMode == 7) {
								groupTrendToKLine(3);
								combineMinKLine(8);
							} else if (currentViewMode == 9) {
								groupTrendToKLine(15);
								combineMinKLine(6);
							} else if (currentViewMode == 10) {
								groupTrendToKLine(30);
								combineMinKLine(9);
							} else if (currentViewMode == 12) {
								groupTrendToKLine(120);
								combineMinKLine(11);
							} else if (currentViewMode == 13) {
								groupTrendToKLine(240);
								combineMinKLine(10);
							} else {
								trendMerged = false;
							}
							// Day, week and month modes merge nothing, so their flag stays unset;
							// the K-line view is still redrawn below.
							if (trendMerged) {
								klineLoadFlags = klineLoadFlags | FLAG_TREND_DONE;
							}
							if (klineView != null) {
								klineView.resetKLineParam(false);
								klineView.updateData(stockRecord);
								klineView.updateAllData();
							}
						} else {
							// Five-day mode restarts its lists here. The day's trend becomes entry
							// 0, and requestFiveDayTrend(1) asks for the previous day.
							fiveDayTrendLists.clear();
							fiveDayTrendDates.clear();
							// nDate ends as the key "20" value of the last Data element, or 0 when
							// there is none; that value becomes today's date in fiveDayTrendDates.
							int nDate = 0;
							JSONArray Data = (JSONArray) jSonData.get("Data");
							if (Data != null) {
								int nNode = Data.size();
								int i;
								JSONObject tmpObject;
								for (i = 0; i < nNode; i++) {
									tmpObject = (JSONObject) Data.get(i);
									nDate = PbSTD
											.StringToInt(tmpObject
													.getAsString("20"));
								}
							}
							fiveDayTrendDates.add(nDate);

							ArrayList<PbTrendRecord> tempList = new ArrayList<PbTrendRecord>(
									trendDataList.size());
							tempList.addAll(trendDataList);
							// 保存
							fiveDayTrendLists.add(tempList);
							// Starts the chain for earlier days: each slot-5 response stores one
							// more day and asks for the next offset.
							requestFiveDayTrend(1);
							trendLineView
									.updateAllView(3);
						}
					} else if (mRequestCode[5] == requestNO
							&& functionNO == 11) {
						// Slot-5 responses that arrive after leaving five-day mode are dropped.
						if (currentViewMode == 20) {
							int nDate = 0;
							if (jSonData != null) {
								JSONArray Data = (JSONArray) jSonData.get("Data");
								if (Data != null) {
									int nNode = Data.size();
									int i;
									JSONObject tmpObject;
									for ( i = 0; i < nNode; i++) {
										tmpObject = (JSONObject) Data.get(i);
										nDate = PbSTD
												.StringToInt(tmpObject
														.getAsString("20"));
									}
								}
							}
							fiveDayTrendDates.add(nDate);

							ArrayList<PbTrendRecord> trendRecords = PbHQDataManager
									.getInstance().parseHQTrendData(jSonData,
											stockRecord);

							// While fewer than four days are stored, a failed parse becomes an
							// empty list so later days stay at their positions; after that a null
							// is stored as it is.
							if (trendRecords == null
									&& fiveDayTrendLists.size() < 4) {
								trendRecords = new ArrayList<PbTrendRecord>();
							}
							// 保存
							fiveDayTrendLists.add(trendRecords);
							int nSize = fiveDayTrendLists.size();
							// Stops at five entries. Trace: today gives size 1 and requests offset
							// 1; each reply grows the list and requests the new size, until the
							// reply that makes size 5.
							if (nSize < 5) {
								requestFiveDayTrend(nSize);
							}
							trendLineView
									.updateAllView(3);
						}
					} else if (mRequestCode[2] == requestNO
							&& functionNO == 13) {
						// K线数据到达
						if (currentViewMode == 2) {
							// 切到分时图 不显示
							return;
						}
						// A null parse keeps the old bars but still marks the K-line part as done.
						ArrayList<PbKLineRecord> kRecords = PbHQDataManager
								.getInstance().parseHQKLineData(jSonData);
						if (kRecords != null) {
							klineRecords.clear();
							klineRecords.addAll(kRecords);
						}

						klineLoadFlags = klineLoadFlags | FLAG_KLINE_DONE;

						// For minute modes the trend is requested next, and the trend branch
						// merges today's points and redraws. Day mode patches its last bar from
						// the live quote; week and month copy the same records into their own
						// lists first.
						if (currentViewMode == 6) {
							requestTrend();
						} else if (currentViewMode == 8) {
							requestTrend();
						} else if (currentViewMode == 11) {
							requestTrend();
						} else if (currentViewMode == 3) {
							setOptionDataForKLine(stockRecord, true,
									klineRecords);
						} else if (currentViewMode == 4) {
							if (kRecords != null) {
								weekKlineRecords.clear();
								weekKlineRecords.addAll(kRecords);
							}
							setOptionDataForWeekKLine(stockRecord, true,
									weekKlineRecords);
						} else if (currentViewMode == 5) {
							if (kRecords != null) {
								monthKlineRecords.clear();
								monthKlineRecords.addAll(kRecords);
							}
							setOptionDataForMonthKLine(stockRecord, true,
									monthKlineRecords);
						} else if (currentViewMode == 7||
								currentViewMode == 9||
								currentViewMode == 10||
								currentViewMode == 12||
								currentViewMode == 13
								) {
							requestTrend();
						}

						// Day, week and month draw at once. Minute modes fail the flag test here,
						// because requestHistoryKLine cleared the trend flag, so they wait for the
						// trend response.
						if (((klineLoadFlags & FLAG_KLINE_AND_TREND) == FLAG_KLINE_AND_TREND||
								currentViewMode == 3||
								currentViewMode == 4||
								currentViewMode == 5)
								&& klineView != null) {
							klineView.resetKLineParam(false);
							klineView.updateData(stockRecord);
							klineView.updateAllData();
						}
					}
					else if (mRequestCode[3] == requestNO
							&& functionNO == 12) {
						// 成交明细
						ArrayList<PbDealRecord> dealRecordList = PbHQDataManager
								.getInstance().parseHQDetailData(jSonData);
						// A null parse keeps the previous ticks.
						if (dealRecordList != null) {
							dealRecords.clear();
							dealRecords.addAll(dealRecordList);
						}

						if (currentViewMode == 2) {
							trendLineView
									.updateAllView(3);
						}
						// The tick list is rebuilt only while the ticks page is showing, limited
						// to dealDisplayCount rows.
						if (bottomFlipperIndex == 0) {
							ArrayList<PbCJListData> cjListDatas = PbHQDataManager
									.getInstance().getGeguDealList(stockRecord, dealRecords,dealDisplayCount);
							if(cjListDatas!=null){
								dealListData.clear();
								dealListData.addAll(cjListDatas);
							}
							mxView.updateData(dealListData);
						}
					}
					else if (mRequestCode[6] == requestNO
							&& functionNO == 13) {
						// 更早的历史K线数据到达
						if (currentViewMode == 2) {
							//切到分时图 不添加
							return;
						}

						// Older bars are put in front of the active list; for custom minute modes
						// they are first converted by PbContractDetailUtil.
						appendHistoryKLine(PbHQDataManager
								.getInstance().parseHQKLineData(jSonData));
						if (klineView != null) {
							klineView.updateAllData();
							// Re-arms requestMoreHistory, so the next scroll or pinch that reaches
							// the start can ask for another page.
							klineView.mbKLineDataOver = false;
							needKlineRequest = true;
						}
					}
					// 交易委托响应
					if (functionNO == 6021 && PbQuickTradeManager.getInstance().containsReq(requestNO)) {
						// removeReq takes the item out of the quick-trade tracking; a null result
						// ends handling of this message.
						PbRequestItem reqItem = PbQuickTradeManager.getInstance().removeReq(requestNO);
						if(reqItem == null){
							return;
						}
						String sJyzh = reqItem.mLoginType;

						// On failure the dialog shows the response's key "2" text; its only button
						// closes it.
						if(errorCode < 0) {
							//失败
							String errMsg = jSonData.getAsString("2");
							new PbAlertDialog(mActivity)
									.builder()
									.setTitle("委托")
									.setMsg(errMsg)
									.setCancelable(false)
									.setCanceledOnTouchOutside(false)
									.setPositiveButton("确认",
											new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{

												}
											}).show();
						}
						else {
							// The number comes from key "65" of the first "data" element, and
							// stays empty when there is none; it is shown in a toast and queued
							// with time 0 and the request's login type.
							String wtbh = "";
							JSONArray datas = (JSONArray) jSonData.get("data");
							if (datas != null && datas.size() > 0) {
								JSONObject jo = null;
								jo = (JSONObject) datas.get(0);
								if (jo != null) {
									wtbh = jo.getAsString("65");
								}
							}

							String format = String.format("委托编号：%s", wtbh);
							Toast.makeText(mActivity,format,Toast.LENGTH_SHORT).show();

							PbEntrustNum entrustNum = new PbEntrustNum();
							entrustNum.wtbh =wtbh;
							entrustNum.time = 0;
							entrustNum.loginType=sJyzh;
							PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId,mPagerId)
									.emmitToCancelQueue(entrustNum);
						}
					}
					// Index 4 is the base-data query.
					if (mRequestCode[4] == requestNO) {
						// Checked for every packet, whatever its functionNO.
						parseStockBaseInfo(jSonData);
					}
				}
				break;
				case 1001:
				case 1003:
					break;
				case 1002: {
					Bundle data = msg.getData();
					if (data == null) {
						return;
					}
					int functionNO = data.getInt("functionNO");
					// For this message kind the bundle's "reservId" entry holds the request number
					// passed on to processPopWindow.
					int requestNO = data.getInt("reservId");// 这里存放的是真实requestNO
					// Function 56005 refreshes position status and hands the data to the host
					// activity, skipping the quote update. 56006 does the same refresh and then
					// goes on with the normal update below.
					if(functionNO == 56005){
						PbQuickTradeManager.getInstance().refreshPCRecordStatus();
						JSONObject jSonData = (JSONObject) data.get("jData");
						((PbBaseActivity)mActivity).processPopWindow(jSonData,requestNO);
						return;
					}
					else if(functionNO == 56006){//撤单 刷新持仓
						PbQuickTradeManager.getInstance().refreshPCRecordStatus();
					}

					// A fresh record is filled from cached HQ data for the current market and
					// contract; if that lookup fails, the else branch runs updateView, which
					// requests everything again.
					PbStockRecord stockRecord = new PbStockRecord();
					PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
					if(PbHQDataManager.getInstance().getHQData_Other()
							.getData(stockRecord,
									PbGeGuDetailFragment.this.stockRecord.MarketID,
									PbGeGuDetailFragment.this.stockRecord.ContractID,
									false)) {
						// The field now points at the new object, and the listener is told about
						// it before the charts are patched.
						PbGeGuDetailFragment.this.stockRecord = stockRecord;
						setFragmentData();
						if(stockDetailListener !=null){
							stockDetailListener.updateStockData(PbGeGuDetailFragment.this.stockRecord);
						}
						// The tick list is patched before the chart branches, so mode 2 sees the
						// new tick on its redraw.
						setOptionDataForDeal(stockRecord, true);

						if (currentViewMode == 2) {
							setOptionDataForTLine(stockRecord,
									true);
							if (trendLineView != null) {
								trendLineView.updateData(PbGeGuDetailFragment.this.stockRecord, null);
								trendLineView.updateAllView(3);
							}

						} else if (currentViewMode != 20) {
							if (currentViewMode == 3) {
								setOptionDataForKLine(PbGeGuDetailFragment.this.stockRecord, true,
										klineRecords);
								needUpdateAll = true;
							} else if (currentViewMode == 4) {
								setOptionDataForWeekKLine(PbGeGuDetailFragment.this.stockRecord,
										true, weekKlineRecords);
								needUpdateAll = true;
							} else if (currentViewMode == 5) {
								setOptionDataForMonthKLine(PbGeGuDetailFragment.this.stockRecord,
										true, monthKlineRecords);
								needUpdateAll = true;
							} else if (currentViewMode == 7||
									currentViewMode == 9||
									currentViewMode == 10||
									currentViewMode == 12||
									currentViewMode == 13
									) {
								//自定义周期K线  合并分时线而成
								if (klineLoadFlags == FLAG_KLINE_AND_TREND) {
									// Needs the exact combined value: both the history bars and
									// the merged trend must be present, or the live minute bar
									// would be built on a half-loaded list.
									setOptionDataForMinKLine(PbGeGuDetailFragment.this.stockRecord, true,
											minKlineRecords);
									needUpdateAll = true;
								}
							} else if (currentViewMode == 6 || currentViewMode == 8 || currentViewMode == 11) {
								if (klineLoadFlags == FLAG_KLINE_AND_TREND) {
									setOptionDataFor1MinKLine(PbGeGuDetailFragment.this.stockRecord, true,
											klineRecords);
									needUpdateAll = true;
								}
							} else {
								needUpdateAll = true;
							}

							if (klineView != null) {
								klineView.updateData(PbGeGuDetailFragment.this.stockRecord);
								if(needUpdateAll){
									klineView.updateAllData();
								}
							}
						} else {
							// Five-day mode patches today's trend, then replaces entry 0 with a
							// copy of it so the first day area shows live data.
							setOptionDataForTLine(stockRecord,
									true);
							if (trendLineView != null) {
								//第一区域（当日）设成实时数据
								if (fiveDayTrendLists != null
										&& fiveDayTrendLists.size() > 0) {
									ArrayList<PbTrendRecord> temp = new ArrayList<PbTrendRecord>(
											trendDataList.size());
									temp.addAll(trendDataList);
									fiveDayTrendLists.remove(0);
									fiveDayTrendLists.add(0, temp);
								}
								trendLineView.updateData(PbGeGuDetailFragment.this.stockRecord, null);
								trendLineView
										.updateAllView(3);
							}
						}

						// Ticks are rebuilt only when at least two records exist; otherwise the
						// current list is shown again.
						if (bottomFlipperIndex == 0) {
							if (dealRecords.size() > 1) {
								ArrayList<PbCJListData> cjListDatas = PbHQDataManager
										.getInstance().getGeguDealList(PbGeGuDetailFragment.this.stockRecord,
												dealRecords,dealDisplayCount);
								if(cjListDatas!=null){
									dealListData.clear();
									dealListData.addAll(cjListDatas);
								}
							}
							mxView.updateData(dealListData);
						}
					}
					else
					{
						updateView();
					}
					// With cached base info the order-book panel is refreshed if showing; without
					// it a base-data request is sent, and its slot-4 response fills stockBaseInfo.
					if(PbHQDataManager
							.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfoRecord, PbGeGuDetailFragment.this.stockRecord.MarketID, PbGeGuDetailFragment.this.stockRecord.ContractID)) {
						stockBaseInfo = stockBaseInfoRecord;
						if (bottomFlipperIndex == 1) {
							pankouView.updateData(PbGeGuDetailFragment.this.stockRecord, null,
									stockBaseInfo);
							return;
						}
						break;
					}
					requestBaseData();
					return;
				}
				case 1004: {
					Bundle data = msg.getData();
					if (data == null) {
						return;
					}
					int moduleId = data.getInt("moduleId");
					int status = data.getInt("status");
					// When the status message carries module 90000 and status 20, data for the
					// current mode is requested again with the same mode-to-period mapping as
					// updateView, and the quote is re-subscribed.
					if (moduleId == 90000 && status == 20) {
						// 行情模块就绪后重新请求当前视图数据
						switch (currentViewMode) {
							case 2:
								requestTrend();
								requestTick();
								break;
							case 3:
								requestHistoryKLine(0);
								break;
							case 4:
								requestHistoryKLine(5);
								break;
							case 5:
								requestHistoryKLine(6);
								break;
							case 6:
							case 7:
								requestHistoryKLine(1);
								break;
							case 8:
							case 9:
							case 10:
								requestHistoryKLine(2);
								break;
							case 11:
							case 12:
							case 13:
								requestHistoryKLine(3);
								break;
							case 20:
								requestTrend();
								requestTick();
								break;
							default:
								break;
						}
						subscribeQuote();
						return;
					}
					break;
				}
				default:
					return;
			}
		}

		// Picks the list that matches the current mode; the trend and five-day modes have none, so
		// their older-history replies are dropped.
		private void appendHistoryKLine(ArrayList<PbKLineRecord> historyRecords) {
			ArrayList<PbKLineRecord> destRecords;
			if (currentViewMode == 6 || currentViewMode == 8 || currentViewMode == 11
					|| currentViewMode == 3) {
				destRecords = klineRecords;
			} else if (currentViewMode == 4) {
				destRecords = weekKlineRecords;
			} else if (currentViewMode == 5) {
				destRecords = monthKlineRecords;
			} else if (currentViewMode == 7 || currentViewMode == 9 || currentViewMode == 10
					|| currentViewMode == 12 || currentViewMode == 13) {
				// These modes keep custom-period bars, so raw history is converted for
				// currentViewMode before joining minKlineRecords.
				historyRecords = PbContractDetailUtil.processHistoryMinutesKLine(historyRecords, currentViewMode, stockRecord);
				destRecords = minKlineRecords;
			} else {
				return;
			}
			appendKlineRecords(historyRecords, destRecords);
		}

		// Walks the older page from its newest record to its oldest, each time inserting at index
		// 0, so the final order stays oldest first. Example: list starts at bar (D,T) and the page
		// is [A, B, (D,T)]; (D,T) is skipped, then B and A are inserted, giving [A, B, (D,T), ...]
		// and counter 2.
		private void appendKlineRecords(ArrayList<PbKLineRecord> historyRecords, ArrayList<PbKLineRecord> destRecords) {
			int counter = 0;
			if ((historyRecords == null) ||(historyRecords.size() <= 0)
					|| (destRecords == null)) {
				return;
			}

			int sizeOfRecord = historyRecords.size();
			int sizeOfDesRecords = destRecords.size();

			if (sizeOfDesRecords >= PbKLineRecord.MAX_KLINE_NUM){
				return;
			}
			// Stops at MAX_KLINE_NUM; the duplicate test only compares with the current first bar.
			for (int i = sizeOfRecord - 1; i >=0 && sizeOfDesRecords < PbKLineRecord.MAX_KLINE_NUM; i--) {
				if(sizeOfDesRecords>0){
					// 在index=0处添加一条K线数据
					PbKLineRecord kri = destRecords.get(0);
					// 数据重合的时候 跳过新添的数据
					if ((historyRecords.get(i).date == kri.date) && (historyRecords.get(i).time == kri.time)) {
						continue;
					}
				}
				destRecords.add(0, historyRecords.get(i));
				sizeOfDesRecords = destRecords.size();
				counter++;
			}
			// Shifts the view's start index by the number inserted, so the visible window stays on
			// the same bars.
			klineView.setStartIndexAdd(counter);
		}

		// Each Data element creates a new record, so only the last element ends up in
		// stockBaseInfo; string values go through PbSTD, which turns them into numbers.
		private void parseStockBaseInfo(final JSONObject response) {
			if (response == null) {
				PbLog.e(LOG_TAG,
						"Start parseSortStockData no data recieved");
				return;
			}
			JSONObject jTemp = null;
			JSONArray Data = (JSONArray) response
					.get("Data");
			if (Data == null)
				return;
			for (int i = 0; i < Data.size(); i++) {
				stockBaseInfo = new PbStockBaseInfoRecord();
				jTemp = (JSONObject) Data.get(i);
				stockBaseInfo.ContractID = jTemp
						.getAsString("10");
				stockBaseInfo.MarketID = (short) PbSTD
						.StringToInt(jTemp
								.getAsString("11"));
				stockBaseInfo.StopFlag = (byte) PbSTD
						.StringToInt(jTemp
								.getAsString("1002"));
				stockBaseInfo.Avg5Volume = PbSTD
						.StringToDouble(jTemp
								.getAsString("1003"));
				stockBaseInfo.TotalCapital = PbSTD
						.StringToDouble(jTemp
								.getAsString("1010"));
				stockBaseInfo.FlowCapital = PbSTD
						.StringToDouble(jTemp
								.getAsString("1011"));
				stockBaseInfo.AvgNetAssets = PbSTD
						.StringToDouble(jTemp
								.getAsString("1012"));
				stockBaseInfo.LastAvgProfit = PbSTD
						.StringToDouble(jTemp
								.getAsString("1013"));
				stockBaseInfo.ForecastAvgProfit = PbSTD
						.StringToDouble(jTemp
								.getAsString("1014"));
				stockBaseInfo.NetProfit = PbSTD
						.StringToDouble(jTemp
								.getAsString("1015"));
				stockBaseInfo.TotalAssets = PbSTD
						.StringToDouble(jTemp
								.getAsString("1016"));
				stockBaseInfo.TotalDebt = PbSTD
						.StringToDouble(jTemp
								.getAsString("1017"));
			}
		}
	};

	/**
	 * From a K-line mode the K-line view is already in the flipper, so only the mode changes
	 * (false); from trend or five-day the views must be swapped in (true).
	 */
	PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
		@Override
		public void popwindowdo(int position) {
			oneMinuteRadio.setText(cycleLabels[position]);
			if(currentViewMode != 2 && currentViewMode != 20){
				setViewMode(cycleModes[position],false);
			}else{
				setViewMode(cycleModes[position],true);
			}
		}
	};

	/**
	 * Copies into the existing record, keeping its identity, and creates it only when none exists
	 * yet; a null argument leaves the data as it was.
	 */
	public void updateStockData(PbStockRecord stockRecord) {
		if (this.stockRecord == null) {
			this.stockRecord = new PbStockRecord();
		}
		if(stockRecord != null){
			this.stockRecord.copyData(stockRecord);
		}
		//滚动到顶部
		if (detailScrollView != null
				&& detailScrollView.getScrollY() != 0) {
			detailScrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Refreshes the add-self button and isSelfStock in the same two ways as initBottomMenu,
	 * requests data for the current mode, then refreshes header texts, trade buttons and the quote
	 * subscription.
	 */
	@Override
	public void updateView() {
		if (bottomMenuCount == 1
				&& bottomMenuTexts[0].equals("删自选")) {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					isSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					isSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				isSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		} else {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					isSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
				} else {
					isSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				isSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		}

		// Mode to history period: 3→0, 4→5, 5→6, 6 and 7→1, 8 to 10→2, 11 to 13→3; trend and
		// five-day ask for the day's trend and ticks.
		switch (currentViewMode) {
			case 2:
				requestTrend();
				requestTick();
				break;
			case 3:
				requestHistoryKLine(0);
				break;
			case 4:
				requestHistoryKLine(5);
				break;
			case 5:
				requestHistoryKLine(6);
				break;
			case 6:
			case 7:
				requestHistoryKLine(1);
				break;
			case 8:
			case 9:
			case 10:
				requestHistoryKLine(2);
				break;
			case 11:
			case 12:
			case 13:
				requestHistoryKLine(3);
				break;
			case 20:
				requestTrend();
				requestTick();
				break;
		}
		setFragmentData();
		isNeedShowFastTrade();
		subscribeQuote();
	}

	/**
	 * initData must run before initViews, because the view setup reads systemBarEngine, the shared
	 * lists and the news lists; setFragmentData comes last because it writes into the bound text
	 * views.
	 */
	@Override
	public View initView() {
		rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_gegu, null);
		mPagerId = 801109;
		mBaseHandler = handler;
		initData();

		initViews();
        setFragmentData();
		return rootView;
	}

    /**
     * Without a record nothing is drawn; the status-bar tint and texts wait for data.
     */
    protected void setFragmentData(){
        if(stockRecord == null){
            return;
        }
        systemBarEngine.setDetailStatusBarTint(stockRecord,5);
        refreshDetailTexts();
    }
	/**
	 * Data is re-requested only while visible; base data is requested in every case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isHidden()){
			updateView();
		}
		requestBaseData();
	}

	/**
	 * Reads two intent extras: hideflag "1" hides the bottom bar and hint and clears
	 * showBottomBar, and langflag "1" sets isLandscapeDisabled, which the trend view created right
	 * after this reads.
	 */
	private void refreshMonitorPage(){
		Intent intent = mActivity.getIntent();
		String value = intent.getStringExtra("hideflag");
		if (!TextUtils.isEmpty(value) && "1".equals(value)) {
			bottomBar.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			showBottomBar = false;
		}
		value = intent.getStringExtra("langflag");
		if (!TextUtils.isEmpty(value) && "1".equals(value)) {
			isLandscapeDisabled = true;
		}
	}

	// 请求个股基本资料
	private void requestBaseData() {
		// Sends the market and contract as a one-element array under key "2"; the reply is matched
		// through slot 4 and parsed by parseStockBaseInfo.
		if (stockRecord == null) {
			return;
		}
		PbJSONArray technoReport = new PbJSONArray();
		PbJSONObject subdata = new PbJSONObject();
		subdata.put("3", String.valueOf(stockRecord.MarketID), false);
		subdata.put("4", String.valueOf(stockRecord.ContractID), false);
		technoReport.add(subdata.getString());
		PbJSONObject obj = new PbJSONObject();
		obj.put("2", technoReport.getString(), true);
		String content = obj.toJSONString();
		mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(moduleId,reservId, 2,content);
	}

	/**
	 * Subscribes to pushes for this one contract; its request number goes to slot 1, and pushes
	 * arrive as message 1002.
	 */
	private void subscribeQuote() {
		if (stockRecord == null) {
			return;
		}
		PbJSONArray dataJSonArray = null;
		PbJSONObject dataJSonObject = null;
		dataJSonArray = new PbJSONArray();
		dataJSonObject = new PbJSONObject();
		dataJSonObject.put("2",
				PbSTD.IntToString(stockRecord.MarketID), false);
		dataJSonObject.put("3",
				stockRecord.ContractID, false);
		dataJSonArray.add(dataJSonObject.getString());

		dataJSonObject = new PbJSONObject();
		dataJSonObject.put("1",
				dataJSonArray.getString(), true);

		String sContent = dataJSonObject.toJSONString();

		if (hqModule.mModuleObj != null){
			mRequestCode[1] = ((PbHQService) hqModule.mModuleObj)
					.HQSubscribe(moduleId,reservId,0,
							sContent);
		}
	}

	/**
	 * The data lists come from the PbGlobalData singleton and are emptied here before use;
	 * trendCopyList and groupedKlineRecords are this fragment's own lists.
	 */
	public void initData() {
		moduleId = 801109;
		reservId = 801109;
		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleHQ",
				0, hqModule);
		selfStockModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleSelfStock",
				0, selfStockModule);
		globalData = PbGlobalData.getInstance();
		// Slots 0 to 6 are used by the request kinds listed in the handler; the array length of 10
		// leaves room for more.
		mRequestCode = new int[10];
		trendDataList = globalData.getTrendDataArray();
		fiveDayTrendLists = globalData.getTrendDataArrayFive();
		fiveDayTrendDates = globalData.getTrendDateFive();
		klineRecords = globalData.getKLineDataArray();
		weekKlineRecords = globalData.getKLineWeekArray();
		monthKlineRecords = globalData.getKLineMonthArray();
		minKlineRecords = globalData.getKLineMinArray();
		dealRecords = globalData.getDealDataArray();
		groupedKlineRecords = new ArrayList<PbKLineRecord>();
		isSelfStock = false;
		currentViewMode = 2;

		trendCopyList = new ArrayList<PbTrendRecord>();
		dealRecords.clear();
		fiveDayTrendLists.clear();
		fiveDayTrendDates.clear();
		trendDataList.clear();
		klineRecords.clear();
		weekKlineRecords.clear();
		monthKlineRecords.clear();
		minKlineRecords.clear();

		systemBarEngine = new PbSystemBarEngine(
				mActivity);
		dealListData = new ArrayList<PbCJListData>();

		mAllNewsList = new ArrayList<PbNews>();
		newsList = new ArrayList<PbNews>();

		gestureDetector = new GestureDetector(mActivity,
				new PbGestureListener());

	}


	/**
	 * The order matters: bindTrendKlineViews calls refreshMonitorPage, which sets showBottomBar
	 * before bindButtons reads it.
	 */
	private void initViews() {

		bindMiddleViews();

		bindTrendKlineViews();

		bindButtons();

		initNewsAndReportView();
	}

	/**
	 * The ticks view is added as the flipper's only page, matching bottomFlipperIndex 0; the F10
	 * tab button is hidden here.
	 */
	public void initNewsAndReportView() {
		newsSection = rootView
				.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsSection.setVisibility(View.VISIBLE);

		newsRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_gg_news);
		newsRadioGroup.setOnCheckedChangeListener(this);

		pankouRadio = (RadioButton)rootView.findViewById(R.id.rb_gg_pankou);
		mingxiRadio = (RadioButton)rootView.findViewById(R.id.rb_gg_mingxi);
		newsRadio = (RadioButton)rootView.findViewById(R.id.rb_gg_xinwen);
		ziliaoRadio = (RadioButton)rootView.findViewById(R.id.rb_gg_ziliao);
		pankouRadio.setVisibility(View.VISIBLE);
		mingxiRadio.setVisibility(View.VISIBLE);
		newsRadio.setVisibility(View.VISIBLE);
		ziliaoRadio.setVisibility(View.GONE);
		//公告
		newsRadio.setText("公告");

		bottomFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_qq_xd_flipper);
		bottomFlipper.setLongClickable(true);

		if (mxView == null) {
			mxView = new PbGgMxView(mActivity,true);
		}
		bottomFlipper.addView(mxView);

		if(newsView == null) {
			newsView = new PbQhDetailNewsView(mActivity);
			newsView.setOnClick(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent=new Intent();
					String newsId ="";
					int typeId= 0;
					if (newsList!=null
							&&newsList.size()>position) {
						newsId = newsList.get(position).NewsID;
						typeId =newsList.get(position).Type;
					}
					intent.putExtra("news_id", newsId);
					intent.putExtra("typeid", typeId);
					String code = stockRecord.ContractID;
					short market = stockRecord.MarketID;
					intent.putExtra("news_code", code);
					intent.putExtra("news_market", market);
					intent.setClass(mActivity, PbNewsDetailActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * The trade button is hidden in every case; buy, sell and add-self get listeners only when the
	 * bottom bar is enabled.
	 */
	private void bindButtons() {
		bottomBar = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_sell);
		addSelfButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_trade);
		if(showBottomBar){
			bottomBar.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
			addSelfButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(this);
			sellButton.setOnClickListener(this);
			addSelfButton.setOnClickListener(this);
			tradeButton.setOnClickListener(this);
			buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
			sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
			initBottomMenu();
		}
		else {
			bottomBar.setVisibility(View.GONE);
		}
		tradeButton.setVisibility(View.GONE);
	}

	/**
	 * With the single delete entry, the button toggles directly and the method returns before any
	 * menu window is built, so bottomMenuItems stays null in that case.
	 */
	private void initBottomMenu() {
		bottomMenuCount = bottomMenuIds.length;
		if (bottomMenuCount == 1
				&& bottomMenuTexts[0].equals("删自选")) {
			if (stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
					isSelfStock = true;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					isSelfStock = false;
					addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				}
			} else {
				isSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
			return;
		}

		if (stockRecord != null) {
			if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
				isSelfStock = true;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
			} else {
				isSelfStock = false;
				addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
			}
		} else {
			isSelfStock = false;
			addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
		}

		bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(bottomMenuTexts.length);
		// Items are built only for indexes present in both bottomMenuTexts and bottomMenuIds;
		// bottomMenuIcons is read at the same index.
		for (int i = 0; i < bottomMenuTexts.length && i < bottomMenuIds.length; i++) {
			PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
			item.menuText = bottomMenuTexts[i];
			item.menuId = bottomMenuIds[i];
			item.menuBGId = R.drawable.pb_detail_bottom_menu_selector;
			item.menuLeftIconId = bottomMenuIcons[i];
			item.menuTextColor = mActivity.getResources().getColor(
					R.color.pb_color18);
			item.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_7));
			bottomMenuItems.add(item);
		}
		bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,
				bottomMenuItems);
		bottomMenuWindow.setMenuClickCallback(this);
	}

	/**
	 * The market type picks a label string ("" when no type matches), which
	 * PbGlobalData.isTradeSupport checks; buy and sell show only when trading is supported and the
	 * bottom bar is enabled.
	 */
	public  void isNeedShowFastTrade(){
		if(stockRecord == null){
			return;
		}
		String labelString = "";
		if(PbDataTools.isStockQiQuan(stockRecord.MarketID)){
			labelString = "6";
		}else if(PbDataTools.isStockZQ(stockRecord.MarketID,
				stockRecord.GroupFlag)){
			labelString = "0";
		}else if(PbDataTools.isStockXH(stockRecord.MarketID,
				stockRecord.GroupFlag)){
			labelString = "10";
		}else if(PbDataTools.isStockGJSXH(stockRecord.MarketID,
				stockRecord.GroupFlag)){
			labelString = "7";
		}else if(PbDataTools.isStockQH(stockRecord.MarketID,
				stockRecord.GroupFlag)){
			labelString = "8";
		}
		boolean supportTrade = PbGlobalData.getInstance().isTradeSupport(labelString);
		if(showBottomBar){
			bottomBar.setVisibility(View.VISIBLE);
			addSelfButton.setVisibility(View.VISIBLE);
		}
		tradeButton.setVisibility(View.GONE);
		if (supportTrade&&showBottomBar) {
			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
		} else {
			buyButton.setVisibility(View.GONE);
			sellButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the header fields and the fold-out area; only the arrow gets a listener, which toggles
	 * the fold-out area in onClick.
	 */
	private void bindMiddleViews() {
		middleTextsView = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		nowPriceText = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_now_price);
		priceChangeText = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zd);
		changePercentText = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zdf);
		highLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_name);
		lowLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_name);
		openLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_name);
		sellPriceLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_name);
		buyPriceLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_name);
		volumeLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_name);
		holdLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_name);
		todayOpenLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_jinkai_name);
		prevCloseLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_zuoshou_name);
		totalVolumeLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_chengjiaoliang_name);
		turnoverRateLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_huanshoulv_name);
		dropdownArrow = (ImageView)rootView
				.findViewById(R.id.img_qhxh_detail_xiala);

		// 点击箭头切换下拉区域的隐藏显示
		dropdownArrow.setOnClickListener(this);

		highValue = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
		lowValue = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
		openValue = (TextView)rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
		sellPriceValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
		sellVolumeValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_sell_liang);
		buyPriceValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
		buyVolumeValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_buy_liang);
		volumeValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
		holdValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
		holdDiffValue =(PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_qhxh_cangcha);
		todayOpenValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_jinkai);
		prevCloseValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_zuoshou);
		totalVolumeValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_chengjiaoliang);
		turnoverRateValue = (PbAutoScaleTextView)rootView
				.findViewById(R.id.tv_detail_huanshoulv);

		dropdownArea = rootView
				.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
		innerPanLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_neipan_name);
		outerPanLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_waipan_name);
		totalVolumeLabelXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_zongshou_name);
		currentVolumeLabel = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_xianshou_name);
		holdLabelXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_ccl_name);
		holdDiffLabelXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_cangcha_name);

		innerPanValue = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_neipan_zhi);
		outerPanValue = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_waipan_zhi);
		totalVolumeValueXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_zongshou_zhi);
		currentVolumeValue = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_xianshou_zhi);
		holdValueXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_ccl_zhi);
		holdDiffValueXh = (TextView)rootView
				.findViewById(R.id.tv_detail_xh_cangcha_zhi);

	}

	/**
	 * Every value comes from PbViewTools by field number. Turnover also needs stockBaseInfo, read
	 * from the HQ cache when still null. The final cast means the host must be a
	 * PbMarketDetailActivity.
	 */
	private void refreshDetailTexts() {

		middleTextsView.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord,5));
		dropdownArea.setBackgroundColor(systemBarEngine.getColorByFieldBcgXiaLa(stockRecord,5));
		nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord,
				5));
		priceChangeText.setText(PbViewTools.getStringByFieldID(stockRecord,
				32));
		changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord,
				24));
		highValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				3));
		lowValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				4));
		openValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				2));
		sellPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				73));
		sellVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				61));
		buyPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				72));
		buyVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				60));
		holdValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				305));
		holdDiffValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				306));

		todayOpenValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				2));
		prevCloseValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				1));
		totalVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				6));
		if(stockBaseInfo == null){
			PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
			if (PbHQDataManager
					.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfoRecord, stockRecord.MarketID, stockRecord.ContractID)) {
				stockBaseInfo = stockBaseInfoRecord;
			}
		}
		turnoverRateValue.setText(PbViewTools.getStringByFieldID(stockRecord,stockBaseInfo,15));

		highLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		lowLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		openLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		sellPriceLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		buyPriceLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		holdLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		innerPanValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				62));
		outerPanValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				75));
		totalVolumeValueXh.setText(PbViewTools.getStringByFieldID(stockRecord,
				6));
		currentVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
				8));
		holdValueXh.setText(PbViewTools.getStringByFieldID(stockRecord,
				305));
		holdDiffValueXh.setText(PbViewTools.getStringByFieldID(stockRecord,
				306));

		innerPanLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		outerPanLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		totalVolumeLabelXh
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		currentVolumeLabel
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		holdLabelXh
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));
		holdDiffLabelXh
				.setTextColor(systemBarEngine
						.getColorByFieldBcgFontName(stockRecord, 5));

		((PbMarketDetailActivity) getActivity()).updateSubTile(stockRecord);
	}

	/**
	 * The trend view becomes the flipper's first and only child, matching the starting mode 2; the
	 * chart frame gets this fragment as its touch listener.
	 */
	private void bindTrendKlineViews() {
		detailContainer = rootView
				.findViewById(R.id.rl_qh_detail);
		detailScrollView = (PbScrollView)rootView
				.findViewById(R.id.scrollview_qq_detail);
		newsSection = rootView
				.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsSection.setVisibility(View.VISIBLE);
		middleTextsView = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

		hintView = rootView
				.findViewById(R.id.ind_hq_detail_hint);

		trendLayout = (RelativeLayout)rootView
				.findViewById(R.id.ind_detail_qhxh_ll_fenshi);

		mRgTrendKline = (RadioGroup)rootView
				.findViewById(R.id.rg_trend_kline);
		mRgTrendKline.setOnCheckedChangeListener(this);

		bottomBar = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		mRgTrendKline = (RadioGroup) rootView
				.findViewById(R.id.rg_trend_kline);
		mRgTrendKline.setOnCheckedChangeListener(this);
		trendRadio = (RadioButton)rootView.findViewById(R.id.rb_fenshi);
		fiveDayRadio = (RadioButton)rootView.findViewById(R.id.rb_fiveday);
		dailyKlineRadio = (RadioButton)rootView.findViewById(R.id.rb_ri_kline);
		weeklyKlineRadio = (RadioButton)rootView.findViewById(R.id.rb_week_kline);
		monthlyKlineRadio = (RadioButton)rootView.findViewById(R.id.rb_month_kline);
		oneMinuteRadio = (RadioButton)rootView.findViewById(R.id.rb_one_minute_kline);
		oneMinuteRadio.setOnClickListener(this);
		trendKlineFrame = (FrameLayout) rootView
				.findViewById(R.id.pb_detail_trend_kline_framelayout);
		trendKlineFrame.setOnTouchListener(this);
		trendKlineFrame.setClickable(true);
		trendKlineFrame.setFocusable(true);
		trendKlineFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_detail_trend_kline_flipper);
		initLayoutListener();
		initScrollListener();
		hintView.setVisibility(View.GONE);

		refreshMonitorPage();

		trendLineView = new PbTrendLineView(mActivity,true,false,false,true);
		trendLineView.setShowCJE(true);
		//当日界面刚进来时先隐藏旁边的时间
		trendLineView.layoutTrendText.setVisibility(View.GONE);
		if (!isLandscapeDisabled) {
			if (trendLineView.mIb_screenSwitch != null) {
				trendLineView.mIb_screenSwitch.setOnClickListener(this);
			}
		} else {
			trendLineView.disableLandscapeSwitch();
		}
		trendLineView.updateData(stockRecord, null);
		trendKlineFlipper.addView(trendLineView);
	}

	/**
	 * The header height is measured once, with unspecified sizes; scrolling past it switches the
	 * activity's subtitle to the compact form, and scrolling down hides a visible hint.
	 */
	private void initScrollListener() {
		middleTextsView.measure(0, 0);
		final int middleHeight = middleTextsView.getMeasuredHeight();
		final PbMarketDetailActivity marketActivity = (PbMarketDetailActivity) getActivity();
		detailScrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {

				if (hintView.getVisibility() == View.VISIBLE) {

					if (t <= 0) {
						hintView.setVisibility(View.VISIBLE);
					} else if (t - oldt > 0) {
						hintView.setVisibility(View.GONE);
					}
				}

				if (t > middleHeight) {
					marketActivity.changeSubTitle(true, stockRecord);
				} else {
					marketActivity.changeSubTitle(false, stockRecord);
				}
			}
		});
	}
	/**
	 * On each height change the chart flipper gets what the container leaves after the news
	 * section, tab strip, header, visible bottom bar and hint. Example: 1800 − 600 − 100 − 300 −
	 * 150 − 0 = 650.
	 */
	private void initLayoutListener() {
		containerHeight = detailContainer.getHeight();
		detailContainer
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
											   int right, int bottom, int oldLeft, int oldTop, int oldRight,
											   int oldBottom) {

						int oldHeight = detailContainer.getHeight();
						if (oldHeight != containerHeight) {
							containerHeight = oldHeight;

							ViewGroup.LayoutParams layoutParams = trendKlineFlipper
									.getLayoutParams();
							int newsHeight = newsSection.getHeight();
							int tagHeight = trendLayout.getHeight();
							int info = middleTextsView.getHeight();
							int bottomBarHeight = bottomBar
									.getVisibility() == View.VISIBLE ? bottomBar
									.getHeight() : 0;
							int hintHeight = hintView.getVisibility() == View.VISIBLE ? hintView
									.getHeight() : 0;

							layoutParams.height = containerHeight - newsHeight
									- tagHeight - info - bottomBarHeight
									- hintHeight;
							trendKlineFlipper.setLayoutParams(layoutParams);
						}

					}
				});
	}

	/**
	 * The flipper keeps a single child: the target is added, shown, and the old view at index 0
	 * removed. The target must not already be attached, so a request for the current mode returns
	 * at once.
	 */
	private void switchKlineView(int targetState, View targetView) {
		if (targetState == currentViewMode) {
			return;
		}

		trendKlineFlipper.addView(targetView);
		currentViewMode = targetState;
		trendKlineFlipper.showNext();
		trendKlineFlipper.removeViewAt(0);
	}

	/**
	 * Each mode gets a view, a K-line cycle and a history period; for example mode 9 uses cycle 6
	 * and period 2, the same period as mode 8.
	 */
	private void setViewMode(int viewMode,boolean isChangeRadioBtn){
		switch (viewMode) {
			case 2:
				showTrendView(viewMode, isChangeRadioBtn,false);
				requestTrend();
				requestTick();
				break;
			case 3:
				showKlineView(viewMode, isChangeRadioBtn, 1);
				requestHistoryKLine(0);
				break;
			case 4:
				showKlineView(viewMode, isChangeRadioBtn, 2);
				requestHistoryKLine(5);
				break;
			case 5:
				showKlineView(viewMode, isChangeRadioBtn, 3);
				requestHistoryKLine(6);
				break;
			case 6:
				showKlineView(viewMode, isChangeRadioBtn, 7);
				requestHistoryKLine(1);
				break;
			case 7:
				showKlineView(viewMode, isChangeRadioBtn, 8);
				requestHistoryKLine(1);
				break;
			case 8:
				showKlineView(viewMode, isChangeRadioBtn, 4);
				requestHistoryKLine(2);
				break;
			case 9:
				showKlineView(viewMode, isChangeRadioBtn, 6);
				requestHistoryKLine(2);
				break;
			case 10:
				showKlineView(viewMode, isChangeRadioBtn, 9);
				requestHistoryKLine(2);
				break;
			case 11:
				showKlineView(viewMode, isChangeRadioBtn, 5);
				requestHistoryKLine(3);
				break;
			case 12:
				showKlineView(viewMode, isChangeRadioBtn, 11);
				requestHistoryKLine(3);
				break;
			case 13:
				showKlineView(viewMode, isChangeRadioBtn, 10);
				requestHistoryKLine(3);
				break;
			case 20:
				showTrendView(viewMode, isChangeRadioBtn,true);
				requestTrend();
				requestTick();
				break;
		}
	}

	/**
	 * Trend and five-day share one view and differ only in setParams; switching between them
	 * passes false, so the view stays in place.
	 */
	private void showTrendView(int viewMode,boolean isChangeRadioBtn,boolean isMultiDay) {
		if (trendLineView == null) {
			trendLineView = new PbTrendLineView(mActivity,true,false,false,true);
			trendLineView.setShowCJE(true);
			if (!isLandscapeDisabled) {
				if (trendLineView.mIb_screenSwitch != null) {
					trendLineView.mIb_screenSwitch.setOnClickListener(this);
				}
			}
		}
		if (isLandscapeDisabled) {
			trendLineView.disableLandscapeSwitch();
		}
		// The side time text is hidden and the record given again each time the mode is entered.
		trendLineView.setParams(isMultiDay,false);
		trendLineView.layoutTrendText.setVisibility(View.GONE);
		trendLineView.updateData(stockRecord, null);
		if(isChangeRadioBtn){
			switchKlineView(viewMode, trendLineView);
		}
		currentViewMode = viewMode;
	}

	private void showKlineView(int viewMode,boolean isChangeRadioBtn,int cycle) {
		if (klineView == null) {
			klineView = new PbKLineView(mActivity,true, true);
			klineView.setShowCJE(true);
			if (!isLandscapeDisabled) {
				if (klineView.mIb_screenSwitch != null) {
					klineView.mIb_screenSwitch.setOnClickListener(this);
				}
			} else {
				klineView.disableLandascapeSwitch();
			}
		}
		// clearDetailScreen still sees the old mode here, so leaving the trend view (mode 2) does
		// not reset the K-line lists.
		clearDetailScreen();

		klineView.updateData(stockRecord);
		if (isChangeRadioBtn) {
			switchKlineView(viewMode, klineView);
		}
		// The cycle is set after the view switch; getKLineViewCycle and requestMoreHistory read it
		// back.
		klineView.SetCycle(cycle);
		currentViewMode = viewMode;
	}

	// 请求第0页历史数据
	private void requestHistoryKLine(int period) {
		// Clearing the flags first makes every new history load wait again for both parts before
		// minute bars are updated live.
		klineLoadFlags =0;

		PbJSONObject obj = new PbJSONObject();

		obj.put("5", "0", false);
		obj.put("6", "0", false);
		obj.put("7", "0", false);
		obj.put("8", "0", false);
		// KLINE_REQUEST_NUM bars are asked for; the reply is matched through slot 2.
		obj.put("9",
				PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
		obj.put("10", "0", false);
		String tempStr = obj.toJSONString();
		if (hqModule.mModuleObj != null) {
			mRequestCode[2] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryHistory(moduleId, reservId, stockRecord.MarketID,
							stockRecord.ContractID, period,
							tempStr);
		}
	}

	/**
	 * Asks for tickCount ticks; the reply is matched through slot 3 and fills dealRecords.
	 */
	private void requestTick() {
		if (stockRecord == null) {
			return;
		}
		PbJSONObject dataJSonObject = null;
		dataJSonObject = new PbJSONObject();

		dataJSonObject.put("4",
				"-1", false);
		dataJSonObject.put("5",
				PbSTD.IntToString(tickCount), false);
		dataJSonObject.put(
				"6",
				"1", false);

		String sContent = dataJSonObject.getString();
		if (hqModule.mModuleObj != null) {
			mRequestCode[3] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryTick(moduleId,reservId, stockRecord.MarketID,
							stockRecord.ContractID,
							sContent);
		}
	}

	/**
	 * A missing record throws a NullPointerException here, which is caught and printed, so no
	 * request is sent.
	 */
	private void requestTrend() {
		PbJSONObject obj = new PbJSONObject();
		obj.put("4", "0", false);
		obj.put("5", "0", false);
		String tempStr = obj.toJSONString();
		try
		{
			if (hqModule.mModuleObj != null)
			{
				mRequestCode[0] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryTrend(moduleId, reservId, stockRecord.MarketID,
								stockRecord.ContractID, tempStr);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// 请求五日分时中往前第nIndex天的数据
	private void requestFiveDayTrend(int nIndex) {

		// Builds the request only when at least one day is stored, sending the current trade date
		// and offset nIndex under key "8"; the reply is matched through slot 5.
		PbJSONObject dataJSonObject = null;
		dataJSonObject = new PbJSONObject();
		boolean bConut = true;
		int nDayCount = fiveDayTrendLists.size();
		if (nDayCount > 0) {
			ArrayList<PbTrendRecord> trendRecordList = fiveDayTrendLists.get(nDayCount - 1);
			if (trendRecordList == null
					|| trendRecordList.size() < 0) {
				bConut = false;
			} else {
				dataJSonObject.put(
						"4",
						PbSTD.IntToString(stockRecord.HQRecord.nTradeDate),
						false);
				dataJSonObject.put(
						"5",
						"1", false);
				dataJSonObject.put(
						"8",
						PbSTD.IntToString(nIndex), false);
			}
		} else {
			bConut = false;
		}

		if (bConut) {
			String sContent = dataJSonObject.toJSONString();
			if (hqModule.mModuleObj != null)
			{
				mRequestCode[5] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryTrend(moduleId,reservId, stockRecord.MarketID,
								stockRecord.ContractID,
								sContent);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Both screen-switch buttons open landscape; the arrow toggles the fold-out area; the
		// minute radio opens the period pop-up.
		switch (v.getId()) {
			case R.id.kLine_switch_btn:
			case R.id.trend_switch_btn:
				openLandscapeDetail();
				break;
			case R.id.img_qhxh_detail_xiala:
				if (!isDropdownHidden) {
					dropdownArea.setVisibility(View.GONE);
					isDropdownHidden = true;
				} else {
					dropdownArea.setVisibility(View.VISIBLE);
					isDropdownHidden = false;
				}
				break;
			case R.id.rb_one_minute_kline:
				showMoreKlinePopWindow(oneMinuteRadio);
				break;
			case R.id.btn_detail_buttom_buy:
				// A visitor without a token is sent to registration only when PbGlobalData says a
				// check is needed; otherwise buy goes to quick trade with page id 802101, and sell
				// below with 802102.
				if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
					PbGlobalData pbGlobalData = PbGlobalData.getInstance();
					boolean isNeedRegister = pbGlobalData.isNeedCheckRegLogin("802000",false);
					if(isNeedRegister){
						PbRegisterManager.getInstance().showRegisterPage(false);
					}else{
						PbQuickTradeManager.getInstance().quickJumpTrade(true,stockRecord,802101);
					}
				}else{
					PbQuickTradeManager.getInstance().quickJumpTrade(true,stockRecord,802101);
				}
				break;
			case R.id.btn_detail_buttom_sell:
				if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
					PbGlobalData pbGlobalData = PbGlobalData.getInstance();
					boolean isNeedRegister = pbGlobalData.isNeedCheckRegLogin("802000",false);
					if(isNeedRegister){
						PbRegisterManager.getInstance().showRegisterPage(false);
					}else{
						PbQuickTradeManager.getInstance().quickJumpTrade(false,stockRecord,802102);
					}
				}else{
					PbQuickTradeManager.getInstance().quickJumpTrade(false,stockRecord,802102);
				}
				break;
			case R.id.btn_detail_buttom_trade:
				break;
			case R.id.btn_detail_buttom_add_zixuan:
				if (isSelfStock) {
					if (bottomMenuCount == 1
							&& bottomMenuTexts[0].equals("删自选")) {
						// 直接删除自选
						int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
						PbCodeInfo myStock = null;
						int nIndex = -1;
						// Finds the contract's position in the self list by contract code,
						// ignoring case, and market; nIndex stays -1 when it is absent.
						for (int i = 0; i < selfStockNum; i++) {
							myStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
							if (myStock != null) {
								if (stockRecord.ContractID.equalsIgnoreCase(myStock.ContractID)
										&& stockRecord.MarketID == myStock.MarketID) {
									nIndex = i;
									break;
								}
							}
						}
						myStock = PbSelfStockManager.getInstance().getSelfStockByIndex(nIndex);
						int nRet = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId,"3",myStock);
						if (nRet >= 0) {
							isSelfStock = false;
							addSelfButton
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.pb_detail_add_self));
							Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
						}
						return;
					}
					// 点击更多
					showBottomMenu(addSelfButton);
					return;
				}
				// Adding returns a non-negative value on success, -1 when already present and -2
				// when the list is full, as the toasts below show.
				PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID,
								stockRecord.GroupOffset,stockRecord.ContractName,stockRecord.GroupFlag);
				ArrayList<PbCodeInfo> listSelfCodeInfo = new ArrayList<>(1);
				listSelfCodeInfo.add(codeInfo);
				int nRet = PbSelfStockManager.getInstance().addSelfStock(moduleId,
						reservId, "3", listSelfCodeInfo);
				if (nRet >= 0) {
					isSelfStock = true;
					if (bottomMenuCount == 1
							&& bottomMenuTexts[0].equals("删自选")) {
						addSelfButton
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.pb_detail_button_delete_btn));
					}else{
						addSelfButton
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.pb_detail_bottom_more));
					}

					Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
				} else if (nRet == -1) {
					Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
				} else if (nRet == -2) {
					Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
				}

				break;
		}
	}

	/**
	 * Launches landscape with request code 1 and the current mode; onActivityResult reads the
	 * "viewtype" it returns.
	 */
	private void openLandscapeDetail() {
		Intent intent = new Intent();
		intent.putExtra("market", stockRecord.MarketID);
		intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", currentViewMode);
		intent.setClass(getActivity(),
				PbLandscapeDetailActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Places the menu so its bottom edge sits at the button's top, using the button's screen
	 * position and the window height.
	 */
	private void showBottomMenu(View v) {
		if (bottomMenuWindow == null) {
			bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,
					bottomMenuItems);
			bottomMenuWindow.setMenuClickCallback(this);
		}

		bottomMenuWindow.setOutsideTouchable(true);
		int[] a = new int[2];
		v.getLocationOnScreen(a);
		int x = a[0];
		v.getLocationOnScreen(a);
		int y = a[1] - bottomMenuWindow.getHeight();
		bottomMenuWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x, y);
	}

	/**
	 * The menu is closed before acting; id 100 deletes the contract from the self list in the same
	 * way as the direct button path.
	 */
	@Override
	public void onBottomMenuItemClick(int id){
		if (bottomMenuWindow != null && bottomMenuWindow.isShowing()) {
			bottomMenuWindow.dismiss();
		}
		switch (id) {

			case 100:
				// 删除自选
				int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
				PbCodeInfo myStock = null;
				int nIndex = -1;
				for (int i = 0; i < selfStockNum; i++) {
					myStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (myStock != null) {
						if (stockRecord.ContractID.equalsIgnoreCase(myStock.ContractID)
								&& stockRecord.MarketID == myStock.MarketID) {
							nIndex = i;
							break;
						}
					}
				}

				myStock = PbSelfStockManager.getInstance().getSelfStockByIndex(nIndex);
				int nRet = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId,"3",myStock);
				if (nRet >= 0) {
					isSelfStock = false;
					Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 101:
				break;
		}
	}

	/**
	 * A new pop-up and adapter are built on each click; a selection comes back through
	 * popWindowCallback.
	 */
	private void showMoreKlinePopWindow(View v) {
		moreKlinePopWindow = new PbMoreKLinePopWindow(mActivity,v,false);

		klinePopAdapter = new PbKLinePopWindowAdapter(mActivity,cycleLabels);

		moreKlinePopWindow.setContent(klinePopAdapter);
		moreKlinePopWindow.setPopWindowCallback(popWindowCallback);
	}

	/**
	 * Serves both radio groups. The flag given to setViewMode is true only when the other view
	 * type is in the flipper: for example the day K radio from trend or five-day passes true, and
	 * from another K-line mode false.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		if (id == R.id.rb_fenshi) {
			oneMinuteRadio.setText("分钟");
			if(currentViewMode != 20){
				setViewMode(2,true);
			}else{
				setViewMode(2,false);
			}
		} else if (id == R.id.rb_fiveday) {
			oneMinuteRadio.setText("分钟");
			if(currentViewMode != 2){
				setViewMode(20,true);
			}else{
				setViewMode(20,false);
			}
		} else if (id == R.id.rb_ri_kline) {
			oneMinuteRadio.setText("分钟");
			if(currentViewMode == 2||currentViewMode == 20){
				setViewMode(3,true);
			}else{
				setViewMode(3,false);
			}
		} else if (id == R.id.rb_week_kline) {
			oneMinuteRadio.setText("分钟");
			if(currentViewMode == 2||currentViewMode == 20){
				setViewMode(4,true);
			}else{
				setViewMode(4,false);
			}
		} else if (id == R.id.rb_month_kline) {
			oneMinuteRadio.setText("分钟");
			if(currentViewMode == 2||currentViewMode == 20){
				setViewMode(5,true);
			}else{
				setViewMode(5,false);
			}
		} else if (id == R.id.rb_gg_mingxi) {
			switchNewsTab(0, true);
		} else if (id == R.id.rb_gg_xinwen) {
			switchNewsTab(2, true);
		} else if (id == R.id.rb_gg_ziliao) {
			switchNewsTab(3, true);
		} else if (id == R.id.rb_gg_pankou) {
			switchNewsTab(1, true);
			requestBaseData();
		}
	}

	// 0:明细 1:盘口 2:公告 3:资料
	private void switchNewsTab(int targetIndex, boolean needSwitchView) {
		// Each flipper tab acts only when it differs from mViewSwitcherIndex; the F10 tab reloads
		// its page every time it is chosen.
		switch (targetIndex) {
			case 0:
				if (mViewSwitcherIndex != targetIndex) {
					mViewSwitcherIndex = targetIndex;

					if (mxView == null) {
						mxView = new PbGgMxView(mActivity,true);
					}
					if (needSwitchView) {
						switchBottomView(targetIndex, mxView);
					}

					if(f10WebView!=null&&f10WebView.isShown()){
						f10WebView.setVisibility(View.GONE);
					}
					if(!bottomFlipper.isShown()){
						bottomFlipper.setVisibility(View.VISIBLE);
					}

					//请求tick
					requestTick();
				}
				break;
			case 1:
				if (mViewSwitcherIndex != targetIndex) {
					mViewSwitcherIndex = targetIndex;

					if(pankouView == null){
						pankouView = new PbGgPanKouView(mActivity,true);
					}
					if (needSwitchView) {
						switchBottomView(targetIndex, pankouView);
					}

					if(f10WebView!=null&&f10WebView.isShown()){
						f10WebView.setVisibility(View.GONE);
					}
					if(!bottomFlipper.isShown()){
						bottomFlipper.setVisibility(View.VISIBLE);
					}
					// The panel is filled from the cached record and base info at once; later
					// updates come from case 1002.
					pankouView.updateData(stockRecord,null,stockBaseInfo);
				}
				break;
			case 3:{
				if (mViewSwitcherIndex != targetIndex) {
					mViewSwitcherIndex = targetIndex;
				}
				bottomFlipper.setVisibility(View.GONE);
				if(f10WebView == null){
					f10WebView	= (WebView) rootView.findViewById(R.id.webView_f10);
					if(f10WebClient == null){
						f10WebClient = new WebViewCliented();
					}
					f10WebView.setWebViewClient(f10WebClient);
					f10WebView.setVisibility(View.VISIBLE);
					f10WebView.getSettings().setJavaScriptEnabled(true);
					f10WebView.getSettings().setDomStorageEnabled(true);
				}
				f10WebView.setVisibility(View.VISIBLE);
				if(bottomFlipper.isShown()){
					bottomFlipper.setVisibility(View.GONE);
				}
				String conId = stockRecord.ContractID;
				if (TextUtils.isEmpty(conId)) {
					return;
				}
				// The page name uses at most four characters; "ABCDE1" becomes "ABCD".
				if (conId.length() > 4) {
					conId = conId.substring(0, 4);
				}
				String url =	FTENURL +stockRecord.MarketCode + "/"
						+ conId + ".html";
				f10WebView.loadUrl(url);
			}
				break;
			case 2:
				if (mViewSwitcherIndex != targetIndex) {
					mViewSwitcherIndex = targetIndex;
					if (newsView == null) {
						newsView = new PbQhDetailNewsView(mActivity);
						newsView.setOnClick(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								Intent intent = new Intent();
								intent.putExtra("news_id",
										newsList.get(position).NewsID);
								intent.putExtra("typeid", newsList
										.get(position).Type);
								String code = stockRecord.ContractID;
								short market = stockRecord.MarketID;
								intent.putExtra("news_code", code);
								intent.putExtra("news_market", market);
								intent.setClass(mActivity, PbNewsDetailActivity.class);
								startActivity(intent);
							}
						});
					}
					if (needSwitchView) {
						switchBottomView(targetIndex, newsView);
					}

					if(f10WebView!=null&&f10WebView.isShown()){
						f10WebView.setVisibility(View.GONE);
					}
					if(!bottomFlipper.isShown()){
						bottomFlipper.setVisibility(View.VISIBLE);
					}
					// News is fetched again and filtered to type 0; the lists are filled later, on
					// the handler's thread.
					requestNews();
					filterNews(0);
				}
				break;
		}
	}

	/**
	 * Same one-child swap as switchKlineView, for the bottom flipper.
	 */
	private void switchBottomView(int targetIndex, View targetView) {
		if(targetIndex == bottomFlipperIndex){
			return;
		}

		bottomFlipper.addView(targetView);
		bottomFlipperIndex = targetIndex;
		bottomFlipper.showNext();
		bottomFlipper.removeViewAt(0);
	}

	// 由当日分时数据合成1分钟K线，追加到K线列表末尾
	private void mergeTrendTo1MinKLine() {
		// Turns each trend point from index 1 into a bar. The time is the trend time times 100,
		// and points with low 0 are dropped. Nothing is appended when the last history bar is at
		// or after today's first point, which keeps a repeat reply from adding today twice.
		int trendRecordCount = trendCopyList.size();
		if (trendRecordCount > 0) {
			int kLineRecordCount = klineRecords.size();
			if (kLineRecordCount > 0) {
				PbTrendRecord tempTrendRecord = trendCopyList.get(0);
				PbKLineRecord tempKlineRecord = klineRecords.get(kLineRecordCount - 1);
				if(tempKlineRecord.date > tempTrendRecord.date){
					return;
				}else if((tempKlineRecord.date == tempTrendRecord.date) &&
						(tempKlineRecord.time >= tempTrendRecord.time*100)){
					return;
				}
			}

			klineBarCount=0;
			for (int i = 1; i < trendRecordCount; i++) {
				PbTrendRecord tempTrendRecord = trendCopyList.get(i);
				PbKLineRecord tempKlineRecord = new PbKLineRecord();

				tempKlineRecord.open = tempTrendRecord.open;
				tempKlineRecord.date = tempTrendRecord.date;
				tempKlineRecord.time = tempTrendRecord.time * 100;
				tempKlineRecord.high = tempTrendRecord.high;
				tempKlineRecord.low = tempTrendRecord.low;
				tempKlineRecord.close = tempTrendRecord.now;
				tempKlineRecord.ccl=tempTrendRecord.ccl;
				tempKlineRecord.volume = (long) tempTrendRecord.volume;
				tempKlineRecord.amount = (long) tempTrendRecord.amount;
				if (tempKlineRecord.low > 0) {
					// At MAX_KLINE_NUM the oldest bar is dropped before each append.
					if(klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM)
					{
						klineRecords.remove(0);
					}
					klineRecords.add(tempKlineRecord);
					klineBarCount++;
				}
			}
		}
	}
	// 由当日分时数据合成5分钟K线
	private void mergeTrendTo5MinKLine(){
		// Same date guard as the 1-minute merge, then groups of five points from index 1, and a
		// partial last group.
		int trendRecordCount = trendCopyList.size();
		if (trendRecordCount > 0) {
			int kLineRecordCount = klineRecords.size();
			if (kLineRecordCount > 0) {
				PbTrendRecord tempTrendRecord = trendCopyList.get(0);
				PbKLineRecord tempKlineRecord = klineRecords.get(kLineRecordCount - 1);
				if(tempKlineRecord.date > tempTrendRecord.date){
					return;
				}else if((tempKlineRecord.date == tempTrendRecord.date) &&
						(tempKlineRecord.time >= tempTrendRecord.time*100)){
					return;
				}
			}

			klineBarCount=0;
			int trendCounter = trendRecordCount-1;
			// Example: 13 points give trendCounter 12, so bars from points 1–5 and 6–10 and a
			// partial bar from 11–12.
			int klineCounter = trendCounter/5;
			int remainCounter = trendCounter%5;
			for (int i = 0; i < klineCounter; i++) {
				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(i*5+1).open;
				dayKLineRecord.date=trendCopyList.get((i+1)*5).date;
				dayKLineRecord.time=trendCopyList.get((i+1)*5).time * 100;
				dayKLineRecord.high=trendCopyList.get(i*5+1).high;
				dayKLineRecord.close=trendCopyList.get(i*5+1).now;
				dayKLineRecord.ccl=trendCopyList.get(i*5+1).ccl;
				dayKLineRecord.volume=(long) trendCopyList.get(i*5+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(i*5+1).amount;
				dayKLineRecord.low=trendCopyList.get(i*5+1).low;
				for (int j = 1; j < 5; j++) {
					// Close and ccl take the latest non-zero value; high is the maximum; low skips
					// zeros and uses the first positive low when it is still 0.
					if(trendCopyList.get(i*5+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(i*5+1+j).now;
					}
					if(trendCopyList.get(i*5+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(i*5+1+j).ccl;
					}
					dayKLineRecord.volume+=(long) trendCopyList.get(i*5+1+j).volume;
					dayKLineRecord.amount+=(long) trendCopyList.get(i*5+1+j).amount;
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(i*5+1+j).high);
					if(trendCopyList.get(i*5+1+j).low > 0){
						dayKLineRecord.low=dayKLineRecord.low==0 ? trendCopyList.get(i*5+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(i*5+1+j).low);
					}
				}

				if (dayKLineRecord.low > 0) {
					if(klineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						klineRecords.remove(0);
					}
					klineRecords.add(dayKLineRecord);
					klineBarCount++;
				}
			}

			if(remainCounter > 0){
				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(klineCounter*5+1).open;
				dayKLineRecord.date=trendCopyList.get(klineCounter*5+remainCounter).date;
				// A partial bar takes its time from the end of its period, not from its last
				// point: in the 13-point example PointToTime(15).
				dayKLineRecord.time=(stockRecord != null ?
						PbKDateTools.PointToTime((klineCounter+1)*5, stockRecord)
						: trendCopyList.get(klineCounter*5+remainCounter).time) * 100;
				dayKLineRecord.close=trendCopyList.get(klineCounter*5+1).now;
				dayKLineRecord.ccl=trendCopyList.get(klineCounter*5+1).ccl;
				dayKLineRecord.high=trendCopyList.get(klineCounter*5+1).high;
				dayKLineRecord.low= trendCopyList.get(klineCounter*5+1).low > 0 ?
						trendCopyList.get(klineCounter*5+1).low : dayKLineRecord.low;
				dayKLineRecord.volume=(long) trendCopyList.get(klineCounter*5+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(klineCounter*5+1).amount;
				for (int j = 1; j < remainCounter; j++) {
					if(trendCopyList.get(klineCounter*5+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(klineCounter*5+1+j).now;
					}
					if(trendCopyList.get(klineCounter*5+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(klineCounter*5+1+j).ccl;
					}
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(klineCounter*5+1+j).high);
					if(trendCopyList.get(klineCounter*5+1+j).low > 0){
						dayKLineRecord.low=dayKLineRecord.low==0 ? trendCopyList.get(klineCounter*5+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(klineCounter*5+1+j).low);
					}
					dayKLineRecord.volume+=trendCopyList.get(klineCounter*5+1+j).volume;
					dayKLineRecord.amount+=trendCopyList.get(klineCounter*5+1+j).amount;
				}
				if (dayKLineRecord.low > 0) {
					if(klineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						klineRecords.remove(0);
					}
					klineRecords.add(dayKLineRecord);
					klineBarCount++;
				}
			}
		}
	}
	// 由当日分时数据合成60分钟K线
	private void mergeTrendTo60MinKLine() {

		// Same as the 5-minute merge with groups of 60 points; for example 150 points give
		// trendCounter 149, two full bars and a partial bar of 29 points.
		int trendRecordCount = trendCopyList.size();
		if (trendRecordCount > 0) {
			int kLineRecordCount = klineRecords.size();
			if (kLineRecordCount > 0) {
				PbTrendRecord tempTrendRecord = trendCopyList.get(0);
				PbKLineRecord tempKlineRecord = klineRecords.get(kLineRecordCount - 1);
				if(tempKlineRecord.date > tempTrendRecord.date){
					return;
				}else if((tempKlineRecord.date == tempTrendRecord.date) &&
						(tempKlineRecord.time >= tempTrendRecord.time*100)){
					return;
				}
			}

			int trendCounter = trendRecordCount-1;
			int klineCounter = trendCounter/60;
			int remainCounter = trendCounter%60;

			klineBarCount=0;
			for (int i = 0; i < klineCounter; i++) {

				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(i*60+1).open;
				dayKLineRecord.date=trendCopyList.get((i+1)*60).date;
				dayKLineRecord.time=trendCopyList.get((i+1)*60).time * 100;
				dayKLineRecord.high=trendCopyList.get(i*60+1).high;
				dayKLineRecord.close=trendCopyList.get(i*60+1).now;
				dayKLineRecord.ccl=trendCopyList.get(i*60+1).ccl;
				dayKLineRecord.volume=(long) trendCopyList.get(i*60+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(i*60+1).amount;
				dayKLineRecord.low=trendCopyList.get(i*60+1).low;
				for (int j = 1; j < 60; j++) {
					if(trendCopyList.get(i*60+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(i*60+1+j).now;
					}
					if(trendCopyList.get(i*60+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(i*60+1+j).ccl;
					}
					dayKLineRecord.volume+=(long) trendCopyList.get(i*60+1+j).volume;
					dayKLineRecord.amount+=(long) trendCopyList.get(i*60+1+j).amount;
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(i*60+1+j).high);
					if(trendCopyList.get(i*60+1+j).low > 0){
						dayKLineRecord.low=dayKLineRecord.low==0 ?
								trendCopyList.get(i*60+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(i*60+1+j).low);
					}
				}
                if (dayKLineRecord.low > 0) {
                    if(klineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        klineRecords.remove(0);
                    }
                    klineRecords.add(dayKLineRecord);
                    klineBarCount++;
                }
			}

			if(remainCounter > 0){
				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(klineCounter*60+1).open;
				dayKLineRecord.date=trendCopyList.get(klineCounter*60+remainCounter).date;
				dayKLineRecord.time=(stockRecord != null ?
						PbKDateTools.PointToTime((klineCounter+1)*60, stockRecord)
						: trendCopyList.get(klineCounter*60+remainCounter).time) * 100;
				dayKLineRecord.close=trendCopyList.get(klineCounter*60+1).now;
				dayKLineRecord.ccl=trendCopyList.get(klineCounter*60+1).ccl;
				dayKLineRecord.high=trendCopyList.get(klineCounter*60+1).high;
				dayKLineRecord.low= trendCopyList.get(klineCounter*60+1).low > 0 ?
						trendCopyList.get(klineCounter*60+1).low : dayKLineRecord.low;
				dayKLineRecord.volume=(long) trendCopyList.get(klineCounter*60+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(klineCounter*60+1).amount;
				for (int j = 1; j < remainCounter; j++) {
					if(trendCopyList.get(klineCounter*60+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(klineCounter*60+1+j).now;
					}
					if(trendCopyList.get(klineCounter*60+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(klineCounter*60+1+j).ccl;
					}
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(klineCounter*60+1+j).high);
					if(trendCopyList.get(klineCounter*60+1+j).low > 0){
						dayKLineRecord.low= dayKLineRecord.low==0 ?
								trendCopyList.get(klineCounter*60+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(klineCounter*60+1+j).low);
					}
					dayKLineRecord.volume+=trendCopyList.get(klineCounter*60+1+j).volume;
					dayKLineRecord.amount+=trendCopyList.get(klineCounter*60+1+j).amount;
				}

                if (dayKLineRecord.low > 0) {
                    if(klineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        klineRecords.remove(0);
                    }
                    klineRecords.add(dayKLineRecord);
                    klineBarCount++;
                }
			}
		}
	}
	//自定义周期 根据分时图合成
	private void groupTrendToKLine(int cycle) {
		// Same grouping by any cycle, but into groupedKlineRecords, which is cleared first, and
		// without the date guard; combineMinKLine does that check.
		int trendRecordCount = trendCopyList.size();
		groupedKlineRecords.clear();
		if (trendRecordCount > 0) {
			int trendCounter = trendRecordCount-1;
			int klineCounter = trendCounter/cycle;
			int remainCounter = trendCounter%cycle;

			klineBarCount=0;
			for (int i = 0; i < klineCounter; i++) {
				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(i*cycle+1).open;
				dayKLineRecord.date=trendCopyList.get((i+1)*cycle).date;
				dayKLineRecord.time=trendCopyList.get((i+1)*cycle).time * 100;
				dayKLineRecord.high=trendCopyList.get(i*cycle+1).high;
				dayKLineRecord.close=trendCopyList.get(i*cycle+1).now;
				dayKLineRecord.ccl=trendCopyList.get(i*cycle+1).ccl;
				dayKLineRecord.volume=(long) trendCopyList.get(i*cycle+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(i*cycle+1).amount;
				dayKLineRecord.low=trendCopyList.get(i*cycle+1).low;
				for (int j = 1; j < cycle; j++) {
					if(trendCopyList.get(i*cycle+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(i*cycle+1+j).now;
					}
					if(trendCopyList.get(i*cycle+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(i*cycle+1+j).ccl;
					}
					dayKLineRecord.volume+=(long) trendCopyList.get(i*cycle+1+j).volume;
					dayKLineRecord.amount+=(long) trendCopyList.get(i*cycle+1+j).amount;
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(i*cycle+1+j).high);
					if(trendCopyList.get(i*cycle+1+j).low > 0){
						dayKLineRecord.low=dayKLineRecord.low==0 ? trendCopyList.get(i*cycle+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(i*cycle+1+j).low);
					}
				}

				if (dayKLineRecord.low > 0) {
					if(groupedKlineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						groupedKlineRecords.remove(0);
					}
					groupedKlineRecords.add(dayKLineRecord);
					klineBarCount++;
				}
			}

			if(remainCounter > 0){
				PbKLineRecord dayKLineRecord = new PbKLineRecord();
				dayKLineRecord.open = trendCopyList.get(klineCounter*cycle+1).open;
				dayKLineRecord.date=trendCopyList.get(klineCounter*cycle+remainCounter).date;
				dayKLineRecord.time=(stockRecord != null ?
						PbKDateTools.PointToTime((klineCounter+1)*cycle, stockRecord)
						: trendCopyList.get(klineCounter*cycle+remainCounter).time) * 100;
				dayKLineRecord.close=trendCopyList.get(klineCounter*cycle+1).now;
				dayKLineRecord.ccl=trendCopyList.get(klineCounter*cycle+1).ccl;
				dayKLineRecord.high=trendCopyList.get(klineCounter*cycle+1).high;
				dayKLineRecord.low= trendCopyList.get(klineCounter*cycle+1).low > 0 ?
						trendCopyList.get(klineCounter*cycle+1).low : dayKLineRecord.low;
				dayKLineRecord.volume=(long) trendCopyList.get(klineCounter*cycle+1).volume;
				dayKLineRecord.amount=(long) trendCopyList.get(klineCounter*cycle+1).amount;
				for (int j = 1; j < remainCounter; j++) {
					if(trendCopyList.get(klineCounter*cycle+1+j).now > 0){
						dayKLineRecord.close=trendCopyList.get(klineCounter*cycle+1+j).now;
					}
					if(trendCopyList.get(klineCounter*cycle+1+j).ccl > 0){
						dayKLineRecord.ccl=trendCopyList.get(klineCounter*cycle+1+j).ccl;
					}
					dayKLineRecord.high=Math.max(dayKLineRecord.high, trendCopyList.get(klineCounter*cycle+1+j).high);
					if(trendCopyList.get(klineCounter*cycle+1+j).low > 0){
						dayKLineRecord.low=dayKLineRecord.low==0 ? trendCopyList.get(klineCounter*cycle+1+j).low : Math.min(dayKLineRecord.low, trendCopyList.get(klineCounter*cycle+1+j).low);
					}
					dayKLineRecord.volume+=trendCopyList.get(klineCounter*cycle+1+j).volume;
					dayKLineRecord.amount+=trendCopyList.get(klineCounter*cycle+1+j).amount;
				}
				if (dayKLineRecord.low > 0) {
					if(groupedKlineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						groupedKlineRecords.remove(0);
					}
					groupedKlineRecords.add(dayKLineRecord);
					klineBarCount++;
				}
			}
		}
	}
	//自定义周期  根据历史K线合成，再追加当日合成的K线
	private void combineMinKLine(int cycle) {
		// Groups history bars of the base period into bars of the custom period, then appends
		// today's grouped bars unless the history already reaches today's first trend point.
		int klineRecordCount = klineRecords.size();
		minKlineRecords.clear();
		if (klineRecordCount > 0) {
			// Bars per group: 4 for cycle 10, 3 for cycles 8 and 6, 2 for cycle 11, 6 for any
			// other (cycle 9). Each matches the mode's history period, for example 15-minute bars
			// from the 5-minute period.
			int collectCounter = 2;
			if(cycle==10){
				collectCounter = 4;
			}else if(cycle==8||cycle==6){
				collectCounter = 3;
			}else if(cycle!=11){
				collectCounter = 6;
			}
			PbKLineRecord fkr = new PbKLineRecord();
			fkr.Copy(klineRecords.get(0));
			fkr.volume = 0;
			fkr.amount = 0;
			fkr.volSell = 0;
			int counter = 0;
			for (int i = 0; i < klineRecordCount; i++) {
				// A group closes when the trading day changes or it is full. Example with cycle 11
				// and five same-day bars b0..b4: groups {b0,b1}, {b2,b3}, {b4}. The first group
				// starts from b0 with volume zeroed, so b0 is added once in the loop.
				if(PbKDateTools.same_trade_day(fkr, klineRecords.get(i),stockRecord) && counter < collectCounter){
					counter++;

					fkr.date = klineRecords.get(i).date;
					fkr.time = klineRecords.get(i).time;
					fkr.close = klineRecords.get(i).close;
					fkr.clearPrice = klineRecords.get(i).clearPrice;
					fkr.ccl = klineRecords.get(i).ccl;
					fkr.high = Math.max(fkr.high,klineRecords.get(i).high);
					fkr.low = Math.min(fkr.low,klineRecords.get(i).low);

					fkr.volume += klineRecords.get(i).volume;
					fkr.volSell += klineRecords.get(i).volSell;
					fkr.amount += klineRecords.get(i).amount;
					fkr.raiseNum = klineRecords.get(i).raiseNum;
					fkr.fallNum = klineRecords.get(i).fallNum;
				}else{
					minKlineRecords.add(fkr);
					// Later groups start from a copy of the history record, so the record itself
					// is left unchanged as bars are folded in.
					fkr = new PbKLineRecord();
					fkr.Copy(klineRecords.get(i));
					counter = 1;
				}

				// The group open at the end is added after the last history bar.
				if(i >= klineRecordCount - 1){
					minKlineRecords.add(fkr);
				}
			}
		}

		// The date guard only runs when history produced bars; with no history the grouped bars
		// are appended alone.
		int temp = minKlineRecords.size();
		if(temp > 0){
			if(trendCopyList==null){
				return;
			}
			int trendRecordCount = trendCopyList.size();
			if(trendRecordCount<=0){
				return;
			}
			PbTrendRecord tempTrendRecord = trendCopyList.get(0);
			PbKLineRecord tempKlineRecord = minKlineRecords.get(temp - 1);
			if(tempKlineRecord.date > tempTrendRecord.date) {
				return;
			}else if((tempKlineRecord.date == tempTrendRecord.date) &&
					(tempKlineRecord.time >= tempTrendRecord.time*100)){
				return;
			}
		}

		// The oldest bar is dropped before each append once MAX_KLINE_NUM is reached.
		for (int i = 0; i < groupedKlineRecords.size(); i++) {
			if(minKlineRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
				minKlineRecords.remove(0);
			}
			minKlineRecords.add(groupedKlineRecords.get(i));
		}
	}

	/**
	 * Keeps the last day bar current from the live quote: a later trade date, or an empty list,
	 * adds a new bar; the same date overwrites volume, amount and close with the day totals.
	 * Quotes whose last and open prices are both 0 are ignored.
	 */
	public void setOptionDataForKLine(PbStockRecord stockRecord,
									  boolean needAdd, ArrayList<PbKLineRecord> kRecords) {

		if (!needAdd||stockRecord==null) {
			return;
		}
		if (stockRecord.HQRecord.nLastPrice == 0
				&& stockRecord.HQRecord.nOpenPrice == 0) {
			return;
		}

		int nKLineNum = kRecords.size();
		if (nKLineNum == 0
				|| (stockRecord.HQRecord.nTradeDate > kRecords.get(nKLineNum - 1).date)) {
			if(nKLineNum >= PbKLineRecord.MAX_KLINE_NUM){
				PbLog.e("nKLineNum > MAX_KLINE_NUM");
				kRecords.remove(0);
			}

			PbKLineRecord TempKLineRecord = new PbKLineRecord();
			TempKLineRecord.date = stockRecord.HQRecord.nTradeDate;
			TempKLineRecord.volume = (long) stockRecord.HQRecord.volume;
			TempKLineRecord.amount = (long) stockRecord.HQRecord.amount;
			TempKLineRecord.high = stockRecord.HQRecord.nHighPrice;
			TempKLineRecord.low = stockRecord.HQRecord.nLowPrice;
			TempKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
			TempKLineRecord.close = stockRecord.HQRecord.nLastPrice;
			TempKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
			kRecords.add(TempKLineRecord);
		}
		else if (stockRecord.HQRecord.nTradeDate == kRecords.get(nKLineNum - 1).date) {
			PbKLineRecord kri = kRecords.get(nKLineNum - 1);
			kri.volume = (long) stockRecord.HQRecord.volume;
			kri.amount = (long) stockRecord.HQRecord.amount;

			kri.ccl=stockRecord.HQRecord.dOpenInterest;
			// Zero highs and lows from the quote do not overwrite the bar's values.
			if (stockRecord.HQRecord.nHighPrice != 0) {
				kri.high = stockRecord.HQRecord.nHighPrice;
			}
			if (stockRecord.HQRecord.nLowPrice != 0) {
				kri.low = stockRecord.HQRecord.nLowPrice;
			}
			kri.close = stockRecord.HQRecord.nLastPrice;
		}
	}

	/**
	 * Because && binds tighter than ||, the first test means empty list, or a later date outside
	 * the last bar's week.
	 */
	public void setOptionDataForWeekKLine(PbStockRecord stockRecord,
										  boolean needAdd, ArrayList<PbKLineRecord> kRecords) {
		if (!needAdd||stockRecord==null) {
			return;
		}
		if (stockRecord.HQRecord.nLastPrice == 0
				&& stockRecord.HQRecord.nOpenPrice == 0) {
			return;
		}

		int nKLineNum = kRecords.size();
		// A new week bar is opened only for a later date outside the last bar's week. Within the
		// week, each updated quote adds its currentCJ and trade amount once, and the date moves
		// forward.
		if (nKLineNum == 0
				|| (stockRecord.HQRecord.nTradeDate > kRecords.get(nKLineNum - 1).date)
				&&!PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kRecords.get(nKLineNum - 1).date)) {
			if(nKLineNum >= PbKLineRecord.MAX_KLINE_NUM){
				PbLog.e("nKLineNum > MAX_KLINE_NUM");
				kRecords.remove(0);
			}

			PbKLineRecord TempKLineRecord = new PbKLineRecord();
			TempKLineRecord.date = stockRecord.HQRecord.nTradeDate;
			TempKLineRecord.volume = (long) stockRecord.HQRecord.volume;
			TempKLineRecord.amount = (long) stockRecord.HQRecord.amount;
			TempKLineRecord.high = stockRecord.HQRecord.nHighPrice;
			TempKLineRecord.low = stockRecord.HQRecord.nLowPrice;
			TempKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
			TempKLineRecord.close = stockRecord.HQRecord.nLastPrice;
			TempKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
			kRecords.add(TempKLineRecord);
		} else if (stockRecord.HQRecord.nTradeDate >= kRecords.get(nKLineNum - 1).date
				&&PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kRecords.get(nKLineNum - 1).date)) {
			PbKLineRecord kri = kRecords.get(nKLineNum - 1);
			if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
				stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
				kri.volume += (long) stockRecord.HQRecord.currentCJ;
				kri.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ*stockRecord.Multiplier);
			}

			kri.ccl=stockRecord.HQRecord.dOpenInterest;
			if (kri.high < stockRecord.HQRecord.nHighPrice) {
				kri.high = stockRecord.HQRecord.nHighPrice;
			}
			if (kri.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
				kri.low = stockRecord.HQRecord.nLowPrice;
			}
			kri.close = stockRecord.HQRecord.nLastPrice;
			kri.date = stockRecord.HQRecord.nTradeDate;
		}
	}

	/**
	 * Same rules as the week bar, with same_month deciding whether the quote belongs to the last
	 * bar.
	 */
	public void setOptionDataForMonthKLine(PbStockRecord stockRecord,
										   boolean needAdd, ArrayList<PbKLineRecord> kRecords) {
		if (!needAdd||stockRecord==null) {
			return;
		}

		if (stockRecord.HQRecord.nLastPrice == 0
				&& stockRecord.HQRecord.nOpenPrice == 0) {
			return;
		}

		int nKLineNum = kRecords.size();
		if (nKLineNum == 0
				|| (stockRecord.HQRecord.nTradeDate > kRecords.get(nKLineNum - 1).date)
				&&!PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kRecords.get(nKLineNum - 1).date)) {
			if(nKLineNum >= PbKLineRecord.MAX_KLINE_NUM){
				PbLog.e("nKLineNum > MAX_KLINE_NUM");
				kRecords.remove(0);
			}

			PbKLineRecord TempKLineRecord = new PbKLineRecord();
			TempKLineRecord.date = stockRecord.HQRecord.nTradeDate;
			TempKLineRecord.volume = (long) stockRecord.HQRecord.volume;
			TempKLineRecord.amount = (long) stockRecord.HQRecord.amount;
			TempKLineRecord.high = stockRecord.HQRecord.nHighPrice;
			TempKLineRecord.low = stockRecord.HQRecord.nLowPrice;
			TempKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
			TempKLineRecord.close = stockRecord.HQRecord.nLastPrice;
			TempKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
			kRecords.add(TempKLineRecord);
		} else if (stockRecord.HQRecord.nTradeDate >= kRecords.get(nKLineNum - 1).date
				&&PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kRecords.get(nKLineNum - 1).date)) {
			PbKLineRecord kri = kRecords.get(nKLineNum - 1);
			if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
				stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
				kri.volume += (long) stockRecord.HQRecord.currentCJ;
				kri.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ*stockRecord.Multiplier);
			}

			kri.ccl=stockRecord.HQRecord.dOpenInterest;
			if (kri.high < stockRecord.HQRecord.nHighPrice) {
				kri.high = stockRecord.HQRecord.nHighPrice;
			}
			if (kri.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
				kri.low = stockRecord.HQRecord.nLowPrice;
			}
			kri.close = stockRecord.HQRecord.nLastPrice;
			kri.date = stockRecord.HQRecord.nTradeDate;
		}
	}
	/**
	 * Updates custom-period bars from a quote only once per quote, by clearing
	 * bPriceOrVolumeUpdated, and only inside trading time. The trading point dotNo becomes a
	 * period index rounded up, minus one.
	 */
	public void setOptionDataForMinKLine(PbStockRecord stockRecord,
										 boolean needAdd, ArrayList<PbKLineRecord> kRecords) {
		if (!needAdd||stockRecord==null) {
			return;
		}

		if (stockRecord.HQRecord.nLastPrice == 0
				&& stockRecord.HQRecord.nOpenPrice == 0) {
			return;
		}
		if(stockRecord.HQRecord != null){
			if(!stockRecord.HQRecord.bPriceOrVolumeUpdated){
				return;
			}
			stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
		}else{
			return;
		}

		if(!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime/100000, stockRecord)){
			return;
		}

		int dotNo = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime/1000, stockRecord);

		int nKLineNum = kRecords.size();
		int nCycleNow, nCollectCount=3;

		int cycleValue = getKLineViewCycle();
		if(cycleValue == 8){
			// Example for cycle 6 (15 points per bar): dotNo 31 gives 31/15 − 1 = 1, plus 1 for
			// the remainder, so index 2. Exactly 30 gives 1, the second bar.
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else if(getKLineViewCycle() == 6){
			nCollectCount = 15;
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else if(getKLineViewCycle() == 9){
			nCollectCount = 30;
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else if(getKLineViewCycle() == 10){
			nCollectCount = 240;
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else if(getKLineViewCycle() == 11){
			nCollectCount = 120;
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else{
			nCycleNow = 0;
		}

		// Beyond the last built bar, the gap is filled with flat bars at the previous bar's open
		// with zero volume, and the bar for the current index opens at the last price; each added
		// bar raises klineBarCount.
		if(nCycleNow > klineBarCount-1 || nKLineNum<=0){
			for(int i=klineBarCount;i<=nCycleNow;i++){
				if(i == nCycleNow ){
					PbKLineRecord kr = new PbKLineRecord();
					kr.date = stockRecord.HQRecord.nUpdateDate;
					kr.volume = (long) stockRecord.HQRecord.currentCJ;
					kr.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ*stockRecord.Multiplier);
					kr.high = stockRecord.HQRecord.nLastPrice;
					kr.low = stockRecord.HQRecord.nLastPrice;
					kr.open = stockRecord.HQRecord.nLastPrice;
					kr.close = stockRecord.HQRecord.nLastPrice;
					kr.time = PbKDateTools.PointToTime((nCycleNow+1)*nCollectCount, stockRecord) * 100;
					kr.ccl = stockRecord.HQRecord.dOpenInterest;

					if(kRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						kRecords.remove(0);
					}
					kRecords.add(kr);

					klineBarCount++;
				}else{
					if(kRecords.size()<=0){
						continue;
					}
					PbKLineRecord kr = new PbKLineRecord();
					kr.date = kRecords.get(kRecords.size()-1).date;
					kr.volume = 0;
					kr.amount = 0;
					kr.high = kRecords.get(kRecords.size()-1).open;
					kr.low = kRecords.get(kRecords.size()-1).open;
					kr.open = kRecords.get(kRecords.size()-1).open;
					kr.close = kRecords.get(kRecords.size()-1).open;
					kr.time = PbKDateTools.PointToTime((i+1)*nCollectCount, stockRecord) * 100;
					kr.ccl = kRecords.get(kRecords.size()-1).ccl;

					if(kRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						kRecords.remove(0);
					}
					kRecords.add(kr);
					klineBarCount++;
				}
			}
		}else if(nCycleNow == klineBarCount-1&&nKLineNum>0){
			// Still inside the last bar: volume and amount accumulate, and high, low, close and
			// ccl follow the last price.
			PbKLineRecord kri = kRecords.get(nKLineNum-1);
			kri.volume += (long) stockRecord.HQRecord.currentCJ;
			kri.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ);
			if (kri.high < stockRecord.HQRecord.nLastPrice) {
				kri.high = stockRecord.HQRecord.nLastPrice;
			}
			if (kri.low > stockRecord.HQRecord.nLastPrice) {
				kri.low = stockRecord.HQRecord.nLastPrice;
			}
			kri.close = stockRecord.HQRecord.nLastPrice;
			kri.ccl = stockRecord.HQRecord.dOpenInterest;
		}
	}
	/**
	 * Same live update as setOptionDataForMinKLine for the 1-, 5- and 60-minute cycles (7, 4, 5),
	 * adding to klineRecords.
	 */
	public void setOptionDataFor1MinKLine(PbStockRecord stockRecord,
										  boolean needAdd, ArrayList<PbKLineRecord> kRecords) {
		if (!needAdd||stockRecord==null) {
			return;
		}

		if (stockRecord.HQRecord.nLastPrice == 0
				&& stockRecord.HQRecord.nOpenPrice == 0) {
			return;
		}
		if(stockRecord.HQRecord != null){
			if(!stockRecord.HQRecord.bPriceOrVolumeUpdated){
				return;
			}
			stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
		}else{
			return;
		}

		if(!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime/100000, stockRecord)){
			return;
		}

		int dotNo = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime/1000, stockRecord);


		int nKLineNum = kRecords.size();
		int nCycleNow, nCollectCount=60;

		if(getKLineViewCycle() == 7){
			nCollectCount = 1;
			// Cycle 7 maps each point to its own bar (dotNo 12 gives index 11); cycle 4 rounds up
			// (dotNo 12 gives 12/5 − 1 + 1 = 2), and cycle 5 does the same with 60.
			nCycleNow = dotNo/nCollectCount - 1;
		}else if(getKLineViewCycle() == 4){
			nCollectCount = 5;
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else if(getKLineViewCycle() == 5){
			nCycleNow = dotNo/nCollectCount - 1;
			int remain = dotNo%nCollectCount == 0 ? 0 : 1;
			nCycleNow += remain;
		}else{
			nCycleNow = 0;
			nCollectCount = 1;
		}



		if(nCycleNow > klineBarCount-1 || nKLineNum<=0){
			for(int i=klineBarCount;i<=nCycleNow;i++){
				if(i == nCycleNow ){
					PbKLineRecord kr = new PbKLineRecord();
					kr.date = stockRecord.HQRecord.nUpdateDate;
					kr.volume = (long) stockRecord.HQRecord.currentCJ;
					kr.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ*stockRecord.Multiplier);
					kr.high = stockRecord.HQRecord.nLastPrice;
					kr.low = stockRecord.HQRecord.nLastPrice;
					kr.open = stockRecord.HQRecord.nLastPrice;
					kr.close = stockRecord.HQRecord.nLastPrice;
					kr.time = PbKDateTools.PointToTime((nCycleNow+1)*nCollectCount, stockRecord) * 100;
					kr.ccl = stockRecord.HQRecord.dOpenInterest;

					if(kRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						kRecords.remove(0);
					}
					kRecords.add(kr);

					klineBarCount++;
				}else{
					if(kRecords.size()<=0){
						continue;
					}
					PbKLineRecord kr = new PbKLineRecord();
					kr.date = kRecords.get(kRecords.size()-1).date;
					kr.volume = 0;
					kr.amount = 0;
					kr.high = kRecords.get(kRecords.size()-1).open;
					kr.low = kRecords.get(kRecords.size()-1).open;
					kr.open = kRecords.get(kRecords.size()-1).open;
					kr.close = kRecords.get(kRecords.size()-1).open;
					kr.time = PbKDateTools.PointToTime((i+1)*nCollectCount, stockRecord) * 100;
					kr.ccl = kRecords.get(kRecords.size()-1).ccl;

					if(kRecords.size()>=PbKLineRecord.MAX_KLINE_NUM){
						kRecords.remove(0);
					}
					kRecords.add(kr);
					klineBarCount++;
				}
			}
		}else if(nCycleNow == klineBarCount-1&&nKLineNum>0){
			PbKLineRecord kri = kRecords.get(nKLineNum-1);
			kri.volume += (long) stockRecord.HQRecord.currentCJ;
			kri.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ);
			if (kri.high < stockRecord.HQRecord.nLastPrice) {
				kri.high = stockRecord.HQRecord.nLastPrice;
			}
			if (kri.low > stockRecord.HQRecord.nLastPrice) {
				kri.low = stockRecord.HQRecord.nLastPrice;
			}
			kri.close = stockRecord.HQRecord.nLastPrice;
			kri.ccl = stockRecord.HQRecord.dOpenInterest;
		}
	}

	/**
	 * Without a K-line view the cycle reads as 1.
	 */
	public int getKLineViewCycle() {
		int cycle = 1;
		if (klineView != null) {
			cycle = klineView.GetCycle();
		}
		return cycle;
	}


	/**
	 * 重置K线数据并刷新
	 */
	public void clearDetailScreen() {

		// In the trend mode (2) nothing is reset; every other mode clears the shared day, minute,
		// month and week lists and redraws.
		if(currentViewMode != 2){
			globalData.resetKLineDataArray();
			globalData.resetKLineMinArray();
			globalData.resetKLineMonthArray();
			globalData.resetKLineWeekArray();
			resetKLineParam();
			if(klineView!=null){
				klineView.updateAllData();
			}
		}

	}

	public void resetKLineParam(){
		if(klineView!=null){
			klineView.resetKLineParam(false);
		}
	}

	/**
	 * Clears ticks and news, fetches news again when the news view exists, and reloads F10 with
	 * the first four characters of the contract code.
	 */
	public void resetBottomViewsData() {
		if(dealRecords!=null){
			dealRecords.clear();
		}
		if(dealListData!=null){
			dealListData.clear();
		}
		newsList.clear();
		if (newsView != null) {
			newsView.updateData(newsList);
			requestNews();
			filterNews(0);
		}

		if (f10WebView != null) {
			String url =  FTENURL  + stockRecord.MarketCode + "/" + stockRecord.ContractID.substring(0, 4) + ".html";
			f10WebView.loadUrl(url);
		}
	}
	/**
	 * Adds the pushed tick to the day's trend in one-minute steps. The time is rounded up by one
	 * and a minute part of 60 rolls over, so 959 becomes 960 and then 1000.
	 */
	public void setOptionDataForTLine(PbStockRecord stockRecord, boolean needAdd) {
		if (needAdd) {
			PbTrendRecord cJStockTrendRecord = new PbTrendRecord();
			int updateTime = stockRecord.HQRecord.nUpdateTime/100000;
			updateTime+=1;
			if(updateTime%100==60){
				updateTime=(updateTime/100+1)*100;
			}
			cJStockTrendRecord.time = updateTime;
			cJStockTrendRecord.volume = stockRecord.HQRecord.currentCJ;
			cJStockTrendRecord.now = stockRecord.HQRecord.nLastPrice;
			cJStockTrendRecord.date = stockRecord.HQRecord.nTradeDate;
			cJStockTrendRecord.amount = stockRecord.HQRecord.currentCJAveragePrice*stockRecord.HQRecord.currentCJ*stockRecord.Multiplier;
			cJStockTrendRecord.average = stockRecord.HQRecord.nAveragePrice;
			int listSize  = trendDataList.size();
			if (listSize == 0
					|| cJStockTrendRecord.time >= trendDataList.get(
					trendDataList.size() - 1).time) {
				// The same time as the last point adds volume and amount to it; an earlier time is
				// ignored; a new minute is added only while the list has at most 1500 points.
				if(listSize != 0&&cJStockTrendRecord.time <= trendDataList.get(
						trendDataList.size() - 1).time){

					PbTrendRecord temp = trendDataList.get(
							trendDataList.size() - 1);
					temp.volume += cJStockTrendRecord.volume;
					temp.amount += cJStockTrendRecord.amount;
					temp.time = cJStockTrendRecord.time;
					temp.now = cJStockTrendRecord.now;
				}else if(listSize > 1500){
					return;
				}else{
					trendDataList.add(cJStockTrendRecord);
				}

			}
		}
	}


	/**
	 * Adds a tick when its time is not earlier than the last and either the day volume grew or the
	 * price changed; its volume is the change in day volume, so a total of 1200 followed by 1250
	 * gives 50.
	 */
	public void setOptionDataForDeal(PbStockRecord stockRecord, boolean needAdd) {
		if (needAdd) {

			PbDealRecord cJStockDealRecord = new PbDealRecord();
			cJStockDealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
			cJStockDealRecord.now = stockRecord.HQRecord.nLastPrice;
			cJStockDealRecord.totalVolume = stockRecord.HQRecord.volume;
			cJStockDealRecord.ccl=stockRecord.HQRecord.dOpenInterest;
			cJStockDealRecord.inoutflag=(byte)stockRecord.HQRecord.nTradeDirect;
			// The first tick takes currentCJ as its volume, and is skipped when the day volume is
			// still 0.
			if (dealRecords.size() == 0) {// 第一条数据需要比较，第一条为0时，过滤掉
				if(stockRecord.HQRecord.volume == 0){
					return;
				}
				cJStockDealRecord.volume = stockRecord.HQRecord.currentCJ;
				dealRecords.add(cJStockDealRecord);
			} else if (cJStockDealRecord.time >= dealRecords.get(
					dealRecords.size() - 1).time&&(cJStockDealRecord.totalVolume
					>dealRecords.get(
							dealRecords.size() - 1).totalVolume
					||cJStockDealRecord.now!=dealRecords.get(
							dealRecords.size() - 1).now)) {
				cJStockDealRecord.volume = cJStockDealRecord.totalVolume
						- dealRecords.get(
						dealRecords.size() - 1).totalVolume;
				dealRecords.add(cJStockDealRecord);
			}

		}
	}

	private void requestNews() {
		// News is fetched off the main thread; the lists are filled and REFRESH_UI sent on the
		// handler's thread, so the list view is updated there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// PbHttpUtil fills the given list; the contract is read from stockRecord's
				// HQRecord on the worker thread.
				final ArrayList<PbNews> fetched = new ArrayList<PbNews>();
				PbHttpUtil
						.getQQNews(
								stockRecord.HQRecord.ContractID,
								stockRecord.HQRecord.MarketID,
								fetched);
				handler.post(new Runnable() {
					@Override
					public void run() {
						mAllNewsList.clear();
						mAllNewsList.addAll(fetched);
						newsList.clear();
						for (int i = 0; i < mAllNewsList.size(); i++) {
							newsList.add(mAllNewsList.get(i));
						}
						handler.sendEmptyMessage(REFRESH_UI);
					}
				});
			}
		}).start();
	}

	/**
	 * Type 0 keeps items of Type 1 and type 1 keeps Type 2; any other type leaves newsList empty.
	 * The rebuild and redraw run only when the type changes.
	 */
	private void filterNews(int newsType) {
		if (this.newsFilterType != newsType) {
			this.newsFilterType = newsType;
			newsList.clear();
			for (int i = 0; i < mAllNewsList.size(); i++) {
				switch (newsFilterType) {
					case 0:
						if (mAllNewsList.get(i).Type == 1) {
							newsList.add(mAllNewsList.get(i));
						}
						break;
					case 1:
						if (mAllNewsList.get(i).Type == 2) {
							newsList.add(mAllNewsList.get(i));
						}
						break;
					default:
						break;
				}
			}
			handler.sendEmptyMessage(REFRESH_UI);
		}
	}


	/**
	 * The host activity must implement PbOnStockDetailFragmentListener; any other host fails here
	 * with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			stockDetailListener = (PbOnStockDetailFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Showing the fragment again re-runs updateView, so data is requested again and the quote
	 * re-subscribed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			updateView();
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
							float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	/**
	 * Every link the F10 page opens is loaded into the same WebView.
	 */
	private class WebViewCliented extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	}

	// 通用的手势监听类
	class PbGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Long press switches to cross-line mode, which ACTION_UP ends. A mostly horizontal scroll
		 * in scroll mode outside the trend mode pans the K-line view, and asks once for older
		 * history when the view reports that its data has run out.
		 */
		@Override
		public void onLongPress(MotionEvent event) {
			touch_mode =TOUCH_MODE_LONG_PRESS;
			showCrossLine(event,true);
			super.onLongPress(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			if (touch_mode == TOUCH_MODE_SCROLL &&
					currentViewMode != 2&&
					Math.abs(distanceX) > Math.abs(distanceY)) {

				klineView.requestDisallowInterceptTouchEvent(true);
				if(klineView.mbKLineDataOver&&needKlineRequest){
					needKlineRequest=false;
					requestMoreHistory();
				}
				klineView.onScrollLine(e2.getY(), distanceX, distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		@Override
		public boolean onDoubleTap(MotionEvent arg0) {
			if (!isLandscapeDisabled) {
				openLandscapeDetail();
			}
			return super.onDoubleTap(arg0);
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	}

	/**
	 * Installs this page as the top page with the same id and handler as initView, and
	 * re-registers the handler with its UI listener.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mPagerId = 801109;
		mBaseHandler = handler;
		PbUIManager.getInstance().registerTop(mPagerId);
		PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
		if(uiListener != null){
			uiListener.regHandler(mBaseHandler);//弹窗关闭 重新注册mBaseHandler
		}
	}

	/**
	 * Zoom follows the change from the starting two-finger distance: 200 at the start and 260 now
	 * gives onScaleLine(60). Reaching the end of the data triggers one older-history request, as
	 * scrolling does.
	 */
	private void updatePinchDistance(MotionEvent event) {
		if(klineView == null){
			return;
		}
		klineView.requestDisallowInterceptTouchEvent(true);
		touchPointA.set(event.getX(0), event.getY(0));
		touchPointB.set(event.getX(1), event.getY(1));
		currentPinchDistance = pointDistance(touchPointA, touchPointB);
		if(klineView.mbKLineDataOver&&needKlineRequest){
			requestMoreHistory();
			needKlineRequest=false;
		}
		klineView.onScaleLine(currentPinchDistance
				- startPinchDistance);
	}

	/**
	 * Straight-line distance: points (0,0) and (3,4) give 5.
	 */
	private float pointDistance(PointF pointA, PointF pointB) {
		double distance = Math.pow(pointA.x - pointB.x, 2)
				+ Math.pow(pointA.y - pointB.y, 2);
		return (float) Math.sqrt(distance);
	}

	/**
	 * Uses the first loaded bar as the anchor and asks for KLINE_REQUEST_NUM earlier bars, with
	 * the same mode-to-period mapping as requestHistoryKLine; the reply is matched through slot 6.
	 */
	private void requestMoreHistory() { // 请求更早的历史K线
		PbKLineRecord firstKLine = klineView.getFirstKLine();
		if (firstKLine == null) {
			return;
		}
		PbJSONObject obj = new PbJSONObject();

		int viewCycle = klineView.GetCycle();
		obj.put("5", "0", false);
		obj.put("6", "0", false);
		obj.put("7", PbSTD.IntToString(firstKLine.date),false);
		// 日、周、月线只按日期，分钟线还需带上时间
		if(viewCycle != 1 &&
				viewCycle != 2 &&
				viewCycle != 3){
			obj.put("8", PbSTD.IntToString(firstKLine.time),false);
		}
		obj.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM),false);
		obj.put("10", "0", false);
		String tempStr = obj.toJSONString();

		int viewMode;

		switch (currentViewMode) {
			case 4:
				viewMode = 5;
				break;
			case 5:
				viewMode = 6;
				break;
			case 6:
			case 7:
				viewMode = 1;
				break;
			case 8:
			case 9:
			case 10:
				viewMode = 2;
				break;
			case 11:
			case 12:
			case 13:
				viewMode = 3;
				break;
			default:
				viewMode = 0;
				break;
		}

		// A NullPointerException here re-arms needKlineRequest, so a later gesture can try again.
		try {

			if (hqModule.mModuleObj != null) {

				mRequestCode[6] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryHistory(moduleId,
								reservId, stockRecord.MarketID,
								stockRecord.ContractID, viewMode,
								tempStr);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			needKlineRequest=true;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		// ACTION_DOWN enters scroll mode outside the trend mode; a second finger switches to zoom
		// unless a long press is active; lifting ends cross line or zoom and resets the mode to
		// -1.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (touch_mode == TOUCH_MODE_ZOOM) {
					updatePinchDistance(event);
				} else if(touch_mode == TOUCH_MODE_LONG_PRESS) {
					movePopInfo(event);
				}
				break;
			case MotionEvent.ACTION_DOWN: {
				if(currentViewMode != 2){
					touch_mode =TOUCH_MODE_SCROLL;
				}
				if (touchPointA == null) {
					touchPointA = new PointF();
				}
				touchPointA.set(event.getX(0), event.getY(0));
			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN: {// 多点触摸
				if(currentViewMode != 2&&touch_mode != TOUCH_MODE_LONG_PRESS){
					touch_mode = TOUCH_MODE_ZOOM;

					touchPointA.set(event.getX(0), event.getY(0));
					if (touchPointB == null) {
						touchPointB = new PointF();
					}
					touchPointB.set(event.getX(1), event.getY(1));
					startPinchDistance = pointDistance(touchPointA, touchPointB);
				}
			}
			break;
			case MotionEvent.ACTION_UP:
				if(touch_mode == TOUCH_MODE_LONG_PRESS){
					showCrossLine(event,false);
				}
				touch_mode = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touch_mode == TOUCH_MODE_ZOOM) {
					klineView.onZoomStop();
					touch_mode = -1;
				}

				break;
		}

		// Every event is also passed on to gestureDetector, whose result is returned.
		return gestureDetector.onTouchEvent(event);
	}

	// 长按显示十字线，抬起时隐藏；分时、五日不响应
	private void showCrossLine(MotionEvent event, boolean show){
		// Only K-line modes draw the cross line: show on long press, dismiss when the finger
		// lifts.
		if(currentViewMode != 2&&currentViewMode!=20){
			if(show){
				klineView.onLongPressLine(event);
			}else{
				klineView.dismissCrosslineAndPop(true);
			}
		}
	}

	public void movePopInfo(MotionEvent event){//分时 五日不响应
		if(currentViewMode != 2){
			if(currentViewMode == 20){
				return;
			}
			// Moves the cross line only in K-line modes, keeping the parent from taking the touch
			// while dragging.
			if(currentViewMode != 2&&klineView!=null&&currentViewMode!=20){
				klineView.requestDisallowInterceptTouchEvent(true);
				klineView.onMoveLine(event);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int viewtype = data.getIntExtra("viewtype", 0);

			// The landscape screen returns its current mode; a different mode, with request code 1
			// and result 1, selects the matching radio here.
			if (viewtype == currentViewMode) {
				return;
			}
			if (requestCode == 1 && resultCode == 1) {
				selectTrendKlineRadio(viewtype);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For minute types the label index is type − 6: type 9 shows cycleLabels[3]. An unknown type
	 * selects the trend radio.
	 */
	private void selectTrendKlineRadio(int type) {
		switch (type) {
			case 2:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_fenshi)).setChecked(true);
				break;
			case 20:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_fiveday)).setChecked(true);
				break;
			case 3:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_ri_kline)).setChecked(true);
				break;
			case 4:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_week_kline)).setChecked(true);
				break;
			case 5:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_month_kline)).setChecked(true);
				break;
			case 6:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[0]);
				break;
			case 7:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[1]);
				break;
			case 8:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[2]);
				break;
			case 9:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[3]);
				break;
			case 10:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[4]);
				break;
			case 11:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[5]);
				break;
			case 12:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[6]);
				break;
			case 13:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(cycleLabels[7]);
				break;
			default:
				((RadioButton) mRgTrendKline
						.findViewById(R.id.rb_fenshi)).setChecked(true);
				break;
		}
	}

}
