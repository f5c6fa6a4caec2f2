package com.galrero.uimanager.data;

/**
 * 搜索候选合约：代码、名称、拼音简称和所属市场、品种。
 */
public class PbStockSearchDataItem {
    //合约代码
    public String code;
    //合约名称
    public String name;
    //名称拼音首字母
    public String jianpin;
    //交易所代码
    public String extcode;
    //用于匹配输入的代码：有交易所代码且不是期权时为交易所代码，否则为合约代码
    public String compareCode;
    //市场ID
    public short market;
    //品种族位置
    public short groupOffset;
    //品种族标志
    public short groupFlag;
    //品种族代码
    public String groupCode;
}
