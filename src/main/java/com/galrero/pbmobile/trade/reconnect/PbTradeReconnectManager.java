/*
 * Keeps one process-wide reconnect worker that runs reconnection attempts for the trade connection
 * on a single background thread and reports the outcome through a caller-supplied handler.
 * startReconnectWork claims the isRunning flag, so while a run is marked active any further
 * request is dropped, and reset clears the flag to allow the next run. The task walks the
 * configured connection ids, acts only on the one currently shown, retries it, then calls
 * dispatchNetMsg with the last return code.
 */
package com.galrero.pbmobile.trade.reconnect;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PbTradeReconnectManager {

    private static PbTradeReconnectManager instance;

    public boolean isRunning = false;
    private ExecutorService executor;

    public static synchronized PbTradeReconnectManager getInstance(){

        if(instance==null){
            instance = new PbTradeReconnectManager();
        }

        return instance;
    }

    private PbTradeReconnectManager(){

        this.isRunning = false;
        this.executor = Executors.newSingleThreadExecutor();
        
    }

    /**
     * The flag check and set happen inside this synchronized method, so two callers cannot both
     * start a run.
     */
    public synchronized void startReconnectWork(final PbHandler handler, final int prevNetStatus, final int isDisconnect, final int isLastTime){

        if (!this.isRunning){
            this.isRunning = true;
        } else{
            return;
        }
        
        Runnable connectRunnable = new Runnable() {
            @Override
            public void run() {
                int nRet = 0;
                ArrayList<Integer> cidArray = PbGlobalData.getInstance().getJYCidArray();
                int currentCid = PbJYDataManager.getInstance().getCurrentCid();

                for (int i=0; i<cidArray.size(); i++)
                {
                    int targetCid = cidArray.get(i);
                    if (targetCid != currentCid) {// 注释，非当前看到的交易连接就不管他了
                        continue;
                    }

                    // isLastTime is used as the attempt count. With 3, there are up to three
                    // reconnects separated by 100 ms sleeps. With 0 or less, no attempt is made
                    // and nRet stays 0, which is then dispatched as the result.
                    for (int j=0; j<isLastTime; j++){
                        nRet = PbJYDataManager.getInstance().reconnectConnect(prevNetStatus, isDisconnect, targetCid);
                        if (nRet >= 0){
                            break;
                        }
                        else {
                            // 连接失败，等待100毫秒后继续连接
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Runs on the executor thread, so the handler is called off the UI thread.
                    // nRet is the first non-negative result or the last failure.
                    handler.dispatchNetMsg(nRet, prevNetStatus, isDisconnect, targetCid);
                }


            }
        };

        this.executor.execute(connectRunnable);

    }

    public void reset(){
        this.isRunning = false;
    }
}
