/*
 * Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushBaseReceiver: the broadcast
 * receiver through which the SDK hands pushes to the app.
 *
 * The stand-in delivers one kind of broadcast, a pass-through message: action ACTION_PUSH_MESSAGE
 * with the string extras "title", "content" and "custom_content" reaches onTextMessage.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            return;
        }
        onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
