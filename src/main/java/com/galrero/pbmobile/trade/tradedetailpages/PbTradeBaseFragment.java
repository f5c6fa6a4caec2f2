/*
 * Base for the trade detail pages. Each fragment owns a single-thread executor for background work
 * and a TradeDetailHandler for UI-thread delivery. Background tasks run through post, and results
 * come back through sendMsg as handler messages, which reach the OnHandlerMsgListener methods, all
 * no-ops here. onCreate registers the fragment with its own handler, initData fills the owner and
 * receiver ids from the subclass, visibility changes add or remove the listener, and onDestroy
 * detaches and clears the handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.View;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONObject;

public abstract class PbTradeBaseFragment<VIEWHOLDER extends BaseViewHolder> extends PbBaseFragment implements OnHandlerMsgListener {

    protected VIEWHOLDER viewHolder;
    /**
     * Created with the fragment. Tasks run one at a time in submit order, so a delayed post also
     * holds back every task queued after it.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    /**
     * 需要抛到后台运行的任务，执行完就行了
     *
     * @param runnable 可执行的任务
     */
    protected void post(Runnable runnable) {
        workerThread.execute(runnable);
    }


    /**
     * The delay is a sleep on the worker thread, not a scheduled timer. For example, post(r, 500)
     * followed by post(r2) runs r2 no earlier than 500 ms later. An interrupt is printed and the
     * task still runs.
     */
    protected void post(Runnable runnable, long delay) {
        if (workerThread == null) {
            return;
        }

        workerThread.execute(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runnable.run();
        });
    }


    /**
     * 在后台执行带返回值的任务
     *
     * @param callable 可执行Callable
     */
    protected Future post(Callable callable) {
        // The returned Future lets callers wait for or cancel the task. An exception from the
        // callable surfaces through Future.get.
        return workerThread.submit(callable);
    }

    protected ExecutorService getWorkerThread() {
        return workerThread;
    }

    @Override
    public View initView() {
        viewHolder = getViewHolder();
        return viewHolder.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerId = getPagerId();
        // Set in onCreate so the handler-dependent helpers work before initData. Subclasses may
        // swap it for a shared handler.
        TradeDetailHandler handler = new TradeDetailHandler();
        handler.addOnMsgListeners(this);
        mBaseHandler = handler;
    }

    public void sendMsg(int msgId, Object obj) {
        // Drops the message silently once onDestroy has nulled the handler.
        if (mBaseHandler == null) {
            return;
        }
        Message message = mBaseHandler.obtainMessage();
        message.what = msgId;
        message.obj = obj;
        message.sendToTarget();
    }

    public void runOnUiThread(Runnable runnable) {
        // Both overloads ignore the call when the handler is gone or the runnable is null, so work
        // posted after onDestroy is dropped.
        if (mBaseHandler != null) {
            if (runnable == null) {
                return;
            }
            mBaseHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable,long delay){
        if(mBaseHandler!=null){
            if(runnable==null) return;
            mBaseHandler.postDelayed(runnable,delay);
        }
    }

    @CallSuper
    @Override
    public void initData() {
        mOwner = getOwner();
        mReceiver = getReceiver();
    }

    @Override
    public void onDataPush(JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public void onDataRepReturn(JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public void onDataAllReturn(JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        return true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Checks isHidden after the superclass call, so the listener registration follows the
        // current visibility and hidden pages stop receiving handler callbacks.
        if (isHidden()) {
            if (mBaseHandler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
            }
        } else {
            if (mBaseHandler instanceof TradeDetailHandler) {
                ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        }
        if (mBaseHandler != null) {
            // Passing null removes every pending callback and message on this handler, so queued
            // UI updates no longer run after destroy.
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }

        try {
            // Waits at most 500 ms for the executor. An interrupt is only printed.
            workerThread.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected abstract VIEWHOLDER getViewHolder();

    protected abstract int getOwner();

    protected abstract int getReceiver();

    protected abstract int getPagerId();

}
