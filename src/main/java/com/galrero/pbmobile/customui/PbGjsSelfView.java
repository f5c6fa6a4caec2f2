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
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

/**
 * 贵金属下单页的自选视图：自选里属于可交易贵金属合约（getGoldHY）的那些。
 * 筛选方式与页面 selectSelfStockOption 相同，点击发出的行号（100020）在两边指向同一合约。
 */
public class PbGjsSelfView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbQhSelfListViewAdapter adapter;
	private ArrayList<PbNameTableItem> items;

	public PbGjsSelfView(Context context, Handler handler)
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
		contentView = inflater.inflate(R.layout.pb_jy_gjs_self_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_gjs_trade_self_listview);
		adapter = new PbQhSelfListViewAdapter(mContext, items, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void loadSelfStocks()
	{
		items.clear();
		ArrayList<PbCodeInfo> selfCodes = PbSelfStockManager.getInstance().getSelfStockList();
		ArrayList<PbCodeInfo> goldCodes = PbGlobalData.getInstance().getGoldHY();
		if (selfCodes == null || goldCodes == null)
		{
			return;
		}
		for (int i = 0; i < selfCodes.size(); i++)
		{
			PbCodeInfo code = selfCodes.get(i);
			PbNameTable table = PbHQDataManager.getInstance().getNameTable(code.MarketID);
			if (table == null)
			{
				continue;
			}
			PbNameTableItem item = new PbNameTableItem();
			table.getItemData(item, code.MarketID, code.ContractID);
			for (PbCodeInfo gold : goldCodes)
			{
				if (item.MarketID == gold.MarketID && item.ContractID.equalsIgnoreCase(gold.ContractID))
				{
					items.add(item);
				}
			}
		}
	}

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
