/*
 * Shows the market detail screen for an option contract and its underlying: a header of quote
 * fields, one chart area that flips between a gain/loss view, an intraday trend, a five-day trend
 * and daily, weekly, monthly or minute K-lines, and a lower panel for deal details, the order book
 * or news. Queries go out through the quote service, and their request numbers are kept in
 * mRequestCode. Every reply or pushed quote comes back through hqHandler, which matches the
 * request number and function number to decide which list to refill. viewType is the shared state
 * that every query, reply branch, touch handler and live-tick updater switches on, so it must
 * always name the chart actually shown. Minute K-lines are assembled from a history reply plus the
 * current day's trend, tracked by the klineLoadFlags bits, and pushed quotes then extend the last
 * bar. updateStockData must supply the option record before updateView runs, since almost every
 * method reads stockRecord.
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
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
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
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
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
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The fragment is itself the listener for several sources. Dialog dismissal re-registers the
 * handler, OnTouchListener receives the chart frame's raw touches, and the one RadioGroup callback
 * serves both the chart selector and the lower panel selector. The
 * GestureDetector.OnGestureListener methods implemented here do nothing; the detector built in
 * initModulesAndData is given PbGestureListener instead, and that is where gestures are acted on.
 */
public class PbQHQiQuanDetailFragment extends PbBaseFragment implements DialogInterface.OnDismissListener,GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener,RadioGroup.OnCheckedChangeListener
        ,PbStartupDataQuery.AllHQQueryReturnInterface, PbDetailBottomMenuWindow.BottomMenuClickCallback{

    /**
     * Single receiver for everything the quote and trade layers send to this page; it is installed
     * as mBaseHandler in initView and again in onDismiss. Message 1000 carries query replies, 1002
     * carries pushed quotes, and -1 is posted by requestNewsList once news has been parsed. 1001,
     * 1003 and 1004 are accepted and ignored, and any other code returns at once.
     */
    PbHandler hqHandler = new PbHandler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages that the base class pre-check rejects are dropped before any branch runs.
            if (!preHandleMessage(msg))
                return;

            switch (msg.what) {
                // The news view is redrawn only when the news panel, index 2, is the one in
                // panelFlipper. Otherwise newsList keeps the parsed items until
                // changeNewAndReportView brings that panel in and requests again.
                case -1:// 新闻列表返回后刷新
                    if(currentDetailPanel==2){
                        newsView.updateData(newsList);
                    }
                    break;
                // Query replies. Each branch below pairs a stored request number with the function
                // number, because one slot can be reused by two kinds of query. Slot 4, for
                // example, is written by both queryOptionTrend (function 11) and
                // queryOlderKLineAndLock (function 13), and slot 2 by both queryHistory and
                // queryOptionHistory.
                case 1000:
                {
                    Bundle data = msg.getData();
                    if (data == null) return;
                    int nRequestNo = data.getInt("requestNO");
                    int nFunctionNO = data.getInt("functionNO");
                    // A negative errorCode marks a failed request; only the quick-trade branch
                    // below reads it.
                    Long nErrCode = data.getLong("errorCode");
                    JSONObject jData = (JSONObject) data.getSerializable("jData");

                    // 快速下单委托的返回
                    if (jData != null && !jData.isEmpty() && nFunctionNO == 6021
                            && PbQuickTradeManager.getInstance().containsReq(nRequestNo)) {
                        // removeReq both takes the pending order out of the quick-trade manager
                        // and returns its details, so each reply number is handled once. A null
                        // result means the request is no longer tracked, and the whole message is
                        // dropped without reaching the chart branches.
                        PbRequestItem item;
                        item = PbQuickTradeManager.getInstance().removeReq(nRequestNo);
                        if (item == null) {
                            return;
                        }

                        String loginType = item.mLoginType;
                        // On failure the reply's field "2" becomes the message of a modal dialog
                        // that cannot be cancelled by touching outside; its confirm button only
                        // closes it.
                        if (nErrCode < 0) {
                            String errorInfo = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("委托")
                                    .setMsg(errorInfo)
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .show();
                        } else {
                            // On success the entrust number comes from the first row of the data
                            // array. With no rows or a null first row the toast shows an empty
                            // number, and that empty number is still queued for auto-cancel.
                            JSONArray dataArray = (JSONArray)jData.get("data");
                            String entrustNo = "";
                            if (dataArray != null && dataArray.size() > 0) {
                                JSONObject firstRow = (JSONObject)dataArray.get(0);
                                if (firstRow != null) {
                                    entrustNo = firstRow.getAsString("65");
                                }
                            }

                            String tips = String.format("委托编号：%s",entrustNo);
                            Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();

                            // The entrust record is handed to the auto-cancel manager with time 0
                            // and the login type of the original request, addressed with this
                            // page's owner and receiver ids.
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            entrustNum.wtbh = entrustNo;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(ownerId,receiverId).emmitToCancelQueue(entrustNum);
                        }
                    }

                    // Slot 0 holds the number from queryTrend, so this branch receives today's
                    // trend for the option itself.
                    if (mRequestCode[0] == nRequestNo && nFunctionNO == 11) {
                        // 分时
                        ArrayList<PbTrendRecord> recordArray = PbHQDataManager
                                .getInstance().parseHQTrendData(jData, stockRecord);
                        if (recordArray != null) {
                            // trendList keeps the trend exactly as received and is what the trend
                            // views and live ticks use. trendTempList is a working copy for K-line
                            // building in which record 1 is replaced by a merged copy of records 0
                            // and 1.
                            trendList.clear();
                            trendList.addAll(recordArray);
                            trendTempList.clear();
                            trendTempList.addAll(recordArray);
                            // The first trend record is folded into the second so that every build
                            // method can start at index 1: the copy takes record 0's open, the
                            // higher high, the lower low and the summed volume and amount.
                            // Example: record 0 with high 10, low 9, volume 5 and record 1 with
                            // high 11, low 9.5, volume 7 give high 11, low 9, volume 12. A new
                            // record is built with Copy so the object in trendList is not altered.
                            if(trendTempList.size()>1){
                                PbTrendRecord firstRecord = trendTempList.get(0);
                                PbTrendRecord secondRecord = new PbTrendRecord();
                                secondRecord.Copy(trendTempList.get(1));
                                trendTempList.set(1, secondRecord);
                                secondRecord.open = firstRecord.open;
                                secondRecord.high = Math.max(firstRecord.high, secondRecord.high);
                                secondRecord.low = Math.min(firstRecord.low, secondRecord.low);
                                secondRecord.volume = (long) (firstRecord.volume + secondRecord.volume);
                                secondRecord.amount = (long) (firstRecord.amount + secondRecord.amount);
                            }
                        }

                        // Trend view: redraw with the new list. Five-day view: today's list
                        // becomes the only entry of fiveDayTrendLists, dropping earlier days, and
                        // updateFiveDayRequest starts the chain that fetches the previous days one
                        // reply at a time.
                        if (viewType == 2){
                            trendLineView.updateData(stockRecord,optionRecord);
                            trendLineView.updateAllView();
                        }else if(viewType == 20){
                            fiveDayTrendLists.clear();
                            // A separate list is stored so later in-place changes to trendList do
                            // not reach the stored five-day entry; the push handler replaces entry
                            // 0 itself when it wants today refreshed.
                            ArrayList<PbTrendRecord> dayTrendList = new ArrayList<PbTrendRecord>(trendList.size());
                            dayTrendList.addAll(trendList);
                            fiveDayTrendLists.add(dayTrendList);
                            updateFiveDayRequest();
                            trendLineView.updateData(stockRecord,optionRecord);
                            trendLineView.updateAllView();
                        } else {
                            // 用分时数据补齐当日分钟K线
                            if (viewType == 6){
                                // For minute views the history reply arrived first and issued
                                // queryTrend; now the day's trend is turned into bars. The 1, 5
                                // and 60-minute views append straight to kLineList. The other
                                // periods build into tempKLineList, and mergeMinuteKLines groups
                                // base history bars into minKLineList before appending them.
                                // Setting BIT_KLINE_LOADED next to BIT_SELF_INIT gives
                                // BIT_MIN_LOADED, which is what lets pushed quotes update the
                                // bars.
                                buildOneMinKLine();
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 8){
                                buildFiveMinKLine();
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 11){
                                buildHourKLine();
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 7){
                                // The period and mergeNum arguments come in fixed pairs: 3 with 8,
                                // 15 with 6, 30 with 9, 120 with 11 and 240 with 10. Each mergeNum
                                // equals the cycle switchViewType set on kLineView for the same
                                // view, so the pairs must change together.
                                buildPeriodKLine(3);
                                mergeMinuteKLines(8);
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 9){
                                buildPeriodKLine(15);
                                mergeMinuteKLines(6);
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 10){
                                buildPeriodKLine(30);
                                mergeMinuteKLines(9);
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 12){
                                buildPeriodKLine(120);
                                mergeMinuteKLines(11);
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }else if (viewType == 13){
                                buildPeriodKLine(240);
                                mergeMinuteKLines(10);
                                klineLoadFlags |= BIT_KLINE_LOADED;
                            }
                            // resetKLineParam(false) comes before the new data so the chart
                            // recomputes its parameters without clearing; updateData and
                            // updateAllData then redraw with today's bars included.
                            if (kLineView != null) {
                                kLineView.resetKLineParam(false);
                                kLineView.updateData(stockRecord);
                                kLineView.updateAllData();
                            }
                        }
                    } else if (mRequestCode[5] == nRequestNo && nFunctionNO == 11) {
                        // 五日分时的前几日数据
                        if(viewType == 20){
                            // Slot 5 holds the number from updateFiveDayRequest. Each reply is one
                            // earlier day appended at the end, so index 0 is today and higher
                            // indexes are older. Example: with today and three earlier days the
                            // size is 4, so one more request goes out, and the fifth list ends the
                            // chain. A null parse is stored as an empty list, and
                            // updateFiveDayRequest then finds no date to continue from.
                            ArrayList<PbTrendRecord> recordArray = PbHQDataManager
                                    .getInstance().parseHQTrendData(jData, stockRecord);
                            if (recordArray == null) {
                                recordArray = new ArrayList<PbTrendRecord>();
                            }
                            fiveDayTrendLists.add(recordArray);
                            if(fiveDayTrendLists.size()<5){
                                updateFiveDayRequest();
                            }

                            trendLineView.updateData(stockRecord,optionRecord);
                            trendLineView.updateAllView();
                        }
                    } else if (mRequestCode[2] == nRequestNo && nFunctionNO == 13) {
                        // Slot 2 is a history reply from queryHistory or queryOptionHistory. When
                        // the current view is gain/loss or trend the switch is left, and in the
                        // five-day view the handler returns at once; both paths skip the
                        // data-return notice at the end of this case.
                        if (viewType == 2 || viewType == 1) {
                            break;
                        }
                        if (viewType == 20) {
                            return;
                        }
                        PbLog.e(TAG,"mViewType"+viewType);
                        // K线
                        ArrayList<PbKLineRecord> recordArray = PbHQDataManager
                                .getInstance().parseHQKLineData(jData);
                        if (recordArray != null) {
                            // For every K-line view the parsed reply replaces kLineList; the
                            // weekly and monthly views also copy it into their own lists below,
                            // which are what they draw from.
                            kLineList.clear();
                            kLineList.addAll(recordArray);
                        }
                        // Marks that history has arrived; for minute views the later trend reply
                        // adds BIT_KLINE_LOADED to complete BIT_MIN_LOADED.
                        klineLoadFlags |= BIT_SELF_INIT;

                        // Minute views need the current day before they can draw, so they request
                        // today's trend and the trend reply builds the bars. Daily, weekly,
                        // monthly and underlying views instead fold the current quote into their
                        // last bar at once.
                        if (viewType == 6){
                            queryTrend();
                        }else if (viewType == 8){
                            queryTrend();
                        }else if(viewType == 11){
                            queryTrend();
                        }else if (viewType == 14){
                            // The underlying chart (viewType 14) is fed from optionRecord, which
                            // holds the underlying quote; the daily, weekly and monthly charts use
                            // stockRecord, the option.
                            setOptionDataForKLine(optionRecord, true, kLineList);
                        }else if (viewType == 3){
                            setOptionDataForKLine(stockRecord, true, kLineList);
                        }else if (viewType == 4){
                            if (recordArray != null) {
                                weekKLineList.clear();
                                weekKLineList.addAll(recordArray);
                            }
                            setOptionDataForWeekKLine(stockRecord, true, weekKLineList);
                        }else if (viewType == 5){
                            if (recordArray != null) {
                                monthKLineList.clear();
                                monthKLineList.addAll(recordArray);
                            }
                            setOptionDataForMonthKLine(stockRecord, true, monthKLineList);
                        } else if (viewType == 7
                                || viewType == 9
                                || viewType == 10
                                || viewType == 12
                                || viewType == 13) {
                            queryTrend();
                        }

                        // Minute views are drawn only when both load bits are set, which here is
                        // not yet the case because the trend reply is still to come; the other
                        // K-line views draw now. The underlying chart is given optionRecord, every
                        // other view stockRecord.
                        if (((klineLoadFlags & BIT_MIN_LOADED) == BIT_MIN_LOADED
                                || viewType == 3
                                || viewType == 4
                                || viewType == 5
                                || viewType == 14)
                                && kLineView != null) {
                            if (viewType == 14) {
                                kLineView.resetKLineParam(false);
                                kLineView.updateData(optionRecord);
                            } else {
                                kLineView.resetKLineParam(false);
                                kLineView.updateData(stockRecord);
                            }
                            kLineView.updateAllData();
                        }
                    } else if (mRequestCode[3] == nRequestNo && nFunctionNO == 12) {
                        // 最新成交
                        ArrayList<PbDealRecord> recordArray = PbHQDataManager
                                .getInstance().parseHQDetailData(jData);
                        // Slot 3 is the tick query. dealList is rebuilt from the reply even when
                        // it parses to null, leaving it empty. The detail panel is refreshed only
                        // when it is the panel shown (index 0), with rows filtered by
                        // getFilterDealList using maxIndex, which is 9.
                        dealList.clear();
                        if (recordArray != null) {
                            dealList.addAll(recordArray);
                        }
                        if (viewType == 2){
                            trendLineView.updateAllView();
                        }
                        if(currentDetailPanel ==0){
                            ArrayList<PbCJListData> newArray = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealList, maxIndex);
                            detailDataList.clear();
                            if(newArray!=null){
                                detailDataList.addAll(newArray);
                            }
                            detailListView.updateData(detailDataList);
                        }
                    } else if (mRequestCode[4] == nRequestNo && nFunctionNO == 11) {
                        // 标的分时
                        ArrayList<PbTrendRecord> recordArray = PbHQDataManager
                                .getInstance().parseHQTrendData(jData, optionRecord);
                        // Slot 4 answered with function 11 is the underlying's trend from
                        // queryOptionTrend. It refills stockTrendList, and only the single-day
                        // trend view is redrawn; the list is kept for other views.
                        if (recordArray != null) {
                            stockTrendList.clear();
                            stockTrendList.addAll(recordArray);
                        }

                        if (viewType == 2){
                            trendLineView.updateAllView();
                        }
                    } else if (mRequestCode[4] == nRequestNo && nFunctionNO == 13) {
                        // Slot 4 answered with function 13 is an older K-line page from
                        // queryOlderKLineAndLock. In the trend view it is dropped. Otherwise
                        // loadKLineData prepends it, the view's end-of-data flag is cleared and
                        // isKLineRequestReady is released so a later scroll or zoom can page
                        // again. That release happens only when kLineView exists.
                        if (viewType == 2){
                            return;
                        }
                        // 向前翻页的历史K线
                        ArrayList<PbKLineRecord> recordArray = PbHQDataManager
                                .getInstance().parseHQKLineData(jData);
                        loadKLineData(recordArray);
                        if (kLineView != null) {
                            kLineView.updateAllData();
                            kLineView.mbKLineDataOver = false;
                            isKLineRequestReady = true;
                        }
                    }

                    // 通知数据已读取
                    PbStartupDataQuery.getInstance().checkHQDataReturn(PbQHQiQuanDetailFragment.this);
                    // The startup query has just been told a reply for this page came in;
                    // returning here ends all handling of 1000 messages.
                    return;
                }
                // These reply codes are accepted and deliberately ignored.
                case 1001:
                case 1003:
                case 1004:
                    break;
                // Pushed quotes. Two function numbers are routed elsewhere: one hands its data to
                // the activity's popup handling, the other causes a full updateView. Every other
                // push re-reads the option and then the underlying from the quote cache and
                // applies them to whichever chart and panel are shown.
                case 1002:
                {
                    Bundle data = msg.getData();
                    if (data == null) return;
                    int nFunctionNO = data.getInt("functionNO");
                    int reservId = data.getInt("reservId");
                    if (nFunctionNO == 56005) {
                        JSONObject jData = (JSONObject) data.get("jData");
                        ((PbBaseActivity)mActivity).processPopWindow(jData, reservId);
                        return;
                    } else if (nFunctionNO == 17) {
                        updateView();
                        return;
                    }

                    // The cache entry is read into a fresh record and applied with copyData, so
                    // stockRecord stays the same object the views were given. A cache miss skips
                    // every option update below but still tries the underlying.
                    PbStockRecord rec = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_QHQQ()
                            .getData(rec, stockRecord.MarketID, stockRecord.ContractID, false)) {
                        stockRecord.copyData(rec);
                        // 所有页面更新报价
                        refreshTitleAndColors();

                        if (stockDetailListener != null) {
                            stockDetailListener.updateStockData(stockRecord);
                        }
                        // 设置原始数据
                        setOptionDataForDeal(rec, true);
                        // The deal list was just extended from this quote whatever the chart; from
                        // here the chart that is shown takes the quote.
                        if (viewType == 1) {
                            if (gainLossView != null) {
                                gainLossView.updateData(stockRecord,optionRecord);
                            }
                        } else if (viewType == 2) {
                            // The trend view adds the tick to both the trend line and the short
                            // deal list before redrawing.
                            if (trendLineView != null) {
                                setOptionDataForTLine(rec, true);
                                setOptionDataForTDetail(rec, true);
                                trendLineView.updateData(stockRecord,optionRecord);
                                trendLineView.updateAllView();
                            }
                        } else if (viewType != 20) {
                            // needUpdateAll stays true except for minute views whose history and
                            // trend have not both arrived. Then the view only gets the record
                            // without a full redraw, because the bar lists are still incomplete
                            // and a tick must not start a bar ahead of them.
                            boolean needUpdateAll = true;
                            if (viewType == 3) {
                                setOptionDataForKLine(stockRecord, true, kLineList);
                            } else if (viewType == 14) {
                                setOptionDataForKLine(optionRecord, true, kLineList);
                            } else if (viewType == 3) {
                                setStockDataForTLine(optionRecord, true);
                            } else if (viewType == 4) {
                                setOptionDataForWeekKLine(stockRecord, true, weekKLineList);
                            } else if (viewType == 5) {
                                setOptionDataForMonthKLine(stockRecord, true, monthKLineList);
                            } else if (viewType == 7
                                    || viewType == 9
                                    || viewType == 10
                                    || viewType == 12
                                    || viewType == 13) {
                                // klineLoadFlags must equal BIT_MIN_LOADED exactly, 0x01 | 0x10,
                                // before live ticks are merged into the grouped minute bars.
                                if (klineLoadFlags != BIT_MIN_LOADED) {
                                    needUpdateAll = false;
                                } else {
                                    // Periods built by buildPeriodKLine keep their bars in
                                    // minKLineList; the 1, 5 and 60-minute views in the next
                                    // branch use kLineList.
                                    setOptionDataForMinKLine(stockRecord, true, minKLineList);
                                }
                            } else if (viewType == 6
                                    || viewType == 8
                                    || viewType == 11) {
                                if (klineLoadFlags != BIT_MIN_LOADED) {
                                    needUpdateAll = false;
                                } else {
                                    setOptionDataFor1MinKLine(stockRecord, true, kLineList);
                                }
                            }
                            if (kLineView != null) {
                                kLineView.updateData(stockRecord);
                                if (needUpdateAll) {
                                    kLineView.updateAllData();
                                }
                            }
                        } else {
                            // Five-day view: the tick goes into trendList, and entry 0 of
                            // fiveDayTrendLists is replaced with a fresh copy of trendList, so
                            // today's line follows the push while the older days stay as fetched.
                            // An empty five-day list is left alone.
                            if (trendLineView != null) {
                                setOptionDataForTLine(rec, true);
                                setOptionDataForTDetail(rec, true);

                                if(fiveDayTrendLists!=null&&fiveDayTrendLists.size()>0){
                                    ArrayList<PbTrendRecord> dayTrendList = new ArrayList<PbTrendRecord>(trendList.size());
                                    dayTrendList.addAll(trendList);
                                    fiveDayTrendLists.remove(0);
                                    fiveDayTrendLists.add(0,dayTrendList);
                                }

                                trendLineView.updateData(stockRecord,optionRecord);
                                trendLineView.updateAllView();
                            }
                        }

                        // With the detail panel shown, its rows are re-filtered only once dealList
                        // holds more than one record; otherwise the existing rows are redrawn as
                        // they are.
                        if(currentDetailPanel==0){
                            if(dealList.size()>1){
                                ArrayList<PbCJListData> newArray = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealList, maxIndex);
                                if(newArray!=null){
                                    detailDataList.clear();
                                    detailDataList.addAll(newArray);
                                }
                            }
                            detailListView.updateData(detailDataList);
                        }
                    }

                    // The underlying quote is read by the option's underlying market and code.
                    // When the cache has it, the header, the gain/loss, trend or underlying K-line
                    // view and the order book panel (index 1) are refreshed with it. When the
                    // option carries no underlying reference or the cache misses, a full
                    // updateView runs instead, re-sending queries and the subscription.
                    PbStockRecord brec = new PbStockRecord();
                    if(stockRecord.OptionRecord!=null&&PbHQDataManager.getInstance()
                            .getHQData_QHQQ()
                            .getBiaoDiData(brec, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false)){
                        optionRecord.copyData(brec);
                        refreshTitleAndColors();
                        if (viewType == 1) {
                            if (gainLossView != null) {
                                gainLossView.updateData(stockRecord,optionRecord);
                            }
                        }else if (viewType == 2) {
                            setStockDataForTLine(brec, true);
                            trendLineView.updateData(stockRecord,optionRecord);
                            trendLineView.updateAllView();
                        }else if (viewType == 14) {
                            setStockDataForTLine(brec, true);
                            kLineView.updateData(optionRecord);
                            kLineView.updateAllData();
                        }
                        if(currentDetailPanel==1){
                            mPankou.updateData(stockRecord,optionRecord);
                        }
                    }else{
                        updateView();
                    }
                }
                break;
                default:
                    return;
            }
        }
    };

    /**
     * Set on the first visible onResume so the startup query check runs once per fragment
     * instance.
     */
    boolean isNewsRequested = false;
    public ArrayList<PbNews> mAllNewsList;
    private static final String TAG = "PbQiQuanDetailFragment";
    /**
     * Values for touch_mode, with -1 meaning none. Zoom starts when a second finger lands, long
     * press is set by the gesture detector, and scroll is set when a finger goes down on a daily
     * or underlying K-line chart.
     */
    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;
    protected static final int REFRESH_UI = -1;
    /**
     * Both ids are set to mPagerId in initModulesAndData and passed with every quote, self-stock
     * and auto-cancel call so that replies are addressed back to this page.
     */
    private int ownerId;
    private int receiverId;
    /**
     * Module handles filled by queryModule in initModulesAndData; every quote query goes through
     * hqModule.mModuleObj and is skipped without notice when it is null.
     */
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;

    /**
     * Static, so the last fragment to run bindBottomButtons sets it for every instance. Each id
     * pairs by index with bottomMenuLabels and bottomMenuBgIds, and onBottomMenuItemClick acts on
     * those ids.
     */
    private static int[] bottomMenuIds = null;

    private PbOnStockDetailFragmentListener stockDetailListener;
    private View rootView;
    private PbGlobalData globalData;
    private View expandLayout;       // 展开的5个字段布局
    private View middleTvsLayout;    // 中间的两行字段的整个布局
    private PbAutoScaleTextView nowPriceView;      // 现价
    private PbAutoScaleTextView changePriceView;   // 涨跌
    private PbAutoScaleTextView changePercentView; // 涨跌幅
    private TextView closePriceLabel;
    private TextView holdingLabel;
    private TextView lowestPriceLabel;   // 最低
    private TextView totalVolumeLabel;   // 总手
    private TextView openInterestLabel;  // 现手
    private TextView contractNameLabel;  // 标的
    private TextView currentVolumeLabel;
    private PbAutoScaleTextView closePriceView;
    private PbAutoScaleTextView holdingView;
    private PbAutoScaleTextView currentVolumeView;
    private PbAutoScaleTextView lowestPriceView;   // 最低价
    private PbAutoScaleTextView totalVolumeView;   // 总手
    private PbAutoScaleTextView openInterestView;  // 现手
    private TextView volumeView;        // 持仓
    private PbAutoScaleTextView contractNameView;  // 标的名称
    private PbAutoScaleTextView contractChangeView;   // 标的现价
    private PbAutoScaleTextView contractChangePercentView; // 标的涨跌、涨跌幅
    private PbAutoScaleTextView expiryDateView;    // 到期日
    private ImageView expandArrowView;    // 展开图标
    private View biaodiBarLayout;          // 标的条目整个布局
    private RadioGroup newsRadioGroup;            // 成交明细/盘口/资讯
    private PbNewsReportAdapter newsAdapter;
    private ListView newsListView;

    private View gainLossBottomLayout;    // 损益分析图底部布局

    private Button buyButton;
    private Button sellButton;
    private Button addSelfButton;
    private Button tradeButton;
    private RadioButton ykfxRadio;
    private RadioButton fenshiRadio;
    private RadioButton fiveDayRadio;
    private RadioButton rixianRadio;
    private RadioButton biaodiRadio;
    private FrameLayout trendKLineFrame;
    private ViewFlipper trendKLineFlipper;
    private PbMoreKLinePopWindow morePopWindow;
    private PbKLinePopWindowAdapter morePopAdapter;

    private PbDetailBottomMenuWindow bottomMenuWindow = null;
    private ArrayList<PbDetailBottomMenuItem> bottomMenuItems = null;
    /**
     * Number of bottom menu items. When it is 1 and that item is the delete label, the add button
     * toggles add and delete itself instead of opening the menu.
     */
    private int bottomMenuCount;

    private String[] bottomMenuLabels = null;
    private int[] bottomMenuBgIds;
    private RelativeLayout newsNoticeLayout;
    /**
     * Labels of the more-periods popup, paired by index with periodCycles, which holds the
     * viewType each label selects: index 1, "3分钟", selects viewType 7.
     */
    String[] periodLabels = new String[]{"1分钟","3分钟","5分钟","15分钟","30分钟","60分钟","120分钟","240分钟"};
    int[] periodCycles = new int[]{6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Two independent bits. BIT_MIN_LOADED is their union, 0x01 | 0x10 = 0x11, so code tests
     * either the masked value or exact equality against it.
     */
    private static final int BIT_SELF_INIT = 0x1; // K线历史数据已返回
    private static final int BIT_KLINE_LOADED = 0x10; // 分时数据已合成K线
    private static final int BIT_MIN_LOADED = 0x11; // 两者均已完成

    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    private static final int FLAG_PENDING = 2;

    /**
     * Reset to 0 only by queryHistory, which is where every K-line load restarts.
     */
    private int klineLoadFlags = 0; // K线加载完成标志
    /**
     * Number of today's bars produced by the build methods and by the live minute updaters.
     * setOptionDataForMinKLine and setOptionDataFor1MinKLine compare a tick's bar index with it to
     * choose between extending the last bar and appending new ones.
     */
    private int klineBuiltCount = 0; // 当日合成的K线数量

    private PbSystemBarEngine systemBarEngine;
    private int newsPageIndex;
    private int newsPageCount;
    private int reportPageIndex;
    private int reportPageCount;
    private int newsTotalCount;
    private int reportTotalCount;
    private boolean isExpandHidden = false; // 是否收起展开字段
    /**
     * The list fields below come from PbGlobalData in initModulesAndData and are emptied there;
     * afterwards they are refilled in place with clear and addAll and never reassigned.
     */
    private ArrayList<PbTrendRecord> stockTrendList; // 标的分时
    /**
     * One list of trend records per day, index 0 today and higher indexes older, filled by the
     * trend replies on slots 0 and 5.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendLists;
    private ArrayList<PbTrendRecord> trendList; // 分时
    private ArrayList<PbKLineRecord> kLineList; // K线
    private ArrayList<PbKLineRecord> weekKLineList;
    private ArrayList<PbKLineRecord> monthKLineList;
    private boolean isSelfStock;// 是否为自选
    /**
     * Chart selector read by nearly every method: 1 gain/loss, 2 trend, 3 daily, 4 weekly, 5
     * monthly, 6 to 13 the minute periods in periodCycles order, 14 the underlying's daily K-line
     * and 20 the five-day trend. It starts at 1.
     */
    private int viewType; // 当前图表类型
    private ArrayList<PbDealRecord> dealList; // 成交
    private PbStockRecord stockRecord; // 期权行情数据
    /**
     * Both records are created once in updateStockData and afterwards updated in place with
     * copyData.
     */
    private PbStockRecord optionRecord; // 标的行情数据

    private TextView yinboLabel;
    private TextView xushiLabel;
    private TextView cclLabel;
    private TextView cangchaLabel;
    private TextView yijiaLabel;
    private TextView yinboView;
    private TextView xushiView;
    private TextView cangchaView;
    private TextView yijiaView;
    private PbGainLossView gainLossView; // 损益视图
    private PbTrendLineView trendLineView; // 分时视图
    private PbKLineView kLineView; // K线视图

    /**
     * Working copy of trendList with its first two records merged; all build methods read it from
     * index 1.
     */
    private ArrayList<PbTrendRecord> trendTempList; // 分时原始数据副本
    /**
     * Bars for the 3, 15, 30, 120 and 240-minute views: history bars grouped by mergeMinuteKLines,
     * followed by today's bars from tempKLineList, then extended by setOptionDataForMinKLine.
     */
    private ArrayList<PbKLineRecord> minKLineList;
    /**
     * Output of buildPeriodKLine, read only by mergeMinuteKLines.
     */
    private ArrayList<PbKLineRecord> tempKLineList;
    private GestureDetector gestureDetector;
    /**
     * Distance between the two fingers when the second one went down; onZoomMove scales the chart
     * by the change from it.
     */
    private float startScaleDistance;
    private float currentScaleDistance;
    private ArrayList<PbNews> newsList;

    private View contentLayout;
    private RelativeLayout hintLayout;
    private View newsLayout;
    private View bottomLayout;
    private View fenshiLayout;
    /**
     * Last content height the layout listener acted on; switchChartView sets it to 0 so the next
     * layout pass always resizes the chart.
     */
    private int contentHeight;
    /**
     * Height of the gain/loss chart, taken the first time it is laid out or when leaving that
     * view; the layout listener pins the chart to it.
     */
    private int defaultChartHeight;

    private PbQhMxView detailListView;//明细
    public PbQqPanKouView mPankou;//盘口
    public RadioGroup mRgTrendKline;//分时日线组合
    private ViewFlipper panelFlipper;
    private PbQhDetailNewsView newsView;
    private ArrayList<PbCJListData> detailDataList;
    private PbScrollView scrollView;

    /**
     * currentNewsPanel is the panel chosen by the lower selector and currentDetailPanel the one
     * actually in panelFlipper; both use 0 details, 1 order book, 2 news.
     */
    private int currentNewsPanel = 0;
    private int currentDetailPanel = 0;
    private int pageSize = 10;

    /**
     * Request numbers by slot: 0 trend, 1 subscription, 2 history, 3 ticks, 4 underlying trend or
     * older K-line page, 5 earlier day of the five-day trend. hqHandler matches replies against
     * these, so a new query type needs its own slot or a distinct function number.
     */
    public int[] mRequestCode; // 各请求的请求号
    /**
     * maxCount rows of deals; maxIndex, 9, is the value passed to getFilterDealList.
     */
    int maxCount = 10;
    int maxIndex = maxCount - 1;

    boolean isHQRight = false;
    /**
     * Cleared when an older K-line page is requested and set again when that page arrives or the
     * request throws, so at most one page request is outstanding.
     */
    private boolean isKLineRequestReady = true; // 分页请求结束前，其他事件都关闭

    /**
     * touchDownPoint is created on the first ACTION_DOWN and touchSecondPoint on the first second
     * finger; zoom reads both.
     */
    private PointF touchDownPoint;
    private PointF touchSecondPoint;

    /**
     * Static, so it is shared by every instance; reset to -1 on finger up and when a zoom ends.
     */
    public static int touch_mode; // 响应滑动事件还是捏合事件

    /**
     * The host activity must implement PbOnStockDetailFragmentListener; any other host fails here
     * with a ClassCastException naming the activity. The listener is given each pushed option
     * quote.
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
     * Becoming visible again resets the K-line chart's parameters and reruns updateView, which
     * re-sends the queries for the current chart and re-subscribes.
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
     * mPagerId and mBaseHandler are set before initModulesAndData because it copies mPagerId into
     * ownerId and receiverId. The views are bound before refreshTitleAndColors, which returns
     * early until a stock record exists.
     */
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_hq_detail_fragment_qh_qiquan, null);
        mPagerId = 801313;
        mBaseHandler = hqHandler;
        initModulesAndData();
        bindViews();
        refreshTitleAndColors();
        return rootView;
    }

    /**
     * Does the same refresh as onHiddenChanged when visible; the startup query check runs only on
     * the first visible resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resetKLineParam(true);
            updateView();
            if (!isNewsRequested) {
                isNewsRequested = true;
                PbStartupDataQuery.getInstance().checkHQQuerying(false);
            }
        }
    }

    /**
     * Called once the startup queries have all returned: both records are reloaded from the cache,
     * K-line data is cleared with the chart's reset given false, and everything is requested
     * again.
     */
    @Override
    public void onAllDataReturned() {
        reloadStockRecords();
        clearDetailScreen(false);
        updateView();
    }

    // 从行情缓存中重新读取期权与标的数据
    private void reloadStockRecords() {
        // Each record is overwritten only when the cache lookup succeeds, so a miss keeps the
        // previous values. The underlying is looked up only when the option carries an underlying
        // reference.
        PbStockRecord rec = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(rec, stockRecord.MarketID, stockRecord.ContractID, false)) {
            stockRecord.copyData(rec);
        }
        PbStockRecord brec = new PbStockRecord();
        if (stockRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_QHQQ()
                .getBiaoDiData(brec, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false)) {
            optionRecord.copyData(brec);
        }
    }

    // 历史K线翻页数据插入到对应K线数组前面
    private void loadKLineData(ArrayList<PbKLineRecord> recordArray) {
        // Chooses the list that matches the view. Daily, underlying, 1, 5 and 60-minute pages go
        // into kLineList, weekly and monthly into their own lists, and the grouped minute periods
        // are first converted by processHistoryMinutesKLine for the current viewType and then go
        // into minKLineList. Any other view, such as the trend views, discards the page.
        ArrayList<PbKLineRecord> target;
        if (viewType == 6 || viewType == 8 || viewType == 11 || viewType == 3 || viewType == 14) {
            target = kLineList;
        } else if (viewType == 4) {
            target = weekKLineList;
        } else if (viewType == 5) {
            target = monthKLineList;
        } else {
            if (viewType != 7 && viewType != 9 && viewType != 10 && viewType != 12 && viewType != 13) {
                return;
            }
            recordArray = PbContractDetailUtil.processHistoryMinutesKLine(recordArray, viewType, stockRecord);
            target = minKLineList;
        }
        mergeHistoryKLine(recordArray, target);
    }

    /**
     * Walks the page from newest to oldest, inserting each record at the front of target and
     * skipping one whose date and time equal target's current first record; it stops once target
     * reaches MAX_KLINE_NUM. Example: target [d5, d6] and page [d3, d4, d5] give [d3, d4, d5, d6]
     * with addCount 2. The count goes to kLineView so its visible start moves past the new bars. A
     * null or empty page, a null target or a full target changes nothing.
     */
    private void mergeHistoryKLine(ArrayList<PbKLineRecord> history, ArrayList<PbKLineRecord> target) {
        if (history != null && history.size() > 0) {
            if (target == null) {
                return;
            }
            int size = target.size();
            if (size >= PbKLineRecord.MAX_KLINE_NUM) {
                return;
            }
            int addCount = 0;
            for (int i = history.size() - 1; i >= 0 && size < PbKLineRecord.MAX_KLINE_NUM; i--) {
                if (size > 0) {
                    PbKLineRecord first = target.get(0);
                    // 跳过与已有首根K线重复的记录
                    if (history.get(i).date == first.date && history.get(i).time == first.time) {
                        continue;
                    }
                }
                target.add(0, history.get(i));
                size = target.size();
                addCount++;
            }
            kLineView.setStartIndexAdd(addCount);
        }
    }

    /**
     * Turns a pushed quote into a synthetic deal at the end of dealList. The first record is added
     * only when the day's volume is nonzero and takes the quote's current volume. Later records
     * are added when the time is not earlier than the last record's and either the total volume
     * rose or the price changed; their volume is the rise in total volume. Example: last total
     * 1200, new total 1250 gives a deal of 50. With update false nothing happens.
     */
    public void setOptionDataForDeal(PbStockRecord record, boolean update) {
        if (update) {
            PbDealRecord data = new PbDealRecord();
            data.time = record.HQRecord.nUpdateTime / 1000; // 时分秒
            data.now = record.HQRecord.nLastPrice;

            data.totalVolume = record.HQRecord.volume;
            data.ccl = record.HQRecord.dOpenInterest;
            data.inoutflag = (byte) record.HQRecord.nTradeDirect;

            if (dealList.size() == 0) {
                if (record.HQRecord.volume == 0)
                    return;
                data.volume = record.HQRecord.currentCJ;
                dealList.add(data);
            } else {
                if ((data.time >= dealList.get(dealList.size() - 1).time)
                        && (data.totalVolume > dealList.get(dealList.size() - 1).totalVolume || data.now != dealList
                        .get(dealList.size() - 1).now)) {
                    data.volume = data.totalVolume
                            - dealList.get(dealList.size() - 1).totalVolume;
                    dealList.add(data);
                }
            }
        }
    }

    /**
     * Entry point for the shown contract; it must run before updateView and the quote handlers,
     * which read stockRecord without null checks. Both records are created on first use and reused
     * after. The scroll view returns to the top, and when the option names an underlying,
     * searchBiaoDi fills optionRecord from the cache by that market and code.
     */
    public void updateStockData(PbStockRecord record) {
        if (stockRecord == null)
            stockRecord = new PbStockRecord();
        if (record != null) {
            stockRecord.copyData(record);
        }

        if (optionRecord == null)
            optionRecord = new PbStockRecord();

        if(scrollView !=null&&scrollView.getScrollY()!=0){
            scrollView.smoothScrollTo(0,0);
        }

        if(stockRecord.OptionRecord!=null){
            PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(optionRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        }
    }

    /**
     * The add button's background tracks whether the option is in the self-stock list: with the
     * single delete menu it shows delete, otherwise the more button, and when absent it shows add.
     * Then the queries for the current chart are sent, news is requested for every chart except
     * gain/loss, the header is redrawn and both contracts are subscribed.
     */
    @Override
    public void updateView() {
        if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {   //just 删自选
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

        // The history data types here match those switchViewType sends for the same view; the
        // gain/loss view (1) sends no chart query.
        switch (viewType) {
            case 2:
                queryTrend();
                queryTick();
                queryOptionTrend();
                break;
            case 3:
                queryHistory(0);
                break;
            case 4:
                queryHistory(5);
                break;
            case 5:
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
            case 14:
                queryOptionHistory(0);
                break;
            case 20:
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
        if(viewType!=1){
            requestNewsList();
        }
        refreshTitleAndColors();
        isNeedShowFastTrade();
        subscribeQuote();
    }

    /**
     * Returns early without a record. Whatever the market checks give, all four bottom buttons end
     * up visible.
     */
    public void isNeedShowFastTrade(){
        if(stockRecord == null){
            return;
        }
        if(PbDataTools.isStockQiQuan(stockRecord.MarketID)
                ||PbDataTools.isStockZQ(stockRecord.MarketID,stockRecord.GroupFlag)
                ||PbDataTools.isStockGJSXH(stockRecord.MarketID,stockRecord.GroupFlag)
                ||PbDataTools.isStockQH(stockRecord.MarketID,stockRecord.GroupFlag)) {
        }
        addSelfButton.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);
    }

    /**
     * 选择对应的radio
     * @param viewType
     */
    private void selectRadioForViewType(int viewType) {
        // Checking a radio fires onCheckedChanged, which does the actual switch. Only trend, daily
        // and underlying have a radio here; any other type, including the minute periods and
        // five-day, checks the trend radio.
        switch (viewType){
            case 2:
                ((RadioButton)mRgTrendKline.findViewById(R.id.rb_qq_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton)mRgTrendKline.findViewById(R.id.rb_qq_rixian)).setChecked(true);
                break;
            case 14:
                ((RadioButton)mRgTrendKline.findViewById(R.id.rb_qq_biaodi)).setChecked(true);
                break;
            default:
                ((RadioButton)mRgTrendKline.findViewById(R.id.rb_qq_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Looks up the quote and self-stock modules by name. The chart and deal lists are taken from
     * PbGlobalData and emptied so no earlier contract's data is drawn, and viewType starts at 1,
     * the gain/loss view. tempKLineList and trendTempList are private to this fragment.
     */
    private void initModulesAndData() {
        ownerId = mPagerId;
        receiverId = mPagerId;

        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
        globalData = PbGlobalData.getInstance();

        gestureDetector = new GestureDetector(mActivity, new PbGestureListener());

        // 初始化请求标识符；
        mRequestCode = new int[6];

        stockTrendList = globalData.getTrendStockDataArray();
        fiveDayTrendLists =globalData.getTrendDataArrayFive();
        trendList = globalData.getTrendDataArray();
        kLineList = globalData.getKLineDataArray();
        weekKLineList = globalData.getKLineWeekArray();
        monthKLineList = globalData.getKLineMonthArray();
        minKLineList = globalData.getKLineMinArray();
        dealList = globalData.getDealDataArray();

        tempKLineList = new ArrayList<PbKLineRecord>();
        trendTempList = new ArrayList<PbTrendRecord>();
        isSelfStock = false;
        viewType = 1;
        stockTrendList.clear();
        fiveDayTrendLists.clear();
        dealList.clear();
        trendList.clear();
        kLineList.clear();
        weekKLineList.clear();
        monthKLineList.clear();
        minKLineList.clear();
        detailDataList =new ArrayList<PbCJListData>();

        systemBarEngine = new PbSystemBarEngine(mActivity);
        mAllNewsList = new ArrayList<>();
        newsList =new ArrayList<PbNews>();
    }

    /**
     * Order matters: bindTrendViews reads middleTvsLayout, found by bindTopViews, and
     * bindBottomButtons reads hintLayout, found by bindTrendViews.
     */
    private void bindViews() {
        bindTopViews();
        bindExpandViews();
        bindTrendViews();
        bindBottomButtons();
        bindNewsViews();
    }

    /**
     * Returns until a record is set; otherwise it tints the status bar from the option record and
     * fills the header and the expanded fields from both records.
     */
    private void refreshTitleAndColors() {
        if (stockRecord == null) {
            return;
        }
        systemBarEngine.setDetailStatusBarTint(stockRecord, 5);

        updateTopTexts();
        updateExpandTexts();
    }

    /**
     * Finds the header views; the underlying bar and the expand arrow send their clicks to
     * onClick.
     */
    private void bindTopViews() {
        middleTvsLayout = rootView.findViewById(R.id.ind_detail_qq_middle_tvs);
        middleTvsLayout.setFocusable(true);
        middleTvsLayout.setFocusableInTouchMode(true);
        middleTvsLayout.requestFocus();

        biaodiBarLayout = rootView.findViewById(R.id.llayout_detail_qq_biaodi_tiaomu); // 标的条目
        biaodiBarLayout.setOnClickListener(this);

        nowPriceView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_now_price); // 现价
        changePriceView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zd); // 涨跌
        changePercentView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_qq_detail_zdf); // 涨跌幅

        lowestPriceLabel = (TextView) rootView
                .findViewById(R.id.tv_detail_qq_zuidi_name); // 最低
        totalVolumeLabel = (TextView) rootView
                .findViewById(R.id.tv_detail_qq_zongshou_name); // 总手
        openInterestLabel = (TextView) rootView
                .findViewById(R.id.tv_detail_qq_xianshou_name); // 现手
        contractNameLabel = (TextView) rootView
                .findViewById(R.id.tv_detail_qq_biaodi_name); // 标的

        volumeView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_ccl); // 持仓
        lowestPriceView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_zuidi_zhi); // 最低值
        totalVolumeView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_zongshou_zhi); // 总手值
        openInterestView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_xianshou_zhi); // 现手值

        contractNameView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_biaodi_name_zhi); // 标的名称

        contractChangeView = (PbAutoScaleTextView) rootView
                .findViewById(R.id.tv_detail_qq_biaodi_zd);
        contractChangePercentView = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qq_biaodi_zdf);
        expiryDateView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qq_daoqiri);

        expandArrowView = (ImageView) rootView.findViewById(R.id.img_detail_qq_xiala);
        expandArrowView.setOnClickListener(this);
    }

    /**
     * Finds the expandable block's labels and values. cclLabel has no value view in this block;
     * its value goes to volumeView, found in bindTopViews.
     */
    private void bindExpandViews() {
        expandLayout = rootView.findViewById(R.id.ind_detail_qq_middle_tvs_xiala); // 展开的5个字段布局
        yinboLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_name);
        xushiLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_name);
        cclLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_ccl_name);
        cangchaLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_name);
        yijiaLabel = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_name);

        yinboView = (TextView) rootView.findViewById(R.id.tv_detail_qq_yinbo_zhi);
        xushiView = (TextView) rootView.findViewById(R.id.tv_detail_qq_xushi_zhi);
        cangchaView = (TextView) rootView.findViewById(R.id.tv_detail_qq_cangcha_zhi);
        yijiaView = (TextView) rootView.findViewById(R.id.tv_detail_qq_yijia_zhi);
    }

    /**
     * Finds the layout parts used for sizing, registers this fragment on the chart radio group,
     * hides the five-day radio and takes raw touches on the chart frame. The gain/loss view goes
     * into the flipper as its only child, matching the initial viewType 1.
     */
    private void bindTrendViews() {
        contentLayout =  rootView.findViewById(R.id.rl_qhqq_detail);
        scrollView =(PbScrollView)rootView.findViewById(R.id.scrollview_qq_detail);
        newsLayout = rootView.findViewById(R.id.ind_detail_qq_news);
        hintLayout =(RelativeLayout)rootView.findViewById(R.id.ind_hq_detail_hint);
        bottomLayout = rootView.findViewById(R.id.ind_detail_qq_buttom_relayout);
        fenshiLayout =rootView.findViewById(R.id.ind_detail_qhqq_ll_fenshi);

        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_qq_trend_kline);//分时日线
        mRgTrendKline.setOnCheckedChangeListener(this);

        ykfxRadio = (RadioButton)rootView.findViewById(R.id.rb_qq_ykfx);
        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_fiveday);
        fiveDayRadio.setVisibility(View.GONE);
        rixianRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_rixian);
        biaodiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_biaodi);
        biaodiRadio.setOnClickListener(this);

        trendKLineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKLineFrame.setOnTouchListener(this);
        trendKLineFrame.setClickable(true);
        trendKLineFrame.setFocusable(true);
        trendKLineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        setupLayoutListener();
        setupScrollListeners();

        gainLossView = new PbGainLossView(rootView,mActivity,stockRecord,optionRecord);
        trendKLineFlipper.addView(gainLossView);
    }

    /**
     * measure(0, 0) gives the middle fields' height before layout. Once the scroll offset passes
     * it, the activity shows a second title bar with the quote. The host must be a
     * PbMarketDetailActivity or the cast here fails.
     */
    private void setupScrollListeners() {
        // 监听滚动事件
        middleTvsLayout.measure(0,0);
        // The height is captured once, so later changes to the fields' height are not reflected in
        // the threshold.
        final int height = middleTvsLayout.getMeasuredHeight();

        final PbMarketDetailActivity marketActivity = (PbMarketDetailActivity)getActivity();
        scrollView.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                //滚过中间字段区域时显示二级标题栏
                if(t>height){
                    marketActivity.changeSubTitle(true,stockRecord);
                }else{
                    marketActivity.changeSubTitle(false,stockRecord);
                }

                //手势提示
                if(viewType==1){
                    return;
                }

                // Below the gain/loss view, the gesture hint shows at offset 0 and hides only on a
                // downward scroll; upward scrolls away from the top leave it as it is.
                if(t<=0){
                    hintLayout.setVisibility(View.VISIBLE);
                }else{
                    int distance = t-oldt;
                    if(distance>0){
                        hintLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Returns false so the scroll view still scrolls; a finger up anywhere in it hides any
        // K-line crosshair.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    handleLongPressLine(event,false);
                }
                return false;
            }
        });
    }

    /**
     * Each time the content height changes, the chart flipper is resized. The first height read
     * here is taken before layout, so the first real layout pass always counts as a change.
     * Outside gain/loss the chart gets what the content leaves after the news selector, chart
     * selector, header, bottom bar and hint: 1800 - 120 - 90 - 300 - 140 - 50 = 1100. In gain/loss
     * it is pinned to defaultChartHeight only while its bottom list has height; otherwise the
     * params are set back unchanged.
     */
    private void setupLayoutListener() {
        // 监听布局高度变化，调整图表区高度
        contentHeight =contentLayout.getHeight();
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                int contentNewHeight = contentLayout.getHeight();//获取更新后的高度
                //解决出现重复监听问题
                if(contentHeight==contentNewHeight){
                    // Layout passes that leave the height unchanged stop here, so setting the
                    // params does not resize the chart again and again.
                    return;
                }else{
                    contentHeight =contentNewHeight;
                }
                ViewGroup.LayoutParams buadingParams = trendKLineFlipper.getLayoutParams();
                int buadingHeight;
                if(viewType ==1){
                    int chartHeight = gainLossView.getHeight();
                    if(defaultChartHeight == 0){
                        defaultChartHeight = chartHeight;
                    }
                    //损益分析中明细list隐藏显示行情区高度时，行情图高度不变
                    if(gainLossView.getBottomLvHeight() > 0){
                        buadingHeight = defaultChartHeight;
                        buadingParams.height =buadingHeight;
                    }
                }else{
                    int newsLayoutHeight = newsLayout.getHeight();
                    int fenshiLayoutHeight =fenshiLayout.getHeight();
                    int bottomHeight =bottomLayout.getHeight();
                    int hintHeight =hintLayout.getHeight();
                    int titleHeight =middleTvsLayout.getHeight();
                    buadingHeight =contentHeight-newsLayoutHeight-fenshiLayoutHeight-titleHeight-bottomHeight-hintHeight;
                    buadingParams.height =buadingHeight;
                }
                trendKLineFlipper.setLayoutParams(buadingParams);
            }
        });
    }

    /**
     * Only the deal list starts in panelFlipper; the order book and news views are swapped in by
     * switchNewsPanel. Tapping a news item opens the detail page with its id and type, or empty
     * values when the position is past the list, plus the option's code and market. The news
     * notice is hidden in the gain/loss view.
     */
    private void bindNewsViews() {
        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.ind_detail_qq_news);
        newsRadioGroup.setOnCheckedChangeListener(this);

        panelFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_hq_flipper);
        if(detailListView==null){
            detailListView =new PbQhMxView(mActivity,true);//默认加载最新成交
        }
        panelFlipper.addView(detailListView);

        if(newsView ==null){
            newsView =new PbQhDetailNewsView(getActivity());
            newsView.setOnClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    String newsId ="";
                    int newsType = 0;
                    if(newsList!=null&&newsList.size()>position){
                        newsId = newsList.get(position).NewsID;
                        newsType = newsList.get(position).Type;
                    }
                    intent.putExtra("news_id", newsId);
                    intent.putExtra("typeid", newsType);
                    String code = stockRecord.ContractID;
                    short marketId = stockRecord.MarketID;
                    intent.putExtra("news_code",code);
                    intent.putExtra("news_market",marketId);
                    intent.setClass(mActivity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        if(newsListView ==null){
            newsAdapter = new PbNewsReportAdapter(mActivity,newsList);
        }

        newsNoticeLayout = (RelativeLayout) rootView.findViewById(R.id.pb_detail_qq_rlayout_news_notice);
        newsNoticeLayout.setVisibility(viewType==1?View.GONE:View.VISIBLE);
    }

    /**
     * Adds the new panel, shows it and removes the old first child, so the flipper always holds
     * exactly one panel. Asking for the panel already shown does nothing.
     */
    private void switchNewsPanel(int index,View newsPanelView){
        if(index==currentDetailPanel){
            return;
        }
        panelFlipper.addView(newsPanelView);
        currentDetailPanel =index;
        panelFlipper.showNext();
        panelFlipper.removeViewAt(0);
    }

    /**
     * Opens the news detail page for the tapped item, passing its id and type and the option's
     * code and market.
     */
    AdapterView.OnItemClickListener newsItemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("news_id", newsList.get(position).NewsID);
            intent.putExtra("typeid", newsList.get(position).Type);
            String code;
            short marketId ;
            code = stockRecord.ContractID;
            marketId =stockRecord.MarketID;
            intent.putExtra("news_code",code);
            intent.putExtra("news_market",marketId);
            intent.setClass(mActivity, PbNewsDetailActivity.class);

            startActivity(intent);
        }
    };

    /**
     * Queries the news service by the first four characters of the underlying's contract id, so
     * the id must have at least four characters for substring; an empty id sends nothing. The HTTP
     * callback clears newsList, refills it with each entry's publish time, title and id from
     * "Indexes", and posts -1 so hqHandler redraws. A parse failure is caught, leaving whatever
     * entries were already added.
     */
    private void requestNewsList(){
        String code = optionRecord.ContractID;
        if(TextUtils.isEmpty(code)){
            return;
        }
        String newId = code.substring(0, 4);
        String hgtUrl = String.format("http://news.huidian.net/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json", newId);
        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        httpClient.get(hgtUrl,new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null && !response.isEmpty()) try {
                    JSONObject data = (JSONObject) JSONValue.parse(response);
                    JSONArray indexes = (JSONArray) data.get("Indexes");
                    PbNews news;
                    String pubTime;
                    newsList.clear();
                    for(Object json:indexes) {
                        JSONObject object = (JSONObject) json;
                        news =new PbNews();
                        pubTime =String.valueOf(object.get("Pubtime"));
                        news.setPubTime(pubTime);
                        news.setTitle(String.valueOf(object.get("Title")));
                        news.setNewsID(String.valueOf(object.get("ID")));
                        newsList.add(news);
                    }
                    hqHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills the header with PbViewTools field strings: option fields with the underlying passed
     * along, and underlying fields alone. Backgrounds and label colours come from the system-bar
     * engine. The underlying's change and percent share one view, separated by two spaces. The
     * expiry text is built only when the option carries its option data, and last the activity's
     * sub title is refreshed.
     */
    private void updateTopTexts() {
        biaodiBarLayout.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));
        middleTvsLayout.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));

        nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5, optionRecord));
        changePriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 32, optionRecord));
        changePercentView.setText(PbViewTools.getStringByFieldID(stockRecord, 24, optionRecord));

        lowestPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 311, optionRecord));
        totalVolumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 6, optionRecord));
        openInterestView.setText(PbViewTools.getStringByFieldID(stockRecord, 8, optionRecord));

        contractNameView.setText(PbViewTools.getStringByFieldID(optionRecord, 22));
        contractChangeView.setText(PbViewTools.getStringByFieldID(optionRecord, 5));
        String optionChagrRange = PbViewTools.getStringByFieldID(optionRecord, 32);
        String optionChagrPercent = PbViewTools.getStringByFieldID(optionRecord, 24);
        contractChangePercentView.setText(String.format("%s  %s", optionChagrRange, optionChagrPercent));
        if(stockRecord.OptionRecord!=null){
            // The remaining days are counted from StrikeDate and put into the "剩余%d天" part, after
            // the field string; 12 days left gives "剩余12天".
            int day = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
            String expirPrice = String.format("%s到期(剩余%d天)",
                    PbViewTools.getStringByFieldID(stockRecord, 308, optionRecord),day);
            expiryDateView.setText(expirPrice); // 到期日
        }

        lowestPriceLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        totalVolumeLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        openInterestLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        contractNameLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));

        ((PbMarketDetailActivity)getActivity()).updateSubTile(stockRecord);
    }

    /**
     * Fills the five expanded values and colours their labels the same way as the header labels.
     */
    private void updateExpandTexts() {
        expandLayout.setBackgroundColor(systemBarEngine.getColorByFieldBcgXiaLa(stockRecord, 5));

        yinboView.setText(PbViewTools.getStringByFieldID(stockRecord, 320, optionRecord));
        xushiView.setText(PbViewTools.getStringByFieldID(stockRecord, 309, optionRecord));
        volumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 305, optionRecord));
        cangchaView.setText(PbViewTools.getStringByFieldID(stockRecord, 306, optionRecord));
        yijiaView.setText(PbViewTools.getStringByFieldID(stockRecord, 304, optionRecord));

        yinboLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        xushiLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        cclLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        cangchaLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
        yijiaLabel.setTextColor(systemBarEngine.getColorByFieldBcgFontName(stockRecord, 5));
    }

    /**
     * Gestures recognised from the chart frame after onTouch has set touch_mode. A long press
     * shows the crosshair, a horizontal scroll pans daily or underlying K-lines and may fetch an
     * older page, and a double tap opens the landscape page.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 长按
        @Override
        public void onLongPress(MotionEvent e) {
            // The five-day view has no crosshair, so long press is ignored there.
            if (viewType == 20) {
                return;
            }
            touch_mode = TOUCH_MODE_LONG_PRESS; // 长按事件
            handleLongPressLine(e, true);
            super.onLongPress(e);
        }

        // 滑动
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Panning applies only to the daily (3) and underlying (14) charts, only after
            // ACTION_DOWN put touch_mode in scroll mode, and only for a mostly horizontal move.
            // When the chart reports its oldest bar is reached and no page request is pending, one
            // older page is requested. Parent interception is turned off so the scroll view does
            // not take the drag.
            if (kLineView == null)
                return false;
            if (viewType != 3 && viewType != 14) {
                return false;
            }
            if (touch_mode == TOUCH_MODE_SCROLL && Math.abs(distanceX) > Math.abs(distanceY)) {
                kLineView.requestDisallowInterceptTouchEvent(true);
                if (kLineView.mbKLineDataOver && isKLineRequestReady) {
                    isKLineRequestReady = false;
                    queryOlderKLineAndLock();
                }
                kLineView.onScrollLine(e2.getY(), distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // 双击
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            openLandscapeDetail();
            return super.onDoubleTap(e);
        }
    }

    /**
     * Passes market, code, group flag and the current viewType; request code 1 is what
     * onActivityResult checks when the landscape page returns.
     */
    private void openLandscapeDetail() {
        Intent intent = new Intent();
        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("viewtype", viewType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);

        // 启动横屏行情页
        startActivityForResult(intent, 1);
    }

    /**
     * Handles the chart views' screen-switch buttons, the expand arrow, the trade buttons, the
     * add/delete button and the underlying radio.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id ==R.id.kLine_switch_btn||id ==R.id.trend_switch_btn){
            openLandscapeDetail();
        }else if(v.getId()==R.id.img_detail_qq_xiala){
            // Toggles the expanded field block and keeps the state in isExpandHidden.
            if(!isExpandHidden){
                expandLayout.setVisibility(View.GONE);
                isExpandHidden = true;
            }else{
                expandLayout.setVisibility(View.VISIBLE);
                isExpandHidden = false;
            }
        }else if (v.getId() == R.id.btn_detail_buttom_buy) {
            // A visitor without a token goes to registration when the global check for this page
            // id asks for it. Otherwise the quick-trade dialog opens with this fragment as its
            // dismiss listener, so onDismiss can re-register the handler afterwards.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(true, stockRecord, mPagerId);
            }
        } else if (v.getId() == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
                PbQuickTradeManager.getInstance().quickTrade(false, stockRecord, mPagerId);
            }
        } else if (v.getId() == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                // The trade button jumps to the full trade page instead of the quick dialog, so no
                // dismiss listener is set.
                PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802201);
            }
        }else if (v.getId() == R.id.btn_detail_buttom_add_zixuan) {
            // For an option already in the list: with the single delete menu it is found by
            // case-insensitive code and equal market and deleted at once; with the larger menu the
            // menu opens above the button instead. A negative delete result leaves the button and
            // isSelfStock unchanged.
            if (isSelfStock) {
                int position = -1;
                if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {
                    int n = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < n; i++) {
                        PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (codeInfo != null && stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID)
                                && stockRecord.MarketID == codeInfo.MarketID) {
                            position = i;
                            break;
                        }
                    }

                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
                    int result = PbSelfStockManager.getInstance().delSelfStock(ownerId, receiverId, "3", codeInfo);
                    if (result < 0) {
                        return;
                    }
                    isSelfStock = false;
                    addSelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_add_self));
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    showBottomMenu(addSelfButton);
                    return;
                }
            } else {
                // Adds the option to the self-stock list. On success the button shows delete when
                // the menu has one entry, else the more button. Result -1 and -2 get their own
                // messages, and any other negative result returns silently.
                PbCodeInfo codeInfo = new PbCodeInfo( stockRecord.MarketID,  stockRecord.ContractID,  stockRecord.GroupOffset,  stockRecord.ContractName,  stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> selfCodeArray = new ArrayList<PbCodeInfo>(1);
                selfCodeArray.add(codeInfo);
                int result = PbSelfStockManager.getInstance().addSelfStock(ownerId, receiverId, "3", selfCodeArray);

                if (result >= 0) {
                    isSelfStock = true;
                    if (bottomMenuLabels.length == 1) {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                    } else {
                        addSelfButton.setBackgroundResource(R.drawable.pb_detail_bottom_more);
                    }
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else {
                    String info = "";
                    switch (result) {
                        case -1:
                            info = "自选已存在！";
                            break;
                        case -2:
                            info = "自选超过最大限制！";
                            break;
                        default:
                            return;
                    }
                    Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else if (v.getId() == R.id.llayout_detail_qq_biaodi_tiaomu) {
            // 标的条目点击不做处理
        } else if (v.getId() == R.id.rb_qq_biaodi) {
            // The underlying radio switches to viewType 14. The chart view is swapped only when
            // coming from gain/loss or a trend view, because every other K-line view already shows
            // kLineView.
            if(viewType==1||viewType ==2||viewType ==20){
                switchViewType(14,true);
            }else{
                switchViewType(14,false);
            }
        }

    }

    /**
     * The fragment's own gesture callbacks do nothing; gestures reach PbGestureListener through
     * gestureDetector.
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
     * Raw touches on the chart frame set touch_mode before the gesture detector sees them. Down
     * starts scroll mode on daily or underlying charts; a second finger starts zoom on the daily
     * chart, or on the underlying chart unless a long press is active; moves zoom or move the
     * crosshair; lifting ends either mode. The detector's result is returned, so it decides
     * whether the frame consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // K线图中按下进入拖动模式
                if (viewType == 3 || viewType == 14) {
                    touch_mode = TOUCH_MODE_SCROLL;
                }
                if (touchDownPoint == null) {
                    touchDownPoint = new PointF();
                }
                touchDownPoint.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    // 长按后松手，隐藏十字线
                    handleLongPressLine(event, false);
                }
                // -1 is the no-mode value.
                touch_mode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    this.onZoomMove(event);
                } else if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    // 长按界面滑动
                    movePopInfo(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 双指缩放按下
                if (viewType == 3 || (viewType == 14 && touch_mode != TOUCH_MODE_LONG_PRESS)) {
                    touch_mode = TOUCH_MODE_ZOOM;
                    // Both pointers are read again here, so the zoom baseline is the distance at
                    // the moment the second finger lands.
                    touchDownPoint.set(event.getX(0), event.getY(0));
                    if (touchSecondPoint == null) {
                        touchSecondPoint = new PointF();
                    }
                    touchSecondPoint.set(event.getX(1), event.getY(1));
                    startScaleDistance = pointDistance(touchDownPoint, touchSecondPoint);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    // 两指缩放结束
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
     * Euclidean distance between two points: (0, 0) and (3, 4) give 5.
     */
    private float pointDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2)
                + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * After the quick-trade dialog closes, the page id and handler are restored and the page
     * registers as the top UI object again, so quote pushes and order replies come back to
     * hqHandler.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        mPagerId = 801313;
        mBaseHandler = hqHandler;
        //注册为UI对象
        PbUIManager.getInstance().registerTop(mPagerId);
        //设置注册的UI对象Handler
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    /**
     * Scales by the change from the starting distance: start 200 and now 260 passes +60, now 150
     * passes -50. Reaching the oldest bar while zooming also triggers one page request, as
     * scrolling does.
     */
    private void onZoomMove(MotionEvent event) {
        if (kLineView == null) {
            return;
        }
        kLineView.requestDisallowInterceptTouchEvent(true);
        touchDownPoint.set(event.getX(0), event.getY(0));
        touchSecondPoint.set(event.getX(1), event.getY(1));
        currentScaleDistance = pointDistance(touchDownPoint,
                touchSecondPoint);// 两点移动后的距离
        if (kLineView.mbKLineDataOver&& isKLineRequestReady) {
            queryOlderKLineAndLock();
            isKLineRequestReady = false;
        }
        kLineView.onScaleLine(currentScaleDistance - startScaleDistance);
    }

    // 请求更早的历史K线
    private void queryOlderKLineAndLock() {
        // Requests the page before the chart's first bar. Field "7" carries that bar's date, and
        // for cycles other than 1, 2 and 3 field "8" adds its time; KLINE_REQUEST_NUM bars are
        // asked for. The sampling type follows viewType with the same mapping as updateView, and
        // the underlying chart queries the underlying. Without a first bar nothing is sent and
        // isKLineRequestReady stays as the caller set it.
        PbKLineRecord firstKLine = kLineView.getFirstKLine();
        if (firstKLine == null) {
            return;
        }
        PbJSONObject param = new PbJSONObject();
        int cycle = kLineView.GetCycle();
        param.put("5", "0", false);
        param.put("6", "0", false);

        if (cycle == 1 || cycle == 2 || cycle == 3) {
            param.put("7", PbSTD.IntToString(firstKLine.date), false);
        } else {
            param.put("7", PbSTD.IntToString(firstKLine.date), false);
            param.put("8", PbSTD.IntToString(firstKLine.time), false);
        }
        param.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);
        param.put("10", "0", false);
        String strFieldList = param.toJSONString();

        int sampilingType;
        switch (viewType) {
            case 4:
                sampilingType = 5;
                break;
            case 5:
                sampilingType = 6;
                break;
            case 6:
            case 7:
                sampilingType = 1;
                break;
            case 8:
            case 9:
            case 10:
                sampilingType = 2;
                break;
            case 11:
            case 12:
            case 13:
                sampilingType = 3;
                break;
            default:
                sampilingType = 0;
                break;
        }

        try {
            if (hqModule.mModuleObj != null) {
                if (viewType == 14) {
                    mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(
                            ownerId, receiverId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, sampilingType, strFieldList);
                } else {
                    mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(
                            ownerId, receiverId, stockRecord.MarketID, stockRecord.ContractID, sampilingType, strFieldList);
                }
            }
        } catch (NullPointerException e) {
            // A null pointer, such as an option without an underlying reference in viewType 14,
            // releases the lock so a later gesture can try again.
            e.printStackTrace();
            isKLineRequestReady = true;
        }
    }

    /**
     * Starts a fresh K-line load. Clearing klineLoadFlags means minute views take no live ticks
     * until both history and trend are back. Fields "7" and "8" are 0 here, where paging sends a
     * date and time, and at most KLINE_REQUEST_NUM bars are asked for. The reply is matched on
     * slot 2.
     */
    private void queryHistory(int dataType) {
        klineLoadFlags = 0;
        PbJSONObject param = new PbJSONObject();
        param.put("5", "0", false);
        param.put("6", "0", false);
        param.put("7", "0", false);
        param.put("8", "0", false);
        param.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);// 最多返回条数200.
        param.put("10", "0", false);
        String strFieldList = param.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(ownerId,
                    receiverId, stockRecord.MarketID, stockRecord.ContractID, dataType, strFieldList);
        }
    }

    /**
     * Asks for up to 2000 ticks; the reply on slot 3 rebuilds dealList.
     */
    private void queryTick() {
        PbJSONObject param = new PbJSONObject();
        param.put("4", "-1", false);
        param.put("5", "2000", false);// 最多返回条数
        param.put("6", "1", false);
        String strFieldList = param.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(ownerId,receiverId, stockRecord.MarketID, stockRecord.ContractID, strFieldList);
        }
    }

    /**
     * The reply on slot 0 refills trendList and, depending on viewType, feeds the trend view, the
     * five-day chain or today's minute bars.
     */
    private void queryTrend() {
        PbJSONObject param = new PbJSONObject();
        param.put("4", "0", false);
        param.put("5", "0", false);
        String strFieldList = param.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(ownerId,
                    receiverId, stockRecord.MarketID, stockRecord.ContractID, strFieldList);
        }
    }

    // 以最早一日的日期继续请求前一日分时
    private void updateFiveDayRequest(){
        // Takes the date of the first record of the last, oldest day in fiveDayTrendLists and
        // sends it in field "4" with field "5" set to 1. When there is no list yet or the oldest
        // day came back empty, nothing is sent and the chain ends.
        PbJSONObject param = new PbJSONObject();
        boolean isNeedQuery =false;
        int dateNum=fiveDayTrendLists.size();
        if(dateNum>0){
            ArrayList<PbTrendRecord> dayTrendList=fiveDayTrendLists.get(dateNum-1);
            if(dayTrendList!=null&&dayTrendList.size()>0){
                param.put("4", PbSTD.IntToString(dayTrendList.get(0).date), false);
                param.put("5", "1", false);
                isNeedQuery =true;
            }
        }
        if(isNeedQuery){
            String strFieldList = param.toJSONString();
            if (hqModule.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(ownerId,
                        receiverId, stockRecord.MarketID, stockRecord.ContractID, strFieldList);
            }
        }
    }

    /**
     * Needs the option's underlying reference. The reply shares slot 4 with older K-line pages and
     * is told apart by function number 11.
     */
    private void queryOptionTrend() {
        if(stockRecord.OptionRecord==null){
            return;
        }
        PbJSONObject param = new PbJSONObject();
        param.put("4", "0", false);
        param.put("5", "0", false);
        String strFieldList = param.toJSONString();

        if (hqModule.mModuleObj != null) {
            mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(
                    ownerId, receiverId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, strFieldList);
        }
    }

    /**
     * Same fields as queryHistory but for the underlying, and it leaves klineLoadFlags alone. The
     * reply shares slot 2 with queryHistory, so only the one sent last is accepted.
     */
    private void queryOptionHistory(int dataType) {
        if(stockRecord.OptionRecord==null){
            return;
        }
        PbJSONObject param = new PbJSONObject();
        param.put("5", "0", false);
        param.put("6", "0", false);
        param.put("7", "0", false);
        param.put("8", "0", false);
        param.put("9", PbSTD.IntToString(PbKLineRecord.KLINE_REQUEST_NUM), false);// 最多返回条数
        param.put("10", "0", false);
        String strFieldList = param.toJSONString();

        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(ownerId,
                    receiverId, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, dataType, strFieldList);
        }
    }

    /**
     * Shows the four buttons and routes them to onClick. Cloud trade support picks the menu:
     * alert, condition order and delete, or delete alone; ids, labels and backgrounds pair by
     * index. With delete alone the method returns after setting the add button, so no menu window
     * is built. Otherwise the alert and condition items are enabled by PbYTZUtils. stockRecord
     * must be set here, since the support check reads it.
     */
    private void bindBottomButtons() {
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        addSelfButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        gainLossBottomLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_gain_loss_bottom);

        // viewType is 1 at bind time, so the gain/loss bottom bar shows and the hint is hidden.
        if(viewType !=1){
            gainLossBottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }else{
            gainLossBottomLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        }

        if(PbGlobalData.getInstance().checkCloudTradeSupport(stockRecord.MarketID, stockRecord.GroupFlag)){
            bottomMenuIds =new int[]{101,102,100};
            bottomMenuLabels = new String[]{"预警","条件单","删自选"};
            bottomMenuBgIds =new int[]{R.drawable.pb_hq_detail_yujing_selector,R.drawable.pb_hq_detail_tiaojiandan_selector,R.drawable.pb_detail_bottom_pop_delete_self};
        } else {
            bottomMenuIds =new int[]{100};
            bottomMenuLabels = new String[]{"删自选"};
            bottomMenuBgIds =new int[]{R.drawable.pb_detail_button_delete_btn};
        }

        bottomMenuCount = bottomMenuIds.length;
        if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {   //just 删自选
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

        bottomMenuItems = new ArrayList<PbDetailBottomMenuItem>(bottomMenuLabels.length);
        for (int i = 0; i < bottomMenuLabels.length&&i<bottomMenuIds.length; i++) {
            PbDetailBottomMenuItem menuItem = new PbDetailBottomMenuItem();
            menuItem.menuId =bottomMenuIds[i];
            menuItem.menuBGId =bottomMenuBgIds[i];
            bottomMenuItems.add(menuItem);
            //设置预警提醒功能开启关闭
            if(menuItem.menuId ==101){
                menuItem.isEnable =PbYTZUtils.isAlertEnable();
            }
            //设置条件单功能开启关闭
            if(menuItem.menuId ==102){
                menuItem.isEnable =PbYTZUtils.isConditionEnable(stockRecord.MarketID, stockRecord.GroupFlag);
            }
        }

        bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,bottomMenuItems);
        bottomMenuWindow.setMenuClickCallback(this);
    }

    /**
     * Places the menu at the button's left edge, raised by the window's height so it sits above
     * the button.
     */
    private void showBottomMenu(View selfView) {
        if(bottomMenuWindow==null){
            bottomMenuWindow = new PbDetailBottomMenuWindow(mActivity,bottomMenuItems);
            bottomMenuWindow.setMenuClickCallback(this);
        }
        bottomMenuWindow.setOutsideTouchable(true);
        int selfViewX = 0;
        int selfViewY = 0;
        int [] location = new int [2];
        selfView.getLocationOnScreen(location);
        selfViewX = location[0];
        selfView.getLocationOnScreen(location);
        selfViewY = location[1]-bottomMenuWindow.getHeight();
        bottomMenuWindow.showAtLocation(selfView, Gravity.TOP|Gravity.LEFT,selfViewX, selfViewY);
    }

    /**
     * Closes the menu, then acts on the id set in bindBottomButtons: 100 deletes the option from
     * the self-stock list, found by case-insensitive code and equal market; 101 opens alert
     * settings when a record exists; 102 opens the condition order page after a login check.
     */
    @Override
    public void onBottomMenuItemClick(int menuId) {
        if(bottomMenuWindow!=null&&bottomMenuWindow.isShowing()){
            bottomMenuWindow.dismiss();
        }
        switch (menuId){
            case 100: {
                int n = PbSelfStockManager.getInstance().getSelfStockNum();
                int position = -1;
                for (int i = 0; i < n; i++) {
                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (codeInfo != null && stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID)
                            && stockRecord.MarketID == codeInfo.MarketID) {
                        position = i;
                        break;
                    }
                }

                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
                int result = PbSelfStockManager.getInstance().delSelfStock(ownerId, receiverId, "3", codeInfo);
                if(result>=0){
                    isSelfStock = false;
                    addSelfButton.setBackgroundResource(R.drawable.pb_detail_add_self);
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 101:
                if(stockRecord!= null){
                    PbYTZUtils.startAlertSettingActivity(getContext(), stockRecord.MarketID, stockRecord.ContractID);
                }
                break;
            case 102:
                PbQuickTradeManager.getInstance().checkLoginAndTurnToConditionPage(getContext(),stockRecord,true,stockRecord.MarketID,stockRecord.ContractID,"condition/index.html#/setCon/3?", -1);
                break;
            default:
                break;
        }
    }

    //更多k线
    private void showMoreKLinePop(View anchor) {
        // Builds the popup over anchor from periodLabels and sends the chosen position to
        // morePopCallback.
        morePopWindow =  new PbMoreKLinePopWindow(mActivity,anchor,false);

        morePopAdapter = new PbKLinePopWindowAdapter(mActivity, periodLabels);

        morePopWindow.setContent(morePopAdapter);
        morePopWindow.setPopWindowCallback(morePopCallback);
    }

    /**
     * The underlying radio shows the chosen period label, and the view switches to periodCycles at
     * the same index: position 2, "5分钟", selects viewType 8. The chart view is swapped only when
     * leaving gain/loss or a trend view.
     */
    PbMoreKLinePopWindow.PopWindowCallBack morePopCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            biaodiRadio.setText(periodLabels[position]);

            if (viewType != 1
                    && viewType != 2
                    && viewType != 20) {
                switchViewType(periodCycles[position], false);
            } else {
                switchViewType(periodCycles[position], true);
            }
        }
    };

    /**
     * Serves both radio groups. Chart radios reset the underlying radio's text and switch views,
     * swapping the chart only when the new view uses a different view object: trend and five-day
     * share trendLineView, and all K-line views share kLineView. Lower radios choose panel 0
     * details, 1 order book or 2 news; 3 maps to no panel.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId ==R.id.rb_qq_ykfx){
            biaodiRadio.setText("标的");
            switchViewType(1,true);
        }else if(checkedId ==R.id.rb_qq_fenshi){
            biaodiRadio.setText("标的");
            if(viewType!=20){
                switchViewType(2,true);
            }else{
                switchViewType(2,false);
            }
        }else if(checkedId ==R.id.rb_qq_fiveday){
            biaodiRadio.setText("标的");
            if(viewType==2){
                switchViewType(20,false);
            }else{
                switchViewType(20,true);
            }
        }else if(checkedId ==R.id.rb_qq_rixian){
            biaodiRadio.setText("标的");
            if(viewType==1||viewType ==2||viewType ==20){
                switchViewType(3,true);
            }else{
                switchViewType(3,false);
            }
        }else if(checkedId ==R.id.rb_qq_mingxi){
            changeNewAndReportView(0);
        }else if(checkedId ==R.id.rb_qq_pankou){
            changeNewAndReportView(1);
        }else if(checkedId ==R.id.rb_qq_xinwen){
            changeNewAndReportView(2);
        }else if(checkedId ==R.id.rb_qq_yanbao){
            changeNewAndReportView(3);
        }
    }

    /**
     * Details re-query ticks when shown, and the order book is filled from both records at once;
     * both do nothing when already chosen. News is always switched and re-requested, even when
     * already chosen.
     */
    public void changeNewAndReportView(int flag) {
        switch (flag){
            case 0:
                if(currentNewsPanel!=flag){
                    currentNewsPanel =flag;
                    if(detailListView==null){
                        detailListView = new PbQhMxView(mActivity,true);
                    }
                    switchNewsPanel(flag,detailListView);
                    if(!panelFlipper.isShown()){
                        panelFlipper.setVisibility(View.VISIBLE);
                    }
                    queryTick();
                }
                break;
            case 1:
                if(currentNewsPanel!=flag){
                    currentNewsPanel =flag;
                    if(mPankou==null){
                        mPankou = new PbQqPanKouView(mActivity,true);
                    }
                    switchNewsPanel(flag,mPankou);
                    if(!panelFlipper.isShown()){
                        panelFlipper.setVisibility(View.VISIBLE);
                    }
                    mPankou.updateData(stockRecord,optionRecord);
                }
                break;
            case 2:
                if(currentNewsPanel!=flag){
                    currentNewsPanel =flag;
                }
                switchNewsPanel(flag,newsView);
                requestNewsList();
                break;
            default:
                break;
        }
    }

    /**
     * Appends one bar per trend record from index 1, with the trend time scaled by 100 to K-line
     * form, and skips records whose low is 0. The whole step is skipped when history already
     * reaches today's first trend record. kLineList drops its oldest bar before each add at
     * MAX_KLINE_NUM, and klineBuiltCount ends as the number of bars added.
     */
    private void buildOneMinKLine() {
        int trendCount = trendTempList.size();
        if(trendCount >0){
            int nKline = kLineList.size();
            if (nKline > 0) {
                PbTrendRecord trendBaseRecord = trendTempList.get(0);
                PbKLineRecord klineBaseRecord =kLineList.get(nKline - 1);
                // Example: a last bar at time 5000 against a first trend time of 49, scaled to
                // 4900, gives 5000 >= 4900, so nothing is built and the history bars stand.
                if(klineBaseRecord.date > trendBaseRecord.date){
                    return;
                }else if(klineBaseRecord.date == trendBaseRecord.date){
                    if(klineBaseRecord.time >= trendBaseRecord.time * 100){
                        return;
                    }
                }
            }
            klineBuiltCount =0;
            for(int i = 1;i < trendCount;i ++){
                PbTrendRecord trendRec = trendTempList.get(i);
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendRec.open;
                klineRec.date =trendRec.date;
                klineRec.time =trendRec.time*100;
                klineRec.high = trendRec.high;
                klineRec.low = trendRec.low;
                klineRec.close = trendRec.now;
                klineRec.ccl = trendRec.ccl;
                klineRec.volume =(long)trendRec.volume;
                klineRec.amount =(long)trendRec.amount;
                if(klineRec.low>0){
                    if(kLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        kLineList.remove(0);
                    }
                    kLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }
        }
    }

    /**
     * Groups the trend records after index 0 in fives: open, first high and first low from the
     * first record, high and low widened across the group ignoring zero lows, close and ccl from
     * the last nonzero values, volume and amount summed, and date and time from the fifth record.
     * Example: 23 records give count 22, four full bars from indexes 1-5, 6-10, 11-15 and 16-20,
     * and a partial bar from 21-22.
     */
    private void buildFiveMinKLine() {
        int trendCount = trendTempList.size();
        if(trendCount >0){
            int nKline = kLineList.size();
            if (nKline > 0) {
                PbTrendRecord trendBaseRecord = trendTempList.get(0);
                PbKLineRecord klineBaseRecord =kLineList.get(nKline - 1);
                if(klineBaseRecord.date > trendBaseRecord.date){
                    return;
                }else if(klineBaseRecord.date == trendBaseRecord.date){
                    if(klineBaseRecord.time >= trendBaseRecord.time * 100){
                        return;
                    }
                }
            }
            klineBuiltCount =0;
            int count = trendCount -1;
            int fullCount = count / 5;
            int left = count % 5;

            // 每5分钟合并为一根K线
            for(int i = 0;i < fullCount;i ++){
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(i * 5 + 1).open;
                klineRec.date =trendTempList.get(i * 5 + 5).date;
                klineRec.time =trendTempList.get(i * 5 + 5).time*100;
                klineRec.high = trendTempList.get(i * 5 + 1).high;
                klineRec.close = trendTempList.get(i * 5 + 1).now;
                klineRec.ccl = trendTempList.get(i * 5 + 1).ccl;
                klineRec.volume =(long)trendTempList.get(i * 5 + 1).volume;
                klineRec.amount =(long)trendTempList.get(i * 5 + 1).amount;
                klineRec.low = trendTempList.get(i * 5 + 1).low;
                for(int j = 1;j < 5 ;j ++){
                    if(trendTempList.get(i * 5 + 1 + j).now>0){
                        klineRec.close = trendTempList.get(i * 5 + 1 + j).now ;
                    }
                    if(trendTempList.get(i * 5 + 1 + j).ccl>0){
                        klineRec.ccl = trendTempList.get(i * 5 + 1 + j).ccl;
                    }
                    klineRec.volume =klineRec.volume+(long)trendTempList.get(i * 5 + 1 + j).volume;
                    klineRec.amount =klineRec.amount+(long)trendTempList.get(i * 5 + 1 + j).amount;
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(i * 5 + 1 + j).high);
                    if(trendTempList.get(i * 5 + 1 + j).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(i * 5 + 1 + j).low :Math.min(klineRec.low,trendTempList.get(i * 5 + 1 + j).low);
                    }
                }

                if(klineRec.low>0){
                    if(kLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        kLineList.remove(0);
                    }
                    kLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }

            // 不足5分钟的剩余部分
            if(left>0){
                // The partial bar's time is the end of its five-minute slot from PointToTime: with
                // fullCount 4 it asks for point 25 rather than the last record's time. Without a
                // stock record the last record's time is used.
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(fullCount * 5 + 1).open;
                klineRec.date =trendTempList.get(count).date;
                klineRec.time =(stockRecord!=null ? PbKDateTools.PointToTime(5*(fullCount + 1),stockRecord) :trendTempList.get(count).time)*100;
                klineRec.close = trendTempList.get(fullCount * 5 + 1).now;
                klineRec.ccl = trendTempList.get(fullCount * 5 + 1).ccl;
                klineRec.high = trendTempList.get(fullCount * 5 + 1).high;
                if(trendTempList.get(fullCount * 5 + 1).low>0){
                    klineRec.low = trendTempList.get(fullCount * 5 + 1).low;
                }
                klineRec.volume =(long)trendTempList.get(fullCount * 5 + 1).volume;
                klineRec.amount =(long)trendTempList.get(fullCount * 5 + 1).amount;
                for(int i = 0;i < left - 1 ;i ++){
                    if(trendTempList.get(fullCount * 5 + 1 + i + 1).now>0){
                        klineRec.close = trendTempList.get(fullCount * 5 + 1+ i + 1).now ;
                    }
                    if(trendTempList.get(fullCount * 5 + 1+ i + 1).ccl>0){
                        klineRec.ccl = trendTempList.get(fullCount * 5 + 1+ i + 1).ccl;
                    }
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(fullCount * 5 + 1+ i + 1).high);
                    if(trendTempList.get(fullCount * 5 + 1+ i + 1).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(fullCount * 5 + 1+ i + 1).low :Math.min(klineRec.low,trendTempList.get(fullCount * 5 + 1+ i + 1).low);
                    }
                    klineRec.volume = (long)(klineRec.volume+trendTempList.get(fullCount * 5 + 1+ i + 1).volume);
                    klineRec.amount = (long)(klineRec.amount+trendTempList.get(fullCount * 5 + 1+ i + 1).amount);
                }
                if(klineRec.low>0){
                    if(kLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        kLineList.remove(0);
                    }
                    kLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }
        }
    }

    /**
     * Same as buildFiveMinKLine with groups of 60: 130 records give count 129, two full bars from
     * indexes 1-60 and 61-120, and a partial bar of 9 records, 121-129, stamped with the time of
     * point 180.
     */
    private void buildHourKLine() {
        int trendCount = trendTempList.size();
        if(trendCount >0){
            int nKline = kLineList.size();
            if (nKline > 0) {
                PbTrendRecord trendBaseRecord = trendTempList.get(0);
                PbKLineRecord klineBaseRecord =kLineList.get(nKline - 1);
                if(klineBaseRecord.date > trendBaseRecord.date){
                    return;
                }else if(klineBaseRecord.date == trendBaseRecord.date){
                    if(klineBaseRecord.time >= trendBaseRecord.time * 100){
                        return;
                    }
                }
            }
            int count = trendCount -1;
            int fullCount = count / 60;
            int left = count % 60;
            klineBuiltCount =0;
            // 每60分钟合并为一根K线
            for(int i = 0;i < fullCount;i ++){
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(i * 60 + 1).open;
                klineRec.date =trendTempList.get(i * 60 + 60).date;
                klineRec.time =trendTempList.get(i * 60 + 60).time*100;
                klineRec.high = trendTempList.get(i * 60 + 1).high;
                klineRec.close = trendTempList.get(i * 60 + 1).now;
                klineRec.ccl = trendTempList.get(i * 60 + 1).ccl;
                klineRec.volume =(long)trendTempList.get(i * 60 + 1).volume;
                klineRec.amount =(long)trendTempList.get(i * 60 + 1).amount;
                klineRec.low = trendTempList.get(i * 60 + 1).low;
                for(int j = 1;j < 60 ;j ++){
                    if(trendTempList.get(i * 60 + 1 + j).now>0){
                        klineRec.close = trendTempList.get(i * 60 + 1 + j).now ;
                    }
                    if(trendTempList.get(i * 60 + 1 + j).ccl>0){
                        klineRec.ccl = trendTempList.get(i * 60 + 1 + j).ccl;
                    }
                    klineRec.volume =klineRec.volume+(long)trendTempList.get(i * 60 + 1 + j).volume;
                    klineRec.amount =klineRec.amount+(long)trendTempList.get(i * 60 + 1 + j).amount;
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(i * 60 + 1 + j).high);
                    if(trendTempList.get(i * 60 + 1 + j).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(i * 60 + 1 + j).low :Math.min(klineRec.low,trendTempList.get(i * 60 + 1 + j).low);
                    }
                }

                if(klineRec.low>0){
                    if(kLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        kLineList.remove(0);
                    }
                    kLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }

            // 不足60分钟的剩余部分
            if(left>0){
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(fullCount * 60 + 1).open;
                klineRec.date =trendTempList.get(count).date;
                klineRec.time =(stockRecord!=null ? PbKDateTools.PointToTime(60*(fullCount + 1),stockRecord) :trendTempList.get(count).time)*100;
                klineRec.close = trendTempList.get(fullCount * 60 + 1).now;
                klineRec.ccl = trendTempList.get(fullCount * 60 + 1).ccl;
                klineRec.high = trendTempList.get(fullCount * 60 + 1).high;
                if(trendTempList.get(fullCount * 60 + 1).low>0){
                    klineRec.low = trendTempList.get(fullCount * 60 + 1).low;
                }
                klineRec.volume =(long)trendTempList.get(fullCount * 60 + 1).volume;
                klineRec.amount =(long)trendTempList.get(fullCount * 60 + 1).amount;
                for(int i = 0;i < left - 1;i ++){
                    if(trendTempList.get(fullCount * 60 + 1 + i + 1).now>0){
                        klineRec.close = trendTempList.get(fullCount * 60 + 1+ i + 1).now ;
                    }
                    if(trendTempList.get(fullCount * 60 + 1+ i + 1).ccl>0){
                        klineRec.ccl = trendTempList.get(fullCount * 60 + 1+ i + 1).ccl;
                    }
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(fullCount * 60 + 1+ i + 1).high);
                    if(trendTempList.get(fullCount * 60 + 1+ i + 1).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(fullCount * 60 + 1+ i + 1).low :Math.min(klineRec.low,trendTempList.get(fullCount * 60 + 1+ i + 1).low);
                    }
                    klineRec.volume = (long)(klineRec.volume+trendTempList.get(fullCount * 60 + 1+ i + 1).volume);
                    klineRec.amount = (long)(klineRec.amount+trendTempList.get(fullCount * 60 + 1+ i + 1).amount);
                }

                if(klineRec.low>0){
                    if(kLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        kLineList.remove(0);
                    }
                    kLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }
        }
    }

    // 将当日分时按周期合并为K线，结果放在tempKLineList
    private void buildPeriodKLine(int period){
        // Same grouping for any period, but into tempKLineList, which is cleared first, and
        // without checking existing history; mergeMinuteKLines joins the result to the history
        // bars. With period 15 and 47 records, count 46 gives three full bars and a one-record
        // partial bar stamped with point 60.
        int trendCount = trendTempList.size();
        tempKLineList.clear();
        if(trendCount >0){
            int count = trendCount -1;
            int fullCount = count / period;
            int left = count % period;
            klineBuiltCount =0;
            // 合并数据
            for(int i = 0;i < fullCount;i ++){
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(i * period + 1).open;
                klineRec.date =trendTempList.get(i * period + period).date;
                klineRec.time =trendTempList.get(i * period + period).time*100;
                klineRec.high = trendTempList.get(i * period + 1).high;
                klineRec.close = trendTempList.get(i * period + 1).now;
                klineRec.ccl = trendTempList.get(i * period + 1).ccl;
                klineRec.volume =(long)trendTempList.get(i * period + 1).volume;
                klineRec.amount =(long)trendTempList.get(i * period + 1).amount;
                klineRec.low = trendTempList.get(i * period + 1).low;
                for(int j = 1;j < period ;j ++){
                    if(trendTempList.get(i * period + 1 + j).now>0){
                        klineRec.close = trendTempList.get(i * period + 1 + j).now ;
                    }
                    if(trendTempList.get(i * period + 1 + j).ccl>0){
                        klineRec.ccl = trendTempList.get(i * period + 1 + j).ccl;
                    }
                    klineRec.volume =klineRec.volume+(long)trendTempList.get(i * period + 1 + j).volume;
                    klineRec.amount =klineRec.amount+(long)trendTempList.get(i * period + 1 + j).amount;
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(i * period + 1 + j).high);
                    if(trendTempList.get(i * period + 1 + j).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(i * period + 1 + j).low :Math.min(klineRec.low,trendTempList.get(i * period + 1 + j).low);
                    }
                }

                if(klineRec.low>0){
                    if(tempKLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        tempKLineList.remove(0);
                    }
                    tempKLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }

            if(left>0){
                PbKLineRecord klineRec = new PbKLineRecord();
                klineRec.open = trendTempList.get(fullCount * period + 1).open;
                klineRec.date =trendTempList.get(count).date;
                klineRec.time =(stockRecord!=null ? PbKDateTools.PointToTime(period*(fullCount + 1),stockRecord) :trendTempList.get(count).time)*100;
                klineRec.close = trendTempList.get(fullCount * period + 1).now;
                klineRec.ccl = trendTempList.get(fullCount * period + 1).ccl;
                klineRec.high = trendTempList.get(fullCount * period + 1).high;
                if(trendTempList.get(fullCount * period + 1).low>0){
                    klineRec.low = trendTempList.get(fullCount * period + 1).low;
                }
                klineRec.volume =(long)trendTempList.get(fullCount * period + 1).volume;
                klineRec.amount =(long)trendTempList.get(fullCount * period + 1).amount;
                for(int i = 0;i < left - 1;i ++){
                    if(trendTempList.get(fullCount * period + 1 + i + 1).now>0){
                        klineRec.close = trendTempList.get(fullCount * period + 1+ i + 1).now ;
                    }
                    if(trendTempList.get(fullCount * period + 1+ i + 1).ccl>0){
                        klineRec.ccl = trendTempList.get(fullCount * period + 1+ i + 1).ccl;
                    }
                    klineRec.high = Math.max(klineRec.high,trendTempList.get(fullCount * period + 1+ i + 1).high);
                    if(trendTempList.get(fullCount * period + 1+ i + 1).low>0){
                        klineRec.low = klineRec.low ==0?trendTempList.get(fullCount * period + 1+ i + 1).low :Math.min(klineRec.low,trendTempList.get(fullCount * period + 1+ i + 1).low);
                    }
                    klineRec.volume = (long)(klineRec.volume+trendTempList.get(fullCount * period + 1+ i + 1).volume);
                    klineRec.amount = (long)(klineRec.amount+trendTempList.get(fullCount * period + 1+ i + 1).amount);
                }

                if(klineRec.low>0){
                    if(tempKLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                        tempKLineList.remove(0);
                    }
                    tempKLineList.add(klineRec);
                    klineBuiltCount ++;
                }
            }
        }
    }

    // 把历史基础K线按比例合并到minKLineList，再追加当日合成的K线
    private void mergeMinuteKLines(int mergeNum) {
        // Groups the history bars in kLineList into minKLineList: consecutive bars join while on
        // the same trade day and fewer than newOldRatio have joined, taking the latest date, time,
        // close and ccl, the widest high and low, and summed volume, sell volume and amount.
        // mergeNum 10 gives 4, 8 or 6 gives 3, 11 gives 2, and any other gives 6. Today's bars
        // from tempKLineList are then appended unless the last grouped bar already reaches today's
        // first trend record.
        int kLineSize =kLineList.size();
        minKLineList.clear();
        if(kLineSize>0){
            int newOldRatio =2;
            if(mergeNum ==10){
                newOldRatio =4;
            }else if(mergeNum ==8||mergeNum ==6){
                newOldRatio =3;
            }else if(mergeNum !=11){
                newOldRatio =6;
            }
            // The seed copies the first bar with volume, amount and sell volume zeroed, because
            // the loop's first pass adds that same bar back in. Example with ratio 3: six bars of
            // one day become two bars; a day change starts a new group at once.
            PbKLineRecord tempKlineRecord =new PbKLineRecord();
            tempKlineRecord.Copy(kLineList.get(0));
            tempKlineRecord. volume =0;
            tempKlineRecord. amount = 0;
            tempKlineRecord. volSell = 0;
            int minutesCount =0;
            for(int i=0;i<kLineSize;i++){
                if(PbKDateTools.same_trade_day(tempKlineRecord,kLineList.get(i),stockRecord)&&minutesCount<newOldRatio){
                    minutesCount++;
                    tempKlineRecord.date = kLineList.get(i).date;
                    tempKlineRecord.time = kLineList.get(i).time;
                    tempKlineRecord.close = kLineList.get(i).close;
                    tempKlineRecord.clearPrice = kLineList.get(i).clearPrice;
                    tempKlineRecord.ccl = kLineList.get(i).ccl;
                    tempKlineRecord.high = Math.max(tempKlineRecord.high,kLineList.get(i).high);
                    tempKlineRecord.low = Math.min(tempKlineRecord.low,kLineList.get(i).low);
                    tempKlineRecord.volume += kLineList.get(i).volume;
                    tempKlineRecord.volSell += kLineList.get(i).volSell;
                    tempKlineRecord.amount += kLineList.get(i).amount;
                    tempKlineRecord.raiseNum = kLineList.get(i).raiseNum;
                    tempKlineRecord.fallNum = kLineList.get(i).fallNum;
                }else{
                    minKLineList.add(tempKlineRecord);
                    tempKlineRecord =new PbKLineRecord();
                    tempKlineRecord.Copy(kLineList.get(i));
                    minutesCount =1;
                }
                // The group still open when the loop ends is added after the last bar, so every
                // history bar lands in exactly one grouped bar.
                if(i>=kLineSize-1){
                    minKLineList.add(tempKlineRecord);
                }
            }
        }
        int nKline = minKLineList.size();
        if (nKline > 0) {
            if(trendTempList==null) {
                return;
            }
            if(trendTempList.size()<=0){
                return;
            }
            PbTrendRecord trendBaseRecord = trendTempList.get(0);
            PbKLineRecord klineBaseRecord =minKLineList.get(nKline - 1);
            if(klineBaseRecord.date > trendBaseRecord.date){
                return;
            }else if(klineBaseRecord.date == trendBaseRecord.date){
                if(klineBaseRecord.time >= trendBaseRecord.time * 100){
                    return;
                }
            }
        }
        for(int i=0;i<tempKLineList.size();i++){
            if(minKLineList.size()>=PbKLineRecord.MAX_KLINE_NUM){
                minKLineList.remove(0);
            }
            minKLineList.add(tempKLineList.get(i));
        }
    }

    /**
     * Folds a pushed quote into the daily list. The same trade date as the last bar updates that
     * bar with the quote's day totals, keeping the old high or low when the quote's is 0. An older
     * trade date is ignored. A newer date, or an empty list, appends a bar built from the quote,
     * dropping the oldest at MAX_KLINE_NUM. A quote with both last and open price 0 is skipped.
     */
    public void setOptionDataForKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> listKLineData) {
        if (!update || record==null ||record.HQRecord == null) {
            return;
        } else {
            if(record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0){
                return;
            }
        }

        int nKLineNum = listKLineData.size();

        if (nKLineNum != 0&&record.HQRecord.nTradeDate <= listKLineData.get(nKLineNum - 1).date) {
            if (record.HQRecord.nTradeDate == listKLineData.get(nKLineNum - 1).date) {
                PbKLineRecord klineRec = listKLineData.get(nKLineNum - 1);

                klineRec.volume = (long)record.HQRecord.volume;
                klineRec.amount = (long)record.HQRecord.amount;
                klineRec.ccl = record.HQRecord.dOpenInterest;
                if (record.HQRecord.nHighPrice != 0) {
                    klineRec.high = record.HQRecord.nHighPrice;
                }

                if (record.HQRecord.nLowPrice != 0) {
                    klineRec.low = record.HQRecord.nLowPrice;
                }
                klineRec.close = record.HQRecord.nLastPrice;
            }
        } else {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                listKLineData.remove(0);
            }
            PbKLineRecord data = new PbKLineRecord();

            data.date = record.HQRecord.nTradeDate;
            data.volume = (long)record.HQRecord.volume;
            data.amount = (long)record.HQRecord.amount;
            data.high = record.HQRecord.nHighPrice;
            data.low = record.HQRecord.nLowPrice;
            data.open = record.HQRecord.nOpenPrice;
            data.close = record.HQRecord.nLastPrice;
            data.ccl = record.HQRecord.dOpenInterest;
            listKLineData.add(data);
        }
    }

    /**
     * Weekly version. A quote in the same week as the last bar, and not older, adds only the
     * volume traded since the previous push and consumes bPriceOrVolumeUpdated so it is counted
     * once; the amount added is average trade price × volume × Multiplier. Example: 2.5 × 4 ×
     * 10000 adds 100000. High and low only widen, and the bar's date moves to the quote's. An
     * older week changes nothing; a later week starts a new bar from the day's totals.
     */
    public void setOptionDataForWeekKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> listKLineData) {
        if (!update || record==null) {
            return;
        } else {
            if(record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0){
                return;
            }
        }

        int nKLineNum = listKLineData.size();

        if (nKLineNum != 0&&(record.HQRecord.nTradeDate <= listKLineData.get(nKLineNum - 1).date||PbKDateTools.same_week(record.HQRecord.nTradeDate ,listKLineData.get(nKLineNum - 1).date))) {
            if (record.HQRecord.nTradeDate >= listKLineData.get(nKLineNum - 1).date
                    &&PbKDateTools.same_week(record.HQRecord.nTradeDate ,listKLineData.get(nKLineNum - 1).date)) {
                PbKLineRecord klineRec = listKLineData.get(nKLineNum - 1);
                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    klineRec.volume += (long)record.HQRecord.currentCJ;
                    klineRec.amount += (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier);
                }
                klineRec.ccl = record.HQRecord.dOpenInterest;
                if (klineRec.high < record.HQRecord.nHighPrice) {
                    klineRec.high = record.HQRecord.nHighPrice;
                }
                if (klineRec.low > record.HQRecord.nLowPrice&&record.HQRecord.nLowPrice > 0) {
                    klineRec.low = record.HQRecord.nLowPrice;
                }
                klineRec.close = record.HQRecord.nLastPrice;
                klineRec.date = record.HQRecord.nTradeDate;
            }
        } else {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                listKLineData.remove(0);
            }
            PbKLineRecord data = new PbKLineRecord();

            data.date = record.HQRecord.nTradeDate;
            data.volume = (long)record.HQRecord.volume;
            data.amount = (long)record.HQRecord.amount;
            data.high = record.HQRecord.nHighPrice;
            data.low = record.HQRecord.nLowPrice;
            data.open = record.HQRecord.nOpenPrice;
            data.close = record.HQRecord.nLastPrice;
            data.ccl = record.HQRecord.dOpenInterest;
            listKLineData.add(data);
        }
    }

    /**
     * Monthly counterpart of setOptionDataForWeekKLine, with same_month in place of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> listKLineData) {
        if (!update || record==null) {
            return;
        } else {
            if(record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0){
                return;
            }
        }

        int nKLineNum = listKLineData.size();

        if (nKLineNum != 0&&(record.HQRecord.nTradeDate <= listKLineData.get(nKLineNum - 1).date||PbKDateTools.same_month(record.HQRecord.nTradeDate ,listKLineData.get(nKLineNum - 1).date))) {
            if (record.HQRecord.nTradeDate >= listKLineData.get(nKLineNum - 1).date
                    &&PbKDateTools.same_month(record.HQRecord.nTradeDate ,listKLineData.get(nKLineNum - 1).date)) {
                PbKLineRecord klineRec = listKLineData.get(nKLineNum - 1);
                if (record.HQRecord.bPriceOrVolumeUpdated) {
                    record.HQRecord.bPriceOrVolumeUpdated = false;
                    klineRec.volume += (long)record.HQRecord.currentCJ;
                    klineRec.amount += (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier);
                }
                klineRec.ccl = record.HQRecord.dOpenInterest;
                if (klineRec.high < record.HQRecord.nHighPrice) {
                    klineRec.high = record.HQRecord.nHighPrice;
                }
                if (klineRec.low > record.HQRecord.nLowPrice&&record.HQRecord.nLowPrice > 0) {
                    klineRec.low = record.HQRecord.nLowPrice;
                }
                klineRec.close = record.HQRecord.nLastPrice;
                klineRec.date = record.HQRecord.nTradeDate;
            }
        } else {
            if (nKLineNum >= PbKLineRecord.MAX_KLINE_NUM) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                listKLineData.remove(0);
            }
            PbKLineRecord data = new PbKLineRecord();

            data.date = record.HQRecord.nTradeDate;
            data.volume = (long)record.HQRecord.volume;
            data.amount = (long)record.HQRecord.amount;
            data.high = record.HQRecord.nHighPrice;
            data.low = record.HQRecord.nLowPrice;
            data.open = record.HQRecord.nOpenPrice;
            data.close = record.HQRecord.nLastPrice;
            data.ccl = record.HQRecord.dOpenInterest;
            listKLineData.add(data);
        }
    }

    /**
     * Live update of the grouped minute periods in minKLineList. It acts only on a changed quote
     * inside trading time and clears bPriceOrVolumeUpdated so the tick is used once. The minute
     * point becomes a bar index by rounding up: with cycle 8 the span is 3, so point 7 gives 7 / 3
     * = 2, plus 1 for the remainder, minus 1 = bar 2, while point 6 gives bar 1.
     */
    public void setOptionDataForMinKLine(PbStockRecord record, boolean update,ArrayList<PbKLineRecord> listKLineData) {
        if (!update || record==null) {
            return;
        } else {
            if(record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0){
                return;
            }
        }

        if (record.HQRecord == null) {
            return;
        }
        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
        record.HQRecord.bPriceOrVolumeUpdated = false;

        int hhmm = record.HQRecord.nUpdateTime/100000;
        if (!PbKDateTools.IsInTradeTime(hhmm, record)) {
            return;
        }
        int point = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime/1000,record);
        int klineRecSize = listKLineData.size();
        int timeSpan =3;
        int barIndex =0;
        if(getKLineViewCycle()==8){
            timeSpan =3;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }else if(getKLineViewCycle()==6){
            timeSpan =15;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }else if(getKLineViewCycle()==9){
            timeSpan =30;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }else if(getKLineViewCycle()==11){
            timeSpan =120;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }else if(getKLineViewCycle()==10){
            timeSpan =240;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }

        //已有K线无法覆盖当前时间点，补齐中间的空K线
        if(barIndex>klineBuiltCount-1||klineRecSize<=0){
            // A tick past the last built bar first adds flat bars at the previous open for skipped
            // slots, then a bar from the tick. Example: klineBuiltCount 3 and bar index 5 add a
            // flat bar for slots 3 and 4 and a live bar for slot 5, ending at 6. Gap bars are
            // skipped while the list is empty, and klineBuiltCount does not count them then.
            for (int i=klineBuiltCount;i<barIndex+1;i++){
                if(i==barIndex){
                    PbKLineRecord data = new PbKLineRecord();
                    data.date = record.HQRecord.nUpdateDate;
                    data.volume = (long)record.HQRecord.currentCJ;
                    data.amount = (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    data.high = record.HQRecord.nLastPrice;
                    data.low = record.HQRecord.nLastPrice;
                    data.open = record.HQRecord.nLastPrice;
                    data.close =record.HQRecord.nLastPrice;
                    data.time =PbKDateTools.PointToTime((barIndex+1)*timeSpan, record)*100;
                    data.ccl =record.HQRecord.dOpenInterest;
                    if (listKLineData.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        listKLineData.remove(0);
                    }
                    listKLineData.add(data);
                    klineBuiltCount++;
                }else {
                    if(listKLineData.size()<=0){
                        continue;
                    }
                    PbKLineRecord data = new PbKLineRecord();
                    data.date = listKLineData.get(listKLineData.size()-1).date;
                    data.volume =0;
                    data.amount =0;
                    data.high = listKLineData.get(listKLineData.size()-1).open;
                    data.low = listKLineData.get(listKLineData.size()-1).open;
                    data.open = listKLineData.get(listKLineData.size()-1).open;
                    data.close =listKLineData.get(listKLineData.size()-1).open;
                    data.time =PbKDateTools.PointToTime((i+1)*timeSpan, record)*100;
                    data.ccl =listKLineData.get(listKLineData.size()-1).ccl;
                    if (listKLineData.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        listKLineData.remove(0);
                    }
                    listKLineData.add(data);
                    klineBuiltCount++;
                }
            }
        }else {
            // A tick in the newest bar adds its volume and amount, widens high and low, and sets
            // close and ccl; a tick that maps to an earlier bar changes nothing.
            if (barIndex==klineBuiltCount-1&&klineRecSize > 0) {
                PbKLineRecord klineRec = listKLineData.get(klineRecSize - 1);
                klineRec.volume += (long)record.HQRecord.currentCJ;
                klineRec.amount =klineRec.amount+ (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                if(klineRec.high < record.HQRecord.nLastPrice){
                    klineRec.high = record.HQRecord.nLastPrice;
                }
                if(klineRec.low > record.HQRecord.nLastPrice){
                    klineRec.low = record.HQRecord.nLastPrice;
                }
                klineRec.close = record.HQRecord.nLastPrice;
                klineRec.ccl = record.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Same bar logic as setOptionDataForMinKLine for the 1, 5 and 60-minute views, working on
     * kLineList. Cycle 7 maps point p straight to bar p - 1; cycle 4 uses a span of 5 and cycle 5
     * a span of 60, both rounding up. Example with span 5: point 11 gives 2 + 1 - 1 = bar 2, and
     * point 10 gives bar 1.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord record, boolean update,ArrayList<PbKLineRecord> listKLineData) {
        if (!update || record==null) {
            return;
        } else {
            if(record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0){
                return;
            }
        }

        if (record.HQRecord == null) {
            return;
        }
        if (!record.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }
        record.HQRecord.bPriceOrVolumeUpdated = false;

        int hhmm = record.HQRecord.nUpdateTime/100000;
        if (!PbKDateTools.IsInTradeTime(hhmm, record)) {
            return;
        }
        int point = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime/1000,record);
        int klineRecSize = listKLineData.size();
        int timeSpan =1;
        int barIndex =0;
        if(getKLineViewCycle()==7){
            timeSpan =1;
            barIndex =point/timeSpan-1;
        }else if(getKLineViewCycle()==4){
            timeSpan =5;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }else if(getKLineViewCycle()==5){ //小时线
            timeSpan =60;
            barIndex =point/timeSpan+(point%timeSpan==0?0:1)-1;
        }

        //已有K线无法覆盖当前时间点，补齐中间的空K线
        if(barIndex>klineBuiltCount-1||klineRecSize<=0){
            for (int i=klineBuiltCount;i<barIndex+1;i++){
                if(i==barIndex){
                    PbKLineRecord data = new PbKLineRecord();
                    data.date = record.HQRecord.nUpdateDate;
                    data.volume = (long)record.HQRecord.currentCJ;
                    data.amount = (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    data.high = record.HQRecord.nLastPrice;
                    data.low = record.HQRecord.nLastPrice;
                    data.open = record.HQRecord.nLastPrice;
                    data.close =record.HQRecord.nLastPrice;
                    data.time =PbKDateTools.PointToTime((barIndex+1)*timeSpan, record)*100;
                    data.ccl =record.HQRecord.dOpenInterest;
                    if (listKLineData.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        listKLineData.remove(0);
                    }
                    listKLineData.add(data);
                    klineBuiltCount++;
                }else {
                    if(listKLineData.size()<=0){
                        continue;
                    }
                    PbKLineRecord data = new PbKLineRecord();
                    data.date = listKLineData.get(listKLineData.size()-1).date;
                    data.volume =0;
                    data.amount =0;
                    data.high = listKLineData.get(listKLineData.size()-1).open;
                    data.low = listKLineData.get(listKLineData.size()-1).open;
                    data.open = listKLineData.get(listKLineData.size()-1).open;
                    data.close =listKLineData.get(listKLineData.size()-1).open;
                    data.time =PbKDateTools.PointToTime((i+1)*timeSpan, record)*100;
                    data.ccl =listKLineData.get(listKLineData.size()-1).ccl;
                    if (listKLineData.size() >= PbKLineRecord.MAX_KLINE_NUM) {
                        listKLineData.remove(0);
                    }
                    listKLineData.add(data);
                    klineBuiltCount++;
                }
            }
        }else {
            if (barIndex==klineBuiltCount-1&&klineRecSize > 0) {
                PbKLineRecord klineRec = listKLineData.get(klineRecSize - 1);
                klineRec.volume += (long)record.HQRecord.currentCJ;
                klineRec.amount =klineRec.amount+ (long)(record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                if(klineRec.high < record.HQRecord.nLastPrice){
                    klineRec.high = record.HQRecord.nLastPrice;
                }
                if(klineRec.low > record.HQRecord.nLastPrice){
                    klineRec.low = record.HQRecord.nLastPrice;
                }
                klineRec.close = record.HQRecord.nLastPrice;
                klineRec.ccl = record.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Returns 1 when no K-line view exists yet.
     */
    public int getKLineViewCycle(){
        if(kLineView!=null){
            return kLineView.GetCycle();
        }
        return 1;
    }

    /**
     * Reports whether the K-line view's popup info is open; false without a view.
     */
    public boolean getKLineViewPopFlag(){
        if(kLineView!=null){
            return kLineView.mPopinfoFlag;
        }
        return false;
    }

    /**
     * Outside the trend view, resets the global K-line arrays and the chart's parameters and
     * redraws; needClear is passed to the chart's reset.
     */
    public void clearDetailScreen(boolean needClear){
        if(viewType != 2){
            // 清空K线数据
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();

            // 清空本地变量
            resetKLineParam(needClear);

            // 刷新界面
            if (kLineView != null){
                kLineView.updateAllData();
            }
        }
    }

    public void resetKLineParam(boolean needClear){
        if (kLineView != null) {
            kLineView.resetKLineParam(needClear);
        }
    }

    /**
     * Adds a deal from the option's current quote when its time is later than the last deal's and
     * the current volume is positive; the direction comes from record. At 12 records the oldest is
     * removed first, so the list holds at most 12 after this call.
     */
    public void setOptionDataForTDetail(PbStockRecord record, boolean update){
        if (update) {
            PbDealRecord data = new PbDealRecord();
            data.time = stockRecord.HQRecord.nUpdateTime / 1000;
            data.volume = stockRecord.HQRecord.currentCJ;

            int nLen = dealList.size();
            if (nLen == 0 || data.time > dealList.get(nLen - 1).time) {
                if (data.volume > 0) {
                    data.now = stockRecord.HQRecord.nLastPrice;
                    data.inoutflag = (byte) record.HQRecord.nTradeDirect;
                    if (nLen >= 12) {
                        dealList.remove(0);
                    }
                    dealList.add(data);
                }
            }
        }
    }

    /**
     * Merges a tick into the option's trend. Time is nUpdateTime / 100000; a tick with the same
     * time as the last record adds its volume and replaces time, price and ccl, a later time
     * appends a record, and an earlier time is ignored. Appending stops once more than 1500
     * records exist.
     */
    public void setOptionDataForTLine(PbStockRecord record, boolean update){
        if (update) {
            PbTrendRecord data = new PbTrendRecord();
            data.time = record.HQRecord.nUpdateTime / 100000;
            data.volume = record.HQRecord.currentCJ;
            data.now = record.HQRecord.nLastPrice;
            data.date = record.HQRecord.nTradeDate;
            data.ccl = record.HQRecord.dOpenInterest;
            data.average = record.HQRecord.nAveragePrice;

            int nLen = trendList.size();

            if (nLen == 0 || data.time >= trendList.get(trendList.size() - 1).time) {

                if (nLen != 0 && data.time <= trendList.get(trendList.size() - 1).time) {
                    // 累积成交量和时间戳
                    PbTrendRecord lastData = trendList.get(trendList.size() - 1);
                    lastData.volume += data.volume;
                    lastData.time = data.time;
                    lastData.now = data.now;
                    lastData.ccl =data.ccl;
                } else {
                    if (nLen > 1500) {
                        return;
                    }
                    trendList.add(data);
                }
            }
        }
    }

    /**
     * The underlying's version: the same merging into stockTrendList, carrying only time, volume
     * and price.
     */
    public void setStockDataForTLine(PbStockRecord record, boolean update){
        if (update) {
            PbTrendRecord data = new PbTrendRecord();
            data.time = record.HQRecord.nUpdateTime / 100000;
            data.volume = record.HQRecord.currentCJ;
            data.now = record.HQRecord.nLastPrice;

            int nLen = stockTrendList.size();

            if (nLen == 0 || data.time >= stockTrendList.get(stockTrendList.size() - 1).time) {

                if (nLen != 0 && data.time <= stockTrendList.get(stockTrendList.size() - 1).time) {
                    // 累积成交量和时间戳
                    PbTrendRecord lastData = stockTrendList.get(stockTrendList.size() - 1);
                    lastData.volume += data.volume;
                    lastData.time = data.time;
                    lastData.now = data.now;
                } else {
                    if (nLen > 1500) {
                        return;
                    }
                    stockTrendList.add(data);
                }
            }
        }
    }

    /**
     * Moves the crosshair only on daily or underlying K-lines; parent interception is turned off
     * so the drag is not taken as a scroll.
     */
    public void movePopInfo(MotionEvent event) {
        if (viewType == 2) {
            return;
        }else if (viewType == 3||viewType == 14) {
            if (kLineView == null)
                return;
            kLineView.requestDisallowInterceptTouchEvent(true);
            kLineView.onMoveLine(event);
        }
    }

    /**
     * Shows the crosshair on a long press, or removes it with its popup otherwise, on daily or
     * underlying K-lines only; the trend views and other K-line periods are left alone.
     */
    private void handleLongPressLine(MotionEvent event, boolean longPress) {
        if (viewType == 2) {
            return;
        }
        if (viewType == 20) {
            return;
        }else if (viewType == 3||viewType == 14) {
            if (longPress) {
                kLineView.onLongPressLine(event);
            } else
                kLineView.dismissCrosslineAndPop(true);
        }
    }

    /**
     * The landscape page returns its viewtype. When it differs from the current one and both
     * request and result codes are 1, the matching radio is checked, which switches the chart
     * through onCheckedChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int newViewtype = data.getIntExtra("viewtype",0);
            if(newViewtype==viewType){
                return;
            }
            // 从横屏页返回时同步选中的图表
            if(requestCode == 1&& resultCode ==1){
                selectRadioForViewType(newViewtype);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each case creates its chart view on first use, points it at the right record, swaps it in
     * when asked, sets the K-line cycle and sends the queries. switchChartView must run before
     * viewType is assigned, because it returns early when the new type already equals viewType.
     * K-line cases clear old K-line data first through clearDetailScreen(true).
     */
    private void switchViewType(int newType,boolean needSwitchView) {
        switch (newType) {
            case 1:
                if(gainLossView==null){
                    gainLossView =new PbGainLossView(rootView,mActivity,stockRecord, optionRecord);
                }
                gainLossView.updateData(stockRecord,optionRecord);
                if(needSwitchView){
                    switchChartView(newType,gainLossView);
                }
                viewType = 1;
                break;
            case 2:
                if (trendLineView == null) {
                    trendLineView = new PbTrendLineView(mActivity,true,true,false,true);
                    if (trendLineView.mIb_screenSwitch != null) {
                        trendLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // The second setParams argument is false for contracts PbDataTools identifies as
                // futures options and true otherwise; case 20 sets its own params, so returning
                // here always resets them.
                if(PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag)){
                    trendLineView.setParams(false,false);
                } else{
                    trendLineView.setParams(false,true);
                }
                trendLineView.setQhQqTrendHide(true);
                trendLineView.updateData(stockRecord,optionRecord);
                if(needSwitchView){
                    switchChartView(newType,trendLineView);
                }

                viewType = 2;
                queryTrend();
                queryTick();
                queryOptionTrend();
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                clearDetailScreen(true);
                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                // Cycles 1 and 2 go with the daily and weekly views, which queryOlderKLineAndLock
                // pages by date alone.
                kLineView.SetCycle(1);

                viewType = 3;
                queryHistory(0);
                queryTick();
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(2);

                viewType = 4;
                queryHistory(5);
                queryTick();
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                // Cycle 7 is the value setOptionDataFor1MinKLine maps to a span of 1.
                kLineView.SetCycle(7);

                viewType = 6;
                queryHistory(1);
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                // Cycle 8 gives a span of 3 in setOptionDataForMinKLine and is also the mergeNum
                // passed for this view.
                kLineView.SetCycle(8);

                viewType = 7;
                queryHistory(1);
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                clearDetailScreen(true);
                kLineView.SetCycle(4);

                viewType = 8;
                queryHistory(2);
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(6);

                viewType = 9;
                queryHistory(2);
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(9);

                viewType = 10;
                queryHistory(2);
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(5);

                viewType = 11;
                queryHistory(3);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(11);

                viewType = 12;
                queryHistory(3);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                // 重新加载K线图数据
                clearDetailScreen(true);

                kLineView.updateData(stockRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(10);

                viewType = 13;
                queryHistory(3);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new PbKLineView(mActivity,true,true);
                    if (kLineView.mIb_screenSwitch != null) {
                        kLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                clearDetailScreen(true);
                // The underlying chart is given optionRecord, and its history comes from
                // queryOptionHistory rather than queryHistory.
                kLineView.updateData(optionRecord);
                if(needSwitchView){
                    switchChartView(newType,kLineView);
                }
                kLineView.SetCycle(1);

                viewType = 14;
                queryOptionHistory(0);
                queryTick();
                break;
            case 20:
                if (trendLineView == null) {
                    trendLineView = new PbTrendLineView(mActivity,true,false,false,true);
                    if (trendLineView.mIb_screenSwitch != null) {
                        trendLineView.mIb_screenSwitch.setOnClickListener(this);
                    }
                }
                trendLineView.setQhQqTrendHide(true);
                // These params are set on the shared trend view every time the five-day view
                // opens, so it never relies on what case 2 left.
                trendLineView.setParams(true,false);
                trendLineView.updateData(stockRecord,optionRecord);
                if(needSwitchView){
                    switchChartView(newType,trendLineView);
                }

                viewType = 20;
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
    }

    // 订阅期权与标的的实时行情
    protected void subscribeQuote() {
        // Subscribes to the option and the underlying in one call: each entry carries the market
        // under "2" and the code under "3", the array goes under "1", and the request number is
        // kept in slot 1. optionRecord must exist, which updateStockData ensures.
        PbJSONArray jarray = new PbJSONArray();
        PbJSONObject contractItem = new PbJSONObject();
        contractItem.put("2", PbSTD.IntToString(stockRecord.MarketID),false);//市场代码
        contractItem.put("3", stockRecord.ContractID,false);//合约代码
        jarray.add(contractItem.getString());
        PbJSONObject underlyingItem = new PbJSONObject();
        underlyingItem.put("2", PbSTD.IntToString(optionRecord.MarketID),false);//市场代码
        underlyingItem.put("3", optionRecord.ContractID,false);//合约代码
        jarray.add(underlyingItem.getString());

        PbJSONObject jObject = new PbJSONObject();
        jObject.put("1", jarray.getString(),true);

        String jData = jObject.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(ownerId,receiverId,0,jData);
        }
    }

    /**
     * 切换图表视图
     * @param newType
     * @param newChangedView
     */
    private void switchChartView(int newType,View newChangedView){
        // Swaps the flipper's single child for the new chart. contentHeight is zeroed so the
        // layout listener resizes the chart on the next pass. Gain/loss hides the news notice and
        // hint and shows its own bottom bar; every other chart does the reverse and requests news.
        // The gain/loss height is saved when leaving it.
        if(newType ==viewType){
            return;
        }
        trendKLineFlipper.addView(newChangedView);
        int preType =viewType;
        viewType = newType;
        trendKLineFlipper.showNext();
        trendKLineFlipper.removeViewAt(0);

        contentHeight =0;
        if(viewType ==1){
            newsNoticeLayout.setVisibility(View.GONE);
            gainLossBottomLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        }else{
            if(preType ==1){
                defaultChartHeight =gainLossView.getHeight();
            }
            newsNoticeLayout.setVisibility(View.VISIBLE);
            gainLossBottomLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
            requestNewsList();
        }
    }

}
