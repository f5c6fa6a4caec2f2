package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.uimanager.data.PbCodeInfo;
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

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String chaoYiMarker = "超一";

    private TextView addNumViewA;
    private TextView addNumViewB;
    private EditText priceEdit;
    private EditText amountEdit;

    private int[] requestIds;

    private PbGjsKCView kcView;
    private PbGJSTrendFiveView trendFiveView;

    private JSONObject jsonRequest;
    private JSONObject accountJson;
    private JSONObject accountJson2;

    private TextView marginTextView;

    public boolean mbFok = false; //是否FOK

    private Timer holdRefreshTimer = null; //持仓刷新定时器
    private Timer kmslTimer = null; //可卖可买

    //下单参数
    private int defaultBuyOpenCode = 201;
    private int defaultSellOpenCode = 203;
    private View quantitySectionView,buyOpenView;
    private PbModuleObject hqModule;

    private int lastPriceIndex = -1;
    private int accountType;
    private int accountIndex;
    private boolean chaoYiMode = false;
    private TextView chooseOptionText;
    private TextView buyText, labelTwo, buyPriceText, closePriceTextView, labelFive, labelSix, limitDownTextView, maxSellingText;
    private PbAutoScaleTextView autoScaleTextView;
    private int decimalDigits = 4;
    private int positionTab = 0;
    private long lastUpdateTime = 0;
    int baseOffset = 25;

    LinearLayout contentLayout;
    ViewFlipper viewFlipper;
    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> filteredSearchItemList;
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;


    /**
     * Shows the account's total equity on marginTextView: base funds from the first row of
     * accountJson2 plus the floating profit of every row in accountJson. Nothing is shown unless
     * both objects are present.
     */
    private void updateTotalAmount(){
        if (accountJson2 != null){
            if (accountJson == null) {
                return;
            }
            JSONArray dataJson2 = (JSONArray) accountJson2.get("data");
            double money = 0;
            if (dataJson2 != null){
                JSONObject jsonObject = (JSONObject)dataJson2.get(0);
                String str98 = jsonObject.getAsString("98");
                double str93 = PbSTD.StringToValue(jsonObject.getAsString("93"));
                double str94 = PbSTD.StringToValue(jsonObject.getAsString("94"));
                double str152 = PbSTD.StringToValue(jsonObject.getAsString("152"));
                // A non-empty field 98 replaces the sum outright; only when it is null or empty
                // are fields 93, 94 and 152 added, e.g. 1000 + 200 + 50 = 1250.
                if (str98 == null || str98.isEmpty()){
                    money = str93 + str94 + str152;
                }else {
                    money = PbSTD.StringToDouble(str98);
                }
            }

            double profit = 0;
            detailHoldListJustMSSL();

            JSONArray tableList = (JSONArray) accountJson.get("data");
            if (tableList == null) {
                return;
            }
            // The loop walks a clone of the data array, so later changes to accountJson's list do
            // not disturb the iteration.
            JSONArray itemsTemp = (JSONArray) tableList.clone();
            for (int i=0; i < itemsTemp.size(); i++) {
                JSONObject itemData = (JSONObject) itemsTemp.get(i);
                String contractID = itemData.getAsString("63");
                String tradeMarketID = itemData.getAsString("54");
                float buySellFlag = PbSTD.StringToValue(itemData.getAsString("112"));
                // A field 112 value of 0 marks the row as the sell side; any other value counts as
                // buy.
                boolean isSell = (buySellFlag == 0);
                PbStockRecord stockRecord = new PbStockRecord();
                StringBuffer hqContractID = new StringBuffer();
                PbNameTableItem nameTableItem = PbTradeData.GetNameTableItemFromTradeMarketAndCode(tradeMarketID,contractID);
                if(nameTableItem != null){
                    PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,nameTableItem.MarketID,nameTableItem.ContractID,false);
                }
                int type = 0;
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarketID)) {//平今和平昨
                    String str503 = itemData.getAsString("503");
                    // Without field 503 the row defaults to 2, which maps to type 2; values other
                    // than 1 and 2 map to type 0.
                    int pingjinpingzuo =2;
                    if(str503 != null) {
                        pingjinpingzuo = (int)PbSTD.StringToValue(str503);
                    }
                    if(pingjinpingzuo == 2){
                        type = 2;
                    }else if(pingjinpingzuo == 1){
                        type = 1;
                    }else{
                        type = 0;
                    }
                }
                String sTemp135 = itemData.getAsString("135");
                short nPricedecimal = 0;
                if (nameTableItem != null) {
                    nPricedecimal = stockRecord.PriceDecimal;
                }
                try {
                    // The formatted string is discarded; the try block only catches a field 136
                    // that cannot be parsed as a float.
                    String.format(String.format("%%.%df", nPricedecimal+1), Float.valueOf(Float.valueOf(itemData.getAsString("136"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sTemp137 = itemData.getAsString("137");
                // Rows whose contract has no name-table entry add nothing to the profit, because
                // no quote was loaded into stockRecord for them.
                if (nameTableItem != null) {
                    double sTempDouble136;
                    if (type == 1) {
                        sTempDouble136 = PbSTD.StringToDouble(itemData.getAsString("136"));
                    } else {
                        sTempDouble136 = PbSTD.StringToDouble(itemData.getAsString("136"));
                    }
                    //计算盈亏
                    String sTempUnit = itemData.getAsString("244");
                    int nVol = (int) PbSTD.StringToValue(sTemp135);
                    int nUnit = (int) PbSTD.StringToValue(sTempUnit);
                    double exPrice5 = PbViewTools.getPriceByFieldNo(5, stockRecord);
                    if (isSell) {
                        // For a sell row, profit = (latest price - field 136) * unit * volume;
                        // e.g. (105 - 100) * 10 * 3 = 150. A buy row uses the opposite sign.
                        profit += (exPrice5 - sTempDouble136) * nUnit * nVol;
                    } else {
                        profit += (sTempDouble136 - exPrice5) * nUnit * nVol;
                    }
                }
            }
            // Result is rounded to two decimals whatever the contract's PriceDecimal is.
            marginTextView.setText(String.format("%.2f",money+profit));

        }
    }

    /**
     * A non-positive lastUpdateTime disables the refresh entirely; otherwise it is both the first
     * delay and the period in milliseconds.
     */
    private void startHoldRefresh() {  //开始持仓刷新定时器
        if(lastUpdateTime <= 0) {
            return;
        }

        // Cancel any running timer first so only one periodic refresh exists at a time.
        stopHoldRefresh();
        holdRefreshTimer = new Timer();
        holdRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestHoldStock(null,null);
                // This cancels holdRefreshTimer from inside its own task, so each start triggers
                // only one refresh cycle before requestDRWT runs.
                stopAndRequestDRWT();
            }
        }, lastUpdateTime, lastUpdateTime);
    }
    //停止持仓刷新计时
    private void stopHoldRefresh() {
        if (holdRefreshTimer != null) {
            holdRefreshTimer.cancel();
        }
        holdRefreshTimer = null;
    }
    private void stopAndRequestDRWT() {
        stopHoldRefresh();
        requestDRWT();
    }
    //启动可卖可买计时
    private void startKmslTimer(long delayMills) {
        stopKmslTimer();
        // No request is made while the price box is empty or no contract is selected.
        if(priceEdit.getText().length() <= 0) {
            return;
        }
        if(stockRecord==null||stockRecord.ContractID.isEmpty()){
            return;
        }
        kmslTimer = new Timer();
        kmslTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                char orderFlag = getOrderFlag();
                String bprice = getDefaultPriceText('0');
                String sprice = getDefaultPriceText('1');
                int count = 0;
                // wait up to 10 x 500 ms for a usable price
                while ((orderFlag != '1') && (bprice.equalsIgnoreCase("0") || bprice.equalsIgnoreCase("----")) &&
                        (sprice.equalsIgnoreCase("0") || sprice.equalsIgnoreCase("----")) && count < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bprice = getDefaultPriceText('0');
                    sprice = getDefaultPriceText('1');
                    count++;
                }
                if(count < 10) {
                    if(stockRecord != null) {
                        requestKMSL(bprice, sprice, stockRecord, orderFlag);
                    }
                }
            }
        }, delayMills);
    }

    // delay in ms before the sellable/buyable volume is requested again for an order; 0 means none
    private long getKmslDelay(JSONObject jsonObject, PbStockRecord stockRecord2) {
        char tempOrderfalg = '0';
        String tempOrderfalgStr = jsonObject.getAsString("127");
        if (tempOrderfalgStr != null && tempOrderfalgStr.length() > 0) {
            tempOrderfalg = tempOrderfalgStr.charAt(0);
        }
        if ('0' != tempOrderfalg && tempOrderfalg != '\0') {
            return 2 * 1000;
        }
        String buySellFlag = jsonObject.getAsString("117");
        boolean isSell = (PbSTD.StringToValue(buySellFlag) == 0);
        float orderPrice = PbSTD.StringToValue(jsonObject.getAsString("129"));
        float nowPrice =  PbViewTools.getPriceByFieldNo(5, stockRecord2);
        // A chengbenjia of 0 is treated as unknown; every comparison against it also requires it
        // to be non-zero.
        float chengbenjia = (float) stockRecord2.HQRecord.currentCJAveragePrice;

        if (isSell) {
            // Sell orders are checked only when the first sell price is at least 1.
            if (stockRecord2.HQRecord.sellPrice[0] >= 1){
                // 0.00009 is the tolerance used for price equality: a gap larger than it counts as
                // greater, and a gap within plus or minus 0.00009 counts as equal.
                if (orderPrice-nowPrice > 0.00009f){
                    return 1000;
                }else if (orderPrice-chengbenjia > 0.00009f && chengbenjia != 0){
                    return 1000;
                }
                else if ((orderPrice-nowPrice <= 0.00009f && orderPrice-nowPrice > -0.00009f)
                        ||((orderPrice-chengbenjia <= 0.00009f && orderPrice-chengbenjia > -0.00009f) && chengbenjia != 0)){
                    // An order priced at the current or average price gets a delay only if
                    // currentCJ is positive.
                    if (stockRecord2.HQRecord.currentCJ > 0) {
                        return 1000;
                    }
                }
            }
        } else {
            // Buy orders mirror the sell checks, with the differences reversed and the first buy
            // price required to be at least 1.
            if (stockRecord2.HQRecord.buyPrice[0] >= 1) {
                if (nowPrice-orderPrice > 0.00009f){
                    return 1000;
                }else if (chengbenjia-orderPrice > 0.00009f && chengbenjia != 0){
                    return 1000;
                }
                else if ((nowPrice-orderPrice <= 0.00009f && nowPrice-orderPrice > -0.00009f)
                        ||((chengbenjia-orderPrice <= 0.00009f && chengbenjia-orderPrice > -0.00009f) && chengbenjia != 0)){
                    if (stockRecord2.HQRecord.currentCJ > 0) {
                        return 1000;
                    }
                }

            }
        }
        return 0;
    }
    private void stopKmslTimer() {
        if(kmslTimer != null) {
            kmslTimer.cancel();
        }
        kmslTimer = null;
    }
    //更新显示的持有数
    private void updateHoldCountView() {
        if(stockRecord == null) {
            buyText.setVisibility(View.INVISIBLE);
            labelTwo.setVisibility(View.INVISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.INVISIBLE);
            labelSix.setVisibility(View.INVISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            return;
        }
        JSONArray tableList = (JSONArray) jsonRequest.get("data");
        if (tableList == null) {
            return;
        }
        // Only rows whose trade market and code map to the selected contract's HQ market and code
        // are summed.
        JSONArray itemsTemp = (JSONArray) tableList.clone();
        int theBuyHoldVolume = 0;
        int theSellHoldVolume = 0;
        for (int i=0; i < itemsTemp.size(); i++) {
            JSONObject itemData = (JSONObject) itemsTemp.get(i);
            String contractID = itemData.getAsString("63");
            String tradeMarketID = itemData.getAsString("54");
            String strHold = itemData.getAsString("112");
            StringBuffer CurContractID = new StringBuffer();
            int MarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketID, contractID, CurContractID,
                    null);
            if (stockRecord.ContractID.equalsIgnoreCase(CurContractID.toString())
                    && stockRecord.MarketID == MarketID) {
                double dTemp = PbSTD.StringToValue(strHold);
                // A field 112 value of 0 adds to the sell total; anything else adds to the buy
                // total.
                boolean isSell = (dTemp == 0);

                String sTempVol = itemData.getAsString("137");
                //==============平今和平昨
                int pingjinpingzuo = 2;
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarketID)) {//平今和平昨
                    String str503 = itemData.getAsString("503");
                    // Integer.valueOf throws on a non-numeric field 503; a missing field falls
                    // back to 2.
                    pingjinpingzuo = str503 != null ? Integer.valueOf(str503) : 2;
                }

                // placeholder volume: recompute it from field 135 minus the frozen volume
                if ((sTempVol != null) && (sTempVol.equalsIgnoreCase("-99999999"))) {
                    String sTempVol2 = itemData.getAsString("135");
                    int vol2 = Integer.valueOf(sTempVol2);
                    int iTempValue = 0;
                    // Rows with pingjinpingzuo equal to 1 subtract the frozen volume from
                    // GetJCDJSL; all others use GetDJSL. The result is clamped at 0, e.g. 5 - 8
                    // gives 0.
                    if(pingjinpingzuo != 1){
                        iTempValue = vol2 - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractID, tradeMarketID, isSell,0);
                        if(iTempValue < 0) {
                            iTempValue = 0;
                        }
                    }else{
                        iTempValue = vol2 - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractID, tradeMarketID, isSell,0);
                        if(iTempValue < 0) {
                            iTempValue = 0;
                        }
                    }
                    sTempVol = PbSTD.IntToString(iTempValue);
                }

                if (!isSell) {
                    // Integer.valueOf throws if field 137 is null or non-numeric after the
                    // placeholder replacement.
                    theBuyHoldVolume += Integer.valueOf(sTempVol);
                } else {
                    theSellHoldVolume += Integer.valueOf(sTempVol);
                }
            }
        }
        // Visibility depends first on whether the contract is SH gold XH, then on
        // defaultSellOpenCode, and for 203 on positionTab. Any unlisted combination returns with
        // the labels left unchanged.
        if(PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            buyText.setVisibility(View.VISIBLE);
            labelTwo.setVisibility(View.VISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.VISIBLE);
            labelSix.setVisibility(View.VISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 205) {
            buyText.setVisibility(View.INVISIBLE);
            labelTwo.setVisibility(View.INVISIBLE);
            buyPriceText.setVisibility(View.VISIBLE);
            closePriceTextView.setVisibility(View.VISIBLE);
            labelFive.setVisibility(View.INVISIBLE);
            labelSix.setVisibility(View.INVISIBLE);
            limitDownTextView.setVisibility(View.VISIBLE);
            maxSellingText.setVisibility(View.VISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 204) {
            buyText.setVisibility(View.VISIBLE);
            labelTwo.setVisibility(View.VISIBLE);
            buyPriceText.setVisibility(View.INVISIBLE);
            closePriceTextView.setVisibility(View.INVISIBLE);
            labelFive.setVisibility(View.VISIBLE);
            labelSix.setVisibility(View.VISIBLE);
            limitDownTextView.setVisibility(View.INVISIBLE);
            maxSellingText.setVisibility(View.INVISIBLE);
            limitDownTextView.setText(""+theBuyHoldVolume);
            maxSellingText.setText(""+theSellHoldVolume);
        } else if(defaultSellOpenCode == 203) {
            if(positionTab == 0) {
                buyText.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.INVISIBLE);
                closePriceTextView.setVisibility(View.INVISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                labelSix.setVisibility(View.VISIBLE);
                limitDownTextView.setVisibility(View.INVISIBLE);
                maxSellingText.setVisibility(View.INVISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 3) {
                buyText.setVisibility(View.INVISIBLE);
                labelTwo.setVisibility(View.INVISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                closePriceTextView.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.INVISIBLE);
                labelSix.setVisibility(View.INVISIBLE);
                limitDownTextView.setVisibility(View.VISIBLE);
                maxSellingText.setVisibility(View.VISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 1) {
                buyText.setVisibility(View.VISIBLE);
                labelTwo.setVisibility(View.INVISIBLE);
                buyPriceText.setVisibility(View.INVISIBLE);
                closePriceTextView.setVisibility(View.VISIBLE);
                labelFive.setVisibility(View.VISIBLE);
                labelSix.setVisibility(View.INVISIBLE);
                limitDownTextView.setVisibility(View.INVISIBLE);
                maxSellingText.setVisibility(View.VISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else if(positionTab == 2) {
                buyText.setVisibility(View.INVISIBLE);
                labelTwo.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                closePriceTextView.setVisibility(View.INVISIBLE);
                labelFive.setVisibility(View.INVISIBLE);
                labelSix.setVisibility(View.VISIBLE);
                limitDownTextView.setVisibility(View.VISIBLE);
                maxSellingText.setVisibility(View.INVISIBLE);
                limitDownTextView.setText(""+theBuyHoldVolume);
                maxSellingText.setText(""+theSellHoldVolume);
            } else {
                return;
            }
        } else {
            return;
        }

    }

    /**
     * An empty amount is replaced by the stored default order count, 1 if unset. The order fields
     * are reset only when resetOrder is true and a contract is selected.
     */
    public void updateHQView(String amount, boolean resetOrder, boolean keepTitle) {
        if (stockRecord != null) {
            PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, 0);
            if (!keepTitle) {
                chooseOptionText.setText(stockRecord.ExchContractID);
                autoScaleTextView.setText(stockRecord.ContractName);
            }
        } else if (!keepTitle) {
            chooseOptionText.setText("");
        }
        if (stockRecord != null && resetOrder) {
            updateOrderPriceBtn();
            if (amount.isEmpty()) {
                int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
                amount = String.valueOf(defaultCount);
            }
            amountEdit.setText(amount);
            mbFok = false;
            setFokChecked(mbFok);
            refreshCodeInfo(new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID));
            // Resetting the order always puts the XH group back to code 201.
            defaultBuyOpenCode = 201;
            updateRecordView(stockRecord);
        } else {
            updateOrderPriceBtn();
        }
        if (stockRecord != null) {
            // decimalDigits tracks the contract's PriceDecimal; it keeps its previous value when
            // no contract is set.
            decimalDigits = stockRecord.PriceDecimal;
        }
    }

    private void updateKcView() {
        if(kcView != null) {
            kcView.updateData();
        }
    }

    public void setInitPriceAndVolume() {
        priceEdit.setText("");
        // The stored mode indexes sKjbjTypesSH directly, so it must stay within that array's
        // bounds.
        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        addNumViewA.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        addNumViewB.setText(String.valueOf(PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
        updateOrderPriceBtn();
        int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        amountEdit.setText(String.valueOf(defaultCount));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // XH radios set defaultBuyOpenCode to 200 to 202, and YQ radios set defaultSellOpenCode to
        // 203 to 205 and refresh the hold labels. JZJE radios switch views 0 to 4.
        if(checkedId == R.id.pb_gjs_xhzd_radio){// XH - ZD
            // Code 200 leaves the enabled state of buyOpenView and quantitySectionView as it was.
            defaultBuyOpenCode = 200;
            return;
        } else if(checkedId == R.id.pb_gjs_xhmr_radio){//XH - MR
            defaultBuyOpenCode = 201;
            buyOpenView.setEnabled(true);
            quantitySectionView.setEnabled(false);
            return;
        } else if(checkedId == R.id.pb_gjs_xhmc_radio) {//XH - MC
            defaultBuyOpenCode = 202;
            buyOpenView.setEnabled(false);
            quantitySectionView.setEnabled(true);
            return;
        } else if(checkedId == R.id.pb_gjs_yqzd_radio) {//YQ - ZD
            defaultSellOpenCode = 203;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_yqkc_radio) {//YQ - KC
            defaultSellOpenCode = 204;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_yqpc_radio) {//YQ - PC
            defaultSellOpenCode = 205;
            updateHoldCountView();
            return;
        } else if(checkedId == R.id.pb_gjs_wd_radio) {//JZJE - WD
            switchView(0, true);
            return;
        } else if(checkedId == R.id.pb_gjs_cc_radio) {//JZJE - CC
            switchView(1, true);
            return;
        } else if(checkedId == R.id.pb_gjs_kc_radio) {//JZJE - KC
            switchView(2, true);
            return;
        } else if(checkedId == R.id.pb_gjs_zs_radio) {//JZJE - ZS
            switchView(3, true);
            return;
        } else if(checkedId == R.id.pb_gjs_zx_radio) {//JZJE - ZX
            switchView(4, true);
            return;
        }

    }

    /**
     * Ticks are requested from an offset of -1 with baseOffset rows. The request id goes into
     * requestIds[3], and nothing is sent without an HQ module or a contract.
     */
    private void requestTick() {

        PbJSONObject paraObj = new PbJSONObject();
        paraObj.put("4", "-1", false);
        paraObj.put("5", String.valueOf(baseOffset), false);
        paraObj.put("6","1",false);
        String strJson = paraObj.getString();

        if (hqModule.mModuleObj != null && stockRecord != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(accountType, accountIndex, stockRecord.MarketID, stockRecord.ContractID, strJson);
        }
    }

    /**
     * Subscribes quotes for the current contract, every held contract and the self-selected list,
     * so one list may contain duplicates. A null list is replaced with a new one; a non-null list
     * is modified in place.
     */
    private void subscribeHQ(PbCodeInfo currentHQInfo, ArrayList<PbCodeInfo> selfCodeList) {

        if (selfCodeList == null) {
            selfCodeList = new ArrayList<PbCodeInfo>();
        }
        if (currentHQInfo != null) {
            // codeInfo is replaced only when a new contract is passed.
            codeInfo = currentHQInfo;
            selfCodeList.add(currentHQInfo);
        }

        accountJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (accountJson != null) {
            JSONArray holdList = (JSONArray) accountJson.get("data");
            if (holdList != null) {
                for (int i = 0; i < holdList.size(); i++) {
                    JSONObject itemData = (JSONObject) holdList.get(i);
                    String tradeMarketID = itemData.getAsString("54");
                    String contractString = itemData.getAsString("63");
                    StringBuffer CurContractID = new StringBuffer();
                    int MarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketID, contractString, CurContractID, null);
                    boolean isNew = true;
                    // the loop bound is 0, so every held contract is added
                    for (int k = 0; k < 0; k++) {
                        if (MarketID == selfCodeList.get(k).MarketID && CurContractID.toString().equalsIgnoreCase(selfCodeList.get(k).ContractID)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew == true) {
                        selfCodeList.add(new PbCodeInfo((short) MarketID, CurContractID.toString()));
                    }
                }
            }
        }
        selfCodeList.addAll(PbSelfStockManager.getInstance().getSelfStockList());

        PbJSONArray fieldArray = new PbJSONArray();
        for (int i = 0; i < selfCodeList.size(); i++) {
            PbCodeInfo selfstock = (PbCodeInfo) selfCodeList.get(i);
            PbJSONObject subobj = new PbJSONObject();
            subobj.put("2", PbSTD.IntToString(selfstock.MarketID), false);
            subobj.put("3", selfstock.ContractID, false);
            fieldArray.add(subobj.getString());
        }


        PbJSONObject paraObj = new PbJSONObject();
        String strOption = fieldArray.getString();
        paraObj.put("1", strOption, true);
        String strNewJson = paraObj.toJSONString();


        if (hqModule.mModuleObj != null) {
            // The subscription id goes into requestIds[1], and nothing is sent without an HQ
            // module.
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(accountType, accountIndex, 0, strNewJson);
        }


    }

    private void updateTrendView() {
        if(trendFiveView != null) {
            trendFiveView.updateData(stockRecord);
        }
    }
}
