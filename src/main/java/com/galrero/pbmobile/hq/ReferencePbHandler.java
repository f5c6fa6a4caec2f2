/*
 * Unpacks Message objects carrying a Bundle of request fields and routes them by msg.what to
 * callback interfaces held through weak references. The weak references keep the handler from
 * holding its receiver alive, and messages are dropped once the main receiver is gone. Replies of
 * type 1001 and timeouts of type 1003 go only to the optional timeout receiver. That receiver
 * exists only when the two-argument constructor was used.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;

public class ReferencePbHandler extends PbHandler {

    WeakReference<ReferenceHandlerInterface> handlerRef;
    WeakReference<ReferenceTimeoutHandlerInterface> timeoutHandlerRef;

    public ReferencePbHandler(ReferenceHandlerInterface handler) {
        handlerRef = new WeakReference<ReferenceHandlerInterface>(handler);
    }

    public ReferencePbHandler(ReferenceHandlerInterface handler,
                              ReferenceTimeoutHandlerInterface timeoutHandlerInterface) {
        handlerRef = new WeakReference<ReferenceHandlerInterface>(handler);
        timeoutHandlerRef = new WeakReference<ReferenceTimeoutHandlerInterface>(
                timeoutHandlerInterface);
    }

    public ReferenceHandlerInterface getReference() {
        return handlerRef.get();
    }

    public ReferenceTimeoutHandlerInterface getTimeoutReference() {
        // This is null when the one-argument constructor was used, so callers get null rather than
        // an exception.
        if (this.timeoutHandlerRef == null) {
            return null;
        }
        return this.timeoutHandlerRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that preHandleMessage from PbHandler rejects stop here, before the receiver is
        // looked up.
        if (!preHandleMessage(msg)) {
            return;
        }
        ReferenceHandlerInterface handlerInterface = getReference();
        if (handlerInterface == null) {
            return; // activity is no longer valid
        }
        Bundle data = msg.getData();
        // Codes 1000 to 1004 need the bundle fields below; other codes take the default branch
        // with the raw bundle.
        if (isDataMessage(msg.what) && data == null) {
            return;
        }

        // Missing keys read as 0 from the Bundle, so a reply without an error code reports 0.
        int moduleID = data.getInt("moduleId");
        int reservID = data.getInt("reservId");
        int requestNO = data.getInt("requestNO");
        int functionNO = data.getInt("functionNO");
        Long errorNO = data.getLong("errorCode");
        JSONObject jData = (JSONObject) data.getSerializable("jData");

        switch (msg.what) {
            case 1000: // all data returned
                handlerInterface.onDataAllReturn(moduleID, requestNO, functionNO, errorNO,
                        reservID, jData);
                break;
            case 1001: // partial reply returned
                if (getTimeoutReference() != null) {
                    getTimeoutReference().onDataRepReturn(moduleID, requestNO, functionNO, errorNO,
                            reservID, jData);
                }
                break;
            case 1002: // push
                handlerInterface.onDataPush(moduleID, requestNO, functionNO, errorNO,
                        reservID, jData);
                break;
            case 1003: // timeout
                if (getTimeoutReference() != null) {
                    getTimeoutReference().onDataTimeOut(moduleID, requestNO, functionNO, errorNO,
                            reservID, jData);
                }
                break;
            case 1004: // status
                // The status key is read only for code 1004, and its value is passed in place of
                // reservId.
                int status = data.getInt("status");
                handlerInterface.onDataCurStatus(moduleID, requestNO, functionNO, errorNO, status,
                        jData);
                break;
            default:
                handlerInterface.onOtherMessage(msg.what, msg.getData());
                break;
        }
    }

    private boolean isDataMessage(int msgID) {
        if (msgID == 1000 || msgID == 1002
                || msgID == 1001 || msgID == 1003
                || msgID == 1004) {
            return true;
        }
        return false;
    }
}
