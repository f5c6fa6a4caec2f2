/*
 * Shows a list of PbCJListData trade records in one of two inflated layouts chosen by a
 * constructor flag. initView builds the records list and the adapter together, and updateData
 * refreshes the adapter after replacing that list's contents in place.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQHTradeCJListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbXhMxView extends LinearLayout
{
	protected Context mContext;
	private View contentView;
	private DisplayMetrics screenMetrics;
	private Handler handler;
	private boolean isQhLayout = false;
	private ArrayList<PbCJListData> records;
	private PbQHTradeCJListViewAdapter adapter;
	private ListView listView;

	/**
	 * The flag picks the layout: true uses pb_jy_qh_mx_view, false uses pb_jy_qh_xd_mx_view; both
	 * must contain a ListView with id pb_qh_trade_cj_listview.
	 */
	public PbXhMxView(Context context, boolean iis_qhlayout)
	{
		super(context);
		mContext = context;
		isQhLayout = iis_qhlayout;

		loadScreenSize();
		initView(context);
	}

	private void loadScreenSize()
	{
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context)
	{
		int id = R.layout.pb_jy_qh_mx_view;
		if(!isQhLayout)
		{
			id = R.layout.pb_jy_qh_xd_mx_view;
		}

		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(id, null);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);

		setFocusable(true);
		setFocusableInTouchMode(true);

		if(null == listView)
		{
			listView = (ListView)contentView.findViewById(R.id.pb_qh_trade_cj_listview);
			records = new ArrayList<PbCJListData>();
			adapter = new PbQHTradeCJListViewAdapter(mContext, records);
			listView.setAdapter(adapter);
		}

		addView(contentView);

		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp2);
	}

	private void applyRecords(ArrayList<PbCJListData> newRecords)
	{
		replaceRecords(newRecords);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Mutates the list the adapter was built with, so no new adapter is needed; newRecords must
	 * not be null, since it goes straight into addAll.
	 */
	private void replaceRecords(ArrayList<PbCJListData> newRecords)
	{
		records.clear();
		records.addAll(newRecords);
	}

	/**
	 * Replaces every shown row with data and then calls notifyDataSetChanged; an empty list leaves
	 * the view with no rows.
	 */
	public void updateData(ArrayList<PbCJListData> data)
	{
		applyRecords(data);
	}
}
