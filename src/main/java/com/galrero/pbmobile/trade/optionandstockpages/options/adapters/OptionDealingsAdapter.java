/*
 * Renders the rows of the option trade (deal) list by overriding hooks of
 * BaseOptionAndStockAdapter. The column layout comes from the dealings config in
 * OptionListConfigs, and extra details come from an OptionDealingExtraInfoAdapter. Field 125 is
 * the covered flag (1 means covered, per the code's own comment). For a covered trade, the
 * column-64 cell gets an icon and its text stays on one line. For any other trade, the cell has no
 * icon and its text is split in two. Rows are expandable, and "----" is the default unrendered
 * text.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionDealingsListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权成交列表adapter
 */
public class OptionDealingsAdapter extends BaseOptionAndStockAdapter<Object, OptionDealingsListItem<Context>, Context> {

    public OptionDealingsAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }

    /**
     * Casts the row entity straight to JSONObject, so every data entity in this list must be a
     * JSONObject. Only the column whose subscriptionInfo is "64" gets any work, and the method
     * returns false whatever the column.
     */
    @Override
    protected boolean onConfigTraversed(final OptionDealingsListItem<Context> listItem, final JSONObject configJsonObject, Object dataEntity,
                                        int position) {
        final JSONObject dataJson = (JSONObject) dataEntity;
        String colKey = configJsonObject.getAsString("subscriptionInfo");
        if ("64".equals(colKey)) {
            TextView textView = listItem.getTextCell(colKey);
            // Only a parsed value of exactly 1.0 counts as covered. Any other parsed value clears
            // the icon.
            float beidui = PbSTD.StringToValue(dataJson.getAsString("125"));
            boolean isBeidui = beidui == 1.0F ? true : false;
            // The drawable is set for covered trades and cleared otherwise, so a recycled row
            // does not keep a previous trade's icon.
            if (isBeidui) {
                Drawable dwblue = context.getResources().getDrawable(R.drawable.pb_beidui_chengjiao_qq);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the
                // intrinsic size is applied here first.
                dwblue.setBounds(0, 0, dwblue.getIntrinsicWidth(), dwblue.getIntrinsicHeight());
                textView.setCompoundDrawables(dwblue, null, null, null);
                textView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.pb_qq_chengjiao_beidui_leftpadding));
            } else {
                textView.setCompoundDrawables(null, null, null, null);
            }
        }
        return false;
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(final OptionDealingsListItem<Context> listItem, @NonNull final JSONObject configJsonObject) {
        return new OptionDealingExtraInfoAdapter(context, listItem.getGvExtras(), configJsonObject);
    }

    /**
     * For field 114, getMarketInfoFromTradeInfo fills the market and code buffers and returns a
     * market number. getMarketReservedDecimal turns these into a digit count, and formatWithDigits
     * formats the raw 114 string to that many digits. Field 64 gets its own handling, and every
     * other field goes to the base class.
     */
    @Override
    protected CharSequence getStringFromField(JSONObject dataJson, String fieldId) {
        String fieldStr = "";
        if ("114".equalsIgnoreCase(fieldId)) {//成交价格
            StringBuffer sbMarket = new StringBuffer();
            StringBuffer sbCode = new StringBuffer();
            int marketNew = 0;
            marketNew = PbTradeDetailUtils.getMarketInfoFromTradeInfo(dataJson, sbMarket, sbCode);
            int decimal = PbTradeDetailUtils.getMarketReservedDecimal(marketNew, sbMarket.toString());
            String valueNew = dataJson.getAsString("114");
            fieldStr = PbTradeDetailUtils.formatWithDigits(valueNew, decimal);
            return fieldStr;
        } else {
            // Field 64 must be present in the row, since string methods are called on it below.
            fieldStr = dataJson.getAsString(fieldId);
            // 备兑标识
            if ("64".equalsIgnoreCase(fieldId)) {
                SpannableString spanString;
                float beidui = PbSTD.StringToValue(dataJson.getAsString("125"));//备兑标识，1代表备兑
                boolean isBeidui;
                if (beidui == 1.0F) {
                    isBeidui = true;
                } else {
                    isBeidui = false;
                }

                // Spaces are removed first. For a row that is not covered, a CRLF is then added
                // after each 购, or, when there is no 购, after each 沽. For example, "A 购 3" becomes
                // "A购\r\n3" and shows on two lines, while a covered row keeps "A购3".
                fieldStr = fieldStr.replace(" ", "");
                if (fieldStr.indexOf("购") != -1) {
                    if (!isBeidui) {
                        fieldStr = fieldStr.replace("购", "购\r\n");
                    }
                } else {
                    if (!isBeidui) {
                        fieldStr = fieldStr.replace("沽", "沽\r\n");
                    }
                }
                // Returns here, so field 64 never reaches the base formatting.
                spanString = new SpannableString(fieldStr);
                return spanString;
            }
        }

        // Reached by every field except 114 and 64.
        return super.getStringFromField(dataJson, fieldId);
    }


    @Override
    protected OptionDealingsListItem getItemViewHolder(Context mContext) {
        return new OptionDealingsListItem<>(mContext);
    }

    @NonNull
    @Override
    protected String getDefaultUnrenderedText() {
        return "----";
    }

    @Override
    protected boolean isListItemExpandable(int position) {
        return true;
    }
}
