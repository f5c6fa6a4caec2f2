/*
 * Shows the account's fund summary and stock positions, keeping the positions' total floating gain
 * current from quote pushes. requestAccountData sends a money request and a hold-stock request and
 * keeps both request IDs. onDataAllReturn uses those IDs to route each reply. Money goes to the
 * header. Positions are read on workerThread, then bound on the main thread, and that step also
 * starts the gain total and the quote-push subscription. Type 90000 pushes recompute the total.
 * The total travels as a FLOATING_GAIN_MSG message to onOtherMsgReceived, and holdStockData is the
 * state these paths share.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks;

import android.os.Message;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.adapters.StockPositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.views.StockPositionViewHolder;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeChiCangFragment extends PbTradeBaseFragment<StockPositionViewHolder>{
	/**
	 * Message code that carries the floating gain total string from sendMsg to onOtherMsgReceived,
	 * where it is written into the header.
	 */
	private static final int FLOATING_GAIN_MSG = 222;
	private PbHQService nativeService;
	private int moneyRequestId;

	private StockPositionAdapter positionAdapter;
	private int holdStockRequestId;

	private StockPositionHeaderAdapter headerAdapter;
	private int hqPushId;
	/**
	 * Last hold-stock rows. They are written on the worker thread inside subscribe and read later
	 * by the adapter and by both gain calculations.
	 */
	private JSONArray holdStockData;

	@Override
	protected StockPositionViewHolder getViewHolder() {
		return new StockPositionViewHolder(getContext());
	}

	@Override
	public void initData() {
		super.initData();
		positionAdapter = new StockPositionAdapter(getActivity());
		viewHolder.setAdapter(positionAdapter);

		// A second adapter for the header grid, so the view holder gets two adapters: the position
		// list and this one.
		headerAdapter = new StockPositionHeaderAdapter(getContext(), viewHolder.getHeaderGridView());
		viewHolder.setAdapter(headerAdapter);

		nativeService= (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
	}

	@Override
	public void onDataAllReturn(JSONObject element, int datalen, int requestType,
			 int nItemCount, int pageNo, int RequestID,int errorNo) {
		// Only the first money row is used. A null or empty array falls through and changes
		// nothing, so the header keeps its previous values.
		if (RequestID==moneyRequestId) {
			JSONArray rows = (JSONArray)PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data");
			if(null!=rows && !rows.isEmpty())
			{
				headerAdapter.setMoneyInfo((JSONObject)rows.get(0));
				return;
			}
		}else if(RequestID==holdStockRequestId){
			// The read runs on workerThread and delivery runs on the main thread (delayError
			// false, buffer 100). A null "data" completes without onNext, so the adapter and the
			// push subscription stay untouched.
			Observable.create(new ObservableOnSubscribe<JSONArray>() {
				@Override
				public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
					JSONObject currentHoldStockJSON = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
					holdStockData = (JSONArray)currentHoldStockJSON.get("data");
					if(null==holdStockData){
						emitter.onComplete();
						return;
					}
					emitter.onNext(holdStockData);
					emitter.onComplete();
				}
		}).observeOn(AndroidSchedulers.mainThread(),false,100).subscribeOn(Schedulers.from(workerThread)).subscribe(new Consumer<JSONArray>() {
			@Override
			public void accept(JSONArray jsonArray) {
				positionAdapter.setResultData(holdStockData);
				// The gain total and the push request are posted after the adapter takes the new
				// rows, so both work from the same holdStockData.
				post(new Runnable() {
					@Override
					public void run() {
						sendMsg(FLOATING_GAIN_MSG,OptionStockUtils.calStockFloatingGainTotal(holdStockData));
						hqPushId = OptionStockUtils.requestPositionHQPushData(nativeService,mOwner,mReceiver);
					}
				});
				}
			});
		}

	}

	@Override
	public void onDataPush(JSONObject node, int type, int datalen,
			 int nSubCmd, int nPageNo, int RequestID,int errorNo) {
		// Any type 90000 push recomputes the total over the stored rows on the worker thread. Then
		// notifyDataSetChanged runs on the main thread so the list redraws.
		if(type == 90000){
			Observable.create(new ObservableOnSubscribe() {
				@Override
				public void subscribe(ObservableEmitter e) throws Exception {
					e.onNext(1);

					sendMsg(FLOATING_GAIN_MSG,OptionStockUtils.calStockFloatingGainTotal(holdStockData));
					e.onComplete();
				}
		}).observeOn(AndroidSchedulers.mainThread(),false,100).subscribeOn(Schedulers.from(workerThread)).subscribe(new Consumer() {
			@Override
			public void accept(Object o) {
				positionAdapter.notifyDataSetChanged();
			}
			});

		}
	}

	@Override
	public void onOtherMsgReceived(Message msg, JSONObject element, int datalen, int type,
			 int nSubMsgType, int nPageNo, int RequestID,int errorNo) {
		switch (msg.what){
			case FLOATING_GAIN_MSG:
				headerAdapter.setFloatingGain((String)msg.obj);
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// The handler is registered before requesting, so the replies reach this fragment.
			PbJYDataManager.getInstance().setHandler(mBaseHandler);
			requestAccountData();
		}
	}

	private void requestAccountData() {
		// Both IDs are assigned only when the posted runnable runs. A reply is matched against
		// whatever IDs were stored last.
		post(new Runnable() {
			 @Override
			 public void run() {
				 moneyRequestId = PbJYDataManager.getInstance().Request_Money(-1,mOwner,mReceiver);
				 holdStockRequestId = PbJYDataManager.getInstance().Request_HoldStock(-1,mOwner,mReceiver,"","");
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is requested on every resume. The handler is claimed only when the fragment is
		// visible.
		requestAccountData();

		if(!isHidden()){
			PbJYDataManager.getInstance().setHandler(mBaseHandler);
		}
	}

	public void selfUpdate() {
		requestAccountData();
	}

	@Override
	protected int getOwner() {
		return 902104;
	}

	@Override
	protected int getPagerId() {
		return 902104;
	}

	@Override
	protected int getReceiver() {
		return 902104;
	}
}
