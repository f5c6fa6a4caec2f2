/*
 * Supplies the common header bar, page-switch popup and left group drawer for quote-page
 * fragments, and subclasses fill the content area through addChildView. onCreateView inflates the
 * shared layout and binds the header. It then lets the subclass add its views and selects the
 * popup entry whose id in sHQIds matches the page the host reports, which sets the title and asks
 * the host to switch fragments. The drawer lists the group names from getHQTableItemMap and is
 * rebuilt on every open or drag, and a chosen group goes to slidingMenuItemChange. Lifecycle and
 * visibility callbacks register or unregister mBaseHandler with the PbUIManager listener for
 * mPagerId and switch page monitoring on or off.
 */
package com.galrero.pbmobile.hq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class PbHQBaseFragment extends Fragment
{
    /**
     * Shared by every instance and read by index alongside sHQIds, so entry i labels page id
     * sHQIds.get(i). Both lists must keep the same length and order.
     */
    public static ArrayList<String> sHQitems = new ArrayList<>();
    /**
     * Not created here, yet onCreateView iterates it, so it must be filled before the first view
     * of any subclass is created.
     */
    public static ArrayList<Integer> sHQIds;//切换Fragmen Id列表

    private ListView lv_pop_item;
    private TextView tv_Middle_name;
    public TextView tv_public_head_left;
    private ImageView img_public_head_right_search;
    protected ImageView img_public_head_right_update;
    protected ImageView mMineHQSettingBtn;
    private Drawable drawable;
    public View incl_head_titlebar;
    private Dialog progressDialog;

    private PopupWindow popupWindow;
    /**
     * Snapshot of sHQitems taken when the popup is first built. The popup is built only once, so
     * later edits to sHQitems do not reach it.
     */
    private ArrayList<String> popItems;
    public DrawerLayout mDrawerLayout;
    /**
     * The same list object is held by mSlidingAdapter, so slidingMenuChange edits it in place and
     * only notifies the adapter.
     */
    private ArrayList<String> slidingMenuItems;
    public PbListViewSlindingMenuAdapter mSlidingAdapter;
    public static final String ALLINDEX = "全部";
    public String mChosedGroup;

    /**
     * Key for every PbUIManager lookup and registration here. It stays 0 unless a subclass assigns
     * it.
     */
    protected int mPagerId;
    public ListView lv_sliding_menu;

    protected Activity mActivity;
    protected FrameLayout mflContent;
    protected View mView;
    protected int mOwner = -1;
    protected int mReceiver = -1;
    /**
     * Handed to the UI listener whenever the page becomes visible. It is null until a subclass
     * assigns it.
     */
    protected Handler mBaseHandler = null;
    protected PbUIListener mUIListener;

    /**
     * Used only when no listener is attached. Otherwise onCreateView replaces it with the host's
     * getHQPage value.
     */
    private int initPageIndex = 10;//初始化进入的页面
    /**
     * Popup row last chosen through SetItemClick. ContentAdapter highlights this row.
     */
    private int curSelectedItem = 0;//当前选中Pop列表Item

    /**
     * Drawer group currently chosen. The sliding adapter highlights the row equal to it.
     */
    public String mCurrentItem = ALLINDEX;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initData runs before the menu is built so subclasses can prepare state first.
        // lv_sliding_menu already exists here because onCreateView has run.
        initData();

        mChosedGroup = ALLINDEX;

        initMenu();
    }

    public void initMenu()
    {
        if (slidingMenuItems == null)
            slidingMenuItems = new ArrayList<String>();

        mSlidingAdapter = new PbListViewSlindingMenuAdapter(mActivity, slidingMenuItems);
        lv_sliding_menu.setAdapter(mSlidingAdapter);
        lv_sliding_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Closes the drawer, stores the choice, then calls the two subclass hooks.
                // mCurrentItem is set before the next redraw, so the chosen row is the one
                // highlighted.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mCurrentItem = slidingMenuItems.get(position);
                slidingMenuItemChange(slidingMenuItems.get(position));
                setMineHQMenuName(mCurrentItem);
            }
        });
    }

    /**
     * 菜单项选中后由子类更新菜单名称
     */
    protected void setMineHQMenuName(String str)
    {

    }

    /**
     * 响应菜单按钮
     *
     * @param slidingMenuItemName 被执行的菜单名字
     */
    public void slidingMenuItemChange(String slidingMenuItemName)
    {

    }

    //当左边的category change的时候
    public void slidingMenuChange()
    {
        // ALLINDEX is re-added first so it always sits at position 0. Notifying here also
        // refreshes the list when the method returns early.
        slidingMenuItems.clear();
        slidingMenuItems.add(ALLINDEX);
        mSlidingAdapter.notifyDataSetChanged();

        HashMap<String, ArrayList<PbNameTableItem>> hqTableItemMap = getHQTableItemMap();
        if (hqTableItemMap != null)
        {
            // With zero or one group the list is left holding only ALLINDEX. The dragging handler
            // checks for exactly this size of one.
            if (hqTableItemMap.size() <= 1)
            {
                return; //当数目小于2时，不显示菜单
            }

            // HashMap key order is not defined, so group order after ALLINDEX can differ between
            // calls. Null, empty and ALLINDEX keys are skipped so the first entry is never
            // doubled. Example: keys {A, B, ALLINDEX} give [ALLINDEX, A, B] or [ALLINDEX, B, A],
            // while keys {A} return early with [ALLINDEX].
            Iterator<String> iter = hqTableItemMap.keySet().iterator();
            String key;
            while (iter.hasNext())
            {
                key = iter.next();
                if (key != null && !key.isEmpty() && !key.equals(ALLINDEX))
                {
                    slidingMenuItems.add(key);
                }
            }

            mSlidingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Default for subclasses without groups. With null, slidingMenuChange leaves only ALLINDEX in
     * the list.
     */
    protected HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap()
    {
        return null;
    }
    protected PbOnHQFragmentListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast makes attach fail at once when the host does not implement
            // PbOnHQFragmentListener. The rethrown exception includes the host's toString.
            mListener = (PbOnHQFragmentListener) activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout_* attributes on the layout's root are not resolved
        // against container.
        mView = inflater.inflate(R.layout.pb_hq_basefragment, null);
        // initViews must run before SetItemClick below, which uses tv_Middle_name,
        // tv_public_head_left and mDrawerLayout bound there.
        initViews();
        addChildView();

        if(mListener != null) {
            initPageIndex = mListener.getHQPage();
        }

        //根据HQId设置上标题栏文字和切换Fragment
        for(int i = 0; i < sHQIds.size(); i++){
            if(initPageIndex == sHQIds.get(i)){
                SetItemClick(i);
                break;
            }
        }

        return mView;
    }

    public void initData()
    {

    }

    /**
     * Called from onCreateView after initViews, so mflContent and the header fields are already
     * bound.
     */
    public abstract void addChildView();

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            // Hiding only drops the handler. Showing first calls registerTop with this page id,
            // then fetches the listener and gives it mBaseHandler.
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != mUIListener)
            {
                mUIListener.unRegHandler();
            }
        }
        else
        {
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != mUIListener)
            {
                mUIListener.regHandler(mBaseHandler);
            }
        }
    }

    private String monitorPageName;

    @Override
    public void onPause()
    {
        super.onPause();

        // Ends monitoring under the name worked out at the last resume.
        PbBaiduMonitor.switchMonitorPage(false, getContext(), monitorPageName);

        // Pause always unregisters. onResume re-registers only when the fragment is not hidden, so
        // a hidden page stays without a handler.
        mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (null != mUIListener)
        {
            mUIListener.unRegHandler();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateMonitorPage();

        if (!isHidden())
        {
            PbUIManager.getInstance().registerTop(mPagerId);
            mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != mUIListener)
            {
                mUIListener.regHandler(mBaseHandler);
            }
        }
    }

    private void updateMonitorPage() {
        // The class name is kept as the monitor name when no title view is found.
        monitorPageName = this.getClass().getName();
        TextView title;
        // PbQiHuoFragment's title is read from the header title view, and other subclasses use
        // tv_llayout_middle_up. getView() is non-null here because it runs in onResume after
        // onCreateView returned mView.
        if (this instanceof PbQiHuoFragment) {
            title = (TextView) getView().findViewById(R.id.tv_public_head_middle_name_withimg);
        } else {
            title = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        }
        if (title != null) {
            monitorPageName = title.getText().toString();
        }

        PbBaiduMonitor.switchMonitorPage(true, getContext(), monitorPageName);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews()
    {
        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);
        // Both header views are looked up inside the included title bar, not the whole layout.
        tv_Middle_name = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_middle_name_withimg);
        tv_public_head_left = (TextView) incl_head_titlebar.findViewById(R.id.tv_public_head_left);
        tv_public_head_left.setOnClickListener(clickListener);
        // Starts with the same text as ALLINDEX. Tapping this view toggles the group drawer.
        tv_public_head_left.setText("全部");

        drawable = getResources().getDrawable(R.drawable.pb_hq_slidingmenu_saixuan_new);
        /// 这一步必须要做,否则不会显示.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_public_head_left.setCompoundDrawables(drawable, null, null, null);//只放左边
            tv_public_head_left.setCompoundDrawablePadding(10);//设置图片和Text之间的间距
        }

        tv_Middle_name.setVisibility(View.VISIBLE);
        tv_Middle_name.setOnClickListener(clickListener);

        incl_head_titlebar = mView.findViewById(R.id.incl_head_titlebar);

        img_public_head_right_search = (ImageView) mView.findViewById(R.id.img_public_head_right_search);
        img_public_head_right_search.setOnClickListener(clickListener);
        img_public_head_right_search.setVisibility(View.VISIBLE);

        img_public_head_right_update = (ImageView) mView.findViewById(R.id.img_public_head_right_update);
        img_public_head_right_update.setOnClickListener(clickListener);
        // The update and setting buttons start hidden. Subclasses can show them through the
        // protected fields.
        img_public_head_right_update.setVisibility(View.GONE);

        mMineHQSettingBtn = (ImageView) mView.findViewById(R.id.img_public_head_right_myhq_setting);
        mMineHQSettingBtn.setVisibility(View.GONE);

        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawerlayout);
        mflContent = (FrameLayout) mView.findViewById(R.id.fl_content);
        lv_sliding_menu = (ListView) mView.findViewById(R.id.lv_sliding_menu);

        //设置透明，否则缺省效果是半透明黑色效果
        int color = Color.parseColor("#00ffffff");
        mDrawerLayout.setScrimColor(color);
        // Attached here so dragging works before any page is chosen. SetItemClick later removes or
        // restores it per page id.
        mDrawerLayout.setDrawerListener(drawerListener);
    }

    public void initPopWindow()
    {
        // Built lazily on the first title tap and reused afterwards.
        View inflate = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.pb_hq_popwindow, null);

        popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A non-null background together with focusability lets an outside touch or the back key
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置pop窗口里的dimiss
        popupWindow.setFocusable(true);

        lv_pop_item = (ListView) inflate.findViewById(R.id.lv_pop_item);
        popItems = new ArrayList<String>();
        Iterator<String> iter = sHQitems.iterator();
        String key;
        while (iter.hasNext())
        {
            key = iter.next();

            popItems.add(key);
        }
        lv_pop_item.setAdapter(new ContentAdapter());
        // Returning false leaves every touch to the popup's normal handling. The interceptor only
        // logs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Log.i("popuser", "onTouch : ");
                return false;
            }
        });
    }


    /**
     * 显示Pop的Item处理
     *
     * @param index
     */
    public void SetItemClick(int index)
    {
        // ContentAdapter reads this at draw time, so the next popup display checks this row.
        curSelectedItem = index;

        //设置顶部文字就是点击Pop列表之后的行情标题
        tv_Middle_name.setText(sHQitems.get(index));
        tv_Middle_name.setCompoundDrawablePadding(10);//设置图片和Text之间的间距
        // Choosing any page hides the left drawer button. It is public, so a subclass can show it
        // again.
        tv_public_head_left.setVisibility(View.GONE);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Each case passes its own id to the host. Ids 12, 13, 14 and 20 detach the drawer
        // listener, so dragging no longer rebuilds or auto-closes the menu and the content no
        // longer shifts. Ids 10, 11, 15 and 18 re-attach it. Other ids only update the title, and
        // nothing switches while mListener is null.
        switch (sHQIds.get(index)) {
            case 10:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(10);
                }
                break;

            case 11:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(11);
                }
                break;

            case 12:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(12);
                }
                break;

            case 13:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(13);
                }
                break;

            case 14:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(14);
                }
                break;

            case 15:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(15);
                }
                break;

            case 18:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(drawerListener);
                    mListener.switchHQFragment(18);
                }
                break;

            case 20:
                if (mListener != null) {
                    mDrawerLayout.setDrawerListener(null);
                    mListener.switchHQFragment(20);
                }
                break;
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_public_head_middle_name_withimg:
                    // Builds the popup on first use, then drops it below the header bar.
                    if (popupWindow == null) {
                        initPopWindow();
                    }
                    popupWindow.showAsDropDown(incl_head_titlebar);
                    break;
                case R.id.img_public_head_right_search:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PbStockSearchActivity.class);
                    startActivity(intent);
                    break;
                // Toggles the drawer. The menu is rebuilt just before opening, and this path opens
                // it even when only ALLINDEX is listed, since the auto-close happens only while
                // dragging.
                case R.id.tv_public_head_left:
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    else
                    {
                        slidingMenuChange();
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
            }
        }
    };
    /**
     * x position the content was last translated to. It is the start of the next animation, so
     * each slide continues from where the previous fill-after left the content.
     */
    private int lastSlideX = 0;

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener()
    {
        @Override
        public void onDrawerStateChanged(int newState)
        {
            switch (newState)
            {
                case DrawerLayout.STATE_DRAGGING:
                    // Rebuilds the menu as a drag starts. A size of one or less means the map was
                    // null or had under two groups, so the drawer is shut at once.
                    slidingMenuChange();
                    if (slidingMenuItems.size() <= 1)
                    {
                        mDrawerLayout.closeDrawers();
                    }
                    break;
                case DrawerLayout.STATE_SETTLING:
                    break;
                case DrawerLayout.STATE_IDLE:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset)
        {
            // Runs only while the right drawer is closed and the sliding view is the menu list.
            // The content animates from lastSlideX to the menu's right edge, and fill-after keeps
            // it there because the animation does not move the layout. Example: with a right edge
            // of 300, the first slide animates 0 to 300 and later slides animate 300 to 300.
            if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                if (drawerView.getId() == R.id.lv_sliding_menu)
                {
                    TranslateAnimation anim = new TranslateAnimation(lastSlideX, lv_sliding_menu.getRight(), 0, 0);
                    anim.setDuration(100);
                    anim.setFillAfter(true);
                    mflContent.startAnimation(anim);
                    lastSlideX = lv_sliding_menu.getRight();
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            // Same shift as during sliding, but over 500 ms once the drawer is fully open.
            TranslateAnimation anim = new TranslateAnimation(lastSlideX, lv_sliding_menu.getRight(), 0, 0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            mflContent.startAnimation(anim);
            lastSlideX = lv_sliding_menu.getRight();
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {

        }
    };

    class ContentAdapter extends BaseAdapter
    {

        private TextView nameView;
        private ImageView checkView;

        @Override
        public Object getItem(int position)
        {
            if (popItems == null)
            {
                return null;
            }
            else
            {
                return popItems.get(position);
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getCount()
        {
            if (popItems == null)
            {
                return 0;
            }
            else
            {
                return popItems.size();
            }
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // Each call inflates a fresh row, so the default colour and the hidden check icon
            // never carry over from another position.
            convertView = View.inflate(mActivity.getApplicationContext(), R.layout.pb_hq_popwindow_item, null);
            RelativeLayout rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            checkView = (ImageView) convertView.findViewById(R.id.iv_check);
            nameView.setText(popItems.get(position));
            nameView.setTextColor(getResources().getColor(R.color.pb_color18));

            // Only the row at curSelectedItem gets the highlight colour and a visible check.
            if (position == curSelectedItem)
            {
                nameView.setTextColor(getResources().getColor(R.color.pb_color19));
                checkView.setVisibility(View.VISIBLE);
            }

            rl_item.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // position is final so each row's click selects its own page.
                    SetItemClick(position);
                }
            });

            return convertView;
        }

    }

    public class PbListViewSlindingMenuAdapter extends BaseAdapter
    {
        private ArrayList<String> items;
        private Activity activity;
        private String itemName;

        /**
         * Keeps the caller's list itself, so edits made through slidingMenuItems show after
         * notifyDataSetChanged.
         */
        public PbListViewSlindingMenuAdapter(Activity activity, ArrayList<String> items)
        {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            if (items == null)
            {
                return 0;
            }
            else
            {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position)
        {
            if (items == null)
            {
                return null;
            }
            else
            {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Inflates only when no recycled view is offered. The holder in the tag lets
                // recycled rows skip findViewById.
                synchronized (this)
                {
                    holder = new ViewHolder();
                    // 填充文件
                    convertView = View.inflate(activity, R.layout.pb_hq_slindingmenu_item, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

                    convertView.setTag(holder);
                }
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            int flag = 0;

            itemName = items.get(position);
            holder.nameView.setText(itemName);

            // A null or empty selection is reset to ALLINDEX, so a cleared choice highlights the
            // first row.
            if(mCurrentItem == null || mCurrentItem.isEmpty()){
                mCurrentItem = ALLINDEX;
            }

            // Both outcomes set a colour. A recycled row may still carry the previous row's
            // highlight.
            if (itemName.equals(mCurrentItem))
            {
                flag = 1;
                holder.nameView.setTextColor(activity.getResources().getColor(R.color.pb_color19));
            }
            else
            {
                flag = 0;
            }

            if (0 == flag)
            {
                holder.nameView.setTextColor(mActivity.getResources().getColor(R.color.pb_color18));
            }
            return convertView;
        }

        class ViewHolder
        {
            TextView nameView;
        }
    }

    /**
     * Uses mUIListener as last fetched by onHiddenChanged, onPause or onResume. It is null until
     * one of them has run.
     */
    public void regHandler()
    {
        mUIListener.regHandler(mBaseHandler);
    }

    public void unRegHandler()
    {
        mUIListener.regHandler(null);
    }

    protected void showProgress()
    {
        // closeProgress drops only a dialog that is showing. One that is no longer showing, for
        // example after a user cancel, is kept and shown again.
        closeProgress();
        if (progressDialog == null)
        {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    protected void closeProgress()
    {
        if ((progressDialog != null) && progressDialog.isShowing())
        {
            // The reference is cleared, so the next showProgress builds a new dialog.
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public int getPageId()
    {
        return mPagerId;
    }

    /**
     * Empty by default. Subclasses override whichever horizontal-scroll overload they need.
     */
    public void addHViews(PbTHScrollView hScrollView)
    {
    }

    public void addHViews(PbCHScrollView hScrollView, ListView listView)
    {
    }

    public void addHViews(PbCHScrollView hScrollView)
    {
    }
}
