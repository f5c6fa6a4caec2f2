/*
 * Holds only public static values and no methods. The integer function codes name request and push
 * message types. String codes name markets, counter systems, account kinds and currencies. Char
 * codes give order time, volume, open/close and price conditions, and integer modes say how an
 * order price is filled in. The class has no logic, so all its meaning lies in the value each name
 * carries; where two names share a value, a comparison against either one matches both.
 */
package com.galrero.uimanager.data.tools;

public class PbJYDefine
{
    public static final String ASSERT_RISK_BOOK_NAME = "PbOptionRiskDisclosure";

    /**
     * The push codes (56002 and up) and the risk codes 20001–20011 exceed this value, so a bound
     * check against it alone would not admit them.
     */
    public static final int Func_MAX			    	  = 10000;
    /**
     * Heartbeat and connect take 0 and 1, well apart from the request codes, which start at 6011.
     */
    public static final int Func_HeartBeat               	  = 0;
    public static final int Func_Connect                     = 1;
    /**
     * Push codes sit in the 56000 range, and several equal 50000 plus the matching query code:
     * 56013 pairs with Func_DRCJ 6013, 56014 with Func_HOLDSTOCK 6014, and 56019 with Func_DRWT
     * 6019.
     */
    public static final int Func_Push_JYGX				      = 56004;	//交易更新
    public static final int Func_Push_WTHB				      = 56005;	//委托回报
    public static final int Func_Push_CJHB				      = 56006;  //成交回报推送
    /**
     * Shares 56019 with Func_Push_DRWT on the next line, so a switch over push codes can use only
     * one of the two as a case label, and a received 56019 cannot tell them apart.
     */
    public static final int Func_Push_CJGX				      = 56019;  //成交更新推送
    public static final int Func_Push_DRWT				      = 56019;  //当日委托推送
    /**
     * Shares 56014 with Func_Push_CCGX; both names denote the same holdings update.
     */
    public static final int Func_Push_HOLDSTOCK            	  = 56014;	//持仓更新
    public static final int Func_Push_DRCJ                 	  = 56013;	//成交更新
    public static final int Func_Push_CCGX                 	  = 56014;	//持仓更新
    /**
     * The only code in the 57000 range, kept apart from the 56000 update pushes.
     */
    public static final int Func_Push_ERRMSG                 = 57003;  //推送错误的错误消息
    public static final int Func_Push_HBBZ				  = 56002;
    public static final int Func_Push_XXTZ				  = 56003; //消息通知
    public static final int Func_Push_XQWTHB               = 56103;  //行权委托回报
    /**
     * Fixed width of the shareholder-code field, counted in characters.
     */
    public static final int GDDM_LEN = 10;//股东代码字段长度

    /**
     *标识场外基金
     */
    public static final String ENum_MARKET_ZJSLC		  = "ZJSLC";

    /**
     *标识港股
     */
    public static final String ENum_MARKET_GTG			   = "G";

    public static final String ENum_HXCE			  = "HXCE";
    public static final String ENum_MARKET_WXBXG			 = "WXBXG";
    public static final String ENum_MARKET_BOCE			   = "BOCE";

    /**
     * Request codes mostly fall between 6000 and 9999, grouped by business area rather than
     * declared in numeric order.
     */
    public static final int Func_Login                     = 6011;  //登录
    public static final int Func_Money                     = 6012;  //资金查询
    public static final int Func_FJYWTCX				     = 6103;	 // 非交易委托查询
    public static final int Func_BDDJJD                    = 6105;
    public static final int Func_LSXQZP				     = 6108;  //历史行权指派
    public static final int Func_ZDXQCX					 = 6109;	 //自动行权查询
    public static final int Func_ZDXQSZ					 = 6110;	 //自动行权设置
    public static final int Func_TZXX                      = 6091;	//投资信息
    /**
     * These risk-profile codes run 20001 to 20011; a query and its confirmation take adjacent
     * values, as with 20005 and 20006.
     */
    public static final int Func_SDX_FXCX                  = 20001;	//风险查询
    public static final int Func_SDX_FXCPLH                = 20004;	//风险产品列表
    public static final int Func_SDX_FXTZCX                = 20005;	//风险特征查询
    public static final int Func_SDX_FXTZQR                = 20006;	//风险特征签约确认
    public static final int Func_Bybass_Invest             = 20007;
    public static final int Func_Sign_Bypass_Agreement     = 20008;
    public static final int Func_update_personal_info      = 20009;	//更新个人信息
    public static final int Func_InadequecyInform          = 20010;
    public static final int Func_Confirm_Inadequecy         = 20011;  //不适当交易确认
    /**
     * The 7000-range codes cover credit accounts, from the 7000 and 7001 security lists through
     * the 7004–7009 debt details.
     */
    public static final int Func_CXFJYSL				     = 7107;	//查询非交易类申领
    public static final int Func_CXDBZQ				     	 = 7000;
    public static final int Func_CXBDZQ				     	 = 7001;
    public static final int Func_CXXYFZHZ				     = 7004;	//信用负债合约汇总
    public static final int Func_RZMX					 = 7005;	//融资明细
    public static final int Func_RQMX					 = 7006;	//融券明细
    public static final int Func_FZLS				     	 = 7007;	//负债流水
    public static final int Func_XYZHKZYDBZQ				 = 7009;	//查询信用账户可转移担保证券
    public static final int Func_XHZDSZ				     	 = 9403;
    public static final int Func_XHZDSZTJ				     = 9404;

    /**
     * Lines run out of numeric order (6404, 6403, 6405, 6406), so lookups must rely on the value,
     * not on the declared order.
     */
    public static final int Func_YZSJZCM                   = 6404;	//验证手机注册码
    public static final int Func_ZCSJHM                    = 6403;	//注册手机号码
    public static final int Func_SXYZYZM                   = 6405;	//发送验证码
    public static final int Func_SDX_SFZDQ                 = 6406;

    public static final int Func_FX_ST                     = 9126;

    public static final int Func_Bonds_SJZYTS              = 9133;
    /**
     * The update and its confirmation sit at 9134 and 9135, one apart, like the 20005/20006 pair
     * above.
     */
    public static final int Func_SDX_FXCPGX                = 9134;   //风险产品更新
    public static final int Func_SDX_FXCPGX_CONFIRM          = 9135;   //风险产品更新确认

    /**
     * The hundreds digit splits counter systems: 101–105 are the stock ones (names ending HDS or
     * SDS), and 201–205 are the futures ones.
     */
    public static final String PPF_HS_HDS = "101";
    public static final String PPF_KCBP_SDS = "102";
    public static final String PPF_KingStar_SDS = "103";
    public static final String PPF_DD_SDS = "104";
    public static final String PPF_JZMID_SDS = "105";      //金证（金证当中间人）
    public static final String PPF_HS06_FUTURE = "204";      //恒生06期货
    public static final String PPF_HSFUFX_FUTURE = "203";      //恒生UFX期货
    public static final String PPF_KS_FUTURE = "202";      //金仕达期货
    public static final String PPF_DD_FUTURE = "205";
    public static final String PPF_SFIT_FUTURE = "201";

    /**
     * Falls inside the 6200–6205 bank block below, at 6201, between Func_YHZH 6200 and Func_YHZZQ
     * 6202.
     */
    public static final int Func_ZQZYH      = 6201;

    public static final int Func_YHZH					=	6200;	//银行账户
    public static final int Func_YHYE					=	6203;	//银行余额查询
    public static final int Func_YHZZQ					=	6202;	//银证转帐
    public static final int Func_XJHZ				 	=	7103;
    public static final int Func_ZJ_NHG					=	9124;

    public static final int Func_Query_Personal_Info       = 6032;	// 查询用户信息

    public static final int Func_JYCB                      = 9012;

    public static final int Func_Sdx_Result		          = 9111;
    //新股申购
    public static final int Func_XGSG_CODE_QUERY           = 9112;  // 新股申购代码查询
    public static final int Func_XGSG_PH_QUERY             = 9113;  // 配号查询
    public static final int Func_XGSG_ZQ_QUERY             = 9114;  // 中签查询
    public static final int Func_XGSG_LSZZ_QUERY           = 9115;  // 历史中签查询
    public static final int Func_XGSG_PSQY_QUERY           = 9116;  // 配售权益查询
    public static final int Func_XGSG_XGSG                 = 9117;  // 申购新股
    public static final int Func_XGSG_XGSGED_QUERY         = 9118;  // 新股申购额度查询

    public static final int Func_JYJSD				      = 6026;	//交易结算单

    /**
     * Order entry, order cancel and password change take consecutive codes 6021 to 6023.
     */
    public static final int Func_WT					      = 6021;	//委托
    public static final int Func_WTCD					     = 6022;	//撤单
    public static final int Func_XGMM					     = 6023;	//修改密码

    public static final int Func_GDZH					     = 6040;
    public static final int Func_KMSL					     = 6044;	//查询可卖量

    /**
     * Each query family pairs a same-day code with a history code, for example orders 6019 and
     * 6052, and fills 6013 and 6053.
     */
    public static final int Func_DRWT					     = 6019;	//当天委托
    public static final int Func_LSWT					     = 6052;	//历史委托
    public static final int Func_DRCJ					     = 6013;	//当天成交
    public static final int Func_LSCJ					     = 6053;	//历史成交
    public static final int Func_ZZLS                      = 6205;  //资金转帐历史查询
    public static final int Func_LSZJLS                    = 6093;  //历史资金流水
    public static final int Func_HYLB                      = 6018;	//合约类别
    public static final int Func_HOLDSTOCK                 = 6014;	//持仓

    public static final int Func_XJ                       =  6075;	//询价
    public static final int Func_JZD                      =  6072;	//结账单
    public static final int Func_QRJZD                    =  6071;	//确认结账单

    public static final int Func_FXJSH                    =  6080;
    public static final int Func_FXJSHQR                  =  6081;

    /**
     * Covered-position codes 6104–6106 share the 6100 block with the exercise codes below.
     */
    public static final int Func_BDZQCCCX                  =  6106;	//标的证券持仓查询
    public static final int Func_BDKDJJDSL                  =  6104;	//备兑可冻结解冻数量查询

    public static final int Func_DBWHZ 				      =  7100;
    public static final int Func_XQHQ                     =  7104;
    public static final int Func_KHXYZCCX                 =  7105; //客户信用资产查询
    public static final int Func_KRZQCX                   =  7106; //可融证券查询
    public static final int Func_RZRQGHRQXF               =  7108;

    /**
     * Exercise is 6100, its cancel 6101, the exercisable count 6102 and the assignment query 6107.
     */
    public static final int Func_XQZP                     =  6107; //行权指派查询
    public static final int Func_XQCD                     =  6101; //行权撤单
    public static final int Func_XQ                       =  6100; //行权

    public static final int Func_KXQSL				     = 6102;	// 可行权数量

    /**
     * These char groups are not declared final, so they are not compile-time constants: they
     * cannot serve as switch case labels, and any code may reassign them.
     */
    public static char POBO_TRADE_TC_IOC			= '1';
    public static char POBO_TRADE_TC_GFS			= '2';
    public static char POBO_TRADE_TC_GFD			= '3';
    public static char POBO_TRADE_TC_GTD			= '4';
    public static char POBO_TRADE_TC_GTC			= '5';
    public static char POBO_TRADE_TC_GFA			= '6';

    /**
     * Volume conditions run '1' to '3' and reuse the same digit chars as the time conditions
     * above, so the field a char comes from decides its meaning.
     */
    public static char POBO_TRADE_VC_AV			= '1';	//全部成交，否则撤消
    public static char POBO_TRADE_VC_MV			= '2';	//成交一笔以上，否则撤消
    public static char POBO_TRADE_VC_CV			= '3';	//立即成交，否则撤消

    /**
     * Open/close flag: '0' means the whole position, while '1' and '2' pick yesterday's and
     * today's part.
     */
    public static char PTK_OF_OPEN_TOTAL			= '0';	//合约操作的开平标志
    public static char PTK_OF_OPEN_YESTERDAY		= '1';
    public static char PTK_OF_OPEN_TODAY			= '2';

    /**
     * Account kinds are single-character strings; the letter "a" sits apart from the digit "0".
     */
    public final static String TRADE_QS_ZHTYPE_KEHU		    = "a";//客户帐号类别
    public final static String TRADE_QS_ZHTYPE_ZJ			= "0";//证券帐号类别

    /**
     * Currency codes are single digits except "x" for none; digit order does not follow
     * declaration order, with USD at "1" and HKD at "2".
     */
    public final static String  MType_NULL	 				= "x";		//币种
    public final static String  MType_RMB	 				= "0";		//人民币
    public final static String  MType_HKD	                 = "2";		//港币
    public final static String  MType_USD	                 = "1";		//美元
    public final static String  MType_EUR	                 = "3";		//欧元
    public final static String  MType_AUD	                 = "4";		//澳元
    public final static String  MType_JPY	                 = "5";		//日元
    public final static String  MType_TWY	                 = "6";		//台元

    /**
     * Market codes are case-sensitive strings, so "SHSE-A" and "shse-a" would not match under
     * equals.
     */
    public static final String ENum_MARKET_SHA			  = "SHSE-A";	// 上海-A
    public static final String ENum_MARKET_SHB			  = "SHSE-B";	// 上海-B
    public static final String ENum_MARKET_SZA			  = "SZSE-A";	// 深圳-A
    public static final String ENum_MARKET_SZB			  = "SZSE-B";	// 深圳-B
    public static final String ENum_MARKET_SHQQA		     = "SHQQ-A";	// 上海期权A
    public static final String ENum_MARKET_SZQQA			 = "SZQQ-A";	// 深圳期权A
    public static final String ENum_DFBXG				     = "DFBXG";
    public static final String ENum_MARKET_RZDS			   = "RZDSZX";
    public static final String ENum_MARKET_GT_E			  = "GT-E";
    public static final String ENum_MARKET_GT_S			  = "GT-S";
    public static final String ENum_MARKET_INE			   = "INE";
    public static final String ENum_MARKET_SHFE			  = "SHFE";		//上海期货
    public static final String ENum_MARKET_DCE			   = "DCE";	//大连期货
    public static final String ENum_MARKET_CZCE			  = "CZCE";		//郑州期货
    public static final String ENum_MARKET_CFFEX			 = "CFFEX";	//中金所
    public static final String ENum_MARKET_NULL			  = "";		//空

    /**交易模式,1高级，0普通*/
    public static final int TRADE_MODE_PUTONG = 0; //普通模式
    public static final int TRADE_MODE_GAOJI = 1; //高级模式

    public static final String TRADE_HYLB_GOU = "C";		//合约类别购
    public static final String TRADE_HYLB_GU = "P";		//合约类别沽

    /**
     * Price modes use -1 for typed input and 0 to 9 for the rest, with 8 unassigned in this group.
     */
    public final static int WTPRICEMODE_INPUT		    	= -1;		//输入
    public final static int WTPRICEMODE_DSJ			    	= 0;		//对盘价
    public final static int WTPRICEMODE_NOW			    	= 1;		//当前价
    public final static int WTPRICEMODE_GDJ			    	= 2;		//挂对价
    public final static int WTPRICEMODE_UP			    	= 3;		//高五档
    public final static int WTPRICEMODE_DOWN			    = 4;		//低五档
    public final static int WTPRICEMODE_SJSYZXJ		    	= 5;		//最新成交价
    public final static int WTPRICEMODE_SJSYCX		    	= 6;		//对手最新成交价
    public final static int WTPRICEMODE_QBCJHCX		    	= 7;		//对手最优(全部)成交回撤
    public final static int WTPRICEMODE_SJ			    	= 9;		//五档对盘价

    /**委托买卖限价时的委托价格设置时依据委托价格的模式*/
    public static final int WTPIRCEMODE_DSFZY_SZ			= 15;		//对手方最优
    public static final int WTPIRCEMODE_BFZY_SZ			    = 16;		//本方最优
    public static final int WTPIRCEMODE_JSCJSYCX_SZ			= 17;		//即时成交剩余撤销
    public static final int WTPIRCEMODE_ZYWDJSCJ_SZ			= 18;		//最优五档即时成交
    public static final int WTPIRCEMODE_QBCJHCX_SZ			= 19;		//全部成交否则撤销

    /**
     * The SZ-suffixed codes take 15–19, and this block takes 20–29, so no value overlaps the -1..9
     * modes above. One int can therefore hold any mode without ambiguity.
     */
    public static final int WTPIRCEMODE_ZYWDJSCJSYCX		= 20;		//最优五档即时成交剩余撤销
    public static final int WTPIRCEMODE_ZYWDJSCJSYXJ		= 21;		//最优五档即时成交剩余转限价
    public static final int WTPIRCEMODE_ZYYDJSCJSYCX		= 28;		//最优一档即时成交剩余撤销
    public static final int WTPIRCEMODE_ZYYDJSCJSYXJ		= 29;		//最优一档即时成交剩余转限价

    public static final int WTPIRCEMODE_JSCJSYCXWT		    = 22;		//即时成交剩余撤销委托
    public static final int WTPIRCEMODE_QECJHCXWT		    = 23;		//全额成交否则撤销委托
    public static final int WTPIRCEMODE_DSZYJWT			    = 24;		//对手最优价委托
    public static final int WTPIRCEMODE_BFZYJWT			    = 25;		//本方最优价委托

    public static final int WTPIRCEMODE_JSCJSYXJ             = 26;		//即时成交剩余转限价
    public static final int WTPIRCEMODE_SJRYJ				= 27;

    /**
     * Price-type chars climb '1'–'9', then 'A'–'G', and unlike the groups above they are final, so
     * they can serve as switch labels.
     */
    public static final char POBO_TRADE_OPT_AnyPrice		= '1';	//任意价格
    public static final char POBO_TRADE_OPT_LimitPrice		= '2';	//限价
    public static final char POBO_TRADE_OPT_BestPrice		= '3';	//最优价格
    public static final char POBO_TRADE_OPT_LastPrice		= '4';	//最新价格
    /**
     * Each base price is followed by its +1, +2 and +3 tick variants, for example last price '4'
     * followed by '5', '6' and '7'.
     */
    public static final char POBO_TRADE_OPT_LastPricePlusOneTicks       = '5';			//最新价+1跳
    public static final char POBO_TRADE_OPT_LastPricePlusTwoTicks       = '6';
    public static final char POBO_TRADE_OPT_LastPricePlusThreeTicks       = '7';
    public static final char POBO_TRADE_OPT_AskPrice1       = '8';		//卖1价
    public static final char POBO_TRADE_OPT_AskPrice1PlusOneTicks       = '9';
    public static final char POBO_TRADE_OPT_AskPrice1PlusTwoTicks       = 'A';
    public static final char POBO_TRADE_OPT_AskPrice1PlusThreeTicks       = 'B';
    public static final char POBO_TRADE_OPT_BidPrice1       = 'C';		//买一价
    public static final char POBO_TRADE_OPT_BidPrice1PlusOneTicks       = 'D';
    public static final char POBO_TRADE_OPT_BidPrice1PlusTwoTicks       = 'E';
    public static final char POBO_TRADE_OPT_BidPrice1PlusThreeTicks       = 'F';
    public static final char POBO_TRADE_OPT_FiveLevelPrice       = 'G';		//五档价
}
