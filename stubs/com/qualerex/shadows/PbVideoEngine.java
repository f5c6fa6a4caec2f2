/*
 * Stand-in for the native engine of the Qualerex video SDK (libQualerexVideoSDK_Android and its
 * Qt/WebRTC libraries): the client side that QualerexVideoSDK, QualerexVideoMgr, QualerexQueue and
 * QualerexVideoMeeting reach through their native methods (see the Shadow* classes beside it).
 *
 * It keeps the SDK state of this process (init, server address, callbacks, login, meeting, video
 * settings), talks to the meeting server stand-in (PbVideoMeetingServer) found at the address set
 * with setServerAddr, and answers each request through the SDK's own callback interfaces. The
 * callbacks are made on the main thread after the call has returned, as the SDK answers only once
 * the server has replied (the app's receivers post them to their handlers). Local cameras are the
 * device's (android.hardware.Camera); no camera frames are captured.
 */
package com.qualerex.shadows;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;
import java.util.List;

public final class PbVideoEngine {
    private static final String TAG = "QualerexVideoSDK";

    /** Guards the engine and the meeting servers. */
    static final Object LOCK = new Object();
    /** Callbacks due, handed on by flush() outside the lock. */
    private static final ArrayList<Runnable> outbox = new ArrayList<>();

    private static final PbVideoEngine instance = new PbVideoEngine();

    private Context context;
    private boolean initDone = false;
    private boolean logOpen = false;
    private String serverAddr = "";
    private QualerexVideoMgr.QualerexVideoMgrCallback mgrCallback;
    private QualerexQueue.QualerexQueueCallback queueCallback;
    private QualerexVideoMeeting.QualerexVideoCallback meetingCallback;

    /** set while logged in */
    private PbVideoMeetingServer server;
    private String userID;
    private boolean queueReady = false;

    /** 0 when not in a meeting */
    private int meetingID = 0;
    private String myUserID = "";
    private final VideoCfg videoCfg = new VideoCfg();
    private AudioCfg audioCfg;
    private boolean speakerOut = true;
    private final ArrayList<UsrVideoId> watched = new ArrayList<>();

    private PbVideoEngine() {
    }

    public static PbVideoEngine get() {
        return instance;
    }

    /** Hands the callbacks that are due to the main thread, to be made after the caller's task. */
    static void flush() {
        while (true) {
            Runnable r;
            synchronized (LOCK) {
                if (outbox.isEmpty()) {
                    return;
                }
                r = outbox.remove(0);
            }
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private void emit(Runnable r) {
        outbox.add(r);
    }

    private void log(String text) {
        if (logOpen) {
            Log.d(TAG, text);
        }
    }

    // ---- SDK ---------------------------------------------------------------------------------

    public void registerContext(Context ctx) {
        synchronized (LOCK) {
            context = ctx == null ? null : ctx.getApplicationContext();
        }
    }

    public void unregisterContext() {
        synchronized (LOCK) {
            context = null;
        }
    }

    /** @return the position of the result in CRVIDEOSDK_ERR_DEF.values() */
    int init(SdkInitDat siDat) {
        synchronized (LOCK) {
            if (context == null) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT.ordinal();
            }
            if (siDat == null || siDat.oemID == null || siDat.oemID.isEmpty()) {
                return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_DATA.ordinal();
            }
            initDone = true;
            log("init oemID:" + siDat.oemID);
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR.ordinal();
        }
    }

    void uninit() {
        logout();
        synchronized (LOCK) {
            initDone = false;
        }
    }

    boolean isInitSuccess() {
        synchronized (LOCK) {
            return initDone;
        }
    }

    void setLogOpen(boolean open) {
        synchronized (LOCK) {
            logOpen = open;
        }
    }

    void setServerAddr(String addr) {
        synchronized (LOCK) {
            serverAddr = addr == null ? "" : addr.trim();
        }
    }

    // ---- login -------------------------------------------------------------------------------

    void setMgrCallback(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
        synchronized (LOCK) {
            mgrCallback = callback;
        }
    }

    void login(LoginDat ld, String cookie) {
        synchronized (LOCK) {
            final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
            CRVIDEOSDK_ERR_DEF err;
            PbVideoMeetingServer target = PbVideoMeetingServer.at(serverAddr);
            if (!initDone) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT;
            } else if (server != null) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR;
            } else if (serverAddr.isEmpty()) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NO_SERVERINFO;
            } else if (target == null) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP;
            } else {
                err = target.login(this, ld);
            }
            log("login " + serverAddr + ": " + err);
            if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                server = target;
                userID = ld.privAcnt;
                final String id = userID;
                emit(() -> {
                    if (cb != null) cb.loginSuccess(id, cookie);
                });
            } else {
                final CRVIDEOSDK_ERR_DEF e = err;
                emit(() -> {
                    if (cb != null) cb.loginFail(e, cookie);
                });
            }
        }
        flush();
    }

    void logout() {
        synchronized (LOCK) {
            if (server != null) {
                if (meetingID != 0) {
                    server.exitMeeting(meetingID, myUserID);
                }
                server.logout(userID);
            }
            clearLogin();
        }
        flush();
    }

    private void clearLogin() {
        server = null;
        userID = null;
        queueReady = false;
        leaveMeetingState();
    }

    /** From the server: the line to it is lost. */
    void lineOff(CRVIDEOSDK_ERR_DEF reason) {
        final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
        final QualerexVideoMeeting.QualerexVideoCallback mcb = meetingCallback;
        if (meetingID != 0 && mcb != null) {
            emit(mcb::meetingDropped);
        }
        clearLogin();
        emit(() -> {
            if (cb != null) cb.lineOff(reason);
        });
    }

    // ---- queue -------------------------------------------------------------------------------

    void setQueueCallback(QualerexQueue.QualerexQueueCallback callback) {
        synchronized (LOCK) {
            queueCallback = callback;
        }
    }

    void initQueue(String cookie) {
        synchronized (LOCK) {
            final QualerexQueue.QualerexQueueCallback cb = queueCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
            queueReady = server != null;
            emit(() -> {
                if (cb != null) cb.initQueueDatRslt(err, cookie);
            });
        }
        flush();
    }

    ArrayList<QueueInfo> getAllQueueInfo() {
        synchronized (LOCK) {
            return queueReady ? server.queueInfos() : new ArrayList<>();
        }
    }

    VideoSessionInfo getSessionInfo() {
        synchronized (LOCK) {
            return server == null ? new VideoSessionInfo() : server.sessionInfo(userID);
        }
    }

    QueuingInfo getQueuingInfo() {
        synchronized (LOCK) {
            return server == null ? new QueuingInfo() : server.queuingInfo(userID);
        }
    }

    void startQueuing(int queID, String cookie) {
        synchronized (LOCK) {
            final QualerexQueue.QualerexQueueCallback cb = queueCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : server.startQueuing(userID, queID);
            emit(() -> {
                if (cb != null) cb.startQueuingRslt(err, cookie);
            });
        }
        flush();
    }

    void stopQueuing(String cookie) {
        synchronized (LOCK) {
            final QualerexQueue.QualerexQueueCallback cb = queueCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : server.stopQueuing(userID);
            emit(() -> {
                if (cb != null) cb.stopQueuingRslt(err, cookie);
            });
        }
        flush();
    }

    /** From the server: the user's place in its queue changed. */
    void queuingInfoChanged(QueuingInfo info) {
        final QualerexQueue.QualerexQueueCallback cb = queueCallback;
        emit(() -> {
            if (cb != null) cb.queuingInfoChanged(info);
        });
    }

    // ---- calls -------------------------------------------------------------------------------

    /** From the server: an agent calls this user into a meeting. */
    void callIn(String callID, MeetInfo meetInfo, String callerID, String param) {
        final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
        emit(() -> {
            if (cb != null) cb.notifyCallIn(callID, meetInfo, callerID, param);
        });
    }

    /** From the server: the agent hung up. */
    void callHungup(String callID, String reason) {
        final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
        emit(() -> {
            if (cb != null) cb.notifyCallHungup(callID, reason);
        });
    }

    void acceptCall(String callID, String from, String remark) {
        synchronized (LOCK) {
            final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : server.acceptCall(userID, callID, from);
            emit(() -> {
                if (cb == null) return;
                if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                    cb.acceptCallSuccess(callID, remark);
                } else {
                    cb.acceptCallFail(callID, err, remark);
                }
            });
        }
        flush();
    }

    void rejectCall(String callID, String remark) {
        synchronized (LOCK) {
            final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : server.rejectCall(userID, callID);
            emit(() -> {
                if (cb == null) return;
                if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                    cb.rejectCallSuccess(callID, remark);
                } else {
                    cb.rejectCallFail(callID, err, remark);
                }
            });
        }
        flush();
    }

    void hangupCall(String callID, String remark) {
        synchronized (LOCK) {
            final QualerexVideoMgr.QualerexVideoMgrCallback cb = mgrCallback;
            final CRVIDEOSDK_ERR_DEF err = server == null
                    ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR : server.hangupCall(userID, callID);
            emit(() -> {
                if (cb == null) return;
                if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                    cb.hangupCallSuccess(callID, remark);
                } else {
                    cb.hangupCallFail(callID, err, remark);
                }
            });
        }
        flush();
    }

    // ---- meeting -----------------------------------------------------------------------------

    void setMeetingCallback(QualerexVideoMeeting.QualerexVideoCallback callback) {
        synchronized (LOCK) {
            meetingCallback = callback;
        }
    }

    void enterMeeting(int meetID, String pswd, String meetUserID) {
        synchronized (LOCK) {
            final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
            CRVIDEOSDK_ERR_DEF err;
            if (server == null) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR;
            } else {
                if (meetingID != 0) {
                    server.exitMeeting(meetingID, myUserID);
                    leaveMeetingState();
                }
                err = server.enterMeeting(this, meetID, pswd, meetUserID, localCameras(meetUserID));
            }
            if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                meetingID = meetID;
                myUserID = meetUserID;
                audioCfg = new AudioCfg();
                audioCfg._privAgc = true;
                audioCfg._privEC = true;
            }
            log("enterMeeting " + meetID + ": " + err);
            final CRVIDEOSDK_ERR_DEF e = err;
            emit(() -> {
                if (cb != null) cb.enterMeetingRslt(e);
            });
        }
        flush();
    }

    void exitMeeting() {
        synchronized (LOCK) {
            if (server != null && meetingID != 0) {
                server.exitMeeting(meetingID, myUserID);
            }
            leaveMeetingState();
        }
        flush();
    }

    private void leaveMeetingState() {
        meetingID = 0;
        myUserID = "";
        audioCfg = null;
        watched.clear();
    }

    /** The device's cameras, named after the way they face ("FRONT" or "BACK"). */
    @SuppressWarnings("deprecation")
    private List<UsrVideoInfo> localCameras(String owner) {
        ArrayList<UsrVideoInfo> list = new ArrayList<>();
        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            UsrVideoInfo video = new UsrVideoInfo();
            video.userId = owner;
            video.videoID = (short) (i + 1);
            video.videoName = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "FRONT" : "BACK";
            video.videoDevPath = String.valueOf(i);
            list.add(video);
        }
        return list;
    }

    String getMyUserID() {
        synchronized (LOCK) {
            return myUserID;
        }
    }

    VideoCfg getVideoCfg() {
        synchronized (LOCK) {
            VideoCfg copy = new VideoCfg();
            copy.minQuality = videoCfg.minQuality;
            copy.maxQuality = videoCfg.maxQuality;
            copy.whRate = videoCfg.whRate;
            copy.sizeType = videoCfg.sizeType;
            copy.fps = videoCfg.fps;
            copy.maxbps = videoCfg.maxbps;
            return copy;
        }
    }

    void setVideoCfg(VideoCfg cfg) {
        if (cfg == null) {
            return;
        }
        synchronized (LOCK) {
            videoCfg.minQuality = cfg.minQuality;
            videoCfg.maxQuality = cfg.maxQuality;
            videoCfg.whRate = cfg.whRate;
            videoCfg.sizeType = cfg.sizeType;
            videoCfg.fps = cfg.fps;
            videoCfg.maxbps = cfg.maxbps;
        }
    }

    AudioCfg getAudioCfg() {
        synchronized (LOCK) {
            if (audioCfg == null) {
                return null;
            }
            AudioCfg copy = new AudioCfg();
            copy._privAgc = audioCfg._privAgc;
            copy._privEC = audioCfg._privEC;
            return copy;
        }
    }

    void setAudioCfg(AudioCfg cfg) {
        synchronized (LOCK) {
            if (audioCfg != null && cfg != null) {
                audioCfg._privAgc = cfg._privAgc;
                audioCfg._privEC = cfg._privEC;
            }
        }
    }

    void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames) {
        AudioManager am = audioManager();
        if (am == null) {
            return;
        }
        for (AudioDeviceInfo d : am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            micNames.add(String.valueOf(d.getProductName()));
        }
        for (AudioDeviceInfo d : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            speakerNames.add(String.valueOf(d.getProductName()));
        }
    }

    private AudioManager audioManager() {
        Context ctx;
        synchronized (LOCK) {
            ctx = context;
        }
        return ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    ASTATUS getAudioStatus(String uid) {
        synchronized (LOCK) {
            return server == null || meetingID == 0 ? ASTATUS.AUNKNOWN : server.audioStatus(meetingID, uid);
        }
    }

    void setMic(String uid, boolean open) {
        synchronized (LOCK) {
            if (server != null && meetingID != 0) {
                server.setAudio(meetingID, uid, open);
            }
        }
        flush();
    }

    VSTATUS getVideoStatus(String uid) {
        synchronized (LOCK) {
            return server == null || meetingID == 0 ? VSTATUS.VUNKNOWN : server.videoStatus(meetingID, uid);
        }
    }

    void setVideo(String uid, boolean open) {
        synchronized (LOCK) {
            if (server != null && meetingID != 0 && !server.setVideo(meetingID, uid, open) && open) {
                final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
                emit(() -> {
                    if (cb != null) cb.openVideoRslt("", false);
                });
            }
        }
        flush();
    }

    ArrayList<UsrVideoInfo> getAllVideoInfo(String uid) {
        synchronized (LOCK) {
            return server == null || meetingID == 0 ? new ArrayList<>() : server.cameras(meetingID, uid);
        }
    }

    short getDefaultVideo(String uid) {
        synchronized (LOCK) {
            return server == null || meetingID == 0 ? 0 : server.defaultVideo(meetingID, uid);
        }
    }

    void setDefaultVideo(String uid, short videoID) {
        synchronized (LOCK) {
            if (server != null && meetingID != 0) {
                server.setDefaultVideo(meetingID, uid, videoID);
            }
        }
        flush();
    }

    ArrayList<UsrVideoId> getWatchableVideos() {
        synchronized (LOCK) {
            return server == null || meetingID == 0 ? new ArrayList<>() : server.watchableVideos(meetingID);
        }
    }

    void watchVideos(ArrayList<UsrVideoId> videos) {
        synchronized (LOCK) {
            watched.clear();
            if (videos != null) {
                watched.addAll(videos);
            }
        }
    }

    RawFrame getVideoImg(UsrVideoId id) {
        synchronized (LOCK) {
            if (server == null || meetingID == 0 || !watched.contains(id)) {
                return null;
            }
            RawFrame frame = server.videoFrame(meetingID, id);
            if (frame == null) {
                return null;
            }
            RawFrame copy = new RawFrame();
            copy.fmt = frame.fmt;
            copy.frmTime = frame.frmTime;
            copy.frameWidth = frame.frameWidth;
            copy.frameHeight = frame.frameHeight;
            copy.dat = frame.dat.clone();
            return copy;
        }
    }

    void setSpeakerOut(boolean out) {
        synchronized (LOCK) {
            speakerOut = out;
        }
        AudioManager am = audioManager();
        if (am != null) {
            am.setSpeakerphoneOn(out);
        }
    }

    boolean getSpeakerOut() {
        synchronized (LOCK) {
            return speakerOut;
        }
    }

    // ---- meeting notices from the server ---------------------------------------------------------

    void userEnterMeeting(String uid) {
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.userEnterMeeting(uid);
        });
    }

    void userLeftMeeting(String uid) {
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.userLeftMeeting(uid);
        });
    }

    void audioStatusChanged(String uid, ASTATUS old, ASTATUS now) {
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.audioStatusChanged(uid, old, now);
        });
    }

    void videoStatusChanged(String uid, VSTATUS old, VSTATUS now) {
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.videoStatusChanged(uid, old, now);
        });
    }

    void defVideoChanged(String uid, short videoID) {
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.defVideoChanged(uid, videoID);
        });
    }

    /** From the server: a new frame of a video; told only when this user watches it. */
    void videoData(UsrVideoId id, long frameTime) {
        if (!watched.contains(id)) {
            return;
        }
        final QualerexVideoMeeting.QualerexVideoCallback cb = meetingCallback;
        emit(() -> {
            if (cb != null) cb.notifyVideoData(id, frameTime);
        });
    }
}
