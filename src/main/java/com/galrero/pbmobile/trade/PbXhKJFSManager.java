/*
 * Runs a two-leg order sequence for one account: processKJFS sends the first leg (stockRecord)
 * through submitOrders, which may split it into several orders sent from a worker thread.
 * processMsg then handles replies. Order replies (function 6021) collect order numbers into
 * entrustNos and clear pendingRequestNos. Once every first-leg request is answered,
 * onBothRecordsReady marks the first leg sent and starts the auto-cancel timer. Entrust-list
 * replies (6019) run checkEntrustFilled, and when the first leg is fully filled the second leg
 * (tradeRecord) is submitted. Quote messages (1002) can start a refresh timer that asks for the
 * entrust list again. setQBFS must run before processKJFS, and the timers, the worker thread and
 * processMsg share the progress state through the instance lock.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * One shared instance holds both leg records, the timers and the progress flags, so every caller
 * works on the same sequence.
 */
public class PbXhKJFSManager {

    private static final String TAG = "PbXhKJFSManager";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PbXhKJFSManager instance = null;
    /**
     * First leg, set from the first argument of setQBFS; processKJFS submits it and
     * checkEntrustFilled tracks its status in mWTZT.
     */
    private PbTradeLocalRecord stockRecord;
    /**
     * Second leg, set from the second argument of setQBFS; it is submitted only after
     * checkEntrustFilled reports the first leg fully filled.
     */
    private PbTradeLocalRecord tradeRecord;

    private PbAlertDialog alertDialog;
    /**
     * 发送请求时使用的页面编号
     */
    private int pageId;
    /**
     * Both page ids are replaced with the top page id before most requests, so values set
     * elsewhere rarely last.
     */
    private int parentPageId;

    /**
     * 当前账户编号
     */
    private int tradeDataId = -1;
    /**
     * 行情相关
     */
    private long triggerDelay = 0;
    /**
     * While true, processKJFS refuses a new run and subscribeMarketData sends quote subscriptions.
     */
    private boolean orderInProgress = false;
    /**
     * One-shot timer from scheduleRefresh; it cancels itself in onRefreshTimer before asking for
     * the entrust list.
     */
    private Timer refreshTimer = null;
    /**
     * Timer from scheduleAutoCancel; checkEntrustFilled cancels it once the first leg is filled or
     * has become invalid.
     */
    private Timer autoCancelTimer = null;
    /**
     * Order numbers from successful first-leg replies. checkEntrustFilled removes each one once
     * its order is filled, and the auto-cancel task cancels whatever is left.
     */
    private ArrayList<String> entrustNos = new ArrayList<>();
    /**
     * Request numbers of first-leg orders that are still waiting for a reply. When the list is
     * empty and sendingOrders is false, every split order has been sent and answered.
     */
    private ArrayList<Integer> pendingRequestNos = new ArrayList<>();//请求序号的集合
    /**
     * Set from submitOrders' isKJFS flag when splitting; the worker thread clears it after queuing
     * the last chunk, so it stays false for the second leg.
     */
    private boolean sendingOrders = false;//拆单委托是否仍在提交


    /**
     * Snapshot taken by loadEntrustArray that syncPendingEntrusts compares against the current
     * list; while it is null, syncPendingEntrusts does nothing.
     */
    JSONArray entrustArray;


    /**
     * Filled by the constructor's module query; subscribeMarketData uses its mModuleObj as a
     * PbHQService after a null check.
     */
    private PbModuleObject hqModule = new PbModuleObject();

    public static PbXhKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbXhKJFSManager();
        }

        return instance;
    }

    private PbXhKJFSManager() {
        // The quote module is looked up once here, so a module registered later is not picked up
        // by this instance.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ",0,hqModule);
    }

    /**
     * 设置快捷反手的两笔委托记录
     */
    public void setQBFS(PbTradeLocalRecord cd, PbTradeLocalRecord qc) {
        // Only the references are stored. processKJFS reads tradeRecord without a null check, so
        // this must be called before it.
        stockRecord = cd;
        tradeRecord = qc;
    }

    /**
     * 处理不同的消息
     */
    public synchronized void processMsg(Message msg) {
        // tradeDataId is set only by processKJFS, so messages are dropped until a run has started
        // with a valid account id.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId);
        if (tradeData == null) {
            return;
        }

        // Runs on every message, but it only subscribes while orderInProgress is true.
        subscribeMarketData();

        switch (msg.what) {
            /**
             * 交易请求回调消息，在委托回调的时候拿到
             */
            case 1000: {
                // Both legs must be set for order replies to be handled.
                if (stockRecord == null)
                    break;

                if (tradeRecord == null)
                    break;

                int moduleId = -1, reservId = -1;
                int requestNO = -1, functionNO = -1;
                String errorInfo = null;

                Bundle bundle = msg.getData();

                if (bundle == null)
                    break;

                moduleId = bundle.getInt("moduleId");

                // Only replies from module 90002 whose user, found by reservId, has login type
                // "10" are handled; anything else leaves the switch.
                if (moduleId == 90002) {
                    reservId = bundle.getInt("reservId");
                    PbUser user = PbJYDataManager.getInstance().getUserByCid(reservId);

                    if (user == null)
                        break;

                    if (!user.getLoginType().equals("10"))
                        break;

                    requestNO = bundle.getInt("requestNO");
                    functionNO = bundle.getInt("functionNO");

                    JSONObject object = (JSONObject) bundle.getSerializable("jData");
                    if (object == null)
                        break;

                    /** 委托 */
                    if (functionNO == 6021) {
                        // True only when requestNO is one of this manager's first-leg requests;
                        // second-leg requests are never added to pendingRequestNos.
                        boolean isHaveRequest = false;

                        if (pendingRequestNos.size() > 0) {
                            if (pendingRequestNos.contains(requestNO)) {
                                // The cast makes remove(Object) drop the value; with a bare int,
                                // remove(int) would drop the element at that index instead.
                                pendingRequestNos.remove((Integer) requestNO);
                                isHaveRequest = true;
                            }
                        }

                        int errcode = PbSTD.StringToInt(object.getAsString("1"));

                        // A negative code means the order failed. The progress flag is cleared
                        // only when the request was one of ours, and the text under key "2" is
                        // shown in a dialog.
                        if (errcode < 0) {
                            if (isHaveRequest) {
                                setOrderInProgress(false);
                            }

                            errorInfo = object.getAsString("2");

                            showEntrustDialog(errorInfo);

                            break;
                        }

                        // After a successful order, the entrust list is requested again so that a
                        // later list reply can check the fill state.
                        requestEntrustList();

                        // Stays empty when the reply carries no data rows, and an empty number is
                        // still shown and stored.
                        String wtbh = "";
                        JSONArray results = (JSONArray) object.get("data");
                        if (results != null && results.size() > 0) {
                            JSONObject statObj = (JSONObject) results.get(0);
                            if (statObj != null) {
                                wtbh = statObj.getAsString("65");
                            }
                        }

                        String requestS = String.format("委托编号：%s", wtbh);
                        Toast.makeText(PbActivityStack.getInstance().currentActivity(), requestS, Toast.LENGTH_SHORT).show();

                        // For example, a first leg split into four chunks leaves four pending
                        // requests. Each reply removes one, and only the fourth reply, arriving
                        // after the worker thread has cleared sendingOrders, calls
                        // onBothRecordsReady.
                        if (isHaveRequest == true) {
                            setOrderInProgress(true);
                            entrustNos.add(wtbh);
                            if (pendingRequestNos.size() == 0 && !sendingOrders) {
                                onBothRecordsReady(tradeRecord, stockRecord);
                            }
                        }
                    }
                    /**
                     * 委托查询
                     */
                    else if (functionNO == 6019 && pendingRequestNos.size() == 0 && !sendingOrders) {
                        // This branch runs only after every first-leg request has been answered
                        // and sending has finished, and it does nothing more until
                        // checkEntrustFilled reports a full fill.
                        boolean isFilled = checkEntrustFilled();
                        if (isFilled == false)
                            break;

                        // The second leg is sent untracked (isKJFS false). Its status is set to
                        // "1" so that later list replies do not send it again, and the run is
                        // marked finished.
                        if ((tradeRecord.mWTZT.isEmpty() || tradeRecord.mWTZT.equals("0")) && !tradeRecord.mStockCode.isEmpty()) {
                            submitOrders(tradeRecord, false);
                            /**委托状态为单向委托已发出*/
                            tradeRecord.mWTZT = "1";
                            setOrderInProgress(false);
                        }
                    }
                }
            }
            break;
            /**
             * 行情回调消息
             */
            case 1002: {
                if (stockRecord == null)
                    break;

                if (tradeRecord == null)
                    break;

                // Reads the entrust list held in the trade data, not the quote message itself; if
                // there is no list, the message is dropped.
                JSONArray entrusts = tradeData.GetDRWT_CD();
                if (entrusts == null) {
                    return;
                }

                int count = entrusts.size();
                // One quote record is reused for every matching row, and each getData call refills
                // it.
                PbStockRecord quoteRecord = new PbStockRecord();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) entrusts.get(i);
                    String marketCode = obj.getAsString("54");
                    String stockCode = obj.getAsString("63");
                    // Converts the trade market code and stock code into the market id that the
                    // quote cache uses.
                    int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(marketCode, stockCode);
                    /**
                     * 判断委托是否和快捷反手相关
                     */
                    if ((marketCode.equalsIgnoreCase(tradeRecord.mMarketCode) && stockCode.equalsIgnoreCase(tradeRecord.mStockCode))
                            || (marketCode.equalsIgnoreCase(this.stockRecord.mMarketCode) && stockCode.equalsIgnoreCase(this.stockRecord.mStockCode))
                            ) {
                        // Only rows for either leg's market and stock are checked. The first fresh
                        // quote that gives a positive delay stores it, starts the refresh timer
                        // and ends processing of this message.
                        if (PbHQDataManager.getInstance().getHQData_Other().getData(quoteRecord, (short) hqMarket, stockCode, true)) {
                            if (quoteRecord.HQRecord.bNewUpdated) {
                                long delayTime = getPriceTriggerDelay(obj, quoteRecord);
                                if (delayTime > 0) {
                                    this.triggerDelay = delayTime;
                                    scheduleRefresh();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * 判断委托行情是否触发了快捷反手的委托，返回刷新委托的间隔时间，0表示不刷新
     */
    private long getPriceTriggerDelay(JSONObject item, PbStockRecord stockRecord) {
        // A non-empty value under key "127" sets type from its first character. Any type other
        // than '0' or '\0' skips the price check and returns 3000 ms.
        char type = '0';
        String tempStr = item.getAsString("127");
        if (tempStr != null && tempStr.length() > 0) {
            type = tempStr.charAt(0);
        }

        if ('0' != type && type != '\0') {
            return 3000;
        }

        /** 委托类型（委托买卖方向） */
        boolean isBuy = PbSTD.StringToValue(item.getAsString("117")) == 0;

        float triggerPrice = PbSTD.StringToValue(item.getAsString("129"));
        /** 买卖的实时价格 */
        float currentPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
        /** 当前成交均价 */
        float currentAvg = (float) stockRecord.HQRecord.currentCJAveragePrice;

        /** 反手是买入单 */
        if (isBuy) {
            // Buy side is checked only when sellPrice[0] is at least 1. It returns 2000 when the
            // trigger price is above the current price, or above a non-zero average, by more than
            // 0.00009. It also returns 2000 when either one matches within ±0.00009 and currentCJ
            // is positive. For example, trigger 10.50 against current 10.40 gives a difference of
            // 0.10, so it returns 2000.
            if (stockRecord.HQRecord.sellPrice[0] >= 1) {
                float priceVSpriceDifferent = triggerPrice - currentPrice;
                float priceVSavgDifferent = triggerPrice - currentAvg;

                if (priceVSpriceDifferent > 0.00009f) {
                    return 2000;
                } else if (priceVSavgDifferent > 0.00009f && currentAvg != 0) {
                    return 2000;
                } else if (((priceVSpriceDifferent <= 0.00009f) && (priceVSpriceDifferent > -0.00009f)) || ((priceVSavgDifferent <= 0.00009f) && (priceVSavgDifferent > -0.00009f) && (currentAvg != 0))) {
                    if (stockRecord.HQRecord.currentCJ > 0) {
                        return 2000;
                    }
                }
            }
        } else {
            // The sell side mirrors the buy side and needs buyPrice[0] to be at least 1. For
            // example, current 10.60 against trigger 10.50 gives a difference of 0.10, so it
            // returns 2000.
            if (stockRecord.HQRecord.buyPrice[0] >= 1) {
                float priceValSpriceDifferent = currentPrice - triggerPrice;
                float priceValSavgDifferent = currentAvg - triggerPrice;

                if (priceValSpriceDifferent > 0.00009f) {
                    return 2000;
                } else if (priceValSavgDifferent > 0.00009f && currentAvg != 0) {
                    return 2000;
                } else if (((priceValSpriceDifferent <= 0.00009f) && (priceValSpriceDifferent > -0.00009f)) || ((priceValSavgDifferent <= 0.00009f) && (priceValSavgDifferent > -0.00009f) && (currentAvg != 0))) {
                    if (stockRecord.HQRecord.currentCJ > 0) {
                        return 2000;
                    }
                }
            }
        }
        // Zero tells processMsg not to schedule a refresh.
        return 0;
    }

    /**
     * 检查首笔委托是否已全部成交
     * 委托状态类型 0 -- 无委  1 -- 单向委托已发  2 -- 全成  3 -- 废单
     */
    private boolean checkEntrustFilled() {
        // Nothing is checked until at least one first-leg order number has been stored. Status "2"
        // returns true at once and "3" returns false without scanning.
        if (entrustNos.size() != 0) {
            if (stockRecord.mWTZT.equals("2")) {
                return true;
            } else if (stockRecord.mWTZT.equals("3")) {

            } else {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId);
                if (tradeData != null) {
                    JSONObject jsonDRWT_CD = tradeData.GetDRWT();
                    if (jsonDRWT_CD != null) {
                        JSONArray arrDRWT = (JSONArray) jsonDRWT_CD.get("data");
                        if (arrDRWT != null) {
                            // Scans every row of the list. A row counts only if its number is
                            // still outstanding and its stock code matches the first leg's, and
                            // the break ends just the inner loop, so later rows are still checked.
                            for (int i = 0; i < arrDRWT.size(); i++) {
                                JSONObject obj = (JSONObject) arrDRWT.get(i);
                                String wtbh = obj.getAsString("65");
                                String stockCode = obj.getAsString("63");
                                for (int j = 0; j < entrustNos.size(); j++) {
                                    if (wtbh.equals(entrustNos.get(j)) && stockCode.equalsIgnoreCase(stockRecord.mStockCode)) {
                                        String status = obj.getAsString("156");
                                        /** 委托状态为全成 */
                                        if (PbDataTools.isTradeSucceed(status)) {
                                            // Removing by index is safe here because the inner
                                            // loop breaks right after. The method returns true
                                            // only when the last outstanding number is filled, so
                                            // a partly filled split keeps returning false.
                                            entrustNos.remove(j);
                                            if (entrustNos.size() == 0) {
                                                stockRecord.mWTZT = "2";
                                                cancelAutoCancelTimer();
                                                return true;
                                            }
                                        } else if (PbDataTools.isCDStatusEnabled(status) == false) {
                                            // An order that is neither filled nor cancellable any
                                            // more marks the first leg "3", which stops both the
                                            // auto-cancel timer and the run.
                                            stockRecord.mWTZT = "3";
                                            /** 取消自动撤销的设置 */
                                            cancelAutoCancelTimer();
                                            /** 设置订单处理状态 */
                                            setOrderInProgress(false);
                                        } else {
                                            /** 委托状态为单向委托已发出 */
                                            stockRecord.mWTZT = "1";
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * pageId and parentPageId set here are overwritten with the top page id inside submitOrders,
     * so only tradeDataId keeps the caller's value.
     */
    public void processKJFS(int function, int pageid, int request) {

        // Only one run may be active; a second call shows a notice and changes nothing.
        if (orderInProgress == true) {
            String strInfo = "之前的快捷反手还未完成，请稍后再操作！";
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), strInfo, Toast.LENGTH_SHORT).show();
            return;
        }
        // Order numbers from the previous run are dropped before checking whether a new run may
        // start.
        entrustNos.clear();

        // The run starts only when the second leg is still unsent (status empty or "0") and has a
        // stock code; otherwise the call does nothing.
        if ((tradeRecord.mWTZT.isEmpty() || tradeRecord.mWTZT.equals("0")) && !tradeRecord.mStockCode.isEmpty()) {
            pageId = function;
            parentPageId = pageid;
            tradeDataId = request;
            setOrderInProgress(true);
            // The first leg is sent with tracking, so its replies feed pendingRequestNos and
            // entrustNos.
            submitOrders(stockRecord, true);
        }
    }

    /**
     * 发送委托，委托数量超过拆单量时拆成多笔委托
     */
    private void submitOrders(PbTradeLocalRecord tradeRecord, boolean isKJFS) {
        // Split size comes from settings, and 0 turns splitting off. The quantity is read from
        // the parameter tradeRecord. For example, a split size of 30 and a
        // quantity of 100 send 30, 30, 30 and 10.
        int defaultChaidanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        //委托数量
        int stockNum = (int) PbSTD.StringToValue(tradeRecord.mWTSL);
        pageId = PbUIManager.getInstance().getTopPageId();
        parentPageId = PbUIManager.getInstance().getTopPageId();
        // Splitting happens only when the split size is positive and smaller than the quantity.
        // For example, a size of 100 with a quantity of 100 sends one order.
        if (defaultChaidanNum > 0 && defaultChaidanNum < stockNum) {
            if (pendingRequestNos == null) {
                pendingRequestNos = new ArrayList<>();
            }
            // Pending request numbers from any earlier send are discarded so that only this
            // batch's replies are counted.
            pendingRequestNos.clear();
            sendingOrders = isKJFS;

            // Split orders are sent off the calling thread because it sleeps between them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int remain = stockNum;
                    while (remain > 0) {
                        int stockNumTemp = 0;
                        if (remain > defaultChaidanNum) {
                            stockNumTemp = defaultChaidanNum;
                        } else {
                            stockNumTemp = remain;
                        }

                        remain -= stockNumTemp;

                        String szEntrustSL = PbSTD.IntToString(stockNumTemp);
                        // Holding the manager lock while sending means processMsg, which is
                        // synchronized, cannot handle a chunk's reply until its request number has
                        // been recorded.
                        synchronized (PbXhKJFSManager.this) {
                            int requestno = PbJYDataManager.getInstance().Request_WT(-1, pageId, parentPageId,
                                    tradeRecord.mMarketCode,
                                    tradeRecord.mStockCode,
                                    tradeRecord.mMMLB,
                                    tradeRecord.mKPBZ,
                                    szEntrustSL,
                                    tradeRecord.mWTPrice,
                                    tradeRecord.mGDZH,
                                    tradeRecord.mXWH,
                                    tradeRecord.mBDFlag,
                                    tradeRecord.mSJType);

                            if (isKJFS == true) {
                                pendingRequestNos.add(requestno);
                            }
                            // sendingOrders is cleared in the same locked block as the last chunk,
                            // so the reply check in processMsg sees both changes together.
                            if (remain <= 0) {
                                sendingOrders = false;
                            }
                        }

                        try {
                            // This pauses between split orders for the account's configured
                            // interval.
                            Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId).m_wtIntervalTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            if (pendingRequestNos == null) {
                pendingRequestNos = new ArrayList<>();
            }
            pendingRequestNos.clear();

            // Unsplit orders send the quantity string as stored, while split chunks use the
            // integer part parsed from it.
            int requestno = PbJYDataManager.getInstance().Request_WT(-1, pageId, parentPageId,
                    tradeRecord.mMarketCode,
                    tradeRecord.mStockCode,
                    tradeRecord.mMMLB,
                    tradeRecord.mKPBZ,
                    tradeRecord.mWTSL,
                    tradeRecord.mWTPrice,
                    tradeRecord.mGDZH,
                    tradeRecord.mXWH,
                    tradeRecord.mBDFlag,
                    tradeRecord.mSJType);
            if (isKJFS == true) {
                pendingRequestNos.add(requestno);
            }
        }
    }

    /**
     * 设置委托的状态
     * 0 - 无委 1 - 单向委托已发
     * 2 - 全成 3 - 废单
     */
    private void onBothRecordsReady(PbTradeLocalRecord tradeRecord, PbTradeLocalRecord stockRecord) {
        // The parameters are ignored; the fields are checked and updated instead. Marking the
        // first leg "1" lets checkEntrustFilled scan the list and lets the auto-cancel task act.
        if (this.stockRecord == null)
            return;

        if (this.tradeRecord == null)
            return;

        this.stockRecord.mWTZT = "1";
        scheduleAutoCancel();
    }

    private void scheduleRefresh() {
        // A zero or negative delay means no refresh, and any existing timer is replaced rather
        // than stacked.
        if (triggerDelay <= 0)
            return;

        cancelRefreshTimer();

        refreshTimer = new Timer();

        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRefreshTimer();
            }
        }, triggerDelay, triggerDelay);
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = null;
    }

    /**
     * Cancelling first makes the timer fire only once, even though it was scheduled with a
     * repeating period.
     */
    private void onRefreshTimer() {
        cancelRefreshTimer();
        requestEntrustList();
    }

    /**
     * 自动撤销倒数时间计时器
     */
    private void scheduleAutoCancel() {
        cancelAutoCancelTimer();

        long timeDelay = 10 * 1000;
        // The setting is read as seconds with a floor of 10. For example, 5 gives 10000 ms and 30
        // gives 30000 ms.
        long time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", 10);
        if (time <= 10) {
            timeDelay = 10 * 1000;
        } else {
            timeDelay = time * 1000;
        }

        // The task cancels the timer it was scheduled on, held in this local, so it runs only once
        // even if the field has been replaced.
        final Timer timer = new Timer();
        autoCancelTimer = timer;

        autoCancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The run is released before anything else; if every order number has already been
                // filled, there is nothing to cancel.
                setOrderInProgress(false);

                ArrayList<String> nos;
                synchronized (PbXhKJFSManager.this) {
                    if (entrustNos.size() <= 0)
                        return;
                    // A copy taken under the lock lets the loop cancel orders while processMsg
                    // keeps removing numbers from the live list.
                    nos = new ArrayList<>(entrustNos);
                }

                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId);
                if (tradeData.mTradeLoginFlag) {
                    // Orders are cancelled only while logged in and while the first leg is still
                    // marked sent, with the account's order interval between cancel requests.
                    if (stockRecord.mWTZT.equals("1")) {
                        PbLog.d(TAG, "WTBHSIZE:" + nos.size());
                        for (int i = 0; i < nos.size(); i++) {
                            String wtbh = nos.get(i);
                            PbLog.d(TAG, "WTBH:" + wtbh);
                            synchronized (PbXhKJFSManager.this) {
                                cancelEntrustByNo(stockRecord, wtbh);
                            }
                            try {
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId).m_wtIntervalTime);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }

                        setOrderInProgress(false);
                    }
                }

            }
        }, timeDelay, timeDelay);
    }

    /**
     * 请求委托列表
     */
    private void requestEntrustList() {
        // Requests today's entrust list; the fill check reads the list from the trade data
        // whenever the reply is handled.
        pageId = PbUIManager.getInstance().getTopPageId();
        parentPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, pageId, parentPageId);
    }

    /**
     * 通过委托号来撤单
     */
    private void cancelEntrustByNo(PbTradeLocalRecord tradeRecord, String wtbh) {
        // Callers pass stockRecord, so its code, market, price and quantity are overwritten from
        // the matching list row.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataId);
        JSONObject jsonDRWT_CD = tradeData.GetDRWT();
        JSONArray arrDRWT_CD = (JSONArray) jsonDRWT_CD.get("data");

        pageId = PbUIManager.getInstance().getTopPageId();
        parentPageId = PbUIManager.getInstance().getTopPageId();

        for (int i = 0; i < arrDRWT_CD.size(); i++) {
            JSONObject obj = (JSONObject) arrDRWT_CD.get(i);
            //当前委托编号
            String szCurrentWTBH = obj.getAsString("65");
            // Order numbers are matched ignoring case; rows that can no longer be cancelled return
            // before any request is sent.
            if (szCurrentWTBH.equalsIgnoreCase(wtbh)) {
                // This sets the record's stock code from the matching row.
                tradeRecord.mStockCode = obj.getAsString("63");

                String szStatus = obj.getAsString("156");
                if (!PbDataTools.isCDStatusEnabled(szStatus)) {
                    return;
                }

                //委托编号
                tradeRecord.mWTBH = obj.getAsString("65");
                tradeRecord.mWTSHJ = obj.getAsString("160");
                tradeRecord.mGDZH = tradeRecord.mGDZH;
                tradeRecord.mMarketCode = obj.getAsString("54");
                tradeRecord.mXWH = tradeRecord.mXWH;
                tradeRecord.mXDXW = obj.getAsString("162");
                tradeRecord.mWTZTMC = obj.getAsString("157");
                tradeRecord.mBiaodiCode = obj.getAsString("121");
                tradeRecord.mBiaodiMC = obj.getAsString("122");
                tradeRecord.mWTPrice = obj.getAsString("129");
                tradeRecord.mWTSL = obj.getAsString("130");

                /** 撤单 */
                PbJYDataManager.getInstance().Request_WTCD(-1, pageId, parentPageId,
                        tradeRecord.mWTBH,
                        tradeRecord.mWTSHJ,
                        tradeRecord.mGDZH,
                        tradeRecord.mMarketCode,
                        tradeRecord.mStockCode,
                        tradeRecord.mXWH,
                        tradeRecord.mXDXW,
                        null);

                break;
            }
        }

        /** 该委托处理已完成 */
        if (entrustNos.contains(tradeRecord.mWTBH)) {
            setOrderInProgress(false);
        }
    }

    private void cancelAutoCancelTimer() {
        if (autoCancelTimer != null) {
            autoCancelTimer.cancel();
        }
        autoCancelTimer = null;
    }

    private void setOrderInProgress(boolean value) {
        orderInProgress = value;

    }

    private void showEntrustDialog(String message) {
        // The dialog can be closed only with its button, which stops the refresh timer without
        // clearing the field.
        alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                .builder().setTitle("委托")
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (refreshTimer != null)
                            refreshTimer.cancel();
                    }
                });
        alertDialog.setMsg(message).show();
    }

    /**
     * 订阅行情
     */
    private void subscribeMarketData() {
        // Subscribes quotes only during a run, and only for the second leg's contract.
        if (orderInProgress == false) {
            return;
        }

        if (stockRecord == null) {
            return;
        }

        if (tradeRecord == null) {
            return;
        }

        String marketCode = tradeRecord.mMarketCode;
        String stockCode = tradeRecord.mStockCode;
        StringBuffer strStockCode = new StringBuffer();

        // Converts the trade market and code into the quote market id and quote code, which come
        // back through strStockCode.
        int HQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, strStockCode, new StringBuffer());

        String szStockCode = strStockCode.toString();
        PbCodeInfo CodeInfo = new PbCodeInfo((short)HQMarket,szStockCode);
        ArrayList<PbCodeInfo> vCodeInfo = new ArrayList<>();
        vCodeInfo.add(CodeInfo);

        // Each contract becomes an object with the market id under "2" and the contract code under
        // "3"; the list goes under "1" of the request.
        PbJSONArray BZ_LIST = new PbJSONArray();
        for (int i = 0; i< vCodeInfo.size(); i++) {
            PbCodeInfo code = vCodeInfo.get(i);

            PbJSONObject CONTRACT = new PbJSONObject();
            CONTRACT.put("2",PbSTD.IntToString(code.MarketID),false);
            CONTRACT.put("3",code.ContractID,false);

            BZ_LIST.add(CONTRACT.getString());
        }

        PbJSONObject reqData = new PbJSONObject();
        reqData.put("1",BZ_LIST.getString(),true);
        String reqDataStr = reqData.toJSONString();
        // The subscription is skipped when the quote module was not found.
        if (hqModule.mModuleObj != null) {
            ((PbHQService)hqModule.mModuleObj).HQSubscribe(-1,-1,1,reqDataStr);
        }
    }

    /**
     * Needs loadEntrustArray to have run first. It reads the current account's list rather than
     * the one for tradeDataId, and it adds any number that appears in only one of the two lists,
     * skipping numbers already present.
     */
    private void syncPendingEntrusts() {
        if (entrustArray == null) {
            return;
        }

        JSONArray newEntrustArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();

        ArrayList<String> newNumbers = extractEntrustNos(newEntrustArray);
        ArrayList<String> oldNumbers = extractEntrustNos(entrustArray);
        List<String> changedNumbers = findUniqueEntrustNos(oldNumbers, newNumbers);

        for (String number : changedNumbers) {
            if (entrustNos.contains(number) == false) {
                entrustNos.add(number);
            }
        }
    }

    /**
     * 返回只在其中一个列表里出现的委托编号
     */
    private List<String> findUniqueEntrustNos(List<String> entrustOldNos, List<String> entrustNewNos) {
        // For example, old [A, B] and new [B, C] give counts A=1, B=2, C=1 and return A and C in
        // hash order. Old [] and new [D, D] count D twice, so D is left out.
        Map<String, Integer> map = new HashMap<>(entrustOldNos.size() + entrustNewNos.size());
        List<String> uniqueEntrustNos = new ArrayList<>();

        for (String str : entrustOldNos) {
            map.put(str, 1);
        }

        for (String str : entrustNewNos) {
            Integer cnt = map.get(str);
            if (cnt != null) {
                map.put(str, ++cnt);
            } else {
                map.put(str, 1);
            }
        }

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (entry.getValue() == 1) {
                uniqueEntrustNos.add(entry.getKey());
            }
        }

        return uniqueEntrustNos;
    }

    /**
     * 取出委托列表中的委托编号
     */
    private ArrayList<String> extractEntrustNos(JSONArray array) {
        // A null array gives an empty list, and rows without a value under key "65" are skipped.
        ArrayList<String> listEntrustNos = new ArrayList<>();

        if (array == null){
            return listEntrustNos;
        }

        int count = array.size();

        for (int i = 0; i < count; i++) {
            JSONObject obj = (JSONObject) array.get(i);
            String wtbh = obj.getAsString("65");
            if (wtbh != null) {
                listEntrustNos.add(wtbh);
            }
        }

        return listEntrustNos;
    }

    private void loadEntrustArray() {
        // Takes the snapshot that syncPendingEntrusts compares against.
        entrustArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
    }
}
