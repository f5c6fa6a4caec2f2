/*
 * Shows one option contract in a landscape chart screen. The integer viewType picks the chart: an
 * intraday trend, a five-day trend, daily, weekly or monthly K-lines, eight minute periods, or the
 * underlying's daily K-line. Requests go out through the PbHQService module with their request
 * numbers kept in mRequestCode, and mainHandler matches each reply by that number and its function
 * number, fills lists taken from PbGlobalData and redraws the trend or K-line view that is the
 * single child of a ViewFlipper. For minute periods, today's bars are built from the trend reply
 * and joined to server history, and drawing waits until loadedFlags shows that both parts have
 * arrived; pushed quotes (message 1002) extend the live trend, the tick list and the current bar.
 * updateStockData has to run before initView, which reads stockRecord without a null check.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 期权横屏详情：分时、五日、K线、标的 Tab
 */
public class PbQiQuanDetaiLandscapelFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener
{
    private View rootView;
    /**
     * The option shown on screen. updateStockData fills this instance through copyData from the
     * caller's record instead of keeping the caller's reference, and each push merges the newest
     * quote into it the same way.
     */
    private PbStockRecord stockRecord;
    /**
     * The option's underlying (标的), filled by searchBiaoDi in updateStockData and refreshed by
     * getBiaoDiData on pushes. It is drawn in view type 14, passed beside the option to the trend
     * view, and subscribed together with the option in refreshMonitorPage.
     */
    private PbStockRecord contractRecord;
    /**
     * Holds the same trend points as landTrendData after each trend reply, except that index 1 is
     * swapped for a copy merged with index 0. The build*KLines methods read only this list and
     * start from index 1, so point 0's open, high, low, volume and amount still count toward the
     * first bar.
     */
    private ArrayList<PbTrendRecord> trendSource;
    private PbLandScapeTrendLineView trendLineView;
    private PbLandScapeKLineView klineView;
    private TextView addDeleteButton; // 添加， 删除 自选
    /**
     * Mirrors whether the option is in the watch list: it decides whether a button click deletes
     * or adds, and onClick flips it only when the manager call returns a non-negative code.
     */
    private boolean selfStockAdded;
    /**
     * Result of isTradeSupport for the market category chosen in initActionButtons; it only
     * decides whether the trade button is shown and gets a click listener.
     */
    private boolean tradeSupported;

    private PbGlobalData globalData;
    private GestureDetector gestureDetector;
    private View bigTitleLayout;
    /**
     * moduleId and reservId are both set to 801204 in initModulesAndData and passed with every
     * request and watch-list call.
     */
    private int moduleId;
    private int reservId;
    /**
     * Holds the quote module found by queryModule under "PbModuleHQ". Every request method skips
     * its call while mModuleObj is null, so without the module nothing is sent and the stored
     * request numbers keep their old values.
     */
    private PbModuleObject moduleObject;
    /**
     * Slots for the request numbers: 0 trend, 1 subscribe, 2 K-line (option or underlying), 3
     * ticks, 4 underlying trend, 5 earlier five-day trend, 6 older option history, 7 older
     * underlying history. mainHandler compares the reply's requestNO against these, so a reply
     * whose slot has since been reused by a newer request is not handled by that branch.
     */
    public int[] mRequestCode;
    public RadioGroup mRgTrendKline;
    private FrameLayout chartContainer;
    /**
     * Holds the chart view on screen; switchChartView adds the next view, shows it and removes the
     * old child, so the flipper holds one view between switches.
     */
    private ViewFlipper viewFlipper;
    /**
     * Reassigned three times in initChartViews and left pointing at rb_week_kline; its text is
     * what the period callbacks and onCheckedChanged set to the chosen minute label or back to
     * "分钟".
     */
    private RadioButton klinePeriodButton;
    private PbMoreKLinePopWindow morePopWindow;
    private PbKLinePopWindowAdapter periodPopAdapter;
    /**
     * 标的分时数据
     */
    private ArrayList<PbTrendRecord> stockTrendData;
    /**
     * 五日分时走势数据
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendData;
    /**
     * 交易明细
     */
    private ArrayList<PbDealRecord> dealData;
    /**
     * 横屏分时数据
     */
    private ArrayList<PbTrendRecord> landTrendData;
    /**
     * 横屏K线数据
     */
    private ArrayList<PbKLineRecord> klineData;
    /**
     * 横屏周K线数据
     */
    private ArrayList<PbKLineRecord> weekKLines;
    /**
     * 横屏月K线数据
     */
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * 横屏分钟K线数据（3,15,30,120,240）
     */
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Today's bars built from trendSource by buildPeriodKLines for the 3, 15, 30, 120 and 240
     * minute views; regroupMinKLines appends them after the grouped history in minKLines.
     */
    private ArrayList<PbKLineRecord> aggregatedKLines;
    private View klinePopLayout;
    private View trendPopLayout;
    private TextView bigNameText; // 合约名称
    private TextView bigLastPriceText; // 最新价
    private TextView bigChangeText; // 涨跌
    private TextView bigChangePctText; // 涨跌幅
    private TextView bigUpdateTimeText; // 更新时间
    private ImageView bigCloseButton; // 关闭按钮
    private TextView klineTimeText; // 时间
    private TextView klineCloseText; // 收盘价值
    private TextView klineChangeText; // 涨跌值
    private TextView klineChangePctText;// 涨跌幅值
    private TextView klineOpenText; // 开盘值
    private TextView klineHighText; // 高值
    private TextView klineVolumeText; // 成交量
    private TextView klineSettleText; // 结值
    private TextView klineLowText; // 低值
    private TextView klineOpenInterestText; // 持仓量
    private TextView bigTimeText; // 分时时间值
    private TextView bigPriceText; // 价格值
    private TextView bigChangeAmountText; // 涨跌值
    private TextView bigVolumeText; // 成交量值
    private TextView bigAvgPriceText; // 均价
    /**
     * Set in initView to 3 for GJSXH markets and stock options, or 4 otherwise, and passed to
     * trendLineView.updateAllView when a trend reply arrives.
     */
    private int updateFlag; // 更新标记
    /**
     * Raised by updateStockData; the next K-line render calls resetKLineParam once and clears it,
     * so the view's zoom and position start over for a newly supplied contract.
     */
    private boolean needResetKLine = false; // K线参数是否需要重置
    private static final String LOG_TAG = "PbQiQuanDetaiLandscapelFragment";
    // 自定义参数
    private static final int STATUS_IDLE = 0; // 当前空闲
    private static final int STATUS_LOADING = 1; // 当前请求数据
    private static final int STATUS_DONE = 2; // 当前数据请求完成
    private static final int KLINE_LOADED_FLAG = 0x01; // K线数据加载完成标记
    private static final int MINUTE_KLINE_LOADED_FLAG = 0x01 << 4; // 分时构造的分钟K线加载完成标记
    /**
     * Equals 0x01 | 0x10 = 0x11. Minute-period views draw only when loadedFlags holds both bits,
     * meaning the K-line history reply and the trend-built bars are both in place.
     */
    private static final int ALL_KLINE_LOADED_FLAGS = KLINE_LOADED_FLAG | MINUTE_KLINE_LOADED_FLAG; // 全部数据加载完成标记
    /**
     * Cleared by requestTrendHistory, set bit by bit in mainHandler; the live minute updates on
     * push run only while it equals ALL_KLINE_LOADED_FLAGS.
     */
    private int loadedFlags = 0; // 加载完成状态标记
    /**
     * Number of bars built from today's trend points. The live minute updaters treat it as the
     * index of today's next bar: a quote whose bar index equals newKLineCount - 1 updates the last
     * bar, a larger one appends bars.
     */
    private int newKLineCount = 0; // 分钟K线新加的条数
    private int touchMode = 0; // 0 = 无触摸模式, 1 = 单指触摸, 2 = 双指触摸
    /**
     * klinePeriodLabels and klinePeriods run in parallel: popup position i shows label i and
     * switches to view type klinePeriods[i], so position 3 gives "15分钟" and view type 9.
     */
    String[] klinePeriodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] klinePeriods = {6, 7, 8, 9, 10, 11, 12, 13};
    // 页面类型：2 分时, 20 五日, 3/4/5 日/周/月K线, 6~13 分钟K线, 14 标的日K线
    private int viewType = 2;
    float touchDownX = 0.0F;
    float touchDownY = 0.0F;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger distance captured at ACTION_POINTER_DOWN. During a pinch the zoom passed to the
     * K-line view is the current distance minus this value, measured from when the second finger
     * landed rather than from the previous move.
     */
    float startSpan = 1.0F;

    /**
     * Sets the record, chart type and underlying for the next initView or updateView. A null
     * stockRecord keeps the previous copy, and contractRecord is created empty so later header and
     * subscribe code always has an object to read.
     */
    public void updateStockData(PbStockRecord stockRecord, int viewType)
    {
        if (this.stockRecord == null)
        {
            this.stockRecord = new PbStockRecord();
        }
        if (stockRecord != null)
        {
            this.stockRecord.copyData(stockRecord);
        }
        if (this.contractRecord == null)
        {
            this.contractRecord = new PbStockRecord();
        }
        // The underlying is looked up only when the option carries an OptionRecord; stock options
        // search the QQ data set and every other market searches the QHQQ set, with the result
        // written into contractRecord.
        if (this.stockRecord.OptionRecord != null)
        {
            if (PbDataTools.isStockQiQuan(this.stockRecord.MarketID))
            {
                PbHQDataQiQuan data = PbHQDataManager.getInstance().getHQData_QQ();
                data.searchBiaoDi(contractRecord, this.stockRecord.OptionRecord.StockMarket, this.stockRecord.OptionRecord.StockCode);
            } else
            {
                PbHQDataQiQuan data = PbHQDataManager.getInstance().getHQData_QHQQ();
                data.searchBiaoDi(contractRecord, this.stockRecord.OptionRecord.StockMarket, this.stockRecord.OptionRecord.StockCode);
            }
        }
        // needResetKLine makes the first K-line render after this call reset the view's parameters
        // for the new contract.
        this.viewType = viewType;
        needResetKLine = true;
    }

    /**
     * 更新页面
     */
    @Override
    public void updateView()
    {
        // Sends the requests the current chart needs, then refreshes the header and subscribes.
        // The history value passed to requestTrendHistory follows the view type: 3→0, 4→5, 5→6, 6
        // and 7→1, 8 to 10→2, 11 to 13→3.
        switch (viewType)
        {
            // The trend view needs the option's trend, its ticks and the underlying's trend, each
            // going to its own request slot.
            case 2:
                // 分时页面
                requestTrendData();
                requestTickData();
                requestContractTrend();
                break;
            case 3:
                // 日K线
                requestTrendHistory(0);
                break;
            case 4:
                // 周K线
                requestTrendHistory(5);
                break;
            case 5:
                // 月K线
                requestTrendHistory(6);
                break;
            case 6:
            case 7:
                // 1, 3
                requestTrendHistory(1);
                break;
            case 8:
            case 9:
            case 10:
                // 5, 15, 30
                requestTrendHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                // 60, 120, 240
                requestTrendHistory(3);
                break;
            // The underlying's daily K-line goes through slot 2 like the option's K-lines;
            // mainHandler tells the two apart by viewType 14.
            case 14:
                // 期权标的日K线图
                requestContractHistory(0);
                requestTickData();
                break;
            // Only today's trend is requested here; the trend reply seeds fiveDayTrendData and
            // starts the chain of requestFiveDayTrend calls for the earlier days.
            case 20:
                // 五日分时图
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }
        // The header is refreshed before the subscription is sent, so it shows the stored values
        // until pushes arrive.
        refreshHeader();
        refreshMonitorPage();
    }

    /**
     * Lets a caller route raw touch events straight into the gesture detector, bypassing the
     * touchMode handling in onTouch.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Touch handler on the chart container. K-line views get pinch zoom and crosshair dragging,
     * and trend views get crosshair dragging only. A shared pass then keeps touchMode current for
     * every view type, and events are passed to the gesture detector only outside a two-finger
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (viewType == 14
                || viewType == 3
                || viewType == 4
                || viewType == 5
                || viewType == 6
                || viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13)
        {
            // The view needs the container's top so it can turn event coordinates into chart
            // positions; it is refreshed on every event because layout may have moved the
            // container.
            klineView.setKLineTop(chartContainer.getTop());
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    // Any finger lifting ends the zoom, and if the crosshair was showing it is
                    // dismissed and the header comes back in place of the info panel.
                    klineView.onZoomStop();
                    if (klineView.mPopinfoFlag)
                    {
                        klineView.DismissTitle(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While two fingers are down, the move scales the chart. For example, fingers
                    // 200 px apart at the second touch and 260 px apart now pass +60 to
                    // onScaleLine.
                    if (touchMode == 2)
                    {
                        float currSpan = fingerSpan(event);
                        klineView.onScaleLine(currSpan - startSpan);
                    } else
                    // 单指滑动
                    {
                        klineView.setKLineTop(chartContainer.getTop());
                        // With one finger, a move drags the crosshair only if it is already
                        // showing (after a long press or tap); otherwise the info panel is hidden
                        // and scrolling is left to the gesture detector.
                        if (klineView.mPopinfoFlag)
                        {
                            klineView.onMoveLine(event);
                            updateInfoPanel(true);
                        } else
                        {
                            updateInfoPanel(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    // 多指  计算 此时两个手指的距离
                    startSpan = fingerSpan(event);
                    break;
            }
        } else if (viewType == 2 || viewType == 20)
        {
            // Trend charts have no zoom: two-finger moves are ignored, and a one-finger move only
            // drags an open crosshair.
            trendLineView.setTrendLineTop(chartContainer.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    if (trendLineView.mPopinfoFlag)
                    {
                        trendLineView.DismissInfo(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode != 2)
                    {
                        trendLineView.setTrendLineTop(chartContainer.getTop());
                        if (trendLineView.mPopinfoFlag)
                        {
                            trendLineView.onMoveLine(event);
                            updateInfoPanel(true);
                        } else
                        {
                            updateInfoPanel(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    break;
            }
        }

        // Keeps touchMode current for view types neither branch above handles, and repeats the
        // same states for those they do.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                break;
        }
        // During a pinch the event is withheld from the gesture detector, so pinch moves do not
        // also scroll the chart or start a long press.
        if (touchMode == 2)
        {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds the screen. initModulesAndData has to come before initViews, because initChartViews
     * calls clearDetailScreen, which uses globalData, and the touch handlers use the gesture
     * detector; refreshHeader comes last because it writes into views that findTitleViews looks
     * up.
     */
    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qiquan, null);
        mPagerId = 801204;
        // Hands mainHandler, which holds every reply and push branch, to the base class as
        // mBaseHandler.
        mBaseHandler = mainHandler;
        // GJSXH markets and stock options use trend update flag 3, all others 4.
        if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQiQuan(stockRecord.MarketID))
        {
            updateFlag = 3;
        } else
        {
            updateFlag = 4;
        }
        initModulesAndData();
        initViews();
        refreshHeader();
        return rootView;
    }

    /**
     * Returning to a visible fragment sends the current view's requests and the subscription
     * again, so data missed while paused is fetched fresh.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!isHidden())
        {
            updateView();
        }
    }

    /**
     * Showing a hidden fragment again refreshes its data the same way onResume does; hiding sends
     * nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            updateView();
        }
    }

    /**
     * 添加推送
     */
    private void refreshMonitorPage()
    {
        // Builds one subscription for both the option and its underlying. Each code becomes an
        // object with the market id as a string under "2" and the code under "3"; the array of
        // both goes under "1", and the request number lands in slot 1. If no underlying was found,
        // the second entry carries whatever contractRecord holds, possibly empty values.
        int stockMarketId = stockRecord.MarketID;
        String stockMarket = PbSTD.IntToString(stockMarketId);
        String stockCode = stockRecord.ContractID;
        int contractMarketId = contractRecord.MarketID;
        String contractMarket = PbSTD.IntToString(contractMarketId);
        String contractCode = contractRecord.ContractID;

        PbJSONArray tmpCodes = new PbJSONArray();
        PbJSONObject stockItem = new PbJSONObject();
        stockItem.put("2", stockMarket, false);
        stockItem.put("3", stockCode, false);
        tmpCodes.add(stockItem.getString());
        PbJSONObject contractItem = new PbJSONObject();
        contractItem.put("2", contractMarket, false);
        contractItem.put("3", contractCode, false);
        tmpCodes.add(contractItem.getString());

        PbJSONObject requestValue = new PbJSONObject();
        // The array is serialized to a string first and then placed as a single value in the outer
        // object.
        requestValue.put("1", tmpCodes.getString(), true);
        String hqParamsString = requestValue.toJSONString();

        if (moduleObject.mModuleObj != null)
        {
            mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(moduleId, reservId, 0, hqParamsString);
        }
    }

    /**
     * 获取 模块 公共参数
     */
    private void initModulesAndData()
    {
        // Prepares the module handle, request slots, data lists and gesture detector. Every list
        // taken from PbGlobalData is cleared here, so each opening of the screen starts with no
        // trend, tick or K-line data until replies arrive.
        moduleId = 801204;
        reservId = 801204;
        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject; when it finds nothing, mModuleObj stays null and every
        // request method later skips its call.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        globalData = PbGlobalData.getInstance();
        // Eight slots, one per request kind, indexed as listed at the field.
        mRequestCode = new int[8];
        stockTrendData = globalData.getTrendStockDataArray(); // 标的走势数据
        fiveDayTrendData = globalData.getTrendDataArrayFive();// 走势 5日走势数据
        landTrendData = globalData.getLandTrendDataArray();// 横屏走势
        klineData = globalData.getLandKLineDataArray(); // K线
        weekKLines = globalData.getLandKLineWeekArray(); // 周线
        monthKLines = globalData.getLandKLineMonthArray(); // 月线
        minKLines = globalData.getLandKLineMinArray(); // 分钟线
        dealData = globalData.getLandDealDataArray(); // 明细
        // These two lists are owned by this fragment alone and are rebuilt from trend replies.
        aggregatedKLines = new ArrayList<PbKLineRecord>();
        trendSource = new ArrayList<PbTrendRecord>();
        stockTrendData.clear();
        fiveDayTrendData.clear();
        dealData.clear();
        landTrendData.clear();
        klineData.clear();
        weekKLines.clear();
        monthKLines.clear();
        minKLines.clear();
        selfStockAdded = false;
        // The listener's long-press, scroll, tap and double-tap callbacks all read viewType when
        // they run, so one detector serves every chart type.
        gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
    }

    /**
     * InitView()
     */
    private void initViews()
    {
        // Title views are found first because initChartViews and initActionButtons run later, and
        // the header refresh in initView writes into them.
        findTitleViews();
        initChartViews();
        initActionButtons();
    }

    /**
     * 设置自选按钮和交易按钮状态
     */
    private void initActionButtons()
    {
        // Sets the watch-list button from PbSelfStockManager, then shows the trade button only if
        // trading is supported for the option's market category.
        addDeleteButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        addDeleteButton.setOnClickListener(this);
        if (stockRecord != null)
        {
            String stockID = stockRecord.ContractID;
            int stockMarketId = stockRecord.MarketID;
            // Lookup is by code and market id; the drawable shown matches the state kept in
            // selfStockAdded.
            boolean isSelfStockExist = PbSelfStockManager.getInstance().isStockExist(stockID, stockMarketId);
            // 修改按钮状态
            if (isSelfStockExist)
            {
                selfStockAdded = true;
                addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
            } else
            {
                selfStockAdded = false;
                addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
            }
        } else
        {
            selfStockAdded = false;
            addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
        }

        View trade_buy = rootView.findViewById(R.id.tv_landscape_trade);
        // The category code is chosen by the first check that matches, in this order: stock option
        // "6", ZQ "0", XH "10", GJSXH "7", QH "8". A record matching none keeps the empty string
        // when isTradeSupport is called.
        String customNo = "";
        if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
        {
            customNo = "6";
        } else if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            customNo = "0";
        } else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            customNo = "10";
        } else if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            customNo = "7";
        } else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            customNo = "8";
        }
        PbGlobalData globalData = PbGlobalData.getInstance();
        tradeSupported = globalData.isTradeSupport(customNo);
        if (tradeSupported)
        {
            trade_buy.setVisibility(View.VISIBLE);
            trade_buy.setOnClickListener(this);
        } else
        {
            trade_buy.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新顶部行情View
     */
    private void refreshHeader()
    {
        // The header is left untouched while no option record is set.
        if (stockRecord == null)
        {
            return;
        }
        updateHeaderText();
    }

    /**
     * 初始化页面View
     */
    private void findTitleViews()
    {
        // The header row is shown by default; the two info panels replace it only while a
        // crosshair is open.
        bigTitleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendPopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klinePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);
        // Futures options hide the five-day tab; every other market shows it.
        if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
        {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        } else
        {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        }
        bigNameText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        bigLastPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        bigChangeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        bigChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        bigUpdateTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
        bigCloseButton = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        bigCloseButton.setOnClickListener(this);

        klineTimeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseText = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);
        klineOpenText = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighText = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
        klineSettleText = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowText = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestText = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);
        bigTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        bigPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        bigChangeAmountText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        bigVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        bigAvgPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        bigTitleLayout.setVisibility(View.VISIBLE);
        trendPopLayout.setVisibility(View.GONE);
        klinePopLayout.setVisibility(View.GONE);

    }

    /**
     * 刷新合约或标的数据
     */
    private void updateHeaderText()
    {

        // 标的
        if (contractRecord.HQRecord == null)
        {
            // Creating an empty quote record lets the field lookups and the update-time arithmetic
            // below run before any underlying quote has arrived.
            contractRecord.HQRecord = new PbHQRecord();
        }
        // The underlying's daily chart (type 14) shows the underlying in the header; every other
        // chart shows the option.
        if (viewType == 14)
        {
            // 设置标的数据
            bigNameText.setText(PbViewTools.getStringByFieldID(contractRecord, 22) + "(" + PbViewTools.getStringByFieldID(contractRecord, 10) + ")");
            bigLastPriceText.setText(PbViewTools.getStringByFieldID(contractRecord, 5));
            // Change and change-percent take their colour from field 5, so all three price figures
            // share one colour.
            bigLastPriceText.setTextColor(PbViewTools.getColorByFieldID(contractRecord, 5));
            bigChangeText.setText(PbViewTools.getStringByFieldID(contractRecord, 32));
            bigChangeText.setTextColor(PbViewTools.getColorByFieldID(contractRecord, 5));
            bigChangePctText.setText(PbViewTools.getStringByFieldID(contractRecord, 24));
            bigChangePctText.setTextColor(PbViewTools.getColorByFieldID(contractRecord, 5));
            // Dividing by 100000 leaves a four-digit clock value, which is split into hour and
            // minute; for example 1435 becomes "14:35".
            int hms = contractRecord.HQRecord.nUpdateTime / 100000;
            String updateTime = String.format("%s:%02d", hms / 100, hms % 100);
            bigUpdateTimeText.setText(updateTime);
        } else
        {
            // 设置期权合约数据
            bigNameText.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");
            bigLastPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            bigLastPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            bigChangeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
            bigChangeText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            bigChangePctText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            bigChangePctText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            int hms = stockRecord.HQRecord.nUpdateTime / 100000;
            String updateTime = String.format("%s:%02d", hms / 100, hms % 100);
            bigUpdateTimeText.setText(updateTime);
        }
    }

    /**
     * 初始化chartView容器
     */
    private void initChartViews()
    {
        // Sets up the tab group and the chart container, then adds the chart for the starting
        // viewType to the flipper and checks its tab. An unknown type falls back to the trend
        // chart.
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        klinePeriodButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        klinePeriodButton.setVisibility(View.GONE);
        klinePeriodButton = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        klinePeriodButton.setVisibility(View.GONE);
        klinePeriodButton = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        klinePeriodButton.setVisibility(View.GONE);
        ((RadioButton) rootView.findViewById(R.id.rb_land_biaodi)).setVisibility(View.VISIBLE);
        klinePeriodButton.setVisibility(View.GONE);
        chartContainer = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qq_framelayout);
        // Making the container clickable lets its own onTouchEvent consume ACTION_DOWN when
        // onTouch returns false (onDown returns false), so the following MOVE and UP events still
        // reach onTouch.
        chartContainer.setOnTouchListener(this);
        chartContainer.setLongClickable(true);
        chartContainer.setClickable(true);
        klinePeriodButton.setOnClickListener(this);
        // The listener is attached before the switch below. Any setChecked there that changes the
        // group's selection therefore runs onCheckedChanged and changeViewType for the same type;
        // switchChartView then returns early, but the data requests are still sent.
        mRgTrendKline.setOnCheckedChangeListener(this);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        switch (viewType)
        {
            case 2:
            {
                if (null == trendLineView)
                {
                    trendLineView = new PbLandScapeTrendLineView(mActivity, true, true);
                }
                // Futures options and other options pass different parameters to the trend view,
                // the same split used in changeViewType.
                if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                {
                    trendLineView.setParams(false, false);
                } else
                {
                    trendLineView.setParams(false, true);
                }
                trendLineView.updateData(stockRecord, contractRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            }
            case 3:
            {
                // 日K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                // The K-line lists are emptied before the view takes the record, so bars from an
                // earlier chart type never appear under the new cycle.
                clearDetailScreen();
                klineView.updateData(stockRecord);
                // The cycle set on the view decides later behaviour elsewhere: 1 to 3 send only a
                // date when paging history, and the live minute updaters derive their bar length
                // from it.
                klineView.SetCycle(1);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            }
            case 4:
            {
                // 周K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(2);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            }
            case 5:
            {
                // 月K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(3);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            }
            case 6:
            {
                // 1分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(7);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                // Minute-period charts tick the hidden 1-minute tab and show the chosen period on
                // klinePeriodButton instead.
                klinePeriodButton.setText(klinePeriodLabels[0]);
                break;
            }
            case 14:
            {
                // 标的日K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(contractRecord);
                klineView.SetCycle(1);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_land_biaodi)).setChecked(true);
                break;
            }
            case 7:
            {
                // 3分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(8);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[1]);
                break;
            }
            case 8:
            {
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                clearDetailScreen();
                klineView.SetCycle(4);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[2]);
                break;
            }
            case 9:
            {
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(6);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[3]);
                break;
            }
            case 10:
            {
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(9);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[4]);
                break;
            }
            case 11:
            {
                // 60分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(5);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[5]);
                break;
            }
            case 12:
            {
                // 120分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(11);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[6]);
                break;
            }
            case 13:
            {
                // 240分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                klineView.SetCycle(10);
                viewFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klinePeriodButton.setText(klinePeriodLabels[7]);
                break;
            }
            case 20:
            {
                if (null == trendLineView)
                {
                    // The five-day chart uses a trend view created with false as its last
                    // argument, and it is given the parameters (true, false).
                    trendLineView = new PbLandScapeTrendLineView(mActivity, true, false);
                }
                trendLineView.setParams(true, false);
                trendLineView.updateData(stockRecord, contractRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            }
            default:
            {
                // An unknown type is rewritten to 2 so that every later switch and touch check
                // finds a known type.
                viewType = 2;
                if (null == trendLineView)
                {
                    trendLineView = new PbLandScapeTrendLineView(mActivity, true, true);
                }
                if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                {
                    trendLineView.setParams(false, false);
                } else
                {
                    trendLineView.setParams(false, true);
                }
                trendLineView.updateData(stockRecord, contractRecord);
                viewFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            }
        }
    }

    /**
     * 切换显示的View
     *
     * @param newViewType 新页面类型
     * @param view        新显示的View
     */
    private void switchChartView(int newViewType, View view)
    {
        // Swaps the flipper's child for the given view. The same type returns at once; otherwise
        // the new view is added, shown, and the old child at index 0 removed, leaving one child.
        if (newViewType == viewType)
        {
            return;
        }
        // Android's addView throws if the view already has a parent, which is why callers pass
        // changeView false when the chart already on screen is the same view instance.
        viewFlipper.addView(view);
        viewType = newViewType;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }

    /**
     * 切页面更新
     *
     * @param newViewType
     * @param changeView
     */
    private void changeViewType(int newViewType, boolean changeView)
    {
        // Prepares the view instance for newViewType, swaps it in if changeView is true, stores
        // the type and sends the requests for it. Request numbers and history values match
        // updateView, except that the trend-side cases here send no tick request for type 14 and
        // no underlying trend request for type 20.
        String designerNeed = "";
        switch (newViewType)
        {
            case 2:
            {
                // 分时图
                if (null == trendLineView)
                {
                    trendLineView = new PbLandScapeTrendLineView(mActivity, true, true);
                }
                // Same futures-option split for the trend view parameters as in initChartViews.
                if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                {
                    trendLineView.setParams(false, false);
                } else
                {
                    trendLineView.setParams(false, true);
                }
                trendLineView.updateData(stockRecord, contractRecord);
                // Trend and five-day share trendLineView, so passing false between them avoids
                // adding the instance already on screen.
                if (changeView)
                {
                    switchChartView(newViewType, trendLineView);
                }
                // Assigned here as well because switchChartView is skipped when changeView is
                // false.
                viewType = newViewType;
                requestTrendData();
                requestTickData();
                requestContractTrend();
                break;
            }
            case 20:
            {
                if (null == trendLineView)
                {
                    trendLineView = new PbLandScapeTrendLineView(mActivity, true, false);
                }
                trendLineView.setParams(true, false);
                trendLineView.updateData(stockRecord, contractRecord);
                if (changeView)
                {
                    switchChartView(newViewType, trendLineView);
                }
                viewType = newViewType;
                requestTrendData();
                requestTickData();
                break;
            }
            case 3:
            {
                // 日K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                // clearDetailScreen runs while viewType still holds the old type, then the view
                // gets the option record and, after the switch, its cycle.
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                // The cycle is set after the switch and before the request, so the reply is drawn
                // and paged under the new period.
                klineView.SetCycle(1);
                viewType = newViewType;
                requestTrendHistory(0);
                break;
            }
            case 4:
            {
                // 周K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(2);
                viewType = newViewType;
                requestTrendHistory(5);
                break;
            }
            case 5:
            {
                // 月K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(3);
                viewType = newViewType;
                requestTrendHistory(6);
                break;
            }
            case 6:
            {
                // 1分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(7);
                viewType = newViewType;
                requestTrendHistory(1);
                designerNeed = "VIEW_KLINE_1M";
                break;
            }
            case 7:
            {
                // 3分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(8);
                viewType = newViewType;
                requestTrendHistory(1);
                designerNeed = "VIEW_KLINE_3M";
                break;
            }
            case 14:
            {
                // 标的日K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                // Type 14 draws the underlying record and requests the underlying's own daily
                // history into slot 2.
                klineView.updateData(contractRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(1);
                viewType = newViewType;
                requestContractHistory(0);
                break;
            }
            case 8:
            {
                // 5分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                clearDetailScreen();
                klineView.SetCycle(4);
                viewType = newViewType;
                requestTrendHistory(2);
                designerNeed = "VIEW_KLINE_5M";
                break;
            }
            case 9:
            {
                // 15分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(6);
                viewType = newViewType;
                requestTrendHistory(2);
                designerNeed = "VIEW_KLINE_15M";
                break;
            }
            case 10:
            {
                // 30分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(9);
                viewType = newViewType;
                requestTrendHistory(2);
                designerNeed = "VIEW_KLINE_30M";
                break;
            }
            case 11:
            {
                // 60分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(5);
                viewType = newViewType;
                requestTrendHistory(3);
                break;
            }
            case 12:
            {
                // 120分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(11);
                viewType = newViewType;
                requestTrendHistory(3);
                break;
            }
            case 13:
            {
                // 240分钟K线
                if (null == klineView)
                {
                    klineView = new PbLandScapeKLineView(mActivity, true, true);
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);
                if (changeView)
                {
                    switchChartView(newViewType, klineView);
                }
                klineView.SetCycle(10);
                viewType = newViewType;
                requestTrendHistory(3);
                break;
            }
            default:
                break;
        }
        // designerNeed is filled only for the 1, 3, 5, 15 and 30 minute cases, and is only written
        // to the log.
        if (designerNeed.length() > 0)
        {
            PbLog.e("onChangeView========", designerNeed);
        }
    }

    /**
     * @param historyDirect
     * @function 请求K线历史数据
     */
    private void requestKLineHistory(int historyDirect)
    {
        // Pages older bars for the option. The first bar currently loaded is the anchor; with no
        // bar loaded nothing is sent. Its date is always sent, and its time too for minute cycles.
        // The request lands in slot 6, and mbKLineRequesting blocks further paging from onScroll
        // until the reply clears it.
        PbKLineRecord record = klineView.getFirstKLine();
        if (record == null)
        {
            return;
        }
        PbJSONObject jsonObject = new PbJSONObject();
        int curTopDate = record.date;
        int curTopMinute = record.time;
        int curKLinePeriod = klineView.GetCycle();
        jsonObject.put("5", "0", false);
        jsonObject.put("6", "0", false);
        // Cycles 1, 2 and 3 are the daily, weekly and monthly charts, so their anchor needs only a
        // date.
        if (curKLinePeriod == 1 || curKLinePeriod == 2 || curKLinePeriod == 3)
        {
            jsonObject.put("7", PbSTD.IntToString(curTopDate), false);
        } else
        {
            // 分钟周期
            jsonObject.put("7", PbSTD.IntToString(curTopDate), false);
            jsonObject.put("8", PbSTD.IntToString(curTopMinute), false);
        }
        // Each page asks for KLINE_REQUEST_NUM bars, the same count as the first load.
        jsonObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        jsonObject.put("10", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        try
        {
            if (moduleObject.mModuleObj != null)
            {
                mRequestCode[6] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, historyDirect, hqParamsString);
                // Set only after a request number was obtained; if the module is missing, the flag
                // stays false and the next scroll at the left edge tries again.
                klineView.mbKLineRequesting = true;
            }
        } catch (NullPointerException ex)
        {
            // A NullPointerException during the call also clears the flag, so paging is not left
            // blocked.
            ex.printStackTrace();
            klineView.mbKLineRequesting = false;
        }
    }

    /**
     * 请求标的K线历史数据
     *
     * @param historyDirect
     */
    private void requestContractKLineHistory(int historyDirect)
    {
        // Same paging as requestKLineHistory but for the underlying's code, with the request
        // number in slot 7 so the reply prepends into the underlying's daily list.
        PbKLineRecord record = klineView.getFirstKLine();
        if (record == null)
        {
            return;
        }
        PbJSONObject jsonObject = new PbJSONObject();
        int curTopDate = record.date;
        int curTopMinute = record.time;
        int curKLinePeriod = klineView.GetCycle();
        jsonObject.put("5", "0", false);
        jsonObject.put("6", "0", false);
        if (curKLinePeriod == 1 || curKLinePeriod == 2 || curKLinePeriod == 3)
        {
            jsonObject.put("7", PbSTD.IntToString(curTopDate), false);
        } else
        {
            // 分钟周期
            jsonObject.put("7", PbSTD.IntToString(curTopDate), false);
            jsonObject.put("8", PbSTD.IntToString(curTopMinute), false);
        }
        jsonObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        jsonObject.put("10", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        try
        {
            if (moduleObject.mModuleObj != null)
            {
                mRequestCode[7] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, contractRecord.MarketID, contractRecord.ContractID, historyDirect, hqParamsString);
                klineView.mbKLineRequesting = true;
            }
        } catch (NullPointerException ex)
        {
            ex.printStackTrace();
            klineView.mbKLineRequesting = false;
        }
    }

    /**
     * 请求K线数据
     *
     * @param historyDirect
     */
    private void requestTrendHistory(int historyDirect)
    {
        // First load of K-lines for the option. Clearing loadedFlags makes minute views wait again
        // for both the history reply and the trend-built bars. All anchor fields are "0" and the
        // request number goes to slot 2.
        loadedFlags = 0;
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("5", "0", false);
        jsonObject.put("6", "0", false);
        jsonObject.put("7", "0", false);
        jsonObject.put("8", "0", false);
        jsonObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        jsonObject.put("10", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        if (moduleObject.mModuleObj != null)
        {
            mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, historyDirect, hqParamsString);
        }
    }

    /**
     * 请求标的K线数据
     *
     * @param historyDirect
     */
    private void requestContractHistory(int historyDirect)
    {
        // First load of the underlying's daily K-line, also through slot 2. It leaves loadedFlags
        // untouched; the slot 2 reply handles type 14 on its own path.
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("5", "0", false);
        jsonObject.put("6", "0", false);
        jsonObject.put("7", "0", false);
        jsonObject.put("8", "0", false);
        jsonObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        jsonObject.put("10", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        if (moduleObject.mModuleObj != null)
        {
            mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(moduleId, reservId, contractRecord.MarketID, contractRecord.ContractID, historyDirect, hqParamsString);
        }
    }

    /**
     * 请求分笔数据
     */
    private void requestTickData()
    {
        // Requests the option's ticks into slot 3; the reply replaces dealData.
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "-1", false);
        jsonObject.put("5", "2000", false);
        jsonObject.put("6", "1", false);
        String hqParamsString = jsonObject.toJSONString();
        if (moduleObject.mModuleObj != null)
        {
            mRequestCode[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, hqParamsString);
        }
    }

    /**
     * 请求分时数据
     */
    private void requestTrendData()
    {
        // Requests the option's current trend into slot 0. The trend chart, the five-day chart and
        // every minute K-line view depend on this reply.
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "0", false);
        jsonObject.put("5", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        if (moduleObject.mModuleObj != null)
        {
            mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, hqParamsString);
        }
    }

    /**
     * 请求五日分时
     */
    private void requestFiveDayTrend()
    {
        // Fetches one earlier day of trend for the five-day chart. The anchor is the date of the
        // first point of the last day stored. Nothing is sent when no day is stored or that day is
        // empty, so an empty reply ends the chain.
        PbJSONObject jsonObject = new PbJSONObject();
        int size = fiveDayTrendData.size();
        boolean canRequest = false;
        if (size > 0)
        {
            ArrayList<PbTrendRecord> lastTrendItem = fiveDayTrendData.get(size - 1);
            if (lastTrendItem != null && lastTrendItem.size() > 0)
            {
                PbTrendRecord trendRecord = lastTrendItem.get(0);
                jsonObject.put("4", PbSTD.IntToString(trendRecord.date), false);
                jsonObject.put("5", "1", false);
                canRequest = true;
            }
        }
        // Example: after the trend reply seeds today, size is 1; this asks for the day before it,
        // the reply is appended (size 2) and calls here again, and so on until mainHandler sees
        // five days.
        if (canRequest)
        {
            String hqParamsString = jsonObject.toJSONString();
            if (moduleObject.mModuleObj != null)
            {
                mRequestCode[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId, stockRecord.MarketID, stockRecord.ContractID, hqParamsString);
            }
        }
    }

    /**
     * 请求期权标的分时数据
     */
    private void requestContractTrend()
    {
        // Requests the underlying's trend into slot 4, keyed by the market and code in
        // OptionRecord; without an OptionRecord nothing is sent.
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "0", false);
        jsonObject.put("5", "0", false);
        String hqParamsString = jsonObject.toJSONString();
        if (moduleObject.mModuleObj != null && stockRecord.OptionRecord != null)
        {
            mRequestCode[4] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(moduleId, reservId,
                    stockRecord.OptionRecord.StockMarket,
                    stockRecord.OptionRecord.StockCode, hqParamsString);
        }
    }


    /**
     * Dispatches clicks from the period button, the close icon, the watch-list button and the
     * trade button.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.rb_one_minute_kline)
        {
            // Opens the minute-period popup anchored on klinePeriodButton; the choice arrives in
            // morePopCallback.
            showPeriodPopWindow(klinePeriodButton);
        } else if (id == R.id.img_pb_big_view_close)
        {
            // Closing returns result code 1 with the current viewType under "viewtype" to the
            // calling activity, the same result onDoubleTap sends.
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            mActivity.setResult(1, intent);
            mActivity.finish();
        } else if (id == R.id.tv_landscape_add_delete_mystock)
        {
            if (selfStockAdded)
            {
                // Finds the option's position in the watch list by case-insensitive code and equal
                // market id, then deletes that entry.
                int index = -1;
                int selfStockLen = PbSelfStockManager.getInstance().getSelfStockNum();
                PbCodeInfo codeInfo;
                for (int i = 0; i < selfStockLen; i++)
                {
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);

                    if (codeInfo != null)
                    {
                        if (stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID) && stockRecord.MarketID == codeInfo.MarketID)
                        {
                            index = i;
                            break;
                        }
                    }
                }
                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int ret = PbSelfStockManager.getInstance().delSelfStock(moduleId, reservId, "3", codeInfo);
                // Only a non-negative result flips the state and the drawable; any other return
                // leaves both unchanged and shows no message.
                if (ret >= 0)
                {
                    selfStockAdded = false;
                    addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else
            {
                // Adds a single entry built from the option's market, code, group offset, name and
                // group flag.
                PbCodeInfo stockCodeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID,
                        stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> stockArray = new ArrayList<PbCodeInfo>(1);
                stockArray.add(stockCodeInfo);
                int ret = PbSelfStockManager.getInstance().addSelfStock(moduleId, reservId, "3", stockArray);
                if (ret >= 0)
                {
                    selfStockAdded = true;
                    addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (ret == -1)
                {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (ret == -2)
                {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.tv_landscape_trade)
        {
            // 游客没有登录，需要登录来激活
            if (PbRegisterManager.getInstance().isVisitorWithoutToken())
            {
                // Only a visitor without a token is checked, and only when registration login is
                // required for "802000"; then the register page opens and the trade jump is
                // skipped.
                boolean needPermission = PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false);
                if (needPermission)
                {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
            }
            // Otherwise the option is passed to the quick trade manager with module id 802301.
            int jumpModuleId = 802301;
            PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, jumpModuleId);
        }
    }

    /**
     * 更多分钟周期弹窗
     *
     * @param actionButton
     */
    private void showPeriodPopWindow(View actionButton)
    {
        // A new popup and adapter are built on every click, each time with the same label list and
        // callback.
        morePopWindow = new PbMoreKLinePopWindow(mActivity, actionButton, false);
        periodPopAdapter = new PbKLinePopWindowAdapter(mActivity, klinePeriodLabels);
        morePopWindow.setContent(periodPopAdapter);
        morePopWindow.setPopWindowCallback(morePopCallback);
    }


    /**
     * Tab changes. Each branch first resets the period button text, then calls changeViewType with
     * changeView false when the chart already on screen is the same instance, and finally
     * refreshes the header, since type 14 shows the underlying there.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (checkedId == R.id.rb_fenshi)
        {
            klinePeriodButton.setText("分钟");
            // 点击分时走势
            if (viewType != 20)
            {
                // Coming from any K-line view the trend view has to be swapped in; coming from
                // five-day it is already shown.
                changeViewType(2, true);
            } else
            {
                changeViewType(2, false);
            }
            updateHeaderText();
        } else if (checkedId == R.id.rb_fiveday)
        {
            klinePeriodButton.setText("分钟");
            // 点击五日走势
            if (viewType == 2)
            {
                // From the trend chart the shared trend view is already shown, so only the data
                // and type change.
                changeViewType(20, false);
            } else
            {
                changeViewType(20, true);
            }
            updateHeaderText();
        } else if (checkedId == R.id.rb_ri_kline)
        {
            klinePeriodButton.setText("分钟");
            // 点击日K线
            if (viewType == 2 || viewType == 20)
            {
                // From a trend chart the K-line view must be swapped in; from another K-line type
                // the same klineView is already on screen.
                changeViewType(3, true);
            } else
            {
                changeViewType(3, false);
            }
            updateHeaderText();
        } else if (checkedId == R.id.rb_week_kline)
        {
            klinePeriodButton.setText("分钟");
            // 点击周K线
            if (viewType == 2 || viewType == 20)
            {
                changeViewType(4, true);
            } else
            {
                changeViewType(4, false);
            }
            updateHeaderText();
        } else if (checkedId == R.id.rb_month_kline)
        {
            klinePeriodButton.setText("分钟");
            // 点击月k线
            if (viewType == 2 || viewType == 20)
            {
                changeViewType(5, true);
            } else
            {
                changeViewType(5, false);
            }
            updateHeaderText();
        } else if (checkedId == R.id.rb_land_biaodi)
        {
            klinePeriodButton.setText("分钟");
            // 点击标的
            if (viewType == 2 || viewType == 20)
            {
                changeViewType(14, true);
            } else
            {
                changeViewType(14, false);
            }
            updateHeaderText();
        }
    }

    /**
     * 构造1分钟K线
     */
    private void buildOneMinKLines()
    {
        // Appends today's 1-minute bars to klineData from trendSource, one bar per trend point
        // from index 1, and counts them in newKLineCount. Nothing is built when the last history
        // bar already reaches the first trend point.
        int tNumPoints = trendSource.size();
        if (tNumPoints > 0)
        {
            int tNumKLines = klineData.size();
            if (tNumKLines > 0)
            {
                // 已有K线覆盖当日分时则不再构造
                PbTrendRecord tRecord = trendSource.get(0);
                // Overlap check: with the same date, a first trend point at time 931 and a last
                // bar at time 93100 or later means today is already covered, because bar times are
                // stored at 100 times the trend time.
                PbKLineRecord tLastRecord = klineData.get(tNumKLines - 1);
                if (tLastRecord.date > tRecord.date)
                {
                    return;
                } else if (tLastRecord.date == tRecord.date && tLastRecord.time >= tRecord.time * 100)
                {
                    return;
                }
            }
            // Reset before the loop so the live 1-minute updater counts today's bars from zero.
            newKLineCount = 0; //新加的条数，for循环
            for (int i = 1; i < tNumPoints; i++)
            {
                PbTrendRecord point = trendSource.get(i);
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = point.open;
                kline.date = point.date;
                // Bar times are kept at 100 times the trend time, the scale the overlap check also
                // compares.
                kline.time = point.time * 100;
                kline.high = point.high;
                kline.low = point.low;
                kline.close = point.now;
                kline.ccl = point.ccl;
                kline.volume = (long) point.volume;
                kline.amount = (long) point.amount;
                // Points with low 0 produce no bar and are not counted.
                if (kline.low > 0)
                {
                    // At the cap the oldest bar is dropped first, so the list never exceeds
                    // MAX_KLINE_NUM.
                    if (klineData.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        klineData.remove(0);
                    }
                    klineData.add(kline);
                    newKLineCount++;
                }
            }
        }
    }

    /**
     * 构造5分钟K线
     */
    private void build5MinKLines()
    {
        // Appends today's 5-minute bars to klineData built from trendSource. The overlap check and
        // the skip of point 0 are the same as for 1-minute bars. Each full bar folds five points,
        // and a last partial bar takes what is left.
        int numPoints = this.trendSource.size();
        if (numPoints > 0)
        {
            int numKLines = klineData.size();
            if (numKLines > 0)
            {
                // 已有K线覆盖当日分时则不再构造
                PbTrendRecord dataRecord = this.trendSource.get(0);
                PbKLineRecord klineRecord = klineData.get(numKLines - 1);
                if (klineRecord.date > dataRecord.date)
                {
                    return;
                } else if (klineRecord.date == dataRecord.date && klineRecord.time >= dataRecord.time * 100)
                {
                    return;
                }
            }
            newKLineCount = 0; //新加的条数，for循环
            // Example: 13 points give numPoints 12 after the decrement, so 2 full bars (points 1–5
            // and 6–10) and a remainder of 2 (points 11–12).
            numPoints--;   // 去掉第0个点
            int numKLineStep5 = numPoints / 5;
            int numKLineStep1 = numPoints % 5;
            // 5分钟K线
            for (int i = 0; i < numKLineStep5; ++i)
            {
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(i * 5 + 1).open;
                // A full bar's date and time come from its fifth point, and its open from its
                // first point.
                kline.date = this.trendSource.get(i * 5 + 5).date;
                kline.time = this.trendSource.get(i * 5 + 5).time * 100;
                kline.high = this.trendSource.get(i * 5 + 1).high;
                kline.close = this.trendSource.get(i * 5 + 1).now;
                kline.ccl = this.trendSource.get(i * 5 + 1).ccl;
                kline.volume = (long) this.trendSource.get(i * 5 + 1).volume;
                kline.amount = (long) this.trendSource.get(i * 5 + 1).amount;
                kline.low = this.trendSource.get(i * 5 + 1).low;

                // Close and open interest take the last positive value, volume and amount are
                // summed, high takes the maximum, and low takes the minimum of positive lows,
                // replacing a starting low of 0.
                for (int j = 1; j < 5; ++j)
                {
                    if (this.trendSource.get(i * 5 + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(i * 5 + 1 + j).now;
                    }
                    if (this.trendSource.get(i * 5 + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(i * 5 + 1 + j).ccl;
                    }
                    kline.volume += (long) this.trendSource.get(i * 5 + 1 + j).volume;
                    kline.amount += (long) this.trendSource.get(i * 5 + 1 + j).amount;
                    kline.high = Math.max(kline.high, this.trendSource.get(i * 5 + 1 + j).high);
                    if (this.trendSource.get(i * 5 + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(i * 5 + 1 + j).low : Math.min(kline.low, this.trendSource.get(i * 5 + 1 + j).low));
                    }
                }
                // A bar whose low is still 0, where every point had a zero low, is dropped.
                if (kline.low > 0)
                {
                    if (klineData.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        klineData.remove(0);
                    }
                    klineData.add(kline);
                    newKLineCount++;
                }
            }
            // 不足5分钟的
            if (numKLineStep1 > 0)
            {
                // The partial bar is dated from the last point but timed at the end of its period:
                // with 2 full bars it uses PointToTime(15), not the last point's own time.
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(numKLineStep5 * 5 + 1).open;
                kline.date = this.trendSource.get(numPoints).date;
                // 修改时间为固定的
                int timeTemp = (stockRecord != null) ? PbKDateTools.PointToTime((numKLineStep5 + 1) * 5, stockRecord) : this.trendSource.get(numPoints).time;
                // Without a stockRecord the last point's time is used instead of the period end.
                kline.time = timeTemp * 100;
                kline.close = this.trendSource.get(numKLineStep5 * 5 + 1).now;
                kline.ccl = this.trendSource.get(numKLineStep5 * 5 + 1).ccl;
                kline.high = this.trendSource.get(numKLineStep5 * 5 + 1).high;
                if (this.trendSource.get(numKLineStep5 * 5 + 1).low > 0)
                {
                    kline.low = this.trendSource.get(numKLineStep5 * 5 + 1).low;
                }
                kline.volume = (long) this.trendSource.get(numKLineStep5 * 5 + 1).volume;
                kline.amount = (long) this.trendSource.get(numKLineStep5 * 5 + 1).amount;
                for (int j = 1; j < numKLineStep1; ++j)
                {
                    if (this.trendSource.get(numKLineStep5 * 5 + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(numKLineStep5 * 5 + 1 + j).now;
                    }
                    if (this.trendSource.get(numKLineStep5 * 5 + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(numKLineStep5 * 5 + 1 + j).ccl;
                    }
                    kline.high = Math.max(kline.high, this.trendSource.get(numKLineStep5 * 5 + 1 + j).high);
                    // As in the full-bar loop, minutes with low 0 are skipped so they do not zero
                    // the bar's low.
                    if (this.trendSource.get(numKLineStep5 * 5 + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(numKLineStep5 * 5 + 1 + j).low : Math.min(kline.low, this.trendSource.get(numKLineStep5 * 5 + 1 + j).low));
                    }
                    kline.volume = (long) (kline.volume + this.trendSource.get(numKLineStep5 * 5 + 1 + j).volume);
                    kline.amount = (long) (kline.amount + this.trendSource.get(numKLineStep5 * 5 + 1 + j).amount);
                }
                if (kline.low > 0)
                {
                    if (klineData.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        klineData.remove(0);
                    }
                    klineData.add(kline);
                    newKLineCount++;
                }
            }
        }
    }

    /**
     * 构造60分钟K线
     */
    private void build60MinKLines()
    {
        // Same construction as build5MinKLines with 60-point bars, appended to klineData after the
        // same overlap check.
        int numPoints = this.trendSource.size();
        if (numPoints > 0)
        {
            int numKLines = klineData.size();
            if (numKLines > 0)
            {
                // 已有K线覆盖当日分时则不再构造
                PbTrendRecord dataRecord = this.trendSource.get(0);
                PbKLineRecord klineRecord = klineData.get(numKLines - 1);
                if (klineRecord.date > dataRecord.date)
                {
                    return;
                } else if (klineRecord.date == dataRecord.date && klineRecord.time >= dataRecord.time * 100)
                {
                    return;
                }
            }
            --numPoints;
            // Example: 150 points give 149, so 2 full bars (points 1–60 and 61–120) and a
            // remainder of 29 (points 121–149), timed at PointToTime(180).
            int numKLc = numPoints / 60;
            int remain = numPoints % 60;

            // K线
            newKLineCount = 0; //新加的条数，for循环
            for (int i = 0; i < numKLc; ++i)
            {
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(i * 60 + 1).open;
                kline.date = this.trendSource.get(i * 60 + 60).date;
                kline.time = this.trendSource.get(i * 60 + 60).time * 100;
                kline.high = this.trendSource.get(i * 60 + 1).high;
                kline.close = this.trendSource.get(i * 60 + 1).now;
                kline.ccl = this.trendSource.get(i * 60 + 1).ccl;
                kline.low = this.trendSource.get(i * 60 + 1).low;
                kline.volume = (long) this.trendSource.get(i * 60 + 1).volume;
                kline.amount = (long) this.trendSource.get(i * 60 + 1).amount;

                for (int j = 1; j < 60; ++j)
                {
                    if (this.trendSource.get(i * 60 + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(i * 60 + 1 + j).now;
                    }
                    if (this.trendSource.get(i * 60 + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(i * 60 + 1 + j).ccl;
                    }
                    kline.volume += (long) this.trendSource.get(i * 60 + 1 + j).volume;
                    kline.amount += (long) this.trendSource.get(i * 60 + 1 + j).amount;
                    kline.high = Math.max(kline.high, this.trendSource.get(i * 60 + 1 + j).high);
                    if (this.trendSource.get(i * 60 + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(i * 60 + 1 + j).low : Math.min(kline.low, this.trendSource.get(i * 60 + 1 + j).low));
                    }
                }
                if (kline.low > 0)
                {
                    if (klineData.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        klineData.remove(0);
                    }
                    klineData.add(kline);
                    newKLineCount++;
                }
            }
            // 剩下的
            if (remain > 0)
            {
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(numKLc * 60 + 1).open;
                kline.date = this.trendSource.get(numPoints).date;
                // 时间固定
                int timeTemp = (stockRecord != null) ? PbKDateTools.PointToTime((numKLc + 1) * 60, stockRecord) : this.trendSource.get(numPoints).time;
                kline.time = timeTemp * 100;
                kline.close = this.trendSource.get(numKLc * 60 + 1).now;
                kline.ccl = this.trendSource.get(numKLc * 60 + 1).ccl;
                kline.high = this.trendSource.get(numKLc * 60 + 1).high;
                if (this.trendSource.get(numKLc * 60 + 1).low > 0)
                {
                    kline.low = this.trendSource.get(numKLc * 60 + 1).low;
                }
                kline.volume = (long) this.trendSource.get(numKLc * 60 + 1).volume;
                kline.amount = (long) this.trendSource.get(numKLc * 60 + 1).amount;
                for (int j = 1; j < remain; ++j)
                {
                    if (this.trendSource.get(numKLc * 60 + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(numKLc * 60 + 1 + j).now;
                    }
                    if (this.trendSource.get(numKLc * 60 + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(numKLc * 60 + 1 + j).ccl;
                    }
                    kline.high = Math.max(kline.high, this.trendSource.get(numKLc * 60 + 1 + j).high);
                    if (this.trendSource.get(numKLc * 60 + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(numKLc * 60 + 1 + j).low : Math.min(kline.low, this.trendSource.get(numKLc * 60 + 1 + j).low));
                    }
                    kline.volume = (long) (kline.volume + this.trendSource.get(numKLc * 60 + 1 + j).volume);
                    kline.amount = (long) (kline.amount + this.trendSource.get(numKLc * 60 + 1 + j).amount);
                }
                if (kline.low > 0)
                {
                    if (klineData.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        klineData.remove(0);
                    }
                    klineData.add(kline);
                    newKLineCount++;
                }
            }
        }
    }

    /**
     * 构造K线
     *
     * @param pkPreriod 周期
     */
    private void buildPeriodKLines(int pkPreriod)
    {
        // Builds today's bars of pkPreriod points each from trendSource into aggregatedKLines,
        // which is cleared first even when there are no points. Unlike the fixed builders there is
        // no overlap check here; regroupMinKLines does it before appending.
        int numPoints = this.trendSource.size();
        aggregatedKLines.clear();
        if (numPoints > 0)
        {
            // Point 0 is skipped as in the other builders. Example: period 15 with 40 points gives
            // 39, so 2 full bars (1–15 and 16–30) and a remainder of 9 (31–39), timed at
            // PointToTime(45).
            --numPoints;
            int numKLc = numPoints / pkPreriod;
            int remain = numPoints % pkPreriod;
            // K线
            newKLineCount = 0; //新加的条数，for循环
            for (int i = 0; i < numKLc; ++i)
            {
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(i * pkPreriod + 1).open;
                kline.date = this.trendSource.get(i * pkPreriod + pkPreriod).date;
                kline.time = this.trendSource.get(i * pkPreriod + pkPreriod).time * 100;
                kline.high = this.trendSource.get(i * pkPreriod + 1).high;
                kline.close = this.trendSource.get(i * pkPreriod + 1).now;
                kline.ccl = this.trendSource.get(i * pkPreriod + 1).ccl;
                kline.low = this.trendSource.get(i * pkPreriod + 1).low;
                kline.volume = (long) this.trendSource.get(i * pkPreriod + 1).volume;
                kline.amount = (long) this.trendSource.get(i * pkPreriod + 1).amount;

                for (int j = 1; j < pkPreriod; ++j)
                {
                    if (this.trendSource.get(i * pkPreriod + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(i * pkPreriod + 1 + j).now;
                    }
                    if (this.trendSource.get(i * pkPreriod + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(i * pkPreriod + 1 + j).ccl;
                    }
                    kline.volume += (long) this.trendSource.get(i * pkPreriod + 1 + j).volume;
                    kline.amount += (long) this.trendSource.get(i * pkPreriod + 1 + j).amount;
                    kline.high = Math.max(kline.high, this.trendSource.get(i * pkPreriod + 1 + j).high);
                    if (this.trendSource.get(i * pkPreriod + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(i * pkPreriod + 1 + j).low : Math.min(kline.low, this.trendSource.get(i * pkPreriod + 1 + j).low));
                    }
                }
                // Bars with low 0 are dropped, and the list is capped at MAX_KLINE_NUM by removing
                // its oldest bar.
                if (kline.low > 0)
                {
                    if (aggregatedKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(kline);
                    newKLineCount++;
                }
            }
            // 剩下的
            if (remain > 0)
            {
                // The partial bar opens at its first point and is timed at the end of the
                // unfinished period, so the live updater can keep extending it under the same
                // time.
                PbKLineRecord kline = new PbKLineRecord();
                kline.open = this.trendSource.get(numKLc * pkPreriod + 1).open;
                kline.date = this.trendSource.get(numPoints).date;
                // 时间固定为当前周期的结束时间
                int timeTemp = 0;
                if (stockRecord != null)
                {
                    // 获取时间应该乘以统计周期
                    timeTemp = PbKDateTools.PointToTime((numKLc + 1) * pkPreriod, stockRecord);
                } else
                {
                    timeTemp = this.trendSource.get(numPoints).time;
                }
                kline.time = timeTemp * 100;
                kline.close = this.trendSource.get(numKLc * pkPreriod + 1).now;
                kline.ccl = this.trendSource.get(numKLc * pkPreriod + 1).ccl;
                kline.high = this.trendSource.get(numKLc * pkPreriod + 1).high;
                if (this.trendSource.get(numKLc * pkPreriod + 1).low > 0)
                {
                    kline.low = this.trendSource.get(numKLc * pkPreriod + 1).low;
                }
                kline.volume = (long) this.trendSource.get(numKLc * pkPreriod + 1).volume;
                kline.amount = (long) this.trendSource.get(numKLc * pkPreriod + 1).amount;
                for (int j = 1; j < remain; ++j)
                {
                    if (this.trendSource.get(numKLc * pkPreriod + 1 + j).now > 0)
                    {
                        kline.close = this.trendSource.get(numKLc * pkPreriod + 1 + j).now;
                    }
                    if (this.trendSource.get(numKLc * pkPreriod + 1 + j).ccl > 0)
                    {
                        kline.ccl = this.trendSource.get(numKLc * pkPreriod + 1 + j).ccl;
                    }
                    kline.high = Math.max(kline.high, this.trendSource.get(numKLc * pkPreriod + 1 + j).high);
                    if (this.trendSource.get(numKLc * pkPreriod + 1 + j).low > 0)
                    {
                        kline.low = (kline.low == 0 ? this.trendSource.get(numKLc * pkPreriod + 1 + j).low : Math.min(kline.low, this.trendSource.get(numKLc * pkPreriod + 1 + j).low));
                    }
                    kline.volume = (long) (kline.volume + this.trendSource.get(numKLc * pkPreriod + 1 + j).volume);
                    kline.amount = (long) (kline.amount + this.trendSource.get(numKLc * pkPreriod + 1 + j).amount);
                }
                if (kline.low > 0)
                {
                    if (aggregatedKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)
                    {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(kline);
                    newKLineCount++;
                }
            }
        }
    }

    /**
     * 区分交易日
     * 合并K线
     *
     * @param PeriodType
     */
    private void regroupMinKLines(int PeriodType)
    {
        // Groups the history bars in klineData into the chosen period and stores them in
        // minKLines, then appends today's bars from aggregatedKLines. Grouping never crosses a
        // trading day, and each group holds at most tPeriod source bars.
        int tNumKLines = klineData.size();
        minKLines.clear();
        if (tNumKLines > 0)
        {
            // Bars per group by caller type: 10→4, 8 and 6→3, 11→2, any other type (here 9)→6.
            // These pair with the history requested per view: 3×1, 3×5, 6×5, 2×60 and 4×60
            // minutes.
            int tPeriod = 2;
            if (PeriodType == 10)
            {
                tPeriod = 4;
            } else if (PeriodType == 8 || PeriodType == 6)
            {
                tPeriod = 3;
            } else if (PeriodType == 11)
            {
                tPeriod = 2;
            } else
            {
                // 其余周期
                tPeriod = 6;
            }

            // The running sum starts as a copy of bar 0 with volume, amount and sell volume
            // zeroed, because the loop begins at index 0 and merges bar 0 again; without zeroing,
            // its volume would count twice.
            PbKLineRecord klineSum = new PbKLineRecord();
            klineSum.Copy(klineData.get(0));
            klineSum.volume = 0L;
            klineSum.amount = 0L;
            klineSum.volSell = 0.0;
            int count = 0;
            for (int tKNum = 0; tKNum < tNumKLines; tKNum++)
            {
                // A new group begins when the trading day changes or the group is full. Example
                // with tPeriod 3 and five bars on one day: bars 0–2 form one group, bars 3–4
                // another.
                if (PbKDateTools.same_trade_day(klineSum, klineData.get(tKNum), stockRecord) && count < tPeriod)
                {
                    //同一天
                    count++;
                    klineSum.date = klineData.get(tKNum).date;
                    klineSum.time = klineData.get(tKNum).time;
                    klineSum.close = klineData.get(tKNum).close;
                    klineSum.clearPrice = klineData.get(tKNum).clearPrice;
                    klineSum.ccl = klineData.get(tKNum).ccl;
                    klineSum.high = Math.max(klineSum.high, klineData.get(tKNum).high);
                    klineSum.low = Math.min(klineSum.low, klineData.get(tKNum).low);
                    klineSum.volume += klineData.get(tKNum).volume;
                    klineSum.volSell += klineData.get(tKNum).volSell;
                    klineSum.amount += klineData.get(tKNum).amount;
                    klineSum.raiseNum = klineData.get(tKNum).raiseNum;
                    klineSum.fallNum = klineData.get(tKNum).fallNum;
                } else
                {
                    minKLines.add(klineSum);
                    // A copy of the source record becomes the new running sum, so later merges
                    // leave the object in klineData unchanged.
                    klineSum = new PbKLineRecord();
                    klineSum.Copy(klineData.get(tKNum));
                    count = 1;
                }
                // The group still open at the last bar is stored as well.
                if (tKNum >= tNumKLines - 1)
                {
                    minKLines.add(klineSum);
                }
            }
        }
        // Today's bars are appended only if the last grouped bar ends before the first trend
        // point; with empty history the check is skipped and they are appended directly.
        int tNumPoints = minKLines.size();
        if (tNumPoints > 0)
        {
            if (trendSource == null)
            {
                return;
            }
            if (trendSource.size() <= 0)
            {
                return;
            }
            PbTrendRecord tRecord = trendSource.get(0);
            PbKLineRecord tLastRecord = minKLines.get(tNumPoints - 1);
            if (tLastRecord.date > tRecord.date)
            {
                return;
            } else if (tLastRecord.date == tRecord.date && tLastRecord.time >= tRecord.time * 100)
            {
                return;
            }
        }
        // Appending drops the oldest bar at the cap so minKLines stays within MAX_KLINE_NUM.
        for (int i = 0; i < aggregatedKLines.size(); i++)
        {
            if (minKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)
            {
                minKLines.remove(0);
            }
            minKLines.add(aggregatedKLines.get(i));
        }
    }

    /**
     * 日K线实时更新
     *
     * @param stockData
     * @param active
     */
    public void setOptionDataForKLine(PbStockRecord stockData, boolean active, ArrayList<PbKLineRecord> klineSource)
    {
        // Keeps the last daily bar in step with a quote. A quote with nothing set yet (last and
        // open both 0) is ignored, a newer trade date appends a bar from the quote's day totals,
        // the same date overwrites the last bar, and an older date changes nothing.
        if (active)
        {
            if (stockData == null)
            {
                return;
            }

            if (stockData.HQRecord == null)
            {
                // A missing quote record is replaced by an empty one, which then fails the
                // zero-price check and returns.
                stockData.HQRecord = new PbHQRecord();
            }
            if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)
            {
                //价格未更新过，不可用
                return;
            }
            int tNumPoints = klineSource.size(); // 个数
            // An empty list always takes the new bar.
            if (tNumPoints == 0 || stockData.HQRecord.nTradeDate > klineSource.get(tNumPoints - 1).date)
            {
                //超过最大限制，移除数组中一条
                if (tNumPoints >= PbKLineRecord.MAX_KLINE_NUM)
                {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    klineSource.remove(0);
                }

                // Create A New K-Line
                PbKLineRecord kline = new PbKLineRecord();
                kline.date = stockData.HQRecord.nTradeDate;
                kline.volume = (long) stockData.HQRecord.volume;
                kline.amount = (long) stockData.HQRecord.amount;
                kline.high = stockData.HQRecord.nHighPrice;
                kline.low = stockData.HQRecord.nLowPrice;
                kline.open = stockData.HQRecord.nOpenPrice;
                kline.close = stockData.HQRecord.nLastPrice;
                kline.ccl = stockData.HQRecord.dOpenInterest;
                klineSource.add(kline);
            } else if (stockData.HQRecord.nTradeDate == klineSource.get(tNumPoints - 1).date)
            {
                PbKLineRecord kline = klineSource.get(tNumPoints - 1);
                kline.volume = (long) stockData.HQRecord.volume; // 更新为总成交量，而不是根据分笔一笔笔累加
                kline.amount = (long) stockData.HQRecord.amount; // 更新为总成交额，而不是根据分笔一笔笔累加
                kline.ccl = stockData.HQRecord.dOpenInterest;

                //更新价格
                if (stockData.HQRecord.nHighPrice != 0)
                {
                    kline.high = stockData.HQRecord.nHighPrice;
                }
                // Zero high or low in the quote leaves the stored extreme in place, so an unfilled
                // field cannot zero the bar.
                if (stockData.HQRecord.nLowPrice != 0)
                {
                    kline.low = stockData.HQRecord.nLowPrice;
                }
                kline.close = stockData.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * 构造周K线
     */
    private void buildWeekKLines()
    {
        // Folds the daily bars in klineData into weekly bars in weekKLines. A week closes on a
        // Friday bar, on the last bar, or when the next bar falls in another week.
        int tNumKLines = klineData.size();
        weekKLines.clear();
        PbKLineRecord weekSum = null;
        for (int tKNum = 0; tKNum < tNumKLines; tKNum++)
        {
            PbKLineRecord klineRecord = klineData.get(tKNum);
            // With a full list, bars sharing the first bar's week are skipped: if bars 0–2 share a
            // week and bar 3 starts the next, processing begins at bar 3 with tKNum 3.
            if (tKNum == 0 && tNumKLines == PbKLineRecord.MAX_KLINE_NUM)
            {
                PbKLineRecord prior = klineRecord;
                klineRecord = klineData.get(tKNum + 1);
                while (PbKDateTools.same_week(prior.date, klineRecord.date) && tKNum < tNumKLines - 1)
                {
                    prior = klineData.get(tKNum);
                    klineRecord = klineData.get(tKNum + 1);
                    ++tKNum;
                }
            }
            // A bar outside the running week starts a new sum seeded with all of that bar's
            // values.
            if (weekSum == null ||
                    PbKDateTools.same_week(klineRecord.date, weekSum.date) == false)
            {
                weekSum = new PbKLineRecord();
                weekSum.open = klineRecord.open;
                weekSum.date = klineRecord.date;
                weekSum.high = klineRecord.high;
                weekSum.low = klineRecord.low;
                weekSum.close = klineRecord.close;
                weekSum.volume = klineRecord.volume;
                weekSum.amount = klineRecord.amount;
            }
            // On a Friday bar the week is emitted. If the sum's date is also a Friday, the sum
            // began at this bar, so it simply takes the bar's values; otherwise the bar is merged
            // into the sum.
            if (PbKDateTools.lon_weekday(klineRecord.date) == 5)
            {
                if (PbKDateTools.lon_weekday(weekSum.date) == 5)
                {
                    //如果该日为周五，该数据为周K线
                    weekSum.open = klineRecord.open;
                    //OpenPrice
                    weekSum.date = klineRecord.date;
                    weekSum.high = klineRecord.high;
                    weekSum.low = klineRecord.low;
                    weekSum.volume = klineRecord.volume;
                    weekSum.amount = klineRecord.amount;
                    //ClosePrice
                    weekSum.close = klineRecord.close;
                    weekKLines.add(weekSum);
                } else
                {
                    weekSum.volume += klineRecord.volume;
                    weekSum.amount += klineRecord.amount;
                    weekSum.date = klineRecord.date;
                    weekSum.close = klineRecord.close;
                    //Renew High/Low
                    if (weekSum.high < klineRecord.high)
                    {
                        weekSum.high = klineRecord.high;
                    }
                    if (weekSum.low > klineRecord.low)
                    {
                        weekSum.low = klineRecord.low;
                    }
                    weekKLines.add(weekSum);
                }
            } else
            {
                // Volume and amount are added only when the previous bar is in the same week,
                // because the first bar of a week was already counted when the sum was seeded.
                if (tKNum != 0 &&
                        PbKDateTools.same_week(klineRecord.date, klineData.get(tKNum - 1).date))
                {
                    weekSum.volume += klineRecord.volume;
                    weekSum.amount += klineRecord.amount;
                }
                //Renew High/Low
                if (weekSum.high < klineRecord.high)
                {
                    weekSum.high = klineRecord.high;
                }
                if (weekSum.low > klineRecord.low)
                {
                    weekSum.low = klineRecord.low;
                }
                // The last bar, or a bar followed by another week, closes the sum under its own
                // date and close.
                if (tKNum >= tNumKLines - 1 ||
                        PbKDateTools.same_week(klineRecord.date, klineData.get(tKNum + 1).date) == false)
                {
                    weekSum.date = klineRecord.date;
                    weekSum.close = klineRecord.close;
                    weekKLines.add(weekSum);
                }
            }
        }
    }

    /**
     * 周数据
     *
     * @param stockData
     * @param active
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockData, boolean active, ArrayList<PbKLineRecord> klineSource)
    {
        // Keeps the last weekly bar in step with a quote: a quote in the last bar's week and not
        // before it updates that bar, an older quote is ignored, and a quote from a later week
        // appends a new bar built from the quote's day totals.
        if (active && stockData != null)
        {
            if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)
            {
                //价格未更新过，不可用
                return;
            }
            int tNumPoints = klineSource.size(); // 个数
            // 判断是否是当前周的日期数据
            if (tNumPoints != 0)
            {
                int lastIndex = tNumPoints - 1;
                // Example: a last bar from a Wednesday with a Thursday quote of the same week
                // updates it; a quote from the following Monday fails both tests and appends a new
                // bar.
                if (stockData.HQRecord.nTradeDate <= klineSource.get(lastIndex).date
                        || PbKDateTools.same_week(stockData.HQRecord.nTradeDate, klineSource.get(lastIndex).date))
                {
                    if (stockData.HQRecord.nTradeDate >= klineSource.get(lastIndex).date
                            && PbKDateTools.same_week(stockData.HQRecord.nTradeDate, klineSource.get(lastIndex).date))
                    {
                        PbKLineRecord kline = klineSource.get(lastIndex);

                        // Weekly volume and amount grow by the tick's trade, once per updated quote.
                        if (stockData.HQRecord.bPriceOrVolumeUpdated)
                        {
                            stockData.HQRecord.bPriceOrVolumeUpdated = false;
                            kline.volume += (long) stockData.HQRecord.currentCJ;
                            kline.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ * stockData.Multiplier);
                        }
                        // Open interest and close always follow the quote; high and low move only
                        // outward, and a zero low is ignored.
                        kline.ccl = stockData.HQRecord.dOpenInterest;

                        // 更新高
                        if (kline.high < stockData.HQRecord.nHighPrice)
                        {
                            kline.high = stockData.HQRecord.nHighPrice;
                        }
                        // 更新低
                        if (kline.low > stockData.HQRecord.nLowPrice && stockData.HQRecord.nLowPrice > 0)
                        {
                            kline.low = stockData.HQRecord.nLowPrice;
                        }
                        kline.close = stockData.HQRecord.nLastPrice;
                        kline.date = stockData.HQRecord.nTradeDate;
                    }
                    return;
                }
            }

            //超过最大限制，移除数组中一条
            if (tNumPoints >= PbKLineRecord.MAX_KLINE_NUM)
            {
                // At the cap the oldest weekly bar is dropped before the new one is added.
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineSource.remove(0);
            }

            // Create A New K-Line
            PbKLineRecord kline = new PbKLineRecord();
            kline.date = stockData.HQRecord.nTradeDate;
            kline.volume = (long) stockData.HQRecord.volume;
            kline.amount = (long) stockData.HQRecord.amount;
            kline.high = stockData.HQRecord.nHighPrice;
            kline.low = stockData.HQRecord.nLowPrice;
            kline.open = stockData.HQRecord.nOpenPrice;
            kline.close = stockData.HQRecord.nLastPrice;
            kline.ccl = stockData.HQRecord.dOpenInterest;
            klineSource.add(kline);
        }
    }

    /**
     * 构造月K线
     */
    private void buildMonthKLines()
    {
        // Folds the daily bars in klineData into monthly bars in monthKLines. A month closes on
        // its calendar last day, on the last bar, or when the next bar is in another month. With a
        // full list, bars sharing the first bar's month are skipped, as for weeks.
        int tNumKLines = klineData.size();
        monthKLines.clear();
        PbKLineRecord monthSum = null;
        for (int tKNum = 0; tKNum < tNumKLines; tKNum++)
        {
            PbKLineRecord klineRecord = klineData.get(tKNum);
            if (tKNum == 0 && tNumKLines == PbKLineRecord.MAX_KLINE_NUM)
            {
                PbKLineRecord prior = klineRecord;
                klineRecord = klineData.get(tKNum + 1);
                while (PbKDateTools.same_month(prior.date, klineRecord.date) && tKNum < tNumKLines - 1)
                {
                    prior = klineData.get(tKNum);
                    klineRecord = klineData.get(tKNum + 1);
                    ++tKNum;
                }
            }
            // A bar outside the running month starts a new sum seeded with that bar's values.
            if (monthSum == null ||
                    PbKDateTools.same_month(klineRecord.date, monthSum.date) == false)
            {
                monthSum = new PbKLineRecord();
                monthSum.open = klineRecord.open;
                monthSum.date = klineRecord.date;
                monthSum.high = klineRecord.high;
                monthSum.low = klineRecord.low;
                monthSum.close = klineRecord.close;
                monthSum.volume = klineRecord.volume;
                monthSum.amount = klineRecord.amount;
            }

            /******************(1)获得当月信息**************/
            int month;
            int theDate = klineRecord.date;
            month = PbKDateTools.getMM(theDate);
            /******************(2)求和**********************/
            if (PbKDateTools.getDD(theDate) == PbKDateTools.lastday_of_month(theDate))
            {
                // On the month's last day, a sum dated this very day began at this bar and is
                // emitted as is; otherwise the bar is merged in and the month emitted.
                if (monthSum.date == klineRecord.date)
                {
                    monthKLines.add(monthSum);
                } else
                {
                    monthSum.volume += klineRecord.volume;
                    monthSum.amount += klineRecord.amount;
                    monthSum.date = klineRecord.date;
                    monthSum.close = klineRecord.close;
                    //Renew High/Low
                    if (monthSum.high < klineRecord.high)
                    {
                        monthSum.high = klineRecord.high;
                    }
                    if (monthSum.low > klineRecord.low)
                    {
                        monthSum.low = klineRecord.low;
                    }
                    monthKLines.add(monthSum);
                }
            } else
            {
                if (tKNum != 0 &&
                        month == PbKDateTools.getMM(klineData.get(tKNum - 1).date))
                {
                    monthSum.volume += klineRecord.volume;
                    monthSum.amount += klineRecord.amount;
                }
                //Renew High/Low
                if (monthSum.high < klineRecord.high)
                {
                    monthSum.high = klineRecord.high;
                }
                if (monthSum.low > klineRecord.low)
                {
                    monthSum.low = klineRecord.low;
                }
                // A following bar in the same month keeps the sum open; otherwise the bar's date
                // and close finish it and it is emitted.
                if (tKNum < tNumKLines - 1 &&
                        month == PbKDateTools.getMM(klineData.get(tKNum + 1).date))
                {
                    monthSum.volume += klineRecord.volume;
                    monthSum.amount += klineRecord.amount;
                } else
                {
                    monthSum.date = klineRecord.date;
                    monthSum.close = klineRecord.close;
                    monthKLines.add(monthSum);
                }
            }
        }
    }

    /**
     * 处理历史K线数据，加入数据源
     *
     * @param list
     */
    private void processHistoryKLines(ArrayList<PbKLineRecord> list)
    {
        // Prepends a page of older bars to the list the current view draws: daily-source views and
        // type 14 use klineData, weekly uses weekKLines, monthly uses monthKLines. The derived
        // minute views first convert the page with processHistoryMinutesKLine and then use
        // minKLines. Any other type ignores the page.
        ArrayList<PbKLineRecord> kline = null;
        if (viewType == 6)
        {
            kline = klineData;
        } else if (viewType == 8)
        {
            kline = klineData;
        } else if (viewType == 11)
        {
            kline = klineData;
        } else if (viewType == 3)
        {
            kline = klineData;
        } else if (viewType == 14)
        {
            kline = klineData;
        } else if (viewType == 4)
        {
            kline = weekKLines;
        } else if (viewType == 5)
        {
            kline = monthKLines;
        } else if (viewType == 7 || viewType == 9 ||
                viewType == 10 || viewType == 12 || viewType == 13)
        {
            list = PbContractDetailUtil.processHistoryMinutesKLine(list, viewType, stockRecord);
            kline = minKLines;
        } else
        {
            return;
        }
        prependKLines(list, kline);
    }

    /**
     * @param kLines         历史K线
     * @param currentKlines  当前K线
     * @function : 补齐K线
     */
    private void prependKLines(ArrayList<PbKLineRecord> kLines, ArrayList<PbKLineRecord> currentKlines)
    {
        // Inserts older bars at the front of the current list, newest first, until the list
        // reaches MAX_KLINE_NUM, then shifts the view's start index by the number inserted so the
        // bars on screen stay in place. A full list or an empty page changes nothing.
        if (kLines != null && kLines.size() > 0 && currentKlines != null)
        {
            int curKlineNum = currentKlines.size();
            if (curKlineNum >= PbKLineRecord.MAX_KLINE_NUM)
            {
                return;
            }
            int totalKlineNum = 0;
            int forIndex = kLines.size();
            // Walking the page backwards and inserting at index 0 keeps time order. Example: 100
            // bars and a page [a, b, c] where c matches the first bar: c is skipped, b then a are
            // inserted, and setStartIndexAdd(2) is called.
            for (int index = forIndex - 1; index >= 0; --index)
            {
                if (curKlineNum >= PbKLineRecord.MAX_KLINE_NUM)
                {
                    break;
                }
                if (curKlineNum > 0)
                {
                    // 与当前最早一条K线相同的跳过，其余则添加
                    if (kLines.get(index).date == currentKlines.get(0).date && kLines.get(index).time == currentKlines.get(0).time)
                    {
                        continue;
                    }
                }
                currentKlines.add(0, kLines.get(index));
                ++totalKlineNum;
                curKlineNum = currentKlines.size();
            }
            // 修改当前展示K线游标
            klineView.setStartIndexAdd(totalKlineNum);
        }
    }

    /**
     * 月K线
     *
     * @param stockData
     * @param active
     * @param klineSource
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockData, boolean active, ArrayList<PbKLineRecord> klineSource)
    {
        // Same rules as the weekly update with months in place of weeks: a quote in the last bar's
        // month and not before it updates that bar, an older one is ignored, and a later month
        // appends a bar from the quote's day totals.
        if (active)
        {
            if (stockData == null)
            {
                return;
            }

            if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)
            {
                //价格未更新过，不可用
                return;
            }
            int tNumPoints = klineSource.size(); // 个数
            // 判断是否是当前月的日期数据
            if (tNumPoints != 0)
            {
                int lastIndex = tNumPoints - 1;
                if (stockData.HQRecord.nTradeDate <= klineSource.get(lastIndex).date
                        || PbKDateTools.same_month(stockData.HQRecord.nTradeDate, klineSource.get(lastIndex).date))
                {
                    if (stockData.HQRecord.nTradeDate >= klineSource.get(lastIndex).date
                            && PbKDateTools.same_month(stockData.HQRecord.nTradeDate, klineSource.get(lastIndex).date))
                    {
                        PbKLineRecord kline = klineSource.get(lastIndex);
                        // Clearing bPriceOrVolumeUpdated on the record means another updater given
                        // the same record afterwards sees no new trade to add.
                        if (stockData.HQRecord.bPriceOrVolumeUpdated)
                        {
                            stockData.HQRecord.bPriceOrVolumeUpdated = false;
                            kline.volume += (long) stockData.HQRecord.currentCJ;
                            kline.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ * stockData.Multiplier);
                        }
                        kline.ccl = stockData.HQRecord.dOpenInterest;

                        // 更新高
                        if (kline.high < stockData.HQRecord.nHighPrice)
                        {
                            kline.high = stockData.HQRecord.nHighPrice;
                        }
                        // 更新低
                        if (kline.low > stockData.HQRecord.nLowPrice && stockData.HQRecord.nLowPrice > 0)
                        {
                            kline.low = stockData.HQRecord.nLowPrice;
                        }
                        kline.close = stockData.HQRecord.nLastPrice;
                        kline.date = stockData.HQRecord.nTradeDate;
                    }
                    return;
                }
            }

            //超过最大限制，移除数组中一条
            if (tNumPoints >= PbKLineRecord.MAX_KLINE_NUM)
            {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineSource.remove(0);
            }

            // Create A New K-Line
            PbKLineRecord kline = new PbKLineRecord();
            kline.date = stockData.HQRecord.nTradeDate;
            kline.volume = (long) stockData.HQRecord.volume;
            kline.amount = (long) stockData.HQRecord.amount;
            kline.high = stockData.HQRecord.nHighPrice;
            kline.low = stockData.HQRecord.nLowPrice;
            kline.open = stockData.HQRecord.nOpenPrice;
            kline.close = stockData.HQRecord.nLastPrice;
            kline.ccl = stockData.HQRecord.dOpenInterest;
            klineSource.add(kline);
        }
    }

    /**
     * @param stockData
     * @param active
     * @param klineSource 以下是分钟更新处理
     */
    public void setOptionDataForMinKLine(PbStockRecord stockData, boolean active, ArrayList<PbKLineRecord> klineSource)
    {
        // Live update for the derived minute periods (3, 15, 30, 120 and 240 minutes) on
        // minKLines. The quote's position in the session is turned into a bar index, then the last
        // bar is updated, or new bars are appended, filling skipped periods with flat bars.
        // mainHandler calls it only after both loads are done, so newKLineCount matches today's
        // built bars.
        if (active && stockData != null)
        {
            if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)
            {
                //价格未更新过，不可用
                return;
            }
            if (stockData.HQRecord == null)
                return;

            if (!stockData.HQRecord.bPriceOrVolumeUpdated)
                return;

            // The update flag is consumed before the session check, so a quote outside trading
            // time is used up without touching any bar.
            stockData.HQRecord.bPriceOrVolumeUpdated = false;

            if (!PbKDateTools.IsInTradeTime(stockData.HQRecord.nUpdateTime / 100000, stockData))
                return;

            // iPoint is the quote's minute position in the session, as computed by TimeToPoint.
            int iPoint = PbKDateTools.TimeToPoint(stockData.HQRecord.nUpdateTime / 1000, stockData);
            int tNumPoints = klineSource.size();        // maybe add a k line or just update the last one?
            int kLineViewCycle = getKLineViewCycle();
            int barIndex;
            int minutesPerBar = 3;                            // 多少分钟

            if (kLineViewCycle == 8)
            {
                // barIndex is the ceiling of iPoint/minutesPerBar minus 1. With 15-minute bars,
                // iPoint 31 gives 2 + 1 − 1 = 2, while iPoint 30 gives 2 + 0 − 1 = 1, so a quote
                // exactly at a boundary still belongs to the bar that ends there.
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 6)
            {
                minutesPerBar = 15;
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 9)
            {
                minutesPerBar = 30;
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 10)
            {
                minutesPerBar = 240;
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 11)
            {
                minutesPerBar = 120;
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else
            {
                // An unrecognised cycle maps every quote to bar 0, with minutesPerBar left at 3.
                barIndex = 0;
            }

            // Need to Create A New K-Line
            if (barIndex > newKLineCount - 1 || tNumPoints <= 0)
            {
                // Example with 15-minute bars: newKLineCount 2 and barIndex 4 add flat bars for i
                // = 2 and 3 timed at points 45 and 60, then a bar for i = 4 timed at point 75 from
                // the current price and trade. newKLineCount ends at 5.
                for (int i = newKLineCount; i <= barIndex; ++i)
                {
                    if (i == barIndex)
                    {
                        PbKLineRecord kline = new PbKLineRecord();
                        kline.date = stockData.HQRecord.nUpdateDate;
                        kline.volume = (long) stockData.HQRecord.currentCJ;
                        kline.amount = (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                        kline.high = stockData.HQRecord.nLastPrice;
                        kline.low = stockData.HQRecord.nLastPrice;
                        kline.open = stockData.HQRecord.nLastPrice;
                        kline.close = stockData.HQRecord.nLastPrice;
                        kline.time = PbKDateTools.PointToTime((barIndex + 1) * minutesPerBar, stockData) * 100;
                        kline.ccl = stockData.HQRecord.dOpenInterest;

                        if (klineSource.size() >= PbKLineRecord.MAX_KLINE_NUM)
                        {
                            klineSource.remove(0);
                        }
                        klineSource.add(kline);
                        newKLineCount++;
                    } else
                    {
                        // A skipped period repeats the previous bar's open as all four prices,
                        // with zero volume and the previous open interest.
                        if (klineSource.size() > 0)
                        {
                            PbKLineRecord kline = new PbKLineRecord();
                            kline.date = klineSource.get(klineSource.size() - 1).date;
                            kline.volume = 0L;
                            kline.amount = 0L;
                            kline.high = klineSource.get(klineSource.size() - 1).open;
                            kline.low = klineSource.get(klineSource.size() - 1).open;
                            kline.open = klineSource.get(klineSource.size() - 1).open;
                            kline.close = klineSource.get(klineSource.size() - 1).open;
                            kline.time = PbKDateTools.PointToTime((i + 1) * minutesPerBar, stockData) * 100;
                            kline.ccl = klineSource.get(klineSource.size() - 1).ccl;
                            if (klineSource.size() >= PbKLineRecord.MAX_KLINE_NUM)
                            {
                                klineSource.remove(0);
                            }
                            klineSource.add(kline);
                            newKLineCount++;
                        }
                    }
                }
                return;
            }
            // Need to Update Last K-Line
            if (barIndex == newKLineCount - 1 && tNumPoints > 0)
            {
                // The quote's trade is added to the last bar and its price widens high and low; a
                // bar index below newKLineCount − 1 matches neither branch and is ignored.
                PbKLineRecord kline = klineSource.get(tNumPoints - 1);
                kline.volume += (long) stockData.HQRecord.currentCJ;
                kline.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                if (kline.high < stockData.HQRecord.nLastPrice)
                {
                    kline.high = stockData.HQRecord.nLastPrice;
                }
                if (kline.low > stockData.HQRecord.nLastPrice)
                {
                    kline.low = stockData.HQRecord.nLastPrice;
                }
                kline.close = stockData.HQRecord.nLastPrice;
                kline.ccl = stockData.HQRecord.dOpenInterest;
                return;
            }
        }
    }

    /**
     * @param stockData
     * @param active
     * @param klineSource 以下是分钟更新处理
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockData, boolean active, ArrayList<PbKLineRecord> klineSource)
    {
        // Same live update as setOptionDataForMinKLine for the 1, 5 and 60 minute views, which
        // build on klineData. Cycle 7 uses 1-minute bars, cycle 4 five minutes and cycle 5 sixty;
        // any other cycle maps to bar 0.
        if (active && stockData != null)
        {
            if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0)
            {
                //价格未更新过，不可用
                return;
            }
            if (stockData.HQRecord == null)
                return;

            if (!stockData.HQRecord.bPriceOrVolumeUpdated)
            {
                return;
            }

            stockData.HQRecord.bPriceOrVolumeUpdated = false;

            if (!PbKDateTools.IsInTradeTime(stockData.HQRecord.nUpdateTime / 100000, stockData))
            {
                return;
            }

            int iPoint = PbKDateTools.TimeToPoint(stockData.HQRecord.nUpdateTime / 1000, stockData);
            int tNumPoints = klineSource.size();        // maybe add a k line or just update the last one?
            int kLineViewCycle = getKLineViewCycle();
            int barIndex;
            int minutesPerBar = 60;                            // 多少分钟

            if (kLineViewCycle == 7)
            {
                // For 1-minute bars the index is iPoint − 1, so iPoint 1 is bar 0. With 60-minute
                // bars iPoint 61 gives 1 + 1 − 1 = 1.
                barIndex = iPoint / 1 - 1;
                minutesPerBar = 1;
            } else if (getKLineViewCycle() == 4)
            {
                minutesPerBar = 5;
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 5)
            {
                // minutesPerBar keeps its default of 60, so this is the 60-minute cycle.
                barIndex = iPoint / minutesPerBar + (iPoint % minutesPerBar == 0 ? 0 : 1) - 1;
            } else
            {
                barIndex = 0;
                minutesPerBar = 1;
            }

            // Need to Create A New K-Line
            if (barIndex > newKLineCount - 1 || tNumPoints <= 0)
            {
                // Gap filling and the new bar follow the same rules as in the derived-period
                // updater.
                for (int i = newKLineCount; i <= barIndex; ++i)
                {
                    if (i == barIndex)
                    {
                        PbKLineRecord kline = new PbKLineRecord();
                        kline.date = stockData.HQRecord.nUpdateDate;
                        kline.volume = (long) stockData.HQRecord.currentCJ;
                        kline.amount = (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                        kline.high = stockData.HQRecord.nLastPrice;
                        kline.low = stockData.HQRecord.nLastPrice;
                        kline.open = stockData.HQRecord.nLastPrice;
                        kline.close = stockData.HQRecord.nLastPrice;
                        kline.time = PbKDateTools.PointToTime((barIndex + 1) * minutesPerBar, stockData) * 100;
                        kline.ccl = stockData.HQRecord.dOpenInterest;

                        if (klineSource.size() >= PbKLineRecord.MAX_KLINE_NUM)
                        {
                            klineSource.remove(0);
                        }
                        klineSource.add(kline);
                        newKLineCount++;
                    } else
                    {
                        if (klineSource.size() > 0)
                        {
                            PbKLineRecord kline = new PbKLineRecord();
                            kline.date = klineSource.get(klineSource.size() - 1).date;
                            kline.volume = 0L;
                            kline.amount = 0L;
                            kline.high = klineSource.get(klineSource.size() - 1).open;
                            kline.low = klineSource.get(klineSource.size() - 1).open;
                            kline.open = klineSource.get(klineSource.size() - 1).open;
                            kline.close = klineSource.get(klineSource.size() - 1).open;
                            kline.time = PbKDateTools.PointToTime((i + 1) * minutesPerBar, stockData) * 100;
                            kline.ccl = klineSource.get(klineSource.size() - 1).ccl;
                            if (klineSource.size() >= PbKLineRecord.MAX_KLINE_NUM)
                            {
                                klineSource.remove(0);
                            }
                            klineSource.add(kline);
                            newKLineCount++;
                        }
                    }
                }
                return;
            }
            // Need to Update Last K-Line
            if (barIndex == newKLineCount - 1 && tNumPoints > 0)
            {
                PbKLineRecord kline = klineSource.get(tNumPoints - 1);

                kline.volume += (long) stockData.HQRecord.currentCJ;
                kline.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                if (kline.high < stockData.HQRecord.nLastPrice)
                {
                    kline.high = stockData.HQRecord.nLastPrice;
                }
                if (kline.low > stockData.HQRecord.nLastPrice)
                {
                    kline.low = stockData.HQRecord.nLastPrice;
                }
                kline.close = stockData.HQRecord.nLastPrice;
                kline.ccl = stockData.HQRecord.dOpenInterest;
                return;
            }
        }
    }

    /**
     * 获取当前K线View的Cycle
     *
     * @return: 当前周期
     */
    public int getKLineViewCycle()
    {
        // With no K-line view yet, cycle 1 is returned, so the live minute updaters fall into
        // their unrecognised-cycle branch.
        if (klineView != null)
        {
            return klineView.GetCycle();
        }
        return 1;
    }

    /**
     * 获取K线View 长按状态 控制滑动方向
     *
     * @return: 控制滑动方向
     */
    public boolean getKLineViewPopFlag()
    {
        // Reports whether the K-line crosshair is open; false when no K-line view exists.
        if (klineView != null)
        {
            return klineView.mPopinfoFlag;
        }
        return false;
    }

    /**
     * clearDetailScreen
     */
    public void clearDetailScreen()
    {
        // Asks PbGlobalData to reset its four landscape K-line arrays and redraws the K-line view,
        // if one exists, with updateAllData(false).
        if (viewType != 2 || viewType != 20)
        {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            if (null != klineView)
            {
                klineView.updateAllData(false);
            }
        }
    }

    /**
     * RessetKLineParam
     */
    public void resetKLineParam()
    {
        // Resets the K-line view's display parameters when the view exists; without one nothing
        // happens.
        if (klineView != null)
        {
            klineView.resetKLineParam();
        }
    }


    /**
     * AddDealRecord
     *
     * @param stockData
     * @param active
     */
    public void setOptionDataForTDetail(PbStockRecord stockData, boolean active)
    {
        // Appends one tick built from the option record's time, trade size and last price, with
        // the direction from stockData. It is added only if later than the last tick and with a
        // positive size. At 12 ticks the oldest is removed first, so the list stays at 12.
        if (active)
        {
            PbDealRecord tickItem = new PbDealRecord();
            tickItem.time = stockRecord.HQRecord.nUpdateTime / 1000;
            tickItem.volume = stockRecord.HQRecord.currentCJ;

            int tNumTicks = dealData.size();
            if (tNumTicks == 0 || tickItem.time > dealData.get(tNumTicks - 1).time)
            {
                if (tickItem.volume > 0)
                {
                    tickItem.now = stockRecord.HQRecord.nLastPrice;
                    tickItem.inoutflag = (byte) stockData.HQRecord.nTradeDirect;
                    if (tNumTicks >= 12)
                    {
                        dealData.remove(0);
                    }
                    dealData.add(tickItem);
                }
            }
        }
    }

    /**
     * updateTimeData
     *
     * @param stockData
     * @param active
     */
    public void setOptionDataForTLine(PbStockRecord stockData, boolean active)
    {
        // Adds the quote to today's trend in landTrendData: a quote with the same minute as the
        // last point merges into it, a later one is appended unless more than 1500 points exist,
        // and an earlier one is dropped.
        if (active)
        {
            PbTrendRecord tPoint = new PbTrendRecord();
            // Dividing by 100000 gives the same four-digit clock value the header shows, so quotes
            // within one minute share a time.
            tPoint.time = stockData.HQRecord.nUpdateTime / 100000;
            tPoint.volume = stockData.HQRecord.currentCJ;
            tPoint.now = stockData.HQRecord.nLastPrice;

            //the date
            tPoint.date = stockData.HQRecord.nTradeDate;

            //持仓量
            tPoint.ccl = stockData.HQRecord.dOpenInterest;

            int tAverage;
            // 当前品种为指数，直接取均价
            if (PbDataTools.isStockIndex(stockData.MarketID, stockData.GroupFlag))
            {
                // For an index the quote's own average price is used.
                tAverage = stockData.HQRecord.nAveragePrice;
                tPoint.average = tAverage;
            } else
            {
                if (stockData.HQRecord.volume == 0 || stockRecord.Multiplier == 0)
                {
                    tAverage = 0;
                } else
                {
                    // Otherwise the average is amount × PriceRate / volume / Multiplier; for
                    // example amount 20000, PriceRate 100, volume 10 and Multiplier 10 give 20000.
                    // A zero volume or multiplier gives 0.
                    tAverage = (int) (stockData.HQRecord.amount * stockRecord.PriceRate / stockData.HQRecord.volume / stockRecord.Multiplier);
                }
                if (tAverage != 0)
                {
                    tPoint.average = tAverage;
                } else if (landTrendData.size() > 1)
                {
                    // A zero average falls back to the last stored point's average when more than
                    // one point exists, or else to the current price, so the average line has no
                    // gap at zero.
                    tPoint.average = landTrendData.get(landTrendData.size() - 1).average;
                } else
                {
                    tPoint.average = tPoint.now;
                }
            }
            int tNumPoints = landTrendData.size();
            // The inner test passes only when both times are equal: the last point takes the new
            // price and open interest and adds the trade volume, without growing the list.
            if (tNumPoints == 0 || tPoint.time >= landTrendData.get(landTrendData.size() - 1).time)
            {
                if (tNumPoints != 0 && tPoint.time <= landTrendData.get(landTrendData.size() - 1).time)
                {
                    // PointTime <= LastPointTime than Update Last Point(For Sync of Detail Data)
                    PbTrendRecord tRecord = landTrendData.get(landTrendData.size() - 1);
                    tRecord.volume += tPoint.volume;
                    tRecord.time = tPoint.time;
                    tRecord.now = tPoint.now;
                    tRecord.ccl = tPoint.ccl;
                    return;
                }
                if (tNumPoints > 1500)
                {
                    return;
                }
                landTrendData.add(tPoint);
            }
        }
    }

    /**
     * 添加标的分时数据
     *
     * @param stockData
     * @param active
     */
    public void setStockDataForTLine(PbStockRecord stockData, boolean active)
    {
        // Same merge-or-append rule as setOptionDataForTLine for the underlying's trend in
        // stockTrendData, storing only time, trade volume and price.
        if (active)
        {
            PbTrendRecord tPoint = new PbTrendRecord();
            tPoint.time = stockData.HQRecord.nUpdateTime / 100000;
            tPoint.volume = stockData.HQRecord.currentCJ;
            tPoint.now = stockData.HQRecord.nLastPrice;
            int tNumPoints = stockTrendData.size();

            if (tNumPoints <= 0 || tPoint.time >= stockTrendData.get(stockTrendData.size() - 1).time)
            {
                if (!(tNumPoints != 0 && tPoint.time <= stockTrendData.get(stockTrendData.size() - 1).time))
                {
                    if (tNumPoints > 1500)
                    {
                        return;
                    }
                    stockTrendData.add(tPoint);
                } else
                {
                    // PointTime <= LastPointTime than Update Last Point(For Sync of Detail Data)
                    PbTrendRecord tRecord = stockTrendData.get(stockTrendData.size() - 1);
                    tRecord.volume += tPoint.volume;
                    tRecord.time = tPoint.time;
                    tRecord.now = tPoint.now;
                }
            }
        }
    }

    /**
     * 计算手机两手指的实时距离
     *
     * @param event
     * @return 手机两手指的实时距离
     */
    private float fingerSpan(MotionEvent event)
    {
        // Distance between pointers 0 and 1. For example, offsets of 30 and 40 give 50. Asking for
        // pointer 1 when only one is down throws IllegalArgumentException, and the result is then
        // 0.
        try
        {
            float d = 0;
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            d = (float) Math.sqrt(y * y + x * x);
            return d;
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 更新信息框信息
     *
     * @param enable
     */
    private  void updateInfoPanel(boolean enable)
    {
        // Fills the info panel for the crosshair position and shows it in place of the header;
        // with false, it shows the header and hides both panels. Any missing data or out-of-range
        // index returns early, leaving the header hidden.
        if (enable)
        {
            bigTitleLayout.setVisibility(View.GONE);
            if (viewType == 2 || viewType == 20)
            {
                // The trend panel shows the price, average, change against the base price, volume
                // and the short date with time of the selected point.
                ArrayList<PbTrendRecord> dataArray = trendLineView.getCurrentTrendArray();
                if (dataArray == null)
                {
                    return;
                }
                int selectIndex = trendLineView.getCurrentSelectIndex();
                if (selectIndex < 0 || selectIndex >= dataArray.size())
                {
                    return;
                }
                PbTrendRecord record = dataArray.get(selectIndex);
                String nowStr = PbViewTools.getStringByPrice(record.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                bigPriceText.setTextColor(PbViewTools.getColor(record.now, stockRecord.HQRecord.nLastClear));
                bigPriceText.setText(nowStr);
                // An average of 0 or below is replaced in the stored point itself: by the nearest
                // earlier positive average, or by the point's own price when none exists.
                if (dataArray.get(0).average <= 0 && selectIndex == 0)
                {
                    record.average = record.now;
                }
                if (record.average <= 0 && selectIndex > 0)
                {
                    for (int i = selectIndex - 1; i >= 0; i--)
                    {
                        if (dataArray.get(i).average > 0)
                        {
                            record.average = dataArray.get(i).average;
                            break;
                        }
                        if (i == 0 && dataArray.get(0).average <= 0)
                        {
                            record.average = record.now;
                        }
                    }
                }

                String avgStr = PbViewTools.getStringByPrice(record.average, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                bigAvgPriceText.setTextColor(PbViewTools.getColor(record.average, stockRecord.HQRecord.nLastClear));
                bigAvgPriceText.setText(avgStr);

                // The change is the price minus PbDataTools.getLastBasePrice, prefixed with "+"
                // when positive, and coloured against the same base.
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                String ZDPrice = PbViewTools.getZDF(record.now - basePrice, basePrice, 1, true, true);
                String str = "";
                if (record.now - basePrice > 0)
                {
                    str += "+" + ZDPrice;
                } else
                {
                    str += ZDPrice;
                }
                bigChangeAmountText.setTextColor(PbViewTools.getColor(record.now, basePrice));
                bigChangeAmountText.setText(str);
                String volString = PbViewTools.getStringByVolume((long) record.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                bigVolumeText.setTextColor(Color.BLACK);
                bigVolumeText.setText(volString);
                String dateStr = PbSTD.getDateSringyyyymmdd(record.date);
                // Only the last four characters of the date string are kept before the time is
                // appended.
                if (dateStr.length() >= 4)
                {
                    dateStr = dateStr.substring(dateStr.length() - 4, dateStr.length());
                }
                String timeStr = PbSTD.getTimeSringhhmm(record.time);
                timeStr = dateStr + " " + timeStr;
                bigTimeText.setText(timeStr);
                klinePopLayout.setVisibility(View.GONE);
                trendPopLayout.setVisibility(View.VISIBLE);
            } else
            {
                // The K-line panel reads the view's own bar list and selected index, not the
                // fragment's lists.
                ArrayList<PbKLineRecord> dataArray = klineView.getKLineData();
                int selectIndex = klineView.getCurrentSelectIndex();
                if (dataArray == null || selectIndex < 0)
                {
                    return;
                }
                if (selectIndex >= dataArray.size())
                {
                    return;
                }
                PbKLineRecord kline = (PbKLineRecord) dataArray.get(selectIndex);

                if (kline == null)
                {
                    return;
                }

                // Prices are coloured against a base taken from the previous bar; the first bar
                // uses itself.
                PbKLineRecord preKline = kline;
                if (selectIndex > 0)
                {
                    preKline = dataArray.get(selectIndex - 1);
                }
                int basePrice = PbDataTools.getLastBasePriceWithPreKLine(stockRecord, preKline);
                String openPrice = PbViewTools.getStringByPrice(kline.open, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                klineOpenText.setTextColor(PbViewTools.getColor(kline.open, basePrice));
                klineOpenText.setText(openPrice);
                String highPrice = PbViewTools.getStringByPrice(kline.high, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                klineHighText.setTextColor(PbViewTools.getColor(kline.high, basePrice));
                klineHighText.setText(highPrice);
                String cjlStr = PbViewTools.getStringByVolume(kline.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                klineVolumeText.setTextColor(Color.BLACK);
                klineVolumeText.setText(cjlStr);
                String settlePriceStr = PbViewTools.getStringByPrice(kline.clearPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                klineSettleText.setTextColor(PbViewTools.getColor(kline.clearPrice, basePrice));
                klineSettleText.setText(settlePriceStr);
                String lowStr = PbViewTools.getStringByPrice(kline.low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                klineLowText.setTextColor(PbViewTools.getColor(kline.low, basePrice));
                klineLowText.setText(lowStr);
                String cclStr = PbViewTools.getStringByVolume((long) (kline.ccl), stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                klineOpenInterestText.setTextColor(Color.BLACK);
                klineOpenInterestText.setText(cclStr);

                // 涨跌值
                String ZDStr = null;
                // On cycle 1, the daily charts, the last bar takes change and change-percent from
                // the live quote fields; all other bars compute them from close minus base, with
                // "+" when positive.
                if (klineView.GetCycle() == 1)
                {
                    // 日K线最后一根取实时行情
                    if (selectIndex == dataArray.size() - 1)
                    {
                        ZDStr = PbViewTools.getStringByFieldID(stockRecord, 32);
                    } else
                    {
                        ZDStr = PbViewTools.getStringByPrice(kline.close - basePrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        if (kline.close - basePrice > 0)
                        {
                            ZDStr = "+" + ZDStr;
                        }
                    }
                } else
                {
                    ZDStr = PbViewTools.getStringByPrice(kline.close - basePrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    if (kline.close - basePrice > 0)
                    {
                        ZDStr = "+" + ZDStr;
                    }
                }
                klineChangeText.setTextColor(PbViewTools.getColor(kline.close, basePrice));
                klineChangeText.setText(ZDStr);

                // 涨跌幅
                String ZDFStr = null;
                if (klineView.GetCycle() == 1)
                {
                    if (selectIndex == dataArray.size() - 1)
                    {
                        ZDFStr = PbViewTools.getStringByFieldID(stockRecord, 24);
                    } else
                    {
                        ZDFStr = PbViewTools.getZDF(kline.close - basePrice, basePrice, 1, true, true);
                        if (kline.close - basePrice > 0)
                        {
                            ZDFStr = "+" + ZDFStr;
                        }
                    }
                } else
                {
                    ZDFStr = PbViewTools.getZDF(kline.close - basePrice, basePrice, 1, true, true);
                    if (kline.close - basePrice > 0)
                    {
                        ZDFStr = "+" + ZDFStr;
                    }
                }
                klineChangePctText.setTextColor(PbViewTools.getColor(kline.close, basePrice));
                klineChangePctText.setText(ZDFStr);
                String closeStr = PbViewTools.getStringByPrice(kline.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                klineCloseText.setTextColor(PbViewTools.getColor(kline.close, basePrice));
                klineCloseText.setText(closeStr);
                String dateStr = "";
                // Daily, weekly and monthly cycles show the full date; minute cycles show the last
                // four date characters plus the bar time divided by 100, undoing the ×100 scale of
                // bar times.
                if (klineView.GetCycle() == 1 || klineView.GetCycle() == 2 || klineView.GetCycle() == 3)
                {
                    dateStr = PbSTD.getDateSringyyyymmdd((dataArray.get(selectIndex)).date);
                } else
                {
                    dateStr = PbSTD.getDateSringyyyymmdd((dataArray.get(selectIndex)).date);
                    if (dateStr.length() >= 4)
                    {
                        dateStr = dateStr.substring(dateStr.length() - 4,
                                dateStr.length());
                    }
                    dateStr = dateStr
                            + " "
                            + PbSTD.getTimeSringhhmm((dataArray
                            .get(selectIndex)).time / 100);
                }

                klineTimeText.setText(dateStr);
                klinePopLayout.setVisibility(View.VISIBLE);
                trendPopLayout.setVisibility(View.GONE);
            }
        } else
        {
            bigTitleLayout.setVisibility(View.VISIBLE);
            klinePopLayout.setVisibility(View.GONE);
            trendPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gesture callbacks for the chart container, fed from onTouch outside pinches. Each reads
     * viewType when it runs to pick the trend or K-line view.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * A long press opens the crosshair on the current chart, and the info panel follows the
         * view's mPopinfoFlag.
         */
        @Override
        public void onLongPress(MotionEvent e)
        {
            if (viewType == 2 || viewType == 20)
            {
                // 分时走势,五日走势
                trendLineView.setTrendLineTop(chartContainer.getTop());
                trendLineView.onLongPressLine(e);
                if (trendLineView.mPopinfoFlag)
                {
                    updateInfoPanel(true);
                } else
                {
                    updateInfoPanel(false);
                }
            } else if (viewType == 14 || viewType == 3
                    || viewType == 4 || viewType == 5
                    || viewType == 6 || viewType == 7
                    || viewType == 8 || viewType == 9
                    || viewType == 10 || viewType == 11
                    || viewType == 12 || viewType == 13)
            {
                // K线图
                klineView.setKLineTop(chartContainer.getTop());
                klineView.onLongPressLine(e);
                if (klineView.mPopinfoFlag)
                {
                    updateInfoPanel(true);
                } else
                {
                    updateInfoPanel(false);
                }
            }
        }

        /**
         * With the crosshair open, a horizontal scroll drags it and returns true. Otherwise, at
         * the left edge with no page pending, the scroll requests older history with the same
         * value per view type as the first load; type 14 pages the underlying. Anywhere else the
         * chart scrolls.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY)
        {
            if (viewType == 14 || viewType == 3
                    || viewType == 4 || viewType == 5
                    || viewType == 6 || viewType == 7
                    || viewType == 8 || viewType == 9
                    || viewType == 10 || viewType == 11
                    || viewType == 12 || viewType == 13)
            {
                // K线图
                klineView.setKLineTop(chartContainer.getTop());
                if (klineView.mPopinfoFlag)
                {
                    // A purely vertical scroll leaves the crosshair where it is but still consumes
                    // the event.
                    if (distanceX > 0 || distanceX < 0)
                    {
                        klineView.onMoveLine(e2);
                    }
                    return true;
                }
                // 滑到最左端且未在请求时加载更早的历史K线
                if (klineView.mbKLineInFirst
                        && !klineView.mbKLineRequesting)
                {
                    // The paging request replaces the scroll: the chart does not move while older
                    // bars are being fetched.
                    switch (viewType)
                    {
                        case 3:
                            requestKLineHistory(0);
                            break;
                        case 4:
                            requestKLineHistory(5);
                            break;
                        case 5:
                            requestKLineHistory(6);
                            break;
                        case 14:
                            requestContractKLineHistory(0);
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
                        default:
                            break;
                    }
                } else
                {
                    klineView.onScrollLine(e2.getY(), distanceX, distanceY);
                }
                if (klineView.mPopinfoFlag)
                {
                    updateInfoPanel(true);
                } else
                {
                    updateInfoPanel(false);
                }
            }
            // Returns false for non-crosshair scrolls even when the chart moved.
            return false;
        }

        /**
         * Returning false means the detector's result for ACTION_DOWN is false, so the container's
         * clickable handling consumes the down event instead.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        /**
         * A tap goes to the current chart's onTouchLine, and the info panel follows whether that
         * leaves the crosshair open.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if (viewType == 14 || viewType == 3
                    || viewType == 4 || viewType == 5
                    || viewType == 6 || viewType == 7
                    || viewType == 8 || viewType == 9
                    || viewType == 10 || viewType == 11
                    || viewType == 12 || viewType == 13)
            {
                klineView.setKLineTop(chartContainer.getTop());
                klineView.onTouchLine(e);
                if (klineView.mPopinfoFlag)
                {
                    updateInfoPanel(true);
                } else
                {
                    updateInfoPanel(false);
                }
            } else if (viewType == 2 || viewType == 20)
            {
                trendLineView.setTrendLineTop(chartContainer.getTop());
                trendLineView.onTouchLine(e);
                if (trendLineView.mPopinfoFlag)
                {
                    updateInfoPanel(true);
                } else
                {
                    updateInfoPanel(false);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY)
        {
            return false;
        }

        /**
         * A double tap leaves the screen with the same result code and "viewtype" extra as the
         * close icon.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            mActivity.setResult(1, intent);
            mActivity.finish();
            return super.onDoubleTap(e);
        }
    }

    //K线popwindow点击回调
    PbMoreKLinePopWindow.PopWindowCallBack morePopCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {
        // Applies a popup choice: the label goes on the period button and the view type comes from
        // klinePeriods at the same position. From a trend chart the K-line view has to be swapped
        // in; from a K-line chart the same klineView is already shown.
        @Override
        public void popwindowdo(int position)
        {
            klinePeriodButton.setText(klinePeriodLabels[position]);
            if (viewType != 1 && viewType != 2 && viewType != 20)
            {
                changeViewType(klinePeriods[position], false);
            } else
            {
                changeViewType(klinePeriods[position], true);
            }
        }
    };

    /**
     * Receives request replies (1000) and pushes (1002); 1001, 1003 and 1004 are dropped. Each
     * reply is routed by comparing its request number with the mRequestCode slots together with
     * its function number.
     */
    PbHandler mainHandler = new PbHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Messages go on only when the base class's preHandleMessage returns true.
            if (!preHandleMessage(msg))
            {
                return;
            }

            switch (msg.what)
            {
                // A reply bundle carries the module and reserve ids, the request number, the
                // function number and the parsed JSON under "jData"; without a bundle the message
                // is dropped.
                case 1000:
                {
                    Bundle bundle = msg.getData();
                    if (null == bundle)
                    {
                        return;
                    }
                    int moduleID = bundle.getInt("moduleId");
                    int reservID = bundle.getInt("reservId");
                    int requestCode = bundle.getInt("requestNO");
                    int functionNO = bundle.getInt("functionNO");
                    JSONObject responseValue = (JSONObject) bundle.getSerializable("jData");

                    // Trend reply for the option (slot 0, function 11). It refreshes landTrendData
                    // and trendSource, then either redraws a trend chart or builds today's minute
                    // bars for the current K-line period.
                    if (mRequestCode[0] == requestCode && functionNO == 11)
                    {
                        // 分时走势
                        ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(responseValue, stockRecord);
                        if (tempArray != null)
                        {
                            landTrendData.clear();
                            landTrendData.addAll(tempArray);
                            trendSource.clear();
                            trendSource.addAll(tempArray);
                            // Point 1 in trendSource is replaced by a copy before merging, so the
                            // object in landTrendData keeps its own values; the merge folds point
                            // 0's open, extremes, volume and amount into point 1, which the bar
                            // builders treat as the first minute.
                            if (trendSource.size() > 1)
                            {
                                PbTrendRecord firstTrendRecord = trendSource.get(0);
                                PbTrendRecord secondTrendRecord = new PbTrendRecord();
                                secondTrendRecord.Copy(trendSource.get(1));
                                trendSource.set(1, secondTrendRecord);
                                secondTrendRecord.open = firstTrendRecord.open;
                                secondTrendRecord.high = Math.max(firstTrendRecord.high, secondTrendRecord.high);
                                secondTrendRecord.low = Math.min(firstTrendRecord.low, secondTrendRecord.low);
                                secondTrendRecord.volume = (long) (firstTrendRecord.volume + secondTrendRecord.volume);
                                secondTrendRecord.amount = (long) (firstTrendRecord.amount + secondTrendRecord.amount);
                            }
                        }
                        // On the trend chart the reply only redraws, using the update flag chosen
                        // in initView.
                        if (viewType == 2)
                        {
                            trendLineView.updateData(stockRecord, contractRecord);
                            trendLineView.updateAllView(updateFlag);
                            return;
                        }
                        // On the five-day chart, today's trend becomes entry 0 of a fresh
                        // fiveDayTrendData, and the earlier-day chain starts from there.
                        if (viewType == 20)
                        {
                            fiveDayTrendData.clear();
                            ArrayList<PbTrendRecord> dayTrend = new ArrayList<PbTrendRecord>(landTrendData.size());
                            dayTrend.addAll(landTrendData);
                            fiveDayTrendData.add(dayTrend);
                            requestFiveDayTrend();
                            trendLineView.updateData(stockRecord, contractRecord);
                            trendLineView.updateAllView(updateFlag);
                            return;
                        }
                        // Minute views build today's bars from this reply. The 1, 5 and 60 minute
                        // builders extend klineData directly, while the others build
                        // aggregatedKLines and regroup history into minKLines under the caller
                        // type that regroupMinKLines maps to its group size.
                        if (viewType == 6)
                        {
                            buildOneMinKLines();
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 8)
                        {
                            build5MinKLines();
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 11)
                        {
                            build60MinKLines();
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 7)
                        {
                            // 3分钟图
                            buildPeriodKLines(3);
                            regroupMinKLines(8);
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 9)
                        {
                            // 15分钟图
                            buildPeriodKLines(15);
                            regroupMinKLines(6);
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 10)
                        {
                            // 30分钟图
                            buildPeriodKLines(30);
                            regroupMinKLines(9);
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 12)
                        {
                            // 120分钟图
                            buildPeriodKLines(120);
                            regroupMinKLines(11);
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        } else if (viewType == 13)
                        {
                            // 240分钟图
                            buildPeriodKLines(240);
                            regroupMinKLines(10);
                            loadedFlags |= MINUTE_KLINE_LOADED_FLAG;
                        }
                        // The trend request for minute views is sent only from the K-line reply,
                        // so both parts are present when drawing here.
                        if (klineView != null)
                        {
                            if (needResetKLine)
                            {
                                klineView.resetKLineParam();
                                needResetKLine = false;
                            }
                            klineView.updateData(stockRecord);
                            klineView.updateAllData(false);
                        }
                    } else if (mRequestCode[5] == requestCode && functionNO == 11)
                    {
                        // Earlier-day trend reply (slot 5), used only while the five-day chart is
                        // shown. A null parse is stored as an empty day, which stops the chain
                        // because requestFiveDayTrend finds nothing to anchor on.
                        if (viewType == 20)
                        {
                            ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(responseValue, stockRecord);
                            if (tempArray == null)
                            {
                                tempArray = new ArrayList<PbTrendRecord>();
                            }
                            fiveDayTrendData.add(tempArray);
                            // The chain asks for one day at a time until five days, today
                            // included, are stored.
                            if (fiveDayTrendData.size() < 5)
                            {
                                requestFiveDayTrend();
                            }
                            trendLineView.updateData(stockRecord, contractRecord);
                            trendLineView.updateAllView(updateFlag);
                        }
                    } else if (mRequestCode[2] == requestCode && functionNO == 13)
                    {
                        // K线数据
                        if (viewType != 2 && viewType != 1 && viewType != 20)
                        {
                            // K-line reply (slot 2, function 13) for any non-trend chart. The bars
                            // replace klineData and set the K-line bit even when parsing gives
                            // null, in which case the old bars stay.
                            PbLog.e(LOG_TAG, "mViewType" + viewType);
                            ArrayList<PbKLineRecord> kLineRecords = PbHQDataManager.getInstance().parseHQKLineData(responseValue);
                            if (kLineRecords != null)
                            {
                                klineData.clear();
                                klineData.addAll(kLineRecords);
                            }
                            loadedFlags |= KLINE_LOADED_FLAG;
                            // Views built partly from today's trend request it now, so the overlap
                            // checks run against history that is already loaded. Daily views merge
                            // the live quote at once, and weekly and monthly views also replace
                            // their own lists with the reply.
                            if (viewType == 6 || viewType == 8 || viewType == 11)
                            {
                                requestTrendData();
                            } else if (viewType == 3)
                            {
                                setOptionDataForKLine(stockRecord, true, klineData);
                            } else if (viewType == 14)
                            {
                                setOptionDataForKLine(contractRecord, true, klineData);
                            } else if (viewType == 4)
                            {
                                if (kLineRecords != null)
                                {
                                    weekKLines.clear();
                                    weekKLines.addAll(kLineRecords);
                                }
                                setOptionDataForWeekKLine(stockRecord, true, weekKLines);
                            } else if (viewType == 5)
                            {
                                if (kLineRecords != null)
                                {
                                    monthKLines.clear();
                                    monthKLines.addAll(kLineRecords);
                                }
                                setOptionDataForMonthKLine(stockRecord, true, monthKLines);
                            } else if (viewType == 7 || viewType == 9 ||
                                    viewType == 10 || viewType == 12 || viewType == 13)
                            {
                                requestTrendData();
                            }

                            // Minute views draw once both bits are set (0x01 then 0x10 gives
                            // 0x11); daily, weekly and monthly draw right away.
                            if (((loadedFlags & ALL_KLINE_LOADED_FLAGS) == ALL_KLINE_LOADED_FLAGS || viewType == 3 ||
                                    viewType == 4 || viewType == 5) && klineView != null)
                            {
                                if (needResetKLine)
                                {
                                    klineView.resetKLineParam();
                                    needResetKLine = false;
                                }
                                klineView.updateData(stockRecord);
                                klineView.updateAllData(false);
                            }

                            // This block clears the paging flag and draws once loading is complete
                            // or for type 14. For the option it always resets the view's
                            // parameters; for type 14 it resets only when needResetKLine is
                            // raised.
                            if ((loadedFlags & ALL_KLINE_LOADED_FLAGS) == ALL_KLINE_LOADED_FLAGS || viewType == 14)
                            {
                                klineView.mbKLineRequesting = false;
                                // K线加载完成
                                if (klineView != null)
                                {
                                    if (viewType == 14)
                                    {
                                        if (needResetKLine)
                                        {
                                            klineView.resetKLineParam();
                                            needResetKLine = false;
                                        }
                                        klineView.updateData(contractRecord);
                                    } else
                                    {
                                        klineView.resetKLineParam();
                                        klineView.updateData(stockRecord);
                                    }
                                    klineView.updateAllData(false);
                                }
                            }
                        }
                    } else if (mRequestCode[7] == requestCode && functionNO == 13)
                    {
                        // 标的历史K线
                        klineView.mbKLineRequesting = false;
                        // Older underlying bars (slot 7) are prepended by processHistoryKLines,
                        // which for type 14 targets klineData, and then the view redraws in full.
                        if (viewType != 2 && viewType != 1 && viewType != 20)
                        {
                            ArrayList<PbKLineRecord> kLineRecords = PbHQDataManager.getInstance().parseHQKLineData(responseValue);
                            processHistoryKLines(kLineRecords);
                            if (klineView != null)
                            {
                                klineView.updateAllData(false);
                            }
                        }
                    } else if (mRequestCode[6] == requestCode && functionNO == 13)
                    {
                        // 历史K线
                        klineView.mbKLineRequesting = false;
                        // Older option bars (slot 6) are prepended the same way, and the view
                        // redraws with updateWithHistory after setStartIndexAdd has shifted its
                        // start index.
                        if (viewType != 2 && viewType != 1 && viewType != 20)
                        {
                            ArrayList<PbKLineRecord> kLineRecords = PbHQDataManager.getInstance().parseHQKLineData(responseValue);
                            processHistoryKLines(kLineRecords);
                            if (klineView != null)
                            {
                                klineView.updateWithHistory();
                            }
                        }
                    } else if (mRequestCode[3] == requestCode && functionNO == 12)
                    {
                        // 交易明细
                        ArrayList<PbDealRecord> dealRecords = PbHQDataManager.getInstance().parseHQDetailData(responseValue);
                        // Tick reply (slot 3, function 12) replaces dealData; only the trend chart
                        // redraws for it.
                        if (dealRecords != null)
                        {
                            dealData.clear();
                            dealData.addAll(dealRecords);
                        }
                        if (viewType == 2)
                        {
                            trendLineView.updateAllView();
                        }
                    } else if (mRequestCode[4] == requestCode && functionNO == 11)
                    {
                        // 标的走势
                        ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(responseValue, contractRecord);
                        // Underlying trend reply (slot 4) replaces stockTrendData; only the trend
                        // chart redraws for it.
                        if (tempArray != null)
                        {
                            stockTrendData.clear();
                            stockTrendData.addAll(tempArray);
                        }
                        if (viewType == 2)
                        {
                            trendLineView.updateAllView();
                        }
                    }
                    break;
                }
                case 1001:
                case 1003:
                case 1004:
                    return;
                // A push. Fresh data is copied out of the QQ or QHQQ data sets into temporary
                // records, and on change merged into the stored records, which then drive the
                // per-chart updates.
                case 1002:
                {
                    // On the underlying chart a changed underlying quote updates the header, the
                    // underlying trend and the K-line view, and ends handling here; with no change
                    // the option's update below still runs.
                    if (viewType == 14)
                    {
                        PbStockRecord contractRecord2 = new PbStockRecord();
                        boolean needUpdate = false;
                        if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
                        {
                            PbHQDataQiQuan qqData = PbHQDataManager.getInstance().getHQData_QQ();
                            needUpdate = qqData.getBiaoDiData(contractRecord2, contractRecord.MarketID, contractRecord.ContractID, false);
                        } else if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                        {
                            PbHQDataQiQuan qhQQData = PbHQDataManager.getInstance().getHQData_QHQQ();
                            needUpdate = qhQQData.getBiaoDiData(contractRecord2, contractRecord.MarketID, contractRecord.ContractID, false);
                        }
                        // getBiaoDiData's result, with the last argument false, decides whether
                        // there is anything new to apply.
                        if (needUpdate)
                        {
                            contractRecord.copyData(contractRecord2);
                            refreshHeader();
                            setStockDataForTLine(contractRecord2, true);
                            klineView.updateData(contractRecord);
                            klineView.updateAllData(false);
                            break;
                        }
                    }
                    // The option's own quote is fetched the same way, from the data set that
                    // matches its market.
                    PbStockRecord stockRecord2 = new PbStockRecord();
                    boolean needUpdate = false;
                    if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
                    {
                        PbHQDataQiQuan qqData = PbHQDataManager.getInstance().getHQData_QQ();
                        needUpdate = qqData.getData(stockRecord2, stockRecord.MarketID, stockRecord.ContractID, false);
                    } else if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag))
                    {
                        PbHQDataQiQuan qhQQData = PbHQDataManager.getInstance().getHQData_QHQQ();
                        needUpdate = qhQQData.getData(stockRecord2, stockRecord.MarketID, stockRecord.ContractID, false);
                    }
                    if (needUpdate)
                    {
                        stockRecord.copyData(stockRecord2);
                        refreshHeader();
                        if (viewType == 2)
                        {
                            if (trendLineView != null)
                            {
                                setOptionDataForTLine(stockRecord2, true);
                                setOptionDataForTDetail(stockRecord2, true);
                                trendLineView.updateData(stockRecord, contractRecord);
                                trendLineView.updateAllView();
                            }
                        } else if (viewType == 20)
                        {
                            if (trendLineView != null)
                            {
                                setOptionDataForTLine(stockRecord2, true);
                                setOptionDataForTDetail(stockRecord2, true);
                                // Entry 0 of fiveDayTrendData holds today's trend, as seeded by
                                // the trend reply, so it is replaced with a fresh copy of
                                // landTrendData that includes the new point.
                                if (fiveDayTrendData != null && fiveDayTrendData.size() > 0)
                                {
                                    ArrayList<PbTrendRecord> dayTrend = new ArrayList<PbTrendRecord>(landTrendData.size());
                                    dayTrend.addAll(landTrendData);
                                    fiveDayTrendData.remove(0);
                                    fiveDayTrendData.add(0, dayTrend);
                                }
                                trendLineView.updateData(stockRecord, contractRecord);
                                trendLineView.updateAllView();
                            }
                        } else
                        {
                            // K-line charts apply the quote to the list they draw. Minute views
                            // wait until both loads are complete, so a push before then neither
                            // builds bars nor triggers a full redraw.
                            boolean bkLineUpdate = true;
                            if (viewType == 3)
                            {
                                setOptionDataForKLine(stockRecord, true, klineData);
                            } else if (viewType == 4)
                            {
                                setOptionDataForWeekKLine(stockRecord, true, weekKLines);
                            } else if (viewType == 14)
                            {
                                setOptionDataForKLine(contractRecord, true, klineData);
                            } else if (viewType == 5)
                            {
                                setOptionDataForMonthKLine(stockRecord, true, monthKLines);
                            } else if (viewType == 7 || viewType == 9 ||
                                    viewType == 10 || viewType == 12 || viewType == 13)
                            {
                                // The exact comparison works because only those two bits are ever
                                // set in loadedFlags.
                                if (loadedFlags == ALL_KLINE_LOADED_FLAGS)
                                {
                                    setOptionDataForMinKLine(stockRecord, true, minKLines);
                                } else
                                {
                                    bkLineUpdate = false;
                                }
                            } else if (viewType == 6 || viewType == 8 || viewType == 11)
                            {
                                if (loadedFlags == ALL_KLINE_LOADED_FLAGS)
                                {
                                    setOptionDataFor1MinKLine(stockRecord, true, klineData);
                                } else
                                {
                                    bkLineUpdate = false;
                                }
                            }
                            // The view always gets the updated record, but the full redraw runs
                            // only when the list was actually updated.
                            if (klineView != null)
                            {
                                klineView.updateData(stockRecord);
                                if (bkLineUpdate)
                                {
                                    klineView.updateAllData(true);
                                }
                            }
                        }
                    }
                    // On the trend chart the underlying is refreshed too, but only for stock
                    // options, from the QQ data set; futures options' underlying trend changes
                    // only through trend replies.
                    if (viewType == 2)
                    {
                        PbStockRecord contractRecord2 = new PbStockRecord();
                        needUpdate = false;
                        if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
                        {
                            PbHQDataQiQuan qqData = PbHQDataManager.getInstance().getHQData_QQ();
                            needUpdate = qqData.getBiaoDiData(contractRecord2, contractRecord.MarketID, contractRecord.ContractID, false);
                        }
                        if (needUpdate)
                        {
                            if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
                            {
                                contractRecord.copyData(contractRecord2);
                                setStockDataForTLine(contractRecord2, true);
                                trendLineView.updateData(stockRecord, contractRecord);
                                trendLineView.updateAllView(updateFlag);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
