/*
 * Shows a stock-option quote list with a linked header grid, backed by StockDataManager. initData
 * wires the manager to this fragment's own handler and push listener. The manager then signals
 * through message id -555, which refreshes the header, and -666, which reloads the list, refreshes
 * the header and resubscribes. It also calls onDataPushProcessed from a worker thread, which is
 * forwarded to the UI thread as a per-code list update. Quotes are subscribed on resume, when the
 * page is shown, and after a full reload. Tapping a row stores it as the current option and
 * switches the activity to the order page.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;
import android.support.annotation.WorkerThread;
import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockInfoTitleGridAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables.ProportionallyUpdateListViewRunnable;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnDataPushProcessedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.StockViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.List;

import net.minidev.json.JSONObject;

public class PbQHTradeStockFragment extends PbTradeDetailBaseFragment<StockViewHolder>
        implements AdapterView.OnItemClickListener, OnDataPushProcessedListener {
    private List<PbFutureOption> stockList;// 个股期权合约列表
    private StockInfoTitleGridAdapter titleGridAdapter;// 参数联动表头适配器
    private StockListAdapter listAdapter;// 数据联动列表适配器
    private int subscribeResult;// 行情列表订阅结果


    @Override
    public void initData() {
        super.initData();
        /*
         * 1、数据管理类设置handler
         * 2、创建联动表头适配器赋给viewHolder 3、获取所有个股期权合约列表用于填充行情列表
         * 4、创建数据联动列表适配器并赋给viewHolder 5、设置列表listView的点击监听
         * 6、数据管理类设置行情推送监听
         */
        StockDataManager.getInstance().setHandler((TradeDetailHandler) mBaseHandler);
        titleGridAdapter = new StockInfoTitleGridAdapter(getActivity());
        viewHolder.setGridAdapter(titleGridAdapter);
        // This same list instance is shared with the adapter and used for click lookup and
        // subscription.
        stockList = StockDataManager.getInstance().getAllStockList();
        listAdapter = new StockListAdapter(getActivity(), stockList);
        viewHolder.setListAdapter(listAdapter);
        viewHolder.getListView().setOnItemClickListener(this);
        StockDataManager.getInstance().setOnDataPushProcessedListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 个股行情列表点击监听
        PbTradeDetailActivity activity = (PbTradeDetailActivity) getActivity();
        // Guards against a null or empty list. Otherwise position indexes stockList directly, so
        // it must match the rows the adapter shows.
        if (PbTradeDetailUtils.isListEmpty(stockList)) {
            return;
        }

        PbFutureOption optionInfo = stockList.get(position);
        // Only the quote market and code are copied into a new PbCodeInfo before it becomes the
        // current option.
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.MarketID = optionInfo.getHqMarket();
        codeInfo.ContractID = optionInfo.getHqCode();
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        // 切换到下单页
        activity.setOrderPageChecked(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeLatestMarket();
    }

    /**
     * 订阅当前数据联动合约列表最新行情
     */
    private void subscribeLatestMarket() {
        // A null list skips subscription and leaves subscribeResult at its previous value.
        if (stockList == null) {
            return;
        }
        subscribeResult = StockDataManager.getInstance().subscribeLatestMarketInfo(stockList, mOwner, mReceiver);
    }


    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        switch (msg.what) {
            case -555://增量更新标题
                //表头更新
                titleGridAdapter.notifyDataSetChanged();
                break;
            case -666://全量更新标题
                // stockList is not reassigned here, so the resubscription below uses the list
                // fetched in initData, while the adapter gets the manager's current list.
                listAdapter.setResultData(StockDataManager.getInstance().getAllStockList());
                //表头更新
                titleGridAdapter.notifyDataSetChanged();
                //重新订阅最新行情
                subscribeLatestMarket();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            subscribeLatestMarket();
        }
    }

    @Override
    protected int getPagerId() {
        return 902305;
    }

    @Override
    protected int getOwner() {
        return 902305;
    }

    @Override
    protected int getReceiver() {
        return 902305;
    }

    @Override
    protected StockViewHolder getViewHolder() {
        return new StockViewHolder(getActivity());
    }

    public void selfUpdate() {
        // Skipped while mTrade is null. Otherwise it passes the current trade data's cid with 0
        // and an empty string.
        if (mTrade != null) {
            mTrade.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
    }

    @WorkerThread
    @Override
    public void onDataPushProcessed(int codeID) {
        updateListProportion(codeID);
    }

    /**
     * 等比例更新列表
     */
    private void updateListProportion(int codeID) {
        // Builds a new runnable per code id and posts it through the handler. Once onDestroy has
        // cleared the handler, the update is dropped.
        runOnUiThread(new ProportionallyUpdateListViewRunnable(viewHolder.getListView(), listAdapter, codeID));
    }

}
