/*
 * Keeps the state behind an order entry page and turns it into quote and trade requests.
 * setStockData or updateOptionDataForResume load the chosen contract into mOptionData.
 * requestHQPushData then subscribes that contract together with held and watch-list contracts. The
 * requestWT methods derive type codes from mSellWTPriceMode and the FOK/FAK flags. They send a
 * single order, a split batch on the worker thread, or the parts that processZdWT produces, and
 * record request codes in mRequestCode. The quick-reverse flow tracks order numbers in
 * mTradeWTBHArray, polls them with refreshPCRecordStatus and cancels leftovers from a timer.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnFOKFAKChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 交易页面的下单的数据管理类
 */

public class TradeOrderManager implements OnHandlerMsgListener {

    /**
     * Passed as the first two ids of every quote and trade request sent from here. The constructor
     * assigns it only after initData has run.
     */
    private int sessionId;
    /**
     * Paired with sessionId in every request; it is set once in the constructor and never changed
     * afterwards.
     */
    private int accountIndex;

    /**
     * Holds request codes returned by the services, one slot per request kind: 0 trend, 1
     * subscribe, 3 ticks, 5 order, 6 and 8 buy-side and sell-side KMSL, 10 and 11
     * requestWTWithFlag single orders, 12 cancel. Each new request of a kind overwrites its slot,
     * so only the latest code of that kind is kept.
     */
    public int[] mRequestCode;

    /**
     * Sets the tick count that requestDetail asks for. mDealShowMax is computed once at
     * construction (25 - 5 = 20), and it does not follow later changes to mDealRequestMax.
     */
    public int mDealRequestMax = 25;
    public int mDealShowMax = mDealRequestMax - 5;


    public boolean mIsJC; // 是否是竞拍数据
    public String mCurrentKJBJContent; // 当前快捷报价内容
    public JSONObject mListData_CC;
    /**
     * getZSZYArrayFromHoldList reads the holding at this index. It must not be negative, and an
     * index past the end makes that method return the whole array.
     */
    public int mPos; // 选中持仓的位置
    /**
     * Read when a requestWT method builds an order and no special price mode applies; there mbFok
     * is checked before mbFak. resetFOKFAKStatus clears both flags, and setPriceEditContent also
     * clears them for fixed-price modes.
     */
    public boolean mbFok;
    public boolean mbFak;
    public int[] mKMSL;
    private TradeDetailHandler detailHandler; // 用于传递handler使用
    /**
     * requestWT(boolean, ...) copies this into the order record and the single request as the
     * price, so the page must set it before that call.
     */
    public String mWTPrice; // 委托价格缓存
    /**
     * Copied together with mMMLB into the record that requestWT(boolean, ...) builds; both must be
     * set before that call.
     */
    public char mKPBZ; //开平标志
    public char mMMLB; //买卖类别
    private Timer refreshTimer;

    private Timer secondTimer;
    /**
     * Returned by getOrderMode and replaced by setOrderMode; initData starts it at 201.
     */
    public int m2Key3CheckModule;

    /**
     * submitBatchWT appends to this list from the worker thread as each part is sent. Its size
     * therefore grows after requestWT has already returned.
     */
    public ArrayList<Integer> mWTRequestCodeArray; // Array类型，用于存储拆单的code值
    public boolean mIsWTCDSucess; // 是否撤单全部成功

    public ArrayList<PbCJListData> mCJDataArray; //委托成交结果
    /**
     * initData takes this list from PbGlobalData, and setOptionDataForDeal appends new ticks to
     * it.
     */
    public ArrayList<PbDealRecord> mDealDataArray; //最新交易数据（行情数据）
    public String mSJPrice;
    public PbTradeLocalRecord mTradeRecordKJFS;
    private PbHQService hqService;
    private OnFOKFAKChangeListener fokFakListener;
    private JSONObject resultObject;

    /**
     * processZdWT fills all three records. zdWTParts returns them in the order PJ, PC, then this
     * one, leaving out any with zero lots.
     */
    public PbTradeLocalRecord mTradeRecordZDWT; // 存放自动委托
    public PbTradeLocalRecord mTradeRecordZDWTPC; // 自动委托获得的平仓
    public PbTradeLocalRecord mTradeRecordZDWTPJ; // 自动委托获得的平今

    public boolean mSelfSearch=false;

    public ArrayList<Integer> mKJFSRequestCodeArray; // Array类型，用于存储快捷反手拆单的code值

    /**
     * refreshPCRecordStatus removes entries as they fill. When the KJFS timer fires, it sends a
     * cancel for each entry still listed.
     */
    public ArrayList<String> mTradeWTBHArray; // String类型，用于获取快捷反手拆单情况下的每一笔委托编号

    /**
     * refreshDWBZJ resets this to 0. It is only set when the current contract is found in the
     * tradeable list.
     */
    public float mDWBZJ;//单位保证金


    /**
     * requestHQPushData replaces this with the current trade data's hold list. Its data array
     * decides which held contracts are subscribed.
     */
    public JSONObject mHoldList;

    /**
     * Used with mPriceDotLen whenever getPriceByStep shifts a price by one step. initData sets
     * 0.01 with 2 decimals, and refreshDWBZJ overwrites the step from the matching
     * tradeable-contract entry.
     */
    public float mMinPriceStep;
    public int mPriceDotLen;
    public int mCCSelectedIndex;


    private static volatile TradeOrderManager instance;
    public ArrayList<PbTrendRecord> mTrendDataArray;
    public JSONObject mMoney;
    public JSONArray mDRWTCDList;
    public boolean mIsWTBack;
    private PbTradeRequestService tradeRequestService;
    public ArrayList<PbStockSearchDataItem> mSearchResultList;

    /**
     * While this is true, requestWTWithFlag refuses non-close requests with a toast. It is cleared
     * by the KJFS timer task, by a failed order in refreshPCRecordStatus and by requestWTCD.
     */
    public boolean mbKJFSRuning=false;

    /**
     * getZSZYArrayFromHoldList caches the selected holding's 1008 array here.
     */
    public JSONArray mJZSZYArray;

    /**
     * 快捷反手自动撤单定时器
     */
    private Timer kjfsTimer=null;
    private long lastTime=0;

    /**
     * submitTask creates this on first use. Its single thread runs tasks one at a time in the
     * order they were submitted.
     */
    private ExecutorService singleExecutor;


    public JSONObject mDRWTList;

    /**
     * Current price mode. In getPriceForInput, -1 without chaoyi takes the price from the edit
     * box. Modes 9, 20, 21, 22, 26, 28 and 29 pick special type codes in requestWT and
     * requestKMSL, and any other value falls back to code 50.
     */
    public int mSellWTPriceMode;
    public ArrayList<PbStockSearchDataItem> mSearchStockList;

    /**
     * Holds the contract shown on the page and its quote record. Most request methods return early
     * while mOptionData is null.
     */
    public PbCodeInfo mOptionCodeInfo = null;
    public PbStockRecord mOptionData = null;

    public List<PbTradeZJRecord> m_ZJDataList;

    /**
     * initData runs before sessionId, accountIndex and the worker thread are assigned, so it must
     * not depend on any of them. submitBatchWT needs the worker thread later.
     */
    public TradeOrderManager(int sessionId,int accountId, ExecutorService workerThread){
        initData();
        this.sessionId=sessionId;
        this.accountIndex=accountId;
        mWorkerThread=workerThread;
    }

    public boolean mbInitInputAmount=false;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public int mAmountChangeNum;
    public boolean mbIsChaoYiUse;
    public int mKeysMode;
    public int mStatusPC;
    public int mStatusInCC;

    /**
     * Supplied by the constructor. submitBatchWT runs split orders here instead of on the caller's
     * thread.
     */
    protected ExecutorService mWorkerThread;
    public boolean mbTradeModeAuto;
    /**
     * Set from the market id by setPriceEditContent or getMarket. getMCurrentKJBJContent indexes
     * that group's tables, so one of those methods must run first; the default is 2.
     */
    private int marketGroup = 2;

    /**
     * Resets the page state to defaults, looks up the quote and trade service modules and attaches
     * the shared trend and tick lists. It then reads the preferences that override some of those
     * defaults.
     */
    private void initData(){
        mSellWTPriceMode=-1;
        mbIsChaoYiUse=false;
        mIsWTBack=true;
        mbTradeModeAuto=false;
        mSelfSearch=false;
        mSearchResultList=new ArrayList<>();
        mSearchStockList=new ArrayList<>();
        m2Key3CheckModule = 201;
        mbFok=false;
        mbFak=false;
        m_ZJDataList=new ArrayList<>();
        mIsJC = false;
        mCurrentKJBJContent = "";
        mOptionCodeInfo=null;
        mOptionData=null;

        mSellWTPriceMode = -1;
        mbIsChaoYiUse=false;

        mStatusPC=0;
        mStatusInCC=0;
        mMinPriceStep=1/100.0f;
        mPriceDotLen=2;
        mAmountChangeNum=1;
        mCCSelectedIndex=-1;



        // Twenty slots are allocated; the highest index written in this class is 12.
        mRequestCode=new int[20];
        mWTRequestCodeArray=new ArrayList<>();
        mKJFSRequestCodeArray = new ArrayList<>();
        mKMSL = new int[4];
        mHoldList = new JSONObject();
        mListData_CC = new JSONObject();
        mMoney = new JSONObject();

        mDRWTCDList=new JSONArray();

        // requestDetail and requestHQPushData skip sending when this lookup returned null.
        hqService=(PbHQService)PbH5Utils.queryModule("PbModuleHQ");

        tradeRequestService=(PbTradeRequestService)PbH5Utils.queryModule("PbModuleTrade");

        // setOptionDataForTLine appends to and updates this list taken from PbGlobalData.
        mTrendDataArray= PbGlobalData.getInstance().getTrendDataArray();
        mDealDataArray= PbGlobalData.getInstance().getDealDataArray();


        // initData is called only from the constructor, where these fields start null. Each of the
        // five checks therefore creates a new record.
        if(mTradeRecordQBPC==null){
            mTradeRecordQBPC=new PbTradeLocalRecord();
        }
        if(mTradeRecordKJFS==null){
            mTradeRecordKJFS=new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPC==null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPJ==null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWT==null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }


        mTradeWTBHArray=new ArrayList<>();
        mCJDataArray=new ArrayList<>();

        // Runs last so the stored preferences replace defaults set above, such as mAmountChangeNum
        // = 1.
        getTradeSettings();
    }


    /**
     * Registers this manager on the handler. detailZSZYWithHoldData and requestYunConditions pass
     * detailHandler to PbYunJYManager, so they depend on this call having happened first.
     */
    public void setHandler(TradeDetailHandler handler){
        this.detailHandler=handler;
        detailHandler.addOnMsgListeners(this,0);
    }

    /**
     * Keyboard mode is 1 only when QHOrderUiStyle is exactly 1; any other stored value gives 0.
     * The step count defaults to 1 and auto mode to false. Auto mode together with keyboard mode 0
     * makes requestWT(boolean, ...) send zdWTParts.
     */
    public void getTradeSettings(){
        //交易键盘模式获取配置信息
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0) == 1) {
            mKeysMode = 1;
        }else{
            mKeysMode = 0;
        }
        //获取设置的加减号一次性修改的交易手数
        mAmountChangeNum= PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);

        //自动交易
        mbTradeModeAuto = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
    }
    /**
     * Maps a price mode to a price string read from stockRecord. Mode 0 takes field 72 for mmlb
     * '1' and field 73 otherwise. Mode 2 takes the opposite fields, and modes 1, 3 and 4 read
     * fields 5, 70 and 71. Any other mode yields an empty string.
     */
    public String getPriceBySettings(int sellWTPriceMode,PbStockRecord stockRecord,char mmlb,boolean isQuanping){
        int filedId=0;
        String newTempPrice="";
        switch(sellWTPriceMode){
            case 0:
                boolean isChaoYiUse = false;
                // The chaoyi preference key depends on the caller: isQuanping reads the quanping
                // key, and any other caller reads the KJFS key.
                if(isQuanping){
                    isChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
                }else{
                    isChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
                }

                if(mmlb=='1'){
                    newTempPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if(!isChaoYiUse){
                        return newTempPrice;
                    }else{
                        // With chaoyi on, the mode 0 price moves one mMinPriceStep with
                        // mPriceDotLen decimals. Direction false is used for mmlb '1' and true
                        // otherwise, so the two sides shift opposite ways.
                        newTempPrice = PbViewTools.getPriceByStep(newTempPrice, mMinPriceStep, false, mPriceDotLen);
                    }

                }else{
                    newTempPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if(!isChaoYiUse){
                        return newTempPrice;
                    }else{
                        newTempPrice = PbViewTools.getPriceByStep(newTempPrice, mMinPriceStep, true, mPriceDotLen);
                    }
                }


                return newTempPrice;
            case 1:
                filedId = 5;
                break;
            // Mode 2 mirrors mode 0 with the fields swapped and never applies the chaoyi step.
            case 2:
                if(mmlb=='1'){
                    return PbViewTools.getStringByFieldID(stockRecord, 73);
                }else{
                    return PbViewTools.getStringByFieldID(stockRecord, 72);
                }
            case 3:
                filedId = 70;
                break;
            case 4:
                filedId = 71;
                break;
            default:
                return "";

        }
        // Reached only by modes 1, 3 and 4, which break out of the switch with filedId set; every
        // other case returns earlier.
        newTempPrice = PbViewTools.getStringByFieldID(stockRecord, filedId);
        return newTempPrice;
    }

    /**
     * 获取交易模式
     */
    public int getKeyMode(){
        return mKeysMode;
    }

    /**
     * 获取交易手数改变的数量
     */
    public int getTradeAmountChangeNum(){
        return mAmountChangeNum;
    }

    /**
     * Returns the value set by setOrderMode, which is 201 until it is changed.
     */
    public int getOrderMode(){
        return m2Key3CheckModule;
    }
    public void setOrderMode(int mode){
        this.m2Key3CheckModule=mode;
    }

    /**
     * Overwrites mSellWTPriceMode with the saved default (0 when unset), discarding any mode
     * chosen through setPriceEditContent or getMCurrentKJBJContent.
     */
    public void loadEntrustPriceMode(){
        mSellWTPriceMode= PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
    }


    /**
     * 读取超一设置
     */
    public void loadSurplusMode(){
        //超一能用的获取
        mbIsChaoYiUse=PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
    }





    /**
     * 持仓详情和止损止盈结合
     */
    public void detailZSZYWithHoldData(){
        // For each holding in mListData_CC, this asks PbYunJYManager for matching orders and
        // attaches a non-empty result under key 1008, which getZSZYArrayFromHoldList reads later.
        // When the data key is missing the cast yields null and nothing happens.
        JSONArray listData_CC = (JSONArray) mListData_CC.get("data");
        if(listData_CC==null){
            return;
        }
        int nCount = listData_CC.size();
        for(int index=0;index<nCount;index++){
            JSONObject tempJSONObject = (JSONObject)listData_CC.get(index);
            String contractCode = tempJSONObject.getAsString("63");
            String marketCode = tempJSONObject.getAsString("54");
            String direction = tempJSONObject.getAsString("112");
            String mmlb = tempJSONObject.getAsString("503");
            // Field 503 is swapped 1 to 2 and 2 to 1 before the lookup; any other value, including
            // null, is passed unchanged. For example, a holding whose 503 is '1' is queried with
            // mmlb '2'.
            if(mmlb!=null){
                int tempMMLB = PbSTD.StringToInt(mmlb);
                if(tempMMLB==1){
                    mmlb = "2";
                }else if(tempMMLB==2){
                    mmlb="1";
                }
            }
            JSONArray orderList = PbYunJYManager.getInstance(detailHandler)
                    .getYunTradeZSZYJArrayWithCC(marketCode, contractCode, direction, mmlb);
            if(orderList==null){
                continue;
            }
            int orderListCount = orderList.size();
            // Holdings without matches get no 1008 key, so readers must treat a missing key as no
            // orders.
            if(orderListCount>0){
                tempJSONObject.put("1008",orderList);
            }
        }
    }


    /**
     * 重置FOK、FAK信息
     */
    public void resetFOKFAKStatus(){
        mbFak =false;
        mbFok=false;
    }

    public PbCodeInfo getSearchResult(int position){

        // Builds a new PbCodeInfo from the search item, copying its code, market, group offset and
        // name. It returns null for an empty list, a negative or past-the-end position, or a null
        // item; with 3 results, for example, position 3 returns null.
        if(PbTradeDetailUtils.isListEmpty(mSearchResultList)){
            return null;
        }
        PbStockSearchDataItem dataItem=null;
        if(position>=0){
            if(position>mSearchResultList.size()-1){
                return null;
            }
            dataItem=mSearchResultList.get(position);
        }

        if(dataItem==null){
            return null;
        }
        PbCodeInfo contractCodeInfo = new PbCodeInfo();
        contractCodeInfo.ContractID = dataItem.code;
        contractCodeInfo.MarketID = dataItem.market;
        contractCodeInfo.GroupOffset = dataItem.groupOffset;
        contractCodeInfo.ContractName=dataItem.name;

        return contractCodeInfo;
    }

    public PbStockSearchDataItem getRawSearchResult(int position){

        // Uses the same bounds rules as getSearchResult but returns the stored item itself.
        // Changes the caller makes to it show up in mSearchResultList.
        if(PbTradeDetailUtils.isListEmpty(mSearchResultList)){
            return null;
        }
        PbStockSearchDataItem dataItem=null;
        if(position>=0){
            if(position>mSearchResultList.size()-1){
                return null;
            }
            dataItem=mSearchResultList.get(position);
        }

        if(dataItem==null){
            return null;
        }

        return dataItem;
    }


    public int getSellEntrustPriceMode(){
        // Like loadEntrustPriceMode, this overwrites the current mode with the saved preference
        // before returning it.
        mSellWTPriceMode= PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        return mSellWTPriceMode;
    }


    private void submitTask(Runnable task){
        // Creates the single-thread executor on the first call and reuses it afterwards.
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(task);
    }

    /**
     * 请求走势图
     */
    public void requestTrendLine(){
        // Sends a trend query for mOptionData with keys 4 to 7 all set to 0 and keeps the code in
        // slot 0. Nothing is sent until a contract is loaded.
        if (mOptionData==null){
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("4",0);
        obj.put("5",0);
        obj.put("6",0);
        obj.put("7",0);
        String content = obj.toJSONString();
        mRequestCode[0]=hqService.HQQueryTrend(sessionId,accountIndex,mOptionData.MarketID,mOptionData.ContractID,content);
    }



    /**
     * 请求资金信息
     */
    public void requestZJ() {
        // Requests money data for this session and account. updateZJData later reads the stored
        // result through GetMoney.
        PbJYDataManager.getInstance().Request_Money(-1, sessionId, accountIndex);
    }

    /**
     * 请求成交明细
     */
    public void requestDetail(){
        // Asks for mDealRequestMax ticks (25 by default) for the current contract, with keys 4 and
        // 6 sent as -1 and 1. The request code goes to slot 3.
        PbJSONObject jsonRequest = new PbJSONObject();
        jsonRequest.put("4", "-1", false);
        jsonRequest.put("5", String.valueOf(mDealRequestMax), false);
        jsonRequest.put("6", "1", false);

        String request = jsonRequest.getString();
        // Skipped when the quote module was not found or no contract is loaded.
        if(hqService!=null&&mOptionData!=null) {
            mRequestCode[3] = hqService.HQQueryTick(sessionId,accountIndex,
                    mOptionData.MarketID, mOptionData.ContractID,request);
        }
    }




    /**
     * Polls the day's orders to follow the close orders listed in mTradeWTBHArray. It returns true
     * once every tracked order has filled, and false while orders are pending, after a failure, or
     * when nothing is tracked.
     */
    public boolean refreshPCRecordStatus() {
        //查询当日委托，全平如果发现有已经成交的订单删除
        if (mTradeWTBHArray.size()!=0) {
            // Status 2 or 3 short-circuits, so polls after completion or failure repeat the same
            // result without scanning the order list.
            if (mTradeRecordQBPC.mWTZT.equals("2")) {
                return true;
            }
            if (mTradeRecordQBPC.mWTZT.equals("3")) {
                return false;
            }
            JSONObject drwtList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (drwtList!=null) {
                JSONArray listData = (JSONArray) drwtList.get("data");
                if (listData!=null) {
                    int nCount = listData.size();
                    for (int index = 0; index < nCount; index++) {
                        JSONObject jsonData = (JSONObject) listData.get(index);
                        String wtbh = jsonData.getAsString("65");
                        String sContractCode = jsonData.getAsString("63");
                        // A row matches a tracked entry only when both the order number and the
                        // contract code match, the code compared case-insensitively with the close
                        // record's code.
                        for (int i=0; i<mTradeWTBHArray.size(); i++) {
                            if (wtbh.equals(mTradeWTBHArray.get(i)) && sContractCode.equalsIgnoreCase(mTradeRecordQBPC.mStockCode)) {
                                String wtzt = jsonData.getAsString("156");
                                if (PbDataTools.isTradeSucceed(wtzt)) {
                                    // The break right after the removal keeps the loop index
                                    // valid. With tracked [A, B], A filling leaves [B] and a false
                                    // result; B filling then empties the list, sets status 2,
                                    // stops the timer and returns true.
                                    mTradeWTBHArray.remove(i);
                                    if (mTradeWTBHArray.size()==0) {
                                        mTradeRecordQBPC.mWTZT = "2";
                                        cancelKJFSTimer();
                                        return true;
                                    }
                                }
                                else if (PbDataTools.isCDStatusEnabled(wtzt)) {
                                    mTradeRecordQBPC.mWTZT = "1";
                                }
                                else {
                                    mTradeRecordQBPC.mWTZT = "3";
                                    cancelKJFSTimer();
                                    setKJFSRuning(false);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }





    /**
     * Returns '1' only for price mode 9 and '0' for every other mode. requestWT(boolean, ...)
     * stores the result as the order's mSJType.
     */
    public char getSJType(){
        // 市价委托类型

        return mSellWTPriceMode==9?'1':'0';
    }


    // 刷新可买卖
    public void requestKMSL(String buyPrice,String sellPrice,PbStockRecord stockRecord,char sjType){
        // Sends up to two quantity queries, one for each side, using the same type-code table as
        // the requestWT methods. It stops early when there is no current trade data, the user is
        // not logged in, or stockRecord is null.
        if(PbJYDataManager.getInstance().getCurrentTradeData()==null){
            return;
        }
        if(!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag){
            return;
        }
        if (stockRecord==null) {
            return;
        }

        // The trade market, account and seat come from the quote market and group offset, and all
        // three go into both requests.
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        String sGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String sXwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

        char wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
        char cjlb = PbJYDefine.POBO_TRADE_VC_AV;
        int zhjg;
        // Modes 9 and 22 give IOC with 49, 26 gives GFD with 49, 28 IOC with 51, 29 GFD with 51,
        // 20 IOC with 71, and 21 GFD with 71. Any other mode uses 50 and switches to IOC with CV
        // when mbFok is set; mbFak is not checked here.
        if (mSellWTPriceMode == 9) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 22) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 26) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 28) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 29) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 20) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else if (mSellWTPriceMode == 21) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else {
            if (mbFok) {
                wtlb = PbJYDefine.POBO_TRADE_TC_IOC;// FOK
                cjlb = PbJYDefine.POBO_TRADE_VC_CV;
            }
            zhjg = 50;
        }

        // The exchange contract id comes from mOptionData, not stockRecord, so mOptionData must be
        // loaded even when a different record is passed.
        String sTradeCode = PbJYDataManager.getInstance()
                .getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, mOptionData.ExchContractID, stockRecord.MarketID);

        // Because of operator precedence, the condition reads (price not '0' and not '----') or
        // sjType '1'. For example, buyPrice '----' with sjType '0' sends no buy query, while
        // sjType '1' sends it. Side '0' stores its code in slot 6.
        if (!buyPrice.equalsIgnoreCase("0") && !buyPrice.equalsIgnoreCase("----") || sjType == '1')
            mRequestCode[6] = PbJYDataManager.getInstance()
                    .Request_KMSL(-1, sessionId, accountIndex, tradeMarket, sTradeCode, '0',
                            '0', buyPrice, sGDZH, sXwh, 0, sjType, (char) zhjg, wtlb, cjlb, null);

        // The sell query follows the same rule, with side '1' and its code stored in slot 8.
        if (!sellPrice.equalsIgnoreCase("0") && !sellPrice.equalsIgnoreCase("----") || sjType == '1')
            mRequestCode[8] = PbJYDataManager.getInstance()
                    .Request_KMSL(-1, sessionId, accountIndex,tradeMarket, sTradeCode, '1',
                            '0', sellPrice, sGDZH, sXwh, 0, sjType, (char) zhjg, wtlb, cjlb, null);

    }



    public boolean getIsSurplus(){
        // Rereads the preference on every call, which also refreshes mbIsChaoYiUse for
        // setPriceEditContent and getPriceForInput.
        loadSurplusMode();
        return mbIsChaoYiUse;
    }


    /**
     * 根据快捷报价内容设置价格输入框及相关按钮状态
     */
    public void setPriceEditContent(String kjbjContent, EditText priceEdit, PbTradeOrderCodePriceKeyBoard keyBoard,
            PbTradeOrderViewHolder viewHolder) {
        // Looks up kjbjContent in the type list of the contract's market group to set
        // mSellWTPriceMode, writes the label into the price box, then enables or disables FOK/FAK
        // and the step buttons. It returns at once when no contract is set.
        if (mOptionCodeInfo == null) {
            return;
        }
        // Market ids not listed here leave marketGroup at its previous value (2 at start), so that
        // group's tables are used.
        switch (mOptionCodeInfo.MarketID) {
            case 1021:
            case 1091:
                marketGroup = 3;
                break;
            case 1020:
            case 1090:
                marketGroup = 2;
                break;
            case 2000:
            case 2001:
            case 2090:
            case 21001:
            case 21005:
            case 22001:
                marketGroup = 4;
                break;
            case 2100:
            case 2101:
            case 2102:
            case 2190:
            case 21002:
            case 21006:
                marketGroup = 5;
                break;
            case 21003:
            case 2200:
            case 21007:
            case 2201:
            case 2290:
            case 2202:
                marketGroup = 6;
                break;
            case 21004:
            case 2300:
            case 2390:
                marketGroup = 7;
                break;
            case 2400:
            case 2490:
                marketGroup = 10;
                break;
            default:
                break;
        }

        String[] kjbjTypes = null;
        int[] kjbjModes = null;
        // Groups 8 and 9, which only getMarket sets, have no case here. kjbjTypes then stays null
        // and mSellWTPriceMode keeps its previous value.
        switch (marketGroup) {
            case 3:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesSZ;
                kjbjModes = PbQqSJPopWindow.sKjbjModeSZ;
                break;
            case 2:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesSH;
                kjbjModes = PbQqSJPopWindow.sKjbjModeSH;
                break;
            case 4:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesSHQH;
                kjbjModes = PbQqSJPopWindow.sKjbjModeSHQH;
                break;
            case 5:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesDLQH;
                kjbjModes = PbQqSJPopWindow.sKjbjModeDLQH;
                break;
            case 6:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesZZQH;
                kjbjModes = PbQqSJPopWindow.sKjbjModeZZQH;
                break;
            case 7:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesZJQH;
                kjbjModes = PbQqSJPopWindow.sKjbjModeZJQH;
                break;
            case 10:
                kjbjTypes = PbQqSJPopWindow.sKjbjTypesSHNYZX;
                kjbjModes = PbQqSJPopWindow.sKjbjModeSHNYZX;
                break;
            default:
                break;
        }
        int index = -1;
        // An empty or unknown label resets the mode to -1. Otherwise the mode is taken from the
        // parallel mode array at the same index; a label at index 6, for example, gives
        // kjbjModes[6].
        if (kjbjTypes != null) {
            index = PbSTD.IsHave(kjbjTypes, kjbjContent);
            if (kjbjContent.isEmpty() || index < 0) {
                mSellWTPriceMode = -1;
            } else {
                mSellWTPriceMode = kjbjModes[index];
            }
        }

        // This takes the name at the matched index in the market group's type list, and only when
        // a quick-quote entry was matched. The last character of the name is swapped for "超一".
        if (mbIsChaoYiUse && index >= 0 && mSellWTPriceMode != -1) {
            String typeName = kjbjTypes[index];
            kjbjContent = typeName.substring(0, typeName.length() - 1) + "超一";
        }
        priceEdit.setText(kjbjContent);

        // 0~4为可加减价的价格模式
        boolean isAdjustableMode = mSellWTPriceMode == 0 || mSellWTPriceMode == 1 || mSellWTPriceMode == 2
                || mSellWTPriceMode == 3 || mSellWTPriceMode == 4;
        // Fixed-price modes without chaoyi clear FOK/FAK, update their views and disable the
        // keyboard toggles and both step buttons. Mode -1, an adjustable mode, or chaoyi enables
        // them again and clears the keyboard's SJ list selection.
        if (mSellWTPriceMode != -1 && !isAdjustableMode && !mbIsChaoYiUse) {
            mbFok = false;
            mbFak = false;
            viewHolder.showFOK(mbFok, keyBoard);
            viewHolder.showFAK(mbFak, keyBoard);
            if (keyBoard != null) {
                keyBoard.setFOKFAKEnabled(false);
            }
            viewHolder.getAddPriceBtn().setEnabled(false);
            viewHolder.getReducePriceBtn().setEnabled(false);
        } else {
            if (keyBoard != null) {
                keyBoard.setFOKFAKEnabled(true);
                keyBoard.setSJListAdapterSelectIndex(-1);
            }
            viewHolder.getAddPriceBtn().setEnabled(true);
            viewHolder.getReducePriceBtn().setEnabled(true);
        }
        // With chaoyi on in an adjustable mode, the keyboard's chaoyi option is switched off after
        // the buttons are set.
        if (isAdjustableMode && mbIsChaoYiUse && keyBoard != null) {
            keyBoard.setChaoYiEnable(false);
        }
    }


    /**
     * 获取HQ取到的委托字符串
     */
    private String getPriceForInput(EditText text,Boolean bBuy){
        // Picks the order price. With chaoyi on, a buy in mode 0 or 2 reads field 73 (field 72 if
        // empty) and shifts it one step in direction true, while a sell reads 72 (73 if empty) and
        // shifts in direction false. It returns an empty string when no contract is loaded.
        String price="";
        if(mOptionData==null){
            return price;
        }
        // With chaoyi on but a mode other than 0, 1 or 2, including -1, no case matches and the
        // result stays empty instead of taking the edit box text.
        if(mSellWTPriceMode==-1||mbIsChaoYiUse){
            if(mbIsChaoYiUse){
                switch (mSellWTPriceMode) {
                    case 0:
                    case 2:
                        if(bBuy){
                            price= PbViewTools.getStringByFieldID(mOptionData, 73);
                            if(price.isEmpty()){
                                price= PbViewTools.getStringByFieldID(mOptionData, 72);
                            }
                            price=PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                        }else{
                            price= PbViewTools.getStringByFieldID(mOptionData, 72);
                            if(price.isEmpty()){
                                price= PbViewTools.getStringByFieldID(mOptionData, 73);
                            }
                            price=PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                        }
                        break;
                    case 1:
                        // Mode 1 reads field 5, falls back to field 73 when it is empty, and
                        // shifts the price by one step in the direction of the side.
                        price= PbViewTools.getStringByFieldID(mOptionData, 5);
                        if(price.isEmpty()){
                            price= PbViewTools.getStringByFieldID(mOptionData, 73);
                        }
                        if(bBuy){
                            price=PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                        }else{
                            price=PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                        }
                        break;
                }
            }else{
                price=text.getText().toString();
            }

        }else{
            // Without chaoyi, preset modes read quote fields directly and apply no step. Modes 0
            // and 2 use the same field preference per side as the chaoyi branch.
            switch (mSellWTPriceMode) {
                case 0:
                case 2:
                    price=text.getText().toString();
                    if(bBuy){
                        price=PbViewTools.getStringByFieldID(mOptionData, 73);
                        if(price.isEmpty()){
                            price= PbViewTools.getStringByFieldID(mOptionData, 72);
                        }
                    }else{
                        price=PbViewTools.getStringByFieldID(mOptionData, 72);
                        if(price.isEmpty()){
                            price= PbViewTools.getStringByFieldID(mOptionData, 73);
                        }
                    }
                    break;
                case 1:
                    price= PbViewTools.getStringByFieldID(mOptionData, 5);
                    if(price.isEmpty()){
                        price= PbViewTools.getStringByFieldID(mOptionData, 73);
                    }
                    break;
                case 3:
                    price = PbViewTools.getStringByFieldID(mOptionData, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(mOptionData, 71);
                    break;
                // These modes produce an empty price, as does any mode not listed.
                case 5:
                case 6:
                case 7:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    break;
            }
        }
        return price;
    }

    public void setFokfakListener(OnFOKFAKChangeListener listener){
        this.fokFakListener=listener;
    }



    /**
     * 根据市场名称和市场code获取hqData
     * @param data 需要处理的hq类
     * @param codeInfo 合约信息
     * @param bUpdate 是否需要更新合约还是原始合约
     */
    public boolean getQHStockHQData(PbStockRecord data,PbCodeInfo codeInfo,boolean bUpdate){
        // Fills data from the QHQQ cache when isStockQHQiQuan holds for the market and group flag,
        // and from the general cache otherwise. It returns false for null data, market id 0, or a
        // null or empty contract id, and otherwise returns the cache's result; codeInfo must not
        // be null.
        boolean bRet=false;
        short nMarketID=codeInfo.MarketID;
        String sContractID=codeInfo.ContractID;

        if (data==null || nMarketID==0 || sContractID==null)
        {
            return bRet;
        }

        if (sContractID.isEmpty())
        {
            return bRet;
        }

        boolean isQiQuan = PbDataTools.isStockQHQiQuan(codeInfo.MarketID,codeInfo.GroupFlag);
        if(isQiQuan){
            bRet=PbHQDataManager.getInstance().getHQData_QHQQ().getData(data, nMarketID,sContractID,bUpdate);
        } else{
            bRet=PbHQDataManager.getInstance().getHQData_Other().getData(data, nMarketID,sContractID,bUpdate);
        }

        return bRet;
    }



    /**
     * Works like the PbCodeInfo overload, except that the group flag comes from the name table.
     * When the table or entry is missing, the general cache is used.
     */
    public boolean getQHStockHQData(PbStockRecord data,short nMarketID,String sContractID,boolean bUpdate){
        boolean bRet=false;
        boolean isQiQuan = false;


        if (data==null || nMarketID==0 || sContractID==null)
        {
            return bRet;
        }

        if (sContractID.isEmpty())
        {
            return bRet;
        }

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
                nMarketID);
        if (nameTable != null) {
            PbNameTableItem hqitem = new PbNameTableItem();
            nameTable.getItemData(hqitem, nMarketID, sContractID);
            // An entry counts as found only when it has a nonzero market id and a non-empty
            // contract id.
            if (hqitem.MarketID != 0 && hqitem.ContractID != null
                    && !hqitem.ContractID.isEmpty()) {
                isQiQuan = PbDataTools.isStockQHQiQuan(
                        hqitem.MarketID, hqitem.GroupFlag);
            }

        }

        if(isQiQuan){
            bRet=PbHQDataManager.getInstance().getHQData_QHQQ().getData(data, nMarketID,sContractID,bUpdate);
        } else{
            bRet=PbHQDataManager.getInstance().getHQData_Other().getData(data, nMarketID,sContractID,bUpdate);
        }

        return bRet;
    }

    /**
     * Builds the dedup key for requestHQPushData from the market id, '$' and the lower-cased code,
     * so 'AB1' and 'ab1' in market 2000 both give '2000$ab1'. contractCode must be non-null.
     */
    private String buildKey(int marketId, String contractCode) {
        return marketId + "$" + contractCode.toLowerCase();
    }

    /**
     * 行情推送订阅
     * @param optionCodeInfo 初始化时候的展现合约
     * @param codeInfoArray 其他合约的code
     */
    public void requestHQPushData(PbCodeInfo optionCodeInfo,ArrayList<PbCodeInfo> codeInfoArray) {
        // Builds one subscription for the current contract, every held contract and the watch
        // list, and stores its code in slot 1. The caller's codeInfoArray is appended to in place.
        if(codeInfoArray==null){
            codeInfoArray=new ArrayList<>();
        }
        // A null optionCodeInfo keeps the current contract, so passing null re-subscribes it.
        if(optionCodeInfo!=null) {
            mOptionCodeInfo = optionCodeInfo;
        }

        Set<String> keySet = new HashSet<>();
        // Only keys added in this method are checked, so entries the caller already put in
        // codeInfoArray are not compared against one another or against the current contract.
        if(mOptionCodeInfo!=null&&mOptionCodeInfo.ContractID!=null) {
            codeInfoArray.add(mOptionCodeInfo);
            String key = buildKey(mOptionCodeInfo.MarketID, mOptionCodeInfo.ContractID);
            keySet.add(key);
        }

        // Needs a current trade data object. As a side effect, mHoldList is replaced by its hold
        // list.
        mHoldList = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (mHoldList != null) {
            JSONArray listData = (JSONArray) mHoldList.get("data");
            if(listData!=null) {
                int nCount = listData.size();

                for (int index = 0; index < nCount; index++) {
                    JSONObject jsonData = (JSONObject) listData.get(index);
                    String sTradeMarket = jsonData.getAsString("54");
                    String sTradeCode = jsonData.getAsString("63");
                    StringBuffer sContractCode = new StringBuffer();
                    // Each holding's trade market and code are converted back to a quote market
                    // and code; a result of 0 or less skips the holding.
                    int nHQMarket = PbTradeData
                            .GetHQMarketAndCodeFromTradeMarketAndCode(sTradeMarket, sTradeCode, sContractCode, null);
                    if (nHQMarket > 0) {
                        String key = buildKey(nHQMarket, sContractCode.toString().toLowerCase());
                        if (!keySet.contains(key)) {
                            codeInfoArray.add(new PbCodeInfo((short)nHQMarket,sContractCode.toString()));
                            keySet.add(key);
                        }
                    }
                }
            }
        }
        //自选列表去重，加入到数组中
        List<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        for (PbCodeInfo selfStock : selfStockList) {
            String key = buildKey(selfStock.MarketID, selfStock.ContractID);
            if (!keySet.contains(key))  {
                codeInfoArray.add(selfStock);
                keySet.add(key);
            }
        }

        // Each entry holds the market id as text under key 2 and the contract code under key 3,
        // and the array goes under key 1 of the request.
        PbJSONArray array = new PbJSONArray();
        for (int index = 0; index < codeInfoArray.size(); index++) {
            PbCodeInfo codeInfo = (PbCodeInfo) codeInfoArray.get(index);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonObject.put("3", codeInfo.ContractID, false);
            array.add(jsonObject.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        String requestJson = json.toJSONString();

        if(hqService!=null) {
          mRequestCode[1] = hqService.HQSubscribe(sessionId,
                  accountIndex, 0, requestJson);
        }
    }



    /**
     * Loads the quote record for optionCodeInfo into mOptionData. When the caches have no data, it
     * builds a bare record from the name table and the market group info, then registers it in the
     * matching cache so later lookups find it.
     */
    public void setStockData(PbCodeInfo optionCodeInfo){
        if(optionCodeInfo==null){
            return;
        }
        PbStockRecord stockRecord = new PbStockRecord() ;
        boolean haveData = getQHStockHQData(stockRecord,optionCodeInfo,false);
        if(haveData){
            mOptionData=stockRecord;
        }

        if(!haveData){
            mOptionData=null;
            PbNameTable nameTable=PbHQDataManager.getInstance().getNameTable(optionCodeInfo.MarketID);
            if(nameTable!=null){
                // Scans the market's name table and copies the first entry whose market matches
                // and whose code matches case-insensitively.
                for (int i = 0; i < nameTable.getNum(optionCodeInfo.MarketID); i++) {
                    PbNameTableItem tableItem = nameTable.getItemData(i);
                    if(tableItem!=null){
                        if(tableItem.MarketID==optionCodeInfo.MarketID
                                &&optionCodeInfo.ContractID.equalsIgnoreCase(tableItem.ContractID)){
                            mOptionData=stockRecord;
                            mOptionData.PriceDecimal=tableItem.PriceDecimal;
                            mOptionData.PriceRate=tableItem.PriceRate;
                            mOptionData.VolUnit=tableItem.VolUnit;
                            mOptionData.ContractName=tableItem.ContractName;
                            mOptionData.ContractID=tableItem.ContractID;
                            mOptionData.MarketID=tableItem.MarketID;
                            mOptionData.GroupCode=tableItem.GroupCode;
                            mOptionData.GroupOffset=tableItem.GroupOffset;
                            mOptionData.ExchContractID=tableItem.ExchContractID;
                            mOptionData.GroupOffset=tableItem.GroupOffset;
                            mOptionData.GroupFlag=tableItem.GroupFlag;
                            break;
                        }
                    }
                }
            }
            // If the name table has no match either, mOptionData stays null and the steps below
            // are skipped.
            if(mOptionData==null){
                return;
            }
            // When group info is found it supplies the trade fields, the 4-entry start and end
            // arrays and the group flag, replacing the flag copied from the name table.
            PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo()
                    .searchMarketGroupInfo(mOptionData.MarketID,null,mOptionData.GroupOffset);
            PbMarketBasicInfo item = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(mOptionData.MarketID);
            if(item!=null){
                mOptionData.MarketCode=item.Code;
            }
            if(groupInfo!=null) {
                mOptionData.TradeFields = groupInfo.TradeFields;
                PbSTD.memcpy(mOptionData.Start, groupInfo.Start, 4);
                PbSTD.memcpy(mOptionData.End, groupInfo.End, 4);
                mOptionData.GroupFlag = groupInfo.Flag;
            }else{
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId="+mOptionData.HQRecord.MarketID+",code="+mOptionData.HQRecord.ContractID);
            }
            // The cache is chosen with the final group flag, so the group info can decide which
            // cache receives the record.
            if(PbDataTools.isStockQHQiQuan(mOptionData.MarketID,mOptionData.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(mOptionData, false);
            }else{
                PbHQDataManager.getInstance().getHQData_Other().addRecord(mOptionData, false);
            }
        }


    }



    public void detailHoldListJustMSSL() {
        // Writes each holding's dealt amount from the step-option dealt list into the holding's
        // key 244. A row matches on case-insensitive code (63) and market (54), and the first
        // match wins.
        if (null==mListData_CC) {
            return;
        }
        JSONArray listData_CC = (JSONArray) mListData_CC.get("data");
        if(listData_CC == null){
            return;
        }
        JSONArray dealedArray = new JSONArray();
        // GetStepOptionDealedList must return an object; a missing data key ends the method
        // without writing anything.
        JSONArray listData = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList()
                .get("data");
        if(listData==null){
            return;
        }
        if(listData.size()>0){
            dealedArray.addAll(listData);
        }
        int dealedCount = dealedArray.size();
        int itemCount = listData_CC.size();
        // When the dealt list is empty, holdings keep whatever key 244 they already had.
        if(dealedCount>0) {
            for (int i=0; i<itemCount; i++) {
                int stepJDFlag = 0;
                JSONObject statItem = (JSONObject)listData_CC.get(i);
                String statContractID = statItem.getAsString("63");
                String statContractMar = statItem.getAsString("54");
                for (int j=0; j<dealedCount; j++) {
                    JSONObject dealedItem =  (JSONObject)dealedArray.get(j);
                    String dealedContractMar = dealedItem.getAsString("54");
                    if (dealedItem.getAsString("63").equalsIgnoreCase(statContractID) && dealedContractMar.equalsIgnoreCase(statContractMar))  {
                        //此为已经成交
                        String dealedSum = dealedItem.getAsString("244");//已开多和已开空都写到一个tag里面，保存的是数量
                        int dealedAmount = PbSTD.StringToInt(dealedSum);
                        String dealedPrice = dealedItem.getAsString("245");//已开多和已开空都写到一个tag里面，保存的是成交均价
                        PbSTD.StringToValue(dealedPrice);
                        stepJDFlag = dealedAmount;
                        break;
                    }
                }
                // A holding matched by a row with 244 = '5' gets '5', and a holding with no match
                // gets '0'.
                statItem.put("244", String.valueOf(stepJDFlag));
            }
        }

    }


    private void requestYunConditions(){
        // Without setHandler nothing is sent; otherwise PbYunJYManager is asked for conditions
        // with argument 2.
        if(detailHandler==null){
            return;
        }
        PbYunJYManager.getInstance(detailHandler).queryYunConditions(2);
    }

    public JSONArray getZSZYArrayFromHoldList() {
        JSONArray jsonArray = null;
        // Returns null when there is no hold list or no data array.
        if (mListData_CC==null) {
            return jsonArray;
        }
        jsonArray = (JSONArray)mListData_CC.get("data");
        if(jsonArray==null){
            return jsonArray;
        }

        int count = jsonArray.size();
        // When mPos is inside the list and the holding has a 1008 entry, that array is cached in
        // mJZSZYArray and returned. Otherwise the whole holdings array is returned.
        if (mPos < count) {
            JSONObject holdItem = (JSONObject)jsonArray.get(mPos);
            Object obj = holdItem.get("1008");
            if(obj!=null) {
                mJZSZYArray = (JSONArray) obj;
                return mJZSZYArray;
            }
        }
        return jsonArray;
    }


    public void initSearchStockList(){

        // Fills mSearchStockList with search items the account can trade. A list already cached on
        // the trade data is reused; otherwise the global search list is filtered and each kept
        // item is also added to the trade data's cache.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData==null){
            return;
        }

        ArrayList<PbStockSearchDataItem> optionStockList = tradeData.getSearchStockList();
        if(optionStockList!=null&&optionStockList.size()>0){//说明之前已有此列表
            // Clearing first stops repeated calls from adding duplicates.
            mSearchStockList.clear();
            mSearchStockList.addAll(optionStockList);
            return;
        }

        ArrayList<PbStockSearchDataItem> stockSearchList=null;

        // If the wait is interrupted, stockSearchList stays null and the method returns below.
        try {
            stockSearchList = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CopyOnWriteArrayList<PbTradeDataItem> tradeCodeList=tradeData.getCanTradeOptionList();
        if(tradeCodeList==null||tradeCodeList.isEmpty()||stockSearchList==null||stockSearchList.isEmpty()){
            return;
        }
        int searchSize = stockSearchList.size();
        tradeCodeList.size();
        Map<String,String> tradeCodeMap = new HashMap<>();
        // Maps each lower-cased quote code to its trade market; when two tradeable items share a
        // code, the later one wins.
        for (PbTradeDataItem dataItem : tradeCodeList) {
            tradeCodeMap.put(dataItem.hqCode.toLowerCase(),dataItem.tradeMarket);
        }
        for (int i = 0; i < searchSize; i++) {
            PbStockSearchDataItem searchItem=stockSearchList.get(i);
            // Items for which any of these seven PbDataTools checks holds are skipped. Other items
            // are kept only when their code is tradeable and their trade market, derived with
            // group offset 0, matches case-insensitively.
            boolean isFilterFuture = PbDataTools.isStockQiQuan(searchItem.market)||PbDataTools.isStockIndex(searchItem.market, searchItem.groupFlag)||PbDataTools.isStockBKIndex(searchItem.market, searchItem.groupFlag)||PbDataTools.isStockZQ(searchItem.market,searchItem.groupFlag)
                    ||PbDataTools.isStockXH(searchItem.market, searchItem.groupFlag)||PbDataTools.isStockSHGoldXH(searchItem.market, searchItem.groupFlag)||PbDataTools.isStockSHGoldTD(searchItem.market, searchItem.groupFlag); //当前行情市场代码在这里边，说明为特殊分组
            if(!isFilterFuture) {
                String tempTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(searchItem.market, 0);
                String searchTradeMarket = tradeCodeMap.get(searchItem.code.toLowerCase());
                if (searchTradeMarket != null && searchTradeMarket.equalsIgnoreCase(tempTradeMarket)) {
                    tradeData.addStockIntoSearchList(searchItem);
                    // Without the cached-list branch above, repeated calls would append these
                    // items again, since mSearchStockList is not cleared on this path.
                    mSearchStockList.add(searchItem);
                }
            }
        }
    }


    /**
     * 刷新资金数据
     */
    public void updateZJData() {
        // The new object made here is replaced at once, so mMoney ends up as whatever GetMoney
        // returns.
        if (mMoney == null) {
            mMoney = new JSONObject();
        }
        mMoney = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    public void requestWTSynFlash() {
        // Sends a sync request for the current trade data's cid with arguments 0 and an empty
        // string. It is skipped when the trade module was not found.
        if (tradeRequestService!=null) {
            int CID = PbJYDataManager.getInstance().getCurrentTradeData().cid;
            tradeRequestService.WTSynFlash(CID, 0, "");
        }
    }


    public void startKJFS() {
        // Marks the close record pending (status 1) and restarts the auto-cancel timer.
        // refreshPCRecordStatus then moves the status to 2 or 3.
        if (mTradeRecordQBPC!=null) {
            if (mTradeRecordKJFS==null) {
                return;
            }
            mTradeRecordQBPC.mWTZT="1";
            startKJFSTimer(sessionId,accountIndex);
        }
    }

    private void startKJFSTimer(final int nModuleSessionID, final int nSessionID) {
        // Cancelling first keeps at most one auto-cancel timer scheduled.
        cancelKJFSTimer();
        final TimerTask task;
        // The delay is KJFS_ZDCD_TIME_QH seconds, 10 when unset; a setting of 5 gives 5000 ms.
        long lCDJG = (long)PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        final long timeScn = (long)lCDJG*1000;
        kjfsTimer = new Timer();
        task = new java.util.TimerTask() {
            @Override
            public void run() {
                // The task's first step cancels kjfsTimer and clears the running flag before any
                // cancel is sent.
                kjfsTimer.cancel();
                setKJFSRuning(false);
                // When refreshPCRecordStatus has already removed every tracked number, there is
                // nothing left to cancel.
                if (mTradeWTBHArray.size()<=0) {
                    return;
                }
                if (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    // 进行自动撤单
                    PbLog.d("WTCD", "size" + String.valueOf(mTradeWTBHArray.size()));
                    // Only a pending batch is cancelled. Each remaining order number goes through
                    // requestWTCD, with a pause of m_wtIntervalTime between requests.
                    if (mTradeRecordQBPC.mWTZT.equals("1")) {
                        String tempWTBH = null;
                        for (int i = 0; i < mTradeWTBHArray.size(); i++) {
                            tempWTBH = mTradeWTBHArray.get(i);
                            PbLog.d("WTCD", "KC" + tempWTBH);
                            requestWTCD(mTradeRecordQBPC ,tempWTBH);
                            try {
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        setKJFSRuning(false);
                    }

                }
            }


        };

        kjfsTimer.schedule(task, timeScn, timeScn);
    }


    private void cancelKJFSTimer() {
        // Works when no timer exists. The field is nulled so the next start creates a new Timer.
        if(kjfsTimer!=null){
            kjfsTimer.cancel();
        }
        kjfsTimer = null;
    }
    public void setKJFSRuning(boolean bRunning) {
        mbKJFSRuning = bRunning;
    }

    /**
     * Finds tempWTBH in the cancellable day-order list, copies that row into tempLocalRecord and
     * sends one cancel, keeping the code in slot 12. Rows with a non-cancellable status are logged
     * and the search continues.
     */
    public void requestWTCD(PbTradeLocalRecord tempLocalRecord,String tempWTBH) {
        JSONArray tempListData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (tempListData!=null) {
            PbLog.d("WTCD", "drwt" + tempListData.size());
            String wtbh = null;
            int nCount = tempListData.size();
            for (int index=0; index<nCount; index++) {
                JSONObject jsonData = (JSONObject)tempListData.get(index);
                wtbh = jsonData.getAsString("65");
                // The seat is looked up from the record's market as it was before this row is
                // copied, and it is looked up again for every row.
                String dequeueXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tempLocalRecord.mMarketCode);
                if (wtbh.equalsIgnoreCase(tempWTBH)) {
                    tempLocalRecord.mStockCode = jsonData.getAsString("63");
                    String wtzt = jsonData.getAsString("156");
                    if (PbDataTools.isCDStatusEnabled(wtzt)) {
                        tempLocalRecord.mWTBH = jsonData.getAsString("65");
                        tempLocalRecord.mWTSHJ = jsonData.getAsString("160");
                        tempLocalRecord.mMarketCode = jsonData.getAsString("54");
                        tempLocalRecord.mXWH = dequeueXWH;
                        tempLocalRecord.mXDXW = jsonData.getAsString("162");
                        tempLocalRecord.mWTZT = jsonData.getAsString("156");
                        tempLocalRecord.mWTZTMC = jsonData.getAsString("157");
                        tempLocalRecord.mBiaodiCode = jsonData.getAsString("121");
                        tempLocalRecord.mBiaodiMC = jsonData.getAsString("122");
                        tempLocalRecord.mWTPrice = jsonData.getAsString("129");
                        tempLocalRecord.mWTSL = jsonData.getAsString("130");
                        String relationRequestCode = jsonData.getAsString("44");
                        PbLog.d("WTCD", tempLocalRecord.mWTBH);
                        // mGDZH is not taken from the row, so tempLocalRecord must already carry
                        // it.
                        mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, sessionId, accountIndex,
                                tempLocalRecord.mWTBH,tempLocalRecord.mWTSHJ,tempLocalRecord.mGDZH,tempLocalRecord.mMarketCode,tempLocalRecord.mStockCode,tempLocalRecord.mXWH,
                                tempLocalRecord.mXDXW,relationRequestCode);
                        break;
                    } else {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                    }
                }
            }
        }
        // When the record's order number is one of the tracked quick-reverse numbers, the running
        // flag is cleared.
        if(mTradeWTBHArray.contains(tempLocalRecord.mWTBH)){
            mbKJFSRuning = false;
        }
    }

    public void requestWTWithFlag(PbTradeLocalRecord localRecord, boolean isPCRequest, boolean needResetFAKFOK, PbNewTradeOrderFragment inputInterface) {
        // Close requests go through even while a quick reverse is running; any other request is
        // refused with a toast.
        if(!isPCRequest&&mbKJFSRuning){
            Toast.makeText(inputInterface.getActivity(),"之前的快捷反手还未完成，请稍后再操作！",Toast.LENGTH_SHORT).show();

            return;
        }
        // Orders of this type always use GFD with AV and pass '2' in the position where requestWT
        // passes the mode's code, whatever the price mode is.
        int maxNumOneTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        int amount = PbSTD.StringToInt(localRecord.mWTSL);
        String marketCode = localRecord.mMarketCode;
        String stockCode = localRecord.mStockCode;
        char wtlb;
        char cjlb;
        // With a split size of 10 and an amount of 25, the parts are 10, 10 and 5. A split size of
        // 0 (the default) or of at least the amount sends a single order.
        if (maxNumOneTime > 0 && maxNumOneTime < amount) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            // Close parts collect their codes in mWTRequestCodeArray and quick-reverse parts in
            // mKJFSRequestCodeArray. Both lists are cleared first.
            if(isPCRequest){

                if(mWTRequestCodeArray==null){
                    mWTRequestCodeArray=new ArrayList<>();
                }
                mWTRequestCodeArray.clear();

                ArrayList<Integer> targetArray=mWTRequestCodeArray;
                submitBatchWT(targetArray, amount, maxNumOneTime, localRecord, '2', wtlb, cjlb, '1', "0");
                inputInterface.showProgress();
            }else{
                if(mKJFSRequestCodeArray==null){
                    mKJFSRequestCodeArray=new ArrayList<>();
                }
                mKJFSRequestCodeArray.clear();
                ArrayList<Integer> targetArray=mKJFSRequestCodeArray;
                submitBatchWT(targetArray, amount, maxNumOneTime, localRecord, '2', wtlb, cjlb, '1', "0");

                inputInterface.showProgress();
            }

        } else {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            // Single orders store their code in slot 10 for a close and slot 11 otherwise.
            if(isPCRequest){
                mRequestCode[10] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex, marketCode, stockCode, localRecord.mMMLB,
                        localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag,
                        localRecord.mSJType, '2', wtlb, cjlb, '1', "0");

                inputInterface.showProgress();
            }else{
                mRequestCode[11] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex, marketCode, stockCode, localRecord.mMMLB,
                        localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag,
                        localRecord.mSJType, '2', wtlb, cjlb, '1', "0");

                inputInterface.showProgress();
            }
        }
        if(needResetFAKFOK){
            resetFOKFAKStatus();
            if(inputInterface!=null){
                inputInterface.invalidateFAKFOK();
            }
        }

    }


    /**
     * WTDialog开始委托
     * @param needResetFAKFOK 委托后是否重置FOK、FAK
     */
    public void requestWT(boolean needResetFAKFOK,PbTradeOrderViewHolder viewHolder,PbNewTradeOrderFragment inputInterface) {
        // Builds the order from mOptionData, mMMLB, mKPBZ, mWTPrice and the amount box. It sends
        // it as auto parts, a split batch, or a single request in slot 5, and returns at once when
        // no contract is loaded.
        if (mOptionData == null) {
            return;
        }

        String sTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID,mOptionData.GroupOffset);
        String sTradeCode = PbJYDataManager.getInstance()
                .getCurrentTradeData().GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        String sGDZH = PbJYDataManager.getInstance()
                .getCurrentTradeData().GetGDZHFromMarket(sTradeMarket);
        String sXwh = PbJYDataManager.getInstance()
                .getCurrentTradeData().GetXWHFromMarket(sTradeMarket);

        char wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
        char cjlb = PbJYDefine.POBO_TRADE_VC_AV;
        int zhjg;
        // Uses the same table as requestKMSL, except that the default branch also checks mbFak
        // after mbFok. FOK gives IOC with CV, FAK gives IOC with AV, and neither leaves GFD with
        // AV.
        if (mSellWTPriceMode == 9) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 22) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 26) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 28) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 29) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 20) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else if (mSellWTPriceMode == 21) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else {
            if (mbFok) {
                wtlb = PbJYDefine.POBO_TRADE_TC_IOC;// FOK
                cjlb = PbJYDefine.POBO_TRADE_VC_CV;
            } else if (mbFak) {
                wtlb = PbJYDefine.POBO_TRADE_TC_IOC;// FAK
                cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            }
            zhjg = 50;
        }

        int maxNumOneTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        // The amount is read from the view twice: as an int that decides splitting, and as text
        // for the record and the single request.
        int amount = PbSTD.StringToInt(viewHolder.getTradeAmount().getText().toString());
        PbTradeLocalRecord localRecord = new PbTradeLocalRecord();
        localRecord.mMarketCode = sTradeMarket;
        localRecord.mStockCode = sTradeCode;

        localRecord.mGDZH = sGDZH;
        localRecord.mXWH = sXwh;
        localRecord.mMMLB = mMMLB;
        localRecord.mKPBZ = mKPBZ;
        localRecord.mWTSL = viewHolder.getTradeAmount().getText().toString();
        localRecord.mWTPrice = mWTPrice;
        localRecord.mSJType = getSJType();
        // mBDFlag 0 matches the 0 passed in the single request below.
        localRecord.mBDFlag = 0;

        // Splitting applies only when DEFAULT_CHAIDAN_NUM_QH is positive and smaller than the
        // entered amount. With the default of 0, the order always goes out as a single request.
        // 自动开平 (传统 style) first closes what the contract holds on the other side (平今, 平仓),
        // then opens the rest.
        if (mbTradeModeAuto && mKeysMode == 0) {
            // Each part is sent through requestWT(PbTradeLocalRecord, ...), which recomputes the
            // type codes and may split the part again. needResetFAKFOK is false there, so the
            // reset below runs only once.
            for (PbTradeLocalRecord part : zdWTParts(localRecord)) {
                requestWT(part, false, inputInterface);
            }
        } else if (maxNumOneTime > 0 && maxNumOneTime < amount) {

            if(mWTRequestCodeArray==null){
                mWTRequestCodeArray=new ArrayList<>();
            }
            mWTRequestCodeArray.clear();
            ArrayList<Integer> targetArray=mWTRequestCodeArray;
            // Parts are sent asynchronously, so this method returns and shows progress before the
            // last part has gone out.
            submitBatchWT(targetArray, amount, maxNumOneTime, localRecord, (char) zhjg, wtlb, cjlb, '1', "0");


            inputInterface.showProgress();
        } else {

            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex, sTradeMarket, sTradeCode,
                    mMMLB, mKPBZ, viewHolder.getTradeAmount().getText().toString(), mWTPrice, sGDZH, sXwh,
                    0, getSJType(), (char) zhjg, wtlb, cjlb, '1', "0");
            inputInterface.showProgress();

        }

        // The reset runs after sending, so the flags used above still apply to this order. The
        // view's FOK/FAK is refreshed only when inputInterface is given.
        if(needResetFAKFOK){
            resetFOKFAKStatus();
            if(inputInterface!=null){
                inputInterface.invalidateFAKFOK();
            }
        }
    }

    /**
     * 拆单委托，每笔不超过maxNumOneTime，在工作线程中依次发送
     */
    private void submitBatchWT(final ArrayList<Integer> targetList,int amount,int maxNumOneTime,
                               PbTradeLocalRecord localRecord,char zhjg,char wtlb,char cjlb,char dnsjwtlx,String kzxx){
        // The loop runs on mWorkerThread, so the pauses between parts do not block the caller. For
        // example, amount 7 with a maximum of 3 sends 3, 3 and then 1, sleeping m_wtIntervalTime
        // after each part, the last one included.
        mWorkerThread.execute(new Runnable() {
            @Override
            public void run() {
                int sumAmount=amount;
                while(sumAmount>0) {
                    int tempAmount;
                    // Callers come here only when maxNumOneTime is positive. A value of 0 would
                    // leave sumAmount unchanged on every pass.
                    if (sumAmount > maxNumOneTime) {
                        tempAmount = maxNumOneTime;
                    } else {
                        tempAmount = sumAmount;
                    }
                    sumAmount -= tempAmount;
                    String tempAmountStr = PbSTD.IntToString(tempAmount);
                    int requestCode = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex,
                            localRecord.mMarketCode, localRecord.mStockCode, localRecord.mMMLB, localRecord.mKPBZ, tempAmountStr,
                            localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType,
                            zhjg, wtlb, cjlb, dnsjwtlx, kzxx);


                    // Each code is appended after its Request_WT call returns, so the list order
                    // matches the send order.
                    targetList.add(requestCode);
                    Log.d("CDLOG", " new wt cd:" + requestCode+" size:"+targetList.size());

                    try {
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * 一键下单开始信息
     */
    public void requestWT(PbTradeLocalRecord localRecord, boolean needResetFAKFOK, PbNewTradeOrderFragment inputInterface) {
        // Sends localRecord as it is, including its own mSJType and mBDFlag, with type codes from
        // mSellWTPriceMode and FOK/FAK. It splits into mWTRequestCodeArray when the split size is
        // positive and below the amount; otherwise the single code goes to slot 5.
        int maxNumOneTime = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        int amount = PbSTD.StringToInt(localRecord.mWTSL);
        char wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
        char cjlb = PbJYDefine.POBO_TRADE_VC_AV;
        int zhjg;
        if (mSellWTPriceMode == 9) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 22) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 26) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 49;
        } else if (mSellWTPriceMode == 28) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 29) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 51;
        } else if (mSellWTPriceMode == 20) {
            wtlb = PbJYDefine.POBO_TRADE_TC_IOC;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else if (mSellWTPriceMode == 21) {
            wtlb = PbJYDefine.POBO_TRADE_TC_GFD;
            cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            zhjg = 71;
        } else {
            if (mbFok) {
                wtlb = PbJYDefine.POBO_TRADE_TC_IOC;// FOK
                cjlb = PbJYDefine.POBO_TRADE_VC_CV;
            } else if (mbFak) {
                wtlb = PbJYDefine.POBO_TRADE_TC_IOC;// FAK
                cjlb = PbJYDefine.POBO_TRADE_VC_AV;
            }
            zhjg = 50;
        }
        //当maxNumOneTime > 0时语句才成立
        if (maxNumOneTime > 0 && maxNumOneTime < amount) {
            if(mWTRequestCodeArray==null){
                mWTRequestCodeArray=new ArrayList<>();
            }
            // Each call clears this list. When requestWT(boolean, ...) sends several auto parts, a
            // split part replaces the codes recorded for the previous part.
            mWTRequestCodeArray.clear();
            ArrayList<Integer> targetArray=mWTRequestCodeArray;
            submitBatchWT(targetArray, amount, maxNumOneTime, localRecord, (char) zhjg, wtlb, cjlb, '1', "0");

            inputInterface.showProgress();
        } else {
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, sessionId, accountIndex, localRecord.mMarketCode, localRecord.mStockCode,
                    localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH,
                    localRecord.mBDFlag, localRecord.mSJType, (char) zhjg, wtlb, cjlb, '1', "0");
            inputInterface.showProgress();
        }
        if(needResetFAKFOK){
            resetFOKFAKStatus();
            if(inputInterface!=null){
                inputInterface.invalidateFAKFOK();
            }
        }
    }



    public void setOptionDataForDeal(PbStockRecord stockRecord,boolean bNeedJustOne){
        // Turns the latest quote into a tick and appends it to mDealDataArray when it is new. Time
        // is nUpdateTime / 1000 with integer division, so 93015000 becomes 93015. Nothing happens
        // unless bNeedJustOne is true.
        if(bNeedJustOne){
            PbDealRecord temp=new PbDealRecord();
            temp.time=stockRecord.HQRecord.nUpdateTime/1000;
            temp.now=stockRecord.HQRecord.nLastPrice;
            temp.totalVolume=stockRecord.HQRecord.volume;
            temp.ccl=stockRecord.HQRecord.dOpenInterest;
            temp.inoutflag=(byte)stockRecord.HQRecord.nTradeDirect;
            int size = mDealDataArray.size();
            // The first tick is added only when the total volume is nonzero, and its volume is the
            // quote's currentCJ.
            if(size==0){

                if(stockRecord.HQRecord.volume==0){
                    return;
                }
                temp.volume=stockRecord.HQRecord.currentCJ;

                mDealDataArray.add(temp);
            }else{
                // A later tick needs a time no earlier than the last one, and either more total
                // volume or a changed price. Its volume is the difference in total volume: a last
                // total of 1200 and a new total of 1250 give 50, while a price change at the same
                // total gives 0.
                if((temp.time>=mDealDataArray.get(mDealDataArray.size()-1).time)
                        &&((temp.totalVolume>mDealDataArray.get(mDealDataArray.size()-1).totalVolume)||temp.now!=mDealDataArray.get(mDealDataArray.size()-1).now)){
                    temp.volume =  temp
                            .totalVolume
                            - mDealDataArray.get(mDealDataArray.size()
                            - 1).totalVolume ;
                    mDealDataArray.add(temp);
                }

            }
        }


    }

    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean bNeedJustOne) {
        // Folds the latest quote into mTrendDataArray at a time bucket of nUpdateTime / 100000, so
        // 93015000 gives 930. Quotes older than the last bucket are dropped.
        if(bNeedJustOne) {
            PbTrendRecord temp = new PbTrendRecord();
            temp.time = stockRecord.HQRecord.nUpdateTime / 100000;
            temp.volume = stockRecord.HQRecord.currentCJ;
            temp.now = stockRecord.HQRecord.nLastPrice;
            int size = mTrendDataArray.size();
            if (size != 0 && temp.time < mTrendDataArray.get(mTrendDataArray.size() - 1).time) {
                return;
            }



            // Older times have already returned above, so this branch only sees a time equal to
            // the last one. It adds currentCJ to that record and takes the new price.
            if (size!=0&&temp.time<=mTrendDataArray.get(mTrendDataArray.size()-1).time) {
                // 同一时间点，累加到最后一条记录
                PbTrendRecord dealRecordLast = mTrendDataArray.get(mTrendDataArray.size() - 1);

                dealRecordLast.volume+=temp.volume;
                dealRecordLast.time=temp.time;
                dealRecordLast.now=temp.now;
            } else {
                // Once the list holds more than 1500 entries, no new buckets are added, but the
                // last bucket keeps being updated.
                if (size>1500) {
                    return;
                }

                mTrendDataArray.add(temp);
            }
        }

    }




    public void refreshDWBZJ() {
        // Copies mDWBZJ and the step from the tradeable entry whose code matches
        // case-insensitively and whose trade market matches the one derived from mOptionData.
        // Without a contract, trade data or a match, the reset values remain.
        mDWBZJ = 0.0f;
        mMinPriceStep = 0.01f;//重置一下，防止找不到
        if (mOptionData == null) {
            return;
        }
        String sTradeMarket = PbTradeData
             .GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData==null){
            return;
        }
        CopyOnWriteArrayList<PbTradeDataItem> canTradeOptionList=tradeData.getCanTradeOptionList();
        if(canTradeOptionList!=null&&canTradeOptionList.size()>0){
            for (PbTradeDataItem dataItem : canTradeOptionList) {
                if(dataItem.hqCode.equalsIgnoreCase(mOptionData.ContractID)&&dataItem.tradeMarket.equalsIgnoreCase(sTradeMarket)){
                    mDWBZJ = PbSTD.StringToValue(dataItem.strDWBZJ);
                    mMinPriceStep = PbSTD.StringToValue(dataItem.strMinPrice);
                    PbSTD.subZeroAndDot(dataItem.strMinPrice);
                    break;
                }
            }
        }
    }

    /**
     * 恢复显示时刷新当前合约的行情数据
     */
    public void updateOptionDataForResume(PbTradeOrderViewHolder viewHolder) {
        //更新行情数据
        if(PbGlobalData.getInstance().getCurrentOption()!=null){
            // A global current contract, when present, replaces mOptionCodeInfo before the quote
            // is reloaded.
            mOptionCodeInfo=PbGlobalData.getInstance().getCurrentOption();
        }
        if (mOptionCodeInfo != null) {
            PbStockRecord stockRecord = new PbStockRecord() ;

            // When the cache has the data it is used directly; otherwise setStockData builds the
            // record first. Both branches then re-subscribe, call refreshDWBZJ and ask the view to
            // reset its quantities.
            boolean hadData = getQHStockHQData(stockRecord,mOptionCodeInfo,false);

            if(hadData){

                mOptionData=stockRecord;
                // Passing null keeps mOptionCodeInfo, which was set just above.
                requestHQPushData(mOptionCodeInfo,null);
                refreshDWBZJ();
                viewHolder.initKMSLAmount();

                return;
            }else{
                setStockData(mOptionCodeInfo);
                requestHQPushData(mOptionCodeInfo,null);
                refreshDWBZJ();
                viewHolder.initKMSLAmount();
            }
        }
    }

    /**
     * 获取当前交易数据
     */
    protected PbTradeData getCurrentTradeData(){
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * 获取当前委托列表
     */
    public JSONArray getCurrentDayEntrusted(){
        // Returns the day-order data array. Current trade data and its GetDRWT result must both
        // exist.
        return (JSONArray)
                getCurrentTradeData().GetDRWT().get("data");
    }

    /** The orders that 自动开平 splits localRecord into (平今, 平仓, then the open), those with lots. */
    public ArrayList<PbTradeLocalRecord> zdWTParts(PbTradeLocalRecord localRecord) {
        // needPJ is false, so PC holdings are used before PJ ones. Parts with zero lots are left
        // out: an order with nothing to close returns only the open record. The returned records
        // are the shared fields, reused and overwritten by the next call.
        processZdWT(localRecord, false);
        ArrayList<PbTradeLocalRecord> parts = new ArrayList<>();
        for (PbTradeLocalRecord part : new PbTradeLocalRecord[]{mTradeRecordZDWTPJ, mTradeRecordZDWTPC, mTradeRecordZDWT}) {
            if (PbSTD.StringToInt(part.mWTSL) > 0) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * Splits localRecord's quantity across the three shared records: a PJ part with mKPBZ '2', a
     * PC part with mKPBZ '1', and mTradeRecordZDWT with the caller's own mKPBZ for the rest.
     * Closable amounts come from holdings in mListData_CC with the same code and market and the
     * matching side.
     */
    public void processZdWT(PbTradeLocalRecord localRecord,boolean needPJ){

        // All three records are cleared and zeroed first so values from an earlier call cannot
        // carry into this split.
        mTradeRecordZDWTPC.clear();

        mTradeRecordZDWTPJ.clear();

        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL="0";
        mTradeRecordZDWTPJ.mWTSL="0";
        mTradeRecordZDWT.mWTSL="0";
        int holdPingJinSum=0;
        int holdPingCangSum=0;

        //设置未成交量 和 委托价格
        if (mListData_CC != null) {
            JSONArray holdArray  = (JSONArray)mListData_CC.get("data");
            // Without a data array the whole order goes to mTradeRecordZDWT, and the PJ and PC
            // parts stay at 0 lots.
            if(holdArray==null){
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                return;
            }
            int count = holdArray.size();
            boolean bMarketPingJinFlag = false;
            boolean bFound = false;

            for (int i = 0; i < count; i++) {
                JSONObject dataItem = (JSONObject)holdArray.get(i);

                String sContractCode = dataItem.getAsString("63");
                String MarketCode = dataItem.getAsString("54");
                String buySell = dataItem.getAsString("112");
                // isBuy is 0 for mmlb '1' and 1 otherwise, and it must equal field 112's first
                // character minus 48. For example, mmlb '1' matches a holding whose 112 starts
                // with '0'.
                int isBuy = localRecord.mMMLB == '1' ? 0 : 1;

                if (localRecord.mStockCode.equalsIgnoreCase(sContractCode)
                        && localRecord.mMarketCode
                        .equalsIgnoreCase(MarketCode)
                        && isBuy == ((int) buySell.charAt(0) - 48)) {
                    //此时一定是平仓
                    bMarketPingJinFlag = false;
                    mTradeRecordZDWTPJ.mStockCode = sContractCode;
                    mTradeRecordZDWTPJ.mMarketCode = MarketCode;

                    mTradeRecordZDWTPC.mStockCode = sContractCode;
                    mTradeRecordZDWTPC.mMarketCode = MarketCode;

                    mTradeRecordZDWT.mStockCode = sContractCode;
                    mTradeRecordZDWT.mMarketCode = MarketCode;

                    // In markets that support PJ, field 503 decides the part. '1' sends the usable
                    // amount to the PJ part; any other value, or a missing 503 taken as '2', sends
                    // it to the PC part.
                    bMarketPingJinFlag = PbTradeData
                            .IsTradeMarketSupportPingJin(localRecord.mMarketCode);

                    if (bMarketPingJinFlag) {
                        // 获取平今昨的标志
                        String pjzFlag = dataItem.getAsString("503");
                        char tempPJZFlag;
                        if (pjzFlag != null) {
                            tempPJZFlag = pjzFlag.charAt(0);
                        } else {
                            tempPJZFlag = '2';
                        }
                        boolean isPingJinFlag = tempPJZFlag == '1';
                        if (isPingJinFlag) {

                            String tradeMarket = MarketCode;
                            String tradeCode = sContractCode;
                            boolean bMarketCloseFlag = PbSTD.StringToValue(dataItem.getAsString("112")) == 0.0f ? true : false;
                            int dequeueSL = 0;

                            mTradeRecordZDWTPJ.mWTPrice = localRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                            String finalUseVolumn = null;

                            String positionValue = dataItem.getAsString("137");
                            // The sentinel "-99999999" means no usable quantity was sent. The
                            // usable amount is then derived as field 135 minus GetJCDJSL, clamped at
                            // 0. Example: 135=10 and GetJCDJSL=3 give 7; 135=2 and GetJCDJSL=5 give 0.
                            if (positionValue.equalsIgnoreCase("-99999999")) {
                                dequeueSL = PbJYDataManager
                                        .getInstance()
                                        .getCurrentTradeData()
                                        .GetJCDJSL(tradeCode,
                                                tradeMarket,
                                                bMarketCloseFlag,
                                                0);
                                int finalCalculate = (int) PbSTD
                                        .StringToValue(dataItem
                                                .getAsString("135"));
                                finalCalculate = finalCalculate
                                        - dequeueSL;
                                if (finalCalculate < 0) {
                                    finalCalculate = 0;
                                }
                                finalUseVolumn = PbSTD.IntToString(finalCalculate);
                            } else {
                                finalUseVolumn = positionValue;
                            }


                            // A matched holding sets only one of the two sums. When several
                            // holdings match, a later match overwrites the sum it sets.
                            holdPingJinSum = (int) PbSTD.StringToValue(finalUseVolumn);
                            mTradeRecordZDWTPJ.mKPBZ = '2';// 平今
                            mTradeRecordZDWTPJ.mMMLB = localRecord.mMMLB;

                            mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRecord.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = localRecord.mXWH;
                            mTradeRecordZDWTPJ.mSJType = localRecord.mSJType;

                            mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = localRecord.mXWH;

                        } else {

                            String tradeMarket = MarketCode;
                            String tradeCode = sContractCode;
                            boolean bMarketCloseFlag = PbSTD.StringToValue(dataItem.getAsString("112")) == 0.0f ? true : false;
                            int dequeueSL = 0;

                            mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                            String finalUseVolumn = dataItem.getAsString("137");

                            // Uses the same sentinel rule as the PJ branch, but subtracts GetDJSL
                            // instead of GetJCDJSL.
                            if (finalUseVolumn.equalsIgnoreCase("-99999999")) {
                                dequeueSL = PbJYDataManager
                                        .getInstance()
                                        .getCurrentTradeData()
                                        .GetDJSL(tradeCode,
                                                tradeMarket,
                                                bMarketCloseFlag,
                                                0);

                                int finalCalculate = (int) PbSTD
                                        .StringToValue(dataItem
                                                .getAsString("135"));
                                finalCalculate = finalCalculate
                                        - dequeueSL;
                                if (finalCalculate < 0) {
                                    finalCalculate = 0;
                                }
                                finalUseVolumn = PbSTD.IntToString(finalCalculate);
                            }


                            holdPingCangSum = (int) PbSTD.StringToValue(finalUseVolumn);
                            mTradeRecordZDWTPC.mKPBZ = '1'; // 平仓
                            mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;

                            mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRecord.mMMLB;

                            mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = localRecord.mSJType;

                            mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = localRecord.mXWH;

                        }
                    } else {

                        // Markets without PJ always put the usable amount into the PC part.
                        String tradeMarket = MarketCode;
                        String tradeCode = sContractCode;
                        boolean bMarketCloseFlag = PbSTD.StringToValue(dataItem.getAsString("112"))== 0.0f;
                        int dequeueSL = 0;
                        mTradeRecordZDWTPC.mWTPrice = localRecord.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                        String finalUseVolumn = dataItem.getAsString("137");

                        if (finalUseVolumn.equalsIgnoreCase("-99999999")) {
                            dequeueSL = PbJYDataManager
                                    .getInstance()
                                    .getCurrentTradeData()
                                    .GetDJSL(tradeCode,
                                            tradeMarket,
                                            bMarketCloseFlag,
                                            0);

                            int finalCalculate = (int) PbSTD
                                    .StringToValue(dataItem
                                            .getAsString("135"));
                            finalCalculate = finalCalculate
                                    - dequeueSL;
                            if (finalCalculate < 0) {
                                finalCalculate = 0;
                            }
                            finalUseVolumn = PbSTD.IntToString(finalCalculate);
                        }

                        holdPingCangSum = (int) PbSTD.StringToValue(finalUseVolumn);
                        mTradeRecordZDWTPC.mKPBZ = '1'; // 平仓
                        mTradeRecordZDWTPC.mMMLB = localRecord.mMMLB;

                        mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                        mTradeRecordZDWT.mMMLB = localRecord.mMMLB;


                        mTradeRecordZDWTPC.mGDZH = localRecord.mGDZH;
                        mTradeRecordZDWTPC.mXWH = localRecord.mXWH;
                        mTradeRecordZDWTPC.mSJType = localRecord.mSJType;

                        mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                        mTradeRecordZDWT.mXWH = localRecord.mXWH;

                    }
                    mTradeRecordZDWT.mSJType = localRecord.mSJType;
                    bFound = true;

                }

            }
            // When no holding matches, the whole order becomes the open part with nothing to
            // close.
            if (!bFound) {
                mTradeRecordZDWT.mStockCode = localRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRecord.mMarketCode;
                mTradeRecordZDWT.mWTSL = localRecord.mWTSL;
                mTradeRecordZDWT.mWTPrice = localRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = localRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = localRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = localRecord.mGDZH;
                mTradeRecordZDWT.mXWH = localRecord.mXWH;
                mTradeRecordZDWT.mSJType = localRecord.mSJType;
            }
        }

        // 按平今、平仓持仓数量拆分委托数量，剩余部分为自动委托
        int nWTSL = (int) PbSTD.StringToValue(localRecord.mWTSL);
        int nPingJinSL = 0;
        // needPJ true fills PJ first. With PJ 3 and PC 4, an order of 5 gives PJ 3, PC 2 and open
        // 0, and an order of 2 gives PJ 2 and PC 0.
        if (needPJ) {
            if (nWTSL < holdPingJinSum + holdPingCangSum) {
                if (nWTSL <= holdPingJinSum) {
                    holdPingCangSum = 0;
                    nPingJinSL = nWTSL;
                } else {
                    holdPingCangSum = nWTSL - holdPingJinSum;
                    nPingJinSL = holdPingJinSum;
                }
            } else {
                nPingJinSL = holdPingJinSum;
            }
        } else if (nWTSL < holdPingJinSum + holdPingCangSum) {
            if (nWTSL > holdPingCangSum) {
                nPingJinSL = nWTSL - holdPingCangSum;
            } else {
                holdPingCangSum = nWTSL;
            }
        } else {
            nPingJinSL = holdPingJinSum;
        }
        // An order at least as large as both holdings closes both in full and opens the rest. For
        // example, PJ 3, PC 4 and an order of 10 give 3, 4 and open 3; in every branch the open
        // part is not negative.
        int nZDWTSL = nWTSL - nPingJinSL - holdPingCangSum;
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(nPingJinSL);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(holdPingCangSum);
        mTradeRecordZDWT.mWTSL = String.valueOf(nZDWTSL);
    }
    /**
     * Sets marketGroup from the market code as setPriceEditContent does, with 1000 and 1001 added
     * as groups 8 and 9. It returns that group's labels from index 5 on; a table of 8 labels
     * yields labels 5, 6 and 7. An unknown code returns an empty list and leaves marketGroup
     * unchanged.
     */
    public ArrayList<String> getMarket(int code){
        ArrayList<String> chaoyiList=new ArrayList<String>();
        chaoyiList.clear();
        switch (code) {
            case 1000:

                marketGroup=8;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSHZQ.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSHZQ[i]);
                    }

                }
                break;
            case 1001:

                marketGroup=9;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSZZQ.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSZZQ[i]);
                    }

                }
                break;
            case 1020:
            case 1090:

                marketGroup=2;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSH.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSH[i]);
                    }

                }
                break;
            case 1021:
            case 1091:

                marketGroup=3;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSZ.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSZ[i]);
                    }

                }
                break;
            case 2000:
            case 2001:
            case 2090:
            case 21001:
            case 21005:
            case 22001:

                marketGroup=4;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSHQH.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSHQH[i]);
                    }
                }
                break;
            case 2100:
            case 2101:
            case 2102:
            case 2190:
            case 21002:
            case 21006:

                marketGroup=5;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjModeDLQH.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesDLQH[i]);
                    }

                }
                break;
            case 21003:
            case 2200:
            case 21007:
            case 2201:
            case 2290:
            case 2202:

                marketGroup=6;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesZZQH.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesZZQH[i]);
                    }

                }
                break;
            case 21004:
            case 2300:
            case 2390:

                marketGroup=7;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesZJQH.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesZJQH[i]);
                    }
                }
                break;
            case 2400:
            case 2490:
                marketGroup=10;
                for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesSHNYZX.length; i++) {
                    if(i>4){
                        chaoyiList.add(PbQqSJPopWindow.sKjbjTypesSHNYZX[i]);
                    }
                }
                break;
            default:
                break;
        }
        return chaoyiList;
    }



     /**
      * Applies an entry chosen from the list that getMarket built. position + 5 indexes the mode
      * and label tables of marketGroup, so position 0 reads index 5. An unknown group leaves both
      * fields unchanged and returns the previous label.
      */
     public String getMCurrentKJBJContent(int position){

         switch (marketGroup) {
             case 2:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSH[position + 5];
                 break;
             case 3:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZ[position + 5];
                 break;
             case 4:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHQH[position + 5];
                 break;
             case 5:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesDLQH[position + 5];
                 break;
             case 6:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQH[position + 5];
                 break;
             case 7:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZJQH[position + 5];
                 break;
             case 8:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHZQ[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHZQ[position + 5];
                 break;
             case 9:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZZQ[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZZQ[position + 5];
                 break;
             case 10:
                 mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[position + 5];
                 mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHNYZX[position + 5];
                 break;
         }


        return mCurrentKJBJContent;
    }


    public boolean hasContractId(){
        // mOptionData must be loaded; the method returns false for a null or empty contract id.
        if(TextUtils.isEmpty(mOptionData.ContractID)){
            return false;
        }else {
            return true;
        }

    }

    /**
     * These callbacks are empty, so the handler registered in setHandler delivers replies that
     * this class does not act on.
     */
    @Override
    public void onDataAllReturn(JSONObject result, int moduleSessionID, int nSessionID, int nRequestId, int nRequestModule, int nRequestCode, int nRequestSubCode) {
    }

    @Override
    public void onDataPush(JSONObject result, int moduleSessionID, int nSessionID, int nRequestId, int nRequestModule, int nRequestCode, int nRequestSubCode) {
    }

    @Override
    public void onDataRepReturn(JSONObject data, int socketId, int sessionId,int requestID, int moduleReq, int requestCode, int subModuleReq) {
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject data, int socketId, int sessionId, int requestID, int moduleReq, int requestCode, int subModuleReq) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle data, JSONObject returnData, int socketId, int sessionId, int requestID, int moduleReq, int requestCode, int subModuleReq) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject result, int socketId, int sessionId, int requestID, int moduleReq, int requestCode, int subModuleReq) {

    }

    /**
     * Returns true for every message without inspecting it.
     */
    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject result, int socketId, int sessionId, int requestID, int moduleReq, int requestCode, int subModuleReq) {
        return true;
    }


    /**
     * 查询当日成交
     */
    public void requestDRCJ(){
    }


    public void requestDRWT(){
    }


    /**
     * 获取持仓列表
     */
    public void requestHoldStock(String sAccountID,String sAccountPSD){
    }

}
