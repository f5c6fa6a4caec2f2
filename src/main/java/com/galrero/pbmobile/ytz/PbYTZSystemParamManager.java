/*
 * Keeps one shared instance that registers the device with XG push when the config enables it, and
 * sends client, channel and user parameters to the PbModuleYunTZ module through ModifyParam.
 * registerXg is the entry point: it starts XG registration, and once a login name exists it sends
 * the parameters a first time. The registration callback stores the device token and sends them
 * again with the token. After a send that includes the token, the public flags make later
 * registerXg calls return at once.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

/**
 * 更新云推送灵犀参数
 */

public class PbYTZSystemParamManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PbYTZSystemParamManager instance;

    /**
     * Set only in the registration success callback; while it is false, each registerXg call
     * starts a new registration.
     */
    public boolean isYunStarted = false;
    /**
     * Ensures the login-based parameter send in registerXg happens once per instance.
     */
    public boolean hasModified = false;
    /**
     * Set whenever modifyYuntzParams includes a token; once it is true, registerXg does nothing.
     */
    public boolean hasModifiedWithXGToken = false;

    /**
     * Stays false when the config is missing or has no "enable" key, because the resulting
     * NullPointerException is caught in the constructor.
     */
    private boolean xgEnabled;
    private Map<String,String> xgConfig;

    /**
     * Created once and reused; the module is queried again only while mModuleObj is still null.
     */
    private PbModuleObject moduleObject;
    public String xgToken = null;

    private PbYTZSystemParamManager(){
        try {
            xgConfig = PbGlobalData.getInstance().getXgConfigInfo();
            if (xgConfig == null) {
                return;
            }
            //获取信鸽推送是否开启
            xgEnabled = (xgConfig.get("enable")).equalsIgnoreCase("true");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static PbYTZSystemParamManager getInstance(){
        if (instance == null){
            synchronized (PbYTZSystemParamManager.class){
                if (instance == null){
                    instance = new PbYTZSystemParamManager();
                }
            }
        }
        return instance;
    }

    public void registerXg(){

        if (hasModifiedWithXGToken){
            return;
        }

        if (!isYunStarted){
            //开启信鸽注册，并向灵犀更新信息
            if (xgEnabled && xgConfig != null && xgConfig.size() > 0){
                final Context context = PbGlobalData.getInstance().getContext();
                XGIOperateCallback callback = new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        PbLog.d("TPush", "消息中心注册成功，设备token为：" + data);
                        xgToken = (String) data;
                        isYunStarted = true;
                        modifyYuntzParams();
                        hasModifiedWithXGToken = true;
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        // A failure is not recorded, so isYunStarted stays false and the next
                        // registerXg call tries again.
                        String errorMsg = "消息中心注册失败，错误码：" + errCode + ",错误信息：" + msg;
                    }
                };
                XGPushConfig.setAccessKey(context, xgConfig.get("accesskey"));
                XGPushConfig.setAccessId(context, PbSTD.StringToLong( xgConfig.get("accessid")));
                XGPushConfig.enableDebug(context,false);
                XGPushManager.registerPush(context, callback);
            }
        }

        // Parameters are sent without a token when the user has a login name, so the server has
        // the user even if XG registration fails or is disabled.
        if (!hasModified && !TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())){
            modifyYuntzParams();
            hasModified = true;
        }

    }

    /**
     * Sends nothing if the module cannot be found. Each section is an array holding one object
     * serialized as a string, with numbered keys, and the four sections are gathered under the
     * keys "1", "101", "102" and "103".
     */
    public void modifyYuntzParams(){
        final Context context = PbGlobalData.getInstance().getContext();

        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        }

        if (moduleObject.mModuleObj == null){
            return;
        }

        PbJSONArray jsonArray = new PbJSONArray();
        PbJSONObject jsonObjectAPI = new PbJSONObject();
        jsonObjectAPI.put("1", "100", false);
        jsonObjectAPI.put("2", "0", false);

        jsonArray.add(jsonObjectAPI.getString());

        PbJSONArray clientArray = new PbJSONArray();
        PbJSONObject clientObject = new PbJSONObject();
        String hardInfo = PbActivityUtils.getHardInfo(context);
        // Hardware info is capped at 32 characters, so a 40-character value keeps its first 32.
        clientObject.put("1", hardInfo.length() > 32 ? hardInfo.substring(0, 32) : hardInfo, false);
        clientObject.put("2", "2", false);
        clientObject.put("3", "android", false);
        clientArray.add(clientObject.getString());

        PbJSONArray channelArray = new PbJSONArray();
        PbJSONObject channelObject = new PbJSONObject();
        channelObject.put("2", "5090002", false);
        if (!TextUtils.isEmpty(xgToken)){
            channelObject.put("3", xgToken, false);
            hasModifiedWithXGToken = true;
        }
        channelObject.put("4", "2", false);
        // If the package lookup fails, the version is sent as an empty string.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        channelObject.put("5", versionName, false);

        PbJSONArray uidArray = new PbJSONArray();
        PbJSONObject uidObject = new PbJSONObject();
        uidObject.put("2", "2", false);
        // Guest logins send the JG account as the user name; other logins send the login name.
        if (PbGlobalData.getInstance().isGuestLogin()) {
            uidObject.put("3", PbGlobalData.getInstance().getJGAccount(), false);
            PbLog.d("YTZ", "jgAccount : " + PbGlobalData.getInstance().getJGAccount());
        }else{
            uidObject.put("3", PbGlobalData.getInstance().getLoginName(), false);
            PbLog.d("YTZ", "loginName : " + PbGlobalData.getInstance().getLoginName());
        }
        uidObject.put("4", PbGlobalData.getInstance().getJGID(), false);
        uidArray.add(uidObject.getString());

        PbJSONObject config = new PbJSONObject();
        channelArray.add(channelObject.getString());
        config.put("1", jsonArray.getString(), true);
        config.put("101", clientArray.getString(), true);
        config.put("102", channelArray.getString(), true);
        config.put("103", uidArray.getString(), true);
        String jsonString = config.toJSONString();

        int ret = ((PbYunTZRequestService) moduleObject.mModuleObj).ModifyParam(jsonString);
        PbLog.d("YTZ", "ret : " + ret);
    }


}
