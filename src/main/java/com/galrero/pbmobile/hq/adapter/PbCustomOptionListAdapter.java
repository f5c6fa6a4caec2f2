/*
 * Binds a list of PbStockRecord rows to a list item with a first column plus eighteen columns
 * inside a horizontal scroll view, for an Android ListView. getView inflates or recycles a row and
 * registers its scroll view with the owning fragment or activity. It then refreshes the row's
 * record and fills a second record, biaoDiRecord, through searchBiaoDi from PbHQDataManager, and
 * writes formatted field values into the columns. Rows lacking OptionRecord, or whose biaoDiRecord
 * has no HQRecord, show "--". Tapping a bound row either opens the register page or runs UI
 * command 801001 with the row's market, code and group flag.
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
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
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
 * 自选
 */
public class PbCustomOptionListAdapter extends BaseAdapter {
    /**
     * Each holder created in getView is appended here and never removed in this class, so the list
     * grows with the number of inflated row views rather than with the number of records.
     */
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    private LayoutInflater inflater;
    private View headerView;
    private Context context;
    private Application application;
    private DisplayMetrics screenMetrics;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * getView or click.
     */
    private List<PbStockRecord> datas;
    /**
     * Scratch field that each getView call overwrites before use; clickListener captures its own
     * holder, so later overwrites do not affect listeners already set.
     */
    private ViewHolder holder = null;
    /**
     * Set only by the first constructor; getView passes scroll views to this fragment when it is
     * non-null and otherwise to activity.
     */
    private PbHQBaseFragment fragment = null;
    private PbBaseActivity activity = null;

    /**
     * Preconditions: context must be an Activity and baseFragment must be a PbQiQuanFragment, or
     * the casts below throw ClassCastException; activity stays null here.
     */
    public PbCustomOptionListAdapter(Context context, PbHQBaseFragment baseFragment, List<PbStockRecord> records, View header_scrollView) {
        datas = records;
        headerView = header_scrollView;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.application = ((Activity) context).getApplication();
        screenMetrics = PbViewTools.getScreenSize(this.context);
        fragment = (PbQiQuanFragment) baseFragment;
    }

    /**
     * Precondition: context must be a PbBaseActivity; with fragment null, getView registers scroll
     * views through activity.addHViews.
     */
    public PbCustomOptionListAdapter(Context context, List<PbStockRecord> records, View header_scrollView) {
        fragment = null;
        datas = records;
        inflater = LayoutInflater.from(context);
        headerView = header_scrollView;
        this.context = context;
        this.screenMetrics = PbViewTools.getScreenSize(this.context);
        activity = (PbBaseActivity) context;
    }

    public List<PbStockRecord> getDatas() {
        return this.datas;
    }

    /**
     * Only swaps the reference; the adapter does not call notifyDataSetChanged itself, so the
     * caller must do so for the list to redraw.
     */
    public void setDatas(List<PbStockRecord> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView requests no rows and getView never reaches
        // datas.get with null.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; an out-of-range position on a non-null list throws from
        // List.get.
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared across calls; getView reassigns it for each row before reading it.
     */
    private PbStockRecord currentRecord;
    /**
     * Created lazily once and reused for every row; searchBiaoDi refills it each time, so it only
     * holds the values for the row being bound.
     */
    private PbStockRecord biaoDiRecord;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is built only when the ListView has none to recycle; recycled views reuse
        // the holder stored in their tag.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
                PbObserverCHScrollView my_HScrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                // A non-null fragment takes the scroll view even if findViewById returned null;
                // the activity branch skips null.
                if (fragment != null) {
                    fragment.addHViews(my_HScrollView);
                } else if (my_HScrollView != null) {
                    activity.addHViews(my_HScrollView);
                }
                holder.scrollView = my_HScrollView;
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);

                holder.item1 = (TextView) convertView.findViewById(R.id.item1);
                holder.item1Sub = (TextView) convertView.findViewById(R.id.item1_xqj);
                ViewGroup.LayoutParams lp = holder.item1.getLayoutParams();
                // The first column takes 3/7 of the screen width and each of the other eighteen
                // takes 2/7, using integer division: on a 1080-pixel screen that is 3240/7 = 462
                // and 2160/7 = 308 pixels, far wider than the screen in total.
                lp.width = screenMetrics.widthPixels * 3 / 7;
                holder.item1.setLayoutParams(lp);

                holder.item2 = (TextView) convertView.findViewById(R.id.item2);
                lp = holder.item2.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item2.setLayoutParams(lp);

                holder.item3 = (TextView) convertView.findViewById(R.id.item3);
                lp = holder.item3.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item3.setLayoutParams(lp);

                holder.item4 = (TextView) convertView.findViewById(R.id.item4);
                lp = holder.item4.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item4.setLayoutParams(lp);

                holder.item5 = (TextView) convertView.findViewById(R.id.item5);
                lp = holder.item5.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item5.setLayoutParams(lp);

                holder.item6 = (TextView) convertView.findViewById(R.id.item6);
                lp = holder.item6.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item6.setLayoutParams(lp);

                holder.item7 = (TextView) convertView.findViewById(R.id.item7);
                lp = holder.item7.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item7.setLayoutParams(lp);

                holder.item8 = (TextView) convertView.findViewById(R.id.item8);
                lp = holder.item8.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item8.setLayoutParams(lp);

                holder.item9 = (TextView) convertView.findViewById(R.id.item9);
                lp = holder.item9.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item9.setLayoutParams(lp);

                holder.item10 = (TextView) convertView.findViewById(R.id.item10);
                lp = holder.item10.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item10.setLayoutParams(lp);

                holder.item11 = (TextView) convertView.findViewById(R.id.item11);
                lp = holder.item11.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item11.setLayoutParams(lp);

                holder.item12 = (TextView) convertView.findViewById(R.id.item12);
                lp = holder.item12.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item12.setLayoutParams(lp);

                holder.item13 = (TextView) convertView.findViewById(R.id.item13);
                lp = holder.item13.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item13.setLayoutParams(lp);

                holder.item14 = (TextView) convertView.findViewById(R.id.item14);
                lp = holder.item14.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item14.setLayoutParams(lp);

                holder.item15 = (TextView) convertView.findViewById(R.id.item15);
                lp = holder.item15.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item15.setLayoutParams(lp);

                holder.item16 = (TextView) convertView.findViewById(R.id.item16);
                lp = holder.item16.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item16.setLayoutParams(lp);

                holder.item17 = (TextView) convertView.findViewById(R.id.item17);
                lp = holder.item17.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item17.setLayoutParams(lp);

                holder.item18 = (TextView) convertView.findViewById(R.id.item18);
                lp = holder.item18.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item18.setLayoutParams(lp);

                holder.item19 = (TextView) convertView.findViewById(R.id.item19);
                lp = holder.item19.getLayoutParams();
                lp.width = screenMetrics.widthPixels * 2 / 7;
                holder.item19.setLayoutParams(lp);
                // The tag lets later calls with a recycled convertView find this holder without
                // repeating the lookups and width changes.
                convertView.setTag(holder);

                mHolderList.add(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position comes from the ListView and is below getCount, so datas is non-null here.
        currentRecord = datas.get(position);

        // Rows without option data show "--" in columns 1 to 19. resetViews also clears item1,
        // item1Sub and the row click listeners.
        if (currentRecord.OptionRecord == null) {
            resetViews(holder);
        } else {
            if (biaoDiRecord == null) {
                biaoDiRecord = new PbStockRecord();
            }

            // Refreshes currentRecord in place from the data manager by its MarketID and
            // ContractID before any field is formatted.
            PbHQDataManager.getInstance().getHQData_QQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
            // Fills the shared biaoDiRecord using the StockMarket and StockCode of the row's
            // OptionRecord; the columns below read from both records.
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, currentRecord.OptionRecord.StockMarket, currentRecord.OptionRecord.StockCode);

            // Without HQRecord on biaoDiRecord the whole row falls back to "--", even though
            // currentRecord was refreshed.
            if (biaoDiRecord.HQRecord == null) {
                resetViews(holder);
            } else {
                // The field-22 text is split by separateStringByGouGuorCP into two parts: the
                // first goes to item1 and the second to item1Sub; a null text or a failed split
                // puts "--" in both.
                String stringByFieldID = PbViewTools.getStringByFieldID(currentRecord, 22);
                if (stringByFieldID == null) {
                    holder.item1.setText("--");
                    holder.item1Sub.setText("--");
                } else {
                    ArrayList<String> temp = new ArrayList<>();
                    if (PbDataTools.separateStringByGouGuorCP(stringByFieldID, temp)) {
                        holder.item1.setText(temp.get(0));
                        holder.item1Sub.setText(temp.get(1));
                    } else {
                        holder.item1.setText("--");
                        holder.item1Sub.setText("--");
                    }
                }

                // Columns 2 to 6 set text colour as well as text; item2's colour is set again
                // afterwards by updateLimitColor, which also sets its background.
                holder.item2.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
                holder.item2.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
                holder.item3.setText(PbViewTools.getStringByFieldID(currentRecord, 17));
                holder.item3.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
                holder.item4.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
                holder.item4.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));

                holder.item5.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
                holder.item5.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
                holder.item6.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
                holder.item6.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));

                // Columns 7 to 9 read only from currentRecord; columns 10 to 19 also pass
                // biaoDiRecord to the formatter.
                holder.item7.setText(PbViewTools.getStringByFieldID(currentRecord, 6));

                holder.item8.setText(PbViewTools.getStringByFieldID(currentRecord, 305));
                holder.item9.setText(PbViewTools.getStringByFieldID(currentRecord, 306));

                holder.item10.setText(PbViewTools.getStringByFieldID(currentRecord, 320, biaoDiRecord));
                holder.item11.setText(PbViewTools.getStringByFieldID(currentRecord, 319, biaoDiRecord));
                holder.item12.setText(PbViewTools.getStringByFieldID(currentRecord, 300, biaoDiRecord));

                holder.item13.setText(PbViewTools.getStringByFieldID(currentRecord, 301, biaoDiRecord));
                holder.item14.setText(PbViewTools.getStringByFieldID(currentRecord, 304, biaoDiRecord));

                holder.item15.setText(PbViewTools.getStringByFieldID(currentRecord, 314, biaoDiRecord));
                holder.item16.setText(PbViewTools.getStringByFieldID(currentRecord, 315, biaoDiRecord));
                holder.item17.setText(PbViewTools.getStringByFieldID(currentRecord, 317, biaoDiRecord));
                holder.item18.setText(PbViewTools.getStringByFieldID(currentRecord, 316, biaoDiRecord));
                holder.item19.setText(PbViewTools.getStringByFieldID(currentRecord, 318, biaoDiRecord));

                // New listeners replace any from an earlier binding of this recycled view, so a
                // tap opens the record at the position bound last.
                holder.layout.setOnClickListener(new clickListener(position, holder));
                holder.contentLayout.setOnClickListener(new clickListener(position, holder));
                //设置涨停跌停背景色
                updateLimitColor(5, holder.item2, biaoDiRecord, currentRecord);
            }
        }
        // The returned view is the recycled one when convertView was given, now rebound to this
        // position.
        return convertView;
    }

    /**
     * Clears columns 1 to 19 and the row click listeners. Text colours and backgrounds from an
     * earlier binding are left as they were.
     */
    private void resetViews(ViewHolder holder) {
        holder.item1.setText("--");
        holder.item1Sub.setText("--");
        // Clearing the listeners stops a recycled row that now has no data from opening the record
        // it showed before.
        holder.layout.setOnClickListener(null);
        holder.contentLayout.setOnClickListener(null);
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


    // 更新涨停跌停板颜色
    private void updateLimitColor(int FieldID, TextView textView, PbStockRecord biaoDiRecord, PbStockRecord currentRecord) {

        // Starting from the transparent colour means a recycled view loses a limit background left
        // from an earlier row when neither limit matches.
        int bgColorIndex = R.color.pb_transparent;

        String colorString = null;
        // Only FieldID 5 is handled; any other ID leaves the text view unchanged.
        switch (FieldID) {
            case 5:

                // The price text is compared as a string with the formatted values of fields 70
                // and 71, so a match depends on both being formatted the same way.
                String priceText = PbViewTools.getStringByFieldID(currentRecord, FieldID, biaoDiRecord);
                String zhangTingPrice = PbViewTools.getStringByFieldID(currentRecord, 70, null);
                String dieTingPrice = PbViewTools.getStringByFieldID(currentRecord, 71, null);

                // "----" means the price is not available
                if (!"----".equals(priceText) && priceText.equals(zhangTingPrice)) { //涨停
                    // The colour int is turned into a string and parsed back, which yields the
                    // same int, including negative ARGB values such as -16777216.
                    colorString = context.getResources().getColor(R.color.pb_color15)+"";
                    bgColorIndex = R.drawable.pb_new_zhang_ting;
                    textView.setTextColor(Integer.parseInt(colorString));
                } else if (!"----".equals(priceText) && priceText.equals(dieTingPrice)) { //跌停
                    colorString = context.getResources().getColor(R.color.pb_color15)+"";
                    bgColorIndex = R.drawable.pb_new_diet_ting;
                    textView.setTextColor(Integer.parseInt(colorString));
                } else {
                    // With no HQRecord the current price counts as 0.
                    long nowPrice = currentRecord != null && currentRecord.HQRecord != null ? currentRecord.HQRecord.nLastPrice : 0;
                    long basePrice = PbDataTools.getLastBasePrice(currentRecord);
                    // The colour is chosen from the sign and size of the difference, as
                    // PbViewTools.getColor decides: for example nLastPrice 12500 against a base
                    // price of 12000 passes 500.
                    int color = PbViewTools.getColor(nowPrice - basePrice);

                    colorString = (color + "");

                    textView.setTextColor(Integer.parseInt(colorString));
                }
                // Set in every branch, so each bind replaces the previous background of item2.
                textView.setBackgroundResource(bgColorIndex);

                break;
        }
    }

    /**
     * Caches the row's views so that binding does not repeat findViewById; item1Sub sits with
     * item1 and shows the second part of the split field-22 text.
     */
    class ViewHolder {
        LinearLayout layout;
        LinearLayout contentLayout;

        PbCHScrollView scrollView;
        TextView item1;
        TextView item1Sub;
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
    }

    /**
     * One instance is created per bound row and per clickable layout, fixing the position and
     * holder at bind time.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {

        private int position;
        private ViewHolder holder;

        public clickListener(int pos, ViewHolder holder) {
            this.position = pos;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Both the outer layout and the content layout route here, and in both cases the outer
            // layout is shown pressed.
            if (v == holder.layout || v == holder.contentLayout) {
                holder.layout.setPressed(true);
                holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // A visitor without a token is sent to the register page and nothing else happens,
                // when the global data says command 801001 needs a login check.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                        PbRegisterManager.getInstance().showRegisterPage(false);
                        return;
                    }
                }

                // Reads the record at the time of the click, not of binding, so if datas was
                // replaced since then the same position may point to a different record.
                PbStockRecord record = datas.get(position);
                // The shared current-stock array is cleared before the command runs, so the opened
                // screen does not see the previous list.
                PbGlobalData.getInstance().mCurrentStockArray.clear();

                Intent intent = new Intent();
                intent.putExtra("market", record.MarketID);
                intent.putExtra("code", record.ContractID);
                intent.putExtra("groupflag", record.GroupFlag);


                // Casts context to Activity; both constructors already require an Activity
                // context.
                PbUICommand uiCommand = new PbUICommand(801001, (Activity) context, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);

            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves touch events unconsumed, so normal click handling still runs.
            return false;
        }
    }

}
