/*
 * Static helpers for cloud-notification messages and the pages they open. Push payloads arrive as
 * JSON; they are parsed into PbNotificationBean objects, turned into PbStockRecord values, or
 * expanded into display text. Condition-order and stop-profit pages are web routes opened through
 * startActivityWithUrl, and most entry points first check the account bind status or whether the
 * user is a visitor without a token. If the page can't be opened, popCheckWindow shows a dialog
 * instead. The static triggeredMessages map is shared process-wide and remembers which message ids
 * have already been popped up.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbYTZUtils {

	public static final Object dialogManagementLock = new Object();
	/**
	 * Keyed by message id as text; the stored value is always "true" and only key presence is ever
	 * checked.
	 */
	static HashMap<String,String> triggeredMessages = new HashMap<String,String>(); // 已经弹框的消息列表
	private PbYTZUtils(){
	}
	
	/**
	 * Walks the map in its iteration order and returns the value at the zero-based position, or
	 * null when the position is -1, the map is null or empty, or the walk ends before reaching it.
	 */
	public static PbNotificationBean getNotificationBeanFromPosition(Map<Long, PbNotificationBean> notificationMap,int position){
		if(position==-1 || notificationMap==null){
			return null;
		}
		if(notificationMap.isEmpty()){
			return null;
		}
		if(position-1>notificationMap.size()){
			return null;
		}
		PbNotificationBean bean = null;
		int index=0;
		for (Map.Entry<Long, PbNotificationBean> entry : notificationMap.entrySet()) { 
			if(index==position){
				bean = entry.getValue();
				break;
			}
			index = index + 1;
		}
		return bean;
	}
	// 获取消息类型
	public static int getMsgTypeFromCustomParam(String customParam){
		int msgType = -1;
		if(!TextUtils.isEmpty(customParam)){
			try{
				JSONObject jObject = (JSONObject) JSONValue.parse(customParam);
				String strType = jObject.getAsString("k");
				String[] params = strType.split(",");
				msgType = Integer.parseInt(params[1]);
			}catch (Exception exception){
				exception.printStackTrace();
			}
		}
		return msgType;
	}

	/**
	 * 获取extra参数<br>
	 * @param customParam 原始的customParam
	 */
	public static String getExtraParamFromCustomParam(String customParam){
		String param = null;
		try{
			// Any parse or cast failure is caught, so the result is null rather than an exception.
			JSONObject jObject = (JSONObject) JSONValue.parse(customParam);
			param = jObject.getAsString("p");
		}catch (Exception e){
			e.printStackTrace();
		}
		return param;
	}
	// 获取消息的ID
	public static long getKeyFromCustomParam(String customParam){
		long position = -1;
		try{
			JSONObject jObject = (JSONObject) JSONValue.parse(customParam);
			String strType = jObject.getAsString("k");
			String[] params = strType.split(",");
			position = PbSTD.StringToLong(params[0]);
		}catch (Exception e){
			e.printStackTrace();
		}
		return position;
	}
	public static void onLineMessage(Context context,Bundle data){
		// The bundle must carry a parsed JSONObject under "jData"; anything else stops here.
		JSONObject jData = (JSONObject) data.get("jData");
		if(null==jData){
			return;
		}
		PbNotificationBean topBean = pareseOnlinePush(jData);
		if(topBean==null){
			return;
		}
		if(!topBean.needPopup){
			return;
		}
		String key = String.valueOf(topBean.msgId);
		// Skips the popup when this id is already in triggeredMessages; this method itself does
		// not add the key.
		if(isMessageTrigged(key)){
			// 已经弹过了
			return;
		}
		new PbNotificationWrapper(context, topBean)
				.showDialog();
	}
	public static LinkedHashMap<Long,PbNotificationBean> getNotificationMapFromIntent(Intent intent){
		if(intent==null){
			return null;
		}
		// A bean whose msgId is 0 is stored under -1; insertion order of the list is kept by the
		// LinkedHashMap.
		ArrayList<PbNotificationBean> list = intent.getParcelableArrayListExtra("pb_notification_custom_style");
		LinkedHashMap<Long,PbNotificationBean> map = new LinkedHashMap<Long,PbNotificationBean>();
		for(int i=0;i<list.size();i++){
			PbNotificationBean bean = list.get(i);
			map.put(bean.msgId == 0?-1:bean.msgId,bean);
		}
		return map;
	}
	public static PbStockRecord generateStockRecordObject(PbNotificationBean bean){
		PbStockRecord stockRecord = new PbStockRecord();
		stockRecord.HQRecord = new PbHQRecord();
		// Market code text is parsed directly for most types; types 4 and 6 instead translate the
		// trade market and code into their HQ equivalents below.
		short marketId = (short) PbSTD.StringToInt(bean.marketCode);
		String contractCode = bean.contractCode;
		if(bean.msgTypeInt==4 ||bean.msgTypeInt==6){
			StringBuffer hqCode = new StringBuffer();
			StringBuffer hqMarket = new StringBuffer();
			// The two buffers are filled by the call; only the code buffer is read back, and the
			// market comes from the return value.
			marketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bean.marketCode, bean.contractCode, hqCode, hqMarket);
			contractCode = hqCode.toString();
		}
		stockRecord.HQRecord.MarketID = marketId;
		stockRecord.HQRecord.ContractID = contractCode;
		stockRecord.MarketID = marketId;
		stockRecord.ContractID = contractCode;
		PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(stockRecord.MarketID);
		// If no name table exists for the market, the fresh item's default GroupFlag and
		// ContractName are copied as is.
		PbNameTableItem nameTableItem = new PbNameTableItem();
		if(nameTable!=null){
			nameTable.getItemData(nameTableItem, stockRecord.MarketID, stockRecord.ContractID);
		}
		stockRecord.GroupFlag = nameTableItem.GroupFlag;
		stockRecord.ContractName= nameTableItem.ContractName;
		return stockRecord;
	}
	/**
	 * Builds display text from p, a comma-separated parameter list, either as a fixed layout for
	 * type 4 or by filling {n} placeholders in queryString; any exception returns queryString
	 * unchanged.
	 */
	public static String getContent(String queryString, String p,String msgType){
	
		if(TextUtils.isEmpty(msgType)) return queryString;
		if(TextUtils.isEmpty(p)) return queryString;
		try{
			String[] strings = p.split(",");
			// Type 4 emits four tab-indented labelled lines joined by CRLF, using split fields 3,
			// 6, 5 and 2 in that order; fewer than seven fields throws and falls back to
			// queryString.
			if(msgType.equalsIgnoreCase(String.valueOf(4))){
                String wtFx = strings[2];
                String contractName = strings[3];
                String wtJg = strings[5];
                String wtSl = strings[6];
				return "\t合约名称："+"\t\t\t\t".concat(contractName).concat("\r\n")
						.concat("\t委托数量："+"\t\t\t\t").concat(wtSl).concat("\r\n")
						.concat("\t委托价格："+"\t\t\t\t").concat(wtJg).concat("\r\n")
						.concat("\t开平方向："+"\t\t\t\t").concat(wtFx);
			}else{
				LinkedList<Integer> indexLists = new LinkedList<Integer>();
				// The -1 limit keeps trailing empty pieces, so there is always one more piece than
				// placeholders and text after the last placeholder survives.
				String[] contentLists = queryString.split("\\{\\d+\\}", -1);
				// 获取全部的参数
				Matcher matcher = Pattern.compile("\\{\\d+\\}").matcher(queryString);
				while(matcher.find()) {
					indexLists.add(getIndexFromPattern(matcher.group()));
					}
				int p_size = strings.length;
				String paramString = "";
				String contentItem,param;
				int index;
				// Each text piece is followed by the parameter its placeholder names, e.g.
				// queryString "A{1}B{0}" with p "x,y" gives pieces "A","B","" and indexes 1,0,
				// producing "AyBx".
				for(int i=0;i<contentLists.length;i++){
					contentItem = contentLists[i];
					index = i < indexLists.size() ? indexLists.get(i) : -1;
					// A placeholder index past the end of p, or the final piece with no
					// placeholder, contributes an empty string.
					if(index>p_size-1 || index==-1){
						param = "";
					}else{
						param = strings[index];
					}
					paramString = paramString.concat(contentItem.concat(param));
				}
				return paramString;
			}
		}catch (Exception exception){
			exception.printStackTrace();
		}
		return queryString;
	}

	/**
	 * Returns -1 unless the whole text is a braced number; otherwise only the character right
	 * after the brace is parsed, so "{3}" gives 3.
	 */
	public static int getIndexFromPattern(String txt){
		if (!txt.matches("\\{\\d+\\}")) {
			return -1;
		}
		txt = String.valueOf(txt.charAt(1));
		return Integer.parseInt(txt);
	}

	/**
	 * Returns null for more than one entry, an empty string for an empty map, and otherwise the
	 * only key as text.
	 */
	public static String getKeyFromSingleMap(LinkedHashMap<Long,PbNotificationBean> map){
		if(map.size()>1){
			return null;
		}
		String key = "";
        for (Long item :
                map.keySet()) {
            key = String.valueOf(item);
        }
		return key;
	}

	public static String ytzGetProFileMsg(String id,PbYunTZRequestService requestService){
		// The first call with a 3000-byte buffer returns the needed length; when it is positive, a
		// buffer one byte larger is allocated and the call repeated to fill it.
		byte[] msgBuf = new byte[3000];
		int len = msgBuf.length;
		len = requestService
				.GetProFileMsg(msgBuf, len,id);
		// 获取数据
		if (len > 0) {
			msgBuf = new byte[len + 1];
			requestService.GetProFileMsg(
					msgBuf, msgBuf.length, id);
		}
		// When the first call returns zero or less, the original 3000-byte buffer is what gets
		// converted.
		return PbH5Utils.getValidStr(msgBuf);
	}

	public static int ytzGetMsgInfo(int nOppMarketID,int nMsgNumber,String nWinID,PbYunTZRequestService requestService){
		int code = requestService
				.GetMsgInfoById(nOppMarketID,nMsgNumber,nWinID);
		return code;
	}

	/**
	 * Does nothing if no activity is on the stack; the login type is passed to the login page
	 * together with the flag telling it to use that type.
	 */
	private static void startTradeLogin(String type){
		Intent intent = new Intent();
		Activity curActivity = PbActivityStack.getInstance().currentActivity();
		if(curActivity==null){
			return;
		}
		intent.putExtra("USE_LOGINTYPE", true);
		intent.putExtra("LOGINTYPE", type);
		intent.setClass(curActivity, PbTradeLoginActivity.class);
		curActivity.startActivity(intent);
	}

	/**
	 * The route values are routes of the condition web page. Any unlisted value does
	 * nothing.
	 */
	public static void startConditionalTransactionActivity(Context context,boolean isHq,int marketCode,String contractCode,String route, int messageType){
		// List routes go to startConditionListPage, the set and edit routes to the pages that
		// append market and code parameters.
		switch (route){
			case "condition/index.html#/mobileList/1":
			case "condition/index.html#/pcList/2":
				startConditionListPage(context, route);
				break;
			case "condition/index.html#/setCon/3?":
				startAddConditionPage(context,isHq,marketCode,contractCode);
				break;
			case "condition/index.html#/editCon/4?":
				startEditConditionPage(context,isHq, marketCode,contractCode);
				break;
			default:
				break;
		}
	}
	public static void checkAndStartConditionListPage(Context context,String route,PbStockRecord stockRecord){
		// An empty login type for the record's market and group defaults to "8"; only bind status
		// 0 opens the page.
		String login_type = PbDataTools.getTradeLoginType(stockRecord.MarketID,stockRecord.GroupFlag);
		if(TextUtils.isEmpty(login_type)) login_type = "8";
		int status = checkCondition(login_type);
		if(status==0){
			startConditionListPage(context, route);
			return;
		}
		popCheckWindow(status);
	}

	public static void checkAndStartConditionListPage(Context context,String route,String login_type){
		int status = checkCondition(login_type);
		if(status==0){
			startConditionListPage(context, route);
			return;
		}
		popCheckWindow(status);
	}

	public static void checkAndStartZSZYListPage(Context context,String route,PbStockRecord stockRecord){
		String login_type = PbDataTools.getTradeLoginType(stockRecord.MarketID,stockRecord.GroupFlag);
		if(TextUtils.isEmpty(login_type)) login_type = "8";
		int status = checkCondition(login_type);
		if(status==0){
			startZSZYListPage(context, route);
			return;
		}
		popCheckWindow(status);
	}

	public static void checkAndStartZSZYListPage(Context context,String route,String login_type){
		int status = checkCondition(login_type);
		if(status==0){
			startZSZYListPage(context, route);
			return;
		}
		popCheckWindow(status);
	}

	/**
	 * Maps a bind status to message text; status -1 for a user who is not a token-less visitor
	 * falls through to the generic text with the status appended, e.g. status 3 gives the text
	 * followed by " 3".
	 */
	public static String getCheckWindowMessage(int status){
		String msg = "";
		if(status==1){
			msg = "正在绑定云交易账号";
			return msg;
		}
		if(status==0){
			msg = "云交易功能正常";
			return msg;
		}
		if(status==-1){
			if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
				msg = "认证未登录";
				return msg;
			}
		}
		if(status==-2){
			msg = "交易未登录";
			return msg;
		}
		msg = "云交易未绑定"+" "+status;
		return msg;
	}

	public static void popCheckWindow(int status){
		final String msg = getCheckWindowMessage(status);
		// Returns without a dialog if no activity is on the stack.
		if(PbActivityStack.getInstance().currentActivity()==null){return;}
		// Token-less visitors get a second button that opens the register page; everyone else gets
		// one dismiss button.
		if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
			new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
					.setMsg(msg)
					.setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).setPositiveButton("前往", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PbRegisterManager.getInstance().showRegisterPage(false);
				}
			}).show();
		}
		else{
			new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
					.setMsg(msg)
					.setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.setNegativeButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).show();
		}
	}

	public static boolean isAlertEnable(){
		return !PbRegisterManager.getInstance().isVisitorWithoutToken();
	}
	
	/**
	 * Returns null for push types other than 4, 5 and 6; a level of 0 is raised to 1 before the
	 * bean is built.
	 */
	public static PbNotificationBean pareseOnlinePush(JSONObject jObject){
		String title = jObject.getAsString("title");
		String content = jObject.getAsString("content");
		String param = jObject.getAsString("p");
		String strType = jObject.getAsString("type");
		String strID = jObject.getAsString("id");
		int type = PbSTD.StringToInt(strType);
		if (type != 5 && type != 4 && type!=6) {
			// 只处理类型为4、5、6的推送
			return null;
		}
		int level = PbSTD.StringToInt(jObject.getAsString("l"));
		if (level == 0) {
			level = 1;
		}
		PbNotificationBean mtBean = new PbNotificationBean(strID, param, type, title, content, level);
		return mtBean;
	}
	
	public static void addMessageToTriggedMap(String key){
		triggeredMessages.put(key, "true");
	}
	
	public static boolean isMessageTrigged(String key){
		return triggeredMessages.containsKey(key);
	}
	
	/**
	 * The bind status comes from PbBindAccountManager; 0 means usable, and popCheckWindow shows
	 * the text for the other values.
	 */
	public static int checkCondition(String loginType){
		return PbBindAccountManager.getInstance().getBindStatus(loginType);
	}
	
	/**
	 * Token-less visitors are always refused; otherwise the login type for the record defaults to
	 * "8" when empty and bind status 0 means enabled.
	 */
	public static boolean isConditionEnable(PbStockRecord stockRecord){
		if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
			return false;// 游客用户不可以使用条件单
		}
		String loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID,stockRecord.GroupFlag);
		if(TextUtils.isEmpty(loginType)) loginType = "8";
		int condition = checkCondition(loginType);
		return condition==0?true:false;
	}

	public static boolean isConditonEanble(String loginType){
		if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
			return false;// 游客用户不可以使用条件单
		}
		int condition = checkCondition(loginType);
		return condition==0?true:false;
	}
	
	public static boolean isConditionEnable(short marketId,short GroupFlag){
		if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
			return false;// 游客用户不可以使用条件单
		}
		String loginType = PbDataTools.getTradeLoginType(marketId,GroupFlag);
		if(TextUtils.isEmpty(loginType)) loginType = "8";
		int condition = checkCondition(loginType);
		return condition==0?true:false;
	}
	
	/**
	 * A token-less visitor who still needs registration for command 801001 is sent to the register
	 * page instead of the detail page.
	 */
	public static void turnToDetailPage(Activity activity,PbStockRecord stockRecord){
		if(stockRecord==null){
			return;
		}
		if(PbRegisterManager.getInstance().isVisitorWithoutToken())
		{
			//游客登录且未进行账号注册，则现实注册页面
			if(PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
			{
				PbRegisterManager.getInstance().showRegisterPage(false);
				return;
			}
		}
		// Clears the shared current stock list before UI command 801001 is run with market, code
		// and group flag extras.
		PbGlobalData.getInstance().mCurrentStockArray.clear();
		Intent intent = new Intent();
		intent.putExtra("market", stockRecord.MarketID);
		intent.putExtra("code", stockRecord.ContractID);
		intent.putExtra("groupflag", stockRecord.GroupFlag);
		PbUICommand command = new PbUICommand(801001, activity, intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}
	
	/**
	 * Only the two list routes are accepted; any other route returns without opening anything.
	 */
	public static void startConditionListPage(Context context,String route){
		String url = "";
		if(route.equals("condition/index.html#/mobileList/1")){
			url = "condition/index.html#/mobileList/1";
		}
		else if(route.equals("condition/index.html#/pcList/2")){
			url = "condition/index.html#/pcList/2";
		}
		else{
			return;
		}
		startActivityWithUrl(context, url);
	}
	
	public static void startAddConditionPage(Context context,boolean isHq, int marketCode, String contractCode){
		String url = "";
		String market = String.valueOf(marketCode);
		// Trade-side callers send wt parameters and quote-side callers send hq parameters, e.g.
		// isHq true, market 1, code "ab" gives
		// "condition/index.html#/setCon/3?hqMarket=1&hqCode=ab".
		if(!isHq){
			url = "condition/index.html#/setCon/3?"+"wtMarket="+market+
					"&wtCode="+contractCode;
		}else{
			url = "condition/index.html#/setCon/3?"+"hqMarket="+market+
					"&hqCode="+contractCode;
		}
		startActivityWithUrl(context, url);
	}

	public static void startEditConditionPage(Context context,boolean isHq, int marketCode, String contractCode){
		String url = "";
		String market = String.valueOf(marketCode);
		if(!isHq){
			url = "condition/index.html#/editCon/4?"+"wtMarket="+market+
					"&wtCode="+contractCode;
		}else{
			url = "condition/index.html#/editCon/4?"+"hqMarket="+market+
					"&hqCode="+contractCode;
		}
		startActivityWithUrl(context, url);
	}

	public static void startZXZYTransactionActivity(Context context,boolean isHq,String market,String contractCode,String route,String wtfx,String todayFlag,String planId){
		// List routes go to startZSZYListPage, the add route to startAddZSZYPage and the modify
		// route to startEditZSZYPage with planId.
		switch (route){
			case "stopProfit/index.html#/mobileList/1":
			case "stopProfit/index.html#/pcList/2":
				startZSZYListPage(context, route);
				break;
			case "stopProfit/index.html#/slAdd?":
				startAddZSZYPage(context,isHq,market,contractCode,wtfx,todayFlag);
				break;
			case "stopProfit/index.html#/slmodify?":
				startEditZSZYPage(context,planId);
				break;
			default:
				break;
		}
	}
	public static void startZSZYListPage(Context context,String route){
		String url = "";
		if(route.equals("stopProfit/index.html#/mobileList/1")){
			url = "stopProfit/index.html#/mobileList/1";
		}
		else if(route.equals("stopProfit/index.html#/pcList/2")){
			url = "stopProfit/index.html#/pcList/2";
		}
		else{
			return;
		}
		startActivityWithUrl(context, url);
	}


	/**
	 * A null planId opens the modify route without a plantId.
	 */
	public static void startEditZSZYPage(Context context,String planId){
		String url = "";
		if(planId!=null){
			url = "stopProfit/index.html#/slmodify?"+"plantId="+planId;
		}else{
			url = "stopProfit/index.html#/slmodify?";
		}
		startActivityWithUrl(context, url);
	}


	public static void startAddZSZYPage(Context context,boolean isHq, String market, String contractCode,String wtfx,String todayFlag){
		String url = "";
		if(!isHq){
			url = "stopProfit/index.html#/slAdd?"+"wtMarket="+market+
					"&wtCode="+contractCode;
		}else{
			url = "stopProfit/index.html#/slAdd?"+"hqMarket="+market+
					"&hqCode="+contractCode;
		}
		// Direction and todayFlag are always appended; a null value becomes the text "null" by
		// string concatenation.
		url = url + "&direction=" + wtfx;
		url = url + "&todayFlag=" + todayFlag;
		startActivityWithUrl(context, url);
	}

	/**
	 * Only the first cid for the login type is consulted; no cid, no trade data, or a cleared
	 * login flag all return false.
	 */
	public static boolean checkLoginStatus(String loginType){
		PbTradeData tradeData = null;
		ArrayList<Integer> cid = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
		if(cid!=null&& cid.size()>0){
			int selFlag = cid.get(0);
			tradeData = PbJYDataManager.getInstance().getCurrentTradeData(selFlag);
		}
		if(tradeData!=null&&tradeData.mTradeLoginFlag){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static void startAlertSettingActivity(Context context,int hqMarket,String hqCode){
		startActivityWithUrl(context,
				"alerted/index.html#/alert/3?"+
						"hqMarket"
						+ "="
						+ String.valueOf(hqMarket)
						+ "&hqCode"
						+ "="
						+ hqCode);
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context, such as an application context, to
	 * start the web page.
	 */
	public static void startActivityWithUrl(Context context,String url){
		Intent intent = new Intent(context,
				PbWebViewNoNativeTitleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("goback", "goback=0");
		context.startActivity(intent);
	}
	
	/**
	 * Always marks the message read through the service; the system notification is cancelled only
	 * when dismiss is true.
	 */
	public static void setMsgRead(PbYunTZRequestService requestService,Context context,String msgId,boolean dismiss){
		requestService.UpdateReaded(msgId);
		if(!dismiss){
			return;
		}
		NotificationManager myNM = (NotificationManager) context
				.getSystemService("notification");
		// The notification id recorded for this message id in PbYTZNotificationQueue is the one
		// cancelled.
		int notificationId = PbYTZNotificationQueue.getInstance().getNotificationId(msgId);
		myNM.cancel(notificationId);
	}
}
