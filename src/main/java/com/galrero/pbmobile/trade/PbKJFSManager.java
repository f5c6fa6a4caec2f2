/*
 * Runs a quick reverse trade: an opening order is sent first, possibly split into several smaller
 * orders, and the closing order is sent only after every opening order shows as filled in the
 * day's order list. One shared instance holds the open and close records, the order numbers and
 * request numbers still awaiting replies, and three timers: a progress timeout, a one-shot
 * re-query of the order list, and an automatic cancel of unfilled opening orders. processKJFS
 * starts the flow, and processMsg moves it forward with trade replies and quote pushes. setQBFS
 * must be called first, because processKJFS reads closeRecord without a null check.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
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
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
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
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbKJFSManager {

    private static final String TAG = "PbKJFSManager";
    /**
     * Tolerance for the float price comparisons in checkPriceTrigger: two prices whose difference
     * lies within ±9e-05 count as equal.
     */
    private static final float NearZero = 9e-05F;
    private Dialog progressDialog;
    private Timer progressTimer;
    /**
     * 声明
     */
    private static PbKJFSManager instance;           //声明Singleton类的一个实例
    private Timer retryTimer;                        //调度定时器，用于设置重新查询委托的时间间隔
    private Timer autoCloseTimer;                    //调度定时器，用于设置自动撤单时间间隔
    /**
     * Sent first. This class sets its mWTZT in place: "1" once sent but not all filled, "2" when
     * every piece is filled, and "3" when a piece ends neither filled nor cancellable.
     */
    private PbTradeLocalRecord openRecord;
    /**
     * Sent only after openRecord is filled. An mWTZT that is empty or "0" means it has not been
     * sent yet; "1" is set right after it is placed, so it is never sent twice.
     */
    private PbTradeLocalRecord closeRecord;
    /**
     * Stays -1 until processKJFS stores the cid. Every getCurrentTradeData lookup in this class
     * goes through it.
     */
    private int tradeIndex = -1;
    private PbHandler handler;
    private long retryInterval = 0;                  //重新查询委托的间隔
    private boolean reversePending = false;          //快捷反手是否正在执行
    /**
     * Set to false by showKJFSProgress and back to true only when every tracked request has a
     * reply. If it is still false when the progress timer fires, a -2000 net message is
     * dispatched.
     */
    private boolean progressDone = true;
    /**
     * Numbers are added for each matched reply and removed one by one in checkPendingOrders as
     * they fill. A reply with no data row adds an empty string.
     */
    private ArrayList<String> pendingOrderIds;       //开仓委托编号集合
    /**
     * Always locked on the list itself, because the split-order thread adds to it while processMsg
     * removes from it.
     */
    private ArrayList<Integer> requestIds;          //等待应答的委托请求号
    /**
     * Stays true while the background thread still has pieces to send, so replies that arrive
     * between pieces cannot make allAnswered true too early.
     */
    private boolean sendingOrders = false;          //拆单开仓委托是否仍在提交
    private PbAlertDialog alertDialog;
    /**
     * Filled by queryModule in the constructor. subscribeQuote uses it only when mModuleObj is
     * non-null.
     */
    private PbModuleObject hqModule;
    /**
     * These page ids are overwritten with the current top page id before most requests are sent.
     */
    private int sourcePageId;
    private int targetPageId;

    private PbKJFSManager() {
        retryTimer = null;
        autoCloseTimer = null;
        progressTimer = null;
        pendingOrderIds = new ArrayList<String>();
        requestIds = new ArrayList<Integer>();

        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
    }

    /**
     * Singleton类静态方法,获取Singleton类的实例
     */
    public static PbKJFSManager getInstance() {
        // The object is created on the first call, and every later caller shares it and its
        // mutable trade state.
        if (instance == null)
            instance = new PbKJFSManager();
        return instance;
    }

    //设置快捷反手买卖开仓、平仓记录
    public void setQBFS(PbTradeLocalRecord openRecord, PbTradeLocalRecord closeRecord) {
        this.openRecord = openRecord;
        this.closeRecord = closeRecord;
    }

    //处理交易应答及行情推送消息
    public synchronized void processMsg(Message msg) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (tradeData == null)
            return;
        // Runs on every message, but subscribeQuote does nothing unless a reverse is pending and
        // both records are set.
        subscribeQuote();
        Bundle bundle = null;
        switch (msg.what) {
            case 1000:
                if (closeRecord == null || openRecord == null)
                    return;
                bundle = msg.getData();
                if (bundle == null)
                    return;
                int moduleId = bundle.getInt("moduleId", 0);
                // Only module 90002 replies from a user whose login type is "6" are processed;
                // everything else is dropped.
                if (moduleId == 90002)
                {
                    int reservId = bundle.getInt("reservId");

                    PbUser userInfo = PbJYDataManager.getInstance().getUserByCid(reservId);
                    if (userInfo == null)
                        return;
                    if(!userInfo.getLoginType().equals("6"))
                        return;

                    int requestNo = bundle.getInt("requestNO");
                    int functionNo = bundle.getInt("functionNO", 0);
                    JSONObject jData = (JSONObject)bundle.getSerializable("jData");
                    if (jData == null)
                        return;
                    switch (functionNo) {
                        case 6021: {
                            boolean result = false;
                            boolean allAnswered;
                            // A reply counts only if its request number is still in requestIds,
                            // and that number is then removed, so a repeated reply counts once.
                            // allAnswered is worked out under the same lock the sender holds.
                            // Example: a quantity of 25 with a limit of 10 sends three requests,
                            // and only the third matched reply, arriving after sendingOrders went
                            // false, makes it true.
                            synchronized (requestIds) {
                                if (requestIds.size() > 0)
                                {
                                    if(requestIds.contains(requestNo))
                                    {
                                        result = true;
                                        requestIds.remove(new Integer(requestNo));
                                    }
                                }
                                allAnswered = requestIds.size() == 0 && !sendingOrders;
                            }
                            // With every reply in, the progress dialog closes and the day's order
                            // list is requested.
                            if(allAnswered)
                            {
                                progressDone = true;
                                dissmissKJFSProgress();
                                // 全部委托已应答，查询当日委托
                                requestOrderList();
                            }
                            String errCode = jData.getAsString("1");
                            // On a negative code the pending flag is cleared and the message from
                            // field "2" is shown. The method returns before any order number is
                            // recorded.
                            if (PbSTD.StringToInt(errCode) < 0) {
                                setReversePending(false);
                                String errStr = jData.getAsString("2");
                                showErrorDialog(errStr);
                                return;
                            }

                            String wtbh = "";                       //委托编号
                            JSONArray array = (JSONArray) jData.get("data");
                            if (array != null && array.size() > 0) {
                                JSONObject jsonRecord = (JSONObject) array.get(0);
                                if (jsonRecord != null) {
                                    wtbh = jsonRecord.getAsString("65");
                                }
                            }
                            // Only matched replies store their order number. The last one also
                            // marks openRecord "1" and starts the auto-cancel timer.
                            if (result) {
                                setReversePending(true);
                                pendingOrderIds.add(wtbh);
                                if(allAnswered)
                                    onReverseOrderSent(closeRecord, openRecord);
                            }
                        }
                            break;
                        case 6019: {
                            // 开仓委托全部成交后提交平仓委托
                            if (checkPendingOrders()) {
                                // The closing order is placed once. It is not tracked in
                                // requestIds (false), and setting mWTZT to "1" stops later replies
                                // from placing it again.
                                if ((closeRecord.mWTZT.isEmpty() || closeRecord.mWTZT.equals("0")) && !closeRecord.mStockCode.isEmpty()) { // 平仓尚未委托

                                    placeOrders(closeRecord, false);
                                    closeRecord.mWTZT = "1";
                                    setReversePending(false);
                                }
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 1002: {
                if (closeRecord == null || openRecord == null)
                    return;
                // Scans the cancellable order list for orders on either the open or the close
                // contract. At the first one whose quote has a fresh update and a positive
                // checkPriceTrigger result, it stores the interval, starts the retry timer and
                // stops scanning.
                JSONArray jArray = tradeData.GetDRWT_CD();
                if (jArray == null)
                    return;
                PbStockRecord stockRecord = new PbStockRecord();
                for (int i = 0; i < jArray.size(); ++i) {
                    JSONObject jsonObject = (JSONObject) jArray.get(i);
                    String strMarketCode = jsonObject.getAsString("54");
                    String strCode = jsonObject.getAsString("63");
                    boolean bNew = false;
                    int HQMarket = PbTradeData.GetHQMarketFromTradeMarket(strMarketCode, strCode);
                    if ((strMarketCode.equalsIgnoreCase(openRecord.mMarketCode) && strCode.equalsIgnoreCase(openRecord.mStockCode)) ||
                            (strMarketCode.equalsIgnoreCase(closeRecord.mMarketCode) && strCode.equalsIgnoreCase(closeRecord.mStockCode))) //委托合约有效
                    {
                        // One stockRecord is reused across iterations; getData refills it for each
                        // contract.
                        boolean ret = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) HQMarket, strCode, true);
                        if (ret && stockRecord.HQRecord.bNewUpdated)
                            bNew = true;
                        long interval = 0;
                        if (bNew && (interval = checkPriceTrigger(jsonObject, stockRecord)) > 0) {
                            retryInterval = interval;
                            startRetryTimer();
                            return;
                        }
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    //根据委托状态和行情价格返回重新查询委托的间隔(毫秒)，0表示不需要
    private long checkPriceTrigger(JSONObject wtJson, PbStockRecord record) {
        char wtzt = 0;
        String strTriggerFlag = wtJson.getAsString("127");
        if (strTriggerFlag != null && strTriggerFlag.length() > 0) {
            wtzt = strTriggerFlag.charAt(0);
        }
        // A missing or empty flag leaves wtzt as 0, which is handled like '0'.
        if ('0' != wtzt && 0 != wtzt) {
            return 2000;
        }

        boolean isOcm = PbSTD.StringToValue(wtJson.getAsString("117")) == 0.0;
        float fOrderPrice = PbSTD.StringToValue(wtJson.getAsString("129")); // 委托价格

        float LSPrice  = PbViewTools.getPriceByFieldNo(5 ,record);
        float dAvgCJ = (float) record.HQRecord.currentCJAveragePrice;  // 均价
        if (isOcm) {
            if (0 < record.HQRecord.sellPrice[0]) {
                if (fOrderPrice - LSPrice > NearZero) {
                    return 1000;
                } else if (fOrderPrice - dAvgCJ > NearZero && dAvgCJ != 0) {
                    return 1000;
                } else if (((fOrderPrice - LSPrice <= NearZero && fOrderPrice - LSPrice > -NearZero)
                        || (fOrderPrice - dAvgCJ <= NearZero && fOrderPrice - dAvgCJ > -NearZero&& dAvgCJ != 0))
                        && record.HQRecord.currentCJ > 0) {
                    return 1000;
                }
            }

        } else {
            if (0 < record.HQRecord.buyPrice[0]) {
                if (LSPrice - fOrderPrice > NearZero) {
                    return 1000;
                } else if (dAvgCJ - fOrderPrice > NearZero && dAvgCJ != 0) {
                    return 1000;
                } else if (((LSPrice - fOrderPrice <= NearZero && LSPrice - fOrderPrice > -NearZero)
                        || (dAvgCJ - fOrderPrice <= NearZero && dAvgCJ - fOrderPrice > -NearZero && dAvgCJ != 0))
                        && record.HQRecord.currentCJ > 0) {
                    return 1000;
                }
            }
        }

        return 0;
    }

    //检查开仓委托单的最终成交情况,若成交则返回true
    private boolean checkPendingOrders() {
        if (pendingOrderIds.size() == 0) {
            return  false;
        } else if (openRecord.mWTZT.equals("2")) { // 已经成交, 不用再次比较
            return  true;
        } else if (openRecord.mWTZT.equals("3")) { // 开仓已撤单, 不用再次比较
            return  false;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        if (tradeData == null)
            return  false;
        JSONObject wtdyJson = tradeData.GetDRWT();
        if (wtdyJson == null)
            return  false;
        JSONArray array = (JSONArray) wtdyJson.get("data");
        if (array == null)
            return  false;

        for (int i = 0; i < array.size(); ++i) {
            JSONObject jsonRecord = (JSONObject) array.get(i);
            String wtbh = jsonRecord.getAsString("65"); // 委托编号
            String strCode = jsonRecord.getAsString("63");
            for (int j = 0; j < pendingOrderIds.size(); ++j) {
                // A row matches only if both its order number and its contract code agree with
                // openRecord. After the first match the inner loop breaks, so the index j removed
                // at that point is never read again.
                if (wtbh.equals(pendingOrderIds.get(j)) && strCode.equalsIgnoreCase(openRecord.mStockCode)) {
                    String wtzt = jsonRecord.getAsString("156"); //委托状态
                    if (PbDataTools.isTradeSucceed(wtzt)) {
                        pendingOrderIds.remove(j);
                        if (pendingOrderIds.size() == 0) {
                            openRecord.mWTZT = "2";
                            cancelAutoCloseTimer();
                            return true;
                        }
                    } else if (PbDataTools.isCDStatusEnabled(wtzt)) {
                        openRecord.mWTZT = "1";
                    } else {
                        openRecord.mWTZT = "3";
                        cancelAutoCloseTimer();
                        setReversePending(false);
                    }
                    break;
                }
            }
        }
        return  false;
    }

    //快捷反手的相应处理
    public void processKJFS(int currentPage, int targetPage, int cid, PbHandler handler) {
        this.handler = handler;
        if (reversePending) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            Toast.makeText(activity, "\u4e4b\u524d\u7684\u5feb\u6377\u53cd\u624b\u8fd8\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u64cd\u4f5c\uff01", Toast.LENGTH_SHORT).show();
            return;
        }
        pendingOrderIds.clear();
        if ((closeRecord.mWTZT.isEmpty() || closeRecord.mWTZT.equals("0")) && !closeRecord.mStockCode.isEmpty()) { // 平仓没有开始
            //开仓记录委托
            this.sourcePageId = currentPage;
            this.targetPageId = targetPage;
            this.tradeIndex = cid;
            // The flag stays false here; it turns true when the first matched reply arrives in
            // processMsg.
            setReversePending(false);
            placeOrders(openRecord, true);
            //平仓记录的委托在相应的消息中处理
        }
    }

    //提交委托，委托数量超过拆单数量时分多笔提交，addWTBHList为true时记录委托请求号
    private void placeOrders(final PbTradeLocalRecord record, final boolean addWTBHList) {

        int maxSize = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        final int totalQty = (int)PbSTD.StringToValue(closeRecord.mWTSL);
        // This replaces the page ids that processKJFS stored with the current top page id.
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        if (maxSize > 0 && maxSize < totalQty) {
            final int maxPerOrder = maxSize;
            if (requestIds == null) {
                requestIds = new ArrayList<>();
            }
            // Clearing the list and raising sendingOrders happen under the lock before the thread
            // starts, so a reply cannot find the list empty and sending finished in between.
            synchronized (requestIds) {
                requestIds.clear();
                sendingOrders = addWTBHList;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int piece = 0;
                    int remain =  totalQty;
                    while (remain > 0) {
                        if (remain > maxPerOrder)
                        {
                            piece = maxPerOrder;
                        } else {
                            piece = remain;
                        }
                        remain -= piece;
                        String szWTSL = PbSTD.IntToString(piece);
                        synchronized (requestIds) {
                            // The request is sent and its number added while the lock is held, so
                            // processMsg cannot check this reply before the number is in the list.
                            int request = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId, record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, szWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
                            if(addWTBHList) //记录请求号，用于匹配委托应答
                                requestIds.add(request);
                            // Cleared in the same locked block as the last add, which lets the
                            // final reply see allAnswered.
                            if (remain <= 0)
                                sendingOrders = false;
                        }
                        try {
                            // Pauses m_wtIntervalTime between pieces; the trade data for
                            // tradeIndex must exist here.
                            Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            showKJFSProgress();
            return;
        }
        // In the single-order path the list is cleared without the lock, and sendingOrders is left
        // as it was.
        if (requestIds == null) {
            requestIds = new ArrayList<>();
        }
        requestIds.clear();
        int request = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId, record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
        if(addWTBHList) //记录请求号，用于匹配委托应答
            requestIds.add(request);
        showKJFSProgress();
    }

    //开仓委托全部应答后，启动自动撤单定时器
    private void onReverseOrderSent(PbTradeLocalRecord closeRecord, PbTradeLocalRecord openRecord) {
        if (openRecord == null || closeRecord == null)
            return;
        openRecord.mWTZT = "1";
        startAutoCloseTimer();
    }


    //启动定时器，到时重新查询当日委托
    private void startRetryTimer() {
        if (retryInterval <= 0)
            return;
        cancelRetryTimer();
        retryTimer = new Timer();
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRetryTimeout();
            }
        }, retryInterval, retryInterval);
    }

    //停止定时重试
    private void cancelRetryTimer() {
        if (retryTimer != null)
            retryTimer.cancel();
        retryTimer = null;
    }

    //定时重试的定时器响应函数
    private void onRetryTimeout() {
        cancelRetryTimer();
        requestOrderList();
    }

    //启动自动撤单定时器，到时撤销pendingOrderIds中未成交的开仓委托
    private void startAutoCloseTimer()
    {
        cancelAutoCloseTimer();
        long interval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
        if (interval <= 0)
            return;
        // run cancels this local timer, so it stops even if autoCloseTimer has since been
        // replaced.
        final Timer timer = new Timer();
        autoCloseTimer = timer;
        autoCloseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                setReversePending(false);
                ArrayList<String> ids;
                // The copy is taken under the manager lock that processMsg also uses, so the loop
                // below sleeps between cancels without holding that lock.
                synchronized (PbKJFSManager.this) {
                    if (pendingOrderIds.size() <= 0)
                        return;
                    ids = new ArrayList<>(pendingOrderIds);
                }
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
                if (tradeData.mTradeLoginFlag == true) {
                    if (openRecord.mWTZT.equals("1")) { // 开仓委托未全部成交时撤单
                        PbLog.d(TAG, "WTBHSIZE:" + ids.size());
                        for (int i = 0; i < ids.size(); i++) {
                            String  wtbh = ids.get(i);
                            PbLog.d(TAG, "WTBH:" + wtbh);
                            synchronized (PbKJFSManager.this) {
                                requestCancelOrder(openRecord, wtbh);
                            }
                            try {
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex).m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        setReversePending(false);
                    }
                }
            }
        }, interval * 1000, interval * 1000);
    }

    //查询当日委托
    private void requestOrderList() {
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, sourcePageId, targetPageId);
    }

    //列表查询撤单
    private void requestCancelOrder(PbTradeLocalRecord record, String wtbh) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeIndex);
        JSONObject jResult = tradeData.GetDRWT();
        JSONArray array = (JSONArray) jResult.get("data");
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        for (int i = 0; i < array.size(); ++i) {
            JSONObject jsonRecord = (JSONObject) array.get(i);
            String curWtbh = jsonRecord.getAsString("65"); //委托编号
            if (curWtbh.equalsIgnoreCase(wtbh)) {
                record.mStockCode = jsonRecord.getAsString("63"); //合约代码
                String curWtzt = jsonRecord.getAsString("156"); //委托状态
                if (!PbDataTools.isCDStatusEnabled(curWtzt)) {
                    return;
                }
                record.mWTBH = jsonRecord.getAsString("65");
                record.mWTSHJ = jsonRecord.getAsString("160");
                record.mGDZH = record.mGDZH;
                record.mMarketCode = jsonRecord.getAsString("54");
                record.mXWH = record.mXWH;
                record.mXDXW = jsonRecord.getAsString("162");
                record.mWTZTMC = jsonRecord.getAsString("157");
                record.mBiaodiCode = jsonRecord.getAsString("121");
                record.mBiaodiMC = jsonRecord.getAsString("122");
                record.mWTPrice = jsonRecord.getAsString("129");
                record.mWTSL = jsonRecord.getAsString("130");
                PbJYDataManager.getInstance().Request_WTCD(-1, sourcePageId, targetPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, null);
                break;
            }
        }
        // Clears the pending flag when the cancelled number is still among the pending opening
        // orders.
        if (pendingOrderIds.contains(record.mWTBH)) {
            setReversePending(false);
        }
    }

    //取消自动撤单定时器
    private void cancelAutoCloseTimer() {
        if (autoCloseTimer != null)
            autoCloseTimer.cancel();
        autoCloseTimer = null;
    }

    //设置快捷反手是否正在执行
    private void setReversePending(boolean isPending) {
        reversePending = isPending;
    }

    //显示错误对话框
    private void showErrorDialog(String msg) {
        if (alertDialog == null)
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder();
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("\u59d4\u6258").setCancelable(false).setCanceledOnTouchOutside(false).
                    setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dissmissKJFSProgress();
                        }
                    });
            alertDialog.setMsg(msg);
            alertDialog.show();
        }
    }

    //订阅行情数据
    private void subscribeQuote() {
        if(!reversePending || openRecord == null || closeRecord == null)
            return;
        String curTradeMarketCode = closeRecord.mMarketCode;
        String curCode = closeRecord.mStockCode;

        StringBuffer szContractID = new StringBuffer();
        int iMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(curTradeMarketCode, curCode, szContractID, null);
        String strCode = szContractID.toString();
        PbCodeInfo info = new PbCodeInfo((short) iMarketID, strCode);
        ArrayList<PbCodeInfo> marketArrayList = new ArrayList<PbCodeInfo>();
        marketArrayList.add(info);

        PbJSONArray ContractArray = new PbJSONArray();
        for (int contract_index = 0; contract_index < marketArrayList.size(); contract_index++) {
            PbCodeInfo contractInfo = marketArrayList.get(contract_index);
            PbJSONObject tmp_json = new PbJSONObject();
            tmp_json.put("2", PbSTD.IntToString(contractInfo.MarketID), false);
            tmp_json.put("3", contractInfo.ContractID, false);
            ContractArray.add(tmp_json.getString());
        }
        PbJSONObject jsonRoot = new PbJSONObject();
        jsonRoot.put("1", ContractArray.getString(), true);
        String condition = jsonRoot.toJSONString();
        if (hqModule.mModuleObj != null)
            ((PbHQService) hqModule.mModuleObj).HQSubscribe(-1, -1, 1, condition);
    }

    //显示快捷反手等待进度条,单笔委托提示
    protected void showKJFSProgress() {
        dissmissKJFSProgress();
        progressDone = false;
        if (progressDialog == null) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            progressDialog = new Dialog(activity, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        if(progressTimer != null)
            progressTimer.cancel();
        progressTimer = null;
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(handler != null){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dissmissKJFSProgress();
                            if(!progressDone) //等待超时没有委托应答
                                handler.dispatchNetMsg(-2000, sourcePageId, targetPageId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    //隐藏委托进度条,单笔委托提示
    protected void dissmissKJFSProgress() {
        // Nulling the dialog makes the next show build a new one on whatever activity is then on
        // top.
        if (progressDialog != null && progressDialog.isShowing() == true) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
