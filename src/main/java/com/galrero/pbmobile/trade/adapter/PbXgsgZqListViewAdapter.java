/*
 * Binds a JSONArray of records to read-only rows of name, code, price, volume and amount, using
 * the same row layout as PbXgsgPhListViewAdapter. The amount is key "133" when present and
 * non-empty, otherwise price times volume from keys "508" and "487", formatted to two decimals.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgZqListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private Handler eventHandler;

	public PbXgsgZqListViewAdapter(Context context, JSONArray data, Handler handler) {
		this.context = context;
		this.data = data;
		this.eventHandler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_zq_listview_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_xgsg_zq_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_qh_cj_code);
			holder.priceText = (TextView) convertView.findViewById(R.id.tv_qh_cj_price);
			holder.volumeText = (TextView) convertView.findViewById(R.id.tv_qh_xs);
			holder.openText = (TextView) convertView.findViewById(R.id.tv_qh_kp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each element must be a JSONObject; the cast fails otherwise.
		JSONObject jsonObj = (JSONObject) data.get(position);
		// Both are parsed on every bind, although only the fallback amount uses them.
		float szFloatPrice = PbSTD.StringToValue(jsonObj.getAsString("508"));
		float szFloatVolume = PbSTD.StringToValue(jsonObj.getAsString("487"));
		String szTurnover = jsonObj.getAsString("133");
		// For example "508" = "10.5" and "487" = "1000" with no "133" gives "10500.00". The
		// product is a float, so it is rounded to float precision before formatting.
		if((szTurnover == null) || szTurnover.isEmpty()){// 金额
			float szFloatTurnover = szFloatPrice*szFloatVolume;
			szTurnover = String.format("%.2f", szFloatTurnover);
		}

		String szName = jsonObj.getAsString("513");
		String szNameTemp = szName== null?"--":szName;
		holder.nameText.setText(szNameTemp);
		String szCode = jsonObj.getAsString("512");
		szCode = szCode== null?"--":szCode;
		holder.codeText.setText(szCode);
		String szPrice = jsonObj.getAsString("508");
		// The price column shows the record's raw string, not the parsed float, so its decimals
		// are whatever the record holds.
		szPrice = szPrice== null?"--":szPrice;
		holder.priceText.setText(szPrice);
		String szVolume = jsonObj.getAsString("487");
		szVolume = szVolume== null?"--":szVolume;
		holder.volumeText.setText(szVolume);
		// The amount never shows "--": it is either the record's value or the computed product.
		holder.openText.setText(szTurnover);
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView volumeText;
		TextView openText;
		PbAutoScaleTextView unusedText;
		View rowView;
	}

}
