/*
 * Keeps video-session state in a lazily created singleton. Its constructor registers one
 * Handler.Callback with both SDK callback bridges and then installs those bridges in the SDK, so
 * login, logoff, meeting-entry and drop events update the login user and the entry time. The peer
 * and call id are plain holders that callers set. The queue list is searched by name to pick a
 * service queue.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;

import java.util.ArrayList;

/**
 * 视频SDK的会话状态：登录用户、对方用户、呼叫ID、队列列表与进入会议的时间。
 * Created on the main thread at start-up (PbStartupActivity), where it hands the SDK its two
 * callback bridges and registers itself first with both, so it sees each event before the
 * manager and the video screen do.
 */
public class PbVideoSDKHelper {
    private static PbVideoSDKHelper instance = null;

    private String loginUserID;
    private String peerUserId;
    private String callId;
    private long enterTime = 0;
    private final ArrayList<QueueInfo> queueInfos = new ArrayList<>();

    /**
     * Returning false reports the message as not handled, which leaves it for the callbacks
     * registered after this one.
     */
    private final Handler.Callback stateCallback = (Message msg) -> {
        switch (msg.what) {
            case PbMgrCallback.MSG_LOGIN_SUCCESS:
                loginUserID = (String) msg.obj;
                break;
            case PbMgrCallback.MSG_LINEOFF:
                loginUserID = null;
                break;
            case PbVideoCallback.MSG_ENTERMEETING_RSLT:
                // enterTime is set only on a no-error result; any error code resets it to 0.
                enterTime = msg.obj == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR ? System.currentTimeMillis() : 0;
                break;
            case PbVideoCallback.MSG_SYSTEM_DROPPED:
            case PbVideoCallback.MSG_SYSTEM_STOPED:
                enterTime = 0;
                break;
            default:
                break;
        }
        return false;
    };

    private PbVideoSDKHelper() {
        // The state callback is registered before the bridges are installed, so no SDK event can
        // arrive before the callback is in place.
        PbMgrCallback.getInstance().registerCallback(stateCallback);
        PbVideoCallback.getInstance().registerCallback(stateCallback);
        QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
        QualerexVideoMeeting.getInstance().setMeetingCallBack(PbVideoCallback.getInstance());
    }

    /**
     * Synchronized so that concurrent first calls build, and therefore register, only one
     * instance.
     */
    public static synchronized PbVideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new PbVideoSDKHelper();
        }
        return instance;
    }

    /**
     * 进入会议；以登录用户ID作为会议中的用户ID与昵称。结果经 PbVideoCallback.MSG_ENTERMEETING_RSLT 通知。
     */
    public void enterMeeting(int meetID, String password) {
        // Cleared first, so getEnterTime reads 0 until the entry result arrives.
        enterTime = 0;
        // Before a successful login the id is "", and that value is used as both the user id and
        // the nickname.
        String userID = loginUserID == null ? "" : loginUserID;
        QualerexVideoMeeting.getInstance().enterMeeting(meetID, password == null ? "" : password, userID, userID);
    }

    /** 进入会议成功的时间（毫秒）；未在会议中时为 0 */
    public long getEnterTime() {
        return enterTime;
    }

    /**
     * 本应用以客户身份登录，不是坐席（服务）端
     */
    public boolean bServer() {
        return false;
    }

    /** 队列列表，随 initQueueDatRslt 更新 */
    public ArrayList<QueueInfo> getQueueInfos() {
        // Returns the live list, not a copy, so callers see later updates and must not assume it
        // stays fixed.
        return queueInfos;
    }

    /**
     * 按机构号与营业部代码找队列：先找名为 "JGID_营业部代码" 的队列，没有再找名为 "JGID" 的队列。
     *
     * @return 找不到时为 null
     */
    public QueueInfo getQueueInfoWithJGID(String jgid, String yybCode) {
        if (TextUtils.isEmpty(jgid)) {
            return null;
        }
        // Example: jgid "12" with code "0301" tries "12_0301" first, then "12"; an empty code goes
        // straight to "12".
        if (!TextUtils.isEmpty(yybCode)) {
            QueueInfo info = findQueue(jgid + "_" + yybCode);
            if (info != null) {
                return info;
            }
        }
        return findQueue(jgid);
    }

    private QueueInfo findQueue(String name) {
        for (QueueInfo info : queueInfos) {
            // Comparing from the name side tolerates queues whose name is null.
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    public String getLoginUserID() {
        return loginUserID;
    }

    public void setLoginUserID(String loginUserID) {
        this.loginUserID = loginUserID;
    }

    public String getPeerUserId() {
        return peerUserId;
    }

    public void setPeerUserId(String peerUserId) {
        this.peerUserId = peerUserId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
}
