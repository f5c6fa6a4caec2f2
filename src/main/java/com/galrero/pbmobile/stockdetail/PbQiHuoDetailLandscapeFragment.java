/*
 * Drives a landscape quote screen for one contract. It requests the day's trend points, earlier
 * days' trend points, history K-line bars and ticks from the HQ module, and reshapes the replies
 * into shared lists for a trend view and a K-line view. Pushed snapshots then keep the newest
 * point or bar current. Replies reach onDataAllReturn and are routed by comparing their handle
 * with the slot in mRequestCode written by the matching request method, while pushes arrive in
 * onDataPush. viewType selects the chart; selectViewType, the radio group and the period pop-up
 * change it and swap views inside a ViewFlipper. Several minute periods are put together here from
 * grouped history bars plus bars derived from today's trend points, and live updates to them wait
 * until klineLoadFlags shows both parts loaded.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**********************************************************
 * 期货横屏
 **********************************************************/

public class PbQiHuoDetailLandscapeFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener, ReferenceHandlerInterface {

    private final static String TAG = "PbQiHuoDetailLandscapeFragment";

    /**
     * Singleton that owns the shared lists bound below. The K-line clear methods reset those lists
     * through it rather than through the fields, so the fields and the store always refer to the
     * same list objects.
     */
    private PbGlobalData globalData;
    /**
     * The list fields below are shared lists obtained from PbGlobalData in initModulesAndData,
     * not private copies, so clearing or refilling them here changes what the chart views draw.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * Every history K-line reply is copied into this list, whatever the view. onDataPush keeps its
     * last bar live for viewType 3. For views 6, 8 and 11, the bars derived from today's trend
     * points are appended after the history, and the live minute updater extends them.
     */
    private ArrayList<PbKLineRecord> dailyKlineRecords;
    /**
     * Gets a copy of the history reply only when viewType is 4. setOptionDataForWeekKLine then
     * merges each pushed snapshot into its last bar or appends a new bar for a new week.
     */
    private ArrayList<PbKLineRecord> weekKlineRecords;
    /**
     * Gets a copy of the history reply only when viewType is 5. setOptionDataForMonthKLine merges
     * snapshots into its last bar or starts a new bar when the month changes.
     */
    private ArrayList<PbKLineRecord> monthKlineRecords;
    /**
     * Composite bars for views 7, 9, 10, 12 and 13. buildMinuteKlinesFromDaily first fills it with
     * grouped history bars and then appends derivedKlineRecords. setOptionDataForMinKLine then
     * adds or updates bars from pushes.
     */
    private ArrayList<PbKLineRecord> minuteKlineRecords;
    /**
     * Recent trades for the trend views. Each tick reply replaces the contents.
     * setOptionDataForTDetail adds pushed trades and drops the oldest entry whenever 12 or more
     * are already held.
     */
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Private buffer that buildPeriodKlines clears and refills from today's trend points.
     * buildMinuteKlinesFromDaily appends it to minuteKlineRecords, so its records end up shared
     * with that list.
     */
    private ArrayList<PbKLineRecord> derivedKlineRecords;
    /**
     * Private copy of the latest trend reply. In this copy, point 1 is replaced by a record that
     * also absorbs point 0. Every bar builder starts reading at index 1, so point 0's data reaches
     * the bars only through this merge.
     */
    private ArrayList<PbTrendRecord> sourceTrendRecords;
    /**
     * One list per trading day for viewType 20. Index 0 is today and is replaced on each push.
     * Older days are appended as requestPreviousTrend replies arrive, up to five lists in all.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    /**
     * Trade dates aligned by index with fiveDayTrendLists. Each is read from key "20" of the last
     * item in a reply's Data array, and is 0 when the reply has no Data.
     */
    private ArrayList<Integer> fiveDayDates;

    //行情服务
    private int hqPagerId;//页面ID
    private int hqSubPagerId;//子页面ID
    /**
     * Filled by queryModule in initModulesAndData. Each request method and the subscription check
     * mModuleObj for null, so no request is sent when the module was not found, and the matching
     * mRequestCode slot keeps its previous value.
     */
    private PbModuleObject moduleObject;

    /**
     * updateStockData and onDataPush copy new values into this one instance instead of replacing
     * it.
     */
    private PbStockRecord stockRecord;//当前股票信息
    /**
     * Result of PbGlobalData.isTradeSupport for tradeType. onClick ignores the trade button unless
     * this is true, even if the layout leaves the button visible.
     */
    private boolean tradeSupported;
    private View rootView;
    /**
     * Created lazily by bindKLineViews, selectViewType or onClick, then reused for every K-line
     * period. Its cycle code, mFQType, first bar and mbKLineRequesting flag feed the request
     * builders and live updaters in this class.
     */
    private PbLandScapeKLineView klineView;
    /**
     * Created lazily and shared by viewType 2 and 20. Case 20 configures it with setParams(true,
     * false) and case 2 with setParams(false, false), so switching between the two needs no
     * flipper swap.
     */
    private PbLandScapeTrendLineView trendLineView;
    /**
     * Frame holding the flipper's chart. It carries the touch listener, and its top offset is
     * handed to the active chart view before each touch or gesture is forwarded to that view.
     */
    private FrameLayout trendKlineFrame;
    private boolean inSelfStock;//当前股票是否在自选中
    private TextView addDeleteButton;//加自选减自选
    /**
     * Chooses the layout in initView and feeds the first constructor flag of both chart views. For
     * several contract kinds, the K-line view receives its inverse.
     */
    private boolean isStock = false;//是否是股票(true:股票;false:非股票,期货和指数)
    /**
     * Set in setupTradeAndSelfButtons from the contract's market checks. The value "7" sends the
     * trade button to a different quick-trade page in onClick and changes how the button's
     * visibility is set.
     */
    private String tradeType;
    /**
     * Stays 0 unless initView sees a stock-flagged GJSXH or SHGoldXH contract, where it becomes 3.
     * Each trendLineView.updateAllView call in this class receives it.
     */
    private int tradeModeCode;//交易类型码
    //请求行情数据的回调Code
    public int[] mRequestCode;

    /**
     * fqType and the two factors are read from the first item of each history K-line reply, under
     * keys "1018", "1019" and "1020". Only fqType 2 makes the live bar updaters convert snapshot
     * prices with convertPriceByFQBackWeightAB. Each history reply resets all three first.
     */
    int fqType;
    float fqFactorA;
    float fqFactorB;

    ReferencePbHandler handler;

    //头信息
    private View bigTrendKlineTitle;
    /**
     * Title rows: bigTrendKlineTitle shows the live quote. showInfoPopup swaps it for
     * bigTrendPopTitle or bigKlinePopTitle while a chart reports a selection, and
     * showInfoPopup(false) brings the live row back.
     */
    private View bigKlinePopTitle;
    private View bigTrendPopTitle;
    private TextView bigViewName;
    private TextView bigViewPrice;
    private TextView bigViewChange;
    private TextView bigViewChangePct;
    private TextView bigViewUpdateTime;
    private ImageView bigViewClose;
    /**
     * Cells of the K-line selection title. showInfoPopup fills them from the selected bar,
     * coloring each price against the previous bar's base price.
     */
    private TextView klineTimeText, klineCloseText, klineChangeText, klineChangePctText, klineOpenText, klineHighText, klineVolumeText, klineSettleText, klineLowText, klineOpenInterestText;
    /**
     * Cells of the trend selection title. showInfoPopup fills them from the selected trend point,
     * including a fallback average when the point has none.
     */
    private TextView bigViewTimeText, bigViewPriceText, bigViewChangePctText, bigViewVolumeText, bigViewAvgText;

    /**
     * Bits of klineLoadFlags. LOADED is set when a history reply arrives, and DERIVED when a trend
     * reply has been turned into bars. Together they give FLAG_KLINE_COMPLETE, 0x11, which
     * onDataPush requires before touching minute bars.
     */
    private final static int FLAG_KLINE_LOADED = 0x01;
    private final static int FLAG_TREND_LOADED = 0x02;
    private final static int FLAG_KLINE_DERIVED = 0x10;
    private final static int FLAG_KLINE_COMPLETE = FLAG_KLINE_LOADED | FLAG_KLINE_DERIVED;

    /**
     * Set by updateStockData. The next history or trend reply that redraws the K-line view first
     * calls resetKLineParam on it and then clears this flag, so the reset happens once.
     */
    private boolean klineResetPending = false;
    /**
     * Zeroed by requestKlineData. After a period switch, live minute updates therefore stay
     * blocked until both the new history and its derived bars have arrived.
     */
    private int klineLoadFlags = 0;
    /**
     * Number of today's bars at the end of the list being drawn. The builders set it, and the live
     * minute updaters raise it for each bar they append. The updaters compare the current bucket
     * index with it to decide between updating the last bar and appending.
     */
    private int derivedKlineCount = 0;//衍生K线点数目

    /**
     * Radio buttons for the one-day trend, five-day trend, daily, weekly and monthly views.
     * onCheckedChanged maps each of them to viewType 2, 20, 3, 4 or 5.
     */
    public RadioGroup mRgTrendKline;
    /**
     * The minute button. A click opens the period pop-up, the chosen label is written onto it, and
     * onCheckedChanged resets its text to "分钟" when any other button is checked.
     */
    private RadioButton klineTypeButton;
    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter popAdapter;
    private ViewFlipper chartFlipper;
    /**
     * Parallel to klinePeriodValues. The pop-up's item index picks a label here and a viewType
     * there; for example, index 3 shows "15分钟" and selects viewType 9.
     */
    String[] klinePeriodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] klinePeriodValues = {6, 7, 8, 9, 10, 11, 12, 13};

    //按下位置
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * onTouch feeds the gesture detector only while this is not 2, so a two-finger pinch is never
     * also read as a scroll, tap or long press.
     */
    private int touchMode = 0;//0 none 1 drag 2 zoom
    //当前图类型
    private int viewType = 2;
    //两边手指开始触摸的时候的距离
    float pinchBaseDistance = 1;
    /**
     * Runs when a period is picked in the pop-up. Coming from viewType 1, 2 or 20, the K-line view
     * has to replace the trend view in the flipper, so viewFlag is true. Between K-line periods
     * the same klineView stays in place, and only its cycle and data change.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int index) {
            klineTypeButton.setText(klinePeriodLabels[index]);
            if (viewType == 1 || viewType == 2 || viewType == 20) {
                selectViewType(klinePeriodValues[index], true);
            } else {
                selectViewType(klinePeriodValues[index], false);
            }
        }
    };

    /**
     * Handles pushed data. Message 56005 goes to the activity's pop-up handling. Any other push
     * reloads the contract snapshot from the HQ data cache into stockRecord, refreshes the header
     * and folds the snapshot into the data of the current view: the last trend point and trades
     * for trend views, or the last bar for K-line views.
     */
    @Override
    public void onDataPush(int mPagerId, int hqHandler, int msgId, long info, int requestId, JSONObject obj) {
        if (msgId == 56005) {
            //返回弹出栈
            ((PbBaseActivity) mActivity).processPopWindow(obj, requestId);

        } else {
            PbStockRecord requestStockRecord = new PbStockRecord();
            // getData fills a temporary record. When it returns false, the whole push is dropped
            // and neither the header nor the charts change.
            boolean localresult = PbHQDataManager.getInstance().getHQData_Other().getData(requestStockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
            if (localresult) {
                stockRecord.copyData(requestStockRecord);
                refreshHeader();
                boolean needupdate = false;
                if (viewType == 2) {
                    if (trendLineView != null) {
                        setOptionDataForTLine(requestStockRecord, true);
                        setOptionDataForTDetail(requestStockRecord, true);

                        //先更新stockRecord
                        trendLineView.updateData(stockRecord, null);
                        trendLineView.updateAllView(tradeModeCode);
                    }
                } else if (viewType == 20) {
                    if (trendLineView != null) {
                        setOptionDataForTLine(requestStockRecord, true);
                        setOptionDataForTDetail(requestStockRecord, true);
                        // Index 0 of the five-day data is today. It is replaced by a fresh copy of
                        // trendRecords, which setOptionDataForTLine has just extended. The copy
                        // keeps the stored day separate from later changes to trendRecords.
                        if (fiveDayTrendLists != null && fiveDayTrendLists.size() > 0) {
                            // 更新第一日的数据
                            ArrayList<PbTrendRecord> listTmp = new ArrayList<PbTrendRecord>(trendRecords.size());
                            listTmp.addAll(trendRecords);
                            fiveDayTrendLists.remove(0);
                            fiveDayTrendLists.add(0, listTmp);
                        }
                        //先更新stockRecord
                        trendLineView.updateData(stockRecord, null);
                        trendLineView.updateAllView(tradeModeCode);
                    }
                } else {
                    if (viewType == 3) {
                        setOptionDataForKLine(stockRecord, true, dailyKlineRecords);
                        needupdate = true;
                    } else if (viewType == 4) {
                        setOptionDataForWeekKLine(stockRecord, true, weekKlineRecords);
                        needupdate = true;
                    } else if (viewType == 5) {
                        setOptionDataForMonthKLine(stockRecord, true, monthKlineRecords);
                        needupdate = true;
                    } else if (viewType == 7
                            || viewType == 9
                            || viewType == 10
                            || viewType == 12
                            || viewType == 13) {
                        // For 7, 9, 10, 12 and 13, the live bar goes into minuteKlineRecords, the
                        // composite list. Until the history and derived bars are both in, pushes
                        // leave that half-built list alone and do not trigger a full redraw.
                        if (klineLoadFlags == FLAG_KLINE_COMPLETE) {
                            setOptionDataForMinKLine(stockRecord, true, minuteKlineRecords);
                            needupdate = true;
                        }
                    } else if (viewType == 6
                            || viewType == 8
                            || viewType == 11) {
                        // For 6, 8 and 11, the derived bars sit at the end of dailyKlineRecords,
                        // so that list is passed to the live updater. The same FLAG_KLINE_COMPLETE
                        // gate applies.
                        if (klineLoadFlags == FLAG_KLINE_COMPLETE) {
                            setOptionDataFor1MinKLine(stockRecord, true, dailyKlineRecords);
                            needupdate = true;
                        }
                    } else {
                        // Any other non-trend viewType leaves the bars unchanged but still asks
                        // for a full redraw.
                        needupdate = true;
                    }

                    // updateData receives the fresh snapshot. updateAllData(true) runs only when
                    // the bar data may have changed, so minute views still loading skip the full
                    // redraw.
                    if (klineView != null) {
                        klineView.updateData(stockRecord);
                        if (needupdate == true)
                            klineView.updateAllData(true);
                    }
                }

                // For GJSXH contracts, every push also sends a new tick request. Its reply
                // replaces dealRecords and redraws the one-day trend view.
                if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    requestTickData();
                }
            }
        }

    }

    /**
     * Routes each completed request by comparing hqHandler with the slot in mRequestCode that the
     * matching request method filled, and msgId with the reply kind parsed in that branch: 11 for
     * trend points, 13 for history bars, 12 for ticks. Several branches return early when viewType
     * no longer uses the data. Replies matching no branch are ignored.
     */
    @Override
    public void onDataAllReturn(int mPagerId, int hqHandler, int msgId, long info, int requestId, JSONObject obj) {
        if (mRequestCode[0] == hqHandler && msgId == 11) {//分时数据

            // A null parse leaves both trend lists as they were, but the redraw below still runs.
            ArrayList<PbTrendRecord> updateTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(obj, stockRecord);
            if (updateTrendRecords != null) {
                trendRecords.clear();
                trendRecords.addAll(updateTrendRecords);
                sourceTrendRecords.clear();
                sourceTrendRecords.addAll(updateTrendRecords);
                // Merges point 0 into point 1 in the private copy: open comes from point 0, high
                // and low span both points, and volume and amount are summed. If point 0 has open
                // 100, high 102 and volume 5, and point 1 has high 101 and volume 3, then point 1
                // becomes open 100, high 102, volume 8.
                if (sourceTrendRecords.size() > 1) {
                    PbTrendRecord firstTrend = sourceTrendRecords.get(0);
                    // A new record is used because sourceTrendRecords was filled with the same
                    // objects as trendRecords. Editing the original point 1 would also change the
                    // data the trend view shows.
                    PbTrendRecord secondTrend = new PbTrendRecord();
                    secondTrend.Copy(sourceTrendRecords.get(1));
                    sourceTrendRecords.set(1, secondTrend);
                    secondTrend.open = firstTrend.open;
                    secondTrend.high = Math.max(firstTrend.high, secondTrend.high);
                    secondTrend.low = Math.min(firstTrend.low, secondTrend.low);
                    secondTrend.volume = (long) (firstTrend.volume + secondTrend.volume);
                    secondTrend.amount = (long) (firstTrend.amount + secondTrend.amount);
                }
            }

            if (viewType == 2) {
                trendLineView.updateData(stockRecord, null);
                trendLineView.updateAllView(tradeModeCode);
            } else if (viewType == 20) {
                // A fresh trend reply restarts the five-day chain. Both lists are cleared, today's
                // date and a copy of today's points become entry 0, and requestPreviousTrend(1)
                // asks for the next earlier day.
                fiveDayTrendLists.clear();
                fiveDayDates.clear();
                Integer tradeTime = 0;
                // Each loop pass overwrites tradeTime, so the date kept is the one in the last
                // item of Data. Without Data it stays 0, and that 0 is still added as today's
                // date.
                JSONArray Data = (JSONArray) obj.get("Data");
                if (null != Data) {
                    int len = Data.size();
                    JSONObject item;
                    for (int i = 0; i < len; i++) {
                        item = (JSONObject) Data.get(i);
                        tradeTime = PbSTD.StringToInt(item.getAsString("20"));
                    }
                }
                fiveDayDates.add(tradeTime);

                ArrayList<PbTrendRecord> listTmp = new ArrayList<PbTrendRecord>(trendRecords.size());
                listTmp.addAll(trendRecords);
                fiveDayTrendLists.add(listTmp);

                requestPreviousTrend(fiveDayTrendLists.size());
                //先更新stockRecord
                trendLineView.updateData(stockRecord, null);
                trendLineView.updateAllView(tradeModeCode);
            } else {
                // In the usual flow, the history branch asked for this reply, so dailyKlineRecords
                // already holds history when the builders compare today's first point with its
                // end. Each branch marks FLAG_KLINE_DERIVED even when its builder returned without
                // appending anything.
                if (viewType == 6) {
                    buildOneMinuteKlines();
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 8) {
                    buildFiveMinuteKlines();
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 11) {
                    buildHourKlines();
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 7) {
                    // Composite periods: buildPeriodKlines turns today's points into bars of 3,
                    // 15, 30, 120 or 240 points. buildMinuteKlinesFromDaily then groups the
                    // history bars for the matching cycle code and appends those derived bars.
                    buildPeriodKlines(3);
                    buildMinuteKlinesFromDaily(8);
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 9) {
                    buildPeriodKlines(15);
                    buildMinuteKlinesFromDaily(6);
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 10) {
                    buildPeriodKlines(30);
                    buildMinuteKlinesFromDaily(9);
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 12) {
                    buildPeriodKlines(120);
                    buildMinuteKlinesFromDaily(11);
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                } else if (viewType == 13) {
                    buildPeriodKlines(240);
                    buildMinuteKlinesFromDaily(10);
                    klineLoadFlags |= FLAG_KLINE_DERIVED;
                }

                if (klineView != null) {
                    // The reset requested by updateStockData is applied here, once, right before
                    // the first redraw with new data. The history branch below does the same if it
                    // redraws first.
                    if (klineResetPending == true) {
                        klineView.resetKLineParam();
                        klineResetPending = false;
                    }
                    klineView.updateData(stockRecord);
                    klineView.updateAllData(false);
                }
            }


        } else if (mRequestCode[1] == hqHandler && msgId == 11) {//五日分时数据
            // Earlier-day replies only matter to viewType 20. After a switch away they are dropped
            // unparsed, and no further request is made, which ends the chain.
            if (viewType != 20) {
                return;
            }
            Integer tradeTime = 0;
            JSONArray Data = (JSONArray) obj.get("Data");
            if (null != Data) {
                int len = Data.size();
                JSONObject item;
                for (int i = 0; i < len; i++) {
                    item = (JSONObject) Data.get(i);
                    tradeTime = PbSTD.StringToInt(item.getAsString("20"));
                }
            }
            // The date is added before the points, so fiveDayDates and fiveDayTrendLists stay
            // aligned by index. A null parse still adds an empty day for the same reason.
            fiveDayDates.add(tradeTime);
            ArrayList<PbTrendRecord> updateTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(obj, stockRecord);
            if (updateTrendRecords == null) {
                updateTrendRecords = new ArrayList<PbTrendRecord>();
            }
            fiveDayTrendLists.add(updateTrendRecords);

            // Each reply asks for the next earlier day by passing the current count as the index,
            // until five days are held. Today gives size 1 and asks for index 1. Replies bring
            // sizes 2, 3 and 4, asking for 2, 3 and 4. The reply that makes size 5 ends the chain.
            if (fiveDayTrendLists.size() < 5) {
                requestPreviousTrend(fiveDayTrendLists.size());
            }
            //先更新stockRecord
            trendLineView.updateData(stockRecord, null);
            trendLineView.updateAllView(tradeModeCode);
        } else if (mRequestCode[2] == hqHandler && msgId == 13) {//历史K线数据
            // History replies are ignored while a trend view is shown, leaving the K-line lists
            // untouched.
            if (viewType == 2 || viewType == 1 || viewType == 20) {
                return;
            }

            PbLog.e(TAG, "mViewType" + viewType);

            // The factors are reset before parsing, so a reply without Data, or with an fqType
            // other than 2, makes later live updates use unconverted snapshot prices.
            fqFactorA = 0;
            fqFactorB = 0;
            fqType = 0;
            JSONArray Data = (JSONArray) obj.get("Data");

            if (Data != null && Data.size() > 0) {
                JSONObject item = (JSONObject) Data.get(0);
                fqFactorA = 0;
                fqFactorB = 0;
                fqType = PbSTD.StringToInt(item.getAsString("1018"));
                if (fqType == 2) {
                    fqFactorA = PbSTD.StringToValue(item.getAsString("1019"));
                    fqFactorB = PbSTD.StringToValue(item.getAsString("1020"));
                }
            }

            // The reply goes into dailyKlineRecords for every K-line view. Weekly and monthly
            // views also copy it into their own lists below before merging the current snapshot.
            ArrayList<PbKLineRecord> updateKLineRecords = PbHQDataManager.getInstance().parseHQKLineData(obj);
            if (updateKLineRecords != null) {
                dailyKlineRecords.clear();
                dailyKlineRecords.addAll(updateKLineRecords);
            }
            // Set even when parsing returned null, so loading counts as done with whatever the
            // list held before.
            klineLoadFlags |= FLAG_KLINE_LOADED;

            //更新衍生数据
            if (viewType == 6) {
                requestTrendData();
            } else if (viewType == 8) {
                requestTrendData();
            } else if (viewType == 11) {
                requestTrendData();
            } else if (viewType == 3) {
                // Daily, weekly and monthly views merge the current snapshot into their last bar
                // right away, then draw without waiting for trend data.
                setOptionDataForKLine(stockRecord, true, dailyKlineRecords);
            } else if (viewType == 4) {
                if (updateKLineRecords != null) {
                    weekKlineRecords.clear();
                    weekKlineRecords.addAll(updateKLineRecords);
                }
                setOptionDataForWeekKLine(stockRecord, true, weekKlineRecords);
            } else if (viewType == 5) {
                if (updateKLineRecords != null) {
                    monthKlineRecords.clear();
                    monthKlineRecords.addAll(updateKLineRecords);
                }
                setOptionDataForMonthKLine(stockRecord, true, monthKlineRecords);
            } else if (viewType == 7
                    || viewType == 9
                    || viewType == 10
                    || viewType == 12
                    || viewType == 13) {
                requestTrendData();
            }

            // Draws now only when both load flags are set or the view is daily, weekly or monthly.
            // The other K-line views wait for the trend reply requested above.
            if (!((klineLoadFlags & FLAG_KLINE_COMPLETE) == FLAG_KLINE_COMPLETE
                    || viewType == 3
                    || viewType == 4
                    || viewType == 5
            )) {
                return;
            }
            if (klineView == null) {
                return;
            }

            if (klineResetPending == true) {
                klineView.resetKLineParam();
                klineResetPending = false;
            }
            klineView.updateData(stockRecord);
            klineView.updateAllData(false);
        } else if (mRequestCode[4] == hqHandler && msgId == 13) {
            // Cleared first so onScroll may page again. onScroll sends a paging request only while
            // this flag is false, so at most one is pending.
            klineView.mbKLineRequesting = false;
            if (viewType == 2 || viewType == 1 || viewType == 20) {
                return;
            }

            ArrayList<PbKLineRecord> updateKLineRecords = PbHQDataManager.getInstance().parseHQKLineData(obj);
            // applyHistoryKlines puts the older bars in front of the list the current view uses
            // and reports how many were added through setStartIndexAdd. updateWithHistory is
            // called afterwards.
            applyHistoryKlines(updateKLineRecords);

            if (klineView != null) {
                klineView.updateWithHistory();
            }
        } else if (mRequestCode[5] == hqHandler && msgId == 12) {
            // Tick replies replace dealRecords whatever the view, but only the one-day trend view
            // redraws from them.
            ArrayList<PbDealRecord> updateDealRecords = PbHQDataManager.getInstance().parseHQDetailData(obj);
            if (updateDealRecords != null) {
                dealRecords.clear();
                dealRecords.addAll(updateDealRecords);
            }

            if (viewType != 2) {
                return;
            }
            trendLineView.updateAllView(tradeModeCode);
        }
    }

    @Override
    public void onDataCurStatus(int mPagerId, int hqHandler, int msgId, long info, int requestId, JSONObject obj) {
    }

    @Override
    public void onOtherMessage(int mPagerId, Bundle bundle) {
    }

    /**
     * Has to be called before initView, which reads isStock to choose the layout and the flags of
     * the chart views.
     */
    public void setIsStock(boolean isStock) {
        this.isStock = isStock;
    }

    /**
     * Copies the incoming record into the fragment's own instance, creating it on first use; a
     * null argument keeps the previous values. It stores the view type to show and sets the K-line
     * reset flag so the next redraw starts from fresh view parameters. No request is sent here;
     * updateView does that.
     */
    public void updateStockData(PbStockRecord stockRecord, int viewType) {
        if (this.stockRecord == null) {
            this.stockRecord = new PbStockRecord();
        }
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }

        //更新展示视图

        this.viewType = viewType;
        klineResetPending = true;//K线将要重置
    }

    @Override
    public void updateView() {

        // Sends the request matching viewType. 2 and 20 are the one-day and five-day trend views,
        // 3, 4 and 5 the daily, weekly and monthly bars, and 6 to 13 the minute periods in
        // klinePeriodLabels. Minute views share history types: 6 and 7 use 1, 8 to 10 use 2, 11 to
        // 13 use 3. Their replies are then combined with today's trend points.
        switch (viewType) {
            case 6:
            case 7:
                requestKlineData(1);
                break;
            case 8:
            case 9:
            case 10:
                requestKlineData(2);
                break;
            case 11:
            case 12:
            case 13:
                requestKlineData(3);
                break;
            case 3:
                requestKlineData(0);
                break;
            case 4:
                requestKlineData(5);
                break;
            case 5:
                requestKlineData(6);
                break;

            case 2:
            case 20:
                requestTrendData();
                requestTickData();
                break;

            default:
                break;
        }

        // Both calls run for every viewType, so the header and the push subscription are renewed
        // each time the fragment is resumed or shown again.
        refreshHeader();//刷新头
        refreshMonitorPage();
    }


    /**
     * Builds the screen once the record and isStock are set. Non-stock contracts, and
     * stock-flagged GJSXH, SHGoldXH, SHGoldTD and XH contracts, use the qihuo layout; other stocks
     * use the gupiao layout. The handler is installed before any request is sent.
     * initModulesAndData must run before the views are bound, because it creates the shared lists,
     * the module object and the gesture detector they use.
     */
    @Override
    public View initView() {
        LayoutInflater inflater = null;
        if (isStock) {
            if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                inflater = LayoutInflater.from(mActivity);
                rootView = inflater.inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
                tradeModeCode = 3;
            } else if (PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                inflater = LayoutInflater.from(mActivity);
                rootView = inflater.inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
            } else {
                inflater = LayoutInflater.from(mActivity);
                rootView = inflater.inflate(R.layout.pb_hq_detail_fragment_landscape_gupiao, null);
            }
        } else {
            inflater = LayoutInflater.from(mActivity);
            rootView = inflater.inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
        }


        // The same page id is also used as hqPagerId and hqSubPagerId in initModulesAndData.
        mPagerId = 801307;

        handler = new ReferencePbHandler(this);
        mBaseHandler = handler;
        initModulesAndData();
        initAllViews();

        //刷新头信息
        refreshHeader();
        return rootView;
    }

    /**
     * Requests data only while visible. onHiddenChanged does the same when the fragment is shown
     * again, so both paths refresh the screen.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!isHidden()) {
            updateView();
        }

    }

    /**
     * Passes an event straight to the gesture detector, bypassing the drag and pinch tracking done
     * in onTouch.
     */
    public synchronized boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Touch handler on the chart frame. It first tracks drag and pinch for the active chart: a
     * pointer going up ends zooming and, if a selection is shown, hides it; a second pointer
     * records the base spacing; moves either scale the K-line view or move the selection. It then
     * sets touchMode again from the action and forwards the event to the gesture detector unless
     * pinching.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        if (viewType == 3
                || viewType == 4
                || viewType == 5
                || viewType == 6
                || viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13) {
            klineView.setKLineTop(trendKlineFrame.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    //记录按下位置
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    klineView.onZoomStop();
                    if (klineView.mPopinfoFlag == true) {
                        klineView.DismissTitle(true);
                        showInfoPopup(false);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    //求出两点之间的距离
                    pinchBaseDistance = spacingOf(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 2) {
                        // The scale argument is the change in finger spacing since the second
                        // finger went down, not a ratio. Spreading from 200 to 260 pixels passes
                        // 60, and pinching to 150 passes -50.
                        float newSpacingOf = spacingOf(event);
                        float newSpaceRelatedToOld = newSpacingOf - pinchBaseDistance;
                        klineView.onScaleLine(newSpaceRelatedToOld);
                    } else {
                        klineView.setKLineTop(trendKlineFrame.getTop());
                        // A drag moves the selection only when the view already reports one
                        // through mPopinfoFlag. Otherwise the live title row is shown.
                        if (klineView.mPopinfoFlag) {
                            klineView.onMoveLine(event);
                            showInfoPopup(true);
                        } else {
                            showInfoPopup(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (viewType == 2
                || viewType == 20) {
            trendLineView.setTrendLineTop(trendKlineFrame.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    if (trendLineView.mPopinfoFlag == true) {
                        trendLineView.DismissInfo(true);
                        showInfoPopup(false);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode != 2) {
                        trendLineView.setTrendLineTop(trendKlineFrame.getTop());
                        if (trendLineView.mPopinfoFlag) {
                            trendLineView.onMoveLine(event);
                            showInfoPopup(true);
                        } else {
                            showInfoPopup(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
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
            default:
                break;
        }

        // Returns false while pinching. Otherwise it returns the detector's result, which is false
        // on a down event because PbGestureListener.onDown returns false.
        if (touchMode != 2) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    /**
     * Subscribes to pushes for this one contract. The market and contract id go into an inner
     * object, whose string is wrapped as a one-element array under key "1". The handle from
     * HQSubscribe is kept in mRequestCode[3]. A null stockRecord throws NullPointerException on
     * the first put, which is caught, and nothing is subscribed.
     */
    private void refreshMonitorPage() {
        PbJSONArray rArray = new PbJSONArray();

        PbJSONObject req = new PbJSONObject();

        try {

            req.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            req.put("3", stockRecord.ContractID, false);

        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        rArray.add(req.getString());

        req = new PbJSONObject();

        req.put("1", rArray.getString(), true);
        String hqString = req.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(hqPagerId, hqSubPagerId,
                    0, hqString);
        }
    }

    private GestureDetector gestureDetector;

    /**
     * Looks up the HQ module, creates the handle array and binds the list fields to PbGlobalData's
     * shared landscape lists. The shared lists are cleared, so data left from an earlier contract
     * cannot be drawn before the first reply arrives. Only derivedKlineRecords and
     * sourceTrendRecords are private to this fragment. The gesture detector is created here
     * because onTouch uses it from the first event.
     */
    private void initModulesAndData() {

        // The same pair of page ids tags every HQ request, the subscription and the self-list
        // changes made by this fragment.
        hqPagerId = 801307;
        hqSubPagerId = 801307;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        globalData = PbGlobalData.getInstance();
        // One handle slot per request kind, compared with hqHandler in onDataAllReturn: 0 trend, 1
        // earlier-day trend, 2 history K-line, 3 subscription, 4 paged history, 5 ticks. Each
        // request method writes only its own slot, and a new request of a kind replaces the stored
        // handle.
        mRequestCode = new int[6];

        //初始化数据变量
        fiveDayTrendLists = globalData.getTrendDataArrayFive();
        fiveDayDates = globalData.getTrendDateFive();
        trendRecords = globalData.getLandTrendDataArray();
        dailyKlineRecords = globalData.getLandKLineDataArray();
        weekKlineRecords = globalData.getLandKLineWeekArray();
        monthKlineRecords = globalData.getLandKLineMonthArray();
        minuteKlineRecords = globalData.getLandKLineMinArray();
        dealRecords = globalData.getLandDealDataArray();

        derivedKlineRecords = new ArrayList<PbKLineRecord>();
        sourceTrendRecords = new ArrayList<PbTrendRecord>();

        fiveDayTrendLists.clear();
        fiveDayDates.clear();
        trendRecords.clear();
        dailyKlineRecords.clear();
        weekKlineRecords.clear();
        monthKlineRecords.clear();
        minuteKlineRecords.clear();
        dealRecords.clear();

        inSelfStock = false;
        gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
    }

    private void initAllViews() {

        bindHeaderViews();
        bindKLineViews();
        //初始化交易和自选
        setupTradeAndSelfButtons();
    }

    /**
     * 初始化交易和自选
     */
    private void setupTradeAndSelfButtons() {

        // The self-list button starts in add or delete state, depending on whether
        // PbSelfStockManager already holds this contract. onClick flips inSelfStock and the
        // background only after a successful add or delete.
        addDeleteButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        addDeleteButton.setOnClickListener(this);
        //判断当前股票是否在自选列表中
        if (stockRecord != null) {
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                inSelfStock = true;
                addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
            } else {
                inSelfStock = false;
                addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
            }
        } else {
            inSelfStock = false;
            addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
        }
        View tradeButton = rootView.findViewById(R.id.tv_landscape_trade);
        //根据股票类型设置交易类型
        tradeType = "";
        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            tradeType = "6";
        } else if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "0";
        } else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "10";
        } else if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "7";
        } else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeType = "8";
        }

        tradeSupported = PbGlobalData.getInstance().isTradeSupport(tradeType);
        //隐藏交易按钮
        if (tradeSupported == false) {
            tradeButton.setVisibility(View.GONE);
        } else {
            // Every supported type other than "7" shows the button and listens for clicks. For "7"
            // no listener is attached here: the button is hidden unless the contract is SHGoldTD,
            // in which case the layout's own visibility stays.
            if (tradeType != "7") {
                //交易
                tradeButton.setVisibility(View.VISIBLE);
                tradeButton.setOnClickListener(this);
            } else if (!PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)) {
                tradeButton.setVisibility(View.GONE);
            }
        }
        // ZQ contracts hide the trade button whatever the support check returned.
        if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeButton.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新头部信息
     */
    private void refreshHeader() {
        // Returns before a record exists. updateView and onDataPush call this on every refresh
        // without checking first.
        if (stockRecord == null)
            return;

        updateHeaderTexts();
    }

    private void bindHeaderViews() {

        // The five-day button is shown only for GJSXH, SHGoldXH, SHGoldTD, XH, ZQ and index
        // contracts. For other contracts viewType 20 cannot be picked from the group, though
        // updateStockData can still request it.
        bigTrendKlineTitle = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        bigTrendPopTitle = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        bigKlinePopTitle = rootView.findViewById(R.id.llayout_big_kline_title_pop);
        if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockIndex(stockRecord.MarketID, stockRecord.GroupFlag)) {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        }


        bigViewName = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        bigViewPrice = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        bigViewChange = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        bigViewChangePct = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        bigViewUpdateTime = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
        // The separate change-percent view is hidden; updateHeaderTexts writes field 32 and field
        // 24 together into bigViewChange as "a/b".
        bigViewChangePct.setVisibility(View.GONE);
        bigViewClose = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);

        bigViewClose.setOnClickListener(this);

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

        bigViewTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        bigViewPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        bigViewChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        bigViewVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        bigViewAvgText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);


        // Starts with the live quote row visible and both selection rows hidden, the same state
        // that showInfoPopup(false) restores.
        bigTrendKlineTitle.setVisibility(View.VISIBLE);
        bigTrendPopTitle.setVisibility(View.GONE);
        bigKlinePopTitle.setVisibility(View.GONE);

    }

    /**
     * Fills the header from PbViewTools field ids. Field 22 is the name, with field 10 appended in
     * brackets unless isStockCash_GuPiao or isStockCash_QH holds. Field 5 gives the price and the
     * color used for both price and change. Fields 32 and 24 are joined with a slash.
     */
    private void updateHeaderTexts() {
        if (PbDataTools.isStockCash_GuPiao(stockRecord.MarketID) || PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            bigViewName.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        } else {
            bigViewName.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");
        }
        bigViewPrice.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        bigViewPrice.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
        bigViewChange.setText(PbViewTools.getStringByFieldID(stockRecord, 32) + "/" + PbViewTools.getStringByFieldID(stockRecord, 24));
        bigViewChange.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
        // Dividing nUpdateTime by 100000 leaves a four-digit number whose last two digits become
        // the minute. For 143512000 that is 1435, so hour 14 and minute 35, shown as "14:35". The
        // hour is not padded, so 930 shows "9:30".
        int nHour = stockRecord.HQRecord.nUpdateTime / 100000 / 100;
        int nMinute = stockRecord.HQRecord.nUpdateTime / 100000 % 100;
        String timeString = String.format("%s:%02d", nHour, nMinute);
        bigViewUpdateTime.setText("更新时间:" + timeString);
    }

    /**
     * Creates the chart for the starting viewType and adds it to the flipper as its only child. It
     * then checks the matching radio button and, for minute periods, puts the period label on the
     * minute button. The change listener is attached first, so checking a trend, five-day, daily,
     * weekly or monthly button here can run onCheckedChanged and thereby selectViewType for the
     * same type.
     */
    private void bindKLineViews() {
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        klineTypeButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        trendKlineFrame.setOnTouchListener(this);
        // Being clickable and long-clickable makes the frame keep receiving the rest of a gesture
        // even when onTouch returns false for the down event.
        trendKlineFrame.setLongClickable(true);
        trendKlineFrame.setFocusable(true);
        trendKlineFrame.setClickable(true);

        klineTypeButton.setOnClickListener(this);
        mRgTrendKline.setOnCheckedChangeListener(this);
        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        switch (viewType) {
            case 2:
                if (trendLineView == null) {
                    if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        // For XH contracts, a zero sellPrice[1] makes the view call goneFive.
                        // Otherwise setWuDangNum receives the record. GJSXH contracts that are not
                        // SHGoldXH also get goneFive below.
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.goneFive();
                        } else {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                    }
                }
                if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) && !PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
                    trendLineView.goneFive();
                trendLineView.setParams(false, false);
                trendLineView.updateData(stockRecord, null);
                chartFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;

            case 20:
                if (trendLineView == null) {
                    if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.goneFive();
                        } else {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                    }
                }
                if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) && !PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
                    trendLineView.goneFive();

                trendLineView.setParams(true, false);
                trendLineView.updateData(stockRecord, null);
                chartFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            case 3:
                if (klineView == null) {
                    // The second constructor flag is isStock for GJSXH, SHGoldXH, SHGoldTD and XH
                    // contracts, and its inverse for others, so a contract with isStock false
                    // passes true there.
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }

                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(1);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(2);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;

            case 5:
                if (klineView == null) {

                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(3);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;

            case 6:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(7);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[0]);

                break;
            case 7:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(8);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[1]);

                break;
            case 8:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(4);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[2]);

                break;
            case 9:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.updateData(stockRecord);
                klineView.SetCycle(6);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[3]);

                break;
            case 10:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                // From the 30-minute period upward (cases 10 to 13), FQ is switched off on the
                // view before any data arrives. The 1-, 3-, 5- and 15-minute cases leave its FQ
                // state unchanged.
                klineView.setFQEnable(false);
                klineView.updateData(stockRecord);
                klineView.SetCycle(9);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[4]);
                break;
            case 11:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.setFQEnable(false);
                klineView.updateData(stockRecord);
                klineView.SetCycle(5);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[5]);

                break;
            case 12:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.setFQEnable(false);
                klineView.updateData(stockRecord);
                klineView.SetCycle(11);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[6]);

                break;
            case 13:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine();
                klineView.setFQEnable(false);
                klineView.updateData(stockRecord);
                klineView.SetCycle(10);
                chartFlipper.addView(klineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                klineTypeButton.setText(klinePeriodLabels[7]);

                break;
            default:
                // An unknown viewType is rewritten to 2, so every later handler treats the screen
                // as the one-day trend view.
                viewType = 2;
                if (trendLineView == null) {
                    if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        // Unlike the other cases, this fallback builds the view with a false stock
                        // flag when sellPrice[1] is zero and makes no goneFive call.
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, false, false);
                        } else {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                    }
                }
                trendLineView.setParams(false, false);
                trendLineView.updateData(stockRecord, null);

                chartFlipper.addView(trendLineView);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Adds the target view, flips to it and removes the old first child, which keeps the flipper
     * at one chart. With an unchanged type it returns at once, so the same view is not added a
     * second time.
     */
    private void switchToView(int toViewType, View toview) {
        if (toViewType == viewType)
            return;
        chartFlipper.addView(toview);
        viewType = toViewType;
        chartFlipper.showNext();
        chartFlipper.removeViewAt(0);
    }

    /**
     * Prepares the chart for the new type, optionally flips to it, records viewType and sends the
     * matching requests. viewFlag has to be true only when the shown chart is the other view
     * class: switchToView calls addView, and adding a view that already sits in the flipper throws
     * IllegalStateException.
     */
    private void selectViewType(int type, boolean viewFlag) {

        switch (type) {
            case 2:
                if (trendLineView == null) {
                    if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.goneFive();
                        } else {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                    }
                }
                if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) && !PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
                    trendLineView.goneFive();

                trendLineView.setParams(false, false);
                trendLineView.updateData(stockRecord, null);
                // Without viewFlag the chart already in the flipper is reused, and only viewType
                // and the requests change.
                if (viewFlag) {
                    switchToView(2, trendLineView);
                }
                viewType = 2;
                requestTrendData();
                requestTickData();
                break;
            case 6:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                // Empties the shared K-line lists and resets the view before the new request, so
                // bars of the previous period are not mixed with the new period's history.
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(6, klineView);
                }
                // Cycle codes differ from viewTypes: 6 gets 7, 7 gets 8, 8 gets 4, 9 gets 6, 10
                // gets 9, 11 gets 5, 12 gets 11, 13 gets 10, 3 gets 1, 4 gets 2, 5 gets 3. The
                // live minute updaters and showInfoPopup choose their behavior from these codes.
                klineView.SetCycle(7);
                viewType = 6;
                requestKlineData(1);
                break;
            case 7:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(7, klineView);
                }
                klineView.SetCycle(8);
                viewType = 7;
                requestKlineData(1);
                break;
            case 8:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(8, klineView);
                }
                klineView.SetCycle(4);
                viewType = 8;
                requestKlineData(2);
                break;
            case 9:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(9, klineView);
                }
                klineView.SetCycle(6);
                viewType = 9;
                requestKlineData(2);
                break;
            case 10:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(10, klineView);
                }
                klineView.SetCycle(9);
                viewType = 10;
                requestKlineData(2);
                break;
            case 11:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(11, klineView);
                }
                klineView.SetCycle(5);
                viewType = 11;
                requestKlineData(3);
                break;
            case 12:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(12, klineView);
                }
                klineView.SetCycle(11);
                viewType = 12;
                requestKlineData(3);
                break;
            case 13:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(13, klineView);
                }
                klineView.SetCycle(10);
                viewType = 13;
                requestKlineData(3);
                break;
            case 3:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(3, klineView);
                }
                klineView.SetCycle(1);
                viewType = 3;
                requestKlineData(0);
                break;
            case 4:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(4, klineView);
                }
                klineView.SetCycle(2);
                viewType = 4;
                requestKlineData(5);
                break;
            case 5:
                if (klineView == null) {
                    if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                            || PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        klineView = new PbLandScapeKLineView(mActivity, isStock, true);
                    } else {
                        klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                    }

                    klineView.initFragment(this);
                }
                clearDetailScreenForKLine(false);
                klineView.updateData(stockRecord);
                if (viewFlag) {
                    switchToView(5, klineView);
                }
                klineView.SetCycle(3);
                viewType = 5;
                requestKlineData(6);
                break;
            case 20:
                if (trendLineView == null) {

                    if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        if (stockRecord.HQRecord.sellPrice[1] == 0) {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.goneFive();
                        } else {
                            trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                            trendLineView.setWuDangNum(stockRecord);
                        }
                    } else {
                        trendLineView = new PbLandScapeTrendLineView(mActivity, isStock, false);
                    }
                }
                if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) && !PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    trendLineView.goneFive();
                }
                trendLineView.setParams(true, false);
                trendLineView.updateData(stockRecord, null);

                if (viewFlag) {
                    switchToView(20, trendLineView);
                }
                viewType = 20;
                requestTrendData();
                requestTickData();

                break;

            default:
                break;
        }
    }

    /**
     * Pages older history when the K-line view reaches its first bar. The first bar's date goes
     * under key "7", and for cycles other than 1, 2 and 3 its time goes under "8". 200 bars and
     * the view's FQ type are requested, with the same type code as the initial history request.
     * Nothing is sent when the view has no first bar.
     */
    private void requestMoreKlines(int info) {
        // 向服务器请求更多K线数据
        PbKLineRecord firstRecord = klineView.getFirstKLine();
        if (firstRecord == null)
            return;

        PbJSONObject req = new PbJSONObject();

        int startdate, starttime, count;
        int cycle;

        startdate = firstRecord.date;
        starttime = firstRecord.time;
        count = 200;
        cycle = klineView.GetCycle();
        req.put("5", "0", false);
        req.put("6", "0", false);

        if (cycle == 1) {
            req.put("7", PbSTD.IntToString(startdate), false);
        } else if (cycle == 2) {
            req.put("7", PbSTD.IntToString(startdate), false);
        } else if (cycle == 3) {
            req.put("7", PbSTD.IntToString(startdate), false);
        } else {
            req.put("7", PbSTD.IntToString(startdate), false);
            req.put("8", PbSTD.IntToString(starttime), false);
        }
        req.put("9", PbSTD.IntToString(count), false);
        req.put("10", PbSTD.IntToString(klineView.mFQType), false);

        String mString = req.toJSONString();
        try {
            if (moduleObject.mModuleObj != null) {
                mRequestCode[4] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(hqPagerId, hqSubPagerId, stockRecord.MarketID, stockRecord.ContractID, info,
                        mString);
                // Raised only after the request call returns, so onScroll sends no second paging
                // request until onDataAllReturn clears it.
                klineView.mbKLineRequesting = true;
            }

        } catch (NullPointerException e) {
            // Cleared again if the call throws, so a failed request does not block paging for
            // good.
            e.printStackTrace();
            klineView.mbKLineRequesting = false;
        }
    }

    /**
     * 发送K线请求
     *
     * @param type K线的周期
     */
    private void requestKlineData(int type) {
        //发送K线请求
        klineLoadFlags = 0;
        // Asks for the latest 200 history bars of the given type with the view's FQ type; the
        // handle goes to mRequestCode[2]. klineLoadFlags is zeroed above so onDataPush leaves the
        // minute lists alone until the new history and its derived bars are in. klineView must
        // already exist, because its mFQType is read here.
        PbJSONObject req = new PbJSONObject();
        int count;
        int fqflag;
        fqflag = klineView.mFQType;
        count = 200;
        req.put("5", "0", false);
        req.put("6", "0", false);
        req.put("7", "0", false);
        req.put("8", "0", false);
        req.put("9", PbSTD.IntToString(count), false);
        req.put("10", PbSTD.IntToString(fqflag), false);
        String mString = req.toJSONString();
        try {
            if (moduleObject.mModuleObj != null) {
                mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(hqPagerId, hqSubPagerId, stockRecord.MarketID, stockRecord.ContractID, type, mString);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求分时数据
     */
    private void requestTrendData() {
        // Asks for the current day's trend points, with keys "4" and "5" set to "0". The handle in
        // mRequestCode[0] routes the reply to the first branch of onDataAllReturn, which serves
        // both the trend views and the derived minute bars.
        PbJSONObject req = new PbJSONObject();
        req.put("4", "0", false);
        req.put("5", "0", false);
        String mString = req.toJSONString();
        try {
            if (moduleObject.mModuleObj != null) {
                mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId, stockRecord.MarketID, stockRecord.ContractID, mString);
            }
        } catch (NullPointerException e) {
            PbLog.e(TAG, e.toString());
        }
    }

    /**
     * 请求前几天的分时数据
     *
     * @param index 请求第几号分时数据
     */
    private void requestPreviousTrend(int index) {
        // Asks for an earlier day's points for viewType 20. It sends the record's trade date under
        // "4", "1" under "5" and index under "8". It sends only when fiveDayTrendLists already
        // ends with a non-null day, which the main trend reply ensures by adding today first. The
        // handle goes to mRequestCode[1].
        PbJSONObject req = new PbJSONObject();
        boolean bNeed = false;

        if (fiveDayTrendLists.size() > 0) {
            ArrayList<PbTrendRecord> listTmp = fiveDayTrendLists.get(fiveDayTrendLists.size() - 1);
            if (listTmp != null && listTmp.size() >= 0) {
                req.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                req.put("5", "1", false);
                req.put("8", PbSTD.IntToString(index), false);
                bNeed = true;
            }
        }

        if (bNeed) {
            String mString = req.toJSONString();
            if (moduleObject.mModuleObj != null) {
                mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId, stockRecord.MarketID, stockRecord.ContractID, mString);
            }

        }
    }

    /**
     * Handles four controls. The minute button opens the period pop-up, creating a klineView if
     * needed and switching FQ off on it. The close icon returns the current viewType to the
     * activity with result code 1 and finishes, as a double tap does. The other two are the
     * self-list button and the trade button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.rb_one_minute_kline) {
            if (klineView == null) {
                klineView = new PbLandScapeKLineView(mActivity, !isStock, true);
                klineView.initFragment(this);
            }
            klineView.setFQEnable(false);
            showKLinePopWindow(klineTypeButton);
        } else if (id == R.id.img_pb_big_view_close) {
            Intent transitIntent = new Intent();
            transitIntent.putExtra("viewtype", viewType);
            mActivity.setResult(1, transitIntent);
            mActivity.finish();

        } else if (id == R.id.tv_landscape_add_delete_mystock) {
            //添加删除自选股
            if (inSelfStock) {//自选股中有当前股票，应该删除
                PbCodeInfo codeinfo;
                int mCount = PbSelfStockManager.getInstance().getSelfStockNum();
                int postion = -1;
                // Finds the matching entry by case-insensitive contract id and equal market,
                // stopping at the first match.
                for (int i = 0; i < mCount; i++) {
                    codeinfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (codeinfo != null && (stockRecord.ContractID.equalsIgnoreCase(codeinfo.ContractID) && stockRecord.MarketID == codeinfo.MarketID)) {
                        postion = i;
                        break;
                    }
                }
                codeinfo = PbSelfStockManager.getInstance().getSelfStockByIndex(postion);

                // A result of 0 or more counts as success: the flag and background switch back to
                // the add state and a toast confirms the deletion.
                int result = PbSelfStockManager.getInstance().delSelfStock(hqPagerId, hqSubPagerId, "3",
                        codeinfo);
                if (result >= 0) {
                    inSelfStock = false;
                    addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_add_self);
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else {//自选股中没有该股，添加自选
                PbCodeInfo info = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID,
                        stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(1);
                list.add(info);
                // A result of 0 or more means the contract was added. -1 and -2 show the
                // already-listed and over-limit toasts. Other negative values change nothing and
                // show nothing.
                int k = PbSelfStockManager.getInstance().addSelfStock(hqPagerId, hqSubPagerId, "3",
                        list);

                if (k >= 0) {
                    inSelfStock = true;
                    addDeleteButton.setBackgroundResource(R.drawable.pb_hq_detail_landscape_delete_self);
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (k == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (k == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.tv_landscape_trade) {
            if (tradeSupported == true) {

                // A visitor without a token is sent to the register page instead of trading when
                // isNeedCheckRegLogin asks for it; otherwise trading goes ahead.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        return;
                    }
                }

                // tradeType "7" opens quickJumpTrade with page id 802601; every other type uses
                // 802301.
                if (tradeType == "7") {
                    PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802601);
                } else {
                    PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
                }
            }
        }
    }

    /**
     * Each click builds a new pop-up anchored to the minute button and filled with
     * klinePeriodLabels. popWindowCallback receives the index of the chosen period.
     */
    private void showKLinePopWindow(View view) {

        moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        popAdapter = new PbKLinePopWindowAdapter(mActivity, klinePeriodLabels);
        moreKLinePopWindow.setContent(popAdapter);
        moreKLinePopWindow.setPopWindowCallback(popWindowCallback);

    }

    /**
     * Maps the radio buttons to viewTypes 2, 20, 3, 4 and 5. Each choice switches FQ back on for
     * an existing K-line view and resets the minute button's label. A flipper swap is requested
     * only when the kind of chart changes: 2 and 20 share trendLineView, and 3, 4 and 5 share
     * klineView with the minute periods.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.rb_fenshi) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            klineTypeButton.setText("分钟");
            if (viewType == 20) {
                selectViewType(2, false);
            } else {
                selectViewType(2, true);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }

            klineTypeButton.setText("分钟");
            if (viewType == 2) {
                selectViewType(20, false);
            } else {
                selectViewType(20, true);
            }

        } else if (checkedId == R.id.rb_ri_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }

            klineTypeButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                selectViewType(3, true);
            } else {
                selectViewType(3, false);
            }

        } else if (checkedId == R.id.rb_week_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }

            klineTypeButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                selectViewType(4, true);
            } else {
                selectViewType(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }

            klineTypeButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                selectViewType(5, true);
            } else {
                selectViewType(5, false);
            }
        }
    }

    /**
     * 从分时数据建立1分钟K线
     */
    private void buildOneMinuteKlines() {
        //建立分时周期
        int lineCount = sourceTrendRecords.size();
        // Turns each trend point from index 1 onward into one bar appended to dailyKlineRecords.
        // open, high and low are copied, close comes from now, and the time is multiplied by 100,
        // so 930 becomes 93000. Points with a zero low are skipped. The oldest bar is removed once
        // MAX_KLINE_NUM is reached. derivedKlineCount ends as the number of bars appended.
        if (lineCount <= 0) {
            return;
        }
        int klineCount = dailyKlineRecords.size();
        // When the history already reaches today's first point, nothing is appended, so today's
        // bars are not added twice. That is the case when the last bar's date is later, or equal
        // with a time at or after the first point's time times 100. derivedKlineCount keeps its
        // old value then.
        if (klineCount > 0) {
            PbTrendRecord trendRecord = sourceTrendRecords.get(0);
            PbKLineRecord kline = dailyKlineRecords.get(klineCount - 1);

            if (kline.date > trendRecord.date) {
                return;
            }
            if (kline.date == trendRecord.date && kline.time >= trendRecord.time * 100) {
                return;
            }
        }

        derivedKlineCount = 0;
        for (int i = 1; i < lineCount; i++) {
            PbTrendRecord trendLine = sourceTrendRecords.get(i);
            PbKLineRecord kline = new PbKLineRecord();

            kline.open = trendLine.open;
            kline.date = trendLine.date;
            kline.time = trendLine.time * 100;
            kline.high = trendLine.high;
            kline.low = trendLine.low;
            kline.close = trendLine.now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = trendLine.ccl;
            kline.volume = (long) trendLine.volume;
            kline.amount = (long) trendLine.amount;
            if (kline.low > 0) {
                if (dailyKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    dailyKlineRecords.remove(0);
                }
                dailyKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }
    }

    /**
     * 从分时数据建立5分钟K线
     */
    private void buildFiveMinuteKlines() {

        // Groups the points after index 0 into bars of five. (lineCount - 1) / 5 full bars come
        // first, each taking date and time from its fifth point; leftover points form one partial
        // bar timed by PointToTime at the end of its bucket. With 13 points, 12 are used: full
        // bars from points 1-5 and 6-10, then a partial bar from 11-12 timed at point 15.
        int lineCount = sourceTrendRecords.size();
        if (lineCount <= 0) {
            return;
        }

        int klineCount = dailyKlineRecords.size();
        if (klineCount > 0) {
            PbTrendRecord trendRecord = sourceTrendRecords.get(0);
            PbKLineRecord kline = dailyKlineRecords.get(klineCount - 1);
            if (kline.date > trendRecord.date) {
                return;
            }
            if (kline.date == trendRecord.date && kline.time >= trendRecord.time * 100) {
                return;
            }
        }

        derivedKlineCount = 0;
        int deratedCount = (lineCount - 1) / 5;
        int deratedRemainder = (lineCount - 1) % 5;

        // Inside a bar, open comes from the first point. close and ccl take the latest nonzero
        // values, high is the maximum, low is the minimum over nonzero lows, and volume and amount
        // are summed.
        for (int i = 0; i < deratedCount; i++) {
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(i * 5 + 1).open;
            kline.date = sourceTrendRecords.get(i * 5 + 5).date;
            kline.time = sourceTrendRecords.get(i * 5 + 5).time * 100;
            kline.high = sourceTrendRecords.get(i * 5 + 1).high;
            kline.close = sourceTrendRecords.get(i * 5 + 1).now;
            kline.ccl = sourceTrendRecords.get(i * 5 + 1).ccl;
            kline.volume = (long) sourceTrendRecords.get(i * 5 + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(i * 5 + 1).amount;
            kline.low = sourceTrendRecords.get(i * 5 + 1).low;
            //遍历5个点
            int j = 0;
            for (j = 1; j < 5; j++) {
                if (sourceTrendRecords.get(i * 5 + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(i * 5 + 1 + j).now;
                }

                if (sourceTrendRecords.get(i * 5 + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(i * 5 + 1 + j).ccl;
                }
                kline.volume += (long) sourceTrendRecords.get(i * 5 + 1 + j).volume;
                kline.amount += (long) sourceTrendRecords.get(i * 5 + 1 + j).amount;
                kline.high = Math.max(kline.high, sourceTrendRecords.get(i * 5 + 1 + j).high);

                if (sourceTrendRecords.get(i * 5 + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(i * 5 + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(i * 5 + 1 + j).low);
                }
            }
            // A bar whose low is still 0 had no priced point and is not added.
            if (kline.low > 0) {
                if (dailyKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    dailyKlineRecords.remove(0);
                }
                dailyKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }

        //衍生K线的余数部分
        if (deratedRemainder > 0) {
            // j runs from 1 to deratedRemainder - 1, so the partial bar covers points deratedCount
            // * 5 + 1 through lineCount - 1.
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(deratedCount * 5 + 1).open;
            kline.date = sourceTrendRecords.get(lineCount - 1).date;
            // Without a record, the last point's own time is used instead of the bucket end.
            if (stockRecord != null) {
                kline.time = PbKDateTools.PointToTime(5 * (deratedCount + 1), stockRecord) * 100;
            } else {
                kline.time = sourceTrendRecords.get(lineCount - 1).time * 100;
            }
            kline.close = sourceTrendRecords.get(deratedCount * 5 + 1).now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = sourceTrendRecords.get(deratedCount * 5 + 1).ccl;
            kline.high = sourceTrendRecords.get(deratedCount * 5 + 1).high;
            if (sourceTrendRecords.get(deratedCount * 5 + 1).low > 0) {
                kline.low = sourceTrendRecords.get(deratedCount * 5 + 1).low;
            }

            kline.volume = (long) sourceTrendRecords.get(deratedCount * 5 + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(deratedCount * 5 + 1).amount;
            int j = 0;
            for (j = 1; j < deratedRemainder; j++) {
                if (sourceTrendRecords.get(deratedCount * 5 + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(deratedCount * 5 + 1 + j).now;
                }
                if (sourceTrendRecords.get(deratedCount * 5 + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(deratedCount * 5 + 1 + j).ccl;
                }
                kline.high = Math.max(kline.high, sourceTrendRecords.get(deratedCount * 5 + 1 + j).high);
                if (sourceTrendRecords.get(deratedCount * 5 + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(deratedCount * 5 + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(deratedCount * 5 + 1 + j).low);
                }
                kline.volume += sourceTrendRecords.get(deratedCount * 5 + 1 + j).volume;
                kline.amount += sourceTrendRecords.get(deratedCount * 5 + 1 + j).amount;
            }

            if (kline.low > 0) {
                if (dailyKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    dailyKlineRecords.remove(0);
                }
                dailyKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }
    }

    /**
     * 从分时数据建立60分钟K线
     */
    private void buildHourKlines() {
        // Same grouping as buildFiveMinuteKlines with buckets of 60 points, including the same
        // overlap check against the history's last bar. With 150 points, 149 are used: full bars
        // from points 1-60 and 61-120, then a partial bar from 121-149 timed at point 180 through
        // PointToTime.
        int lineCount = sourceTrendRecords.size();
        if (lineCount <= 0)
            return;

        int klineCount = dailyKlineRecords.size();
        if (klineCount > 0) {
            PbTrendRecord trendRecord = sourceTrendRecords.get(0);
            PbKLineRecord kline = dailyKlineRecords.get(klineCount - 1);
            if (kline.date > trendRecord.date) {
                return;
            }
            if (kline.date == trendRecord.date && kline.time >= trendRecord.time * 100) {
                return;
            }
        }

        int deratedCount = (lineCount - 1) / 60;
        int deratedRemainder = (lineCount - 1) % 60;

        derivedKlineCount = 0;

        for (int i = 0; i < deratedCount; i++) {
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(i * 60 + 1).open;
            kline.date = sourceTrendRecords.get(i * 60 + 60).date;
            kline.time = sourceTrendRecords.get(i * 60 + 60).time * 100;
            kline.high = sourceTrendRecords.get(i * 60 + 1).high;
            kline.close = sourceTrendRecords.get(i * 60 + 1).now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = sourceTrendRecords.get(i * 60 + 1).ccl;
            kline.volume = (long) sourceTrendRecords.get(i * 60 + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(i * 60 + 1).amount;
            kline.low = sourceTrendRecords.get(i * 60 + 1).low;

            for (int j = 1; j < 60; j++) {
                if (sourceTrendRecords.get(i * 60 + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(i * 60 + 1 + j).now;
                }

                if (sourceTrendRecords.get(i * 60 + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(i * 60 + 1 + j).ccl;
                }
                kline.volume += (long) sourceTrendRecords.get(i * 60 + 1 + j).volume;
                kline.amount += (long) sourceTrendRecords.get(i * 60 + 1 + j).amount;
                kline.high = Math.max(kline.high, sourceTrendRecords.get(i * 60 + 1 + j).high);

                if (sourceTrendRecords.get(i * 60 + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(i * 60 + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(i * 60 + 1 + j).low);
                }
            }

            if (kline.low > 0) {
                if (dailyKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    dailyKlineRecords.remove(0);
                }
                dailyKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }

        if (deratedRemainder > 0) {
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(deratedCount * 60 + 1).open;
            kline.date = sourceTrendRecords.get(lineCount - 1).date;
            if (stockRecord != null) {
                kline.time = PbKDateTools.PointToTime(60 * (deratedCount + 1), stockRecord) * 100;
            } else {
                kline.time = sourceTrendRecords.get(lineCount - 1).time * 100;
            }

            kline.close = sourceTrendRecords.get(deratedCount * 60 + 1).now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = sourceTrendRecords.get(deratedCount * 60 + 1).ccl;
            kline.high = sourceTrendRecords.get(deratedCount * 60 + 1).high;
            if (sourceTrendRecords.get(deratedCount * 60 + 1).low > 0) {
                kline.low = sourceTrendRecords.get(deratedCount * 60 + 1).low;
            }
            kline.volume = (long) sourceTrendRecords.get(deratedCount * 60 + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(deratedCount * 60 + 1).amount;

            for (int j = 1; j < deratedRemainder; j++) {
                if (sourceTrendRecords.get(deratedCount * 60 + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(deratedCount * 60 + 1 + j).now;
                }
                if (sourceTrendRecords.get(deratedCount * 60 + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(deratedCount * 60 + 1 + j).ccl;
                }

                kline.high = Math.max(kline.high, sourceTrendRecords.get(deratedCount * 60 + 1 + j).high);
                if (sourceTrendRecords.get(deratedCount * 60 + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(deratedCount * 60 + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(deratedCount * 60 + 1 + j).low);
                }
                kline.volume += sourceTrendRecords.get(deratedCount * 60 + 1 + j).volume;
                kline.amount += sourceTrendRecords.get(deratedCount * 60 + 1 + j).amount;
            }

            if (kline.low > 0) {
                if (dailyKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    dailyKlineRecords.remove(0);
                }
                dailyKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }
    }

    /**
     * 从分时数据建立n分钟K线
     *
     * @param type 每根K线包含的分钟数
     */
    private void buildPeriodKlines(int type) {
        // Uses the same bucketing with type points per bar. It writes to the private
        // derivedKlineRecords instead of dailyKlineRecords and does not check the history's last
        // bar; buildMinuteKlinesFromDaily does that before appending. With type 15 and 32 points,
        // 31 are used: bars from 1-15 and 16-30, then a one-point partial bar from point 31 timed
        // at point 45.
        int lineCount = sourceTrendRecords.size();
        int deratedCount = (lineCount - 1) / type;
        int deratedRemainder = (lineCount - 1) % type;

        // The buffer is cleared before the empty check, so a reply with no points leaves no
        // derived bars from an earlier build.
        derivedKlineRecords.clear();
        if (lineCount <= 0)
            return;

        derivedKlineCount = 0;

        for (int i = 0; i < deratedCount; i++) {
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(i * type + 1).open;
            kline.date = sourceTrendRecords.get(i * type + type).date;
            kline.time = sourceTrendRecords.get(i * type + type).time * 100;
            kline.high = sourceTrendRecords.get(i * type + 1).high;
            kline.close = sourceTrendRecords.get(i * type + 1).now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = sourceTrendRecords.get(i * type + 1).ccl;
            kline.volume = (long) sourceTrendRecords.get(i * type + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(i * type + 1).amount;
            kline.low = sourceTrendRecords.get(i * type + 1).low;

            for (int j = 1; j < type; j++) {
                if (sourceTrendRecords.get(i * type + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(i * type + 1 + j).now;
                }

                if (sourceTrendRecords.get(i * type + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(i * type + 1 + j).ccl;
                }
                kline.volume += (long) sourceTrendRecords.get(i * type + 1 + j).volume;
                kline.amount += (long) sourceTrendRecords.get(i * type + 1 + j).amount;
                kline.high = Math.max(kline.high, sourceTrendRecords.get(i * type + 1 + j).high);

                if (sourceTrendRecords.get(i * type + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(i * type + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(i * type + 1 + j).low);
                }
            }

            if (kline.low > 0) {
                if (derivedKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    derivedKlineRecords.remove(0);
                }
                derivedKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }

        if (deratedRemainder > 0) {
            PbKLineRecord kline = new PbKLineRecord();
            kline.open = sourceTrendRecords.get(deratedCount * type + 1).open;
            kline.date = sourceTrendRecords.get(lineCount - 1).date;
            if (stockRecord != null)
                kline.time = PbKDateTools.PointToTime(type * (deratedCount + 1), stockRecord) * 100;
            else
                kline.time = sourceTrendRecords.get(lineCount - 1).time * 100;

            kline.close = sourceTrendRecords.get(deratedCount * type + 1).now;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            }
            kline.ccl = sourceTrendRecords.get(deratedCount * type + 1).ccl;
            kline.high = sourceTrendRecords.get(deratedCount * type + 1).high;
            if (sourceTrendRecords.get(deratedCount * type + 1).low > 0) {
                kline.low = sourceTrendRecords.get(deratedCount * type + 1).low;
            }
            kline.volume = (long) sourceTrendRecords.get(deratedCount * type + 1).volume;
            kline.amount = (long) sourceTrendRecords.get(deratedCount * type + 1).amount;

            for (int j = 1; j < deratedRemainder; j++) {
                if (sourceTrendRecords.get(deratedCount * type + 1 + j).now > 0) {
                    kline.close = sourceTrendRecords.get(deratedCount * type + 1 + j).now;
                }
                if (sourceTrendRecords.get(deratedCount * type + 1 + j).ccl > 0) {
                    kline.ccl = sourceTrendRecords.get(deratedCount * type + 1 + j).ccl;
                }
                kline.high = Math.max(kline.high, sourceTrendRecords.get(deratedCount * type + 1 + j).high);
                if (sourceTrendRecords.get(deratedCount * type + 1 + j).low > 0) {
                    kline.low = kline.low == 0 ? sourceTrendRecords.get(deratedCount * type + 1 + j).low : Math.min(kline.low, sourceTrendRecords.get(deratedCount * type + 1 + j).low);
                }
                kline.volume += sourceTrendRecords.get(deratedCount * type + 1 + j).volume;
                kline.amount += sourceTrendRecords.get(deratedCount * type + 1 + j).amount;
            }

            if (kline.low > 0) {
                if (derivedKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                    derivedKlineRecords.remove(0);
                }
                derivedKlineRecords.add(kline);
                derivedKlineCount++;
            }
        }
    }

    /**
     * 按交易日合并历史K线，并追加由分时衍生的K线
     *
     * @param cycle K线周期
     */
    private void buildMinuteKlinesFromDaily(int cycle) {
        // Rebuilds minuteKlineRecords in two steps. First, history bars are merged in groups of
        // consecutive bars from one trade day, at most num per group: 3 for cycles 8 and 6, 6 for
        // 9, 4 for 10, 2 for 11. A group keeps the first bar's open, the last bar's date, time,
        // close, clearPrice and ccl, the extreme high and low, and summed volumes. Then
        // derivedKlineRecords is appended, unless the last group already reaches today's first
        // trend point.
        int klineCount = dailyKlineRecords.size();
        minuteKlineRecords.clear();
        if (klineCount > 0) {
            int num = 6;//默认6
            if (cycle == 10) {
                num = 4;
            } else if (cycle == 8
                    || cycle == 6) {
                num = 3;
            } else if (cycle == 11) {
                num = 2;
            }
            // The seed copies bar 0 with its volumes zeroed, because the first loop pass merges
            // bar 0 into it again and would otherwise count those volumes twice. With num 3 and
            // five bars on one day, the groups are bars 0-2 and 3-4.
            PbKLineRecord kline = new PbKLineRecord();
            kline.Copy(dailyKlineRecords.get(0));
            kline.volume = 0;
            kline.amount = 0;
            kline.volSell = 0;
            int mergeCount = 0;

            for (int i = 0; i < klineCount; i++) {
                if (PbKDateTools.same_trade_day(kline, dailyKlineRecords.get(i), stockRecord) &&
                        mergeCount < num) {
                    mergeCount++;
                    kline.date = dailyKlineRecords.get(i).date;
                    kline.time = dailyKlineRecords.get(i).time;
                    kline.close = dailyKlineRecords.get(i).close;
                    kline.clearPrice = dailyKlineRecords.get(i).clearPrice;
                    kline.ccl = dailyKlineRecords.get(i).ccl;
                    kline.high = Math.max(kline.high, dailyKlineRecords.get(i).high);
                    kline.low = Math.min(kline.low, dailyKlineRecords.get(i).low);
                    kline.volume += dailyKlineRecords.get(i).volume;
                    kline.volSell += dailyKlineRecords.get(i).volSell;
                    kline.amount += dailyKlineRecords.get(i).amount;
                    kline.raiseNum = dailyKlineRecords.get(i).raiseNum;
                    kline.fallNum = dailyKlineRecords.get(i).fallNum;
                } else {
                    minuteKlineRecords.add(kline);
                    // The next group starts from a copy of the history bar, so later merging
                    // leaves that record unchanged.
                    kline = new PbKLineRecord();
                    kline.Copy(dailyKlineRecords.get(i));
                    mergeCount = 1;
                }
                // The group still open after the last bar is added here. When the last bar starts
                // a new group, the branch above has already added the previous one.
                if (i >= klineCount - 1) {
                    minuteKlineRecords.add(kline);
                }
            }
        }

        klineCount = minuteKlineRecords.size();
        // The overlap check runs only when grouped history exists. With none, all derived bars are
        // appended.
        if (klineCount > 0) {
            if (sourceTrendRecords == null)
                return;
            if (sourceTrendRecords.size() <= 0)
                return;

            PbTrendRecord trendRecord = sourceTrendRecords.get(0);
            PbKLineRecord kline = minuteKlineRecords.get(klineCount - 1);
            if (kline.date > trendRecord.date) {
                return;
            }
            if (kline.date == trendRecord.date && kline.time >= trendRecord.time * 100) {
                return;
            }
        }

        for (int i = 0; i < derivedKlineRecords.size(); i++) {
            // Appending goes oldest first, so when the list is full each addition pushes out the
            // oldest grouped history bar.
            if (minuteKlineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                minuteKlineRecords.remove(0);
            }
            minuteKlineRecords.add(derivedKlineRecords.get(i));
        }
    }

    /**
     * 设置日K数据
     *
     * @param ishq 是否为实时数据更新
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord, boolean ishq, ArrayList<PbKLineRecord> klineRecords) {
        // Keeps the last daily bar in step with the snapshot; it does nothing unless ishq is set,
        // and nothing while last and open are both 0. A trade date equal to the last bar's date
        // updates that bar with cumulative volume, amount and open interest, nonzero high and low,
        // and close; an earlier date is ignored. A newer date, or an empty list, appends a bar
        // built from the snapshot.
        if (ishq && stockRecord != null) {
            if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }

            int nKLineNum = klineRecords.size();
            PbKLineRecord kline = null;

            if (nKLineNum != 0 && stockRecord.HQRecord.nTradeDate <= klineRecords.get(nKLineNum - 1).date) {
                if (stockRecord.HQRecord.nTradeDate == klineRecords.get(nKLineNum - 1).date) {
                    kline = klineRecords.get(nKLineNum - 1);
                    kline.volume = (long) stockRecord.HQRecord.volume;
                    kline.amount = (long) stockRecord.HQRecord.amount;
                    kline.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (stockRecord.HQRecord.nHighPrice != 0) {
                        // With fqType 2, live prices go through convertPriceByFQBackWeightAB with
                        // the factors parsed from the history reply. Other types keep the raw
                        // snapshot price.
                        kline.high = fqType == 2 ? PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nHighPrice, stockRecord.PriceRate, fqFactorA, fqFactorB) : stockRecord.HQRecord.nHighPrice;
                    }

                    if (stockRecord.HQRecord.nLowPrice != 0) {
                        kline.low = fqType == 2 ? PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLowPrice, stockRecord.PriceRate, fqFactorA, fqFactorB) : stockRecord.HQRecord.nLowPrice;
                    }

                    kline.close = fqType == 2 ? PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLastPrice, stockRecord.PriceRate, fqFactorA, fqFactorB) : stockRecord.HQRecord.nLastPrice;
                    kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                return;
            }

            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }
            kline = new PbKLineRecord();
            kline.date = stockRecord.HQRecord.nTradeDate;
            kline.volume = (long) stockRecord.HQRecord.volume;
            kline.amount = (long) stockRecord.HQRecord.amount;
            kline.high = stockRecord.HQRecord.nHighPrice;
            kline.low = stockRecord.HQRecord.nLowPrice;
            kline.open = stockRecord.HQRecord.nOpenPrice;
            kline.close = stockRecord.HQRecord.nLastPrice;
            kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            kline.ccl = stockRecord.HQRecord.dOpenInterest;
            // The new bar is built from raw snapshot prices, then recoverData converts all four
            // prices at once when fqType is 2.
            if (fqType == 2) {
                recoverData(kline, stockRecord.PriceRate, fqFactorA, fqFactorB);
            }
            klineRecords.add(kline);
        }
    }

    /**
     * 设置周K数据
     *
     * @param ishq 是否为实时数据更新
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean ishq, ArrayList<PbKLineRecord> klineRecords) {
        // Weekly variant. A snapshot whose trade date is not before the last bar and falls in the
        // same week per PbKDateTools.same_week updates that bar, an earlier date is ignored, and a
        // new week appends a bar. Volume and amount grow by the current trade only while
        // bPriceOrVolumeUpdated is set, and the flag is cleared so one trade is counted once.
        if (ishq && stockRecord != null) {
            if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            int nHigh, nLow, nClose;
            int nKLineNum = klineRecords.size();
            PbKLineRecord kline = null;

            if (nKLineNum != 0) {
                int lastDate = klineRecords.get(nKLineNum - 1).date;
                if (stockRecord.HQRecord.nTradeDate <= lastDate || PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, lastDate)) {
                    if (stockRecord.HQRecord.nTradeDate >= lastDate && PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, lastDate)) {
                        kline = klineRecords.get(nKLineNum - 1);

                        if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                            kline.volume += (long) stockRecord.HQRecord.currentCJ;
                            // The added amount is the trade's average price times its volume times
                            // the contract Multiplier.
                            kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
                        }
                        kline.ccl = stockRecord.HQRecord.dOpenInterest;
                        nHigh = stockRecord.HQRecord.nHighPrice;
                        if (fqType == 2)
                            nHigh = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nHighPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);
                        // high is only raised and low only lowered, and a zero snapshot low is
                        // ignored, so a partial snapshot cannot narrow the week's range.
                        if (kline.high < nHigh) {
                            kline.high = nHigh;
                        }

                        nLow = stockRecord.HQRecord.nLowPrice;
                        if (fqType == 2)
                            nLow = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLowPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);
                        if (kline.low > nLow && stockRecord.HQRecord.nLowPrice > 0) {
                            kline.low = nLow;
                        }
                        nClose = stockRecord.HQRecord.nLastPrice;
                        if (fqType == 2)
                            nClose = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLastPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);

                        kline.close = nClose;
                        // The bar takes the latest trade date, so the next snapshot in the same
                        // week is compared with it.
                        kline.date = stockRecord.HQRecord.nTradeDate;
                        kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                    }
                    return;
                }
            }

            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }

            kline = new PbKLineRecord();
            kline.date = stockRecord.HQRecord.nTradeDate;
            kline.volume = (long) stockRecord.HQRecord.volume;
            kline.amount = (long) stockRecord.HQRecord.amount;
            kline.high = stockRecord.HQRecord.nHighPrice;
            kline.low = stockRecord.HQRecord.nLowPrice;
            kline.open = stockRecord.HQRecord.nOpenPrice;
            kline.close = stockRecord.HQRecord.nLastPrice;
            kline.ccl = stockRecord.HQRecord.dOpenInterest;
            kline.clearPrice = stockRecord.HQRecord.nClearPrice;

            if (fqType == 2) {
                recoverData(kline, stockRecord.PriceRate, fqFactorA, fqFactorB);
            }
            klineRecords.add(kline);
        }
    }

    /**
     * 应用历史K线数据
     *
     * @param updateKLineRecords 返回的历史K线
     */
    private void applyHistoryKlines(ArrayList<PbKLineRecord> updateKLineRecords) {
        // Picks the list the current view draws from and prepends the paged bars to it. Composite
        // minute views first pass the bars through PbContractDetailUtil.processHistoryMinutesKLine
        // with the viewType. Trend views and unknown types drop the reply.
        ArrayList<PbKLineRecord> listKRecords = null;
        if (viewType == 6) {       //1分
            listKRecords = dailyKlineRecords;
        } else if (viewType == 8) {     //5分
            listKRecords = dailyKlineRecords;
        } else if (viewType == 11) {     //60分
            listKRecords = dailyKlineRecords;
        } else if (viewType == 3) {   //日K
            listKRecords = dailyKlineRecords;
        } else if (viewType == 4) {   //周K
            listKRecords = weekKlineRecords;
        } else if (viewType == 5) {    //月K
            listKRecords = monthKlineRecords;
        } else if (viewType == 7
                || viewType == 9
                || viewType == 10
                || viewType == 12
                || viewType == 13
                ) {
            updateKLineRecords = PbContractDetailUtil.processHistoryMinutesKLine(updateKLineRecords, viewType, stockRecord);
            listKRecords = minuteKlineRecords;
        } else {
            return;
        }

        prependKlines(updateKLineRecords, listKRecords);
    }

    /**
     * 将历史K线数据插入到当前K线数据之前
     *
     * @param updates  历史K线
     * @param kRecords 当前K线
     */
    private void prependKlines(ArrayList<PbKLineRecord> updates, ArrayList<PbKLineRecord> kRecords) {
        // Walks the older bars from newest to oldest and inserts each at index 0, so they end up
        // in their original order ahead of the current bars. A bar whose date and time equal the
        // current first bar is skipped, and insertion stops at MAX_KLINE_NUM. For updates A, B, C
        // with C equal to the first bar, the result is A, B, then the old bars, and 2 is reported.
        if (updates == null || updates.size() <= 0)
            return;

        if (kRecords == null)
            return;

        int nKLineNum = kRecords.size();

        // A full list returns here without calling setStartIndexAdd, so the view's start index is
        // left as it was.
        if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM)
            return;

        int iFirstOffset = updates.size() - 1;
        int iNewKlineCount = 0;        //新增加的K线个数
        for (int i = iFirstOffset; i >= 0; i--) {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM)
                break;

            if (nKLineNum > 0 && updates.get(i).date == kRecords.get(0).date && updates.get(i).time == kRecords.get(0).time)
                continue;

            kRecords.add(0, updates.get(i));
            nKLineNum = kRecords.size();
            iNewKlineCount++;
        }

        klineView.setStartIndexAdd(iNewKlineCount);
    }

    /**
     * Monthly counterpart of setOptionDataForWeekKLine. PbKDateTools.same_month decides whether
     * the snapshot belongs to the last bar, and an earlier date is ignored.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean ishq, ArrayList<PbKLineRecord> klineRecords) {
        if (ishq && stockRecord != null) {
            if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            int nHigh, nLow, nClose;

            int nKLineNum = klineRecords.size();
            PbKLineRecord kline = null;

            if (nKLineNum != 0) {
                int lastDate = klineRecords.get(nKLineNum - 1).date;
                if (stockRecord.HQRecord.nTradeDate <= lastDate || PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, lastDate)) {
                    if (stockRecord.HQRecord.nTradeDate >= lastDate && PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, lastDate)) {
                        kline = klineRecords.get(nKLineNum - 1);
                        if (stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                            kline.volume += (long) stockRecord.HQRecord.currentCJ;
                            kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
                        }
                        kline.ccl = stockRecord.HQRecord.dOpenInterest;
                        nHigh = stockRecord.HQRecord.nHighPrice;

                        if (fqType == 2)
                            nHigh = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nHighPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);
                        if (kline.high < nHigh) {
                            kline.high = nHigh;
                        }
                        nLow = stockRecord.HQRecord.nLowPrice;
                        if (fqType == 2)
                            nLow = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLowPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);
                        // A zero snapshot low is ignored, so the month's low never drops to 0.
                        if (kline.low > nLow && stockRecord.HQRecord.nLowPrice > 0) {
                            kline.low = nLow;
                        }
                        nClose = stockRecord.HQRecord.nLastPrice;
                        if (fqType == 2)
                            nClose = PbDataTools.convertPriceByFQBackWeightAB(stockRecord.HQRecord.nLastPrice, stockRecord.PriceRate, fqFactorA, fqFactorB);
                        kline.close = nClose;
                        kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                        kline.date = stockRecord.HQRecord.nTradeDate;
                    }
                    return;
                }
            }

            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                klineRecords.remove(0);
            }

            kline = new PbKLineRecord();
            kline.date = stockRecord.HQRecord.nTradeDate;
            kline.volume = (long) stockRecord.HQRecord.volume;
            kline.amount = (long) stockRecord.HQRecord.amount;
            kline.high = stockRecord.HQRecord.nHighPrice;
            kline.low = stockRecord.HQRecord.nLowPrice;
            kline.open = stockRecord.HQRecord.nOpenPrice;
            kline.close = stockRecord.HQRecord.nLastPrice;
            kline.clearPrice = stockRecord.HQRecord.nClearPrice;
            kline.ccl = stockRecord.HQRecord.dOpenInterest;
            if (fqType == 2) {
                recoverData(kline, stockRecord.PriceRate, fqFactorA, fqFactorB);
            }
            klineRecords.add(kline);
        }
    }

    /**
     * 更新分钟K线
     *
     * @param ishq 是否为实时数据
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord, boolean ishq, ArrayList<PbKLineRecord> klineRecords) {
        // Extends the composite minute list from a pushed trade. It acts only during trading time
        // and once per update, since bPriceOrVolumeUpdated is cleared here. TimeToPoint turns the
        // update time into a point count, and iYPos = ceil(point / n) - 1 gives the zero-based
        // bucket, with n of 3, 15, 30, 240 or 120 for cycle codes 8, 6, 9, 10 and 11.
        if (ishq && stockRecord != null) {

            if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            if (stockRecord.HQRecord != null) {
                int iYPos;            //绝对K线点位
                int iLastXPos = klineRecords.size();
                iYPos = 0;
                PbKLineRecord kline = null;

                if (!stockRecord.HQRecord.bPriceOrVolumeUpdated)
                    return;

                stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

                if (!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord))
                    return;
                int point = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
                int nLineCount = 3;
                if (getKLineViewCycle() == 8) {
                    nLineCount = 3;
                    // For n = 3, point 7 gives 7 / 3 - 1 + 1 = 2, and point 6 gives 6 / 3 - 1 + 0
                    // = 1.
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 6) {
                    nLineCount = 15;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 9) {
                    nLineCount = 30;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 10) {
                    nLineCount = 240;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 11) {
                    nLineCount = 120;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                }

                // derivedKlineCount - 1 is the bucket of today's last bar. A trade in that bucket
                // updates the last bar, a trade in an earlier bucket changes nothing, and a later
                // bucket appends bars.
                if (iYPos <= derivedKlineCount - 1 && iLastXPos > 0) {
                    if (iYPos == derivedKlineCount - 1 && iLastXPos > 0) {
                        kline = klineRecords.get(iLastXPos - 1);
                        kline.volume += (long) stockRecord.HQRecord.currentCJ;
                        kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                        if (kline.high < stockRecord.HQRecord.nLastPrice) {
                            kline.high = stockRecord.HQRecord.nLastPrice;
                        }
                        if (kline.low > stockRecord.HQRecord.nLastPrice) {
                            kline.low = stockRecord.HQRecord.nLastPrice;
                        }
                        kline.close = stockRecord.HQRecord.nLastPrice;
                        kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                        kline.ccl = stockRecord.HQRecord.dOpenInterest;
                    }
                } else {
                    // Buckets passed without trades get flat filler bars at the previous bar's
                    // open with zero volume, and the trade's bucket gets a new bar at the last
                    // price. With derivedKlineCount 3 and iYPos 5, fillers go in for 3 and 4 and
                    // the new bar for 5, leaving derivedKlineCount at 6. Fillers are skipped while
                    // the list is empty.
                    for (int i = derivedKlineCount; i <= iYPos; i++) {
                        if (i == iYPos) {
                            kline = new PbKLineRecord();
                            kline.date = stockRecord.HQRecord.nUpdateDate;
                            kline.volume = (long) stockRecord.HQRecord.currentCJ;
                            kline.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                            kline.high = stockRecord.HQRecord.nLastPrice;
                            kline.low = stockRecord.HQRecord.nLastPrice;
                            kline.open = stockRecord.HQRecord.nLastPrice;
                            kline.close = stockRecord.HQRecord.nLastPrice;
                            kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                            // The bar time is the bucket's end, PointToTime of (iYPos + 1) * n,
                            // multiplied by 100 like the derived bars.
                            kline.time = PbKDateTools.PointToTime(((iYPos + 1) * nLineCount), stockRecord) * 100;
                            kline.ccl = stockRecord.HQRecord.dOpenInterest;

                            if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                                klineRecords.remove(0);
                            }
                            klineRecords.add(kline);
                            derivedKlineCount++;
                        } else {
                            //补K线
                            if (klineRecords.size() <= 0) continue;
                            kline = new PbKLineRecord();
                            kline.date = klineRecords.get(klineRecords.size() - 1).date;
                            kline.volume = 0;
                            kline.amount = 0;

                            kline.high = klineRecords.get(klineRecords.size() - 1).open;
                            kline.low = klineRecords.get(klineRecords.size() - 1).open;
                            kline.open = klineRecords.get(klineRecords.size() - 1).open;
                            kline.close = klineRecords.get(klineRecords.size() - 1).open;
                            kline.clearPrice = klineRecords.get(klineRecords.size() - 1).clearPrice;

                            kline.time = PbKDateTools.PointToTime(((i + 1) * nLineCount), stockRecord) * 100;
                            kline.ccl = klineRecords.get(klineRecords.size() - 1).ccl;
                            if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                                klineRecords.remove(0);
                            }
                            klineRecords.add(kline);
                            derivedKlineCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same logic as setOptionDataForMinKLine for views 6, 8 and 11, whose bars sit at the end of
     * dailyKlineRecords. Cycle code 7 uses buckets of 1 point, 4 of 5 and 5 of 60. With n = 5,
     * point 12 falls in bucket 2 and point 10 in bucket 1.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean ishq, ArrayList<PbKLineRecord> klineRecords) {

        if (ishq && stockRecord != null) {
            if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }


            if (stockRecord.HQRecord != null) {
                int iYPos;            //绝对K线点位
                int iLastXPos = klineRecords.size();
                iYPos = 0;
                PbKLineRecord kline = null;

                if (!stockRecord.HQRecord.bPriceOrVolumeUpdated)
                    return;

                stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

                if (!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord))
                    return;
                int point = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
                int nLineCount = 1;
                if (getKLineViewCycle() == 7) {
                    nLineCount = 1;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 4) {
                    nLineCount = 5;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);
                } else if (getKLineViewCycle() == 5) {
                    nLineCount = 60;
                    iYPos = point / nLineCount - 1 + (point % nLineCount == 0 ? 0 : 1);

                }

                // With buckets of one point, iYPos is point - 1. A trade at point 40 with
                // derivedKlineCount 40 updates bar 39, and a trade at point 42 adds a filler for
                // 40 and a new bar for 41.
                if (iYPos <= derivedKlineCount - 1 && iLastXPos > 0) {
                    if (iYPos == derivedKlineCount - 1 && iLastXPos > 0) {
                        kline = klineRecords.get(iLastXPos - 1);
                        kline.volume += (long) stockRecord.HQRecord.currentCJ;
                        kline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                        if (kline.high < stockRecord.HQRecord.nLastPrice) {
                            kline.high = stockRecord.HQRecord.nLastPrice;
                        }
                        if (kline.low > stockRecord.HQRecord.nLastPrice) {
                            kline.low = stockRecord.HQRecord.nLastPrice;
                        }
                        kline.close = stockRecord.HQRecord.nLastPrice;
                        kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                        kline.ccl = stockRecord.HQRecord.dOpenInterest;
                    }
                } else {
                    for (int i = derivedKlineCount; i <= iYPos; i++) {
                        if (i == iYPos) {
                            kline = new PbKLineRecord();
                            kline.date = stockRecord.HQRecord.nUpdateDate;
                            kline.volume = (long) stockRecord.HQRecord.currentCJ;
                            kline.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                            kline.high = stockRecord.HQRecord.nLastPrice;
                            kline.low = stockRecord.HQRecord.nLastPrice;
                            kline.open = stockRecord.HQRecord.nLastPrice;
                            kline.close = stockRecord.HQRecord.nLastPrice;
                            kline.clearPrice = stockRecord.HQRecord.nClearPrice;
                            kline.time = PbKDateTools.PointToTime(((iYPos + 1) * nLineCount), stockRecord) * 100;
                            kline.ccl = stockRecord.HQRecord.dOpenInterest;

                            if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                                klineRecords.remove(0);
                            }
                            klineRecords.add(kline);
                            derivedKlineCount++;
                        } else {
                            //补K线
                            if (klineRecords.size() <= 0) continue;
                            kline = new PbKLineRecord();
                            kline.date = klineRecords.get(klineRecords.size() - 1).date;
                            kline.volume = 0;
                            kline.amount = 0;

                            kline.high = klineRecords.get(klineRecords.size() - 1).open;
                            kline.low = klineRecords.get(klineRecords.size() - 1).open;
                            kline.open = klineRecords.get(klineRecords.size() - 1).open;
                            kline.close = klineRecords.get(klineRecords.size() - 1).open;
                            kline.clearPrice = klineRecords.get(klineRecords.size() - 1).clearPrice;
                            kline.time = PbKDateTools.PointToTime(((i + 1) * nLineCount), stockRecord) * 100;
                            kline.ccl = klineRecords.get(klineRecords.size() - 1).ccl;
                            if (klineRecords.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                                klineRecords.remove(0);
                            }
                            klineRecords.add(kline);
                            derivedKlineCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空K线数据
     */
    public void clearDetailScreenForKLine() {
        // Empties the four shared K-line lists through PbGlobalData, resets the K-line view's
        // parameters and asks it to redraw with updateAllData(false).
        if (viewType != 2
                || viewType != 20) {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            this.resetKLineParam();
            if (klineView != null) {
                klineView.updateAllData(false);
            }
        }
    }

    /**
     * Overload used by selectViewType; its body performs the same reset.
     */
    public void clearDetailScreenForKLine(boolean redraw) {
        if (viewType != 2
                || viewType != 20) {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            this.resetKLineParam();
            if (klineView != null) {
                klineView.updateAllData(false);
            }
        }
    }

    public void resetKLineParam() {
        if (klineView != null)
            klineView.resetKLineParam();
    }

    /**
     * 设置分时数据
     *
     * @param ishq 是否为实时数据
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean ishq) {

        // Folds a snapshot into the last trend point, using nUpdateTime / 100000 as the point
        // time. An equal time adds the trade volume and updates time and price. A later time
        // appends a point with price, volume, date and average, unless more than 1500 points are
        // held. An earlier time is ignored. A last point at 1435 with volume 20 plus a trade of 3
        // at 1435 gives 23.
        if (ishq) {//更新单点数据
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;
            trendRecord.date = stockRecord.HQRecord.nTradeDate;
            trendRecord.average = stockRecord.HQRecord.nAveragePrice;
            //更新一条记录
            int nLineCount = trendRecords.size();
            if (nLineCount == 0 || trendRecord.time >= trendRecords.get(trendRecords.size() - 1).time) {

                if (nLineCount != 0 && trendRecord.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    trendRecords.get(trendRecords.size() - 1).volume += trendRecord.volume;
                    trendRecords.get(trendRecords.size() - 1).time = trendRecord.time;
                    trendRecords.get(trendRecords.size() - 1).now = trendRecord.now;
                } else {
                    if (nLineCount > 1500) {
                        return;
                    } else {

                        trendRecords.add(trendRecord);
                    }
                }
            }
        }
    }

    /**
     * Converts high, low, open and close in place with convertPriceByFQBackWeightAB, using the
     * factors parsed from the last history reply.
     */
    public void recoverData(PbKLineRecord klineRecord, int pricerate, float A, float B) {
        klineRecord.high = PbDataTools.convertPriceByFQBackWeightAB(klineRecord.high, pricerate, fqFactorA, fqFactorB);
        klineRecord.low = PbDataTools.convertPriceByFQBackWeightAB(klineRecord.low, pricerate, fqFactorA, fqFactorB);
        klineRecord.open = PbDataTools.convertPriceByFQBackWeightAB(klineRecord.open, pricerate, fqFactorA, fqFactorB);
        klineRecord.close = PbDataTools.convertPriceByFQBackWeightAB(klineRecord.close, pricerate, fqFactorA, fqFactorB);
    }


    /**
     * 获取K线类型
     *
     * @return K线周期
     */
    public int getKLineViewCycle() {
        // Falls back to 1, the cycle code set for the daily view, when no K-line view exists. The
        // live minute updaters then match none of their cycle branches and use their default
        // bucket size.
        int index = 1;//默认为日K

        if (klineView != null) {
            index = klineView.GetCycle();

        }
        return index;
    }

    /**
     * 两根手指之间的距离
     */
    private float spacingOf(MotionEvent event) {
        // Distance between the first two pointers: fingers at (0, 0) and (30, 40) give 50. When
        // the event has no second pointer, getX(1) throws IllegalArgumentException and 0 is
        // returned.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) (Math.sqrt(x * x + y * y));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Receives the gestures that onTouch forwards while not pinching. Taps and long presses let
     * the active chart pick a selection and then show or hide the title through showInfoPopup. A
     * double tap closes the screen. Scrolling moves a shown selection, pages older history, or
     * scrolls the K-line view.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap on a K-line view goes to onTouchLine, and the title row follows the view's
            // mPopinfoFlag. Trend views are handled the same way. Other viewTypes ignore taps.
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(trendKlineFrame.getTop());
                klineView.onTouchLine(e);

                if (klineView.mPopinfoFlag == true) {
                    showInfoPopup(true);
                } else {
                    showInfoPopup(false);
                }
            } else if (viewType == 2
                    || viewType == 20) {
                trendLineView.setTrendLineTop(trendKlineFrame.getTop());
                trendLineView.onTouchLine(e);

                if (trendLineView.mPopinfoFlag == true) {
                    showInfoPopup(true);
                } else {
                    showInfoPopup(false);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Finishes with result code 1 and the current viewType under "viewtype", exactly like
            // the close icon in onClick.
            Intent transitIntent = new Intent();
            transitIntent.putExtra("viewtype", viewType);
            mActivity.setResult(1, transitIntent);
            mActivity.finish();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // On K-line views, a scroll first moves a shown selection. Otherwise, at the first bar
            // with no paging request pending, it asks for older bars with the same type code as
            // the initial history request, so viewType 9 sends 2, and does not scroll. In all
            // other cases the scroll goes to onScrollLine.
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(trendKlineFrame.getTop());

                if (klineView.mPopinfoFlag == true) {
                    double dis = distanceX;
                    // Any nonzero horizontal distance moves the selection, and the event counts as
                    // handled even when it does not.
                    if (dis > 0 || dis < 0) {
                        klineView.onMoveLine(e2);
                    }
                    return true;
                }

                if (klineView.mbKLineInFirst == true && !klineView.mbKLineRequesting) {
                    //请求更多历史K线
                    switch (viewType) {
                        case 3:
                            requestMoreKlines(0);
                            break;
                        case 4:
                            requestMoreKlines(5);
                            break;
                        case 5:
                            requestMoreKlines(6);
                            break;
                        case 6:
                        case 7:
                            requestMoreKlines(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            requestMoreKlines(2);
                            break;
                        case 11:
                        case 12:
                        case 13:
                            requestMoreKlines(3);
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                klineView.onScrollLine(e2.getY(), distanceX, distanceY);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on either chart asks it to pick a selection at the press point, then
            // shows or hides the title according to the view's mPopinfoFlag.
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {
                klineView.setKLineTop(trendKlineFrame.getTop());
                klineView.onLongPressLine(e);
                if (klineView.mPopinfoFlag) {
                    showInfoPopup(true);
                } else {
                    showInfoPopup(false);
                }
            } else if (viewType == 2
                    || viewType == 20) {
                trendLineView.setTrendLineTop(trendKlineFrame.getTop());
                trendLineView.onLongPressLine(e);

                if (trendLineView.mPopinfoFlag) {
                    showInfoPopup(true);
                } else {
                    showInfoPopup(false);
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * With flag true, fills the selection title for the current chart's selected point and shows
     * it in place of the live row. With flag false, restores the live row and hides both selection
     * rows. A missing or out-of-range selection returns early, after the live row has already been
     * hidden.
     */
    private void showInfoPopup(boolean flag) {
        if (flag) {
            bigTrendKlineTitle.setVisibility(View.GONE);

            if (viewType == 2
                    || viewType == 20) {
                ArrayList<PbTrendRecord> trendRecords = trendLineView.getCurrentTrendArray();
                if (trendRecords == null)
                    return;
                int index = trendLineView.getCurrentSelectIndex();

                if (index < 0)
                    return;

                if (index >= trendRecords.size()) {
                    return;
                }

                PbTrendRecord record = trendRecords.get(index);
                PbTrendRecord record1 = new PbTrendRecord();
                // The copy is edited so the fallback average below does not change the record held
                // by the trend view.
                record1.Copy(record);

                String pricestring = PbViewTools.getStringByPrice(record1.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                int color = PbViewTools.getColor(record1.now, stockRecord.HQRecord.nLastClear);

                bigViewPriceText.setTextColor(color);
                bigViewPriceText.setText(pricestring);

                // A point without an average takes the nearest earlier positive one, or its own
                // price when there is none. With averages 0, 101, 0 at indexes 0 to 2, index 2
                // shows 101 and index 0 shows its price.
                if (trendRecords.get(0).average <= 0 && index == 0) {
                    record1.average = record1.now;
                }
                if (record1.average <= 0 && index > 0) {
                    for (int i = index - 1; i >= 0; i--) {
                        if (trendRecords.get(i).average > 0) {
                            record1.average = trendRecords.get(i).average;
                            break;
                        } else if (i == 0 && trendRecords.get(0).average <= 0) {
                            record1.average = record1.now;
                        }
                    }
                }

                String avgstring = PbViewTools.getStringByPrice(record1.average, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                color = PbViewTools.getColor(record1.average, stockRecord.HQRecord.nLastClear);
                bigViewAvgText.setTextColor(color);
                bigViewAvgText.setText(avgstring);

                int baseprice = PbDataTools.getLastBasePrice(stockRecord);
                // The change percent is measured from getLastBasePrice, and "+" is added only for
                // gains. The color compares the price with the same base.
                String changepctstring = PbViewTools.getZDF(record1.now - baseprice, baseprice, 1, true, true);

                if ((record1.now - baseprice) > 0) {
                    changepctstring = "+" + changepctstring;
                }
                color = PbViewTools.getColor(record1.now, baseprice);
                bigViewChangePctText.setTextColor(color);
                bigViewChangePctText.setText(changepctstring);

                changepctstring = PbViewTools.getStringByVolume((long) record1.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);//成交量
                if (changepctstring.startsWith("--")) {
                    bigViewVolumeText.setTextColor(Color.BLACK);
                } else {
                    bigViewVolumeText.setTextColor(Color.BLACK);
                }
                // Stocks get the "手" unit after the volume text.
                if (isStock) {
                    changepctstring += "手";
                }
                bigViewVolumeText.setText(changepctstring);

                //更新日期
                String timestring = PbSTD.getDateSringyyyymmdd(record1.date);
                // Keeps the last four digits of the yyyymmdd string, shown as month then day. A
                // string shorter than four characters is shown unchanged.
                String month = "";
                String day = "";
                if (timestring.length() >= 4) {
                    String timemd = timestring.substring(timestring.length() - 4, timestring.length());
                    if (timemd.length() >= 2) {
                        month = timemd.substring(0, timemd.length() - 2);
                        day = timemd.substring(timemd.length() - 2, timemd.length());
                    }
                    timestring = month + day;
                }

                int time = record1.time;
                String hour = PbSTD.getTimeSringhhmm(time);
                bigViewTimeText.setText(timestring + " " + hour);
                bigKlinePopTitle.setVisibility(View.GONE);
                bigTrendPopTitle.setVisibility(View.VISIBLE);

            } else {
                //更新K线
                ArrayList<PbKLineRecord> klineRecords = klineView.getKLineData();
                int index = klineView.getCurrentSelectIndex();


                if (klineRecords == null)
                    return;
                if (index < 0)
                    return;
                if (index >= klineRecords.size()) {
                    return;
                }

                PbKLineRecord kLineRecord = klineRecords.get(index);
                if (kLineRecord == null) {
                    return;
                }

                // The base price comes from the bar before the selected one. The first bar serves
                // as its own predecessor.
                PbKLineRecord lastkLineRecord = null;

                if (index > 0) {
                    lastkLineRecord = klineRecords.get(index - 1);
                } else {
                    lastkLineRecord = kLineRecord;
                }

                int baseprice = PbDataTools.getLastBasePriceWithPreKLine(stockRecord, lastkLineRecord);


                String valuestring = PbViewTools.getStringByPrice(kLineRecord.open, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                int color = PbViewTools.getColor(kLineRecord.open, baseprice);
                klineOpenText.setTextColor(color);
                klineOpenText.setText(valuestring);
                valuestring = PbViewTools.getStringByPrice(kLineRecord.high, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                color = PbViewTools.getColor(kLineRecord.high, baseprice);
                klineHighText.setTextColor(color);
                klineHighText.setText(valuestring);

                valuestring = PbViewTools.getStringByVolume(kLineRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                if (valuestring.startsWith("--")) {
                    klineVolumeText.setTextColor(Color.BLACK);
                } else {
                    klineVolumeText.setTextColor(Color.BLACK);
                }
                klineVolumeText.setText(valuestring);

                int clearmoney = isStock ? kLineRecord.close : kLineRecord.clearPrice;//非股票结算为结算价，股票为收盘价
                valuestring = PbViewTools.getStringByPrice(clearmoney, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);

                color = PbViewTools.getColor(kLineRecord.clearPrice, baseprice);

                klineSettleText.setTextColor(color);

                klineSettleText.setText(valuestring);

                valuestring = PbViewTools.getStringByPrice(kLineRecord.low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                color = PbViewTools.getColor(kLineRecord.low, baseprice);
                klineLowText.setTextColor(color);
                klineLowText.setText(valuestring);

                if (valuestring.startsWith("--")) {
                    klineOpenInterestText.setTextColor(Color.BLACK);
                } else {
                    klineOpenInterestText.setTextColor(Color.BLACK);
                }
                klineOpenInterestText.setText(valuestring);
                // For stocks, the last cell shows PbViewTools.getHSL of the bar volume and
                // FlowCapital from the base-info cache. XH contracts show open interest there
                // instead, as non-stocks do.
                if (isStock) {
                    PbStockBaseInfoRecord stockbaseinfo = new PbStockBaseInfoRecord();
                    PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(stockbaseinfo, stockRecord.MarketID, stockRecord.ContractID);
                    valuestring = PbViewTools.getHSL(kLineRecord.volume, stockbaseinfo.FlowCapital, true);
                    if (stockRecord != null && PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        valuestring = PbViewTools.getStringByVolume((long) kLineRecord.ccl, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                    }

                } else {

                    valuestring = PbViewTools.getStringByVolume((long) kLineRecord.ccl, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                }
                if (valuestring.startsWith("--")) {
                    klineOpenInterestText.setTextColor(Color.BLACK);
                } else {
                    klineOpenInterestText.setTextColor(Color.BLACK);
                }
                klineOpenInterestText.setText(valuestring);

                // For the newest bar of the daily cycle, change and percent come from snapshot
                // fields 32 and 24, the same fields as the header. Other bars compute them from
                // close minus the base price.
                if (klineView.GetCycle() == 1 && index == klineRecords.size() - 1) {
                    valuestring = PbViewTools.getStringByFieldID(stockRecord, 32);
                } else {
                    valuestring = PbViewTools.getStringByPrice(kLineRecord.close - baseprice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    if ((kLineRecord.close - baseprice) > 0) {
                        valuestring = "+" + valuestring;
                    }
                }
                color = PbViewTools.getColor(kLineRecord.close, baseprice);
                klineChangeText.setTextColor(color);
                klineChangeText.setText(valuestring);
                if (klineView.GetCycle() == 1 && index == klineRecords.size() - 1) {
                    valuestring = PbViewTools.getStringByFieldID(stockRecord, 24);
                } else {
                    valuestring = PbViewTools.getZDF(kLineRecord.close - baseprice, baseprice, 1, true, true);
                    if ((kLineRecord.close - baseprice) > 0) {
                        valuestring = "+" + valuestring;
                    }
                }

                color = PbViewTools.getColor(kLineRecord.close, baseprice);
                klineChangePctText.setTextColor(color);
                klineChangePctText.setText(valuestring);

                valuestring = PbViewTools.getStringByPrice(kLineRecord.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);

                color = PbViewTools.getColor(kLineRecord.close, baseprice);
                klineCloseText.setTextColor(color);

                klineCloseText.setText(valuestring);


                String timestring = "";
                String timemd = "";
                String timeym = "";
                String month = "";
                String day = "";
                // Daily, weekly and monthly cycles show the whole yyyymmdd date. Intraday cycles
                // show month-day and the bar time divided by 100 in hhmm form.
                if (klineView.GetCycle() == 1 || klineView.GetCycle() == 2 ||
                        klineView.GetCycle() == 3
                        ) {
                    String time = PbSTD.getDateSringyyyymmdd(klineRecords.get(index).date);
                    if (time.length() >= 4) {
                        timeym = time.substring(0, time.length() - 4);
                        timemd = time.substring(time.length() - 4, time.length());
                        if (timemd.length() >= 2) {
                            month = timemd.substring(0, timemd.length() - 2);
                            day = timemd.substring(timemd.length() - 2, timemd.length());
                        }
                    } else {
                        timeym = time;
                    }
                    timestring = timeym + month + day;
                } else {
                    String time = PbSTD.getDateSringyyyymmdd(klineRecords.get(index).date);
                    if (time.length() >= 4) {
                        timemd = time.substring(time.length() - 4, time.length());
                        if (timemd.length() >= 2) {
                            month = timemd.substring(0, timemd.length() - 2);
                            day = timemd.substring(timemd.length() - 2, timemd.length());
                        }
                    }
                    String hour = PbSTD.getTimeSringhhmm(klineRecords.get(index).time / 100);//HHmmss to HHmm
                    timestring = month + "-" + day + " " + hour;
                }
                klineTimeText.setText(timestring);

                bigKlinePopTitle.setVisibility(View.VISIBLE);
                bigTrendPopTitle.setVisibility(View.GONE);
            }
        } else {
            bigTrendKlineTitle.setVisibility(View.VISIBLE);
            bigKlinePopTitle.setVisibility(View.GONE);
            bigTrendPopTitle.setVisibility(View.GONE);
        }
    }


    /**
     * 请求逐笔成交数据
     */
    private void requestTickData() {
        // Sends "-1" under key "4", tickCount under "5" and priceBase under "6". The handle in
        // mRequestCode[5] routes the reply into dealRecords.
        PbJSONObject req = new PbJSONObject();
        int tickCount = 2000;
        int priceBase = 1;

        req.put("4", "-1", false);
        req.put("5", PbSTD.IntToString(tickCount), false);
        req.put("6", PbSTD.IntToString(priceBase), false);

        String mString = req.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(hqPagerId, hqSubPagerId, stockRecord.MarketID, stockRecord.ContractID, mString);
        }
    }


    /**
     * 设置分时成交数据，更新逐笔成交数据
     *
     * @param ishq 是否是实时数据更新
     */
    public void setOptionDataForTDetail(PbStockRecord stockRecord, boolean ishq) {
        // Adds a pushed trade when its time, nUpdateTime / 1000, is later than the last entry's
        // and its volume is positive; equal or earlier times are dropped. With 12 or more entries
        // held, the oldest is removed for each one added. Time, volume and price come from the
        // fragment's stockRecord, and the direction from the argument.
        if (ishq) {//更新单点数据
            PbDealRecord record = new PbDealRecord();
            record.time = this.stockRecord.HQRecord.nUpdateTime / 1000;
            record.volume = this.stockRecord.HQRecord.currentCJ;
            int last = dealRecords.size();
            if (last == 0 || record.time > dealRecords.get(last - 1).time) {
                if (record.volume > 0) {
                    record.now = this.stockRecord.HQRecord.nLastPrice;
                    record.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
                    if (last >= 12) {
                        dealRecords.remove(0);
                    }
                    dealRecords.add(record);
                }
            }
        }
    }

}
