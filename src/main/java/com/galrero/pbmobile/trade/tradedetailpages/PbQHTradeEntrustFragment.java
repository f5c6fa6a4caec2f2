/*
 * Shows the futures entrust list. Like the deal list, it borrows the parent's handler, rebuilds
 * rows on the worker thread via EntrustDataManager and delivers them to the view holder under
 * MSG_ENTRUST_UPDATE. A 56005 push, or a 56004 push whose field "223" parses to 1, refreshes from
 * local data. Becoming visible, resuming, or selfUpdate each issue a new Request_DRWT for the
 * current connection id.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.EntrustListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期货委托列表页
 */
public class PbQHTradeEntrustFragment extends PbTradeDetailBaseFragment<EntrustViewHolder> {
    private static final int MSG_ENTRUST_UPDATE = -30001;
    /**
     * Sized 10 in initData. Slot 0 keeps the id most recently returned by Request_DRWT.
     */
    private int requestIDs[];// 委托列表查询请求ID

    @Override
    public void initData() {
        super.initData();
        requestIDs = new int[10];
        mBaseHandler = ((PbTradeBaseFragment) getParentFragment()).mBaseHandler;
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
        }

        // The adapter is built with mBaseHandler, so it has to be created after the handler is
        // replaced above.
        viewHolder.setEntrustListAdapter(new EntrustListAdapter(getActivity(),mBaseHandler) );
        refreshEntrustData();
    }

    /**
     * 更新委托列表数据并回传值
     */
    private void refreshEntrustData() {
        // Unlike the deal list, the result is sent even when empty, so setListData may receive an
        // empty array or null.
        post(()-> sendMsg(MSG_ENTRUST_UPDATE, EntrustDataManager.getInstance().updateEntrustData()));
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        switch (msg.what) {
            case MSG_ENTRUST_UPDATE:
                JSONArray entrustList = (JSONArray) msg.obj;
                viewHolder.setListData(entrustList );
                break;
        }
    }

    @Override
    public void onDataPush(JSONObject json, int handlerID, int keyID, int errorID, int index, int bpSerialno, int optionType) {
        switch (handlerID) {
            case 90002:
                switch (errorID) {
                    case 56004:// 回报
                        int iPushCount = PbSTD.StringToInt(json.getAsString("223"));
                        // Only a count of 1 falls through to the refresh. Other counts return.
                        if (iPushCount != 1) {
                            return;
                        }
                    case 56005:// 委托
                        refreshEntrustData();
                        break;
                }
                break;

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-requests the list each time the page is shown. The superclass call above has
            // already re-added this fragment as a handler listener.
            requestIDs[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
        }
    }

    @Override
    protected int getPagerId() {
        return 902302;
    }

    @Override
    protected int getOwner() {
        return 902302;
    }

    @Override
    protected int getReceiver() {
        return 902302;
    }

    @Override
    protected EntrustViewHolder getViewHolder() {
        return new EntrustViewHolder(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            requestIDs[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
        }
    }

    public void selfUpdate() {
        // selfUpdate requests only when mTrade is set, while onResume and onHiddenChanged request
        // unconditionally.
        if (mTrade != null) {
            requestIDs[0] = PbJYDataManager.getInstance().Request_DRWT(PbJYDataManager.getInstance().getCurrentCid(), mOwner, mReceiver);
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
        }
    }
}
