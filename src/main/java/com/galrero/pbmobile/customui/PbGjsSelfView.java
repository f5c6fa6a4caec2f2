/*
 * Builds the self-select rows from the watch list. Each watched code is looked up in its market's
 * name table, and addIfListed keeps the item only if it matches a tradable gold contract. Rows
 * live in the inherited rows list, which createAdapter hands to PbQhSelfListViewAdapter.
 * updateData therefore refills that list in place and then calls notifyRowsChanged. A subclass
 * changes the layout through the protected constructor and the filter by overriding addIfListed.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

/**
 * 贵金属下单页的自选视图：自选里属于可交易贵金属合约（getGoldHY）的那些。
 * 筛选方式与页面 selectSelfStockOption 相同，点击发出的行号（100020）在两边指向同一合约。
 * 证券（PbZqSelfView）和现货（PbXhSelfView）的自选视图沿用本类，只换布局、筛选和适配器。
 */
public class PbGjsSelfView extends PbTradeListView<ArrayList<PbNameTableItem>>
{
	public PbGjsSelfView(Context context, Handler handler)
	{
		this(context, handler, R.layout.pb_jy_gjs_self_view, R.id.pb_gjs_trade_self_listview);
	}

	protected PbGjsSelfView(Context context, Handler handler, int layoutId, int listViewId)
	{
		super(context, handler, new ArrayList<PbNameTableItem>(), layoutId, listViewId);
	}

	@Override
	protected BaseAdapter createAdapter(Handler handler)
	{
		// The adapter shares the rows list, so loadSelfStocks must change that list and never
		// replace it.
		return new PbQhSelfListViewAdapter(mContext, rows, handler);
	}

	@Override
	protected int getCheckedIndex()
	{
		// The cast holds only while createAdapter returns a PbQhSelfListViewAdapter; a subclass
		// that overrides createAdapter with another adapter type must also override both
		// checked-index methods.
		return ((PbQhSelfListViewAdapter) adapter).getCheckedIndex();
	}

	@Override
	protected void setCheckedIndex(int index)
	{
		((PbQhSelfListViewAdapter) adapter).setCheckedIndex(index);
	}

	/**
	 * 自选里的一个合约：每有一个相同的可交易贵金属合约就加一行，与页面的筛选一致。
	 */
	protected void addIfListed(PbNameTableItem item)
	{
		ArrayList<PbCodeInfo> goldCodes = PbGlobalData.getInstance().getGoldHY();
		// A gold list that is not loaded yet adds nothing, so no row shows until getGoldHY returns
		// a list.
		if (goldCodes == null)
		{
			return;
		}
		for (PbCodeInfo gold : goldCodes)
		{
			// Market IDs must be equal, while contract IDs are compared ignoring case, so a
			// watched ID that differs from the gold entry only in letter case still matches.
			if (item.MarketID == gold.MarketID && item.ContractID.equalsIgnoreCase(gold.ContractID))
			{
				rows.add(item);
			}
		}
	}

	private void loadSelfStocks()
	{
		// The clear comes before the null check, so a null watch list yields an empty list.
		rows.clear();
		ArrayList<PbCodeInfo> selfCodes = PbSelfStockManager.getInstance().getSelfStockList();
		if (selfCodes == null)
		{
			return;
		}
		for (int i = 0; i < selfCodes.size(); i++)
		{
			PbCodeInfo code = selfCodes.get(i);
			PbNameTable table = PbHQDataManager.getInstance().getNameTable(code.MarketID);
			// 名称表还没有的市场跳过，页面那边同样跳过
			if (table == null)
			{
				continue;
			}
			PbNameTableItem item = new PbNameTableItem();
			// A new item is built for every code because addIfListed may store it in rows; reusing
			// one object would make every row show the last contract.
			table.getItemData(item, code.MarketID, code.ContractID);
			addIfListed(item);
		}
	}

	/**
	 * 重新读自选并刷新（含最新行情）。
	 */
	public void updateData()
	{
		// The rows are rebuilt before notifying, so the adapter redraws from the new list.
		loadSelfStocks();
		notifyRowsChanged();
	}
}
