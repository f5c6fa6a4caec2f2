package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQqKCListViewAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;

/**
 * 期权下单页的可撤单视图：当日可撤委托（GetDRWT_CD）。
 * 撤单按钮把行号发给页面（100011），页面按同一列表取委托。
 */
public class PbQqKCView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbQqKCListViewAdapter adapter;
	// 与适配器共用的数组，更新时原地清空再填充
	private JSONArray records;

	public PbQqKCView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		records = new JSONArray();
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_qq_kc_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_kc_listview);
		adapter = new PbQqKCListViewAdapter(mContext, records, handler);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 清空后重新载入当日可撤委托；没有登录数据时列表为空。
	 */
	public void updateData()
	{
		records.clear();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData != null)
		{
			JSONArray data = tradeData.GetDRWT_CD();
			if (data != null)
			{
				records.addAll(data);
			}
		}
		if (adapter.getCheckedIndex() >= records.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}
}
