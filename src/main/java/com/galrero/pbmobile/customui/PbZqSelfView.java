package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * 证券下单页的自选视图：只列自选里的证券。
 * 行的顺序与页面 loadSelfCodes 的筛选一致，点击时适配器发出的行号（100020）可直接用来取代码。
 */
public class PbZqSelfView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbZqSelfListViewAdapter adapter;
	// 与适配器共用的列表
	private ArrayList<PbNameTableItem> items;

	public PbZqSelfView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		items = new ArrayList<PbNameTableItem>();
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_zq_self_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_self_listview);
		adapter = new PbZqSelfListViewAdapter(mContext, items, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void loadSelfStocks()
	{
		items.clear();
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
			table.getItemData(item, code.MarketID, code.ContractID);
			if (PbDataTools.isStockZQ(item.MarketID, item.GroupFlag))
			{
				items.add(item);
			}
		}
	}

	/**
	 * 重新读自选并刷新（含最新行情）。
	 */
	public void updateData()
	{
		loadSelfStocks();
		if (adapter.getCheckedIndex() >= items.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}
}
