package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * 行情服务器地址列表，当前连接的服务器高亮
 */
public class PbSystemHQAddressListViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> names;
    private final ArrayList<String> addresses;
    private int currentIndex = -1;

    public PbSystemHQAddressListViewAdapter(Context context, ArrayList<String> addresses) {
        this.context = context;
        this.names = null;
        this.addresses = addresses == null ? new ArrayList<String>() : addresses;
    }

    /**
     * @param index 当前使用的地址位置，-1 表示没有
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView name;
        TextView address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.name = new TextView(context);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.address = new TextView(context);
            holder.address.setGravity(Gravity.END);
            row.addView(holder.address, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (names != null && position < names.size()) {
            holder.name.setText(names.get(position));
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }
        holder.address.setText(addresses.get(position));
        int color = context.getResources().getColor(position == currentIndex
                ? R.color.pb_address_current : R.color.pb_address_normal);
        holder.name.setTextColor(color);
        holder.address.setTextColor(color);
        return convertView;
    }
}
