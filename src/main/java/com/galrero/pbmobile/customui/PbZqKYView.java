/*
 * Borrowable-securities list: same row handling as PbZqFZView, where updateData replaces rows and
 * redraws on demand, but with its own layout, list id and adapter. The checked-index pair reaches
 * that adapter through a cast that relies on createAdapter above.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqTradeKRListViewAdapter;

/**
 * 融券可融视图：可融券卖出的证券（7106 查询结果）。
 * 点击某行时适配器把行号发给页面（100004），页面按同一行号取可融记录。
 */
public class PbZqKYView extends PbZqFZView
{
	public PbZqKYView(Context context, Handler handler)
	{
		super(context, handler, R.layout.pb_jy_zq_ky_view, R.id.pb_zq_trade_ky_listview);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		return new PbZqTradeKRListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		return ((PbZqTradeKRListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbZqTradeKRListViewAdapter) adapter).setCheckedIndex(index);
	}
}
