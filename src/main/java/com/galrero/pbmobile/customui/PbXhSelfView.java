package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * 现货下单页的自选视图：自选里的现货合约。点击某行时把该合约交给 setOnItemClickListener 设置的监听。
 */
public class PbXhSelfView extends LinearLayout
{
	/** 点击来自自选列表 */
	public static final int LIST_TYPE_SELF = 0;

	public interface onSelfItemClickListenner
	{
		void onItemClickListener(PbNameTableItem option, int listType);
	}

	protected Context mContext;
	private View contentView;
	private ListView listView;
	private PbQhSelfListViewAdapter adapter;
	private ArrayList<PbNameTableItem> items;
	private onSelfItemClickListenner itemClickListener;

	// 适配器用 100020 报告点中的行，这里转成监听回调
	private Handler rowHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what != 100020 || itemClickListener == null)
			{
				return;
			}
			int position = msg.arg1;
			if (position >= 0 && position < items.size())
			{
				itemClickListener.onItemClickListener(items.get(position), LIST_TYPE_SELF);
			}
		}
	};

	public PbXhSelfView(Context context)
	{
		super(context);
		mContext = context;
		items = new ArrayList<PbNameTableItem>();
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_xh_self_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_xh_trade_self_listview);
		adapter = new PbQhSelfListViewAdapter(mContext, items, rowHandler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(onSelfItemClickListenner listener)
	{
		itemClickListener = listener;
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
			if (table == null)
			{
				continue;
			}
			PbNameTableItem item = new PbNameTableItem();
			table.getItemData(item, code.MarketID, code.ContractID);
			if (PbDataTools.isStockXH(item.MarketID, item.GroupFlag))
			{
				items.add(item);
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
