package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;

/**
 * Futures order page (the first tab of PbTradeDetailActivity for futures accounts): the order
 * view of PbTradeOrderViewHolder driven by a TradeOrderManager. Buy and sell open a position,
 * close closes one; the order goes out with the price and amount in the view, and the manager
 * handles the answers.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener {

    private static final char MMLB_BUY = '0';
    private static final char MMLB_SELL = '1';
    private static final char KPBZ_OPEN = '0';
    private static final char KPBZ_CLOSE = '1';

    private TradeOrderManager tradeOrderManager;
    private ProgressDialog progressDialog;
    /** Direction of the position the close button closes; set from the selected position. */
    private char closeDirection = MMLB_SELL;

    @Override
    protected PbTradeOrderViewHolder getViewHolder() {
        tradeOrderManager = new TradeOrderManager(getOwner(), getReceiver(), getWorkerThread());
        return new PbTradeOrderViewHolder((PbBaseActivity) getActivity(), tradeOrderManager);
    }

    @Override
    public void initData() {
        super.initData();
        if (mBaseHandler instanceof TradeDetailHandler) {
            TradeDetailHandler handler = (TradeDetailHandler) mBaseHandler;
            tradeOrderManager.setHandler(handler);
            handler.addOnMsgListeners(tradeOrderManager);
        }
        tradeOrderManager.getTradeSettings();
        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);
        selfUpdate();
    }

    @Override
    public void onClick(View v) {
        if (v == viewHolder.getBuyBtn()) {
            placeOrder(MMLB_BUY, KPBZ_OPEN);
        } else if (v == viewHolder.getSellBtn()) {
            placeOrder(MMLB_SELL, KPBZ_OPEN);
        } else if (v == viewHolder.getCloseBtn()) {
            placeOrder(closeDirection, KPBZ_CLOSE);
        }
    }

    private void placeOrder(char mmlb, char kpbz) {
        if (tradeOrderManager.mOptionData == null) {
            Toast.makeText(getActivity(), "请先选择合约", Toast.LENGTH_SHORT).show();
            return;
        }
        if (viewHolder.getTradeAmount().getText().length() == 0) {
            Toast.makeText(getActivity(), "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }
        tradeOrderManager.mMMLB = mmlb;
        tradeOrderManager.mKPBZ = kpbz;
        tradeOrderManager.mWTPrice = viewHolder.getPriceEditContent(mmlb);
        tradeOrderManager.requestWT(true, viewHolder, this);
    }

    /**
     * Sets which side the close button closes (a long position closes with a sell).
     */
    public void setCloseDirection(char mmlb) {
        closeDirection = mmlb;
    }

    /**
     * Shows the waiting dialog while an order is on its way.
     */
    public void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("委托提交中...");
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the FOK/FAK choice after an order that used it.
     */
    public void invalidateFAKFOK() {
        tradeOrderManager.resetFOKFAKStatus();
    }

    /**
     * Queries the account's funds and the selected contract's quotes again.
     */
    public void selfUpdate() {
        tradeOrderManager.requestZJ();
        tradeOrderManager.requestDetail();
    }

    @Override
    public void onDestroy() {
        closeProgress();
        super.onDestroy();
    }

    @Override
    protected int getOwner() {
        return 902301;
    }

    @Override
    protected int getReceiver() {
        return 902301;
    }

    @Override
    protected int getPagerId() {
        return 902301;
    }
}
