/*
 * The level-one main screen sets itself as the static instance. It then builds the bottom menu
 * list from the level-0 navigator config, or a fixed five-item list when none is configured. It
 * chooses the default tab, registers the menu with the shared navigator manager and builds the
 * bottom panel from the same list and index. updatePageMonitor must run before initBottomPanel,
 * because the panel is built from mNavMenuList and checks mDefaultItemIndex. Back exits the app,
 * and the static instance is cleared on destroy only if it still points here.
 */
package com.galrero.pbmobile.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * 一级主界面(页面号600001)：底部为一级导航菜单，各菜单页以Fragment显示。
 * 行情、自选等页面要跳到交易相关页面时通过 getInstance() 取到它。
 */
public class PbFirstMainActivity extends PbBaseMainActivity
{
    /**
     * Null before the first onPreCreated and after this activity is destroyed, so callers of
     * getInstance must check for null.
     */
    private static PbFirstMainActivity sInstance;

    public static PbFirstMainActivity getInstance()
    {
        return sInstance;
    }

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        sInstance = this;
        mPagerId = 600001;
        setContentView(R.layout.pb_activity_main);
        mSystemBarEngine.setBlueStatusBarTint();

        // Fills mNavMenuList and mDefaultItemIndex, which initBottomPanel reads next.
        updatePageMonitor();
        initBottomPanel();
        getGotoPageInfo();
    }

    /**
     * 读取一级导航菜单，没有配置时使用默认菜单：首页、自选、行情、交易、我的
     */
    private void updatePageMonitor()
    {
        mNavMenuList = new ArrayList<>();
        PbMainNavigator appNavigatorCurrent = PbGlobalData.getInstance().getAppNavigatorByLevel(0);
        if (appNavigatorCurrent != null && appNavigatorCurrent.mNavigatorArray != null)
        {
            mNavMenuList.addAll(appNavigatorCurrent.mNavigatorArray);
        }

        // The fixed list is used only when the config is missing or has no items.
        if (mNavMenuList.isEmpty())
        {
            mNavMenuList.add(newItem(900001, "pb_tab_shouye_unselect", "pb_tab_shouye_select"));
            mNavMenuList.add(newItem(803000, "pb_tab_zixuan_unselect", "pb_tab_zixuan_select"));
            mNavMenuList.add(newItem(801000, "pb_tab_hangqing_unselect", "pb_tab_hangqing_select"));
            mNavMenuList.add(newItem(902000, "pb_tab_jiaoyi_unselect", "pb_tab_jiaoyi_select"));
            mNavMenuList.add(newItem(805001, "pb_tab_myself_unselect", "pb_tab_myself_select"));
        }

        mDefaultItemIndex = 0;
        // An out-of-range default falls back to index 0; for example, a config with 3 items and a
        // default of 5 gives index 0.
        if (appNavigatorCurrent != null
                && appNavigatorCurrent.mDefaultItem >= 0
                && appNavigatorCurrent.mDefaultItem < mNavMenuList.size())
        {
            mDefaultItemIndex = appNavigatorCurrent.mDefaultItem;
        }
        mCurrentPageID = mNavMenuList.get(mDefaultItemIndex).mPageId;

        // 一级界面本身(600001)不能作为默认页
        if (mCurrentPageID == 600001)
        {
            // Picks the first item that is not 600001. If every item is 600001, the first choice
            // is kept.
            for (int i = 0; i < mNavMenuList.size(); i++)
            {
                if (mNavMenuList.get(i).mPageId != 600001)
                {
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }

        PbMainNavigatorModel navigatorModel = new PbMainNavigatorModel();
        navigatorModel.mDefaultItemIndex = mDefaultItemIndex;
        navigatorModel.mLevel = 0;
        navigatorModel.setNavMenuList(mNavMenuList);
        // Each creation appends a new model to the manager's list.
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(navigatorModel);
    }

    private static PbMainNavigatorItem newItem(int pageId, String imgNormal, String imgSelected)
    {
        PbMainNavigatorItem navigatorItem = new PbMainNavigatorItem();
        navigatorItem.mPageId = pageId;
        navigatorItem.mJumpType = 0;
        navigatorItem.mImgNormal = imgNormal;
        navigatorItem.mImgSelected = imgSelected;
        return navigatorItem;
    }

    private void initBottomPanel()
    {
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext, null, mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, rllp);
        mPbBottomMenuPanel.setBottomCallback(this);
        // Checks the same index the navigator model was given, so the panel and the model start on
        // the same tab.
        mPbBottomMenuPanel.defaultBtnChecked(mDefaultItemIndex);
    }

    /**
     * 打开带原生标题栏的网页(页面号900004)
     *
     * @param url 网页地址，本地页面为相对pbres的路径
     */
    public void jumpToUrlPageWithNavibar(String url)
    {
        Bundle bundle = new Bundle();
        // The target page reads its address from the "url" extra.
        bundle.putString("url", url);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, this, intent, false));
    }

    /**
     * 打开交易信息页(页面号902999)
     */
    public void jumpToTradeInfoPage()
    {
        PbUIManager.getInstance().execUICommand(new PbUICommand(902999, this, new Intent(), false));
    }

    /**
     * 一级界面按返回键时确认退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press acts; key repeats from a held button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            PbActivityStack.getInstance().AppExit(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Another instance may already have set sInstance; only a reference to this activity is
        // cleared.
        if (sInstance == this)
        {
            sInstance = null;
        }
    }
}
