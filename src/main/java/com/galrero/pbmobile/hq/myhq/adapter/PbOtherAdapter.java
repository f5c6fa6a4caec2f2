package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * Grid of markets in the "my quotes" setting page. A cell shows the market's short name; an
 * entry with an empty name is a placeholder that shows the "none" text. While an item flies
 * into the grid, the cell just added stays hidden (setVisible(false)) until it lands; an item
 * flying out is marked with setRemove and dropped with remove().
 */
public class PbOtherAdapter extends BaseAdapter
{
    /**
     * The list is shared with the caller; addItem and remove() change it in place.
     */
    protected final Context mContext;
    protected final List<PbMineHQModel> mList;
    /** True for the user's own tabs, false for the markets that can be added. */
    protected final boolean mIsUserGrid;
    /**
     * Applies to whichever cell is last when it is drawn, so an add or a remove moves it to
     * another item.
     */
    private boolean mLastVisible = true;
    /**
     * -1 means no cell is marked.
     */
    private int mRemovePosition = -1;

    public PbOtherAdapter(Context context, List<PbMineHQModel> list, boolean isUserGrid)
    {
        mContext = context;
        mList = list;
        mIsUserGrid = isUserGrid;
    }

    @Override
    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public PbMineHQModel getItem(int position)
    {
        if (mList == null || position < 0 || position >= mList.size())
        {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /** Appends a market; the grid shows it once setVisible(true) is called. */
    public void addItem(PbMineHQModel model)
    {
        if (model == null)
        {
            return;
        }
        // A placeholder is replaced by the first real entry.
        if (mList.size() == 1 && isPlaceholder(mList.get(0)))
        {
            mList.clear();
        }
        mList.add(model);
        notifyDataSetChanged();
    }

    /** Shows (true) or hides (false) the last cell. */
    public void setVisible(boolean visible)
    {
        // Does not refresh the grid. The change shows on the next getView, so call
        // notifyDataSetChanged when it must show at once.
        mLastVisible = visible;
    }

    /** Marks the cell at position to be dropped by remove(); it is hidden until then. */
    public void setRemove(int position)
    {
        mRemovePosition = position;
        notifyDataSetChanged();
    }

    public void remove()
    {
        // A mark that is out of range is ignored, but it is still cleared below.
        if (mRemovePosition >= 0 && mRemovePosition < mList.size())
        {
            mList.remove(mRemovePosition);
        }
        mRemovePosition = -1;
        notifyDataSetChanged();
    }

    private static boolean isPlaceholder(PbMineHQModel model)
    {
        // Also true for null, which covers a position that getItem rejects.
        return model == null || model.shortName == null || model.shortName.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_myhq_setting_grid_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text_item);
        TextView textNull = (TextView) convertView.findViewById(R.id.text_item_null);
        PbMineHQModel model = getItem(position);
        if (isPlaceholder(model))
        {
            text.setVisibility(View.GONE);
            textNull.setVisibility(View.VISIBLE);
        }
        else
        {
            text.setText(model.shortName);
            text.setVisibility(View.VISIBLE);
            textNull.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the cell's slot, so the other cells don't shift while
        // an item is in flight.
        boolean hidden = position == mRemovePosition || (!mLastVisible && position == getCount() - 1);
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
