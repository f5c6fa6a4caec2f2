/*
 * Shows the detail page for one contract: a price header, a chart area that swaps between an
 * intraday trend, a five-day trend and day, week, month or minute K-lines, and a bottom pager
 * holding goldMxView, xhPanKouView, newsView or f10WebView. Queries and a quote subscription go to
 * PbHQService, with their request numbers kept in mRequestCode. Responses and pushed quotes return
 * through uiHandler, which matches them by request number and message code, fills lists shared
 * through PbGlobalData and redraws. Intraday K-lines join history bars with bars built from
 * today's trend records, and later quotes extend the newest bar. updateStockData must supply the
 * record before initView runs.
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
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbKLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhPanKouView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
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
 * The fragment is itself the listener for clicks, chart-frame touches, both radio groups, the
 * bottom menu window and the quick-trade dialog's dismissal, so every one of those callbacks
 * arrives at the methods below.
 */
public class PbXianHuoDetailFragment extends PbBaseFragment implements
        DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, View.OnClickListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbDetailBottomMenuWindow.BottomMenuClickCallback {
    /**
     * Base address for the f10WebView page; switchBottomPage and resetBottomViewsData append
     * MarketCode, a slash, at most the first four characters of ContractID and ".html".
     */
    public static String FTENURL = "https://info.example/MobileF10/Futures/";
    /**
     * Posted after news is loaded or filtered; the handler redraws newsView with newsList only
     * while bottomViewType is 2.
     */
    protected static final int REFRESH_UI = -1;
    /**
     * The three touch modes are stored in touch_mode: onTouch and PbGestureListener set them, and
     * later MOVE and UP events act on whichever mode is current.
     */
    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;
    private static final String LOG_TAG = "PbXianHuoDetailFragment";
    private static final int STATE_READY = 1;
    private static final int MODE_ALPHA = 2;
    private static final int MODE_BETA = 3;
    /**
     * Bit 0x10 of kLineFlags is set once today's bars have been built from trend records, and bit
     * 0x01 once the history response has been stored; 0x11 is both bits together, the state in
     * which minute charts redraw and accept live quotes.
     */
    private static final int MASK_KLINE_UPDATED = 0x10;
    private static final int MASK_KLINE_COMPLETE = 0x11;
    private static final int CODE_NONE = 0;
    private static final int CODE_ONE = 1;
    /**
     * Static, so every instance of this fragment shares the same touch mode; onTouch resets it to
     * -1 when the finger lifts or a pinch ends.
     */
    public static int touch_mode;
    /**
     * menuTexts, menuIds and menuIcons are parallel arrays read by the same index; id 100 is the
     * case handled in onBottomMenuItemClick, and a single entry with this text makes the
     * add/remove button toggle directly instead of opening the menu.
     */
    private static final String[] menuTexts = {"删自选"};
    private static final int[] menuIds = {100};
    private static final int[] menuIcons = {R.drawable.pb_detail_button_delete_btn};
    private TextView tvNowPrice, tvChange, tvChangePercent,
            tvHighLabel, tvLowLabel, tvOpenLabel,
            tvSellPriceLabel, tvBuyPriceLabel, tvVolumeLabel, tvOpenInterestLabel,
            tvHighValue, tvLowValue, tvOpenValue;
    private PbAutoScaleTextView tvSellPriceValue, tvBuyPriceValue, tvVolumeValue,
            tvSellVolume, tvBuyVolume, tvOpenInterestValue, tvPositionValue;
    private TextView tvInnerVolumeLabel, tvOuterVolumeLabel, tvTotalVolumeLabel,
            tvCurrentVolumeLabel, tvHoldLabel, tvPositionLabel;
    private PbOnStockDetailFragmentListener stockDetailListener;
    private View rootView;
    /**
     * Both ids are set to 801402 in initFromIntentModules and sent with every HQ query,
     * subscription and self-stock change.
     */
    private int serviceModuleId, serviceReserveId;
    private PbModuleObject hqModule, selfStockModule;
    private PbSystemBarEngine statusBarEngine;
    private View middlePriceLayout, expandLayout;
    /**
     * One list per trading day for the five-day chart; index 0 is always a copy of today's
     * trendRecords and older days follow in request order.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbKLineRecord> dayKLines;
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Holds today's bars for the multi-minute periods, built by buildCycleKLines and appended to
     * minKLines by mergeMinKLines.
     */
    private ArrayList<PbKLineRecord> tempKLines;
    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    private PbTrendLineView trendLineView;
    private PbKLineView klineView;
    /**
     * Mirrors whether the contract is in PbSelfStockManager's list; it decides whether the
     * add/remove button adds or deletes.
     */
    private boolean isInSelfStock;
    private Button buyButton, sellButton, addSelfButton, tradeButton;
    private RadioButton radioPankou, radioMingxi, radioXinwen, radioZiliao;
    private PbGoldMxView goldMxView;
    private PbQhDetailNewsView newsView;
    private PbXhPanKouView xhPanKouView;
    private TextView tvInnerVolumeValue, tvOuterVolumeValue, tvTotalVolumeValue,
            tvCurrentVolumeValue, tvHoldValue, tvPositionDiffValue;
    private ImageView expandImage;
    private RadioButton radioFenshi, radioFiveDay, radioDayKline, radioWeekKline,
            radioMonthKline;
    private FrameLayout trendKlineFrame;
    private ViewFlipper trendKlineFlipper;
    private RadioButton radioOneMinuteKline;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;
    private PbDetailBottomMenuWindow bottomMenuWindow;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems;
    /**
     * Set to menuIds.length only in initBottomMenu, so it stays 0 when the bottom bar was hidden
     * by the hideflag extra.
     */
    private int menuCount;
    /**
     * trendRecords holds the raw minute records; trendRecordsMerged is a copy whose element 1 also
     * carries the values of element 0, and the K-line builders read only that copy, starting from
     * index 1.
     */
    private ArrayList<PbTrendRecord> trendRecords, trendRecordsMerged;
    private ArrayList<PbCJListData> dealListData;
    private ViewFlipper detailFlipper;
    private ArrayList<PbNews> newsList;
    private RadioGroup newsRadioGroup;
    private WebView f10WebView;
    private WebViewCliented f10WebViewClient;
    private View newsLayout;
    private PbScrollView scrollView;
    private View bottomLayout;
    private RelativeLayout fenshiLayout;
    private int scrollIndex;
    private View qhDetailLayout;
    /**
     * Last measured height of qhDetailLayout; the layout listener resizes the chart flipper only
     * when this changes.
     */
    private int lastLayoutHeight;
    private RelativeLayout hintLayout;
    private GestureDetector gestureDetector;
    /**
     * Finger positions for pinch zooming: firstTouch is set on every first-finger down,
     * secondTouch is created on the first second-finger down.
     */
    private PointF firstTouch, secondTouch;
    private float startZoomDistance, currentZoomDistance;
    public List<PbNews> mAllNewsList;
    public int[] mRequestCode;// 0:分时查询 1:报价订阅 2:K线查询 3:明细查询 4:加载更多K线 5:五日分时
    public RadioGroup mRgTrendKline;
    public int VIEW_GPXIANHUO = 0;
    public int VIEW_QHXIANHUO = 1;
    /**
     * Chosen by determinePage from the market; it selects the deal-list filter, the label shown
     * beside the open-interest value and the texts of the trade buttons.
     */
    public int mCurrentPage = VIEW_GPXIANHUO;
    private boolean isMenuCollapsed = false;
    private int kLineFlags = 0;// 1: K线载入完毕， 0x10: 分钟线更新
    /**
     * The builders reset this and count each bar they add from today's trend; the live-quote
     * methods treat a bucket index below it as already present and only update or append beyond
     * it.
     */
    private int appendedCount = 0; // 分钟线已扩展的个数
    /**
     * filterLimit is one less than the number of ticks requested and is passed to both deal-list
     * filters.
     */
    int tickCount = 20; // 明细数据的请求个数
    int filterLimit = tickCount - 1;
    /**
     * periodLabels and periodCodes are read by the same index: popup position 3, for example,
     * labels the button "15分钟" and switches to chart type 9.
     */
    String[] periodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟",
            "240分钟"};
    int[] periodCodes = {6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Chart types in use: 2 trend, 20 five-day trend, 3 day, 4 week, 5 month, and 6 to 13 for the
     * minute periods listed in periodCodes.
     */
    private int currentChartType = 2;// default is trend chart
    public int mViewSwitcherIndex = 0;
    /**
     * Which view showBottomView last put into detailFlipper: 0 goldMxView, 1 xhPanKouView, 2
     * newsView; the f10WebView tab does not change it.
     */
    private int bottomViewType = 0;
    private int newsFilterType = 0;
    /**
     * Cleared when the langflag extra is 1; that disables the chart's landscape buttons and
     * double-tap, keeps the scroll hint fixed and hides the bottom bar in updateTradeButtons.
     */
    private boolean landscapeSwitchEnabled = true;
    /**
     * Receives both query replies and pushed updates on one handler and routes them by msg.what;
     * responses are matched against mRequestCode, so a reply to a superseded request is ignored
     * unless it reuses a current number.
     */
    PbHandler uiHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage belongs to the base fragment; when it returns false the message is
            // dropped before any routing.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case REFRESH_UI:
                    if (bottomViewType == 2) {
                        newsView.updateData(newsList);
                    }
                    break;
                // Query responses: each branch compares requestNO with one slot of mRequestCode
                // and checks functionNO, 11 for trend, 13 for K-line history and 12 for ticks.
                case 1000: {
                    Bundle commBundle = msg.getData();
                    if (commBundle == null) {
                        return;
                    }

                    int requestNo = commBundle.getInt("requestNO");
                    int pbStockFuncID = commBundle.getInt("functionNO");
                    Long errorCode = commBundle.getLong("errorCode");
                    JSONObject jData = (JSONObject) commBundle.getSerializable("jData");
                    // Reply to the main trend request: both trend lists are replaced, then the
                    // reply is reused to build today's bars for any minute chart type.
                    if (mRequestCode[0] == requestNo && pbStockFuncID == 11) {
                        ArrayList<PbTrendRecord> newRecord = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                        if (newRecord != null) {
                            trendRecords.clear();
                            trendRecords.addAll(newRecord);
                            trendRecordsMerged.clear();
                            trendRecordsMerged.addAll(newRecord);
                            // Example merge: element 0 {open 10, high 12, low 9, volume 5} and
                            // element 1 {open 11, high 13, low 10, volume 7} give element 1 {open
                            // 10, high 13, low 9, volume 12}, keeping element 1's date, time, now,
                            // ccl and average.
                            if (trendRecordsMerged.size() > 1)// 合并前两分钟数据
                            {
                                PbTrendRecord trendOne = trendRecordsMerged.get(0);
                                PbTrendRecord trendSrc = trendRecordsMerged.get(1);
                                PbTrendRecord trendTwo = new PbTrendRecord();
                                trendTwo.date = trendSrc.date;
                                trendTwo.time = trendSrc.time;
                                trendTwo.now = trendSrc.now;
                                trendTwo.ccl = trendSrc.ccl;
                                trendTwo.average = trendSrc.average;
                                trendTwo.open = trendOne.open;
                                trendTwo.high = Math.max(trendOne.high, trendSrc.high);
                                trendTwo.low = Math.min(trendOne.low, trendSrc.low);
                                trendTwo.volume = (long) (trendOne.volume + trendSrc.volume);
                                trendTwo.amount = (long) (trendOne.amount + trendSrc.amount);
                                trendRecordsMerged.set(1, trendTwo);
                            }

                        }
                        // On the trend chart only a redraw is needed; the five-day chart restarts
                        // its chain of daily requests; every other type turns the trend into
                        // K-line bars.
                        if (currentChartType == 2) {
                            trendLineView.updateAllView();
                        } else if (currentChartType == 20) {
                            // Today's records go into a separate list so later appends to
                            // trendRecords do not grow day 0; requesting day index 1 starts the
                            // chain handled under mRequestCode[5].
                            fiveDayTrendLists.clear();
                            ArrayList<PbTrendRecord> dayZero = new ArrayList<PbTrendRecord>(trendRecords.size());
                            dayZero.addAll(trendRecords);
                            fiveDayTrendLists.add(dayZero);
                            requestFiveDayTrend(1);
                            trendLineView.updateAllView();
                        } else {
                            // Types 6, 8 and 11 append today's bars directly to dayKLines; the
                            // other minute types build tempKLines at the display period and then
                            // regroup the history in minKLines, with mergeMinKLines' argument
                            // equal to the SetCycle code of that type.
                            if (currentChartType == 6) {
                                buildOneMinuteKLines();
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 8) {
                                buildFiveMinKLines();
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 11) {
                                buildHourKLines();
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 7) {
                                buildCycleKLines(3);
                                mergeMinKLines(8);
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 9) {
                                buildCycleKLines(15);
                                mergeMinKLines(6);
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 10) {
                                buildCycleKLines(30);
                                mergeMinKLines(9);
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 12) {
                                buildCycleKLines(120);
                                mergeMinKLines(11);
                                kLineFlags |= MASK_KLINE_UPDATED;
                            } else if (currentChartType == 13) {
                                buildCycleKLines(240);
                                mergeMinKLines(10);
                                kLineFlags |= MASK_KLINE_UPDATED;
                            }

                            // The trend reply always redraws a K-line view here, even when the
                            // history flag has not been set yet.
                            if (klineView != null) {
                                klineView.resetKLineParam(false);
                                klineView.updateData(stockRecord);
                                klineView.updateAllData();
                            }
                        }

                    } else if (mRequestCode[5] == requestNo && pbStockFuncID == 11) {
                        if (currentChartType == 20) {
                            ArrayList<PbTrendRecord> newRecord = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (null == newRecord) {
                                newRecord = new ArrayList<PbTrendRecord>();
                            }
                            fiveDayTrendLists.add(newRecord);
                            // Example: after today's list (size 1) day 1 is requested; each reply
                            // adds one list and requests the next index, and the chain stops once
                            // five lists are held or requestFiveDayTrend finds the last list
                            // empty.
                            if (fiveDayTrendLists.size() < 5) {
                                requestFiveDayTrend(fiveDayTrendLists.size());
                            }
                            trendLineView.updateAllView();
                        }
                    } else if (mRequestCode[2] == requestNo && pbStockFuncID == 13) {
                        if (currentChartType == 2) {
                            return;
                        }
                        ArrayList<PbKLineRecord> newRecord = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        if (newRecord != null) {
                            dayKLines.clear();
                            dayKLines.addAll(newRecord);
                        }
                        // Setting bit 0x01 means history is in place; requestHistoryKLines clears
                        // the flags before each new request.
                        kLineFlags |= 1;

                        // Minute types need today's bars too, so they follow up with a trend
                        // request; day, week and month merge the current quote straight into their
                        // last bar.
                        if (currentChartType == 6) {
                            requestTrendData();
                        } else if (currentChartType == 8) {
                            requestTrendData();
                        } else if (currentChartType == 11) {
                            requestTrendData();
                        } else if (currentChartType == 3) {
                            setOptionDataForKLine(stockRecord, true, dayKLines);
                        } else if (currentChartType == 4) {
                            if (newRecord != null) {
                                weekKLines.clear();
                                weekKLines.addAll(newRecord);
                            }
                            setOptionDataForWeekKLine(stockRecord, true, weekKLines);
                        } else if (currentChartType == 5) {
                            if (newRecord != null) {
                                monthKLines.clear();
                                monthKLines.addAll(newRecord);
                            }
                            setOptionDataForMonthKLine(stockRecord, true, monthKLines);
                        } else if ((currentChartType == 7)
                                || (currentChartType == 9)
                                || (currentChartType == 10)
                                || (currentChartType == 12)
                                || (currentChartType == 13)) {
                            requestTrendData();
                        }

                        // Minute charts redraw only once both history and today's bars are present
                        // (flags equal 0x11); day, week and month redraw at once.
                        if ((((kLineFlags & MASK_KLINE_COMPLETE) == MASK_KLINE_COMPLETE)
                                || (currentChartType == 3)
                                || (currentChartType == 4) || (currentChartType == 5))
                                && (klineView != null)) {
                            klineView.resetKLineParam(false);
                            klineView.updateData(stockRecord);
                            klineView.updateAllData();
                        }

                    } else if (mRequestCode[3] == requestNo && pbStockFuncID == 12) {
                        ArrayList<PbDealRecord> newRecord = PbHQDataManager.getInstance().parseHQDetailData(jData);
                        if (newRecord != null) {
                            dealRecords.clear();
                            dealRecords.addAll(newRecord);
                        }

                        if (currentChartType == 2) {
                            trendLineView.updateAllView();
                        }
                        if (bottomViewType == 0) {
                            if (mCurrentPage == VIEW_QHXIANHUO) {
                                ArrayList<PbCJListData> data = PbHQDataManager.getInstance().getFilterDealList(stockRecord,
                                        dealRecords, filterLimit);
                                if (data != null) {
                                    dealListData.clear();
                                    dealListData.addAll(data);
                                }
                            } else {
                                ArrayList<PbCJListData> data = PbHQDataManager.getInstance().getGeguDealList(stockRecord,
                                        dealRecords, filterLimit);
                                if (data != null) {
                                    dealListData.clear();
                                    dealListData.addAll(data);
                                }
                            }
                            goldMxView.updateData(dealListData);
                        }

                    } else if (mRequestCode[4] == requestNo && pbStockFuncID == 13) {
                        if (currentChartType == 2) {
                            return;
                        }
                        ArrayList<PbKLineRecord> newRecord = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        prependKLines(newRecord);

                        if (klineView != null) {
                            klineView.updateAllData();
                            klineView.mbKLineDataOver = false;
                            needLoadMore = true;
                        }
                    }
                    // Replies with function 6021 for a request that PbQuickTradeManager holds; the
                    // request is removed from the manager before the reply is read, so a second
                    // reply with the same number is ignored.
                    if (pbStockFuncID == 6021 && PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                        PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestNo);
                        if (item == null) {
                            return;
                        }
                        String loginType = item.mLoginType;
                        // A negative error code shows the text under key "2" of the reply in a
                        // dialog that only closes through its button.
                        if (errorCode < 0) {
                            String errorDesp = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder().setTitle("委托")
                                    .setMsg(errorDesp).setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            return;
                        }
                        // wtbh stays empty when the data list is missing or empty; otherwise key
                        // "65" of the first row is shown in the toast.
                        JSONArray dataList = (JSONArray) jData.get("data");
                        JSONObject rpt = null;
                        String wtbh = "";
                        if (dataList != null) {
                            if (dataList.size() > 0) {
                                rpt = (JSONObject) dataList.get(0);
                                if (rpt != null) {
                                    wtbh = rpt.getAsString("65");
                                }
                            }
                        }
                        String strNum = String.format("委托编号：%s", wtbh);
                        Toast.makeText(mActivity, strNum, Toast.LENGTH_SHORT).show();
                        // The order number is queued with time 0 and the request's login type;
                        // this page id is given to the auto-cancel manager as both owner and
                        // receiver.
                        PbEntrustNum entrustNum = new PbEntrustNum();
                        entrustNum.wtbh = wtbh;
                        entrustNum.time = 0;
                        entrustNum.loginType = loginType;
                        PbAutoCancelTransactionManager.getInstance()
                                .setOwnerAndReceiver(mPagerId, mPagerId)
                                .emmitToCancelQueue(entrustNum);
                        return;
                    }
                    break;
                }
                case 1001:
                case 1003:
                    break;
                // 行情推送更新
                case 1002: {
                    // Pushed quote: bDataChanged records whether a K-line view needs a full redraw
                    // or only a header update.
                    boolean bDataChanged = false;
                    Bundle stockBundle = msg.getData();
                    if (stockBundle == null) {
                        return;
                    }

                    int functionNo = stockBundle.getInt("functionNO");
                    int reservId = stockBundle.getInt("reservId");
                    // Function 56005 is passed with its data to the host activity's popup handling
                    // and stops here; 56006 only refreshes the record status and continues as a
                    // normal quote.
                    if (functionNo == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        JSONObject jData = (JSONObject) stockBundle.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
                        return;
                    }
                    if (functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    // The latest data for this market and contract is read into a fresh record;
                    // only when getData returns true does it replace stockRecord and drive the
                    // updates below.
                    PbStockRecord tempRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_Other()
                            .getData(tempRecord, stockRecord.MarketID,
                                    stockRecord.ContractID, false)) {
                        stockRecord = tempRecord;
                        setFragmentData();
                        determinePage(stockRecord.MarketID, stockRecord.GroupFlag);// 确定页面
                        if (stockDetailListener != null) {
                            stockDetailListener.updateStockData(stockRecord);
                        }

                        // The deal list takes the quote first, so the tick refresh further down
                        // already includes it.
                        setOptionDataForDeal(tempRecord, true);
                        if (currentChartType == 2) {
                            setOptionDataForTLine(tempRecord, true);

                            if (trendLineView != null) {
                                trendLineView.updateData(stockRecord, null);
                                trendLineView.updateAllView();
                            }
                        } else if (currentChartType == 20) {
                            setOptionDataForTLine(tempRecord, true);
                            if (trendLineView != null) {
                                if (null != fiveDayTrendLists && fiveDayTrendLists.size() > 0) {
                                    ArrayList<PbTrendRecord> dayZero = new ArrayList<PbTrendRecord>(trendRecords.size());
                                    dayZero.addAll(trendRecords);
                                    fiveDayTrendLists.remove(0);
                                    fiveDayTrendLists.add(0, dayZero);
                                }
                                trendLineView.updateData(stockRecord, null);
                                trendLineView.updateAllView();
                            }
                        } else {
                            if (currentChartType == 3) {
                                bDataChanged = true;
                                setOptionDataForKLine(stockRecord, true, dayKLines);
                            } else if (currentChartType == 4) {
                                bDataChanged = true;
                                setOptionDataForWeekKLine(stockRecord, true, weekKLines);
                            } else if (currentChartType == 5) {
                                bDataChanged = true;
                                setOptionDataForMonthKLine(stockRecord, true,
                                        monthKLines);
                            } else if (currentChartType == 6
                                    || currentChartType == 8
                                    || currentChartType == 11) {
                                // Minute charts accept live quotes only once history and today's
                                // bars are both loaded (flags exactly 0x11); before that only the
                                // header data reaches the view.
                                if (kLineFlags == MASK_KLINE_COMPLETE) {
                                    bDataChanged = true;
                                    setOptionDataFor1MinKLine(stockRecord, true, dayKLines);
                                }
                            } else if ((currentChartType == 7)
                                    || (currentChartType == 9)
                                    || (currentChartType == 10)
                                    || (currentChartType == 12)
                                    || (currentChartType == 13)) {
                                if (kLineFlags == MASK_KLINE_COMPLETE) {
                                    bDataChanged = true;
                                    setOptionDataForMinKLine(stockRecord, true, minKLines);
                                }
                            } else {
                                // Any other chart type that reaches this branch is always redrawn
                                // in full.
                                bDataChanged = true;
                            }

                            if (klineView != null) {
                                klineView.updateData(stockRecord);
                                if (bDataChanged) {
                                    klineView.updateAllData();
                                }
                            }
                        }
                        // goldMxView is refreshed only while it is the bottom page; its list is
                        // rebuilt only when more than one deal record exists, otherwise the
                        // previous list is shown again.
                        if (bottomViewType == 0) {// 明细页面下刷新明细
                            if (dealRecords.size() > 1) {
                                ArrayList<PbCJListData> data;
                                if (mCurrentPage == VIEW_QHXIANHUO) {
                                    data = PbHQDataManager.getInstance().getFilterDealList(
                                            stockRecord,
                                            dealRecords,
                                            filterLimit);
                                    if (data != null) {
                                        dealListData.clear();
                                        dealListData.addAll(data);
                                    }
                                } else {
                                    data = PbHQDataManager.getInstance().getGeguDealList(
                                            stockRecord,
                                            dealRecords,
                                            filterLimit);
                                    if (data != null) {
                                        dealListData.clear();
                                        dealListData.addAll(data);
                                    }
                                }
                            }
                            goldMxView.updateData(dealListData);
                        }
                        // While xhPanKouView is the bottom page it gets the new record; the return
                        // skips the break, with the same effect.
                        if (bottomViewType == 1) {
                            xhPanKouView.updateData(stockRecord, null);
                            return;
                        }
                    }
                    break;
                }

                // 服务状态
                case 1004: {
                    Bundle moduleBundle = msg.getData();
                    if (moduleBundle == null) {
                        return;
                    }
                    int stateModuleID = moduleBundle.getInt("moduleId");
                    int status = moduleBundle.getInt("status");

                    // When module 90000 reports status 20, the queries for the current chart type
                    // are sent again and the quote subscription is renewed, in the same way as
                    // updateView.
                    if ((stateModuleID == 90000) && (status == 20)) {
                        switch (currentChartType) {
                            case 2:
                                requestTrendData();
                                requestTickData();
                                break;
                            case 3:
                                requestHistoryKLines(0);
                                break;
                            case 4:
                                requestHistoryKLines(5);
                                break;
                            case 5:
                                requestHistoryKLines(6);
                                break;
                            case 6:
                            case 7:
                                requestHistoryKLines(1);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                requestHistoryKLines(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                requestHistoryKLines(3);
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
                    break;
                }

                default:
                    return;
            }
        }
    };
    /**
     * Called with the chosen popup row: from a K-line chart the existing klineView is reused,
     * while from the trend or five-day chart the flipper must swap in the K-line view.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            radioOneMinuteKline.setText(periodLabels[position]);
            if (currentChartType != 2 && currentChartType != 20) {
                switchChartMode(periodCodes[position], false);
            } else {
                switchChartMode(periodCodes[position], true);
            }
        }
    };
    boolean pendingUpdate = false;
    /**
     * Lets only one request for older bars be in flight: it is cleared when the request goes out
     * and set again when the reply is handled or when sending fails.
     */
    private boolean needLoadMore = true;

    /**
     * 把加载到的历史K线加到当前周期的K线前面
     */
    private void prependKLines(ArrayList<PbKLineRecord> newRecords) {
        // Chooses the list that matches the current chart type; types 2 and 20 return without
        // change, and the multi-minute types first pass the bars through
        // PbContractDetailUtil.processHistoryMinutesKLine with the chart type and record.
        ArrayList<PbKLineRecord> target;
        if (currentChartType == 6) {
            target = dayKLines;
        } else if (currentChartType == 8) {
            target = dayKLines;
        } else if (currentChartType == 11) {
            target = dayKLines;
        } else if (currentChartType == 3) {
            target = dayKLines;
        } else if (currentChartType == 4) {
            target = weekKLines;
        } else if (currentChartType == 5) {
            target = monthKLines;
        } else {
            if (currentChartType != 7 && currentChartType != 9 && currentChartType != 10
                    && currentChartType != 12 && currentChartType != 13) {
                return;
            }
            newRecords = PbContractDetailUtil.processHistoryMinutesKLine(newRecords, currentChartType, stockRecord);
            target = minKLines;
        }
        insertOlderKLines(newRecords, target);
    }

    /**
     * Puts older bars in front of kLines while it holds fewer than PbKLineRecord.MAX_KLINE_NUM,
     * then tells klineView how many were added so its start index shifts with them.
     */
    private void insertOlderKLines(ArrayList<PbKLineRecord> newRecords, ArrayList<PbKLineRecord> kLines) {
        if (newRecords != null && newRecords.size() > 0) {
            if (kLines == null) {
                return;
            }
            int size = kLines.size();
            if (size >= PbKLineRecord.MAX_KLINE_NUM) {
                return;
            }
            int addedCount = 0;
            // Goes from the newest older bar to the oldest, each inserted at index 0. Example:
            // current first bar (D, T) and new bars [a, b, (D, T)] skips (D, T), then adds b and
            // a, so 2 is reported; only the current first bar is checked for duplicates.
            for (int i = newRecords.size() - 1; i >= 0 && size < PbKLineRecord.MAX_KLINE_NUM; i--) {
                if (size > 0) {
                    PbKLineRecord firstRecord = kLines.get(0);
                    // 跳过与已有首根K线重复的记录
                    if (newRecords.get(i).date == firstRecord.date && newRecords.get(i).time == firstRecord.time) {
                        continue;
                    }
                }
                kLines.add(0, newRecords.get(i));
                size = kLines.size();
                addedCount++;
            }
            // Reached only with a non-empty newRecords and room left; the count may be 0 when
            // every bar was a duplicate.
            klineView.setStartIndexAdd(addedCount);
        }
    }

    /**
     * Copies the data into the fragment's own record (creating it on first use), so later changes
     * to the caller's record do not reach this page; a null record keeps the old data. The scroll
     * view then returns to the top.
     */
    public void updateStockData(PbStockRecord record) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (record != null)// 排除null引起可能导致的bug
            stockRecord.copyData(record);
        if (scrollView != null && scrollView.getScrollY() != 0)
            scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Refreshes the whole page on resume or show: self-stock icon, fresh queries for the current
     * chart, header texts, trade buttons, quote subscription, page type, the bottom list mode and
     * the trend view's side panels.
     */
    @Override
    public void updateView() {
        // With the single delete entry in menuTexts, this branch is taken whenever initBottomMenu
        // has run; when hideflag hid the bottom bar, menuCount stays 0 and the second branch picks
        // the icons.
        if (menuCount == 1 && menuTexts[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isInSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isInSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isInSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isInSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    isInSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isInSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        }

        // Sends again the queries the current chart depends on; the period codes passed to
        // requestHistoryKLines match switchChartMode for each type.
        switch (currentChartType) {
            case 2:
                requestTrendData();
                requestTickData();
                break;
            case 3:
                requestHistoryKLines(0);
                break;
            case 4:
                requestHistoryKLines(5);
                break;
            case 5:
                requestHistoryKLines(6);
                break;
            case 6:
            case 7:
                requestHistoryKLines(1);
                break;
            case 8:
            case 9:
            case 10:
                requestHistoryKLines(2);
                break;
            case 11:
            case 12:
            case 13:
                requestHistoryKLines(3);
                break;
            case 20:
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }

        // setFragmentData runs before refreshMonitorPage and determinePage, so the header is first
        // drawn with the previous mCurrentPage; the page chosen here applies from the next
        // refresh.
        setFragmentData();
        // 刷新底部UI;
        isNeedShowFastTrade();
        refreshMonitorPage();
        determinePage(stockRecord.MarketID, stockRecord.GroupFlag);// 确定页面
        if (goldMxView == null) {
            goldMxView = new PbGoldMxView(mActivity, true, true, true);
        }
        if (mCurrentPage == VIEW_QHXIANHUO) {
            goldMxView.linearMx(true);
            goldMxView.linearXhzc(true);
        } else {
            goldMxView.linearMx(false);
        }
        // When sellPrice[1] is 0 the trend view's five-level and detail panels are hidden and its
        // size reset; otherwise the panels are filled from stockRecord.
        if (stockRecord.HQRecord.sellPrice[1] == 0) {
            trendLineView.goneFive();
            trendLineView.goneDetail();
            trendLineView.setHightWidth();
        } else {
            trendLineView.setADD();// 更新数据到五档，详情
            trendLineView.visibleFive();
            trendLineView.setWuDangNum(stockRecord);// 更新数据到五档，详情
        }
    }

    /**
     * Order matters: determinePage needs stockRecord already set through updateStockData,
     * initFromIntentModules creates statusBarEngine and the shared lists before views use them,
     * and setFragmentData needs the views found in initViews.
     */
    @Override
    public View initView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_xianhuo, null);
        // mPagerId and mBaseHandler are base-class fields; onDismiss sets the same two values
        // again when a quick-trade dialog closes.
        mPagerId = 801402;
        mBaseHandler = uiHandler;
        determinePage(stockRecord.MarketID, stockRecord.GroupFlag);// 确定页面
        initFromIntentModules();
        initViews();
        setFragmentData();
        return rootView;
    }

    /**
     * Recolors the status bar for the record and refills every header text; it does nothing until
     * a record exists.
     */
    protected void setFragmentData() {
        if (stockRecord == null) {
            return;
        }
        statusBarEngine.setDetailStatusBarTint(stockRecord, 5);
        fillPriceTexts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments are refreshed later, through onHiddenChanged.
        if (!isHidden()) {
            determinePage(stockRecord.MarketID, stockRecord.GroupFlag);// 确定页面;
            updateView();
        }
    }

    /*
     * 订阅当前合约的报价
     */
    private void refreshMonitorPage() {

        // Subscribes to pushed quotes for the current contract; the returned number is kept in
        // mRequestCode[1], and pushed updates then arrive as message 1002.
        if (stockRecord == null) {
            return;
        }

        // Builds an object whose key "1" holds an array with one item that carries the market id
        // under "2" and the contract id under "3".
        PbJSONArray dataList = new PbJSONArray();
        PbJSONObject subItem = new PbJSONObject();
        subItem.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        subItem.put("3", stockRecord.ContractID, false);
        dataList.add(subItem.getString());

        PbJSONObject obj = new PbJSONObject();
        obj.put("1", dataList.getString(), true);

        String cjdQueryJson = obj.toJSONString();

        // While the HQ module has no service object, nothing is subscribed and mRequestCode[1]
        // keeps its previous value.
        if (null != hqModule.mModuleObj) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;
            // 请求报价
            mRequestCode[1] = hqService.HQSubscribe(serviceModuleId, serviceReserveId, 0, cjdQueryJson);
        }
    }

    /**
     * 初始化各个Module的信息及数据缓存
     */
    private void initFromIntentModules() {
        // The service module and reserve ids equal the page id 801402 used for handler
        // registration.
        serviceModuleId = 801402;
        serviceReserveId = 801402;

        // queryModule fills each PbModuleObject in place; the HQ one is checked for a null
        // mModuleObj before every request.
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0,
                hqModule);

        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0,
                selfStockModule);

        globalData = PbGlobalData.getInstance();
        mRequestCode = new int[6];
        // These lists belong to the PbGlobalData singleton, so the clear calls below also empty
        // them for any other page that holds the same lists.
        trendRecords = globalData.getTrendDataArray();
        fiveDayTrendLists = globalData.getTrendDataArrayFive();
        dayKLines = globalData.getKLineDataArray();
        weekKLines = globalData.getKLineWeekArray();
        monthKLines = globalData.getKLineMonthArray();
        minKLines = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        tempKLines = new ArrayList<PbKLineRecord>();
        isInSelfStock = false;
        // Every new view starts on the trend chart, the chart that initTrendLine places in the
        // flipper.
        currentChartType = 2;
        trendRecordsMerged = new ArrayList<PbTrendRecord>();
        dealRecords.clear();
        fiveDayTrendLists.clear();
        trendRecords.clear();
        dayKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        minKLines.clear();
        statusBarEngine = new PbSystemBarEngine(mActivity);
        dealListData = new ArrayList<PbCJListData>();
        mAllNewsList = new ArrayList<PbNews>();
        newsList = new ArrayList<PbNews>();
        // Touches on the chart frame are forwarded to this detector, so PbGestureListener, not the
        // fragment's own no-op gesture methods, receives long presses, scrolls and double taps.
        gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
    }

    /**
     * Buttons are found before the trend views because updateTradeButtons, which fillPriceTexts
     * calls, needs them.
     */
    private void initViews() {
        findPriceViews();
        initButtons();
        findTrendViews();
        this.initNewsAndReportView();
    }

    /**
     * Only the goldMxView and xhPanKouView tabs are shown; the flipper starts with goldMxView,
     * which matches the initial bottomViewType of 0.
     */
    public void initNewsAndReportView() {
        newsLayout = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsLayout.setVisibility(View.VISIBLE);
        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
        newsRadioGroup.setOnCheckedChangeListener(this);
        radioPankou = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        radioMingxi = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        radioXinwen = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        radioZiliao = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
        radioPankou.setVisibility(View.VISIBLE);
        radioMingxi.setVisibility(View.VISIBLE);
        radioXinwen.setVisibility(View.GONE);
        radioZiliao.setVisibility(View.GONE);

        detailFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        detailFlipper.setLongClickable(true);
        if (goldMxView == null) {
            goldMxView = new PbGoldMxView(mActivity, true, true, true);
        }
        if (mCurrentPage == VIEW_QHXIANHUO) {
            goldMxView.linearMx(true);
            goldMxView.linearXhzc(true);
        } else {
            goldMxView.linearMx(false);
        }
        detailFlipper.addView(goldMxView);

        if (newsView == null) {
            newsView = new PbQhDetailNewsView(mActivity);
            // Opens PbNewsDetailActivity with the clicked item's id and type plus this contract's
            // code and market.
            newsView.setOnClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent();
                    String newsID = "";
                    int type = 0;
                    // A position beyond newsList leaves the id empty and the type 0 instead of
                    // failing.
                    if (newsList != null && newsList.size() > position) {
                        newsID = newsList.get(position).NewsID;
                        type = newsList.get(position).Type;
                    }
                    intent.putExtra("news_id", newsID);
                    intent.putExtra("typeid", type);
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
     * initFromIntent reads launch flags that decide whether these buttons are shown and wired.
     */
    private void initButtons() {
        bottomLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        initFromIntent();
    }

    private void initFromIntent() {
        Intent intent = mActivity.getIntent();
        /*
         * 从其他地方跳转时隐藏按钮设置。
         */
        String hideFlag = intent.getStringExtra("hideflag");
        String langFlag = intent.getStringExtra("langflag");
        // Missing or empty extras count as 0; only the value 1 changes behavior below.
        int hideFlagB = hideFlag != null && !hideFlag.isEmpty() ? PbSTD.StringToInt(hideFlag) : 0;
        int langFlagB = langFlag != null && !langFlag.isEmpty() ? PbSTD.StringToInt(langFlag) : 0;
        // 处理加删自选底部菜单
        if (hideFlagB == 1) {
            bottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            addSelfButton.setVisibility(View.VISIBLE);
            tradeButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(this);
            sellButton.setOnClickListener(this);
            addSelfButton.setOnClickListener(this);
            tradeButton.setOnClickListener(this);
            initBottomMenu();
        }
        //马来隐藏买卖入口
        if (PbGlobalData.getInstance().isMGL()) {
            buyButton.setVisibility(View.INVISIBLE);
            sellButton.setVisibility(View.INVISIBLE);
        }

        // langflag 1 is read after the buttons are set up, but before the trend view is built, so
        // initTrendLine already sees the cleared landscapeSwitchEnabled.
        if (langFlagB == 1) {
            landscapeSwitchEnabled = false;
        }
    }

    /**
     * Sets the add/remove button icon from the current self-stock membership and, only in the
     * multi-entry case, builds the bottom menu window from the three parallel arrays.
     */
    private void initBottomMenu() {

        menuCount = menuIds.length;
        if (menuCount == 1 && menuTexts[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isInSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    isInSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isInSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    isInSelfStock = true;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                } else {
                    isInSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                }
            } else {
                isInSelfStock = false;
                addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
            }

            // The loop stops at the shorter of menuTexts and menuIds; each item uses the shared
            // selector background and the icon at the same index.
            bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(menuTexts.length);
            for (int i = 0; i < menuTexts.length; i++) {
                if (i >= menuIds.length) {
                    break;
                }
                PbDetailBottomMenuItem menuItem = new PbDetailBottomMenuItem();
                menuItem.menuText = menuTexts[i];
                menuItem.menuId = menuIds[i];
                menuItem.menuBGId = R.drawable.pb_detail_bottom_menu_selector;
                menuItem.menuLeftIconId = menuIcons[i];
                menuItem.menuTextColor = mActivity.getResources().getColor(R.color.pb_color18);
                menuItem.menuTextSize = PbViewTools.px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_7));
                bottomMenuItems.add(menuItem);
            }

            bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, bottomMenuItems);
            bottomMenuWindow.setMenuClickCallback(this);
        }
    }

    /**
     * Shows the bottom bar and the add/remove button, then leaves the trade buttons to
     * updateTradeButtons when isHYSupportTrade allows trading, otherwise hides all three.
     */
    public void isNeedShowFastTrade() {
        if (null == stockRecord) {
            return;
        }
        boolean needToShow = PbGlobalData.getInstance().isHYSupportTrade(stockRecord.MarketID,
                stockRecord.GroupFlag,
                stockRecord.ContractID, stockRecord.ExchContractID);
        bottomLayout.setVisibility(View.VISIBLE);
        addSelfButton.setVisibility(View.VISIBLE);
        if (needToShow) {
            updateTradeButtons(mCurrentPage);
        } else {
            tradeButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the header views; with isMGL() the open-interest label, its value and tvPositionValue
     * are made invisible but still take their space.
     */
    private void findPriceViews() {
        middlePriceLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        tvNowPrice = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        tvChange = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        tvChangePercent = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);
        tvHighLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        tvLowLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        tvOpenLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        tvSellPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        tvBuyPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        tvVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        tvOpenInterestLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
        expandImage = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
        expandImage.setOnClickListener(this);

        tvHighValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        tvLowValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        tvOpenValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        tvSellPriceValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        tvSellVolume = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        tvBuyPriceValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        tvBuyVolume = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        tvVolumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        tvOpenInterestValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        tvPositionValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);
        if (PbGlobalData.getInstance().isMGL()) {
            tvOpenInterestLabel.setVisibility(View.INVISIBLE);
            tvOpenInterestValue.setVisibility(View.INVISIBLE);
            tvPositionValue.setVisibility(View.INVISIBLE);
        } else {
            tvOpenInterestLabel.setVisibility(View.VISIBLE);
            tvOpenInterestValue.setVisibility(View.VISIBLE);
            tvPositionValue.setVisibility(View.VISIBLE);
        }

        expandLayout = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        tvInnerVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        tvOuterVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        tvTotalVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        tvCurrentVolumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        tvHoldLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        tvPositionLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);
        tvInnerVolumeValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        tvOuterVolumeValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        tvTotalVolumeValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        tvCurrentVolumeValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        tvHoldValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        tvPositionDiffValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
    }

    /**
     * Every text comes from PbViewTools.getStringByFieldID with a numeric field id, and the
     * background and label colors come from statusBarEngine keyed on the record and field 5.
     */
    private void fillPriceTexts() {

        middlePriceLayout.setBackgroundColor(statusBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));
        expandLayout.setBackgroundColor(statusBarEngine.getColorByFieldBcgXiaLa(stockRecord, 5));

        tvNowPrice.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        tvChange.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        tvChangePercent.setText(PbViewTools.getStringByFieldID(stockRecord, 24));

        tvHighValue.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        tvLowValue.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
        tvOpenValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
        tvSellPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        tvSellVolume.setText(PbViewTools.getStringByFieldID(stockRecord, 61));
        tvBuyPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        tvBuyVolume.setText(PbViewTools.getStringByFieldID(stockRecord, 60));
        tvVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        tvOpenInterestValue.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        tvPositionValue.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
        // The label and value beside tvOpenInterestLabel depend on the page: on the stock page the
        // value written just above is replaced with field 6.
        if (mCurrentPage == VIEW_QHXIANHUO) {
            tvOpenInterestLabel.setText(R.string.IDS_XH_DingHuoLiang);
            tvOpenInterestValue.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        } else {
            tvOpenInterestLabel.setText(R.string.IDS_XH_CHENGJIAO);
            tvOpenInterestValue.setText(PbViewTools.getStringByFieldID(stockRecord,
                    6));
        }

        // Runs on every header refresh, so the visibility of the trade buttons follows each new
        // quote.
        updateTradeButtons(mCurrentPage);

        tvHighLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvLowLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvOpenLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvSellPriceLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvBuyPriceLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvVolumeLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        tvOpenInterestLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord, 5));

        tvInnerVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
        tvOuterVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
        tvTotalVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
        tvCurrentVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 8));
        tvHoldValue.setText(PbViewTools.getStringByFieldID(stockRecord, 305));
        tvPositionDiffValue.setText(PbViewTools.getStringByFieldID(stockRecord, 306));
        // 展开的画面字段。
        tvInnerVolumeLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));
        tvOuterVolumeLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));
        tvTotalVolumeLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));
        tvCurrentVolumeLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));
        tvHoldLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));
        tvPositionLabel.setTextColor(statusBarEngine.getColorByFieldBcgFontName(stockRecord,
                5));

        // The cast requires the host activity to be a PbMarketDetailActivity; the subtitle there
        // follows each refresh.
        if (getActivity() != null) {
            PbMarketDetailActivity subTitleAcitity = (PbMarketDetailActivity) getActivity();
            subTitleAcitity.updateSubTile(stockRecord);
        }
    }

    /**
     * 初始化分时，K线Parent
     */
    private void findTrendViews() {
        // Finds the chart tabs and the chart frame; the frame is made clickable and focusable so
        // its touch listener keeps receiving the whole gesture.
        qhDetailLayout = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsLayout = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsLayout.setVisibility(View.VISIBLE);
        middlePriceLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        fenshiLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        radioFenshi = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        radioFiveDay = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        radioDayKline = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        radioWeekKline = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        radioMonthKline = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        radioOneMinuteKline = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        radioOneMinuteKline.setOnClickListener(this);

        trendKlineFrame = (FrameLayout) rootView
                .findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);
        initTrendLine();

    }

    /**
     * Fill trendLineView与klineView
     */
    private void initTrendLine() {
        // default trend view
        trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        // Both listeners are set before the first trend view exists; setScrollListener also
        // measures the header height that controls the subtitle switch.
        setLayoutListener();
        setScrollListener();
        trendLineView = new PbTrendLineView(mActivity, true, false, false, true);
        trendLineView.layoutTrendText.setVisibility(View.GONE);
        // Same five-level rule as updateView: the trend view's side panels are hidden when
        // sellPrice[1] is 0.
        if (stockRecord.HQRecord.sellPrice[1] == 0) {
            trendLineView.goneFive();
            trendLineView.goneDetail();
            trendLineView.setHightWidth();
        } else {
            trendLineView.setADD();
            trendLineView.setWuDangNum(stockRecord);// 更新数据到五档，详情
        }
        if (trendLineView.mIb_screenSwitch != null) {
            trendLineView.mIb_screenSwitch.setOnClickListener(this);
        }
        if (!landscapeSwitchEnabled) {
            trendLineView.disableLandscapeSwitch();
        }
        trendLineView.updateData(stockRecord, null);
        trendKlineFlipper.addView(trendLineView);
    }

    /**
     * The flipper holds one chart at a time: the new view is added, shown and the old one at index
     * 0 removed. Asking for the type already shown changes nothing, including currentChartType.
     */
    private void switchChartView(int viewType, View newView) {
        if (viewType == currentChartType) {
            return;
        }
        trendKlineFlipper.addView(newView);
        currentChartType = viewType;
        trendKlineFlipper.showNext();
        trendKlineFlipper.removeViewAt(0);
    }

    /**
     * 添加scrollView监听事件
     */
    private void setScrollListener() {
        // measure(0, 0) measures with unspecified size, so middleHeight is the header's natural
        // height, taken once when the listener is installed.
        middlePriceLayout.measure(0, 0);
        final int middleHeight = middlePriceLayout.getMeasuredHeight();
        final PbMarketDetailActivity subTitleAcitity = (PbMarketDetailActivity) getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // The hint shows again at the very top and hides on any downward scroll; when
                // landscape switching is off the hint is left as it is.
                if (landscapeSwitchEnabled) {
                    if (y <= 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else if (y - oldy > 0) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }
                // Once the header has scrolled out of view the activity switches to its compact
                // subtitle, and it switches back when the header returns.
                if (y > middleHeight) {
                    subTitleAcitity.changeSubTitle(true, stockRecord);
                } else {
                    subTitleAcitity.changeSubTitle(false, stockRecord);
                }
            }

        });
    }

    /**
     * 添加Layout监听事件
     */
    private void setLayoutListener() {
        // On each layout pass that changes the container height, the chart flipper gets whatever
        // height the other sections leave, counting the bottom bar and hint only while they are
        // visible.
        lastLayoutHeight = qhDetailLayout.getHeight();
        qhDetailLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int newHeight = qhDetailLayout.getHeight();
                if (newHeight != lastLayoutHeight) {
                    lastLayoutHeight = newHeight;
                    ViewGroup.LayoutParams lp = trendKlineFlipper.getLayoutParams();
                    int newsHeight = newsLayout.getHeight();
                    int fenshiHeight = fenshiLayout.getHeight();
                    int bottomHeight = middlePriceLayout.getHeight();
                    int buttomHegiht = bottomLayout.getVisibility() == View.VISIBLE ? bottomLayout
                            .getHeight() : 0;
                    int hintHegiht = hintLayout.getVisibility() == View.VISIBLE ? hintLayout
                            .getHeight() : 0;
                    // Example: a 1800 px container minus news 600, tabs 100, header 300, bottom
                    // bar 120 and hint 80 gives the flipper 600 px.
                    lp.height = lastLayoutHeight - newsHeight - fenshiHeight - bottomHeight
                            - buttomHegiht - hintHegiht;
                    trendKlineFlipper.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * 切换各周期K线，分时
     */
    private void switchChartMode(int period, boolean isKLine) {

        // Each case creates its chart view on first use, prepares it and sends the queries for its
        // period; isKLine true means the flipper must swap views, false means the view already
        // shown is reused.
        switch (period) {
            // Trend and five-day share trendLineView; only the first argument to setParams
            // differs, false here and true for the five-day chart.
            case 2:
                if (trendLineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1] == 0) {
                        trendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    } else {
                        trendLineView = new PbTrendLineView(mActivity, true, false, false, true);
                        trendLineView.setWuDangNum(stockRecord);// 更新数据到五档，详情
                    }
                    if (trendLineView.mIb_screenSwitch != null) {
                        trendLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        trendLineView.disableLandscapeSwitch();
                    }
                }
                trendLineView.setParams(false, false);
                trendLineView.layoutTrendText.setVisibility(View.GONE);
                trendLineView.updateData(stockRecord, null);

                if (isKLine) {
                    switchChartView(period, this.trendLineView);
                }

                // switchChartView sets the type only when it swaps views, so the type is set here
                // too for the case where the view is reused.
                currentChartType = 2;
                requestTrendData();
                requestTickData();
                break;
            case 20:
                if (trendLineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1] == 0) {
                        trendLineView = new PbTrendLineView(mActivity, false, false, false, true);
                    } else {
                        trendLineView = new PbTrendLineView(mActivity, true, false, false, true);
                        trendLineView.setWuDangNum(stockRecord);// 更新数据到五档，详情
                    }
                    if (trendLineView.mIb_screenSwitch != null) {
                        trendLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        trendLineView.disableLandscapeSwitch();
                    }
                }
                trendLineView.setParams(true, false);
                trendLineView.layoutTrendText.setVisibility(View.GONE);
                trendLineView.updateData(stockRecord, null);
                if (isKLine) {
                    switchChartView(period, this.trendLineView);
                }

                currentChartType = 20;
                requestTrendData();
                requestTickData();
                break;

            // Each K-line type hands klineView its own SetCycle code: day 1, week 2, month 3,
            // 1-minute 7, 3-minute 8, 5-minute 4, 15-minute 6, 30-minute 9, 60-minute 5,
            // 120-minute 11, 240-minute 10. getKLineViewCycle and requestOlderKLines branch on
            // these codes.
            case 3:

                if (klineView == null) {

                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                // clearDetailScreen runs before currentChartType is updated, so it sees the
                // previous type; coming from the trend chart (type 2) it clears nothing.
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(1);
                currentChartType = 3;
                // The history period codes are 0 for day, 5 for week, 6 for month, 1 for the 1-
                // and 3-minute types, 2 for the 5-, 15- and 30-minute types and 3 for the 60-,
                // 120- and 240-minute types.
                requestHistoryKLines(0);
                break;

            case 4:
                if (klineView == null) {

                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(2);
                currentChartType = 4;
                requestHistoryKLines(5);
                break;

            case 5:
                if (klineView == null) {

                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(3);
                currentChartType = 5;
                requestHistoryKLines(6);
                break;
            case 6:
                if (klineView == null) {

                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(7);
                currentChartType = 6;
                requestHistoryKLines(1);
                break;
            case 7:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(8);
                currentChartType = 7;
                requestHistoryKLines(1);
                break;
            case 8:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }
                clearDetailScreen();
                klineView.SetCycle(4);
                currentChartType = 8;
                requestHistoryKLines(2);
                break;
            case 9:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(6);
                currentChartType = 9;
                requestHistoryKLines(2);
                break;
            case 10:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(9);
                currentChartType = 10;
                requestHistoryKLines(2);
                break;
            case 11:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(5);
                currentChartType = 11;
                requestHistoryKLines(3);
                break;
            case 12:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(11);
                currentChartType = 12;
                requestHistoryKLines(3);
                break;
            case 13:
                if (klineView == null) {
                    klineView = new PbKLineView(mActivity, true, true);
                    if (klineView.mIb_screenSwitch != null) {
                        klineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                    if (!landscapeSwitchEnabled) {
                        klineView.disableLandascapeSwitch();
                    }
                }
                clearDetailScreen();
                klineView.updateData(stockRecord);

                if (isKLine) {
                    switchChartView(period, this.klineView);
                }

                klineView.SetCycle(10);
                currentChartType = 13;
                requestHistoryKLines(3);
                break;
            default:
                break;
        }

    }

    /**
     * Clearing kLineFlags first means a minute chart will not redraw or accept live quotes until
     * both the history reply and the follow-up trend reply arrive for this request.
     */
    private void requestHistoryKLines(int period) {
        kLineFlags = 0;

        PbJSONObject obj = new PbJSONObject();
        obj.put("5", "0", false);
        obj.put("6", "0", false);
        obj.put("7", "0", false);
        obj.put("8", "0", false);
        // Every field but "9" is "0"; "9" carries PbKLineRecord.KLINE_REQUEST_NUM as the number of
        // bars asked for.
        obj.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        obj.put("10", "0", false);

        String dayKQueryJson = obj.toJSONString();

        if (null != hqModule.mModuleObj) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;

            // 请求K线
            mRequestCode[2] = hqService.HQQueryHistory(serviceModuleId, serviceReserveId,
                    stockRecord.MarketID, stockRecord.ContractID, period, dayKQueryJson);
        }
    }

    /**
     * 明细数据的请求
     */
    private void requestTickData() {
        // Asks for tickCount ticks; the reply is matched through mRequestCode[3].
        if (null == stockRecord) {
            return;
        }
        PbJSONObject subItem = new PbJSONObject();
        subItem.put("4", "-1", false);
        subItem.put("5", PbSTD.IntToString(tickCount),
                false);
        subItem.put("6", "1", false);
        String cjdQueryJson = subItem.getString();

        if (null != hqModule.mModuleObj) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;
            // 请求成交明细
            mRequestCode[3] = hqService.HQQueryTick(serviceModuleId, serviceReserveId,
                    stockRecord.MarketID, stockRecord.ContractID, cjdQueryJson);
        }
    }

    /**
     * 走势图数据请求
     */
    private void requestTrendData() {
        // Asks for today's trend; the reply is matched through mRequestCode[0] and also feeds the
        // minute K-line builders.
        PbJSONObject obj = new PbJSONObject();
        obj.put("4", "0", false);
        obj.put("5", "0", false);

        String trendQueryJson = obj.toJSONString();

        // A NullPointerException while sending is only logged, so the request is skipped and
        // mRequestCode[0] keeps its old value.
        try {
            if (null != hqModule.mModuleObj) {
                PbHQService hqService = (PbHQService) hqModule.mModuleObj;
                // 请求走势图
                mRequestCode[0] = hqService.HQQueryTrend(serviceModuleId, serviceReserveId,
                        stockRecord.MarketID, stockRecord.ContractID, trendQueryJson);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks for the older day dayIndex of the five-day chart, keyed by the quote's nTradeDate;
     * nothing is sent unless the last stored day has records, which ends the chain at the first
     * empty day.
     */
    private void requestFiveDayTrend(int dayIndex) {
        boolean requestFlag = false;
        PbJSONObject obj = new PbJSONObject();
        int dataCount = fiveDayTrendLists.size();
        ArrayList<PbTrendRecord> data;
        if (dataCount > 0 && (data = fiveDayTrendLists.get(dataCount - 1)) != null && data.size() > 0) {
            obj.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate),
                    false);
            obj.put("5", "1", false);
            obj.put("8", PbSTD.IntToString(dayIndex), false);
            requestFlag = true;
        }

        if (requestFlag) {
            String trendQueryJson = obj.toJSONString();

            if (null != hqModule.mModuleObj) {
                PbHQService hqService = (PbHQService) hqModule.mModuleObj;
                // 请求走势图
                mRequestCode[5] = hqService.HQQueryTrend(serviceModuleId, serviceReserveId,
                        stockRecord.MarketID, stockRecord.ContractID, trendQueryJson);
            }
        }

    }

    /**
     * Dispatches every click wired to the fragment by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn) {
            openLandscapeDetail();
        } else if (id == R.id.img_qhxh_detail_xiala) {
            // Toggles the expandable header rows; isMenuCollapsed follows what is shown.
            if (!isMenuCollapsed) {
                expandLayout.setVisibility(View.GONE);
                isMenuCollapsed = true;
            } else {
                expandLayout.setVisibility(View.VISIBLE);
                isMenuCollapsed = false;
            }
        } else if (id == R.id.rb_one_minute_kline) {
            showMoreKLinePopup(radioOneMinuteKline);
        } else if (id == R.id.btn_detail_buttom_buy) { // 买入按钮点击
            // For buy and sell, the H5 trade page and the isMgl() jump take precedence over the
            // supported-contract check.
            if (PbGlobalData.getInstance().isTradeUseH5()) {
                String url = PbGlobalData.getInstance().getTradePageUrl("trade_hq_url");
                PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(url);
                return;
            }

            if (PbGlobalData.getInstance().isMgl()) {
                PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                return;
            }
            if (!checkTradeSupported(stockRecord)) {
                return;
            }
            // Markets that pass isStockCash_GuPiao open the trade page with page id 802701;
            // isStockCash_QH markets open the quick-trade dialog, whose dismissal calls onDismiss,
            // and then renew the subscription.
            if (PbDataTools.isStockCash_GuPiao(stockRecord.MarketID)) {
                PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802701);
            } else if (PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, mPagerId);
                refreshMonitorPage();
            }
        } else if (id == R.id.btn_detail_buttom_sell) { // 卖出按钮点击
            if (PbGlobalData.getInstance().isTradeUseH5()) {
                String url = PbGlobalData.getInstance().getTradePageUrl("trade_hq_url");
                PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(url);
                return;
            }

            if (PbGlobalData.getInstance().isMgl()) {
                PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                return;
            }
            if (!checkTradeSupported(stockRecord)) {
                return;
            }
            if (PbDataTools.isStockCash_GuPiao(stockRecord.MarketID)) {
                PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802701);
            } else if (PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(false, stockRecord, mPagerId);
                refreshMonitorPage();
            }
        } else if (id == R.id.btn_detail_buttom_trade) { // 交易按钮点击

            // The trade button checks the supported list first, unlike buy and sell, so an
            // unsupported contract gets the dialog even when H5 trading is on.
            if (!checkTradeSupported(stockRecord)) {
                return;
            }

            if (PbGlobalData.getInstance().isTradeUseH5()) {
                String url = PbGlobalData.getInstance().getTradePageUrl("trade_hq_url");
                PbFirstMainActivity.getInstance().jumpToUrlPageWithNavibar(url);
                return;
            }
            if (PbGlobalData.getInstance().isMgl()) {
                PbFirstMainActivity.getInstance().jumpToTradeInfoPage();
                return;
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802701);

        } else if (id == R.id.btn_detail_buttom_add_zixuan) { // 自选按钮点击
            // In the single-entry case a tap removes the contract at once; otherwise it opens the
            // bottom menu, whose id 100 runs the same removal.
            if (isInSelfStock) {
                if (menuCount == 1 && menuTexts[0].equals("删自选")) {
                    int delPos = -1;
                    int selfCount = PbSelfStockManager.getInstance().getSelfStockNum();
                    // Finds the contract's index by exact ContractID and MarketID; delPos stays -1
                    // when it is not found.
                    for (int i = 0; i < selfCount; i++) {
                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (stockRecord.ContractID.equals(info.ContractID)
                                && stockRecord.MarketID == info.MarketID) {
                            delPos = i;
                            break;
                        }
                    }

                    PbCodeInfo removeItem = PbSelfStockManager.getInstance().getSelfStockByIndex(delPos);
                    String vid = "3";
                    int re = PbSelfStockManager.getInstance().delSelfStock(serviceModuleId,
                            serviceReserveId, vid, removeItem);// 删自选
                    // A negative result from delSelfStock leaves the state and icon unchanged.
                    if (re < 0) {
                        return;
                    }
                    isInSelfStock = false;
                    addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.pb_detail_add_self));
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                } else {
                    showBottomMenu(addSelfButton);
                }

            } else {
                // Adds a one-item list built from the record; the toasts map result 0 or more to
                // success, -1 to already present and -2 to the list limit.
                PbCodeInfo stockBaseInfo = new PbCodeInfo(stockRecord.MarketID,
                        stockRecord.ContractID, stockRecord.GroupOffset,
                        stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> items = new ArrayList<PbCodeInfo>(1);
                items.add(stockBaseInfo);
                int re = PbSelfStockManager.getInstance().addSelfStock(serviceModuleId,
                        serviceReserveId, "3", items);// 添加自选
                if (re >= 0) {
                    isInSelfStock = true;
                    if (menuCount == 1 && menuTexts[0].equals("删自选")) {
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.pb_detail_button_delete_btn));
                    } else {
                        addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.pb_detail_bottom_more));
                    }
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (re == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (re == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 进入横屏行情页
     */
    private void openLandscapeDetail() {
        // Passes market, code, group flag and current chart type; request code 1 is what
        // onActivityResult checks when the landscape page returns.
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", currentChartType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * A contract is supported when getSpotHY() holds an entry with the same MarketID and a
     * ContractID equal ignoring case; otherwise an alert is shown and false returned.
     */
    private boolean checkTradeSupported(PbStockRecord stockRecord) {
        ArrayList<PbCodeInfo> supportedList = PbGlobalData.getInstance().getSpotHY();
        boolean support = false;
        for (int i = 0; i < supportedList.size(); i++) {
            PbCodeInfo stockInfo = supportedList.get(i);
            if (stockInfo.MarketID == stockRecord.MarketID && stockInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                support = true;
                break;
            }
        }
        if (!support) {
            new PbAlertDialog(mActivity).builder().
                    setTitle("提示").setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
        return support;
    }


    /**
     * Builds the window on first use, then places it above the anchor: x is the anchor's left edge
     * and y its top minus the window height.
     */
    private void showBottomMenu(View anchor) {
        if (bottomMenuWindow == null) {
            bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity, bottomMenuItems);
            bottomMenuWindow.setMenuClickCallback(this);
        }
        bottomMenuWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        anchor.getLocationOnScreen(location);
        int y = location[1] - bottomMenuWindow.getHeight();
        bottomMenuWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * The window closes before the action runs; id 100 deletes from the self-stock list in the
     * same way as onClick, and the other ids do nothing.
     */
    @Override
    public void onBottomMenuItemClick(int menuId) {
        if (bottomMenuWindow != null && bottomMenuWindow.isShowing())
            bottomMenuWindow.dismiss();
        switch (menuId) {
            case 100: // 删自选
                int delPos = -1;
                int selfCount = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < selfCount; i++) {
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (stockRecord.ContractID.equals(info.ContractID)
                            && stockRecord.MarketID == info.MarketID) {
                        delPos = i;
                        break;
                    }
                }

                PbCodeInfo removeItem = PbSelfStockManager.getInstance().getSelfStockByIndex(delPos);
                String vid = "3";
                int re = PbSelfStockManager.getInstance().delSelfStock(serviceModuleId,
                        serviceReserveId, vid, removeItem);// 删自选
                if (re < 0) {
                    break;
                }
                isInSelfStock = false;
                addSelfButton.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.pb_detail_add_self));
                Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                break;
            case 101:// 其它菜单
                break;

            default:
                break;
        }
    }

    /**
     * 显示更多K线的选择弹出菜单
     */
    private void showMoreKLinePopup(View view) {
        // A new popup and adapter are made on every tap, showing periodLabels; the chosen row
        // reaches popWindowCallback.
        moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        klinePopAdapter = new PbKLinePopWindowAdapter(mActivity, periodLabels);
        moreKLinePopWindow.setContent(klinePopAdapter);
        moreKLinePopWindow.setPopWindowCallback(popWindowCallback);
    }

    /**
     * 切换各周期K线，分时
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Trend and five-day share one view, so moving between them passes isKLine false; day,
        // week and month swap views only when coming from either trend chart. The minute button
        // text goes back to "分钟" on each of these tabs.
        if (checkedId == R.id.rb_fenshi)// 切换到分时线
        {
            radioOneMinuteKline.setText("分钟");
            if (currentChartType != 20) {
                switchChartMode(2, true);
            } else {
                switchChartMode(2, false);
            }
        } else if (checkedId == R.id.rb_fiveday)// 切换到五日分时线
        {
            radioOneMinuteKline.setText("分钟");
            if (currentChartType != 2) {
                switchChartMode(20, true);
            } else {
                switchChartMode(20, false);
            }
        } else if (checkedId == R.id.rb_ri_kline)// 切换到日K线
        {
            radioOneMinuteKline.setText("分钟");
            if (currentChartType == 2
                    || currentChartType == 20) {
                switchChartMode(3, true);
            } else {
                switchChartMode(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline)// 切换到周K线
        {
            radioOneMinuteKline.setText("分钟");
            if (currentChartType == 2
                    || currentChartType == 20) {
                switchChartMode(4, true);
            } else {
                switchChartMode(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline)// 切换到月K线
        {
            radioOneMinuteKline.setText("分钟");
            if (currentChartType == 2
                    || currentChartType == 20) {
                switchChartMode(5, true);
            } else {
                switchChartMode(5, false);
            }
        } else if (checkedId == R.id.rb_gg_mingxi) {
            // Bottom tabs map to page 0 goldMxView, 1 xhPanKouView, 2 newsView and 3 the
            // f10WebView page.
            switchBottomPage(0, true);
        } else if (checkedId == R.id.rb_gg_xinwen) {
            switchBottomPage(2, true);
        } else if (checkedId == R.id.rb_gg_ziliao) {
            switchBottomPage(3, true);
        } else if (checkedId == R.id.rb_gg_pankou) {
            switchBottomPage(1, true);
        }

    }

    /**
     * Pages 0 to 2 act only when mViewSwitcherIndex changes: they swap the view into
     * detailFlipper, hide the web page and load fresh data; page 3 reloads its web page every
     * time.
     */
    private void switchBottomPage(int pageIndex, boolean isNeedUpdate) {

        switch (pageIndex) {
            case 0:
                // goldMxView is set to the list mode of mCurrentPage before it is shown, then new
                // ticks are requested to fill it.
                if (mViewSwitcherIndex != pageIndex) {
                    mViewSwitcherIndex = pageIndex;
                    if (goldMxView == null) {
                        goldMxView = new PbGoldMxView(mActivity, true, true, true);
                    }
                    if (mCurrentPage == VIEW_QHXIANHUO) {
                        goldMxView.linearMx(true);
                        goldMxView.linearXhzc(true);
                    } else {
                        goldMxView.linearMx(false);
                    }
                    if (isNeedUpdate) {
                        showBottomView(pageIndex, goldMxView);
                    }
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!detailFlipper.isShown()) {
                        detailFlipper.setVisibility(View.VISIBLE);
                    }
                    requestTickData();

                }
                break;
            case 1:// 报价
                if (mViewSwitcherIndex != pageIndex) {
                    mViewSwitcherIndex = pageIndex;
                    if (xhPanKouView == null) {
                        xhPanKouView = new PbXhPanKouView(mActivity, true);
                    }

                    if (isNeedUpdate) {
                        showBottomView(pageIndex, xhPanKouView);
                    }
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }

                    if (!detailFlipper.isShown()) {
                        detailFlipper.setVisibility(View.VISIBLE);
                    }
                    // xhPanKouView is filled from the current record at once; later quotes update
                    // it through message 1002.
                    xhPanKouView.updateData(stockRecord, null);// 盘口更新
                }
                break;
            case 2:// 资讯
                if (mViewSwitcherIndex != pageIndex) {
                    mViewSwitcherIndex = pageIndex;
                    if (newsView == null) {
                        newsView = new PbQhDetailNewsView(mActivity);
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int position, long arg3) {
                                Intent intent = new Intent();
                                String newsID = newsList.get(position).NewsID;
                                String code = stockRecord.ContractID;
                                short market = stockRecord.MarketID;
                                intent.putExtra("news_id", newsID);
                                intent.putExtra("typeid", newsList.get(position).Type);
                                intent.putExtra("news_code", code);
                                intent.putExtra("news_market", market);
                                intent.setClass(mActivity, PbNewsDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                    if (isNeedUpdate) {
                        showBottomView(pageIndex, newsView);
                    }
                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!detailFlipper.isShown()) {
                        detailFlipper.setVisibility(View.VISIBLE);
                    }
                    // loadNewsList fills newsList asynchronously and posts REFRESH_UI;
                    // filterNewsByType(0) returns without work while newsFilterType is already 0.
                    loadNewsList();
                    filterNewsByType(0);
                }
                break;
            case 3:// 资料
                if (mViewSwitcherIndex != pageIndex) {
                    mViewSwitcherIndex = pageIndex;
                }

                detailFlipper.setVisibility(View.GONE);
                // The WebView is found and configured once, with JavaScript and DOM storage on and
                // every link kept inside it by WebViewCliented.
                if (f10WebView == null) {
                    f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
                    if (f10WebViewClient == null) {
                        f10WebViewClient = new WebViewCliented();
                    }
                    f10WebView.setWebViewClient(f10WebViewClient);
                    f10WebView.setVisibility(View.VISIBLE);
                    f10WebView.getSettings().setJavaScriptEnabled(true);
                    f10WebView.getSettings().setDomStorageEnabled(true);// 可以储存
                }
                f10WebView.setVisibility(View.VISIBLE);
                if (detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.GONE);
                }
                String code = stockRecord.ContractID;
                if (TextUtils.isEmpty(code)) {
                    break;
                }
                // Only the first four characters of the code go into the address; for a code
                // "ABCD123" the page becomes MarketCode + "/ABCD.html".
                if (code.length() > 4) {
                    code = code.substring(0, 4);
                }
                f10WebView.loadUrl(FTENURL + stockRecord.MarketCode + "/" + code + ".html");
                break;
            default:
                break;
        }
    }

    /**
     * Same one-child swap as switchChartView, for detailFlipper; a request for the page already
     * shown does nothing.
     */
    private void showBottomView(int viewType, View newView) {
        if (viewType == bottomViewType) {
            return;
        }
        detailFlipper.addView(newView);
        bottomViewType = viewType;
        detailFlipper.showNext();
        detailFlipper.removeViewAt(0);
    }

    /**
     * 构建一分钟K线图
     */
    private void buildOneMinuteKLines() {
        // Turns each merged trend record after index 0 into one bar appended to dayKLines; nothing
        // is added when the last history bar already reaches today's first trend time.
        int trendCount = trendRecordsMerged.size();

        if (trendCount > 0) {
            int kLineCount = dayKLines.size();
            // K-line times are trend times multiplied by 100, so trend time 930 is compared as
            // 93000; a later date, or the same date at or past that time, means history already
            // covers today.
            if (kLineCount > 0) {
                PbTrendRecord firstTrendRecord = trendRecordsMerged.get(0);
                PbKLineRecord kRecord = dayKLines.get(kLineCount - 1);

                if (kRecord.date > firstTrendRecord.date) {
                    return;
                } else if (kRecord.date == firstTrendRecord.date
                        && kRecord.time >= firstTrendRecord.time * 100) {
                    return;
                }
            }
            appendedCount = 0;
            // Starts at index 1 because element 1 of trendRecordsMerged already includes element
            // 0.
            for (int i = 1; i < trendCount; i++) {
                PbTrendRecord trendRecord = trendRecordsMerged.get(i);

                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecord.open;
                kRecord.date = trendRecord.date;
                kRecord.time = trendRecord.time * 100;
                kRecord.high = trendRecord.high;
                kRecord.low = trendRecord.low;
                kRecord.close = trendRecord.now;
                kRecord.ccl = trendRecord.ccl;
                kRecord.volume = (long) trendRecord.volume;
                kRecord.amount = (long) trendRecord.amount;

                // Records with no positive low are skipped; when the list is full the oldest bar
                // is dropped to make room.
                if (kRecord.low > 0) {
                    if (dayKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kRecord);
                    appendedCount++;
                }

            }
        }
    }

    /**
     * 构建5分钟K线图
     */
    private void buildFiveMinKLines() {
        // Groups the merged records after index 0 into 5-record bars. Example: 13 records give 12
        // usable ones, so fullBarCount 2 (records 1-5 and 6-10) and leftoverCount 2 (records 11
        // and 12).
        int trendCount = trendRecordsMerged.size();
        if (trendCount > 0) {
            int kLineCount = dayKLines.size();
            if (kLineCount > 0) {
                PbTrendRecord firstTrendRecord = trendRecordsMerged.get(0);
                PbKLineRecord kRecord = dayKLines.get(kLineCount - 1);

                if (kRecord.date > firstTrendRecord.date) {
                    return;
                } else if (kRecord.date == firstTrendRecord.date
                        && kRecord.time >= firstTrendRecord.time * 100) {
                    return;
                }
            }
            appendedCount = 0;
            int fullBarCount = (trendCount - 1) / 5;
            int leftoverCount = (trendCount - 1) % 5;

            for (int i = 0; i < fullBarCount; i++) {
                PbKLineRecord kRecord = new PbKLineRecord();
                // A full bar's open starts from its first record; its date and time come from the
                // fifth, and the first record's close, ccl, volume, amount and low seed the
                // running values.
                kRecord.open = trendRecordsMerged.get(1 + i * 5).open;
                kRecord.date = trendRecordsMerged.get(5 + i * 5).date;
                kRecord.time = trendRecordsMerged.get(5 + i * 5).time * 100;
                kRecord.high = trendRecordsMerged.get(1 + i * 5).high;
                kRecord.close = trendRecordsMerged.get(1 + i * 5).now;
                kRecord.ccl = trendRecordsMerged.get(1 + i * 5).ccl;
                kRecord.volume = (long) trendRecordsMerged.get(1 + i * 5).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + i * 5).amount;
                kRecord.low = trendRecordsMerged.get(1 + i * 5).low;

                // Later records replace close and ccl only when positive, always add volume and
                // amount, raise the high, and lower the low only with positive lows, where a zero
                // low takes the first positive value.
                for (int j = 1; j < 5; j++) {
                    if (trendRecordsMerged.get(1 + i * 5 + j).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + i * 5 + j).now;
                    }
                    if (trendRecordsMerged.get(1 + i * 5 + j).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + i * 5 + j).ccl;
                    }
                    kRecord.volume += (long) trendRecordsMerged.get(1 + i * 5 + j).volume;
                    kRecord.amount += (long) trendRecordsMerged.get(1 + i * 5 + j).amount;
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged.get(1 + i * 5 + j).high);
                    if (trendRecordsMerged.get(1 + i * 5 + j).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + i * 5 + j).low
                                : Math.min(kRecord.low, trendRecordsMerged.get(1 + i * 5 + j).low);
                    }
                }

                if (kRecord.low > 0) {
                    if (dayKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kRecord);
                    appendedCount++;
                }
            }

            // The leftover bar for a partial period is stamped with the time of the period's end,
            // PointToTime((fullBarCount + 1) * 5); in the example, point 15 even though only 12
            // minutes exist.
            if (leftoverCount > 0) {
                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecordsMerged.get(1 + fullBarCount * 5).open;
                kRecord.date = trendRecordsMerged.get(trendCount - 1).date;
                kRecord.time = (stockRecord != null) ? PbKDateTools.PointToTime((fullBarCount + 1) * 5, stockRecord) * 100
                        : trendRecordsMerged.get(trendCount - 1).time * 100;
                kRecord.close = trendRecordsMerged.get(1 + fullBarCount * 5).now;
                kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * 5).ccl;
                kRecord.high = trendRecordsMerged.get(1 + fullBarCount * 5).high;
                if (trendRecordsMerged.get(1 + fullBarCount * 5).low > 0) {
                    kRecord.low = trendRecordsMerged.get(1 + fullBarCount * 5).low;
                }
                kRecord.volume = (long) trendRecordsMerged.get(1 + fullBarCount * 5).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + fullBarCount * 5).amount;

                for (int i = 1; i < leftoverCount; i++) {
                    if (trendRecordsMerged.get(1 + fullBarCount * 5 + i).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + fullBarCount * 5 + i).now;
                    }
                    if (trendRecordsMerged.get(1 + fullBarCount * 5 + i).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * 5 + i).ccl;
                    }
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged
                            .get(1 + fullBarCount * 5 + i).high);
                    if (trendRecordsMerged.get(1 + fullBarCount * 5 + i).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + fullBarCount * 5 + i).low
                                : Math.min(kRecord.low, trendRecordsMerged.get(1 + fullBarCount * 5 + i).low);
                    }
                    kRecord.volume = (long) (kRecord.volume + trendRecordsMerged.get(1 + fullBarCount * 5 + i).volume);
                    kRecord.amount = (long) (kRecord.amount + trendRecordsMerged.get(1 + fullBarCount * 5 + i).amount);
                }

                if (kRecord.low > 0) {
                    if (dayKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kRecord);
                    appendedCount++;
                }
            }
        }
    }

    /**
     * 构建每小时k线数据
     */
    private void buildHourKLines() {
        // Same scheme as buildFiveMinKLines with 60-record groups. Example: 150 merged records
        // give 149 usable ones, so two full hourly bars and a partial bar of 29 records stamped at
        // point 180.
        int trendCount = trendRecordsMerged.size();
        if (trendCount > 0) {
            int kLineCount = dayKLines.size();
            if (kLineCount > 0) {
                PbTrendRecord firstTrendRecord = trendRecordsMerged.get(0);
                PbKLineRecord kRecord = dayKLines.get(kLineCount - 1);

                if (kRecord.date > firstTrendRecord.date) {
                    return;
                } else if ((kRecord.date == firstTrendRecord.date)
                        && (kRecord.time >= firstTrendRecord.time * 100)) {
                    return;
                }
            }

            int fullBarCount = (trendCount - 1) / 60;
            int leftoverCount = (trendCount - 1) % 60;

            appendedCount = 0;
            for (int i = 0; i < fullBarCount; i++) {
                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecordsMerged.get(1 + i * 60).open;
                kRecord.date = trendRecordsMerged.get(60 + i * 60).date;
                kRecord.time = trendRecordsMerged.get(60 + i * 60).time * 100;
                kRecord.high = trendRecordsMerged.get(1 + i * 60).high;
                kRecord.close = trendRecordsMerged.get(1 + i * 60).now;
                kRecord.ccl = trendRecordsMerged.get(1 + i * 60).ccl;
                kRecord.volume = (long) trendRecordsMerged.get(1 + i * 60).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + i * 60).amount;
                kRecord.low = trendRecordsMerged.get(1 + i * 60).low;

                for (int j = 1; j < 60; j++) {
                    if (trendRecordsMerged.get(1 + i * 60 + j).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + i * 60 + j).now;
                    }
                    if (trendRecordsMerged.get(1 + i * 60 + j).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + i * 60 + j).ccl;
                    }
                    kRecord.volume += (long) trendRecordsMerged.get(1 + i * 60 + j).volume;
                    kRecord.amount += (long) trendRecordsMerged.get(1 + i * 60 + j).amount;
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged.get(1 + i * 60 + j).high);
                    if (trendRecordsMerged.get(1 + i * 60 + j).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + i * 60 + j).low
                                : Math.min(kRecord.low, trendRecordsMerged.get(1 + i * 60 + j).low);
                    }

                }

                if (kRecord.low > 0) {
                    if (dayKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kRecord);
                    appendedCount++;
                }

            }

            if (leftoverCount > 0) {
                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecordsMerged.get(1 + fullBarCount * 60).open;
                kRecord.date = trendRecordsMerged.get(trendCount - 1).date;
                kRecord.time = (stockRecord != null) ? PbKDateTools.PointToTime((fullBarCount + 1) * 60, stockRecord) * 100
                        : trendRecordsMerged.get(trendCount - 1).time * 100;
                kRecord.close = trendRecordsMerged.get(1 + fullBarCount * 60).now;
                kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * 60).ccl;
                kRecord.high = trendRecordsMerged.get(1 + fullBarCount * 60).high;
                if (trendRecordsMerged.get(1 + fullBarCount * 60).low > 0) {
                    kRecord.low = trendRecordsMerged.get(1 + fullBarCount * 60).low;
                }
                kRecord.volume = (long) trendRecordsMerged.get(1 + fullBarCount * 60).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + fullBarCount * 60).amount;

                for (int i = 1; i < leftoverCount; i++) {
                    if (trendRecordsMerged.get(1 + fullBarCount * 60 + i).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + fullBarCount * 60 + i).now;
                    }
                    if (trendRecordsMerged.get(1 + fullBarCount * 60 + i).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * 60 + i).ccl;
                    }
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged
                            .get(1 + fullBarCount * 60 + i).high);
                    if (trendRecordsMerged.get(1 + fullBarCount * 60 + i).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + fullBarCount * 60 + i).low
                                : Math.min(kRecord.low, trendRecordsMerged.get(1 + fullBarCount * 60 + i).low);
                    }
                    kRecord.volume = (long) (kRecord.volume + trendRecordsMerged.get(1 + fullBarCount * 60 + i).volume);
                    kRecord.amount = (long) (kRecord.amount + trendRecordsMerged.get(1 + fullBarCount * 60 + i).amount);
                }

                if (kRecord.low > 0) {
                    if (dayKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kRecord);
                    appendedCount++;
                }
            }

        }
    }

    /**
     * 把1分钟线数据扩展成K分钟线
     */
    private void buildCycleKLines(int cycle) {
        // Same grouping as the 5-minute builder for any cycle, but it rebuilds tempKLines from
        // scratch and does not compare against history; mergeMinKLines decides whether these bars
        // are used. Example: 38 records with cycle 15 give bars for records 1-15 and 16-30 plus a
        // partial one for 31-37.
        int trendCount = trendRecordsMerged.size();

        tempKLines.clear();
        if (trendCount > 0) {
            int fullBarCount = (trendCount - 1) / cycle;
            int leftoverCount = (trendCount - 1) % cycle;
            appendedCount = 0;
            for (int i = 0; i < fullBarCount; i++) {
                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecordsMerged.get(1 + i * cycle).open;
                kRecord.date = trendRecordsMerged.get(cycle + i * cycle).date;
                kRecord.time = trendRecordsMerged.get(cycle + i * cycle).time * 100;
                kRecord.high = trendRecordsMerged.get(1 + i * cycle).high;
                kRecord.close = trendRecordsMerged.get(1 + i * cycle).now;
                kRecord.ccl = trendRecordsMerged.get(1 + i * cycle).ccl;
                kRecord.volume = (long) trendRecordsMerged.get(1 + i * cycle).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + i * cycle).amount;
                kRecord.low = trendRecordsMerged.get(1 + i * cycle).low;

                for (int j = 1; j < cycle; j++) {
                    if (trendRecordsMerged.get(1 + i * cycle + j).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + i * cycle + j).now;
                    }
                    if (trendRecordsMerged.get(1 + i * cycle + j).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + i * cycle + j).ccl;
                    }
                    kRecord.volume += (long) trendRecordsMerged.get(1 + i * cycle + j).volume;
                    kRecord.amount += (long) trendRecordsMerged.get(1 + i * cycle + j).amount;
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged.get(1 + i * cycle + j).high);
                    if (trendRecordsMerged.get(1 + i * cycle + j).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + i * cycle + j).low
                                : Math.min(kRecord.low, trendRecordsMerged.get(1 + i * cycle + j).low);
                    }
                }

                if (kRecord.low > 0) {
                    if (tempKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        tempKLines.remove(0);
                    }
                    tempKLines.add(kRecord);
                    appendedCount++;
                }
            }

            if (leftoverCount > 0) {
                PbKLineRecord kRecord = new PbKLineRecord();
                kRecord.open = trendRecordsMerged.get(1 + fullBarCount * cycle).open;
                kRecord.date = trendRecordsMerged.get(trendCount - 1).date;
                kRecord.time = (stockRecord != null) ? PbKDateTools.PointToTime((fullBarCount + 1) * cycle, stockRecord) * 100
                        : trendRecordsMerged.get(trendCount - 1).time * 100;
                kRecord.close = trendRecordsMerged.get(1 + fullBarCount * cycle).now;
                kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * cycle).ccl;
                kRecord.high = trendRecordsMerged.get(1 + fullBarCount * cycle).high;
                if (trendRecordsMerged.get(1 + fullBarCount * cycle).low > 0) {
                    kRecord.low = trendRecordsMerged.get(1 + fullBarCount * cycle).low;
                }
                kRecord.volume = (long) trendRecordsMerged.get(1 + fullBarCount * cycle).volume;
                kRecord.amount = (long) trendRecordsMerged.get(1 + fullBarCount * cycle).amount;

                for (int i = 1; i < leftoverCount; i++) {
                    if (trendRecordsMerged.get(1 + fullBarCount * cycle + i).now > 0) {
                        kRecord.close = trendRecordsMerged.get(1 + fullBarCount * cycle + i).now;
                    }
                    if (trendRecordsMerged.get(1 + fullBarCount * cycle + i).ccl > 0) {
                        kRecord.ccl = trendRecordsMerged.get(1 + fullBarCount * cycle + i).ccl;
                    }
                    kRecord.high = Math.max(kRecord.high, trendRecordsMerged
                            .get(1 + fullBarCount * cycle + i).high);
                    if (trendRecordsMerged.get(1 + fullBarCount * cycle + i).low > 0) {
                        kRecord.low = (kRecord.low == 0) ? trendRecordsMerged.get(1 + fullBarCount
                                        * cycle + i).low : Math.min(kRecord.low, trendRecordsMerged.get(1
                                + fullBarCount * cycle + i).low);
                    }
                    kRecord.volume = (long) (kRecord.volume + trendRecordsMerged.get(1 + fullBarCount * cycle + i).volume);
                    kRecord.amount = (long) (kRecord.amount + trendRecordsMerged.get(1 + fullBarCount * cycle + i).amount);
                }

                if (kRecord.low > 0) {
                    if (tempKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        tempKLines.remove(0);
                    }
                    tempKLines.add(kRecord);
                    appendedCount++;
                }
            }

        }
    }

    /**
     * 把历史分钟K线合并成指定周期，并追加当日的K分钟线
     */
    private void mergeMinKLines(int cycle) {
        int kLineCount = dayKLines.size();

        minKLines.clear();
        if (kLineCount > 0) {
            // The argument is the SetCycle code, and zoom is how many history bars make one
            // display bar: code 8 and 6 give 3, 10 gives 4, 11 gives 2 and any other code, such as
            // 9, gives 6. The 15-minute type, for example, groups three of the 5-minute bars that
            // the 5-minute type shows as they are.
            int zoom = 2;
            if (cycle == 10) {
                zoom = 4;
            } else if (cycle == 8 || cycle == 6) {
                zoom = 3;
            } else if (cycle != 11) {
                zoom = 6;
            }
            // The first group starts from a copy of the oldest bar with volume, amount and volSell
            // zeroed, since the loop adds the same bar back in on its first pass.
            PbKLineRecord kRecord = new PbKLineRecord();
            kRecord.Copy(dayKLines.get(0));
            kRecord.volume = 0L;
            kRecord.amount = 0L;
            kRecord.volSell = 0.0;
            int countPos = 0;

            for (int i = 0; i < kLineCount; i++) {
                // A new group starts when the trade day changes or the group already holds zoom
                // bars. The bar that closes a group then becomes the start of the next group, as
                // a copy, so the stored record is left unchanged.
                if ((PbKDateTools.same_trade_day(kRecord, dayKLines.get(i), stockRecord))
                        && (countPos < zoom)) {
                    countPos++;
                    kRecord.date = dayKLines.get(i).date;
                    kRecord.time = dayKLines.get(i).time;
                    kRecord.close = dayKLines.get(i).close;
                    kRecord.clearPrice = dayKLines.get(i).clearPrice;
                    kRecord.ccl = dayKLines.get(i).ccl;
                    kRecord.high = Math.max(kRecord.high, dayKLines.get(i).high);
                    kRecord.low = Math.min(kRecord.low, dayKLines.get(i).low);
                    kRecord.volume += dayKLines.get(i).volume;
                    kRecord.volSell += dayKLines.get(i).volSell;
                    kRecord.amount += dayKLines.get(i).amount;
                    kRecord.raiseNum = dayKLines.get(i).raiseNum;
                    kRecord.fallNum = dayKLines.get(i).fallNum;
                } else {
                    minKLines.add(kRecord);
                    kRecord = new PbKLineRecord();
                    kRecord.Copy(dayKLines.get(i));
                    countPos = 1;
                }
                if (i >= (kLineCount - 1)) {
                    // The last group is added after the final bar however many bars it holds, so
                    // the newest display bar may be partial.
                    minKLines.add(kRecord);
                }
            }
        }
        // Remove the same
        int minKLineCount = minKLines.size();
        // When the regrouped history already reaches today's first trend time, or there is no
        // trend data, today's bars are not appended; with no history at all, tempKLines is used
        // alone.
        if (minKLineCount > 0) {
            if (null != trendRecordsMerged && trendRecordsMerged.size() > 0) {
                PbTrendRecord firstTrendRecord = trendRecordsMerged.get(0);
                PbKLineRecord kRecord = minKLines.get(minKLineCount - 1);

                if (kRecord.date > firstTrendRecord.date) {
                    return;
                } else if ((kRecord.date == firstTrendRecord.date)
                        && (kRecord.time >= firstTrendRecord.time * 100)) {
                    return;
                }
            } else {
                return;
            }
        }

        // Today's bars follow the history in order; each append drops the oldest bar once the list
        // is full.
        for (int i = 0; i < tempKLines.size(); i++) {
            if (minKLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
            {
                minKLines.remove(0);
            }
            minKLines.add(tempKLines.get(i));
        }
    }

    /**
     * Merges a quote into the day bars: a later trade date appends a new bar, the same date
     * overwrites the last bar with the quote's day totals, an earlier date is ignored, and a quote
     * with neither last nor open price is skipped.
     */
    public void setOptionDataForKLine(PbStockRecord record, boolean addHQFlag, ArrayList<PbKLineRecord> kLines) {
        if (!addHQFlag) {
            return;
        }
        if (null == record)
            return;
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
            return;
        }
        int nKLineNum = kLines.size();
        if (nKLineNum != 0) {
            if (record.HQRecord.nTradeDate > kLines.get(nKLineNum - 1).date) {
                // 新的交易日，追加一根K线
            } else if (record.HQRecord.nTradeDate == kLines.get(nKLineNum - 1).date) {

                // Volume, amount and open interest are day totals from the quote, so they replace
                // rather than add; a zero high or low keeps the stored value.
                PbKLineRecord kRecord = kLines.get(nKLineNum - 1);

                kRecord.volume = (long) record.HQRecord.volume;
                kRecord.amount = (long) record.HQRecord.amount;
                kRecord.ccl = record.HQRecord.dOpenInterest;
                if (record.HQRecord.nHighPrice != 0) {
                    kRecord.high = record.HQRecord.nHighPrice;
                }
                if (record.HQRecord.nLowPrice != 0) {
                    kRecord.low = record.HQRecord.nLowPrice;
                }
                kRecord.close = record.HQRecord.nLastPrice;
                return;
            } else {
                return;
            }
        }
        // Reached only for a new bar (or an empty list); the oldest bar is dropped when the list
        // is already full.
        if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e("nKLineNum > MAX_KLINE_NUM");
            kLines.remove(0);
        }

        PbKLineRecord kRecord = new PbKLineRecord();
        kRecord.date = record.HQRecord.nTradeDate;
        kRecord.volume = (long) record.HQRecord.volume;
        kRecord.amount = (long) record.HQRecord.amount;
        kRecord.high = record.HQRecord.nHighPrice;
        kRecord.low = record.HQRecord.nLowPrice;
        kRecord.open = record.HQRecord.nOpenPrice;
        kRecord.close = record.HQRecord.nLastPrice;
        kRecord.ccl = record.HQRecord.dOpenInterest;

        kLines.add(kRecord);
    }

    /**
     * Folds dayKLines into weekKLines: a new bar starts whenever the week changes, and a bar is
     * emitted on a Friday (lon_weekday 5), when the next record falls in another week, or at the
     * last record.
     */
    private void buildWeekKLines() {
        int kLineCount = dayKLines.size();

        weekKLines.clear();
        PbKLineRecord prevKRecord = null;
        for (int i = 0; i < kLineCount; i++) {
            PbKLineRecord kRecord = dayKLines.get(i);
            // When dayKLines is full, the records that share a week with the first one are skipped
            // before folding begins.
            if (i == 0 && kLineCount == PbKLineRecord.MAX_KLINE_NUM) {
                // 数据已满时跳过不完整的第一周
                PbKLineRecord firstRecord = kRecord;
                kRecord = dayKLines.get(i + 1);
                while (PbKDateTools.same_week(firstRecord.date, kRecord.date) && i < kLineCount - 1) {
                    firstRecord = dayKLines.get(i);
                    kRecord = dayKLines.get(i + 1);
                    i++;
                }
            }
            if (prevKRecord == null || !PbKDateTools.same_week(kRecord.date, prevKRecord.date)) {
                prevKRecord = new PbKLineRecord();
                prevKRecord.open = kRecord.open;
                prevKRecord.date = kRecord.date;
                prevKRecord.high = kRecord.high;
                prevKRecord.low = kRecord.low;
                prevKRecord.close = kRecord.close;
                prevKRecord.volume = kRecord.volume;
                prevKRecord.amount = kRecord.amount;
            }

            // A Friday record closes the week; if the current bar itself began on that Friday, it
            // is replaced by that day's values alone.
            if (PbKDateTools.lon_weekday(kRecord.date) == 5) {
                if (PbKDateTools.lon_weekday(prevKRecord.date) == 5) {
                    prevKRecord.open = kRecord.open;
                    prevKRecord.date = kRecord.date;
                    prevKRecord.high = kRecord.high;
                    prevKRecord.low = kRecord.low;
                    prevKRecord.volume = kRecord.volume;
                    prevKRecord.amount = kRecord.amount;
                    prevKRecord.close = kRecord.close;
                } else {
                    prevKRecord.volume += kRecord.volume;
                    prevKRecord.amount += kRecord.amount;
                    prevKRecord.date = kRecord.date;
                    prevKRecord.close = kRecord.close;
                    if (prevKRecord.high < kRecord.high) {
                        prevKRecord.high = kRecord.high;
                    }
                    if (prevKRecord.low > kRecord.low) {
                        prevKRecord.low = kRecord.low;
                    }
                }
                weekKLines.add(prevKRecord);
            } else {
                if (i != 0) {
                    PbKLineRecord lastDayRecord = dayKLines.get(i - 1);
                    if (PbKDateTools.same_week(kRecord.date, lastDayRecord.date)) {
                        prevKRecord.volume += kRecord.volume;
                        prevKRecord.amount += kRecord.amount;
                    }
                }

                if (prevKRecord.high < kRecord.high) {
                    prevKRecord.high = kRecord.high;
                }
                if (prevKRecord.low > kRecord.low) {
                    prevKRecord.low = kRecord.low;
                }

                // Days before the week's end keep the bar open through continue; the bar takes the
                // date and close of the last day folded in.
                if (i < (kLineCount - 1)) {
                    PbKLineRecord nextDayRecord = dayKLines.get(i + 1);
                    if (PbKDateTools.same_week(kRecord.date, nextDayRecord.date)) {
                        continue;
                    }
                    prevKRecord.date = kRecord.date;
                    prevKRecord.close = kRecord.close;
                    weekKLines.add(prevKRecord);
                } else {
                    prevKRecord.date = kRecord.date;
                    prevKRecord.close = kRecord.close;
                    weekKLines.add(prevKRecord);
                }
            }

        }
    }

    /**
     * Merges a quote into the week bars. A new bar copies the quote's own totals, while the
     * same-week case in the branch below adds only the current trade.
     */
    public void setOptionDataForWeekKLine(PbStockRecord record, boolean needToAppend,
                                          ArrayList<PbKLineRecord> kLines) {
        if (!needToAppend) {
            return;
        }
        if (null == record) {
            return;
        }
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
            return;
        }
        int nKLineNum = kLines.size();
        if (nKLineNum != 0) {
            // A date in a later week starts a new week bar. A date in the same week adds the
            // current trade's volume (currentCJ) and amount to the last bar once per updated
            // quote, and overwrites its close.
            if (record.HQRecord.nTradeDate > kLines.get(nKLineNum - 1).date
                    && !PbKDateTools.same_week(record.HQRecord.nTradeDate,
                    kLines.get(nKLineNum - 1).date)) {
                // 新的一周，追加一根K线
            } else if ((record.HQRecord.nTradeDate >= kLines.get(nKLineNum - 1).date)
                    && (PbKDateTools.same_week(record.HQRecord.nTradeDate,
                    kLines.get(nKLineNum - 1).date))) {
                PbKLineRecord kRecord = kLines.get(nKLineNum - 1);

                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    kRecord.volume += (long) record.HQRecord.currentCJ;
                    kRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier);
                }
                kRecord.ccl = record.HQRecord.dOpenInterest;
                if (kRecord.high < record.HQRecord.nHighPrice) {
                    kRecord.high = record.HQRecord.nHighPrice;
                }
                if ((kRecord.low > record.HQRecord.nLowPrice) && (record.HQRecord.nLowPrice > 0)) {
                    kRecord.low = record.HQRecord.nLowPrice;
                }
                kRecord.close = record.HQRecord.nLastPrice;
                kRecord.date = record.HQRecord.nTradeDate;
                return;
            } else {
                return;
            }
        }
        // Only a new week, or an empty list, reaches here; the oldest bar is dropped when the list
        // is full.
        if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e("nKLineNum > MAX_KLINE_NUM");
            kLines.remove(0);
        }

        PbKLineRecord kRecord = new PbKLineRecord();
        kRecord.date = record.HQRecord.nTradeDate;
        kRecord.volume = (long) record.HQRecord.volume;
        kRecord.amount = (long) record.HQRecord.amount;
        kRecord.high = record.HQRecord.nHighPrice;
        kRecord.low = record.HQRecord.nLowPrice;
        kRecord.open = record.HQRecord.nOpenPrice;
        kRecord.close = record.HQRecord.nLastPrice;
        kRecord.ccl = record.HQRecord.dOpenInterest;

        kLines.add(kRecord);
    }

    /**
     * Folds dayKLines into monthKLines: a new bar starts when the month changes, and it is emitted
     * on the last calendar day, when the next record is in another month, or at the last record.
     */
    private void buildMonthKLines() {
        int trendCount = dayKLines.size();

        monthKLines.clear();
        PbKLineRecord prevRecord = null;
        for (int i = 0; i < trendCount; i++) {
            PbKLineRecord trendRecord = dayKLines.get(i);

            // When dayKLines is full, records in the same month as the first one are skipped.
            if (i == 0 && trendCount == PbKLineRecord.MAX_KLINE_NUM) {
                // 数据已满时跳过不完整的第一个月
                PbKLineRecord firstRecord = trendRecord;
                trendRecord = dayKLines.get(i + 1);
                while (PbKDateTools.same_month(firstRecord.date, trendRecord.date) && i < trendCount - 1) {
                    firstRecord = dayKLines.get(i);
                    trendRecord = dayKLines.get(i + 1);
                    i++;
                }
            }

            if (prevRecord == null || !PbKDateTools.same_month(trendRecord.date, prevRecord.date)) {
                prevRecord = new PbKLineRecord();
                prevRecord.open = trendRecord.open;
                prevRecord.date = trendRecord.date;
                prevRecord.high = trendRecord.high;
                prevRecord.low = trendRecord.low;
                prevRecord.close = trendRecord.close;
                prevRecord.volume = trendRecord.volume;
                prevRecord.amount = trendRecord.amount;
            }
            int date = trendRecord.date;
            int month = PbKDateTools.getMM(date);
            // A record on lastday_of_month closes the month; when the bar began on that same date
            // its values are used unchanged.
            if (PbKDateTools.getDD(date) == PbKDateTools.lastday_of_month(date)) {
                if (prevRecord.date != trendRecord.date) {
                    prevRecord.volume += trendRecord.volume;
                    prevRecord.amount += trendRecord.amount;
                    prevRecord.date = trendRecord.date;
                    prevRecord.close = trendRecord.close;
                    if (prevRecord.high < trendRecord.high) {
                        prevRecord.high = trendRecord.high;
                    }
                    if (prevRecord.low > trendRecord.low) {
                        prevRecord.low = trendRecord.low;
                    }
                }
                monthKLines.add(prevRecord);
            } else {
                if (i != 0 && PbKDateTools.getMM(dayKLines.get(i - 1).date) == month) {
                    prevRecord.volume += trendRecord.volume;
                    prevRecord.amount += trendRecord.amount;
                }

                if (prevRecord.high < trendRecord.high) {
                    prevRecord.high = trendRecord.high;
                }
                if (prevRecord.low > trendRecord.low) {
                    prevRecord.low = trendRecord.low;
                }

                if (i < (trendCount - 1)) {
                    if (PbKDateTools.getMM(dayKLines.get(i + 1).date) == month) {
                        prevRecord.volume += trendRecord.volume;
                        prevRecord.amount += trendRecord.amount;
                        continue;
                    }
                    prevRecord.date = trendRecord.date;
                    prevRecord.close = trendRecord.close;
                    monthKLines.add(prevRecord);
                } else {
                    prevRecord.date = trendRecord.date;
                    prevRecord.close = trendRecord.close;
                    monthKLines.add(prevRecord);
                }

            }
        }
    }

    /**
     * Month counterpart of setOptionDataForWeekKLine, using same_month instead of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord record, boolean addHQFlag, ArrayList<PbKLineRecord> kLines) {
        if (!addHQFlag) {
            return;
        }
        if (null == record) {
            return;
        }
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
            return;
        }
        int nKLineNum = kLines.size();
        if (nKLineNum != 0) {
            if (record.HQRecord.nTradeDate > kLines.get(nKLineNum - 1).date
                    && !PbKDateTools.same_month(record.HQRecord.nTradeDate,
                    kLines.get(nKLineNum - 1).date)) {
                // 新的一月，追加一根K线
            } else if ((record.HQRecord.nTradeDate >= kLines.get(nKLineNum - 1).date)
                    && PbKDateTools.same_month(record.HQRecord.nTradeDate,
                    kLines.get(nKLineNum - 1).date)) {
                PbKLineRecord kRecord = kLines.get(nKLineNum - 1);

                // Example: currentCJ 3, currentCJAveragePrice 100.5 and Multiplier 10 add 3 to
                // volume and 3015 to amount; clearing the flag stops the same trade being added
                // again on the next call.
                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    kRecord.volume += (long) record.HQRecord.currentCJ;
                    kRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier);
                }
                kRecord.ccl = record.HQRecord.dOpenInterest;

                if (kRecord.high < record.HQRecord.nHighPrice) {
                    kRecord.high = record.HQRecord.nHighPrice;
                }
                if ((kRecord.low > record.HQRecord.nLowPrice) && (record.HQRecord.nLowPrice > 0)) {
                    kRecord.low = record.HQRecord.nLowPrice;
                }
                kRecord.close = record.HQRecord.nLastPrice;
                kRecord.date = record.HQRecord.nTradeDate;
                return;
            } else {
                return;
            }
        }
        if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
            PbLog.e("nKLineNum > MAX_KLINE_NUM");
            kLines.remove(0);
        }

        PbKLineRecord kRecord = new PbKLineRecord();
        kRecord.date = record.HQRecord.nTradeDate;
        kRecord.volume = (long) record.HQRecord.volume;
        kRecord.amount = (long) record.HQRecord.amount;
        kRecord.high = record.HQRecord.nHighPrice;
        kRecord.low = record.HQRecord.nLowPrice;
        kRecord.open = record.HQRecord.nOpenPrice;
        kRecord.close = record.HQRecord.nLastPrice;
        kRecord.ccl = record.HQRecord.dOpenInterest;

        kLines.add(kRecord);
    }

    /**
     * Merges a quote into minKLines for the 3- to 240-minute types: the quote's trade-time point
     * is turned into a bucket index, gaps are filled with flat bars, a new bucket gets a new bar
     * and the current bucket updates the last bar.
     */
    public void setOptionDataForMinKLine(PbStockRecord record, boolean addHQFlag,
                                         ArrayList<PbKLineRecord> kLines) {
        if (!addHQFlag) {
            return;
        }
        if (null == record) {
            return;
        }
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
            return;
        }
        if (null == record.HQRecord) {
            return;
        }

        // The update flag is consumed here, so each pushed change is added to a bar at most once.
        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
        record.HQRecord.bPriceOrVolumeUpdated = false;

        // Quotes outside IsInTradeTime are ignored.
        if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
            return;
        }

        int index_tmp = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);
        int minute = 3;

        int nKLineNum = kLines.size();

        // The index becomes the point rounded up to whole periods, minus 1. Example with cycle 9
        // (30 minutes): point 30 gives 0, point 31 gives 1 and point 61 gives 2. Any other cycle
        // code uses bucket 0.
        if (getKLineViewCycle() == 8) {
            minute = 3;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else if (getKLineViewCycle() == 6) {
            minute = 15;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else if (getKLineViewCycle() == 9) {
            minute = 30;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else if (getKLineViewCycle() == 11) {
            minute = 120;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else if (getKLineViewCycle() == 10) {
            minute = 240;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else {
            index_tmp = 0;
        }

        // Example: appendedCount 2 and index 4: buckets 2 and 3 get flat bars at the last bar's
        // open with zero volume, and bucket 4 a new bar from the quote, so appendedCount ends at
        // 5.
        if ((index_tmp > (appendedCount - 1)) || (nKLineNum <= 0)) {
            for (int i = appendedCount; i <= index_tmp; i++) {
                if (i == index_tmp) {
                    PbKLineRecord kRecord = new PbKLineRecord();
                    kRecord.date = record.HQRecord.nUpdateDate;

                    kRecord.volume = (long) record.HQRecord.currentCJ;
                    kRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    kRecord.high = record.HQRecord.nLastPrice;
                    kRecord.low = record.HQRecord.nLastPrice;
                    kRecord.open = record.HQRecord.nLastPrice;
                    kRecord.close = record.HQRecord.nLastPrice;
                    kRecord.time = PbKDateTools.PointToTime((index_tmp + 1) * minute, record) * 100;
                    kRecord.ccl = record.HQRecord.dOpenInterest;

                    if (kLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        kLines.remove(0);
                    }
                    kLines.add(kRecord);
                    appendedCount++;
                } else if (kLines.size() > 0) {
                    PbKLineRecord kRecord = new PbKLineRecord();
                    kRecord.date = kLines.get(kLines.size() - 1).date;

                    kRecord.volume = 0L;
                    kRecord.amount = 0L;
                    kRecord.high = kLines.get(kLines.size() - 1).open;
                    kRecord.low = kLines.get(kLines.size() - 1).open;
                    kRecord.open = kLines.get(kLines.size() - 1).open;
                    kRecord.close = kLines.get(kLines.size() - 1).open;
                    kRecord.time = PbKDateTools.PointToTime((i + 1) * minute, record) * 100;
                    kRecord.ccl = kLines.get(kLines.size() - 1).ccl;

                    if (kLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        kLines.remove(0);
                    }
                    kLines.add(kRecord);
                    appendedCount++;
                }
            }
        } else if (index_tmp == (appendedCount - 1)) {
            if (nKLineNum > 0) {
                PbKLineRecord kRecord = kLines.get(nKLineNum - 1);

                kRecord.volume += (long) record.HQRecord.currentCJ;
                kRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                if (kRecord.high < record.HQRecord.nLastPrice) {
                    kRecord.high = record.HQRecord.nLastPrice;
                }
                if (kRecord.low > record.HQRecord.nLastPrice) {
                    kRecord.low = record.HQRecord.nLastPrice;
                }
                kRecord.close = record.HQRecord.nLastPrice;
                kRecord.ccl = record.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Same bucket logic for the 1-, 5- and 60-minute types, which append to dayKLines.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord record, boolean addHQFlag,
                                          ArrayList<PbKLineRecord> kLines) {
        if (!addHQFlag) {
            return;
        }
        if (null == record) {
            return;
        }
        if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
            return;
        }
        if (null == record.HQRecord) {
            return;
        }

        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
        record.HQRecord.bPriceOrVolumeUpdated = false;

        if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
            return;
        }

        int index_tmp = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);
        int minute = 60;

        int nKLineNum = kLines.size();
        int kLineType1Min = getKLineViewCycle();
        // Code 7 (1 minute) maps point p to bar p - 1, so point 1 is bar 0; code 4 uses 5-minute
        // buckets and code 5 60-minute buckets, rounded up as in setOptionDataForMinKLine.
        if (kLineType1Min == 7) {
            minute = 1;
            index_tmp = index_tmp / minute - 1;
        } else if (getKLineViewCycle() == 4) {
            minute = 5;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else if (getKLineViewCycle() == 5) {
            minute = 60;
            index_tmp = index_tmp / minute + ((index_tmp % minute == 0) ? 0 : 1) - 1;
        } else {
            index_tmp = 0;
            minute = 1;
        }

        if ((index_tmp > (appendedCount - 1)) || (nKLineNum <= 0)) {
            for (int i = appendedCount; i <= index_tmp; i++) {
                if (i == index_tmp) {
                    PbKLineRecord kRecord = new PbKLineRecord();
                    kRecord.date = record.HQRecord.nUpdateDate;

                    kRecord.volume = (long) record.HQRecord.currentCJ;
                    kRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    kRecord.high = record.HQRecord.nLastPrice;
                    kRecord.low = record.HQRecord.nLastPrice;
                    kRecord.open = record.HQRecord.nLastPrice;
                    kRecord.close = record.HQRecord.nLastPrice;
                    kRecord.time = PbKDateTools.PointToTime((index_tmp + 1) * minute, record) * 100;
                    kRecord.ccl = record.HQRecord.dOpenInterest;

                    if (kLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        kLines.remove(0);
                    }
                    kLines.add(kRecord);
                    appendedCount++;
                } else if (kLines.size() > 0) {
                    PbKLineRecord kRecord = new PbKLineRecord();
                    kRecord.date = kLines.get(kLines.size() - 1).date;

                    kRecord.volume = 0L;
                    kRecord.amount = 0L;
                    kRecord.high = kLines.get(kLines.size() - 1).open;
                    kRecord.low = kLines.get(kLines.size() - 1).open;
                    kRecord.open = kLines.get(kLines.size() - 1).open;
                    kRecord.close = kLines.get(kLines.size() - 1).open;
                    kRecord.time = PbKDateTools.PointToTime((i + 1) * minute, record) * 100;
                    kRecord.ccl = kLines.get(kLines.size() - 1).ccl;

                    if (kLines.size() >= PbKLineRecord.MAX_KLINE_NUM)// 容量超出
                    {
                        kLines.remove(0);
                    }
                    kLines.add(kRecord);
                    appendedCount++;
                }
            }
        } else if (index_tmp == (appendedCount - 1)) {
            if (nKLineNum > 0) {
                PbKLineRecord kRecord = kLines.get(nKLineNum - 1);
                kRecord.volume += (long) record.HQRecord.currentCJ;
                kRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                if (kRecord.high < record.HQRecord.nLastPrice) {
                    kRecord.high = record.HQRecord.nLastPrice;
                }
                if (kRecord.low > record.HQRecord.nLastPrice) {
                    kRecord.low = record.HQRecord.nLastPrice;
                }
                kRecord.close = record.HQRecord.nLastPrice;
                kRecord.ccl = record.HQRecord.dOpenInterest;

            }
        }
    }

    /**
     * Returns 1 while no klineView exists; otherwise the code last passed to SetCycle.
     */
    public int getKLineViewCycle() {
        if (klineView != null) {
            return klineView.GetCycle();
        }
        return 1;
    }

    public boolean getKLineViewPopFlag() {
        if (klineView != null) {
            return klineView.mPopinfoFlag;
        }
        return false;
    }

    /**
     * 清空K线图数据
     */
    public void clearDetailScreen() {
        // Does nothing when currentChartType is 2; otherwise empties the day, minute, month and
        // week arrays in PbGlobalData and redraws the emptied chart.
        if (currentChartType == 2) {
            return;
        }
        globalData.resetKLineDataArray();
        globalData.resetKLineMinArray();
        globalData.resetKLineMonthArray();
        globalData.resetKLineWeekArray();
        resetKLineParam();
        if (klineView != null) {
            klineView.updateAllData();
        }
    }

    public void resetKLineParam() {
        if (klineView == null) {
            return;
        }
        klineView.resetKLineParam(false);
    }

    /*
     * 重置底部视图数据
     */
    public void resetBottomViewsData() {

        // Clears the tick data and news list, asks for the news again when newsView exists, and
        // reloads the f10WebView page for the current contract.
        if (null != dealRecords) {
            dealRecords.clear();
        }
        if (null != dealListData) {
            dealListData.clear();
        }

        newsList.clear();
        if (newsView != null) {
            newsView.updateData(newsList);
            loadNewsList();
            filterNewsByType(0);
        }

        if (null != f10WebView) {
            String code = stockRecord.ContractID;
            if (code.length() > 4) {
                code = code.substring(0, 4);
            }
            f10WebView.loadUrl(FTENURL + stockRecord.MarketCode + "/" + code + ".html");
        }
    }

    /**
     * Merges a quote into trendRecords: a time earlier than the last record is ignored, an equal
     * time adds the trade volume to the last record, and a later time appends a record.
     */
    public void setOptionDataForTLine(PbStockRecord record, boolean addHQFlag) {
        if (!addHQFlag) {
            return;
        }
        PbTrendRecord curRecord = new PbTrendRecord();
        curRecord.time = (record.HQRecord.nUpdateTime / 100000);
        curRecord.volume = record.HQRecord.currentCJ;
        curRecord.now = record.HQRecord.nLastPrice;
        curRecord.date = record.HQRecord.nTradeDate;
        curRecord.ccl = record.HQRecord.dOpenInterest;
        curRecord.average = record.HQRecord.nAveragePrice;

        int nCount = trendRecords.size();
        // The time key is nUpdateTime / 100000, which must share the units of the trend records'
        // time field for these comparisons to hold.
        if (nCount != 0 && curRecord.time < trendRecords.get(trendRecords.size() - 1).time) {
            return;
        } else if (nCount != 0 && curRecord.time <= trendRecords.get(trendRecords.size() - 1).time) {
            PbTrendRecord lastRecord = trendRecords.get(trendRecords.size() - 1);
            lastRecord.volume = lastRecord.volume + curRecord.volume;
            lastRecord.time = curRecord.time;
            lastRecord.now = curRecord.now;
            lastRecord.ccl = curRecord.ccl;
        } else {
            // Appending stops once more than 1500 records are held.
            if (nCount > 1500) {
                return;
            }

            trendRecords.add(curRecord);
        }
    }

    /**
     * Adds a tick built from the quote: the first tick needs a non-zero total volume, and later
     * ticks need a time not earlier than the last one together with a larger total volume or a
     * different price.
     */
    public void setOptionDataForDeal(PbStockRecord record, boolean addHQFlag) {
        if (!addHQFlag) {
            return;
        }

        PbDealRecord dealRecord = new PbDealRecord();
        dealRecord.time = record.HQRecord.nUpdateTime / 1000;
        dealRecord.now = record.HQRecord.nLastPrice;
        dealRecord.totalVolume = record.HQRecord.volume;
        dealRecord.ccl = record.HQRecord.dOpenInterest;
        dealRecord.inoutflag = (byte) record.HQRecord.nTradeDirect;

        if (dealRecords.size() == 0) {
            if (record.HQRecord.volume == 0) {
                return;
            }

            dealRecord.volume = record.HQRecord.currentCJ;
            dealRecords.add(dealRecord);
        } else if ((dealRecord.time >= dealRecords.get(dealRecords.size() - 1).time)
                && (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume || dealRecord.now != dealRecords
                .get(dealRecords.size() - 1).now)) {
            // Tick volume is the growth of the total. Example: last total 5000 and new total 5012
            // give 12; a change of price alone gives 0.
            dealRecord.volume = dealRecord.totalVolume
                    - dealRecords.get(dealRecords.size() - 1).totalVolume;
            dealRecords.add(dealRecord);
        }
    }

    /**
     * Fetches the latest news for the first four characters of HQRecord.ContractID; newsList is
     * cleared first, so it stays empty when the code is empty or the reply fails.
     */
    private void loadNewsList() {
        newsList.clear();
        String code = stockRecord.HQRecord.ContractID;
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.length() > 4) {
            code = code.substring(0, 4);
        }
        String url = String.format(
                "https://info.example/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json", code);

        PbAsyncHttpClient cli = new PbAsyncHttpClient();
        cli.get(url, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content == null || content.isEmpty()) {
                    return;
                }
                // The reply's "Indexes" array supplies Pubtime, Title and ID for each item; any
                // parsing error leaves the list as far as it got, with no REFRESH_UI posted.
                try {
                    JSONObject indexes = (JSONObject) JSONValue.parse(content);
                    JSONArray indexList = (JSONArray) indexes.get("Indexes");
                    for (Object item : indexList) {
                        JSONObject jItem = (JSONObject) item;
                        PbNews news = new PbNews();
                        news.setPubTime(String.valueOf(jItem.get("Pubtime")));
                        news.setTitle(String.valueOf(jItem.get("Title")));
                        news.setNewsID(String.valueOf(jItem.get("ID")));
                        newsList.add(news);
                    }
                    uiHandler.sendEmptyMessage(REFRESH_UI);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Rebuilds newsList from mAllNewsList only when the type changes: type 0 keeps items of Type 1
     * and type 1 keeps Type 2.
     */
    private void filterNewsByType(int newsType) {
        if (newsFilterType != newsType) {
            newsFilterType = newsType;
            newsList.clear();
            for (int i = 0; i < mAllNewsList.size(); i++) {
                switch (newsFilterType) {
                    case 0:
                        if (mAllNewsList.get(i).Type == 1) {
                            newsList.add(mAllNewsList.get(i));
                        }
                        break;
                    case 1:
                        if ((mAllNewsList.get(i).Type == 2)) {
                            newsList.add(mAllNewsList.get(i));
                        }
                        break;

                    default:
                        break;
                }
            }
            uiHandler.sendEmptyMessage(REFRESH_UI);
        }

    }

    /**
     * Every link is loaded in the same WebView, so the f10WebView page never hands navigation to
     * another app.
     */
    private class WebViewCliented extends WebViewClient {
        /**
         * 通过webView打开网页。即：多页面切换在WebView中完成
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener; the cast failure is
     * rethrown with the activity's name in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stockDetailListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again runs the full refresh in updateView.
        if (!hidden) {
            updateView();
        }
    }

    /**
     * The fragment's own gesture methods return false or do nothing; gestures from the chart frame
     * go through PbGestureListener.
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
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Tracks the touch mode from the raw pointer events, then passes every event on to
     * gestureDetector, whose result becomes the return value.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:// 第一手指按下
                // Any chart other than the trend chart enters scroll mode, which
                // PbGestureListener.onScroll needs before it scrolls the K-lines.
                if (currentChartType != 2 || currentChartType == 14) {
                    touch_mode = TOUCH_MODE_SCROLL;
                }
                if (firstTouch == null) {
                    firstTouch = new PointF();
                }
                firstTouch.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:// 第一手指松开
                // Lifting the finger after a long press removes the crosshair and pop-up; every
                // lift resets the mode to -1.
                if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    handleLongPress(event, false);
                }
                touch_mode = -1;
                break;
            case MotionEvent.ACTION_MOVE:// 手指滑动
                if (touch_mode == TOUCH_MODE_ZOOM) {// 缩放
                    handleZoomMove(event);
                } else if (touch_mode == TOUCH_MODE_LONG_PRESS) {// 长按
                    movePopInfo(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 第二手指按下
                // A second finger starts zooming on any chart but the trend chart and records the
                // starting distance between the two fingers.
                if (currentChartType != 2) {
                    touch_mode = TOUCH_MODE_ZOOM;// 缩放
                    firstTouch.set(event.getX(0), event.getY(0));
                    if (secondTouch == null) {
                        secondTouch = new PointF();
                    }
                    secondTouch.set(event.getX(1), event.getY(1));
                    startZoomDistance = distanceBetween(firstTouch, secondTouch);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:// 第二手指松开
                // Ending a pinch tells klineView to stop zooming.
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    klineView.onZoomStop();
                    touch_mode = -1;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Scales the K-lines by the change in finger distance. Example: a start of 200 px and a
     * current 260 px pass 60 to onScaleLine; a pinch that runs into the oldest bar asks for older
     * bars once.
     */
    private void handleZoomMove(MotionEvent event) {
        if (null == this.klineView) {
            return;
        }

        klineView.requestDisallowInterceptTouchEvent(true);
        firstTouch.set(event.getX(0), event.getY(0));
        secondTouch.set(event.getX(1), event.getY(1));

        currentZoomDistance = distanceBetween(firstTouch, secondTouch);
        if (klineView.mbKLineDataOver && needLoadMore) {
            requestOlderKLines();
            needLoadMore = false;
        }
        float dis = currentZoomDistance - startZoomDistance;
        klineView.onScaleLine(dis);
    }

    /**
     * Euclidean distance between two points; for (0, 0) and (3, 4) it is 5.
     */
    private float distanceBetween(PointF pt1, PointF pt2) {
        return (float) Math.sqrt(Math.pow(pt1.x - pt2.x, 2)
                + Math.pow(pt1.y - pt2.y, 2));
    }

    /**
     * Gesture callbacks that drive klineView: long press for the crosshair, horizontal scroll, and
     * double tap for the landscape page.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            touch_mode = TOUCH_MODE_LONG_PRESS;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Only mostly horizontal drags in scroll mode move the chart; the parent is told not
            // to take the touch, and reaching the oldest bar triggers one request for older bars.
            if (touch_mode == TOUCH_MODE_SCROLL && currentChartType != 2
                    && Math.abs(distanceX) > Math.abs(distanceY)) {
                klineView.requestDisallowInterceptTouchEvent(true);
                if (klineView.mbKLineDataOver && needLoadMore) {
                    needLoadMore = false;
                    requestOlderKLines();
                }
                klineView.onScrollLine(e2.getY(), distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (landscapeSwitchEnabled) {
                openLandscapeDetail();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 恢复页面注册
        mPagerId = 801402;
        // After the quick-trade dialog closes, this page becomes the top registration again and
        // its handler is hooked back to the UI listener, so pushed quotes return to uiHandler.
        mBaseHandler = uiHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    // 加载更多K线图
    private void requestOlderKLines() {
        // Asks for older bars ending at the current first bar: day, week and month cycles (1, 2,
        // 3) send only its date, and the others send its date and time.
        PbKLineRecord firstKLine = klineView.getFirstKLine();
        if (firstKLine == null) {
            return;
        }
        PbJSONObject obj = new PbJSONObject();

        int kLineViewCycle = klineView.GetCycle();
        String dayKQueryJson;
        obj.put("5", "0", false);
        obj.put("6", "0", false);
        if ((kLineViewCycle == 1)
                || (kLineViewCycle == 2)
                || (kLineViewCycle == 3)) {
            obj.put("7", PbSTD.IntToString(firstKLine.date), false);
        } else {
            obj.put("7", PbSTD.IntToString(firstKLine.date), false);
            obj.put("8", PbSTD.IntToString(firstKLine.time), false);
        }
        obj.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        obj.put("10", "0", false);

        dayKQueryJson = obj.toJSONString();

        // Chart type to history period, matching requestHistoryKLines; the day chart (type 3)
        // falls to the default 0.
        int cycle = 0;
        switch (currentChartType) {
            case 4:
                cycle = 5;
                break;
            case 5:
                cycle = 6;
                break;
            case 6:
            case 7:
                cycle = 1;
                break;
            case 8:
            case 9:
            case 10:
                cycle = 2;
                break;
            case 11:
            case 12:
            case 13:
                cycle = 3;
                break;
            default:
                break;
        }

        // If sending fails with a NullPointerException, needLoadMore is set again so a later
        // scroll can retry.
        try {
            if (null != hqModule.mModuleObj) {
                PbHQService hqService = (PbHQService) hqModule.mModuleObj;

                mRequestCode[4] = hqService.HQQueryHistory(serviceModuleId, serviceReserveId,
                        stockRecord.MarketID, stockRecord.ContractID, cycle, dayKQueryJson);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            needLoadMore = true;
        }
    }

    // 长按开始
    private void handleLongPress(MotionEvent ev, boolean longLine) {
        // Trend and five-day charts ignore long presses; otherwise true starts the crosshair and
        // false removes it with its pop-up.
        if (currentChartType == 2 || currentChartType == 20) {
            return;
        }
        if (longLine) {
            klineView.onLongPressLine(ev);
        } else {
            klineView.dismissCrosslineAndPop(true);
        }
    }

    // 长按滑动
    public void movePopInfo(MotionEvent e) {
        // Moves the crosshair with the finger during a long press, keeping the parent from taking
        // the touch.
        if (currentChartType == 2 || currentChartType == 20) {
            return;
        }
        if (null == this.klineView) {
            return;
        }
        klineView.requestDisallowInterceptTouchEvent(true);

        klineView.onMoveLine(e);
    }

    /*
     * 确定页面
     */
    public void determinePage(int marketID, int groupFlag) {
        int pageType = -1;
        //首先判断商品不同给不同的page，然后在updatePage更新UI
        if (PbDataTools.isStockCash_GuPiao(marketID)) {
            pageType = VIEW_GPXIANHUO;
        } else if (PbDataTools.isStockCash_QH(marketID, groupFlag)) {
            pageType = VIEW_QHXIANHUO;
        } else {
            // Markets that fit neither type leave mCurrentPage unchanged.
            return;
        }
        mCurrentPage = pageType;
    }

    /**
     * 更新底部买卖按钮
     */
    private void updateTradeButtons(int pageType) {

        // Page 0 shows the buy and sell buttons with the stock texts and page 1 adds the trade
        // button with quick-trade texts; with landscape switching off the whole bottom bar is
        // hidden instead.
        switch (pageType) {
            case 0:
                if (!landscapeSwitchEnabled) {
                    bottomLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                } else {

                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                    buyButton.setText(R.string.IDS_GPHQ_BUY);
                    sellButton.setText(R.string.IDS_GPHQ_SELL);
                }
                if (PbGlobalData.getInstance().isMGL()) {
                    buyButton.setVisibility(View.INVISIBLE);
                    sellButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (!landscapeSwitchEnabled) {
                    bottomLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.GONE);
                } else {
                    // With isMGL() the page-1 buttons use the IDS_QH texts, otherwise the IDS_Kuai
                    // texts.
                    String buyText = getString(PbGlobalData.getInstance().isMGL() ? R.string.IDS_QH_Buy
                            : R.string.IDS_KuaiBuy);
                    String sellText = getString(PbGlobalData.getInstance().isMGL() ? R.string.IDS_QH_Sell
                            : R.string.IDS_KuaiSell);
                    tradeButton.setVisibility(View.VISIBLE);
                    buyButton.setText(buyText);
                    sellButton.setText(sellText);
                    buyButton.setVisibility(View.VISIBLE);
                    sellButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // A contract that isHYSupportTrade rejects always ends with all three trade buttons gone,
        // whichever page was chosen above.
        if (!PbGlobalData.getInstance().isHYSupportTrade(stockRecord.MarketID,
                stockRecord.GroupFlag,
                stockRecord.ContractID, stockRecord.ExchContractID)) {
            tradeButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The landscape page returns its chart type; a different type with request code 1 and
        // result 1 checks the matching tab here, while the same type needs no change.
        if (data != null) {
            int viewType = data.getIntExtra("viewtype", 0);
            if (viewType == currentChartType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                selectTrendKlineRadio(viewType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking a radio button fires onCheckedChanged, which switches the chart for the ids it
     * handles; the minute types also set the minute button's label from periodLabels, and unknown
     * types fall back to the trend tab.
     */
    private void selectTrendKlineRadio(int viewType) {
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
                radioOneMinuteKline.setText(periodLabels[0]);
                break;
            case 7:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[1]);
                break;
            case 8:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[2]);
                break;
            case 9:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[3]);
                break;
            case 10:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[4]);
                break;
            case 11:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[5]);
                break;
            case 12:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[6]);
                break;
            case 13:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                radioOneMinuteKline.setText(periodLabels[7]);
                break;
            default:
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }
}
