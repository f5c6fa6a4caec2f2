package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.trade.adapter.PbZqGdzhAdapter;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

/**
 * Drop-down list of the account's shareholder accounts, shown under the account field of the
 * stock order pages; a tap on a row goes to the page's listener.
 */
public class PbZqGdPopWindow extends PopupWindow {

    public PbZqGdPopWindow(Context context, ArrayList<PbGdzhData> gdzhList, TextView anchor,
                           AdapterView.OnItemClickListener listener) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        // A null list becomes empty, so the adapter never gets null.
        listView.setAdapter(new PbZqGdzhAdapter(context, gdzhList == null ? new ArrayList<PbGdzhData>() : gdzhList));
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        // as wide as the field it drops from
        int width = anchor != null && anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together let Back or a tap outside close the list.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is set, even a transparent one, because older Android versions only close a
        // popup on an outside touch when it has one.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
