package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * Code/contract input of the order pages: an AutoCompleteTextView whose suggestion list sits
 * right under its anchor, shows at most a given number of rows of a given height, and can be
 * filtered with a text other than the typed one.
 */
public class PbAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * 0 turns the row limit off.
     */
    private int maxShowCount = 0;
    private int itemHeight = 0;
    private boolean completeFlag = false;

    public PbAutoCompleteTextView(Context context) {
        super(context);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Places the suggestion list right under the anchor. */
    public void setPopOffsetTo0() {
        setDropDownHorizontalOffset(0);
        setDropDownVerticalOffset(0);
    }

    /** At most this many rows are shown; 0 leaves the list height alone. */
    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    /** Height in pixels of one suggestion row. */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /** Filters the suggestions with text instead of the typed text. */
    public void setFilterText(String text) {
        // Filtering runs asynchronously; getCompleteBooleanFlag reflects it only after
        // onFilterComplete.
        performFiltering(text, 0);
    }

    /**
     * @return whether the last filtering found suggestions
     */
    public boolean getCompleteBooleanFlag() {
        return completeFlag;
    }

    @Override
    public void onFilterComplete(int count) {
        // Set before super, so the flag is current when super shows or hides the list.
        completeFlag = count > 0;
        super.onFilterComplete(count);
    }

    @Override
    public void showDropDown() {
        ListAdapter adapter = getAdapter();
        // Both the row limit and the row height must be set; otherwise the height set earlier is
        // kept.
        if (maxShowCount > 0 && itemHeight > 0 && adapter != null) {
            int rows = Math.min(adapter.getCount(), maxShowCount);
            // Example: 12 suggestions, at most 5 rows of 40 px, gives 200 px. An empty adapter
            // still gets one row of height rather than 0.
            setDropDownHeight(Math.max(rows, 1) * itemHeight);
        }
        super.showDropDown();
    }
}
