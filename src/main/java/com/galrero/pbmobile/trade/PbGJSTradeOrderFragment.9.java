package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry screen for one trade account; accountIndex and accountType are passed unchanged into
 * every trade request built here.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    private int accountIndex;
    private int accountType;

    private TextView bidPriceTextView;
    private TextView askPriceTextView;
    private EditText priceEdit;

    private PbAlertDialog confirmDialog;
    private PbStockRecord stockRecord = null;
    /**
     * Starts at 0.0001 and is reset to it by loadPriceStep, then overwritten when a matching
     * contract entry is found.
     */
    private float priceStep = 0.0001F;//合约最小变动单位
    private int decimalDigits = 4;  //小数点位数

    private Timer refreshTimer = null;
    private int lastPriceIndex =-1;//价格类型索引，-1 表示手动输入
    private boolean chaoYiMode = false;//超一状态
    private static final String chaoYiMarker = "超一";//超一标记

    /**
     * Shared request-id slots; slot 12 holds the id of the latest cancel request, so a newer
     * cancel replaces an older one.
     */
    private int[] requestIds;
    View contentView;
    ViewFlipper viewFlipper;
    LinearLayout contentLayout;

    /**
     * 撤单
     *
     * @param nIndex 要撤单的索引
     */
    private void cancelOrder(int nIndex)
    {
        // Reset before the cancel, whether or not a record is found and a request is sent.
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord wtRecord = new PbTradeLocalRecord();
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if(array == null){
            return;
        }
        // An index past the end of the cancel list is ignored rather than thrown; a negative index
        // is not checked here.
        if(nIndex > array.size()-1){
            return;
        }
        JSONObject jsonObject = (JSONObject)array.get(nIndex);
        if(jsonObject == null){
            return;
        }
        wtRecord.mWTBH = jsonObject.b("65");
        String stockName = jsonObject.b("64");
        wtRecord.mStockCode = jsonObject.b("63");
        wtRecord.mWTBH = jsonObject.b("65");
        wtRecord.mWTSHJ = jsonObject.b("159");
        // Self-assignment on a fresh record, so mGDZH is still null here and the null branch below
        // always fills it from the market code.
        wtRecord.mGDZH = wtRecord.mGDZH;
        wtRecord.mMarketCode = jsonObject.b("54");
        wtRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(wtRecord.mMarketCode);
        wtRecord.mXDXW = jsonObject.b("162");
        wtRecord.mWTZT = jsonObject.b("156");
        wtRecord.mWTZTMC = jsonObject.b("157");
        wtRecord.mBiaodiCode = jsonObject.b("121");
        wtRecord.mBiaodiMC = jsonObject.b("122");
        wtRecord.mWTPrice = jsonObject.b("129");
        // A missing count field counts as 0, so with no filled field the full ordered quantity is
        // cancelled.
        int nWTCount = 0;
        String strWTCount = jsonObject.b("130");
        if(strWTCount != null){
            nWTCount = (int)PbSTD.StringToValue(strWTCount);
        }
        int nCJCount = 0;
        String strCJCount = jsonObject.b("113");
        if(strCJCount != null){
            nCJCount = (int)PbSTD.StringToValue(strCJCount);
        }

        // The quantity shown and cancelled is ordered minus filled, e.g. 10 ordered with 3 filled
        // gives "7".
        wtRecord.mWTSL = String.valueOf(nWTCount-nCJCount);
        // Read outside the dialog so the click handler can capture it as a final value.
        final String zhangHao = jsonObject.b("44");
        if(wtRecord.mGDZH == null){
            String curTradeMarket = wtRecord.mMarketCode;
            wtRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(curTradeMarket);
        }

        // One dialog is reused across cancels: an open one is dismissed and rebuilt rather than
        // stacked.
        if(confirmDialog != null){
            confirmDialog.dismiss();
        }else{
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        // Clears the previous cancel's content before new rows are set.
        confirmDialog.clear();

        // Confirmation is on by default; when the setting is off, the cancel is sent at once with
        // no prompt.
        if(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true)){
            ArrayList<String> arrayList = new ArrayList<>();
            // Rows alternate label, value, forming the label/value pairs the ten-text dialog
            // shows.
            arrayList.add("委托编号:");
            arrayList.add(wtRecord.mWTBH);
            arrayList.add("委托时间:");
            arrayList.add(wtRecord.mWTSHJ);
            arrayList.add("委托状态:");
            arrayList.add(wtRecord.mWTZTMC);
            arrayList.add("合约名称:");
            arrayList.add(stockName);
            arrayList.add("委托价格:");
            arrayList.add(wtRecord.mWTPrice);
            arrayList.add("撤单数量:");
            arrayList.add(wtRecord.mWTSL);
            confirmDialog.setTitle("撤单确认").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setSelfDefinedTenTxt(arrayList).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored before showProgress so the reply can be matched to this
                    // cancel.
                    requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountType, accountIndex, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW,zhangHao);
                    // Both buttons reset the ten-text rows so the next use of the shared dialog
                    // starts empty.
                    confirmDialog.reSetSelfDefinedTenTxt();
                    showProgress();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.reSetSelfDefinedTenTxt();
                }
            }).show();

        }else{
            requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountType, accountIndex, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW,zhangHao);
            showProgress();
        }



    }


    private void stopRefreshTimer()
    {
        // Safe to call more than once; the field is nulled so a later start creates a new Timer.
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    /**
     * 根据价格类型获取委托价格
     */
    private String getOrderPriceText(int showPrice, PbStockRecord stockRecord, char nBuySellDir, boolean bEnableTimeSpec)
    {
        // An unknown price type falls to default and returns an empty string.
        String strPrice = "";
        switch (showPrice)
        {

            case 0:
                // Type 0 uses one of two settings depending on bEnableTimeSpec; both default to
                // off.
                boolean defaultValue = false;
                if (bEnableTimeSpec)
                {
                    defaultValue = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                }
                else
                {
                    defaultValue = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                }
                // Direction '1' takes field 72 and, with the setting on, moves it one step down;
                // other directions take 73 and move it one step up.
                if (nBuySellDir == '1')
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (defaultValue)
                    {
                        strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                    }
                }
                else
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (defaultValue)
                    {
                        strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                    }
                }
                break;
            case 1://最新价
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2:
                // Type 2 swaps the fields used by type 0 for each direction and never shifts by a
                // step.
                if (nBuySellDir == '1')
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                else
                {
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;
            case 3:
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            default:
                break;
        }

        return strPrice;
    }
    /**
     * 获取价格
     *
     * @return
     */
    private String getPriceTextWithFlag(char nBsFlag,Boolean chaoYiFlag) {
        String strPrice = "";
        // Without a quote record the price is always empty, whatever the mode.
        if (stockRecord == null) {
            return strPrice;
        }
        //非超一
        if (lastPriceIndex != -1 && chaoYiMode == false) {
            // Manual entry (-1) and 超一 mode both skip this switch and go to the branch below.
            switch (lastPriceIndex) {
                case 0:
                case 2:
                    String priceInputGet = priceEdit.getText().toString();

                    // For types 0 and 2 the side comes from chaoYiFlag, not nBsFlag; when the
                    // first field is empty the other one is returned.
                    if (chaoYiFlag){
                                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                                    if (strPrice.isEmpty() == true) {
                                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                                        return strPrice;
                                    }
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                            return strPrice;
                        }

                    }

                    break;
                               //最新价
                case 1:


                    strPrice  = PbViewTools.getStringByFieldID(stockRecord, 5);
                     // An empty latest price falls back to field 73.
                     if (strPrice.isEmpty() == true ) {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                         return strPrice;
                    }
                    break;
                case 3:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);

                    break;
                case 4:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                    break;



                default:
                    break;
            }

        }else {
            if (chaoYiMode == true){
                if (lastPriceIndex == 0||lastPriceIndex == 2){
                    // In 超一 mode the chosen price is shifted one priceStep: up when chaoYiFlag is
                    // true, down otherwise. Types 3 and 4 give an empty string here.
                    if (chaoYiFlag){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        }
                        if (chaoYiMode){
                            //加价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice.isEmpty() == true) {
                            strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        }
                        if (chaoYiMode){
                            //减价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 1){
                    //最新价
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    if ( strPrice.isEmpty() == true) {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    if (chaoYiFlag){
                        if (chaoYiMode){
                            //加价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }else{
                        if (chaoYiMode){
                            //减价
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }
                    }
                }
            }else {
                //不是超一  取输入框内的价格
                String priceInputGet = priceEdit.getText().toString();
               strPrice = priceInputGet;
            }
        }
        return strPrice;
    }

    /**
     * 获取价格
     *
     * @return
     */
    private String getDefaultPriceText(char nBsFlag) {
        String strPrice = "";
        if (stockRecord == null) {
            return strPrice;
        }
        // Unlike getPriceTextWithFlag, this version uses nBsFlag to choose the side, and an
        // unknown type gives the market-order label text.
        if (lastPriceIndex != -1 && chaoYiMode == false) {
            switch (lastPriceIndex) {
                case 0:
                    String priceInputGet = priceEdit.getText().toString();

                    if (nBsFlag == '1') {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    break;
                //最新价
                case 1:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                    break;
                case 3:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 70);

                    break;
                case 4:
                    strPrice = PbViewTools.getStringByFieldID(stockRecord, 71);
                    break;
                case 2:
                    if (nBsFlag == '1') {
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }
                    break;

                default:
                    strPrice  = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
            }

        }else {
            if (chaoYiMode == true){
                if (lastPriceIndex == 0){
                    // Direction '1' moves one step down and other directions one step up, the
                    // reverse of types 0 and 2 in getPriceTextWithFlag.
                    if (nBsFlag == '1'){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        // An empty, null or "----" quote becomes "0" and is not stepped, so "0" is
                        // the no-quote result.
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 1){
                    //最新价
                    if (nBsFlag == '1'){
                        // Latest price is stepped for both directions; only the step direction
                        // depends on nBsFlag.
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 5);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }else if (lastPriceIndex == 2){
                    if (nBsFlag == '1'){
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 73);
                        if (strPrice == null ||strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, decimalDigits);
                        }

                    }else{
                        strPrice = PbViewTools.getStringByFieldID(stockRecord, 72);
                        if (strPrice == null || strPrice.isEmpty() == true||strPrice.equalsIgnoreCase("----")) {
                            strPrice = "0";
                        }else {
                            strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, decimalDigits);
                        }
                    }
                }
            }else {
                //不是超一  取输入框内的价格
                String priceInputGet = priceEdit.getText().toString();
                strPrice = priceInputGet;
            }
        }
        return strPrice;
    }
    private void loadPriceStep()
    {
        // The reset comes first so a missing record, missing trade data or no matching entry all
        // leave the default step.
        priceStep = 0.0001F;
        if (stockRecord == null)
        {
            return;
        }
        String marketStock = stockRecord.ContractID;
        String marketCodeHQ = stockRecord.MarketID;

        // The trade market name must match as well as the contract code, since one code can appear
        // under more than one market.
        String marketName = PbTradeData.GetTradeMarketFromHQMarket(marketCodeHQ, stockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(tradeData == null){
            return;
        }
        // Assumes the step list always has a "data" entry; the result is cast to JSONArray with no
        // type check.
        JSONArray array = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        if(array != null) {
            for (int i = 0, length = array.size(); i < length; i++) {
                JSONObject json = (JSONObject) array.get(i);
                String market = json.b("54");
                String code = json.b("63");
                StringBuffer szContract = new StringBuffer();
                // Each entry's trade market and code are mapped to the quote contract form before
                // comparing, so the match ignores case.
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, szContract, null);
                if (szContract.toString().equalsIgnoreCase(marketStock)) {
                    if (market.equalsIgnoreCase(marketName)) {

                        json.b("280");
                        String strDWBZBFB = json.b("245");
                        // The raw value sets priceStep; the trimmed form is only for display, e.g.
                        // "0.0100" shows as "0.01".
                        priceStep = (float) PbSTD.StringToValue(strDWBZBFB);
                        strDWBZBFB = PbSTD.subZeroAndDot(strDWBZBFB);
                        bidPriceTextView.setText(strDWBZBFB);
                        askPriceTextView.setText(strDWBZBFB);
                        // The first matching entry wins.
                        break;
                    }
                }
            }
        }
    }
}
