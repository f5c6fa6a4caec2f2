/*
 * Binds a list of PbCJListData rows to a list view, and reuses recycled rows through a ViewHolder
 * kept in each row's tag. getView turns the packed integer time into an HH:MM:SS string and shows
 * the price in the row's own color. It shows "--" for the volume when xianshou is -1, and for the
 * zengcang and kaiping columns when kaiping is null or empty. The list given to the constructor or
 * setDatas is held by reference, so getCount and getView read whatever it holds when they are
 * called.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class PbQHTradeCJListViewAdapter extends BaseAdapter {
	public Context mContext;

	public ArrayList<PbCJListData> mDatas;

	public ArrayList<PbCJListData> getDatas() {
		return mDatas;
	}

	public void setDatas(ArrayList<PbCJListData> mDatas) {
		this.mDatas = mDatas;
	}

	public PbQHTradeCJListViewAdapter(Context context,
			ArrayList<PbCJListData> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public static class ViewHolder {
		TextView timeText;
		TextView priceText;
		TextView volumeText;
		TextView positionChangeText;
		TextView openText;
	}

	private PbStockRecord stockRecord;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the row is inflated and its
		// views looked up only when the list has no row to reuse.
		if (convertView == null) {
			synchronized (this) {
				holder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.pb_qh_cj_listview_item, null);

				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_time);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_price);
				holder.volumeText = (TextView) convertView
						.findViewById(R.id.tv_qh_xs);
				holder.positionChangeText = (TextView) convertView
						.findViewById(R.id.tv_qh_zc);
				holder.openText = (TextView) convertView
						.findViewById(R.id.tv_qh_kp);

				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PbCJListData cjData = mDatas.get(position);

		// time packs hours, minutes and seconds as decimal digits HHMMSS. For 93005, hour is 93005
		// / 10000 = 9, min is 930 - 900 = 30 and sec is 93005 - 93000 = 5.
		int hour = cjData.time / 10000;
		int min = (cjData.time / 100 - (cjData.time / 10000) * 100);
		int sec = (cjData.time - (cjData.time / 100) * 100);

		StringBuffer timeSb = new StringBuffer();
		// Each part is padded to two digits, so the example above becomes 09:30:05.
		if (hour < 10) {
			timeSb.append("0");
			timeSb.append(hour);
		} else {
			timeSb.append(hour);
		}
		timeSb.append(":");
		if (min < 10) {
			timeSb.append("0");
			timeSb.append(min);
		} else {
			timeSb.append(min);
		}
		timeSb.append(":");
		if (sec < 10) {
			timeSb.append("0");
			timeSb.append(sec);
		} else {
			timeSb.append(sec);
		}

		 // A row whose price contains "-" and whose volume is negative is returned with all of its
		 // fields cleared.
		 if(cjData.now.contains("-")&&cjData.xianshou<0){
		 holder.timeText.setText("");
		 holder.priceText.setText("");
		 holder.volumeText.setText("");
		 holder.positionChangeText.setText("");
		 holder.openText.setText("");
		 return convertView;
		 }
		// Rows are reused, so every field is set on each call; the early return above clears the
		// text so an earlier row's values do not stay visible.
		holder.timeText.setText(timeSb);
		holder.priceText.setText(cjData.now);
		holder.priceText.setTextColor(cjData.color);
		if (cjData.xianshou == -1) {
			holder.volumeText.setText("--");
		} else {
			holder.volumeText.setText(String.valueOf(cjData.xianshou));
		}
		// kaiping decides both columns: when it is null or empty, zengcang is replaced by "--"
		// even if it holds a value.
		if (cjData.kaiping != null && !cjData.kaiping.isEmpty()) {
			holder.positionChangeText.setText(String.valueOf(cjData.zengcang));
			holder.openText.setText(cjData.kaiping);
		} else {
			holder.positionChangeText.setText("--");
			holder.openText.setText("--");
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
