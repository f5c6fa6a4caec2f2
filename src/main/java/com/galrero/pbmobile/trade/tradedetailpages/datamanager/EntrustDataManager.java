/*
 * Singleton that prepares the current account's entrust list for display. updateEntrustData reads
 * the entrust JSON from the current PbTradeData and skips null rows. For each remaining row it
 * adds a display name split over lines and an entrust type (future, option or option_sugar). It
 * also adds a formatted price and quantities, the state and time, the direction text and colour,
 * and two cancel flags, all under Consts keys. It returns the same array after the changes, or
 * null when there is no trade data, no JSON or an empty list.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.text.TextUtils;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class EntrustDataManager {

    private volatile static EntrustDataManager instance;

    /**
     * 单例初始化
     */
    public static EntrustDataManager getInstance() {
        if(instance == null) {
            synchronized (EntrustDataManager.class) {
                if(instance == null) {
                    instance = new EntrustDataManager();
                }
            }
        }
        return instance;
    }

    private EntrustDataManager() {

    }

    /**
     * Keys written into each entrust row; FUTURE, OPTION and OPTION_SUGUAR are values of
     * ENTRUSTTYPE, not keys.
     */
    public interface Consts {
        String ENTRUSTNAME = "entrustName";
        String DEALQUANTITY = "dealQuantity";
        String ENTRUSTQUANTITY = "entrustQuantity";
        String ENTRUSTSTATE = "entrustState";
        String TRADEDIRECTION = "tradeDirection";
        String PRICE = "price";
        String ENTRUSTTIME = "entrustTime";
        String EXTRA = "extra";
        String CANCELLABLE = "cancellable";
        String ISCDSTATUSENABLE = "isCancelStatusEnable";
        String ENTRUSTTYPE = "entrustType";
        String TRADEDIRECTIONCOLOR = "tradeDirectionColor";
        String OPTION = "option";
        String FUTURE = "future";
        String OPTION_SUGUAR = "option_sugar";
    }

    public JSONArray updateEntrustData() {
        JSONArray datas = null;
        PbTradeData jyData = getTradeData();
        // A missing trade data object is checked here and yields null.
        if (jyData != null) {
            JSONObject json = jyData.GetDRWT();
            if (json != null) {
                datas = (JSONArray) json.get("data");

                if (!PbTradeDetailUtils.isListEmpty(datas)) {
                    for (JSONObject posInfo : (Iterable<JSONObject>) (Iterable) datas) {

                        // Null entries are left in the list and skipped.
                        if(posInfo == null) {
                            continue;
                        }

                        StringBuffer tmpMarketId = new StringBuffer();
                        StringBuffer tmpProdName = new StringBuffer();
                        int marketId = PbTradeDetailUtils.getMarketInfoFromTradeInfo(posInfo, tmpMarketId, tmpProdName);
                        String prodName = tmpProdName.toString().trim();
                        if(TextUtils.isEmpty(prodName)) {
                            prodName = posInfo.getAsString("64");
                        }
                        if(TextUtils.isEmpty(prodName)) {
                            prodName = posInfo.getAsString("63");
                        }
                        // A dash marks an option, and the name is split before the first dash.
                        // Otherwise an SR prefix marks option_sugar, and the name is split before
                        // the first C and the first P. Anything else stays future. Because of the
                        // else, a dashed SR name is typed option and split only at the dash.
                        String entrustType = Consts.FUTURE;
                        if (prodName.indexOf("-") != -1) {
                            prodName = prodName.replaceFirst("-", "\r\n-");
                            entrustType = Consts.OPTION;
                        } else if (prodName.startsWith("SR")) {
                            entrustType = Consts.OPTION_SUGUAR;
                            prodName = prodName.replaceFirst("C", "\r\nC").replaceFirst("P", "\r\nP");
                        }

                        int reservedDecimal = PbTradeDetailUtils.getMarketReservedDecimal(marketId, tmpMarketId.toString());
                        // getPrice builds the price from the row with the market's decimals,
                        // whereas both quantities use 0 digits.
                        String price = PbTradeDetailUtils.getPrice(posInfo, reservedDecimal);//委托均价
                        String dealQuantity = PbTradeDetailUtils.formatWithDigits(posInfo.getAsString("113"), 0);//已成数量
                        String entrustQuantity = PbTradeDetailUtils.formatWithDigits(posInfo.getAsString("130"), 0);//委托数量
                        // The raw state string feeds both cancel flags below and is also stored
                        // unchanged.
                        String entrustState = posInfo.getAsString("156");
                        String entrustTime = posInfo.getAsString("159");
                        String extra = posInfo.getAsString("163");


                        StringBuilder direction = new StringBuilder();
                        // Fills direction with the direction text and returns an int that is
                        // stored as its colour.
                        int tradeDirection = PbTradeDetailUtils.getTradeDirection(posInfo, direction);
                        boolean cancellable = PbDataTools.isTradeSucceed(entrustState);
                        boolean isCancelStatusEnable = PbDataTools.isCDStatusEnabled(entrustState);


                        posInfo.put(Consts.ENTRUSTNAME, prodName);
                        // The StringBuilder itself is stored, not a String made from it.
                        posInfo.put(Consts.TRADEDIRECTION, direction);
                        posInfo.put(Consts.TRADEDIRECTIONCOLOR, tradeDirection);
                        posInfo.put(Consts.PRICE, price);
                        posInfo.put(Consts.DEALQUANTITY, dealQuantity);
                        posInfo.put(Consts.ENTRUSTQUANTITY, entrustQuantity);
                        posInfo.put(Consts.ENTRUSTTIME, entrustTime);
                        posInfo.put(Consts.EXTRA, extra);
                        posInfo.put(Consts.ENTRUSTSTATE, entrustState);
                        // CANCELLABLE is stored as a Boolean from isTradeSucceed, while
                        // ISCDSTATUSENABLE is stored as the text true or false, so the two flags
                        // are read with different types.
                        posInfo.put(Consts.CANCELLABLE, cancellable);
                        posInfo.put(Consts.ISCDSTATUSENABLE, isCancelStatusEnable ? "true" : "false");
                        posInfo.put(Consts.ENTRUSTTYPE, entrustType);
                    }
                    return datas;
                }
            }
        }

        return null;
    }


    private PbTradeData getTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }
}
