/*
 * Runs the application's startup sequence. Every process gets the same first steps: it looks up
 * its own process name, then sets up preferences, the shared PbGlobalData and the optional
 * StatService analytics. Only the process whose name equals the package name goes further: it
 * starts the UI manager, the upgrade module and the native controller, copies the resource package
 * when needed, picks the module configuration folder and starts the module. After that it binds
 * page ids to activity classes through PbUIManager, first from the navigator list (or a fixed
 * fallback set) and then from a long fixed list. The singleton's initialized flag keeps the
 * main-process work from running twice.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.qualerex.PbVideoActivity;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.hq.PbQQSaiXuanActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.news.PbNewsDetailActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbTradeInfoActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the startup sequence; callers reach it through getInstance and call init with
 * the Application, and its only instance state is the initialized flag.
 */
public class PbGlobal {

	/**
	 * Set to true only at the very end of the main-process branch of init, so a second init in the
	 * main process returns at once, while in any other process it stays false and each call
	 * repeats the preference, common-data and statistics setup.
	 */
	private boolean initialized = false;
	/**
	 * Package name kept as a public constant; init itself compares the process name against
	 * context.getPackageName() rather than against this value.
	 */
	public static final String APP_ORIGINAL_PACKAGENAME = "com.galrero.pbmobile";
	/**
	 * Build label exposed as a public constant; nothing in this class reads it.
	 */
	public static final String POBO_INNER_VERSION = "pbver:3.3.25.0(2017-11-24)";
	/**
	 * Created lazily by getInstance and never reset here, so every caller shares the same object
	 * and the same initialized flag.
	 */
	static PbGlobal instance = null;
	public static PbGlobal getInstance()
	{
		// The object is created on the first call only; every later call returns that same object.
		if (null == instance)
	    {
			instance = new PbGlobal();
	    }
	    return instance;
	}
	
	/**
	 * The steps before the process check run in every process that calls this, and everything
	 * inside the check runs only where the process name equals the package name.
	 */
	public void init(Application context)
	{
		// Returns at once once the main-process path has completed, so page ids are not registered
		// a second time.
		if (initialized)
		{
			return;
		}
		// The process name is found first because it decides below whether the main-process setup
		// runs; a null result counts as not being the main process.
		String processName = getProcessName(context.getApplicationContext(), android.os.Process.myPid());
		// Preferences are set up before anything else because this method later reads the
		// testreset flag and writes appresver through PbPreferenceEngine.
		PbPreferenceEngine.getInstance().init(context);//初始化SharedPreferences
		// Hands the IDS_APP_VERSION_INFO string resource to the common data store; initStatistics,
		// called next, reads its key, channel and timing from the same PbGlobalData singleton.
		PbGlobalData.getInstance().initAppComm(context, context.getResources().getString(R.string.IDS_APP_VERSION_INFO));//初始化基础公共数据
		// Statistics are set up in every process, not only the main one, and before the process
		// check.
		initStatistics(context);//初始化统计
		// A null process name fails this test, so only the process whose name equals the package
		// name goes on to the UI, upgrade, native and page-registration steps.
		if (processName != null && processName.equals(context.getPackageName()))
		{
			//在主进程中初始化
			//启动UI管理器
			PbUIManager.getInstance().startLoop();
			//初始化升级模块
			PbUpgradeManager.getInstance().initialize(context.getApplicationContext());
			
			//启动Native服务
			PbPlatMainController.getInstance().initialize(context.getApplicationContext());
			// The version configuration is read before the current and previous version strings
			// are fetched for the resource copy below.
			PbUpgradeManager.getInstance().readVersionConfig();
			//复制conf资源包
			String appversion = PbUpgradeManager.getInstance().getCurrentVersion();
			// The previous version string reaches copyPbresConf only in the normal path; the reset
			// path passes null in its place.
			String beforeversion = PbUpgradeManager.getInstance().getBeforeVersion();
			boolean copied;
			// A stored testreset flag makes the next start take the forced copy path for
			// pbres.zip; it defaults to false when the key is absent.
			if(PbPreferenceEngine.getInstance().getBoolean("com.rizhaodazong.preference.application", "testreset", false)){
				// Forced path: null as the previous version and true as the last argument, unlike
				// the normal call below.
				copied = PbPlatMainController.getInstance().copyPbresConf(appversion, null, "pbres.zip", true);
				// The flag is cleared right after the forced copy, so the forced path runs on one
				// start only, until something stores true again.
				PbPreferenceEngine.getInstance().saveBoolean("com.rizhaodazong.preference.application", "testreset", false);
			}else{
				// Normal path: passes both version strings and false, and only the boolean result
				// of the copy is used here.
				copied = PbPlatMainController.getInstance().copyPbresConf(appversion, beforeversion, "pbres.zip", false);
			}
			// appresver is rewritten only when the copy reports success; if the copy reports
			// failure, the earlier stored value stays as it was.
			if(copied){
				String dataver = appversion;
				// A null or empty current version is stored as an empty string; any other value
				// gets ".0" appended, so "a.b" is stored as "a.b.0".
				if (dataver == null || dataver.isEmpty())
				{
						dataver = "";
				}
				else
				{
					dataver += ".0";
				}
				// Saved under the key appresver in the same preference file that holds testreset.
				PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "appresver", dataver);
			}
			// The id returned by getJGID becomes the folder name for the configuration path
			// whenever no native configuration is present.
			String jgid = PbGlobalData.getInstance().getJGID();
				
				// An id that StringToInt turns into 1000 is swapped for the folder name public;
				// for example "1000" leads to pbres/public/conf, while an id "57" leads to
				// pbres/57/conf.
				if (PbSTD.StringToInt(jgid) == 1000)
				{
					jgid = "public";
				}
			// Built from the app's private files directory for the existence check only; CONF_PATH
			// itself is stored below as a path relative to that directory, starting at pbres.
			String filepath_native = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/pbres/native";
			File native_conf_file = new File(filepath_native);
			// listFiles returns null when the path is not a directory or cannot be read, and the
			// next test treats that like an empty folder.
			File[] native_conf_items = native_conf_file.listFiles();
			// A pbres/native folder that exists and holds at least one entry takes precedence over
			// the id-based folder; a missing or empty one falls back to it.
			if (native_conf_file.exists() && native_conf_items != null && native_conf_items.length > 0){
				PbGlobalData.CONF_PATH = "pbres/native";
			}
			else{
				// Uses jgid after the 1000-to-public swap above, giving pbres/<id>/conf.
				PbGlobalData.CONF_PATH = "pbres/"+jgid+"/conf";
			}
			
			// CONF_PATH is a static field on PbGlobalData, so the choice made here is also what
			// any other reader of PbGlobalData.CONF_PATH sees; it is handed to the controller
			// before startModule is called.
			PbPlatMainController.getInstance().setModuleConfPath(PbGlobalData.CONF_PATH);
			// Called only after the resource copy and the configuration path steps above have run.
			PbPlatMainController.getInstance().startModule();
			
			// Stores the application context on PbGlobalData after the module start and before any
			// page is registered.
			PbGlobalData.getInstance().setApplicationContext(context.getApplicationContext());
			/****功能页面注册*****/
			//注册系统页面
			PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class,new PbUIListener(){});
			
			//窗口页面注册
			PbUIManager.getInstance().regUIListener(600001, PbFirstMainActivity.class,new PbUIListener(){});
			// The two window pages 600001 and 600002 are registered every time, which is why the
			// navigator loop below does nothing for items carrying these ids.
			PbUIManager.getInstance().regUIListener(600002, PbSecondMainActivity.class,new PbUIListener(){});
			
			// When the navigator list has entries, each item is registered by its page id and
			// level; when the list is null or empty, a fixed set bound to PbFirstMainActivity is
			// used in the else branch further down.
			ArrayList<PbMainNavigator> mainNavigator_array = PbGlobalData.getInstance().getAppNavigator();
			if(null != mainNavigator_array && !mainNavigator_array.isEmpty()){
				for(int j=0;j<mainNavigator_array.size();j++){
					PbMainNavigator management = mainNavigator_array.get(j);
					// Null navigator entries are skipped; each non-null one is walked item by item
					// through its mNavigatorArray.
					if(null != management){
						// The item count is read once before the inner loop runs.
						int size = management.mNavigatorArray.size();
						for (int i = 0; i < size; i++) {
							PbMainNavigatorItem item = management.mNavigatorArray.get(i);
							// Some ids stand for a whole group: an item with 801000 registers 19
							// ids, items with 802000 or 902000 each register the same 8 ids, and
							// 803000, 805001 and 906000 register only themselves. For each group,
							// level 0 binds to PbFirstMainActivity and any other level to
							// PbSecondMainActivity.
							if (item.mPageId == 801000) {
								if (item.mLevel == 0) {
									// 1级菜单
									PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener(){});
									// Level 0 case of 801000: all 19 ids of this group, 801000
									// itself included, go to the first main activity.
									PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									// 2级菜单
									PbUIManager.getInstance().regUIListener(801000, PbSecondMainActivity.class, new PbUIListener(){});
									// Non-zero level case of 801000: the same 19 ids go to the
									// second main activity, except 801600, which is bound to
									// PbFirstMainActivity in this branch as well.
									PbUIManager.getInstance().regUIListener(801100, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801200, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801300, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801400, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801500, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801700, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801310, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801301, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801302, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801303, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801304, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801305, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801308, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801101, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801111, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801112, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(801113, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 803000) {
								// 803000 registers only itself, with the activity chosen by level.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(803000, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 802000) {
								// An item with 802000 does not register 802000 itself; it
								// registers 802002, 902000 and the six ids from 802100 to 802700
								// listed in this branch.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 902000) {
								// An item with 902000 registers the same 8 ids as 802000, only in
								// a different order, so a navigator carrying either id ends with
								// the same set bound to the same level's activity.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class, new PbUIListener(){});
									PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 805001) {
								// 805001 registers only itself, with the activity chosen by level.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(805001, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 906000) {
								// 906000 registers only itself, with the activity chosen by level.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(906000, PbSecondMainActivity.class, new PbUIListener(){});
								}
							} else if (item.mPageId == 600001 || item.mPageId == 600002) {
								// 窗口页面已在上方注册
							} else {
								// Any id not named above is registered as itself, with the level
								// deciding between the first and second main activity just as in
								// the named cases.
								if (item.mLevel == 0) {
									PbUIManager.getInstance().regUIListener(item.mPageId, PbFirstMainActivity.class,
								  			new PbUIListener(){});
								} else {
									PbUIManager.getInstance().regUIListener(item.mPageId, PbSecondMainActivity.class,
								  			new PbUIListener(){});
								}
							}
						}
					}
				}
				
			} else {
				// Fallback when the navigator list is null or empty: these 31 ids, including
				// 900001, which the loop above has no case for, all go to PbFirstMainActivity.
				PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener(){});
				PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener(){});
			}
			
			// From here on the registrations are fixed and do not depend on the navigator; each
			// call binds one page id to the class PbUIManager associates with it.
			PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class, new PbUIListener(){});
			//--------------- 行情 ---------------//
			PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class, new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class, new PbUIListener(){});
			
			// In this trade block and the ones that follow, most ids are bound to
			// PbTradeDetailActivity or PbTradeMoreActivity, with a few dedicated classes mixed in.
			PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class, new PbUIListener(){});
			
			// 802507 is the only id in this block bound to PbRZRQTradeXQHQActivity.
			PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class, new PbUIListener(){});
			
			// 802150 and 802151 each have their own activity, while 802204 and 802209 share
			// PbTradeOtherActivity.
			PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802209, PbTradeOtherActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class, new PbUIListener(){});
			
			// 802311 in this block goes to PbQuickSearchActivity rather than to a trade class.
			PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802311, PbQuickSearchActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class, new PbUIListener(){});
			
			// Ids 902605 to 902613 all go to PbTradeMoreActivity; the calls are not in numeric
			// order, since 902613 is registered between 902609 and 902610.
			PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class, new PbUIListener(){});
			
			// 902999, at the end of this block, is the only id bound to PbTradeInfoActivity.
			PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902999, PbTradeInfoActivity.class, new PbUIListener(){});
			
			// APP普通弹出框界面
			PbUIManager.getInstance().regUIListener(802400, PbQuickTradeDialog.class,
			  			new PbUIListener(){});
			
			//新闻
			PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class, new PbUIListener(){});
			// 904000 and 904001 both lead to PbNewsActivity; only 904002 leads to the detail
			// class.
			PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class, new PbUIListener(){});
			
			// These eight ids all share PbMarketDetailActivity.
			PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class, new PbUIListener(){});
			
	    	//横屏
			PbUIManager.getInstance().regUIListener(801002, PbLandscapeDetailActivity.class, new PbUIListener(){});
			// Together with 801002 above, these seven ids share PbLandscapeDetailActivity.
			PbUIManager.getInstance().regUIListener(801204, PbLandscapeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801307, PbLandscapeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801703, PbLandscapeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801403, PbLandscapeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801110, PbLandscapeDetailActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801503, PbLandscapeDetailActivity.class, new PbUIListener(){});
			
			// Each of these three ids gets its own sorting or screening class.
			PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801201, PbQQSaiXuanActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(801311, PbQHQQSaiXuanActivity.class, new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class, new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class,  new PbUIListener(){});
			
			// Ids 805006 to 805009 each get their own settings class.
			PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class,  new PbUIListener(){});
			
			// 900004 uses the web view class with a native title and 900005 the one without;
			// 800001, two lines below, also uses the one without.
			PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class,  new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class,  new PbUIListener(){});
			
			// 802312 and 802309 go to two different classes, one of them web based.
			PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(802005, PbTradeLoginOtherActivity.class,  new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(805010, PbVideoActivity.class,  new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(802152, PbBondsReverseRepoActivity.class,  new PbUIListener(){});
			
			PbUIManager.getInstance().regUIListener(902210, PbTradeMoreActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(902211, PbTradeMoreActivity.class,  new PbUIListener(){});

			PbUIManager.getInstance().regUIListener(820000, PbPersonalInfoActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(820010, PbMyEligibilityActivity.class,  new PbUIListener(){});
			PbUIManager.getInstance().regUIListener(820020, PbEligibilityNotifyActivity.class,  new PbUIListener(){});
			// 820110 is bound to PbHQandTrade from the uimanager.sdk.minihq package instead of a
			// class from this app module.
			PbUIManager.getInstance().regUIListener(820110, PbHQandTrade.class,  new PbUIListener(){});
			
			//设置自选股context
			PbMineHQDataManager.getInstance().setContext(context);
			
			// The flag is set only here, after every registration and after PbMineHQDataManager
			// has been given the Application, so an exception partway through leaves it false.
			initialized = true;
		}
	}
	
	/**
	 * Sets up the StatService analytics library from values kept on PbGlobalData; without an app
	 * key it makes no StatService call at all.
	 */
	private void initStatistics(Application context) {
		String bd_ad_key = PbGlobalData.getInstance().getBaiduSdkAppKey();
		// TextUtils.isEmpty treats both null and "" as missing, so either case returns before any
		// setting is applied.
		if (TextUtils.isEmpty(bd_ad_key)) {
			return;
		}

		// Local alias for the shared data singleton, used for the three reads below.
		PbGlobalData GData = PbGlobalData.getInstance();

		// The channel comes through a getter, while the session interval and the wifi flag are
		// read straight from public fields of PbGlobalData.
		String mobad_channel = GData.getBaiduMobAdChannel();
		int mobad_resume_interval = GData.sessionResumeInterval;
		boolean mobad_wifi_only = GData.logSentWifiOnly;

		// 关闭调试日志
		StatService.setDebugOn(false);

		// 用来标记不同的广告来源或不同的推广平台

		StatService.setAppKey(bd_ad_key);// 设置百度统计appkey.
		// The channel is set after the debug switch is turned off and the app key has been passed.
		StatService.setAppChannel(context, mobad_channel, true);
		// The session timeout is passed on as stored, with no unit conversion here.
		StatService.setSessionTimeOut(mobad_resume_interval);
		// Chooses sending on app start and passes the wifi-only setting read from PbGlobalData
		// above.
		StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, mobad_wifi_only);
	}

	/**
	 * Finds the name of the process with the given pid among the running processes reported by
	 * ActivityManager, and returns null when that list is unavailable or has no match.
	 */
	public static String getProcessName(Context cxt, int pid) {  
		  
	    // Obtained from the given context, which init supplies as the application context.
	    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);  
	  
	    // getRunningAppProcesses can return null, which is checked on the next line.
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();  
	    if (runningApps == null) {  
	        return null;  
	    }  
	    // The first entry with a matching pid wins, and its name is returned as it is.
	    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {  
	        if (procInfo.pid == pid) {  
	            return procInfo.processName;  
	        }  
	    }  
	    // No match gives null, which init treats as not being the main process.
	    return null;  
	}  
}
