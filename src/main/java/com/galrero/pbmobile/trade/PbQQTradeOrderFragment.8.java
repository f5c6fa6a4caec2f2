package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {
	public View mView;
	View topView;
	View bottomView;
	ViewFlipper contentFlipper;
	private PbModuleObject hqModule;
	private char directionChar;
	private String directionText;
	private JSONObject holdStockData;
	private CheckBox bdCheckBox;

	private TextView mAvailableFundsLabel;
	private TextView mAvailableFundsView;
	private TextView mRiskLabel;
	private TextView mRiskView;
	private TextView[] mLabelViews;
	private TextView[] mValueViews;
	private JSONObject mMoneyData;
	private char kpbzFlag;

	private ArrayList<PbTradeZJRecord> mZJRecordList;
	private View orderButton1, orderButton2, orderButton3, orderButton4, buyOpenButton;
	private EditText amountEdit;
	private PbQQCodePriceKeyBoard priceKeyBoard;//价格键盘
	private View mBDExtraView;

	private boolean initialized = false;
	private PbCodeInfo currentCodeInfo = null;
	private Dialog mProgressDialog;
	private PbStockRecord currentOptionRecord = null;
	private int[] mKMSLValues;

	private boolean bdFlag = false;
	private static final int DEFAULT_MODE = 2;

	private int cdAccountIndex;
	private int cdSeatIndex;
	ArrayList<Integer> cdRequestNos = new ArrayList<>();

	private Timer mProgressTimer = null;
	public ArrayList<Integer> mWTRequestCodeArray;
	public ArrayList<Integer> mKJFSRequestCodeArray;
	private int mOrderState = 106;
	private int alertType = -1;
	private boolean beyondLimitFlag = false;
	private boolean mResponseReceived = true;
	protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

	/**
	 * Places an order from an existing local record. isFirstResponse picks which request-code list
	 * and which mKMSLValues slot (10 or 11) the order is tracked under, so replies to the two
	 * kinds of submission can be told apart.
	 */
	public void requestWTWithFlag(final PbTradeLocalRecord wtRecord, boolean isFirstResponse) {
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(wtRecord.mWTSL);
		// Splitting happens only when a positive chunk size is configured and the order amount is
		// larger than it. A setting of 0 or an amount no larger than the chunk sends one order.
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			ArrayList<Integer> requestCodeArray;
			// The chosen list is cleared before reuse so request codes from an earlier split order
			// are not mixed with the new ones.
			if(isFirstResponse){
				if(mWTRequestCodeArray ==null){
					mWTRequestCodeArray = new ArrayList<>();
				}else {
					mWTRequestCodeArray.clear();
				}
				requestCodeArray = mWTRequestCodeArray;
			}else {
				if(mKJFSRequestCodeArray ==null){
					mKJFSRequestCodeArray = new ArrayList<>();
				}else {
					mKJFSRequestCodeArray.clear();
				}
				requestCodeArray = mKJFSRequestCodeArray;
			}
			submitSplitOrders(requestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			if(isFirstResponse){
				mKMSLValues[10] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
						wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			}else {
				mKMSLValues[11] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
						wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			}
			showProgress();
		}
	}

	/**
	 * Sends numValue as a series of orders of at most maxOrderNum each, on the single worker
	 * thread. For example, 23 with a chunk of 10 sends 10, 10, then 3. Request codes are appended
	 * to outArray in send order from that thread, so the list keeps growing after the caller has
	 * returned and shown progress.
	 */
	private void submitSplitOrders(final ArrayList<Integer> outArray, final int numValue, final int maxOrderNum,final PbTradeLocalRecord wtRecord) {
		workerThread.execute(new Runnable() {
			@Override
			public void run() {
				int rest_count = numValue;
				int order_count = 0;

				// If numValue is zero or negative, the loop never runs and nothing is sent.
				while(rest_count > 0){
					if(rest_count > maxOrderNum){
						order_count = maxOrderNum;
						rest_count -= maxOrderNum;
					}else{
						order_count = rest_count;
						rest_count = 0;
					}
					String orderAmount = PbSTD.IntToString(order_count);
					int requestCode = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
							wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, orderAmount, wtRecord.mWTPrice,
							wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
					outArray.add(requestCode);
					try {
						// Waits for the trade data's configured interval between consecutive
						// submissions. An interrupt is only logged, and the loop continues with
						// the next chunk.
						Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The split decision uses the amount typed in amountEdit, but the single-order path sends
	 * wtRecord.mWTSL. Keep the two in step when changing either.
	 */
	private void submitOrder(PbTradeLocalRecord wtRecord) {
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(amountEdit.getText().toString());
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			if(mWTRequestCodeArray ==null){
				mWTRequestCodeArray = new ArrayList<>();
			}else {
				mWTRequestCodeArray.clear();
			}
			submitSplitOrders(mWTRequestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			mKMSLValues[5] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
					wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mMMLB, wtRecord.mKPBZ, wtRecord.mWTSL, wtRecord.mWTPrice,
					wtRecord.mGDZH, wtRecord.mXWH, wtRecord.mBDFlag, wtRecord.mSJType);
			showProgress();
		}

	}

	/**
	 * Builds the order from the currently selected option record and the direction, open/close and
	 * covered flags. The market is converted from the quote market to the trade market before the
	 * account and seat are looked up.
	 */
	private void submitStockOrder() {
		String market = PbTradeData.GetTradeMarketFromHQMarket(
				currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
		char mmlb = directionChar;
		int bdFlagVaule = bdFlag ? 1 : 0;
		int configChaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
		int orderAmount = PbSTD.StringToInt(amountEdit.getText().toString());
		if(configChaiDanNum>0 && configChaiDanNum<orderAmount){//需要拆单
			if(mWTRequestCodeArray ==null){
				mWTRequestCodeArray = new ArrayList<>();
			}else {
				mWTRequestCodeArray.clear();
			}
			// mWTSL is left unset on purpose: submitSplitOrders supplies each chunk's amount
			// itself.
			PbTradeLocalRecord wtRecord = new PbTradeLocalRecord();
			wtRecord.mMarketCode = market;
			wtRecord.mStockCode = currentOptionRecord.ContractID;
			wtRecord.mMMLB = mmlb;
			wtRecord.mKPBZ = kpbzFlag;
			wtRecord.mWTPrice = directionText;
			wtRecord.mGDZH = gdzh;
			wtRecord.mXWH = xwh;
			wtRecord.mBDFlag = bdFlagVaule;
			wtRecord.mSJType = getSjTypeCode();

			submitSplitOrders(mWTRequestCodeArray,orderAmount,configChaiDanNum,wtRecord);
			showProgress();
		}else {
			// The single-order path also records its request code in slot 5, the same slot
			// submitOrder uses.
			mKMSLValues[5] = PbJYDataManager.getInstance().Request_WT(-1, cdAccountIndex, cdSeatIndex,
					market, currentOptionRecord.ContractID, mmlb, kpbzFlag, amountEdit.getText().toString(), directionText,
					gdzh, xwh, bdFlagVaule, getSjTypeCode());
			showProgress();
		}
	}

	/**
	 * Looks up orderId among today's orders by field "65" and cancels only the first match. If
	 * that order's status is not cancellable, it returns without sending anything. If no record
	 * matches, nothing is sent.
	 */
	public void requestWTCD(PbTradeLocalRecord wtRecord,String orderId) {
		JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
		JSONArray data = (JSONArray) jsonObject.get("data");
		for (int i=0; i<data.size(); i ++){
			JSONObject record = (JSONObject) data.get(i);
			String wtbh = record.getAsString("65");
			wtRecord.mStockCode = record.getAsString("63");
			if (wtbh.equalsIgnoreCase(orderId)){
				String wtzt = record.getAsString("156");
				if (!PbDataTools.isCDStatusEnabled(wtzt)){
					return;
				}
				// The cancel request is built only from fields of the matched record, plus the
				// shareholder account and seat already held in wtRecord.
				wtRecord.mWTBH = record.getAsString("65");
				wtRecord.mWTSHJ = record.getAsString("160");
				wtRecord.mGDZH = wtRecord.mGDZH;
				wtRecord.mMarketCode = record.getAsString("54");
				wtRecord.mXWH = wtRecord.mXWH;
				wtRecord.mXDXW = record.getAsString("162");
				wtRecord.mWTZT = record.getAsString("156");
				wtRecord.mWTZTMC = record.getAsString("157");
				wtRecord.mBiaodiCode = record.getAsString("121");
				wtRecord.mBiaodiMC = record.getAsString("122");
				wtRecord.mWTPrice = record.getAsString("129");
				wtRecord.mWTSL = record.getAsString("130");
				wtRecord.mKZZD = record.getAsString("44");

				// 撤单
				mKMSLValues[12] = PbJYDataManager.getInstance().Request_WTCD(-1, cdAccountIndex, cdSeatIndex,
						wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode,
						wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW, wtRecord.mKZZD);

				return;
			}
		}
	}
	/**
	 * 查询持仓
	 */
	public void requestHoldStock(String optionID, String optionName) {
		// optionID and optionName are not used. The query always asks for every position.
		mKMSLValues[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, cdAccountIndex, cdSeatIndex,null,null);
	}

	/**
	 * 请求行情数据
	 */
	private void requestTrendQuery() {
		JSONObject object = new JSONObject();
		object.put("4", 0);
		object.put("5", 0);
		object.put("6", 0);
		object.put("7", 0);
		String QueryInfo = object.toJSONString();
		// The query is skipped until the quote module is loaded and a contract is selected, so
		// slot 0 keeps its earlier value in that case.
		if(hqModule.mModuleObj != null&&currentCodeInfo!=null) {
			//传入合约信息
			mKMSLValues[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(
					cdAccountIndex,
					cdSeatIndex,
					currentCodeInfo.MarketID,
					currentCodeInfo.ContractID,
					QueryInfo);
		}
	}

	/**
	 * 请求行情数据alt
	 */
	private void requestTrendQueryAlt() {

		JSONObject object = new JSONObject();
		object.put("4", 0);
		object.put("5", 0);
		object.put("6", 0);
		object.put("7", 0);
		String QueryInfo = object.toJSONString();
		// Same query as requestTrendQuery, but its request code goes to slot 4 so its reply can be
		// told apart.
		if (hqModule.mModuleObj != null&&currentCodeInfo!=null) {
			//传入合约信息
			mKMSLValues[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(
					cdAccountIndex,
					cdSeatIndex,
					currentCodeInfo.MarketID,
					currentCodeInfo.ContractID,
					QueryInfo);
		}
	}

	/**
	 * 请求可买数量
	 */
	public void requestKMSL(PbStockRecord stockRecord, char directionValue) {
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		// Nothing is queried without trade data or before trade login.
		if(tradeData == null){
			return;
		}
		if (!tradeData.mTradeLoginFlag) {
			return;
		}
		String market = PbTradeData.GetTradeMarketFromHQMarket(
				stockRecord.MarketID, stockRecord.GroupFlag);
		String gdzh = tradeData.GetGDZHFromMarket(market);
		String xwh = tradeData.GetXWHFromMarket(market);

		// Buy and sell quantities are each queried at their own default order price.
		String buyPrice = getDefaultOrderPrice('0');
		String sellPrice = getDefaultOrderPrice('1');

		int bdFlagVaule = bdFlag ? 1:0;

		// When the covered flag is set, only the sell-side quantity is requested, and slot 6 keeps
		// its previous value.
		if (!bdFlag){
			mKMSLValues[6] = PbJYDataManager.getInstance().Request_KMSL(-1, cdAccountIndex, cdSeatIndex,
					market, stockRecord.ContractID, '0',
					'0', buyPrice, gdzh, xwh, bdFlagVaule, directionValue);
		}
		mKMSLValues[8] = PbJYDataManager.getInstance().Request_KMSL(-1, cdAccountIndex, cdSeatIndex,
				market, stockRecord.ContractID, '1',
				'0', sellPrice, gdzh, xwh, bdFlagVaule, directionValue);
	}
	/**
	 * 可撤单查询
	 */
	public void requestDRWT() {
		PbJYDataManager.getInstance().Request_DRWT(-1, cdAccountIndex, cdSeatIndex);
		Log.d("CDLOG"," request drwt");
	}

	/**
	 * 列表查询
	 */
	private void requestListQuery() {
		PbJYDataManager.getInstance().Request_ListQuery(6103,cdAccountIndex, cdSeatIndex, -1,null);
	}

	public void selfUpdate() {
		// Progress is shown before the request so the timeout starts counting from the send.
		showProgress();
		requestDRWT();//可撤单查询
	}

	/**
	 * 资金信息
	 */
	private void initFundViews() {
		mAvailableFundsLabel = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj);
		mAvailableFundsView = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj_amount);

		mRiskLabel = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd);
		mRiskView = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd_amount);

		mLabelViews = new TextView[] {
				mAvailableFundsLabel, mRiskLabel
		};
		mValueViews = new TextView[] {
				mAvailableFundsView, mRiskView
		};

		// Recreated on every call, so repeated calls do not duplicate entries.
		mZJRecordList = new ArrayList<PbTradeZJRecord>();
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null) {
			return;
		}

		boolean bSettingFundItems = false;
		if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
			bSettingFundItems = true;
		}

		if (bSettingFundItems) {
			mZJRecordList.addAll(tradeData.m_ZJDataList);
			return;
		}

		PbIniFile file = PbGlobalData.getInstance().getTradeCfgIni();
		int fundItemsCount = file.ReadInt("money_wt", "icount", 0);
		for (int i = 0; i < fundItemsCount; ++i) {
			String key = String.format("item%d", i + 1);
			String value = file.ReadString("money_wt", key, "");
			// Items with an empty entry or an empty title are skipped. An item whose step values
			// are missing is still added, with its defaults left as they are.
			if (value.isEmpty()) {
				continue;
			}
			String title = PbSTD.GetValue(value, 1, ',');
			if (title.isEmpty()) {
				continue;
			}
			PbTradeZJRecord fundRecord = new PbTradeZJRecord();
			fundRecord.mTitle = title;
			String firstStepStr = PbSTD.GetValue(value, 2, ',');
			if (firstStepStr.isEmpty()) {
				tradeData.m_ZJDataList.add(fundRecord);
				continue;
			}
			fundRecord.mStepVaules[0] = PbSTD.StringToInt(firstStepStr);
			String secondStepStr = PbSTD.GetValue(value, 3, ',');
			if (secondStepStr.isEmpty()) {
				tradeData.m_ZJDataList.add(fundRecord);
				continue;
			}

			fundRecord.mStepVaules[1] = PbSTD.StringToInt(secondStepStr);

			tradeData.m_ZJDataList.add(fundRecord);
		}

		// This fallback is used only when neither the cache nor the config produced any item. The
		// second step of the first item is -1.
		if (tradeData.m_ZJDataList.size() <= 0) {
			String[] item_titles = new String[] {
					"可用资金",
					"风险度"
			};
			int[] item_step1 = new int[] {
					0x5d,
					0x159
			};
			int[] item_step2 = new int[] {
					-1,
					0x6b
			};

			for (int i = 0; i < 2; i++) {
				PbTradeZJRecord record = new PbTradeZJRecord();
				record.mTitle = item_titles[i];
				record.mStepVaules[0] = item_step1[i];
				record.mStepVaules[1] = item_step2[i];
				tradeData.m_ZJDataList.add(record);
			}
		}
		mZJRecordList.addAll(tradeData.m_ZJDataList);
	}

	private void requestMoneyData() {
		PbJYDataManager.getInstance().Request_Money(-1, cdAccountIndex, cdSeatIndex);
	}

	private void loadMoneyData() {
		// The object created here is replaced right away by GetMoney(), so mMoneyData ends up
		// being whatever that returns.
		if (mMoneyData == null) {
			mMoneyData = new JSONObject();
		}

		mMoneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	private void updateMoneyViews() {
		if (mMoneyData == null) {
			return;
		}

		// Views are touched only after initialization. Before that, loaded data waits for a later
		// call.
		if (!initialized) {
			return;
		}

		JSONArray dataArray = (JSONArray) mMoneyData.get("data");

		if (dataArray != null) {
			int count = dataArray.size();
			// Every data record writes to the same label and value views, so the last record in
			// the array is what stays on screen.
			for (int idx = 0; idx < count; ++idx) {
				JSONObject item = (JSONObject) dataArray.get(idx);

				// mLabelViews and mValueViews are indexed by position in mZJRecordList. Keep the
				// two view arrays at least as long as that list.
				for (int i = 0; i < mZJRecordList.size(); ++i) {
					PbTradeZJRecord record = mZJRecordList.get(i);
					mLabelViews[i].setText(record.mTitle + ":");
					// The second step value is the field read when the first gives no value. A
					// null result is shown as "--".
					String value = PbTradeData.GetFieldValueStringWithBackup(
									record.mStepVaules[0],
									record.mStepVaules[1],
									item);
					if (value != null) {
						mValueViews[i].setText(value);
					} else {
						mValueViews[i].setText("--");
					}
				} // end for i
			} // end for idx 遍历资金记录
		} else { //end 资金记录非空
			mAvailableFundsView.setText("--");//可用资金
			mRiskView.setText("--");
		}
	}

	/**
	 * Clears covered mode: it re-enables the order buttons and extra view, unchecks the box and
	 * resets mOrderState. It does nothing when covered mode is already off.
	 */
	public void setInitBDStatus(){
		if(bdFlag){
			mOrderState = 0x6a;
			orderButton1.setEnabled(true);
			orderButton4.setEnabled(true);
			orderButton3.setEnabled(true);
			orderButton2.setEnabled(true);
			bdCheckBox.setChecked(false);
			buyOpenButton.setEnabled(true);
			mBDExtraView.setEnabled(true);
			bdFlag = false;
		}
	}

	private void updateChaoYiState(int alertType) {
		this.alertType = alertType;
		// Only alert types 0, 1 and 2 enable the beyond-one-tick option on the price keyboard. Any
		// other value, including -1, disables it. The beyond-limit flag is reset either way.
		if (alertType > -1 && alertType < 3) {
			if (priceKeyBoard != null) {
				priceKeyBoard.setChaoYiEnable(true);//支持超一档上
			}
		} else {
			if (priceKeyBoard != null) {
				priceKeyBoard.setChaoYiEnable(false);//不支持超一档上
			}
		}
		beyondLimitFlag = false;
	}

	/**
	 * True only if a held position matches the selected contract's ID (ignoring case), its quote
	 * market, and has a field "125" value starting with '1'.
	 */
	private boolean hasBDPosition() {
		if (holdStockData == null) {
			return false;
		}

		if (currentOptionRecord == null) {
			return false;
		}

		JSONArray data = (JSONArray) holdStockData.get("data");
		for (int i = 0; i < data.size(); ++i) {
			JSONObject record = (JSONObject) data.get(i);
			String contractID = record.getAsString("63");
			String tradeMarket = record.getAsString("54");
			int hqMarketID = PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, contractID);
			if (currentOptionRecord.ContractID.equalsIgnoreCase(contractID) &&
					(currentOptionRecord.HQRecord.MarketID == hqMarketID) &&
					record.getAsString("125").charAt(0) == '1') {
				return true;
			}
		}

		return false;
	}

	protected void showBatchCDProgress() {
		// Each show closes the previous dialog first. Since dissmissProgress nulls the shared
		// dialog, the layout set below is the one actually used.
		dissmissProgress();
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		// Only one timeout timer is live at a time. The previous one is cancelled before a new one
		// is scheduled.
		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread does not touch the UI. It posts to the handler, which runs 500
				// ms later, and only if the activity is still alive.
				if (mHandler == null) {
					return;
				}

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.发送超时消息
						if (cdRequestNos.size() > 0) {
							cdRequestNos.clear();
							mHandler.dispatchNetMsg(-2000,
									cdAccountIndex, cdSeatIndex,
									PbJYDataManager.getInstance()
											.getCurrentTradeData().cid);
						}
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	/**
	 * Same as showProgress but with the cost-check layout. The timeout message is always sent when
	 * the timer fires, unless progress was dismissed first.
	 */
	protected void showProfitCheckProgress() {
		dissmissProgress();
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_cost_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mHandler == null) {
					return;
				}

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.发送超时消息
						mHandler.dispatchNetMsg(-2000,
								cdAccountIndex, cdSeatIndex,
								PbJYDataManager.getInstance()
										.getCurrentTradeData().cid);
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	protected void showProgress() {
		dissmissProgress();
		// Cleared here and expected to be set true by the reply handling. If it is still false
		// when the timer fires, a -2000 timeout message is sent.
		mResponseReceived  = false;
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(PbActivityStack.getInstance()
					.currentActivity(), R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_send_loading);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		mProgressTimer = null;
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mHandler == null) {
					return;
				}

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						
						if (getActivity().isDestroyed()) {
							return;
						}
						// 1.关闭progressDialog
						dissmissProgress();
						// 2.未收到回应时发送超时消息
						if(!mResponseReceived){
							mHandler.dispatchNetMsg(-2000,
									cdAccountIndex, cdSeatIndex,
									PbJYDataManager.getInstance()
											.getCurrentTradeData().cid);
						}
					}
				}, 500);
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	protected void dissmissProgress() {

		// Cancelling the timer prevents a pending timeout from firing after the reply has already
		// been handled.
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
			// Nulled so the next show builds a fresh dialog with the layout that caller wants.
			mProgressDialog = null;
		}
	}

	private void noop() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 说明：输入框文本监听，光标移到末尾，输入框清空时同时清空关联文本
	 *
	 */
	class TradeTextWatcher implements TextWatcher {

		private EditText editText;
		private TextView clearTextView;

		public TradeTextWatcher(EditText editText, TextView clearTextView) {
			this.editText = editText;
			this.clearTextView = clearTextView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = editText.getText().length();
			// Moving the selection does not change the text, so calling it here does not trigger
			// this watcher again.
			editText.setSelection(len);
			if(len == 0 && clearTextView != null)
                clearTextView.setText("");

		}
	}
}
