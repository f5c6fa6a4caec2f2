/*
 * Shows stock search matches as name and code rows and filters them through PbSearchManager.
 * getFilter creates one ArrayFilter over allItems. Its performFiltering builds matches into a
 * buffer and returns a copy. publishResults then refills resultItems in place and sends message
 * 100003 to the handler when exactly one match remains. Because the refill writes into the list
 * the adapter currently holds, the caller's resultList, or the list later given to
 * resetResultList, is the one that changes.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;

import java.util.ArrayList;

public class PbFastSearchAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<PbStockSearchDataItem> resultItems;
    private ArrayList<PbStockSearchDataItem> allItems;
    private ArrayFilter filter;
    private Handler handler;

    private LayoutInflater inflater;

    public PbFastSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> resultList, ArrayList<PbStockSearchDataItem> allItemsList, Handler handler) {
        super();
        this.resultItems = resultList;
        this.allItems = allItemsList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Only swaps the reference. Later filter results are written into this new list, since the
     * filter reads the adapter's field.
     */
    public void resetResultList(ArrayList<PbStockSearchDataItem> newResultList) {
        this.resultItems = newResultList;
    }

    @Override
    public int getCount() {
        return resultItems.size();
    }

    @Override
    public Object getItem(int position) {
        return resultItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        PbStockSearchDataItem stockItem = null;
        if (convertView == null) {
            // Row creation is serialized on the adapter. A row holds just two text views, cached
            // in its tag.
            synchronized (this) {
                mHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_fast_search_listview_item, null);
                mHolder.nameText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_name);
                mHolder.codeText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_code);

                convertView.setTag(mHolder);
            }
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // A position past the current list leaves the recycled view's old text in place instead of
        // throwing.
        if (position < resultItems.size()) {
            stockItem = resultItems.get(position);

            mHolder.nameText.setText(stockItem.name);
            String code = stockItem.code;
            // Options, securities, sector indexes and indexes show their plain code. Only other
            // markets switch to extcode, and only when it is non-empty; otherwise they fall back
            // to code.
            if (PbDataTools.isStockQiQuan(stockItem.market)) {
                code = stockItem.code;
            } else if ((PbDataTools.isStockZQ(stockItem.market, stockItem.groupFlag))
                    || (PbDataTools.isStockBKIndex(stockItem.market, stockItem.groupFlag))
                    || (PbDataTools.isStockIndex(stockItem.market,stockItem.groupFlag))) {
                code = stockItem.code;
            } else {
                if (stockItem.extcode != null) {
                    if (!stockItem.extcode.isEmpty()) {
                        code = stockItem.extcode;
                    }
                }
            }
            mHolder.codeText.setText(code);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Built once. Its source list stays the allItems reference held at that first call.
        if (filter == null) {
            filter = new ArrayFilter(resultItems, allItems);
        }
        return filter;
    }

    class ViewHolder {
        TextView nameText;
        TextView codeText;
    }

    private class ArrayFilter extends Filter {
        private ArrayList<PbStockSearchDataItem> sourceItems;
        private ArrayList<PbStockSearchDataItem> matchedItems = new ArrayList<>();

        public ArrayFilter(ArrayList<PbStockSearchDataItem> resultList, ArrayList<PbStockSearchDataItem> allItems) {
            super();
            this.sourceItems = allItems;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null query publishes null values, so publishResults keeps the list as it is and
            // only notifies observers.
            if (constraint == null) {
                results.values = null;
                results.count = 0;
                return results;
            }
            String prefix = constraint.toString();
            filterItems(prefix);
            // Copies the shared buffer so the published list is not the one the next filtering run
            // clears.
            synchronized (this) {
                ArrayList<PbStockSearchDataItem> filteredList = new ArrayList<PbStockSearchDataItem>();
                filteredList.addAll(matchedItems);
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (this) {
                if (results.values != null) {
                    ArrayList<PbStockSearchDataItem> filteredList = (ArrayList<PbStockSearchDataItem>) results.values;
                    // Cleared and refilled in place rather than replaced, so the list object
                    // shared with the caller holds the new matches.
                    resultItems.clear();
                    for (int i = 0; i < filteredList.size(); ++i) {
                        resultItems.add(filteredList.get(i));
                    }
                    // A single match sends 100003 through the handler, which must therefore be
                    // non-null here.
                    if (resultItems.size() == 1) {
                        handler.sendEmptyMessage(100003);
                    }
                }
            }
            // An empty result invalidates the data; a non-empty one reports a change.
            if (resultItems.size() > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }


        private void filterItems(CharSequence prefixText) {
            matchedItems.clear();

            // An empty query gives no matches, but that count is still published and clears the
            // list; publishResults notifies the adapter's observers on the UI thread.
            if (prefixText.length() == 0) {
                return;
            }
            if (sourceItems == null) {
                return;
            }

            try {
                // A query equal to this fixed literal returns every source item without searching.
                if ("Usless Text For All Result{".equals(prefixText)) {
                    matchedItems.addAll(sourceItems);
                } else {
                    ArrayList<PbStockSearchDataItem> tempData = PbSearchManager.getInstance().getSearchResult(prefixText.toString(), sourceItems);
                    matchedItems.addAll(tempData);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
