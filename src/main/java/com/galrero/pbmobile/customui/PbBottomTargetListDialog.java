/*
 * Builds a dialog window pinned to the bottom edge, full width, with a title row above a list
 * whose rows come from the adapter passed to setContent. A row tap dismisses the dialog and then
 * reports the position to each callback that is set: the DialogcallbackTarget one first, then the
 * TargetListDialogCallback one. Both callbacks can be set at the same time. A touch outside closes
 * the dialog without calling either callback.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Sheet at the bottom of the screen with a title and a single-choice list. A click on a row
 * closes the sheet and reports the row's position to the callback.
 */
public class PbBottomTargetListDialog extends Dialog
{
    public interface DialogcallbackTarget
    {
        void dialogdo(int position);
    }

    /** The same report in the form some screens use. */
    public interface TargetListDialogCallback
    {
        void callback(int position);
    }

    private final TextView mTitleView;
    private final ListView mListView;
    private DialogcallbackTarget mCallback;
    private TargetListDialogCallback mListCallback;

    public PbBottomTargetListDialog(Context context)
    {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts 12 dip to pixels, so at density 2.0 this is 24 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mTitleView = new TextView(context);
        mTitleView.setPadding(pad, pad, pad, pad);
        mTitleView.setTextColor(Color.DKGRAY);
        root.addView(mTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        root.addView(mListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Dismiss runs first, so the sheet is already closing when the callbacks run.
                dismiss();
                if (mCallback != null)
                {
                    mCallback.dialogdo(position);
                }
                if (mListCallback != null)
                {
                    mListCallback.callback(position);
                }
            }
        });

        setContentView(root);
        setCanceledOnTouchOutside(true);

        // getWindow can return null, so the window settings are applied only when a window exists.
        Window window = getWindow();
        if (window != null)
        {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background leaves only the white root visible, with no default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is full width and only as tall as the title and list.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setContent(ListAdapter adapter)
    {
        mListView.setAdapter(adapter);
    }

    public void setDialogCallback(DialogcallbackTarget callback)
    {
        mCallback = callback;
    }

    /**
     * The overload is chosen by the argument's static type. A bare null will not compile because
     * it matches both overloads, but a typed null clears this callback.
     */
    public void setDialogCallback(TargetListDialogCallback callback)
    {
        mListCallback = callback;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // The title goes to the custom title row because the window's own title bar is turned off.
        mTitleView.setText(title);
    }
}
