package com.galrero.pbmobile.customui;

import android.content.Context;

/**
 * Index detail panel of the leading losers; the rows are laid out as in PbLzCCView, from the
 * ranking the caller requested in falling order.
 */
public class PbLdCCView extends PbLzCCView
{
    public PbLdCCView(Context context)
    {
        super(context);
    }
}
