/*
 * Binds "my quotes" market entries to title-bar tabs, labelling each with its short name or,
 * failing that, its market name. The index from setSeclection marks one tab, which gets the
 * highlight color and an underline sized to its text, unless that entry is the footer. getItem
 * returns null outside the list, and getView then shows an empty title.
 */
package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * Tabs of the "my quotes" title bar: one per chosen market, by its short name; the selected tab
 * is highlighted and underlined. The footer entry (the "edit" tab) shows its name too.
 */
public class PbMineHQMenuListAdapter extends BaseAdapter
{
    private final Context mContext;
    private final List<PbMineHQModel> mItems;
    /**
     * Starts at 0, so the first tab is highlighted before any selection is made.
     */
    private int mSelectedIndex = 0;

    public PbMineHQMenuListAdapter(Context context, List<PbMineHQModel> items)
    {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public PbMineHQModel getItem(int position)
    {
        if (mItems == null || position < 0 || position >= mItems.size())
        {
            return null;
        }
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
        mSelectedIndex = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_hq_t_view_hlv_item, null);
        }
        PbAutoScaleTextView titleView = (PbAutoScaleTextView) convertView.findViewById(R.id.hlv_tv);
        PbMineHQModel model = getItem(position);
        // A null or empty short name falls back to the market name; a missing entry or a null
        // market name gives "".
        String title = model == null ? "" : (model.shortName != null && !model.shortName.isEmpty() ? model.shortName : model.marketName);
        titleView.setText(title == null ? "" : title);

        if (position == mSelectedIndex && model != null && !model.footer)
        {
            Paint paint = new Paint();
            paint.setTextSize(titleView.getTextSize());
            // The text is measured with a Paint at the view's own size, so the underline is
            // exactly as wide as the label.
            int textWidth = (int) paint.measureText(titleView.getText().toString());
            Drawable underline = mContext.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
            // The bounds must be set here because setCompoundDrawables draws with the bounds
            // already on the drawable.
            underline.setBounds(0, 0, textWidth, underline.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, null, underline);
            titleView.setTextColor(mContext.getResources().getColor(R.color.pb_color1));
        }
        else
        {
            // Clearing the underline and resetting the color matters because a recycled tab may
            // still carry an earlier highlight.
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
        }
        return convertView;
    }
}
