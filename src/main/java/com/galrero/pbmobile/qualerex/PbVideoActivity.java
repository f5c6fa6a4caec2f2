/*
 * Runs a one-to-one video call screen. On creation it enters the meeting named by the intent
 * extras. When entry succeeds it opens the local microphone and camera, applies the chosen video
 * settings and routes sound to the speaker. SDK events arrive as messages through mainCallback,
 * which is registered with two callback registries, and each message code triggers a UI refresh, a
 * frame render or leaving the call. Frames are drawn on a separate HandlerThread, while
 * main-thread timers refresh the elapsed-time prompt every second and check every 10 seconds
 * whether the app has stayed in the background too long. onDestroy quits the render thread,
 * unregisters the callbacks, leaves the meeting, logs out and sends a status message to the UI.
 */
package com.galrero.pbmobile.qualerex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.tool.AndroidTool;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbTools;
import com.galrero.uimanager.data.qualerex.PbVideoCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen call activity; it consumes all touches on its decor view and ignores the back key,
 * so the call ends only through its own buttons, SDK events or the background timeout.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility", "DefaultLocale" })
public class PbVideoActivity extends PbBaseActivity
    implements View.OnTouchListener {
    // Also passed as the reason argument to hangupCall.
    private static final String TAG = "VideoActivity";
    // Each YUV view remembers the UsrVideoId it shows, and renderVideoFrame draws a frame only
    // into the view whose stored id equals the frame's id.
    private PbYUVVideoView peerView = null;
    private PbYUVVideoView selfView = null;
    private TextView promptText = null;
    private Button videoSizeButton = null;
    private Button videoModeButton = null;
    private Button switchCameraButton = null;
    private Button closeCameraButton = null;
    private Button cameraButton = null;
    private Button micButton = null;
    private ProgressBar micProgress = null;
    private TextView cameraIndicator;
    private View optionsView = null;
    // The selected index is kept as the Integer tag of videoModeButton and videoSizeButton, and
    // applyVideoCfg reads those tags.
    private String[] modeNames = null;
    // The size index doubles as a VIDEO_SIZE_TYPE ordinal in applyVideoCfg, so entry i is the
    // label shown for values()[i].
    private String[] videoSizeNames = null;

    // 主线程handler
    private final static int MSG_UPDATE_PROMPT = 10000;
    // Local codes that share mainCallback with the SDK codes, so they must stay distinct from the
    // codes 17 to 110 handled there.
    private final static int MSG_CHECK_BACKGROUND = 1001;
    private final static int MSG_HIDE_OPTIONS = 1002;

    // Started in onCreate before its looper is read and quit in onDestroy; render jobs run on it
    // so that frame copying stays off the main thread.
    private HandlerThread callbackThread = new HandlerThread("VideoThread");
    private Handler callbackHandler = null;
    // Shared by mMainHandler and by the PbVideoCallback and PbMgrCallback registries, so SDK
    // events and local timers go through one switch; it returns false for every code.
    private Handler.Callback mainCallback = (msg) -> {
        switch (msg.what) {
            case 17:
                exitCall();
                break;
            case 18: // 提示通话结束
                showHangupDialog();
                break;
            case 100: // 视频帧
                renderVideoFrame((UsrVideoId) msg.obj);
                break;
            case 101: // 进入会议结果
                handleEnterResult((CRVIDEOSDK_ERR_DEF) msg.obj);
                break;
            case 102: // 麦克风能量

                // Only the local user's level is shown; taking it modulo the bar's maximum keeps
                // it in range, e.g. max 100 and arg2 250 give 50.
                String userId = (String) msg.obj;
                if (QualerexVideoMeeting.getInstance().getMyUserID().equals(userId)) {
                    micProgress.setProgress(msg.arg2 % micProgress.getMax());
                }
                break;
            case 103:
                updateSwitchCameraVisibility();
                break;
            case 105: // 音频状态变化
                updateMicButton();
                break;
            case 106: // 视频状态变化
                String uid = (String) msg.obj;
                // The camera button is refreshed for any user, but the watch list is rebuilt only
                // when the change concerns the local user or the peer.
                updateCameraButton();
                String strSelfId = QualerexVideoMeeting.getInstance().getMyUserID();
                String strPeerId = PbVideoSDKHelper.getInstance().getPeerUserId();
                if (uid != null && (uid.equals(strPeerId) || uid.equals(strSelfId))) {
                    updateWatchedVideos();
                }
                break;
            case 107:
                exitCall();
                break;
            case 109:
                exitCall();
                break;
            case 110: // 可观看视频变化
                String userid = (String) msg.obj;
                String strSelfID = QualerexVideoMeeting.getInstance().getMyUserID();
                String strPeerID = PbVideoSDKHelper.getInstance().getPeerUserId();
                if (userid != null && (userid.equals(strPeerID) || userid.equals(strSelfID))) {
                    updateWatchedVideos();
                }
                break;
            case MSG_UPDATE_PROMPT: // 刷新通话时间
                updatePromptText();
                break;
            case MSG_CHECK_BACKGROUND:
                checkBackground();
                break;
            case MSG_HIDE_OPTIONS:
                hideOptions();
                break;
        }
        return false;
    };
    // Built without an explicit Looper, so it binds to the looper of the thread that constructs
    // the activity.
    public Handler mMainHandler = new Handler(mainCallback);

    // Consumes only frame messages (what 100) that are sent straight to callbackHandler. Runnables
    // posted by renderVideoFrame run directly and never reach this callback.
    private Handler.Callback threadCallback = (msg) -> {
        // 只处理视频帧消息
        if (msg.what != 100) {
            return false;
        }
        UsrVideoId usrVideoId = (UsrVideoId) msg.obj;
        renderVideoFrame(usrVideoId);
        return true;
    };
    // 进入后台之后多久退出会议
    private final static long BackgroundTimeout = 180 * 1000;
    // Zero means the app was in the foreground at the last check; otherwise it holds the time the
    // background was first seen.
    private long lastBackgroundTime = 0;

    // Non-null exactly while the receiver is registered; the register and unregister helpers rely
    // on this.
    private HeadsetReceiver headsetReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("qualerex", "onCreate: starting videoactivity");
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化数据
        setContentView(R.layout.pb_activity_video);
        Log.d("qualerex", "onCreate: finish set content view");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Captured once here as the bounds used to clamp the draggable self view.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 注册回调
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper(), threadCallback);
        // Installs the crash handler on the render thread itself, since the posted job runs there.
        callbackHandler.post(() -> PbQualeRexCrashHandler.initThreadCrashHandler(true));
        // 绑定控件
        bindViews();
        initData();
        // Asks for microphone access when it is missing; the rest of setup goes on without waiting
        // for the answer.
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("qualerex", "onResume: is activity shown?");
    }

    // Registers mainCallback before entering the meeting so that the enter-result message (101)
    // has a receiver. It also starts the 10-second background check, fills the buttons, and sets
    // the quality and size tags that applyVideoCfg later reads.
    private void initData() {
        PbVideoCallback.getInstance().registerCallback(mainCallback);
        PbMgrCallback.getInstance().registerCallback(mainCallback);

        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 10000);
        // 更新按钮
        updateCameraButton();
        updatePromptText();
        updateMicButton();
        // 进入会议
        int meetId = getIntent().getIntExtra("meetID", 0);
        String password = getIntent().getStringExtra("password");

        // 进入会议
        if (meetId > 0) {
            PbVideoSDKHelper.getInstance().enterMeeting(meetId, password);
            // Posted rather than called directly, so the dialog is shown after onCreate has
            // finished. handleEnterResult hides it.
            mMainHandler.post(() -> showEnteringDialog());
        }
        // 初始化码率
        modeNames = new String[]{getString(R.string.mode_fluency), getString(R.string.mode_quality)};
        videoSizeNames = new String[]{
                "400*300",
                "224*128",
                "288*160",
                "336*192",
                "448*256",
                "512*288",
                "576*320",
                "640*360",
                "720*400",
                "848*480",
                "1024*576",
                "1280*720",
                "1920*1080"
        };
        // 绑定视频质量
        videoModeButton.setTag(0);
        videoModeButton.setText(modeNames[0]);
        // The default size is the 360-class entry, found by ordinal in videoSizeNames.
        int videoTypeIndex = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
        videoSizeButton.setTag(videoTypeIndex);
        videoSizeButton.setText(videoSizeNames[videoTypeIndex]);
        // Hardware volume keys then control the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Paired with onTouch, which returns true, so every touch on the window background is
        // consumed.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    private void bindViews() {
        peerView = (PbYUVVideoView) findViewById(R.id.yuv_peer);
        selfView = (PbYUVVideoView) findViewById(R.id.yuv_self);
        selfView.setOnTouchListener(dragListener);
        promptText = (TextView) findViewById(R.id.tv_prompt);
        optionsView = findViewById(R.id.view_options);
        switchCameraButton = (Button) findViewById(R.id.btn_switchcamera);
        closeCameraButton = (Button) findViewById(R.id.btn_closecamera);
        cameraButton = (Button) findViewById(R.id.btn_camera);
        videoSizeButton = (Button) findViewById(R.id.btn_videosize);
        videoModeButton = (Button) findViewById(R.id.btn_videomode);
        micButton = (Button) findViewById(R.id.btn_mic);
        micProgress = (ProgressBar) findViewById(R.id.pb_mic);
        cameraIndicator = (TextView) findViewById(R.id.tv_camera_indicator);
    }

    private void applyDefaultVideoCfg() {
        // A width-height ratio of 1 is always passed here; mode and size come from the button
        // tags.
        applyVideoCfg(1);
    }

    // Reads the current config, then sets the quality band from the mode tag. Index 0 (the first
    // mode name) gives 22 to 36, any higher index gives 22 to 25. The size comes from the size tag
    // as an enum ordinal, with 12 fps, maxbps -1 and the given ratio. When the SDK returns an
    // audio config, AGC and echo cancellation are switched off in it.
    private void applyVideoCfg(int whRate) {
        VideoCfg videoCfg = QualerexVideoMeeting.getInstance().getVideoCfg();
        int mode = (Integer) videoModeButton.getTag();
        if (mode > 0) {
            videoCfg.maxQuality = 25;
            videoCfg.minQuality = 22;
        } else {
            videoCfg.maxQuality = 36;
            videoCfg.minQuality = 22;
        }
        int sizeType = (int) ((videoSizeButton.getTag()));
        videoCfg.sizeType = VIDEO_SIZE_TYPE.values()[sizeType];
        videoCfg.fps = 12;
        videoCfg.maxbps = -1;
        videoCfg.whRate = whRate;
        String.format(
                "resetVideoCfg sizeType:%s(%d) Quality:%d-%d",
                videoCfg.sizeType, videoCfg.sizeType.ordinal(),
                videoCfg.minQuality, videoCfg.maxQuality);
        QualerexVideoMeeting.getInstance().setVideoCfg(videoCfg);

        AudioCfg audioCfg = QualerexVideoMeeting.getInstance().getAudioCfg();
        if (audioCfg != null) {
            // 关闭回音消除以及自动增益
            audioCfg._privAgc = false;
            audioCfg._privEC = false;
            QualerexVideoMeeting.getInstance().setAudioCfg(audioCfg);
        }
    }

    // 显示登录对话框
    private void showEnteringDialog() {
        // Stays up until handleEnterResult hides it.
        PbUITool.showProcessDialog(this,
                getString(R.string.entering));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束回调线程
        callbackThread.quit();
        unregisterHeadsetReceiver();
        QualerexVideoMeeting.getInstance().exitMeeting();
        // 反注册回调
        PbVideoCallback.getInstance().unregisterCallback(mainCallback);
        PbMgrCallback.getInstance().unregisterCallback(mainCallback);
        // Drops the pending prompt, background-check and hide-options timers so that none of them
        // runs after destruction.
        mMainHandler.removeCallbacksAndMessages(null);
        // A fixed status bundle (what 1000) that PbQualerexManager passes to the UI after logout.
        Message message = new Message();
        message.what = 1000;
        Bundle bundle = new Bundle();
        bundle.putString("functionNO", "101005");
        bundle.putString("errorCode", "0");
        bundle.putString("status", "-1");
        message.setData(bundle);
        PbQualerexManager.getInstance().logout();
        PbQualerexManager.getInstance().sendMessageToUI(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    // On any error it hangs up the current call id and finishes. On success it registers the
    // headset receiver and refreshes the buttons. It makes the first local camera whose name
    // contains FRONT the default, leaving the default unchanged if there is none. It then opens
    // mic and video, applies the default config and turns on speaker output.
    private void handleEnterResult(CRVIDEOSDK_ERR_DEF err) {
        PbUITool.hideProcessDialog(this);
        if (err != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            QualerexVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(),
                    TAG);
            exitCall();
            return;
        }
        registerHeadsetReceiver();
        updateCameraButton();
        updatePromptText();
        updateMicButton();

        ArrayList<String> mics = new ArrayList<>();
        ArrayList<String> speakers = new ArrayList<>();
        QualerexVideoMeeting.getInstance().getAudioDeviceName(mics, speakers);
        // Fills the two lists with the available device names, for logging only.
        PbLog.d(TAG, "enterSuccess  mics:" + mics.toString() + "  spearks:" + speakers.toString());
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        List<UsrVideoInfo> videos = QualerexVideoMeeting.getInstance().getAllVideoInfo(selfId);
        for (UsrVideoInfo videoInfo : videos) {
            if (videoInfo.videoName.contains("FRONT")) {
                QualerexVideoMeeting.getInstance().setDefaultVideo(selfId, videoInfo.videoID);
                break;
            }
        }

        // 打开麦克风
        QualerexVideoMeeting.getInstance().openMic(selfId);
        // 打开视频
        QualerexVideoMeeting.getInstance().openVideo(selfId);
        // 配置码率
        applyDefaultVideoCfg();
        QualerexVideoMeeting.getInstance().setSpeakerOut(true);
        PbLog.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
    }

    // 更新观看视频
    private void updateWatchedVideos() {
        ArrayList<UsrVideoId> watchableVideos = QualerexVideoMeeting.getInstance()
                .getWatchableVideos();

        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        UsrVideoId selfVideo = new UsrVideoId();
        selfVideo.userId = selfId;
        selfVideo.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(selfId);

        String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
        UsrVideoId peerVideo = new UsrVideoId();
        peerVideo.userId = peerUserId;
        peerVideo.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(peerUserId);
        ArrayList<UsrVideoId> videos = new ArrayList<UsrVideoId>();

        if (watchableVideos.contains(selfVideo)) {
            selfView.setUsrVideoId(selfVideo);
            videos.add(selfVideo);
        } else {
            selfView.setUsrVideoId(null);
        }
        if (watchableVideos.contains(peerVideo)) {
            videos.add(peerVideo);
            peerView.setUsrVideoId(peerVideo);
        } else {
            peerView.setUsrVideoId(null);
        }

        // 观看视频
        QualerexVideoMeeting.getInstance().watchVideos(videos);
    }

    private void updateCameraButton() {
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(selfId);
        // An opening camera counts as open, so the button offers to close it.
        if (videoStatus == VSTATUS.VOPEN || videoStatus == VSTATUS.VOPENING) {
            cameraButton.setText(R.string.close_camera);
        } else {
            cameraButton.setText(R.string.open_camera);
        }
        updateSwitchCameraVisibility();
    }

    private void updateMicButton() {
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        ASTATUS audioStatus = QualerexVideoMeeting.getInstance().getAudioStatus(selfId);
        // An opening microphone also counts as open, and the level bar is shown only in that case.
        boolean audioOpen = (audioStatus == ASTATUS.AOPEN || audioStatus == ASTATUS.AOPENING);
        if (audioOpen) {
            micButton.setText(R.string.close_mic);
        } else {
            micButton.setText(R.string.open_mic);
        }
        micProgress.setVisibility(audioOpen ? View.VISIBLE : View.GONE);
    }

    private void updateSwitchCameraVisibility() {
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        List<UsrVideoInfo> videos = QualerexVideoMeeting.getInstance().getAllVideoInfo(selfId);
        VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(selfId);
        // Shown when the camera is open, or while it is opening if there is more than one camera.
        // For example, VOPENING with one camera hides the button and the camera indicator.
        boolean visible = (videoStatus == VSTATUS.VOPEN
                || (videoStatus == VSTATUS.VOPENING && videos.size() > 1));
        switchCameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        cameraIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideOptions() {
        // Cancels a pending hide so that no second hide is queued.
        mMainHandler.removeMessages(MSG_HIDE_OPTIONS);
        optionsView.setVisibility(View.GONE);
    }

    // Reschedules itself every second. Removing the pending message first keeps a single timer
    // when this is also called from initData and handleEnterResult.
    private void updatePromptText() {
        mMainHandler.removeMessages(MSG_UPDATE_PROMPT);
        mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROMPT, 1000);
        String peerId = PbVideoSDKHelper.getInstance().getPeerUserId();
        String prompt = getString(R.string.meeting_prompt1, peerId);
        long enterTime = PbVideoSDKHelper.getInstance().getEnterTime();

        // Time is added only when an enter time is set and lies in the past. For example, an entry
        // 65,000 ms ago gives 65 seconds for getTimeStr.
        if (enterTime > 0 && enterTime < System.currentTimeMillis()) {
            long currentTime = System.currentTimeMillis();
            int meetingTime = (int) (currentTime - enterTime) / 1000;
            prompt += getString(R.string.meeting_prompt2, PbTools.getTimeStr(meetingTime));
        }
        promptText.setText(prompt);
    }

    // 画图
    private void renderVideoFrame(UsrVideoId usrVideoId) {
        callbackHandler.post(() -> {
            String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
            PbYUVVideoView view = null;
            if (selfId.equals(usrVideoId.userId)) {
                view = selfView;
            } else {
                view = peerView;
            }
            // 确认id一致
            if (!usrVideoId.equals(view.getUsrVideoId())) {
                return;
            }
            // 获取图像
            RawFrame video = QualerexVideoMeeting.getInstance().getVideoImg(usrVideoId);
            if (video == null || video.dat == null || video.dat.length <= 0) {
                return;
            }
            view.getYUVRender().update(video.dat, video.frameWidth, video.frameHeight);
        });
    }

    // 点击按钮
    public void onViewClick(View view) {
        String selfId = QualerexVideoMeeting.getInstance().getMyUserID();
        int viewId = view.getId();
        // This button hangs up the call when a call id is known and then leaves.
        if (viewId == R.id.btn_closecamera) {
            String callId = PbVideoSDKHelper.getInstance().getCallId();
            if (!TextUtils.isEmpty(callId)) {
                QualerexVideoMgr.getInstance().hangupCall(callId,
                        TAG);
            }
            exitCall();
        } else if (viewId == R.id.btn_mic) {
            // Toggles the microphone; an opening microphone is treated as open and gets closed.
            ASTATUS audioStatus = QualerexVideoMeeting.getInstance().getAudioStatus(selfId);
            boolean audioOpen = (audioStatus == ASTATUS.AOPEN
                    || audioStatus == ASTATUS.AOPENING);
            if (audioOpen) {
                QualerexVideoMeeting.getInstance().closeMic(selfId);
            } else {
                QualerexVideoMeeting.getInstance().openMic(selfId);
            }
        } else if (viewId == R.id.btn_camera) {
            VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(selfId);
            boolean videoOpen = (videoStatus == VSTATUS.VOPEN
                    || videoStatus == VSTATUS.VOPENING);
            if (videoOpen) {
                QualerexVideoMeeting.getInstance().closeVideo(selfId);
            } else {
                QualerexVideoMeeting.getInstance().openVideo(selfId);
            }
        } else if (viewId == R.id.btn_switchcamera) {
            // With cameras [1, 2, 3], current 1 yields 3, current 2 yields 3 and current 3 yields
            // 1. With two cameras it toggles, and an unknown current id falls back to the first.
            short curVideoId = QualerexVideoMeeting.getInstance().getDefaultVideo(selfId);
            List<UsrVideoInfo> videos = QualerexVideoMeeting.getInstance()
                    .getAllVideoInfo(selfId);
            if (videos.size() > 1) {
                UsrVideoInfo nextVideo = videos.get(0);
                boolean selected = false;
                // 取当前摄像头之后列表中的最后一个，没有则取第一个
                for (UsrVideoInfo video : videos) {
                    if (!selected) {
                        if (video.videoID == curVideoId) {
                            selected = true;
                        }
                        continue;
                    }
                    nextVideo = video;
                }
                QualerexVideoMeeting.getInstance()
                        .setDefaultVideo(nextVideo.userId, nextVideo.videoID);
            }
        } else if (viewId == R.id.btn_videomode || viewId == R.id.btn_videosize) {
            // Both buttons share one single-choice dialog, whose selection is kept in the button's
            // tag.
            String[] optArray = viewId == R.id.btn_videomode ? modeNames : videoSizeNames;
            showVideoCfgDialog((Button) view, optArray);
        }
    }

    // 挂断提醒对话框
    private void showHangupDialog() {
        PbUITool.showMessageDialog(this, getString(R.string.call_hanguped), new PbUITool.ConfirmDialogCallback() {
            @Override
            public void onOk() {
                exitCall();
            }
            @Override
            public void onCancel() {
                exitCall();
            }
        });

    }

    // 拖动输出画面
    private int screenWidth;
    private int screenHeight;
    // Moves the self view with the finger by the change in raw position since the last event, then
    // clamps it on screen. Example: screen width 1080, view from 900 to 1200, dx 100 gives 1000 to
    // 1300, which clamps to right 1080 and left 780. It returns true so the view keeps getting the
    // move events.
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 手指按下动作
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: // 手指移动动作
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    int dx = moveX - downX;
                    int dy = moveY - downY;
                    int l = v.getLeft() + dx;
                    int t = v.getTop() + dy;
                    int r = v.getRight() + dx;
                    int b = v.getBottom() + dy;
                    if (l < 0) {
                        l = 0;
                        r = l + v.getWidth();
                    }
                    if (r > screenWidth) {
                        r = screenWidth;
                        l = r - v.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + v.getHeight();
                    }
                    if (b > screenHeight) {
                        b = screenHeight;
                        t = b - v.getHeight();
                    }
                    // 更新界面位置
                    v.layout(l, t, r, b);
                    // 更新手指位置
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
            }
            return true;
        }

        // Last raw finger position, reset on each move so that dx and dy are per-event changes.
        private int downX;
        private int downY;
    };

    // Re-inflates the layout and rebinds the fields. The new views start with no video id until
    // updateWatchedVideos assigns them. The receiver call does nothing if it is already
    // registered.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.pb_activity_video);
        bindViews();
        updateWatchedVideos();
        registerHeadsetReceiver();
    }

    // Reschedules itself every 10 s. The first background tick records the time, and a later tick
    // more than 180 s after it leaves the call. Since 180 s exactly does not pass the test, the
    // exit comes at the tick about 190 s after the first background tick. Any foreground tick
    // resets the clock.
    private void checkBackground() {
        mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 10000);

        Application app = PbMobileApplication.getInstance();
        Context context = app.getApplicationContext();
        boolean forground = AndroidTool.isAppForground(context, context.getPackageName());
        PbLog.d(TAG, "checkBackground forground:" + forground);
        if (forground) { // 程序在前台
            lastBackgroundTime = 0;
            return;
        }

        // 从前台切换到后台
        if (lastBackgroundTime == 0) {
            lastBackgroundTime = System.currentTimeMillis();
            return;
            // 进入后台时间到了
        } else if (System.currentTimeMillis() - lastBackgroundTime > BackgroundTimeout) {
            PbLog.d(TAG, "checkBackground exitVideoCall");
            lastBackgroundTime = 0;
            mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
            exitCall();
        }
    }

    // Finishes the activity and leaves the meeting; onDestroy then calls exitMeeting again.
    private void exitCall() {
        this.finish();
        QualerexVideoMeeting.getInstance().exitMeeting();
    }

    // Static, so it holds no activity reference. A state extra of 1 turns the speaker off and any
    // other value turns it on; broadcasts without the extra are ignored.
    private static class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Log.d(TAG, "HeadsetReceiver : " + intent.getAction());
            if (!intent.hasExtra("state")) {
                return;
            }
            int state = intent.getIntExtra("state", 0);
            Log.d(TAG, "HeadsetReceiver state:" + state);
            QualerexVideoMeeting.getInstance().setSpeakerOut(state == 1 ? false : true);
            Log.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
        }
    }

    // Called after entering and on every configuration change; the null check keeps it to a single
    // registration.
    private void registerHeadsetReceiver() {
        if (headsetReceiver != null) {
            return;
        }
        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        PbVideoActivity.this.registerReceiver(headsetReceiver, intentFilter);
    }

    // Clearing the field lets a second call return early.
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver == null) {
            return;
        }
        PbVideoActivity.this.unregisterReceiver(headsetReceiver);
        headsetReceiver = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    // Shows the options panel and restarts a 3-second hide timer, so repeated calls extend the
    // time it stays visible.
    private void showOptionsTemporarily() {
        mMainHandler.removeMessages(MSG_HIDE_OPTIONS);
        optionsView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTIONS, 3000);
    }

    // Preselects the item stored in the button's tag. Choosing a different item updates the tag
    // and text and reapplies the video config, and the dialog is dismissed either way.
    public void showVideoCfgDialog(final Button button, final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, (Integer) (button.getTag()),
                (dialog, item) -> {
                    if ((Integer) (button.getTag()) != item) {
                        button.setTag(item);
                        button.setText(items[item]);
                        applyDefaultVideoCfg();
                    }

                    dialog.dismiss();
                });
        AlertDialog modelDialog = builder.create();
        modelDialog.show();
    }
}
