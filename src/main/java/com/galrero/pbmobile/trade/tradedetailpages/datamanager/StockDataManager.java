/*
 * Keeps one shared list of held positions, built from the current trade account's hold-stock data,
 * in which each record becomes a PbFutureOption carrying quote market and code, icons, average
 * price and floating gain or loss. initStockList builds the list when the singleton is created.
 * updateStockList later reprices it from cached quotes, and calculateSumGainLosses adds those
 * per-position results to the account's field 102 to give a total. Push and full-return messages
 * arrive through the registered TradeDetailHandler and are handed to runnables on one worker
 * thread. The equity and margin getters read the first record of the account's money data.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.PushedDataProcessorRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.StockInfoUpdateRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnDataPushProcessedListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class StockDataManager implements OnHandlerMsgListener {

    private TradeDetailHandler handler;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile StockDataManager instance;
    private final PbHQService hqService;
    private List<PbFutureOption> allStockList;
    /**
     * A single worker thread runs the submitted runnables one at a time, in the order the messages
     * arrived.
     */
    private final ExecutorService executor;
    private boolean stockListUpdated;
    /**
     * Text of the last total computed by calculateSumGainLosses; it stays null until a run finds a
     * first money record.
     */
    private String totalFloating;
    /**
     * Told the list index of each non-option position that updateStockList reprices.
     */
    private OnDataPushProcessedListener onDataPushProcessedListener;

    /**
     * The list is built right here, so the current trade data, its hold stock and that hold
     * stock's "data" array must already exist when getInstance is first called; initStockList
     * dereferences them without checks.
     */
    private StockDataManager() {
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
        executor = Executors.newSingleThreadExecutor();
        initStockList();
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static StockDataManager getInstance() {
        if (instance == null) {
            synchronized (StockDataManager.class){
                if (instance == null){
                    instance = new StockDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null only clears the field. A non-null handler gets this object added as a message
     * listener with 0.
     */
    public void setHandler(TradeDetailHandler handler) {
        this.handler = handler;
        if (this.handler == null){
            return;
        }
        this.handler.addOnMsgListeners(this, 0);
    }

    public TradeDetailHandler getHandler() {
        return handler;
    }


    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject eventData, int msgID, int requestID, int moduleID, int errorNo, int errorInfoType, int serviceID) {
        return false;
    }


    /**
     * Only pushes matching both this service ID and module 10 are processed; the rest are dropped.
     * Processing runs off the calling thread, on the single executor.
     */
    @Override
    public void onDataPush(JSONObject pushData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {
        if (serviceID == 0x15F90 && moduleID == 10){
            //数据处理交给线程池
            executor.submit(new PushedDataProcessorRunnable(handler,pushData));
        }
    }

    @Override
    public void onDataRepReturn(JSONObject responseData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {

    }

    /**
     * Only module 56014 is handled. Its data goes to a StockInfoUpdateRunnable on the same
     * executor, so it is queued behind any pending push processing.
     */
    @Override
    public void onDataAllReturn(JSONObject reqData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {
        if (moduleID == 56014){
            executor.submit(new StockInfoUpdateRunnable(handler,reqData));
        }
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject reqData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle stateBundle, JSONObject reqData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {

    }

    @Override
    public void onOtherMsgReceived(Message message, JSONObject reqData, int serviceID, int reqID, int moduleID, int errorNo, int errorInfoType, int isLastPacket) {

    }


    /**
     * 计算总盈亏
     */
  synchronized public void calculateSumGainLosses(){
      // Synchronized on this object, like updateStockList and initStockList, so the total is never
      // summed while the list is being rebuilt or repriced.
      List<PbFutureOption> shanghaioptions = getAllStockList();
          double totalFloating = 0.0;
          for (int i = 0; i < shanghaioptions.size(); i++) {
              // Positions whose quote could not be read carry "----", and non-numeric text like
              // that is left out of the sum.
              String fdyk = shanghaioptions.get(i).getFDYK().toString();
              //只累加数值类型的字符串
              if (PbTradeDetailUtils.isNumeric(fdyk)) {
                  totalFloating += PbSTD.StringToDouble(fdyk);
              }
          }

          // Only the first money record is used; with an empty or missing array the stored total
          // keeps its previous value.
          JSONArray arrayTmp = (JSONArray)(getMoney().get("data"));
          if (!PbTradeDetailUtils.isListEmpty(arrayTmp)) {
              JSONObject klineRecord = (JSONObject)arrayTmp.get(0);
              if (klineRecord != null){
                  String freezeyk= klineRecord.getAsString("102");
                  if (TextUtils.isEmpty(freezeyk) && !PbTradeDetailUtils.isNumeric(freezeyk)) {
                      freezeyk = "0";
                  }

                  // Example: positions summing to 75.0 plus a field 102 of "-20" store "55.0", the
                  // default String.valueOf form with no fixed decimals.
                  this.totalFloating = String.valueOf(PbSTD.StringToDouble(freezeyk) + totalFloating);
              }
          }
  }
    /**
     * 查询当前交易账户数据
     */
    private PbTradeData getCurrentTradeData2() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }




    /**
     * 获取当前权益
     */
    public String getCurrentEquity(int precision) {
        // Field 97 of the first money record, formatted to the given precision; getFirstDataItem
        // needs a non-empty "data" array.
        return PbTradeDetailUtils.formatWithDigits(getFirstDataItem(getMoney()).getAsString("97"), precision);
    }

    /**
     * 已用保证金
     */
    public String getUsedMargin(int precision){
        // Same path as getCurrentEquity, reading field 152 instead.
        return PbTradeDetailUtils.formatWithDigits(getFirstDataItem(getMoney()).getAsString("152"), precision);
    }

    /**
     * 可用保证金
     */
    public String getFreeMargin(int precision){
        // Same path as getCurrentEquity, reading field 111 instead.
        return PbTradeDetailUtils.formatWithDigits(getFirstDataItem(getMoney()).getAsString("111"), precision);
    }

    public JSONObject getMoney(){
        return getCurrentTradeData2().GetMoney();
    }


    /**
     * 交易页面临时订阅最新行情
     *
     * @return 列表为空时返回-1，否则返回订阅结果
     */
    public int subscribeLatestMarketInfo(List<PbFutureOption> ht, int futureHandler, int isMainThread) {
        // Null and empty lists both return -1 without calling the quote service.
        if (PbTradeDetailUtils.isListEmpty(ht)) {
            return -1;
        }

        // Each non-null option contributes one object holding its quote market under "2" and its
        // quote code under "3"; null entries are skipped.
        PbJSONArray hqArray = new PbJSONArray();
        for (int i = 0; i < ht.size(); i++) {
            PbFutureOption option = ht.get(i);
            if (option != null) {
                PbJSONObject hqInfo = new PbJSONObject();
                hqInfo.put("2", PbSTD.IntToString(option.getHqMarket()), false);
                hqInfo.put("3", option.getHqCode(), false);
                hqArray.add(hqInfo.getString());
            }
        }
        PbJSONObject outData = new PbJSONObject();
        // The whole array goes under key "1", and the JSON text of that object is the parameter
        // string passed to HQSubscribe.
        outData.put("1", hqArray.getString(), true);
        String params = outData.toJSONString();

        return hqService.HQSubscribe(futureHandler, isMainThread, 0, params);
    }

    /**
     * 通过本地行情信息获取名称
     *
     * @param hqCode   行情编码
     * @param hqMarket 行情市场
     * @return 名称
     */
    public String getMarketNameFromTradeInfo(String hqCode, String hqMarket) {
        // The locally stored quote info is JSON text, and the name is read from its "HQName" key.
        String hqInfoString = PbLocalDataAccess.getInstance().getHQInfo(hqMarket, hqCode);
        JSONObject klineRecord = (JSONObject) JSONValue.parse(hqInfoString);
        String hqName = klineRecord.getAsString("HQName");
        return hqName;
    }


    /**
     * 查询合约的MSSL
     */
    private int queryTradeMssl(String tradeCode, String tradeMarket) {
        int value = PbLocalDataAccess.getInstance().getTradeMSSL(tradeCode, tradeMarket);
        return value;
    }




    /**
     * 获取持仓均价
     */
    public String getAverageBidPrice(JSONObject oneRecord) {
        // Reads field 136 and rounds it to two decimals, so "3.456" gives "3.46"; a null record
        // gives null.
        if (oneRecord == null) {
            return null;
        }
        String dworkingqty = oneRecord.getAsString("136");       // 持仓均价
        double value = PbSTD.StringToDouble(dworkingqty);

        return String.format("%.2f", value);
    }


    /**
     * Takes element 0 of the "data" array with no size check, so an empty or missing array throws.
     */
    private JSONObject getFirstDataItem(JSONObject money) {
        JSONArray item = (JSONArray) money.get("data");
        return (JSONObject) item.get(0);
    }


    /**
     * Returns the live list. initStockList clears and refills this same object, so a held
     * reference sees every rebuild.
     */
    public List<PbFutureOption> getAllStockList() {
        return allStockList;
    }

    /**
     * 更新持仓列表
     *
     */
    synchronized public void updateStockList(JSONObject reqData) {

        // Reprices the positions built by initStockList; it creates and removes no entries.
        List<PbFutureOption> allOptionInfo = getAllStockList();

        JSONArray holdStockTmp = null;
        PbTradeData sharedTradeDataInstance = PbJYDataManager.getInstance().getCurrentTradeData();
        if (sharedTradeDataInstance != null){
            JSONObject holdstock = sharedTradeDataInstance.GetHoldStock();
            if (holdstock != null) {
                // Lot sizes come from queryQuantityPerHand only when trade data and hold stock
                // both exist; otherwise, or when that call returns null, every position uses 1.
                holdStockTmp = queryQuantityPerHand();
            }
        }

        if (!PbTradeDetailUtils.isListEmpty(allOptionInfo)) {
            for (int i = 0; i < allOptionInfo.size(); i++) {
                PbFutureOption hq_item = allOptionInfo.get(i);
                boolean isQHQQ = hq_item.isQHQQ();
                short sMarketOfHQ = hq_item.getHqMarket();
                String sCodeOfHQ = hq_item.getHqCode();
                PbStockRecord hq_stockRecord = new PbStockRecord();

                String averagePrice = hq_item.getOriginalAveragePrice().toString();
                float average = PbSTD.StringToValue(averagePrice);
                String ccNum = hq_item.getCcNum().toString();
                float ccNumValue = PbSTD.StringToValue(ccNum);

                //默认报单手数为1，持仓中有记录时取持仓中的报单手数
                int MSSL = 1;
                if (holdStockTmp != null) {
                    // Matched by position index, which relies on the hold-stock records being in
                    // the same order as the entries initStockList built from them.
                    JSONObject klineRecord = (JSONObject) (holdStockTmp.get(i));
                    if (klineRecord != null) {
                        String mssl = klineRecord.getAsString("244");
                        MSSL = (int) PbSTD.StringToValue(mssl);
                    }
                }
                hq_item.setMSSL(MSSL);

                boolean getHQDataResult;
                float fNowPrice = 0;
                if (isQHQQ) {
                    getHQDataResult = PbHQDataManager.getInstance().getHQData_QHQQ().getData(hq_stockRecord, sMarketOfHQ, sCodeOfHQ, true);
                } else {
                    getHQDataResult = PbHQDataManager.getInstance().getHQData_Other().getData(hq_stockRecord, sMarketOfHQ, sCodeOfHQ, true);
                }

                // A failed quote read leaves this position's previous price and gain untouched.
                if (!getHQDataResult)// 获取行情失败
                {
                    continue;
                }

                if (isQHQQ) {
                    fNowPrice = PbViewTools.getPriceByFieldNo(5,
                            hq_stockRecord);

                    hq_item.setNowPrice(Float.toString(fNowPrice));

                    double sumGainLoss = 0;

                    // Without option detail in the quote record, the gain is set to zero rather
                    // than computed.
                    if (hq_stockRecord.OptionRecord != null) {
                        float fYk = 0;
                        boolean mmbz = hq_item.getMMBZ();
                        if (mmbz){//多
                            fYk = fNowPrice - average;
                        }else{
                            fYk = average - fNowPrice;
                        }

                        // Example: long, average 10.0, now 12.5, MSSL 10, 3 held gives 2.5 × 10 ×
                        // 3 = 75.00; a short position uses average minus now and would give
                        // -75.00.
                        sumGainLoss = ccNumValue * ((double) fYk * MSSL);
                    } else {
                        sumGainLoss = 0;
                    }
                    hq_item.setFDYK(String.format("%.2f", sumGainLoss));
                } else {
                    fNowPrice = PbViewTools.getPriceByFieldNo(5,
                            hq_stockRecord);


                    hq_item.setNowPrice(Float.toString(fNowPrice));

                    float priceGain = 0;

                    boolean mmbz = hq_item.getMMBZ();
                    if (mmbz){//多
                        priceGain = fNowPrice - average;
                    }else{
                        priceGain = average - fNowPrice;
                    }

                    // Same formula as the option case, but the gain is always computed here, and
                    // the listener is then told this index.
                    double sumGainLoss = (double) priceGain * MSSL * ccNumValue;

                    hq_item.setFDYK(String.format("%.2f", sumGainLoss));
                    // Only non-option positions notify the listener, and only while a handler is
                    // set.
                    if (onDataPushProcessedListener != null && handler != null) {
                        onDataPushProcessedListener.onDataPushProcessed(i);
                    }
                }
            }
        }
    }


    /**
     * 初始化持仓列表
     */
    synchronized public void initStockList() {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        PbTradeData sharedTradeDataInstance = jy.getCurrentTradeData();
        JSONObject holdStock = sharedTradeDataInstance.GetHoldStock();
        JSONArray array = (JSONArray) holdStock.get("data");

        // The existing list is cleared rather than replaced, so references from getAllStockList
        // stay valid.
        if (allStockList == null){
            allStockList = new ArrayList<>();
        }else{
            allStockList.clear();
        }

        for (int i = 0; i < array.size(); i++){
            PbFutureOption hq_item = new PbFutureOption();
            JSONObject klineRecord = (JSONObject) array.get(i);
            // Field 63 is the trade code and field 54 the trade market; both are turned into the
            // quote market and code used for every quote lookup below.
            String tradeCode = klineRecord.getAsString("63");
            String tradeMarket = klineRecord.getAsString("54");
            hq_item.setTradeCode(tradeCode);
            hq_item.setTradeMarket(tradeMarket);
            //获取行情信息
            StringBuffer hqCodeBuffer = new StringBuffer();
            StringBuffer hqNameBuffer = new StringBuffer();
             int sMarketOfHQInt = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCodeBuffer, hqNameBuffer);
            String sCodeOfHQ = hqCodeBuffer.toString();
            String sNameOfHQ = hqNameBuffer.toString();
            short sHQMarketShort = (short) sMarketOfHQInt;
            hq_item.setHqMarket(sHQMarketShort);
            hq_item.setHqCode(sCodeOfHQ);

            // Without a name table for this market, the group flag stays 0 and the option test
            // runs with that value.
            short groupFlag = 0;
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(sHQMarketShort);
            if (nameTable != null){
                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, sMarketOfHQInt, sCodeOfHQ);
                groupFlag = item.GroupFlag;
                hq_item.setGroupFlag(groupFlag);
            }

            // Initial lot size straight from field 244; updateStockList later replaces it with the
            // value queryQuantityPerHand finds, or with 1.
            int MSSL = (int) PbSTD.StringToValue(klineRecord.getAsString("244"));
            hq_item.setMSSL(MSSL);
            boolean isQHQQ = PbDataTools.isStockQHQiQuan(sMarketOfHQInt, groupFlag);
            hq_item.setQHQQ(isQHQQ);
            String tbbz = klineRecord.getAsString("119");
            if (tbbz != null && !tbbz.isEmpty()) {
                hq_item.setTBBZ(tbbz);
            }

            // Name fallback: quote name first, then field 64 from the holding, then the trade code
            // in field 63.
            String hyName = "";
            if (!sNameOfHQ.isEmpty()) {
                hyName = sNameOfHQ;
            }
            //行情名称为空时，取持仓返回的名称
            if (hyName.isEmpty()) {
                hyName = klineRecord.getAsString("64");
            }
            //如果仍为空，则使用TradeCode
            if (hyName == null || hyName.isEmpty()) {
                hyName = klineRecord.getAsString("63");
            }
            if (isQHQQ) {
                StringBuilder builder = new StringBuilder();
                ArrayList<String> subOptionName = new ArrayList<>();
                // When separateStringByCP splits the name, only its first two parts are joined
                // back into the shown name.
                boolean isSeparate = PbDataTools.separateStringByCP(hyName, subOptionName);
                if (isSeparate) {
                    builder.append(subOptionName.get(0));
                    builder.append(subOptionName.get(1));
                    hyName = builder.toString();
                }
            }
            hq_item.setHyName(hyName);
            // Field 112 equal to 0 marks a long (多) position; any other value marks a short.
            boolean multi = (PbSTD.StringToValue(klineRecord.getAsString("112"))==0) ? true : false;
            // 多空标记==0为多，否则为空
            hq_item.setMMBZ(multi);

            if (isQHQQ) {
                int iImageOne = 0;

                if (multi) // 如果是多，图标显示”权“
                {
                    iImageOne = R.drawable.pb_position_quanli;
                } else // 如果是空，图标显示”义“,图标三”保“
                {
                    iImageOne = R.drawable.pb_position_yiwu;
                    hq_item.setImage_three(R.drawable.pb_position_bao);
                }
                hq_item.setImage_one(iImageOne);
                String ccNum = klineRecord.getAsString("135");
                int ccNumInt = (int) PbSTD.StringToValue(ccNum);
                hq_item.setCcNum(PbSTD.IntToString(ccNumInt));

                PbStockRecord hq_stockRecord = new PbStockRecord();

                boolean getHQDataResult = PbHQDataManager.getInstance().getHQData_QHQQ().getData(hq_stockRecord, sHQMarketShort, sCodeOfHQ, false);

                // All price, gain, expiry and margin fields are filled only after a successful
                // quote read; otherwise the else branch sets only the raw average price and
                // "----".
                if (getHQDataResult) {
                    short DecimalDigits = hq_stockRecord.PriceDecimal;
                    float averagePrice = 0;
                    String sPriceSufFix = "f";
                    String averagePriceText = "";
                    try {
                        averagePrice = PbSTD.StringToValue(klineRecord.getAsString("136"));
                        // The pattern uses one digit more than the quote's price decimals; with
                        // PriceDecimal 2 it becomes "%.3f", and 3.5 displays as "3.500".
                        sPriceSufFix = String.format("%%.%df", DecimalDigits + 1);
                        averagePriceText = String.format(sPriceSufFix, averagePrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hq_item.setAveragePrice(averagePriceText);
                    // The raw field 136 text is kept unformatted, because updateStockList
                    // recomputes gain from it.
                    hq_item.setOriginalAveragePrice(klineRecord.getAsString("136"));
                    float fNowPrice = 0;
                    fNowPrice = PbViewTools.getPriceByFieldNo(5,
                            hq_stockRecord);


                    float ccNumValue = PbSTD.StringToValue(ccNum);

                    float fYk = 0;

                    double sumGainLoss = 0;

                    if (hq_stockRecord.OptionRecord != null) {
                        if (multi){//多
                            fYk = fNowPrice - averagePrice;
                        }else{
                            fYk = averagePrice - fNowPrice;
                        }
                        sumGainLoss = (double) fYk * MSSL * ccNumValue;
                    } else {
                        sumGainLoss = 0;
                    }

                    hq_item.setFDYK(String.format("%.2f", sumGainLoss));

                    hq_item.setImage_two(R.drawable.pb_position_qi);
                    String dueDate = "";
                    if (hq_stockRecord.OptionRecord != null) {
                        dueDate = PbViewTools.getStringByFieldID(hq_stockRecord, 308);
                    }
                    hq_item.setDueDate(dueDate);

                    // Example for the -99999999 sentinel: 5 held with 2 frozen gives 3 closable,
                    // and 5 held with 7 frozen is clamped to 0.
                    String sKyNum = klineRecord.getAsString("137");
                    //可平为-99999999时，用持仓数量减去冻结数量计算
                    if (sKyNum.equalsIgnoreCase("-99999999")) {
                        String szDJSL = klineRecord.getAsString("125"); // 冻结数量
                        int DJSL = PbSTD.StringToInt(szDJSL);
                        // GetDJSL is given the parsed field 125 value and the position's code,
                        // market and direction, and its result replaces the frozen count.
                        DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeCode, tradeMarket, multi, DJSL);

                        int iCcShuliang = PbSTD.StringToInt(klineRecord.getAsString("135"));// 持仓数量

                        int iKeKePing = (iCcShuliang - DJSL);

                        if (iKeKePing < 0) {
                            iKeKePing = 0;
                        }

                        sKyNum = PbSTD.IntToString(iKeKePing);
                    }

                    int sKyNumInt = (int) PbSTD.StringToValue(sKyNum);
                    String sKyNumResult = PbSTD.IntToString(sKyNumInt);
                    hq_item.setKyNum(sKyNumResult);

                    // With 3 days left this shows "剩余3天". At 0 days a long shows "剩余0天" and a
                    // short shows "等待权利方行权". A negative count shows nothing.
                    int iRemainDays = 0;
                    if (hq_stockRecord.OptionRecord != null) {
                        iRemainDays = PbViewTools.getDaysDruationFromToday(hq_stockRecord.OptionRecord.StrikeDate);
                    }
                    hq_item.setDays(iRemainDays);
                    String szDueRemainDays = "";
                    if (iRemainDays > 0) {
                        szDueRemainDays = String.format("剩余%d天", iRemainDays);
                    } else if (iRemainDays == 0) {
                        if (multi)// 买方到期当天显示剩余0天
                        {
                            szDueRemainDays = "剩余0天";
                        } else {
                            szDueRemainDays = "等待权利方行权";// 剩余天数为0的，且为空方，则显示【等待权利方行权】
                        }
                    } else {
                        szDueRemainDays = "";
                    }
                    hq_item.setDueDays(szDueRemainDays);


                    // Margin is taken from field 152 of the holding and always shown with two
                    // decimals.
                    String szBaoZJ = String.format("%.2f", PbSTD.StringToValue(klineRecord.getAsString("152")));
                    hq_item.setBaoZJ(szBaoZJ);
                } else {
                    hq_item.setOriginalAveragePrice(klineRecord.getAsString("136"));
                    hq_item.setFDYK("----");
                }
                allStockList.add(hq_item);
            }else {//other
                int iImageOne = 0;

                PbStockRecord hq_stockRecord = new PbStockRecord();

                boolean getHQDataResult = PbHQDataManager.getInstance().getHQData_Other().getData(hq_stockRecord, sHQMarketShort, sCodeOfHQ, false);

                // Hold type: markets without 平今 support use 0. Otherwise a missing field 503 or a
                // value of 2 keeps 2, a value of 1 gives 1, and any other value gives 0.
                boolean bSupportPingJin = PbTradeData.IsTradeMarketSupportPingJin( tradeMarket);
                int nHoldType = 2;

                if (bSupportPingJin)
                {
                    String strHoldType = klineRecord.getAsString("503");

                    int iHoldType = (strHoldType==null) ? 2 : PbSTD.StringToInt(strHoldType); // 0:锁仓，1:平今，2:组合（默认）
                    if (iHoldType != 2) {
                        nHoldType = (iHoldType == 1) ? 1 : 0;
                    }
                } else {
                    nHoldType = 0;
                }

                // Each pairing of direction and hold type picks its own icon; type 0 and any
                // unmatched value fall to the 锁仓 icon.
                if (multi) {
                    switch (nHoldType) {
                        case 1:
                            iImageOne = R.drawable.pb_duojin_qh;// 平今
                            break;
                        case 2:
                            iImageOne = R.drawable.pb_duozuo_qh;// 组合 （默认）
                            break;
                        default:
                            iImageOne = R.drawable.pb_duocang_qh;// 锁仓
                            break;
                    }
                } else {
                    switch (nHoldType) {
                        case 1:
                            iImageOne = R.drawable.pb_kongjin_qh;// 平今
                            break;
                        case 2:
                            iImageOne = R.drawable.pb_kongzuo_qh;// 组合 （默认）
                            break;
                        default:
                            iImageOne = R.drawable.pb_kongcang_qh;// 锁仓
                            break;
                    }
                }


                hq_item.setImage_one(iImageOne);
                String ccNum = klineRecord.getAsString("135");//持仓数量
                int ccNumInt = (int) PbSTD.StringToValue(ccNum);
                hq_item.setCcNum(PbSTD.IntToString(ccNumInt));
                hq_item.setKyNum(PbSTD.IntToString((int) PbSTD.StringToValue(klineRecord.getAsString("137"))));


                // Without a quote the price decimals stay 0, so the average still shows, with one
                // decimal.
                short DecimalDigits = 0;
                if (getHQDataResult)
                {
                    DecimalDigits = hq_stockRecord.PriceDecimal;
                }

                String averagePriceText = "";

                try {
                    float averagePrice = 0;
                    averagePrice = PbSTD.StringToValue(klineRecord.getAsString("136"));        // 持仓均价
                    String sPriceSufFix = String.format("%%.%df", DecimalDigits + 1);
                    averagePriceText = String.format(sPriceSufFix, (averagePrice));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                hq_item.setAveragePrice(averagePriceText);
                hq_item.setOriginalAveragePrice(klineRecord.getAsString("136"));//持仓均价

                // Gain stays "----" when the quote read failed, which calculateSumGainLosses then
                // leaves out of its sum.
                String sFdyk = "----";
                if (getHQDataResult) {
                    float average = PbSTD.StringToValue(klineRecord.getAsString("136"));      // 持仓均价
                    int iCcShuliang = PbSTD.StringToInt(ccNum);// 持仓数量
                    float fNewPrice = PbViewTools.getPriceByFieldNo(5,hq_stockRecord);// 当前的最新价格
                    float priceGain = 0;
                    if (multi){//多
                        priceGain = fNewPrice - average;
                    }else{
                        priceGain = average - fNewPrice;
                    }
                    double yk = (priceGain * MSSL * iCcShuliang);
                    sFdyk = String.format("%.2f", yk);
                }

                hq_item.setFDYK(sFdyk);
                allStockList.add(hq_item);
            }
        }
    }





    /**
     * 查询持仓对应的报单手数
     *
     * @return 写入报单手数后的持仓数据，无数据时返回null
     */
    public JSONArray queryQuantityPerHand() {
        // Each null step returns null, so updateStockList falls back to a lot size of 1 for every
        // position.
        JSONObject holdStock = getCurrentTradeData2().GetHoldStock();
        if (holdStock == null) {
            return null;
        }

        JSONObject holdStockTmp = (JSONObject) holdStock.clone();

        JSONArray array = (JSONArray) holdStock.get("data");
        if (array == null) {
            return null;
        }

        JSONArray dealStepList = new JSONArray();
        JSONArray list = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (list == null) {
            return null;
        }
        int count = list.size();
        if (count > 0) {
            dealStepList.addAll(list);
        }

        JSONArray holdStockTmpArray = (JSONArray) holdStockTmp.get("data");
        if (holdStockTmpArray == null) {
            return null;
        }
        // An empty hold-stock data array also returns null.
        if (holdStockTmpArray.size() > 0) {

        } else {
            return null;
        }

        holdStockTmpArray.size();

        int MSSL = 0;
        // For each holding, the first dealt-step record whose code and market match, ignoring
        // case, supplies field 244, which is written into the holding as text. A non-empty step
        // list with no match writes "0". An empty step list leaves every holding unchanged.
        for (int i = 0; i < array.size(); i++) {
            MSSL = 0;

            JSONObject klineRecord = (JSONObject) array.get(i);
            String tradeCode = klineRecord.getAsString("63");
            String tradeMarket = klineRecord.getAsString("54");

            int dealStepCount = dealStepList.size();
            if (dealStepCount > 0) {
                for (int j = 0; j < dealStepCount; j++) {
                    JSONObject klineRecordTmp = (JSONObject) dealStepList.get(j);
                    String tradeMarketTmp = klineRecordTmp.getAsString("54");

                    if (klineRecordTmp.getAsString("63").equalsIgnoreCase(tradeCode) && tradeMarketTmp.equalsIgnoreCase(tradeMarket)) {
                        MSSL = PbSTD.StringToInt(klineRecordTmp.getAsString("244"));
                        PbSTD.StringToValue(klineRecordTmp.getAsString("245"));
                        break;
                    }
                }
                //将持仓中对应的报单手数赋值
                klineRecord.put("244", String.valueOf(MSSL));
            }
        }

        // The array returned is the hold-stock "data" array whose records were just updated, and
        // its order matches the hold-stock records.
        return array;
    }

    public boolean isStockListUpdated(){
        return stockListUpdated;
    }

    public String getTotalFloating() {
        return totalFloating;
    }

    public void setOnDataPushProcessedListener(OnDataPushProcessedListener onDataPushProcessListener) {
        this.onDataPushProcessedListener = onDataPushProcessListener;
    }
}
