/*
 * Renders the rows of the option holdings list on BaseOptionAndStockAdapter. After the base
 * binding, per-row extras are pushed into OptionPositionListItem: days left, due date, bdbz, mmbz
 * and the guarantee inputs. getStringFromField colours the two profit columns by their sign, and
 * shows field 136 with one more decimal than the row's market reserves. When field 137 holds
 * -99999999, its value is computed instead of shown. No extra-info adapter is supplied, and rows
 * never expand.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权持仓列表adapter
 */
public class OptionPositionAdapter extends BaseOptionAndStockAdapter<Object, OptionPositionListItem, Context> {

    public OptionPositionAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    @Override
    protected void onGetViewFinishedConvertingView(OptionPositionListItem viewHolder,
                                                   @NonNull Object dataEntity,
                                                   int position,
                                                   View convertView,
                                                   ViewGroup parent) {
        // The row must contain daysLeft, bdbz and mmbz, because intValue is called on what
        // getAsNumber returns for each of them.
        JSONObject dataJson = (JSONObject) dataEntity;
        // The base binding runs first, and the setters below then adjust the item it has filled.
        super.onGetViewFinishedConvertingView(viewHolder, dataEntity, position, convertView, parent);
        viewHolder.setDaysLeft(dataJson.getAsNumber("daysLeft").intValue(), dataJson.getAsString("daysExpression"));
        viewHolder.setDueDate(dataJson.getAsString("dueDate"));
        viewHolder.setBDBZ(dataJson.getAsNumber("bdbz").intValue());
        viewHolder.setOptionType(dataJson.getAsNumber("mmbz").intValue());
        // Passes fields 152, 112 and 125 as raw strings, together with the same bdbz value used
        // above.
        viewHolder.setGuarantee(dataJson.getAsString("152"), dataJson.getAsString("112"),
                dataJson.getAsString("125"), dataJson.getAsNumber("bdbz").intValue());
    }

    @Override
    protected void onListStopScrolling(OptionPositionListItem viewHolder,
                                       @NonNull JSONObject dataJson,
                                       List<String> changedFields,
                                       List<String> preUpdateFields) {
        super.onListStopScrolling(viewHolder, dataJson, changedFields, preUpdateFields);
    }

    @Override
    protected boolean onConfigTraversed(OptionPositionListItem listItem, JSONObject configJsonObject, Object dataEntity,
                                        int position) {
        // No per-column handling for holdings; the method always returns false.
        return false;
    }

    @Override
    protected CharSequence getStringFromField(JSONObject dataJson, String fieldId) {
        String fieldStr = "";

        // Field 1010 must be present, since equals is called on it. The literal "-" is shown as
        // is, in pb_color_black, with no sign or "%". Any other value is parsed only to pick a
        // colour: pb_color2 plus a leading "+" when above 0, pb_color3 when below 0, and
        // pb_color_black at 0. The original string is then formatted to 2 digits and "%" is
        // appended, so a positive input ends up as "+", the formatted number, then "%".
        if ("1010".equals(fieldId)) {//盈亏比例
            String fudongYKBL = dataJson.getAsString(fieldId);

            SpannableString spanString;
            if (!fudongYKBL.equals("-")) {
                double fudongYKBLValue = PbSTD.StringToDouble(fudongYKBL);
                int fontColor = 0;
                boolean isAdd = false;
                if (fudongYKBLValue > 0) {
                    fontColor = context.getResources().getColor(R.color.pb_color2);
                    isAdd = true;
                } else if (fudongYKBLValue < 0) {
                    fontColor = context.getResources().getColor(R.color.pb_color3);
                } else {
                    fontColor = context.getResources().getColor(R.color.pb_color_black);
                }

                fudongYKBL = PbTradeDetailUtils.formatWithDigits(fudongYKBL, 2);
                if (isAdd) {
                    fudongYKBL = "+" + fudongYKBL;
                }
                fudongYKBL = fudongYKBL + "%";

                spanString = new SpannableString(fudongYKBL);
                ForegroundColorSpan fontSpan = new ForegroundColorSpan(fontColor);
                // The span covers the whole text, so the entire cell takes the chosen colour.
                spanString.setSpan(fontSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int fontColor = context.getResources().getColor(R.color.pb_color_black);
                spanString = new SpannableString(fudongYKBL);
                ForegroundColorSpan fontSpan = new ForegroundColorSpan(fontColor);
                spanString.setSpan(fontSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return spanString;
        } else if ("141".equalsIgnoreCase(fieldId)) {//浮动盈亏
            String fudongYingkui = "";
            fudongYingkui = dataJson.getAsString(fieldId);

            double fudongYingkuiValue = PbSTD.StringToDouble(fudongYingkui);
            int fontColor = 0;
            boolean isAdd = false;
            if (fudongYingkuiValue > 0) {
                fontColor = context.getResources().getColor(R.color.pb_color2);
                isAdd = true;
            } else if (fudongYingkuiValue < 0) {
                fontColor = context.getResources().getColor(R.color.pb_color3);
            } else {
                fontColor = context.getResources().getColor(R.color.pb_color_black);
            }

            fudongYingkui = PbTradeDetailUtils.formatWithDigits(fudongYingkui, 2);
            if (isAdd) {
                fudongYingkui = "+" + fudongYingkui;
            }

            SpannableString spanString = new SpannableString(fudongYingkui);
            ForegroundColorSpan fontSpan = new ForegroundColorSpan(fontColor);
            spanString.setSpan(fontSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if ("136".equalsIgnoreCase(fieldId)) {
            StringBuffer sbMarket = new StringBuffer();
            StringBuffer sbCode = new StringBuffer();
            int marketNew = 0;
            marketNew = PbTradeDetailUtils.getMarketInfoFromTradeInfo(dataJson, sbMarket, sbCode);
            int decimal = PbTradeDetailUtils.getMarketReservedDecimal(marketNew, sbMarket.toString());
            String valueNew = dataJson.getAsString("136");
            fieldStr = PbTradeDetailUtils.formatWithDigits(valueNew, decimal + 1);

            SpannableString spanString = new SpannableString(fieldStr);
            int fontColor = context.getResources().getColor(R.color.pb_color1);
            ForegroundColorSpan fontSpan = new ForegroundColorSpan(fontColor);
            spanString.setSpan(fontSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if ("135".equalsIgnoreCase(fieldId)
                || "136".equalsIgnoreCase(fieldId)) {
            // Shown exactly as received, in pb_color1.
            fieldStr = dataJson.getAsString(fieldId);
            SpannableString spanString = new SpannableString(fieldStr);
            int fontColor = context.getResources().getColor(R.color.pb_color1);
            ForegroundColorSpan fontSpan = new ForegroundColorSpan(fontColor);
            spanString.setSpan(fontSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        } else if ("137".equalsIgnoreCase(fieldId)) {
            return getExerciseQuantity(dataJson);
        } else {
            return super.getStringFromField(dataJson, fieldId);
        }
    }

    /**
     * Returns "0" for a null row, and returns field 137 as it stands unless it equals "-99999999".
     * For that literal, field 135 is truncated to an int. The count from GetDJSL is then
     * subtracted, and the result is floored at 0. GetDJSL is called with code 63, market 54, an
     * open flag and field 125 as an int. For example, 135 = 10 with a count of 3 gives "7", and a
     * count of 12 gives "0".
     */
    private String getExerciseQuantity(JSONObject dataJson) {

        String exerciseQuantity = "0";

        if (null == dataJson) {
            return exerciseQuantity;
        }

        exerciseQuantity = dataJson.getAsString("137");
        if (exerciseQuantity.equalsIgnoreCase("-99999999")) {
            String code = dataJson.getAsString("63");
            String market = dataJson.getAsString("54");

            float price = PbSTD.StringToValue(dataJson.getAsString("112"));
            // The open flag is true only when field 112 parses to 0.
            boolean isOpen = price == 0;
            int entrust_price = PbSTD.StringToInt(dataJson.getAsString("125"));
            int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isOpen, entrust_price);

            // The int cast drops any fraction, so "10.9" becomes 10 before the subtraction.
            int iTotal = (int) PbSTD.StringToDouble(dataJson.getAsString("135"));
            iTotal = iTotal - djsl;
            if (iTotal < 0) {
                iTotal = 0;
            }

            exerciseQuantity = PbSTD.IntToString(iTotal);
        }

        return exerciseQuantity;
    }

    @Override
    protected OptionPositionListItem getItemViewHolder(Context mContext) {
        return new OptionPositionListItem(context);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(OptionPositionListItem listItem, @NonNull JSONObject configJsonObject) {
        // Returns null, so holdings rows get no extra-info adapter.
        return null;
    }

    @Override
    protected boolean isListItemExpandable(int position) {
        return false;
    }
}
