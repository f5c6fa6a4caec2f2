/*
 * Holds the app-wide constants the rest of the program reads by class name: a debug switch,
 * relative and absolute web page paths, numeric codes for markets, quote pages, list item types,
 * main tabs and order screen styles, and the string keys under which settings are stored. It
 * contains no logic. Most per-product setting keys come in families whose key strings end in a
 * group suffix such as GJS, QH, QQ, XH or ZQ, and some families add a CHAOYI variant before that
 * suffix. Every field with a constant initializer except DEBUG_MODE is a compile-time constant
 * that the compiler copies into each class that reads it, so changing a value means recompiling
 * those classes.
 */
package com.galrero.pbmobile.constants;

/**
 * Every member is static, so no instance is needed to read any value.
 */
public class PbAppConstants {

    /**
     * 是否CTP
     */
    public final static boolean IS_CTP = true;
    /**
     * Debug模式
     */
    public static boolean DEBUG_MODE = true;

    /**
     * Starts and ends with a slash, so joining it directly to a relative page path such as
     * "main/index.html" gives "/pbres/main/index.html" with exactly one separator.
     */
    public final static String H5_PAGES_ROOT = "/pbres/";

    /**
     * Strings such as this one are matched exactly wherever they are used, so a rename must be
     * applied to every place that uses the same name.
     */
    public static final String H5_JS_BRIDGE_NAME = "pbE";

    /**
     * Like the bridge name, this must match its counterpart character for character.
     */
    public static final String H5_JS_CALLBACK_FUNC_NAME = "callback";


    /**
     * 市场类型
     */
    public final static int ZIXUAN_MARKET_ALL = 100;
    /**
     * The market codes form the unbroken range 100 to 106: ALL is 100 and the six single markets
     * take 101 to 106, so a loop from 101 to 106 visits each single market once.
     */
    public final static int ZIXUAN_MARKET_GUPIAO = 101;
    public final static int ZIXUAN_MARKET_QIHUO = 102;
    public final static int ZIXUAN_MARKET_QIQUAN = 103;
    public final static int ZIXUAN_MARKET_XIANHUO = 104;
    public final static int ZIXUAN_MARKET_GUIJINSHU = 105;
    public final static int ZIXUAN_MARKET_WAIHUI = 106;

    /**
     * Values 2 and 3 sit apart from the notice flags below, which use 0 and 1.
     */
    public static final int PREMIUM = 3;
    public static final int VIRTUAL = 2;
    /**
     * ON is 0 and OFF is 1, so a stored or defaulted 0 reads as ON.
     */
    public static final int NOTICE_ON = 0;
    public static final int NOTICE_OFF = 1;

    /**
     * 证券交易委托数量的默认值
     */
    public static final int DEFAULT_ZQ_NUM_FIRST = 5;
    /**
     * The four defaults 5, 10, 50 and 100 are the same numbers, in the same order, as the list in
     * PREF_NUM_FIX_MONEY_OR_COUNT.
     */
    public static final int DEFAULT_ZQ_NUM_SECOND = 10;
    public static final int DEFAULT_ZQ_NUM_THIRD = 50;
    public static final int DEFAULT_ZQ_NUM_FOURTH = 100;
    /**
     * 交易委托小键盘显示的手数
     */
    public static final int DEFAULT_NUM_FIRST = 5;
    /**
     * These four step evenly by 5, from 5 up to 20.
     */
    public static final int DEFAULT_NUM_SECOND = 10;
    public static final int DEFAULT_NUM_THIRD = 15;
    public static final int DEFAULT_NUM_FOURTH = 20;

    /**
     * 默认固定金额单位
     */
    public static final String PREF_FIX_MONEY_UNIT = "万元";
    /**
     * 默认固定股数单位
     */
    public static final String PREF_FIX_COUNT_UNIT = "万股";

    /**
     * 固定金额单位Key
     */
    public static final String PREF_KEY_FIX_MONEY_UNIT = "set_fix_money_unit";
    /**
     * 固定股数单位Key
     */
    public static final String PREF_KEY_FIX_COUNT_UNIT = "set_fix_count_unit";


    /**
     * Keys used with stored preferences: renaming the key string leaves values saved under the old
     * string unreachable, so keep strings fixed once released.
     */
    public static final String PREF_KEY_SAVE_ACCOUNT_INFO = "saveAccountInfo";

    public static final String PREF_KEY_GESTURE_LOCK_KEY = "gesture_lock";

    /**
     * newsList地址
     */
    public static final String NEWS_LIST_URL = "info/index.html";
    /**
     * An absolute web address, unlike NEWS_LIST_URL and the other relative page paths, so it is
     * not meant to be joined to H5_PAGES_ROOT.
     */
    public static final String NEWS_CJRL_URL = "https://calendar.example/Data/CAIJING/FinancialCalendarNosge.html";

    /**
     * 界面首页地址
     */
    public static final String APP_HOMEPAGE_URL = "main/index.html";

    /**
     * 我的设置页面地址
     */
    public static final String MY_SETTING_HOME_URL = "mine/index.html#/";

    /**
     * 验证首页地址
     */
    public static final String HOME_VERIFY_URL = "/reg/index.html";

    /*
     * 股票交易品种
     */
    public static final String TRADE_STOCK_HOMEPAGE_URL = "stock/index.html";
    /**
     * Each product folder uses one pattern: index.html as its home page, and view/<folder>-dl, -po
     * and -en pages for the CJ, CC and WT constants respectively.
     */
    public static final String TRADE_STOCK_CJ_URL = "stock/view/stock-dl.html";
    public static final String TRADE_STOCK_CC_URL = "stock/view/stock-po.html";
    public static final String TRADE_STOCK_WT_URL = "stock/view/stock-en.html";

    /*
     * 期货交易品种
     */
    public static final String TRADE_FUTURE_HOMEPAGE_URL = "future/index.html";
    /**
     * Same pattern under the future folder; the fund detail and bank transfer pages further down
     * also live in this folder.
     */
    public static final String TRADE_FUTURE_CJ_URL = "future/view/future-dl.html";
    public static final String TRADE_FUTURE_CC_URL = "future/view/future-po.html";
    public static final String TRADE_FUTURE_WT_URL = "future/view/future-en.html";

    /*
     * 现货交易品种
     */
    public static final String TRADE_SPOT_HOMEPAGE_URL = "spot/index.html";
    /**
     * Same pattern under the spot folder.
     */
    public static final String TRADE_SPOT_CJ_URL = "spot/view/spot-dl.html";
    public static final String TRADE_SPOT_CC_URL = "spot/view/spot-po.html";
    public static final String TRADE_SPOT_WT_URL = "spot/view/spot-en.html";

    /*
     * 期权交易品种
     */
    public static final String TRADE_OPTION_HOMEPAGE_URL = "option/index.html";
    /**
     * Same pattern under the option folder.
     */
    public static final String TRADE_OPTION_CJ_URL = "option/view/option-dl.html";
    public static final String TRADE_OPTION_CC_URL = "option/view/option-po.html";
    public static final String TRADE_OPTION_WT_URL = "option/view/option-en.html";

    /*
     * 融资融券交易品种
     */
    public static final String TRADE_STOCK_RZRQ_HOMEPAGE_URL = "margin/index.html";
    /**
     * The RZRQ constants map to the margin folder, so here the folder name differs from the
     * constant prefix.
     */
    public static final String TRADE_STOCK_RZRQ_CJ_URL = "margin/view/margin-dl.html";
    public static final String TRADE_STOCK_RZRQ_CC_URL = "margin/view/margin-po.html";
    public static final String TRADE_STOCK_RZRQ_WT_URL = "margin/view/margin-en.html";

    /*
     * 交易品种名称
     */
    public static final String TRADE_TYPENAME_ZQ = "普通沪深交易";
    /**
     * Display names shown as text; they are not used as keys anywhere in this class.
     */
    public static final String TRADE_TYPENAME_WP = "外盘交易";
    public static final String TRADE_TYPENAME_QH = "期货交易";
    public static final String TRADE_TYPENAME_XH = "现货交易";
    public static final String TRADE_TYPENAME_HJ = "黄金交易";
    public static final String TRADE_TYPENAME_QQ = "股票期权交易";
    public static final String TRADE_TYPENAME_MARGIN = "融资融券交易(信用交易)";

    /**
     * Two account type labels, also display text only.
     */
    public static final String TRADE_ACCOUNT_TYPENAME_ZJZH = "资金账号";
    public static final String TRADE_ACCOUNT_TYPENAME_KHH = "客户号";

    /**
     * The gold pages follow the same folder and suffix pattern as the other products.
     */
    public static final String TRADE_GOLD_HOMEPAGE_URL = "gold/index.html";
    public static final String TRADE_GOLD_CJ_URL = "gold/view/gold-dl.html";
    public static final String TRADE_GOLD_CC_URL = "gold/view/gold-po.html";
    public static final String TRADE_GOLD_WT_URL = "gold/view/gold-en.html";

    /**
     * Both paths point into the future folder rather than a folder of their own.
     */
    public static final String TRADE_FOUND_DETAIL_URL = "future/view/future-st.html";
    public static final String TRADE_BANK_TRANSFER_URL = "future/view/future-transfer-query.html";
    /**
     * 分时走势天数
     */
    public final static int HQ_TREND_LINE_DAYS = 5;


    /**
     * 交易设置子项目相关配置
     */

    //自动撤单时间－－通用
    public static final String PREF_KEY_KJFS_ZDCD_TIME_GJS = "KJFS_ZDCD_TIME_GJS";
    /**
     * Auto-cancel time keys come in two families, KJFS and KMKM, each with the four suffixes GJS,
     * QH, QQ and XH; every key string equals the constant name without its PREF_KEY_ prefix.
     */
    public static final String PREF_KEY_KJFS_ZDCD_TIME_QH = "KJFS_ZDCD_TIME_QH";
    public static final String PREF_KEY_KJFS_ZDCD_TIME_QQ = "KJFS_ZDCD_TIME_QQ";
    public static final String PREF_KEY_KJFS_ZDCD_TIME_XH = "KJFS_ZDCD_TIME_XH";
    public static final String PREF_KEY_KMKM_ZDCD_TIME_GJS = "KMKM_ZDCD_TIME_GJS";
    public static final String PREF_KEY_KMKM_ZDCD_TIME_QH = "KMKM_ZDCD_TIME_QH";
    public static final String PREF_KEY_KMKM_ZDCD_TIME_QQ = "KMKM_ZDCD_TIME_QQ";
    public static final String PREF_KEY_KMKM_ZDCD_TIME_XH = "KMKM_ZDCD_TIME_XH";

    //默认下单模式－－通用
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_GJS = "DefaultKJFSMode_GJS";
    /**
     * Three mode families, KJFS, KMKM and QUANPING, each with one key per group suffix, twelve
     * keys in all.
     */
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_QH = "DefaultKJFSMode_QH";
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_QQ = "DefaultKJFSMode_QQ";
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_XH = "DefaultKJFSMode_XH";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_GJS = "DefaultKMKMMode_GJS";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_QH = "DefaultKMKMMode_QH";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_QQ = "DefaultKMKMMode_QQ";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_XH = "DefaultKMKMMode_XH";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_GJS = "DefaultQuanPingMode_GJS";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_QH = "DefaultQuanPingMode_QH";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_QQ = "DefaultQuanPingMode_QQ";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_XH = "DefaultQuanPingMode_XH";

    //超一模式
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_GJS = "DefaultKJFSMode_CHAOYI_GJS";
    /**
     * The CHAOYI keys repeat the twelve keys above with CHAOYI inserted before the group suffix,
     * so each group keeps separate values for the two modes.
     */
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_QH = "DefaultKJFSMode_CHAOYI_QH";
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_QQ = "DefaultKJFSMode_CHAOYI_QQ";
    public static final String PREF_KEY_DEFAULT_KJFS_MODE_CHAOYI_XH = "DefaultKJFSMode_CHAOYI_XH";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_GJS = "DefaultKMKMMode_CHAOYI_GJS";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_QH = "DefaultKMKMMode_CHAOYI_QH";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_QQ = "DefaultKMKMMode_CHAOYI_QQ";
    public static final String PREF_KEY_DEFAULT_KMKM_MODE_CHAOYI_XH = "DefaultKMKMMode_CHAOYI_XH";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_GJS = "DefaultQuanPingMode_CHAOYI_GJS";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_QH = "DefaultQuanPingMode_CHAOYI_QH";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_QQ = "DefaultQuanPingMode_CHAOYI_QQ";
    public static final String PREF_KEY_DEFAULT_QUANPING_MODE_CHAOYI_XH = "DefaultQuanPingMode_CHAOYI_XH";

    // 快捷下单
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_GJS = "DefaultOrderMode_GJS";
    /**
     * Unlike the families above, the order mode keys add a fifth suffix, ZQ, for both the plain
     * and the CHAOYI variants.
     */
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_QH = "DefaultOrderMode_QH";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_QQ = "DefaultOrderMode_QQ";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_XH = "DefaultOrderMode_XH";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_ZQ = "DefaultOrderMode_ZQ";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_GJS = "DefaultOrderMode_CHAOYI_GJS";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_QH = "DefaultOrderMode_CHAOYI_QH";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_QQ = "DefaultOrderMode_CHAOYI_QQ";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_XH = "DefaultOrderMode_CHAOYI_XH";
    public static final String PREF_KEY_DEFAULT_ORDER_MODE_CHAOYI_ZQ = "DefaultOrderMode_CHAOYI_ZQ";

    /**
     * One default order count key per group suffix, ZQ included.
     */
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_GJS = "DefaultOrderCount_GJS";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_QH = "DefaultOrderCount_QH";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_QQ = "DefaultOrderCount_QQ";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_XH = "DefaultOrderCount_XH";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ZQ = "DefaultOrderCount_ZQ";

    /**
     * The AddNum keys mirror the count keys above with an AddNum segment, again across all five
     * suffixes.
     */
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_GJS = "DefaultOrderCount_AddNum_GJS";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_QH = "DefaultOrderCount_AddNum_QH";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_QQ = "DefaultOrderCount_AddNum_QQ";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_XH = "DefaultOrderCount_AddNum_XH";
    public static final String PREF_KEY_DEFAULT_ORDER_COUNT_ADDNUM_ZQ = "DefaultOrderCount_AddNum_ZQ";

    //下单方式设置－－通用
    public static final String PREF_KEY_IS_XDCDFS_SET_GJS = "Is_XDCDFS_Set_GJS";
    /**
     * Flags for the order method setting, one per group suffix.
     */
    public static final String PREF_KEY_IS_XDCDFS_SET_QH = "Is_XDCDFS_Set_QH";
    public static final String PREF_KEY_IS_XDCDFS_SET_QQ = "Is_XDCDFS_Set_QQ";
    public static final String PREF_KEY_IS_XDCDFS_SET_XH = "Is XDCDFS_Set_XH";

    //默认拆单数量－－通用
    public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_GJS = "DEFAULT_CHAIDAN_NUM_GJS";
    /**
     * Default split counts per group, stored under the key strings given here.
     */
    public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_QH = "DEFAULT_CHAIDAN_NUM_QH";
    public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_QQ = "DEFAULT_CHAIDAN_NUM_QQ";
    public static final String PREF_KEY_DEFAULT_CHAIDAN_NUM_XH = "DEFAULT_CHAIDAN_NUM_XH";

    /**
     * Here the stored key string is identical to the constant name itself.
     */
    public static final String PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE = "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE";
    /**
     * Only the QH and QQ groups have this flag; no GJS or XH key exists for it.
     */
    public static final String PREF_KEY_IS_JY_HB_FDTS_SET_QH = "Is_JYHB_FDTS_Set_QH";
    public static final String PREF_KEY_IS_JY_HB_FDTS_SET_QQ = "Is_JYHB_FDTS_Set_QQ";

    /**
     * Only a QH key is defined for this setting.
     */
    public static final String PREF_KEY_IS_AUTO_STORAGE_SET_QH = "Is_AUTO_STORAGE_SET_QH";

    //期货下单界面样式
    public static final String PREF_KEY_QH_ORDER_UI_STYLE_SET = "QHOrderUiStyle";

    //期权高级模式“显示高级”按钮模式（A和B）0-A; 1-B
    public static final String PREF_KEY_QQ_GAOJI_BUTTON_UI_MODE = "GaoJiButtonUiMode";
    //期权下单界面样式
    public static final String PREF_KEY_QQ_ORDER_UI_STYLE_SET = "QQOrderUiStyle";
    //期权卖出成本
    public static final String PREF_KEY_QQ_SELL_COST = "SellCoverCost";
    //期权首次下单提示
    public static final String PREF_KEY_QQ_NOTICE_FIRST_ORDER = "NoticeAtFirstOrder";
    //期权虚值提示
    public static final String PREF_KEY_QQ_VIRTUAL_VALUE = "NoticeONVirtualValue";
    //期权超出比例（价格）
    public static final String PREF_KEY_QQ_OUT_OF_PERCENT_PRICE = "OutOfPercent_price";
    //期权超出比例（虚值）
    public static final String PREF_KEY_QQ_OUT_OF_PERCENT_VIRTUAL = "OutOfPercent_virtual";


    /**
     * Key for a stored version value; like the other keys, its string must stay stable across
     * releases.
     */
    public static final String PREF_KEY_UPDATE_AVOID_VERSION = "UpdateAvoidVersion";

    /**
     * The trade login keys below are short plain words such as "Account" and "Timeout", so they
     * must not be reused by other settings in the same store.
     */
    public final static String PREF_KEY_SMS_VERIFY_PHONENUM = "SmsVerifyPhoneNum";
    public final static String PREF_KEY_TRADE_LOGIN_CONFIG = "tradeLoginConfig";
    public final static String PREF_KEY_TRADE_LOGIN_SERVER_LIST = "NodeList";
    public final static String PREF_KEY_TRADE_LOGIN_SERVER = "Node";
    public final static String PREF_KEY_TRADE_LOGIN_TYPE_LIST = "LoginTypeList";
    public final static String PREF_KEY_TRADE_LOGIN_TYPE = "LoginType";
    public final static String PREF_KEY_TRADE_ACCOUNT = "Account";
    public final static String PREF_KEY_TRADE_TIMEOUT = "Timeout";
    public final static String PREF_KEY_TRADE_ACCOUNT_TYPE = "AccType";
    public final static String PREF_KEY_TRADE_CHECK_TYPE = "CheckType";

    /**
     * Request and result codes come in two pairs, 10 and 11 for login type and 20 and 21 for login
     * server; because the pairs do not overlap, a handler can tell which flow a result belongs to
     * from its code alone.
     */
    public final static int TRADE_LOGIN_TYPE_REQUEST = 10; //Intent请求标识
    public final static int TRADE_LOGIN_TYPE_RESULT = 11;  //Intent返回标识

    public final static int TRADE_LOGIN_SERVER_REQUEST = 20; //Intent请求标识
    public final static int TRADE_LOGIN_SERVER_RESULT = 21;  //Intent返回标识

    /**
     * Keys for the selected index passed along with those requests.
     */
    public final static String TRADE_LOGIN_TYPE_INDEX = "LoginTypeIndex";  //请求
    public final static String TRADE_LOGIN_SERVER_INDEX = "LoginServerIndex";  //请求

    /**
     * Message and sync switches are stored under these three keys.
     */
    public final static String PREF_KEY_IS_YUJING_MSG_SET = "IsYuJingMsgSet";
    public final static String PREF_KEY_IS_SYSTEM_MSG_SET = "IsSystemMsgSet";
    public final static String PREF_KEY_IS_SELF_SYNC_SET = "IsSelfSyncSet";

    /**
     * Key for the stored settings configuration, kept apart from the trade login configuration
     * key.
     */
    public final static String PREF_KEY_MY_SETTING_CONFIG = "MySettingConfig";

    /* 行情查询条件配置项对应的sharedPreference key值*/
    public final static String PREF_KEY_HQ_QUERY_CONDITION = "hq_query_condition";

    /**
     * Key used for the QHQH variant of the query condition setting.
     */
    public final static String PREF_KEY_QHQH_HQ_QUERY_CONDITION = "hq_qhqh_query_condition";

    /* 配置项对应的sharedPreference key值*/
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";

    /**
     * 行情页面类型
     */
    public final static int HQ_PAGE_GUPIAO = 10;
    /**
     * The eleven page codes cover 10 to 20 with no gaps or repeats, but not in declaration order:
     * 15 is assigned further down, to the WODEHANGQING page.
     */
    public final static int HQ_PAGE_QIHUO = 11;
    public final static int HQ_PAGE_QIQUAN = 12;
    public final static int HQ_PAGE_XIANHUO = 13;
    public final static int HQ_PAGE_GUIJINSHU = 14;
    public final static int HQ_PAGE_WAIHUI = 16;
    public final static int HQ_PAGE_ALL = 17;
    public final static int HQ_PAGE_WAIPAN = 18;
    public final static int HQ_PAGE_GEGU = 19;
    public final static int HQ_PAGE_WODEHANGQING = 15;
    public final static int HQ_PAGE_QIHUOQIQUAN = 20;

    /**
     * 行情首页Item(列表) Type值
     */
    public final static int LIST_GP_ITEMS = 23;
    /**
     * Item type values used to tell list rows apart; they are not a contiguous range.
     */
    public final static int LIST_QH_ITEMS = 18;
    public final static int LIST_XH_ITEMS = 20;
    public final static int LIST_WP_ITEMS = 18;
    public final static int LIST_GJS_ITEMS = 17;
    public final static int LIST_HEADER_ITEMS = 19;
    public final static int LIST_SELF_ITEMS = 51;

    /**
     * 成交明细 Type值
     */
    public final static int TLIST_HEADER_ITEMS = 34;

    /**
     * 主页tab位置
     */
    public static final int MAIN_PAGE_HOME = 0;
    /**
     * Tab positions run 0 to 4 without gaps, so they can index a five-element tab list directly.
     */
    public static final int MAIN_PAGE_SELFSTOCK = 1;
    public static final int MAIN_PAGE_HQ = 2;
    public static final int MAIN_PAGE_TRADE = 3;
    public static final int MAIN_PAGE_MY = 4;

    /**
     * 交易下单页面Ui样式
     */
    public static final int TRADE_ORDER_UI_STYLE_TRADITIONAL = 0; // 传统简单样式
    /**
     * Styles 0 and 1 belong to ordinary order screens, and 2 and 3 to option order screens.
     */
    public static final int TRADE_ORDER_UI_STYLE_THREE_BUTTON = 1; // 下单按钮带有现价的样式
    public static final int TRADE_QQ_ORDER_UI_STYLE_NORMAL = 2; // 期权下单 普通样式
    public static final int TRADE_QQ_ORDER_UI_STYLE_ADVANCED = 3; // 期权下单 高级样式

    /**
     * These match the 0-A and 1-B mapping given in the comment above the GaoJiButtonUiMode key.
     */
    public static final int QQ_GAOJI_BUTTON_UI_MODE_A = 0; // 期权高级模式 显示高级按钮 第1种模式
    /**
     * Only 0 and 1 are defined, so any stored value other than these has no named mode.
     */
    public static final int QQ_GAOJI_BUTTON_UI_MODE_B = 1; // 期权高级模式 显示高级按钮 第2种模式

    //固定金额或股数默认值
    public static final String PREF_NUM_FIX_MONEY_OR_COUNT = "5,10,50,100";

    //行情指标设置
    public static final String PREF_KEY_MA = "set_ma";           //移动平均线
    /**
     * Each indicator has a key string for its stored settings and a comma-separated default list.
     */
    public static final String PREF_KEY_BIAS = "set_bias";

    /**
     * The RSI key string reads "set_rsj"; keep it as written so existing stored values still
     * match.
     */
    public static final String PREF_KEY_WR = "set_wr";
    public static final String PREF_KEY_KDJ = "set_kdj";
    public static final String PREF_KEY_RSI = "set_rsj";

    /**
     * The ATR, DMI and MACD keys follow the same set_ prefix pattern.
     */
    public static final String PREF_KEY_ATR = "set_atr";
    public static final String PREF_KEY_DMI = "set_dmi";
    public static final String PREF_KEY_MACD = "set_macd";
    /**
     * Splitting a default on commas gives its parameter count: MA gives five entries (5, 10, 20,
     * 60, 250), while BIAS gives three.
     */
    public static final String PREF_NUM_MA = "5,10,20,60,250";
    public static final String PREF_NUM_BIAS = "6,12,24";

    /**
     * A single value with no comma, such as WR's "14", splits into a one-element list.
     */
    public static final String PREF_NUM_WR = "14";
    public static final String PREF_NUM_KDJ = "9,3,3";
    public static final String PREF_NUM_RSI = "7,14";

    /**
     * MACD gives three entries and DMI two.
     */
    public static final String PREF_NUM_MACD = "12,26,9";
    public static final String PREF_NUM_DMI = "14,6";
    /**
     * ATR holds a single value.
     */
    public static final String PREF_NUM_ATR = "15";

    /**
     * Four fixed count slots, matching the four DEFAULT_NUM values in count; this unsuffixed
     * family is followed by families for GJS, QQ and XH.
     */
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST = "set_count1";         //固定手数
    public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND = "set_count2";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD = "set_count3";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH = "set_count4";
    public static final String PREF_KEY_FIX_COUNT = "set_fix_count";

    /**
     * The group suffix in these key strings is lowercase, unlike the uppercase suffixes of the
     * order setting keys above.
     */
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_GJS = "set_count1_gjs"; //贵金属手数
    public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_GJS = "set_count2_gjs";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_GJS = "set_count3_gjs";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_GJS = "set_count4_gjs";

    /**
     * Four option slots, with the same pattern as the GJS family.
     */
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_QQ = "set_count1_qq"; //期权手数
    public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_QQ = "set_count2_qq";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_QQ = "set_count3_qq";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_QQ = "set_count4_qq";

    /**
     * Four spot slots; no ZQ family of fixed count keys is defined.
     */
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FIRST_XH = "set_count1_xh"; //现货手数
    public static final String PREF_KEY_FIXED_COUNT_ORDER_SECOND_XH = "set_count2_xh";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_THIRD_XH = "set_count3_xh";
    public static final String PREF_KEY_FIXED_COUNT_ORDER_FOURTH_XH = "set_count4_xh";

}
