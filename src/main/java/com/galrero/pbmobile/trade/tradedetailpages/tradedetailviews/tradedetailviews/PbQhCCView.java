/*
 * Wraps a ListView whose adapter reads the same records array that this view fills. Updates
 * therefore change that array in place and then notify the adapter, instead of handing it new
 * data. updateData first rebuilds the adapter if the percent mode changed, carrying over the
 * checked row. It then refills the rows on reload and drops a checked index that no longer fits.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbXHTradePositionListViewAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货式持仓视图（贵金属下单页等）：每行一条持仓，顺序与持仓结果的 "data" 相同，
 * 适配器发出的行号（100000 选中、100001 全平、100002 反手）在页面里直接取同一行。
 * 行用按 JSON 字段读持仓的期货式适配器（现货持仓视图用的同一个）。
 */
public class PbQhCCView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbXHTradePositionListViewAdapter adapter;
	// 与适配器共用的数组，更新时原地清空再填充
	private JSONArray records;
	// 浮动盈亏一栏显示百分比（字段 141）还是金额
	private boolean showPercent = false;

	public PbQhCCView(Context context, Handler handler)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		// This is created before initView because the adapter is built on this exact array.
		// Assigning a new array later would leave the adapter showing the old one.
		records = new JSONArray();
		initView(context);
	}

	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_qh_cc_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_cc_listview);
		adapter = new PbXHTradePositionListViewAdapter(mContext, records, handler, showPercent);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param holdStock   持仓结果，null 时不动现有行
	 * @param reload      true：新的持仓到了，按 holdStock 重填各行；false：只是行情变了，行不变只重画
	 * @param percent     浮动盈亏显示为百分比
	 */
	public void updateData(JSONObject holdStock, boolean reload, boolean percent)
	{
		if (holdStock == null)
		{
			return;
		}
		if (percent != showPercent)
		{
			// 显示方式由适配器在构造时定下，换方式就换一个适配器，展开的行保留
			showPercent = percent;
			// The checked index lives in the adapter, so it is read before the old adapter is
			// dropped and then copied into the new one.
			int checked = adapter.getCheckedIndex();
			adapter = new PbXHTradePositionListViewAdapter(mContext, records, handler, showPercent);
			adapter.setCheckedIndex(checked);
			listView.setAdapter(adapter);
		}
		if (reload)
		{
			records.clear();
			JSONArray data = (JSONArray) holdStock.get("data");
			if (data != null)
			{
				records.addAll(data);
			}
			// Example: row 2 of three is expanded and a reload brings two rows. Since 2 >= 2, the
			// expansion is cleared instead of pointing past the end.
			if (adapter.getCheckedIndex() >= records.size())
			{
				adapter.setCheckedIndex(-1);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 收起展开的行（清空选中合约时用）。
	 */
	public void resetCurrentIndex()
	{
		adapter.setCheckedIndex(-1);
		adapter.notifyDataSetChanged();
	}
}
