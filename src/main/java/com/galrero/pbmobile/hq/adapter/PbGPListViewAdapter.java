/*
 * Fills one list row per ranking entry with the contract name, code, last price and a percentage
 * value, colored by how the last price compares with a reference price. getView inflates a row
 * only when no recycled view is given and keeps its four text views in a ViewHolder tag. It then
 * looks up the entry's contract in the name table for its market, which supplies the display name
 * and the price formatting. Every row reports itself as disabled.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGPListViewAdapter extends BaseAdapter {
    public Context mContext;
	/**
	 * Held by reference as passed in; getCount and getItem read it directly, so changes the caller
	 * makes show up once the list is refreshed.
	 */
	private ArrayList<PbTopRankData> rankList;

	public PbGPListViewAdapter(Context context,
			ArrayList<PbTopRankData> rankList) {
		this.mContext = context;
		this.rankList = rankList;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes no row selectable or clickable in the list.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_hq_expand_child_item,
					null);
			holder.nameView = (PbAutoScaleTextView) convertView
					.findViewById(R.id.tv_child_name);
			holder.codeView = (TextView) convertView
					.findViewById(R.id.tv_child_code);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_child_price);
			holder.changeView = (TextView) convertView
					.findViewById(R.id.tv_child_zdf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips all binding, so a recycled row keeps its previous texts and colors.
		PbTopRankData data = rankList.get(position);
		if (data != null) {
			short market = data.market;
			String codeStr = data.code;
			float zdf = data.fSortValue;
			PbNameTable nameTable = PbHQDataManager.getInstance()
					.getNameTable(market);
			// The item is filled in place by getItemData from the market's name table, and its
			// ContractName, PriceDecimal and PriceRate drive the name and price text.
			PbNameTableItem nameItem = new PbNameTableItem();
			nameTable.getItemData(nameItem, market, codeStr);
			String nameStr = nameItem.ContractName;
			// The last price is passed as both of the first two arguments, together with the
			// contract's decimal count and price rate.
			String priceStr = PbViewTools.getStringByPrice(
					data.nLastPrice,
					data.nLastPrice,
					nameItem.PriceDecimal,
					nameItem.PriceRate);

			holder.nameView.setText(nameStr);
			holder.codeView.setText(data.code);
			holder.priceView.setText(priceStr);
			// The reference is the last settlement price when it is non-zero, otherwise the last
			// close; for example, last 105 with settlement 100 gives getColor(5), and settlement 0
			// with close 110 gives getColor(-5).
			if (data.nLastClear != 0) {
				holder.priceView.setTextColor(PbViewTools
						.getColor(data.nLastPrice - data.nLastClear));
				holder.changeView.setTextColor(PbViewTools
						.getColor(data.nLastPrice - data.nLastClear));
			} else {
				holder.priceView.setTextColor(PbViewTools
						.getColor(data.nLastPrice - data.nLastClose));
				holder.changeView.setTextColor(PbViewTools
						.getColor(data.nLastPrice - data.nLastClose));
			}
			if (nameItem != null) {
				// The sort value is formatted with the contract's decimal count, and a percent
				// sign is appended whatever the sign of the value.
				String zdfStr = PbViewTools.getStringByFloatPrice(zdf, 0,
						nameItem.PriceDecimal);
				if (zdf > 0) {
					zdfStr += "%";
				} else {
					zdfStr += "%";
				}
				holder.changeView.setText(zdfStr);
			} else {
				holder.nameView.setText("--");
				holder.codeView.setText("--");
				holder.priceView.setText("--");
				holder.changeView.setText("--");
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView codeView;
		TextView priceView;
		TextView changeView;
	}
}
