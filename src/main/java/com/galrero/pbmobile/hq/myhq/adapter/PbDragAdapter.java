package com.galrero.pbmobile.hq.myhq.adapter;

import android.content.Context;

import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.List;

/**
 * The user's own "my quotes" tabs; besides what PbOtherAdapter does, PbDragGridView moves a tab
 * to another place with exchange.
 */
public class PbDragAdapter extends PbOtherAdapter
{
    public PbDragAdapter(Context context, List<PbMineHQModel> list, boolean isUserGrid)
    {
        super(context, list, isUserGrid);
    }

    /** Moves the tab at from to position to, shifting those between. */
    public void exchange(int from, int to)
    {
        // Same position or an out-of-range index is a no-op.
        if (from == to || from < 0 || to < 0 || from >= mList.size() || to >= mList.size())
        {
            return;
        }
        // Remove, then insert. Moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
        PbMineHQModel model = mList.remove(from);
        mList.add(to, model);
        notifyDataSetChanged();
    }
}
