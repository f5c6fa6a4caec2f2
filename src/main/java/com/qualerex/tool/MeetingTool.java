/*
 * Gives a meeting helper its device checks, audio reset and logging, and holds the broadcast
 * action names meetings use. It reaches the Context only through the BaseHelper it is built with.
 * Each method that needs the Context checks it for null and does nothing, or answers false, when
 * it is missing.
 */
package com.qualerex.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

/**
 * 会议应用与会议管理之间的广播动作、日志与音频输出工具，每个 helper 一个。
 */
class MeetingTool {
    private static final String TAG = "MeetingTool";

    /** 日志级别 */
    enum LOG_LEVEL {
        DEBUG, INFO, WARN
    }

    public static final String ACTION_START_MEETING = "MeetingTool.ACTION_START_MEETING";
    public static final String ACTION_STOP_MEETING = "MeetingTool.ACTION_STOP_MEETING";
    public static final String ACTION_RESTART_MEETING = "MeetingTool.ACTION_RESTART_MEETING";
    public static final String ACTION_MEETING_RSP = "MeetingTool.ACTION_MEETING_RSP";
    public static final String ACTION_MONITOR_RSP = "MeetingTool.ACTION_MONITOR_RSP";
    public static final String ACTION_MEETING_LOGGING = "MeetingTool.ACTION_MEETING_LOGGING";
    public static final String ACTION_MEETING_RUNNING = "MeetingTool.ACTION_MEETING_RUNNING";
    public static final String ACTION_MEETING_END = "MeetingTool.ACTION_MEETING_END";

    /**
     * Supplies the app Context; GetAppContext may return null, so every use checks it first.
     */
    private final BaseHelper mHelper;

    MeetingTool(BaseHelper helper) {
        mHelper = helper;
    }

    /**
     * 是否运行在云盒（电视盒子）上：设备是 leanback（TV）设备
     */
    boolean bCloudBox() {
        Context context = mHelper.GetAppContext();
        // A leanback (TV) system feature is what marks the device as a cloud box here.
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * 恢复默认音频输出：普通模式，插着耳机时走耳机，否则外放
     */
    @SuppressWarnings("deprecation")
    void resetAudioOutput() {
        Context context = mHelper.GetAppContext();
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        // The mode is reset first, then the speaker is turned on only without a wired headset.
        // With a headset plugged in, speakerphone is off and sound goes to the headset.
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(!am.isWiredHeadsetOn());
    }

    /** cruise 大于 0 表示该会议仍在进行 */
    boolean isMeeting(int cruise) {
        // Zero or any negative value means no meeting is in progress.
        return cruise > 0;
    }

    void javaLog(LOG_LEVEL level, String msg) {
        switch (level) {
            case DEBUG:
                Log.d(TAG, msg);
                break;
            case INFO:
                Log.i(TAG, msg);
                break;
            // WARN, and any level not listed above, is logged as a warning.
            default:
                Log.w(TAG, msg);
                break;
        }
    }
}
