/*
 * Binds a list of PbOption items to inflated rows, caching child views in a ViewHolder tag, and
 * forwards a tap on each row's status image to one listener as a position. getView splits the item
 * name onto two lines and fills the holding, available, price and P&L fields. It colors the
 * days-left text by a seven-day threshold and hides the margin views for items flagged by getMMBZ
 * or getBDBZ.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbQHQQTradeXQListViewAdapter extends BaseAdapter {
    public ArrayList<PbOption> mDatas; // 持仓数据集
    public Context mContext;
    private int checkedIndex = -1;
    /**
     * Receives the position of a tapped status image; getView's click handler calls it directly,
     * without a null check of its own.
     */
    private PbQHQQTradeXQListViewAdapter.onXingQuannButtonClickListener clickListener;

    /**
     * Single callback for the status image, given the row position.
     */
    public interface onXingQuannButtonClickListener {
        public void onClickXingQuan(int position);
    }

    public void setOnXingQuanButtonClickListener(PbQHQQTradeXQListViewAdapter.onXingQuannButtonClickListener listener) {
        // A null argument is ignored, so the listener cannot be cleared this way, and a later
        // non-null call replaces the earlier one.
        if (listener != null) {
            this.clickListener = listener;
        }
    }
    /**
     * 初始化数据
     * 
     * @param c
     * @param datas
     */
    public PbQHQQTradeXQListViewAdapter(Context c,
                                        ArrayList<PbOption> datas) {
        // 构造函数
        this.mContext = c;
        this.mDatas = datas;
    }

    /**
     * 返回增加或更改后的数据
     * 
     * @return
     */
    public List<PbOption> getDatas() {
        // Returns the list itself, so changes made through it reach the adapter after
        // notifyDataSetChanged.
        return mDatas;
    }

    /**
     * 设置增加或更改数据
     * 
     * @param mDatas
     */
    public void setDatas(ArrayList<PbOption> mDatas) {
        // Only swaps the reference; rows are redrawn after notifyDataSetChanged.
        this.mDatas = mDatas;
    }

    public int getCount() {
        return (int) mDatas.size();
    }

    public Object getItem(int index) {
        return mDatas.get(index);
    }

    public long getItemId(int index) {
        return index;
    }


    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 绘图
        ViewHolder holder = null;
        // Inflates and looks up child views only for a fresh row; recycled rows reuse the holder
        // stored as the tag.
        if (convertView == null) {
            // 截取组件指针
            synchronized (this) {
                holder = new ViewHolder();
                convertView =
                        ((LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.pb_trade_qhqq_xingquan_listview_item, null);

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_position_name_part1);
                holder.positionText = (TextView) convertView
                        .findViewById(R.id.tv_position);
                holder.rightsImage = (ImageView) convertView
                        .findViewById(R.id.iv_xingquan_quanli);
                holder.availableText = (TextView) convertView
                        .findViewById(R.id.tv_canuse);
                holder.averagePriceText = (TextView) convertView
                        .findViewById(R.id.tv_average);
                holder.latestPriceText = (TextView) convertView
                        .findViewById(R.id.tv_nowprice);
                holder.floatingPnlText = (TextView) convertView
                        .findViewById(R.id.tv_fudongyingkui_up);
                holder.deliveryImage = (ImageView) convertView
                        .findViewById(R.id.image_position_qi);
                holder.dueDateText = (TextView) convertView
                        .findViewById(R.id.tv_position_date);
                holder.daysLeftText = (TextView) convertView
                        .findViewById(R.id.tv_position_lastdays);
                holder.insuranceImage = (ImageView) convertView
                        .findViewById(R.id.image_position_bao);
                holder.insuranceText = (TextView) convertView
                        .findViewById(R.id.tv_position_bao);
                holder.statusImage = (ImageView) convertView
                        .findViewById(R.id.iv_xingquan_zhuangtai);

                // 存下所有的组件指针，方便后面使用
                convertView.setTag(holder);
            }
        } else {
            // 取出组件指针
            holder = (ViewHolder) convertView.getTag();
        }

        PbOption item = (PbOption)getItem(position);
        String nameStr = item.getMname().toString();
        ArrayList<String> separateString = new ArrayList<String>();
        // The boolean result is not checked here; the name is rebuilt from the first two entries
        // the call adds, joined by a newline.
        PbDataTools.separateStringByGouGuorCP(nameStr, separateString);
        StringBuilder sb = new StringBuilder();
        sb.append(separateString.get(0));
        sb.append("\n");
        sb.append(separateString.get(1));
        nameStr = sb.toString();
        // 名称
        holder.nameText.setText(nameStr);
        // 持仓
        holder.positionText.setText(item.getMchicang());
        // 可用
        holder.availableText.setText(item.getMcangcha());
        // 成本-均价
        holder.averagePriceText.setText(item.getAverateprice());
        // 最新价
        holder.latestPriceText.setText(item.getMlatestprice());
        // 浮动盈亏
        holder.floatingPnlText.setText(item.getFudongyk());
        // getFDYKColor picks the color from the parsed numeric value of the P&L text.
        int colorType =
                PbViewTools.getFDYKColor(PbSTD.StringToValue(item.getFudongyk()
                            .toString()));
        holder.floatingPnlText.setTextColor(colorType);
        holder.deliveryImage.setBackgroundResource(item.getImage_two());
        // 交割时间
        holder.dueDateText.setText(item.getmDueTime());
        // 剩余天数
        if (item.getDays()<=7) {
            // Seven days or fewer takes the first color, so getDays of 7 gives the first and 8 the
            // second; the shown text comes from getMoldtime.
            holder.daysLeftText.setTextColor(Color.parseColor("#d42626"));
        }else{
            holder.daysLeftText.setTextColor(Color.parseColor("#0d7aff"));
        }
        holder.daysLeftText.setText(item.getMoldtime());
        // 保证金
        if (item.getMMBZ() || item.getBDBZ()) {
            // Margin views stay visible only when both getMMBZ and getBDBZ are false; either flag
            // hides both.
            holder.insuranceImage.setVisibility(View.GONE);
            holder.insuranceText.setVisibility(View.GONE);
        } else {
            holder.insuranceImage.setVisibility(View.VISIBLE);
            holder.insuranceText.setVisibility(View.VISIBLE);
            holder.insuranceImage.setBackgroundResource(item
                    .getImage_three());
            holder.insuranceText.setText(item.getBaoZJ());
        }

        // 行权按钮
        holder.statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is declared final so this anonymous listener can capture it, and each
                // bind replaces the listener so the captured position stays in step with a
                // recycled row.
                clickListener.onClickXingQuan(position);
            }
        });

        return convertView;
    }


    /**
     * Child views of one row, found once at inflation and reused on each bind.
     */
    public static class ViewHolder {
        TextView nameText;
        TextView positionText;
        TextView availableText;
        TextView averagePriceText;
        TextView latestPriceText;
        TextView floatingPnlText;
        ImageView deliveryImage;
        TextView dueDateText;
        TextView daysLeftText;
        ImageView insuranceImage;
        TextView insuranceText;
        ImageView rightsImage;
        ImageView statusImage;
    }
}
