package com.galrero.hqunit;

/**
 * One contract of a market's code table (PbNameTable). The table is filled either from the
 * quote module's JSON name table or by native code through HQGetNameTableBinary, which is why
 * every field is public and keeps the name the native side writes.
 */
public class PbNameTableItem
{
    /**
     * The short fields are signed 16-bit, so a value above 32767 reads as negative; mask with
     * 0xFFFF to get the unsigned value.
     */
    public short MarketID;             //市场ID
    public String ContractID;          //合约代码
    public String ExchContractID;      //交易所合约代码
    public String ContractName;        //合约名称
    public short GroupOffset;          //品种族在市场中的位置
    public String GroupCode;           //品种族代码
    public short GroupFlag;            //品种族标志
    public short PriceDecimal;         //价格小数位数
    public short VolUnit;              //成交量单位
    public int PriceRate;              //价格倍数
    public int Multiplier;             //合约乘数
    public short ContractCRC;          //合约CRC
    public short ContractUpdate;       //合约是否需要更新

    /**
     * Strings start empty, so a contract whose group is not found still compares by group code.
     */
    public PbNameTableItem()
    {
        ContractID = "";
        ExchContractID = "";
        ContractName = "";
        GroupCode = "";
    }

    /**
     * Copies every field of item into this one; strings are shared, a null string stays null.
     */
    public void copyData(PbNameTableItem item)
    {
        // Copies field by field, so a new field must be added here as well or copies will lose it.
        MarketID = item.MarketID;
        ContractID = item.ContractID;
        ExchContractID = item.ExchContractID;
        ContractName = item.ContractName;
        GroupOffset = item.GroupOffset;
        GroupCode = item.GroupCode;
        GroupFlag = item.GroupFlag;
        PriceDecimal = item.PriceDecimal;
        VolUnit = item.VolUnit;
        PriceRate = item.PriceRate;
        Multiplier = item.Multiplier;
        ContractCRC = item.ContractCRC;
        ContractUpdate = item.ContractUpdate;
    }

    @Override
    public String toString()
    {
        // Only the identifying fields are printed; ExchContractID and the numeric scales are left
        // out.
        return "PbNameTableItem [MarketID=" + MarketID + ", ContractID=" + ContractID
                + ", ContractName=" + ContractName + ", GroupCode=" + GroupCode
                + ", GroupFlag=" + GroupFlag + "]";
    }
}
