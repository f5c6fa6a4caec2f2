/*
 * Singleton that turns the current account's deal list into display-ready rows. updateDealListData
 * reads the JSON from the current PbTradeData held by PbJYDataManager. For each row it derives a
 * contract name, a row height, a formatted price and quantity, the time, and the direction text
 * and colour. It writes these into the same JSONObject under the Keys names. Rows are changed in
 * place in the array read from the trade data, and that array is then returned.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class DealDataManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static DealDataManager instance;

    /**
     * 单例初始化
     */
    public static DealDataManager getInstance() {
        if(instance == null) {
            synchronized (DealDataManager.class) {
                if(instance == null) {
                    instance = new DealDataManager();
                }
            }
        }
        return instance;
    }

    private DealDataManager() {

    }

    /**
     * 成交列表数据变换。主要解析获取的成交列表对应的数据，以显示到界面上。
     * @return 处理后的成交列表，无数据时为null
     */
    public JSONArray updateDealListData() {
        JSONArray datas = null;
        OptionStockUtils.checkIfMainThread("updateDealListData called on main");
        JSONObject json = getTradeData().GetDRCJ();
        // Null is returned both when there is no deal JSON and when its data list is empty.
        if (json != null) {
            datas = (JSONArray) json.get("data");
            if(!OptionStockUtils.isEmpty(datas)) {
                for (JSONObject data: (Iterable<JSONObject>) (Iterable) datas) {

                    StringBuffer tmpMarketId = new StringBuffer();
                    StringBuffer tmpProdName = new StringBuffer();
                    // Fills the two buffers with the market code text and product name from the
                    // row and returns the numeric market id; together these decide how many
                    // decimals the price keeps.
                    int marketId = PbTradeDetailUtils.getMarketInfoFromTradeInfo(data, tmpMarketId, tmpProdName);
                    int reservedDecimal = PbTradeDetailUtils.getMarketReservedDecimal(marketId, tmpMarketId.toString());
                    String prodName = tmpProdName.toString().trim();
                    // The product name falls back to field 64, then to field 63, when the parsed
                    // name is blank.
                    if(TextUtils.isEmpty(prodName)) {
                        prodName = data.getAsString("64");
                    }
                    if(TextUtils.isEmpty(prodName)) {
                        prodName = data.getAsString("63");
                    }
                    // Holds a dimension resource id, not pixels, for a single-line row; rows whose
                    // name gets split store WRAP_CONTENT instead, so the value is one or the
                    // other.
                    int listHeight = R.dimen.pb_newtrade_singleline_list_height;
                    if (prodName.indexOf("-") != -1) {
                        prodName = prodName.replaceFirst("-", "\r\n-");
                        listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    // This is not an else branch, so a name with both a dash and an SR prefix is
                    // split both ways; for example, SR901C5000 becomes SR901, a line break, then
                    // C5000.
                    if (prodName.startsWith("SR")) {
                        prodName = prodName.replaceFirst("C", "\r\nC").replaceFirst("P", "\r\nP");
                        listHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    data.put(Keys.CONTRACT_NAME, prodName);
                    data.put(Keys.LIST_HEIGHT, listHeight);

                    // Price keeps the market's decimals, while quantity is formatted with 0
                    // digits.
                    String price = PbTradeDetailUtils.formatWithDigits(data.getAsString("114"), reservedDecimal);//成交均价
                    String dealQuantity = PbTradeDetailUtils.formatWithDigits(data.getAsString("113"), 0);//已成数量
                    String dealTime = data.getAsString("116");//成交时刻
                    String direction = PbTradeDetailUtils.getTradeDirection(data);
                    int dirColor = PbTradeDetailUtils.getTradeDirectionColor(data);
                    data.put(Keys.PRICE, price);
                    data.put(Keys.DEAL_QUANTITY, dealQuantity);
                    data.put(Keys.DEAL_TIME, dealTime);
                    data.put(Keys.TRADE_DIRECTION, direction);
                    data.put(Keys.TRADE_COLOR, dirColor);

                }
                return datas;
            }
        }
        return null;
    }

    private PbTradeData getTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * Keys added to each deal row for the list; LIST_HEIGHT and TRADE_COLOR hold ints and the rest
     * hold String values.
     */
    public interface Keys {
        String CONTRACT_NAME = "contractName";
        String LIST_HEIGHT = "listHeight";
        String PRICE = "price";
        String DEAL_QUANTITY = "dealQuantity";
        String DEAL_TIME = "dealTime";
        String TRADE_DIRECTION = "tradeDirection";
        String TRADE_COLOR = "tradeColor";
    }
}
