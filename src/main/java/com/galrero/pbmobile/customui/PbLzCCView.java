/*
 * Rebuilds one row per ranked entry on every updateData call. The name, price decimals and price
 * rate come from the name table when the entry is found there. The price is formatted against a
 * base price, which is the last close, or the last clear when the close is zero. The change rate
 * comes from the difference between price and base, divided by the base. Price and rate are
 * coloured by comparing the price with the base. A null or empty ranking shows one placeholder
 * row.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Index detail panel of the leading gainers: one row per ranked stock with its name, price and
 * change rate, coloured up or down against the previous close.
 */
public class PbLzCCView extends LinearLayout
{
    private static final int TEXT_COLOR = 0xFF333333;

    public PbLzCCView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public void updateData(ArrayList<PbTopRankData> rankData)
    {
        // All rows are removed and recreated each time; no row views are reused.
        removeAllViews();
        if (rankData == null || rankData.isEmpty())
        {
            // The placeholder row uses the neutral text colour in all three cells.
            addRow("--", "--", "--", TEXT_COLOR);
            return;
        }
        for (PbTopRankData item : rankData)
        {
            if (item == null)
            {
                // Null entries are skipped. A list that holds only nulls therefore shows no rows
                // at all, not the placeholder.
                continue;
            }
            PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(item.market, item.code);
            String name = item.name;
            // These defaults apply when the code is missing from the name table.
            int decimal = 2;
            int rate = 1;
            if (nameItem != null)
            {
                // The name is chosen in this order: the ranking's own name, then the name table's
                // contract name, then the code.
                if (name == null || name.isEmpty())
                {
                    name = nameItem.ContractName;
                }
                decimal = nameItem.PriceDecimal;
                rate = nameItem.PriceRate;
            }
            if (name == null || name.isEmpty())
            {
                name = item.code;
            }
            // The last close is the base price. Only when it is zero is the last clear used
            // instead.
            int base = item.nLastClose != 0 ? item.nLastClose : item.nLastClear;
            String price = PbViewTools.getStringByPrice(item.nLastPrice, base, decimal, rate);
            // A zero price or a zero base shows "----" instead of a rate, so the base is never
            // used as a divisor when it is zero.
            String rateText = (item.nLastPrice == 0 || base == 0)
                    ? "----" : PbViewTools.getZDF(item.nLastPrice - base, base, base, true, true);
            addRow(name, price, rateText, PbViewTools.getColor(item.nLastPrice, base));
        }
    }

    private void addRow(String name, String price, String rate, int color)
    {
        Context context = getContext();
        // 8 dp is converted to pixels. At density 3 this gives 24 px of side padding and 12 px at
        // the top and bottom.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        // Zero width with weight 1 on all three cells splits the row into three equal columns.
        row.addView(cell(context, name, TEXT_COLOR, Gravity.LEFT), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(cell(context, price, color, Gravity.RIGHT), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(cell(context, rate, color, Gravity.RIGHT), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView cell(Context context, String text, int color, int gravity)
    {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(gravity);
        return view;
    }
}
