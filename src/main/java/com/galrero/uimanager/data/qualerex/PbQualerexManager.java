/*
 * Drives the video SDK for a customer. It logs in from JSON parameters, joins a queue after login,
 * accepts incoming calls while queued and opens the meeting screen. Each step is reported to a UI
 * Handler as a what-1000 message whose Bundle carries functionNO and an error code. SDK manager
 * events reach mCallback through PbMgrCallback, and most queue results are posted onto
 * queueHandler, so queue state and the one-second position refresh run on that handler's thread.
 * setUIHandler must come first, because reports are dropped while mUIHandler is null; logout
 * undoes the registrations.
 */
package com.galrero.uimanager.data.qualerex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 云屏视频SDK的登录、排队与呼叫管理，结果通过UI handler回传给调用者
 */
public class PbQualerexManager implements QualerexQueue.QualerexQueueCallback {
    private static PbQualerexManager instance = null;
    /**
     * Null until setUIHandler is called; sendMessageToUI and PbErrPackage.sendErrPack both drop
     * messages while it is null.
     */
    public Handler mUIHandler;
    /**
     * setOrientation dereferences it directly, and UI commands for the meeting screen are built
     * with it, so it must be set before those run.
     */
    public Activity mActivity;
    private static final String TAG = "PbQualerexManager";
    /**
     * QualerexLogin fills yybCode, phone, idCard and userName. yybCode later picks the queue, and
     * idCard and userName are sent with an accepted call in onCallIn.
     */
    private String yybCode = "";
    private String phone = "";

    /**
     * Set only when a queue refresh is scheduled and cleared only on MSG_STOP_QUEUING or
     * MSG_ACCEPTCALL_SUCCESS; onCallIn rejects calls while it is false.
     */
    private boolean isQueuing = false;

    /**
     * Private codes posted on queueHandler; they run through the same mCallback switch as
     * PbMgrCallback's codes.
     */
    private static final int MSG_UPDATE_QUEUING = 101;
    private static final int MSG_STOP_QUEUING = 100;

    private String idCard = "";
    private String userName = "";

    private PbQualerexManager() {

    }


    /**
     * @return PbQualerexManager 单例
     */
    public static synchronized PbQualerexManager getInstance() {
        if (instance == null) {
            instance = new PbQualerexManager();
        }
        return instance;
    }

    /**
     * 设置UI消息handler及当前Activity
     *
     * @param uiHandler 所有消息由此入口提交给调用者
     */
    public void setUIHandler(Handler uiHandler, Activity pActivity) {
        mUIHandler = uiHandler;
        mActivity = pActivity;
    }

    /**
     * A null code logs as an empty name and the value 0; nothing is sent to the UI.
     */
    public static void logError(String src, CRVIDEOSDK_ERR_DEF errCode) {
        String errCodeString = "";
        int errCodeValue = 0;
        if (errCode != null) {
            errCodeString = errCode.name();
            errCodeValue = errCode.value();
        }
        PbLog.d(TAG, "qualerex error" + src + ":" + errCodeString + ", " + errCodeValue);
    }

    private void initQueueAfterLogin() {
        // The queue callback is set before initQueue so that the initQueueDatRslt result lands in
        // this object.
        QualerexQueue.getInstance().setQueueCallback(this);
        QualerexQueue.getInstance().initQueue("");
        String userID = PbVideoSDKHelper.getInstance().getLoginUserID();
        // Without a logged-in user ID, the UI gets ON_ERROR with errorCode -1 and empty queue
        // fields, the same keys a queue update uses. initQueue has already been called at this
        // point.
        if (TextUtils.isEmpty(userID)) {
            Message msg = new Message();
            msg.what = 1000;
            Bundle data = new Bundle();
            data.putString("functionNO", PbErrPackage.ON_ERROR);
            data.putString("errorCode", "-1");
            data.putString("queID", "");
            data.putString("position", "");
            data.putString("queuingTime", "");
            msg.setData(data);

            sendMessageToUI(msg);
        }
    }

    private void startQueuing2(QueueInfo queueInfo) {
        if (queueInfo != null) {
            // The cookie is null, and the outcome arrives later in startQueuingRslt.
            QualerexQueue.getInstance().startQueuing(queueInfo.queID, null);
        } else {
            // No matching queue was found, so this sends the same ON_ERROR -1 message as
            // initQueueAfterLogin.
            Message msg = new Message();
            msg.what = 1000;
            Bundle data = new Bundle();
            data.putString("functionNO", PbErrPackage.ON_ERROR);
            data.putString("errorCode", "-1");
            data.putString("queID", "");
            data.putString("position", "");
            data.putString("queuingTime", "");
            msg.setData(data);

            sendMessageToUI(msg);
        }

    }

    /**
     * 发消息到UI线程
     *
     * @param msgItem 待发的消息
     */
    public void sendMessageToUI(Message msgItem) {
        if (mUIHandler != null && msgItem != null) {
            // The incoming message belongs to another Handler and is recycled after dispatch. Its
            // fields are therefore copied into a fresh message from mUIHandler instead of
            // resending the original.
            Message msg = mUIHandler.obtainMessage();
            msg.copyFrom(msgItem);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * One switch serves two sources: PbMgrCallback's event messages (registered in QualerexLogin)
     * and queueHandler's own MSG_UPDATE_QUEUING and MSG_STOP_QUEUING. Returning false lets a
     * Handler built on this callback run its own handleMessage too, and PbMgrCallback ignores the
     * result.
     */
    public Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PbLog.d("qualerex", "qualerex handleMessage: " + msg.what);
            switch (msg.what) {
                case PbMgrCallback.MSG_LOGIN_SUCCESS: {
                    // After login, the UI first gets ON_CONNECT with errorCode 0, and only then
                    // does queue setup start.
                    msg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_CONNECT);
                    data.putString("errorCode", "0");
                    msg.setData(data);

                    sendMessageToUI(msg);
                    initQueueAfterLogin();
                    PbLog.d(TAG, "qualerex login successful");
                }
                break;
                case PbMgrCallback.MSG_LOGIN_FAIL: {
                    CRVIDEOSDK_ERR_DEF errCode = (CRVIDEOSDK_ERR_DEF) msg.obj;
                    PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
                    PbLog.d(TAG, "qualerex login fail: " + errCode.name() + ", " + errCode.value());
                    // For a login-state error the SDK session is logged out directly, while this
                    // class's callback registration stays in place.
                    if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR) {
                        QualerexVideoMgr.getInstance().logout();
                    }

                }
                break;
                case PbMgrCallback.MSG_CREATEMEETING_FAIL: {
                    CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.values()[msg.arg1];
                    String meetID = (String) msg.obj;
                    // Clearing the pending caller means a later meeting-created event places no
                    // call.
                    resetPendingCall(errCode, meetID);
                    PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
                    PbQualerexManager.logError("MSG_CREATEMEETING_FAIL", errCode);
                }
                break;
                case PbMgrCallback.MSG_CREATEMEETING_SUCCESS: {
                    MeetInfo meetInfo = (MeetInfo) msg.obj;
                    String cookie = msg.getData().getString("cookie");
                    // The new meeting is used to call the waiting peer, if one is pending.
                    callPendingCaller(meetInfo, cookie);
                }
                break;
                case PbMgrCallback.MSG_LINEOFF: {
                    // On MSG_LINEOFF the one-second refresh stops and the UI gets ON_CLOSE with
                    // errorCode -1; isQueuing keeps its value.
                    queueHandler.removeMessages(MSG_UPDATE_QUEUING);
                    msg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_CLOSE);
                    data.putString("errorCode", "-1");
                    msg.setData(data);

                    sendMessageToUI(msg);
                    PbQualerexManager.logError("MSG_CREATEMEETING_FAIL", null);
                }
                break;
                case PbMgrCallback.MSG_NOTIFYCALL_ACCEPTED: {
                    String callID = (String) msg.getData().getString("callID");
                    MeetInfo meetInfo = (MeetInfo) msg.obj;

                    // The other side accepted the call, so the call ID is recorded and the meeting
                    // screen opens with the meeting's ID and password.
                    startMeetingActivity(callID, meetInfo);
                }
                break;
                case PbMgrCallback.MSG_NOTIFYCALL_IN: {
                    String callID = (String) msg.getData().getString("callID");
                    String callerID = (String) msg.getData().getString("callerID");
                    String param = (String) msg.getData().getString("param");
                    MeetInfo meetInfo = (MeetInfo) msg.obj;

                    onCallIn(callID, meetInfo, callerID, param);
                }
                break;
                case MSG_UPDATE_QUEUING: {
                    // 排队位置及已等待时长告知页面
                    QueuingInfo queuingInfo = (QueuingInfo) msg.obj;
                    // The UI Bundle uses the same keys as the error messages, with errorCode 0.
                    // The loop ends when MSG_UPDATE_QUEUING is removed (line off, logout,
                    // stopQueuing, a stop or accept) or when the helper reports server mode.
                    Message uiMsg = new Message();
                    uiMsg.what = 1000;
                    Bundle data = new Bundle();
                    data.putString("functionNO", PbErrPackage.ON_CONNECT);
                    data.putString("errorCode", "0");
                    data.putString("queID", String.valueOf(queuingInfo.queID));
                    data.putString("position", String.valueOf(queuingInfo.position));
                    data.putString("queuingTime", String.valueOf(queuingInfo.queuingTime));
                    uiMsg.setData(data);

                    sendMessageToUI(uiMsg);
                    // 排队中，一秒后再报下一次
                    updateQueuingDialog(queuingInfo);
                }
                break;
                case MSG_STOP_QUEUING:
                case PbMgrCallback.MSG_ACCEPTCALL_SUCCESS: {
                    // A confirmed queue stop and a successful call accept both end queuing: the
                    // refresh stops and later incoming calls are rejected.
                    isQueuing = false;
                    queueHandler.removeMessages(MSG_UPDATE_QUEUING);
                }
                break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Declared after mCallback so that field is already set when this Handler is built; it binds
     * to the Looper of the thread that creates the singleton.
     */
    private Handler queueHandler = new Handler(mCallback);

    /**
     * 使用JSON登录参数登录云屏视频sdk
     *
     * @param loginParam 包含yyb、phone、idcard、name的JSON串
     * @return 登录失败返回非0的错误码否则返回0
     */
    public int QualerexLogin(String loginParam) {
        PbLog.d(TAG, "QualerexLogin: called");
        // Returns -1 for empty or unparsable JSON, -2 when no server address is configured, -3 for
        // empty user data, and 0 once the SDK login has started. The real outcome arrives later as
        // MSG_LOGIN_SUCCESS or MSG_LOGIN_FAIL.
        if (TextUtils.isEmpty(loginParam)) {
            PbLog.d(TAG, "qualerex login: param error");
            return -1;
        }
        String userID = PbVideoSDKHelper.getInstance().getLoginUserID();
        PbLog.d(TAG, "qualerex login: userid: " + userID);
        // An existing login is ended first, which also unregisters mCallback before it is
        // registered again below.
        if (!TextUtils.isEmpty(userID)) {
            logout();
        }
        try {
            // JSON that is not an object makes the cast throw, which returns -1. If parse yields
            // null, the four fields keep their earlier values.
            JSONObject param = (JSONObject) JSONValue.parse(loginParam);
            if (param != null) {
                yybCode = param.getAsString("yyb");
                phone = param.getAsString("phone");
                idCard = param.getAsString("idcard");
                userName = param.getAsString("name");
            }
        } catch (Exception ex) {
            return -1;
        }
        String server = PbGlobalData.getInstance().getQualeRexServer();
        PbLog.d(TAG, "server: " + server);
        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // Example: phone "p", name "n" and an empty idcard give "p|n|", which is then used as both
        // the nickname and the private account.
        String userData = phone + "|" + userName + "|" + idCard;
        if (TextUtils.isEmpty(server)) {
            return -2;
        }
        if (TextUtils.isEmpty(userData)) {
            return -3;
        }

        // Registered before login starts so that the login result message reaches this object.
        PbMgrCallback.getInstance().registerCallback(mCallback);
        QualerexVideoSDK.getInstance().setServerAddr(server);
        LoginDat loginDat = new LoginDat();
        loginDat.nickName = userData;
        loginDat.privAcnt = userData;
        loginDat.authAcnt = PbGlobalData.getInstance().getCloudUser();
        // The configured password is passed through PbMD5Util.MD5 before being handed to the SDK.
        loginDat.authPswd = PbMD5Util.MD5(PbGlobalData.getInstance().getCloudMM());
        QualerexVideoMgr.getInstance().login(loginDat, "user");
        PbLog.d(TAG, "qualerex login begins");
        return 0;
    }

    /**
     * 注销当前已经登录的用户
     */
    public void logout() {
        // Clears the helper's peer, call and login IDs, so a later QualerexLogin sees no user and
        // skips its own logout.
        QualerexVideoMgr.getInstance().logout();
        // Stops the pending queue refresh so no stale position reaches the UI after logout.
        queueHandler.removeMessages(MSG_UPDATE_QUEUING);
        PbVideoSDKHelper.getInstance().setPeerUserId(null);
        PbVideoSDKHelper.getInstance().setCallId(null);
        PbVideoSDKHelper.getInstance().setLoginUserID(null);

        // With both registrations undone, later SDK and queue events no longer reach this object.
        PbMgrCallback.getInstance().unregisterCallback(mCallback);
        QualerexQueue.getInstance().setQueueCallback(null);
    }

    /**
     * Holds a call that waits for a meeting: callPendingCaller places it when
     * MSG_CREATEMEETING_SUCCESS arrives, and resetPendingCall clears it.
     */
    private UserInfo pendingCaller = null;
    private boolean hasPendingCall = false;

    private void callPendingCaller(MeetInfo meetInfo, String cookie) {
        if (hasPendingCall && pendingCaller != null) {
            // The pending user is called into the new meeting with its own param, and the peer ID
            // is stored in PbVideoSDKHelper.
            QualerexVideoMgr.getInstance().call(pendingCaller.usrID, meetInfo, pendingCaller.param, "PbQualerexManager");
            PbVideoSDKHelper.getInstance().setPeerUserId(pendingCaller.usrID);
        }
    }

    private void startMeetingActivity(String callId, MeetInfo meetInfo) {
        PbVideoSDKHelper.getInstance().setCallId(callId);
        Intent intent = new Intent();
        // Uses the same meetID and password extras and the same UI command 805010 as onCallIn.
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);
        PbUICommand cmd = new PbUICommand(805010, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    private void onCallIn(String callID, MeetInfo meetInfo, String callerId, String param) {
        PbLog.d("qualerex", "onCallIn: ");
        // Calls that arrive while not queued are rejected at once and open no screen.
        if (!isQueuing) {
            PbLog.d(TAG, "onCallIn but not queuing");
            QualerexVideoMgr.getInstance().rejectCall(callID);
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        // The accept carries idcard and name as JSON, for example idcard "" and name "n" for a
        // user without an ID card. If serialising fails, an empty string is sent.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("idcard", idCard);
        jsonObject.put("name", userName);
        String merchantParam = "";
        try {
            merchantParam = jsonObject.toJSONString();
        } catch (Exception ex) {
            merchantParam = "";
        }
        QualerexVideoMgr.getInstance().acceptCall(callID, meetInfo, merchantParam);

        // The call and peer IDs are stored before the meeting screen opens.
        PbVideoSDKHelper.getInstance().setCallId(callID);
        PbVideoSDKHelper.getInstance().setPeerUserId(callerId);

        Intent intent = new Intent();
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", meetInfo.pswd);
        PbLog.d("qualerex", "onCallIn: start video activity ");

        PbUICommand cmd = new PbUICommand(805010, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    private void resetPendingCall(CRVIDEOSDK_ERR_DEF errCode, String meetID) {
        // Clears the pending call and reports the error; a NOERR code reports nothing.
        hasPendingCall = false;
        pendingCaller = null;
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void autoAssignUser(UserInfo userInfo) {

    }

    /**
     * This and the other assignment and service results only forward failures to the UI as
     * ON_ERROR, because sendErrPack filters out success codes.
     */
    @Override
    public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, UserInfo userInfo, String cookie) {
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void cancelAssignUser(int nCancelReason, String cookie) {

    }

    @Override
    public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        // The queue data work is posted to queueHandler's thread, while the error report below is
        // sent at once, possibly before this work runs.
        queueHandler.post(() -> {
            ArrayList<QueueInfo> arrQueueInfo = QualerexQueue.getInstance().getAllQueueInfo();
            //add queueInfos
            PbVideoSDKHelper.getInstance().getQueueInfos().clear();
            // The shared queue list is cleared first, so an empty result leaves it empty rather
            // than stale.
            if (arrQueueInfo.size() > 0) {
                PbVideoSDKHelper.getInstance().getQueueInfos().addAll(arrQueueInfo);
            }
            //sessionInfo
            VideoSessionInfo sessionInfo = QualerexQueue.getInstance().getSessionInfo();
            // A session with a meeting ID above 0 and a call ID counts as an ongoing call, and its
            // call and peer IDs are restored.
            if (sessionInfo != null && sessionInfo.meetingID > 0 && !TextUtils.isEmpty(sessionInfo.callID)) {
                PbVideoSDKHelper.getInstance().setCallId(sessionInfo.callID);
                PbVideoSDKHelper.getInstance().setPeerUserId(sessionInfo.peerID);
            }
            //根据queuingInfo更新排队的position、queuingTime，未在排队则开始排队
            QueuingInfo queuingInfo = QualerexQueue.getInstance().getQueuingInfo();
            // If already queued (queID above 0), the one-second refresh resumes. Otherwise it
            // joins the queue matching JGID and yybCode, or reports ON_ERROR -1 if none matches.
            if (queuingInfo != null && queuingInfo.queID > 0) {
                updateQueuingDialog(queuingInfo);
            } else {

                QueueInfo queueInfo = PbVideoSDKHelper.getInstance().getQueueInfoWithJGID(PbGlobalData.getInstance().getJGID(), yybCode);
                startQueuing2(queueInfo);
            }
        });
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void queueStatusChanged(QueueStatus queueStatus) {

    }

    @Override
    public void queuingInfoChanged(QueuingInfo queuingInfo) {
        // Each SDK update replaces the scheduled tick with one that carries the new position.
        queueHandler.post(() -> {
            updateQueuingDialog(queuingInfo);
        });
    }

    @Override
    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        queueHandler.post(() -> {
            // On success the current queue state starts the refresh; otherwise the error goes to
            // the UI.
            if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                QueuingInfo queuingInfo = QualerexQueue.getInstance().getQueuingInfo();
                updateQueuingDialog(queuingInfo);
            } else {
                PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
            }
        });
    }

    @Override
    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        // Success clears isQueuing through MSG_STOP_QUEUING on queueHandler's thread. A failure is
        // reported, and the queuing state is left unchanged.
        if (errCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            queueHandler.sendEmptyMessage(MSG_STOP_QUEUING);
        }
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void startServiceRslt(int nQueID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    @Override
    public void stopServiceRslt(int nQueID, CRVIDEOSDK_ERR_DEF errCode, String cookie) {
        PbErrPackage.sendErrPack(PbErrPackage.ON_ERROR, errCode, mUIHandler);
    }

    public void stopQueuing(String param) {
        String jsonStr = param;
        // A null parameter is sent as an empty string.
        if (jsonStr == null) {
            jsonStr = "";
        }
        String userID = PbVideoSDKHelper.getInstance().getLoginUserID();
        // Runs only with a logged-in user: the refresh stops at once, but isQueuing stays true
        // until stopQueuingRslt confirms the stop.
        if (!TextUtils.isEmpty(userID)) {
            queueHandler.removeMessages(MSG_UPDATE_QUEUING);
            QualerexQueue.getInstance().stopQueuing(jsonStr);
        }
    }

    /**
     * 设置界面当前横竖屏方向
     *
     * @param orientation 1是横屏，其他是竖屏
     */
    public void setOrientation(int orientation) {
        // Example: 1 gives landscape, while 0, 2 or any other value gives portrait.
        if (orientation == 1) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateQueuingDialog(QueuingInfo queList) {
        // Nothing is scheduled when the helper reports server mode or when the info is null.
        if (!PbVideoSDKHelper.getInstance().bServer()) {
            if (queList == null) {
                return;
            }
            PbLog.d(TAG, "updateQueuingDialog position:" + queList.position + "  queuingTime:" + queList.queuingTime);
            isQueuing = true;
            // Removing first keeps at most one tick pending, so overlapping SDK updates do not
            // speed up the count.
            this.queueHandler.removeMessages(MSG_UPDATE_QUEUING);
            Message msg = this.queueHandler.obtainMessage(MSG_UPDATE_QUEUING);
            // The same object is advanced by one second before it is shown, matching the delay.
            // For example, queuingTime 5 shows 6 after a second, then 7.
            queList.queuingTime++;
            msg.obj = queList;
            msg.arg1 = 0;
            this.queueHandler.sendMessageDelayed(msg, 1000);
        }
    }
}
