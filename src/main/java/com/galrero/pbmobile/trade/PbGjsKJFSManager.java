/*
 * Runs a two-leg quick order sequence for one trade account: the primary record's order is sent
 * first, and the secondary record's order is sent only after the primary's order ids are found
 * filled in the order list. processKJFS starts a round by sending the primary, possibly split into
 * slices on a worker thread. processMsg then consumes trade replies: it matches reply request
 * numbers against pendingRequestIds, collects order ids, and on order-list results checks fills
 * and sends the secondary. Timers share the singleton's state: one re-requests the order list
 * after a price-based delay, one cancels unfilled primary orders after a configured number of
 * seconds, and one dispatches a -2000 message if replies are late.
 */
package com.galrero.pbmobile.trade;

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

public class PbGjsKJFSManager {
    private final static String TAG = "PbGjsKJFSManager";

    private PbTradeLocalRecord primaryRecord = null;    //主合约
    /**
     * Both records are set by setQBFS. The secondary's mWTZT gates each round, and its mWTSL sets
     * the total quantity used for splitting, even when the primary is the record being sent.
     */
    private PbTradeLocalRecord secondaryRecord = null;  //从合约

    /**
     * Index passed to getCurrentTradeData. It stays -1 until processKJFS stores the caller's
     * index, and every trade data lookup here uses it except the cid lookup in the progress
     * timeout.
     */
    private int tradeDataIndex = -1;

    private static PbGjsKJFSManager instance = null;

    /**
     * Delay and period, in ms, for the refresh timer. It is set from a positive calcRefreshDelay
     * result (1000 or 2000) just before startRefreshTimer reads it.
     */
    private long refreshIntervalMs = 0;
    private Timer refreshTimer = null;
    /**
     * While true, processKJFS refuses a new round and processMsg keeps the secondary's quote
     * subscribed. Each accepted primary reply sets it true; a rejected reply, sending the
     * secondary, an uncancellable primary and the auto-cancel timer clear it.
     */
    private boolean orderInProgress = false;

    /**
     * Started by onOrderPlaced once every primary reply is in, and cancelled when the primary
     * fills or can no longer be cancelled.
     */
    private Timer autoCancelTimer = null;

    /**
     * Lazily creates the one instance on the first call; later calls return the same object, so
     * all callers share the records, timers and pending lists.
     */
    public static PbGjsKJFSManager getInstance() {
        if (instance == null) {
            instance = new PbGjsKJFSManager();
        }
        return instance;
    }

    /**
     * Fetches the quote module once into moduleObject; subscribeQuote casts its mModuleObj to
     * PbHQService and skips subscribing while it is null.
     */
    private PbGjsKJFSManager() {
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
    }

    /**
     * Stores the two records by reference. Later steps write mWTZT into them, and
     * fillRecordFromOrder overwrites several primary fields from the order list, so the caller's
     * objects change as the round runs.
     */
    public void setQBFS(PbTradeLocalRecord wtLocalRecord,
                        PbTradeLocalRecord wtNLocalRecord) {
        this.primaryRecord = wtLocalRecord;
        this.secondaryRecord = wtNLocalRecord;
    }

    /**
     * Runs under the instance lock, the same lock the slice thread and the auto-cancel timer take,
     * so pending-list updates do not interleave. It returns at once when there is no trade data at
     * tradeDataIndex; what 1000 carries a trade reply bundle, and 1002 rescans the GetDRWT_CD
     * list.
     */
    public synchronized void processMsg(Message msg) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
        if (tradeData == null) {
            return;
        }

        // Runs before the switch, so every message received during a round renews the secondary's
        // quote subscription.
        subscribeQuote();

        switch (msg.what) {
            case 1000:
                if (this.secondaryRecord == null || this.primaryRecord == null) {
                    return;
                }
                Bundle b = msg.getData();
                if (b == null) {
                    return;
                }
                int baseCid = b.getInt("moduleId");
                // Only module 90002 replies are handled, and only for users whose login type is
                // "7"; anything else is ignored.
                if (baseCid != 90002) {
                    break;
                }
                int cid = b.getInt("reservId");
                PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
                if (user == null) {
                    return;
                }
                String loginType = user.getLoginType();
                if (!loginType.equals("7")) {
                    return;
                }
                int requestNO = b.getInt("requestNO");
                int functionNO = b.getInt("functionNO");
                JSONObject jData = (JSONObject) b.getSerializable("jData");
                if (jData == null) {
                    return;
                }
                // A 6021 reply counts only if its requestNO was stored by placeOrder with
                // needStartSendingSecondOrder true, i.e. a primary send. Replies to the secondary
                // or to any other order leave needOrderList false and only close the progress
                // dialog.
                if (functionNO == 6021) { //委托返回
                    boolean needOrderList = false;
                    if (pendingRequestIds.size() > 0) {
                        if (pendingRequestIds.contains(requestNO)) {
                            pendingRequestIds.remove(Integer.valueOf(requestNO));
                            needOrderList = true;
                        }
                    }

                    // progressDone turns true only once every slice is sent and answered, which
                    // tells the progress timeout not to dispatch its -2000 message.
                    if (pendingRequestIds.size() == 0 && !sendingOrders) {
                        this.progressDone = true;
                    }
                    dissmissKJFSProgress();

                    // Field "1" is read as the result code. The code treats a negative value as a
                    // rejection and shows the text from field "2".
                    int nRet = PbSTD.StringToInt(jData.getAsString("1"));
                    if (needOrderList) { //只处理本管理器发出的委托
                        if (nRet < 0) {//委托失败！
                            // Clearing the flag on a rejection lets processKJFS start a new round
                            // straight away.
                            this.orderInProgress = false;
                            String errorStr = jData.getAsString("2");
                            showOrderMessage(errorStr);
                            return;
                        } else {
                            // Asks for the order list so a later 6019 reply can check fills. The
                            // order id comes from field "65" of the first data row and stays empty
                            // when there is no row.
                            requestOrderList();
                            String szSHWTH = "";
                            JSONArray tempArray = (JSONArray) jData.get("data");
                            if (tempArray != null) {
                                if (tempArray.size() > 0) {
                                    JSONObject record = (JSONObject) tempArray.get(0);
                                    if (record != null) {
                                        szSHWTH = record.getAsString("65");
                                    }
                                }
                            }


                            String sucString = "委托编号：" + szSHWTH;
                            Toast.makeText(PbActivityStack.getInstance().currentActivity(), sucString, Toast.LENGTH_SHORT).show();

                            if (needOrderList) {
                                this.orderInProgress = true;
                                //保存委托编号
                                pendingOrderIds.add(szSHWTH);
                                // Only the reply that empties pendingRequestIds after the slice
                                // thread has finished starts the auto-cancel timer. With slices 3,
                                // 3 and 1, earlier replies still find requests pending or
                                // sendingOrders true.
                                if (pendingRequestIds.size() == 0 && !sendingOrders) {
                                    onOrderPlaced(this.secondaryRecord, this.primaryRecord);
                                }
                            }
                        }
                    }
                } else if (functionNO == 6019 && pendingRequestIds.size() == 0 && !sendingOrders) {//委托查询
                    boolean bNeedPlaceOrder = checkOrdersFilled();
                    //检查是否需要发起委托
                    if (bNeedPlaceOrder) {
                        // The secondary is sent without tracking its replies, and its mWTZT
                        // becomes "1" right after, so a later passing check cannot send it twice.
                        if (this.secondaryRecord.mWTZT.isEmpty() || this.secondaryRecord.mWTZT.equals("0")) {
                            if (!this.secondaryRecord.mStockCode.isEmpty()) {
                                placeOrder(this.secondaryRecord, false);
                                this.secondaryRecord.mWTZT = "1";
                                this.orderInProgress = false;
                            }
                        }
                    }
                }
                break;
            case 1002:
                if (this.secondaryRecord == null || this.primaryRecord == null) {
                    return;
                }
                PbStockRecord StockRecord = new PbStockRecord();
                // Scans the GetDRWT_CD rows for either leg's market and code. The first row with a
                // newly updated quote and a positive calcRefreshDelay result starts the refresh
                // timer and ends the scan.
                JSONArray jsrzArrary = tradeData.GetDRWT_CD();
                if (jsrzArrary == null) {
                    return;
                }
                for (int i = 0; i < jsrzArrary.size(); i++) {
                    JSONObject record = (JSONObject) jsrzArrary.get(i);
                    // 查询委托的本地记录
                    String szMarketName = record.getAsString("54");
                    String szStockCode = record.getAsString("63");
                    // The row's trade market and code are converted to the quote market used to
                    // look up the price record.
                    int market = PbTradeData.GetHQMarketFromTradeMarket(szMarketName, szStockCode);
                    if (szMarketName.equalsIgnoreCase(this.primaryRecord.mMarketCode) && szStockCode.equalsIgnoreCase(this.primaryRecord.mStockCode) ||
                            szMarketName.equalsIgnoreCase(this.secondaryRecord.mMarketCode) && szStockCode.equalsIgnoreCase(this.secondaryRecord.mStockCode)) {
                        if (PbHQDataManager.getInstance().getHQData_Other().
                                getData(StockRecord, (short) market, szStockCode, true)) {
                            if (StockRecord.HQRecord.bNewUpdated) {
                                //根据价格情况计算延时刷新时间
                                long delayTime = calcRefreshDelay(record, StockRecord);
                                if (delayTime > 0) {
                                    this.refreshIntervalMs = delayTime;
                                    startRefreshTimer();
                                    break;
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
     * Returns 2000 ms when field "127" starts with anything other than '0' or '\0'. Otherwise it
     * returns 1000 ms when the order price beats or meets the quote under the rules below, and 0
     * (no refresh) in every other case.
     */
    private long calcRefreshDelay(JSONObject record, PbStockRecord stockRecord) {
        long delayTime = 0;
        //1.查看是否有挂单，如果有挂单，休息2s,继续查询
        String strGD = record.getAsString("127");
        char szHasGD;
        if (strGD != null && strGD.length() > 0) {
            szHasGD = strGD.charAt(0);
        } else {
            szHasGD = '0';
        }
        if ('0' != szHasGD && '\0' != szHasGD) {
            delayTime = 2000;
            return delayTime;
        }
        // Field "117" with value 0 is treated as a buy; any other value is treated as a sell.
        boolean isBuy = PbSTD.StringToValue(record.getAsString("117")) == 0 ? true : false;
        float fPrice = PbSTD.StringToValue(record.getAsString("129"));//委托价

        float quotePrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
        float cjAvgPrice = (float) stockRecord.HQRecord.currentCJAveragePrice;

        // A buy needs sellPrice[0] >= 1. For example, a buy at 400.50 against a field-5 quote of
        // 400.40 gives minusPrice 0.10, above 0.00009, so 1000. At 400.40 against 400.40 with
        // average 400.45, neither difference is positive and minusPrice 0 lies within ±0.00009, so
        // the result is 1000 only if currentCJ > 0, else 0.
        if (isBuy) {
            if (stockRecord.HQRecord.sellPrice[0] >= 1) {//卖价有挂单的情况下
                float minusPrice = fPrice - quotePrice;
                float minusAvgPrice = fPrice - cjAvgPrice;
                if (minusPrice > 0.00009f) {
                    delayTime = 1000;
                } else if (minusAvgPrice > 0.00009f && cjAvgPrice != 0) {
                    delayTime = 1000;
                } else if ((minusPrice <= 0.00009f && minusPrice > -0.00009f
                        || (minusAvgPrice <= 0.00009f && minusAvgPrice > -0.00009f && cjAvgPrice != 0))
                        && stockRecord.HQRecord.currentCJ > 0.0) {//平价或者回价且有成交量时
                    delayTime = 1000;
                }
            }
        } else {
            // A sell mirrors the buy, needing buyPrice[0] >= 1 and subtracting the order price
            // from the quote. A sell at 10.00 with a quote of 10.05 gives minusPrice 0.05, so
            // 1000.
            if (stockRecord.HQRecord.buyPrice[0] >= 1) {//买价有挂单的情况下
                float minusPrice = quotePrice - fPrice;
                float minusAvgPrice = cjAvgPrice - fPrice;
                if (minusPrice > 0.00009f) {
                    delayTime = 1000;
                } else if (minusAvgPrice > 0.00009f && cjAvgPrice != 0) {
                    delayTime = 1000;
                } else if ((minusPrice <= 0.00009f && minusPrice > -0.00009f
                        || (minusAvgPrice <= 0.00009f && minusAvgPrice > -0.00009f && cjAvgPrice != 0))
                        && stockRecord.HQRecord.currentCJ > 0.0) {//平价或者回价且有成交量时
                    delayTime = 1000;
                }
            }
        }
        return delayTime;
    }

    /**
     * Returns true when the primary's mWTZT is "2", or when this call finds the last pending id
     * filled and sets it to "2". An empty pendingOrderIds, mWTZT "3" or missing order-list data
     * return false.
     */
    private boolean checkOrdersFilled() {
        boolean result = false;

        //主合约的委托全部成交后返回true，之后发送从合约委托单。
        if (this.pendingOrderIds.size() == 0) {
            return result;
        }
        if (primaryRecord.mWTZT.equals("2")) {     //已完成
            return true;
        } else if (primaryRecord.mWTZT.equals("3")) {  //已撤单
            return result;
        } else {
            //查询委托
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
            if (tradeData == null) {
                return result;
            }
            JSONObject drjyObj = tradeData.GetDRWT();
            if (drjyObj == null) {
                return result;
            }

            JSONArray tArray = (JSONArray) drjyObj.get("data");
            if (tArray == null) {
                return result;
            }

            for (int i = 0; i < tArray.size(); i++) {
                JSONObject record = (JSONObject) tArray.get(i);
                String strZQDM = record.getAsString("63");
                String orderId = record.getAsString("65");
                // With ids A and B pending: a filled row for A removes A and the call returns
                // false. When B's row is filled the list empties, the primary becomes "2", the
                // auto-cancel timer stops and the call returns true. Each row matches at most one
                // id, because the inner loop breaks.
                for (int j = 0; j < this.pendingOrderIds.size(); j++) {
                    if (orderId.equals(this.pendingOrderIds.get(j)) && strZQDM.equalsIgnoreCase(primaryRecord.mStockCode)) {
                        String szZT = record.getAsString("156");
                        if (PbDataTools.isTradeSucceed(szZT)) {
                            this.pendingOrderIds.remove(j);
                            if (this.pendingOrderIds.size() == 0) {
                                primaryRecord.mWTZT = "2";
                                result = true;
                                cancelAutoCancelTimer();
                            }
                        } else {
                            // A status that is neither filled nor cancellable ends the round: the
                            // timer stops, orderInProgress clears so processKJFS may run again,
                            // and later checks stop at the "3" branch.
                            if (!PbDataTools.isCDStatusEnabled(szZT)) {   //已不可撤单
                                primaryRecord.mWTZT = "3";
                                cancelAutoCancelTimer();
                                setOrderInProgress(false);
                            } else {    //其余状态都需要等待
                                // Any other status keeps the primary at "1", which the auto-cancel
                                // timer needs before it cancels anything.
                                primaryRecord.mWTZT = "1";
                            }
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores handler even when the round is refused. The primary is sent only when no round is in
     * progress, the secondary has a stock code and the secondary's mWTZT is empty or "0"; old
     * order ids are cleared first.
     */
    public void processKJFS(int nReservPageID, int reservId, int currTradeDataIndex, PbHandler handler) {
        this.handler = handler;
        if (this.orderInProgress) {
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        //先清空之前的委托记录;
        this.pendingOrderIds.clear();
        if (this.secondaryRecord.mWTZT.isEmpty() || this.secondaryRecord.mWTZT.equals("0")) {
            if (!this.secondaryRecord.mStockCode.isEmpty()) {
                this.pageId = nReservPageID;
                this.subPageId = reservId;
                this.tradeDataIndex = currTradeDataIndex;
                this.orderInProgress = false;
                //先发送主合约的委托
                placeOrder(this.primaryRecord, true);
            }
        }
    }

    /**
     * The split size comes from the DEFAULT_CHAIDAN_NUM_GJS setting, and the total from the
     * secondary's mWTSL. With a split of 0 or less, or at least the total, one order goes out with
     * the record's own mWTSL. Otherwise the total is cut into slices, e.g. total 7 and split 3
     * send 3, 3 and 1. Request numbers are kept only when needStartSendingSecondOrder is true.
     */
    private void placeOrder(PbTradeLocalRecord wtLocalRecord, boolean needStartSendingSecondOrder) {
        int nSplit = PbPreferenceEngine.getInstance().
                getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);


        int totalNum = (int) PbSTD.StringToValue(this.secondaryRecord.mWTSL);

        this.pageId = PbUIManager.getInstance().getTopPageId();
        this.subPageId = PbUIManager.getInstance().getTopPageId();

        if (nSplit <= 0 || nSplit >= totalNum) {
            if (this.pendingRequestIds == null) {
                this.pendingRequestIds = new ArrayList<>();
            }
            this.pendingRequestIds.clear();
            int nRequestID = PbJYDataManager.getInstance()
                    .Request_WT(-1, pageId, subPageId, wtLocalRecord.mMarketCode,
                            wtLocalRecord.mStockCode, wtLocalRecord.mMMLB,
                            wtLocalRecord.mKPBZ, wtLocalRecord.mWTSL,
                            wtLocalRecord.mWTPrice,
                            wtLocalRecord.mGDZH, wtLocalRecord.mXWH,
                            wtLocalRecord.mBDFlag, wtLocalRecord.mSJType);
            if (needStartSendingSecondOrder) {//缓存委托返回
                pendingRequestIds.add(nRequestID);
            }
        } else {
            if (this.pendingRequestIds == null) {
                this.pendingRequestIds = new ArrayList<>();
            }
            this.pendingRequestIds.clear();
            // sendingOrders stays true until the last slice is sent, which holds back both the
            // 6021 completion step and the 6019 fill check in processMsg.
            this.sendingOrders = needStartSendingSecondOrder;
            // Slices are sent off the calling thread because it sleeps between them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int remain = totalNum;
                    while (remain > 0) {
                        int count = 0;
                        if (remain > nSplit) {
                            count = nSplit;
                        } else {
                            count = remain;
                        }

                        remain -= count;

                        String strCount = PbSTD.IntToString(count);
                        // Each send and its bookkeeping run under the instance lock, so a reply
                        // handled by processMsg finds its requestNO already listed. sendingOrders
                        // also clears in the same step that adds the last id.
                        synchronized (PbGjsKJFSManager.this) {
                            int nRequestID = PbJYDataManager.getInstance()
                                    .Request_WT(-1, pageId, subPageId, wtLocalRecord.mMarketCode,
                                            wtLocalRecord.mStockCode, wtLocalRecord.mMMLB,
                                            wtLocalRecord.mKPBZ, strCount,
                                            wtLocalRecord.mWTPrice, wtLocalRecord.mGDZH,
                                            wtLocalRecord.mXWH, wtLocalRecord.mBDFlag, wtLocalRecord.mSJType);
                            if (needStartSendingSecondOrder) {//缓存委托返回

                                pendingRequestIds.add(nRequestID);
                            }
                            if (remain <= 0) {
                                sendingOrders = false;
                            }
                        }

                        // Waits between slices for the trade data's order interval. A null trade data at
                        // this index would throw here, after some slices are already sent.
                        try {
                            long sleepTime = PbJYDataManager.getInstance()
                                    .getCurrentTradeData(tradeDataIndex).m_wtIntervalTime;
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The order list is asked again once every slice is out, as the page's own
                    // refresh did when the slices went out on its thread.
                    requestOrderList();
                }
            }).start();
        }
        // The dialog and its timeout start as soon as the single order is sent or the slice thread
        // is started, not after all slices are out.
        showKJFSProgress();
    }

    /**
     * Marks the primary as waiting ("1") so the fill check and the auto-cancel timer act on it,
     * then starts the auto-cancel countdown.
     */
    private void onOrderPlaced(PbTradeLocalRecord newOrder, PbTradeLocalRecord primaryOrder) {
        if ((this.primaryRecord == null) || (this.secondaryRecord == null)) {
            return;
        }
        this.primaryRecord.mWTZT = "1";
        startAutoCancelTimer();
    }

    /**
     * Although scheduled with a period, onRefreshTick cancels the timer on its first run, so each
     * start yields one order-list request after refreshIntervalMs. Starting again replaces any run
     * still waiting.
     */
    private void startRefreshTimer() {
        if (this.refreshIntervalMs <= 0) {
            return;
        }
        //延迟执行刷新orderlist,命令
        cancelRefreshTimer();
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRefreshTick();
            }
        }, this.refreshIntervalMs, this.refreshIntervalMs);
    }

    private void cancelRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = null;
    }

    private void onRefreshTick() {
        cancelRefreshTimer();
        requestOrderList();
    }

    // 启动自动撤单的定时。未完成则撤单
    private void startAutoCancelTimer() {
        cancelAutoCancelTimer();
        long time = (long) PbPreferenceEngine.getInstance().
                getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", 10);
        if (time <= 0) {
            return;
        }
        // The task cancels its own timer through this local, so it runs only once, even if
        // autoCancelTimer has since been replaced or nulled.
        final Timer timer = new Timer();
        this.autoCancelTimer = timer;
        this.autoCancelTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                timer.cancel();
                setOrderInProgress(false);
                ArrayList<String> orderIds;
                synchronized (PbGjsKJFSManager.this) {
                    if (pendingOrderIds.size() <= 0) {
                        return;
                    }
                    // The copy lets the cancel loop sleep without holding the lock, while
                    // processMsg may still remove filled ids from the live list.
                    orderIds = new ArrayList<>(pendingOrderIds);
                }
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
                if (tradeData.mTradeLoginFlag) {
                    if (primaryRecord.mWTZT.equals("1")) {
                        // 如果这段时间没有成交，全部撤掉委托
                        PbLog.d(TAG, "WTBHSIZE:" + orderIds.size());
                        for (int j = 0; j < orderIds.size(); j++) {
                            String wtbh = orderIds.get(j);
                            PbLog.d(TAG, "WTBH:" + wtbh);
                            synchronized (PbGjsKJFSManager.this) {
                                fillRecordFromOrder(primaryRecord, wtbh);
                            }
                            try {
                                long sleepTime = PbJYDataManager.getInstance()
                                        .getCurrentTradeData(tradeDataIndex).m_wtIntervalTime;
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        setOrderInProgress(false);
                    }
                }
            }
        }, time * 1000, time * 1000);
    }

    /**
     * Both page ids are refreshed from the top page before each request, so the request carries
     * the current page; results are read later from the trade data.
     */
    private void requestOrderList() {
        this.pageId = PbUIManager.getInstance().getTopPageId();
        this.subPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, pageId, subPageId);
    }

    // 按委托编号查找委托记录，可撤单时发起撤单
    private void fillRecordFromOrder(PbTradeLocalRecord wtLocalRecord, String orderId) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
        JSONObject drjyObj = tradeData.GetDRWT();
        JSONArray tArray = (JSONArray) drjyObj.get("data");

        this.pageId = PbUIManager.getInstance().getTopPageId();
        this.subPageId = PbUIManager.getInstance().getTopPageId();

        for (int i = 0; i < tArray.size(); i++) {
            JSONObject record =(JSONObject) tArray.get(i);
            String strWTBH = record.getAsString("65");
            if (!strWTBH.equalsIgnoreCase(orderId)) {
                continue;
            }
            wtLocalRecord.mStockCode = record.getAsString("63");
            String szZT = record.getAsString("156");
            if (!PbDataTools.isCDStatusEnabled(szZT)) { //该记录已经无法撤单
                return;
            }

            wtLocalRecord.mWTBH = record.getAsString("65");
            wtLocalRecord.mWTSHJ = record.getAsString("160");
            wtLocalRecord.mGDZH = wtLocalRecord.mGDZH;
            wtLocalRecord.mMarketCode = record.getAsString("54");
            wtLocalRecord.mXWH = wtLocalRecord.mXWH;
            wtLocalRecord.mXDXW = record.getAsString("162");
            wtLocalRecord.mWTZTMC = record.getAsString("157");

            wtLocalRecord.mBiaodiCode = record.getAsString("121");
            wtLocalRecord.mBiaodiMC = record.getAsString("122");
            wtLocalRecord.mWTPrice = record.getAsString("129");
            wtLocalRecord.mWTSL = record.getAsString("130");
            PbJYDataManager.getInstance()
                    .Request_WTCD(-1, pageId, subPageId, wtLocalRecord.mWTBH,
                            wtLocalRecord.mWTSHJ, wtLocalRecord.mGDZH,
                            wtLocalRecord.mMarketCode, wtLocalRecord.mStockCode,
                            wtLocalRecord.mXWH, wtLocalRecord.mXDXW, null);
            break;
        }
        // mWTBH is set only when a cancel is sent, so after an uncancellable row this check sees
        // the value left by an earlier call.
        if (this.pendingOrderIds.contains(wtLocalRecord.mWTBH)) {
            this.orderInProgress = false;
        }
    }

    private void cancelAutoCancelTimer() {
        if (this.autoCancelTimer != null) {
            this.autoCancelTimer.cancel();
        }
        this.autoCancelTimer = null;
    }

    // 是否正在处理请求
    private void setOrderInProgress(boolean inProgress) {
        this.orderInProgress = inProgress;
    }

    /**
     * Builds a new non-cancellable dialog for each message. Its confirm button closes the progress
     * dialog and cancels the timeout timer if it has not fired yet.
     */
    private void showOrderMessage(String szMessage) {
        this.alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("委托")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dissmissKJFSProgress();
                        if (progressTimeoutTimer != null) {
                            progressTimeoutTimer.cancel();
                        }
                        return;
                    }
                });
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(szMessage);
        } else {
            alertDialog.setMsg(szMessage).show();
        }
    }

    /**
     * Nothing is sent unless a round is in progress, both records are set and the quote module was
     * found. The secondary's trade market and code are converted to quote values and sent as one
     * subscription: a list under key "1" holding one entry with "2" as market and "3" as code.
     */
    private void subscribeQuote() {
        if (this.orderInProgress == false) {
            return;
        }
        if ((this.primaryRecord == null) || (this.secondaryRecord == null)) {
            return;
        }

        String szMarketCode = this.secondaryRecord.mMarketCode;//订阅从合约行情
        String szStockCode = this.secondaryRecord.mStockCode;

        StringBuffer std_code = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketCode, szStockCode, std_code, null);
        String szCode = std_code.toString();

        PbCodeInfo codeInfo = new PbCodeInfo((short) market, szCode);

        ArrayList<PbCodeInfo> lsCode = new ArrayList<PbCodeInfo>();
        lsCode.add(codeInfo);

        PbJSONArray array = new PbJSONArray();
        for (int k = 0; k < lsCode.size(); k++) {
            PbCodeInfo code = lsCode.get(k);
            PbJSONObject jUint = new PbJSONObject();

            jUint.put("2", PbSTD.IntToString(code.MarketID), false);
            jUint.put("3", code.ContractID, false);

            array.add(jUint.getString());
        }

        PbJSONObject jData = new PbJSONObject();
        jData.put("1", array.getString(), true);
        String strData = jData.toJSONString();

        if (moduleObject.mModuleObj != null) {
            PbHQService hqService = (PbHQService) moduleObject.mModuleObj;
            hqService.HQSubscribe(-1, -1, 1, strData);
        }
    }

    /**
     * Set false by showKJFSProgress and true by the 6021 reply that finds nothing pending and no
     * slices left. The timeout task reads it to decide whether to report -2000.
     */
    private boolean progressDone = true;

    /**
     * Shows the sending dialog, building it in the current activity when none exists, and restarts
     * a one-shot timer for getWtTimeout() seconds. When the timer fires, a task posted to the
     * handler 500 ms later closes the dialog and, if progressDone is still false, dispatches -2000
     * with the page ids and the current trade data's cid. With no handler, nothing follows.
     */
    protected void showKJFSProgress() {
        dissmissKJFSProgress();
        progressDone = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        //开始计时
        if (progressTimeoutTimer != null)
            progressTimeoutTimer.cancel();

        progressTimeoutTimer = null;

        progressTimeoutTimer = new Timer();
        progressTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dissmissKJFSProgress();
                            if (!progressDone) {
                                handler.dispatchNetMsg(-2000, pageId, subPageId,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Only a showing dialog is closed and dropped, so the next showKJFSProgress builds a fresh one
     * on whatever activity is current then; a built dialog that is not showing is kept and reused.
     */
    protected void dissmissKJFSProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Order ids from accepted primary replies. They are cleared at each processKJFS and removed by
     * checkOrdersFilled as their rows fill.
     */
    private ArrayList<String> pendingOrderIds = new ArrayList<>();
    /**
     * Request numbers of primary sends whose 6021 reply has not arrived yet; each matching reply
     * removes its own number.
     */
    private ArrayList<Integer> pendingRequestIds = new ArrayList<>();
    private boolean sendingOrders = false;          //拆单委托是否仍在提交
    private PbAlertDialog alertDialog;
    private PbModuleObject moduleObject;

    /**
     * Every request path sets both ids to getTopPageId() just before sending, so after any send
     * they hold the same value.
     */
    private int pageId = 0;
    private int subPageId = 0;
    private Dialog progressDialog;
    /**
     * Set on each processKJFS call and used only by the progress timeout task.
     */
    private PbHandler handler;

    private Timer progressTimeoutTimer = null;      //请求超时定时器
}
