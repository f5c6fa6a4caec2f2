/*
 * Adapts the JSONArray of notice rows to a ListView, showing each row's 234 field as its title and
 * its 243 field as its content.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbEligibilityNotifyAdapter extends BaseAdapter {
    /**
     * Held by reference, so the list shows this array as passed in.
     */
    JSONArray items;

    public PbEligibilityNotifyAdapter(@NonNull JSONArray items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // Each element must be a JSONObject; the cast fails for anything else.
        return (JSONObject)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a row is inflated only when the list has none to give
        // back. Both texts are set every time, so a reused row keeps no old values.
        if(convertView == null){
            convertView = View.inflate(parent.getContext(), R.layout.pb_eligibility__activity_notify_item,null);
        }
        TextView title = convertView.findViewById(R.id.pb_tv_notify_title);
        TextView context = convertView.findViewById(R.id.pb_tv_notify_content);
        String notify_title = getItem(position).getAsString("234");
        // Null or empty field values are shown as blank text.
        title.setText(TextUtils.isEmpty(notify_title)?"":notify_title);
        String notify_content = getItem(position).getAsString("243");
        context.setText(TextUtils.isEmpty(notify_content)?"":notify_content);

        return convertView;
    }
}
