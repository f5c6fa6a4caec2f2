/*
 * Binds stock-search results to list rows, with an optional last row that is drawn as a
 * clear-history row. The adapter reads the caller's list directly, so getCount and getItem see the
 * list as it stands at each call. getView gets the row type from getItemViewType, then inflates a
 * new row or reuses one along with its holder. It fills result rows with the name and a code
 * string chosen by instrument kind.
 */
package com.galrero.pbmobile.trade.adapter;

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

public class PbZQTradeSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Type values returned by getItemViewType. VIEW_TYPE_COUNT matches the number of types, so
     * ListView keeps a separate recycle pool for each type, and a reused convertView's tag can be
     * cast to that type's holder.
     */
    private final static int VIEW_TYPE_ITEM = 0;
    private final static int VIEW_TYPE_CLEAR = 1;
    private final static int VIEW_TYPE_COUNT = 2;


    private ArrayList<PbStockSearchDataItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, the entry at the last index of items is drawn as the clear row, and its stock
     * fields are not read.
     */
    private boolean hasClearFooter = false;

    public PbZQTradeSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> items, boolean hasClearFooter) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.hasClearFooter = hasClearFooter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer, only the last position is the clear row: for 5 items, position 4 gives
        // VIEW_TYPE_CLEAR and positions 0 to 3 give VIEW_TYPE_ITEM. Without the footer,
        // BaseAdapter's default returns 0 for every row, which equals VIEW_TYPE_ITEM.
        if (hasClearFooter) {
            if (position + 1 == getCount()) {
                return VIEW_TYPE_CLEAR;
            }
            return VIEW_TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Without the footer, BaseAdapter reports one type, matching the single value
        // getItemViewType yields in that case.
        if (hasClearFooter) {
            return VIEW_TYPE_COUNT;
        }
        return super.getViewTypeCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHoler_QingKong holer_QingKong = null;
        // A new row gets a holder of its own type, stored as the view's tag. A recycled row comes
        // from the same type's pool, so the casts in the else branch match what was stored here.
        if (convertView == null) {
            synchronized (this) {
                switch (type) {
                    case VIEW_TYPE_ITEM:
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
                        holder.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        holder.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        convertView.setTag(holder);
                        break;
                    case VIEW_TYPE_CLEAR:
                        holer_QingKong = new ViewHoler_QingKong();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        holer_QingKong.clearHistoryText = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(holer_QingKong);
                        break;
                }

            }
        } else {
            switch (type) {
                case VIEW_TYPE_ITEM:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case VIEW_TYPE_CLEAR:
                    holer_QingKong = (ViewHoler_QingKong) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case VIEW_TYPE_ITEM: {
                PbStockSearchDataItem item;
                item = items.get(position);
                StringBuilder item_name_builder = new StringBuilder(item.name);

                holder.nameText.setText(item_name_builder.toString());

                StringBuilder desc_builder = new StringBuilder();
                String eCode = item.code;
                boolean isQiQuan = PbDataTools.isStockQiQuan(item.market);
                boolean isZQ = PbDataTools.isStockZQ(item.market, item.groupFlag);
                boolean isBKIndex = PbDataTools.isStockBKIndex(item.market, item.groupFlag);
                boolean isIndex = PbDataTools.isStockIndex(item.market, item.groupFlag);
                // Options, bonds, sector indexes and indexes always show the plain code. Any other
                // instrument shows extcode when it is non-null and non-empty, and otherwise falls
                // back to code. For example, a stock with an empty extcode shows item.code.
                if (isQiQuan || isZQ || isBKIndex || isIndex) {
                    desc_builder.append(item.code);
                } else {
                    if (item.extcode != null && !item.extcode.isEmpty())
                        desc_builder.append(item.extcode);
                    else
                        desc_builder.append(item.code);
                }
                holder.codeText.setText(desc_builder.toString());

                // Both the add icon and the delete icon are hidden on every result row, so these
                // rows show no add or remove control.
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
                break;
            }

            // The clear row keeps its inflated layout as is. clearHistoryText is found and kept in
            // the holder, but no text or listener is set on it here.
            case VIEW_TYPE_CLEAR:
                break;
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Caches a result row's child views, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView nameText;
        ImageView addButton;
        ImageView deleteButton;
        TextView codeText;
    }

    class ViewHoler_QingKong {
        TextView clearHistoryText;
    }

    class AddOrDeleteListener implements View.OnClickListener {
        private int pos;
        private ViewHolder holder;

        public AddOrDeleteListener(int pos, ViewHolder holder) {
            this.pos = pos;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.addButton) {
                //添加到自选
                PbCodeInfo codeInfo = new PbCodeInfo(items.get(pos).market, items.get(pos).code, items.get(pos).groupOffset,
                        items.get(pos).name, items.get(pos).groupFlag);
                ArrayList<PbCodeInfo> codeInfoList = new ArrayList<PbCodeInfo>(1);
                codeInfoList.add(codeInfo);
                int ret = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", codeInfoList);
                if (ret >= 0) {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                } else if (ret == -1) {
                    Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
                } else if (ret == -2) {
                    Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                }
            } else if (v == holder.deleteButton) {
                //删除自选
                PbCodeInfo codeInfo = null;
                int selfstockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                int i = 0;
                for (i = 0; i < selfstockNum; i++) {
                    if (items.get(pos).code.equalsIgnoreCase(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID) && items.get(pos).market == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID)
                        break;
                }
                if (i >= selfstockNum)
                    i = -1;
                codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                int ret = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", codeInfo);
                if (ret >= 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
