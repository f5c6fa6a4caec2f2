/*
 * Builds the body of a notification dialog: a ViewPager with one page per notification, a row of
 * page dots, and a left and right button split by a separator. The first non-null Map creates a
 * DialogViewpagerAdapter that shares that map. Later maps replace the adapter's map and force
 * every page to rebuild. After each load, updateIndicator shows or hides the dots and reports
 * which to the height listener. When there are several pages it attaches a PbOnpageChangeListener
 * that draws the dots and moves the highlight.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbNotificationDialog;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Map;

public class PbDialogViewHolder {
    public final Button btnRight;
    public final Button btnLeft;
    private final Context context;
    private final ViewPager viewPager;
    public View mRootView;
    /**
     * The same Map instance the adapter reads, so entries changed in place show up after
     * updateDialogContent; it stays null until setNotificationMap gets a non-null map.
     */
    private Map<Long, PbNotificationBean> notificationMap;
    /**
     * Optional; when it is null, indicator changes are simply not reported.
     */
    private PbDialogViewHolder.AdjustWindowHeightAfterViewPagerIndicatorIsSet adjustWindowHeightListener;
    private final View btnSeparator;
    private final View contentMultiItem;

    public PbDialogViewHolder(Context context) {
        this.context = context;
        // Inflated without a parent, so the view stays detached until someone adds it to a window
        // or parent.
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_viewpager, null, false);
        btnRight = (Button) mRootView.findViewById(R.id.pb_notification_dialog_btn_pos);
        btnLeft = (Button) mRootView.findViewById(R.id.pb_notification_dialog_btn_pos_left);
        btnSeparator = mRootView.findViewById(R.id.pb_notification_dialog_btn_seperator);
        viewPager = (ViewPager) mRootView.findViewById(R.id.pb_vp_notification_dialog);
        contentMultiItem = mRootView.findViewById(R.id.pb_ll_notification_content_multi_item);
    }

    public void setAdjustWindowHeightAfterViewPagerIndicatorListener(PbDialogViewHolder.AdjustWindowHeightAfterViewPagerIndicatorIsSet adjustWindowHeightListener) {
        this.adjustWindowHeightListener = adjustWindowHeightListener;
    }

    /**
     * A null map is ignored and the previous data stays. With an adapter already in place,
     * notifyDataSetChanged rebuilds every page, because getItemPosition answers POSITION_NONE for
     * a non-empty map. If the pager holds an adapter of some other type, the map is stored but
     * nothing is refreshed.
     */
    public void setNotificationMap(Map<Long, PbNotificationBean> notificationMap) {
        if (notificationMap == null) {
            return;
        }
        this.notificationMap = notificationMap;
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            initViewPager(viewPager, context);
        } else {
            if (!(adapter instanceof DialogViewpagerAdapter)) {
                return;
            }
            ((DialogViewpagerAdapter) adapter).setNotificationMap(notificationMap);
            adapter.notifyDataSetChanged();
            updateIndicator(viewPager);
        }
    }

    /**
     * Counts notificationMap rather than the adapter, so setNotificationMap must have stored a map
     * first; the dot container is looked up again on each call.
     */
    private void updateIndicator(ViewPager viewPager) {
        final LinearLayout indicatorContainer = (LinearLayout) mRootView.findViewById(R.id.pb_ll_notification_page_dot_container);
        final int size = notificationMap.size();
        // Hides the indicator for zero or one notification. Each branch reports the indicator's
        // visibility to the height listener.
        if (size <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            if (adjustWindowHeightListener != null) {
                adjustWindowHeightListener.adjustWindowHeight(false);
            }
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
            if (adjustWindowHeightListener != null) {
                adjustWindowHeightListener.adjustWindowHeight(true);
            }
            // The new listener rebuilds the dot row from the adapter's current count, clearing
            // dots left by an earlier call.
            viewPager.addOnPageChangeListener(new PbOnpageChangeListener(viewPager, indicatorContainer));
        }
    }

    private void initViewPager(ViewPager viewPager, Context context) {
        // The adapter receives the same map reference, which is why setNotificationMap stores the
        // field before calling here.
        viewPager.setAdapter(new DialogViewpagerAdapter(context, notificationMap));
        updateIndicator(viewPager);
    }

    /**
     * The separator shows only when both buttons do; for example (true, false) leaves the left
     * button alone with no divider.
     */
    public void setButtonsShown(boolean left, boolean right) {
        final int visibleLeft = left ? View.VISIBLE : View.GONE;
        btnLeft.setVisibility(visibleLeft);
        final int visibleRight = right ? View.VISIBLE : View.GONE;
        btnRight.setVisibility(visibleRight);
        if (left && right) btnSeparator.setVisibility(View.VISIBLE);
        else btnSeparator.setVisibility(View.GONE);
    }

    /**
     * Fake bold thickens the glyphs through each button's Paint rather than changing the typeface;
     * texts are applied exactly as given.
     */
    public void setButtonsAppearance(boolean boldLeft, String textLeft, boolean boldRight, String textRight) {
        btnLeft.setText(textLeft);
        btnLeft.getPaint().setFakeBoldText(boldLeft);
        btnRight.setText(textRight);
        btnRight.getPaint().setFakeBoldText(boldRight);
    }

    /**
     * Meant for data changed inside the shared map; it needs an adapter already set by
     * setNotificationMap, and it recomputes the indicator from the map's size.
     */
    public void updateDialogContent() {
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndicator(viewPager);
    }

    /**
     * Callbacks for the two buttons, each receiving the root view and the owning notification
     * dialog.
     */
    public interface OnButtonClickedListener {
        void onLeftClicked(View mRootView, PbNotificationDialog dialogs);

        void onRightClicked(View mRootView, PbNotificationDialog dialogs);
    }

    /**
     * Receives true when the page dots are shown (two or more notifications) and false otherwise,
     * so the window height can allow for the dot row.
     */
    public interface AdjustWindowHeightAfterViewPagerIndicatorIsSet {
        void adjustWindowHeight(boolean visible);
    }

    /**
     * Turns each map entry into one page, picked by PbYTZUtils.getNotificationBeanFromPosition;
     * pages are plain Views, so each View doubles as its own page key.
     */
    public static class DialogViewpagerAdapter extends PagerAdapter {

        private final Context context;
        private Map<Long, PbNotificationBean> notificationMap;

        /**
         * Null keeps the current map; the caller still has to call notifyDataSetChanged for the
         * pager to redraw.
         */
        public void setNotificationMap(Map<Long, PbNotificationBean> notificationMap) {
            if (notificationMap == null) {
                return;
            }
            this.notificationMap = notificationMap;
        }

        public DialogViewpagerAdapter(Context context, Map<Long, PbNotificationBean> notificationMap) {

            this.context = context;
            this.notificationMap = notificationMap;
        }

        /**
         * A null map and an empty map both give zero pages.
         */
        @Override
        public int getCount() {
            if (notificationMap == null) return 0;
            if (notificationMap.isEmpty()) return 0;
            return notificationMap.size();
        }

        /**
         * True only for the same object, because instantiateItem returns the inflated page itself
         * as its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            if (notificationMap == null) return null;
            if (notificationMap.isEmpty()) return null;
            // A fresh page is inflated on every call; nothing is cached or reused.
            final LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_page, null, false);
            final PbNotificationBean bean = PbYTZUtils.getNotificationBeanFromPosition(notificationMap, position);

            if (bean == null) return inflate;

            final TextView msg = (TextView) inflate.findViewById(R.id.pb_tv_notification_page_msg);
            //代表长消息
            final int style = bean.style;
            // Style 2 shows the order field grid and hides the plain message; any other style does
            // the reverse.
            if (style == 2) {
                inflate.findViewById(R.id.pb_ll_notification_content_multi_item).setVisibility(View.VISIBLE);
                msg.setVisibility(View.GONE);
                final PbAutoScaleTextView name = (PbAutoScaleTextView) inflate.findViewById(R.id.pb_notification_dialog_content_name);
                final PbAutoScaleTextView id = (PbAutoScaleTextView) inflate.findViewById(R.id.pb_notification_dialog_content_id);
                final PbAutoScaleTextView num = (PbAutoScaleTextView) inflate.findViewById(R.id.pb_notification_dialog_content_num);
                final PbAutoScaleTextView price = (PbAutoScaleTextView) inflate.findViewById(R.id.pb_notification_dialog_content_price);
                final PbAutoScaleTextView direction = (PbAutoScaleTextView) inflate.findViewById(R.id.pb_notification_dialog_content_direction);

                // Empty values leave the layout's default text in place; the code, count and price
                // are trimmed before display.
                final String contractName = getContractName(bean);
                if (!TextUtils.isEmpty(contractName)) name.setText(contractName);
                if (!TextUtils.isEmpty(bean.contractCode)) id.setText(bean.contractCode.trim());
                if (!TextUtils.isEmpty(bean.wtNum)) num.setText(bean.wtNum.trim());
                if (!TextUtils.isEmpty(bean.wtPrice)) price.setText(bean.wtPrice.trim());
                final String kpbz = bean.kpbz;
                // mmFx picks the side and kpbz the action; for example mmFx "1" with kpbz "2"
                // gives "卖出平今", while any other pair, or an mmFx other than "0" or "1", keeps
                // "--".
                String directionStr = "--";
                if ("0".equals(bean.mmFx)) {//买入
                    if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                        directionStr = "买入开仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                        directionStr = "买入平仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                        directionStr = "买入平今";
                    }
                } else if ("1".equals(bean.mmFx)) {//卖出
                    if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                        directionStr = "卖出开仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                        directionStr = "卖出平仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                        directionStr = "卖出平今";
                    }
                }
                direction.setText(directionStr);
            } else {
                inflate.findViewById(R.id.pb_ll_notification_content_multi_item).setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
                final String msgStr = bean.content;
                if (!TextUtils.isEmpty(msgStr))
                    msg.setText(msgStr.trim());
            }
            // The title applies to both styles, and only when it is non-empty.
            final String title = bean.title;//标题数据等
            if (!TextUtils.isEmpty(title))
                ((TextView) inflate.findViewById(R.id.pb_tv_notification_page_title)).setText(title.trim());
            // Added to the container before returning; destroyItem later removes it.
            container.addView(inflate);
            return inflate;
        }

        /**
         * Resolves the display name from the quote name table. Types 4 and 6 first convert the
         * trade market and code into a quote market and code through PbTradeData, while other
         * types parse marketCode directly. With no table for that market, the untouched new item's
         * ContractName is returned.
         */
        private String getContractName(PbNotificationBean bean) {
            // The short cast keeps only the low 16 bits of the parsed number; the market is used
            // as a short from here on.
            int market = (short) PbSTD.StringToInt(bean.marketCode);
            // Holds the contract code that keys the name-table lookup.
            String marketCode = bean.contractCode;
            if (bean.msgTypeInt == 4 || bean.msgTypeInt == 6) {
                final StringBuffer realCode = new StringBuffer();
                final StringBuffer realMarket = new StringBuffer();
                market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(bean.marketCode, bean.contractCode, realCode, realMarket);
                marketCode = realCode.toString();
            }
            final short hqMarket = (short) market;
            final PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(hqMarket);
            PbNameTableItem item = new PbNameTableItem();
            if (nameTable != null) {
                nameTable.getItemData(item, hqMarket, marketCode);
            }
            return item.ContractName;
        }

        /**
         * Only View objects are removed, since pages are handed out as Views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        /**
         * A non-empty map reports POSITION_NONE for every page, so notifyDataSetChanged destroys
         * and re-creates all of them; an empty or null map falls back to PagerAdapter's default of
         * POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(Object object) {
            int extend = 0;
            if (notificationMap != null && !notificationMap.isEmpty()) {
                extend = notificationMap.size();
            }
            return (extend > 0) ? POSITION_NONE : super.getItemPosition(object);
        }

        /**
         * Gives an empty string when no bean exists at the position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            final PbNotificationBean bean = PbYTZUtils.getNotificationBeanFromPosition(notificationMap, position);
            if (bean == null) return "";
            return bean.title;
        }
    }


    //ViewPager用的监听回调
    public static class PbOnpageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Captured at construction, so the dot count does not follow later changes to the adapter.
         */
        private final int pageCount;
        private final LinearLayout indicatorContainer;

        /**
         * Clears any old dots, then adds one unselected dot per page with 5dp on each side and 6dp
         * above. It then highlights the first dot to match page 0.
         */
        public PbOnpageChangeListener(ViewPager viewPager, LinearLayout indicatorContainer) {
            pageCount = viewPager.getAdapter().getCount();
            this.indicatorContainer = indicatorContainer;
            this.indicatorContainer.removeAllViews();
            final Context context = viewPager.getContext();
            for (int i = 0; i < pageCount; i++) {//初始化圆点
                ImageView image = new ImageView(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.leftMargin = PbViewTools.dip2px(context, 5f);
                param.rightMargin = PbViewTools.dip2px(context, 5f);
                param.topMargin = PbViewTools.dip2px(context, 6f);
                image.setLayoutParams(param);
                image.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                this.indicatorContainer.addView(image);
            }
            // getChildAt gives null when there are no pages, and the instanceof check skips that
            // case.
            final View childAt = this.indicatorContainer.getChildAt(0);
            if (childAt instanceof ImageView) {
                ((ImageView) childAt).setImageResource(R.drawable.pb_viewpager_indicator_selected);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Every child is cast to ImageView, which holds while only the constructor fills the
         * container; exactly one dot, the one at position, ends up selected.
         */
        @Override
        public void onPageSelected(int position) {
            final int childCount = indicatorContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView child = (ImageView) indicatorContainer.getChildAt(i);
                child.setImageResource((i == position) ? R.drawable.pb_viewpager_indicator_selected :
                        R.drawable.pb_viewpager_indicator_unselected);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
