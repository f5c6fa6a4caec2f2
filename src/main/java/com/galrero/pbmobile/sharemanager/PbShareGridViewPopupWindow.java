/*
 * A full-screen popup shows one grid cell per share module, with the icon and name from each
 * module's data bean. Tapping a cell dismisses the popup, runs that module's doShare, then reports
 * the module and its destination code to the optional callback; tapping the outer frame only
 * dismisses. The adapter holds the same list object the caller passed, so after the caller refills
 * that list, notifyDatasetChanged redraws the grid without building a new popup, which
 * PbShareManager relies on when it reuses the popup.
 */
package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.List;

public class PbShareGridViewPopupWindow extends PopupWindow {
    private final GridViewAdapter gridAdapter;
    private onItemClick itemClickCallback;


    public PbShareGridViewPopupWindow(final List<PbShareInterface> shareModules, final Context context) {

        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pbshare_popupwindow, null);

        GridView gridview = (GridView) inflate.findViewById(R.id.gridview);

        inflate.findViewById(R.id.pb_fl_share_pop).setOnClickListener((View v) -> dismiss());

        gridAdapter = new GridViewAdapter(shareModules);
        gridview.setAdapter(gridAdapter);
        // At most three columns; with fewer modules the columns match the count, so 2 modules give
        // 2 columns and 5 give 3 columns over two rows. PbShareManager.show returns early on an
        // empty list, so 0 columns is not reached from there.
        gridview.setNumColumns(shareModules.size() <= 3 ? shareModules.size() : 3);
        //取消垂直滚动条
        gridview.setVerticalScrollBarEnabled(false);
        gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridview.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The popup is dismissed before the share starts, and the callback field is read at
            // click time, so a callback set after construction still takes effect.
            dismiss();
            shareModules.get(position).doShare();
            if (itemClickCallback != null) {
                itemClickCallback.onItemClick(shareModules.get(position),
                        shareModules.get(position).getDataBean().getDesType());
            }
        });
        setAnimationStyle(R.style.PbSearchDialogAnimation);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes touch and back-key input while it is shown.
        setFocusable(true);


    }

    public void notifyDatasetChanged() {
        gridAdapter.notifyDataSetChanged();
    }


    private static class GridViewAdapter extends BaseAdapter {

        /**
         * The same list instance the popup was built with, so changes to it show after
         * notifyDataSetChanged.
         */
        private List<PbShareInterface> shareModules;

        @Override
        public Object getItem(int position) {
            // Returns the module's data bean rather than the module itself.
            return getShareData(position);
        }

        public GridViewAdapter(List<PbShareInterface> shareModules) {
            this.shareModules = shareModules;
        }

        @Override
        public int getCount() {
            return shareModules.size();
        }

        @SuppressWarnings("WeakerAccess")
        public PbShareDataInterface getShareData(int i) {
            return shareModules.get(i).getDataBean();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            PbShareDataInterface shareData = getShareData(position);
            // Recycled cells keep their inflated layout; icon and text are reset on every call so
            // a reused cell never shows the previous module.
            if (convertView == null) {
                View inflate = View.inflate(parent.getContext(), R.layout.pbshare_grid_item, null);
                convertView = inflate;
            }
            // The icon is applied as the view background, not as an image source.
            convertView.findViewById(R.id.iv_image).setBackgroundResource(shareData.getTypeIconResId());
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(shareData.getTypeName());
            return convertView;
        }
    }



    public interface onItemClick {
        void onItemClick(PbShareInterface shareData, String desType);
    }


    public void setOnShareCallBack(onItemClick callback) {
        // A null callback is ignored, so once set a callback cannot be cleared through this
        // method.
        if (callback != null) {
            this.itemClickCallback = callback;
        }
    }

}
