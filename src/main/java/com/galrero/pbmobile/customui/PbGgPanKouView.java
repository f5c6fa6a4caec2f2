package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * Quote panel of the stock and index detail screens: prices, volume, amount and, when the
 * stock's share data is known, turnover, P/E and capitalisation.
 */
public class PbGgPanKouView extends PbFieldPanelView
{
    private static Field[] fields(boolean withShareData)
    {
        if (!withShareData)
        {
            return new Field[]{
                    f(2, "今开", 2), f(1, "昨收", 0),
                    f(3, "最高", 3), f(4, "最低", 4),
                    f(6, "成交量", 0), f(7, "成交额", 0),
                    f(25, "振幅", 0), f(14, "量比", 0),
                    f(42, "上涨家数", 0), f(44, "下跌家数", 0)};
        }
        return new Field[]{
                f(2, "今开", 2), f(1, "昨收", 0),
                f(3, "最高", 3), f(4, "最低", 4),
                f(70, "涨停", 70), f(71, "跌停", 71),
                f(6, "成交量", 0), f(7, "成交额", 0),
                f(18, "均价", 18), f(25, "振幅", 0),
                f(75, "外盘", 70), f(62, "内盘", 71),
                f(14, "量比", 0), f(40, "委比", 40),
                base(15, "换手率"), base(16, "市盈率"),
                base(26, "市净率"), base(87, "每股净资产"),
                base(83, "总股本"), base(80, "流通股本"),
                base(85, "总市值"), base(84, "流通市值")};
    }

    /**
     * @param isStock true for a stock (with share data rows), false for an index
     */
    public PbGgPanKouView(Context context, boolean isStock)
    {
        super(context, fields(isStock));
    }

    public void updateData(PbStockRecord stockRecord, PbStockRecord otherRecord, PbStockBaseInfoRecord baseInfo)
    {
        refresh(stockRecord, otherRecord, baseInfo);
    }
}
