/*
 * Cancelable-orders list of the stock order page: inherits the loading from PbQqKCView and
 * supplies only the stock layout, the stock adapter, and casts that reach that adapter's checked
 * index.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqKCListViewAdapter;

/**
 * 证券下单页的可撤单视图：当日可撤委托（GetDRWT_CD），载入方式与期权的（PbQqKCView）相同，
 * 只是布局和列表行不同。
 */
public class PbZqKCView extends PbQqKCView
{
	public PbZqKCView(Context context, Handler handler)
	{
		super(context, handler, R.layout.pb_jy_zq_kc_view, R.id.pb_zq_trade_kc_listview);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		return new PbZqKCListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		// The cast relies on adapter having been built by createAdapter above.
		return ((PbZqKCListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbZqKCListViewAdapter) adapter).setCheckedIndex(index);
	}
}
