/*
 * Cancellable-order list of the option order page, built on PbTradeListView with a JSONArray as
 * its rows and a PbQqKCListViewAdapter over them. The checked row is read and set through that
 * adapter, and updateData reloads the rows from the current trade data.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * 期权下单页的可撤单视图：当日可撤委托（GetDRWT_CD）。
 * 撤单按钮把行号发给页面（100011），页面按同一列表取委托。
 * 证券的可撤单视图（PbZqKCView）沿用本类，只换布局和适配器。
 */
public class PbQqKCView extends PbTradeListView<JSONArray>
{
	public PbQqKCView(Context context, Handler handler)
	{
		this(context, handler, R.layout.pb_jy_qq_kc_view, R.id.pb_qq_trade_kc_listview);
	}

	/**
	 * Lets a subclass reuse the loading and the adapter with its own layout and list id.
	 */
	protected PbQqKCView(Context context, Handler handler, int layoutId, int listViewId)
	{
		super(context, handler, new JSONArray(), layoutId, listViewId);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		return new PbQqKCListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		return ((PbQqKCListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbQqKCListViewAdapter) adapter).setCheckedIndex(index);
	}

	/**
	 * 清空后重新载入当日可撤委托；没有登录数据时列表为空。
	 */
	public void updateData()
	{
		// Cleared first, so a missing login or an empty reply leaves an empty list rather than the
		// old orders.
		rows.clear();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData != null)
		{
			JSONArray data = tradeData.GetDRWT_CD();
			if (data != null)
			{
				rows.addAll(data);
			}
		}
		notifyRowsChanged();
	}
}
