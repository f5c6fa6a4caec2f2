package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataOther;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 
 *  现货交易主页面
 * 
 */

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, 
AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
	private static final  float ZERO_FLOAT = 0.0f;

	private int MODE_FILTER = 1000;

	private EditText amountEdit;		//下单数量
	private EditText priceEdit;		//下单价格


	private PbStockRecord currentStockRecord;

	private PbCodeInfo currentCodeInfo;

	private int orderMode;

	private boolean chaoyiOrderMode;

	private int accountId;

	private int kjfsSubCode;

	private float priceStep;
	private int amountStep = 1;
	ArrayList<PbStockSearchDataItem> stockSearchHistory;
	ArrayList<PbStockSearchDataItem> searchResults;
	int dealRowLimit;
	int dealFilterThreshold;
	boolean autoRefreshFlag;

	PbHandler handler;

	private PbAlertDialog alertDialog2;

	public PbTradeLocalRecord mTradeRecordQBPC;

	private int[] requestCodes;

	private RadioGroup  futuresChooseRadioGroup;

	@Override
	public void onClick(View v) {
		String price = "";
		int amount = 0;
		switch (v.getId()) {
			case R.id.order_buy_in_open://买入开仓

				submitOrder(100);
				break;
			case R.id.order_sell_in_open://卖出开仓

				submitOrder(101);
				break;

			case R.id.qq_reduceprice://点击“-”
				if (currentStockRecord == null){
					return;
				}
				// When a named price mode is active (orderMode not -1) or chaoyiOrderMode is on,
				// the step starts from the price that mode resolves to, not from the edit box
				// text. An empty result means no usable quote, so nothing changes.
				if ((orderMode != -1 ||chaoyiOrderMode)){
					price = getOrderPrice('0',false);
					if(price.isEmpty()){
						Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					price = priceEdit.getText().toString();
				}
				price = PbViewTools.getPriceByStep(price,priceStep,false,currentStockRecord.PriceDecimal);
				priceEdit.setText(price);
				// After a manual step the order switches to a user-entered price (-1), so the next
				// step starts from the edit box value.
				orderMode = -1;
				applyPriceType(orderMode);
				updateOrderPriceBtn();
				resetCounters();
				// Counters are reset and polling is delayed by 100 ms, presumably so a refresh
				// does not overwrite the price that was just typed.
				handlePollDelay(100L);
				break;

			case R.id.qq_addprice://点击“＋”
				if (currentStockRecord == null){
					return;
				}
				if ((orderMode != -1 ||chaoyiOrderMode)){
					price = getOrderPrice('1', true);
					if(price.isEmpty()){
						Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					price = priceEdit.getText().toString();
				}
				price = PbViewTools.getPriceByStep(price,priceStep,true,currentStockRecord.PriceDecimal);
				priceEdit.setText(price);
				orderMode = -1;
				applyPriceType(orderMode);
				updateOrderPriceBtn();
				resetCounters();
				updateOrderPriceBtn();
				handlePollDelay(100L);
				break;

			case R.id.qq_reduceamount://点击数量“-”
				if (currentStockRecord == null){
					return;
				}
				String strSL = amountEdit.getText().toString();
				if(strSL.length() <= 0){
					return ;
				}
				try {
					amount = Integer.parseInt(strSL);
				} catch (Exception e) {
					amount = (int)Double.parseDouble(strSL);
				}
				// A negative amount is reset straight to 0. Otherwise one step is subtracted and
				// the result floored at 0, e.g. 1 - 1 gives 0 and 0 - 1 stays 0.
				if(amount < 0){
					strSL = "0";
				}else{
					amount = amount - amountStep;
					if( amount < 0){
						amount = 0;
					}
					strSL = String.valueOf(amount);
				}
				amountEdit.setText(strSL);
				break;
			case R.id.qq_addamount://点击数量“＋”
				if (currentStockRecord == null){
					return;
				}
				strSL = amountEdit.getText().toString();
				if(strSL.length() <= 0){
					return ;
				}
				try {
					amount = Integer.parseInt(strSL);
				} catch (Exception e) {
					amount = (int)Double.parseDouble(strSL);
				}
				// There is no upper bound, so repeated taps keep adding amountStep.
				strSL = String.valueOf((amount + amountStep));
				amountEdit.setText(strSL);
				break;
			case 0:
			default:
				break;
		}
	}

	private JSONObject getHoldStockData(){
		PbJYDataManager jyDataManager = PbJYDataManager.getInstance();
		PbTradeData currentTradeData = jyDataManager.getCurrentTradeData();
		return currentTradeData.GetHoldStock();
	}

	private JSONObject getHoldStockItem(int absolutePosition) {
		JSONObject stockNode = getHoldStockData();
		JSONArray arry = null;
		if(stockNode != null)
		{
			arry = (JSONArray) stockNode.get("data");
		}

		if (arry != null) {
			// Positions beyond the end of the data array give null rather than throwing. Negative
			// positions are not checked.
			if (absolutePosition > arry.size() - 1)
				return null;
			return (JSONObject) arry.get(absolutePosition);
		}
		return null;
	}

	private void openStockDetail(int absolutePosition) {
		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		//游客限制
		if (PbRegisterManager.getInstance().isVisitorWithoutToken()&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),false)) {
			PbRegisterManager.getInstance().showRegisterPage(false);
			return;
		}

		String tradeMarket = item.getAsString("54");
		String tradeCode = item.getAsString("63");
		StringBuffer hqCode = new StringBuffer();
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, new StringBuffer());
		// A market id of 0 means the trade market and code could not be mapped to a quote market,
		// so no detail page opens.
		if (hqMarketID != 0 && hqCode.toString()!=null) {
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarketID);
			if (nameTable != null) {
				PbNameTableItem nameTableItem = new PbNameTableItem();
				nameTable.getItemData(nameTableItem, (short) hqMarketID, hqCode.toString());
				Intent intent = new Intent();
				intent.putExtra("market", nameTableItem.MarketID);
				intent.putExtra("code", nameTableItem.ContractID);
				intent.putExtra("groupflag",nameTableItem.GroupFlag);
				intent.putExtra("hideflag", "1");
				intent.putExtra("langflag", "1");
				PbUICommand cmd = new PbUICommand(801001, mActivity, intent, false);
				PbUIManager.getInstance().execUICommand(cmd);
			}
		}
	}

	private void showRevokeDialog(int absolutePosition) {
		PbJYDataManager.getInstance().resetOnlineTime();
		final PbTradeLocalRecord TradeRecord = new PbTradeLocalRecord();
		JSONArray arry = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		if (arry== null)
			return;
		if (absolutePosition > arry.size() - 1)
			return;
		JSONObject item = (JSONObject) arry.get(absolutePosition);
		if (item == null)
			return;
		item.getAsString("65");
		final String contractName = item.getAsString("64");
		TradeRecord.mStockCode = item.getAsString("63");//证券代码
		TradeRecord.mWTBH = item.getAsString("65");//委托编号
		TradeRecord.mWTSHJ = item.getAsString("159");//委托申报时间
		// This assigns the field to itself, so mGDZH stays at whatever the new record holds. The
		// account is filled from the market further down when it is null.
		TradeRecord.mGDZH = TradeRecord.mGDZH;//股东账号
		TradeRecord.mMarketCode = item.getAsString("54");
		TradeRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(TradeRecord.mMarketCode);//席位号
		TradeRecord.mXDXW = item.getAsString("162");
		TradeRecord.mWTZT = item.getAsString("156");//委托状态代码
		TradeRecord.mWTZTMC = item.getAsString("157");//委托状态名称
		TradeRecord.mBiaodiCode = item.getAsString("121");//标的代码
		TradeRecord.mBiaodiMC = item.getAsString("122");//标的名称
		TradeRecord.mWTPrice = item.getAsString("129");//委托价格
		int WTCXSL = 0;
		int WTSL = 0;
		String tmpWTSL = item.getAsString("130");
		if(tmpWTSL != null){
			WTSL = (int) PbSTD.StringToValue((tmpWTSL.length() == 0 ? "0" : tmpWTSL));
		}
		String tmpWTCXSL = item.getAsString("113");
		if(tmpWTCXSL != null){
			WTCXSL =  (int) PbSTD.StringToValue((tmpWTCXSL.length() == 0 ? "0" : tmpWTCXSL));
		}
		// The cancel quantity is the entrusted amount (130) minus the already cancelled amount
		// (113). Missing or empty fields count as 0, e.g. 500 - 200 gives 300.
		TradeRecord.mWTSL =  String.valueOf(WTSL - WTCXSL);	//未成交数量

		final String price = TradeRecord.mWTPrice;
		final String amount = TradeRecord.mWTSL;
		final String code = TradeRecord.mStockCode;
		final String wth = TradeRecord.mWTBH;
		final String wtrq = TradeRecord.mWTSHJ;
		final String market = TradeRecord.mMarketCode;
		final String xwh = TradeRecord.mXWH;
		final String bizCode = item.getAsString("44");

		if(TradeRecord.mGDZH == null){
			TradeRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(TradeRecord.mMarketCode);	//股东账号
		}

		// One dialog instance is reused: an open one is dismissed and cleared before new content
		// goes in, so earlier rows and buttons do not carry over.
		if (alertDialog2 != null) {
			alertDialog2.dismiss();
		} else {
			alertDialog2 = new PbAlertDialog(this.getActivity()).builder();
		}
		alertDialog2.clear();

		//获取设置项的值，判断是否直接发出请求，不向用户请求确认
		boolean isQueRenXuanXiang = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);

		if (!isQueRenXuanXiang) {
			// The request id is kept in slot 12 so the reply can be matched to this cancel. The
			// confirm button writes the same slot.
			requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, wth, wtrq, TradeRecord.mGDZH, market, code,xwh, TradeRecord.mXDXW, bizCode);
			showProgress();
		} else {
			ArrayList<String> listDialog = new ArrayList<String>();
			listDialog.add("委托编号:");
			listDialog.add(wth);
			listDialog.add("委托时间:");
			listDialog.add(wtrq);
			listDialog.add("委托状态:");
			listDialog.add(TradeRecord.mWTZTMC);
			listDialog.add("合约名称:");
			listDialog.add(contractName);
			listDialog.add("委托价格:");
			listDialog.add(price);
			listDialog.add("撤单数量:");
			listDialog.add(amount);

			alertDialog2.setTitle("撤单确认").setCancelable(false).setCanceledOnTouchOutside(false)
			.setSelfDefinedTenTxt(listDialog)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, TradeRecord.mWTBH, TradeRecord.mWTSHJ, TradeRecord.mGDZH, TradeRecord.mMarketCode, TradeRecord.mStockCode,TradeRecord.mXWH, TradeRecord.mXDXW,bizCode);
					alertDialog2.reSetSelfDefinedTenTxt();
					showProgress();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog2.reSetSelfDefinedTenTxt();
				}
			}).show();
		}

	}

	private void loadCurrentOption(int absolutePosition){
		clearDealRecords();
		clearTrendRecords();

		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		String tradeCode = item.getAsString("63");
		String tradeMarket = item.getAsString("54");

		StringBuffer hqCode = new StringBuffer();
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, new StringBuffer());
		PbStockRecord trendRecord = new PbStockRecord();
		PbCodeInfo currentOption = new PbCodeInfo();

		PbHQDataManager dataManager = PbHQDataManager.getInstance();
		PbHQDataOther pbHQDataOther = dataManager.getHQData_Other();

		// If there is no cached quote, the option is still set from the mapped code and market, so
		// the view can switch before quote data arrives.
		if (pbHQDataOther.getData(trendRecord, (short) hqMarketID, hqCode.toString(), false) == true){
			currentOption.ContractID = trendRecord.ContractID;
			currentOption.MarketID = trendRecord.MarketID;
			PbGlobalData.getInstance().setCurrentOption(currentOption);
			currentCodeInfo = currentOption;

		}else{//如果hqdatatable找不到行情数据，则填上合约号和市场号
			currentOption.ContractID = hqCode.toString();
			currentOption.MarketID = (short) hqMarketID;
			PbGlobalData.getInstance().setCurrentOption(currentOption);
			currentCodeInfo = currentOption;

		}

		PbPreferenceEngine prefEngine = PbPreferenceEngine.getInstance();
		String prefix = "MySettingConfig";
		String key = "DefaultOrderCount_XH";
		// The return value is ignored, so this call has no effect on the order amount.
		prefEngine.getInt(prefix, key, 1);


		onCurrentOptionChanged(null, false, currentCodeInfo);
	}

	private void closePosition(int absolutePosition){
		PbJYDataManager.getInstance().resetOnlineTime();

		int availableAmount = 0;

		JSONObject item = getHoldStockItem(absolutePosition);
		if (item == null)
			return;

		boolean isHK = false;
		String temp = item.getAsString("112");
		// A value of 0 in field 112 marks this position as HK for the frozen amount lookup.
		double ycbl = PbSTD.StringToValue(temp);
		if (ycbl == 0){
			isHK = true;
		}else{
			isHK = false;
		}

		boolean isJc=PbTradeData.isJC(item.getAsString("742"));
		temp = item.getAsString("64");
		String name = "";
		if (temp != null && !temp.isEmpty()){
			name = temp;
		}else {
			name = item.getAsString("63");
		}
		String price = item.getAsString("136");
		String code = item.getAsString("63");
		String marketCode = item.getAsString("54");
		String amount = item.getAsString("137");
		// The sentinel "-99999999" in field 137 means the sellable amount was not supplied, so it
		// is derived as held amount (135) minus frozen amount. Example: 10 held, 3 frozen gives 7.
		if (amount.equalsIgnoreCase("-99999999")){
			if(!isJc){
				availableAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, marketCode, isHK, 0);
			}else {
				availableAmount = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, marketCode, isHK, 0);
			}

			// Integer.valueOf throws NumberFormatException if field 135 is absent or not an
			// integer, and a null Integer would fail on unboxing in the next line.
			Integer holdAmount = Integer.valueOf(item.getAsString("135"));
			int canCloseAmount = holdAmount - availableAmount;

			// Frozen amount can exceed the held amount, so the result is clamped to 0 rather than
			// sending a negative quantity.
			if (canCloseAmount < 0){
				canCloseAmount = 0;
			}
			amount = PbSTD.IntToString(canCloseAmount);
		}

		String title = String.format("%s        均价：%s    %s张", name, price, amount);
		mTradeRecordQBPC.clear();
		mTradeRecordQBPC.mMarketCode = marketCode;
		mTradeRecordQBPC.mStockCode = code;

		String actionStr;
		// The first character of field 112 picks the closing side: '0' closes with a sell (mMMLB
		// '1'), anything else with a buy (mMMLB '0'). charAt(0) throws if the field is empty, and
		// the call fails if it is null.
		if(item.getAsString("112").charAt(0) == '0'){
			actionStr = PbWordsMapper.share().ss_cash_trade("卖出平仓");
			mTradeRecordQBPC.mMMLB = '1';

		}else{
			actionStr = PbWordsMapper.share().ss_cash_trade("买入平仓");
			mTradeRecordQBPC.mMMLB = '0';
		}

		StringBuffer hqCode = new StringBuffer();
		int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, hqCode, new StringBuffer());
		PbStockRecord hqData = new PbStockRecord();
		PbHQDataManager dataManager = PbHQDataManager.getInstance();

		PbHQDataOther pbHQDataOther = dataManager.getHQData_Other();

		pbHQDataOther.getData(hqData, (short) hqMarketID, hqCode.toString(),false);

		PbPreferenceEngine prefEngine = PbPreferenceEngine.getInstance();
		int mPriceType = prefEngine.getInt("MySettingConfig", "DefaultQuanPingMode_XH",0);
		price = getOrderPriceText(mPriceType, hqData,mTradeRecordQBPC.mMMLB,true);
		// For price types 0, 1 and 2 a zero price means no usable quote, so the close is stopped
		// with a notice instead of being sent at price 0. Other types skip this check.
		if((mPriceType == 0 || mPriceType == 2 || mPriceType == 1) && PbSTD.StringToValue(price)==0){
			new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
			.setCancelable(false).setCanceledOnTouchOutside(false)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			return;
		}

		mTradeRecordQBPC.mWTPrice = price;

		mTradeRecordQBPC.mWTSL = amount;
		if(isJc){
			// The open/close flag is '2' for the isJC position type and '1' otherwise.
			mTradeRecordQBPC.mKPBZ='2';
		}else {
			mTradeRecordQBPC.mKPBZ = '1';
		}
		String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
		mTradeRecordQBPC.mGDZH = gdzh;
		mTradeRecordQBPC.mXWH = xwh;
		// The close is always sent with mSJType '0'.
		mTradeRecordQBPC.mSJType='0';

		//获取设置项的值，判断是否直接发出请求，不向用户请求确认
		boolean isQueRenXuanXiang =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
		if(!isQueRenXuanXiang){
			// Without confirmation the close-all request is sent at once.
			requestWTWithFlag(mTradeRecordQBPC, true);
		}else{
			if (alertDialog2 != null) {
				alertDialog2.dismiss();
			} else {
				alertDialog2 = new PbAlertDialog(this.getActivity()).builder();
			}
			alertDialog2.clear();

			alertDialog2.setTitle("委托确认").setOptionInfo(name,
					mTradeRecordQBPC.mStockCode, price,
					mTradeRecordQBPC.mWTSL, null)
			.setOptionJYLX(actionStr)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton("确认全部平仓", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestWTWithFlag(mTradeRecordQBPC, true);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}
}
