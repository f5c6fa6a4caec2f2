/*
 * Builds a popup holding a vertical column of buttons, one per PbDetailBottomMenuItem in list
 * order, and fixes the popup's size to that column when it is constructed. initMenus fills mItems
 * and mButtons together, so index i in each refers to the same entry, and both onClick and
 * updateButtonState rely on that pairing. A click on an enabled button dismisses the popup and
 * then passes the entry's menuId to the callback, if one is set.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup shown above the detail screen's "more" button: one row per menu item, top to bottom.
 * A click dismisses the popup and reports the item's menuId.
 */
public class PbDetailBottomMenuWindow extends PopupWindow implements View.OnClickListener
{
    public interface BottomMenuClickCallback
    {
        void onBottomMenuItemClick(int menuId);
    }

    private final Context mContext;
    /**
     * Holds the same item objects as the caller's list, so updateButtonState also writes isEnable
     * into the caller's items.
     */
    private final ArrayList<PbDetailBottomMenuItem> mItems = new ArrayList<PbDetailBottomMenuItem>();
    private final ArrayList<Button> mButtons = new ArrayList<Button>();
    private final LinearLayout mMenuLayout;
    private BottomMenuClickCallback mCallback;

    public PbDetailBottomMenuWindow(Context context, ArrayList<PbDetailBottomMenuItem> items)
    {
        super(context);
        mContext = context;
        if (items != null)
        {
            mItems.addAll(items);
        }

        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        // initMenus must run before the measurement below so that the measured size covers every
        // button.
        initMenus();
        setContentView(mMenuLayout);

        // The caller places the popup above the anchor with getHeight(), so the height is
        // measured here instead of being left as WRAP_CONTENT.
        mMenuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup keeps this size, so items changed later do not resize it.
        setWidth(mMenuLayout.getMeasuredWidth());
        setHeight(mMenuLayout.getMeasuredHeight());
        setFocusable(true);
        // A background drawable is set, even a transparent one, because older Android versions
        // only dismiss a focusable PopupWindow on an outside touch or the back key when it has a
        // background.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setMenuClickCallback(BottomMenuClickCallback callback)
    {
        mCallback = callback;
    }

    private void initMenus()
    {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
        for (PbDetailBottomMenuItem item : mItems)
        {
            Button button = new Button(mContext);
            button.setSingleLine(true);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            button.setPadding(padding, 0, padding, 0);
            button.setText(item.menuText);
            button.setTextColor(item.menuTextColor);
            // A size of 0 or less keeps the Button's default text size.
            if (item.menuTextSize > 0)
            {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.menuTextSize);
            }
            // A resource id of 0 means none, so the button keeps its default background or shows
            // no icon.
            if (item.menuBGId != 0)
            {
                button.setBackgroundResource(item.menuBGId);
            }
            if (item.menuLeftIconId != 0)
            {
                button.setCompoundDrawablesWithIntrinsicBounds(item.menuLeftIconId, 0, 0, 0);
                // The gap between icon and text is half the padding: at density 2.0 the padding is
                // 20 px and the gap is 10 px.
                button.setCompoundDrawablePadding(padding / 2);
            }
            // Disabled buttons receive no clicks, so onClick only ever sees enabled entries.
            button.setEnabled(item.isEnable);
            button.setOnClickListener(this);
            mButtons.add(button);
            mMenuLayout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Applies item.isEnable to the button of the menu entry with the same menuId.
     */
    public void updateButtonState(PbDetailBottomMenuItem item)
    {
        if (item == null)
        {
            return;
        }
        // Both lists bound the loop, and every entry with a matching menuId is updated, not just
        // the first one.
        for (int i = 0; i < mItems.size() && i < mButtons.size(); i++)
        {
            if (mItems.get(i).menuId == item.menuId)
            {
                mItems.get(i).isEnable = item.isEnable;
                mButtons.get(i).setEnabled(item.isEnable);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // indexOf matches by equals, which for views is identity, and returns -1 for a view that
        // is not one of these buttons.
        int index = mButtons.indexOf(v);
        if (index < 0)
        {
            return;
        }
        // The popup closes before the callback runs.
        dismiss();
        if (mCallback != null)
        {
            mCallback.onBottomMenuItemClick(mItems.get(index).menuId);
        }
    }
}
