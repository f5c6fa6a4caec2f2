/*
 * Shows the main screen with a bottom tab bar. It takes the level-1 navigator from PbGlobalData,
 * or five built-in tabs when there is none, and picks which tab is the default. It adds a level-1
 * PbMainNavigatorModel to PbMainNavgatorManager and then builds a PbBottomMenuPanel from the same
 * list. The call order in onPreCreated matters, since the panel reads mNavMenuList and
 * mDefaultItemIndex.
 */
package com.galrero.pbmobile.home;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

public class PbSecondMainActivity extends PbBaseMainActivity
{
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_main_second);
        mSystemBarEngine.setBlueStatusBarTint();

        // This must come before initBottomPanel, because the panel is built from the list and
        // default index set here.
        updatePageMonitor();
        initBottomPanel();
        getGotoPageInfo();


    }

    private void updatePageMonitor()
    {
        // The list is rebuilt from scratch, so a repeated call does not stack up duplicate tabs.
        mNavMenuList = new ArrayList<>();
        PbMainNavigator appNavigatorCurrent = PbGlobalData.getInstance().getAppNavigatorByLevel(1);
        if(appNavigatorCurrent != null && appNavigatorCurrent.mNavigatorArray != null)
        {
            mNavMenuList.addAll(appNavigatorCurrent.mNavigatorArray);
        }

        // This runs when there is no navigator, when it has no array, or when the array is empty.
        // After it the list always holds at least one item.
        if(mNavMenuList.isEmpty())
        {
            PbMainNavigatorItem navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 900001;
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_shouye_unselect";
            navigatorItem.mImgSelected = "pb_tab_shouye_select";
            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 803000;
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_zixuan_unselect";
            navigatorItem.mImgSelected = "pb_tab_zixuan_select";
            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 801000;
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_hangqing_unselect";
            navigatorItem.mImgSelected = "pb_tab_hangqing_select";
            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 902000;
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_jiaoyi_unselect";
            navigatorItem.mImgSelected = "pb_tab_jiaoyi_select";
            mNavMenuList.add(navigatorItem);

            navigatorItem = new PbMainNavigatorItem();
            navigatorItem.mPageId = 805001;
            navigatorItem.mJumpType = 0;
            navigatorItem.mImgNormal = "pb_tab_myself_unselect";
            navigatorItem.mImgSelected = "pb_tab_myself_select";
            mNavMenuList.add(navigatorItem);
        }

        if(appNavigatorCurrent != null)
        {
            mDefaultItemIndex = appNavigatorCurrent.mDefaultItem;
            PbMainNavigatorItem defaultItem = null;
            // An out-of-range index falls back to the second tab. For example, mDefaultItem 7 with
            // five tabs gives index 1, and a one-tab list gives 0.
            if(mDefaultItemIndex < 0 || mDefaultItemIndex >= mNavMenuList.size())
            {
                mDefaultItemIndex = mNavMenuList.size() > 1 ? 1 : 0;
                defaultItem = mNavMenuList.get(mDefaultItemIndex);
            }
            else
            {
                defaultItem = mNavMenuList.get(mDefaultItemIndex);
            }
            mCurrentPageID = defaultItem.mPageId;
        }
        else
        {
            // With no navigator, the list is always the five built-in tabs, so index 1 exists.
            mDefaultItemIndex = 1;
            mCurrentPageID = mNavMenuList.get(1).mPageId;
        }

        // 默认页不能是600001,改为第一个其他页面
        if (mCurrentPageID == 600001) {
            // The first tab whose page is not 600001 wins. If every tab is 600001, the default
            // stays unchanged.
            for (int i = 0; i < mNavMenuList.size(); i++) {
                if (mNavMenuList.get(i).mPageId != 600001) {
                    mDefaultItemIndex = i;
                    mCurrentPageID = mNavMenuList.get(i).mPageId;
                    break;
                }
            }
        }

        // 将菜单存入模具
        PbMainNavigatorModel navigatorModel = new PbMainNavigatorModel();
        navigatorModel.mDefaultItemIndex = mDefaultItemIndex;
        navigatorModel.mLevel = 1;
        navigatorModel.setNavMenuList(mNavMenuList);
        // A new model is appended on every call, and existing entries are never replaced.
        PbMainNavgatorManager.getInstance().mNavigatorModelList.add(navigatorModel);
    }

    private void initBottomPanel()
    {
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The panel receives the same list instance, so it shows the tabs chosen in
        // updatePageMonitor.
        mPbBottomMenuPanel = new PbBottomMenuPanel(mContext,null,mNavMenuList);
        mllayout_bottompanel.addView(mPbBottomMenuPanel, rllp);
        mPbBottomMenuPanel.setBottomCallback(this);
        // This checks the tab at the index set in updatePageMonitor, which may have been moved by
        // the 600001 rule.
        mPbBottomMenuPanel.defaultBtnChecked(mDefaultItemIndex);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The quote connection is closed after the base teardown whenever this screen is
        // destroyed.
        PbActivityStack.getInstance().closeHQConnection();
    }
}
