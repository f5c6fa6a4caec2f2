/*
 * Message IDs for local modules that make no network request, carried in Message.what when list
 * adapters and trade screens report button clicks to their handlers. Most are in the 1000xx range,
 * auto-inquiry IDs are in 1001xx, and the timeout code is negative, so it can't collide with them.
 */
package com.galrero.pbmobile.utils;

/***
 *本地模块（不需要发出网络请求的模块）下发消息的处理
 *
 */
public class PbLocalHandleMsg {
    public static final int MSG_ADAPTER_CC_CHOOSE_BUTTON_CLICK = 100000;     //产品选择
    public static final int MSG_ADAPTER_CC_QUANPING_BUTTON_CLICK = 100001;  //全平
    public static final int MSG_ADAPTER_CC_FANSHOU_BUTTON_CLICK = 100002;   //反手
    public static final int MSG_ADAPTER_CC_HANGQING_BUTTON_CLICK = 100005;   //行情
    public static final int MSG_ADAPTER_CC_ZSZY_BUTTON_CLICK = 100006;   //止损止盈
    public static final int MSG_ADAPTER_KC_CD_BUTTON_CLICK = 100011;        //撤单
    /**
     * Shares the value 100003 with MSG_SEARCH_STOCK_ONLY_ONE, so one handler cannot tell these two
     * apart by what alone.
     */
    public static final int MSG_ADAPTER_FZ_CHOOSE_BUTTON_CLICK = 100003;    //方案设置
    public static final int MSG_ADAPTER_KR_CHOOSE_BUTTON_CLICK = 100004;    //快熵设置

    public static final int MSG_ADAPTER_CD_BUTTON_CLICK = 100012;           //查询里的撤单

    public static final int MSG_ADAPTER_SELF_CHOOSE_BUTTON_CLICK = 100020;           //快熵或方案的  自选穿过来的message

    /**
     * Equal to MSG_ADAPTER_FZ_CHOOSE_BUTTON_CLICK; keep both out of the same switch statement.
     */
    public static final int MSG_SEARCH_STOCK_ONLY_ONE = 100003;             //搜索时，只有一个商品

    public static final int MSG_TRADE_ORDER_SJCHOOSE = 100010;

    public static final int MSG_ADAPTER_ZSZY_BUTTON_MODIFY_CLICK = 100007;    //修改

    public static final int MSG_KC_BUY_ALL_CD_BUTTON_CLICK = 100013;    //买入全部撤单

    public static final int MSG_KC_SELL_ALL_CD_BUTTON_CLICK = 100014;    //卖出全部撤单

    public static final int MSG_KC_ALL_CD_BUTTON_CLICK = 100015;    //全部撤单

    public static final int MSG_ADAPTER_ZDXQSZ_BUTTON_CLICK = 100100;          //自动交易设置（指定询价设置）

    public static final int MSG_ADAPTER_ZDXQ_CHANGE_BUTTON_CLICK = 100101;          //自动询价切换按钮

    public static final int MSG_ADAPTER_ZDXQ_CANCLE_BUTTON_CLICK = 100102;          //自动询价交易取消按钮

    public static final int MSG_ADAPTER_LOGOUT_BUTTON_CLICK = 100030;          //退出按钮

    public static final int MSG_ADAPTER_ACCINFO_BUTTON_CLICK = 100031;          //账户信息按钮

    public static final int MSG_ADAPTER_GOLDHY_BUTTON_CLICK = 100032;//金交所行银

    /**
     * Used as an error code, not a click ID.
     */
    public static final int MSG_REQ_TIMEOUT_ERRORCODE = -2000;                //超时返回的errcode
}
