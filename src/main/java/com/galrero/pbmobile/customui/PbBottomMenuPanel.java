/*
 * Builds a horizontal bar with one equal-width cell per navigation item, each cell stacking an
 * icon over an optional label, and keeps at most one cell in the checked look. The constructor
 * copies the items and builds the cells in order, so position i in mItems, mIcons and mLabels and
 * the cell tag i all refer to the same item. defaultBtnChecked and setBtnChecked only change the
 * look. A tap goes through onClick, which checks the cell and then hands its item to the callback
 * set with setBottomCallback.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**
 * 主界面底部导航菜单。每个菜单项显示导航配置中的图标(普通/选中两种)，
 * 以及名为 "pb_nav_页面号" 的字符串(有则显示)。点击时把菜单项交给回调处理。
 */
public class PbBottomMenuPanel extends LinearLayout implements View.OnClickListener {

    /**
     * 底部菜单点击回调
     */
    public interface BottomPanelCallback {
        void onBottomPanelClick(PbMainNavigatorItem item);
    }

    /**
     * A copy of the constructor's list whose indexes match mIcons, mLabels and the cell tags, so
     * it must not change once initItems has run.
     */
    private final ArrayList<PbMainNavigatorItem> mItems = new ArrayList<PbMainNavigatorItem>();
    private final ArrayList<ImageView> mIcons = new ArrayList<ImageView>();
    private final ArrayList<TextView> mLabels = new ArrayList<TextView>();
    private BottomPanelCallback mCallback;
    /**
     * -1 means nothing is checked, and only defaultBtnChecked changes it, always to an index
     * inside mItems.
     */
    private int mCheckedIndex = -1;

    public PbBottomMenuPanel(Context context, AttributeSet attrs, ArrayList<PbMainNavigatorItem> items) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.pb_bottom_menu_bg));
        // A null list gives a panel with no cells, and then every index passed to
        // defaultBtnChecked is rejected.
        if (items != null) {
            mItems.addAll(items);
        }
        initItems();
    }

    private void initItems() {
        Context context = getContext();
        for (int i = 0; i < mItems.size(); i++) {
            PbMainNavigatorItem item = mItems.get(i);

            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // The tag stores the cell's position, so onClick can find the item without searching
            // the list.
            cell.setTag(i);
            cell.setOnClickListener(this);

            ImageView icon = new ImageView(context);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.pb_bottom_menu_icon_size);
            cell.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setGravity(Gravity.CENTER);
            // The label string is looked up by name at run time, so page id 3 looks for
            // "pb_nav_3". getIdentifier returns 0 when no such string exists, and the label is
            // then hidden.
            int labelId = getResources().getIdentifier("pb_nav_" + item.mPageId, "string", context.getPackageName());
            if (labelId != 0) {
                label.setText(labelId);
            } else {
                label.setVisibility(GONE);
            }
            cell.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // A width of 0 with a weight of 1 splits the bar evenly among the cells.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mIcons.add(icon);
            mLabels.add(label);
            // Each cell starts unchecked, and mIcons and mLabels must already hold index i before
            // this call.
            updateItem(i, false);
        }
    }

    private void updateItem(int index, boolean checked) {
        PbMainNavigatorItem item = mItems.get(index);
        // If the chosen name is null or empty, or names no drawable, resId stays 0 and the icon is
        // hidden rather than left showing the other state's image.
        String imgName = checked ? item.mImgSelected : item.mImgNormal;
        int resId = 0;
        if (imgName != null && !imgName.isEmpty()) {
            resId = getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
        }
        ImageView icon = mIcons.get(index);
        if (resId != 0) {
            icon.setImageResource(resId);
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
        // The label colour is set even when the label is hidden.
        mLabels.get(index).setTextColor(getResources().getColor(
                checked ? R.color.pb_bottom_menu_text_checked : R.color.pb_bottom_menu_text_normal));
    }

    public void setBottomCallback(BottomPanelCallback callback) {
        mCallback = callback;
    }

    /**
     * 按位置选中菜单项(不回调)
     */
    public void defaultBtnChecked(int index) {
        // An out-of-range index is ignored, so the current check stays as it is.
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        // The old cell is unchecked first, so at most one cell looks checked. Checking the same
        // index again redraws it unchecked and then checked.
        if (mCheckedIndex >= 0 && mCheckedIndex < mItems.size()) {
            updateItem(mCheckedIndex, false);
        }
        mCheckedIndex = index;
        updateItem(index, true);
    }

    /**
     * 按页面号选中菜单项(不回调)，没有该页面时不改变
     */
    public void setBtnChecked(int pageId) {
        // When several items share a page id, the first match wins.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mPageId == pageId) {
                defaultBtnChecked(i);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cell is checked before the callback runs, so the callback already sees the new
        // state.
        int index = (Integer) v.getTag();
        defaultBtnChecked(index);
        if (mCallback != null) {
            mCallback.onBottomPanelClick(mItems.get(index));
        }
    }
}
