/*
 * Lists shareholder-account entries as single-text rows, each labelled with a prefix for its trade
 * market. getView reuses a tagged holder and writes the prefix plus mGdzh into it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class PbZqGdzhAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PbGdzhData> gdzhList;

    public PbZqGdzhAdapter(Context context, ArrayList<PbGdzhData> gdzhList) {
        this.context = context;
        this.gdzhList = gdzhList;

    }

    @Override
    public int getCount() {
        return gdzhList.size();
    }

    @Override
    public Object getItem(int position) {
        return gdzhList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Fresh rows get a ViewHolder stored as their tag, and recycled rows reuse it; there is
        // only one row type, so the cast always matches.
        if(convertView ==null){
            synchronized(this) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_zq_gdzh_list_item, null);
                holder.gdzhText=(TextView)convertView.findViewById(R.id.zq_gdzh);
                convertView.setTag(holder);
            }
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        PbGdzhData item=gdzhList.get(position);
        StringBuilder txt = new StringBuilder();
        // Compares string values, so a row is labelled only when mTradeMarket matches a known
        // market; otherwise the text is left empty.
        if("SHSE-A".equals(item.mTradeMarket)){
            // For example, mTradeMarket "SHSE-A" with mGdzh "123" produces the label "沪A-123".
            txt.append("沪A-");
            txt.append(gdzhList.get(position).mGdzh);
        }else if ("SZSE-A".equals(item.mTradeMarket)) {
            txt.append("深A-");
            txt.append(gdzhList.get(position).mGdzh);
        }
        // The text is set on every bind, including the empty case, so a recycled row never keeps a
        // previous account's label.
        holder.gdzhText.setText(txt.toString());
        return convertView;
    }

    class ViewHolder{
        TextView gdzhText;
    }
}
