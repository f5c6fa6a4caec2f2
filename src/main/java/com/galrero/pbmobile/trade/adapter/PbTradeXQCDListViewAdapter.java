/*
 * Builds one list row per JSONObject in a JSONArray, reading each field by a numeric string key.
 * Each row shows a time, a code that may be split over two lines, a whole-number quantity, and a
 * status name in that status's colour. A second status view appears only when
 * PbDataTools.isCDStatusEnabled accepts the status. setDatas swaps in a new array, which rows show
 * the next time they are drawn. checkedIndex is only stored and returned for callers; getView
 * never reads it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeXQCDListViewAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Every element must be a JSONObject, because getView casts each item to one.
     */
    public JSONArray mDatas;

    /**
     * A value of -1 means no row is checked.
     */
    private int checkedIndex = -1;

    public PbTradeXQCDListViewAdapter(Context context, JSONArray datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public JSONArray getDatas() {
        return mDatas;
    }

    public void setDatas(JSONArray datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated only when no recycled view is offered, and its five views are
        // cached in the holder stored as the tag.
        if (convertView == null) {

            synchronized (this) {
                holder = new ViewHolder();

                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.pb_trade_xqcd_listview_item, null);

                holder.timeView = (TextView) convertView.findViewById(R.id.tv_xqcd_time);
                holder.optionNameView = (TextView) convertView.findViewById(R.id.tv_xqcd_optionname);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_xqcd_num);
                holder.state1View = (TextView) convertView.findViewById(R.id.tv_xqcd_state1);
                holder.state2View = (TextView) convertView.findViewById(R.id.tv_xqcd_state2);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This guards against a position past the end of the array, for example after setDatas
        // supplies a shorter array. Such a row is returned unchanged.
        if (position < getCount()) {
            JSONObject itemJson = (JSONObject) mDatas.get(position);

            String time = itemJson.getAsString("159");
            holder.timeView.setText(time);

            String marketCode = itemJson.getAsString("63");
            String tradeMarket = itemJson.getAsString("54");
            StringBuffer market = new StringBuffer();
            StringBuffer code = new StringBuffer();
            // This fills the two buffers from the trade market (key "54") and the key "63" value.
            // Only the code buffer is used below.
            PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, marketCode, market, code);
            market.toString();
            String strCode = code.toString();
            // The displayed code falls back in order: the converted code, then the key "64" value,
            // and finally the raw key "63" value if both are empty.
            if (TextUtils.isEmpty(strCode)) {
                strCode = itemJson.getAsString("64");
            }
            if (!TextUtils.isEmpty(strCode)) {
                marketCode = strCode;
            }

            ArrayList<String> list = new ArrayList<String>();
            StringBuilder strb = new StringBuilder();
            // When the split succeeds, the list is assumed to hold at least two parts. The first
            // two are joined with a line break, so the parts "A" and "B" show as "A" over "B".
            if (PbDataTools.separateStringByGouGuorCP(marketCode,list))
            {
                strb.append(list.get(0));
                strb.append("\n");
                strb.append(list.get(1));
                marketCode = strb.toString();
            }

            holder.optionNameView.setText(marketCode);

            String num = itemJson.getAsString("130");
            // The quantity is parsed to a number, cast to int (which drops any fraction), and then
            // formatted back to text.
            num = PbSTD.IntToString((int) PbSTD.StringToValue(num));
            holder.numView.setText(num);

            // The one status string drives the status name, its colour and whether the second
            // status view is shown.
            String state =  itemJson.getAsString("156");
            String stateName = PbViewTools.getWtztName(state);
            holder.state1View.setText(stateName);
            int color = PbViewTools.getWtztColor(state);
            holder.state1View.setTextColor(color);

            boolean showCD = PbDataTools.isCDStatusEnabled(state);
            // Visibility is set in both branches because recycled rows keep their old state. GONE
            // also frees the view's space in the layout.
            if (showCD) {
                holder.state2View.setVisibility(View.VISIBLE);
            } else {
                holder.state2View.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView timeView;
        TextView optionNameView;
        TextView numView;
        TextView state1View;
        TextView state2View;
    }
}
