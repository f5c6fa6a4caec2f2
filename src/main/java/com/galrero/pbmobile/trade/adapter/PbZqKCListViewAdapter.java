/*
 * Shows order records held as JSON objects, one row per array element, reading each field by a
 * numeric string key. Each row shows a name, code, type, price and a quantity computed from two
 * fields. Tapping a row toggles checkedIndex and redraws the list; only the checked row shows its
 * menu, and tapping the menu's button posts the row index to the supplied handler. The price is
 * reformatted with the decimal count from the quote name table when the instrument is found there.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZqKCListViewAdapter extends BaseAdapter {

    public Context mContext;
    private JSONArray datas;
    // 当前选中的项
    private int checkedIndex = -1;

    private Handler handler;


    public PbZqKCListViewAdapter(Context mContext, JSONArray datas, Handler handler) {
        this.datas = datas;
        this.mContext = mContext;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the row whose menu is shown, with -1 meaning none. This call does not redraw anything
     * by itself; the row listener calls notifyDataSetChanged right after changing the value.
     */
    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pb_zq_kc_listview_item, null);
            holder = new ViewHolder();
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_kcname);
            holder.codeText = (PbAutoScaleTextView) convertView.findViewById(R.id.pb_tv_qq_code);
            holder.typeText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kclx);
            holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcwtjg);
            holder.quantityText = (TextView) convertView.findViewById(R.id.pb_tv_qq_kcsl);
            holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
            holder.menuButton = convertView.findViewById(R.id.tv_kc_cd);
            holder.itemLayout = convertView.findViewById(R.id.zq_trade_kc_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject json = (JSONObject) datas.get(position);

        // getAsString returns each field as a string, or null when the key is absent, which is why
        // later fields are checked for null.
        String stockCode = json.getAsString("63");

        String tradeMarket = json.getAsString("54");

        String stockName = json.getAsString("64");
        // 名称为空时用代码代替
        if (stockName == null || stockName.isEmpty()) {
            if (stockCode != null && !stockCode.isEmpty())
                stockName = stockCode;
            else
                stockName = "";
        }

        holder.nameText.setText(stockName);
        holder.codeText.setText(stockCode);
        String KCLX = json.getAsString("270");
        // When the type field is empty, the type name is derived instead from the first character
        // of the trade_api_bh field, passed to PbDataTools.getMMLBMCByMMLB.
        if (TextUtils.isEmpty(KCLX)) {
            String trade_api_bh = json.getAsString("112");
            char mmlb = trade_api_bh.charAt(0);
            KCLX = PbDataTools.getMMLBMCByMMLB(mmlb);
        }
        String KCWTJG = json.getAsString("129");
        String KYSL = json.getAsString("130");
        // A null or empty quantity becomes "0" before parsing, so a missing field counts as zero
        // in the subtraction below.
        if (KYSL==null)
            KYSL = "0";
        else if (KYSL.length()==0)
            KYSL = "0";
        KYSL = PbSTD.subZeroAndDot(KYSL);
        String DJSL =  json.getAsString("113");
        if (DJSL==null)
            DJSL = "0";
        else if (DJSL.length()==0)
            DJSL = "0";
        DJSL = PbSTD.subZeroAndDot(DJSL);
        // The displayed quantity is KYSL minus DJSL. For example, 500 and 200 give 300, and a
        // missing DJSL gives 500.
        int KCSLValue =  new Integer(PbSTD.StringToInt(KYSL)) - new Integer(PbSTD.StringToInt(DJSL));
        String KCSL = String.valueOf(KCSLValue);
        holder.typeText.setText(KCLX);
        holder.quantityText.setText(KCSL);
        //显示前保留名称表中小数位数
        StringBuffer sb = new StringBuffer();
        // Converts the trade market and code into a quote market, returned into hqMarket, and a
        // quote code, appended to sb. Both values then key the name-table lookup.
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, stockCode, sb, null);
        PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
        PbNameTable nameTable = hqDataManager.getNameTable(hqMarket);
        PbNameTableItem nameTableItem = new PbNameTableItem();
        boolean bSuccess = nameTable.getItemData(nameTableItem, hqMarket, sb.toString());
        // When the entry is found, the price string is parsed and redrawn with that entry's
        // PriceDecimal digits. Otherwise the raw string is shown exactly as received.
        if (bSuccess) {
            float fPrice = PbSTD.StringToValue(KCWTJG);
            String priStr = PbViewTools.getStringByFloatPrice(fPrice, 0, nameTableItem.PriceDecimal);
            holder.priceText.setText(priStr);
        } else {
            holder.priceText.setText(KCWTJG);
        }

        // A new listener is attached on every bind, so a recycled row always reports its current
        // position.
        holder.itemLayout.setOnClickListener(new CCOnClickListener(position));
        // 显示选中项的菜单布局
        if (checkedIndex == position) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            // 菜单按钮点击事件
            holder.menuButton.setOnClickListener(new BtnZhanKaiListener(position, holder));
        } else {
            // 隐藏菜单布局
            holder.menuLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        PbAutoScaleTextView nameText;
        PbAutoScaleTextView codeText;
        TextView typeText;
        TextView priceText;
        TextView quantityText;
        RelativeLayout menuLayout;
        View menuButton;
        View itemLayout;

    }

    // 单击Item，选中、取消选中
    class CCOnClickListener implements View.OnClickListener {

        private int pos;

        public CCOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping a row other than the checked one moves the menu to that row; tapping the
            // checked row again resets checkedIndex to -1. notifyDataSetChanged reruns getView,
            // which hides the old menu and shows the new one.
            if (checkedIndex == -1 || checkedIndex != pos) {
                // 展开指定项
                setCheckedIndex(pos);
            } else {
                // 关闭当前选中项
                checkedIndex = -1;
            }
            notifyDataSetChanged();
        }
    }

    class BtnZhanKaiListener implements View.OnClickListener {

        private int pos;
        private ViewHolder holder;

        public BtnZhanKaiListener(int pos, ViewHolder holder) {
            this.pos = pos;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Sends what 100011 with arg1 set to the row index. What follows is decided by the
            // handler's owner.
            if (v == holder.menuButton) {
                if (handler == null) {
                    return;
                }

                Message msgDanTui = handler.obtainMessage();
                msgDanTui.what = 100011;
                //行索引加到messagecontent中发给父窗口
                msgDanTui.arg1 = pos;
                handler.sendMessage(msgDanTui);
            }

        }
    }
}
