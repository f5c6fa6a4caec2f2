/*
 * Shows one futures contract's quote detail: header price fields, a chart area and a bottom area
 * of deals, order book, news and a reference web page. The chart area holds a trend view (today or
 * five days) or a K-line view for day, week, month or one of eight minute periods.
 * mCurrentViewType picks which requests are sent and how replies are merged. Requests go to the
 * quote service module and their ids are kept in mRequestCode; onDataAllReturn matches each reply
 * to its slot and message type, onDataPush folds live quotes into the last bar or point, and
 * onDataCurStatus re-sends everything. The record and chart lists are shared global lists, and
 * updateStockData must supply a record before initView runs.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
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
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbQhPanKouView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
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
import com.galrero.uimanager.data.PbHQDataOther;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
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
import net.minidev.json.JSONValue;

public class PbQiHuoDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback, ReferenceHandlerInterface {
    /**
     * Values for the static touch_mode; onTouch and PbGestureListener set them, and -1 means no
     * gesture is active.
     */
    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;
    /**
     * Message code sent through mHandler when the news list changes; onOtherMessage turns it into
     * a refreshUi call.
     */
    protected static final int REFRESH_UI = -1;
    private static final String TAG = "PbQiHuoDetailFragment";
    /**
     * Bit set in mLoadedDataFlags when a history K-line reply arrives.
     */
    private static final int KLINE_DATA_LOADED = 1;
    /**
     * Bit set when today's trend has been turned into bars for a minute period; it is 16, so it
     * never overlaps the K-line bit.
     */
    private static final int MINUTE_DATA_LOADED = 1 << 4;
    /**
     * Both bits together, 1 | 16 = 17; the minute views redraw on live pushes only when the flags
     * equal this value.
     */
    private static final int ALL_DATA_LOADED = KLINE_DATA_LOADED | MINUTE_DATA_LOADED;
    /**
     * Reset value for mLoadedDataFlags, written at the start of every history K-line request.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;
    /**
     * Static, so its value is shared by every instance of this class; it says whether the chart is
     * scrolling, zooming or showing a long-press crosshair.
     */
    public static int touch_mode;
    /**
     * Base for the reference page address; the page name is the market code plus the first four
     * characters of the contract id, or the whole id when it is shorter.
     */
    public static String FTENURL = "https://quote-info.example/MobileF10/Futures/";
    /**
     * Built around this fragment and also stored as mBaseHandler, so quote callbacks and
     * REFRESH_UI messages reach this class.
     */
    ReferencePbHandler mHandler;
    /**
     * Unfiltered news that filterNewsByType reads by Type to fill mNewsList.
     */
    public List<PbNews> mAllNewsList;
    /**
     * Request ids by slot: 0 today's trend, 1 subscription, 2 history K-lines, 3 ticks, 4 older
     * K-lines for scrolling back, 5 earlier days of the five-day trend.
     */
    public int[] mRequestCode;
    /**
     * Period selector above the chart; checkViewTypeRadio checks its buttons to drive a period
     * change through onCheckedChanged.
     */
    public RadioGroup mRgTrendKline;
    /**
     * The host activity, cast in onAttach; onDataPush hands it each fresh stock record.
     */
    private PbOnStockDetailFragmentListener mStockDetailListener;
    /**
     * Page ids passed with every quote request so replies are routed back to this page;
     * initModulesAndData sets both to 801306.
     */
    private int mSubPagerId;
    private int mMainPagerId;
    private int mPageIndex;
    /**
     * Filled by queryModule; its mModuleObj can be null, so each request method checks it before
     * casting to PbHQService.
     */
    private PbModuleObject mHqModule;
    private PbModuleObject mSelfStockModule;
    private PbSystemBarEngine mSystemBarEngine;
    private View mRootView;
    private PbScrollView mScrollView;
    private View mQhDetailLayout;
    private View mMiddleTextsView;
    private View mMiddleDropView;// 点击下拉图标后收起、展开的文字区域
    /**
     * Flipped by clicks on the drop image; true means the extra header rows are collapsed.
     */
    private boolean mDropHidden = false; // 下拉文字区域是否隐藏
    private TextView mNowPriceText;
    private TextView mChangeText;
    private TextView mChangePercentText;
    private TextView mHighNameText;
    private TextView mLowNameText;
    private TextView mOpenNameText;
    private TextView mSellPriceNameText;
    private TextView mBuyPriceNameText;
    private TextView mVolumeNameText;
    private TextView mOpenInterestNameText;

    private ImageView mDropImage;
    private TextView mHighValueText;
    private TextView mLowValueText;
    private TextView mOpenValueText;
    private PbAutoScaleTextView mSellPriceValueText;
    private PbAutoScaleTextView mSellVolumeText;
    private PbAutoScaleTextView mBuyPriceValueText;
    private PbAutoScaleTextView mBuyVolumeText;
    private PbAutoScaleTextView mVolumeValueText;
    private PbAutoScaleTextView mOpenInterestValueText;
    private PbAutoScaleTextView mPositionText;// 仓差
    private TextView mInnerNameText;
    private TextView mOuterNameText;
    private TextView mTotalVolumeNameText;
    private TextView mCurrentVolumeNameText;
    private TextView mXhOpenInterestNameText;
    private TextView mXhPositionNameText;
    private TextView mInnerValueText;
    private TextView mOuterValueText;
    private TextView mTotalVolumeValueText;
    private TextView mCurrentVolumeValueText;
    private TextView mXhOpenInterestValueText;
    private TextView mXhPositionValueText;
    private RelativeLayout mTrendLayout;
    private RadioButton mTrendRadio;
    private RadioButton mFiveDayRadio;
    private RadioButton mDayKLineRadio;
    private RadioButton mWeekKLineRadio;
    private RadioButton mMonthKLineRadio;
    private FrameLayout mTrendKlineFrame;
    private ViewFlipper mTrendKlineFlipper;
    private RadioButton mMinuteKlineRadio;
    /**
     * Recreated on every tap of the minute radio by showMoreKLinePopWindow.
     */
    private PbMoreKLinePopWindow mMoreKLinePopWindow;
    private PbKLinePopWindowAdapter mKLinePopAdapter;
    /**
     * Built from mBottomMenuItems; opened from the watch-list button when the stock is in the list
     * and more than one menu entry exists.
     */
    private PbDetailBottomMenuWindow mBottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> mBottomMenuItems;
    /**
     * Number of menu entries; a count of 1 whose only text is the delete entry means the
     * watch-list button deletes directly instead of opening the menu.
     */
    private int mBottomMenuCount;
    /**
     * Parallel to mBottomMenuIds and mBottomMenuBgIds by index; id 100 deletes from the watch
     * list, 101 opens alerts, 102 opens condition orders.
     */
    private String[] mBottomMenuTexts;
    private int[] mBottomMenuIds;
    private int[] mBottomMenuBgIds;

    /**
     * Shared global list of today's trend points; trend replies replace it and live pushes append
     * to it or update its last point.
     */
    private ArrayList<PbTrendRecord> mTrendRecords;
    /**
     * Copy of the last trend reply whose record 1 is merged with record 0; the bar builders read
     * only this copy and start their bars at index 1.
     */
    private ArrayList<PbTrendRecord> mTrendSnapshot;
    /**
     * Five-day trend, one list per day: index 0 is today, and earlier days are appended one reply
     * at a time.
     */
    private ArrayList<ArrayList<PbTrendRecord>> mFiveDayTrends;
    private ArrayList<PbDealRecord> mDealRecords;
    /**
     * Receives every history K-line reply; it is the drawn list for day and the 1, 5 and 60 minute
     * periods, and the source for grouping the other minute periods.
     */
    private ArrayList<PbKLineRecord> mKLineRecords;
    /**
     * Week bars are copied here from a history reply only while the week view is shown.
     */
    private ArrayList<PbKLineRecord> mWeekKLineRecords;
    private ArrayList<PbKLineRecord> mMonthKLineRecords;
    /**
     * Grouped bars for the 3, 15, 30, 120 and 240 minute periods, built by aggregateKLinePeriods.
     */
    private ArrayList<PbKLineRecord> mMinKLineRecords;
    /**
     * Today's bars for those grouped periods, built from mTrendSnapshot and appended after the
     * history groups.
     */
    private ArrayList<PbKLineRecord> mCustomKLineRecords;
    private PbGlobalData mGlobalData;
    /**
     * Current quote snapshot; onDataPush replaces the reference with a new record instead of
     * copying into it.
     */
    private PbStockRecord mStockRecord;
    private PbTrendLineView mTrendLineView;
    private PbKLineView mKLineView;
    /**
     * Whether the contract is in the watch list; the watch-list button adds when false and deletes
     * or opens the menu when true.
     */
    private boolean mInSelfStock;
    private Button mBuyButton;
    private Button mSellButton;
    private Button mAddSelfButton;
    private Button mTradeButton;
    private View mBottomLayout;
    private View mNewsView;
    private RadioButton mPanKouRadio;
    private RadioButton mMingXiRadio;
    private RadioButton mXinWenRadio;

    private RadioButton mZiLiaoRadio;
    private PbQhMxView mDealDetailView;
    private PbQhDetailNewsView mNewsListView;
    private PbQhPanKouView mPanKouView;
    private ArrayList<PbCJListData> mDealListData;
    /**
     * Holds a single child at a time; showBottomView adds the new view and removes the old one.
     */
    private ViewFlipper mBottomFlipper;
    private ArrayList<PbNews> mNewsList;
    private RadioGroup mNewsRadioGroup;
    private WebView mF10WebView;
    private WebViewCliented mF10WebClient;
    private GestureDetector mGestureDetector;
    private RelativeLayout mHintLayout;
    /**
     * Height at the last resize; the chart flipper is resized only when the layout height changes.
     */
    private int mLastLayoutHeight;
    /**
     * First finger position, set on every touch down and reused as the first point of a pinch.
     */
    private PointF mTouchDownPoint;
    private PointF mTouchSecondPoint;
    /**
     * Finger distance when the second finger went down; onZoomMove passes the current distance
     * minus this value to the K-line view.
     */
    private float mStartSpan;
    private float mCurrentSpan;
    /**
     * Cleared when a scroll to the left end sends an older K-line request and set again when its
     * reply arrives, so only one such request is pending at a time.
     */
    private boolean mKLineRequestAllowed = true;
    private int mLoadedDataFlags = FLAG_NONE;
    /**
     * Number of today's bars appended since the last rebuild; the per-minute updaters compare the
     * current bar index with it to decide between append and update.
     */
    private int mKLineAddedCount = 0;
    /**
     * Ticks asked for per request; the deal list filter is given one fewer, 9.
     */
    int mTickCount = 10;
    int mFilterDealCount = mTickCount - 1;
    /**
     * Labels and view types are parallel by popup position, for example position 2 shows "5分钟" and
     * selects view type 8.
     */
    String[] mKLineCycleTexts = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] mKLineCycleTypes = {6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * View type codes: 2 trend, 20 five-day trend, 3 day, 4 week, 5 month, and 6 to 13 for the 1,
     * 3, 5, 15, 30, 60, 120 and 240 minute bars.
     */
    private int mCurrentViewType = 2;// 当前表格显示的类型
    /**
     * Last bottom tab chosen in switchBottomTab (0 deals, 1 order book, 2 news, 3 reference page);
     * repeated picks of the same tab are ignored.
     */
    public int mViewSwitcherIndex = 0;
    /**
     * Bottom tab whose view is really in the flipper; set only by showBottomView, it decides which
     * view live pushes refresh.
     */
    private int mBottomTab = 0;
    /* 新闻资料 */
    private int mNewsFilter = 0;

    /**
     * Called with the tapped popup position; it sets the radio label and the period.
     */
    PbMoreKLinePopWindow.PopWindowCallBack mPopWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            mMinuteKlineRadio.setText(mKLineCycleTexts[position]);
            // The second argument tells switchPeriod whether to swap the flipper child: it is true
            // only when the trend view is shown, because a K-line view already in place just
            // changes its period.
            if (mCurrentViewType != 2 && mCurrentViewType != 20) {
                switchPeriod(mKLineCycleTypes[position], false);
            } else {
                switchPeriod(mKLineCycleTypes[position], true);
            }
        }
    };

    /**
     * Copies into the existing record, creating one first; with a null argument the record stays
     * empty or unchanged.
     */
    public void updateStockData(PbStockRecord stockData) {
        if (null == mStockRecord) {
            mStockRecord = new PbStockRecord();
        }

        if (null != stockData) {
            mStockRecord.copyData(stockData);
        }
    }

    /**
     * Refreshes the watch-list icon, re-requests data for the current view type, redraws the
     * header, sets trade buttons and renews the subscription.
     */
    @Override
    public void updateView() {
        // With a single delete entry the button shows a delete icon when the stock is listed;
        // otherwise a listed stock shows a "more" icon that opens the menu.
        if (mBottomMenuCount == 1 && mBottomMenuTexts[0].equals("删自选")) {
            if (null != mStockRecord) {
                boolean isInSelf = PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID,
                        mStockRecord.MarketID);
                if (isInSelf) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (null != mStockRecord) {
                boolean isInSelf = PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID,
                        mStockRecord.MarketID);
                if (isInSelf) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

        // Period codes sent per view type: day 0, week 5, month 6, 1 and 3 minute 1, 5/15/30
        // minute 2, 60/120/240 minute 3; trend views ask for trend and ticks instead.
        switch (mCurrentViewType) {
            case 2:
            case 20:
                requestTrendData();
                requestTickData();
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
            default:
                break;
        }
        setFragmentData();
        isNeedShowFastTrade();
        refreshMonitorPage();
    }

    @Override
    public View initView() {
        // Runs after updateStockData: initNewsAndReportView and initBottomButtons read
        // mStockRecord without a null check.
        mRootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo, null);
        mPagerId = 801306;
        // Handler must exist before modules and views are set up, because the news callbacks and
        // UI registration post through it.
        mHandler = new ReferencePbHandler(this);
        mBaseHandler = mHandler;
        // Clears the shared global lists first so data left over from another contract is not
        // drawn.
        initModulesAndData();
        initViews();
        // Fills the header once right away; later calls come from updateView and onDataPush.
        setFragmentData();
        return mRootView;
    }

    /**
     * Does nothing until a record is present, because refreshTopViews reads it throughout.
     */
    protected void setFragmentData() {
        if (null == mStockRecord) {
            return;
        }

        // Colours the status bar from field 5, the same field shown as last price in the header.
        mSystemBarEngine.setDetailStatusBarTint(mStockRecord, 5);

        refreshTopViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment refreshes; a hidden one waits for onHiddenChanged.
        if (!isHidden()) {
            // Resets the K-line view's start index before the data is requested again.
            resetKLineParam(true);
            updateView();
        }
    }

    /**
     * Subscribes to live quotes with the body {"1": [{"2": market, "3": contract}]} and keeps the
     * id in slot 1; it returns early without a record.
     */
    private void refreshMonitorPage() {
        if (null == mStockRecord) {
            return;
        }

        PbJSONArray reqJsonArr = new PbJSONArray();
        PbJSONObject unitJson = new PbJSONObject();
        unitJson.put("2", PbSTD.IntToString(mStockRecord.MarketID), false);
        unitJson.put("3", mStockRecord.ContractID, false);

        reqJsonArr.add(unitJson.getString());

        PbJSONObject rootJsonObj = new PbJSONObject();

        rootJsonObj.put("1", reqJsonArr.getString(), true);

        String reqJstring = rootJsonObj.toJSONString();

        // Without a module object no subscription is sent and slot 1 keeps its old id.
        if (mHqModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) (mHqModule.mModuleObj)).HQSubscribe(mMainPagerId, mSubPagerId,
                    0, reqJstring);
        }

    }

    /**
     * Looks up the quote and watch-list modules, takes the global chart lists and clears them, and
     * creates the deal, news and gesture objects.
     */
    private void initModulesAndData() {
        mMainPagerId = 801306;
        mSubPagerId = 801306;

        mHqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHqModule);

        mSelfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, mSelfStockModule);

        mGlobalData = PbGlobalData.getInstance();

        // One slot per request kind; all start at 0 until their first request.
        mRequestCode = new int[6];

        // These are the global singleton's own lists, so the clears below also clear them for any
        // other reader of PbGlobalData.
        mTrendRecords = mGlobalData.getTrendDataArray();
        mFiveDayTrends = mGlobalData.getTrendDataArrayFive();
        mKLineRecords = mGlobalData.getKLineDataArray();
        mWeekKLineRecords = mGlobalData.getKLineWeekArray();
        mMonthKLineRecords = mGlobalData.getKLineMonthArray();
        mMinKLineRecords = mGlobalData.getKLineMinArray();
        mDealRecords = mGlobalData.getDealDataArray();
        mCustomKLineRecords = new ArrayList<>();
        mInSelfStock = false;
        // Starts on the trend view, matching the trend view that initTrendAndKLineViews puts into
        // the flipper.
        mCurrentViewType = 2;

        // Private list, so merging records 0 and 1 in the snapshot does not touch the shared trend
        // list.
        mTrendSnapshot = new ArrayList<PbTrendRecord>();

        mDealRecords.clear();

        mFiveDayTrends.clear();
        mTrendRecords.clear();
        mKLineRecords.clear();
        mWeekKLineRecords.clear();
        mMonthKLineRecords.clear();
        mMinKLineRecords.clear();
        mSystemBarEngine = new PbSystemBarEngine(mActivity);
        // 成交明细
        mDealListData = new ArrayList<>();
        mAllNewsList = new ArrayList<>();
        // 新闻资料
        mNewsList = new ArrayList<>();
        // Detector with PbGestureListener; onTouch feeds it every chart event for scrolling, long
        // press and double tap.
        mGestureDetector = new GestureDetector(mActivity, new PbGestureListener());
    }

    /**
     * Header views come first because initTrendAndKLineViews and initScrollListeners measure
     * mMiddleTextsView.
     */
    private void initViews() {
        initTopViews();
        initTrendAndKLineViews();
        initBottomButtons();
        initNewsAndReportView();
    }

    /**
     * Needs a non-null mStockRecord for the login-type check and for the news click handler.
     */
    public void initNewsAndReportView() {
        mNewsView = mRootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsView.setVisibility(View.VISIBLE);
        mNewsRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_gg_news);
        mNewsRadioGroup.setOnCheckedChangeListener(this);
        mPanKouRadio = (RadioButton) mRootView.findViewById(R.id.rb_gg_pankou);
        mMingXiRadio = (RadioButton) mRootView.findViewById(R.id.rb_gg_mingxi);
        mXinWenRadio = (RadioButton) mRootView.findViewById(R.id.rb_gg_xinwen);
        mZiLiaoRadio = (RadioButton) mRootView.findViewById(R.id.rb_gg_ziliao);

        mPanKouRadio.setVisibility(View.VISIBLE);
        mMingXiRadio.setVisibility(View.VISIBLE);
        mXinWenRadio.setVisibility(View.VISIBLE);

        String tradeLoginType = PbDataTools.getTradeLoginType(mStockRecord.MarketID, mStockRecord.GroupFlag);
        // Login type "9" hides the reference page tab; every other value shows it.
        if ("9".equals(tradeLoginType)) {
            mZiLiaoRadio.setVisibility(View.GONE);
        } else {
            mZiLiaoRadio.setVisibility(View.VISIBLE);
        }

        // The deal view becomes the flipper's first child, matching the starting value 0 of
        // mBottomTab.
        mBottomFlipper = (ViewFlipper) mRootView.findViewById(R.id.pb_qq_xd_flipper);
        mBottomFlipper.setLongClickable(true);

        // 成交明细
        if (null == mDealDetailView) {
            // A view kept from an earlier call is reused rather than rebuilt.
            mDealDetailView = new PbQhMxView(mActivity, true);
        }
        mBottomFlipper.addView(mDealDetailView);

        // 新闻资料
        if (null == mNewsListView) {
            mNewsListView = new PbQhDetailNewsView(mActivity);
            // Opens the news detail screen for the tapped row.
            mNewsListView.setOnClick(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                    Intent intent = new Intent();
                    String news_id = "";
                    int type = 0;
                    // A position beyond the list sends an empty id and type 0 instead of failing.
                    if (null != mNewsList && mNewsList.size() > position) {
                        news_id = mNewsList.get(position).NewsID;
                        type = mNewsList.get(position).Type;
                    }
                    intent.putExtra("news_id", news_id);
                    intent.putExtra("typeid", type);
                    String code = mStockRecord.ContractID;
                    short marketid = mStockRecord.MarketID;
                    intent.putExtra("news_code", code);
                    intent.putExtra("news_market", marketid);
                    intent.setClass(mActivity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks menu entries by cloud trade support, finds the four buttons, sets the watch-list icon
     * and builds the popup menu when it has several entries.
     */
    private void initBottomButtons() {
        // Cloud-trade contracts get alert, condition order and delete entries; others get only
        // delete, which makes the button delete directly.
        if (PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            mBottomMenuIds = new int[]{101, 102, 100};

            mBottomMenuTexts = new String[]{"预警", "条件单", "删自选"};
            mBottomMenuBgIds = new int[]{R.drawable.pb_hq_detail_yujing_selector,
                    R.drawable.pb_hq_detail_tiaojiandan_selector, R.drawable.pb_detail_bottom_pop_delete_self};
        } else { // 非云交易标的， 底部menu进行对应修改
            // No background ids are set here; the loop that reads them runs only when the count is
            // not 1, so they are read only in the three-entry case.
            mBottomMenuIds = new int[]{100};

            mBottomMenuTexts = new String[]{"删自选"};
        }
        mBottomLayout = mRootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        mBuyButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_buy);
        mSellButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_sell);
        mAddSelfButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        mTradeButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_trade);

        mBottomLayout.setVisibility(View.VISIBLE);
        mBuyButton.setVisibility(View.VISIBLE);
        mSellButton.setVisibility(View.VISIBLE);
        mAddSelfButton.setVisibility(View.VISIBLE);
        mTradeButton.setVisibility(View.VISIBLE);

        mBuyButton.setOnClickListener(this);
        mSellButton.setOnClickListener(this);
        mAddSelfButton.setOnClickListener(this);
        mTradeButton.setOnClickListener(this);

        // The count decides the button mode that updateView, onClick and this method test.
        mBottomMenuCount = mBottomMenuIds.length;
        if (mBottomMenuCount == 1 && mBottomMenuTexts[0].equals("删自选")) {
            if (null != mStockRecord) {
                boolean isInSelf = PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID,
                        mStockRecord.MarketID);
                if (isInSelf) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (null != mStockRecord) {
                boolean isInSelf = PbSelfStockManager.getInstance().isStockExist(mStockRecord.ContractID,
                        mStockRecord.MarketID);
                if (isInSelf) {
                    mInSelfStock = true;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mInSelfStock = false;
                mAddSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }

            mBottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(mBottomMenuTexts.length);
            // Bounded by both arrays so a shorter one cannot be overrun.
            for (int i = 0; i < mBottomMenuTexts.length && i < mBottomMenuIds.length; i++) {
                PbDetailBottomMenuItem menuItem = new PbDetailBottomMenuItem();
                menuItem.menuId = mBottomMenuIds[i];
                menuItem.menuBGId = mBottomMenuBgIds[i];
                if (menuItem.menuId == 101) {
                    // Alert entry is enabled only as PbYTZUtils allows, and updateBottomMenuState
                    // checks again each time the menu opens.
                    menuItem.isEnable = PbYTZUtils.isAlertEnable();
                }
                if (menuItem.menuId == 102) {
                    menuItem.isEnable = PbYTZUtils.isConditionEnable(mStockRecord.MarketID, mStockRecord.GroupFlag);
                }
                mBottomMenuItems.add(menuItem);
            }
            // Built once here; showBottomMenu builds it only if it is still null.
            mBottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, mBottomMenuItems);
            mBottomMenuWindow.setMenuClickCallback(this);
        }
    }

    /**
     * Works out a trade type code from the contract class and shows the buy, sell and trade
     * buttons only when that type supports trading.
     */
    public void isNeedShowFastTrade() {
        if (null == mStockRecord) {
            return;
        }

        // Stays empty when no class below matches.
        String stockType = "";
        // First match wins, so a contract that passes the option test gets "6" even if a later
        // test would also pass.
        if (PbDataTools.isStockQiQuan(mStockRecord.MarketID)) {
            stockType = "6";
        } else if (PbDataTools.isStockZQ(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            stockType = "0";
        } else if (PbDataTools.isStockXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            stockType = "10";
        } else if (PbDataTools.isStockGJSXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            stockType = "7";
        } else if (PbDataTools.isStockQH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            stockType = "8";
        }

        boolean isTradeSupport = PbGlobalData.getInstance().isTradeSupport(stockType);
        // The bottom bar and watch-list button stay visible whether or not trading is supported.
        mBottomLayout.setVisibility(View.VISIBLE);
        mAddSelfButton.setVisibility(View.VISIBLE);
        if (isTradeSupport) {
            mBuyButton.setVisibility(View.VISIBLE);
            mSellButton.setVisibility(View.VISIBLE);
            mTradeButton.setVisibility(View.VISIBLE);
        } else {
            mTradeButton.setVisibility(View.GONE);
            mBuyButton.setVisibility(View.GONE);
            mSellButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only finds the header views and sets the drop image click; refreshTopViews fills them.
     */
    private void initTopViews() {
        mMiddleTextsView = mRootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

        mNowPriceText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_now_price);
        mChangeText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zd);
        mChangePercentText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zdf);

        mHighNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        mLowNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        mOpenNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        mSellPriceNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        mBuyPriceNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        mVolumeNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        mOpenInterestNameText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_ccl_name);

        mDropImage = (ImageView) mRootView.findViewById(R.id.img_qhxh_detail_xiala);
        mDropImage.setOnClickListener(this);

        mHighValueText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        mLowValueText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        mOpenValueText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);

        mSellPriceValueText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        mSellVolumeText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        mBuyPriceValueText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        mBuyVolumeText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        mVolumeValueText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        mOpenInterestValueText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        mPositionText = (PbAutoScaleTextView) mRootView.findViewById(R.id.tv_detail_qhxh_cangcha);

        mMiddleDropView = mRootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);

        mInnerNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_neipan_name);
        mOuterNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_waipan_name);
        mTotalVolumeNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        mCurrentVolumeNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        mXhOpenInterestNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_ccl_name);
        mXhPositionNameText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_cangcha_name);

        mInnerValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        mOuterValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        mTotalVolumeValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        mCurrentVolumeValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        mXhOpenInterestValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        mXhPositionValueText = (TextView) mRootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
    }

    /**
     * Writes quote fields into the header by field id and colours labels from field 5;
     * setFragmentData guarantees the record is non-null.
     */
    private void refreshTopViews() {
        mMiddleTextsView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgMiddle(mStockRecord, 5));
        mMiddleDropView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgXiaLa(mStockRecord, 5));

        mNowPriceText.setText(PbViewTools.getStringByFieldID(mStockRecord, 5));// 现价
        mChangeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 32));// 涨跌
        mChangePercentText.setText(PbViewTools.getStringByFieldID(mStockRecord, 24));// 涨跌幅

        mHighValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 3)); // 最高
        mLowValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 4)); // 最低
        mOpenValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 2));// 今开

        // 卖出价
        mSellPriceValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 73));
        // Field 61 is shown beside the sell price and field 60 beside the buy price.
        mSellVolumeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 61));
        // 买入价
        mBuyPriceValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 72));
        mBuyVolumeText.setText(PbViewTools.getStringByFieldID(mStockRecord, 60));
        mVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));// 成交量
        mOpenInterestValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 305));// 持仓量
        mPositionText.setText(PbViewTools.getStringByFieldID(mStockRecord, 306));// 仓差

        mHighNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mLowNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mOpenNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mSellPriceNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mBuyPriceNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mVolumeNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mOpenInterestNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));

        mInnerValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 62));// 内盘
        mOuterValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 75));// 外盘
        // The second header block repeats fields 6, 305 and 306 with its own labels.
        mTotalVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));// 总手
        mCurrentVolumeValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 8));// 现手
        mXhOpenInterestValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 305));// 持仓量
        mXhPositionValueText.setText(PbViewTools.getStringByFieldID(mStockRecord, 306));// 仓差

        mInnerNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mOuterNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mTotalVolumeNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mCurrentVolumeNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mXhOpenInterestNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mXhPositionNameText.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        // Assumes the host is PbMarketDetailActivity; another host type would throw
        // ClassCastException.
        if (getActivity() != null) {
            ((PbMarketDetailActivity) getActivity()).updateSubTile(mStockRecord);
        }
    }

    /**
     * Finds the chart area, wires the period group and touch handling, sizes the flipper and puts
     * the trend view in as its first child.
     */
    private void initTrendAndKLineViews() {
        mQhDetailLayout = mRootView.findViewById(R.id.rl_qh_detail);
        mScrollView = (PbScrollView) mRootView.findViewById(R.id.scrollview_qq_detail);
        mNewsView = mRootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsView.setVisibility(View.VISIBLE);

        mMiddleTextsView = mRootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        mHintLayout = (RelativeLayout) mRootView.findViewById(R.id.ind_hq_detail_hint);
        mTrendLayout = (RelativeLayout) mRootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        mRgTrendKline = (RadioGroup) mRootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);

        mBottomLayout = mRootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

        mRgTrendKline = (RadioGroup) mRootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        mTrendRadio = (RadioButton) mRootView.findViewById(R.id.rb_fenshi);
        mFiveDayRadio = (RadioButton) mRootView.findViewById(R.id.rb_fiveday);
        mDayKLineRadio = (RadioButton) mRootView.findViewById(R.id.rb_ri_kline);
        mWeekKLineRadio = (RadioButton) mRootView.findViewById(R.id.rb_week_kline);
        mMonthKLineRadio = (RadioButton) mRootView.findViewById(R.id.rb_month_kline);
        mMinuteKlineRadio = (RadioButton) mRootView.findViewById(R.id.rb_one_minute_kline);
        mMinuteKlineRadio.setOnClickListener(this);

        mTrendKlineFrame = (FrameLayout) mRootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Chart touches go to onTouch, which drives scroll, zoom and crosshair.
        mTrendKlineFrame.setOnTouchListener(this);// 主要进行手指滑动处理
        mTrendKlineFrame.setClickable(true);
        mTrendKlineFrame.setFocusable(true);

        // Five-day button is hidden, so view type 20 is reached only by other paths that check
        // that button.
        mFiveDayRadio.setVisibility(View.GONE);

        mTrendKlineFlipper = (ViewFlipper) mRootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        // Both need the views found above to exist.
        initLayoutListener();
        initScrollListeners();

        // 分时
        mTrendLineView = new PbTrendLineView(mActivity, false, false, false, true);
        mTrendLineView.layoutTrendText.setVisibility(View.GONE);
        mTrendLineView.updateData(mStockRecord, null);
        mTrendKlineFlipper.addView(mTrendLineView);
        // The switch button opens the landscape screen through onClick.
        if (mTrendLineView.mIb_screenSwitch != null) {
            mTrendLineView.mIb_screenSwitch.setOnClickListener(this);
        }
    }

    /**
     * Hides the scroll hint and toggles the title subtitle as the page scrolls, and clears the
     * crosshair on finger up; without an attached activity nothing is set up.
     */
    private void initScrollListeners() {
        final PbMarketDetailActivity activity = (PbMarketDetailActivity) getActivity();

        if (activity == null) {
            return;
        }
        // 滚动超过mMiddleTextsView的高度时显示标题栏的subTitle
        mMiddleTextsView.measure(0, 0);
        final double middleHeight = mMiddleTextsView.getMeasuredHeight();

        mScrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // At the top the hint always shows; it hides only while scrolling down, so
                // scrolling up elsewhere leaves it as it was.
                if (t <= 0) {
                    // 滚动到ScrollView的顶部，显示提示
                    mHintLayout.setVisibility(View.VISIBLE);
                } else if (t - oldt > 0) {
                    mHintLayout.setVisibility(View.GONE);
                }

                // Subtitle turns on once the scroll passes the header height, for example t = 260
                // with a 250 header.
                if (t > middleHeight) {
                    activity.changeSubTitle(true, mStockRecord);
                } else {
                    activity.changeSubTitle(false, mStockRecord);
                }

            }
        });

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger on the page clears any crosshair left by a long press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleCrossLine(event, false);
                }

                // Returns false so the scroll view still scrolls normally.
                return false;
            }
        });
    }

    /**
     * On each height change, the chart flipper gets the height left after the other sections, e.g.
     * 1800 - 300 news - 100 tabs - 250 header - 120 bottom - 80 hint = 950.
     */
    private void initLayoutListener() {
        // Height may still be 0 here, so the first real layout counts as a change and sizes the
        // flipper.
        mLastLayoutHeight = mQhDetailLayout.getHeight();
        mQhDetailLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int currentLayoutHeight = mQhDetailLayout.getHeight();

                if (currentLayoutHeight != mLastLayoutHeight) {
                    mLastLayoutHeight = currentLayoutHeight;

                    ViewGroup.LayoutParams layoutParams = mTrendKlineFlipper.getLayoutParams();
                    int newsViewHeight = mNewsView.getHeight();
                    int trendLayoutHeight = mTrendLayout.getHeight();
                    int middleHeight = mMiddleTextsView.getHeight();
                    int bottomHeight = mBottomLayout.getHeight();
                    int hint = mHintLayout.getHeight();

                    layoutParams.height = mLastLayoutHeight - newsViewHeight - trendLayoutHeight - middleHeight -
                            bottomHeight - hint;
                    mTrendKlineFlipper.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Adds the new view, shows it and removes the old first child so the flipper keeps one child;
     * the same type returns early so nothing is added twice.
     */
    private void showTrendKlineView(int type, View v) {
        if (type == mCurrentViewType) {
            return;
        }

        mTrendKlineFlipper.addView(v);
        // Type is set here too, but switchPeriod sets it again so it is right even when no swap
        // happens.
        mCurrentViewType = type;
        mTrendKlineFlipper.showNext();
        mTrendKlineFlipper.removeViewAt(0);
    }

    /**
     * Each case makes sure the view exists, clears old K-line data, refreshes the view, swaps it
     * in when asked, sets the view's cycle code and view type, then requests data.
     */
    private void switchPeriod(int periodType, boolean hasData) {
        switch (periodType) {
            case 2: // 分时
                if (null == mTrendLineView) {
                    mTrendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }

                // Must run before the type changes, because clearDetailScreen tests the type being
                // left.
                clearDetailScreen(true);
                // First flag false shows one day; case 20 passes true for the five-day layout.
                mTrendLineView.setParams(false, false);
                mTrendLineView.layoutTrendText.setVisibility(View.GONE);
                mTrendLineView.updateData(mStockRecord, null);
                if (hasData) {
                    showTrendKlineView(periodType, mTrendLineView);
                }
                mCurrentViewType = 2;
                // Trend views need both today's trend and the latest ticks.
                requestTrendData();
                requestTickData();
                break;
            case 3: // 日线
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }

                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // Cycle codes given to the K-line view: day 1, week 2, month 3, 1 min 7, 3 min 8,
                // 5 min 4, 15 min 6, 30 min 9, 60 min 5, 120 min 11, 240 min 10; the per-minute
                // updaters read them back through getKLineViewCycle.
                mKLineView.SetCycle(1);
                mCurrentViewType = 3;
                requestHistoryKLine(0);
                break;
            case 4: // 周线
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }

                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                mKLineView.SetCycle(2);
                mCurrentViewType = 4;
                requestHistoryKLine(5);
                break;
            case 5: // 月线
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                mKLineView.SetCycle(3);
                mCurrentViewType = 5;
                requestHistoryKLine(6);
                break;
            case 6: // 1分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 1 minute period draws history directly; its live bars come from
                // setOptionDataFor1MinKLine.
                mKLineView.SetCycle(7);
                mCurrentViewType = 6;
                requestHistoryKLine(1);
                break;
            case 7: // 3分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }

                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 3 minute period groups history from the same period code as 1 minute, 1,
                // three bars at a time.
                mKLineView.SetCycle(8);
                mCurrentViewType = 7;
                requestHistoryKLine(1);
                break;
            case 8: // 5分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                clearDetailScreen(true);
                // The 5 minute period draws history from period code 2 directly.
                mKLineView.SetCycle(4);
                mCurrentViewType = 8;
                requestHistoryKLine(2);
                break;
            case 9: // 15分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 15 minute period groups period 2 history three bars at a time.
                mKLineView.SetCycle(6);
                mCurrentViewType = 9;
                requestHistoryKLine(2);
                break;
            case 10: // 30分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 30 minute period groups period 2 history six bars at a time.
                mKLineView.SetCycle(9);
                mCurrentViewType = 10;
                requestHistoryKLine(2);
                break;
            case 11: // 60分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 60 minute period draws period 3 history directly.
                mKLineView.SetCycle(5);
                mCurrentViewType = 11;
                requestHistoryKLine(3);
                break;
            case 12: // 120分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }

                // The 120 minute period groups period 3 history two bars at a time.
                mKLineView.SetCycle(11);
                mCurrentViewType = 12;
                requestHistoryKLine(3);
                break;
            case 13: // 240分钟
                if (null == mKLineView) {
                    mKLineView = new PbKLineView(mActivity, true, true);
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
                clearDetailScreen(true);
                mKLineView.updateData(mStockRecord);
                if (hasData) {
                    showTrendKlineView(periodType, mKLineView);
                }
                // The 240 minute period groups period 3 history four bars at a time.
                mKLineView.SetCycle(10);
                mCurrentViewType = 13;
                requestHistoryKLine(3);
                break;
            case 20: // 五日
                if (null == mTrendLineView) {
                    mTrendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                }
                clearDetailScreen(true);
                // True selects the five-day layout of the trend view.
                mTrendLineView.setParams(true, false);
                mTrendLineView.layoutTrendText.setVisibility(View.GONE);
                mTrendLineView.updateData(mStockRecord, null);
                if (hasData) {
                    showTrendKlineView(periodType, mTrendLineView);
                }
                mCurrentViewType = 20;
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the latest KLINE_REQUEST_NUM bars of the given period; the reply comes back in
     * onDataAllReturn as message 13 under slot 2.
     */
    private void requestHistoryKLine(int nPeriod) {
        // Reset first so a minute view waits for this reply and a fresh trend reply before it
        // redraws on live pushes.
        mLoadedDataFlags = PbQiHuoDetailFragment.FLAG_NONE;

        PbJSONObject reqKLineJson = new PbJSONObject();

        // Keys 5 to 8 and 10 are sent as "0" and key 9 carries the bar count.
        reqKLineJson.put("5", "0", false);
        reqKLineJson.put("6", "0", false);
        reqKLineJson.put("7", "0", false);
        reqKLineJson.put("8", "0", false);
        reqKLineJson.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);// k线数量
        reqKLineJson.put("10", "0", false);

        String reqKstring = reqKLineJson.toJSONString();

        if (mHqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) (mHqModule.mModuleObj)).HQQueryHistory(mMainPagerId, mSubPagerId,
                    mStockRecord.MarketID, mStockRecord.ContractID, nPeriod, reqKstring);
        }
    }

    /**
     * Asks for the latest mTickCount ticks; the reply is message 12 under slot 3.
     */
    private void requestTickData() {
        if (null == mStockRecord) {
            return;
        }

        PbJSONObject reqTickObj = new PbJSONObject();

        // Key 4 is "-1", key 5 the count (10) and key 6 "1".
        reqTickObj.put("4", "-1", false);
        // 数量
        reqTickObj.put("5", PbSTD.IntToString(mTickCount), false);
        reqTickObj.put("6", "1", false);

        String reqTickStr = reqTickObj.getString();
        if (mHqModule.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) (mHqModule.mModuleObj)).HQQueryTick(mMainPagerId, mSubPagerId,
                    mStockRecord.MarketID, mStockRecord.ContractID, reqTickStr);
        }
    }

    /**
     * Asks for today's trend with keys 4 and 5 set to "0"; the reply is message 11 under slot 0,
     * used by trend views and to build today's minute bars.
     */
    private void requestTrendData() {
        PbJSONObject reqTrendObj = new PbJSONObject();
        reqTrendObj.put("4", "0", false);
        reqTrendObj.put("5", "0", false);
        String reqTrendStr = reqTrendObj.toJSONString();
        // A null record or module throws NullPointerException inside the try, which is only
        // printed.
        try {
            if (mHqModule.mModuleObj != null) {
                mRequestCode[0] = ((PbHQService) (mHqModule.mModuleObj)).HQQueryTrend(mMainPagerId, mSubPagerId,
                        mStockRecord.MarketID, mStockRecord.ContractID, reqTrendStr);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one earlier day, index days back from the record's trade date, but only once the
     * newest day in the five-day list holds points.
     */
    private void requestTrendByDays(int index) {
        PbJSONObject reqTrendObj = new PbJSONObject();

        boolean isRequestData = true;
        int arrSize = mFiveDayTrends.size();
        ArrayList<PbTrendRecord> trendArray;
        // The newest entry must be non-empty; otherwise no request goes out and the chain of
        // earlier-day requests stops.
        if (arrSize > 0 && null != (trendArray = mFiveDayTrends.get(arrSize - 1)) && trendArray.size() > 0) {
            reqTrendObj.put("4", PbSTD.IntToString(mStockRecord.HQRecord.nTradeDate), false);
            reqTrendObj.put("5", "1", false);
            // 回溯的天数
            reqTrendObj.put("8", PbSTD.IntToString(index), false);
        } else {
            isRequestData = false;
        }

        if (isRequestData) {
            String reqTrendStr = reqTrendObj.toJSONString();
            if (mHqModule.mModuleObj != null) {
                // Uses slot 5 so the reply is told apart from today's trend in slot 0.
                mRequestCode[5] = ((PbHQService) (mHqModule.mModuleObj)).HQQueryTrend(mMainPagerId, mSubPagerId,
                        mStockRecord.MarketID, mStockRecord.ContractID, reqTrendStr);
            }
        }

    }

    /**
     * Handles trade pushes first, then reloads the quote from the cache and folds it into the
     * chart for the current view type and into the visible bottom tab.
     */
    @Override
    public void onDataPush(int nMessageType, int nResult, int nAction, long adwPara, int serviceID, JSONObject adwParam) {
        // Action 56005 refreshes quick-trade records and hands the push to the activity popup,
        // then stops; 56006 refreshes the records and goes on as a quote push.
        if (nAction == 56005) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
            if (mActivity != null) {
                ((PbBaseActivity) mActivity).processPopWindow(adwParam, serviceID);
            }

            return;
        } else if (nAction == 56006) {
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
        }

        PbStockRecord stockRecord = new PbStockRecord();

        PbHQDataOther hqData_Other = PbHQDataManager.getInstance().getHQData_Other();
        // A cache miss re-sends every request through updateView and skips the rest of this push.
        if (hqData_Other.getData(stockRecord, mStockRecord.MarketID, mStockRecord.ContractID, false)) {
            // The new record replaces the old one, and the header and listener get it at once.
            mStockRecord = stockRecord;
            setFragmentData();
            if (null != mStockDetailListener) {
                mStockDetailListener.updateStockData(mStockRecord);
            }
        } else {
            updateView();
            return;
        }

        // A trend push adds to or updates the last trend point before the view redraws.
        if (mCurrentViewType == 2) { // 分时图
            setOptionDataForTLine(stockRecord, true);
            if (mTrendLineView != null) {
                mTrendLineView.updateData(mStockRecord, null);
                mTrendLineView.updateAllView();
            }
        } else if (mCurrentViewType == 20) { // 五日分时图
            setOptionDataForTLine(stockRecord, true);
            if (mTrendLineView != null) {
                // Today's entry at index 0 is replaced by a copy of the trend list that was just
                // updated, so the earlier days stay as they are.
                if (mFiveDayTrends != null && mFiveDayTrends.size() > 0) {
                    ArrayList<PbTrendRecord> array = new ArrayList<PbTrendRecord>(mTrendRecords.size());
                    array.addAll(mTrendRecords);
                    mFiveDayTrends.remove(0);
                    mFiveDayTrends.add(0, array);
                }
                mTrendLineView.updateData(mStockRecord, null);
                mTrendLineView.updateAllView();
            }
        } else {
            // Set to false when a minute view's data is incomplete, so the view gets the new
            // record but does not redraw its bars.
            boolean isNeedInDrawer = true;
            if (mCurrentViewType == 3) { // 日线
                setOptionDataForKLine(mStockRecord, true, mKLineRecords);
            } else if (mCurrentViewType == 4) { // 周线
                setOptionDataForWeekKLine(mStockRecord, true, mWeekKLineRecords);
            } else if (mCurrentViewType == 5) { // 月线
                setOptionDataForMonthKLine(mStockRecord, true, mMonthKLineRecords);
            } else if (mCurrentViewType == 6 || mCurrentViewType == 8 || mCurrentViewType == 11) {
                if (mLoadedDataFlags == ALL_DATA_LOADED) {
                    setOptionDataFor1MinKLine(mStockRecord, true, mKLineRecords);
                } else {
                    isNeedInDrawer = false;
                }
            } else if (mCurrentViewType == 7 || mCurrentViewType == 9 || mCurrentViewType == 10
                    || mCurrentViewType == 12 || mCurrentViewType == 13) {
                if (mLoadedDataFlags == ALL_DATA_LOADED) {
                    setOptionDataForMinKLine(mStockRecord, true, mMinKLineRecords);
                } else {
                    isNeedInDrawer = false;
                }
            }
            if (mKLineView != null) {
                mKLineView.updateData(mStockRecord);
                if (isNeedInDrawer) {
                    mKLineView.updateAllData();
                }
            }
        }
        // Deal pushes are taken only while the deal tab is shown.
        if (mBottomTab == 0) { // 成交明细
            if (null != adwParam) {
                JSONArray arr = (JSONArray) adwParam.get("Data");
                if (arr != null) {
                    int arrSize = arr.size();
                    // With several quotes in "Data", each one for this market and contract is
                    // applied in order; with one or none, the cached record is used.
                    if (arrSize > 1) {
                        for (int i = 0; i < arrSize; i++) {
                            JSONObject dobj = (JSONObject) arr.get(i);
                            PbStockRecord stockRecord_dp = PbHQDataManager.getInstance().parseHQPushDataWithJSON(dobj);
                            if (stockRecord_dp != null && stockRecord_dp.HQRecord != null && stockRecord_dp.HQRecord.MarketID == stockRecord.MarketID
                                    && stockRecord_dp.HQRecord.ContractID.equals(stockRecord.ContractID)) {
                                setOptionDataForDeal(stockRecord_dp, true);
                            }
                        }
                    } else {
                        setOptionDataForDeal(stockRecord, true);
                    }
                } else {
                    setOptionDataForDeal(stockRecord, true);
                }
            } else {
                setOptionDataForDeal(stockRecord, true);
            }

            // The filtered list is rebuilt only once there are at least two deal records.
            if (mDealRecords.size() > 1) {
                ArrayList<PbCJListData> listDatas = PbHQDataManager.getInstance().getFilterDealList(mStockRecord, mDealRecords, mFilterDealCount);
                if (null != listDatas) {
                    mDealListData.clear();
                    mDealListData.addAll(listDatas);
                }
            }
            // The view is refreshed even when the list was not rebuilt.
            mDealDetailView.updateData(mDealListData);
        }
        if (mBottomTab == 1) { // 盘口
            // Order book view refreshes from the new record on every push while its tab is shown.
            mPanKouView.updateData(mStockRecord, null);
        }

    }

    /**
     * For message 90000 from service 20, sends the requests for the current view type again and
     * renews the subscription.
     */
    @Override
    public void onDataCurStatus(int nMessageType, int nResult, int nAction, long dwParam, int serviceID,
                                JSONObject adwParams) {
        if (nMessageType == 90000 && serviceID == 20) {
            switch (mCurrentViewType) {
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
                case 2:
                case 20:
                    requestTrendData();
                    requestTickData();
                    break;
                default:
                    break;
            }
            refreshMonitorPage();
        }
    }

    /**
     * Matches the reply to a request slot and message type (11 trend, 13 K-lines, 12 ticks) and
     * updates lists and views; a quick-trade reply (6021) is checked afterwards.
     */
    @Override
    public void onDataAllReturn(int serviceID, int nRequestID, int nMessageType, long adwMark, int serviceIDOfReq,
                                JSONObject adwRequestInfo) {
        // Slot 0 reply: today's trend, used by the trend views and by the minute K-line views.
        if (mRequestCode[0] == nRequestID && nMessageType == 11) {// 分时数据返回
            ArrayList<PbTrendRecord> trendTimeData = PbHQDataManager.getInstance().parseHQTrendData(adwRequestInfo,
                    mStockRecord);
            if (null != trendTimeData) {
                mTrendRecords.clear();
                mTrendRecords.addAll(trendTimeData);
                // The snapshot gets its own copy so merging records 0 and 1 below leaves
                // mTrendRecords alone.
                mTrendSnapshot.clear();
                mTrendSnapshot.addAll(trendTimeData);

                // Record 1 is replaced by a new record that takes record 0's open, the higher
                // high, lower low and summed volume and amount; e.g. highs 101 and 100, lows 99
                // and 98, volumes 5 and 7 give 101, 98 and 12.
                if (mTrendSnapshot.size() > 1) {
                    PbTrendRecord preTrendRecord = mTrendSnapshot.get(0);
                    PbTrendRecord sourceTrendRecord = mTrendSnapshot.get(1);
                    PbTrendRecord currentTrendRecord = new PbTrendRecord();
                    currentTrendRecord.date = sourceTrendRecord.date;
                    currentTrendRecord.time = sourceTrendRecord.time;
                    currentTrendRecord.now = sourceTrendRecord.now;
                    currentTrendRecord.ccl = sourceTrendRecord.ccl;
                    currentTrendRecord.average = sourceTrendRecord.average;
                    currentTrendRecord.high = sourceTrendRecord.high;
                    currentTrendRecord.low = sourceTrendRecord.low;
                    currentTrendRecord.volume = sourceTrendRecord.volume;
                    currentTrendRecord.amount = sourceTrendRecord.amount;
                    // The same object is changed after being stored, so the merged values below
                    // still end up in the snapshot.
                    mTrendSnapshot.set(1, currentTrendRecord);
                    currentTrendRecord.open = preTrendRecord.open;
                    currentTrendRecord.high = Math.max(preTrendRecord.high, currentTrendRecord.high);
                    currentTrendRecord.low = Math.min(preTrendRecord.low, currentTrendRecord.low);
                    currentTrendRecord.volume = (long) (preTrendRecord.volume + currentTrendRecord.volume);
                    currentTrendRecord.amount = (long) (preTrendRecord.amount + currentTrendRecord.amount);
                }
            }

            if (mCurrentViewType == 2) { // 分时图
                mTrendLineView.updateAllView();
            } else if (mCurrentViewType == 20) { // 五日分时图
                // A fresh day's trend restarts the five-day list. Today goes at index 0, and
                // requestTrendByDays(1) starts fetching the earlier days one at a time.
                mFiveDayTrends.clear();
                // Today's points are copied so later pushes into mTrendRecords do not change this
                // entry.
                ArrayList<PbTrendRecord> array = new ArrayList<PbTrendRecord>(mTrendRecords.size());
                array.addAll(mTrendRecords);
                mFiveDayTrends.add(array);
                requestTrendByDays(1);
                mTrendLineView.updateAllView();
            } else { // 分钟
                // For minute views the reply is turned into today's bars and the minute bit is
                // set; the grouped periods build bars of nPoint trend points, then group history
                // with the view's cycle code and append them.
                if (mCurrentViewType == 6) {
                    buildDayKLineFromTrend();
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 8) {
                    build5MinKLineFromTrend();
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 11) {
                    build60MinKLineFromTrend();
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 7) {
                    buildMinKLineFromTrend(3);
                    aggregateKLinePeriods(8);
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 9) {
                    buildMinKLineFromTrend(15);
                    aggregateKLinePeriods(6);
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 10) {
                    buildMinKLineFromTrend(30);
                    aggregateKLinePeriods(9);
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 12) {
                    buildMinKLineFromTrend(120);
                    aggregateKLinePeriods(11);
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                } else if (mCurrentViewType == 13) {
                    buildMinKLineFromTrend(240);
                    aggregateKLinePeriods(10);
                    mLoadedDataFlags |= MINUTE_DATA_LOADED;
                }

                if (mKLineView != null) {
                    // False keeps the current start index while the bar lists change.
                    mKLineView.resetKLineParam(false);
                    mKLineView.updateData(mStockRecord);
                    mKLineView.updateAllData();
                }
            }
        } else if (mRequestCode[5] == nRequestID && nMessageType == 11) {// 多日分时数据
            if (mCurrentViewType == 20) {
                ArrayList<PbTrendRecord> array = PbHQDataManager.getInstance().parseHQTrendData(adwRequestInfo,
                        mStockRecord);
                if (null != array) {
                    mFiveDayTrends.add(array);
                } else {
                    return;
                }
                if (mFiveDayTrends.size() < 5) {
                    requestTrendByDays(mFiveDayTrends.size());
                }
                mTrendLineView.updateAllView();
            }
        } else if (mRequestCode[2] == nRequestID && nMessageType == 13) {// K线图数据返回
            // K-line replies that arrive after switching to the trend view are dropped.
            if (mCurrentViewType == 2) {
                return;
            }
            ArrayList<PbKLineRecord> arrKLine = PbHQDataManager.getInstance().parseHQKLineData(adwRequestInfo);
            // A null parse keeps the previous bars but still sets the K-line bit below.
            if (null != arrKLine) {
                mKLineRecords.clear();
                mKLineRecords.addAll(arrKLine);
            }

            mLoadedDataFlags |= KLINE_DATA_LOADED;
            // The 1, 5 and 60 minute views now need today's trend to add today's bars; day, week
            // and month merge the current record at once.
            if (mCurrentViewType == 6) {
                requestTrendData();
            } else if (mCurrentViewType == 8) {
                requestTrendData();
            } else if (mCurrentViewType == 11) {
                requestTrendData();
            } else if (mCurrentViewType == 3) {
                setOptionDataForKLine(mStockRecord, true, mKLineRecords);
            } else if (mCurrentViewType == 4) {
                // Week and month replies are also copied to their own lists, which are the ones
                // drawn for those views.
                if (null != arrKLine) {
                    mWeekKLineRecords.clear();
                    mWeekKLineRecords.addAll(arrKLine);
                }
                setOptionDataForWeekKLine(mStockRecord, true, mWeekKLineRecords);
            } else if (mCurrentViewType == 5) {
                if (null != arrKLine) {
                    mMonthKLineRecords.clear();
                    mMonthKLineRecords.addAll(arrKLine);
                }
                setOptionDataForMonthKLine(mStockRecord, true, mMonthKLineRecords);
            } else if (mCurrentViewType == 7 || mCurrentViewType == 9 || mCurrentViewType == 10
                    || mCurrentViewType == 12 || mCurrentViewType == 13) {
                requestTrendData();
            }

            // Minute views redraw only after both replies have arrived; day, week and month redraw
            // right away.
            if (((mLoadedDataFlags & ALL_DATA_LOADED) == ALL_DATA_LOADED ||
                    mCurrentViewType == 3 ||
                    mCurrentViewType == 4
                    || mCurrentViewType == 5) && mKLineView != null) {
                mKLineView.resetKLineParam(false);
                mKLineView.updateData(mStockRecord);
                mKLineView.updateAllData();
            }
        } else if (mRequestCode[3] == nRequestID && nMessageType == 12) {// 成交明细数据返回
            ArrayList<PbDealRecord> dealData = PbHQDataManager.getInstance().parseHQDetailData(adwRequestInfo);
            if (null != dealData) {
                mDealRecords.clear();
                mDealRecords.addAll(dealData);
            }
            if (mCurrentViewType == 2) { // 分时图
                mTrendLineView.updateAllView();
            }
            // Tick data is filtered into the list view only while the deal tab is shown.
            if (mBottomTab == 0) {
                ArrayList<PbCJListData> listDatas = PbHQDataManager.getInstance().getFilterDealList(mStockRecord, mDealRecords, mFilterDealCount);
                if (null != listDatas) {
                    mDealListData.clear();
                    mDealListData.addAll(listDatas);
                }
                mDealDetailView.updateData(mDealListData);
            }
        } else if (mRequestCode[4] == nRequestID && nMessageType == 13) {// 历史过往k线数据返回
            if (mCurrentViewType == 2) {
                return;
            }
            ArrayList<PbKLineRecord> arrKLine = PbHQDataManager.getInstance().parseHQKLineData(adwRequestInfo);
            applyHistoryKLine(arrKLine);
            if (mKLineView != null) {
                mKLineView.updateAllData();
                mKLineView.mbKLineDataOver = false;
                mKLineRequestAllowed = true;
            }
        }

        // Quick-trade reply: a negative mark shows the error text from key "2" in a dialog;
        // otherwise the entrust number from key "65" of the first data element is shown and queued
        // for auto-cancel.
        if (nMessageType == 6021 && PbQuickTradeManager.getInstance().containsReq(nRequestID)) {
            PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(nRequestID);
            if (null == item) {
                return;
            }

            String loginType = item.mLoginType;
            if (adwMark < 0) {
                String errorStr = adwRequestInfo.getAsString("2");

                // Dialog cannot be dismissed by touching outside or by back; its confirm button
                // only closes it.
                new PbAlertDialog(mActivity)
                        .builder()
                        .setTitle("委托")
                        .setMsg(errorStr)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }).show();

                return;
            }

            String entrustNo = "";
            JSONArray array = (JSONArray) adwRequestInfo.get("data");
            if (null != array && array.size() > 0) {
                JSONObject obj = (JSONObject) array.get(0);
                if (null != obj) {
                    entrustNo = obj.getAsString("65");
                }
            }

            String info = String.format("委托编号：%s", entrustNo);
            Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();

            PbEntrustNum entrustNum = new PbEntrustNum();
            entrustNum.wtbh = entrustNo;
            // Entered into the cancel queue with time 0 and the login type saved with the request.
            entrustNum.time = 0;
            entrustNum.loginType = loginType;

            // This page is set as owner and receiver before the entry is queued.
            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
        }
    }

    /**
     * Receives messages sent through mHandler; only REFRESH_UI is handled.
     */
    @Override
    public void onOtherMessage(int type, Bundle bundle) {
        if (type == REFRESH_UI) {
            refreshUi();
        }
    }

    protected void refreshUi() {
        // News refreshes only while the news tab is in the flipper; otherwise the list waits until
        // the tab is chosen again.
        if (mBottomTab == 2) {// 更新新闻
            mNewsListView.updateData(mNewsList);
        }
    }

    /**
     * Picks the target list by view type and merges older bars into it; grouped minute periods
     * convert the reply with PbContractDetailUtil first, and trend views merge nothing.
     */
    private void applyHistoryKLine(ArrayList<PbKLineRecord> arrHistoryKLine) {
        ArrayList<PbKLineRecord> localKLineRecords;
        if (mCurrentViewType == 6) {
            localKLineRecords = mKLineRecords;
        } else if (mCurrentViewType == 8) {
            localKLineRecords = mKLineRecords;
        } else if (mCurrentViewType == 11) {
            localKLineRecords = mKLineRecords;
        } else if (mCurrentViewType == 3) {
            localKLineRecords = mKLineRecords;
        } else if (mCurrentViewType == 4) {
            localKLineRecords = mWeekKLineRecords;
        } else if (mCurrentViewType == 5) {
            localKLineRecords = mMonthKLineRecords;
        } else if (mCurrentViewType == 7 ||
                mCurrentViewType == 9 ||
                mCurrentViewType == 10 ||
                mCurrentViewType == 12 ||
                mCurrentViewType == 13) {

            arrHistoryKLine = PbContractDetailUtil.processHistoryMinutesKLine(arrHistoryKLine, mCurrentViewType, mStockRecord);

            localKLineRecords = mMinKLineRecords;
        } else {
            return;
        }
        mergeKLineHistory(arrHistoryKLine, localKLineRecords);
    }

    /**
     * Puts older bars in front of the local list, newest first, skipping a bar whose date and time
     * equal the current first bar, and stops at MAX_KLINE_NUM.
     */
    private void mergeKLineHistory(ArrayList<PbKLineRecord> arrHistoryKLine, ArrayList<PbKLineRecord> localKLineRecords) {
        if (null == arrHistoryKLine || arrHistoryKLine.size() <= 0) {
            return;
        }
        if (null == localKLineRecords) {
            return;
        }
        int oldNum = localKLineRecords.size();
        // A full list takes no more history.
        if (oldNum >= PbKLineRecord.MAX_KLINE_NUM) {
            return;
        }

        int num = 0;
        // For example local first bar 0930 and reply [0900, 0915, 0930]: 0930 is skipped, 0915 and
        // then 0900 go in front, num = 2.
        for (int i = arrHistoryKLine.size() - 1; i >= 0 && oldNum < PbKLineRecord.MAX_KLINE_NUM; i--) {
            if (oldNum > 0) {
                PbKLineRecord localKLineRecord = localKLineRecords.get(0);

                if (arrHistoryKLine.get(i).date == localKLineRecord.date
                        && arrHistoryKLine.get(i).time == localKLineRecord.time) {

                    continue;
                }
            }
            localKLineRecords.add(0, arrHistoryKLine.get(i));
            oldNum = localKLineRecords.size();
            num++;
        }
        // Moves the view's start index by the number of inserted bars so the bars on screen stay
        // where they were.
        mKLineView.setStartIndexAdd(num);
    }

    /**
     * Clears deal and news data, asks for the news again and reloads the reference page if it has
     * been created.
     */
    public void resetBottomViewsData() {
        if (null != mDealRecords) {
            mDealRecords.clear();
        }

        if (null != mDealListData) {
            mDealListData.clear();
        }

        mNewsList.clear();
        if (null != mNewsListView) {
            mNewsListView.updateData(mNewsList);
            requestNewsList();
            filterNewsByType(0);

        }
        if (null != mF10WebView) {
            // Ids of four or more characters use only their first four characters in the page
            // name.
            if (mStockRecord.ContractID.length() >= 4) {
                mF10WebView.loadUrl(
                        FTENURL + mStockRecord.MarketCode + "/" + mStockRecord.ContractID.substring(0, 4) + ".html");
            } else {
                mF10WebView.loadUrl(
                        FTENURL + mStockRecord.MarketCode + "/" + mStockRecord.ContractID + ".html");
            }
        }
    }

    /**
     * 更新分时图数据
     */
    public void setOptionDataForTLine(PbStockRecord stockData, boolean show) {
        // Makes a trend point from the live quote and adds it, or merges it into the last point
        // when the minute has not moved on; false does nothing.
        if (!show) {
            return;
        }

        PbTrendRecord item = new PbTrendRecord();

        // Minute slot from the update time: 145930500 / 100000 = 1459, plus 1 is 1460, whose last
        // two digits are 60, so it becomes 1500.
        item.time = (stockData.HQRecord.nUpdateTime / 100000) + 1;
        if (item.time % 100 == 60) {
            item.time = ((item.time / 100) + 1) * 100;
        }
        item.volume = stockData.HQRecord.currentCJ;
        item.amount = stockData.HQRecord.amount;
        item.now = stockData.HQRecord.nLastPrice;
        item.date = stockData.HQRecord.nTradeDate;
        // This replaces the amount set above with average deal price times current volume times
        // the contract multiplier, e.g. 3500.0 × 4 × 10 = 140000.
        item.amount = stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ * stockData.Multiplier;
        item.ccl = stockData.HQRecord.dOpenInterest;
        item.average = stockData.HQRecord.nAveragePrice;
        int nPointNum = mTrendRecords.size();

        // Points older than the last one are ignored.
        if (0 == nPointNum || item.time >= mTrendRecords.get(mTrendRecords.size() - 1).time) {
            // Same minute adds volume and amount into the last point and takes the new price and
            // open interest.
            if (0 != nPointNum && item.time <= mTrendRecords.get(mTrendRecords.size() - 1).time) { // 时间未推进，刷新最后一个数据
                PbTrendRecord trendItem = mTrendRecords.get(mTrendRecords.size() - 1);
                trendItem.volume = trendItem.volume + item.volume;
                trendItem.amount = trendItem.amount + item.amount;
                trendItem.time = item.time;
                trendItem.now = item.now;
                trendItem.ccl = item.ccl;
            } else { // 添加数据
                // Once the list has more than 1500 points, new minutes are no longer appended.
                if (nPointNum > 1500) {
                    return;
                }
                mTrendRecords.add(item);
            }
        }
    }

    /**
     * 更新成交明细数据
     */
    public void setOptionDataForDeal(PbStockRecord stockData, boolean show) {
        // Adds a deal record from the live quote when total volume rose or the price changed; the
        // per-deal volume is the rise in total volume.
        if (!show) {
            return;
        }
        if (null == stockData) {
            return;
        }
        PbDealRecord item = new PbDealRecord();

        // Update time divided by 1000, so deals are compared at that coarser unit.
        item.time = stockData.HQRecord.nUpdateTime / 1000;
        item.now = stockData.HQRecord.nLastPrice;
        item.totalVolume = stockData.HQRecord.volume;
        item.ccl = stockData.HQRecord.dOpenInterest;

        // 内外盘
        item.inoutflag = (byte) stockData.HQRecord.nTradeDirect;
        int nPointNum = mDealRecords.size();

        // First record is taken only if the quote shows any volume, and then uses the current deal
        // volume.
        if (0 == nPointNum) {
            if (stockData.HQRecord.volume != 0) {
                item.volume = stockData.HQRecord.currentCJ;
                mDealRecords.add(item);
            }
        } else if (item.time < mDealRecords.get(mDealRecords.size() - 1).time
                ||
                (!(item.totalVolume > mDealRecords.get(mDealRecords.size() - 1).totalVolume) &&
                        item.now == mDealRecords.get(mDealRecords.size() - 1).now)) {
            return;
        } else {
            // 获取两条Tick数据的成交量的差值作为成交量
            item.volume = item.totalVolume - mDealRecords.get(mDealRecords.size() - 1).totalVolume;
            mDealRecords.add(item);
        }
    }

    /**
     * Adds a day bar when the trade date is newer than the last bar, or overwrites the last bar's
     * totals and range on the same date.
     */
    public void setOptionDataForKLine(PbStockRecord stockData, boolean show,
                                      ArrayList<PbKLineRecord> klineRecords) {
        if (!show) {
            return;
        }

        if (null == stockData) {
            return;
        }

        // A quote with both last and open price 0 has not traded and is skipped.
        if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = klineRecords.size();
        if (nKLineNum == 0 || stockData.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date) {
            // At the cap the oldest bar is dropped so the count stays at MAX_KLINE_NUM.
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {// 大于最大数量
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);// 先移除第一条数据，再进行后面的添加
            }
            PbKLineRecord klineItem = new PbKLineRecord();
            klineItem.date = stockData.HQRecord.nTradeDate;
            klineItem.volume = (long) stockData.HQRecord.volume;
            klineItem.amount = (long) stockData.HQRecord.amount;
            klineItem.high = stockData.HQRecord.nHighPrice;
            klineItem.low = stockData.HQRecord.nLowPrice;
            klineItem.open = stockData.HQRecord.nOpenPrice;
            klineItem.close = stockData.HQRecord.nLastPrice;
            klineItem.ccl = stockData.HQRecord.dOpenInterest;
            klineRecords.add(klineItem);
        } else {// 交易日期和最后一个k线一样时更新最后一个k线
            // An older trade date changes nothing.
            if (stockData.HQRecord.nTradeDate == klineRecords.get(nKLineNum - 1).date) {
                PbKLineRecord klineItem = klineRecords.get(nKLineNum - 1);
                // Volume and amount are the day's totals from the quote, so they replace rather
                // than add.
                klineItem.volume = (long) stockData.HQRecord.volume;
                klineItem.amount = (long) stockData.HQRecord.amount;
                klineItem.ccl = stockData.HQRecord.dOpenInterest;

                // A zero high or low from the quote keeps the bar's previous value.
                if (0 != stockData.HQRecord.nHighPrice) {
                    klineItem.high = stockData.HQRecord.nHighPrice;
                }
                if (0 != stockData.HQRecord.nLowPrice) {
                    klineItem.low = stockData.HQRecord.nLowPrice;
                }

                klineItem.close = stockData.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * 更新周K线数据
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockData, boolean show,
                                          ArrayList<PbKLineRecord> klineRecords) {
        // Adds a week bar on the first quote of a new week, or folds each updated quote into the
        // last week bar; the quote's update flag is cleared once it is counted.
        if (!show) {
            return;
        }

        if (null == stockData) {
            return;
        }
        if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = klineRecords.size();

        // 新的一周时添加新的k线，同一周内更新最后一个k线
        if (nKLineNum == 0 || (stockData.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date
                && !PbKDateTools.same_week(stockData.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date))) {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {// 大于最大数量
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);// 先移除第一条数据，再进行后面的添加
            }
            PbKLineRecord klineItem = new PbKLineRecord();
            klineItem.date = stockData.HQRecord.nTradeDate;
            klineItem.volume = (long) stockData.HQRecord.volume;
            klineItem.amount = (long) stockData.HQRecord.amount;
            klineItem.high = stockData.HQRecord.nHighPrice;
            klineItem.low = stockData.HQRecord.nLowPrice;
            klineItem.open = stockData.HQRecord.nOpenPrice;
            klineItem.close = stockData.HQRecord.nLastPrice;
            klineItem.ccl = stockData.HQRecord.dOpenInterest;
            klineRecords.add(klineItem);
        } else if ((stockData.HQRecord.nTradeDate >= klineRecords.get(nKLineNum - 1).date)
                && (PbKDateTools.same_week(stockData.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date))) {
            PbKLineRecord klineItem = klineRecords.get(nKLineNum - 1);
            // Within a week the quote's daily high and low are not the week's range, so high and
            // low are only widened. Volume and amount grow by each updated quote's current deal.
            if (stockData.HQRecord.bPriceOrVolumeUpdated) {
                // Cleared so the same quote is not added to the week's volume twice.
                stockData.HQRecord.bPriceOrVolumeUpdated = false;
                klineItem.volume += (long) stockData.HQRecord.currentCJ;
                klineItem.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ * stockData.Multiplier);
            }
            klineItem.ccl = stockData.HQRecord.dOpenInterest;

            if (klineItem.high < stockData.HQRecord.nHighPrice) {
                klineItem.high = stockData.HQRecord.nHighPrice;
            }
            if (klineItem.low > stockData.HQRecord.nLowPrice && stockData.HQRecord.nLowPrice > 0 ) {
                klineItem.low = stockData.HQRecord.nLowPrice;
            }

            klineItem.close = stockData.HQRecord.nLastPrice;
            // Date moves to the latest trade day so the next same-week test compares against it.
            klineItem.date = stockData.HQRecord.nTradeDate;
        }
    }

    /**
     * 更新月K线数据
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockData, boolean show,
                                           ArrayList<PbKLineRecord> klineRecords) {
        // Same as the week version with months: a new month adds a bar, a later day in the same
        // month folds the updated quote into the last bar.
        if (!show) {
            return;
        }

        if (null == stockData) {
            return;
        }

        if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = klineRecords.size();

        if (nKLineNum == 0 || (stockData.HQRecord.nTradeDate > klineRecords.get(nKLineNum - 1).date
                && !PbKDateTools.same_month(stockData.HQRecord.nTradeDate, klineRecords.get(nKLineNum - 1).date))) {

            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {// 大于最大数量
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);// 先移除第一条数据，再进行后面的添加
            }
            PbKLineRecord klineItem = new PbKLineRecord();
            klineItem.date = stockData.HQRecord.nTradeDate;
            klineItem.volume = (long) stockData.HQRecord.volume;
            klineItem.amount = (long) stockData.HQRecord.amount;
            klineItem.high = stockData.HQRecord.nHighPrice;
            klineItem.low = stockData.HQRecord.nLowPrice;
            klineItem.open = stockData.HQRecord.nOpenPrice;
            klineItem.close = stockData.HQRecord.nLastPrice;
            klineItem.ccl = stockData.HQRecord.dOpenInterest;
            klineRecords.add(klineItem);
        } else if (stockData.HQRecord.nTradeDate >= klineRecords.get(nKLineNum - 1).date
                && PbKDateTools.same_month(stockData.HQRecord.nTradeDate,
                klineRecords.get(nKLineNum - 1).date)) {
            // 同一个月内更新最后一个k线

            PbKLineRecord klineItem = klineRecords.get(nKLineNum - 1);
            // Volume and amount grow by the current deal only when the quote is flagged as
            // updated; the flag is then cleared.
            if (stockData.HQRecord.bPriceOrVolumeUpdated) {
                stockData.HQRecord.bPriceOrVolumeUpdated = false;
                klineItem.volume += (long) stockData.HQRecord.currentCJ;
                klineItem.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ * stockData.Multiplier);
            }
            klineItem.ccl = stockData.HQRecord.dOpenInterest;

            if (klineItem.high < stockData.HQRecord.nHighPrice) {
                klineItem.high = stockData.HQRecord.nHighPrice;
            }
            // Low is lowered only by a positive quote low, so an unset zero cannot become the
            // month's low.
            if (klineItem.low > stockData.HQRecord.nLowPrice && stockData.HQRecord.nLowPrice > 0) {
                klineItem.low = stockData.HQRecord.nLowPrice;
            }
            klineItem.close = stockData.HQRecord.nLastPrice;
            klineItem.date = stockData.HQRecord.nTradeDate;

        }
    }

    /**
     * 更新分钟K线数据
     */
    public void setOptionDataForMinKLine(PbStockRecord stockData, boolean show,
                                         ArrayList<PbKLineRecord> klineRecords) {
        // Folds a live quote into the grouped minute bars: it works out the bar index for the
        // update time, adds filler bars up to it and a new bar, or updates the last bar.
        if (!show) {
            return;
        }

        if (null == stockData) {
            return;
        }

        if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0) {
            return;
        }

        if (null == stockData.HQRecord) {
            return;
        }
        // Each quote is taken once: unflagged quotes are ignored and the flag is cleared below.
        if (!stockData.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }

        stockData.HQRecord.bPriceOrVolumeUpdated = false;

        // Quotes outside trading time are skipped.
        if (!PbKDateTools.IsInTradeTime(stockData.HQRecord.nUpdateTime / 100000, stockData)) {
            // 过滤掉非交易时间的数据
            return;
        }

        // Bar index = ceil(point / points per bar) - 1; e.g. 15 minute bars at point 31 give 2 + 1
        // - 1 = 2, at point 30 give 2 - 1 = 1.
        int pointNum = PbKDateTools.TimeToPoint(stockData.HQRecord.nUpdateTime / 1000, stockData);
        int kNum = klineRecords.size();

        // 3 points per bar serves cycle 8 and is also left in place for unknown cycles, which
        // force index 0.
        int nPointPerKLine = 3;
        if (getKLineViewCycle() == 8) {
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 6) {
            nPointPerKLine = 15;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 9) {
            nPointPerKLine = 30;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 10) {
            nPointPerKLine = 240;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 11) {
            nPointPerKLine = 120;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else {
            pointNum = 0;
        }

        // Append when the index is past the bars added so far or the list is empty; e.g. 3 added
        // and index 5 give fillers at 3 and 4, a real bar at 5 and a count of 6.
        if (pointNum > mKLineAddedCount - 1 || kNum <= 0) {
            for (int i = mKLineAddedCount; i <= pointNum; i++) { // 补齐到当前点数

                if (i == pointNum) { // 最后一个数据处理
                    PbKLineRecord klineItem = new PbKLineRecord();
                    klineItem.date = stockData.HQRecord.nUpdateDate;

                    klineItem.volume = (long) stockData.HQRecord.currentCJ;
                    klineItem.amount = (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                    klineItem.high = stockData.HQRecord.nLastPrice;
                    klineItem.low = stockData.HQRecord.nLastPrice;
                    klineItem.open = stockData.HQRecord.nLastPrice;
                    klineItem.close = stockData.HQRecord.nLastPrice;
                    // Bar time is the end of its slot, PointToTime((index + 1) × points per bar)
                    // times 100.
                    klineItem.time = PbKDateTools.PointToTime((pointNum + 1) * nPointPerKLine, stockData) * 100;
                    klineItem.ccl = stockData.HQRecord.dOpenInterest;
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(klineItem);
                    mKLineAddedCount++;
                } else { // 补位数据，价格取上一根的开盘价，成交量为0
                    // Filler bars need a previous bar to copy from; with an empty list they are
                    // skipped but the count still does not grow.
                    if (klineRecords.size() <= 0) {
                        continue;
                    }
                    PbKLineRecord klineItem = new PbKLineRecord();
                    klineItem.date = klineRecords.get(klineRecords.size() - 1).date;
                    klineItem.volume = 0;
                    klineItem.amount = 0;
                    klineItem.high = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.low = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.open = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.close = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.time = PbKDateTools.PointToTime((i + 1) * nPointPerKLine, stockData) * 100;
                    klineItem.ccl = klineRecords.get(klineRecords.size() - 1).ccl;

                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        klineRecords.remove(0);
                    }

                    klineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        } else { // 数量正确，更新最后一根k线
            // Only the current last bar is updated; a quote for an earlier index changes nothing.
            if (pointNum == mKLineAddedCount - 1 && kNum > 0) {
                PbKLineRecord klineItem = klineRecords.get(kNum - 1);
                klineItem.volume += (long) stockData.HQRecord.currentCJ;
                klineItem.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);

                if (klineItem.high < stockData.HQRecord.nLastPrice) {
                    klineItem.high = stockData.HQRecord.nLastPrice;
                }
                if (klineItem.low > stockData.HQRecord.nLastPrice) {
                    klineItem.low = stockData.HQRecord.nLastPrice;
                }


                klineItem.close = stockData.HQRecord.nLastPrice;
                klineItem.ccl = stockData.HQRecord.dOpenInterest;
            }

        }

    }

    /**
     * Same as the grouped version, but for the 1, 5 and 60 minute views that draw mKLineRecords;
     * the cycle code sets the points per bar.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockData, boolean show,
                                          ArrayList<PbKLineRecord> klineRecords) {
        if (!show) {
            return;
        }

        if (null == stockData) {
            return;
        }

        if (stockData.HQRecord.nLastPrice == 0 && stockData.HQRecord.nOpenPrice == 0) {
            return;
        }

        if (null == stockData.HQRecord) {
            return;
        }
        if (!stockData.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }

        stockData.HQRecord.bPriceOrVolumeUpdated = false;

        if (!PbKDateTools.IsInTradeTime(stockData.HQRecord.nUpdateTime / 100000, stockData)) {
            // 过滤掉非交易时间的数据
            return;
        }

        int pointNum = PbKDateTools.TimeToPoint(stockData.HQRecord.nUpdateTime / 1000, stockData);
        int kNum = klineRecords.size();

        int nPointPerKLine = 60;
        // 1 minute (cycle 7) uses one point per bar and index = point - 1; 5 minute at point 12
        // gives 2 + 1 - 1 = 2.
        if (getKLineViewCycle() == 7) {
            nPointPerKLine = 1;
            pointNum = (pointNum / nPointPerKLine);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 4) {
            nPointPerKLine = 5;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else if (getKLineViewCycle() == 5) {
            nPointPerKLine = 60;
            pointNum = (pointNum / nPointPerKLine) + ((pointNum % nPointPerKLine) == 0 ? 0 : 1);
            pointNum -= 1;
        } else {
            // Unknown cycles force index 0 with one point per bar.
            nPointPerKLine = 1;
            pointNum = 0;
        }

        if (pointNum > mKLineAddedCount - 1 || kNum <= 0) {
            for (int i = mKLineAddedCount; i <= pointNum; i++) { // 补齐到当前点数

                if (i == pointNum) { // 最后一个数据处理
                    PbKLineRecord klineItem = new PbKLineRecord();
                    klineItem.date = stockData.HQRecord.nUpdateDate;

                    klineItem.volume = (long) stockData.HQRecord.currentCJ;
                    klineItem.amount = (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);
                    klineItem.high = stockData.HQRecord.nLastPrice;
                    klineItem.low = stockData.HQRecord.nLastPrice;
                    klineItem.open = stockData.HQRecord.nLastPrice;
                    klineItem.close = stockData.HQRecord.nLastPrice;
                    klineItem.time = PbKDateTools.PointToTime((pointNum + 1) * nPointPerKLine, stockData) * 100;
                    klineItem.ccl = stockData.HQRecord.dOpenInterest;
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(klineItem);
                    mKLineAddedCount++;
                } else { // 补位数据，价格取上一根的开盘价，成交量为0
                    if (klineRecords.size() <= 0) {
                        continue;
                    }
                    PbKLineRecord klineItem = new PbKLineRecord();
                    klineItem.date = klineRecords.get(klineRecords.size() - 1).date;
                    klineItem.volume = 0;
                    klineItem.amount = 0;
                    klineItem.high = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.low = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.open = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.close = klineRecords.get(klineRecords.size() - 1).open;
                    klineItem.time = PbKDateTools.PointToTime((i + 1) * nPointPerKLine, stockData) * 100;
                    klineItem.ccl = klineRecords.get(klineRecords.size() - 1).ccl;
                    if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        klineRecords.remove(0);
                    }
                    klineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        } else { // 数量正确，更新最后一根k线
            if (pointNum == mKLineAddedCount - 1 && kNum > 0) {
                PbKLineRecord klineItem = klineRecords.get(kNum - 1);
                klineItem.volume += (long) stockData.HQRecord.currentCJ;
                klineItem.amount += (long) (stockData.HQRecord.currentCJAveragePrice * stockData.HQRecord.currentCJ);

                if (klineItem.high < stockData.HQRecord.nLastPrice) {
                    klineItem.high = stockData.HQRecord.nLastPrice;
                }
                if (klineItem.low > stockData.HQRecord.nLastPrice) {
                    klineItem.low = stockData.HQRecord.nLastPrice;
                }


                klineItem.close = stockData.HQRecord.nLastPrice;
                klineItem.ccl = stockData.HQRecord.dOpenInterest;
            }

        }

    }

    /**
     * Builds one bar per snapshot point from index 1 and appends it to mKLineRecords; used for the
     * 1 minute view.
     */
    private void buildDayKLineFromTrend() {

        int nTrendSize = mTrendSnapshot.size();
        if (nTrendSize > 0) {

            int nKLineSize = mKLineRecords.size();
            if (nKLineSize > 0) {

                PbTrendRecord firstTrend = mTrendSnapshot.get(0);
                PbKLineRecord lastKLine = mKLineRecords.get(nKLineSize - 1);
                // Skipped when history already reaches the start of the snapshot: a later date, or
                // the same date with a time at or after the first point's time times 100.
                if (lastKLine.date > firstTrend.date) {
                    return;
                } else if (lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            }

            // Counter restarts so live pushes compare against today's bars only.
            mKLineAddedCount = 0;
            for (int i = 1; i < nTrendSize; i++) {
                PbTrendRecord trendItem = mTrendSnapshot.get(i);
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = trendItem.open;
                klineItem.date = trendItem.date;
                klineItem.time = trendItem.time * 100;
                klineItem.high = trendItem.high;
                klineItem.low = trendItem.low;
                klineItem.close = trendItem.now;
                klineItem.ccl = trendItem.ccl;
                klineItem.volume = (long) trendItem.volume;
                klineItem.amount = (long) trendItem.amount;
                // Points with zero low are left out.
                if (klineItem.low > 0) {
                    if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mKLineRecords.remove(0);
                    }
                    mKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        }
    }

    /**
     * Groups snapshot points from index 1 into 5 point bars; e.g. 23 points give 22 usable, so 4
     * full bars from points 1 to 20 and a partial bar from points 21 and 22.
     */
    private void build5MinKLineFromTrend() {

        int nTrendSize = mTrendSnapshot.size();
        if (nTrendSize > 0) {

            int nKLineSize = mKLineRecords.size();
            if (nKLineSize > 0) {

                PbTrendRecord firstTrend = mTrendSnapshot.get(0);
                PbKLineRecord lastKLine = mKLineRecords.get(nKLineSize - 1);
                if (lastKLine.date > firstTrend.date) {
                    return;
                } else if (lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            }

            mKLineAddedCount = 0;
            // Index 0 is left out, so only nTrendSize - 1 points are grouped.
            int count = (nTrendSize - 1) / 5;
            int remain = (nTrendSize - 1) % 5;

            for (int i = 0; i < count; i++) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + i * 5).open;
                // Full bars take date and time from their last point, index i × 5 + 5.
                klineItem.date = mTrendSnapshot.get(i * 5 + 5).date;
                klineItem.time = mTrendSnapshot.get(i * 5 + 5).time * 100;
                klineItem.high = mTrendSnapshot.get(1 + i * 5).high;
                klineItem.close = mTrendSnapshot.get(1 + i * 5).now;
                klineItem.ccl = mTrendSnapshot.get(1 + i * 5).ccl;
                klineItem.volume = (long) mTrendSnapshot.get(1 + i * 5).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + i * 5).amount;
                klineItem.low = mTrendSnapshot.get(1 + i * 5).low;

                for (int j = 1; j < 5; j++) {
                    if (mTrendSnapshot.get(1 + i * 5 + j).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + i * 5 + j).now;
                    }
                    if (mTrendSnapshot.get(1 + i * 5 + j).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + i * 5 + j).ccl;
                    }

                    klineItem.volume += (long) mTrendSnapshot.get(1 + i * 5 + j).volume;
                    klineItem.amount += (long) mTrendSnapshot.get(1 + i * 5 + j).amount;

                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + i * 5 + j).high);
                    // Zero lows are ignored, and a zero starting low is replaced by the first
                    // positive one.
                    if (mTrendSnapshot.get(1 + i * 5 + j).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + i * 5 + j).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + i * 5 + j).low);
                    }
                }

                if (klineItem.low > 0) {
                    if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mKLineRecords.remove(0);
                    }
                    mKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }

            // The partial bar is stamped with the end of its slot, e.g. 4 full bars give
            // PointToTime(25), even though the slot is not over.
            if (remain > 0) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + count * 5).open;
                klineItem.date = mTrendSnapshot.get(count * 5 + remain).date;
                klineItem.time = (mStockRecord != null ? PbKDateTools.PointToTime(5 * (count + 1), mStockRecord)
                        : mTrendSnapshot.get(count * 5 + remain).time) * 100;
                klineItem.close = mTrendSnapshot.get(1 + count * 5).now;
                klineItem.ccl = mTrendSnapshot.get(1 + count * 5).ccl;
                klineItem.high = mTrendSnapshot.get(1 + count * 5).high;
                if (mTrendSnapshot.get(1 + count * 5).low > 0) {
                    klineItem.low = mTrendSnapshot.get(1 + count * 5).low;
                }

                klineItem.volume = (long) mTrendSnapshot.get(1 + count * 5).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + count * 5).amount;

                for (int index = 1; index < remain; index++) {
                    if (mTrendSnapshot.get(1 + count * 5 + index).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + count * 5 + index).now;
                    }

                    if (mTrendSnapshot.get(1 + count * 5 + index).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + count * 5 + index).ccl;
                    }

                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + count * 5 + index).high);
                    if (mTrendSnapshot.get(1 + count * 5 + index).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + count * 5 + index).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + count * 5 + index).low);
                    }
                    klineItem.volume += mTrendSnapshot.get(1 + count * 5 + index).volume;
                    klineItem.amount += mTrendSnapshot.get(1 + count * 5 + index).amount;
                }

                if (klineItem.low > 0) {
                    if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mKLineRecords.remove(0);
                    }
                    mKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        }

    }

    /**
     * Same as the 5 minute builder with 60 point groups, for the 60 minute view.
     */
    private void build60MinKLineFromTrend() {

        int nTrendSize = mTrendSnapshot.size();
        if (nTrendSize > 0) {

            int nKLineSize = mKLineRecords.size();
            if (nKLineSize > 0) {

                PbTrendRecord firstTrend = mTrendSnapshot.get(0);
                PbKLineRecord lastKLine = mKLineRecords.get(nKLineSize - 1);
                if (lastKLine.date > firstTrend.date) {
                    return;
                } else if (lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            }

            // E.g. 131 points give 130 usable: 2 full bars and a partial bar of 10 points.
            int count = (nTrendSize - 1) / 60;
            int remain = (nTrendSize - 1) % 60;
            mKLineAddedCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + i * 60).open;
                klineItem.date = mTrendSnapshot.get(i * 60 + 60).date;

                klineItem.time = mTrendSnapshot.get(i * 60 + 60).time * 100;
                klineItem.high = mTrendSnapshot.get(1 + i * 60).high;
                klineItem.close = mTrendSnapshot.get(1 + i * 60).now;
                klineItem.ccl = mTrendSnapshot.get(1 + i * 60).ccl;
                klineItem.volume = (long) mTrendSnapshot.get(1 + i * 60).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + i * 60).amount;
                klineItem.low = mTrendSnapshot.get(1 + i * 60).low;

                for (int j = 1; j < 60; j++) {
                    if (mTrendSnapshot.get(1 + i * 60 + j).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + i * 60 + j).now;
                    }
                    if (mTrendSnapshot.get(1 + i * 60 + j).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + i * 60 + j).ccl;
                    }

                    klineItem.volume += (long) mTrendSnapshot.get(1 + i * 60 + j).volume;
                    klineItem.amount += (long) mTrendSnapshot.get(1 + i * 60 + j).amount;

                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + i * 60 + j).high);
                    if (mTrendSnapshot.get(1 + i * 60 + j).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + i * 60 + j).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + i * 60 + j).low);
                    }

                }

                if (klineItem.low > 0) {
                    if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mKLineRecords.remove(0);
                    }
                    mKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }

            if (remain > 0) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + count * 60).open;
                klineItem.date = mTrendSnapshot.get(count * 60 + remain).date;
                klineItem.time = (mStockRecord != null ? PbKDateTools.PointToTime(60 * (count + 1), mStockRecord)
                        : mTrendSnapshot.get(count * 60 + remain).time) * 100;
                klineItem.close = mTrendSnapshot.get(1 + count * 60).now;
                klineItem.ccl = mTrendSnapshot.get(1 + count * 60).ccl;
                klineItem.high = mTrendSnapshot.get(1 + count * 60).high;
                if (mTrendSnapshot.get(1 + count * 60).low > 0) {
                    klineItem.low = mTrendSnapshot.get(1 + count * 60).low;
                }

                klineItem.volume = (long) mTrendSnapshot.get(1 + count * 60).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + count * 60).amount;

                for (int index = 1; index < remain; index++) {
                    if (mTrendSnapshot.get(1 + count * 60 + index).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + count * 60 + index).now;
                    }
                    if (mTrendSnapshot.get(1 + count * 60 + index).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + count * 60 + index).ccl;
                    }
                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + count * 60 + index).high);
                    if (mTrendSnapshot.get(1 + count * 60 + index).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + count * 60 + index).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + count * 60 + index).low);
                    }
                    klineItem.volume += mTrendSnapshot.get(1 + count * 60 + index).volume;
                    klineItem.amount += mTrendSnapshot.get(1 + count * 60 + index).amount;
                }

                if (klineItem.low > 0) {
                    if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mKLineRecords.remove(0);
                    }
                    mKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        }

    }

    /**
     * Same grouping as the 5 and 60 minute builders for any group size, but writes to
     * mCustomKLineRecords; whether the bars are used is decided in aggregateKLinePeriods.
     */
    private void buildMinKLineFromTrend(int nPoint) {
        int nTrendSize = mTrendSnapshot.size();
        // Cleared first, so only the latest trend reply's bars are held.
        mCustomKLineRecords.clear();
        if (nTrendSize > 0) {

            int count = (nTrendSize - 1) / nPoint;
            int remain = (nTrendSize - 1) % nPoint;
            mKLineAddedCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + i * nPoint).open;
                klineItem.date = mTrendSnapshot.get(i * nPoint + nPoint).date;
                klineItem.time = mTrendSnapshot.get(i * nPoint + nPoint).time * 100;
                klineItem.high = mTrendSnapshot.get(1 + i * nPoint).high;
                klineItem.close = mTrendSnapshot.get(1 + i * nPoint).now;
                klineItem.ccl = mTrendSnapshot.get(1 + i * nPoint).ccl;
                klineItem.volume = (long) mTrendSnapshot.get(1 + i * nPoint).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + i * nPoint).amount;
                klineItem.low = mTrendSnapshot.get(1 + i * nPoint).low;

                for (int j = 1; j < nPoint; j++) {
                    if (mTrendSnapshot.get(1 + i * nPoint + j).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + i * nPoint + j).now;
                    }
                    if (mTrendSnapshot.get(1 + i * nPoint + j).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + i * nPoint + j).ccl;
                    }
                    klineItem.volume += (long) mTrendSnapshot.get(1 + i * nPoint + j).volume;
                    klineItem.amount += (long) mTrendSnapshot.get(1 + i * nPoint + j).amount;
                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + i * nPoint + j).high);
                    if (mTrendSnapshot.get(1 + i * nPoint + j).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + i * nPoint + j).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + i * nPoint + j).low);
                    }
                }

                if (klineItem.low > 0) {
                    if (mCustomKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mCustomKLineRecords.remove(0);
                    }
                    mCustomKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }

            if (remain > 0) {
                PbKLineRecord klineItem = new PbKLineRecord();
                klineItem.open = mTrendSnapshot.get(1 + count * nPoint).open;
                klineItem.date = mTrendSnapshot.get(count * nPoint + remain).date;
                klineItem.time = (mStockRecord != null ? PbKDateTools.PointToTime(nPoint * (count + 1), mStockRecord)
                        : mTrendSnapshot.get(count * nPoint + remain).time) * 100;
                klineItem.close = mTrendSnapshot.get(1 + count * nPoint).now;
                klineItem.ccl = mTrendSnapshot.get(1 + count * nPoint).ccl;
                klineItem.high = mTrendSnapshot.get(1 + count * nPoint).high;
                if (mTrendSnapshot.get(1 + count * nPoint).low > 0) {
                    klineItem.low = mTrendSnapshot.get(1 + count * nPoint).low;
                }

                klineItem.volume = (long) mTrendSnapshot.get(1 + count * nPoint).volume;
                klineItem.amount = (long) mTrendSnapshot.get(1 + count * nPoint).amount;

                for (int index = 1; index < remain; index++) {
                    if (mTrendSnapshot.get(1 + count * nPoint + index).now > 0) {
                        klineItem.close = mTrendSnapshot.get(1 + count * nPoint + index).now;
                    }
                    if (mTrendSnapshot.get(1 + count * nPoint + index).ccl > 0) {
                        klineItem.ccl = mTrendSnapshot.get(1 + count * nPoint + index).ccl;
                    }
                    klineItem.high = Math.max(klineItem.high, mTrendSnapshot.get(1 + count * nPoint + index).high);
                    if (mTrendSnapshot.get(1 + count * nPoint + index).low > 0) {
                        klineItem.low = klineItem.low == 0 ? mTrendSnapshot.get(1 + count * nPoint + index).low :
                                Math.min(klineItem.low, mTrendSnapshot.get(1 + count * nPoint + index).low);
                    }
                    klineItem.volume += mTrendSnapshot.get(1 + count * nPoint + index).volume;
                    klineItem.amount += mTrendSnapshot.get(1 + count * nPoint + index).amount;
                }

                if (klineItem.low > 0) {
                    if (mCustomKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        mCustomKLineRecords.remove(0);
                    }
                    mCustomKLineRecords.add(klineItem);
                    mKLineAddedCount++;
                }
            }
        }
    }

    /**
     * Groups consecutive history bars of one trading day into longer bars in mMinKLineRecords,
     * then appends today's bars from mCustomKLineRecords unless history already reaches the
     * snapshot start.
     */
    private void aggregateKLinePeriods(int granularity) {
        int nMinKLineSize = mKLineRecords.size();
        mMinKLineRecords.clear();
        if (nMinKLineSize > 0) {
            // Bars per group by cycle code: 10 → 4, 8 or 6 → 3, 11 → 2, any other (9) → 6.
            int perKlineMinutes = 2;
            if (granularity == 10) {
                perKlineMinutes = 4;
            } else if (granularity == 8 || granularity == 6) {
                perKlineMinutes = 3;
            } else if (granularity != 11) {
                perKlineMinutes = 6;
            }
            // Starts from a copy of the first bar with volume, amount and sell volume zeroed; loop
            // step 0 then merges that same bar in, making the count 1.
            PbKLineRecord kLineRecord = new PbKLineRecord();
            kLineRecord.Copy(mKLineRecords.get(0));
            kLineRecord.volume = 0;
            kLineRecord.amount = 0;
            kLineRecord.volSell = 0;
            int timesPerKLine = 0;
            for (int i = 0; i < nMinKLineSize; i++) {
                // A group closes on a new trading day or when full; e.g. with 3 per group, bars 1
                // to 3 merge, bar 4 starts the next group.
                if (PbKDateTools.same_trade_day(kLineRecord, mKLineRecords.get(i), mStockRecord)
                        && (timesPerKLine < perKlineMinutes)) {
                    timesPerKLine++;
                    kLineRecord.date = mKLineRecords.get(i).date;
                    kLineRecord.time = mKLineRecords.get(i).time;
                    kLineRecord.close = mKLineRecords.get(i).close;
                    // Close, clear price, open interest and the counts come from the newest bar
                    // merged so far.
                    kLineRecord.clearPrice = mKLineRecords.get(i).clearPrice;
                    kLineRecord.ccl = mKLineRecords.get(i).ccl;
                    kLineRecord.high = Math.max(kLineRecord.high, mKLineRecords.get(i).high);
                    kLineRecord.low = Math.min(kLineRecord.low, mKLineRecords.get(i).low);
                    kLineRecord.volume = kLineRecord.volume + mKLineRecords.get(i).volume;
                    kLineRecord.volSell = kLineRecord.volSell + mKLineRecords.get(i).volSell;
                    kLineRecord.amount = kLineRecord.amount + mKLineRecords.get(i).amount;
                    kLineRecord.raiseNum = mKLineRecords.get(i).raiseNum;
                    kLineRecord.fallNum = mKLineRecords.get(i).fallNum;
                } else {
                    mMinKLineRecords.add(kLineRecord); // add之前的k线图
                    // When a group is closed, a copy of the current history bar becomes the start
                    // of the next group, so later merges leave mKLineRecords unchanged.
                    kLineRecord = new PbKLineRecord();
                    kLineRecord.Copy(mKLineRecords.get(i));
                    timesPerKLine = 1; // 将当前的k线设置为下一个k线的第一根数据
                }
                // 最后一根k线直接进行add操作
                if (i >= nMinKLineSize - 1) {
                    mMinKLineRecords.add(kLineRecord);
                }
            }
        }
        // History already covering the snapshot start, or no snapshot at all, means today's bars
        // are not appended.
        final int minKLineArraySize = mMinKLineRecords.size();
        if (minKLineArraySize > 0) {
            if (mTrendSnapshot != null && mTrendSnapshot.size() > 0) {
                PbTrendRecord firstTrend = mTrendSnapshot.get(0);
                PbKLineRecord lastKLine = mMinKLineRecords.get(minKLineArraySize - 1);
                if (lastKLine.date > firstTrend.date) {
                    return;
                } else if (lastKLine.date == firstTrend.date && lastKLine.time >= firstTrend.time * 100) {
                    return;
                }
            } else {
                return;
            }
        }
        // With no history groups at all, today's bars are appended directly.
        for (int i = 0; i < mCustomKLineRecords.size(); i++) {
            if (mMinKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                mMinKLineRecords.remove(0);
            }
            mMinKLineRecords.add(mCustomKLineRecords.get(i));
        }
    }

    /**
     * Cycle code of the K-line view, or 1 when the view does not exist yet.
     */
    public int getKLineViewCycle() {

        if (null != mKLineView) {
            return mKLineView.GetCycle();
        }
        return 1;
    }

    public void clearDetailScreen(boolean requestDataFromServer) {
        // Acts only when leaving a K-line view: global K-line lists are reset and the view's start
        // index reset and redrawn.
        if (mCurrentViewType != 2 && mCurrentViewType != 20) {
            mGlobalData.resetKLineDataArray();
            mGlobalData.resetKLineMinArray();
            mGlobalData.resetKLineMonthArray();
            mGlobalData.resetKLineWeekArray();
            resetKLineParam(requestDataFromServer);

            if (null != mKLineView) {
                mKLineView.updateAllData();
            }
        }
    }

    public void resetKLineParam(boolean resetStartIndex) {
        if (null != mKLineView) {
            mKLineView.resetKLineParam(resetStartIndex);
        }
    }

    /**
     * Clears mNewsList and fetches the latest news list asynchronously, keyed by the first four
     * characters of the contract id or the whole id when shorter.
     */
    private void requestNewsList() {
        mNewsList.clear();
        String startUrl = "https://quote-info.example/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json";

        String url = String.format(startUrl, mStockRecord.HQRecord.ContractID);
        if (mStockRecord.HQRecord.ContractID.length() >= 4) {
            url = String.format(startUrl, mStockRecord.HQRecord.ContractID.substring(0, 4));
        }

        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.get(url, new PbAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                // Each entry of "Indexes" becomes a news item with its publish time, title and id.
                if (null != content && !content.isEmpty()) {
                    try {
                        JSONObject jsonObj = (JSONObject) JSONValue.parse(content);

                        JSONArray jsonnews_ary = (JSONArray) jsonObj.get("Indexes");
                        for (JSONObject job2 : (Iterable<JSONObject>) (Iterable) jsonnews_ary) {
                            PbNews pbNews = new PbNews();
                            pbNews.setPubTime(String.valueOf(job2.get("Pubtime")));
                            pbNews.setTitle(String.valueOf(job2.get("Title")));
                            pbNews.setNewsID(String.valueOf(job2.get("ID")));
                            mNewsList.add(pbNews);
                        }

                        // REFRESH_UI is sent on success, parse error, empty reply and failure
                        // alike, so the list view is always redrawn.
                        mHandler.sendEmptyMessage(REFRESH_UI);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(REFRESH_UI);
                    }

                } else {
                    mHandler.sendEmptyMessage(REFRESH_UI);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                mHandler.sendEmptyMessage(REFRESH_UI);
            }
        });
    }

    /**
     * 按新闻类型过滤新闻
     */
    private void filterNewsByType(int newfilter) {
        // Rebuilds mNewsList from mAllNewsList for the filter; asking for the filter already set
        // does nothing.
        if (mNewsFilter == newfilter) {
            return;
        }

        mNewsFilter = newfilter;

        mNewsList.clear();

        for (int i = 0; i < mAllNewsList.size(); i++) {
            // 0 keeps Type 1 and 1 keeps Type 2; any other filter leaves the list empty.
            switch (mNewsFilter) {
                case 0: {
                    if (mAllNewsList.get(i).Type == 1) {
                        mNewsList.add(mAllNewsList.get(i));
                    }
                }
                break;
                case 1: {
                    if (mAllNewsList.get(i).Type == 2) {
                        mNewsList.add(mAllNewsList.get(i));
                    }
                }
                break;
            }
        }
        mHandler.sendEmptyMessage(REFRESH_UI);
    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener; if not, a
     * ClassCastException with an explanatory message is thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mStockDetailListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Becoming visible again resets the K-line start index and refreshes everything, the same as
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            resetKLineParam(true);
            updateView();
        }
    }

    /**
     * The landscape screen returns its view type; a different type with request and result code 1
     * selects the matching radio here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int viewType = data.getIntExtra("viewtype", 0);
            if (viewType == mCurrentViewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                checkViewTypeRadio(viewType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按横屏页面返回的显示类型选中对应的按钮
     */
    private void checkViewTypeRadio(int viewType) {
        // Checking a radio fires onCheckedChanged, which does the period switch; minute types
        // check the minute radio and set its label to entry type - 6, e.g. type 9 shows "15分钟".
        switch (viewType) {
            case 2:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case 5:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            case 6:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[0]);
                break;
            case 7:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[1]);
                break;
            case 8:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[2]);
                break;
            case 9:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[3]);
                break;
            case 10:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[4]);
                break;
            case 11:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[5]);
                break;
            case 12:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[6]);
                break;
            case 13:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                mMinuteKlineRadio.setText(mKLineCycleTexts[7]);
                break;
            default:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * The detector uses PbGestureListener, so these fragment gesture methods are empty stubs.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Tracks the gesture mode on the chart area, then always passes the event to the detector and
     * returns its result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down starts scroll mode on any view but the one-day trend.
                if (mCurrentViewType != 2) {
                    touch_mode = TOUCH_MODE_SCROLL;
                }

                if (null == mTouchDownPoint) {
                    mTouchDownPoint = new PointF();
                }
                mTouchDownPoint.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger after a long press clears the crosshair, then the mode
                // is reset.
                if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    handleCrossLine(event, false);
                }

                touch_mode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    onZoomMove(event);
                } else if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    movePopInfo(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts zoom on any view but the one-day trend unless a crosshair
                // is showing; its distance becomes the starting span.
                if (mCurrentViewType != 2 && touch_mode != TOUCH_MODE_LONG_PRESS) {
                    touch_mode = TOUCH_MODE_ZOOM;

                    // Set on touch down, so it exists here.
                    mTouchDownPoint.set(event.getX(0), event.getY(0));

                    if (null == mTouchSecondPoint) {
                        mTouchSecondPoint = new PointF();
                    }
                    mTouchSecondPoint.set(event.getX(1), event.getY(1));
                    mStartSpan = distance(mTouchDownPoint, mTouchSecondPoint);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The zoom ends when either finger lifts.
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    if (mKLineView != null) {
                        mKLineView.onZoomStop();
                    }
                    touch_mode = -1;
                }
                break;

            default:
                break;
        }
        return mGestureDetector.onTouchEvent(event);
    }


    /**
     * Passes the change in finger distance to the K-line view; e.g. span 200 at start and 260 now
     * give +60, and pinching in gives a negative change.
     */
    private void onZoomMove(MotionEvent event) {
        if (mKLineView == null) {
            return;
        }
        // Stops parent views, such as the scroll view, from taking the gesture during the pinch.
        mKLineView.requestDisallowInterceptTouchEvent(true);

        mTouchDownPoint.set(event.getX(0), event.getY(0));
        mTouchSecondPoint.set(event.getX(1), event.getY(1));
        mCurrentSpan = distance(mTouchDownPoint, mTouchSecondPoint);

        float dif = mCurrentSpan - mStartSpan;
        mKLineView.onScaleLine(dif);
    }

    /**
     * After the quick-trade dialog closes, this page is registered as top again and its handler is
     * put back, so pushes reach it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mPagerId = 801306;
        mBaseHandler = mHandler;

        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    /**
     * Straight-line distance; e.g. (0,0) and (3,4) give 5.
     */
    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Asks for KLINE_REQUEST_NUM bars ending at the first bar shown; the reply comes in slot 4 and
     * applyHistoryKLine puts it in front.
     */
    private void requestOlderKLine() {
        PbKLineRecord kLineRecord = mKLineView.getFirstKLine();
        if (null == kLineRecord) {
            return;
        }

        PbJSONObject reqKLineJson = new PbJSONObject();

        int cycle = mKLineView.GetCycle();
        reqKLineJson.put("5", "0", false);
        reqKLineJson.put("6", "0", false);
        // Minute cycles send the first bar's date and time; day, week and month cycles (1, 2, 3)
        // send only its date.
        if (cycle != 1 && cycle != 2 && cycle != 3) {
            reqKLineJson.put("7", PbSTD.IntToString(kLineRecord.date), false);// 起始日期+起始时间
            reqKLineJson.put("8", PbSTD.IntToString(kLineRecord.time), false);
        } else {
            // 日、周、月线只传起始日期
            reqKLineJson.put("7", PbSTD.IntToString(kLineRecord.date), false);
        }
        reqKLineJson.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);// k线数量
        reqKLineJson.put("10", "0", false);

        String reqKstring = reqKLineJson.toJSONString();

        // Period code by view type, the same mapping as requestHistoryKLine; day view keeps 0.
        int nPeriod = 0;
        if (mCurrentViewType == 4) {
            nPeriod = 5;
        } else if (mCurrentViewType == 5) {
            nPeriod = 6;
        } else if (mCurrentViewType == 6
                || mCurrentViewType == 7) {
            nPeriod = 1;
        } else if (mCurrentViewType == 8 ||
                mCurrentViewType == 9
                || mCurrentViewType == 10) {
            nPeriod = 2;
        } else if (mCurrentViewType == 11 ||
                mCurrentViewType == 12
                || mCurrentViewType == 13) {
            nPeriod = 3;
        }

        try {
            if (mHqModule.mModuleObj != null) {
                mRequestCode[4] = ((PbHQService) (mHqModule.mModuleObj)).HQQueryHistory(mMainPagerId,
                        mSubPagerId, mStockRecord.MarketID, mStockRecord.ContractID, nPeriod, reqKstring);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // After a failure the gate is opened again so a later scroll can retry.
            mKLineRequestAllowed = true;
        }

    }

    /**
     * 处理长按、抬手事件
     */
    private void handleCrossLine(MotionEvent event, boolean isLongPress) {
        // Trend views have no crosshair; a long press shows it on the K-line view, anything else
        // clears it.
        if (mCurrentViewType == 2 ||
                mCurrentViewType == 20) {
            return;
        }

        if (isLongPress) {
            mKLineView.onLongPressLine(event);
        } else {
            mKLineView.dismissCrosslineAndPop(true);
        }
    }

    /**
     * 长按后移动时移动k线图的十字光标
     *
     * @param event
     */
    public void movePopInfo(MotionEvent event) {
        // Moves the crosshair on the K-line view; the one-day trend view ignores the move.
        if (mCurrentViewType == 2 && mTrendLineView != null) {
            return;
        }
        if (mCurrentViewType != 2 && mKLineView != null) {
            mKLineView.requestDisallowInterceptTouchEvent(true);
            mKLineView.onMoveLine(event);
        }
    }

    /**
     * Handles header drop, minute popup, buy, sell, trade, watch-list button and landscape switch
     * clicks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_qhxh_detail_xiala) {
            //点击下拉，可以收起、展开
            if (!mDropHidden) {
                mMiddleDropView.setVisibility(View.GONE);
                mDropHidden = true;
            } else {
                mMiddleDropView.setVisibility(View.VISIBLE);
                mDropHidden = false;
            }
        } else if (v.getId() == R.id.rb_one_minute_kline) {
            showMoreKLinePopWindow(mMinuteKlineRadio);
        } else if (v.getId() == R.id.btn_detail_buttom_buy) {
            // Visitors without a token are sent to registration instead of trading when the check
            // for page 802000 is required.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }

            // This fragment is told when the dialog closes, so onDismiss can register the page
            // again.
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(true, mStockRecord, mPagerId);

            // Renews the subscription after starting a quick trade.
            refreshMonitorPage();
        } else if (v.getId() == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }

            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(false, mStockRecord, mPagerId);

            refreshMonitorPage();
        } else if (v.getId() == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }

            PbQuickTradeManager.getInstance().quickJumpTrade(true, mStockRecord, 802301);
        } else if (v.getId() == R.id.btn_detail_buttom_add_zixuan) {
            if (!mInSelfStock) { //自选添加
                PbCodeInfo codeInfo = new PbCodeInfo(mStockRecord.MarketID, mStockRecord.ContractID,
                        mStockRecord.GroupOffset, mStockRecord.ContractName, mStockRecord.GroupFlag);
                ArrayList<PbCodeInfo> codes = new ArrayList<PbCodeInfo>(1);
                codes.add(codeInfo);
                // Results: 0 or more added, -1 already listed, -2 list full.
                int ret = PbSelfStockManager.getInstance().addSelfStock(mMainPagerId, mSubPagerId,
                        "3", codes);
                if (ret >= 0) {
                    mInSelfStock = true;
                    // The icon after adding follows the button mode: delete icon with one delete
                    // entry, otherwise the "more" icon.
                    if (mBottomMenuCount == 1 && mBottomMenuTexts[0].equals("删自选")) {
                        mAddSelfButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                    } else {
                        mAddSelfButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.pb_detail_bottom_more));
                    }

                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (ret == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (ret == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            } else { //自选删除
                // One-entry mode deletes directly, finding the stock by case-insensitive contract
                // id and market; otherwise the menu opens.
                if (mBottomMenuCount == 1 && mBottomMenuTexts[0].equals("删自选")) {
                    int index = -1;
                    int selfcount = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < selfcount; i++) {
                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (info == null) {
                            continue;
                        }
                        if (mStockRecord.ContractID.equalsIgnoreCase(info.ContractID)
                                && mStockRecord.MarketID == info.MarketID) {
                            index = i;
                            break;
                        }
                    }
                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int nRet = PbSelfStockManager.getInstance().delSelfStock(mMainPagerId, mSubPagerId,
                            "3", codeInfo);
                    if (nRet >= 0) {
                        mInSelfStock = false;
                        mAddSelfButton.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.pb_detail_add_self));
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showBottomMenu(mAddSelfButton);
                }
            }
        } else if (v.getId() == R.id.trend_switch_btn
                || v.getId() == R.id.kLine_switch_btn) {
            openLandscapeDetail();
        }
    }

    /**
     * Opens the landscape screen with market, code, group flag and current view type; request code
     * 1 is what onActivityResult checks.
     */
    private void openLandscapeDetail() {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("market", mStockRecord.MarketID);
        intent.putExtra("code", mStockRecord.ContractID);
        intent.putExtra("groupflag", mStockRecord.GroupFlag);
        intent.putExtra("viewtype", mCurrentViewType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows the menu above the button: y is the button's top minus the menu height, e.g. 1700 -
     * 300 = 1400.
     */
    private void showBottomMenu(View v) {
        if (mBottomMenuWindow == null) {
            mBottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, mBottomMenuItems);
            mBottomMenuWindow.setMenuClickCallback(this);
        }

        mBottomMenuWindow.setOutsideTouchable(true);
        int offsets[] = new int[2];
        v.getLocationOnScreen(offsets);
        int x = offsets[0];
        v.getLocationOnScreen(offsets);
        int y = offsets[1] - mBottomMenuWindow.getHeight();
        mBottomMenuWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);
        // Enable states are checked again on every opening.
        updateBottomMenuState();
    }

    /**
     * Re-reads alert and condition enable states and pushes them to the open menu.
     */
    private void updateBottomMenuState() {
        for (PbDetailBottomMenuItem item : mBottomMenuItems) {
            if (item.menuId == 101) {
                item.isEnable = PbYTZUtils.isAlertEnable();
                mBottomMenuWindow.updateButtonState(item);
            }
            if (item.menuId == 102) {
                item.isEnable = PbYTZUtils.isConditionEnable(mStockRecord.MarketID, mStockRecord.GroupFlag);
                mBottomMenuWindow.updateButtonState(item);
            }
        }
    }

    @Override
    public void onBottomMenuItemClick(int id) {
        // Closes the menu before acting on the choice.
        if (null != mBottomMenuWindow && mBottomMenuWindow.isShowing()) {
            mBottomMenuWindow.dismiss();
        }

        switch (id) {
            case 101: // 预警
                if (null != mStockRecord) {
                    PbYTZUtils.startAlertSettingActivity(getContext(), mStockRecord.MarketID, mStockRecord.ContractID);
                }
                break;
            case 102: // 条件单
                PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(getContext(),
                        mStockRecord, true, mStockRecord.MarketID, mStockRecord.ContractID,
                        "condition/index.html#/setCon/3?", -1);
                break;
            case 100: { // 删自选
                int index = -1;
                int selfcount = PbSelfStockManager.getInstance().getSelfStockNum();
                // Finds the list index of this contract by case-insensitive id and market before
                // deleting.
                for (int i = 0; i < selfcount; i++) {
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (info == null) {
                        continue;
                    }
                    if (mStockRecord.ContractID.equalsIgnoreCase(info.ContractID)
                            && mStockRecord.MarketID == info.MarketID) {
                        index = i;
                        break;
                    }
                }

                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int nRet = PbSelfStockManager.getInstance().delSelfStock(mMainPagerId, mSubPagerId,
                        "3", codeInfo);
                if (nRet >= 0) {
                    mInSelfStock = false;
                    mAddSelfButton.setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.pb_detail_add_self));
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup of the eight minute periods on each tap; its callback is
     * mPopWindowCallback.
     */
    private void showMoreKLinePopWindow(View parent) {
        mMoreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, parent, false);
        mKLinePopAdapter = new PbKLinePopWindowAdapter(mActivity, mKLineCycleTexts);
        mMoreKLinePopWindow.setContent(mKLinePopAdapter);
        mMoreKLinePopWindow.setPopWindowCallback(mPopWindowCallback);
    }

    /**
     * Period radios switch the chart, swapping the view only when moving between the trend views
     * and the K-line views; bottom radios switch tabs.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            // 分时
            mMinuteKlineRadio.setText("分钟");
            // Coming from five days the trend view is already in the flipper, so only its layout
            // changes.
            if (mCurrentViewType != 20) {
                switchPeriod(2, true);
            } else {
                switchPeriod(2, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            mMinuteKlineRadio.setText("分钟");
            // 五日
            if (mCurrentViewType != 2) {
                switchPeriod(20, true);
            } else {
                switchPeriod(20, false);
            }
        } else if (checkedId == R.id.rb_ri_kline) {
            // 日线
            mMinuteKlineRadio.setText("分钟");
            // Moving from one K-line period to another keeps the K-line view and only changes its
            // period.
            if (mCurrentViewType == 2 ||
                    mCurrentViewType == 20) {
                switchPeriod(3, true);
            } else {
                switchPeriod(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline) {
            // 周线
            mMinuteKlineRadio.setText("分钟");
            if (mCurrentViewType == 2 ||
                    mCurrentViewType == 20) {
                switchPeriod(4, true);
            } else {
                switchPeriod(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            // 月线
            mMinuteKlineRadio.setText("分钟");
            if (mCurrentViewType == 2 ||
                    mCurrentViewType == 20) {
                switchPeriod(5, true);
            } else {
                switchPeriod(5, false);
            }
        } else if (checkedId == R.id.rb_gg_mingxi) {
            switchBottomTab(0, true);
        } else if (checkedId == R.id.rb_gg_xinwen) {
            switchBottomTab(2, true);
        } else if (checkedId == R.id.rb_gg_ziliao) {
            switchBottomTab(3, true);
        } else if (checkedId == R.id.rb_gg_pankou) {
            switchBottomTab(1, true);
        }
    }

    /**
     * 切换底部明细、盘口、新闻、资料
     */
    private void switchBottomTab(int tabIndex, boolean hasData) {
        // Shows the chosen bottom tab and requests its data; tabs 0 to 2 use the flipper and
        // ignore a repeated pick, tab 3 hides it and shows the reference page.
        switch (tabIndex) {
            case 0: // 成交明细
                if (mViewSwitcherIndex != tabIndex) {
                    mViewSwitcherIndex = tabIndex;
                    if (null == mDealDetailView) {
                        mDealDetailView = new PbQhMxView(mActivity, true);
                    }

                    if (hasData) {
                        showBottomView(tabIndex, mDealDetailView);
                    }

                    if (null != mF10WebView && mF10WebView.isShown()) {
                        mF10WebView.setVisibility(View.GONE);
                    }

                    // Flipper is shown again when coming back from the reference page.
                    if (!mBottomFlipper.isShown()) {
                        mBottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // 查询成交明细数据
                    requestTickData();
                }
                break;
            case 2: { // 新闻
                if (mViewSwitcherIndex != tabIndex) {
                    mViewSwitcherIndex = tabIndex;
                    if (null == mNewsListView) {
                        mNewsListView = new PbQhDetailNewsView(mActivity);
                        mNewsListView.setOnClick(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id", mNewsList.get(position).NewsID);
                                intent.putExtra("typeid", mNewsList.get(position).Type);
                                String code = mStockRecord.ContractID;
                                short marketid = mStockRecord.MarketID;

                                intent.putExtra("news_code", code);
                                intent.putExtra("news_market", marketid);

                                intent.setClass(mActivity, PbNewsDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                    if (hasData) {
                        showBottomView(tabIndex, mNewsListView);
                    }

                    if (null != mF10WebView && mF10WebView.isShown()) {
                        mF10WebView.setVisibility(View.GONE);
                    }

                    if (!mBottomFlipper.isShown()) {
                        mBottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // 请求新闻数据
                    requestNewsList();
                    // News is fetched again each time the tab is chosen.
                    filterNewsByType(0);
                }

            }
            break;
            case 1: { // 盘口
                if (mViewSwitcherIndex != tabIndex) {
                    mViewSwitcherIndex = tabIndex;
                    if (null == mPanKouView) {
                        mPanKouView = new PbQhPanKouView(mActivity, true);
                    }

                    if (hasData) {
                        showBottomView(tabIndex, mPanKouView);
                    }

                    if (null != mF10WebView && mF10WebView.isShown()) {
                        mF10WebView.setVisibility(View.GONE);
                    }

                    if (!mBottomFlipper.isShown()) {
                        mBottomFlipper.setVisibility(View.VISIBLE);
                    }

                    // 刷新盘口数据
                    mPanKouView.updateData(mStockRecord, null);
                }
            }
            break;
            case 3: { //资料
                if (mViewSwitcherIndex != tabIndex) {
                    mViewSwitcherIndex = tabIndex;
                }

                // The reference page is loaded again each time this tab is chosen, even if it was
                // already chosen.
                mBottomFlipper.setVisibility(View.GONE);

                // Web view is set up once, with JavaScript and DOM storage enabled.
                if (null == mF10WebView) {// F10
                    mF10WebView = (WebView) mRootView.findViewById(R.id.webView_f10);
                    if (mF10WebClient == null) {
                        mF10WebClient = new WebViewCliented();
                    }
                    mF10WebView.setWebViewClient(mF10WebClient);
                    mF10WebView.setVisibility(View.VISIBLE);
                    mF10WebView.getSettings().setJavaScriptEnabled(true);
                    mF10WebView.getSettings().setDomStorageEnabled(true);
                }
                mF10WebView.setVisibility(View.VISIBLE);

                if (mBottomFlipper.isShown()) {
                    mBottomFlipper.setVisibility(View.GONE);
                }

                if (mStockRecord.ContractID.length() >= 4) {
                    mF10WebView.loadUrl(
                            FTENURL + mStockRecord.MarketCode + "/" + mStockRecord.ContractID.substring(0, 4) + ".html");
                } else {
                    mF10WebView.loadUrl(
                            FTENURL + mStockRecord.MarketCode + "/" + mStockRecord.ContractID + ".html");
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Swaps the flipper's one child and records the shown tab; the tab already shown returns
     * early.
     */
    private void showBottomView(int tabIndex, View v) {
        if (tabIndex == mBottomTab) {
            return;
        }
        mBottomFlipper.addView(v);
        mBottomTab = tabIndex;
        mBottomFlipper.showNext();
        mBottomFlipper.removeViewAt(0);
    }

    /**
     * Keeps every link opened inside the same web view.
     */
    private class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * Turns chart gestures into K-line scrolling, crosshair and the landscape switch.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Mostly sideways scrolls in scroll mode pan the K-line; at the left end one older-bar
            // request goes out until its reply opens the gate again.
            if (touch_mode == TOUCH_MODE_SCROLL &&
                    mCurrentViewType != 2 &&
                    mCurrentViewType != 20) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mKLineView.requestDisallowInterceptTouchEvent(true);
                    if (mKLineView.mbKLineDataOver && mKLineRequestAllowed) {
                        mKLineRequestAllowed = false;
                        // K线图向左滑到最尽头，请求更早的数据
                        requestOlderKLine();
                    }
                    mKLineView.onScrollLine(e2.getY(), distanceX, distanceY);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long press enters crosshair mode, which onTouch then uses for moves and finger up.
            touch_mode = TOUCH_MODE_LONG_PRESS;
            handleCrossLine(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap opens the landscape screen and consumes the event.
            openLandscapeDetail();
            return true;
        }

    }
}
