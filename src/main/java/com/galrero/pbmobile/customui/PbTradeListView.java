/*
 * Base of the order-page list views. The constructor inflates the given layout, finds the ListView
 * by id and installs the adapter that createAdapter returns. Subclasses refill the shared rows in
 * place and then call notifyRowsChanged, which clears a checked index that fell past the end and
 * redraws the list.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * 下单页列表视图（可撤单、负债、可融、持仓、自选）的共用部分：载入布局，给列表装上适配器，换行后重画。
 * 各视图给出布局、列表和适配器，并决定 rows 里放什么。
 */
abstract class PbTradeListView<ROWS extends List<?>> extends LinearLayout
{
	protected Context mContext;
	private View contentView;
	private ListView listView;
	protected BaseAdapter adapter;
	// 与适配器共用的行，更新时原地清空再填充
	protected final ROWS rows;

	PbTradeListView(Context context, Handler handler, ROWS rows, int layoutId, int listViewId)
	{
		super(context);
		mContext = context;
		// Assigned before createAdapter runs below, since subclasses hand rows to their adapter
		// there, before their own fields are set.
		this.rows = rows;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(layoutId, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(listViewId);
		adapter = createAdapter(handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 列表的适配器，与本视图共用 rows；在构造时调用。
	 */
	protected abstract BaseAdapter createAdapter(Handler handler);

	/**
	 * 适配器里选中（展开）的行，-1 为没有。
	 */
	protected abstract int getCheckedIndex();

	protected abstract void setCheckedIndex(int index);

	/**
	 * rows 换过之后重画；行数变少时，原来选中的行可能已不存在。
	 */
	protected void notifyRowsChanged()
	{
		// Example: checked row 5 with rows shrunk to 5 items gives 5 ≥ 5, so the index is reset to
		// -1.
		if (getCheckedIndex() >= rows.size())
		{
			setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}
}
