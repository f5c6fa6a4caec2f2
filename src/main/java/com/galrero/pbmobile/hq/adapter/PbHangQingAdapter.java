/*
 * Binds name table entries to market list rows that show the contract name and code with every
 * space removed. Rows are inflated from the layout once, and their views are cached in a
 * ViewHolder tag. The name, code and change views come from the row root, and three more views
 * come from its included block. The flag field, set through the three-argument constructor,
 * toggles the flag view only when that view exists.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import java.util.ArrayList;

public class PbHangQingAdapter extends BaseAdapter {
    class ViewHolder {
        PbAutoScaleTextView nameView;
        TextView codeView;
        TextView zdfView;
		TextView flagView;
		TextView stockNameView;
		PbAutoScaleTextView nowPriceView;
        PbAutoScaleTextView zdView;
	}

	/**
	 * Held by reference as passed in; a null list is allowed and makes the adapter report no rows.
	 */
	private ArrayList<PbNameTableItem> items;
	public Activity mActivity;

	/**
	 * Chooses VISIBLE or GONE for the flag view of each bound row.
	 */
	public boolean flag = false;

	public PbHangQingAdapter(Activity context, ArrayList<PbNameTableItem> items) {
		this.items = items;
		this.mActivity = context;
	}

	public PbHangQingAdapter(Activity context,
			ArrayList<PbNameTableItem> items, boolean flag) {
		this.items = items;
		this.mActivity = context;
		this.flag = flag;
	}

	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Object getItem(int position) {
		// A null list or an out-of-range position returns null rather than throwing.
		return (items != null && (position < getCount())) ? items
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(mActivity,
					R.layout.pb_hq_lv_item_hangqing, null);
			holder = new ViewHolder();
			holder.nameView = (PbAutoScaleTextView) convertView
					.findViewById(R.id.tv_name);
			holder.codeView = (TextView) convertView
					.findViewById(R.id.tv_code);
			holder.zdfView = (TextView) convertView
					.findViewById(R.id.tv_zdf);
			// The stock name, price and change views live inside the included block, so they are
			// looked up from it rather than from the row root.
			View inclView = convertView.findViewById(R.id.incl_topstock);
			holder.stockNameView = (TextView) inclView.findViewById(R.id.tv_stock_name);
			holder.nowPriceView = (PbAutoScaleTextView)inclView.findViewById(R.id.tv_detail_now_price);
			holder.zdView = (PbAutoScaleTextView)inclView.findViewById(R.id.tv_detail_zd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PbNameTableItem item = items.get(position);

		// replaceAll removes every space, so padded names and codes display without them;
		// ContractName and ContractID must be non-null.
		holder.nameView.setText(item.ContractName.replaceAll(" ", ""));

		holder.codeView.setText(item.ContractID.replaceAll(" ", ""));
		// The change text color is reset to white on every bind, including for recycled rows.
		holder.zdfView.setTextColor(Color.rgb(255, 255, 255));
		// the flag view is never looked up in this layout
		if (holder.flagView != null) {
			if (flag) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
