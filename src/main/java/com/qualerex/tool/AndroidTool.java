/*
 * Static Android helpers that share no state. They cover a foreground check over the running
 * processes, launching or probing apps through the PackageManager, running a command directly or
 * through su, and the display density. Both command runners log any exception and return false
 * rather than throwing it.
 */
package com.qualerex.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.DataOutputStream;
import java.util.List;

/**
 * Android 系统工具：前台判断、启动应用、命令行、屏幕缩放
 */
public class AndroidTool {
    private static final String TAG = "AndroidTool";

    /**
     * 应用是否在前台：包名对应的进程正以前台重要性运行
     */
    public static boolean isAppForground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The match is on the exact process name, so only a process named after the package
            // counts, and the loop stops at the first one found.
            if (info.processName.equals(packageName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 按包名启动应用的启动页；没有这个应用时什么也不做
     */
    public static void StartApplicationWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.w(TAG, "StartApplicationWithPackageName: no launcher for " + packageName);
            return;
        }
        // Without NEW_TASK, starting an activity from a non-Activity context such as the
        // application context fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 有应用能处理这个 intent */
    public static boolean checkApkExist(Context context, Intent intent) {
        // Flags 0 means any activity matching the intent makes this true.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** 包名对应的应用已安装 */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // The returned info is discarded; the call throws NameNotFoundException when the
            // package isn't installed, and that alone decides the answer.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 执行 shell 命令并等待结束
     *
     * @return true when the command exits with 0
     */
    public static boolean runCommand(String command) {
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell,
            // so pipes, quotes and redirections are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            return process.waitFor() == 0;
        } catch (Exception e) {
            Log.w(TAG, "runCommand failed: " + command + " " + e);
            return false;
        }
    }

    /**
     * 以 root 身份执行命令（su）
     *
     * @return true when su ran the command and exited with 0; false without root
     */
    public static boolean suCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The command goes to su's standard input, and the following exit ends that shell so
            // waitFor can return instead of blocking.
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            return process.waitFor() == 0;
        } catch (Exception e) {
            Log.w(TAG, "suCommand failed: " + command + " " + e);
            return false;
        } finally {
            // The process is destroyed on every path, including after an exception, so no su
            // process is left running.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** 屏幕密度缩放系数（dp 到 px）；没有 context 时为 1 */
    public static float screenScale(Context context) {
        if (context == null) {
            return 1.0f;
        }
        // For example, a density of 1.5 turns 10 dp into 15 px.
        return context.getResources().getDisplayMetrics().density;
    }
}
