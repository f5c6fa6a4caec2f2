/*
 * Tracks the app's open activities in a static stack in the order they were added, so callers can
 * find the top or main activity, finish activities one at a time, by class or all together, and
 * shut the app down. Exit either runs directly or after a confirmation dialog shown over the
 * current activity. The exit sequence disconnects the quotes module, uninitialises the video SDK
 * when an OEM id is set, cancels notifications, stops the UI loop, finishes every activity and
 * then kills the process.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.qualerex.PbUITool;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.utils.PbWeakArrayList;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 栈管理器（单例模式）
 */
public class PbActivityStack extends PbWeakArrayList<Activity> {
    private static final String TAG = "ActivityStack";
    private static PbActivityStack instance = null;
    /**
     * Static and null until the first add or remove, which is why the read methods check for null.
     */
    private static Stack<Activity> activityStack;

    /************基本类方法**************************/
    private PbActivityStack() {

    }

    /**
     * 单一实例
     */
    public static PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 从堆栈中移出Activity
     */
    public void removeActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Null is ignored; a non-null activity has its first occurrence removed, and an absent one
        // leaves the stack unchanged.
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    public PbBaseActivity getMainActivity() {
        PbBaseActivity baseActivity = null;
        if (activityStack == null) {
            return null;
        }

        // Scans from the bottom, so the oldest main activity wins; null when none is present.
        for (Activity activity : activityStack) {
            if (activity instanceof PbBaseMainActivity) {
                baseActivity = (PbBaseActivity) activity;
                break;
            }
        }
        return baseActivity;
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        // lastElement throws NoSuchElementException when the stack exists but is empty, so that
        // case returns null above.
        Activity activity = activityStack.lastElement();

        // Drops finishing activities off the top until a live one appears; if all are finishing,
        // the last one removed is returned even though it is finishing, and the stack is left
        // empty.
        while (activity.isFinishing()) {
            activityStack.remove(activity);

            if (activityStack.size() > 0) {
                activity = activityStack.lastElement();
            } else
                return activity;
        }

        return activity;
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        if (activityStack == null) {
            return;
        }

        // The stack must not be empty here, since lastElement throws NoSuchElementException in
        // that case.
        Activity activity = activityStack.lastElement();

        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {

        if (activity != null) {
            // Removed before finishing, so the stack stops listing it at once; an activity not in
            // the stack is still finished.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        if (activityStack == null) {
            return;
        }

        // iterate over a copy, finishActivity removes entries from the stack
        new ArrayList<>(activityStack).stream()
                .filter(f -> f.getClass().equals(cls))
                .forEachOrdered(this::finishActivity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // finish is called on every non-null entry, including ones already finishing, and the
        // stack is cleared afterwards.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }
        }

        activityStack.clear();
    }

    /**
     * 获取当前堆栈中的Activity个数
     *
     * @return if this stack is empty, 0.
     */
    public int getActivityCount() {
        if (activityStack == null) {
            return 0;
        }
        return activityStack.size();
    }

    public void AppExit(boolean bForce) {
        AppExit(bForce, null);
    }

    public void AppExit(boolean bForce, PbUITool.ConfirmDialogCallback callback) {
        // True shows the confirmation dialog; false exits at once with no prompt.
        if (bForce) {
            showExitConfirm(callback);
        } else {
            exitApp();
        }
    }

    private void showExitConfirm(PbUITool.ConfirmDialogCallback callback) {
        Activity activity = currentActivity();
        // Without a current activity there is nothing to host the dialog, so the app exits without
        // asking.
        if (activity == null) {
            exitApp();
            return;
        }

        // The dialog cannot be dismissed by back or an outside touch, so the user must pick a
        // button; Cancel only notifies the callback and the app keeps running.
        new PbAlertDialog(activity).builder().setTitle(activity.getResources().getString(R.string.IDS_TuiChuChengXu)).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton(activity.getResources().getString(R.string.IDS_QueDing), v ->
                {
                    exitApp();
                }).setNegativeButton(activity.getResources().getString(R.string.IDS_QuXiao), v -> {
            if (null != callback) {
                callback.onCancel();
            }
        }).show();
    }

    private void exitApp() {
        // Steps run in order and any exception is printed and swallowed, so a failing step skips
        // every later one, including the process kill.
        try {
            closeHQConnection();
            if (!TextUtils.isEmpty(PbGlobalData.getInstance().getQualeRexOEMID())) {
                QualerexVideoSDK.getInstance().uninit();
            }
            cancelNotifications();
            PbLog.d(TAG, "killProcess is calling");
            PbUIManager.getInstance().stopLoop();
            this.finishAllActivity();
            PbLog.d(TAG, "killing bg process");
            PbLog.d(TAG, "os killing process");
            // Logging after this line may never run, since the process is being killed.
            Process.killProcess(Process.myPid());
            PbLog.d(TAG, "exit(0)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeHQConnection() {
        PbModuleObject retModuleObj = new PbModuleObject();
        if (retModuleObj.mModuleObj == null) {
            // Looks up the quotes module by name into the holder; disconnect runs only if a module
            // object comes back.
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, retModuleObj);
        }
        if (retModuleObj.mModuleObj != null) {
            ((PbHQService) retModuleObj.mModuleObj).HQDisconnect(-1);
            Log.i("killProcess", " disconnect all connection");
        }
    }

    /**
     * Cancels all of the app's notifications through the application context, so it does not
     * depend on any activity still being open.
     */
    private void cancelNotifications() {
        ((NotificationManager) PbMobileApplication.getInstance().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    /************基本类方法 END**************************/
}
