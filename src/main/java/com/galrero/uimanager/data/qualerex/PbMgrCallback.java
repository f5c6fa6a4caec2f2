/*
 * Singleton listener for the video manager's SDK events that fans them out to every registered
 * Handler.Callback. Each forwarded event becomes a Message on an internal Handler, which hands it
 * to the callbacks in turn. Some events carry their payload in msg.obj and a Bundle, some send an
 * empty message, one only logs, and the rest do nothing. The internal Handler binds to the Looper
 * of the thread that first calls getInstance, so all callbacks run on that thread.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class PbMgrCallback implements QualerexVideoMgr.QualerexVideoMgrCallback
{
    private static final String TAG = "PbMgrCallback";
    /**
     * Registration order is dispatch order, and registerCallback refuses duplicates.
     */
    private LinkedList<Handler.Callback> callbacks = new LinkedList<>();
    private static PbMgrCallback instance = null;
    /**
     * Message codes 11 to 20 share one switch in PbQualerexManager with that class's own codes 100
     * and 101, so new codes must not reuse those values.
     */
    public static final int MSG_LOGIN_SUCCESS = 12;
    public static final int MSG_ACCEPTCALL_SUCCESS = 16;
    public static final int MSG_HANGUPCALL_SUCCESS = 17;
    public static final int MSG_LOGIN_FAIL = 13;
    public static final int MSG_LINEOFF = 11;
    public static final int MSG_NOTIFYCALL_HUNGUP = 18;
    public static final int MSG_NOTIFYCALL_IN = 20; // 有来电
    public static final int MSG_NOTIFYCALL_ACCEPTED = 19; // 对方接受了您的呼叫
    public static final int MSG_CREATEMEETING_SUCCESS = 14;
    public static final int MSG_CREATEMEETING_FAIL = 15;

    // 将SDK回调转成消息，分发给所有已注册的callback
    private Handler eventHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Iterates over a copy so a callback may register or unregister during dispatch
            // without a ConcurrentModificationException. Each call is caught on its own so a
            // throwing callback does not stop the others, and each callback's return value is
            // ignored.
            for (Handler.Callback callback : new LinkedList<>(callbacks))
            {
                try
                {
                    callback.handleMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    public void registerCallback(Handler.Callback callback)
    {
        // contains compares with equals, so registering the same callback twice keeps a single
        // entry and it receives each message once.
        if (callbacks.contains(callback))
        {
            return;
        }
        try
        {
            callbacks.add(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void unregisterCallback(Handler.Callback callback)
    {
        try
        {
            // Removing a callback that was never registered leaves the list unchanged.
            callbacks.remove(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static PbMgrCallback getInstance()
    {
        // Locks on the TAG string constant and does the null check and creation under that lock,
        // so concurrent first calls build a single instance.
        synchronized (TAG)
        {
            if (instance == null)
            {
                instance = new PbMgrCallback();
            }
        }
        return instance;
    }

    private PbMgrCallback()
    {

    }

    @Override
    public void loginFail(CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
        // 推送
        Message msg = eventHandler.obtainMessage(MSG_LOGIN_FAIL);
        // msg.obj holds the error enum and the Bundle holds the cookie; the failure is also
        // written to the log.
        Bundle data = new Bundle();
        data.putString("cookie", cookie);
        msg.setData(data);
        msg.obj = errCode;
        msg.sendToTarget();
        PbQualerexManager.logError("login failed", errCode);
    }

    @Override
    public void loginSuccess(String userID, String cookie)
    {
        // 推送
        Message msg = eventHandler.obtainMessage(MSG_LOGIN_SUCCESS);
        // The user ID goes both in msg.obj and in the Bundle, alongside the cookie.
        msg.obj = userID;
        Bundle data = new Bundle();
        data.putString("userID", userID);
        data.putString("cookie", cookie);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void acceptCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void acceptCallSuccess(String callID, String cookie)
    {
        // 推送
        Message msg = eventHandler.obtainMessage(MSG_ACCEPTCALL_SUCCESS);
        // Only the call ID is sent; PbQualerexManager handles this code the same way as a
        // confirmed queue stop.
        msg.obj = callID;
        msg.sendToTarget();
    }


    @Override
    public void callFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
        // Only logged: no message is sent, so registered callbacks are not told of a failed call.
        PbQualerexManager.logError("callFail", errCode);
    }

    @Override
    public void callSuccess(String callID, int peerClientType, String peerID, String cookie)
    {
    }

    @Override
    public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void hangupCallSuccess(String callID, String cookie)
    {
        // 推送
        eventHandler.sendEmptyMessage(MSG_HANGUPCALL_SUCCESS);
    }

    /**
     * The error code is dropped, and the MSG_LINEOFF message carries no payload.
     */
    @Override
    public void lineOff(CRVIDEOSDK_ERR_DEF errCode)
    {
        // 推送
        eventHandler.sendEmptyMessage(MSG_LINEOFF);
    }

    @Override
    public void notifyCallAccepted(String callID, MeetInfo meetInfo, String param)
    {
        // 推送
        Message msg = eventHandler.obtainMessage(MSG_NOTIFYCALL_ACCEPTED);
        // The meeting info goes in msg.obj and the call ID in the Bundle; PbQualerexManager reads
        // both to open the meeting screen.
        msg.obj = meetInfo;
        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        bundle.putString("callID", callID);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void notifyCallHungup(String callID, String reason)
    {
        // Neither the call ID nor the reason is passed on, so the message is empty.
        eventHandler.sendEmptyMessage(MSG_NOTIFYCALL_HUNGUP);
    }

    @Override
    public void notifyCallIn(String callID, MeetInfo meetInfo, String user, String param)
    {
        // 推送
        Message msg = eventHandler.obtainMessage(MSG_NOTIFYCALL_IN);
        // msg.obj carries the meeting info, and the Bundle carries the callID, callerID and param
        // keys that PbQualerexManager reads back by the same names.
        msg.obj = meetInfo;
        Bundle bundle = msg.getData();
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        bundle.putString("callID", callID);
        bundle.putString("callerID", user);
        bundle.putString("param", param);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void createMeetingFail(CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
        Message msg = eventHandler.obtainMessage(MSG_CREATEMEETING_FAIL);
        // Only the error enum is sent, in msg.obj; the cookie is dropped.
        msg.obj = errCode;
        msg.sendToTarget();
    }

    @Override
    public void createMeetingSuccess(MeetInfo meetInfo, String cookie)
    {
        Message msg = eventHandler.obtainMessage(MSG_CREATEMEETING_SUCCESS);
        // The cookie goes into the Bundle so the receiver can pass it along with the meeting info.
        msg.obj = meetInfo;
        Bundle bundle = msg.getData();
        bundle.putString("cookie", cookie);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    /**
     * The overrides from here on have empty bodies, so these SDK events reach no registered
     * callback.
     */
    @Override
    public void setDNDStatusSuccess(String cookie)
    {
    }

    @Override
    public void setDNDStatusFail(CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void getMeetingSuccess(ArrayList<MeetInfo> meetInfos, String cookie)
    {
    }

    @Override
    public void getMeetingFailed(CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void notifyCmdData(String cmd, byte[] data)
    {
    }

    @Override
    public void notifyBufferData(String callID, byte[] data)
    {
    }

    @Override
    public void sendCmdRlst(String cmd, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void sendBufferRlst(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void notifyCallRejected(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void rejectCallFail(String callID, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void rejectCallSuccess(String callID, String cookie)
    {
    }

    @Override
    public void notifyFileData(String fileName, String user, String param)
    {
    }

    @Override
    public void notifyCancelSend(String fileName)
    {
    }

    @Override
    public void cancelSendRlst(String fileName, CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {
    }

    @Override
    public void sendFileRlst(String fileName, String cookie, CRVIDEOSDK_ERR_DEF errCode, String param)
    {
    }

    @Override
    public void sendProgress(String fileName, int currentProgress, int totalProgress, String cookie)
    {
    }

    /**
     * A meeting-stop result is neither logged nor forwarded either.
     */
    @Override
    public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie)
    {

    }
}
