/*
 * Builds the pieces of each cloud-trade request. Static methods return a connection builder for
 * each endpoint with the auth token header added, and separate methods return the JSON body text.
 * The base address, user id, token and org code are read from PbGlobalData at each call, so they
 * reflect the login state at that moment. Binding bodies come from a BasicUserInfo, while
 * registration and the condition-list query take the user id from the global certification data.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BasicUserInfo;
import com.galrero.uimanager.data.cloudtrade.PbCloud;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

/**
 * 云交易服务接口：地址(基于 PbCommConfig.ini [yuntrade] yuntrade_url)和请求参数。
 * 服务应答均为json，"code" 为 "0" 表示成功，数据放在 "result" 中。
 * <ul>
 * <li>POST {url}/user/register 注册当前认证用户，返回 publicKey</li>
 * <li>GET  {url}/binding?userID=..&amp;loginType=.. 已绑定的交易账号列表</li>
 * <li>POST {url}/binding 绑定交易账号，返回 bindID</li>
 * <li>PUT  {url}/binding/{bindID} 更新绑定信息(密码等)</li>
 * <li>DELETE {url}/binding/{bindID} 解除绑定</li>
 * <li>GET  {url}/condition/list?userID=..&amp;type=.. 未完成的条件单</li>
 * </ul>
 */
public final class CloudTradeInterface {

    private CloudTradeInterface() {
    }

    /**
     * Strips one trailing slash so that appended paths such as "/binding" don't double it: "x/"
     * gives "x", but "x//" still gives "x/". A null setting yields "", which leaves only the path.
     */
    private static String baseUrl() {
        String url = PbGlobalData.getInstance().getCloudTradeUrl();
        if (url == null) {
            return "";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String userId() {
        return PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
    }

    /**
     * 请求头带上认证token
     */
    private static BaseHttpBuilder withToken(BaseHttpBuilder builder) {
        // A null builder is passed through unchanged instead of failing here.
        if (builder != null) {
            builder.setRequestProperty(PbCloud.TOKEN, PbGlobalData.getInstance().getCloudCertifyToken());
        }
        return builder;
    }

    /**
     * 用户注册参数
     */
    public static String getRegistrationParam() {
        PbGlobalData global = PbGlobalData.getInstance();
        JSONObject param = new JSONObject();
        param.put(PbCloud.USER_ID, userId());
        // The token goes in the body as well as in the header that withToken adds.
        param.put(PbCloud.TOKEN, global.getCloudCertifyToken());
        param.put(PbCloud.ORGCODE, global.getJGID());
        param.put(PbCloud.MARKET_ACCOUNT, global.getLoginName());
        param.put(PbCloud.OS, global.getAndroidInfo());
        return param.toJSONString();
    }

    public static BaseHttpBuilder postRegistration() {
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/user/register"));
    }

    /**
     * 查询用户在该登录类型下已绑定的交易账号
     */
    public static BaseHttpBuilder getBindingQuery(BasicUserInfo u) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(PbCloud.USER_ID, u.id);
        params.put(PbCloud.LOGINTYPE, u.loginType);
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/binding", params));
    }

    /**
     * 绑定参数：交易账号及用交易服务公钥加密后的密码
     */
    public static String getBindingParam(BasicUserInfo u) {
        return bindingJson(u).toJSONString();
    }

    /**
     * Shared by the bind and update bodies so both send the same fields. The password is trimmed
     * of surrounding whitespace, and a null password is sent as "".
     */
    private static JSONObject bindingJson(BasicUserInfo u) {
        JSONObject param = new JSONObject();
        param.put(PbCloud.USER_ID, u.id);
        param.put(PbCloud.ORGCODE, u.orgCode);
        param.put(PbCloud.LOGINTYPE, u.loginType);
        param.put(PbCloud.TRADE_ACCOUNT, u.tradeAccount);
        param.put(PbCloud.TYPE, u.type);
        param.put(PbCloud.PWD, u.pwd == null ? "" : u.pwd.trim());
        param.put(PbCloud.SEAT_NUMBER, u.seatNumber);
        param.put(PbCloud.MARKET_ACCOUNT, u.marketAccount);
        param.put(PbCloud.OS, u.os);
        return param;
    }

    public static BaseHttpBuilder postBinding() {
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/binding"));
    }

    /**
     * 已绑定账号的更新参数(与绑定参数相同，带上bindID)
     */
    public static String getBindingModificationParam(BasicUserInfo u) {
        JSONObject param = bindingJson(u);
        // Adds bindID on top of the bind fields, under the key name that PbBindAccountManager
        // defines.
        param.put(PbBindAccountManager.BINDID, u.bindId);
        return param.toJSONString();
    }

    public static BaseHttpBuilder putBindingModification(String bindId) {
        // The bindId is appended to the path as given, so "42" yields {url}/binding/42;
        // deleteBinding builds the same address.
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/binding/" + bindId));
    }

    public static BaseHttpBuilder deleteBinding(String bindId) {
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/binding/" + bindId));
    }

    /**
     * 查询未完成的条件单
     *
     * @param type 条件单类型
     */
    public static BaseHttpBuilder getAllUnDoneList(String type) {
        // Unlike getBindingQuery, this takes the user id from the global certification data rather
        // than from a BasicUserInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put(PbCloud.USER_ID, userId());
        params.put(PbCloud.TYPE, type);
        return withToken(PbHttpUtils.getHttpConn(baseUrl() + "/condition/list", params));
    }
}
