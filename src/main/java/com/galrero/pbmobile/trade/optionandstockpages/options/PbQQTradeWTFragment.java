/*
 * Option orders page. Showing the page or calling selfUpdate asks for the day's orders and lists
 * them. The adapter gets the page's handler, so a row's cancel button reaches onOtherMsgReceived.
 * cancelEntrust then reads the tapped order from the stored list, shows it in a reused
 * confirmation dialog, and on confirm sends the cancel. The cancel reply shows a toast and asks
 * for the list again after one second.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeBaseFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Option orders page: lists the day's orders (6019); tapping an order's cancel button (message
 * 100011, row position in arg1) asks for confirmation and sends the cancel (6022).
 */
public class PbQQTradeWTFragment extends PbTradeBaseFragment<OptionEntrustViewHolder> {

    private OptionEntrustAdapter entrustAdapter;
    private PbAlertDialog cancelDialog;

    @Override
    public void initData() {
        super.initData();
        // The handler lets rows post their cancel taps back to this page.
        entrustAdapter = new OptionEntrustAdapter(getContext(), mBaseHandler);
        viewHolder.setAdapter(entrustAdapter);
    }

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (functionNO == 6019) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            JSONObject rows = tradeData == null ? null : tradeData.GetDRWT();
            if (rows != null) {
                entrustAdapter.setResultData((JSONArray) rows.get("data"));
            }
        } else if (functionNO == 6022) {
            // A failure with a reply body shows the reply's text from field "2"; otherwise the
            // success text shows.
            String text = errorCode < 0 && json != null ? json.getAsString("2") : "撤单请求已发送成功";
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
            // the cancelled order's new state shows after the list is fetched again
            post(this::requestEntrusts, 1000);
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (msg.what == 100011) {
            // arg1 is used as a position in the stored orders list.
            cancelEntrust(msg.arg1);
        }
    }

    private void cancelEntrust(int position) {
        // The row is read from the current stored data, not from the adapter, so the position
        // indexes the latest list received.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject entrusts = tradeData == null ? null : tradeData.GetDRWT();
        JSONArray dataArray = entrusts == null ? null : (JSONArray) entrusts.get("data");
        // the list may have changed since the tap
        if (dataArray == null || position >= dataArray.size()) {
            return;
        }
        JSONObject rowData = (JSONObject) dataArray.get(position);
        // Collects the fields the cancel request needs, plus the ones the dialog shows.
        final PbTradeLocalRecord currentOrder = new PbTradeLocalRecord();
        currentOrder.mStockCode = rowData.getAsString("63");
        currentOrder.mWTBH = rowData.getAsString("65");
        currentOrder.mWTSHJ = rowData.getAsString("160");
        currentOrder.mGDZH = rowData.getAsString("52");
        currentOrder.mMarketCode = rowData.getAsString("54");
        currentOrder.mXWH = rowData.getAsString("161");
        currentOrder.mXDXW = rowData.getAsString("162");
        currentOrder.mWTZTMC = rowData.getAsString("157");
        currentOrder.mWTPrice = rowData.getAsString("129");
        int wtSl = (int) PbSTD.StringToValue(rowData.getAsString("130"));
        int cjSl = (int) PbSTD.StringToValue(rowData.getAsString("113"));
        // The amount to cancel is what is still unfilled: 10 ordered and 3 filled gives 7.
        currentOrder.mWTSL = String.valueOf(wtSl - cjSl);

        // One dialog is reused. An open one is closed, and clear empties it before it is filled
        // again.
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        } else {
            cancelDialog = new PbAlertDialog(getActivity()).builder();
        }
        cancelDialog.clear();
        // Labels and values alternate, giving six label and value pairs.
        ArrayList<String> msgData = new ArrayList<String>();
        msgData.add("委托编号:");
        msgData.add(currentOrder.mWTBH);
        msgData.add("委托时间:");
        msgData.add(currentOrder.mWTSHJ);
        msgData.add("委托状态:");
        msgData.add(currentOrder.mWTZTMC);
        msgData.add("合约名称:");
        msgData.add(rowData.getAsString("64"));
        msgData.add("委托价格:");
        msgData.add(currentOrder.mWTPrice);
        msgData.add("撤单数量:");
        msgData.add(currentOrder.mWTSL);
        // The dialog can't be cancelled or closed by an outside touch, so only its two buttons end
        // it.
        cancelDialog.setTitle("撤单确认").setSelfDefinedTenTxt(msgData).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reply comes back as function 6022 through onDataAllReturn.
                        PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, currentOrder.mWTBH, currentOrder.mWTSHJ, currentOrder.mGDZH,
                                currentOrder.mMarketCode, currentOrder.mStockCode, currentOrder.mXWH, currentOrder.mXDXW, null);
                        cancelDialog.reSetSelfDefinedTenTxt();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page skips the request; onHiddenChanged sends it when the page is shown.
        if (!isHidden()) {
            requestEntrusts();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestEntrusts();
        }
    }

    private void requestEntrusts() {
        // The handler is set first so the reply reaches this page.
        PbJYDataManager.getInstance().setHandler(mBaseHandler);
        PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    public void selfUpdate() {
        requestEntrusts();
    }

    @Override
    protected OptionEntrustViewHolder getViewHolder() {
        return new OptionEntrustViewHolder(getContext());
    }

    @Override
    protected int getOwner() {
        return 902203;
    }

    @Override
    protected int getReceiver() {
        return 902203;
    }

    @Override
    protected int getPagerId() {
        return 902203;
    }
}
