/*
 * Keeps two in-memory lists of PbStockRecord: option contracts and their underlyings. Option
 * records are filled from three directions: updateData for code table data, updateOptionData for
 * option static data, and updateHQData for quotes. updateOptionData first creates a key-only
 * record if the contract is not listed yet. Quotes are merged through the shared copyHQData of the
 * manager's other quote store, and readers get copies through getData and search. Every lookup is
 * a linear scan by market plus case-insensitive code. The query methods build lists of
 * underlyings, expiry months and filtered options from the OptionRecord fields.
 */
package com.galrero.uimanager.data;

import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * 期权行情数据：期权合约列表（含期权静态信息和实时行情）以及其标的列表。
 * 股指/股票期权和商品期权各用一个实例。合约以 MarketID 加不分大小写的 ContractID 为键，列表按顺序查找。
 */
public class PbHQDataQiQuan {

    //筛选条件：看涨/看跌周期，0-2 看涨（认购），3-5 看跌（认沽）；周期按 短/中/长 循环
    private static final int PERIOD_TERM_COUNT = 3;
    //筛选条件：杠杆档位
    private static final int LEVER_BELOW_10 = 0;
    /**
     * Band edges are inclusive for the middle band: a lever of exactly 10 or exactly 20 lands
     * here, not in the neighbouring bands. Any other lever id applies no lever filter at all.
     */
    private static final int LEVER_10_TO_20 = 1;
    private static final int LEVER_ABOVE_20 = 2;
    //筛选条件：活跃度 1 只要当日有成交的合约
    private static final int VITALITY_ACTIVE = 1;

    //期权合约
    private ArrayList<PbStockRecord> dataList = new ArrayList<PbStockRecord>(500);
    //标的合约
    private ArrayList<PbStockRecord> biaoDiList = new ArrayList<PbStockRecord>(20);

    public PbHQDataQiQuan() {

    }

    /**
     * Returns the internal list itself, so a caller that changes it changes what every lookup here
     * sees.
     */
    public ArrayList<PbStockRecord> getDataList() {
        return dataList;
    }

    public ArrayList<PbStockRecord> getBiaoDiList() {
        return biaoDiList;
    }

    /**
     * 新交易日清掉指定市场的行情。合约本身（码表和期权静态信息）保留，因为码表每次启动只取一次；
     * 行情被换成只带键的空行情，标的也一样处理。
     */
    public void clearwithMarket(int marketID) {
        // Records keep their place in both lists, so the code table and option info stay available
        // for the new day.
        clearHQWithMarket(dataList, marketID);
        clearHQWithMarket(biaoDiList, marketID);
    }

    private void clearHQWithMarket(ArrayList<PbStockRecord> list, int marketID) {
        for (int i = 0; i < list.size(); i++) {
            PbStockRecord record = list.get(i);
            if (record.MarketID == marketID) {
                // A fresh quote object, rather than zeroed fields, puts every quote value back to
                // its default while the key stays set for later updates and reads.
                PbHQRecord hqRecord = new PbHQRecord();
                hqRecord.MarketID = record.MarketID;
                hqRecord.ContractID = record.ContractID;
                record.HQRecord = hqRecord;
                record.IndexRecord = null;
            }
        }
    }

    /**
     * Returns the first match only. A zero market or an empty code returns -1 at once, so records
     * stored with such keys can never be found. For example, (1, "io2406c4000") matches a stored
     * (1, "IO2406C4000").
     */
    private static int indexOf(ArrayList<PbStockRecord> list, short marketID, String contractID) {
        if (marketID == 0 || contractID == null || contractID.length() == 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            PbStockRecord record = list.get(i);
            if (record.MarketID == marketID && contractID.equalsIgnoreCase(record.ContractID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取期权数据，行为同 PbHQDataOther.getData：找不到时把键写入 stockRecord 并返回 false。
     * @param bClearNewUpdated 是否把存储中的新数据标记置为false
     */
    public boolean getData(PbStockRecord stockRecord, short marketID, String contractID, boolean bClearNewUpdated) {
        return getFromList(dataList, stockRecord, marketID, contractID, bClearNewUpdated);
    }

    /**
     * 取标的数据，规则同 getData。
     */
    public boolean getBiaoDiData(PbStockRecord stockRecord, short marketID, String contractID, boolean bClearNewUpdated) {
        return getFromList(biaoDiList, stockRecord, marketID, contractID, bClearNewUpdated);
    }

    /**
     * A miss with a valid key writes the key into the caller's record and its quote so the caller
     * can show and request it; a miss with an invalid key leaves the caller's record untouched.
     * Both misses return false.
     */
    private static boolean getFromList(ArrayList<PbStockRecord> list, PbStockRecord stockRecord, short marketID,
                                       String contractID, boolean bClearNewUpdated) {
        int index = indexOf(list, marketID, contractID);
        if (index < 0) {
            if (marketID == 0 || contractID == null || contractID.length() == 0) {
                return false;
            }
            if (stockRecord.HQRecord == null) {
                stockRecord.HQRecord = new PbHQRecord();
            }
            stockRecord.HQRecord.MarketID = marketID;
            stockRecord.MarketID = marketID;
            stockRecord.HQRecord.ContractID = contractID;
            stockRecord.ContractID = contractID;
            return false;
        }

        PbStockRecord stockRecordCmp = list.get(index);
        stockRecord.copyData(stockRecordCmp);
        // Stored records added from code table data may have no quote yet, so one is created
        // before the flags on it are cleared.
        if (stockRecordCmp.HQRecord == null) {
            stockRecordCmp.HQRecord = new PbHQRecord();
        }
        // bPriceOrVolumeUpdated is cleared on every successful read, but bNewUpdated only on
        // request; updateHQInList sets both again on the next quote.
        if (bClearNewUpdated) {
            stockRecordCmp.HQRecord.bNewUpdated = false;
        }
        stockRecordCmp.HQRecord.bPriceOrVolumeUpdated = false;
        return true;
    }

    /**
     * 查找期权，找到时复制到 stockRecord（可为null，只判断是否存在）。
     */
    public boolean search(PbStockRecord stockRecord, short marketID, String contractID) {
        return searchInList(dataList, stockRecord, marketID, contractID);
    }

    /**
     * 查找标的，找到时复制到 stockRecord（可为null，只判断是否存在）。
     */
    public boolean searchBiaoDi(PbStockRecord stockRecord, short marketID, String contractID) {
        return searchInList(biaoDiList, stockRecord, marketID, contractID);
    }

    /**
     * Unlike getFromList, this touches no update flags and writes nothing into the caller's record
     * on a miss.
     */
    private static boolean searchInList(ArrayList<PbStockRecord> list, PbStockRecord stockRecord, short marketID,
                                        String contractID) {
        int index = indexOf(list, marketID, contractID);
        if (index < 0) {
            return false;
        }
        if (stockRecord != null) {
            stockRecord.copyData(list.get(index));
        }
        return true;
    }

    /**
     * 增加期权合约。期权列表存放整张码表，因此不像 PbHQDataOther 那样裁剪旧数据，bSavePermission 不影响结果。
     */
    public void addRecord(PbStockRecord stockRecord, boolean bSavePermission) {
        // Appends with no duplicate check; updateData is the path that looks for an existing
        // record with the same key first.
        dataList.add(stockRecord);
    }

    /**
     * 更新期权合约静态数据，不存在时添加。已存在返回true。
     */
    public boolean updateData(PbStockRecord stockRecord, boolean bSavePermission) {
        if (stockRecord.MarketID == 0 || stockRecord.ContractID == null || stockRecord.ContractID.isEmpty()) {
            return false;
        }
        // A hit copies into the stored object, so its list position and references to it stay
        // valid. A miss stores the caller's own object, so later changes made through that
        // reference show up here. false therefore means either a new record was added or the key
        // was invalid.
        int index = indexOf(dataList, stockRecord.MarketID, stockRecord.ContractID);
        if (index >= 0) {
            dataList.get(index).copyData(stockRecord);
            return true;
        }
        addRecord(stockRecord, bSavePermission);
        return false;
    }

    /**
     * 写入期权静态信息（标的、行权价、到期日等）。码表里还没有该合约时先建一条只带键的记录，
     * 之后码表数据到达时由 updateData 补全。
     */
    public boolean updateOptionData(PbOptionRecord optionRecord) {
        if (optionRecord == null || optionRecord.MarketID == 0 || optionRecord.ContractID == null
                || optionRecord.ContractID.isEmpty()) {
            return false;
        }
        PbStockRecord stockRecord;
        // The placeholder gets a quote object with the same key, so quote updates and getFromList
        // find a complete record before the code table entry arrives.
        int index = indexOf(dataList, optionRecord.MarketID, optionRecord.ContractID);
        if (index >= 0) {
            stockRecord = dataList.get(index);
        } else {
            stockRecord = new PbStockRecord();
            stockRecord.MarketID = optionRecord.MarketID;
            stockRecord.ContractID = optionRecord.ContractID;
            stockRecord.HQRecord = new PbHQRecord();
            stockRecord.HQRecord.MarketID = optionRecord.MarketID;
            stockRecord.HQRecord.ContractID = optionRecord.ContractID;
            dataList.add(stockRecord);
        }
        // An existing OptionRecord object is reused and overwritten field by field.
        if (stockRecord.OptionRecord == null) {
            stockRecord.OptionRecord = new PbOptionRecord();
        }
        stockRecord.OptionRecord.copyData(optionRecord);
        return true;
    }

    /**
     * 更新期权实时行情。找不到且 bSavePermission 为true 时新建记录，返回false。
     */
    public boolean updateHQData(PbHQRecord hqRecord, PbIndexRecord indexRecord, boolean bSavePermission) {
        return updateHQInList(dataList, hqRecord, indexRecord, bSavePermission);
    }

    /**
     * 更新标的实时行情。只更新已登记的标的，bSavePermission 为true 时才会添加新标的。
     */
    public boolean updateBiaoDiHQData(PbHQRecord hqRecord, PbIndexRecord indexRecord, boolean bSavePermission) {
        return updateHQInList(biaoDiList, hqRecord, indexRecord, bSavePermission);
    }

    /**
     * Only an existing record gets true. A new record and a dropped unknown contract both return
     * false, so false cannot tell the two apart.
     */
    private static boolean updateHQInList(ArrayList<PbStockRecord> list, PbHQRecord hqRecord,
                                          PbIndexRecord indexRecord, boolean bSavePermission) {
        if (hqRecord == null || hqRecord.MarketID == 0 || hqRecord.ContractID == null || hqRecord.ContractID.isEmpty()) {
            return false;
        }

        int index = indexOf(list, hqRecord.MarketID, hqRecord.ContractID);
        if (index >= 0) {
            PbStockRecord stockRecord = list.get(index);
            if (stockRecord.HQRecord == null) {
                stockRecord.HQRecord = new PbHQRecord();
            }
            PbHQRecord dst = stockRecord.HQRecord;
            // The old totals and price are saved before the merge because copyHQData overwrites
            // them in dst.
            double preVolume = dst.volume;
            double preAmount = dst.amount;
            int preLastPrice = dst.nLastPrice;
            // 合并规则与普通行情相同：缺失字段保留原值
            PbHQDataManager.getInstance().getHQData_Other().copyHQData(dst, hqRecord);
            dst.bNewUpdated = true;
            // Set only on a real change and never cleared here; getFromList clears it when the
            // record is read.
            if (preLastPrice != dst.nLastPrice || preVolume != dst.volume) {
                dst.bPriceOrVolumeUpdated = true;
            }
            // Worked example: volume 100 to 130 and amount 500000 to 650000 with Multiplier 10
            // gives currentCJ 30, nCurrentVolume 30 and average price 150000 / 30 / 10 = 500. When
            // preVolume is 0, as on the first quote after a clear, nCurrentVolume keeps its old
            // value instead of taking the whole day's volume.
            dst.currentCJ = dst.volume - preVolume;
            if (dst.volume != preVolume && preVolume != 0) {
                dst.nCurrentVolume = (int) (dst.volume - preVolume);
            }
            double dCurrentCJAmount = dst.amount - preAmount;
            // A zero volume change, a zero amount change or a zero multiplier sets the average to
            // 0 instead of dividing.
            if (dst.currentCJ != 0 && dCurrentCJAmount != 0 && stockRecord.Multiplier != 0) {
                dst.currentCJAveragePrice = dCurrentCJAmount / dst.currentCJ / stockRecord.Multiplier;
            } else {
                dst.currentCJAveragePrice = 0;
            }
            // A null index record leaves any earlier IndexRecord in place.
            if (indexRecord != null) {
                if (stockRecord.IndexRecord == null) {
                    stockRecord.IndexRecord = new PbIndexRecord();
                }
                stockRecord.IndexRecord.copyData(indexRecord);
            }
            return true;
        }

        // Without permission an unknown contract is ignored, so updateBiaoDiHQData only refreshes
        // underlyings already added through addBiaoDi.
        if (!bSavePermission) {
            return false;
        }

        PbStockRecord stockRecord = new PbStockRecord();
        stockRecord.MarketID = hqRecord.MarketID;
        stockRecord.ContractID = hqRecord.ContractID;
        stockRecord.HQRecord = new PbHQRecord();
        stockRecord.HQRecord.copyData(hqRecord);
        stockRecord.HQRecord.bNewUpdated = true;
        if (indexRecord != null) {
            stockRecord.IndexRecord = new PbIndexRecord();
            stockRecord.IndexRecord.copyData(indexRecord);
        }
        list.add(stockRecord);
        return false;
    }

    /**
     * 登记标的。同一市场和代码只保存第一次添加的记录。
     */
    public boolean addBiaoDi(PbStockRecord stockRecord) {
        // A null record or a key already present returns false. A record with market 0 or an empty
        // code is never found by indexOf, so it is appended again on every call.
        if (stockRecord == null || isBiaoDiAdded(stockRecord.MarketID, stockRecord.ContractID)) {
            return false;
        }
        if (stockRecord.HQRecord == null) {
            stockRecord.HQRecord = new PbHQRecord();
            stockRecord.HQRecord.MarketID = stockRecord.MarketID;
            stockRecord.HQRecord.ContractID = stockRecord.ContractID;
        }
        biaoDiList.add(stockRecord);
        return true;
    }

    public boolean isBiaoDiAdded(short marketID, String contractID) {
        return indexOf(biaoDiList, marketID, contractID) >= 0;
    }

    /**
     * A biaoDiMarket of 0 matches any market; biaoDiCode must not be null, while a null
     * option.StockCode simply does not match.
     */
    private static boolean isOptionOf(PbOptionRecord option, short biaoDiMarket, String biaoDiCode) {
        if (option == null) {
            return false;
        }
        if (biaoDiMarket != 0 && option.StockMarket != biaoDiMarket) {
            return false;
        }
        return biaoDiCode.equalsIgnoreCase(option.StockCode);
    }

    /**
     * Linear scan of every option, so getBiaoDiListWithDeal costs underlyings times options.
     */
    private boolean hasOption(short biaoDiMarket, String biaoDiCode) {
        for (int i = 0; i < dataList.size(); i++) {
            if (isOptionOf(dataList.get(i).OptionRecord, biaoDiMarket, biaoDiCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 有期权合约的标的列表，按登记顺序。返回新列表，调用方可以修改。
     */
    public ArrayList<PbCodeInfo> getBiaoDiListWithDeal() {
        // Underlyings with no option carrying a matching OptionRecord are left out, as are ones
        // with an empty code.
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < biaoDiList.size(); i++) {
            PbStockRecord record = biaoDiList.get(i);
            if (record.ContractID == null || record.ContractID.isEmpty()) {
                continue;
            }
            if (!hasOption(record.MarketID, record.ContractID)) {
                continue;
            }
            list.add(new PbCodeInfo(record.MarketID, record.ContractID, record.GroupOffset, record.ContractName,
                    record.GroupFlag));
        }
        return list;
    }

    /**
     * 标的的期权到期年月（YYYYMM）列表，升序、不重复。contractID 为空时统计全部期权。
     */
    public ArrayList<String> getDateArray(String contractID, short marketID) {
        // Integer sorting of YYYYMM values is chronological; for example, 202406, 202403 and
        // 202406 give ["202403", "202406"]. Months of 0 or below are skipped.
        TreeSet<Integer> months = new TreeSet<Integer>();
        boolean bAll = contractID == null || contractID.isEmpty();
        for (int i = 0; i < dataList.size(); i++) {
            PbOptionRecord option = dataList.get(i).OptionRecord;
            if (option == null || option.StrikeDateNoDay <= 0) {
                continue;
            }
            if (bAll || isOptionOf(option, marketID, contractID)) {
                months.add(option.StrikeDateNoDay);
            }
        }
        ArrayList<String> result = new ArrayList<String>(months.size());
        for (Integer month : months) {
            result.add(String.valueOf(month));
        }
        return result;
    }

    /**
     * 按标的、到期年月和认购认沽筛选期权。
     * @param contractID 标的代码，为空时不限标的
     * @param marketID 标的市场，为0时不限市场
     * @param month 到期年月 YYYYMM，为0时不限
     * @param optionCP 0 认购，1 认沽
     */
    public ArrayList<PbCodeInfo> getOptionList(String contractID, short marketID, int month, byte optionCP) {
        // Options without an OptionRecord never match. The call or put value must match exactly,
        // and a non-empty contractID with market 0 matches that code in any market.
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        boolean bAll = contractID == null || contractID.isEmpty();
        for (int i = 0; i < dataList.size(); i++) {
            PbStockRecord record = dataList.get(i);
            PbOptionRecord option = record.OptionRecord;
            if (option == null || option.OptionCP != optionCP) {
                continue;
            }
            if (month != 0 && option.StrikeDateNoDay != month) {
                continue;
            }
            if (!bAll && !isOptionOf(option, marketID, contractID)) {
                continue;
            }
            list.add(new PbCodeInfo(record.MarketID, record.ContractID, record.GroupOffset, record.ContractName,
                    record.GroupFlag));
        }
        return list;
    }

    /**
     * 按筛选条件选出的期权合约代码。
     */
    public ArrayList<PbCodeInfo> getOptionList(PbOptionFilterCondition condition) {
        // Same filtering as getOptionListWithHQ, reduced to code info for each match.
        ArrayList<PbStockRecord> records = getOptionListWithHQ(condition);
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>(records.size());
        for (int i = 0; i < records.size(); i++) {
            PbStockRecord record = records.get(i);
            list.add(new PbCodeInfo(record.MarketID, record.ContractID, record.GroupOffset, record.ContractName,
                    record.GroupFlag));
        }
        return list;
    }

    /**
     * 按筛选条件选出期权，返回带行情的副本。规则：
     * 标的为 "All" 或空时不限标的；周期 0-2 选认购，3-5 选认沽；周期除以3的余数 0/1/2 分别取该标的最近、
     * 次近和更远的到期月份；标的价格按看涨（跌）幅度 ZDF 变动到目标价后，到期收益（扣除权利金）须为正；
     * 杠杆（标的价/期权价）落在所选档位；活跃度为1时只要当日有成交的合约。
     */
    public ArrayList<PbStockRecord> getOptionListWithHQ(PbOptionFilterCondition condition) {
        ArrayList<PbStockRecord> result = new ArrayList<PbStockRecord>();
        if (condition == null) {
            return result;
        }
        String biaoDiCode = condition.getContractID();
        boolean bAllBiaoDi = biaoDiCode == null || biaoDiCode.isEmpty() || "All".equalsIgnoreCase(biaoDiCode);
        int period = condition.getFilterPeriod();
        // For example, period 4 selects puts with term 1, the next-nearest month. A period of 6 or
        // more still selects puts and uses the remainder as the term.
        byte optionCP = (byte) (period < PERIOD_TERM_COUNT ? 0 : 1);
        int term = period % PERIOD_TERM_COUNT;
        // 每个标的的到期月份只统计一次
        HashMap<String, ArrayList<String>> monthsOfBiaoDi = new HashMap<String, ArrayList<String>>();

        for (int i = 0; i < dataList.size(); i++) {
            PbStockRecord record = dataList.get(i);
            PbOptionRecord option = record.OptionRecord;
            if (option == null || option.OptionCP != optionCP || option.StockCode == null || option.StockCode.isEmpty()) {
                continue;
            }
            if (!bAllBiaoDi && !isOptionOf(option, condition.getMarketID(), biaoDiCode)) {
                continue;
            }
            // The key is built with the same case folding as the lookups, so "ag" and "AG" under
            // one market share one month list.
            String key = option.StockMarket + "|" + String.valueOf(option.StockCode).toUpperCase();
            ArrayList<String> months = monthsOfBiaoDi.get(key);
            if (months == null) {
                months = getDateArray(option.StockCode, option.StockMarket);
                monthsOfBiaoDi.put(key, months);
            }
            if (!isInTerm(option, months, term)) {
                continue;
            }
            // Active means the option has a quote whose volume is above zero.
            if (condition.getVitality() == VITALITY_ACTIVE && (record.HQRecord == null || record.HQRecord.volume <= 0)) {
                continue;
            }

            // Options whose underlying was never added with addBiaoDi are dropped, since no
            // underlying price is available.
            PbStockRecord biaoDi = new PbStockRecord();
            if (!searchBiaoDi(biaoDi, option.StockMarket, option.StockCode)) {
                continue;
            }
            // Both prices come from the same field number. A price of zero or below on either side
            // drops the option, which also keeps the lever division below from dividing by zero.
            float biaoDiPrice = PbViewTools.getPriceByFieldNo(5, biaoDi);
            float optionPrice = PbViewTools.getPriceByFieldNo(5, record);
            if (biaoDiPrice <= 0 || optionPrice <= 0) {
                continue;
            }

            // 目标价下的到期收益
            float profit;
            // ZDF is used as a fraction. Call example: underlying 4.00 and ZDF 0.05 give a target
            // of 4.20; with strike 4.00 and premium 0.10 the profit is 0.10, so the option is
            // kept. Put example: a target of 3.80 with strike 4.00 and premium 0.15 gives 0.05,
            // also kept.
            if (optionCP == 0) {
                float target = biaoDiPrice * (1 + condition.getZDF());
                profit = target - option.StrikePrice - optionPrice;
            } else {
                float target = biaoDiPrice * (1 - condition.getZDF());
                profit = option.StrikePrice - target - optionPrice;
            }
            if (profit <= 0) {
                continue;
            }

            // For example, underlying 4.00 and option 0.25 give a lever of 16, which passes only
            // for LEVER_10_TO_20.
            float lever = biaoDiPrice / optionPrice;
            int leverId = condition.getLeverId();
            if (leverId == LEVER_BELOW_10 && lever >= 10) {
                continue;
            }
            if (leverId == LEVER_10_TO_20 && (lever < 10 || lever > 20)) {
                continue;
            }
            if (leverId == LEVER_ABOVE_20 && lever <= 20) {
                continue;
            }

            // Each match is returned as a new record, not the stored one.
            PbStockRecord copy = new PbStockRecord();
            copy.copyData(record);
            result.add(copy);
        }
        return result;
    }

    /**
     * 期权的到期月份在其标的全部到期月份中的位置是否符合周期：0 最近月，1 次近月，2 更远的月份。
     */
    private static boolean isInTerm(PbOptionRecord option, ArrayList<String> months, int term) {
        // Example with months ["202403", "202404", "202406", "202409"]: term 0 matches only 202403
        // and term 1 only 202404, while term 2 matches 202406 and 202409. A month missing from the
        // list never matches.
        int rank = months.indexOf(String.valueOf(option.StrikeDateNoDay));
        if (rank < 0) {
            return false;
        }
        if (term < PERIOD_TERM_COUNT - 1) {
            return rank == term;
        }
        return rank >= term;
    }

    /**
     * 期权列表对应的标的列表，不重复，按期权出现的顺序。找不到期权或标的的代码被跳过。
     */
    public ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> optionList) {
        ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>();
        if (optionList == null) {
            return stockList;
        }
        for (int i = 0; i < optionList.size(); i++) {
            PbCodeInfo codeInfo = optionList.get(i);
            int index = indexOf(dataList, codeInfo.MarketID, codeInfo.ContractID);
            if (index < 0) {
                continue;
            }
            PbOptionRecord option = dataList.get(index).OptionRecord;
            if (option == null) {
                continue;
            }
            int biaoDiIndex = indexOf(biaoDiList, option.StockMarket, option.StockCode);
            if (biaoDiIndex < 0) {
                continue;
            }
            PbStockRecord biaoDi = biaoDiList.get(biaoDiIndex);
            PbCodeInfo stockInfo = new PbCodeInfo(biaoDi.MarketID, biaoDi.ContractID, biaoDi.GroupOffset,
                    biaoDi.ContractName, biaoDi.GroupFlag);
            // contains uses PbCodeInfo.equals, so duplicates are found by market plus
            // case-insensitive code no matter which option led to them.
            if (!stockList.contains(stockInfo)) {
                stockList.add(stockInfo);
            }
        }
        return stockList;
    }

    /**
     * 期权列表排序：按标的、到期日、认购在前认沽在后、行权价从低到高；没有期权信息的合约排在最后。
     */
    public void sort() {
        Collections.sort(dataList, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord r1, PbStockRecord r2) {
                PbOptionRecord o1 = r1.OptionRecord;
                PbOptionRecord o2 = r2.OptionRecord;
                // Records without option info sort after all others, and two such records count as
                // equal.
                if (o1 == null || o2 == null) {
                    return o1 == null ? (o2 == null ? 0 : 1) : -1;
                }
                if (o1.StockMarket != o2.StockMarket) {
                    return o1.StockMarket < o2.StockMarket ? -1 : 1;
                }
                // String.valueOf turns a null StockCode into the text "null", which then sorts
                // like any other code. Full StrikeDate values are compared, not just the month.
                int ret = String.valueOf(o1.StockCode).compareToIgnoreCase(String.valueOf(o2.StockCode));
                if (ret != 0) {
                    return ret;
                }
                if (o1.StrikeDate != o2.StrikeDate) {
                    return o1.StrikeDate < o2.StrikeDate ? -1 : 1;
                }
                if (o1.OptionCP != o2.OptionCP) {
                    return o1.OptionCP < o2.OptionCP ? -1 : 1;
                }
                return Float.compare(o1.StrikePrice, o2.StrikePrice);
            }
        });
    }
}
