/*
 * Binds a JSONArray of order records to inflated list rows, reading every field by a numeric
 * string key and caching child views in a ViewHolder tag. getView derives a type label from keys
 * "261" and "130" and builds a display name through a market-code lookup with two fallbacks. It
 * takes the status name and color from PbViewTools and shows the cancel button only for statuses
 * PbDataTools accepts. A row tap only toggles checkedIndex and redraws, while the cancel button
 * posts what code 100011 with the position in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Adapter for a JSONArray whose items are JSONObjects, read by string keys through getAsString. One row at
 * a time can be expanded. A tap on the cancel button is sent to messageHandler.
 */
public class PbQHQQTradeXQCDListViewAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount casts its size to int and getView casts each entry to
     * JSONObject, so every entry must be a JSONObject.
     */
    public JSONArray mDatas; // 持仓数据集
    public Context mContext;
    private int checkedIndex = -1;
    /**
     * May be null, in which case the cancel listener drops the tap.
     */
    private Handler messageHandler; // 消息处理器

    /**
     * 初始化数据
     * 
     * @param c
     * @param datas
     */
    public PbQHQQTradeXQCDListViewAdapter(Context c,
                                           JSONArray datas, Handler mHandler) {
        // 构造函数
        this.mContext = c;
        this.mDatas = datas;
        this.messageHandler = mHandler;
    }

    /**
     * 返回增加或更改后的数据
     * 
     * @return
     */
    public JSONArray getDatas() {
        return mDatas;
    }

    /**
     * 设置增加或更改数据
     * 
     * @param mDatas
     */
    public void setDatas(JSONArray mDatas) {
        // Replaces the reference only; notifyDataSetChanged must follow to redraw, and
        // checkedIndex still refers to an index, now in the new array.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        // 绘图
        ViewHolder holder = null;
        if (convertView == null) {
            // 截取组件指针
            synchronized (this) {
                holder = new ViewHolder();
                convertView =
                        ((LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.pb_trade_qhqq_xqcd_listview_item, null);

                holder.timeText = (TextView) convertView
                        .findViewById(R.id.tv_xqcd_time);
                holder.typeText = (TextView) convertView
                        .findViewById(R.id.tv_xqcd_type);
                holder.optionNameText = (TextView) convertView
                        .findViewById(R.id.tv_xqcd_optionname);
                holder.quantityText = (TextView) convertView
                        .findViewById(R.id.tv_xqcd_num);
                holder.statusText = (TextView) convertView
                        .findViewById(R.id.tv_xqcd_state1);
                holder.cancelButton = (ImageView) convertView
                        .findViewById(R.id.tv_xqcd_state2);
                holder.arrowImage = (ImageView) convertView
                        .findViewById(R.id.iv_qhqq_xiala);
                holder.menuLayout = (LinearLayout) convertView
                        .findViewById(R.id.rlayout_kc_list_menu);
                holder.remarkText = (TextView) convertView.findViewById(R.id.tv_qhqq_beizhu);
                holder.itemLayout = convertView.findViewById(R.id.qhqq_trade_kc_layout);
                // 存下所有的组件指针，方便后面使用
                convertView.setTag(holder);
            }
        } else {
            // 取出组件指针
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the current size returns the row unbound, so it keeps whatever a
        // recycled row last showed.
        if((position >= getCount())) {
            return convertView;
        }
        JSONObject value = (JSONObject) mDatas.get(position);
        String valueStr = value.getAsString("159");

        //时间
        holder.timeText.setText(valueStr);

        valueStr = value.getAsString("261");
        boolean isExecute = false;
        // A "261" value of "1" in any case counts as execute only when "130" parses to a non-zero
        // number, "2" never does, and any other value always does. For example, "1" with "130" of
        // "0" gives false and the second label and color, while "1" with "5" gives true.
        if (valueStr.equalsIgnoreCase("1")) {

            float value261 = PbSTD.StringToValue(value.getAsString("130"));
            isExecute = (value261 != 0);
        } else if (valueStr.equalsIgnoreCase("2")) {
            isExecute = false;
        } else {
            isExecute = true;
        }

        if (isExecute) {
            //标的类型
            holder.typeText.setText(mContext.getResources().getString(R.string.IDS_XingQuan));
            holder.typeText.setTextColor(mContext.getResources().getColor(R.color.pb_color3));
        } else {
            //标的类型
            holder.typeText.setText(mContext.getResources().getString(R.string.IDS_FangQi));
            holder.typeText.setTextColor(mContext.getResources().getColor(R.color.pb_color2));
        }
        //期权名称
        String optionName = value.getAsString("63");
        String exChG = value.getAsString("54");
        StringBuffer input = new StringBuffer();
        StringBuffer output = new StringBuffer();

        // Fills output with a code derived from the exchange and option name; if that is empty,
        // the name falls back to key "64" and then to the raw "63" value.
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(exChG, optionName,
                input, output);
        String pId = output.toString();

        if (TextUtils.isEmpty(pId)) {
            pId = value.getAsString("64");
        }

        if (TextUtils.isEmpty(pId)) {
            pId = optionName;
        }
        ArrayList<String> separateString = new ArrayList<String>();
        // When the call reports a split, its first two parts are shown on two lines; otherwise the
        // name stays on one line.
        boolean isShowSeperateString = PbDataTools.separateStringByGouGuorCP(pId, separateString);
        if (isShowSeperateString) {
            StringBuilder sb = new StringBuilder();
            sb.append(separateString.get(0));
            sb.append("\n");
            sb.append(separateString.get(1));
            pId = sb.toString();
        }
        holder.optionNameText.setText(pId);
        //数量
        valueStr = value.getAsString("130");
        // The quantity is parsed as a number and cast to int, which drops any fraction, so a value
        // of 2.9 shows as 2.
        holder.quantityText.setText(PbSTD.IntToString((int)PbSTD.StringToValue(valueStr)));


        //委托状态
        valueStr = value.getAsString("156");
        String wtztName = PbViewTools.getWtztName(valueStr);
        holder.statusText.setText(wtztName);
        int wtztColor = PbViewTools.getWtztColor(valueStr);
        holder.statusText.setTextColor(wtztColor);
        //可撤单时显示撤单按钮
        if (PbDataTools.isCDStatusEnabled(valueStr)) {
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }
        holder.cancelButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
        valueStr = value.getAsString("163");
        holder.remarkText.setText("备注：" + valueStr);

        // Rebinding on every call keeps the captured position in step with a recycled row.
        holder.itemLayout.setOnClickListener(new CCOnClickListener(position));
        // The arrow drawable follows the expanded state so a recycled row does not keep an open
        // arrow.
        if (checkedIndex == position) {
            // 展开的listItem显示出按钮布局
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.drawable.pb_qhqq_xq_xiala_up);
        } else {
            // 为展开listItem不显示出按钮布局
            holder.menuLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.pb_qhqq_xq_xiala);
        }

        return convertView;
    }

    /**
     * Wired only to the cancel button; it still checks the clicked view against the holder's
     * button before posting.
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
            if (v == holder.cancelButton) {
                // 撤单
                if (messageHandler == null) {
                    return;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 100011;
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
            // The open row closes to -1 and any other row opens; unlike the cancel button, this
            // sends no message and only redraws.
            if ((checkedIndex != -1) && (checkedIndex == position)) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }

            notifyDataSetChanged();

        }

    }

    /**
     * Child views of one row, cached in the row's tag at inflation.
     */
    public static class ViewHolder {
        TextView timeText;
        TextView typeText;
        TextView optionNameText;
        TextView quantityText;
        TextView statusText;
        ImageView cancelButton;
        ImageView arrowImage;
        LinearLayout menuLayout;
        TextView remarkText;
        View itemLayout;
    }
}
