/*
 * Stand-in for the native methods of com.qualerex.cloudroomvideosdk.QualerexVideoMeeting (the
 * SDK's native library can't be had): a Robolectric shadow that hands the meeting requests to
 * PbVideoEngine, which answers through QualerexVideoCallback.
 */
package com.qualerex.shadows;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.qualerex.cloudroomvideosdk.QualerexVideoMeeting", isInAndroidSdk = false)
public class ShadowQualerexVideoMeeting {

    @Implementation
    protected void setMeetingCallBack(QualerexVideoMeeting.QualerexVideoCallback callback) {
        PbVideoEngine.get().setMeetingCallback(callback);
    }

    /** Result: enterMeetingRslt(err). The nickname is not kept. */
    @Implementation
    protected void enterMeeting(int meetID, String pswd, String userID, String nickName) {
        PbVideoEngine.get().enterMeeting(meetID, pswd, userID);
    }

    @Implementation
    protected void exitMeeting() {
        PbVideoEngine.get().exitMeeting();
    }

    @Implementation
    protected String getMyUserID() {
        return PbVideoEngine.get().getMyUserID();
    }

    @Implementation
    protected VideoCfg getVideoCfg() {
        return PbVideoEngine.get().getVideoCfg();
    }

    @Implementation
    protected void setVideoCfg(VideoCfg cfg) {
        PbVideoEngine.get().setVideoCfg(cfg);
    }

    @Implementation
    protected AudioCfg getAudioCfg() {
        return PbVideoEngine.get().getAudioCfg();
    }

    @Implementation
    protected void setAudioCfg(AudioCfg cfg) {
        PbVideoEngine.get().setAudioCfg(cfg);
    }

    @Implementation
    protected void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames) {
        PbVideoEngine.get().getAudioDeviceName(micNames, speakerNames);
    }

    @Implementation
    protected ASTATUS getAudioStatus(String userID) {
        return PbVideoEngine.get().getAudioStatus(userID);
    }

    @Implementation
    protected void openMic(String userID) {
        PbVideoEngine.get().setMic(userID, true);
    }

    @Implementation
    protected void closeMic(String userID) {
        PbVideoEngine.get().setMic(userID, false);
    }

    @Implementation
    protected VSTATUS getVideoStatus(String userID) {
        return PbVideoEngine.get().getVideoStatus(userID);
    }

    @Implementation
    protected void openVideo(String userID) {
        PbVideoEngine.get().setVideo(userID, true);
    }

    @Implementation
    protected void closeVideo(String userID) {
        PbVideoEngine.get().setVideo(userID, false);
    }

    @Implementation
    protected ArrayList<UsrVideoInfo> getAllVideoInfo(String userID) {
        return PbVideoEngine.get().getAllVideoInfo(userID);
    }

    @Implementation
    protected short getDefaultVideo(String userID) {
        return PbVideoEngine.get().getDefaultVideo(userID);
    }

    @Implementation
    protected void setDefaultVideo(String userID, short videoID) {
        PbVideoEngine.get().setDefaultVideo(userID, videoID);
    }

    @Implementation
    protected ArrayList<UsrVideoId> getWatchableVideos() {
        return PbVideoEngine.get().getWatchableVideos();
    }

    @Implementation
    protected void watchVideos(ArrayList<UsrVideoId> videos) {
        PbVideoEngine.get().watchVideos(videos);
    }

    @Implementation
    protected RawFrame getVideoImg(UsrVideoId usrVideoId) {
        return PbVideoEngine.get().getVideoImg(usrVideoId);
    }

    @Implementation
    protected void setSpeakerOut(boolean speakerOut) {
        PbVideoEngine.get().setSpeakerOut(speakerOut);
    }

    @Implementation
    protected boolean getSpeakerOut() {
        return PbVideoEngine.get().getSpeakerOut();
    }
}
