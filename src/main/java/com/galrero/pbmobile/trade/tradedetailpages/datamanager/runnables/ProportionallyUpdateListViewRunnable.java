/*
 * Runnable that redraws one ListView row in place by handing that row's current on-screen view
 * back to the adapter.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ProportionallyUpdateListViewRunnable implements Runnable{

    private ListView listView;
    private BaseAdapter adapter;
    private int position;

    public ProportionallyUpdateListViewRunnable(ListView listView, BaseAdapter adapter, int position){
        this.listView = listView;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if(listView==null)return;
        if(adapter==null)return;
        int start = listView.getFirstVisiblePosition();
        // ListView children cover only the visible rows, so the child index is the adapter
        // position minus the first visible position: position 12 with row 10 first gives child 2.
        // A row scrolled off screen yields null and is skipped.
        View v = listView.getChildAt(position - start);
        if (v == null) {
            return;
        }
        // Passes the on-screen view as convertView and ignores the returned view, so the row
        // changes only if the adapter fills in the view it is given.
        adapter.getView(position, v, listView);
    }
}
