/*
 * Keeps app-wide configuration and cached state in one lazily created object: values read from
 * INI, CFG and XML resources, market and column layouts, chart record lists, login and
 * cloud-certification credentials, and device details. initAppComm must run first. It stores the
 * Context that every file, preference and system-service call depends on, and it loads PbMain.cfg,
 * from which getSupportLoginType builds the type list that decides which market families
 * setAppComm loads. Most config getters read their key once and keep it in a field. Column layouts
 * go from a bundled XML list, narrowed to checked items, into JSON .dat files that take precedence
 * on later starts until the XML version rises.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * PbGlobalData -> 全局业务数据类，APP的数据记录与缓存都放在此类中<br>
 */
public class PbGlobalData
{

    /**
     * Prefix that getPbresConfPathWithFileName joins to a file name with '/'. Because it is public
     * and mutable, changing it redirects every path built there. getProperty keeps its own fixed
     * prefix and getValueFromAndroidCommCfg uses a bare name, so neither follows this value.
     */
    public static String CONF_PATH = "pbres/native";
    /** token过期判断的提前量（分钟） */
    private static final long tokenExpireMarginMinutes = 30L;
    private static final String logTag = "PbGlobalData";
    /**
     * Single shared instance, created on the first getInstance call. Several methods build
     * PbEncryption from getInstance().getContext() rather than this.context, so they depend on
     * this instance being initialised even when called on another instance.
     */
    private static PbGlobalData instance;
    public static Map<String, Long> map;
    /**
     * Null until initAppComm, setApplicationContext or initAppPrivate runs; only initAppComm
     * replaces a value already set. Every PbFileService, PbIniFile and system-service lookup in
     * this class is built from it.
     */
    private Context context;
    /**
     * Filled by loadNavigators from the asset PbAppNavConfig.cfg; holds only navigators that ended
     * up with at least one item.
     */
    public ArrayList<PbMainNavigator> mNavigatorList;
    /**
     * 对象，详细描述App、手机、移动应用框架的基本数据
     */
    PbAppInfo appInfo;
    /**
     * app模块
     */
    private PbModuleObject moduleObject = null;
    /**
     * Online flag changed from outside through setNetWorkStatus; it starts as true and only
     * getNetWorkStatus reads it here.
     */
    private boolean netWorkStatus = true;
    private String unusedNameText;
    private String unusedText;
    private String unusedVersionText;
    private PbCodeInfo unusedCodeInfo;
    private ArrayList<PbStockSearchDataItem> unusedSearchList;
    private ArrayList<PbStockSearchDataItem> unusedSearchResultList;
    private boolean unusedFlag = false;
    /**
     * Unique-ID string cached by getUniqueID from PbTradeConfig.ini; while it is empty, every call
     * reads the INI again.
     */
    private String uniqueId;
    /**
     * Version name from the package manager, or the caller's fallback when that is missing; set
     * once in initAppComm.
     */
    private String appVersion;
    private boolean supportGestures;
    /**
     * Login types built once by getSupportLoginType. Null means not built yet; once built, even as
     * an empty list, it is kept for the life of the instance.
     */
    private ArrayList<PbLogintMarkets> supportLoginTypes = null;
    /**
     * In-memory record of names passed to saveUserLogined; it is not persisted and may hold
     * duplicates.
     */
    private ArrayList<String> userLoginedList;
    /**
     * Recomputed on every isHQSupportGPQQ call, so the stored value is only the most recent
     * result.
     */
    private boolean hqSupportGPQQ;
    /**
     * Market lists copied once from the type "6" entry (this field) and the type "0" entry (next
     * field) of supportLoginTypes; null means not yet copied.
     */
    private ArrayList<String> qqhqMarketsFromMainCfg = null;
    private ArrayList<String> gpHqMarketsFromMainCfg = null;
    /**
     * Set by loadTradeSupportGPQQ from whether the type "6" entry is marked tradable.
     */
    private boolean tradeSupportGPQQ;
    /**
     * Order timeout in seconds, read by getWtTimeout. A value of 0 or less means not read yet, so
     * the INI is consulted again on the next call.
     */
    private int wtTimeout;
    /**
     * Cached by getRiskTestUrl. Once set, even to an empty string, the INI is not consulted again.
     */
    private String riskTestUrl;
    /**
     * Token state filled by setCloudCertifyTokenInfo or initTokenInfoFromFile and cleared by
     * clearCloudCertifyTokenInfo. tokenBeginTime packs a timestamp as decimal digits and
     * tokenActiveTime is a lifetime in minutes; isCloudCertifyTokenExpired uses both.
     */
    private String cloudCertifyToken;
    private long tokenBeginTime;
    private long cloudCertifyUserId;
    private long tokenActiveTime;
    private String poboNumber;
    /**
     * Read from the hq section of PbMain.cfg in loadMainConfig and null until then; the jgid-based
     * checks such as isHxc assume that has already happened.
     */
    private String jgId;
    private String jgAccount;
    private String jgPwd;
    /**
     * Lazy caches for values from PbCommConfig.ini: a null String means not read yet. String
     * caches keep an empty result, so a missing key is not retried.
     */
    private String cloudCertifyUrl = null;
    private String poboChannelMgrUrl = null;
    private String tradeJsdUrl = null;
    /**
     * A negative value means unread. getTradeJSDType stores whatever it reads, so a negative
     * configured value is simply read again next time.
     */
    private int tradeJsdType = -1;
    /**
     * A negative value means unread; getPoboWebviewDebugEnable treats any positive value as
     * debugging enabled.
     */
    private int webviewDebugLevel = -1;
    /**
     * Last non-negative loadType seen by getRegLoadType, which reads the INI again on every call.
     */
    private int regLoadType = 0;
    /**
     * Visitor IDs split from the '|' separated blackList key. The field stays null while the key
     * is empty, so getVisitorBlackList keeps retrying.
     */
    private String[] visitorBlackList = null;

    /**
     * Stays empty unless loadBaiduConfig finds a non-empty appkey; in that case it is set together
     * with baiduMobAdChannel.
     */
    private String baiduSdkAppKey = "";
    private String baiduMobAdChannel = "";
    /**
     * Read from the upgrade section of PbMain.cfg in loadMainConfig.
     */
    private String upgradeChannel = "";
    /**
     * Share IDs cached by getWXAppID and its two siblings. An empty value is not treated as
     * cached, so they keep reading until the INI yields something.
     */
    private String wxAppId;
    private String wbAppId;
    private String qqAppId;
    private boolean hqSupportGPQH;
    /**
     * Open-account values loaded once from PbThirdSDKConfig.cfg during initAppComm. Each loader
     * maps a null read to an empty string.
     */
    private String kaiHuBrokerId;
    private String kaiHuQudao;
    private String kaiHuYyb;
    /**
     * QualeRex settings cached lazily from PbCommConfig.ini; null means not read yet.
     */
    private String qualeRexServer = null;
    private String qualeRexOemId = null;
    private String qualeRexUser = null;
    private String qualeRexPassword = null;
    /**
     * 云容灾委托服务器配置信息
     */
    public String mYunTradeServerUrl;
    public boolean mYunTradeServerUrlRead;
    public Typeface mTypeFace;
    /**
     * Current login name and password, held decrypted in memory. initHQUserAccount restores them
     * from preferences and clearCloudCertifyTokenInfo empties them.
     */
    private String loginName;
    private String loginPwd;
    /**
     * 0 unless restored or set by setHQUserInfo. The same integer is written as the third field of
     * the stored account string.
     */
    private int loginType;
    private ArrayList<String> wpMarketSet;// 用户所定制的外盘的品种对应的市场
    /**
     * Distinct market IDs that buildXHMarketRules collects from the rules in PbCashMarket.xml, in
     * first-seen order.
     */
    public ArrayList<String> mXHMarketList;
    /**
     * Distinct market IDs that buildQHMarketRules collects from PbQiHuoMarket.xml, in first-seen
     * order.
     */
    public ArrayList<String> mQHMarketList;
    /**
     * Deduplicated rules and every menu from PbQiHuoMarket.xml; buildQHMarketRules fills both.
     */
    private ArrayList<PbCUserMarketMenuRule> qhMarketMenuRules;
    private ArrayList<PbCUserMarketMenu> qhMarketMenus;
    /**
     * Filled once by getQHQQHQMarketFromMainCfg. isHqSupportQHQQ reads this field directly, so it
     * reports false until that getter has run.
     */
    public ArrayList<String> mQHQQHMarketList;
    /**
     * Market IDs and deduplicated rules from PbStockAloneMarket.xml; buildGPMarketRules fills
     * them.
     */
    public ArrayList<String> mGPMarketList;
    private ArrayList<PbCUserMarketMenuRule> gpMarketRules;
    private ArrayList<PbCUserMarketMenu> gpMarketMenus;
    /**
     * Market IDs and deduplicated rules from PbGoldMarket.xml; buildGJSMarketRules fills them.
     */
    public ArrayList<String> mGJSMarketList;
    private ArrayList<PbCUserMarketMenuRule> gjsMarketRules;
    /**
     * Parallel lists from loadZLHYCodes: the market at index i belongs with the code at index i in
     * mZLHYCodeArray.
     */
    public ArrayList<Short> mZLHYMarketArray;
    public ArrayList<String> mZLHYCodeArray;

    /**
     * Deduplicated rules gathered from every menu of the markets loaded from PbWaiPanMarket.xml.
     */
    private ArrayList<PbCUserMarketMenuRule> wpMarketRules;
    private ArrayList<PbCUserMarketMenuRule> xhMarketRules;
    /**
     * Market trees returned by loadUserMarkets. They are null when the family is unsupported, when
     * no Context was set, or when the XML could not be opened or parsed.
     */
    private ArrayList<PbCUserMarket> wpUserMarkets;
    public ArrayList<PbCUserMarket> mQHCUserMarketList;
    private ArrayList<PbCUserMarket> xhUserMarkets;
    private ArrayList<PbCUserMarket> gpUserMarkets;
    private ArrayList<PbCUserMarket> gjsUserMarkets;
    /**
     * Index lists from PbHQZhiShu.ini, one per section prefix, each capped at ten entries. They
     * are allocated in the constructor, so they are empty rather than null when type "0" is
     * unsupported.
     */
    public ArrayList<PbCodeInfo> mHSZhiShuArray;
    public ArrayList<PbCodeInfo> mHSExpandableLVArray;
    public ArrayList<PbCodeInfo> mGNZhiSZArray;
    public ArrayList<PbCodeInfo> mGNZhiShengZArray;
    public ArrayList<PbCodeInfo> mGNZhiGZQHArray;
    public ArrayList<PbCodeInfo> mGuZhiQQArray;
    /**
     * Allocated with capacity five in the constructor and not filled anywhere in this class.
     */
    private ArrayList<ArrayList<PbTrendRecord>> trendDataArrayFive;

    /**
     * Null until loadStockMenuSettings reaches the start of its XML; after that, each reload
     * clears and refills it.
     */
    private ArrayList<PbStockMenuSettingData> stockMenus = null;

    /**
     * Per-family 'array' lists. loadTitleSettingXml adds every parsed item to both this kind of
     * list and the matching DzAll list, so both lists share the same objects.
     */
    private ArrayList<PbMyTitleSetting> qhTitleSettingArray;
    private ArrayList<PbMyTitleSetting> wpTitleSettingArray;
    private ArrayList<PbMyTitleSetting> qhqqTitleSettingList;
    private ArrayList<PbMyTitleSetting> qqTitleSettingArray;
    private ArrayList<PbMyTitleSetting> xhTitleSettingArray;
    private ArrayList<PbMyTitleSetting> xhPankouTitleSettingArray;
    private ArrayList<PbMyTitleSetting> gpTitleSettingArray;
    private ArrayList<PbMyTitleSetting> gpzsTitleSettingArray;
    private ArrayList<PbMyTitleSetting> gjsTitleSettingArray;
    private ArrayList<PbMyTitleSetting> selfTitleSettingList;

    /**
     * Every item from each family's title XML, checked or not. initTitleSettings seeds the Dz list
     * from the checked ones when no saved .dat can be read.
     */
    private ArrayList<PbMyTitleSetting> qhTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> qhqqTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> wpTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> qqTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> xhTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> gpTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> gpzsTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> gjsTitleSettingArrayDzAll;
    private ArrayList<PbMyTitleSetting> selfTitleSettingArrayDzAll;
    /**
     * Record lists allocated in the constructor and never reassigned in this class, so callers may
     * keep references. The reset methods clear them in place.
     */
    private ArrayList<PbTrendRecord> trendDataArray;
    private ArrayList<PbTrendRecord> landTrendDataArray;
    private ArrayList<PbDealRecord> dealDataArray;
    private ArrayList<PbDealRecord> landDealDataArray;
    private ArrayList<PbKLineRecord> kLineDataArray;
    private ArrayList<PbKLineRecord> landKLineDataArray;
    private ArrayList<PbKLineRecord> kLineWeekArray;
    private ArrayList<PbKLineRecord> landKLineWeekArray;
    private ArrayList<PbKLineRecord> kLineMonthArray;
    private ArrayList<PbKLineRecord> landKLineMonthArray;
    private ArrayList<PbKLineRecord> kLineMinArray;
    private ArrayList<PbKLineRecord> landKLineMinArray;
    private ArrayList<PbTrendRecord> trendStockDataArray;
    private ArrayList<PbTrendRecord> landTrendStockDataArray;
    /**
     * Allocated in the constructor; it is public and not filled in this class.
     */
    public ArrayList<PbNameTableItem> mCurrentStockArray;

    public String mAppNavigator = "";
    /**
     * Connection IDs whose trade data was logged in when keepCidForJY ran. The synchronized
     * methods below guard it, and jyReconnect walks it.
     */
    ArrayList<Integer> jyCidList;
    /**
     * Gold and spot contract lists. initGoldHY and initXHTradeHY append without clearing, so
     * running either twice duplicates entries.
     */
    private ArrayList<PbCodeInfo> goldHYList;
    private ArrayList<PbCodeInfo> spotHYList;
    private ArrayList<Integer> trendDateFive;

    /**
     * The user's chosen columns per family, in display order. initTitleSettings creates a list
     * only when it handles that family, so lists for unsupported families stay null.
     * SaveDZMyTitleSetting_Ex and readMytitleSetting_Ex write and read them as .dat files.
     */
    ArrayList<PbMyTitleSetting> qqDzTitleSettings;
    ArrayList<PbMyTitleSetting> wpDzTitleSettings;
    ArrayList<PbMyTitleSetting> qhDzTitleSettings;
    ArrayList<PbMyTitleSetting> xhDzTitleSettings;
    ArrayList<PbMyTitleSetting> gpDzTitleSettings;
    ArrayList<PbMyTitleSetting> gpzsDzTitleSettings;
    ArrayList<PbMyTitleSetting> gjsDzTitleSettings;
    ArrayList<PbMyTitleSetting> qhqqDzTitleSettings;
    ArrayList<PbMyTitleSetting> selfDzTitleSettings;
    /**
     * Last home browse list. Read_Home_Browse_The_Lastly and Save_Home_Browse_The_Lastly replace
     * it wholesale; clearHomeScanLists empties it in place.
     */
    JSONArray homeScanArray;
    /**
     * Interval set by loadBaiduConfig; it stays 30 when the INI value is missing or is not an
     * integer.
     */
    public int sessionResumeInterval = 30;
    /**
     * 期货市场配置版本
     */
    public String mPBQHMarketVersion = "1.0";
    /**
     * 外盘市场配置版本
     */
    public String mPBWPMarketVersion = "1.0";
    /**
     * 现货市场配置版本
     */
    public String mPBXHMarketVersion = "1.0";
    /**
     * 股票市场配置版本
     */
    public String mPBGPMarketVersion = "1.0";
    /**
     * loadUserMarkets overwrites the market-file versions from the version attribute of pbmarkets.
     * This gold one is not assigned there, so it keeps its default.
     */
    public String mPBGJSMarketVersion = "1.0";
    /**
     * 期货标题版本
     */
    public String mQHTitleSettingVersion = "1.0";
    /**
     * 外盘标题版本
     */
    public String mWPTitleSettingVersion = "1.0";
    /**
     * 期货期权标题版本
     */
    public String mQHQQTitleSettingVersion = "1.0";
    /**
     * 期权标题版本
     */
    public String mQQTitleSettingVersion = "1.0";
    /**
     * 现货标题版本
     */
    public String mXHTitleSettingVersion = "1.0";
    /**
     * 股票标题版本
     */
    public String mGPTitleSettingVersion = "1.0";
    /**
     * 指数标题版本
     */
    public String mGPZSTitleSettingVersion = "1.0";
    /**
     * loadTitleSettingXml overwrites each title version from its XML's pbitems version attribute.
     * It then compares that version with the stored preference to decide whether the saved .dat is
     * discarded.
     */
    public String mGJSTitleSettingVersion = "1.0";
    /**
     * 自选版本
     */
    public String mSELFTitleSettingVersion = "1.0";
    public HashMap<Integer, PbTradeData> mTradeDataMap;

    /**
     * Set by loadBaiduConfig from the logSendWifiOnly key. It keeps its initial true when that
     * method returns early because appkey is empty.
     */
    public boolean logSentWifiOnly = true;
    /**
     * INI handles opened lazily by the first method that needs them and then reused.
     * tradeStatusIni is also reopened whenever getTradeStatus is asked to update.
     */
    private PbIniFile tradeStatusIni;                      ///< 交易服务器各合约类型状态配置表
    private PbIniFile tradeConfigIni;                      ///< 交易配置文件
    private PbIniFile mainCfgIni;                          ///< 主要配置文件
    private PbIniFile thirdSdkConfigIni;
    private PbIniFile cashTradeConfigIni;
    private PbIniFile commConfigIni;
    /**
     * One PbIniFile per file name requested through getProperty, kept for later calls.
     */
    private Map<String, PbIniFile> propertyIniFiles;
    private PbIniFile unusedIni;

    /**
     * Allocates the record, index and cache lists up front so their getters return empty lists
     * before any data arrives. Market, title-setting and config fields stay null until the init
     * methods run. No file or Context access happens here.
     */
    public PbGlobalData()
    {
        moduleObject = new PbModuleObject();

        mHSZhiShuArray = new ArrayList<PbCodeInfo>(4);
        mHSExpandableLVArray = new ArrayList<PbCodeInfo>(5);
        mGNZhiSZArray = new ArrayList<PbCodeInfo>(4);
        mGNZhiShengZArray = new ArrayList<PbCodeInfo>(4);
        mGNZhiGZQHArray = new ArrayList<PbCodeInfo>(4);
        mGuZhiQQArray = new ArrayList<PbCodeInfo>(4);
        // Capacity hints only; both lists start empty.
        trendDataArrayFive = new ArrayList<ArrayList<PbTrendRecord>>(5);
        trendDateFive = new ArrayList<Integer>(5);

        trendDataArray = new ArrayList<PbTrendRecord>();
        dealDataArray = new ArrayList<PbDealRecord>();
        kLineDataArray = new ArrayList<PbKLineRecord>();
        kLineWeekArray = new ArrayList<PbKLineRecord>();
        kLineMonthArray = new ArrayList<PbKLineRecord>();
        kLineMinArray = new ArrayList<PbKLineRecord>();
        trendStockDataArray = new ArrayList<PbTrendRecord>();
        mCurrentStockArray = new ArrayList<PbNameTableItem>();

        landTrendDataArray = new ArrayList<PbTrendRecord>();
        landTrendStockDataArray = new ArrayList<PbTrendRecord>();
        landDealDataArray = new ArrayList<PbDealRecord>();
        landKLineDataArray = new ArrayList<PbKLineRecord>();
        landKLineWeekArray = new ArrayList<PbKLineRecord>();
        landKLineMonthArray = new ArrayList<PbKLineRecord>();
        landKLineMinArray = new ArrayList<PbKLineRecord>();

        jyCidList = new ArrayList<Integer>();
        goldHYList = new ArrayList<PbCodeInfo>();
        spotHYList = new ArrayList<PbCodeInfo>();

        homeScanArray = new JSONArray();
        appInfo = new PbAppInfo();
        mPbCodeStockMap = new HashMap<String, ArrayList<PbCodeInfo>>();
    }

    public String getBaiduSdkAppKey() {
        return baiduSdkAppKey;
    }

    public String getBaiduMobAdChannel() {
        return baiduMobAdChannel;
    }

    public void setBaiduMobAdChannel(String baiduMobAdChannel) {
        this.baiduMobAdChannel = baiduMobAdChannel;
    }

    public String getUpgradeChannel() {
        return upgradeChannel;
    }

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls still create one
     * instance. The constructor is public and can make other instances, but those share no state
     * with this one.
     */
    public final synchronized static PbGlobalData getInstance()
    {
        if (instance == null) {
            instance = new PbGlobalData();
        }

        return instance;
    }

    /**
     * 初始化App公共配置
     *
     * @param context
     */
    public void initAppComm(final Context context, String appVersion) {
        // Sets up configuration in a fixed order: Context and version first, then PbMain.cfg
        // (which also fixes the login-type list), third-party SDK settings, main-contract codes,
        // broker ID, stored account, saved token and open-account values. It must run before
        // setAppComm, because isHQSupport reads the list built from PbMain.cfg.
        this.context = context;

        String packgename = this.context.getPackageName();
        String softVersion = "";
        try {
            // The package's own versionName wins over the appVersion argument. The argument is
            // used only when the lookup throws or yields an empty or null name.
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(packgename, 0);
            softVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (softVersion == null || softVersion.isEmpty()) {
            this.appVersion = appVersion;
        } else {
            this.appVersion = softVersion;
        }

        // loadMainConfig must come first. loadTradeSupportGPQQ inside it calls
        // getSupportLoginType, which reads mainCfgIni and keeps the result for good.
        loadMainConfig();

        loadAppConfigs();
        initZLHY();
        loadBrokerId();
        initHQUserAccount();
        // The return value is ignored. When no token file exists the token fields simply stay
        // unset.
        initTokenInfoFromFile();
        loadYingyeBu();
        loadQudao();
    }

    /**
     * Stores the Context only when none is set yet, so it cannot replace the one given to
     * initAppComm.
     */
    public void setApplicationContext(final Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Loads market and column settings through setAppComm. If initAppComm has not run, mainCfgIni
     * is null and getSupportLoginType caches an empty list, so only the self column settings load.
     * That empty list then persists even after initAppComm runs.
     */
    public void initAppPrivate(final Context context) {
        if (this.context == null) {
            this.context = context;
        }

        setAppComm();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Restores the account saved by setHQUserInfo. The preference holds
     * 'encryptedName,encryptedPassword,type'. Only when splitting on commas gives more than two
     * parts are the values decrypted and parsed; otherwise loginType becomes 0 while loginName and
     * loginPwd keep whatever they held.
     */
    public void initHQUserAccount()
    {
        this.loginType = 0;

        // 从本地获取加密后的帐户名和密码
        String userAcount = PbPreferenceEngine.getInstance().getString(
                "com.galrero.preference.uimanager",
                "PbKey_UserDfaults_Cloud_Certify_Account", "");

        if (userAcount != null && !userAcount.isEmpty()) {
            String[] account = userAcount.split(",");
            if (account != null && account.length > 2) {
                // 解密
                PbEncryption Instance = new PbEncryption(PbGlobalData.getInstance()
                        .getContext());
                this.loginName = Instance.decrypted(account[0]);
                this.loginPwd = Instance.decrypted(account[1]);
                this.loginType = PbSTD.StringToInt(account[2]);
            }
        }
    }

    /**
     * 保存用户登录信息
     *
     * @param username
     * @param pwd
     * @param loginType
     *            登录类型
     */
    public void setHQUserInfo(String username, String pwd, int loginType)
    {
        // Keeps the plain values in memory and stores the encrypted pair plus the type in the
        // format initHQUserAccount parses back. For type 8 the stored string is '<encrypted
        // name>,<encrypted password>,8'.
        this.loginName = username;
        this.loginPwd = pwd;
        this.loginType = loginType;

        // 加密保存并保存到本地文件
        PbEncryption Instance = new PbEncryption(PbGlobalData.getInstance()
                .getContext());
        String ecnyptUsername = Instance.encrypt(loginName);
        String encryptPwd = Instance.encrypt(loginPwd);
        String encryptVName = String.format("%s,%s,%d", ecnyptUsername,
                encryptPwd, loginType);
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager",
                "PbKey_UserDfaults_Cloud_Certify_Account", encryptVName);
    }

    /**
     * True only when both name and password are non-empty; a name without a password counts as
     * absent.
     */
    public boolean existHQLoginName() {
        if (loginName == null || loginName.isEmpty() ||
                loginPwd == null || loginPwd.isEmpty()) {
            return false;
        }

        return true;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPoboNumber() {
        return poboNumber;
    }

    public String getJGID() {
        return jgId;
    }

    public String getJGAccount() {
        return jgAccount;
    }

    public String getJGPwd() {
        return jgPwd;
    }

    /**
     * Guest means a null or empty login name, whatever the password or token state.
     */
    public boolean isGuestLogin()
    {
        if (loginName == null || loginName.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * 读取客户云认证地址
     *
     * @return
     */
    public String getCloudCertifyURL() {
        // Returns the cached URL after the first call. Otherwise it reads cloudVer_url from
        // PbCommConfig.ini and falls back to a fixed default address when that key is empty, so a
        // missing key still yields a URL.
        String certifyURL = "";
        if (this.cloudCertifyUrl != null) {
            return this.cloudCertifyUrl;
        }

        // Shared lazy open of PbCommConfig.ini. The same block recurs in the other PbCommConfig
        // getters, and whichever runs first creates the handle they all reuse.
        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        certifyURL = commConfigIni.ReadString("verify", "cloudVer_url", "");
        if (certifyURL.isEmpty()) {
            certifyURL = "https://certify.example/certification_WebService/login";
        }

        this.cloudCertifyUrl = certifyURL;
        return this.cloudCertifyUrl;
    }

    /**
     * Generic INI lookup. The file name is appended to a fixed 'pbres/native/' prefix rather than
     * CONF_PATH, and the opened file is cached by name, so each file is set up only once.
     */
    public String getProperty(String file, String section, String key, String defValue) {
        if (propertyIniFiles == null) {
            propertyIniFiles = new HashMap<String, PbIniFile>();
        }

        PbIniFile ini = propertyIniFiles.get(file);
        if(ini == null){
            ini = new PbIniFile();
            String path = "pbres/native/"+file;
            ini.setFilePathAndName(context,path);
            propertyIniFiles.put(file,ini);
        }
        return ini.ReadString(section, key, defValue);
    }
    /**
     *
     * @param MarketID market为-1且contractType为-1时,只判断是否开启云交易
     * @param contractType
     * @return
     */
    public boolean checkCloudTradeSupport(int MarketID, int contractType){
        // Reads yuntrade_url again on every call and stores it in mYunTradeServerUrl as a side
        // effect. An empty URL gives false for every input. With a URL, the (-1, -1) pair just
        // confirms the feature is on; other pairs give true only for contracts that PbDataTools
        // accepts through isStockQH or isStockQHQiQuan.
        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        mYunTradeServerUrl = commConfigIni.ReadString("yuntrade", "yuntrade_url", "");
        if(TextUtils.isEmpty(mYunTradeServerUrl)){
           return false;
        }

        // Example: (-1, -1) with a configured URL returns true here without consulting
        // PbDataTools.
        if(MarketID ==-1 && contractType == -1){//仅判断是否开启云交易
            return true;
        } else if(PbDataTools.isStockQH(MarketID, contractType)||
                PbDataTools.isStockQHQiQuan(MarketID, contractType)){//仅期货和期权支持容灾
            return true;
        }
        return false;
    }

    /**
     * Relies on the side effect of checkCloudTradeSupport to refresh mYunTradeServerUrl before
     * returning it; the result may be empty.
     */
    public String getCloudTradeUrl() {
        checkCloudTradeSupport(-1,-1);
        return mYunTradeServerUrl;
    }

    /**
     * -1 marks the value as unread.
     */
    private int cloudCertifyServerType = -1;
    /**
     * Cached once non-negative, and the default 0 applies when the key is missing. A negative
     * configured value is returned but read again on the next call.
     */
    public int getCloudCertifyServerType() {
        if (cloudCertifyServerType >= 0) {
            return cloudCertifyServerType;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        cloudCertifyServerType = commConfigIni.ReadInt("verify", "cloudVerType", 0);
        return cloudCertifyServerType;
    }
        /**
         * Parses PbStockMenuSetting.xml under the app files directory into stockMenus. Each
         * pbmarket element becomes one entry. plate elements inside it are attached to that entry
         * at their end tags, and the entry is added at the pbmarket end tag. Returns quietly when
         * no Context is set.
         */
        private void loadStockMenuSettings()
        {
            InputStream inputStream;
            try
            {
                if(this.context == null)
                {
                    return;
                }
                String titleFilePath = getContext().getFilesDir().getAbsolutePath()+"/";
                String path = getPbresConfPathWithFileName("PbStockMenuSetting.xml");
                titleFilePath += path;
                File file = new File(titleFilePath);
                inputStream = new FileInputStream(file);

            } catch (Exception e) {
                e.printStackTrace();
                inputStream = null;
            }
            XmlPullParser pullParser = Xml.newPullParser();
            try
            {
                pullParser.setInput(inputStream, "UTF-8");
                int eventType = pullParser.getEventType();
                PbStockMenuSettingData item = null;
                PbStockMenuPlateData plateItem = null;
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    String nodeName = pullParser.getName();
                    switch (eventType)
                    {
                        // Clearing at the document start makes a reload replace the previous menus
                        // rather than append to them.
                        case XmlPullParser.START_DOCUMENT:
                            if(stockMenus == null)
                            {
                                stockMenus= new ArrayList<PbStockMenuSettingData>();
                            }
                            stockMenus.clear();
                            break;
                        case XmlPullParser.START_TAG:
                            if (nodeName.equalsIgnoreCase("pbmarket"))
                            {
                                // The market's id, pageId and hqTitleType attributes are converted
                                // with PbSTD.StringToInt.
                                String name = pullParser.getAttributeValue(null, "name");
                                String id = pullParser.getAttributeValue(null, "id");
                                String pageId = pullParser.getAttributeValue(null, "pageId");
                                String hqType = pullParser.getAttributeValue(null, "hqTitleType");
                                String defaultChecked = pullParser.getAttributeValue(null, "default");

                                item = new PbStockMenuSettingData();
                                item.name = name;
                                item.id = PbSTD.StringToInt(id);
                                item.pageId = PbSTD.StringToInt(pageId);
                                item.hqType = PbSTD.StringToInt(hqType);
                                // Only the value '1' sets checked. A missing attribute gives
                                // false, because equalsIgnoreCase(null) is false.
                                item.checked = "1".equalsIgnoreCase(defaultChecked)?true:false;
                            }
                            else if(item != null && nodeName.equalsIgnoreCase("plate"))
                            {
                                if(item.list == null)
                                {
                                    item.list = new ArrayList<PbStockMenuPlateData>();
                                }

                                String plateName = pullParser.getAttributeValue(null, "plateName");
                                String plateId = pullParser.getAttributeValue(null, "palteId");
                                String checked = pullParser.getAttributeValue(null, "checked");

                                plateItem = new PbStockMenuPlateData();
                                plateItem.plateName = plateName;
                                plateItem.plateId= PbSTD.StringToInt(plateId) ;
                                plateItem.plateChecked = "1".equalsIgnoreCase(checked)?true:false;
                            }
                            break;
                        case XmlPullParser.END_TAG:

                            // A plate is committed only at its own end tag and only while its
                            // pbmarket is still open.
                            if(nodeName.equalsIgnoreCase("plate"))
                            {
                                if(item != null&&plateItem!=null)
                                {
                                    item.list.add(plateItem);
                                    plateItem = null;
                                }
                            }
                            else if(nodeName.equalsIgnoreCase("pbmarket"))
                            {
                                // The market is added only at its end tag, so a document cut off
                                // mid-market leaves that market out.
                                if(item != null)
                                {
                                    stockMenus.add(item);
                                    item = null;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    eventType = pullParser.next();
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }


    public ArrayList<PbStockMenuSettingData> getStockMenus() {
        return stockMenus;
    }


    /**
     * Writes the JSON as-is to PbHQCertifyTokenInfo.json through PbFileService.
     * setCloudCertifyTokenInfo encrypts the sensitive fields before calling this. Failures are
     * only logged, so callers cannot tell whether the file was written.
     */
    public void saveTokenInfoToFile(JSONObject tokenInfo) {
        //写入到文件
        PbLog.d(logTag, "Start writeTokenToFile");
        String writeStr = tokenInfo.toString();
        byte[] writeBytes = writeStr.getBytes();
        PbFileService fileService = new PbFileService(context);
        try {
            fileService.saveToFile("PbHQCertifyTokenInfo.json", writeBytes, writeBytes.length);
            PbLog.i("MyHd_________", "SaveTokenInfo Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveTokenInfo Error!");
        }
    }

    /**
     * A negative size from getFileSize means the file is absent, in which case nothing is deleted.
     */
    public void deleteTokenFile() {
        PbFileService fileService = new PbFileService(context);
        int fileSize = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (fileSize < 0) {
            return;
        }

        fileService.deleteFile("PbHQCertifyTokenInfo.json");
    }

    /**
     * Restores token state saved by setCloudCertifyTokenInfo. Returns -1 when the file is absent
     * or unreadable, or when the token is empty or the userId decrypts to 0. Returns 0 once the
     * four token fields are loaded, and also when parsing yields null. Any exception while reading
     * fields sets the token to empty and the three numbers to 0.
     */
    public synchronized int initTokenInfoFromFile() {
        PbLog.d(logTag, "Start readTokenFile");
        PbFileService fileService = new PbFileService(context);
        int fileSize = fileService.getFileSize("PbHQCertifyTokenInfo.json");
        if (fileSize < 0) {
            return -1;
        }

        //读出文件数据到内容
        byte[] readBytes = new byte[fileSize+1];// +1 以防最后一个字符丢失
        if (fileService.readFile("PbHQCertifyTokenInfo.json", readBytes) == -1) {
            return -1;
        }
        // 得到字符串
        String readString = EncodingUtils.getString(readBytes, "UTF-8");
        JSONObject readJson;
        try {
            readJson = (JSONObject) JSONValue
                    .parse(readString);
            // A null parse result returns 0 without touching the token fields.
            if (readJson == null) {
                return 0;
            }
            Context context = PbGlobalData.getInstance().getContext();
            PbEncryption Instance = new PbEncryption(context);

            String token = readJson.getAsString("token");
            String userloginname = readJson.getAsString("userId");
            // The stored userId is encrypted, so it is decrypted and then parsed as a long. If the
            // result is 0 the fields stay as they were and the method falls through to -1.
            final String userIdValue = Instance.decrypted(userloginname);

            long userId = PbSTD.StringToLong(userIdValue);
            if (token != null && !token.isEmpty() && userId != 0) {
                this.cloudCertifyToken = token;
                this.cloudCertifyUserId = userId;
                // An exception from these two reads lands in the catch below, which also clears
                // token and userId, although they were already assigned.
                this.tokenBeginTime = readJson.getAsNumber("tokenBeginTime").longValue();
                this.tokenActiveTime = readJson.getAsNumber("tokenActiveTime").longValue();
                return 0;
            }
        } catch (Exception e) {
            this.cloudCertifyToken = "";
            this.cloudCertifyUserId = 0;
            this.tokenBeginTime = 0;
            this.tokenActiveTime = 0;
            PbLog.e(logTag, "Read tokenFile Error!");
        }

        return -1;
    }

    /**
     * Accepts a certification response, stores the token, userId and both time values in memory,
     * then persists the response. userId must be numeric and non-zero and the token non-empty;
     * otherwise nothing changes and the method returns false.
     */
    public boolean setCloudCertifyTokenInfo(JSONObject jsonResult) {
        String token = jsonResult.getAsString("token");
        long userId = jsonResult.getAsNumber("userId").longValue();

        if (token == null || token.isEmpty() || userId == 0) {
            return false;
        }

        this.cloudCertifyToken = token;
        this.cloudCertifyUserId = userId;
        this.tokenBeginTime = jsonResult.getAsNumber("tokenBeginTime").longValue();
        this.tokenActiveTime = jsonResult.getAsNumber("tokenActiveTime").longValue();
        //对客户端登录信息进行加密保存
        Context context = PbGlobalData.getInstance().getContext();
        PbEncryption Instance = new PbEncryption(context);
        String loginPassword = jsonResult.getAsString("pwd");
        String loginName = jsonResult.getAsString("loginName");
        // getAsString turns the numeric userId into text so it can be encrypted.
        String userloginname = jsonResult.getAsString("userId");
        String loginPwdEncrpt = Instance.encrypt(loginPassword);
        String loginUserEncrpt = Instance.encrypt(loginName);
        String loginUserIdEncrpt = Instance.encrypt(userloginname);

        // Modifies the caller's object: pwd, loginName and userId are replaced by encrypted
        // strings, which is the form initTokenInfoFromFile expects to read back.
        jsonResult.put("pwd", loginPwdEncrpt);
        jsonResult.put("loginName", loginUserEncrpt);
        jsonResult.put("userId", loginUserIdEncrpt);

        saveTokenInfoToFile(jsonResult);
        return true;
    }

    public String getCloudCertifyToken() {
        return cloudCertifyToken;
    }

    public long getCloudCertifyUserId() {
        return cloudCertifyUserId;
    }

    /**
     * Caches any non-null read, so an empty qdh_url is kept and the INI is not read again.
     */
    public String getPoboChannelMgrURL() {
        if (this.poboChannelMgrUrl != null) {
            return this.poboChannelMgrUrl;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        this.poboChannelMgrUrl = commConfigIni.ReadString("verify",
                "qdh_url", "");

        return this.poboChannelMgrUrl;
    }

    /**
     * Same caching as the channel URL, for key jsd_url in section jsd.
     */
    public String getTradeJSDURL() {
        if (this.tradeJsdUrl != null) {
            return this.tradeJsdUrl;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        this.tradeJsdUrl = commConfigIni.ReadString("jsd", "jsd_url", "");
        return this.tradeJsdUrl;
    }

    /**
     *
     * @return key: enable,value: false或true
     *          key: accessid
     *          key: accesskey
     */
    public Map<String,String> getXgConfigInfo(){
        // Read fresh on every call. Keys come back in insertion order: enable (default 'false'),
        // accessid (default empty) and accesskey, whose default is a single space rather than an
        // empty string.
        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }
        Map<String,String> xgInfo = new LinkedHashMap<>(4);
        xgInfo.put("enable",commConfigIni.ReadString("TecentXG", "enable", "false"));
        xgInfo.put("accessid",commConfigIni.ReadString("TecentXG", "accessid", ""));
        xgInfo.put("accesskey",commConfigIni.ReadString("TecentXG", "accesskey", " "));
        return xgInfo;

    }

    /**
     * Default 0 when the key is missing. A negative configured value is returned but read again on
     * later calls.
     */
    public int getTradeJSDType() {
        if (tradeJsdType >= 0) {
            return tradeJsdType;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        tradeJsdType = commConfigIni.ReadInt("jsd", "supportJSD", 0);
        return tradeJsdType;
    }

    /**
     * Reads debug once from section pbwebview. Any value above 0 enables debugging, while 0 or a
     * missing key disables it. A negative value reads as disabled and is fetched again next time.
     */
    public boolean getPoboWebviewDebugEnable() {
        if (webviewDebugLevel >= 0) {
            if (webviewDebugLevel <= 0) {
                return false;
            } else {
                return true;
            }
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        webviewDebugLevel = commConfigIni.ReadInt("pbwebview", "debug", 0);
        if (webviewDebugLevel <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Unlike the neighbouring getters, this reads loadType on every call. A negative value is
     * ignored, and the previous non-negative value (initially 0) is returned.
     */
    public int getRegLoadType() {
        //未读取到时默认为0
        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        int loadType = commConfigIni.ReadInt("visitor", "loadType", 0);
        if (loadType >= 0) {
            regLoadType = loadType;
        }


        return regLoadType;
    }

    /**
     * Splits blackList on '|' and caches the array; for example, 'a|b' gives two IDs. An empty or
     * missing key returns null without caching, so the INI is consulted again on the next call.
     */
    public String[] getVisitorBlackList() {
        if (visitorBlackList != null) {
            return visitorBlackList;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        String blackList = commConfigIni.ReadString("visitor", "blackList", "");
        if (blackList == null || blackList.isEmpty()) {
            return visitorBlackList;
        }

        try {
            visitorBlackList = blackList.split("\\|");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visitorBlackList;
    }

    /**
     * True only when userId is non-empty, is not one of two fixed IDs that are always exempt, and
     * matches an entry of the visitor blacklist ignoring case. With the list 'u1|u2', 'U2' gives
     * true and 'u3' gives false. An empty blacklist gives false for everyone.
     */
    public boolean isNeedCheckRegLogin(String userId, boolean blackListEnable) {
        if (visitorBlackList == null) {
            getVisitorBlackList();
        }

        if ( (userId == null) || (userId.isEmpty()) ||
                (userId.equalsIgnoreCase("900000")) ||
                (userId.equalsIgnoreCase("900001")))
        {
            return false;
        }

        if (visitorBlackList == null) {
            return false;
        }

        // 仅黑名单中的用户需要检查
        for (String visitorId : visitorBlackList) {
            if (userId.equalsIgnoreCase(visitorId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads key from section OptionTradeStatus of PbHQConfig.ini. bUpdate opens a new handle
     * first, so changes to the file since the last open are picked up. A missing key gives an
     * empty string.
     */
    public String getTradeStatus(String key, boolean bUpdate) {
        String status = "";

        if ((tradeStatusIni == null) || bUpdate) {
            tradeStatusIni = new PbIniFile();

            String path = getPbresConfPathWithFileName("PbHQConfig.ini");
            tradeStatusIni.setFilePathAndName(context, path);
            status = tradeStatusIni.ReadString("OptionTradeStatus", key, "");
        }
        else {
            status = tradeStatusIni.ReadString("OptionTradeStatus", key, "");
        }

        return status;
    }

    public ArrayList<PbCUserMarket> getQHsettingList() {
        return mQHCUserMarketList;
    }

    public ArrayList<PbCUserMarket> getWPsettingList() {
        return wpUserMarkets;
    }

    public ArrayList<PbCUserMarketMenuRule> getWPRuleList() {
        return wpMarketRules;
    }

    public ArrayList<PbCUserMarketMenuRule> getGJSRuleList() {
        return gjsMarketRules;
    }

    public ArrayList<PbCUserMarket> getXHsettingList() {
        return xhUserMarkets;
    }

    public ArrayList<PbCUserMarketMenuRule> getXHRuleList() {
        return xhMarketRules;
    }

    public ArrayList<PbCUserMarket> getGJSsettingList() {
        return gjsUserMarkets;
    }

    public ArrayList<PbCUserMarket> getGPsettingList() {
        return gpUserMarkets;
    }

    public ArrayList<PbCodeInfo> getHSZhiShuArray() {
        return mHSZhiShuArray;

    }

    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray() {
        return qhTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray() {
        return wpTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray() {
        return qqTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray() {
        return xhTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getXHPanKouTitleSettingArray() {
        return xhPankouTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray() {
        return gpTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray() {
        return gpzsTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray() {
        return gjsTitleSettingArray;
    }

    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ_ALL()
    {
        return qhTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ_ALL()
    {
        return wpTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ_ALL()
    {
        return qqTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ_ALL()
    {
        return xhTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ_ALL()
    {
        return gpTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ_ALL()
    {
        return gpzsTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ_ALL()
    {
        return gjsTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ_ALL()
    {
        return qhqqTitleSettingArrayDzAll;
    }

    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ_ALL()
    {
        return selfTitleSettingArrayDzAll;
    }


    /**
     * Returns a new list holding the same item objects. Adding or removing entries does not touch
     * the stored list, but editing an item does. Requires qhDzTitleSettings to exist, which
     * happens only when initTitleSettings ran with type "8" supported.
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < qhDzTitleSettings.size(); index++)
        {
            itemArray.add(qhDzTitleSettings.get(index));
        }
        return itemArray;
    }

    /**
     * Self columns do not depend on a market type, so a missing list is built on demand by
     * initSelfTitleSettings before copying.
     */
    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();

        if(selfDzTitleSettings == null)
        {
            initSelfTitleSettings();

        }
        for(int index=0 ; index < selfDzTitleSettings.size(); index++)
        {
            itemArray.add(selfDzTitleSettings.get(index));
        }
        return itemArray;
    }

    /**
     * Shallow copy like the QH variant. The WP, QQ, XH, GPZS and GJS variants need their family's
     * list to have been created by initTitleSettings.
     */
    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < wpDzTitleSettings.size(); index++)
        {
            itemArray.add(wpDzTitleSettings.get(index));
        }
        return itemArray;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < qqDzTitleSettings.size(); index++)
        {
            itemArray.add(qqDzTitleSettings.get(index));
        }
        return itemArray;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < xhDzTitleSettings.size(); index++)
        {
            itemArray.add(xhDzTitleSettings.get(index));
        }
        return itemArray;
    }

    /**
     * Unlike the QH variant, this one tolerates an unloaded family and returns an empty list.
     */
    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        if(gpDzTitleSettings == null)
        {
            return itemArray;
        }
        for(int index=0 ; index < gpDzTitleSettings.size(); index++)
        {
            itemArray.add(gpDzTitleSettings.get(index));
        }
        return itemArray;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < gpzsDzTitleSettings.size(); index++)
        {
            itemArray.add(gpzsDzTitleSettings.get(index));
        }
        return itemArray;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        for(int index=0 ; index < gjsDzTitleSettings.size(); index++)
        {
            itemArray.add(gjsDzTitleSettings.get(index));
        }
        return itemArray;
    }

    /**
     * Also returns an empty list when the family was never loaded.
     */
    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ() {

        ArrayList<PbMyTitleSetting> itemArray  = new ArrayList<PbMyTitleSetting>();
        if(qhqqDzTitleSettings == null)
        {
            return itemArray;
        }
        for(int index=0 ; index < qhqqDzTitleSettings.size(); index++)
        {
            itemArray.add(qhqqDzTitleSettings.get(index));
        }
        return itemArray;
    }

    /**
     * Returns the live array, not a copy.
     */
    public JSONArray getHOMEScanArray() {

        return homeScanArray;
    }


    /**
     * Repeats the self-column setup from the start of initTitleSettings: parse the XML, start a
     * fresh Dz list, load the .dat and, when that fails, seed from the checked items and save. It
     * expects selfTitleSettingList and selfTitleSettingArrayDzAll to have been allocated by
     * initTitleSettings.
     */
    private void initSelfTitleSettings() {

        //加载PbSelfTitleSetting.xml（通用）
        loadTitleSettingXml("PbSelfTitleSetting.xml");

        selfDzTitleSettings = new ArrayList<PbMyTitleSetting>();

        //通过同一方法读出文件数据到内容
        int result = readMytitleSetting_Ex("PbSelfTitleSetting.xml");
        // A negative result means no usable saved file. 0 means the list was loaded, or was left
        // empty because the saved content parsed to null.
        if(result < 0)
        {
            for (int index = 0; index < selfTitleSettingArrayDzAll.size(); index++)
            {
                boolean ischecked = selfTitleSettingArrayDzAll.get(index).isChecked;
                if(!ischecked)
                {
                    continue;
                }
                selfDzTitleSettings.add(selfTitleSettingArrayDzAll.get(index));
            }
            startSaveDZMyTitleSettingImmediately("PbSelfTitleSetting.xml");
        }

    }


    /**
     * For each supported family: parse its title XML into the full and array lists, which may
     * delete an outdated .dat, then create an empty Dz list and load the saved .dat into it. When
     * that fails, seed the Dz list from the checked items and save at once, so the next start
     * reads the file. Example: five XML items, three checked and no .dat give a Dz list of those
     * three and a new .dat.
     */
    private void initTitleSettings()
    {
        // The lists must exist before loadTitleSettingXml runs, because it clears them at the
        // document start.
        if (qhTitleSettingArray == null) qhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (selfTitleSettingList == null) selfTitleSettingList = new ArrayList<PbMyTitleSetting>();//自选第一页
        if (xhPankouTitleSettingArray == null) xhPankouTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (qhTitleSettingArrayDzAll == null) qhTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();//定制页全部
        if (selfTitleSettingArrayDzAll == null) selfTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (qhqqTitleSettingList == null) qhqqTitleSettingList = new ArrayList<PbMyTitleSetting>();
        if (qhqqTitleSettingArrayDzAll == null) qhqqTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (gjsTitleSettingArray == null) gjsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (gjsTitleSettingArrayDzAll == null) gjsTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (qqTitleSettingArray == null) qqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (qqTitleSettingArrayDzAll == null) qqTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (wpTitleSettingArray == null) wpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (wpTitleSettingArrayDzAll == null) wpTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (xhTitleSettingArray == null) xhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (xhTitleSettingArrayDzAll == null) xhTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (gpTitleSettingArray == null) gpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (gpTitleSettingArrayDzAll == null) gpTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (gpzsTitleSettingArray == null) gpzsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
        if (gpzsTitleSettingArrayDzAll == null) gpzsTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        if (gjsTitleSettingArrayDzAll == null) gjsTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
        //加载PbSelfTitleSetting.xml（通用）
        loadTitleSettingXml("PbSelfTitleSetting.xml");

        selfDzTitleSettings = new ArrayList<PbMyTitleSetting>();

        //通过同一方法读出文件数据到内容
        int result = readMytitleSetting_Ex("PbSelfTitleSetting.xml");
        // The XML is loaded before the read, so a version bump that deleted the .dat makes this
        // read fail and re-seeds from the new defaults.
        if(result < 0)
        {
            for (int index = 0; index < selfTitleSettingArrayDzAll.size(); index++)
            {
                boolean ischecked = selfTitleSettingArrayDzAll.get(index).isChecked;
                if(!ischecked)
                {
                    continue;

                }
                selfDzTitleSettings.add(selfTitleSettingArrayDzAll.get(index));
            }
            startSaveDZMyTitleSettingImmediately("PbSelfTitleSetting.xml");
        }

        // Families are keyed by login-type strings from PbMain.cfg. A family whose type is absent
        // keeps null lists, and its Dz getters and clear methods must not be used.
        if(isHQSupport("8"))
        {
            //期货
            mQHCUserMarketList = loadUserMarkets("PbQiHuoMarket.xml", true);
            // Rules and market IDs are derived right after loading, because the build methods read
            // the market list field that was just assigned.
            buildQHMarketRules();
            loadTitleSettingXml("PbQHTitleSetting.xml");
            qhDzTitleSettings = new ArrayList<PbMyTitleSetting>();//定制页
            if(readMytitleSetting_Ex("PbQHTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < qhTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = qhTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                    {
                        continue;
                    }
                    qhDzTitleSettings.add(qhTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbQHTitleSetting.xml");

            }


            loadTitleSettingXml("PbQHQiQuanTitleSetting.xml");
            qhqqDzTitleSettings = new ArrayList<PbMyTitleSetting>();
            if(readMytitleSetting_Ex("PbQHQiQuanTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < qhqqTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = qhqqTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                    {
                        continue;
                    }
                    qhqqDzTitleSettings.add((qhqqTitleSettingArrayDzAll.get(index)));
                }
                startSaveDZMyTitleSettingImmediately("PbQHQiQuanTitleSetting.xml");
            }

        }
        // Same pattern for type "9", using the WaiPan market and title files.
        if(isHQSupport("9"))
        {
            //外盘PbWaiPanTitleSetting.xml
            wpUserMarkets = loadUserMarkets("PbWaiPanMarket.xml", false);
            buildWPMarketRules();
            loadTitleSettingXml("PbWaiPanTitleSetting.xml");
            wpDzTitleSettings = new ArrayList<PbMyTitleSetting>();//定制页
            if(readMytitleSetting_Ex("PbWaiPanTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < wpTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = wpTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    wpDzTitleSettings.add(wpTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbWaiPanTitleSetting.xml");
            }


        }
        if(isHQSupport("10"))
        {
            //现货PbCashMarket.xml
            xhUserMarkets = loadUserMarkets("PbCashMarket.xml", false);
            buildXHMarketRules();
            // Opens PbCashTradeConfig.ini. The cash getters further down return defaults until
            // this has run.
            initCashTradeConfig();
            loadTitleSettingXml("PbCashTitleSetting.xml");
            // Pankou columns have no Dz list. Their file is saved only together with a fresh seed
            // of the cash columns.
            loadTitleSettingXml("PbCashPankouSetting.xml");
            xhDzTitleSettings = new ArrayList<PbMyTitleSetting>();//定制页
            if(readMytitleSetting_Ex("PbCashTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < xhTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = xhTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    xhDzTitleSettings.add(xhTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbCashTitleSetting.xml");
                startSaveDZMyTitleSettingImmediately("PbCashPankouSetting.xml");
            }


        }
        // Type "6" loads title settings only; it has no market file or rule build here.
        if(isHQSupport("6"))//期权PbQQTitleSetting.xml
        {
            loadTitleSettingXml("PbQQTitleSetting.xml");
            qqDzTitleSettings = new ArrayList<PbMyTitleSetting>();
            if(readMytitleSetting_Ex("PbQQTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < qqTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = qqTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    qqDzTitleSettings.add(qqTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbQQTitleSetting.xml");
            }

        }
        // Type "0" loads both the stock and the index column families.
        if(isHQSupport("0"))
        {
            //股票PbStockAloneMarket.xml
            gpUserMarkets = loadUserMarkets("PbStockAloneMarket.xml", true);
            buildGPMarketRules();
            loadTitleSettingXml("PbStockAloneTitleSetting.xml");
            gpDzTitleSettings = new ArrayList<PbMyTitleSetting>();
            if(readMytitleSetting_Ex("PbStockAloneTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < gpTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = gpTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    gpDzTitleSettings.add(gpTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbStockAloneTitleSetting.xml");
            }

            loadTitleSettingXml("PbStockZSTitleSetting.xml");
            gpzsDzTitleSettings = new ArrayList<PbMyTitleSetting>();
            if(readMytitleSetting_Ex("PbStockZSTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < gpzsTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = gpzsTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    gpzsDzTitleSettings.add(gpzsTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbStockZSTitleSetting.xml");
            }

        }
        if(isHQSupport("7"))
        {
            //黄金PbGoldMarket.xml
            gjsUserMarkets = loadUserMarkets("PbGoldMarket.xml", false);
            buildGJSMarketRules();
            // Builds the gold contract list from PbShGoldTradeList.ini; isGoldHYSupportTrade
            // checks contracts against it.
            initGoldHY();
            loadTitleSettingXml("PbGoldTitleSetting.xml");
            gjsDzTitleSettings = new ArrayList<PbMyTitleSetting>();
            if(readMytitleSetting_Ex("PbGoldTitleSetting.xml") < 0)//初次必须保存
            {
                for (int index = 0; index < gjsTitleSettingArrayDzAll.size(); index++)
                {
                    boolean ischecked = gjsTitleSettingArrayDzAll.get(index).isChecked;
                    if(!ischecked)
                        continue;
                    gjsDzTitleSettings.add(gjsTitleSettingArrayDzAll.get(index));
                }
                startSaveDZMyTitleSettingImmediately("PbGoldTitleSetting.xml");
            }

        }

    }


    /**
     * Type "0" adds the index lists and stock menu settings, and title settings are loaded on
     * every call. Depends on getSupportLoginType having been built from PbMain.cfg.
     */
    public void setAppComm() {
        if (isHQSupport("0")) {
            loadHSZhiShuArray();//获取证券指数数据

            loadGNZhiSZArray();
            loadGNZhiShengZArray();
            loadGNZhiGZQHArray();
            loadGuZhiQQArray();

            loadStockMenuSettings();

        }


        initTitleSettings();//初始化动态市场的标题
    }

    /**
     * Loads main-contract codes, preferring the copy of 1000.ini that ensureZLHYFile places in
     * PbFileService storage. When that copy is unavailable, or yields no markets or no codes, the
     * lists are loaded again through the two-argument PbIniFile constructor.
     */
    public void initZLHY()
    {
        if (ensureZLHYFile()) {
            loadZLHYCodes(true);
        }
        else {
            loadZLHYCodes(false);
        }

        if((mZLHYMarketArray == null || mZLHYMarketArray.size() <= 0)
                ||(mZLHYCodeArray == null || mZLHYCodeArray.size() <= 0))
        {
            loadZLHYCodes(false);
        }
    }

    /**
     * Each key '1', '2', ... of section SHGOLDTRADE holds 'markets,code', with markets separated
     * by '|'. Each market gets its own entry carrying the same code as both ID and name. Scanning
     * stops at the first key with fewer than two comma fields, which includes a missing key, or
     * after 100 keys.
     */
    public void initGoldHY() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbShGoldTradeList.ini");
        configFileIni.setFilePathAndName(context, path);

        for (int gIdx = 0; gIdx < 100; gIdx++) {
            String strTmp = configFileIni.ReadString("SHGOLDTRADE", String.valueOf(gIdx+1), "");
            String[] groupStrArray = strTmp.split(",");

            if (groupStrArray.length < 2) {
                break;
            }

            String marketArrayInfo = groupStrArray[0];
            String codeArrayInfo = groupStrArray[1];

            // An entry with an empty market part is skipped without ending the scan.
            if (marketArrayInfo == null || marketArrayInfo.isEmpty()) {
                continue;
            }

            for (int mIdx = 0; mIdx < 50; mIdx++) {
                String marketInfo = PbSTD.GetValue(marketArrayInfo, (mIdx + 1), '|');
                if (marketInfo.isEmpty()) {
                    break;
                }

                // Example: '12|13,AU' adds market 12 with AU and market 13 with AU.
                PbCodeInfo info = new PbCodeInfo();
                info.MarketID = (short)PbSTD.StringToInt(marketInfo);
                info.ContractID = codeArrayInfo;
                info.ContractName = codeArrayInfo;

                this.goldHYList.add(info);
            }
        }
    }

    public ArrayList<PbCodeInfo> getGoldHY() {
        return this.goldHYList;
    }

    /**
     * Compares the jgid from PbMain.cfg with a fixed ID. jgId is null until loadMainConfig runs,
     * so this and the similar checks below should only be called after initAppComm.
     */
    public Boolean isCashRZDSZX() {
        String strJGID = PbGlobalData.getInstance().getJGID();

        if (strJGID.equals("2013")) {
            return true;
        }

        return false;
    }

    public Boolean isWxbxg() {
        String strJGID = PbGlobalData.getInstance().getJGID();
        if (strJGID.equals("1803")) {
            return true;
        }
        return false;
    }

    public Boolean isHxc() {
        String strJGID = PbGlobalData.getInstance().getJGID();
        if (strJGID.equals("1864")) {
            return true;
        }
        return false;
    }

    public Boolean isMgl() {
        String strJGID = PbGlobalData.getInstance().getJGID();
        if (strJGID.equals("1805")) {
            return true;
        }
        return false;
    }

    private void initCashTradeConfig() {
        this.cashTradeConfigIni = new PbIniFile();
        String cashTradeCfgPath = getPbresConfPathWithFileName("PbCashTradeConfig.ini");
        this.cashTradeConfigIni.setFilePathAndName(context, cashTradeCfgPath);
    }

    /**
     * Builds the spot contract list from the tradelist section of PbCashTradeConfig.ini by
     * matching configured codes against each market's quote name table. It needs
     * initCashTradeConfig to have run and the name tables to be loaded; a market without a table
     * ends its entry.
     */
    public void initXHTradeHY() {
        if (this.cashTradeConfigIni == null) {
            return;
        }

        for (int gIdx = 0; gIdx < 100; gIdx++) {
            String strTmp = this.cashTradeConfigIni.ReadString("tradelist", String.valueOf(gIdx + 1), "");
            String[] groupStrArray = strTmp.split(",");

            // Only entries with exactly two comma fields are used. Fewer than two end the scan,
            // and three or more are passed over.
            if (groupStrArray.length < 3) {
                if (groupStrArray.length != 2) {
                    break;
                } else {
                    String marketArrayInfo = groupStrArray[0];
                    String codeArrayInfo = groupStrArray[1];

                    if (marketArrayInfo == null || marketArrayInfo.isEmpty() ||
                            (codeArrayInfo == null) || codeArrayInfo.isEmpty()) {
                        continue;
                    }

                    int mIndex;
                    for (mIndex = 0; mIndex < 50; mIndex++) {
                        String tmpMarketStr = PbSTD.GetValue(marketArrayInfo, (mIndex + 1), '|');
                        if (tmpMarketStr.isEmpty()) {
                            break;
                        }

                        int marketID = PbSTD.StringToInt(tmpMarketStr);
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short)marketID);
                        if (nameTable == null) {
                            break;
                        }

                        long marketNum = nameTable.getNum((short)marketID);
                        // '*' as the code part takes every contract of the market. Otherwise the
                        // code at the same '|' position as the market is used: a trailing '*'
                        // makes it a case-sensitive prefix, and without one it must equal the
                        // contract ID ignoring case.
                        if (!codeArrayInfo.equals("*")) {
                            for (int cIndex = 0; cIndex < 50; cIndex++) {
                                String curCodeIdfo = PbSTD.GetValue(codeArrayInfo, mIndex + 1, '|');
                                if (curCodeIdfo.isEmpty()) {
                                    break;
                                }

                                boolean bContains = false;
                                if (curCodeIdfo.endsWith("*")) {
                                    bContains = true;
                                    curCodeIdfo = curCodeIdfo.substring(0, curCodeIdfo.length() - 1);
                                }
                                else {
                                    bContains = false;
                                }

                                // Example: '20|21,AG*|AU' takes every contract of market 20
                                // starting with AG and contract AU of market 21.
                                for (int codeIndex = 0; codeIndex < marketNum; codeIndex++) {
                                    PbNameTableItem item = nameTable.getItemData(codeIndex);
                                    if (bContains) {
                                        if (item.ContractID.startsWith(curCodeIdfo)) {
                                            PbCodeInfo info = new PbCodeInfo();
                                            info.MarketID = item.MarketID;
                                            info.ContractID = item.ContractID;
                                            info.ContractName = item.ContractName;
                                            spotHYList.add(info);
                                        }
                                    }
                                    else {
                                        if (item.ContractID.equalsIgnoreCase(curCodeIdfo)) {
                                            PbCodeInfo info = new PbCodeInfo();
                                            info.MarketID = item.MarketID;
                                            info.ContractID = item.ContractID;
                                            info.ContractName = item.ContractName;
                                            spotHYList.add(info);
                                        }
                                    }
                                }
                                break;
                            }
                        } else {
                            for (int mkIndex = 0; mkIndex < marketNum; mkIndex++) {
                                PbNameTableItem item = nameTable.getItemData(mkIndex);
                                PbCodeInfo info = new PbCodeInfo();
                                info.MarketID = item.MarketID;
                                info.ContractID = item.ContractID;
                                info.ContractName = item.ContractName;
                                spotHYList.add(info);
                            }
                        }

                    }
                }
            }
        }
    }

    public Boolean isMGL()
    {
        String strJGID = PbGlobalData.getInstance().getJGID();

        if (strJGID.equals("1805")) {
            return true;
        }

        return false;
    }

    /**
     * True only when key trade_use_h5 in section trade_url of PbTradeConfig.ini equals '1'.
     */
    public Boolean isTradeUseH5()
    {
        String strUseH5 = PbGlobalData.getInstance().getTradePageUrl("trade_use_h5");
        if (strUseH5.isEmpty()) {
            return false;
        }

        if (strUseH5.equals("1")) {
            return true;
        }

        return false;
    }

    /**
     * Defaults to '1' when the user has stored no choice; the default is not written back.
     */
    public String cashAutoSetting() {
        PbPreferenceEngine prefsEngine = PbPreferenceEngine.getInstance();
        String strAutoSetting = prefsEngine.getString("tradeLoginConfig", "kCashAutoSetting", "");
        if (strAutoSetting.isEmpty()) {
            Log.i("11", "用户还没有设置现货自动设置情况!");
            strAutoSetting = "1" ;
        }

        return strAutoSetting;
    }

    public void setCashAutoSetting(String strSet) {
        PbPreferenceEngine prefsEngine = PbPreferenceEngine.getInstance();
        prefsEngine.saveString("tradeLoginConfig", "kCashAutoSetting",strSet);
    }

    public ArrayList<PbCodeInfo> getSpotHY() {
        return this.spotHYList;
    }


    /**
     * Writes the current Dz list for filename synchronously, then pauses 10 ms. It returns 0
     * whatever the outcome, since SaveDZMyTitleSetting_Ex only logs failures.
     */
    public int startSaveDZMyTitleSettingImmediately(final String filename)
    {
        final long systime = PbSTD.getCurDataTime();

        SaveDZMyTitleSetting_Ex(filename, systime);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Serialises one family's Dz list to its .dat file as a JSON object whose single key holds an
     * array of items. Every field is turned into a string, so booleans are stored as 'true' or
     * 'false' and parsed back with Boolean.valueOf, and a null name becomes the text 'null'. A
     * filename matching no block writes nothing.
     */
    public synchronized void SaveDZMyTitleSetting_Ex(final String filename,
                                                     final long systime) {

        //期权
        if(filename.equals("PbQQTitleSetting.xml"))
        {
            String strPath = "AllQQTITLE";

            JSONArray items = new JSONArray();
            for(PbMyTitleSetting item :qqDzTitleSettings)
            {
                JSONObject object = new JSONObject();
                object.put("name",""+item.name);
                object.put("isFixed",""+item.isFixed);
                object.put("id",""+item.id);
                object.put("isChecked",""+item.isChecked);
                object.put("sortType",""+item.sortType);
                items.add(object);

            }
            JSONObject jsonResult = new JSONObject();
            // The root key must match the one readMytitleSetting_Ex looks up for the same file.
            jsonResult.put(strPath,items);

            //更新文件
            PbLog.d(logTag, "Start writeToFile");
            String path = "PbQQTitleSetting.dat";
            String writeStr = jsonResult.toJSONString();
            byte[] writeBytes = writeStr.getBytes();

            PbFileService fileService = new PbFileService(context);
            try {
                fileService.saveToFile(path,writeBytes,writeBytes.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception e) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        //黄金
        {
            if(filename.equals("PbGoldTitleSetting.xml"))
            {
                String strPath = "AllGJSTITLE";

                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :gjsDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("isFixed",""+item.isFixed);
                    object.put("id",""+item.id);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    items.add(object);
                }

                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);

                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbGoldTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }


        //外盘
        {
            if(filename.equals("PbWaiPanTitleSetting.xml"))
            {

                String strPath = "AllWPTITLE";

                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :wpDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("isFixed",""+item.isFixed);
                    object.put("id",""+item.id);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    items.add(object);
                }

                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);

                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbWaiPanTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }

        }

        //现货
        {
            if(filename.equals("PbCashTitleSetting.xml"))
            {

                String strPath = "AllXHTITLE";

                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :xhDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("isFixed",""+item.isFixed);
                    object.put("id",""+item.id);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    // Cash items also carry market, which readMytitleSetting_Ex restores for this
                    // file only.
                    object.put("market",""+item.market);
                    items.add(object);
                }

                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);

                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbCashTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }


        //现货盘口
        {
            if(filename.equals("PbCashPankouSetting.xml"))
            {
                String strPath = "AllXHTITLE";

                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :xhPankouTitleSettingArray)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("isFixed",""+item.isFixed);
                    object.put("id",""+item.id);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    items.add(object);
                }

                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);

                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbCashPankouSetting.xml";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path, writeBytes, writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }



        //期货
        {
            if(filename.equals("PbQHTitleSetting.xml"))
            {
                //更新数据
                String strPath = "AllQHTITLE";
                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :qhDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("id",""+item.id);
                    object.put("isFixed",""+item.isFixed);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    items.add(object);
                }
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);


                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbQHTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }


        //自选
        {
            if(filename.equals("PbSelfTitleSetting.xml"))
            {
                //更新数据
                String strPath = "AllSELFTITLE";
                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :selfDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("id",""+item.id);
                    // Self items also store subID; readMytitleSetting_Ex turns a missing subID
                    // into an empty string.
                    object.put("subID",""+item.subID);
                    object.put("isFixed",""+item.isFixed);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);
                    items.add(object);
                }
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);


                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbSelfTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }



        //股票
        {
            if(filename.equals("PbStockAloneTitleSetting.xml"))
            {
                //更新数据
                String strPath = "AllGPTITLE";
                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :gpDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("id",""+item.id);
                    object.put("isFixed",""+item.isFixed);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);

                    items.add(object);
                }
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);


                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbStockAloneTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }


        //指数
        {
            if(filename.equals("PbStockZSTitleSetting.xml"))
            {
                //更新数据
                String strPath = "AllGPTITLE";
                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :gpzsDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("id",""+item.id);
                    object.put("isFixed",""+item.isFixed);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);

                    items.add(object);
                }
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);


                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbStockZSTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }

        //期货期权
        {
            if(filename.equals("PbQHQiQuanTitleSetting.xml"))
            {
                //更新数据
                String strPath = "AllQHQQTITLE";
                JSONArray items = new JSONArray();
                for(PbMyTitleSetting item :qhqqDzTitleSettings)
                {
                    JSONObject object = new JSONObject();
                    object.put("name",""+item.name);
                    object.put("id",""+item.id);

                    object.put("isFixed",""+item.isFixed);
                    object.put("isChecked",""+item.isChecked);
                    object.put("sortType",""+item.sortType);

                    items.add(object);

                }
                JSONObject jsonResult = new JSONObject();
                jsonResult.put(strPath,items);


                //更新文件
                PbLog.d(logTag, "Start writeToFile");
                String path = "PbQHQiQuanTitleSetting.dat";
                String writeStr = jsonResult.toJSONString();
                byte[] writeBytes = writeStr.getBytes();

                PbFileService fileService = new PbFileService(context);
                try {
                    fileService.saveToFile(path,writeBytes,writeBytes.length);
                    PbLog.i("SaveDZMyTitleSetting_Ex Success!");
                } catch (Exception e) {
                    PbLog.e("SaveDZMyTitleSetting_Ex Error!");
                }
            }
        }

    }

    /**
     * Loads the saved Dz list for filename from its .dat file, replacing the list's contents.
     * Returns -1 when the file is absent or unreadable, or when reading the items throws, for
     * example because the root key is missing. Returns 0 when items were loaded, when parsing
     * yields null, or when filename is not recognised.
     */
    public synchronized int readMytitleSetting_Ex(final String filename)
    {
        //期货
        {
            if(filename.equals("PbQHTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbQHTitleSetting.dat");
                if (fileSize < 0) {
                    return -1;
                }

                // The buffer is sized one byte larger than the reported file size before reading.
                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbQHTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllQHTITLE");
                    // The list is created or cleared only after the JSON has parsed, so a missing
                    // or unreadable file leaves the previous contents intact.
                    if(qhDzTitleSettings == null)
                    {
                        qhDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }else {
                        qhDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        // Values were written as strings, so Boolean.valueOf gives true only for
                        // 'true' ignoring case; any other value or a missing key gives false.
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");

                        qhDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }

            }
        }

        //自选
        {
            if(filename.equals("PbSelfTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbSelfTitleSetting.dat");
                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbSelfTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllSELFTITLE");
                    if(selfDzTitleSettings == null)
                    {
                        selfDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        selfDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.subID=(String)object.get("subID");
                        // Items without a subID key get an empty string instead of null.
                        if(item.subID==null)
                        {
                            item.subID="";
                        }
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");

                        selfDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }

            }
        }

        //黄金
        {
            if(filename.equals("PbGoldTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbGoldTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbGoldTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllGJSTITLE");
                    if(gjsDzTitleSettings == null)
                    {
                        gjsDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        gjsDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        gjsDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }

            }
        }

        //期权
        {
            if(filename.equals("PbQQTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbQQTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbQQTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllQQTITLE");
                    if(qqDzTitleSettings == null)
                    {
                        qqDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        qqDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        qqDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }

        //现货
        {
            if(filename.equals("PbCashTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbCashTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbCashTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllXHTITLE");
                    if(xhDzTitleSettings == null)
                    {
                        xhDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        xhDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        // Only the cash file restores market; the other families leave it at the
                        // item's default.
                        item.market = (String)object.get("market");
                        xhDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }

        //外盘
        {
            if(filename.equals("PbWaiPanTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbWaiPanTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbWaiPanTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllWPTITLE");
                    if(wpDzTitleSettings == null)
                    {
                        wpDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        wpDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        wpDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }

        //股票
        {
            if(filename.equals("PbStockAloneTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbStockAloneTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbStockAloneTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllGPTITLE");
                    if(gpDzTitleSettings == null)
                    {
                        gpDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        gpDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        gpDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }


        //指数
        {
            if(filename.equals("PbStockZSTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbStockZSTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbStockZSTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllGPTITLE");
                    if(gpzsDzTitleSettings == null)
                    {
                        gpzsDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        gpzsDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");
                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");
                        gpzsDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }

        //期货期权
        {
            if(filename.equals("PbQHQiQuanTitleSetting.xml"))
            {
                PbLog.d(logTag, "Start writeToFile");
                PbFileService fileService = new PbFileService(context);
                int fileSize = fileService.getFileSize("PbQHQiQuanTitleSetting.dat");

                if (fileSize < 0) {
                    return -1;
                }

                byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
                if (fileService.readFile("PbQHQiQuanTitleSetting.dat", readBytes) == -1) {
                    return -1;
                }
                String readString = EncodingUtils.getString(readBytes, "UTF-8");
                JSONObject jsonResult = null;
                try {
                    jsonResult = (JSONObject) JSONValue
                            .parse(readString);
                    if(jsonResult == null)
                    {
                        return 0;
                    }
                    JSONArray items = (JSONArray) jsonResult.get("AllQHQQTITLE");
                    if(qhqqDzTitleSettings == null)
                    {
                        qhqqDzTitleSettings = new ArrayList<PbMyTitleSetting>();
                    }
                    else
                    {
                        qhqqDzTitleSettings.clear();
                    }
                    for(Object objectValue :items)
                    {
                        JSONObject object = (JSONObject)objectValue;

                        PbMyTitleSetting item = new PbMyTitleSetting();
                        item.name = (String)object.get("name");
                        item.id=(String)object.get("id");

                        item.isFixed = Boolean.valueOf((String) object.get("isFixed"));
                        item.isChecked = Boolean.valueOf((String) object.get("isChecked"));
                        item.sortType=(String)object.get("sortType");

                        qhqqDzTitleSettings.add(item);
                    }

                } catch (Exception e) {
                    return -1;
                }
            }
        }

        return 0;
    }


    /**
     * Parses a bundled title XML from the app files directory under CONF_PATH. The document start
     * clears that file's lists, the pbitems tag's version is compared with the stored preference,
     * and each item element is appended to the file's lists at its end tag. An unknown file name
     * parses but stores nothing.
     */
    private void loadTitleSettingXml(String fileName)
    {
        InputStream inputStream;
        try
        {

            String titleFilePath = getContext().getFilesDir().getAbsolutePath()+"/";
            String path = getPbresConfPathWithFileName(fileName);
            titleFilePath += path;
            File file = new File(titleFilePath);
            inputStream = new FileInputStream(file);

        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try
        {
            pullParser.setInput(inputStream, "UTF-8");
            int eventType = pullParser.getEventType();
            PbMyTitleSetting item = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = pullParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        {
                            // If the lists for the file were never allocated, this clear throws,
                            // and parsing stops in the catch with nothing loaded.
                            if(fileName.equals("PbQHTitleSetting.xml"))
                            {
                                qhTitleSettingArray.clear();
                                qhTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbSelfTitleSetting.xml"))
                            {
                                selfTitleSettingList.clear();
                                selfTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbGoldTitleSetting.xml"))
                            {
                                gjsTitleSettingArray.clear();
                                gjsTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbQQTitleSetting.xml"))
                            {
                                qqTitleSettingArray.clear();
                                qqTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbWaiPanTitleSetting.xml"))
                            {
                                wpTitleSettingArray.clear();
                                wpTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbCashTitleSetting.xml"))
                            {
                                xhTitleSettingArray.clear();
                                xhTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbCashPankouSetting.xml"))
                            {
                                xhPankouTitleSettingArray.clear();
                            }
                            if(fileName.equals("PbStockAloneTitleSetting.xml"))
                            {
                                gpTitleSettingArray.clear();
                                gpTitleSettingArrayDzAll.clear();
                            }
                            if(fileName.equals("PbStockZSTitleSetting.xml"))
                            {
                                gpzsTitleSettingArray.clear();
                                gpzsTitleSettingArrayDzAll.clear();
                            }

                            if(fileName.equals("PbQHQiQuanTitleSetting.xml"))
                            {
                                qhqqTitleSettingList.clear();
                                qhqqTitleSettingArrayDzAll.clear();
                            }
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if (nodeName.equalsIgnoreCase("pbitems"))
                        {
                            if(fileName.equals("PbQHTitleSetting.xml"))
                            {
                                // On the first run the XML version is only recorded. A later XML
                                // version that is numerically higher deletes the saved .dat and
                                // records the new version, so readMytitleSetting_Ex fails and the
                                // Dz list is re-seeded. Example: stored '1.0' and XML '1.1' delete
                                // the file, while an XML version of '1.0' or lower keeps it. The
                                // other families repeat this with their own preference keys.
                                mQHTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "qhconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qhconfigpref", mQHTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mQHTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbQHTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qhconfigpref", mQHTitleSettingVersion);

                                }

                            }

                            if(fileName.equals("PbSelfTitleSetting.xml"))
                            {

                                mSELFTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "selfconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "selfconfigpref", mSELFTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mSELFTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbSelfTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "selfconfigpref", mSELFTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbGoldTitleSetting.xml"))
                            {

                                mGJSTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "gjsconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gjsconfigpref", mGJSTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mGJSTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbGoldTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gjsconfigpref", mGJSTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbQQTitleSetting.xml"))
                            {
                                mQQTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "qqconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qqconfigpref", mQQTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mQQTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbQQTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qqconfigpref", mQQTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbWaiPanTitleSetting.xml"))
                            {

                                mWPTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "wpconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "wpconfigpref", mWPTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mWPTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbWaiPanTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "wpconfigpref", mWPTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbCashTitleSetting.xml"))
                            {

                                mXHTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "xhconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "xhconfigpref", mXHTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mXHTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbCashTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "xhconfigpref", mXHTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbStockAloneTitleSetting.xml"))
                            {

                                mGPTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "gpconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gpconfigpref", mGPTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mGPTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbStockAloneTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gpconfigpref", mGPTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbStockZSTitleSetting.xml"))
                            {

                                mGPZSTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "gpzsconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gpzsconfigpref", mGPZSTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mGPZSTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbStockZSTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "gpzsconfigpref", mGPZSTitleSettingVersion);

                                }
                            }

                            if(fileName.equals("PbQHQiQuanTitleSetting.xml"))
                            {

                                mQHQQTitleSettingVersion = pullParser.getAttributeValue(null,"version");
                                String localVersion = PbPreferenceEngine.getInstance().getString(
                                        "com.galrero.preference.application",
                                        "qhqqconfigpref", "");
                                if(localVersion.isEmpty())
                                {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qhqqconfigpref", mQHQQTitleSettingVersion);

                                }
                                else if(PbSTD.StringToValue(mQHQQTitleSettingVersion) > PbSTD.StringToValue(localVersion))
                                {

                                    PbFileService fileService = new PbFileService(context);
                                    fileService.deleteFile("PbQHQiQuanTitleSetting.dat");
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                                            "qhqqconfigpref", mQHQQTitleSettingVersion);

                                }
                            }


                        }
                        else if(nodeName.equalsIgnoreCase("item"))
                        {
                            // A new item object is started for each item tag; the lists receive it
                            // only at the matching end tag.
                            item = new PbMyTitleSetting();
                            item.name = pullParser.getAttributeValue(null,"name");
                            // The column ID comes from the fieldNO attribute.
                            item.id = pullParser.getAttributeValue(null,"fieldNO");

                            item.sortType = pullParser.getAttributeValue(null,"sortType");

                            item.market = pullParser.getAttributeValue(null,"market");

                            // subID is assigned only when the attribute is present; otherwise the
                            // item keeps its default.
                            String subID=pullParser.getAttributeValue(null,"subID");
                            if(subID != null){
                                item.subID = subID;
                            }

                            // For fixed and checked, any integer other than 0 counts as true.
                            String fixValue = pullParser.getAttributeValue(null,"fixed");
                            int nFixv = PbSTD.StringToInt(fixValue);
                            if(nFixv == 0)
                            {
                                item.isFixed = false;
                            }
                            else
                            {
                                item.isFixed = true;
                            }

                            String checkValue = pullParser.getAttributeValue(null,"checked");
                            int nCheckValue = PbSTD.StringToInt(checkValue);
                            if(nCheckValue == 0)
                            {
                                item.isChecked = false;
                            }
                            else
                            {
                                item.isChecked = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        if(nodeName.equalsIgnoreCase("item"))
                        {
                            if(item != null)
                            {
                                if(fileName.equals("PbQHTitleSetting.xml"))
                                {
                                    if(qhTitleSettingArrayDzAll == null)
                                    {
                                        qhTitleSettingArrayDzAll =  new ArrayList<PbMyTitleSetting>();
                                    }
                                    // The same object goes into both lists, so a change to an item
                                    // through one list is visible through the other.
                                    qhTitleSettingArrayDzAll.add(item);

                                    if(qhTitleSettingArray == null)
                                    {
                                        qhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    qhTitleSettingArray.add(item);
                                    item = null;
                                }
                                if(fileName.equals("PbSelfTitleSetting.xml"))
                                {
                                    if(selfTitleSettingArrayDzAll == null)
                                    {
                                        selfTitleSettingArrayDzAll =  new ArrayList<PbMyTitleSetting>();
                                    }
                                    selfTitleSettingArrayDzAll.add(item);
                                    if(selfTitleSettingList == null)
                                    {
                                        selfTitleSettingList = new ArrayList<PbMyTitleSetting>();
                                    }
                                    selfTitleSettingList.add(item);

                                    item = null;
                                }

                                if(fileName.equals("PbGoldTitleSetting.xml"))
                                {

                                    if(gjsTitleSettingArrayDzAll == null)
                                    {
                                        gjsTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gjsTitleSettingArrayDzAll.add(item);
                                    if(gjsTitleSettingArray == null)
                                    {
                                        gjsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gjsTitleSettingArray.add(item);

                                    item = null;
                                }
                                if(fileName.equals("PbQQTitleSetting.xml"))
                                {
                                    if(qqTitleSettingArrayDzAll == null)
                                    {
                                        qqTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    qqTitleSettingArrayDzAll.add(item);
                                    if(qqTitleSettingArray == null)
                                    {
                                        qqTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    qqTitleSettingArray.add(item);

                                    item = null;
                                }
                                if(fileName.equals("PbWaiPanTitleSetting.xml"))
                                {
                                    if(wpTitleSettingArrayDzAll == null)
                                    {
                                        wpTitleSettingArrayDzAll =  new ArrayList<PbMyTitleSetting>();
                                    }
                                    wpTitleSettingArrayDzAll.add(item);
                                    if(wpTitleSettingArray == null)
                                    {
                                        wpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    wpTitleSettingArray.add(item);

                                    item = null;
                                }
                                if(fileName.equals("PbCashTitleSetting.xml"))
                                {

                                    if(xhTitleSettingArrayDzAll == null)
                                    {
                                        xhTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    xhTitleSettingArrayDzAll.add(item);
                                    if(xhTitleSettingArray == null)
                                    {
                                        xhTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    xhTitleSettingArray.add(item);

                                    item = null;
                                }


                                // Pankou items go to a single list with no Dz counterpart.
                                if(fileName.equals("PbCashPankouSetting.xml"))
                                {

                                    if(xhPankouTitleSettingArray == null)
                                    {
                                        xhPankouTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    xhPankouTitleSettingArray.add(item);

                                    item = null;
                                }



                                if(fileName.equals("PbStockAloneTitleSetting.xml"))
                                {
                                    if(gpTitleSettingArrayDzAll == null)
                                    {
                                        gpTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gpTitleSettingArrayDzAll.add(item);
                                    if(gpTitleSettingArray == null)
                                    {
                                        gpTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gpTitleSettingArray.add(item);

                                    item = null;
                                }

                                if(fileName.equals("PbStockZSTitleSetting.xml"))
                                {
                                    if(gpzsTitleSettingArrayDzAll == null)
                                    {
                                        gpzsTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gpzsTitleSettingArrayDzAll.add(item);
                                    if(gpzsTitleSettingArray == null)
                                    {
                                        gpzsTitleSettingArray = new ArrayList<PbMyTitleSetting>();
                                    }
                                    gpzsTitleSettingArray.add(item);

                                    item = null;
                                }

                                if(fileName.equals("PbQHQiQuanTitleSetting.xml"))
                                {

                                    if(qhqqTitleSettingArrayDzAll == null)
                                    {
                                        qhqqTitleSettingArrayDzAll = new ArrayList<PbMyTitleSetting>();
                                    }
                                    qhqqTitleSettingArrayDzAll.add(item);
                                    if(qhqqTitleSettingList == null)
                                    {
                                        qhqqTitleSettingList = new ArrayList<PbMyTitleSetting>();
                                    }
                                    qhqqTitleSettingList.add(item);

                                    item = null;
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }

                eventType = pullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the login-type list once from PbMain.cfg. Each '|' field of hq.support becomes an
     * entry, marked tradable when it also appears in trade.support. Types '0' and '6' get their
     * market list from the hq key named after the type. With mainCfgIni null, the list is cached
     * empty for good.
     */
    public ArrayList<PbLogintMarkets> getSupportLoginType()
    {
        if(supportLoginTypes == null)
        {
            supportLoginTypes = new ArrayList<PbLogintMarkets>();

            String hqSupport = "";
            ArrayList<String> jySupport = new ArrayList<String>();
            if (mainCfgIni != null) {
                hqSupport = mainCfgIni.ReadString("hq", "support", "");
                String jySupportStr = mainCfgIni.ReadString("trade", "support", "");
                // Trade types are collected first, up to 100 fields, so each hq type can be
                // checked against them.
                for (int kIdx = 0; kIdx < 100; kIdx++) {
                    String strInfo= PbSTD.GetValue(jySupportStr, kIdx + 1, '|');
                    if (strInfo.isEmpty()) {
                        break;
                    }
                    jySupport.add(strInfo);
                }
            }

            for(int index =0; index< 100;index++)
            {
                String loginType = PbSTD.GetValue(hqSupport, index + 1, '|');
                if (loginType.isEmpty()) {
                    break;
                }

                PbLogintMarkets marketInfo = new PbLogintMarkets();
                marketInfo.mType=loginType;

                for (int j = 0; j < jySupport.size(); j++)
                {
                    if (jySupport.get(j).equalsIgnoreCase(marketInfo.mType))
                    {
                        marketInfo.mTradeSupport=true;
                        break;
                    }
                }

                if (marketInfo.mType.equalsIgnoreCase("0") ||
                        marketInfo.mType.equalsIgnoreCase("6")) {
                    // 通过MainCfg读取支持证券类型列表
                    String curItemSupportValue = mainCfgIni.ReadString("hq",
                            marketInfo.mType, "");
                    // At most 100 markets per type are read, stopping at the first empty field.
                    for (int tIndex = 0; tIndex < 100; tIndex++) {// 100为配置文件中支持的数目，最大值无法超过此值
                        String subValue = PbSTD.GetValue(curItemSupportValue,
                                tIndex + 1, '|');
                        if (subValue.isEmpty()) {
                            break;
                        }
                        marketInfo.mMarkets.add(subValue);
                    }
                }

                // Type '0' is expanded using the trade list. Each '5' adds a separate tradable '5'
                // entry and each '0' adds this entry; if neither added it, it is appended anyway.
                // Example: hq '0|8' with trade '0|5' gives entries 0 (tradable), 5 (tradable) and
                // 8 (not tradable), in that order.
                if (marketInfo.mType.equalsIgnoreCase("0")) {
                    for (int j = 0; j < jySupport.size(); j++)
                    {
                        String jySupportType = jySupport.get(j);
                        if (jySupportType
                                .equalsIgnoreCase("5"))
                        {
                            PbLogintMarkets xhMarketInfo = new PbLogintMarkets();
                            xhMarketInfo.mTradeSupport=true;
                            xhMarketInfo.mType = "5";
                            supportLoginTypes
                                    .add(xhMarketInfo);
                        }
                        else if (jySupportType
                                .equalsIgnoreCase("0")) {
                            supportLoginTypes.add(marketInfo);
                        }
                    }

                    boolean isExit = false;
                    for (int index2 = 0; index2 < supportLoginTypes.size(); index2++)
                    {
                        if (supportLoginTypes.get(index2)
                                .mType.equalsIgnoreCase("0")) {
                            isExit = true;
                        }
                    }

                    if (!isExit)
                    {
                        supportLoginTypes.add(marketInfo);
                    }
                }
                else
                {
                    supportLoginTypes.add(marketInfo);
                }
            }

        }

        return supportLoginTypes;
    }


    /**
     * Reads supportLoginTypes directly, so getSupportLoginType must have built it first. Copies
     * the markets of the first type '6' entry once; without such an entry the cached list stays
     * empty.
     */
    public ArrayList<String> getQQHQMarketFromMainCfg()
    {
        if(qqhqMarketsFromMainCfg == null)
        {
            qqhqMarketsFromMainCfg = new ArrayList<String>();
            for(int index = 0; index<supportLoginTypes.size();index++)
            {
                PbLogintMarkets marketInfo = supportLoginTypes.get(index);
                if(marketInfo.mType.equalsIgnoreCase("6"))
                {
                    qqhqMarketsFromMainCfg.addAll(marketInfo.mMarkets);
                    break;
                }
            }
        }

        return qqhqMarketsFromMainCfg;
    }

    /**
     * Same as the type '6' getter, for the first type '0' entry.
     */
    public ArrayList<String> getGPHQMarketFromMainCfg()
    {
        if(gpHqMarketsFromMainCfg == null)
        {
            gpHqMarketsFromMainCfg = new ArrayList<String>();
            for(int index = 0; index<supportLoginTypes.size();index++)
            {
                PbLogintMarkets marketInfo = supportLoginTypes.get(index);
                if(marketInfo.mType.equalsIgnoreCase("0"))
                {
                    gpHqMarketsFromMainCfg.addAll(marketInfo.mMarkets);
                    break;
                }
            }
        }

        return gpHqMarketsFromMainCfg;
    }

    /**
     * Flattens the menus of every WaiPan market into one rule list, skipping rules already present
     * according to the rule class's equals. Each rule's market ID is recorded once, in first-seen
     * order. Both lists are cleared first, so a rebuild replaces them.
     */
    private void buildWPMarketRules()
    {
        if(wpMarketSet == null)
        {
            wpMarketSet = new ArrayList<String>();
        }
        wpMarketSet.clear();
        if(wpMarketRules == null)
        {
            wpMarketRules = new ArrayList<PbCUserMarketMenuRule>();
        }
        wpMarketRules.clear();
        if(wpUserMarkets!=null){
            for(PbCUserMarket market:wpUserMarkets){
                ArrayList<PbCUserMarketMenu> menuList = market.mMenuList;
                for(PbCUserMarketMenu menu:menuList){

                    ArrayList<PbCUserMarketMenuRule> menuRules = menu.mRules;
                    for(PbCUserMarketMenuRule rule:menuRules){
                        if(!wpMarketRules.contains(rule)){
                            wpMarketRules.add(rule);
                        }
                        if(!wpMarketSet.contains(rule.mMarketID)){
                            wpMarketSet.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flattening for the cash markets, filling xhMarketRules and mXHMarketList.
     */
    private void buildXHMarketRules()
    {
        if(mXHMarketList == null)
        {
            mXHMarketList = new ArrayList<String>();
        }
        mXHMarketList.clear();
        if(xhMarketRules == null)
        {
            xhMarketRules = new ArrayList<PbCUserMarketMenuRule>();
        }
        xhMarketRules.clear();
        if(xhUserMarkets!=null){
            for(PbCUserMarket market:xhUserMarkets){
                ArrayList<PbCUserMarketMenu> menuList = market.mMenuList;
                for(PbCUserMarketMenu menu:menuList){
                    ArrayList<PbCUserMarketMenuRule> menuRules = menu.mRules;
                    for(PbCUserMarketMenuRule rule:menuRules){
                        if(!xhMarketRules.contains(rule)){
                            xhMarketRules.add(rule);
                        }
                        if(!mXHMarketList.contains(rule.mMarketID)){
                            mXHMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flattening for PbQiHuoMarket.xml. It also keeps every menu, without deduplication, in
     * qhMarketMenus.
     */
    private void buildQHMarketRules()
    {
        if(mQHMarketList == null)
        {
            mQHMarketList = new ArrayList<String>();
        }
        mQHMarketList.clear();
        if(qhMarketMenuRules == null)
        {
            qhMarketMenuRules = new ArrayList<PbCUserMarketMenuRule>();
        }
        qhMarketMenuRules.clear();
        if(qhMarketMenus == null)
        {
            qhMarketMenus = new ArrayList<PbCUserMarketMenu>();
        }
        qhMarketMenus.clear();
        if(mQHCUserMarketList!=null){
            for(PbCUserMarket market:mQHCUserMarketList){
                ArrayList<PbCUserMarketMenu> menuList = market.mMenuList;
                for(PbCUserMarketMenu menu:menuList){
                    qhMarketMenus.add(menu);
                    ArrayList<PbCUserMarketMenuRule> menuRules = menu.mRules;
                    for(PbCUserMarketMenuRule rule:menuRules){
                        if(!qhMarketMenuRules.contains(rule)){
                            qhMarketMenuRules.add(rule);
                        }
                        if(!mQHMarketList.contains(rule.mMarketID)){
                            mQHMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flattening for the stock markets. Like the QH build, it also keeps every menu in
     * gpMarketMenus.
     */
    private void buildGPMarketRules()
    {
        if(mGPMarketList == null)
        {
            mGPMarketList = new ArrayList<String>();
        }
        mGPMarketList.clear();
        if(gpMarketRules == null)
        {
            gpMarketRules = new ArrayList<PbCUserMarketMenuRule>();
        }
        gpMarketRules.clear();
        if(gpMarketMenus == null)
        {
            gpMarketMenus = new ArrayList<PbCUserMarketMenu>();
        }
        gpMarketMenus.clear();
        if(gpUserMarkets!=null){
            for(PbCUserMarket market:gpUserMarkets){
                ArrayList<PbCUserMarketMenu> menuList = market.mMenuList;
                for(PbCUserMarketMenu menu:menuList){
                    gpMarketMenus.add(menu);
                    ArrayList<PbCUserMarketMenuRule> menuRules = menu.mRules;
                    for(PbCUserMarketMenuRule rule:menuRules){
                        if(!gpMarketRules.contains(rule)){
                            gpMarketRules.add(rule);
                        }
                        if(!mGPMarketList.contains(rule.mMarketID)){
                            mGPMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flattening for the gold markets, filling gjsMarketRules and mGJSMarketList.
     */
    private void buildGJSMarketRules()
    {
        if(mGJSMarketList == null)
        {
            mGJSMarketList = new ArrayList<String>();
        }
        mGJSMarketList.clear();
        if(gjsMarketRules == null)
        {
            gjsMarketRules = new ArrayList<PbCUserMarketMenuRule>();
        }
        gjsMarketRules.clear();
        if(gjsUserMarkets!=null){
            for(PbCUserMarket market:gjsUserMarkets){
                ArrayList<PbCUserMarketMenu> menuList = market.mMenuList;
                for(PbCUserMarketMenu menu:menuList){
                    ArrayList<PbCUserMarketMenuRule> menuRules = menu.mRules;
                    for(PbCUserMarketMenuRule rule:menuRules){
                        if(!gjsMarketRules.contains(rule)){
                            gjsMarketRules.add(rule);
                        }
                        if(!mGJSMarketList.contains(rule.mMarketID)){
                            mGJSMarketList.add(rule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses hq.qhqiquanMarket from PbMain.cfg once. Fields are '|' separated, and reading stops
     * at an empty field or a '0'. Example: '50|51|0|52' gives ['50', '51']. If mainCfgIni is null
     * on the first call, the list stays empty for good.
     */
    public ArrayList<String> getQHQQHQMarketFromMainCfg()
    {
        if(mQHQQHMarketList == null)
        {
            mQHQQHMarketList = new ArrayList<String>();

            String qhqqHqMarketStr = "";

            if (mainCfgIni != null)
            {
                qhqqHqMarketStr = mainCfgIni.ReadString("hq",
                        "qhqiquanMarket", "");
            }

            if(qhqqHqMarketStr != null && !qhqqHqMarketStr.isEmpty())
            {
                for(int index =0; index<100;index++)
                {
                    String marketId = PbSTD.GetValue(
                            qhqqHqMarketStr, (index + 1), '|');
                    if (marketId.isEmpty()
                            || marketId.equals("0")) {
                        break;
                    }

                    mQHQQHMarketList.add(marketId);
                }
            }
        }

        return mQHQQHMarketList;
    }

    public ArrayList<String> getXHMarketSet()
    {
        return mXHMarketList;
    }

    public ArrayList<String> getWPMarketSet()
    {
        return wpMarketSet;
    }

    public ArrayList<String> getQHMarketSet()
    {
        return mQHMarketList;
    }

    public ArrayList<String> getGJSMarketSet()
    {
        return mGJSMarketList;
    }

    public ArrayList<PbCUserMarketMenuRule> getGJSMarketMenuRuleList() {
        return gjsMarketRules;
    }

    public ArrayList<PbCUserMarketMenuRule> getQHMarketMenuRuleList() {
        return qhMarketMenuRules;
    }

    public ArrayList<PbCUserMarketMenu> getQHMarketMenuList() {
        return qhMarketMenus;
    }

    public ArrayList<PbCodeInfo> getGZZhiSZArray() {
        return mGNZhiSZArray;
    }

    public ArrayList<PbCodeInfo> getGNZhiShengZArray() {
        return mGNZhiShengZArray;
    }

    public ArrayList<PbCodeInfo> getGNZhiGZQHArray() {
        return mGNZhiGZQHArray;
    }

    public ArrayList<PbCodeInfo> getGuZhiQQArray() {
        return mGuZhiQQArray;
    }

    public ArrayList<Short> getZLHYMarketList()
    {
        return mZLHYMarketArray;
    }
    public ArrayList<String> getZLHYCodeList()
    {
        return mZLHYCodeArray;
    }

    /**
     * Joins CONF_PATH and filename with '/' and no normalisation, so a filename starting with a
     * slash produces a double slash.
     */
    public String getPbresConfPathWithFileName(final String filename)
    {
        String path = CONF_PATH+"/"+filename;
        return path;
    }

    /**
     * Opens PbMain.cfg and reads the institution account, password and jgid plus the upgrade
     * channel. loadTradeSupportGPQQ runs after mainCfgIni is set, and through getSupportLoginType
     * it fixes the login-type list from this file.
     */
    private void loadMainConfig() {
        mainCfgIni = new PbIniFile(context, "PbMain.cfg");

        jgAccount = mainCfgIni.ReadString("hq", "param1", "");

        jgPwd = mainCfgIni.ReadString("hq", "param2", "");

        jgId = mainCfgIni.ReadString("hq", "jgid", "");

        this.upgradeChannel = mainCfgIni.ReadString("upgrade", "channel", "");

        loadTradeSupportGPQQ();

        // Navigators come from a separate JSON asset, not from PbMain.cfg.
        loadNavigators();

        loadGestureSupport();
    }

    /**
     * Both readers share one cached handle to PbThirdSDKConfig.cfg.
     */
    private void loadAppConfigs() {
        PbIniFile cfgIni = getThirdSdkConfigIni();

        loadAppInfo(cfgIni);
        loadBaiduConfig(cfgIni);
    }

    /**
     * Reads the app's display strings. appLoadArr is split on '|' and stored only when non-empty.
     * Example: 'a.png|b.png' yields two names, which makes isStartupImgExist true.
     */
    private void loadAppInfo(PbIniFile file) {
        appInfo.appCompanyName = file.ReadString("appinfo", "appCompanyName", "");
        appInfo.appHomeTitle = file.ReadString("appinfo", "appHomeTitle","");
        appInfo.appReleaseDate = file.ReadString("appinfo", "appReleaseDate","");
        appInfo.appCopyRight = file.ReadString("appinfo", "appCopyRight","");
        appInfo.helpViewUrl = file.ReadString("appinfo", "myHelpViewURL","");
        String str = file.ReadString("appinfo", "appLoadArr","");
        if(!TextUtils.isEmpty(str)){
           String[] list = str.split("\\|") ;
            if(list!=null){
                appInfo.setAppLoadArr(list);
            }
        }
    }

    public PbAppInfo getPbAppInfo(){
        return appInfo ;
    }

    /**
     * Needs at least two startup names; one name or none gives false.
     */
    public boolean isStartupImgExist(){
        if(appInfo.appLoadArr==null||appInfo.appLoadArr.length<=1) return false ;
        return true ;
    }

    /**
     *
     * @param key 字段名称字符串的键值
     * @return 字符串中相应的值
     */
    public String getValueFromAndroidCommCfg(String key){
        // Reads section app of PbCommConfig.ini. If no handle exists yet, it opens the file by
        // bare name through setFilePath. If another getter opened it first, that handle and its
        // CONF_PATH-based path are reused. A null read becomes an empty string.
        if(commConfigIni == null){
            commConfigIni = new PbIniFile();
            commConfigIni.setFilePath(context,"PbCommConfig.ini");
        }
        String value = commConfigIni.ReadString("app" ,key, "") ;
        return value==null?"":value ;
    }

    /**
     * Copies the asset 1000.ini into PbFileService storage when no such file exists there. Returns
     * false only when the copy throws; an existing file returns true without its contents being
     * checked.
     */
    private boolean ensureZLHYFile() {
        PbFileService fileService = new PbFileService(context);

        int fileSize = fileService.getFileSize("1000.ini");
        if (fileSize < 0) {
            String path = "1000.ini";
            try {
                InputStream is = context.getAssets().open(path);

                fileService.copyFile(is, path);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
    
    /**
     * Refills the parallel market and code lists from keys '1' to '100'. Each key is looked up in
     * section 国内期货主力 first and then in 主力合约, and its value is 'market,code'. Reading stops at the
     * first key with fewer than two fields. Example: '3,xy01' adds market 3 and code 'xy01'.
     */
    private void loadZLHYCodes(boolean bFile) {
        PbIniFile configInifile;

        if (bFile) {
            configInifile = new PbIniFile();
            configInifile.setFilePath(context, "1000.ini");
        }
        else {
            configInifile = new PbIniFile(context, "1000.ini");
        }

        // Both lists are emptied before reading, so a second load replaces the first rather than
        // adding to it.
        if (mZLHYMarketArray == null) {
            mZLHYMarketArray = new ArrayList<Short>();
        } else {
            mZLHYMarketArray.clear();
        }

        if (mZLHYCodeArray == null) {
            mZLHYCodeArray = new ArrayList<String>();
        } else {
            mZLHYCodeArray.clear();
        }

        for (int index = 0; index < 100; index++) {
            String info = configInifile.ReadString("国内期货主力", String.valueOf(index + 1), "");
            if (info == null || info.isEmpty()) {
                info = configInifile.ReadString("主力合约",String.valueOf(index + 1), "");
            }
            String[] infoArray = info.split(",");
            if (infoArray.length < 2) {
                break;
            }
            String strMarket = infoArray[0];
            String strCode = infoArray[1];

            // A market that is not a valid short makes Short.valueOf throw out of this method,
            // with nothing here to catch it.
            mZLHYMarketArray.add(Short.valueOf(strMarket));
            mZLHYCodeArray.add(strCode);
        }

    }

    /** 对象，缓存板块与个股 */
    public HashMap<String, ArrayList<PbCodeInfo>> mPbCodeStockMap;

    /**
     * Returns the member stocks of a block, reading '<code>.ini' on the first request and caching
     * the list by code, even when it is empty. A code containing 'ZS' anywhere has its first two
     * characters dropped. Entries are keys '1', '2', ... holding 'market,code'. Example: 'ZS881'
     * becomes '881', and ' 1 , 600000 ' gives market 1 and code 600000 after trimming.
     */
    public ArrayList<PbCodeInfo> getZQBKStocks(final String strBlockCode) {
        String strCode = strBlockCode;

        if( strBlockCode.contains("ZS") )
            strCode = strBlockCode.substring(2) ;

        ArrayList<PbCodeInfo> blockStockList = mPbCodeStockMap.get(strCode);

        if (blockStockList != null) {
            return blockStockList;
        }
        else {
            PbIniFile configInifile = new PbIniFile();
            configInifile.setFilePath(context, strCode + ".ini");
            blockStockList = new ArrayList<PbCodeInfo>();
            int index = 0;

            while (true) {
                String info = configInifile.ReadString(String.valueOf(index + 1), "");
                String[] infoArray = info.split(",");
                // Reading stops at the first key whose value has fewer than two comma fields,
                // which includes a missing key.
                if (infoArray.length < 2) {
                    break;
                }
                String strMarket = infoArray[0].trim();
                String memberCode = infoArray[1].trim();

                PbCodeInfo item = new PbCodeInfo();
                // StringToValue's result is narrowed through int to short, so values outside the
                // short range wrap.
                item.MarketID = (short)(int)PbSTD.StringToValue(strMarket);
                item.ContractID = memberCode;

                blockStockList.add(item);
                index++;
            }
            mPbCodeStockMap.put(strCode, blockStockList);
        }

        return blockStockList;
    }


    /**
     * Parses a market XML: pbmarkets carries the version, each pbmarket starts a PbCUserMarket,
     * image gives icon names, MenuName starts a menu with a fresh rule list, and Rule elements
     * fill that list. The end tags of Rules, MenuName and pbmarket attach the rules, the menu
     * (once) and the market. Returns null when no Context is set; on a parse exception it returns
     * whatever was built so far, possibly null.
     */
    private ArrayList<PbCUserMarket> loadUserMarkets(final String fileName, boolean isQHFile) {
        ArrayList<PbCUserMarket> test = null;
        InputStream inputStream;

        try
        {
            if(this.context == null)
            {
                return test;
            }
            String titleFilePath = getContext().getFilesDir().getAbsolutePath()+"/";
            String path = getPbresConfPathWithFileName(fileName);
            titleFilePath += path;
            File file = new File(titleFilePath);
            inputStream = new FileInputStream(file);

        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        }

        XmlPullParser pullParser = Xml.newPullParser();
        try
        {
            pullParser.setInput(inputStream, "UTF-8");
            int eventType = pullParser.getEventType();
            PbCUserMarket market = null;
            PbCUserMarketMenu menu = null;
            ArrayList<PbCUserMarketMenuRule> rules = null;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = pullParser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        if(test == null)
                        {
                            test = new ArrayList<PbCUserMarket>();
                        }
                        // Clearing at the document start makes the returned list hold only this
                        // document's markets.
                        test.clear();
                        break;
                    case XmlPullParser.START_TAG:
                        {
                            if (nodeName.equalsIgnoreCase("pbmarkets")) {
                                if (isQHFile) {
                                    // When isQHFile is true the version goes to
                                    // mPBQHMarketVersion; otherwise only the WaiPan and Cash files
                                    // record a version.
                                    mPBQHMarketVersion = pullParser.getAttributeValue(null, "version");
                                } else {
                                    if (fileName.equalsIgnoreCase("PbWaiPanMarket.xml")) {
                                        mPBWPMarketVersion = pullParser.getAttributeValue(null, "version");
                                    } else if (fileName.equalsIgnoreCase("PbCashMarket.xml")) {
                                        mPBXHMarketVersion = pullParser.getAttributeValue(null, "version");
                                    }
                                }

                            } else if (nodeName.equalsIgnoreCase("pbmarket")) {

                                String name = pullParser.getAttributeValue(null, "name");
                                String id = pullParser.getAttributeValue(null, "id");
                                String id1 = pullParser.getAttributeValue(null, "id1");
                                String id2 = pullParser.getAttributeValue(null, "id2");
                                String id3 = pullParser.getAttributeValue(null, "id3");
                                String cd = pullParser.getAttributeValue(null, "cd");
                                // Child elements are accepted only after a pbmarket has opened,
                                // because they are routed through the market != null branch.
                                market = new PbCUserMarket(name, id, id1, id2, id3, cd,new ArrayList<PbCUserMarketMenu>());

                            } else if (market != null) {
                                if (nodeName.equalsIgnoreCase("image")) {
                                    market.NormalIcon = pullParser.getAttributeValue(null, "normal");
                                    // Drops the last four characters when the name is longer than
                                    // four, stripping an extension such as '.png': 'icon.png'
                                    // becomes 'icon'.
                                    if(market.NormalIcon.length()>4){
                                        market.NormalIcon = market.NormalIcon.substring(0, market.NormalIcon.length() - 4);//去掉后缀
                                    }

                                    market.PressIcon = pullParser.getAttributeValue(null, "focus");
                                    if(market.PressIcon.length()>4){
                                        market.PressIcon = market.PressIcon.substring(0, market.PressIcon.length() - 4);//去掉后缀
                                    }

                                } else if (nodeName.equalsIgnoreCase("MenuName")) {
                                    String name = pullParser.getAttributeValue(null, "title");
                                    String code = pullParser.getAttributeValue(null, "zsGroupCode");
                                    menu = new PbCUserMarketMenu(name, code, null);
                                    // Each MenuName gets a new rule list, so rules never carry
                                    // over between menus.
                                    rules = new ArrayList<PbCUserMarketMenuRule>();

                                } else if (nodeName.equalsIgnoreCase("Rule")) {
                                    String category = pullParser.getAttributeValue(null, "Category");
                                    String groupCode = pullParser.getAttributeValue(null, "GroupCode");
                                    String marketID = pullParser.getAttributeValue(null, "MarketID");
                                    String code = pullParser.getAttributeValue(null, "Code");
                                    PbCUserMarketMenuRule rule = new PbCUserMarketMenuRule(category, groupCode, marketID, code);
                                    rules.add(rule);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Rules must be nested inside a MenuName, since their end tag attaches the
                        // list to the current menu.
                        if (pullParser.getName().equalsIgnoreCase("Rules")) {
                            menu.setUserMarketMenuRules(rules);
                        } else if (pullParser.getName().equalsIgnoreCase("MenuName")) {
                            // The contains check stops a menu object from being added to its
                            // market twice.
                            if(!market.getMarketMenuList().contains(menu)){
                                market.getMarketMenuList().add(menu);
                            }
                        } else if (pullParser.getName().equalsIgnoreCase("pbmarket")) {
                            test.add(market);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return test;
    }

    /**
     * Reads sections 证券指数0 to 证券指数9 of PbHQZhiShu.ini. It stops at the first section missing a
     * name, market or code, so numbering must be contiguous from 0.
     */
    private void loadHSZhiShuArray() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        configFileIni.setFilePathAndName(context, path);

        mHSZhiShuArray.clear();
        for (int index = 0; index < 10; index++) {
            String sectionName = String.format("证券指数%d", index);
            String name = configFileIni.ReadString(sectionName, "指数名称", "");
            String market = configFileIni.ReadString(sectionName, "market","");
            String code = configFileIni.ReadString(sectionName, "code","");
            if (name.isEmpty()
                    || market.isEmpty() || code.isEmpty()) {
                break;
            }

            PbCodeInfo item = new PbCodeInfo();

            item.MarketID = (short)PbSTD.StringToInt(market);
            item.ContractID = code;
            item.ContractName = name;

            mHSZhiShuArray.add(item);
        }

    }

    private void loadHSExpandableLV() {
        PbIniFile configIni = new PbIniFile(context, "PbHQConfig.ini");

        mHSExpandableLVArray.clear();

        String sectionName = "stocksort";
        String sortmenu = configIni.ReadString(sectionName, "sortmenu", "");
        if (sortmenu.isEmpty()) {
            return;
        }
        PbCodeInfo item = new PbCodeInfo();
        item.ContractName = sortmenu;
        mHSExpandableLVArray.add(item);
    }

    /**
     * Same scheme as loadHSZhiShuArray, with sections 上证指数0 to 上证指数9.
     */
    private void loadGNZhiSZArray() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        configFileIni.setFilePathAndName(context, path);

        mGNZhiSZArray.clear();
        for (int index = 0; index < 10; index++) {
            String sectionName = String.format("上证指数%d", index);
            String name = configFileIni.ReadString(sectionName, "指数名称", "");
            String market = configFileIni.ReadString(sectionName, "market","");
            String code = configFileIni.ReadString(sectionName, "code","");
            if (name.isEmpty()
                    || market.isEmpty() || code.isEmpty()) {
                break;
            }

            PbCodeInfo item = new PbCodeInfo();

            item.MarketID = (short)PbSTD.StringToInt(market);
            item.ContractID = code;
            item.ContractName = name;

            mGNZhiSZArray.add(item);
        }
    }

    /**
     * Same scheme, with sections 深证指数0 to 深证指数9.
     */
    private void loadGNZhiShengZArray() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        configFileIni.setFilePathAndName(context, path);

        mGNZhiShengZArray.clear();
        for (int index = 0; index < 10; index++) {
            String sectionName = String.format("深证指数%d", index);
            String name = configFileIni.ReadString(sectionName, "指数名称", "");
            String market = configFileIni.ReadString(sectionName, "market","");
            String code = configFileIni.ReadString(sectionName, "code","");
            if (name.isEmpty()
                    || market.isEmpty() || code.isEmpty()) {
                break;
            }

            PbCodeInfo item = new PbCodeInfo();

            item.MarketID = (short)PbSTD.StringToInt(market);
            item.ContractID = code;
            item.ContractName = name;

            mGNZhiShengZArray.add(item);
        }
    }

    /**
     * Same scheme, with sections 股指期货0 to 股指期货9.
     */
    private void loadGNZhiGZQHArray() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        configFileIni.setFilePathAndName(context, path);

        mGNZhiGZQHArray.clear();
        for (int index = 0; index < 10; index++) {
            String sectionName = String.format("股指期货%d", index);
            String name = configFileIni.ReadString(sectionName, "指数名称", "");
            String market = configFileIni.ReadString(sectionName, "market","");
            String code = configFileIni.ReadString(sectionName, "code","");
            if (name.isEmpty()
                    || market.isEmpty() || code.isEmpty()) {
                break;
            }

            PbCodeInfo item = new PbCodeInfo();

            item.MarketID = (short)PbSTD.StringToInt(market);
            item.ContractID = code;
            item.ContractName = name;

            mGNZhiGZQHArray.add(item);
        }
    }

    /**
     * Same scheme, with sections 全球指数0 to 全球指数9.
     */
    private void loadGuZhiQQArray() {
        PbIniFile configFileIni = new PbIniFile();

        String path = getPbresConfPathWithFileName("PbHQZhiShu.ini");
        configFileIni.setFilePathAndName(context, path);

        mGuZhiQQArray.clear();
        for (int index = 0; index < 10; index++) {
            String sectionName = String.format("全球指数%d", index);
            String name = configFileIni.ReadString(sectionName, "指数名称", "");
            String market = configFileIni.ReadString(sectionName, "market","");
            String code = configFileIni.ReadString(sectionName, "code","");

            if (name.isEmpty()
                    || market.isEmpty() || code.isEmpty()) {
                break;
            }

            PbCodeInfo item = new PbCodeInfo();

            item.MarketID = (short)PbSTD.StringToInt(market);
            item.ContractID = code;
            item.ContractName = name;

            mGuZhiQQArray.add(item);
        }
    }

    /**
     * Returns without touching any field when appkey is empty, so the channel, interval and
     * logSentWifiOnly keep their defaults. Otherwise missing keys fall back to built-in defaults.
     */
    private void loadBaiduConfig(PbIniFile file) {
        String keyValue = file.ReadString("baidu", "appkey", "");
        if (TextUtils.isEmpty(keyValue)) {
            return;
        }
        String channel = file.ReadString("baidu", "channel", "poboDefault");
        String wifiOnly = file.ReadString("baidu", "logSendWifiOnly", "YES");
        String intervalStr = file.ReadString("baidu", "sessionResumeInterval", "30");

        this.baiduSdkAppKey = keyValue;
        this.baiduMobAdChannel = channel;

        if (wifiOnly.equalsIgnoreCase("YES")) {
            this.logSentWifiOnly = false;
        } else {
            this.logSentWifiOnly = true;
        }
        // A non-integer interval falls back to 30.
        try {
            this.sessionResumeInterval = Integer.parseInt(intervalStr);
        } catch (NumberFormatException e) {
            this.sessionResumeInterval = 30;
            e.printStackTrace();
        }
    }
    
    /**
     * Builds navigators from the JSON asset PbAppNavConfig.cfg. Its navigators array holds objects
     * with defaultItem and an items array of pageId, jump, normalimage, focusimage and classname.
     * Each navigator's level is its position in the JSON array, and a navigator without items is
     * dropped, so levels can have gaps. Any malformed part stops loading but keeps navigators
     * already added.
     */
    private void loadNavigators() {
        mNavigatorList = new ArrayList<PbMainNavigator>();
        String titleFilePathStr = PbFileService.getFromAssets(this.context,
                "PbAppNavConfig.cfg");
        if (titleFilePathStr == null) {
            return;
        }

        if (titleFilePathStr.isEmpty()) {
            return;
        }
        
        try {
            JSONObject jsonResult = (JSONObject) JSONValue
                    .parse(titleFilePathStr);

            if (jsonResult == null) {
                return;
            }

            jsonResult.getAsString("navigatorCount");
            JSONArray navigators = (JSONArray) jsonResult.get("navigators");
            for (int index = 0; index < navigators.size(); index++) {
                JSONObject navigatorJson = (JSONObject) navigators.get(index);
                if (navigatorJson == null) {
                    continue;
                }

                PbMainNavigator navigator = new PbMainNavigator();

                // Example: an empty first navigator and a filled second one give a single list
                // entry whose level is 1.
                navigator.mLevel = index;
                if (navigator.mNavigatorArray == null)
                    navigator.mNavigatorArray = new ArrayList<PbMainNavigatorItem>();
                String strDefaultItem = navigatorJson.getAsString("defaultItem");
                navigator.mDefaultItem = PbSTD.StringToInt(strDefaultItem);

                JSONArray items = (JSONArray) navigatorJson.get("items");
                for (int cIndex = 0; cIndex < items.size(); cIndex++) {
                    JSONObject itemJson = (JSONObject) items.get(cIndex);
                    if (itemJson == null) {
                        continue;
                    }
                    PbMainNavigatorItem item = new PbMainNavigatorItem();
                    String pageId = itemJson.getAsString("pageId");
                    String jumpType = itemJson.getAsString("jump");
                    item.mPageId = PbSTD.StringToInt(pageId);
                    item.mJumpType = PbSTD.StringToInt(jumpType);
                    item.mImgNormal = itemJson.getAsString("normalimage");
                    item.mImgSelected = itemJson.getAsString("focusimage");
                    // Items inherit their navigator's level, so a lookup from an item leads back
                    // to the right navigator.
                    item.mLevel = navigator.mLevel;
                    item.mClassName = itemJson.getAsString("classname");
                    navigator.mNavigatorArray.add(item);
                }
                if (navigator.mNavigatorArray.size() > 0) {
                    mNavigatorList.add(navigator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @return the mDealDataArray
     */
    public ArrayList<PbDealRecord> getDealDataArray() {
        return dealDataArray;
    }
    public ArrayList<PbDealRecord> getLandDealDataArray() {
        return landDealDataArray;
    }
    public ArrayList<ArrayList<PbTrendRecord>> getTrendDataArrayFive() {
        return trendDataArrayFive;
    }

    public ArrayList<Integer> getTrendDateFive() {
        return trendDateFive;
    }
    /**
     * @return the TrendDataArray
     */
    public ArrayList<PbTrendRecord> getTrendDataArray() {
        return trendDataArray;
    }
    public ArrayList<PbTrendRecord> getLandTrendDataArray() {
        return landTrendDataArray;
    }
    /**
     * @return the TrendStockDataArray
     */
    public ArrayList<PbTrendRecord> getTrendStockDataArray() {
        return trendStockDataArray;
    }

    /**
     * @return the KLineDataArray
     */
    public ArrayList<PbKLineRecord> getKLineDataArray() {
        return kLineDataArray;
    }
    /**
     * Counts only the portrait K-line list.
     */
    public int getKLineNum() {
        return kLineDataArray.size();
    }

    public void resetKLineDataArray ()
    {
        kLineDataArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineDataArray() {
        return landKLineDataArray;
    }
    public void resetLandKLineDataArray ()
    {
        landKLineDataArray.clear();
    }

    public ArrayList<PbKLineRecord> getKLineWeekArray() {
        return kLineWeekArray;
    }

    public void resetKLineWeekArray ()
    {
        kLineWeekArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
        return landKLineWeekArray;
    }
    public void resetLandKLineWeekArray ()
    {
        landKLineWeekArray.clear();
    }


    public ArrayList<PbKLineRecord> getKLineMonthArray() {
        return kLineMonthArray;
    }

    public void resetKLineMonthArray ()
    {
        kLineMonthArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
        return landKLineMonthArray;
    }
    public void resetLandKLineMonthArray ()
    {
        landKLineMonthArray.clear();
    }


    public ArrayList<PbKLineRecord> getKLineMinArray() {
        return kLineMinArray;
    }
    public void resetKLineMinArray ()
    {
        kLineMinArray.clear();
    }
    public ArrayList<PbKLineRecord> getLandKLineMinArray() {
        return landKLineMinArray;
    }
    public void resetLandKLineMinArray ()
    {
        landKLineMinArray.clear();
    }

    /**
     * Delegates to PbJYDataManager's current trade data, which must exist; the getter below has
     * the same requirement.
     */
    public void setCurrentOption(PbCodeInfo item) {
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        jyData.setCurrentOption(item);
    }

    public PbCodeInfo getCurrentOption() {
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        return jyData.getCurrentOption();
    }

    /**
     * Reference cached by getSearchCodeArray on its first call.
     */
    private ArrayList<PbStockSearchDataItem> searchCodeArray;

    public ArrayList<PbStockSearchDataItem> getSearchCodeArray() throws InterruptedException {
        // Caches the first list reference from PbSearchManager, and later calls return that same
        // reference.
        if (searchCodeArray == null) {
            searchCodeArray = PbSearchManager.getInstance().getSearchList();
        }
        return searchCodeArray;
    }

    //根据当前的登录市场获取搜索数据

    /**
     *
     * @param loginType 0: 证券 8:期货 10:现货 9:外盘
     * @return
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(final String loginType)
    {
        // An interrupted wait inside PbSearchManager yields an empty list rather than an
        // exception.
        try {
            return PbSearchManager.getInstance().getSearchCodeArrayByLoginType(loginType);
        } catch (InterruptedException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Per-market cache for getMarketCodeMapRules; only markets that have rules are stored.
     */
    SparseArray<ArrayList<String>> marketCodeMapRules = new SparseArray<ArrayList<String>>();

    /**
     * Per-market rules from section MarketCodeMapRule of PbTradeConfig.ini, comma-separated and
     * capped at 50. Found rules are cached by market. An unconfigured market returns null and is
     * looked up again next time. Example: market 20 mapped to 'A,B' gives ['A', 'B'].
     */
    public ArrayList<String> getMarketCodeMapRules(int nMarketID) {
        ArrayList<String> rules = marketCodeMapRules.get( nMarketID );
        if( rules != null )
            return rules;

        {
            String key = PbSTD.IntToString(nMarketID) ;
            String info = "";
            if( tradeConfigIni == null ) {
                tradeConfigIni = new PbIniFile();
                String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
                tradeConfigIni.setFilePathAndName(context, path);
            }
            info = tradeConfigIni.ReadString("MarketCodeMapRule", key, "");
            if( info != null && !info.isEmpty() )
            {
                rules = new ArrayList<String>();
                for( int i=0;i<50;i++ )
                {
                    String markCode = PbSTD.GetValue(info, (i + 1),',');
                    if( markCode.isEmpty() )
                    {
                        break;
                    }
                    rules.add(markCode);
                }
                marketCodeMapRules.put(nMarketID,rules);
                return rules ;
            }
            else
                return null;
        }
    }

    /**
     * Returns an empty string for a missing or empty key, and never null.
     */
    public String getTradePageUrl( String key )
    {
        if( tradeConfigIni == null ) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        String url = tradeConfigIni.ReadString("trade_url", key, "");
        if( url == null || url.isEmpty() )
            return "" ;
        return url ;
    }

    /***
     * 功能描述：委托价格检查开关，默认true
     * @return false:不弹出警告
     */
    public boolean getWTPriceOutCheck(){
        // Any configured value other than 'true', ignoring case, turns this check off.
        String str = "" ;
        if( tradeConfigIni == null ) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        if( tradeConfigIni != null ) {
            str = tradeConfigIni.ReadString("option", "wtPriceOutCheck", "true");
        }
        if(str.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /***
     * 功能描述：委托手续费检查开关，默认true
     * @return false:不弹出警告
     */
    public boolean getWTTransactionFeeCheck(){
        // Any configured value other than 'true', ignoring case, turns this check off.
        String str = "" ;
        if( tradeConfigIni == null ) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        if( tradeConfigIni != null ) {
            str = tradeConfigIni.ReadString("option", "wtTransactionFeeCheck", "true");
        }
        if(str.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     *
     * @return 委托手续费配置值，默认20
     */
    public int getWTTransactionFee(){
        // Defaults to 20 when the key is missing.
        if( tradeConfigIni == null ) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        if( tradeConfigIni != null ) {
            return tradeConfigIni.ReadInt("option", "wtTransactionFee", 20);
        }else {
            return 20;
        }
    }

    /**
     * Scans the full search list for the first item that PbDataTools treats as a security and
     * whose code matches hqCode ignoring case. That item's quote market and group flag are
     * converted to a trade market. Returns an empty string when nothing matches or the wait is
     * interrupted.
     */
    public String getGPTradeMarketFromHQCode(final String hqCode) {
        try {
            ArrayList<PbStockSearchDataItem> searchCodeArray = PbSearchManager.getInstance().getSearchList();
            if (searchCodeArray != null) {
                if( !searchCodeArray.isEmpty() ) {
                    for (PbStockSearchDataItem item : searchCodeArray) {
                        if (!PbDataTools.isStockZQ(item.market, item.groupFlag))
                            continue;
                        if (item.code.equalsIgnoreCase(hqCode)) {
                            return PbTradeData.GetTradeMarketFromHQMarket(item.market, item.groupFlag);
                        }
                    }
                }
            }
        } catch (InterruptedException e )
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does not open PbTradeConfig.ini itself; until another method has opened it, this returns an
     * empty string.
     */
    public String getQhTradeMarkets( String key )
    {
        String strTradeMarket = "";
        if( tradeConfigIni != null )
            strTradeMarket = tradeConfigIni.ReadString("trademarket", key, "");

        return strTradeMarket;
    }

    /**
     * Opens PbTradeConfig.ini on first use and returns the shared handle used by the other trade
     * getters.
     */
    public PbIniFile getTradeCfgIni()
    {
        if(tradeConfigIni==null) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        return tradeConfigIni;
    }


    /**
     * 现货委托专用标题栏名称
     * @return
     */
    public String getXHOrderKPSegmentTitiles()
    {
        // Empty unless type "10" support made initTitleSettings call initCashTradeConfig; the cash
        // getters below share this requirement.
        String title = "";
        if (cashTradeConfigIni != null) {
            title = cashTradeConfigIni.ReadString("cash_order_KPSegment_titles", "titles", "");
        }
        return title;
    }

    /**
     * 现货委托专用菜单栏模块
     * @return
     */
    public String getXHOrderMenuSegmentTitiles()
    {
        String title = "";
        if (cashTradeConfigIni != null) {
            title = cashTradeConfigIni.ReadString("cash_order_MenuSegment_item", "items", "");
        }
        return title;
    }
    /**
     * Splits GRPATTR_STOCK on '|' into integers. An empty or missing value still yields one
     * element parsed from the empty string, because String.split returns the whole string when
     * there is no separator.
     */
    public ArrayList<Integer> getXHGPRuluesMarkets()
    {
        ArrayList<Integer> marketsArray = new ArrayList<Integer>();
        String markets = null;
        if (cashTradeConfigIni != null) {
            markets = cashTradeConfigIni.ReadString("group_attribute", "GRPATTR_STOCK", "");
        }

        if (markets != null) {
            String[] strArray = markets.split("\\|");
            for (int index = 0; index < strArray.length; index++) {
                marketsArray.add(PbSTD.StringToInt(strArray[index]));
            }
        }

        return marketsArray;
    }

    /**
     * True only when directRead equals '1'; false before initCashTradeConfig has run.
     */
    public boolean isXHTradeDirectReadProfitLoss() {
        if (cashTradeConfigIni != null) {
            String directRead = cashTradeConfigIni.ReadString("cash_ProfitLoss", "directRead", "0");
            if (directRead.equals("1")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each clear requires the family's Dz list to exist. They empty the list in place and do not
     * save.
     */
    public synchronized void clearQHDZMyTitleSettings()
    {
        qhDzTitleSettings.clear();
    }
    public synchronized void clearSELFDZMyTitleSettings()
    {
        selfDzTitleSettings.clear();
    }
    public synchronized void clearWPDZMyTitleSettings()
    {
        wpDzTitleSettings.clear();
    }
    public synchronized void clearQQDZMyTitleSettings()
    {
        qqDzTitleSettings.clear();
    }
    public synchronized void clearGPDZMyTitleSettings()
    {
        gpDzTitleSettings.clear();
    }

    public synchronized void clearXHDZMyTitleSettings()
    {
        xhDzTitleSettings.clear();
    }
    public synchronized void clearGJSDZMyTitleSettings()
    {
        gjsDzTitleSettings.clear();
    }
    public synchronized void clearGPZSDZMyTitleSettings()
    {
        gpzsDzTitleSettings.clear();
    }
    public synchronized void clearQHQQDZMyTitleSettings()
    {
        qhqqDzTitleSettings.clear();
    }

    public synchronized void clearHomeScanLists()
    {
        homeScanArray.clear();
    }

    /**
     * Replaces a family's Dz list with copies of the given items and saves it. Items are copied
     * field by field into new objects, so later changes to the caller's list or items do not leak
     * in. Self copies also carry subID and cash copies carry market.
     */
    public synchronized void updateAllDZMyTitleSettings(final String filename,
                                                        final ArrayList<PbMyTitleSetting> list) {

        if(filename.equals("PbQHTitleSetting.xml"))
        {
            //更新item
            clearQHDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                qhDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbSelfTitleSetting.xml"))
        {
            //更新item
            clearSELFDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.subID=list.get(index).subID;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                selfDzTitleSettings.add(item);
            }
        }

        else if(filename.equals("PbGoldTitleSetting.xml"))
        {
            //更新item
            clearGJSDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                gjsDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbQQTitleSetting.xml"))
        {
            //更新item
            clearQQDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                qqDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbWaiPanTitleSetting.xml"))
        {
            //更新item
            clearWPDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                wpDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbStockAloneTitleSetting.xml"))
        {
            //更新item
            clearGPDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                gpDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbCashTitleSetting.xml"))
        {
            //更新item
            clearXHDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;
                item.market = list.get(index).market;
                xhDzTitleSettings.add(item);
            }
        }

        else if(filename.equals("PbStockZSTitleSetting.xml"))
        {
            //更新item
            clearGPZSDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;
                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                gpzsDzTitleSettings.add(item);
            }
        }
        else if(filename.equals("PbQHQiQuanTitleSetting.xml"))
        {
            //更新item
            clearQHQQDZMyTitleSettings();
            for(int index=0; index<list.size();index++)
            {
                PbMyTitleSetting item = new PbMyTitleSetting();
                item.name = list.get(index).name;
                item.id = list.get(index).id;

                item.isFixed = list.get(index).isFixed;
                item.isChecked = list.get(index).isChecked;
                item.sortType = list.get(index).sortType;

                qhqqDzTitleSettings.add(item);
            }
        }
        else
        {
            // Unrecognised file names, the pankou file among them, return here without saving.
            return;
        }

        startSaveDZMyTitleSettingImmediately(filename);
    }

    /**
     * Returns false when there is no token. Otherwise tokenBeginTime is read as decimal digits
     * laid out as year, month, day, hour, minute and second followed by three ignored digits, and
     * turned into a local Calendar time. The token counts as expired once the current time passes
     * that time plus tokenActiveTime minus the 30-minute margin. Example: a tokenActiveTime of 120
     * expires the token 90 minutes after its begin time.
     */
    public boolean isCloudCertifyTokenExpired() {
        String token = getCloudCertifyToken();
        if (token == null || token.isEmpty()) {
            return false;
        }

        Calendar mSetupTime = Calendar.getInstance();
        // Calendar months are zero-based, hence the -1.
        mSetupTime.set((int)(this.tokenBeginTime / 1000000L / 10000000L),
                 (int)(this.tokenBeginTime / 1000000L / 100000L % 100L) - 1,
                 (int)(this.tokenBeginTime / 1000000000L % 100L),
                 (int)(this.tokenBeginTime / 10000000L % 100L),
                 (int)(this.tokenBeginTime / 100000L % 100L),
                 (int)(this.tokenBeginTime / 1000L % 100L));
        long tokenExpiredTime = mSetupTime.getTimeInMillis() +
                (this.tokenActiveTime - tokenExpireMarginMinutes) * 60L * 1000L;
        if (System.currentTimeMillis() > tokenExpiredTime) {
            return true;
        }

        return false;
    }

    /**
     * Loads the home browse list from PbHomeThreeContracts.json. Returns -1 when the file is
     * missing, unreadable or not a JSON array; otherwise returns 0, replacing homeScanArray only
     * when parsing produced an array.
     */
    public synchronized int Read_Home_Browse_The_Lastly()
    {
        PbLog.d(logTag, "Start readFile");

        PbFileService fileService = new PbFileService(context);

        int fileSize = fileService.getFileSize("PbHomeThreeContracts.json");
        if (fileSize >= 0) {
            byte[] readBytes = new byte[fileSize+1];//解决大文件最后一个字符丢失问题
            if (fileService.readFile("PbHomeThreeContracts.json", readBytes) == -1) {
                return -1;
            }
            String readString = EncodingUtils.getString(readBytes, "UTF-8");
            JSONArray jsonResult;
            try {
                jsonResult = (JSONArray) JSONValue
                        .parse(readString);

                if (jsonResult != null) {
                    homeScanArray = jsonResult;
                }

                return 0;
            } catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Updates memory before writing, so the in-memory list changes even when the write fails;
     * failures are only logged.
     */
    public void Save_Home_Browse_The_Lastly(JSONArray jsonArray)
    {
        PbLog.d(logTag, "Start writeToFile");
        String writeStr = jsonArray.toString();

        homeScanArray = jsonArray;
        byte[] writeBytes = writeStr.getBytes();

        PbFileService fileService = new PbFileService(context);
        try {
            fileService.saveToFile("PbHomeThreeContracts.json", writeBytes, writeBytes.length);

            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }
    }

    public void setNetWorkStatus(boolean bOnline)
    {
        netWorkStatus = bOnline;
    }
    public boolean getNetWorkStatus()
    {
        return netWorkStatus;
    }

    /**
     * Adds the ID at most once, and only when its trade data exists and is logged in.
     */
    public synchronized void keepCidForJY(int cId) {
        if (!jyCidList.contains(cId)) {
            PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData(cId);
            if (jyData != null) {
                if (jyData.mTradeLoginFlag) {
                    jyCidList.add(cId);
                }
            }
        }
    }

    public synchronized boolean cidIncluded(int cId) {
        return jyCidList.contains(cId);
    }

    /**
     * Removes a single occurrence, searching from the end.
     */
    public synchronized void removeCid(int cId) {
        for (int index = jyCidList.size() - 1; index >= 0; index--) {
            if (jyCidList.get(index) == cId) {
                jyCidList.remove(index);
                break;
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    public synchronized ArrayList<Integer> getJYCidArray() {
        ArrayList<Integer> cidArray = new ArrayList<Integer>();
        for (int index = 0; index < jyCidList.size(); index++) {
            cidArray.add(jyCidList.get(index));
        }

        return cidArray;
    }

    /**
     * Starts one thread per stored connection ID and returns without waiting for them. Each thread
     * asks PbJYDataManager to reconnect. A negative result is reported to PbUIManager with code
     * 90002 and an empty JSON object; otherwise request 6040 is sent. The page IDs are captured
     * once, before the loop.
     */
    public synchronized void jyReconnect() {
        final int pageId = PbUIManager.getInstance().getTopPageId();
        final int subPageId = PbUIManager.getInstance().getTopPageId();

        for (int index = 0; index < jyCidList.size(); index++) {
            final int cId = jyCidList.get(index);

            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int nResult = PbJYDataManager.getInstance().reconnectConnect(pageId, subPageId, cId);
                    if (nResult < 0) {
                        JSONObject json = new JSONObject();
                        PbUIManager.getInstance().notifyModulCurStatus(90002, cId,
                                nResult, json.size(), json);
                        return;
                    }

                    PbJYDataManager.getInstance().Request_ListQuery(6040, pageId,
                            subPageId, cId, "");
                }
            });
            initThread.start();
        }
    }

    /**
     * 获取设备信息的json字符串
     * @param productName
     * @param userId
     * @param appSpecificMap
     * @return 设备信息的json字符串
     */
    public String getDeviceJsonInfo(final String productName,
                                    final String userId, final HashMap<String, String> appSpecificMap) {
        // Builds a JSON string keyed by fixed numeric field IDs. The product tag and the constant
        // '3' are always added; the other device values only when non-null, with unique ID also
        // skipped when empty. Entries from appSpecificMap go in last, so a map key equal to a
        // fixed ID replaces that value: {'71': 'x'} replaces the detected IP.
        JSONObject JsonDevice = new JSONObject();
        JsonDevice.put("281", userId);
        String appVersion = PbGlobalData.getInstance().getAppVersion();
        if (appVersion != null) {
            JsonDevice.put("73", appVersion);
        }

        JsonDevice.put("254", getProduct(productName));
        JsonDevice.put("255", "3");
        String ipAddr = getLocalIpAddress();
        if (ipAddr != null) {
            JsonDevice.put("71", ipAddr);
        }

        String macAddr = getMacAddr();
        if (macAddr != null) {
            JsonDevice.put("72", macAddr);
        }
        String imei = getIMEI();
        if (imei != null) {
            JsonDevice.put("70", imei);
        }

        String uniqueID = getUniqueID();
        if (!TextUtils.isEmpty(uniqueID)) {
            JsonDevice.put("445", uniqueID);
        }

        String imsi = getIMSI();
        if (imsi != null) {
            JsonDevice.put("1000", imsi);
        }
        String appSpecific = getAndroidInfo();
        if (appSpecific != null) {
            JsonDevice.put("7010", appSpecific);
        }
        if (appSpecificMap != null && appSpecificMap.size() > 0) {
            Iterator<Map.Entry<String, String>> it = appSpecificMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                JsonDevice.put(entry.getKey(), entry.getValue());
            }
        }
        return JsonDevice.toJSONString();
    }

    /**
     * Maps product names to tags ignoring case: '8' to '4', '6' to '7', '0' to '5' and '10' to
     * '8'. Anything else, including empty or null, gives an empty string.
     */
    public String getProduct(String productName) {
        String productTag = "";
        if (TextUtils.isEmpty(productName)) {
            return productTag;
        }
        if (productName.equalsIgnoreCase("8") ) {
            return "4";
        }
        if (productName.equalsIgnoreCase("6") ) {
            return "7";
        }
        if (productName.equalsIgnoreCase("0") ) {
            return "5";
        }
        if (productName.equalsIgnoreCase("10") ) {
            return "8";
        }
        return productTag;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, or null when there is none
     * or the lookup throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(ipAddress)) {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the Wi-Fi connection's MAC address and removes the colons; a null address becomes an
     * empty string.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAdress = info.getMacAddress();
        if (macAdress == null) {
            macAdress = "";
        }
        try {
            macAdress = macAdress.replaceAll(":", "");
        } catch (Exception e) {
            macAdress = info.getMacAddress();
        }

        return macAdress;
    }

    /**
     * Formats the hardware address of the wlan0 interface as uppercase hex with no separators;
     * bytes 0A 1B 2C 3D 4E 5F give '0A1B2C3D4E5F'. An interface without an address gives an empty
     * string. If wlan0 is absent or enumeration throws, a fixed twelve-character fallback is
     * returned, so the result is never null.
     */
    public String getMacAddr()
    {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte, negative ones included, as exactly two digits,
                    // because Formatter treats a Byte argument as unsigned.
                    res.append(String.format("%02X:", b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString().replace(":", "");
            }
        } catch (Exception ex) {
        }
        String macStr = "02"+ "00" + "00" + "00" + "00" + "00";
        return macStr;
    }

    /**
     * Returns the device ID from TelephonyManager, or an empty string when it reports null.
     */
    public String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    /**
     * Returns the subscriber ID from TelephonyManager, or an empty string when it reports null.
     */
    public String getIMSI() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();

        if (imsi == null) {
            imsi = "";
        }

        return imsi;
    }

    /**
     * Returns the unique ID from the login section of PbTradeConfig.ini, defaulting to
     * 'pbmobileapp', and caches it once non-empty.
     */
    public String getUniqueID() {
        String uniqueID = "";
        if (tradeConfigIni == null) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }

        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = tradeConfigIni.ReadString("login", "唯一识别码", "pbmobileapp");
        }
        uniqueID = uniqueId;
        return uniqueID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Builds 'MODEL(Android<release>)' and replaces spaces with underscores, so the value contains
     * no spaces.
     */
    public String getAndroidInfo() {
        String androidInfo = "";

        String model = Build.MODEL + "(Android" + Build.VERSION.RELEASE + ")";
        if (model.isEmpty()) {
            model = "Android";
        }
        androidInfo = model.replace(" ", "_");
        return androidInfo;

    }
    /**
     * Uses the login name as the phone number, or an empty string when none is set.
     */
    public String getPhoneNum() {
        String phoneNum = "";
        phoneNum = this.getLoginName();
        if (phoneNum != null) {
            return phoneNum;
        }

        return "";
    }

    /**
     * Each H5 initialiser stores the version first and then the confirm flag for its own trade
     * kind in PbLocalDataAccess.
     */
    public void initH5QHLocalData(String version, boolean confirm)
    {
        PbLocalDataAccess.getInstance().setAppVersionInfo(version);
        PbLocalDataAccess.getInstance().setQHTradeConfirm(confirm);
    }

    public void initH5QQLocalData(String version, boolean confirm)
    {
        PbLocalDataAccess.getInstance().setAppVersionInfo(version);
        PbLocalDataAccess.getInstance().setQQTradeConfirm(confirm);
    }

    public void initH5GJSLocalData(String version, boolean confirm)
    {
        PbLocalDataAccess.getInstance().setAppVersionInfo(version);
        PbLocalDataAccess.getInstance().setGJSTradeConfirm(confirm);
    }

    public void initH5XHLocalData(String version, boolean confirm)
    {
        PbLocalDataAccess.getInstance().setAppVersionInfo(version);
        PbLocalDataAccess.getInstance().setXHTradeConfirm(confirm);
    }


    /**
     * Reads the cached list only, and is false until getQHQQHQMarketFromMainCfg has filled it with
     * at least one market.
     */
    public boolean isHqSupportQHQQ() {
        if (mQHQQHMarketList == null || mQHQQHMarketList.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Called from loadMainConfig, so the value reflects PbMain.cfg as read at startup.
     */
    private void loadTradeSupportGPQQ() {
        tradeSupportGPQQ = isTradeSupport("6");
    }

    public boolean isTradeSupportGPQQ() {
        return tradeSupportGPQQ;
    }

    /**
     * A type '6' entry gives true; a non-empty list without one gives false.
     */
    public boolean isHQSupportGPQQ() {
        hqSupportGPQQ = true;
        ArrayList<PbLogintMarkets> arrHQSupport = getSupportLoginType();

        for(int i = 0;i<arrHQSupport.size();i++){
            PbLogintMarkets arrHQ_value = arrHQSupport.get(i);
            if(arrHQ_value.mType.equalsIgnoreCase("6"))
            {
                hqSupportGPQQ = true;
                break;
            }
            if(i == (arrHQSupport.size()-1))
            {
                hqSupportGPQQ = false;
            }
        }
        return hqSupportGPQQ;
    }

    /**
     * Collects the types of entries marked tradable, in list order.
     */
    public ArrayList<String> getJYSupportTypeArray() {
        ArrayList<String> arrTypeSupport = new ArrayList<String>();
        ArrayList<PbLogintMarkets> arrJYSupport = getSupportLoginType();
        for(int i = 0; i < arrJYSupport.size(); i++){
            PbLogintMarkets arrJY_value = arrJYSupport.get(i);
            if (arrJY_value.mTradeSupport)
            {
                arrTypeSupport.add(arrJY_value.mType);
            }
        }
        return arrTypeSupport;
    }

    /**
     * Compares type strings, ignoring case, against the cached login-type list.
     */
    public boolean isHQSupport(final String hqType)
    {
        ArrayList<PbLogintMarkets> arrHQSupport = getSupportLoginType();
        for(int i = 0; i< arrHQSupport.size(); i++){
            PbLogintMarkets arrHQ_value = arrHQSupport.get(i);
            if(arrHQ_value.mType.equalsIgnoreCase(hqType))
            {
                return true;
            }
            if(i == (arrHQSupport.size()-1))
            {
            }
        }
        return false;
    }

    /**
     * The first entry with a matching type decides the result; a type that is absent gives false.
     */
    public boolean isTradeSupport(final String jyType) {
        ArrayList<PbLogintMarkets> arrJYSupport = getSupportLoginType();
        for (int i = 0; i < arrJYSupport.size(); i++) {
            PbLogintMarkets arrJY_value = arrJYSupport.get(i);
            if (arrJY_value.mType.equalsIgnoreCase(jyType)) {
                if (arrJY_value.mTradeSupport) {
                    return true;
                } else {
                    return false;
                }
            }
            if (i == (arrJYSupport.size() - 1)) {
            }
        }
        return false;
    }

    /**
     * Requires ProcessCloseDay = 1 in PbCashTradeConfig.ini. An empty CloseDayMarket then enables
     * every market; otherwise only the '|' separated IDs qualify. Example: with '20|21', market 21
     * gives true and market 22 gives false.
     */
    public boolean isXHMarketSuppportJZ(int market)
    {
        boolean bSupport = false;

        int nValue = 0;
        if (cashTradeConfigIni != null) {
            nValue = cashTradeConfigIni.ReadInt("base", "ProcessCloseDay", 0);
        }

        if (nValue != 1) {
            return bSupport;
        }

        String closeDayMarketStr = cashTradeConfigIni.ReadString("base", "CloseDayMarket", "");
        if (closeDayMarketStr.isEmpty()) {
            bSupport = true;
            return bSupport;
        }

        String[] infoArray = closeDayMarketStr.split("\\|");
        for (int index = 0; index < infoArray.length; index++) {
            int nMarket = PbSTD.StringToInt(infoArray[index]);
            if (market == nMarket) {
                bSupport = true;
                break;
            }
        }

        return bSupport;
    }

    /**
     *
     * @return 交易超时，默认10s；
     *      若配置中没有设置或设置值小于等于0，按默认值处理
     */
    public int getWtTimeout(){
        // Reads wtTimeOut (default 10) while the cached value is 0 or less. A non-positive
        // configured value is read again on each call and replaced by 10 in the result; for
        // example, wtTimeOut=0 returns 10 every time.
        if (wtTimeout <= 0) {
            if( tradeConfigIni == null ) {
                tradeConfigIni = new PbIniFile();
                String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
                tradeConfigIni.setFilePathAndName(context, path);
            }
            wtTimeout = tradeConfigIni.ReadInt("trade", "wtTimeOut", 10);
        }
        if (wtTimeout > 0) {
            return wtTimeout;
        } else {
            return 10;
        }
    }

    public ArrayList<PbMainNavigator> getAppNavigator()
    {
        return mNavigatorList;
    }

    /**
     * Searches by each navigator's mLevel rather than its list position, since empty navigators
     * were dropped. Returns null when no navigator has that level.
     */
    public PbMainNavigator getAppNavigatorByLevel(int level)
    {
        if (mNavigatorList == null || mNavigatorList.isEmpty()) {
            return null;
        }

        PbMainNavigator appNavigator = null;
        for (int index = 0; index < mNavigatorList.size(); index++) {
            if (level == mNavigatorList.get(index).mLevel) {
                appNavigator = mNavigatorList.get(index);
                break;
            }
        }

        return appNavigator;
    }

    /**
     * Only the value '1' enables gestures. Opens PbMain.cfg itself if loadMainConfig has not.
     */
    private void loadGestureSupport() {
        supportGestures = false;

        if (mainCfgIni == null) {
            mainCfgIni = new PbIniFile(context, "PbMain.cfg");
        }
        String gesturesSupport = mainCfgIni.ReadString("app", "supportgestures", "");
        if ((gesturesSupport != null) && (gesturesSupport.equalsIgnoreCase("1"))) {
            supportGestures = true;
        } else {
            supportGestures = false;
        }
    }

    public boolean isSupportGesturesMima() {
        return supportGestures;
    }

    /**
     * Compares the numeric form from getSoftVersionInfo with the value stored in preferences under
     * an empty key. The first run and any higher version store the new value and return true; an
     * equal or lower version returns false. Example: stored '30020100' and current '30030000' give
     * true.
     */
    public boolean isNewVersion() {
        String softVersion = getSoftVersionInfo();
        String localVersion = PbPreferenceEngine.getInstance().getString(
                "com.galrero.preference.application",
                "", "");
        if (localVersion.isEmpty()) {
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                    "", softVersion);
        } else if (PbSTD.StringToValue(softVersion) > PbSTD.StringToValue(localVersion)) {
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application",
                    "", softVersion);
        } else {
            return false;
        }

        return true;
    }
    
    /**
     * Returns -1 when the package cannot be found.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A current version code above the saved one (default -1) counts as a first launch and saves
     * the new code, so a fresh install and an upgrade each give true once. A lookup failure
     * returns -1, which does not exceed the default.
     */
    public boolean isFirstInstalled(){
        //获取当前版本号
        int versionCode = getVersionCode();
        //获取保存的版本号
        int savedVersionCode = PbPreferenceEngine.getInstance().getInt("com.galrero.preference.application", "VersionCode", -1);
        //当前版本号大于已保存版本号，判定为第一次安装启动,并更新保存的版本号
        if (versionCode > savedVersionCode){
            PbPreferenceEngine.getInstance().saveInt("com.galrero.preference.application", "VersionCode", versionCode);
            return true;
        }
        return false;
    }
    
    public String getSoftVersionInfo() {
        String softVersion = "";

        PackageManager packageManager = context.getPackageManager();
        String packgename = context.getPackageName();

        try {
            softVersion = packageManager.getPackageInfo(packgename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            softVersion = "";
        }

        int nMajorVersion;
        int nMinorVersion;
        int nReviseVersion;
        int nDailyVersion;

        String[] arrayVersions = softVersion.split("\\.");
        if (arrayVersions.length > 3) {
            nMajorVersion = PbSTD.StringToInt(arrayVersions[0]);
            nMinorVersion = PbSTD.StringToInt(arrayVersions[1]);
            nReviseVersion = PbSTD.StringToInt(arrayVersions[2]);
            nDailyVersion = PbSTD.StringToInt(arrayVersions[3]);
        } else if (arrayVersions.length == 3) {
            nMajorVersion = PbSTD.StringToInt(arrayVersions[0]);
            nMinorVersion = PbSTD.StringToInt(arrayVersions[1]);
            nReviseVersion = PbSTD.StringToInt(arrayVersions[2]);
            nDailyVersion = 0;
        } else if (arrayVersions.length == 2) {
            nMajorVersion = PbSTD.StringToInt(arrayVersions[0]);
            nMinorVersion = PbSTD.StringToInt(arrayVersions[1]);
            nReviseVersion = 0;
            nDailyVersion = 0;
        } else if (arrayVersions.length == 1) {
            nMajorVersion = PbSTD.StringToInt(arrayVersions[0]);
            nMinorVersion = 0;
            nReviseVersion = 0;
            nDailyVersion = 0;
        } else {
            nMajorVersion = 0;
            nMinorVersion = 0;
            nReviseVersion = 0;
            nDailyVersion = 0;
        }

        softVersion = String.format("%d%03d%02d%02d",nMajorVersion,nMinorVersion,nReviseVersion,nDailyVersion);
        return softVersion;
    }

    /**
     * Appends without checking for duplicates; the list lives only in memory.
     */
    public void saveUserLogined(final String userName) {
        if (userLoginedList == null) {
            userLoginedList = new ArrayList<String>();
        }

        userLoginedList.add(userName);
    }

    public boolean isUserLogined(final String userName) {
        if (userLoginedList == null) {
            userLoginedList = new ArrayList<String>();
        }

        return userLoginedList.contains(userName);
    }

    /**
     * These three read the openAccount section of PbThirdSDKConfig.cfg once at startup and map a
     * null read to an empty string.
     */
    private void loadBrokerId() {
        PbIniFile configFileIni = getThirdSdkConfigIni();

        this.kaiHuBrokerId = configFileIni.ReadString("openAccount", "brokerId", "");
        if (this.kaiHuBrokerId == null) {
            this.kaiHuBrokerId = "";
        }
    }

    private void loadYingyeBu() {
        PbIniFile configFileIni = getThirdSdkConfigIni();

        this.kaiHuYyb = configFileIni.ReadString("openAccount", "yingyebu", "");
        if (this.kaiHuYyb == null) {
            this.kaiHuYyb = "";
        }
    }

    private void loadQudao() {
        PbIniFile configFileIni = getThirdSdkConfigIni();

        this.kaiHuQudao = configFileIni.ReadString("openAccount", "qudao", "");
        if (this.kaiHuQudao == null) {
            this.kaiHuQudao = "";
        }
    }

    /**
     * Opens PbThirdSDKConfig.cfg on first use and reuses the handle afterwards.
     */
    private PbIniFile getThirdSdkConfigIni() {
        if (this.thirdSdkConfigIni == null) {
            this.thirdSdkConfigIni = new PbIniFile(context, "PbThirdSDKConfig.cfg");
        }

        return this.thirdSdkConfigIni;
    }

    public String getKaiHuBrokerId() {
        return this.kaiHuBrokerId;
    }

    public String getKaiHuQudao() {
        return this.kaiHuQudao;
    }

    public String getKaiHuYYB() {
        return this.kaiHuYyb;
    }

    /**
     * 清空token还有用户相关本地信息
     */
    public void clearCloudCertifyTokenInfo() {
        // Clears the in-memory credentials and token and empties the stored account preference.
        // The token file stays on disk; deleteTokenFile removes it.
        this.loginName = "";
        this.loginPwd = "";
        this.loginType = 0;
        this.cloudCertifyToken = "";
        this.cloudCertifyUserId = 0;
        this.tokenBeginTime = 0;
        this.tokenActiveTime = 0;
        PbPreferenceEngine.getInstance().saveString(
                "com.galrero.preference.uimanager",
                "PbKey_UserDfaults_Cloud_Certify_Account",
                "");
    }

    /**
     * Cached only when non-empty, with all spaces removed; an empty result is read again next
     * time. The two getters below follow the same rule.
     */
    public String getWXAppID() {
        if (!TextUtils.isEmpty(this.wxAppId)) {
            return this.wxAppId;
        }

        this.wxAppId = getThirdSdkConfigIni().ReadString("sharemanagerid", "wx_appid", "").replaceAll(" ", "");
        return this.wxAppId;
    }

    public String getWBAppID() {
        if (!TextUtils.isEmpty(this.wbAppId)) {
            return this.wbAppId;
        }

        this.wbAppId = getThirdSdkConfigIni().ReadString("sharemanagerid", "weibo_appid", "").replaceAll(" ", "");
        return this.wbAppId;
    }

    public String getQQAppID() {
        if (!TextUtils.isEmpty(this.qqAppId)) {
            return this.qqAppId;
        }

        this.qqAppId = getThirdSdkConfigIni().ReadString("sharemanagerid", "qq_appid", "").replaceAll(" ", "");
        return this.qqAppId;
    }

    /**
     * Caches the server value once read, even when it is empty. The user, password and OEM ID
     * getters below follow the same rule.
     */
    public String getQualeRexServer() {
        if (qualeRexServer != null) {
            return qualeRexServer;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        qualeRexServer = commConfigIni.ReadString("QualeRex", "server", "");
        return qualeRexServer;
    }

    public String getCloudUser()
    {
        if (qualeRexUser != null) {
            return qualeRexUser;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        qualeRexUser = commConfigIni.ReadString("QualeRex", "authAcnt", "");
        return qualeRexUser;
    }

    public String getCloudMM()
    {
        if (qualeRexPassword != null) {
            return qualeRexPassword;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        qualeRexPassword = commConfigIni.ReadString("QualeRex", "authPswd", "");
        return qualeRexPassword;
    }

    public String getQualeRexOEMID() {
        if (qualeRexOemId != null) {
            return qualeRexOemId;
        }

        if (commConfigIni == null) {
            commConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbCommConfig.ini");
            commConfigIni.setFilePathAndName(context, path);
        }

        qualeRexOemId = commConfigIni.ReadString("QualeRex", "oemid", "");
        return qualeRexOemId;
    }

    /**
     * Builds the risk-test URL only when RiskQuestionSource is 1. Anything before the first 'http'
     * in RiskQuestionUrl is dropped, and a value without 'http' becomes empty. The result is
     * cached whether or not it is empty, so later INI changes are not seen.
     */
    public String getRiskTestUrl() {
        if (riskTestUrl != null) {
            return riskTestUrl;
        }
        String strurl = "";
        if (tradeConfigIni== null) {
            tradeConfigIni = new PbIniFile();
            String path = getPbresConfPathWithFileName("PbTradeConfig.ini");
            tradeConfigIni.setFilePathAndName(context, path);
        }
        int nRiskQuestionSource;
        if( tradeConfigIni != null ) {
            nRiskQuestionSource = tradeConfigIni.ReadInt("Appropriate", "RiskQuestionSource", 0);
        } else {
            nRiskQuestionSource = 0;
        }
        if ((1 == nRiskQuestionSource)) {
            strurl= tradeConfigIni.ReadString("Appropriate", "RiskQuestionUrl", "");
            if (TextUtils.isEmpty(strurl)) {
                strurl = "";
            } else if (strurl.contains("http")) {
                strurl = strurl.substring(strurl.indexOf("http"), strurl.length());
            } else {
                strurl = "";
            }
        }
        riskTestUrl = strurl;
        return riskTestUrl;
    }

    /**
     * Returns the PbMain.cfg handle, opening it if loadMainConfig has not.
     */
    public PbIniFile getPbMainCfg() {
        if( mainCfgIni  == null ) {
            mainCfgIni = new PbIniFile(context, "PbMain.cfg");
        }
        return mainCfgIni;
    }

    /**
     * Decides whether a contract can be traded by testing categories in a fixed order, and the
     * first match decides. Option markets follow type '6' trade support. isStockWP, isGlobalIndex,
     * isStockBKIndex and isStockIndex contracts are refused. isStockZQ needs type '0' or '5'. Gold
     * and spot contracts need their type plus a match in the gold or spot list. Futures and
     * futures options follow type '8'. isStockMG and isStockWH are refused. Anything unmatched is
     * allowed.
     */
    public boolean isHYSupportTrade(int marketid, int type, final String strCode, final String strMarket) {
        String qqTradeSupport = "6";
        String qhTradeSupport = "8";
        String zqTradeSupport = "0";
        String bdTradeSupport = "5";
        String xhTradeSupport = "10";
        String gjsTradeSupport = "7";

        if(PbDataTools.isStockQiQuan(marketid)){//判断市场是否为期权市场（无需判断品种）
            return isTradeSupport(qqTradeSupport) ;
        } else if(PbDataTools.isStockWP(marketid)){//外盘市场
            return false;
        } else if (PbDataTools.isGlobalIndex(marketid)) {
            return false;
        } else if (PbDataTools.isStockBKIndex(marketid, type)) {
            return false;
        } else if (PbDataTools.isStockIndex(marketid, type)) {
            return false;
        } else if (PbDataTools.isStockZQ(type)) {
            if (! (isTradeSupport(zqTradeSupport) || isTradeSupport(bdTradeSupport))) {
                return false;
            }
            return true;
        }else if ((PbDataTools.isStockGlobalGold(marketid))
                || (PbDataTools.isStockSHGoldTD(marketid, type))
                || (PbDataTools.isStockSHGoldXH(marketid, type))) {
            if (gjsTradeSupport.length() > 0) {
                boolean isTrade = isTradeSupport(gjsTradeSupport);
                if (isTrade) {
                    // Gold trade support alone is not enough; the contract must also appear in the
                    // list from initGoldHY.
                    return isGoldHYSupportTrade(marketid, strCode, strMarket);
                }
                return isTrade;
            }
        } else if (PbDataTools.isStockQH(marketid, type) || PbDataTools.isStockQHQiQuan(marketid, type))
        {
            return isTradeSupport(qhTradeSupport) ;
        }
        else if (PbDataTools.isStockXH(marketid, type)) {
            if (xhTradeSupport.length() > 0) {
                boolean isTrade = isTradeSupport(xhTradeSupport);
                if (isTrade) {
                    // Spot trade support alone is not enough; the contract must also appear in the
                    // list from initXHTradeHY.
                    return isSpotListHYSupportTrade(marketid, strCode, strMarket);
                }
                return isTrade;
            }
        }else if (PbDataTools.isStockMG(marketid, type)) {
            return false;
        }else if ( PbDataTools.isStockWH(marketid, type)) {
            return false;
        }

        return true;
    }

    /**
     * A spot contract passes when a list entry has the same market and its ContractID is empty,
     * '*', or equal to strMarket or strCode ignoring case.
     */
    public boolean isSpotListHYSupportTrade(int marketid, final String strCode, final String strMarket) {
        ArrayList<PbCodeInfo> spotHYList = PbGlobalData.getInstance().getSpotHY();

        for (int mIndex = 0; mIndex < spotHYList.size(); mIndex++) {
            PbCodeInfo codeInfo = spotHYList.get(mIndex);

            if (codeInfo.MarketID == marketid) {
                if (codeInfo.ContractID.isEmpty() ||
                        codeInfo.ContractID.equalsIgnoreCase("*") ||
                        codeInfo.ContractID.equalsIgnoreCase(strMarket) ||
                        codeInfo.ContractID.equalsIgnoreCase(strCode)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A gold contract passes when a list entry has the same market and its code equals strMarket
     * or strCode ignoring case.
     */
    public boolean isGoldHYSupportTrade(int marketid, final String strCode, final String strMarket) {
        ArrayList<PbCodeInfo> goldHYList = PbGlobalData.getInstance().getGoldHY();

        for (int mIndex = 0; mIndex < goldHYList.size(); mIndex++) {
            PbCodeInfo codeInfo = goldHYList.get(mIndex);

            if (codeInfo.MarketID == marketid) {
                if (codeInfo.ContractID.equalsIgnoreCase(strMarket) ||
                        codeInfo.ContractID.equalsIgnoreCase(strCode)){
                    return true;
                }
            }
        }

        return false;
    }
}
