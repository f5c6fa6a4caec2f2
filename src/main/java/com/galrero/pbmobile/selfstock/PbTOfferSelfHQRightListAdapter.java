/*
 * Binds each watch-list entry to a row with a fixed-width name column and a horizontally scrolling
 * strip of quote cells, one cell per configured title field. On every bind getView picks one of
 * three quote stores by market type, fills a fresh record (and, for options, the underlying's
 * record), then writes the name, code, alarm icon and each cell through updateCell and
 * updateLimitColor. updateNewTitle sets titleIds and titleCount, which both row creation and
 * binding read, and findAlarm rebuilds alarmMap and redraws. Tapping a row copies the whole list
 * into global state and runs UI command 801001 with the row's index.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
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
import java.util.HashMap;
import java.util.List;

public class PbTOfferSelfHQRightListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;
    private Activity activity;

    private int pageId;
    private PbSelfStockFragment fragment;
    private PbStockRecord stockRecord;
    /**
     * Field IDs of the visible data columns in display order; cell i of every row shows the value
     * for titleIds.get(i).
     */
    private ArrayList<Integer> titleIds;

    private ArrayList<PbMyTitleSetting> titleSettings;
    private int titleCount;

    /**
     * Shared by reference: setDatas swaps it without calling notifyDataSetChanged, and the click
     * handler both indexes into it by position and copies it into global state.
     */
    private ArrayList<PbNameTableItem> datas;

    private DisplayMetrics screenMetrics;
    private int columnCount = 5;
    /**
     * Keys are the market ID (as int) concatenated with the contract code, e.g. market 1000 and
     * "600000" give "1000600000"; the value is never read, only key presence.
     */
    HashMap<String, String> alarmMap = new HashMap<String, String>();

    private int tPosition;

    public int getmTPosition() {
        return tPosition;
    }

    public void setmTPosition(int mTPosition) {
        this.tPosition = mTPosition;
    }

    /**
     * Titles are loaded before any row exists because getView sizes each new row's cells from
     * titleCount; the inflater is built from the activity, not from ctx.
     */
    public PbTOfferSelfHQRightListAdapter(Application application, Context ctx, PbSelfStockFragment fragment, ArrayList<PbNameTableItem> data, boolean localDate, int columnCount, int pageID, Activity activity) {
        this.context = ctx;
        this.activity = activity;
        this.datas = data;
        this.pageId = pageID;
        this.columnCount = columnCount;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
        updateNewTitle();
        screenMetrics = PbViewTools.getScreenSize(context);
    }

    public void updateNewTitle() {
        // titleSettings is assigned only here and only for page 803000, so on any other page it
        // stays null, titleIds stays empty, titleCount stays 0 and getView fills no name, code or
        // cells.
        if (pageId == 803000) {
            titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        }

        // titleIds is rebuilt on every call, but titleCount is only updated when settings are
        // non-empty, so an emptied setting list keeps the old count. Rows already built are resized
        // to the new titles when they are next bound.
        titleIds = new ArrayList<Integer>();

        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting title : titleSettings) {
                // Each setting id must be a decimal integer string, since Integer.parseInt throws
                // NumberFormatException otherwise.
                titleIds.add(Integer.parseInt(title.id));
            }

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
    public Object getItem(int index) {
        if (datas == null) {
            return null;
        }
        return datas.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        PbObserverCHScrollView hScrollView;
        LinearLayout hvItem;
        LinearLayout nameLayout;
        LinearLayout rightLayout;
        TextView nameText;
        TextView codeText;
        ImageView alarmIcon;
    }

    /**
     * Builds one empty data cell: right-aligned, single line, 20 px end padding, text size taken
     * from a dimension in raw pixels; updateCell later fills its text and colour.
     */
    private TextView createCell(ViewGroup.LayoutParams rl) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setSingleLine(true);
        int startPadding = 0;
        int topPadding = 0;
        int endPadding = 20;
        int bottomPadding = 0;

        int strID = R.color.pb_color18;
        text.setTextColor(context.getResources().getColor(strID));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.pb_xxh_font25));
        text.setText("");
        text.setPadding(startPadding, topPadding, endPadding, bottomPadding);

        text.setLayoutParams(rl);
        return text;
    }

    /**
     * Appends count - i blank cells, so it can both build a new row (i = 0) and top up a shorter
     * one (i = current child count); when count is not above i nothing is added. All added cells
     * share the same LayoutParams object.
     */
    private void addBlankCells(int i, int count, LinearLayout headView, LinearLayout.LayoutParams layoutParams) {
        if (count < i) {
            return;
        }
        for (int j = i; j < count; j++) {
            TextView textView = createCell(layoutParams);
            headView.addView(textView);
        }

    }

    /**
     * Text and colour are written only when the displayed string differs, which avoids redundant
     * redraws; updateLimitColor still runs on every bind so its colour and background can override
     * the field colour.
     */
    private void updateCell(TextView textView, int titleID, PbStockRecord stockRecord, PbStockRecord stockRecordRelated,
            PbStockBaseInfoRecord baseInfoRecord, View convertView) {
        String str;
        int color;
        str = PbViewTools.getStringByFieldIDAllMarket(stockRecord, titleID, stockRecordRelated, baseInfoRecord);

        if (!textView.getText().toString().equals(str)) {
            textView.setText(str);
            color = PbViewTools.getColorByFieldID(stockRecord, titleID);
            textView.setTextColor(color);
        }

        updateLimitColor(titleID, textView, baseInfoRecord, stockRecord);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_stock_right_listview_item, null);
                holder.hvItem = (LinearLayout) convertView.findViewById(R.id.hv_item);
                holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.nameLayout);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                holder.alarmIcon = (ImageView) convertView.findViewById(R.id.item1_alarm);
                PbObserverCHScrollView hScrollView = (PbObserverCHScrollView) convertView
                        .findViewById(R.id.item_scroll);
                // Only page 803000 hands each new row's scroll view to the fragment's addHViews;
                // other pages do not register it.
                if (fragment != null && pageId == 803000) {
                    fragment.addHViews(hScrollView);
                }
                holder.hScrollView = hScrollView;
                // The name column takes 3/9 of the screen width and each data cell 2/9; on a 1080
                // px screen that is 360 px and 240 px, so five cells need 1200 px and the strip
                // scrolls sideways.
                int twidth = screenMetrics.widthPixels * 3 / 9;
                int twidth_data = screenMetrics.widthPixels * 2 / 9;
                ViewGroup.LayoutParams layoutParams = holder.nameLayout.getLayoutParams();
                layoutParams.width = twidth;
                holder.nameLayout.setLayoutParams(layoutParams);
                holder.nameText = (TextView) convertView.findViewById(R.id.item1);
                holder.codeText = (TextView) convertView.findViewById(R.id.item1_code);

                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(twidth_data,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.gravity = Gravity.CENTER;
                // Cells are created once per inflated row, matching titleCount at that time. A
                // recycled row is resized below if the titles change later.
                addBlankCells(0, titleCount, holder.hvItem, rl);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // New listeners are attached on every bind because a recycled row now shows a different
        // position, and the listener captures the position it must open.
        holder.nameLayout.setOnClickListener(new clickListener(position, holder));
        holder.hvItem.setOnClickListener(new clickListener(position, holder));

        PbNameTableItem item = (PbNameTableItem) getItem(position);

        if (item == null) {
            return null;
        }
        PbStockRecord stockRecord = new PbStockRecord();
        PbStockRecord stockRecordRelated = null;
        PbStockBaseInfoRecord baseInfoRecord = new PbStockBaseInfoRecord();

        // Exchange options read from the QQ store and also load the underlying into
        // stockRecordRelated; ordinary instruments read from the Other store plus base info;
        // futures options read from the QHQQ store with the same underlying lookup. Only the
        // middle branch fills baseInfoRecord, so it stays empty for both option kinds.
        if (PbDataTools.isStockQiQuan(item.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (null != stockRecord.OptionRecord) {
                stockRecordRelated = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(stockRecordRelated,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            }

        } else if (!PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
            PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, item.MarketID, item.ContractID);
        } else {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, item.MarketID, item.ContractID, false);
            if (null != stockRecord.OptionRecord) {
                stockRecordRelated = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(stockRecordRelated,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            }
        }

        if (titleCount > 0) {
            String name = null;
            String code = null;
            // For either option kind the contract name is split in two; when the split succeeds
            // its first part becomes the name and its second replaces the field-10 code.
            if (PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag) || PbDataTools.isStockQiQuan(item.MarketID)) {
                name = item.ContractName;
                code = PbViewTools.getStringByFieldID(stockRecord, 10);
                ArrayList<String> splitIndex = new ArrayList<String>();
                if (PbDataTools.separateStringByGouGuorCP(name, splitIndex)) {
                    name = splitIndex.get(0);
                    code = splitIndex.get(1);
                }
            } else {
                name = item.ContractName;
                code = PbViewTools.getStringByFieldID(stockRecord, 10);

            }

            holder.nameText.setText(name);
            holder.codeText.setText(code);

            // The icon follows the current alarmMap, which findAlarm rebuilds; the row is hidden
            // with GONE so it takes no space.
            if (isAlarmed(item)) {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alarmIcon.setVisibility(View.GONE);
            }

            // Brings a recycled row to the current title count: a row built with 6 cells now
            // showing 4 titles drops the children at indexes 4 and 5, while one needing 8 gets two
            // blank cells appended at indexes 6 and 7.
            if (holder.hvItem.getChildCount() > titleIds.size()) {
                holder.hvItem.removeViews(titleIds.size(), holder.hvItem.getChildCount() - titleIds.size());
            } else if (holder.hvItem.getChildCount() < titleIds.size()) {
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                        screenMetrics.widthPixels * 2 / 9, ViewGroup.LayoutParams.WRAP_CONTENT);
                cellParams.gravity = Gravity.CENTER;
                addBlankCells(holder.hvItem.getChildCount(), titleIds.size(), holder.hvItem, cellParams);
            }
            // After the resize the child count equals titleIds.size(), so each child index maps to
            // the title at the same index.
            for (int i = 0; i < holder.hvItem.getChildCount(); i++) {
                if (holder.hvItem.getChildAt(i) instanceof TextView) {
                    updateCell((TextView) holder.hvItem.getChildAt(i), titleIds.get(i), stockRecord,
                            stockRecordRelated, baseInfoRecord, convertView);

                }
            }

            // This check runs on every row bind, so while isZXUPDOWN is false each bound row asks
            // the fragment to sort again.
            if (!fragment.isZXUPDOWN) {
                fragment.requestOptionalSorting();
            }

        }

        return convertView;
    }

    /**
     * Replaces all alarm keys with those of the PbCodeInfo entries in the list, skipping nulls and
     * other types, then redraws so every visible row re-checks isAlarmed.
     */
    public void findAlarm(List<Object> listNotifacation) {
        alarmMap.clear();
        for (Object o : listNotifacation) {
            if (o != null && o instanceof PbCodeInfo) {
                PbCodeInfo codeInfo = (PbCodeInfo) o;
                alarmMap.put((int) codeInfo.MarketID + codeInfo.ContractID, codeInfo.ContractID);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isAlarmed(PbNameTableItem item) {
        return alarmMap.containsKey((int) item.MarketID + item.ContractID);
    }

    private void updateLimitColor(int titleID, TextView textView, PbStockBaseInfoRecord baseInfoRecord,
            PbStockRecord stockRecord) {
        int nCurrent = 0;

        // Only field 5 gets extra styling; for every other title ID the colour set by updateCell
        // stands.
        switch (titleID) {
        case 5:
            String current = PbViewTools.getStringByFieldID(stockRecord, baseInfoRecord, titleID);
            String up = PbViewTools.getStringByFieldID(stockRecord, 70, null);
            String down = PbViewTools.getStringByFieldID(stockRecord, 71, null);
            int resid = 0;
            // Neither branch fires for the placeholder "----"; if field 70 and field 71 held the
            // same string, the first branch would win. Both matches use the same text colour and
            // differ only in background drawable.
            if (!"----".equals(current) && current.equals(up)) {
                //涨停
                textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
                resid = R.drawable.pb_new_zhang_ting;
            } else if (!"----".equals(current) && current.equals(down)) {
                resid = R.drawable.pb_new_diet_ting;
                textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
            } else {
                if (stockRecord != null && stockRecord.HQRecord != null)
                    nCurrent = stockRecord.HQRecord.nLastPrice;
                // Otherwise the colour follows the sign of last price minus the base price; with
                // no quote record nCurrent stays 0, so the difference is minus the base price.
                textView.setTextColor(PbViewTools.getColor(nCurrent - PbDataTools.getLastBasePrice(stockRecord)));
                resid = R.color.pb_transparent;
            }
            textView.setBackgroundResource(resid);

            break;
        }
    }

    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // The listener is attached to hvItem and nameLayout, so this check passes for both;
            // the pressed state and background are set before any early return below.
            if (view == holder.rightLayout || view == holder.hvItem || view == holder.nameLayout) {
                holder.rightLayout.setPressed(true);
                holder.rightLayout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // A visitor with no token is shown the register page instead of the detail screen
                // when the check for command 801001 requires it.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance()
                        .isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbNameTableItem item = datas.get(position);
                    // Exchange options are not opened when that quote support is off, and entries
                    // with market ID 0 never open.
                    if (PbDataTools.isStockQiQuan(item.MarketID) && !PbGlobalData.getInstance().isHQSupportGPQQ()) {
                        return;
                    }
                    if (item.MarketID == 0) {
                        return;
                    }
                    // The whole list is copied into global state in the same order, so the
                    // stockindex extra equals this entry's index there.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    PbGlobalData.getInstance().mCurrentStockArray.addAll(datas);
                    Intent analysisIntent = new Intent();
                    analysisIntent.putExtra("market", item.MarketID);
                    analysisIntent.putExtra("code", item.ContractID);
                    analysisIntent.putExtra("groupflag", item.GroupFlag);

                    analysisIntent.putExtra("stockindex", position);
                    PbUICommand command = new PbUICommand(801001, activity, analysisIntent,
                            false);
                    PbUIManager.getInstance().execUICommand(command);
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Logs on ACTION_DOWN only and returns false, so the touch event is never consumed and
            // normal click handling proceeds.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PbLog.d("pbQiHuoFragment", "unRegHandler");
            }

            event.getAction();
            return false;
        }

    }

}
