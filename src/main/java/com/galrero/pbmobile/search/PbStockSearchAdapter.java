/*
 * Feeds a stock-search list with one row per candidate item, showing its name with a market-type
 * suffix, a display code, and add/delete buttons that reflect whether the item is already in the
 * self-stock list held by PbSelfStockManager. When the adapter is built with the footer flag, the
 * last position of the same list is drawn as a clear-history row instead of an item, so the
 * caller's list must hold an entry for it. Button taps go through AddOrDeleteListener, which asks
 * the manager to add or delete the item and then flips the two buttons of the row it was bound to.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbStockSearchAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Held by reference, as passed to the constructor; getCount counts the footer entry too when
     * showClearFooter is set.
     */
    private ArrayList<PbStockSearchDataItem> searchCandidates;
    private Context context;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CLEAR = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Fixed at construction; it decides both the number of view types and whether the last
     * position renders as the clear row.
     */
    private boolean showClearFooter = false;

    public PbStockSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> searchCandidates, boolean show) {
        this.searchCandidates = searchCandidates;
        inflater = LayoutInflater.from(context);
        this.context = context;
        showClearFooter = show;
    }

    @Override
    public int getCount() {
        return searchCandidates.size();
    }

    @Override
    public Object getItem(int i) {
        return searchCandidates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on and 5 entries, position 4 returns TYPE_CLEAR and positions 0 to 3
        // return TYPE_ITEM; with it off, the base adapter's type is used, matching the single type
        // getViewTypeCount then reports.
        int type = TYPE_ITEM;
        if (showClearFooter) {
            // The last row is the "clear history" entry
            if (position + 1 == getCount()) {
                return TYPE_CLEAR;
            }
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles views per type, so reporting two types keeps a clear-row view from
        // being handed back as convertView for an item row.
        return showClearFooter ? VIEW_TYPE_COUNT : super.getViewTypeCount();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        int type = getItemViewType(i);

        switch (type) {

            case TYPE_ITEM:
                ViewHolder viewHolder = null;
                // New row views are inflated with a ViewHolder stored in their tag; recycled ones
                // reuse that tag, and the cast holds because recycling stays within one view type.
                if (convertView == null) {
                    synchronized (PbStockSearchAdapter.this) {
                        viewHolder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        viewHolder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
                        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        viewHolder.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        convertView.setTag(viewHolder);
                    }
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                PbStockSearchDataItem dataItem = searchCandidates.get(i);
                StringBuilder shortcutsCode = new StringBuilder(dataItem.name);

                // Options are tested first and get only their own suffix; the other checks run in
                // order and the first match wins, so an item matching none gets no suffix at all.
                if (PbDataTools.isStockQiQuan(dataItem.market)) {
                    shortcutsCode.append("（期权）");
                } else {
                    if (PbDataTools.isStockZQ(dataItem.market, dataItem.groupFlag)) {
                        shortcutsCode.append("（个股）");
                    } else if (PbDataTools.isStockBKIndex(dataItem.market, dataItem.groupFlag)) {
                        shortcutsCode.append("（板块）");
                    } else if (PbDataTools.isStockIndex(dataItem.market, dataItem.groupFlag)) {
                        shortcutsCode.append("（指数）");
                    } else if (PbDataTools.isStockQH(dataItem.market, dataItem.groupFlag)) {
                        shortcutsCode.append("（期货）");
                    } else if (PbDataTools.isStockXH(dataItem.market, dataItem.groupFlag)) {
                        shortcutsCode.append("（现货）");
                    }
                }

                viewHolder.nameText.setText(shortcutsCode.toString());
                String code = dataItem.code;
                String extCode = dataItem.extcode;
                String riShuoCode = "";
                boolean isQiQuan = PbDataTools.isStockQiQuan(dataItem.market);
                boolean isZQ = PbDataTools.isStockZQ(dataItem.market, dataItem.groupFlag);
                boolean isBkIndex = PbDataTools.isStockBKIndex(dataItem.market, dataItem.groupFlag);
                boolean isIndex = PbDataTools.isStockIndex(dataItem.market, dataItem.groupFlag);
                // Options, stocks, sector indexes and indexes always show code; every other item
                // shows extcode when it is non-null and non-empty, and falls back to code
                // otherwise.
                if (isQiQuan || isZQ || isBkIndex || isIndex) {
                    riShuoCode = code;
                } else {
                    if (extCode != null && !extCode.isEmpty()) {
                        riShuoCode = extCode;
                    } else {
                        riShuoCode = code;
                    }
                }

                viewHolder.codeText.setText(riShuoCode);

                boolean isExist = false;
                // The add/delete state is read from the manager on every bind, so a recycled view
                // does not keep the button state of the item it showed before.
                isExist = PbSelfStockManager.getInstance().isStockExist(dataItem.code, dataItem.market);

                if (!isExist) {
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.addButton.setVisibility(View.INVISIBLE);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }

                // Fresh listeners are bound on every bind with the current position and holder,
                // replacing the ones left from the row's earlier item.
                viewHolder.addButton.setOnClickListener(new AddOrDeleteListener(i, viewHolder));
                viewHolder.deleteButton.setOnClickListener(new AddOrDeleteListener(i, viewHolder));
                break;
            // The clear row only has its view inflated and tagged here; its label text and click
            // handling are not set by this adapter.
            case TYPE_CLEAR:
                ViewHoler_QingKong clearViewHolder = null;
                if (null == convertView) {
                    synchronized (PbStockSearchAdapter.this) {
                        clearViewHolder = new ViewHoler_QingKong();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        clearViewHolder.clearLabel = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(clearViewHolder);
                    }
                } else {
                    clearViewHolder = (ViewHoler_QingKong) convertView.getTag();
                }

                break;
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    class ViewHolder {
        ImageView addButton;
        ImageView deleteButton;

        TextView nameText;

        TextView codeText;
    }

    class ViewHoler_QingKong {
        TextView clearLabel;
    }

    class AddOrDeleteListener implements View.OnClickListener {

        private int position;
        private ViewHolder holder;

        public AddOrDeleteListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int result = 1;
            if (view == holder.addButton) {

                PbCodeInfo codeinfo = new PbCodeInfo(
                        searchCandidates.get(position).market,
                        searchCandidates.get(position).code,
                        searchCandidates.get(position).groupOffset,
                        searchCandidates.get(position).name,
                        searchCandidates.get(position).groupFlag);
                ArrayList<PbCodeInfo> info = new ArrayList<PbCodeInfo>(1);
                info.add(codeinfo);

                // A non-negative result means added, -1 means already present and -2 means over
                // the limit; any other negative value shows no toast and leaves the buttons as
                // they were.
                result = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", info);
                if (result >= 0) {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                } else if (result == -1) {
                    Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
                } else if (result == -2) {
                    Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }

            } else if (view == holder.deleteButton) {
                int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                int mSelectedPosition = -1;
                // Finds the item's index in the self-stock list by matching its code ignoring case
                // and its market exactly; the loop variable shadows the field, which is why the
                // candidate is read through this.position.
                for (int position = 0; position < selfStockNum; position++) {

                    PbCodeInfo item = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
                    if (item != null &&
                            searchCandidates.get(this.position).code.equalsIgnoreCase(item.ContractID)
                            && searchCandidates.get(this.position).market == item.MarketID) {
                        mSelectedPosition = position;
                        break;
                    }
                }
                // The matched index is turned back into the manager's own PbCodeInfo, which is
                // what delSelfStock receives.
                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(mSelectedPosition);

                result = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", codeInfo);
                // Only a non-negative result swaps the buttons back and shows a toast; any other
                // result leaves the row unchanged with no message.
                if (result >= 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
