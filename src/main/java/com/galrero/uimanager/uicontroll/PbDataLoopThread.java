/*
 * Runs three worker threads that take PbDataCommand objects from hqQueue, jyQueue and pushQueue
 * and route each through dispatchCommand by its command type. The handlers pass payloads for
 * modules 90000, 90002 and 90005 to PbHQDataManager, PbJYDataManager and PbSelfStockManager, then
 * post a Bundle describing the command to the UI Handler. Every handler bumps the shared
 * sequenceNo for module 90000, and heartbeatTask watches that value: if it stops changing between
 * two 2-second ticks, the HQ service is probed and reconnected. When the cloud token has expired,
 * the reconnect is replaced by queuing a status command on statusQueue, which authExpiredTask
 * drains to post an auth-expired message. The HQ service object is resolved lazily into hqModule,
 * and most paths query for it again while it is still unresolved.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 处理库命令的线程
 */
public class PbDataLoopThread {
    // 接收到的数据队列
    PbDataLoopQueue hqQueue;
    PbDataLoopQueue jyQueue;
    PbDataLoopQueue pushQueue;
    /**
     * No loop thread reads statusQueue; only authExpiredTask takes from it. handleStatusCommand
     * and heartbeatTask add to it only while it holds at most 2 commands, so it never grows past 3
     * through these paths.
     */
    PbDataLoopQueue statusQueue;

    // 处理完成后通过Handler通知
    private Handler uiHandler = null;

    /**
     * There is one thread per queue: A drains hqQueue, B drains jyQueue and C drains pushQueue.
     * All three call the same handlers, so they share sequenceNo and hqModule.
     */
    Thread loopThreadA, loopThreadB, loopThreadC;

    // 控制主循环
    private boolean running = false;


    /**
     * PbPlatMainController.queryModule("PbModuleHQ", 0, hqModule) fills this holder in place.
     * mModuleObj stays null until that lookup succeeds, so callers test it and query again before
     * each use.
     */
    private PbModuleObject hqModule = null;
    private PbModuleObject spareModule = null;
    /**
     * Created by startActiveCheck and replaced on every call to it.
     */
    private Timer activeCheckTimer;

    /**
     * Bumped by every handler for module 90000 and kept in the range 1..9999 after the first bump.
     * heartbeatTask compares it between ticks to detect a silent quote feed.
     */
    private long sequenceNo = 0; // 行情数据的序列号

    /**
     * Only stores the queues and the Handler and creates empty module holders; no thread or timer
     * runs until start is called.
     */
    public PbDataLoopThread(PbDataLoopQueue hq, PbDataLoopQueue jy, PbDataLoopQueue push, PbDataLoopQueue status, Handler uiHandler) {
        hqQueue = hq;
        jyQueue = jy;
        pushQueue = push;
        statusQueue = status;
        this.uiHandler = uiHandler;

        hqModule = new PbModuleObject();
        spareModule = new PbModuleObject();
    }

    /**
     * Must run at most once per instance. Scheduling heartbeatTask or authExpiredTask a second
     * time, or after stop has cancelled their Timers, throws IllegalStateException.
     */
    public void start() {
        running = true;
        loopThreadA = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each worker blocks inside getCommand until a command arrives, so running is
                // checked again only after a take returns and its command is handled.
                while (running) {
                    PbDataCommand command = hqQueue.getCommand();

                    dispatchCommand(command);
                }
            }
        });
        loopThreadA.start();

        // The heartbeat first runs after 30 s and then every 2 s with fixed delay. The auth-expiry
        // task first runs after 2 s and uses the same 2 s period.
        heartbeatTimer.schedule(heartbeatTask, 30 * 1000, 2000);
        timeoutTimer.schedule(authExpiredTask, 2000, 2000);

        loopThreadB = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = jyQueue.getCommand();

                    dispatchCommand(command);
                }
            }
        });
        loopThreadB.start();

        loopThreadC = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = pushQueue.getCommand();

                    dispatchCommand(command);
                }
            }
        });
        loopThreadC.start();
    }

    public void stop() {
        // Once running is false, each worker leaves its loop after its current take returns and
        // that command is handled. Cancelling the two Timers discards heartbeatTask and
        // authExpiredTask.
        running = false;
        heartbeatTimer.cancel();
        timeoutTimer.cancel();
    }

    private void dispatchCommand(PbDataCommand command) {
        // A null comes from an interrupted take and is skipped. Command types other than 0 to 4
        // fall through the switch and are dropped.
        if (command == null)
            return;
        // The UI message codes are: type 0 data reply → what 1000, type 1 frame progress → 1001,
        // type 2 push → 1002, type 3 timeout → 1003, type 4 status → 1004.
        switch (command.mCommandType) {
            case 0:
                handleDataCommand(command);
                break;
            case 1:
                handleFrameCommand(command);
                break;
            case 2:
                handlePushCommand(command);
                break;
            case 3:
                handleTimeoutCommand(command);
                break;
            case 4:
                handleStatusCommand(command);
                break;
        }
    }

    // 处理数据包
    private void handleDataCommand(PbDataCommand command) {
        int moduleId = command.mModuleID;
        int functionNo = command.mFunctionNo;

        JSONObject jsonData = command.mJsonData;

        // When this is false, the UI still gets the message with all metadata but without jData,
        // because a data manager has already consumed the payload.
        boolean sendUIHandler = true;

        if (moduleId == 90000) {
            // The counter wraps at 10000 and skips 0: from 9999 it becomes 10000 % 10000 = 0 and
            // is reset to 1. A wrap therefore never produces the 0 that heartbeatTask treats as
            // "no traffic yet".
            sequenceNo++;
            sequenceNo = sequenceNo % 10000;
            if (sequenceNo == 0)
                sequenceNo = 1;
            // Function numbers 999, 2, 5 and 10 are parsed into PbHQDataManager, and other quote
            // function numbers pass their JSON on to the UI. Whatever the function number, each
            // quote reply is then also passed to PbHQStartQueryManager.
            if (999 == functionNo) {
                sendUIHandler = false;
                PbHQDataManager.getInstance().parseGlobalParamInfoData(jsonData);
            } else if (2 == functionNo) {
                sendUIHandler = false;
                PbHQDataManager.getInstance().parseStockInfoData(jsonData);
            } else if (5 == functionNo) {
                sendUIHandler = false;
                PbHQDataManager.getInstance().parseOptionInfoData(jsonData);
            } else if (10 == functionNo) {
                sendUIHandler = false;
                PbHQDataManager.getInstance().parseHQQuotationData(jsonData, functionNo);
            }

            /**
             * 处理基础数据初始化请求
             */
            PbHQStartQueryManager.getInstance().processHQStartupQuery(command);
        } else if (moduleId == 90002) {
            // A trading reply with function number 0 skips parsing but still reaches the UI with
            // its jData.
            if (functionNo != 0) {
                PbJYDataManager.getInstance().parseJYData(jsonData, functionNo, command.mErrorcode, command.mhOwner, command.mhRecv, command.mReservid);
            }
        } else if (moduleId == 90005) {//自选股
            PbSelfStockManager.getInstance().parseSelfStock(jsonData);
        }

        // The message is posted even when a manager has parsed the data, so UI listeners hear of
        // every reply. errorCode is stored as a long, and the other identifiers are stored as
        // ints.
        if (uiHandler != null) {
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", functionNo);
            bundle.putLong("errorCode", command.mErrorcode);
            bundle.putInt("isLastPack", command.mIsLastPack);
            bundle.putInt("size", command.mJsonDataSize);
            if (sendUIHandler) bundle.putSerializable("jData", jsonData);
            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);
        }
    }

    // 处理多帧进度
    private void handleFrameCommand(PbDataCommand command) {
        // Frame progress involves no parsing. For module 90000 it only bumps sequenceNo, and then
        // allFrame, currentFrame and the partial JSON are reported.
        if (90000 == command.mModuleID) {
            sequenceNo++;
            sequenceNo = sequenceNo % 10000;
            if (sequenceNo == 0)
                sequenceNo = 1;
        }
        if (uiHandler != null) {
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 1001;
            Bundle bundle = new Bundle();

            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("allFrame", command.mAllFrame);
            bundle.putInt("currentFrame", command.mCurFrame);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);

            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);
        }
    }

    // 处理推送包
    private void handlePushCommand(PbDataCommand command) {
        int moduleId = command.mModuleID;
        int functionNo = command.mFunctionNo;
        JSONObject jsonData = command.mJsonData;

        // needNotify decides whether a message is posted at all, while sendUIHandler only decides
        // whether jData goes with it.
        boolean needNotify = true;
        boolean sendUIHandler = true;
        if (moduleId == 90000) {
            sequenceNo++;
            sequenceNo = sequenceNo % 10000;
            if (sequenceNo == 0)
                sequenceNo = 1;
            // Quote pushes 10 and 16 update PbHQDataManager and still forward jData. Push 17 posts
            // only if parseMarketStatusData returns true, and never carries jData. Push 0 only
            // logs a heartbeat and posts nothing. Other function numbers post with jData.
            if (10 == functionNo ||
                    16 == functionNo) {
                sendUIHandler = true;
                needNotify = true;
                PbHQDataManager.getInstance().parseHQQuotationData(jsonData, functionNo);
            } else if (17 == functionNo) {
                sendUIHandler = false;
                needNotify = PbHQDataManager.getInstance().parseMarketStatusData(jsonData);
            } else if (0 == functionNo) {
                PbLog.d("HQPUSH", "heartbeat");
                needNotify = false;
            }
        } else if (moduleId == 90002) {
            // Trading pushes are parsed and then forwarded with jData whenever a Handler is set.
            PbJYDataManager.getInstance().parseJYPushData(jsonData, functionNo, command.mErrorcode, command.mReservid);
        }

        if (uiHandler != null && needNotify) {
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 1002;

            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("size", command.mJsonDataSize);
            if (sendUIHandler) bundle.putSerializable("jData", jsonData);

            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);
        }
    }

    // 处理超时命令
    private void handleTimeoutCommand(PbDataCommand command) {
        /**
         * 处理基础数据初始化请求超时
         */
        PbHQStartQueryManager.getInstance().processHQStartupQueryTimeout(command);
        // Startup-query timeout handling runs for every module just above; only module 90000
        // timeouts advance sequenceNo.
        if (90000 == command.mModuleID) {
            sequenceNo++;
            sequenceNo = sequenceNo % 10000;
            if (sequenceNo == 0)
                sequenceNo = 1;
        }
        // Timeout messages carry only the request identifiers and no JSON.
        if (uiHandler != null) {
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 1003;
            Bundle bundle = new Bundle();

            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);

            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);
        }
    }

    // 处理状态通知
    private void handleStatusCommand(PbDataCommand command) {
        PbLog.e("SKYTEST", "processStatusChange start");
        int moduleId = command.mModuleID;
        int status = command.mStatus;
        JSONObject jsonData = command.mJsonData;

        boolean sendUIHandler = true;
        if (90000 == command.mModuleID) {
            sequenceNo++;
            sequenceNo = sequenceNo % 10000;
            if (sequenceNo == 0)
                sequenceNo = 1;
            // Status 2 posts only metadata. Status 3 also restarts the 30 s active check. Statuses
            // 4 and 5 fetch missing market info and name tables for the listed markets. Status 1
            // tries to reconnect. Any other status is posted with jData.
            switch (status) {
                case 2: {
                    sendUIHandler = false;
                    PbLog.d("HQREconnect connecting");
                }
                break;
                case 1: {
                    // ErrID is read as a numeric string, and a value at or below -1000 marks a
                    // server-side error; no reconnect is tried then, and jData is forwarded. For
                    // example, "-1001" gives -1001 ≤ -1000, a server error, while "-5" takes the
                    // reconnect path.
                    boolean isServerError = false;
                    String errCode = jsonData.getAsString("ErrID");
                    if (errCode != null && !errCode.isEmpty()) {
                        if (PbSTD.StringToInt(errCode) <= -1000) {
                            isServerError = true;
                            jsonData.getAsString("Error");
                        }
                    }
                    if (!isServerError) {
                        // Resolves the HQ service on first need. If the lookup still fails,
                        // nothing below runs and the status is forwarded with jData.
                        if (hqModule != null && hqModule.mModuleObj == null) {
                            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                        }

                        if (hqModule.mModuleObj != null) {
                            // With a valid token the service reconnects and the UI gets no jData.
                            // With an expired token the command is queued on statusQueue, but only
                            // while that queue holds at most 2 commands, and authExpiredTask later
                            // turns it into an auth-expired message.
                            if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                                ((PbHQService) hqModule.mModuleObj).HQReConnect(-1);
                                PbLog.d("HQREconnect");
                                sendUIHandler = false;
                            } else {
                                if (statusQueue.getQueueSize() <= 2) {
                                    statusQueue.enqueue(command);
                                }
                            }
                        }
                    }
                }
                break;
                case 3: {
                    // Replaces any earlier active-check timer instead of adding a second one.
                    startActiveCheck();
                    sendUIHandler = false;
                }
                break;
                case 4: {
                    sendUIHandler = false;
                    if (jsonData != null) {
                        // Markets holds market codes whose string form is converted with
                        // PbSTD.StringToInt.
                        JSONArray msg = (JSONArray) jsonData.get("Markets");
                        if (msg != null) {
                            int size = msg.size();

                            if (hqModule != null && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                            }

                            boolean requestMarketInfo;
                            // One 6 KB buffer is allocated once and reused for the info JSON of
                            // every listed market.
                            byte[] tableBuf = new byte[6 * 1024]; // 6K
                            for (int i = 0; i < size; i++) {
                                int market = PbSTD.StringToInt(msg.get(i).toString());

                                // Only markets without stored info are fetched. len stays -1 when
                                // the HQ service is unresolved, so such markets are skipped.
                                requestMarketInfo = !PbHQDataManager.getInstance().isMarketInfoExist(market);
                                if (requestMarketInfo) {
                                    int len = -1;
                                    if (hqModule.mModuleObj != null) {
                                        len = ((PbHQService) hqModule.mModuleObj).HQGetMarketInfo(tableBuf, tableBuf.length, (short) market);
                                    }
                                    if (len > 0) {
                                        JSONObject jInfo = null;
                                        try {
                                            // A parse failure is printed and leaves jInfo null,
                                            // and that null is still passed to
                                            // parseMarketInfoData.
                                            jInfo = (JSONObject) JSONValue.parse(tableBuf);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        PbHQDataManager.getInstance().parseMarketInfoData(jInfo, market);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 5: {
                    sendUIHandler = false;
                    if (jsonData != null) {
                        JSONArray msg = (JSONArray) jsonData.get("Markets");
                        if (msg != null) {
                            int size = msg.size();

                            if (hqModule != null && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                            }
                            // Name tables here come through the binary native path rather than the
                            // JSON path in loadCodeTables.
                            loadCodeTablesFromNative(msg);
                        }
                    }
                }
                break;
            }
        } else {
            // Statuses for modules other than 90000 skip all handling above and post a 1004
            // message without jData.
            sendUIHandler = false;
        }

        PbLog.e("SKYTEST", "processStatusChange before send");
        // Whenever a Handler is set, each status command ends with a 1004 message carrying its raw
        // status code.
        if (uiHandler != null) {
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("status", command.mStatus);
            bundle.putInt("size", command.mJsonDataSize);
            if (sendUIHandler) bundle.putSerializable("jData", jsonData);

            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);

            PbLog.e("SKYTEST", "processStatusChange end send");
        }
    }

    /**
     * For each market without a name table, fetches the table as JSON into a 2 MB buffer that is
     * reused for every market, then parses it and stores it with parseCodeTableData. A failed
     * parse passes null. Markets are skipped when the fetch returns len ≤ 0 or the service is
     * unresolved. The parse time of each table and the total time are logged.
     */
    private void loadCodeTables(JSONArray msg) {
        int size = msg.size();
        long tm = System.currentTimeMillis();
        byte[] tableBuf = new byte[2 * 1024 * 1024];//2M
        for (int i = 0; i < size; i++) {
            int market = PbSTD.StringToInt(msg.get(i).toString());

            // 如果代码表不存在
            boolean requestCodeTable = !PbHQDataManager.getInstance().isNameTableExist((short) market);

            if (requestCodeTable) {
                int len = -1;
                if (hqModule.mModuleObj != null) {
                    len = ((PbHQService) hqModule.mModuleObj).HQGetNameTable(tableBuf, tableBuf.length, (short) market);
                }
                if (len > 0) {
                    PbLog.e("SKYTESTs", "jsonsmart: before parse");
                    long tm1 = System.currentTimeMillis();
                    JSONObject jNameTable = null;
                    try {
                        jNameTable = (JSONObject) JSONValue.parse(tableBuf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PbLog.e("SKYTESTs", "jsonsmart:" + (System.currentTimeMillis() - tm1));

                    PbHQDataManager.getInstance().parseCodeTableData(jNameTable, market);
                }
            }
        }
        Log.d("tmark", " get name table parse jsonString. time:" + (System.currentTimeMillis() - tm));
    }

    /**
     * Converts all the market codes first and then loads each table in list order; the elapsed
     * time of the whole pass is logged under tmark.
     */
    private void loadCodeTablesFromNative(JSONArray msg) {
        int size = msg.size();
        long tm = System.currentTimeMillis();
        int[] markets;
        markets = new int[size];
        for (int i = 0; i < size; i++) {
            markets[i] = PbSTD.StringToInt(msg.get(i).toString());
        }
        for (int i = 0; i < markets.length; i++) {
            loadNameTableFromNative(markets[i]);
        }
        Log.d("tmark", " get name table from native. time:" + (System.currentTimeMillis() - tm));
    }

    /**
     * Does nothing when the market's table already exists or the HQ service is unresolved. The
     * table is stored only when HQGetNameTableBinary returns a positive length.
     */
    private void loadNameTableFromNative(int market) {
        // 如果代码表不存在
        boolean requestCodeTable = !PbHQDataManager.getInstance().isNameTableExist((short) market);

        if (requestCodeTable && null != hqModule.mModuleObj) {
            PbNameTable table = new PbNameTable();
            int len = ((PbHQService) hqModule.mModuleObj).HQGetNameTableBinary(table, market);
            if (len > 0) {
                PbHQDataManager.getInstance().setCodeTableDataFromNative(table, market);
            }
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a fresh one is created on each call. cancel
     * and purge first stop the earlier timer's pending checks.
     */
    private void startActiveCheck() {
        if (activeCheckTimer != null) {
            activeCheckTimer.cancel();
            activeCheckTimer.purge();
        }

        activeCheckTimer = new Timer();
        // Every 30 s after an initial 30 s delay, resolves the HQ service if needed and calls
        // HQCheckActive(-1) on it.
        activeCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hqModule != null && hqModule.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                }
                if (hqModule != null && hqModule.mModuleObj != null) {
                    ((PbHQService) hqModule.mModuleObj).HQCheckActive(-1);
                }
            }
        }, 30 * 1000, 30 * 1000);
    }

    // 行情序列号在两次检查之间没有变化时，检查服务状态并决定是否重连
    Timer heartbeatTimer = new Timer();
    /**
     * Example trace: tick 1 sees sequenceNo 57 and stores it, and if tick 2 still sees 57, the
     * service is probed. lastSequence is not updated while the feed is stalled, so the probe
     * repeats on every tick until sequenceNo moves. Before any quote traffic arrives, sequenceNo
     * is 0 and nothing is probed.
     */
    TimerTask heartbeatTask = new TimerTask()
    {
        long lastSequence = 0;

        @Override
        public void run() {
            if (lastSequence == sequenceNo && lastSequence != 0) {
                if (hqModule != null && hqModule.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                }
                if (hqModule == null) {
                    return;
                }

                if (hqModule.mModuleObj != null) {
                    // An expired token means no reconnect here. A new status command for module
                    // 90000 is queued instead, with the same size cap as in handleStatusCommand.
                    if (!isServiceActive()) {//使用行情代理返回服务器在线状态，根据服务器在线状态决定是否重连
                        if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                            ((PbHQService) hqModule.mModuleObj).HQReConnect(-1);
                            PbLog.d("HQREconnect");
                        } else {
                            PbDataCommand command = new PbDataCommand(4);
                            command.mModuleID = 90000;
                            if (statusQueue.getQueueSize() <= 2) {
                                statusQueue.enqueue(command);
                            }
                        }
                    }
                }
            } else {
                lastSequence = sequenceNo;
            }
        }
    };

    Timer timeoutTimer = new Timer();
    /**
     * Blocks the timeoutTimer thread in getCommand until statusQueue has a command, then posts
     * what 2000 with a fixed JSON message and err 0. Because the schedule uses fixed delay, the
     * next take starts 2 s after each post.
     */
    TimerTask authExpiredTask = new TimerTask() {
        @Override
        public void run() {
            PbDataCommand status = statusQueue.getCommand();
            int returnType = status.mModuleID;
            int returnCode = status.mStatus;
            Message toUI = uiHandler.obtainMessage();
            toUI.what = 2000;
            Bundle bundle = new Bundle();

            JSONObject json = new JSONObject();
            json.put("data", "认证过期");
            json.put("err", 0);
            bundle.putSerializable("jData", json);
            toUI.setData(bundle);
            uiHandler.sendMessage(toUI);
        }
    };

    /**
     * 检查行情服务是否可用，HQCheckActive 返回 -17 或 -18 时视为不可用
     *
     * @return
     */
    private boolean isServiceActive() {
        // Recreates the holder if it is null and resolves the service. A service that stays
        // unresolved is reported as active.
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (hqModule.mModuleObj != null) {
            int active = ((PbHQService) hqModule.mModuleObj).HQCheckActive(-1);
            // Any other return code, including other negative values, counts as active.
            if (active == -17) {
                return false;
            } else if (active == -18) {
                return false;
            }
        }
        return true;
    }
}
