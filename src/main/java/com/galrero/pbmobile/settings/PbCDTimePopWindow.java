/*
 * Shows a list in a popup placed above or below an anchor view, and passes the tapped row's
 * position to a callback. The constructor builds and sizes a separate inner PopupWindow, which is
 * the window actually shown and dismissed. Call setContent before showPop, or nothing is shown.
 * Set the callback before any row can be tapped, since a click calls it directly.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;

public class PbCDTimePopWindow extends PopupWindow {

    private PopupWindow popupWindow;
    private ListView listView;
    private PbMoreKLinePopWindow.PopWindowCallBack callback;
    private Context context;
    private View anchorView;

    public PbCDTimePopWindow(Context context, View anchorView, boolean isPortrait) {
        this.context = context;
        this.anchorView = anchorView;
        popupWindow = new PopupWindow(this.context);
        LayoutInflater inflater  = LayoutInflater.from(this.context);
        View root = inflater.inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        popupWindow.setContentView(root);

        // Width comes from the anchor's current layout, so the anchor should already be laid out
        // when this runs.
        int width = anchorView.getWidth();

        if (!isPortrait) {
            popupWindow.setWidth(width);
        } else {
            // In portrait the popup is 80% of the anchor's width, e.g. 500 px gives 400 px.
            popupWindow.setWidth(width * 8 / 10);
        }
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.pb_color15)));
        popupWindow.setFocusable(true);

        // The tap handler reports the row position, then closes the inner window.
        listView = (ListView) root.findViewById(R.id.lv_pb_detail_pop_kline);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callback.popwindowdo(position);
                popupWindow.dismiss();
            }
        });
    }

    public void showPop(boolean showOnTop) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int height = anchorView.getMeasuredHeight();

        ListAdapter adapter = listView.getAdapter();
        if(adapter==null){
            return;
        }

        if (adapter.getCount() <= 0) {
            return;
        }
        int totalHeight = 0;
        // The window height is WRAP_CONTENT and unknown before showing, so each row is measured
        // unconstrained and the heights are summed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Dividers lie only between rows; e.g. 3 rows of 40 px with 1 px dividers total 122 px,
        // giving y minus 122 when shown on top.
        int listViewpadding = listView.getDividerHeight() * (adapter.getCount() - 1);
        totalHeight += listViewpadding;
        if (showOnTop) {
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y - totalHeight);
        } else {
            // Below the anchor, the popup's top sits at the anchor's bottom edge.
            popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y + height);
        }
    }

    public void setPopWindowCallback(PbMoreKLinePopWindow.PopWindowCallBack callback) {
        this.callback = callback;
    }

    public void setContent(PbKLinePopWindowAdapter listItemAdapter) {
        listView.setAdapter(listItemAdapter);
    }
}
