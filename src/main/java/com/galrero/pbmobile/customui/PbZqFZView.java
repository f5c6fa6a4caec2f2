package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradeFZListViewAdapter;

import net.minidev.json.JSONArray;

/**
 * 融资负债视图：融资买入后未还的负债合约（7006 查询结果）。
 * 点击某行时适配器把行号发给页面（100003），页面按同一行号取负债记录。
 */
public class PbZqFZView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbZqTradeFZListViewAdapter adapter;
	// 与适配器共用的数组，更新时原地清空再填充
	private JSONArray records;

	public PbZqFZView(Context context, Handler handler)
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
		contentView = inflater.inflate(R.layout.pb_jy_zq_fz_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_fz_listview);
		adapter = new PbZqTradeFZListViewAdapter(mContext, records, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 用查询结果的 "data" 替换列表行；null 时清空。
	 */
	public void updateData(JSONArray data)
	{
		records.clear();
		if (data != null)
		{
			records.addAll(data);
		}
		if (adapter.getCheckedIndex() >= records.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切到本视图时重画现有行；新数据要等页面发出的查询返回后经 updateData(JSONArray) 进来。
	 */
	public void updateData()
	{
		adapter.notifyDataSetChanged();
	}
}
