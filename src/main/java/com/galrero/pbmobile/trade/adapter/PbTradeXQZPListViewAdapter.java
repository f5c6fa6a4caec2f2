/*
 * Fills the rows of the exercise assignment list. The constructor fixes a column width of a
 * quarter of the screen. getView inflates a row only when none is recycled, sets its eleven cells
 * and the strip holding them to that width, and caches the cells in a ViewHolder. Each bind then
 * writes every field of FIELDS, passed through cellText, into the cell at the same index. setDatas
 * replaces the array that every call reads, so the caller decides when the list refreshes.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 行权指派列表（当日与历史共用）。每行 11 列放在 id 为 hv_xqzp_item 的横条里，
 * 由 PbHVListView 和表头一起横向平移；一屏显示 4 列。
 */
public class PbTradeXQZPListViewAdapter extends BaseAdapter
{
	// 一屏显示的列数，与页面给表头定的宽度一致
	private static final int SCREEN_COLUMNS = 4;
	// 各列取的字段：日期、名称、代码、方向、备兑、数量、价格、标的代码、标的名称、股东账号、市场
	private static final String[] FIELDS = { "20", "64", "63", "112", "125", "130", "129", "121", "122", "52", "54" };

	private Context mContext;
	private JSONArray mDatas;
	private int columnWidth;

	public PbTradeXQZPListViewAdapter(Context context, JSONArray datas)
	{
		mContext = context;
		mDatas = datas;
		// Fixed once, at construction; for example, a screen 1080 px wide gives 270 px per column.
		columnWidth = PbViewTools.getScreenSize(context).widthPixels / SCREEN_COLUMNS;
	}

	/**
	 * 只换数据，不刷新；调用方随后 notifyDataSetChanged。
	 */
	public void setDatas(JSONArray datas)
	{
		mDatas = datas;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Cells are found by child index, so the first eleven children of hv_xqzp_item must be
		// TextViews in FIELDS order.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_trade_xqzp_listview_item, null);
			holder = new ViewHolder();
			LinearLayout item = (LinearLayout) convertView.findViewById(R.id.hv_xqzp_item);
			holder.cells = new TextView[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++)
			{
				holder.cells[i] = (TextView) item.getChildAt(i);
				holder.cells[i].getLayoutParams().width = columnWidth;
			}
			// The strip is as wide as all its cells together, for example 11 × 270 = 2970 px,
			// which makes it wider than the screen so it can be shifted sideways.
			item.getLayoutParams().width = columnWidth * FIELDS.length;
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each element of the array must be a JSONObject, or this cast fails.
		JSONObject row = (JSONObject) mDatas.get(position);
		for (int i = 0; i < FIELDS.length; i++)
		{
			holder.cells[i].setText(cellText(row, FIELDS[i]));
		}
		return convertView;
	}

	private String cellText(JSONObject row, String field)
	{
		// A missing field gives an empty cell rather than null text.
		String value = row.getAsString(field);
		if (value == null)
		{
			return "";
		}
		if ("112".equals(field))
		{
			// 0 为权利方，其余为义务方
			return PbSTD.StringToValue(value) == 0 ? "权利方" : "义务方";
		}
		// Only a value of 1 marks a covered position; any other value leaves the cell empty.
		if ("125".equals(field))
		{
			return PbSTD.StringToValue(value) == 1 ? "备兑" : "";
		}
		// The quantity goes through a number and an int cast, so a value read as 200.0 shows as
		// 200 and any fraction is dropped.
		if ("130".equals(field))
		{
			return PbSTD.IntToString((int) PbSTD.StringToValue(value));
		}
		return value;
	}

	static class ViewHolder
	{
		TextView[] cells;
	}
}
