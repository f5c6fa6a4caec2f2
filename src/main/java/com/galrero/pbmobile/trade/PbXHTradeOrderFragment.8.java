package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {


    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> stockSearchHistory;
    int dealFilterThreshold;
    ViewFlipper viewFlipper;

    public ArrayList<Integer> mWTRequestCodeArray;

    private int accountId;
    private int kjfsSubCode;
    private PbAutoCompleteTextView codeInput;

    private View panelSecond;
    private View buyButton;

    private RadioGroup radioGroupMode;
    private RadioGroup futuresModeRadioGroup;
    private int checkCodeCurrent = 204;

    private PbAutoScaleTextView autoTextPriceFirst;
    private PbAutoScaleTextView autoTextThird;
    private TextView changeView;
    private PbAutoScaleTextView buyPriceView;
    private PbAutoScaleTextView sellPriceView;
    private PbAutoScaleTextView askVolumeView;
    private TextView dealedPriceTop, dealedPriceBottom;
    private PbStockRecord currentStockRecord;
    private float priceStep;          //档间价
    private int orderMode;
    private boolean chaoyiOrderMode;

    private PbXhCCView ccView;
    private EditText amountEdit;
    private EditText priceEdit;
    private char buySellFlag;
    private char openCloseFlag;

    private RadioGroup orderTypeGroup;

    private PbGoldMxView goldMxView;
    private PbTrendLineView trendLineView;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;

    private int requestCodes[];

    private String orderPrice;

    /**
     * Sends a buy or sell order for the current quote. The market code, account, seat and trade
     * code are all derived from the current stock record, and the quantity comes from the amount
     * field. Nothing is sent when no record is loaded.
     */
    private void submitOrder() {
        if (currentStockRecord == null) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(amountEdit.getText().toString());

        // split the order into chunks of at most chaidan lots
        if (chaidan > 0 && chaidan < total) {
            // Created lazily, then cleared, so it holds only the request codes of this split and
            // callers can match replies to the pieces just sent.
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            while (total > 0) {
                // The last chunk takes whatever is left, so the chunks always add up to the
                // original quantity.
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;

                String amountStr = PbSTD.IntToString(amount);
                int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, tradeCode, buySellFlag, openCloseFlag, amountStr, orderPrice, gdzh, xwh,0,getPriceFlag());
                mWTRequestCodeArray.add(code);
                try {
                    // The pause between pieces uses the interval from the current trade data; it
                    // blocks the calling thread for every chunk, so a large split holds that
                    // thread for roughly chunks times the interval.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Progress is shown once after every piece has been sent, not once per piece.
            showProgress();
        } else {
            // An unsplit order stores its request code in slot 5, separate from the list used for
            // split orders.
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, tradeCode, buySellFlag, openCloseFlag, amountEdit.getText().toString(), orderPrice, gdzh, xwh,0,getPriceFlag());
            showProgress();
        }
    }

    /**
     * Sends an order again from a saved local record, using the record's market, code, side,
     * open/close flag, price and flags instead of the on-screen fields. The same chunking rule as
     * submitOrder applies.
     */
    private void resubmitLocalOrder(PbTradeLocalRecord localRecord) {
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(localRecord.mWTSL);

        if (chaidan > 0 && chaidan < total) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            while (total > 0) {
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;

                String amountStr = PbSTD.IntToString(amount);
                int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, localRecord.mMarketCode, localRecord.mStockCode, localRecord.mMMLB, localRecord.mKPBZ, amountStr, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH,localRecord.mBDFlag,localRecord.mSJType);
                mWTRequestCodeArray.add(code);
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        } else {
            // The whole quantity is sent as the original string, unchanged from the record.
            requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, localRecord.mMarketCode, localRecord.mStockCode, localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType);
            showProgress();
        }
    }

    /**
     * Looks up today's cancellable orders for the one whose order number matches tempWTBH. If its
     * status allows cancelling, the record is filled from that row and a cancel request is sent.
     * Only the first enabled match is cancelled, and if there is no list, nothing is sent.
     */
    public void requestWTCD(PbTradeLocalRecord localRecord, String tempWTBH) {
        JSONArray localWT = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();

        if (localWT != null) {
            PbLog.d("WTCD", "drwt" + localWT.size());

            String mWTBHTEMP;
            for (int i = 0; i < localWT.size(); i++) {
                JSONObject item = (JSONObject) localWT.get(i);
                mWTBHTEMP = item.getAsString("65");

                // The stock code is overwritten for every row visited, even rows that do not
                // match, so after the loop it holds the last row's code when nothing matched.
                localRecord.mStockCode = item.getAsString("63");

                // The seat is looked up with the record's market code as it was before this row's
                // market is copied in below.
                String mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(localRecord.mMarketCode);
                if (mWTBHTEMP.equalsIgnoreCase(tempWTBH)) {
                    if (PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
                        localRecord.mWTBH = item.getAsString("65");
                        localRecord.mWTSHJ = item.getAsString("160");
                        localRecord.mGDZH = localRecord.mGDZH;
                        localRecord.mMarketCode = item.getAsString("54");
                        localRecord.mXWH = mXWH;
                        localRecord.mXDXW = item.getAsString("162");
                        localRecord.mWTZT = item.getAsString("156");
                        localRecord.mWTZTMC = item.getAsString("157");
                        localRecord.mBiaodiCode = item.getAsString("121");
                        localRecord.mBiaodiMC = item.getAsString("122");
                        localRecord.mWTPrice = item.getAsString("129");
                        localRecord.mWTSL = item.getAsString("130");
                        String mDLZHDM = item.getAsString("44");

                        PbLog.d("WTCD", localRecord.mWTBH);
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountId, kjfsSubCode, localRecord.mWTBH, localRecord.mWTSHJ, localRecord.mGDZH, localRecord.mMarketCode,
                                localRecord.mStockCode, localRecord.mXWH, localRecord.mXDXW, mDLZHDM);
                        // Stop after the first cancel so that a duplicate order number cannot
                        // trigger a second cancel.
                        return;
                    }
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
    }

    /**
     * Resends an order from a local record with good-for-day validity and any-volume terms, plus
     * the fixed extra flags. When recordCodes is false, request codes are neither kept nor
     * cleared, so earlier codes stay untouched.
     */
    public void requestWTWithFlag(PbTradeLocalRecord localRecord, boolean recordCodes) {
        int chaidan = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int total = PbSTD.StringToInt(localRecord.mWTSL);
        String marketCode = localRecord.mMarketCode;
        String stockCode = localRecord.mStockCode;

        if (chaidan > 0 && chaidan < total) {
            // The list is reset only when codes are tracked; otherwise the previous contents are
            // kept.
            if (recordCodes) {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
            }

            while (total > 0) {
                int amount = (total > chaidan) ? chaidan : total;
                total -= amount;
                String amountStr = PbSTD.IntToString(amount);

                char dqbz = PbJYDefine.POBO_TRADE_TC_GFD;
                char dqbzmx = PbJYDefine.POBO_TRADE_VC_AV;

                int code = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, stockCode, localRecord.mMMLB, localRecord.mKPBZ, amountStr, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType,'2',dqbz,dqbzmx,'1',"0");
                if (recordCodes) {
                    mWTRequestCodeArray.add(code);
                }
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        } else {
            char dqbz = PbJYDefine.POBO_TRADE_TC_GFD;
            char dqbzmx = PbJYDefine.POBO_TRADE_VC_AV;

            // With recordCodes false, the unsplit branch sends no order at all but still shows
            // progress.
            if (recordCodes) {
                requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountId, kjfsSubCode, marketCode, stockCode, localRecord.mMMLB, localRecord.mKPBZ, localRecord.mWTSL, localRecord.mWTPrice, localRecord.mGDZH, localRecord.mXWH, localRecord.mBDFlag, localRecord.mSJType,'2',dqbz,dqbzmx,'1',"0");
            }
            showProgress();
        }
    }

    /**
     * Finds the price step for the current contract in the step-option list and shows it.
     * priceStep is reset to 0 first, so any early return, or finding no match, leaves a step of 0.
     */
    private void refreshDealedPrice() {
        priceStep = 0;

        if (currentStockRecord == null) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (tradeData == null) {
            return;
        }

        JSONArray list = (JSONArray) tradeData.GetStepOptionDealedList().get("data");
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                JSONObject item = (JSONObject) list.get(i);
                String mMarketCode = item.getAsString("54");
                String mStockCode = item.getAsString("63");

                StringBuffer contractIDTemp = new StringBuffer();
                // Trade codes are converted to quote codes so they can be compared with the
                // record's ContractID.
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mMarketCode,
                        mStockCode, contractIDTemp, new StringBuffer());

                if (!contractIDTemp.toString().equalsIgnoreCase(currentStockRecord.ContractID)) {
                    continue;
                }

                // Both the contract and the trade market must match, since the same contract code
                // may appear in several markets.
                if (!mMarketCode.equalsIgnoreCase(marketCode)) {
                    continue;
                }

                String priceStepStr = item.getAsString("245");
                // The numeric value is kept for price arithmetic; the trimmed text is only for
                // display.
                priceStep = PbSTD.StringToValue(priceStepStr);
                priceStepStr = PbSTD.subZeroAndDot(priceStepStr);
                dealedPriceTop.setText(priceStepStr);
                dealedPriceBottom.setText(priceStepStr);
                break;
            }
        }
    }

    /**
     * Returns the price text for a quick-price mode index. Index 0 uses field 72 when buying and
     * 73 otherwise, optionally moved by priceStep according to a setting. Index 2 uses the
     * opposite fields. Indexes 1, 3 and 4 read fixed fields. Any other index returns an empty
     * string.
     */
    private String getOrderPriceText(int orderModeIndex, PbStockRecord stockRecord, char buySellFlag, boolean chaoyiOrder) {
        int fieldId;
        switch (orderModeIndex) {
            case 0: {
                String settingKey;
                if (chaoyiOrder) {
                    settingKey = "DefaultQuanPingMode_CHAOYI_XH";
                } else {
                    settingKey = "DefaultKJFSMode_CHAOYI_XH";
                }
                // The setting key depends on chaoyiOrder, but the null check below uses the member
                // record rather than the stockRecord argument.
                boolean useStep = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", settingKey, false);
                if (currentStockRecord == null) {
                    return "";
                }
                String price;
                if (buySellFlag == '1') {
                    price = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (!useStep) {
                        return price;
                    }
                    // The boolean passed to getPriceByStep differs between the two sides: false
                    // for field 72 and true for field 73.
                    return PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (!useStep) {
                        return price;
                    }
                    return PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                }
            }
            case 1:
                fieldId = 5;
                break;
            case 2:
                if (buySellFlag == '1') {
                    return PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                return PbViewTools.getStringByFieldID(stockRecord, 72);
            case 3:
                fieldId = 70;
                break;
            case 4:
                fieldId = 71;
                break;
            default:
                return "";
        }

        return PbViewTools.getStringByFieldID(stockRecord, fieldId);
    }

    /**
     * Works out the order price from orderMode. In plain mode the quote field is used directly. In
     * chaoyi mode the same field is moved by priceStep. With neither mode active, the typed price
     * is used. If field 73 or 72, or field 5, is empty, the other field in the pair is tried.
     */
    private String getPriceFieldText(char buysellflag, Boolean chaoyiOrder) {
        String price = "";
        if (currentStockRecord == null)
            return price;

        // An orderMode of -1 means manual entry; it falls through to the edit-field branch unless
        // chaoyi mode is on.
        if (orderMode != -1 && !chaoyiOrderMode) {
            switch (orderMode) {
                case 0:
                case 2:
                    if (chaoyiOrder) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    break;
                default:
                    price = "";
                    break;
            }
            return price;
        }

        // In chaoyi mode, an orderMode other than 0, 1 or 2 returns an empty string instead of the
        // typed price.
        if (chaoyiOrderMode) {
            if (orderMode == 0 || orderMode == 2) {
                if (chaoyiOrder) {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    }
                    price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                }
            } else if (orderMode == 1) {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                if (price.isEmpty()) {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                }
                if (chaoyiOrder) {
                    price = PbViewTools.getPriceByStep(price, priceStep, true, currentStockRecord.PriceDecimal);
                } else {
                    price = PbViewTools.getPriceByStep(price, priceStep, false, currentStockRecord.PriceDecimal);
                }
            }
            return price;
        }

        price = priceEdit.getText().toString();
        return price;
    }

    /**
     * Clears the tick lists and pushes the empty list to the detail view when that view exists.
     */
    private void clearDealRecords() {
        dealRecords.clear();
        cjListData.clear();

        if (goldMxView != null) {
            goldMxView.updateData(cjListData);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();

        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /**
     * Loads the contract in codeInfo. It prefers cached quote data and otherwise builds a record
     * from the name table. When isSwitch is false, it also reloads order-mode settings, updates
     * the input field, and starts tick, trend and quote requests.
     */
    public void updateDataOfCurrentOption(boolean isSwitch, PbCodeInfo codeInfo) {
        if (!isSwitch) {
            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
            chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);

            // orderMode indexes the type array directly, so the stored setting must lie within
            // that array's range.
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
        }

        if (codeInfo != null) {
            PbStockRecord recordTemp = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_Other().getData(recordTemp,
                    codeInfo.MarketID, codeInfo.ContractID, false)) {
                currentStockRecord = recordTemp;
            } else {
                loadStockRecord(codeInfo);
            }

            if (!isSwitch) {
                if (currentStockRecord != null) {
                    codeInput.setText(currentStockRecord.ContractName, false);
                    requestTick();
                    requestTrend();
                    subscribeQuotes(codeInfo, null);
                }

                // Polling is scheduled even when no record was found.
                handlePollDelay(100);
            }
        }
    }

    /**
     * Resets every quote field to the null placeholder, clears the step, state, counters and
     * charts, then reloads preferences.
     */
    public void resetHQViews() {
        autoTextPriceFirst.setText(getResources().getString(R.string.IDS_QH_NULL));
        autoTextPriceFirst.setTextColor(PbViewTools.getColor(0));
        changeView.setText(getResources().getString(R.string.IDS_QH_NULL));
        changeView.setTextColor(PbViewTools.getColor(0));
        buyPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        autoTextThird.setText(getResources().getString(R.string.IDS_QH_NULL));
        sellPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        askVolumeView.setText(getResources().getString(R.string.IDS_QH_NULL));

        resetState();
        resetCounters();
        refreshMonitorPage();

        priceStep = 0;
        dealedPriceTop.setText("");
        dealedPriceBottom.setText("");

        loadPreferences();

        if (ccView != null) {
            ccView.resetCurrentIndex();
        }

        clearDealRecords();
        clearTrendRecords();
    }

    /**
     * When no record can be resolved, the input and views are cleared. Otherwise the quote fields
     * are refreshed. Panel layout and step are reloaded only when isSwitch is false.
     */
    public void onCurrentOptionChanged(String action, boolean isSwitch, PbCodeInfo codeInfo) {
        updateDataOfCurrentOption(isSwitch, codeInfo);
        updateOrderPriceBtn();

        if (currentStockRecord == null) {
            codeInput.setText("");

            resetHQViews();
            return;
        }

        if (!isSwitch) {
            codeInput.setText(currentStockRecord.ContractName, false);
            refreshDealedPrice();
            loadPreferences();
            refreshMonitorPage();

            // Stock markets show the stock mode group and go to account opening; other markets
            // re-enable ordering and use the futures group.
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                radioGroupMode.setVisibility(View.VISIBLE);
                futuresModeRadioGroup.setVisibility(View.GONE);

                openAccountActivity();
            } else {
                radioGroupMode.setVisibility(View.GONE);
                futuresModeRadioGroup.setVisibility(View.VISIBLE);
                buyButton.setEnabled(true);
                panelSecond.setEnabled(true);
                checkCodeCurrent = 204;

                // For these app builds, the futures group stays in the layout but is hidden.
                if (PbGlobalData.getInstance().isWxbxg() ||
                        PbGlobalData.getInstance().isHxc() ||
                        PbGlobalData.getInstance().isMgl()) {
                    futuresModeRadioGroup.setVisibility(View.INVISIBLE);
                }
            }
        }

        String newPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
        autoTextPriceFirst.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
        autoTextPriceFirst.setText(newPrice);

        String fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 17);
        changeView.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 17));
        changeView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 72);
        buyPriceView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 60);
        autoTextThird.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 73);
        sellPriceView.setText(fieldValue);

        fieldValue = PbViewTools.getStringByFieldID(currentStockRecord, 61);
        askVolumeView.setText(fieldValue);
    }

    /**
     * Fills currentStockRecord from the name table when the quote cache has no data for the
     * contract. It then adds market and group info and stores the record in the cache. An existing
     * currentStockRecord is kept if no table row matches.
     */
    private void loadStockRecord(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }

        PbStockRecord recordTemp = new PbStockRecord();
        // When cached data exists, nothing is done here and currentStockRecord is left unchanged.
        if (PbHQDataManager.getInstance().getHQData_Other().getData(recordTemp,
                codeInfo.MarketID, codeInfo.ContractID, false)) {
        } else {
            PbNameTable tableTemp = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);

            if (tableTemp != null) {
                // Rows from other markets or with other codes are skipped; the contract code is
                // compared without regard to case.
                for (int i = 0; i < tableTemp.getNum(codeInfo.MarketID); i++) {
                    PbNameTableItem tItem = tableTemp.getItemData(i);
                    if (tItem == null) {
                        continue;
                    }
                    if (tItem.MarketID != codeInfo.MarketID) {
                        continue;
                    }
                    if (!codeInfo.ContractID.equalsIgnoreCase(tItem.ContractID)) {
                        continue;
                    }

                    currentStockRecord = recordTemp;
                    currentStockRecord.PriceDecimal = tItem.PriceDecimal;
                    currentStockRecord.PriceRate = tItem.PriceRate;
                    currentStockRecord.VolUnit = tItem.VolUnit;
                    currentStockRecord.ContractName = tItem.ContractName;
                    currentStockRecord.ContractID = tItem.ContractID;
                    currentStockRecord.MarketID = tItem.MarketID;
                    currentStockRecord.GroupCode = tItem.GroupCode;
                    currentStockRecord.GroupOffset = tItem.GroupOffset;
                    currentStockRecord.ExchContractID = tItem.ExchContractID;

                    currentStockRecord.GroupOffset = tItem.GroupOffset;
                    currentStockRecord.GroupFlag = tItem.GroupFlag;
                    break;
                }
            }

            //没找到合约代码
            if (currentStockRecord == null) {
                return;
            }

            //fillWithMarketInfo...
            PbMarketBasicInfo.PbMarketGroupInfo gInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStockRecord.MarketID, null, currentStockRecord.GroupOffset);
            PbMarketBasicInfo mInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStockRecord.MarketID);
            if (mInfo != null) {
                currentStockRecord.MarketCode = mInfo.Code;
            }

            if (gInfo != null) {
                currentStockRecord.TradeFields = gInfo.TradeFields;
                // The start and end trading times are copied as four elements each from the group
                // info.
                PbSTD.memcpy(currentStockRecord.Start, gInfo.Start, 4);
                PbSTD.memcpy(currentStockRecord.End, gInfo.End, 4);
                currentStockRecord.GroupFlag = gInfo.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStockRecord.HQRecord.MarketID + ",code=" + currentStockRecord.HQRecord.ContractID);
            }

            // Caching the record lets the next lookup hit getData instead of scanning the name
            // table again.
            PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStockRecord, false);
        }
    }
}
