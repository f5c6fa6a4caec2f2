/*
 * Keeps an in-memory local watchlist of quote records and a separate list of base-info records,
 * both keyed by market ID plus a contract ID compared ignoring case. Lookups scan the lists
 * linearly: getData and search copy a match into the caller's record, while add, updateData and
 * updateHQData insert or merge. updateHQData merges a live quote through copyHQData, which keeps
 * old values for fields the update marks invalid, then derives the per-update traded volume and
 * average price from the differences. The keyed lookups and inserts return false for a market ID
 * of 0 or a null or empty contract ID; addRecord does not check keys.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

/** 本地自选股类
 */
public class PbHQDataOther {
	/**
	 * Used only by addRecord when bSavePermission is false; the test is size greater than 500, so
	 * the list can reach 501 entries before trimming starts.
	 */
	public static final int MAX_LOCAL_STOCKHQ_COUNT			= 500;

	public PbHQDataOther() {
		
	}
	
	/**
	 * Watchlist entries in insertion order; addRecord trims from the front, so the oldest entries
	 * are dropped first.
	 */
	private ArrayList<PbStockRecord> dataList = new ArrayList<PbStockRecord>(100);
	/**
	 * Base-info records stored as the objects passed to addStockBaseInfo, with no size cap and no
	 * removal method in this class.
	 */
	private ArrayList<PbStockBaseInfoRecord> stockBaseInfoList = new ArrayList<PbStockBaseInfoRecord>(10);
	
	/**
	 * 获取基本数据
	 * @param stockInfoRecord 基本数据
	 * @param marketID 市场ID
	 * @param contractID 合约ID
	 */
	public boolean getStockBaseInfo(PbStockBaseInfoRecord stockInfoRecord,
									short marketID, String contractID)
	{
		if(marketID == 0 || contractID == null || contractID.length() == 0)
			return false;
		
		// Returns on the first entry with an equal market and case-insensitive contract ID; a null
		// stockInfoRecord makes this a pure existence check, otherwise the match is copied into it
		// via copyData.
		for (int i = 0; i < stockBaseInfoList.size(); i++) {
			PbStockBaseInfoRecord stockInfoRecordCmp = stockBaseInfoList.get(i);
			if(stockInfoRecordCmp.MarketID == marketID && contractID.equalsIgnoreCase(stockInfoRecordCmp.ContractID))
			{
				if(stockInfoRecord != null)
				{
					stockInfoRecord.copyData(stockInfoRecordCmp) ;
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 添加基本数据
	 * @param stockInfoRecord 基本数据
	 */
	public boolean addStockBaseInfo(PbStockBaseInfoRecord stockInfoRecord)
	{
		// Invalid keys and duplicates return false, so each market/contract pair appears at most
		// once in the base-info list.
		if(stockInfoRecord == null || stockInfoRecord.MarketID == 0 || stockInfoRecord.ContractID == null || stockInfoRecord.ContractID.isEmpty())
			return false;
		
		for (int i = 0; i < stockBaseInfoList.size(); i++) {
			PbStockBaseInfoRecord stockInfoRecordCmp = stockBaseInfoList.get(i);
			if(stockInfoRecordCmp.MarketID == stockInfoRecord.MarketID && stockInfoRecord.ContractID.equalsIgnoreCase(stockInfoRecordCmp.ContractID))
			{
				return false;
			}
		}
		
		// The caller's own object is stored, not a copy, so later changes the caller makes to it
		// show up in later lookups.
		stockBaseInfoList.add(stockInfoRecord) ;
		
		return true;
	}
	
	/**
	 * 是否添加过基本数据
	 * @param marketID 市场ID
	 * @param contractID 合约ID
	 */
	public boolean isStockBaseInfoAdded(short marketID, String contractID)
	{
		// Same match rule as getStockBaseInfo, without copying anything out.
		if(marketID == 0 || contractID == null || contractID.isEmpty())
			return false;
		
		for (int i = 0; i < stockBaseInfoList.size(); i++) {
			PbStockBaseInfoRecord stockInfoRecordCmp = stockBaseInfoList.get(i);
			if(stockInfoRecordCmp.MarketID == marketID && contractID.equalsIgnoreCase(stockInfoRecordCmp.ContractID))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the live list, so callers that modify it bypass the duplicate and size checks of add
	 * and addRecord.
	 */
	public ArrayList<PbStockRecord> getDataList() {
		return dataList;
	}
	/**
	 * 获取自选数量
	 * @return long
	 */
	public long getNum() {
		return (long)dataList.size();
	}
	/**
	 * 获取对应下标的数据
	 * @return PbStockRecord
	 */
	public PbStockRecord getItem(int idx) {
		// Only an index past the end yields null; on a hit the stored entry itself is returned.
		if(idx >= dataList.size())
			return null;
		PbStockRecord stockRecord = dataList.get(idx);
		return (stockRecord);
	}
	/**
	 * 清空自选列表
	 */
	public void clear() {
		dataList.clear();
	}
	/**
	 * 清空自选列表中指定市场的数据
	 */
	public void clearwithMarket(int marketID) {
		// Walks backwards so removing index i does not shift entries not yet visited; the match
		// uses HQRecord.MarketID, not the record's own MarketID.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if(dataList.get(i).HQRecord.MarketID == marketID)
			{
				dataList.remove(i);
			}
		}
	}
	/**
	 * 获取对应股票信息
	 * @param stockRecord 股票数据
	 * @param marketID 市场ID
	 * @param contractID 合约ID
	 * @param bClearNewUpdated 是否置标记为新数据为false
	 */
	public boolean getData(PbStockRecord stockRecord, short marketID,
						   String contractID, boolean bClearNewUpdated)
	{
		if(marketID == 0 || contractID == null || contractID.length() == 0)
			return false;

		for (int i = 0; i < dataList.size(); i++) {
			PbStockRecord stockRecordCmp = dataList.get(i);
			if(stockRecordCmp.MarketID == marketID && contractID.equalsIgnoreCase(stockRecordCmp.ContractID))
			{
				// The caller's record is copied before the stored flags are cleared, so it still
				// carries them as they were. Afterwards the stored bNewUpdated (if requested) and
				// bPriceOrVolumeUpdated are reset, marking the update as consumed.
				stockRecord.copyData(stockRecordCmp) ;
				if(bClearNewUpdated)
				{
					if(stockRecordCmp.HQRecord == null)
					{
						stockRecordCmp.HQRecord = new PbHQRecord();
					}
					stockRecordCmp.HQRecord.bNewUpdated = false;
				}
				stockRecordCmp.HQRecord.bPriceOrVolumeUpdated = false;
				return true;
			}
		}

		// On a miss the caller's record is stamped with the requested keys, on both itself and its
		// HQRecord, while false still reports that nothing was found.
		if(stockRecord.HQRecord == null)
		{
			stockRecord.HQRecord = new PbHQRecord();
		}
		stockRecord.HQRecord.MarketID = marketID;
		stockRecord.MarketID = marketID;
		stockRecord.HQRecord.ContractID = contractID ;
		stockRecord.ContractID = contractID;
		return false;
	}

	/**
	 * 查询一只股票
	 * @param stockRecord 股票数据
	 * @param marketID 市场ID
	 * @param contractID 合约ID
	 */
	public boolean search(PbStockRecord stockRecord, short marketID, String contractID) {
		if(marketID == 0 || contractID == null || contractID.length() == 0)
			return false;
		
		// Like getData but read-only: no flags are touched, and a null stockRecord makes it an
		// existence check.
		for (int i = 0; i < dataList.size(); i++) {
			PbStockRecord stockRecordCmp = dataList.get(i);
			if(stockRecordCmp.MarketID == marketID && contractID.equalsIgnoreCase(stockRecordCmp.ContractID))
			{
				if(stockRecord != null)
				{
					stockRecord.copyData(stockRecordCmp) ;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 增加股票
	 * @param marketID 市场ID
	 * @param contractID 合约ID
	 * @param bSavePermission 是否不会超出最大数量
	 */
	public boolean add(short marketID, String contractID, boolean bSavePermission)
	{
		if(marketID == 0 || contractID == null || contractID.length() == 0)
			return false;
		
		// A duplicate returns false without changing anything. A new record gets the keys on both
		// itself and its HQRecord and then goes through addRecord, so with bSavePermission false
		// the 50 oldest entries may be dropped first.
		for (int i = 0; i < dataList.size(); i++) {
			PbStockRecord stockRecord = dataList.get(i);
			if(stockRecord.MarketID == marketID && contractID.equalsIgnoreCase(stockRecord.ContractID))
			{
				return false;
			}
		}
		
		PbStockRecord stockRecord = new PbStockRecord();
		stockRecord.ContractID = contractID;
		stockRecord.MarketID = marketID;
		if(stockRecord.HQRecord == null)
		{
			stockRecord.HQRecord = new PbHQRecord();
		}
		stockRecord.HQRecord.ContractID = contractID;
		stockRecord.HQRecord.MarketID = marketID;
		
		addRecord(stockRecord, bSavePermission);
		
		return true;
	}

	/**
	 * 设置实时行情数据
	 * @param dstRecord 目标行情数据
	 * @param srcRecord 实时行情数据
	 */
	public void copyHQData(PbHQRecord dstRecord, PbHQRecord srcRecord)
	{
		// Merges srcRecord into dstRecord field by field. The keys and TradingStatus are always
		// copied. Dates, times, tick count, direction, liquidity and last open interest are copied
		// only when nonzero. Prices, volume, amount, open interest, current volume and dWPL are
		// copied only when not HQ_INVALID_PRICE. A partial update therefore leaves earlier values
		// in place.
		dstRecord.MarketID		 	= srcRecord.MarketID;
		dstRecord.ContractID        = srcRecord.ContractID ;

		if(srcRecord.nTradeDate != 0)
		{
			dstRecord.nTradeDate = srcRecord.nTradeDate;
		}

		if(srcRecord.nUpdateDate != 0)
		{
			dstRecord.nUpdateDate = srcRecord.nUpdateDate;
		}

		if(srcRecord.nUpdateTime != 0)
		{
			dstRecord.nUpdateTime = srcRecord.nUpdateTime;
		}
		
		if(srcRecord.nLastClose != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nLastClose = srcRecord.nLastClose;
		}
		
		if(srcRecord.nLastClear != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nLastClear = srcRecord.nLastClear;
		}
		
		if(srcRecord.dLastOpenInterest != 0)
		{
			dstRecord.dLastOpenInterest = srcRecord.dLastOpenInterest;
		}
		
		if(srcRecord.nOpenPrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nOpenPrice = srcRecord.nOpenPrice;
		}
		
		if(srcRecord.nHighPrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nHighPrice = srcRecord.nHighPrice;
		}
		
		if(srcRecord.nLowPrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nLowPrice = srcRecord.nLowPrice;
		}
		
		if(srcRecord.nLastPrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nLastPrice = srcRecord.nLastPrice;
		}
		
		if(srcRecord.nUpperLimit != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nUpperLimit = srcRecord.nUpperLimit;
		}
		
		if(srcRecord.nLowerLimit != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nLowerLimit = srcRecord.nLowerLimit;
		}
		
		if(srcRecord.nAveragePrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nAveragePrice = srcRecord.nAveragePrice;
		}
		
		if(srcRecord.nClearPrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nClearPrice = srcRecord.nClearPrice;
		}
		
		if(srcRecord.nClosePrice != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nClosePrice = srcRecord.nClosePrice;
		}
		
		if(srcRecord.volume != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.volume = srcRecord.volume;
		}
		
		if(srcRecord.amount != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.amount = srcRecord.amount;
		}
		
		if(srcRecord.dOpenInterest != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.dOpenInterest = srcRecord.dOpenInterest;
		}
		
		if(srcRecord.nTradeTicks != 0)
		{
			dstRecord.nTradeTicks = srcRecord.nTradeTicks;
		}

		if(srcRecord.nTradeDirect != 0)
		{
			dstRecord.nTradeDirect = srcRecord.nTradeDirect;
		}

		// Direction is judged against dst's previous order book, which is why this runs before the
		// book copy below. A last price at or above the old ask1 gives 1, and at or below the old
		// bid1 gives 2. If the ask side is empty, a positive price gives 2; if only the bid side
		// is empty, it gives 1. Example: with old ask1 1050 and bid1 1040, a last price of 1050
		// gives 1, while 1045 matches no branch and keeps the value set above.
		if(dstRecord.sellPrice[0] > 0.0001 && srcRecord.nLastPrice >= dstRecord.sellPrice[0])
		{
			dstRecord.nTradeDirect = 1;
		}
		else if(dstRecord.buyPrice[0] > 0.0001 && srcRecord.nLastPrice <= dstRecord.buyPrice[0])
		{
			dstRecord.nTradeDirect = 2;
		}
		else if(dstRecord.sellPrice[0] == 0 && srcRecord.nLastPrice > 0)
		{
			dstRecord.nTradeDirect = 2;
		}
		else if(dstRecord.buyPrice[0] == 0 && srcRecord.nLastPrice > 0)
        {
            dstRecord.nTradeDirect = 1;
        }
		
		//如果买一价或者卖一价中的任意一个有变化，则从新数据中复制买卖价格 数量过来
		if(srcRecord.buyPrice[0] != PbHQDataManager.HQ_INVALID_PRICE ||
				srcRecord.sellPrice[0] != PbHQDataManager.HQ_INVALID_PRICE			)
		{
			// All five levels of prices and volumes are replaced together; System.arraycopy needs
			// every array on both sides to hold at least five entries.
			System.arraycopy(srcRecord.buyPrice, 0, dstRecord.buyPrice, 0, 5);
			System.arraycopy(srcRecord.buyVolume, 0, dstRecord.buyVolume, 0, 5);
			System.arraycopy(srcRecord.sellPrice, 0, dstRecord.sellPrice, 0, 5);
			System.arraycopy(srcRecord.sellVolume, 0, dstRecord.sellVolume, 0, 5);
		}

		if(srcRecord.nCurrentVolume != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.nCurrentVolume = srcRecord.nCurrentVolume;
		}
		
		if(srcRecord.dLiquidity != 0)
		{
			dstRecord.dLiquidity = srcRecord.dLiquidity;
		}
		
		if(srcRecord.dWPL != PbHQDataManager.HQ_INVALID_PRICE)
		{
			dstRecord.dWPL = srcRecord.dWPL;
		}
		
		dstRecord.TradingStatus	= srcRecord.TradingStatus;
	}

	/**
	 * 更新实时和指数数据
	 * @param hqRecord 实时行情数据
	 * @param indexRecord 指数行情数据
	 * @param bSavePermission 未找到时是否添加到列表
	 */
	public boolean updateHQData(PbHQRecord hqRecord, PbIndexRecord indexRecord,
			boolean bSavePermission)
	{
		if(hqRecord == null || hqRecord.MarketID == 0 || hqRecord.ContractID == null || hqRecord.ContractID.isEmpty())
			return false;

		for (int i = 0; i < dataList.size(); i++) {
			PbStockRecord stockRecord = dataList.get(i);
			if(stockRecord.MarketID == hqRecord.MarketID && hqRecord.ContractID.equalsIgnoreCase(stockRecord.ContractID))
			{
				if(stockRecord.HQRecord == null)
				{
					stockRecord.HQRecord = new PbHQRecord();
				}

				// The previous volume, amount and last price are captured before the merge so the
				// deltas below can be computed.
				double preVolume = stockRecord.HQRecord.volume;
				double preAmount = stockRecord.HQRecord.amount;
				int preLastPrice = stockRecord.HQRecord.nLastPrice;
				copyHQData(stockRecord.HQRecord, hqRecord);
				stockRecord.HQRecord.bNewUpdated = true;
				// bNewUpdated is set on every merge, and bPriceOrVolumeUpdated only when the last
				// price or total volume changed; getData clears them.
				if(preLastPrice != stockRecord.HQRecord.nLastPrice || preVolume != stockRecord.HQRecord.volume)
				{
					stockRecord.HQRecord.bPriceOrVolumeUpdated = true;
				}
				// currentCJ is the volume added since the previous update. nCurrentVolume is
				// overwritten with that delta only when volume moved and a previous volume
				// existed, so the first update keeps whatever copyHQData set.
				stockRecord.HQRecord.currentCJ = stockRecord.HQRecord.volume - preVolume;
				if(stockRecord.HQRecord.volume != preVolume && preVolume != 0)
				{
					stockRecord.HQRecord.nCurrentVolume = (int)(stockRecord.HQRecord.volume - preVolume);
				}
				double dCurrentCJAmount = stockRecord.HQRecord.amount - preAmount;
				// Average price of the new trades is amount delta / volume delta / Multiplier. For
				// example, volume 1000 to 1010, amount 50000 to 50500 and Multiplier 10 give 500 /
				// 10 / 10 = 5. A zero in any of the three factors yields 0 instead.
				if(stockRecord.HQRecord.currentCJ != 0 && dCurrentCJAmount != 0 && stockRecord.Multiplier != 0)
				{
					stockRecord.HQRecord.currentCJAveragePrice = dCurrentCJAmount / stockRecord.HQRecord.currentCJ / stockRecord.Multiplier;
				}
				else
				{
					stockRecord.HQRecord.currentCJAveragePrice = 0;
				}
				
				if(indexRecord != null)
				{
					if(stockRecord.IndexRecord == null)
					{
						stockRecord.IndexRecord = new PbIndexRecord();
					}
					
					stockRecord.IndexRecord.copyData(indexRecord) ;
				}
				
				return true;
			}
		}
		
		// On a miss the record is added only with bSavePermission. The new entry gets a full copy
		// of hqRecord rather than a merge, bypasses addRecord's cap, and false is returned even
		// though it was added.
		if (!bSavePermission) 
		{
			return false;
		}

		PbStockRecord stockRecord = new PbStockRecord();
		if(stockRecord.HQRecord == null)
		{
			stockRecord.HQRecord = new PbHQRecord();
		}
		stockRecord.HQRecord.copyData(hqRecord) ;
		stockRecord.MarketID = hqRecord.MarketID;
		stockRecord.ContractID = hqRecord.ContractID;

		if(indexRecord != null)
		{
			if(stockRecord.IndexRecord == null)
			{
				stockRecord.IndexRecord = new PbIndexRecord();
			}
			stockRecord.IndexRecord.copyData(indexRecord);
		}

		dataList.add(stockRecord) ;
		return false;
	}

	/**
	 * 更新或添加到本地自选列表中
	 * @param stockRecord 数据
	 * @param bSavePermission 是否不会超出最大数量
	 */
	public boolean updateData(PbStockRecord stockRecord, boolean bSavePermission)
	{
		if(stockRecord.MarketID == 0 || stockRecord.ContractID == null || stockRecord.ContractID.isEmpty())
			return false;

		// A match is overwritten via copyData and returns true. Otherwise the caller's own object
		// is stored through addRecord and false is returned, so later changes to that object
		// affect the list.
		for (int i = 0; i < dataList.size(); i++) {
			PbStockRecord stockRecordCmp = dataList.get(i);
			if(stockRecordCmp.MarketID == stockRecord.MarketID && stockRecord.ContractID.equalsIgnoreCase(stockRecordCmp.ContractID))
			{
				stockRecordCmp.copyData(stockRecord);
				return true;
			}
		}
		
		addRecord(stockRecord, bSavePermission);
		return false;
	}

	/**
	 * 增加到本地自选列表中
	 * @param stockRecord 数据
	 * @param bSavePermission 是否不会超出最大数量
	 */
	public void addRecord(PbStockRecord stockRecord, boolean bSavePermission)
	{
		// With bSavePermission false and more than 500 entries, the 50 oldest are removed before
		// appending; for example, 501 entries become 451 and then 452. With true the list grows
		// without limit, and no duplicate check is made either way.
		if(!bSavePermission)
		{
			if(dataList.size() > MAX_LOCAL_STOCKHQ_COUNT)
			{
				for (int i = 0; i < 50; i++) {
					dataList.remove(0) ;
				}
			}
			dataList.add(stockRecord) ;
		}
		else
		{
			dataList.add(stockRecord) ;
		}
	}

	/**
	 * @Description: 获取选择期权的list
	 * @param:marketID - 市场id
	 * @param:optionCode - 期权code
	 * @param:optionPrice - 期权行权价格
	 */
	public ArrayList<PbCodeInfo> getOptionList(String marketID, String optionCode, String optionPrice) {
		// Without marketID every entry is returned. With one, an entry must be in that market and
		// pass the optional code and price filters; an empty watchlist gives an empty result.
		ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>();
		String code = optionCode;
		boolean bNeedCompareOption = false, bFuzzyMatch = false, bNeedComparePrice = false;

		for (int i = 0; i < this.dataList.size(); i++) {
			PbStockRecord stockRecord = this.dataList.get(i);
			boolean isAdd;
			if (marketID != null && !marketID.isEmpty()) {
				// The flags and the trimmed code are set inside the loop but never reset, so they
				// hold from the first entry on. A trailing * turns the code into a case-sensitive
				// substring match; otherwise the code must equal ContractID ignoring case.
				// Example: "10*" keeps any contract in the market whose ID contains "10".
				int nMarketId = PbSTD.StringToInt(marketID);
				
				if(code != null && !code.isEmpty())
				{
					//以*结尾时按包含关系匹配合约代码
					if(code.endsWith("*"))
					{
						code = code.substring(0, code.length() - 1);
						bNeedCompareOption = true;
						bFuzzyMatch = true;
					}
					else
					{
						bNeedCompareOption = true;
					}
				}
				
				if(optionPrice != null && !optionPrice.isEmpty())
				{
					bNeedComparePrice = true;
				}
				
				if (stockRecord.MarketID == nMarketId) {
					//检查期权代码是否符合要求
					if(bNeedCompareOption)
					{
						if(bFuzzyMatch)
						{
							if(!stockRecord.ContractID.contains(code))
							{
								continue;
							}
						}
						else if(!code.equalsIgnoreCase(stockRecord.ContractID))
						{
							continue;
						}
					}
					
					//检查期权价格是否符合要求
					if(bNeedComparePrice)
					{
						// The price filter is an exact string comparison with GroupCode, so "3.0"
						// and "3" do not match.
						if(!optionPrice.equals(stockRecord.GroupCode))
						{
							continue;
						}
					}
					isAdd = true;
				} else {
					isAdd = false;
				}
			} else {
				//未指定市场时全部加入
				isAdd = true;
			}

			if (isAdd) {
				// Built from HQRecord's market and contract IDs, whereas getStockList uses the
				// record's own fields.
				PbCodeInfo codeinfo = new PbCodeInfo(stockRecord.HQRecord.MarketID, stockRecord.HQRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName);
				stockList.add(codeinfo);
			}
		}
		return stockList;
	}
	
	
	/**
	 * 获取合约集合
	 */
	public ArrayList<PbCodeInfo> getStockList() {
        // Builds one code entry per record and skips any already present according to PbCodeInfo's
        // equals, keeping first-seen order.
        ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < this.dataList.size(); i++) {
            PbStockRecord stockRecord = this.dataList.get(i);
            PbCodeInfo codeinfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName);
            if (codeinfo == null) {
                continue;
            }
            if (stockList.contains(codeinfo)) {
                continue;
            }
            stockList.add(codeinfo);
        }
        return stockList;
    }
}
