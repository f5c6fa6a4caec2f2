/*
 * Binds a list of PbFutureOption positions to ListView rows, inflating a row only when none is
 * recycled and caching its child views in a ViewHolder kept as the view's tag. getView fills each
 * row from its item. It switches between two name views and shows a bottom strip only when isQHQQ
 * is true. It sets the condition-order button's visibility and enabled state from a cloud-trade
 * flag that is read once in the constructor. Taps go out through the Handler passed to the
 * constructor: a row tap toggles checkedIndex, redraws and posts a message, and each button in the
 * expanded row posts its own what code with the row position in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQHQQTradePositionListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getItem read it directly, so its size must match
     * what the ListView last saw.
     */
    public ArrayList<PbFutureOption> mDatas; // 持仓数据集
    public Context mContext;
    /**
     * Position of the single expanded row, or -1 when none is open; being an index, it keeps
     * pointing at the same slot after setDatas.
     */
    private int checkedIndex = -1;
    /**
     * May be null; every send site checks it first and then does nothing.
     */
    private Handler messageHandler; // 消息处理器
    private final boolean cloudTradeEnabled; // 云交易支持开关

    /**
     * 初始化数据
     * 
     * @param c
     * @param datas
     */
    public PbQHQQTradePositionListViewAdapter(Context c,
        ArrayList<PbFutureOption> datas, Handler mHandler) {
        // 构造函数
        this.mContext = c;
        this.mDatas = datas;
        this.messageHandler = mHandler;
        // Read once here with -1 arguments, so a later change in cloud-trade support is not picked
        // up until a new adapter is built.
        this.cloudTradeEnabled = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);
    }

    /**
     * 返回增加或更改后的数据
     * 
     * @return
     */
    public ArrayList<PbFutureOption> getDatas() {
        return mDatas;
    }

    /**
     * 设置增加或更改数据
     * 
     * @param mDatas
     */
    public void setDatas(ArrayList<PbFutureOption> mDatas) {
        // Only replaces the reference; nothing is redrawn until notifyDataSetChanged is called,
        // and checkedIndex is left as it was.
        this.mDatas = mDatas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int index) {
        return mDatas.get(index);
    }

    public long getItemId(int index) {
        // Ids are just positions, so they do not stay with an item when items are inserted or
        // removed.
        return index;
    }


    /**
     * Does not redraw by itself; the menu follows the new value on the next getView pass.
     */
    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // 绘图
        ViewHolder holder = null;
        // A null convertView means a fresh row: it is inflated and its child views are looked up
        // once and stored as the tag, so recycled rows reuse that holder and skip findViewById.
        if (convertView == null) {
            // 截取组件指针
            synchronized (this) {
                holder = new ViewHolder();
                convertView =
                    ((LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.pb_qh_trade_position_listview_item, null);

                holder.ccDirectionImage = (ImageView) convertView
                        .findViewById(R.id.iv_qh_cc_fx);
                holder.nameText = (PbAutoScaleTextView) convertView
                        .findViewById(R.id.tv_qh_name);
                holder.qhqqNameText = (TextView) convertView.findViewById(R.id.tv_qhqq_name);
                holder.holdingCountText = (TextView) convertView
                        .findViewById(R.id.tv_qh_cc);
                holder.availableCountText = (TextView) convertView
                        .findViewById(R.id.tv_qh_ky);
                holder.averagePriceText = (TextView) convertView
                        .findViewById(R.id.tv_average);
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
                holder.depositImage = (ImageView) convertView
                        .findViewById(R.id.img_baozhi);
                holder.menuLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rlayout_chicang_list_menu);
                holder.closeAllButton = (ImageView) convertView.findViewById(R.id.tv_cc_quanping);
                holder.reverseButton = (ImageView) convertView.findViewById(R.id.tv_cc_fanshou);
                holder.stopProfitButton = (TextView) convertView.findViewById(R.id.img_cc_zszy);
                holder.itemLayout = convertView.findViewById(R.id.qq_trade_cc_layout);
                holder.bottomLayout = convertView.findViewById(R.id.llayout_qhqq_trade_cc_bottom);
                // 存下所有的组件指针，方便后面使用
                convertView.setTag(holder);
            }
        } else {
            // 取出组件指针
            holder = (ViewHolder) convertView.getTag();
        }

        PbFutureOption item = (PbFutureOption)getItem(position);
        boolean qhqq = item.isQHQQ();
        // 方向
        holder.ccDirectionImage.setImageResource(item
                .getImage_one());

        // 名称
        holder.nameText.setText(item.getHyName());
        // 期货期权使用单独的名称控件
        if (qhqq) {
            // Both visibilities are set in each branch because a recycled row may last have shown
            // the other kind of item.
            holder.nameText.setVisibility(View.GONE);
            holder.qhqqNameText.setVisibility(View.VISIBLE);
            holder.qhqqNameText.setText(item.getHyName());
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.qhqqNameText.setVisibility(View.GONE);
            holder.nameText.setText(item.getHyName());
        }
        // Only a TBBZ of exactly "3" shows the deposit icon; null, empty or any other value hides
        // it, so "3" gives true and "03" gives false.
        String tbbz = item.getTBBZ();
        boolean istb = false;
        if (tbbz == null || tbbz.isEmpty() ){
            istb = false;
        } else {
            if ("3".equals(tbbz)){
                istb = true;
            }else{
                istb = false;
            }
        }
        if (istb){
            holder.depositImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between items.
            holder.depositImage.setVisibility(View.INVISIBLE);
        }

        // 持仓数量
        holder.holdingCountText.setText(item.getCcNum());
        // 可用数量
        holder.availableCountText.setText(item.getKyNum());
        // 成本-均价
        holder.averagePriceText.setText(item.getAveragePrice());
        // 浮动盈亏
        holder.floatingPnlText.setText(item.getFDYK());
        // The P&L text is parsed to a number by PbSTD.StringToValue, and PbViewTools.getColor
        // picks the text color from that number.
        int colorType =
                PbViewTools.getColor(PbSTD.StringToValue(item.getFDYK()
                            .toString()));
        holder.floatingPnlText.setTextColor(colorType);

        if (qhqq) {
            // The bottom strip is filled only for isQHQQ items; for other items it is hidden, and
            // its children keep whatever a recycled row last put in them.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.deliveryImage.setBackgroundResource(item.getImage_two());
            // 交割时间
            holder.dueDateText.setText(item.getDueDate());
            // 剩余天数
            if (item.getDays()<=7) {
                // Seven days or fewer takes the first color, so getDays of 7 gives the first and 8
                // the second; the text itself comes from getDueDays, not getDays.
                holder.daysLeftText.setTextColor(Color.parseColor("#d42626"));
            }else{
                holder.daysLeftText.setTextColor(Color.parseColor("#0d7aff"));
            }
            holder.daysLeftText.setText(item.getDueDays());
            // 保证金
            if (item.getMMBZ()) {
                // A true getMMBZ hides both margin views; otherwise both are shown and filled from
                // the item.
                holder.insuranceImage.setVisibility(View.GONE);
                holder.insuranceText.setVisibility(View.GONE);
            } else {
                holder.insuranceImage.setVisibility(View.VISIBLE);
                holder.insuranceText.setVisibility(View.VISIBLE);
                holder.insuranceImage.setBackgroundResource(item
                        .getImage_three());
                holder.insuranceText.setText(item.getBaoZJ());
            }
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // 给View添加点击事件
        holder.itemLayout.setOnClickListener(new CCOnClickListener(
                    position));
        // The row listener above is replaced on each bind so it carries this row's current
        // position. Only the row equal to checkedIndex shows the menu and gets fresh button
        // listeners; other rows hide the menu, so their older button listeners cannot be tapped.
        if (checkedIndex == position) {
            // 展开的listItem显示出按钮布局
            holder.menuLayout.setVisibility(View.VISIBLE);
            // 给网格按钮添加事件
            holder.closeAllButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.reverseButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
            holder.stopProfitButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
        } else {
            // 为展开listItem不显示出按钮布局
            holder.menuLayout.setVisibility(View.GONE);
        }

        // 条件单按钮的显示与可用状态
        if (cloudTradeEnabled) {
            // Four outcomes: cloud trade off gives hidden and disabled; market not accepted by
            // PbYTZUtils.isConditionEnable gives shown but disabled; accepted but with a listed
            // trade-code prefix gives hidden and disabled; otherwise shown and enabled. Each
            // branch sets visibility, enabled state and background together because a recycled row
            // carries the previous item's state.
            boolean isSupported = PbYTZUtils.isConditionEnable(item.getHqMarket(), item.getGroupFlag());
            if (isSupported) {
                // 合约不支持条件单时隐藏按钮
                if (isSpreadContract(item.getTradeCode().toString())) {
                    holder.stopProfitButton.setVisibility(View.GONE);
                    holder.stopProfitButton.setEnabled(false);
                    setButtonBackground(holder.stopProfitButton, false);
                } else {
                    // 可显示和编辑条件单
                    holder.stopProfitButton.setVisibility(View.VISIBLE);
                    holder.stopProfitButton.setEnabled(true);
                    setButtonBackground(holder.stopProfitButton, true);
                }
            } else {
                // 显示条件单按钮，但不可用
                holder.stopProfitButton.setVisibility(View.VISIBLE);
                holder.stopProfitButton.setEnabled(false);
                setButtonBackground(holder.stopProfitButton, false);
            }
        } else {
            // 不支持云交易时隐藏按钮
            holder.stopProfitButton.setVisibility(View.GONE);
            holder.stopProfitButton.setEnabled(false);
            setButtonBackground(holder.stopProfitButton, false);
        }

        return convertView;
    }

    /**
     * Picks the normal drawable for true and the disabled one for false, so the button's look
     * follows its enabled state.
     */
    private void setButtonBackground(View stopProfitButton, boolean enable) {
        Resources resources = mContext.getResources();
        Drawable background = resources.getDrawable(enable ? R.drawable.pb_newtrade_list_btn_bg : R.drawable.pb_newtrade_list_btn_bg_disable);
        stopProfitButton.setBackground(background);
    }

    private boolean isSpreadContract(String contractCode) {
        return  contractCode.startsWith("SP ")  || contractCode.startsWith("SPC ")  ||
                contractCode.startsWith("SPD ") || contractCode.startsWith("IPS");
    }

    /**
     * Serves the three menu buttons of the expanded row. It tells them apart by comparing the
     * clicked view with the holder's buttons, then posts that button's what code with the row
     * position in arg1.
     */
    class BtnZhanKaiListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;
        public BtnZhanKaiListener(int position, ViewHolder mHolder) {
            // 构造函数
            this.position = position;
            this.holder = mHolder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.closeAllButton) {
                // 全平
                if (messageHandler == null) {
                    return;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 100001;
                msg.arg1 = position;
                messageHandler.sendMessage(msg);

            } else if (v == holder.reverseButton) {
                // 反手
                if (messageHandler == null) {
                    return;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 100002;
                msg.arg1 = position;
                messageHandler.sendMessage(msg);
            } else if (v == holder.stopProfitButton) {
                // 止损止盈
                if (messageHandler == null) {
                    return;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 100006;
                msg.arg1 = position;
                messageHandler.sendMessage(msg);

            }
        }

    }

    class CCOnClickListener implements View.OnClickListener {
        private int position;


        public CCOnClickListener(int position) {
            // 构造函数
            this.position = position;
        }

        public void onClick(View v) {
            // Tapping the open row collapses it to -1, and tapping any other row opens that row
            // instead, so at most one row is open; with checkedIndex 2, tapping row 2 gives -1 and
            // tapping row 5 gives 5.
            if ((checkedIndex != -1) && (checkedIndex == position)) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }

            // Redraws every row so the old row closes and the new one opens.
            notifyDataSetChanged();

            // The message goes out on both expand and collapse with the tapped position in arg1,
            // so a receiver must read getCheckedIndex to tell which happened.
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 100000;
                msg.arg1 = position;
                messageHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Child views of one inflated row, filled once at inflation and reused on each bind of that
     * row.
     */
    public static class ViewHolder {
        ImageView ccDirectionImage;
        PbAutoScaleTextView nameText;
        TextView qhqqNameText;
        TextView holdingCountText;
        TextView availableCountText;
        TextView averagePriceText;
        TextView floatingPnlText;
        ImageView deliveryImage;
        TextView dueDateText;
        TextView daysLeftText;
        ImageView insuranceImage;
        TextView insuranceText;
        RelativeLayout menuLayout;
        ImageView closeAllButton;
        ImageView reverseButton;
        TextView stopProfitButton;
        ImageView depositImage;
        View itemLayout;
        View bottomLayout;
    }

}
