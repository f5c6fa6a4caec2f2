/*
 * Builds the text for the stock position header cells from inherited field values. It gives
 * special formatting to two fields and passes every other field to the base adapter. Its layout
 * comes from the "position" array of the StockConfig singleton, which is the same array the list
 * rows read.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.GridView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionHeaderItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;

public class StockPositionHeaderAdapter extends BasePositionHeaderAdapter<StockPositionHeaderItem> {
    public StockPositionHeaderAdapter(Context context, GridView gv) {
        super(context, gv);
    }

    @Override
    protected CharSequence getContentFromField(String field) {
        // Field 457 is listed under moneyInfo in the config. An empty value shows a dashed
        // placeholder instead of a coloured number.
        if("457".equalsIgnoreCase(field)) {
            if (TextUtils.isEmpty(floatingGain)) {
                return "----.--";
            }

            int colorResId = OptionStockUtils.getColorByNumber(floatingGain);
            int color = context.getResources().getColor(colorResId);

            String symb = "";
            // Only values above zero get a '+' added here; zero and negative values get no sign
            // from this code.
            if (PbSTD.StringToValue(floatingGain) > 0) {
                symb = "+";
            }

            SpannableString colorStr = new SpannableString(symb + PbTradeDetailUtils.formatWithDigits(floatingGain, 2));
            // The span runs from 0 to the full length, so the added sign takes the same colour as
            // the digits.
            colorStr.setSpan(new ForegroundColorSpan(color), 0, colorStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return colorStr;
        } else if ("97".equalsIgnoreCase(field)) {
            // Field 97 is read from moneyInfo and shown with two decimals, with no sign or colour.
            return PbTradeDetailUtils.formatWithDigits(moneyInfo.getAsString(field), 2);
        }
        return super.getContentFromField(field);
    }

    @Override
    protected StockPositionHeaderItem getItemViewHolder(Context context) {
        return new StockPositionHeaderItem(context);
    }

    @Override
    protected JSONArray getJSONConfig() {
        return StockConfig.getInstance().getPositionJson();
    }
}
