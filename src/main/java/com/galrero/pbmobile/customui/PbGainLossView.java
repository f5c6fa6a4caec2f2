package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbGainLossListViewAdapter;
import com.galrero.uimanager.data.PbProfitRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Gain and loss analysis of an option held to expiry: a summary line (chance of profit and
 * expected return) and a table of returns at underlying prices around the current one, from
 * PbViewTools.getProfitRecordList at the option's historical volatility.
 */
public class PbGainLossView extends LinearLayout
{
    /** Scale of the historical volatility: the model runs at the volatility as it is. */
    private static final float HV_SCALE = 1.0f;

    private final TextView mSummaryView;
    private final PbFullHeightListView mListView;
    private final ArrayList<PbProfitRecord> mRecords = new ArrayList<PbProfitRecord>();
    private final PbGainLossListViewAdapter mAdapter;

    /**
     * @param rootView the detail page that holds this view
     * @param option the option
     * @param underlying its underlying
     */
    public PbGainLossView(View rootView, Context context, PbStockRecord option, PbStockRecord underlying)
    {
        super(context);
        setOrientation(VERTICAL);
        // 8 dp in px, truncated toward zero.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        mSummaryView = new TextView(context);
        mSummaryView.setPadding(pad, pad, pad, pad);
        addView(mSummaryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setPadding(pad, 0, pad, 0);
        String[] titles = {"标的价格", "收益率", "收益", "概率"};
        for (String title : titles)
        {
            TextView view = new TextView(context);
            view.setText(title);
            header.addView(view, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new PbFullHeightListView(context);
        mAdapter = new PbGainLossListViewAdapter(context, mRecords);
        mListView.setAdapter(mAdapter);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        updateData(option, underlying);
    }

    public void updateData(PbStockRecord option, PbStockRecord underlying)
    {
        PbProfitRecord summary = new PbProfitRecord();
        // Called before the null check below, so it also runs with a null option or underlying.
        // Its list is used only when both are present and option.OptionRecord is set.
        ArrayList<PbProfitRecord> list = PbViewTools.getProfitRecordList(HV_SCALE, option, underlying, summary);
        // The adapter holds mRecords itself, so the list is refilled in place and the adapter
        // notified.
        mRecords.clear();
        if (option != null && underlying != null && option.OptionRecord != null)
        {
            mRecords.addAll(list);
            // rate and syl are fractions shown as percents: 0.5321 prints 53.21%. String.format
            // uses the default locale.
            mSummaryView.setText(String.format("盈利概率 %.2f%%    预期收益 %.2f    预期收益率 %.2f%%",
                    summary.rate * 100, summary.sy, summary.syl * 100));
        }
        else
        {
            mSummaryView.setText("--");
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Height of the table of returns, 0 before it is laid out or while it is empty. */
    public int getBottomLvHeight()
    {
        // The height reads 0 until layout has run.
        return mRecords.isEmpty() ? 0 : mListView.getHeight();
    }
}
