/*
 * Holds one account's trade-query results as JSON objects whose keys are numeric field strings,
 * each keeping its rows under a "data" array. Setters store copies of what they are given and
 * getters return copies, but the two copy styles differ: deepCopy gives each row a new map, while
 * clone copies only the outer map and shares the rows. Several methods skip the cache and fetch a
 * fresh JSON reply from PbTradeRequestService using cid, growing the byte buffer until the module
 * signals success. Static helpers convert between trade markets or codes and quote markets or
 * codes through PbGlobalData settings and PbHQDataManager name tables, and they format field
 * values for display. Most instance methods lock on this object, while the option list and the
 * tradable list built from it lock on the PbTradeData class.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeData
{
	/**
	 * Every method that queries the trade module casts its mModuleObj to PbTradeRequestService, so
	 * it must hold that type before any of those methods run.
	 */
	PbModuleObject moduleObject;
	/**
	 * Connection id passed as the first argument to every trade-module call here. The constructor
	 * does not set it, so it must be assigned before any live fetch.
	 */
	public int	cid;

	/**
	 * Stores only the module holder. Every cached result starts as an empty JSON object with no
	 * data key, so getters return empty results until a setter runs.
	 */
	public PbTradeData(PbModuleObject moduleObject)
	{
		super();
		this.moduleObject = moduleObject;
	}

	// 我的账号
	private JSONObject shareholderAccounts = new JSONObject(); // 股东账户信息

	// 我的资金
	private JSONObject		money					= new JSONObject();				// 资产信息

	// 持仓查询-持仓信息
	private JSONObject		holdStock				= new JSONObject();				// 持仓信息

	// 持仓查询-持仓信息(包含登记日信息和记录日信息)
	private JSONObject		holdStockForDivd		= new JSONObject();				// 持仓信息(包含登记日信息和记录日信息)

	// 委托查询-当日委托
	private JSONObject		todayEntrust			= new JSONObject();

	// 委托查询-委托查询
	private JSONObject		entrust					= new JSONObject();

	// 成交查询-当日成交
	private JSONObject		todayTrades				= new JSONObject();				// 今日成交信息

	// 服务器信息
	public JSONObject		m_AccountInfo			= new JSONObject();				// 账户信息

	// 期权-品种列表
	private JSONObject		optionDealedList		= new JSONObject();				// 品种信息

	// 步骤数据
	public JSONObject		m_stepKMSL				= new JSONObject();

	/**
	 * Replaced by SetYZZZ with a shallow clone and handed out by GetYZZZ as another shallow clone,
	 * so the data rows stay shared between caller and cache.
	 */
	public JSONObject		m_stepYZZZ				= new JSONObject();

	// 期权-行权
	private JSONObject		exerciseEntrust			= new JSONObject();				// 行权委托

	private JSONObject		availableExerciseQty	= new JSONObject();				// 可行权数量

	private JSONObject		nonTradeEntrust			= new JSONObject();				// 非交易委托

	private JSONObject		exercisePosition		= new JSONObject();				// 期权行权持仓

	// 期权-历史行权持仓
	private JSONObject		exerciseHistoryPosition	= new JSONObject();

	// 委托查询-历史委托
	private JSONObject		historyEntrust			= new JSONObject();

	// 成交查询-历史成交
	private JSONObject		historyTrades			= new JSONObject();

	public JSONObject		m_stepCJHB				= new JSONObject();

	private JSONObject		bdPosition				= new JSONObject();				// 被动持仓

	private JSONObject		bdAvailableSellQty		= new JSONObject();				// 被动可卖数量

	private JSONObject		bdAvailableBuyQty		= new JSONObject();				// 被动可买数量

	private JSONObject		historyFundFlow			= new JSONObject();				// 历史资金流水

	// 资金流水
	public ArrayList<PbTradeZJRecord>	m_ZJDataList	= new ArrayList<PbTradeZJRecord>();

	/**
	 * Public and unlocked. getSearchStockList returns this same list, clearStepData empties it and
	 * clearJustStepData leaves it alone.
	 */
	public ArrayList<PbStockSearchDataItem> mSearchStockList      = new ArrayList<>();

	// 当前查询的期权
	private PbCodeInfo		currentOption			= null;

	/**
	 * Counter written only by setZTMS and read only by GetZTMS, both under the instance lock.
	 */
	private int				ztms;

	public String			zjzh					= new String();

	public String			session					= new String();

	public String			last_trade_date			= new String();					// 最后交易日

	public String			trade_date				= new String();					// 交易日

	/**
	 * Null until SetOptionList first sees a data array. After that it is cleared and refilled in
	 * place under the class lock, and the copy-on-write list lets readers iterate while that
	 * happens.
	 */
	public CopyOnWriteArrayList<PbTradeDataItem> m_CanTradeOptionList;

	public String			mJYGT;											// 交易柜台

	// 交易模块版本号
	public String mTradeVersion = "1.0";

	// 行情类型
	public int mHQType = 0;

	public boolean mReconnected;

	// 交易账号
	public String mTradeAccount = "";
	// 交易密码
	public String mTradePassword = "";
	// 交易登录标志
	public boolean mTradeLoginFlag = false;
	//锁屏时间（交易服务器超时时间）
	public int mTradeLockTimeout = 5;
	public int m_wtIntervalTime = 20;

	/**
	 * Puts the login-related fields back to their defaults, then empties every cached query result
	 * and the search list. Unlike clearJustStepData it also drops the stored account, password and
	 * login flag. m_ZJDataList, m_CanTradeOptionList, currentOption, ztms, zjzh and session keep
	 * their values.
	 */
	public synchronized void clearStepData()
	{
		mTradeVersion = "1.0";
		mTradeAccount = "";
		mTradePassword = "";
		mTradeLoginFlag = false;
		mTradeLockTimeout = 5;

		// clear() empties whichever object each field currently references. Setters swap in new
		// copies, so the clones that getters handed out earlier keep their contents.
		shareholderAccounts.clear();

		// 持仓查询-持仓信息(包含登记日信息和记录日信息)
		holdStockForDivd.clear();

		// 我的资金
		money.clear();

		// 持仓查询-持仓信息
		holdStock.clear();

		// 委托查询-当日委托
		todayEntrust.clear();

		// 委托查询-委托查询
		entrust.clear();

		// 成交查询-当日成交
		todayTrades.clear();

		m_AccountInfo.clear();
		// GetStepOptionDealedList hands out this object by reference, so a caller holding it sees
		// it emptied here. m_CanTradeOptionList, which was built from it, is not cleared.
		optionDealedList.clear();
		// 步骤数据
		m_stepKMSL.clear();

		m_stepYZZZ.clear();

		// 期权-行权
		exerciseEntrust.clear();
		availableExerciseQty.clear();

		nonTradeEntrust.clear();
		exercisePosition.clear();

		// 期权-历史行权持仓
		exerciseHistoryPosition.clear();

		// 委托查询-历史委托
		historyEntrust.clear();

		// 成交查询-历史成交
		historyTrades.clear();

		m_stepCJHB.clear();

		bdPosition.clear();

		bdAvailableSellQty.clear();

		bdAvailableBuyQty.clear();

		// 历史资金流水
		historyFundFlow.clear();

		mSearchStockList.clear();
	}

	// 清除交易步骤数据
	public synchronized void clearJustStepData()
	{
		// 我的账号
		shareholderAccounts.clear();

		// 持仓查询-持仓信息(包含登记日信息和记录日信息)
		holdStockForDivd.clear();

		// 我的资金
		money.clear();

		// 持仓查询-持仓信息
		holdStock.clear();

		// 委托查询-当日委托
		todayEntrust.clear();

		// 委托查询-委托查询
		entrust.clear();

		// 成交查询-当日成交
		todayTrades.clear();

		// Clears the same cached results as clearStepData but leaves the version, account,
		// password, login flag, timeout and mSearchStockList untouched.
		m_AccountInfo.clear();
		optionDealedList.clear();
		// 步骤数据
		m_stepKMSL.clear();
		m_stepYZZZ.clear();

		// 期权-行权
		exerciseEntrust.clear();
		availableExerciseQty.clear();

		nonTradeEntrust.clear();
		exercisePosition.clear();

		// 期权-历史行权持仓
		exerciseHistoryPosition.clear();

		// 委托查询-历史委托
		historyEntrust.clear();

		// 成交查询-历史成交
		historyTrades.clear();

		m_stepCJHB.clear();

		bdPosition.clear();

		bdAvailableSellQty.clear();

		bdAvailableBuyQty.clear();

		// 历史资金流水
		historyFundFlow.clear();
	}

	// 设置当前期权
	public void setCurrentOption(PbCodeInfo currentOption)
	{
		// Not synchronized, unlike the cache accessors. The reference is stored exactly as given
		// and may be null.
		this.currentOption = currentOption;
	}

	// 获取当前期权
	public PbCodeInfo getCurrentOption()
	{
		return currentOption;
	}

	// 获取期权品种列表
	public synchronized JSONObject GetStepOptionDealedList()
	{
		// Returns the stored object itself, not a copy. Anything the caller changes lands directly
		// in the rows that GetTradeCodeFromHQCode scans.
		return optionDealedList;
	}

	public synchronized JSONObject GetCJHB()
	{
		JSONObject jsoninfo = new JSONObject();
		// clone is the shallow HashMap copy. The returned map is new, but its data array and its
		// row objects are the same instances the cache holds.
		return (JSONObject) m_stepCJHB.clone();
	}

	public synchronized JSONObject GetYZZZ()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) m_stepYZZZ.clone();
	}

	// 查询选择股票名称后返回买入最大数量
	public synchronized JSONObject GetKMSL()
	{
		// Reads the answer straight from the trade module on every call. m_stepKMSL, filled by
		// SetKMSL, is not consulted here.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;

		byte[] bufValue = new byte[nBufferSize];

		int nReturnLength=0;

		// Size handshake. A return of 0 means the reply fit and is now in bufValue. A negative
		// return is a failure and yields null. A positive return is taken as the needed length,
		// and the buffer is reallocated at twice that size before asking again. For example, a
		// reply needing 600000 bytes returns 600000 on the first call, the second call gets a
		// 1200000-byte buffer, and it then returns 0.
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuStockBuyRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return null;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			// The whole array, unused tail included, goes to the parser. A reply that is not a
			// JSON object makes the cast throw; the exception is caught and null is returned.
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonValue;
	}

	// 查询股票名称获取股东账户
	public synchronized JSONObject GetGDZH()
	{
		// Fetches accounts live from the module on every call. shareholderAccounts, filled by
		// SetGDZH, is not consulted. The market-based account and seat lookups further down all go
		// through this fetch.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;

		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength = 0;
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuStockAccRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return null;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonValue;
	}

	// 获取我的资金
	public synchronized JSONObject GetMoney()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) money.clone();
	}

	// 获取我的持仓
	public synchronized JSONObject GetHoldStock()
	{
		// deepCopy gives fresh row maps, so callers may edit rows without touching holdStock. Only
		// the data array survives the copy.
		return deepCopy(holdStock);
	}

	// 获取我的持仓(包含登记日和记录日信息)
	public synchronized JSONObject GetHoldStockForDivd()
	{
		return deepCopy(holdStockForDivd);
	}

	// 设置我的持仓(包含登记日和记录日信息)
	public synchronized void setHoldStockForDivd(JSONObject json) {
		// Stores a row-level copy of the argument. A null argument throws, because deepCopy reads
		// from it directly.
		holdStockForDivd = deepCopy(json);
	}

	// 获取我的历史委托
	public synchronized JSONObject GetLSWT()
	{
		return deepCopy(historyEntrust);
	}

	// 获取我的历史成交
	public synchronized JSONObject GetLSCJ()
	{
		return deepCopy(historyTrades);
	}

	// 获取我的今日委托
	public synchronized JSONObject GetDRWT()
	{
		return deepCopy(todayEntrust);
	}

	// 获取我的委托查询
	public synchronized JSONObject GetWT()
	{
		return deepCopy(entrust);
	}

	/**
	 * 获取当日委托中可撤单的列表
	 */
	public synchronized JSONArray GetDRWT_CD() {
		// Works on GetDRWT's deep copy through a reentrant call under the same lock, so the
		// returned rows are separate from todayEntrust. deepCopy never returns null, so the result
		// is always an array; it is empty when nothing is stored or no row passes.
		JSONObject localDRWT = GetDRWT();

		JSONArray array = null;
		if (localDRWT != null) {

			array = (JSONArray) localDRWT.get("data");
			JSONArray cancelArray = new JSONArray();
			if (array != null) {
				for (int i = 0, count = array.size(); i < count; i++) {
					JSONObject object = (JSONObject) array.get(i);
					// Keeps rows whose field 156 passes PbDataTools.isCDStatusEnabled. The
					// frozen-quantity counters below use the same test.
					String status = object.getAsString("156");

					if (PbDataTools.isCDStatusEnabled(status)) {
						cancelArray.add(object);
					}
				}
			}
			array = cancelArray;
		}

		return array;
	}

	public synchronized JSONArray GetDRWT_CJ()
	{
		// Takes the entrust list live from the module rather than from todayEntrust. Returns null
		// when the module fails, the reply does not parse, or the reply has no data array.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];

		int nReturnLength=0;
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuEntrustRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return null;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONArray jsondata = null;

		if (jsonValue != null)
		{
			jsondata = (JSONArray) jsonValue.get("data");

			if(jsondata != null) {
				// Filters in place with the iterator's remove so positions do not shift under the
				// loop. Only rows whose field 156 passes PbDataTools.isTradeSucceed remain.
				ListIterator<Object> iterator = jsondata.listIterator();
				while(iterator.hasNext()) {
					JSONObject object = (JSONObject)iterator.next();
					String status = object.getAsString("156");

					boolean isTradeSucceed = PbDataTools.isTradeSucceed(status);
					if(!isTradeSucceed) {
						iterator.remove();
					}
				}
			}
		}

		return jsondata;
	}

	// 获取我的今日成交
	public synchronized JSONObject GetDRCJ()
	{
		return deepCopy(todayTrades);
	}

	// 获取期权行权委托
	public synchronized JSONObject GetXQWT()
	{
		return deepCopy(exerciseEntrust);
	}

	// 获取期权可行权数量
	public synchronized JSONObject GetKXQSL()
	{
		return deepCopy(availableExerciseQty);
	}

	//获取非交易委托
	public synchronized JSONArray GetFJYWT(boolean filterByJyw)
	{
		JSONArray datas = null;
		// Filters a row-level copy of nonTradeEntrust, so the cache keeps every row. Returns null
		// when no data array is stored, and returns an empty array as it is when the array holds
		// no rows.
		JSONObject jsonObjectData = deepCopy(nonTradeEntrust);
		datas = (JSONArray) jsonObjectData.get("data");
		if (datas != null && !datas.isEmpty()) {

			// Walks from the end so that remove(i) shifts only rows already checked. With
			// filterByJyw set, field 261 must pass isFJYWTSDJS; otherwise it must pass
			// isFJYWTEnabled.
			for (int i = datas.size() - 1; i >= 0; i--) {
				JSONObject o = (JSONObject) datas.get(i);
				String status = o.getAsString("261");
				if (filterByJyw) {
					if (!PbDataTools.isFJYWTSDJS(status)) {
						datas.remove(i);
					}
				} else {
					if (!PbDataTools.isFJYWTEnabled(status)) {
						datas.remove(i);
					}
				}
			}

			// 按委托时间排序
			sortEntrustByTime(datas);
		}
		return datas;
	}

	// 从交易模块读取非交易委托（请求号6103），只保留可用状态的记录
	public synchronized JSONArray GetFJYWT_XQWT()
	{
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];

		int nReturnLength=0;
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTRequestRe(cid, 6103, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return null;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		JSONArray jsondata = null;

		if (jsonValue != null)
		{
			jsondata = (JSONArray) jsonValue.get("data");

			if (jsondata != null)
			{
				// Walks backwards for safe removal by index, then orders by field 159 with the
				// newest first. Unlike GetFJYWT there is no filterByJyw choice, and the live reply
				// itself is filtered rather than a cached copy.
				for (int i = jsondata.size() - 1; i >= 0; i--)
				{
					JSONObject object = (JSONObject) jsondata.get(i);
					if (!PbDataTools.isFJYWTEnabled(object.getAsString("261")))
					{
						jsondata.remove(i);
					}
				}

				sortEntrustByTime(jsondata);
			}
		}

		return jsondata;
	}

	// 获取期权行权持仓
	public synchronized JSONObject GetXQZP()
	{
		JSONObject jsoninfo = new JSONObject();
		// Shallow clone. The rows are shared with exercisePosition, so editing a returned row also
		// changes the cache.
		return (JSONObject) exercisePosition.clone();
	}

	// 获取期权历史行权持仓
	public synchronized JSONObject GetXQLSZP()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) exerciseHistoryPosition.clone();
	}

	// 获取被动持仓
	public synchronized JSONObject GetBDCC()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) bdPosition.clone();
	}

	// 获取被动可卖数量
	public synchronized JSONObject GetBDKDJSL()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) bdAvailableSellQty.clone();
	}

	// 获取被动可买数量
	public synchronized JSONObject GetBDKJDSL()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) bdAvailableBuyQty.clone();
	}

	// 获取历史资金流水
	public synchronized JSONObject GetLSZJLS()
	{
		JSONObject jsoninfo = new JSONObject();
		return (JSONObject) historyFundFlow.clone();
	}

	// 获取主推累计
	public synchronized int GetZTMS()
	{
		return ztms;
	}

	public synchronized void SetCJHB(JSONObject info)
	{
		// Stores a shallow clone, so the caller's data array and rows stay shared with the cache.
		// A null info throws.
		m_stepCJHB = (JSONObject) info.clone();
	}

	public synchronized void SetYZZZ(JSONObject info)
	{
		m_stepYZZZ = (JSONObject) info.clone();
	}

	// 查询选择股票名称后返回买入最大数量
	public synchronized void SetKMSL(JSONObject info)
	{
		m_stepKMSL = (JSONObject) info.clone();
	}

	// 设置我的当日委托
	public synchronized void SetDRWT(JSONObject info)
	{
		// Copies the rows first so the in-place sort by fields 159 and 65 does not reorder the
		// caller's array. The stored object ends up holding only the data key.
		todayEntrust = sortListByType(deepCopy(info), 0);
	}

	public synchronized void SetDRWTWithModuleRe()
	{
		// Uses a different handshake from the other fetchers: a first call with size 0 reports the
		// length, then a buffer one byte longer is filled. Any non-negative result replaces
		// todayEntrust; a negative one leaves it unchanged.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nReturnLength;
		byte[] bufValue = new byte[10];

		nReturnLength = mModuleObj.WTQuEntrustRe(cid, 0, bufValue);// 先以长度0查询所需长度

		if (nReturnLength > 0)
		{
			bufValue = new byte[nReturnLength + 1];
			nReturnLength = mModuleObj.WTQuEntrustRe(cid, nReturnLength + 1, bufValue);
		}

		if (nReturnLength >= 0)
		{
			// The bytes are decoded with the platform default charset and parsed as a String. The
			// other fetchers parse the byte array directly.
			String JsonData = new String(bufValue);

			JSONObject jsonValue = null;
			try
			{
				jsonValue = (JSONObject) JSONValue.parse(JsonData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			todayEntrust = null;
			// sortListByType turns a null parse result into an empty object, so todayEntrust ends
			// as an object, not null, after this pair of assignments.
			todayEntrust = sortListByType(jsonValue, 0);
		}
	}

	/*
	 * 委托列表排序
	 */
	private JSONObject sortListByType(JSONObject json,int type) {
		// Returns a new object holding only the input's data array; other top-level keys are
		// dropped, and a null input or missing data array gives an empty object. Type 0 sorts by
		// fields 159 then 65, type 1 by fields 116 then 66, and any other type keeps the order. A
		// single row is never sorted. The array is sorted in place, not copied, and a sorting
		// exception is swallowed.
		JSONObject resultJson = new JSONObject();

		if(json != null) {
			JSONArray jsondata = null;
			jsondata = (JSONArray)json.get("data");
			if(jsondata != null) {
				try {
					if(jsondata.size() > 1) {
						String stime = "";
						String no = "";
						if(type == 0) {//委托列表
							stime = "159";//委托时间
							no = "65";//委托序号
							PbDataTools.sortListByKey(jsondata,stime, no);
						}else if(type == 1){//成交列表
							stime = "116";//成交时间
							no = "66";//成交序号
							PbDataTools.sortListByKey(jsondata,stime, no);
						}
					}
				}catch(Exception e) {

				}
				resultJson.put("data", jsondata);
			}
		}
		return resultJson;
	}

	// 设置我的当日成交
	public synchronized void SetDRCJ(JSONObject info)
	{
		// Same copy-then-sort path as SetDRWT, but with the type 1 keys 116 and 66.
		todayTrades = sortListByType(deepCopy(info), 1);
	}

	public synchronized void SetDRCJWithModuleRe()
	{
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		// If the module fails, todayTrades keeps its previous value. A reply that fails to parse
		// still replaces it with an empty object, because sortListByType maps null to an empty
		// object.
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength=0;
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuBargainRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Copying after sorting gives the cache row maps that are separate from the parsed reply.
		todayTrades = deepCopy(sortListByType(jsonValue, 1));
	}

	public synchronized void SetDRCJWithPackage(char[] value, int length)
	{

	}

	// 设置我的历史委托
	public synchronized void SetLSWT(JSONObject info)
	{
		// Unlike SetDRWT and SetHoldStock, history entrusts are stored as a shallow clone, without
		// sorting and without copying rows.
		historyEntrust = (JSONObject) info.clone();
	}

	public synchronized void SetLSWTWithPackage(char[] value, int length)
	{

	}

	// 设置我的历史成交
	public synchronized void SetLSCJ(JSONObject info)
	{
		historyTrades = (JSONObject) info.clone();
	}

	public synchronized void SetLSCJWithPackage(char[] value, int length)
	{

	}

	// 设置我的资金
	public synchronized void SetMoney(JSONObject info)
	{
		money = (JSONObject) info.clone();
	}

	public synchronized void SetMoneyWithPackage(char[] value, int length)
	{
	}

	// 设置我的持仓
	public synchronized void SetHoldStock(JSONObject info)
	{
		// Copies the rows, then orders them with sortHoldStockList. A null info throws inside
		// deepCopy.
		holdStock = sortHoldStockList(deepCopy(info));
	}

	// 从交易模块读取并设置我的持仓
	public synchronized void SetHoldStockWithModuleRe()
	{
		// Same growing-buffer fetch as the others, with the failure test placed before the zero
		// test. On failure holdStock is left as it was; an unparsable reply replaces it with an
		// empty object.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;

		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength=0;
		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuStockRe(cid, nBufferSize, bufValue);

			if (nReturnLength < 0)
			{
				return;
			}

			if (nReturnLength == 0)
			{
				break;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		holdStock = deepCopy(sortHoldStockList(jsonValue));
	}

	/**
	 * sort by contract id
	 */
	private void sortByContract(JSONArray jsonArray) {
		// Orders rows by field 63 ignoring case, then by field 112 as a plain string, then by
		// field 503 in descending order, with a missing or empty 503 counted as "2". Take two rows
		// with the same contract and the same 112 value: 503 values "1" and "3" give
		// "3".compareTo("1") > 0, so the "3" row comes first. A null field 63 on either side skips
		// straight to the 112 comparison.
		Collections.sort(jsonArray, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				JSONObject jsonObject1 = (JSONObject) o1;
				JSONObject jsonObject2 = (JSONObject) o2;

				// by contract id
				String contract1 = jsonObject1.getAsString("63");
				String contract2 = jsonObject2.getAsString("63");

				int sort = 0;
				if (contract1 != null && contract2 != null) {
					sort = contract1.compareToIgnoreCase(contract2);
				}

				// by position sort order
				if (sort == 0) {
					String zkpc1 = jsonObject1.getAsString("112");
					String zkpc2 = jsonObject2.getAsString("112");

					if (zkpc1 != null && zkpc2 != null) {
						sort = zkpc1.compareTo(zkpc2);
					}

					if (sort == 0) {
						String pwlx1 = jsonObject1.getAsString("503");
						String pwlx2 = jsonObject2.getAsString("503");

						if (pwlx1 == null || pwlx1.isEmpty()) {
							pwlx1 = "2";
						}
						if (pwlx2 == null || pwlx2.isEmpty()) {
							pwlx2 = "2";
						}

						sort = pwlx2.compareTo(pwlx1);
					}
				}

				return sort;
			}
		});
	}

	/**
	 * Returns a new object carrying only the input's data array. When the array has two or more
	 * rows it is sorted in place by sortByContract. A null input or a missing data array gives an
	 * empty object.
	 */
	private JSONObject sortHoldStockList(JSONObject json) {
		JSONObject jsonSorted = new JSONObject();
		if (json != null) {
			JSONArray jsonArray = (JSONArray) json.get("data");
			if (jsonArray != null) {
				try {
					if(jsonArray.size() > 1) {
						sortByContract(jsonArray);
					}
				} catch (Exception e) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						String contractId = object.getAsString("63");
						String pwlxLocal = object.getAsString("503");
						int pwlx = 2;
						if (pwlxLocal != null) {
							pwlx = PbSTD.StringToInt(pwlxLocal);
						}
						boolean bFound = false;
						for (int j = 0; j < array.size(); j++) {
							JSONObject object2 = (JSONObject) array.get(j);
							String contractId2 = object2.getAsString("63");
							int sort = contractId.compareToIgnoreCase(contractId2);
							if (sort == 0) {
								bFound = true;
								String pwlxLocal2 = object2.getAsString("503");
								int pwlx2 = 2;
								if (pwlxLocal2 != null) {
									pwlx2 = PbSTD.StringToInt(pwlxLocal2);
								}
								if (pwlx < pwlx2) {
									array.add(j, object);
								} else {
									array.add(j + 1, object);
								}
								break;
							}
						}

						if (!bFound) {
							array.add(object);
						}
					}
				}

				jsonSorted.put("data", jsonArray);
			}
		}

		return jsonSorted;
	}

	public synchronized void SetHoldStockWithPackage(char[] value, int length)
	{

	}

	// 设置我的委托查询
	public synchronized void SetWT(JSONObject info)
	{
		entrust = (JSONObject) info.clone();
	}

	public synchronized void SetWTWithPackage(char[] value, int length)
	{
	}

	// 设置股东帐号
	public synchronized void SetGDZH(JSONObject info)
	{
		shareholderAccounts = (JSONObject) info.clone();
	}

	public synchronized void SetGDZHWithPackage(char[] value, int length)
	{

	}

	// 设置账户信息
	public synchronized void SetAccountInfo(JSONObject info)
	{
		m_AccountInfo = (JSONObject) info.clone();
	}

	public synchronized void SetAccountInfoWithPackage(char[] value, int length)
	{

	}

	/**
	 * Returns the live list under the class lock, not a copy. It is null until SetOptionList has
	 * processed a data array.
	 */
	public CopyOnWriteArrayList<PbTradeDataItem> getCanTradeOptionList() {
		synchronized (PbTradeData.class) {

			return m_CanTradeOptionList;
		}
	}

	// 设置期权品种列表
	public void SetOptionList(JSONObject info) {
		// Takes the class-wide lock, the same one used by getCanTradeOptionList and the scan in
		// GetTradeCodeFromHQCode, rather than the instance lock the other setters use.
		synchronized (PbTradeData.class) {
			// Shallow clone. The row objects are the caller's, so the 1001 entries written below
			// also appear in the caller's rows.
			optionDealedList = (JSONObject) info.clone();

			JSONArray jsonArray = (JSONArray) optionDealedList.get("data");
			// When info has no data array, the clone is still stored, but m_CanTradeOptionList
			// keeps its previous contents.
			if (jsonArray != null) {
				int count = jsonArray.size();

				if (m_CanTradeOptionList == null) {
					m_CanTradeOptionList = new CopyOnWriteArrayList<>();
				} else {
					m_CanTradeOptionList.clear();
				}

				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					String contractID = jsonObject.getAsString("63");
					String tradeMarket = jsonObject.getAsString("54");

					// Parentheses are stripped from field 63 before the lookup, so "(AB12)" is
					// looked up as "AB12". A row missing field 63 throws here.
					String code = contractID.replace("(", "").replace(")", "");
					StringBuffer contractIdBuffer = new StringBuffer();
					int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, code, contractIdBuffer, null);
					String hqCode = contractIdBuffer.toString();

					// Every row gets field 1001: the quote code when the name tables know it,
					// otherwise the stripped trade code. Only rows with a quote match become
					// PbTradeDataItem entries, so the list can be shorter than the data array.
					if (hqMarket != 0 && !hqCode.isEmpty()) {
						jsonObject.put("1001", hqCode);
					} else {
						jsonObject.put("1001", code);
						continue;
					}

					// Fields 280 and 245 are copied as raw strings and may be null.
					String strDWBZJ = jsonObject.getAsString("280");

					String strMinPrice = jsonObject.getAsString("245");

					PbTradeDataItem item = new PbTradeDataItem();

					item.tradeMarket = tradeMarket;
					item.hqCode = hqCode;
					item.strDWBZJ = strDWBZJ;
					item.strMinPrice = strMinPrice;

					m_CanTradeOptionList.add(item);
				}
			}
		}
	}

	public synchronized void SetOptionListWithPackage(char[] value, int length) {
	}

	// 设置期权行权委托
	public synchronized void SetXQWT(JSONObject info) {
		exerciseEntrust = (JSONObject) info.clone();
	}

	public synchronized void SetXQWTWithPackage(char[] value, int length) {
	}

	// 设置期权可行权数量
	public synchronized void SetKXQSL(JSONObject info) {
		availableExerciseQty = (JSONObject) info.clone();
	}

	public synchronized void SetKXQSLWithPackage(char[] value, int length) {
	}

	// 设置非交易委托
	public synchronized void SetFJYWT(JSONObject info) {
		nonTradeEntrust = (JSONObject) info.clone();
	}

	public synchronized void SetFJYWTWithPackage(char[] value, int length) {
	}

	// 设置期权行权持仓
	public synchronized void SetXQZP(JSONObject info) {
		exercisePosition = (JSONObject) info.clone();
	}

	public synchronized void SetXQZPWithPackage(char[] value, int length) {
	}

	// 设置期权历史行权持仓
	public synchronized void SetXQLSZP(JSONObject info) {
		exerciseHistoryPosition = (JSONObject) info.clone();
	}

	public synchronized void SetXQLSZPWithPackage(char[] value, int length) {
	}

	// 设置被动持仓
	public synchronized void SetBDCC(JSONObject info) {
		bdPosition = (JSONObject) info.clone();
	}

	public synchronized void SetBDCCWithPackage(char[] value, int length) {
	}

	// 设置被动可卖数量
	public synchronized void SetBDKDJSL(JSONObject info) {
		bdAvailableSellQty = (JSONObject) info.clone();
	}

	public synchronized void SetBDKDJSLWithPackage(char[] value, int length) {
	}

	// 设置被动可买数量
	public synchronized void SetBDKJDSL(JSONObject info) {
		bdAvailableBuyQty = (JSONObject) info.clone();
	}

	public synchronized void SetBDKJDSLWithPackage(char[] value, int length) {
	}

	// 设置历史资金流水
	public synchronized void SetLSZJLS(JSONObject info) {
		historyFundFlow = (JSONObject) info.clone();
	}

	public synchronized void SetLSZJLSWithPackage(char[] value, int length) {
	}

	// 主推累计
	public synchronized void setZTMS(int n) {
		ztms = n;
	}

	/**
	 * 功能：统计指定合约未成交委托的冻结数量（买卖类型为1、开平方向与buy相反的委托）
	 */
	public synchronized int GetPingDJSL(String contract, String tradeMarket, boolean buy) {
		// Fetches today's entrusts live from the module. A failed fetch returns 0, the same value
		// as an empty total.
		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength=0;

		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuEntrustRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return 0;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 获取Json数据
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		int djsl = 0;
		if (jsonValue != null)
		{
			JSONArray jsondata = (JSONArray) jsonValue.get("data");

			if (jsondata != null)
			{
				for (int i = 0, count = jsondata.size(); i < count; i++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(i);

					String wtzt = infoobject.getAsString("156");//委托状态
					String mmlx = infoobject.getAsString("117");//买卖类型

					// Row tests in order: field 117 must equal "1", field 156 must pass
					// isCDStatusEnabled, contract and market must match ignoring case, and the
					// direction taken from field 112 must differ from buy.
					if (!String.valueOf('1').equalsIgnoreCase(mmlx))//买卖方向
						continue ;

					if (!PbDataTools.isCDStatusEnabled(wtzt))
					{
						continue;
					}

					String contractid = infoobject.getAsString("63");//合约
					String market = infoobject.getAsString("54");//交易市场
					float kpsx = PbSTD.StringToValue(infoobject.getAsString("112"));//开平方向
					// Field 112 is parsed as a number and truncated to int, so fbuy is true only
					// when its integral part is 0.
					boolean fbuy = ((int) kpsx == 0);
					// contract and tradeMarket are dereferenced here, so null arguments throw as
					// soon as a row reaches this test.
					if (!contract.equalsIgnoreCase(contractid) || !tradeMarket.equalsIgnoreCase(market))
					{
						continue;
					}

					if (fbuy == buy)
					{
						continue;
					}
					String entrustNum = infoobject.getAsString("130");//委托数量
					String successNum = infoobject.getAsString("113");//成交数量

					float wtsl = PbSTD.StringToValue(entrustNum);
					float cjsl = PbSTD.StringToValue(successNum);

					// Each row adds entrusted minus filled, each truncated to int first. 10
					// entrusted and 3 filled adds 7; 5.9 entrusted and 0 filled adds 5.
					djsl += (int)wtsl - (int)cjsl;
				}
			}
		}
		return djsl;
	}

	/**
	 * 功能：获取行权冻结数量
	 */
	public synchronized int GetXQ_DJSL(String contract, String tradeMarket) {
		int djsl = 0;
		// Works from the cached nonTradeEntrust through GetFJYWT(false), so it reflects the last
		// SetFJYWT rather than a live fetch. The rows are already limited to isFJYWTEnabled before
		// isCDStatusEnabled is applied.
		JSONArray jsonArray = GetFJYWT(false);

		if (jsonArray != null)
		{
			for (int i = 0, count = jsonArray.size(); i < count; i++)
			{
				JSONObject infoobject = (JSONObject) jsonArray.get(i);

				String wtzt = infoobject.getAsString("156");//委托状态
				String mmlx = infoobject.getAsString("117");//买卖类型

				if (!PbDataTools.isCDStatusEnabled(wtzt))
				{
					continue;
				}

				String contractid = infoobject.getAsString("63");//合约
				String market = infoobject.getAsString("54");//交易市场
				if (!contract.equalsIgnoreCase(contractid) || !tradeMarket.equalsIgnoreCase(market))
				{
					continue;
				}

				String entrustNum = infoobject.getAsString("130");//委托数量
				String successNum = infoobject.getAsString("113");//成交数量

				float wtsl = PbSTD.StringToValue(entrustNum);
				float cjsl = PbSTD.StringToValue(successNum);

				djsl += (int)wtsl - (int)cjsl;
			}
		}
		return djsl;
	}

	/**
	 * 功能：获取冻结数量（买卖类型为1、开平方向与buy相反、字段125等于wclx的未成交委托）
	 */
	public synchronized int GetDJSL(String contract, String tradeMarket, boolean buy,
			int wclx)
	{
		int djsl = 0;

		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength=0;

		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuEntrustRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return 0;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 组成json
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (jsonValue != null)
		{
			JSONArray jsondata = (JSONArray) jsonValue.get("data");

			if (jsondata != null)
			{
				for (int i = 0, count = jsondata.size(); i < count; i++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(i);

					String wtzt = infoobject.getAsString("156");//委托状态
					String mmlx = infoobject.getAsString("117");//买卖类型

					if (!String.valueOf('1').equalsIgnoreCase(mmlx))//买卖类型
						continue ;

					if (!PbDataTools.isCDStatusEnabled(wtzt))
					{
						continue;
					}

					String contractid = infoobject.getAsString("63");//合约
					String market = infoobject.getAsString("54");//交易市场
					// Field 125 is parsed with Integer.valueOf. A missing or non-integer value
					// counts as 0, so a wclx of 0 also matches those rows.
					String mmfx = infoobject.getAsString("125");
					int wflx = 0;
					if(mmfx != null) {
						try {
							wflx = Integer.valueOf(mmfx).intValue();
						}catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}

					float kpsx = PbSTD.StringToValue(infoobject.getAsString("112"));//开平方向

					boolean fbuy = ((int) kpsx == 0);
					if (!contract.equalsIgnoreCase(contractid) || !tradeMarket.equalsIgnoreCase(market))
					{
						continue;
					}

					// Unlike GetPingDJSL, a row counts only when its direction differs from buy
					// and its field 125 value equals wclx.
					if (fbuy != buy && wflx == wclx)
					{
						String entrustNum = infoobject.getAsString("130");//委托数量
						String successNum = infoobject.getAsString("113");//成交数量

						float wtsl = PbSTD.StringToValue(entrustNum);
						float cjsl = PbSTD.StringToValue(successNum);

						djsl += (int)wtsl - (int)cjsl;
					}
				}
			}
		}
		return djsl;
	}


	/**
	 * 功能：获取冻结数量（买卖类型为2、开平方向与buy相反、字段125等于wclx的未成交委托）
	 */
	public synchronized int GetJCDJSL(String contract, String tradeMarket, boolean buy,
			int wclx)
	{
		int djsl = 0;

		PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;
		int nBufferSize = 500000;
		byte[] bufValue = new byte[nBufferSize];
		int nReturnLength=0;

		while (nBufferSize != 0)
		{
			nReturnLength = mModuleObj.WTQuEntrustRe(cid, nBufferSize, bufValue);

			if (nReturnLength == 0)
			{
				break;
			}

			if (nReturnLength < 0)
			{
				return 0;
			}

			nBufferSize = nReturnLength * 2;
			bufValue = new byte[nBufferSize];
		}

		// 组成json
		JSONObject jsonValue = null;
		try
		{
			jsonValue = (JSONObject) JSONValue.parse(bufValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (jsonValue != null)
		{
			JSONArray jsondata = (JSONArray) jsonValue.get("data");

			if (jsondata != null)
			{
				for (int i = 0, count = jsondata.size(); i < count; i++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(i);

					String wtzt = infoobject.getAsString("156");//委托状态
					String mmlx = infoobject.getAsString("117");//买卖类型

					// This is the only difference from GetDJSL: field 117 must equal "2" instead
					// of "1".
					if (!String.valueOf('2').equalsIgnoreCase(mmlx))//买卖类型
						continue ;

					if (!PbDataTools.isCDStatusEnabled(wtzt))
					{
						continue;
					}

					String contractid = infoobject.getAsString("63");//合约
					String market = infoobject.getAsString("54");//交易市场

					String mmfx = infoobject.getAsString("125");
					int wflx = 0;
					if(mmfx != null) {
						try {
							wflx = Integer.valueOf(mmfx).intValue();
						}catch(NumberFormatException e) {
							e.printStackTrace();
						}
					}

					float kpsx = PbSTD.StringToValue(infoobject.getAsString("112"));//开平方向

					boolean fbuy = ((int) kpsx == 0);
					if (!contract.equalsIgnoreCase(contractid) || !tradeMarket.equalsIgnoreCase(market))
					{
						continue;
					}

					if (fbuy != buy && wflx == wclx)
					{
						String entrustNum = infoobject.getAsString("130");//委托数量
						String successNum = infoobject.getAsString("113");//成交数量

						float wtsl = PbSTD.StringToValue(entrustNum);
						float cjsl = PbSTD.StringToValue(successNum);

						djsl += (int)wtsl - (int)cjsl;
					}
				}
			}
		}
		return djsl;
	}

	/**
	 * 功能：获取市场对应的股东账号，优先返回字段168为1的账号，否则返回第一个
	 */
	public synchronized String GetGDZHFromMarket(String tradeMarket)
	{
		String gdzh = "";
		// Makes sure only the first matching row's field 52 becomes the fallback answer.
		boolean qyFlag = true;
		JSONObject jsoninfo = GetGDZH();

		if (jsoninfo != null)
		{
			JSONArray jsondata = (JSONArray) jsoninfo.get("data");

			if (jsondata != null)
			{
				for (int j = 0, count2 = jsondata.size(); j < count2; j++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(j);

					String market = infoobject.getAsString("54");//交易市场

					if(market == null)//若交易市场为空则查找下个节点
						continue ;

					// tradeMarket is dereferenced, so a null argument throws once a row with a
					// market is reached.
					if (tradeMarket.equalsIgnoreCase(market))
					{
						if (qyFlag)
						{
							gdzh = infoobject.getAsString("52");//股东账号
							qyFlag = false;
						}

						String acc_type = infoobject.getAsString("168");
						// A row whose field 168 parses to 1 is returned at once. Otherwise the
						// fallback from the first matching row is returned, or "" when no row has
						// this market. A missing field 52 gives null.
						if(acc_type != null && PbSTD.StringToValue(acc_type) == 1)
						{
							gdzh = infoobject.getAsString("52");//股东账号
							return gdzh;
						}
					}
				}
			}
		}

		return gdzh;
	}

	/**
	 * 功能：获取某个市场的所有股东账号
	 */
	public synchronized ArrayList<String> GetStockGDZHFromMarket(String tradeMarket)
	{
		// Collects field 52 from every row for the market, in reply order, keeping duplicates and
		// nulls. A failed fetch gives an empty list.
		ArrayList<String> zhlist = new ArrayList<>();
		JSONObject jsoninfo = GetGDZH();

		if (jsoninfo != null)
		{
			JSONArray jsondata = (JSONArray) jsoninfo.get("data");

			if (jsondata != null)
			{
				for (int j = 0, count2 = jsondata.size(); j < count2; j++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(j);

					String market = infoobject.getAsString("54");//交易市场

					if(market == null)//若交易市场为空则查找下个节点
						continue ;

					if (tradeMarket.equalsIgnoreCase(market))
					{
						String acc_type = infoobject.getAsString("52");//股东账号
						zhlist.add(acc_type);
					}
				}
			}
		}

		return zhlist;
	}


	/**
	 * 功能：获取市场对应的席位号
	 */
	public synchronized String GetXWHFromMarket(String tradeMarket)
	{
		// The first matching row's field 161 wins. A missing value becomes "", so callers never
		// get null.
		String secode = "";
		JSONObject jsoninfo = GetGDZH();

		if (jsoninfo != null)
		{
			JSONArray jsondata = (JSONArray) jsoninfo.get("data");

			if (jsondata != null)
			{
				for (int j = 0, count2 = jsondata.size(); j < count2; j++)
				{
					JSONObject infoobject = (JSONObject) jsondata.get(j);

					String market = infoobject.getAsString("54");//交易市场

					if(market == null)//若交易市场为空则查找下个节点
						continue ;

					if (tradeMarket.equalsIgnoreCase(market))
					{
						secode = infoobject.getAsString("161");//席位号
						break;
					}
				}
			}

			if(secode == null) {
				secode = "";
			}
		}

		return secode;
	}

	/**
	 * 功能：获取行情市场对应的交易市场
	 */
	public static String GetTradeMarketFromHQMarket(int hqMarket, int wt) {
		// Fixed lookup from quote market numbers to trade market strings. Several quote markets
		// can share one trade market, and any number not listed returns "".
		String tradeMarket = "";

		if (hqMarket == 1000) {
			tradeMarket = "SHSE-A";
		} else if (hqMarket == 1001) {
			tradeMarket = "SZSE-A";
		} else if (hqMarket == 1020 || hqMarket == 1090) {
			tradeMarket = "SHQQ-A";
		} else if (hqMarket == 1021 || hqMarket == 1091) {
			tradeMarket = "SZQQ-A";
		} else if (hqMarket == 31004) {
			tradeMarket = "BOCE";
		} else if (hqMarket == 31013) {
			tradeMarket = "HXCE";
		} else if (hqMarket == 31026) {
			tradeMarket = "WXBXG";
		} else if (hqMarket == 31062) {
			tradeMarket = "ZJSLC";
		} else if (hqMarket == 31050) {
			tradeMarket = "DFBXG";
		} else if (hqMarket == 31175) {
			tradeMarket = "RZDSZX";
		} else if (hqMarket == 21004 || hqMarket == 2300 || hqMarket == 2390) {
			tradeMarket = "CFFEX";
		} else if (hqMarket == 21003 || hqMarket == 2200 || hqMarket == 21007
				|| hqMarket == 2201 || hqMarket == 2290 || hqMarket == 2202) {
			tradeMarket = "CZCE";
		} else if (hqMarket == 3000) {
			tradeMarket = "G";
		} else if (hqMarket == 12000) {
			tradeMarket = "GT-S";
		} else if (hqMarket == 2000 || hqMarket == 2001 || hqMarket == 2090
				|| hqMarket == 21001 || hqMarket == 21005 || hqMarket == 22001) {
			tradeMarket = "SHFE";
		} else if (hqMarket == 2100 || hqMarket == 2101 || hqMarket == 2102
				|| hqMarket == 2190 || hqMarket == 21002 || hqMarket == 21006) {
			tradeMarket = "DCE";
		} else if (hqMarket == 2400 || hqMarket == 2490) {
			tradeMarket = "INE";
		}

		return tradeMarket;
	}

	/**
	 * 功能：获取行情代码对应的交易代码
	 */
	public String GetTradeCodeFromHQCode(String hqCode, int hqMarket) {
		// Passes an empty bkCode rather than null, so the lookup below takes its bkCode branches.
		return GetTradeCodeFromHQCode(hqCode, "", hqMarket);
	}

	/**
	 * 获取行情代码对应的交易代码
	 */
	public String GetTradeCodeFromHQCode(String hqCode, String bkCode, int hqMarket) {
		// Scans the optionDealedList rows, whose field 1001 holds the quote code written by
		// SetOptionList, so nothing is found before SetOptionList has run. The first row in the
		// same trade market that matches wins, and its field 63 is returned; "" means no match.
		String tradeCode = "";

		String tradeMarket = GetTradeMarketFromHQMarket(hqMarket, 0);

		ArrayList<String> mappingRules = PbGlobalData.getInstance().getMarketCodeMapRules(hqMarket);
		boolean supportMap = false;
		// When the quote market has code-mapping rules, matching goes through
		// PbDataTools.mapTradeCode instead of case-insensitive equality.
		if (mappingRules != null && !mappingRules.isEmpty()) {
			supportMap = true;
		}
		synchronized (PbTradeData.class) {
			// 从期权品种列表查找
			JSONArray jsonArray = (JSONArray) optionDealedList.get("data");
			if (jsonArray != null) {
				int count = jsonArray.size();
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					String contractID = jsonObject.getAsString("1001");// 本地代码
					String market = jsonObject.getAsString("54");//交易市场

					if (supportMap) {
						if (bkCode == null) {
							if (tradeMarket.equalsIgnoreCase(market)) {
								boolean bMapSuc = PbDataTools.mapTradeCode(hqCode, contractID, mappingRules);
								if (bMapSuc) {
									tradeCode = jsonObject.getAsString("63");// 交易代码
									return tradeCode;
								}
							}
						} else {
							if (tradeMarket.equalsIgnoreCase(market)) {
								// With a bkCode, each row is tried against bkCode first and then
								// hqCode, so the earliest row matching either one is taken.
								boolean bMapSuc = PbDataTools.mapTradeCode(bkCode, contractID, mappingRules);
								if (bMapSuc) {
									tradeCode = jsonObject.getAsString("63");// 交易代码
									return tradeCode;
								} else {
									bMapSuc = PbDataTools.mapTradeCode(hqCode, contractID, mappingRules);
									if (bMapSuc) {
										tradeCode = jsonObject.getAsString("63");// 交易代码
										return tradeCode;
									}
								}
							}
						}
					} else {
						if (bkCode == null) {
							if (tradeMarket.equalsIgnoreCase(market)) {
								if (hqCode.equalsIgnoreCase(contractID)) {
									tradeCode = jsonObject.getAsString("63");// 交易代码
									return tradeCode;
								}
							}
						} else {
							if (tradeMarket.equalsIgnoreCase(market)) {
								// Without mapping rules, a row matches when its field 1001 equals
								// either code, ignoring case.
								if (hqCode.equalsIgnoreCase(contractID) || bkCode.equalsIgnoreCase(contractID)) {
									tradeCode = jsonObject.getAsString("63");// 交易代码
									return tradeCode;
								}
							}
						}
					}
				}
			}
		}

		return tradeCode;
	}

	// 去掉交易代码中的括号得到行情代码
	public String GetHQCodeFromTradeCode(String tradeCode) {
		// A null tradeCode throws. A code without parentheses is returned unchanged.
		return tradeCode.replace("(", "").replace(")", "");
	}

	public static PbNameTableItem GetNameTableItemFromTradeMarketAndCode(String tradeMarket,
			String tradeCode) {
		// Searches each quote market listed for the trade market, in order. Returns the first
		// name-table item whose ContractID or ExchContractID equals the stripped code, ignoring
		// case. Unlike GetHQMarketAndCodeFromTradeMarketAndCode it applies no mapping rules.
		// Returns null when nothing matches or the market has no list.
		String hqCode = tradeCode.replace("(", "").replace(")", "");

		ArrayList<String> findHQMarkets = null;
		findHQMarkets = GetHQMarketsFromTradeMarket(tradeMarket);
		if (findHQMarkets != null && findHQMarkets.size() > 0) {
			PbNameTable mNameTable;
			int hqMarket = 0;

			for (int i = 0; i < findHQMarkets.size(); i++) {
				hqMarket = PbSTD.StringToInt(findHQMarkets.get(i));
				// List entries that parse to 0 or less are skipped.
				if (hqMarket > 0) {
					mNameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
					if (mNameTable != null) {
						for (int j = 0; j < mNameTable.getNum(hqMarket); j++) {
							PbNameTableItem nameTableItem = mNameTable.getItemData(j);
							if (hqCode.equalsIgnoreCase(nameTableItem.ContractID)
									|| hqCode.equalsIgnoreCase(nameTableItem.ExchContractID)) {
								return nameTableItem;
							}
						}
					}
				}
			}
		}

		return null;
	}

	public static boolean IsTradeMarketSupportPingJin(String tradeMarket)
	{
		// Exact, case-sensitive comparison against a fixed set of seven market strings. Lower-case
		// input gives false, and null throws.
		if (tradeMarket.equals("SHFE")
				|| tradeMarket.equals("INE")
				|| tradeMarket.equals("BOCE")
				|| tradeMarket.equals("HXCE")
				|| tradeMarket.equals("WXBXG")
				|| tradeMarket.equals("DFBXG"))
		{
			return true;
		}
		else if (tradeMarket.equals("RZDSZX"))
		{
			return true;
		}

		return false;
	}

	// 获取交易市场对应的行情市场列表
	public static ArrayList<String> GetHQMarketsFromTradeMarket(String tradeMarket) {
		// The configured value is a '|'-separated list of quote market numbers. Pieces are read
		// one by one starting at index 1, and the loop stops at the first empty piece or after 50.
		// For "2000|2001", pieces 1 and 2 are added and the loop ends when piece 3 comes back
		// empty. A null or empty setting returns null, not an empty list.
		String findTradeCode = PbGlobalData.getInstance().getQhTradeMarkets(tradeMarket);
		if (findTradeCode == null) {
			return null;
		} else if (findTradeCode.isEmpty()) {
			return null;
		}

		ArrayList<String> hqMarkets = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			String market = PbSTD.GetValue(findTradeCode, i + 1, '|');
			if (market.isEmpty()) {
				return hqMarkets;
			}

			hqMarkets.add(market);
		}

		return hqMarkets;
	}

	/**
	 * 功能：根据交易市场、交易代码转换成行情市场
	 */
	public static int GetHQMarketFromTradeMarket(String tradeMarket, String tradeCode) {
		StringBuffer contractIDBuffer = new StringBuffer();
		// Discards the code and name outputs and returns only the market, or 0 when none matches.
		return GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, contractIDBuffer, new StringBuffer());

	}

	/**
	 * 从交易市场和交易代码中获取行情市场和行情代码
	 *
	 * @param contractIDBuffer 接收行情代码
	 * @param productBuffer 接收合约名称
	 * @return 匹配到的行情市场，未找到时返回0
	 */
	public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode, StringBuffer contractIDBuffer, StringBuffer productBuffer)
	{
		// Strips parentheses, then walks each configured quote market in order through its name
		// table, returning the first market whose table holds a matching item. When the market has
		// mapping rules from PbGlobalData, matching tries ExchContractID and then ContractID;
		// otherwise it is plain case-insensitive equality with either id.
		String hqCode = tradeCode.replace("(", "");
		hqCode = hqCode.replace(")", "");

		ArrayList<String> findHQMarkets = GetHQMarketsFromTradeMarket(tradeMarket);
		if (findHQMarkets != null && findHQMarkets.size() > 0) {
			PbNameTable mNameTable = null;
			int hqMarket = 0;
			for (int i = 0; i < findHQMarkets.size(); i++) {
				hqMarket = PbSTD.StringToInt(findHQMarkets.get(i));

				ArrayList<String> mappingRules = PbGlobalData.getInstance().getMarketCodeMapRules(hqMarket);
				boolean supportMap = false;
				if (mappingRules != null && !mappingRules.isEmpty()) {
					supportMap = true;
				}

				// Non-positive market numbers are skipped, although their mapping rules were
				// already fetched above.
				if(hqMarket > 0 )
				{
					mNameTable = PbHQDataManager.getInstance().getNameTable((short)hqMarket);
					if(mNameTable != null)
					{
						for(int j = 0; j < mNameTable.getNum(hqMarket); j++)
						{
							PbNameTableItem item = mNameTable.getItemData(j);
							if (supportMap) {
								// 行情代码映射
								if (PbDataTools.mapTradeCode(item.ExchContractID, hqCode, mappingRules)
										|| PbDataTools.mapTradeCode(item.ContractID, hqCode, mappingRules)) {
									String cId = item.ContractID;
									if (productBuffer != null) {
										// Both buffers are appended to, not reset, so callers pass
										// empty ones; either may be null. contractIDBuffer always
										// receives ContractID, even when ExchContractID was the
										// match.
										productBuffer.append(item.ContractName);
									}
									if (contractIDBuffer != null)
									{
										contractIDBuffer.append(cId);
									}
									return hqMarket;
								}
							} else {
								if (hqCode.equalsIgnoreCase(item.ContractID) || hqCode.equalsIgnoreCase(item.ExchContractID)) {
									String cId = item.ContractID;
									if (productBuffer != null) {
										productBuffer.append(item.ContractName);
									}
									if (contractIDBuffer != null) {
										contractIDBuffer.append(cId);
									}

									return hqMarket;
								}
							}
						}
					}
				}
			}
		}

		return 0;
	}

	public static boolean isJC(String kpfx)
	{
		// True only for a single-character string equal to PbJYDefine.PTK_OF_OPEN_TODAY. Null,
		// empty or longer input gives false.
		if (TextUtils.isEmpty(kpfx))
		{
			return false;
		}
		else
		{
			if (kpfx.length() == 1)
			{
				char m_TradeDir = kpfx.charAt(0);
				if (m_TradeDir == PbJYDefine.PTK_OF_OPEN_TODAY)
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Copies only the data array, one level deep: each row gets a new map with the same keys and
	 * the same value objects, and other top-level keys are dropped. A missing data array yields an
	 * empty object. A null argument, or a row that is not a JSONObject, throws.
	 */
	public static JSONObject deepCopy(JSONObject old) {
		JSONObject json = new JSONObject();
		JSONArray oldArray = (JSONArray) old.get("data");
		if (oldArray == null) {
			return json;
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < oldArray.size(); i++) {
			JSONObject oldObject = (JSONObject) oldArray.get(i);
			JSONObject newObject = new JSONObject();
			for (Object key : oldObject.keySet()) {
				newObject.put((String) key, oldObject.get(key));
			}
			array.add(newObject);
		}
		json.put("data", array);
		return json;
	}

	// 按委托时间进行排序，新的数据在前面
	private void sortEntrustByTime(JSONArray datas) {
		// Sorts in place by field 159, later times first, comparing the hour, minute and second
		// pieces as strings. For "14:05:09" against "09:30:00" the comparator returns
		// "09".compareTo("14"), which is negative, so the 14:05 row goes first. A missing value,
		// or one that does not split into exactly three pieces, makes the pair compare equal.
		Collections.sort(datas, new Comparator<Object>() {
			@Override
			public int compare(Object i, Object j) {
				JSONObject object = (JSONObject) i;
				JSONObject object2 = (JSONObject) j;
				int m = 0;
				String mValue = object.getAsString("159");
				String nValue = object2.getAsString("159");

				if (mValue != null) {
					if (nValue == null) {
						return 0;
					}

					String[] m1 = mValue.split(":");
					String[] m2 = nValue.split(":");
					if (m1 != null && m1.length == 3) {
						if (m2 == null || m2.length != 3) {
							return 0;
						}
						m = m2[0].compareTo(m1[0]);
						if (m == 0) {
							m = m2[1].compareTo(m1[1]);
						}
						if (m == 0) {
							m = m2[2].compareTo(m1[2]);
						}
					}
				}
				return m;
			}
		});
	}

	public ArrayList<PbStockSearchDataItem> getSearchStockList() {
		return mSearchStockList;
	}

	/**
	 * Recreates the list if it was set to null and ignores a null stock. Not synchronized, and
	 * duplicates are kept.
	 */
	public void addStockIntoSearchList(PbStockSearchDataItem stock) {
		if (mSearchStockList == null) {
			mSearchStockList = new ArrayList<>();
		}

		if (stock != null) {
			mSearchStockList.add(stock);
		}
	}

	/**
	 * Replaces the contents only for a non-empty list. Null or empty input leaves the current
	 * entries in place; clearStepData is what empties the list.
	 */
	public void setSearchStockList(ArrayList<PbStockSearchDataItem> searchStringList) {
		if (searchStringList != null && searchStringList.size() > 0) {
			mSearchStockList.clear();
			mSearchStockList.addAll(searchStringList);
		}
	}

	/**
	 * The lookup key is the absolute field id, while the signed id goes to getValidStr to choose
	 * the formatting. When the primary field is missing or empty, backupID is tried the same way.
	 * At most 4096 characters are read, and "" is returned when both fields are absent or buffer
	 * is null.
	 */
	public static String GetFieldValueStringWithBackup(int fieldID, int backupID, JSONObject buffer) {
		String value = "";

		if (buffer != null) {
			char[] field = new char[4096];

			int length = GetFieldValueString(Math.abs(fieldID), field, 4096, buffer);
			if (length > 0) {
				value = PbTradeData.getValidStr(fieldID, length, field);
			}
			else {
				length = GetFieldValueString(Math.abs(backupID), field, 4096, buffer);
				if (length > 0) {
					value = PbTradeData.getValidStr(backupID, length, field);
				}
			}
		}

		return value;
	}

	/**
	 * Looks up the decimal string of fieldID, copies up to fieldSize characters into field and
	 * returns how many were copied; 0 means missing or empty. field must be able to hold that many
	 * characters.
	 */
	public static int GetFieldValueString(int fieldID, char[] field, int fieldSize, JSONObject buffer) {
		int resultLength = 0;

		if (buffer != null) {
			String fieldKey = PbSTD.IntToString(fieldID);
			String value = buffer.getAsString(fieldKey);
			if (value != null && value.length() > 0) {
				char[] data = value.toCharArray();

				resultLength = Math.min(fieldSize, value.length());
				System.arraycopy(data, 0, field, 0, resultLength);

			}
		}

		return resultLength;
	}

	/**
	 * A negative id asks for the reciprocal. "%" is removed and zero becomes "-". A percentage p
	 * becomes 100/(p/100) with a percent sign, and a plain value v becomes 1/v. So "25%" gives
	 * "400.00%" and "4" gives "0.25".
	 */
	public static String getValidStr(int fidd, int length, char[] tmpCh) {
		String strTemp = String.copyValueOf(tmpCh, 0, length);
		if (fidd < 0) {
			String fieldStr = strTemp.replace("%", "");
			boolean isPercentage = !strTemp.equalsIgnoreCase(fieldStr);
			float value = PbSTD.StringToValue(fieldStr);
			if (value == 0) {
				strTemp = "-";
			}
			else if (isPercentage) {
				strTemp = String.format("%.2f%%", 100.0 / (value / 100.0F));
			} else {
				strTemp = String.format("%.2f", 1.0 / value);
			}
		} else if ((fidd >= PbSTD.StringToInt("91") && fidd <= PbSTD.StringToInt("102"))
				|| fidd == PbSTD.StringToInt("111")) {
			// Ids 91 through 102, and id 111, are reformatted to two decimals, so "3.14159"
			// becomes "3.14".
			Double value = PbSTD.StringToDouble(strTemp);
			strTemp = String.format("%.2f", value);
		}else if(fidd == PbSTD.StringToInt("345")){
			// Id 345 without a percent sign is multiplied by 100 and marked as a percentage, so
			// "0.1234" becomes "12.34%" and zero becomes "0.00%". Text that already has "%" is
			// returned unchanged.
			if (!strTemp.contains("%")) {
				float value = PbSTD.StringToValue(strTemp);
				if (value == 0) {
					strTemp = "0.00%";
				}else {
					strTemp = String.format("%.2f%%", 100.0 * value);
				}

			}
		}
		// All other ids return the copied text as it is.
		return strTemp;
	}

	public void setKhmc(String khmc_) {
		customerName = khmc_;
	}

	public String getKhmc() {
		return customerName;
	}

	/**
	 * Set and read only through setKhmc and getKhmc, without locking.
	 */
	private String customerName;
}
