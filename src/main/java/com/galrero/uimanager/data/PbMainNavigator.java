package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 主界面的一级导航栏（来自导航配置），包含若干导航项。
 */
public class PbMainNavigator {
    //导航栏层级，即在配置中的位置
    public int mLevel;
    //默认选中项
    public int mDefaultItem;
    //导航项
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;
}
