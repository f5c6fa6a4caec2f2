/*
 * Binds a JSONArray of position records to list rows, each showing name and code, a direction
 * icon, position and available quantities, an average price and a profit column. Quote data is
 * looked up per row through a name-table entry. That entry also decides the icon variant, the
 * price precision and whether profit can be computed from the latest price. Tapping a row toggles
 * checkedIndex and redraws, so getView shows the action menu only on that row. Row taps and
 * menu-icon taps go to the owner's Handler, when one was given, as messages with the row position
 * in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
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
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradePositionListViewAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * Must hold JSONObject elements and must not be null, since getCount reads its size and
     * getView casts each element.
     */
    public JSONArray mDatas;
    /**
     * Refers to a row position, not a record, so replacing the array with setDatas keeps the same
     * index expanded.
     */
    private int checkedIndex = -1; // 用于标记第几行持仓被选中,默认没有选中，值为-1
    /**
     * Set only in the constructor; when true the profit column shows the value of key "141"
     * instead of a computed profit.
     */
    private boolean showPercent = false; // 显示盈亏百分比标记
    /**
     * May be null, in which case taps still change the selection but no message is sent.
     */
    private Handler eventHandler;

    /**
     * Stores the array reference itself, so changes the owner makes to it appear after the next
     * notifyDataSetChanged.
     */
    public PbXHTradePositionListViewAdapter(Context context, JSONArray datas, Handler eventHandler, boolean showPercent) {
        this.mContext = context;
        this.mDatas = datas;
        this.eventHandler = eventHandler;
        this.showPercent = showPercent;
    }

    public JSONArray getDatas() {
        return mDatas;
    }

    /**
     * Swaps the reference without redrawing; the caller has to call notifyDataSetChanged, and
     * checkedIndex is left unchanged.
     */
    public void setDatas(JSONArray datas) {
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

    /**
     * Does not redraw by itself; -1 collapses every row, and any other value expands only the row
     * at that position on the next redraw.
     */
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;

    }

    public int getCheckedIndex() {
        return this.checkedIndex;
    }

    /**
     * Fills one row. On first use it inflates the layout and caches its child views in a
     * ViewHolder. On every call it rewrites the texts, the direction icon, the profit column and
     * the click listeners from the record at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            synchronized (this) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pb_xh_trade_position_listview_item, null);

                viewHolder.directionIcon = (ImageView) convertView.findViewById(R.id.iv_qh_cc_fx);
                viewHolder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_name);
                viewHolder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_qh_code);
                viewHolder.positionText = (TextView) convertView.findViewById(R.id.tv_qh_cc);
                viewHolder.availableText = (TextView) convertView.findViewById(R.id.tv_qh_ky);
                viewHolder.averageText = (TextView) convertView.findViewById(R.id.tv_average);
                viewHolder.floatProfitText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_chicang_list_menu);

                viewHolder.quoteIcon = (ImageView) convertView.findViewById(R.id.tv_cc_hangqing);
                viewHolder.closeAllIcon = (ImageView) convertView.findViewById(R.id.tv_cc_quanping);
                // Visibility of the close-all icon is decided once per inflated row from global
                // flags; INVISIBLE keeps its space in the menu.
                if (PbGlobalData.getInstance().isWxbxg() || PbGlobalData.getInstance().isHxc()
                        || PbGlobalData.getInstance().isMgl()) {
                    //这些版本不显示全平按钮
                    viewHolder.closeAllIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.closeAllIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.reverseIcon = (ImageView) convertView.findViewById(R.id.tv_cc_fanshou);
                viewHolder.clickLayout = (View) convertView.findViewById(R.id.qq_trade_cc_layout);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) (convertView.getTag());
        }
        JSONObject objDat = (JSONObject) mDatas.get(position);
        String ContractID = objDat.getAsString("63");
        String MarketID = objDat.getAsString("54");
        viewHolder.codeText.setText(ContractID);
        //*方向     0--买1--卖
        String strDirection = objDat.getAsString("112");
        // Only a value that parses to 0 is a buy; every other parsed value is handled as a sell.
        boolean isBuy = PbSTD.StringToValue(strDirection) == 0.0F;
        PbStockRecord stockRecord = new PbStockRecord();
        StringBuffer rtnValue = new StringBuffer();
        // A null entry means no quote lookup, no JZ check, a price precision of 0 and a
        // placeholder instead of the computed profit for this row.
        PbNameTableItem tableItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(MarketID, ContractID);
        if (tableItem != null) {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, tableItem.MarketID, tableItem.ContractID, false);
        }

        String contractName = objDat.getAsString("64");
        // An absent or empty name falls back to the contract code from key "63".
        if (null == contractName || contractName.isEmpty()) {
            contractName = objDat.getAsString("63");
        }
        viewHolder.nameText.setText(contractName);
        boolean isMarketSupportJZ = false;
        if (tableItem != null) {
            isMarketSupportJZ = PbGlobalData.getInstance().isXHMarketSuppportJZ(tableItem.MarketID);
        }
        // Ends as 0, 1 or 2 and is set only when the market supports JZ. Key "742" is used if
        // present, otherwise "1007". In both, a source value of 1 gives type 2, 2 gives type 1 and
        // anything else gives 0, and when neither key exists the type is 2. For example "742" =
        // "2" gives type 1.
        int availReduceCCType = 0;
        if (isMarketSupportJZ) {
            if (objDat.getAsString("742") != null) {
                String strIsAvailReduce = objDat.getAsString("742");
                if (strIsAvailReduce != null) {
                    int isAvailReduceCC = PbSTD.StringToInt(strIsAvailReduce);
                    if (isAvailReduceCC == 1) {
                        availReduceCCType = 2;
                    } else if (isAvailReduceCC == 2) {
                        availReduceCCType = 1;
                    } else {
                        availReduceCCType = 0;
                    }
                }
            } else {
                String strIsAvailReduce = objDat.getAsString("1007");
                if (strIsAvailReduce != null) {
                    int isAvailReduceCC = PbSTD.StringToInt(strIsAvailReduce);
                    if (isAvailReduceCC == 1) {
                        availReduceCCType = 2;
                    } else if (isAvailReduceCC == 2) {
                        availReduceCCType = 1;
                    } else {
                        availReduceCCType = 0;
                    }
                } else {
                    // 无此字段时按1处理
                    availReduceCCType = 2;
                }
            }

        }
        String strPosition = objDat.getAsString("135");//持仓量
        // The quantity is parsed as a number and truncated toward zero, so "12.8" displays as 12;
        // this truncated string is parsed again for the profit below.
        String strAmount = String.valueOf((int) PbSTD.StringToValue(strPosition));
        int amount = PbSTD.StringToInt(strAmount);
        viewHolder.positionText.setText(strAmount);
        String strAverage = "";
        // Stays 0 without a name-table entry, so the average then shows one decimal place.
        int priceDecimal = 0;
        if (tableItem != null) {
            priceDecimal = stockRecord.PriceDecimal;
        }

        try {
            strAverage = objDat.getAsString("136");
            float averagePrice = Float.valueOf(strAverage).floatValue();
            // Builds the format string in two passes: with priceDecimal 2, decimals is 3, the
            // pattern gives "%.3f" and an average of "12.5" shows as "12.500".
            String pattern = "%%.%df";
            int decimals = priceDecimal + 1;
            String format = String.format(pattern, decimals);
            strAverage = String.format(format, averagePrice);
        } catch (Exception e) {
            e.printStackTrace();
            strAverage = "";
        }

        viewHolder.averageText.setText(strAverage);
        String strAvail = objDat.getAsString("137");

        String strAtAvailability = String.valueOf((int) PbSTD.StringToValue(strAvail));
        viewHolder.availableText.setText(strAtAvailability);
        Drawable ccicon = null;
        // Client flags from PbGlobalData take precedence and pick a fixed drawable per direction.
        // Otherwise availReduceCCType 1, 2 or any other value selects one of three drawables for
        // buy or for sell.
        if (isBuy) {
            if(PbGlobalData.getInstance().isMgl()){
                ccicon = mContext.getResources().getDrawable(R.drawable.duocang_mgl);
            }else if (PbGlobalData.getInstance().isWxbxg() || PbGlobalData.getInstance().isMgl()) {
                ccicon = mContext.getResources().getDrawable(R.drawable.duocang_wxbxg);
            } else {
                switch (availReduceCCType) {
                    case 1:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_duojin_qh);
                        break;
                    case 2:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_duozuo_qh);
                        break;
                    default:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_duocang_qh);
                        break;
                }
            }
        } else {
            if(PbGlobalData.getInstance().isMgl()){
                ccicon = mContext.getResources().getDrawable(R.drawable.kongcang_mgl);
            }else if(PbGlobalData.getInstance().isWxbxg()) {
                ccicon = mContext.getResources().getDrawable(R.drawable.kongcang_wxbxg);
            }else {
                switch (availReduceCCType) {
                    case 1:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_kongjin_qh);
                        break;
                    case 2:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_kongzuo_qh);
                        break;
                    default:
                        ccicon = mContext.getResources().getDrawable(R.drawable.pb_kongcang_qh);
                        break;
                }
            }
        }
        viewHolder.directionIcon.setImageDrawable(ccicon);
        // The percentage is shown to two decimals, red above zero, green below and the equal color
        // at zero; for example "-1.234" shows "-1.23" in green.
        if (showPercent) {
            double percent = PbSTD.StringToDouble(objDat.getAsString("141"));
            if (percent > 0) {
                viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_RED);
            } else if (percent < 0) {
                viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
            } else if (percent == 0) {
                viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
            }

            String sPercent = "";
            sPercent = String.format("%.2f", percent);
            viewHolder.floatProfitText.setText(sPercent);
        } else {
            // Without a name-table entry there is no quote price to compare against, so a
            // placeholder is shown.
            if (showPercent || tableItem == null) {
                viewHolder.floatProfitText.setText("----");
            } else {
                // Profit is computed here as (latest - average) * trade unit * quantity for a buy,
                // and with the reverse difference for a sell. For example a buy with average 10.0,
                // latest 10.5, unit 100 and quantity 3 gives 0.5 * 100 * 3 = 150.00, shown in red.
                float averagePrice = PbSTD.StringToValue(objDat.getAsString("136"));//开仓均价
                int positionAmount = (int) PbSTD.StringToValue(strAmount);//持仓量
                int tradeUnit = (int) PbSTD.StringToValue(objDat.getAsString("244"));//交易单位
                // The latest price comes from the quote copied into stockRecord above, so it
                // reflects the cache at bind time. The arithmetic is done in float and only the
                // result is widened to double.
                float nowPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
                double profit = 0;
                if (isBuy) {
                    //(当前价格-开仓均价)*交易单位*持仓量
                    profit = (nowPrice - averagePrice) * tradeUnit * positionAmount;
                } else {
                    //(开仓均价-当前价格)*交易单位*持仓量
                    profit = (averagePrice - nowPrice) * tradeUnit * positionAmount;
                }


                if (profit > 0) {
                    viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_RED);
                } else if (profit < 0) {
                    viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
                } else if (profit == 0) {
                    viewHolder.floatProfitText.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
                }

                String sFloat = "";
                sFloat = String.format("%.2f", profit);
                viewHolder.floatProfitText.setText(sFloat);
            }
        }
        // A new listener is attached on every bind so a recycled row reports its current position.
        viewHolder.clickLayout.setOnClickListener(new CCOnClickListener(position));
        // Menu icon listeners are set only for the expanded row; other rows hide the menu with
        // GONE, which also removes its space.
        if (checkedIndex == position) {
            viewHolder.menuLayout.setVisibility(View.VISIBLE);
            viewHolder.quoteIcon.setOnClickListener(new BtnZhanKaiListener(position, viewHolder));
            viewHolder.closeAllIcon.setOnClickListener(new BtnZhanKaiListener(position, viewHolder));
            viewHolder.reverseIcon.setOnClickListener(new BtnZhanKaiListener(position, viewHolder));
        } else {
            viewHolder.menuLayout.setVisibility(View.GONE);
        }
        return convertView;
    }


    public static class ViewHolder {
        ImageView directionIcon;       //方向图标
        PbAutoScaleTextView nameText;  //品种名
        PbAutoScaleTextView codeText;  //代码名
        TextView positionText;         //持仓总数
        TextView availableText;        //当前可用
        TextView averageText;          //开仓均价
        TextView floatProfitText;      //浮动盈亏

        RelativeLayout menuLayout;
        ImageView closeAllIcon; //全平图标
        ImageView reverseIcon;  //反手图标
        ImageView quoteIcon;    //行情
        View clickLayout;
    }

    /**
     * Tapping the expanded row collapses it to -1, and tapping any other row makes it the only
     * expanded one. The list is redrawn before message 100000 is sent, and arg1 carries the tapped
     * position whether the row opened or closed.
     */
    class CCOnClickListener implements View.OnClickListener {
        private int position;

        public CCOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (checkedIndex != -1 && checkedIndex == position) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }
            notifyDataSetChanged();
            if (eventHandler != null) {
                Message msg = eventHandler.obtainMessage();
                msg.what = 100000;
                msg.arg1 = position;
                eventHandler.sendMessage(msg);
            }
        }
    }

    //事件点击
    class BtnZhanKaiListener implements View.OnClickListener {
        private int position;
        /**
         * The same holder whose icons got this listener, so the identity checks in onClick can
         * match them.
         */
        private ViewHolder holder;

        public BtnZhanKaiListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        /**
         * Matches the clicked view against the holder's icons and sends 100001 for close-all,
         * 100002 for reverse or 100005 for quote, each with the row position in arg1. A null
         * handler or an unmatched view sends nothing.
         */
        @Override
        public void onClick(View view) {
            if (view == holder.closeAllIcon) {
                Message msg;
                if (eventHandler == null) {
                    return;
                }
                msg = eventHandler.obtainMessage();
                msg.what = 100001;
                msg.arg1 = position;
                eventHandler.sendMessage(msg);
            } else if (view == holder.reverseIcon) {
                Message msg;
                if (eventHandler == null) {
                    return;
                }
                msg = eventHandler.obtainMessage();
                msg.what = 100002;
                msg.arg1 = position;
                eventHandler.sendMessage(msg);
            } else if (view == holder.quoteIcon) {
                Message msg;
                if (eventHandler == null) {
                    return;
                }
                msg = eventHandler.obtainMessage();
                msg.what = 100005;
                msg.arg1 = position;
                eventHandler.sendMessage(msg);
            }
        }
    }
}
