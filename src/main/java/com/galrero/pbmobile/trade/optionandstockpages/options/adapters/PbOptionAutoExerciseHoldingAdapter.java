/*
 * A plain BaseAdapter showing a list of PbOption holdings for automatic exercise. Each row is
 * inflated once from pb_trade_qq_zdxqcc_listview_item, and its views are cached in a ViewHolder
 * stored as the view's tag. The list is held by reference and never copied, so getView always
 * reads the current list. Tapping a row's setting text sends message 100100, with the row position
 * in arg1, to the constructor's Handler.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import java.util.List;

/**
 * 自动行权 持仓列表
 */
public class PbOptionAutoExerciseHoldingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, since getCount and getView read it directly.
     */
    private List<PbOption> options;
    private Handler handler;

    public PbOptionAutoExerciseHoldingAdapter(Context context, List<PbOption> options, Handler handler) {
        this.context = context;
        this.options = options;
        this.handler = handler;
    }



    /**
     * Only swaps the reference. The list view redraws after notifyDataSetChanged is called on this
     * adapter.
     */
    public void setDatas(List<PbOption> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return this.options.size();
    }

    @Override
    public Object getItem(int position) {
        return this.options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only for a newly inflated row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            synchronized (this) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.pb_trade_qq_zdxqcc_listview_item, null);
                holder = new ViewHolder();
                holder.positionNameView = (TextView) convertView.findViewById(R.id.tv_position_name);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                holder.canUseView = (TextView) convertView.findViewById(R.id.tv_canuse);
                holder.averageView = (TextView) convertView.findViewById(R.id.tv_average);
                holder.nowPriceView = (TextView) convertView.findViewById(R.id.tv_nowprice);
                holder.floatProfitView = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                holder.xingquanSettingView = (TextView) convertView.findViewById(R.id.tv_xingquan_setting);

                holder.positionImageView = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.positionDateView = (TextView) convertView.findViewById(R.id.tv_position_date);
                holder.positionLastDaysView = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbOption option = this.options.get(position);
        holder.positionNameView.setText(option.getMname());
        holder.positionView.setText(option.getMchicang());
        holder.canUseView.setText(option.getMcangcha());
        holder.averageView.setText(option.getAverateprice());
        holder.nowPriceView.setText(option.getMlatestprice());
        holder.floatProfitView.setText(option.getFudongyk());
        // The profit text is parsed with StringToValue, and PbViewTools.getColor picks the text
        // colour from that number.
        int color = PbViewTools.getColor(PbSTD.StringToValue(option.getFudongyk().toString()));
        holder.floatProfitView.setTextColor(color);
        // A new listener on each bind, so the click carries this row's position and not the
        // position of a recycled row.
        holder.xingquanSettingView.setOnClickListener(new OnSettingClickListener(position));

        holder.positionDateView.setText(option.getmDueTime());
        // The threshold is inclusive: 7 days left uses the first colour and 8 uses the second.
        // Both branches set a colour, so a recycled row never keeps the previous one.
        if (option.getDays() <= 7) {
            holder.positionLastDaysView.setTextColor(0xffd42626);
        }
        else {
            holder.positionLastDaysView.setTextColor(0xff0d7aff);
        }
        holder.positionLastDaysView.setText(option.getMoldtime());
        return convertView;
    }

    /**
     * Holds the views of one row, found once at inflation.
     */
    class ViewHolder {
        TextView positionNameView;
        TextView positionView;
        TextView canUseView;
        TextView averageView;
        TextView nowPriceView;
        TextView floatProfitView;
        TextView xingquanSettingView;
        ImageView positionImageView;
        TextView positionDateView;
        TextView positionLastDaysView;
    }

    public class OnSettingClickListener implements View.OnClickListener {

        private int position;

        public OnSettingClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position is checked again at click time because setDatas may have swapped in a
            // shorter list since the row was bound. Nothing is sent without a handler.
            if (position >= 0 && position < options.size() && null != handler) {
                Message msg = handler.obtainMessage();
                msg.what = 100100;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }

        }
    }
}
