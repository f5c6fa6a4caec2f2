package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradePositionListViewAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券下单页的持仓视图。列表行与持仓结果的 "data" 一一对应，
 * 点击某行时适配器把行号发给页面（100000），页面按同一行号取持仓。
 */
public class PbZqCCView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbZqTradePositionListViewAdapter adapter;
	// 与适配器共用的数组，更新时原地清空再填充
	private JSONArray records;

	public PbZqCCView(Context context, Handler handler)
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
		contentView = inflater.inflate(R.layout.pb_jy_zq_cc_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_cc_listview);
		adapter = new PbZqTradePositionListViewAdapter(mContext, records, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 用新的持仓结果刷新列表；null 时不动现有行，结果里没有 "data" 时清空。
	 */
	public void updateData(JSONObject holdStock)
	{
		if (holdStock == null)
		{
			return;
		}
		records.clear();
		JSONArray data = (JSONArray) holdStock.get("data");
		if (data != null)
		{
			records.addAll(data);
		}
		// 行数变少时，原来展开的行可能已不存在
		if (adapter.getCheckedIndex() >= records.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 行情推送后只重画，现价和盈亏按最新行情重新计算。
	 */
	public void notifyDataSet()
	{
		adapter.notifyDataSetChanged();
	}
}
