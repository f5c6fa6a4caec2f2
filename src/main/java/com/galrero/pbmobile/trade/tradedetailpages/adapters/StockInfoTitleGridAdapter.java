/*
 * Feeds a four-cell account summary grid. The titles come from the trade configuration, and each
 * cell's value is fetched from StockDataManager when it is bound, chosen by position: equity,
 * total floating profit and loss, used margin and free margin. Values are formatted as currency.
 * The hold-stock array is taken from the current trade data or from setValues, and setValues also
 * triggers a rebind of every cell.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockTitleGridItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class StockInfoTitleGridAdapter extends BaseTradeAdapter<String, StockTitleGridItem, FragmentActivity> {

    private JSONArray holdStockData;

    public StockInfoTitleGridAdapter(FragmentActivity context) {
        super(context);
        // Replaces the null list set by super(context) with the configured titles, whose order
        // must match the position cases in the bind method.
        dataSets = TradeConfManager.getInstance().getStockTitles();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // With no current trade data or no hold-stock object, holdStockData stays null.
        if (currentTradeData == null) return;
        JSONObject holdStock = currentTradeData.GetHoldStock();
        if (holdStock == null) return;
        // The "data" entry must be a JSONArray, otherwise the cast throws.
        JSONArray privHoldStockData = (JSONArray) holdStock.get("data");
        this.holdStockData = privHoldStockData;
    }

    /**
     * Stores the array and rebinds all cells, which fetches the values again.
     */
    public void setValues(JSONArray holdStockData) {
        this.holdStockData = holdStockData;
        notifyDataSetChanged();
    }

    @Override
    protected void onGetViewFinishedConvertingView(StockTitleGridItem viewHolder, @NonNull String data, int position, View convertView, ViewGroup parent) {
        viewHolder.setName(data);
        String processedData = null;
        // Positions other than 0 to 3 set only the name.
        switch (position) {
            case 0: // 权益
                String currentPrivileges = StockDataManager.getInstance().getCurrentEquity(2);
                processedData = PbTradeDetailUtils.formatCurrency(currentPrivileges);
                viewHolder.setValue(processedData);
                break;
            case 1: // 总浮动盈亏
                String totalFloatingPL = StockDataManager.getInstance().getTotalFloating();
                // A non-numeric total is shown as "--" in the default color.
                if (!PbTradeDetailUtils.isNumeric(totalFloatingPL)) {
                    processedData = "--";
                    viewHolder.setValue(processedData);
                    break;
                }

                String floatingPLStr;
                double floatingPL = PbSTD.StringToDouble(totalFloatingPL);
                int colorID;
                // Only a positive total gets a "+" prefix and color pb_color20; zero and negative
                // totals use pb_color21 with no added sign. Both paths round to 2 digits before
                // currency formatting.
                if (floatingPL > 0) {
                    processedData = PbTradeDetailUtils.formatCurrency(PbTradeDetailUtils.formatWithDigits(totalFloatingPL, 2));
                    floatingPLStr = "+" + processedData;
                    colorID = R.color.pb_color20;
                } else {
                    floatingPLStr = PbTradeDetailUtils.formatCurrency(PbTradeDetailUtils.formatWithDigits(totalFloatingPL, 2));
                    colorID = R.color.pb_color21;
                }
                viewHolder.setValue(floatingPLStr, colorID);
                break;
            case 2: // 保证金
                String currentDeposit = StockDataManager.getInstance().getUsedMargin(2);
                processedData = PbTradeDetailUtils.formatCurrency(currentDeposit);
                viewHolder.setValue(processedData);
                break;
            case 3: // 可用保证金
                String availableDeposit = StockDataManager.getInstance().getFreeMargin(2);
                processedData = PbTradeDetailUtils.formatCurrency(availableDeposit);
                viewHolder.setValue(processedData);
                break;
        }


    }

    @Override
    protected StockTitleGridItem getItemViewHolder(FragmentActivity context) {
        return new StockTitleGridItem(context);
    }
}
