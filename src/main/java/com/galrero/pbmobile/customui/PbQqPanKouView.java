package com.galrero.pbmobile.customui;

import android.content.Context;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * Quote panel of the option detail screens: prices, open interest, and the option's values
 * (strike, expiry, intrinsic and time value, premium, Greeks) against its underlying.
 */
public class PbQqPanKouView extends PbFieldPanelView
{
    public PbQqPanKouView(Context context, boolean isPortrait)
    {
        super(context, new Field[]{
                f(2, "今开", 2), f(163, "昨结", 163),
                f(3, "最高", 3), f(4, "最低", 4),
                f(6, "总手", 0), f(8, "现手", 0),
                f(305, "持仓", 0), f(306, "日增仓", 306),
                f(307, "行权价", 0), f(308, "到期日", 0),
                f(302, "内在价值", 0), f(303, "时间价值", 0),
                f(304, "溢价率", 0), f(320, "隐含波动率", 0),
                f(314, "Delta", 0), f(315, "Gamma", 0),
                f(316, "Theta", 0), f(318, "Vega", 0),
                f(317, "Rho", 0), f(319, "理论价", 0)});
    }

    /**
     * @param optionRecord the option
     * @param underlyingRecord its underlying
     */
    public void updateData(PbStockRecord optionRecord, PbStockRecord underlyingRecord)
    {
        // The underlying record is passed to refresh as the second record. The third argument is
        // always null.
        refresh(optionRecord, underlyingRecord, null);
    }
}
