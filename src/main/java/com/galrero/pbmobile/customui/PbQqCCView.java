/*
 * Option position list of the order page: a LinearLayout that inflates a layout holding one
 * ListView and gives a PbQQTradePositionListViewAdapter the optionList that is later refilled.
 * updateData turns each JSON row of "data" into a PbOption through toOption. toOption reads the
 * row's numbered keys and works out the free quantity when the row lacks one. If the quote store
 * has the contract, it also adds the latest price, floating profit and days to expiry. After each
 * rebuild, a checked row that no longer exists is cleared, and then the list redraws.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQQTradePositionListViewAdapter;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * 期权下单页的持仓视图。每条持仓（"data" 里的一行）变成一个 PbOption，顺序不变，
 * 所以适配器发出的行号（100000 选中、100001 全平、100002 反手）在页面里可直接取同一行持仓。
 */
public class PbQqCCView extends LinearLayout
{
	protected Context mContext;
	private Handler handler;
	private View contentView;
	private ListView listView;
	private PbQQTradePositionListViewAdapter adapter;
	// 与适配器共用的列表
	private ArrayList<PbOption> optionList;

	/**
	 * @param flag 为 true 时选中行下展开全平/反手菜单
	 */
	public PbQqCCView(Context context, Handler handler, boolean flag)
	{
		super(context);
		mContext = context;
		this.handler = handler;
		optionList = new ArrayList<PbOption>();
		initView(context, flag);
	}

	private void initView(Context context, boolean flag)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params are set by hand before the view is added
		// at the end of initView.
		contentView = inflater.inflate(R.layout.pb_jy_qq_cc_view, null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setFocusable(true);
		setFocusableInTouchMode(true);

		listView = (ListView) contentView.findViewById(R.id.pb_qq_trade_cc_listview);
		// The handler and flag are given to the adapter; this view never posts to the handler
		// itself.
		adapter = new PbQQTradePositionListViewAdapter(mContext, optionList, handler, flag);
		listView.setAdapter(adapter);

		addView(contentView);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 用持仓查询结果重建列表；null 时不动现有行。
	 */
	public void updateData(JSONObject holdStock)
	{
		if (holdStock == null)
		{
			return;
		}
		optionList.clear();
		JSONArray data = (JSONArray) holdStock.get("data");
		if (data != null)
		{
			for (int i = 0; i < data.size(); i++)
			{
				optionList.add(toOption((JSONObject) data.get(i)));
			}
		}
		// A checked index past the new end is reset to -1 before redrawing; for example, index 4
		// after the list shrinks to 3 rows.
		if (adapter.getCheckedIndex() >= optionList.size())
		{
			adapter.setCheckedIndex(-1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 一条持仓转成列表行："112" 为 0 是权利方，"125" 为 1 是备兑；
	 * 浮动盈亏 = (现价 - 持仓均价) × 合约单位 × 持仓，义务方取反。
	 */
	private PbOption toOption(JSONObject hold)
	{
		PbOption option = new PbOption();

		boolean covered = PbSTD.StringToValue(hold.getAsString("125")) == 1.0f;
		boolean rights = PbSTD.StringToValue(hold.getAsString("112")) == 0.0f;
		option.setBDBZ(covered);
		option.setMMBZ(rights);
		// Covered takes precedence over side: a covered row always gets the covered icon, and
		// other rows get the rights or the obligation icon.
		option.setImage_one(covered ? R.drawable.pb_position_beidui
				: (rights ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu));
		option.setImage_two(R.drawable.pb_position_qi);
		option.setImage_three(covered ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);

		String code = hold.getAsString("63");
		String market = hold.getAsString("54");
		// Code and market default to empty strings because they feed the frozen-quantity lookups
		// and the quote mapping below.
		option.treadeCode = code == null ? "" : code;
		option.tradeMarket = market == null ? "" : market;

		String name = hold.getAsString("64");
		// The code is shown when the row has no name.
		if (name == null || name.isEmpty())
		{
			name = option.treadeCode;
		}
		// 合约名按购/沽分两行
		ArrayList<String> parts = new ArrayList<String>();
		if (PbDataTools.separateStringByGouGuorCP(name, parts))
		{
			name = parts.get(0) + "\n" + parts.get(1);
		}
		option.setMname(name);

		String holdCount = hold.getAsString("135");
		float holdValue = PbSTD.StringToValue(holdCount);
		// Parsed as a float and cut to an int for display; holdValue stays a float for the profit
		// product further down.
		option.setMchicang(PbSTD.IntToString((int) holdValue));

		String available = hold.getAsString("137");
		// -99999999 表示后台没给可用数量：持仓减平仓冻结和行权冻结，不小于 0
		if (available == null || available.equalsIgnoreCase("-99999999"))
		{
			// Worked example: a hold of 10 with 3 frozen for closing and 2 for exercise gives 5
			// free; 10 with 12 frozen gives 0 rather than -2. Without trade data, the whole
			// position counts as free.
			PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
			int left = (int) holdValue;
			if (tradeData != null)
			{
				left = left - tradeData.GetPingDJSL(option.treadeCode, option.tradeMarket, rights)
						- tradeData.GetXQ_DJSL(option.treadeCode, option.tradeMarket);
			}
			available = PbSTD.IntToString(left < 0 ? 0 : left);
		}
		// Both the server's value and the computed one pass through float and int, so a decimal
		// string loses its fraction.
		option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(available)));

		// Covered rows show nothing here; other rows show the value of key "152" with two
		// decimals.
		option.setBaoZJ(covered ? "" : String.format("%.2f", PbSTD.StringToValue(hold.getAsString("152"))));

		StringBuffer hqCode = new StringBuffer();
		// Maps the trade market and code to the quote market and code used for the quote lookup
		// below.
		int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(option.tradeMarket, option.treadeCode,
				hqCode, new StringBuffer());
		option.hqMarket = (short) hqMarket;
		option.hqCode = hqCode.toString();

		String average = hold.getAsString("136");
		PbStockRecord record = new PbStockRecord();
		boolean haveQuote = PbHQDataManager.getInstance().getHQData_QQ().getData(record, option.hqMarket, option.hqCode, false);
		// Without a quote, or with a quote that lacks option data, the due time and days stay
		// unset and the average price is shown as received.
		if (!haveQuote || record.OptionRecord == null)
		{
			// 没有行情时只显示持仓本身的数字
			option.setAverateprice(average == null ? "" : average);
			option.setMlatestprice("----");
			option.setFudongyk("----");
			return option;
		}

		// The inner format builds the pattern: PriceDecimal 3 gives "%.4f". When PriceDecimal is
		// 0, the raw string is kept.
		if (record.PriceDecimal != 0)
		{
			// 均价比报价多保留一位小数
			average = String.format(String.format("%%.%df", record.PriceDecimal + 1), PbSTD.StringToValue(average));
		}
		option.setAverateprice(average);
		option.setMlatestprice(PbViewTools.getStringByFieldID(record, 5));

		float now = PbViewTools.getPriceByFieldNo(5, record);
		// Key "136" is parsed again here because average may already hold the reformatted text.
		float cost = PbSTD.StringToValue(hold.getAsString("136"));
		// Example: now 0.120, cost 0.100, StrikeUnit 10000 and a hold of 3 give 0.020 × 10000 × 3
		// = 600.00 on the rights side and -600.00 on the obligation side. Covered rows follow
		// their side flag like any other row.
		double profit = (rights ? now - cost : cost - now) * (double) record.OptionRecord.StrikeUnit * holdValue;
		option.setFudongyk(String.format("%.2f", profit));

		option.setmDueTime(PbViewTools.getStringByFieldID(record, 308));
		int days = PbViewTools.getDaysDruationFromToday(record.OptionRecord.StrikeDate);
		option.setDays(days);
		// A positive day count is shown as the count. Zero shows "剩余0天" on the rights side and
		// "等待权利方行权" otherwise. A negative count leaves the text empty.
		option.setMoldtime(days > 0 ? String.format("剩余%d天", days)
				: (days == 0 ? (rights ? "剩余0天" : "等待权利方行权") : ""));
		return option;
	}
}
