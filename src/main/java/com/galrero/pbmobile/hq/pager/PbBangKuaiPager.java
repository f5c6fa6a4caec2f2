/*
 * Shows a sector quote list with a sortable header row inside the pager frame that the base class
 * supplies. initData inflates the layout, sets up pull-to-refresh and scroll handling, then binds
 * the adapter and builds the headers. Clicking the first header cycles a per-column sort state and
 * asks PbGuPiaoFragment either for sorted sector data or for the default load. Scrolling writes
 * the visible row range into the fragment's mStartIndex and mEndIndex, and turns its push updates
 * off while the user drags.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbBkHQListAdapter;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbBangKuaiPager extends PbBasePager implements AbsListView.OnScrollListener {
    private PbTListView listView;
    private View rootView;
    private PbHorizontalListView headListView;
    private LinearLayout headLayout;
    private Context context;
    private PbGuPiaoFragment fragment;
    private PbBkHQListAdapter adapter;
    private ArrayList<PbNameTableItem> nameItems;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    /**
     * Filled by initHeadViews in title order, so index 0 is the view with id item2.
     */
    private TextView[] headViews;// 依次记录表头有哪些

    private DisplayMetrics displayMetrics;// 获取屏幕尺寸

    private int SORT_NONE = 0;
    private int SORT_DESCENDING = 2;
    private int SORT_ASCENDING = 1;
    private int SORT_INITIAL = 4;

    /**
     * Parsed from each title's sortType string with Integer.valueOf, so a value that is not a
     * number throws NumberFormatException.
     */
    private int[] sortTypes;// 依次记录表头对应的排序规则
    /**
     * Holds SORT_NONE, SORT_DESCENDING or SORT_ASCENDING for each header column, at the same index
     * as headViews.
     */
    private int[] sortStates;
    private ArrayList<PbMyTitleSetting> titleSettings;

    public PbBangKuaiPager(Activity activity, PbGuPiaoFragment fragment, ArrayList<PbNameTableItem> nameItems) {
        super(activity);
        context = activity;
        this.fragment = fragment;
        this.nameItems = nameItems;
    }

    /**
     * Must run before any header or list method, because those methods use rootView, listView and
     * headViews, which are assigned here.
     */
    @Override
    public void initData() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_stock_fragment, null);
        listView = (PbTListView) rootView.findViewById(R.id.listView_right);
        headListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        displayMetrics = PbViewTools.getScreenSize(mActivity);
        mflContent.addView(rootView);
        listView.setOnScrollListener(this);
        listView.setonRefreshListener(new PbTListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The background task only waits one second; the list is then redrawn from the
                // adapter's current data on the UI thread, and the refresh indicator is closed.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }

                }.execute(null, null, null);
            }
        });
        setupViews();
    }

    /**
     * 视图对象绑定数据
     */
    private void setupViews() {
        // The adapter is bound before the headers are built, so the list already has data when the
        // header widths are applied.
        bindListAdapter();
        initHeadViews();
    }

    /**
     * 初始化表头
     */
    private void initHeadViews() {
        View item = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
        // Each column is three ninths of the screen width; on a 1080 px wide screen that is 360
        // px.
        layoutParams.width = displayMetrics.widthPixels * 3 / 9;
        item.setLayoutParams(layoutParams);
        View leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        View rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        ArrayList<PbMyTitleSetting> list = new ArrayList<PbMyTitleSetting>();
        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
        PbMyTitleSetting titleSetting2 = new PbMyTitleSetting();
        titleSetting.name = "涨跌幅";
        titleSetting.id = "23";
        titleSetting.sortType = "62";
        titleSetting2.name = "领涨股";
        titleSetting2.id = "23";
        titleSetting2.sortType = "62";
        list.add(titleSetting);
        list.add(titleSetting2);
        int size = list.size(); // 表头数量
        headViews = new TextView[size];
        sortTypes = new int[size];
        sortStates = new int[size];

        // Hides header views item2 through item23 first, so only the columns configured below
        // become visible again.
        for (int i = 1; i < 23; i++) {
            int childId = i + 1;
            String item1 = String.format("item%d", childId);
            int resId = mActivity.getResources().getIdentifier(item1, "id", mActivity.getPackageName());
            TextView headView = (TextView) headLayout.findViewById(resId);
            headView.setVisibility(View.GONE);
        }

        int i = 1;
        // Counter i starts at 1, so the titles map to item2, item3 and so on, and to array index i
        // - 1. A title with a null or empty name keeps its view hidden but still gets a slot.
        for (PbMyTitleSetting titleSet : list) {
            int childId = i + 1;
            String item1 = String.format("item%d", childId);
            int resId = mActivity.getResources().getIdentifier(item1, "id", mActivity.getPackageName());
            TextView headView = (TextView) headLayout.findViewById(resId);
            String name = titleSet.name;
            if (name != null && !name.isEmpty()) {
                headView.setText(name);
                headView.setVisibility(View.VISIBLE);
            }
            headView.setGravity(Gravity.CENTER);
            if (i == 1) {// 第一列单独设置
                Drawable rightDrawable = mActivity.getResources().getDrawable(R.drawable.pb_self_xiala);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                headView.setCompoundDrawables(null, null, rightDrawable, null);// 设置三角形
                // The first column keeps the same total width by taking its margins out of it.
                // With 1080 px and a density of 3, 360 - 75 - 60 gives a text width of 225 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels * 3 / 9)
                        - PbViewTools.dip2px(context, 25) - PbViewTools.dip2px(context, 20), LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(PbViewTools.dip2px(context, 25), 0, PbViewTools.dip2px(context, 20), 0);
                headView.setLayoutParams(params);
            } else {
                headView.getLayoutParams().width = (int) (displayMetrics.widthPixels * 3 / 9);
            }
            sortTypes[i - 1] = Integer.valueOf(titleSet.sortType);
            sortStates[i - 1] = SORT_NONE;
            headViews[i - 1] = headView;
            i++;
        }

        // Every header gets a listener, but the listener only acts on item2.
        for (TextView view : headViews) {
            view.setOnClickListener(new OnNeedSortFieldClickListener());
        }
    }

    /**
     * Sets every column back to unsorted and to the drop-down arrow without requesting data.
     */
    public void resetHead() {
        for (int i = 0; i < headViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable rightDrawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            headViews[i].setCompoundDrawables(null, null, rightDrawable, null);// 设置三角形
        }
    }

    /**
     * Each click moves the column through a cycle by halving its state. From SORT_NONE the state
     * is set to 4, which halves to 2, descending, and requests data with 0. The next click gives
     * 1, ascending, and requests with 1. The one after gives 0, which reloads the default sector
     * data.
     */
    public void sortFieldById(int headTag, TextView tv) {
        if (sortStates[headTag] == SORT_NONE) {
            sortStates[headTag] = SORT_INITIAL;
            // This icon is replaced later in the same call, because the state after the shift is
            // always descending here.
            setDrawable(R.drawable.pb_self_xiala, tv);
        }
        sortStates[headTag] = sortStates[headTag] >> 1;
        if (sortStates[headTag] == SORT_DESCENDING) {
            setDrawable(R.drawable.pb_zx_img_zdf, tv);
            fragment.requestBKGeneralData(0, sortTypes[headTag]);
        } else if (sortStates[headTag] == SORT_ASCENDING) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, tv);
            fragment.requestBKGeneralData(1, sortTypes[headTag]);
        } else if (sortStates[headTag] == SORT_NONE) {
            setDrawable(R.drawable.pb_self_xiala, tv);
            fragment.LoadBanKuaiData();
        }

    }

    @Override
    public void updateView() {
        // The adapter exists only once initData has run, so calls made earlier do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only the icon of the first header; sortStates is left as it is, so the next click
     * continues the cycle from the stored state.
     */
    public void updateHeadView() {
        TextView headView = (TextView) rootView.findViewById(R.id.item2);
        setDrawable(R.drawable.pb_self_xiala, headView);
    }

    private void bindListAdapter() {
        // Creates the adapter once and reuses it, so the same nameItems list is kept when the list
        // is bound again.
        if (adapter == null) {
            adapter = new PbBkHQListAdapter(PbMobileApplication.getInstance(), mActivity.getApplicationContext(), fragment, nameItems, false, 16, 10, mActivity);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * 排序字段的点击事件监听
     * 
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.item2: {// 主键
                TextView tv = (TextView) rootView.findViewById(R.id.item2);
                sortFieldById(FIRST_INDEX, tv);
            }
                break;
            }
        }
    }

    /**
     * 对某个textView绘制icon
     */
    public void setDrawable(int resourceId, TextView tv) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        Drawable rightDrawable = mActivity.getResources().getDrawable(resourceId);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, rightDrawable, null);// 设置三角形
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pushes resume and fresh data is requested only when scrolling stops; dragging pauses
        // them. A fling changes nothing, so the paused state from the drag stays until the list is
        // idle.
        if (scrollState == SCROLL_STATE_IDLE) {
            fragment.pushHq(true);
            fragment.queryBkPushData();
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            fragment.pushHq(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Starts one row above the first visible row but not below 0, and ends one past the last
        // visible row, capped at the last item. For example, with first 5, 10 visible and 12
        // items, the range is 4 to 11; with 0 items the end becomes -1.
        fragment.mStartIndex = Math.max(firstVisibleItem - 1, 0);
        fragment.mEndIndex = firstVisibleItem + visibleItemCount;
        if (fragment.mEndIndex >= fragment.mTotalListItemNum) {
            fragment.mEndIndex = fragment.mTotalListItemNum - 1;
        }
    }
}
