/*
 * Singleton that passes start and stop of cloud-notification pushes to the module registered as
 * "PbModuleYunTZ" with the platform controller, looking that module up again on every call.
 */
package com.galrero.pbmobile.ytz;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;
import com.galrero.yuntzmodule.PbYunTZRequestService;

/**
 * 云通知消息推送的开关：云认证登录后开始接收新消息，游客登录时停止
 */
public class PbYTZDataPushManager {

    private static volatile PbYTZDataPushManager instance;

    private PbYTZDataPushManager() {
    }

    public static PbYTZDataPushManager getInstance() {
        if (instance == null) {
            synchronized (PbYTZDataPushManager.class) {
                // Second check under the lock, together with the volatile field, keeps two racing
                // threads from each building an instance.
                if (instance == null) {
                    instance = new PbYTZDataPushManager();
                }
            }
        }
        return instance;
    }

    private PbYunTZRequestService getService() {
        PbModuleObject moduleObject = new PbModuleObject();
        // queryModule leaves mModuleObj null when the module is unknown or did not start, which
        // the callers below test before use.
        PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        return (PbYunTZRequestService) moduleObject.mModuleObj;
    }

    /**
     * 开始接收云通知新消息；云通知模块未启动时不做任何事
     */
    public void startPush() {
        PbYunTZRequestService service = getService();
        if (service != null) {
            service.startPush();
        }
    }

    public void stopPush() {
        PbYunTZRequestService service = getService();
        if (service != null) {
            service.stopPush();
        }
    }
}
