/*
 * A BaseAdapter for the list of automatic exercise strategies. At most one row is checked at a
 * time, through checkedIndex, where -1 means none. Tapping a row's strategy area toggles the
 * check, redraws the list and sends message 100000 with the position to the Handler. The checked
 * row alone shows a menu, whose change and cancel views send 100101 and 100102 with the position.
 * setDatas does not clear checkedIndex, so an old index stays unless resetIndex or setCheckedIndex
 * is called.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoExerciseUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;

import java.util.List;

/**
 * 自动行权策略列表
 */
public class PbOptionStrategyListAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private List<PbOptionAutoStrategy> strategies;
    /**
     * The position of the row whose menu is open, or -1 when no row is checked.
     */
    private int checkedIndex = -1;


    public PbOptionStrategyListAdapter(Context context, List<PbOptionAutoStrategy> strategies, Handler handler) {
        this.context = context;
        this.strategies = strategies;
        this.handler = handler;
    }

    public void setDatas(List<PbOptionAutoStrategy> strategies) {
        this.strategies = strategies;
    }

    /**
     * Does not redraw; the menu hides only on the next getView pass.
     */
    public void resetIndex() {
        this.checkedIndex = -1;
    }


    @Override
    public int getCount() {
        return this.strategies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes any int without checking the range and does not redraw. A value matching no row simply
     * shows no menu.
     */
    public void setCheckedIndex(int position) {
        this.checkedIndex = position;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookup happen only for a new row. A recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                LayoutInflater inflate = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.pb_trade_qq_zdxq_yszlb_item, null);

                holder.optionIconView = (ImageView) convertView.findViewById(R.id.iv_xingquan_quanli);
                holder.optionNameView = (TextView) convertView.findViewById(R.id.tv_option_name);
                holder.strategyNameView = (TextView) convertView.findViewById(R.id.tv_strategy_name);
                holder.strategyValueView = (TextView) convertView.findViewById(R.id.tv_strategy_value);
                holder.exerciseAmountView = (TextView) convertView.findViewById(R.id.tv_exercise_amount);
                holder.positionImageView = (ImageView) convertView.findViewById(R.id.image_position_qi);
                holder.positionDateView = (TextView) convertView.findViewById(R.id.tv_position_date);
                holder.positionLastDaysView = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
                holder.optionInfoLayout = convertView.findViewById(R.id.ll_option_info);
                holder.alreadySetMenuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_already_set_list_menu);
                holder.changeView = (TextView) convertView.findViewById(R.id.tv_change);
                holder.cancelView = (TextView) convertView.findViewById(R.id.tv_cancle);
                holder.strategyLayout = convertView.findViewById(R.id.ll_qq_zdxq_strategy);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbOptionAutoStrategy strategy = this.strategies.get(position);
        holder.optionNameView.setText(strategy.optionName);
        if (strategy.isOption) {
            holder.optionIconView.setVisibility(View.VISIBLE);
        } else {
            holder.optionIconView.setVisibility(View.GONE);
        }
        holder.strategyNameView.setText(strategy.strategyName);

        String strategyValue = strategy.strategyValue;
        // Adds "%" only when PbOptionAutoExerciseUtils classes the strategy type as a percent.
        if (PbOptionAutoExerciseUtils.isStrategyPercent(strategy.strategyType)) {
            strategyValue = strategyValue + "%";
        }

        holder.strategyValueView.setText(strategyValue);

        // The amount is truncated to an int, and 0 shows as "--". For example, "0.6" gives "--"
        // and "12.0" gives "12".
        int amount = (int) PbSTD.StringToDouble(strategy.optionExerciseAmount);
        String optionLQuantity = String.valueOf(amount);
        if (amount == 0) {
            optionLQuantity = "--";
        }
        holder.exerciseAmountView.setText(optionLQuantity);

        // The info block follows isOption, the same as the icon above.
        if (strategy.isOption) {
            holder.optionInfoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.optionInfoLayout.setVisibility(View.GONE);
        }

        holder.positionDateView.setText(strategy.optionExerciseDate);
        // The threshold is inclusive: 7 days left uses the first colour and 8 uses the second.
        // Both branches set a colour, so recycled rows never keep the previous one.
        if (strategy.dueDays <= 7) {
            holder.positionLastDaysView.setTextColor(0xffd42626);
        } else {
            holder.positionLastDaysView.setTextColor(0xff0d7aff);
        }
        holder.positionLastDaysView.setText(strategy.optionDueDays);

        holder.strategyLayout.setOnClickListener(new ToggleOnClickListener(position));

        // The menu listeners are set only on the checked row. Each is given the holder so that
        // onClick can tell change from cancel by comparing views.
        if (checkedIndex == position) {
            holder.alreadySetMenuLayout.setVisibility(View.VISIBLE);
            holder.changeView.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.cancelView.setOnClickListener(new BtnZhanKaiListener(position, holder));
        } else {
            holder.alreadySetMenuLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView optionIconView;
        TextView optionNameView;
        TextView strategyNameView;
        TextView strategyValueView;
        TextView exerciseAmountView;
        ImageView positionImageView;
        TextView positionDateView;
        TextView positionLastDaysView;
        View optionInfoLayout;
        View strategyLayout;
        RelativeLayout alreadySetMenuLayout;
        TextView changeView;
        TextView cancelView;

    }

    class ToggleOnClickListener implements View.OnClickListener {
        private int position;

        public ToggleOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 如果选中的位置和点击的位置相同，则恢复默认-1
            if (checkedIndex != -1 && checkedIndex == position) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }
            // 更新listview
            notifyDataSetChanged();
            // Sent for every tap with the tapped position, whether the tap checked or unchecked
            // the row.
            if (null != handler) {
                Message msg = handler.obtainMessage();
                msg.what = 100000;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * One class serves both menu views. It compares the clicked view with the holder's change and
     * cancel views by identity, and does nothing for any other view or when there is no handler.
     */
    class BtnZhanKaiListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        public BtnZhanKaiListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.changeView) {
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 100101;
                msg.arg1 = position;
                handler.sendMessage(msg);
            } else if (v == holder.cancelView) {
                if (handler == null) {
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 100102;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

}
