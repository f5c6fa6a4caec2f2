/*
 * Holds one user market definition: display name, id string, icon names and the list of menus
 * shown under it, built once through the constructor.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 用户市场配置（如期货、外盘、现货的 *Market.xml 中的 pbmarket 节点）：名称、图标和菜单。
 */
public class PbCUserMarket {
    //市场名称
    public String mName;
    //市场ID
    public String mIds;
    //普通状态图标（不含扩展名）
    public String NormalIcon;
    //选中状态图标（不含扩展名）
    public String PressIcon;
    //菜单
    public ArrayList<PbCUserMarketMenu> mMenuList;

    private String mId1;
    private String mId2;
    private String mId3;
    private String mCd;

    public PbCUserMarket(String name, String ids, String id1, String id2, String id3, String cd,
                         ArrayList<PbCUserMarketMenu> menuList) {
        mName = name;
        mIds = ids;
        mId1 = id1;
        mId2 = id2;
        mId3 = id3;
        mCd = cd;
        // A null menu list becomes an empty list, so getMarketMenuList returns a non-null list
        // unless the public field is reassigned later.
        mMenuList = menuList != null ? menuList : new ArrayList<PbCUserMarketMenu>();
    }

    public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
        return mMenuList;
    }
}
