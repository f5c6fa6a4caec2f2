/*
 * Watchlist view of the spot order page. The shared watchlist base holds the rows, and addIfListed
 * here admits only spot contracts. A main-thread Handler turns the row-click message into a call
 * on the listener set with setOnItemClickListener, always tagged LIST_TYPE_SELF.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * 现货下单页的自选视图：自选里的现货合约。点击某行时把该合约交给 setOnItemClickListener 设置的监听。
 */
public class PbXhSelfView extends PbGjsSelfView
{
	/** 点击来自自选列表 */
	public static final int LIST_TYPE_SELF = 0;

	public interface onSelfItemClickListenner
	{
		void onItemClickListener(PbNameTableItem option, int listType);
	}

	private onSelfItemClickListenner itemClickListener;

	public PbXhSelfView(Context context)
	{
		// The handler is created before super so it can be passed up; it only gets its view
		// reference once the private constructor has finished.
		this(context, new RowHandler());
	}

	private PbXhSelfView(Context context, RowHandler rowHandler)
	{
		super(context, rowHandler, R.layout.pb_jy_xh_self_view, R.id.pb_xh_trade_self_listview);
		// Until this assignment runs, view is null and handleMessage drops every message.
		rowHandler.view = this;
	}

	public void setOnItemClickListener(onSelfItemClickListenner listener)
	{
		itemClickListener = listener;
	}

	@Override
	protected void addIfListed(PbNameTableItem item)
	{
		if (PbDataTools.isStockXH(item.MarketID, item.GroupFlag))
		{
			rows.add(item);
		}
	}

	// 适配器用 100020 报告点中的行，这里转成监听回调
	private static class RowHandler extends Handler
	{
		private PbXhSelfView view;

		RowHandler()
		{
			// Bound to the main looper, so the listener is always called on the UI thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what != 100020 || view == null || view.itemClickListener == null)
			{
				return;
			}
			int position = msg.arg1;
			// A position outside rows is ignored rather than thrown, so no callback fires for it.
			if (position >= 0 && position < view.rows.size())
			{
				view.itemClickListener.onItemClickListener(view.rows.get(position), LIST_TYPE_SELF);
			}
		}
	}
}
