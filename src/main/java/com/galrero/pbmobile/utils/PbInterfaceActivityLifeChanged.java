/*
 * Receives an activity's resume and stop events, each with that activity.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

/**
 * Activity生命周期回调，由挂在Activity上的 PbLifecycleFragment 通知
 */
public interface PbInterfaceActivityLifeChanged {

    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);
}
