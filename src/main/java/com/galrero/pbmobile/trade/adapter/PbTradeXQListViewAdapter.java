/*
 * Builds one list row per PbOption, copying its name, holding figures, prices and floating profit
 * into text views. The floating profit is coloured by PbViewTools.getColor from its numeric value.
 * The due date and remaining days are shown, with the days text coloured by a seven-day threshold.
 * An icon and a text view are hidden when either of two option flags is set, and otherwise show
 * the option's image and amount. setDatas replaces the list, which rows show the next time getView
 * runs.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbTradeXQListViewAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Elements must be non-null, because getView calls getters on each one without checking.
     */
    public ArrayList<PbOption> mDatas;

    public List<PbOption> getDatas() {
        return mDatas;
    }

    public void setDatas(ArrayList<PbOption> datas) {
        this.mDatas = datas;
    }

    public PbTradeXQListViewAdapter(Context context, ArrayList<PbOption> datas) {
        this.mContext = context;
        this.mDatas = datas;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A layout is inflated only when no recycled view is offered. All its views are looked up
        // once and cached in the holder stored as the tag.
        if (convertView == null) {

            synchronized (this) {
                holder = new ViewHolder();

                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.pb_trade_xingquan_listview_item, null);

                holder.namePart1View = (TextView) convertView.findViewById(R.id.tv_position_name_part1);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                holder.canUseView = (TextView) convertView.findViewById(R.id.tv_canuse);
                holder.averageView = (TextView) convertView.findViewById(R.id.tv_average);
                holder.nowPriceView = (TextView) convertView.findViewById(R.id.tv_nowprice);
                holder.floatingPnlView = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);

                holder.qiIcon = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_position_date);

                holder.lastDaysView = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                holder.baoIcon = (ImageView) convertView.findViewById(R.id.image_position_bao);
                holder.baoView = (TextView) convertView.findViewById(R.id.tv_position_bao);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_zhuangtai);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PbOption option = mDatas.get(position);
        String name = option.getMname().toString();
        holder.namePart1View.setText(name);

        holder.positionView.setText(option.getMchicang());
        holder.canUseView.setText(option.getMcangcha());

        holder.averageView.setText(option.getAverateprice());
        holder.nowPriceView.setText(option.getMlatestprice());

        holder.floatingPnlView.setText(option.getFudongyk());

        // Both the text and its colour come from getFudongyk: the value is parsed with
        // PbSTD.StringToValue and the number is passed to getColor.
        int color = PbViewTools.getColor(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatingPnlView.setTextColor(color);

        // Here the option supplies a drawable resource id, which is used as the icon's background.
        holder.qiIcon.setBackgroundResource(option.getImage_two());

        holder.dateView.setText(option.getmDueTime());

        // options with seven or fewer days left are highlighted
        if (option.getDays() <= 7) {
            // The threshold is inclusive: 7 days left takes 0xFFD42626, while 8 days takes
            // 0xFF0D7AFF.
            holder.lastDaysView.setTextColor(0xFFD42626);
        } else {
            holder.lastDaysView.setTextColor(0xFF0D7AFF);
        }
        // The colour is chosen from getDays, but the text shown comes from the separate
        // getMoldtime value.
        holder.lastDaysView.setText(option.getMoldtime());

        // These views are shown only when both getMMBZ and getBDBZ are false. Visibility is set in
        // both branches, so a recycled row never keeps the previous row's state.
        if (option.getMMBZ() || option.getBDBZ()) {
            holder.baoIcon.setVisibility(View.GONE);
            holder.baoView.setVisibility(View.GONE);
        } else {
            holder.baoIcon.setVisibility(View.VISIBLE);
            holder.baoView.setVisibility(View.VISIBLE);
            holder.baoIcon.setBackgroundResource(option.getImage_three());
            holder.baoView.setText(option.getBaoZJ());
        }
        return convertView;
    }

    /**
     * The holder caches the looked-up row views, so getView can rebind a recycled row without
     * calling findViewById again.
     */
    public static class ViewHolder {
        TextView namePart1View;
        TextView positionView;
        TextView canUseView;
        TextView averageView;
        TextView nowPriceView;
        TextView floatingPnlView;
        ImageView qiIcon;
        TextView dateView;
        TextView lastDaysView;
        ImageView baoIcon;
        TextView baoView;
        ImageView statusIcon;
    }
}
