/*
 * Base activity that routes trade-module replies through a TradeDetailHandler and offers a small
 * worker pool for background jobs. onCreate installs the handler as mBaseHandler, registers the
 * activity as its listener and reads the owner, receiver and pager ids from the subclass. The
 * listener callbacks do nothing by default. Work goes out through post, postDelayed and submit,
 * and results come back through sendMsgToMainHandler. onDestroy stops the pool and clears the
 * handler's listeners and queue.
 */
package com.galrero.pbmobile.trade.personalinfo.bases;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

public abstract class PbAsyncBaseActivity extends PbBaseActivity implements OnHandlerMsgListener {

    /**
     * Three threads shared by post, postDelayed and submit. The pool is created with the instance
     * and shut down in onDestroy, after which new tasks are rejected.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler exists before the ids are read, so subclasses have a ready mBaseHandler as
        // soon as super.onCreate returns.
        TradeDetailHandler tradeDetailHandler = new TradeDetailHandler();
        tradeDetailHandler.addOnMsgListeners(this);
        mBaseHandler = tradeDetailHandler;
        mOwner = getOwner();
        mReceiver = getReceiver();
        mPagerId = getPagerId();
    }

    /**
     * These are called from onCreate, so implementations must not depend on subclass fields that
     * are set after super.onCreate.
     */
    protected abstract int getOwner();
    protected abstract int getPagerId();
    protected abstract int getReceiver();

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        // The delay sleeps on a pool thread and holds one of the three threads. An interrupt cuts
        // the wait short, but the runnable still runs.
        executor.execute(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runnable.run();
        });
    }

    public <V> Future<V> submit(Callable<V> call) {
        return executor.submit(call);
    }

    public <T> void sendMsgToMainHandler(int what, T obj) {
        if (mBaseHandler == null) {
            return;
        }
        // obtainMessage ties the message to mBaseHandler, so sendToTarget queues it on that
        // handler's looper from any thread. With no handler, the call does nothing.
        Message message = mBaseHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but refuses new ones. removeCallbacksAndMessages(null)
        // then drops every pending message, such as a queued timeout.
        executor.shutdown();
        if (mBaseHandler == null) {
            return;
        }
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeAllMsgListeners();
        }
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataAllReturn(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onDataPush(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onDataRepReturn(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle data, JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {
        return true;
    }
}
