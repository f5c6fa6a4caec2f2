/*
 * Shows name-table items with quote data. For each row, getView fills a quote record from
 * PbHQDataManager, using the options source for option markets and the other source for everything
 * else. It then shows the name, the exchange code, the last price with its colour, and the change
 * with a colour set by its sign. Tapping a row toggles checkedIndex, requests a redraw and, when a
 * handler was given, posts the row index to it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbZqSelfListViewAdapter extends BaseAdapter {

    public Context mContext;
    private ArrayList<PbNameTableItem> items;
    // 当前选中的项
    private int checkedIndex = -1;

    private Handler handler;

    public PbZqSelfListViewAdapter(Context mContext, ArrayList<PbNameTableItem> items, Handler handler) {
        this.items = items;
        this.mContext = mContext;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pb_zq_xd_self_listview_item, null);
            holder = new ViewHolder();
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qh_selfname);
            holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qh_selfcode);
            holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
            holder.changeText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzdf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PbNameTableItem json = items.get(position);

        // A fresh record is filled on every bind, so each row shows the quote data held at the
        // moment it is drawn.
        PbStockRecord stockRecord = new PbStockRecord();
        // 获取行情数据
        if (PbDataTools.isStockQiQuan(json.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, json.MarketID, json.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, json.MarketID, json.ContractID, false);
        }


        holder.nameText.setText(json.ContractName);
        // 标的代码
        holder.codeText.setText(json.ExchContractID);

        // 现价用现价的符号处理
        holder.priceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        int nColor = PbViewTools.getColorByFieldID(stockRecord, 5);
        holder.priceText.setTextColor(nColor);

        //涨跌幅
        holder.changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 23));

        // itemLayout is looked up on every bind, not at inflation, and then given a listener for
        // this position.
        holder.itemLayout = convertView.findViewById(R.id.qq_trade_self_layout);
        int nPrcClose = PbDataTools.getLastBasePrice(stockRecord);
        // A zero last price is replaced by the base price. This makes nChange 0, so the change
        // text takes the equal colour. The write changes only this local record.
        if (stockRecord.HQRecord.nLastPrice == 0)
            stockRecord.HQRecord.nLastPrice = nPrcClose;
        int nChange = (int) (stockRecord.HQRecord.nLastPrice - nPrcClose);
        //三色选中
        if (nChange > 0) {
            holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_RED);
        } else if (nChange < 0) {
            holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
        } else if (nChange == 0) {
            holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
        }

        holder.itemLayout.setOnClickListener(new CCOnClickListener(position));

        return convertView;
    }

    class ViewHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        TextView priceText;
        TextView changeText;
        View itemLayout;
    }

    // 单击Item，选中、取消选中
    class CCOnClickListener implements View.OnClickListener {

        private int pos;

        public CCOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping a row other than the checked one makes it checkedIndex; tapping the checked
            // row again resets it to -1.
            if (checkedIndex == -1 || checkedIndex != pos) {
                // 展开指定项
                setCheckedIndex(pos);
            } else {
                // 关闭当前选中项
                checkedIndex = -1;
            }
            notifyDataSetChanged();

            if (handler == null) {
                return;
            }
            // The message carries what 100020 and arg1 as the row index. It is sent after the
            // redraw request, and only when a handler was supplied.
            Message message = handler.obtainMessage();
            message.what = 100020;
            //行索引加到messagecontent中发给父窗口
            message.arg1 = pos;
            handler.sendMessage(message);
        }
    }
}
