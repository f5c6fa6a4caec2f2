/*
 * Binds PbFutureOption holding objects to position rows, showing the name, available and held
 * quantities, opening average price at two decimals, current price and floating profit and loss.
 * For items where isQHQQ is true, the row also shows the due date, remaining days and the rights
 * or obligations side. It adds the deposit only when getMMBZ is false. Other items show a
 * long/short drawable instead. bindStockName derives a name from raw JSON fields.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;

import java.util.List;

import net.minidev.json.JSONObject;

public class StockListAdapter extends BaseTradeAdapter<PbFutureOption, StockListItem, FragmentActivity> {

    public StockListAdapter(FragmentActivity context, List<PbFutureOption> dataSets) {
        super(context, dataSets);
    }

    @Override
    protected void onGetViewFinishedConvertingView(StockListItem viewHolder, @NonNull PbFutureOption data, int position, View convertView, ViewGroup parent) {
        // getHyName, getOriginalAveragePrice and getCcNum must not return null, since toString is
        // called on each.
        viewHolder.setStockName(data.getHyName().toString()); // 标的名称
        viewHolder.setAvailableAmount(String.valueOf(data.getKyNum())); // 可用数量（可平仓数量）
        String openAveragePrice = PbTradeDetailUtils.formatWithDigits(data.getOriginalAveragePrice().toString(), 2); // 开仓均价
        viewHolder.setOpenAveragePrice(openAveragePrice);
        viewHolder.setStockQuantity(data.getCcNum().toString()); // 持仓数量

        // 多空方向
        boolean longOrShort = data.getMMBZ();

        // 是否为期货
        viewHolder.setItemFuture(data.isQHQQ());
        // Reads the flag the holder just stored from isQHQQ.
        if (viewHolder.isItemFuture) {
            String dueDateStr = data.getDueDate().toString(); // 到期日
            viewHolder.setDueDate(dueDateStr);
            int daysFromDeadline = PbTradeDetailUtils.getDaysFromDates(dueDateStr);
            viewHolder.setOptionRemainDays(daysFromDeadline);

            viewHolder.setRightsOrObligations(longOrShort);
            // Deposit is shown only on the side where getMMBZ is false.
            viewHolder.setFutureDepositAvailable(!longOrShort);
            if (!longOrShort) {
                viewHolder.setOptionDeposit(data.getBaoZJ().toString());
            }
        } else {
            viewHolder.setFutureDepositAvailable(false);
            // Non-future rows never show a deposit; the drawable type takes the negated getMMBZ as
            // its second argument.
            viewHolder.setShortLongDrawableType(false, !longOrShort, false);
        }

        viewHolder.setCurrentPrice(String.valueOf(data.getNowPrice())); // 现价
        viewHolder.setFloating(String.valueOf(data.getFDYK())); // 浮动盈亏
    }

    @Override
    public void setResultData(List<PbFutureOption> dataSets) {
        super.setResultData(dataSets);
    }

    /**
     * Looks up the name by market number "54" and code "63", and falls back to field "64" when the
     * lookup is empty.
     */
    private void bindStockName(StockListItem viewHolder, JSONObject jsonObject) {
        String marketNo = jsonObject.getAsString("54");
        String code = jsonObject.getAsString("63");

        String stockName = StockDataManager.getInstance().getMarketNameFromTradeInfo(marketNo, code);
        if (TextUtils.isEmpty(stockName)) {
            stockName = jsonObject.getAsString("64");
        }
        viewHolder.setStockName(stockName);

    }

    @Override
    protected StockListItem getItemViewHolder(FragmentActivity context) {
        return new StockListItem(context);
    }
}
