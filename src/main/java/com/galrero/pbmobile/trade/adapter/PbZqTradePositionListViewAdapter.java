/*
 * Fills holding rows from a JSON array and computes a profit and a return rate for each row.
 * getView looks up a name-table item from the row's market and code. That item supplies a fallback
 * name, the number of price decimals and the key for a quote lookup. When a quote is found, the
 * latest price, floating profit and rate are shown in red, green or neutral colours; otherwise
 * they show "----". A tap toggles checkedIndex and posts message 100000 with the position to the
 * optional Handler.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 持仓列表数据填充Adapter
 */
public class PbZqTradePositionListViewAdapter extends BaseAdapter
{
    public JSONArray mDatas;
    public Context mContext;

    /**
     * -1 means nothing is selected; the click listener toggles this value.
     */
    private int checkedIndex = -1;
    private Handler handler;

    public PbZqTradePositionListViewAdapter(Context context, JSONArray data, Handler handler)
    {
        mContext = context;
        mDatas = data;
        this.handler = handler;
    }

    public JSONArray getDatas()
    {
        return mDatas;
    }
    public void setDatas(JSONArray data){
        this.mDatas = data;
    }

    @Override
    public int getCount()
    {
        // A null array would throw here; an empty one gives an empty list.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    public void setCheckedIndex(int index){
        checkedIndex = index;
    }

    public int getCheckedIndex(){
        return checkedIndex;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row caches its views in the tag; a recycled row reuses the cached holder.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            synchronized (this) {
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.pb_zq_trade_position_listview_item, null);

                viewHolder.stockName = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_name);
                viewHolder.stockCode = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_code);
                viewHolder.holdingQty = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_cc);
                viewHolder.availableQty = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_zq_ky);
                viewHolder.averagePrice = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_average);
                viewHolder.latestPrice = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_nowprice);
                viewHolder.floatProfit = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
                viewHolder.floatProfitRate = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_fudongyingkui_down);
                viewHolder.layout = convertView.findViewById(R.id.zq_trade_cc_layout);

                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        JSONObject record = (JSONObject) mDatas.get(position);
        String stockCode = record.getAsString("63");
        String pbmarket = record.getAsString("54");
        viewHolder.stockCode.setText(stockCode);
        String stockName = record.getAsString("64");
        // A null result leaves the record's name unchanged, uses 3 price decimals, and sends the
        // row down the "----" branch.
        PbNameTableItem nameItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(pbmarket,stockCode);
        // The name-table name is used only when the record's name is null or empty.
        if (stockName == null || stockName.isEmpty()) {
            if (nameItem != null) {
                stockName = nameItem.ContractName;
            }
        }
        viewHolder.stockName.setText(stockName);
        String holdingQtyString = record.getAsString("135");
        // Quantities are parsed as double and cast to int, which drops any fraction: "1500.00"
        // shows as "1500". holdingQtyString now holds that integer text and is reused in the
        // profit calculation.
        double holdingQty = PbSTD.StringToDouble(holdingQtyString);
        holdingQtyString = String.valueOf((int) holdingQty);
        viewHolder.holdingQty.setText(holdingQtyString);

        String availableQtyString = record.getAsString("137");
        double availableQty = PbSTD.StringToDouble(availableQtyString);
        availableQtyString = String.valueOf((int)availableQty);
        viewHolder.availableQty.setText(availableQtyString);

        // Without a name-table item, prices fall back to 3 decimals.
        int decimal = nameItem!=null? nameItem.PriceDecimal:3;
        String avgPriceStr = record.getAsString("139");
        // Field 139 is read through PbSTD.StringToDouble, like the quantities above, so a row
        // without a usable average price still renders.
        float averagePrice = (float) PbSTD.StringToDouble(avgPriceStr);

        // The float average is rounded half-up to one digit more than the price decimals, e.g.
        // with decimal 2 the value 10.12345 becomes 10.123. That rounded value is both shown and
        // used in the profit maths.
        BigDecimal priceDecimal =new BigDecimal(averagePrice);
        priceDecimal = priceDecimal.setScale(decimal+1, BigDecimal.ROUND_HALF_UP);
        averagePrice = priceDecimal.floatValue();
        String priceString = PbViewTools.getStringByFloatPrice(averagePrice,0,decimal+1);
        viewHolder.averagePrice.setText(priceString);

        PbStockRecord stockData = new PbStockRecord();
        float nowPrice;
        double floatPL;
        // Because of short-circuit evaluation, the quote lookup runs only when nameItem exists; a
        // false return means no quote is available, and the row shows dashes.
        if(nameItem == null ||
                (!PbHQDataManager.getInstance().getHQData_Other().getData(stockData, nameItem.MarketID, nameItem.ContractID, false))) {
            //查询不到商品
            viewHolder.latestPrice.setText("----");
            viewHolder.floatProfit.setText("----");
            viewHolder.floatProfitRate.setText("----");
            viewHolder.floatProfit.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
            viewHolder.floatProfitRate.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
        }
        else {
            nowPrice = PbViewTools.getPriceByFieldNo(5, stockData);
            // The latest price is formatted with the contract's decimal count, which is one digit
            // fewer than the average price.
            String nowPriceString = String.format("%." + decimal + "f", nowPrice);
            viewHolder.latestPrice.setText(nowPriceString);
            //计算浮动盈亏
            double buyProfit = nowPrice - averagePrice;
            double holdingProfit = buyProfit*PbSTD.StringToValue(holdingQtyString);
            if (holdingProfit>0){
                //红色
                viewHolder.floatProfit.setTextColor(PbColorConstants.PB_COLOR1_RED);
                viewHolder.floatProfitRate.setTextColor(PbColorConstants.PB_COLOR1_RED);
            }
            else if (holdingProfit<0){
                //绿色
                viewHolder.floatProfit.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
                viewHolder.floatProfitRate.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
            }
            else if (holdingProfit==0){
                viewHolder.floatProfit.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
                viewHolder.floatProfitRate.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
            }
            // The profit is always shown with two decimals, whatever the price precision.
            floatPL = holdingProfit;
            String res_mr = String.format("%.2f",floatPL);
            viewHolder.floatProfit.setText(res_mr);
            //计算收益率
            BigDecimal lastPrice = new BigDecimal(averagePrice).multiply(new BigDecimal(1000));
            BigDecimal nownPriceDecimal =  new BigDecimal(nowPrice).multiply(new BigDecimal(1000)).subtract(lastPrice);
            // A zero average price would make the division fail, so that case shows "----"
            // instead; any other arithmetic failure is caught below and gives the same text.
            if (!lastPrice.equals(BigDecimal.ZERO)) {
                try {
                    BigDecimal profitRate = nownPriceDecimal.divide(lastPrice, decimal + 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
                    viewHolder.floatProfitRate.setText(String.format("%.2f", profitRate) + "%");
                } catch (Exception e) {
                    viewHolder.floatProfitRate.setText("----");
                }
            }
            else{
                viewHolder.floatProfitRate.setText("----");
            }

        }

        // A new listener on each bind keeps the position correct for recycled views.
        viewHolder.layout.setOnClickListener(new CCOnClickListener(position));

        return convertView;
    }

    class ViewHolder{
        PbAutoScaleTextView stockName;
        PbAutoScaleTextView stockCode;
        PbAutoScaleTextView holdingQty;
        PbAutoScaleTextView availableQty;
        PbAutoScaleTextView averagePrice;
        PbAutoScaleTextView latestPrice;
        PbAutoScaleTextView floatProfit;
        PbAutoScaleTextView floatProfitRate;

        View layout;
    }

    class CCOnClickListener implements View.OnClickListener{
        private int position;
        public CCOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // The same toggle as the other list adapter: tapping the selected row clears
            // checkedIndex to -1, and tapping any other row selects it.
            if (checkedIndex != -1 && checkedIndex == position) {
                checkedIndex = -1;
            } else {
                setCheckedIndex(position);
            }

            notifyDataSetChanged();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // The handler is notified after the redraw, with the tapped position in arg1,
                // whether the tap selected or cleared.
                msg.what = 100000;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }
}
