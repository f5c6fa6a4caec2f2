/*
 * Identifies a contract by market ID and code and carries display data; equality and hashing
 * ignore everything except the market and the case-folded code.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * 合约代码信息：市场、代码、名称和品种族位置。两个对象的市场ID和合约代码（不分大小写）相同即视为同一合约。
 */
public class PbCodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    //市场ID
    public short MarketID;
    //合约代码
    public String ContractID;
    //合约名称
    public String ContractName;
    //品种族在市场中的位置
    public short GroupOffset;
    //品种族标志
    public short GroupFlag;

    public PbCodeInfo() {
        // Empty strings instead of null keep equals on the ordinary comparison path for objects
        // built without arguments.
        ContractID = "";
        ContractName = "";
    }

    public PbCodeInfo(short marketID, String contractID) {
        this(marketID, contractID, (short) 0, "", (short) 0);
    }

    public PbCodeInfo(short marketID, String contractID, short groupOffset, String contractName) {
        this(marketID, contractID, groupOffset, contractName, (short) 0);
    }

    public PbCodeInfo(short marketID, String contractID, short groupOffset, String contractName, short groupFlag) {
        MarketID = marketID;
        ContractID = contractID;
        GroupOffset = groupOffset;
        ContractName = contractName;
        GroupFlag = groupFlag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbCodeInfo)) {
            return false;
        }
        PbCodeInfo other = (PbCodeInfo) obj;
        if (MarketID != other.MarketID) {
            return false;
        }
        // A null code equals only another null code in the same market; null never equals a
        // non-null code.
        if (ContractID == null || other.ContractID == null) {
            return ContractID == other.ContractID;
        }
        return ContractID.equalsIgnoreCase(other.ContractID);
    }

    @Override
    public int hashCode() {
        // Upper-casing before hashing matches the case-insensitive equals; for example, market 1
        // with "ag2406" and market 1 with "AG2406" both give 31 * "AG2406".hashCode() + 1.
        int code = ContractID == null ? 0 : ContractID.toUpperCase().hashCode();
        return 31 * code + MarketID;
    }
}
