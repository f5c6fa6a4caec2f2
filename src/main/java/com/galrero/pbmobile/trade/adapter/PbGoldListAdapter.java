/*
 * Single-choice contract list. Each row shows a contract name, and only the row at
 * selectedPosition shows the check icon.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * 合约单选列表
 */
public class PbGoldListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PbCodeInfo> list;
    /**
     * Defaults to 0, so the first row is checked until setSelection is called. A value of -1, or
     * any value out of range, checks nothing.
     */
    private int selectedPosition; // 选中的位置

    public PbGoldListAdapter(Context context, ArrayList<PbCodeInfo> list) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Does not refresh the list; rows change on the next rebind or notify.
     */
    public void setSelection(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // Expects a non-null list. The list is held by reference, not copied.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Row creation is serialized on the adapter. The holder is cached in the view's tag
            // for reuse.
            synchronized (this) {
                mHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_qq_sj_list_item, null);
                mHolder.contractNameText = (TextView) convertView.findViewById(R.id.zq_sj);
                mHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.sj_list_view);
                convertView.setTag(mHolder);
            }
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        PbCodeInfo stockItem = list.get(position);
        if (selectedPosition == position) {
            mHolder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row layouts match whether they
            // are checked or not.
            mHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        mHolder.contractNameText.setText(stockItem.ContractName);
        return convertView;
    }

    class ViewHolder {
        TextView contractNameText;
        ImageView checkedIcon;
    }
}
