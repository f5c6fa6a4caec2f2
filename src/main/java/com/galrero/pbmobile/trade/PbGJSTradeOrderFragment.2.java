package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order page. Its message handler reacts to trade, quote and UI messages and refreshes
 * the order, holdings and trend views.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String chaoYiLabel = "超一";
    private String marketPriceLabel;
    public ArrayList<Integer> mWTRequestCodeArray;
    ViewFlipper viewFlipper;
    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> filteredSearchItemList;
    private int viewSwitcherStep = 1;
    private int accountType;
    private int accountIndex;
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    LinearLayout contentLayout;
    private PbTrendLineView trendLineView;
    private PbGjsSelfView selfView;
    View contentView;
    private int[] requestIds;
    private int[] columnWidths;
    private long lastUpdateTime = 0L;
    private int tickCount = 0;
    private ImageView clearButton;
    private JSONArray jsonArray;
    private PbQqSJPopWindow popPriceType;
    int baseOffset = 25;
    int adjustedOffset = baseOffset - 5;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private EditText priceEdit;
    private TextView chooseOptionText;
    private PbQQCodePriceKeyBoard codePriceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private JSONObject positionJson;
    private JSONObject accountJson;
    private int lastPriceIndex = -1;
    private boolean chaoYiMode = false;
    private boolean isVisibleFlag = true;
    private PbModuleObject moduleTrade;
    /**
     * Handler for every trade, quote and UI message this page receives. Unknown `msg.what` values
     * are dropped. Only cases 10 and 1000 leave the switch with `break` and reach the response
     * handling below it; every other case returns from inside the switch.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle arg = msg.getData();

            if (arg == null)
                return;

            if (!preHandleMessage(msg)) {
                return;
            }

            int module = arg.getInt("moduleId");
            int reservId = arg.getInt("reservId");
            int requestNo = arg.getInt("requestNO");
            int functionNo = arg.getInt("functionNO");
            JSONObject jData = (JSONObject) arg.getSerializable("jData");

            // 90002: trade module, 90000: quote module
            if (module == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }

            switch (msg.what) {
                case 10: {
                    // Resets the tick counter before a full holdings refresh.
                    tickCount = 0;
                    updateChiCang(true);
                }
                break;
                case 11: {
                    String action = (String) msg.obj;

                    if (stockRecord != null && !TextUtils.isEmpty(action)) {
                        priceEdit.setText(action);
                        // A price typed or passed in directly clears `lastPriceIndex` to -1, so
                        // the order is no longer treated as one of the preset price types.
                        lastPriceIndex = -1;
                        setOrderMode(-1);
                        onOrderPriceChanged();
                        // The quantity timer is restarted after a short 100 ms delay, so
                        // quantities are recalculated for the new price.
                        startKmslTimer(100L);
                    }
                    return;
                }
                case 504:
                    // 在线时间超时，清除信息 回到交易主页重新登录，不做其他处理
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup and keyboards are dropped before moving to the login page
                            // (page id 802002), so none of them stays attached after the session
                            // ends.
                            popPriceType = null;
                            codePriceKeyBoard = null;
                            countKeyBoard = null;
                            digitKeyBoard = null;
                            zmKeyBoard = null;
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }).show();
                    return;
                case 1000:
                    break;
                case 1001:
                    return;
                case 1002: {
                    if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                        return;
                    }
                    if (module == 90000) {
                        if (viewSwitcherStep == 4 && selfView != null) {
                            selfView.updateData();
                        }
                        PbStockRecord record = new PbStockRecord();
                        if (codeInfo != null) {
                            // The quote snapshot is copied into a fresh record. Fields, trend,
                            // deals and holdings are refreshed only when the lookup succeeds, so a
                            // failed lookup leaves the previous `stockRecord` in place.
                            if (PbHQDataManager.getInstance().getHQData_Other()
                                    .getData(record, codeInfo.MarketID, codeInfo.ContractID, false)) {
                                stockRecord = record;
                                updateStockFields();
                                setOptionDataForTLine(record, true);
                                setOptionDataForDeal(record, true);
                                // The trend view is redrawn only when step 3 is showing. Step 4
                                // updates the self view instead.
                                if (viewSwitcherStep == 3 && trendLineView != null) {
                                    trendLineView.updateData(stockRecord, null);
                                    trendLineView.updateAllView();
                                }
                                updateHQView("", false, true);
                                onQuoteUpdated();
                                updateChiCang(false);
                            }
                        } else {
                            updateChiCang(false);
                        }
                        updateTotalAmount();
                        JSONArray orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                        if (orders == null) {
                            return;
                        }
                        for (int index = 0; index < orders.size(); index++) {
                            JSONObject order = (JSONObject) orders.get(index);
                            String tradeMarket = order.getAsString("54");
                            String tradeCode = order.getAsString("63");
                            StringBuffer hqCode = new StringBuffer();
                            // This maps the trade market and code of the order to the quote market
                            // and code. `hqCode` is filled in by the call, and the market comes
                            // back as the return value.
                            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, null);
                            PbStockRecord orderRecord = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData_Other()
                                    .getData(orderRecord, (short) hqMarket, hqCode.toString(), true)
                                    && orderRecord.HQRecord.bNewUpdated) {
                                // This stops at the first pending order whose quote was freshly
                                // updated and whose delay is positive. The delay is stored and the
                                // hold refresh is started once, so later orders in the list are
                                // not checked on this pass.
                                long delay = getKmslDelay(order, orderRecord);
                                if (delay > 0L) {
                                    lastUpdateTime = delay;
                                    startHoldRefresh();
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                case 1003: {
                    Bundle timeoutData = msg.getData();

                    if (timeoutData == null && module == 90002) {
                        String title = "提示";
                        String content = "发送数据超时";
                        showConfirmDialog(title, content);
                        return;
                    }
                    JSONObject timeoutJson = (JSONObject) timeoutData.getSerializable("jData");
                    String content = null;
                    if (timeoutJson != null) {
                        content = timeoutJson.getAsString("2");
                    }

                    if (content == null || content.isEmpty()) {
                        content = "发送数据超时";
                    }

                    String title = "提示";
                    showConfirmDialog(title, content);
                    return;
                }
                case 1004: {
                    Bundle statusData = msg.getData();

                    if (statusData == null)
                        return;

                    // The status is read from the outer message bundle `arg`, not from
                    // `statusData`. Both come from the same `msg.getData()`.
                    int tradeStatus = arg.getInt("status");
                    if (module == 90000) {
                        // Status 20 from the quote module re-subscribes the current code and
                        // re-requests quote and money data.
                        if (tradeStatus == 20) {
                            subscribeHQ(codeInfo, null);
                            requestHQData();
                            requestMoney();
                        }
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) statusData.getSerializable("jData");
                    if (jsonObject == null) {
                        // With no `jData` payload, a status of -1 or -2 from the trade module
                        // causes a reconnect for the current account type and index. It uses the
                        // `reservId` carried in the message. Any other status is ignored.
                        int reservId1 = statusData.getInt("reservId", 0);
                        int status = statusData.getInt("status", 0);
                        int moduleId = statusData.getInt("moduleId", 0);

                        if (moduleId == 90002 && (status == -1 || status == -2)) {
                            if (moduleTrade != null) {
                                ((PbTradeRequestService) moduleTrade.mModuleObj).WTReconnect(accountType,
                                        accountIndex, reservId1, "");
                            }
                        }
                        return;
                    }
                    String title = "提示";
                    String content = jsonObject.getAsString("2");
                    showConfirmDialog(title, content);
                    return;
                }
                case 100000: {
                    int index = msg.arg1;
                    toggleOptionSelection(index);
                    return;
                }
                case 100001:
                    handleQuanPingOrderMessage(msg);
                    return;
                case 100002: {
                    handleKJFSOrderMessage(msg);
                    return;
                }
                case 100003: {
                    // The search result is applied automatically only when exactly one item
                    // matches. The typed text must also equal its name, extcode, code or jianpin,
                    // ignoring case.
                    if (searchItems.size() == 1) {
                        PbStockSearchDataItem item = searchItems.get(0);
                        String searchText = chooseOptionText.getText().toString();
                        if (searchText.equalsIgnoreCase(item.name)
                                || searchText.equalsIgnoreCase(item.extcode)
                                || searchText.equalsIgnoreCase(item.code)
                                || searchText.equalsIgnoreCase(item.jianpin)
                        ) {

                            procAutoSetSearchResult(item);
                        }
                    }
                    return;
                }
                case 100010: {
                    // 设置下单方式
                    setOrderMode(-1);
                    String selectedText = msg.getData().getString("sjlx");
                    if (selectedText.isEmpty()) {
                        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);

                        // An empty price-type string falls back to the saved default order mode.
                        // The saved index is used directly on `sKjbjTypesSH`, so it has to lie
                        // within that array's bounds.
                        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
                    } else {
                        setPriceEditContent(selectedText);
                        // A chosen price-type label is also kept in `marketPriceLabel`. The saved
                        // default index and the chaoYi flag are left unchanged in this case.
                        marketPriceLabel = selectedText;
                    }
                    updateOrderPriceBtn();
                    onOrderPriceChanged();
                    startKmslTimer(100L);
                    return;
                }

                case 100011: {
                    int index = msg.arg1;
                    cancelOrder(index);
                    return;
                }

                case 100020: {
                    int index = msg.arg1;
                    selectSelfStockOption(index);
                    return;
                }
                case 100032: {
                    int index = arg.getInt("pos");
                    selectCodeInfoAt(index);
                    return;
                }
                default:
                    return;
            }

            // Cases 10 and 1000 go on to the response handling below.
            if (jData == null) {
                return;
            }
            int errorId = PbSTD.StringToInt(jData.getAsString("1"));

            if (requestIds[0] == requestNo && functionNo == 11) {
                ArrayList<PbTrendRecord> parsedTrend = PbHQDataManager.getInstance()
                        .parseHQTrendData(jData, stockRecord);
                if (parsedTrend != null) {
                    // The list is cleared and refilled in place rather than replaced, so views
                    // holding a reference to `trendRecords` see the new data. The same applies to
                    // `dealRecords` below.
                    trendRecords.clear();
                    trendRecords.addAll(parsedTrend);
                }
                if (viewSwitcherStep == 3) {
                    trendLineView.updateAllView();
                }
                return;
            }
            if (requestIds[3] == requestNo && functionNo == 12) {
                ArrayList<PbDealRecord> parsedDeals = PbHQDataManager.getInstance().parseHQDetailData(jData);
                if (parsedDeals != null) {
                    dealRecords.clear();
                    dealRecords.addAll(parsedDeals);
                }
                return;
            }
            if (functionNo == 6012) {
                updateZJData();
                updateZjValues();
                return;
            }
            if (requestIds[2] == requestNo && functionNo == 6014) {
                // Holdings arrived. The list is cached, then the page re-subscribes using the
                // holdings instead of a single code, and refreshes the holdings and totals.
                accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                subscribeHQ((PbCodeInfo) null, (ArrayList<PbCodeInfo>) null);
                updateChiCang(true);
                updateTotalAmount();
                return;
            }
            if (functionNo == 6044) {
                JSONArray arr = (JSONArray) jData.get("data");
                if (arr != null && arr.size() > 0) {
                    JSONObject tempJson = (JSONObject) arr.get(0);
                    if (requestIds[6] == requestNo) {
                        // Each of `requestIds[6]` to `[9]` fills one slot of `columnWidths` from
                        // the first data row. A reply matching none of them still redraws the
                        // views with the widths unchanged.
                        columnWidths[0] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[7] == requestNo) {
                        columnWidths[1] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[8] == requestNo) {
                        columnWidths[2] = Integer.valueOf(tempJson.getAsString("250"));
                    } else if (requestIds[9] == requestNo) {
                        columnWidths[3] = Integer.valueOf(tempJson.getAsString("250"));
                    }

                    updateKMSLView(columnWidths);
                    updateHoldCountView();
                }
                return;
            }
            // These order replies match `requestIds[5]`, `[10]` or `[11]`. The branch must come
            // before the general 6021 branch below, which tracks the remaining order replies one
            // by one in `mWTRequestCodeArray`.
            if (functionNo == 6021
                    && (requestNo == requestIds[5] || requestNo == requestIds[10] || requestNo == requestIds[11])) {
                //下单或者多次下单监听
                isVisibleFlag = true;
                dissmissProgress();
                // A non-negative `errorId` counts as success: the trade and order lists are
                // re-requested and the order number from the first data row is shown. An empty
                // data array shows an empty number.
                if (errorId >= 0) {
                    requestDRCJ();
                    requestDRWT();
                    JSONArray arr = (JSONArray) jData.get("data");
                    String orderId = "";
                    if (arr != null && arr.size() > 0) {
                        JSONObject orderData = (JSONObject) arr.get(0);
                        if (orderData != null) {
                            orderId = orderData.getAsString("65");
                        }
                    }
                    Toast.makeText(mActivity, String.format("委托编号：%s", orderId), Toast.LENGTH_SHORT).show();
                    return;
                }
                String orderSuccessInfo = getErrorMessage(jData);
                showConfirmDialog("委托", orderSuccessInfo);
                return;
            }
            // This is for 6021 replies not caught above. A reply whose `requestNo` was not
            // recorded in `mWTRequestCodeArray` is ignored. Each matched number is removed, so a
            // duplicate reply for the same request is ignored too. Input is re-enabled only once
            // the array is empty, that is, after the last pending order of the batch has answered.
            if (functionNo == 6021) {
                //多笔下单的监听方法
                if (mWTRequestCodeArray.size() <= 0 || !mWTRequestCodeArray.contains(requestNo)) {
                    return;
                }
                // The value is boxed with `Integer.valueOf`, so `remove` deletes the matching
                // element rather than the entry at index `requestNo`.
                mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
                if (mWTRequestCodeArray.size() == 0) {
                    isVisibleFlag = true;
                }
                dissmissProgress();
                if (errorId >= 0) {
                    requestDRWT();
                    JSONArray arr = (JSONArray) jData.get("data");
                    if (arr != null && arr.size() > 0) {
                        String orderId = ((JSONObject) arr.get(0)).getAsString("65");
                        Toast.makeText(mActivity, String.format("委托编号：%s", orderId), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                String orderSuccessInfo = getErrorMessage(jData);
                showConfirmDialog("委托", orderSuccessInfo);
                return;
            }
            if (functionNo == 6019) {
                // Order data arrived. Input is re-enabled, the cancelable and full order lists are
                // cached, and holdings are re-requested. The stock list view is refreshed only
                // when step 2 is showing.
                isVisibleFlag = true;
                dissmissProgress();
                jsonArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                positionJson = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                requestHoldStock(null, null);
                onDRWTUpdated();
                if (viewSwitcherStep == 2) {
                    updateKCView();
                }
                return;
            }
            if (functionNo == 6022) {
                // 撤单监听
                isVisibleFlag = true;
                dissmissProgress();
                String cancelMsg = getErrorMessage(jData);
                if (errorId < 0) {
                    Toast.makeText(mActivity, cancelMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                }

                try {
                    // This waits 1.5 s before re-requesting the order list after a cancel reply.
                    Thread.sleep(1500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                requestDRWT();
            }
        }
    };
}
