/*
 * Fills each row of a sector list from a list of name-table items, looking up the sector's latest
 * quote in the PbHQDataManager singleton each time a row is bound. getView inflates a row once and
 * keeps its views in a ViewHolder tag. It then sets the name, the optional code, the change rate
 * and the leading-stock line from that quote. When no quote is found, the value lines show "--".
 * The leading stock's name comes from the name table of the market taken from the stock's code.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Rows of the sector list: each sector's name (and code when asked), its change rate, and its
 * leading stock with that stock's change rate, from the sector's latest quote in
 * PbHQDataManager.
 */
public class PbBkHQListAdapter extends BaseAdapter
{
    private final Application mApp;
    private final Context mContext;
    private final PbGuPiaoFragment mFragment;
    private final ArrayList<PbNameTableItem> mItems;
    private final boolean mShowCode;
    private final int mNameTextSize;
    private final int mSubTextSize;
    private final Activity mActivity;

    /**
     * @param showCode whether the sector code is shown under its name
     * @param nameTextSize text size of the name and change rate, in sp
     * @param subTextSize text size of the code and leading stock line, in sp
     */
    public PbBkHQListAdapter(Application app, Context context, PbGuPiaoFragment fragment,
                             ArrayList<PbNameTableItem> items, boolean showCode, int nameTextSize,
                             int subTextSize, Activity activity)
    {
        mApp = app;
        mContext = context;
        mFragment = fragment;
        mItems = items;
        mShowCode = showCode;
        mNameTextSize = nameTextSize;
        mSubTextSize = subTextSize;
        mActivity = activity;
    }

    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Negative or out-of-range positions and a null list return null instead of throwing.
        return (mItems != null && position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Holds the row's five views so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder
    {
        PbAutoScaleTextView nameView;
        TextView codeView;
        TextView zdfView;
        TextView leadNameView;
        TextView leadZdfView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_bk_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_bk_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_bk_code);
            holder.zdfView = (TextView) convertView.findViewById(R.id.tv_bk_zdf);
            holder.leadNameView = (TextView) convertView.findViewById(R.id.tv_bk_lead_name);
            holder.leadZdfView = (TextView) convertView.findViewById(R.id.tv_bk_lead_zdf);
            // Text sizes are set only when a row is inflated, and recycled rows keep them; the
            // sizes are final, so other sizes need a new adapter.
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mNameTextSize);
            holder.zdfView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mNameTextSize);
            holder.codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSubTextSize);
            holder.leadNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSubTextSize);
            holder.leadZdfView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSubTextSize);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final PbNameTableItem item = mItems.get(position);
        // A null name shows as empty text, and a present one is trimmed of surrounding spaces.
        holder.nameView.setText(item.ContractName == null ? "" : item.ContractName.trim());
        holder.codeView.setText(item.ContractID);
        holder.codeView.setVisibility(mShowCode ? View.VISIBLE : View.GONE);

        PbStockRecord record = new PbStockRecord();
        // Every bind fills a fresh record, so the row shows whatever quote the manager holds at
        // that moment; when this returns false the rate falls back to "--".
        boolean hasQuote = PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, false);
        if (hasQuote)
        {
            // Field 24 gives the displayed text and field 5 picks its color, both through
            // PbViewTools.
            holder.zdfView.setText(PbViewTools.getStringByFieldID(record, 24));
            holder.zdfView.setTextColor(PbViewTools.getColorByFieldID(record, 5));
        }
        else
        {
            holder.zdfView.setText("--");
            // The neutral color is set explicitly so a recycled row does not keep the previous
            // quote's color.
            holder.zdfView.setTextColor(mContext.getResources().getColor(R.color.pb_color18));
        }

        if (hasQuote && record.IndexRecord != null && record.IndexRecord.LeadStock != null
                && !record.IndexRecord.LeadStock.isEmpty())
        {
            float rate = record.IndexRecord.LeadStockUpRate;
            // LeadStock is "code.market", as PbGaiLanPager reads it; the name comes from the name table
            String[] lead = record.IndexRecord.LeadStock.split("\\.");
            // Example: "600000.SHSE" splits into ["600000", "SHSE"], so market 1000 is used and
            // "600000" is looked up; a code with no dot, or with any other suffix, uses market
            // 1001.
            short leadMarket = lead.length > 1 && lead[1].contains("SHSE") ? (short) 1000 : (short) 1001;
            PbNameTableItem leadItem = new PbNameTableItem();
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(leadMarket);
            // Without a name table for that market the lookup is skipped and leadItem stays as
            // newly built.
            if (nameTable != null) {
                nameTable.getItemData(leadItem, leadMarket, lead[0]);
            }
            // When the name table gives no name, the bare code before the dot is shown instead.
            holder.leadNameView.setText(leadItem.ContractName.isEmpty() ? lead[0] : leadItem.ContractName);
            // The rate always carries a sign and two decimals: 1.5 becomes "+1.50%" and -0.25
            // becomes "-0.25%".
            holder.leadZdfView.setText(String.format("%+.2f%%", rate));
            // PbViewTools.getColor chooses the color from the rate value.
            holder.leadZdfView.setTextColor(PbViewTools.getColor(rate));
        }
        else
        {
            // Both sub-lines are reset so a recycled row never shows another sector's leading
            // stock.
            holder.leadNameView.setText("--");
            holder.leadZdfView.setText("--");
        }
        return convertView;
    }
}
