/*
 * Spot quote panel: hands a fixed list of fourteen fields to the shared field panel, and on each
 * update passes the main record and the other quote record straight to the panel's refresh.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * Quote panel of the spot detail screen.
 */
public class PbXhPanKouView extends PbFieldPanelView
{
    public PbXhPanKouView(Context context, boolean isPortrait)
    {
        super(context, new Field[]{
                f(5, "最新", 5), f(2, "今开", 2),
                f(32, "涨跌", 5), f(23, "幅度", 5),
                f(3, "最高", 3), f(4, "最低", 4),
                f(18, "均价", 18), f(163, "昨结", 163),
                f(6, "总量", 0), f(8, "现量", 0),
                f(305, "订货量", 0), f(306, "日增", 306),
                f(70, "涨停", 70), f(71, "跌停", 71)});
    }

    public void updateData(PbStockRecord stockRecord, PbStockRecord otherRecord)
    {
        refresh(stockRecord, otherRecord, null);
    }
}
