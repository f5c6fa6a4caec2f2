/*
 * Holds the host Application statically and runs start-up setup. The constructor stores the
 * Application. init marks the holder as initialised and sets up the crash handler (debug mode
 * only), PbGlobal, notifications and logging. getInstance refuses access until init has run.
 * reInitApp repeats the setup and relaunches the startup screen in a fresh task.
 */
package com.galrero.pbmobile;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.startup.PbStartupActivity;

public class PbMobileApplication {
    private static Application application;
    private static boolean initialized;

    // App状态，刚启动是未知、正常和被杀掉状态,正常为1，被杀为0
    public static final int APP_STATUS_KILLED = 0;
    public static final int APP_STATUS_NORMAL = 1;
    /**
     * Starts as killed, so isAppNormal returns false until other code sets it to normal.
     */
    public static int APP_STATUS = APP_STATUS_KILLED;

    /**
     * 实例化该类用来初始化
     */
    public PbMobileApplication(Application application) {
        // Writes the static field, so each new instance replaces the Application that getInstance
        // returns.
        this.application = application;
    }

    public void init() {
        initialized = true;
        if (PbAppConstants.DEBUG_MODE)
            PbCrashHandler.getInstance().init(application);
        PbGlobal.getInstance().init(application);
        NotificationManager nManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, so none survive a start or restart.
        nManager.cancelAll();
        // 动态取消log
        PbLog.setLogCat(false);

    }

    /**
     * 获取一个单例application
     */
    public static Application getInstance() {
        if (!initialized) {
            throw new RuntimeException("PbMobileApplication init() is not called in application");
        }
        return application;
    }

    /**
     * 重新初始化app，并在新任务中打开启动页
     */
    public static void reInitApp() {
        new PbMobileApplication(application).init();
        Intent intent = new Intent(application, PbStartupActivity.class);
        // NEW_TASK is required when starting from the Application context, and CLEAR_TASK drops
        // the existing activity stack so the app restarts from the startup page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    public static boolean isAppNormal() {
        return APP_STATUS == APP_STATUS_NORMAL;
    }
}
