/*
 * Turns each JSONObject in the JSONArray passed in into one list row showing a name, a buy/sell
 * action text, a price and a remaining volume. getView first maps the record's "54" and "63"
 * values to a quote market and code through PbTradeData. It then looks them up in that market's
 * name table to choose the name view and the price decimals. Next it derives the action text from
 * "112" and "117" and the volume from "130" minus "113". Rows are recycled through a ViewHolder
 * kept as the view tag, and each row's expand button reports its position to the caller's Handler
 * as message 100011.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQhKCListViewAdapter extends BaseAdapter {
    /**
     * Held by reference and read live by getCount and getView, so a caller that changes the array
     * must call notifyDataSetChanged before the list redraws.
     */
    private JSONArray data;
    private int checkedIndex = -1;
    public Context mContext;
    private Handler mHandler;
    /**
     * Fixed at construction; it selects which row layout getView inflates, so every row of one
     * adapter uses the same layout.
     */
    private boolean isXhLayout = false;

    public PbQhKCListViewAdapter(Context context, JSONArray data, Handler handler, boolean isXhLayout) {
        this.data = data;
        this.mContext = context;
        this.mHandler = handler;
        this.isXhLayout = isXhLayout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    /**
     * Caches a row's child views so a recycled row skips findViewById; one instance is created per
     * inflated row and stored as that row's tag.
     */
    class ViewHolder {
        PbAutoScaleTextView nameText;
        TextView qhqqNameText;
        TextView typeText;
        TextView priceText;
        TextView volumeText;

        RelativeLayout menuLayout;
        View expandView; //展开按钮
        View tradeLayout;//交易
    }


    /**
     * A new listener is made on every bind, so the position it reports matches the row's current
     * data and not the data the recycled view showed before.
     */
    private class BtnZhanKaiListener implements View.OnClickListener {
        private ViewHolder viewHolder;
        private int position;

        BtnZhanKaiListener(int position, ViewHolder viewHolder) {
            super();
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Clicks from any view other than this row's expand button are ignored, and with no
            // Handler the click does nothing.
            if (v == viewHolder.expandView) {
                if (mHandler == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 100011;
                msg.arg1 = position;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only new rows are inflated; a recycled convertView already carries its layout and
            // holder from an earlier call.
            if (isXhLayout){
                convertView = View.inflate(mContext,
                        R.layout.pb_xh_kc_listview_item, null);
            }else{
                convertView = View.inflate(mContext,
                        R.layout.pb_qh_kc_listview_item, null);
            }
            holder = new ViewHolder();
            holder.nameText = (PbAutoScaleTextView) convertView
                    .findViewById(R.id.pb_tv_qq_kcname);// 合约名称
            holder.qhqqNameText = (TextView) convertView.findViewById(R.id.tv_qhqq_name);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qq_kclx);// 买卖类型
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qq_kcwtjg);// 委托价格,129
            holder.volumeText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qq_kcsl);// 委托数量
            holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
            holder.expandView = (View) convertView.findViewById(R.id.tv_kc_cd);
            holder.tradeLayout = (View)convertView.findViewById(R.id.qq_trade_kc_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObj = (JSONObject) data.get(position);
        String hqCode;
        String tradeZqdm = jsonObj.getAsString("63");
        String tradeMarket = jsonObj.getAsString("54");

        StringBuffer outHQCode = new StringBuffer();
        StringBuffer outHQName = new StringBuffer();

        // Fills outHQCode and outHQName from the trade market and code, and returns the quote
        // market, which is narrowed to short for the name-table lookup.
        short hqMarket = (short) PbTradeData
                .GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeZqdm, outHQCode, outHQName);
        hqCode = outHQCode.toString();
        String hqName = outHQName.toString();

        PbNameTableItem item = new PbNameTableItem();
        PbNameTable nameTable = PbHQDataManager.getInstance()
                .getNameTable(hqMarket);
        boolean isHave = false;
        boolean isQhQqsc = false;
        // isHave depends on the table alone: when the market has a name table it becomes true and
        // item.PriceDecimal later formats the price; without a table the price text is shown as
        // received.
        if (nameTable != null) {
            nameTable.getItemData(item, hqMarket, hqCode);
            if (item != null) {
                isQhQqsc = PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
                isHave = true;
            }
        }
        String displayValue = "";
        // displayValue starts empty, so the quote name always wins when present, then the name
        // from "64", then the raw trade code from "63".
        if ((displayValue == null || displayValue.isEmpty()) && (hqName != null &&
                !hqName.isEmpty())) {
            displayValue = hqName;
        }

        if (displayValue == null || displayValue.isEmpty()) {
            displayValue = jsonObj.getAsString("64");//合约名称
        }
        if (displayValue == null || displayValue.isEmpty()) {
            displayValue = jsonObj.getAsString("63");
        }
        // Names for which isStockQHQiQuan is true go into the second text view instead; when the
        // name splits in two, the parts are joined by a line break, so parts A and B show as A on
        // one line and B below.
        if(isQhQqsc){
            holder.nameText.setVisibility(View.GONE);
            holder.qhqqNameText.setVisibility(View.VISIBLE);
            String qqName = displayValue;
            StringBuilder contractNameBuilder = new StringBuilder();
            ArrayList<String> contractNameArray = new ArrayList<String>();
            if (PbDataTools.separateStringByGouGuorCP(qqName, contractNameArray)) {
                contractNameBuilder.append(contractNameArray.get(0)).append("\n")
                        .append(contractNameArray.get(1));
                qqName = contractNameBuilder.toString();
            }
            holder.qhqqNameText.setText(qqName);
        }else{
            holder.nameText.setVisibility(View.VISIBLE);
            // A recycled row may still show the second name view from an earlier bind of that
            // kind, so it is hidden whenever it is visible or invisible.
            if(holder.qhqqNameText!=null &&
                    (holder.qhqqNameText.getVisibility() == View.VISIBLE
                            || holder.qhqqNameText.getVisibility() == View.INVISIBLE)) {
                holder.qhqqNameText.setVisibility(View.GONE);
            }
            holder.nameText.setText(displayValue);
        }

        String typestr = "";
        // Only a value of 0 from "112" takes the buy branch below; every other value takes the
        // sell branch.
        float f_type = PbSTD.StringToValue(jsonObj.getAsString("112"));
        boolean bIsInferiorCode = false;
        String sTempflag = jsonObj.getAsString("117");
        char cFlag = ' ';
        // Only the first character of "117" counts; an empty string or null leaves the flag as a
        // blank.
        if (sTempflag != null && !sTempflag.isEmpty()) {
            cFlag = sTempflag.charAt(0);
        }
        // Flag '0' forces the open text on both sides, ahead of every other flag check.
        if (cFlag == '0') {
            bIsInferiorCode = true;
        }

        // Flags not listed fall back to open on the buy side but to close on the sell side:
        // "112"="1" with "117"="7" shows 卖平, while "112"="0" with the same flag shows 买开. Every
        // text goes through PbWordsMapper.ss_cash_trade before display.
        if (f_type == 0) { //买
            if (bIsInferiorCode) {
                typestr = PbWordsMapper.share().ss_cash_trade(
                        "买开");
            } else {
                typestr = PbWordsMapper.share().ss_cash_trade(
                        "买开");
                if (cFlag == '1') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "买平");
                } else if (cFlag == '2') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "买入平今");
                } else if (cFlag == '9') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "买定转");
                } else if (cFlag == 'B') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "买转让");
                }
            }
        } else {
            if (bIsInferiorCode) {
                typestr = PbWordsMapper.share().ss_cash_trade(
                        "卖开");
            } else {
                typestr = PbWordsMapper.share().ss_cash_trade(
                        "卖平");
                if (cFlag == '1') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "卖平");
                } else if (cFlag == '2') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "卖出平今");
                } else if (cFlag == '9') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "卖定转");
                } else if (cFlag == 'B') {
                    typestr = PbWordsMapper.share().ss_cash_trade(
                            "卖转让");
                }
            }
        }

        String weituoprice = jsonObj.getAsString("129");
        String maxvolume = jsonObj.getAsString("130");
        String volume = jsonObj.getAsString("113");
        int newv = 0, maxv = 0, vb = 0;
        // A missing "130" or "113" leaves its count at 0 and an empty one is read as "0", so
        // "130"=10 with "113"=3 shows 7, and "130"=10 with no "113" shows 10.
        if (maxvolume != null) {
            if (maxvolume.length() == 0) {
                maxvolume = "0";
            }
            maxv = (int) PbSTD.StringToValue(maxvolume);
        }
        if (volume != null) {
            if (volume.length() == 0) {
                volume = "0";
            }
            vb = (int) PbSTD.StringToValue(volume);
        }
        newv = maxv - vb;
        maxvolume = String.valueOf(newv);
        holder.typeText.setText(typestr);
        holder.volumeText.setText(maxvolume);
        if (isHave) {
            holder.priceText.setText(PbViewTools.getStringByFloatPrice(
                    PbSTD.StringToValue(weituoprice), 0, item.PriceDecimal));
        } else {
            holder.priceText.setText(weituoprice);
        }
        holder.expandView.setOnClickListener(new BtnZhanKaiListener(position,holder));
        return convertView;
    }

    /**
     * The id is the position itself, so an id does not follow a record when the array changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
