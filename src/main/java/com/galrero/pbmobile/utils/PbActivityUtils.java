/*
 * Static helpers used by activities: checks whether the app or its task is running or in the
 * foreground through ActivityManager, builds device identifier and description strings, sizes
 * dialog windows relative to the screen, and turns FLAG_SECURE on or off in step with activity or
 * fragment lifecycle. The secure-screen helpers depend on PbLifecycleFragment and on
 * PbBaseFragment's listener to apply the flag on resume and remove it on stop or pause. No method
 * keeps state of its own.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;

import java.util.HashSet;
import java.util.List;

public class PbActivityUtils {
    private PbActivityUtils(){}

    /**
     * 最顶层任务的包名不为空时返回 true
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Assumes at least one running task is returned; get(0) throws when the list is empty.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        PbLog.d("isRunningForeground="+!TextUtils.isEmpty(currentPackageName));
        if(!TextUtils.isEmpty(currentPackageName)){
            return true;
        }
        return false;
    }

    /**
     * On API 21 and later, returns true only when a process named exactly like this package
     * reports IMPORTANCE_FOREGROUND; a null context or no such process returns false. Older
     * versions delegate to isRunningForeground.
     */
    public static boolean isForeground(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.processName.equals(context.getPackageName())) {
                            Log.d("process_im", " process importance" + appProcess.importance);
                            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } else {
            return isRunningForeground(context);
        }
    }

    /**
     * True as soon as any running process has exactly this package's name, whatever its
     * importance, so a background process also counts.
     */
    public static boolean isAppLaunched2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        if (null != procList) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                if (procInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the package of the top activity in the most recent task with this activity's
     * package; an empty task list returns false.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        return runningTaskInfo.size() > 0 ? (activity.getPackageName().equals(runningTaskInfo.get(0).topActivity.getPackageName()) ? true : false) : false;
    }

    /**
     * Prefers the telephony device ID; when that is null or empty, uses ANDROID_ID with
     * Build.SERIAL appended if the serial is non-empty. The fixed default string is returned only
     * when every source yields null.
     */
    public static String getHardInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if(imei == null || imei.isEmpty()) {
            String serial = android.os.Build.SERIAL;
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = m_szAndroidID;
            if (serial != null && !serial.isEmpty()) {
                imei += serial;
            }
        }
        if (imei == null) {
            imei = "pobodefault";
        }
        return imei;
    }

    /**
     * Builds a single comma-separated "NAME: value" line from Build fields; the VERSION_CODES.BASE
     * entry is always the literal 1.
     */
    public static String getPhoneInfo() {
        String strProperty = "Product: " + Build.PRODUCT;
        strProperty += ", CPU_ABI: " + Build.CPU_ABI;
        strProperty += ", TAGS: " + Build.TAGS;
        strProperty += ", VERSION_CODES.BASE: " + 1;
        strProperty += ", MODEL: " + Build.MODEL;
        strProperty += ", SDK: " + Build.VERSION.SDK;
        strProperty += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
        strProperty += ", DEVICE: " + Build.DEVICE;
        strProperty += ", DISPLAY: " + Build.DISPLAY;
        strProperty += ", BRAND: " + Build.BRAND;
        strProperty += ", BOARD: " + Build.BOARD;
        strProperty += ", FINGERPRINT: " + Build.FINGERPRINT;
        strProperty += ", ID: " + Build.ID;
        strProperty += ", MANUFACTURER: " + Build.MANUFACTURER;
        strProperty += ", USER: " + Build.USER;
        return strProperty;
    }

    /**
     * True when any of up to 1000 running tasks has a base activity whose class name is declared
     * in this package's manifest.
     */
    public static boolean isAppLaunched(Context context){
        HashSet<String> mActivityNameList = getActivityClassNames(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo info : taskInfoList) {
            if (mActivityNameList.contains(info.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static HashSet<String> getActivityClassNames(Context context){
        HashSet<String> result = new HashSet<>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null && packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                result.add(info.name);
            }
        }
        return result;
    }

    /**
     * A negative scale keeps the window's current width or height; otherwise the scale is
     * multiplied by the screen size. Both dimensions use the screen width (screenSize.x): on a
     * 1080-pixel-wide screen, scales 0.8 and 0.5 give 864 by 540.
     */
    public static void setupWindowSize(Context context, Window window, float scaleWidth, float scaleHeight) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();

            Point screenSize = new Point();
            display.getSize(screenSize);
            int windowWidth = scaleWidth < 0 ? lp.width : (int) (scaleWidth * screenSize.x);
            int windowHeight = scaleHeight < 0 ? lp.height : (int) (scaleHeight * screenSize.x);

            lp.width = windowWidth;
            lp.height = windowHeight;

            window.setAttributes(lp);
        }
    }

    /**
     * Passing false clears FLAG_SECURE at once. Passing true adds a headless PbLifecycleFragment
     * tagged "empty" whose listener sets the flag on each resume and clears it on stop. Setting
     * the listener right after commit still works on the main thread, because commit only
     * schedules the transaction.
     */
    public static void screenSecureForActivity(@NonNull final PbBaseActivity activity, final boolean isScreenSecure) {
        if (!isScreenSecure) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            return;
        }
        PbLifecycleFragment fragment = new PbLifecycleFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "empty").commit();
        fragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
            @Override
            public void onActivityResume(Activity activity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onActivityStop(Activity activity) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    /**
     * Replaces the fragment's lifecycle listener so FLAG_SECURE on the host activity's window
     * follows the fragment's resumed state; the fragment must be attached when the callback fires,
     * since getActivity() is used directly.
     */
    public static void screenSecureForFragment(@NonNull final PbBaseFragment fragment) {
        fragment.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentResumeChanged(boolean isResumed) {
                if (isResumed) {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }
}
