/*
 * Schedules and sends terminal-side cancel requests for pending orders. emmitToCancelQueue checks
 * that the order's account is logged in and reads that login type's delay in seconds from a static
 * map filled from preferences. It then schedules a task on a 25-thread scheduler. submitCancel
 * queues a cancel and then a pause on a single-thread executor, so cancels go out one at a time.
 * The deprecated startZDCDWhile instead polls PbQuickTradeManager.mZDCDArrays every 500 ms on its
 * own thread, and each path that sends a cancel does so through cancelEntrustRetry, which looks
 * the order up in the day's order table and retries while it is absent.
 */
package com.galrero.pbmobile.trade.quick;

import android.support.annotation.MainThread;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 终端撤单事务管理器
 * 提供增加移除终端撤单的接口
 */
public class PbAutoCancelTransactionManager {
    /**
     * Published through double-checked locking in getInstance; volatile makes a fully built
     * instance visible to other threads.
     */
    private volatile static PbAutoCancelTransactionManager instance;
    /**
     * Static and shared by every use; keys are login-type strings and values are seconds. Only
     * login types that the build supports get an entry, filled in initZDCDTimeConfig.
     */
    private static HashMap<String, Integer> loginTypeIntervals; //<登录类型，终端撤单时间间隔>
    /**
     * Owner and receiver ids passed on every order-table and cancel request; they stay 0 until
     * setOwnerAndReceiver is called.
     */
    private int owner;
    private int receiver;

    /**
     * 在整个终端撤单未释放或唤醒前，表示总的循环队列
     */
    private final ExecutorService loopExecutor = Executors.newSingleThreadExecutor();
    /**
     * 定时任务，批量输入委托，需要等待一定的时间，且这个线程需要独立的队列来，
     * 所以并不是去用loopExecutor
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(25);
    /**
     * 委托与循环等待队列
     */
    private final ExecutorService cancelExecutor = Executors.newSingleThreadExecutor();

    private PbAutoCancelTransactionManager() {
        // Loads the intervals when the singleton is built, so the map is filled before any cancel
        // is queued.
        initZDCDTimeConfig();
    }

    /**
     * 投递一个请求到撤单队列，并后计算撤单时间
     */
    @MainThread
    public void emmitToCancelQueue(PbEntrustNum entrustNum) {
        if (entrustNum == null) return;

        //刷新委托表，用于容错
        PbJYDataManager.getInstance().Request_DRWT(-1, owner, receiver);

        //获取登录数据
        ArrayList<Integer> cidList = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrustNum.loginType);
        // Only the first cid for the login type is checked; with no cid, no trade data or no login
        // the order is dropped without scheduling anything.
        if (cidList == null || cidList.size() < 1) return;
        int cid = cidList.get(0);
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (currentTradeData == null) return;
        if (!currentTradeData.mTradeLoginFlag) return;


        // Example: login type "8" with the preference unset gives 10, so the task runs 10 seconds
        // from now; a stored value of 0 or less disables auto-cancel for that type.
        int intervalSec = loginTypeIntervals.get(entrustNum.loginType);

        if (intervalSec <= 0)
            return;

        // Per-account pause in milliseconds between successive cancels, handed to the task along
        // with the order.
        int intervalMS = currentTradeData.m_wtIntervalTime;
        scheduler.schedule(new QueueCancelTransRunnable(entrustNum, intervalMS), intervalSec, TimeUnit.SECONDS);
    }


    /**
     * 提交一个撤单请求
     *
     * @param entrustNum 撤单请求
     * @param interval   批量请求延时
     */
    void submitCancel(PbEntrustNum entrustNum, int interval) {
        // Both tasks go to the same single-thread executor, so each cancel is followed by its
        // pause before the next queued cancel starts; an interval of 300 spaces cancels at least
        // 300 ms apart.
        cancelExecutor.execute(new cancelRequest(entrustNum));
        cancelExecutor.execute(new cancelRequestInterval(interval));
    }

    /**
     * Returns this so the call can be chained after getInstance().
     */
    public PbAutoCancelTransactionManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public static PbAutoCancelTransactionManager getInstance() {
        // The local copy reads the volatile field once on the fast path; the second check under
        // the lock stops two threads from each building an instance.
        PbAutoCancelTransactionManager sInstance = instance;
        if (sInstance == null) {
            synchronized (PbAutoCancelTransactionManager.class) {
                sInstance = instance;
                if (sInstance == null) {
                    sInstance = new PbAutoCancelTransactionManager();
                    instance = sInstance;
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化登录类型对应的终端撤单的时间设置
     */
    public void initZDCDTimeConfig() {
        // Calling again overwrites the entries for supported types with current preference values
        // and keeps any other entries already present. Each setting defaults to 10 seconds when
        // unset.
        if (loginTypeIntervals == null)
            loginTypeIntervals = new HashMap<>();

        // 扩展期货
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int nqhZdcdTimeQhzd = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
            loginTypeIntervals.put("8", nqhZdcdTimeQhzd);
        }

        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int nqhZdcdTimeGjs = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            loginTypeIntervals.put("7", nqhZdcdTimeGjs);
        }

        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int nqhZdcdTimeQq = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            loginTypeIntervals.put("6", nqhZdcdTimeQq);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int nqhZdcdTimeXH = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            loginTypeIntervals.put("10", nqhZdcdTimeXH);
        }
    }

    /**
     * 循环检测或等待
     * 。对首相中的数据元素进行判断是否需要将其撤单，若需要执行向三方发送撤单请求，并移除该元素，循环整个队列
     */
    private Runnable cancelLoopTask;

    @Deprecated
    public void startZDCDWhile() {
        // The order-table request is sent on every call, but the loop itself is built and started
        // only the first time.
        PbJYDataManager.getInstance().requestDRWT(owner, receiver);
        if (cancelLoopTask != null) return;

        cancelLoopTask = new Runnable() {
            // Scratch value reset for each entry to the seconds of that entry's login type.
            int interval = 10;

            @Override
            public void run() {
                while (true) {
                    try {
                        // Each pass is one 500 ms tick; an interrupt is printed and the loop keeps
                        // running, so this thread never exits.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The list is shared with PbQuickTradeManager, which may add entries while
                    // this thread iterates.
                    List<PbEntrustNum> mZDCDArrays = PbQuickTradeManager.getInstance().mZDCDArrays;
                    //从头开始遍历
                    for (ListIterator<PbEntrustNum> iterator = mZDCDArrays.listIterator(); iterator.hasNext(); ) {
                        PbEntrustNum entrustNum = iterator.next();

                        //获取登录数据
                        ArrayList<Integer> cidList = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrustNum.loginType);
                        // Entries whose login is missing or offline are skipped but kept, and
                        // their tick count is not advanced.
                        if (cidList == null || cidList.size() < 1) continue;
                        int cid = cidList.get(0);
                        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                        if (currentTradeData == null) continue;
                        if (!currentTradeData.mTradeLoginFlag) continue;

                        interval = loginTypeIntervals.get(entrustNum.loginType);
                        // time counts ticks, so an entry is due after interval*2 ticks; with
                        // interval 10 that is the 20th tick, about 10 seconds. With interval 0 or
                        // less the count still rises but the entry stays in the list.
                        if (++entrustNum.time < interval * 2 || interval <= 0) continue;

                        //有就撤委托
                        if (entrustNum.isZDCD) {
                            // Runs only for entries flagged isZDCD; unflagged entries that come
                            // due are removed without a cancel.
                            cancelEntrust(entrustNum.loginType, entrustNum.wtbh);
                            //撤单之间的间隔等待
                            try {
                                // Pauses the loop thread for the account's interval, so cancels on
                                // this path are spaced the same way as in submitCancel.
                                Thread.sleep(currentTradeData.m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        //移除撒单的委托，迭代器遍历的是快照，无需回退
                        mZDCDArrays.remove(entrustNum);

                    }
                }
            }
        };

        // Runs on loopExecutor's single thread, which this endless loop then occupies.
        loopExecutor.execute(cancelLoopTask);
    }

    /**
     * 撤单指令
     * 先获取委托表数据,若委托表数据有满足终端撤单的数据，则向三方层发送撤单指令
     */
    private void cancelEntrust(String fakeTradeType, String wtbh) {
        cancelEntrustRetry(fakeTradeType, wtbh, 0);
    }

    private void cancelEntrustRetry(String loginType, String wtbh, int times) {
        // Runs on the calling thread and sleeps 250 ms before each retry, so an order that never
        // appears can hold that thread for several seconds.
        if (++times == 20) return;//最多尝试19次
        //获取登录数据
        ArrayList<Integer> cidList = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        if (cidList.size() < 1) return;

        int cid = cidList.get(0);
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (currentTradeData == null) return;


        // GetDRWT gives the cached order table; an absent table ends the attempt without a retry.
        JSONObject drwt = currentTradeData.GetDRWT();
        if (drwt == null) return;

        JSONArray jsonArray = (JSONArray) drwt.get("data");
        // An empty table is refreshed and retried with the same count; the retry reads the cache
        // again after the 250 ms pause.
        if (jsonArray == null || jsonArray.size() < 1) {
            PbJYDataManager.getInstance().Request_DRWT(-1, owner, receiver);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelEntrustRetry(loginType, wtbh, times);
            return;
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject data = (JSONObject) jsonArray.get(i);
            // Rows are matched on field "65" against wtbh, ignoring case; the first match ends the
            // method whether or not a cancel is sent.
            String drwt_wtbh = data.getAsString("65");

            PbTradeLocalRecord record = new PbTradeLocalRecord();
            String stockCode = data.getAsString("63");
            record.mStockCode = stockCode;

            if (drwt_wtbh.equalsIgnoreCase(wtbh)) {
                String wtzt = data.getAsString("156"); //委托状态
                if (!PbDataTools.isCDStatusEnabled(wtzt))//这条委托已经不可撤单
                    return;
                String marketCode = data.getAsString("54");
                record.mMarketCode = marketCode;
                // Account and seat come from the trade data of the cid found above.
                String gdzh = currentTradeData.GetGDZHFromMarket(marketCode);
                String xwh = currentTradeData.GetXWHFromMarket(marketCode);
                record.mWTBH = data.getAsString("65");
                record.mWTSHJ = data.getAsString("160");
                record.mGDZH = gdzh;
                record.mXWH = xwh;
                record.mXDXW = data.getAsString("162");
                record.mWTZT = data.getAsString("156");
                record.mWTZTMC = data.getAsString("157");
                record.mBiaodiCode = data.getAsString("121");
                record.mBiaodiMC = data.getAsString("122");
                record.mWTPrice = data.getAsString("129");
                record.mWTSL = data.getAsString("130");

                // Passed through with the cancel request alongside the record fields.
                String localID = data.getAsString("44");

                // Sent for the first cid of the login type, the same one whose trade data supplied
                // the table.
                PbJYDataManager.getInstance().Request_WTCD(cid, owner, receiver, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, localID);
                return;
            }
        }
        //委托表中没有这笔委托
        PbJYDataManager.getInstance().Request_DRWT(-1, owner, receiver);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cancelEntrustRetry(loginType, wtbh, times);
    }

    /**
     * 委托数据
     */
    private static class cancelRequest implements Runnable {
        PbEntrustNum entrustNum;

        cancelRequest(PbEntrustNum entrustNum) {
            this.entrustNum = entrustNum;
        }

        @Override
        public void run() {
            // Runs cancelEntrust synchronously, so cancelExecutor stays busy through all retries
            // before the following pause task starts.
            PbAutoCancelTransactionManager.getInstance().cancelEntrust(entrustNum.loginType, entrustNum.wtbh);
        }
    }

    /**
     * 下单间隔等待控制
     */
    private static class cancelRequestInterval implements Runnable {

        long intervalMs;

        cancelRequestInterval(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            try {
                // Sleeps on cancelExecutor's only thread, holding back the next queued cancel by
                // intervalMs.
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
