package com.galrero.pbmobile.trade;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private int accountId;
    private int kjfsSubCode;
    private int[] kmslValues;

    private RadioGroup orderTypeGroup;
    private int MODE_FILTER = 1000;
    private int MODE_GEGU = 1001;
    private int currentMode = MODE_FILTER;
    private PbCodeInfo codeInfoCurrent;
    //股票查询的key
    private int[] requestCodes;
    private PbModuleObject moduleObject;
    private JSONObject holdStockData;
    private PbXhCCView ccView;
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    private ImageView clearImage;
    private EditText priceEdit;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private TextView buyOpenTextView, lowerPriceView;
    //价格最小步伐
    private float priceStep;
    //下单类型
    private int orderMode;

    //下单成功之前的loading等待dialog
    private Dialog dialog;
    private Timer refreshTimer;
    private boolean flagThird;
    private char buySellFlag;
    private PbAlertDialog alertDialog;
    boolean autoRefreshFlag;
    private boolean chaoyiOrderMode = false;
    //行情查询需要
    int dealRowLimit;
    //定时查委托列表的时间间隔
    private long lastRefreshTime;
    private Timer holdRefreshTimer;
    ViewFlipper viewFlipper;
    ArrayList<PbStockSearchDataItem> stockSearchHistory, searchResults;
    PbHandler handler;

    public void setPriceEditContent(String content) {
        // orderMode is set from the index of content in sKjbjTypesSH; an empty string or a text
        // not in that table leaves orderMode at -1.
        int b = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
        if (!content.isEmpty() && b >= 0) {
            orderMode = PbQqSJPopWindow.sKjbjModeSH[b];
        } else {
            orderMode = -1;
        }

        // In chaoyi mode this indexes sKjbjTypesSH with orderMode, so it relies on content having
        // matched the table; with orderMode -1 the array lookup throws.
        if (chaoyiOrderMode) {
            //查找原值和对应模式
            String value = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
            // Drops the last character of the table text and appends "超一", so the edit box shows
            // the base price type followed by the chaoyi suffix.
            value=value.substring(0,value.length() - 1);
            content=value+"超一";
        }
        priceEdit.setText(content);
    }


    //更新持仓切片，reloadHold为false时只刷新显示
    public void updateChiCang(boolean reloadHold) {
        if(ccView !=null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData == null) {
                return;
            }
            // Only a reload pulls fresh hold data, patches field 244 and resubscribes quotes;
            // false just redraws what the view already holds.
            if (reloadHold) {
                holdStockData = tradeData.GetHoldStock();
                if (holdStockData == null) {
                    return;
                }
                detailHoldListJustMSSL();

                // The view gets a clone, so later edits to holdStockData do not reach the list the
                // view is showing.
                ccView.updateData((JSONObject) holdStockData.clone());
                requestMoney();
                subscribeQuotes(null,null);
            } else {
                ccView.notifyDataSet();
            }
        }
    }

    // 刷新买卖价格按钮的显示
    public void updateOrderPriceBtn() {
        // With no quote record both price buttons fall back to the dash placeholder and the
        // monitor page is not refreshed.
        if (currentStockRecord == null) {
            buyOpenTextView.setText("----");
            lowerPriceView.setText("----");
            return;
        }

        if (!chaoyiOrderMode) {
            String buy1 = "--";
            String buy =null;
            // orderMode 0 and 2 read fields 73 and 72 in opposite order for the two buttons; mode
            // 1 shows field 5 on both.
            if (orderMode == 0) {
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);
            } else if (orderMode == 1) {
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);

            } else if (orderMode == 2) {
                buy = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                buy1 = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                buyOpenTextView.setText(buy);
                lowerPriceView.setText(buy1);
            } else if (orderMode == -1) {
                String price = getOrderPrice(buySellFlag);
                if (TextUtils.isEmpty(price)) price = getResources().getString(R.string.IDS_Null);
                buyOpenTextView.setText(price);
                lowerPriceView.setText(price);
            }
        } else {
            //超一模式下，刷新自定加减的文本
            String buyText = "";
            String sellText = "";
            if (orderMode == 0) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
            } else if (orderMode == 1) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 5);

            } else if (orderMode == 2) {
                buyText = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                sellText = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
            // In chaoyi mode an empty field shows "--" and the "----" placeholder is kept as is;
            // any other value is moved by priceStep, upward for the buy side and downward for the
            // sell side.
            if (buyText.isEmpty()) buyText = "--";
            else if (!buyText.equalsIgnoreCase("----"))
                buyText = PbViewTools.getPriceByStep(buyText, priceStep, true, currentStockRecord.PriceDecimal);
            if (sellText.isEmpty()) sellText = "--";
            else if (!sellText.equalsIgnoreCase("----"))
                sellText = PbViewTools.getPriceByStep(sellText, priceStep, false, currentStockRecord.PriceDecimal);
            buyOpenTextView.setText(buyText);
            lowerPriceView.setText(sellText);
        }
        refreshMonitorPage();
    }

    /**
     * 通过成交的可叠加字段，补上持仓页的可叠加字段
     */
    public void detailHoldListJustMSSL() {
        JSONArray list = new JSONArray();

        // Step-dealt records are matched to hold rows on market (54) and code (63); if the step
        // list is null nothing is changed.
        JSONArray stepDealedArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (stepDealedArray == null) {
            return;
        }
        // 放入阶梯成交数据
        if (stepDealedArray.size() > 0) {
            list.addAll(stepDealedArray);
        }
        JSONObject holdStockObj = holdStockData;
        JSONArray datas = (JSONArray) holdStockObj.get("data");
        if ((datas == null)) {
            return;
        }
        if (datas.size() <= 0) {
            return;
        }

        int nDataCount = datas.size();
        // The count is overwritten with the size of the dealt list, because it bounds the inner
        // loop over dealt records, not the hold rows.
        nDataCount = list.size();
        // 未匹配到的持仓沿用上一次匹配到的数量
        int chicang = 0;
        for (int i = 0; i < datas.size(); i++) {
            JSONObject id63Obj = (JSONObject) datas.get(i);
            String travleId63 = id63Obj.getAsString("63");
            String travleId54 = id63Obj.getAsString("54");

            if (nDataCount > 0) {
                for (int j = 0; j < nDataCount; j++) {
                    JSONObject traobj = (JSONObject) list.get(j);
                    String traid54 = traobj.getAsString("54");
                    String traid63 = traobj.getAsString("63");
                    if ((traid63.equalsIgnoreCase(travleId63)) && traid54
                            .equalsIgnoreCase(travleId54)) {
                        chicang = (int) PbSTD.StringToValue(traobj.getAsString("244"));
                        PbSTD.StringToValue(traobj.getAsString("245"));
                        break;
                    }
                }

                //赋予
                id63Obj.put("244", String.valueOf(chicang));
            }

        }
    }

    public void detailHoldListWithDRCJ() {
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
    }


    /**
     * Builds one subscription list in this order: the changed code, each distinct hold contract,
     * then cash-market self-selected stocks not already listed.
     */
    private void subscribeQuotes(PbCodeInfo changedCode,ArrayList<PbCodeInfo> hqCodes) {
        if(hqCodes ==null) {
            hqCodes= new ArrayList<>();
        }
        if (changedCode != null) {
            // The changed code also becomes the current contract before the list is built.
            currentCodeInfo = changedCode;
            hqCodes.add(changedCode);
        }


        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        holdStockData = tradeData.GetHoldStock();
        if (holdStockData != null) {
            //查询行情字段
            JSONArray datas = (JSONArray) holdStockData.get("data");
            if (datas != null) {
                int count = 0;
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject oneRecord = (JSONObject) datas.get(i);
                    String market = oneRecord.getAsString("54");
                    String code = oneRecord.getAsString("63");
                    StringBuffer contractId = new StringBuffer();
                    StringBuffer exCode = new StringBuffer();
                    int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, contractId, exCode);

                    boolean flag = true;


                    // Dedup among hold rows only checks the first count entries, and count counts
                    // hold additions only, so the entries checked are not necessarily those just
                    // added when a changed code is placed ahead of them.
                    for (int j = 0; j < count; j++) {
                        //判断市场代码
                        if (marketID == hqCodes.get(j).MarketID &&
                                contractId.toString().equalsIgnoreCase(hqCodes.get(j).ContractID)) {

                            //数据已存在，不必添加
                            flag = false;
                            break;
                        }
                    }

                    if (flag) {
                        hqCodes.add(new PbCodeInfo((short) marketID, contractId.toString()));
                        count++;
                    }
                }
            }
        }

        //自选股
        ArrayList<PbCodeInfo> selfStock = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfStock != null && selfStock.size() > 0) {
            for (int s = 0; s < selfStock.size(); s++) {
                PbCodeInfo codeInfo = selfStock.get(s);
                String code = codeInfo.ContractID;
                short market = codeInfo.MarketID;
                if (PbDataTools.isStockXH(market, codeInfo.GroupFlag)) {
                    boolean flag = true;
                    // Self-selected stocks are checked against the whole list, so they never
                    // duplicate a hold row or the changed code.
                    for (int j = 0; j < hqCodes.size(); j++) {
                        //判断市场代码
                        if (market == hqCodes.get(j).MarketID && code.equalsIgnoreCase(hqCodes.get(j).ContractID)) {

                            //数据已存在，不必添加
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        hqCodes.add(codeInfo);
                    }
                }
            }
        }
        //循环拼装
        PbJSONArray contractCodeArray = new PbJSONArray();
        for (int i = 0; i < hqCodes.size(); i++) {
            PbCodeInfo codeInfo = hqCodes.get(i);

            PbJSONObject holdStockOBJ = new PbJSONObject();
            holdStockOBJ.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            holdStockOBJ.put("3", codeInfo.ContractID, false);
            contractCodeArray.add(holdStockOBJ.getString());
        }

        PbJSONObject subscribeQuoteStockObj = new PbJSONObject();
        // The request is {"1": [{"2": market, "3": code}, ...]}; the contract array is embedded as
        // already formatted JSON text.
        subscribeQuoteStockObj.put("1", contractCodeArray.getString(),true);
        String reqData = subscribeQuoteStockObj.toJSONString();
        if (moduleObject.mModuleObj != null) {
            // The return code is kept in requestCodes[1] so the subscription reply can be told
            // apart from the trend (0) and tick (3) replies.
            requestCodes[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(accountId, kjfsSubCode, 0, reqData);
        }

    }

    public void updateKMSLView(int[] kmsl) {
    }

    // 请求可用资金
    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountId, kjfsSubCode);
    }

    /**
     * 查询当日委托
     */
    public void requestDRWT() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountId, kjfsSubCode);
    }

    public void requestDRCJ() {
        PbJYDataManager.getInstance().Request_DRCJ(-1, accountId, kjfsSubCode);
    }

    /**
     * 持仓查询
     */
    public void requestHoldStock() {
        synTradeFlash();
    }

	/**
     * 请求分笔成交信息
     */
    private void requestTick() {
        PbJSONObject requestObject = new PbJSONObject();
        // Tick request fields: 4 set to -1, 5 as the row limit from dealRowLimit, 6 set to 1.
        requestObject.put("4", "-1", false);
        requestObject.put("5", String.valueOf(dealRowLimit), false);
        requestObject.put("6", "1", false);


        String reqData = requestObject.getString();
        if (moduleObject.mModuleObj != null && currentStockRecord != null) {
            requestCodes[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(accountId, kjfsSubCode, currentStockRecord.MarketID, currentStockRecord.ContractID, reqData);
        }
    }

    /**
     * 请求分时信息
     */
    private void requestTrend() {
        // 准备请求数据域
        JSONObject requestObject = new JSONObject();
        requestObject.put("4", 0);
        requestObject.put("5", 0);
        requestObject.put("6", 0);
        requestObject.put("7", 0);

        String reqData = requestObject.toJSONString();
        if (moduleObject.mModuleObj != null && currentStockRecord != null) {
            requestCodes[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(accountId, kjfsSubCode, currentStockRecord.MarketID, currentStockRecord.ContractID, reqData);
        }
    }

	//定时查委托

    /**
     * 通过定时器，延时调用一次DRWT接口
     */
    private void startDrwtPolling() {
        // A delay of 0 or less means no poll is due; lastRefreshTime is only set from a positive
        // computeOrderDelay result.
        if (lastRefreshTime <= 0) {
            return;
        }
        // Any earlier timer is cancelled first so only one pending poll exists at a time.
        stopDrwtPolling();
        holdRefreshTimer = new Timer();
        holdRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Although scheduled at a fixed rate, the task cancels its own timer on the first
                // run, so DRWT is requested once per start.
                stopDrwtPolling();
                requestDRWT();
            }
        }, lastRefreshTime, lastRefreshTime);
    }

    private void stopDrwtPolling() {
        if (holdRefreshTimer != null) {
            holdRefreshTimer.cancel();
        }
        holdRefreshTimer = null;
    }


    /**
     * 检查当前的委托是不是已成交
     */
    private void checkDrwtUpdates() {
        // Scans pending orders and stops at the first one whose contract has a fresh quote and a
        // positive delay, so at most one poll is started per call.
        JSONArray array= PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null ) {
            return ;
        }
        for (int n = 0; n < array.size(); n++) {
            JSONObject drwtItem = (JSONObject) array.get(n);

            String market = drwtItem.getAsString("54");
            String code = drwtItem.getAsString("63");

            StringBuffer contractId = new StringBuffer();
            StringBuffer exCode = new StringBuffer();
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, contractId, exCode);

            PbStockRecord stockRecord = new PbStockRecord();
            // Looks up the quote under the quote-side market and code mapped from the trade market
            // and code; orders without cached quote data are skipped.
            boolean existed = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) marketID, contractId.toString(), true);

            if (existed && stockRecord.HQRecord.bNewUpdated) {
                long delay = computeOrderDelay(drwtItem, stockRecord);
                if (delay > 0) {
                    lastRefreshTime = delay;
                    startDrwtPolling();
                    break;
                }
            }
        }
    }


    // 返回刷新委托列表的延时，0表示不需要刷新
    private long computeOrderDelay(JSONObject drwtItem, PbStockRecord stockRecord) {
        // 买卖标志 '0' '1'
        String type = drwtItem.getAsString("127");
        char bsFlag;
        if (type != null && type.length() > 0) {
            bsFlag = type.charAt(0);
        } else {
            // A missing or empty side field counts as '0'; any other non-NUL side returns 3000 at
            // once without a price check.
            bsFlag = '0';
        }
        long delayTime = 3000;

        if ('0' != bsFlag && bsFlag != '\0') {
            return 3000;
        }
        // Field 117 equal to 0 selects the branch that compares the order price above the market
        // and needs sellPrice[0] >= 1; otherwise the market must be above the order price and
        // buyPrice[0] >= 1.
        boolean zeroFlag = PbSTD.StringToValue(drwtItem.getAsString("117")) == 0;
        // 获取委托价格
        float price = PbSTD.StringToValue(drwtItem.getAsString("129"));
        // 最新价
        float zxj = PbViewTools.getPriceByFieldNo(5, stockRecord);
        //成交均价
        float avgPrice = (float) stockRecord.HQRecord.currentCJAveragePrice;

        if (zeroFlag) {
            if (stockRecord.HQRecord.sellPrice[0] >= 1) {
                float priceDiff = price - zxj;
                float avgDiff = price - avgPrice;
                // 9e-05 is the tolerance for float price equality; for example price 10.00 and
                // last 9.99 gives a difference of 0.01, above tolerance, so 3000 is returned.
                if (priceDiff > 9e-05F) {
                    return delayTime;
                }
                // An average price of 0 means none is known, so the average-price checks are
                // skipped.
                if (avgDiff > 9e-05F && avgPrice != 0) {
                    return 3000;
                }
                if ((priceDiff <= 9e-05F && priceDiff > -9e-05F || avgDiff <= 9e-05F && avgDiff > -9e-05F && avgPrice != 0)
                        && stockRecord.HQRecord.currentCJ > 0) {
                    return 3000;
                }
            }
        } else if (stockRecord.HQRecord.buyPrice[0] >= 1) {
            float priceDiff = zxj - price;
            float avgDiff = avgPrice - price;
            if (priceDiff > 9e-05F) {
                return delayTime;
            }
            if (avgDiff > 9e-05F && avgPrice != 0) {
                return 3000;
            }
            if ((priceDiff <= 9e-05F && priceDiff > -9e-05F || avgDiff <= 9e-05F && avgDiff > -9e-05F && avgPrice != 0)
                    && stockRecord.HQRecord.currentCJ > 0) {
                return 3000;
            }
        }
        return 0;
    }


    //显示加载框
    protected void showProgress() {
        // Any dialog still showing is closed first, and flagThird is reset so the timeout below
        // can tell if a reply arrived.
        dissmissProgress();
        flagThird = false;
        if (dialog == null) {
            dialog = new Dialog(PbActivityStack.getInstance().currentActivity(),
                    R.style.AlertDialogStyle);
            dialog.setContentView(R.layout.pb_send_loading);
            dialog.setCancelable(false);
        }

        dialog.show();

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        refreshTimer = new Timer();
        // After getWtTimeout() seconds, plus 500 ms on the handler, the loading dialog is closed;
        // if flagThird is still false a -2000 message is sent as the order timeout.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        public void run() {
                            // The callback runs after the wait, so it returns when the activity is
                            // gone, finishing or destroyed before touching dialogs.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if (getActivity().isDestroyed())
                                return;
                                dissmissProgress();
                                if (!flagThird) {
                                    handler.dispatchNetMsg(-2000, accountId, kjfsSubCode, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    //隐藏加载框
    protected void dissmissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    //获取错误信息
    private String getErrorMessage(JSONObject jsonData) {
        String error = "委托失败";
        if (null != jsonData) {
            error = jsonData.getAsString("2");
        }
        // A missing or empty message from field 2 falls back to the default failure text.
        if (error == null || error.isEmpty()) {
            error = "委托失败";
        }
        return error;
    }

    //显示提示
    private void showTradeAlert(String title, String content) {
        // During automatic refresh no alert is shown, so background polls do not pop dialogs.
        if (autoRefreshFlag) {
            return;
        }
        String okMessage = "确认";
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(okMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        // A dialog already showing is reused and only its title and message change, so alerts
        // never stack.
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(content);
        } else {
            alertDialog.setTitle("委托").setMsg(content).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(okMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }
    /**
     * 切换模式
     */
    private void applyPriceType(int type) {
        orderMode = type;

        // Only price types 0 to 2 allow the chaoyi key; -1 and other types disable it.
        if(type>-1 && type<3){
            if(priceKeyBoard !=null){
                priceKeyBoard.setChaoYiEnable(true);
            }
        }else{
            if(priceKeyBoard !=null){
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        //下单类型确认后也要确认下
        chaoyiOrderMode=false;
    }

    @Deprecated
    private void clearKmslValues() {
        if (kmslValues != null) {
            kmslValues[0] = 0;
            kmslValues[1] = 0;
            kmslValues[2] = 0;
            kmslValues[3] = 0;
        }
    }

    // 按市场类型切换当前模式
    private void updateCurrentMode(int market, int groupFlag) {
        // Market 0 leaves the mode unchanged, as does a market that is neither cash-futures nor
        // cash stock.
        if (market != 0) {
            int mode;
            if (PbDataTools.isStockCash_QH(market, groupFlag)) {
                mode = MODE_FILTER;
            } else {
                if (!PbDataTools.isStockCash_GuPiao(market)) {
                    return;
                }
                mode = MODE_GEGU;
            }
            currentMode = mode;
        }
    }

    private void updateViewState() {
    }

    @Deprecated
    private void refreshMonitorPage() {
    }

    @Deprecated
    private void setRefreshDelay(long delay) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    class TradeTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView tipView;


        public TradeTextWatcher(EditText editText, TextView tipView) {
            this.editText = editText;
            this.tipView = tipView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int index = editText.getText().length();
            editText.setSelection(index);
        }

    }

    class OptionTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView tipView;
        private String lastText;

        public OptionTextWatcher(EditText editText, TextView tipView) {
            this.editText = editText;
            this.tipView = tipView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The previous text is kept to detect an edit of the shown contract name in
            // afterTextChanged.
            lastText = String.valueOf(charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                clearImage.setVisibility(View.VISIBLE);
            } else {
                clearImage.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int index = editText.getText().length();
            editText.setSelection(index);

            // Nothing is done when the old text was empty or the length did not change, such as
            // replacing one character with another.
            if(lastText==null || lastText.isEmpty() || lastText.length()==editText.length()){
                return;
            }
            // Editing text that equalled the current contract name clears the current contract
            // (kept in codeInfoCurrent) and resets the quote views until a new search picks a
            // contract.
            if(currentCodeInfo !=null && currentStockRecord !=null && currentStockRecord.ContractName.equals(lastText)){
                //如果输入词条是当前合约的，那就需要滞空合约等待查询
                codeInfoCurrent = currentCodeInfo;
                currentCodeInfo =null;
                currentStockRecord =null;
                //同时清空行情持仓，交易相关的区域
                resetHQViews();
            }
        }
    }


}
