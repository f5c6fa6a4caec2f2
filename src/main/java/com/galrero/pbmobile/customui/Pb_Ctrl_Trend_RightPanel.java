/*
 * Builds its whole view tree in code: five sell rows, a one-pixel divider and five buy rows, then
 * a block of tick rows. It keeps direct references to every price, volume and tick cell, so
 * updates only set text and colour. setWuDangNum hides levels beyond the quote's depth, and
 * updateData redraws both blocks. goneFive, visibleFive and goneMingXi toggle the blocks
 * independently.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Panel at the right of the trend chart: the bid and ask levels (sell levels above, buy levels
 * below) and under them the latest ticks (time, price, volume), newest at the bottom.
 */
public class Pb_Ctrl_Trend_RightPanel extends LinearLayout
{
    /**
     * Fixed size of the level arrays; setWuDangNum can only hide rows below this count, never add
     * more.
     */
    private static final int MAX_LEVELS = 5;
    private static final int TICK_ROWS = 9; // the pages ask for 10 ticks, the first of which is skipped
    private static final int TEXT_COLOR = 0xFF333333;
    private static final float TEXT_SIZE_SP = 11;

    private final LinearLayout mFiveLayout;
    private final LinearLayout mTickLayout;
    private final TextView[] mSellPrice = new TextView[MAX_LEVELS];
    private final TextView[] mSellVolume = new TextView[MAX_LEVELS];
    private final TextView[] mBuyPrice = new TextView[MAX_LEVELS];
    private final TextView[] mBuyVolume = new TextView[MAX_LEVELS];
    private final LinearLayout[] mSellRows = new LinearLayout[MAX_LEVELS];
    private final LinearLayout[] mBuyRows = new LinearLayout[MAX_LEVELS];
    /**
     * Indexed [row][column], with columns time, price and volume.
     */
    private final TextView[][] mTickCells = new TextView[TICK_ROWS][3];
    /**
     * Number of visible levels, set only by setWuDangNum; updateLevels ignores it and fills all
     * five.
     */
    private int mLevels = MAX_LEVELS;

    public Pb_Ctrl_Trend_RightPanel(Context context)
    {
        this(context, 0);
    }

    /**
     * @param width the panel's width in pixels (0: as laid out)
     */
    public Pb_Ctrl_Trend_RightPanel(Context context, int width)
    {
        super(context);
        setOrientation(VERTICAL);
        if (width > 0)
        {
            // Only a minimum, so the panel can still grow with its parent.
            setMinimumWidth(width);
        }

        mFiveLayout = new LinearLayout(context);
        mFiveLayout.setOrientation(VERTICAL);
        // Built from level five down to one, so sell 5 sits at the top and sell 1 next to the
        // divider, while the arrays stay indexed by level minus one.
        for (int i = MAX_LEVELS - 1; i >= 0; i--)
        {
            mSellRows[i] = row(context, "卖" + (i + 1));
            // Column 0 holds the label; columns 1 and 2 are the cells that updates write to.
            mSellPrice[i] = (TextView) mSellRows[i].getChildAt(1);
            mSellVolume[i] = (TextView) mSellRows[i].getChildAt(2);
            mFiveLayout.addView(mSellRows[i]);
        }
        TextView divider = new TextView(context);
        divider.setHeight(1);
        divider.setBackgroundColor(Color.LTGRAY);
        // A one-pixel-high TextView with a light grey background serves as the rule between asks
        // and bids.
        mFiveLayout.addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Buy rows go in ascending order, so buy 1 sits just under the divider.
        for (int i = 0; i < MAX_LEVELS; i++)
        {
            mBuyRows[i] = row(context, "买" + (i + 1));
            mBuyPrice[i] = (TextView) mBuyRows[i].getChildAt(1);
            mBuyVolume[i] = (TextView) mBuyRows[i].getChildAt(2);
            mFiveLayout.addView(mBuyRows[i]);
        }
        addView(mFiveLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTickLayout = new LinearLayout(context);
        mTickLayout.setOrientation(VERTICAL);
        for (int i = 0; i < TICK_ROWS; i++)
        {
            // Tick rows reuse the three-column row with an empty label, so column 0 becomes the
            // time cell.
            LinearLayout tick = row(context, "");
            for (int j = 0; j < 3; j++)
            {
                mTickCells[i][j] = (TextView) tick.getChildAt(j);
            }
            mTickLayout.addView(tick);
        }
        addView(mTickLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static LinearLayout row(Context context, String label)
    {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        // Label on the left, numbers right-aligned so they line up by their last digit.
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.RIGHT};
        for (int j = 0; j < 3; j++)
        {
            TextView cell = new TextView(context);
            cell.setSingleLine(true);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            cell.setTextColor(TEXT_COLOR);
            cell.setGravity(gravities[j]);
            cell.setText(j == 0 ? label : "");
            // Width 0 with weight 1 splits the row into three equal columns whatever the text
            // length.
            row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** Hides the tick list. */
    public void goneMingXi()
    {
        mTickLayout.setVisibility(GONE);
    }

    /** Hides the bid and ask levels. */
    public void goneFive()
    {
        mFiveLayout.setVisibility(GONE);
    }

    public void visibleFive()
    {
        mFiveLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows as many levels as the contract's quote carries (at most five).
     */
    public void setWuDangNum(PbStockRecord stockRecord)
    {
        // Stays at five when the record, its quote or its buy prices are missing.
        int levels = MAX_LEVELS;
        if (stockRecord != null && stockRecord.HQRecord != null && stockRecord.HQRecord.buyPrice != null)
        {
            // Clamped to 1..5 by the buy array's length: 10 buy prices show 5 rows, and an empty
            // array still shows 1.
            levels = Math.max(1, Math.min(MAX_LEVELS, stockRecord.HQRecord.buyPrice.length));
        }
        mLevels = levels;
        for (int i = 0; i < MAX_LEVELS; i++)
        {
            // Sell and buy rows of the same level are shown or hidden together.
            int visibility = i < mLevels ? VISIBLE : GONE;
            mSellRows[i].setVisibility(visibility);
            mBuyRows[i].setVisibility(visibility);
        }
    }

    /**
     * Redraws the levels from the quote and the ticks from dealRecords; mode is the caller's
     * view mode, and both parts are refreshed in every mode.
     */
    public void updateData(PbStockRecord stockRecord, ArrayList<PbDealRecord> dealRecords, int mode)
    {
        updateLevels(stockRecord);
        updateTicks(stockRecord, dealRecords);
    }

    private void updateLevels(PbStockRecord record)
    {
        for (int i = 0; i < MAX_LEVELS; i++)
        {
            // All five levels are written even when rows are hidden, so a later setWuDangNum that
            // shows more rows finds them already filled.
            setLevel(record, i, true);
            setLevel(record, i, false);
        }
    }

    private void setLevel(PbStockRecord record, int i, boolean sell)
    {
        TextView priceView = sell ? mSellPrice[i] : mBuyPrice[i];
        TextView volumeView = sell ? mSellVolume[i] : mBuyVolume[i];
        // With no quote both cells show "--" instead of keeping stale values.
        if (record == null || record.HQRecord == null)
        {
            priceView.setText("--");
            volumeView.setText("--");
            return;
        }
        int[] prices = sell ? record.HQRecord.sellPrice : record.HQRecord.buyPrice;
        long[] volumes = sell ? record.HQRecord.sellVolume : record.HQRecord.buyVolume;
        // A level beyond the arrays also shows "--"; for example, level index 3 when only three
        // prices arrive.
        if (prices == null || volumes == null || i >= prices.length || i >= volumes.length)
        {
            priceView.setText("--");
            volumeView.setText("--");
            return;
        }
        priceView.setText(PbViewTools.getStringByPrice(prices[i], 0, record.PriceDecimal, record.PriceRate));
        // Coloured against nLastClear as the base, using PbViewTools' colour rule.
        priceView.setTextColor(PbViewTools.getColor(prices[i], record.HQRecord.nLastClear));
        // A VolUnit of zero or less counts as 1, which avoids a division by zero; integer division
        // truncates, so 2550 with VolUnit 100 shows as 25.
        int unit = record.VolUnit > 0 ? record.VolUnit : 1;
        volumeView.setText(PbViewTools.getStringByVolume(volumes[i] / unit, record.MarketID, 1, 6, false, false));
    }

    private void updateTicks(PbStockRecord record, ArrayList<PbDealRecord> deals)
    {
        // A null list counts as empty and leaves every tick row blank.
        int count = deals == null ? 0 : deals.size();
        // the first tick of a batch carries the day's running total (PbHQDataManager.parseHQDetailData):
        // skipped, as the 明细 list skips it
        int first = Math.max(1, count - TICK_ROWS);
        // Shows the last nine ticks but never index 0. With 10 deals first is 1 and the rows show
        // 1 to 9. With 20 deals first is 11 and they show 11 to 19. With 5 deals the rows show 1
        // to 4 and the rest stay blank.
        for (int row = 0; row < TICK_ROWS; row++)
        {
            int index = first + row;
            TextView[] cells = mTickCells[row];
            // Without a record there is no price format, so ticks are blanked even when deals
            // exist.
            if (record == null || index >= count)
            {
                cells[0].setText("");
                cells[1].setText("");
                cells[2].setText("");
                continue;
            }
            PbDealRecord deal = deals.get(index);
            cells[0].setText(PbSTD.getTimeSringhhmm(deal.time / 100));
            cells[1].setText(PbViewTools.getStringByPrice(deal.now, 0, record.PriceDecimal, record.PriceRate));
            // With no quote the colour base falls back to 0.
            int base = record.HQRecord != null ? record.HQRecord.nLastClear : 0;
            cells[1].setTextColor(PbViewTools.getColor(deal.now, base));
            int unit = record.VolUnit > 0 ? record.VolUnit : 1;
            // Same VolUnit guard as the levels; the volume is widened to long before dividing.
            cells[2].setText(PbViewTools.getStringByVolume((long) deal.volume / unit, record.MarketID, 1, 6, false, false));
        }
    }
}
