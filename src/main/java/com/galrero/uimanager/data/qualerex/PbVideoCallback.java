/*
 * Turns the video SDK's callback events into Android Messages and hands each one to every listener
 * registered here, on one Handler thread. Each implemented callback obtains a Message whose what
 * field is one of the MSG_ constants, packs its arguments into obj, arg1, arg2 or the data Bundle,
 * and sends it. The handler then loops over the registered Handler.Callback listeners, which must
 * tell events apart by what. The singleton and its listener list are shared by every caller, so a
 * screen registers through getInstance() and should unregister when done. Callbacks with empty
 * bodies send nothing.
 */
package com.galrero.uimanager.data.qualerex;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MainPage;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import java.util.ArrayList;
import java.util.LinkedList;

public class PbVideoCallback implements QualerexVideoMeeting.QualerexVideoCallback {
    /**
     * Also serves as the lock object in getInstance, so the same string both tags and guards
     * creation.
     */
    private static final String TAG = "PbVideoCallback";
    private static PbVideoCallback instance = null;
    /**
     * Listeners in registration order, which is also delivery order; registerCallback keeps out
     * duplicates. No lock guards this list, and delivery copies it at the start of each message.
     */
    private LinkedList<Handler.Callback> callbacks = new LinkedList<>();
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that runs the
     * constructor, which is the first thread to call getInstance. That thread must have a Looper
     * or construction throws, and all listener calls later run on it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every listener receives every message, and the boolean each returns is ignored.
            // The loop runs over a copy, so a listener may register or unregister from inside
            // handleMessage; the change holds from the next message on.
            for (Handler.Callback callback : new LinkedList<>(callbacks)) {
                // A listener that throws is logged and skipped, so the listeners after it still
                // get the same message.
                try {
                    callback.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Private so that getInstance is the only way to obtain the shared object and its one handler.
     */
    private PbVideoCallback() {
    }

    /**
     * Values for Message.what. Every constant in this class is distinct, so a listener can switch
     * on what; 114 sits out of numeric order within the media group.
     */
    public static final int MSG_VIDEODATA_UPDATED = 100;
    public static final int MSG_ENTERMEETING_RSLT = 101;
    public static final int MSG_MICENERGY_UPDATED = 102;
    public static final int MSG_VIDEODEV_CHANGED = 103;
    public static final int MSG_NETSTATE_CHANGED = 104;
    public static final int MSG_AUDIOSTATUS_CHANGED = 105;
    public static final int MSG_VIDEOSTATUS_CHANGED = 106;
    public static final int MSG_SYSTEM_DROPPED = 107;
    public static final int MSG_USER_ENTERMEETING = 108;
    public static final int MSG_SYSTEM_STOPED = 109;
    public static final int MSG_DEFVIDEO_CHANGED = 110;


    /**
     * Media playback events: OPENED carries total time in arg1, PAUSED carries 1 or 0 in arg1,
     * DATA carries the position in arg1, and all but OPENED carry the user id in obj.
     */
    public static final int MSG_NOTIFY_MEDIA_OPENED = 115;
    public static final int MSG_NOTIFY_MEDIA_STARTRD = 116;
    public static final int MSG_NOTIFY_MEDIA_PAUSED = 117;
    public static final int MSG_NOTIFY_MEDIA_STOPPED = 118;
    public static final int MSG_NOTIFY_MEDIA_DATA = 114;

    /**
     * Recording events put the error or state code in arg1; the file-level ones also put the file
     * name in obj.
     */
    public static final int MSG_NOTIFY_RECORD_ERR = 121;
    public static final int MSG_RECORD_STATE_CHANGED = 122;
    public static final int MSG_CANCEL_UPLOAD_RECORD_ERR = 123;
    public static final int MSG_NOTIFY_RECFILE_STATE_CHANGED = 124;
    public static final int MSG_NOTIFY_RECFILE_UPLOAD_FAIL = 125;
    public static final int MSG_NOTIFY_RECFILE_UPLOAD_PROGRESS = 126;

    public static final int MSG_NOTIFY_SCREENSHARE_DATA = 140;
    public static final int MSG_NOTIFY_SCREENSHARE_STARTRD = 141;
    public static final int MSG_NOTIFY_SCREENSHARE_STOPPED = 142;

    /**
     * Screen-mark events: ENABLE carries a Boolean, SENDDATA one ScreenMarkData, SENDALLDATA the
     * whole list, the rest nothing.
     */
    public static final int MSG_NOTIFY_SCREENMARK_STARTRD = 143;
    public static final int MSG_NOTIFY_SCREENMARK_STOPPED = 144;
    public static final int MSG_NOTIFY_SCREENMARK_ENABLE = 145;
    public static final int MSG_NOTIFY_SCREENMARK_SENDDATA = 146;
    public static final int MSG_NOTIFY_SCREENMARK_SENDALLDATA = 147;
    public static final int MSG_NOTIFY_SCREENMARK_CLEAR = 148;

    /**
     * contains() compares with equals, so registering the same listener twice leaves one entry and
     * it still receives each message once.
     */
    public void registerCallback(Handler.Callback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        try {
            callbacks.add(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because duplicates are never added, one call removes the listener completely; an absent
     * listener leaves the list unchanged.
     */
    public void unregisterCallback(Handler.Callback callback) {
        try {
            callbacks.remove(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check runs inside the lock, so two threads racing on the first call cannot each
     * build an instance with its own handler.
     */
    public static PbVideoCallback getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new PbVideoCallback();
            }
        }
        return instance;
    }

    /**
     * Empty-bodied callbacks like this one post nothing, so listeners never hear of these events.
     */
    @Override
    public void audioDevChanged() {

    }

    @Override
    public void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus) {
        // Enum statuses travel as ordinals; a listener recovers them with
        // ASTATUS.values()[msg.arg1]. A null status throws NullPointerException here, on the
        // calling thread, before anything is sent.
        Message msg = handler.obtainMessage(MSG_AUDIOSTATUS_CHANGED);
        msg.obj = userId;
        msg.arg1 = oldStatus.ordinal();
        msg.arg2 = newStatus.ordinal();
        msg.sendToTarget();
    }

    @Override
    public void defVideoChanged(String userId, short videoID) {
        Message msg = handler.obtainMessage(MSG_DEFVIDEO_CHANGED);
        // The short id widens to int and keeps its sign, so -1 arrives as -1.
        msg.arg1 = videoID;
        msg.obj = userId;
        msg.sendToTarget();
    }

    @Override
    public void endMeetingRslt(CRVIDEOSDK_ERR_DEF err) {

    }

    @Override
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
        Message msg = handler.obtainMessage(MSG_ENTERMEETING_RSLT);
        // The error enum itself goes in obj, so listeners compare it directly rather than by
        // ordinal.
        msg.obj = err;
        msg.sendToTarget();
    }

    @Override
    public void meetingDropped() {
        // Dropped and stopped meetings carry no data; only the what code distinguishes them.
        handler.sendEmptyMessage(MSG_SYSTEM_DROPPED);
    }

    @Override
    public void meetingStopped() {
        handler.sendEmptyMessage(MSG_SYSTEM_STOPED);
    }
    @Override
    public void micEnergyUpdate(String userId, int oldLevel, int newLevel) {
        Message msg = handler.obtainMessage(MSG_MICENERGY_UPDATED);
        // Old level in arg1, new level in arg2, user id in obj.
        msg.arg1 = oldLevel;
        msg.arg2 = newLevel;
        msg.obj = userId;
        msg.sendToTarget();
    }

    @Override
    public void netStateChanged(int level) {
        // The level argument is not passed on, so listeners learn only that the network state
        // changed and must query it themselves if they need the value.
        handler.sendEmptyMessage(MSG_NETSTATE_CHANGED);
    }

    @Override
    public void notifyAddBoardElement(SubPage subPage, byte[] element, String operatorID) {

    }

    @Override
    public void notifyAllAudioClose(String operatorID) {

    }

    @Override
    public void notifyBoardBkImage(SubPage subPage, String imgID, String operatorID) {

    }

    @Override
    public void notifyCloseBoard(SubPage subPage, String operatorID) {

    }

    @Override
    public void notifyCreateBoard(SubPage subPage, String title, int width, int height, String operatorID) {

    }

    @Override
    public void notifyDelBoardElement(SubPage subPage, ArrayList<ElementID> elementIDs, String operatorID) {

    }

    @Override
    public void notifyIMmsg(String fromUserID, String text, int sendTime) {

    }

    @Override
    public void notifyInitBoardElements(SubPage subPage, ArrayList<String> elements, String operatorID) {

    }

    @Override
    public void notifyInitBoards(ArrayList<SubPageInfo> boards) {

    }

    @Override
    public void notifyLockRoomFail(boolean locked) {

    }

    @Override
    public void notifyMainVideo(String userID) {

    }

    @Override
    public void notifyMouseHotSpot(SubPage subPage, int x, int y, String operatorID) {

    }

    @Override
    public void notifyNetDiskFileDeleteRslt(String fileID, Boolean success) {

    }

    @Override
    public void notifyNetDiskTransforProgress(String fileID, int percent, Boolean isUpload) {

    }

    @Override
    public void notifyPlayPosSetted(int pos) {

    }

    @Override
    public void notifyRoomStateChanged(boolean locked) {

    }

    @Override
    public void notifyScreenShareData(String userId, Rect rect, Size size) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_SCREENSHARE_DATA);
        // The rectangle goes in obj and the user id in the data Bundle under the key "userID";
        // getData() creates the Bundle when the message has none. The Size argument is not
        // forwarded.
        msg.obj = rect;
        msg.getData().putString("userID",userId);
        msg.sendToTarget();
    }

    @Override
    public void notifyScreenShareStarted() {
        handler.sendEmptyMessage(MSG_NOTIFY_SCREENSHARE_STARTRD);
    }

    @Override
    public void notifyScreenShareStopped() {
        handler.sendEmptyMessage(MSG_NOTIFY_SCREENSHARE_STOPPED);
    }

    @Override
    public void notifySwitchToPage(MainPage mainPage, SubPage subPage) {

    }

    @Override
    public void notifyVideoData(UsrVideoId usrVideoId, long frameTime) {
        Message msg = handler.obtainMessage(MSG_VIDEODATA_UPDATED);
        // Only the video id is forwarded; frameTime is dropped.
        msg.obj = usrVideoId;
        msg.sendToTarget();
    }

    @Override
    public void notifyVideoWallMode(int wallMode) {

    }

    @Override
    public void notifyScreenMarkStarted() {
        handler.sendEmptyMessage(MSG_NOTIFY_SCREENMARK_STARTRD);
    }

    @Override
    public void notifyScreenMarkStopped() {
        handler.sendEmptyMessage(MSG_NOTIFY_SCREENMARK_STOPPED);
    }

    @Override
    public void enableOtherMark(boolean enable) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_SCREENMARK_ENABLE);
        // The boolean is autoboxed, so listeners cast obj to Boolean.
        msg.obj = enable;
        msg.sendToTarget();
    }

    @Override
    public void sendMarkData(ScreenMarkData screenMarkData) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_SCREENMARK_SENDDATA);
        msg.obj = screenMarkData;
        msg.sendToTarget();
    }

    @Override
    public void sendAllMarkData(ArrayList<ScreenMarkData> data) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_SCREENMARK_SENDALLDATA);
        // The list object itself is sent, not a copy made here.
        msg.obj = data;
        msg.sendToTarget();
    }

    @Override
    public void clearAllMarks() {
        handler.sendEmptyMessage(MSG_NOTIFY_SCREENMARK_CLEAR);
    }


    @Override
    public void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF err, String cookie) {

    }

    @Override
    public void userEnterMeeting(String userId) {
        Message msg = handler.obtainMessage(MSG_USER_ENTERMEETING);
        msg.obj = userId;
        msg.sendToTarget();
    }

    /**
     * No message is sent when a user leaves; only entering produces MSG_USER_ENTERMEETING.
     */
    @Override
    public void userLeftMeeting(String userId) {

    }

    @Override
    public void videoDevChanged(String userId) {
        Message msg = handler.obtainMessage(MSG_VIDEODEV_CHANGED);
        msg.obj = userId;
        msg.sendToTarget();
    }

    @Override
    public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus) {
        Message msg = handler.obtainMessage(MSG_VIDEOSTATUS_CHANGED);
        msg.obj = userId;
        msg.arg1 = oldStatus.ordinal();
        msg.arg2 = newStatus.ordinal();
        msg.sendToTarget();
    }

    @Override
    public void openVideoRslt(String devID, boolean success) {

    }

    @Override
    public void notifyMediaOpened(int totalTime, Size size) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_MEDIA_OPENED);
        // The total time goes in arg1 and the frame Size in obj.
        msg.obj = size;
        msg.arg1 = totalTime;
        msg.sendToTarget();
    }

    @Override
    public void notifyMediaPause(String userId, boolean bPause) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_MEDIA_PAUSED);
        msg.obj = userId;
        // Pause flag encoded as arg1: 1 for paused, 0 for resumed.
        msg.arg1 = bPause?1:0;
        msg.sendToTarget();
    }

    @Override
    public void notifyMediaStart(String userId) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_MEDIA_STARTRD);
        msg.obj = userId;
        msg.sendToTarget();
    }

    @Override
    public void notifyMediaStop(String userId, MEDIA_STOP_REASON mediaStopReason) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_MEDIA_STOPPED);
        msg.obj = userId;
        // The stop reason is not forwarded; listeners see only which user's media stopped.
        msg.sendToTarget();
    }

    @Override
    public void notifyMediaData(String userId, int curPos) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_MEDIA_DATA);
        msg.obj = userId;
        // The user id goes in obj and the current position in arg1.
        msg.arg1 = curPos;
        msg.sendToTarget();
    }

    @Override
    public void recordErr(int err) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_RECORD_ERR);
        // The raw int error code is passed in arg1 without translation.
        msg.arg1 = err;
        msg.sendToTarget();

    }

    @Override
    public void recordStateChanged(int state) {
        Message msg = handler.obtainMessage(MSG_RECORD_STATE_CHANGED);
        msg.arg1 = state;
        msg.sendToTarget();
    }

    @Override
    public void cancelUploadRecordFileErr(int err) {
        Message msg = handler.obtainMessage(MSG_CANCEL_UPLOAD_RECORD_ERR);
        msg.arg1 = err;
        msg.sendToTarget();
    }

    @Override
    public void notifyRecordFileStateChanged(String fileName, RECORD_FILE_STATE state) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_RECFILE_STATE_CHANGED);
        msg.obj = fileName;
        // State passed as ordinal of RECORD_FILE_STATE, decoded with values()[arg1] by declaration
        // order.
        msg.arg1 = state.ordinal();
        msg.sendToTarget();
    }

    @Override
    public void notifyRecordFileUploadProgress(String fileName, int percent) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_RECFILE_UPLOAD_PROGRESS);
        msg.obj = fileName;
        // Percent goes in arg1 unchanged, e.g. 40 for 40 percent.
        msg.arg1 = percent;
        msg.sendToTarget();
    }

    @Override
    public void uploadRecordFileErr(String fileName, int err) {
        Message msg = handler.obtainMessage(MSG_NOTIFY_RECFILE_UPLOAD_FAIL);
        msg.obj = fileName;
        // The failed file name goes in obj and its error code in arg1, matching the layout of the
        // progress message.
        msg.arg1 = err;
        msg.sendToTarget();
    }


}
