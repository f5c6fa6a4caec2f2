/*
 * Adapts a list of profit records to rows of four text fields: a price, two percentage values and
 * one plain value. Each row is inflated fresh and filled from the record at its position.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbProfitRecord;

import java.util.List;

public class PbGainLossListViewAdapter extends BaseAdapter {
    private Context context;
    private List<PbProfitRecord> records;

    public List<PbProfitRecord> getLists() {
        return records;
    }

    public void setLists(List<PbProfitRecord> list) {
        // Only swaps the reference; nothing here notifies the list view.
        this.records = list;
    }

    public PbGainLossListViewAdapter(Context context, List<PbProfitRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // The list must be non-null by the time the view asks for the count; an empty list gives
        // no rows.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and convertView is not reused.
        convertView = layoutInflater.inflate(R.layout.pb_hq_detail_gain_loss_listview_item,
                null);
        TextView tv_price = (TextView) convertView.findViewById(R.id.tv_gain_loss_analysis_tv1);
        TextView tv_syl = (TextView) convertView.findViewById(R.id.tv_gain_loss_analysis_tv2);
        TextView tv_sy = (TextView) convertView.findViewById(R.id.tv_gain_loss_analysis_tv3);
        TextView tv_rate = (TextView) convertView.findViewById(R.id.tv_gain_loss_analysis_tv4);

        PbProfitRecord profitRecord = records.get(position);
        // Price shows three decimals; the other fields show two.
        tv_price.setText(String.format("%.3f", profitRecord.price));
        // syl and rate are held as fractions and scaled by 100, so 0.0525 is shown as 5.25%; the
        // percent sign is passed as an argument.
        tv_syl.setText(String.format("%.2f%s", profitRecord.syl * 100, "%"));
        tv_sy.setText(String.format("%.2f", profitRecord.sy));
        tv_rate.setText(String.format("%.2f%s", profitRecord.rate * 100, "%"));

        return convertView;
    }

}
