/*
 * Shared constants for trade code: intent extra keys, a login timeout message code, account types,
 * trade types and product types. PbSearchManager matches the FUTURE, SPOT, OPTION and STOCK trade
 * types case-insensitively against a login type.
 */
package com.galrero.uimanager.data.tools;

public class PbTradeConstants {

	// 跳转到哪个页面的key
	public static final String PB_TRADE_INTENTKEY_PAGEID = "pbPageId";
	public static final String PB_TRADE_INTENTKEY_ACCOUNT = "pbAccout";
	public static final String PB_TRADE_INTENTKEY_LOGINTYPE = "pbLoginType";
	//交易超时消息
	public static final int	MSG_TRADE_LOGIN_TIMEOUT				= 504;
	/**
	 * Marker values are negative numbers as strings, so they never equal the non-negative type
	 * codes here.
	 */
	public final static String TRADE_MARK_SELF = "-1"; // 我的行情选择项
	public final static String TRADE_MARK_NORMAL = "-2"; // 平常用于标记行情选择项

	// 终端平台
	public static final String PTK_PF_ANDROID = "3";

	/**
	 * 账号类型
	 */
	public static final String PB_TRADE_ACCOUNT_TYPE_KHH = "a";
	public static final String PB_TRADE_ACCOUNT_TYPE_ZJZH = "0";

	// 期货交易
	public final static String PTK_TRADE_FUTURE = "8";
	// 黄金交易
	public final static String PTK_TRADE_GOLD = "7";
	// 期权交易
	public final static String PTK_TRADE_OPTION = "6";
	// 融资融券
	public final static String PTK_TRADE_MARGIN = "5";
	// 股票交易
	public final static String PTK_TRADE_STOCK = "0";
	// 我的行情
	public final static String PTK_TRADE_WODEHANGQING = "4";
	// 场外交易
	public static final String PTK_TRADE_OUTSIDE = "9";
	// 现货交易
	public static final String PTK_TRADE_SPOT = "10";

	// 手机证券
	public final static String PTK_PRODUCT_MOBILE = "12";
	//手机期货
	public final static String PTK_PRODUCT_MPFUTURE = "4";
	//手机股票
	public final static String PTK_PRODUCT_MPSTOCK = "5";
	//手机期权
	public final static String PTK_PRODUCT_MPOPTION = "7";
	/**
	 * Values are unique only within a group: "8" is both the futures trade type and this product
	 * type, and "4" appears in both groups too.
	 */
	public final static String PTK_PRODUCT_MP = "8";
}
