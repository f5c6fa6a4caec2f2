package com.galrero.uimanager.data;

/**
 * 成交明细列表中的一行：时间、价格文本与颜色、现手、增仓和开平性质。
 */
public class PbCJListData {
    //日期 YYYYMMDD
    public int date;
    //时间 HHMMSS
    public int time;
    //成交价（已格式化）
    public String now;
    //成交价颜色
    public int color;
    //现手，-1表示不显示
    public int xianshou;
    //增仓
    public int zengcang;
    //开平性质，如 多开、空平、买、卖
    public String kaiping;
}
