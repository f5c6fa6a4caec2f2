/*
 * Bottom navigation model holding a level, a default index and a list of items. The page id of the
 * default item is resolved from these.
 */
package com.galrero.pbmobile.home;

import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**
 * 底部导航模具
 *
 */
public class PbMainNavigatorModel  {

    /**
     * 底部模具级别
     */
    public int mLevel = 0;

    /**
     * 默认选中项的索引
     */
    public int mDefaultItemIndex = 0;

    /**
     *底部模具的数据
     */
    private ArrayList<PbMainNavigatorItem> mNavMenuList = new ArrayList<>();

    public int getDefaultItemPagerId()
    {
        int defaultItemPagerId = -1;

        if(mNavMenuList == null)
        {
            return defaultItemPagerId;
        }

        PbMainNavigatorItem navigatorItem = null;
        // An out-of-range index falls back by level: level 0 takes item 0, and any other level
        // takes item 1. For example, index 5 with three items at level 2 gives item 1's page id.
        // The list must therefore hold one item for level 0 and two for other levels.
        if(mDefaultItemIndex < 0 || mDefaultItemIndex >= mNavMenuList.size())
        {
            if(mLevel == 0)
            {
                navigatorItem = mNavMenuList.get(0);
            }
            else
            {
                navigatorItem = mNavMenuList.get(1);
            }
        }
        else
        {
            navigatorItem = mNavMenuList.get(mDefaultItemIndex);
        }

        defaultItemPagerId = navigatorItem.mPageId;
        return defaultItemPagerId;
    }

    public ArrayList<PbMainNavigatorItem> getNavMenuList() {
        return mNavMenuList;
    }

    public void setNavMenuList(ArrayList<PbMainNavigatorItem> mNavMenuList)
    {
        // Null or empty input is ignored and the current items stay. Otherwise the items are
        // copied into the owned list, so this field's reference never changes.
        if(mNavMenuList != null && mNavMenuList.size() > 0)
        {
            this.mNavMenuList.clear();
            this.mNavMenuList.addAll(mNavMenuList);
        }
    }
}
