/*
 * Position list of the stock order page: reuses the list handling of PbZqFZView with its own
 * layout and position adapter, and adds an update that takes the whole position result object.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradePositionListViewAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 证券下单页的持仓视图。列表行与持仓结果的 "data" 一一对应，
 * 点击某行时适配器把行号发给页面（100000），页面按同一行号取持仓。
 */
public class PbZqCCView extends PbZqFZView
{
	public PbZqCCView(Context context, Handler handler)
	{
		super(context, handler, R.layout.pb_jy_zq_cc_view, R.id.pb_zq_trade_cc_listview);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		return new PbZqTradePositionListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		return ((PbZqTradePositionListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbZqTradePositionListViewAdapter) adapter).setCheckedIndex(index);
	}

	/**
	 * 用新的持仓结果刷新列表；null 时不动现有行，结果里没有 "data" 时清空。
	 */
	public void updateData(JSONObject holdStock)
	{
		if (holdStock != null)
		{
			// The cast expects "data" to be a JSONArray; a missing key gives null, which the array
			// overload turns into an empty list.
			updateData((JSONArray) holdStock.get("data"));
		}
	}

	/**
	 * 行情推送后只重画，现价和盈亏按最新行情重新计算。
	 */
	public void notifyDataSet()
	{
		// Only redraws the current rows; none are replaced.
		updateData();
	}
}
