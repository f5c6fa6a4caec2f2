/*
 * Lists the account's orders for the day and lets the user cancel one after a confirmation dialog.
 * Each time the fragment resumes or is unhidden while visible, it registers mBaseHandler and
 * requests the order list. onDataAllReturn handles replies by requestType. 6019 fills
 * entrustAdapter, and 6022 shows a toast and asks for the list again one second later. A handler
 * message 100011 carries a row position in arg1 into cancelEntrust. That method builds the cancel
 * record from the stored rows and sends Request_WTCD once the user confirms. showCircleProgress
 * shows a wait dialog with a 10-second timeout that reads the responseReceived flag, which every
 * reply sets.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeWTFragment extends PbTradeBaseFragment<StockEntrustViewHolder>{
	/**
	 * Timer and flag are shared by showCircleProgress, its timeout task, and onDataAllReturn.
	 */
	Timer timeoutTimer;
	boolean responseReceived;
	private Dialog progressDialog;

	private int drwtRequestId;
	private StockEntrustAdapter entrustAdapter;
	/**
	 * Holds request IDs by slot; only slot 12, the cancel request, is written here.
	 */
	private int requestIds[]  = new int[256];
    private PbAlertDialog cancelDialog;

	@Override
	public void initData() {
		super.initData();
		// The adapter receives mBaseHandler, the same handler whose messages reach
		// onOtherMsgReceived.
		entrustAdapter = new StockEntrustAdapter(getContext(), mBaseHandler);
		viewHolder.setAdapter(entrustAdapter);
	}

	private int requestDRWT() {
		return PbJYDataManager.getInstance().Request_DRWT(-1,mOwner,mReceiver);
	}

	@SuppressWarnings("unused")
	@Override
	public void onDataAllReturn(JSONObject element, int datalen, int nItemCount,
			 int requestType, int pageNo, int RequestID,int errorNo) {
		// Any reply of any type sets the flag, so the pending timeout only closes the dialog
		// instead of reporting an error.
		responseReceived = true;
		//请求当日委托
		if(requestType==6019){
			// If GetDRWT returns null, the list keeps its previous rows.
			JSONObject rows = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
			if(null!=rows)
			{
				JSONArray data = (JSONArray) rows.get("data");
				entrustAdapter.setResultData(data);
			}
		}

		//请求撤单
		if(requestType==6022)
		{
			Toast toast;
			// A negative errorNo shows the server text stored under key "2" of the reply.
			if (errorNo < 0) {
				String msg = element.getAsString("2");
				toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
			} else {
				toast = Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT);
			}
			toast.show();
			// The list is refreshed 1000 ms later, so the cancelled order's new state can show.
			post(new Runnable() {
				@Override
				public void run() {
					//请求刷新当日委托
					PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
				}
			}, 1000);

		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			PbJYDataManager.getInstance().setHandler(mBaseHandler);
			drwtRequestId = requestDRWT();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!isHidden()){
			PbJYDataManager.getInstance().setHandler(mBaseHandler);
			drwtRequestId = requestDRWT();
		}
	}

	@Override
	public void onOtherMsgReceived(Message msg, JSONObject element, int datalen, int requestType,
			 int nItemCount, int pageNo, int RequestID,int errorNo) {
		switch (msg.what){
			// arg1 is the row position within the stored order rows.
			case 100011:
				cancelEntrust(msg.arg1);
				break;
		}
	}

	/**
	 * 处理撤单请求
	 */
	private void cancelEntrust(int position){
		PbTradeLocalRecord currentOrder = new PbTradeLocalRecord();
		JSONArray dataArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
		// A position at or past the end returns without showing a dialog.
		if(position>=dataArray.size()){
			return;
		}
		JSONObject rowData = (JSONObject) dataArray.get(position);
		if(null==rowData){
			return;
		}

		String stockName = rowData.getAsString("64");
		int wtSl = 0;
		currentOrder.mStockCode = rowData.getAsString("63");
		currentOrder.mWTBH = rowData.getAsString("65");
		currentOrder.mWTSHJ = rowData.getAsString("160");
		currentOrder.mGDZH = rowData.getAsString("52");
		currentOrder.mMarketCode = rowData.getAsString("54");
		currentOrder.mXWH = rowData.getAsString("161");
		currentOrder.mXDXW = rowData.getAsString("162");
		currentOrder.mWTZT = rowData.getAsString("156");
		currentOrder.mWTZTMC = rowData.getAsString("157");
		currentOrder.mBiaodiCode = rowData.getAsString("121");
		currentOrder.mBiaodiMC = rowData.getAsString("122");
		currentOrder.mWTPrice = rowData.getAsString("129");

		String dataNum = rowData.getAsString("130");
		String cjsl = rowData.getAsString("113");
		if(null!=dataNum){
			// An empty string counts as 0, and a null field leaves 0. For example, 1000 ordered
			// and 300 traded gives a cancel quantity of "700".
			wtSl = (int) PbSTD.StringToValue(dataNum.length()==0?"0":dataNum);
		}

		int cjNum = 0;
		if(null!=cjsl){
			cjNum = (int) PbSTD.StringToValue(cjsl.length()==0?"0":cjsl);
		}
		currentOrder.mWTSL = String.valueOf(wtSl-cjNum);

		// One dialog is reused. An existing one is dismissed, and clear then resets its content
		// before it is refilled.
		if(cancelDialog!=null){
			cancelDialog.dismiss();
		}else{
			cancelDialog= new PbAlertDialog(getActivity()).builder();
		}
		cancelDialog.clear();
		// Entries alternate label and value, giving six pairs.
		ArrayList<String> msgData = new ArrayList<String>();
		msgData.add("委托编号:");
		msgData.add(currentOrder.mWTBH);
		msgData.add("委托时间:");
		msgData.add(currentOrder.mWTSHJ);
		msgData.add("委托状态:");
		msgData.add(currentOrder.mWTZTMC);
		msgData.add("股票名称:");
		msgData.add(stockName);
		msgData.add("委托价格:");
		msgData.add(currentOrder.mWTPrice);
		msgData.add("撤单数量:");
		msgData.add(currentOrder.mWTSL);
		// The dialog can't be cancelled by back or by an outside touch, so only the two buttons
		// close it.
		cancelDialog.setTitle("撤单确认").setSelfDefinedTenTxt(msgData).setCancelable(false).setCanceledOnTouchOutside(false)
		.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request ID goes into slot 12. The result comes back through onDataAllReturn
				// as type 6022.
				requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1,mOwner,mReceiver,currentOrder.mWTBH,currentOrder.mWTSHJ,currentOrder.mGDZH,
						currentOrder.mMarketCode,currentOrder.mStockCode,currentOrder.mXWH,currentOrder.mXDXW, null);
				cancelDialog.reSetSelfDefinedTenTxt();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void showCircleProgress(final int owner,final int recver,final int reservId){
		// A dialog still showing is closed and dropped, so a new one is built. One that exists but
		// isn't showing is reused.
		closeCircleProgress();
		//显示圆形等待动画
		if(progressDialog==null){
			progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
			progressDialog.setContentView(R.layout.pb_send_loading);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		responseReceived = false;
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// After 10000 ms the check moves to the handler's thread. With no reply yet it
				// reports error -1 through dispatchNetMsg. Either way the dialog closes and the
				// timer is cancelled.
				mBaseHandler.post(new Runnable() {
					@Override
					public void run() {
						if(!responseReceived){
							closeCircleProgress();
							dispatchNetMsg(-1,owner,recver,reservId);
						}else{
							closeCircleProgress();
						}
						timeoutTimer.cancel();
					}
				});
			}
		}, 10000);
	}

	/**
	 * Sends message 2001 with an empty "data" string and the given error, owner, receiver and
	 * reserve ID. It does nothing if there is no handler.
	 */
	public void dispatchNetMsg(int err,int owner,int recver,int reservId) {
		if(mBaseHandler == null) return;
		Message msg = mBaseHandler.obtainMessage();
		msg.what = 2001;
		Bundle bundle = new Bundle();
		bundle.putString("data", "");
		bundle.putInt("err", err);
		bundle.putInt("owner", owner);
		bundle.putInt("recver", recver);
		bundle.putInt("reservId", reservId);
		msg.setData(bundle);
		mBaseHandler.sendMessage(msg);
	}

	/**
	 * The dialog is set to null after closing, so the next showCircleProgress builds a fresh one.
	 */
	public void closeCircleProgress(){
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected StockEntrustViewHolder getViewHolder() {
		return new StockEntrustViewHolder(getContext());
	}

	@Override
	protected int getOwner() {
		return 902103;
	}

	@Override
	protected int getPagerId() {
		return 902103;
	}

	@Override
	protected int getReceiver() {
		return 902103;
	}

	public void selfUpdate() {

	}
}
