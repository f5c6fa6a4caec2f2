/*
 * Turns URLs intercepted by PbWebView into native actions. jumpToNative parses the URL into a
 * Bundle through PbH5Utils, reads pageId, and first redirects to page 800001 with the registration
 * URL when login is required but no cloud token exists. Some page ids then only send a message to
 * native through the engine's SYS() and return; others clear stored filter keys. All remaining ids
 * fall through to a PbUICommand that opens that pageId with the parsed parameters. jumpToAuthH5
 * bypasses all of this and opens a page with the raw URL under jumpUrl.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.net.URLDecoder;

import net.minidev.json.JSONObject;

/**
 * H5跳转Java页面，跳转指定的Java页面并启动功能.
 */

public class PbWebViewTool {
	private Activity activity;
	private PbUIManager uiManager;
	/**
	 * The page ids that send native messages dereference it, so they need a non-null engine.
	 */
	private PbEngine engine;

	public PbWebViewTool(Activity activity, PbEngine engine) {
		// Fails fast on a null activity, because every UI command built later uses it as its
		// source.
		if (activity == null) {
			throw new RuntimeException("PbWebViewTool can't instantiated with null activity");
		}
		this.activity = activity;
		this.engine = engine;
		uiManager = PbUIManager.getInstance();
	}

	/**
	 * H5跳转Java页面
	 *
	 * @param url 以"pobo:"开头的跳转参数
	 */
	public void jumpToNative(String url) {
		if (activity == null || uiManager == null) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Only the custom-scheme prefix checked next is parsed; http URLs and anything else return
		// without action.
		if (url.startsWith("http")) {
			return;
		}

		if (url.startsWith("pobo:")) {
			final Bundle params = new Bundle();
			PbH5Utils.putIntoBundle(url, params);

			// Bundle.getInt returns 0 for a missing key, so an absent pageId passes this check;
			// only an explicit -1 stops here.
			int pageId = params.getInt("pageId");
			if (pageId == -1) {
				return;
			}

			boolean needCheckLogin = PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(pageId), true);

			//uncheck为0时强制校验云柜台是否登录
			String uncheckStr = params.getString("uncheck");
			// uncheck defaults to 1; for example, uncheck=0 forces the token check even when
			// isNeedCheckRegLogin returns false.
			int uncheckVal = 1;
			if (uncheckStr != null && !uncheckStr.isEmpty()) {
				uncheckVal = PbSTD.StringToInt(uncheckStr);
			}
			// Page 800011 is exempt, so a restart works without a token; any other page that needs
			// login with an empty token is replaced by page 800001 loading
			// reg/index.html?visitor=0.
			if ((needCheckLogin || uncheckVal == 0) && (pageId != 800011)) {
				String loginToken = PbGlobalData.getInstance().getCloudCertifyToken();
				if (loginToken == null || loginToken.isEmpty()) {
					//未登录状态，跳转到注册登录
					Bundle regParam = new Bundle();
					regParam.putString("url", "reg/index.html?visitor=0");
					Intent regIntent = new Intent();
					regIntent.putExtras(regParam);
					PbUICommand cmd = new PbUICommand(800001, activity, regIntent, false);
					uiManager.execUICommand(cmd);
					return;
				}
			}

			String msg_key;
			// Cases that return only notify native and open no page; cases that break fall through
			// to the generic page command below.
			switch (pageId) {
				case 800006:
					engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_QH_Open_Account");
					return;
				case 800007://联系客服
					// Phone and qq are sent as separate messages with literal prefixes, so for
					// example tel=123 sends tel123.
					String telephone = (String) params.get("tel");
					String qq = (String) params.get("qq");
					if (!TextUtils.isEmpty(telephone)) {
						engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "tel" + telephone);
					}
					if (!TextUtils.isEmpty(qq)) {
						engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "qq" + qq);
					}
					return;
				case 800008:
					//手势密码
					msg_key = PbSTD.IntToString(800008);
					engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", msg_key);
					return;
				case 800009:
					//手势密码
					msg_key = PbSTD.IntToString(800009);
					engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", msg_key);
					return;
				case 800011://APP_重启
					//给h5发通知，让h5做处理
					engine.SYS().sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
					return;
				//分享
				case 800012:
					// url, title and des are URL-decoded in that order; if decoding fails partway,
					// later fields stay raw or null, and the checks below normalise them. A
					// missing or literal null type becomes 1, url becomes empty, and title falls
					// back to url, so url=a%2Fb with no title gives title a/b.
					String backType = "";
					String typeString = (String) params.get("type");

					String shareUrl = "";
					String shareTitle = "";

					String shareContent = "";
					try {
						shareUrl = (String) params.get("url");
						if (shareUrl != null) {
							shareUrl = URLDecoder.decode(shareUrl);
						} else {
							shareUrl = "";
						}

						shareTitle = (String) params.get("title");
						if (shareTitle != null) {
							shareTitle = URLDecoder.decode(shareTitle);
						}

						shareContent = (String) params.get("des");
						if (shareContent != null) {
							shareContent = URLDecoder.decode(shareContent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					JSONObject shareObject = new JSONObject();
					if (TextUtils.isEmpty(typeString) || typeString.equalsIgnoreCase("null")) {
						typeString = "1";
					}
					typeString.trim();
					shareObject.put("type", typeString);

					if (TextUtils.isEmpty(shareUrl) || shareUrl.equalsIgnoreCase("null")) {
						shareUrl = "";
					}
					shareUrl.trim();
					shareObject.put("url", shareUrl);


					if (TextUtils.isEmpty(shareTitle) || shareTitle.equalsIgnoreCase("null")) {
						shareTitle = shareUrl;
					}
					shareObject.put("title", shareTitle);

					if (TextUtils.isEmpty(shareContent) || shareContent.equalsIgnoreCase("null")) {
						shareContent = "";
					}
					shareObject.put("des", shareContent);

					backType = shareObject.toJSONString();
					engine.SYS().sendMessageToNative("Pbkey_H5_SHARE", backType);
					return;
				case 800015:
					engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
					return;
				case 809001:
					engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_1");
					return;
				case 809002:
					engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_Third_APP_2");
					return;
				case 900003://用系统浏览器打开链接
					// Opens the url parameter in an external app through ACTION_VIEW; when no app
					// can handle it, the exception is only logged.
					String browserUrl = params.getString("url");
					if (TextUtils.isEmpty(browserUrl)) {
						return;
					}
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return;

				case 902304:
					//检查本地保存的bindData的状态
					int bindStatus = PbBindAccountManager.getInstance().getBindStatus();
					if (bindStatus == 0) {
						//云柜台已绑定,打开云交易
						Intent i = new Intent();
						i.putExtras(params);
						PbUICommand tjcmd = new PbUICommand(900005, activity, i, false);
						uiManager.execUICommand(tjcmd);
					} else {    //尝试重新绑定账户
						Toast.makeText(activity, "启动云交易服务……", Toast.LENGTH_SHORT).show();
						PbBindAccountManager.getInstance().setBlockingProgressEnable(true);
						PbBindAccountManager.getInstance().setOnBindSuccessfulListener(new OnBindingAccount() {
							@Override
							public void onBindingComplete() {
								Intent i = new Intent();
								i.putExtras(params);
								PbUICommand tjcmd = new PbUICommand(900005, activity, i, false);
								uiManager.execUICommand(tjcmd);
								PbBindAccountManager.getInstance().setBlockingProgressEnable(false);
							}
						});
						PbBindAccountManager.getInstance().startBindingAccount(false);  //传false 不显示云柜台绑定页面
					}
					return;

				// Clears the stored filter keys, then still opens this page id through the generic
				// command below.
				case 902607://清除筛选信息
					PbEWebStoreData.getInstance().clearWithKey("type");
					PbEWebStoreData.getInstance().clearWithKey("mode");
					PbEWebStoreData.getInstance().clearWithKey("city");
					break;
				case 902610:
					//清除筛选标志位
					PbEWebStoreData.getInstance().clearWithKey("flag");
					break;
				default:
					break;
			}

			Intent intent = new Intent();
			intent.putExtras(params);
			//closeBefore为1时关闭当前页面，为0时不关闭
			String closeValue = params.getString("closeBefore");//0表示不关闭，1表示关闭
			boolean closeBefore = "1".equalsIgnoreCase(closeValue);

			PbUICommand cmd0 = new PbUICommand(pageId, activity, intent, closeBefore);
			uiManager.execUICommand(cmd0);
		}
	}


	/**
	 * Opens pageId directly with the full URL under jumpUrl, without the login checks or parameter
	 * parsing of jumpToNative, and never closes the current page.
	 */
	public void jumpToAuthH5(int pageId, String url) {
		Bundle params = new Bundle();
		params.putString("jumpUrl", url);
		Intent intent = new Intent();
		intent.putExtras(params);
		PbUICommand cmd0 = new PbUICommand(pageId, activity, intent, false);
		uiManager.execUICommand(cmd0);
	}

}
