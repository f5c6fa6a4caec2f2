/*
 * Holds one notification and a context. showDialog starts the dialog management activity with that
 * notification as a one-element parcelable list under the key pb_notification_custom_style.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;

import java.util.ArrayList;

/**
 * 程序在前台时收到的云通知消息：交给弹窗管理页面(808000)以对话框显示
 */
public class PbNotificationWrapper {

    private final Context context;
    private final PbNotificationBean notificationBean;

    public PbNotificationWrapper(Context context, PbNotificationBean notificationBean) {
        this.context = context;
        this.notificationBean = notificationBean;
    }

    /**
     * 打开(或通知已打开的)弹窗管理页面显示这条消息
     */
    public void showDialog() {
        // With no context or no notification, nothing is launched.
        if (context == null || notificationBean == null) {
            return;
        }
        ArrayList<PbNotificationBean> list = new ArrayList<PbNotificationBean>();
        list.add(notificationBean);
        Intent intent = new Intent(context, PbYTZDialogManagementActivity.class);
        intent.putParcelableArrayListExtra("pb_notification_custom_style", list);
        // NEW_TASK lets a non-activity context start it; SINGLE_TOP hands the intent to an
        // instance already on top instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
