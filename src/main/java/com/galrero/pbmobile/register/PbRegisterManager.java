/*
 * Runs cloud certification and market-data login through one lazily created singleton.
 * doCloudCertify and the two disconnect paths use the stored login name, token expiry and
 * registration load type to choose: request a new token over HTTP, show the registration page, or
 * fall back to visitor login. Progress (201) and results (200, code plus text) go to the handler
 * given to setUIHandler. doLogin builds the market list and login JSON, then connects the HQ
 * module; on token login it also starts push and binds the cloud equipment. logoutRegister undoes
 * this. Both platform modules are looked up on first use and cached in fields.
 */
package com.galrero.pbmobile.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbRegisterManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PbRegisterManager instance;
    /**
     * Null until setUIHandler is called; while null, every 200/201 message is dropped without
     * notice.
     */
    private Handler uiHandler;
    /**
     * Empty holder whose mModuleObj is filled by queryModule on the first doLogin and then reused.
     */
    private PbModuleObject hqModule = new PbModuleObject(); //行情模块
    /**
     * Same lazy lookup as hqModule, used only by the bind and unbind methods.
     */
    private PbModuleObject yunTzModule = new PbModuleObject(); //云探针通信

    /**
     * Passed as the last argument of CloudRequestBindingEquipment to choose bind versus unbind.
     */
    private static final int BIND_ACTION = 1;
    private static final int UNBIND_ACTION = 2;

    /**
     * Synchronized on the class so two threads calling at once still share a single instance.
     */
    public static synchronized PbRegisterManager getInstance() {
        if (null == instance) {
            instance = new PbRegisterManager();
        }

        return instance;
    }

    private PbRegisterManager() {
    }

    /**
     * Replaces the receiver of progress and result messages; passing null stops delivery.
     */
    public synchronized void setUIHandler(Handler newHandler) {
        uiHandler = newHandler;
    }

    /**
     * 是否为不带token的游客
     *
     * @return true 为本地没有云认证token
     */
    public boolean isVisitorWithoutToken() {
        // A null token and an empty token both count as a visitor with no token.
        String token = PbGlobalData.getInstance().getCloudCertifyToken();

        return null == token || token.isEmpty();
    }

    /**
     * 显示认证页面
     */
    public void showRegisterPage(boolean isVisitor) {
        // Only the visitor query flag differs between the two URLs: 1 for visitors, 0 otherwise.
        String url;
        if (isVisitor) {
            url = "/reg/index.html?visitor=1";
        } else {
            url = "/reg/index.html?visitor=0";
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        // The page URL travels in the intent extras and is opened over the current top activity.
        PbUICommand cmd = new PbUICommand(800001, PbActivityStack.getInstance().currentActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    /**
     * 注册页面登出
     */
    public void logoutRegister() {
        // Reconnects HQ with institution account and password and stops push while the token is
        // still in memory.
        doLogin(false);
        boolean isSelfSyncSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        // Called before the clear below, so the self-stock manager still receives the token and
        // user ID being logged out.
        PbSelfStockManager.getInstance().modifySelfStockParam(isSelfSyncSet, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());

        //清空云认证中的信息
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();//清内存中的登录token等信息
        // Removing the stored copy as well means the next start finds no token.
        PbGlobalData.getInstance().deleteTokenFile();//清本地存储中的登录token等信息
        //清绑定账号manager中的数据
        PbBindAccountManager.getInstance().clearBindedUserInfo();
        //解除云探针绑定
        unBindCloudEquipment();
        // The log line is written even when no cloud-equipment module exists and nothing was
        // unbound.
        PbLog.e("YTZ", "unBindCloudEquipment");

    }

    /**
     * 注册页面登录成功
     */
    public void doSuccessRegister() {
        // Logs in to HQ with the cloud token, starts push and binds the cloud equipment.
        doLogin(true);
        boolean isSelfSyncSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSelfSyncSet, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());

        //上传本地自选合约列表
        if (!isSelfSyncSet) {
            // Upload runs only while cloud sync is off, so local contracts are not pushed over a
            // synced list.
            PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
        }
    }

    /*绑定云探针*/
    public	void bindCloudEquipment() {
        // Rebuilds the holder if the field was cleared, so the lookup below has somewhere to
        // write.
        if (null == yunTzModule) {
            yunTzModule = new PbModuleObject();
        }
        // The platform is queried only while no module is cached; a found module is reused on
        // later calls.
        if (yunTzModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleYunTZ", 0, yunTzModule);
        }

        // With no such module registered, binding is skipped silently and the caller gets no
        // signal.
        if (yunTzModule.mModuleObj == null) {
            return;
        }
        ((PbYunTZRequestService)yunTzModule.mModuleObj).CloudRequestBindingEquipment(PbUIManager.getInstance().getTopPageId(), PbUIManager.getInstance().getTopPageId(), BIND_ACTION);
    }

    /*解绑绑定云探针*/
    public	void unBindCloudEquipment() {
        // Same lazy lookup as bindCloudEquipment, sharing the cached yunTzModule.
        if (null == yunTzModule) {
            yunTzModule = new PbModuleObject();
        }
        if (yunTzModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleYunTZ", 0, yunTzModule);
        }

        // Unbinding is skipped silently when the module cannot be found.
        if (yunTzModule.mModuleObj == null) {
            return;
        }
        ((PbYunTZRequestService)yunTzModule.mModuleObj).CloudRequestBindingEquipment(PbUIManager.getInstance().getTopPageId(), PbUIManager.getInstance().getTopPageId(), UNBIND_ACTION);

    }

    /**
     * 执行登录
     *
     * @param allowRegisterPage 没有登录名时，true 按配置显示认证页面，false 为直接游客登录
     */
    public void doCloudCertify(boolean allowRegisterPage) {
        // Progress 75 is sent before any decision is made.
        sendUIMessage(201, 75, "");
        //判断本地有行情登录用户名时，使用该用户名密码
        int code;
        String message;
        // With a stored name and an expired token, a new token is requested and the HTTP callback
        // sends the 200 result later. A valid token yields code 1. With no name, code -2 is chosen
        // only when allowRegisterPage is true and the load type is 0; every other case yields -3.
        // Example: allowRegisterPage true and load type 2 gives -3.
        if (PbGlobalData.getInstance().existHQLoginName()) {
            if (PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                //通过上次行情的用户名密码登录，重新获取token
                requestCloudLogin(PbGlobalData.getInstance().getLoginName(),
                        PbGlobalData.getInstance().getLoginType(),
                        PbGlobalData.getInstance().getLoginPwd());
                //等待异步通讯完毕
                return;
            } else {
                //本地token未过期
                code = 1;
                message = "\u672c\u5730token\u672a\u8fc7\u671f";
            }
        } else {
            //初次无登录，用界面或游客登录
            if (allowRegisterPage) {
                int iLoginType = PbGlobalData.getInstance().getRegLoadType();
                if (0 == iLoginType) {
                    code = -2;
                    message = "\u663e\u793a\u8ba4\u8bc1\u9875\u9762";
                } else {
                    code = -3;
                    message = "\u76f4\u63a5\u6e38\u5ba2\u767b\u5f55";
                }
            } else {
                code = -3;
                message = "\u76f4\u63a5\u6e38\u5ba2\u767b\u5f55";
            }
        }
        // Reached only by the synchronous branches; the expired-token branch returned early, so
        // one result is sent per call.
        sendUIMessage(200, code, message);
    }

    /**
     * 认证过程公共部分放入
     */
    public void doCertifyWhenDisconnect() {
        //判断本地有行情登录用户名时，使用该用户名密码
        if (PbGlobalData.getInstance().existHQLoginName()) {
            //通过上次行情的用户名密码登录，重新获取token
            requestCloudLogin(PbGlobalData.getInstance().getLoginName(),
                    PbGlobalData.getInstance().getLoginType(),
                    PbGlobalData.getInstance().getLoginPwd());
        } else {
            //初次无登录，跳界面认证，或直接游客登录
            int iLoginType = PbGlobalData.getInstance().getRegLoadType();
            // Unlike doCloudCertify, this path acts directly instead of reporting a code, and it
            // skips the token-expiry check, so a stored name always triggers a new token request.
            if (0 == iLoginType) {
                //清空云认证中的信息
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();//清内存中的登录token等信息
                // Only the in-memory token is cleared before the page opens; the token file stays,
                // unlike in logoutRegister.
                this.showRegisterPage(false);
            } else {
                //直接通过游客用户名登录，连接服务器
                this.getInstance().doLogin(false);
            }
        }
    }

    //认证过程公共部分放入
    public void doCertifyWhenStartUpDisconnect() {
        //判断本地有行情登录用户名时，使用该用户名密码
        if (PbGlobalData.getInstance().existHQLoginName()) {
            //通过上次行情的用户名密码登录，重新获取token
            requestCloudLogin(PbGlobalData.getInstance().getLoginName(),
                    PbGlobalData.getInstance().getLoginType(),
                    PbGlobalData.getInstance().getLoginPwd());
        } else {
            //初次无登录，跳界面认证，或直接游客登录
            int iLoginType = PbGlobalData.getInstance().getRegLoadType();
            // Like doCloudCertify, it reports -2 or -3 through message 200, but it has no
            // allowRegisterPage switch and always re-requests a token when a login name exists.
            if (0 == iLoginType) {
                int code = -2;
                String message = "\u663e\u793a\u8ba4\u8bc1\u9875\u9762";
                //清空云认证中的信息
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();//清内存中的登录token等信息
                // The in-memory token is cleared just before -2 is reported, so a handler acting
                // on it starts without a stale token.
                sendUIMessage(200, code, message);
            } else {
                int code = -3;
                String message = "\u76f4\u63a5\u6e38\u5ba2\u767b\u5f55";
                sendUIMessage(200, code, message);
            }

        }
    }

    /**
     * 请求云认证登录，结果通过UI消息异步返回
     *
     * @param account  登录名
     * @param type     登录类型
     * @param loginPwd 登录密码
     */
    private int requestCloudLogin(String account, int type, String loginPwd) {

        // Progress 80 marks the start of the HTTP request.
        sendUIMessage(201, 80, "");

        //服务器登录
        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        PbRequestParams params = new PbRequestParams();

        String version = PbGlobalData.getInstance().getAppVersion();
        if (version.isEmpty()){
            version = "1.0.0.0";
        }
        String poboNumber = PbGlobalData.getInstance().getPoboNumber();
        // A null or empty poboNumber falls back to "123".
        if (null == poboNumber || poboNumber.isEmpty()) {
            poboNumber = "123";
        }

        params.put("poboNumber", poboNumber);
        params.put("loginName", account); //用户登录名
        params.put("loginType", PbSTD.IntToString(type));   //登录类型
        params.put("pwd", loginPwd);//用户登录密码
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());//机构编号
        // The deviceId field is filled with the local IP address.
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress()); //登录的设备 ID
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo()); //登录的操作系统
        params.put("version", version); //登录的版本号信息
        // The post is asynchronous, so this method returns before either callback runs.
        httpClient.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty body returns without any 200 message, so the handler sees only progress
                // 80 for this attempt.
                if (content == null || content.isEmpty()) {
                    return;
                }
                try {
                    //解析JSON
                    JSONObject nObj = (JSONObject) JSONValue.parse(content);
                    if (nObj == null) {
                        sendUIMessage(200, -1, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
                    } else {
                        JSONObject userInfoObj = (JSONObject) nObj.get("loginUser");
                        if (userInfoObj != null) {
                            // A missing returnFlag throws on intValue and ends in the catch as a
                            // format error.
                            int flag = userInfoObj.getAsNumber("returnFlag").intValue();
                            String token = userInfoObj.getAsString("token");
                            // Success needs both flag 0 and a non-empty token; the whole loginUser
                            // object is then stored as token info.
                            if (flag == 0 && token != null && !token.isEmpty()) {

                                //保存云端用户信息
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfoObj);
                                sendUIMessage(200, 0, "\u8ba4\u8bc1\u6210\u529f");
                            } else {
                                // On rejection, the text sent to the UI is read from the loginName
                                // field of the reply.
                                String errorMsg = userInfoObj.getAsString("loginName");
                                sendUIMessage(200, -1, errorMsg);
                            }
                        } else {
                            sendUIMessage(200, -1, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
                        }
                    }
                } catch (Exception e) {
                    sendUIMessage(200, -1, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Any transport failure is reported as code -1 with its own message.
                sendUIMessage(200, -1, "\u670d\u52a1\u5668\u901a\u8baf\u5931\u8d25\uff01");
            }
        });
        // Always -1; the real outcome arrives only through the 200 message from the callbacks.
        return -1;
    }

    //登录完成，获取token后，即登录行情服务器
    //@param isRegister true为使用云认证token登录
    public int doLogin(boolean isRegister) {

        // Push state is switched before the module check, so it changes even if the HQ connect
        // below is skipped.
        if (isRegister) {
            //开始推送
            PbYTZDataPushManager.getInstance().startPush();
        }else {
            PbYTZDataPushManager.getInstance().stopPush();
        }

        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule( "PbModuleHQ", 0, hqModule);
        }

        // With no HQ module, -1 is returned without connecting, and no params update or binding
        // happens.
        if (hqModule.mModuleObj == null) {
            return -1;
        }
        // Markets are gathered from each supported HQ flag; the same ID may come from several
        // sources.
        ArrayList<String> marketQry = new ArrayList<>();
        if (PbGlobalData.getInstance().isHQSupport("8")) {
            marketQry.addAll(PbGlobalData.getInstance().getQHMarketSet());
            //获取期货期权行情市场
            ArrayList<String> QHQQHQArrayFromMainCfg = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
            if (QHQQHQArrayFromMainCfg.size() > 0) {
                marketQry.addAll(QHQQHQArrayFromMainCfg);
            }
        }

        if (PbGlobalData.getInstance().isHQSupport("10")) {
            marketQry.addAll(PbGlobalData.getInstance().getXHMarketSet());
        }
        if (PbGlobalData.getInstance().isHQSupport("9")) {
            marketQry.addAll(PbGlobalData.getInstance().getWPMarketSet());
        }
        if (PbGlobalData.getInstance().isHQSupport("6")) {

            // 获取期权行情市场
            marketQry.addAll(PbGlobalData.getInstance().getQQHQMarketFromMainCfg());
            // Fixed market IDs added next to the configured ones whenever flag "6" is supported.
            marketQry.add(String.valueOf(1000));
            marketQry.add(String.valueOf(1001));
        }
        if (PbGlobalData.getInstance().isHQSupport("0")) {
            // 获取股票行情市场
            marketQry.addAll(PbGlobalData.getInstance().getGPHQMarketFromMainCfg());
            marketQry.add(String.valueOf(20000));

            //股指期货、股指期权合约对应的市场也添加到登录请求列表
            ArrayList<PbCodeInfo> stockArrayList = new ArrayList<>();
            stockArrayList.addAll(PbGlobalData.getInstance().getGNZhiGZQHArray());
            stockArrayList.addAll(PbGlobalData.getInstance().getGuZhiQQArray());
            // Adds the market of every index futures and index options contract so their quotes
            // are part of the login.
            for(int i = 0; i < stockArrayList.size(); i++) {
                PbCodeInfo codeInfo = stockArrayList.get(i);
                marketQry.add(String.valueOf(codeInfo.MarketID));
            }
        }
        if (PbGlobalData.getInstance().isHQSupport("7")) {
            marketQry.addAll(PbGlobalData.getInstance().getGJSMarketSet());
        }
        // The HashSet drops duplicates but loses order, and the string sort that follows restores
        // a stable order. Example: ["8","10","8"] becomes ["10","8"], since "1" sorts before "8".
        HashSet<String> h = new HashSet<String>(marketQry);//去除重复
        marketQry = new ArrayList<String>(h);

        //将market排序
        Collections.sort(marketQry);

        PbJSONObject marketJBoj = new PbJSONObject();
        PbJSONArray marketArray = new PbJSONArray();
        if (marketQry != null) {
            for (String item : marketQry) {
                // Each ID is added wrapped in literal double quotes, so 8 is stored as "8".
                marketArray.add("\"" + item +"\"");
            }
        }

        PbJSONObject json = new PbJSONObject();
        // Server type 1 always sends institution account and password. Otherwise token login sends
        // the cloud user ID and token (key 13) in place of the account and password.
        int style = PbGlobalData.getInstance().getCloudCertifyServerType();

        if (style == 1) {
            json.put("2", PbGlobalData.getInstance().getJGAccount(), false);//用户名
            json.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);//请求设备标识，mac
            json.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);//软件版本信息
            json.put("3", PbGlobalData.getInstance().getJGPwd(), false);//密码
            json.put("11", PbGlobalData.getInstance().getJGID(), false);//机构ID
        } else {
            if (isRegister) {
                json.put("2", PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId()), false);//云认证用户ID
                json.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);//请求设备标识，mac
                json.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);//软件版本信息
                json.put("11", PbGlobalData.getInstance().getJGID(), false);//机构ID

                json.put("13", PbGlobalData.getInstance().getCloudCertifyToken(), false);//token
            } else {
                json.put("2", PbGlobalData.getInstance().getJGAccount(), false);//用户名
                json.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);//请求设备标识，mac
                json.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);//软件版本信息
                json.put("3", PbGlobalData.getInstance().getJGPwd(), false);//密码
                json.put("11", PbGlobalData.getInstance().getJGID(), false);//机构ID
            }
        }

        // Keys 14 and 15 are added in every branch.
        json.put("14" ,PbSTD.IntToString(5090002), false);
        json.put("15" ,PbGlobalData.getInstance().getJGAccount(), false);

        String pInfo = json.getString();

        // The login fields are nested as a string under info, next to the market array under
        // market, and the result is serialized as one payload.
        marketJBoj.put("info", pInfo, true);
        marketJBoj.put("market", marketArray.getString(), true);
        pInfo = marketJBoj.toJSONString();

        // Connect mode 1 is used only for token login on a server type other than 1; all other
        // cases use mode 0.
        if (style == 1 || !isRegister) {
            ((PbHQService) hqModule.mModuleObj).HQConnect(
                    0, pInfo);
        } else {
            ((PbHQService) hqModule.mModuleObj).HQConnect(1,
                    pInfo);
        }

        PbYTZSystemParamManager.getInstance().modifyYuntzParams();
        // Binding follows any token login, including server type 1, where HQ itself used account
        // and password.
        if (isRegister) {
            bindCloudEquipment();
            PbLog.e("YTZ", "bindCloudEquipment");
        }
        return 0;
    }

    /**
     * 对象：执行H5数据的创建
     */
    public void initH5Data() {
        // The same app version is passed to each of the four local H5 data builds.
        String versionString = PbGlobalData.getInstance().getAppVersion();
        //期货的创建H5本地化数据文件
        boolean showProgress = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        PbGlobalData.getInstance().initH5QHLocalData(versionString, showProgress);
        //期权的创建H5本地化数据文件
        showProgress = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        PbGlobalData.getInstance().initH5QQLocalData(versionString, showProgress);
        //GJS的创建H5本地化数据文件
        showProgress = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        PbGlobalData.getInstance().initH5GJSLocalData(versionString, showProgress);
        //现货的创建H5本地化数据文件
        showProgress = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        PbGlobalData.getInstance().initH5XHLocalData(versionString, showProgress);
        //初始化H5配置管理
        PbConfManager.getInstance();
    }

    public void initSelfData() {
        // The sync setting and the current token are pushed to the self-stock manager before any
        // upload or sync.
        boolean isSelfSyncSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);

        PbSelfStockManager.getInstance().modifySelfStockParam(isSelfSyncSet, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());

        if (!isSelfSyncSet) {
            // Upload needs both sync off and a token, since a visitor has no cloud list to write
            // to.
            if (!isVisitorWithoutToken()) {
                PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
            }
        }
        // Sync runs on every call, whatever the setting and token state.
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    // msgId 201 为认证进度消息，200 为认证结果消息
    private void sendUIMessage(int msgId, int arg1, String obj) {
        // Messages are built only when a handler exists; otherwise nothing is queued.
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = msgId;
            // arg1 holds the progress value (75 or 80) for 201, or the result code (1, 0, -1, -2,
            // -3) for 200.
            msg.arg1 = arg1;
            msg.obj = obj;
            uiHandler.sendMessage(msg);
        }
    }
}
