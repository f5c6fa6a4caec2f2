/*
 * Wraps a thread's uncaught-exception handler: initThreadCrashHandler installs a wrapper on the
 * calling thread that logs the failure, optionally asks the video meeting to exit, then passes the
 * same thread and exception to whatever handler the thread reported before. Calling it twice on
 * one thread stacks two wrappers, and both run.
 */
package com.galrero.pbmobile.qualerex;

import com.galrero.commutils.fileutils.PbLog;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;

/**
 * 视频线程的异常处理：记下异常，可选地先退出会议，再交给原来的处理者。
 */
public class PbQualeRexCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PbQualeRexCrashHandler";

    private final Thread.UncaughtExceptionHandler previous;
    private final boolean exitMeeting;

    private PbQualeRexCrashHandler(Thread.UncaughtExceptionHandler previous, boolean exitMeeting) {
        this.previous = previous;
        this.exitMeeting = exitMeeting;
    }

    /**
     * 为当前线程设置异常处理
     *
     * @param exitMeeting 出错时是否先退出会议，免得对方一直等着一个已经崩溃的画面
     */
    public static void initThreadCrashHandler(boolean exitMeeting) {
        Thread thread = Thread.currentThread();
        // Must be called on the thread to guard. getUncaughtExceptionHandler returns the thread's
        // group when no handler was set, so previous is normally non-null and the usual default
        // handling still follows.
        thread.setUncaughtExceptionHandler(
                new PbQualeRexCrashHandler(thread.getUncaughtExceptionHandler(), exitMeeting));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        PbLog.e(TAG, "uncaught in " + t.getName() + ": " + e);
        if (exitMeeting) {
            try {
                QualerexVideoMeeting.getInstance().exitMeeting();
            } catch (Throwable ignored) {
                // the engine itself may be what failed
            }
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
