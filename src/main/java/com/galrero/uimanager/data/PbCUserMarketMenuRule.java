/*
 * Holds one contract selection rule as four strings, with value equality over all four.
 */
package com.galrero.uimanager.data;

/**
 * 选合约的规则：Category 为 "Market"（整个市场）、"MarketAndGroup"（市场加品种）或 "MarketAndCode"（市场加代码）。
 * 四个字段都相同的规则视为同一规则。
 */
public class PbCUserMarketMenuRule {
    //规则类型
    public String mCategory;
    //品种代码
    public String mGroupCode;
    //市场ID
    public String mMarketID;
    //合约代码
    public String mCode;

    public PbCUserMarketMenuRule(String category, String groupCode, String marketID, String code) {
        mCategory = category;
        mGroupCode = groupCode;
        mMarketID = marketID;
        mCode = code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbCUserMarketMenuRule)) {
            return false;
        }
        PbCUserMarketMenuRule other = (PbCUserMarketMenuRule) obj;
        // Each field is compared with a null-aware check, so two rules with null in the same
        // fields still count as equal.
        return same(mCategory, other.mCategory) && same(mGroupCode, other.mGroupCode)
                && same(mMarketID, other.mMarketID) && same(mCode, other.mCode);
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes the same way, treating null as 0, so equal rules always
        // hash equally; for example, a rule whose four fields are all null hashes to 0.
        int h = 0;
        for (String s : new String[]{mCategory, mGroupCode, mMarketID, mCode}) {
            h = 31 * h + (s == null ? 0 : s.hashCode());
        }
        return h;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
