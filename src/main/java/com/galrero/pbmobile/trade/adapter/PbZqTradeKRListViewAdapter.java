/*
 * Binds a JSON array of row objects to list items that show four text values read from each row:
 * market name, code, name and available quantity. getView inflates or reuses a row and fills it
 * from the record at that position. Tapping a row's layout toggles the shared checkedIndex,
 * refreshes the list, and, if a Handler was given, posts message 100004 with the tapped position
 * in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 显示交易市场、证券代码、证券名称及可用数量的列表Adapter
 */
public class PbZqTradeKRListViewAdapter extends BaseAdapter
{
    /**
     * getCount, getItem and getView all read this array directly, so a replacement set through
     * setDatas only shows after notifyDataSetChanged is called.
     */
    public JSONArray mDatas;
    public Context mContext;

    /**
     * -1 means no row is selected; the click listener switches between -1 and a tapped position.
     */
    private int checkedIndex = -1;
    private Handler handler;

    public PbZqTradeKRListViewAdapter(Context context, JSONArray data, Handler handler)
    {
        mContext = context;
        mDatas = data;
        this.handler = handler;
    }

    public JSONArray getDatas()
    {
        return mDatas;
    }
    public void setDatas(JSONArray data){
        this.mDatas = data;
    }

    @Override
    public int getCount()
    {
        // The array must not be null here, though it may be empty, because size() is called on it
        // without a check.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    public void setCheckedIndex(int index){
        checkedIndex = index;
    }

    public int getCheckedIndex(){
        return checkedIndex;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row inflates its layout and keeps its views in the tag; a recycled row reads them
        // back from the tag instead of looking them up again.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            synchronized (this) {
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.pb_zq_trade_kr_listview_item, null);

                viewHolder.marketName = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_jysc);
                viewHolder.stockName = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_zqmc);
                viewHolder.stockCode = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_zqdm);
                viewHolder.availableQty = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_kysl);
                viewHolder.layout = convertView.findViewById(R.id.zq_trade_fz_layout);

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each element must be a JSONObject or the cast fails; a key missing from the record gives
        // null, which is shown as an empty string.
        JSONObject record = (JSONObject) mDatas.get(position);
        String marketName = record.getAsString("55");
        String stockCode = record.getAsString("512");
        String stockName = record.getAsString("513");
        String availableQty = record.getAsString("137");

        viewHolder.marketName.setText(marketName == null?"":marketName);
        viewHolder.stockCode.setText(stockCode == null?"":stockCode);
        viewHolder.stockName.setText(stockName == null?"":stockName);
        viewHolder.availableQty.setText(availableQty == null?"":availableQty);
        // A new listener is set on every bind, so a recycled view reports the position it now
        // shows rather than an earlier one.
        viewHolder.layout.setOnClickListener(new CCOnClickListener(position));

        return convertView;
    }

    class ViewHolder{
        PbAutoScaleTextView marketName;
        PbAutoScaleTextView stockCode;
        TextView stockName;
        PbAutoScaleTextView availableQty;
        View layout;
    }

    class CCOnClickListener implements View.OnClickListener{
        private int position;
        public CCOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Tapping the selected row clears the selection: with checkedIndex 2, tapping row 2
            // gives -1, and tapping row 5 gives 5.
            if (checkedIndex != -1 && checkedIndex == position) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }

            // The list is redrawn first; the handler then gets the tapped position even when that
            // tap cleared the selection.
            notifyDataSetChanged();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100004;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }
}
