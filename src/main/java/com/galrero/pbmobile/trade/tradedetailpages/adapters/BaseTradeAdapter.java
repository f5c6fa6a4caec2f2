/*
 * Generic ListView adapter base that holds a list of rows, creates a view holder once for each
 * newly inflated row view and keeps it in that view's tag. Each non-null item is then handed to
 * the subclass bind hook. The adapter also makes itself the parent ListView's scroll listener and
 * tracks whether the list is idle, counting scrolling while at the top or bottom edge as idle. It
 * rebinds every visible row when scrolling stops. Subclasses supply getItemViewHolder and
 * onGetViewFinishedConvertingView, and may override otherInitOptionForView for one-time setup of a
 * new holder.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseTradeAdapter<DATATYPE, VIEWHOLDER extends BaseViewHolder, C extends Context>
        extends BaseAdapter implements AbsListView.OnScrollListener{
    protected List<DATATYPE> dataSets;
    protected C context;
    protected ExecutorService processingPool = Executors.newFixedThreadPool(10);

    /**
     * True while the list is stopped, or while it is scrolling with the first or last row in view;
     * readable through isListViewIdle().
     */
    protected boolean isListViewIdle = true;
    /**
     * Updated on every onScroll call and read when the scroll state changes.
     */
    private boolean scrollAtEdge = false;
    public boolean isListViewIdle() { return isListViewIdle; }

    /**
     * init() runs from this constructor, so a subclass override of init executes before that
     * subclass's own field initializers have run.
     */
    public BaseTradeAdapter(C context, List<DATATYPE> dataSets) {
        this.context = context;
        this.dataSets = dataSets;
        init();
    }
    public BaseTradeAdapter(C context){this(context, null);}

    protected void init() {
        isListViewIdle = true;
    }

    public void setResultData(List<DATATYPE> dataSets) {
        // The list reference itself is kept, so later changes to the caller's list show up on the
        // next refresh.
        this.dataSets = dataSets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return dataSets == null ? 0 : dataSets.size();
    }

    @Override
    public DATATYPE getItem(int position) {
        // With a null list this returns null, and getView then returns the row without binding it.
        return dataSets == null ? null : dataSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DATATYPE item = getItem(position);
        VIEWHOLDER viewHolder;
        // New row: build the holder, run the one-time setup, and store the holder in the view's
        // tag so recycled views can recover it in the else branch.
        if (convertView == null) {
            viewHolder = getItemViewHolder(context);
            otherInitOptionForView(viewHolder);
            convertView = viewHolder.rootView;
            convertView.setTag(viewHolder);
            // Runs for each newly inflated row, so the listener is set again every time; it
            // replaces any other scroll listener on that ListView.
            attachScrollListener(parent);
        } else {
            viewHolder = (VIEWHOLDER) convertView.getTag();
        }

        // A null item returns the view without calling the bind hook.
        if (item == null) return convertView;

        onGetViewFinishedConvertingView(viewHolder, item, position, convertView, parent);

        return convertView;
    }

    private void attachScrollListener(ViewGroup parent){
        if( ! (parent instanceof ListView) ) return;
        final ListView listView = (ListView)parent;
        // Posting with a zero delay defers setting the listener until the current work on the UI
        // thread has finished.
        listView.postDelayed(()->listView.setOnScrollListener((AbsListView.OnScrollListener)BaseTradeAdapter.this), 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, mark the list idle and rebind all visible rows.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            isListViewIdle = true;
            notifyDataSetChanged();
        } else {
            // Touch scrolling and flinging count as idle only at an edge, as recorded by the
            // latest onScroll.
            isListViewIdle = scrollAtEdge;
        }
    }

    /*SCROLL_STATE_IDLE = 0, SCROLL_STATE_TOUCH_SCROLL = 1, SCROLL_STATE_FLING = 2*/
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At an edge when the last row is in view or the first one is; e.g. first 10, visible 5,
        // total 15 gives 10 + 5 == 15, which is true.
        scrollAtEdge = (firstVisibleItem + visibleItemCount == totalItemCount) || (firstVisibleItem == 0);
    }

    protected void otherInitOptionForView(@NonNull VIEWHOLDER viewHolder){}
    protected abstract VIEWHOLDER getItemViewHolder(C context);

    protected abstract void onGetViewFinishedConvertingView(VIEWHOLDER viewHolder, @NonNull DATATYPE data, int position, View convertView, ViewGroup parent);

}
