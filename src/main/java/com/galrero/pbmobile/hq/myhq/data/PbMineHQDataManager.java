/*
 * Keeps one shared manager for the markets a user picks for a custom quote list. It parses a
 * default-title XML into a full market table (allMarkets) and the markets flagged as checked
 * (defaultTitles). It then builds one default list per market category, each from global settings
 * or fixed ids matched by id against that table. It also loads and saves the user's picks as JSON
 * and derives, per category, the defaults the user has not picked. setContextAndData must run
 * before initMyHqSettingData, because loading and filtering the picks match ids against allMarkets
 * and read the default lists. The default lists are static, so the static getters and every caller
 * share them.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockMenuSettingData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

/**************************************************************************
 * PbMineHQDataManager
 * 自选行情数据管理类
 *************************************************************************/
public class PbMineHQDataManager {
    /**
     * Created on the first getInstance call and reused after that, so all instance state below is
     * shared by every caller.
     */
    private static PbMineHQDataManager instance = null;
    /**
     * Markets whose XML entry has checked equal to 1, in document order; used as the user's
     * selection when no saved selection can be loaded.
     */
    private static ArrayList<PbMineHQModel> defaultTitles;

    /**
     * Needed for both the XML path and the JSON file; while it is null, parseDefaultTitleXml
     * returns null and loadUserSelectionFromFile returns -1.
     */
    private Context context;
    /**
     * Starts as "1.0" and is replaced by the version attribute of the pbmarkets element during
     * parsing; it is written into the saved JSON, and a saved file is accepted only if its version
     * matches.
     */
    private String version = "1.0";

    /**
     * 默认标题xml中的所有市场
     */
    private static ArrayList<PbMineHQModel> allMarkets;
    // 各分类的默认市场
    private static ArrayList<PbMineHQModel> defaultMarketQH;//期货
    private static ArrayList<PbMineHQModel> defaultMarketQHQQ;//期货期权
    private static ArrayList<PbMineHQModel> defaultMarketWP;//外盘
    private static ArrayList<PbMineHQModel> defaultMarketGPQQ;//股票期权
    private static ArrayList<PbMineHQModel> defaultMarketGP;//股票
    /**
     * Category with hqType 5; it has no label of its own and is gated by support flag "7", both in
     * its build method and in isMarketSupported.
     */
    private static ArrayList<PbMineHQModel> defaultMarketGJS;
    private static ArrayList<PbMineHQModel> defaultMarketXH;//现货


    /**
     * 自选所有市场
     */
    private ArrayList<PbMineHQModel> allDefaultMarkets;
    /**
     * 用户选中的市场
     */
    private ArrayList<PbMineHQModel> userSelectedMarket;

    /**
     * 未选中的市场
     */
    private ArrayList<PbMineHQModel> unSelectedMarketQH;
    /**
     * Each unselected list is filled by distributeUnselectedMarkets as a copy of the matching
     * default list, minus every id the user has picked under the same hqType.
     */
    private ArrayList<PbMineHQModel> unSelectedMarketQHQQ;
    private ArrayList<PbMineHQModel> unSelectedMarketWP;
    private ArrayList<PbMineHQModel> unSelectedMarketGPQQ;
    private ArrayList<PbMineHQModel> unSelectedMarketGP;
    private ArrayList<PbMineHQModel> unSelectedMarketGJS;
    private ArrayList<PbMineHQModel> unSelectedMarketXH;

    /**
     * Lazily creates the single instance on first use; the constructor then resets all lists
     * through initLists.
     */
    public static PbMineHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbMineHQDataManager();
        }
        return instance;
    }

    // 构造函数私有化
    private PbMineHQDataManager() {
        // 初始化对象列表
        initLists();
    }

    /**
     * 初始化对象列表
     */
    private void initLists() {
        // The static lists are reassigned here, so they stay empty until setContextAndData has
        // parsed the XML and built the defaults.
        allMarkets = new ArrayList<PbMineHQModel>();
        defaultTitles = new ArrayList<PbMineHQModel>();
        defaultMarketQH = new ArrayList<PbMineHQModel>();
        defaultMarketQHQQ = new ArrayList<PbMineHQModel>();
        defaultMarketWP = new ArrayList<PbMineHQModel>();
        defaultMarketGPQQ = new ArrayList<PbMineHQModel>();
        defaultMarketGP = new ArrayList<PbMineHQModel>();
        defaultMarketGJS = new ArrayList<PbMineHQModel>();
        defaultMarketXH = new ArrayList<PbMineHQModel>();
        allDefaultMarkets = new ArrayList<PbMineHQModel>();
        userSelectedMarket = new ArrayList<PbMineHQModel>();
        unSelectedMarketQH = new ArrayList<PbMineHQModel>();
        unSelectedMarketQHQQ = new ArrayList<PbMineHQModel>();
        unSelectedMarketWP = new ArrayList<PbMineHQModel>();
        unSelectedMarketGPQQ = new ArrayList<PbMineHQModel>();
        unSelectedMarketGP = new ArrayList<PbMineHQModel>();
        unSelectedMarketGJS = new ArrayList<PbMineHQModel>();
        unSelectedMarketXH = new ArrayList<PbMineHQModel>();
    }

    // ================================================
    // 依赖性注入

    /**
     * 注入上下文
     */
    public void setContext(Context ctx) {
        // Only stores the context; no titles or default markets are loaded, so the default lists
        // stay as they were.
        this.context = ctx;
    }

    /**
     * 初始化上下文，并加载数据
     *
     * @param ctx
     */
    public void setContextAndData(Context ctx) {
        // Order matters: loadDefaultTitles refills allMarkets, which every build method scans by
        // id, so building first would match against a stale or empty table.
        this.context = ctx;
        // 加载默认标题
        loadDefaultTitles();
        // 构造默认市场数据
        buildDefaultMarkets();
    }

    // ================================================

    /**
     * 加载默认标题列表
     */
    private void loadDefaultTitles() {
        // Cleared before refilling so repeated loads replace the titles instead of appending
        // duplicates.
        if (null != defaultTitles) {
            defaultTitles.clear();
        }

        ArrayList<PbMineHQModel> result = null;
        result = parseDefaultTitleXml();

        // A null result, when there is no context or no START_DOCUMENT event was seen, leaves
        // defaultTitles empty.
        if (null != result) {
            defaultTitles.addAll(result);
        }
    }

    /**
     * 解析默认标题列表xml文档
     */
    private ArrayList<PbMineHQModel> parseDefaultTitleXml() {
        // Resolves the file under the app's files directory through the global config path, then
        // walks the pull-parser events: each pbmarket element becomes an entry in allMarkets, and
        // entries with checked equal to 1 also go into the returned list.
        XmlPullParser parser = null;
        InputStream is = null;
        PbMineHQModel all = null;
        PbMineHQModel select = null;
        boolean mSelect = false;
        ArrayList<PbMineHQModel> array = null;

        //从xml加载默认标题列表
        try {

            // Without a context, null is returned before allMarkets is touched, so the previous
            // market table survives.
            if (null != context) {
                String strPath = context.getFilesDir().getAbsolutePath() + "/"
                        + PbGlobalData.getInstance()
                        .getPbresConfPathWithFileName("PbMineHQDefaultTitle.xml");

                File file2 = new File(strPath);
                is = new FileInputStream(file2);
            } else {

                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        parser = Xml.newPullParser();

        try {
            parser.setInput(is, "UTF-8");
            int event = parser.getEventType();// 产生第一个事件
            while (event != XmlPullParser.END_DOCUMENT)// 只要不是文档结束事件
            {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // The result list is created only on START_DOCUMENT, and allMarkets is
                        // emptied here, so each parse replaces the market table instead of adding
                        // to it.
                        array = new ArrayList<PbMineHQModel>();
                        array.clear();
                        if (null == allMarkets) {
                            allMarkets = new ArrayList<PbMineHQModel>();
                        }
                        allMarkets.clear();
                        break;

                    case XmlPullParser.START_TAG:

                        String tagName = parser.getName();// 获取解析器当前指向的元素的名称

                        // Tag names are compared ignoring case, so "PbMarket" and "pbmarket" are
                        // treated the same.
                        if (tagName.equalsIgnoreCase("pbmarket")) {
                            String name = parser.getAttributeValue(null, "name");
                            String id = parser.getAttributeValue(null, "id");
                            String hqTitleType = parser.getAttributeValue(null, "hqTitleType");

                            // The checked attribute is parsed as a number and truncated to int, so
                            // "1" or "1.5" selects the market, while "0" or "2" does not.
                            mSelect = (((int) PbSTD.StringToValue(parser.getAttributeValue(null, "checked"))) == 1);


                            // The selected copy is built as a separate object from the allMarkets
                            // entry, so the two lists never share a model instance.
                            if (mSelect) {
                                select = new PbMineHQModel();
                                select.shortName = name;
                                select.id = PbSTD.StringToInt(id);
                                select.hqType = PbSTD.StringToInt(hqTitleType);
                            }

                            // Every pbmarket gets an allMarkets entry whether or not it is
                            // checked; id and hqTitleType are parsed from their string attributes.
                            all = new PbMineHQModel();
                            all.shortName = name;
                            all.id = PbSTD.StringToInt(id);
                            all.hqType = PbSTD.StringToInt(hqTitleType);

                        } else if (tagName.equalsIgnoreCase("pbmarkets")) {
                            // The root element's version replaces the default, and that version
                            // becomes the one saved files must carry to be loaded.
                            version = parser.getAttributeValue(null, "version");
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        String endName = parser.getName();// 获取解析器当前指向的元素的名称

                        // Entries are committed on the closing tag using the models and the
                        // mSelect flag set at the opening tag, so a pbmarket must close before the
                        // next one opens for its data to be kept.
                        if (endName.equalsIgnoreCase("pbmarket")) {
                            if (mSelect) {
                                array.add(select);
                                select = null;
                            }
                            allMarkets.add(all);
                            all = null;
                        }
                        break;


                }
                event = parser.next();// 进入下一个元素并触发相应事件
            }
            // Reached only when parsing runs to END_DOCUMENT; a parse exception skips this close
            // and returns whatever was collected so far.
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Null if START_DOCUMENT never fired; otherwise the checked markets in document order,
        // possibly empty.
        return array;
    }

    /**
     * 构造默认市场数据
     */
    private void buildDefaultMarkets() {
        // 构造期货
        buildDefaultMarketQH();
        // 构造期货期权
        buildDefaultMarketQHQQ();
        // 构造外盘
        buildDefaultMarketWP();
        // 构造股票期权
        buildDefaultMarketGPQQ();
        // 构造股票
        buildDefaultMarketGP();
        // 构造GJS市场
        buildDefaultMarketGJS();
        // 构造现货
        buildDefaultMarketXH();

        // Concatenated in the fixed category order futures, futures options, outer market, stock
        // options, stocks, hqType 5, spot.
        allDefaultMarkets.addAll(defaultMarketQH);
        allDefaultMarkets.addAll(defaultMarketQHQQ);
        allDefaultMarkets.addAll(defaultMarketWP);
        allDefaultMarkets.addAll(defaultMarketGPQQ);
        allDefaultMarkets.addAll(defaultMarketGP);
        allDefaultMarkets.addAll(defaultMarketGJS);
        allDefaultMarkets.addAll(defaultMarketXH);
    }

    /**
     * 构造期货
     */
    private void buildDefaultMarketQH() {
        // With support flag "8" off, the method returns before the clear below, so defaultMarketQH
        // keeps whatever it already held.
        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            return;
        }

        PbMineHQModel model = null;

        ArrayList<PbMineHQModel> temp = new ArrayList<PbMineHQModel>();
        // Each futures setting gives a display name and an id parsed from its mIds string; hqType
        // is fixed to 1.
        ArrayList<PbCUserMarket> mQHsettingList = PbGlobalData.getInstance()
                .getQHsettingList();
        for (int i = 0; i < mQHsettingList.size(); i++) {
            model = new PbMineHQModel();
            model.marketName = mQHsettingList.get(i).mName;//市场显示名
            model.id = (int) PbSTD.StringToValue(mQHsettingList.get(i).mIds);
            model.hqType = 1;//期货
            temp.add(model);
        }

        if (null != defaultMarketQH) {
            defaultMarketQH.clear();
        }

        // Output follows settings order; each setting matches the first allMarkets entry with the
        // same id, taking its display name from the settings and its short title from the XML.
        // Settings whose id is not in the XML are dropped.
        for (PbMineHQModel tmp : temp) {
            for (int j = 0; j < allMarkets.size(); j++) {
                PbMineHQModel market = allMarkets.get(j);
                if (market.id == tmp.id) {
                    model = new PbMineHQModel();
                    model.marketName = tmp.marketName;
                    model.shortName = market.shortName;//市场短标题
                    model.id = market.id;
                    model.hqType = 1;//期货
                    defaultMarketQH.add(model);
                    break;
                }
            }
        }
    }

    /**
     * Returns the shared static list itself, so changes made by the caller also change the state
     * this manager reads.
     */
    public static ArrayList<PbMineHQModel> getDefaultMarketQH() {
        return defaultMarketQH;
    }

    /**
     * 构造期货期权
     */
    private void buildDefaultMarketQHQQ() {
        // Uses the same support flag "8" as futures, matching isMarketSupported, which maps both
        // hqType 1 and 7 to "8".
        if (!PbGlobalData.getInstance().isHQSupport("8")) {
            return;
        }
        if (null != defaultMarketQHQQ) {
            defaultMarketQHQQ.clear();
        }
        PbMineHQModel model = null;

        // A single fixed template for id 607, so at most one entry is added, and only if the XML
        // lists that id.
        model = new PbMineHQModel();
        model.marketName = "期货期权";
        model.shortName = "期货期权";
        model.id = 607;
        model.hqType = 7;//期货期权
        for (int i = 0; i < allMarkets.size(); i++) {
            if (allMarkets.get(i).id == model.id) {
                PbMineHQModel item = new PbMineHQModel();
                item.marketName = model.marketName;
                item.shortName = allMarkets.get(i).shortName;
                item.id = allMarkets.get(i).id;
                item.hqType = 7;//期货期权
                defaultMarketQHQQ.add(item);
                break;
            }
        }

    }

    public static ArrayList<PbMineHQModel> getDefaultMarketQHQQ() {
        return defaultMarketQHQQ;
    }

    /**
     * 构造外盘
     */
    private void buildDefaultMarketWP() {
        // Gated by flag "9"; otherwise built like futures, with hqType 3.
        if (!PbGlobalData.getInstance().isHQSupport("9")) {
            return;
        }

        PbMineHQModel model = null;

        ArrayList<PbMineHQModel> temp = new ArrayList<PbMineHQModel>();
        ArrayList<PbCUserMarket> mSettingList = PbGlobalData.getInstance()
                .getWPsettingList();
        for (int i = 0; i < mSettingList.size(); i++) {
            model = new PbMineHQModel();
            model.marketName = mSettingList.get(i).mName;//市场显示名
            model.id = (int) PbSTD.StringToValue(mSettingList.get(i).mIds);
            model.hqType = 3;//外盘
            temp.add(model);
        }

        if (null != defaultMarketWP) {
            defaultMarketWP.clear();
        }

        for (PbMineHQModel tmp : temp) {
            for (int j = 0; j < allMarkets.size(); j++) {
                PbMineHQModel market = allMarkets.get(j);
                if (market.id == tmp.id) {
                    model = new PbMineHQModel();
                    model.marketName = tmp.marketName;
                    model.shortName = market.shortName;//市场短标题
                    model.id = market.id;
                    model.hqType = 3;//外盘
                    defaultMarketWP.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketWP() {
        return defaultMarketWP;
    }

    /**
     * 构造股票期权
     */
    private void buildDefaultMarketGPQQ() {
        // Gated by flag "6"; like futures options, it yields at most one entry.
        if (!PbGlobalData.getInstance().isHQSupport("6")) {
            return;
        }
        if (null != defaultMarketGPQQ) {
            defaultMarketGPQQ.clear();
        }

        PbMineHQModel model = null;

        model = new PbMineHQModel();
        model.marketName = "股票期权";
        model.shortName = "股票期权";
        // Only id 608 is looked up; the short title comes from the XML and the display name from
        // this template.
        model.id = 608;
        model.hqType = 2;//股票期权
        for (int i = 0; i < allMarkets.size(); i++) {
            if (allMarkets.get(i).id == model.id) {
                PbMineHQModel item = new PbMineHQModel();
                item.marketName = model.marketName;
                item.shortName = allMarkets.get(i).shortName;
                item.id = allMarkets.get(i).id;
                item.hqType = 2;//股票期权
                defaultMarketGPQQ.add(item);
                break;
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGPQQ() {
        return defaultMarketGPQQ;
    }

    /**
     * 构建股票
     */
    private void buildDefaultMarketGP() {
        // Built when either flag "0" or "5" is on, although isMarketSupported later checks only
        // "0" for hqType 0 picks.
        if (!PbGlobalData.getInstance().isHQSupport("0")
                && !PbGlobalData.getInstance().isHQSupport("5")) {
            return;
        }

        // When stock menus exist they decide the entries and their order; only a null list falls
        // back to the fixed map below.
        ArrayList<PbStockMenuSettingData> mStockMenus = PbGlobalData.getInstance().getStockMenus();

        if (null != defaultMarketGP) {
            defaultMarketGP.clear();
        }

        if (null != mStockMenus) {
            for (PbStockMenuSettingData menu : mStockMenus) {
                // Unchecked menus are skipped, so a menu list with nothing checked yields no stock
                // entries at all.
                if (!menu.checked) {
                    continue;
                }
                int id = menu.id;
                String name = menu.name;
                for (int j = 0; j < allMarkets.size(); j++) {
                    PbMineHQModel market = allMarkets.get(j);
                    if (market.id == id) {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = name;//市场显示名
                        model.shortName = market.shortName;//市场短标题
                        model.id = id;
                        model.hqType = 0;//股票
                        defaultMarketGP.add(model);
                        break;
                    }
                }
            }
        } else {
            // A LinkedHashMap keeps insertion order, so entries come out as 615, 610, 611, 612,
            // 613, 614, minus any id the XML does not list.
            LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
            map.put(615, "概览");
            map.put(610, "个股");
            map.put(611, "指数");
            map.put(612, "行业");
            map.put(613, "地区");
            map.put(614, "主题");
            Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
            for (Map.Entry<Integer, String> entry : entrySet) {
                int id = entry.getKey();
                String name = entry.getValue();
                for (int j = 0; j < allMarkets.size(); j++) {
                    PbMineHQModel market = allMarkets.get(j);
                    if (market.id == id) {
                        PbMineHQModel model = new PbMineHQModel();
                        model.marketName = name;//市场显示名
                        model.shortName = market.shortName;//市场短标题
                        model.id = id;
                        model.hqType = 0;//股票
                        defaultMarketGP.add(model);
                        break;
                    }
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGP() {
        return defaultMarketGP;
    }

    /**
     * 构造GJS市场
     */
    private void buildDefaultMarketGJS() {
        // Gated by flag "7"; otherwise built like futures, with hqType 5.
        if (!PbGlobalData.getInstance().isHQSupport("7")) {
            return;
        }

        PbMineHQModel model = null;

        ArrayList<PbMineHQModel> temp = new ArrayList<PbMineHQModel>();
        ArrayList<PbCUserMarket> mSettingList = PbGlobalData.getInstance()
                .getGJSsettingList();
        for (int i = 0; i < mSettingList.size(); i++) {
            model = new PbMineHQModel();
            model.marketName = mSettingList.get(i).mName;//市场显示名
            model.id = (int) PbSTD.StringToValue(mSettingList.get(i).mIds);
            model.hqType = 5;
            temp.add(model);
        }

        if (null != defaultMarketGJS) {
            defaultMarketGJS.clear();
        }

        for (PbMineHQModel tmp : temp) {
            for (int j = 0; j < allMarkets.size(); j++) {
                PbMineHQModel market = allMarkets.get(j);
                if (market.id == tmp.id) {
                    model = new PbMineHQModel();
                    model.marketName = tmp.marketName;
                    model.shortName = market.shortName;//市场短标题
                    model.id = market.id;
                    model.hqType = 5;
                    defaultMarketGJS.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketGJS() {
        return defaultMarketGJS;
    }

    /**
     * 构造现货
     */
    private void buildDefaultMarketXH() {
        // Gated by flag "10"; otherwise built like futures, with hqType 4.
        if (!PbGlobalData.getInstance().isHQSupport("10")) {
            return;
        }

        PbMineHQModel model = null;

        ArrayList<PbMineHQModel> temp = new ArrayList<PbMineHQModel>();
        ArrayList<PbCUserMarket> mXHsettingList = PbGlobalData.getInstance()
                .getXHsettingList();
        for (int i = 0; i < mXHsettingList.size(); i++) {
            model = new PbMineHQModel();
            model.marketName = mXHsettingList.get(i).mName;//市场显示名
            model.id = (int) PbSTD.StringToValue(mXHsettingList.get(i).mIds);
            model.hqType = 4;//现货
            temp.add(model);
        }

        if (null != defaultMarketXH) {
            defaultMarketXH.clear();
        }

        for (PbMineHQModel tmp : temp) {
            for (int j = 0; j < allMarkets.size(); j++) {
                PbMineHQModel market = allMarkets.get(j);
                if (market.id == tmp.id) {
                    model = new PbMineHQModel();
                    model.marketName = tmp.marketName;
                    model.shortName = market.shortName;//市场短标题
                    model.id = market.id;
                    model.hqType = 4;//现货
                    defaultMarketXH.add(model);
                    break;
                }
            }
        }
    }

    public static ArrayList<PbMineHQModel> getDefaultMarketXH() {
        return defaultMarketXH;
    }

    //====================市场设置相关===========================//


    /**
     * 初始化自选行情设置数据
     */
    public void initMyHqSettingData() {
        //获取用户个人选择信息，以及所有默认信息
        getMineHQUserSettingInfos();
        // 根据当前用户选中的排列方式，重新分布市场数据
        this.distributeUnselectedMarkets();

    }

    /**
     * 根据当前用户选中的排列方式，重新分布未选中市场数据
     */
    private void distributeUnselectedMarkets() {
        // 最初时，初始化未选中列表
        unSelectedMarketQH.clear();
        // Each call starts over from the full default lists, so the result depends only on the
        // current defaults and userSelectedMarket.
        unSelectedMarketQHQQ.clear();
        unSelectedMarketWP.clear();
        unSelectedMarketGP.clear();
        unSelectedMarketGPQQ.clear();
        unSelectedMarketGJS.clear();
        unSelectedMarketXH.clear();

        // addAll puts the same models into separate lists, so the removals below shrink only the
        // unselected lists, not the defaults.
        unSelectedMarketQH.addAll(defaultMarketQH);
        unSelectedMarketQHQQ.addAll(defaultMarketQHQQ);
        unSelectedMarketWP.addAll(defaultMarketWP);
        unSelectedMarketGP.addAll(defaultMarketGP);
        unSelectedMarketGPQQ.addAll(defaultMarketGPQQ);
        unSelectedMarketGJS.addAll(defaultMarketGJS);
        unSelectedMarketXH.addAll(defaultMarketXH);

        PbMineHQModel model = null;
        //去除所有 用户选中的数据
        for (int i = 0; i < userSelectedMarket.size(); i++) {
            // Each pick removes at most one default with the same id from the list of its own
            // hqType; a pick whose hqType has no case here, such as 6, removes nothing.
            model = userSelectedMarket.get(i);

            int size = 0;
            switch (model.hqType) {
                case 0://股票
                    size = unSelectedMarketGP.size();
                    // The scan runs from the end and stops at the first hit, so if a default list
                    // holds the same id twice, the later copy is removed and the earlier one
                    // stays.
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketGP.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketGP.remove(m);
                            break;
                        }
                    }
                    break;
                case 1://期货
                    size = unSelectedMarketQH.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketQH.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketQH.remove(m);
                            break;
                        }
                    }
                    break;
                case 2://股票期权
                    size = unSelectedMarketGPQQ.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketGPQQ.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketGPQQ.remove(m);
                            break;
                        }
                    }
                    break;
                case 3://外盘
                    size = unSelectedMarketWP.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketWP.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketWP.remove(m);
                            break;
                        }
                    }
                    break;
                case 4://现货
                    size = unSelectedMarketXH.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketXH.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketXH.remove(m);
                            break;
                        }
                    }
                    break;
                case 5:
                    size = unSelectedMarketGJS.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketGJS.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketGJS.remove(m);
                            break;
                        }
                    }
                    break;
                case 7://期货期权
                    size = unSelectedMarketQHQQ.size();
                    for (int m = size - 1; m >= 0; m--) {
                        PbMineHQModel item = unSelectedMarketQHQQ.get(m);
                        if (item.id == model.id) {
                            unSelectedMarketQHQQ.remove(m);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 保存自选行情设置数据
     */
    public void saveMyHqSettingData(ArrayList<PbMineHQModel> listData) {
        // The copy is taken first so that passing userSelectedMarket itself still works: without
        // it, clear() would empty the source before addAll reads it.
        ArrayList<PbMineHQModel> copy = new ArrayList<PbMineHQModel>(listData);
        userSelectedMarket.clear();
        userSelectedMarket.addAll(copy);
        // After saving, clearSelections empties both the picks and the unselected lists, so
        // callers must run initMyHqSettingData again before reading them.
        saveUserSelectionToFile();

        clearSelections();
    }

    /**
     * Returns the live list; it is empty after saveMyHqSettingData until the selection is loaded
     * again.
     */
    public ArrayList<PbMineHQModel> getUserSelectedMarket() {
        return userSelectedMarket;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketQH() {
        return unSelectedMarketQH;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketQHQQ() {
        return unSelectedMarketQHQQ;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketWP() {
        return unSelectedMarketWP;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketGPQQ() {
        return unSelectedMarketGPQQ;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketGP() {
        return unSelectedMarketGP;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketGJS() {
        return unSelectedMarketGJS;
    }

    public ArrayList<PbMineHQModel> getUnSelectedMarketXH() {
        return unSelectedMarketXH;
    }

    /**
     * 清空数据
     */
    private void clearSelections() {
        // Leaves the static default lists and allMarkets untouched, so reloading does not need the
        // XML parsed again.
        userSelectedMarket.clear();
        unSelectedMarketQH.clear();
        unSelectedMarketQHQQ.clear();
        unSelectedMarketWP.clear();
        unSelectedMarketGPQQ.clear();
        unSelectedMarketGP.clear();
        unSelectedMarketGJS.clear();
        unSelectedMarketXH.clear();
    }

    /**
     * 获取行情自选用户配置信息
     */
    public ArrayList<PbMineHQModel> getMineHQUserSettingInfos() {
        //从用户自选文件读取，如读取失败，启用默认标题列表
        boolean bRet = loadUserSelectionFromFile() >= 0;
        // On a failed load, the checked XML titles become the selection and are written at once,
        // so the next load finds a file.
        if (!bRet) {
            userSelectedMarket.clear();
            userSelectedMarket.addAll(defaultTitles);
            //保存至用户自选文件
            saveUserSelectionToFile();
        }
        // 根据当前权限，去除无权市场
        removeUnsupportedSelections();

        // Returns the live list after markets without support have been removed.
        return userSelectedMarket;
    }

    /**
     * 从文件读取自选市场数据
     *
     * @return 成功返回0，失败返回-1
     */
    private int loadUserSelectionFromFile() {
        // Returns 0 when the JSON parses to null, leaving the current selection untouched, and -1
        // on a missing file, a read failure, a missing key, a version mismatch or a parse
        // exception; -1 makes the caller fall back to defaultTitles.
        if (null != context) {
            String fileName = "PbMineHQUserSelectTitle.json";
            PbFileService fileService = new PbFileService(context);

            int len = fileService.getFileSize(fileName);	//获取文件内容长度
            if (len >= 0) {
                len += 1;
                byte[] szFileBuf = new byte[len];
                if (fileService.readFile(fileName, szFileBuf) != -1) {    //读文件
                    String str = EncodingUtils.getString(szFileBuf, "UTF-8");
                    try {
                        // A file whose top-level JSON is not an object throws here; the empty
                        // catch below turns that into -1.
                        JSONObject obj = (JSONObject) JSONValue.parse(str);
                        if (obj == null) {
                            return 0;
                        }

                        String pbmarkets = obj.getAsString("pbmarkets");
                        String count = obj.getAsString("count");
                        String mVersion = obj.getAsString("version");
                        // All three keys must be present, and the saved version must equal the XML
                        // version ignoring case; for example, a saved "1.0" against an XML version
                        // of "1.1" returns -1, which resets the selection to the defaults.
                        if (count != null && pbmarkets != null && mVersion != null && !mVersion.isEmpty() && mVersion.equalsIgnoreCase(version)) {
                            // pbmarkets is stored as a JSON string rather than a nested array, so
                            // it is parsed a second time here.
                            JSONArray array = (JSONArray) JSONValue.parse(pbmarkets);
                            if (null != array) {
                                //初始化用户配置信息
                                if (userSelectedMarket == null) {
                                    userSelectedMarket = new ArrayList<PbMineHQModel>();
                                }
                                // The old selection is dropped only after the array has parsed, so
                                // a bad array leaves it in place.
                                userSelectedMarket.clear();

                                ArrayList<PbMineHQModel> temp = new ArrayList<PbMineHQModel>();
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject data = (JSONObject) array.get(i);

                                    PbMineHQModel mylkModel = new PbMineHQModel();
                                    mylkModel.marketName = data.getAsString("name");
                                    mylkModel.shortName = data.getAsString("shortname");
                                    mylkModel.id = (int) PbSTD.StringToValue(data.getAsString("id"));
                                    mylkModel.hqType = (int) PbSTD.StringToValue(data.getAsString("hqTitleType"));

                                    temp.add(mylkModel);
                                }


                                // Each saved entry is checked against the current market table:
                                // the display name comes from the file, while the short title and
                                // hqType come from the XML, and ids the XML no longer lists are
                                // dropped.
                                for (PbMineHQModel tmp : temp) {
                                    for (int j = 0; j < allMarkets.size(); j++) {
                                        PbMineHQModel market = allMarkets.get(j);
                                        if (market.id == tmp.id) {
                                            PbMineHQModel model = new PbMineHQModel();
                                            model.marketName = tmp.marketName;
                                            model.shortName = market.shortName;
                                            model.id = market.id;
                                            model.hqType = market.hqType;
                                            userSelectedMarket.add(model);
                                            break;
                                        }
                                    }
                                }
                                // Success is reported even if no saved id matched, in which case
                                // the selection stays empty and the defaults are not used.
                                return 0;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        return -1;
    }

    /**
     * 保存配置文件
     */
    private void saveUserSelectionToFile() {

        // Writes the selection as an object holding pbmarkets (a JSON array serialized to a
        // string), count and the current version; the load side reads this same layout.
        if (null != userSelectedMarket) {
            // 生成listData对应的JSONArray字符串
            JSONArray array = new JSONArray();
            for (int i = 0; i < userSelectedMarket.size(); i++) {
                PbMineHQModel model = userSelectedMarket.get(i);
                JSONObject data = new JSONObject();
                data.put("name", model.marketName);
                data.put("shortName", model.shortName);
                // Numbers are stored as strings so the load side can read them back with
                // getAsString and StringToValue.
                data.put("id", "" + model.id);
                data.put("hqTitleType", "" + model.hqType);

                array.add(data);
            }
            JSONObject dicData = new JSONObject();
            // The array is nested as its JSON text, matching the second parse in
            // loadUserSelectionFromFile.
            dicData.put("pbmarkets", array.toJSONString());
            dicData.put("count", "" + array.size());
            dicData.put("version", version);

            String strJSon = dicData.toString();
            byte[] buffer = strJSon.getBytes();

            PbFileService fileService = new PbFileService(context);
            try {
                fileService.saveToFile("PbMineHQUserSelectTitle.json", buffer, buffer.length);
                PbLog.i("MyHq_________", "writeMyHqSettingToFile Success!");
                // The early return means the error log below is reached only when the list is null
                // or saveToFile throws.
                return;
            } catch (Exception e) {

            }
        }
        PbLog.e("MyHq_________", "writeMyHqSettingToFile Error!");
    }

    /**
     * 去除无权选项
     */
    private void removeUnsupportedSelections() {
        if (userSelectedMarket == null || userSelectedMarket.isEmpty()) {
            return;
        }
        int size = userSelectedMarket.size();
        // The loop runs backwards so that removing index i does not shift entries not yet visited.
        for (int i = size - 1; i >= 0; i--) {
            PbMineHQModel mineHQModel = userSelectedMarket.get(i);

            boolean isExist = isMarketSupported(mineHQModel);

            if (!isExist) {
                userSelectedMarket.remove(i);
            }

        }
    }

    /**
     * 判断市场是否有权限
     */
    private boolean isMarketSupported(PbMineHQModel mineHQModel) {
        //判断市场是否有权限
        String mMarketTypeStr = null;
        // Maps each hqType to the support flag its build method checks; unknown types fall to
        // default and are kept.
        switch (mineHQModel.hqType) {

            case 0://股票
                mMarketTypeStr = "0";
                break;
            case 1://期货
            // Futures and futures options share flag "8", so turning that flag off removes both
            // kinds of picks.
            case 7://期货期权
                mMarketTypeStr = "8";
                break;
            case 2://股票期权
                mMarketTypeStr = "6";
                break;
            case 3://外盘
                mMarketTypeStr = "9";
                break;
            case 4://现货
                mMarketTypeStr = "10";
                break;
            case 5:
                mMarketTypeStr = "7";
                break;
            default:
                return true;
        }
        return PbGlobalData.getInstance().isHQSupport(mMarketTypeStr);

    }


}
