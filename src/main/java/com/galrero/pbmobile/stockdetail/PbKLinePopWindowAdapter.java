/*
 * Feeds an array of strings into a list, one row per entry, each inflated from the pop-up list
 * item layout and showing the string as its text.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbKLinePopWindowAdapter extends BaseAdapter {

    private String[] items = null;
    private Context context;

    public PbKLinePopWindowAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null; an empty array gives an empty list.
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on each call, without reusing convertView.
        convertView = layoutInflater.inflate(R.layout.pb_hq_detail_pop_more_kline_list_item, null);
        TextView tv_item = (TextView) convertView.findViewById(R.id.tv_pb_detail_pop_kline_item);
        tv_item.setText(items[position]);

        return convertView;
    }
}
