/*
 * Shows a detail screen for one gold or precious-metal contract: a quote header, a chart area
 * (intraday trend, five-day trend or K-line), a bottom panel with deals or the order book, and
 * buy, sell, trade and self-stock buttons. Requests go out through the PbHQService module with
 * their ids kept in mRequestCode, and replies come back to mHandler, which matches request and
 * function numbers, parses the data into lists shared through PbGlobalData and refreshes the
 * views. Minute K-lines are built from two replies in turn: the history reply triggers a trend
 * request, and mKLineLoadFlags records when both halves have arrived. Pushed quote messages (1002)
 * reload the stock record and fold the new tick into whichever series mViewType selects.
 * mStockRecord has to be set, through updateStockData, before initView, because view setup and
 * page choice read it without a null check.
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
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbGoldPanKouView;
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

/**
 * Fragment that owns the charts, panels and trade buttons and listens to its own clicks, touches,
 * radio groups, bottom menu and quick-trade dialog dismissal; mViewType selects which chart is
 * shown and which data series each handler branch updates.
 */
public class PbGuiJinShuDetailFragment extends PbBaseFragment implements
        DialogInterface.OnDismissListener, GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback {

    /**
     * "what" value posted after news is loaded or filtered; the handler switch has no case for it,
     * so such messages reach the default branch and return.
     */
    protected static final int REFRESH_UI = -1;
    private static final String LOG_TAG = "PbGuiJinShuDetailFragment";

    private PbOnStockDetailFragmentListener mStockDetailListener;    //添加fragment的监听事件
    private PbStockRecord mStockRecord;

    private View mRootView;
    private int mOwnerId;
    private int mReceiverId;
    private PbModuleObject mHQModule;
    private PbModuleObject mSelfStockModule;
    private PbSystemBarEngine mSystemBarEngine;//获取涨跌显示颜色引擎

    /*---------------get from GlobalData----------------*/
    private PbGlobalData mGlobalData;

    private ArrayList<PbTrendRecord> mTrendRecords;          //分时数据数组
    /**
     * Copy of the latest trend reply in which element 1 absorbs element 0 (open, high, low,
     * volume, amount), so the K-line builders read bars from index 1 on.
     */
    private ArrayList<PbTrendRecord> mTrendBuffer;
    private ArrayList<ArrayList<PbTrendRecord>> mFiveDayTrendLists;  //五日分时
    private ArrayList<PbDealRecord> mDealRecords;            //成交明细数据数组

    private ArrayList<PbKLineRecord> mKLineRecords;      //K线数据数组
    private ArrayList<PbKLineRecord> mWeekKLineRecords;  //周K线数据数组
    private ArrayList<PbKLineRecord> mMonthKLineRecords;  //月K线数据数组
    private ArrayList<PbKLineRecord> mMinKLineRecords;  //Min K线数据数

    //由分时数据合成的分钟K线
    private ArrayList<PbKLineRecord> mPendingKLineRecords;

    /*---------------request type ----------------*/
    public int[] mRequestCode;

    /*---------------detail chart------------------*/
    private PbTrendLineView mTrendLineView; //本地分时视图
    private PbKLineView mKLineView;
    /**
     * True when the contract is in the self-stock list; it decides whether the self-stock button
     * deletes or adds, and is kept in step with the button's background drawable.
     */
    private boolean mIsSelfStock;
    /*---------------bottom-----------------*/
    private Button mBuyButton; //buy
    private Button mSellButton; //sell
    private Button mAddSelfButton;
    private Button mTradeButton; //trade
    //盘口 明细 新闻 资料TAB
    private RadioButton mRbPankou, mRbDetail, mRbNews, mRbData;

    /*---------------news------------------*/
    private PbQhDetailNewsView mNewsView;

    /*---------------middle------------------*/
    private View mMiddleTextsLayout;
    private View mMiddleDropDownView;
    private TextView mNowPriceText;
    private TextView mChangeText;
    private TextView mChangePercentText;
    private TextView mHighLabel;
    private TextView mLowLabel;
    private TextView mOpenLabel;
    private TextView mAskLabel;
    private TextView mBidLabel;
    private TextView mVolumeLabel;
    private TextView mOpenInterestLabel;
    private TextView mHighValue;
    private TextView mLowValue;
    private TextView mOpenValue;
    private PbAutoScaleTextView mAskValue;
    private PbAutoScaleTextView mBidValue;
    private PbAutoScaleTextView mVolumeValue;
    private PbAutoScaleTextView mAskSizeText;
    private PbAutoScaleTextView mBidSizeText;
    private PbAutoScaleTextView mOpenInterestValue;
    private PbAutoScaleTextView mPositionText;
    private TextView mInnerVolumeLabel;
    private TextView mOuterVolumeLabel;
    private TextView mTotalVolumeLabel;
    private TextView mCurrentVolumeLabel;
    private TextView mXhOpenInterestLabel;
    private TextView mXhHoldingLabel;
    private TextView mInnerVolumeValue;
    private TextView mOuterVolumeValue;
    private TextView mTotalVolumeValue;
    private TextView mCurrentVolumeValue;
    private TextView mXhOpenInterestValue;
    private TextView mXhHoldingValue;

    /*---------------measure------------------*/
    private ImageView mDropDownArrow;
    /**
     * Tracks whether the extra quote rows under the header are collapsed; each tap on the arrow
     * flips it.
     */
    private boolean mIsDropDownHidden = false;

    /*---------------trend kline------------------*/
    private RadioButton mRbFenshi, mRbFiveDay, mRbDayKLine, mRbWeekKLine,
            mRbMonthKLine, mRbOneMinuteKLine;
    private FrameLayout mTrendKLineFrame;
    private ViewFlipper mTrendKLineFlipper;

    /*---------------more kline pop window------------------*/
    private PbMoreKLinePopWindow mMoreKLinePopWindow;
    private PbKLinePopWindowAdapter mKLinePopAdapter;

    /*---------------bottom------------------*/
    private PbDetailBottomMenuWindow mBottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> mBottomMenuItems;
    private int mBottomMenuCount;

    private ArrayList<PbCJListData> mDealListData;
    private ViewFlipper mBottomFlipper;

    private ArrayList<PbNews> mNewsList;
    private RadioGroup mNewsRadioGroup;
    private WebView mWebView;
    private WebViewCliented mWebViewClient;
    private View mNewsContainer;
    private PbScrollView mScrollView;
    private View mBottomLayout;
    private RelativeLayout mFenshiLayout;
    private int mAuxIndex;
    private View mContentLayout;
    private int mLastContentHeight;
    private RelativeLayout mHintLayout;
    private GestureDetector mGestureDetector;
    private PointF mTouchPoint1;
    private PointF mTouchPoint2;
    private float mStartDistance;
    private float mCurrentDistance;
    /**
     * Guards paging of older bars: cleared when a request is sent, set again when the reply
     * arrives or the send throws, so a drag or pinch asks for at most one page at a time.
     */
    private boolean mNeedHistoryLoad = true;
    /**
     * Starts true; readIntentFlags clears it when the launching intent carries hideflag "1", after
     * which the bottom bar and trade buttons stay hidden.
     */
    private boolean mTradeEnabled = true;
    /**
     * Set from the intent's langflag "1"; when true the landscape switch buttons are disabled and
     * a double tap does not open the landscape screen.
     */
    private boolean mLangFlag;
    public List<PbNews> mAllNewsList;
    public PbGoldMxView mMxView;
    public PbGoldPanKouView mPankou;
    public RadioGroup mRgTrendKline;
    /**
     * Page codes stored in mCurrentPage; determinePage picks one from market and group, and it
     * selects the trade button set, the open-interest label and field, and the deal-list filter.
     */
    public int VIEW_XIANHUO = 0;// 现货
    public int VIEW_YANQI = 1;// 延期
    public int VIEW_METAL = 2;// 贵金属

    /**
     * Defaults to the spot page; determinePage leaves it unchanged when the contract matches none
     * of its checks.
     */
    public int mCurrentPage = VIEW_XIANHUO;

    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;//用户滑动
    /**
     * Static, so shared by all instances; holds a TOUCH_MODE value, or -1 between gestures, and
     * onTouch and PbGestureListener read and write it across events.
     */
    public static int touch_mode;

    /**
     * STATE_LONG_PRESS has the same value as TOUCH_MODE_LONG_PRESS (2), so the touch code can test
     * touch_mode against either set of constants.
     */
    private static final int STATE_IDLE = 0, STATE_ZOOM = 1;
    private static final int STATE_LONG_PRESS = 2, STATE_SCROLL = 3;

    /**
     * Parallel arrays for the bottom pop-up menu, matched by index: text, id passed to
     * onBottomMenuItemClick, and left icon. With the single entry "删自选" the self-stock button
     * deletes directly instead of opening the menu.
     */
    private static final String[] BOTTOM_MENU_TEXTS = new String[]{ "删自选"};
    private static final int[] BOTTOM_MENU_IDS = new int[]{ 100};
    private static final int[] BOTTOM_MENU_ICONS = new int[]{ R.drawable.pb_detail_button_delete_btn};

    /*---------------flag------------------*/
    private static final int FLAG_KLINE_LOADED = 1;
    /**
     * Bit flags for mKLineLoadFlags: 1 marks the history K-line reply and 16 the trend reply;
     * FLAG_BOTH_LOADED is 17, so a masked value of 17 means both halves of a minute chart are in.
     */
    private static final int FLAG_MINUTE_LOADED = 16;
    private static final int FLAG_BOTH_LOADED = FLAG_KLINE_LOADED
            + FLAG_MINUTE_LOADED;

    boolean mPopinfoFlagUnused = false;

    /**
     * Cleared by requestKLineData, so every new history request makes the minute chart wait for
     * both replies again.
     */
    private int mKLineLoadFlags = 0;
    /**
     * Number of bars built from today's trend; the live minute updaters compare a tick's bar index
     * with this count to decide between updating the last bar and appending new ones.
     */
    private int mKLinePointCount = 0;

    // 成交明细取点的个数
    int mTickCount = 10;
    /**
     * Limit passed to the deal-list filters; with mTickCount at 10 it is 9. mTickCount itself is
     * the count sent in each tick request.
     */
    int mDealFilterCount = mTickCount - 1;

    /**
     * Labels of the minute-period pop-up; pop-up position i selects view type mPeriodValues[i],
     * e.g. position 3, "15分钟", gives view type 9.
     */
    String mPeriodLabels[] = new String[]{"1分钟", "3分钟", "5分钟", "15分钟",
            "30分钟", "60分钟", "120分钟", "240分钟"};
    /**
     * View types 6 to 13 in label order; the other types are 2 (trend), 20 (five-day) and 3, 4, 5
     * from the day, week and month radio buttons.
     */
    int mPeriodValues[] = new int[]{6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Current chart mode, starting at 2 (intraday trend); every reply branch, pushed-quote branch
     * and touch handler tests it.
     */
    private int mViewType = 2;

    /**
     * Index of the bottom tab last chosen, 0 for detail and 1 for order book; switchBottomTab
     * returns early when the chosen tab already matches.
     */
    public int mViewSwitcherIndex = 0;
    /**
     * Which panel the bottom flipper shows, 0 detail list or 1 order book; the handler refreshes
     * only the panel matching this value.
     */
    private int mBottomViewMode = 0;
    /**
     * Current news filter; filterNews rebuilds mNewsList only when a different type is asked for.
     */
    private int mNewsFilter = 0;

    /*---------------handler------------------*/
    PbHandler mHandler = new PbHandler() {
        // Message kinds: 1000 carries query replies, 1002 a pushed quote refresh, 1004 a module
        // status change; 1001 and 1003 are accepted and ignored, any other value returns.
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage belongs to the base fragment; when it returns false the message is
            // dropped before any branch runs.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 1000: {
                    Bundle responseInfoBundle = msg.getData();
                    if (responseInfoBundle == null) {
                        return;
                    }

                    // Each reply is matched on both the request number saved in mRequestCode and
                    // the function number, so a reply to a superseded request of the same kind
                    // falls through every branch.
                    int requestno = responseInfoBundle.getInt("requestNO");
                    int functionno = responseInfoBundle.getInt("functionNO");
                    Long errorcode = responseInfoBundle.getLong("errorCode");
                    JSONObject jData = (JSONObject) responseInfoBundle.getSerializable("jData");
                    // 分时数据
                    if (mRequestCode[0] == requestno && functionno == 11) {
                        // Reply to the current day's trend request. mTrendRecords and mTrendBuffer
                        // are replaced only when parsing succeeds; on null the old data stays and
                        // the views below are still refreshed.
                        ArrayList<PbTrendRecord> trendData = PbHQDataManager
                                .getInstance()
                                .parseHQTrendData(jData, mStockRecord);
                        if (trendData != null) {
                            mTrendRecords.clear();
                            mTrendRecords.addAll(trendData);
                            // copy trend data
                            mTrendBuffer.clear();
                            mTrendBuffer.addAll(trendData);
                            // With one point or none there is nothing to merge. Example: first
                            // point open 100, high 103, low 99, volume 5; second high 102, low
                            // 100, volume 7 → merged second has open 100, high 103, low 99, volume
                            // 12.
                            if (mTrendBuffer.size() > 1) {
                                // 第一个点并入第二个点
                                PbTrendRecord firstTrendRecord = mTrendBuffer.get(0);
                                // A fresh record replaces index 1 in the buffer, so the record
                                // object still held at index 1 of mTrendRecords keeps its own
                                // values.
                                PbTrendRecord secondTrendRecord = new PbTrendRecord();
                                secondTrendRecord.Copy(mTrendBuffer.get(1));
                                mTrendBuffer.set(1, secondTrendRecord);
                                secondTrendRecord.open = firstTrendRecord.open;
                                secondTrendRecord.high = Math.max(
                                        firstTrendRecord.high, secondTrendRecord.high);
                                secondTrendRecord.low = Math.min(
                                        firstTrendRecord.low, secondTrendRecord.low);
                                secondTrendRecord.volume = (long) (secondTrendRecord.volume + firstTrendRecord.volume);
                                secondTrendRecord.amount = (long) (firstTrendRecord.amount + secondTrendRecord.amount);
                            }
                        }

                        // Trend mode only redraws; five-day mode (20) makes this reply day one of
                        // the five-day list; any K-line mode turns the trend into today's bars and
                        // appends them after the history already loaded.
                        if (mViewType == 2) {
                            mTrendLineView.updateAllView(3); // 更新分时图
                        } else if (mViewType != 20) {
                            if (mViewType == 6) {
                                // Types 6, 8 and 11 append today's bars straight into
                                // mKLineRecords at 1, 5 and 60 points per bar, and set the minute
                                // bit that pairs with the history reply which triggered this
                                // request.
                                appendOneMinuteKLineFromTrend();
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 8) {
                                appendFiveMinuteKLineFromTrend();
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 11) {
                                appendHourKLineFromTrend();
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            }
                            // Minute KLine
                            else if (mViewType == 7) {
                                // The other minute types build today's bars at their own width
                                // into mPendingKLineRecords, then regroup the history in
                                // mKLineRecords using the cycle number switchKLineView gave the
                                // view (8, 6, 9, 11, 10) and append the pending bars.
                                buildMinuteKLineFromTrend(3);
                                mergeMinuteKLine(8);
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 9) {
                                buildMinuteKLineFromTrend(15);
                                mergeMinuteKLine(6);
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 10) {
                                buildMinuteKLineFromTrend(30);
                                mergeMinuteKLine(9);
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 12) {
                                buildMinuteKLineFromTrend(120);
                                mergeMinuteKLine(11);
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            } else if (mViewType == 13) {
                                buildMinuteKLineFromTrend(240);
                                mergeMinuteKLine(10);
                                mKLineLoadFlags |= FLAG_MINUTE_LOADED;
                            }
                            // The K-line view is reset and reloaded so it shows the bars just
                            // appended from the trend.
                            if (mKLineView != null) {
                                mKLineView.resetKLineParam(false);
                                mKLineView.updateData(mStockRecord);
                                mKLineView.updateAllData();
                            }
                        } else {
                            // Five-day mode starts a fresh list holding a copy of today's trend,
                            // so later in-place changes to mTrendRecords do not alter the stored
                            // day; the chain of earlier-day requests starts here.
                            mFiveDayTrendLists.clear();
                            ArrayList<PbTrendRecord> todayTrend = new ArrayList<PbTrendRecord>(
                                    mTrendRecords.size());
                            todayTrend.addAll(mTrendRecords);
                            mFiveDayTrendLists.add(todayTrend);
                            // Day 1 is passed, and each later reply asks for the day whose index
                            // equals the current list size.
                            requestFiveDayTrend(mFiveDayTrendLists.size());
                            mTrendLineView.updateAllView(3);
                        }
                    } else if (mRequestCode[5] == requestno && functionno == 11) {
                        // Reply for one earlier day of the five-day chart; ignored once the user
                        // has left five-day mode.
                        if (mViewType == 20) {
                            ArrayList<PbTrendRecord> trendData = PbHQDataManager
                                    .getInstance()
                                    .parseHQTrendData(jData, mStockRecord);
                            // A failed parse still adds an empty day, which keeps the list size
                            // counting replies; requestFiveDayTrend sends nothing after an empty
                            // last day, so the chain stops there.
                            if (trendData == null) {
                                trendData = new ArrayList<PbTrendRecord>();
                            }
                            mFiveDayTrendLists.add(trendData);
                            int dayCount = mFiveDayTrendLists.size();
                            // Requests go on until five days are stored: today plus four earlier
                            // days, one per reply, with the current size as the days-back value.
                            if (dayCount < 5) {
                                requestFiveDayTrend(dayCount);
                            }
                            mTrendLineView.updateAllView(3);
                        }
                    } else if (mRequestCode[2] == requestno && functionno == 13) {
                        // A history reply that arrives after the user switched back to the trend
                        // chart is discarded.
                        if (mViewType == 2) {
                            return;
                        }

                        ArrayList<PbKLineRecord> kLineData = PbHQDataManager
                                .getInstance()
                                .parseHQKLineData(jData);
                        // On a null parse the previous history stays in mKLineRecords and the
                        // loaded bit below is still set.
                        if (kLineData != null) {
                            mKLineRecords.clear();
                            mKLineRecords.addAll(kLineData);
                        }

                        // Marks the history half loaded; for minute types the trend half is
                        // requested next and sets the other bit.
                        mKLineLoadFlags |= FLAG_KLINE_LOADED;

                        // For 6, 8 and 11 today's bars come from a trend request whose reply
                        // appends them and redraws.
                        if (mViewType == 6) {
                            requestTrendData();
                        } else if (mViewType == 8) {
                            requestTrendData();
                        } else if (mViewType == 11) {
                            requestTrendData();
                        } else if (mViewType == 3) {
                            // Day K-line: the live quote is folded into the history as its last
                            // bar, updating today's bar or appending one.
                            setOptionDataForKLine(mStockRecord, true, mKLineRecords);
                        } else if (mViewType == 4) {
                            // Week and month data also land in mKLineRecords above; they are
                            // copied into their own lists, which the week and month live updates
                            // work on.
                            if (kLineData != null) {
                                mWeekKLineRecords.clear();
                                mWeekKLineRecords.addAll(kLineData);
                            }
                            setOptionDataForWeekKLine(mStockRecord, true,
                                    mWeekKLineRecords);
                        } else if (mViewType == 5) {
                            if (kLineData != null) {
                                mMonthKLineRecords.clear();
                                mMonthKLineRecords.addAll(kLineData);
                            }
                            setOptionDataForMonthKLine(mStockRecord, true,
                                    mMonthKLineRecords);
                        }
                        // Minute KLine
                        else if (mViewType == 7
                                || mViewType == 9
                                || mViewType == 10
                                || mViewType == 12
                                || mViewType == 13) {
                            requestTrendData();
                        }

                        // Redraw now only when both halves are in or for day, week and month,
                        // which need no trend half; minute types with only history loaded wait for
                        // the trend reply to redraw.
                        if ((((mKLineLoadFlags & FLAG_BOTH_LOADED) == FLAG_BOTH_LOADED)
                                || mViewType == 3
                                || mViewType == 4 || mViewType == 5)
                                && mKLineView != null) {
                            mKLineView.resetKLineParam(false);
                            mKLineView.updateData(mStockRecord);
                            mKLineView.updateAllData();
                        }

                    } else if (mRequestCode[3] == requestno && functionno == 12) {
                        // Tick-detail reply: replaces mDealRecords on success; the trend chart
                        // and, when shown, the detail list are refreshed.
                        ArrayList<PbDealRecord> dealData = PbHQDataManager
                                .getInstance().parseHQDetailData(jData);

                        if (dealData != null) {
                            mDealRecords.clear();
                            mDealRecords.addAll(dealData);
                        }
                        if (mViewType == 2) {
                            mTrendLineView.updateAllView(3); // 更新分时图
                        }
                        // The deal list is rebuilt only while the detail panel is showing. The
                        // deferred page uses getFilterDealList and the other pages
                        // getGeguDealList, both limited by mDealFilterCount; a null result leaves
                        // the old list shown.
                        if (mBottomViewMode == 0) {
                            ArrayList<PbCJListData> cjList;
                            if (mCurrentPage == VIEW_YANQI) {
                                cjList = PbHQDataManager
                                        .getInstance()
                                        .getFilterDealList(mStockRecord, mDealRecords,
                                                mDealFilterCount);

                                if (cjList != null) {
                                    mDealListData.clear();
                                    mDealListData.addAll(cjList);
                                }
                            } else {
                                cjList = PbHQDataManager
                                        .getInstance()
                                        .getGeguDealList(mStockRecord, mDealRecords,
                                                mDealFilterCount);

                                if (cjList != null) {
                                    mDealListData.clear();
                                    mDealListData.addAll(cjList);
                                }

                            }
                            mMxView.updateData(mDealListData);
                        }

                    } else if (mRequestCode[4] == requestno && functionno == 13) {
                        // Reply to a request for older bars: ignored in trend mode, otherwise
                        // prepended to the list for the current view type.
                        if (mViewType == 2) {
                            return;
                        }
                        ArrayList<PbKLineRecord> newKLineData = PbHQDataManager
                                .getInstance()
                                .parseHQKLineData(jData);

                        // Prepending also shifts the view's start index by the number of bars
                        // added, so the visible window stays on the same bars.
                        mergeKLineByPeriod(newKLineData);

                        if (mKLineView != null) {
                            mKLineView.updateAllData();
                            // Clearing mbKLineDataOver and setting mNeedHistoryLoad lets the next
                            // drag or pinch past the oldest bar ask for another page.
                            mKLineView.mbKLineDataOver = false;
                            mNeedHistoryLoad = true;
                        }

                    }

                    // Order reply for a request sent by PbQuickTradeManager; the request is
                    // removed from the manager's pending set before success or failure is checked,
                    // so each reply is handled once.
                    if (functionno == 6021
                            && PbQuickTradeManager.getInstance().containsReq(
                            requestno)) {
                        PbRequestItem reqitem = PbQuickTradeManager
                                .getInstance().removeReq(requestno);
                        if (reqitem == null) {
                            return;
                        }
                        String loginType = reqitem.mLoginType;

                        // A negative error code shows the server message from key "2" in a modal
                        // dialog and stops; nothing goes to the cancel queue.
                        if (errorcode < 0) {
                            String errMsg = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("委托").setMsg(errMsg)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                            return;
                        }
                        // The order number is read from key "65" of the first data row; with no
                        // rows it stays empty but is still shown and queued.
                        JSONArray data = (JSONArray) jData.get("data");
                        String wtbh = "";
                        if (data != null && data.size() > 0) {
                            JSONObject jTemp = (JSONObject) data.get(0);
                            if (jTemp != null) {
                                wtbh = jTemp.getAsString("65");
                            }

                        }
                        String strMsg = String.format("委托编号：%s", wtbh);
                        Toast.makeText(mActivity, strMsg,
                                Toast.LENGTH_SHORT).show();

                        // The new order is put in the auto-cancel queue with this page as owner
                        // and receiver, tagged with the login type stored on the request.
                        PbEntrustNum entrust = new PbEntrustNum();
                        entrust.wtbh = wtbh;
                        entrust.time = 0;
                        entrust.loginType = loginType;
                        PbAutoCancelTransactionManager
                                .getInstance()
                                .setOwnerAndReceiver(mPagerId, mPagerId)
                                .emmitToCancelQueue(entrust);
                    }
                }
                break;
                // Messages 1001 and 1003 need no action here.
                case 1001:
                case 1003:
                    break;
                // Pushed quote refresh. Function 56005 only refreshes order status and hands the
                // data to the activity's pop-up handling; 56006 refreshes status and then
                // continues as a normal quote refresh.
                case 1002: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }

                    int funcID = data.getInt("functionNO");
                    int reservId = data.getInt("reservId");
                    if (funcID == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject responJObject = (JSONObject) data.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(responJObject, reservId);
                        return;
                    }
                    if (funcID == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }

                    // The record is re-read from the HQ data store into a new object by market and
                    // contract; when the lookup fails, nothing on the screen changes.
                    PbStockRecord stockRecord = new PbStockRecord();
                    short codeTable = mStockRecord.MarketID;
                    String code = mStockRecord.ContractID;
                    boolean result = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, codeTable, code, false);
                    if (result) {
                        // The new object replaces mStockRecord, so references taken earlier keep
                        // the old values; the listener is handed the new one.
                        mStockRecord = stockRecord;
                        setFragmentData();
                        determinePage(mStockRecord.MarketID, mStockRecord.GroupFlag);

                        if (mStockDetailListener != null) {
                            mStockDetailListener.updateStockData(mStockRecord);
                        }
                        // Every successful refresh adds a tick to the deal records first, whatever
                        // the chart mode.
                        setOptionDataForDeal(stockRecord, true);
                        boolean needUpdate = false;
                        // Trend mode appends or merges the tick into today's trend and redraws.
                        if (mViewType == 2) {
                            setOptionDataForTLine(stockRecord, true);
                            if (mTrendLineView != null) {
                                mTrendLineView.updateData(mStockRecord, null);
                                mTrendLineView.updateAllView(3); // 更新分时图
                            }
                        } else if (mViewType == 20) {
                            // Five-day mode updates today's trend, then swaps day one of the list
                            // for a fresh copy of it; the earlier days stay as loaded.
                            setOptionDataForTLine(stockRecord, true);
                            if (mTrendLineView != null) {
                                if (mFiveDayTrendLists != null
                                        && mFiveDayTrendLists.size() > 0) {
                                    ArrayList<PbTrendRecord> trendData = new ArrayList<PbTrendRecord>(
                                            mTrendRecords.size());
                                    trendData.addAll(mTrendRecords);
                                    mFiveDayTrendLists.remove(0);
                                    mFiveDayTrendLists.add(0, trendData);
                                }
                                mTrendLineView.updateData(mStockRecord, null);
                                mTrendLineView.updateAllView(3); // 更新分时图
                            }

                        } else {
                            // Day, week and month apply the tick to their own lists and always
                            // redraw.
                            if (mViewType == 3) {
                                setOptionDataForKLine(mStockRecord, true,
                                        mKLineRecords);
                                needUpdate = true;

                            } else if (mViewType == 4) {
                                setOptionDataForWeekKLine(mStockRecord, true,
                                        mWeekKLineRecords);
                                needUpdate = true;
                            } else if (mViewType == 5) {
                                setOptionDataForMonthKLine(mStockRecord, true,
                                        mMonthKLineRecords);
                                needUpdate = true;
                            }
                            // Minute KLine
                            else if (mViewType == 7
                                    || mViewType == 9
                                    || mViewType == 10
                                    || mViewType == 12
                                    || mViewType == 13) {
                                // Minute bars take the tick only when both halves are loaded, i.e.
                                // the flags equal exactly 17; before that the view gets the new
                                // record but keeps its data.
                                if (mKLineLoadFlags == FLAG_BOTH_LOADED) {
                                    setOptionDataForMinKLine(mStockRecord, true,
                                            mMinKLineRecords);
                                    needUpdate = true;
                                }
                            } else if (mViewType == 6
                                    || mViewType == 8
                                    || mViewType == 11) {
                                if (mKLineLoadFlags == FLAG_BOTH_LOADED) {
                                    setOptionDataFor1MinKLine(mStockRecord, true,
                                            mKLineRecords);
                                    needUpdate = true;
                                }
                            } else {
                                // Any other type redraws without adding the tick to a list.
                                needUpdate = true;
                            }

                            if (mKLineView != null) {
                                mKLineView.updateData(mStockRecord);
                                if (needUpdate) {
                                    mKLineView.updateAllData();
                                }
                            }
                        }

                        // In detail mode the list is rebuilt only once there are at least two
                        // deals; with fewer, the previous list is shown again.
                        if (mBottomViewMode == 0) {
                            if (mDealRecords.size() > 1) {
                                ArrayList<PbCJListData> cjList;
                                if (mCurrentPage == VIEW_YANQI) {
                                    cjList = PbHQDataManager
                                            .getInstance()
                                            .getFilterDealList(mStockRecord, mDealRecords,
                                                    mDealFilterCount);

                                    if (cjList != null) {
                                        mDealListData.clear();
                                        mDealListData.addAll(cjList);
                                    }
                                } else {
                                    cjList = PbHQDataManager
                                            .getInstance()
                                            .getGeguDealList(mStockRecord, mDealRecords,
                                                    mDealFilterCount);

                                    if (cjList != null) {
                                        mDealListData.clear();
                                        mDealListData.addAll(cjList);
                                    }
                                }
                            }
                            mMxView.updateData(mDealListData);
                        }
                        // In order-book mode the order book is filled from the new record.
                        if (mBottomViewMode == 1) {
                            mPankou.updateData(mStockRecord, null);
                            return;
                        }
                    }
                }
                break;
                // Module status message; only moduleId 90000 with status 20 reloads: the data for
                // the current view type is requested again, with the same period codes as
                // updateView, and the quote subscription is renewed.
                case 1004: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    int codeTable = data
                            .getInt("moduleId");
                    int hyState = data.getInt("status");
                    if (codeTable == 90000 && hyState == 20) {
                        switch (mViewType) {
                            case 2:
                                requestTrendData();
                                requestTickData();
                                break;
                            case 3:
                                requestKLineData(0);
                                break;
                            case 4:
                                requestKLineData(5);
                                break;
                            case 5:
                                requestKLineData(6);
                                break;
                            case 6:
                            case 7:
                                requestKLineData(1);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                requestKLineData(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                requestKLineData(3);
                                break;
                            case 20:
                                requestTrendData();
                                requestTickData();
                                break;
                            default:
                                break;
                        }

                        refreshMonitorPage();
                        return;
                    }
                }
                break;
                default:
                    return;
            }
        }
    };

    /**
     * Receives the index picked in the minute-period pop-up and sets the label and view type from
     * the two parallel arrays.
     */
    PbMoreKLinePopWindow.PopWindowCallBack mPopWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            mRbOneMinuteKLine.setText(mPeriodLabels[position]);
            // From a K-line view the same PbKLineView stays shown, so no flipper swap is needed;
            // from trend or five-day the K-line view has to be swapped in.
            if (mViewType != 2 && mViewType != 20) {
                setViewType(mPeriodValues[position], false);
            } else {
                setViewType(mPeriodValues[position], true);
            }
        }
    };

    /**
     * Picks the list that older bars belong to for the current view type. Types 6, 8, 11 and 3
     * share mKLineRecords, week and month have their own lists, and multi-minute types regroup the
     * raw bars with PbContractDetailUtil before going into mMinKLineRecords; trend and five-day
     * drop the data.
     */
    private void mergeKLineByPeriod(ArrayList<PbKLineRecord> newKLineRecords) {

        ArrayList<PbKLineRecord> kLineRecords;
        if (mViewType == 6) {
            kLineRecords = mKLineRecords;
        } else if (mViewType == 8) {
            kLineRecords = mKLineRecords;
        } else if (mViewType == 11) {
            kLineRecords = mKLineRecords;
        } else if (mViewType == 3) {
            kLineRecords = mKLineRecords;
        } else if (mViewType == 4) {
            kLineRecords = mWeekKLineRecords;
        } else if (mViewType == 5) {
            kLineRecords = mMonthKLineRecords;
        } else if (mViewType == 7
                || mViewType == 9
                || mViewType == 10
                || mViewType == 12
                || mViewType == 13) {
            newKLineRecords = PbContractDetailUtil
                    .processHistoryMinutesKLine(newKLineRecords, mViewType, mStockRecord);
            kLineRecords = mMinKLineRecords;
        } else {
            return;
        }

        prependKLineRecords(newKLineRecords, kLineRecords);
    }

    /**
     * Inserts older bars in front of a list, keeping time order, stops at MAX_KLINE_NUM, and tells
     * the K-line view how many were added.
     */
    private void prependKLineRecords(
            ArrayList<PbKLineRecord> newKLineRecords,
            ArrayList<PbKLineRecord> kLinerecords) {
        // Null or empty input, or a list already at its limit, changes nothing and leaves the
        // view's start index alone.
        if (newKLineRecords == null || newKLineRecords.size() <= 0) {
            return;
        }
        if (kLinerecords == null) {
            return;
        }

        int kLinesize = kLinerecords.size();
        if (kLinesize >= PbKLineRecord.MAX_KLINE_NUM) {
            return;
        }
        int addLineCount = 0;
        int newKlineSize = newKLineRecords.size();
        int start = newKlineSize - 1;
        // Walking from the end puts each inserted bar in front of the one before. Example: list
        // starts at 10:05, reply holds 10:03, 10:04, 10:05 → 10:05 is skipped as equal to the
        // current first, then 10:04 and 10:03 go in, addLineCount 2.
        for (int i = start; i >= 0; i--) {

            if (kLinesize >= PbKLineRecord.MAX_KLINE_NUM) {
                break;
            }
            if (kLinesize > 0) {
                PbKLineRecord oldFirstData = kLinerecords.get(0);
                PbKLineRecord newData = newKLineRecords.get(i);

                // Only the current first bar is compared, which catches the bar a history reply
                // repeats at the boundary.
                if (newData.date == oldFirstData.date
                        && newData.time == oldFirstData.time) {
                    continue;
                }
            }
            kLinerecords.add(0, newKLineRecords.get(i));
            kLinesize = kLinerecords.size();
            addLineCount++;
        }

        // The count lets the view shift its start index so the same bars stay on screen.
        mKLineView.setStartIndexAdd(addLineCount);
    }

    /**
     * Copies the given record into the fragment's own record, creating it on first use, so later
     * changes to the caller's object do not reach this screen; null leaves the data as it is. The
     * page also scrolls back to the top.
     */
    public void updateStockData(PbStockRecord stkrd) {
        if (mStockRecord == null) {
            mStockRecord = new PbStockRecord();
        }
        if (stkrd != null) {
            mStockRecord.copyData(stkrd);
        }

        if (mScrollView != null) {
            if (mScrollView.getScrollY() != 0) {
                mScrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Refreshes the self-stock button, requests data for the current view type, rebinds the quote,
     * renews the subscription and reapplies the page-dependent layout of the bottom panels; runs
     * on resume and whenever the fragment is shown.
     */
    @Override
    public void updateView() {

        // With the constant menu arrays as declared, this first branch is taken: a self-stock
        // shows the delete icon. In the other branch a self-stock shows the "more" icon that opens
        // the bottom menu.
        if (mBottomMenuCount == 1
                && BOTTOM_MENU_TEXTS[0].equals("删自选")) {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mIsSelfStock = true;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mIsSelfStock = false;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mIsSelfStock = false;
                mAddSelfButton
                        .setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mIsSelfStock = true;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mIsSelfStock = false;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mIsSelfStock = false;
                mAddSelfButton
                        .setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }
        // Period codes for requestKLineData: 0 for type 3, 5 for type 4, 6 for type 5; 1 for types
        // 6 and 7, 2 for 8 to 10, 3 for 11 to 13. Trend and five-day fetch today's trend and
        // ticks.
        switch (mViewType) {
            case 2:
                requestTrendData();
                requestTickData();
                break;
            case 3:
                requestKLineData(0);
                break;
            case 4:
                requestKLineData(5);
                break;
            case 5:
                requestKLineData(6);
                break;
            case 6:
            case 7:
                requestKLineData(1);
                break;
            case 8:
            case 9:
            case 10:
                requestKLineData(2);
                break;
            case 11:
            case 12:
            case 13:
                requestKLineData(3);
                break;
            case 20:
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }

        setFragmentData();
        isNeedShowFastTrade();
        refreshMonitorPage();

        // mStockRecord is dereferenced here without a check, so updateView needs a record already
        // set.
        determinePage(mStockRecord.MarketID, mStockRecord.GroupFlag);

        // The order book is otherwise built only on first tab use, so both panels are created here
        // if missing before their layout mode is set.
        if (mPankou == null) {
            mPankou = new PbGoldPanKouView(mActivity, false);
        }
        if (mMxView == null) {
            mMxView = new PbGoldMxView(mActivity, true, false, true);
        }
        // Deferred contracts use the alternative layout of both panels.
        if (mCurrentPage == VIEW_YANQI) {
            mPankou.linearPankou(true);
            mMxView.linearMx(true);
        } else {
            mPankou.linearPankou(false);
            mMxView.linearMx(false);
        }
    }

    /**
     * Builds the view tree. The page id and handler are set first so replies route here, modules
     * and shared lists come before any request, and views are found before data is bound.
     */
    @Override
    public View initView() {

        mRootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_guijinshu, null);
        // mPagerId and mBaseHandler are base-fragment fields; onDismiss sets the same values again
        // after the quick-trade dialog.
        mPagerId = 801502;
        mBaseHandler = mHandler;
        // Reads mStockRecord, which updateStockData must already have set.
        determinePage(mStockRecord.MarketID, mStockRecord.GroupFlag);

        initModulesAndData();

        initViews();
        setFragmentData();

        return mRootView;
    }

    /**
     * Skipped without a record; otherwise tints the status bar from the quote and fills the
     * header.
     */
    protected void setFragmentData() {
        if (mStockRecord == null)
            return;

        mSystemBarEngine.setDetailStatusBarTint(mStockRecord, 5);
        bindQuoteData();
    }

    /**
     * Only a visible fragment refreshes here; a hidden one refreshes when onHiddenChanged shows
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            determinePage(mStockRecord.MarketID, mStockRecord.GroupFlag);
            updateView();
        }
    }

    /**
     * Subscribes to pushed quotes for this one contract; pushes arrive as message 1002. The
     * returned id goes into mRequestCode[1], which no handler branch matches on.
     */
    private void refreshMonitorPage() {// 订阅当前合约的行情推送
        if (mStockRecord == null) {
            return;
        }

        // The request is a JSON object whose key "1" holds an array with one contract entry:
        // market id under key "2" and contract code under key "3".
        PbJSONArray contractArray = new PbJSONArray();
        PbJSONObject jContract = new PbJSONObject();
        jContract.put("2", PbSTD.IntToString(mStockRecord.MarketID), false);
        jContract.put("3", mStockRecord.ContractID, false);
        contractArray.add(jContract.getString());

        PbJSONObject jSendObj = new PbJSONObject();
        jSendObj.put("1", contractArray.getString(), true);

        String reqData = jSendObj.toJSONString();

        // If the HQ module was not found, nothing is sent and the previous id stays.
        if (mHQModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) mHQModule.mModuleObj)
                    .HQSubscribe(mOwnerId, mReceiverId, 0, reqData);
        }
    }

    /**
     * Uses 801502 as owner and receiver so replies find this page, looks up the HQ and self-stock
     * modules, and takes the chart lists from PbGlobalData.
     */
    private void initModulesAndData() {

        mOwnerId = 801502;
        mReceiverId = 801502;
        mHQModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleHQ", 0, mHQModule);

        mSelfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleSelfStock", 0, mSelfStockModule);
        mGlobalData = PbGlobalData.getInstance();
        // Latest request ids by slot: 0 trend, 1 subscription, 2 history K-line, 3 ticks, 4 page
        // of older bars, 5 earlier five-day days.
        mRequestCode = new int[6];
        // These lists belong to PbGlobalData and are cleared below, so anything else holding them
        // sees them emptied; this fragment then fills them from its own replies.
        mTrendRecords = mGlobalData.getTrendDataArray();
        mFiveDayTrendLists = mGlobalData.getTrendDataArrayFive();
        mKLineRecords = mGlobalData.getKLineDataArray();
        mWeekKLineRecords = mGlobalData.getKLineWeekArray();
        mMonthKLineRecords = mGlobalData.getKLineMonthArray();
        mMinKLineRecords = mGlobalData.getKLineMinArray();
        mDealRecords = mGlobalData.getDealDataArray();
        mPendingKLineRecords = new ArrayList<PbKLineRecord>();
        mIsSelfStock = false;
        // Every new view starts in trend mode, matching the trend view added as the chart
        // flipper's first child.
        mViewType = 2;
        mTrendBuffer = new ArrayList<PbTrendRecord>();

        // Clear all history data
        mDealRecords.clear();
        mFiveDayTrendLists.clear();
        mTrendRecords.clear();
        mKLineRecords.clear();
        mWeekKLineRecords.clear();
        mMonthKLineRecords.clear();
        mMinKLineRecords.clear();

        // Supplies the status bar tint and the header colours computed from the quote.
        mSystemBarEngine = new PbSystemBarEngine(mActivity);
        mDealListData = new ArrayList<PbCJListData>();

        mAllNewsList = new ArrayList<PbNews>();
        mNewsList = new ArrayList<PbNews>();
        // Long press, horizontal drag and double tap on the chart are recognised by
        // PbGestureListener, fed from onTouch.
        mGestureDetector = new GestureDetector(mActivity,
                new PbGestureListener());
    }

    /*------------------- fragment layout ---------------*/

    private void initViews() {
        // initTrendLine runs readIntentFlags, which may clear mTradeEnabled, so it must come
        // before initBottomButtons; both must precede setFragmentData, which updates these
        // buttons.
        findMiddleViews();
        initTrendLine();
        initBottomButtons();
        initNewsAndReportView();

    }

    /**
     * Sets up the bottom tab row and puts the detail panel into the bottom flipper as its first
     * child, matching mViewSwitcherIndex 0 and mBottomViewMode 0.
     */
    public void initNewsAndReportView() {

        mNewsContainer = mRootView
                .findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsContainer.setVisibility(View.VISIBLE);
        mNewsRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_gg_news);
        mNewsRadioGroup.setOnCheckedChangeListener(this);
        mRbPankou = (RadioButton) mRootView.findViewById(R.id.rb_gg_pankou);
        mRbDetail = (RadioButton) mRootView.findViewById(R.id.rb_gg_mingxi);
        mRbNews = (RadioButton) mRootView.findViewById(R.id.rb_gg_xinwen);
        mRbData = (RadioButton) mRootView.findViewById(R.id.rb_gg_ziliao);
        // Only the order-book and detail tabs are shown; the news and data tabs are hidden, and
        // switchBottomTab has no case for them.
        mRbPankou.setVisibility(View.VISIBLE);
        mRbDetail.setVisibility(View.VISIBLE);
        mRbNews.setVisibility(View.GONE);
        mRbData.setVisibility(View.GONE);

        mBottomFlipper = (ViewFlipper) mRootView
                .findViewById(R.id.pb_qq_xd_flipper);

        mBottomFlipper.setLongClickable(true);

        if (mMxView == null) {
            mMxView = new PbGoldMxView(mActivity, true, false, true);
        }
        if (mCurrentPage == VIEW_YANQI) {
            mMxView.linearMx(true);
        } else {
            mMxView.linearMx(false);
        }
        // The flipper now holds one child; switchBottomPanel keeps it at one by adding the target
        // and removing the old child.
        mBottomFlipper.addView(mMxView);

    }

    /**
     * Finds the bottom bar and buttons; with trading disabled the whole bar is hidden and no click
     * listeners are attached.
     */
    private void initBottomButtons() {

        mBottomLayout = mRootView
                .findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        mBuyButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_buy);
        mSellButton = (Button) mRootView.findViewById(R.id.btn_detail_buttom_sell);
        mAddSelfButton = (Button) mRootView
                .findViewById(R.id.btn_detail_buttom_add_zixuan);
        mTradeButton = (Button) mRootView
                .findViewById(R.id.btn_detail_buttom_trade);

        if (mTradeEnabled) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mAddSelfButton.setVisibility(View.VISIBLE);

            mBuyButton.setOnClickListener(this);
            mSellButton.setOnClickListener(this);
            mAddSelfButton.setOnClickListener(this);
            mTradeButton.setOnClickListener(this);

            // Decides per contract whether buy, sell and trade appear.
            isNeedShowFastTrade();// 是否显示交易

            initBottomMenu();
        } else {
            mBottomLayout.setVisibility(View.GONE);
            mAddSelfButton.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the self-stock button icon from current membership, the same choice as in updateView,
     * and builds the bottom menu only when the menu is not the single delete item.
     */
    private void initBottomMenu() {

        // Read again by updateView and onClick to pick the single-delete behaviour.
        mBottomMenuCount = BOTTOM_MENU_IDS.length;

        if (mBottomMenuCount == 1
                && BOTTOM_MENU_TEXTS[0].equals("删自选")) {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mIsSelfStock = true;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    mIsSelfStock = false;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mIsSelfStock = false;
                mAddSelfButton
                        .setBackgroundResource(R.drawable.pb_detail_add_self);
            }
            // With the single delete item the button deletes on its own, so no pop-up is built
            // here.
            return;
        } else {
            if (mStockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(
                        mStockRecord.ContractID, mStockRecord.MarketID)) {
                    mIsSelfStock = true;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    mIsSelfStock = false;
                    mAddSelfButton
                            .setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                mIsSelfStock = false;
                mAddSelfButton
                        .setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

        // One item per index present in both the text and id arrays, so the shorter array sets the
        // count.
        mBottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(
                BOTTOM_MENU_TEXTS.length);
        for (int i = 0; i < BOTTOM_MENU_TEXTS.length
                && i < BOTTOM_MENU_IDS.length; i++) {
            PbDetailBottomMenuItem item = new PbDetailBottomMenuItem();
            item.menuText = BOTTOM_MENU_TEXTS[i];
            item.menuId = BOTTOM_MENU_IDS[i];
            item.menuBGId = R.drawable.pb_detail_bottom_menu_selector;
            item.menuLeftIconId = BOTTOM_MENU_ICONS[i];
            item.menuTextColor = mActivity.getResources().getColor(
                    R.color.pb_color18);
            // The dimension resource is in pixels and is converted to dip for the menu item.
            item.menuTextSize = PbViewTools.px2dip(mActivity, mActivity
                    .getResources().getDimension(R.dimen.pb_font_7));
            mBottomMenuItems.add(item);
        }

        // Built once here; showBottomMenu builds one only if this field is still null.
        mBottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,
                mBottomMenuItems);
        mBottomMenuWindow.setMenuClickCallback(this);
    }

    /**
     * Applies launch options: hideflag "1" hides the hint and bottom bar and disables trading;
     * langflag "1" sets mLangFlag. Any other value, or none, leaves the defaults.
     */
    private void readIntentFlags() {
        Intent i = this.mActivity.getIntent();
        String hideflag = i.getStringExtra("hideflag");
        if (!TextUtils.isEmpty(hideflag) && "1".equals(hideflag)) {
            mHintLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
            mTradeEnabled = false;
        }

        String langflag = i.getStringExtra("langflag");
        if (!TextUtils.isEmpty(langflag) && "1".equals(langflag)) {
            mLangFlag = true;
        }
    }

    /**
     * Shows the buttons for the current page only when PbGlobalData says the contract is tradable
     * and trading is enabled; otherwise all three trade buttons are hidden. Does nothing without a
     * record.
     */
    public void isNeedShowFastTrade() {
        if (mStockRecord == null) {
            return;
        }
        boolean bHySupportTrade = PbGlobalData.getInstance().isHYSupportTrade(
                mStockRecord.MarketID, mStockRecord.GroupFlag, mStockRecord.ContractID,
                mStockRecord.ExchContractID);
        if (bHySupportTrade) {
            if (mTradeEnabled) {
                updateTradeButtons(mCurrentPage);
                mAddSelfButton.setVisibility(View.VISIBLE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!mTradeEnabled || !bHySupportTrade) {
            mTradeButton.setVisibility(View.GONE);
            mBuyButton.setVisibility(View.GONE);
            mSellButton.setVisibility(View.GONE);
        }
    }

    /*
     * 根据当前页面类型（现货、延期、贵金属）更新交易按钮
     */
    private void updateTradeButtons(int page) {

        // Page 0 (spot) shows buy and sell with the plain labels, 1 (deferred) shows all three
        // with the quick labels, 2 hides all three; any other value changes nothing.
        switch (page) {
            case 0:
                mTradeButton.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.VISIBLE);
                mSellButton.setVisibility(View.VISIBLE);

                mBuyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                mSellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
                break;
            case 1:
                mTradeButton.setVisibility(View.VISIBLE);
                mBuyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
                mSellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
                mBuyButton.setVisibility(View.VISIBLE);
                mSellButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                mBuyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                mSellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
                mTradeButton.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.GONE);
                mSellButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /*------------------- data ---------------*/

    private void findMiddleViews() {
        // Looks up the header views once; bindQuoteData fills them on each refresh.
        mMiddleTextsLayout = mRootView
                .findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        mNowPriceText = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_now_price);
        mChangeText = (TextView) mRootView.findViewById(R.id.tv_detail_qhxh_zd);
        mChangePercentText = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_zdf);
        mHighLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_zuigao_name);
        mLowLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_zuidi_name);
        mOpenLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_kaipan_name);
        mAskLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_selljia_name);
        mBidLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_buyjia_name);
        mVolumeLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_cjl_name);
        mOpenInterestLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_ccl_name);
        mDropDownArrow = (ImageView) mRootView
                .findViewById(R.id.img_qhxh_detail_xiala);

        // The arrow toggles the extra rows below the header through onClick.
        mDropDownArrow.setOnClickListener(this);

        mHighValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        mLowValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        mOpenValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        mAskValue = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        mAskSizeText = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_sell_liang);
        mBidValue = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        mBidSizeText = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_buy_liang);
        mVolumeValue = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        mOpenInterestValue = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        // position
        mPositionText = (PbAutoScaleTextView) mRootView
                .findViewById(R.id.tv_detail_qhxh_cangcha);

        mMiddleDropDownView = mRootView
                .findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);

        mInnerVolumeLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_neipan_name);
        mOuterVolumeLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_waipan_name);
        mTotalVolumeLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_zongshou_name);
        mCurrentVolumeLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_xianshou_name);
        mXhOpenInterestLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_ccl_name);
        mXhHoldingLabel = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_cangcha_name);

        mInnerVolumeValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_neipan_zhi);
        mOuterVolumeValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_waipan_zhi);
        mTotalVolumeValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_zongshou_zhi);
        mCurrentVolumeValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_xianshou_zhi);
        mXhOpenInterestValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_ccl_zhi);
        mXhHoldingValue = (TextView) mRootView
                .findViewById(R.id.tv_detail_xh_cangcha_zhi);

    }

    /**
     * Fills the header from mStockRecord using PbViewTools field ids, one id per shown value, and
     * colours from PbSystemBarEngine. Runs from setFragmentData at start-up and after each pushed
     * quote.
     */
    private void bindQuoteData() {

        // Backgrounds and label colours are computed from the record with field id 5, the same id
        // the price text uses.
        mMiddleTextsLayout.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgMiddle(mStockRecord, 5));
        mMiddleDropDownView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgXiaLa(mStockRecord, 5));
        mNowPriceText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 5));
        mChangeText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 32));
        mChangePercentText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 24));
        // 最高
        mHighValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 3));
        // 最低
        mLowValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 4));
        // 开盘
        mOpenValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 2));

        mAskValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 73));
        mAskSizeText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 61));

        mBidValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 72));
        mBidSizeText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 60));
        // 成交量
        mVolumeValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 6));
        // The deferred page labels this slot IDS_QH_ChCiCang with field 305 and shows the
        // position-change text; the other pages label it IDS_zuojie with field 163, hide that text
        // and request ticks.
        if (mCurrentPage == VIEW_YANQI) {
            mOpenInterestLabel.setText(getActivity().getResources().getString(R.string.IDS_QH_ChCiCang));
            mOpenInterestValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 305));
            mPositionText.setVisibility(View.VISIBLE);
        } else {
            mOpenInterestLabel.setText(getActivity().getResources().getString(
                    R.string.IDS_zuojie));
            mOpenInterestValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 163));
            mPositionText.setVisibility(View.INVISIBLE);
            //请求成交明细
            requestTickData();

        }

        // Run on each bind because the page may change with the record.
        isNeedShowFastTrade();
        // 仓差
        mPositionText.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 306));

        mHighLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mLowLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mOpenLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mAskLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mBidLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mVolumeLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));
        mOpenInterestLabel.setTextColor(mSystemBarEngine.getColorByFieldBcgFontName(mStockRecord, 5));

        mInnerVolumeValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 62));
        mOuterVolumeValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 75));
        mTotalVolumeValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 6));
        mCurrentVolumeValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 8));
        mXhOpenInterestValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 305));
        mXhHoldingValue.setText(PbViewTools.getStringByFieldID(this.mStockRecord, 306));

        mInnerVolumeLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));
        mOuterVolumeLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));
        mTotalVolumeLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));
        mCurrentVolumeLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));
        mXhOpenInterestLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));
        mXhHoldingLabel.setTextColor(mSystemBarEngine
                .getColorByFieldBcgFontName(mStockRecord, 5));

        // Assumes the host is a PbMarketDetailActivity; any other host throws ClassCastException
        // here.
        PbMarketDetailActivity acti = (PbMarketDetailActivity) this
                .getActivity();
        acti.updateSubTile(mStockRecord);

    }

    /**
     * Finds the chart-area views, wires the period radio group and the chart touch listener, then
     * builds the trend view as the flipper's first child.
     */
    private void initTrendLine() {

        mContentLayout = mRootView.findViewById(R.id.rl_qh_detail);
        mScrollView = (PbScrollView) mRootView.findViewById(R.id.scrollview_qq_detail);
        mNewsContainer = mRootView
                .findViewById(R.id.ind_hq_detail_qhxh_news);
        mNewsContainer.setVisibility(View.VISIBLE);
        mMiddleTextsLayout = mRootView
                .findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        mHintLayout = (RelativeLayout) mRootView
                .findViewById(R.id.ind_hq_detail_hint);

        mFenshiLayout = (RelativeLayout) mRootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);

        mRgTrendKline = (RadioGroup) mRootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        mBottomLayout = mRootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

        mRgTrendKline = (RadioGroup) mRootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);

        mRbFenshi = (RadioButton) mRootView.findViewById(R.id.rb_fenshi);

        mRbFiveDay = (RadioButton) mRootView.findViewById(R.id.rb_fiveday);
        mRbDayKLine = (RadioButton) mRootView.findViewById(R.id.rb_ri_kline);
        mRbWeekKLine = (RadioButton) mRootView.findViewById(R.id.rb_week_kline);
        mRbMonthKLine = (RadioButton) mRootView.findViewById(R.id.rb_month_kline);
        mRbOneMinuteKLine = (RadioButton) mRootView.findViewById(R.id.rb_one_minute_kline);
        mRbOneMinuteKLine.setOnClickListener(this);

        mTrendKLineFrame = (FrameLayout) mRootView.findViewById(R.id.pb_detail_trend_kline_framelayout);

        // Touches on the chart area go to onTouch, which drives zoom and long press and passes
        // events on to the gesture detector.
        mTrendKLineFrame.setOnTouchListener(this);
        mTrendKLineFrame.setClickable(true);
        mTrendKLineFrame.setFocusable(true);
        mTrendKLineFlipper = (ViewFlipper) mRootView
                .findViewById(R.id.pb_detail_trend_kline_flipper);

        initLayoutListener();
        initScrollListener();

        // Contracts passing isStockSHGoldTD or isStockSHGoldXH get a trend view built with true as
        // its second argument, all others with false.
        if (PbDataTools.isStockSHGoldTD(mStockRecord.MarketID,mStockRecord.GroupFlag)
            || PbDataTools.isStockSHGoldXH(mStockRecord.MarketID,mStockRecord.GroupFlag)) {
            mTrendLineView = new PbTrendLineView(mActivity, true, false, false, true);
        }else{
            mTrendLineView = new PbTrendLineView(mActivity, false, false, false, true);
        }

        // setViewType hides this text layout again each time it reconfigures the trend view.
        mTrendLineView.layoutTrendText.setVisibility(View.GONE);
        // Intent flags are read after the hint and bottom layouts are found, because a hide flag
        // makes both GONE.
        readIntentFlags();
        // Without langflag the view's screen-switch button opens the landscape screen through
        // onClick; with it the switch is disabled.
        if (!mLangFlag) {
            if (mTrendLineView.mIb_screenSwitch != null) {
                mTrendLineView.mIb_screenSwitch.setOnClickListener(this);
            }
        } else {
            mTrendLineView.disableLandscapeSwitch();
        }
        mTrendLineView.updateData(mStockRecord, null);

        // The trend view is the flipper's only child, matching mViewType 2.
        mTrendKLineFlipper.addView(mTrendLineView);
    }

    /**
     * Toggles the hint bar and the activity's sub-title as the page scrolls.
     */
    private void initScrollListener() {

        // Measured once with unspecified size (both specs 0); that height is then fixed for the
        // listener's lifetime.
        mMiddleTextsLayout.measure(0, 0);
        final int middleHeight = mMiddleTextsLayout.getMeasuredHeight();
        final PbMarketDetailActivity activity = (PbMarketDetailActivity) getActivity();
        mScrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Once visible, the hint hides on a downward scroll and stays at the top; this
                // listener does not bring back a hidden hint.
                if (mHintLayout.getVisibility() == View.VISIBLE) {
                    if (t <= 0) {
                        mHintLayout.setVisibility(View.VISIBLE);
                    } else if (t - oldt > 0) {
                        mHintLayout.setVisibility(View.GONE);
                    }
                }
                // Past the header height the activity shows the compact sub-title; e.g. header 300
                // px and scroll 301 → true.
                if (t > middleHeight) {
                    activity.changeSubTitle(true, mStockRecord);
                } else {
                    activity.changeSubTitle(false, mStockRecord);
                }

            }
        });

    }

    /**
     * Gives the chart flipper whatever height the content area leaves after the other sections,
     * each time that area changes height.
     */
    private void initLayoutListener() {
        // Before the first layout the height is 0, so the first real layout counts as a change and
        // sizes the flipper.
        mLastContentHeight = mContentLayout.getHeight();
        mContentLayout
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        int currentHeight = mContentLayout.getHeight();
                        // Only height changes matter; other layout changes leave the flipper
                        // alone.
                        if (currentHeight != mLastContentHeight) {
                            // 高度变化后要重新设置一下分时再K线flipper的高度
                            mLastContentHeight = currentHeight;
                            ViewGroup.LayoutParams trendLineParams = mTrendKLineFlipper
                                    .getLayoutParams();
                            int newsHeight = mNewsContainer.getHeight();
                            int rbHeight = mFenshiLayout.getHeight();
                            int midHeight = mMiddleTextsLayout.getHeight();
                            int bottomHeight = mBottomLayout.getVisibility() == View.VISIBLE ? mBottomLayout
                                    .getHeight() : 0;
                            int hintHeight = mHintLayout.getVisibility() == View.VISIBLE ? mHintLayout
                                    .getHeight() : 0;
                            // Example: content 1800, news 600, radio row 100, header 300, hint
                            // hidden, bottom bar 150 → flipper 650. A hidden hint or bottom bar
                            // counts as 0.
                            trendLineParams.height = mLastContentHeight
                                    - newsHeight - rbHeight - midHeight
                                    - hintHeight - bottomHeight;
                            mTrendKLineFlipper.setLayoutParams(trendLineParams);
                        }
                    }
                });
    }

    /*----------------- Event Handle -------------------*/

    private void switchTrendView(int viewType, View targetView) {
        // Does nothing when the view type is unchanged; otherwise shows the target as the
        // flipper's only child by adding it, flipping to it and removing the old child at index 0.
        if (viewType == mViewType) {
            return;
        }
        // The target must not already have a parent, since ViewGroup.addView throws for such a
        // child; callers pass update false when the same chart view stays.
        mTrendKLineFlipper.addView(targetView);
        mViewType = viewType;
        mTrendKLineFlipper.showNext();
        mTrendKLineFlipper.removeViewAt(0);

    }

    /*-----------------------kline---------------*/
    private void setViewType(int viewType, boolean update) {
        // Switches the chart to a view type and sends the requests its data needs. update says
        // whether the chart view object itself changes (trend view against K-line view) and must
        // be swapped into the flipper.
        switch (viewType) {
            case 2:
                if (mTrendLineView == null) {
                    if (PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                        mTrendLineView = new PbTrendLineView(mActivity, true, false, false, true);
                    } else {
                        mTrendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    }
                    if (!mLangFlag) {
                        if (mTrendLineView.mIb_screenSwitch != null) {
                            mTrendLineView.mIb_screenSwitch.setOnClickListener(this);
                        }
                    } else {
                        mTrendLineView.disableLandscapeSwitch();
                    }
                }
                // setParams(false, …) configures the one-day chart; five-day mode passes true.
                mTrendLineView.setParams(false, false);
                mTrendLineView.layoutTrendText.setVisibility(View.GONE);
                mTrendLineView.updateData(mStockRecord, null);
                if (update) {
                    switchTrendView(viewType, mTrendLineView);
                }
                // Set even when update is false, because switchTrendView sets it only when it
                // swaps.
                mViewType = 2;
                requestTrendData();
                requestTickData();// 请求实时成交明细
                break;
            // Five Day Detail
            case 20:
                if (mTrendLineView == null) {
                    if (PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                        mTrendLineView = new PbTrendLineView(mActivity, true, false, false, true);
                    }
                    if (!mLangFlag) {
                        if (mTrendLineView.mIb_screenSwitch != null) {
                            mTrendLineView.mIb_screenSwitch.setOnClickListener(this);
                        }
                    } else {
                        mTrendLineView.disableLandscapeSwitch();
                    }
                }

                if (mTrendLineView == null) {
                    return;
                }
                // setParams(true, …) gives the five-day layout; its data comes from the chain the
                // trend reply starts.
                mTrendLineView.setParams(true, false);
                mTrendLineView.layoutTrendText.setVisibility(View.GONE);
                mTrendLineView.updateData(mStockRecord, null);
                if (update) {
                    switchTrendView(viewType, mTrendLineView);
                }
                mViewType = 20;
                requestTrendData();
                requestTickData();// 请求实时成交明细

                break;
            // Each K-line type gives the view a cycle number and asks for history with a period
            // code; e.g. type 9 uses cycle 6 and period 2. The cycle is what getKLineViewCycle
            // returns to the live updaters.
            case 3:
                switchKLineView(viewType, update, 1);
                requestKLineData(0);
                break;
            case 4:
                switchKLineView(viewType, update, 2);
                requestKLineData(5);
                break;
            case 5:
                switchKLineView(viewType, update, 3);
                requestKLineData(6);
                break;
            case 6:
                switchKLineView(viewType, update, 7);
                requestKLineData(1);
                break;
            case 7:
                switchKLineView(viewType, update, 8);
                requestKLineData(1);
                break;
            case 8:
                switchKLineView(viewType, update, 4);
                requestKLineData(2);
                break;
            case 9:
                switchKLineView(viewType, update, 6);
                requestKLineData(2);
                break;
            case 10:
                switchKLineView(viewType, update, 9);
                requestKLineData(2);
                break;
            case 11:
                switchKLineView(viewType, update, 5);
                requestKLineData(3);
                break;
            case 12:
                switchKLineView(viewType, update, 11);
                requestKLineData(3);
                break;
            case 13:
                switchKLineView(viewType, update, 10);
                requestKLineData(3);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the K-line view on first use, clears the old K-line data, swaps the view in when
     * update is true, then sets its cycle and records the new view type.
     */
    private void switchKLineView(int viewType, boolean update, int cycle) {
        if (mKLineView == null) {
            mKLineView = new PbKLineView(mActivity, true, true);
            if (!mLangFlag) {
                if (mKLineView.mIb_screenSwitch != null) {
                    mKLineView.mIb_screenSwitch.setOnClickListener(this);
                }
            } else {
                mKLineView.disableLandascapeSwitch();
            }

        }
        // Runs before mViewType changes, so its test sees the previous type: coming from the trend
        // chart the shared K-line lists are not reset here.
        clearDetailScreen();
        mKLineView.updateData(mStockRecord);

        if (update) {
            switchTrendView(viewType, mKLineView);
        }
        mKLineView.SetCycle(cycle);
        mViewType = viewType;
    }

    /**
     * Asks for history bars of one period; the reply comes back under mRequestCode[2]. Keys 5 to 8
     * and 10 are sent as "0" and key 9 carries KLINE_REQUEST_NUM as the count.
     */
    private void requestKLineData(int periodType) {
        // Resets both loaded bits so the minute chart waits for this reply and for the trend reply
        // that follows it.
        mKLineLoadFlags = 0;// clear

        PbJSONObject jProperty = new PbJSONObject();
        jProperty.put("5", "0", false);
        jProperty.put("6", "0", false);
        jProperty.put("7", "0", false);
        jProperty.put("8", "0", false);
        jProperty.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        jProperty.put("10", "0", false);

        String reqData = jProperty.toJSONString();

        if (mHQModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) mHQModule.mModuleObj)
                    .HQQueryHistory(mOwnerId, mReceiverId,
                            mStockRecord.MarketID, mStockRecord.ContractID,
                            periodType, reqData);
        }
    }

    // 实时成交明细
    private void requestTickData() {
        // Fetches the latest mTickCount (10) deals with key 4 "-1" and key 6 "1"; the reply comes
        // back under mRequestCode[3]. Does nothing without a record.
        if (mStockRecord == null) {
            return;
        }
        PbJSONObject property = new PbJSONObject();
        property.put("4", "-1", false);
        property.put("5", PbSTD.IntToString(mTickCount), false);
        property.put("6", "1", false);
        String requestData = property.getString();

        if (mHQModule.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) mHQModule.mModuleObj)
                    .HQQueryTick(mOwnerId, mReceiverId, mStockRecord.MarketID,
                            mStockRecord.ContractID, requestData);
        }
    }

    /**
     * Fetches today's trend; the reply under mRequestCode[0] feeds the trend chart, the five-day
     * chain or today's K-line bars depending on mViewType. A null mStockRecord, dereferenced
     * inside the try, is caught and nothing is sent.
     */
    private void requestTrendData() {
        PbJSONObject property = new PbJSONObject();
        property.put("4", "0", false);
        property.put("5", "0", false);
        String requestData = property.toJSONString();

        try {
            if (mHQModule.mModuleObj != null) {
                mRequestCode[0] = ((PbHQService) mHQModule.mModuleObj)
                        .HQQueryTrend(mOwnerId, mReceiverId,
                                mStockRecord.MarketID, mStockRecord.ContractID,
                                requestData);
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Sends one five-day request for the day daysAgo back, with the live record's trade date under
     * key 4 and daysAgo under key 8. It is sent only when the last stored day is non-empty; an
     * empty list or empty last day sends nothing.
     */
    private void requestFiveDayTrend(int daysAgo) {// 查询上一个daysAgo交易日的分时数据

        PbJSONObject property = new PbJSONObject();
        boolean isReturn = false;
        int dayCount = mFiveDayTrendLists.size();
        if (dayCount > 0) {
            ArrayList<PbTrendRecord> trendData = mFiveDayTrendLists
                    .get(dayCount - 1);
            if (trendData != null && trendData.size() > 0) {
                property.put("4", PbSTD
                        .IntToString(mStockRecord.HQRecord.nTradeDate), false);
                property.put("5", "1", false);
                property.put("8", PbSTD.IntToString(daysAgo), false);
                isReturn = true;
            }
        }

        if (isReturn) {
            String requestData = property.toJSONString();
            if (mHQModule.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) mHQModule.mModuleObj)
                        .HQQueryTrend(mOwnerId, mReceiverId,
                                mStockRecord.MarketID, mStockRecord.ContractID,
                                requestData);
            }
        }
    }

    /**
     * Dispatches clicks by view id: landscape switches, header arrow, minute-period button, buy,
     * sell, trade and self-stock.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both chart views' screen-switch buttons open the landscape screen.
        if (id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn) {
            openLandscapeDetail();
        } else if (id == R.id.img_qhxh_detail_xiala) {

            if (!mIsDropDownHidden) {
                mMiddleDropDownView.setVisibility(View.GONE);
                mIsDropDownHidden = true;
            } else {

                mMiddleDropDownView.setVisibility(View.VISIBLE);
                mIsDropDownHidden = false;
            }

        } else if (id == R.id.rb_one_minute_kline) {
            // 分钟选择
            showPeriodPopWindow(mRbOneMinuteKLine);

        } else if (id == R.id.btn_detail_buttom_buy) {
            // Visitors without a token may be sent to registration first, depending on
            // PbGlobalData's check for page 802000.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
            }

            // isTradeSupported shows its own alert when the contract is not on the gold list.
            if (!isTradeSupported(mStockRecord)) {
                return;
            }
            // isStockSHGoldTD contracts open quick trade, with this fragment as dismiss listener
            // so it can take back the handler; isStockSHGoldXH contracts jump to trade page 802601
            // instead.
            if (PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)) {

                PbQuickTradeManager.getInstance()
                        .setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(true, mStockRecord, mPagerId);
                // The quote subscription is renewed after quick trade is started.
                refreshMonitorPage();
            } else if (PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                PbQuickTradeManager.getInstance().quickJumpTrade(true, mStockRecord, 802601);
            }
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
            }


            if (!isTradeSupported(mStockRecord)) {
                return;
            }
            if (PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag)) {

                PbQuickTradeManager.getInstance()
                        .setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(false, mStockRecord, mPagerId);
                refreshMonitorPage();
            } else if (PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                PbQuickTradeManager.getInstance().quickJumpTrade(false, mStockRecord, 802601);
            }
        } else if (id == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
            }

            if (!isTradeSupported(mStockRecord)) {
                return;
            }
            // The trade button jumps to page 802601, passing true as the buy flag.
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mStockRecord, 802601);
        } else if (id == R.id.btn_detail_buttom_add_zixuan) {
            int nRet;
            // For a self-stock: with the single delete item it is removed at once, otherwise the
            // bottom menu opens. A contract not in the list is added.
            if (mIsSelfStock) {
                if (mBottomMenuCount == 1
                        && BOTTOM_MENU_TEXTS[0].equals("删自选")) {
                    int selfstocknum = PbSelfStockManager.getInstance()
                            .getSelfStockNum();
                    int index = -1;
                    // Finds the self-stock index by contract code and market id; the first match
                    // wins.
                    for (int i = 0; i < selfstocknum; i++) {
                        if (mStockRecord.ContractID
                                .equals(PbSelfStockManager.getInstance()
                                        .getSelfStockByIndex(i).ContractID)
                                && mStockRecord.MarketID == PbSelfStockManager
                                .getInstance().getSelfStockByIndex(i).MarketID) {
                            index = i;
                            break;
                        }
                    }
                    PbCodeInfo delstock = PbSelfStockManager.getInstance()
                            .getSelfStockByIndex(index);
                    nRet = PbSelfStockManager.getInstance().delSelfStock(
                            mOwnerId, mReceiverId, "3", delstock);

                    // A negative result leaves the flag and button unchanged with no message.
                    if (nRet < 0) {
                        return;
                    }
                    mIsSelfStock = false;
                    mAddSelfButton
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.pb_detail_add_self));

                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG)
                            .show();
                } else {
                    showBottomMenu(mAddSelfButton);
                }
            } else {
                // Adds the contract with market, code, group offset, name and group flag. Results:
                // 0 or more added, -1 already present, -2 list full; other negative values show
                // nothing.
                PbCodeInfo newstock = new PbCodeInfo(mStockRecord.MarketID,
                        mStockRecord.ContractID, mStockRecord.GroupOffset,
                        mStockRecord.ContractName, mStockRecord.GroupFlag);

                ArrayList<PbCodeInfo> newallstock = new ArrayList<PbCodeInfo>(1);
                newallstock.add(newstock);

                nRet = PbSelfStockManager.getInstance().addSelfStock(
                        mOwnerId, mReceiverId, "3", newallstock);
                if (nRet >= 0) {
                    mIsSelfStock = true;
                    if (mBottomMenuCount == 1
                            && BOTTOM_MENU_TEXTS[0].equals("删自选")) {
                        mAddSelfButton
                                .setBackgroundDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.pb_detail_button_delete_btn));
                    } else {
                        mAddSelfButton.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.pb_detail_bottom_more));
                    }
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG)
                            .show();
                } else if (nRet == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG)
                            .show();
                } else if (nRet == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

    }

    /**
     * Starts the landscape screen with request code 1, passing market, code, group flag and the
     * current view type; onActivityResult syncs the radio buttons with the type it returns.
     */
    private void openLandscapeDetail() {
        Intent intent = new Intent();
        intent.putExtra("market", mStockRecord.MarketID);
        intent.putExtra("code", mStockRecord.ContractID);
        intent.putExtra("groupflag", mStockRecord.GroupFlag);
        intent.putExtra("viewtype", mViewType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Linear scan of PbGlobalData's gold contract list, matching market id and contract code
     * ignoring case; an empty list means unsupported.
     */
    private boolean isTradeSupported(PbStockRecord stock) {
        ArrayList<PbCodeInfo> goldHY = PbGlobalData.getInstance().getGoldHY();
        boolean support = false;
        for (int i = 0; i < goldHY.size(); i++) {
            PbCodeInfo codeInfo = goldHY.get(i);
            if (codeInfo.MarketID == stock.MarketID
                    && codeInfo.ContractID.equalsIgnoreCase(stock.ContractID)) {
                support = true;
                break;
            }
        }

        // An unsupported contract gets an alert whose button just closes it; the caller then
        // stops.
        if (!support) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示").setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                        }
                    }).show();
        }
        return support;
    }

    /*
     * 选择更多，显示底部菜单
     */
    private void showBottomMenu(View view) {
        // Shows the bottom menu directly above the anchor with left edges aligned: y is the
        // anchor's top minus the menu height, e.g. 1700 − 200 = 1500.
        if (mBottomMenuWindow == null) {
            mBottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,
                    mBottomMenuItems);
            mBottomMenuWindow.setMenuClickCallback(this);
        }

        mBottomMenuWindow.setOutsideTouchable(true);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int x = locations[0];
        view.getLocationOnScreen(locations);
        int y = locations[1] - mBottomMenuWindow.getHeight();
        mBottomMenuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Closes the menu first, then acts on the item id: 100 deletes the self-stock, 101 and other
     * ids do nothing.
     */
    @Override
    public void onBottomMenuItemClick(int menuId) {

        if (mBottomMenuWindow != null && mBottomMenuWindow.isShowing()) {
            mBottomMenuWindow.dismiss();
        }
        switch (menuId) {
            case 100:
                // 删自选
                int selfstocknum = PbSelfStockManager.getInstance()
                        .getSelfStockNum();
                int index = -1;
                for (int i = 0; i < selfstocknum; i++) {
                    if (mStockRecord.ContractID
                            .equals(PbSelfStockManager.getInstance()
                                    .getSelfStockByIndex(i).ContractID)
                            && mStockRecord.MarketID == PbSelfStockManager.getInstance()
                            .getSelfStockByIndex(i).MarketID) {
                        index = i;
                        break;
                    }
                }
                PbCodeInfo delstock = PbSelfStockManager.getInstance()
                        .getSelfStockByIndex(index);

                int nRet = PbSelfStockManager.getInstance().delSelfStock(mOwnerId,
                        mReceiverId, "3", delstock);

                // Only a success resets the flag and button; a failure is silent.
                if (nRet >= 0) {
                    mIsSelfStock = false;
                    mAddSelfButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.pb_detail_add_self));
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;

            case 101:
                // 加自选

                break;
            default:
                break;
        }

    }

    /**
     * Builds a new pop-up on each tap, listing mPeriodLabels; a pick goes to mPopWindowCallback
     * with the label's index.
     */
    private void showPeriodPopWindow(View anchorView) {
        mMoreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, anchorView, false);
        mKLinePopAdapter = new PbKLinePopWindowAdapter(mActivity, mPeriodLabels);
        mMoreKLinePopWindow.setContent(mKLinePopAdapter);
        mMoreKLinePopWindow.setPopWindowCallback(mPopWindowCallback);
    }

    /**
     * Handles both radio groups. Chart buttons reset the minute label and call setViewType with
     * update false when the chart view object would stay the same (trend and five-day, or one
     * K-line type to another) and true when it must be swapped. Bottom tabs go to switchBottomTab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            mRbOneMinuteKLine.setText("分钟");
            // From five-day the same trend view stays; from any K-line type it must be swapped
            // back in.
            if (mViewType != 20) {
                setViewType(2, true);
            } else {
                setViewType(2, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            mRbOneMinuteKLine.setText("分钟");
            if (mViewType != 2) {
                setViewType(20, true);
            } else {
                setViewType(20, false);
            }
        } else if (checkedId == R.id.rb_ri_kline) {
            mRbOneMinuteKLine.setText("分钟");
            // From trend or five-day the K-line view must be swapped in; from another K-line type
            // it is already shown.
            if (mViewType == 2
                    || mViewType == 20) {
                setViewType(3, true);
            } else {
                setViewType(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline) {
            mRbOneMinuteKLine.setText("分钟");
            if (mViewType == 2
                    || mViewType == 20) {
                setViewType(4, true);
            } else {
                setViewType(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            mRbOneMinuteKLine.setText("分钟");
            if (mViewType == 2
                    || mViewType == 20) {
                setViewType(5, true);
            } else {
                setViewType(5, false);
            }
        }
        // 明细
        else if (checkedId == R.id.rb_gg_mingxi) {
            // Tab indexes: 0 detail, 1 order book; 2 and 3 are passed for news and data, which
            // switchBottomTab has no case for.
            switchBottomTab(0, true);
        }
        // 新闻
        else if (checkedId == R.id.rb_gg_xinwen) {
            switchBottomTab(2, true);
        }
        // 资料
        else if (checkedId == R.id.rb_gg_ziliao) {
            switchBottomTab(3, true);
        }
        // 盘口
        else if (checkedId == R.id.rb_gg_pankou) {
            switchBottomTab(1, true);
        }
    }

    /**
     * Switches the bottom panel; picking the tab already current does nothing. With update false
     * the index is set and data fetched without swapping the panel.
     */
    private void switchBottomTab(int tabIndex, boolean update) {
        switch (tabIndex) {
            case 0: // 明细
                // 如果已经选中就不操作
                if (this.mViewSwitcherIndex == tabIndex) {
                    return;
                }

                this.mViewSwitcherIndex = tabIndex;

                if (mMxView == null) {

                    mMxView = new PbGoldMxView(mActivity, true, false, true);
                }
                // Deferred contracts use the alternative list layout.
                if (mCurrentPage == VIEW_YANQI) {
                    mMxView.linearMx(true);
                } else {
                    mMxView.linearMx(false);
                }

                if (update) {
                    switchBottomPanel(tabIndex, mMxView);
                }

                // Hides the web view when it is showing and makes sure the flipper is visible.
                if (mWebView != null && mWebView.isShown()) {
                    mWebView.setVisibility(View.GONE);
                }
                if (!mBottomFlipper.isShown()) {
                    mBottomFlipper.setVisibility(View.VISIBLE);
                }

                // The list itself is refreshed when the tick reply arrives.
                requestTickData();// 请求实时成交明细

                break;

            case 1:// 盘口
                if (this.mViewSwitcherIndex == tabIndex) {
                    return;
                }

                this.mViewSwitcherIndex = tabIndex;

                if (mPankou == null) {

                    mPankou = new PbGoldPanKouView(mActivity, false);
                }
                if (update) {
                    switchBottomPanel(tabIndex, mPankou);
                }

                if (mWebView != null && mWebView.isShown()) {
                    mWebView.setVisibility(View.GONE);
                }
                if (!mBottomFlipper.isShown()) {
                    mBottomFlipper.setVisibility(View.VISIBLE);
                }
                // The order book is filled from the current record at once; later quote pushes
                // refresh it in message 1002.
                mPankou.updateData(mStockRecord, null);

                break;

            default:
                break;
        }
    }

    /**
     * Makes targetView the flipper's only child and records the mode; skipped when the mode is
     * unchanged.
     */
    private void switchBottomPanel(int mode, View targetView) {
        if (mode == mBottomViewMode) {
            return;
        }
        if (targetView != null) {
            mBottomFlipper.addView(targetView);
        }
        mBottomViewMode = mode;
        mBottomFlipper.showNext();
        mBottomFlipper.removeViewAt(0);

    }

    // 分时数据转为1分钟K线并追加
    private void appendOneMinuteKLineFromTrend() {
        // Appends one 1-minute bar per trend point from index 1 (index 0 is folded into 1) to
        // mKLineRecords, taking open, high, low, close (now), open interest, volume and amount
        // from the point.
        int trendSize = mTrendBuffer.size();
        if (trendSize <= 0) {
            return;
        }
        // Guard: when the last history bar is at or after the first trend point, history already
        // covers today and nothing is appended. Trend time is scaled ×100 to match bar times; e.g.
        // trend 930 against bar 93000 counts as equal, so it returns.
        int mKLineSize = mKLineRecords.size();
        if (mKLineSize > 0) {
            PbTrendRecord firstTrendRecord = mTrendBuffer.get(0);
            PbKLineRecord lastKLineRecord = mKLineRecords
                    .get(mKLineSize - 1);

            int firstDate = firstTrendRecord.date;
            int firstTime = firstTrendRecord.time;

            int lastKLineDate = lastKLineRecord.date;
            int lastKLineTime = lastKLineRecord.time;

            if (lastKLineDate > firstDate) {
                return;
            } else if (lastKLineDate == firstDate) {
                if (lastKLineTime >= firstTime * 100) {
                    return;
                }
            }

        }

        int j;
        j = 1;
        // Reset so mKLinePointCount ends as the number of today's bars, the count the live
        // 1-minute update works from.
        mKLinePointCount = 0;
        while (j < trendSize) {
            PbKLineRecord kline = new PbKLineRecord();
            PbTrendRecord firstTrend = mTrendBuffer.get(j);

            kline.open = firstTrend.open;
            kline.date = firstTrend.date;
            // Bar times are trend times ×100, the scale the guard above compares against.
            kline.time = firstTrend.time * 100;
            kline.high = firstTrend.high;
            kline.low = firstTrend.low;
            kline.close = firstTrend.now;
            kline.ccl = firstTrend.ccl;
            kline.volume = (long) firstTrend.volume;
            kline.amount = (long) firstTrend.amount;

            // A point with low 0 makes no bar; at MAX_KLINE_NUM the oldest bar is dropped before
            // adding.
            if (kline.low > 0) {
                if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mKLineRecords.remove(0);
                }
                mKLineRecords.add(kline);
                mKLinePointCount++;
            }
            j++;

        }

    }

    // 分时数据合成5分钟K线并追加
    private void appendFiveMinuteKLineFromTrend() {
        // Groups trend points 1..n into 5-point bars appended to mKLineRecords, with a shorter
        // last group as a partial bar. Example with 13 points: 12 usable, full bars from points
        // 1–5 and 6–10, a partial bar from 11–12.
        int trendSize = mTrendBuffer.size();
        if (trendSize <= 0) {
            return;
        }
        // Same overlap guard as the 1-minute builder.
        int mKLineSize = mKLineRecords.size();
        if (mKLineSize > 0) {
            PbTrendRecord firstTrendRecord = mTrendBuffer.get(0);
            PbKLineRecord lastKLineRecord = mKLineRecords
                    .get(mKLineSize - 1);

            int firstDate = firstTrendRecord.date;
            int firstTime = firstTrendRecord.time;

            int lastKLineDate = lastKLineRecord.date;
            int lastKLineTime = lastKLineRecord.time;

            if (lastKLineDate > firstDate) {
                return;
            } else if (lastKLineDate == firstDate) {
                if (lastKLineTime >= firstTime * 100) {
                    return;
                }
            }

        }

        int minCycle = 5;
        int j, k;
        // Point 0 is left out because its values were merged into point 1; e.g. trendSize 13 gives
        // 12 points, nLoop 2, nRemain 2.
        int nKLineNum = trendSize - 1;
        int nLoop = nKLineNum / minCycle;
        int nRemain = nKLineNum % minCycle;
        mKLinePointCount = 0;
        for (j = 0; j < nLoop; j++) {
            PbKLineRecord kline = new PbKLineRecord();

            // A full bar opens with its first point and takes date and time from its fifth point.
            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            kline.date = mTrendBuffer.get(j * minCycle + 5).date;
            kline.time = mTrendBuffer.get(j * minCycle + 5).time * 100;
            kline.high = mTrendBuffer.get(j * minCycle + 1).high;
            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;
            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;

            kline.low = mTrendBuffer.get(j * minCycle + 1).low;
            // Close and open interest take the latest non-zero value, volume and amount add up,
            // high is the maximum, and low is the minimum over non-zero lows, a zero start being
            // replaced by the first non-zero low.
            for (k = 1; k < minCycle; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.volume += (long) mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += (long) mTrendBuffer.get(j * minCycle + k + 1).amount;
                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low = kline.low == 0 ? mTrendBuffer
                            .get(j * minCycle + k + 1).low : Math.min(kline.low,
                            mTrendBuffer.get(j * minCycle + k + 1).low);
                }
            }

            // A bar whose low stays 0 (no priced point) is dropped.
            if (kline.low > 0) {
                if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mKLineRecords.remove(0);
                }
                mKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

        // After the loop j equals nLoop, so j*5+1 is the first leftover point.
        if (nRemain > 0) {

            PbKLineRecord kline = new PbKLineRecord();

            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            kline.date = mTrendBuffer.get(nKLineNum).date;
            // The partial bar is timed at the end of its full slot via PointToTime((j+1)*5); e.g.
            // j 2 gives point 15. Without a record the last point's own time is used.
            kline.time = (mStockRecord != null ? PbKDateTools.PointToTime(
                    (j + 1) * minCycle, mStockRecord) : mTrendBuffer.get(nKLineNum).time) * 100;

            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.high = mTrendBuffer.get(j * minCycle + 1).high;
            kline.low = mTrendBuffer.get(j * minCycle + 1).low > 0 ? mTrendBuffer
                    .get(j * minCycle + 1).low : kline.low;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;

            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;
            // Runs over the leftover points after the first, applying the same close, high, low
            // and total rules as a full bar.
            for (k = 1; k < nRemain; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                // As in full buckets, a minute with low 0 is skipped so it does not zero the low.
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low = kline.low == 0 ? mTrendBuffer.get(j * minCycle + k
                            + 1).low : Math.min(kline.low,
                            mTrendBuffer.get(j * minCycle + k + 1).low);
                }
                kline.volume += mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += mTrendBuffer.get(j * minCycle + k + 1).amount;
            }

            if (kline.low > 0) {
                if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mKLineRecords.remove(0);
                }
                mKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

    }

    // 分时数据合成60分钟K线并追加
    private void appendHourKLineFromTrend() {
        // Same as the 5-minute builder with 60 points per bar; a full bar takes date and time from
        // its 60th point. Example: trendSize 151 gives full bars 1–60 and 61–120 and a partial bar
        // 121–150 timed at point 180.
        int trendSize = mTrendBuffer.size();
        if (trendSize <= 0) {
            return;
        }
        int mKLineSize = mKLineRecords.size();
        if (mKLineSize > 0) {
            PbTrendRecord firstTrendRecord = mTrendBuffer.get(0);
            PbKLineRecord lastKLineRecord = mKLineRecords
                    .get(mKLineSize - 1);

            int firstDate = firstTrendRecord.date;
            int firstTime = firstTrendRecord.time;

            int lastKLineDate = lastKLineRecord.date;
            int lastKLineTime = lastKLineRecord.time;

            if (lastKLineDate > firstDate) {
                return;
            } else if (lastKLineDate == firstDate) {
                if (lastKLineTime >= firstTime * 100) {
                    return;
                }
            }

        }

        // 60 points per bar.
        int minCycle = 60;
        int j, k;
        int nKLineNum = trendSize - 1;
        int nLoop = nKLineNum / minCycle;
        int nRemain = nKLineNum % minCycle;
        mKLinePointCount = 0;
        for (j = 0; j < nLoop; j++) {
            PbKLineRecord kline = new PbKLineRecord();

            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            kline.date = mTrendBuffer.get(j * minCycle + 60).date;
            kline.time = mTrendBuffer.get(j * minCycle + 60).time * 100;

            kline.high = mTrendBuffer.get(j * minCycle + 1).high;

            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;
            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;

            kline.low = mTrendBuffer.get(j * minCycle + 1).low;

            for (k = 1; k < minCycle; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.volume += (long) mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += (long) mTrendBuffer.get(j * minCycle + k + 1).amount;
                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low = kline.low == 0 ? mTrendBuffer
                            .get(j * minCycle + k + 1).low : Math.min(kline.low,
                            mTrendBuffer.get(j * minCycle + k + 1).low);
                }
            }

            if (kline.low > 0) {
                if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mKLineRecords.remove(0);
                }
                mKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

        if (nRemain > 0) {

            PbKLineRecord kline = new PbKLineRecord();

            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            kline.date = mTrendBuffer.get(nKLineNum).date;
            kline.time = (mStockRecord != null ? PbKDateTools.PointToTime(
                    (j + 1) * minCycle, mStockRecord) : mTrendBuffer.get(nKLineNum).time) * 100;

            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.high = mTrendBuffer.get(j * minCycle + 1).high;
            kline.low = mTrendBuffer.get(j * minCycle + 1).low > 0 ? mTrendBuffer
                    .get(j * minCycle + 1).low : kline.low;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;

            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;
            for (k = 1; k < nRemain; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low = kline.low == 0 ? mTrendBuffer.get(j * minCycle + k
                            + 1).low : Math.min(kline.low,
                            mTrendBuffer.get(j * minCycle + k + 1).low);
                }
                kline.volume += mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += mTrendBuffer.get(j * minCycle + k + 1).amount;
            }

            if (kline.low > 0) {
                if (mKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mKLineRecords.remove(0);
                }
                mKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

    }

    // 按minCycle分钟把分时数据合成K线，存入mPendingKLineRecords
    private void buildMinuteKLineFromTrend(int minCycle) {

        // Groups today's trend into minCycle-point bars with the same rules as the 5-minute
        // builder, but writes them to mPendingKLineRecords for mergeMinuteKLine to append; the
        // list is emptied first, so an empty trend leaves no pending bars.
        int trendSize = mTrendBuffer.size();
        mPendingKLineRecords.clear();
        if (trendSize <= 0) {
            return;
        }

        int j, k;
        int nKLineNum = trendSize - 1;
        int nLoop = nKLineNum / minCycle;
        int nRemain = nKLineNum % minCycle;
        mKLinePointCount = 0;
        for (j = 0; j < nLoop; j++) {
            PbKLineRecord kline = new PbKLineRecord();

            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            // A full bar takes date and time from its last point, index j*minCycle+minCycle; e.g.
            // minCycle 15 and j 0 give point 15.
            kline.date = mTrendBuffer.get(j * minCycle + minCycle).date;
            kline.time = mTrendBuffer.get(j * minCycle + minCycle).time * 100;

            kline.high = mTrendBuffer.get(j * minCycle + 1).high;

            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;
            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;

            kline.low = mTrendBuffer.get(j * minCycle + 1).low;

            for (k = 1; k < minCycle; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.volume += (long) mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += (long) mTrendBuffer.get(j * minCycle + k + 1).amount;
                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low =
                            kline.low == 0 ? mTrendBuffer.get(j * minCycle + k + 1).low : Math.min(kline.low,
                                    mTrendBuffer.get(j * minCycle + k + 1).low);
                }
            }

            // Bars without a non-zero low are left out, and the pending list is capped at
            // MAX_KLINE_NUM.
            if (kline.low > 0) {
                if (mPendingKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mPendingKLineRecords.remove(0);
                }
                mPendingKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

        if (nRemain > 0) {

            PbKLineRecord kline = new PbKLineRecord();

            kline.open = mTrendBuffer.get(j * minCycle + 1).open;
            kline.date = mTrendBuffer.get(nKLineNum).date;
            kline.time = (mStockRecord != null ? PbKDateTools.PointToTime(
                    (j + 1) * minCycle, mStockRecord) : mTrendBuffer.get(nKLineNum).time) * 100;

            kline.close = mTrendBuffer.get(j * minCycle + 1).now;
            kline.ccl = mTrendBuffer.get(j * minCycle + 1).ccl;

            kline.high = mTrendBuffer.get(j * minCycle + 1).high;
            kline.low = mTrendBuffer.get(j * minCycle + 1).low > 0 ? mTrendBuffer
                    .get(j * minCycle + 1).low : kline.low;

            kline.volume = (long) mTrendBuffer.get(j * minCycle + 1).volume;

            kline.amount = (long) mTrendBuffer.get(j * minCycle + 1).amount;
            for (k = 1; k < nRemain; k++) {
                if (mTrendBuffer.get(j * minCycle + k + 1).now > 0) {
                    kline.close = mTrendBuffer.get(j * minCycle + k + 1).now;
                }

                if (mTrendBuffer.get(j * minCycle + k + 1).ccl > 0) {
                    kline.ccl = mTrendBuffer.get(j * minCycle + k + 1).ccl;
                }

                kline.high = Math.max(kline.high,
                        mTrendBuffer.get(j * minCycle + k + 1).high);
                if (mTrendBuffer.get(j * minCycle + k + 1).low > 0) {
                    kline.low = kline.low == 0 ? mTrendBuffer.get(j * minCycle + k
                            + 1).low : Math.min(kline.low,
                            mTrendBuffer.get(j * minCycle + k + 1).low);
                }
                kline.volume += mTrendBuffer.get(j * minCycle + k + 1).volume;
                kline.amount += mTrendBuffer.get(j * minCycle + k + 1).amount;
            }

            if (kline.low > 0) {
                if (mPendingKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    mPendingKLineRecords.remove(0);
                }
                mPendingKLineRecords.add(kline);
                mKLinePointCount++;
            }

        }

    }

    // 将历史分钟K线按周期合并，再追加由分时合成的K线
    private void mergeMinuteKLine(int cycle) {
        // Rebuilds mMinKLineRecords by grouping history bars from mKLineRecords, then appends
        // today's pending bars unless history already reaches the first trend point. cycle sets
        // bars per group: 10 → 4, 8 or 6 → 3, 11 → 2, any other (9 in use) → 6.
        int nMinKLineSize;
        ArrayList<PbKLineRecord> kLineData = mKLineRecords;

        nMinKLineSize = kLineData.size();

        // Cleared each time; the grouped history is rebuilt from mKLineRecords, which is left as
        // it was.
        mMinKLineRecords.clear();

        if (nMinKLineSize > 0) {
            // 每根合并K线包含的历史K线个数
            int nTimeCycleNum = 2;
            if (cycle == 10) {
                nTimeCycleNum = 4;
            } else if (cycle == 8 || cycle == 6) {
                nTimeCycleNum = 3;
            } else if (cycle != 11) {
                nTimeCycleNum = 6;
            }
            // The first group starts as a copy of bar 0 with volume, amount and volSell zeroed and
            // a count of 0, so bar 0 is counted once when the loop's else branch adds it.
            int nKLinePrd = 0;
            PbKLineRecord data = new PbKLineRecord();
            data.Copy(kLineData.get(0));
            data.volume = 0;
            data.amount = 0;
            data.volSell = 0.0;
            // A group closes when the next bar is on another trade day or the group is full.
            // Example with 3 per group and 7 bars on one day: groups are bars 0–2, 3–5 and 6.
            for (int i = 0; i < nMinKLineSize; i++) {
                if (!PbKDateTools.same_trade_day(data, kLineData.get(i),
                        mStockRecord) || nKLinePrd >= nTimeCycleNum) {
                    mMinKLineRecords.add(data);

                    // Later buckets start from a copy of the history record, so merging leaves
                    // the records in mKLineRecords unchanged.
                    data = new PbKLineRecord();
                    data.Copy(kLineData.get(i));
                    nKLinePrd = 1;

                } else {
                    nKLinePrd++;

                    // Merging keeps the group's first open, takes the newest bar's date, time,
                    // close, clearPrice, open interest and rise/fall counts, widens high and low,
                    // and adds volume, volSell and amount.
                    data.date = kLineData.get(i).date;
                    data.time = kLineData.get(i).time;
                    data.close = kLineData.get(i).close;
                    data.high = Math.max(data.high,
                            kLineData.get(i).high);
                    data.clearPrice = kLineData.get(i).clearPrice;
                    data.ccl = kLineData.get(i).ccl;
                    data.low = Math.min(data.low, kLineData.get(i).low);
                    data.volume += kLineData.get(i).volume;
                    data.volSell += kLineData.get(i).volSell;
                    data.amount += kLineData.get(i).amount;
                    data.raiseNum = kLineData.get(i).raiseNum;
                    data.fallNum = kLineData.get(i).fallNum;
                }
                // The last bar closes the group still open, so a final partial group is kept.
                if (i >= nMinKLineSize - 1) {
                    mMinKLineRecords.add(data);
                }
            }

        }

        // Same overlap guard as the other builders: history at or past the first trend point means
        // today's pending bars are not appended.
        int mminSize = mMinKLineRecords.size();
        if (mminSize > 0) {

            if (mTrendBuffer == null) {
                return;
            }
            int trendSize = mTrendBuffer.size();
            if (trendSize <= 0) {
                return;
            }
            PbTrendRecord firstTrendRecord = mTrendBuffer.get(0);
            PbKLineRecord lastKLineRecord = mMinKLineRecords
                    .get(mminSize - 1);

            int firstDate = firstTrendRecord.date;
            int firstTime = firstTrendRecord.time;

            int lastKLineDate = lastKLineRecord.date;
            int lastKLineTime = lastKLineRecord.time;

            if (lastKLineDate > firstDate) {
                return;
            } else if (lastKLineDate == firstDate) {
                if (lastKLineTime >= firstTime * 100) {
                    return;
                }
            }

        }

        // Pending bars are appended in order; at MAX_KLINE_NUM the oldest bar is dropped for each
        // one added.
        for (int i = 0; i < mPendingKLineRecords.size(); i++) {
            if (mMinKLineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                mMinKLineRecords.remove(0);
            }
            mMinKLineRecords.add(mPendingKLineRecords.get(i));
        }

    }

    /**
     * Folds the live quote into a day-bar list. Nothing happens unless the flag is true, a record
     * is given and its last or open price is non-zero.
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated, ArrayList<PbKLineRecord> kLinedata) {
        if (bMarketDataLastUpdated == false || stockRecord == null)
            return;

        if (stockRecord.HQRecord.nLastPrice == 0
                && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = kLinedata.size();
        // If the trade date is not after the last bar: on the same date the last bar is
        // overwritten with the day's cumulative volume and amount, open interest, last price, and
        // high and low when non-zero; on an earlier date the quote is ignored.
        if (nKLineNum != 0
                && stockRecord.HQRecord.nTradeDate <= kLinedata.get(
                nKLineNum - 1).date) {
            if (stockRecord.HQRecord.nTradeDate == kLinedata.get(
                    nKLineNum - 1).date) {
                PbKLineRecord kline = kLinedata.get(nKLineNum - 1);
                kline.volume = (long) (stockRecord.HQRecord.volume);
                kline.amount = (long) (stockRecord.HQRecord.amount);
                kline.ccl = stockRecord.HQRecord.dOpenInterest;

                if (stockRecord.HQRecord.nHighPrice != 0){
                    kline.high = stockRecord.HQRecord.nHighPrice;
                }

                if (stockRecord.HQRecord.nLowPrice != 0){
                    kline.low = stockRecord.HQRecord.nLowPrice;
                }

                kline.close = stockRecord.HQRecord.nLastPrice;
            }
            return;
        }

        // A later trade date appends a bar built from the quote, dropping the oldest bar first
        // when the list is full.
        if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e( "nKLineNum > MAX_KLINE_NUM");
            kLinedata.remove(0);
        }
        PbKLineRecord kline = new PbKLineRecord();
        kline.date = stockRecord.HQRecord.nTradeDate;

        kline.volume = (long) stockRecord.HQRecord.volume;
        kline.amount = (long) stockRecord.HQRecord.amount;

        kline.high = stockRecord.HQRecord.nHighPrice;
        kline.low = stockRecord.HQRecord.nLowPrice;
        kline.open = stockRecord.HQRecord.nOpenPrice;
        kline.close = stockRecord.HQRecord.nLastPrice;
        kline.ccl = stockRecord.HQRecord.dOpenInterest;
        kLinedata.add(kline);

    }

    // 由日K线合成周K线
    private void buildWeekKLine() {
        // Rebuilds mWeekKLineRecords from the day bars in mKLineRecords, one bar per week by
        // PbKDateTools.same_week: the week's first open, its last date and close, widest high and
        // low, and summed volume and amount.
        int nSize = mKLineRecords.size();
        mWeekKLineRecords.clear();
        PbKLineRecord klinerecord = null;
        for (int i = 0; i < nSize; i++) {
            PbKLineRecord dayKLine = mKLineRecords.get(i);

            // When the day list is full at MAX_KLINE_NUM, leading days sharing the first day's
            // week are skipped, since that week may be cut off at the front.
            if (i == 0 && nSize == PbKLineRecord.MAX_KLINE_NUM) {// 满800时跳过第一个不完整的周
                PbKLineRecord prevDayKLine = dayKLine;
                dayKLine = mKLineRecords.get(i + 1);
                while (PbKDateTools.same_week(prevDayKLine.date,
                        dayKLine.date) && i < nSize - 1) {
                    prevDayKLine = mKLineRecords.get(i);
                    dayKLine = mKLineRecords.get(i + 1);
                    i++;
                }
            }

            // A new bar starts whenever the day falls in another week than the bar being built.
            if (klinerecord == null
                    || !PbKDateTools.same_week(dayKLine.date,
                    klinerecord.date)) {
                klinerecord = new PbKLineRecord();
                klinerecord.open = dayKLine.open;
                klinerecord.date = dayKLine.date;
                klinerecord.high = dayKLine.high;
                klinerecord.low = dayKLine.low;
                klinerecord.close = dayKLine.close;
                klinerecord.volume = dayKLine.volume;
                klinerecord.amount = dayKLine.amount;
            }

            // A day with lon_weekday 5 closes the week: if the bar was started from this same day
            // its values are taken fresh, otherwise the day is folded in; the bar is then added.
            if (PbKDateTools.lon_weekday(dayKLine.date) == 5) // 星期5
            {
                if (PbKDateTools.lon_weekday(klinerecord.date) == 5) {
                    klinerecord.open = dayKLine.open;
                    klinerecord.date = dayKLine.date;
                    klinerecord.high = dayKLine.high;
                    klinerecord.low = dayKLine.low;
                    klinerecord.volume = dayKLine.volume;
                    klinerecord.amount = dayKLine.amount;
                    klinerecord.close = dayKLine.close;
                } else {
                    klinerecord.volume += dayKLine.volume;
                    klinerecord.amount += dayKLine.amount;
                    klinerecord.date = dayKLine.date;
                    klinerecord.close = dayKLine.close;

                    if (klinerecord.high < dayKLine.high) {
                        klinerecord.high = dayKLine.high;
                    }
                    if (klinerecord.low > dayKLine.low) {
                        klinerecord.low = dayKLine.low;
                    }
                }
                mWeekKLineRecords.add(klinerecord);
            } else {
                // On other days volume and amount are added only when the previous day is in the
                // same week, since a bar started from this day already holds them; high and low
                // widen.
                if (i != 0
                        && PbKDateTools.same_week(dayKLine.date,
                        mKLineRecords.get(i - 1).date)) {
                    klinerecord.volume += dayKLine.volume;
                    klinerecord.amount += dayKLine.amount;
                }

                if (klinerecord.high < dayKLine.high) {
                    klinerecord.high = dayKLine.high;
                }
                if (klinerecord.low > dayKLine.low) {
                    klinerecord.low = dayKLine.low;
                }

                // The bar stays open while the next day is in the same week; otherwise it takes
                // this day's date and close and is added.
                if (i < nSize - 1
                        && PbKDateTools.same_week(dayKLine.date,
                        mKLineRecords.get(i + 1).date)) {
                    continue;
                }
                klinerecord.date = dayKLine.date;
                klinerecord.close = dayKLine.close;
                mWeekKLineRecords.add(klinerecord);
            }

        }

    }

    /**
     * Folds the live quote into the week-bar list: in the same week as the last bar that bar is
     * updated, a later week appends a bar, an earlier date is ignored. Skipped under the same
     * price and flag checks as the day list.
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated, ArrayList<PbKLineRecord> kLineRecord) {
        if (bMarketDataLastUpdated == false || stockRecord == null)
            return;

        if (stockRecord.HQRecord.nLastPrice == 0
                && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int mKLineSize = kLineRecord.size();
        if (mKLineSize != 0) {
            int lastDate = kLineRecord.get(mKLineSize - 1).date;
            // Example: a quote later in the last bar's week updates that bar; a quote dated before
            // the last bar returns with no change.
            if (stockRecord.HQRecord.nTradeDate <= lastDate
                    || PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, lastDate)) {
                //相同的周只需要更新最后一个点
                if (stockRecord.HQRecord.nTradeDate >= lastDate
                        && PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, lastDate)) {
                    PbKLineRecord kline = kLineRecord.get(mKLineSize - 1);

                    // Volume and amount grow by the tick's trade, once per updated quote.
                    if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                        kline.volume += (long) stockRecord.HQRecord.currentCJ;
                        kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
                    }
                    // Open interest, close and date follow the quote; high only rises, and low
                    // only falls and ignores a zero low.
                    kline.ccl = stockRecord.HQRecord.dOpenInterest;

                    if (kline.high < stockRecord.HQRecord.nHighPrice) {
                        kline.high = stockRecord.HQRecord.nHighPrice;
                    }
                    if (kline.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
                        kline.low = stockRecord.HQRecord.nLowPrice;
                    }
                    kline.close = stockRecord.HQRecord.nLastPrice;
                    kline.date = stockRecord.HQRecord.nTradeDate;
                }
                return;
            }
        }

        // Same append path as the day list, trimming the oldest bar when full.
        if (mKLineSize >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e( "nKLineNum > MAX_KLINE_NUM");
            kLineRecord.remove(0);
        }
        PbKLineRecord kline = new PbKLineRecord();
        kline.date = stockRecord.HQRecord.nTradeDate;

        kline.volume = (long) stockRecord.HQRecord.volume;
        kline.amount = (long) stockRecord.HQRecord.amount;
        kline.high = stockRecord.HQRecord.nHighPrice;
        kline.low = stockRecord.HQRecord.nLowPrice;
        kline.open = stockRecord.HQRecord.nOpenPrice;
        kline.close = stockRecord.HQRecord.nLastPrice;
        kline.ccl = stockRecord.HQRecord.dOpenInterest;
        kLineRecord.add(kline);
    }

    // 由日K线合成月K线
    private void buildMonthKLine() {
        // Rebuilds mMonthKLineRecords from day bars, one bar per month by same_month; a bar closes
        // on the calendar last day of the month or when the next day's getMM differs.
        int nSize = mKLineRecords.size();
        mMonthKLineRecords.clear();
        PbKLineRecord klinerecord = null;
        for (int i = 0; i < nSize; i++) {
            PbKLineRecord dayKLine = mKLineRecords.get(i);

            // Same trimming of a possibly cut-off first month when the day list is full.
            if (i == 0 && nSize == PbKLineRecord.MAX_KLINE_NUM) {// 满800时跳过第一个不完整的月
                PbKLineRecord prevDayKLine = dayKLine;
                dayKLine = mKLineRecords.get(i + 1);
                while (PbKDateTools.same_month(prevDayKLine.date,
                        dayKLine.date) && i < nSize - 1) {
                    prevDayKLine = mKLineRecords.get(i);
                    dayKLine = mKLineRecords.get(i + 1);
                    i++;
                }
            }

            if (klinerecord == null
                    || !PbKDateTools.same_month(dayKLine.date,
                    klinerecord.date)) {
                klinerecord = new PbKLineRecord();
                klinerecord.open = dayKLine.open;
                klinerecord.date = dayKLine.date;
                klinerecord.high = dayKLine.high;
                klinerecord.low = dayKLine.low;
                klinerecord.close = dayKLine.close;
                klinerecord.volume = dayKLine.volume;
                klinerecord.amount = dayKLine.amount;
            }

            int date = dayKLine.date;
            int month = PbKDateTools.getMM(date);

            // On the month's last day the day is folded in unless the bar was started from this
            // day, and the bar is added.
            if (PbKDateTools.getDD(date) == PbKDateTools.lastday_of_month(date)) // 月末
            {
                if (klinerecord.date != dayKLine.date) {
                    klinerecord.volume += dayKLine.volume;
                    klinerecord.amount += dayKLine.amount;
                    klinerecord.date = dayKLine.date;
                    klinerecord.close = dayKLine.close;

                    if (klinerecord.high < dayKLine.high) {
                        klinerecord.high = dayKLine.high;
                    }
                    if (klinerecord.low > dayKLine.low) {
                        klinerecord.low = dayKLine.low;
                    }
                }
                mMonthKLineRecords.add(klinerecord);
            } else {
                // Other days compare month numbers only, via getMM, with the neighbouring days to
                // decide whether to accumulate and whether to keep the bar open.
                if (i != 0
                        && PbKDateTools
                        .getMM(mKLineRecords.get(i - 1).date) == month) {

                    klinerecord.volume += dayKLine.volume;
                    klinerecord.amount += dayKLine.amount;
                }
                if (klinerecord.high < dayKLine.high) {
                    klinerecord.high = dayKLine.high;
                }
                if (klinerecord.low > dayKLine.low) {
                    klinerecord.low = dayKLine.low;
                }

                if (i < nSize - 1
                        && PbKDateTools.getMM(mKLineRecords.get(i + 1).date) == month) {
                    klinerecord.volume += dayKLine.volume;
                    klinerecord.amount += dayKLine.amount;
                    continue;
                }
                klinerecord.date = dayKLine.date;
                klinerecord.close = dayKLine.close;
                mMonthKLineRecords.add(klinerecord);
            }

        }

    }

    /**
     * Month counterpart of setOptionDataForWeekKLine using same_month: update the last bar in the
     * same month, append for a later month, ignore earlier dates.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated, ArrayList<PbKLineRecord> kLineRecord) {
        if (bMarketDataLastUpdated == false || stockRecord == null)
            return;

        if (stockRecord.HQRecord.nLastPrice == 0
                && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int mKLineSize = kLineRecord.size();
        if (mKLineSize != 0) {
            int lastDate = kLineRecord.get(mKLineSize - 1).date;
            if (stockRecord.HQRecord.nTradeDate <= lastDate
                    || PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, lastDate)) {
                //相同的月只需要更新最后一个点
                if (stockRecord.HQRecord.nTradeDate >= lastDate
                        && PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, lastDate)) {
                    PbKLineRecord kline = kLineRecord.get(mKLineSize - 1);

                    if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                        kline.volume += (long) stockRecord.HQRecord.currentCJ;
                        kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
                    }
                    kline.ccl = stockRecord.HQRecord.dOpenInterest;

                    if (kline.high < stockRecord.HQRecord.nHighPrice) {
                        kline.high = stockRecord.HQRecord.nHighPrice;
                    }
                    if (kline.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
                        kline.low = stockRecord.HQRecord.nLowPrice;
                    }
                    kline.close = stockRecord.HQRecord.nLastPrice;
                    kline.date = stockRecord.HQRecord.nTradeDate;
                }
                return;
            }
        }

        if (mKLineSize >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e( "nKLineNum > MAX_KLINE_NUM");
            kLineRecord.remove(0);
        }
        PbKLineRecord kline = new PbKLineRecord();
        kline.date = stockRecord.HQRecord.nTradeDate;

        kline.volume = (long) stockRecord.HQRecord.volume;
        kline.amount = (long) stockRecord.HQRecord.amount;
        kline.high = stockRecord.HQRecord.nHighPrice;
        kline.low = stockRecord.HQRecord.nLowPrice;
        kline.open = stockRecord.HQRecord.nOpenPrice;
        kline.close = stockRecord.HQRecord.nLastPrice;
        kline.ccl = stockRecord.HQRecord.dOpenInterest;
        kLineRecord.add(kline);
    }

    /**
     * Live update for multi-minute bars. Acts once per updated quote (the flag is cleared here)
     * and only inside trading time; maps the update time to a point index, then to a bar index for
     * the view's cycle.
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated, ArrayList<PbKLineRecord> dataArray) {
        if (bMarketDataLastUpdated == false || stockRecord == null)
            return;

        if (stockRecord.HQRecord.nLastPrice == 0
                && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }
        int nPointNumber;

        if (stockRecord.HQRecord == null)
            return;
        if (stockRecord.HQRecord.bPriceOrVolumeUpdated == false)
            return;

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

        // nUpdateTime is scaled two ways: divided by 100000 for IsInTradeTime and by 1000 for
        // TimeToPoint.
        int updateTime = stockRecord.HQRecord.nUpdateTime / 100000;

        if (PbKDateTools.IsInTradeTime(updateTime, stockRecord)) {

            nPointNumber = PbKDateTools.TimeToPoint(
                    stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int kLineNum = dataArray.size();

            // Cycle to bar width: 8 → 3, 6 → 15, 9 → 30, 10 → 240, 11 → 120; any other cycle keeps
            // width 3 and bar index 0.
            int nKLineViewCyc = getKLineViewCycle();
            int timeRange = 3;
            int nLastPointNum = 0;

            if (nKLineViewCyc == 8) {

                // nLastPointNum is the ceiling of points over width, minus 1. Example width 3:
                // point 7 → 2 + 1 − 1 = 2; point 6 → 2 + 0 − 1 = 1.
                int div = nPointNumber / 3;
                int mod = nPointNumber % 3;

                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;

            } else if (getKLineViewCycle() == 6) {
                timeRange = 15;

                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;

                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 9) {
                timeRange = 30;

                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;

                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 10) {
                timeRange = 240;
                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;
                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 11) {
                timeRange = 120;
                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;
                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            }

            // A bar index past the bars built so far, or an empty list, appends bars up to it: gap
            // bars copy the last bar's open flat with zero volume, and the final bar opens at the
            // last price with the tick's trade. Example: count 4 (bars 0–3), index 6 → gap bars 4
            // and 5, then bar 6.
            if (nLastPointNum > mKLinePointCount - 1 || kLineNum == 0) {
                for (int i = mKLinePointCount; i <= nLastPointNum; i++) {
                    if (nLastPointNum == i) {
                        PbKLineRecord klineRcd = new PbKLineRecord();
                        klineRcd.date = stockRecord.HQRecord.nUpdateDate;
                        klineRcd.volume = (long) stockRecord.HQRecord.currentCJ;
                        klineRcd.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                        klineRcd.high = stockRecord.HQRecord.nLastPrice;
                        klineRcd.low = stockRecord.HQRecord.nLastPrice;
                        klineRcd.open = stockRecord.HQRecord.nLastPrice;
                        klineRcd.close = stockRecord.HQRecord.nLastPrice;
                        klineRcd.time = PbKDateTools.PointToTime(
                                (nLastPointNum + 1) * timeRange, stockRecord) * 100;
                        klineRcd.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (dataArray.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                            dataArray.remove(0);
                        }

                        dataArray.add(klineRcd);
                        mKLinePointCount++;

                    } else {
                        // Gap bars need a previous bar; with an empty list they are skipped and
                        // only the final bar is added.
                        if (dataArray.size() <= 0) {
                            continue;
                        }

                        PbKLineRecord dumyklineRcd = new PbKLineRecord();
                        dumyklineRcd.date = dataArray.get(dataArray.size() - 1).date;
                        dumyklineRcd.volume = 0;
                        dumyklineRcd.amount = 0;
                        dumyklineRcd.high = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.low = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.open = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.close = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.time = PbKDateTools.PointToTime(
                                (i + 1) * timeRange, stockRecord) * 100;
                        dumyklineRcd.ccl = dataArray.get(dataArray.size() - 1).ccl;
                        if (dataArray.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                            dataArray.remove(0);
                        }
                        dataArray.add(dumyklineRcd);
                        mKLinePointCount++;
                    }

                }

            } else if (nLastPointNum == mKLinePointCount - 1 && kLineNum > 0) {
                // Same index as the last built bar: the tick goes into it, volume and amount grow,
                // high and low widen, close and open interest follow the quote. An index below
                // that changes nothing.
                PbKLineRecord klineRcd = dataArray.get(kLineNum - 1);
                klineRcd.volume += (long) stockRecord.HQRecord.currentCJ;
                klineRcd.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                if (klineRcd.high < stockRecord.HQRecord.nLastPrice) {
                    klineRcd.high = stockRecord.HQRecord.nLastPrice;
                }
                if (klineRcd.low > stockRecord.HQRecord.nLastPrice) {
                    klineRcd.low = stockRecord.HQRecord.nLastPrice;
                }
                klineRcd.close = stockRecord.HQRecord.nLastPrice;
                klineRcd.ccl = stockRecord.HQRecord.dOpenInterest;

            }

        }
    }

    /**
     * Same scheme as setOptionDataForMinKLine for bars in mKLineRecords, with cycle 7 → width 1, 4
     * → 5, 5 → 60; any other cycle keeps width 1 and bar index 0.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated, ArrayList<PbKLineRecord> dataArray) {
        if (bMarketDataLastUpdated == false || stockRecord == null)
            return;

        if (stockRecord.HQRecord.nLastPrice == 0
                && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }
        int nPointNumber;

        if (stockRecord.HQRecord == null)
            return;
        if (stockRecord.HQRecord.bPriceOrVolumeUpdated == false)
            return;

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
        int updateTime = stockRecord.HQRecord.nUpdateTime / 100000;
        if (PbKDateTools.IsInTradeTime(updateTime, stockRecord)) {

            nPointNumber = PbKDateTools.TimeToPoint(
                    stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int kLineNum = dataArray.size();

            int nKLineViewCyc = getKLineViewCycle();
            int timeRange = 1;
            int nLastPointNum = 0;
            // Width 1 makes the bar index the point number minus 1.
            if (nKLineViewCyc == 7) {
                timeRange = 1;
                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;
                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 4) {
                timeRange = 5;
                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;

                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 5) {
                timeRange = 60;

                int div = nPointNumber / timeRange;
                int mod = nPointNumber % timeRange;

                nLastPointNum = div + (mod == 0 ? 0 : 1) - 1;
            }

            if (nLastPointNum > mKLinePointCount - 1 || kLineNum == 0) {
                for (int i = mKLinePointCount; i <= nLastPointNum; i++) {
                    if (nLastPointNum == i) {
                        PbKLineRecord klineRcd = new PbKLineRecord();
                        klineRcd.date = stockRecord.HQRecord.nUpdateDate;
                        klineRcd.volume = (long) stockRecord.HQRecord.currentCJ;
                        klineRcd.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                        klineRcd.high = stockRecord.HQRecord.nLastPrice;
                        klineRcd.low = stockRecord.HQRecord.nLastPrice;
                        klineRcd.open = stockRecord.HQRecord.nLastPrice;
                        klineRcd.close = stockRecord.HQRecord.nLastPrice;
                        klineRcd.time = PbKDateTools.PointToTime(
                                (nLastPointNum + 1) * timeRange, stockRecord) * 100;
                        klineRcd.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (dataArray.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                            dataArray.remove(0);
                        }

                        dataArray.add(klineRcd);
                        mKLinePointCount++;
                    } else {
                        if (dataArray.size() <= 0) {
                            continue;
                        }

                        PbKLineRecord dumyklineRcd = new PbKLineRecord();
                        dumyklineRcd.date = dataArray.get(dataArray.size() - 1).date;
                        dumyklineRcd.volume = 0;
                        dumyklineRcd.amount = 0;
                        dumyklineRcd.high = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.low = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.open = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.close = dataArray.get(dataArray.size() - 1).open;
                        dumyklineRcd.time = PbKDateTools.PointToTime(
                                (i + 1) * timeRange, stockRecord) * 100;
                        dumyklineRcd.ccl = dataArray.get(dataArray.size() - 1).ccl;
                        if (dataArray.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                            dataArray.remove(0);
                        }

                        dataArray.add(dumyklineRcd);
                        mKLinePointCount++;
                    }

                }
            } else if (nLastPointNum == mKLinePointCount - 1 && kLineNum > 0) {
                PbKLineRecord klineRcd = dataArray.get(kLineNum - 1);
                klineRcd.volume += (long) stockRecord.HQRecord.currentCJ;
                klineRcd.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice
                        * stockRecord.HQRecord.currentCJ);

                if (klineRcd.high < stockRecord.HQRecord.nLastPrice) {
                    klineRcd.high = stockRecord.HQRecord.nLastPrice;
                }
                if (klineRcd.low > stockRecord.HQRecord.nLastPrice) {
                    klineRcd.low = stockRecord.HQRecord.nLastPrice;
                }
                klineRcd.close = stockRecord.HQRecord.nLastPrice;
                klineRcd.ccl = stockRecord.HQRecord.dOpenInterest;
            }

        }
    }

    /**
     * Cycle set on the K-line view by switchKLineView; 1 when no K-line view exists yet.
     */
    public int getKLineViewCycle() {
        if (mKLineView != null) {
            return mKLineView.GetCycle();
        }
        return 1;
    }

    /**
     * Whether the K-line view reports its info pop-up; false without a view.
     */
    public boolean getKLineViewPopFlag() {
        return mKLineView != null ? mKLineView.mPopinfoFlag : false;
    }

    /**
     * Empties the shared K-line lists and resets the view's parameters unless the current type
     * (the previous one, when called from switchKLineView) is the trend chart.
     */
    public void clearDetailScreen() {
        if (mViewType != 2) {
            // clear KLine Data
            mGlobalData.resetKLineDataArray();
            mGlobalData.resetKLineMinArray();
            mGlobalData.resetKLineMonthArray();
            mGlobalData.resetKLineWeekArray();
            // Reset KLine Param
            resetKLineParam();
            if (mKLineView != null) {
                mKLineView.updateAllData();
            }
        }
    }

    /**
     * Delegates to the K-line view; does nothing when there is none.
     */
    public void resetKLineParam() {
        if (mKLineView != null) {
            mKLineView.resetKLineParam(false);
        }
    }

    /**
     * Empties the deal records and the list the detail panel shows.
     */
    public void resetBottomViewsData() {
        if (mDealRecords != null) {
            mDealRecords.clear();
        }

        if (mDealListData != null) {
            mDealListData.clear();
        }

    }

    /**
     * Merges a pushed quote into today's trend using nUpdateTime/100000 as the time. An earlier
     * time than the last point is dropped, the same time adds its trade to the last point and
     * takes the new price, and a later time appends unless more than 1500 points are stored.
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean bMarketDataLastUpdated) {
        if (bMarketDataLastUpdated == false)
            return;
        PbTrendRecord trendRecord = new PbTrendRecord();
        trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
        trendRecord.volume = stockRecord.HQRecord.currentCJ;
        trendRecord.now = stockRecord.HQRecord.nLastPrice;
        trendRecord.date = stockRecord.HQRecord.nTradeDate;

        // 检测缓存这是否存在此时刻以前的数据,如果有此时刻以前的数据则丢弃本条数据
        int dataCount = mTrendRecords.size();
        if (dataCount != 0
                && trendRecord.time < mTrendRecords.get(
                mTrendRecords.size() - 1).time)// 如果有此时刻以前的数据
        {
            return;
        } else if (dataCount != 0
                && trendRecord.time <= mTrendRecords.get(
                mTrendRecords.size() - 1).time) {
            // Example: last point at 1001 with volume 30 and a tick at 1001 trading 5 → volume 35
            // and the price updated.
            PbTrendRecord lastTrendRecord = mTrendRecords.get(mTrendRecords
                    .size() - 1);
            lastTrendRecord.volume += trendRecord.volume;
            lastTrendRecord.time = trendRecord.time;
            lastTrendRecord.now = trendRecord.now;
        } else if (dataCount > 1500) {// 溢出

            return;
        } else {
            mTrendRecords.add(trendRecord);
        }

    }

    /**
     * Adds a deal from a pushed quote. The first deal is taken only when total volume is non-zero;
     * later ones only when time has not gone back and either total volume rose or the price
     * changed.
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord, boolean bMarketDataLastUpdated) {
        if (bMarketDataLastUpdated == false)
            return;

        PbDealRecord dealRecord = new PbDealRecord();
        dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
        dealRecord.now = stockRecord.HQRecord.nLastPrice;
        dealRecord.totalVolume = stockRecord.HQRecord.volume;
        dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
        dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

        if (mDealRecords.size() == 0) {
            if (stockRecord.HQRecord.volume == 0) {
                return;
            }

            dealRecord.volume = stockRecord.HQRecord.currentCJ;
            mDealRecords.add(dealRecord);


        } else if (dealRecord.time >= mDealRecords.get(
                mDealRecords.size() - 1).time
                && (dealRecord.totalVolume > mDealRecords.get(
                mDealRecords.size() - 1).totalVolume || dealRecord.now != mDealRecords
                .get(mDealRecords.size() - 1).now)) {
            // A deal's own volume is the rise in total volume; e.g. last total 1200, new 1250 →
            // 50. A price change with no new volume gives 0.
            dealRecord.volume = dealRecord.totalVolume
                    - mDealRecords.get(mDealRecords.size() - 1).totalVolume;

            mDealRecords.add(dealRecord);


        }
    }

    /*------------------------底部新闻------------------*/
    private void requestNewsList() {
        // Fetches the latest news for the first four characters of the contract code over HTTP and
        // fills mNewsList from the "Indexes" array, then posts REFRESH_UI. The list is emptied
        // first; an empty code sends nothing.
        mNewsList.clear();
        String code = mStockRecord.HQRecord.ContractID;
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // Codes longer than four characters are cut to four, e.g. "ABCDEF" → "ABCD".
        if (code.length() > 4) {
            code = code.substring(0, 4);
        }
        String url = String.format("https://news.example/HdNews2/Web/Hd_LatestNewsList.aspx?contentType=kv&key=%s&doc=json", code);
        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        httpClient.get(url, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content == null || content.isEmpty()) {
                    return;
                }

                try {
                    // Any parse failure or missing array is swallowed; items added before it stay
                    // in the list and no refresh is posted.
                    JSONObject jObject = (JSONObject) JSONValue.parse(content);
                    JSONArray array = (JSONArray) jObject.get("Indexes");

                    for (Object obj : array) {
                        JSONObject object = (JSONObject) obj;
                        PbNews news = new PbNews();
                        news.setPubTime(String.valueOf(object.get("Pubtime")));
                        news.setTitle(String.valueOf(object.get("Title")));
                        news.setNewsID(String.valueOf(object.get("ID")));
                        mNewsList.add(news);
                    }

                    mHandler.sendEmptyMessage(REFRESH_UI);
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Rebuilds mNewsList from mAllNewsList when the filter changes: type 0 keeps Type 1 items,
     * type 1 keeps Type 2 items, other types keep none. Asking for the current type does nothing.
     */
    private void filterNews(int type) {
        if (mNewsFilter != type) {
            mNewsFilter = type;
            mNewsList.clear();

            for (int i = 0; i < mAllNewsList.size(); i++) {
                switch (mNewsFilter) {
                    case 0:// 新闻
                        if (mAllNewsList.get(i).Type == 1) {
                            mNewsList.add(mAllNewsList.get(i));
                        }
                        break;
                    case 1:// 公告
                        if (mAllNewsList.get(i).Type == 2) {
                            mNewsList.add(mAllNewsList.get(i));
                        }
                    default:
                        break;
                }
            }
            mHandler.sendEmptyMessage(REFRESH_UI);
        }
    }

    /*---------------override------------------*/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PbOnStockDetailFragmentListener; otherwise
            // attaching fails with ClassCastException.
            mStockDetailListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException exp) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again refreshes it; hiding it does nothing.
        if (!hidden) {
            updateView();
        }
    }


    /**
     * These gesture methods on the fragment itself do nothing; the chart's detector uses
     * PbGestureListener instead.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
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
     * Tracks touch phases on the chart area to set touch_mode for zoom, scroll or long press, then
     * passes every event to the gesture detector for long press, scroll and double tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On any chart other than the trend chart, five-day included, a first finger
                // starts scroll mode; on the trend chart touch_mode keeps its value.
                if (mViewType != 2
                        || mViewType == 14) {
                    touch_mode = TOUCH_MODE_SCROLL;
                }
                if (mTouchPoint1 == null) {
                    mTouchPoint1 = new PointF();
                }
                mTouchPoint1.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger off the trend chart switches to zoom and records both points;
                // their distance is the baseline handleZoom measures against.
                if (mViewType != 2
                        || (mViewType == 14 && touch_mode != STATE_LONG_PRESS)) {
                    touch_mode = TOUCH_MODE_ZOOM;
                    mTouchPoint1.set(event.getX(0), event.getY(0));
                    if (mTouchPoint2 == null) {
                        mTouchPoint2 = new PointF();
                    }
                    mTouchPoint2.set(event.getX(1), event.getY(1));
                    mStartDistance = distanceBetween(mTouchPoint1, mTouchPoint2);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger ends a long press by dismissing the cross-line, and
                // resets the mode to -1.
                if (touch_mode == STATE_LONG_PRESS) {
                    handleLongPress(event, false);
                }
                touch_mode = -1;
                break;
            // Lifting the second finger ends a zoom and tells the K-line view to stop scaling.
            case MotionEvent.ACTION_POINTER_UP:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    if (mKLineView != null) {
                        mKLineView.onZoomStop();
                    }
                    touch_mode = -1;
                }
                break;
            // Moves drive zoom or the long-press cross-line depending on the mode.
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    handleZoom(event);
                } else if (touch_mode == STATE_LONG_PRESS) {
                    movePopInfo(event);
                }
            default:
                break;
        }
        // The detector's result is returned, so whether the event is consumed depends on
        // PbGestureListener.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Scales the K-line view by how far the finger distance has moved from the baseline, e.g.
     * start 200 px and now 260 px → onScaleLine(60); asks once for older bars when the view says
     * its data has run out.
     */
    private void handleZoom(MotionEvent event) {
        if (mKLineView == null)
            return;

        // Keeps parent views from taking over the gesture while pinching.
        mKLineView.requestDisallowInterceptTouchEvent(true);
        mTouchPoint1.set(event.getX(0), event.getY(0));
        mTouchPoint2.set(event.getX(1), event.getY(1));
        mCurrentDistance = distanceBetween(mTouchPoint1, mTouchPoint2);
        if (mKLineView.mbKLineDataOver && mNeedHistoryLoad) {
            requestMoreHistory();
            mNeedHistoryLoad = false;
        }
        mKLineView.onScaleLine(mCurrentDistance - mStartDistance);

    }

    /**
     * Straight-line distance; e.g. (0,0) and (3,4) → 5.
     */
    private float distanceBetween(PointF p1, PointF p2) {
        double distance = Math.sqrt(Math.pow(p1.x - p2.x, 2)
                + Math.pow(p1.y - p2.y, 2));
        return (float) distance;
    }

    /**
     * Gesture callbacks for the chart area, fed from onTouch.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Sets long-press mode before showing the cross-line, so following moves go to movePopInfo
         * and lifting the finger dismisses it.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            touch_mode = STATE_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Scrolls the K-line only in scroll mode, off the trend chart, and only when the drag
            // is more horizontal than vertical, leaving vertical drags to the page.
            if (touch_mode == TOUCH_MODE_SCROLL && mViewType != 2 && mKLineView != null) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    mKLineView.requestDisallowInterceptTouchEvent(true);
                    // Reaching the oldest bar sends one request for older bars; the flag is
                    // cleared first so later scroll events do not repeat it.
                    if (mKLineView.mbKLineDataOver && mNeedHistoryLoad) {
                        mNeedHistoryLoad = false;
                        requestMoreHistory();
                    }
                    mKLineView.onScrollLine(e2.getY(), distanceX, distanceY);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Double tap opens the landscape screen unless mLangFlag is set.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!mLangFlag) {
                openLandscapeDetail();
            }
            return super.onDoubleTap(e);
        }
    }

    // 请求当前第一根K线之前的更多历史K线
    private void requestMoreHistory() {
        // Asks for bars before the view's first bar with the period code for the current view
        // type; the reply comes back under mRequestCode[4] and mergeKLineByPeriod prepends it.
        // Returns when the view has no bar.
        PbKLineRecord firstRecord = mKLineView.getFirstKLine();
        if (firstRecord == null) {
            return;
        }
        PbJSONObject reqJObject = new PbJSONObject();
        int period = mKLineView.GetCycle();
        reqJObject.put("5", "0", false);
        reqJObject.put("6", "0", false);
        // Cycles 1, 2 and 3 are the ones switchKLineView sets for view types 3, 4 and 5, whose
        // requests send only the first bar's date; other cycles also send its time.
        if (period != 1 && period != 2 && period != 3) {
            reqJObject.put("7", PbSTD.IntToString(firstRecord.date), false);
            reqJObject.put("8", PbSTD.IntToString(firstRecord.time), false);
        } else {
            reqJObject.put("7", PbSTD.IntToString(firstRecord.date), false);
        }
        reqJObject.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        reqJObject.put("10", "0", false);
        String reqData = reqJObject.toJSONString();
        int periodType;
        // Same period codes as requestKLineData; type 3 and any other type fall to 0.
        switch (mViewType) {
            case 4:
                periodType = 5;
                break;
            case 5:
                periodType = 6;
                break;
            case 6:
            case 7:
                periodType = 1;
                break;
            case 8:
            case 9:
            case 10:
                periodType = 2;
                break;
            case 11:
            case 12:
            case 13:
                periodType = 3;
                break;
            default:
                periodType = 0;
                break;
        }
        try {
            if (mHQModule.mModuleObj != null) {
                mRequestCode[4] = ((PbHQService) mHQModule.mModuleObj).HQQueryHistory(mOwnerId, mReceiverId,
                        mStockRecord.MarketID, mStockRecord.ContractID,
                        periodType, reqData);
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
            // On failure the flag is set again so the next gesture can retry.
            mNeedHistoryLoad = true;
        }
    }

    /**
     * Shows (start true) or dismisses the K-line cross-line; the trend and five-day charts ignore
     * long presses.
     */
    private void handleLongPress(MotionEvent event, boolean start) {
        if (mViewType != 2) {
            if (mViewType == 20) {
                return;
            }
            if (start) {
                mKLineView.onLongPressLine(event);
            } else {

                mKLineView.dismissCrosslineAndPop(true);

            }
        }
    }

    /**
     * Moves the cross-line with the finger on K-line views only, keeping parents from intercepting
     * the move.
     */
    public void movePopInfo(MotionEvent event) {
        if (mViewType != 2) {
            if (mViewType == 20) {
                return;
            }
            if (mViewType != 2 && mKLineView != null) {
                mKLineView.requestDisallowInterceptTouchEvent(true);
                mKLineView.onMoveLine(event);
            }
        }
    }

    /**
     * Runs when the quick-trade dialog closes: restores this page's id and handler and registers
     * it as the top page, so replies reach mHandler again.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        mPagerId = 801502;
        mBaseHandler = mHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uilistener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uilistener != null)
            uilistener.regHandler(mBaseHandler);

    }

    /**
     * 确定界面处于现货界面还是延期界面
     *
     * @param market 品种
     * @param group  合约组
     */
    public void determinePage(int market, int group) {

        // Sets mCurrentPage from the contract kind: isStockSHGoldXH → spot, isStockSHGoldTD →
        // deferred, other isStockGJSXH → metal. A contract matching none leaves the page as it
        // was.
        if (PbDataTools.isStockSHGoldXH(market, group)) {
            mCurrentPage = VIEW_XIANHUO;
        } else if (PbDataTools.isStockSHGoldTD(market, group)) {
            mCurrentPage = VIEW_YANQI;
        } else if (PbDataTools.isStockGJSXH(market, group)) {

            if (!PbDataTools.isStockSHGoldXH(market, group)) {
                mCurrentPage = VIEW_METAL;
            }
        }
    }

    /**
     * Handles the landscape screen's result: with request and result code 1 and a different view
     * type, the matching radio button is checked, which switches the chart through
     * onCheckedChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int viewType = data.getIntExtra("viewtype", 0);
            // The same type as now returns at once, before the super call.
            if (viewType == mViewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                checkRadioForViewType(viewType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the radio button for a view type. Minute types 6 to 13 check the minute button and
     * set its label from mPeriodLabels in mPeriodValues order; unknown types check the trend
     * button.
     */
    private void checkRadioForViewType(int viewType) {
        switch (viewType) {
            case 2:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi))
                        .setChecked(true);
                break;
            case 20:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday))
                        .setChecked(true);
                break;
            case 3:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline))
                        .setChecked(true);
                break;
            case 4:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline))
                        .setChecked(true);
                break;
            case 5:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline))
                        .setChecked(true);
                break;
            case 6:// 1分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[0]);
                break;
            case 7:// 3分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[1]);
                break;
            case 8:// 5分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[2]);
                break;
            case 9:// 15分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[3]);
                break;
            case 10:// 30分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[4]);
                break;
            case 11:// 60分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[5]);
                break;
            case 12:// 120分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[6]);
                break;
            case 13:// 240分钟
                ((RadioButton) mRgTrendKline
                        .findViewById(R.id.rb_one_minute_kline))
                        .setChecked(true);
                mRbOneMinuteKLine.setText(mPeriodLabels[7]);
                break;
            default:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi))
                        .setChecked(true);
        }
    }

    /**
     * Loads each followed link in the same WebView and returns false for it.
     */
    private class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }

}
