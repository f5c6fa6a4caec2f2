/*
 * Binds a list of contract code entries to table rows, each with a name cell and eighteen data
 * columns that scroll sideways together. For each row, getView looks up the quote record by market
 * and contract ID, then looks up the underlying's record named in its OptionRecord. It fills the
 * cells from numbered fields, some of which are computed against that underlying. Two scratch
 * records and mCurrentHolder are shared across all calls, so rows must be bound one at a time.
 * Tapping a row opens UI command 801001 for that contract, unless a visitor must first register.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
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
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbSaiXuanQQListAdapter extends BaseAdapter {

    /**
     * Row source; getCount and getItem treat null as an empty list, and setDatas replaces the
     * reference and redraws.
     */
    private List<PbCodeInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Scratch quote record, created on first use and overwritten by getData for every row bound,
     * so it only describes the row currently in getView.
     */
    private PbStockRecord mStockRecord;
    /**
     * Scratch record for the underlying, refilled by searchBiaoDi on each bind and passed to the
     * fields computed against it.
     */
    private PbStockRecord mBiaoDiRecord;
    /**
     * Holder of the row being bound; it is a field, not a local, so every getView call overwrites
     * it.
     */
    private ViewHolder mCurrentHolder = null;
    private Context mContext;
    private PbBaseActivity mActivity;
    private View mContentView;
    private PbHQBaseFragment mFragment = null;
    private PbMobileApplication mApplication;

    /**
     * Screen size, read once in the constructor and used to set column widths on every newly
     * inflated row.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * Each holder created by getView, in creation order; recycled rows do not add entries.
     */
    public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

    public List<PbCodeInfo> getDatas() {
        return mDatas;
    }

    /**
     * Stores the caller's list itself, not a copy, then asks the list view to redraw every visible
     * row.
     */
    public void setDatas(List<PbCodeInfo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * The context must be a PbBaseActivity, or the cast below throws ClassCastException; click
     * handling also casts it to Activity.
     */
    public PbSaiXuanQQListAdapter(Context context, List<PbCodeInfo> datas, View contentView) {
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
        this.mContentView = contentView;
        this.mContext = context;

        mDisplayMetrics = PbViewTools.getScreenSize(mContext);
        mActivity = (PbBaseActivity) context;
    }

    @Override
    public int getCount() {
        if (mDatas == null) {
            return 0;
        } else {
            return mDatas.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mDatas == null) {
            return null;
        } else {
            return mDatas.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when the list view has no recycled view to offer; otherwise
        // the holder comes from the view's tag.
        if (convertView == null) {
            synchronized (this) {
                mCurrentHolder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);

                // The row's horizontal scroller is registered with the fragment when one is set,
                // otherwise with the activity, so all rows scroll together. The fragment path
                // skips the null check.
                PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
                if (mFragment != null) {
                    mFragment.addHViews(scrollView);
                } else {
                    if (scrollView != null) {
                        mActivity.addHViews(scrollView);
                    }
                }

                mCurrentHolder.scrollView = scrollView;
                mCurrentHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                mCurrentHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);
                mCurrentHolder.item1 = (TextView) convertView.findViewById(R.id.item1);
                mCurrentHolder.item1Detail = (TextView) convertView.findViewById(R.id.item1_xqj);
                // Widths come from screen width in integer math: on a 1080 px screen item1 gets
                // 1080*3/7 = 462 px and each other column 1080*2/7 = 308 px, so the name plus two
                // columns fill 1078 px.
                ViewGroup.LayoutParams lp = mCurrentHolder.item1.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 3 / 7;
                mCurrentHolder.item1.setLayoutParams(lp);

                mCurrentHolder.item2 = (TextView) convertView.findViewById(R.id.item2);
                lp = mCurrentHolder.item2.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item2.setLayoutParams(lp);

                mCurrentHolder.item3 = (TextView) convertView.findViewById(R.id.item3);
                lp = mCurrentHolder.item3.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item3.setLayoutParams(lp);

                mCurrentHolder.item4 = (TextView) convertView.findViewById(R.id.item4);
                lp = mCurrentHolder.item4.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item4.setLayoutParams(lp);

                mCurrentHolder.item5 = (TextView) convertView.findViewById(R.id.item5);
                lp = mCurrentHolder.item5.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item5.setLayoutParams(lp);

                mCurrentHolder.item6 = (TextView) convertView.findViewById(R.id.item6);
                lp = mCurrentHolder.item6.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item6.setLayoutParams(lp);

                mCurrentHolder.item7 = (TextView) convertView.findViewById(R.id.item7);
                lp = mCurrentHolder.item7.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item7.setLayoutParams(lp);

                mCurrentHolder.item8 = (TextView) convertView.findViewById(R.id.item8);
                lp = mCurrentHolder.item8.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item8.setLayoutParams(lp);

                mCurrentHolder.item9 = (TextView) convertView.findViewById(R.id.item9);
                lp = mCurrentHolder.item9.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item9.setLayoutParams(lp);

                mCurrentHolder.item10 = (TextView) convertView.findViewById(R.id.item10);
                lp = mCurrentHolder.item10.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item10.setLayoutParams(lp);

                mCurrentHolder.item11 = (TextView) convertView.findViewById(R.id.item11);
                lp = mCurrentHolder.item11.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item11.setLayoutParams(lp);

                mCurrentHolder.item12 = (TextView) convertView.findViewById(R.id.item12);
                lp = mCurrentHolder.item12.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item12.setLayoutParams(lp);

                mCurrentHolder.item13 = (TextView) convertView.findViewById(R.id.item13);
                lp = mCurrentHolder.item13.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item13.setLayoutParams(lp);

                mCurrentHolder.item14 = (TextView) convertView.findViewById(R.id.item14);
                lp = mCurrentHolder.item14.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item14.setLayoutParams(lp);

                mCurrentHolder.item15 = (TextView) convertView.findViewById(R.id.item15);
                lp = mCurrentHolder.item15.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item15.setLayoutParams(lp);

                mCurrentHolder.item16 = (TextView) convertView.findViewById(R.id.item16);
                lp = mCurrentHolder.item16.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item16.setLayoutParams(lp);

                mCurrentHolder.item17 = (TextView) convertView.findViewById(R.id.item17);
                lp = mCurrentHolder.item17.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item17.setLayoutParams(lp);

                mCurrentHolder.item18 = (TextView) convertView.findViewById(R.id.item18);
                lp = mCurrentHolder.item18.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item18.setLayoutParams(lp);

                mCurrentHolder.item19 = (TextView) convertView.findViewById(R.id.item19);
                lp = mCurrentHolder.item19.getLayoutParams();
                lp.width = mDisplayMetrics.widthPixels * 2 / 7;
                mCurrentHolder.item19.setLayoutParams(lp);

                // Tagging the view with its holder lets the else branch below recover the cached
                // views without calling findViewById again.
                convertView.setTag(mCurrentHolder);
                mHolderList.add(mCurrentHolder);
            }

        } else {
            mCurrentHolder = (ViewHolder) convertView.getTag();
        }

        // Throws if mDatas is null or shorter than position, since getCount and getItem guard null
        // but this line does not.
        final PbCodeInfo codeInfo = mDatas.get(position);

        if (mStockRecord == null) {
            mStockRecord = new PbStockRecord();
        }

        if (mBiaoDiRecord == null) {
            mBiaoDiRecord = new PbStockRecord();
        }

        // Fills the shared record in place for this row's market and contract, replacing the
        // previous row's data.
        PbHQDataManager.getInstance().getHQData_QQ().getData(mStockRecord, codeInfo.MarketID, codeInfo.ContractID, false);
        if (null == mStockRecord.OptionRecord) {
            // clearHolder resets only the data columns, so the name cells are reset here and the
            // click listeners are rebound to this row's position.
            clearHolder(mCurrentHolder);
            mCurrentHolder.item1.setText("--");
            mCurrentHolder.item1Detail.setText("--");
            mCurrentHolder.layout.setOnClickListener(new clickListener(position, mCurrentHolder));
            mCurrentHolder.contentLayout.setOnClickListener(new clickListener(position, mCurrentHolder));
        } else {
            // Finds the underlying by the market and code stored in the option record, refilling
            // mBiaoDiRecord.
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(mBiaoDiRecord, mStockRecord.OptionRecord.StockMarket, mStockRecord.OptionRecord.StockCode);
            // Rows with no quote for the underlying get the same placeholders as rows with no
            // option record.
            if (null == mStockRecord.OptionRecord || null == mBiaoDiRecord.HQRecord) {
                clearHolder(mCurrentHolder);
                mCurrentHolder.item1.setText("--");
                mCurrentHolder.item1Detail.setText("--");
                mCurrentHolder.layout.setOnClickListener(new clickListener(position, mCurrentHolder));
                mCurrentHolder.contentLayout.setOnClickListener(new clickListener(position, mCurrentHolder));
            } else {

                // Field 22 is split in two by separateStringByGouGuorCP. On success, part 0 goes
                // to item1 and part 1 to item1Detail; a null name or a failed split shows "--" in
                // both.
                String codeName = PbViewTools.getStringByFieldID(mStockRecord, 22);
                if (codeName == null) {
                    mCurrentHolder.item1.setText("--");
                    mCurrentHolder.item1Detail.setText("--");
                } else {
                    ArrayList<String> stringArray = new ArrayList<String>();
                    boolean ret = PbDataTools.separateStringByGouGuorCP(codeName, stringArray);
                    if (ret) {
                        mCurrentHolder.item1.setText(stringArray.get(0));
                        mCurrentHolder.item1Detail.setText(stringArray.get(1));
                    } else {
                        mCurrentHolder.item1.setText("--");
                        mCurrentHolder.item1Detail.setText("--");
                    }
                }

                // Columns item2 to item6 take both text and colour from their field. The later
                // columns only set text, so they keep whatever colour the view already had.
                mCurrentHolder.item2.setText(PbViewTools.getStringByFieldID(mStockRecord, 5));
                mCurrentHolder.item2.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 5));

                mCurrentHolder.item3.setText(PbViewTools.getStringByFieldID(mStockRecord, 17));
                mCurrentHolder.item3.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 17));

                mCurrentHolder.item4.setText(PbViewTools.getStringByFieldID(mStockRecord, 23));
                mCurrentHolder.item4.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 23));

                mCurrentHolder.item5.setText(PbViewTools.getStringByFieldID(mStockRecord, 72));
                mCurrentHolder.item5.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 72));

                mCurrentHolder.item6.setText(PbViewTools.getStringByFieldID(mStockRecord, 73));
                mCurrentHolder.item6.setTextColor(PbViewTools.getColorByFieldID(mStockRecord, 73));

                mCurrentHolder.item7.setText(PbViewTools.getStringByFieldID(mStockRecord, 6));

                mCurrentHolder.item8.setText(PbViewTools.getStringByFieldID(mStockRecord, 305));

                mCurrentHolder.item9.setText(PbViewTools.getStringByFieldID(mStockRecord, 306));

                // Fields 300 to 320 are formatted with the underlying's record passed in, so they
                // depend on the searchBiaoDi result above.
                mCurrentHolder.item10.setText(PbViewTools.getStringByFieldID(mStockRecord, 320, mBiaoDiRecord));

                mCurrentHolder.item11.setText(PbViewTools.getStringByFieldID(mStockRecord, 319, mBiaoDiRecord));

                mCurrentHolder.item12.setText(PbViewTools.getStringByFieldID(mStockRecord, 300, mBiaoDiRecord));

                mCurrentHolder.item13.setText(PbViewTools.getStringByFieldID(mStockRecord, 301, mBiaoDiRecord));

                mCurrentHolder.item14.setText(PbViewTools.getStringByFieldID(mStockRecord, 304, mBiaoDiRecord));

                mCurrentHolder.item15.setText(PbViewTools.getStringByFieldID(mStockRecord, 314, mBiaoDiRecord));

                mCurrentHolder.item16.setText(PbViewTools.getStringByFieldID(mStockRecord, 315, mBiaoDiRecord));

                mCurrentHolder.item17.setText(PbViewTools.getStringByFieldID(mStockRecord, 317, mBiaoDiRecord));

                mCurrentHolder.item18.setText(PbViewTools.getStringByFieldID(mStockRecord, 316, mBiaoDiRecord));

                mCurrentHolder.item19.setText(PbViewTools.getStringByFieldID(mStockRecord, 318, mBiaoDiRecord));

                // Listeners are rebuilt on every bind because recycled views must report this
                // row's position, not the one they were created for.
                mCurrentHolder.layout.setOnClickListener(new clickListener(position, mCurrentHolder));
                mCurrentHolder.contentLayout.setOnClickListener(new clickListener(position, mCurrentHolder));
                // Runs after the colour set for item2 above and replaces it, adding a background
                // drawable when the price equals a limit.
                updateLimitColor(5, mCurrentHolder.item2, mBiaoDiRecord, mStockRecord);
            }
        }

        return convertView;
    }

    /**
     * 清空行情数据列，显示为"--"
     *
     * @param holder
     */
    private void clearHolder(ViewHolder holder) {
        // Only the eighteen data columns are reset. Text colours and item2's background are left
        // as they were, so a recycled row shows them from its previous binding until they are set
        // again.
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

    /**
     * Only field 5 is handled; any other id returns without touching the view. The formatted price
     * is compared as a string with fields 70 and 71, so a match depends on identical formatting.
     */
    private void updateLimitColor(int fieldID, TextView tv, PbStockRecord biaodiRecord, PbStockRecord stockRecord) {
        if (fieldID != 5) {
            return;
        }
        // The price is formatted with the underlying passed in, while the two limit strings below
        // are formatted with null for it.
        String priceText = PbViewTools.getStringByFieldID(stockRecord, fieldID, biaodiRecord);

        String zhangting = PbViewTools.getStringByFieldID(stockRecord, 70, null);
        String dieting = PbViewTools.getStringByFieldID(stockRecord, 71, null);

        // Each branch below assigns this value, so the 0 is never applied.
        int textColorDrawableId = 0;
        // "----" is excluded so a missing price doesn't match missing limit strings. priceText must
        // not be null here, or equals throws.
        if (!"----".equals(priceText) && priceText.equals(zhangting)) {
            tv.setTextColor(mContext.getResources().getColor(R.color.pb_color15));
            textColorDrawableId = R.drawable.pb_new_zhang_ting;
        } else if (!"----".equals(priceText) && priceText.equals(dieting)) {
            tv.setTextColor(mContext.getResources().getColor(R.color.pb_color15));
            textColorDrawableId = R.drawable.pb_new_diet_ting;
        } else {
            // With no quote the last price counts as 0. For example, nLastPrice 1050 and a base
            // price of 1000 give 50, and that difference picks the colour through
            // PbViewTools.getColor.
            int lastPrice = 0;
            if (stockRecord != null && stockRecord.HQRecord != null) {
                lastPrice = stockRecord.HQRecord.nLastPrice;
            }
            lastPrice = lastPrice - PbDataTools.getLastBasePrice(stockRecord);
            tv.setTextColor(PbViewTools.getColor(lastPrice));

            textColorDrawableId = R.color.pb_transparent;
        }
        // Setting the background in every branch clears a limit drawable left on a recycled view
        // by an earlier row.
        tv.setBackgroundResource(textColorDrawableId);
    }

    /**
     * Caches one row's views so rebinding a recycled row needs no lookups.
     */
    class ViewHolder {
        PbCHScrollView scrollView;
        LinearLayout layout;
        LinearLayout contentLayout;
        TextView item1;
        TextView item1Detail;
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
     * Holds the position and holder captured at bind time. The position is read against mDatas
     * only when clicked, so it indexes whatever list is current then.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener {
        private int mPosition;
        private ViewHolder mHolder;

        public clickListener(int position, ViewHolder holder) {
            mPosition = position;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the row's two layouts act; both trigger the same navigation.
            if (v == mHolder.layout || v == mHolder.contentLayout) {
                // The pressed state and background are applied before the registration check, so
                // they show even when navigation is cut short.
                mHolder.layout.setPressed(true);
                mHolder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);

                // A visitor without a token is sent to the register page instead, but only when
                // global data says page 801001 requires login.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }

                PbCodeInfo codeInfo = mDatas.get(mPosition);
                // The shared current-stock list is emptied before opening the detail page, so the
                // new page is not handed a stale list.
                PbGlobalData.getInstance().mCurrentStockArray.clear();

                Intent intent = new Intent();

                // The target page receives market, code and group flag under these keys.
                intent.putExtra("market", codeInfo.MarketID);
                intent.putExtra("code", codeInfo.ContractID);
                intent.putExtra("groupflag", codeInfo.GroupFlag);

                // Navigation goes through the UI manager with command 801001 rather than a direct
                // startActivity, using the adapter's context as the launching activity.
                PbUICommand uiCommand = new PbUICommand(801001, (Activity) mContext, intent, false);
                PbUIManager.getInstance().execUICommand (uiCommand);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false leaves the touch event to the view's normal handling, including the
            // click above.
            return false;
        }

    }
}
