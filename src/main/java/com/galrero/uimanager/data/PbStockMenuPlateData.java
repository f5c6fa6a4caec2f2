package com.galrero.uimanager.data;

/**
 * 股票行情栏目下的一个板块。
 */
public class PbStockMenuPlateData {
    //板块名称
    public String plateName;
    //板块ID
    public int plateId;
    //是否选中
    public boolean plateChecked;
}
