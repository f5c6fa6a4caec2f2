/*
 * Constants for the cloud trade push code: dialog text, a placeholder pattern, H5 page paths,
 * message type codes and platform codes. The receiver matches the type codes against the second
 * field of a push's "k" value, and the platform codes against its "l" value.
 */
package com.galrero.pbmobile.ytz;

/**
 * 云交易常量
 */

public interface PbYunTradeConst {
    //common string
    String PB_YTZ_MSG_TITLE_FAILED = "系统错误提示";
    String PB_YTZ_MSG_STATUS_SUCCESS = "24";
    /**
     * Matches numbered placeholders such as "{0}" or "{12}".
     */
    String paceHolderRegex = "\\{\\d+\\}";
    //url path
    String PB_YTZ_URL_CONDITION_MOBILE_LIST = "condition/index.html#/mobileList/1";//条件移动端列表页面
    String PB_YTZ_URL_CONDITION_PC_LIST = "condition/index.html#/pcList/2";//条件pc端列表页面
    String PB_YTZ_URL_CONDITION_ADD = "condition/index.html#/setCon/3?";//添加条件单url
    String PB_YTZ_URL_CONDITION_EDIT = "condition/index.html#/editCon/4?";//编辑条件单url
    String PB_YTZ_URL_ZSZY_MOBILE_LIST = "stopProfit/index.html#/mobileList/1";//止损止盈移动端列表页面
    String PB_YTZ_URL_ZSZY_PC_LIST = "stopProfit/index.html#/pcList/2";//止损止盈pc端列表页面
    String PB_YTZ_URL_ZSZY_ADD = "stopProfit/index.html#/slAdd?";//添加止损止盈url
    String PB_YTZ_URL_ZSZY_EDIT = "stopProfit/index.html#/slmodify?";//编辑止损止盈url
    String PB_YTZ_URL_ALERT = "alerted/index.html#/alert/3?";//添加预警url
    //notification message type
    int PB_YTZ_SYSTEM_INFO = 1;
    int PB_YTZ_IMPORTANT_NOTICE = 2;
    int PB_YTZ_PRODUCT_INFO = 3;
    int PB_YTZ_CONDITION_TRANSACTION = 4;
    int PB_YTZ_EARLY_WARNING = 5;
    int PB_YTZ_SUSPEND_GAINS_LOSSES = 6;
    //notification platform
    int YTZ_PLATFORM_MOBILE = 1;
    int YTZ_PLATFORM_PC = 2;

}
