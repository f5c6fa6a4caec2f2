/*
 * Hosts one trading screen that shows a row of tabs and one page fragment at a time, chosen by the
 * current login type string ("6", "8", "0", "5", "7" or "10"). onSuccessfulCreate builds five tab
 * groups and reads the launch intent into a start page, a contract and a buy/sell flag. onStart
 * then shows only the header, tab row and title for the login type and calls the matching
 * show...TradePage method, which hands that launch data once to the chosen fragment through
 * applyStartArguments. Tab clicks arrive in onCheckedChanged, which creates each page's fragment
 * on first use and calls switchFragment to hide the old page and add or show the new one.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbGJSTradeCJFragment;
import com.galrero.pbmobile.trade.PbGJSTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbGJSTradeWTFragment;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbXHTradeCJFragment;
import com.galrero.pbmobile.trade.PbXHTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.PbXHTradeWTFragment;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.pbmobile.trade.PbZQTradeSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQBuyFragment;
import com.galrero.pbmobile.trade.PbZqRZRQSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCCFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCJFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.List;

public class PbTradeDetailActivity extends PbBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Bundle key under which onCheckedChanged passes syncOrderCodeInfo into the arguments of the
     * login type "10" order fragment when its tab is checked.
     */
    public static final String BUNDLE_XHCC_H5_COPTION = "BUNDLE_XHCC_H5_COPTION";

    /**
     * These values double as the page ids kept in the current...Page fields. The qq group stores 0
     * to 3, which equal TRADE_JY to TRADE_CC. The other groups store the range listed for their
     * type, for example 8 to 12 for the gp group and 13 to 17 for the RZRQ pages.
     */
    public static final int TRADE_JY = 0;                           //交易主页
    public static final int TRADE_WT = 1;                           //委托
    public static final int TRADE_CJ = 2;                           //成交
    public static final int TRADE_CC = 3;                           //持仓
    public static final int TRADE_QHJY = 4;                         //期货交易
    public static final int TRADE_QHWT = 5;                         //期货委托
    public static final int TRADE_QHCJ = 6;                         //期货成交
    public static final int TRADE_QHCC = 7;                         //期货持仓
    public static final int TRADE_GP_BUY = 8;                       //股票买入
    public static final int TRADE_GP_SELL = 9;                      //股票卖出
    public static final int TRADE_GP_WT = 10;                        //股票委托
    public static final int TRADE_GP_CJ = 11;                       //股票成交
    public static final int TRADE_GP_CC = 12;                        //股票持仓
    public static final int TRADE_GPRZRQ_BUY = 13;                  //融资融券买入
    public static final int TRADE_GPRZRQ_SELL = 14;                 //融资融券卖出
    public static final int TRADE_GPRZRQ_WT = 15;                   //融资融券委托
    public static final int TRADE_GPRZRQ_CJ = 16;                   //融资融券成交
    public static final int TRADE_GPRZRQ_CC = 17;                   //融资融券持仓
    
    public static final int TRADE_GJSJY = 18;                       //贵金属交易
    public static final int TRADE_GJSWT = 19;                       //贵金属委托
    public static final int TRADE_GJSCJ = 20;                       //贵金属成交
    public static final int TRADE_GJSCC = 21;                       //贵金属持仓
    public static final int TRADE_XHJY = 22;                        //现货交易
    public static final int TRADE_XHWT = 23;                        //现货委托
    public static final int TRADE_XHCJ = 24;                        //现货成交
    public static final int TRADE_XHCC = 25;                        //现货持仓


    /**
     * Fetched from getSupportFragmentManager the first time addOrShowFragment or switchFragment
     * runs, and reused after that.
     */
    private FragmentManager fragmentManager;

    /**
     * Set by addOrShowFragment and switchFragment to the fragment they last showed. switchFragment
     * hides it on the next switch, the refresh button picks what to refresh by its type, and every
     * show method tests it for null to choose between a first add and a switch.
     */
    private Fragment currentFragment;                                    //当前Fragment

    /* QQ Fragment*/
    private PbQQTradeOrderFragment qqOrderFragment;                       //期权下单Fragment
    /**
     * Each page fragment in these groups is created on its first use and kept in its field. Coming
     * back to a tab therefore shows the same instance that switchFragment hid earlier, with its
     * view and state intact.
     */
    private PbQQTradeWTFragment qqWTFragment;                          //期权委托Fragment
    private PbQQTradeChengJiaoFragment qqChengJiaoFragment;                   //期权成交Fragment
    private PbQQTradeChiCangFragment qqChiCangFragment;                     //期权持仓Fragment

    /* QH Fragment*/
    private PbNewTradeOrderFragment qhOrderFragment;                      //期货下单列表页
    private PbQHTradeEntrustFragment qhEntrustFragment;                     //期货委托记录Fragment
    private PbQHTradeDealingsFragment qhDealingsFragment;                    //期货成交记录Fragment
    private PbQHTradeStockFragment qhStockFragment;                       //期货持仓Fragment

    /* GP Fragment */
    private PbZQTradeBuyFragment gpBuyFragment;                         //证券买入Fragment
    private PbZQTradeSellFragment gpSellFragment;                        //证券卖出Fragment
    private PbZQTradeWTFragment gpWTFragment;                          //证券委托Fragment
    private PbZQTradeChiCangFragment gpChiCangFragment;                     //证券持仓Fragment
    private PbZQTradeChengJiaoFragment gpChengJiaoFragment;                   //证券成交Fragment

    /* GPRZRQ Fragment */
    private PbZqRZRQBuyFragment rzrqBuyFragment;                          //融资融券买入Fragment
    private PbZqRZRQSellFragment rzrqSellFragment;                         //融资融券卖出Fragment
    private PbZqRZRQTradeWTFragment rzrqWTFragment;                      //融资融券委托Fragment
    private PbZqRZRQTradeCCFragment rzrqCCFragment;                      //融资融券持仓Fragment
    private PbZqRZRQTradeCJFragment rzrqCJFragment;                      //融资融券成交Fragment
    
    /* GJS Fragment */
    private PbGJSTradeOrderFragment gjsOrderFragment;                      //贵金属下单Fragment
    private PbGJSTradeWTFragment gjsWTFragment;                         //贵金属委托Fragment
    private PbGJSTradeCJFragment gjsCJFragment;                         //贵金属成交Fragment
    private PbGJSTradeChiCangFragment gjsChiCangFragment;                    //贵金属持仓Fragment

    /* XH Fragment */
    private PbXHTradeOrderFragment xhOrderFragment;                       //现货下单Fragment
    private PbXHTradeWTFragment xhWTFragment;                          //现货委托Fragment
    private PbXHTradeCJFragment xhCJFragment;                          //现货成交Fragment
    private PbXHTradeChiCangFragment xhChiCangFragment;                     //现货持仓Fragment

    /**
     * Holds the tab rows. onStart hides it for login type "8" and shows it for the other handled
     * types. Each LinearLayout below receives one PbRadioGroup in initTradeViews, and onStart
     * leaves at most one of these rows visible.
     */
    private RelativeLayout navigationTabLayout;
    private LinearLayout qqTabLayout;                                  //Tab1
    private LinearLayout qhTabLayout;                                  //Tab2
    private LinearLayout gpTabLayout;                                  //Tab3
    private LinearLayout gjsTabLayout;                                  //Tab4
    private LinearLayout xhTabLayout;                                  //Tab5
    private PbRadioGroup qqRadioGroup;                                 //期权交易列表（下单、委撤、成交、持仓）、(下单、持仓)
    private PbRadioGroup qhRadioGroup;                                 //期货交易列表（下单、委撤、成交、持仓）
    private PbRadioGroup gpRadioGroup;                                 //国内股票、融资融券交易列表（买入、卖出、委撤、成交、持仓）,
    private PbRadioGroup gjsRadioGroup;                                 //贵金属交易列表（下单、委托、成交、持仓）
    private PbRadioGroup xhRadioGroup;                                 //现货交易列表（下单、委托、成交、持仓）


    /**
     * Remembered page of each group. The group's show...TradePage method reads it in onStart, and
     * tab clicks and readStartPageId update it. The defaults are each group's first tab, and only
     * the qq group counts from 0.
     */
    private int currentQQPage = 0;                                     //选中的QQ Tab,默认为 Tab1("下单")
    private int currentQHPage = 4;                                     //选中的QH Tab,默认为 Tab1("下单列表")
    private int currentGPPage = 8;                                     //选中的QGP Tab,默认为 Tab1("买入")
    private int currentRZRQPage = 13;                                    //选中的RZRQ Tab,默认为 Tab1("买入")
    private int currentGJSPage = 18;                                    //选中的GJS Tab,默认为 Tab1("下单")
    private int currentXHPage = 22;                                    //选中的XH Tab,默认为 Tab1("下单")

    private View qqHeadView;                                        //QQ头部
    private TextView titleView;                                    //交易名称
    /**
     * Built by readIntentExtras only when the intent has both a nonzero MarketID and a ContractID.
     * applyStartArguments passes it to the first fragment shown and then sets it back to null.
     */
    private PbCodeInfo startCodeInfo;                                   //个股信息
    /**
     * Read from the IsFromHQDetail extra and forwarded to the account switch activity when the
     * user icon is tapped.
     */
    private boolean isFromHQDetail;                                     //行情交易进入
    /**
     * Read from the mmlb extra, with true as the default. It is put into the fragment arguments
     * together with startCodeInfo and is ignored when there is no contract.
     */
    private boolean buySellFlag;                                     //买入/卖出调用

    /**
     * Spin played on the refresh icon at every tap. It is built in initTradeViews.
     */
    private RotateAnimation refreshAnimation;

    /**
     * Set by setOrderPageChecked(int, PbCodeInfo). When the login type is "10" and tab 0 is
     * checked, onCheckedChanged moves it into a bundle and clears it, so it is delivered only
     * once.
     */
    private PbCodeInfo syncOrderCodeInfo;                                  //用于同步至当前下单合约,目前只有现货使用
    
    /**
     * -1 means there is no start page. Otherwise readStartPageId stores the intent's pageId here,
     * and applyStartArguments forwards it once as the PageId argument and resets it to -1.
     */
    private int startPageId = -1;                                    //成交、持仓、委托 进入

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a login type none of the three chains below applies, so no tab row, page or
        // title is set up on this start.
        String v = getCurrentLoginType();
        if (v == null) return;
        // The first chain chooses the visible header and tab row for the login type and calls
        // initRadioButton again on that row's group with the type's string. Each branch sets every
        // row, so a row left visible by an earlier start is hidden again.
        if ("6".equals(v)) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            qhTabLayout.setVisibility(View.GONE);
            qqTabLayout.setVisibility(View.VISIBLE);
            gpTabLayout.setVisibility(View.GONE);
            gjsTabLayout.setVisibility(View.GONE);
            xhTabLayout.setVisibility(View.GONE);
            qqRadioGroup.initRadioButton(this, "6");
        } else if ("8".equals(v)) {
            qqHeadView.setVisibility(View.GONE);
            navigationTabLayout.setVisibility(View.GONE);
            qqTabLayout.setVisibility(View.GONE);
            qhTabLayout.setVisibility(View.GONE);
            gpTabLayout.setVisibility(View.GONE);
            gjsTabLayout.setVisibility(View.GONE);
            xhTabLayout.setVisibility(View.GONE);
            qhRadioGroup.initRadioButton(this, "8");
        } else if ("0".equals(v)) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            qqTabLayout.setVisibility(View.GONE);
            qhTabLayout.setVisibility(View.GONE);
            gpTabLayout.setVisibility(View.VISIBLE);
            gjsTabLayout.setVisibility(View.GONE);
            xhTabLayout.setVisibility(View.GONE);
            gpRadioGroup.initRadioButton(this, "0");
        } else if ("5".equals(v)) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            qqTabLayout.setVisibility(View.GONE);
            qhTabLayout.setVisibility(View.GONE);
            gpTabLayout.setVisibility(View.VISIBLE);
            gjsTabLayout.setVisibility(View.GONE);
            xhTabLayout.setVisibility(View.GONE);
            gpRadioGroup.initRadioButton(this, "0");
        } else if ("7".equals(v)) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            qqTabLayout.setVisibility(View.GONE);
            qhTabLayout.setVisibility(View.GONE);
            gpTabLayout.setVisibility(View.GONE);
            gjsTabLayout.setVisibility(View.VISIBLE);
            xhTabLayout.setVisibility(View.GONE);
            gjsRadioGroup.initRadioButton(this, "7");
        } else if ("10".equals(v)) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationTabLayout.setVisibility(View.VISIBLE);
            qqTabLayout.setVisibility(View.GONE);
            qhTabLayout.setVisibility(View.GONE);
            gpTabLayout.setVisibility(View.GONE);
            gjsTabLayout.setVisibility(View.GONE);
            xhTabLayout.setVisibility(View.VISIBLE);
            xhRadioGroup.initRadioButton(this, "10");
        }
        // The second chain shows the remembered page of the type. It runs on every start, so
        // coming back to the activity shows the page kept in the current...Page field, and any
        // unused start data from the intent is applied to it.
        if ("6".equals(v)) {
            showQQTradePage();
        } else if ("8".equals(v)) {
            showQHTradePage();
        } else if ("0".equals(v)) {
            showGPTradePage();
        } else if ("5".equals(v)) {
            showRZRQTradePage();
        } else if ("7".equals(v)) {
            showGJSTradePage();
        } else if ("10".equals(v)) {
            showXHTradePage();
        }
        // The third chain sets the title resource for the type. A type outside these six leaves
        // the title as it was.
        if ("6".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_QiQuanJY));
        }
        if ("8".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
        } else if ("0".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
        } else if ("5".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
        } else if ("7".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
        } else if ("10".equals(v)) {
            titleView.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
        }
        
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        // The layout must be set first because initTradeViews looks up its views by id.
        // readStartPageId and readIntentExtras then fill the start fields that onStart's show
        // methods read later.
        setContentView(R.layout.pb_jy_detail_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        initTradeData();
        initTradeViews();
        readStartPageId();
        readIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces what getIntent() returns, and its page id and contract are read
        // again so onStart can hand them to the page it shows.
        super.onNewIntent(intent);
        setIntent(intent);
        readStartPageId();
        readIntentExtras();
    }

    private void initTradeData() {

    }
    /**
     * Builds the five tab groups and the header buttons. Every group registers this activity as
     * its listener, so every tab click reaches the single onCheckedChanged, which tells the clicks
     * apart by login type and not by group.
     */
    private void initTradeViews() {
        qqHeadView = findViewById(R.id.pb_qq_trade_head);
        navigationTabLayout = (RelativeLayout) findViewById(R.id.pb_head_navigation_tab_lay);
        qqTabLayout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab);
        // Each group is created in code, filled by initRadioButton with its login type string, and
        // added to its own row. The same pattern repeats for the qh, gp, gjs and xh rows below.
        qqRadioGroup = new PbRadioGroup(this);
        qqRadioGroup.initRadioButton(this, "6");
        // -1 is MATCH_PARENT for both width and height, so the group fills its whole tab row.
        qqTabLayout.addView(qqRadioGroup, new ViewGroup.LayoutParams(-1, -1));
        qqRadioGroup.setOnCheckedChangeListener(this);

        qhTabLayout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab2);
        qhRadioGroup = new PbRadioGroup(this);
        qhRadioGroup.initRadioButton(this, "8");
        qhTabLayout.addView(qhRadioGroup, new ViewGroup.LayoutParams(-1, -1));
        qhRadioGroup.setOnCheckedChangeListener(this);

        gpTabLayout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab3);
        gpRadioGroup = new PbRadioGroup(this);
        gpRadioGroup.initRadioButton(this, "0");
        gpTabLayout.addView(gpRadioGroup, new ViewGroup.LayoutParams(-1, -1));
        gpRadioGroup.setOnCheckedChangeListener(this);

        gjsTabLayout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab4);
        gjsRadioGroup = new PbRadioGroup(this);
        gjsRadioGroup.initRadioButton(this, "7");
        gjsTabLayout.addView(gjsRadioGroup, new ViewGroup.LayoutParams(-1, -1));
        gjsRadioGroup.setOnCheckedChangeListener(this);

        xhTabLayout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab5);
        xhRadioGroup = new PbRadioGroup(this);
        xhRadioGroup.initRadioButton(this, "10");
        xhTabLayout.addView(xhRadioGroup, new ViewGroup.LayoutParams(-1, -1));
        xhRadioGroup.setOnCheckedChangeListener(this);

        // The back arrow finishes this activity directly and skips the drawer handling in
        // onBackPressed.
        View header_back = findViewById(R.id.img_public_head_left_back);
        header_back.setVisibility(View.VISIBLE);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View img_switch_account = findViewById(R.id.img_public_head_right_user);
        img_switch_account.setVisibility(View.VISIBLE);
        img_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account switch screen and tells it whether this screen was entered
                // with IsFromHQDetail set.
                Intent intent = new Intent(PbTradeDetailActivity.this, PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", isFromHQDetail);
                PbTradeDetailActivity.this.startActivity(intent);
            }
        });

        // A full turn about the icon's centre in 320 ms at constant speed. setFillAfter keeps the
        // end frame after the spin stops.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
        final View refreshView = findViewById(R.id.img_public_head_right_update);
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setOnClickListener(new View.OnClickListener() {
            // Time of the last refresh that went through, kept inside this listener. 0 means there
            // has been none yet.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // The spin starts before the throttle check, so it plays even when the refresh is
                // refused.
                refreshView.startAnimation(refreshAnimation);
                // The first tap always refreshes. A later tap within 5000 ms of the last accepted
                // refresh shows a dialog and returns. Example: accepted at 1000; a tap at 4000
                // gives 3000 < 5000, so it is refused and the mark stays at 1000; a tap at 7000
                // gives 6000, refreshes and moves the mark to 7000.
                if (lastClickTime == 0) {
                    lastClickTime = SystemClock.uptimeMillis();
                } else {
                    if (SystemClock.uptimeMillis() - lastClickTime < 5000) {
                        // The dialog's only button just closes it, and it cannot be dismissed by
                        // cancelling or by touching outside.
                        new PbAlertDialog(PbTradeDetailActivity.this).builder()
                                .setTitle("提示")
                                .setMsg("刷新过于频繁，两次查询需间隔5秒")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                        return;
                    } else {
                        lastClickTime = SystemClock.uptimeMillis();
                    }
                }

                // Calls selfUpdate on the field that holds the visible fragment, found by testing
                // currentFragment's type against each page class in turn. A fragment matching none
                // of these types is not refreshed.
                if (currentFragment instanceof PbNewTradeOrderFragment) {
                    qhOrderFragment.selfUpdate();
                } else if (currentFragment instanceof PbQHTradeEntrustFragment) {
                    qhEntrustFragment.selfUpdate();
                } else if (currentFragment instanceof PbQHTradeDealingsFragment) {
                    qhDealingsFragment.selfUpdate();
                } else if (currentFragment instanceof PbQHTradeStockFragment) {
                    qhStockFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeOrderFragment) {
                    qqOrderFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeWTFragment) {
                    qqWTFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeChengJiaoFragment) {
                    qqChengJiaoFragment.selfUpdate();
                } else if (currentFragment instanceof PbQQTradeChiCangFragment) {
                    qqChiCangFragment.selfUpdate();
                } else if (currentFragment instanceof PbZQTradeSellFragment) {
                    // In the sell, buy, order list, deal and position branches, the inner test
                    // picks the RZRQ field when the visible fragment is of the RZRQ type and the
                    // gp field otherwise. The outer test must match first for the inner one to be
                    // reached.
                    if (currentFragment instanceof PbZqRZRQSellFragment) {
                        if (rzrqSellFragment != null) {
                            rzrqSellFragment.selfUpdate();
                        }
                    } else {
                        if (gpSellFragment != null) {
                            gpSellFragment.selfUpdate();
                        }
                    }
                } else if (currentFragment instanceof PbZQTradeBuyFragment) {
                    if (currentFragment instanceof PbZqRZRQBuyFragment) {
                        if (rzrqBuyFragment != null) {
                            rzrqBuyFragment.selfUpdate();
                        }
                    } else {
                        if (gpBuyFragment != null) {
                            gpBuyFragment.selfUpdate();
                        }
                    }
                } else if (currentFragment instanceof PbZQTradeWTFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeWTFragment) {
                        rzrqWTFragment.selfUpdate();
                    } else {
                        gpWTFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbZQTradeChengJiaoFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeCJFragment) {
                        rzrqCJFragment.selfUpdate();
                    } else {
                        gpChengJiaoFragment.selfUpdate();
                    }
                } else if (currentFragment instanceof PbZQTradeChiCangFragment) {
                    if (currentFragment instanceof PbZqRZRQTradeCCFragment) {
                        rzrqCCFragment.selfUpdate();
                    } else {
                        gpChiCangFragment.selfUpdate();
                    }
                } else if ( currentFragment instanceof PbGJSTradeOrderFragment) {
                    gjsOrderFragment.selfUpdate();
                } else if ( currentFragment instanceof PbGJSTradeWTFragment) {
                    gjsWTFragment.selfUpdate();
                } else if ( currentFragment instanceof PbGJSTradeCJFragment) {
                    gjsCJFragment.selfUpdate();
                } else if ( currentFragment instanceof PbGJSTradeChiCangFragment) {
                    gjsChiCangFragment.selfUpdate();
                } else if ( currentFragment instanceof PbXHTradeOrderFragment) {
                    xhOrderFragment.selfUpdate();
                } else if ( currentFragment instanceof PbXHTradeWTFragment) {
                    xhWTFragment.selfUpdate();
                } else if ( currentFragment instanceof PbXHTradeCJFragment) {
                    xhCJFragment.selfUpdate();
                } else if ( currentFragment instanceof PbXHTradeChiCangFragment) {
                    xhChiCangFragment.selfUpdate();
                }
            }
        });

        // The title text itself is set for each login type in onStart.
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * MarketID defaults to 0 and that value also marks it as missing, so a contract is kept only
     * when both extras are present. Example: MarketID 0 with any ContractID leaves startCodeInfo
     * unchanged.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        short nMarketID = intent.getShortExtra("MarketID", (short) 0);
        String strContractID = intent.getStringExtra("ContractID");
        buySellFlag = intent.getBooleanExtra("mmlb", true);
        isFromHQDetail = intent.getBooleanExtra("IsFromHQDetail", false);

        if (nMarketID!=0&&strContractID != null) {
            startCodeInfo = new PbCodeInfo(nMarketID, strContractID);
        }

    }

    /**
     * Dispatches on the current login type, not on the group that fired, and maps the checked id
     * to a page. The id selects a fragment created on first use, switchFragment shows it, and the
     * group's current...Page field is set so that onStart shows the same page next time. Ids with
     * no case, and a null login type, do nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String v = getCurrentLoginType();
        if ("6".equals(v)) {
            // The qq group stores the checked id itself, 0 to 3, as its page.
            switch (checkedId) {
                case 0:
                    if (qqOrderFragment == null) {
                        qqOrderFragment = new PbQQTradeOrderFragment();
                    }
                    switchFragment(currentFragment, qqOrderFragment, null);
                    setCurrentQQPage(0);
                    break;
                case 1:
                    if (qqWTFragment == null) {
                        qqWTFragment = new PbQQTradeWTFragment();
                    }
                    switchFragment(currentFragment, qqWTFragment, null);
                    setCurrentQQPage(1);
                    break;
                case 2:
                    if (qqChengJiaoFragment == null) {
                        qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
                    }
                    switchFragment(currentFragment, qqChengJiaoFragment, null);
                    setCurrentQQPage(2);

                    break;
                case 3:
                    if (qqChiCangFragment == null) {
                        qqChiCangFragment = new PbQQTradeChiCangFragment();
                    }
                    switchFragment(currentFragment, qqChiCangFragment, null);
                    setCurrentQQPage(3);

                    break;
            }
        } else if ("8".equals(v)) {
            // Ids 0 to 3 map to TRADE_QHJY through TRADE_QHCC. Id 4 opens a separate condition
            // list page through PbYTZUtils instead of a fragment, so currentFragment and
            // currentQHPage stay as they were.
            switch (checkedId) {
                case 0:
                    if (qhOrderFragment == null) {
                        qhOrderFragment = new PbNewTradeOrderFragment();
                    }
                    switchFragment(currentFragment, qhOrderFragment, null);
                    setCurrentQHPage(4);
                    break;
                case 1:
                    if (qhEntrustFragment == null) {
                        qhEntrustFragment = new PbQHTradeEntrustFragment();
                    }
                    switchFragment(currentFragment, qhEntrustFragment, null);
                    setCurrentQHPage(5);
                    break;
                case 2:
                    if (qhDealingsFragment == null) {
                        qhDealingsFragment = new PbQHTradeDealingsFragment();
                    }
                    switchFragment(currentFragment, qhDealingsFragment, null);
                    setCurrentQHPage(6);
                    break;
                case 3:
                    if (qhStockFragment == null) {
                        qhStockFragment = new PbQHTradeStockFragment();
                    }
                    switchFragment(currentFragment, qhStockFragment, null);
                    setCurrentQHPage(7);
                    break;
                case 4:
                    PbYTZUtils.startConditionListPage(PbTradeDetailActivity.this, "condition/index.html#/mobileList/1");
                    break;
            }
        } else if ("0".equals(v)) {
            // Ids 0 to 4 map to 8 to 12. Id 3 is the deal page (11) and id 4 is the position page
            // (12), matching the order of the showGPTradePage cases and radio children.
            switch (checkedId) {
                case 0:
                    if (gpBuyFragment == null) {
                        gpBuyFragment = new PbZQTradeBuyFragment();
                    }
                    switchFragment(currentFragment, gpBuyFragment, null);
                    setCurrentGPPage(8);
                    break;
                case 1:
                    if (gpSellFragment == null) {
                        gpSellFragment = new PbZQTradeSellFragment();
                    }
                    switchFragment(currentFragment, gpSellFragment, null);
                    setCurrentGPPage(9);
                    break;
                case 2:
                    if (gpWTFragment == null) {
                        gpWTFragment = new PbZQTradeWTFragment();
                    }
                    switchFragment(currentFragment, gpWTFragment, null);
                    setCurrentGPPage(10);
                    break;
                case 3:
                    if (gpChengJiaoFragment == null) {
                        gpChengJiaoFragment = new PbZQTradeChengJiaoFragment();
                    }
                    switchFragment(currentFragment, gpChengJiaoFragment, null);
                    setCurrentGPPage(11);
                    break;
                case 4:
                    if (gpChiCangFragment == null) {
                        gpChiCangFragment = new PbZQTradeChiCangFragment();
                    }
                    switchFragment(currentFragment, gpChiCangFragment, null);
                    setCurrentGPPage(12);
                    break;
            }
        } else if ("5".equals(getCurrentLoginType())) {
            // Uses the same ids as the gp group, stored as 13 to 17 in currentRZRQPage. The RZRQ
            // fragments are separate instances from the gp ones, although both sets use the gp tab
            // row.
            switch (checkedId) {
                case 0:
                    if (rzrqBuyFragment == null) {
                        rzrqBuyFragment = new PbZqRZRQBuyFragment();
                    }
                    switchFragment(currentFragment, rzrqBuyFragment, null);
                    setCurrentRZRQPage(13);
                    break;
                case 1:
                    if (rzrqSellFragment == null) {
                        rzrqSellFragment = new PbZqRZRQSellFragment();
                    }
                    switchFragment(currentFragment, rzrqSellFragment, null);
                    setCurrentRZRQPage(14);
                    break;
                case 2:
                    if (rzrqWTFragment == null) {
                        rzrqWTFragment = new PbZqRZRQTradeWTFragment();
                    }
                    switchFragment(currentFragment, rzrqWTFragment, null);
                    setCurrentRZRQPage(15);
                    break;
                case 3:
                    if (rzrqCJFragment == null) {
                        rzrqCJFragment = new PbZqRZRQTradeCJFragment();
                    }
                    switchFragment(currentFragment, rzrqCJFragment, null);
                    setCurrentRZRQPage(16);
                    break;
                case 4:
                    if (rzrqCCFragment == null) {
                        rzrqCCFragment = new PbZqRZRQTradeCCFragment();
                    }
                    switchFragment(currentFragment, rzrqCCFragment, null);
                    setCurrentRZRQPage(17);
                    break;
            }
        } else if ("7".equals(getCurrentLoginType())) {
            // Ids 0 to 3 map to 18 to 21 for the gjs pages.
            switch (checkedId) {
                case 0:
                    if ( gjsOrderFragment == null ) {
                        gjsOrderFragment = new PbGJSTradeOrderFragment();
                    }
                    switchFragment(currentFragment, gjsOrderFragment, null);
                    setCurrentGJSPage(18);
                    break;
                case 1:
                    if ( gjsWTFragment == null ) {
                        gjsWTFragment = new PbGJSTradeWTFragment();
                    }
                    switchFragment(currentFragment, gjsWTFragment, null);
                    setCurrentGJSPage(19);
                    break;
                case 2:
                    if ( gjsCJFragment == null ) {
                        gjsCJFragment = new PbGJSTradeCJFragment();
                    }
                    switchFragment(currentFragment, gjsCJFragment, null);
                    setCurrentGJSPage(20);
                    break;
                case 3:
                    if ( gjsChiCangFragment == null ) {
                        gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                    }
                    switchFragment(currentFragment, gjsChiCangFragment, null);
                    setCurrentGJSPage(21);
                    break;
            }
        } else if ("10".equals(getCurrentLoginType())) {
            // Ids 0 to 3 map to 22 to 25. Only the order tab passes extra data.
            switch (checkedId) {
                case 0:
                    if (xhOrderFragment == null) {
                        xhOrderFragment = new PbXHTradeOrderFragment();
                    }
                    Bundle bundle = null;
                    // A contract queued by setOrderPageChecked is copied into a new bundle and the
                    // field is cleared at once, so it is handed over a single time. switchFragment
                    // then merges the bundle into the fragment's arguments when it switches.
                    if ( this.syncOrderCodeInfo != null ) {
                        bundle = new Bundle();
                        bundle.putSerializable(BUNDLE_XHCC_H5_COPTION, this.syncOrderCodeInfo);
                        this.syncOrderCodeInfo = null;
                    }
                    switchFragment(currentFragment, xhOrderFragment, bundle);
                    setCurrentXHPage(22);
                    break;
                case 1:
                    if (xhWTFragment == null) {
                        xhWTFragment = new PbXHTradeWTFragment();
                    }
                    switchFragment(currentFragment, xhWTFragment, null);
                    setCurrentXHPage(23);
                    break;
                case 2:
                    if (xhCJFragment == null) {
                        xhCJFragment = new PbXHTradeCJFragment();
                    }
                    switchFragment(currentFragment, xhCJFragment, null);
                    setCurrentXHPage(24);
                    break;
                case 3:
                    if (xhChiCangFragment == null) {
                        xhChiCangFragment = new PbXHTradeChiCangFragment();
                    }
                    switchFragment(currentFragment, xhChiCangFragment, null);
                    setCurrentXHPage(25);
                    break;
            }
        }
    }

    /**
     * 把个股信息和进入页面ID作为参数传给Fragment，只使用一次
     */
    private void applyStartArguments(Fragment fragment) {
        // The contract replaces any earlier arguments of the fragment with STOCK_MARKET,
        // STOCK_CODE and mmlb. Both start values are cleared even when fragment is null, so the
        // launch data is used at most once per intent.
        if (startCodeInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putShort("STOCK_MARKET", startCodeInfo.MarketID);
            bundle.putString("STOCK_CODE", startCodeInfo.ContractID);
            bundle.putBoolean("mmlb", buySellFlag);
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            startCodeInfo = null;
        }
        // PageId is merged into the arguments set just above, or becomes the only argument when
        // there were none. Example: startPageId 902103 with a contract gives one bundle holding
        // STOCK_MARKET, STOCK_CODE, mmlb and PageId 902103.
        if (startPageId != -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("PageId", startPageId);
            if (fragment != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(bundle);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            startPageId = -1;
        }
    }


    /**
     * 期权交易页面
     */
    private void showQQTradePage() {
        // Each case creates the page's fragment if needed and gives it the start arguments before
        // showing it. It then switches to the fragment or, when nothing is shown yet, adds it.
        // Checking the matching radio button afterwards fires onCheckedChanged if the button was
        // not already checked. That call reaches switchFragment with the same fragment on both
        // sides and returns at once.
        switch (currentQQPage) {
            case 0:
                if (qqOrderFragment == null) {
                    qqOrderFragment = new PbQQTradeOrderFragment();
                }
                applyStartArguments(qqOrderFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, qqOrderFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, qqOrderFragment);
                }
                ((RadioButton)qqRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 1:
                if (qqWTFragment == null) {
                    qqWTFragment = new PbQQTradeWTFragment();
                }
                applyStartArguments(qqWTFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, qqWTFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, qqWTFragment);
                }
               ((RadioButton)qqRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case 2:
                if (qqChengJiaoFragment == null) {
                    qqChengJiaoFragment = new PbQQTradeChengJiaoFragment();
                }
                applyStartArguments(qqChengJiaoFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, qqChengJiaoFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, qqChengJiaoFragment);
                }
                ((RadioButton)qqRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 3:
                if (qqChiCangFragment == null) {
                    qqChiCangFragment = new PbQQTradeChiCangFragment();
                }
                applyStartArguments(qqChiCangFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, qqChiCangFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, qqChiCangFragment);
                }
                ((RadioButton)qqRadioGroup.getChildAt(3)).setChecked(true);
                break;
        }
    }

    /**
     * 期货交易页面
     */
    private void showQHTradePage() {
        // Always shows the order list fragment. currentQHPage is not read here, and no radio
        // button is checked.
        if (qhOrderFragment == null) {
            qhOrderFragment = new PbNewTradeOrderFragment();
        }
        applyStartArguments(qhOrderFragment);
        if ( currentFragment != null ) {
            switchFragment(currentFragment, qhOrderFragment, null);
        } else {
            addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, qhOrderFragment);
        }
    }

    /**
     * 融资融券页面
     */
    private void showRZRQTradePage() {
        // Same pattern as showQQTradePage, keyed by 13 to 17. It checks buttons of gpRadioGroup
        // because login type "5" uses the gp tab row.
        switch (currentRZRQPage) {
            case 13:
                if (rzrqBuyFragment == null) {
                    rzrqBuyFragment = new PbZqRZRQBuyFragment();
                }
                applyStartArguments(rzrqBuyFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, rzrqBuyFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, rzrqBuyFragment);
                }
                ((RadioButton)gpRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 14:
                if (rzrqSellFragment == null) {
                    rzrqSellFragment = new PbZqRZRQSellFragment();
                }
                applyStartArguments(rzrqSellFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, rzrqSellFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, rzrqSellFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case 15:
                if (rzrqWTFragment == null) {
                    rzrqWTFragment = new PbZqRZRQTradeWTFragment();
                }
                applyStartArguments(rzrqWTFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, rzrqWTFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, rzrqWTFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 16:
                if (rzrqCJFragment == null) {
                    rzrqCJFragment = new PbZqRZRQTradeCJFragment();
                }
                applyStartArguments(rzrqCJFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, rzrqCJFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCJFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(3)).setChecked(true);
                break;
            case 17:
                if (rzrqCCFragment == null) {
                    rzrqCCFragment = new PbZqRZRQTradeCCFragment();
                }
                applyStartArguments(rzrqCCFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, rzrqCCFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCCFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(4)).setChecked(true);
                break;
        }
    }

    /**
     * 股票交易页面
     */
    private void showGPTradePage() {
        // Same pattern, keyed by 8 to 12. Example: readStartPageId maps pageId 902104 to 12, so
        // this shows gpChiCangFragment and checks radio child 4.
        switch (currentGPPage) {
            case 8:
                if (gpBuyFragment == null) {
                    gpBuyFragment = new PbZQTradeBuyFragment();
                }
                applyStartArguments(gpBuyFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gpBuyFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gpBuyFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 9:
                if (gpSellFragment == null) {
                    gpSellFragment = new PbZQTradeSellFragment();
                }
                applyStartArguments(gpSellFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gpSellFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gpSellFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case 10:
                if (gpWTFragment == null) {
                    gpWTFragment = new PbZQTradeWTFragment();
                }
                applyStartArguments(gpWTFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gpWTFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gpWTFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 11:
                if (gpChengJiaoFragment == null) {
                    gpChengJiaoFragment = new PbZQTradeChengJiaoFragment();
                }
                applyStartArguments(gpChengJiaoFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gpChengJiaoFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gpChengJiaoFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(3)).setChecked(true);
                break;
            case 12:
                if (gpChiCangFragment == null) {
                    gpChiCangFragment = new PbZQTradeChiCangFragment();
                }
                applyStartArguments(gpChiCangFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gpChiCangFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gpChiCangFragment);
                }
                ((RadioButton) gpRadioGroup.getChildAt(4)).setChecked(true);
                break;
        }
    }

    /**
     * 贵金属交易页面
     */
    private void showGJSTradePage() {
        // Same pattern, keyed by 18 to 21, with gjsRadioGroup children 0 to 3.
        switch (currentGJSPage) {
            case 18 :
                if ( gjsOrderFragment == null ) {
                    gjsOrderFragment = new PbGJSTradeOrderFragment();
                }
                applyStartArguments(gjsOrderFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gjsOrderFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gjsOrderFragment);
                }
                ((RadioButton) gjsRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 19 :
                if ( gjsWTFragment == null ) {
                    gjsWTFragment = new PbGJSTradeWTFragment();
                }
                applyStartArguments(gjsWTFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gjsWTFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gjsWTFragment);
                }
                ((RadioButton) gjsRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case 20 :
                if ( gjsCJFragment == null ) {
                    gjsCJFragment = new PbGJSTradeCJFragment();
                }
                applyStartArguments(gjsCJFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gjsCJFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gjsCJFragment);
                }
                ((RadioButton) gjsRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 21 :
                if ( gjsChiCangFragment == null ) {
                    gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                }
                applyStartArguments(gjsChiCangFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, gjsChiCangFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, gjsChiCangFragment);
                }
                ((RadioButton) gjsRadioGroup.getChildAt(3)).setChecked(true);
                break;
        }
    }

    /**
     * 现货交易页面
     */
    private void showXHTradePage() {
        // Same pattern, keyed by 22 to 25. The order case passes no queued contract here, because
        // syncOrderCodeInfo is only delivered through onCheckedChanged.
        switch (currentXHPage) {
            case 22 :
                if ( xhOrderFragment == null ) {
                    xhOrderFragment = new PbXHTradeOrderFragment();
                }
                applyStartArguments(xhOrderFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, xhOrderFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, xhOrderFragment);
                }
                ((RadioButton) xhRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case 23 :
                if ( xhWTFragment == null ) {
                    xhWTFragment = new PbXHTradeWTFragment();
                }
                applyStartArguments(xhWTFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, xhWTFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, xhWTFragment);
                }
                ((RadioButton) xhRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case 24 :
                if ( xhCJFragment == null ) {
                    xhCJFragment = new PbXHTradeCJFragment();
                }
                applyStartArguments(xhCJFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, xhCJFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, xhCJFragment);
                }
                ((RadioButton) xhRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case 25 :
                if ( xhChiCangFragment == null ) {
                    xhChiCangFragment = new PbXHTradeChiCangFragment();
                }
                applyStartArguments(xhChiCangFragment);
                if ( currentFragment != null ) {
                    switchFragment(currentFragment, xhChiCangFragment, null);
                } else {
                    addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, xhChiCangFragment);
                }
                ((RadioButton) xhRadioGroup.getChildAt(3)).setChecked(true);
                break;
        }
    }

    /**
     * 成交、持仓、委托
     */
    private void readStartPageId() {
        // With no extras nothing changes. A missing pageId reads as 0. The value is stored in
        // startPageId before the per-type mapping, so an id with no mapping is still forwarded to
        // the shown fragment as PageId; only the remembered page is left alone, because each
        // default returns.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        int pageId = bundle.getInt("pageId");
        startPageId = pageId;
        PbJYDataManager.getInstance().getCurrentUser();
        // qq ids map to 0 to 3. 902202 maps to 2 and 902203 to 1, so the numeric order of the ids
        // differs from the page order.
        if ("6".equals(getCurrentLoginType())) {

            int id = 0;
            switch (pageId) {
                case 802201: {
                    id = 0;
                    break;
                }
                case 902202: {
                    id = 2;
                    break;
                }
                case 902203: {
                    id = 1;
                    break;
                }
                case 902206: {
                    id = 3;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentQQPage(id);
        } else if ("8".equals(getCurrentLoginType())) {
            int id = 0;
            switch (pageId) {
                case 802301: {
                    id = 4;
                    break;
                }
                case 902302: {
                    id = 5;
                    break;
                }
                case 902303: {
                    id = 6;
                    break;
                }
                case 902305: {
                    id = 7;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentQHPage(id);
        } else if ("0".equals(getCurrentLoginType())) {
            // The gp ids map to 8 to 12. 902104 gives 12 and 902106 gives 11, again crossing the
            // numeric order.
            int id = 8;
            switch (pageId) {
                case 802101: {
                    id = 8;
                    break;
                }
                case 802102: {
                    id = 9;
                    break;
                }
                case 902103: {
                    id = 10;
                    break;
                }
                case 902104: {
                    id = 12;
                    break;
                }
                case 902106: {
                    id = 11;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentGPPage(id);
        } else if ("5".equals(getCurrentLoginType())) {
            // Several ids share one page: each of the first four cases opens 13 and each of the
            // next four opens 14. 802101 and 802102 are also accepted by the gp mapping above.
            int id = 13;
            switch (pageId) {
                case 802101:
                case 802501:
                case 802503:
                case 802504: {
                    id = 13;
                    break;
                }
                case 802102:
                case 802502:
                case 802505:
                case 802506: {
                    id = 14;
                    break;
                }
                case 902509: {
                    id = 15;
                    break;
                }
                case 902510: {
                    id = 17;
                    break;
                }
                case 902512: {
                    id = 16;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentRZRQPage(id);
        } else if ("7".equals(getCurrentLoginType())) {
            // The gjs ids map to 18 to 21. The xh ids below map to 22 to 25 in the same way.
            int id = 18;
            switch (pageId) {
                case 802601: {
                    id = 18;
                    break;
                }
                case 902602: {
                    id = 19;
                    break;
                }
                case 902603: {
                    id = 20;
                    break;
                }
                case 902604: {
                    id = 21;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentGJSPage(id);
        } else if ("10".equals(getCurrentLoginType())) {
            int id = 22;
            switch (pageId) {
                case 802701: {
                    id = 22;
                    break;
                }
                case 902702: {
                    id = 23;
                    break;
                }
                case 902703: {
                    id = 24;
                    break;
                }
                case 902704: {
                    id = 25;
                    break;
                }
                default: {
                    return;
                }
            }
            setCurrentXHPage(id);
        }
    }

    /**
     * Uses the logged-in user's type when there is a user. Without one, it falls back to the
     * single supported type, but only when exactly one is configured. With zero or several types
     * it returns null, and onStart and onCheckedChanged then do nothing.
     */
    private String getCurrentLoginType() {
        String strLoginType = null;
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            strLoginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        } else {
            List<String>typeArray = PbGlobalData.getInstance().getJYSupportTypeArray();
            //只有支持一种交易类型的情况下才使用
            if (1 == typeArray.size()) {
                strLoginType = typeArray.get(0);
            } else {
                strLoginType = null;
            }
        }
        return strLoginType;
    }

    /**
     * Shows the fragment if it is already added, and otherwise adds it into the container tagged
     * with its class name, the same tag switchFragment looks up. Unlike switchFragment it hides
     * nothing, and callers use it only when nothing is shown yet.
     */
    private void addOrShowFragment(int id, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        final String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(id, fragment, tag);
        }
        // currentFragment is updated before the commit, which runs later, so code that reads it
        // next sees the new page at once.
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * With no current fragment it falls back to addOrShowFragment. Pages are identified by class
     * name, compared ignoring case. The same name on both sides returns before extraData is merged
     * or anything is committed, which is what happens when a show method checks the button for the
     * page it has just shown.
     */
    private void switchFragment(Fragment from, Fragment target, Bundle extraData) {
        if (from == null) {
            addOrShowFragment(R.id.pb_framelayout_trade_detail_activity, target);
            currentFragment = target;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String fromTag = from.getClass().getName();
        String targetTag = target.getClass().getName();
        if (fromTag.equalsIgnoreCase(targetTag)) {
            return;
        }
        // extraData is copied into fresh arguments or merged into the existing ones. A null or
        // empty bundle leaves the arguments untouched.
        if ( extraData != null && !extraData.isEmpty() ) {
            Bundle args = target.getArguments();
            if ( args == null ) {
                Bundle newArgs = new Bundle(extraData);
                target.setArguments(newArgs);
            } else {
                args.putAll(extraData);
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fade in and out are used for both the enter and exit animations and the matching pop
        // animations.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs earlier commits first, so the isAdded test below reflects transactions that were
        // committed but had not executed yet.
        fragmentManager.executePendingTransactions();
        if (!target.isAdded()) {
            // Any other fragment registered under the same tag is removed, so the container holds
            // one fragment per page class.
            Fragment fragment = fragmentManager.findFragmentByTag(targetTag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
            // The outgoing fragment is hidden, not removed, so its view and state remain for when
            // its tab is chosen again.
            transaction.hide(from).add(R.id.pb_framelayout_trade_detail_activity, target, targetTag);
        } else {
            transaction.hide(from).show(target);
        }
        currentFragment = target;
        transaction.commit();
    }

    /**
     * Records the qq page, 0 to 3, that showQQTradePage shows on the next onStart. The setters
     * below do the same for the other groups with their own ranges.
     */
    public void setCurrentQQPage(int position) {
        if (currentQQPage != position) {
            currentQQPage = position;
        }
    }

    public void setCurrentQHPage(int position) {
        if (currentQHPage != position) {
            currentQHPage = position;
        }
    }

    public void setCurrentGPPage(int position) {
        if (currentGPPage != position) {
            currentGPPage = position;
        }
    }

    public void setCurrentRZRQPage(int position) {
        if (currentRZRQPage != position) {
            currentRZRQPage = position;
        }
    }

    public void setCurrentGJSPage(int position) {
        if (currentGJSPage != position) {
            currentGJSPage = position;
        }
    }

    public void setCurrentXHPage(int position) {
        if (currentXHPage != position) {
            currentXHPage = position;
        }
    }

    /**
     * 切换至指定下单页面
     * */
    public void setOrderPageChecked(int fragmentIndex, PbCodeInfo codeInfo) {
        // Queues the contract, then checks the order tab. For login type "10" the order case of
        // onCheckedChanged consumes it. For other types it stays queued until a "10" order tab is
        // checked.
        this.syncOrderCodeInfo = codeInfo;
        this.setOrderPageChecked(fragmentIndex);
    }

    /**
     * 切换至指定下单页面
     * */
    public void setOrderPageChecked(int fragmentIndex) {
        // Checks the first radio child, which fires onCheckedChanged and switches to the order
        // page when that button was not already checked. For login types "0" and "5",
        // fragmentIndex 0 picks the buy tab and any other value picks the sell tab; for example, 1
        // and -1 both give child 1.
        String loginType = getCurrentLoginType();
        if ( loginType.equals("6") ) {
            ((RadioButton)qqRadioGroup.getChildAt(0)).setChecked(true);
        } else if ( loginType.equals("8") ) {
            ((RadioButton)qhRadioGroup.getChildAt(0)).setChecked(true);
        } else if ( loginType.equals("0") ) {
            if ( fragmentIndex == 0 ) {
                ((RadioButton)gpRadioGroup.getChildAt(0)).setChecked(true);
            } else {
                ((RadioButton)gpRadioGroup.getChildAt(1)).setChecked(true);
            }
        } else if ( loginType.equals("5") ) {
            if ( fragmentIndex == 0) {
                ((RadioButton)gpRadioGroup.getChildAt(0)).setChecked(true);
            } else {
                ((RadioButton)gpRadioGroup.getChildAt(1)).setChecked(true);
            }
        } else if ( loginType.equals("7") ) {
            ((RadioButton)gjsRadioGroup.getChildAt(0)).setChecked(true);
        } else if ( loginType.equals("10") ) {
            ((RadioButton)xhRadioGroup.getChildAt(0)).setChecked(true);
        }
    }


    private boolean verifyCurrentUser() {
        boolean isValid = PbJYDataManager.getInstance().checkCurrentUserValid();
        if (!isValid) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802002);
            PbUICommand cmd = new PbUICommand(802002, this, intent, true);
            PbUIManager.getInstance().execUICommand(cmd);
        }
        return isValid;
    }


    @Override
    public void onBackPressed() {
        // Back first closes the end-side drawer in the qh order fragment's view when it is open,
        // and only otherwise uses the default handling. The drawer lookup is skipped while that
        // fragment has never been created.
        DrawerLayout drawerLayout = null;
        if (qhOrderFragment != null) {
            drawerLayout = (DrawerLayout) qhOrderFragment.viewHolder.findViewById(R.id.drawer_layout);
        }
        // Closing the open drawer consumes the back press, so a second press is needed to leave
        // the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }

    }
}
