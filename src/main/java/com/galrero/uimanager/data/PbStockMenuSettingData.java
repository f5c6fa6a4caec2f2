package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 股票行情页的一个栏目（来自配置文件的 pbmarket 节点）及其下的板块。
 */
public class PbStockMenuSettingData {
    //栏目名称
    public String name;
    //栏目ID
    public int id;
    //页面ID
    public int pageId;
    //行情标题类型
    public int hqType;
    //是否选中显示
    public boolean checked;
    //板块列表，没有板块时为null
    public ArrayList<PbStockMenuPlateData> list;
}
