/*
 * Turns each JSONObject in the JSONArray passed in into a row with a name, a buy/sell open/close
 * text coloured by direction, a price and a remaining volume, and counts the records by direction.
 * Tapping a row's trade area toggles checkedIndex and rebinds the list. getView shows the menu
 * layout only on the checked row, and that row's expand button sends message 100011 with its
 * position to the caller's Handler. Price decimals come from the name-table item found through
 * PbTradeData's mapping from trade market and code.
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
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQqKCListViewAdapter extends BaseAdapter {
    /**
     * Held by reference and read live by getCount, getView and both counting methods, so a caller
     * that changes the array must call notifyDataSetChanged.
     */
    private JSONArray data;

    private int checkedIndex = -1;
    public Context mContext;
    private Handler handler;

    public PbQqKCListViewAdapter(Context context, JSONArray data, Handler handler) {
        this.data = data;
        this.mContext = context;
        this.handler = handler;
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
     * Toggles the single checked row: tapping it again sets -1, and tapping another moves the
     * check there. notifyDataSetChanged makes getView run again so the menus open or close.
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
        }
    }


    class ViewHolder {
        TextView nameText;
        TextView typeText;
        TextView priceText;
        TextView volumeText;

        RelativeLayout menuLayout;
        View expandView; //展开按钮
        View tradeLayout;//交易
    }

    public void setCheckedIndex(int position) {
        this.checkedIndex = position;
    }

    public int getCheckedIndex() {
        return this.checkedIndex;
    }


    /**
     * Attached only while its row is checked; it posts message 100011 with the position, or does
     * nothing when no Handler was given.
     */
    class BtnZhanKaiListener implements View.OnClickListener {
        private ViewHolder viewHolder;
        private int position;

        public BtnZhanKaiListener(int position, ViewHolder viewHolder) {
            super();
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (v == viewHolder.expandView) {
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 100011;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.pb_qq_kc_listview_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.pb_tv_qq_kcname);// 合约名称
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
        String pbmarket;
        String tradeZqdm = jsonObj.getAsString("63");
        String tradeMarket = jsonObj.getAsString("54");

        String displayValue = "";
        String zqmc = jsonObj.getAsString("64");//合约名称
        // A name that splits in two is shown as two lines, so parts A and B become A above B. If
        // "64" is empty or missing, "63" is used, and if both are empty the row shows an empty
        // name.
        if (zqmc != null && !zqmc.isEmpty()) {
            StringBuilder contractNameBuilder = new StringBuilder();
            ArrayList<String> contractNameArray = new ArrayList<String>();
            if(PbDataTools.separateStringByGouGuorCP(zqmc,contractNameArray)) {
                contractNameBuilder.append(contractNameArray.get(0)).append("\n")
                        .append(contractNameArray.get(1));
                zqmc = contractNameBuilder.toString();
            }
            displayValue = zqmc;
        }
        if(zqmc == null || zqmc.isEmpty()) {
            String zqdmStr = jsonObj.getAsString("63");
            if (zqdmStr != null && !zqdmStr.isEmpty()) {
                displayValue = zqdmStr;
            }
        }

        // Both values are read as numbers and truncated to int. buildActionText turns direction 0
        // into buy and offset 0 into open, so "112"=1 with "117"=2 gives 卖平.
        int type = jsonObj.getAsNumber("112").intValue();
        int cFlag = jsonObj.getAsNumber("117").intValue();
        String typestr = buildActionText(type,cFlag);
        int color = getPriceColor(type);

        String weituoprice = jsonObj.getAsString("129");
        String maxvolume = jsonObj.getAsString("130");
        String volume = jsonObj.getAsString("113");
        int newv = 0, maxv = 0, vb = 0;
        // Unlike PbQhKCListViewAdapter, empty strings go straight to StringToValue; with "130"=10
        // and "113"=4 the row shows 6.
        if (maxvolume != null) {
            maxv = (int) PbSTD.StringToValue(maxvolume);
        }
        if (volume != null) {
            vb = (int) PbSTD.StringToValue(volume);
        }
        newv = maxv - vb;
        maxvolume = String.valueOf(newv);

        StringBuffer outHQMarket = new StringBuffer();
        // The buffer named outHQMarket takes the argument slot that PbQhKCListViewAdapter uses for
        // the quote code, and its text is passed as the code to getItemData; the name output is
        // skipped with null.
        short hqMarketCode = (short)PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket,tradeZqdm,outHQMarket,null);
        pbmarket = outHQMarket.toString();
        PbNameTable nameTable = PbHQDataManager.getInstance()
                .getNameTable(hqMarketCode);
        boolean isHave = (nameTable != null);
        // The price is reformatted with the item's decimals only when the market has a name table
        // and getItemData returns true; otherwise the raw "129" text stays.
        if (isHave) {
            PbNameTableItem item = new PbNameTableItem();
            if(nameTable.getItemData(item, hqMarketCode, pbmarket)) {
                weituoprice = PbViewTools.getStringByFloatPrice(PbSTD.StringToValue(weituoprice),
                        0,item.PriceDecimal);
            }
        }

        holder.nameText.setText(displayValue);
        holder.typeText.setText(typestr);
        holder.typeText.setTextColor(color);
        holder.priceText.setText(weituoprice);
        holder.volumeText.setText(maxvolume);
        holder.tradeLayout.setOnClickListener(new CCOnClickListener(position));

        // Only the checked row shows its menu; every other row hides it, which also closes a menu
        // a recycled view was still showing.
        if (checkedIndex==position) {
            holder.menuLayout.setVisibility(View.VISIBLE);

            holder.expandView.setOnClickListener(new BtnZhanKaiListener(position,holder));

        }else {
            holder.menuLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Counts records whose "112" is 0, and returns 0 for a null array; the cast requires every
     * element to be a JSONObject.
     */
    public int getBuyDrawbackNum(){
        int  buyDraw = 0;
        if(data == null){
            return buyDraw;
        }
        for (JSONObject object:(Iterable<JSONObject>)(Iterable)data){
            int type = object.getAsNumber("112").intValue();
            if( type == 0){//买委托
                buyDraw++;
            }
        }
        return buyDraw;
    }

    /**
     * Counts only records whose "112" is exactly 1. buildActionText and getPriceColor treat any
     * non-zero direction as sell, so records with other values are counted by neither method.
     */
    public int getSellDrawbackNum(){
        int  sellDraw = 0;
        if(data == null){
            return sellDraw;
        }
        for (JSONObject object:(Iterable<JSONObject>)(Iterable)data){
            int type = object.getAsNumber("112").intValue();
            if( type == 1){//卖委托
                sellDraw++;
            }
        }
        return sellDraw;
    }
    private String buildActionText(int dir, int offset){
        String action = "";
        if (dir == 0) {
            if (offset == 0) {
                action = "买开";
            }else {
                action = "买平";
            }
        }else {
            if (offset == 0) {
                action = "卖开";
            } else {
                action = "卖平";
            }
        }
        return action;
    }

    /**
     * Buy rows get PRICE_UP, and every other direction gets PRICE_DOWN.
     */
    private int getPriceColor(int dir) {
        if (dir == 0) {
            return PbColorConstants.PRICE_UP;
        } else {
            return PbColorConstants.PRICE_DOWN;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

}
