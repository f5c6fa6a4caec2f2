/*
 * Shows the futures deal list. Rows are rebuilt on the fragment's worker thread by DealDataManager
 * and handed to the adapter on the handler's thread under a private message id. The fragment
 * borrows the parent fragment's handler, so messages and pushes come through the parent and are
 * filtered here by msg.what. A 56006 push, or a 56004 push whose field "223" parses to 3, triggers
 * a refresh. selfUpdate issues a fresh Request_DRCJ for the current connection id and points the
 * data manager at the same handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.DealListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.DealDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHTradeDealingsFragment extends PbTradeDetailBaseFragment<DealingsViewHolder> {

    private static final int MSG_DEAL_LIST_UPDATE = -601;
    private DealListAdapter dealListAdapter;

    @Override
    public void initData() {
        super.initData();
        // Replaces the handler created in onCreate with the parent's, so sendMsg and listener
        // registration go to the shared handler. The parent must be a PbTradeBaseFragment or the
        // cast throws.
        mBaseHandler = ((PbTradeBaseFragment) getParentFragment()).mBaseHandler;
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
        }

        dealListAdapter = new DealListAdapter(mActivity);
        viewHolder.setAdapter(dealListAdapter);
        refreshDealList();
    }

    @Override
    public void onDataPush(JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        switch (handlerID) {
            case 90002:
                switch (errorID) {
                    case 56004:// 回报
                        int iPushCount = PbSTD.StringToInt(json.getAsString("223"));
                        // The 56004 case falls through into the 56006 refresh only when field
                        // "223" parses to 3. Any other count returns without refreshing.
                        if (iPushCount != 3) {
                            return;
                        }
                    case 56006:// 成交
                        refreshDealList();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        switch (msg.what) {
            case MSG_DEAL_LIST_UPDATE:
                JSONArray dealList = (JSONArray) msg.obj;
                dealListAdapter.setResultData(dealList);
                break;
        }
    }

    /**
     * 更新成交列表数据
     */
    private void refreshDealList() {
        post(() -> {
            JSONArray dealList = DealDataManager.getInstance().updateDealListData();
            // An empty result is not sent, so the adapter keeps its previous rows instead of being
            // cleared.
            if (OptionStockUtils.isEmpty(dealList)) {
                return;
            }

            sendMsg(MSG_DEAL_LIST_UPDATE, dealList);
        });
    }

    @Override
    protected int getPagerId() {
        return 902303;
    }

    @Override
    protected int getOwner() {
        return 902303;
    }

    @Override
    protected int getReceiver() {
        return 902303;
    }

    @Override
    protected DealingsViewHolder getViewHolder() {
        return new DealingsViewHolder(getActivity());
    }

    public void selfUpdate() {
        PbJYDataManager.getInstance().Request_DRCJ(PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
    }
}
