package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import net.minidev.json.JSONObject;

/**
 * Receiver of the module messages that TradeDetailHandler dispatches. The int arguments are, in
 * order: moduleId, reservId, functionNO, size, requestNO and the error code read from jData.
 */
public interface OnHandlerMsgListener {

    /**
     * Called for every message before the other callbacks.
     *
     * @return false to stop dispatching the message to any listener
     */
    boolean onPreProcessMsg(@Nullable JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** A complete answer (message 1000). */
    void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** One part of an answer (message 1001). */
    void onDataRepReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** Data the server pushed (message 1002). */
    void onDataPush(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** A request timed out (message 1003). */
    void onDataTimeOut(@Nullable JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** A module reports its status (message 1004). */
    void onModuleCurrentStatus(Bundle bundle, JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);

    /** Any other message. */
    void onOtherMsgReceived(Message msg, JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode);
}
