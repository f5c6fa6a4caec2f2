package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * 证券下单页的可撤单视图：当日可撤委托（GetDRWT_CD）。
 * 撤单按钮把行号发给页面（100011），页面按同一列表取委托。
 */
public class PbZqKCView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbZqKCListViewAdapter adapter;
	private JSONArray records;

	public PbZqKCView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		records = new JSONArray();
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_zq_kc_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_kc_listview);
		adapter = new PbZqKCListViewAdapter(mContext, records, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 清空后重新载入当日可撤委托；没有登录数据时列表为空。
	 */
	public void updateData()
	{
		records.clear();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData != null)
		{
			JSONArray data = tradeData.GetDRWT_CD();
			if (data != null)
			{
				records.addAll(data);
			}
		}
		if (adapter.getCheckedIndex() >= records.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}
}
