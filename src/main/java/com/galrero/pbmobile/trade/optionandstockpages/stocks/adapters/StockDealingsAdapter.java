/*
 * Adapter for the stock dealings list, whose rows are built from StockConfig's dealings JSON.
 * Every row can expand, and the expanded part uses a StockDealingsExtraInfoAdapter over the row's
 * grid. getStringFromField customizes four keys: "114" is formatted to market-specific decimals
 * and "113" is returned raw. Keys "64" and "112" get the same two-line and colored treatment as in
 * BaseStockAdapter; it is repeated here because this class extends BaseOptionAndStockAdapter
 * directly. Every other key falls through to the base formatting.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers.StockConfig;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockDealingsListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 股票交易
 */
public class StockDealingsAdapter extends BaseOptionAndStockAdapter<Object, StockDealingsListItem, Context> {

	public StockDealingsAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Called by the base adapter whenever it needs a fresh view holder for a row.
	 */
	@Override
	protected StockDealingsListItem getItemViewHolder(Context context) {
		return new StockDealingsListItem(context);
	}

	@Override
	protected JSONArray getConfigJson() {
		return StockConfig.getInstance().getDealingsJson();
	}

	/**
	 * Nothing extra is done per config entry; rows are filled only through getStringFromField.
	 */
	@Override
	protected boolean onConfigTraversed(
			StockDealingsListItem viewHolder, JSONObject config, Object dataItem, int position) {
		return false;
	}

	@Override
	protected CharSequence getStringFromField(JSONObject tradeInfo, String key) {
		if ("114".equalsIgnoreCase(key)) {
			StringBuffer codeInfoBuffer = new StringBuffer();
			StringBuffer nameInfoBuffer = new StringBuffer();
			// getMarketInfoFromTradeInfo fills codeInfoBuffer as a side effect and returns the
			// market. The market and code together decide how many decimals the "114" value keeps.
			int market = PbTradeDetailUtils.getMarketInfoFromTradeInfo(tradeInfo, codeInfoBuffer, nameInfoBuffer);

			String code = codeInfoBuffer.toString();
			int decimalReserved = PbTradeDetailUtils.getMarketReservedDecimal(market, code);

			// The value is read again by its literal key rather than through key, with the same
			// result since key equals "114" here.
			return PbTradeDetailUtils.formatWithDigits(tradeInfo.getAsString("114"), decimalReserved);
		}
		else if ("113".equalsIgnoreCase(key)) {
			// The "113" value is shown exactly as received, with no formatting or styling.
			return tradeInfo.getAsString(key);
		}
		else if ("64".equalsIgnoreCase(key)) {
			SpannableStringBuilder nameCodeBuilder = new SpannableStringBuilder();
			String nameText = tradeInfo.getAsString(key);
			SpannableString nameSpannableText = new SpannableString(nameText);

			// After this reassignment the second line shows the "63" value beneath the plain "64"
			// value, smaller and in pb_color17.
			key = "63";
			String codeText = tradeInfo.getAsString(key);
			SpannableString codeSpannableText = new SpannableString(codeText);
			codeSpannableText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pb_color17)), 0, codeSpannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			codeSpannableText.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.pb_xxh_font26)), 0, codeSpannableText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			nameCodeBuilder.append(nameSpannableText).append("\r\n").append(codeSpannableText);

			return SpannableString.valueOf(nameCodeBuilder);
		}
        else if ("112".equalsIgnoreCase(key)) {
			CharSequence charSequence = null;
			String text = null;
			int color = 0;

			String s = tradeInfo.getAsString(key);
			// A value of "0" yields "买入" in pb_color2. Anything else, null included, yields "卖出"
			// in pb_color3.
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

	/**
	 * Every displayed row is expandable, whatever its index.
	 */
	@Override
	protected boolean isListItemExpandable(int index_displayed) {
		return true;
	}

	@Nullable
	@Override
	protected BaseExtraInfosAdapter getExtraInfosAdapter(StockDealingsListItem viewHolder, @NonNull JSONObject tradeInfo) {
		// A new extra-info adapter is created on each call, bound to this holder's grid view and
		// this row's tradeInfo.
		return new StockDealingsExtraInfoAdapter(context, viewHolder.getGvExtras(), tradeInfo);
	}
}
