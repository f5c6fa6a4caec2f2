/*
 * Fills the rows of an option quote table, where each record becomes one LinearLayout of TextView
 * cells, one per id from the stock-option or futures-option title list chosen by isStock. Every
 * bind refreshes the record in place from the matching HQ data source. It fills the shared
 * currentRecord through searchBiaoDi when needed, then writes each cell using currentRecord as the
 * second record. All cells read "--" until currentRecord has HQ data. reverseOrder mirrors the
 * cell order and the row colouring, and mTPosition marks the row that splits the two background
 * colours. updateBiaodi only sets a flag that the next bind with an option record acts on.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbTOfferListAdapter2 extends BaseAdapter {
    /**
     * 数据内容
     */
    private ArrayList<PbStockRecord> datas;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 标题所选项
     **/
    private ArrayList<PbMyTitleSetting> titleSettings;

    /** item个数 */
    private int titleCount;
    /**
     * Column field ids in title order. Title i is written into cell i, or into the mirrored cell
     * when reverseOrder is set.
     */
    private ArrayList<Integer> titleIds;

    /** 行数据是否颠倒 */
    private boolean reverseOrder = false;

    /** 数据列宽 */
    private int otherColumnWidth = 0;
    /**
     * Width of the four outermost cells, columnWidth / columnCount. The other cells use
     * columnWidth / (columnCount − 1), so columnCount must be at least 2. For example, 1000 and 5
     * give 200 and 250.
     */
    private int firstColumnWidth = 0;
    private int itemHeight = 0;

    /**是否为股票期权*/
    private boolean isStock = true;
    /**
     * Shared record passed as the second record to every bindCell call and filled by searchBiaoDi.
     * When it is null, or has no HQRecord, every row shows placeholders.
     */
    private PbStockRecord currentRecord;

    private LayoutInflater inflater;

    /** 是否需要重新查询标的 */
    boolean biaoDiPending = false;

    Handler handler;
    /** 列表条目背景切换 */
    private int mTPosition;

    public int getmTPosition() {
        return mTPosition;
    }

    public void setmTPosition(int mTPosition) {
        this.mTPosition = mTPosition;
    }

    public PbTOfferListAdapter2(Context context, int columnWidth, ArrayList<PbStockRecord> datas, boolean reverseOrder, int columnCount, boolean isStock, PbStockRecord currentRecord) {
        this.context = context;
        this.datas = datas;
        this.reverseOrder = reverseOrder;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstColumnWidth = columnWidth / columnCount;
        otherColumnWidth = columnWidth / (columnCount - 1);
        itemHeight = (int) this.context.getResources().getDimension(R.dimen.pb_hq_t_item_height);
        this.isStock = isStock;
        updateNewTitle();
        this.currentRecord = currentRecord;
        handler = new Handler();
    }

    /**
     * titleCount is left unchanged when the new list is null or empty. Rows already built keep
     * their cell count, and getView binds only min(child count, titleIds.size()) cells.
     */
    public void updateNewTitle(){
        if (isStock) {
            titleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
        } else {
            titleSettings = PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
        }
        titleIds = new ArrayList<Integer>();
        if ((null != titleSettings) && titleSettings.size() > 0) {
            for (int i = 0; i < titleSettings.size(); i++) {
                PbMyTitleSetting titleSetting = titleSettings.get(i);
                int id = Integer.parseInt(titleSetting.id);
                titleIds.add(id);
            }
            titleCount = titleIds.size();
        }
    }

    public void updateBiaodi() {
        biaoDiPending = true;
    }

    public ArrayList<PbStockRecord> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<PbStockRecord> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas == null) {
            return null;
        }
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_t_hv_item_data2, null);
                holder.row = (LinearLayout) convertView;
                addColumnViews(titleCount, holder);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(null == currentRecord){
            clearCells(holder);
            return convertView;
        }

        PbStockRecord record = (PbStockRecord) getItem(position);
        if (record.ContractID.isEmpty()) {
            clearCells(holder);
            return convertView;
        }
        if (titleCount <= 0) {
            clearCells(holder);
            return convertView;
        }
        // The record from datas is overwritten in place with the latest data from the option
        // source that matches isStock.
        if (isStock) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, record.MarketID, record.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, record.MarketID, record.ContractID, false);
        }

        // The search runs when this record has option data and currentRecord either has no HQ data
        // yet or a refresh was asked for. The StockMarket and StockCode of the first such row
        // bound are used.
        if ((null != record.OptionRecord) && (null == currentRecord.HQRecord || biaoDiPending)) {
            if (isStock) {
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(currentRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
            } else {
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(currentRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
            }
            biaoDiPending = false;
        }
        if (null == currentRecord.HQRecord) {
            clearCells(holder);
            return convertView;
        }

        if (holder.row == null || holder.row.getChildCount() == 0) {
            clearCells(holder);
        } else {
            int columnCount = holder.row.getChildCount();
            // Both bounds keep i valid for the cells and for titleIds. With reverseOrder and 5
            // cells, title 0 goes to cell 4 and title 4 to cell 0.
            for (int i = 0; i < columnCount && i < titleIds.size(); i++) {
                if (holder.row.getChildAt(i) instanceof TextView) {
                    TextView cell;
                    if (reverseOrder) {
                        cell = (TextView) holder.row.getChildAt(columnCount - 1 - i);
                    } else {
                        cell = (TextView) holder.row.getChildAt(i);
                    }
                    int columnId = titleIds.get(i);
                    bindCell(cell, columnId, record, currentRecord);
                }
            }
            updateRowBackground(position, convertView);
        }
        return convertView;
    }

    /**
     * The four cells nearest the start get firstColumnWidth, or the last four when reversed. For
     * example, reversed with 7 cells, (6 − i) < 4 holds for i = 3 to 6. Every cell has the fixed
     * itemHeight and starts as "--".
     */
    private void addColumnViews(int columnCount, ViewHolder holder) {
        for (int i = 0; i < columnCount; ++i) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine();
            cell.setTextColor(context.getResources().getColor(R.color.pb_color_t3));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.pb_xxh_font24));
            cell.setText("--");

            LinearLayout.LayoutParams layoutParams = null;
            if (reverseOrder) {
                if (((columnCount - 1) - i) < 4) {
                    layoutParams = new LinearLayout.LayoutParams(firstColumnWidth, itemHeight);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(otherColumnWidth, itemHeight);
                }
            } else {
                if (i < 4) {
                    layoutParams = new LinearLayout.LayoutParams(firstColumnWidth, itemHeight);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(otherColumnWidth, itemHeight);
                }
            }
            cell.setLayoutParams(layoutParams);

            holder.row.addView(cell);
        }
    }

    class ViewHolder {
        LinearLayout row;
    }

    private void bindCell(TextView cell, int columnId, PbStockRecord record, PbStockRecord pStockRecord) {
        String value = PbViewTools.getStringByFieldID(record, columnId, pStockRecord);
        if (!cell.getText().toString().equals(value)) {
            cell.setText(value);
            cell.setTextColor(PbViewTools.getColorByFieldID(record, columnId));
        }
        applyLimitColor(columnId, cell, currentRecord, record);

    }

    /**
     * 控制行背景颜色
     **/
    private void updateRowBackground(int position, View convertView) {
        int background = R.color.pb_color_t4;
        if (reverseOrder) {
            if (position < 0 || position >= datas.size()) {
                return;
            }
            if (position < mTPosition) {
                background = R.color.pb_color_t2;
            } else if (position == mTPosition) {
                background = R.drawable.pb_t_offer_beside_xingquanjia_up_down;
            } else {
                background = R.color.pb_color_t4;
            }
            convertView.setBackgroundResource(background);
        } else {
            if (position < 0 || position >= datas.size()) {
                return;
            }
            if (position < mTPosition) {
                background = R.color.pb_color_t4;
            } else if (position == mTPosition) {
                background = R.drawable.pb_t_offer_beside_xingquanjia_up_down;
            } else {
                background = R.color.pb_color_t2;
            }
            convertView.setBackgroundResource(background);
        }
    }

    /**
     * Writes the "--" placeholder into every TextView cell without touching its colour or
     * background.
     */
    private void clearCells(ViewHolder holder) {
        LinearLayout row = holder.row;
        for (int j = 0; j < row.getChildCount(); j++) {
            if (row.getChildAt(j) instanceof TextView) {
                TextView cell = (TextView) row.getChildAt(j);
                cell.setText("--");
            }
        }
    }

    /**
     * 根据字段 判断背景色, 颜色
     **/
    private void applyLimitColor(int column, TextView cell, PbStockRecord pStockRecord, PbStockRecord record) {
        switch (column) {
            case 5:
                String lastValue = PbViewTools.getStringByFieldID(record, column, pStockRecord);
                String zhangTing = PbViewTools.getStringByFieldID(record, 70, null);
                String dieTing = PbViewTools.getStringByFieldID(record, 71, null);
                if (("----".equals(lastValue) == false) && lastValue.equals(zhangTing)) {
                    cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    cell.setBackgroundColor(context.getResources().getColor(R.color.pb_color5));
                } else if (("----".equals(lastValue) == false) && lastValue.equals(dieTing)) {
                    cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    cell.setBackgroundColor(context.getResources().getColor(R.color.pb_color4));
                } else {
                    int nLastPrice = 0;
                    if ((record != null) && (record.HQRecord != null)) {
                        nLastPrice = record.HQRecord.nLastPrice;
                    }
                    int lastBasePrice = PbDataTools.getLastBasePrice(record);
                    int colorValue = nLastPrice - lastBasePrice;

                    int color = PbViewTools.getColor(colorValue);
                    cell.setTextColor(color);
                    cell.setBackgroundResource(R.color.pb_transparent);
                }
                break;
            default:
                break;
        }
    }
}
