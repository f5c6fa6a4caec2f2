/*
 * Lists the day's order records in a ListView inside an inflated layout. The JSONArray held in
 * records is created once and passed to the adapter, and each refresh clears it and refills it in
 * place from PbJYDataManager's current trade data before notifying the adapter. The constructor
 * must run loadScreenSize before initView, because that is where records is created, and initView
 * before updateTopTitle, which looks up a header inside contentView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhKCListViewAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class PbXhKCView extends LinearLayout implements AdapterView.OnItemClickListener
{
	protected Context mContext;
	private View contentView;
	private DisplayMetrics screenMetrics;
	private Handler handler;

	private ListView listView;
	private PbQhKCListViewAdapter adapter;
	/**
	 * The same instance the adapter reads; it is only cleared and refilled, never reassigned, so
	 * the adapter keeps seeing current data.
	 */
	private JSONArray records;
	private int recordCount = 0;

	public PbXhKCView(Context context, Handler h)
	{
		super(context);
		mContext = context;
		handler = h;

		loadScreenSize();
		initView(context);
		updateTopTitle();
	}

	private void loadScreenSize()
	{
		screenMetrics = PbViewTools.getScreenSize(mContext);
		records = new JSONArray();
	}

	private void initView(Context context)
	{
		int id = R.layout.pb_jy_qq_kc_view;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(id, null);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(lp);

		setFocusable(true);
		setFocusableInTouchMode(true);

		if(null == listView)
		{
			listView = (ListView)contentView.findViewById(R.id.pb_qq_trade_kc_listview);
			listView.setOnItemClickListener(this);
			adapter = new PbQhKCListViewAdapter(mContext, records, handler, true);
			listView.setAdapter(adapter);
		}
		addView(contentView);

		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp2);
	}

	private void refreshData()
	{
		loadTradeRecords();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * 清空现有数据，重新载入当日委托数据
	 * 
	 * */
	private void loadTradeRecords()
	{
		// The list is cleared before the null check, so a null result leaves an empty list rather
		// than the previous rows.
		JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		records.clear();
		if(null == data)
		{
			return;
		}
		records.addAll(data);
		recordCount = records.size();
	}

	public void updateData()
	{
		refreshData();
	}

	public void updateTopTitle()
	{
		// Only when one of these three global flags is set does the contract column header get the
		// text mapped for this key by PbWordsMapper.
		if(PbGlobalData.getInstance().isWxbxg() || PbGlobalData.getInstance().isHxc() || PbGlobalData.getInstance().isMgl())
		{
			TextView textView = (TextView)contentView.findViewById(R.id.qh_jy_contract);
			textView.setText(PbWordsMapper.share().ss_cash_trade("合约名称"));
		}
	}
}
