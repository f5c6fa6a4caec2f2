/*
 * Binds trade detail rows, turning each PbCJListData entry into a row of time, price, volume,
 * buy/sell mark and position change. The time is an integer holding HHMMSS digits, which is split
 * into zero-padded parts. A buy or sell mark selects the up or down color for the mark and the
 * volume, and any other mark shows the position change instead. The constructor flag hides the
 * position column on every row that is bound. linearXhqh hides it only on the most recently
 * inflated row's view, which is kept in zcview. setDatas swaps the backing list, and the list must
 * then be refreshed.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbColorConstants;

import java.util.ArrayList;

public class PbGgMxListViewAdapter extends BaseAdapter {
    public Context mContext;
	public ArrayList<PbCJListData> mDatas;
	/**
	 * Holds the position view of the row inflated most recently; each new inflation overwrites it.
	 */
	public View zcview;
	/**
	 * When true, getView hides the position column on every row it binds.
	 */
	public boolean mgoneqhxhcc = false;

	public PbGgMxListViewAdapter(Context context,
			ArrayList<PbCJListData> datas, boolean mgone) {
		this.mContext = context;
		this.mDatas = datas;
		this.mgoneqhxhcc = mgone;
	}

	public ArrayList<PbCJListData> getDatas() {
		return mDatas;
	}

	public void setDatas(ArrayList<PbCJListData> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			synchronized (PbGgMxListViewAdapter.this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(
						R.layout.pb_gg_mx_listview_item, null);

				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_time);
				viewHolder.priceView = (TextView) convertView
						.findViewById(R.id.tv_qh_cj_price);
				viewHolder.volumeView = (TextView) convertView
						.findViewById(R.id.tv_qh_xs);
				viewHolder.positionView = (TextView) convertView
						.findViewById(R.id.tv_qh_zc);
				zcview = convertView.findViewById(R.id.tv_qh_zc);
				viewHolder.openCloseView = (TextView) convertView
						.findViewById(R.id.tv_qh_kp);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PbCJListData data = mDatas.get(position);
		// time holds HHMMSS digits; for 93005 this gives hour 9, minute 930 - 900 = 30 and second
		// 93005 - 93000 = 5.
		int hour = data.time / 10000;
		int minute = data.time / 100 - data.time / 10000 * 100;
		int second = data.time - data.time / 100 * 100;

		String hourStr = "";
		String minuteStr = "";
		String secondStr = "";
		// Each part below 10 gets a leading zero, so 93005 prints as 09:30:05.
		if (hour < 10) {
			hourStr += "0";
		}

		if (minute < 10) {
			minuteStr += "0";
		}

		if (second < 10) {
			secondStr += "0";
		}

		String timeStr = hourStr + hour + ":";
		timeStr += minuteStr + minute + ":";
		timeStr += secondStr + second;

		viewHolder.timeView.setText(String.valueOf(timeStr));
		viewHolder.priceView.setText(String.valueOf(data.now));
		// The price text is the raw now value, and its color is taken from the entry itself.
		viewHolder.priceView.setTextColor(data.color);
		viewHolder.volumeView.setText(String.valueOf(data.xianshou));


		// When isWxbxg is set, the mark column shows "--", but the buy/sell checks below can still
		// overwrite that text.
		if (PbGlobalData.getInstance().isWxbxg()) {
			viewHolder.openCloseView.setVisibility(View.VISIBLE);
			viewHolder.openCloseView.setText("--");
		} else {
			viewHolder.openCloseView.setText(data.kaiping);
		}

		// kaiping must be non-null here. A sell mark colors the mark and volume with the down
		// color and a buy mark with the up color; any other mark shows zengcang in the position
		// column.
		if (data.kaiping.equals("卖")) {
			viewHolder.openCloseView.setText("卖");
			viewHolder.openCloseView.setTextColor(PbColorConstants.PRICE_DOWN);
			viewHolder.volumeView.setTextColor(PbColorConstants.PRICE_DOWN);
		} else if (data.kaiping.equals("买")) {
			viewHolder.openCloseView.setText("买");
			viewHolder.openCloseView.setTextColor(PbColorConstants.PRICE_UP);
			viewHolder.volumeView.setTextColor(PbColorConstants.PRICE_UP);
		} else {
			viewHolder.positionView.setVisibility(View.VISIBLE);
			viewHolder.positionView.setText(String.valueOf(data.zengcang));
		}
		// This runs last, so the flag overrides the VISIBLE setting made in the branch above.
		if (mgoneqhxhcc) {
			viewHolder.positionView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Hides only the position view saved in zcview, which belongs to the last row inflated; other
	 * rows are unaffected.
	 */
	public void linearXhqh() {
		if (zcview != null) {
			zcview.setVisibility(View.GONE);
		}
	}

	public static class ViewHolder {
		TextView timeView;
		TextView priceView;
		TextView volumeView;
		TextView positionView;
		TextView openCloseView;
	}
}
