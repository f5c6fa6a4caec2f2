/*
 * Installs itself as the default uncaught-exception handler and chains to whichever handler was
 * installed before. On a crash it first writes a report of the time, thread name, device model,
 * SDK level and stack trace to a timestamped file, then passes the exception on. init must run
 * before any crash, because saveCrashLog returns early while context is null.
 */
package com.galrero.pbmobile;

import android.content.Context;
import android.os.Build;

import com.galrero.commutils.fileutils.PbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试模式下记录未捕获的异常：写入应用 files/crash 目录下的日志文件，再交给系统默认处理
 */
public class PbCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "PbCrashHandler";
    private static PbCrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private PbCrashHandler() {
    }

    public static synchronized PbCrashHandler getInstance() {
        if (instance == null) {
            instance = new PbCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the handler, which lives for the whole process, holds
        // no Activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without it the handler would record itself as the earlier
        // handler and call itself endlessly on a crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(thread, ex);
        // With no earlier handler, the exception stops here after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        if (context == null) {
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Locale.US keeps the digits ASCII whatever the device locale, so file names stay
            // uniform.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("time: " + time);
            pw.println("thread: " + thread.getName());
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT);
            ex.printStackTrace(pw);
            pw.flush();

            FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
            try {
                writer.write(sw.toString());
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            PbLog.e(TAG, "save crash log failed: " + e.getMessage());
        }
    }
}
