package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment
		implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {
	private static final int DEFAULT_MODE = 2;

	View fragmentRoot;

	View bottomView;

	private EditText priceEdit;

	private TextView mTvBuyPrice;
	private TextView mTvSellPrice;

	private JSONObject holdStockData;
	private PbAutoScaleTextView mRateView;

	private View orderButton1;
	private View orderButton2;
	private View orderButton3;
	private View orderButton4;
	private View buyOpenButton;
	private View mBDExtraView;

	private float mPriceDiff = 0;
	private int cdAccountIndex;
	private int cdSeatIndex;

	private int[] mKMSLValues;

	private PbAlertDialog confirmDialog;

	/**
	 * 交易记录
	 */
	public PbTradeLocalRecord mTradeRecordKJFS;
	public PbTradeLocalRecord mTradeRecordQBPC;

	private int alertType = -1;
	private boolean beyondLimitFlag = false;

	int defaultNum = 100;
	int checkStage = 0;

	private void cancelOrder(int selectedIndex) {
		final PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		JSONArray array = tradeData.GetDRWT_CD();
		// An index at or past the array size returns without any action; a negative index is not
		// checked.
		if (selectedIndex >= array.size()) {
			return;
		}

		JSONObject selectedOrderData = (JSONObject) array.get(selectedIndex);
		if (selectedOrderData == null) {
			return;
		}

		final PbTradeLocalRecord tradeRecord = buildTradeRecord(selectedOrderData);
		// One dialog instance is reused: an open one is dismissed and cleared instead of being
		// rebuilt, so state from an earlier confirmation does not carry over.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).builder();
		}
		confirmDialog.clear();

		// With the setting off (it defaults to on), the cancel request is sent at once without a
		// dialog, and the call's return value is stored in mKMSLValues[12] just as the confirm
		// path does.
		if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
			mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex, tradeRecord.mWTBH
					, tradeRecord.mWTSHJ
					, tradeRecord.mGDZH
					, tradeRecord.mMarketCode
					, tradeRecord.mStockCode
					, tradeRecord.mXWH
					, tradeRecord.mXDXW
					, tradeRecord.mKZZD);
			showProgress();
			return;
		}


		// Label and value entries alternate in pairs, which is the order setSelfDefinedTenTxt is
		// given: six pairs, twelve entries.
		ArrayList<String> twoTxts = new ArrayList<String>();
		twoTxts.add("委托编号:");
		twoTxts.add(tradeRecord.mWTBH);
		twoTxts.add("委托日期:");
		twoTxts.add(tradeRecord.mWTSHJ);
		twoTxts.add("委托状态:");
		twoTxts.add(tradeRecord.mWTZTMC);
		twoTxts.add("合约名称:");
		twoTxts.add(tradeRecord.mStockMC);
		twoTxts.add("委托价格:");
		twoTxts.add(tradeRecord.mWTPrice);
		twoTxts.add("撤单数量:");
		twoTxts.add(tradeRecord.mWTSL);

		confirmDialog.setTitle("撤单确认")
				.setSelfDefinedTenTxt(twoTxts)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex, tradeRecord.mWTBH
								, tradeRecord.mWTSHJ
								, tradeRecord.mGDZH
								, tradeRecord.mMarketCode
								, tradeRecord.mStockCode
								, tradeRecord.mXWH
								, tradeRecord.mXDXW
								, tradeRecord.mKZZD);
						// The custom text is reset after sending so that the reused dialog does
						// not show these rows the next time it opens.
						confirmDialog.reSetSelfDefinedTenTxt();
						showProgress();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();

	}


	private void handleOrderMessage(Message msg) {
		// Buttons are re-enabled and the state reset to 106 unless bdFlag is set and the state is
		// 102; in that case they keep their current enabled state.
		if (!bdFlag || mOrderState != 102) {
			mOrderState = 106;

			orderButton1.setEnabled(true);
			orderButton4.setEnabled(true);
			orderButton3.setEnabled(true);
			orderButton2.setEnabled(true);
			buyOpenButton.setEnabled(true);
			mBDExtraView.setEnabled(true);

			updateHoldSummary();
		}
		// msg.arg1 is taken as an index into the "data" array of holdStockData; an index past the
		// end returns quietly, but a negative one is not guarded against.
		int selectedIndex = msg.arg1;

		if (holdStockData == null) {
			return;
		}

		JSONArray array = (JSONArray) holdStockData.get("data");
		if (selectedIndex >= array.size()) {
			return;
		}
		JSONObject record = (JSONObject) array.get(selectedIndex);

		mTradeRecordQBPC.clear();
		mTradeRecordKJFS.clear();

		// Only the first character of field "125" decides the flag: '1' gives 1, anything else
		// gives 0; an empty string would throw here.
		if (record.b("125").charAt(0) == '1') {
			mTradeRecordQBPC.mBDFlag = 1;
		} else {
			mTradeRecordQBPC.mBDFlag = 0;
		}

		String priceString = record.b("112");
		float price = PbSTD.StringToValue(priceString);
		// The sign of field "112" maps to 1, 0 or -1.
		int direction = price > 0?1:(price == 0?0:-1);
		String stockName = record.b("64");
		String stockPrice = record.b("136");
		String stockCode = record.b("63");
		String marketID = record.b("54");
		String volume = getOptionVolume(record);
		// The summary line joins the name, average price and volume, with the volume counted in
		// contracts (张).
		String priceVolume = String.format("%s        均价：%s    %s张", stockName, stockPrice, volume);

		// This reads the same row as record, since both use the same index into the same array.
		JSONObject currentStockData = (JSONObject) ((JSONArray) holdStockData.get("data")).get(selectedIndex);
		String currentStockCode = currentStockData.b("63");
		String currentMarketID = currentStockData.b("54");

		mTradeRecordQBPC.mMarketCode = marketID;
		mTradeRecordKJFS.mMarketCode = marketID;

		mTradeRecordQBPC.mStockCode = stockCode;
		mTradeRecordKJFS.mStockCode = stockCode;

		// The side is inverted: a record whose field "112" starts with '0' gets MMLB '1', any
		// other first character gets '0', so the closing order goes against the held side.
		if (currentStockData.b("112").charAt(0) == '0') {
			mTradeRecordQBPC.mMMLB = '1';
		} else {
			mTradeRecordQBPC.mMMLB = '0';
		}

		// The reverse-open record copies the closing side, so with mKPBZ set to '0' below it opens
		// a new position on that same side after the close.
		if (mTradeRecordQBPC.mMMLB == '0') {
			mTradeRecordKJFS.mMMLB = '0';
		}else if(mTradeRecordQBPC.mMMLB == '1'){
			mTradeRecordKJFS.mMMLB = '1';
		}

		int marketType = com.galrero.uimanager.data.PbTradeData.GetHQMarketFromTradeMarket(currentMarketID, currentStockCode);
		PbStockRecord beanStockRecord = new PbStockRecord();
		PbHQDataManager.getInstance().getHQData_QQ().getData(beanStockRecord, (short)marketType, currentStockCode, false);

		// Both records use the same quick-reverse price mode, so they differ in price only through
		// their MMLB values.
		int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
		String qbPCPrice = getOrderPriceByMode(kjfsMode, beanStockRecord, mTradeRecordQBPC.mMMLB, false);
		String kjfsPrice = getOrderPriceByMode(kjfsMode, beanStockRecord, mTradeRecordKJFS.mMMLB, false);

		mTradeRecordQBPC.mWTPrice = qbPCPrice;
		mTradeRecordKJFS.mWTPrice = kjfsPrice;


		mTradeRecordQBPC.mWTSL = volume;
		mTradeRecordKJFS.mWTSL = volume;
		// The closing record carries KPBZ '1' and the reverse-open record KPBZ '0'; they differ
		// only in this flag and possibly in price.
		mTradeRecordQBPC.mKPBZ = '1';
		mTradeRecordKJFS.mKPBZ = '0';

		String marketCode = currentMarketID;
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
		mTradeRecordQBPC.mGDZH = gdzh;
		mTradeRecordQBPC.mXWH = xwh;
		mTradeRecordQBPC.mSJType = '0';
		mTradeRecordQBPC.contractName = stockName;
		mTradeRecordKJFS.mGDZH = gdzh;
		mTradeRecordKJFS.mXWH = xwh;
		mTradeRecordKJFS.mSJType = '0';
		mTradeRecordKJFS.contractName = stockName;

		final ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();

		tradeInfo.wtVolume = mTradeRecordQBPC.mWTSL;
		tradeInfo.averagePrice = getAveragePrice();
		tradeInfo.wtPrice = mTradeRecordQBPC.mWTPrice;
		tradeInfo.BDFlag = mTradeRecordQBPC.mBDFlag;
		tradeInfo.KPBZ = mTradeRecordQBPC.mKPBZ;
		tradeInfo.MMLB = mTradeRecordQBPC.mMMLB;
		tradeInfo.sjType = mTradeRecordQBPC.mSJType;

		// checkStage is set before startOrderCheck so that the AfterCheck callback can tell this
		// quick-reverse check from other checks.
		checkStage = 2;
		startOrderCheck(tradeInfo);
	}



	private void showEntrustConfirmDialog() {
		String optionName = mTradeRecordQBPC.contractName != null ? mTradeRecordQBPC.contractName : mTradeRecordQBPC.mStockCode;
		String optionJYLX = "买入平仓";

		if (mTradeRecordQBPC.mMMLB == '1') {
			optionJYLX = "卖出平仓";
		}

		String optionJYLXKJFS = "";
		if (mTradeRecordKJFS.mMMLB == '0') {
			optionJYLXKJFS = "买入开仓";
		} else if (mTradeRecordKJFS.mMMLB == '1') {
			optionJYLXKJFS = "卖出开仓";
		}

		if (confirmDialog != null) {
			confirmDialog.dismiss();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).builder();
		}

		confirmDialog.clear();
		// The cid is read once, before the dialog is shown, so a confirmation made later still
		// uses the account that was current when it opened.
		final int cid = PbJYDataManager.getInstance().getCurrentCid();

		// With confirmation turned off, the close and the reverse open are passed to PbKJFSManager
		// directly, with the same arguments the confirm button uses.
		if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
			PbKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
			PbKJFSManager.getInstance().processKJFS(cdAccountIndex, cdSeatIndex, cid, mHandler);
			return;
		}

		confirmDialog.setTitle("委托确认")
				.setOptionInfo(optionName,
						mTradeRecordQBPC.mStockCode,
						mTradeRecordQBPC.mWTPrice,
						mTradeRecordQBPC.mWTSL,
						null)
				.setOptionJYLX(optionJYLX)
				.setKJFS()
				.setOptionInfo_fs(optionName,
						mTradeRecordKJFS.mStockCode,
						mTradeRecordKJFS.mWTPrice,
						mTradeRecordKJFS.mWTSL)
				.setOptionJYLX_fs(optionJYLXKJFS)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认快捷反手", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PbKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
						PbKJFSManager.getInstance().processKJFS(cdAccountIndex, cdSeatIndex, cid, mHandler);
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private PbStockRecord currentOptionRecord = null;
	private boolean bdFlag = false;
	private float mPriceStep = 0.0001f;
	private int mPriceDecimal = 4;

	private Timer mPrimaryTimer = null;
	private Timer mSecondaryTimer = null;

	private int mOrderState = 106;

	private void cancelSecondaryTimer() {
		if (mSecondaryTimer != null) {
			mSecondaryTimer.cancel();
		}

		mSecondaryTimer = null;
	}

	private void cancelPrimaryTimer() {
		if (mPrimaryTimer != null) {
			mPrimaryTimer.cancel();
		}

		mPrimaryTimer = null;
	}


	/**
	 * Mode 0 returns directly from the quote field picked by side and can move that price one
	 * mPriceStep; modes 1-4 use fixed or side-swapped fields; any other mode gives "".
	 */
	private String getOrderPriceByMode(int mode, PbStockRecord stockRecord, char mmlb, boolean quanping) {
		String price = "";
		switch (mode) {
			case 0:	//超一
			{
				boolean isChaoYi = false;
				// The full-close and quick-reverse settings each have their own flag for moving
				// the price one step.
				if (quanping) {
					isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
				} else {
					isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
				}

				 if (mmlb == '1') {
					String sjmj1 = PbViewTools.getStringByFieldID(stockRecord, 72);
					if (isChaoYi) {
						// For MMLB '1' the price moves one step with false passed as the
						// direction, and for other sides it moves with true; the step size and
						// rounding come from mPriceStep and mPriceDecimal.
						sjmj1 = PbViewTools.getPriceByStep(sjmj1, mPriceStep, false, mPriceDecimal);
					}
					return sjmj1;
				} else {
					String sjmj1 = PbViewTools.getStringByFieldID(stockRecord, 73);
					if (isChaoYi) {
						sjmj1 = PbViewTools.getPriceByStep(sjmj1, mPriceStep, true, mPriceDecimal);
					}

					return sjmj1;
				}
			}
			case 1:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 5);
			}
				break;
			case 2:
			{
				// Mode 2 takes the opposite field pairing from mode 0: MMLB '1' reads field 73
				// here but field 72 in mode 0.
				if( mmlb == '1')
				{
					price = PbViewTools.getStringByFieldID(stockRecord, 73);
				}
				else
				{
					price = PbViewTools.getStringByFieldID(stockRecord, 72);
				}
			}
				break;
			case 3:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 70);
			}
				break;
			case 4:
			{
				price = PbViewTools.getStringByFieldID(stockRecord, 71);
			}
				break;
		}

		return price;
	}

	/**
	 * Precedence: a set alertType without beyondLimitFlag gives the raw quote, beyondLimitFlag
	 * gives a quote moved one step, and otherwise the text typed in the price box is used.
	 */
	private String getOrderPriceText(char wfjglx, Boolean priceAlter) {
		String orderPrice = "";
		if (currentOptionRecord == null) {
			return orderPrice;
		}
		if (alertType != -1 && !beyondLimitFlag) {
			switch (alertType) {
				case 0:
				case 2:
					priceEdit.getText().toString();
					if (priceAlter) {
						orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
						// If the preferred quote field is empty, the price falls back to the other
						// side's field so that a one-sided book still yields a price.
						if (orderPrice.isEmpty()) {
							return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
						}
						return orderPrice;
					}
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					if (orderPrice.isEmpty()) {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return orderPrice;
				case 1:
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
					if (orderPrice.isEmpty()) {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return orderPrice;
				case 3:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 70);
				case 4:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 71);
				// These alert types return an empty price.
				case 5:
				case 6:
				case 7:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					return orderPrice;
				default:
					return "";
			}
		}
		if (beyondLimitFlag) {
			if (alertType == 0 || alertType == 2) {
				if (priceAlter) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					if (orderPrice.isEmpty()) {
						orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					}
					return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
				}
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 72);
				if (orderPrice.isEmpty()) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			} else if (alertType == 1) {
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
				if (orderPrice.isEmpty()) {
					orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				}
				if (priceAlter) {
					return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			} else {
				return orderPrice;
			}
		}
		String priceTxt = priceEdit.getText().toString();
		return priceTxt;
	}

	/**
	 * In the same precedence as getOrderPriceText, but the side comes from wfjglx, and an unknown
	 * alert type returns the localized market-price label instead of "".
	 */
	private String getDefaultOrderPrice(char wfjglx) {
		String orderPrice = "";
		if (currentOptionRecord == null) {
			return orderPrice;
		}
		if (alertType != -1 && !beyondLimitFlag) {
			switch (alertType) {
				case 0:
					if (wfjglx == '1') {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
					}
					return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
				case 1:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 5);
				case 2:
					if (wfjglx == '1') {
						return PbViewTools.getStringByFieldID(currentOptionRecord, 73);
					}
					return PbViewTools.getStringByFieldID(currentOptionRecord, 72);
				case 3:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 70);
				case 4:
					return PbViewTools.getStringByFieldID(currentOptionRecord, 71);
				default:
					return mActivity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
			}
		}
		if (beyondLimitFlag) {
			int buyFieldId;
			int sellFieldId;
			if (alertType == 0) {
				buyFieldId = 72;
				sellFieldId = 73;
			} else if (alertType == 1) {
				buyFieldId = 5;
				sellFieldId = 5;
			} else if (alertType == 2) {
				buyFieldId = 73;
				sellFieldId = 72;
			} else {
				return orderPrice;
			}
			if (wfjglx == '1') {
				orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, buyFieldId);
				// A missing quote, or the placeholder "----", becomes "0" so that no step is
				// applied to text that is not a number.
				if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----")) {
					return "0";
				}
				return PbViewTools.getPriceByStep(orderPrice, mPriceStep, false, mPriceDecimal);
			}
			orderPrice = PbViewTools.getStringByFieldID(currentOptionRecord, sellFieldId);
			if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----")) {
				return "0";
			}
			return PbViewTools.getPriceByStep(orderPrice, mPriceStep, true, mPriceDecimal);
		}
		orderPrice = priceEdit.getText().toString();
		return orderPrice;
	}

	private void loadStepPriceInfo() {
		// The difference and step are reset first, so a contract that is not in the list keeps the
		// defaults: a step of 0.0001 and a difference of 0.
		mPriceDiff = 0;
		mPriceStep = 0.0001f;

		if (currentOptionRecord == null) {
			return;
		}

		String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
		JSONObject oneItem;
		String stockCode, market;

		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

		JSONObject data = currentTradeData.GetStepOptionDealedList();
		JSONArray array = (JSONArray) data.get("data");
		if (array == null) {
			return;
		}

		int i, count = array.size();
		for (i = 0; i < count; i++) {
			oneItem = (JSONObject) array.get(i);

			market = oneItem.b("54");
			stockCode = oneItem.b("63");

			// The first row matching both contract and trade market wins; market codes are
			// compared after converting the quote market to a trade market.
			if (stockCode.equalsIgnoreCase(currentOptionRecord.ContractID) && market.equalsIgnoreCase(marketCode)) {
				String value = oneItem.b("280");
				mPriceDiff = PbSTD.StringToValue(value);

				value = oneItem.b("245");
				mPriceStep = PbSTD.StringToValue(value);

				// The format string is built from mPriceDecimal; for example, 4 gives "%.4f", so a
				// step of 0.01 is shown as "0.0100".
				String format = String.format("%%.%df", mPriceDecimal);
				mTvBuyPrice.setText(String.format(format, mPriceStep));
				mTvSellPrice.setText(String.format(format, mPriceStep));
				return;
			}
		}
	}
}
