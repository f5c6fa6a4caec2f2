/*
 * Turns the current trade account's option holdings into display-ready rows and subscribes to live
 * quotes for the held contracts. The shared instance is set up with setOwnerAndReceiver and
 * setHandler. requestMoneyAndStock then queues money and holdings requests on one background
 * thread. refreshPositionData reads the holdings, loads each contract's quote record and writes
 * derived values back into every row: price, floating gain, available amount, days left and icon
 * resource ids. calFloatingGain sums the gain field those rows carry, and
 * requestPositionHQPushData subscribes the distinct held contracts to quote pushes.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDataManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static OptionDataManager instance;
    /**
     * A single thread runs queued tasks in submission order, so within one requestMoneyAndStock
     * call the money request is issued before the holdings request.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * Resolved once when the instance is built; if it is null, requestPositionHQPushData returns
     * -9 without subscribing.
     */
    private final PbHQService hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    /**
     * Passed to every trade request and quote subscription; both stay 0 until setOwnerAndReceiver
     * is called.
     */
    private int ownerId;
    private int receiverId;
    /**
     * Hold the return values of the latest Request_Money and Request_HoldStock calls, written on
     * the executor thread once each call returns.
     */
    public int requestMoney;
    public int requestPosition;

    private OptionDataManager() {
    }

    /**
     * Returns this so configuration can be chained straight off getInstance().
     */
    public OptionDataManager setOwnerAndReceiver(int ownerId, int receiverId) {
        this.ownerId = ownerId;
        this.receiverId = receiverId;
        return this;
    }

    public OptionDataManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static OptionDataManager getInstance() {
        if (instance == null) {
            synchronized (OptionDataManager.class) {
                if (instance == null) {
                    instance = new OptionDataManager();
                }
            }
        }
        return instance;
    }

    @WorkerThread
    public void requestMoneyAndStock() {
        // The method returns immediately; both requests run later on the executor thread with the
        // -1 first argument and empty filter strings passed through unchanged.
        executor.execute(() -> {
            requestMoney = PbJYDataManager.getInstance().Request_Money(-1, ownerId, receiverId);
            requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, ownerId, receiverId, "", "");
        });
    }

    /**
     * Shares the instance lock with refreshPositionData, so a sum never runs while that method is
     * rewriting rows.
     */
    public synchronized String calFloatingGain(JSONArray jsonArray) {
        OptionStockUtils.checkIfMainThread("calFloatingGain invoked in main thread");
        String result;
        if (OptionStockUtils.isEmpty(jsonArray)) {
            // "----" marks an absent or empty list, distinct from a computed total of "0".
            result = "----";
        } else {
            BigDecimal floatingGain = BigDecimal.ZERO;
            for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonArray) {
                // Sums field "141" of every row as exact decimals: rows holding "12.5" and "-3.25"
                // give "9.25", and toPlainString keeps the total out of exponent notation.
                floatingGain = floatingGain.add(new BigDecimal(object.getAsString("141")));
            }
            result = floatingGain.toPlainString();
        }
        return result;
    }

    @WorkerThread
    public synchronized JSONArray refreshPositionData() {
        OptionStockUtils.checkIfMainThread("refreshPositionData invoked in main thread");
        JSONObject holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        JSONArray dataArray = null;
        if (holdStockData != null) {
            dataArray = (JSONArray) holdStockData.get("data");
            for (int i = 0; dataArray != null && i < dataArray.size(); i++) {
                JSONObject position = (JSONObject) dataArray.get(i);
                boolean isBei;
                // A value of 1 in field "125" marks a covered row: it picks the covered icons here
                // and for mmbz, and clears field "152" at the end.
                isBei = PbSTD.StringToValue(position.getAsString("125")) == 1;
                position.put("bdbz", isBei ? R.drawable.pb_position_bei
                        : R.drawable.pb_position_bao);

                // A value of 0 in field "112" selects the rights side, which decides the mmbz
                // icon, the gain formula, whether a gain percentage is computed and the zero-day
                // text.
                boolean isquan = PbSTD.StringToValue(position.getAsString("112")) == 0;
                int mmbz_image = isBei ? R.drawable.pb_position_beidui
                        : isquan ? R.drawable.pb_position_quanli
                        : R.drawable.pb_position_yiwu;
                position.put("mmbz", mmbz_image);

                String amount = position.getAsString("135");
                // Parsed to a number and truncated to int, so "10.0" is stored as "10".
                String currentNum = PbSTD.IntToString((int) PbSTD.StringToValue(amount));
                position.put("currentNum", currentNum);

                PbStockRecord stockRecord = new PbStockRecord();
                position.put("reservedDecimal", stockRecord.PriceDecimal);
                String tradeMarketCode = position.getAsString("63");
                String tradeInsid = position.getAsString("54");
                StringBuffer hqCodeBuffer = new StringBuffer();
                StringBuffer hqNameBuffer = new StringBuffer();
                // Maps the trade market and instrument to a quote market number, filling the quote
                // code and name buffers used below.
                int marketNo = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeInsid, tradeMarketCode, hqCodeBuffer, hqNameBuffer);
                String hqCode = hqCodeBuffer.toString();
                String contractName = hqNameBuffer.toString();
                // The name falls back to field "64", then to field "63", when the market lookup
                // yields no name.
                if (TextUtils.isEmpty(contractName)) {
                    contractName = position.getAsString("64");
                }
                if (TextUtils.isEmpty(contractName)) {
                    contractName = position.getAsString("63");
                }
                position.put("64", contractName.trim());
                // Fills stockRecord with the cached option quote; if its OptionRecord stays null,
                // gain, due date and days left keep their defaults "0", "" and 0.
                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) marketNo, hqCode, false);
                String now = PbViewTools.getStringByFieldID(stockRecord, 5);

                // A non-numeric current price is replaced by the last base price, formatted with
                // the record's decimals and rate.
                if (!PbTradeDetailUtils.isNumeric(now)) {
                    int preClosePrice = PbDataTools.getLastBasePrice(stockRecord);
                    now = PbViewTools.getStringByPrice(preClosePrice, preClosePrice,
                            stockRecord.PriceDecimal,
                            stockRecord.PriceRate
                    );
                }
                position.put("138", now);

                String dcyk = "0";
                if (stockRecord.OptionRecord != null) {
                    dcyk = PbTradeDetailUtils.calFloatingGain(isquan, now, position.getAsString("136"),
                            stockRecord.OptionRecord.StrikeUnit, amount);
                }
                position.put("141", dcyk);

                String dcykbl = "-";
                if (stockRecord.OptionRecord != null && isquan) {
                    String cbj = position.getAsString("136");
                    if (PbSTD.StringToValue(cbj) != 0) {//成本价不等于0的时候，算盈亏比例
                        dcykbl = PbTradeDetailUtils.calFloatingGainPercent(isquan, now, cbj);
                    }
                }
                position.put("1010", dcykbl);

                int type_image = R.drawable.pb_position_qi;
                position.put("optionType", type_image);

                String qwdqr = "";
                if (stockRecord.OptionRecord != null) {
                    qwdqr = PbViewTools.getStringByFieldID(stockRecord, 308);
                }
                position.put("dueDate", qwdqr);

                // A value of "-99999999" in field "137" is rebuilt as the held amount minus the
                // frozen amount from GetDJSL, floored at zero: 10 held with 3 frozen gives "7",
                // and 10 held with 12 frozen gives "0".
                String kpsl = position.getAsString("137");
                String s = "-99999999";
                if (kpsl.equalsIgnoreCase(s)) {
                    int originalDeonSide = Integer.valueOf(position.getAsString("125"));
                    int originalDeonAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeMarketCode, tradeInsid, isquan, originalDeonSide);
                    int originalAmount = (int) PbSTD.StringToValue(position.getAsString("135"));
                    int available = originalAmount - originalDeonAmount;
                    if (available < 0) {
                        available = 0;
                    }
                    kpsl = PbSTD.IntToString(available);
                }
                position.put("137", kpsl);

                String bei_wei = position.getAsString("152");
                int day = 0;
                if (stockRecord.OptionRecord != null) {
                    day = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                }
                position.put("daysLeft", day);

                // A positive count gives text such as "剩余5天"; zero gives the wait-for-exercise
                // text on the rights side and "剩余0天" otherwise; a negative count gives an empty
                // string.
                if (day > 0) {
                    position.put("daysExpression", String.format("%s%d%s", "剩余", day, "天"));
                } else if (day == 0) {
                    position.put("daysExpression", isquan ? "等待权利方行权" : "剩余0天");
                } else {
                    position.put("daysExpression", "");
                }
                if (isBei) {
                    bei_wei = "";
                }
                position.put("152", bei_wei);
            }
        }
        return dataArray;
    }

    /**
     * Does nothing until setHandler has supplied a handler; the message comes from the handler's
     * pool and is delivered on that handler's thread.
     */
    private void sendHandlerMessage(int what, Object object) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        msg.sendToTarget();
    }

    @WorkerThread
    public int requestPositionHQPushData() {
        OptionStockUtils.checkIfMainThread("requestPositionHQPushData can not be called from main thread");
        if (hqService == null) {
            return -9;
        }
        ArrayList<PbCodeInfo> currentCodes = new ArrayList();
        boolean codeBool;
        JSONObject holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockData != null) {
            JSONArray tempArr = (JSONArray) holdStockData.get("data");
            if (tempArr != null) {
                for (int i = 0; i < tempArr.size(); i++) {
                    JSONObject tempObj = (JSONObject) tempArr.get(i);
                    String tradeInsid = tempObj.getAsString("54");
                    String tradeMarketCode = tempObj.getAsString("63");
                    StringBuffer stockBuffer = new StringBuffer();
                    int marketNo = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeInsid, tradeMarketCode, stockBuffer, null);
                    codeBool = true;

                    int j = 0;
                    // Linear scan for an entry with the same market number and a
                    // case-insensitively equal contract code, so repeated rows add the contract
                    // only once.
                    for (j = 0; j < currentCodes.size(); j++) {
                        if ((marketNo == currentCodes.get(j).MarketID) && stockBuffer.toString().equalsIgnoreCase(currentCodes.get(j).ContractID)) {
                            codeBool = false;
                            break;
                        }
                    }
                    if (codeBool == true) {
                        currentCodes.add(new PbCodeInfo((short) marketNo, stockBuffer.toString()));
                    }
                }
            }
        }
        // Each code becomes an object with the market under "2" and the contract under "3", and
        // the list of them goes under key "1".
        PbJSONArray jsArray = new PbJSONArray();
        for (int i = 0; i < currentCodes.size(); i++) {
            PbCodeInfo codeInfo = currentCodes.get(i);
            PbJSONObject innerJS = new PbJSONObject();
            innerJS.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            innerJS.put("3", codeInfo.ContractID, false);
            jsArray.add(innerJS.getString());
        }
        PbJSONObject pbjs = new PbJSONObject();
        pbjs.put("1", jsArray.getString(), true);
        String requestJS = pbjs.toJSONString();
        // With no holdings the subscription is still sent, carrying an empty list.
        int i = hqService.HQSubscribe(this.ownerId, this.receiverId, 0, requestJS);
        return i;
    }


}
