/*
 * Binds a JSONArray of records to read-only rows of name, code and the values of keys "563" and
 * "562". Unlike the sibling adapters, absent keys are passed to setText as null, which leaves the
 * view empty.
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

public class PbXgsgSgsgListViewAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private Handler eventHandler;

	public PbXgsgSgsgListViewAdapter(Context context, JSONArray data,Handler handler) {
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
		// Ids are positions, so they change whenever the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the row layout once per row view and caches four child views; recycled rows get
		// them back from the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_sgsg_listview_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_xg_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_xg_code);
			holder.volumeText = (TextView) convertView.findViewById(R.id.tv_xg_sgsl);
			holder.maxText = (TextView)convertView.findViewById(R.id.tv_xg_maxsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObj = (JSONObject) data.get(position);
		String szName = jsonObj.getAsString("513");
		String szCode = jsonObj.getAsString("512");
		holder.nameText.setText(szName);
		holder.codeText.setText(szCode);
		// Here "563" goes to the view cached as volumeText and "562" to maxText, while
		// PbXgsgListViewAdapter shows "563" as its maximum and "562" as its price.
		String szBuyVolume = jsonObj.getAsString("563");
		holder.volumeText.setText(szBuyVolume);
		String szMax = jsonObj.getAsString("562");
		holder.maxText.setText(szMax);
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		TextView codeText;
		TextView volumeText;
		TextView maxText;
		TextView unusedText;
		PbAutoScaleTextView unusedTextScaled;
		View rowView;
	}

}
