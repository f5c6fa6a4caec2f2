/*
 * Shows a list of name-table items as rows of name, latest price, change and hold amount, reading
 * each row's quote record from one of three PbHQDataManager sources. getView picks the source and
 * a one- or two-line name view from the item's market and group flag, and resizes the row to
 * match. Tapping a row's trade area toggles checkedIndex, rebinds the list and sends message
 * 100020 with the row position to the caller's Handler.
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
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQhSelfListViewAdapter extends BaseAdapter {
    private ArrayList<PbNameTableItem> data;

    private int checkedIndex = -1;
    public Context mContext;
    private Handler handler;
    /**
     * Row heights in pixels, read once from dimension resources and truncated to int: the single
     * height for plain names, the double height for two-line names.
     */
    private int singleLineHeight;
    private int doubleLineHeight;

    public PbQhSelfListViewAdapter(Context context,
                                   ArrayList<PbNameTableItem> data, Handler handler) {
        this.data = data;
        this.mContext = context;
        this.handler = handler;
        singleLineHeight = (int) mContext.getResources().getDimension(R.dimen.pb_newtrade_singleline_list_height);
        doubleLineHeight = (int) mContext.getResources().getDimension(R.dimen.pb_newtrade_doubleline_list_height);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    class ViewHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView qhqqNameText;
        TextView latestPriceText;
        TextView changeText;
        TextView holdAmountText;

        View tradeLayout;// 交易
    }

    /**
     * -1 means no row is checked; CCOnClickListener sets that value when the checked row is tapped
     * again.
     */
    public void setCheckedIndex(int position) {
        this.checkedIndex = position;
    }

    public int getCheckedIndex() {
        return this.checkedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.pb_qh_xd_self_listview_item, null);
            holder = new ViewHolder();
            holder.nameText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.pb_tv_qh_selfname);
            holder.qhqqNameText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.pb_tv_zx_list_qhqq_name);
            holder.latestPriceText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qh_selfxj);
            holder.changeText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qh_selfzd);
            holder.holdAmountText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qh_hold_amount);
            holder.tradeLayout = (View) convertView.findViewById(R.id.qq_trade_self_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbNameTableItem item = data.get(position);

        // A fresh record is filled per bind, from a source chosen in order: isStockQiQuan items
        // from the QQ source, then non-QHQQ items from the other source, and the rest from the
        // QHQQ source. An item passing both tests reads the QQ source yet still gets the two-line
        // layout below.
        PbStockRecord record = new PbStockRecord();
        boolean isQhQq = PbDataTools.isStockQHQiQuan(item.MarketID,
                item.GroupFlag);
        if(PbDataTools.isStockQiQuan(item.MarketID)) {//期权
            PbHQDataManager.getInstance()
                    .getHQData_QQ().getData(record, item.MarketID, item.ContractID, false);
        } else if (!isQhQq) {
            PbHQDataManager.getInstance()
                    .getHQData_Other().getData(record, item.MarketID, item.ContractID, false);
        } else {
            PbHQDataManager.getInstance()
                    .getHQData_QHQQ().getData(record, item.MarketID, item.ContractID, false);
        }
        if(isQhQq){
            holder.nameText.setVisibility(View.GONE);
            holder.qhqqNameText.setVisibility(View.VISIBLE);
            String qqName = item.ContractName;
            StringBuilder contractNameBuilder = new StringBuilder();
            ArrayList<String> contractNameArray = new ArrayList<String>();
            // When the contract name splits in two, the parts are joined by a line break, so parts
            // A and B show as two lines; otherwise the name is shown unchanged.
            if(PbDataTools.separateStringByGouGuorCP(item.ContractName,contractNameArray)) {
                contractNameBuilder.append(contractNameArray.get(0)).append("\n")
                        .append(contractNameArray.get(1));
                qqName = contractNameBuilder.toString();
            }
            holder.qhqqNameText.setText(qqName);
            // The height is reset on every bind because a recycled row may keep the height chosen
            // for its previous item.
            ViewGroup.LayoutParams lp = holder.tradeLayout.getLayoutParams();
            lp.height = doubleLineHeight;
            holder.tradeLayout.setLayoutParams(lp);
        }else{
            holder.nameText.setVisibility(View.VISIBLE);
            holder.qhqqNameText.setVisibility(View.GONE);
            holder.nameText.setText(item.ContractName);
            ViewGroup.LayoutParams lp = holder.tradeLayout.getLayoutParams();
            lp.height = singleLineHeight;
            holder.tradeLayout.setLayoutParams(lp);
        }
        // Text and colour come from PbViewTools by field number; the change text also takes field
        // 5's colour, so it matches the latest price colour.
        holder.latestPriceText.setText(PbViewTools.getStringByFieldID(record, 5));
        holder.latestPriceText.setTextColor(PbViewTools.getColorByFieldID(record, 5));

        holder.changeText.setText(PbViewTools.getStringByFieldID(record, 17));
        holder.changeText.setTextColor(PbViewTools.getColorByFieldID(record, 5));

        holder.holdAmountText.setText(PbViewTools.getStringByFieldID(record, 305));

        // The handler is fixed at construction, so either every row gets a tap listener or none
        // does; each new listener carries the current position.
        if(handler != null) {
            holder.tradeLayout.setOnClickListener(new CCOnClickListener(position));
        }
        return convertView;
    }

    /**
     * Tapping the checked row again clears the selection to -1, and tapping any other row checks
     * it; notifyDataSetChanged then rebinds the visible rows before the message goes out.
     */
    class CCOnClickListener implements View.OnClickListener{
        private int position;
        public CCOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            if (checkedIndex != -1 && checkedIndex == position) {
                checkedIndex = -1;
            }else {
                setCheckedIndex(position);
            }
            notifyDataSetChanged();

            if(handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 100020;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
