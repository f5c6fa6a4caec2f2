/*
 * Watchlist view of the stock order page: addIfListed decides which watchlist items join the rows
 * and keeps only those that PbDataTools.isStockZQ accepts. The class also supplies its own layout
 * and adapter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqSelfListViewAdapter;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * 证券下单页的自选视图：只列自选里的证券。
 * 行的顺序与页面 loadSelfCodes 的筛选一致，点击时适配器发出的行号（100020）可直接用来取代码。
 */
public class PbZqSelfView extends PbGjsSelfView
{
	public PbZqSelfView(Context context, Handler handler)
	{
		super(context, handler, R.layout.pb_jy_zq_self_view, R.id.pb_zq_trade_self_listview);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		return new PbZqSelfListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		return ((PbZqSelfListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbZqSelfListViewAdapter) adapter).setCheckedIndex(index);
	}

	@Override
	protected void addIfListed(PbNameTableItem item)
	{
		// Items that fail the check are dropped silently, so row positions count only securities,
		// and a click index must be read against these rows, not the full watchlist.
		if (PbDataTools.isStockZQ(item.MarketID, item.GroupFlag))
		{
			rows.add(item);
		}
	}
}
