/*
 * Feeds a quote list in which each row has a name and code block and a horizontally scrolling
 * strip of value cells, one cell per column id in the user's title settings. The constructor picks
 * a title-setting list from PbGlobalData by pageType and parses its ids into titleIds. getView
 * builds each row once, with cells sized from the cached screen width, and hands the row's scroll
 * view to the hosting fragment or activity. On every bind it fetches fresh quote and base-info
 * records for the row's item and writes one formatted value per title id. A click copies the whole
 * list into the global current-stock array and runs UI command 801001 with the tapped item.
 * updateNewTitle re-reads the settings, and the next bind of each row adds or drops cells to
 * match.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbShrinkTextView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbTOfferHQRightListAdapter extends BaseAdapter {
    /**
     * 数据内容
     */
    private ArrayList<PbNameTableItem> datas;
    /** 行情Fragment **/
    private PbHQBaseFragment qiHuoFragment;
    /**
     * Only the field that matches the runtime type of the constructor's fragment is set, and the
     * rest stay null. getView uses a fragment only when pageType also matches it.
     */
    private PbHQBaseFragment waiPanFragment;
    private PbHQBaseFragment xianHuoFragment;
    private PbHQBaseFragment guPiaoFragment;
    private PbHQBaseFragment guiJinShuFragment;
    /** 上下文对象 **/
    private Context context;
    /** 标题所选项 **/
    private ArrayList<PbMyTitleSetting> titleSettings;
    /** 页面类型 **/
    private int pageType;
    /** 标题列数 **/
    private int columnCount = 5;

    private Activity activity;
    private LayoutInflater inflater;
    /** item个数 */
    private int titleCount;
    /**
     * Column field ids in display order, parsed from titleSettings. Cell i of a row shows the
     * value for titleIds[i].
     */
    private ArrayList<Integer> titleIds;
    /** 列表条目背景切换 */
    private int mTPosition;

    /** 当前是否为股票界面 */
    private boolean useGpTitles = false;
    /** 801107 built with the index title list keeps it when the titles are re-read */
    private boolean useIndexTitles = false;

    private PbStockRecord stockRecord;

    /**
     * Read once in the constructor. All cell and name-block widths are fractions of its
     * widthPixels.
     */
    private DisplayMetrics screenSize;

    /**
     * The page type decides which title list is used. Any pageType outside 10, 11, 13, 14, 18 and
     * 801107 leaves titleSettings null, titleIds empty and titleCount 0.
     */
    public PbTOfferHQRightListAdapter(Application application, Context context, PbHQBaseFragment fragment, ArrayList<PbNameTableItem> datas, boolean reverseOrder, int columnCount, int pageType, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.datas = datas;
        this.pageType = pageType;
        this.columnCount = columnCount;
        if (fragment instanceof PbQiHuoFragment){
            this.qiHuoFragment = (PbQiHuoFragment)fragment;
        } else if (fragment instanceof PbWaiPanFragment){
            this.waiPanFragment = (PbWaiPanFragment)fragment;
        } else if (fragment instanceof PbXianHuoFragment){
            this.xianHuoFragment = (PbXianHuoFragment)fragment;
        } else if (fragment instanceof PbGuPiaoFragment){
            this.guPiaoFragment = (PbGuPiaoFragment)fragment;
        } else if (fragment instanceof PbGuiJinShuFragment){
            this.guiJinShuFragment = (PbGuiJinShuFragment)fragment;
        }
        inflater = LayoutInflater.from(this.activity);
        if (pageType == 10){
            useGpTitles = true;
            titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        } else if (pageType == 11){
            titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        } else if (pageType == 13){
            titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        } else if (pageType == 14){
            titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        } else if (pageType == 18){
            titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
        } else if (pageType == 801107){
            useGpTitles = true;
            // For 801107, the stock title list is used only when columnCount equals its size. For
            // example, with 8 stock titles, columnCount 8 selects that list and columnCount 6
            // selects the index list and sets useIndexTitles.
            if (columnCount == PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size()) {
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
            } else {
                useIndexTitles = true;
                titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
            }
        }
        titleIds = new ArrayList<Integer>();
        if ((null != titleSettings) && titleSettings.size() > 0) {
            for (int i = 0; i < titleSettings.size(); i++) {
                PbMyTitleSetting titleSetting = titleSettings.get(i);
                // Integer.parseInt throws NumberFormatException for an id that is not a decimal
                // integer, which ends the constructor.
                int id = Integer.parseInt(titleSetting.id);
                titleIds.add(id);
            }
            titleCount = titleIds.size();
        }
        screenSize = PbViewTools.getScreenSize(context);
    }

    public int getmTPosition() {
        return mTPosition;
    }

    public void setmTPosition(int mTPosition) {
        this.mTPosition = mTPosition;
    }

    /**
     * Re-reads the title settings after the user edits them. 801107 re-reads the list (stock or
     * index) that the constructor chose, and useGpTitles is not touched. Rows already inflated are
     * given the new number of cells when getView binds them again.
     */
    public void updateNewTitle(){
        if (pageType == 10){
            titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        } else if (pageType == 11){
            titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        } else if (pageType == 13){
            titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        } else if (pageType == 14){
            titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        } else if (pageType == 18){
            titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
        } else if (pageType == 801107){
            if (useIndexTitles) {
                titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
            } else {
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
            }
        }
        titleIds = new ArrayList<Integer>();
        if ((null != titleSettings) && titleSettings.size() > 0) {
            for (int i = 0; i < titleSettings.size(); i++) {
                PbMyTitleSetting titleSetting = titleSettings.get(i);
                int id = Integer.parseInt(titleSetting.id);
                titleIds.add(id);
            }
            // Left unchanged when the new list is empty or null, so it can disagree with titleIds;
            // getView sizes each bound row by titleIds, not titleCount.
            titleCount = titleIds.size();
        }
    }

    public ArrayList<PbNameTableItem> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        this.datas = datas;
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

                // 实例化item视图
                convertView = inflater.inflate(R.layout.pb_hq_qq_right_listview_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);

                // 添加Fragment的scrollView到List
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                // The row's scroll view is registered with whichever host matches both its field
                // and pageType. For 801107 the activity is cast to PbBaseActivity, so it must be
                // one.
                if((null != qiHuoFragment) && (pageType == 11)) {
                    qiHuoFragment.addHViews(scrollView);
                } else if ((null != waiPanFragment) && (pageType == 18)) {
                    waiPanFragment.addHViews(scrollView);
                } else if ((null != guiJinShuFragment) && (pageType == 14)) {
                    guiJinShuFragment.addHViews(scrollView);
                } else if ((null != xianHuoFragment) && (pageType == 13)) {
                    xianHuoFragment.addHViews(scrollView);
                } else if ((null != guPiaoFragment) && (pageType == 10)) {
                    guPiaoFragment.addHViews(scrollView);
                } else if ((null != activity) && (pageType == 801107)) {
                    ((PbBaseActivity) activity).addHViews(scrollView);
                }
                holder.scrollView = scrollView;

                // The name block is 3/9 of the screen width and each value cell is 2/9.
                // Multiplying before dividing keeps integer precision: 1080 px gives 360 and 240,
                // and 1079 px gives 359 and 239.
                int weight1Px = screenSize.widthPixels * 3 / 9 ;
                int weightPx = screenSize.widthPixels * 2 / 9;

                ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
                layoutParams.width = weight1Px;
                holder.nameLayout.setLayoutParams(layoutParams);

                holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.item1);
                holder.codeText = (TextView) convertView.findViewById(R.id.item1_code);

                LinearLayout.LayoutParams layoutParamsCell = new LinearLayout.LayoutParams(weightPx, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsCell.gravity = Gravity.CENTER;
                // Every cell made here shares the single layoutParamsCell instance, so a change to
                // it would affect the whole row.
                addColumns(0, titleCount, holder.itemLayout, layoutParamsCell);

                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new listener is made on each bind so that a recycled row reports its current position,
        // not the one it was first built for.
        clickListener itemListener = new clickListener(position, holder);
        holder.nameLayout.setOnClickListener(itemListener);
        holder.itemLayout.setOnClickListener(itemListener);

        PbNameTableItem item = (PbNameTableItem) getItem(position);
        if (item == null)
            return null;
        // New records are made on every bind and filled by the HQ data manager from the item's
        // MarketID and ContractID. No quote data is kept between binds.
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
        PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);

        // With no titles, the row is returned before the name, code or cells are written.
        if (titleCount <= 0)
            return convertView;

        holder.nameText.setText(item.ContractName);
        String subTitle = item.ContractID;
        String secondName = item.ExchContractID;
        // When ExchContractID is null or empty, the code line falls back to ContractID.
        if (TextUtils.isEmpty(secondName)) {
            secondName = subTitle;
        }
        holder.codeText.setText(secondName);
        // Only TextView children are bound. Child i maps to titleIds[i], so a row built before
        // updateNewTitle gets or drops cells here until it has one per current title.
        if (holder.itemLayout.getChildCount() > titleIds.size()) {
            holder.itemLayout.removeViews(titleIds.size(), holder.itemLayout.getChildCount() - titleIds.size());
        } else if (holder.itemLayout.getChildCount() < titleIds.size()) {
            // Cells added to a row that was built earlier get the same 2/9 screen width as cells
            // made at inflation.
            LinearLayout.LayoutParams layoutParamsCell = new LinearLayout.LayoutParams(screenSize.widthPixels * 2 / 9, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsCell.gravity = Gravity.CENTER;
            addColumns(holder.itemLayout.getChildCount(), titleIds.size(), holder.itemLayout, layoutParamsCell);
        }
        // After the reconciliation above, the child count equals titleIds.size(), so
        // titleIds.get(i) stays in range.
        for (int i = 0; i < holder.itemLayout.getChildCount(); i++) {
            if (holder.itemLayout.getChildAt(i) instanceof TextView) {
                TextView cell = (TextView) holder.itemLayout.getChildAt(i);
                int columnId = titleIds.get(i);
                bindCell(cell, columnId, stockRecord, null, baseInfoRecord, convertView);
            }
        }
        return convertView;
    }

    /**
     * Builds a copy of text with a newline after the character that brings a running width to len.
     * Characters below 255 count 1 and others count 2, and the count restarts after each break.
     * For example, with len 4, "ab中c" counts 1, 2, 4 and becomes "ab中\nc".
     */
    private String wrapText(String text, int len) {
        int count = 0;
        char[] chars = text.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] < 255) {
                count = count + 1;
            } else {
                count = count + 2;
            }
            sb.append(chars[i]);
            if (count >= len) {
                sb.append("\n");
                count = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Makes one value cell: single line, right-aligned and vertically centred, with 20 px right
     * padding. Its text size is the dimension value in raw pixels, and its text starts empty so
     * the first bind always sets text and colour.
     */
    private PbShrinkTextView createTextView(ViewGroup.LayoutParams layoutParams) {
        PbShrinkTextView cell = new PbShrinkTextView(context);

        cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        cell.setSingleLine();
        cell.setTextColor(context.getResources().getColor(R.color.pb_color18));

        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.pb_xxh_font25));

        cell.setText("");
        cell.setPadding(0, 0, 20, 0);

        cell.setLayoutParams(layoutParams);
        return cell;
    }

    /**
     * Appends endColumn − startColumn cells to the row, with the end index excluded. Nothing is
     * added when the end is not above the start.
     */
    private void addColumns(int startColumn, int endColumn, LinearLayout rowLayout, LinearLayout.LayoutParams layoutParams) {
        if (endColumn < startColumn) {
            return;
        }
        for (int column = startColumn; column < endColumn; column++) {
            PbShrinkTextView cell = createTextView(layoutParams);
            rowLayout.addView(cell);
        }
        return;
    }

    /**
     * Caches a row's views. rightLayout is read only by the click listener, to show the pressed
     * state.
     */
    class ViewHolder {
        PbObserverCHScrollView scrollView;
        LinearLayout nameLayout;
        LinearLayout itemLayout;
        LinearLayout rightLayout;
        PbAutoScaleTextView nameText;
        TextView codeText;
    }

    /**
     * 行单击监听
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        /** 下标位置 */
        private int position;
        /** ViewHolder对象 */
        private ViewHolder holder;

        /**
         * Holds the position and row views from the bind that created it. A later rebind of the
         * same row replaces the listener.
         */
        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only the row's own layouts trigger navigation, and other views passed in are
            // ignored.
            if ((v == holder.rightLayout) || (v == holder.itemLayout) || (v == holder.nameLayout)) {

                holder.rightLayout.setPressed(true);

                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // A visitor without a token who must register for command 801001 is shown the
                // registration page, and the list is not opened.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }

                // position comes from the bind that made this listener, and it indexes datas as it
                // is at click time.
                PbNameTableItem realItem = datas.get(position);

                // The global current-stock array is replaced by the adapter's whole list, and
                // stockindex is set to the tapped position, which is the item's index in that
                // array.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);

                Intent intent = new Intent();
                intent.putExtra("market", realItem.MarketID);
                intent.putExtra("code", realItem.ContractID);
                intent.putExtra("groupflag", realItem.GroupFlag);
                intent.putExtra("stockindex", position);

                PbUICommand cmd = new PbUICommand(801001, activity, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN unregisters the handler and ACTION_UP registers it again. Returning
            // false leaves the event unconsumed, so normal click handling still runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                qiHuoFragment.unRegHandler();
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                qiHuoFragment.regHandler();
            }
            return false;
        }

    }

    /**
     * The value is formatted with the quote, the base info and no second record. Text and text
     * colour are written only when the text changed, which keeps repeated binds from redrawing
     * identical cells. The limit colouring then runs on every bind, whether or not the text
     * changed.
     */
    private void bindCell(TextView cell, int columnId, PbStockRecord stockRecord, PbStockRecord pStockRecord, PbStockBaseInfoRecord baseInfoRecord, View convertView) {
        String value = PbViewTools.getStringByFieldIDAllMarket(stockRecord, columnId, pStockRecord, baseInfoRecord);
        if (!cell.getText().toString().equals(value)) {
            cell.setText(value);
            cell.setTextColor(PbViewTools.getColorByFieldID(stockRecord, columnId));
        }
        if (!useGpTitles)
            applyLimitColor(columnId, cell, baseInfoRecord, stockRecord);
    }

    /**
     * 根据字段 判断背景色, 颜色
     * @param column
     * @param cell
     * @param pStockRecord
     * @param record
     */
    private void applyLimitColor(int column, TextView cell, PbStockBaseInfoRecord pStockRecord, PbStockRecord record) {
        // Only column 5 is handled. Its display string is compared with the display strings of
        // fields 70 and 71.
        switch (column) {
            case 5:
                String lastValue = PbViewTools.getStringByFieldID(record, pStockRecord, column);
                String z = PbViewTools.getStringByFieldID(record, 70, null);
                String d = PbViewTools.getStringByFieldID(record, 71, null);
                // The "----" placeholder is excluded so that an empty value never counts as a
                // match. When both fields equal the value, the field-70 branch wins.
                if (("----".equals(lastValue) == false) && lastValue.equals(z)) {
                    cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    cell.setBackgroundResource(R.drawable.pb_new_zhang_ting);
                } else if (("----".equals(lastValue) == false) && lastValue.equals(d)) {
                    cell.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    cell.setBackgroundResource(R.drawable.pb_new_diet_ting);
                } else {
                    // Otherwise the colour comes from the last price minus the base price. For
                    // example, 3520 − 3500 = 20 is passed to getColor, and a missing HQRecord
                    // counts as a last price of 0. The background is reset to transparent, which
                    // clears an earlier limit background on a recycled cell.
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
