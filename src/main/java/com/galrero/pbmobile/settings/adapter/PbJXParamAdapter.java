/*
 * Lists a caller-owned list of PbJXParam rows, each built in code as a name, a period field and a
 * note. Edits to the field go straight into the bound PbJXParam through a watcher that reads
 * holder.param when it fires. Because the list reference is kept, the caller finds typed periods
 * in its own objects without a save step. Rows are recycled, so a holder's param changes on every
 * bind.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.settings.PbJXParam;

import java.util.ArrayList;

/**
 * 均线设置列表：每行为均线名称、周期输入框和说明，输入的周期直接写回对应的 PbJXParam
 */
public class PbJXParamAdapter extends BaseAdapter {

    /**
     * Caps the period field at three characters, so the largest period that fits is 999.
     */
    private static final int MAX_DAY_LENGTH = 3;

    private final Context context;
    private final ArrayList<PbJXParam> params;

    public PbJXParamAdapter(Context context, ArrayList<PbJXParam> params) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.params = params == null ? new ArrayList<PbJXParam>() : params;
    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public Object getItem(int position) {
        return params.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * param is read by the watcher when it fires, not when the watcher is created, so it always
     * points at the row's current data.
     */
    private static class ViewHolder {
        TextView name;
        EditText day;
        TextView r;
        PbJXParam param;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);

            holder = new ViewHolder();
            holder.name = new TextView(context);
            // Name and period split the width left after the note, half each, through equal
            // weights of 1 with zero width.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            holder.day = new EditText(context);
            holder.day.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.day.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_DAY_LENGTH)});
            holder.day.setGravity(Gravity.CENTER);
            holder.day.setSingleLine(true);
            row.addView(holder.day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            holder.r = new TextView(context);
            holder.r.setGravity(Gravity.CENTER);
            row.addView(holder.r, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Added once when the row is created and never on rebinds, so a recycled row carries
            // exactly one watcher.
            holder.day.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.param != null) {
                        holder.param.setJXEditDay(s.toString());
                    }
                }
            });
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbJXParam param = params.get(position);
        // Clearing param first matters: setText two lines down fires afterTextChanged, which with
        // the old param still set would write this row's period into the object the view showed
        // before recycling.
        holder.param = null;
        holder.name.setText(param.getJXName());
        holder.day.setText(param.getJXEditDay());
        holder.r.setText(param.getJXR());
        // Set only after the field shows this param's text, so later typing writes to the right
        // object.
        holder.param = param;
        return convertView;
    }
}
