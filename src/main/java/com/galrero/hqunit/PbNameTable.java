/*
 * Holds the contract table for one market, plus a list of group names, a stored CRC and a local
 * update date and time. Most methods first compare their market id with MarketID and do nothing,
 * or return null, 0 or false, when it differs. add enforces the MaxNumber cap, and modify updates
 * a matching entry in place or falls back to add. Lookups are linear scans over mCodeTableList;
 * some match ContractID case-insensitively and others case-sensitively. getCRC returns the stored
 * value, while getCRC_Calc derives one from the items.
 */
package com.galrero.hqunit;

import com.galrero.commutils.fileutils.PbLog;

import java.util.ArrayList;

public class PbNameTable
{
    public static final int MAX_SAVE_MARKET_COUNT = 100;

    /**
     * Starts at -1, so market-gated methods match only callers passing -1 until
     * setCodeTableMarketID assigns a market.
     */
    public short MarketID = -1;
    public int UpdateDate  = 0;                 //本地更新日期
    public int UpdateTime  = 0;                 //本地更新时间
    public int NameTableCRC = -1;           //CRC
    public short NameTableUpdate = -1; //name表是否需要更新
    /**
     * Defaults to 0, and with a cap of 0 add rejects every item (size 0 >= 0) until this field is
     * set.
     */
    public int MaxNumber;                  //MaxNumber表名表最大个数
    public ArrayList<PbNameTableItem> mCodeTableList = new ArrayList<PbNameTableItem>();
    public ArrayList<String> mGroupList = new ArrayList<String>();

    public PbNameTable() {
    }

    /**
     * Returns false only when the table is full; an item for another market is skipped silently
     * and still returns true. Example: with MaxNumber 2 and two items stored, a third same-market
     * item is logged and refused.
     */
    public boolean add(PbNameTableItem item){
        if (this.MarketID == item.MarketID) {
            if (mCodeTableList.size() >= MaxNumber) {
                PbLog.e("ERROR: mCodeTableList.size() >= " + MaxNumber);
                return false;
            }
            else {
                mCodeTableList.add(item);
            }
        }
        return true;
    }

    /**
     * Duplicates are judged case-insensitively, so "ABC" is not added after "abc". Null input is
     * ignored, and the list is rebuilt if the public field was set to null.
     */
    public void addGroup(String strGroup) {
        if (strGroup == null) {
            return;
        }
        if (mGroupList == null) {
            mGroupList = new ArrayList<String>();
        }
        boolean flag = false;
        int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
            String keyStr = (String) mGroupList.get(i);
            if (keyStr.equalsIgnoreCase(strGroup)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            mGroupList.add(strGroup);
        }
    }

    /**
     * Keeps MarketID, the stored CRC and the group list; only the items and the local date and
     * time are reset.
     */
    public boolean clearCodeTable(){
        UpdateDate=0;
        UpdateTime=0;
        mCodeTableList.clear();
        return true;
    }

    public int getCRC(int nMarketID) {
        if (MarketID == nMarketID) {
            return NameTableCRC;
        }
        else {
            return 0;
        }
    }

    /**
     * Sums every item's ContractCRC and keeps the remainder modulo 65536. Example: CRCs 40000 and
     * 30000 give 70000 % 65536 = 4464. Java's % keeps the sign, so a negative sum yields a
     * non-positive result. Returns 0 for another market.
     */
    public int getCRC_Calc(int nMarketID){
        int nCRC = 0;
        int nSum = 0;
        if (MarketID == nMarketID) {
            for (int loop = 0; loop < mCodeTableList.size(); loop++) {
                nSum += mCodeTableList.get(loop).ContractCRC;
            }
            nCRC = nSum % 65536;
        }
        return nCRC;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes alter this table.
     */
    public ArrayList<PbNameTableItem> getData(int marketID){
        if (this.MarketID == marketID) {
            return mCodeTableList;
        } else {
            return null;
        }
    }

    /**
     * A trailing "*" switches to a case-sensitive prefix match that collects every hit, e.g. "IF*"
     * matches "IF2401" and "IF2402", and a lone "*" matches all items. Without it, the search
     * stops at the first case-insensitive exact match. Returns null for another market and an
     * empty list when nothing matches.
     */
    public ArrayList<PbNameTableItem> getDataByCode(int marketID, String strContractID){
        boolean isLikeFilter = false;
        ArrayList<PbNameTableItem> array = null;
        if (this.MarketID == marketID) {
            array = new ArrayList<PbNameTableItem>();
            //判断是否是模糊检索
            if(strContractID.endsWith("*")) {
                isLikeFilter = true;
                strContractID = strContractID.substring(0, strContractID.length()-1);
            }
            for (int i = 0; i < mCodeTableList.size(); i++) {
                PbNameTableItem item = (PbNameTableItem) mCodeTableList.get(i);
                if(isLikeFilter) {
                    if (item.MarketID == marketID && item.ContractID.startsWith(strContractID)) {
                        array.add(item);
                    }
                }else{
                    if (item.MarketID == marketID && item.ContractID.equalsIgnoreCase(strContractID)) {
                        array.add(item);
                        break;
                    }
                }
            }
        }
        return array;
    }

    public ArrayList<PbNameTableItem> getDataByGroup(int marketID, String group) {
        ArrayList<PbNameTableItem> array = null;
        if (this.MarketID == marketID) {
            array = new ArrayList<PbNameTableItem>();
            for (int i = 0; i < mCodeTableList.size(); i++) {
                PbNameTableItem item = (PbNameTableItem) mCodeTableList.get(i);

                // Group comparison is case-sensitive, unlike addGroup's duplicate check.
                if ((item.MarketID == marketID) && (item.GroupCode.equals(group))) {
                    array.add(item);
                }
            }
        }
        return array;
    }

    public ArrayList<String> getGroupList() {
        return mGroupList;
    }

    public PbNameTableItem getItemData(int nIndex){
        // Any index outside 0..size-1 yields null instead of throwing.
        if ((nIndex < 0) || (nIndex >= (int)mCodeTableList.size())) {
            return null;
        }
        else {
            return (PbNameTableItem) mCodeTableList.get(nIndex);
        }
    }

    /**
     * Unlike the other lookups, this scans regardless of the table's own MarketID and matches
     * ContractID case-sensitively. On a hit it copies into the caller's item; on a miss it leaves
     * item untouched and returns false.
     */
    public boolean getItemData(PbNameTableItem item, int marketID, String strContractID){
        boolean flag = false;
        for (int i = 0; i < mCodeTableList.size(); i++){
            PbNameTableItem itemID = mCodeTableList.get(i);
            if ((itemID.MarketID == marketID) && (itemID.ContractID.equals(strContractID))) {
                item.copyData(itemID);
                flag = true;
                break;
            }
        }
        return flag;
    }

    public int getNum(int marketID){
        if (this.MarketID == marketID) {
            return mCodeTableList.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Returns true only when an existing entry was overwritten in place, which keeps the same list
     * object. False means it fell back to add, whether add stored the item, skipped it for another
     * market, or refused it because the table was full.
     */
    public boolean modify(PbNameTableItem item){
        boolean flag = false;
        if (this.MarketID== item.MarketID){
            for (int loop = 0; loop < mCodeTableList.size(); loop++){
                PbNameTableItem itemName = mCodeTableList.get(loop);
                if ((item.MarketID == itemName.MarketID) && (item.ContractID.equalsIgnoreCase(itemName.ContractID))) {
                    mCodeTableList.get(loop).copyData(item);
                    flag = true;
                    break;
                }
            }
        }
        if (!flag){
            add(item);
        }
        return flag;
    }

    /**
     * Removes at most one entry, the first case-insensitive ContractID match.
     */
    public boolean remove(PbNameTableItem item){
        if (this.MarketID == item.MarketID) {
            for (int i = 0; i < mCodeTableList.size(); i++) {
                PbNameTableItem itemName = mCodeTableList.get(i);
                if ((item.MarketID == itemName.MarketID) && (item.ContractID.equalsIgnoreCase(itemName.ContractID))) {
                    mCodeTableList.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setCRC(int nMarketID, int nCRC) {
        if (this.MarketID == nMarketID) {
            NameTableCRC = nCRC;
            return true;
        }
        else {
            return false;
        }
    }

    public boolean setCodeTableMarketID(int marketID){
        // The narrowing cast wraps values outside the short range, e.g. 40000 is stored as -25536,
        // and later comparisons against 40000 then fail.
        this.MarketID = (short)marketID;
        return true;
    }

    public void setLocalDateTime(int updateDate, int updateTime, int marketID){
        if (this.MarketID == marketID) {
            this.UpdateDate = updateDate;
            this.UpdateTime = updateTime;
        }
    }

    @Override
    public String toString() {
        // The group list is not included in this text.
        return "PbNameTable [MarketID=" + MarketID + ", UpdateDate=" + UpdateDate
                + ", UpdateTime=" + UpdateTime + ", NameTableCRC=" + NameTableCRC
                + ", NameTableUpdate=" + NameTableUpdate + ", MaxNumber=" + MaxNumber
                + ", mCodeTableList=" + mCodeTableList + "]";
    }
}
