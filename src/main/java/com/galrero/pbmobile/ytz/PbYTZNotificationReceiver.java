/*
 * Receives text push messages from the XG push SDK, stores each message that carries a usable "k"
 * field in the local message database, and alerts the user either with a system notification or
 * with an in-app dialog. onTextMessage keeps the message in a static field and passes its custom
 * content, title and text to handleMsg. handleMsg picks the alert path and, for a system
 * notification, chains buildIntent, createPendingIntent and buildNotification. The other XG
 * receiver callbacks have empty bodies. The notification path reads the title and text again from
 * the static message, so it expects onTextMessage to have stored one first.
 */
package com.galrero.pbmobile.ytz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationWrapper;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.push.PbMsgDBHandler;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 云推送消息接收器
 */

public class PbYTZNotificationReceiver extends XGPushBaseReceiver
{
    /**
     * Latest message from onTextMessage, shared with the static handleMsg; its raw content and
     * title are read again when a system notification is built.
     */
    private static XGPushTextMessage lastTextMessage;
    /**
     * Extras put on the launch Intent so the opened screen can tell it was started from a push
     * notice; FROM_YUN_NOTICE_URL carries a URL supplied in the payload.
     */
    public static final String FROM_YUN_NOTICE_KEY = "fromYunNotice";
    public static final String FROM_YUN_NOTICE_VALUE = "YUN_NOTICE";
    public static final String FROM_YUN_NOTICE_URL = "fromYunNoticeUrl";

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        lastTextMessage = xgPushTextMessage;
        String customContent = lastTextMessage.getCustomContent();
        String content = lastTextMessage.getContent();
        String title = lastTextMessage.getTitle();
        handleMsg(context, customContent, title, content);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    /**
     * The custom content must be a JSON object: "k" holds "msgId,msgType", "p" a custom push
     * string, "l" a platform code and "url" an optional target. For example, k = "123,4" gives
     * msgId "123" and type 4, a condition transaction. Any exception, such as a payload that is
     * not an object, is logged once and swallowed, so nothing is shown.
     */
    public static void handleMsg(Context context, String customContent, String title, String content){
        try {
            JSONObject pushData = (JSONObject) JSONValue.parse(customContent);
            String correspondRemindInfo = pushData.getAsString("k");
            String strCustomPush = pushData.getAsString("p");
            if (correspondRemindInfo == null){
                return;
            }
            String[] infoArray = correspondRemindInfo.split(",");

            // A "k" value without a comma, such as "123", gives one element, so the message is
            // dropped before it is stored.
            if (infoArray.length < 2){
                return;
            }
            // 收到的消息存入消息库(pbmsgs.db)
            PbMsgDBHandler.getInstance(context.getApplicationContext()).addMsg(title, content, pushData);
            String msgId = infoArray[0];
            String msgType = infoArray[1];
            // The numeric type and platform come from PbSTD.StringToInt and feed the bean and the
            // routing in buildIntent.
            int intMsgType = PbSTD.StringToInt(msgType);
            int yunTradePlatform = PbSTD.StringToInt(pushData.getAsString("l"));
            String fromYunUrl = pushData.getAsString("url");
            PbNotificationBean notificationBean = new PbNotificationBean(msgId, strCustomPush, intMsgType, title, content, yunTradePlatform);

            // Messages that need no popup are still kept in the database above; they just raise no
            // alert.
            if (!notificationBean.needPopup){
                return;
            }

            // The system notification is used when the app is in the background, or when it is in
            // the foreground but still on the startup screen; otherwise an in-app dialog is used.
            if (!PbActivityUtils.isForeground(context) || PbActivityStack.getInstance().currentActivity() instanceof PbStartupActivity){
                // The notification text is rebuilt from the raw message text and the type,
                // replacing the content argument.
                content = PbYTZUtils.getContent(lastTextMessage.getContent(), null, msgType);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = buildIntent(context, infoArray, msgId, msgType, notificationBean, yunTradePlatform, fromYunUrl);
                // 获取自增的Notification通知ID
                int notificationId = PbYTZNotificationQueue.getInstance().putAndGenerateNotificationId(msgId);
                PendingIntent pendingIntent = createPendingIntent(context, intent, notificationId);
                Notification notification = buildNotification(context, lastTextMessage.getTitle(), content, pendingIntent);
                // This assignment replaces any flag bits set by the builder, leaving only
                // auto-cancel and lights.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notification.when = System.currentTimeMillis();
                nm.notify(notificationId, notification);
            }
            else {
                // A message that PbYTZUtils reports as already triggered gets no dialog.
                if (PbYTZUtils.isMessageTrigged(String.valueOf(notificationBean.msgId))) {
                    return;
                }
                PbNotificationWrapper wrapper = new PbNotificationWrapper(context, notificationBean);
                wrapper.showDialog();
            }
        }catch (Exception e){
            PbLog.e("PbYTZNotificationReceiver", "Push data parse error.");
        }
    }

    /**
     * The bundle always carries yunMsgType and the notice marker. Types 4 and 6 add a platform
     * list page as yunTradeType and a record bean. Type 5 adds only the bean. Other types add the
     * payload URL or else a message detail path.
     */
    @NonNull
    private static Intent buildIntent(Context context, String[] infoArray, String msgId, String msgType, PbNotificationBean notificationBean, int yunTradePlatform, String fromYunUrl) {
        Intent intent = null;
        // A started app (as PbBaseActivity tests it) is sent straight to the main screen; otherwise
        // it starts at the startup screen so initialisation runs first.
        if (PbMobileApplication.isAppNormal())
        {
            intent = new Intent(context, PbFirstMainActivity.class);
        }
        else {
            intent = new Intent(context, PbStartupActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("yunMsgType", msgType);
        bundle.putString(PbYTZNotificationReceiver.FROM_YUN_NOTICE_KEY, PbYTZNotificationReceiver.FROM_YUN_NOTICE_VALUE);
        if (msgType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_CONDITION_TRANSACTION))) {
            String conditionPathStrategies = "";
            // Platform codes other than mobile or pc leave yunTradeType unset, while the bean is
            // still added.
            if (yunTradePlatform == PbYunTradeConst.YTZ_PLATFORM_MOBILE) {
                conditionPathStrategies = PbYunTradeConst.PB_YTZ_URL_CONDITION_MOBILE_LIST;
                bundle.putString("yunTradeType", conditionPathStrategies);
            }
            else if (yunTradePlatform == PbYunTradeConst.YTZ_PLATFORM_PC){
                conditionPathStrategies = PbYunTradeConst.PB_YTZ_URL_CONDITION_PC_LIST;
                bundle.putString("yunTradeType", conditionPathStrategies);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(notificationBean));
        }
        else if (msgType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_SUSPEND_GAINS_LOSSES))) {
            String slzyPathStrategies = "";
            if (yunTradePlatform == PbYunTradeConst.YTZ_PLATFORM_MOBILE){
                slzyPathStrategies = PbYunTradeConst.PB_YTZ_URL_ZSZY_MOBILE_LIST;
                bundle.putString("yunTradeType", slzyPathStrategies);
            }
            else if (yunTradePlatform == PbYunTradeConst.YTZ_PLATFORM_PC){
                slzyPathStrategies = PbYunTradeConst.PB_YTZ_URL_ZSZY_PC_LIST;
                bundle.putString("yunTradeType", slzyPathStrategies);
            }
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(notificationBean));
        }
        else if (msgType.equalsIgnoreCase(String.valueOf(PbYunTradeConst.PB_YTZ_EARLY_WARNING))){
            bundle.putSerializable("yunTradeBean", PbYTZUtils.generateStockRecordObject(notificationBean));
        }
        else {
            if (!TextUtils.isEmpty(fromYunUrl)) {
                bundle.putString(FROM_YUN_NOTICE_URL, fromYunUrl);
            }
            else {
                // For msgId "123" and type "1" this builds "message/view/detail.html?123&1"; an
                // empty msgId leaves the path ending at "?".
                String pbYTZUrl = "message/view/detail.html?";
                if (!TextUtils.isEmpty(msgId)) {
                    pbYTZUrl += msgId;
                    pbYTZUrl += "&";
                    pbYTZUrl += TextUtils.isEmpty(infoArray[1]) ? "" : msgType;
                }
                bundle.putString("url", pbYTZUrl);
            }
        }
        intent.putExtras(bundle);
        return intent;
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent, int requestCode)
    {
        // The request code is the notification's id, so each notification shown keeps its own
        // PendingIntent instead of having its extras overwritten by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = null;
        // With getActivities the last Intent is the one opened on top, and the launch intent sits
        // beneath it, so Back from the target screen returns into the app.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        pendingIntent = PendingIntent.getActivities(context, requestCode, new Intent[]{appIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * The builder sets sound as the only default and blinks a white light for 800 ms on and 200 ms
     * off; the caller then overrides the flags and the time.
     */
    private static Notification buildNotification(Context context, String title, String content, PendingIntent pendingIntent)
    {
        int icon = R.drawable.pb_icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon)
                .setAutoCancel(true)
                .setColor(Color.WHITE)
                .setLights(0xFFFFFF, 800, 200)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        return notification;
    }
}
