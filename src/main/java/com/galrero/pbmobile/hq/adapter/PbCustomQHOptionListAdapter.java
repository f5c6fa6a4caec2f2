/*
 * Feeds a list of futures-option records into rows of twenty text cells inside a horizontally
 * scrolling row layout. getView inflates or recycles a row and sizes its columns from the screen
 * width. It then refreshes the option and its underlying from PbHQDataManager, writes each
 * formatted field, and colors the price cell by limit state or price change. The records list, the
 * reused underlyingRecord and the currentHolder and currentRecord fields are shared by every
 * getView call. A row click copies the whole list into PbGlobalData and opens page 801001 at the
 * clicked index.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情-自选列表-期货期权适配器
 */
public class PbCustomQHOptionListAdapter extends BaseAdapter {
    /**
     * Shared by reference with the caller. getCount, getView and the click listeners all read this
     * same list, so its order decides both the row order and the index sent as stockindex.
     */
    private List<PbStockRecord> records;
    /**
     * Created on the first option row that is bound, then reused. Each option row refills it
     * through searchBiaoDi before the derived fields read it, so it only holds the underlying of
     * the row bound last.
     */
    private PbStockRecord underlyingRecord;
    /**
     * Record of the row being bound; every getView call overwrites it.
     */
    private PbStockRecord currentRecord;

    private LayoutInflater inflater;
    private View headerView;

    private PbHQBaseFragment fragment;
    private PbBaseActivity activity;

    private Context context;

    /**
     * Read once at construction and never reassigned, so column widths keep using these metrics
     * until a new adapter is built.
     */
    private DisplayMetrics screenMetrics;


    /**
     * Gets one entry per inflated row view, not per record, and nothing here removes entries.
     * Recycled rows get their holder back from the view tag instead.
     */
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    /**
     * Holder of the row being bound, kept in a field so the inflate branch and the binding steps
     * share it.
     */
    private ViewHolder currentHolder = null;
    private Application application;

    /**
     * context must be an Activity and fragment a PbQiHuoQiQuanFragment, or a cast throws
     * ClassCastException. With a fragment set, getView registers each row's scroll view with that
     * fragment.
     */
    public PbCustomQHOptionListAdapter(Context context, PbHQBaseFragment fragment, List<PbStockRecord> records, View headerView) {
        this.records = records;
        this.headerView = headerView;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.application = ((Activity) this.context).getApplication();
        this.screenMetrics = PbViewTools.getScreenSize(this.context);
        this.fragment = (PbQiHuoQiQuanFragment) fragment;

    }

    /**
     * Use this outside a fragment: context must be a PbBaseActivity. Because fragment stays null,
     * getView registers each row's scroll view with this activity instead.
     */
    public PbCustomQHOptionListAdapter(Context context, List<PbStockRecord> records, View headerView) {
        fragment = null;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
        this.headerView = headerView;
        this.context = context;
        this.screenMetrics = PbViewTools.getScreenSize(this.context);
        this.activity = (PbBaseActivity) context;

    }

    public List<PbStockRecord> getDatas() {
        return records;
    }

    /**
     * Only swaps the reference; rows show the new records once notifyDataSetChanged is called on
     * this adapter.
     */
    public void setDatas(List<PbStockRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks getView for no rows and getView can
        // index records directly.
        if (this.records == null) {
            return 0;
        }

        return this.records.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a null list; otherwise a position outside the list throws from List.get.
        if (this.records == null) {
            return null;
        }

        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they shift when records are reordered.
        return position;
    }

    /**
     * Binds one option row. A record with no option part, or one whose underlying has no quote,
     * gets "--" in columns 1 to 19 and still gets a click listener for its own position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row registers a scroll view and adds a holder; a recycled row
        // already carries its holder in its tag.
        if (convertView == null) {
            // The adapter's lock is held only while the new row and holder are built; the binding
            // below runs outside it.
            synchronized (this) {
                currentHolder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                // The fragment takes the view when one is set; the activity path runs only for the
                // second constructor.
                if (fragment != null) {
                    fragment.addHViews(scrollView);
                } else if (scrollView != null) {
                    activity.addHViews(scrollView);
                }
                currentHolder.scrollView = scrollView;
                currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                currentHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);
                currentHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
                currentHolder.item1Xqj = (TextView) convertView.findViewById(R.id.item1_xqj);

                // The name column gets 3/7 of the screen width and every other column 2/7, using
                // integer division. On a 1080 px screen that is 3240/7 = 462 px and 2160/7 = 308
                // px, so the nineteen columns add up to 462 + 18 × 308 = 6006 px.
                ViewGroup.LayoutParams layoutParams = currentHolder.item1.getLayoutParams();
                layoutParams.width = screenMetrics.widthPixels * 3 / 7;
                currentHolder.item1.setLayoutParams(layoutParams);

                currentHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
                ViewGroup.LayoutParams layoutParams2 = currentHolder.item2.getLayoutParams();
                layoutParams2.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item2.setLayoutParams(layoutParams2);
                currentHolder.item3 = (TextView) convertView.findViewById(R.id.item3);

                ViewGroup.LayoutParams layoutParams3 = currentHolder.item3.getLayoutParams();
                layoutParams3.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item3.setLayoutParams(layoutParams3);
                currentHolder.item4 = (TextView) convertView.findViewById(R.id.item4);

                ViewGroup.LayoutParams layoutParams4 = currentHolder.item4.getLayoutParams();
                layoutParams4.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item4.setLayoutParams(layoutParams4);
                currentHolder.item5 = (TextView) convertView.findViewById(R.id.item5);

                ViewGroup.LayoutParams layoutParams5 = currentHolder.item5.getLayoutParams();
                layoutParams5.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item5.setLayoutParams(layoutParams5);
                currentHolder.item6 = (TextView) convertView.findViewById(R.id.item6);

                ViewGroup.LayoutParams layoutParams6 = currentHolder.item6.getLayoutParams();
                layoutParams6.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item6.setLayoutParams(layoutParams6);

                currentHolder.item7 = (TextView) convertView.findViewById(R.id.item7);

                ViewGroup.LayoutParams layoutParams7 = currentHolder.item7.getLayoutParams();
                layoutParams7.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item7.setLayoutParams(layoutParams7);

                currentHolder.item8 = (TextView) convertView.findViewById(R.id.item8);

                ViewGroup.LayoutParams layoutParams8 = currentHolder.item8.getLayoutParams();
                layoutParams8.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item8.setLayoutParams(layoutParams8);

                currentHolder.item9 = (TextView) convertView.findViewById(R.id.item9);

                ViewGroup.LayoutParams layoutParams9 = currentHolder.item9.getLayoutParams();
                layoutParams9.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item9.setLayoutParams(layoutParams9);

                currentHolder.item10 = (TextView) convertView.findViewById(R.id.item10);

                ViewGroup.LayoutParams layoutParams10 = currentHolder.item10.getLayoutParams();
                layoutParams10.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item10.setLayoutParams(layoutParams10);

                currentHolder.item11 = (TextView) convertView.findViewById(R.id.item11);

                ViewGroup.LayoutParams layoutParams11 = currentHolder.item11.getLayoutParams();
                layoutParams11.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item11.setLayoutParams(layoutParams11);

                currentHolder.item12 = (TextView) convertView.findViewById(R.id.item12);

                ViewGroup.LayoutParams layoutParams12 = currentHolder.item12.getLayoutParams();
                layoutParams12.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item12.setLayoutParams(layoutParams12);

                currentHolder.item13 = (TextView) convertView.findViewById(R.id.item13);

                ViewGroup.LayoutParams layoutParams13 = currentHolder.item13.getLayoutParams();
                layoutParams13.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item13.setLayoutParams(layoutParams13);

                currentHolder.item14 = (TextView) convertView.findViewById(R.id.item14);

                ViewGroup.LayoutParams layoutParams14 = currentHolder.item14.getLayoutParams();
                layoutParams14.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item14.setLayoutParams(layoutParams14);

                currentHolder.item15 = (TextView) convertView.findViewById(R.id.item15);

                ViewGroup.LayoutParams layoutParams15 = currentHolder.item15.getLayoutParams();
                layoutParams15.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item15.setLayoutParams(layoutParams15);

                currentHolder.item16 = (TextView) convertView.findViewById(R.id.item16);

                ViewGroup.LayoutParams layoutParams16 = currentHolder.item16.getLayoutParams();
                layoutParams16.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item16.setLayoutParams(layoutParams16);

                currentHolder.item17 = (TextView) convertView.findViewById(R.id.item17);

                ViewGroup.LayoutParams layoutParams17 = currentHolder.item17.getLayoutParams();
                layoutParams17.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item17.setLayoutParams(layoutParams17);

                currentHolder.item18 = (TextView) convertView.findViewById(R.id.item18);

                ViewGroup.LayoutParams layoutParams18 = currentHolder.item18.getLayoutParams();
                layoutParams18.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item18.setLayoutParams(layoutParams18);

                currentHolder.item19 = (TextView) convertView.findViewById(R.id.item19);

                ViewGroup.LayoutParams layoutParams19 = currentHolder.item19.getLayoutParams();
                layoutParams19.width = screenMetrics.widthPixels * 2 / 7;
                currentHolder.item19.setLayoutParams(layoutParams19);
                // Kept in the tag so a recycled convertView gets its holder back without looking
                // up twenty views again.
                convertView.setTag(currentHolder);
                mHolderList.add(currentHolder);

            }
        } else {

            currentHolder = (ViewHolder) convertView.getTag();
        }

        // 根据所在位置获得对应的StockRecord子项数据
        currentRecord = this.records.get(position);

        // Each bind attaches new listeners that replace those of the row's earlier position, so a
        // recycled row opens its current record.
        currentHolder.layout.setOnClickListener(new clickListener(position, currentHolder));
        currentHolder.contentLayout.setOnClickListener(new clickListener(position, currentHolder));

        if (currentRecord.OptionRecord == null) // 判断是否为期权，标的现价的获取
        {
            // Rows without an option part skip both data fetches and show only placeholders.
            setDefaultTexts(currentHolder);
            return convertView;
        } else {
            // 根据期权数据结构获取标的数据
            if (underlyingRecord == null) {
                underlyingRecord = new PbStockRecord();
            }
            // Fills currentRecord in place from the futures-option store. searchBiaoDi then fills
            // underlyingRecord from the option's StockMarket and StockCode, and the derived
            // columns below read both records.
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
            PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(underlyingRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode);
            if (underlyingRecord.HQRecord == null) {// 标的无行情时显示默认值
                setDefaultTexts(currentHolder);
                return convertView;
            }
        }

        // 设置商品名称
        String strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 22);
        // A missing name puts "--" on both name lines.
        if (strFieldValue == null) {
            currentHolder.item1.setText("--");
            currentHolder.item1Xqj.setText("--");
        } else {
            ArrayList<String> arrContractName = new ArrayList<String>();
            // When the splitter returns true, its first and second entries go to the two name
            // lines. Otherwise the whole text stays in item1 and item1Xqj shows "--".
            if (PbDataTools.separateStringByGouGuorCP(strFieldValue, arrContractName)) {
                currentHolder.item1.setText(arrContractName.get(0));
                currentHolder.item1Xqj.setText(arrContractName.get(1));
            } else {
                currentHolder.item1.setText(strFieldValue);
                currentHolder.item1Xqj.setText("--");
            }
        }

        // 设置现价
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 5);
        // setChangeColor replaces this text color at the end of getView.
        currentHolder.item2.setText(strFieldValue);
        currentHolder.item2.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));

        // 设置涨跌
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 17);
        currentHolder.item3.setText(strFieldValue);
        currentHolder.item3.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));

        // 设置涨跌幅
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 23);
        currentHolder.item4.setText(strFieldValue);
        currentHolder.item4.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));

        // 买价
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 72);
        currentHolder.item5.setText(strFieldValue);
        currentHolder.item5.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
        // 卖价
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 73);
        currentHolder.item6.setText(strFieldValue);
        currentHolder.item6.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));

        // 量
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 6);
        // Volume, implied volatility and elasticity get no color of their own, so these cells keep
        // the color the view already has.
        currentHolder.item7.setText(strFieldValue);

        // 隐含波率
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 305);
        currentHolder.item8.setText(strFieldValue);
        // 弹性
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 306);
        currentHolder.item9.setText(strFieldValue);

        // 虚实值
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 320, underlyingRecord);
        currentHolder.item10.setText(strFieldValue);

        // 内在价值
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 319, underlyingRecord);
        currentHolder.item11.setText(strFieldValue);

        // delta
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 300, underlyingRecord);
        currentHolder.item12.setText(strFieldValue);

        // gamma
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 301, underlyingRecord);
        currentHolder.item13.setText(strFieldValue);

        // vega
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 304, underlyingRecord);
        currentHolder.item14.setText(strFieldValue);

        // theta1
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 314, underlyingRecord);
        currentHolder.item15.setText(strFieldValue);

        // theta5
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 315, underlyingRecord);
        currentHolder.item16.setText(strFieldValue);

        // theta30
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 317, underlyingRecord);
        currentHolder.item17.setText(strFieldValue);
        // theta365
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 316, underlyingRecord);
        currentHolder.item18.setText(strFieldValue);
        // theta
        strFieldValue = PbViewTools.getStringByFieldID(currentRecord, 318, underlyingRecord);
        currentHolder.item19.setText(strFieldValue);

        // Field 5 is the only case setChangeColor handles. It receives underlyingRecord as the
        // reference record and currentRecord as the quoted one.
        setChangeColor(5, currentHolder.item2, underlyingRecord, currentRecord);
        return convertView;
    }

    /**
     * Resets every column, including item1 and item1Xqj, to "--".
     */
    private void setDefaultTexts(ViewHolder holder) {
        holder.item1.setText("--");
        holder.item1Xqj.setText("--");
        holder.item2.setText("--");
        holder.item3.setText("--");
        holder.item4.setText("--");
        holder.item5.setText("--");
        holder.item6.setText("--");
        holder.item7.setText("--");
        holder.item8.setText("--");
        holder.item9.setText("--");
        holder.item10.setText("--");
        holder.item11.setText("--");
        holder.item12.setText("--");
        holder.item13.setText("--");
        holder.item14.setText("--");
        holder.item15.setText("--");
        holder.item16.setText("--");
        holder.item17.setText("--");
        holder.item18.setText("--");
        holder.item19.setText("--");
    }

    class ViewHolder {
        LinearLayout layout;
        LinearLayout contentLayout;
        TextView item1;
        TextView item1Xqj;
        TextView item2;
        TextView item3;
        TextView item4;
        TextView item5;
        TextView item6;
        TextView item7;
        TextView item8;
        TextView item9;
        TextView item10;
        TextView item11;
        TextView item12;
        TextView item13;
        TextView item14;
        TextView item15;
        TextView item16;
        TextView item17;
        TextView item18;
        TextView item19;
        PbCHScrollView scrollView;
    }

    /**
     * With field 5, a price whose text equals the limit-up text (field 70) or the limit-down text
     * (field 71) gets pb_color15 on a limit background. Otherwise the color follows the difference
     * between nLastPrice and the base price. Any other fieldID leaves the view unchanged.
     */
    private void setChangeColor(int fieldID, TextView textView, PbStockRecord stockRecord, PbStockRecord hqStockRecord) {
        String strNewPrice = "";
        switch (fieldID) {
            case 5:
                strNewPrice = PbViewTools.getStringByFieldID(hqStockRecord, fieldID, stockRecord);
                String strZT = PbViewTools.getStringByFieldID(hqStockRecord, 70, null);
                String strDT = PbViewTools.getStringByFieldID(hqStockRecord, 71, null);
                // "----" is excluded so that a placeholder price never matches an equally blank
                // limit field and gets a limit background.
                if (!"----".equals(strNewPrice) && (strNewPrice.equals(strZT))) {  //张停了
                    textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    textView.setBackgroundResource(R.drawable.pb_new_zhang_ting);
                } else if (!"----".equals(strNewPrice) && (strNewPrice.equals(strDT))) { //跌停了
                    textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
                    textView.setBackgroundResource(R.drawable.pb_new_diet_ting);
                } else {   //一般情况设置字体颜色
                    // Starting at 0 lets a missing quote fall through without a null dereference.
                    // For example, nLastPrice 1050 against base 1000 passes 50 to getColor, while
                    // a missing HQRecord passes 0 minus the base.
                    int ChangedValue = 0;
                    int BasePrice = 0;
                    if (hqStockRecord != null && hqStockRecord.HQRecord != null) {
                        ChangedValue = hqStockRecord.HQRecord.nLastPrice;
                    }
                    BasePrice = PbDataTools.getLastBasePrice(hqStockRecord);
                    textView.setTextColor(PbViewTools.getColor(ChangedValue - BasePrice));
                    // Clears any limit background left by an earlier bind of this recycled row.
                    textView.setBackgroundResource(R.color.pb_transparent);
                }
                break;
        }
    }

    /**
     * Holds the position and holder captured at bind time; getView attaches a fresh instance to
     * both row layouts.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int position;
        private ViewHolder holder;

        public clickListener(int position, ViewHolder holder) {
            super();
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only the two row layouts trigger navigation; a click on any other view is ignored.
            if (v == holder.layout || v == holder.contentLayout) {
                holder.layout.setPressed(true);
                holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
                // A visitor without a token who needs registration for page 801001 is shown the
                // register page instead, and navigation stops.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        return;
                    }
                }
                PbStockRecord stockRecord = records.get(position);
                // The global list is rebuilt from every record in adapter order, so stockindex =
                // position points at the clicked record in it. For example, clicking row 2 of 5
                // fills five entries and sends 2.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                List<PbNameTableItem> data = new ArrayList<PbNameTableItem>();
                for (int i = 0; i < records.size(); i++) {
                    PbNameTableItem nameTableItem = new PbNameTableItem();
                    PbStockRecord stockRecord1 = records.get(i);
                    nameTableItem.MarketID = stockRecord1.MarketID;
                    nameTableItem.ContractID = stockRecord1.ContractID;
                    nameTableItem.GroupFlag = stockRecord1.GroupFlag;
                    data.add(nameTableItem);
                }
                PbGlobalData.getInstance().mCurrentStockArray.addAll(data);
                Intent intent = new Intent();
                intent.putExtra("market", stockRecord.MarketID);
                intent.putExtra("code", stockRecord.ContractID);
                intent.putExtra("groupflag", stockRecord.GroupFlag);
                intent.putExtra("stockindex", position);

                // Context is cast to Activity here, which both constructors already require.
                PbUICommand uiCommand = new PbUICommand(801001, (Activity) context, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
        }

        /**
         * Returning false leaves touch events unconsumed, so normal click handling still runs.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }
}
