/*
 * Shared list view for query results held as a JSONArray of rows. Subclasses pass their layout and
 * list ids through the protected constructor. They override createAdapter and the checked-index
 * pair to cast to their own adapter type.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradeFZListViewAdapter;

import net.minidev.json.JSONArray;

/**
 * 融资负债视图：融资买入后未还的负债合约（7006 查询结果）。
 * 点击某行时适配器把行号发给页面（100003），页面按同一行号取负债记录。
 * 证券下单页列查询结果的其他视图（可融 PbZqKYView、持仓 PbZqCCView）沿用本类，只换布局和适配器。
 */
public class PbZqFZView extends PbTradeListView<JSONArray>
{
	public PbZqFZView(Context context, Handler handler)
	{
		this(context, handler, R.layout.pb_jy_zq_fz_view, R.id.pb_zq_trade_fz_listview);
	}

	protected PbZqFZView(Context context, Handler handler, int layoutId, int listViewId)
	{
		// Starts with an empty JSONArray as the row store, so the first redraw shows an empty
		// list.
		super(context, handler, new JSONArray(), layoutId, listViewId);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		// The adapter is given the rows array itself, which is why updateData refills that array
		// instead of replacing it.
		return new PbZqTradeFZListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		return ((PbZqTradeFZListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbZqTradeFZListViewAdapter) adapter).setCheckedIndex(index);
	}

	/**
	 * 用查询结果的 "data" 替换列表行；null 时清空。
	 */
	public void updateData(JSONArray data)
	{
		// Clearing and refilling the same array keeps the adapter, which holds this list, looking
		// at the new rows.
		rows.clear();
		if (data != null)
		{
			rows.addAll(data);
		}
		notifyRowsChanged();
	}

	/**
	 * 切到本视图时重画现有行；新数据要等页面发出的查询返回后经 updateData(JSONArray) 进来。
	 */
	public void updateData()
	{
		adapter.notifyDataSetChanged();
	}
}
