/*
 * Keeps an in-memory list of per-market basic records and answers lookups against it by market id,
 * group code or list position. Each lookup is a linear scan that stops at the first match. Records
 * enter through addItem and leave through clear. getMarketList hands out the live list itself, so
 * changes made through it show up here. A separate date and time pair is stored by setDateTime and
 * packed into one long by getLocalDateTime.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

public class PbMarketInfo {
    public static final int MAX_LOCAL_MARKETINFO_COUNT = 200;
    private int localDate = 0;
    private int localTime = 0;

    private ArrayList<PbMarketBasicInfo> marketList = new ArrayList<PbMarketBasicInfo>();

    public int getNum() {
        return marketList.size();
    }

    //根据市场ID获取该市场的交易日期
    public String getMarketTradeDate(int nMarket) {
        // Returns null when no entry has the market id.
        String TradeDate = null;
        int num = getNum();

        for (int i = 0; i < num; i++) {
            PbMarketBasicInfo marketInfo = getItem(i);
            if (marketInfo != null && nMarket == marketInfo.MarketId) {
                TradeDate = marketInfo.TradeDate;
                break;
            }
        }

        return TradeDate;
    }

    //根据市场ID更新交易日期和交易状态，交易状态小于0时不更新
    public void updateMarketTradeStatus(int nMarket, String TradeDate, int TradeStatus) {
        // Only the first entry with the id is changed. A null TradeDate is stored as "", and a
        // negative status keeps the old one, so the call (7, null, -1) blanks the date of market 7
        // and leaves its status as it was.
        int num = getNum();
        for (int i = 0; i < num; i++) {
            PbMarketBasicInfo marketInfo = getItem(i);
            if (marketInfo != null && nMarket == marketInfo.MarketId) {
                if (TradeDate != null) {
                    marketInfo.TradeDate = TradeDate;
                } else {
                    marketInfo.TradeDate = "";
                }
                if (TradeStatus >= 0) {
                    marketInfo.TradeStatus = TradeStatus;
                }
                break;
            }
        }
    }

    public PbMarketBasicInfo getItemByMarket(int nMarket) {
        PbMarketBasicInfo marketInfo = null;
        int num = getNum();
        for (int i = 0; i < num; i++) {
            PbMarketBasicInfo itemMarket = getItem(i);
            if (itemMarket != null && nMarket == itemMarket.MarketId) {
                marketInfo = itemMarket;
                break;
            }
        }

        return marketInfo;
    }

    public PbMarketBasicInfo getItem(int offset) {
        PbMarketBasicInfo localMarketInfo = null;

        // An offset outside 0 to size-1 gives null instead of an exception.
        if (offset >= 0 && offset < getNum()) {
            localMarketInfo = marketList.get(offset);
        }
        return localMarketInfo;
    }

    public void addItem(PbMarketBasicInfo marketBasicInfo) {
        marketList.add(marketBasicInfo);
    }

    public int getItemIndex(short marketid) {
        int nIndex = -1;
        int num = getNum();
        for (int i = 0; i < num; i++) {
            PbMarketBasicInfo itemMarket = getItem(i);
            if (itemMarket != null && marketid == itemMarket.MarketId) {
                nIndex = i;
                break;
            }
        }

        return nIndex;
    }

    public void setDateTime(int date, int time) {
        localDate = date;
        localTime = time;
    }

    //根据市场ID获取该市场的品种族
    public String getGroupCode(short market) {
        // Returns "" when no entry has the market id.
        String code = "";
        for (int i = 0; i < marketList.size(); i++) {
            PbMarketBasicInfo bsInfo = marketList.get(i);
            if (bsInfo.MarketId == market) {
                code = bsInfo.Code;
                break;
            }
        }

        return code;
    }

    //根据品种族获取市场ID
    public short getMarketId(String code) {
        // Returns 0 when no entry has the code. code must be non-null because equals is called on
        // it.
        short MarketId = 0;
        for (int i = 0; i < marketList.size(); i++) {
            PbMarketBasicInfo bsInfo = marketList.get(i);
            if (code.equals(bsInfo.Code)) {
                MarketId = bsInfo.MarketId;
                break;
            }
        }

        return MarketId;
    }

    //根据市场ID，品种族记录号，获取合约组合信息
    public PbMarketBasicInfo.PbMarketGroupInfo searchMarketGroupInfo(short market, String code, short nSubIndex) {
        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = null;
        // An entry matches by id or, when code is non-null, by code. The first match ends the
        // search even when nSubIndex is past that entry's group list, giving null; a null entry
        // also ends the scan.
        for (int i = 0; i < marketList.size(); i++) {
            PbMarketBasicInfo localbaseInfo = marketList.get(i);
            if (localbaseInfo == null) {
                break;
            }

            if (localbaseInfo.MarketId == market || (code != null && code.equals(localbaseInfo.Code))) {
                if (nSubIndex < localbaseInfo.mGroupList.size()) {
                    groupInfo = localbaseInfo.mGroupList.get(nSubIndex);
                }
                break;
            }
        }
        return groupInfo;
    }

    // 增加获取合约组合在该市场中品种族中的位置
    public int getMarketGroupOffset(short marketID, String groupCode) {
        int nOffset = -1;
        // Scans every entry with the id and returns the group's index within the first one whose
        // group list holds groupCode. Otherwise it returns -1, and a null entry stops the scan.
        for (int i = 0; i < marketList.size(); i++) {
            PbMarketBasicInfo localbaseInfo = marketList.get(i);
            if (localbaseInfo == null) {
                break;
            }

            if (localbaseInfo.MarketId == marketID) {
                ArrayList<PbMarketBasicInfo.PbMarketGroupInfo> grouplist = localbaseInfo.mGroupList;
                for (int j = 0; j < grouplist.size(); j++) {
                    String element = grouplist.get(j).Code;
                    if (element.equals(groupCode)) {
                        return j;
                    }
                }
            }
        }

        return nOffset;
    }

    public void clear() {
        marketList.clear();
    }

    public long getLocalDateTime() {
        // The date is shifted into the high 32 bits and the time added: date 1 and time 5 give
        // 4294967301, which is 1·2^32 + 5.
        long localDateTime = ((long) localDate << 32) + localTime;

        return localDateTime;
    }

    public ArrayList<PbMarketBasicInfo> getMarketList() {
        return marketList;
    }
}
