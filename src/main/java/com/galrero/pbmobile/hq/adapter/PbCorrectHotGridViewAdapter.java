/*
 * Binds a list of PbGridView items to grid cells, with each item's up text shown above its down
 * text. The index stored by setSeclection decides which cell is marked selected and drawn in the
 * highlight color. Every other cell uses the neutral color.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGridView;

import java.util.List;

/**
 * Period cells of the futures option filter: each shows its title and the span under it; the
 * selected cell is highlighted.
 */
public class PbCorrectHotGridViewAdapter extends BaseAdapter
{
    private final List<PbGridView> mItems;
    private final Context mContext;
    /**
     * A value of -1 matches no position, so every cell starts unselected in the neutral color.
     */
    private int mSelected = -1;

    public PbCorrectHotGridViewAdapter(List<PbGridView> items, Context context)
    {
        mItems = items;
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /** Only stores the index; notifyDataSetChanged shows it. */
    public void setSeclection(int position)
    {
        mSelected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_correct_hot_grid_item, parent, false);
        }
        TextView upView = (TextView) convertView.findViewById(R.id.tv_grid_up);
        TextView downView = (TextView) convertView.findViewById(R.id.tv_grid_down);
        PbGridView item = mItems.get(position);
        upView.setText(item.getUptext());
        downView.setText(item.getDowntext());
        // setSelected lets state-based backgrounds react. The color is set in both cases so a
        // recycled cell drops an old highlight.
        boolean selected = position == mSelected;
        convertView.setSelected(selected);
        int color = mContext.getResources().getColor(selected ? R.color.pb_color1 : R.color.pb_color18);
        upView.setTextColor(color);
        downView.setTextColor(color);
        return convertView;
    }
}
