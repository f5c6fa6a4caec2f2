package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
	private static final String chaoYiMarker = "超一";

	ViewFlipper viewFlipper;

	private int accountType;
	private int accountIndex;
	private int[] requestIds;

	private JSONObject jsonRequest;
	private JSONObject accountJson;
	private JSONObject orderJson;
	private JSONObject positionJson;

	ArrayList<PbStockSearchDataItem> searchItems;

	public PbTradeLocalRecord mTradeRecordZDWT;
	public PbTradeLocalRecord mTradeRecordZDWTPC;
	public PbTradeLocalRecord mTradeRecordZDWTPJ;
	public ArrayList<Integer> mWTRequestCodeArray;

	int baseOffset = 25;
	int adjustedOffset = baseOffset - 5;

	/**
	 * Resets the three order records and fills them from splitRecord: close-today (PJ), close (PC)
	 * and automatic (ZDWT).
	 */
	private void fillSplitRecords(PbTradeLocalRecord splitRecord) {
		/*计算 平仓，平今，自动委托数目*/
		mTradeRecordZDWTPC.clear();
		mTradeRecordZDWTPJ.clear();
		mTradeRecordZDWT.clear();
		mTradeRecordZDWTPC.mWTSL = "0";
		mTradeRecordZDWTPJ.mWTSL = "0";
		mTradeRecordZDWT.mWTSL = "0";

		int nPCSLTotal = 0;//平仓的数量
		int nPCSLAvailable = 0;//持仓中可平仓的数量
		int nPJSLTotal = 0;//平今的数量

		if (jsonRequest != null) {
			JSONArray requestDataArray = (JSONArray) jsonRequest.get("data");
			// Without a data array there is nothing to close against, so the whole request goes to
			// the automatic order unchanged.
			if (requestDataArray == null) {
				mTradeRecordZDWT.mStockCode = splitRecord.mStockCode;
				mTradeRecordZDWT.mMarketCode = splitRecord.mMarketCode;

				mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;
				mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
				mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;
				mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
				mTradeRecordZDWT.mXWH = splitRecord.mXWH;
				mTradeRecordZDWT.mSJType = splitRecord.mSJType;
				mTradeRecordZDWT.mWTSL = splitRecord.mWTSL;
				return;
			}

			boolean isZD = false;

			for (int j = 0; j < requestDataArray.size(); j++) {
				JSONObject jsonRequestObj = (JSONObject) requestDataArray.get(j);

				String zdStockCode = jsonRequestObj.getAsString("63");
				String zdMarketCode = jsonRequestObj.getAsString("54");
				String zdTradeDir = jsonRequestObj.getAsString("112");

				// 平仓委托的方向与持仓方向相反
				char zdTradeDirForCompare = '0';
				// A closing order trades against the opposite side, so the position direction
				// matched is the opposite of the order direction.
				if (splitRecord.mMMLB != '1')
					zdTradeDirForCompare = '1';

				if (splitRecord.mStockCode.equalsIgnoreCase(zdStockCode) && splitRecord.mMarketCode.equalsIgnoreCase(zdMarketCode)
						&& zdTradeDirForCompare == zdTradeDir.charAt(0)) {
					mTradeRecordZDWTPJ.mStockCode = zdStockCode;
					mTradeRecordZDWTPJ.mMarketCode = zdMarketCode;

					mTradeRecordZDWTPC.mStockCode = zdStockCode;
					mTradeRecordZDWTPC.mMarketCode = zdMarketCode;

					mTradeRecordZDWT.mStockCode = zdStockCode;
					mTradeRecordZDWT.mMarketCode = zdMarketCode;

					if (PbTradeData.IsTradeMarketSupportPingJin(splitRecord.mMarketCode)) {
						String nKPBZ = jsonRequestObj.getAsString("503");//持仓的平今标示
						char cKPBZ;
						// With no close-today flag the row is treated as an ordinary close ('2').
						if (nKPBZ != null)
							cKPBZ = nKPBZ.charAt(0);
						else
							cKPBZ = '2';

						boolean isPingJin = cKPBZ == '1';   //持仓数据中的平今标示为'1'表示需要用平今平仓

						if (isPingJin) {//数量分出来放到 平今中
							boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

							mTradeRecordZDWTPJ.mWTPrice = splitRecord.mWTPrice;
							mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

							String ccksl = jsonRequestObj.getAsString("137");
							// A closable quantity of "-99999999" is treated as unknown, so it is
							// rebuilt as total quantity minus frozen quantity, clamped at zero.
							if (ccksl.equalsIgnoreCase("-99999999")) {
								int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(zdStockCode, zdMarketCode, simulate, 0);
								int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

								if (iSL < 0)
									iSL = 0;

								ccksl = PbSTD.IntToString(iSL);
							}
							nPJSLTotal = Integer.valueOf(ccksl);

							mTradeRecordZDWTPJ.mKPBZ = '2';
							mTradeRecordZDWTPJ.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
							mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWTPJ.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWTPJ.mXWH = splitRecord.mXWH;
							mTradeRecordZDWTPJ.mSJType = splitRecord.mSJType;

							mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWT.mXWH = splitRecord.mXWH;
							mTradeRecordZDWT.mSJType = splitRecord.mSJType;
						} else //添加到平仓上
						{
							boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

							mTradeRecordZDWTPC.mWTPrice = splitRecord.mWTPrice;
							mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

							String ccksl = jsonRequestObj.getAsString("137");
							if (ccksl.equalsIgnoreCase("-99999999")) {
								int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(zdStockCode, zdMarketCode, simulate, 0);
								int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

								if (iSL < 0)
									iSL = 0;

								ccksl = PbSTD.IntToString(iSL);
							}
							nPCSLAvailable = Integer.valueOf(ccksl);

							mTradeRecordZDWTPC.mKPBZ = '1';
							mTradeRecordZDWTPC.mMMLB = splitRecord.mMMLB;
							mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
							mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

							mTradeRecordZDWTPC.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWTPC.mXWH = splitRecord.mXWH;
							mTradeRecordZDWTPC.mSJType = splitRecord.mSJType;

							mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
							mTradeRecordZDWT.mXWH = splitRecord.mXWH;
							mTradeRecordZDWT.mSJType = splitRecord.mSJType;
						}
					} else {
						boolean simulate = PbSTD.StringToValue(jsonRequestObj.getAsString("112")) == 0.0F;

						mTradeRecordZDWTPC.mWTPrice = splitRecord.mWTPrice;
						mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;

						String ccksl = jsonRequestObj.getAsString("137");
						if (ccksl.equalsIgnoreCase("-99999999")) {
							int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(zdStockCode, zdMarketCode, simulate, 0);
							int iSL = Integer.valueOf(jsonRequestObj.getAsString("135")) - nDJSL;

							if (iSL < 0)
								iSL = 0;

							ccksl = PbSTD.IntToString(iSL);
						}
						nPCSLAvailable = Integer.valueOf(ccksl);

						mTradeRecordZDWTPC.mKPBZ = '1';
						mTradeRecordZDWTPC.mMMLB = splitRecord.mMMLB;

						mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
						mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;

						mTradeRecordZDWTPC.mGDZH = splitRecord.mGDZH;
						mTradeRecordZDWTPC.mXWH = splitRecord.mXWH;
						mTradeRecordZDWTPC.mSJType = splitRecord.mSJType;

						mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
						mTradeRecordZDWT.mXWH = splitRecord.mXWH;
						mTradeRecordZDWT.mSJType = splitRecord.mSJType;
					}
					isZD = true;
				}
			}//for

			// No matching position was found, so the full quantity goes to the automatic order.
			if (!isZD) {
				mTradeRecordZDWT.mStockCode = splitRecord.mStockCode;
				mTradeRecordZDWT.mMarketCode = splitRecord.mMarketCode;
				mTradeRecordZDWT.mWTSL = splitRecord.mWTSL;
				mTradeRecordZDWT.mWTPrice = splitRecord.mWTPrice;
				mTradeRecordZDWT.mKPBZ = splitRecord.mKPBZ;
				mTradeRecordZDWT.mMMLB = splitRecord.mMMLB;
				mTradeRecordZDWT.mGDZH = splitRecord.mGDZH;
				mTradeRecordZDWT.mXWH = splitRecord.mXWH;
				mTradeRecordZDWT.mSJType = splitRecord.mSJType;
			}
		}

		int nRequestWTSL = Integer.valueOf(splitRecord.mWTSL);//要委托的数量
		// The requested quantity is split across close-today first, then plain close, and the rest
		// goes to the automatic order. Example: request 10, close-today 3, close 4 gives PJ 3, PC
		// 4, auto 3; request 5 gives PJ 3, PC 2, auto 0; request 2 gives PJ 2, PC 0, auto 0.
		if (nRequestWTSL >= nPJSLTotal + nPCSLAvailable) {
			nPCSLTotal = nPCSLAvailable;
		} else if (nRequestWTSL > nPJSLTotal) {
			nPCSLTotal = nRequestWTSL - nPJSLTotal;
		} else {
			nPJSLTotal = nRequestWTSL;
		}
		int nZDWTTotal = nRequestWTSL - nPJSLTotal - nPCSLTotal;//自动委托的数量

		mTradeRecordZDWTPJ.mWTSL = String.valueOf(nPJSLTotal);
		mTradeRecordZDWTPC.mWTSL = String.valueOf(nPCSLTotal);
		mTradeRecordZDWT.mWTSL = String.valueOf(nZDWTTotal);
	}

	public void requestWTWithFlag(PbTradeLocalRecord record, boolean needSplit) {
		// 做拆单委托处理
		int chaiDanSL = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
		int nWTSL = PbSTD.StringToInt(record.mWTSL);
		String marketId = record.mMarketCode;
		String stockCode = record.mStockCode;

		// Split only when a positive split size is set and it is smaller than the order. Example:
		// 25 with split size 10 sends 10, 10, 5.
		if (chaiDanSL > 0 && chaiDanSL < nWTSL) {
			if ( needSplit ) {
				// Request ids are collected only when needSplit is true; otherwise the orders are
				// sent but not tracked.
				if ( mWTRequestCodeArray == null ) {
					mWTRequestCodeArray = new ArrayList<>();
				}
				mWTRequestCodeArray.clear();
			}

			int tmpWTSL = nWTSL;
			while ( tmpWTSL > 0 ) {
				int oneWTSL;
				if (tmpWTSL > chaiDanSL) {
					oneWTSL = chaiDanSL;
				} else {
					oneWTSL = tmpWTSL;
				}
				tmpWTSL -= oneWTSL;
				String wtsl = PbSTD.IntToString(oneWTSL);
				char tradeCond = PbJYDefine.POBO_TRADE_TC_GFD;
				char volCond = PbJYDefine.POBO_TRADE_VC_AV;
				int ret = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, marketId, stockCode, record.mMMLB, record.mKPBZ,
						wtsl, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2', tradeCond, volCond, '1', "0");

				if ( needSplit ) {
					mWTRequestCodeArray.add(ret);
				}

				// 委托间隔
				try {
					// This blocks the calling thread between orders, for each chunk of the split.
					Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			showProgress();
		} else {//直接委托
			char tradeCond = PbJYDefine.POBO_TRADE_TC_GFD;
			char volCond = PbJYDefine.POBO_TRADE_VC_AV;

			// With needSplit false the direct branch sends no order and only shows progress.
			if ( needSplit ) {
				requestIds[10] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, marketId, stockCode, record.mMMLB, record.mKPBZ,
						record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, '2',
						tradeCond, volCond, '1', "0");
			}

			showProgress();
		}
	}

	public void detailHoldListJustMSSL() {
		JSONArray dealedList = new JSONArray();
		// A missing dealed list stops the method before any hold row is updated.
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			// An empty hold list leaves nothing to update.
			if (data.size() <= 0)
				return;
			for (int i = 0; i < data.size(); i++) {
				JSONObject oneRequest = (JSONObject) data.get(i);
				String stockCode = oneRequest.getAsString("63");
				String marketCode = oneRequest.getAsString("54");
				int nCJSL = 0;

				int countDealed = dealedList.size();
				if (countDealed > 0) {
					//委托成交列表里, 找到对应的成交，代码市场相同就行
					for (int j = 0; j < countDealed; j++) {
						JSONObject oneDealed = (JSONObject) dealedList.get(j);
						String marketCodeDealed = oneDealed.getAsString("54");
						if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
							nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
							break;
						}
					}
					// The filled quantity (244) is written only when the dealed list is not empty;
					// otherwise rows keep their existing value.
					oneRequest.put("244", String.valueOf(nCJSL));
				}
			}
		}
	}

	public void detailHoldListWithZJSL()
	{
		accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

		PbJYDataManager.getInstance().getCurrentTradeData();
		// The hold list is deep copied so rows can be split and flagged in jsonRequest while
		// accountJson keeps the raw positions.
		jsonRequest = PbTradeData.deepCopy(accountJson);

		JSONArray dealedList = new JSONArray();
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			if (data.size() <= 0)
				return;
			data = (JSONArray) jsonRequest.get("data");
			for (int i = 0; i < data.size(); i++) {
				JSONObject oneRequest = (JSONObject) data.get(i);
				String stockCode = oneRequest.getAsString("63");
				String marketCode = oneRequest.getAsString("54");
				int nCJSL = 0;

				int countDealed = dealedList.size();
				if (countDealed > 0) {
					for (int j = 0; j < countDealed; j++) {
						JSONObject oneDealed = (JSONObject) dealedList.get(j);
						String marketCodeDealed = oneDealed.getAsString("54");
						if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
							nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
							break;
						}
					}
					oneRequest.put("244", String.valueOf(nCJSL));
				}

				if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {//拆分持仓中平今的部分
					String sTodaySL = oneRequest.getAsString("1101");
					String sTotalSL = oneRequest.getAsString("135");
					int splitType = 2;
					// Split only when part, but not all, of the position was opened today; a null
					// today quantity means no split.
					if (sTodaySL != null && Integer.valueOf(sTodaySL) > 0
							&& Integer.valueOf(sTodaySL) < Integer.valueOf(sTotalSL)) {
						splitType = 1;
					}
					if (splitType == 1) {
						JSONObject newObj = new JSONObject();
						for (String key : oneRequest.keySet()) {
							newObj.put(key, oneRequest.get(key));
						}
						String sFrozen = oneRequest.getAsString("1104");
						if (sFrozen == null) {
							newObj.put("1007", '2');
						} else {
							int nFrozen = Integer.valueOf(sFrozen);
							// Closable today quantity is today's quantity minus the frozen amount.
							newObj.put("137", String.valueOf(Integer.valueOf(sTodaySL) - nFrozen));
							newObj.put("1007", '1');
							// The copied row is inserted after the current one and i is advanced
							// so the loop does not visit the inserted row again.
							i++;
							data.add(i, newObj);
						}
					} else {
						String sFrozen = oneRequest.getAsString("1104");
						Character flag;
						if (sFrozen == null) {
							flag = '2';
						} else {
							// A zero or negative frozen amount leaves the row without a 1007 flag.
							if (Integer.valueOf(sFrozen) <= 0) {
								continue;
							}
							int nFrozen = Integer.valueOf(sFrozen);
							oneRequest.put("137", String.valueOf(Integer.valueOf(sTodaySL) - nFrozen));
							flag = '1';
						}
						oneRequest.put("1007", flag);
					}
				}
			}
		}
	}

	public void detailHoldListWithDRCJ()
	{
		orderJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
		positionJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

		JSONArray dataForRequest = (JSONArray) jsonRequest.get("data");

		JSONArray dealedList = new JSONArray();
		JSONArray djListArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");//策略委托成交列表
		if (djListArray == null)
			return;
		if (djListArray.size() > 0) {
			dealedList.addAll(djListArray);
		}

		JSONArray data = (JSONArray) accountJson.get("data");//持仓列表
		if (data != null) {
			if (data.size() <= 0)
				return;

			JSONArray cjArray = (JSONArray) orderJson.get("data");//当日成交
			if (cjArray != null && cjArray.size() > 0) {
				int iIndex = 0;
				// The hold list and the request copy are walked in step; iIndex runs ahead of
				// iHold each time an extra today row is inserted into the request copy, so the two
				// indexes stay aligned only if rows are added here and nowhere else.
				for (int iHold = 0; iHold < data.size() && iIndex < dataForRequest.size(); iHold++, iIndex++) {
					JSONObject oneLine = (JSONObject) data.get(iHold);
					String stockCode = oneLine.getAsString("63");
					String marketCode = oneLine.getAsString("54");
					String stockName = oneLine.getAsString("64");
					String sMMLB = oneLine.getAsString("112");
					int nMMLB;
					if (sMMLB != null) {
						nMMLB = Integer.valueOf(sMMLB);
					} else {
						nMMLB = 0;
					}
					boolean simulate = nMMLB == 0;
					boolean supportPingJin = PbTradeData.IsTradeMarketSupportPingJin(marketCode);
					int nCJSL = 0;
					float dealedPrice = 0.0F;

					int countDealed = dealedList.size();
					if (countDealed > 0) {
						for (int j = 0; j < countDealed; j++) {
							JSONObject oneDealed = (JSONObject) dealedList.get(j);
							String marketCodeDealed = oneDealed.getAsString("54");
							if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
								nCJSL = PbSTD.StringToInt(oneDealed.getAsString("244"));
								dealedPrice = PbSTD.StringToValue(oneDealed.getAsString("245"));
								break;
							}
						}
					}

					// 统计当日开仓与平仓的成交数量和金额
					int nTodaySL;
					float fTodayAmount;
					if (supportPingJin) {
						nTodaySL = 0;
						int nCloseSL = 0;
						fTodayAmount = 0.0F;
						float fCloseAmount = 0.0F;
						for (int k = 0; k < cjArray.size(); k++) {
							JSONObject oneCJ = (JSONObject) cjArray.get(k);
							String cjStockCode = oneCJ.getAsString("63");
							String sKPBZ = oneCJ.getAsString("117");
							char cKPBZ = ' ';
							if (sKPBZ != null) {
								cKPBZ = sKPBZ.charAt(0);
							}
							String sCJMMLB = oneCJ.getAsString("112");
							int nCJMMLB;
							if (sCJMMLB != null) {
								nCJMMLB = Integer.valueOf(String.valueOf(sCJMMLB.charAt(0)));
							} else {
								nCJMMLB = 0;
							}
							int nOneCJSL = Integer.valueOf(oneCJ.getAsString("113"));
							if (cjStockCode.equalsIgnoreCase(stockCode)) {
								float fCJPrice = PbSTD.StringToValue(oneCJ.getAsString("114"));
								if (nMMLB == nCJMMLB) {
									if (cKPBZ == '0') {
										fTodayAmount += fCJPrice * nOneCJSL;
										nTodaySL += nOneCJSL;
									}
								} else if (cKPBZ == '2') {
									nCloseSL += nOneCJSL;
									fCloseAmount += fCJPrice * nOneCJSL;
								}
							}
						}
						// Same-direction opens add to today's quantity and amount,
						// opposite-direction close-today fills subtract from them; if the closes
						// exceed the opens, the totals are left as they are rather than going
						// negative.
						if (nTodaySL >= nCloseSL) {
							nTodaySL -= nCloseSL;
							fTodayAmount -= fCloseAmount;
						}
					} else {
						nTodaySL = 0;
						fTodayAmount = 0.0F;
					}

					JSONObject targetObj;
					char cPJFlag;
					if (nTodaySL > 0 && supportPingJin) {
						int nTotal = Integer.valueOf(oneLine.getAsString("135"));
						// A today quantity larger than the whole position cannot be split, so the
						// row is left unchanged.
						if (nTotal < nTodaySL) {
							continue;
						}
						// The whole position was opened today, so the row is only marked for
						// close-today (1007 = '1') and not split.
						if (nTotal == nTodaySL) {
							JSONObject requestObj = (JSONObject) dataForRequest.get(iIndex);
							requestObj.put("1007", '1');
							requestObj.put("244", String.valueOf(nCJSL));
							continue;
						}
						// 持仓拆为昨仓和今仓两条
						int nOldSL = nTotal - nTodaySL;
						float fOldAmount = nTotal * PbSTD.StringToValue(oneLine.getAsString("136")) - fTodayAmount;
						float fTodayAvg = fTodayAmount / nTodaySL;
						float fOldAvg = fOldAmount / nOldSL;
						int nOldKSL = nOldSL - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode, marketCode, simulate, 0);
						if (nOldKSL < 0) {
							nOldKSL = 0;
						}
						int nTodayKSL = nTodaySL - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode, marketCode, simulate, 0);
						if (nTodayKSL < 0) {
							nTodayKSL = 0;
						}
						// The averages are printed with as many decimals as the last filled price
						// shows, so "12.5" formats both averages with one decimal.
						String sDealedPrice = String.valueOf(dealedPrice);
						int dotIndex = sDealedPrice.indexOf(".");
						int decimals;
						if (dotIndex > 0 && dotIndex < sDealedPrice.length() - 1) {
							decimals = sDealedPrice.substring(dotIndex + 1).length();
						} else {
							decimals = 0;
						}
						// The doubled percent sign yields a pattern such as "%.2f" for the next
						// format call.
						String priceFormat = String.format("%%.%df", Integer.valueOf(decimals));
						String sOldAvg = String.format(priceFormat, Float.valueOf(fOldAvg));
						JSONObject requestObj = (JSONObject) dataForRequest.get(iIndex);
						requestObj.put("135", String.valueOf(nOldSL));
						requestObj.put("137", String.valueOf(nOldKSL));
						requestObj.put("136", sOldAvg);
						requestObj.put("1007", '2');
						requestObj.put("244", String.valueOf(nCJSL));
						targetObj = new JSONObject();
						// The new today row is inserted right after its yesterday row and iIndex
						// moves past it, so the next hold row lines up with the next request row.
						iIndex++;
						dataForRequest.add(iIndex, targetObj);
						targetObj.put("63", stockCode);
						targetObj.put("64", stockName);
						targetObj.put("54", marketCode);
						targetObj.put("141", "0");
						targetObj.put("136", String.format(priceFormat, Float.valueOf(fTodayAvg)));
						targetObj.put("137", String.valueOf(nTodayKSL));
						targetObj.put("112", String.valueOf(nMMLB));
						targetObj.put("135", String.valueOf(nTodaySL));
						targetObj.put("244", String.valueOf(nCJSL));
						cPJFlag = '1';
					} else {
						targetObj = (JSONObject) dataForRequest.get(iIndex);
						targetObj.put("244", String.valueOf(nCJSL));
						cPJFlag = '2';
					}
					targetObj.put("1007", cPJFlag);
				}
			} else {
				for (int i = 0; i < dataForRequest.size(); i++) {
					JSONObject oneRequest = (JSONObject) dataForRequest.get(i);
					String stockCode = oneRequest.getAsString("63");
					String marketCode = oneRequest.getAsString("54");
					int nCJSL = 0;

					int countDealed = dealedList.size();
					if (countDealed > 0) {
						for (int j = 0; j < countDealed; j++) {
							JSONObject oneDealed = (JSONObject) dealedList.get(j);
							String marketCodeDealed = oneDealed.getAsString("54");
							if (oneDealed.getAsString("63").equalsIgnoreCase(stockCode) && marketCodeDealed.equalsIgnoreCase(marketCode)) {
								nCJSL = (int) PbSTD.StringToValue(oneDealed.getAsString("244"));
								break;
							}
						}
						oneRequest.put("244", String.valueOf(nCJSL));
					}
				}
			}
		}
	}
}
