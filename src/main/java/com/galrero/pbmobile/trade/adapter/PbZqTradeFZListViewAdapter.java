/*
 * Displays position records from a JSON array, one row per element. Each row shows code, name,
 * holding, group value, expiry date and average price, each read by a numeric key. setDatas swaps
 * the array the adapter reads, and the new array appears on the next getView pass. Tapping a row
 * toggles checkedIndex, requests a redraw and sends the row index to the handler when one exists.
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

public class PbZqTradeFZListViewAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Public and replaceable through setDatas; getCount, getItem and getView all read whichever
     * array it holds at call time.
     */
    public JSONArray mDatas;
    //当前选中的项
    private int checkedIndex = -1;

    /**
     * May be null, in which case a row tap only updates checkedIndex and redraws.
     */
    private Handler handler;

    public PbZqTradeFZListViewAdapter(Context context, JSONArray datas, Handler handler) {
        mContext = context;
        mDatas = datas;
        this.handler = handler;
    }

    public JSONArray getDatas() {
        return mDatas;
    }

    public void setDatas(JSONArray datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {

        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {

        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    class ViewHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        TextView groupText;//分组值
        TextView positionText;//持仓
        PbAutoScaleTextView expiryText;//到期日
        PbAutoScaleTextView averageText;//均价
        View itemLayout;//点击区域
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Views are inflated through the system LayoutInflater and cached in a holder stored as
        // the tag; recycled rows reuse that holder.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_zq_trade_fz_listview_item, null);
                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_name);
                holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_code);
                holder.positionText = (TextView) convertView.findViewById(R.id.tv_zq_cc);
                holder.groupText = (TextView) convertView.findViewById(R.id.tv_zq_fz);
                holder.expiryText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_dqr);
                holder.averageText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_average);
                holder.itemLayout = convertView.findViewById(R.id.zq_trade_fz_layout);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each value goes straight from getAsString to setText. A missing key gives null, which
        // TextView shows as empty text.
        JSONObject json = (JSONObject) mDatas.get(position);
        //股票代码
        String stockCode = json.getAsString("512");
        String mTradeMarket = json.getAsString("54");
        holder.codeText.setText(stockCode);

        //股票名字
        String stockName = json.getAsString("513");
        holder.nameText.setText(stockName);

        //持仓
        String cc = json.getAsString("591");
        holder.positionText.setText(cc);

        //分组值
        String fz = json.getAsString("602");
        holder.groupText.setText(fz);

        //到期日
        String dqr = json.getAsString("610");
        holder.expiryText.setText(dqr);

        //均价
        String mPrice = json.getAsString("129");
        holder.averageText.setText(mPrice);

        // A new listener is attached on every bind, so the click is tied to the row's current
        // position.
        holder.itemLayout.setOnClickListener(new CCOnClickListener(position));
        return convertView;
    }

    // 单击Item，选中、取消选中
    class CCOnClickListener implements View.OnClickListener {

        private int pos;

        public CCOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // For example, with checkedIndex 2, tapping row 2 resets it to -1, while tapping row 5
            // sets it to 5.
            if (checkedIndex == -1 || checkedIndex != pos) {
                // 展开指定项
                setCheckedIndex(pos);
            } else {
                // 关闭当前选中项
                checkedIndex = -1;
            }
            notifyDataSetChanged();

            // The handler receives what 100003 with arg1 set to the tapped row's index.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 100003;
                //行索引加到messagecontent中发给父窗口
                message.arg1 = pos;
                handler.sendMessage(message);
            }
        }
    }

}
