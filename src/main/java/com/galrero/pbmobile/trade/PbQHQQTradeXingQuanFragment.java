/*
 * Drives an options trading screen with three radio tabs: holdings that can be exercised, holdings
 * whose exercise can be abandoned, and pending exercise orders that can be cancelled.
 * updateHoldData pulls holdings from the current PbTradeData, merges in field 244 and subscribes
 * quotes for each holding and its underlying. getHoldStock_XQ and getHoldStock_FQXQ then filter
 * these into parallel display and JSON lists that feed the list adapters. A row tap stores the
 * chosen holding in selectedRecord and selectedStockData and opens a confirm dialog, which sends
 * the order through the trade service with function 6100, 6101 or 6102. Replies and pushes reach
 * mHandler only between onResume and onPause, and a timed progress dialog covers the 6100 and 6101
 * requests.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbQHQQTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeFQXQListViewAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 期货期权行权页面
 */
public class PbQHQQTradeXingQuanFragment extends PbBaseFragment implements
		OnClickListener,OnCheckedChangeListener
{

	/**
	 * The same strings as the flag argument that the dialogs pass to requestXQorFQ: "1" for
	 * exercise and "2" for abandoning exercise.
	 */
	public static final String TYPE_EXEC = "1";
	public static final String TYPE_FQ = "2";

	/**
	 * Tab ids kept in curViewType; their values 0 to 2 are also the radio-child indexes that
	 * updateTabDrawables highlights.
	 */
	public static final int VIEW_XQ = 0; // 行权持仓页面
	public static final int VIEW_FQXQ = 1; // 放弃行权页面
	public static final int VIEW_XQCD = 2; // 行权撤单页面

	private LinearLayout llayout_xqcc_header,llayout_xqwt_header,llayout_fqxq_header;

	private RadioGroup rgroup_xqcc_trade_type;
	private ListView lv_xqcc,lv_xqwt,lv_fqxq;
	/* 可行权列表数据 */
	private ArrayList<PbOption> xqList;
	/* 放弃行权列表 */
	private ArrayList<PbOption> fqxqList;
	/**
	 * Raw holding JSON for each row of xqList, at the same index, because getHoldStock_XQ appends
	 * to both lists in one step; row taps rely on this to find the holding.
	 */
	private ArrayList<JSONObject> xqJsonStockList;
	/**
	 * Raw holding JSON at the same index as fqxqList, filled together with it in
	 * getHoldStock_FQXQ.
	 */
	private ArrayList<JSONObject> fqJsonStockList;

	private PbQHQQTradeXQListViewAdapter xqAdapter;
	private PbTradeFQXQListViewAdapter fqxqAdapter;
	private PbQHQQTradeXQCDListViewAdapter xqwtAdapter;
	/**
	 * getXQWT replaces this reference with the trade data's exercise-order list, and
	 * updateXQCDList hands it to xqwtAdapter.
	 */
	private JSONArray xqwtStockList;

	/* 持仓 */
	private JSONObject jPositionDetail;
	/**
	 * The "data" array of jPositionDetail; getHoldStock_XQ and getHoldStock_FQXQ write fields 138
	 * and 244 back into its entries.
	 */
	private JSONArray holdStockList;

	/**
	 * showProgress clears this flag and the 6100 and 6101 replies set it, so the timeout only
	 * dispatches a -1 message when no reply came back.
	 */
	private boolean isReceiveMsg;

	/**
	 * Set by the row tap handlers before any request or dialog; requestKXQSL, requestXQorFQ,
	 * confirmToXQ, confirmToFQXQ and calcXQJZ all read these two fields.
	 */
	private PbStockRecord selectedRecord;
	private JSONObject selectedStockData;
	/**
	 * Both are set from mPagerId in initData and passed to every trade and quote request.
	 */
	private int mModuleId;
	private int mRecvId;
	private PbTradeRequestService tradeService;
	private PbHQService hqService;

	private View mContentView;

	/* 行权弹框界面 */
	private PbAlertDialog xqDialog;
	
	private PbAlertDialog canceldialog;
	

	/* 放弃行权弹框界面 */
	private PbAlertDialog dialog_fqxq;

	/* 发送请求时的等待框 */
	private Dialog dialog;

	/**
	 * Starts as VIEW_XQ to match the lists shown by openAccountActivity. Every refresh path
	 * branches on it.
	 */
	private int curViewType = VIEW_XQ;

	/**
	 * Holds the single pending progress timeout; showProgress cancels the previous timer before it
	 * schedules a new one.
	 */
	private Timer timerShow = null;

	@Override
	public View initView()
	{
		// Builds the views and dialogs. It must run before initData, which reads mPagerId.
		mContentView = LayoutInflater.from(mActivity).inflate(
				R.layout.pb_jy_qhqq_xingquan_frag, null);
		
		// The page id also serves as module id and receive id in initData, and mHandler becomes
		// the base class handler.
		mPagerId = 802310;
		mBaseHandler = mHandler;
		
		xqDialog = new PbAlertDialog(mActivity).builder();
		dialog_fqxq = new PbAlertDialog(mActivity).builder();
		canceldialog = new PbAlertDialog(mActivity).builder();
		// The lists are created only when missing, and before openAccountActivity, because the
		// adapters built there are given these list objects.
		if (xqList == null)
		{
			xqList = new ArrayList<PbOption>();
		}
		if (fqxqList == null)
		{
			fqxqList = new ArrayList<PbOption>();
		}
		if (xqJsonStockList == null)
		{
			xqJsonStockList = new ArrayList<JSONObject>();
		}
		if (fqJsonStockList == null){
			fqJsonStockList = new ArrayList<JSONObject>();
		}
		if (holdStockList == null)
		{
			holdStockList = new JSONArray();
		}
		
		// Needs mContentView, so it comes after the inflate.
		openAccountActivity();
		
		return mContentView;
	}

	@Override
	public void initData()
	{
		// Looks up the trade and quote modules through the platform controller, then asks for
		// exercise orders and holdings.
		mModuleId = mPagerId;
		mRecvId = mPagerId;
		PbModuleObject moduleObject = new PbModuleObject();
		// queryModule fills moduleObject.mModuleObj, which is then cast to the service type.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
		tradeService = (PbTradeRequestService) moduleObject.mModuleObj;

		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		hqService = (PbHQService) moduleObject.mModuleObj;
		
		refreshMonitorPage();
	}
	
	

	/**
	 * 进入界面时请求行权委托和持仓
	 */
	private void refreshMonitorPage() 
	{
		requestXQWT();
		requestHoldStock();
	}
	/**
	 * Wires the tab listener and builds the three lists. The exercise header and list start
	 * visible and the other two start hidden, which matches the initial curViewType.
	 */
	private void openAccountActivity() {
		
		rgroup_xqcc_trade_type = (RadioGroup) mContentView.findViewById(R.id.rg_xq);
		rgroup_xqcc_trade_type.setOnCheckedChangeListener(this);
		
		initXQCCView();
		initFQXQView();
		initXQWTView();
		
	}
	
	private void initXQCCView() {
		llayout_xqcc_header = (LinearLayout) mContentView.findViewById(R.id.llayout_xqcc_header);
		llayout_xqcc_header.setVisibility(View.VISIBLE);
		// The adapter and its row listener are built only once, so a repeated call just resets the
		// header visibility.
		if(lv_xqcc == null)
		{
			lv_xqcc = (ListView) mContentView.findViewById(R.id.lv_xqcc);
			xqAdapter = new PbQHQQTradeXQListViewAdapter(mActivity, xqList);
			xqAdapter.setOnXingQuanButtonClickListener(new PbQHQQTradeXQListViewAdapter.onXingQuannButtonClickListener()
			{
				
				@Override
				public void onClickXingQuan(int postion)
				{
					// Guards against a stale position after the list has been rebuilt; the index
					// into xqJsonStockList is valid because it runs parallel to xqList.
					if(xqJsonStockList != null && postion < xqJsonStockList.size())
					{
						JSONObject xqJsonObj = xqJsonStockList.get(postion);
						String treadeCode = xqJsonObj.getAsString("63");
						String tradeMarket = xqJsonObj.getAsString("54");
						StringBuffer codeBuffer = new StringBuffer();
						// Converts the trade market and code into a quote market id; codeBuffer
						// receives the quote code used to fetch the record.
						int hqmarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, treadeCode, codeBuffer, new StringBuffer());
						PbStockRecord record = new PbStockRecord();
						PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, (short) hqmarket, codeBuffer.toString(), false);
						// Must be set before requestKXQSL and confirmToXQ, since both read the
						// selection.
						selectedRecord = record;
						selectedStockData = xqJsonObj;
						PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
						// Clears any earlier quantity result before sending the 6102 query for the
						// new selection.
						tradeData.SetKXQSL(new JSONObject());
						requestKXQSL();
						confirmToXQ(postion);
					}
				}
			});
			lv_xqcc.setAdapter(xqAdapter);
			lv_xqcc.setVisibility(View.VISIBLE);
		}
	}
	
	private void initXQWTView() {
		llayout_xqwt_header = (LinearLayout) mContentView.findViewById(R.id.llayout_xqwt_header);
		llayout_xqwt_header.setVisibility(View.GONE);
		
		if(lv_xqwt == null)
		{
			lv_xqwt = (ListView) mContentView.findViewById(R.id.lv_xqwt);
			xqwtStockList = new JSONArray();
			xqwtAdapter = new PbQHQQTradeXQCDListViewAdapter(mActivity,
					xqwtStockList,mHandler);
			lv_xqwt.setAdapter(xqwtAdapter);
			lv_xqwt.setVisibility(View.GONE);
		}
	}
	
	private void initFQXQView() {
		if(lv_fqxq == null)
		{
			lv_fqxq = (ListView) mContentView.findViewById(R.id.lv_fqxq);
			fqxqAdapter = new PbTradeFQXQListViewAdapter(mActivity, fqxqList);
			fqxqAdapter.setOnFangQiXQClickListener(new PbTradeFQXQListViewAdapter.onFangQiXQClickListener()
			{
				@Override
				public void onClickFangQiXQ(int postion)
				{
					// Same flow as the exercise tap, but indexing fqJsonStockList and opening
					// confirmToFQXQ.
					if(fqJsonStockList != null && postion < fqJsonStockList.size())
					{
						JSONObject xqJsonObj = fqJsonStockList.get(postion);
						String treadeCode = xqJsonObj.getAsString("63");
						String tradeMarket = xqJsonObj.getAsString("54");
						StringBuffer codeBuffer = new StringBuffer();
						int hqmarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, treadeCode, codeBuffer, new StringBuffer());
						PbStockRecord record = new PbStockRecord();
						PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, (short) hqmarket, codeBuffer.toString(), false);
						selectedRecord = record;
						selectedStockData = xqJsonObj;
						PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
						tradeData.SetKXQSL(new JSONObject());
						requestKXQSL();
						confirmToFQXQ(postion);
					}
				}
			});
			lv_fqxq.setAdapter(fqxqAdapter);
			//放弃行权界面默认隐藏
			lv_fqxq.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 确认撤单的弹框
	 *
	 */
	private void confirmCancel(int position)
	{
		// The position comes from msg.arg1, so a list shrunk by a refresh could make it out of
		// range.
		if (xqwtStockList == null || position >= xqwtStockList.size())
		{
			return;
		}
		final JSONObject entrust = (JSONObject) xqwtStockList.get(position);
		String canceButton = entrust.getAsString("156");
		// Only orders whose field 156 passes isCDStatusEnabled get a dialog; a tap on any other
		// order does nothing.
		if (PbDataTools.isCDStatusEnabled(canceButton))
		{
			// The shared dialog is dismissed and cleared before reuse, so buttons from an earlier
			// use do not carry over.
			if (canceldialog != null)
			{
				canceldialog.dismiss();
			}
			else
			{
				canceldialog = new PbAlertDialog(mActivity).builder();
			}
			canceldialog.clear();
			canceldialog.setMsg("是否确定要进行撤单？").setCancelable(false).
			setCanceledOnTouchOutside(false).
			setPositiveButton("确定",
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends the 6101 cancel for the order captured when the dialog was
							// built, even if the list changes while the dialog is open.
							requestXQCD(entrust);
						}
					}).setNegativeButton("取消",
					new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// On becoming visible, reloads the data of the current tab, just as onResume does.
		if (!hidden)
		{
			switch (curViewType)
			{
			case VIEW_XQ:
			case VIEW_FQXQ:
				updateAllHoldList(true);
				break;
			case VIEW_XQCD:
				updateXQCDList();
				break;
			default:
				break;
			}
		}
		else
		{
			// On hide, closes every confirm dialog so none stays open over another page.
			if (canceldialog != null)
			{
				canceldialog.dismiss();
			}
			if (xqDialog != null)
			{
				xqDialog.dismiss();
			}
			if (dialog_fqxq != null)
			{
				dialog_fqxq.dismiss();
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume()
	{
		// A hidden fragment skips the reload; onHiddenChanged reloads it when it is shown.
		if (!this.isHidden())
		{
			switch (curViewType)
			{
			case VIEW_XQ:
			case VIEW_FQXQ:
				updateAllHoldList(true);
				break;
			case VIEW_XQCD:
				updateXQCDList();
				break;
			default:
				break;
			}			
		}
		// Trade replies and pushes reach mHandler only while it is registered here; onPause
		// removes it.
		PbJYDataManager.getInstance().setHandler(mHandler);
		
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// After this, pushes stop reaching the page until onResume registers it again.
		PbJYDataManager.getInstance().setHandler(null);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Closes the progress dialog and all confirm dialogs before the fragment goes away.
		dissmissProgress();

		if (canceldialog != null)
		{
			canceldialog.dismiss();
		}
		if (xqDialog != null)
		{
			xqDialog.dismiss();
		}
		if (dialog_fqxq != null)
		{
			dialog_fqxq.dismiss();
		}
		
		super.onDestroy();
	}	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Maps each radio button to its tab; any other id is ignored.
		if (checkedId == R.id.rb_xqcc) {
			switchTab(VIEW_XQ);
		} else if (checkedId == R.id.rb_fqxq) {
			switchTab(VIEW_FQXQ);
		} else if (checkedId == R.id.rb_xqwt) {
			switchTab(VIEW_XQCD);
		}
	}
	
	/**
	 * Does nothing when the tab is already current. curViewType must be set before the list
	 * update, because updateAllHoldList and updateXQCDList both branch on it, and updateXQCDList
	 * returns early unless the order tab is current.
	 */
	private void switchTab(int pos) {
		switch (pos) {
			case VIEW_XQ:
                if (curViewType != pos) {
                    requestHoldStock();
                    updateTabDrawables(VIEW_XQ);
                    curViewType = pos;
                    // 切换到行权持仓界面
                    llayout_xqcc_header.setVisibility(View.VISIBLE);
                    llayout_xqwt_header.setVisibility(View.GONE);
                    lv_xqcc.setVisibility(View.VISIBLE);
                    lv_fqxq.setVisibility(View.GONE);
                    lv_xqwt.setVisibility(View.GONE);
                    updateAllHoldList(true);
                }
                break;
			case VIEW_FQXQ:
                if (curViewType != pos) {
                    requestHoldStock();
                    updateTabDrawables(VIEW_FQXQ);
                    curViewType = pos;
                    // 切换到放弃行权界面
                    llayout_xqcc_header.setVisibility(View.VISIBLE);
                    llayout_xqwt_header.setVisibility(View.GONE);
                    lv_xqcc.setVisibility(View.GONE);
                    lv_fqxq.setVisibility(View.VISIBLE);
                    lv_xqwt.setVisibility(View.GONE);
                    updateAllHoldList(true);
                }
                break;
			case VIEW_XQCD:
                if (curViewType != pos) {
                    requestXQWT();
                    updateTabDrawables(VIEW_XQCD);
                    curViewType = pos;
                    // 切换到行权撤单界面
                    llayout_xqcc_header.setVisibility(View.GONE);
                    llayout_xqwt_header.setVisibility(View.VISIBLE);
                    lv_xqcc.setVisibility(View.GONE);
                    lv_fqxq.setVisibility(View.GONE);
                    lv_xqwt.setVisibility(View.VISIBLE);
                    updateXQCDList();
                }
        }
	}

	/**
	 * 更新选中页签按钮底部的横条图标
	 *
	 * @param index 页签序号
     */
	private void updateTabDrawables(int index) {
		// Takes the first three children of the radio group as the three tabs, in the order of the
		// VIEW_ constants.
		RadioButton rb0 = (RadioButton) rgroup_xqcc_trade_type.getChildAt(0);
		RadioButton rb1 = (RadioButton) rgroup_xqcc_trade_type.getChildAt(1);
		RadioButton rb2 = (RadioButton) rgroup_xqcc_trade_type.getChildAt(2);
		switch (index) {
			case 0:
				rb0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.pb_xingquan_selected_shortbar);
				rb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				rb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				break;
			case 1:
				rb0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				// The middle tab uses the long bar and the outer tabs use the short one.
				rb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.pb_xingquan_selected_long_bar);
				rb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				break;
			case 2:
				rb0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				rb1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
				rb2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,R.drawable.pb_xingquan_selected_shortbar);
				break;
		}
	}

	/**
	 * 订阅持仓合约及其标的合约的行情
	 */
	private void subscribeHoldQuotes() {
		// Builds a de-duplicated list of quote codes for every holding and for its underlying,
		// then subscribes them in one call.
		ArrayList<PbCodeInfo> codeInfoList = new ArrayList<PbCodeInfo>();
		if (holdStockList != null) {
			for (int i = 0; i < holdStockList.size(); i++) {
				JSONObject holdJOB = (JSONObject) holdStockList.get(i);
				String tradeMarket = holdJOB.getAsString("54");
				String treadeCode = holdJOB.getAsString("63");
				StringBuffer codeBuffer = new StringBuffer();
				int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, treadeCode, codeBuffer, new StringBuffer());
				// Dedupes on market plus case-insensitive code, so two holdings of the same
				// contract add one entry.
				boolean isNewCode = true;
				for (int j = 0; j < codeInfoList.size(); j++) {
					if (hqMarket == codeInfoList.get(j).MarketID
							&& codeBuffer.toString().equalsIgnoreCase(codeInfoList.get(j).ContractID)) {
						isNewCode = false;
						break;
					}
				}
				if (isNewCode) {
					codeInfoList.add(new PbCodeInfo((short) hqMarket, codeBuffer.toString()));
				}
				PbStockRecord record = new PbStockRecord();
				boolean hasRecord = PbHQDataManager.getInstance().getHQData_QHQQ()
						.getData(record, (short) hqMarket, codeBuffer.toString(), false);
				PbStockRecord bdStockRecord = new PbStockRecord();
				// The underlying is added only when the option quote exists, has option data and
				// searchBiaoDi finds it.
				if (hasRecord && record.OptionRecord != null && PbHQDataManager.getInstance().getHQData_QHQQ()
						.searchBiaoDi(bdStockRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode)) {
					boolean isNewBiaoDi = true;
					for (int j = 0; j < codeInfoList.size(); j++) {
						if (bdStockRecord.MarketID == codeInfoList.get(j).MarketID
								&& bdStockRecord.ContractID.equalsIgnoreCase(codeInfoList.get(j).ContractID)) {
							isNewBiaoDi = false;
							break;
						}
					}
					if (isNewBiaoDi) {
						codeInfoList.add(new PbCodeInfo(bdStockRecord.MarketID, bdStockRecord.ContractID));
					}
				}
			}
		}
		// Each entry becomes {"2": market, "3": code}. The array goes under key "1" of the
		// request, so the payload looks like {"1":[{"2":…,"3":…},…]}.
		PbJSONArray codeArray = new PbJSONArray();
		for (int i = 0; i < codeInfoList.size(); i++) {
			PbCodeInfo codeInfo = codeInfoList.get(i);
			PbJSONObject codeJOB = new PbJSONObject();
			codeJOB.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
			codeJOB.put("3", codeInfo.ContractID, false);
			codeArray.add(codeJOB.getString());
		}
		PbJSONObject subscribeJOB = new PbJSONObject();
		subscribeJOB.put("1", codeArray.getString(), true);
		String subscribeStr = subscribeJOB.toJSONString();
		// The request is skipped when the quote module was not found.
		if (hqService != null) {
			hqService.HQSubscribe(mModuleId, mRecvId, 0, subscribeStr);
		}
	}

	/** 查询可行权数量请求 */
	public void requestKXQSL()
	{
		// Returns without sending when there is no trade data, the user is not logged in, or no
		// row has been chosen.
		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		if (tradeData == null)
		{
			return;
		}
		if (!(tradeData.mTradeLoginFlag))
		{
			return;
		}
		if (selectedStockData == null)
		{
			return;
		}

		// Field 63 is the trade code and field 54 the market. The account (52) and 161 values are
		// looked up per market.
		String strTradeCode = selectedStockData.getAsString("63");
		String tradeMarket = selectedStockData.getAsString("54");
		String gdzh = tradeData.GetGDZHFromMarket(tradeMarket);
		String xwh = tradeData.GetXWHFromMarket(tradeMarket);

		/* 查询可行权数量 */
		JSONObject jsonTemp = new JSONObject();
		jsonTemp.put("63", strTradeCode);
		jsonTemp.put("54", tradeMarket);
		jsonTemp.put("52", gdzh);
		jsonTemp.put("161", xwh);

		// Sends function 6102. The reply reaches the 6102 case of mHandler, which only checks the
		// result code.
		tradeService.WTRequest(mModuleId, mRecvId, tradeData.cid,
				6102, jsonTemp.toJSONString());
	}
	
	/**
	 * 请求行权
	 *
	 * @param qrxqsl 确认行权数量
	 * @param flag   申请行权标识（1），申请放弃行权（2）
	 */
	public void requestXQorFQ(String qrxqsl, String flag) {

		// Has the same preconditions as requestKXQSL; on any of them it returns without showing
		// the progress dialog.
		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		if (tradeData == null) {
			return;
		}
		if (!(tradeData.mTradeLoginFlag)) {
			return;
		}
		if (selectedStockData == null) {
			return;
		}
		String strTradeCode = selectedStockData.getAsString("63");
		String tradeMarket = selectedStockData.getAsString("54");
		String gdzh = tradeData.GetGDZHFromMarket(tradeMarket);
		String xwh = tradeData.GetXWHFromMarket(tradeMarket);

		/* 行权 */
		JSONObject jsonTemp = new JSONObject();
		jsonTemp.put("54", tradeMarket);
		jsonTemp.put("63", strTradeCode);
		// Field 230 carries the confirmed quantity and field 261 the flag ("1" exercise, "2"
		// abandon). Fields 117 and 119 are always "1".
		jsonTemp.put("230", qrxqsl);
		jsonTemp.put("52", gdzh);
		jsonTemp.put("161", xwh);
		jsonTemp.put("261", flag);
		jsonTemp.put("117", "1");
		jsonTemp.put("119", "1");

		tradeService.WTRequest(mModuleId, mRecvId, tradeData.cid,
				6100, jsonTemp.toJSONString());

		// Shown after the send; the 6100 reply or the timeout closes it.
		showProgress();
	}

	/** 撤单 请求提交行权撤单 */
	public void requestXQCD(JSONObject cdData)
	{
		// Despite its name, strTradeCode holds field 54, the market, which is also used to look up
		// the account and 161.
		String strTradeCode = cdData.getAsString("54");
		String wth = cdData.getAsString("65");
		String htxh = cdData.getAsString("162");
		String cdsl = cdData.getAsString("44");

		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		if (tradeData == null)
		{
			return;
		}
		
		String gdzh = tradeData.GetGDZHFromMarket(strTradeCode);
		String xwh = tradeData.GetXWHFromMarket(strTradeCode);

		/* 委托撤单 */
		JSONObject jsonTemp = new JSONObject();
		jsonTemp.put("54", strTradeCode);
		jsonTemp.put("65", wth);
		jsonTemp.put("162", htxh);
		jsonTemp.put("52", gdzh);
		jsonTemp.put("161", xwh);

		// Field 44 goes into the request only when the order has it.
		if(cdsl != null)
		{
			jsonTemp.put("44", cdsl);
		}
		
		tradeService.WTRequest(mModuleId, mRecvId, tradeData.cid,
				6101, jsonTemp.toJSONString());
		showProgress();
	}
	/**
	 * 更新行权列表和放弃行权列表
	 *
	 * @param needRequest 是否需要重新取持仓数据
	 */
	public void updateAllHoldList(boolean needRequest) {
		// With needRequest, holdings are reloaded and the list is rebuilt; without it only prices
		// and P&L of the existing rows are refreshed. The order tab is not touched.
		if (needRequest) {
			updateHoldData();
		}
		switch (curViewType) {
			case VIEW_XQ:
				updateXQList(needRequest);
				break;
			case VIEW_FQXQ:
				updateFQXQList(needRequest);
				break;

		}
	}

	/**
     * 更新行权列表
	 *
	 * @param needReQuest 是否需要重新取持仓数据
     */
	public void updateXQList(boolean needReQuest) {
		// A full rebuild regenerates xqList and resets the adapter data, while the light path goes
		// to refreshXQListView.
		if (needReQuest) {
			getHoldStock_XQ();
			if (xqList != null && !xqList.isEmpty()) {
				xqAdapter.setDatas(xqList);
			} else {
				// An empty or missing list is replaced so the adapter always gets a non-null list.
				xqList = new ArrayList<PbOption>();
				xqAdapter.setDatas(xqList);
			}
			xqAdapter.notifyDataSetChanged();
			
		} else {
			refreshXQListView();
		}
	}

	/**
	 * 更新放弃行权列表
	 *
	 * @param needReQuest 是否需要重新取持仓数据
     */
	public void updateFQXQList(boolean needReQuest) {
		if (needReQuest) {
			getHoldStock_FQXQ();
			if (fqxqList != null && !fqxqList.isEmpty()) {
				fqxqAdapter.setDatas(fqxqList);
			} else {
				fqxqList = new ArrayList<PbOption>();
				fqxqAdapter.setDatas(fqxqList);
			}
			fqxqAdapter.notifyDataSetChanged();
		} else {
			refreshFQXQListView();
		}
	}


	/**
	 * Does nothing unless the order tab is current, so pushes that arrive while a holding tab is
	 * open do not rebuild the order list.
	 */
	public void updateXQCDList() {
		if (curViewType == VIEW_XQCD) {
			getXQWT();
			if (xqwtStockList != null && !xqwtStockList.isEmpty()) {
				xqwtAdapter.setDatas(xqwtStockList);
			} else {
				xqwtStockList = new JSONArray();
				xqwtAdapter.setDatas(xqwtStockList);
			}
			xqwtAdapter.notifyDataSetChanged();
			
		}
		
	}

	/**
	 * 从分步期权成交列表中取字段244，写入持仓列表
	 */
	public void detailHoldListJustMSSL() {
		// For each holding, copies field 244 from the matching row (same code and market,
		// case-insensitive) of the step-option dealt list. A holding with no match gets "0".
		if (jPositionDetail == null) {
			return;
		}
		JSONArray dealedArray = (JSONArray) jPositionDetail.get("data");
		if (dealedArray == null) {
			return;
		}
		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		// The dealt list is copied into stepList before matching.
		JSONObject holdJOB = tradeData.GetStepOptionDealedList();
		JSONArray detailList = (JSONArray) holdJOB.get("data");
		if (detailList == null) {
			return;
		}
		int holdSize = 0;
		JSONArray stepList = new JSONArray();
		if (detailList.size() > 0) {
			stepList.addAll(detailList);
		}
		holdSize = dealedArray.size();
		int mssl = 0;
		for (int i = 0; i < holdSize; i++) {
			mssl = 0;
			JSONObject tempJOB = (JSONObject) dealedArray.get(i);
			String treadeCode = tempJOB.getAsString("63");
			String tradeMarket = tempJOB.getAsString("54");
			int len = stepList.size();
			String strTradeCode;
			String strTradeMarket;
			// When the dealt list is empty, no holding's 244 is touched and any existing value
			// stays.
			if (len > 0) {
				for (int j = 0; j < len; j++) {
					JSONObject propertyObject = (JSONObject) stepList.get(j);
					strTradeMarket = propertyObject.getAsString("54");
					strTradeCode = propertyObject.getAsString("63");
					if (strTradeCode.equalsIgnoreCase(treadeCode)
							&& strTradeMarket.equalsIgnoreCase(tradeMarket)) {
						// mssl is reset per holding, so a holding with no match gets 0.
						mssl = PbSTD.StringToInt(propertyObject.getAsString("244"));
						break;
					}
				}
				// A match with "244" = "10" writes "10"; a holding with no match writes "0".
				tempJOB.put("244", String.valueOf(mssl));
			}
		}
	}
	/**
	 * 更新持仓数据
	 *
	 */
	public void updateHoldData() {
		// Order: copy the holdings, merge field 244, take the "data" array as holdStockList, then
		// subscribe quotes for it.
		PbTradeData mTradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		if (mTradeData == null) {
			return;
		}
		jPositionDetail = PbTradeData.deepCopy(mTradeData.GetHoldStock());
		detailHoldListJustMSSL();
		if (holdStockList == null) {
			holdStockList = new JSONArray();
		}
		holdStockList = (JSONArray) jPositionDetail.get("data");
		subscribeHoldQuotes();
	}

	/**
	 * 从持仓中取出可行权的权利仓
	 *
	 * @return 可行权的持仓条数
	 */
	public int getHoldStock_XQ() {
		// Rebuilds xqList and xqJsonStockList from holdStockList and returns how many rows were
		// added. A holding is dropped when it has no option quote or no underlying.
		xqList.clear();
		xqJsonStockList.clear();
		if (holdStockList == null) {
			return 0;
		}
		int holdSize = holdStockList.size();
		int count = 0;
		for (int i = 0; i < holdSize; i++) {
			PbOption option = new PbOption();
			JSONObject holdJOB = (JSONObject) holdStockList.get(i);
			// Field 125 equal to 1 marks a covered position, and field 112 equal to 0 marks the
			// buy side. Together they pick the icons and whether margin is shown.
			boolean isCovered = PbSTD.StringToValue(holdJOB.getAsString("125")) == 1.0F;
			option.setImage_three(isCovered ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
			option.setBDBZ(isCovered);
			boolean isBuy = PbSTD.StringToValue(holdJOB.getAsString("112")) == 0.0F;
			option.setImage_one(isCovered ? R.drawable.pb_position_beidui
					: isBuy ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu);
			option.setMMBZ(isBuy);
			String holdCount = holdJOB.getAsString("135");
			// The held amount is shown as an integer, so "5.0" becomes "5".
			option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(holdCount)));
			float holdValue = PbSTD.StringToValue(holdCount);
			PbStockRecord record = new PbStockRecord();
			String treadeCode = holdJOB.getAsString("63");
			String tradeMarket = holdJOB.getAsString("54");
			StringBuffer codeBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, treadeCode, codeBuffer, nameBuffer);
			String name = nameBuffer.toString();
			// The name falls back from the quote lookup to field 64, then to the code in field 63.
			if (name == null || name.isEmpty()) {
				name = "";
			}
			if (name == null || name.isEmpty()) {
				name = holdJOB.getAsString("64");
			}
			if (name == null || name.isEmpty()) {
				name = holdJOB.getAsString("63");
			}
			option.setMname(name);
			option.tradeMarket = tradeMarket;
			option.treadeCode = treadeCode;
			option.hqMarket = (short) hqMarket;
			option.hqCode = codeBuffer.toString();
			// A holding with no quote record is skipped and never reaches the list.
			if (!PbHQDataManager.getInstance().getHQData_QHQQ()
					.getData(record, option.hqMarket, option.hqCode, false)) {
				continue;
			}
			short priceDecimal = record.PriceDecimal;
			String averagePrice;
			try {
				float avgValue = PbSTD.StringToValue(holdJOB.getAsString("136"));
				// Shows one more decimal than the quote's price precision. With PriceDecimal 2 the
				// inner format gives "%.3f", so 12.5 becomes "12.500"; a formatting failure leaves
				// it empty.
				averagePrice = String.format(String.format("%%.%df", priceDecimal + 1), avgValue);
			} catch (Exception e) {
				e.printStackTrace();
				averagePrice = "";
			}
			option.setAverateprice(averagePrice);
			PbViewTools.getPriceByFieldNo(5, record);
			String lastPrice = PbViewTools.getStringByFieldID(record, 5);
			// The last price is also stored into the holding JSON as field 138.
			holdJOB.put("138", lastPrice);
			option.setMlatestprice(lastPrice);
			int mssl = (int) PbSTD.StringToValue(holdJOB.getAsString("244"));
			option.setMSSL(mssl);
			PbStockRecord bdStockRecord = new PbStockRecord();
			// Holdings whose underlying cannot be found are also skipped.
			if (record.OptionRecord == null || !PbHQDataManager.getInstance().getHQData_QHQQ()
					.searchBiaoDi(bdStockRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode)) {
				continue;
			}
			option.targetHqMarket = bdStockRecord.MarketID;
			option.targetHqCode = bdStockRecord.ContractID;
			float bdLastPrice = PbViewTools.getPriceByFieldNo(5, bdStockRecord);
			float strikePrice = record.OptionRecord.StrikePrice;
			double dykTmp;
			// OptionCP 0 uses underlying minus strike, 1 uses strike minus underlying, and any
			// other value gives 0.
			if (record.OptionRecord.OptionCP == 0) {
				dykTmp = bdLastPrice - strikePrice;
			} else if (record.OptionRecord.OptionCP != 1) {
				dykTmp = 0.0;
			} else {
				dykTmp = strikePrice - bdLastPrice;
			}
			// Floating P&L is field 244 times the price gap times the holding. With underlying
			// 3200, strike 3000, 244 = 10 and holding 5, it is 200 × 10 × 5 = "10000.00".
			option.setFudongyk(String.format("%.2f", mssl * dykTmp * PbSTD.StringToValue(holdCount)));
			option.setMtruegangganlv("");
			option.setMgangganlv("");
			option.setImage_two(R.drawable.pb_position_qi);
			String dueTime = "";
			if (record.OptionRecord != null) {
				dueTime = PbViewTools.getStringByFieldID(record, 308);
			}
			option.setmDueTime(dueTime);
			String availableCount = holdJOB.getAsString("137");
			// When field 137 is the invalid marker, the available amount is the holding minus the
			// open exercise orders from GetXQDJSL, floored at 0. A holding of 10 with 3 frozen
			// gives 7; with 12 frozen it gives 0.
			if (availableCount.equalsIgnoreCase("-99999999")) {
				// 可用数量无效时，用持仓数减去行权委托冻结的数量
				int frozenCount = GetXQDJSL(treadeCode, tradeMarket, (int) PbSTD.StringToValue(holdJOB.getAsString("125")), true);
				int restCount = (int) PbSTD.StringToValue(holdJOB.getAsString("135")) - frozenCount;
				if (restCount < 0) {
					restCount = 0;
				}
				availableCount = PbSTD.IntToString(restCount);
			}
			option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(availableCount)));
			String margin = holdJOB.getAsString("152");
			int days;
			// Days to the strike date. 3 gives "剩余3天"; 0 gives "剩余0天" for the buy side and
			// "等待权利方行权" for the sell side; a negative count gives an empty text.
			if (record.OptionRecord != null) {
				days = PbViewTools.getDaysDruationFromToday(record.OptionRecord.StrikeDate);
			} else {
				days = 0;
			}
			option.setDays(days);
			option.setMoldtime(days > 0
					? String.format("剩余%d天", days)
					: days == 0
					? isBuy ? "剩余0天" : "等待权利方行权" : "");
			// Margin from field 152 is shown only for positions that are not covered.
			if (!isCovered) {
				option.setBaoZJ(margin);
			} else {
				option.setBaoZJ("");
			}
			// Only buy-side rows with a positive holding enter the list. The option and its JSON
			// are added together so the row indexes stay aligned.
			if (isBuy && holdValue > 0.0F) {
				count++;
				xqList.add(option);
				xqJsonStockList.add(holdJOB);
			}
		}
		return count;
	}

	/**
	 * 从持仓中取出可放弃行权的权利仓
	 *
	 * @return 可放弃行权的持仓条数
	 */
	public int getHoldStock_FQXQ() {
		// Same build as getHoldStock_XQ with a different buy icon. The available amount here is
		// always field 137 minus the open abandon orders.
		fqxqList.clear();
		fqJsonStockList.clear();
		if (holdStockList == null) {
			return 0;
		}
		int holdSize = holdStockList.size();
		int count = 0;
		for (int i = 0; i < holdSize; i++) {
			PbOption option = new PbOption();
			JSONObject holdJOB = (JSONObject) holdStockList.get(i);
			boolean isCovered = PbSTD.StringToValue(holdJOB.getAsString("125")) == 1.0F;
			option.setImage_three(isCovered ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
			option.setBDBZ(isCovered);
			boolean isBuy = PbSTD.StringToValue(holdJOB.getAsString("112")) == 0.0F;
			option.setImage_one(isCovered ? R.drawable.pb_position_beidui
					: isBuy ? R.drawable.pb_position_quanli_new : R.drawable.pb_position_yiwu);
			option.setMMBZ(isBuy);
			String holdCount = holdJOB.getAsString("135");
			option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(holdCount)));
			float holdValue = PbSTD.StringToValue(holdCount);
			PbStockRecord record = new PbStockRecord();
			String treadeCode = holdJOB.getAsString("63");
			String tradeMarket = holdJOB.getAsString("54");
			StringBuffer codeBuffer = new StringBuffer();
			StringBuffer nameBuffer = new StringBuffer();
			int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, treadeCode, codeBuffer, nameBuffer);
			String name = nameBuffer.toString();
			if (name == null || name.isEmpty()) {
				name = "";
			}
			if (name == null || name.isEmpty()) {
				name = holdJOB.getAsString("64");
			}
			if (name == null || name.isEmpty()) {
				name = holdJOB.getAsString("63");
			}
			option.setMname(name);
			option.tradeMarket = tradeMarket;
			option.treadeCode = treadeCode;
			option.hqMarket = (short) hqMarket;
			option.hqCode = codeBuffer.toString();
			if (!PbHQDataManager.getInstance().getHQData_QHQQ()
					.getData(record, option.hqMarket, option.hqCode, false)) {
				continue;
			}
			short priceDecimal = record.PriceDecimal;
			String averagePrice;
			try {
				float avgValue = PbSTD.StringToValue(holdJOB.getAsString("136"));
				averagePrice = String.format(String.format("%%.%df", priceDecimal + 1), avgValue);
			} catch (Exception e) {
				e.printStackTrace();
				averagePrice = "";
			}
			option.setAverateprice(averagePrice);
			PbViewTools.getPriceByFieldNo(5, record);
			String lastPrice = PbViewTools.getStringByFieldID(record, 5);
			holdJOB.put("138", lastPrice);
			option.setMlatestprice(lastPrice);
			int mssl = (int) PbSTD.StringToValue(holdJOB.getAsString("244"));
			option.setMSSL(mssl);
			PbStockRecord bdStockRecord = new PbStockRecord();
			if (record.OptionRecord == null || !PbHQDataManager.getInstance().getHQData_QHQQ()
					.searchBiaoDi(bdStockRecord, record.OptionRecord.StockMarket, record.OptionRecord.StockCode)) {
				continue;
			}
			option.targetHqMarket = bdStockRecord.MarketID;
			option.targetHqCode = bdStockRecord.ContractID;
			float bdLastPrice = PbViewTools.getPriceByFieldNo(5, bdStockRecord);
			float strikePrice = record.OptionRecord.StrikePrice;
			double dykTmp;
			if (record.OptionRecord.OptionCP == 0) {
				dykTmp = bdLastPrice - strikePrice;
			} else if (record.OptionRecord.OptionCP != 1) {
				dykTmp = 0.0;
			} else {
				dykTmp = strikePrice - bdLastPrice;
			}
			option.setFudongyk(String.format("%.2f", mssl * dykTmp * PbSTD.StringToValue(holdCount)));
			option.setMtruegangganlv("");
			option.setMgangganlv("");
			option.setImage_two(R.drawable.pb_position_qi);
			String dueTime = "";
			if (record.OptionRecord != null) {
				dueTime = PbViewTools.getStringByFieldID(record, 308);
			}
			option.setmDueTime(dueTime);
			// 可放弃数量为可用数量减去放弃行权委托冻结的数量
			int frozenCount = GetXQDJSL(treadeCode, tradeMarket, (int) PbSTD.StringToValue(holdJOB.getAsString("125")), false);
			int restCount = (int) PbSTD.StringToValue(holdJOB.getAsString("137")) - frozenCount;
			if (restCount < 0) {
				restCount = 0;
			}
			option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(PbSTD.IntToString(restCount))));
			String margin = holdJOB.getAsString("152");
			int days;
			if (record.OptionRecord != null) {
				days = PbViewTools.getDaysDruationFromToday(record.OptionRecord.StrikeDate);
			} else {
				days = 0;
			}
			option.setDays(days);
			option.setMoldtime(days > 0
					? String.format("剩余%d天", days)
					: days == 0
					? isBuy ? "剩余0天" : "等待权利方行权" : "");
			if (!isCovered) {
				option.setBaoZJ(margin);
			} else {
				option.setBaoZJ("");
			}
			// Only buy-side rows with a positive holding are kept, in parallel with
			// fqJsonStockList.
			if (isBuy && holdValue > 0.0F) {
				count++;
				fqxqList.add(option);
				fqJsonStockList.add(holdJOB);
			}
		}
		return count;
	}

	 /**
     * 请求持仓
     */
	public void requestHoldStock()
	{
	}

	/** 请求行权委托 */
	public void requestXQWT() {
	}

	/**
	 * Replaces any showing dialog, clears isReceiveMsg and starts a new timeout of getWtTimeout()
	 * seconds.
	 */
	protected void showProgress() {
		dissmissProgress();
		isReceiveMsg = false;

		// dissmissProgress nulls dialog after dismissing a showing one, so a fresh dialog is built
		// on the current activity at that point.
		if (dialog == null) {
			dialog = new Dialog(PbActivityStack.getInstance().currentActivity(),
					R.style.AlertDialogStyle);
			dialog.setContentView(R.layout.pb_send_loading);
			dialog.setCancelable(false);
		}

		dialog.show();
		// Only one timeout is pending at a time.
		if (timerShow != null)
			timerShow.cancel();

		timerShow = null;
		timerShow = new Timer();
		// The Timer runs on its own thread, so the UI work is posted to mHandler. With a timeout
		// of 30 it runs at 30 s plus the 500 ms post delay.
		timerShow.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Skips the work when the activity is gone or closing, so no dialog is
							// touched after the page has ended.
							if (getActivity() == null
									|| getActivity().isFinishing()) {
								return;
							}
							if (getActivity().isDestroyed()) {
								return;
							}
							dissmissProgress();
							// When no 6100 or 6101 reply arrived, it dispatches a -1 message for
							// the current cid through mHandler.
							if (!isReceiveMsg)
							{
								mHandler.dispatchNetMsg(-1, mModuleId, mRecvId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
							}
						}
					}, 500);
				}
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}


	/**
	 * 刷新行权列表数据
	 */
	public void refreshXQListView() {
		// Light refresh. For each row whose option or underlying quote has its new-update flag
		// set, it recomputes price and P&L and redraws just that row.
		ArrayList<PbStockRecord> biaoDiList = new ArrayList<>();
		if (xqList == null || xqList.isEmpty())
		{
			return;
		}

		int xqListSize = xqList.size();
		for (int i = 0; i < xqListSize; i++)
		{
			PbOption option = xqList.get(i);
			if (option == null)
			{
				continue;
			}
			PbStockRecord record = new PbStockRecord();
			PbStockRecord bdStockRecord = new PbStockRecord();

			// The last argument here is true, while the list-building calls pass false.
			boolean hasRecord = PbHQDataManager.getInstance()
					.getHQData_QHQQ().getData(record, option.hqMarket, option.hqCode, true);

			if (hasRecord)
			{
				boolean isMyRecordNeedUpdate = record.HQRecord.isbNewUpdated();

				boolean isMyBiaoDiNeedUpdate = false;

				boolean hasBiaoDi = false;

				// Within one pass each underlying record is fetched once and cached in biaoDiList.
				// Later rows on the same underlying read the cached record's flag.
				int biaoDiListSize = biaoDiList.size();
				for (int j = 0; j < biaoDiListSize; j++)
				{
					PbStockRecord biaoDiRecord = biaoDiList.get(j);
					if (biaoDiRecord.MarketID == option.targetHqMarket
							&& biaoDiRecord.ContractID
									.equalsIgnoreCase(option.targetHqCode))
					{
						hasBiaoDi = true;
						bdStockRecord = biaoDiRecord;
						break;
					}
				}

				if (hasBiaoDi && bdStockRecord != null)
				{
					isMyBiaoDiNeedUpdate = bdStockRecord.HQRecord
							.isbNewUpdated();
				}
				else
				{
					// A row whose underlying cannot be fetched is skipped this pass.
					hasBiaoDi = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(bdStockRecord,
							option.targetHqMarket, option.targetHqCode, true);
					if (!hasBiaoDi) {
						continue;
					}
					isMyBiaoDiNeedUpdate = bdStockRecord.HQRecord
							.isbNewUpdated();
					biaoDiList.add(bdStockRecord);
				}
				if (isMyRecordNeedUpdate || isMyBiaoDiNeedUpdate)
				{
					// 更新最新价
					String lastPrice = PbViewTools.getStringByFieldID(record, 5);
					option.setMlatestprice(lastPrice);
					float bdLastPrice = PbViewTools.getPriceByFieldNo(5, bdStockRecord);
					float strikePrice = record.OptionRecord.StrikePrice;
					// This P&L uses record.Multiplier and the displayed holding, not field 244. A
					// put with strike 3000, underlying 2900, multiplier 10 and holding 2 gives 100
					// × 10 × 2 = "2000.00".
					int optionMsl = record.Multiplier;
					double dykTmp = 0;
					if (record.OptionRecord.OptionCP == 0) {
						dykTmp = bdLastPrice - strikePrice;
					} else if (record.OptionRecord.OptionCP == 1) {
						dykTmp = strikePrice - bdLastPrice;
					}
					String wdyk = String.format("%.2f", optionMsl * dykTmp
							* PbSTD.StringToValue(option.getMchicang().toString()));

					option.setFudongyk(wdyk);
					int curPosition = i;
					// Maps the list index to the on-screen child. With i = 7 and first visible 5
					// it redraws child 2 through the adapter.
					int firstPosition = lv_xqcc.getFirstVisiblePosition();
					int visiblePosition = curPosition - firstPosition;
					View convertView = lv_xqcc.getChildAt(visiblePosition);
					xqAdapter.getView(curPosition, convertView, lv_xqcc);

				}
			}
		}

	}

	/**
	 * 刷新放弃行权列表数据
	 */
	public void refreshFQXQListView() {
		// Same light refresh as refreshXQListView, applied to fqxqList and lv_fqxq.
		ArrayList<PbStockRecord> biaoDiList = new ArrayList<PbStockRecord>();
		if (fqxqList == null || fqxqList.isEmpty()) {
			return;
		}

		int fqxqListSize = fqxqList.size();
		for (int i = 0; i < fqxqListSize; i++) {
			PbOption option = fqxqList.get(i);
			if (option == null) {
				continue;
			}
			PbStockRecord record = new PbStockRecord();
			PbStockRecord bdStockRecord = new PbStockRecord();

			boolean hasRecord = PbHQDataManager.getInstance()
					.getHQData_QHQQ().getData(record, option.hqMarket, option.hqCode, true);

			if (hasRecord) {
				boolean isMyRecordNeedUpdate = record.HQRecord
						.isbNewUpdated();

				boolean isMyBiaoDiNeedUpdate = false;

				boolean hasBiaoDi = false;

				int biaoDiListSize = biaoDiList.size();
				for (int j = 0; j < biaoDiListSize; j++) {
					PbStockRecord biaoDiRecord = biaoDiList.get(j);
					if (biaoDiRecord.MarketID == option.targetHqMarket
							&& biaoDiRecord.ContractID.equalsIgnoreCase(option.targetHqCode)) {
						hasBiaoDi = true;
						bdStockRecord = biaoDiRecord;
						break;
					}
				}

				if (hasBiaoDi && bdStockRecord != null) {
					isMyBiaoDiNeedUpdate = bdStockRecord.HQRecord.isbNewUpdated();
				} else {
					hasBiaoDi = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(bdStockRecord,
							option.targetHqMarket, option.targetHqCode, true);
					if (!hasBiaoDi) {
						continue;
					}
					isMyBiaoDiNeedUpdate = bdStockRecord.HQRecord
							.isbNewUpdated();
					biaoDiList.add(bdStockRecord);
				}
				if (isMyRecordNeedUpdate || isMyBiaoDiNeedUpdate) {
					// 更新最新价
					String lastPrice = PbViewTools.getStringByFieldID(record, 5);
					option.setMlatestprice(lastPrice);
					float bdLastPrice = PbViewTools.getPriceByFieldNo(5, bdStockRecord);
					float strikePrice = record.OptionRecord.StrikePrice;
					int optionMsl = record.Multiplier;
					double dykTmp = 0;
					if (record.OptionRecord.OptionCP == 0) {
						dykTmp = bdLastPrice - strikePrice;
					} else if (record.OptionRecord.OptionCP == 1) {
						dykTmp = strikePrice - bdLastPrice;
					}
					String wdyk = String.format("%.2f", optionMsl * dykTmp
							* PbSTD.StringToValue(option.getMchicang().toString()));
					option.setFudongyk(wdyk);
					int curPosition = i;
					int firstPosition = lv_fqxq.getFirstVisiblePosition();
					int visiblePosition = curPosition - firstPosition;
					View convertView = lv_fqxq.getChildAt(visiblePosition);

					fqxqAdapter.getView(curPosition, convertView, lv_fqxq);
				}
			}
		}
	}
	/**
	 * 计算行权的冻结数量
	 *
	 * @param instrumentId 合约代码
	 * @param tradeCode 交易市场
	 * @param ccfx 持仓方向
	 * @param isXQWTList 统计行权委托（true）或其他委托（false）
	 */
	public synchronized int GetXQDJSL(String instrumentId, String tradeCode,
			int ccfx, boolean isXQWTList) {
		// Adds up the unfilled amount of open orders for one contract and market, with the given
		// 125 value and direction. synchronized makes calls on this instance run one at a time.
		JSONObject jvalue = null;
		int dprice = 0;
		int tempcid = PbJYDataManager.getInstance().getCurrentCid();
		// Starts with a 500000-byte buffer. A positive return means the buffer was too small, so
		// it is reallocated to twice the returned size and the query repeats. A return of 600000
		// gives a 1200000-byte buffer.
		byte[] outBuf = new byte[500000];
		int outSize = outBuf.length;
		// 查询行权委托列表，缓冲区不足时按返回的长度加大后重试
		while (true) {
			if (outSize == 0) {
				break;
			}
			int nRet = tradeService.WTRequestRe(tempcid,
					6103, outSize, outBuf);
			// 0 means the buffer now holds the reply; a negative return gives up with a count of
			// 0.
			if (nRet == 0) {
				break;
			}
			if (nRet < 0) {
				return dprice;
			}

			outSize = nRet * 2;
			outBuf = new byte[outSize];
		}
		try {
			// A parse failure leaves jvalue null, and the method then returns 0.
			jvalue = (JSONObject) JSONValue.parse(outBuf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jvalue != null) {
			JSONArray bodyList = (JSONArray) jvalue.get("data");
			if (bodyList != null) {
				int bodyListSize = bodyList.size();
				for (int i = 0; i < bodyListSize; i++) {
					JSONObject record = (JSONObject) bodyList.get(i);
					String cdbz = record.getAsString("156");
					String wtzt = record.getAsString("117");
					// Only orders whose field 117 is "1" and whose field 156 passes
					// isCDStatusEnabled are counted.
					if (String.valueOf('1')
							.equalsIgnoreCase(wtzt)
							&& PbDataTools.isCDStatusEnabled(cdbz)) {
						String strSymbol = record
								.getAsString("63");
						String tradeMarket = record.getAsString("54");
						int nTradeAction;
						// A missing or non-numeric field 125 counts as 0 when compared with ccfx.
						String strTradeAction = record.getAsString("125");
						if (strTradeAction != null) {
							try {
								nTradeAction = Integer
										.valueOf(strTradeAction);
							} catch (NumberFormatException e) {
								nTradeAction = 0;

								e.printStackTrace();
							}
						} else {
							nTradeAction = 0;
						}
						// Field 261 equal to 1 counts as the exercise direction. It must equal
						// isXQWTList, so true counts exercise orders and false counts all others.
						int nDirection = (int) PbSTD.StringToValue(record.getAsString("261"));
						boolean bDirection = false;
						switch (nDirection) {
							case 1:
								bDirection = true;
								break;
							default:
								bDirection = false;
								break;
						}
						if (instrumentId.equalsIgnoreCase(strSymbol)
								&& tradeCode.equalsIgnoreCase(tradeMarket)
								&& bDirection == isXQWTList
								&& nTradeAction == ccfx) {
							String wts = record.getAsString("130");
							String cjs = record.getAsString("113");
							int wsl = (int) PbSTD.StringToValue(wts);
							int csl = (int) PbSTD.StringToValue(cjs);
							// Each matching order adds field 130 minus field 113. An order of 5
							// with 2 filled adds 3.
							dprice += wsl - csl;
						}
					}
				}
			}
		}
		return dprice;
	}

	/** 取行权委托列表 */
	public void getXQWT() {
		// Keeps the previous list when there is no trade data.
		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData();
		if (tradeData != null) {
			xqwtStockList = tradeData.GetFJYWT_XQWT();
		}
	}

	/**
	 * 行权调用的弹出框
	 */
	public void confirmToXQ(final int postion) {
		// Needs selectedRecord set by the row tap, because its fields are read right after the
		// bounds check.
		if (xqList == null || xqList.isEmpty() || postion < 0 
				|| postion >= xqList.size()) {
			return;
		}
		final PbOption option = xqList.get(postion);
		String strTradeCode = selectedRecord.HQRecord.ContractID;
		short hqMarket = selectedRecord.HQRecord.MarketID;
		String msgStr = selectedRecord.ContractName;

		String qrxqsl = "";
		if(option != null)
		{
			// The prefilled quantity is the row's available amount, falling back to WTSL. When
			// both are empty it shows "--" and leaves the edit box blank.
			qrxqsl = option.getMcangcha().toString();
			if(qrxqsl == null || qrxqsl.isEmpty())
			{
				qrxqsl = option.getWTSL().toString();
			}
			msgStr = option.getMname().toString();
		}
		String showCount;
		if (qrxqsl != null && !qrxqsl.isEmpty()) {
			showCount = qrxqsl;
		} else {
			showCount = "--";
			qrxqsl = "";
		}
		String strMessage = String.format("%s\n可行权数量：%s", msgStr, showCount);
		if (xqDialog == null)
		{
			xqDialog = new PbAlertDialog(mActivity).builder();
		}
		xqDialog.clear();
		xqDialog.setMsg(strMessage);
		// The edit box starts with the available amount and the user may change it.
		xqDialog.setEdit(qrxqsl);
		xqDialog.setCanceledOnTouchOutside(false)
		.setPositiveButton("确认行权", new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = xqDialog.getEditText();
				// A value of 0 or less, or text that PbSTD reads as such, shows a warning and
				// sends nothing.
				if(PbSTD.StringToValue(text) <= 0)
				{
					new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("行权数量不能为小于或等于0 ")
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						}).show();
					return;
				}
				int mssl = option.getMSSL();
				// A negative exercise value from calcXQJZ asks for a second confirmation.
				// Otherwise the exercise is sent right away with flag "1".
				double jiazhi = calcXQJZ(PbSTD.StringToInt(text), mssl);
				String tipmsg = null;
				if(jiazhi < 0)
				{
					tipmsg = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", jiazhi);
					if (canceldialog != null)
					{
						canceldialog.dismiss();
					}
					else
					{
						canceldialog = new PbAlertDialog(mActivity).builder();
					}
					canceldialog.clear();
					canceldialog.setTitle("提示").setMsg(tipmsg).setCancelable(false).
					setCanceledOnTouchOutside(false).
					setPositiveButton("继续行权",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Sends the quantity as typed, not the parsed integer.
									requestXQorFQ(text, "1");
								}
							}).setNegativeButton("取消",
							new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
					return;
				}
				/*直接 申请行权*/
				requestXQorFQ(text, "1");
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	/**
	 * 放弃行权调用的弹出框
	 * 
	 * @param postion 放弃行权列表中的位置
	 */
	public void confirmToFQXQ(final int postion) {
		
		// Picks the dialog by field tradeMarket. For "DCE" it asks whether to cancel automatic
		// exercise, with no quantity box; every other market uses the quantity dialog.
		if (fqxqList == null || fqxqList.isEmpty() || postion < 0 
				|| postion >= fqxqList.size()) {
			return;
		}
		
		PbOption option = fqxqList.get(postion);
		String strMessage = "";
		String strTradeCode = selectedRecord.HQRecord.ContractID;
		short hqMarket = selectedRecord.HQRecord.MarketID;
		String msgStr = selectedRecord.ContractName;

		String qrxqsl = "";
		if(option != null)
		{
			qrxqsl = option.getMcangcha().toString();
			if(qrxqsl == null || qrxqsl.isEmpty())
			{
				qrxqsl = option.getWTSL().toString();
			}
			msgStr = option.getMname().toString();
		}
		String showCount;
		if (qrxqsl != null && !qrxqsl.isEmpty()) {
			showCount = qrxqsl;
		} else {
			qrxqsl = "";
			showCount = "--";
		}
		if (dialog_fqxq == null)
		{
			dialog_fqxq = new PbAlertDialog(mActivity).builder();
		}
		dialog_fqxq.clear();
		if ("DCE".equalsIgnoreCase(option.tradeMarket)) {// 大连商品期货
			strMessage = String.format("%s\n是否取消自动行权", msgStr);
			dialog_fqxq.setMsg(strMessage);
			// The message set on dialog_fqxq here is what the dialog shows;
			// confirmCancelAutoExercise only adds the buttons and shows it.
			this.confirmCancelAutoExercise(qrxqsl);
		} else if ("CZCE".equalsIgnoreCase(option.tradeMarket)) {// 郑州商品期货
			strMessage = String.format("%s\n可放弃行权数量：%s", msgStr, showCount);
			dialog_fqxq.setMsg(strMessage);
			dialog_fqxq.setEdit(qrxqsl);
			// CZCE and all other markets take the same path.
			this.confirmAbandon(strMessage, qrxqsl);
		}
		else// 其他交易所
		{
			strMessage = String.format("%s\n可放弃行权数量：%s", msgStr, showCount);
			dialog_fqxq.setMsg(strMessage);
			dialog_fqxq.setEdit(qrxqsl);
			this.confirmAbandon(strMessage, qrxqsl);
		}
	}

	/** 大商所，确认后取消自动行权 */
	private void confirmCancelAutoExercise(final String strWTSL) {
		dialog_fqxq.setCanceledOnTouchOutside(false)
				.setPositiveButton("是",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// "是" sends quantity "0" with flag "1", whatever strWTSL holds.
								requestXQorFQ("0", "1");
							}
						})
				.setNegativeButton("否",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								

							}
						}).show();
	}

	/*放弃 行权弹框*/
	private void confirmAbandon(final String strWTSL, final String str_qrfqslCount) {
		dialog_fqxq.setCanceledOnTouchOutside(false)
		.setPositiveButton("确认放弃", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The typed amount is parsed to an integer, so "3.7" becomes 3. An amount
						// of 0 or less shows a warning; otherwise it is sent with flag "2".
						int qrfsl = (int) PbSTD.StringToValue(dialog_fqxq.getEditText());
						double allfqsl = PbSTD.StringToValue(str_qrfqslCount);
						if (qrfsl <= 0) {
							if (canceldialog != null)
							{
								canceldialog.dismiss();
							}
							else
							{
								canceldialog = new PbAlertDialog(mActivity).builder();
							}
							canceldialog.clear();
							canceldialog.setTitle("提示").setMsg("放弃行权数量不能小于或等于0").setCancelable(false).
							setCanceledOnTouchOutside(false).
							setPositiveButton("确认",
									new OnClickListener() {
										@Override
										public void onClick(View v) {

										}
									}).show();

						} else {
							requestXQorFQ(String.valueOf(qrfsl), "2");
						}

					}
				})
				.setNegativeButton("取消",
						new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
	}

	/**
	 * Value of exercising qrxqscl lots for the selected option: the price gap times mssl times the
	 * quantity. It returns 0 when there is no option data or no underlying.
	 */
	public double calcXQJZ(int qrxqscl, int mssl) {
		double ret = 0;
		PbStockRecord bdStockRecord = new PbStockRecord();
		boolean hasBiaoDi = selectedRecord.OptionRecord != null
				&& PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(bdStockRecord,
				selectedRecord.OptionRecord.StockMarket,
				selectedRecord.OptionRecord.StockCode);
		if (!hasBiaoDi) {
			return ret;
		}
		float bdLastPrice = PbViewTools.getPriceByFieldNo(5, bdStockRecord);
		float strikePrice = selectedRecord.OptionRecord.StrikePrice;
		double dykTmp = 0;
		if (selectedRecord.OptionRecord.OptionCP == 0) {
			dykTmp = bdLastPrice - strikePrice;
		} else if (selectedRecord.OptionRecord.OptionCP == 1) {
			dykTmp = strikePrice - bdLastPrice;
		}
		// A put with strike 3000, underlying 3200, mssl 10 and quantity 3 gives -200 × 10 × 3 =
		// -6000, which makes confirmToXQ ask again.
		ret = mssl * dykTmp * qrxqscl;
		return ret;
	}

	/** 收到可行权数量应答，无需处理 */
    private void onKxqslReceived() {
	}

	
	// 回来刷新
	private PbHandler mHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {

			// Messages that preHandleMessage rejects are dropped before any field is read.
			if (!preHandleMessage(msg)) {
				return;
			}

			// The reply fields come from the bundle: module, request id, function number and the
			// JSON body under "jData".
			Bundle bundle = msg.getData();
			int moduleID = bundle.getInt("moduleId");
			int requestID = bundle.getInt("reservId");
			int functionNO = bundle.getInt("functionNO");
			

			JSONObject jsData = (JSONObject) bundle.getSerializable("jData");

			PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
			if (tradeData == null) {
				return;
			}
			// For module 90002, replies whose reservId differs from the current cid are ignored.
			if (moduleID == 90002) {
				if (requestID != tradeData.cid) {
					return;
				}
			}

			switch (msg.what) {
				// Replies to requests. Field "1" is the result code, and a negative value carries
				// its error text in field "2".
				case 1000: {
					if (jsData == null) {
						return;
					}
					int iRet = PbSTD.StringToInt(jsData.getAsString("1"));

					switch (functionNO) {
						// A 6014 failure shows its error text; success reloads the holding lists.
						case 6014: {
							if (iRet < 0) {
								String errorInfo = (String) jsData.get("2");
								new PbAlertDialog(mActivity).builder()
										.setTitle("提示").setMsg(errorInfo)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认", new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
								return;
							}
							updateAllHoldList(true);
						}
							break;
						case 6102: {
							if (iRet < 0) {
								return;
							}
							onKxqslReceived();
						}
						break;
						// Marks the reply as received before anything else, so the progress
						// timeout does not send its -1 message even when this reply is an error.
						case 6100: {
							isReceiveMsg = true;
							dissmissProgress();
							if (iRet < 0) {
								String errorInfo = (String) jsData.get("2");
								new PbAlertDialog(mActivity).builder()
										.setTitle("提示").setMsg(errorInfo)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认", new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
								return;
							}
							// On success it waits 1 s on a Timer thread, asks for holdings again,
							// then posts the list reload back to the handler's thread.
							Timer timerTmp = new Timer();
							timerTmp.schedule(new TimerTask() {
								@Override
								public void run() {
									cancel();
									requestHoldStock();
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											updateAllHoldList(true);
										}
									});
								}
							}, 1000);
						}
							break;

						// A successful 6103 reply rebuilds the order list, which shows only when
						// that tab is current.
						case 6103: {
							if (iRet < 0) {
								String errorInfo = (String) jsData.get("2");
								new PbAlertDialog(mActivity).builder()
										.setTitle("提示").setMsg(errorInfo)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认", new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
								return;
							}
							updateXQCDList();
						}
						break;
						// Like 6100: marks receipt, closes the progress dialog, shows any error,
						// and otherwise reloads the order list after 1 s.
						case 6101: {

							isReceiveMsg  = true;
							dissmissProgress();
							if (iRet < 0) {
								String errorInfo = (String) jsData.get("2");
								new PbAlertDialog(mActivity).builder()
										.setTitle("提示").setMsg(errorInfo)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认", new OnClickListener() {
											@Override
											public void onClick(View v) {

											}
										}).show();
								return;
							}
							Timer timerTmp = new Timer();
							timerTmp.schedule(new TimerTask() {
								@Override
								public void run() {
									cancel();
									requestXQWT();
									mHandler.post(new Runnable()
									{
									@Override
									public void run()
									{
										updateXQCDList();
									}
								});
								}
							}, 1000);
						}
						break;

						default:
							break;
					}

				}
				break;

				// Pushes. Module 90000 updates only the two holding tabs; functionNO 17 forces a
				// full reload and any other value refreshes only prices.
				case 1002: {
					if (moduleID == 90000) {
						boolean isFullUpdate = functionNO == 17;
						if (curViewType != VIEW_XQ && curViewType != VIEW_FQXQ) {
							return;
						}
						updateAllHoldList(isFullUpdate);
						return;
					}
					switch (functionNO) {
						case 56004: {
							// Field 223 status 1, 3 or 7 refreshes the current tab; status 5
							// reloads holdings only on a holding tab; any other status is ignored.
							int status = PbSTD.StringToInt(jsData.getAsString("223"));
							if (status != 1 && status != 3 && status != 7) {
								if (status == 5 && (curViewType == VIEW_XQ || curViewType == VIEW_FQXQ)) {
									updateAllHoldList(true);
								}
								return;
							}
							switch (curViewType) {
								case VIEW_XQ:
								case VIEW_FQXQ:
									updateAllHoldList(true);
									break;
								case VIEW_XQCD:
									updateXQCDList();
									break;
							}
						}
							break;
						// For 56005 and 56103 the push also goes to the activity's
						// processPopWindow before the current tab is refreshed.
						case 56005:
						case 56006:
						case 56103:
							if (functionNO == 56005 || functionNO == 56103) {
								((PbBaseActivity) mActivity).processPopWindow(jsData, requestID);
							}
							switch (curViewType) {
								case VIEW_XQ:
								case VIEW_FQXQ:
									updateAllHoldList(true);
									break;
								case VIEW_XQCD:
									updateXQCDList();
									break;
							}
							break;
						// These pushes only refresh whichever tab is current.
						case 56014:
						case 56019:
							switch (curViewType) {
								case VIEW_XQ:
								case VIEW_FQXQ:
									updateAllHoldList(true);
									break;
								case VIEW_XQCD:
									updateXQCDList();
									break;
							}
						break;
						default:
							break;
					}
				}
				break;

				case 100011:
					// 撤单列表中点击了撤单
					confirmCancel(msg.arg1);
					break;

				default:
					break;

			}
		}
	};

	/**
	 * Acts only when the dialog is showing. The field is nulled before dismiss, so showProgress
	 * builds a new dialog next time.
	 */
	protected void dissmissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			Dialog dia = dialog;
			dialog = null;
			dia.dismiss();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		v.getId();
	}
}
