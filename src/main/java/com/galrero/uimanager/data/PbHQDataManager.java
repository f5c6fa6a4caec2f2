/*
 * Holds process-wide quote data in a lazily created singleton and fills it from JSON replies: a
 * market table, per-market contract name tables, two option stores, a store for other contracts
 * and a per-market record cache. Market info should be parsed first, because code table and option
 * info parsing look up market groups for group codes, flags and sessions, and option info also
 * scans name tables for each option's target contract. Pushes are routed to a store by market
 * kind, and a new trade date clears that market's stored quotes. Trend, K-line and tick parsers
 * return new lists without storing them.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * <p>描述：    行情数据集合类</p><br>
 */
public class PbHQDataManager {
    private static final String TAG = "PbHQDataManager";
    /**
     * Sentinel -9999 written into the prices, volumes, order book levels and a few ratio fields of
     * a freshly parsed push before its tags are read, so a tag missing from the push stays marked
     * invalid instead of reading as a real zero.
     */
    public static int HQ_INVALID_PRICE = -9999;

    /**
     * Created on the first getInstance call and never reset in this class, so every later call
     * returns the same object.
     */
    private static PbHQDataManager instance = null;

    /**
     * 获取单例
     */
    public static final synchronized PbHQDataManager getInstance() {
        // The method is static synchronized, so the null check and the construction run under the
        // class lock and concurrent first callers still end up with one instance.
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }

    // 市场信息表
    private PbMarketInfo marketInfo = new PbMarketInfo();
    // 合约信息表
    private ConcurrentHashMap<Short, PbNameTable> nameTables = new ConcurrentHashMap();

    /**
     * One PbStockRecord per market ID, filled only through saveHqMarketListPbStockRecord; a second
     * save for the same market replaces the first.
     */
    private HashMap<Integer, PbStockRecord> stockRecords = new HashMap<>();
    // 期权数据
    private PbHQDataQiQuan qiQuanData = new PbHQDataQiQuan();
    // 期货期权数据
    private PbHQDataQiQuan qhQiQuanData = new PbHQDataQiQuan();

    /**
     * Quote store for contracts in neither option market kind; both push parsing and status
     * clearing fall through to it when neither isQiQuanMarket nor isQHQiQuanMarket matches.
     */
    private PbHQDataOther otherData = new PbHQDataOther();

    public PbMarketInfo getMarketInfo() {
        return marketInfo;
    }

    /**
     * Returns the qiQuanData store; code table and option info parsing use it when
     * isQHQiQuanMarket is false, while push and status parsing use it when isQiQuanMarket is true.
     */
    public PbHQDataQiQuan getHQData_QQ() {
        return qiQuanData;
    }

    /**
     * Returns the qhQiQuanData store; code table and option info parsing use it when
     * isQHQiQuanMarket is true, while push and status parsing use it when isQHQiQuanMarket is true
     * and isQiQuanMarket is false.
     */
    public PbHQDataQiQuan getHQData_QHQQ() {
        return qhQiQuanData;
    }

    public PbHQDataOther getHQData_Other() {
        return otherData;
    }

    /**
     * Fills pbStockRecord with the stored quote for one contract: it first looks the code up in
     * the market's name table to learn its GroupFlag, then delegates to the store chosen below.
     * Returns false at once when the market has no name table; otherwise the result is whatever
     * the chosen store's getData returns.
     */
    public boolean getHQData(PbStockRecord pbStockRecord, short nMarketID, String code, boolean bNeedName) {
        PbNameTable nameTable = getNameTable(nMarketID);
        if (nameTable == null) {
            return false;
        }
        // The boolean result of getItemData is not checked here, so the routing below works with
        // whatever GroupFlag the item holds after the lookup.
        PbNameTableItem item = new PbNameTableItem();
        nameTable.getItemData(item, nMarketID, code);
        if (item == null) {
            return false;
        }
        // Order matters: isStockQHQiQuan is tested with the contract's group flag before the
        // market-only isStockQiQuan test, so a contract matching both goes to qhQiQuanData. The
        // stores are reached through getInstance(), which on the singleton are this object's own
        // fields.
        if (PbDataTools.isStockQHQiQuan(nMarketID, item.GroupFlag)) {
            boolean nBP = getInstance().getHQData_QHQQ().getData(pbStockRecord, nMarketID, code, bNeedName);
            return nBP;
        } else if (PbDataTools.isStockQiQuan(nMarketID)) {
            boolean b = getInstance().getHQData_QQ().getData(pbStockRecord, nMarketID, code, bNeedName);
            return b;
        } else {
            return getInstance().getHQData_Other().getData(pbStockRecord, nMarketID, code, bNeedName);
        }
    }

    /**
     * Unlike getHQData, this honours the lookup result: it returns a newly filled item only when
     * getItemData succeeds, and null when the market has no table or the code is not found.
     */
    public PbNameTableItem getNameTableItem(short nMarketID, String code) {
        PbNameTable nameTable = getNameTable(nMarketID);
        if (null != nameTable) {
            PbNameTableItem item = new PbNameTableItem();
            if (nameTable.getItemData(item, nMarketID, code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live map itself, so callers see, and can change, the same tables the parsers add
     * to.
     */
    public ConcurrentHashMap<Short, PbNameTable> getNameTableMaps() {
        return nameTables;
    }

    /**
     * Null when no table has been stored for the market; the parsers below then skip name table
     * enrichment.
     */
    public PbNameTable getNameTable(short nMarketID) {
        if (nameTables != null) {
            return nameTables.get(nMarketID);
        } else {
            return null;
        }
    }

    /**
     * Checks the same map getNameTable reads, without fetching the table.
     */
    public boolean isNameTableExist(short nMarketID) {
        if (nameTables != null) {
            return nameTables.containsKey(nMarketID);
        }
        return false;
    }

    /**
     * Linear pass over every item of the market table, skipping null items and returning true on
     * the first MarketId equal to the argument.
     */
    public boolean isMarketInfoExist(int nMarketID) {
        if (marketInfo != null) {
            int nNum = marketInfo.getNum();
            for (int nIndex = 0; nIndex < nNum; nIndex++) {
                PbMarketBasicInfo pbMarketbasicinfo = marketInfo.getItem(nIndex);
                if (pbMarketbasicinfo != null) {
                    if (nMarketID == pbMarketbasicinfo.MarketId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 解析市场状态数据
     */
    public boolean parseMarketStatusData(JSONObject object) {
        PbLog.i(TAG, "Start parseMarketStatusData");
        if (object == null) {
            PbLog.e(TAG, "Start parseMarketStatusData no data recieved");
            return false;
        }

        boolean bUpdate = false;

        // A reply may carry a Data array of per-market items or be a single item itself; both
        // shapes go through parseMarketStatusItem, and the method returns true if any item
        // reported that a market's quotes were cleared.
        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int total = array.size();
            for (int i = 0; i < total; i++) {

                JSONObject obj = (JSONObject) array.get(i);

                boolean bChange = parseMarketStatusItem(obj);
                if (bChange == true) {
                    bUpdate = true;
                }
            }
        } else {
            boolean bChange = parseMarketStatusItem(object);
            if (bChange == true) {
                bUpdate = true;
            }
        }

        return bUpdate;
    }


    /**
     * 解析市场状态数据项
     */
    private boolean parseMarketStatusItem(JSONObject object) {

        if (object == null) {
            return false;
        }

        // Tag 11 is the market ID; items whose ID parses to zero or below are ignored, as are
        // markets with no entry in the market table, so status only updates markets already known
        // from parseMarketInfoData.
        int marketId = PbSTD.StringToInt(object.getAsString("11"));
        if (marketId <= 0) {
            return false;
        }
        boolean bUpdate = false;

        String tradedate = object.getAsString("20");
        int status = PbSTD.StringToInt(object.getAsString("80"));

        PbMarketBasicInfo basicItem = marketInfo.getItemByMarket(marketId);
        if (basicItem == null) {
            return false;
        }
        String oldTradedate = basicItem.TradeDate;
        int oldStatus = basicItem.TradeStatus;

        // Both the stored and the incoming trade date must be non-null; an empty stored date
        // instead marks a market whose status has never been set.
        if (oldTradedate == null) {
            return false;
        }
        if (tradedate == null) {
            return false;
        }
        // First status for a market: the date and status are stored and false is returned without
        // clearing anything.
        if (oldTradedate.isEmpty()) //初始化市场状态数据
        {
            marketInfo.updateMarketTradeStatus(marketId, tradedate, status);
            return bUpdate;
        }
        // A different trade date (compared ignoring case) stores the new date and status, clears
        // the market's quotes from the store its market kind maps to, and returns true. Example:
        // stored date A and incoming date B give an update, a clear and true.
        if (!oldTradedate.equalsIgnoreCase(tradedate)) {
            marketInfo.updateMarketTradeStatus(marketId, tradedate, status);
            if (PbDataTools.isQiQuanMarket(marketId)) {
                qiQuanData.clearwithMarket(marketId);
            } else if (PbDataTools.isQHQiQuanMarket(marketId)) {
                qhQiQuanData.clearwithMarket(marketId);
            } else {
                otherData.clearwithMarket(marketId);
            }
            return true;
        } else {
            // Same trade date: only a move from stored status 1 to an incoming status of 2, 3, 4
            // or 5 clears the market's quotes. Example: stored 1 and incoming 3 clear and return
            // true after the status is saved below; stored 2 and incoming 3 clear nothing.
            if (oldStatus == 1 && status > 1 && status < 6) {
                if (PbDataTools.isQiQuanMarket(marketId)) {
                    qiQuanData.clearwithMarket(marketId);
                } else if (PbDataTools.isQHQiQuanMarket(marketId)) {
                    qhQiQuanData.clearwithMarket(marketId);
                } else {
                    otherData.clearwithMarket(marketId);
                }
                bUpdate = true;
            }
        }

        // Saves a changed status on the same trade date; the date-change branch returns before
        // this point, having already saved both.
        if (oldStatus != status) {
            marketInfo.updateMarketTradeStatus(marketId, tradedate, status);
        }

        return bUpdate;
    }

    /**
     * 解析市场基础数据信息
     */
    public boolean parseMarketInfoData(JSONObject object, int marketId) {
        // The marketId argument is only logged; the stored item's ID comes from the object's ID
        // tag.
        PbLog.i(TAG, "******Start parseMarketInfoData*******%d" + marketId);
        if (object == null) {
            return false;
        }


        // Builds one market entry together with its groups and their trading sessions, then hands
        // it to the market table with addItem.
        PbMarketBasicInfo item = new PbMarketBasicInfo();

        // ID and Attr are narrowed by cast to short and byte, so values outside those ranges wrap
        // rather than fail.
        item.MarketId = (short) PbSTD.StringToInt(object.getAsString("ID"));
        item.MarketAttr = (byte) PbSTD.StringToInt(object.getAsString("Attr"));

        if (object.get("Name") != null) {
            item.Name = object.getAsString("Name");
        }
        if (object.get("Code") != null) {
            item.Code = object.getAsString("Code");
        }
        // Time zone, capacity and start and end times are all narrowed to short in the same way.
        item.TimeZone = (short) PbSTD.StringToInt(object.getAsString("TimeZone"));
        item.MaxNumber = (short) PbSTD.StringToInt(object.getAsString("MaxNumber"));
        item.StartTime = (short) PbSTD.StringToInt(object.getAsString("Start"));
        item.EndTime = (short) PbSTD.StringToInt(object.getAsString("End"));

        JSONArray groupArray = (JSONArray) object.get("Group");
        if (groupArray != null) {
            int nFlagTotal = groupArray.size();
            // Each Group entry becomes a PbMarketGroupInfo with code, name, flag, FlagAskBid and
            // session times; code table, option info and push parsing later find these groups by
            // market and group offset through searchMarketGroupInfo.
            for (int nFlagIndex = 0; nFlagIndex < nFlagTotal; ++nFlagIndex) {
                JSONObject flagObject = (JSONObject) groupArray.get(nFlagIndex);
                PbMarketBasicInfo.PbMarketGroupInfo flagItem = new PbMarketBasicInfo.PbMarketGroupInfo();

                if (flagObject.get("Code") != null) {
                    flagItem.Code = flagObject.getAsString("Code");
                }
                if (flagObject.get("Name") != null) {
                    flagItem.Name = flagObject.getAsString("Name");
                }

                flagItem.Flag = (short) PbSTD.StringToInt(flagObject.getAsString("Flag"));

                flagItem.FlagAskBid = (byte) PbSTD.StringToInt(flagObject.getAsString("FlagAskBid"));

                JSONArray tradeTimeArray = (JSONArray) flagObject.get("TradeTime");
                flagItem.TradeFields = 0;
                if (tradeTimeArray != null) {
                    // The session count is capped by the shorter of the Start and End arrays, so
                    // extra sessions are dropped rather than written past the end. Example: 6
                    // TradeTime entries with 4 slots in each array give TradeFields 4, and only
                    // the first 4 are read.
                    int tradeTimeTotal = Math.min(tradeTimeArray.size(), Math.min(flagItem.Start.length, flagItem.End.length));
                    flagItem.TradeFields = (byte) tradeTimeTotal;
                    for (int tradeIndex = 0; tradeIndex < tradeTimeTotal; ++tradeIndex) {
                        JSONObject timeObject = (JSONObject) tradeTimeArray.get(tradeIndex);
                        // A null session entry is skipped but still counted in TradeFields,
                        // leaving its Start and End slot at whatever value the arrays already
                        // held.
                        if (timeObject == null) {
                            continue;
                        }
                        flagItem.Start[tradeIndex] = (short) PbSTD.StringToInt(timeObject.getAsString("Start"));
                        flagItem.End[tradeIndex] = (short) PbSTD.StringToInt(timeObject.getAsString("End"));
                    }
                }
                item.addGroup(flagItem);
            }
        }
        marketInfo.addItem(item);

        PbLog.i(TAG, "******End parseMarketInfoData*******%d" + marketId);
        return true;
    }

    /**
     * 解析合约信息数据
     */
    public boolean parseCodeTableData(JSONObject object, int marketId) {
        PbLog.i(TAG, "Start parseCodeTableData" + marketId);
        if (object == null) {
            PbLog.e(TAG, "Start parseCodeTableData no data recieved");
            return false;
        }

        if (nameTables == null) {
            PbLog.i(TAG, "End parseCodeTableData" + marketId);
            return true;
        }

        if (nameTables.containsKey(marketId)) {
            return true;
        }
        // The whole table for one market is built before it is published with put at the end, so
        // readers of nameTables see either no table from this call or the finished one.
        PbNameTable nameTable = new PbNameTable();
        // The table is keyed by tag 11 of the reply, while the option store routing below uses the
        // marketId argument.
        nameTable.MarketID = (short) PbSTD.StringToInt(object.getAsString("11"));

        // Capacity comes from the market's MaxNumber when parseMarketInfoData has stored that
        // market; when the market is unknown or its MaxNumber is zero, 10000 is used.
        PbMarketBasicInfo marketItem = marketInfo.getItemByMarket(nameTable.MarketID);
        if (marketItem != null) {
            nameTable.MaxNumber = marketItem.MaxNumber;
        }
        if (nameTable.MaxNumber == 0) {
            nameTable.MaxNumber = 10000;
        }

        // Tags 21, 22, 100 and 101 are copied unchecked as the table's update date, update time,
        // CRC and update flag.
        nameTable.UpdateDate = PbSTD.StringToInt(object.getAsString("21"));
        nameTable.UpdateTime = PbSTD.StringToInt(object.getAsString("22"));
        nameTable.NameTableCRC = PbSTD.StringToInt(object.getAsString("100"));
        nameTable.NameTableUpdate = (byte) PbSTD.StringToInt(object.getAsString("101"));

        // Each TableSize entry becomes one contract item; its GroupOffset (tag 17) selects the
        // market group that supplies GroupCode and GroupFlag, and both stay unset when no group
        // matches.
        JSONArray tableSizeArray = (JSONArray) object.get("TableSize");
        if (tableSizeArray != null) {
            int nDetailTotal = tableSizeArray.size();
            for (int nDetailIndex = 0; nDetailIndex < nDetailTotal; ++nDetailIndex) {
                JSONObject detailObject = (JSONObject) tableSizeArray.get(nDetailIndex);

                PbNameTableItem item = new PbNameTableItem();

                item.MarketID = nameTable.MarketID;
                if (detailObject.getAsString("10") != null) {
                    item.ContractID = detailObject.getAsString("10");
                }
                if (detailObject.get("2") != null) {
                    item.ExchContractID = detailObject.getAsString("2");
                }
                if (detailObject.get("3") != null) {
                    item.ContractName = detailObject.getAsString("3");
                }
                item.GroupOffset = (short) PbSTD.StringToInt(detailObject.getAsString("17"));
                item.PriceDecimal = (short) PbSTD.StringToInt(detailObject.getAsString("14"));
                item.VolUnit = (short) PbSTD.StringToInt(detailObject.getAsString("15"));
                item.PriceRate = PbSTD.StringToInt(detailObject.getAsString("16"));
                item.ContractCRC = (short) PbSTD.StringToInt(detailObject.getAsString("18"));
                item.ContractUpdate = (short) PbSTD.StringToInt(detailObject.getAsString("102"));
                item.Multiplier = PbSTD.StringToInt(detailObject.getAsString("19"));

                PbMarketBasicInfo.PbMarketGroupInfo g = marketInfo.searchMarketGroupInfo(item.MarketID, null, item.GroupOffset);
                if (g != null) {
                    item.GroupCode = g.Code;
                    item.GroupFlag = g.Flag;
                }

                // addGroup is called with the group code of every item, repeats included.
                nameTable.add(item);
                nameTable.addGroup(item.GroupCode);

                //合约表为期权合约的市场，合约同时存入期权数据
                if (PbDataTools.isQiQuanMarket(marketId) || PbDataTools.isQHQiQuanMarket(marketId)) {
                    // For option markets each contract is also seeded into an option store as a
                    // PbStockRecord carrying the name table attributes, the market code and the
                    // group's sessions, so that store holds the contract before any quote for it
                    // is parsed.
                    PbStockRecord stockRecord = new PbStockRecord();
                    stockRecord.ContractID = item.ContractID;
                    stockRecord.MarketID = item.MarketID;
                    stockRecord.ContractName = item.ContractName;
                    stockRecord.GroupOffset = item.GroupOffset;
                    stockRecord.GroupCode = item.GroupCode;
                    stockRecord.GroupFlag = item.GroupFlag;
                    stockRecord.Multiplier = item.Multiplier;
                    stockRecord.PriceDecimal = item.PriceDecimal;
                    stockRecord.PriceRate = item.PriceRate;
                    stockRecord.VolUnit = item.VolUnit;
                    stockRecord.ExchContractID = item.ExchContractID;
                    if (marketItem != null) {
                        stockRecord.MarketCode = marketItem.Code;
                    }

                    if (g != null) {
                        stockRecord.TradeFields = g.TradeFields;
                        // Exactly 4 Start and End entries are copied whatever TradeFields says;
                        // the group's Flag overwrites GroupFlag with the same value already taken
                        // from the item.
                        PbSTD.memcpy(stockRecord.Start, g.Start, 4);
                        PbSTD.memcpy(stockRecord.End, g.End, 4);
                        stockRecord.GroupFlag = g.Flag;
                    }

                    // isQHQiQuanMarket selects qhQiQuanData; any other market that passed the
                    // option check above goes to qiQuanData.
                    PbHQDataQiQuan qq = null;
                    if (PbDataTools.isQHQiQuanMarket(marketId)) //商品权期
                    {
                        qq = qhQiQuanData;
                    } else //股指权期
                    {
                        qq = qiQuanData;
                    }
                    qq.updateData(stockRecord, true);
                }
            }
        }

        // Published only after every item is added; put replaces any table already stored under
        // the same market ID.
        nameTables.put(nameTable.MarketID, nameTable);

        PbLog.i(TAG, "End parseCodeTableData" + marketId);
        return true;
    }

    //从C门户中网络直接获取到数据，不需要通过解析Json数据
    public boolean setCodeTableDataFromNative(PbNameTable nameTable, int marketId) {
        if (nameTables == null) {
            return true;
        }

        if (nameTables.containsKey(marketId)) {
            return true;
        }

        // Same enrichment as parseCodeTableData, but the table arrives already filled: only
        // MaxNumber, each item's market ID, group code and flag, the group list and the option
        // store seeding are added here.
        PbMarketBasicInfo marketItem = marketInfo.getItemByMarket(nameTable.MarketID);
        if (marketItem != null) {
            nameTable.MaxNumber = marketItem.MaxNumber;
        }
        if (nameTable.MaxNumber == 0) {
            nameTable.MaxNumber = 10000;
        }

        // When the table has no item list for marketId it is not stored at all, yet the method
        // still returns true.
        if (nameTable.getData(marketId) == null) {
            return  true;
        }

        // Each item's MarketID is overwritten with the table's own MarketID before the group
        // lookup, so the lookup uses the table's market.
        for (PbNameTableItem item : nameTable.getData(marketId)) {
            item.MarketID = nameTable.MarketID;
            PbMarketBasicInfo.PbMarketGroupInfo g = marketInfo.searchMarketGroupInfo(item.MarketID, null, item.GroupOffset);
            if (g != null) {
                item.GroupCode = g.Code;
                item.GroupFlag = g.Flag;
            }

            nameTable.addGroup(item.GroupCode);

            //合约表为期权合约的市场，合约同时存入期权数据
            if (PbDataTools.isQiQuanMarket(marketId) || PbDataTools.isQHQiQuanMarket(marketId)) {
                PbStockRecord stockRecord = new PbStockRecord();
                stockRecord.ContractID = item.ContractID;
                stockRecord.MarketID = item.MarketID;
                stockRecord.ContractName = item.ContractName;
                stockRecord.GroupOffset = item.GroupOffset;
                stockRecord.GroupCode = item.GroupCode;
                stockRecord.GroupFlag = item.GroupFlag;
                stockRecord.Multiplier = item.Multiplier;
                stockRecord.PriceDecimal = item.PriceDecimal;
                stockRecord.PriceRate = item.PriceRate;
                stockRecord.VolUnit = item.VolUnit;
                stockRecord.ExchContractID = item.ExchContractID;
                if (marketItem != null) {
                    stockRecord.MarketCode = marketItem.Code;
                }

                if (g != null) {
                    stockRecord.TradeFields = g.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, g.Start, 4);
                    PbSTD.memcpy(stockRecord.End, g.End, 4);
                    stockRecord.GroupFlag = g.Flag;
                }

                PbHQDataQiQuan qq = null;
                if (PbDataTools.isQHQiQuanMarket(marketId)) //商品权期
                {
                    qq = qhQiQuanData;
                } else //股指权期
                {
                    qq = qiQuanData;
                }
                qq.updateData(stockRecord, true);
            }
        }

        // Stored under the table's MarketID, not under the marketId argument used for the item
        // list and for routing above.
        nameTables.put(nameTable.MarketID, nameTable);
        return true;
    }


    /**
     * 解析全局参数数据
     */
    public boolean parseGlobalParamInfoData(JSONObject object) {
        // Each Data entry overwrites PbViewTools.m_dRateWithoutRisk with tag 1 divided by 100, so
        // only the last entry counts. Example: a tag 1 of 3.5 stores 0.035.
        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int totalCount = array.size();
            for (int i = 0; i < totalCount; ++i) {
                JSONObject itemObject = (JSONObject) array.get(i);
                PbViewTools.m_dRateWithoutRisk = Float.valueOf(itemObject.getAsString("1")) / 100;
            }
        }
        return true;
    }

    /**
     * 解析股票信息数据
     */
    public boolean parseStockInfoData(JSONObject object) {
        PbLog.e(TAG, "Start parseStockInfoData");
        if (object == null) {
            PbLog.e(TAG, "Start parseStockInfoData no data received");
            return false;
        }


        // Each Data entry becomes a PbStockBaseInfoRecord keyed by market (tag 11) and contract
        // (tag 10); the 1000-range tags are copied as doubles without range checks.
        JSONArray array = (JSONArray) object.get("Data");

        int nRecordCount = 0;
        if (array != null) {
            int total = array.size();

            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);

                PbStockBaseInfoRecord item = new PbStockBaseInfoRecord();

                item.ContractID = obj.getAsString("10");
                item.MarketID = (short) PbSTD.StringToInt(obj.getAsString("11"));
                item.StopFlag = (byte) PbSTD.StringToInt(obj.getAsString("1002"));
                item.Avg5Volume = PbSTD.StringToDouble(obj.getAsString("1003"));
                item.TotalCapital = PbSTD.StringToDouble(obj.getAsString("1010"));
                item.FlowCapital = PbSTD.StringToDouble(obj.getAsString("1011"));
                item.AvgNetAssets = PbSTD.StringToDouble(obj.getAsString("1012"));
                item.LastAvgProfit = PbSTD.StringToDouble(obj.getAsString("1013"));
                item.ForecastAvgProfit = PbSTD.StringToDouble(obj.getAsString("1014"));
                item.NetProfit = PbSTD.StringToDouble(obj.getAsString("1015"));
                item.TotalAssets = PbSTD.StringToDouble(obj.getAsString("1016"));
                item.TotalDebt = PbSTD.StringToDouble(obj.getAsString("1017"));
                // The count is raised before the duplicate check, so the logged total is entries
                // read, not entries stored.
                nRecordCount++;

                // The first record for a market and contract wins; later duplicates in this or
                // later replies are dropped rather than replacing it.
                if (otherData.isStockBaseInfoAdded(item.MarketID, item.ContractID)) {
                    continue;
                }

                // 添加数据到存储区
                otherData.addStockBaseInfo(item);
            }
        }

        PbLog.e(TAG, "End parseStockInfoData,nRecordCount=" + nRecordCount);
        return true;
    }

    /**
     * 解析期权基础信息数据
     */
    public boolean parseOptionInfoData(JSONObject object) {
        PbLog.e(TAG, "Start parseOptionInfoData");
        if (object == null) {
            PbLog.e(TAG, "Start parseOptionInfoData no data recieved");
            return false;
        }


        JSONArray array = (JSONArray) object.get("Data");

        int nRecordCount = 0;
        if (array != null) {
            int total = array.size();
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                PbOptionRecord item = new PbOptionRecord();
                item.ContractID = obj.getAsString("10");
                item.MarketID = (short) PbSTD.StringToInt(obj.getAsString("11"));
                if (obj.get("3001") != null) {
                    item.TargetSymbol = obj.getAsString("3001");
                }
                // TargetSymbol is split on '.': field 1 becomes StockCode and field 2 becomes
                // StockMarketCode.
                item.StockCode = PbSTD.GetValue(item.TargetSymbol, 1, '.');
                item.StockMarketCode = PbSTD.GetValue(item.TargetSymbol, 2, '.');
                // A non-empty market code is turned into a market ID through the market table;
                // with no code part the target contract is taken to be in the option's own market.
                item.StockMarket = item.StockMarketCode.length() > 0 ? marketInfo.getMarketId(item.StockMarketCode) : item.MarketID;

                item.OptionAttr = (byte) PbSTD.StringToInt(obj.getAsString("3002"));
                item.OptionType = (byte) PbSTD.StringToInt(obj.getAsString("3003"));
                item.StrikePrice = PbSTD.StringToValue(obj.getAsString("3004"));
                item.StrikeDate = PbSTD.StringToInt(obj.getAsString("3005"));
                // Integer division drops the last two digits. Example: 12345678 / 100 gives
                // 123456.
                item.StrikeDateNoDay = item.StrikeDate / 100;
                item.StrikeUnit = PbSTD.StringToInt(obj.getAsString("3006"));
                item.OptionCP = (byte) PbSTD.StringToInt(obj.getAsString("3007"));
                item.OptionAdjust = (byte) PbSTD.StringToInt(obj.getAsString("3014"));
                item.OptionLife = (byte) PbSTD.StringToInt(obj.getAsString("3015"));
                item.OpenLimit = (byte) PbSTD.StringToInt(obj.getAsString("3016"));
                item.HisVolatility = PbSTD.StringToValue(obj.getAsString("6"));
                item.ImpliedVolatility = PbSTD.StringToValue(obj.getAsString("3008"));
                item.Delta = PbSTD.StringToValue(obj.getAsString("3009"));
                item.Gamma = PbSTD.StringToValue(obj.getAsString("3010"));
                item.Rho = PbSTD.StringToValue(obj.getAsString("3011"));
                item.Theta = PbSTD.StringToValue(obj.getAsString("3012"));
                item.Vega = PbSTD.StringToValue(obj.getAsString("3013"));
                item.AllowTactics = (short) PbSTD.StringToInt(obj.getAsString("3017"));
                item.AutoSplitDate = PbSTD.StringToInt(obj.getAsString("3018"));

                PbLog.i(TAG, "OptionData[" + nRecordCount + "] marketId=" + item.MarketID + " Code=" + item.ContractID + " TargetSymbol=" + item.TargetSymbol);

                nRecordCount++;

                //商品期权
                boolean bRet = PbDataTools.isQHQiQuanMarket(item.MarketID) ? qhQiQuanData.updateOptionData(item) : qiQuanData.updateOptionData(item);
                // A failed store update is only logged; the record is still counted and its target
                // contract is still processed below.
                if (bRet == false) {
                    PbLog.e(TAG, "ERROR: PbDataHQ QQ updateOptionData failed");
                }

                // When isQHQiQuanMarket is false the target contract is registered with qiQuanData
                // by exact code; the else branch registers it with qhQiQuanData and can also match
                // by exchange code or mapped code.
                if (!PbDataTools.isQHQiQuanMarket(item.MarketID)) {
                    //股指期权
                    if (qiQuanData.isBiaoDiAdded(item.StockMarket, item.StockCode)) {
                        continue;
                    }
                    PbStockRecord stockItem = new PbStockRecord();
                    stockItem.ContractID = item.StockCode;
                    stockItem.MarketID = item.StockMarket;

                    // Linear scan of the target market's name table for a case-insensitive code
                    // match; the first hit supplies decimals, rate, volume unit, multiplier, name
                    // and group data. Without a hit the record keeps only the code and market from
                    // TargetSymbol, so the group lookup below uses its default group offset.
                    PbNameTable nameTable = nameTables.get(item.StockMarket);
                    if (nameTable != null) {
                        int count = nameTable.getNum(item.StockMarket);
                        for (int j = 0; j < count; j++) {
                            PbNameTableItem nameItem = nameTable.getItemData(j);
                            if (nameItem != null && nameItem.MarketID == item.StockMarket && item.StockCode.equalsIgnoreCase(nameItem.ContractID)) {
                                stockItem.PriceDecimal = nameItem.PriceDecimal;
                                stockItem.PriceRate = nameItem.PriceRate;
                                stockItem.VolUnit = nameItem.VolUnit;
                                stockItem.Multiplier = nameItem.Multiplier;
                                stockItem.ContractName = nameItem.ContractName;
                                stockItem.ContractID = nameItem.ContractID;
                                stockItem.MarketID = nameItem.MarketID;
                                stockItem.GroupCode = nameItem.GroupCode;
                                stockItem.ExchContractID = nameItem.ExchContractID;
                                stockItem.GroupOffset = nameItem.GroupOffset;
                                stockItem.GroupFlag = nameItem.GroupFlag;
                                break;
                            }
                        }
                    }

                    // Sessions come from the group found by the offset copied above; when no group
                    // matches, an error is logged and the record is still added without sessions.
                    PbMarketBasicInfo.PbMarketGroupInfo g = marketInfo.searchMarketGroupInfo(stockItem.MarketID, null, stockItem.GroupOffset);

                    PbMarketBasicInfo marketItem = marketInfo.getItemByMarket(stockItem.MarketID);
                    if (marketItem != null) {
                        stockItem.MarketCode = marketItem.Code;
                    }

                    if (g != null) {
                        stockItem.TradeFields = g.TradeFields;
                        PbSTD.memcpy(stockItem.Start, g.Start, 4);
                        PbSTD.memcpy(stockItem.End, g.End, 4);
                        stockItem.GroupFlag = g.Flag;
                    } else {
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockItem.MarketID + ",code=" + stockItem.ContractID);
                    }

                    qiQuanData.addBiaoDi(stockItem);
                } else { // 商品期权逻辑
                    // Same once-per-store rule as the other branch, checked against the StockCode
                    // taken from TargetSymbol.
                    if (qhQiQuanData.isBiaoDiAdded(item.StockMarket, item.StockCode)) {
                        continue;
                    }
                    PbStockRecord stockItem = new PbStockRecord();
                    stockItem.ContractID = item.StockCode;
                    stockItem.MarketID = item.StockMarket;

                    // Code mapping rules for the target market come from PbGlobalData; a non-empty
                    // list switches matching to mapTradeCode, otherwise a code must equal
                    // ContractID or ExchContractID ignoring case.
                    ArrayList<String> codeMapRules = PbGlobalData.getInstance().getMarketCodeMapRules(item.StockMarket);
                    boolean bEnable = (codeMapRules != null && !codeMapRules.isEmpty());
                        PbNameTable nameTable = nameTables.get(item.StockMarket);
                        if (nameTable != null) {
                            int count = nameTable.getNum(item.StockMarket);
                            for (int j = 0; j < count; j++) {
                                PbNameTableItem nameItem = nameTable.getItemData(j);
                                if (bEnable) {
                                    if (nameItem != null && nameItem.MarketID == item.StockMarket && (PbDataTools.mapTradeCode(nameItem.ContractID, item.StockCode, codeMapRules) || PbDataTools.mapTradeCode(nameItem.ExchContractID, item.StockCode, codeMapRules))) {
                                        stockItem.PriceDecimal = nameItem.PriceDecimal;
                                        stockItem.PriceRate = nameItem.PriceRate;
                                        stockItem.VolUnit = nameItem.VolUnit;
                                        stockItem.Multiplier = nameItem.Multiplier;
                                        stockItem.ContractName = nameItem.ContractName;
                                        stockItem.ContractID = nameItem.ContractID;
                                        stockItem.MarketID = nameItem.MarketID;
                                        stockItem.GroupCode = nameItem.GroupCode;
                                        stockItem.ExchContractID = nameItem.ExchContractID;
                                        stockItem.GroupOffset = nameItem.GroupOffset;
                                        stockItem.GroupFlag = nameItem.GroupFlag;

                                        // On a match the option's StockCode is rewritten to the
                                        // name table's ContractID and the option record is stored
                                        // again, so it refers to the table's code even when the
                                        // reply used an exchange or mapped code. The isBiaoDiAdded
                                        // check above used the code as it was before this rewrite.
                                        item.StockCode = nameItem.ContractID;
                                        qhQiQuanData.updateOptionData(item);
                                        break;
                                    }
                                } else {
                                    if (nameItem != null && nameItem.MarketID == item.StockMarket && (item.StockCode.equalsIgnoreCase(nameItem.ContractID) || (item.StockCode.equalsIgnoreCase(nameItem.ExchContractID)))) {
                                        stockItem.PriceDecimal = nameItem.PriceDecimal;
                                        stockItem.PriceRate = nameItem.PriceRate;
                                        stockItem.VolUnit = nameItem.VolUnit;
                                        stockItem.Multiplier = nameItem.Multiplier;
                                        stockItem.ContractName = nameItem.ContractName;
                                        stockItem.ContractID = nameItem.ContractID;
                                        stockItem.MarketID = nameItem.MarketID;
                                        stockItem.GroupCode = nameItem.GroupCode;
                                        stockItem.ExchContractID = nameItem.ExchContractID;
                                        stockItem.GroupOffset = nameItem.GroupOffset;
                                        stockItem.GroupFlag = nameItem.GroupFlag;

                                        item.StockCode = nameItem.ContractID;
                                        qhQiQuanData.updateOptionData(item);
                                        break;
                                    }
                                }
                            }
                        }

                        // As in the other branch, a record that matched no name table item is
                        // still added, carrying only the code and market from TargetSymbol.
                        PbMarketBasicInfo.PbMarketGroupInfo g = marketInfo.searchMarketGroupInfo(stockItem.MarketID, null, stockItem.GroupOffset);
                        PbMarketBasicInfo marketItem = marketInfo.getItemByMarket(stockItem.MarketID);
                        if (marketItem != null) {
                            stockItem.MarketCode = marketItem.Code;
                        }

                        if (g != null) {
                            stockItem.TradeFields = g.TradeFields;
                            PbSTD.memcpy(stockItem.Start, g.Start, 4);
                            PbSTD.memcpy(stockItem.End, g.End, 4);
                            stockItem.GroupFlag = g.Flag;
                        } else {
                            PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockItem.MarketID + ",code=" + stockItem.ContractID);
                        }
                        qhQiQuanData.addBiaoDi(stockItem);
                }
            }
        }

        PbLog.e(TAG, "End parseOptionInfoData,nRecordCount=" + nRecordCount);
        return true;
    }

    /**
     * 解析行情推送数据
     */
    public PbStockRecord parseHQPushDataWithJSON(JSONObject object) {

        // Parses one push into a standalone PbStockRecord without touching any store, unlike
        // parseHQPushData, which reads the same tags and then updates the stores. Returns null
        // only for a null object.
        if (object == null) {
            return null;
        }
        // Every price, volume, amount and open interest starts as HQ_INVALID_PRICE, so any of
        // these tags missing from the push stays marked invalid.
        PbHQRecord item = new PbHQRecord();
        item.nLastClose = HQ_INVALID_PRICE;          //昨收
        item.nLastClear = HQ_INVALID_PRICE;          //昨结
        item.nOpenPrice = HQ_INVALID_PRICE;          //开盘
        item.nHighPrice = HQ_INVALID_PRICE;          //最高
        item.nLowPrice = HQ_INVALID_PRICE;          //最低
        item.nLastPrice = HQ_INVALID_PRICE;          //现价
        item.nUpperLimit = HQ_INVALID_PRICE;          //涨停价格
        item.nLowerLimit = HQ_INVALID_PRICE;          //跌停价格
        item.nAveragePrice = HQ_INVALID_PRICE;          //均价
        item.nClearPrice = HQ_INVALID_PRICE;          //结算价
        item.nClosePrice = HQ_INVALID_PRICE;          //收盘价
        item.volume = HQ_INVALID_PRICE;          //成交量
        item.amount = HQ_INVALID_PRICE;          //成交额
        item.dOpenInterest = HQ_INVALID_PRICE;          //持仓量

        item.ContractID = object.getAsString("10");
        item.MarketID = (short) PbSTD.StringToInt(object.getAsString("11"));
        item.nTradeDate = PbSTD.StringToInt(object.getAsString("20"));    //交易日期
        item.nUpdateDate = PbSTD.StringToInt(object.getAsString("21"));   //最近修改日期
        item.nUpdateTime = PbSTD.StringToInt(object.getAsString("22"));   //最近修改时间

        if (object.getAsString("23") != null) {
            item.nLastClose = PbSTD.StringToInt(object.getAsString("23"));
        }
        if (object.getAsString("24") != null) {
            item.nLastClear = PbSTD.StringToInt(object.getAsString("24"));
        }
        // Falls back to the previous close when the previous clear price is zero or missing.
        // Example: tag 24 absent and tag 23 of 1050 give nLastClear 1050.
        if (item.nLastClear == 0 || item.nLastClear == HQ_INVALID_PRICE) {
            item.nLastClear = item.nLastClose;
        }
        item.dLastOpenInterest = PbSTD.StringToDouble(object.getAsString("25"));
        if (object.getAsString("26") != null) {
            item.nOpenPrice = PbSTD.StringToInt(object.getAsString("26"));
        }
        if (object.getAsString("27") != null) {
            item.nHighPrice = PbSTD.StringToInt(object.getAsString("27"));
        }
        if (object.getAsString("28") != null) {
            item.nLowPrice = PbSTD.StringToInt(object.getAsString("28"));
        }
        if (object.getAsString("29") != null) {
            item.nLastPrice = PbSTD.StringToInt(object.getAsString("29"));
        }
        if (object.getAsString("30") != null) {
            item.nUpperLimit = PbSTD.StringToInt(object.getAsString("30"));
        }
        if (object.getAsString("31") != null) {
            item.nLowerLimit = PbSTD.StringToInt(object.getAsString("31"));
        }
        if (object.getAsString("32") != null) {
            item.nAveragePrice = PbSTD.StringToInt(object.getAsString("32"));
        }
        if (object.getAsString("33") != null) {
            item.nClearPrice = PbSTD.StringToInt(object.getAsString("33"));
        }
        if (object.getAsString("34") != null) {
            item.nClosePrice = PbSTD.StringToInt(object.getAsString("34"));
        }
        // Here a missing tag 35 turns volume into 0, because the else-if sees the sentinel set
        // above; parseHQPushData leaves it at the sentinel.
        if (object.getAsString("35") != null) {
            item.volume = PbSTD.StringToDouble(object.getAsString("35"));
        } else if (item.volume == HQ_INVALID_PRICE) {
            item.volume = 0;
        }

        if (object.getAsString("36") != null) {
            item.amount = PbSTD.StringToDouble(object.getAsString("36"));
        }
        if (object.getAsString("39") != null) {
            item.dOpenInterest = PbSTD.StringToDouble(object.getAsString("39"));
        }
        // 指数推送：解析指数独有字段
        int nDataTID = PbSTD.StringToInt(object.getAsString("TID"));

        // For TID 16 only the index tags are read into a PbIndexRecord; the trade count,
        // liquidity, ratio and order book tags are skipped, so those HQRecord fields keep the
        // values the record was constructed with.
        if (nDataTID == 16) {
            PbIndexRecord indexItem = new PbIndexRecord();
            indexItem.CalcNum = (short) PbSTD.StringToInt(object.getAsString("6003"));                // 参与计算个数
            indexItem.RaiseNum = (short) PbSTD.StringToInt(object.getAsString("6001"));                // 上涨个数
            indexItem.DownNum = (short) PbSTD.StringToInt(object.getAsString("6002"));                // 下跌个数
            if (object.get("6004") != null)
                indexItem.LeadStock = object.getAsString("6004");    // 领涨股票
            indexItem.AvgRaiseRate = PbSTD.StringToValue(object.getAsString("6005"));            // 平均涨幅
            indexItem.AvgUpIntens = PbSTD.StringToValue(object.getAsString("6011"));
            indexItem.AvgFallIntens = PbSTD.StringToValue(object.getAsString("6012"));
            indexItem.QuickRaiseNum = (short) PbSTD.StringToInt(object.getAsString("6013"));
            indexItem.QuickDownNum = (short) PbSTD.StringToInt(object.getAsString("6014"));
            indexItem.QuickRaiseDifP = PbSTD.StringToInt(object.getAsString("6015"));
            indexItem.QuickDownDifP = PbSTD.StringToInt(object.getAsString("6016"));
            indexItem.QuickRaiseTO = PbSTD.StringToDouble(object.getAsString("6017"));
            indexItem.QuickDownTO = PbSTD.StringToDouble(object.getAsString("6018"));
            indexItem.EnergyDiff = PbSTD.StringToDouble(object.getAsString("6019"));
            indexItem.LeadStockPrice = PbSTD.StringToInt(object.getAsString("6006")); // 领涨股票现价
            indexItem.LeadStockUpRate = PbSTD.StringToValue(object.getAsString("6007"));// 领涨股票涨幅

            // The index record is returned beside the HQRecord; for other pushes IndexRecord is
            // left as the constructor set it.
            PbStockRecord pbStockRecord = new PbStockRecord();
            pbStockRecord.HQRecord = item;
            pbStockRecord.IndexRecord = indexItem;
            return pbStockRecord;
        } else {

            // Current volume, five-day average volume and the ratio field are set to the sentinel
            // first and replaced only when their tag is present.
            item.nTradeTicks = PbSTD.StringToInt(object.getAsString("44"));    //成交笔数
            item.nTradeDirect = PbSTD.StringToInt(object.getAsString("45"));   //买卖盘性质Tag:45
            item.nCurrentVolume = HQ_INVALID_PRICE;
            if (object.getAsString("47") != null) {
                item.nCurrentVolume = PbSTD.StringToInt(object.getAsString("47"));    //当前成交量
            }
            item.dLiquidity = PbSTD.StringToValue(object.getAsString("48"));   //流动性
            if (object.getAsString("64") != null) {
                item.Min5UpRate = PbSTD.StringToValue(object.getAsString("64"));   //5分钟涨速
            }
            item.Avg5Volume = HQ_INVALID_PRICE;
            if (object.getAsString("1003") != null) {
                item.Avg5Volume = PbSTD.StringToDouble(object.getAsString("1003")); //5日均量
            }
            item.dWPL = HQ_INVALID_PRICE;
            if (object.getAsString("37") != null) {
                item.dWPL = PbSTD.StringToValue(object.getAsString("37")); //委比
            }
            item.TradingStatus = (byte) PbSTD.StringToInt(object.getAsString("7"));    //交易状态

            //获取买一到买五
            JSONArray bidArray = (JSONArray) object.get("BidSize");
            // Five levels are reset to the sentinel first, and the fill count is the smallest of
            // the array size and the two array lengths. Example: 3 BidSize entries fill levels 0
            // to 2 and leave levels 3 and 4 at -9999.
            for (int i = 0; i < 5; i++) {
                item.buyPrice[i] = HQ_INVALID_PRICE;   //买价，默认为无效价格
                item.buyVolume[i] = HQ_INVALID_PRICE;  //买量，默认为无效价格
            }
            if (bidArray != null) {
                int totalCount = Math.min(bidArray.size(), Math.min(item.buyPrice.length, item.buyVolume.length));
                for (int i = 0; i < totalCount; i++) {
                    JSONObject itemObject = (JSONObject) bidArray.get(i);
                    item.buyPrice[i] = PbSTD.StringToInt(itemObject.getAsString("40"));
                    item.buyVolume[i] = PbSTD.StringToInt(itemObject.getAsString("41"));
                }
            }

            //获取卖一到卖五
            for (int i = 0; i < 5; i++) {
                item.sellPrice[i] = HQ_INVALID_PRICE;  //卖价，默认为无效价格
                item.sellVolume[i] = HQ_INVALID_PRICE; //卖量，默认为无效价格
            }
            // Ask levels follow the same rule, reading price from tag 42 and volume from tag 43.
            JSONArray askArray = (JSONArray) object.get("AskSize");
            if (askArray != null) {
                int totalCount = Math.min(askArray.size(), Math.min(item.sellPrice.length, item.sellVolume.length));
                for (int i = 0; i < totalCount; i++) {
                    JSONObject itemObject = (JSONObject) askArray.get(i);
                    item.sellPrice[i] = PbSTD.StringToInt(itemObject.getAsString("42"));
                    item.sellVolume[i] = PbSTD.StringToInt(itemObject.getAsString("43"));
                }
            }

            PbStockRecord pbStockRecord = new PbStockRecord();
            pbStockRecord.HQRecord = item;
            return pbStockRecord;
        }
    }

    /**
     * 解析行情推送数据
     */
    public boolean parseHQPushData(JSONObject object) {
        // Parses one push with the same tag rules as parseHQPushDataWithJSON and then writes it
        // into the store chosen by market kind. Returns false only for a null object; store
        // failures are logged and true is still returned.
        PbLog.i(TAG, "Start parseHQPushData");
        if (object == null) {
            PbLog.e(TAG, "Start parseHQPushData no data recieved");
            return false;
        }
        PbHQRecord item = new PbHQRecord();
        item.nLastClose = HQ_INVALID_PRICE;          //昨收
        item.nLastClear = HQ_INVALID_PRICE;          //昨结
        item.nOpenPrice = HQ_INVALID_PRICE;          //开盘
        item.nHighPrice = HQ_INVALID_PRICE;          //最高
        item.nLowPrice = HQ_INVALID_PRICE;          //最低
        item.nLastPrice = HQ_INVALID_PRICE;          //现价
        item.nUpperLimit = HQ_INVALID_PRICE;          //涨停价格
        item.nLowerLimit = HQ_INVALID_PRICE;          //跌停价格
        item.nAveragePrice = HQ_INVALID_PRICE;          //均价
        item.nClearPrice = HQ_INVALID_PRICE;          //结算价
        item.nClosePrice = HQ_INVALID_PRICE;          //收盘价
        item.volume = HQ_INVALID_PRICE;          //成交量
        item.amount = HQ_INVALID_PRICE;          //成交额
        item.dOpenInterest = HQ_INVALID_PRICE;          //持仓量

        item.ContractID = object.getAsString("10");
        item.MarketID = (short) PbSTD.StringToInt(object.getAsString("11"));
        item.nTradeDate = PbSTD.StringToInt(object.getAsString("20"));    //交易日期
        item.nUpdateDate = PbSTD.StringToInt(object.getAsString("21"));   //最近修改日期
        item.nUpdateTime = PbSTD.StringToInt(object.getAsString("22"));   //最近修改时间

        if (object.getAsString("23") != null) {
            item.nLastClose = PbSTD.StringToInt(object.getAsString("23"));
        }
        if (object.getAsString("24") != null) {
            item.nLastClear = PbSTD.StringToInt(object.getAsString("24"));
        }
        if (item.nLastClear == 0 || item.nLastClear == HQ_INVALID_PRICE) {
            item.nLastClear = item.nLastClose;
        }
        item.dLastOpenInterest = PbSTD.StringToDouble(object.getAsString("25"));
        if (object.getAsString("26") != null) {
            item.nOpenPrice = PbSTD.StringToInt(object.getAsString("26"));
        }
        if (object.getAsString("27") != null) {
            item.nHighPrice = PbSTD.StringToInt(object.getAsString("27"));
        }
        if (object.getAsString("28") != null) {
            item.nLowPrice = PbSTD.StringToInt(object.getAsString("28"));
        }
        if (object.getAsString("29") != null) {
            item.nLastPrice = PbSTD.StringToInt(object.getAsString("29"));
        }
        if (object.getAsString("30") != null) {
            item.nUpperLimit = PbSTD.StringToInt(object.getAsString("30"));
        }
        if (object.getAsString("31") != null) {
            item.nLowerLimit = PbSTD.StringToInt(object.getAsString("31"));
        }
        if (object.getAsString("32") != null) {
            item.nAveragePrice = PbSTD.StringToInt(object.getAsString("32"));
        }
        if (object.getAsString("33") != null) {
            item.nClearPrice = PbSTD.StringToInt(object.getAsString("33"));
        }
        if (object.getAsString("34") != null) {
            item.nClosePrice = PbSTD.StringToInt(object.getAsString("34"));
        }
        // Unlike parseHQPushDataWithJSON, a missing tag 35 leaves volume at HQ_INVALID_PRICE.
        if (object.getAsString("35") != null) {
            item.volume = PbSTD.StringToDouble(object.getAsString("35"));
        }
        if (object.getAsString("36") != null) {
            item.amount = PbSTD.StringToDouble(object.getAsString("36"));
        }
        if (object.getAsString("39") != null) {
            item.dOpenInterest = PbSTD.StringToDouble(object.getAsString("39"));
        }
        // 指数推送：解析指数独有字段
        int nDataTID = PbSTD.StringToInt(object.getAsString("TID"));

        // Stays null for non-index pushes and is then passed as null to the store updates below.
        PbIndexRecord indexItem = null;
        if (nDataTID == 16) {
            indexItem = new PbIndexRecord();
            indexItem.CalcNum = (short) PbSTD.StringToInt(object.getAsString("6003"));                // 参与计算个数
            indexItem.RaiseNum = (short) PbSTD.StringToInt(object.getAsString("6001"));                // 上涨个数
            indexItem.DownNum = (short) PbSTD.StringToInt(object.getAsString("6002"));                // 下跌个数
            if (object.get("6004") != null)
                indexItem.LeadStock = object.getAsString("6004");    // 领涨股票
            indexItem.AvgRaiseRate = PbSTD.StringToValue(object.getAsString("6005"));            // 平均涨幅
            indexItem.AvgUpIntens = PbSTD.StringToValue(object.getAsString("6011"));
            indexItem.AvgFallIntens = PbSTD.StringToValue(object.getAsString("6012"));
            indexItem.QuickRaiseNum = (short) PbSTD.StringToInt(object.getAsString("6013"));
            indexItem.QuickDownNum = (short) PbSTD.StringToInt(object.getAsString("6014"));
            indexItem.QuickRaiseDifP = PbSTD.StringToInt(object.getAsString("6015"));
            indexItem.QuickDownDifP = PbSTD.StringToInt(object.getAsString("6016"));
            indexItem.QuickRaiseTO = PbSTD.StringToDouble(object.getAsString("6017"));
            indexItem.QuickDownTO = PbSTD.StringToDouble(object.getAsString("6018"));
            indexItem.EnergyDiff = PbSTD.StringToDouble(object.getAsString("6019"));
            indexItem.LeadStockPrice = PbSTD.StringToInt(object.getAsString("6006")); // 领涨股票现价
            indexItem.LeadStockUpRate = PbSTD.StringToValue(object.getAsString("6007"));// 领涨股票涨幅

        } else {
            item.nTradeTicks = PbSTD.StringToInt(object.getAsString("44"));    //成交笔数
            item.nTradeDirect = PbSTD.StringToInt(object.getAsString("45"));   //买卖盘性质Tag:45
            item.nCurrentVolume = HQ_INVALID_PRICE;
            if (object.getAsString("47") != null) {
                item.nCurrentVolume = PbSTD.StringToInt(object.getAsString("47"));    //当前成交量
            }
            item.dLiquidity = PbSTD.StringToValue(object.getAsString("48"));   //流动性
            if (object.getAsString("64") != null) {
                item.Min5UpRate = PbSTD.StringToValue(object.getAsString("64"));   //5分钟涨速
            }
            item.Avg5Volume = HQ_INVALID_PRICE;
            if (object.getAsString("1003") != null) {
                item.Avg5Volume = PbSTD.StringToDouble(object.getAsString("1003")); //5日均量
            }
            item.dWPL = HQ_INVALID_PRICE;
            if (object.getAsString("37") != null) {
                item.dWPL = PbSTD.StringToValue(object.getAsString("37")); //委比
            }
            item.TradingStatus = (byte) PbSTD.StringToInt(object.getAsString("7"));    //交易状态

            //获取买一到买五
            JSONArray bidArray = (JSONArray) object.get("BidSize");
            for (int i = 0; i < 5; i++) {
                item.buyPrice[i] = HQ_INVALID_PRICE;   //买价，默认为无效价格
                item.buyVolume[i] = HQ_INVALID_PRICE;  //买量，默认为无效价格
            }
            if (bidArray != null) {
                int totalCount = Math.min(bidArray.size(), Math.min(item.buyPrice.length, item.buyVolume.length));
                for (int i = 0; i < totalCount; i++) {
                    JSONObject itemObject = (JSONObject) bidArray.get(i);
                    item.buyPrice[i] = PbSTD.StringToInt(itemObject.getAsString("40"));
                    item.buyVolume[i] = PbSTD.StringToInt(itemObject.getAsString("41"));
                }
            }

            //获取卖一到卖五
            for (int i = 0; i < 5; i++) {
                item.sellPrice[i] = HQ_INVALID_PRICE;  //卖价，默认为无效价格
                item.sellVolume[i] = HQ_INVALID_PRICE; //卖量，默认为无效价格
            }
            JSONArray askArray = (JSONArray) object.get("AskSize");
            if (askArray != null) {
                int totalCount = Math.min(askArray.size(), Math.min(item.sellPrice.length, item.sellVolume.length));
                for (int i = 0; i < totalCount; i++) {
                    JSONObject itemObject = (JSONObject) askArray.get(i);
                    item.sellPrice[i] = PbSTD.StringToInt(itemObject.getAsString("42"));
                    item.sellVolume[i] = PbSTD.StringToInt(itemObject.getAsString("43"));
                }
            }
        }

        //期权
        if (PbDataTools.isQiQuanMarket(item.MarketID)) {
            // Markets where isQiQuanMarket holds update qiQuanData directly; a failure is only
            // logged.
            boolean bRet = qiQuanData.updateHQData(item, indexItem, true);
            if (bRet == false) {
                PbLog.e(TAG, "qiquan update hq data fail");
            }
        } else {
            // For markets of neither option kind the push is first applied to the target contract
            // records of both option stores through updateBiaoDiHQData, then to otherData.
            if (!PbDataTools.isQHQiQuanMarket(item.MarketID)) {
                qiQuanData.updateBiaoDiHQData(item,indexItem, false);
                qhQiQuanData.updateBiaoDiHQData(item,indexItem, false);

                // When otherData.updateHQData returns false, a new record is built from the push,
                // enriched from the name table and market groups, and added to otherData.
                boolean bRet = otherData.updateHQData(item, indexItem, false);
                if (bRet == false) {
                    PbLog.e(TAG, "ERROR: PbHQDataOther::updateHQData failed");

                    // The pushed values go into the new record's own HQRecord and IndexRecord
                    // through copyData, creating either one if the constructor left it null, and
                    // the record is flagged bNewUpdated.
                    PbStockRecord stockRecord = new PbStockRecord();
                    if (stockRecord.HQRecord == null) {
                        stockRecord.HQRecord = new PbHQRecord();
                    }
                    stockRecord.HQRecord.copyData(item);
                    stockRecord.HQRecord.bNewUpdated = true;
                    if (indexItem != null) {
                        if (stockRecord.IndexRecord == null) {
                            stockRecord.IndexRecord = new PbIndexRecord();
                        }
                        stockRecord.IndexRecord.copyData(indexItem);
                    }

                    // Linear scan for a case-insensitive ContractID match in the push's market;
                    // without a match the record is still stored with only the pushed quote, and
                    // the group lookup uses the default offset.
                    PbNameTable nameTable = nameTables.get(stockRecord.HQRecord.MarketID);
                    if (nameTable != null) {
                        int count = nameTable.getNum(stockRecord.HQRecord.MarketID);
                        for (int j = 0; j < count; j++) {
                            PbNameTableItem nameItem = nameTable.getItemData(j);
                            if (nameItem != null && nameItem.MarketID == stockRecord.HQRecord.MarketID && stockRecord.HQRecord.ContractID.equalsIgnoreCase(nameItem.ContractID)) {
                                stockRecord.PriceDecimal = nameItem.PriceDecimal;
                                stockRecord.PriceRate = nameItem.PriceRate;
                                stockRecord.VolUnit = nameItem.VolUnit;
                                stockRecord.Multiplier = nameItem.Multiplier;
                                stockRecord.ContractName = nameItem.ContractName;
                                stockRecord.ContractID = nameItem.ContractID;
                                stockRecord.MarketID = nameItem.MarketID;
                                stockRecord.GroupCode = nameItem.GroupCode;
                                stockRecord.ExchContractID = nameItem.ExchContractID;
                                stockRecord.GroupOffset = nameItem.GroupOffset;
                                stockRecord.GroupFlag = nameItem.GroupFlag;
                                break;
                            }
                        }
                    }

                    PbMarketBasicInfo.PbMarketGroupInfo g = marketInfo.searchMarketGroupInfo(stockRecord.HQRecord.MarketID, null, stockRecord.GroupOffset);

                    PbMarketBasicInfo marketItem = marketInfo.getItemByMarket(stockRecord.HQRecord.MarketID);
                    if (marketItem != null) {
                        stockRecord.MarketCode = marketItem.Code;
                    }

                    if (g != null) {
                        stockRecord.TradeFields = g.TradeFields;
                        PbSTD.memcpy(stockRecord.Start, g.Start, 4);
                        PbSTD.memcpy(stockRecord.End, g.End, 4);
                        stockRecord.GroupFlag = g.Flag;
                    } else {
                        PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.HQRecord.MarketID + ",code=" + stockRecord.HQRecord.ContractID);
                    }
                    // addRecord gets false, the same flag passed to otherData.updateHQData above.
                    otherData.addRecord(stockRecord, false);
                }
            } else {
                // Remaining case: isQHQiQuanMarket holds and isQiQuanMarket does not, so
                // qhQiQuanData takes the update.
                boolean bRet = qhQiQuanData.updateHQData(item, indexItem, true);
                if (bRet == false) {
                    PbLog.e(TAG, "qiquan update hq data fail");
                }
            }
        }

        PbLog.i(TAG, "***********End parseHQPushData********");
        return true;
    }

    /**
     * 解析行情刷新数据
     */
    public boolean parseHQQuotationData(JSONObject object, int Dataid) {
        PbLog.i(TAG, "Start parseHQQuotationData");
        if (object == null) {
            PbLog.e(TAG, "Start parseHQQuotationData no data recieved");
            return false;
        }

        // A Data array is split into single pushes; without one the object itself is treated as
        // one push. Results of parseHQPushData are ignored, so this returns true for any non-null
        // object.
        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int total = array.size();
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                parseHQPushData(obj);
            }
        } else {
            parseHQPushData(object);
        }


        PbLog.i(TAG, "***********End parseHQQuotationData********");
        return true;
    }

    /**
     * Parses one trend reply into per-minute records, turning cumulative volume and amount into
     * per-minute values and filling gaps in price and open interest. Only the first Data element
     * holding a TrendSize array is used. pb supplies the previous open interest and base price for
     * gap filling, and an empty HQRecord may be created on it.
     */
    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject object, PbStockRecord pb)   //解析历史和盘中分时
    {
        PbLog.i(TAG, "Start parseHQTrendData");
        if (object == null) {
            PbLog.e(TAG, "Start parseHQTrendData no data recieved");
            return null;
        }

        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int total = array.size();
            int lastClearPrice = 0;
            int lastClosePrice = 0;

            ArrayList<PbTrendRecord> itemList = null;
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);

                // Previous close and clear are read from every element up to and including the one
                // used, so the used element's values win.
                lastClosePrice = PbSTD.StringToInt(obj.getAsString("23"));
                lastClearPrice = PbSTD.StringToInt(obj.getAsString("24"));

                JSONArray trendSizeArray = (JSONArray) obj.get("TrendSize");
                if (trendSizeArray != null) {
                    int trendSizeTotal = trendSizeArray.size();
                    // A list is made only for an element with TrendSize; the break at the end of
                    // this block stops the outer loop after it.
                    itemList = new ArrayList<PbTrendRecord>(trendSizeTotal);

                    double totalVolTemp = 0.0, totalAmoTemp = 0.0;
                    int nTrendNum = 0;
                    for (int j = 0; j < trendSizeTotal; j++) {
                        JSONObject detailObject = (JSONObject) trendSizeArray.get(j);

                        double trendVolume = 0.0, trendAmount = 0.0;

                        PbTrendRecord item = new PbTrendRecord();
                        item.date = PbSTD.StringToInt(detailObject.getAsString("21"));
                        item.time = PbSTD.StringToInt(detailObject.getAsString("22"));
                        item.now = PbSTD.StringToInt(detailObject.getAsString("29"));
                        item.ccl = PbSTD.StringToDouble(detailObject.getAsString("39"));
                        item.volume = PbSTD.StringToDouble(detailObject.getAsString("35"));
                        item.amount = PbSTD.StringToDouble(detailObject.getAsString("36"));
                        item.volSell = PbSTD.StringToDouble(detailObject.getAsString("37"));
                        item.open = PbSTD.StringToInt(detailObject.getAsString("26"));
                        item.high = PbSTD.StringToInt(detailObject.getAsString("27"));
                        item.low = PbSTD.StringToInt(detailObject.getAsString("28"));
                        item.average = PbSTD.StringToInt(detailObject.getAsString("32"));
                        item.AvgRaiseRate = PbSTD.StringToValue(detailObject.getAsString("6005"));     //均价涨幅
                        item.AvgUpIntens = PbSTD.StringToValue(detailObject.getAsString("6011"));        //平均上涨强度
                        item.AvgFallIntens = PbSTD.StringToValue(detailObject.getAsString("6012"));        //平均下跌强度

                        nTrendNum++;

                        // The count is raised before the check, so at most 1500 records are kept;
                        // the 1501st and later are dropped with a log line.
                        if (nTrendNum > 1500) {
                            PbLog.e("nTrendNum > MAX_TREND_NUM");
                            break;
                        }
                        // Tags 35 and 36 are cumulative; each minute stores its difference from
                        // the last positive running total. Example: cumulative volumes 100, 250,
                        // then a minute with price 0 and volume 0, then 400 give 100, 150, 0 and
                        // 150, because the running total stays 250 across the empty minute.
                        if (item.volume > 0) {
                            trendVolume = item.volume;
                        } else {
                            trendVolume = totalVolTemp;
                        }

                        if (item.now == 0 && item.volume == 0) {
                            item.volume = 0;
                        } else {
                            item.volume = item.volume - totalVolTemp;
                        }

                        if (item.amount > 0) {
                            trendAmount = item.amount;
                        } else {
                            trendAmount = totalAmoTemp;
                        }

                        if (item.now == 0 && item.amount == 0) {
                            item.amount = 0;
                        } else {
                            item.amount = item.amount - totalAmoTemp;
                        }

                        // Drops an average that lies 30% or more away from the price. Example: now
                        // 1000 and average 1350 differ by 350, which is at least 300, so average
                        // becomes 0; when now is 0 the average is always cleared.
                        if (Math.abs(item.average - item.now) >= item.now * 0.3) {
                            item.average = 0;
                        }

                        itemList.add(item);
                        totalVolTemp = trendVolume;
                        totalAmoTemp = trendAmount;
                    }
                    break;
                }
            }

            PbLog.i(TAG, "end parseHQTrendData");
            // Null when no Data element had TrendSize; an empty TrendSize array gives an empty
            // list instead.
            if (itemList == null) {
                return null;
            }

            int nTrendNum = itemList.size();
            //1..如果第一笔数据持仓量为0，则用昨持仓来替换
            //2..其他的如果持仓量为0，则使用前一个持仓量来替换
            if (nTrendNum > 0 && itemList.get(0).ccl <= 0 && pb != null && pb.HQRecord != null) {
                // Only the first record falls back to pb's previous open interest; later records
                // copy the previous record's value in the loop below.
                itemList.get(0).ccl = pb.HQRecord.getdLastOpenInterest();
            }
            //3..现价为0时，补齐现价，并将高低价和开盘价设置成该现价
            for (int j = 0; j < nTrendNum; j++) {
                PbTrendRecord trendItem = itemList.get(j);
                int nowPrice = trendItem.now;
                // A minute with price 0 gets a price from elsewhere, and its open, high and low
                // are set equal to that price.
                if (nowPrice == 0) {
                    //第一分钟没有数据的时候，使用昨收或昨结来替换为空的现价
                    if (j == 0) {
                        // Without pb the first empty minute cannot be filled, so the list is
                        // returned as it is and the remaining price and open interest filling is
                        // skipped too.
                        if (pb == null) {
                            return itemList;
                        }
                        if (pb.HQRecord == null) {
                            pb.HQRecord = new PbHQRecord();
                        }
                        int lastPrice = 0;
                        int lastClose = lastClosePrice;
                        int lastClear = lastClearPrice;
                        // isBaseOnLastClear chooses, by market and group flag, whether the last
                        // clear or the last close is tried first; if the preferred one is 0 the
                        // other is used, and if both are 0 getLastBasePrice(pb) decides. Example:
                        // close 980 and clear 990 give 990 when clear-based and 980 otherwise.
                        if (PbDataTools.isBaseOnLastClear(pb.HQRecord.MarketID, pb.GroupFlag)) {
                            lastPrice = lastClear;
                            if (lastPrice == 0) {
                                lastPrice = lastClose;
                            }
                        } else {
                            lastPrice = lastClose;
                            if (lastPrice == 0) {
                                lastPrice = lastClear;
                            }
                        }
                        if (lastPrice == 0) {//如果昨收昨结都为0，则使用基准价
                            lastPrice = PbDataTools.getLastBasePrice(pb);
                        }
                        trendItem.now = lastPrice;
                        trendItem.high = trendItem.now;
                        trendItem.low = trendItem.now;
                        trendItem.open = trendItem.now;
                    } else//其他分钟没有数据的时候，使用前一分钟的现价来代替
                    {
                        // Later empty minutes repeat the previous record's price, which is already
                        // filled because records are handled in order.
                        trendItem.now = itemList.get(j - 1).now;
                        trendItem.high = trendItem.now;
                        trendItem.low = trendItem.now;
                        trendItem.open = trendItem.now;
                    }
                } else {
                    // A priced minute keeps its own values; only a zero high, low or open is
                    // replaced by the price.
                    if (trendItem.high == 0) { //如果有最新价，而最高低没数据，则将最新价赋值到最高低
                        trendItem.high = trendItem.now;
                    }
                    if (trendItem.low == 0) {
                        trendItem.low = trendItem.now;
                    }
                    if (trendItem.open == 0) {
                        trendItem.open = trendItem.now;
                    }
                }
                // Open interest of zero or less copies the previous record's only when that one is
                // positive, so a run of empty values after a positive one is filled forward.
                if (trendItem.ccl <= 0 && j > 0 && itemList.get(j - 1).ccl > 0) {
                    trendItem.ccl = itemList.get(j - 1).ccl;
                }
            }

            return itemList;
        }

        PbLog.e(TAG, "end parseHQTrendData no data recieved");
        return null;
    }

    /**
     * Returns the bars of the first Data element holding a KLineSize array, copied tag by tag with
     * no delta conversion or gap filling, unlike parseHQTrendData. Null for a null object, a
     * missing Data array, or when no element has KLineSize.
     */
    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject object) {
        PbLog.i(TAG, "Start parseHQKLineData");
        if (object == null) {
            PbLog.e(TAG, "Start parseHQKLineData no data recieved");
            return null;
        }

        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int total = array.size();
            ArrayList<PbKLineRecord> itemList = null;
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                JSONArray klineZeusArray = (JSONArray) obj.get("KLineSize");

                if (klineZeusArray != null) {
                    int klineZeusTotal = klineZeusArray.size();
                    itemList = new ArrayList<PbKLineRecord>(klineZeusTotal);

                    for (int j = 0; j < klineZeusTotal; j++) {
                        JSONObject detailObject = (JSONObject) klineZeusArray.get(j);

                        PbKLineRecord item = new PbKLineRecord();
                        item.date = PbSTD.StringToInt(detailObject.getAsString("21"));
                        item.time = PbSTD.StringToInt(detailObject.getAsString("22"));
                        item.open = PbSTD.StringToInt(detailObject.getAsString("26"));
                        item.high = PbSTD.StringToInt(detailObject.getAsString("27"));
                        item.low = PbSTD.StringToInt(detailObject.getAsString("28"));
                        item.close = PbSTD.StringToInt(detailObject.getAsString("34"));
                        // Volume and amount are read as longs, while open interest and sell volume
                        // are read as doubles.
                        item.volume = PbSTD.StringToLong(detailObject.getAsString("35"));
                        item.amount = PbSTD.StringToLong(detailObject.getAsString("36"));
                        item.ccl = PbSTD.StringToDouble(detailObject.getAsString("39"));
                        item.clearPrice = PbSTD.StringToInt(detailObject.getAsString("33"));
                        item.volSell = PbSTD.StringToDouble(detailObject.getAsString("37"));

                        item.raiseNum = PbSTD.StringToInt(detailObject.getAsString("6001"));
                        item.fallNum = PbSTD.StringToInt(detailObject.getAsString("6002"));

                        itemList.add(item);

                    }
                    break;
                }
            }
            PbLog.i(TAG, "end parseHQKLineData");
            return itemList;
        }

        PbLog.e(TAG, "end parseHQKLineData no data recieved");
        return null;
    }

    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject object) {
        PbLog.i(TAG, "Start parseHQDetailData");
        if (object == null) {
            PbLog.e(TAG, "Start parseHQDetailData no data recieved");
            return null;
        }

        JSONArray array = (JSONArray) object.get("Data");
        if (array != null) {
            int total = array.size();
            ArrayList<PbDealRecord> itemList = null;
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                // Only the first element with TickSize is parsed; the break below ends the outer
                // loop.
                JSONArray dealTickArray = (JSONArray) obj.get("TickSize");

                if (dealTickArray != null) {
                    int dealTickTotal = dealTickArray.size();
                    itemList = new ArrayList<PbDealRecord>(dealTickTotal);

                    double totalVolTemp = 0;
                    for (int j = 0; j < dealTickTotal; j++) {
                        JSONObject detailObject = (JSONObject) dealTickArray.get(j);

                        double otherVolume = 0;

                        PbDealRecord item = new PbDealRecord();
                        item.date = PbSTD.StringToInt(detailObject.getAsString("21"));
                        item.time = PbSTD.StringToInt(detailObject.getAsString("22"));
                        item.now = PbSTD.StringToInt(detailObject.getAsString("29"));
                        item.ccl = PbSTD.StringToDouble(detailObject.getAsString("39"));
                        item.volume = PbSTD.StringToDouble(detailObject.getAsString("35"));
                        item.inoutflag = (byte) PbSTD.StringToInt(detailObject.getAsString("45"));
                        {
                            // totalVolume keeps the raw cumulative value before volume becomes the
                            // per-tick difference, using the same rule as trend parsing. Example:
                            // cumulative 50, 80 and 120 give volumes 50, 30 and 40 with
                            // totalVolume 50, 80 and 120.
                            item.totalVolume = item.volume;
                            if (item.volume > 0) {
                                otherVolume = item.volume;
                            } else {
                                otherVolume = totalVolTemp;
                            }
                            if (item.now == 0 && item.volume == 0) {
                                item.volume = 0;
                            } else {
                                item.volume = item.volume - totalVolTemp;
                            }
                            itemList.add(item);
                        }
                        totalVolTemp = otherVolume;
                    }
                    break;
                }
            }
            PbLog.i(TAG, "end parseHQDetailData");
            return itemList;
        }

        PbLog.e(TAG, "end parseHQDetailData no data recieved");
        return null;
    }

    /**
     * Turns ticks into display rows, newest first and cut to defaultNum. Each row gets the price
     * as text, a colour, the volume in VolUnit units and, for markets that are neither global
     * index nor isStockWH, a label derived from the open interest change. Returns null when pb is
     * null; pb.HQRecord is read for every tick, so it has to be set.
     */
    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord pb, ArrayList<PbDealRecord> list, int defaultNum) {
        if (pb == null) {
            return null;
        }

        ArrayList<PbCJListData> multipleList = new ArrayList<PbCJListData>();
        ArrayList<PbCJListData> everyList = new ArrayList<PbCJListData>();
        int total = list.size();

        for (int i = 0; i < total; i++) {
            PbCJListData otherData = new PbCJListData();

            PbDealRecord dealItem = list.get(i);
            otherData.date = dealItem.date;
            otherData.time = dealItem.time;
            otherData.now = PbViewTools.getStringByPrice(dealItem.now, dealItem.now, pb.PriceDecimal, pb.PriceRate);
            int lastClose = pb.HQRecord.nLastPrice;
            // The colour comes from the difference between the tick price and
            // getLastBasePrice(pb), worked out for each tick.
            int basePrice = PbDataTools.getLastBasePrice(pb);
            otherData.color = PbViewTools.getColor(dealItem.now - basePrice);
            otherData.kaiping = "";

            // Global index rows carry xianshou -1 and an empty label, with no volume or open
            // interest maths.
            if (PbDataTools.isGlobalIndex(pb.MarketID)) {
                otherData.xianshou = -1;
                otherData.kaiping = "";
            } else {
                double tempVolume;
                // Row 0 is the oldest tick and shows totalVolume, the cumulative value kept by
                // parseHQDetailData; every other row shows its per-tick difference.
                if (i == 0) {//第一个显示从开盘到现在成交量总和
                    tempVolume = dealItem.totalVolume;
                } else {
                    tempVolume = dealItem.volume;
                }

                // Volume is divided by VolUnit and truncated toward zero. Example: 250 with
                // VolUnit 100 gives 2.
                otherData.xianshou = (int) (tempVolume / pb.VolUnit);
                double zengcang = 0;
                // The open interest change is measured against the previous tick, or for row 0
                // against pb's previous open interest; zengcang is truncated to int for display
                // while the label below uses the untruncated value.
                if (i > 0) {
                    zengcang = dealItem.ccl - list.get(i - 1).ccl; // 持仓量差值
                } else {
                    zengcang = dealItem.ccl - pb.HQRecord.dLastOpenInterest;
                }
                otherData.zengcang = (int) zengcang;
                if (PbDataTools.isStockWH(pb.MarketID, pb.GroupFlag)) {
                    otherData.kaiping = "";
                } else {
                    // Labels, checked in order: no change gives 多换 when inoutflag is 1, else 空换; a
                    // change equal to xianshou gives 双开; equal to minus xianshou gives 双平; other
                    // rises give 多开 or 空开 and other falls give 空平 or 多平, again by inoutflag 1.
                    // Example: xianshou 10, change 4 and flag 1 give 多开; change -10 gives 双平.
                    if (zengcang == 0) {
                        if (list.get(i).inoutflag == 1) {
                            otherData.kaiping = "多换";
                        } else {
                            otherData.kaiping = "空换";
                        }
                    } else {
                        if (zengcang == otherData.xianshou) {
                            otherData.kaiping = "双开";
                        } else if (zengcang == otherData.xianshou * -1) {
                            otherData.kaiping = "双平";
                        } else {
                            if (zengcang > 0) {
                                if (list.get(i).inoutflag == 1) {
                                    otherData.kaiping = "多开";
                                } else {
                                    otherData.kaiping = "空开";
                                }
                            } else {
                                if (list.get(i).inoutflag == 1) {
                                    otherData.kaiping = "空平";
                                } else {
                                    otherData.kaiping = "多平";
                                }
                            }
                        }
                    }
                }
            }
            everyList.add(otherData);
        }

        // Rows were built oldest first; reversing puts the newest first, and the cut below keeps
        // the first defaultNum of them. Example: 8 ticks with defaultNum 5 return the 5 newest; a
        // defaultNum of 8 or more returns the whole reversed list itself.
        Collections.reverse(everyList);
        multipleList.clear();

        if (defaultNum >= everyList.size()) {
            return everyList;
        } else {
            for (int k = 0; k < everyList.size(); k++) {
                if (k < defaultNum) {
                    multipleList.add(everyList.get(k));
                }
            }
        }
        return multipleList;
    }

    /**
     * Same row building as getFilterDealList without the open interest labels: price text, colour
     * against the base price, volume in VolUnit units with row 0 showing the cumulative total, and
     * a buy or sell label from inoutflag, then newest first and cut to defaultNum. Returns null
     * when pb is null.
     */
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord pb, ArrayList<PbDealRecord> list, int defaultNum) {
        if (pb == null) {
            return null;
        }

        ArrayList<PbCJListData> multipleList = new ArrayList<PbCJListData>();
        ArrayList<PbCJListData> everyList = new ArrayList<PbCJListData>();
        int total = list.size();

        for (int i = 0; i < total; i++) {
            PbCJListData otherData = new PbCJListData();

            PbDealRecord dealItem = list.get(i);
            otherData.date = dealItem.date;
            otherData.time = dealItem.time;
            otherData.now = PbViewTools.getStringByPrice(dealItem.now, dealItem.now, pb.PriceDecimal, pb.PriceRate);
            int lastClose = pb.HQRecord.nLastPrice;
            int basePrice = PbDataTools.getLastBasePrice(pb);
            otherData.color = PbViewTools.getColor(dealItem.now - basePrice);
            otherData.kaiping = "";

            double tempVolume;
            if (i == 0) {//第一个显示从开盘到现在成交量总和
                tempVolume = dealItem.totalVolume;
            } else {
                tempVolume = dealItem.volume;
            }

            otherData.xianshou = (int) (tempVolume / pb.VolUnit);
            // Only inoutflag 1 gives 买; every other value, including 0, gives 卖.
            if (list.get(i).inoutflag == 1) {
                otherData.kaiping = "买";
            } else {
                otherData.kaiping = "卖";
            }
            everyList.add(otherData);
        }

        Collections.reverse(everyList);
        multipleList.clear();

        if (defaultNum >= everyList.size()) {
            return everyList;
        } else {
            for (int k = 0; k < everyList.size(); k++) {
                if (k < defaultNum) {
                    multipleList.add(everyList.get(k));
                }
            }
        }
        return multipleList;
    }

    /**
     * 解析自选股数据
     */
    public ArrayList<PbCodeInfo> parseSelfStockData(JSONObject object) {
        PbLog.i(TAG, "Start parseSelfStockData");
        if (object == null) {
            PbLog.e(TAG, "Start parseSelfStockData no data recieved");
            return null;
        }

        // Reads the lower-case data key, unlike the quote parsers' Data. Returns null when the key
        // is missing, an empty list for an empty array, and otherwise one PbCodeInfo per entry
        // built from the market and code tags.
        JSONArray array = (JSONArray) object.get("data");
        ArrayList<PbCodeInfo> list = null;
        if (array != null) {
            int total = array.size();
            list = new ArrayList<PbCodeInfo>(total);
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);
                PbCodeInfo item = new PbCodeInfo();
                item.MarketID = (short) PbSTD.StringToInt(obj.getAsString("market"));
                item.ContractID = obj.getAsString("code");

                list.add(item);
            }
        }

        PbLog.i(TAG, "end parseSelfStockData");
        return list;

    }

    /**
     * 解析自选股数据
     */
    public ArrayList<PbNameTableItem> getNameTableItems(JSONObject object) {
        // Same input shape as parseSelfStockData, but each entry becomes a PbNameTableItem filled
        // from the market's name table when one exists.
        PbLog.i(TAG, "Start parseSelfStockData");
        if (object == null) {
            PbLog.e(TAG, "Start parseSelfStockData no data recieved");
            return null;
        }

        JSONArray array = (JSONArray) object.get("data");
        ArrayList<PbNameTableItem> list = null;
        if (array != null) {
            int total = array.size();
            list = new ArrayList<PbNameTableItem>(total);
            for (int i = 0; i < total; i++) {
                JSONObject obj = (JSONObject) array.get(i);

                short MarketID = (short) PbSTD.StringToInt(obj.getAsString("market"));
                String ContractID = obj.getAsString("code");
                PbNameTable nameTable = getNameTable(MarketID);
                PbNameTableItem item = new PbNameTableItem();
                item.MarketID = MarketID;
                item.ContractID = ContractID;
                if (nameTable != null) {
                    // The lookup result is ignored, so an unknown code or a market without a table
                    // still adds an item to the list; the market and code are set before the
                    // lookup.
                    nameTable.getItemData(item, MarketID, ContractID);
                }
                list.add(item);
            }
        }

        PbLog.i(TAG, "end parseSelfStockData");
        return list;

    }

    /**
     * Stores the record under its market ID, replacing any earlier record for that market;
     * getPbStockRecord reads it back.
     */
    public void saveHqMarketListPbStockRecord(int nMarketId, PbStockRecord enity){
        stockRecords.put(nMarketId, enity);
    }

    /**
     * Null when nothing has been saved for the market.
     */
    public PbStockRecord getPbStockRecord(int nMarketId){
        return stockRecords.get(nMarketId);
    }

    /**
     * Delegates to the market table, so the result depends on the groups stored by
     * parseMarketInfoData.
     */
    public int getMarketGroupOffset(short nMarketID, String code){
        return marketInfo.getMarketGroupOffset(nMarketID, code);
    }
}
