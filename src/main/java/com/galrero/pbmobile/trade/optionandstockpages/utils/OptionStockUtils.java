/*
 * Stateless helpers for the option and stock trade pages. They format order prices from trade JSON
 * records, pick colors and gravity for table cells, subscribe quote pushes for held positions and
 * total the floating profit of held stocks. Trade records are JSONObject maps keyed by numeric
 * field ids, and the price helpers get the market and its decimal places from PbTradeDetailUtils
 * before formatting. requestPositionHQPushData and calStockFloatingGainTotal read the shared
 * PbJYDataManager and PbHQDataManager singletons and throw on the main thread, so they must be
 * called from a worker thread. getStockNowPrice supplies the current price per position to the
 * profit total.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.WorkerThread;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.interfaces.IMappingData;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 描述 : 行权个股以及添加功能的工具类
 */

public final class OptionStockUtils {
    private OptionStockUtils() {
    }

    /**
     * Rewrites one field of object in place through mappingData. A null object or a missing or
     * empty field value leaves object unchanged; otherwise the mapped string replaces the old
     * value under the same fieldId.
     */
    public static void mapData(JSONObject object, String fieldId, IMappingData mappingData) {
        if (object == null) return;
        String rate = object.getAsString(fieldId);
        if (TextUtils.isEmpty(rate)) return;
        rate = mappingData.map(rate);
        object.put(fieldId, rate);
    }

    /**
     * Maps an alignment keyword to a Gravity constant: "middle" gives CENTER, "right" gives RIGHT,
     * and any other value gives LEFT. A null alignment also gives LEFT, because equals is called
     * on the literal.
     */
    public static int getGravity(String alignment) {
        if ("middle".equals(alignment)) {
            return Gravity.CENTER;
        } else if ("right".equals(alignment)) {
            return Gravity.RIGHT;
        } else {
            return Gravity.LEFT;
        }
    }

    /**
     * Only null, a Collection of size 0 or a Map of size 0 count as empty; every other object,
     * including an empty String, returns false.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof Collection) {
            Collection collection = (Collection) object;
            return collection.size() == 0;
        } else if (object instanceof Map) {
            Map map = (Map) object;
            return map.size() == 0;
        }
        return false;
    }

    /**
     * Chooses a color resource from the sign of the parsed number. For "-1.5" the value is below
     * zero, so pb_color3 is returned; a positive value gives pb_color2 and zero gives pb_color18.
     */
    public static
    @ColorRes
    int getColorByNumber(CharSequence charSequence) {
        float fvalue = PbSTD.StringToValue(String.valueOf(charSequence));
        if (fvalue > 0) {
            return R.color.pb_color2;
        } else if (fvalue < 0) {
            return R.color.pb_color3;
        } else {
            return R.color.pb_color18;
        }
    }

    /**
     * Builds the price cell for an order record: the record's market and table id give the decimal
     * places, field "127" selects the price kind and field "129" holds the price. A kind of "r"
     * (any case) returns the fixed label 市价FOK, "q" returns the formatted price followed by "
     * FOK", and "0" returns the price formatted with the market's digits.
     */
    public static CharSequence getPrice(JSONObject trade) {
        StringBuffer strTableID = new StringBuffer();
        StringBuffer strCode = new StringBuffer();
        int marketId = PbTradeDetailUtils.getMarketInfoFromTradeInfo(trade, strTableID, strCode);
        int digit = PbTradeDetailUtils.getMarketReservedDecimal(marketId, strTableID.toString());
        String priceType = trade.getAsString("127");
        String originPrice = trade.getAsString("129");
        if (!priceType.equals("0")) {
            if (String.valueOf('r').equalsIgnoreCase(priceType)) {
                return new StringBuilder("市价FOK");
            }
            if (String.valueOf('q').equalsIgnoreCase(priceType)) {
                SpannableString fokStr = new SpannableString(" FOK");
                originPrice = PbTradeDetailUtils.formatWithDigits(originPrice, digit);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(originPrice);
                // The absolute size span covers only the " FOK" suffix, so the price before it
                // keeps the surrounding text size.
                fokStr.setSpan(new AbsoluteSizeSpan(PbGlobalData.getInstance().getContext().getResources().
                        getDimensionPixelSize(R.dimen.pb_xxh_font13)), 0, fokStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(fokStr);
                return builder;
            }
            if (!TextUtils.isEmpty(priceType)) {
                return "市价";
            }
            if (!originPrice.equalsIgnoreCase("0")) {
                return PbTradeDetailUtils.formatWithDigits(originPrice, digit);
            }

        }
        return PbTradeDetailUtils.formatWithDigits(originPrice, digit);
    }

    /**
     * Stock variant of getPrice: any field "127" value other than "0" or empty is shown as a
     * market label, 市价FOK for "d", 市价FAK for "c" (case-insensitive) and 市价 otherwise. "0" or an
     * empty value formats field "129" with the market's decimal places.
     */
    public static CharSequence getStockPrice(JSONObject trade) {
        StringBuffer strTableID = new StringBuffer();
        StringBuffer strCode = new StringBuffer();
        int marketId = PbTradeDetailUtils.getMarketInfoFromTradeInfo(trade, strTableID, strCode);
        int digit = PbTradeDetailUtils.getMarketReservedDecimal(marketId, strTableID.toString());
        String priceType = trade.getAsString("127");
        String originPrice = trade.getAsString("129");
        if (!"0".equalsIgnoreCase(priceType) && !priceType.isEmpty()) {
            if (String.valueOf('d').equalsIgnoreCase(priceType)) {
                return "市价FOK";
            } else if (String.valueOf('c').equalsIgnoreCase(priceType)) {
                return "市价FAK";
            } else {
                return "市价";
            }
        } else {
            return PbTradeDetailUtils.formatWithDigits(originPrice, digit);
        }
    }

    /**
     * Collects the current account's holdings, converts each one to a quote market and contract
     * id, and subscribes all of them in one HQSubscribe call, returning its result. It returns -9
     * without subscribing when hqService is null. With no holdings, the packet carries an empty
     * list.
     */
    @WorkerThread
    public static int requestPositionHQPushData(PbHQService hqService, int requestID, int datatype) {
        checkIfMainThread("requestPositionHQPushData can not be called from main thread");
        ArrayList<PbCodeInfo> codeInfoArrayList = new ArrayList<>();
        if (hqService == null) {
            return -9;
        }
        short marketid = 0;
        String contractid = "";
        JSONObject allPositionObj = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (allPositionObj != null) {
            JSONArray stockArray = (JSONArray) allPositionObj.get("data");
            if (stockArray != null) {
                for (int i = 0; i < stockArray.size(); i++) {
                    JSONObject positionObj = (JSONObject) stockArray.get(i);
                    String code = positionObj.getAsString("54");
                    String name = positionObj.getAsString("63");
                    StringBuffer strHQCode = new StringBuffer();
                    // Trade fields "54" and "63" are converted to a quote market id, which is
                    // returned, and a quote code, which is written into strHQCode.
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(code, name, strHQCode, null);
                    marketid = (short) hqMarket;
                    contractid = strHQCode.toString();
                    // 只添加尚未订阅的合约
                    boolean insert = true;
                    // The linear scan compares market id exactly and contract id
                    // case-insensitively, so two positions in the same contract produce one entry.
                    for (int j = 0; j < codeInfoArrayList.size(); j++) {
                        if (marketid == codeInfoArrayList.get(j).MarketID
                                && contractid.equalsIgnoreCase(codeInfoArrayList.get(j).ContractID)) {
                            insert = false;
                            break;
                        }
                    }

                    if (insert) {
                        codeInfoArrayList.add(new PbCodeInfo(marketid, contractid));
                    }
                }
            }
        }
        // 构造数据包
        PbJSONArray array = new PbJSONArray();
        // Each contract becomes an object with its market id under "2" and its contract id under
        // "3". The serialized objects go into one array, stored under "1" of the outer packet.
        for (int i = 0; i < codeInfoArrayList.size(); i++) {
            PbCodeInfo codeInfo = codeInfoArrayList.get(i);
            PbJSONObject object = new PbJSONObject();
            object.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            object.put("3", codeInfo.ContractID, false);
            array.add(object.getString());
        }
        PbJSONObject jsonobjAllCode = new PbJSONObject();
        {
            jsonobjAllCode.put("1", array.getString(), true);
        }
        return hqService.HQSubscribe(requestID, datatype, 0, jsonobjAllCode.toJSONString());
    }

    /**
     * Guards worker-only methods: it throws a RuntimeException carrying info when the caller runs
     * on the main Looper's thread, and returns silently on any other thread.
     */
    public static void checkIfMainThread(String info) {
        Thread current = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        if (current == mainLooper.getThread()) {
            throw new RuntimeException(info);
        }
    }

    /**
     * 计算个股的浮动盈亏总和
     */
    @WorkerThread
    public static String calStockFloatingGainTotal(JSONArray data) {
        // Sums (current price minus field "139") times field "135" over positions whose quote
        // record is cached. For example, a current price of 10.5, field 139 at 10 and 200 in field
        // 135 add 100. Positions with no name-table item or no quote are skipped, an unparsable
        // field counts as zero, and an empty list returns "----".
        checkIfMainThread("calStockFloatingGainTotal can not be called in mainthread");
        BigDecimal sum = BigDecimal.ZERO;
        if (PbTradeDetailUtils.isListEmpty(data)) {
            return "----";
        }
        // The result's decimal places come from the last position whose name-table item was found,
        // or 3 when none is found.
        short decimal = 3;
        for (JSONObject trade : (Iterable<JSONObject>) (Iterable) data) {
            String code = trade.getAsString("63");
            String tablId = trade.getAsString("54");
            PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode(tablId, code);
            if (item != null) decimal = item.PriceDecimal;
            PbStockRecord record = new PbStockRecord();
            boolean getRecord = false;
            if (item != null)
                getRecord = PbHQDataManager.getInstance().getHQData_Other().getData(record, item.MarketID, item.ContractID, false);
            if (!getRecord) {
                continue;
            }
            BigDecimal nowPrice = getStockNowPrice(record);
            BigDecimal price;
            try {
                price = new BigDecimal(trade.getAsString("139"));
            } catch (Exception e) {
                e.printStackTrace();
                price = BigDecimal.ZERO;
            }
            BigDecimal quantity;
            try {
                quantity = new BigDecimal(trade.getAsString("135"));
            } catch (Exception e) {
                e.printStackTrace();
                quantity = BigDecimal.ZERO;
            }
            sum = sum.add(nowPrice.subtract(price).multiply(quantity));
        }
        return PbTradeDetailUtils.formatWithDigits(sum.toPlainString(), decimal);
    }

    /**
     * 获取个股当前最新价或者昨结
     *
     * @param record 行情数据
     */
    public static BigDecimal getStockNowPrice(PbStockRecord record) {
        // Reads quote field 5. When it is not numeric or not above zero, the method falls back to
        // the last base price, formatted with the record's PriceDecimal and PriceRate. Any parse
        // failure leaves the result at zero, so the caller always gets a BigDecimal.
        BigDecimal price = BigDecimal.ZERO;
        try {
            String newPrice = PbViewTools.getStringByFieldID(record, 5);
            if (!PbTradeDetailUtils.isNumeric(newPrice) || PbSTD.StringToDouble(newPrice) <= 0.0) {
                newPrice = PbViewTools.getStringByPrice(PbDataTools.getLastBasePrice(record), PbDataTools.getLastBasePrice(record), record.PriceDecimal, record.PriceRate);
            }
            price = new BigDecimal(newPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Display counterpart of getStockNowPrice, without the fallback. A non-numeric or non-positive
     * field 5 returns "--", and a value BigDecimal cannot parse yields "0".
     */
    public static String getShownStockNowPrice(PbStockRecord record) {
        BigDecimal price = BigDecimal.ZERO;
        try {
            String newPrice = PbViewTools.getStringByFieldID(record, 5);
            if (!PbTradeDetailUtils.isNumeric(newPrice) || PbSTD.StringToDouble(newPrice) <= 0.0) {
                return "--";
            }
            price = new BigDecimal(newPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price.toString();
    }
}
