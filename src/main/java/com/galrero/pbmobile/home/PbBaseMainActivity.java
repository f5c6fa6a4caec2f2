/*
 * Hosts the app's main screen. A bottom menu panel picks a page ID, and the activity maps that ID
 * to one content fragment shown in the R.id.flayout_content_main container. onPreCreated builds
 * the shared quote-tab lists on PbHQBaseFragment from the supported login markets. getGotoPageInfo
 * and handleGotoPage turn an intent's "pageId" extra into mCurrentPageID and mHQPageType, and
 * onResume then shows that page. Each page change also writes trade-login state on the
 * PbJYDataManager singleton (mIsNeedLoginRefresh and the goto-login type), and that state decides
 * whether the trade tab shows the login or the guide fragment. The activity also keeps registered
 * horizontal scroll views in step and makes option quote pages full screen in landscape.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoFragment;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.PbWoDeHangQingFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfStockFragment;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbTradeGuideFragment;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.pbmobile.ytz.PbYTZNotificationReceiver;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Acts as the listener for the bottom panel, the quote fragments, the trade fragments and the
 * self-stock fragment. All of their callbacks end in the private switchFragment, addOrShowFragment
 * and hideFragment helpers at the bottom of the class.
 */
public class PbBaseMainActivity extends PbBaseActivity implements PbBottomMenuPanel.BottomPanelCallback, PbOnHQFragmentListener, PbOnTradeFragmentListener, PbOnSelfFragmentListener {
    private static final String TAG = "PbBaseMainActivity";
    /**
     * Static, so it is shared by every instance and can be read without an activity reference. It
     * is copied from mCurrentPageID after each navigation: in onResume, onBottomPanelClick,
     * switchHQFragment, handleGotoPage and the two trade goto methods. Its start value equals the
     * home page ID 900001.
     */
    public static int CURRENT_PAGE = 900001;

    protected Context mContext;
    /**
     * The fragment now on screen. switchFragment passes it as the "from" side, and switchFragment
     * and addOrShowFragment are the only places that set it. It is null until the first page is
     * shown, which makes switchFragment take its plain add path.
     */
    protected Fragment mCurrentFragment = null;
    /**
     * Created lazily and reused across visits. It is not cached in fragmentsMap, so hideFragment
     * can remove it from the manager while this reference keeps the instance for the next
     * addOrShowFragment or switchFragment.
     */
    protected PbTradeLoginFragment mTradeLoginFragment = null;
    protected PbTradeGuideFragment mTradeGuideFragment = null;
    /**
     * The quote page for the current mHQPageType. It is rebuilt through createHQFragment whenever
     * the type changes, and it is never stored in fragmentsMap.
     */
    protected PbHQBaseFragment mHQFragment = null;
    protected FragmentManager mFragmentMgr;
    protected PbBottomMenuPanel mPbBottomMenuPanel;
    protected LinearLayout mllayout_bottompanel;
    protected PbSystemBarEngine mSystemBarEngine;
    protected ImageView mIv_status;
    /**
     * Page ID that onResume switches on. It starts at 0, which matches no fixed case, so onResume
     * falls through to the navigator-list lookup.
     */
    protected int mCurrentPageID = 0;
    /**
     * Quote page type, one of 10, 11, 12, 13, 14, 15, 18 or 20. createHQFragment uses it to pick
     * the fragment class and updateGotoLoginType uses it to pick the trade login type. It stays 0
     * when there are no supported login markets.
     */
    private int mHQPageType = 0;
    protected int mDefaultItemIndex = 0;

    /**
     * Navigator entries searched by findNavigatorItem. When the list is null or empty, a page ID
     * outside the fixed cases shows nothing in onResume.
     */
    protected ArrayList<PbMainNavigatorItem> mNavMenuList;
    /**
     * Per-page-ID cache filled by createFragment. Because the key is the page ID, 700001 and
     * 900001 each get their own PbHomeFragment instance.
     */
    protected SparseArray<Fragment> fragmentsMap;

    @Override
    public void onPreCreated() {
        // Runs before the layout exists. It prepares state that onResume and the bottom-panel
        // callback depend on, so it must run before either of them.
        mSystemBarEngine = new PbSystemBarEngine(this);
        mContext = getApplicationContext();

        // The order of this list sets the order of the quote tabs that follow "我的行情".
        ArrayList<PbLogintMarkets> handlTypes = PbGlobalData.getInstance().getSupportLoginType();

        //初始化HQ页面信息
        if (PbHQBaseFragment.sHQIds == null) {
            // sHQIds and sHQitems are static lists shared with the quote fragments. They are
            // cleared instead of appended to, so re-creating the activity does not leave duplicate
            // tabs from the last run.
            PbHQBaseFragment.sHQIds = new ArrayList<Integer>();
        } else {
            PbHQBaseFragment.sHQIds.clear();
        }
        if (PbHQBaseFragment.sHQitems == null) {
            PbHQBaseFragment.sHQitems = new ArrayList<String>();
        } else {
            PbHQBaseFragment.sHQitems.clear();
        }
        // The two lists are parallel: index i of sHQIds is the page type for the label at index i
        // of sHQitems. Index 0 is always type 15. Every branch below that adds a label also sets
        // an ID above 0, so the two lists stay the same length.
        PbHQBaseFragment.sHQIds.add(0, 15);
        PbHQBaseFragment.sHQitems.add(0, "我的行情");

        //根据登录的市场信息，push不同页面的行情界面
        for (int i = 0; i < handlTypes.size(); i++) {
            int currentHQPageId = -1;
            PbLogintMarkets logintMarkets = handlTypes.get(i);

            // Types "0" and "5" both map to page 10. The contains check means a second such entry
            // adds no second tab. Example: login types "0","5","8" give IDs [15,10,11] and three
            // labels.
            if (logintMarkets.getSupportHQType().equalsIgnoreCase("0")
                    || logintMarkets.getSupportHQType().equalsIgnoreCase("5")) {
                if (PbHQBaseFragment.sHQIds.contains(10))
                    continue;
                PbHQBaseFragment.sHQitems.add("股票");
                currentHQPageId = 10;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("6")) {
                PbHQBaseFragment.sHQitems.add("股票期权");
                currentHQPageId = 12;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("8")) {
                PbHQBaseFragment.sHQitems.add("期货");
                currentHQPageId = 11;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("9")) {
                PbHQBaseFragment.sHQitems.add("外盘");//名称
                currentHQPageId = 18;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("10")) {
                String str_title = PbWordsMapper.share().ss_cash_trade("现货");
                PbHQBaseFragment.sHQitems.add(str_title);//名称
                currentHQPageId = 13;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("10")) {
                PbHQBaseFragment.sHQitems.add("现货");
                currentHQPageId = 13;
            } else if (logintMarkets.getSupportHQType().equalsIgnoreCase("7")) {
                PbHQBaseFragment.sHQitems.add("贵金属");
                currentHQPageId = 14;
            }

            // An unmatched login type leaves the ID at -1, so nothing is added for it.
            if (currentHQPageId > 0) {
                PbHQBaseFragment.sHQIds.add(currentHQPageId);
                //如果支持期货，且主配置中有期货期权市场，就加入期货期权行情页面
                if (currentHQPageId == 11) {
                    ArrayList<String> futuresFutionMarkets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();

                    if (futuresFutionMarkets.size() > 0) {
                        PbHQBaseFragment.sHQIds.add(20);
                        PbHQBaseFragment.sHQitems.add("期货期权");
                    }
                }
            }

            // Index 0 is always 15 here, so any non-empty market list sets mHQPageType to 15. An
            // empty list skips the loop and leaves it at 0, and createHQFragment then falls back
            // to PbGuPiaoFragment.
            mHQPageType = PbHQBaseFragment.sHQIds.get(0).intValue();
        }

        mFragmentMgr = getSupportFragmentManager();
        fragmentsMap = new SparseArray<Fragment>();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() inside getGotoPageInfo reads the new
        // extras and not the ones the activity was first launched with. Android calls onResume
        // after this, and onResume shows the page just chosen.
        setIntent(intent);
        getGotoPageInfo();
    }

    /**
     * Returns the cached fragment for pageId, or builds one by reflection, which needs a public
     * no-argument constructor. If nothing is cached and clazz is null, or if instantiation throws,
     * the method returns null and caches nothing, so a later call tries again.
     */
    private Fragment createFragment(int pageId, Class clazz) {
        Fragment fragment = fragmentsMap.get(pageId);
        if (fragment == null) {
            if (clazz == null) {
                return fragment;
            }
            try {
                fragment = (Fragment) clazz.newInstance();
                fragmentsMap.put(pageId, fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the bottom button that matches the current page, because another screen may
        // have changed the selection shown while this one was paused.
        mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
        switch (mCurrentPageID) {
            // 700001 and 900001 differ only in the pager ID and in clearing mIsNeedLoginRefresh.
            // The 900001 branch leaves that flag as it was.
            case 700001: {
                PbHomeFragment homeFragment = (PbHomeFragment) createFragment(mCurrentPageID, PbHomeFragment.class);
                homeFragment.setPagerId(700001);
                switchFragment(mCurrentFragment, homeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 900001: {//首页
                PbHomeFragment homeFragment = (PbHomeFragment) createFragment(mCurrentPageID, PbHomeFragment.class);
                homeFragment.setPagerId(900001);
                switchFragment(mCurrentFragment, homeFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            // Reuses the existing quote fragment, which handleGotoPage may have just replaced. It
            // sets the login type from mHQPageType and marks login as needing a refresh, so a
            // later trade tap opens the login page.
            case 801000: {//行情
                if (mHQFragment == null) {
                    mHQFragment = createHQFragment();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                updateGotoLoginType();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
            }
            break;
            case 802000:
            case 902000: { //交易
                // When a trade session is logged in, the guide page is shown only while
                // mIsNeedLoginRefresh is true. When that flag is false, the current fragment stays
                // as it is.
                if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                        if (mTradeGuideFragment == null) {
                            mTradeGuideFragment = new PbTradeGuideFragment();//显示引导页
                        }
                        // Moving between the two trade fragments uses hideFragment, which removes
                        // the old one from the manager by class tag, and then addOrShowFragment.
                        // So the previous trade fragment is rebuilt from scratch on its next add.
                        if (mCurrentFragment instanceof PbTradeLoginFragment) {
                            hideFragment(mCurrentFragment);
                            addOrShowFragment(R.id.flayout_content_main, mTradeGuideFragment);
                        } else {
                            switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                        }
                    }
                } else {
                    if (mTradeLoginFragment == null) {
                        mTradeLoginFragment = new PbTradeLoginFragment();//显示登录页
                    }
                    if (mCurrentFragment instanceof PbTradeGuideFragment) {
                        hideFragment(mCurrentFragment);
                        addOrShowFragment(R.id.flayout_content_main, mTradeLoginFragment);
                    } else {
                        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                    }
                }
            }
            break;
            case 705001:
            case 805001: {//我的
                PbUserFragment userFragment = (PbUserFragment) createFragment(mCurrentPageID, PbUserFragment.class);
                userFragment.setPagerId(mCurrentPageID);
                switchFragment(mCurrentFragment, userFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            // Marks login as needing a refresh and sets the goto-login type to "-1". The same two
            // settings are applied when this tab is tapped in onBottomPanelClick.
            case 803000: {//自选
                PbSelfStockFragment selfstockFragment = (PbSelfStockFragment) createFragment(mCurrentPageID, PbSelfStockFragment.class);
                switchFragment(mCurrentFragment, selfstockFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
            }
            break;
            case 907000: {//发现
                PbFaxianFragment faxianFragment = (PbFaxianFragment) createFragment(mCurrentPageID, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, faxianFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 906000: {//理财
                PbLicaiFragment licaiFragment = (PbLicaiFragment) createFragment(mCurrentPageID, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, licaiFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            // Page IDs come from the navigator config. The fragment class is loaded by name and
            // cached under the item's page ID. An unknown class name only prints a stack trace,
            // and the current fragment stays on screen.
            default: { //动态获取
                try {
                    PbMainNavigatorItem navigatorItem = findNavigatorItem(mCurrentPageID);
                    if (navigatorItem != null && navigatorItem.mClassName != null) {
                        Class clazz = Class.forName(navigatorItem.mClassName);
                        Fragment fragment = createFragment(navigatorItem.mPageId, clazz);
                        if (fragment instanceof PbBaseFragment) {
                            ((PbBaseFragment) fragment).setPagerId(navigatorItem.mPageId);
                        }
                        switchFragment(mCurrentFragment, fragment, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * Linear search that returns the first item whose mPageId matches. It returns null for a null
     * or empty list or when nothing matches.
     */
    private PbMainNavigatorItem findNavigatorItem(int pageId) {
        PbMainNavigatorItem rv = null;
        if (mNavMenuList != null && !mNavMenuList.isEmpty()) {
            for (PbMainNavigatorItem item : mNavMenuList) {
                if (item.mPageId == pageId) {
                    rv = item;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * 期权页面横屏时全屏并隐藏头部和底部栏，竖屏时恢复
     */
    private void adjustQiQuanLayout(boolean isShow, PbHQBaseFragment hqBaseFragment, boolean isWDHQ) {
        // isShow true means landscape. When isWDHQ is false, mHQFragment must itself be a
        // PbQiQuanFragment. When it is true, mHQFragment must be a PbWoDeHangQingFragment and
        // hqBaseFragment its PbQiQuanFragment child. Otherwise the casts below throw, and
        // onConfigurationChanged checks the types before calling.
        if (isShow) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // FLAG_FULLSCREEN is set through the attributes object, so the change only takes
            // effect once setAttributes writes it back.
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isWDHQ) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                wdhqFragment.incl_head_titlebar.setVisibility(View.GONE);

                PbQiQuanFragment qiQuanFrag = (PbQiQuanFragment) hqBaseFragment;
                qiQuanFrag.setWDHQHead(false);
                qiQuanFrag.scrollListToCenter();
            } else {
                PbQiQuanFragment qiQuanFrag = (PbQiQuanFragment) mHQFragment;
                qiQuanFrag.setHeadBarVisbile(false);
                qiQuanFrag.scrollListToCenter();
            }
            // Hides the bottom panel and the tinted status bar so the option list gets the whole
            // screen.
            mllayout_bottompanel.setVisibility(View.GONE);
            mSystemBarEngine.setStatusBarVisible(false);
            View content = findViewById(R.id.llayout_main);
            // Sets the immersive flags on the main layout, which hides the navigation bar and
            // keeps it hidden until the user swipes from an edge.
            int UImode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            content.setSystemUiVisibility(UImode);
            // The cast requires llayout_main to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            float mkSelectionHeight = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            // Only inside the "my quotes" container is the content pulled up by a negative top
            // margin equal to the pb_hq_mokuai5_height79 dimension. This hides the strip above the
            // child page.
            if (isWDHQ) {
                params.setMargins(0, -(int) mkSelectionHeight, 0, 0);
            }
            // Drops the bottom margin that portrait reserves for the bottom panel, since the panel
            // is hidden now.
            params.bottomMargin = 0;
            content.setLayoutParams(params);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // Clears only the fullscreen bit and keeps every other window flag.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isWDHQ) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                wdhqFragment.incl_head_titlebar.setVisibility(View.VISIBLE);

                PbQiQuanFragment qiQuanFrag = (PbQiQuanFragment) hqBaseFragment;
                qiQuanFrag.setWDHQHead(true);
                qiQuanFrag.resetPos();
            } else {
                PbQiQuanFragment qiQuanFrag = (PbQiQuanFragment) mHQFragment;
                qiQuanFrag.setHeadBarVisbile(true);
                qiQuanFrag.resetPos();
            }
            // Portrait puts back a bottom margin equal to the pb_public_head_height dimension. The
            // top margin is reset to 0 only in the "my quotes" case, which is the only case that
            // changed it.
            float bottomHeight = getResources().getDimension(R.dimen.pb_public_head_height);
            View content = findViewById(R.id.llayout_main);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (isWDHQ) {
                params.setMargins(0, 0, 0, 0);
            }
            params.bottomMargin = (int) bottomHeight;
            // The flags are reset on the view before the new layout params are applied, and the
            // status bar and bottom panel are shown again afterwards.
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            content.setLayoutParams(params);
            mSystemBarEngine.setStatusBarVisible(true);
            mllayout_bottompanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 期货期权页面横屏时全屏并隐藏头部和底部栏，竖屏时恢复
     */
    private void adjustQiHuoQiQuanLayout(boolean isShow, PbHQBaseFragment hqBaseFragment, boolean isWDHQ) {
        // Same full-screen toggle as adjustQiQuanLayout, but it casts to PbQiHuoQiQuanFragment.
        // When restoring portrait, it also calls scrollListToCenter after resetPos.
        if (isShow) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isWDHQ) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                wdhqFragment.incl_head_titlebar.setVisibility(View.GONE);

                PbQiHuoQiQuanFragment qihuoqiQuanFrag = (PbQiHuoQiQuanFragment) hqBaseFragment;
                qihuoqiQuanFrag.setWDHQHead(false);

                qihuoqiQuanFrag.scrollListToCenter();
            } else {
                PbQiHuoQiQuanFragment qiQuanFrag = (PbQiHuoQiQuanFragment) mHQFragment;
                qiQuanFrag.setHeadBarVisbile(false);
                qiQuanFrag.scrollListToCenter();
            }
            mllayout_bottompanel.setVisibility(View.GONE);
            mSystemBarEngine.setStatusBarVisible(false);
            View content = findViewById(R.id.llayout_main);
            int UImode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            content.setSystemUiVisibility(UImode);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            float mkSelectionHeight = getResources().getDimension(R.dimen.pb_hq_mokuai5_height79);
            if (isWDHQ) {
                params.setMargins(0, -(int) mkSelectionHeight, 0, 0);
            }
            params.bottomMargin = 0;
            content.setLayoutParams(params);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isWDHQ) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                wdhqFragment.incl_head_titlebar.setVisibility(View.VISIBLE);
                PbQiHuoQiQuanFragment qiQuanFrag = (PbQiHuoQiQuanFragment) hqBaseFragment;
                qiQuanFrag.setWDHQHead(true);
                qiQuanFrag.resetPos();
                qiQuanFrag.scrollListToCenter();
            } else {
                PbQiHuoQiQuanFragment qiQuanFrag = (PbQiHuoQiQuanFragment) mHQFragment;
                qiQuanFrag.setHeadBarVisbile(true);
                qiQuanFrag.resetPos();
                qiQuanFrag.scrollListToCenter();
            }
            float bottomHeight = getResources().getDimension(R.dimen.pb_public_head_height);
            View content = findViewById(R.id.llayout_main);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (isWDHQ) {
                params.setMargins(0, 0, 0, 0);
            }
            params.bottomMargin = (int) bottomHeight;
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            content.setLayoutParams(params);
            mSystemBarEngine.setStatusBarVisible(true);
            mllayout_bottompanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the orientation from the current resources, which already hold newConfig once
        // super has returned. In landscape the mIv_status image is hidden. The layout only changes
        // when the quote fragment is an option page, or a "my quotes" page whose current child is
        // one; any other page only toggles the status image.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mIv_status != null) {
                mIv_status.setVisibility(View.GONE);
            }
            if (mHQFragment instanceof PbQiQuanFragment) {
                adjustQiQuanLayout(true, null, false);
            } else if (mHQFragment instanceof PbQiHuoQiQuanFragment) {
                adjustQiHuoQiQuanLayout(true, null, false);
            } else if (mHQFragment instanceof PbWoDeHangQingFragment) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                if (wdhqFragment == null && wdhqFragment.mCurrentChildFragment == null)
                    return;
                // Landscape calls setWDHQHead(true) on the "my quotes" container and portrait
                // calls setWDHQHead(false). The child option fragment gets the opposite value
                // inside the adjust methods.
                wdhqFragment.setWDHQHead(true);
                if (wdhqFragment.mCurrentChildFragment instanceof PbQiQuanFragment) {
                    // Passes the container's stored option child, mQQFrag or mQHQQFrag. The class
                    // of mCurrentChildFragment decides which of the two adjust methods runs.
                    adjustQiQuanLayout(true, wdhqFragment.mQQFrag, true);
                }
                else if(wdhqFragment.mCurrentChildFragment instanceof PbQiHuoQiQuanFragment){
                    adjustQiHuoQiQuanLayout(true, wdhqFragment.mQHQQFrag, true);
                }
            }
        } else {
            if (mIv_status != null) {
                mIv_status.setVisibility(View.VISIBLE);
            }
            if (mHQFragment instanceof PbQiQuanFragment) {
                adjustQiQuanLayout(false, null, false);
            } else if (mHQFragment instanceof PbQiHuoQiQuanFragment) {
                adjustQiHuoQiQuanLayout(false, null, false);
            } else if (mHQFragment instanceof PbWoDeHangQingFragment) {
                PbWoDeHangQingFragment wdhqFragment = (PbWoDeHangQingFragment) mHQFragment;
                if (wdhqFragment == null && wdhqFragment.mCurrentChildFragment == null)
                    return;
                wdhqFragment.setWDHQHead(false);
                if (wdhqFragment.mCurrentChildFragment instanceof PbQiQuanFragment) {
                    adjustQiQuanLayout(false, wdhqFragment.mQQFrag, true);
                }
                else if(wdhqFragment.mCurrentChildFragment instanceof PbQiHuoQiQuanFragment) {
                    adjustQiHuoQiQuanLayout(false, wdhqFragment.mQHQQFrag, true);
                }
            }
        }
    }

    //底部菜单回调
    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        PbLog.e(TAG, "onBottomPanelClick-" + item.mPageId);
        // A visitor without a token who taps a page that needs a registered login stays on the
        // current page. The button is re-checked to that page and the register page opens instead.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(item.mPageId), false)) {
            mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        switch (item.mPageId) {
            case 600000: {//最底层页
                // This entry closes the main screen instead of showing a page.
                finish();
            }
            break;
            case 600001: {
                // 600001 and 600002 open other screens through PbUIManager, so the button
                // selection is put back to the page that stays under them.
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                int pageId = -1;
                // The default page of the level-0 navigator model goes into the "pageId" extra,
                // the same key getGotoPageInfo reads. A page ID of 0 or less sends the intent with
                // no extras.
                PbMainNavigatorModel navModel = PbMainNavgatorManager.getInstance().getNavigatorModelByLevel(0);
                if (navModel != null) {
                    pageId = navModel.getDefaultItemPagerId();
                }
                Intent intent = new Intent();
                if (pageId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageId", pageId);
                    intent.putExtras(bundle);
                }
                PbUICommand cmd = new PbUICommand(600001, this, intent, true);
                PbUIManager.getInstance().execUICommand(cmd);
            }
            break;
            case 600002: {
                mPbBottomMenuPanel.setBtnChecked(mCurrentPageID);
                Intent intent = new Intent();
                PbUICommand cmd = new PbUICommand(600002, this, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }
            break;
            case 700001:
            case 900001: {//首页
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                mCurrentPageID = item.mPageId;
                PbHomeFragment homeFragment = (PbHomeFragment) createFragment(item.mPageId, PbHomeFragment.class);
                homeFragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, homeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 801000: {//行情
                mCurrentPageID = 801000;
                if (mHQFragment == null) {
                    mHQFragment = createHQFragment();
                }
                switchFragment(mCurrentFragment, mHQFragment, null);
                updateGotoLoginType();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
            }
            break;
            case 802000:
            case 902000: {//交易
                // A second tap while already on 902000 does nothing. Pressing 802000 on 802000 is
                // not caught here and runs the logic again.
                if (mCurrentPageID == 902000) {
                    break;
                }
                //在我的行情页面时，根据当前选中的行情设置交易登录类型
                if (mHQPageType == 15
                        && PbJYDataManager.getInstance().mIsNeedLoginRefresh && mCurrentPageID == 801000) {
                    updateLoginTypeFromCurrentItem();
                }
                mCurrentPageID = item.mPageId;
                // A pending refresh always opens the login page, even when a session is logged in.
                // Example: tapping quotes (801000) sets the flag to true, so the next trade tap
                // shows PbTradeLoginFragment.
                if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                    if (mTradeLoginFragment == null) {
                        mTradeLoginFragment = new PbTradeLoginFragment();//显示登录页
                    }
                    switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                } else if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    if (mTradeGuideFragment == null) {
                        mTradeGuideFragment = new PbTradeGuideFragment();//显示引导页
                    }
                    if (mCurrentFragment instanceof PbTradeLoginFragment) {
                        hideFragment(mCurrentFragment);
                        addOrShowFragment(R.id.flayout_content_main, mTradeGuideFragment);
                    } else {
                        switchFragment(mCurrentFragment, mTradeGuideFragment, null);
                    }
                } else {
                    if (mTradeLoginFragment == null) {
                        mTradeLoginFragment = new PbTradeLoginFragment();//显示登录页
                    }
                    switchFragment(mCurrentFragment, mTradeLoginFragment, null);
                }
            }
            break;
            case 705001:
            case 805001: {//我的
                mCurrentPageID = item.mPageId;
                PbUserFragment meFragment = (PbUserFragment) createFragment(item.mPageId, PbUserFragment.class);
                meFragment.setPagerId(item.mPageId);
                switchFragment(mCurrentFragment, meFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 803000: {//自选
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK");
                mCurrentPageID = item.mPageId;
                PbSelfStockFragment selfstockFragment = (PbSelfStockFragment) createFragment(item.mPageId, PbSelfStockFragment.class);
                switchFragment(mCurrentFragment, selfstockFragment, null);
                PbLog.e(TAG, "PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
            }
            break;
            case 906000: {//理财
                mCurrentPageID = 906000;
                PbLicaiFragment licaiFragment = (PbLicaiFragment) createFragment(item.mPageId, PbLicaiFragment.class);
                switchFragment(mCurrentFragment, licaiFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            case 907000: {//发现
                mCurrentPageID = 907000;
                PbFaxianFragment faxianFragment = (PbFaxianFragment) createFragment(item.mPageId, PbFaxianFragment.class);
                switchFragment(mCurrentFragment, faxianFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
            }
            break;
            default: {
                // The page ID is recorded before the class lookup. So when the item has no class
                // name or the class is missing, mCurrentPageID changes while the old fragment
                // stays on screen.
                mCurrentPageID = item.mPageId;
                try {
                    if (item.mClassName != null) {
                        Class clazz = Class.forName(item.mClassName);
                        Fragment fragment = createFragment(item.mPageId, clazz);
                        if (fragment instanceof PbBaseFragment) {
                            ((PbBaseFragment) fragment).setPagerId(item.mPageId);
                        }
                        switchFragment(mCurrentFragment, fragment, null);
                        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                        PbJYDataManager.getInstance().resetGotoLoginType();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * Always builds a new instance, and nothing caches it. Types outside the known set, 0 among
     * them, fall back to PbGuPiaoFragment.
     */
    private PbHQBaseFragment createHQFragment() {
        PbHQBaseFragment fragment = null;
        switch (mHQPageType) {
            case 10: //股票
                fragment = new PbGuPiaoFragment();
                break;
            case 11: //期货
                fragment = new PbQiHuoFragment();
                break;
            case 12: //期权
                fragment = new PbQiQuanFragment();
                break;
            case 13: //现货
                fragment = new PbXianHuoFragment();
                break;
            case 14: //贵金属
                fragment = new PbGuiJinShuFragment();
                break;
            case 15: //我的行情
                fragment = new PbWoDeHangQingFragment();
                break;
            case 18: //外盘
                fragment = new PbWaiPanFragment();
                break;
            case 20: //期货期权
                fragment = new PbQiHuoQiQuanFragment();
                break;
            default:
                fragment = new PbGuPiaoFragment();
                break;
        }

        return fragment;
    }

    //切换到指定类型的行情页面
    @Override
    public void switchHQFragment(int pageId) {
        // A change of type builds and shows a new quote fragment. When the type is unchanged, no
        // fragment transaction runs, but the page ID and login type are still set.
        mCurrentPageID = 801000;
        if (mHQPageType != pageId) {
            mHQPageType = pageId;
            mHQFragment = createHQFragment();
            switchFragment(mCurrentFragment, mHQFragment, null);
        }
        CURRENT_PAGE = mCurrentPageID;
        updateGotoLoginType();
    }

    @Override
    public int getHQPage() {
        return mHQPageType;
    }

    /**
     * Maps the quote type to the trade login type. Types 11 and 20 both give "8". Type 15, and any
     * unknown type, leave the earlier value unchanged.
     */
    private void updateGotoLoginType() {
        switch (mHQPageType) {
            case 10://股票
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            case 11: //期货
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case 12: //期权
                PbJYDataManager.getInstance().setGotoLoginType("6");
                break;
            case 13: //现货
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            case 14: //贵金属
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;
            case 18: //外盘
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
            case 15: //我的行情
                break;
            case 20: //期货期权
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
        }
    }

    /**
     * Works only when the quote page is the "my quotes" container. A missing selection, or an
     * hqType outside 0 to 7, sets "-2". Example: a selected item with hqType 7 sets "8", the same
     * as hqType 1.
     */
    private void updateLoginTypeFromCurrentItem() {
        if (mHQFragment == null || !(mHQFragment instanceof PbWoDeHangQingFragment)) {
            return;
        }
        PbMineHQModel item = ((PbWoDeHangQingFragment) mHQFragment).getCurrentItem();

        if (item == null) {
            PbJYDataManager.getInstance().setGotoLoginType("-2");//没有选择目标市场
            return;
        }

        switch (item.hqType) {
            case 0://股票
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            case 1:
            case 7://期货
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case 2://股票期权
                PbJYDataManager.getInstance().setGotoLoginType("6");
                break;
            case 3://外盘
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
            case 4://现货
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            case 5://贵金属
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;
            default:
                PbJYDataManager.getInstance().setGotoLoginType("-2");//没有选择目标市场
        }
    }

    @Override
    public void gotoLoginFragment() {
        // Sets both the instance and the static page ID first, so a following onResume takes the
        // trade branch.
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;

        if (mTradeLoginFragment == null) {
            mTradeLoginFragment = new PbTradeLoginFragment();//显示登录页
        }
        switchFragment(mCurrentFragment, mTradeLoginFragment, null);
        // Removes the guide fragment from the manager by class tag after the switch. A null guide
        // fragment is ignored.
        hideFragment(mTradeGuideFragment);
    }

    @Override
    public void gotoTradeGuideFragment(String currentType) {
        mCurrentPageID = 902000;
        CURRENT_PAGE = mCurrentPageID;

        if (mTradeGuideFragment == null) {
            mTradeGuideFragment = new PbTradeGuideFragment();//显示引导页
        }
        // The login type on the guide page is cleared, so the guide relies on the current account
        // set elsewhere, such as by dealWithJyPage.
        mTradeGuideFragment.setLoginType(null);
        switchFragment(mCurrentFragment, mTradeGuideFragment, null);
        hideFragment(mTradeLoginFragment);
    }

    //
    // PbOnHQFragmentListener
    //
    //同步横向滚动同步
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        for (PbCHScrollView scrollView : mHScrollViews) {
            //防止重复滑动
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(x, y);
            }
        }

        if (mCurrentPageID == 803000) {
            for (PbCHScrollView scrollView : mSelfHScollViews) {
                if (mTouchView != scrollView) {
                    scrollView.smoothScrollTo(x, y);
                }
            }
        }
    }

    @Override
    public void resetToPos() {
        // Returns only the quote rows to the origin, smoothly. resetToPosSelf does the same for
        // self-stock rows.
        for (PbCHScrollView scrollView : mHScrollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void clearHScrollView() {
        // Creates the list if needed so later add calls can rely on it being there. Quote
        // fragments call this before they register a new set of rows.
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }
        mHScrollViews.clear();
    }

    @Override
    public void addHScrollView(PbCHScrollView scrollView) {
        if (mHScrollViews == null) {
            mHScrollViews = new ArrayList<PbCHScrollView>();
        }

        mHScrollViews.add(scrollView);
    }

    @Override
    public void addHViews(final PbCHScrollView hscrollView, ListView listView) {
        // Calls isEmpty directly, so clearHScrollView or addHScrollView must have created the list
        // first. A new row copies the horizontal offset of the first registered row. The scroll is
        // posted to the list view so it runs after layout. Example: first row at scrollX 120 gives
        // a posted scrollTo(120, 0).
        if (!mHScrollViews.isEmpty()) {
            int scrollX = mHScrollViews.get(0).getScrollX();
            if (scrollX != 0) {
                // When the shared offset is not zero and no list view is given, the method returns
                // before the row is registered, so that row will not follow later scrolls.
                if (listView == null)
                    return;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hscrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hscrollView);
    }

    /**
     * Reads an optional "pageId" extra. A missing key reads as 0, which matches no case and leaves
     * the page unchanged. A tapped cloud notice (PbYTZNotificationReceiver) opens what its dialog
     * opens: the instrument's detail for a record bean, else the message's page.
     */
    protected void getGotoPageInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int pageId = bundle.getInt("pageId");
            // The page is handled before the cloud-notice check, so the page state is set before
            // any detail page or URL is opened.
            handleGotoPage(pageId);
            if (PbYTZNotificationReceiver.FROM_YUN_NOTICE_VALUE.equals(bundle.getString(PbYTZNotificationReceiver.FROM_YUN_NOTICE_KEY))) {
                PbStockRecord record = (PbStockRecord) bundle.getSerializable("yunTradeBean");
                if (record != null) {
                    // 通知到达时程序未运行则还没有名称表，合约分组在此补上
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(record.MarketID);
                    PbNameTableItem item = new PbNameTableItem();
                    if (nameTable != null && nameTable.getItemData(item, record.MarketID, record.ContractID)) {
                        // When the name table is missing or the contract is not found, GroupFlag
                        // stays as it was in the serialized record.
                        record.GroupFlag = item.GroupFlag;
                    }
                    PbYTZUtils.turnToDetailPage(this, record);
                } else {
                    // Prefers a "url" extra. The FROM_YUN_NOTICE_URL extra is used only when "url"
                    // is absent or null.
                    PbYTZUtils.startActivityWithUrl(this, bundle.getString("url", bundle.getString(PbYTZNotificationReceiver.FROM_YUN_NOTICE_URL)));
                }
            }
        }
    }

    /**
     * 跳转页面处理
     *
     * @param pageId
     */
    private void handleGotoPage(int pageId) {
        // Quote IDs only set mCurrentPageID, mHQPageType and a new mHQFragment. Nothing is shown
        // until onResume runs the 801000 branch. Example: 801112 sets type 10 and builds a
        // PbGuPiaoFragment. The trade-login IDs switch fragments right away through
        // dealWithJyPage. Unknown IDs, 0 among them, leave the page unchanged.
        switch (pageId) {
            //期货行情
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
                mCurrentPageID = 801000;
                mHQPageType = 11;
                mHQFragment = createHQFragment();
                break;
            //股票行情
            case 801101:
            case 801111:
            case 801112:
            case 801113:
                mCurrentPageID = 801000;
                mHQPageType = 10;
                mHQFragment = createHQFragment();
                break;
            case 801200:  //期权
                mCurrentPageID = 801000;
                mHQPageType = 12;
                mHQFragment = createHQFragment();
                break;
            case 801310:   //期货期权
                mCurrentPageID = 801000;
                mHQPageType = 20;
                mHQFragment = createHQFragment();
                break;
            case 801400:  //现货
                mCurrentPageID = 801000;
                mHQPageType = 13;
                mHQFragment = createHQFragment();
                break;
            case 801500:  //贵金属
                mCurrentPageID = 801000;
                mHQPageType = 14;
                mHQFragment = createHQFragment();
                break;
            case 801700:   //外盘
                mCurrentPageID = 801000;
                mHQPageType = 18;
                mHQFragment = createHQFragment();
                break;
            //交易登录页
            case 802002:
            // Only the page ID is set. onResume then picks the login or guide fragment from the
            // current trade data.
            case 902000:
                mCurrentPageID = 902000;
                break;
            case 802100:       //根据某种登录方式登录
                String loginType = "0";
                // Each of these IDs passes a fixed login type string to dealWithJyPage. The local
                // loginType is declared in this case and then reassigned in the cases that follow.
                dealWithJyPage(loginType);
                break;
            case 802200:     //根据某种登录方式登录
                loginType = "6";
                dealWithJyPage(loginType);
                break;
            case 802300:     //根据某种登录方式登录
                loginType = "8";
                dealWithJyPage(loginType);
                break;
            case 802500:     //根据某种登录方式登录
                loginType = "5";
                dealWithJyPage(loginType);
                break;
            case 802600:     //根据某种登录方式登录
                loginType = "7";
                dealWithJyPage(loginType);
                break;
            case 802700:     //根据某种登录方式登录
                loginType = "10";
                dealWithJyPage(loginType);
                break;
            case 803000:   //自选
                mCurrentPageID = 803000;
                break;
            case 805001:   //我的
                mCurrentPageID = 805001;
                break;
            case 900001:   //首页
                mCurrentPageID = 900001;
                break;
            case 906000:   //理财
                mCurrentPageID = 906000;
                break;
            default:
                break;
        }

        CURRENT_PAGE = mCurrentPageID;
    }

    /**
     * Uses the last user stored for the login type as the current account and shows the guide
     * page, first refreshing an existing guide so it shows that account. With no stored users, it
     * preloads the login page with the type and a true flag before showing it. Both paths set the
     * page to 902000.
     */
    public void dealWithJyPage(String loginType) {
        //先判断有没有上次登录的记录，没有就转登录页，有就转引导页
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        //有登录记录
        if (userList != null && userList.size() > 0) {
            PbUser tempUser = userList.get(userList.size() - 1);
            PbJYDataManager.getInstance().setCurrentCid(tempUser.getCid());
            if (mTradeGuideFragment != null) {
                mTradeGuideFragment.updateAllView();
            }
            gotoTradeGuideFragment(loginType);
        } else {
            if (mTradeLoginFragment == null) {
                mTradeLoginFragment = new PbTradeLoginFragment();//显示登录页
            }
            mTradeLoginFragment.setLoginTypeFromHome(loginType, true);
            gotoLoginFragment();
        }
    }


    //
    // PbOnSelfFragmentListener
    //
    @Override
    public void clearSelfHScrollView() {
        // Same lazy creation as clearHScrollView, for the rows of the self-stock page.
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView scrollView) {
        if (mSelfHScollViews == null) {
            mSelfHScollViews = new ArrayList<PbCHScrollView>();
        }
        mSelfHScollViews.add(scrollView);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView hscrollView, ListView listView) {
        // Same rules as addHViews: the list must already exist, and with a nonzero offset and a
        // null list view the row is not registered.
        if (!mSelfHScollViews.isEmpty()) {
            int scrollX = mSelfHScollViews.get(0).getScrollX();
            if (scrollX != 0) {
                if (listView == null)
                    return;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hscrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mSelfHScollViews.add(hscrollView);
    }

    @Override
    public void resetToPosSelf() {
        // Throws if no self-stock row has been registered yet, since this list is only created by
        // the clear and add methods.
        for (PbCHScrollView scrollView : mSelfHScollViews) {
            scrollView.smoothScrollTo(0, 0);
        }
    }


    // <Fragment Management> -----------------------------------------------------------
    // Switches between fragments.
    private void switchFragment(Fragment from, Fragment to, Bundle arguments) {
        // With no fragment on screen yet there is nothing to hide, so the target is just added or
        // shown. The arguments are ignored in this path.
        if (from == null) {
            addOrShowFragment(R.id.flayout_content_main, to);
            mCurrentFragment = to;
            PbLog.e(TAG, "mCurrentFragment = toFragment");
            return;
        }
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        // Fragment tags are class names. Two pages with the same fragment class, such as 700001
        // and 900001, count as the same page here.
        String fromTag = from.getClass().getName();
        String toTag = to.getClass().getName();

        PbLog.e(TAG, "fromTag：" + fromTag);
        PbLog.e(TAG, "toTag：" + toTag);

        // When both fragments share a class, nothing changes and mCurrentFragment keeps pointing
        // at the old instance. So switching between 900001 and 700001 keeps the first home
        // fragment on screen.
        if (!fromTag.equalsIgnoreCase(toTag)) {
            if (arguments != null && !arguments.isEmpty()) {
                // Requires that the target already has an arguments bundle. Every caller in this
                // class passes null, so this path is not taken.
                to.getArguments().putAll(arguments);
            }

            FragmentTransaction trans = mFragmentMgr.beginTransaction();
            //FragmentManager执行完任务，这里主要是防止连续按下不同模块，造成的混乱
            try {
                // Flushes earlier commits so that isAdded and findFragmentByTag below see them.
                // Any exception is dropped, and the new transaction goes ahead anyway.
                mFragmentMgr.executePendingTransactions();
            } catch (Exception e) {
            }
            //判断要显示的fragment属性，
            if (!to.isAdded()) {
                // A different instance of the same class may still be registered under the tag,
                // for example an older quote fragment replaced by createHQFragment. It is removed
                // first so the container holds only one fragment per class tag.
                Fragment osfg = mFragmentMgr.findFragmentByTag(toTag);
                if (osfg != null) {
                    trans.remove(osfg);
                }
                trans.hide(from).add(R.id.flayout_content_main, to, toTag);
            } else {
                trans.hide(from).show(to);
            }

            // Set before commit. Commit runs asynchronously, so mCurrentFragment can point ahead
            // of what is drawn until the manager runs the transaction.
            mCurrentFragment = to;
            trans.commit();
        } else {
            PbLog.e(TAG, "fromTag.equalsIgnoreCase：" + fromTag);
        }
    }

    /**
     * 如果fragment不存在,添加Fragment, 否则显示Fragment
     */
    private void addOrShowFragment(int contentId, Fragment fragment) {
        // Does not hide anything itself. Callers must hide or remove the old fragment first, or
        // both fragments stay visible.
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = mFragmentMgr.beginTransaction();
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(contentId, fragment, tag);
        }

        mCurrentFragment = fragment;

        ft.commit();
    }

    /**
     * 按类名tag移除已添加的Fragment
     */
    private void hideFragment(Fragment fragment) {
        // Removes the fragment instead of hiding it. The lookup goes by class-name tag, so it
        // removes whichever instance holds that tag, not necessarily the one passed in. The
        // transaction is committed even when nothing was found.
        if (fragment == null) {
            return;
        }
        if (mFragmentMgr == null) {
            mFragmentMgr = getSupportFragmentManager();
        }
        String tag = fragment.getClass().getName();
        FragmentTransaction ft = mFragmentMgr.beginTransaction();
        Fragment hideFragment = mFragmentMgr.findFragmentByTag(tag);
        if (hideFragment != null) {
            ft.remove(hideFragment);
        }
        ft.commit();
    }
    // ------------------------------------------------------------------------------- <\Fragment Management>

}
