/*
 * Binds JSON order records to cancellable-order rows. For each row it resolves the market and
 * quote code, then looks up a name table item to decide how the name is shown. It also picks a
 * display name from several fields, formats the price with the market's decimal places, shows the
 * remaining amount, and wires the cancel button. A cancel tap sends message 100011 to the supplied
 * handler with the row position in arg1, so the handler must map that position back to its own
 * copy of the data.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.CancellableListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.List;

import net.minidev.json.JSONObject;

public class CancellableListAdapter extends BaseTradeAdapter<Object, CancellableListItem, Context> {
    /**
     * May be null; cancel taps are then ignored.
     */
    PbHandler handler;

    public CancellableListAdapter(Context context, PbHandler handler) {
        super(context);
        this.handler = handler;
    }

    public CancellableListAdapter(Context context, List<Object> dataSets, PbHandler handler){
        super(context, dataSets);
        this.handler = handler;
    }

    @Override
    protected void onGetViewFinishedConvertingView(CancellableListItem viewHolder, @NonNull Object data, int position, View convertView, ViewGroup parent) {
        // Each item must be a JSONObject; any other type throws ClassCastException here.
        JSONObject jsonObject = (JSONObject) data;

        StringBuffer hqCodeOut = new StringBuffer();
        StringBuffer hqNameOut = new StringBuffer();
        // The quote code and name come back through the two buffers. The int result
        // selects the name table.
        int hqMarket = PbTradeDetailUtils.getMarketInfoFromTradeInfo(jsonObject, hqCodeOut, hqNameOut);
        // The market number is narrowed to short for the lookup.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
        // With no name table for this market, the row is still bound with a default table item.
        PbNameTableItem tableItem = new PbNameTableItem();
        if (nameTable != null) {
            nameTable.getItemData(tableItem, hqMarket, hqCodeOut.toString());
        }
        // When no name table exists, this check runs on the default item's MarketID and GroupFlag.
        boolean isStock = PbDataTools.isStockQHQiQuan(tableItem.MarketID, tableItem.GroupFlag);

        // The name comes from the first non-empty source: hqNameOut, then field "64", then field
        // "63".
        String optionName = "";
        if (!TextUtils.isEmpty(hqNameOut)) {
            optionName = hqNameOut.toString();
        }
        if (TextUtils.isEmpty(optionName)) {
            optionName = jsonObject.getAsString("64");
        }
        if (TextUtils.isEmpty(optionName)) {
            optionName = jsonObject.getAsString("63");
        }
        // The second argument is the negation of isStock.
        viewHolder.setItemName(optionName, !isStock);
        PbTradeDetailUtils.setTextViewDirection(viewHolder.tvCancelableType, jsonObject);

        // The decimal count depends on both the market and the quote code.
        int priceDigits = PbTradeDetailUtils.getMarketReservedDecimal(hqMarket, hqCodeOut.toString());
        viewHolder.setEntrustPrice(PbTradeDetailUtils.getPrice(jsonObject, priceDigits));

        String entrustedAmountStr = jsonObject.getAsString("130"); // 委托数量
        String dealAmountStr = jsonObject.getAsString("113"); // 成交数量

        // Remaining amount is entrusted minus dealt, truncated to int; e.g. "500" and "200" give
        // 300.
        viewHolder.setCancellaleAmount((int) (PbSTD.StringToValue(entrustedAmountStr) - PbSTD.StringToValue(dealAmountStr)));

        // A new listener on each bind ties the button to the row's current position, including
        // when a recycled view is reused for another row.
        viewHolder.setViewOnClickListener(viewHolder.ivCancelBtn, new BtnZhanKaiListener(position, viewHolder));
    }

    @Override
    protected CancellableListItem getItemViewHolder(Context context) {
        return new CancellableListItem(context);
    }

    private class BtnZhanKaiListener implements View.OnClickListener {

        private int position;
        private CancellableListItem item;

        BtnZhanKaiListener(int position, CancellableListItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Reacts only to clicks on the cancel button itself.
            if (view == item.ivCancelBtn) {
                if (handler == null) {
                    return;
                }
                // The message carries only the code and the position, not the record.
                Message msg = handler.obtainMessage();
                msg.what = 100011;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }
}
