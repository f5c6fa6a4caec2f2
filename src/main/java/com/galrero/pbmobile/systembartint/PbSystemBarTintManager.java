/*
 * Colours the system bars of an activity by adding plain views to the window's DecorView. One view
 * is as tall as the status bar and pinned to the top. The other is as tall as the navigation bar
 * and pinned to the bottom, and is made only when the window has a translucent navigation bar.
 * Both heights are read once from the platform's dimension resources when the manager is built.
 * Each tint view is created on the first enable call and afterwards only shown or hidden.
 * setStatusBarTintResource needs the status view to exist, so setStatusBarTintEnabled(true) must
 * be called first.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色：窗口设为半透明状态栏后，在 DecorView 顶部放一个与状态栏等高的View，
 * 以它的背景色作为状态栏颜色。窗口设了半透明导航栏时，底部同样放一个导航栏着色View。
 */
public class PbSystemBarTintManager {

    private final Activity mActivity;
    private final int mStatusBarHeight;
    private final int mNavigationBarHeight;
    private View mStatusBarTintView;
    private View mNavBarTintView;

    public PbSystemBarTintManager(Activity activity) {
        mActivity = activity;
        mStatusBarHeight = getSystemDimen(activity.getResources(), "status_bar_height");
        mNavigationBarHeight = getSystemDimen(activity.getResources(), "navigation_bar_height");
    }

    /**
     * Looks the dimension up by name in the android package; getIdentifier gives 0 when there is
     * no such resource, and the height is then 0. For example, a missing navigation_bar_height
     * gives 0, which later stops the bottom tint view from being made.
     */
    private static int getSystemDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 系统栏的尺寸：状态栏高度
     */
    public static class SystemBarConfig {
        private final int mStatusBarHeight;

        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            // Reads the status bar height the same way as the manager, giving 0 when the platform
            // has no such dimension.
            mStatusBarHeight = getSystemDimen(activity.getResources(), "status_bar_height");
        }

        public int getStatusBarHeight() {
            return mStatusBarHeight;
        }
    }

    private ViewGroup getDecorView() {
        Window win = mActivity.getWindow();
        return (ViewGroup) win.getDecorView();
    }

    /**
     * 显示/隐藏状态栏着色View
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        // The view is made only once and reused afterwards, so switching the tint on and off never
        // adds a second view. DecorView is a FrameLayout, so TOP gravity in FrameLayout params
        // places the view over the status bar.
        if (enabled && mStatusBarTintView == null) {
            mStatusBarTintView = new View(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
            params.gravity = Gravity.TOP;
            getDecorView().addView(mStatusBarTintView, params);
        }
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 窗口为半透明导航栏时显示/隐藏导航栏着色View
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        int flags = mActivity.getWindow().getAttributes().flags;
        boolean translucentNav = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        // FLAG_TRANSLUCENT_NAVIGATION is read from the window at call time, so it must already be
        // set when this runs; otherwise no view is made and a later call with enabled true is
        // needed. A height of 0 also means no view.
        if (enabled && translucentNav && mNavBarTintView == null && mNavigationBarHeight > 0) {
            mNavBarTintView = new View(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mNavigationBarHeight);
            params.gravity = Gravity.BOTTOM;
            getDecorView().addView(mNavBarTintView, params);
        }
        if (mNavBarTintView != null) {
            mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param res 颜色或图片资源
     */
    public void setStatusBarTintResource(int res) {
        // Before the status view exists the colour is dropped, not kept for later.
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }
}
