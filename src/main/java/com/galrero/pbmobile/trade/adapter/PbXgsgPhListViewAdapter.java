/*
 * Binds a JSONArray of records to read-only rows of five text fields taken from keys "513", "512",
 * "560", "561" and "52", showing "--" for any absent key.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgPhListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private Handler eventHandler;

	public PbXgsgPhListViewAdapter(Context context, JSONArray data, Handler handler) {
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
		// Returns the record itself, so changes made through it alter the adapter's data.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions and change whenever the array changes.
		return position;
	}

	/**
	 * Inflates the same row layout as PbXgsgZqListViewAdapter and caches its views in the holder;
	 * a recycled row reuses them through the tag.
	 */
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
		String szName = jsonObj.getAsString("513");
		// getAsString gives null only when the key is absent or its value is null, so an empty
		// string is shown as empty rather than "--".
		String szNameTemp = szName== null?"--":szName;
		holder.nameText.setText(szNameTemp);
		String szCode = jsonObj.getAsString("512");
		szCode = szCode== null?"--":szCode;
		holder.codeText.setText(szCode);
		String szPrice = jsonObj.getAsString("560");
		szPrice = szPrice== null?"--":szPrice;
		holder.priceText.setText(szPrice);
		String szVolume = jsonObj.getAsString("561");
		szVolume = szVolume== null?"--":szVolume;
		holder.volumeText.setText(szVolume);
		String szOpen = jsonObj.getAsString("52");
		szOpen = szOpen== null?"--":szOpen;
		holder.openText.setText(szOpen);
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
