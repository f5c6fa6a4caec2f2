/*
 * Bridges the page's JavaScript to the YunTZ message-notification service. Every public method is
 * a @JavascriptInterface entry that first asks the base module whether this module is enabled. If
 * it is not, the method returns "" or -1, or just returns, without touching the service. Enabled
 * calls go to one PbYunTZRequestService looked up in the constructor. Methods that read text from
 * the service use a two-call byte buffer and turn the bytes into a String with
 * PbH5Utils.getValidStr, cloud requests also pass the engine's mOwner and mReceiver, and reading a
 * profile message also cancels its queued system notification.
 */
package com.galrero.h5browser.engine.impl;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

/**
 * Package-private, so only code in this package builds it from a PbEngine; the engine's mOwner and
 * mReceiver are read on every cloud request.
 */
class PbYTZImpl extends PbBaseModule<PbYunTZRequestService> implements YTZInterface {
    /**
     * Fixed for the object's lifetime, so every call from the page reaches the same service
     * instance.
     */
    private final PbYunTZRequestService requestService; //消息通知业务实现

    PbYTZImpl(PbEngine engine) {
        super(engine);
        // The module is found by its registered name string and cast; a module of another type
        // under that name would make the cast throw here rather than on a later call.
        requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }

    /**
     * Supplies the YTZ constant through the hook PbBaseModule asks its subclasses for.
     */
    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.YTZ;
    }

    /**
     * Disabled-module convention used throughout: String methods give "", int methods give -1 and
     * void methods return silently, so page scripts must treat those values as "module off" as
     * well as any service result.
     */
    @JavascriptInterface
    @Override
    public String ytzGetModulName () {
        if (!isModuleEnabled()) {
            return "";
        }
        return requestService.GetModulName();
    }

    @JavascriptInterface
    @Override
    public int ytzGetVersion () {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.GetVersion();
    }

    @JavascriptInterface
    @Override
    public int getYTZRunStatus () {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.GetRunStatus();
    }

    @JavascriptInterface
    @Override
    public int ytzIsServiceReady () {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.IsServiceReady();
    }

    /**
     * The params string from the page is passed through untouched and the service's result code is
     * returned as-is.
     */
    @JavascriptInterface
    @Override
    public int ytzModifyParam (String params) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.ModifyParam(params);
    }

    @JavascriptInterface
    @Override
    public int ytzUpdateLatestMsg (String msgId, int type) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.UpdateLatestMsg(msgId, type);
    }

    /**
     * Reads text through two service calls: the first, into a default-sized buffer, reports how
     * many bytes the message needs, and the second refills a buffer sized from that report.
     */
    @JavascriptInterface
    @Override
    public String ytzGetLatestMsg (int type) {
        if (!isModuleEnabled()) {
            return "";
        }
        // Size of the first, probing buffer only; a larger result is handled by the reallocation
        // below, not truncated.
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        // The return value is taken as the byte length of the message for this type; zero or a
        // negative value means there is nothing larger to fetch.
        int realLen = requestService.GetLatestMsg(rcvBuff, rcvBuff.length, type);
        if (realLen > 0) {
            // One byte is added beyond the reported length, e.g. a reported 4200 gives a 4201-byte
            // buffer, and the call is repeated even when the first buffer was already big enough.
            rcvBuff = new byte[realLen + 1];
            requestService.GetLatestMsg(rcvBuff, rcvBuff.length, type);
        }
        // When realLen is not positive, the original 3000-byte buffer from the first call is what
        // gets converted.
        return PbH5Utils.getValidStr(rcvBuff);
    }

    @JavascriptInterface
    @Override
    public int ytzAddProfileMsg (String msgObject) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.AddProfileMsg(msgObject);
    }

    /**
     * Counts come straight from the service, and -1 here also means the module is disabled.
     */
    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCount () {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.GetUnReadMsgCount();
    }

    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCountByType (int type) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.GetUnReadMsgCountByType(type);
    }

    /**
     * Same two-call buffer pattern as ytzGetLatestMsg, with pageSize and key passed unchanged to
     * both calls so the second returns the same page the first measured.
     */
    @JavascriptInterface
    @Override
    public String ytzLoadProFileMsg (int pageSize, String key) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadProFileMsg(rcvBuff, rcvBuff.length, pageSize, key);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.LoadProFileMsg(rcvBuff, rcvBuff.length, pageSize, key);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgTypes (int type) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadHDMsgTypes(rcvBuff, rcvBuff.length, type);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.LoadHDMsgTypes(rcvBuff, rcvBuff.length, type);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    @JavascriptInterface
    @Override
    public String ytzGetReceivedMsgIds (int type, String key) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.GetReceivedMsgIdsByType(rcvBuff, rcvBuff.length, type, key);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.GetReceivedMsgIdsByType(rcvBuff, rcvBuff.length, type, key);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    /**
     * Besides returning the message text, this is the one read that clears the matching
     * notification from the system tray.
     */
    @JavascriptInterface
    @Override
    public String ytzGetProFileMsg (String key) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.GetProFileMsg(rcvBuff, rcvBuff.length, key);
        if(realLen > 0) {
            rcvBuff = new byte[realLen+1];
            requestService.GetProFileMsg(rcvBuff, rcvBuff.length, key);
        }
        // The system service is taken from the process-wide context in PbGlobalData, not from the
        // WebView.
        NotificationManager notifyMgr = (NotificationManager) PbGlobalData.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shared queue maps each key to the notification id it was posted under.
        PbYTZNotificationQueue notificationQueue = PbYTZNotificationQueue.getInstance();
        // 取消该消息对应的系统通知
        int notificationId = notificationQueue.getNotificationId(key);
        // When the key was never queued, the lookup yields -1 and that id is passed to cancel; key
        // must not be null because the lookup calls equalsIgnoreCase on it. The cancel runs
        // whatever realLen was.
        notifyMgr.cancel(notificationId);
        return PbH5Utils.getValidStr(rcvBuff);
    }

    /**
     * startIndex and pageSize select a window of messages; both are forwarded as given to both
     * buffer calls.
     */
    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypeMsg (int startIndex, int pageSize, String key) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadProfileTypeMsg(rcvBuff, rcvBuff.length, startIndex, pageSize, key);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.LoadProfileTypeMsg(rcvBuff, rcvBuff.length, startIndex, pageSize, key);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypesMsg (String key) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadProfileTypesMsg(rcvBuff, rcvBuff.length, key);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.LoadProfileTypesMsg(rcvBuff, rcvBuff.length, key);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    /**
     * Void updates give the page no result either way, so a disabled module and a completed update
     * look the same to the script.
     */
    @JavascriptInterface
    @Override
    public void ytzUpdateProfileMsg (String msgId, String msgObject) {
        if (!isModuleEnabled()) {
            return;
        }
        requestService.UpdateProfileMsg(msgId, msgObject);
    }

    @JavascriptInterface
    @Override
    public void ytzUpdateReaded (String msgId) {
        if (!isModuleEnabled()) {
            return;
        }
        requestService.UpdateReaded(msgId);
    }

    @JavascriptInterface
    @Override
    public String ytzGetMsgType(int msgType) {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.GetMsgTypeById(rcvBuff, rcvBuff.length, msgType);
        if (realLen > 0) {
            rcvBuff = new byte[realLen + 1];
            requestService.GetMsgTypeById(rcvBuff, rcvBuff.length, msgType);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    @JavascriptInterface
    @Override
    public int ytzCheckTodayMsgTypes () {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CheckTodayMsgTypes();
    }

    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgDivdTypes () {
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadHDMsgDivdTypes(rcvBuff, rcvBuff.length);
        if (realLen > 0) {
            rcvBuff = new byte[realLen +  1];
            requestService.LoadHDMsgDivdTypes(rcvBuff, rcvBuff.length);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }

    /**
     * The engine's mOwner and mReceiver travel with the request; the int returned is whatever the
     * service gives for issuing it, not the history itself.
     */
    @JavascriptInterface
    @Override
    public int ytzHandleMsgHistoryQuery (int maxNumMsg, String startMsgId) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.HandleMsgHistoryQuery(engine.mOwner, engine.mReceiver, maxNumMsg, startMsgId);
    }

    @JavascriptInterface
    @Override
    public int ytzGetMsgInfo (String msgId) {
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.GetMsgInfoById(engine.mOwner, engine.mReceiver, msgId);
    }

    /**
     * Issues the same CloudRequestInquire call as ytzCloudRequestInquire below.
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindingEquipmentMsgQuery (){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestInquire(engine.mOwner, engine.mReceiver);
    }

    @JavascriptInterface
    @Override
    public void ytzCloudRequestBindingEquipment (int status){
        if (!isModuleEnabled()) {
            return;
        }
        requestService.CloudRequestBindingEquipment(engine.mOwner, engine.mReceiver, status);
    }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestOffLineMsg (int maxNumMsg, boolean online){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestOffLineMsg(engine.mOwner, engine.mReceiver, maxNumMsg, online);
    }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestInquire (){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestInquire(engine.mOwner, engine.mReceiver);
    }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestMsgTypeQuery (){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestMsgTypeQuery(engine.mOwner, engine.mReceiver);
    }

    /**
     * Account name, password and recommendation code go to the service exactly as received from
     * the page.
     */
    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindOtherAccount (String accName, int accType, String accPwd, int bindStatus, String recommCode){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestBindOtherAccount(engine.mOwner, engine.mReceiver, accName, accType, accPwd, bindStatus, recommCode);
    }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestOtherAccountBindRelateQuery (String userId, String ptid){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudRequestOtherAccountBindRelateQuery(engine.mOwner, engine.mReceiver, userId, ptid);
    }

    @JavascriptInterface
    @Override
    public int ytzCloudReportOnMsgReadedStatus (String fromUserId, String msgId){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.CloudReportOnMsgReadedStatus(engine.mOwner, engine.mReceiver, fromUserId, msgId);
    }

    @JavascriptInterface
    @Override
    public int ytzDeleteProfileMsg (String msgId){
        if (!isModuleEnabled()) {
            return -1;
        }
        return requestService.DeleteProfileMsg(msgId);
    }

    /**
     * No parameters: the service decides which offline messages fill the buffer, read with the
     * same two-call pattern.
     */
    @JavascriptInterface
    @Override
    public String ytzLoadOffLineMsg (){
        if (!isModuleEnabled()) {
            return "";
        }
        final int buffLen = 3000;
        byte[] rcvBuff = new byte[buffLen];
        int realLen = requestService.LoadOffLineMsg(rcvBuff, rcvBuff.length);
        if (realLen > 0) {
            rcvBuff = new byte[realLen +  1];
            requestService.LoadOffLineMsg(rcvBuff, rcvBuff.length);
        }
        return PbH5Utils.getValidStr(rcvBuff);
    }
}
