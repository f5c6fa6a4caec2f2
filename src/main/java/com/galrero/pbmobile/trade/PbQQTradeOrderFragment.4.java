package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权交易下单页面
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,ProfitCheckManager.AfterCheck{

	private static final int INDEX_TWO = 2;

	View fragmentRoot;
	View bottomView;//底部布局
	ViewFlipper mViewFlipper;

	private PbAutoScaleTextView autoScaleText, mRateView;//期权名称，涨跌幅
	private TextView firstValueText, mSellHoldCountView, mTotalBuyView, fourthValueText, buyPriceLabel, mRateLabelView;
	public TextView mLeftOptionName, mLeftOptionPrice, mRightOptionName, mRightOptionPrice;
	private View leftBackLayout,mNextOptionBtn;//上一个合约 下一个合约
	private ImageView leftBackImage;//返回图标
	private ImageView mNextArrow;
	private PbAutoScaleTextView buyPriceText;
	private CheckBox bdCheckBox;// 备兑开仓选择框
	private EditText priceEdit, amountEdit;// 委托价格、委托数量
	private View orderButton1, orderButton2, orderButton3, orderButton4, mBDExtraView;
	private View buyOpenButton;
	private TextView mAddNumLeftView, mAddNumRightView;
	private int mPriceDecimal = 4;//价格单位如0.0001

	private JSONObject holdStockData;//持仓缓存
	private PbQqSJPopWindow mPricePopWindow;

	private int cdAccountIndex;
	private int cdSeatIndex;
	private PbModuleObject hqModule;

	private int[] mKMSLValues;
	private int[] mKMSLData;

	private ArrayList<PbCodeInfo> codeInfoList;

	private int mSelectedIndex = -1;
	private boolean initialized = false;
	private PbCodeInfo currentCodeInfo = null;
	private PbStockRecord currentOptionRecord = null;

	public boolean mbFok = false;
	private boolean bdFlag = false;

	public int mViewSwitcherIndex = 0;//当前页签下标，3 为走势

	private Timer mKMSLTimer = null;
	private Timer mDrwtTimer = null;
	private long mDrwtInterval = 0;

	private int optionIndex = 0;//当前期权下标
	private PbStockRecord leftOptionRecord = null, mNextOptionRecord = null;

	private int mOrderState = 106;//市价委托状态
	private int mDefaultOrderMode = -1;
	private boolean beyondLimitFlag = false;

	int defaultValue = 100;

	protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

	/**
	 * Re-applies the button enable state for the stored order state (100-103, 106) each time the
	 * page becomes visible. If the current global option differs from the displayed one by
	 * contract or market, mSelectedIndex is reset to -1. While hidden, the state returns to 106
	 * unless covered-open mode (bdFlag) is on.
	 */
	@Override
	public void onResume() {
		if (!isHidden()) {
			PbCodeInfo globalCodeInfo = PbGlobalData.getInstance().getCurrentOption();
			if (globalCodeInfo != null && currentCodeInfo != null
					&& (globalCodeInfo.ContractID != null || currentCodeInfo.ContractID != null)) {
				// The outer test passes when only one ContractID is non-null. If
				// globalCodeInfo.ContractID is null here, equalsIgnoreCase throws.
				if (!globalCodeInfo.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID)
						|| globalCodeInfo.MarketID != currentCodeInfo.MarketID) {
					mSelectedIndex = -1;
				}
			}

			// 106 enables every order button and the covered-open extra view. Each other state
			// enables only one close/open button group.
			if (mOrderState == 106) {  // 初始态
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			} else if (mOrderState == 100) {
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(false);
				bdFlag = false;

			} else if (mOrderState == 102) {
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(false);

				mBDExtraView.setEnabled(false);
			} else if (mOrderState == 103) {
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(false);
				buyOpenButton.setEnabled(false);

				mBDExtraView.setEnabled(false);
				bdFlag = false;

			}else if (mOrderState == 101){
				orderButton1.setEnabled(false);
				orderButton4.setEnabled(false);
				orderButton3.setEnabled(false);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(false);
				mBDExtraView.setEnabled(true);

				bdFlag = false;
			} else { // 初始态
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);
				bdFlag = false;
			}

			// The handler is registered before the queries below are sent, so their replies are
			// delivered to this fragment.
			PbJYDataManager.getInstance().setHandler(mHandler);
			requestListQuery();
			updateAllData();
			PbCodeInfo pbCodeInfo = PbGlobalData.getInstance().getCurrentOption();
			// Reads the cached position list for the current option. A volume of "0" is shown as
			// an empty field, not as 0.
			JSONArray array = (JSONArray) holdStockData.get("data");
			String strvol = findOptionVolume(array, pbCodeInfo);
			updateHQView(strvol.equalsIgnoreCase("0") ? "" : strvol, true);

			getPriceDecimals();
			updateAllView();
			//获取资金
			requestMoneyData();
			//获取持仓
			requestHoldStock(null, null);

			subscribeQuotes();
			resetCountKeyboard();

			if (3 == mViewSwitcherIndex) {
				requestTrendQuery();//走势
			}
		} else {
			if (!bdFlag) {
				mOrderState = 106;//进页面后初始值
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The timers are cancelled after super.onDestroy(). awaitTermination waits at most 500 ms
		// for queued worker tasks and does not stop the executor.
		dissmissProgress();
		super.onDestroy();
		cancelKMSLTimer();
		cancelDrwtTimer();
		cancelPrimaryTimer();
		cancelSecondaryTimer();
		try {
			workerThread.awaitTermination(500, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e)
		{
			e.printStackTrace();
		}

	}

	public void updateAllView()
	{
		updateKMSLView(mKMSLData);
		updateMoneyViews();
		refreshKcView();
	}


	public void updateKMSLView(int[] kmsl)
	{
		if (!initialized) {
			return;
		}

		updateKMSLTexts(kmsl);
		updateHoldSummary();
	}

	/**
	 * Shows the openable amounts: kmsl[0] for buy and kmsl[2] for sell. A negative value leaves
	 * the old text in place. Until the five-level quote returns a price ("----"), the amount shows
	 * 0 instead of the computed count.
	 */
	private void updateKMSLTexts(int[] kmsl){
		if (!initialized) {
			return;
		}
		String priceBuy = getDefaultOrderPrice('0');
		String priceSell = getDefaultOrderPrice('1');
		if (kmsl[0] >= 0) {
			String firarStr = String.valueOf(kmsl[0]);
			if (priceBuy.equalsIgnoreCase("----")) {//五档还没有返回价格
				firarStr = "0";
				firstValueText.setText(firarStr);
			}else {
				firstValueText.setText(firarStr);
			}
		}
		if (kmsl[2] >= 0) {
			String  secoStr = String.valueOf(kmsl[2]);
			if (priceSell.equalsIgnoreCase("----")) {//五档还没有返回价格
				secoStr = "0";
				mSellHoldCountView.setText(secoStr);
			}else {
				mSellHoldCountView.setText(secoStr);
			}
		}
	}

	/**
	 * Sums the position volumes that match the current option by its quote market and code. In
	 * covered-open mode, only covered buy-side rows count toward buyCount. Otherwise covered rows
	 * are skipped, and the rest are split into buy (field 112 non-zero) and sell (field 112 zero).
	 */
	private void updateHoldSummary(){
		if (holdStockData == null || currentOptionRecord == null) {
			return;
		}
		JSONArray array = (JSONArray) holdStockData.get("data");
		if (array == null) {
			return;
		}

		int buyCount = 0;
		int sellCount = 0;
		for (int i = 0; i < array.size(); i++) {
			JSONObject object = (JSONObject) array.get(i);
			String marketId = object.b("54");
			String stockId = object.b("63");
			StringBuffer stockIdBuffer = new StringBuffer();
			// Trade market/code are converted to the quote market/code so they can be compared
			// with HQRecord. The converted code is written into stockIdBuffer.
			short stockMarketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketId, stockId,
					stockIdBuffer, null);
			if (currentOptionRecord.HQRecord != null && currentOptionRecord.HQRecord.MarketID == stockMarketId
					&& currentOptionRecord.HQRecord.ContractID.equalsIgnoreCase(stockIdBuffer.toString())) {
				float currentenableqty = PbSTD.StringToValue(object.b("112")); // 可清
				float currentcoverqty = PbSTD.StringToValue(object.b("125")); // 备兑
				boolean isBuy = true;
				boolean isBDOpen = false;
				if (currentenableqty == 0) { // 可清卖
					isBuy = false;
				}
				if (currentcoverqty == 1) { // 备兑
					isBDOpen = true;
				}

				String totalStock = getOptionVolume(object);
				if (bdFlag) {
					if (isBuy && isBDOpen) {
						buyCount += PbSTD.StringToInt(totalStock);
					}
				} else {
					if (isBDOpen) {
						continue;
					}
					if (isBuy) {
						buyCount += PbSTD.StringToInt(totalStock);
					} else {
						sellCount += PbSTD.StringToInt(totalStock);
					}
				}
			}
		}
		mTotalBuyView.setText(buyCount + "");
		fourthValueText.setText(sellCount + "");

		updateCloseButtons(buyCount,sellCount);
	}

	/**
	 * Close buttons are enabled only when there is volume to close. With the bottom bar visible,
	 * buy volume drives orderButton4 and sell volume drives orderButton2. Otherwise, when the root
	 * is visible, sell volume drives the covered-open extra view.
	 */
	private void updateCloseButtons(int enableAmountToBuy,int enableAmountToSell){
		if (bottomView.getVisibility() == View.VISIBLE) {
			orderButton4.setEnabled(enableAmountToBuy > 0);
			orderButton2.setEnabled(enableAmountToSell > 0);
		} else if (fragmentRoot.getVisibility() == View.VISIBLE) {
			mBDExtraView.setEnabled(enableAmountToSell > 0);
		}

	}

	/**
	 * The interval is 0 or less means no polling. The timer is repeating, but each tick cancels
	 * it, so it fires once per start.
	 */
	private void startDrwtTimer() {
		if (mDrwtInterval <= 0) {
			return;
		}
		cancelDrwtTimer();
		mDrwtTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				onDrwtTimerTick();
			}
		};
		mDrwtTimer.schedule(task, mDrwtInterval, mDrwtInterval);
	}

	private void cancelDrwtTimer() {
		if (mDrwtTimer != null) {
			mDrwtTimer.cancel();
		}
		mDrwtTimer = null;
	}

	private void onDrwtTimerTick() {
		cancelDrwtTimer();
		requestDRWT();
	}

	/**
	 * Debounces the openable-amount query. A pending request is cancelled first, and nothing is
	 * scheduled when the price field is empty or no option is selected. The task runs on the Timer
	 * thread, not the UI thread.
	 */
	private void scheduleKMSLRequest(long delayTime) {
		cancelKMSLTimer();
		if (priceEdit.getText().length() <= 0 ||currentOptionRecord == null || currentOptionRecord.ContractID.isEmpty()){
			return;
		}
		mKMSLTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				char SJType = getSjTypeCode();

				requestKMSL(currentOptionRecord,SJType);
			}
		};
		mKMSLTimer.schedule(task, delayTime);
	}

	/**
	 * Returns the delay in ms before re-querying an order. Non-buy/sell entrust types ('0' or
	 * unset) get 2000 ms. A non-zero field 117 turns the order into a sell.
	 */
	private long calcRequestDelay(JSONObject cpObj,PbStockRecord stockRecord) {
		char wt_lb = 0;
		boolean buy = false;
		String bssign = cpObj.b("127");//委托类别
		if(bssign != null && bssign.length() > 0)
		{
			wt_lb = bssign.charAt(0);
		}
		if ('0' == wt_lb || 0 == wt_lb) {
			buy = true;
		}
		else
		{
			return 2000;//默认 2秒
		}
		float stockQty = PbSTD.StringToValue(cpObj.b("117"));
		if (stockQty != 0) {
			buy = false;
		}
		float orderPrice = PbSTD.StringToValue(cpObj.b("129")); //委托价格
		float newPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
		float cjjj = (float) stockRecord.HQRecord.currentCJAveragePrice;

		// Buy: when the order price is above the last price or the average traded price by more
		// than 0.00009, it refreshes in 1000 ms. When it equals either within ±0.00009 and there
		// is traded volume, it also refreshes in 1000 ms. Otherwise it returns 0.
		if (buy) { // 买
			// A best ask below 1 returns 0 at once and skips the price checks.
			if (stockRecord.HQRecord.sellPrice[0] < 1) {
				return 0;
			}
			float priceDiff = orderPrice - newPrice;
			float cjjjDiff = orderPrice - cjjj;
			if (priceDiff > 0.00009f) {
				return 1000;
			}else if(cjjjDiff > 0.00009f && cjjj != 0){
				return 1000;
			}
			else if ( (priceDiff <= 0.00009f &&  priceDiff > -0.00009f)
					|| ( (cjjjDiff <= 0.00009f && cjjjDiff > -0.00009f) && cjjj != 0) )
			{
				if (stockRecord.HQRecord.currentCJ > 0) {// 有成交量，一秒后刷新
					return 1000;
				}
			}
		}
		else // 卖
		{
			// Sell mirrors buy, with the differences reversed: the last or average price is above
			// the order price.
			if (stockRecord.HQRecord.buyPrice[0] < 1) {
				return 0;
			}
			float priceDiff = newPrice - orderPrice;
			float cjjjDiff = cjjj - orderPrice;
			if (priceDiff > 0.00009f) {
				return 1000;
			}
			else if(cjjjDiff > 0.00009f && cjjj != 0){
				return 1000;
			}
			else if ( (priceDiff <= 0.00009f && priceDiff > -0.00009f)
					|| ((cjjjDiff <= 0.00009f && cjjjDiff > -0.00009f)&& cjjj != 0) )
			{
				if (stockRecord.HQRecord.currentCJ > 0) {// 有成交量，一秒后刷新
					return 1000;
				}
			}
		}
		return 0;
	}

	private void cancelKMSLTimer() {
		if (mKMSLTimer != null) {
			mKMSLTimer.cancel();
		}
		mKMSLTimer = null;
	}

	/**
	 * 左右期权名称、价格及切换按钮状态
	 */
	private void updateOptionViews() {
		// The left neighbour is shown only while optionIndex-1 is a valid index. The name is cut
		// after the first "购" (call, OptionCP 0) or "沽" (put, OptionCP 1). indexOf returns -1 when
		// the character is absent, so the full name is kept.
		if (leftOptionRecord != null && (optionIndex - 1) >= 0 && (optionIndex - 1) < codeInfoList.size()) {
			String leftOptionName = leftOptionRecord.ContractName;
			if (leftOptionRecord.OptionRecord.OptionCP == 0) {
				leftOptionName = leftOptionName.substring(leftOptionName.indexOf("购")+1);
			}else if(leftOptionRecord.OptionRecord.OptionCP == 1){
				leftOptionName = leftOptionName.substring(leftOptionName.indexOf("沽")+1);
			}
			mLeftOptionName.setText(leftOptionName);
			mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(leftOptionRecord, 5));
		} else {
			mLeftOptionName.setText("--");
			mLeftOptionPrice.setText("--");
		}
		if (mNextOptionRecord != null && (optionIndex + 1) > 0 && (optionIndex+1) < codeInfoList.size()) {
			String rightOptionName = mNextOptionRecord.ContractName;
			if (mNextOptionRecord.OptionRecord.OptionCP == 0) {
				rightOptionName = rightOptionName.substring(rightOptionName.indexOf("购")+1);
			}else if(mNextOptionRecord.OptionRecord.OptionCP == 1){
				rightOptionName = rightOptionName.substring(rightOptionName.indexOf("沽")+1);
			}
			mRightOptionName.setText(rightOptionName);
			mRightOptionPrice.setText(PbViewTools.getStringByFieldID(mNextOptionRecord, 5));
		} else {
			mRightOptionName.setText("--");
			mRightOptionPrice.setText("--");
		}
		// Previous is disabled at index 0 and next at the last index. With no current option, both
		// are disabled.
		if (currentCodeInfo != null) {
			if (optionIndex <= 0) {
				leftBackLayout.setEnabled(false);
				leftBackLayout.setClickable(false);
				mNextOptionBtn.setEnabled(true);
				mNextOptionBtn.setClickable(true);
				leftBackImage.setEnabled(false);
				mNextArrow.setEnabled(true);
			} else if (optionIndex < codeInfoList.size()-1) {
				leftBackLayout.setEnabled(true);
				leftBackLayout.setClickable(true);
				mNextOptionBtn.setEnabled(true);
				mNextOptionBtn.setClickable(true);
				leftBackImage.setEnabled(true);
				mNextArrow.setEnabled(true);
			} else {
				leftBackLayout.setEnabled(true);
				leftBackLayout.setClickable(true);
				mNextOptionBtn.setEnabled(false);
				mNextOptionBtn.setClickable(false);
				leftBackImage.setEnabled(true);
				mNextArrow.setEnabled(false);
			}
		}else {
			leftBackLayout.setEnabled(false);
			leftBackLayout.setClickable(false);
			mNextOptionBtn.setEnabled(false);
			mNextOptionBtn.setClickable(false);
			leftBackImage.setEnabled(false);
			mNextArrow.setEnabled(false);
		}
	}

	public void updateHQView(String vol, boolean clearPriceAndVol) {
		if (currentOptionRecord != null) {
			autoScaleText.setText(currentOptionRecord.ContractName);
			if (mPricePopWindow != null) {
				mPricePopWindow.initSelected();
			}
			mPriceDecimal = currentOptionRecord.PriceDecimal;

			// Covered open applies only to calls (OptionCP 0). Puts and no selection clear bdFlag.
			if (currentOptionRecord.OptionRecord.OptionCP == 0) {
				bdCheckBox.setEnabled(true);
				bdCheckBox.setChecked(bdFlag);
			} else {
				bdCheckBox.setEnabled(false);
				bdCheckBox.setChecked(false);
				bdFlag = false;
			}

		} else {
			autoScaleText.setText("选择期权");
			bdCheckBox.setEnabled(false);
			bdCheckBox.setChecked(false);
			bdFlag = false;
		}

		// A full refresh reloads the default price and quantity and turns FOK off. Otherwise only
		// the price button label is refreshed.
		if (currentOptionRecord != null && clearPriceAndVol) {
			setInitPriceAndVolume(); // 设置下单价格，数量
			mbFok = false;
			setFokVisible(mbFok);
			int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
			amountEdit.setText(String.valueOf(count));
		} else {
			updateOrderPriceBtn();
		}
		updateHQColors();

		updateOptionViews();

		refreshTrendFiveView();
	}

	private void updateHQColors() {
		if (currentOptionRecord != null) {
			mRateLabelView.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 73));
			mRateView.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 73));
			mRateView.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 73));//涨跌幅
			buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 72));
			buyPriceText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 72));
			buyPriceText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 72));
		}
	}

	// 初始化下单价格，数量
	public void setInitPriceAndVolume() {
		mDefaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
		beyondLimitFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
		mAddNumLeftView.setText("" + PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1));
		mAddNumRightView.setText("" + PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1));
		// The stored order mode indexes sKjbjTypesSH directly. A saved value outside that array's
		// range throws.
		setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[mDefaultOrderMode]);
		updateOrderPriceBtn();
		int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
		amountEdit.setText(String.valueOf(count));
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int selectedPos;
		if(checkedId == R.id.pb_qq_cc_radio)
		{
			switchView(0, true);
			requestHoldStock(null, null);
			return;
		}
		else if(checkedId == R.id.pb_qq_kc_radio)
		{
			switchView(1, true);
			requestDRWT();
			return;
		}
		else if(checkedId == R.id.pb_qq_wd_radio)
		{
			selectedPos = 2;
		}
		else if(checkedId == R.id.pb_qq_zs_radio)
		{
			selectedPos = 3;
		}
		else if(checkedId == R.id.pb_qq_zx_radio)
		{
			selectedPos = 4;
		}
		else
		{
			return;
		}

		switchView(selectedPos, true);

	}

	/**
	 * Moves one step through codeInfoList, publishes the new option globally, and resets to state
	 * 106 with all buttons enabled. Out-of-range moves return with no change.
	 */
	private void switchOption(boolean isLeft) {
		if (isLeft) {
			if (optionIndex <= 0) {
				return;
			} else {
				optionIndex--;
				PbGlobalData.getInstance().setCurrentOption(codeInfoList.get(optionIndex));

				mOrderState = 106;
				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			}
		} else {
			if (optionIndex < 0 || optionIndex >= codeInfoList.size() - 1) {
				return;
			} else {
				optionIndex++;
				PbGlobalData.getInstance().setCurrentOption(codeInfoList.get(optionIndex));
				mOrderState = 106;//进页面后初始值

				orderButton1.setEnabled(true);
				orderButton4.setEnabled(true);
				orderButton3.setEnabled(true);
				orderButton2.setEnabled(true);
				buyOpenButton.setEnabled(true);

				mBDExtraView.setEnabled(true);

			}
		}

		//订阅当前、左右期权
		subscribeQuotes();
		updateOptionData(false);
		//更新行情
		updateHQView("", true);
		if (3 == mViewSwitcherIndex) {
			requestTrendQuery();//走势
		}
	}

	/**
	 * 订阅当前、左右期权，持仓及自选期权行情
	 */
	private void subscribeQuotes() {
		ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>();
		{
			if (currentCodeInfo != null) {
				codeInfoList.add(currentCodeInfo);
			}
			if (leftOptionRecord != null) {
				codeInfoList.add(new PbCodeInfo(leftOptionRecord.MarketID, leftOptionRecord.ContractID));
			}
			if (mNextOptionRecord != null) {
				codeInfoList.add(new PbCodeInfo(mNextOptionRecord.MarketID, mNextOptionRecord.ContractID));
			}
			JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
			if (holdStock != null) {
				JSONArray array = (JSONArray) holdStock.get("data");

				if (array != null) {
					for (int k = 0; k < array.size(); k++) {
						JSONObject object = (JSONObject) array.get(k);
						String market = object.b("54");
						String code = object.b("63");
						StringBuffer marketId = new StringBuffer();
						int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, marketId, null);
						boolean bNeedSubscribe = true;
						for (int j = 0; j < codeInfoList.size(); j++) {
							if (marketID == codeInfoList.get(j).MarketID
									&& marketId.toString().equalsIgnoreCase(codeInfoList.get(j).ContractID)) {
								bNeedSubscribe = false;
								break;
							}
						}
						if (bNeedSubscribe) {
							codeInfoList.add(new PbCodeInfo((short) marketID, marketId.toString()));
						}
					}
				}
			}
		}
		//自选期权
		ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
		if (selfStockList != null) {
			for (int j = 0; j < selfStockList.size(); j++) {
				PbCodeInfo pbCodeInfo = selfStockList.get(j);
				String contractId = pbCodeInfo.ContractID;
				short marketId = pbCodeInfo.MarketID;
				if (PbDataTools.isStockQiQuan(marketId)) {// 期权
					boolean bNeedSubscribe = true;
					for (int k = 0; k < codeInfoList.size(); k++) {
						if (marketId == codeInfoList.get(k).MarketID &&
								contractId.equalsIgnoreCase(codeInfoList.get(k).ContractID)) {
							bNeedSubscribe = false;
							break;
						}
					}

					if (bNeedSubscribe) {
						codeInfoList.add(pbCodeInfo);
					}
				}
			}
		}
		PbJSONArray array = new PbJSONArray();
		{
			for (int i = 0; i < codeInfoList.size(); i++) {
				PbCodeInfo pbCodeInfo = codeInfoList.get(i);
				PbJSONObject temp = new PbJSONObject();
				temp.put("2", PbSTD.IntToString(pbCodeInfo.MarketID), false);
				temp.put("3", pbCodeInfo.ContractID, false);
				array.add(temp.getString());
			}
		}
		PbJSONObject jsonObject = new PbJSONObject();
		{
			jsonObject.put("1", array.getString(), true);
		}
		String hqList = jsonObject.toJSONString();
		if (hqModule.mModuleObj != null) {
			// The subscribe result is kept in mKMSLValues[1].
			mKMSLValues[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(cdAccountIndex, cdSeatIndex, 0, hqList);
		}
	}
}
