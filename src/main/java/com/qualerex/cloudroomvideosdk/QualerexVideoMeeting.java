/*
 * Gives one shared object whose native methods run a video meeting. The caller registers a
 * QualerexVideoCallback, enters a meeting and waits for enterMeetingRslt, then works with
 * microphones, cameras, speaker output and video frames. Viewing video follows a set order:
 * getWatchableVideos lists what can be watched, watchVideos picks from that list, notifyVideoData
 * announces each new frame, and getVideoImg fetches the frame. Apart from getInstance, every
 * method is native; the Java side declares the calls and the callback shape.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ElementID;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MainPage;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import java.util.ArrayList;

/**
 * 会议：进入/退出会议，麦克风、摄像头、观看视频与取帧；会议中的结果和通知经 QualerexVideoCallback 返回。
 */
public class QualerexVideoMeeting {
    /**
     * Also the lock object for getInstance, so every caller synchronizes on this same string.
     */
    private static String TAG = "QualerexVideoMeeting";
    private static QualerexVideoMeeting mInstance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private QualerexVideoMeeting() {
    }

    /**
     * The null check runs under the lock, so threads calling at the same time share one instance,
     * and later calls return the stored one.
     */
    public static QualerexVideoMeeting getInstance() {
        synchronized (TAG) {
            if (mInstance == null)
                mInstance = new QualerexVideoMeeting();
        }
        return mInstance;
    }

    /**
     * Meeting results and notices. They arrive on the SDK's own thread.
     */
    public interface QualerexVideoCallback {
        void audioDevChanged();
        void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus);
        /**
         * Carries the user's new default camera as the same short id that getDefaultVideo and
         * setDefaultVideo use.
         */
        void defVideoChanged(String userId, short videoID);
        void endMeetingRslt(CRVIDEOSDK_ERR_DEF err);
        /** enterMeeting 的结果 */
        void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err);
        void meetingDropped();
        void meetingStopped();
        void micEnergyUpdate(String userId, int oldLevel, int newLevel);
        void netStateChanged(int level);
        void notifyAddBoardElement(SubPage page, byte[] element, String operatorID);
        void notifyAllAudioClose(String operatorID);
        void notifyBoardBkImage(SubPage page, String imgID, String operatorID);
        void notifyCloseBoard(SubPage page, String operatorID);
        void notifyCreateBoard(SubPage page, String title, int width, int height, String operatorID);
        /**
         * Board notices name the sub-page they apply to and the user who made the change.
         */
        void notifyDelBoardElement(SubPage page, ArrayList<ElementID> elementIDs, String operatorID);
        void notifyIMmsg(String fromUserID, String text, int sendTime);
        void notifyInitBoardElements(SubPage page, ArrayList<String> elements, String operatorID);
        void notifyInitBoards(ArrayList<SubPageInfo> boards);
        void notifyLockRoomFail(boolean locked);
        void notifyMainVideo(String userID);
        void notifyMouseHotSpot(SubPage page, int x, int y, String operatorID);
        void notifyNetDiskFileDeleteRslt(String fileID, Boolean success);
        void notifyNetDiskTransforProgress(String fileID, int percent, Boolean isUpload);
        void notifyPlayPosSetted(int pos);
        void notifyRoomStateChanged(boolean locked);
        void notifyScreenShareData(String userId, Rect changedRect, Size frameSize);
        void notifyScreenShareStarted();
        void notifyScreenShareStopped();
        void notifySwitchToPage(MainPage mainPage, SubPage subPage);
        /** 有新的视频帧，用 getVideoImg 取 */
        void notifyVideoData(UsrVideoId usrVideoId, long frameTime);
        void notifyVideoWallMode(int wallMode);
        void notifyScreenMarkStarted();
        void notifyScreenMarkStopped();
        void enableOtherMark(boolean enable);
        void sendMarkData(ScreenMarkData data);
        void sendAllMarkData(ArrayList<ScreenMarkData> data);
        void clearAllMarks();
        /**
         * Result of sending an IM message, returned with its task id, error code and the caller's
         * cookie.
         */
        void sendIMmsgRlst(String taskID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void userEnterMeeting(String userId);
        void userLeftMeeting(String userId);
        void videoDevChanged(String userId);
        /**
         * Status notices give both the old and the new state, so a receiver does not need to track
         * the previous value itself.
         */
        void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus);
        void openVideoRslt(String devID, boolean success);
        void notifyMediaOpened(int totalTime, Size size);
        void notifyMediaPause(String userId, boolean bPause);
        void notifyMediaStart(String userId);
        void notifyMediaStop(String userId, MEDIA_STOP_REASON reason);
        /**
         * Media notices identify the user whose media is playing; notifyMediaData reports the
         * current play position.
         */
        void notifyMediaData(String userId, int curPos);
        void recordErr(int err);
        void recordStateChanged(int state);
        void cancelUploadRecordFileErr(int err);
        void notifyRecordFileStateChanged(String fileName, RECORD_FILE_STATE state);
        void notifyRecordFileUploadProgress(String fileName, int percent);
        void uploadRecordFileErr(String fileName, int err);
    }

    /** 会议回调的接收者 */
    public native void setMeetingCallBack(QualerexVideoCallback callback);

    /** 进入会议，结果通过 enterMeetingRslt 通知 */
    public native void enterMeeting(int meetID, String pswd, String userID, String nickName);

    /**
     * Leaves the meeting joined through enterMeeting.
     */
    public native void exitMeeting();

    /** 自己在会议中的用户ID；未进入会议时为 "" */
    public native String getMyUserID();

    /**
     * Getter and setter exchange a whole VideoCfg object rather than single settings.
     */
    public native VideoCfg getVideoCfg();
    public native void setVideoCfg(VideoCfg cfg);

    /** 未进入会议时为 null */
    public native AudioCfg getAudioCfg();
    /**
     * Replaces the audio settings with a whole AudioCfg object.
     */
    public native void setAudioCfg(AudioCfg cfg);

    /** 把本机的麦克风、扬声器名称填入两个列表 */
    public native void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames);

    /**
     * Audio and video status, open and close calls all take the user id of the person they act on.
     */
    public native ASTATUS getAudioStatus(String userID);
    public native void openMic(String userID);
    public native void closeMic(String userID);

    public native VSTATUS getVideoStatus(String userID);
    public native void openVideo(String userID);
    public native void closeVideo(String userID);

    /** 用户的所有摄像头 */
    public native ArrayList<UsrVideoInfo> getAllVideoInfo(String userID);
    /**
     * Camera ids are shorts, matching the id carried by defVideoChanged.
     */
    public native short getDefaultVideo(String userID);
    public native void setDefaultVideo(String userID, short videoID);

    /** 当前可以观看的视频（已打开的摄像头） */
    public native ArrayList<UsrVideoId> getWatchableVideos();
    /** 设置要观看的视频；之后它们的帧通过 notifyVideoData 通知 */
    public native void watchVideos(ArrayList<UsrVideoId> videos);
    /** 取最新一帧（YUV420P）；没有时为 null */
    public native RawFrame getVideoImg(UsrVideoId usrVideoId);

    /** true：外放；false：听筒 */
    public native void setSpeakerOut(boolean speakerOut);
    /**
     * Reads back the choice made through setSpeakerOut.
     */
    public native boolean getSpeakerOut();
}
