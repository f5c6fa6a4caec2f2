/*
 * Keeps at most one blocking progress dialog per Activity in a static map. Repeated show calls
 * reuse that dialog and only change its text. The entry is removed and the dialog dismissed by
 * hideProcessDialog, or on its own when the Activity is destroyed, through an application-wide
 * lifecycle callback registered on first use. It also shows an OK/Cancel message dialog that
 * passes the user's choice to an optional callback.
 */
package com.galrero.pbmobile.qualerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 对话框工具：等待框（每个页面一个）与带确定/取消的提示框
 */
public class PbUITool {

    /** 提示框按钮回调 */
    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    /**
     * One progress dialog per Activity; entries are added in showProcessDialog and removed only
     * through hideProcessDialog.
     */
    private static final Map<Activity, Dialog> processDialogs = new WeakHashMap<>();

    /**
     * Set once the lifecycle callback is in place, so the callback is registered only once per
     * process however many Activities show dialogs.
     */
    private static boolean lifecycleRegistered;

    /** 页面销毁时关闭并移除其等待框 */
    private static void registerLifecycle(Activity activity) {
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;
        // Registered on the Application, so this one callback sees the destruction of every
        // Activity, not only the one passed in first.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity page, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity page) {
            }

            @Override
            public void onActivityResumed(Activity page) {
            }

            @Override
            public void onActivityPaused(Activity page) {
            }

            @Override
            public void onActivityStopped(Activity page) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity page, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity page) {
                // Closes a dialog left showing when its Activity is destroyed; for Activities with
                // no entry it does nothing.
                hideProcessDialog(page);
            }
        });
    }

    /**
     * 显示不可取消的等待框；页面已有等待框时只更新文字
     */
    @SuppressWarnings("deprecation")
    public static void showProcessDialog(Activity activity, String text) {
        // A finishing Activity gets no dialog and no map entry.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = processDialogs.get(activity);
        // A missing entry (null) fails this check too, so the else branch both creates the first
        // dialog and replaces anything that is not a ProgressDialog.
        if (dialog instanceof ProgressDialog) {
            ((ProgressDialog) dialog).setMessage(text);
        } else {
            ProgressDialog pd = new ProgressDialog(activity);
            pd.setMessage(text);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            // Registration comes before the dialog is stored, so every stored dialog has a destroy
            // hook that will remove it.
            registerLifecycle(activity);
            processDialogs.put(activity, pd);
            dialog = pd;
        }
        // Guards against calling show again on a dialog that is already visible, the case where
        // only the text was updated.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** 关闭页面的等待框 */
    public static void hideProcessDialog(Activity activity) {
        // Removes first and then dismisses, so a second hide call, or the destroy hook after a
        // manual hide, finds nothing and does nothing.
        Dialog dialog = processDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 提示框：确定调用 onOk，取消（按钮或返回键）调用 onCancel
     */
    public static void showMessageDialog(Activity activity, String message, final ConfirmDialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog stays cancelable, so the back key or an outside touch fires the cancel
        // listener. Button clicks dismiss without cancelling, so each close gives exactly one
        // callback.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        callback.onOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(d -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
