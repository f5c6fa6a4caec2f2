package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

/**
 * Drop-down list under an anchor view (K-line periods, price types, times). setContent fills
 * the list and shows the popup; a click on a row dismisses it and reports the row's position.
 */
public class PbMoreKLinePopWindow extends PopupWindow
{
    public interface PopWindowCallBack
    {
        void popwindowdo(int position);
    }

    private final View mAnchorView;
    private final ListView mListView;
    private PopWindowCallBack mCallback;

    /**
     * @param isPortrait true makes the popup 80% of the anchor's width, false the full width
     */
    public PbMoreKLinePopWindow(Context context, View anchorView, boolean isPortrait)
    {
        super(context);
        mAnchorView = anchorView;
        View root = LayoutInflater.from(context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        setContentView(root);

        // The width is read once, here, so the anchor must already be laid out. An anchor of width
        // 0 gives a popup of width 0. Example: an anchor 500 px wide in portrait gives 500*8/10 =
        // 400 px.
        int width = anchorView.getWidth();
        setWidth(isPortrait ? width * 8 / 10 : width);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pb_color15)));
        // The background drawable together with these two flags lets a touch outside the popup
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);

        mListView = (ListView) root.findViewById(R.id.lv_pb_detail_pop_kline);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The popup is closed before the callback runs, so the callback always finds it
                // dismissed.
                dismiss();
                if (mCallback != null)
                {
                    mCallback.popwindowdo(position);
                }
            }
        });
    }

    public void setPopWindowCallback(PopWindowCallBack callback)
    {
        mCallback = callback;
    }

    /**
     * Sets the rows and shows the popup right below the anchor.
     */
    public void setContent(ListAdapter adapter)
    {
        // The adapter is set even when it is null or empty, which clears the list, but the popup
        // is then not shown.
        mListView.setAdapter(adapter);
        if (adapter == null || adapter.getCount() <= 0)
        {
            return;
        }
        // Showing needs an attached anchor. Without a window token the call is skipped and the
        // popup stays hidden.
        if (mAnchorView.getWindowToken() != null)
        {
            showAsDropDown(mAnchorView);
        }
    }
}
