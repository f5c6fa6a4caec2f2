package com.galrero.uimanager.data;

/**
 * 导航栏中的一项：对应的页面、跳转方式和图标。
 */
public class PbMainNavigatorItem {
    //页面ID
    public int mPageId;
    //跳转类型
    public int mJumpType;
    //普通状态图标
    public String mImgNormal;
    //选中状态图标
    public String mImgSelected;
    //所属导航栏层级
    public int mLevel;
    //页面类名
    public String mClassName;
}
