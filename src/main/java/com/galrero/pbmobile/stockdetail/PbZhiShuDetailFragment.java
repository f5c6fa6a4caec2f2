/*
 * Runs the quote detail screen for one contract. The screen has a price panel, a chart area and a
 * lower panel. The chart area swaps between an intraday trend view (one or five days) and a K-line
 * view with day, week, month and eight minute periods. The lower panel shows rise and fall
 * leaders, news and an F10 page. Queries go through the HQ service in hqModule, and each request
 * code is kept in mRequestCode so that replies reaching messageHandler find the right parser.
 * Minute K-lines join history bars with bars built from today's trend, and pushed quotes then
 * extend them. initView sets everything up, and updateView, run on resume and when the fragment is
 * shown, resends the queries.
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
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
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
import com.galrero.pbmobile.customui.PbGgPanKouView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbLdCCView;
import com.galrero.pbmobile.customui.PbLzCCView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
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
import com.galrero.uimanager.data.PbTopRankData;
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
import net.minidev.json.JSONValue;

/**
 * The GestureDetector.OnGestureListener methods declared on the fragment itself do nothing. Chart
 * gestures are handled by the detector built with PbGestureListener, which onTouch feeds.
 * onDismiss registers messageHandler again when a dialog closes, and onBottomMenuItemClick
 * receives taps from the bottom menu window.
 */
public class PbZhiShuDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener, GestureDetector.OnGestureListener,
                                                                        View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
                                                                        PbDetailBottomMenuWindow.BottomMenuClickCallback
{
    /**
     * Set in onAttach from the host activity, which must implement the interface. The 1002 message
     * path hands it every stock record it reads successfully.
     */
    private PbOnStockDetailFragmentListener fragmentListener;

    /**
     * Sent by loadQqNews and filterNewsByType to redraw the news list on the handler's thread. Its
     * value, -1, differs from the message codes 1000 to 1004 that the handler also takes.
     */
    protected static final int REFRESH_UI = -1;

    private static final String LOG_TAG = "PbZhiShuDetailFragment";

    /**
     * Besides these four values, currentChartType takes 20 for the five-day trend (the rb_fiveday
     * button) and 6 to 13 for the minute periods that cycleValues pairs with cycleLabels. Every
     * switch on the chart type uses those bare numbers.
     */
    private static final int CHART_TYPE_TREND = 2;           // 分时
    private static final int CHART_TYPE_DAY_KLINE = 3;       // 日K
    private static final int CHART_TYPE_WEEK_KLINE = 4;      // 周K
    private static final int CHART_TYPE_MONTH_KLINE = 5;     // 月K

    /**
     * The rank queries ask for this many rows in field "5". queryHistory and loadEarlierKLine send
     * 10 * 20 = 200 in their field "9".
     */
    private static final int DEFAULT_ITEM_COUNT = 10;        // 默认Item数量

    /**
     *触摸模式
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    public static final int TOUCH_MODE_ZOOM = 1;     // Two Fingers 双指状态
    public static final int TOUCH_MODE_LONG_PRESS = 2;      // 长按
    public static final int TOUCH_MODE_SCROLL = 3;          //滑动
    /**
     * onTouch sets touch_mode to this after the last finger lifts or a zoom ends. Later moves are
     * then ignored until a new gesture picks a mode.
     */
    private static final int TOUCH_MODE_NONE = -1;
    /**
     * Static and public, so it is shared by every instance of the fragment. Its starting value 0
     * matches none of the TOUCH_MODE constants. onTouch and PbGestureListener read and write it to
     * decide whether a move scrolls, zooms or drags the long-press crosshair.
     */
    public static int touch_mode;                 // 当前触摸模式
    /**
     * 初始屏幕间距、当前屏幕间距
     */
    private float initialSpan, currentSpan;         // 初始屏幕间距、当前屏幕间距
    /**
     * Both points are created on first use: A when the first finger goes down, B when a second
     * finger joins on a K-line chart. zoomChart reads both, and it is reached only in zoom mode,
     * after B exists.
     */
    private PointF touchPointA, touchPointB;        // 两个触控点
    /**
     * 标记数据加载进度
     */
    private int klineLoadFlags = 0;
    private static final int FLAG_KLINE_LOADED = 1;  // 历史K线已加载
    private static final int FLAG_PERIOD_SET = 0x10; // 分时数据已合并
    /**
     * klineLoadFlags equals FLAG_BOTH_READY once both bits are set, in either order: 0x01 | 0x10 =
     * 0x11. queryHistory resets it to 0. The 1002 handler applies live quotes to minute K-lines
     * only while it holds this exact value.
     */
    private static final int FLAG_BOTH_READY = 0x11; // 两者都已完成
    /**
     * 当日已构建的K线数量
     */
    private int klineBuiltCount = 0;
    /***
     * 当前图表类型
     */
    private int currentChartType = CHART_TYPE_TREND;

    /**
     * The same id serves as both the page id and the request id for every query and subscription
     * here. initView and onDismiss give mPagerId the same value.
     */
    private int hqPagerId;                // 标示Pager
    private int hqReqPagerId;             // 标示请求
    /**
     * Filled by queryModule in initModulesAndData. Every query checks mModuleObj for null before
     * casting it to PbHQService, so without a module no request is sent and no request code is
     * stored.
     */
    private PbModuleObject hqModule;      // 行情模块对象
    private PbModuleObject selfStockModule;

    /**
     * True when the contract is in the self-stock list. updateView and initBottomBar set it from
     * PbSelfStockManager, and onClick and onBottomMenuItemClick change it after a successful add
     * or delete. It decides whether the next tap on the button adds or deletes.
     */
    private boolean isSelfStock;

    private Button buyButton;
    private Button sellButton;
    private Button addSelfButton;
    private Button tradeButton;

    public RadioGroup mRgTrendKline;
    private RadioButton fenshiRadio;
    private RadioButton fiveDayRadio;
    private RadioButton dayKLineRadio;
    private RadioButton weekKLineRadio;
    private RadioButton monthKLineRadio;

    private ViewFlipper chartFlipper;
    private PbTrendLineView trendLineView;
    private PbKLineView kLineView;

    private RadioButton pankouRadio;
    private RadioButton mingxiRadio;
    private RadioButton newsRadio;
    private RadioButton dataRadio;
    private RadioButton riseLeaderRadio;
    private RadioButton fallLeaderRadio;

    private View bottomBarView;
    private PbSystemBarEngine systemBarEngine;

    /**
     * Eight slots, created in initModulesAndData. Each query method overwrites its own slot with
     * the newest code, so only the reply to the latest request of a kind is recognised. Slot 1
     * holds the subscription code, and no reply is matched against it.
     */
    public int[] mRequestCode;

    /**
     * Tracks whether the extra quote rows in dropdownView are hidden. It starts false, matching
     * initPriceViews making that view visible, and each tap on the dropdown image flips it.
     */
    private boolean dropdownCollapsed = false;
    private FrameLayout trendKlineFrame;

    private PbQhMxView mxView;
    private PbQhDetailNewsView newsView;
    private PbGgPanKouView pankouView;
    private PbLzCCView lzCcView;
    private PbLdCCView ldCcView;

    /**
     * trendRecords comes from PbGlobalData and keeps the trend points as parsed.
     * trendRecordsDisplay is this fragment's copy, in which the first point is folded into the
     * second. The K-line builders read only the copy.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbTrendRecord> trendRecordsDisplay;
    /**
     * Index 0 holds a copy of today's trend points and each later index one earlier trading day.
     * The lists are filled one reply at a time until five are held.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbTopRankData> rankDataList;
    /**
     * klineRecords holds day bars for the day chart and the history base bars for the minute
     * charts. Week and month bars have their own lists. periodKlineRecords holds today's bars
     * built from the trend for the 3, 15, 30, 120 and 240 minute charts. minKlineRecords holds the
     * history regrouped to those periods, with today's bars appended.
     */
    private ArrayList<PbKLineRecord> klineRecords;
    private ArrayList<PbKLineRecord> periodKlineRecords;
    private ArrayList<PbKLineRecord> weekKlineRecords;
    private ArrayList<PbKLineRecord> monthKlineRecords;
    private ArrayList<PbKLineRecord> minKlineRecords;

    /**
     * The deal list after PbHQDataManager.getFilterDealList, limited by filterDealCount. This is
     * the list the detail view is given.
     */
    private ArrayList<PbCJListData> filteredDeals;

    /**
     * Both are created afresh each time the minute button is tapped, in showKLinePopWindow.
     */
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopAdapter;

    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    private View rootView;

    private RelativeLayout detailLayout, hintLayout;
    private View trendLayout;
    private PbScrollView scrollView;

    /**
     * The last height seen for trendLayout. The layout listener recomputes the chart height only
     * when the current height differs from it.
     */
    private int detailLayoutHeight;

    private TextView nowPriceText, changeText, changePercentText;
    private TextView highNameText, lowNameText, openNameText, sellPriceNameText, buyPriceNameText;
    private TextView positionNameText;
    private TextView todayOpenNameText, prevCloseNameText, volumeNameText, turnoverRateNameText;
    private TextView amountNameText;
    private TextView highText, lowText, openText;
    private PbAutoScaleTextView sellPriceText, buyPriceText, sellVolumeText, buyVolumeText, positionText;
    private PbAutoScaleTextView holdText, todayOpenText, prevCloseText;
    private PbAutoScaleTextView volumeText, turnoverRateText, amountText;
    private TextView innerNameText, outerNameText, totalVolumeNameText, currentVolumeNameText;
    private TextView openInterestNameText, holdingNameText, limitUpNameText, settlementNameText;
    private TextView orderNameText, innerText, outerText, totalVolumeText, currentVolumeText;
    private TextView openInterestText, holdingText, limitUpText, settlementText, orderText;
    private ImageView dropdownImage;
    private ViewFlipper panelFlipper;
    private WebView f10WebView;
    private WebViewCliented webViewClient;
    private View newsContainerView;
    private RadioGroup newsRadioGroup;

    private View middleTvsView;
    private View dropdownView;

    private GestureDetector gestureDetector;

    /**
     * Parallel arrays describing the bottom menu, one entry per index. initBottomBar builds items
     * until the text or the id array runs out. Id 100 is handled in onBottomMenuItemClick as a
     * delete from the self-stock list.
     */
    private static final int[] bottomMenuIds = { 100 };
    private static final String[] bottomMenuTexts = { "删自选" };
    private static final int[] bottomMenuIcons = { R.drawable.pb_detail_button_delete_btn };
    private int bottomMenuCount;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    private PbDetailBottomMenuWindow bottomMenuWindow;

    /**
     * tickRequestCount is sent as field "5" of the tick query, and filterDealCount, one less,
     * limits the filtered deal list. filterDealCount is computed once when the fragment is
     * constructed, so changing tickRequestCount later leaves it as it was.
     */
    int tickRequestCount = 10;
    int filterDealCount = tickRequestCount - 1;

    /**
     * The news filter last applied. filterNewsByType returns at once when asked for this same
     * value.
     */
    private int newsTab = 0;

    /**
     * Paired by index with cycleLabels. Picking label i in the period pop-up switches to chart
     * type cycleValues[i]. checkPeriodRadio goes the other way, using label index type minus 6, so
     * type 9 shows cycleLabels[3].
     */
    int[] cycleValues = { 6, 7, 8, 9, 10, 11, 12, 13 };

    /**
     * Must keep the same length and order as cycleValues, because the pop-up callback and
     * checkPeriodRadio index one array by a position taken from the other.
     */
    String[] cycleLabels = { "1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟" };

    /**
     * Does nothing until a stock record exists. Otherwise it tints the status bar from the record
     * and writes every price field through bindPriceData.
     */
    protected void setFragmentData() {
        if (this.stockRecord == null) {
            return;
        }
        this.systemBarEngine.setDetailStatusBarTint(this.stockRecord, 5);

        bindPriceData();
    }

    /**
     * Builds the subscription parameter as a JSON object. Its field "1" is an array holding one
     * object, with the market id in "2" and the contract id in "3". The method then subscribes
     * under this page's ids and stores the code in slot 1.
     */
    private void refreshMonitorPage() {
        if (this.stockRecord == null) {
            return;
        }
        PbJSONArray array = new PbJSONArray();
        PbJSONObject subject = new PbJSONObject();
        subject.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        subject.put("3", stockRecord.ContractID, false);
        array.add(subject.getString());

        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        String param = json.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqPagerId, hqReqPagerId, 0, param);
        }
    }

    /**
     * Passes the given quote to copyData on this fragment's own record, creating that record on
     * first use. A null argument leaves the record untouched. The scroll view is brought back to
     * the top if it was scrolled.
     */
    public void updateStockData(PbStockRecord stock) {
        if (this.stockRecord == null) {
            this.stockRecord = new PbStockRecord();
        }
        if (stock != null) {

            this.stockRecord.copyData(stock);
        }
        if (this.scrollView != null && this.scrollView.getScrollY() != 0) {
            this.scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Runs on resume and whenever the fragment is shown again. It refreshes the self-stock button
     * from PbSelfStockManager and sends the queries that suit the current chart type. It then
     * rewrites the price panel, shows or hides the trade buttons and renews the subscription.
     */
    @Override
    public void updateView() {
        // Picks the button drawable. With a single "删自选" menu entry, a listed contract gets the
        // delete drawable; otherwise a listed contract gets the more drawable. An unlisted
        // contract, or a missing record, gets the add drawable.
        if (bottomMenuCount == 1 && bottomMenuTexts[0].equals("删自选")) {
            if (this.stockRecord != null) {

                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    this.isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    this.isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                this.isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (this.stockRecord != null) {

                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    this.isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    this.isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                this.isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        // The history type follows the chart type. Day uses 0, week 5 and month 6. The 1 and 3
        // minute charts use 1; the 5, 15 and 30 minute charts use 2; the 60, 120 and 240 minute
        // charts use 3. The one-day and five-day trend views instead ask for today's trend, the
        // rank list and recent ticks.
        switch (currentChartType) {
            case CHART_TYPE_TREND:
            case 20:
                queryTrend();
                queryContractRank();
                queryTickData();
                break;
            case CHART_TYPE_DAY_KLINE:
                queryHistory(0);
                break;
            case CHART_TYPE_WEEK_KLINE:
                queryHistory(5);
                break;
            case CHART_TYPE_MONTH_KLINE:
                queryHistory(6);
                break;
            case 6:
            case 7:
                queryHistory(1);
                break;
            case 8:
            case 9:
            case 10:
                queryHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                queryHistory(3);
                break;
            default:
                break;
        }
        setFragmentData();
        isNeedShowFastTrade();
        refreshMonitorPage();
    }

    /**
     * Builds and returns the fragment's view. initModulesAndData runs first, then initViews.
     * setFragmentData runs last because bindPriceData writes into the text views that initViews
     * looks up.
     */
    @Override
    public View initView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_gegu, null);
        // mPagerId and mBaseHandler are the base class's page id and handler. onDismiss sets the
        // same two values again when a dialog closes.
        this.mPagerId = 801306; //行情页
        this.mBaseHandler = this.messageHandler;

        initModulesAndData();
        initViews();
        setFragmentData();

        return rootView;
    }

    /**
     * Message 1000 carries replies to queries. Message 1002 makes the fragment re-read its stock
     * data and refresh the views. Message 1004 reports a module id and status. 1001 and 1003 are
     * ignored, and REFRESH_UI redraws the news before the 1000 handling.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage is the base class's filter. When it returns false, the message is
            // dropped before any of the handling below.
            if (!preHandleMessage(msg))
                return;

            switch (msg.what) {
                // The news view is redrawn only when it is the panel showing (currentPanel 2).
                case REFRESH_UI: {
                    if (currentPanel == 2) {
                        newsView.updateData(newsList);
                    }
                    // 不中断，继续执行下面的应答处理
                }
                // mRequestCode slots: 0 today's trend, 1 subscription, 2 history, 3 ticks, 4 rank,
                // 5 earlier-day trend, 6 rank with offset, 7 earlier K-lines. A reply is matched
                // to its request by requestNO, together with functionNO where one is checked.
                case 1000: {
                    // A reply needs a bundle. requestNO is compared with the codes in
                    // mRequestCode, and functionNO with the kind of data expected: 11 for trend,
                    // 13 for K-lines and 12 for ticks, as the parser chosen in each branch shows.
                    // Rank replies are matched on requestNO alone.
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    bundle.getInt("reservId");
                    int requestNO = bundle.getInt("requestNO");
                    int functionNO = bundle.getInt("functionNO");
                    Long errorCode = bundle.getLong("errorCode");

                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                    // Today's trend, used by the trend, five-day and minute charts. The parsed
                    // points replace both trend lists; a null parse leaves both lists as they
                    // were.
                    if (mRequestCode[0] == requestNO && functionNO == 11) {
                        ArrayList<PbTrendRecord> trendlist = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                        if (trendlist != null) {
                            trendRecords.clear();
                            trendRecords.addAll(trendlist);

                            trendRecordsDisplay.clear();
                            trendRecordsDisplay.addAll(trendlist);

                            // Folds point 0 into point 1 in the display list only. A copy replaces
                            // point 1, so the record shared with trendRecords is not changed. The
                            // copy takes point 0's open, the higher high, the lower low and the
                            // summed volume and amount. Example: point 0 with high 105 and volume
                            // 300 and point 1 with high 103 and volume 50 give high 105 and volume
                            // 350.
                            if(trendRecordsDisplay.size() > 1)
                            {
                                PbTrendRecord trend = trendRecordsDisplay.get(0);
                                PbTrendRecord current = new PbTrendRecord();
                                current.Copy(trendRecordsDisplay.get(1));
                                trendRecordsDisplay.set(1, current);

                                current.open = trend.open;
                                current.high = Math.max(trend.high, current.high);
                                current.low= Math.min(trend.low, current.low);
                                current.volume = (long) (current.volume + trend.volume); // 包含了集合竞价的成交量
                                current.amount = (long) (trend.amount + current.amount); // 包含了集合竞价的成交额
                            }
                        }

                        // On the one-day trend chart the view is simply redrawn. On the five-day
                        // chart this reply starts a chain: today's copy becomes list 0 and
                        // queryDayTrend asks for the first earlier day. On minute charts the reply
                        // supplies today's bars for the K-line.
                        if (currentChartType == CHART_TYPE_TREND) {
                            trendLineView.updateAllView();
                        } else if (currentChartType == 20) {
                            fiveDayTrendLists.clear();

                            ArrayList<PbTrendRecord> trendlistCopy = new ArrayList<PbTrendRecord>(
                                    trendRecords.size());
                            trendlistCopy.addAll(trendRecords);

                            fiveDayTrendLists.add(trendlistCopy);

                            // 请求前五天的分时数据
                            queryDayTrend(1);
                            trendLineView.updateAllView();
                        } else {
                            // Each minute chart turns today's trend into bars, then sets
                            // FLAG_PERIOD_SET. The 1, 5 and 60 minute charts append straight to
                            // klineRecords. The others first build periodKlineRecords, then
                            // regroup the history and append into minKlineRecords.
                            if (currentChartType == 6) {
                                appendMinuteKLine();

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 8) {
                                appendFiveMinKLine();

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 11) {
                                appendHourKLine();

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 7) {
                                // The subcycle passed to buildIntradayKLine is the view cycle
                                // setChartType gave the chart type, and it sets the history group
                                // size. 3 minutes passes 8, grouping 1-minute history three at a
                                // time. 15 minutes passes 6 (three per group), 30 minutes 9 (six),
                                // 120 minutes 11 (two) and 240 minutes 10 (four).
                                buildPeriodKLine(3);
                                buildIntradayKLine(8);

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 9) {
                                buildPeriodKLine(15);
                                buildIntradayKLine(6);

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 10) {
                                buildPeriodKLine(30);
                                buildIntradayKLine(9);

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 12) {
                                buildPeriodKLine(120);
                                buildIntradayKLine(11);

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            } else if (currentChartType == 13) {
                                buildPeriodKLine(240);
                                buildIntradayKLine(10);

                                klineLoadFlags |= FLAG_PERIOD_SET;
                            }
                            if (kLineView != null) {
                                kLineView.resetKLineParam(false);
                                kLineView.updateData(stockRecord);
                                kLineView.updateAllData();
                            }
                        }
                    } else if (mRequestCode[4] == requestNO)
                    {
                        // Rank reply for the rise-leader panel. Parsed rows replace rankDataList
                        // only when parsing succeeds, while the view is given the parse result as
                        // it is.
                        ArrayList<PbTopRankData> leadingUpList = parseTopRankData(jData);
                        if (leadingUpList != null) {
                            rankDataList.clear();
                            rankDataList.addAll(leadingUpList);
                        }
                        lzCcView.updateData(leadingUpList);
                    } else if (mRequestCode[6] == requestNO)
                    {
                        ArrayList<PbTopRankData> leadingUpList = parseTopRankData(jData);
                        if (leadingUpList != null) {
                            rankDataList.clear();
                            rankDataList.addAll(leadingUpList);
                        }
                        // The fall-leader view may not exist yet if its tab was never opened, so
                        // it is created here before it takes the rows.
                        if (ldCcView == null)
                        {
                            ldCcView = new PbLdCCView(mActivity);
                        }
                        ldCcView.updateData(leadingUpList);
                    } else if (mRequestCode[5] == requestNO && functionNO == 11) {

                        // Earlier-day replies count only while the five-day chart is shown. A
                        // failed parse is stored as an empty list so the day still takes a slot.
                        // The next request passes the number of lists now held as the day number:
                        // 2 after today plus one day, up to 4.
                        if (currentChartType == 20) {
                            ArrayList<PbTrendRecord> trendlist = PbHQDataManager.getInstance().parseHQTrendData(jData,stockRecord);
                            if (trendlist == null)
                                trendlist = new ArrayList<PbTrendRecord>();

                            fiveDayTrendLists.add(trendlist);

                            // Five lists mean today plus four earlier days. queryDayTrend sends
                            // nothing when the newest list is empty, so a day without data ends
                            // the chain early.
                            if (fiveDayTrendLists.size() < 5) {
                                queryDayTrend(fiveDayTrendLists.size());
                            }
                            trendLineView.updateAllView();
                        }
                    } else if (mRequestCode[7] == requestNO && functionNO == 13) {
                        // 更早的历史K线数据到达: a later scroll to the data end may ask again
                        canRequestHistory = true;
                        // Earlier bars matter only on a K-line chart. mergeEarlierKLine puts them
                        // in front of the current list, and mbKLineDataOver is cleared, because
                        // onScroll sends the next request only after the view sets that flag
                        // again.
                        if (currentChartType != CHART_TYPE_TREND && currentChartType != 20 && kLineView != null) {
                            mergeEarlierKLine(PbHQDataManager.getInstance().parseHQKLineData(jData));
                            kLineView.updateAllData();
                            kLineView.mbKLineDataOver = false;
                        }
                    } else if (mRequestCode[2] == requestNO && functionNO == 13) {
                        // History reply, ignored while the one-day trend is shown. Parsed bars
                        // replace klineRecords, and FLAG_KLINE_LOADED is set even when parsing
                        // fails.
                        if (currentChartType == CHART_TYPE_TREND)
                            return;
                        ArrayList<PbKLineRecord> kdatalist = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        if (kdatalist != null) {
                            klineRecords.clear();
                            klineRecords.addAll(kdatalist);
                        }
                        klineLoadFlags |= FLAG_KLINE_LOADED;
                        // The 1, 5 and 60 minute charts also need today's trend, so this reply
                        // asks for it, and the bars built from it are added when that reply
                        // arrives. Day, week and month charts instead fold the current quote into
                        // the last bar at once.
                        if (currentChartType == 6) {
                            queryTrend();
                        } else if (currentChartType == 8) {
                            queryTrend();
                        } else if (currentChartType == 11) {
                            queryTrend();
                        } else if (currentChartType == CHART_TYPE_DAY_KLINE) {
                            setOptionDataForKLine(stockRecord, true, klineRecords);
                        } else if (currentChartType == CHART_TYPE_WEEK_KLINE) {
                            if (kdatalist != null) {
                                weekKlineRecords.clear();
                                weekKlineRecords.addAll(kdatalist);
                            }
                            setOptionDataForWeekKLine(stockRecord, true, weekKlineRecords);
                        } else if (currentChartType == CHART_TYPE_MONTH_KLINE) {
                            if (kdatalist != null) {
                                monthKlineRecords.clear();
                                monthKlineRecords.addAll(kdatalist);
                            }
                            setOptionDataForMonthKLine(stockRecord, true, monthKlineRecords);
                        } else if (currentChartType == 7
                                || currentChartType == 9
                                || currentChartType == 10
                                || currentChartType == 12
                                || currentChartType == 13) {
                            queryTrend();
                        }
                        // Day, week and month charts redraw right away. Minute charts redraw here
                        // only if the trend bit is already set; otherwise the trend reply redraws
                        // them after adding today's bars.
                        if (((klineLoadFlags & FLAG_BOTH_READY) == FLAG_BOTH_READY || currentChartType == CHART_TYPE_DAY_KLINE
                                || currentChartType == CHART_TYPE_WEEK_KLINE
                                || currentChartType == CHART_TYPE_MONTH_KLINE) && kLineView != null) {
                            kLineView.resetKLineParam(false);
                            kLineView.updateData(stockRecord);
                            kLineView.updateAllData();
                        }
                    } else if (mRequestCode[3] == requestNO && functionNO == 12) {
                        // Tick reply. Parsed deals replace dealRecords. The filtered list is
                        // rebuilt only when the detail panel (panel 0) is the one showing.
                        ArrayList<PbDealRecord> dealdatalist = PbHQDataManager.getInstance().parseHQDetailData(jData);
                        if (dealdatalist != null) {
                            dealRecords.clear();
                            dealRecords.addAll(dealdatalist);
                        }
                        if (currentChartType == CHART_TYPE_TREND) {
                            trendLineView.updateAllView();
                        }
                        if (currentPanel == 0) {
                            ArrayList<PbCJListData> dealList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, filterDealCount);
                            if (dealList != null) {
                                filteredDeals.clear();
                                filteredDeals.addAll(dealList);
                            }
                            mxView.updateData(filteredDeals);
                        }
                    }

                    // Reply to a quick order. Only requests registered with PbQuickTradeManager
                    // are handled, and each is removed from it on its reply, so a repeat of the
                    // same reply finds nothing.
                    if (functionNO == 6021) {
                        if (PbQuickTradeManager.getInstance().containsReq(requestNO)) {

                            PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestNO);
                            if (item == null) {
                                return;
                            }
                            String loginType = item.mLoginType;
                            // A negative error code shows the reply's field "2" in a dialog that
                            // only its confirm button closes. Nothing is then queued for
                            // cancelling.
                            if (errorCode < 0) {
                                String errormsg = jData.getAsString("2");
                                new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(errormsg).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                return;
                            }
                            // The order number is read from field "65" of the first item in
                            // "data". When that item is absent, an empty string is shown and
                            // queued.
                            JSONArray jTransArray = (JSONArray) jData.get("data");
                            String wtbh = "";
                            if (jTransArray != null && jTransArray.size() > 0) {
                                JSONObject jTrans = (JSONObject) jTransArray.get(0);
                                if (jTrans != null) {
                                    wtbh = jTrans.getAsString("65");
                                }
                            }
                            String message = String.format("委托编号：%s", wtbh);
                            Toast.makeText(PbZhiShuDetailFragment.this.mActivity, message, Toast.LENGTH_SHORT).show();

                            // 触发自动撤单
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            // Queued for automatic cancelling with time 0 and the login type
                            // stored with the request. Owner and receiver are both this page's id.
                            entrustNum.wtbh = wtbh;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(entrustNum);
                        }
                    }
                }
                break;
                // Messages 1001 and 1003 need no work here.
                case 1001:
                case 1003:
                    break;
                case 1002: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // Function 56005 is handed to the host activity as a pop-up, and the handler
                    // returns. 56006 refreshes the record status. Every other function number,
                    // 56006 included, then re-reads this contract's quote.
                    int functionNO = bundle.getInt("functionNO");
                    int reservId = bundle.getInt("reservId");
                    if (functionNO == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject jMessage = (JSONObject) bundle.get("jData");
                        PbBaseActivity baseActivity = (PbBaseActivity) mActivity;
                        baseActivity.processPopWindow(jMessage, reservId);
                        return;
                    }

                    if (functionNO == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    // The quote is read into a fresh record. On success that record replaces
                    // stockRecord, and the panel, the listener and the deal list are updated from
                    // it.
                    PbStockRecord stock = new PbStockRecord();
                    boolean result = PbHQDataManager.getInstance().getHQData_Other()
                            .getData(stock, stockRecord.MarketID, stockRecord.ContractID, false);
                    if (result) {
                        stockRecord = stock;
                        setFragmentData();
                        if (fragmentListener != null) {
                            fragmentListener.updateStockData(stockRecord);
                        }
                        // Adds a deal built from the new quote when it is not older than the last
                        // deal and its total volume or price changed; see setOptionDataForDeal.
                        setOptionDataForDeal(stock, true);

                        // Set when the quote was merged into the chart's bars. Only then does the
                        // K-line view redraw all its data; updateData with the record runs either
                        // way.
                        boolean hasNewKlineComming = false;
                        if (currentChartType == CHART_TYPE_TREND) {
                            setOptionDataForTLine(stock, true);
                            if (trendLineView != null) {
                                trendLineView.updateData(stockRecord, null);
                                trendLineView.updateAllView();
                            }
                        } else if (currentChartType == 20) {
                            setOptionDataForTLine(stock, true);
                            if (trendLineView != null) {
                                // Five-day chart: today's list is swapped for a fresh copy of
                                // trendRecords after setOptionDataForTLine has added or merged the
                                // new point. The earlier days are left untouched.
                                if (fiveDayTrendLists != null && fiveDayTrendLists.size() > 0) {
                                    ArrayList<PbTrendRecord> trendlistCopy = new ArrayList<PbTrendRecord>(
                                            trendRecords.size());
                                    trendlistCopy.addAll(trendRecords);

                                    fiveDayTrendLists.remove(0);
                                    fiveDayTrendLists.add(0, trendlistCopy);
                                }
                                trendLineView.updateData(stockRecord, null);
                                trendLineView.updateAllView();
                            }
                        } else {
                            if (currentChartType == CHART_TYPE_DAY_KLINE) {
                                setOptionDataForKLine(stockRecord, true, klineRecords);
                                hasNewKlineComming = true;
                            } else if (currentChartType == CHART_TYPE_WEEK_KLINE) {
                                setOptionDataForWeekKLine(stockRecord, true, weekKlineRecords);
                                hasNewKlineComming = true;
                            } else if (currentChartType == CHART_TYPE_MONTH_KLINE) {
                                setOptionDataForMonthKLine(stockRecord, true, monthKlineRecords);
                                hasNewKlineComming = true;
                            } else if (currentChartType == 7
                                    || currentChartType == 9
                                    || currentChartType == 10
                                    || currentChartType == 12
                                    || currentChartType == 13) {
                                // Minute charts take live quotes only once both history and
                                // today's bars are loaded; before that the quote is not applied to
                                // the bars. The 3, 15, 30, 120 and 240 minute charts update
                                // minKlineRecords, and the 1, 5 and 60 minute charts update
                                // klineRecords.
                                if (klineLoadFlags == FLAG_BOTH_READY) {
                                    setOptionDataForMinKLine(stockRecord, true, minKlineRecords);
                                    hasNewKlineComming = true;
                                }
                            } else if (currentChartType == 6 || currentChartType == 8 || currentChartType == 11) {
                                if (klineLoadFlags == FLAG_BOTH_READY) {
                                    setOptionDataFor1MinKLine(stockRecord, true, klineRecords);
                                    hasNewKlineComming = true;
                                }
                            } else {
                                hasNewKlineComming = true;
                            }
                            if (kLineView != null) {
                                kLineView.updateData(stockRecord);
                                if (hasNewKlineComming)
                                    kLineView.updateAllData();
                            }
                        }

                        // The deal panel is refiltered only when more than one deal is held. With
                        // one or none, the view is given the previous filtered list.
                        if (currentPanel == 0) {
                            if (dealRecords.size() > 1) {
                                ArrayList<PbCJListData> dealList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, filterDealCount);
                                if (dealList != null) {
                                    filteredDeals.clear();
                                    filteredDeals.addAll(dealList);
                                }
                            }
                            mxView.updateData(filteredDeals);
                        }

                        // On the fall-leader panel, each update sends a new offset rank query and
                        // redraws with the rows already held. The new rows arrive later through
                        // slot 6.
                        if (currentPanel == 5) {
                            queryRankWithOffset();
                            ldCcView.updateData(rankDataList);
                        }
                    }
                }
                break;
                case 1004: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // moduleId 90000 with status 20 makes the fragment resend the queries for the
                    // current chart type, the same set updateView uses, and subscribe again. Any
                    // other module or status is ignored.
                    int moduleid = bundle.getInt("moduleId");
                    int status = bundle.getInt("status");

                    if (moduleid == 90000 && status == 20) {
                        switch (currentChartType) {
                            case CHART_TYPE_TREND: {
                                queryTrend();
                                queryContractRank();
                                queryTickData();
                            }
                            break;
                            case CHART_TYPE_DAY_KLINE:
                                queryHistory(0);
                                break;
                            case CHART_TYPE_WEEK_KLINE:
                                queryHistory(5);
                                break;
                            case CHART_TYPE_MONTH_KLINE:
                                queryHistory(6);
                                break;
                            case 6:
                            case 7:
                                queryHistory(1);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                queryHistory(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                queryHistory(3);
                                break;
                            case 20:
                                queryTrend();
                                queryContractRank();
                                queryTickData();
                                break;
                            default:
                                break;
                        }
                        refreshMonitorPage();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Reloads data only when the fragment is not hidden. onHiddenChanged covers the case of being
     * shown again later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!this.isHidden())
            updateView();
    }

    /**
     * Reads a rank reply. "Data" must hold at least one object whose "RankSize" array carries the
     * rows. The sort field "801" and range "800" come from that first object and are copied into
     * every row. Null is returned when the reply, "Data" or "RankSize" is missing, or when "Data"
     * is empty.
     */
    private ArrayList<PbTopRankData> parseTopRankData(JSONObject jsObj) {
        ArrayList<PbTopRankData> rankList = null;
        PbLog.i(LOG_TAG, "Start parseHQDetailData");
        if (jsObj == null) {
            String strError = "Start parseHQDetailData no data recieved";
            PbLog.e(LOG_TAG, strError);
            return null;
        }

        JSONArray dataArray = (JSONArray) jsObj.get("Data");
        if (dataArray == null) {
            String strError = "end parseHQDetailData no data recieved";
            PbLog.e(LOG_TAG, strError);
            return null;
        }

        if(dataArray.size() > 0)
        {
            JSONObject jData = (JSONObject) dataArray.get(0);
            JSONArray rankArray = (JSONArray) jData.get("RankSize");
            if (rankArray == null) {
                return null;
            }

            int rankNum = rankArray.size();
            rankList = new ArrayList<>(rankNum);

            // Both values are cast to short, so numbers outside the short range wrap.
            short sortField = (short) PbSTD.StringToInt(jData.getAsString("801"));
            short range = (short) PbSTD.StringToInt(jData.getAsString("800"));

            // Each row reads the code from "10" and the market from "11". It also reads the sort
            // value from "802" and three prices from "24", "23" and "29", each converted from its
            // string form through PbSTD.
            for (int i = 0; i < rankArray.size(); i++) {

                PbTopRankData topRankData = new PbTopRankData();

                JSONObject jRankData = (JSONObject) rankArray.get(i);

                topRankData.sortField = sortField;
                topRankData.range = range;
                topRankData.code = jRankData.getAsString("10");
                topRankData.market = (short) PbSTD.StringToInt(jRankData.getAsString("11"));
                topRankData.fSortValue = PbSTD.StringToValue(jRankData.getAsString("802"));
                topRankData.nLastClear = PbSTD.StringToInt(jRankData.getAsString("24"));
                topRankData.nLastClose = PbSTD.StringToInt(jRankData.getAsString("23"));
                topRankData.nLastPrice = PbSTD.StringToInt(jRankData.getAsString("29"));

                rankList.add(topRankData);
            }
        }
        return rankList;
    }
    /**
     * Sets up the ids, the modules, the request-code array and the data lists. The lists taken
     * from PbGlobalData are emptied here, so whatever they held before this fragment opened is
     * lost.
     */
    private void initModulesAndData() {
        hqPagerId = 801306;
        hqReqPagerId = 801306;
        rankDataList = new ArrayList<>();

        hqModule = new PbModuleObject();
        // Looks up the HQ and self-stock modules by name, each filling the PbModuleObject passed
        // in. The queries check its mModuleObj for null before each use.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
        globalData = PbGlobalData.getInstance();
        // 初始化界面
        mRequestCode = new int[8];
        // 第一次呼出的分时数据，需要保存到分时数据对象中
        trendRecords = globalData.getTrendDataArray();
        // These lists come from PbGlobalData's getters. periodKlineRecords and trendRecordsDisplay
        // are created here and belong to this fragment.
        fiveDayTrendLists = globalData.getTrendDataArrayFive();
        klineRecords = globalData.getKLineDataArray();
        weekKlineRecords = globalData.getKLineWeekArray();
        monthKlineRecords = globalData.getKLineMonthArray();
        minKlineRecords = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        periodKlineRecords = new ArrayList<>();

        isSelfStock = false;

        currentChartType = CHART_TYPE_TREND;

        trendRecordsDisplay = new ArrayList<>();

        dealRecords.clear();
        fiveDayTrendLists.clear();
        trendRecords.clear();
        klineRecords.clear();
        weekKlineRecords.clear();
        monthKlineRecords.clear();
        minKlineRecords.clear();

        systemBarEngine = new PbSystemBarEngine(mActivity);

        filteredDeals = new ArrayList<PbCJListData>();

        mAllNewsList = new ArrayList<>();
        newsList = new ArrayList<>();

        // The detector is fed chart-frame touches from onTouch and reports to PbGestureListener.
        gestureDetector = new GestureDetector(mActivity, new PbZhiShuDetailFragment.PbGestureListener());
    }

    /**
     * Turns long presses, horizontal scrolls and double taps on the chart into K-line view
     * actions. touch_mode, set in onTouch, decides whether a scroll counts.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press switches the mode so that later moves drag the crosshair in onTouch
            // instead of scrolling. On either trend chart, handleLongPress does nothing.
            touch_mode = TOUCH_MODE_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll counts only in scroll mode, which onTouch sets on finger down for any chart
            // other than the one-day trend. It must also be more horizontal than vertical.
            // Example: distanceX 12 and distanceY 5 scroll the K-line, while 5 and 12 are not
            // handled here.
            if(touch_mode == TOUCH_MODE_SCROLL)
            {
                if (currentChartType != CHART_TYPE_TREND) {
                    if(Math.abs(distanceX) > Math.abs(distanceY))
                    {
                        // Keeps the parent views, such as the scroll view, from taking over the
                        // horizontal drag.
                        kLineView.requestDisallowInterceptTouchEvent(true);
                        // Earlier history is requested once, when the view reports its data end
                        // while scrolling horizontally. canRequestHistory blocks repeat requests
                        // until the reply arrives.
                        if (kLineView.mbKLineDataOver && canRequestHistory) {
                            canRequestHistory = false;
                            loadEarlierKLine();
                        }

                        kLineView.onScrollLine(e2.getY(), distanceX, distanceY);
                    }
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // 双击
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap on the chart opens the landscape page with the current chart type.
            openLandscape();
            return super.onDoubleTap(e);
        }
    }

    /**
     * Finds and wires the four parts of the layout: the price panel, the chart area, the bottom
     * bar and the lower info panel. bindPriceData depends on the text views that initPriceViews
     * finds.
     */
    private void initViews() {
        initPriceViews();
        initTrendViews();
        initBottomBar();
        initNewsAndReportView();
    }


    /**
     * Sets up the lower panel. The order-book, detail and F10 tabs are hidden, and the rise-leader
     * tab is checked with its view added to panelFlipper. The news view is prepared with a click
     * handler that opens the article page.
     */
    public void initNewsAndReportView() {
        newsContainerView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsContainerView.setVisibility(View.VISIBLE);

        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
        newsRadioGroup.setOnCheckedChangeListener(this);

        pankouRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        mingxiRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        newsRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        dataRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
        riseLeaderRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_lingzhang);
        fallLeaderRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_lingdie);

        // 指数界面隐藏盘口和明细
        pankouRadio.setVisibility(View.GONE);
        mingxiRadio.setVisibility(View.GONE);

        // Checking this tab calls onCheckedChanged, but switchInfoTab(4) does nothing because
        // mViewSwitcherIndex already starts at 4. That is also why panelFlipper, found only below,
        // is not touched yet.
        riseLeaderRadio.setChecked(true);
        riseLeaderRadio.setVisibility(View.VISIBLE);
        fallLeaderRadio.setVisibility(View.VISIBLE);
        newsRadio.setVisibility(View.VISIBLE);
        dataRadio.setVisibility(View.GONE);

        panelFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        panelFlipper.setLongClickable(true);


        if (this.lzCcView == null) {
            this.lzCcView = new PbLzCCView(mActivity);
        }
        // The rise-leader view is added here, matching currentPanel starting at 4. switchPanelView
        // later adds each new panel and removes the child at index 0.
        panelFlipper.addView(this.lzCcView);

        if (newsView == null) {
            newsView = new PbQhDetailNewsView(mActivity);
            newsView.setOnClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    Intent intent = new Intent();
                    String id = "";
                    int typeid = 0;
                    // The position is checked against newsList. A tap past its end still opens the
                    // page, with an empty id and type 0.
                    if (newsList != null && newsList.size() > position) {
                        id = newsList.get(position).NewsID;
                        typeid = newsList.get(position).Type;
                    }
                    intent.putExtra("news_id", id);
                    intent.putExtra("typeid", typeid);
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
     * Finds the trade and self-stock buttons, shows them and makes this fragment their click
     * listener, then picks the self-stock drawable. When the menu is not the single delete entry,
     * it also builds the bottom menu items and window.
     */
    private void initBottomBar() {
        bottomBarView = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
        bottomBarView.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        addSelfButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        // bottomMenuCount is the number of menu ids. updateView, onClick and this method use it in
        // the single-delete-entry test.
        bottomMenuCount = bottomMenuIds.length;

        if (bottomMenuCount == 1 && bottomMenuTexts[0].equals("删自选")) {
            if (this.stockRecord != null) {

                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    this.isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    this.isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                this.isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (this.stockRecord != null) {

                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    this.isSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    this.isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                this.isSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }

            bottomMenuItems = new ArrayList<>(bottomMenuTexts.length);
            int j = 0;
            // Builds one item per index until either the text or the id array runs out. It then
            // creates the menu window and leaves the method.
            do {
                if ((j >= bottomMenuTexts.length) || (j >= bottomMenuIds.length)) {
                    bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, bottomMenuItems);
                    bottomMenuWindow.setMenuClickCallback(this);
                    return;
                }
                PbDetailBottomMenuItem menuItem = new PbDetailBottomMenuItem();
                menuItem.menuText = bottomMenuTexts[j];
                menuItem.menuId = bottomMenuIds[j];
                menuItem.menuBGId = R.drawable.pb_detail_bottom_menu_selector;
                menuItem.menuLeftIconId = bottomMenuIcons[j];
                menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color18);
                menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_7));
                this.bottomMenuItems.add(menuItem);
                j += 1;
            } while (true);
        }
    }

    /**
     * Shows the bottom bar and the self-stock button. The trade buttons are shown only when the
     * global data supports trading for this contract's kind. The kind checks run in order, and the
     * first match picks the type string; with no match, the string stays empty.
     */
    public void isNeedShowFastTrade() {
        if (this.stockRecord == null) {
            return;
        }
        String tradeType = "";
        if (PbDataTools.isStockQiQuan(this.stockRecord.MarketID)) {
            tradeType = "6";
        } else if (PbDataTools.isStockZQ(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            tradeType = "0";
        } else if (PbDataTools.isStockXH(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            tradeType = "10";
        } else if (PbDataTools.isStockGJSXH(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            tradeType = "7";
        } else if (PbDataTools.isStockQH(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            tradeType = "8";
        }
        // An empty type string is still passed to isTradeSupport, and its answer alone decides the
        // trade buttons.
        boolean enable = PbGlobalData.getInstance().isTradeSupport(tradeType);
        this.bottomBarView.setVisibility(View.VISIBLE);

        this.addSelfButton.setVisibility(View.VISIBLE);
        if (enable) {
            this.buyButton.setVisibility(View.VISIBLE);
            this.sellButton.setVisibility(View.VISIBLE);
            this.tradeButton.setVisibility(View.VISIBLE);

        } else {
            this.tradeButton.setVisibility(View.GONE);
            this.buyButton.setVisibility(View.GONE);
            this.sellButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the quote text views. Turnover rate is hidden and amount is shown, the bid and ask row
     * is hidden through its grandparent, and the dropdown rows start visible.
     */
    private void initPriceViews() {
        middleTvsView = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        nowPriceText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        changeText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        changePercentText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);
        highNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        lowNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        openNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        sellPriceNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyPriceNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        positionNameText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
        todayOpenNameText = (TextView) rootView.findViewById(R.id.tv_detail_jinkai_name);
        prevCloseNameText = (TextView) rootView.findViewById(R.id.tv_detail_zuoshou_name);
        volumeNameText = (TextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang_name);
        turnoverRateNameText = (TextView) rootView.findViewById(R.id.tv_detail_huanshoulv_name);
        amountNameText = (TextView) rootView.findViewById(R.id.tv_detail_cje_name);
        turnoverRateNameText.setVisibility(View.GONE);
        amountNameText.setVisibility(View.VISIBLE);
        ((View) sellPriceNameText.getParent().getParent()).setVisibility(View.GONE); // an index has no bid or ask: the 卖价/买价 row

        dropdownImage = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
        dropdownImage.setOnClickListener(this);

        highText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        lowText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        openText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        sellPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyPriceText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        positionText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        holdText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);
        todayOpenText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_jinkai);
        prevCloseText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_zuoshou);
        volumeText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang);
        turnoverRateText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_huanshoulv);
        amountText = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_cje);

        turnoverRateText.setVisibility(View.GONE);
        amountText.setVisibility(View.VISIBLE);

        // 下拉内容第一行
        dropdownView = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        // Starts visible, matching dropdownCollapsed being false.
        dropdownView.setVisibility(View.VISIBLE);

        innerNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        outerNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        totalVolumeNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        currentVolumeNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        openInterestNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        holdingNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);
        limitUpNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_shangzhang_name);
        settlementNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_pingpan_name);
        orderNameText = (TextView) rootView.findViewById(R.id.tv_detail_xh_xd_name);
        ((View) limitUpNameText.getParent()).setVisibility(View.VISIBLE); // the shared layout hides this row from stocks

        innerText = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        outerText = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        totalVolumeText = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        currentVolumeText = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        openInterestText = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        holdingText = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
        limitUpText = (TextView) rootView.findViewById(R.id.tv_detail_xh_shangzhang_zhi);
        settlementText = (TextView) rootView.findViewById(R.id.tv_detail_xh_pingpan_zhi);
        orderText = (TextView) rootView.findViewById(R.id.tv_detail_xh_xd_zhi);
    }

    /**
     * Writes each quote field into its view as the text PbViewTools gives for a field id. The
     * panel backgrounds and name labels are coloured through the system bar engine. The last step
     * casts the host to PbMarketDetailActivity to update its subtitle, so the fragment needs that
     * host.
     */
    private void bindPriceData() {
        middleTvsView.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));
        dropdownView.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));
        nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
        highText.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        lowText.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
        openText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        sellPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        sellVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
        buyPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        buyVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 60));
        positionText.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        holdText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
        limitUpText.setText(PbViewTools.getStringByFieldID(stockRecord, 42));
        orderText.setText(PbViewTools.getStringByFieldID(stockRecord, 44));

        settlementText.setText(PbViewTools.getStringByFieldID(stockRecord, 43));

        todayOpenText.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        prevCloseText.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
        volumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        turnoverRateText.setText(PbViewTools.getStringByFieldID(stockRecord, 0));
        amountText.setText(PbViewTools.getStringByFieldID(stockRecord, 7));

        highNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        lowNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        openNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        sellPriceNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        buyPriceNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        positionNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));

        innerText.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
        outerText.setText(PbViewTools.getStringByFieldID(stockRecord, 75));

        totalVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        currentVolumeText.setText(PbViewTools.getStringByFieldID(stockRecord, 8));
        openInterestText.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        holdingText.setText(PbViewTools.getStringByFieldID(stockRecord, 306));

        innerNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        outerNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        totalVolumeNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        currentVolumeNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        openInterestNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        holdingNameText.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));

        ((PbMarketDetailActivity) getActivity()).updateSubTile(stockRecord);
    }

    /**
     * Wires the chart area: the period radio group, the minute button, touch handling on the
     * frame, and the size and scroll listeners. A trend view is added to the chart flipper,
     * matching the starting chart type.
     */
    private void initTrendViews() {
        trendLayout = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsContainerView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsContainerView.setVisibility(View.VISIBLE);
        middleTvsView = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        bottomBarView = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        weekKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        monthKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);

        // The minute button takes clicks directly, and onClick opens the period pop-up for it.
        oneMinuteRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        oneMinuteRadio.setOnClickListener(this);

        trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Every touch on the chart frame goes through onTouch, which ends by feeding the gesture
        // detector.
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);

        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        initLayoutListener();
        initScrollListener();

        trendLineView = new PbTrendLineView(mActivity, false, false, false, true);
        trendLineView.layoutTrendText.setVisibility(View.GONE);

        if (trendLineView.mIb_screenSwitch != null)
            trendLineView.mIb_screenSwitch.setOnClickListener(this);
        // stockRecord may still be null at this point. The view is given the record again each
        // time setChartType runs.
        trendLineView.updateData(stockRecord, null);
        chartFlipper.addView(trendLineView);
    }

    /**
     * Measures the header once and keeps its height in the listener. Scrolling past that height
     * calls changeSubTitle with true; scrolling back above it calls changeSubTitle with false.
     */
    private void initScrollListener() {

        // measure(0, 0) passes an unspecified size, so the header reports its own wanted height
        // before any layout pass has run.
        middleTvsView.measure(0, 0);
        final int headHeight = middleTvsView.getMeasuredHeight();

        final PbMarketDetailActivity marketActivity = (PbMarketDetailActivity) getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldl, int oldt) {
                // At the top, the hint bar is shown, and a downward scroll hides it. An upward
                // scroll elsewhere leaves it as it was. Example: oldt 40 and y 60 hide it, while y
                // 0 shows it.
                if (y <= 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else if (y - oldt > 0) {
                    hintLayout.setVisibility(View.GONE);
                }
                if (y > headHeight) {
                    marketActivity.changeSubTitle(true, stockRecord);
                } else {
                    marketActivity.changeSubTitle(false, stockRecord);
                }
            }
        });
    }

    /**
     * Keeps the chart flipper filling the space left in trendLayout after the other parts. The
     * first height is read before the view has been laid out, so it is 0, and the first layout
     * pass counts as a change.
     */
    private void initLayoutListener() {

        detailLayoutHeight = trendLayout.getHeight();
        trendLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int height = trendLayout.getHeight();
                if (height != detailLayoutHeight) {
                    detailLayoutHeight = height;

                    // 重新计算k线视图的大小
                    ViewGroup.LayoutParams flipperParam = chartFlipper.getLayoutParams();
                    int mtickViewHeight = newsContainerView.getHeight();
                    int fenshiTabsheight = detailLayout.getHeight();
                    int strategyheight = middleTvsView.getHeight();
                    int bottombarheight = bottomBarView.getHeight();
                    int hinthigh = hintLayout.getHeight();
                    // Example: a trendLayout of 1800 px, with news 600, tabs 120, price panel 300,
                    // bottom bar 150 and hint 80, leaves 550 px for the chart.
                    flipperParam.height = detailLayoutHeight - mtickViewHeight - fenshiTabsheight - strategyheight
                            - bottombarheight - hinthigh;
                    chartFlipper.setLayoutParams(flipperParam);
                }
            }
        });
    }

    // 切换视图
    private void switchChartView(int chartType, View chartView) {
        // Swaps the flipper's child: the new view is added and shown, and the child at index 0 is
        // removed. Asking for the type already set does nothing, not even setting the field.
        if (chartType == currentChartType) {
            return;
        }
        chartFlipper.addView(chartView);
        currentChartType = chartType;
        chartFlipper.showNext();
        chartFlipper.removeViewAt(0);
    }

    /**
     *
     * @param currentChartType
     * @param needReplace 是否需要更换View
     */
    private void setChartType(int currentChartType, boolean needReplace) {
        // The parameter named currentChartType hides the field. Inside this switch it is the
        // requested type, while this.currentChartType keeps the old type until each case assigns
        // it. switchChartView compares the two, and the clearDetailScreen calls below test the old
        // type.
        switch (currentChartType) {
            case CHART_TYPE_TREND:
                if (this.trendLineView == null) {
                    this.trendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    if (trendLineView.mIb_screenSwitch != null)
                        this.trendLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                // The one-day trend passes (false, false) and the five-day trend (true, false);
                // the same view instance serves both.
                this.trendLineView.setParams(false, false);
                this.trendLineView.layoutTrendText.setVisibility(View.GONE);
                this.trendLineView.updateData(stockRecord, null);
                if (needReplace)
                    switchChartView(currentChartType, trendLineView);
                this.currentChartType = CHART_TYPE_TREND;
                // 查询走势
                queryTrend();
                queryContractRank();
                queryTickData();
                break;
            case CHART_TYPE_DAY_KLINE:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                // Runs before the field changes, so it tests the chart being left. K-line lists
                // and view state are reset only when leaving a chart other than the one-day trend.
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);
                // The cycle set here is what getKLineViewCycle reports: 1 for day, 2 for week, 3
                // for month.
                this.kLineView.SetCycle(1);
                this.currentChartType = CHART_TYPE_DAY_KLINE;
                // 查询
                queryHistory(0);
                break;
            case CHART_TYPE_WEEK_KLINE:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);
                this.kLineView.SetCycle(2);
                this.currentChartType = CHART_TYPE_WEEK_KLINE;
                // 查询
                queryHistory(5);
                break;
            case CHART_TYPE_MONTH_KLINE:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);
                this.kLineView.SetCycle(3);
                this.currentChartType = CHART_TYPE_MONTH_KLINE;
                // 查询
                queryHistory(6);
                break;
            // The minute chart types set these view cycles: 6 gets 7, 7 gets 8, 8 gets 4, 9 gets
            // 6, 10 gets 9, 11 gets 5, 12 gets 11 and 13 gets 10. The live updaters branch on
            // these cycle values, not on the chart type.
            case 6:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(7);
                this.currentChartType = 6;
                // 查询
                queryHistory(1);
                break;
            case 7:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(8);
                this.currentChartType = 7;
                // 查询
                queryHistory(1);
                break;
            case 8:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);
                clearDetailScreen();

                this.kLineView.SetCycle(4);
                this.currentChartType = 8;
                // 查询
                queryHistory(2);
                break;
            case 9:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(6);
                this.currentChartType = 9;
                // 查询
                queryHistory(2);
                break;
            case 10:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(9);
                this.currentChartType = 10;
                // 查询
                queryHistory(2);
                break;
            case 11:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(5);
                this.currentChartType = 11;
                // 查询
                queryHistory(3);
                break;
            case 12:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(11);
                this.currentChartType = 12;
                // 查询
                queryHistory(3);
                break;
            case 13:
                if (this.kLineView == null) {
                    this.kLineView = new PbKLineView(mActivity, true, true);
                    if (kLineView.mIb_screenSwitch != null)
                        this.kLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen();
                kLineView.updateData(this.stockRecord);
                if (needReplace)
                    switchChartView(currentChartType, kLineView);

                this.kLineView.SetCycle(10);
                this.currentChartType = 13;
                // 查询
                queryHistory(3);
                break;
            // Five-day chart: reuses or creates the trend view and asks for today's trend. The
            // earlier days then follow one by one from the trend reply.
            case 20:
                if (this.trendLineView == null) {
                    this.trendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    if (trendLineView.mIb_screenSwitch != null)
                        this.trendLineView.mIb_screenSwitch.setOnClickListener(this);
                }

                this.trendLineView.setParams(true, false);
                trendLineView.layoutTrendText.setVisibility(View.GONE);
                this.trendLineView.updateData(stockRecord, null);
                if (needReplace)
                    switchChartView(currentChartType, trendLineView);
                this.currentChartType = 20;
                // 查询走势
                queryTrend();
                queryContractRank();
                queryTickData();
                break;
            default:
                break;
        }
    }


    /**
     * 请求历史K线数据
     *
     */
    private void queryHistory(int klineType) {
        // Clearing the flags makes a minute chart wait for a new history reply and a new trend
        // reply before it takes live quotes again.
        klineLoadFlags = 0;
        PbJSONObject json = new PbJSONObject();

        json.put("5", "0", false);
        json.put("6", "0", false);
        json.put("7", "0", false);
        json.put("8", "0", false);
        // Fields "5" to "8" and "10" are sent as 0, with 200 in "9". loadEarlierKLine sends the
        // same shape with the first bar's date in "7" and, for minute cycles, its time in "8".
        json.put("9", PbSTD.IntToString(DEFAULT_ITEM_COUNT * 20), false);
        json.put("10", "0", false);
        String param = json.toJSONString();

        // Slot 2 keeps the code, which the handler matches to function 13 replies.
        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqPagerId, hqReqPagerId,
                    stockRecord.MarketID, stockRecord.ContractID, klineType, param);
        }
    }

    /**
     * Asks for recent ticks, with 1 in field "6", and keeps the code in slot 3. The reply refills
     * dealRecords.
     */
    private void queryTickData() {
        if (this.stockRecord == null) {
            return;
        }

        PbJSONObject json = new PbJSONObject();

        json.put("4", "-1", false);
        json.put("5", PbSTD.IntToString(tickRequestCount), false);
        json.put("6", "1", false);

        String param = json.getString();

        if (hqModule.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqPagerId, hqReqPagerId,
                    stockRecord.MarketID, stockRecord.ContractID, param);
        }
    }

    /**
     * Only four contract codes map to a sort field. For any other contract the method returns
     * without a request, and its rise-leader rows stay as they were. The reply comes back through
     * slot 4.
     */
    private void queryContractRank() {
        if (this.stockRecord == null) {
            return;
        }
        int sortField;
        String stockcode = this.stockRecord.ContractID;
        if (stockcode.equals("000001")) {
            // 上证指数
            sortField = 81;
        } else if (stockcode.equals("399001")) {
            sortField = 83;
        } else if (stockcode.equals("399006")) {
            sortField = 90;
        } else if (stockcode.equals("399007")) {
            sortField = 87;
        } else {
            return;
        }

        PbJSONObject json = new PbJSONObject();

        json.put("5", String.valueOf(DEFAULT_ITEM_COUNT), false);

        String param = json.toJSONString();


        if (hqModule.mModuleObj != null) {
            mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(hqPagerId, hqReqPagerId,
                        sortField, 0, param);
        }

    }

    /**
     * Uses the same code-to-sort-field map as queryContractRank, but passes 101 where that method
     * passes 0. The code goes to slot 6, whose replies feed the fall-leader view.
     */
    private void queryRankWithOffset() {
        if (this.stockRecord == null) {
            return;
        }
        int sortField;
        String stockcode = stockRecord.ContractID;
        if (stockcode.equals("000001")) {
            // 上证指数
            sortField = 81;
        } else if (stockcode.equals("399001")) {
            sortField = 83;
        } else if (stockcode.equals("399006")) {
            sortField = 90;
        } else if (stockcode.equals("399007")) {
            sortField = 87;
        } else {
            return;
        }

        PbJSONObject json = new PbJSONObject();

        json.put("5", String.valueOf(DEFAULT_ITEM_COUNT), false);

        String param = json.toJSONString();

        if (hqModule.mModuleObj != null) {
            mRequestCode[6] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(hqPagerId,
                    hqReqPagerId, sortField, 101, param);
        }

    }

    /**
     * 请求分时数据
     */
    private void queryTrend() {

        // Asks for today's trend with 0 in fields "4" and "5". The code goes to slot 0, whose
        // replies the handler reads as function 11.
        PbJSONObject json = new PbJSONObject();

        json.put("4", "0", false);
        json.put("5", "0", false);

        String param = json.toJSONString();

        // With no stock record the call throws NullPointerException, which is caught and printed,
        // and slot 0 keeps its old code.
        try {
            if (hqModule.mModuleObj != null) {
                mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqPagerId,
                        hqReqPagerId, stockRecord.MarketID, stockRecord.ContractID, param);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求历史某日的分时数据
     */
    private void queryDayTrend(int dayId) {

        // Asks for one earlier day's trend, sending the quote's trade date in field "4", 1 in "5"
        // and dayId in "8". It sends only when the newest list in fiveDayTrendLists has points.
        // The reply comes back through slot 5.
        PbJSONObject json = new PbJSONObject();

        boolean bHaveDayData = false;

        int dateListCount = fiveDayTrendLists.size();
        if (dateListCount > 0) {
            ArrayList<PbTrendRecord> dateArray = fiveDayTrendLists
                    .get(dateListCount - 1);
            if (dateArray != null && dateArray.size() > 0) {
                bHaveDayData = true;

                json.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);

                json.put("5", "1", false);

                json.put("8", PbSTD.IntToString(dayId), false);
            }
        }

        if (bHaveDayData) {
            String param = json.toJSONString();

            if (hqModule.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) hqModule.mModuleObj)
                        .HQQueryTrend(hqPagerId, hqReqPagerId, stockRecord.MarketID,
                                stockRecord.ContractID, param);
            }
        }
    }

    /**
     * Routes button taps. Either screen-switch button opens landscape, and the dropdown image
     * toggles the extra rows. The minute button opens the period pop-up, and the self-stock button
     * adds or deletes.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.trend_switch_btn || id == R.id.kLine_switch_btn) {
            openLandscape();
        } else if (id == R.id.img_qhxh_detail_xiala) {
            if (!dropdownCollapsed) {
                dropdownView.setVisibility(View.GONE);
                dropdownCollapsed = true;
            } else {
                dropdownView.setVisibility(View.VISIBLE);
                dropdownCollapsed = false;
            }
        } else if (view.getId() == R.id.rb_one_minute_kline) {
            showKLinePopWindow(this.oneMinuteRadio);
        } else if (view.getId() == R.id.btn_detail_buttom_buy) {

        } else if (view.getId() == R.id.btn_detail_buttom_sell) {

        } else if (view.getId() == R.id.btn_detail_buttom_trade) {

        } else if (view.getId() == R.id.btn_detail_buttom_add_zixuan) {
            // For a listed contract with the single delete menu, the contract is deleted at once.
            // Otherwise the bottom menu opens above the button.
            if (isSelfStock) {
                if (bottomMenuCount == 1 && bottomMenuTexts[0].equals("删自选")) {
                    int index = -1;

                    // Finds the contract's position in the self-stock list by matching both code
                    // and market. index stays -1 when no entry matches.
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < selfStockNum; i++) {
                        if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                            index = i;
                            break;
                        }
                    }

                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int result = PbSelfStockManager.getInstance().delSelfStock(hqPagerId, hqReqPagerId, "3", codeInfo);
                    if (result >= 0) {
                        this.isSelfStock = false;
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showBottomMenu(addSelfButton);
                }
            } else {
                // 添加自选股
                PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>(1);
                codeList.add(codeInfo);
                // The add result decides the message. A value of 0 or more means added, and the
                // drawable is switched. -1 means the contract is already listed, as the toast
                // says, and -2 that the list is full. Other negative values show nothing.
                int result = PbSelfStockManager.getInstance().addSelfStock(hqPagerId, hqReqPagerId, "3", codeList);

                if (result >= 0) {
                    this.isSelfStock = true;
                    if (bottomMenuCount == 1 && bottomMenuTexts[0].equals("删自选")) {
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                    } else {
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_bottom_more));
                    }

                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (result == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Creates the menu window if initBottomBar did not, then shows it at the button's left edge,
     * one window height above the button's top. Example: a button top at y 1700 on screen and a
     * 200 px window put the window's top at 1500.
     */
    private void showBottomMenu(View v) {
        if (bottomMenuWindow == null) {
            bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, bottomMenuItems);
            bottomMenuWindow.setMenuClickCallback(this);
        }
        bottomMenuWindow.setOutsideTouchable(true);

        int[] anchor = new int[2];
        v.getLocationOnScreen(anchor);

        int paddingLeft = anchor[0];
        v.getLocationOnScreen(anchor);
        int paddingBottom = anchor[1] - bottomMenuWindow.getHeight();
        bottomMenuWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, paddingLeft, paddingBottom);
    }

    /**
     * Opens the landscape page for the same contract and chart type. Request code 1 lets
     * onActivityResult recognise the answer.
     */
    private void openLandscape() {
        // 打开横屏页面
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", this.currentChartType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Closes the menu first. Id 100 deletes the contract from the self-stock list, found by code
     * and market as in onClick; id 101 and any other id do nothing.
     */
    @Override
    public void onBottomMenuItemClick(int menuId) {
        if (bottomMenuWindow != null && bottomMenuWindow.isShowing()) {
            bottomMenuWindow.dismiss();
        }

        switch (menuId) {
            case 100: {
                int index = -1;
                int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < selfStockNum; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        index = i;
                        break;
                    }
                }

                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);

                int result = PbSelfStockManager.getInstance().delSelfStock(hqPagerId, hqReqPagerId, "3", codeInfo);
                if (result >= 0) {
                    this.isSelfStock = false;
                    addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }

                break;
            }
            case 101: {
                break;
            }

            default:
                break;
        }
    }

    /**
     * Makes a new pop-up anchored to the given button, filled with cycleLabels, and registers
     * popWindowCallback for the choice.
     */
    private void showKLinePopWindow(View view) {
        moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        kLinePopAdapter = new PbKLinePopWindowAdapter(this.mActivity, this.cycleLabels);
        moreKLinePopWindow.setContent(kLinePopAdapter);
        moreKLinePopWindow.setPopWindowCallback(popWindowCallback);
    }

    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int which) {
            oneMinuteRadio.setText(cycleLabels[which]);
            // Switches to the chosen minute chart. The view is replaced only when a trend view is
            // showing, since every K-line chart shares kLineView. Example: picking index 3 from
            // the one-day trend sets type 9 with needReplace true.
            setChartType(cycleValues[which], currentChartType == CHART_TYPE_TREND || currentChartType == 20);
        }

    };

    /**
     * Period tabs keep the current view when it can serve the new chart. Moving between the
     * one-day and five-day trends keeps the trend view, and moving between K-line periods keeps
     * the K-line view. Each period tab also resets the minute button's label. The info tabs call
     * switchInfoTab with their panel number.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {//分时
            this.oneMinuteRadio.setText("分钟");
            if (currentChartType == 20)
                setChartType(CHART_TYPE_TREND, false);
            else
                setChartType(CHART_TYPE_TREND, true);
        } else if (checkedId == R.id.rb_fiveday) {//五日
            this.oneMinuteRadio.setText("分钟");
            if (currentChartType == CHART_TYPE_TREND)
                setChartType(20, false);
            else
                setChartType(20, true);
        } else if (checkedId == R.id.rb_ri_kline) {//1日
            this.oneMinuteRadio.setText("分钟");
            if (currentChartType == CHART_TYPE_TREND || currentChartType == 20)
                setChartType(CHART_TYPE_DAY_KLINE, true);
            else
                setChartType(CHART_TYPE_DAY_KLINE, false);
        } else if (checkedId == R.id.rb_week_kline) {//week
            this.oneMinuteRadio.setText("分钟");
            if (currentChartType == CHART_TYPE_TREND || currentChartType == 20)
                setChartType(CHART_TYPE_WEEK_KLINE, true);
            else
                setChartType(CHART_TYPE_WEEK_KLINE, false);
        } else if (checkedId == R.id.rb_month_kline) {
            this.oneMinuteRadio.setText("分钟");
            if (currentChartType == CHART_TYPE_TREND || currentChartType == 20)
                setChartType(CHART_TYPE_MONTH_KLINE, true);
            else
                setChartType(CHART_TYPE_MONTH_KLINE, false);
        } else if (checkedId == R.id.rb_gg_mingxi) {// 明细
            switchInfoTab(0, false);
        } else if (checkedId == R.id.rb_gg_xinwen) {// 新闻
            switchInfoTab(2, true);
        } else if (checkedId == R.id.rb_gg_ziliao) {// 资料
            switchInfoTab(3, false);
        } else if (checkedId == R.id.rb_gg_pankou) {// 盘口
            switchInfoTab(1, false);
        } else if (checkedId == R.id.rb_gg_lingzhang) {// 领张持仓
            switchInfoTab(4, true);
        } else if (checkedId == R.id.rb_gg_lingdie) {// 领跌持仓
            switchInfoTab(5, true);
        }
    }

    /**
     * The last info tab picked through switchInfoTab. It starts at 4, the rise-leader tab, and
     * picking the same tab again is ignored for every tab but F10. currentPanel, below, follows
     * what the flipper actually shows.
     */
    public int mViewSwitcherIndex = 4;

    // 底部面板当前显示的视图
    private int currentPanel = 4;

    /**
     * Shows one lower panel by number: 0 details, 1 order book, 2 news, 3 F10 page, 4 rise
     * leaders, 5 fall leaders. Flipper panels hide the web page and make the flipper visible, and
     * isForward decides whether the flipper's child is swapped. The F10 case runs even when that
     * tab is already chosen.
     */
    private void switchInfoTab(int switchIndex, boolean isForward) {
        switch (switchIndex) {
            case 0: // 明细
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                    if (mxView == null) {
                        mxView = new PbQhMxView(mActivity, true);
                    }
                    if (isForward)
                        switchPanelView(switchIndex, mxView);

                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!panelFlipper.isShown()) {
                        panelFlipper.setVisibility(View.VISIBLE);
                    }

                    queryTickData();
                }
                break;
            case 1: { // 盘口
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                    if (pankouView == null) {
                        pankouView = new PbGgPanKouView(mActivity, true);
                    }
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!panelFlipper.isShown()) {
                        panelFlipper.setVisibility(View.VISIBLE);
                    }
                    queryTickData();
                    pankouView.updateData(stockRecord, null, null);
                }
                break;
            }
            case 2: { // 新闻
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                    if (newsView == null) {
                        newsView = new PbQhDetailNewsView(mActivity);
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                    long arg3) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id", newsList.get(position).NewsID);
                                intent.putExtra("typeid", newsList.get(position).Type);
                                String code = stockRecord.ContractID;
                                short market = stockRecord.MarketID;
                                intent.putExtra("news_code", code);
                                intent.putExtra("news_market", market);
                                intent.setClass(mActivity, PbNewsDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    if (isForward)
                        switchPanelView(switchIndex, newsView);
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!panelFlipper.isShown()) {
                        panelFlipper.setVisibility(View.VISIBLE);
                    }
                    // 重新加载新闻数据
                    loadQqNews();
                    // News is reloaded on a worker thread. filterNewsByType returns at once while
                    // the filter is already 0.
                    filterNewsByType(0);
                }
                break;
            }
            case 3: { // 资料
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                }
                // F10 page: the flipper is hidden and the WebView is shown in its place. The
                // WebView is looked up in the layout on first use, with JavaScript and DOM storage
                // turned on.
                panelFlipper.setVisibility(View.GONE);
                if (f10WebView == null) {
                    f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
                    if (webViewClient == null)
                        webViewClient = new WebViewCliented();
                    f10WebView.setWebViewClient(webViewClient);
                    f10WebView.setVisibility(View.VISIBLE);
                    f10WebView.getSettings().setJavaScriptEnabled(true);
                    f10WebView.getSettings().setDomStorageEnabled(true);
                }
                f10WebView.setVisibility(View.VISIBLE);
                if (panelFlipper.isShown()) {
                    panelFlipper.setVisibility(View.GONE);
                }
                String stockCode = stockRecord.ContractID;
                if (TextUtils.isEmpty(stockCode))
                    return;
                // Codes longer than four characters are cut to their first four, so "399006"
                // becomes "3990". An empty code loads nothing.
                if (stockCode.length() > 4)
                    stockCode = stockCode.substring(0, 4);
                f10WebView.loadUrl(FTENURL + stockRecord.MarketCode + "/" + stockCode + ".html");
                break;
            }
            case 4: // 领张持仓
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                    if (this.lzCcView == null) {
                        this.lzCcView = new PbLzCCView(mActivity);
                    }
                    if (isForward)
                        switchPanelView(switchIndex, lzCcView);
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!panelFlipper.isShown()) {
                        panelFlipper.setVisibility(View.VISIBLE);
                    }

                    // A new rank query is sent. Meanwhile the view shows the rows already held,
                    // which the slot 4 reply later replaces.
                    queryContractRank();
                    lzCcView.updateData(rankDataList);
                }
                break;
            case 5: // 领跌持仓
                if (this.mViewSwitcherIndex != switchIndex) {
                    this.mViewSwitcherIndex = switchIndex;
                    if (this.ldCcView == null) {
                        this.ldCcView = new PbLdCCView(mActivity);
                    }
                    if (isForward)
                        switchPanelView(switchIndex, ldCcView);
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!panelFlipper.isShown()) {
                        panelFlipper.setVisibility(View.VISIBLE);
                    }

                    // The offset rank query goes out through slot 6, and the rows already held are
                    // shown until its reply arrives.
                    queryRankWithOffset();
                    ldCcView.updateData(rankDataList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the flipper's child as switchChartView does and records the panel number. Asking for
     * the panel already shown does nothing.
     */
    private void switchPanelView(int panelId, View panelView) {
        if (panelId == this.currentPanel) {
            return;
        }
        panelFlipper.addView(panelView);
        this.currentPanel = panelId;
        panelFlipper.showNext();
        panelFlipper.removeViewAt(0);
    }

    /**
     * Turns each trend point after the first into a one-minute bar in klineRecords, with the
     * point's time multiplied by 100 to compare with K-line times. Points whose low is 0 are
     * skipped. klineBuiltCount counts the bars added.
     */
    private void appendMinuteKLine() {
        int trendLength = trendRecordsDisplay.size();
        if (trendLength > 0) {
            int kLineRecordLength = klineRecords.size();
            if (kLineRecordLength > 0) {
                PbTrendRecord todayTrendRecord = trendRecordsDisplay.get(0);
                PbKLineRecord lastKLineRecord = klineRecords.get(kLineRecordLength - 1);
                // Guards against a second append. If the newest history bar is on a later date
                // than the first trend point, or on the same date at or after its time, nothing is
                // added. Example: a last bar at time 93100 and a first point at time 930 on the
                // same date compare 93100 with 93000 and return.
                if (lastKLineRecord.date > todayTrendRecord.date) {
                    return;
                }
                if (lastKLineRecord.date == todayTrendRecord.date && lastKLineRecord.time >= todayTrendRecord.time * 100) {
                    return;
                }
            }

            // Reset before appending, so it counts only today's bars. The live updaters compare
            // each quote's bar index against it.
            klineBuiltCount = 0;
            for (int i = 1; i < trendLength; i++) {
                PbTrendRecord trendRecord = trendRecordsDisplay.get(i);
                PbKLineRecord kLineRecord = new PbKLineRecord();

                kLineRecord.open = trendRecord.open;
                kLineRecord.date = trendRecord.date;
                kLineRecord.time = trendRecord.time * 100;
                kLineRecord.high = trendRecord.high;
                kLineRecord.low = trendRecord.low;
                kLineRecord.close = trendRecord.now;


                kLineRecord.ccl = trendRecord.ccl;
                kLineRecord.volume = (long) trendRecord.volume;
                kLineRecord.amount = (long) trendRecord.amount;

                if (kLineRecord.low > 0) {
                    // klineRecords is capped at MAX_KLINE_NUM. Once the list is full, the oldest
                    // bar is dropped before each add.
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        klineRecords.remove(0);
                    }

                    klineRecords.add(kLineRecord);
                    klineBuiltCount++;
                }
            }
        }
    }

    /**
     * Groups the trend points after the first into five-point bars. The open comes from the
     * group's first point, and the date and time from its fifth. Close and open interest come from
     * the last non-zero value, volume and amount are summed, and the bar takes the highest high
     * and the lowest non-zero low. A shorter last group becomes its own bar.
     */
    private void appendFiveMinKLine() {
        int trendlength = trendRecordsDisplay.size();
        if (trendlength > 0) {
            int klinelength = klineRecords.size();
            if (klinelength > 0) {
                PbTrendRecord time = trendRecordsDisplay.get(0);
                PbKLineRecord kline = klineRecords.get(klinelength - 1);
                if (kline.date > time.date) {
                    return;
                }
                if (kline.date == time.date && kline.time >= time.time * 100) {
                    return;
                }
            }
            klineBuiltCount = 0;
            // Example: 13 points give priceLength 12, so two full bars from points 1 to 5 and 6 to
            // 10, and a remainder bar from points 11 and 12.
            int priceLength = trendlength - 1;
            int peroidCount = priceLength / 5;
            int priceLengthRemainder = priceLength % 5;

            // 每5分钟一条
            for (int i = 0; i < peroidCount; i++) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(i * 5 + 1).open;
                record.date = trendRecordsDisplay.get(i * 5 + 5).date;

                record.time = trendRecordsDisplay.get(i * 5 + 5).time * 100;
                record.high = trendRecordsDisplay.get(i * 5 + 1).high;

                record.close = trendRecordsDisplay.get(i * 5 + 1).now;
                record.ccl = trendRecordsDisplay.get(i * 5 + 1).ccl;
                record.volume = (long) trendRecordsDisplay.get(i * 5 + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(i * 5 + 1).amount;
                record.low = trendRecordsDisplay.get(i * 5 + 1).low;
                // The bar is seeded from the group's first point, so the inner loop covers the
                // group's points 2 to 5. A zero close or open interest does not overwrite the last
                // good value.
                for (int k = 1; k < 5; k++) {
                    if (trendRecordsDisplay.get(i * 5 + 1 + k).now > 0)
                        record.close = trendRecordsDisplay.get(i * 5 + 1 + k).now;
                    if (trendRecordsDisplay.get(i * 5 + 1 + k).ccl > 0)
                        record.ccl = trendRecordsDisplay.get(i * 5 + 1 + k).ccl;

                    record.volume += (long) trendRecordsDisplay.get(i * 5 + 1 + k).volume;
                    record.amount += (long) trendRecordsDisplay.get(i * 5 + 1 + k).amount;
                    record.high = Math.max(record.high, trendRecordsDisplay.get(i * 5 + 1 + k).high);
                    if (trendRecordsDisplay.get(i * 5 + 1 + k).low > 0) {
                        // A zero low counts as missing. The first non-zero low is taken, and later
                        // ones replace it only when lower.
                        record.low = record.low == 0 ? trendRecordsDisplay.get(i * 5 + 1 + k).low : Math.min(record.low,
                                trendRecordsDisplay.get(i * 5 + 1 + k).low);
                    }
                }
                if (record.low > 0) {
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        klineRecords.remove(0);
                    }

                    klineRecords.add(record);
                    klineBuiltCount++;
                }
            }
            if (priceLengthRemainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(peroidCount * 5 + 1).open;
                record.date = trendRecordsDisplay.get(priceLength).date;

                // The unfinished bar gets the time PointToTime gives for point (periods + 1) * 5;
                // with two full bars that is point 15. Without a stock record, the last point's
                // own time is used.
                record.time = (stockRecord != null ? PbKDateTools.PointToTime((peroidCount + 1) * 5, stockRecord)
                        : trendRecordsDisplay.get(priceLength).time) * 100;

                record.close = trendRecordsDisplay.get(peroidCount * 5 + 1).now;
                record.ccl = trendRecordsDisplay.get(peroidCount * 5 + 1).ccl;
                record.high = trendRecordsDisplay.get(peroidCount * 5 + 1).high;
                if (trendRecordsDisplay.get(peroidCount * 5 + 1).low > 0)
                    record.low = trendRecordsDisplay.get(peroidCount * 5 + 1).low;
                record.volume = (long) trendRecordsDisplay.get(peroidCount * 5 + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(peroidCount * 5 + 1).amount;

                for (int k = 1; k < priceLengthRemainder; k++) {
                    if (trendRecordsDisplay.get(peroidCount * 5 + 1 + k).now > 0)
                        record.close = trendRecordsDisplay.get(peroidCount * 5 + 1 + k).now;
                    if (trendRecordsDisplay.get(peroidCount * 5 + 1 + k).ccl > 0)
                        record.ccl = trendRecordsDisplay.get(peroidCount * 5 + 1 + k).ccl;

                    record.high = Math.max(record.high, trendRecordsDisplay.get(peroidCount * 5 + 1 + k).high);
                    if (trendRecordsDisplay.get(peroidCount * 5 + 1 + k).low > 0) {
                        record.low = record.low == 0 ? trendRecordsDisplay.get(peroidCount * 5 + 1 + k).low
                                : Math.min(record.low, trendRecordsDisplay.get(peroidCount * 5 + 1 + k).low);
                    }
                    record.volume += trendRecordsDisplay.get(peroidCount * 5 + 1 + k).volume;
                    record.amount += trendRecordsDisplay.get(peroidCount * 5 + 1 + k).amount;
                }

                if (record.low > 0) {
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(record);
                    klineBuiltCount++;
                }
            }
        }
    }

    /**
     * 追加到K线的数组
     */
    private void appendHourKLine() {
        // The sixty-point version of appendFiveMinKLine, with the same guard, seeding, zero-value
        // rules and remainder bar. Example: 150 points give priceLength 149, so two full hourly
        // bars and a remainder bar of 29 points.
        int trendlength = trendRecordsDisplay.size();
        if (trendlength > 0) {
            int klinelength = klineRecords.size();
            if (klinelength > 0) {
                PbTrendRecord time = trendRecordsDisplay.get(0);
                PbKLineRecord kline = klineRecords.get(klinelength - 1);
                if (kline.date > time.date) {
                    return;
                }
                if (kline.date == time.date && kline.time >= time.time * 100) {
                    return;
                }
            }

            int priceLength = trendlength - 1;
            int peroidCount = priceLength / 60;
            int priceLengthRemainder = priceLength % 60;

            klineBuiltCount = 0;
            // 每60分钟一条
            for (int i = 0; i < peroidCount; i++) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(i * 60 + 1).open;
                record.date = trendRecordsDisplay.get(i * 60 + 60).date;
                record.time = trendRecordsDisplay.get(i * 60 + 60).time * 100;
                record.high = trendRecordsDisplay.get(i * 60 + 1).high;

                record.close = trendRecordsDisplay.get(i * 60 + 1).now;
                record.ccl = trendRecordsDisplay.get(i * 60 + 1).ccl;
                record.volume = (long) trendRecordsDisplay.get(i * 60 + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(i * 60 + 1).amount;

                record.low = trendRecordsDisplay.get(i * 60 + 1).low;
                for (int k = 1; k < 60; k++) {
                    if (trendRecordsDisplay.get(i * 60 + 1 + k).now > 0)
                        record.close = trendRecordsDisplay.get(i * 60 + 1 + k).now;
                    if (trendRecordsDisplay.get(i * 60 + 1 + k).ccl > 0)
                        record.ccl = trendRecordsDisplay.get(i * 60 + 1 + k).ccl;

                    record.volume += (long) trendRecordsDisplay.get(i * 60 + 1 + k).volume;
                    record.amount += (long) trendRecordsDisplay.get(i * 60 + 1 + k).amount;
                    record.high = Math.max(record.high, trendRecordsDisplay.get(i * 60 + 1 + k).high);
                    if (trendRecordsDisplay.get(i * 60 + 1 + k).low > 0) {
                        record.low = record.low == 0 ? trendRecordsDisplay.get(i * 60 + 1 + k).low : Math.min(record.low,
                                trendRecordsDisplay.get(i * 60 + 1 + k).low);
                    }
                }
                if (record.low > 0) {
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        klineRecords.remove(0);
                    }

                    klineRecords.add(record);
                    klineBuiltCount++;
                }
            }
            if (priceLengthRemainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(peroidCount * 60 + 1).open;
                record.date = trendRecordsDisplay.get(priceLength).date;

                // The remainder bar again takes the time PointToTime gives for point (periods + 1)
                // * 60.
                record.time = (stockRecord != null ? PbKDateTools.PointToTime((peroidCount + 1) * 60, stockRecord)
                        : trendRecordsDisplay.get(priceLength).time) * 100;

                record.close = trendRecordsDisplay.get(peroidCount * 60 + 1).now;
                record.ccl = trendRecordsDisplay.get(peroidCount * 60 + 1).ccl;
                record.high = trendRecordsDisplay.get(peroidCount * 60 + 1).high;

                if (trendRecordsDisplay.get(peroidCount * 60 + 1).low > 0) {
                    record.low = trendRecordsDisplay.get(peroidCount * 60 + 1).low;
                }

                record.volume = (long) trendRecordsDisplay.get(peroidCount * 60 + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(peroidCount * 60 + 1).amount;

                for (int k = 1; k < priceLengthRemainder; k++) {
                    if (trendRecordsDisplay.get(peroidCount * 60 + 1 + k).now > 0)
                        record.close = trendRecordsDisplay.get(peroidCount * 60 + 1 + k).now;
                    if (trendRecordsDisplay.get(peroidCount * 60 + 1 + k).ccl > 0)
                        record.ccl = trendRecordsDisplay.get(peroidCount * 60 + 1 + k).ccl;

                    record.high = Math.max(record.high, trendRecordsDisplay.get(peroidCount * 60 + 1 + k).high);
                    if (trendRecordsDisplay.get(peroidCount * 60 + 1 + k).low > 0) {
                        record.low = record.low == 0 ? trendRecordsDisplay.get(peroidCount * 60 + 1 + k).low
                                : Math.min(record.low, trendRecordsDisplay.get(peroidCount * 60 + 1 + k).low);
                    }
                    record.volume += trendRecordsDisplay.get(peroidCount * 60 + 1 + k).volume;
                    record.amount += trendRecordsDisplay.get(peroidCount * 60 + 1 + k).amount;
                }

                if (record.low > 0) {
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        klineRecords.remove(0);
                    }

                    klineRecords.add(record);
                    klineBuiltCount++;
                }
            }
        }
    }

    /**
     * 根据分时走势构建指定周期的K线数据
     */
    private void buildPeriodKLine(int peroid) {
        // Builds today's bars of any length from the display trend into periodKlineRecords, with
        // the same rules as appendFiveMinKLine. The list is cleared first, so each call rebuilds
        // it and no duplicate guard is needed.
        int trendLangth = trendRecordsDisplay.size();
        periodKlineRecords.clear();

        if (trendLangth > 0) {
            int priceLength = trendLangth - 1;
            // Example: period 15 with 47 points gives priceLength 46, so three full bars and a
            // remainder bar made from point 46 alone.
            int peroidCount = priceLength / peroid;
            int priceLengthRemainder = priceLength % peroid;

            this.klineBuiltCount = 0;

            // 每个周期一条
            for (int i = 0; i < peroidCount; i++) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(i * peroid + 1).open;
                record.date = trendRecordsDisplay.get(i * peroid + peroid).date;
                record.time = trendRecordsDisplay.get(i * peroid + peroid).time * 100;
                record.high = trendRecordsDisplay.get(i * peroid + 1).high;

                record.close = trendRecordsDisplay.get(i * peroid + 1).now;
                record.ccl = trendRecordsDisplay.get(i * peroid + 1).ccl;
                record.volume = (long) trendRecordsDisplay.get(i * peroid + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(i * peroid + 1).amount;

                record.low = trendRecordsDisplay.get(i * peroid + 1).low;

                for (int k = 1; k < peroid; k++) {
                    if (trendRecordsDisplay.get(i * peroid + 1 + k).now > 0)
                        record.close = trendRecordsDisplay.get(i * peroid + 1 + k).now;
                    if (trendRecordsDisplay.get(i * peroid + 1 + k).ccl > 0)
                        record.ccl = trendRecordsDisplay.get(i * peroid + 1 + k).ccl;

                    record.volume += (long) trendRecordsDisplay.get(i * peroid + 1 + k).volume;
                    record.amount += (long) trendRecordsDisplay.get(i * peroid + 1 + k).amount;

                    record.high = Math.max(record.high, trendRecordsDisplay.get(
                            i * peroid + 1 + k).high);
                    if (trendRecordsDisplay.get(i * peroid + 1 + k).low > 0) {
                        record.low = record.low == 0 ? trendRecordsDisplay.get(
                                i * peroid + 1 + k).low : Math.min(record.low,
                                trendRecordsDisplay.get(i * peroid + 1 + k).low);
                    }
                }

                if (record.low > 0) {
                    if (periodKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        periodKlineRecords.remove(0);
                    }

                    periodKlineRecords.add(record);
                    this.klineBuiltCount += 1;
                }
            }

            if (priceLengthRemainder > 0) {
                PbKLineRecord record = new PbKLineRecord();
                record.open = trendRecordsDisplay.get(peroidCount * peroid + 1).open;
                record.date = trendRecordsDisplay.get(priceLength).date;

                // As in the fixed-period versions, the unfinished bar takes the time of the end of
                // its period.
                record.time = (stockRecord != null ? PbKDateTools.PointToTime((peroidCount + 1) * peroid, this.stockRecord)
                        : trendRecordsDisplay.get(priceLength).time) * 100;

                record.close = trendRecordsDisplay.get(peroidCount * peroid + 1).now;
                record.ccl = trendRecordsDisplay.get(peroidCount * peroid + 1).ccl;
                record.high = trendRecordsDisplay.get(peroidCount * peroid + 1).high;
                if (trendRecordsDisplay.get(peroidCount * peroid + 1).low > 0)
                    record.low = trendRecordsDisplay.get(peroidCount * peroid + 1).low;
                record.volume = (long) trendRecordsDisplay.get(peroidCount * peroid + 1).volume;
                record.amount = (long) trendRecordsDisplay.get(peroidCount * peroid + 1).amount;

                for (int k = 1; k < priceLengthRemainder; k++) {
                    if (trendRecordsDisplay.get(peroidCount * peroid + 1 + k).now > 0) {

                        record.close = trendRecordsDisplay.get(peroidCount * peroid + 1 + k).now;
                    }
                    if (trendRecordsDisplay.get(peroidCount * peroid + 1 + k).ccl > 0) {
                        record.ccl = trendRecordsDisplay.get(peroidCount * peroid + 1 + k).ccl;
                    }
                    record.high = Math.max(record.high, trendRecordsDisplay.get(peroidCount * peroid + 1 + k).high);
                    if (trendRecordsDisplay.get(peroidCount * peroid + 1 + k).low > 0) {
                        record.low = record.low == 0 ? trendRecordsDisplay.get(peroidCount * peroid + 1 + k).low : Math.min(record.low,
                                trendRecordsDisplay.get(peroidCount * peroid + 1 + k).low);
                    }
                    record.volume += trendRecordsDisplay.get(peroidCount * peroid + 1 + k).volume;
                    record.amount += trendRecordsDisplay.get(peroidCount * peroid + 1 + k).amount;
                }

                if (record.low > 0) {
                    if (periodKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        periodKlineRecords.remove(0);
                    }
                    periodKlineRecords.add(record);
                    this.klineBuiltCount += 1;
                }
            }
        }
    }

    /**
     * 合并历史K线，再追加由分时构建的K线
     */
    private void buildIntradayKLine(int subCycle) {
        // Regroups the base history bars in klineRecords into the chart's period inside
        // minKlineRecords, then appends today's bars from periodKlineRecords. A group never
        // crosses a trading day, so a day's last group may hold fewer bars.
        int klineRecodesLength = klineRecords.size();
        minKlineRecords.clear();

        if (klineRecodesLength > 0) {
            // Bars per group by subcycle: 10 gives 4, 8 and 6 give 3, 11 keeps 2, and any other
            // gives 6.
            int numMin = 2;
            if (subCycle == 10) {
                numMin = 4;
            } else if (subCycle == 8 || subCycle == 6) {
                numMin = 3;
            } else if (subCycle != 11) {
                numMin = 6;
            }

            int timescnt = 0;

            // The running bar starts as a copy of the first history bar, with volume, amount and
            // sell volume zeroed. The loop's first pass then adds that bar's totals exactly once.
            PbKLineRecord record = new PbKLineRecord();
            record.Copy(klineRecords.get(0));
            record.volume = 0;
            record.amount = 0;
            record.volSell = 0;

            // Trace with three bars per group and six same-day bars a to f. a, b and c are folded
            // in. At d the group is full, so abc is stored and a copy of d starts a new group with
            // count 1. e and f join it, and at the last index def is stored.
            for (int i = 0; i < klineRecodesLength; i++) {
                if (PbKDateTools.same_trade_day(record, klineRecords.get(i), this.stockRecord)
                        && timescnt < numMin) {
                    timescnt++;

                    record.date = klineRecords.get(i).date;
                    record.time = klineRecords.get(i).time;
                    record.close = klineRecords.get(i).close;
                    record.high = Math.max(record.high,
                            klineRecords.get(i).high);
                    record.clearPrice = klineRecords.get(i).clearPrice;
                    record.ccl = klineRecords.get(i).ccl;
                    record.low = Math.min(record.low, klineRecords.get(i).low);

                    record.volume += klineRecords.get(i).volume;
                    record.volSell += klineRecords.get(i).volSell;
                    record.amount += klineRecords.get(i).amount;

                    record.raiseNum = klineRecords.get(i).raiseNum;
                    record.fallNum = klineRecords.get(i).fallNum;

                } else {
                    minKlineRecords.add(record);
                    record = new PbKLineRecord();
                    record.Copy(klineRecords.get(i));
                    timescnt = 1;
                }
                // The last history bar always stores the running group, whether that group was
                // just started or extended.
                if (i >= klineRecodesLength - 1)
                    minKlineRecords.add(record);
            }
        }

        // 上一个K点数据追加过的判断
        int prevKPointLength = minKlineRecords.size();
        // If the regrouped history already reaches today's first trend point, today's bars are not
        // appended; the date and time test is the same as in appendMinuteKLine.
        if (prevKPointLength > 0) {
            if (trendRecordsDisplay == null)
                return;

            // 当前没有分时
            if (trendRecordsDisplay.size() <= 0)
                return;

            // 已经在基础的历史数据上追加过了，不能二次进行追加
            PbTrendRecord time = trendRecordsDisplay.get(0);
            PbKLineRecord kline = minKlineRecords.get(prevKPointLength - 1);
            if (kline.date > time.date) {
                return;
            }
            if (kline.date == time.date && kline.time >= time.time * 100) {
                return;
            }
        }

        // The cap applies here too: once minKlineRecords is full, each appended bar drops the
        // oldest.
        for (int i = 0; i < periodKlineRecords.size(); i++) {
            if (minKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                minKlineRecords.remove(0);
            }
            minKlineRecords.add(periodKlineRecords.get(i));
        }
    }

    /**
     * 用实时行情更新日K线数据
     *
     * @param stock
     */
    public void setOptionDataForKLine(PbStockRecord stock, boolean bReset, ArrayList<PbKLineRecord> kLineRecords) {
        int nKLineNum = 0;

        // Needs the reset flag and a quote. A quote whose last price and open price are both 0 is
        // ignored.
        if (!bReset || stock == null) {
            return;
        }

        if (stock.HQRecord.nLastPrice == 0 && stock.HQRecord.nOpenPrice == 0) {
            return;
        }

        nKLineNum = kLineRecords.size();
        boolean needNew = true;

        // A new day bar is added when the list is empty or the trade date is later than the last
        // bar's date. The same date updates the last bar, and an earlier date changes nothing.
        if (nKLineNum != 0
                && !(stock.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)) {
            needNew = false;
        }

        if (needNew) {
            // Once the list is full, the oldest bar is dropped so the new one fits.
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineRecords.remove(0);
            }

            PbKLineRecord record = new PbKLineRecord();
            record.date = stock.HQRecord.nTradeDate;
            record.volume = (long) (stock.HQRecord.volume);
            record.amount = (long) (stock.HQRecord.amount);
            record.high = stock.HQRecord.nHighPrice;
            record.low = stock.HQRecord.nLowPrice;

            record.open = stock.HQRecord.nOpenPrice;
            record.close = stock.HQRecord.nLastPrice;
            record.ccl = stock.HQRecord.dOpenInterest;
            kLineRecords.add(record);

        } else if (stock.HQRecord.nTradeDate == kLineRecords.get(nKLineNum - 1).date) {
            // Volume and amount are overwritten with the quote's volume and amount rather than
            // added. A zero high or low leaves the old value.
            PbKLineRecord record = kLineRecords.get(nKLineNum - 1);
            record.volume = (long) stock.HQRecord.volume;
            record.amount = (long) stock.HQRecord.amount;
            record.ccl = stock.HQRecord.dOpenInterest;

            if (stock.HQRecord.nHighPrice != 0) {
                record.high = stock.HQRecord.nHighPrice;
            }

            if (stock.HQRecord.nLowPrice != 0) {

                record.low = stock.HQRecord.nLowPrice;
            }
            record.close = stock.HQRecord.nLastPrice;
        }
    }

    /**
     * 根据日K线数据构造周K线数据
     */
    private void buildWeekKLine() {
        // Builds week bars from klineRecords into weekKlineRecords. A week is stored on a day
        // whose weekday value is 5, on a day whose next bar falls in another week, or at the end
        // of the list. Each time it takes that day's date and close.
        int nKLineNum = klineRecords.size();
        PbKLineRecord recordWK = null;
        this.weekKlineRecords.clear();

        PbKLineRecord recordDK2;
        PbKLineRecord recordDK;

        PbKLineRecord recordDK3;
        for (int i = 0; i < nKLineNum;) {
            recordDK2 = klineRecords.get(i);

            // When klineRecords is at its cap, the leading bars that share a week with the next
            // bar are stepped over before the first week starts.
            if (i == 0 && nKLineNum == PbKLineRecord.MAX_KLINE_NUM) {
                recordDK = klineRecords.get(i);
                recordDK2 = klineRecords.get(i + 1);
                while (PbKDateTools.same_week(recordDK.date, recordDK2.date) && i < nKLineNum - 1) {
                    recordDK = klineRecords.get(i);
                    recordDK2 = klineRecords.get(i + 1);
                    i++;
                }
            }

            // A new week starts when none is open or the day belongs to another week. It is seeded
            // from that day's values.
            if (recordWK == null
                    || false == PbKDateTools.same_week(recordDK2.date,
                    recordWK.date)) {
                recordWK = new PbKLineRecord();
                recordWK.open = recordDK2.open;
                recordWK.date = recordDK2.date;

                recordWK.high = recordDK2.high;
                recordWK.low = recordDK2.low;
                recordWK.close = recordDK2.close;
                recordWK.volume = recordDK2.volume;
                recordWK.amount = recordDK2.amount;
            }

            // On a day whose weekday value is 5, the week is rebuilt from this day alone if the
            // open week's date also has weekday value 5. Otherwise the day's totals and extremes
            // are added. The week is stored either way.
            if (PbKDateTools.lon_weekday(recordDK2.date) == 5) {

                if (PbKDateTools.lon_weekday(recordWK.date) == 5) {
                    recordWK.open = recordDK2.open;
                    recordWK.date = recordDK2.date;
                    recordWK.high = recordDK2.high;
                    recordWK.low = recordDK2.low;
                    recordWK.volume = recordDK2.volume;
                    recordWK.amount = recordDK2.amount;
                    recordWK.close = recordDK2.close;

                    this.weekKlineRecords.add(recordWK);

                } else {
                    recordWK.volume += recordDK2.volume;
                    recordWK.amount += recordDK2.amount;
                    recordWK.date = recordDK2.date;
                    recordWK.close = recordDK2.close;
                    if (recordWK.high < recordDK2.high)
                        recordWK.high = recordDK2.high;
                    if (recordWK.low > recordDK2.low)
                        recordWK.low = recordDK2.low;
                    this.weekKlineRecords.add(recordWK);
                }
            } else {
                // On other days, volume and amount are added only when the previous bar is in the
                // same week, and high and low are widened.
                if (i != 0) {


                    recordDK3 = klineRecords.get(i - 1);

                    if (PbKDateTools.same_week(recordDK2.date, recordDK3.date)) {
                        recordWK.volume += recordDK2.volume;
                        recordWK.amount += recordDK2.amount;
                    }

                }
                if (recordWK.high < recordDK2.high)
                    recordWK.high = recordDK2.high;
                if (recordWK.low > recordDK2.low)
                    recordWK.low = recordDK2.low;

                // The week is stored when the next bar starts another week, or when this is the
                // last bar.
                if (i < nKLineNum - 1) {
                    recordDK3 = klineRecords.get(i + 1);

                    if (PbKDateTools.same_week(recordDK2.date, recordDK3.date)) {

                    } else {
                        recordWK.date = recordDK2.date;
                        recordWK.close = recordDK2.close;
                        this.weekKlineRecords.add(recordWK);
                    }
                } else {
                    recordWK.date = recordDK2.date;
                    recordWK.close = recordDK2.close;
                    this.weekKlineRecords.add(recordWK);
                }
            }
            i++;
        }
    }

    /**
     * Folds a quote into the last week bar. A new bar is added only when the list is empty, or the
     * trade date is later and in another week. A date on or after the last bar's date in the same
     * week updates that bar; an earlier date changes nothing.
     */
    public void setOptionDataForWeekKLine(PbStockRecord record, boolean reset, ArrayList<PbKLineRecord> kLineRecords) {
        int nKLineNum = 0;
        if (!reset || record == null)
            return;
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0)
            return;
        nKLineNum = kLineRecords.size();

        boolean needNew = true;
        if (nKLineNum != 0
                && (!(record.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)
                || PbKDateTools.same_week(record.HQRecord.nTradeDate,
                    kLineRecords.get(nKLineNum - 1).date))) {
            needNew = false;
        }

        if (needNew) {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineRecords.remove(0);
            }

            PbKLineRecord newRecord = new PbKLineRecord();
            newRecord.date = record.HQRecord.nTradeDate;
            newRecord.volume = (long) record.HQRecord.volume;
            newRecord.amount = (long) record.HQRecord.amount;
            newRecord.high = record.HQRecord.nHighPrice;
            newRecord.low = record.HQRecord.nLowPrice;

            newRecord.open = record.HQRecord.nOpenPrice;
            newRecord.close = record.HQRecord.nLastPrice;
            newRecord.ccl = record.HQRecord.dOpenInterest;
            kLineRecords.add(newRecord);
        } else if (record.HQRecord.nTradeDate >= kLineRecords.get(nKLineNum - 1).date) {
            PbKLineRecord oldRecord = kLineRecords.get(nKLineNum - 1);

            if (PbKDateTools.same_week(record.HQRecord.nTradeDate,
                    oldRecord.date)) {
                // Weekly volume and amount grow by the current trade, once per updated quote.
                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    // The flag is cleared after use, so the same quote is added to the week only
                    // once. setOptionDataForMinKLine and setOptionDataFor1MinKLine clear the same
                    // flag.
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    oldRecord.volume += (long) record.HQRecord.currentCJ;
                    oldRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                }
                oldRecord.ccl = record.HQRecord.dOpenInterest;

                if (oldRecord.high < record.HQRecord.nHighPrice) {
                    oldRecord.high = record.HQRecord.nHighPrice;
                }

                // A zero low is ignored, so a quote without a low does not pull the bar down to 0.
                if (oldRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {

                    oldRecord.low = record.HQRecord.nLowPrice;
                }
                oldRecord.close = record.HQRecord.nLastPrice;
                // The bar takes the quote's date, and the next quote in the same week compares
                // against it.
                oldRecord.date = record.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * 根据日K线数据来构造月K线数据
     */
    private void buildMonthKLine() {
        // Builds month bars from klineRecords into monthKlineRecords. A month is stored on the
        // month's last calendar day, on a day whose next bar has another month number, or at the
        // end of the list.
        int nKLineNum = klineRecords.size();
        PbKLineRecord recordMK = null;
        this.monthKlineRecords.clear();

        PbKLineRecord recordDK2;
        PbKLineRecord recordDK;

        PbKLineRecord recordDK3;
        for (int i = 0; i < nKLineNum;) {
            recordDK2 = klineRecords.get(i);

            // As in buildWeekKLine, when the list is at its cap, the leading bars that share a
            // month with the next bar are stepped over first.
            if (i == 0 && nKLineNum == PbKLineRecord.MAX_KLINE_NUM) {
                recordDK = klineRecords.get(i);
                recordDK2 = klineRecords.get(i + 1);
                while (PbKDateTools.same_month(recordDK.date, recordDK2.date) && i < nKLineNum - 1) {
                    recordDK = klineRecords.get(i);
                    recordDK2 = klineRecords.get(i + 1);
                    i++;
                }
            }

            if (recordMK == null
                    || false == PbKDateTools.same_month(recordDK2.date,
                    recordMK.date)) {
                recordMK = new PbKLineRecord();
                recordMK.open = recordDK2.open;
                recordMK.date = recordDK2.date;

                recordMK.high = recordDK2.high;
                recordMK.low = recordDK2.low;
                recordMK.close = recordDK2.close;
                recordMK.volume = recordDK2.volume;
                recordMK.amount = recordDK2.amount;
            }
            int date = recordDK2.date;

            int month = PbKDateTools.getMM(date);
            int day = PbKDateTools.getDD(date);

            int lastDay = PbKDateTools.lastday_of_month(date);

            // On the month's last day, a month that began on that same day is stored as it is.
            // Otherwise the day is folded in and the month is stored.
            if (day == lastDay) {
                if (recordMK.date == recordDK2.date) {
                    this.monthKlineRecords.add(recordMK);

                } else {
                    recordMK.volume += recordDK2.volume;
                    recordMK.amount += recordDK2.amount;

                    recordMK.date = recordDK2.date;
                    recordMK.close = recordDK2.close;
                    if (recordMK.high < recordDK2.high)
                        recordMK.high = recordDK2.high;
                    if (recordMK.low > recordDK2.low)
                        recordMK.low = recordDK2.low;

                    this.monthKlineRecords.add(recordMK);
                }
            } else {
                // On other days, volume and amount are added when the previous bar has the same
                // month number, and high and low are widened.
                if (i != 0) {

                    recordDK3 = klineRecords.get(i - 1);
                    int neighbourMonth = PbKDateTools.getMM(recordDK3.date);
                    if (month == neighbourMonth) {
                        recordMK.volume += recordDK2.volume;
                        recordMK.amount += recordDK2.amount;
                    }

                }

                if (recordMK.high < recordDK2.high)
                    recordMK.high = recordDK2.high;
                if (recordMK.low > recordDK2.low)
                    recordMK.low = recordDK2.low;

                // When the next bar has the same month number, volume and amount are added as
                // well. Otherwise the month is stored with this day's date and close.
                if (i < nKLineNum - 1) {
                    recordDK3 = klineRecords.get(i + 1);

                    int neighbourMonth = PbKDateTools.getMM(recordDK3.date);
                    if (month == neighbourMonth) {

                        recordMK.volume += recordDK2.volume;
                        recordMK.amount += recordDK2.amount;
                    } else {
                        recordMK.date = recordDK2.date;
                        recordMK.close = recordDK2.close;
                        this.monthKlineRecords.add(recordMK);
                    }
                } else {
                    recordMK.date = recordDK2.date;
                    recordMK.close = recordDK2.close;
                    this.monthKlineRecords.add(recordMK);
                }
            }
            i++;
        }
    }

    /**
     * The month version of setOptionDataForWeekKLine, with the same rules and same_month in place
     * of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord record, boolean reset, ArrayList<PbKLineRecord> kLineRecords) {
        int nKLineNum = 0;
        if (!reset || record == null)
            return;
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0)
            return;
        nKLineNum = kLineRecords.size();

        boolean needNew = true;
        if (nKLineNum != 0
                && (!(record.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)
                || PbKDateTools
                    .same_month(record.HQRecord.nTradeDate,
                            kLineRecords.get(nKLineNum - 1).date))) {
            needNew = false;
        }

        if (needNew) {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {

                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineRecords.remove(0);
            }

            PbKLineRecord newRecord = new PbKLineRecord();
            newRecord.date = record.HQRecord.nTradeDate;
            newRecord.volume = (long) record.HQRecord.volume;
            newRecord.amount = (long) record.HQRecord.amount;
            newRecord.high = record.HQRecord.nHighPrice;
            newRecord.low = record.HQRecord.nLowPrice;

            newRecord.open = record.HQRecord.nOpenPrice;
            newRecord.close = record.HQRecord.nLastPrice;
            newRecord.ccl = record.HQRecord.dOpenInterest;
            kLineRecords.add(newRecord);
        } else if (record.HQRecord.nTradeDate >= kLineRecords.get(nKLineNum - 1).date) {
            PbKLineRecord oldRecord = kLineRecords.get(nKLineNum - 1);

            if (PbKDateTools.same_month(record.HQRecord.nTradeDate,
                    oldRecord.date)) {
                // Monthly volume and amount grow by the current trade, once per updated quote.
                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    oldRecord.volume += (long) record.HQRecord.currentCJ;
                    oldRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                }
                oldRecord.ccl = record.HQRecord.dOpenInterest;

                if (oldRecord.high < record.HQRecord.nHighPrice)
                    oldRecord.high = record.HQRecord.nHighPrice;
                if (oldRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0)
                    oldRecord.low = record.HQRecord.nLowPrice;

                oldRecord.close = record.HQRecord.nLastPrice;
                oldRecord.date = record.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Folds one pushed quote into the bars of the 3, 15, 30, 120 and 240 minute charts. It acts
     * once per updated quote and only within trading time. It finds which of today's bars the
     * update belongs to from the K-line view's cycle.
     */
    public void setOptionDataForMinKLine(PbStockRecord record, boolean reset, ArrayList<PbKLineRecord> kLineRecords) {
        if (!reset || record == null)
            return;
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0)
            return;
        if (record.HQRecord == null) {
            return;
        }
        // 当前没有数据更新
        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            // Quotes without the update flag are skipped. Clearing the flag means the same quote
            // is applied only once.
            return;
        }
        // 清掉更新数据的标识
        record.HQRecord.bPriceOrVolumeUpdated = false;

        // 不在交易时间内不处理
        if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
            // The update time is divided by 100000 for the trading-time check, and by 1000 below
            // for the point lookup.
            return;
        }

        // scnts is the point that TimeToPoint gives for the update time. It decides which bar the
        // trade belongs to.
        int scnts = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);
        int kRecordsLength = kLineRecords.size();

        int subCycle = getKLineViewCycle();

        // 计算tick时间落在第几根k线上，以及每根k线的分钟数
        int minutesPerLine = 3;
        int diff_line;
        if (subCycle == 8) {
            // The bar index is the point divided by the bar length, rounded up, minus one. Example
            // for 3 minutes: scnts 7 gives 2 + 1 - 1 = 2, the third bar; scnts 6 gives 2 + 0 - 1 =
            // 1, the second.
            diff_line = ((scnts / 3 + (scnts % 3 == 0 ? 0 : 1)) - 1);
        } else if (getKLineViewCycle() == 6) {
            diff_line = ((scnts / 15 + (scnts % 15 == 0 ? 0 : 1)) - 1);
            minutesPerLine = 15;
        } else if (getKLineViewCycle() == 9) {
            diff_line = ((scnts / 30 + (scnts % 30 == 0 ? 0 : 1)) - 1);
            minutesPerLine = 30;
        } else if (getKLineViewCycle() == 10) {
            diff_line = ((scnts / 240 + (scnts % 240 == 0 ? 0 : 1)) - 1);
            minutesPerLine = 240;
        } else if (getKLineViewCycle() == 11) {
            diff_line = ((scnts / 120 + (scnts % 120 == 0 ? 0 : 1)) - 1);
            minutesPerLine = 120;
        } else {
            // An unknown cycle maps every update to bar 0, with 3 minutes per bar.
            diff_line = 0;
        }

        // 处于当前K线
        if (diff_line <= this.klineBuiltCount - 1 && kRecordsLength > 0) {
            // 当前k线
            if (diff_line == this.klineBuiltCount - 1 && kRecordsLength > 0) {
                // When the index equals the last bar built today, the trade is added to that bar.
                // Volume grows by the trade, and amount by its average price times its volume.
                // High, low, close and open interest follow the quote. An index below that points
                // to an older bar and changes nothing.
                PbKLineRecord lastKLine = kLineRecords.get(kRecordsLength - 1);
                lastKLine.volume += (long) record.HQRecord.currentCJ;
                lastKLine.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);

                if (lastKLine.high < record.HQRecord.nLastPrice) {
                    lastKLine.high = record.HQRecord.nLastPrice;
                }
                if (lastKLine.low > record.HQRecord.nLastPrice) {
                    lastKLine.low = record.HQRecord.nLastPrice;
                }
                lastKLine.close = record.HQRecord.nLastPrice;
                lastKLine.ccl = record.HQRecord.dOpenInterest;
                return;
            }
        }
        else {
            PbKLineRecord newKLine = null;
            // 差异数据需要新增
            for (int i = this.klineBuiltCount; i <= diff_line; i++) {
                // For a later index, empty bars fill the gap and a new bar holds the trade.
                // Example: with 3 bars built and index 5, bars 3 and 4 are flat at the last bar's
                // open with no volume. Bar 5 opens at the last price, and klineBuiltCount ends at
                // 6.
                if (i == diff_line) {
                    newKLine = new PbKLineRecord();
                    newKLine.date = record.HQRecord.nUpdateDate;
                    newKLine.volume = (long) record.HQRecord.currentCJ;
                    newKLine.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    newKLine.high = record.HQRecord.nLastPrice;
                    newKLine.low = record.HQRecord.nLastPrice;
                    newKLine.open = record.HQRecord.nLastPrice;
                    newKLine.close = record.HQRecord.nLastPrice;
                    // Each new bar's time is PointToTime((index + 1) * minutes per bar) times 100;
                    // for index 2 of 3-minute bars that is point 9.
                    newKLine.time = PbKDateTools.PointToTime((diff_line + 1) * minutesPerLine, record) * 100;

                    newKLine.ccl = record.HQRecord.dOpenInterest;
                    if (kLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(newKLine);
                    this.klineBuiltCount += 1;
                } else {
                    if (kLineRecords.size() <= 0)
                        continue;

                    // 需要补充空白k走势
                    newKLine = new PbKLineRecord();
                    // Fill bars copy the previous bar's date and open interest. They are skipped,
                    // without counting, while the list is empty.
                    newKLine.date = kLineRecords.get(kLineRecords.size() - 1).date;
                    newKLine.volume = 0L;
                    newKLine.amount = 0L;
                    newKLine.high = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.low = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.open = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.close = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.time = PbKDateTools.PointToTime((i + 1) * minutesPerLine, record) * 100;

                    newKLine.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
                    if (kLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(newKLine);
                    this.klineBuiltCount += 1;
                }
            }
        }
    }

    /**
     * Works like setOptionDataForMinKLine for the 1, 5 and 60 minute charts, whose bars sit in
     * klineRecords. View cycles 7, 4 and 5 give 1, 5 and 60 minutes per bar.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord record, boolean reset, ArrayList<PbKLineRecord> kLineRecords) {
        if (!reset || record == null)
            return;
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0)
            return;
        if (record.HQRecord == null) {
            return;
        }
        // 当前没有数据更新
        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
        // 清掉更新数据的标识
        record.HQRecord.bPriceOrVolumeUpdated = false;

        // 不在交易时间内不处理
        if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
            return;
        }

        int scnts = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);
        int kRecordsLength = kLineRecords.size();

        int subCycle = getKLineViewCycle();

        // 计算tick时间落在第几根k线上，以及每根k线的分钟数
        int minutesPerLine = 60;
        int diff_line;
        if (subCycle == 7) {
            // One-minute bars: scnts 1 is bar 0, so the index is scnts minus one.
            diff_line = (scnts / 1 - 1);
            minutesPerLine = 1;
        } else if (getKLineViewCycle() == 4) {
            diff_line = ((scnts / 5 + (scnts % 5 == 0 ? 0 : 1)) - 1);
            minutesPerLine = 5;
        } else if (getKLineViewCycle() == 5) {
            // Sixty-minute bars keep the default of 60 minutes per bar. Example: scnts 61 gives 1
            // + 1 - 1 = 1, the second hourly bar.
            diff_line = ((scnts / 60 + (scnts % 60 == 0 ? 0 : 1)) - 1);
        } else {
            // An unknown cycle maps every update to bar 0, with one minute per bar.
            diff_line = 0;
            minutesPerLine = 1;
        }

        // 处于当前K线
        if (diff_line <= this.klineBuiltCount - 1 && kRecordsLength > 0) {
            // 当前k线
            if (diff_line == this.klineBuiltCount - 1 && kRecordsLength > 0) {
                PbKLineRecord lastKLine = kLineRecords.get(kRecordsLength - 1);
                lastKLine.volume += (long) record.HQRecord.currentCJ;
                lastKLine.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);

                if (lastKLine.high < record.HQRecord.nLastPrice) {
                    lastKLine.high = record.HQRecord.nLastPrice;
                }
                if (lastKLine.low > record.HQRecord.nLastPrice) {
                    lastKLine.low = record.HQRecord.nLastPrice;
                }
                lastKLine.close = record.HQRecord.nLastPrice;
                lastKLine.ccl = record.HQRecord.dOpenInterest;
                return;
            }
        }
        else {
            PbKLineRecord newKLine = null;
            // 差异数据需要新增
            for (int i = this.klineBuiltCount; i <= diff_line; i++) {
                if (i == diff_line) {
                    newKLine = new PbKLineRecord();
                    newKLine.date = record.HQRecord.nUpdateDate;
                    newKLine.volume = (long) record.HQRecord.currentCJ;
                    newKLine.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    newKLine.high = record.HQRecord.nLastPrice;
                    newKLine.low = record.HQRecord.nLastPrice;
                    newKLine.open = record.HQRecord.nLastPrice;
                    newKLine.close = record.HQRecord.nLastPrice;
                    newKLine.time = PbKDateTools.PointToTime((diff_line + 1) * minutesPerLine, record) * 100;

                    newKLine.ccl = record.HQRecord.dOpenInterest;
                    if (kLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(newKLine);
                    this.klineBuiltCount += 1;
                } else {
                    if (kLineRecords.size() <= 0)
                        continue;

                    // 需要补充空白k走势
                    newKLine = new PbKLineRecord();
                    newKLine.date = kLineRecords.get(kLineRecords.size() - 1).date;
                    newKLine.volume = 0L;
                    newKLine.amount = 0L;
                    newKLine.high = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.low = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.open = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.close = kLineRecords.get(kLineRecords.size() - 1).open;
                    newKLine.time = PbKDateTools.PointToTime((i + 1) * minutesPerLine, record) * 100;

                    newKLine.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
                    if (kLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {

                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(newKLine);
                    this.klineBuiltCount += 1;
                }
            }
        }

    }

    /**
     * Returns 1, the day cycle, when no K-line view exists. The live updaters then take their
     * default branch.
     */
    public int getKLineViewCycle() {
        if (this.kLineView != null) {
            return this.kLineView.GetCycle();
        }
        return 1;
    }

    /**
     * Reports the K-line view's mPopinfoFlag, or false when no K-line view exists.
     */
    public boolean getKLineViewPopFlag() {
        if (this.kLineView != null) {
            return this.kLineView.mPopinfoFlag;
        }
        return false;
    }

    /**
     * For any chart but the one-day trend, resets the global K-line lists and the K-line view's
     * state, then redraws the view. On the one-day trend it does nothing.
     */
    public void clearDetailScreen() {
        if (currentChartType != CHART_TYPE_TREND) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            // 重置当前K线界面
            resetKLineParam();
            if (kLineView != null) {
                kLineView.updateAllData();
            }
        }
    }

    public void resetKLineParam() {
        if (this.kLineView != null) {
            kLineView.resetKLineParam(false);
        }
    }

    /**
     * Clears deals and news. It reloads news when the news view exists, and reloads the F10 page
     * with the contract's first four characters when the web view exists.
     */
    public void resetBottomViewsData() {
        if (this.dealRecords != null) {
            this.dealRecords.clear();
        }
        if (this.filteredDeals != null) {
            this.filteredDeals.clear();
        }

        this.newsList.clear();
        if (this.newsView != null) {
            this.newsView.updateData(this.newsList);
            loadQqNews();
            filterNewsByType(0);
        }

        if (this.f10WebView != null) {
            this.f10WebView.loadUrl(FTENURL + this.stockRecord.MarketCode + "/" + this.stockRecord.ContractID.substring(0, 4) + ".html");
        }
    }

    /**
     * Base address for the F10 pages; the market code, a contract prefix and ".html" are appended
     * to it.
     */
    public static String FTENURL = "https://f10.quotes.example/MobileF10/Futures/";

    /**
     * Adds a trend point from the quote, or merges the quote into the last point. A point with the
     * same time as the last adds its volume and moves the time and price. A later point is
     * appended unless the list already holds more than 1500 points, and an earlier point is
     * dropped. Without reset nothing happens.
     */
    public void setOptionDataForTLine(PbStockRecord stock, boolean reset) {
        if (reset) {
            PbTrendRecord record = new PbTrendRecord();
            // The time is the update time divided by 100000. The average price is recorded only on
            // appended points, not on merges.
            record.time = stock.HQRecord.nUpdateTime / 100000;
            record.volume = stock.HQRecord.currentCJ;
            record.now = stock.HQRecord.nLastPrice;
            record.date = stock.HQRecord.nTradeDate;
            record.average = stock.HQRecord.nAveragePrice;

            int size = trendRecords.size();
            if (size == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time) {
                if (size != 0 && record.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    PbTrendRecord preTrend = trendRecords.get(trendRecords.size() - 1);
                    preTrend.volume += record.volume;
                    preTrend.time = record.time;
                    preTrend.now = record.now;
                    return;
                }
                if (size > 1500) {
                    return;
                }
                trendRecords.add(record);
            }

        }
    }

    /**
     * Records a deal from the quote. The first deal needs a non-zero total volume and takes the
     * current trade as its volume. After that, older times are dropped, and a deal is added only
     * when the total volume grew or the price changed, its volume being the growth in total.
     * Example: totals 1000 then 1200 give a deal of 200.
     */
    public void setOptionDataForDeal(PbStockRecord stock, boolean bReset) {
        if (bReset) {
            PbDealRecord deal = new PbDealRecord();

            deal.time = stock.HQRecord.nUpdateTime / 1000;

            deal.now = stock.HQRecord.nLastPrice;
            deal.totalVolume = stock.HQRecord.volume;
            deal.ccl = stock.HQRecord.dOpenInterest;
            deal.inoutflag = (byte) stock.HQRecord.nTradeDirect;
            if (this.dealRecords.size() == 0) {
                if (stock.HQRecord.volume == 0.0)
                    return;

                deal.volume = stock.HQRecord.currentCJ;

                this.dealRecords.add(deal);
            }
            else if (deal.time < this.dealRecords.get(this.dealRecords.size() - 1).time) {
                return;
            } else if (deal.totalVolume > this.dealRecords.get(this.dealRecords.size() - 1).totalVolume
                    || deal.now != this.dealRecords.get(this.dealRecords.size() - 1).now) {
                // 成交量为本次增量
                deal.volume = deal.totalVolume - this.dealRecords.get(this.dealRecords.size() - 1).totalVolume;

                this.dealRecords.add(deal);

            }
        }
    }

    /**
     * Every news item from the last load; newsList holds the part that is shown.
     */
    public List<PbNews> mAllNewsList;

    /**
     * Starts a new worker thread on each call to fetch news. The result goes to the handler's
     * thread, which fills both lists and sends REFRESH_UI.
     */
    private void loadQqNews() {
        Thread asyncLoadNews = new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread. The news lists are filled on the handler's thread, and
                // the UI is updated there through REFRESH_UI.
                final ArrayList<PbNews> fetched = new ArrayList<PbNews>();
                PbHttpUtil.getQQNews(stockRecord.HQRecord.ContractID,
                        stockRecord.HQRecord.MarketID, fetched);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAllNewsList.clear();
                        mAllNewsList.addAll(fetched);
                        newsList.clear();
                        for (int index = 0; index < mAllNewsList.size(); index++) {
                            newsList.add(mAllNewsList.get(index));
                        }
                        messageHandler.sendEmptyMessage(REFRESH_UI);
                    }
                });
            }

        });

        asyncLoadNews.start();
    }

    /**
     * Fetches a news list over HTTP and reads the "Indexes" array from the JSON reply. For each
     * item it adds a PbNews with publish time, title and id, then asks for a redraw. Any exception
     * while parsing is swallowed.
     */
    private void loadNewsFromServer() {

        newsList.clear();

        String contractID = stockRecord.HQRecord.ContractID;
        if (TextUtils.isEmpty(contractID))
            return;
        contractID.length();

        String url = String.format("http://203.0.113.22/HDNews2/Web/Hd_LatestNewsList.aspx?type=gg&market=%d&code=%s&doc=json", contractID);
        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        httpClient.get(url, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response == null)
                    return;

                if (response.isEmpty())
                    return;

                try {
                    JSONObject result = (JSONObject) JSONValue.parse(response);
                    JSONArray array = (JSONArray) result.get("Indexes");
                    for (Object item : array) {
                        JSONObject object = (JSONObject) item;
                        PbNews news = new PbNews();
                        String pubtime = String.valueOf(object.get("Pubtime"));
                        news.setPubTime(pubtime);
                        String content = String.valueOf(object.get("Title"));
                        news.setTitle(content);
                        String id = String.valueOf(object.get("ID"));
                        news.setNewsID(id);

                        newsList.add(news);
                    }

                    messageHandler.sendEmptyMessage(REFRESH_UI);
                } catch (Exception e) {

                }
            }
        });

    }

    private ArrayList<PbNews> newsList;

    /**
     * Keeps news of Type 1 for tab 0 and Type 2 for tab 1, and leaves the list empty for any other
     * tab. Asking for the current tab does nothing.
     */
    private void filterNewsByType(int tab) {
        if (newsTab == tab)
            return;

        newsTab = tab;

        newsList.clear();

        for (int i = 0; i < mAllNewsList.size(); i++) {
            switch (newsTab) {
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

        messageHandler.sendEmptyMessage(REFRESH_UI);
    }

    /**
     * Requires the host to implement PbOnStockDetailFragmentListener. Otherwise the cast fails,
     * and a ClassCastException naming the activity is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reloads the data each time the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    /**
     * Tracks one- and two-finger gestures on the chart, then hands every event to the gesture
     * detector and returns its answer. Finger down picks scroll mode for charts other than the
     * one-day trend. On those charts a second finger starts a zoom unless a long press is active.
     * Moves zoom or drag the crosshair, and lifting ends the mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (currentChartType != CHART_TYPE_TREND) {
                    touch_mode = TOUCH_MODE_SCROLL;
                }
                if (touchPointA == null) {
                    touchPointA = new PointF();
                }
                touchPointA.set(event.getX(0), event.getY(0));

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                if (currentChartType != CHART_TYPE_TREND && touch_mode != TOUCH_MODE_LONG_PRESS) {
                    touch_mode = TOUCH_MODE_ZOOM;
                    touchPointA.set(event.getX(0), event.getY(0));
                    if (touchPointB == null) {
                        touchPointB = new PointF();
                    }
                    touchPointB.set(event.getX(1), event.getY(1));
                    initialSpan = pointDistance(touchPointA, touchPointB);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom and leaves no mode. The remaining
                // finger does not scroll until a finger goes down again.
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    kLineView.onZoomStop();
                    touch_mode = TOUCH_MODE_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    zoomChart(event);
                } else if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    movePopInfo(event);
                }

                break;
            case MotionEvent.ACTION_UP:

                // Lifting the last finger after a long press removes the crosshair and its pop-up.
                if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    handleLongPress(event, false);
                }
                touch_mode = TOUCH_MODE_NONE;

                break;
            default:

                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Scales the K-line by the change in finger distance since the second finger went down.
     * Example: a start span of 100 px and a current span of 140 px pass 40; moving the fingers
     * together passes a negative value.
     */
    private void zoomChart(MotionEvent event) {
        if (kLineView == null)
            return;
        kLineView.requestDisallowInterceptTouchEvent(true);
        touchPointA.set(event.getX(0), event.getY(0));
        touchPointB.set(event.getX(1), event.getY(1));
        currentSpan = pointDistance(touchPointA, touchPointB);
        kLineView.onScaleLine(currentSpan - initialSpan);
    }

    /**
     * When a dialog closes, the page id and handler are set again. The page is registered as the
     * top page, and the handler is given to its UI listener if one exists.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        this.mPagerId = 801306;
        this.mBaseHandler = this.messageHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (null != uiListener) {
            uiListener.regHandler(mBaseHandler);
        }

    }

    /**
     * The straight-line distance between two points; (0,0) and (3,4) give 5.
     */
    private float pointDistance(PointF pA, PointF pB) {
        return (float) Math.sqrt(Math.pow(pA.x - pB.x, 2) + Math.pow(pA.y - pB.y, 2));
    }

    /**
     * Allows one request for earlier bars at a time. onScroll clears it when it sends, and the
     * reply or a failed send sets it again.
     */
    private boolean canRequestHistory = true;

    /**
     * 请求更早的历史K线数据
     */
    private void loadEarlierKLine() {
        // Asks for bars before the first one the K-line view holds, using its date, plus its time
        // for cycles other than 1, 2 and 3. Nothing is sent when the view has no first bar.
        PbKLineRecord firstKline = kLineView.getFirstKLine();
        if (firstKline == null)
            return;

        PbJSONObject json = new PbJSONObject();
        int cyc = kLineView.GetCycle();
        json.put("5", "0", false);
        json.put("6", "0", false);
        if (cyc == 1 || cyc == 2 || cyc == 3) {
            json.put("7", PbSTD.IntToString(firstKline.date), false);
        } else {
            json.put("7", PbSTD.IntToString(firstKline.date), false);
            json.put("8", PbSTD.IntToString(firstKline.time), false);
        }

        json.put("9", PbSTD.IntToString(DEFAULT_ITEM_COUNT * 20), false);
        json.put("10", "0", false);
        String param = json.toJSONString();
        // The history type follows the chart type, as in updateView; the day chart keeps 0.
        int klineType = 0;
        if (currentChartType == CHART_TYPE_WEEK_KLINE) {
            klineType = 5;
        } else if (currentChartType == CHART_TYPE_MONTH_KLINE) {
            klineType = 6;
        } else if (currentChartType == 6 || currentChartType == 7) {
            klineType = 1;
        } else if (currentChartType == 8 || currentChartType == 9 || currentChartType == 10) {
            klineType = 2;
        } else if (currentChartType == 11 || currentChartType == 12 || currentChartType == 13) {
            klineType = 3;
        }

        try {
            if (hqModule.mModuleObj != null) {
                mRequestCode[7] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqPagerId, hqReqPagerId,
                        stockRecord.MarketID, stockRecord.ContractID, klineType, param);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A failed send lets the next scroll to the data's end try again.
            canRequestHistory = true;
        }
    }

    /**
     * Puts earlier bars in front of the list that the current chart draws, up to 800 bars. A bar
     * equal in date and time to the list's first one is skipped, and the view's window moves by
     * the number added so that the same bars stay on screen.
     */
    private void mergeEarlierKLine(ArrayList<PbKLineRecord> history) {
        ArrayList<PbKLineRecord> records = klineRecords;
        if (currentChartType == CHART_TYPE_WEEK_KLINE) {
            records = weekKlineRecords;
        } else if (currentChartType == CHART_TYPE_MONTH_KLINE) {
            records = monthKlineRecords;
        } else if (currentChartType == 7 || currentChartType == 9 || currentChartType == 10
                || currentChartType == 12 || currentChartType == 13) {
            // Minute history for the 3, 15, 30, 120 and 240 minute charts is first turned into
            // bars of the chart's period by PbContractDetailUtil, and then goes into
            // minKlineRecords.
            history = PbContractDetailUtil.processHistoryMinutesKLine(history, currentChartType, stockRecord);
            records = minKlineRecords;
        }
        if (history == null) {
            return;
        }
        int added = 0;
        // Example: with the list starting at bar T and history T-3, T-2, T-1, T, the walk from the
        // newest bar skips T. It then puts T-1, T-2 and T-3 in front, so added is 3.
        for (int i = history.size() - 1; i >= 0 && records.size() < PbKLineRecord.MAX_KLINE_NUM; i--) {
            if (records.size() > 0 && history.get(i).date == records.get(0).date
                    && history.get(i).time == records.get(0).time) {
                continue;
            }
            records.add(0, history.get(i));
            added++;
        }
        kLineView.setStartIndexAdd(added);
    }

    /**
     * Only the K-line charts have a crosshair; on either trend chart nothing happens.
     */
    private void handleLongPress(MotionEvent event, boolean show) {
        if (currentChartType == CHART_TYPE_TREND || currentChartType == 20)
            return;

        if(show)
            kLineView.onLongPressLine(event);
        else
            kLineView.dismissCrosslineAndPop(true);
    }

    /**
     * Drags the K-line crosshair with the finger and keeps the parent views from taking the move.
     * Both trend charts are skipped.
     */
    public void movePopInfo(MotionEvent event) {
        if (currentChartType == CHART_TYPE_TREND || currentChartType == 20)
            return;
        if (currentChartType != CHART_TYPE_TREND && currentChartType != 20) {
            if (kLineView != null) {
                kLineView.requestDisallowInterceptTouchEvent(true);
                kLineView.onMoveLine(event);
            }
        }
    }

    /**
     * Loads each link followed in the F10 WebView into that same view.
     */
    private class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 当打开新连接时,使用当前的 WebView 显示,

            view.loadUrl(url);

            return false;
        }
    }

    /**
     * The landscape page returns its chart type. When the type differs from the current one and
     * both the request and result codes are 1, the matching period button is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int chartType = data.getIntExtra("viewtype", 0);
            if (chartType == currentChartType)
                return;
            if (requestCode == 1 && resultCode == 1) {
                checkPeriodRadio(chartType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the period button for a chart type. Minute types check the minute button and show
     * cycleLabels[type - 6]. Unknown types fall back to the one-day trend button.
     */
    private void checkPeriodRadio(int chartType) {
        switch (chartType) {
            case CHART_TYPE_TREND:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 20:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            case CHART_TYPE_DAY_KLINE:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case CHART_TYPE_WEEK_KLINE:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case CHART_TYPE_MONTH_KLINE:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[0]);
                break;
            case 7:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[1]);
                break;
            case 8:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[2]);
                break;
            case 9:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[3]);
                break;
            case 10:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[4]);
                break;
            case 11:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[5]);
                break;
            case 12:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[6]);
                break;
            case 13:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                this.oneMinuteRadio.setText(this.cycleLabels[7]);
                break;
            default:
                ((RadioButton) this.mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * The minute button. Its label shows the chosen period, or "分钟" after another period tab is
     * picked.
     */
    private RadioButton oneMinuteRadio;

    /**
     * These GestureDetector.OnGestureListener methods of the fragment itself do nothing; the
     * working gesture handling is in PbGestureListener.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
