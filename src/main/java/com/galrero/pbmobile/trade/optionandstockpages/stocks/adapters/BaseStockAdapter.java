/*
 * Formats trade-record fields for the stock list adapters by overriding getStringFromField for two
 * keys and passing every other key to BaseOptionAndStockAdapter. Key "64" becomes a two-line
 * styled label that also pulls in the "63" value. Key "112" becomes colored text chosen by whether
 * its value is "0". Subclasses supply the view holder and the config, and onConfigTraversed does
 * nothing here except return false.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONObject;

/**
 * Fixes the data type to Object and the context type to Context, so subclasses only choose the
 * view holder type V.
 */
public abstract class BaseStockAdapter<V extends BaseListItemViewHolder<Context>> extends BaseOptionAndStockAdapter<Object, V, Context> {
    public BaseStockAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean onConfigTraversed(V viewHolder, JSONObject config, Object dataItem, int position) {
        return false;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject tradeInfo, String key) {
        if ("64".equalsIgnoreCase(key)) {
            SpannableStringBuilder priceUnitBuilder = new SpannableStringBuilder();
            String priceText = tradeInfo.getAsString(key);
            SpannableString priceSpannableText = new SpannableString(priceText);

            // Reassigning key makes the second line read the "63" value from the same tradeInfo.
            // For "64" = "X" and "63" = "Y" the result is "X\r\nY", and only the "Y" line is
            // recolored to pb_color17 and resized to pb_xxh_font26.
            key = "63";
            String priceUnit = tradeInfo.getAsString(key);
            SpannableString unitSpannableText = new SpannableString(priceUnit);
            unitSpannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color17)), 0, unitSpannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            unitSpannableText.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.pb_xxh_font26)), 0, unitSpannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            priceUnitBuilder.append(priceSpannableText).append("\r\n").append(unitSpannableText);

            return SpannableString.valueOf(priceUnitBuilder);
        }
        else if ("112".equalsIgnoreCase(key)) {
            CharSequence charSequence = null;
            String text = null;
            int color = 0;

            String s = tradeInfo.getAsString(key);
            // Only a value of "0" (case ignored) gives "买入" in pb_color2. Any other value,
            // including a missing one, gives "卖出" in pb_color3, because "0".equalsIgnoreCase(null)
            // is false.
            if ("0".equalsIgnoreCase(s)) {
                text = "买入";
                color = R.color.pb_color2;
            } else {
                text = "卖出";
                color = R.color.pb_color3;
            }

            SpannableString commonSpannableText = new SpannableString(text);
            commonSpannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, commonSpannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            charSequence = commonSpannableText;
            return charSequence;
        }

        return super.getStringFromField(tradeInfo, key);
    }
}
