/*
 * Shows quotes for the contract in mainStock and the linked record in optionStock (found through
 * mainStock.OptionRecord): header fields, a chart that flips between gain/loss, intraday and
 * five-day trends and K-lines of many cycles, and a side panel of deals, order book or news.
 * Request methods store each request number in a slot of mRequestCode, and uiHandler matches
 * replies by slot and function number and parses them into lists shared through PbGlobalData.
 * Pushed quotes grow the same lists through the setOptionDataFor* methods. viewType selects every
 * path, and minute K-lines join history bars with bars built from today's trend.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbDetailBottomMenuItem;
import com.galrero.pbmobile.customui.PbDetailBottomMenuWindow;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbQqPanKouView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own listener for button clicks, chart touches and radio-group changes, and also
 * receives the all-data-returned callback from PbStartupDataQuery and the popup menu callback;
 * nearly every handler branches on viewType or panelType, which switchChartPage, showChartType and
 * showRightPanel set.
 */
public class PbQiQuanDetailFragment extends PbBaseFragment implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbDetailBottomMenuWindow.BottomMenuClickCallback {

    /**
     * Message code posted after news arrives; uiHandler then redraws the news view, but only while
     * the news panel (panelType 2) is showing.
     */
    protected static final int REFRESH_UI = -1;

    /**
     * Values of the static touch_mode; onTouch sets them, and -1 means no gesture is in progress.
     */
    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;

    private static final int VIEW_MODE_NONE = 0;
    private static final int VIEW_MODE_SINGLE = 1;
    private static final int VIEW_MODE_PAIR = 2;

    private static final String LOG_TAG = "PbQiQuanDetailFragment";
    /**
     * Bits of klineLoadFlags for the minute pages: FLAG_TREND is set when the history reply
     * arrives and FLAG_KLINE_PART when bars built from today's trend have been added, so
     * FLAG_KLINE_FULL (1 | 16 = 17) means both halves are in and live pushes may extend the bars.
     */
    private static final int FLAG_TREND = 1;
    private static final int FLAG_KLINE_PART = 16;
    private static final int FLAG_KLINE_FULL = FLAG_TREND | FLAG_KLINE_PART;
    /**
     * Static, so it is shared by every instance of this fragment; reset to -1 on ACTION_UP.
     */
    public static int touch_mode;
    /**
     * Parallel arrays describing the popup menu entries. With this single 删自选 entry,
     * initBottomButtons and updateView take the branch where the add button toggles add and delete
     * directly.
     */
    private static final String[] BOTTOM_MENU_TITLES = {"删自选"};
    private static final int[] BOTTOM_MENU_IDS = {100};
    private static final int[] BOTTOM_MENU_ICONS = {R.drawable.pb_detail_button_delete_btn};
    private PbAutoScaleTextView changePctText;
    private TextView spareTitleText;
    private TextView spareValueText;
    private TextView zongshouNameText;
    private TextView xianshouNameText;
    private TextView biaodiNameText;
    private TextView topCclNameText;
    private TextView zuidiNameText;
    private PbAutoScaleTextView spareScaleTitleText;
    private PbAutoScaleTextView spareScaleValueText;
    private PbAutoScaleTextView zongshouValueText;
    private PbAutoScaleTextView xianshouValueText;
    private PbAutoScaleTextView biaodiNameValueText;
    private PbAutoScaleTextView biaodiChangeText;
    private PbAutoScaleTextView biaodiChangePctText;
    private PbAutoScaleTextView expiryText;
    private PbAutoScaleTextView zuidiValueText;
    private TextView yinboNameText;
    private TextView xushiNameText;
    private TextView cclNameText;
    private TextView cangchaNameText;
    private TextView yijiaNameText;
    private TextView yinboValueText;
    private TextView xushiValueText;
    private TextView cclValueText;
    private TextView cangchaValueText;
    // 行情功能请求编号
    private int hqSenderId;
    /**
     * Sender and receiver ids passed with every quote and self-stock call; initState sets both to
     * 801203, the same number initView gives mPagerId.
     */
    private int hqReceiverId;
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;
    private PbSystemBarEngine statusBarEngine;
    private View rootView;
    private View biaodiRowView;
    private View middleTabsView;
    private View middleTabsDropView;
    private PbAutoScaleTextView nowPriceText;
    private PbAutoScaleTextView changeText;
    /**
     * 分时走势数据源
     */
    private ArrayList<PbTrendRecord> trendList;
    /**
     * Working copy of trendList in which record 0 has been folded into record 1; the bar builders
     * all read from here, so trendList keeps the raw records for the trend view.
     */
    private ArrayList<PbTrendRecord> trendMergeSource;
    /**
     * 五日走势数据源
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    // 成交明细数据源
    private ArrayList<PbDealRecord> dealList;
    // K线数据源
    private ArrayList<PbKLineRecord> kLineList;
    // 周线走势数据源
    private ArrayList<PbKLineRecord> kLineWeekList;
    // 月线走势数据源
    private ArrayList<PbKLineRecord> kLineMonthList;
    // 分钟K线数据源
    private ArrayList<PbKLineRecord> kLineMinList;
    /**
     * K线临时数据源
     */
    private ArrayList<PbKLineRecord> kLineTempList;
    // 全局数据
    private PbGlobalData globalData;
    // 合约
    private PbStockRecord mainStock;
    /**
     * 标的
     */
    private PbStockRecord optionStock;
    // 盈亏分析视图
    private PbGainLossView gainLossView;
    // 走势视图
    private PbTrendLineView trendLineView;
    // K线视图
    private PbKLineView kLineView;
    // 手势分析
    private GestureDetector gestureDetector;
    private boolean isSelfStock;


	private RelativeLayout bottomGainLossLayout;

	private View newsLayoutView;
	/**
	 * 整个Fragment的滚动区域
	 */
	private PbScrollView scrollView;
	private View bottomLayout;
	private RelativeLayout fenshiHintLayout;
	/**
	 * Height of the gain/loss view, captured when leaving that page or at its first layout, and
	 * reused for the chart flipper height while viewType is 1.
	 */
	private int savedGainLossHeight;
    private TextView yijiaValueText;
    private ImageView dropImageView;
    private Button buyButton;
    private Button sellButton;
    private Button addSelfButton;
    private Button tradeButton;
    private RadioButton ykfxRadio;
    private RadioButton fenshiRadio;
    private RadioButton fivedayRadio;
    private RadioButton rixianRadio;
    private FrameLayout klineFrameLayout;
    private ViewFlipper trendFlipper;
    private RadioButton biaodiRadio;
    // 更多k线
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;
    /**
     * 自选按钮弹出框
     */
    private PbDetailBottomMenuWindow bottomMenuWindow;
    /**
     * 自选按钮里的菜单
     */
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    /**
     * 底部菜单数量
     */
    private int bottomMenuCount;

    /**
     * 分时走势数据-标的数据源
     */
    private ArrayList<PbTrendRecord> trendStockList;

    // 资讯UI
    private RadioGroup newsRadioGroup;
    // 资讯适配器
    private PbNewsReportAdapter newsAdapter;
    // 资讯组件
    private ListView newsListView;
    // 资讯数据
    private ArrayList<PbNews> newsList;
    private RelativeLayout newsNoticeLayout;
    private RelativeLayout hintLayout;
    /**
     * 整个页面的内容View
     */
    private View contentLayout;
	/**
	 * Content height last seen by the layout listener; switchChartPage resets it to 0 so the next
	 * layout pass recomputes the flipper height.
	 */
	private int lastContentHeight;
	// 成交明细
	private PbQhMxView dealListView;
	// 资讯
	private PbQhDetailNewsView newsView;
	// 明细/盘口/资讯切换
	private ViewFlipper rightFlipper;
	/**
	 * Filtered rows shown in the deal panel, rebuilt from dealList by getFilterDealList.
	 */
	private ArrayList<PbCJListData> dealItems;
	private PointF touchPointA;
	private PointF touchPointB;
	/**
	 * Finger distance when the second pointer went down; handlePinchMove scales by the difference
	 * from this value, not from the previous move.
	 */
	private float startPinchDistance;
	private float currentPinchDistance;
	private PbOnStockDetailFragmentListener detailListener;
	// 全部资讯数据
	public ArrayList<PbNews> mAllNewsList;
	// 盘口
	public PbQqPanKouView mPankou;
    /**
     * Last request number per query kind: 0 trend, 1 subscription, 2 history of either record, 3
     * ticks, 4 linked-record trend or older K-lines, 5 five-day trend. uiHandler tells replies
     * apart by slot and function number, which is how slot 4 serves two kinds.
     */
    public int[] mRequestCode;
    // 走势类型-周期
    public RadioGroup mRgTrendKline;
	/**
	 * True while the drop-down row of extra quote fields is hidden; toggled by the arrow image in
	 * onClick.
	 */
	private boolean dropDownHidden = false;
	/**
	 * Reset to 0 by requestKLineHistory, then OR-ed with FLAG_TREND and FLAG_KLINE_PART as the two
	 * halves of a minute K-line arrive.
	 */
	private int klineLoadFlags = 0;
	/**
	 * Number of bars built from today's trend for the current minute cycle; the live tick methods
	 * treat klineBuildCount - 1 as the index of today's last bar and extend or append from there.
	 */
	private int klineBuildCount = 0;

	/**
	 * k线周期所对应的文字
	 */
	String[] cycleLabels = { "1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟",
			"120分钟", "240分钟" };

    /**
     * k线周期
     */
    int[] cycleValues = { 6, 7, 8, 9, 10, 11, 12, 13 };
	/**
	 * Chart page in use: 1 gain/loss, 2 intraday trend, 20 five-day trend, 3 daily, 4 weekly, 5
	 * monthly, 14 K-line of the linked record, and 6 to 13 the minute cycles in the order of
	 * cycleLabels, so 6 is 1分钟 and 13 is 240分钟.
	 */
	private int viewType = 1;
	/**
	 * Side tab last chosen through changeNewAndReportView; keeps the deal and order-book panels
	 * from being rebuilt when already selected.
	 */
	private int newsTabType = 0;
	/**
	 * Side panel currently in rightFlipper: 0 deals, 1 order book (mPankou), 2 news; only
	 * showRightPanel changes it.
	 */
	private int panelType = 0;
	/**
	 * getFilterDealList receives dealFilterLimit, one below dealFilterBase (20 - 1 = 19).
	 */
	int dealFilterBase = 20;
	int dealFilterLimit = dealFilterBase - 1;

	/**
	 * Runs on the handler's thread and handles replies to this page's requests (1000), pushed data
	 * (1002) and the local REFRESH_UI.
	 */
	PbHandler uiHandler = new PbHandler() {

		@Override
		public void handleMessage(Message msg) {
			// preHandleMessage comes from the base class; a false result drops the message.
			if (!preHandleMessage(msg))
				return;
			switch (msg.what) {
			case REFRESH_UI:
				if (panelType == 2) {
				    newsView.updateData(newsList);
                }

				break;
			// Reply to a query: the request number and function number select one branch of the
			// chain below.
			case 1000:
				Bundle bundle = msg.getData();
				if (bundle == null) {
					return;
				}
				int nRequestNo = bundle.getInt("requestNO");
				int functionId = bundle.getInt("functionNO");
				Long errorCode = bundle.getLong("errorCode");
				JSONObject jData = (JSONObject) bundle
						.getSerializable("jData");

				// 下单返回
				if (jData != null && !jData.isEmpty()) {
					// Order reply: only request numbers registered with PbQuickTradeManager are
					// handled, and removeReq takes each out, so a second reply with the same
					// number is ignored.
					if (functionId == 6021) {
						if (PbQuickTradeManager.getInstance().containsReq(nRequestNo)) {
							PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(nRequestNo);
							if (item == null) {
								return;
							}
							String loginType = item.mLoginType;
							// A negative error code shows the text under key 2 in a dialog with
							// one confirm button; otherwise wtbh is read from key 65 of the first
							// data element and stays empty when there is none.
							if (errorCode < 0) {
								String strText = jData.getAsString("2");
								new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(strText).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								}).show();
							} else {
								JSONArray stockList = (JSONArray) jData.get("data");
								String wtbh = "";
								if (stockList != null && stockList.size() > 0) {
									JSONObject wtbhObject = (JSONObject) stockList.get(0);
									if (wtbhObject != null) {
										wtbh = wtbhObject.getAsString("65");
									}
								}
								Toast toast=Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();


								// wtbh is queued for automatic cancelling with time 0 and the
								// login type of the request that placed it, addressed to this page
								// as owner and receiver.
								PbEntrustNum entrust = new PbEntrustNum();
								entrust.wtbh = wtbh;
								entrust.time =0;
								entrust.loginType = loginType;
								PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(entrust);

							}
						}
					}
				}

				// Intraday trend reply; trendList and trendMergeSource are replaced rather than
				// appended to, and a null parse result leaves both unchanged.
				if (mRequestCode[0] == nRequestNo
						&& functionId == 11) {
					// 分时走势
					ArrayList<PbTrendRecord> trendAppend = PbHQDataManager
							.getInstance().parseHQTrendData(jData, mainStock);

					if (trendAppend != null) {
						trendList.clear();
						trendList.addAll(trendAppend);
						trendMergeSource.clear();
						trendMergeSource.addAll(trendAppend);
						// Record 0 is folded into record 1: open comes from 0, high and low are
						// widened, and volume and amount are summed. Every bar builder starts at
						// index 1, so index 0 counts only through this fold and as the date/time
						// reference in the overlap checks. Record 1 is replaced by a copy, so
						// trendList keeps its own record 1.
						if (trendMergeSource.size() > 1) {
							PbTrendRecord lastTrend = trendMergeSource.get(0);
							PbTrendRecord coreTrend = new PbTrendRecord();
							coreTrend.Copy(trendMergeSource.get(1));
							trendMergeSource.set(1, coreTrend);
							coreTrend.open = lastTrend.open;
							coreTrend.high = Math.max(lastTrend.high,
									coreTrend.high);
							coreTrend.low = Math.min(lastTrend.low,
									coreTrend.low);
							coreTrend.volume = (long) (lastTrend.volume + coreTrend.volume);
							coreTrend.amount = (long) (lastTrend.amount + coreTrend.amount);
						}
					}

					// On minute pages the new trend becomes today's bars: 1, 5 and 60 minutes
					// append straight onto kLineList, while 3, 15, 30, 120 and 240 minutes build
					// today's bars into kLineTempList and then regroup the history into
					// kLineMinList before adding them.
					if (viewType == 2) {
						// 分时
						trendLineView.updateData(mainStock, optionStock);
						trendLineView.updateAllView();
					} else if (viewType == 20) {
						// 五日
						fiveDayTrendLists.clear();
						ArrayList<PbTrendRecord> fiveDayList = new ArrayList<PbTrendRecord>(
								trendList.size());
						fiveDayList.addAll(trendList);
						fiveDayTrendLists.add(fiveDayList);
						requestFiveDayTrend();

						trendLineView.updateData(mainStock, optionStock);
						trendLineView.updateAllView();
					} else {
						if (viewType == 6) {
							appendOneMinuteKLine();
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 8) {
							append5MinKLine();
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 11) {
							append60MinKLine();
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 7) {
							// For example viewType 9 (15分钟): today's records are cut into 15-point
							// bars, and mergeKLineByPeriod(6) joins the history bars in groups of
							// three.
							buildPeriodKLine(3);
							mergeKLineByPeriod(8);
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 9) {
							buildPeriodKLine(15);
							mergeKLineByPeriod(6);
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 10) {
							buildPeriodKLine(30);
							mergeKLineByPeriod(9);
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 12) {
							buildPeriodKLine(120);
							mergeKLineByPeriod(11);
							klineLoadFlags |= FLAG_KLINE_PART;
						} else if (viewType == 13) {
							buildPeriodKLine(240);
							mergeKLineByPeriod(10);
							klineLoadFlags |= FLAG_KLINE_PART;
						}
						// k线
						if (kLineView != null) {
							kLineView.resetKLineParam(false);
							kLineView.updateData(mainStock);
							kLineView.updateAllData();
						}
					}

				} else if (mRequestCode[5] == nRequestNo
						&& functionId == 11) {
					// Five-day reply, used only while the five-day page shows. A null result is
					// stored as an empty list, and requestFiveDayTrend sends nothing after an
					// empty list, so the chain ends there; otherwise it continues until five lists
					// are held.
					if (viewType == 20) {
						// 五日
						ArrayList<PbTrendRecord> fiveDayTrendData = PbHQDataManager
								.getInstance().parseHQTrendData(jData, mainStock);
						if (null == fiveDayTrendData) {
							fiveDayTrendData = new ArrayList<PbTrendRecord>();
						}
						fiveDayTrendLists.add(fiveDayTrendData);
						if (fiveDayTrendLists.size() < 5) {
							requestFiveDayTrend();
						}
						trendLineView.updateData(mainStock, optionStock);
						trendLineView.updateAllView();
					}
				} else if (mRequestCode[2] == nRequestNo
						&& functionId == 13) {
					// 历史K线
					if (viewType == 2 || viewType == 1) {
						// History replies are not used on the trend and gain/loss pages; break
						// ends the whole switch, so checkHQDataReturn is skipped for them, as it
						// is for the five-day return below.
						break;
					}
					if (viewType == 20) {
						return;
					}
					PbLog.e(LOG_TAG, "mViewType" + viewType);
					ArrayList<PbKLineRecord> kLineAppend = PbHQDataManager
							.getInstance().parseHQKLineData(jData);
					if (kLineAppend != null) {
						kLineList.clear();
						kLineList.addAll(kLineAppend);
					}
					// FLAG_TREND is set even when parsing returned null, so the minute pages still
					// go on to request today's trend.
					klineLoadFlags |= FLAG_TREND;
					// The minute pages now fetch today's trend, whose reply builds the remaining
					// bars and sets FLAG_KLINE_PART; the daily and linked-record pages instead
					// fold the latest quote into the last bar at once, and weekly and monthly
					// first copy the reply into their own lists.
					if (viewType == 6 || viewType == 8 || viewType == 11) {
						requestTrendData();
					} else if (viewType == 14) {
						setOptionDataForKLine(optionStock, true, kLineList);
					} else if (viewType == 3) {
						setOptionDataForKLine(mainStock, true, kLineList);
					} else if (viewType == 4) {
						if (kLineAppend != null) {
							kLineWeekList.clear();
							kLineWeekList.addAll(kLineAppend);
						}
						setOptionDataForWeekKLine(mainStock, true, kLineWeekList);
					} else if (viewType == 5) {
						if (kLineAppend != null) {
							kLineMonthList.clear();
							kLineMonthList.addAll(kLineAppend);
						}
						setOptionDataForMonthKLine(mainStock, true, kLineMonthList);
					} else if (viewType == 7 || viewType == 9 || viewType == 10
							|| viewType == 12 || viewType == 13) {
						requestTrendData();
					}
					// Minute pages are drawn only once both halves are in; daily, weekly, monthly
					// and linked-record pages are drawn straight after the reply.
					if (((klineLoadFlags & FLAG_KLINE_FULL) == FLAG_KLINE_FULL || viewType == 3
							|| viewType == 4 || viewType == 5 || viewType == 14)
							&& kLineView != null) {
						kLineView.resetKLineParam(false);
						if (viewType == 14) {
							kLineView.updateData(optionStock);
						} else {
							kLineView.updateData(mainStock);
						}
						kLineView.updateAllData();
					}
				} else if (mRequestCode[3] == nRequestNo
						&& functionId == 12) {
					// 成交明细
					ArrayList<PbDealRecord> dealAppend = PbHQDataManager
								.getInstance().parseHQDetailData(jData);

					// Tick reply replaces dealList; the intraday page is redrawn, and the deal
					// panel is rebuilt when it is showing.
					if (dealAppend != null) {
							dealList.clear();
							dealList.addAll(dealAppend);
						}
					if (viewType == 2) {
						trendLineView.updateAllView();
					}
					if (panelType == 0) {
						ArrayList<PbCJListData> cjItems = PbHQDataManager
								.getInstance().getFilterDealList(mainStock,dealList,dealFilterLimit);

						if (cjItems != null) {
							dealItems.clear();
							dealItems.addAll(cjItems);
						}
						dealListView.updateData(dealItems);
					}
				} else if (mRequestCode[4] == nRequestNo
						&& functionId == 11) {
					// Trend of the linked record, stored in trendStockList and drawn on the
					// intraday page.
					ArrayList<PbTrendRecord> optionAppend = PbHQDataManager
							.getInstance()
							.parseHQTrendData(jData, optionStock);
					if (optionAppend != null) {
						trendStockList.clear();
						trendStockList.addAll(optionAppend);
					}
					if (viewType == 2) {
						trendLineView.updateAllView();
					}
				} else if (mRequestCode[4] == nRequestNo
						&& functionId == 13) {
					// Reply to requestOlderKLine: the earlier bars go in front of the list for the
					// current cycle.
					if (viewType == 2) {
						return;
					}
					ArrayList<PbKLineRecord> option_KLineList = PbHQDataManager
							.getInstance().parseHQKLineData(jData);
					mergeKLineForCycle(option_KLineList);
                    // Clearing mbKLineDataOver and setting needKLineRefresh re-arms
                    // requestOlderKLine for the next time the view reaches its first bar.
                    if(kLineView != null){
                        kLineView.updateAllData();
                        kLineView.mbKLineDataOver = false;
                        needKLineRefresh = true;
                    }
				}
				// This page is handed to PbStartupDataQuery as its AllHQQueryReturnInterface after
				// each reply that gets this far; onAllDataReturned is the method of that
				// interface.
				PbStartupDataQuery.getInstance().checkHQDataReturn(PbQiQuanDetailFragment.this);
				break;
			case 1001:
			case 1003:
			case 1004:
				break;
			// Pushed data. Function 17 only refreshes the page and 56005 goes to the activity's
			// popup handling; everything else is treated as a quote push.
			case 1002:

				Bundle bunder = msg.getData();
				if (bunder == null) {
					return;
				}
				int functionNo = bunder.getInt("functionNO");
				if (functionNo == 17){
					updateView();
					return;
				}
				int reservId = bunder.getInt("reservId");
				if (functionNo == 56005) {
					JSONObject data = (JSONObject) bunder.get("jData");
					((PbBaseActivity) mActivity).processPopWindow(data,
							reservId);
					return;
				}
				// 推送行情
				PbStockRecord mainStockBox = new PbStockRecord();
				// The cached quote is read into a fresh record first; with no cache entry
				// mainStock and its views stay as they are, while the linked record below is still
				// refreshed.
				if (PbHQDataManager.getInstance().getHQData_QQ()
						.getData(mainStockBox, mainStock.MarketID, mainStock.ContractID,false)) {
					mainStock.copyData(mainStockBox);
                    refreshStyles();
                    if (detailListener != null) {
                        detailListener.updateStockData(mainStock);
                    }

                    // Each push may add a deal to dealList, whatever chart page is showing.
                    setOptionDataForDeal(mainStockBox, true);

					// The current chart's lists are then grown with the same push.
					if (viewType == 1) {
						if (gainLossView != null) {
							gainLossView.updateData(mainStock, optionStock);
						}
					} else if (viewType == 2) {
						if (trendLineView != null) {
							setOptionDataForTLine(mainStockBox, true);
							setOptionDataForTDetail(mainStockBox, true);
							trendLineView.updateData(mainStock, optionStock);
							trendLineView.updateAllView();
						}
					} else if (viewType != 20) {
						// refreshAll false keeps a minute K-line from being fully redrawn while
						// its history or today's bars are not yet loaded; updateData is still
						// called.
						boolean refreshAll = true;
						if (viewType == 3) {
							// K线
							setOptionDataForKLine(mainStock, true, kLineList);
						} else if (viewType != 14) {
							if (viewType == 3) {
								setStockDataForTLine(optionStock, true);
							} else if (viewType == 4) {
								// 周K线
								setOptionDataForWeekKLine(mainStock, true,
										kLineWeekList);
							} else if (viewType == 5) {
								// 月K线
								setOptionDataForMonthKLine(mainStock, true,
										kLineMonthList);
							} else if (viewType != 7 && viewType != 9
									&& viewType != 10 && viewType != 12
									&& viewType != 13) {
								// The 1, 5 and 60 minute pages extend kLineList with the push, but
								// only once both halves are loaded.
								if (viewType == 6 || viewType == 8 || viewType == 11) {
									if (klineLoadFlags != FLAG_KLINE_FULL) {
										refreshAll = false;
									} else {
										// 1、5、60分钟
										setOptionDataFor1MinKLine(mainStock, true,
												kLineList);
									}
								}
							} else {
								// The regrouped minute pages extend kLineMinList under the same
								// condition.
								if (klineLoadFlags != FLAG_KLINE_FULL) {
									refreshAll = false;
								} else {
									// 3、15、30、120、240分钟
									setOptionDataForMinKLine(mainStock, true,
											kLineMinList);
								}
							}
						} else {
							// 标的K线
							setOptionDataForKLine(optionStock, true, kLineList);
						}

						if (kLineView != null) {
							kLineView.updateData(mainStock);
							if (refreshAll) {
								kLineView.updateAllData();
							}
						}
					} else if (trendLineView != null) {
						setOptionDataForTLine(mainStockBox, true);
						setOptionDataForTDetail(mainStockBox, true);
						// Five-day page: the push is added to today's trend, and list 0 of
						// fiveDayTrendLists is replaced by a fresh copy of trendList, leaving the
						// earlier days untouched.
						if (fiveDayTrendLists != null
								&& fiveDayTrendLists.size() > 0) {
							ArrayList<PbTrendRecord> append = new ArrayList<PbTrendRecord>(
									trendList.size());
							append.addAll(trendList);

							fiveDayTrendLists.remove(0);
							fiveDayTrendLists.add(0, append);
						}
						trendLineView.updateData(mainStock, optionStock);
						trendLineView.updateAllView();
					}

					// Filtered deal rows are rebuilt only once at least two deals are held; with
					// fewer the previous rows are shown again.
					if (panelType == 0) {
						if (dealList.size() > 1) {
							ArrayList<PbCJListData> cjItems = PbHQDataManager
									.getInstance().getFilterDealList(mainStock, dealList, dealFilterLimit);
							if (cjItems != null) {
								dealItems.clear();
								dealItems.addAll(cjItems);
							}
						}
						dealListView.updateData(dealItems);
					}
				}
				// The linked record is refreshed independently of mainStock, redrawing the views
				// that show it.
				PbStockRecord optionStockBox = new PbStockRecord();
				if (mainStock.OptionRecord != null) {
					if (PbHQDataManager
							.getInstance()
							.getHQData_QQ()
							.getBiaoDiData(optionStockBox,
									mainStock.OptionRecord.StockMarket,
									mainStock.OptionRecord.StockCode,false)) {
						optionStock.copyData(optionStockBox);
						refreshStyles();
						if (viewType == 1) {
							if (gainLossView != null) {
								gainLossView.updateData(mainStock, optionStock);
							}
						} else if (viewType == 2) {
							setStockDataForTLine(optionStockBox, true);
							trendLineView.updateData(mainStock, optionStock);
							trendLineView.updateAllView();
						} else if (viewType == 14) {
							setStockDataForTLine(optionStockBox, true);
							kLineView.updateData(optionStock);
							kLineView.updateAllData();
						}
						// return here ends the method just as break would, since nothing follows
						// the switch.
						if (panelType == 1) {
						    mPankou.updateData(mainStock, optionStock);
						    return;
						}
					}
				}
				break;
			default:
				return;
			}

		}
	};
	boolean hasQueried = false;
	/**
	 * Called with the index picked in the more-cycles popup; cycleLabels and cycleValues are
	 * parallel, so index 2 labels the radio 5分钟 and opens viewType 8. kLineView is flipped in only
	 * when coming from a page that shows another widget.
	 */
	PbMoreKLinePopWindow.PopWindowCallBack moreKLinePopCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {

		@Override
		public void popwindowdo(int ifselect) {
			biaodiRadio.setText(cycleLabels[ifselect]);
			if (viewType == 2 || viewType == 1
					|| viewType == 20) {
				showChartType(cycleValues[ifselect],true);
			} else {
				showChartType(cycleValues[ifselect],false);
			}
		}
	};

	boolean reservedFlag = false;

	/**
	 * Allows one older-history request at a time; cleared when a request is sent and set again by
	 * its reply or by a failed send.
	 */
	private boolean needKLineRefresh = true;

	/**
	 * 将补充请求到的历史K线并入当前周期的数据源
	 */
	private void mergeKLineForCycle(ArrayList<PbKLineRecord> historyList) {
		// Picks the list behind the current cycle: kLineList for 1, 5 and 60 minutes and for the
		// daily and linked-record bars, the weekly or monthly list, or kLineMinList for the
		// regrouped minute cycles, whose history first goes through
		// PbContractDetailUtil.processHistoryMinutesKLine. Trend and gain/loss pages return
		// unchanged.
		ArrayList<PbKLineRecord> targetList;
		if (viewType == 6) {
			targetList = kLineList;
		} else if (viewType == 8) {
			targetList = kLineList;
		} else if (viewType == 11) {
			targetList = kLineList;
		} else if (viewType == 3 || viewType == 14) {
			targetList = kLineList;
		} else if (viewType == 4) {
			targetList = kLineWeekList;
		} else if (viewType == 5) {
			targetList = kLineMonthList;
		} else {
			if (viewType != 7 && viewType != 9 && viewType != 10 && viewType != 12 && viewType != 13) {
				return;
			}
			historyList = PbContractDetailUtil.processHistoryMinutesKLine(historyList, viewType, mainStock);
			targetList = kLineMinList;
		}
		prependHistoryKLine(historyList, targetList);
	}

	/**
	 * 把更早的K线插到数据源前面，跳过与首根重复的记录
	 */
	private void prependHistoryKLine(ArrayList<PbKLineRecord> historyList, ArrayList<PbKLineRecord> targetList) {
		// Walks the earlier bars from newest to oldest and inserts each at index 0, so the list
		// stays in time order. A bar with the same date and time as the current first bar is
		// skipped, and insertion stops at MAX_KLINE_NUM. Example: history [A, B, C] with C equal
		// to the first bar skips C, then inserts B and A, so addCount is 2.
		if (historyList != null && historyList.size() > 0) {
			if (targetList == null) {
				return;
			}
			int size = targetList.size();
			if (size >= PbKLineRecord.MAX_KLINE_NUM) {
				return;
			}
			int addCount = 0;
			for (int i = historyList.size() - 1; i >= 0 && size < PbKLineRecord.MAX_KLINE_NUM; i--) {
				if (size > 0) {
					PbKLineRecord firstItem = targetList.get(0);
					if (historyList.get(i).date == firstItem.date && historyList.get(i).time == firstItem.time) {
						continue;
					}
				}
				targetList.add(0, historyList.get(i));
				size = targetList.size();
				addCount++;
			}
			// addCount is passed to the view, which must exist by now; an empty or null history
			// returns before this.
			kLineView.setStartIndexAdd(addCount);
		}
	}

	/**
	 * Turns a pushed quote into one deal appended to dealList. Its volume is the growth of the
	 * session total since the last deal, e.g. totals 1200 then 1250 give 50; the very first deal
	 * takes currentCJ instead and is skipped while the session total is still 0.
	 */
	public void setOptionDataForDeal(PbStockRecord recInfo, boolean isNeedGen) {
		if (!isNeedGen) {
			return;
		}
		PbDealRecord dealItem = new PbDealRecord();
		dealItem.time = recInfo.HQRecord.nUpdateTime / 1000;
		dealItem.now = recInfo.HQRecord.nLastPrice;
		dealItem.totalVolume = recInfo.HQRecord.volume;
		dealItem.ccl = recInfo.HQRecord.dOpenInterest;
		dealItem.inoutflag = (byte) recInfo.HQRecord.nTradeDirect;
		if (dealList.size() == 0) {
			if (recInfo.HQRecord.volume == 0.0) {
				return;
			}
			dealItem.volume = recInfo.HQRecord.currentCJ;
		} else {
			PbDealRecord lastDeal = dealList.get(dealList.size() - 1);
			// Dropped when the time goes backwards, or when the total has not grown and the price
			// is unchanged (&& binds tighter than ||), so a repeated push adds nothing.
			if (dealItem.time < lastDeal.time || !(dealItem.totalVolume > lastDeal.totalVolume)
					&& dealItem.now == lastDeal.now) {
				return;
			}
			dealItem.volume = dealItem.totalVolume - lastDeal.totalVolume;
		}
		dealList.add(dealItem);
	}

	/**
	 * Entry point for the record to show: copies it into mainStock, creating both records on first
	 * use, scrolls back to the top, and fills optionStock through searchBiaoDi when mainStock has
	 * an OptionRecord. A null record keeps mainStock's current contents.
	 */
	public void updateStockData(PbStockRecord record) {
		if (mainStock == null) {
			mainStock = new PbStockRecord();
		}
		if (record != null) {
			mainStock.copyData(record);
		}
		if (optionStock == null) {
			optionStock = new PbStockRecord();
		}
		if (scrollView != null && scrollView.getScrollY() != 0) {
			scrollView.smoothScrollTo(0, 0);
		}
		if (mainStock.OptionRecord != null) {
			PbHQDataManager.getInstance().getHQData_QQ()
					.searchBiaoDi(optionStock, mainStock.OptionRecord.StockMarket, mainStock.OptionRecord.StockCode);
		}
	}

    /**
     * Reloads both records from the quote cache, resets the K-line lists and reissues every
     * request for the current page through updateView.
     */
    @Override
	public void onAllDataReturned() {
		refreshMonitorPage();
		clearDetailScreen();
		updateView();
	}

	/**
	 * Copies the cached quotes into mainStock and optionStock; a record with no cache entry keeps
	 * its old values.
	 */
	private void refreshMonitorPage() {

		PbStockRecord mainStockBox = new PbStockRecord();
		if (PbHQDataManager.getInstance().getHQData_QQ()
				.getData(mainStockBox, mainStock.MarketID, mainStock.ContractID,false)) {
			mainStock.copyData(mainStockBox);
		}
		PbStockRecord optionStockBox = new PbStockRecord();
		if (mainStock.OptionRecord != null) {
			if (PbHQDataManager
					.getInstance()
					.getHQData_QQ()
					.getBiaoDiData(optionStockBox,
							mainStock.OptionRecord.StockMarket,
							mainStock.OptionRecord.StockCode,false)) {
				optionStock.copyData(optionStockBox);
			}
		}
	}


	/**
	 * Subscribes to pushes for both records in one call: each entry holds the market under key 2
	 * and the code under key 3, and the array is nested as a string under key 1. Nothing is sent
	 * when the quote module was not found, and the number goes to slot 1.
	 */
	private void subscribeQuote() {
		PbJSONArray quotearry = new PbJSONArray();

		PbJSONObject subscribeCode = new PbJSONObject();
		subscribeCode.put("2", PbSTD.IntToString(mainStock.MarketID), false);
		subscribeCode.put("3", mainStock.ContractID, false);
		quotearry.add(subscribeCode.getString());
		subscribeCode = new PbJSONObject();
		subscribeCode.put("2", PbSTD.IntToString(optionStock.MarketID), false);
		subscribeCode.put("3", optionStock.ContractID, false);
		quotearry.add(subscribeCode.getString());

		PbJSONObject jSubDataObject = new PbJSONObject();
		jSubDataObject.put("1", quotearry.getString(), true);
		String strSend = jSubDataObject.toJSONString();

		if (hqModule.mModuleObj != null){
			mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqSenderId, hqReceiverId, 0, strSend);
		}
	}

	/**
	 * 初始化状态参数，数据变量
	 */
	private void initState() {

		// Resolves the quote and self-stock modules by name and takes the data lists from
		// PbGlobalData, so they are shared storage; they are cleared so data from an earlier page
		// is not drawn. It must run before initViews, which reads fields set here such as newsList
		// and viewType.
		hqSenderId = 801203;
		hqReceiverId = 801203;
		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ",
	            0, hqModule);
		selfStockModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleSelfStock",
	            0, selfStockModule);
		// 全局数据对象
		globalData = PbGlobalData.getInstance();
		// 专业图手势分析
		gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
		mRequestCode = new int[6];
		trendStockList = globalData.getTrendStockDataArray();
		fiveDayTrendLists = globalData.getTrendDataArrayFive();
		trendList = globalData.getTrendDataArray();
		kLineList = globalData.getKLineDataArray();
		kLineWeekList = globalData.getKLineWeekArray();
		kLineMonthList = globalData.getKLineMonthArray();
		kLineMinList = globalData.getKLineMinArray();
		dealList = globalData.getDealDataArray();
		// kLineTempList and trendMergeSource belong to this page alone, unlike the shared lists
		// above.
		kLineTempList = new ArrayList<>();
		trendMergeSource = new ArrayList<>();
		isSelfStock = false;// 默认不是自选股
		viewType = 1;

		trendStockList.clear();
		fiveDayTrendLists.clear();
		dealList.clear();
		trendList.clear();
		kLineList.clear();
		kLineWeekList.clear();
		kLineMonthList.clear();
		kLineMinList.clear();
		dealItems = new ArrayList<>();

		statusBarEngine = new PbSystemBarEngine(mActivity);

		mAllNewsList = new ArrayList<>();

		newsList = new ArrayList<>();
	}

    /**
     * 初始化界面
     */
    private void initViews() {
		// 头部行情
		findHeaderViews();
		// 下拉数据区
		findDropViews();
		// 主视图
		findMainViews();
		// 底部按钮
		initBottomButtons();
		// 资讯
		setupNewsViews();

	}

	/**
	 * Returns without a record; otherwise tints the status bar from mainStock and rebinds the
	 * header and drop-down texts. statusBarEngine comes from initState and the text views from
	 * initViews, so it can only run after both.
	 */
	private void refreshStyles() {
		if (mainStock == null) {
			return;
		}
		statusBarEngine
				.setDetailStatusBarTint(mainStock, 5);
		bindHeaderTexts();
		bindDropTexts();
	}

	/**
	 * Looks up the header views by id; the arrow image and the linked-record row report their
	 * clicks to onClick.
	 */
	private void findHeaderViews() {
		middleTabsView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
		middleTabsView.setFocusable(true);
		middleTabsView.setFocusableInTouchMode(true);
		middleTabsView.requestFocus();
		biaodiRowView = rootView
				.findViewById(R.id.llayout_detail_qq_biaodi_tiaomu);
		biaodiRowView.setOnClickListener(this);
		nowPriceText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_qq_detail_now_price);
		changeText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_qq_detail_zd);
		changePctText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_qq_detail_zdf);
		topCclNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_ccl_name);
		zuidiNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_zuidi_name);
		zongshouNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_zongshou_name);
		xianshouNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_xianshou_name);
		biaodiNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_biaodi_name);
		zuidiValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_zuidi_zhi);
		zongshouValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_zongshou_zhi);
		xianshouValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_xianshou_zhi);
		biaodiNameValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_biaodi_name_zhi);
		biaodiChangeText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_biaodi_zd);
		biaodiChangePctText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_biaodi_zdf);
		expiryText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_daoqiri);
		dropImageView = (ImageView) rootView
				.findViewById(R.id.img_detail_qq_xiala);
		dropImageView.setOnClickListener(this);
	}

	/**
	 * Looks up the drop-down row; its texts and colours are set in bindDropTexts.
	 */
	private void findDropViews() {
		middleTabsDropView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs_xiala);
		yinboNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_yinbo_name);
		xushiNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_xushi_name);
		cclNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_ccl_name);
		cangchaNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_cangcha_name);
		yijiaNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_yijia_name);
		yinboValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_yinbo_zhi);
		xushiValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_xushi_zhi);
		cclValueText = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl);
		cangchaValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_cangcha_zhi);
		yijiaValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qq_yijia_zhi);
	}

	/**
	 * Besides the lookups, installs the layout and scroll listeners and places gainLossView as the
	 * first and only child of trendFlipper, which switchChartPage later swaps out.
	 */
	private void findMainViews() {
        contentLayout = rootView.findViewById(R.id.rl_qq_detail);
		scrollView = (PbScrollView) rootView
				.findViewById(R.id.scrollview_qq_detail);
		newsLayoutView = rootView.findViewById(R.id.ind_detail_qq_news);
		middleTabsView = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
		hintLayout = (RelativeLayout) rootView
				.findViewById(R.id.ind_hq_detail_hint);
		fenshiHintLayout = (RelativeLayout) rootView
				.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        bottomLayout = rootView.findViewById(R.id.ind_detail_qq_buttom_relayout);
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_qq_trend_kline);
		mRgTrendKline.setOnCheckedChangeListener(this);
		ykfxRadio = (RadioButton) rootView
				.findViewById(R.id.rb_qq_ykfx);
		fenshiRadio = (RadioButton) rootView
				.findViewById(R.id.rb_qq_fenshi);
		fivedayRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fiveday);
		rixianRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_rixian);
		biaodiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_biaodi);
		biaodiRadio.setOnClickListener(this);
		klineFrameLayout = (FrameLayout) rootView
				.findViewById(R.id.pb_detail_trend_kline_framelayout);
		// The chart frame receives the touches, so onTouch can drive zoom, scrolling and
		// long-press on the K-line pages.
		klineFrameLayout.setOnTouchListener(this);
		klineFrameLayout.setClickable(true);
		klineFrameLayout.setFocusable(true);
		trendFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_detail_trend_kline_flipper);

		setupLayoutListener();
		setupScrollListener();

		gainLossView = new PbGainLossView(rootView, mActivity, mainStock,
				optionStock);
		trendFlipper.addView(gainLossView);
	}

	/**
	 * Measures the middle tabs with an unspecified size (0, 0) so their height is known before
	 * layout; that height is captured once. Scrolling past it shows the stock in the activity's
	 * subtitle, and outside the gain/loss page the hint row is shown at the top and hidden when
	 * scrolling down.
	 */
	private void setupScrollListener() {
		// 整个Fragment的滚动监听
        middleTabsView.measure(0, 0);
        int headerHeight = middleTabsView.getMeasuredHeight();
        // getActivity() has to be a PbMarketDetailActivity here, or this cast throws
        // ClassCastException.
        PbMarketDetailActivity detailActivity = (PbMarketDetailActivity) getActivity();

        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t > headerHeight) {
                    detailActivity.changeSubTitle(true, mainStock);
                } else {
                    detailActivity.changeSubTitle(false, mainStock);
                }
                if (viewType == 1) {
                    return;
                }
                if (t <= 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else {
                    if (t - oldt > 0) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
	}

	/**
	 * Resizes the chart flipper whenever the content height changes. On the gain/loss page the
	 * saved gain/loss height is used once its bottom list has a height; elsewhere the flipper
	 * takes what is left, e.g. content 1800 minus news 120, trend hint 60, tabs 200, bottom bar
	 * 140 and hint 80 leaves 1200.
	 */
	private void setupLayoutListener() {
		lastContentHeight = contentLayout.getHeight();

		contentLayout
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
											   int right, int bottom, int oldLeft, int oldTop,
											   int oldRight, int oldBottom) {
						int currentContentHeight = contentLayout.getHeight();
						// Only height changes matter; when the content height is unchanged the
						// flipper is left alone.
						if (lastContentHeight == currentContentHeight) {
							return;
						}

						lastContentHeight = currentContentHeight;// 记录新的高度
						ViewGroup.LayoutParams layoutParams = trendFlipper
								.getLayoutParams();
						int expetedKlineHeight = lastContentHeight;
						if (viewType == 1) {
							int gainHeight = gainLossView.getHeight();
							// Filled only while still 0; switchChartPage also sets it when leaving
							// the gain/loss page.
							if (savedGainLossHeight == 0) {
								savedGainLossHeight = gainHeight;
							}
							if (gainLossView.getBottomLvHeight() > 0) {
								expetedKlineHeight = savedGainLossHeight;
								layoutParams.height = expetedKlineHeight;
							}

						} else {
							int newsHeight = newsLayoutView
									.getHeight();
							int fenshiHeight = fenshiHintLayout
									.getHeight();
							int middleTabHeight = middleTabsView.getHeight();
							int bottomHeight = bottomLayout.getHeight();
							int hintHeight = hintLayout.getHeight();
							expetedKlineHeight = lastContentHeight
									- newsHeight - fenshiHeight
									- middleTabHeight - bottomHeight - hintHeight;
							layoutParams.height = expetedKlineHeight;
						}
						trendFlipper.setLayoutParams(layoutParams);
					}
				});
	}

	/**
	 * Puts the deal list into rightFlipper as its first panel, matching panelType 0, and creates
	 * the news view, whose item clicks open PbNewsDetailActivity with the item's id and type plus
	 * mainStock's code and market.
	 */
	private void setupNewsViews() {
		newsRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.ind_detail_qq_news);
		newsRadioGroup.setOnCheckedChangeListener(this);
		rightFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_qq_hq_flipper);
		if (dealListView == null) {
			dealListView = new PbQhMxView(mActivity, true);
		}
		rightFlipper.addView(dealListView);
		if (newsView == null) {
			newsView = new PbQhDetailNewsView(getActivity());
			newsView.setOnClick(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int pos, long id) {
					Intent it = new Intent();
					String newsID = "";
					int type = 0;
					// A position beyond newsList sends an empty id and type 0 rather than
					// throwing.
					if (newsList != null && newsList.size() > pos) {
						newsID = newsList.get(pos).NewsID;
						type = newsList.get(pos).Type;
					}
					it.putExtra("news_id", newsID);
					it.putExtra("typeid", type);
					String marketCode = mainStock.ContractID;
					short marketType = mainStock.MarketID;

					it.putExtra("news_code", marketCode);
					it.putExtra("news_market", marketType);
					it.setClass(mActivity, PbNewsDetailActivity.class);
					startActivity(it);

				}

			});
		}
		if (newsListView == null && newsList != null) {
		    newsAdapter = new PbNewsReportAdapter(
		            mActivity, newsList);
		}

		newsNoticeLayout = (RelativeLayout) rootView
				.findViewById(R.id.pb_detail_qq_rlayout_news_notice);
		// The news notice row is hidden on the gain/loss page and shown on every chart page.
		newsNoticeLayout.setVisibility(viewType == 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Adds the new panel, flips to it and drops the old child, so rightFlipper keeps a single
	 * child; a type equal to panelType returns before anything is added.
	 */
	private void showRightPanel(int type, View view) {
		if (type == panelType) {
			return;
		}
		rightFlipper.addView(view);
		panelType = type;
		rightFlipper.showNext();
		rightFlipper.removeViewAt(0);
	}

	/**
	 * The news is fetched on a worker thread and the lists are filled on the handler's thread. The view is only updated once REFRESH_UI
	 * reaches the handler, and only when some news came back. Without underlying data,
	 * mAllNewsList is cleared but newsList is left as it was.
	 */
	private void requestNewsList() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PbNews> fetched = new ArrayList<>();
				final boolean hasRecord = optionStock.HQRecord != null;
				if (hasRecord) {
					PbHttpUtil.getQQNews(
							optionStock.HQRecord.ContractID,
							optionStock.HQRecord.MarketID, fetched);
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mAllNewsList.clear();

						if (!hasRecord) {
							return;
						}
						mAllNewsList.addAll(fetched);

						newsList.clear();
						if (mAllNewsList.size() > 0) {
							for (int i = 0; i < mAllNewsList.size(); i++) {
								newsList.add(mAllNewsList.get(i));
							}
							uiHandler.sendEmptyMessage(REFRESH_UI);
						}
					}
				});

			}
		});
		thread.start();
	}

	/**
	 * Fills the header from the two records through PbViewTools field ids; fields of mainStock are
	 * formatted with optionStock passed along, and the linked-record row shows change and change
	 * percent joined by two spaces.
	 */
	private void bindHeaderTexts() {
        biaodiRowView
                .setBackgroundColor(statusBarEngine.getColorByFieldBcgMiddle(
                        mainStock, 5));
        middleTabsView
                .setBackgroundColor(statusBarEngine.getColorByFieldBcgMiddle(
                        mainStock, 5));

        nowPriceText.setText(PbViewTools.getStringByFieldID(mainStock,
                5,optionStock));

        changeText.setText(PbViewTools.getStringByFieldID(mainStock, 32,optionStock));

        changePctText.setText(PbViewTools.getStringByFieldID(mainStock, 24,optionStock));

        zuidiValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                311,optionStock));

        zongshouValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                6,optionStock));

        xianshouValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                8,optionStock));

        biaodiNameValueText.setText(PbViewTools.getStringByFieldID(optionStock, 22));

        biaodiChangeText.setText(PbViewTools.getStringByFieldID(optionStock,
                5));
		String zdString = PbViewTools.getStringByFieldID(
				optionStock, 32);
		String zdfString = PbViewTools.getStringByFieldID(optionStock,
				24);
		biaodiChangePctText.setText(String.format("%s  %s", zdString, zdfString));

        // The expiry line is set only with an OptionRecord, counting days from today to
        // StrikeDate; otherwise the text keeps its previous value.
        if (mainStock.OptionRecord != null) {
            int maturityDays = PbViewTools
                    .getDaysDruationFromToday(mainStock.OptionRecord.StrikeDate);
            String expiryDateText = String.format("%s到期(剩余%d天)", PbViewTools
                    .getStringByFieldID(mainStock,
                            308,optionStock), maturityDays);
            expiryText.setText(expiryDateText);
        }


		topCclNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		zuidiNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		zongshouNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		xianshouNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		biaodiNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
        // Also updates the activity subtitle, so the host has to be a PbMarketDetailActivity.
        PbMarketDetailActivity detailActivity = (PbMarketDetailActivity) getActivity();
        detailActivity.updateSubTile(mainStock);
	}

	/**
	 * Fills the drop-down row from mainStock with optionStock passed along; every name label takes
	 * the same font colour from statusBarEngine.
	 */
	private void bindDropTexts() {
		middleTabsDropView
				.setBackgroundColor(statusBarEngine.getColorByFieldBcgXiaLa(
						mainStock, 5));
		yinboValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                320,optionStock));
		xushiValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                309,optionStock));
		cclValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                305,optionStock));
		cangchaValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                306,optionStock));
		yijiaValueText.setText(PbViewTools.getStringByFieldID(mainStock,
                304,optionStock));
		yinboNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		xushiNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		cclNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		cangchaNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
		yijiaNameText.setTextColor(statusBarEngine
				.getColorByFieldBcgFontName(mainStock,
						5));
	}

	/**
	 * Swaps the flipper's single child for view and sets viewType; a type equal to the current one
	 * returns first. showChartType calls this only when the widget on screen changes, e.g. from
	 * trendLineView to kLineView; between K-line cycles only viewType changes.
	 */
	private void switchChartPage(int type, View view) {
		if (type == viewType) {
            return;
        }
		trendFlipper.addView(view);
		int old = viewType;
		viewType = type;
		trendFlipper.showNext();
		trendFlipper.removeViewAt(0);

		// Zeroing the cached height makes the layout listener size the flipper for the new page on
		// its next pass.
		lastContentHeight = 0;
		if (viewType == 1) {
		    newsNoticeLayout.setVisibility(View.GONE);
		    bottomGainLossLayout.setVisibility(View.VISIBLE);
		    hintLayout.setVisibility(View.GONE);
		} else {
			// Leaving the gain/loss page records its height for when it is shown again.
			if(old == 1){
				savedGainLossHeight = gainLossView.getHeight();
			}
		    newsNoticeLayout.setVisibility(View.VISIBLE);
		    bottomGainLossLayout.setVisibility(View.GONE);
		    hintLayout.setVisibility(View.VISIBLE);
			// Chart pages show news, so it is fetched on each switch to one.
			requestNewsList();
		}
	}

	/**
	 * Creates the page's widget on first use, points it at the right record, optionally flips it
	 * in, sets viewType and sends the page's requests. Each K-line case resets the shared K-line
	 * lists through clearDetailScreen and sets the view's cycle, which the live tick methods read
	 * back through getKLineViewCycle.
	 */
	private void showChartType(int type,boolean isAddView) {
		switch (type) {
		case 1:
			if(gainLossView ==null)
				gainLossView = new PbGainLossView(rootView, mActivity, mainStock,
					optionStock);
            gainLossView.updateData(mainStock, optionStock);
			// viewType is assigned again after switchChartPage so it holds when the page was not
			// flipped.
			if(isAddView)
				switchChartPage(type, gainLossView);
			viewType = 1;
			break;
		case 2:
			if (trendLineView == null) {
				trendLineView = new PbTrendLineView(mActivity, true, true,
						false, true);
                if (trendLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    trendLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			trendLineView.setParams(false, true);
			trendLineView.layoutTrendText.setVisibility(View.VISIBLE);
			trendLineView.updateData(mainStock, optionStock);

			if(isAddView)
				switchChartPage(type, trendLineView);
			viewType = 2;
			// The intraday page waits on three replies: the trend, the ticks and the linked
			// record's trend, in slots 0, 3 and 4.
			requestTrendData();

			requestTickData();
			requestOptionTrend();

			break;
		case 3:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			// clearDetailScreen runs while viewType still holds the previous page, so coming from
			// the intraday page (2) nothing is reset here; the history reply then replaces
			// kLineList.
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			// Cycle 1 marks daily bars; requestOlderKLine sends only a date for cycles 1 to 3.
			kLineView.SetCycle(1);
			viewType = 3;
			// History types sent from here: 0 daily, 5 weekly, and 1, 2 or 3 for the minute
			// cycles; updateView also sends 6 for viewType 5.
			requestKLineHistory(0);
			requestTickData();
			break;
		case 4:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(2);
			viewType = 4;
			requestKLineHistory(5);

			break;
		case 6:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(7);
			viewType = 6;
			requestKLineHistory(1);
			break;
		case 7:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(8);
			viewType = 7;
			requestKLineHistory(1);
			break;
		case 8:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			clearDetailScreen();
			kLineView.SetCycle(4);
			viewType = 8;
			requestKLineHistory(2);
			break;
		case 9:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(6);
			viewType = 9;
			requestKLineHistory(2);
			break;
		case 10:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(9);
			viewType = 10;
			requestKLineHistory(2);
			break;
		case 11:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(5);
			viewType = 11;
			requestKLineHistory(3);
			break;
		case 12:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, false);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(11);
			viewType = 12;
			requestKLineHistory(3);
			break;
		case 13:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			kLineView.updateData(mainStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(10);
			viewType = 13;
			requestKLineHistory(3);
			break;
		case 14:
			if (kLineView == null) {
				kLineView = new PbKLineView(mActivity, true, true);
                if (kLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			clearDetailScreen();
			// The linked record's bars share kLineView and kLineList with the daily page; their
			// history comes from requestOptionHistory through slot 2.
			kLineView.updateData(optionStock);

			if(isAddView)
				switchChartPage(type, kLineView);
			kLineView.SetCycle(1);
			viewType = 14;
			requestOptionHistory(0);
			requestTickData();
			break;
		case 20:
			if (trendLineView == null) {
				trendLineView = new PbTrendLineView(mActivity, true, false,
						false, true);
                if (trendLineView.mIb_screenSwitch != null) {
                    // 横屏显示
                    trendLineView.mIb_screenSwitch.setOnClickListener(this);
                }
			}
			// Five-day mode reuses trendLineView with other parameters and hides its trend text
			// row; its chain of day requests starts when the trend reply arrives.
			trendLineView.setParams(true, false);
			trendLineView.layoutTrendText.setVisibility(View.GONE);
			trendLineView.updateData(mainStock, optionStock);

			if(isAddView)
				switchChartPage(type, trendLineView);
			viewType = 20;
			requestTrendData();

			requestTickData();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for the latest KLINE_REQUEST_NUM bars of mainStock for the given history type, keeping
	 * the number in slot 2. klineLoadFlags is reset first so minute pages wait for both halves
	 * again; with no quote module nothing is sent and the slot keeps its old number.
	 */
	private void requestKLineHistory(int type) {
		klineLoadFlags = 0;
		PbJSONObject jObject = new PbJSONObject();
		jObject.put("5", "0", false);
		jObject.put("6", "0", false);
		jObject.put("7", "0", false);
		jObject.put("8", "0", false);
		jObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
		jObject.put("10", "0", false);
		String strSend = jObject.toJSONString();

		if (hqModule.mModuleObj != null)
			mRequestCode[2] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryHistory(hqSenderId, hqReceiverId, mainStock.MarketID,
							mainStock.ContractID, type, strSend);
	}

	/**
	 * Requests ticks of mainStock into slot 3 with fixed parameters; the reply replaces dealList.
	 */
	private void requestTickData() {
		PbJSONObject jObject = new PbJSONObject();
		jObject.put("4", "-1", false);
		jObject.put("5", "2000", false);
		jObject.put("6", "1", false);

		String strSend = jObject.toJSONString();

		if (hqModule.mModuleObj != null)
			mRequestCode[3] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryTick(hqSenderId, hqReceiverId,
							mainStock.MarketID, mainStock.ContractID,
							strSend);
	}

	/**
	 * Requests today's trend of mainStock into slot 0; its reply feeds the trend pages and the
	 * minute bar builders.
	 */
	private void requestTrendData() {
		PbJSONObject jObject = new PbJSONObject();
		jObject.put("4", "0", false);
		jObject.put("5", "0", false);
		String strSend = jObject.toJSONString();

		if (hqModule.mModuleObj != null)
			mRequestCode[0] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryTrend(hqSenderId, hqReceiverId, mainStock.MarketID,
							mainStock.ContractID, strSend);
	}

	/**
	 * Sends the date of the first record of the last list held (key 4) with key 5 set to 1, into
	 * slot 5; each reply is stored as the next list. Nothing is sent while fiveDayTrendLists is
	 * empty or its last list is empty.
	 */
	private void requestFiveDayTrend() {
		PbJSONObject jObject = new PbJSONObject();
		boolean isNeedRequest = false;
		int size = fiveDayTrendLists.size();
		if (size > 0) {
			ArrayList<PbTrendRecord> lastList = fiveDayTrendLists.get(size - 1);
			if (lastList == null || lastList.size() <= 0) {
				isNeedRequest = false;
			} else {
				isNeedRequest = true;
				int longDate = lastList.get(0).date;
				jObject.put("4", PbSTD.IntToString(longDate), false);
				jObject.put("5", "1", false);
			}
		}
		if (isNeedRequest) {
			String strSend = jObject.toJSONString();
			if (hqModule.mModuleObj != null)
				mRequestCode[5] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryTrend(hqSenderId, hqReceiverId,
								mainStock.MarketID, mainStock.ContractID, strSend);
		}
	}

	/**
	 * Requests the trend of OptionRecord's market and code into slot 4; without an OptionRecord
	 * nothing is sent.
	 */
	private void requestOptionTrend() {
		if (mainStock.OptionRecord == null) {
			return;
		}
		PbJSONObject jObject = new PbJSONObject();
		jObject.put("4", "0", false);
		jObject.put("5", "0", false);
		String strSend = jObject.toJSONString();

		if (hqModule.mModuleObj != null)
			mRequestCode[4] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryTrend(hqSenderId, hqReceiverId,
							mainStock.OptionRecord.StockMarket,
							mainStock.OptionRecord.StockCode, strSend);
	}

	/**
	 * Same query as requestKLineHistory for OptionRecord's market and code. It shares slot 2, so
	 * the history branch handles its reply and picks optionStock because viewType is 14; it leaves
	 * klineLoadFlags as it is.
	 */
	private void requestOptionHistory(int type) {
		if (mainStock.OptionRecord == null) {
			return;
		}
		PbJSONObject jObject = new PbJSONObject();
		jObject.put("5", "0", false);
		jObject.put("6", "0", false);
		jObject.put("7", "0", false);
		jObject.put("8", "0", false);
		jObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
		jObject.put("10", "0", false);
		String strSend = jObject.toJSONString();

		if (hqModule.mModuleObj != null)
			mRequestCode[2] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryHistory(hqSenderId, hqReceiverId,
							mainStock.OptionRecord.StockMarket,
							mainStock.OptionRecord.StockCode, type, strSend);
	}

	/**
	 * Wires the four bottom buttons and shows either the gain/loss footer or the hint row for the
	 * current page.
	 */
	private void initBottomButtons() {
		// 底部买入、卖出、自选、交易按钮
		buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView
                .findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		addSelfButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.VISIBLE);

		// 设置监听
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
        addSelfButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        bottomGainLossLayout = (RelativeLayout) rootView
				.findViewById(R.id.llayout_gain_loss_bottom);

		if(viewType != 1){
		    bottomGainLossLayout.setVisibility(View.GONE);
		    hintLayout.setVisibility(View.VISIBLE);
		}else{
		    bottomGainLossLayout.setVisibility(View.VISIBLE);
		    hintLayout.setVisibility(View.GONE);
		}


        bottomMenuCount = BOTTOM_MENU_IDS.length;
        // Taken with the single-entry menu constants: the button shows delete or add depending on
        // whether mainStock is in the self-stock list, and the method returns before any popup is
        // built.
        if (bottomMenuCount == 1 && BOTTOM_MENU_TITLES[0].equals("删自选")) {
            if (mainStock != null) {
                if (PbSelfStockManager.getInstance().isStockExist(mainStock.ContractID, mainStock.MarketID)) {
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

		// With more entries the button opens a popup menu once the stock is in the list; one menu
		// item is built per index present in both arrays.
		if (mainStock != null) {
			if (PbSelfStockManager.getInstance().isStockExist(
					mainStock.ContractID, mainStock.MarketID)) {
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

		bottomMenuItems = new ArrayList<>(BOTTOM_MENU_TITLES.length);
		for (int i = 0; i < BOTTOM_MENU_TITLES.length && i < BOTTOM_MENU_IDS.length; i++) {
			PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
			item.menuText = BOTTOM_MENU_TITLES[i];
			item.menuId = BOTTOM_MENU_IDS[i];
			item.menuBGId = R.drawable.pb_detail_bottom_menu_selector;
			item.menuLeftIconId = BOTTOM_MENU_ICONS[i];
			item.menuTextColor = mActivity.getResources().getColor(
					R.color.pb_color18);
			item.menuTextSize = PbViewTools.px2dip(
					mActivity,
					mActivity.getResources().getDimension(
							R.dimen.pb_font_7));
			bottomMenuItems.add(item);
		}
		bottomMenuWindow = new PbDetailBottomMenuWindow(
				mActivity, bottomMenuItems);
		bottomMenuWindow.setMenuClickCallback(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.img_detail_qq_xiala) {
			// 点击折叠图标
			if(!dropDownHidden){
				middleTabsDropView.setVisibility(View.GONE);
				dropDownHidden = true;
			}else {
				middleTabsDropView.setVisibility(View.VISIBLE);
				dropDownHidden = false;
			}

        } else if (id == R.id.btn_detail_buttom_buy) {
            // Visitors without a token are sent to registration when isNeedCheckRegLogin requires
            // it for 802000; otherwise quickTrade opens a buy (true) or a sell (false) for
            // mainStock.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                // 买入
                PbQuickTradeManager.getInstance().quickTrade(true, mainStock, mPagerId);
            }
            // 卖出
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().quickTrade(false, mainStock, mPagerId);
            }
		} else if(id == R.id.btn_detail_buttom_trade){
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                // 交易
                PbQuickTradeManager.getInstance().quickJumpTrade(true, mainStock, 802201);
            }
        } else if (id == R.id.btn_detail_buttom_add_zixuan) {
			// 添加或删除自选股
            if (isSelfStock) {
                // Finds the self-stock entry matching both code and market and deletes it; the
                // icon turns back to add only when delSelfStock returns 0 or more.
                if (bottomMenuCount == 1 && BOTTOM_MENU_TITLES[0].equals("删自选")) {
                    int num = PbSelfStockManager.getInstance().getSelfStockNum();
                    int index = -1;
                    for (int i = 0; i < num; i++) {
                        if (mainStock.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) &&
                                mainStock.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                            index = i;
                            break;
                        }
                    }
                    PbCodeInfo delStock = PbSelfStockManager.getInstance().getSelfStockByIndex(index);

                    int iRet = PbSelfStockManager.getInstance().delSelfStock(hqSenderId, hqReceiverId, "3", delStock);
                    if (iRet >= 0) {
                        isSelfStock = false;
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.pb_detail_add_self));
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showBottomMenu(addSelfButton);
                }
            } else {
                PbCodeInfo selfStock = new PbCodeInfo(mainStock.MarketID, mainStock.ContractID, mainStock.GroupOffset,
                        mainStock.ContractName, mainStock.GroupFlag);
                ArrayList<PbCodeInfo> modifyArray = new ArrayList<PbCodeInfo>(1);
                modifyArray.add(selfStock);
                int iRet;
                iRet = PbSelfStockManager.getInstance().addSelfStock(hqSenderId, hqReceiverId, "3", modifyArray);
                // addSelfStock results: 0 or more added, -1 already present, -2 over the limit;
                // any other negative value changes nothing and shows nothing.
                if (iRet >= 0) {
                    isSelfStock = true;
                    if (BOTTOM_MENU_TITLES.length == 1) {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                    } else {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                    }
                    Toast.makeText(mActivity, "已添加到自选股！", Toast.LENGTH_LONG).show();
                } else if (iRet == -1) {
                    Toast.makeText(mActivity, "自选股已存在！", Toast.LENGTH_LONG).show();
                } else if (iRet == -2) {
                    Toast.makeText(mActivity, "自选股超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        } else if(id == R.id.llayout_detail_qq_biaodi_tiaomu){
		} else if(id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn){
			// Both orientation buttons, like a double tap on the chart, open the landscape page.
			openLandscapeDetail();
		}
	}

	/**
	 * 打开横屏详情页
	 */
	private void openLandscapeDetail() {
		// Passes market, code, group flag and the current viewType to PbLandscapeDetailActivity
		// with request code 1; onActivityResult reads the view type it sends back.
		Intent intent = new Intent();
		intent.putExtra("market", mainStock.MarketID);
		intent.putExtra("code", mainStock.ContractID);
		intent.putExtra("groupflag", mainStock.GroupFlag);
		intent.putExtra("viewtype", viewType);
		intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the popup above referrer: same x, with y raised by the popup's height, both measured
	 * from the screen's top-left.
	 */
	private void showBottomMenu(View referrer) {
		if (bottomMenuWindow == null) {
			bottomMenuWindow = new PbDetailBottomMenuWindow(
					mActivity, bottomMenuItems);
			bottomMenuWindow.setMenuClickCallback(this);
		}
		bottomMenuWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		referrer.getLocationOnScreen(location);
		int x = location[0];
		int y;
		referrer.getLocationOnScreen(location);
		y = location[1] - bottomMenuWindow.getHeight();
		bottomMenuWindow.showAtLocation(referrer, Gravity.TOP | Gravity.LEFT,
				x, y);
	}

	/**
	 * Item 100 removes the stock from the self-stock list the same way the single-entry button
	 * does; 101 does nothing.
	 */
	@Override
	public void onBottomMenuItemClick(int itemId) {
		if (bottomMenuWindow != null && bottomMenuWindow.isShowing()){
			bottomMenuWindow.dismiss();
		}
		switch (itemId) {
		case 100:
			int num = PbSelfStockManager.getInstance().getSelfStockNum();
			int index = -1;
			for (int i = 0; i < num; i++) {
				if (mainStock.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) &&
						mainStock.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
					index = i;
					break;
				}
			}
			PbCodeInfo delStock = PbSelfStockManager.getInstance().getSelfStockByIndex(index);

			int iRet = PbSelfStockManager.getInstance().delSelfStock(hqSenderId, hqReceiverId, "3", delStock);
			if (iRet >= 0){
				isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
				Toast.makeText(mActivity, "该自选股已删除！", Toast.LENGTH_LONG).show();
			}
			break;
		case 101:
			break;
		default:
			break;
		}
	}

	/**
	 * The first five ids switch the chart and reset the cycle radio label; the widget is flipped
	 * in only when it is not already on screen, e.g. not from five-day to intraday (both
	 * trendLineView) or from a K-line page to daily. The other ids switch the side panel; the
	 * research report id gives type 3, which changeNewAndReportView ignores.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (id == R.id.rb_qq_ykfx) {
			// 盈亏分析
			biaodiRadio.setText("标的");
			showChartType(1, true);
		} else if (id == R.id.rb_qq_fenshi) {
			//分时
			biaodiRadio.setText("标的");
			if (viewType != 20){
				showChartType(2, true);
			}
			else
			{
				showChartType(2, false);
			}
		} else if (id == R.id.rb_qq_fiveday) {
			// 五日
			biaodiRadio.setText("标的");
			if (viewType == 2){
				showChartType(20, false);
			}

			else
			{
				showChartType(20, true);
			}
		} else if (id == R.id.rb_qq_rixian) {
			//日线
			biaodiRadio.setText("标的");
			if (viewType != 1
					&& viewType != 2
					&& viewType != 20) {

				showChartType(3, false);
			} else {
				showChartType(3, true);
			}

		} else if (id == R.id.rb_qq_biaodi) {
			// 标的
			biaodiRadio.setText("标的");
			if (viewType != 1
					&& viewType != 2
					&& viewType != 20){

				showChartType(14, false);
			} else {
				showChartType(14, true);
			}
		} else if (id == R.id.rb_qq_mingxi) {
			// 成交明细
			changeNewAndReportView(0);
		} else if (id == R.id.rb_qq_pankou) {
			// 盘口
			changeNewAndReportView(1);
		} else if (id == R.id.rb_qq_xinwen) {
			// 新闻
			changeNewAndReportView(2);
		} else if (id == R.id.rb_qq_yanbao) {
			// 研究报告
			changeNewAndReportView(3);
		}

	}

	/**
	 * 切换成交明细、盘口和资讯
	 */
	public void changeNewAndReportView(int type) {
		// Deals and order book return when already selected, while news is refetched on every
		// call.
		switch (type) {
		case 0:
			// 成交明细
			if (newsTabType == type) {
				return;
			}
			newsTabType = type;
			if (dealListView == null) {
				dealListView = new PbQhMxView(mActivity, true);
			}
			showRightPanel(type, dealListView);
			if (!rightFlipper.isShown()) {
				rightFlipper.setVisibility(View.VISIBLE);
			}
			// A fresh tick request refills dealList for the deal panel.
			requestTickData();
			break;
		case 1:
			// 盘口
			if (newsTabType == type) {
				return;
			}
			newsTabType = type;
			if (mPankou == null) {
			    mPankou = new PbQqPanKouView(mActivity, true);
			}
			showRightPanel(type, mPankou);
			if (!rightFlipper.isShown()) {
				rightFlipper.setVisibility(View.VISIBLE);
			}
			// 数据填充
			mPankou.updateData(mainStock, optionStock);
			break;
		case 2:
			// 行情资讯
			if (newsTabType != type) {
				newsTabType = type;
			}
			showRightPanel(type, newsView);
			requestNewsList();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends today's 60-minute bars, built from trendMergeSource starting at index 1, to
	 * kLineList. Nothing is appended when the last history bar is at or past the first trend
	 * record: a later date, or the same date with a time of at least trend time × 100, e.g. bar
	 * time 103000 against trend time 1030.
	 */
	private void append60MinKLine() {
		int tempNum = trendMergeSource.size();

		if (tempNum > 0) {
			int nKLineNum = kLineList.size();
			if (nKLineNum > 0) {
				PbTrendRecord dateItem = trendMergeSource.get(0);
				PbKLineRecord kLineItem = kLineList.get(nKLineNum - 1);
				if (kLineItem.date > dateItem.date) {
					return;
				} else if (kLineItem.date == dateItem.date
						&& kLineItem.time >= (dateItem.time * 100)) {
					return;
				}
			}

			int nPointPerK = 60;
			int nKNum, nKRight;
			int nPoint;
			int nIntervalIndex;
			// With index 0 folded into 1, tempNum - 1 points are grouped: 150 records give 149
			// points, so nKNum = 2 full bars and nKRight = 29 points left for a partial bar.
			nKNum = (tempNum - 1) / nPointPerK;
			nKRight = (tempNum - 1) % nPointPerK;
			klineBuildCount = 0;
			for (nIntervalIndex = 0; nIntervalIndex < nKNum; nIntervalIndex++) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				// Bar n covers indices n × 60 + 1 to n × 60 + 60 and takes its date and time from
				// the last of them.
				nPoint = nIntervalIndex * nPointPerK + 1;
				kLineItem.open = trendMergeSource.get(nPoint).open;
				int nTimeIndex = nPoint + nPointPerK - 1;
				kLineItem.date = trendMergeSource.get(nTimeIndex).date;
				kLineItem.time = trendMergeSource.get(nTimeIndex).time * 100;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl = trendMergeSource.get(nPoint).ccl;
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				kLineItem.low = trendMergeSource.get(nPoint).low;
				// Close and open interest follow the last positive value, volume and amount are
				// summed, high is the maximum, and a low of 0 is ignored so a point without trades
				// does not pull the bar's low to 0.
				for (int j = 1; j < nPointPerK; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.volume += (long) trendMergeSource.get(nPoint + j).volume;
					kLineItem.amount += (long) trendMergeSource.get(nPoint + j).amount;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						if (kLineItem.low == 0) {
							kLineItem.low = trendMergeSource
									.get(nPoint + j).low;
						} else {
							kLineItem.low = Math.min(kLineItem.low,
									trendMergeSource
											.get(nPoint + j).low);
						}
					}
				}

				// A bar whose low stayed 0 is dropped and not counted in klineBuildCount; at
				// MAX_KLINE_NUM the oldest bar makes room.
				if (kLineItem.low > 0) {
					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(kLineItem);
					klineBuildCount++;
				}
			}
			// The partial bar is stamped with the end time of its whole slot, PointToTime(60 ×
			// (nKNum + 1)), rather than the time of its last point; only without mainStock is the
			// last point's time used.
			if (nKRight > 0) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				nPoint = nKNum * nPointPerK + 1;

				kLineItem.open = trendMergeSource.get(nPoint).open;
				kLineItem.date = trendMergeSource.get(nPoint + nKRight - 1).date;
				if (mainStock != null) {
					kLineItem.time = PbKDateTools.PointToTime(
							nPointPerK * (nKNum + 1),
							mainStock) * 100;
				} else {
					kLineItem.time = trendMergeSource
									.get(nPoint + nKRight - 1).time * 100;
				}
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl = trendMergeSource.get(nPoint).ccl;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				// Unlike the full bars, the first point's low is taken only when positive.
				if (trendMergeSource.get(nPoint).low > 0) {
					kLineItem.low = trendMergeSource.get(nPoint).low;
				}
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				for (int j = 1; j < nKRight; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						kLineItem.low = kLineItem.low == 0 ? trendMergeSource.get(nPoint + j).low
								: Math.min(kLineItem.low, trendMergeSource.get(nPoint + j).low);
					}
					kLineItem.volume = (long) (kLineItem.volume + trendMergeSource
							.get(nPoint + j).volume);
					kLineItem.amount = (long) (kLineItem.amount + trendMergeSource
							.get(nPoint + j).amount);
				}
				if (kLineItem.low > 0) {
					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(kLineItem);
					klineBuildCount++;
				}
			}
		}
	}

	/**
	 * Same steps as append60MinKLine with five points per bar; e.g. 12 records give 11 points, two
	 * full bars from indices 1–5 and 6–10, and a partial bar from index 11 stamped PointToTime(15)
	 * × 100.
	 */
	private void append5MinKLine() {
		int tempNum = trendMergeSource.size();

		if (tempNum > 0) {
			int nKLineNum = kLineList.size();
			if (nKLineNum > 0) {
				PbTrendRecord dateItem = trendMergeSource.get(0);
				PbKLineRecord kLineItem = kLineList.get(nKLineNum - 1);
				if (kLineItem.date > dateItem.date) {
					return;
				} else if (kLineItem.date == dateItem.date
						&& kLineItem.time >= (dateItem.time * 100)) {
					return;
				}
			}

			int nPointPerK = 5;
			int nKNum, nKRight;
			int nPoint;
			int nIntervalIndex;
			nKNum = (tempNum - 1) / nPointPerK;
			nKRight = (tempNum - 1) % nPointPerK;
			klineBuildCount = 0;
			for (nIntervalIndex = 0; nIntervalIndex < nKNum; nIntervalIndex++) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				nPoint = nIntervalIndex * nPointPerK + 1;
				kLineItem.open = trendMergeSource.get(nPoint).open;
				int nTimeIndex = nPoint + nPointPerK - 1;
				kLineItem.date = trendMergeSource.get(nTimeIndex).date;
				kLineItem.time = trendMergeSource.get(nTimeIndex).time * 100;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl = trendMergeSource.get(nPoint).ccl;
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				kLineItem.low = trendMergeSource.get(nPoint).low;
				for (int j = 1; j < nPointPerK; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.volume += (long) trendMergeSource.get(nPoint + j).volume;
					kLineItem.amount += (long) trendMergeSource.get(nPoint + j).amount;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						if (kLineItem.low == 0) {
							kLineItem.low = trendMergeSource
									.get(nPoint + j).low;
						} else {
							kLineItem.low = Math.min(kLineItem.low,
									trendMergeSource
											.get(nPoint + j).low);
						}
					}
				}

				if (kLineItem.low > 0) {
					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(kLineItem);
					klineBuildCount++;
				}
			}
			if (nKRight > 0) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				nPoint = nKNum * nPointPerK + 1;

				kLineItem.open = trendMergeSource.get(nPoint).open;
				kLineItem.date = trendMergeSource
						.get(nPoint + nKRight - 1).date;
				if (mainStock != null) {
					kLineItem.time = PbKDateTools.PointToTime(
							nPointPerK * (nKNum + 1),
							mainStock) * 100;
				} else {
					kLineItem.time = trendMergeSource
									.get(nPoint + nKRight - 1).time * 100;
				}
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl = trendMergeSource.get(nPoint).ccl;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				if (trendMergeSource.get(nPoint).low > 0) {
					kLineItem.low = trendMergeSource.get(nPoint).low;
				}
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				for (int j = 1; j < nKRight; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						kLineItem.low = kLineItem.low == 0 ? trendMergeSource.get(nPoint + j).low
								: Math.min(kLineItem.low, trendMergeSource.get(nPoint + j).low);
					}
					kLineItem.volume = (long) (kLineItem.volume + trendMergeSource
							.get(nPoint + j).volume);
					kLineItem.amount = (long) (kLineItem.amount + trendMergeSource
							.get(nPoint + j).amount);
				}
				if (kLineItem.low > 0) {
					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(kLineItem);
					klineBuildCount++;
				}
			}
		}
	}

	/**
	 * Turns each trend record from index 1 on into its own bar, with the same overlap check
	 * against the last history bar and the same rule that bars with low 0 are skipped and not
	 * counted.
	 */
	private void appendOneMinuteKLine() {
		int tempNum = trendMergeSource.size();

		if (tempNum > 0) {
			int nKLineNum = kLineList.size();
			if (nKLineNum > 0) {
				PbTrendRecord dateItem = trendMergeSource.get(0);
				PbKLineRecord kLineItem = kLineList.get(nKLineNum - 1);
				if (kLineItem.date > dateItem.date) {
					return;
				} else if (kLineItem.date == dateItem.date
						&& kLineItem.time >= (dateItem.time * 100)) {
					return;
				}
			}

			klineBuildCount = 0;
			for (int i = 1; i < tempNum; i++) {
				PbTrendRecord trendItem = trendMergeSource.get(i);
				PbKLineRecord kLineItem = new PbKLineRecord();
				kLineItem.open = trendItem.open;
				kLineItem.date = trendItem.date;
				kLineItem.time = trendItem.time * 100;
				kLineItem.high = trendItem.high;
				kLineItem.low = trendItem.low;
				kLineItem.close = trendItem.now;
				kLineItem.ccl = trendItem.ccl;
				kLineItem.volume = (long) trendItem.volume;
				kLineItem.amount = (long) trendItem.amount;
				if (kLineItem.low > 0) {
					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(kLineItem);
					klineBuildCount++;
				}
			}
		}
	}

	/**
	 * Builds today's bars of nPointPerK points each into kLineTempList, cleared first, with the
	 * same grouping as append60MinKLine; klineBuildCount counts them, and mergeKLineByPeriod then
	 * decides whether they follow the regrouped history.
	 */
	private void buildPeriodKLine(int nPointPerK) {
		int tempNum = trendMergeSource.size();
		kLineTempList.clear();
		if (tempNum > 0) {
			int nKNum, nKRight;
			int nPoint;
			int nIntervalIndex;
			nKNum = (tempNum - 1) / nPointPerK;
			nKRight = (tempNum - 1) % nPointPerK;
			klineBuildCount = 0;
			for (nIntervalIndex = 0; nIntervalIndex < nKNum; nIntervalIndex++) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				nPoint = nIntervalIndex * nPointPerK + 1;
				kLineItem.open = trendMergeSource.get(nPoint).open;
				int nTimeIndex = nPoint + nPointPerK - 1;
				kLineItem.date = trendMergeSource.get(nTimeIndex).date;
				kLineItem.time = trendMergeSource.get(nTimeIndex).time * 100;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl = trendMergeSource.get(nPoint).ccl;
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				kLineItem.low = trendMergeSource.get(nPoint).low;
				for (int j = 1; j < nPointPerK; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.volume += (long) trendMergeSource.get(nPoint + j).volume;
					kLineItem.amount += (long) trendMergeSource.get(nPoint + j).amount;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						if (kLineItem.low == 0) {
							kLineItem.low = trendMergeSource
									.get(nPoint + j).low;
						} else {
							kLineItem.low = Math.min(kLineItem.low,
									trendMergeSource
											.get(nPoint + j).low);
						}
					}
				}

				if (kLineItem.low > 0) {
					if (kLineTempList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineTempList.remove(0);
					}
					kLineTempList.add(kLineItem);
					klineBuildCount++;
				}
			}
			if (nKRight > 0) {
				PbKLineRecord kLineItem = new PbKLineRecord();
				nPoint = nKNum * nPointPerK + 1;

				kLineItem.open = trendMergeSource.get(nPoint).open;
				kLineItem.date = trendMergeSource.get(nPoint + nKRight - 1).date;
				if (mainStock != null) {
					kLineItem.time = PbKDateTools.PointToTime(
							nPointPerK * (nKNum + 1),
							mainStock) * 100;
				} else {
					kLineItem.time = trendMergeSource.get(nPoint + nKRight - 1).time * 100;
				}
				kLineItem.close = trendMergeSource.get(nPoint).now;
				kLineItem.ccl =  trendMergeSource.get(nPoint).ccl;
				kLineItem.high = trendMergeSource.get(nPoint).high;
				if (trendMergeSource.get(nPoint).low > 0) {
					kLineItem.low = trendMergeSource.get(nPoint).low;
				}
				kLineItem.volume = (long) trendMergeSource.get(nPoint).volume;
				kLineItem.amount = (long) trendMergeSource.get(nPoint).amount;
				for (int j = 1; j < nKRight; j++) {
					if (trendMergeSource.get(nPoint + j).now > 0)
						kLineItem.close = trendMergeSource.get(nPoint + j).now;
					if (trendMergeSource.get(nPoint + j).ccl > 0)
						kLineItem.ccl = trendMergeSource.get(nPoint + j).ccl;
					kLineItem.high = Math.max(kLineItem.high,
							trendMergeSource.get(nPoint + j).high);
					if (trendMergeSource.get(nPoint + j).low > 0) {
						kLineItem.low = kLineItem.low == 0 ? trendMergeSource.get(nPoint + j).low
								: Math.min(kLineItem.low, trendMergeSource.get(nPoint + j).low);
					}
					kLineItem.volume = (long) (kLineItem.volume + trendMergeSource
							.get(nPoint + j).volume);
					kLineItem.amount = (long) (kLineItem.amount + trendMergeSource
							.get(nPoint + j).amount);
				}
				if (kLineItem.low > 0) {
					if (kLineTempList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineTempList.remove(0);
					}
					kLineTempList.add(kLineItem);
					klineBuildCount++;
				}
			}
		}
	}

	/**
	 * Regroups the history in kLineList into kLineMinList, joining up to period consecutive bars
	 * of one trade day: cycle 10 gives 4, 8 and 6 give 3, 11 gives 2, any other 6. A group keeps
	 * its first bar's open, its last bar's date, time, close and open interest, the extreme high
	 * and low, and summed volume, volSell and amount. With period 3, bars a..e of one day form a–c
	 * and d–e.
	 */
	private void mergeKLineByPeriod(int cycle) {
		int tempNum = kLineList.size();
		kLineMinList.clear();
		if (tempNum > 0) {
			PbKLineRecord dayItem = new PbKLineRecord();
			int i = 0, period = 2;
			if (cycle == 10) {
				period = 4;
			} else if (cycle == 8 || cycle == 6) {
				period = 3;
			} else if (cycle != 11) {
				period = 6;
			}
			// The seed copies bar 0 with its sums zeroed, because the loop starts at i = 0 and
			// adds bar 0's amounts back as the group's first member.
			dayItem.Copy(kLineList.get(i));
			dayItem.volume = 0L;
			dayItem.amount = 0L;
			dayItem.volSell = 0.0;
			int cycleCont = 0;
			for (i = 0; i < tempNum; i++) {
				if (PbKDateTools.same_trade_day(dayItem,
						kLineList.get(i), mainStock)
						&& cycleCont < period) {// 同一交易日
					cycleCont++;
					dayItem.date = kLineList.get(i).date;
					dayItem.time = kLineList.get(i).time;
					dayItem.close = kLineList.get(i).close;
					dayItem.clearPrice = kLineList.get(i).clearPrice;
					dayItem.ccl = kLineList.get(i).ccl;
					dayItem.high = Math.max(dayItem.high,
							kLineList.get(i).high);
					dayItem.low = Math.min(dayItem.low,
							kLineList.get(i).low);
					dayItem.volume += kLineList.get(i).volume;
					dayItem.volSell += kLineList.get(i).volSell;
					dayItem.amount += kLineList.get(i).amount;
					dayItem.raiseNum = kLineList.get(i).raiseNum;
					dayItem.fallNum = kLineList.get(i).fallNum;
				} else {
					kLineMinList.add(dayItem);
					// From here dayItem is a copy of the kLineList record, so later bars merged
					// into this group leave that record unchanged.
					dayItem = new PbKLineRecord();
					dayItem.Copy(kLineList.get(i));
					cycleCont = 1;
				}
				// The last bar closes the final group, whether it was merged or just opened a new
				// one.
				if (i >= (tempNum - 1)) {
					kLineMinList.add(dayItem);
				}
			}
		}

		// Today's bars are appended only when the regrouped history ends before the first trend
		// record, by the same date and time × 100 test as the append methods; otherwise
		// kLineTempList is left out.
		tempNum = kLineMinList.size();
		if (tempNum > 0) {
			if (trendMergeSource == null) {
				return;
			}
			int tmp = trendMergeSource.size();
			if (tmp <= 0) {
				return;
			}
			PbTrendRecord dateItem = trendMergeSource.get(0);
			PbKLineRecord kLineItem = kLineMinList.get(tempNum - 1);
			if (kLineItem.date > dateItem.date) {
				return;
			} else if (kLineItem.date == dateItem.date
					&& kLineItem.time >= (dateItem.time * 100)) {
				return;
			}
		}

		for (int i = 0; i < kLineTempList.size(); i++) {
			if (kLineMinList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
				kLineMinList.remove(0);
			}

			kLineMinList.add(kLineTempList.get(i));
		}
	}

	/**
	 * Keeps the last daily bar in step with a pushed quote. A quote of the last bar's day
	 * overwrites volume, amount, open interest and close with session totals, and high or low only
	 * when nonzero; an earlier day is ignored; a later day starts a new bar, dropping the oldest
	 * at MAX_KLINE_NUM. The parameter shadows the field, so the caller picks the list.
	 */
	public void setOptionDataForKLine(PbStockRecord recInfo, boolean isNeedGen,
			ArrayList<PbKLineRecord> kLineList) {
		if (!isNeedGen || recInfo == null) {
            return;
        }
		if (recInfo.HQRecord.nLastPrice == 0
				&& recInfo.HQRecord.nOpenPrice == 0) {
            return;
        }
		int tempNum = kLineList.size();
		if (tempNum != 0
				&& recInfo.HQRecord.nTradeDate <= kLineList.get(tempNum - 1).date) {
			if (recInfo.HQRecord.nTradeDate == kLineList.get(tempNum - 1).date) {
				PbKLineRecord newKlineItem = kLineList.get(tempNum - 1);
				newKlineItem.volume = (long) recInfo.HQRecord.volume;
				newKlineItem.amount = (long) recInfo.HQRecord.amount;
				newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;
				if(recInfo.HQRecord.nHighPrice != 0){
					newKlineItem.high = recInfo.HQRecord.nHighPrice;
				}
				if(recInfo.HQRecord.nLowPrice != 0){
					newKlineItem.low = recInfo.HQRecord.nLowPrice;
				}
				newKlineItem.close = recInfo.HQRecord.nLastPrice;
			}
			return;
		}
		if (tempNum >= PbKLineRecord.MAX_KLINE_NUM) {
			PbLog.e("nKLineNum > MAX_KLINE_NUM");
			kLineList.remove(0);
		}
		PbKLineRecord newKlineItem = new PbKLineRecord();
		newKlineItem.date = recInfo.HQRecord.nTradeDate;
		newKlineItem.volume = (long) recInfo.HQRecord.volume;
		newKlineItem.amount = (long) recInfo.HQRecord.amount;
		newKlineItem.high = recInfo.HQRecord.nHighPrice;
		newKlineItem.low = recInfo.HQRecord.nLowPrice;
		newKlineItem.open = recInfo.HQRecord.nOpenPrice;
		newKlineItem.close = recInfo.HQRecord.nLastPrice;
		newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;

		kLineList.add(newKlineItem);
	}

	/**
	 * 周K 线
	 */
	public void setOptionDataForWeekKLine(PbStockRecord recInfo,
			boolean isNeedGen, ArrayList<PbKLineRecord> weekLineList) {
		if (!isNeedGen || recInfo == null) {
            return;
        }
		if (recInfo.HQRecord.nLastPrice == 0
				&& recInfo.HQRecord.nOpenPrice == 0) {
            return;
        }
		// Weekly bars: a quote in the last bar's week or dated at or before it takes the update
		// path, but only one dated on or after the last bar within that week changes it. Volume
		// and amount grow by the latest trade once per quote, since bPriceOrVolumeUpdated is
		// cleared when consumed; amount adds average price × volume × Multiplier, e.g. 2.5 × 10 ×
		// 100 = 2500. High only rises, low only falls and ignores 0, and the date moves to the
		// quote's day.
		int tempNum = weekLineList.size();

		if (tempNum != 0
				&& (recInfo.HQRecord.nTradeDate <= weekLineList.get(tempNum - 1).date
				|| PbKDateTools.same_week(recInfo.HQRecord.nTradeDate, weekLineList.get(tempNum - 1).date))) {
			if (recInfo.HQRecord.nTradeDate >= weekLineList.get(tempNum - 1).date
					&& PbKDateTools.same_week(recInfo.HQRecord.nTradeDate, weekLineList.get(tempNum - 1).date)) {

				PbKLineRecord newKlineItem = weekLineList.get(tempNum - 1);
				if (recInfo.HQRecord.bPriceOrVolumeUpdated) {
					recInfo.HQRecord.bPriceOrVolumeUpdated = false;
					newKlineItem.volume += (long) recInfo.HQRecord.currentCJ;
					newKlineItem.amount += (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ * recInfo.Multiplier);
				}
				newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;
				if(newKlineItem.high < recInfo.HQRecord.nHighPrice){
					newKlineItem.high = recInfo.HQRecord.nHighPrice;
				}
				if(newKlineItem.low > recInfo.HQRecord.nLowPrice && recInfo.HQRecord.nLowPrice > 0){
					newKlineItem.low = recInfo.HQRecord.nLowPrice;
				}
				newKlineItem.close = recInfo.HQRecord.nLastPrice;
				newKlineItem.date = recInfo.HQRecord.nTradeDate;
			}
			return;
		}
		// A quote from a later week opens a new bar from the session totals.
		if (tempNum >= PbKLineRecord.MAX_KLINE_NUM) {
			PbLog.e("nKLineNum > MAX_KLINE_NUM");
			weekLineList.remove(0);
		}
		PbKLineRecord newKlineItem = new PbKLineRecord();
		newKlineItem.date = recInfo.HQRecord.nTradeDate;
		newKlineItem.volume = (long) recInfo.HQRecord.volume;
		newKlineItem.amount = (long) recInfo.HQRecord.amount;
		newKlineItem.high = recInfo.HQRecord.nHighPrice;
		newKlineItem.low = recInfo.HQRecord.nLowPrice;
		newKlineItem.open = recInfo.HQRecord.nOpenPrice;
		newKlineItem.close = recInfo.HQRecord.nLastPrice;
		newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;

		weekLineList.add(newKlineItem);
	}

	/**
	 * 月K 线
	 */
	public void setOptionDataForMonthKLine(PbStockRecord recInfo,
			boolean isNeedGen, ArrayList<PbKLineRecord> kLineList) {
		if (!isNeedGen || recInfo == null) {
            return;
        }
		if (recInfo.HQRecord.nLastPrice == 0
				&& recInfo.HQRecord.nOpenPrice == 0) {
            return;
        }
		// Monthly bars follow the same rules as the weekly ones, with same_month in place of
		// same_week.
		int tempNum = kLineList.size();
		if (tempNum != 0
				&& (recInfo.HQRecord.nTradeDate <= kLineList.get(tempNum - 1).date
				|| PbKDateTools.same_month(recInfo.HQRecord.nTradeDate, kLineList.get(tempNum - 1).date))) {
			if (recInfo.HQRecord.nTradeDate >= kLineList.get(tempNum - 1).date
					&& PbKDateTools.same_month(recInfo.HQRecord.nTradeDate, kLineList.get(tempNum - 1).date)) {

				PbKLineRecord newKlineItem = kLineList.get(tempNum - 1);
				if (recInfo.HQRecord.bPriceOrVolumeUpdated) {
					recInfo.HQRecord.bPriceOrVolumeUpdated = false;
					newKlineItem.volume += (long) recInfo.HQRecord.currentCJ;
					newKlineItem.amount += (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ * recInfo.Multiplier);
				}
				newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;
				if(newKlineItem.high < recInfo.HQRecord.nHighPrice){
					newKlineItem.high = recInfo.HQRecord.nHighPrice;
				}
				if(newKlineItem.low > recInfo.HQRecord.nLowPrice && recInfo.HQRecord.nLowPrice > 0){
					newKlineItem.low = recInfo.HQRecord.nLowPrice;
				}
				newKlineItem.close = recInfo.HQRecord.nLastPrice;
				newKlineItem.date = recInfo.HQRecord.nTradeDate;
			}
			return;
		}
		if (tempNum >= PbKLineRecord.MAX_KLINE_NUM) {
			PbLog.e("nKLineNum > MAX_KLINE_NUM");
			kLineList.remove(0);
		}
		PbKLineRecord newKlineItem = new PbKLineRecord();
		newKlineItem.date = recInfo.HQRecord.nTradeDate;
		newKlineItem.volume = (long) recInfo.HQRecord.volume;
		newKlineItem.amount = (long) recInfo.HQRecord.amount;
		newKlineItem.high = recInfo.HQRecord.nHighPrice;
		newKlineItem.low = recInfo.HQRecord.nLowPrice;
		newKlineItem.open = recInfo.HQRecord.nOpenPrice;
		newKlineItem.close = recInfo.HQRecord.nLastPrice;
		newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;

		kLineList.add(newKlineItem);
	}

	/**
	 * 3、15、30、120、240分钟
	 */
	public void setOptionDataForMinKLine(PbStockRecord recInfo,
			boolean isNeedGen, ArrayList<PbKLineRecord> minList) {
		// Extends the regrouped minute bars with a pushed quote. Each quote counts once:
		// bPriceOrVolumeUpdated must be set and is cleared here before the trade-time check, and
		// the update time must fall inside trading time. The quote's point in the session gives a
		// bar index that is compared with klineBuildCount - 1, today's last built bar.
		if (!isNeedGen || recInfo == null) {
            return;
        }
		if (recInfo.HQRecord.nLastPrice == 0
				&& recInfo.HQRecord.nOpenPrice == 0) {
            return;
        }
		if (recInfo.HQRecord == null) {
			return;
		}
		if (!recInfo.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
		recInfo.HQRecord.bPriceOrVolumeUpdated = false;
		if (!PbKDateTools.IsInTradeTime(recInfo.HQRecord.nUpdateTime / 100000,
				recInfo)) {
            return;
        }
		int point = PbKDateTools.TimeToPoint(
				recInfo.HQRecord.nUpdateTime / 1000, recInfo);
		int tempNum = minList.size();
		int nKLinePointCount = 3;
		int nlastKLineIndex = 0;
		// Cycle to points per bar: 8 gives 3, 6 gives 15, 9 gives 30, 11 gives 120 and 10 gives 240. The bar
		// index is ceil(point / n) − 1. For example, point 31 with n 15 gives 2 + 1 − 1 = 2, the
		// third bar, and point 30 gives 2 + 0 − 1 = 1.
		if (getKLineViewCycle() == 8) {
			nKLinePointCount = 3;
			nlastKLineIndex = point / 3 + (point % 3 == 0 ? 0 : 1) - 1;
		} else if (getKLineViewCycle() == 6) {
			nKLinePointCount = 15;
			nlastKLineIndex = point / 15 + (point % 15 == 0 ? 0 : 1) - 1;
		} else if (getKLineViewCycle() == 9) {
			nKLinePointCount = 30;
			nlastKLineIndex = point / 30 + (point % 30 == 0 ? 0 : 1) - 1;
		} else if (getKLineViewCycle() == 11) {
			nKLinePointCount = 120;
			nlastKLineIndex = point / 120 + (point % 120 == 0 ? 0 : 1) - 1;
		} else if (getKLineViewCycle() == 10) {
			nKLinePointCount = 240;
			nlastKLineIndex = point / 240 + (point % 240 == 0 ? 0 : 1) - 1;
		}
		// At today's last bar the trade is added to it, with amount growing by average price ×
		// volume, and high, low and close follow the last price; an index of an earlier bar
		// changes nothing.
		if (nlastKLineIndex <= (klineBuildCount - 1) && tempNum > 0) {
			if ((nlastKLineIndex == (klineBuildCount - 1))
					&& tempNum > 0) {
				PbKLineRecord newKlineItem = minList.get(tempNum - 1);
				newKlineItem.volume += (long) recInfo.HQRecord.currentCJ;
				newKlineItem.amount += (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ);
				if(newKlineItem.high < recInfo.HQRecord.nLastPrice){
					newKlineItem.high = recInfo.HQRecord.nLastPrice;
				}
				if(newKlineItem.low > recInfo.HQRecord.nLastPrice){
					newKlineItem.low = recInfo.HQRecord.nLastPrice;
				}
				newKlineItem.close = recInfo.HQRecord.nLastPrice;
				newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;
			}
		} else {
			// A later index appends bars up to it: slots without trades become flat bars at the
			// previous bar's open with zero volume, and the last starts at the last price. With 30
			// points per bar, klineBuildCount 4 and point 151 give index 5, so i = 4 adds a filler
			// stamped PointToTime(150) and i = 5 a bar stamped PointToTime(180); klineBuildCount
			// ends at 6.
			for (int i = klineBuildCount; i <= nlastKLineIndex; i++) {
				if (i == nlastKLineIndex) {
					PbKLineRecord newKlineItem = new PbKLineRecord();
					newKlineItem.date = recInfo.HQRecord.nUpdateDate;
					newKlineItem.volume = (long) recInfo.HQRecord.currentCJ;
					newKlineItem.amount = (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ);
					newKlineItem.high = recInfo.HQRecord.nLastPrice;
					newKlineItem.low = recInfo.HQRecord.nLastPrice;
					newKlineItem.open = recInfo.HQRecord.nLastPrice;
					newKlineItem.close = recInfo.HQRecord.nLastPrice;
					// 时间按周期分钟数计算
					newKlineItem.time = PbKDateTools.PointToTime(
							nKLinePointCount * (nlastKLineIndex + 1),
							recInfo) * 100;
					newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;

					if (minList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						minList.remove(0);
					}
					minList.add(newKlineItem);
					klineBuildCount++;
				} else {
					PbKLineRecord newKlineItem = new PbKLineRecord();
					// A filler copies the previous bar, so with an empty list it is skipped and
					// klineBuildCount does not advance.
					if(minList.size() <= 0){
						continue;
					}
					newKlineItem.date = minList.get(minList.size() - 1).date;
					newKlineItem.volume = 0L;
					newKlineItem.amount = 0L;
					newKlineItem.high = minList.get(minList.size() - 1).open;
					newKlineItem.low = minList.get(minList.size() - 1).open;
					newKlineItem.open = minList.get(minList.size() - 1).open;
					newKlineItem.close = minList.get(minList.size() - 1).open;
					// 时间按周期分钟数计算
					newKlineItem.time = PbKDateTools.PointToTime(
							nKLinePointCount * (i + 1), recInfo) * 100;
					newKlineItem.ccl = minList.get(minList.size() - 1).ccl;

					if (minList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						minList.remove(0);
					}
					minList.add(newKlineItem);
					klineBuildCount++;
				}
			}
		}

	}

	/**
	 * 1、5、60分钟
	 */
	public void setOptionDataFor1MinKLine(PbStockRecord recInfo,
			boolean isNeedGen, ArrayList<PbKLineRecord> kLineList) {
		// Live-tick counterpart for the 1, 5 and 60 minute bars in kLineList, taking points per
		// bar from view cycle 7, 4 or 5 and otherwise following setOptionDataForMinKLine step for
		// step. With cycle 7 every point is its own bar, e.g. point 95 gives index 94; any other
		// cycle leaves the index at 0.
		if (!isNeedGen || recInfo == null) {
            return;
        }
		if (recInfo.HQRecord.nLastPrice == 0
				&& recInfo.HQRecord.nOpenPrice == 0) {
            return;
        }
		if (recInfo.HQRecord == null) {
			return;
		}
		if (!recInfo.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
		recInfo.HQRecord.bPriceOrVolumeUpdated = false;
		if (!PbKDateTools.IsInTradeTime(recInfo.HQRecord.nUpdateTime / 100000,
				recInfo)) {
            return;
        }
		int point = PbKDateTools.TimeToPoint(
				recInfo.HQRecord.nUpdateTime / 1000, recInfo);
		int tempNum = kLineList.size();
		int nKLinePointCount = 1;
		int nlastKLineIndex = 0;
		if (getKLineViewCycle() == 7) {
			nKLinePointCount = 1;
			nlastKLineIndex = point / nKLinePointCount
					+ (point % nKLinePointCount == 0 ? 0 : 1) - 1;

		} else if (getKLineViewCycle() == 4) {
			nKLinePointCount = 5;
			nlastKLineIndex = point / nKLinePointCount
					+ (point % nKLinePointCount == 0 ? 0 : 1) - 1;
		} else if (getKLineViewCycle() == 5) {
			nKLinePointCount = 60;
			nlastKLineIndex = point / nKLinePointCount
					+ (point % nKLinePointCount == 0 ? 0 : 1) - 1;
		}
		if (nlastKLineIndex <= (klineBuildCount - 1) && tempNum > 0) {
			if ((nlastKLineIndex == (klineBuildCount - 1))
					&& tempNum > 0) {
				PbKLineRecord newKlineItem = kLineList.get(tempNum - 1);
				newKlineItem.volume += (long) recInfo.HQRecord.currentCJ;
				newKlineItem.amount += (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ);
				if(newKlineItem.high < recInfo.HQRecord.nLastPrice){
					newKlineItem.high = recInfo.HQRecord.nLastPrice;
				}
				if(newKlineItem.low > recInfo.HQRecord.nLastPrice){
					newKlineItem.low = recInfo.HQRecord.nLastPrice;
				}
				newKlineItem.close = recInfo.HQRecord.nLastPrice;
				newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;
			}
		} else {
			for (int i = klineBuildCount; i <= nlastKLineIndex; i++) {
				if (i == nlastKLineIndex) {
					PbKLineRecord newKlineItem = new PbKLineRecord();
					newKlineItem.date = recInfo.HQRecord.nUpdateDate;
					newKlineItem.volume = (long) recInfo.HQRecord.currentCJ;
					newKlineItem.amount = (long)(recInfo.HQRecord.currentCJAveragePrice * recInfo.HQRecord.currentCJ);
					newKlineItem.high = recInfo.HQRecord.nLastPrice;
					newKlineItem.low = recInfo.HQRecord.nLastPrice;
					newKlineItem.open = recInfo.HQRecord.nLastPrice;
					newKlineItem.close = recInfo.HQRecord.nLastPrice;
					// 时间按周期分钟数计算
					newKlineItem.time = PbKDateTools.PointToTime(
							nKLinePointCount * (nlastKLineIndex + 1),
													recInfo) * 100;
					newKlineItem.ccl = recInfo.HQRecord.dOpenInterest;

					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(newKlineItem);
					klineBuildCount++;
				} else {
					PbKLineRecord newKlineItem = new PbKLineRecord();
					if(kLineList.size() <= 0){
						continue;
					}
					newKlineItem.date = kLineList.get(kLineList.size() - 1).date;
					newKlineItem.volume = 0L;
					newKlineItem.amount = 0L;
					newKlineItem.high = kLineList.get(kLineList.size() - 1).open;
					newKlineItem.low = kLineList.get(kLineList.size() - 1).open;
					newKlineItem.open = kLineList.get(kLineList.size() - 1).open;
					newKlineItem.close = kLineList.get(kLineList.size() - 1).open;
					// 时间按周期分钟数计算
					newKlineItem.time = PbKDateTools.PointToTime(
							nKLinePointCount * (i + 1), recInfo) * 100;
					newKlineItem.ccl = kLineList.get(kLineList.size() - 1).ccl;

					if (kLineList.size() >= PbKLineRecord.MAX_KLINE_NUM) {
						kLineList.remove(0);
					}
					kLineList.add(newKlineItem);
					klineBuildCount++;
				}
			}
		}

	}

	/**
	 * Falls back to 1 before kLineView exists, a value none of the minute cases in the tick
	 * methods select.
	 */
	public int getKLineViewCycle() {
		if (kLineView == null) {
            return 1;
        }
		return kLineView.GetCycle();
	}

	/**
	 * Resets the shared K-line lists and the view's K-line parameters, then redraws; it does
	 * nothing while viewType is 2.
	 */
	public void clearDetailScreen() {
		if (viewType != 2) {
			globalData.resetKLineDataArray();
			globalData.resetKLineMinArray();
			globalData.resetKLineMonthArray();
			globalData.resetKLineWeekArray();
			resetKLineParam();
			if (kLineView != null) {
                kLineView.updateAllData();
            }
		}
	}

	public void resetKLineParam() {
		if (kLineView == null) {
            return;
        }
		kLineView.resetKLineParam(false);
	}

	/**
	 * Adds a deal from mainStock's last trade when it is newer than the last deal and has a
	 * positive volume, keeping at most 12: with 12 held, the oldest is removed first. The trade
	 * direction comes from recInfo and every other field from mainStock.
	 */
	public void setOptionDataForTDetail(PbStockRecord recInfo,
			boolean isNeedGen) {
		if (!isNeedGen) {
            return;
        }
		PbDealRecord detailItem = new PbDealRecord();
		detailItem.time = mainStock.HQRecord.nUpdateTime / 1000;
		detailItem.volume = mainStock.HQRecord.currentCJ;
		int num = dealList.size();
		if ((num == 0 || detailItem.time > dealList.get(num - 1).time)){
			if(detailItem.volume > 0){
				detailItem.now = mainStock.HQRecord.nLastPrice;
				detailItem.inoutflag = (byte)recInfo.HQRecord.nTradeDirect;
				if(num >= 12){
					dealList.remove(0);
				}
				dealList.add(detailItem);
			}
		}
	}

	/**
	 * Adds the pushed quote to today's trend. A time equal to the last record's merges into it
	 * (volume added, price, open interest and time replaced); a later time appends unless more
	 * than 1500 records are held; an earlier time is ignored. Trend time is nUpdateTime / 100000,
	 * while deals use nUpdateTime / 1000.
	 */
	public void setOptionDataForTLine(PbStockRecord recInfo, boolean isNeedGen) {
		if (!isNeedGen) {
            return;
        }
		PbTrendRecord trendItem = new PbTrendRecord();
		trendItem.time = recInfo.HQRecord.nUpdateTime / 100000;
		trendItem.volume = recInfo.HQRecord.currentCJ;
		trendItem.now = recInfo.HQRecord.nLastPrice;
		trendItem.date = recInfo.HQRecord.nTradeDate;
		trendItem.ccl = recInfo.HQRecord.dOpenInterest;
		trendItem.average = recInfo.HQRecord.nAveragePrice;
		int size = trendList.size();
		if (size == 0 || (trendItem.time >= trendList.get(trendList.size() - 1).time)) {
			if (size != 0 && (trendItem.time <= trendList.get(trendList.size() - 1).time)) {
				PbTrendRecord item = trendList.get(trendList.size() - 1);
				item.volume += trendItem.volume;
				item.time = trendItem.time;
				item.now = trendItem.now;
				item.ccl = trendItem.ccl;
				return;
			}
			if (size > 1500) {
				return;
			}
			trendList.add(trendItem);
		}
	}



	/**
	 * Same rules as setOptionDataForTLine for the linked record's trend in trendStockList, without
	 * date, open interest or average price.
	 */
	public void setStockDataForTLine(PbStockRecord recInfo, boolean isNeedGen) {
		if (!isNeedGen) {
            return;
        }

		PbTrendRecord trendItem = new PbTrendRecord();
		trendItem.time = recInfo.HQRecord.nUpdateTime / 100000;
		trendItem.volume = recInfo.HQRecord.currentCJ;
		trendItem.now = recInfo.HQRecord.nLastPrice;
		int size = trendStockList.size();
		if (size == 0 || (trendItem.time >= trendStockList.get(trendStockList.size() - 1).time)) {
			if (size != 0 && (trendItem.time <= trendStockList.get(trendStockList.size() - 1).time)) {
				PbTrendRecord item = trendStockList.get(trendStockList.size() - 1);
				item.volume += trendItem.volume;
				item.time = trendItem.time;
				item.now = trendItem.now;
				return;
			}
			if (size > 1500) {
				return;
			}
			trendStockList.add(trendItem);
		}
	}

	/**
	 * The host activity must implement PbOnStockDetailFragmentListener, or onAttach throws;
	 * detailListener receives mainStock after each push that updates it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			detailListener = (PbOnStockDetailFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}

	}

	/**
	 * Coming back into view reissues the page's requests and subscription.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateView();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * The first visible resume also starts PbStartupDataQuery's querying check; hasQueried keeps
	 * later resumes from repeating it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			updateView();
			if (!hasQueried) {
				hasQueried = true;
				PbStartupDataQuery.getInstance().checkHQQuerying(true);
			}
		}
	}

	/**
	 * Refreshes the page for its current state: resets the self-stock button, sends the requests
	 * the chart page needs (none on the gain/loss page), fetches news on chart pages, redraws the
	 * side panel, restyles, shows or hides the trade buttons and subscribes to pushes. Called on
	 * resume, when shown again, on pushed function 17 and from onAllDataReturned.
	 */
	@Override
	public void updateView() {
		if (bottomMenuCount == 1 && BOTTOM_MENU_TITLES[0].equals("删自选")) {
			// 自选显示
            if (mainStock != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mainStock.ContractID, mainStock.MarketID)) {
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
            // 菜单显示
            if (mainStock != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mainStock.ContractID, mainStock.MarketID)) {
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
		// Same history types as showChartType, plus 6 for the monthly page; the minute cycles
		// share types 1, 2 and 3 in a pair and two triples.
		switch (viewType) {
		case 2:
			requestTrendData();
			requestTickData();
			requestOptionTrend();
			break;
        case 3:
			requestKLineHistory(0);
			requestTickData();
            break;
        case 4:
			requestKLineHistory(5);
            break;
        case 5:
			requestKLineHistory(6);
            break;
        case 6:
        case 7:
			requestKLineHistory(1);
            break;
        case 8:
        case 9:
        case 10:
			requestKLineHistory(2);
            break;
        case 11:
        case 12:
        case 13:
			requestKLineHistory(3);
            break;
        case 14:
			requestOptionHistory(0);
			requestTickData();
            break;
        case 20:
			requestTrendData();
			requestTickData();
            break;
		default:
			break;
		}

		if(viewType != 1){
			requestNewsList();
		}

		if (panelType == 1) {
			mPankou.updateData(mainStock, optionStock);
		}

		if (panelType == 0) {
			dealListView.updateData(dealItems);
		}

        refreshStyles();
		isNeedShowFastTrade();
		// A subscription is sent on every refresh, and its request number overwrites slot 1.
		subscribeQuote();
    }

    /**
     * Maps mainStock's market to a trade market code through PbDataTools checks taken in order,
     * the first match winning, and shows buy, sell and trade only when isTradeSupport accepts that
     * code; an unmatched market passes an empty code. The self-stock button stays visible either
     * way.
     */
    public void isNeedShowFastTrade() {
		if (mainStock == null) {
			return;
		}
        boolean isSupport = false;
        String marketType = "";

        if (PbDataTools.isStockQiQuan(mainStock.MarketID)) {
            marketType = "6";
        } else if (PbDataTools.isStockZQ(mainStock.MarketID,
                mainStock.GroupFlag)) {
            marketType = "0";
        } else if (PbDataTools.isStockXH(mainStock.MarketID,
                mainStock.GroupFlag)) {
            marketType = "10";
        } else if (PbDataTools.isStockGJSXH(mainStock.MarketID,
                mainStock.GroupFlag)) {
            marketType = "7";
        }else if(PbDataTools.isStockQH(mainStock.MarketID,
                mainStock.GroupFlag)){
            marketType = "8";
        }
        isSupport = PbGlobalData.getInstance().isTradeSupport(
                marketType);
		addSelfButton.setVisibility(View.VISIBLE);
        if (isSupport) {
			buyButton.setVisibility(View.VISIBLE);
			sellButton.setVisibility(View.VISIBLE);
			tradeButton.setVisibility(View.VISIBLE);
		} else {
            tradeButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			sellButton.setVisibility(View.GONE);
        }
    }

	/**
	 * Inflates the page and sets the pager id and base handler before initState, which uses the
	 * same 801203 for its request ids; initViews follows because it reads that state, and
	 * refreshStyles needs both.
	 */
	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.pb_hq_detail_fragment_qiquan, null);

		mPagerId = 801203;
		mBaseHandler = uiHandler;
		initState();
		initViews();
        refreshStyles();
		return rootView;
	}

	/**
	 * Tracks the gesture in touch_mode: a first finger starts a scroll on the daily or
	 * linked-record K-line, a second starts a zoom unless the linked-record chart is in
	 * long-press, moves zoom or slide the cross-line, and lifting ends it. Every event then goes
	 * to gestureDetector, whose listener handles long presses, horizontal scrolls and double taps,
	 * and its result is returned.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if(touch_mode == PbQiQuanDetailFragment.TOUCH_MODE_LONG_PRESS){
					handleLongPressLine(event,false);
                }
                touch_mode = -1;
				break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (viewType == 3 || (viewType == 14 && touch_mode != PbQiQuanDetailFragment.TOUCH_MODE_LONG_PRESS)) {
                    touch_mode = PbQiQuanDetailFragment.TOUCH_MODE_ZOOM;
                    // touchPointA is created on ACTION_DOWN, which comes before any pointer-down
                    // of the same gesture.
                    touchPointA.set(event.getX(0), event.getY(0));
                    if (null == touchPointB) {
                        touchPointB = new PointF();
                    }
                    touchPointB.set(event.getX(1), event.getY(1));
                    startPinchDistance = pointDistance(touchPointA, touchPointB);
                }
				break;
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == PbQiQuanDetailFragment.TOUCH_MODE_ZOOM) {
                    handlePinchMove(event);
                } else if (touch_mode == PbQiQuanDetailFragment.TOUCH_MODE_LONG_PRESS) {
                    movePopInfo(event);
                }
				break;
			case MotionEvent.ACTION_DOWN:
                if (viewType == 3 || viewType == 14) {
                    touch_mode = PbQiQuanDetailFragment.TOUCH_MODE_SCROLL;
				}
                if (touchPointA == null) {
                    touchPointA = new PointF();
				}
                touchPointA.set(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_POINTER_UP:
                if (touch_mode == PbQiQuanDetailFragment.TOUCH_MODE_ZOOM) {
                    kLineView.onZoomStop();
                    touch_mode = -1;
                }
                break;
		default:
			break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Zooms by the change in finger distance since the pinch began; e.g. 200 px at the start and
	 * 260 px now pass 60. Once the view has reached its earliest bar, one older-history request
	 * goes out.
	 */
	private void handlePinchMove(MotionEvent event) {
        if (kLineView == null) {
			return;
		}
		kLineView.requestDisallowInterceptTouchEvent(true);
		touchPointA.set(event.getX(0), event.getY(0));
		touchPointB.set(event.getX(1), event.getY(1));
		currentPinchDistance = pointDistance(touchPointA, touchPointB);
		if (kLineView.mbKLineDataOver && needKLineRefresh) {// 已到最早数据，请求更早的K线
            requestOlderKLine();
            needKLineRefresh = false;
        }
		kLineView.onScaleLine(currentPinchDistance - startPinchDistance);
    }

	/**
	 * Euclidean distance; points 3 apart in x and 4 in y give 5.
	 */
	private float pointDistance(PointF a, PointF b) {
		double result = Math.pow(a.y - b.y, 2) + Math.pow(a.x - b.x, 2);
		return (float) Math.sqrt(result);
	}

	/**
	 * Asks for bars ending at the view's first bar: its date under key 7, plus its time under key
	 * 8 for cycles other than 1, 2 and 3. The history type follows viewType as in updateView, with
	 * 0 for daily and linked-record bars, and the linked-record page queries OptionRecord's code.
	 * The number goes to slot 4, where function 13 tells it apart from a trend reply.
	 */
	private void requestOlderKLine() {
		PbKLineRecord earliestKLine = kLineView.getFirstKLine();
		if (earliestKLine == null) {
            return;
        }
		PbJSONObject jObject=new PbJSONObject();
		int cycleType = kLineView.GetCycle();
		int reqType = 0;
		jObject.put("5", "0", false);
		jObject.put("6", "0", false);
		if(cycleType == 1 || cycleType == 2 || cycleType == 3){
			jObject.put("7", PbSTD.IntToString(earliestKLine.date), false);
		} else {
			jObject.put("7", PbSTD.IntToString(earliestKLine.date), false);
			jObject.put("8", PbSTD.IntToString(earliestKLine.time), false);
		}
		jObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
		jObject.put("10", "0", false);
		String strSend = jObject.toJSONString();

		switch (viewType) {
		case 4:
			// 周线
			reqType = 5;
			break;
		case 5:
			// 月线
			reqType = 6;
			break;
		case 6:
		case 7:
			reqType = 1;
			break;
		case 8:
		case 9:
		case 10:
			reqType = 2;
			break;
		case 11:
        case 12:
        case 13:
			reqType = 3;
			break;
		default:
			reqType = 0;
			break;

		}
		// A NullPointerException, e.g. when mainStock has no OptionRecord, is printed and
		// needKLineRefresh is set again so a later gesture retries.
		try {
			if (hqModule.mModuleObj != null) {
				if (viewType == 14) {
					mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(
							hqSenderId, hqReceiverId, mainStock.OptionRecord.StockMarket,
							mainStock.OptionRecord.StockCode, reqType, strSend);
				} else {
					mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(
							hqSenderId, hqReceiverId, mainStock.MarketID,
							mainStock.ContractID, reqType, strSend);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			needKLineRefresh = true;
		}
	}


	/**
	 * Only the daily and linked-record K-line pages react: a long press shows the cross-line and
	 * the release dismisses it.
	 */
	private void handleLongPressLine(MotionEvent event,boolean longPress) {
		if (viewType == 2) {
			return;
		} else if (viewType == 20) {
			return;
		} else if (viewType == 3 || viewType == 14) {
			if(longPress){
				kLineView.onLongPressLine(event);
			}else {
				kLineView.dismissCrosslineAndPop(true);
			}
		}
	}

	/**
	 * Moves the cross-line on the same two pages and keeps the parent from intercepting the move.
	 */
	public void movePopInfo(MotionEvent event){
		if (viewType == 2) {
            return;
        } else if (viewType == 20) {
            return;
        } else if (viewType == 3 || viewType == 14) {
            if (kLineView == null) {
                return;
            }
            kLineView.requestDisallowInterceptTouchEvent(true);
            kLineView.onMoveLine(event);
        }
    }

	/**
	 * When the landscape page returns a different view type with request and result code 1, the
	 * matching radio is checked, and its listener switches the chart. The local viewType shadows
	 * the field.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int viewType = data.getIntExtra("viewtype", 0);
			if (viewType == this.viewType) {
				return;
			}
			if (requestCode == 1 && resultCode == 1) {
				checkRadioForType(viewType);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only 2, 3, 14 and 20 have a radio of their own; any other type, the minute cycles included,
	 * checks the intraday radio. Checking a radio that is already checked changes nothing.
	 */
	private void checkRadioForType(int viewType) {
		RadioGroup rgLayout;
		int radioId;
		switch (viewType) {
		case 2:
			rgLayout = mRgTrendKline;
			radioId = R.id.rb_qq_fenshi;
			break;
		case 3:
			rgLayout = mRgTrendKline;
			radioId = R.id.rb_qq_rixian;
			break;
		case 14:
			rgLayout = mRgTrendKline;
			radioId = R.id.rb_qq_biaodi;
			break;
		case 20:
			rgLayout = mRgTrendKline;
			radioId = R.id.rb_qq_fiveday;
			break;
		default:
			rgLayout = mRgTrendKline;
			radioId = R.id.rb_qq_fenshi;
			break;
		}
		RadioButton radiobutton = (RadioButton) rgLayout.findViewById(radioId);
		radiobutton.setChecked(true);
	}

	/**
	 * Listener behind gestureDetector: a long press enters TOUCH_MODE_LONG_PRESS, horizontal
	 * scrolls slide the daily or linked-record K-line and may fetch older bars, and a double tap
	 * opens the landscape page.
	 */
	class PbGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			touch_mode = PbQiQuanDetailFragment.TOUCH_MODE_LONG_PRESS;
			handleLongPressLine(e,true);
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
            if (kLineView == null) {
                return false;
            }
            // 左右滑动查看历史K线
			if (viewType != 3 && viewType != 14) {
                return false;
            }
            // Only mostly horizontal moves in scroll mode slide the chart, e.g. dx 12 against dy
            // 5; a more vertical move does nothing here.
            if (touch_mode == PbQiQuanDetailFragment.TOUCH_MODE_SCROLL && Math.abs(distanceX) > Math.abs(distanceY)) {
                kLineView.requestDisallowInterceptTouchEvent(true);
                if (kLineView.mbKLineDataOver && needKLineRefresh) {// 已到最早数据，请求更早的K线
                    needKLineRefresh = false;
                    requestOlderKLine();
                }
                kLineView.onScrollLine(e2.getY(), distanceX, distanceY);
            }
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			openLandscapeDetail();
			return super.onDoubleTap(e);
		}
	}
}
