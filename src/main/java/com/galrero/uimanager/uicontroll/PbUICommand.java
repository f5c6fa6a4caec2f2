/*
 * One page-open request, carried out by PbUIManager.execUICommand; the fields are public and
 * mutable.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转命令：从mActivity打开mPageId注册的页面，带上mIntent的参数。
 */
public class PbUICommand {
    public int mPageId;
    public Activity mActivity;
    public Intent mIntent;
    // 打开新页面后是否关闭发起页面
    public boolean mFinishCurrent;

    /**
     * execUICommand ignores the command when activity is null, and it replaces a null intent with
     * an empty one.
     */
    public PbUICommand(int pageId, Activity activity, Intent intent, boolean finishCurrent) {
        mPageId = pageId;
        mActivity = activity;
        mIntent = intent;
        mFinishCurrent = finishCurrent;
    }
}
