/*
 * Builds a T-quote screen whose data source, market kind and page id come from the subclass.
 * Loading runs as one chain: loadBiaoDiList picks the underlying, loadMonths picks the month, and
 * loadOptions fills three parallel lists (calls, strikes, puts) with one row per strike, then
 * subscribes. The underlying record is one shared object that both side adapters receive at
 * construction and that refreshQuotes refills in place on each push, after which the head, the
 * marked row and the lists are redrawn. Subscriptions cover the underlying plus the rows near the
 * screen and are renewed whenever the middle list stops scrolling. addChildView must run before
 * any method that touches views, and onHiddenChanged and onResume check for that before reloading
 * or subscribing.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.adapter.PbHLVAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferListAdapter2;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * T-quote of the options of one underlying and one expiry month: calls on the left (columns
 * mirrored so the price sits next to the strike), strikes in the middle, puts on the right; the
 * three lists scroll together and the row nearest the underlying's price is marked. Above them
 * the underlying's quote, a button to choose the underlying, and the expiry months as tabs.
 * A tap on a call or put opens its detail page. Quotes of the shown options and the underlying
 * are subscribed and redrawn on every push.
 */
public abstract class PbTQuoteBaseFragment extends PbHQBaseFragment
{
    /** Columns of a side that fit its half of the screen. */
    private static final int VISIBLE_COLUMNS = 3;
    /**
     * Page id of the option detail screen that openDetail opens through the UI manager.
     */
    private static final int DETAIL_PAGE_ID = 801001;

    /**
     * Filled by queryModule; subscribe queries again if it is still empty, because subscriptions
     * cannot be sent without it.
     */
    private final PbModuleObject mHQModule = new PbModuleObject();
    private final ArrayList<PbCodeInfo> mBiaoDiList = new ArrayList<PbCodeInfo>();
    private final ArrayList<String> mMonths = new ArrayList<String>();
    /**
     * mCalls, mPuts and mStrikes always hold the same number of entries, and index i of each is
     * the same strike row, sorted by rising strike.
     */
    private final ArrayList<PbStockRecord> mCalls = new ArrayList<PbStockRecord>();
    private final ArrayList<PbStockRecord> mPuts = new ArrayList<PbStockRecord>();
    private final ArrayList<String> mStrikes = new ArrayList<String>();
    /**
     * One instance for the whole page: the side adapters hold it, so it is refilled in place and
     * never replaced.
     */
    private final PbStockRecord mBiaoDiRecord = new PbStockRecord();
    private PbCodeInfo mBiaoDi;
    private int mMonthIndex = 0;
    /**
     * Row index of the strike nearest the underlying's price; it is shared by the strike column,
     * both side adapters and scrollListToCenter.
     */
    private int mAtmPosition = 0;
    private boolean mFromMyHQ = false;

    private View mContentView;
    private View mHeadView;
    private TextView mBiaoDiNameView;
    private TextView mBiaoDiPriceView;
    private TextView mBiaoDiRateView;
    private PbHorizontalListView mMonthListView;
    private PbHLVAdapter mMonthAdapter;
    private HorizontalScrollView mLeftScroll;
    private HorizontalScrollView mRightScroll;
    private LinearLayout mLeftHeader;
    private LinearLayout mRightHeader;
    private PbTListView mLeftList;
    private PbTListView mMiddleList;
    private PbTListView mRightList;
    private PbTOfferListAdapter2 mLeftAdapter;
    private PbTOfferListAdapter2 mRightAdapter;
    private StrikeAdapter mStrikeAdapter;

    /** The option data of this market (stock options or futures options). */
    protected abstract PbHQDataQiQuan getOptionData();

    /** True for stock options, false for futures options. */
    protected abstract boolean isStockOption();

    /** Page id of this screen. */
    protected abstract int getTQuotePageId();

    private final PbHandler mHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The base class's check decides whether this page handles the message at all.
            if (!preHandleMessage(msg))
            {
                return;
            }
            Bundle data = msg.getData();
            switch (msg.what)
            {
                // Redraws from the current rows without rebuilding them; only the underlying's
                // record is looked up again.
                case 1002:
                    refreshQuotes();
                    break;
                case 1004:
                    // Only this combination of module id and status reloads; other status messages
                    // are ignored.
                    if (data != null && data.getInt("moduleId") == 90000 && data.getInt("status") == 20)
                    {
                        // The quote server is back: reload the lists and subscribe again.
                        loadBiaoDiList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initData()
    {
        // The page id also serves as owner and receiver, and subscribe passes the same id to
        // HQSubscribe, so pushes for these subscriptions reach this page.
        mPagerId = getTQuotePageId();
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = mHandler;
        // Queried early so that the first subscribe normally finds the module ready.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModule);
    }

    @Override
    public void addChildView()
    {
        // initData runs after the views; the page id is needed by the lists' touch handling.
        mPagerId = getTQuotePageId();
        mBaseHandler = mHandler;
        mContentView = View.inflate(mActivity, R.layout.pb_hq_t_quote_fragment, null);
        mflContent.addView(mContentView);
        setWDHQHead(true); // inside 我的行情 the outer page's title bar is this page's

        mHeadView = mContentView.findViewById(R.id.llayout_t_quote_head);
        mBiaoDiNameView = (TextView) mContentView.findViewById(R.id.tv_t_quote_biaodi_name);
        mBiaoDiPriceView = (TextView) mContentView.findViewById(R.id.tv_t_quote_biaodi_price);
        mBiaoDiRateView = (TextView) mContentView.findViewById(R.id.tv_t_quote_biaodi_zdf);
        mBiaoDiNameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showBiaoDiDialog();
            }
        });
        mMonthListView = (PbHorizontalListView) mContentView.findViewById(R.id.hlv_t_quote_month);
        mMonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectMonth(position);
            }
        });

        mLeftScroll = (HorizontalScrollView) mContentView.findViewById(R.id.hsv_t_quote_left);
        mRightScroll = (HorizontalScrollView) mContentView.findViewById(R.id.hsv_t_quote_right);
        mLeftHeader = (LinearLayout) mContentView.findViewById(R.id.llayout_t_quote_left_head);
        mRightHeader = (LinearLayout) mContentView.findViewById(R.id.llayout_t_quote_right_head);
        mLeftList = (PbTListView) mContentView.findViewById(R.id.lv_t_quote_left);
        mMiddleList = (PbTListView) mContentView.findViewById(R.id.lv_t_quote_middle);
        mRightList = (PbTListView) mContentView.findViewById(R.id.lv_t_quote_right);

        // Touches on any list are passed to the other two, so the rows stay side by side.
        mLeftList.addRelatedListView(mMiddleList);
        mLeftList.addRelatedListView(mRightList);
        mMiddleList.addRelatedListView(mLeftList);
        mMiddleList.addRelatedListView(mRightList);
        mRightList.addRelatedListView(mLeftList);
        mRightList.addRelatedListView(mMiddleList);
        // Only the middle list gets this listener, since the linked lists scroll with it; renewing
        // at rest moves the subscription to the rows now on screen.
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    subscribe();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        };
        mMiddleList.setOnScrollListener(scrollListener);
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openDetail(mCalls, position);
            }
        });
        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openDetail(mPuts, position);
            }
        });

        // Each side gets two fifths of the screen, for example 432 px on a 1080 px screen;
        // VISIBLE_COLUMNS columns fit in that space before the side scrolls sideways.
        int sideWidth = PbViewTools.getScreenSize(mActivity).widthPixels * 2 / 5;
        mLeftAdapter = new PbTOfferListAdapter2(mActivity, sideWidth, mCalls, true, VISIBLE_COLUMNS, isStockOption(), mBiaoDiRecord);
        mRightAdapter = new PbTOfferListAdapter2(mActivity, sideWidth, mPuts, false, VISIBLE_COLUMNS, isStockOption(), mBiaoDiRecord);
        buildHeader(mLeftHeader, sideWidth, true);
        // Both sides use the same titles, so the right header's total width serves for both lists,
        // which are widened to it so their cells line up with the header inside the horizontal
        // scrolls.
        int listWidth = buildHeader(mRightHeader, sideWidth, false);
        mLeftList.getLayoutParams().width = listWidth;
        mRightList.getLayoutParams().width = listWidth;
        mLeftList.setAdapter(mLeftAdapter);
        mRightList.setAdapter(mRightAdapter);
        mStrikeAdapter = new StrikeAdapter();
        mMiddleList.setAdapter(mStrikeAdapter);

        // Starts the load chain, which ends in the first subscribe.
        loadBiaoDiList();
    }

    /**
     * Header cells of one side, sized like the adapter's cells; returns the side's full width.
     */
    private int buildHeader(LinearLayout header, int sideWidth, boolean reverse)
    {
        header.removeAllViews();
        ArrayList<PbMyTitleSetting> titles = isStockOption()
                ? PbGlobalData.getInstance().getQQTitleSettingArray_DZ()
                : PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
        // With no title settings no cells are built, and the side width is returned as the list
        // width.
        int count = titles == null ? 0 : titles.size();
        // For example with 432 px the narrow columns are 144 px and the others 216 px; six titles
        // give 4 * 144 + 2 * 216 = 1008 px.
        int firstWidth = sideWidth / VISIBLE_COLUMNS;
        int otherWidth = sideWidth / (VISIBLE_COLUMNS - 1);
        int height = (int) getResources().getDimension(R.dimen.pb_hq_t_item_height);
        int total = 0;
        for (int i = 0; i < count; i++)
        {
            // Mirrors the adapter: the four columns nearest the strikes are the narrow ones.
            int index = reverse ? count - 1 - i : i;
            int width = index < 4 ? firstWidth : otherWidth;
            TextView cell = new TextView(mActivity);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pb_xxh_font24));
            cell.setTextColor(getResources().getColor(R.color.pb_color17));
            cell.setText(titles.get(index).name);
            header.addView(cell, new LinearLayout.LayoutParams(width, height));
            total += width;
        }
        // The width never drops below the side width, so a side with few columns still fills its
        // half.
        return Math.max(total, sideWidth);
    }

    private void loadBiaoDiList()
    {
        mBiaoDiList.clear();
        mBiaoDiList.addAll(getOptionData().getBiaoDiListWithDeal());
        // With no underlyings the page shows "--" and empty lists rather than failing later.
        if (mBiaoDiList.isEmpty())
        {
            mBiaoDi = null;
        }
        else if (mBiaoDi == null || indexOfBiaoDi(mBiaoDi) < 0)
        {
            mBiaoDi = mBiaoDiList.get(0);
        }
        loadMonths();
    }

    private int indexOfBiaoDi(PbCodeInfo code)
    {
        for (int i = 0; i < mBiaoDiList.size(); i++)
        {
            PbCodeInfo item = mBiaoDiList.get(i);
            if (item.MarketID == code.MarketID && item.ContractID.equals(code.ContractID))
            {
                return i;
            }
        }
        return -1;
    }

    private void loadMonths()
    {
        mMonths.clear();
        if (mBiaoDi != null)
        {
            mMonths.addAll(getOptionData().getDateArray(mBiaoDi.ContractID, mBiaoDi.MarketID));
        }
        // A month index left over from a longer list falls back to the first month; for example
        // index 5 with three months becomes 0.
        if (mMonthIndex >= mMonths.size())
        {
            mMonthIndex = 0;
        }
        ArrayList<String> labels = new ArrayList<String>(mMonths.size());
        for (String month : mMonths)
        {
            // YYYYMM shown as YYYY-MM
            labels.add(month.length() == 6 ? month.substring(0, 4) + "-" + month.substring(4) : month);
        }
        // The adapter is rebuilt for each new list of labels, and its selection is set before it
        // is attached, so the chosen tab is marked on first draw.
        mMonthAdapter = new PbHLVAdapter(mActivity, labels, mMonthListView, labels.size());
        mMonthAdapter.setSeclection(mMonthIndex);
        mMonthListView.setAdapter(mMonthAdapter);
        loadOptions();
    }

    private void selectMonth(int index)
    {
        if (index < 0 || index >= mMonths.size())
        {
            return;
        }
        mMonthIndex = index;
        mMonthAdapter.setSeclection(index);
        mMonthAdapter.notifyDataSetChanged();
        loadOptions();
        // Centering runs after loadOptions so it uses the marked row of the new month.
        scrollListToCenter();
    }

    /** Fills the three lists with the options of the chosen underlying and month, by strike. */
    private void loadOptions()
    {
        mCalls.clear();
        mPuts.clear();
        mStrikes.clear();
        // Cleared first: if searchBiaoDi finds nothing the head shows "--" instead of the previous
        // underlying's quote.
        mBiaoDiRecord.HQRecord = null;
        if (mBiaoDi != null && !mMonths.isEmpty())
        {
            int month = PbSTD.StringToInt(mMonths.get(mMonthIndex));
            // The TreeMap keys rows by strike, so the rows come out in rising strike order and a
            // call and put with the same strike share one row.
            TreeMap<Float, PbStockRecord[]> rows = new TreeMap<Float, PbStockRecord[]>();
            addSide(rows, getOptionData().getOptionList(mBiaoDi.ContractID, mBiaoDi.MarketID, month, (byte) 0), 0);
            addSide(rows, getOptionData().getOptionList(mBiaoDi.ContractID, mBiaoDi.MarketID, month, (byte) 1), 1);
            // strikes take the underlying's decimals (a futures strike has none)
            boolean biaoDiFound = getOptionData().searchBiaoDi(mBiaoDiRecord, mBiaoDi.MarketID, mBiaoDi.ContractID);
            for (java.util.Map.Entry<Float, PbStockRecord[]> row : rows.entrySet())
            {
                // Blank records fill the side a strike lacks, so the three lists stay the same
                // length and index-aligned.
                mCalls.add(row.getValue()[0] != null ? row.getValue()[0] : emptyRecord());
                mPuts.add(row.getValue()[1] != null ? row.getValue()[1] : emptyRecord());
                // The strike text is taken from whichever option exists on the row.
                PbStockRecord any = row.getValue()[0] != null ? row.getValue()[0] : row.getValue()[1];
                mStrikes.add(PbViewTools.getStringByFieldID(any, 307, biaoDiFound ? mBiaoDiRecord : null));
            }
        }
        // The adapters are told about the refilled underlying record before they redraw.
        mLeftAdapter.updateBiaodi();
        mRightAdapter.updateBiaodi();
        updateHead();
        // The head and marked row are updated before the notifications, so the first redraw
        // already shows the new marked row.
        updateAtmPosition();
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
        mStrikeAdapter.notifyDataSetChanged();
        subscribe();
    }

    private void addSide(TreeMap<Float, PbStockRecord[]> rows, ArrayList<PbCodeInfo> codes, int side)
    {
        for (PbCodeInfo code : codes)
        {
            PbStockRecord record = new PbStockRecord();
            // Codes without data or without an option record are dropped and give no row.
            if (!getOptionData().getData(record, code.MarketID, code.ContractID, false) || record.OptionRecord == null)
            {
                continue;
            }
            // If two options on one side share a strike, the later one replaces the earlier in
            // that row.
            PbStockRecord[] row = rows.get(record.OptionRecord.StrikePrice);
            if (row == null)
            {
                row = new PbStockRecord[2];
                rows.put(record.OptionRecord.StrikePrice, row);
            }
            row[side] = record;
        }
    }

    /** A blank row for a strike that has only a call or only a put. */
    private static PbStockRecord emptyRecord()
    {
        PbStockRecord record = new PbStockRecord();
        // An empty contract id is the marker that subscribe and openDetail use to skip a blank
        // cell.
        record.ContractID = "";
        return record;
    }

    /** Marks the row whose strike is nearest the underlying's last price. */
    private void updateAtmPosition()
    {
        // Without a quote of the underlying the price is taken as 0, which marks the lowest
        // strike.
        float price = mBiaoDiRecord.HQRecord == null ? 0 : PbViewTools.getPriceByFieldNo(5, mBiaoDiRecord);
        int best = 0;
        float bestGap = Float.MAX_VALUE;
        for (int i = 0; i < mCalls.size(); i++)
        {
            // The call supplies the strike when it has option data; otherwise the put does, and
            // rows with neither are skipped.
            PbStockRecord record = mCalls.get(i).OptionRecord != null ? mCalls.get(i) : mPuts.get(i);
            if (record.OptionRecord == null)
            {
                continue;
            }
            float gap = Math.abs(record.OptionRecord.StrikePrice - price);
            // The comparison is strict, so on a tie the lower strike wins; for example strikes
            // 2.5, 2.6 and 2.7 at price 2.63 have gaps 0.13, 0.03 and 0.07, which marks row 1.
            if (gap < bestGap)
            {
                bestGap = gap;
                best = i;
            }
        }
        mAtmPosition = best;
        mLeftAdapter.setmTPosition(best);
        mRightAdapter.setmTPosition(best);
    }

    private void updateHead()
    {
        if (mBiaoDi == null)
        {
            mBiaoDiNameView.setText("--");
            mBiaoDiPriceView.setText("--");
            mBiaoDiRateView.setText("--");
            return;
        }
        String name = mBiaoDiRecord.ContractName;
        // The quote's name is preferred, and the name from the underlying list is used when the
        // quote has none.
        mBiaoDiNameView.setText(name == null || name.isEmpty() ? mBiaoDi.ContractName : name);
        if (mBiaoDiRecord.HQRecord == null)
        {
            mBiaoDiPriceView.setText("--");
            mBiaoDiRateView.setText("--");
            return;
        }
        // Price and rate share the price field's color.
        int color = PbViewTools.getColorByFieldID(mBiaoDiRecord, 5);
        mBiaoDiPriceView.setText(PbViewTools.getStringByFieldID(mBiaoDiRecord, 5));
        mBiaoDiPriceView.setTextColor(color);
        mBiaoDiRateView.setText(PbViewTools.getStringByFieldID(mBiaoDiRecord, 24));
        mBiaoDiRateView.setTextColor(color);
    }

    private void refreshQuotes()
    {
        if (mBiaoDi != null)
        {
            // Refills the shared record in place, so the adapters holding it see the new quote on
            // redraw.
            getOptionData().searchBiaoDi(mBiaoDiRecord, mBiaoDi.MarketID, mBiaoDi.ContractID);
        }
        updateHead();
        updateAtmPosition();
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
        mStrikeAdapter.notifyDataSetChanged();
    }

    /** Subscribes the underlying and the options of the rows on screen. */
    private void subscribe()
    {
        if (mHQModule.mModuleObj == null)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModule);
        }
        if (mHQModule.mModuleObj == null || mBiaoDi == null)
        {
            return;
        }
        JSONArray list = new JSONArray();
        // The underlying is always subscribed first, even when there are no option rows.
        list.add(codeItem(mBiaoDi.MarketID, mBiaoDi.ContractID));
        // The window starts at the first visible row and covers the visible rows but at least 12;
        // for example first 20 with 9 rows on screen and 40 rows gives rows 20 to 31. Before
        // layout there are no children yet, so 12 rows are covered.
        int first = Math.max(0, mMiddleList.getFirstVisiblePosition());
        // Capped at the row count, so with 3 rows only rows 0 to 2 are covered, and with no rows
        // only the underlying is subscribed.
        int last = Math.min(mCalls.size(), first + Math.max(mMiddleList.getChildCount(), 12));
        for (int i = first; i < last; i++)
        {
            for (PbStockRecord record : new PbStockRecord[]{mCalls.get(i), mPuts.get(i)})
            {
                if (record.ContractID != null && !record.ContractID.isEmpty())
                {
                    list.add(codeItem(record.MarketID, record.ContractID));
                }
            }
        }
        JSONObject request = new JSONObject();
        request.put("1", list);
        ((PbHQService) mHQModule.mModuleObj).HQSubscribe(mPagerId, mPagerId, 0, request.toJSONString());
    }

    private static JSONObject codeItem(short market, String code)
    {
        JSONObject item = new JSONObject();
        item.put("2", PbSTD.IntToString(market));
        item.put("3", code);
        return item;
    }

    private void showBiaoDiDialog()
    {
        if (mBiaoDiList.isEmpty())
        {
            return;
        }
        ArrayList<String> names = new ArrayList<String>(mBiaoDiList.size());
        for (PbCodeInfo code : mBiaoDiList)
        {
            // The list shows the contract id when a name is empty; the current head text marks the
            // selected entry.
            names.add(code.ContractName == null || code.ContractName.isEmpty() ? code.ContractID : code.ContractName);
        }
        PbBottomTargetListDialog dialog = new PbBottomTargetListDialog(mActivity);
        dialog.setTitle("标的:");
        dialog.setContent(new PbSheetDialogSelectAdapter(mActivity, names, mBiaoDiNameView.getText()));
        dialog.setDialogCallback(new PbBottomTargetListDialog.DialogcallbackTarget()
        {
            @Override
            public void dialogdo(int position)
            {
                mBiaoDi = mBiaoDiList.get(position);
                // A new underlying starts at its first month, because its months differ from the
                // previous one's.
                mMonthIndex = 0;
                loadMonths();
                scrollListToCenter();
            }
        });
        dialog.show();
    }

    private void openDetail(ArrayList<PbStockRecord> side, int position)
    {
        if (position < 0 || position >= side.size())
        {
            return;
        }
        PbStockRecord record = side.get(position);
        // Blank filler cells open nothing.
        if (record.ContractID == null || record.ContractID.isEmpty())
        {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        PbUIManager.getInstance().execUICommand(new PbUICommand(DETAIL_PAGE_ID, mActivity, intent, false));
    }

    /** Set when the page is shown inside "my quotes". */
    public void setFromMyHQ(boolean fromMyHQ)
    {
        mFromMyHQ = fromMyHQ;
    }

    /** Shows or hides the page's own title bar (hidden in landscape). */
    public void setHeadBarVisbile(boolean visible)
    {
        if (incl_head_titlebar != null)
        {
            incl_head_titlebar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inside "my quotes": shows or hides this page's underlying and month bar, which the outer
     * title bar replaces in portrait.
     */
    public void setWDHQHead(boolean visible)
    {
        if (mHeadView != null)
        {
            mHeadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Inside "my quotes" this page's own title bar stays hidden whatever is passed in.
        if (mFromMyHQ && incl_head_titlebar != null)
        {
            incl_head_titlebar.setVisibility(View.GONE);
        }
    }

    /** Scrolls the lists so that the marked row is in the middle of the screen. */
    public void scrollListToCenter()
    {
        if (mMiddleList == null)
        {
            return;
        }
        // Posted so the list's height is known after layout; for example 800 px of list with 80 px
        // rows gives 10 rows, and a marked row 15 puts row 10 at the top.
        mMiddleList.post(new Runnable()
        {
            @Override
            public void run()
            {
                int rowHeight = (int) getResources().getDimension(R.dimen.pb_hq_t_item_height);
                // A zero row height gives 0 visible rows, and the marked row then goes to the top.
                int visibleRows = rowHeight > 0 ? mMiddleList.getHeight() / rowHeight : 0;
                int top = Math.max(0, mAtmPosition - visibleRows / 2);
                // All three lists get the same top row so that they stay aligned.
                mLeftList.setSelection(top);
                mMiddleList.setSelection(top);
                mRightList.setSelection(top);
            }
        });
    }

    /** Puts the side columns back: the calls' columns against the strikes, the puts' at start. */
    public void resetPos()
    {
        if (mLeftScroll == null)
        {
            return;
        }
        mLeftScroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The calls' columns are mirrored, so their right end, next to the strikes, is
                // shown first.
                mLeftScroll.fullScroll(View.FOCUS_RIGHT);
                mRightScroll.scrollTo(0, 0);
            }
        });
        scrollListToCenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Reloads on showing so that the underlyings, months and subscription are current; before
        // addChildView there are no views, so nothing is done.
        if (!hidden && mContentView != null)
        {
            loadBiaoDiList();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A hidden page does not subscribe, so only the page on screen holds a subscription.
        if (mContentView != null && !isHidden())
        {
            resetPos();
            subscribe();
        }
    }

    /** The middle column: one strike a row, the marked row highlighted. */
    private class StrikeAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mStrikes.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mStrikes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is a TextView this adapter made, so only its text, color and
            // background need resetting.
            TextView view = (TextView) convertView;
            if (view == null)
            {
                view = new TextView(mActivity);
                view.setGravity(Gravity.CENTER);
                view.setSingleLine(true);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pb_xxh_font24));
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.pb_hq_t_item_height)));
            }
            view.setText(mStrikes.get(position));
            boolean atm = position == mAtmPosition;
            view.setTextColor(getResources().getColor(R.color.pb_color17));
            // The marked row gets the highlight drawable and every other row the plain color, so a
            // recycled row never keeps an old highlight.
            view.setBackgroundResource(atm ? R.drawable.pb_t_offer_beside_xingquanjia_up_down : R.color.pb_color45);
            return view;
        }
    }
}
