package com.galrero.uimanager.data;

/**
 * 资金栏显示的一项：标题和取值用的字段号（第一个字段没有值时用第二个）。
 */
public class PbTradeZJRecord {
    //显示标题，如 "可用资金"
    public String mTitle;
    //取值字段号：[0] 主字段，[1] 备用字段
    public int[] mStepVaules = new int[2];
}
