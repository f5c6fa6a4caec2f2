package com.galrero.uimanager.data;

/**
 * 排行榜：既表示一个排名栏目（名称、字段、方向、条数、是否展开），也表示栏目中的一行数据。
 */
public class PbTopRankData {
    //栏目名称
    public String name;
    //排名字段ID
    public short id;
    //排序方向
    public short range;
    //显示条数
    public int count;
    //栏目是否展开
    public boolean isExpand;

    //排序字段
    public short sortField;
    //合约代码
    public String code;
    //市场ID
    public short market;
    //排序字段的值
    public float fSortValue;
    //昨结
    public int nLastClear;
    //昨收
    public int nLastClose;
    //现价
    public int nLastPrice;
}
