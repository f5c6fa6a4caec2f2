/*
 * Dispatches incoming trade messages to an ordered list of OnHandlerMsgListener callbacks.
 * handleMessage unpacks request fields and the JSON payload from the message Bundle, then drops
 * module 90002 messages whose reservId differs from PbJYDataManager's current cid. Every listener
 * may then veto the message through onPreProcessMsg; otherwise msg.what routes it to one callback
 * on each listener, in list order. The positional add and remove methods clamp out-of-range
 * positions instead of throwing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 交易信息处理器
 */

public class TradeDetailHandler extends PbHandler {
    /**
     * List order is dispatch order; duplicates are kept, and null entries are skipped at dispatch.
     */
    private final List<OnHandlerMsgListener> listeners = new LinkedList<>();

    /**
     * 添加{@link OnHandlerMsgListener}监听器
     *
     * @param listeners 监听器
     */
    public void addOnMsgListeners(OnHandlerMsgListener... listeners) {
        if (PbTradeDetailUtils.isListEmpty(listeners)) return;
        // Appends in argument order without a duplicate check, so a listener added twice is called
        // twice.
        Collections.addAll(this.listeners, listeners);
    }

    /**
     * 在指定位置添加{@link OnHandlerMsgListener}监听器
     *
     * @param listener 监听器
     * @param index    监听器在监听器集合中的位置
     */
    public void addOnMsgListeners(OnHandlerMsgListener listener, int index) {
        if (PbTradeDetailUtils.isListEmpty(listeners)) {
            listeners.add(listener);
            return;
        }
        // Out-of-range indexes are clamped: with three listeners, index 7 appends at the end and
        // -2 inserts at the front.
        if (index < 0) {
            listeners.add(0, listener);
        } else if (index > listeners.size() - 1) {
            listeners.add(listener);
        } else {
            listeners.add(index, listener);
        }
    }

    /**
     * 移除指定位置的监听器
     *
     * @param position 位置
     */
    public void removeMsgListeners(int position) {
        if (PbTradeDetailUtils.isListEmpty(listeners)) return;
        // Removes exactly one listener whenever the list is non-empty: a position past the end
        // removes the last, and a negative one removes the first.
        if (position > listeners.size() - 1) {
            listeners.remove(listeners.size() - 1);
        } else if (position < 0) {
            listeners.remove(0);
        } else {
            listeners.remove(position);
        }
    }

    /**
     * 移除指定的监听器
     *
     * @param listeners 监听器
     */
    public void removeMsgListeners(OnHandlerMsgListener... listeners) {
        if (PbTradeDetailUtils.isListEmpty(listeners)) {
            return;
        }
        for (OnHandlerMsgListener listener : listeners) {
            // Each argument removes only its first occurrence.
            this.listeners.remove(listener);
        }
    }

    /**
     * 移除所有消息回调
     */
    public void removeAllMsgListeners() {
        if (PbTradeDetailUtils.isListEmpty(listeners)) return;
        listeners.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bd = msg.getData();
        if (bd == null) return;
        // preHandleMessage, inherited from PbHandler, can stop the message before any field is
        // read.
        if (!preHandleMessage(msg)) return;

        // Missing keys read as 0.
        int requestNO = bd.getInt("requestNO");
        int moduleID = bd.getInt("moduleId");
        int reservID = bd.getInt("reservId");
        int functionNO = bd.getInt("functionNO");
        int size = bd.getInt("size");
        JSONObject jData = (JSONObject) bd.getSerializable("jData");
        // The error code defaults to "0" when there is no payload; otherwise field "1" of the
        // payload is parsed.
        String strErrCode = "0";

        if (null != jData) {
            strErrCode = jData.getAsString("1");
        }
        int dwErrCode = PbSTD.StringToInt(strErrCode);

        if (moduleID == 90002) {
            // For this module, messages go on only when reservId equals the current cid.
            if (reservID != PbJYDataManager.getInstance().getCurrentCid()) return;
        }

        // A single false from any listener aborts the whole message, so later listeners are not
        // asked and no callback runs. Callbacks must not add or remove listeners, because the
        // for-each iterator over the LinkedList would throw ConcurrentModificationException.
        for (OnHandlerMsgListener listener : listeners) {
            if (listener == null) continue;
            if (!listener.onPreProcessMsg(jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode)) {
                return;
            }
        }

        // Codes 1000 to 1004 each map to one callback, and 1004 also passes the raw Bundle; any
        // other what goes to onOtherMsgReceived.
        switch (msg.what) {
            case 1000:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onDataAllReturn(jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
            case 1001:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onDataRepReturn(jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
            case 1002:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onDataPush(jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
            case 1003:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onDataTimeOut(jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
            case 1004:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onModuleCurrentStatus(bd, jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
            default:
                for (OnHandlerMsgListener listener : listeners) {
                    if (listener == null) continue;
                    listener.onOtherMsgReceived(msg, jData, moduleID, reservID, functionNO, size, requestNO, dwErrCode);
                }
                break;
        }
    }
}
