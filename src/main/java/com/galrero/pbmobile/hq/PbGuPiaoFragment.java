/*
 * Drives a tabbed stock-quote screen. It builds the tab list from the configured stock menus, or
 * from six default pages, and shows one of four lazily created pager objects in a frame layout for
 * the selected tab. It sends subscribe, base-data, general-data and rank queries to the quote
 * module it looks up as "PbModuleHQ", and stores each returned request number in a slot of
 * mRequestCode. mHandler matches query replies (what 1000) against those slots to decide which
 * shared list to refill, and on pushes (what 1002) it refreshes whichever pager mCurrentPager
 * marks as showing. switchPage needs both initData (request slots, module) and initViews (tab
 * settings, page indexes) to have run first.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.myhq.interfaces.OnMineHQTitleClickListener;
import com.galrero.pbmobile.hq.pager.PbBangKuaiPager;
import com.galrero.pbmobile.hq.pager.PbGaiLanPager;
import com.galrero.pbmobile.hq.pager.PbGeGuPager;
import com.galrero.pbmobile.hq.pager.PbZhiShuPager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockMenuPlateData;
import com.galrero.uimanager.data.PbStockMenuSettingData;
import com.galrero.uimanager.data.PbTopRankData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGuPiaoFragment extends PbHQBaseFragment implements OnMineHQTitleClickListener
{
    /**
     * Log tag passed to PbLog for this fragment's request and parse messages.
     */
    public static final String TAG = "PbGuPiaoFragment";
    /**
     * Bundle key checked first by mHandler; its string value is parsed as JSON, and when present
     * the message switches to the stock page and sorts it instead of being handled as a data
     * reply.
     */
    public static final String EXPANDABLEKEY = "PBKEY_NATIVE_JUMPTOPAGE";
    /**
     * Key inside the EXPANDABLEKEY JSON whose integer value picks which outer sort mHandler
     * applies on the stock page.
     */
    public static final String EXPANDABLESONKEY = "TOP_FIELD_ID";
    /**
     * Group codes for the three block pages; LoadBanKuaiData picks one from the current page and
     * loadBanKuaiList maps it to a name-table group name.
     */
    private static final String regionType = "0";
    private static final String industryType = "1";
    private static final String themeType = "2";
    /**
     * Smallest request window: before each list request, mEndIndex is raised to at least
     * mStartIndex + pageSize.
     */
    private static final int pageSize = 15;
    /**
     * Default tab titles used when no stock menu is configured; pageTitles[i] pairs with
     * pageIds[i].
     */
    private static String[] pageTitles = { "概览", "个股", "指数", "行业", "地区", "主题" };
    /**
     * Page ids for the default tabs; the same six ids are the cases of switchPage and
     * changePageByPageId, so a tab whose id is not among them gets no content.
     */
    private static int[] pageIds = { 801100, 801101, 801102, 801111, 801112, 801113 };
    /* The service data */
    private ArrayList<PbCodeInfo> hsIndexList;//沪深指数
    private ArrayList<PbCodeInfo> gzIndexList;
    private ArrayList<PbCodeInfo> domesticIndexList;//国内指数
    private ArrayList<PbCodeInfo> domesticFuturesIndexList;//国内股指期货
    private ArrayList<PbCodeInfo> stockOptionList;//股指期权
    private ArrayList<PbCodeInfo> allIndexList;//所有指数
    private ArrayList<PbCodeInfo> extraCodeList;

    /* 排名字段列表 */
    private ArrayList<PbTopRankData> rankFields;
    /* 排名字段来源 */
    private ArrayList<PbTopRankData> rankSourceList;
    /* 排名_幅度_字段_数据 */
    private HashMap<Short, ArrayList<PbTopRankData>> rankDataMap;
    /**
     * Market groups for the stock page; each entry's name becomes a key of mChildDataMap and a
     * choice in the group menu.
     */
    private ArrayList<PbCUserMarket> userMarkets;
    /**
     * Scratch field reassigned by loadELVData and requestSortByGroup to the current market's menu
     * list while they iterate.
     */
    private ArrayList<PbCUserMarketMenu> marketMenus;
    /**
     * Rows of the stock page; passed to the stock pager's constructor and always cleared and
     * refilled in place, never replaced after initData.
     */
    public ArrayList<PbNameTableItem> mDatas;
    /**
     * Rows of the block pages, shared with the block pager; filled from the name table by
     * loadBanKuaiList and replaced by sorted replies in request slot 7.
     */
    public ArrayList<PbNameTableItem> mBKLArray;//板块数据
    public PbTListView mListViewRight;
    private View rootView;
    private PbHLVAdapter topTabAdapter;
    private int requestPageId;
    private int requestSubId;
    private PbModuleObject hqModule;
    private PbHorizontalListView tabListView;
    private FrameLayout contentLayout;
    private PbBasePager gaiLanPager;
    private PbBasePager zhiShuPager;
    private PbBasePager bangKuaiPager;
    private PbBasePager geGuPager;
    /**
     * Rows of the overview page's rank list, refilled from rank replies (request slot 2) before
     * being handed to the overview pager.
     */
    public ArrayList<PbNameTableItem> mExpand;
    public boolean mIsLZBKShow;
    /**
     * Request numbers of outstanding queries, by slot: 0 the latest subscribe or base-data
     * request, 2 the rank query, 3 and 4 the two overview group queries, 6 the stock sort query, 7
     * the block sort query; mHandler compares replies with these.
     */
    public int[] mRequestCode;
    /**
     * Start and end indexes of the list window sent in subscribe and base-data requests; with the
     * defaults 0 and 20 the window is items 0 to 19.
     */
    public int mStartIndex = 0;
    public int mEndIndex = 20;
    /**
     * Tab index of each known page, set by updateMonitorPage; a page missing from the configured
     * menu keeps -1 so comparisons with mCurrentPager never match it.
     */
    public int GP_GAILAN_PAGE = -1;
    public int GP_GEGU_PAGE = -1;
    public int GP_ZHISHU_PAGE = -1;
    public int GP_HANGYE_PAGE = -1;
    public int GP_DIQU_PAGE = -1;
    public int GP_GAILIAN_PAGE = -1;
    /**
     * Page index (one of the GP_ values) of the page currently shown; the handler and the block
     * cases of switchPage compare against it.
     */
    public int mCurrentPager = 0;
    /**
     * Size of the last list a request window was cut from; each windowed request overwrites it.
     */
    public int mTotalListItemNum = 0;
    /**
     * Tab position that switchPage reads to find the page id in tabSettings.
     */
    public int mCurrentPosition = 0;
    /**
     * Page index last applied by changePageByPageId, so repeating the same external page request
     * does not switch again.
     */
    private int lastPagerId = -1;
    /* 概览数据 */
    public ArrayList<PbNameTableItem> mLZBKArray;
    /**
     * Rows filled from the reply to group query "2" (request slot 4), capped at three by
     * fillRankList.
     */
    public ArrayList<PbNameTableItem> mLZGLArray;
    /**
     * Stock rows per market name, in userMarkets order; rebuilt by loadELVData and emptied at the
     * start of every switchPage.
     */
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> mChildDataMap;
    private ArrayList<String> tabNames;
    private ArrayList<PbStockMenuSettingData> tabSettings;
    private boolean fromMyHQ = false;//此fragment是否从我的行情界面跳转过来的
    private PbWoDeHangQingFragment myHQFragment = null;//我的行情
    private boolean pendingPageShow = false;//下次显示时是否需要重新切换页面

    /**
     * Receives both query replies and pushed quotes for this fragment; initData installs it as
     * mBaseHandler.
     */
    public PbHandler mHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            // Replies always carry their request and function numbers in the bundle, so a message
            // without one is ignored.
            if(bundle == null)
            {
                return;
            }

            // The base class's preHandleMessage may consume or reject the message; only messages
            // it lets through are handled here.
            if(!preHandleMessage(msg))
            {
                return;
            }
            //处理外部跳转到个股排序
            String strValue = bundle.getString(EXPANDABLEKEY);
            // External jump to the stock page with a preset sort: the stock tab is selected and
            // shown, the group is reset to all stocks, then the sort is applied and the pager
            // redrawn.
            if(strValue != null && !strValue.isEmpty())
            {
                // The value must be a JSON object whose EXPANDABLESONKEY entry is an integer; it
                // is cast straight to int.
                JSONObject jData = (JSONObject) JSONValue.parse(strValue);
                int nFieldId = (int) jData.get(EXPANDABLESONKEY);
                mListener.resetToPos();

                // Mirrors a tab click on the stock tab, so the highlight, position and shown page
                // agree before sorting.
                topTabAdapter.setSeclection(GP_GEGU_PAGE);
                topTabAdapter.notifyDataSetChanged();
                mCurrentPosition = GP_GEGU_PAGE;
                mDatas.clear();
                switchPage(false);

                mChosedGroup = "全部";
                mCurrentItem = "全部";
                tv_public_head_left.setText(mChosedGroup);

                // Field ids 0, 101, 6 and 3 each select a column key and boolean for sortByOuter;
                // any other id leaves the sort unchanged and only refreshes the pager.
                if(nFieldId == 0)
                {
                    ((PbGeGuPager)geGuPager).sortByOuter("23",true,nFieldId);
                }
                else if(nFieldId == 101)
                {
                    ((PbGeGuPager)geGuPager).sortByOuter("23",false,nFieldId);
                }
                else if(nFieldId == 6)
                {
                    ((PbGeGuPager)geGuPager).sortByOuter("15",true,nFieldId);
                }
                else if(nFieldId == 3)
                {
                    ((PbGeGuPager)geGuPager).sortByOuter("25",true,nFieldId);
                }
                geGuPager.updateView();
                return;
            }

            // Reply numbers are read once here and then compared with the slots of mRequestCode.
            int requestNO = bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            functionNO = bundle.getInt("functionNO");
            switch(msg.what)
            {
                case 1001:
                {

                }
                break;
                case 1003:
                {

                }
                break;
                case 1002://推送数据
                {
                    // Function 17 pushes cause group "2" to be queried again into slot 4 and the
                    // overview pager to be refreshed whatever page is showing.
                    if(functionNO == 17)
                    {
                        mRequestCode[4] = requestGroupData("2");
                        gaiLanPager.updateView();
                    }

                    // Pushed quotes only redraw the visible pager; hidden pagers pick up the data
                    // when switchPage shows them again.
                    if(mCurrentPager == GP_GAILAN_PAGE)//概览页
                    {
                        gaiLanPager.updateView();
                    }

                    if(mCurrentPager == GP_ZHISHU_PAGE)//指数
                    {
                        zhiShuPager.updateView();
                    }

                    // The three block pages share one pager, so any of them refreshes
                    // bangKuaiPager.
                    if(mCurrentPager == GP_HANGYE_PAGE || mCurrentPager == GP_DIQU_PAGE
                            || mCurrentPager == GP_GAILIAN_PAGE)//板块子页面
                    {
                        bangKuaiPager.updateView();
                    }

                    if(mCurrentPager == GP_GEGU_PAGE)//个股排序
                    {
                        geGuPager.updateView();
                    }
                }
                break;
                case 1004:
                {

                }
                break;
                case 1000://查询数据返回
                {
                    // Query replies arrive as a serialized JSON object; an empty or missing one
                    // ends handling.
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                    if(jData == null || jData.isEmpty())
                    {
                        return;
                    }

                    // Rank reply: the parsed rows replace mExpand (kept unchanged if parsing gave
                    // null), the overview pager gets the list, and the rows are then subscribed
                    // and their base data requested.
                    if(mRequestCode[2] == requestNO)//排名字段请求
                    {
                        ArrayList<PbNameTableItem> list = parseRankDataSet(jData);

                        if(list != null)
                        {
                            mExpand.clear();
                            mExpand.addAll(list);
                        }

                        ((PbGaiLanPager)gaiLanPager).setList(mExpand);
                        ((PbGaiLanPager)gaiLanPager).updateExpandableLV();
                        requestData(mExpand, null, false);
                        requestZQStockInfo(mExpand,null);// zq data
                    }
                    else if(requestNO == mRequestCode[3]
                            && mCurrentPager == GP_GAILAN_PAGE)
                    {
                        fillRankList(jData, mLZBKArray, 3);
                    }
                    else if(requestNO == mRequestCode[4]
                            && mCurrentPager == GP_GAILAN_PAGE)
                    {
                        fillRankList(jData, mLZGLArray, 3);
                    }
                    else if(requestNO == mRequestCode[6]
                            && functionNO == 30)//个股
                    {
                        ArrayList<PbNameTableItem> list = parseSortStockData(jData);
                        if(list != null)
                        {
                            mDatas.clear();
                            mDatas.addAll(list);
                        }
                        requestData(mDatas, null, true);
                        requestZQStockInfo(mDatas,null);// zq data
                    }
                    else if(requestNO == mRequestCode[7]
                            && functionNO == 30)//板块数据
                    {
                        ArrayList<PbNameTableItem> list = parseSortStockData(jData);
                        if(list != null)
                        {
                            mBKLArray.clear();
                            mBKLArray.addAll(list);
                        }
                        requestData(mBKLArray, null, true);
                        // Requests base data for the sorted block list.
                        requestZQStockInfo(mBKLArray,null);// zq data
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Maps the current block page to its group code; on any other page it does nothing, so callers
     * must set mCurrentPager first.
     */
    public void LoadBanKuaiData()
    {
        String group = "";
        if(mCurrentPager == GP_HANGYE_PAGE)//行业
        {
            group = industryType;
        }
        else if(mCurrentPager == GP_DIQU_PAGE)//地区
        {
            group = regionType;
        }
        else if(mCurrentPager == GP_GAILIAN_PAGE)//概念
        {
            group = themeType;
        }
        else
        {
            return;
        }
        loadBanKuaiList(group);
    }

    /**
     * Builds a general-data query (function 30) for one group code of market 20000, the same
     * market whose name table loadBanKuaiList reads; the array is nested as a string. Returns the
     * request number, or -1 when the quote module is not loaded, which then matches no reply.
     */
    private int requestGroupData(String groupCode)
    {
        PbJSONObject jsonObject1 = new PbJSONObject();
        jsonObject1.put("2", "1", false);
        jsonObject1.put("3", "62", false);
        PbJSONArray array = new PbJSONArray();
        PbJSONObject item = new PbJSONObject();
        item.put("5", "20000", false);
        item.put("7", groupCode, false);
        array.add(item.getString());
        jsonObject1.put("4", array.getString(), true);
        String msgJSON = jsonObject1.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            return ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(requestPageId,requestSubId, 30, msgJSON);
        }
        return -1;
    }

    /**
     * An unknown group code leaves the group name empty and passes it to the name-table lookup.
     */
    private void loadBanKuaiList(String group)
    {
        String groups = "";
        if(group.equals(regionType))
        {
            groups = "DIYU";
        }
        else if(group.equals(industryType))
        {
            groups = "HANGYE";
        }
        else if(group.equalsIgnoreCase(themeType))
        {
            groups = "ZHUTI";
        }

        PbNameTable nt = PbHQDataManager.getInstance().getNameTable((short) 20000);
        // The list is cleared before the null check, so a missing name table leaves the block page
        // empty and the pager is not redrawn.
        mBKLArray.clear();
        if(nt == null)
        {
            return;
        }
        ArrayList<PbNameTableItem> tmpList = nt.getDataByGroup((short) 20000, groups);
        mBKLArray.addAll(tmpList);
        bangKuaiPager.updateView();
    }

    /**
     * Subscribes only the visible window of mBKLArray: with mStartIndex 0, mEndIndex 20 and 50
     * blocks, items 0 to 19 are sent; with 8 blocks, items 0 to 7.
     */
    public void queryBkPushData()
    {
        PbJSONArray array = new PbJSONArray();

        if(mEndIndex < mStartIndex + pageSize)
        {
            mEndIndex = mStartIndex + pageSize;
        }

        ArrayList<PbNameTableItem> mArray = new ArrayList<PbNameTableItem>();

        mTotalListItemNum = mBKLArray.size();
        for(int i = mStartIndex; i < mTotalListItemNum && i < mEndIndex; i++)
        {
            mArray.add(mBKLArray.get(i));
        }

        // Each entry carries the market id as a string and the contract id.
        for(PbNameTableItem nameItem : mArray)
        {
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(nameItem.MarketID), false);
            obj.put("3", nameItem.ContractID, false);
            array.add(obj.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", array.getString(), true);

        String msgJSON = jsonObject.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            // Action 0 is the same value requestData sends for real-time subscriptions.
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestPageId,requestSubId, 0, msgJSON);
        }
    }

    /**
     * Subscribes every code in the list with no window; a null list sends nothing, and a missing
     * module sends nothing without an error.
     */
    private void subscribeCodeList(ArrayList<PbCodeInfo> indexList)
    {
        PbJSONArray array = new PbJSONArray();

        if(indexList == null)
        {
            return;
        }

        for(PbCodeInfo item : indexList)
        {
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(item.MarketID), false);
            obj.put("3", item.ContractID, false);
            array.add(obj.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", array.getString(), true);
        String msgJSON = jsonObject.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestPageId,requestSubId, 0, msgJSON);
        }

    }

    /* 请求zq基础数据 */
    public void requestZQStockInfo(ArrayList<PbNameTableItem> list,String msg)
    {
        // Nothing is sent for an empty list, so callers can pass freshly cleared lists.
        if(list == null || list.size() <= 0)
        {
            return;
        }

        // The module is looked up again here if initData has not loaded it, so this works before
        // or after initData.
        if(hqModule == null)
        {
            hqModule = new PbModuleObject();
        }
        if(hqModule.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if(hqModule.mModuleObj == null)
        {
            return;
        }
        ArrayList<PbNameTableItem> mArray = new ArrayList<PbNameTableItem>();

        // Same window rule as requestData, so base data and subscriptions cover the same rows.
        if(mEndIndex < mStartIndex + pageSize)
        {
            mEndIndex = mStartIndex + pageSize;
        }

        mTotalListItemNum = list.size();
        for(int i = mStartIndex; i < mTotalListItemNum && i < mEndIndex; i++)
        {
            mArray.add(list.get(i));
        }

        PbJSONArray array = new PbJSONArray();
        int nCount = mArray.size();
        for(int nIndex = 0; nIndex < nCount; nIndex++)
        {
            PbNameTableItem contract = mArray.get(nIndex);
            PbJSONObject contractItem = new PbJSONObject();
            // Base-data entries use keys "3" and "4" under "2", unlike the "2" and "3" under "1"
            // of subscriptions.
            contractItem.put("3", PbSTD.IntToString(contract.MarketID), false);
            contractItem.put("4", contract.ContractID, false);
            array.add(contractItem.getString());
        }

        PbJSONObject msgUnit = new PbJSONObject();
        msgUnit.put("2", array.getString(), true);
        // A caller-supplied message replaces the body built above, which is then discarded.
        if(msg == null)
        {
            msg = msgUnit.toJSONString();
        }

        PbLog.d("HQPush request");
        if(hqModule.mModuleObj != null)
        {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(requestPageId, requestSubId, 2, msg);
        }

        PbLog.i(TAG, msg);
    }

    @Override
    public void addChildView()
    {
        // The inflated layout is added to the base class's content frame before initViews looks up
        // tabs and pages.
        rootView = View.inflate(mActivity, R.layout.pb_hq_gupiao_fragment, null);
        tabListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        mflContent.addView(rootView);
        initViews();
    }

    /**
     * Builds the tab list and the index of each known page. Page slots not in the configured menu
     * stay at -1, so comparisons against them never match. Indexes follow the order of the
     * configured menu and are positions among the shown tabs only.
     */
    private void updateMonitorPage()
    {
        // New lists are built on every call, so tabSettings and tabNames always match each other
        // index by index.
        tabNames = new ArrayList<String>();
        tabSettings = new ArrayList<PbStockMenuSettingData>();

        ArrayList<PbStockMenuSettingData> mStockMenus = PbGlobalData.getInstance().getStockMenus();
        if(mStockMenus == null || mStockMenus.isEmpty())
        {
            // 如果没有配置数据，使用默认页面列表
            int mCount = pageTitles.length;
            for(int i = 0 ; i < mCount ; i++)
            {
                PbStockMenuSettingData item = new PbStockMenuSettingData();
                item.checked = true;
                item.name = pageTitles[i];
                item.hqType = 0;
                item.pageId = pageIds[i];
                tabSettings.add(item);
                tabNames.add(item.name);
            }

            /* 0-概览 1-个股 2-指数 3-行业 4-地区 5-主题 */
            GP_GAILAN_PAGE = 0;
            GP_GEGU_PAGE = 1;
            GP_ZHISHU_PAGE = 2;
            GP_HANGYE_PAGE = 3;
            GP_DIQU_PAGE = 4;
            GP_GAILIAN_PAGE = 5;
            mIsLZBKShow = true;
        }
        else
        {
            // 按配置生成页面列表
            int mCount = mStockMenus.size();
            for(int i = 0 ; i < mCount ; i++)
            {
                /* 如果菜单未选中,则不显示 */
                PbStockMenuSettingData item = mStockMenus.get(i);
                // Unchecked menus get no tab and leave their GP_ index at -1.
                if(item.checked)
                {
                    tabSettings.add(item);
                    tabNames.add(item.name);
                    if(item.pageId == 801100)
                    {
                        /* 如果注册了表头概览页面，再判断是否显示领涨板块 */
                        int mBlockCount = item.list.size();
                        for(int j = 0 ; j < mBlockCount ; j++)
                        {
                            PbStockMenuPlateData block = item.list.get(j);
                            // This method only ever sets the flag to true; plate id 1 being
                            // checked under the overview menu enables it.
                            if(block.plateChecked && block.plateId == 1)
                            {
                                mIsLZBKShow = true;
                            }
                        }

                        // The index is that of the tab just added: with menus [stocks unchecked,
                        // overview checked, index checked], GP_GAILAN_PAGE becomes 0 and
                        // GP_ZHISHU_PAGE 1.
                        GP_GAILAN_PAGE = tabSettings.size() - 1;
                    }
                    else if(item.pageId == 801101)
                    {
                        GP_GEGU_PAGE = tabSettings.size() - 1;
                    }
                    else if(item.pageId == 801102)
                    {
                        GP_ZHISHU_PAGE = tabSettings.size() - 1;
                    }
                    else if(item.pageId == 801111)
                    {
                        GP_HANGYE_PAGE = tabSettings.size() - 1;
                    }
                    else if(item.pageId == 801112)
                    {
                        GP_DIQU_PAGE = tabSettings.size() - 1;
                    }
                    else if(item.pageId == 801113)
                    {
                        GP_GAILIAN_PAGE = tabSettings.size() - 1;
                    }
                }
            }
        }
    }

    private void initViews()
    {
        // The stock page starts on all groups; "全部" is the value updateStockListData and
        // requestSortByGroup treat as every market.
        mChosedGroup = "全部";
        mCurrentItem = "全部";
        mBKLArray = new ArrayList<PbNameTableItem>();
        mExpand = new ArrayList<PbNameTableItem>();

        /* 更新菜单列表数据 */
        updateMonitorPage();

        // 初始化头部滚动条
        if(topTabAdapter == null)
        {
            // The adapter is created once and keeps the first tabNames list it gets.
            topTabAdapter = new PbHLVAdapter(mActivity, tabNames, tabListView, tabNames.size() - 1);
        }
        tabListView.setAdapter(topTabAdapter);

        // 点击标签切换页面
        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tab click resets the shared scroll position, moves the highlight, records the
                // position and shows the page without the resume shortcuts.
                mListener.resetToPos();
                topTabAdapter.setSeclection(position);
                topTabAdapter.notifyDataSetChanged();
                mCurrentPosition = position;
                switchPage(false);
            }
        });

    }

    private void switchPage(boolean isFromResume)
    {
        // The stock map is emptied on every switch; only the stock case rebuilds it, through
        // loadELVData.
        if(mChildDataMap != null)
        {
            mChildDataMap.clear();
        }

        if(contentLayout != null)
        {
            contentLayout.removeAllViews();

        }

        // The page shown depends on the page id stored at mCurrentPosition, not on the position
        // itself, so configured tab orders work.
        switch(tabSettings.get(mCurrentPosition).pageId)
        {
            case 801100:
            {
                // The overview pager is created only if initData has not already done so.
                if(gaiLanPager == null)
                {
                    gaiLanPager = new PbGaiLanPager(mActivity, rankFields, rankDataMap, mHandler, this, mExpand);
                    ((PbGaiLanPager)gaiLanPager).mIsLZBKShow = mIsLZBKShow;
                    gaiLanPager.initData();
                }
                contentLayout.addView(gaiLanPager.getView());//概览

                // Only the stock page passes 0 to setDrawerLockMode and shows the left header text
                // naming the chosen group; every other page passes 1 and hides it.
                mDrawerLayout.setDrawerLockMode(1);
                tv_public_head_left.setVisibility(View.INVISIBLE);
                mCurrentPager = GP_GAILAN_PAGE;
                // The overview subscribes the index list, queries groups "1" and "2" into slots 3
                // and 4 (their replies fill mLZBKArray and mLZGLArray) and requests base data for
                // the rank rows.
                subscribeCodeList(hsIndexList);
                mRequestCode[3] = requestGroupData("1");
                mRequestCode[4] = requestGroupData("2");
                requestZQStockInfo(mExpand,null);
            }
            break;
            case 801101:
            {
                if(geGuPager == null)
                {
                    geGuPager = new PbGeGuPager(mActivity,this,mDatas);
                    geGuPager.initData();
                }
                // Rebuilds the map that the start of this method emptied, before the stock list is
                // recomputed from it.
                loadELVData();
                ((PbGeGuPager) geGuPager).updateHeadView();
                contentLayout.addView(geGuPager.getView());//个股

                mDrawerLayout.setDrawerLockMode(0);
                tv_public_head_left.setVisibility(View.VISIBLE);
                mCurrentPager = GP_GEGU_PAGE;

                // On a resume the chosen group and header are kept; otherwise mDatas is rebuilt
                // from the chosen group and the sort header reset.
                if(!isFromResume)
                {
                    updateStockListData();
                    ((PbGeGuPager) geGuPager).resetHead();
                }
                requestData(mDatas, null, true);
                requestZQStockInfo(mDatas,null);
            }
            break;
            case 801102:
            {
                if(zhiShuPager == null)
                {
                    zhiShuPager = new PbZhiShuPager(mActivity,this);
                    zhiShuPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(zhiShuPager.getView() );//指数

                tv_public_head_left.setVisibility(View.INVISIBLE);
                mCurrentPager = GP_ZHISHU_PAGE;
                // allIndexList stays null when any of its four sources was missing in initData,
                // and subscribeCodeList then sends nothing.
                subscribeCodeList(allIndexList);
            }
            break;
            case 801111:
            {
                if(bangKuaiPager == null)
                {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(bangKuaiPager.getView() );//行业

                // Selecting the block page already shown, or resuming on it, keeps the current
                // rows and skips reloading and resubscribing.
                if(mCurrentPager != GP_HANGYE_PAGE)
                {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    tv_public_head_left.setVisibility(View.INVISIBLE);
                    // mCurrentPager must be set before LoadBanKuaiData, which picks the group from
                    // it.
                    mCurrentPager = GP_HANGYE_PAGE;
                    if(!isFromResume)
                    {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
            }
            break;
            case 801112:
            {
                if(bangKuaiPager == null)
                {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(bangKuaiPager.getView() );//地区

                // Same flow as the industry page, with the region group.
                if(mCurrentPager != GP_DIQU_PAGE)
                {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    tv_public_head_left.setVisibility(View.INVISIBLE);
                    mCurrentPager = GP_DIQU_PAGE;
                    if(!isFromResume)
                    {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
            }
            break;
            case 801113:
            {
                if(bangKuaiPager == null)
                {
                    bangKuaiPager = new PbBangKuaiPager(mActivity, this, mBKLArray);
                    bangKuaiPager.initData();
                }
                mDrawerLayout.setDrawerLockMode(1);
                contentLayout.addView(bangKuaiPager.getView() );//概念

                // Same flow as the industry page, with the theme group.
                if(mCurrentPager != GP_GAILIAN_PAGE)
                {
                    mBKLArray.clear();
                    ((PbBangKuaiPager) bangKuaiPager).updateHeadView();
                    tv_public_head_left.setVisibility(View.INVISIBLE);
                    mCurrentPager = GP_GAILIAN_PAGE;
                    if(!isFromResume)
                    {
                        ((PbBangKuaiPager) bangKuaiPager).resetHead();
                    }
                    LoadBanKuaiData();
                    queryBkPushData();
                }
            }
            break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            // A page chosen through showMineHQPageByIndex is shown in full; otherwise the current
            // page is reshown with the resume shortcuts.
            if(pendingPageShow)
            {
                pendingPageShow = false;
                switchPage(false);
            }
            else
            {
                switchPage(true);
            }

            // When embedded in the my-quotes screen, this fragment's own title bar and tabs are
            // hidden and the parent's title shows the current group.
            if(fromMyHQ)
            {
                hideViews();
                setMineHQMenuName(mCurrentItem);
                mListener.resetToPos();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A hidden fragment does no work on resume; onHiddenChanged reshows it later.
        if(!isHidden())
        {
            switchPage(true);
            if(fromMyHQ)
            {
                // Embedded mode reads the target page without clearing the intent; standalone mode
                // clears it after a positive page id.
                getWhGotoPageInfo();
                hideViews();
                setMineHQMenuName(mCurrentItem);
            }
            else
            {
                getGotoPageInfo();
            }
        }
    }

    @Override
    public void initData()
    {
        super.initData();
        if(userMarkets == null)
        {
            userMarkets = PbGlobalData.getInstance().getGPsettingList();
        }

        mDatas = new ArrayList<PbNameTableItem>();
        // The overview page id is used as page and sub id of every request this fragment sends.
        mPagerId = 801100;
        mBaseHandler = mHandler;
        requestPageId = 801100;
        requestSubId = 801100;
        // Ten slots; see mRequestCode for which slots are used.
        mRequestCode = new int[10];
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        // Each list is fetched only once, so calling initData again keeps the earlier lists.
        if(hsIndexList == null)
        {
            hsIndexList = PbGlobalData.getInstance().getHSZhiShuArray();
        }

        if(gzIndexList == null)
        {
            gzIndexList = PbGlobalData.getInstance().getGZZhiSZArray();
        }

        if(domesticIndexList == null)
        {
            domesticIndexList = PbGlobalData.getInstance().getGNZhiShengZArray();
        }

        if(domesticFuturesIndexList == null)
        {
            domesticFuturesIndexList = PbGlobalData.getInstance().getGNZhiGZQHArray();
        }

        if(stockOptionList == null)
        {
            stockOptionList = PbGlobalData.getInstance().getGuZhiQQArray();
        }

        // The combined index list is built only when all four sources exist, in the order gz,
        // domestic, futures, options.
        if(allIndexList == null &&
                gzIndexList != null &&
                domesticIndexList != null &&
                domesticFuturesIndexList != null &&
                stockOptionList != null)
        {
            allIndexList = new ArrayList<PbCodeInfo>();
            allIndexList.addAll(gzIndexList);
            allIndexList.addAll(domesticIndexList);
            allIndexList.addAll(domesticFuturesIndexList);
            allIndexList.addAll(stockOptionList);
        }

        if(extraCodeList == null)
        {
            extraCodeList = new ArrayList<PbCodeInfo>();
        }

        mLZBKArray = new ArrayList<PbNameTableItem>();
        mLZGLArray = new ArrayList<PbNameTableItem>();

        // initRankFields also runs loadELVData, so mChildDataMap exists before it is read below.
        initRankFields();

        if(gaiLanPager == null)
        {
            gaiLanPager = new PbGaiLanPager(mActivity, rankFields, rankDataMap, mHandler, this, mDatas);
            ((PbGaiLanPager)gaiLanPager).mIsLZBKShow = mIsLZBKShow;
            gaiLanPager.initData();
        }

        if(userMarkets == null)
        {
            return;
        }

        // Starts on the first market group; the map is keyed by market names, so the "全部" fallback
        // finds a list only if a market has that name.
        if(userMarkets.size() >= 1)
        {
            mChosedGroup = userMarkets.get(0).mName;
            ArrayList<PbNameTableItem> nameItems = mChildDataMap.get(mChosedGroup);
            // An empty list falls back to "全部"; a group missing from the map keeps its name and
            // leaves mDatas empty.
            if(nameItems != null && nameItems.size() <= 0)
            {
                mChosedGroup = "全部";
                nameItems = mChildDataMap.get(mChosedGroup);
            }
            if(nameItems != null && nameItems.size() > 0)
            {
                mDatas.clear();
                mDatas.addAll(nameItems);
            }
        }

        mDrawerLayout.setDrawerLockMode(1);
    }

    /**
     * 设置此fragment是否从我的行情界面跳转过来的
     */
    public void setFromMyHQ(boolean fromMyHQ, PbWoDeHangQingFragment parent)
    {
        // Both values are needed: setMineHQMenuName forwards only when the flag is set and a
        // parent is given.
        this.fromMyHQ = fromMyHQ;
        myHQFragment = parent;
    }

    /**
     * 设置我的行情标题的文字
     */
    @Override
    protected void setMineHQMenuName(String str)
    {
        if(myHQFragment != null && fromMyHQ)
        {
            myHQFragment.setMineHQMenuName(str);
        }
    }

    @Override
    public void setMineHQCurrentIndex(int index)
    {
        // Records the position only; the page is switched by the next switchPage call.
        mCurrentPosition = index;
    }

    @Override
    public void showMineHQPageByIndex(int index)
    {
        // The switch is deferred: the next onHiddenChanged that shows this fragment runs
        // switchPage(false).
        mCurrentPosition = index;
        pendingPageShow = true;
    }

    @Override
    public void onMineHQTitleItemClick(int index)
    {
        // Title clicks are ignored unless this fragment is visible and embedded.
        if(isHidden() || !fromMyHQ)
        {
            return;
        }
        mCurrentPosition = index;
        switchPage(false);
        setMineHQMenuName(mCurrentItem);
    }

    public void hideViews()
    {
        if(incl_head_titlebar != null)
        {
            incl_head_titlebar.setVisibility(View.GONE);
        }

        if(tabListView != null)
        {
            tabListView.setVisibility(View.GONE);
        }
    }


    private void initRankFields()
    {
        if(rankFields == null)
        {
            rankFields = new ArrayList<PbTopRankData>();
        }
        // The list is cleared and refilled in place, so pagers holding it see the new fields.
        rankFields.clear();

        if(rankSourceList != null)
        {
            for(PbTopRankData rank : rankSourceList)
            {
                rankFields.add(rank);
            }
        }

        if(rankDataMap == null)
        {
            rankDataMap = new HashMap<Short, ArrayList<PbTopRankData>>();
        }
        // Each field id gets a fresh empty list, replacing any earlier data for that id; fields
        // sharing an id share one entry.
        int nCount = rankFields.size();
        for(int i = 0; i < nCount; i++)
        {
            ArrayList<PbTopRankData> dataList = new ArrayList<PbTopRankData>();
            rankDataMap.put(rankFields.get(i).id, dataList);
        }

        loadELVData();
    }

    public void loadELVData()
    {
        if(mChildDataMap == null)
        {
            // The map is created once and cleared on later calls, so holders of it keep a valid
            // reference.
            mChildDataMap = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        }
        else
        {
            mChildDataMap.clear();
        }

        if(userMarkets == null)
        {
            return;
        }
        int nCount = userMarkets.size();

        for(int nIndex = 0; nIndex < nCount; nIndex++)
        {
            PbCUserMarket market = userMarkets.get(nIndex);
            String key = market.mName;
            marketMenus = market.getMarketMenuList();
            // One list per market gathers the rows of all rules in all its menus.
            ArrayList<PbNameTableItem> array = new ArrayList<PbNameTableItem>();
            for(int i = 0; i < marketMenus.size(); i++)
            {
                PbCUserMarketMenu menu = marketMenus.get(i);
                for(PbCUserMarketMenuRule rule : menu.mRules)
                {
                    // Rules whose market id converts to zero or less, or whose market has no name
                    // table, are skipped.
                    Short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                    if(marketID <= 0)
                    {
                        continue;
                    }
                    PbNameTable lNameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                    if(lNameTable == null)
                    {
                        continue;
                    }
                    String category = rule.mCategory;

                    // "MarketAndCode" adds the matching code, "MarketAndGroup" one group, "Market"
                    // the whole market; other categories add nothing.
                    if(category.equalsIgnoreCase("MarketAndCode"))
                    {
                        ArrayList<PbNameTableItem> tmpList = lNameTable.getDataByCode(marketID, rule.mCode);
                        array.addAll(tmpList);
                    }
                    else if(category.equalsIgnoreCase("MarketAndGroup"))
                    {
                        ArrayList<PbNameTableItem> tmpList = lNameTable.getDataByGroup(marketID, rule.mGroupCode);
                        array.addAll(tmpList);
                    }
                    else if(category.equalsIgnoreCase("Market"))
                    {
                        ArrayList<PbNameTableItem> tmpList = lNameTable.getData(marketID);
                        array.addAll(tmpList);
                    }
                }
                // The market's list object is put in after its first menu, so later menus still
                // add to it through the shared reference; a second market with the same name is
                // dropped, and a market with no menus gets no entry.
                if(!mChildDataMap.containsKey(key))
                {
                    mChildDataMap.put(key, array);
                }
            }
        }
    }

    public LinkedHashMap<String, ArrayList<PbNameTableItem>> getmChildDataMap()
    {
        return mChildDataMap;
    }

    /**
     * Subscribes the visible window of the list: action 0 for real time, 1 otherwise.
     */
    public void requestData(ArrayList<PbNameTableItem> list, String msg, boolean iRealTime)
    {
        if(list == null || list.size() <= 0)
        {
            return;
        }

        if(hqModule == null)
        {
            hqModule = new PbModuleObject();
        }
        if(hqModule.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if(hqModule.mModuleObj == null)
        {
            return;
        }
        ArrayList<PbNameTableItem> mArray = new ArrayList<PbNameTableItem>();

        // With mStartIndex 30 and mEndIndex 20, the end is raised to 45, so items 30 to 44 are
        // sent.
        if(mEndIndex < mStartIndex + pageSize)
        {
            mEndIndex = mStartIndex + pageSize;
        }

        mTotalListItemNum = list.size();
        for(int i = mStartIndex; i < mTotalListItemNum && i < mEndIndex; i++)
        {
            mArray.add(list.get(i));
        }

        PbJSONArray array = new PbJSONArray();
        int nCount = mArray.size();
        for(int nIndex = 0; nIndex < nCount; nIndex++)
        {
            PbNameTableItem contract = mArray.get(nIndex);
            PbJSONObject contractItem = new PbJSONObject();
            contractItem.put("2", PbSTD.IntToString(contract.MarketID), false);
            contractItem.put("3", contract.ContractID, false);
            array.add(contractItem.getString());
        }

        PbJSONObject msgUnit = new PbJSONObject();
        msgUnit.put("1", array.getString(), true);
        // A caller-supplied message replaces the built body.
        if(msg == null)
        {
            msg = msgUnit.toJSONString();
        }
        int nAction = 0;
        if(iRealTime)
        {
            nAction = 0;
        }
        else
        {
            nAction = 1;
        }
        PbLog.d("HQPush request");
        if(hqModule.mModuleObj != null)
        {

            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestPageId,requestSubId, nAction, msg);
        }
        PbLog.i(TAG, msg);
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap()
    {
        return mChildDataMap;
    }

    /**
     * Fills list from a rank reply, at most maxCount rows per group (0 meaning all), then
     * subscribes the rows with action 1.
     */
    private void fillRankList(JSONObject jData, ArrayList<PbNameTableItem> list, int maxCount)
    {
        int nIndex = 0;
        // The list is cleared first, so a missing or malformed reply leaves it empty.
        list.clear();
        if(jData == null)
        {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return;
        }

        JSONArray data = (JSONArray) jData.get("Data");
        if(data == null)
        {
            return;
        }
        for(int nGroup = 0; nGroup < data.size(); nGroup++)
        {
            JSONObject jGroup = (JSONObject) data.get(nGroup);
            JSONArray jRank = (JSONArray) jGroup.get("Rank");
            if(jRank == null)
            {
                // A group without "Rank" ends parsing without subscribing the rows gathered so
                // far.
                return;
            }

            // Zero is replaced by the first group's size, which then also caps later groups: with
            // a first group of 5, later groups give at most 5 rows.
            if(maxCount == 0)
            {
                maxCount = jRank.size();
            }
            for(nIndex = 0; nIndex < jRank.size() && nIndex < maxCount; nIndex++)
            {
                JSONObject jItem = (JSONObject) jRank.get(nIndex);
                short marketID = Short.valueOf(jItem.getAsString("11"));
                String contractID = jItem.getAsString("10");
                PbNameTable lNameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                PbNameTableItem item = new PbNameTableItem();
                // Rows whose market has no name table are left out.
                if(lNameTable != null)
                {
                    lNameTable.getItemData(item, marketID, contractID);
                    list.add(item);
                }
            }
        }

        subscribeNameItems(list);
    }

    /**
     * Subscribes all given items with action 1 without storing the request number.
     */
    private void subscribeNameItems(ArrayList<PbNameTableItem> items)
    {
        PbJSONArray array = new PbJSONArray();
        for(int i = 0; i < items.size(); i++)
        {
            PbNameTableItem tmp = items.get(i);
            // 根据每个合约ID生成一个PbJSONObject
            PbJSONObject tmpObj = new PbJSONObject();
            tmpObj.put("2", PbSTD.IntToString(tmp.MarketID), false);
            tmpObj.put("3", tmp.ContractID, false);
            array.add(tmpObj.getString());

        }
        PbJSONObject obj = new PbJSONObject();
        obj.put("1", array.getString(), true);// 把JSONArray当成字符串传入JSON对象

        String msgJSON = obj.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestPageId,requestSubId, 1, msgJSON);
        }
    }

    /**
     * Collects the rules of the chosen market, or of every market when "全部" is chosen, and sends
     * one sort query; names are compared without case.
     */
    public void requestSortByGroup(int sortField, int sortOrder)
    {
        ArrayList<PbCUserMarketMenuRule> rules = new ArrayList<PbCUserMarketMenuRule>();
        int nMarketCount = userMarkets.size();
        for(int nIndex = 0; nIndex < nMarketCount; nIndex++)
        {
            PbCUserMarket tmp = userMarkets.get(nIndex);
            if(!tmp.mName.equalsIgnoreCase(mChosedGroup) && !mChosedGroup.equals("全部"))
            {
                continue;
            }
            marketMenus = tmp.getMarketMenuList();

            int mCount = marketMenus.size();
            for(int i = 0; i < mCount; i++)
            {
                PbCUserMarketMenu menu = marketMenus.get(i);
                rules.addAll(menu.mRules);
            }
        }
        requestGeneralDataByGroup(rules, sortField, sortOrder);
    }

    /**
     * Sort query for rule groups: each rule gives its market id and the group offset the data
     * manager finds for it; the reply returns in slot 6 and refills mDatas.
     */
    public void requestGeneralDataByGroup(ArrayList<PbCUserMarketMenuRule> rules, int sortField, int sortOrder)
    {
        PbJSONArray array = new PbJSONArray();
        PbJSONObject obj = new PbJSONObject();
        obj.put("2", PbSTD.IntToString(sortField), false);
        obj.put("3", PbSTD.IntToString(sortOrder), false);
        int nMarketCount = rules.size();
        for(int nIndex = 0; nIndex < nMarketCount; nIndex++)
        {
            PbCUserMarketMenuRule tmp = rules.get(nIndex);
            PbJSONObject tmpObj = new PbJSONObject();
            tmpObj.put("5", tmp.mMarketID, false);
            int groupIndex = PbHQDataManager.getInstance().getMarketGroupOffset((short) PbSTD.StringToInt(tmp.mMarketID), tmp.mGroupCode);
            tmpObj.put("7", groupIndex + "", false);
            array.add(tmpObj.getString());
        }
        obj.put("4", array.getString(), true);// 把JSONArray当成字符串传入JSON对象

        String msgJSON = obj.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            mRequestCode[6] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(requestPageId,requestSubId, 30, msgJSON);
        }
    }

    /**
     * Sort query for every block in mBKLArray, not just the window; the reply returns in slot 7
     * and replaces the block rows.
     */
    public void requestBKGeneralData(int sortField, int sortOrder)
    {
        PbJSONArray array = new PbJSONArray();
        PbJSONObject obj = new PbJSONObject();
        obj.put("2", PbSTD.IntToString(sortField), false);
        obj.put("3", PbSTD.IntToString(sortOrder), false);
        int nMarketCount = mBKLArray.size();
        for(int nIndex = 0; nIndex < nMarketCount; nIndex++)
        {
            PbNameTableItem tmp = mBKLArray.get(nIndex);
            PbJSONObject tmpObj = new PbJSONObject();
            tmpObj.put("5", PbSTD.IntToString(tmp.MarketID), false);
            tmpObj.put("6", tmp.ContractID, false);
            array.add(tmpObj.getString());
        }
        obj.put("4", array.getString(), true);// 把JSONArray当成字符串传入JSON对象

        String msgJSON = obj.toJSONString();
        if(hqModule.mModuleObj != null)
        {
            mRequestCode[7] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(requestPageId,requestSubId, 30, msgJSON);
        }
    }

    /**
     * Parses a rank reply's "RankSize" groups: for each group, the list for its sort field ("801")
     * in rankDataMap is cleared and refilled, and a new item list is built.
     */
    private ArrayList<PbNameTableItem> parseRankDataSet(JSONObject jData)
    {
        if(jData == null)
        {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray data = (JSONArray) jData.get("Data");
        if(data == null)
        {
            return null;
        }
        int nIndex = 0;
        int nGroupSize = data.size();
        short sortField = 0;
        short sortType = 0;
        ArrayList<PbNameTableItem> itemList = null;
        // Each group replaces itemList, so only the last group's rows are returned: groups of 3
        // and 5 rows fill both field lists and return the 5 rows.
        for(int nGroup = 0; nGroup < nGroupSize; nGroup++)
        {
            JSONObject jGroup = (JSONObject) data.get(nGroup);
            JSONArray jRank = (JSONArray) jGroup.get("RankSize");
            if(jRank == null)
            {
                // A group without "RankSize" returns the previous group's rows, or null if it is
                // the first.
                return itemList;
            }
            int nSize = jRank.size();
            itemList = new ArrayList<PbNameTableItem>(nSize);
            sortField = (short) PbSTD.StringToInt(jGroup.getAsString("801"));
            sortType = (short) PbSTD.StringToInt(jGroup.getAsString("800"));
            // 判断HashMap里面是否已经存在对应的字段排名数据，如果没有就new一个并添加进hashMap中
            if(rankDataMap.get(sortField) == null)
            {
                ArrayList<PbTopRankData> itemDataList = new ArrayList<PbTopRankData>();
                rankDataMap.put(sortField, itemDataList);
            }
            rankDataMap.get(sortField).clear();
            for(nIndex = 0; nIndex < nSize; nIndex++)
            {
                PbTopRankData data2 = new PbTopRankData();
                JSONObject jItem = (JSONObject) jRank.get(nIndex);
                data2.sortField = sortField;
                data2.range = sortType;
                data2.code = jItem.getAsString("10");
                data2.market = (short) PbSTD.StringToInt(jItem.getAsString("11"));
                data2.fSortValue = PbSTD.StringToValue(jItem.getAsString("802"));
                data2.nLastClear = PbSTD.StringToInt(jItem.getAsString("24"));
                data2.nLastClose = PbSTD.StringToInt(jItem.getAsString("23"));
                data2.nLastPrice = PbSTD.StringToInt(jItem.getAsString("29"));

                rankDataMap.get(data2.sortField).add(data2);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(data2.market);
                PbNameTableItem gBasicdata = new PbNameTableItem();
                gBasicdata.MarketID = data2.market;
                gBasicdata.ContractID = data2.code;

                if(nameTable != null)
                {
                    nameTable.getItemData(gBasicdata, data2.market, data2.code);
                }
                // Rows keep their market and contract ids even when no name table fills the rest.
                itemList.add(gBasicdata);
            }

        }

        return itemList;
    }

    /**
     * 点击某个字段时，请求该字段对应的数据
     */
    public void requestPaiMing(int groupIndex)
    {
        // An index outside the field list does nothing; a negative index never matches in the
        // loop.
        int nCount = rankFields.size();
        if(nCount <= 0 || groupIndex >= nCount)
        {
            return;
        }
        for(int i = 0; i < nCount; i++)
        {
            if(i == groupIndex)
            {
                // Only an expanded field is queried; its count goes in the message and its range
                // and id as the query's sort type and field.
                if(rankFields.get(i).isExpand)
                {
                    short nFieldId = rankFields.get(i).id;
                    int count = rankFields.get(i).count;
                    short nSortType = rankFields.get(i).range;
                    PbJSONObject obj = new PbJSONObject();
                    obj.put("5", String.valueOf(count), false);
                    String msg = obj.toJSONString();
                    if(hqModule.mModuleObj != null)
                    {
                        mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(requestPageId,requestSubId, nSortType, nFieldId, msg);
                    }
                }
            }
        }
    }

    /**
     * 返回屏幕的大小 1、0为宽 2、1为高
     */
    public static int[] getScreenSize(Context context)
    {
        // Returns the default display size as {width, height} in pixels.
        int[] screenSize = new int[2];
        Point size = new Point();
        int width = 0, height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 13 the Point-based getSize is used; older systems use the Display width and
        // height getters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }
        else
        {
            // 得到显示屏宽高
            Display d = wm.getDefaultDisplay();
            width = d.getWidth();
            height = d.getHeight();
        }
        screenSize[0] = width;
        screenSize[1] = height;
        return screenSize;
    }

    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData)
    {
        PbLog.i(TAG, "Start parseSortStockData");
        if(jData == null)
        {
            PbLog.e(TAG, "Start parseSortStockData no data recieved");
            return null;
        }
        JSONArray data = (JSONArray) jData.get("Data");
        if(data == null)
        {
            PbLog.e(TAG, "end parseSortStockData no data recieved");
            return null;
        }

        // Groups without "Rank" are skipped, and the loop stops after the first group that has
        // one; null is returned when no group has one.
        int nGroupSize = data.size();
        ArrayList<PbNameTableItem> itemList = null;
        for(int nGroup = 0; nGroup < nGroupSize; nGroup++)
        {
            JSONObject jGroup = (JSONObject) data.get(nGroup);
            JSONArray jRank = (JSONArray) jGroup.get("Rank");
            if(jRank == null)
            {
                continue;
            }
            int nSize = jRank.size();
            itemList = new ArrayList<PbNameTableItem>(nSize);

            for(int nIndex = 0; nIndex < nSize; nIndex++)
            {
                JSONObject jItem = (JSONObject) jRank.get(nIndex);
                // Each row gets its market and contract ids even when the name table is missing.
                short marketID = (short) PbSTD.StringToInt(jItem.getAsString("11"));
                String contractID = jItem.getAsString("10");

                PbNameTable lNameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                PbNameTableItem tmpItem = new PbNameTableItem();
                tmpItem.MarketID = marketID;
                tmpItem.ContractID = contractID;
                if(lNameTable != null)
                {
                    lNameTable.getItemData(tmpItem, tmpItem.MarketID, contractID);
                }

                itemList.add(tmpItem);
            }
            break;// 只取第一组排名数据
        }

        PbLog.i(TAG, "end parseSortStockData");

        return itemList;
    }

    /**
     * 读取排名字段
     */
    public void readTopRankFieldFromConfig()
    {
        PbIniFile config = new PbIniFile();
        String iniName = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbHQConfig.ini");
        config.setFilePathAndName(mActivity, iniName);
        // Fields are cleared first, so an empty or missing "sortmenu" setting leaves no rank
        // fields.
        rankFields.clear();
        String menu = config.ReadString("stocksort", "sortmenu", "");
        if(menu.isEmpty())
        {
            return;
        }
        // At most 20 '|'-separated entries are read, stopping at the first empty one; each entry
        // gives name, range, id and count as comma-separated fields 1 to 4.
        for(int nIndex = 0; nIndex < 20; nIndex++)
        {
            String field = PbSTD.GetValue(menu, nIndex + 1, '|');
            if(field.isEmpty())
            {
                return;
            }
            String name = PbSTD.GetValue(field, 1, ',');
            String range = PbSTD.GetValue(field, 2, ',');
            String id = PbSTD.GetValue(field, 3, ',');
            String count = PbSTD.GetValue(field, 4, ',');

            PbTopRankData rankDataItem = new PbTopRankData();
            rankDataItem.name = name;
            rankDataItem.range = (short) PbSTD.StringToInt(range);
            rankDataItem.id = (short) PbSTD.StringToInt(id);
            rankDataItem.count = PbSTD.StringToInt(count);
            rankFields.add(rankDataItem);
        }
    }

    /**
     * 加入横排滚动view
     */
    @Override
    public void addHViews(PbCHScrollView hView)
    {
        // The row scroll view is linked to the right list so they scroll together; scroll-stop
        // events go to the stock pager.
        mListener.addHViews(hView, mListViewRight);
        if(hView instanceof PbObserverCHScrollView)
        {
            ((PbObserverCHScrollView) hView).setOnScrollStopListner((PbGeGuPager) geGuPager);
        }
    }

    public void addTitleHViews(PbCHScrollView hView)
    {
        // Title scroll views are registered only with the base listener, without a list.
        mListener.addHScrollView(hView);
    }

    public ListView rightList(PbTListView listViewRight)
    {
        // Stored so addHViews can pair scroll views with this list.
        mListViewRight = listViewRight;
        return mListViewRight;
    }

    @Override
    public void slidingMenuItemChange(String nameString)
    {
        super.slidingMenuItemChange(nameString);
        // The sort header is reset only while the stock page is showing.
        if(mCurrentPager == GP_GEGU_PAGE && geGuPager != null)
        {
            ((PbGeGuPager) geGuPager).resetHead();
        }

        mChosedGroup = nameString;
        mCurrentItem = nameString;
        // The stock rows are rebuilt for the new group, subscribed in real time and their base
        // data requested before the header text changes.
        updateStockListData();
        requestData(mDatas, null, true);
        requestZQStockInfo(mDatas,null);
        tv_public_head_left.setText(nameString);
    }

    public void updateStockListData()
    {
        // "全部" concatenates every group in map order, which is userMarkets order; an unknown group
        // leaves mDatas and the view unchanged.
        if(mChosedGroup.equals("全部"))
        {
            mDatas.clear();
            Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> entries = mChildDataMap.entrySet().iterator();
            while(entries.hasNext())
            {
                Map.Entry<String, ArrayList<PbNameTableItem>> entry = entries.next();
                mDatas.addAll(entry.getValue());
            }
        }
        else
        {
            ArrayList<PbNameTableItem> list = mChildDataMap.get(mChosedGroup);
            if(list == null)
            {
                return;
            }
            mDatas.clear();
            mDatas.addAll(list);
        }
        // geGuPager must already exist, since the refresh is not guarded.
        geGuPager.updateView();
    }

    public void pushHq(boolean enabled)
    {
        // Registers or unregisters this fragment's handler with the base class, turning pushed
        // quotes on or off.
        if(enabled)
        {
            super.regHandler();
        }
        else
        {
            super.unRegHandler();
        }
    }

    public void getGotoPageInfo()
    {
        Bundle bundle = mActivity.getIntent().getExtras();
        if(bundle != null)
        {
            // A missing "pageId" extra reads as 0, which changePageByPageId ignores.
            int pageId = bundle.getInt("pageId");
            changePageByPageId(pageId);
            if(pageId > 0)
            {
                // The intent is replaced after a positive page id so the jump is not applied again
                // on the next resume.
                mActivity.setIntent(new Intent());
            }
        }
    }

    public void getWhGotoPageInfo()
    {
        // Unlike getGotoPageInfo the intent is kept; lastPagerId stops the same page id from
        // switching again.
        Bundle bundle = mActivity.getIntent().getExtras();
        if(bundle != null)
        {
            int pageId = bundle.getInt("pageId");
            changePageByPageId(pageId);
        }
    }

    public void changePageByPageId(int pageId)
    {
        int nCurPg = -1;
        switch(pageId)
        {
            // Overview and index ids keep -1, so they never switch pages from here.
            case 801100:
                break;
            case 801101:
                nCurPg = GP_GEGU_PAGE;
                break;
            case 801102:
                break;
            case 801111:
                nCurPg = GP_HANGYE_PAGE;
                break;
            case 801112:
                nCurPg = GP_DIQU_PAGE;
                break;
            case 801113:
                nCurPg = GP_GAILIAN_PAGE;
                break;
            default:
                break;
        }

        // A page that is not configured keeps index -1 and is ignored. With pageId 801111,
        // GP_HANGYE_PAGE 3, lastPagerId -1 and mCurrentPosition 0, tab 3 is selected, scrolled
        // into view and shown with the resume shortcuts.
        if(nCurPg >= 0 && lastPagerId != nCurPg)
        {
            lastPagerId = nCurPg;
            // lastPagerId is recorded even when the tab is already selected, so a later request
            // for it does nothing.
            if(mCurrentPosition != nCurPg)
            {
                mCurrentPosition = nCurPg;
                topTabAdapter.setSeclection(mCurrentPosition);
                tabListView.scrollToIndex(mCurrentPosition);
                switchPage(true);
            }
        }
    }
}
