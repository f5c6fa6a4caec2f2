/*
 * Feeds a list of strings into a sheet dialog, one text row per string. The row whose text equals
 * the selected value gets a highlight colour and a visible check view. The selected value is fixed
 * at construction. setDatas only swaps the list reference and does not call notifyDataSetChanged.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbSheetDialogSelectAdapter extends BaseAdapter {
	private ArrayList<String> datas;
	private Context context;
	private CharSequence selectedValue;
	
	public PbSheetDialogSelectAdapter(Context context, ArrayList<String> datas,CharSequence selectedValue) {
		this.context = context;
		this.datas = datas;
		this.selectedValue = selectedValue;
	}
	
	public ArrayList<String> getDatas() {
		return datas;
	}
	public void setDatas(ArrayList<String> datas) {
		this.datas = datas;
	}
	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so no colour or check state from an earlier row
		// carries over.
		convertView = inflater.inflate(R.layout.pb_view_sheet_dialog_item, null);

		TextView tvType = ((TextView) convertView.findViewById(R.id.tv_sheetdialog));
		
		View isCheck = convertView.findViewById(R.id.pb_hq_search_is_check);
		
		String item = datas.get(position);
		
		// A null or empty selected value highlights no row; otherwise every row whose text equals
		// it is marked.
		if (!TextUtils.isEmpty(selectedValue) && selectedValue.equals(item)) {
			tvType.setTextColor(parent.getContext().getResources().getColor(R.color.pb_color1));
			isCheck.setVisibility(View.VISIBLE);
		} else {
			tvType.setTextColor(parent.getContext().getResources().getColor(R.color.pb_color18));
			isCheck.setVisibility(View.GONE);
		}
		tvType.setText(item);
		return convertView;
	}
}
