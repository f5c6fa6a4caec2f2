package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private PbQqSJPopWindow popPriceType;

    private TextView bidPriceTextView;

    private TextView askPriceTextView;

    private EditText amountEdit;

    private static final String chaoYiMarker = "超一";

    private PbQQCodePriceKeyBoard codePriceKeyBoard;

    private boolean isVisibleFlag = true;

    private PbStockDigitKeyBoard digitKeyBoard;

    private PbStockZMKeyBoard zmKeyBoard;

    /** 当前期权的代码信息 **/
    private PbCodeInfo codeInfo = null;

    /** 当前期权的实时行情信息 **/
    private PbStockRecord stockRecord = null;

    /** 最小价格变动 **/
    private float priceStep = 0.0001f;

    /** 价格位数 **/
    private int decimalDigits = 4;

    private int currentIndex = -1;

    private Timer timeoutTimer = null;

    /** 委托买卖类别 **/
    private char firstSeparatorChar;

    /** 开平标志 **/
    private char kpbzFlag;

    /** 委托价格 **/
    private String orderPrice;

    private int accountType;

    private int accountIndex;

    /** 行情数据连接器 **/
    private PbModuleObject hqModule;

    /** 交易数据连接器 **/
    private PbModuleObject moduleTrade;

    /** 数据请求session **/
    private int requestIds[];

    /** 分时图数据 **/
    private ArrayList<PbTrendRecord> trendRecords;

    /** 分笔数据 **/
    private ArrayList<PbDealRecord> dealRecords;

    /** 成交流水 **/
    private ArrayList<PbCJListData> cjListData;

    LinearLayout orderLayout;

    /** 上次选择的期权 **/
    private PbCodeInfo lastOption;

    private PbQhCCView holdView;

    private PbQhMxView detailView;

    private PbTrendLineView trendLineView;

    ArrayList<PbStockSearchDataItem> searchItems;

    // 界面布局
    ViewFlipper viewFlipper;

    private PbAlertDialog alertDialog;

    private Dialog loadingDialog;

    private ImageView clearButton;

    public ArrayList<Integer> mWTRequestCodeArray;

    /**
     * 拆单委托
     *
     * @param data {@link PbTradeLocalRecord} 组装委托对象
     */
    private void requestSplitWT(PbTradeLocalRecord data) {

        int maxCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS", 0);
        int latestCount = PbSTD.StringToInt(data.mWTSL);

        // Splitting runs only when a positive cap is configured and the quantity exceeds it; a cap
        // of 0 (the default) or a quantity at or below the cap sends one order tracked in
        // requestIds[5].
        if (maxCount > 0 && maxCount < latestCount) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            // The list is cleared before a new batch so it holds only the sessions of the orders
            // being split now.
            mWTRequestCodeArray.clear();

            int requestCount = 0;
            // Each pass sends min(remaining, cap), so 25 with a cap of 10 goes out as 10, 10, 5;
            // the last chunk carries the remainder and is never zero.
            while (latestCount > 0) {
                if (latestCount > maxCount) {
                    requestCount = maxCount;
                } else {
                    requestCount = latestCount;
                }
                latestCount = latestCount - requestCount;
                String countStr = PbSTD.IntToString(requestCount);

                int requestSession = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, data.mMarketCode,
                        data.mStockCode, data.mMMLB, data.mKPBZ, countStr,
                        data.mWTPrice, data.mGDZH, data.mXWH, data.mBDFlag, data.mSJType);

                mWTRequestCodeArray.add(requestSession);

                try {
                    // Blocks the calling thread between chunks for the trade data's
                    // wtIntervalTime; when called on the UI thread the screen freezes for chunks
                    // times the interval.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // The progress dialog is shown once, after every chunk has been sent.
            showProgress();

        } else {
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, data.mMarketCode,
                    data.mStockCode, data.mMMLB, data.mKPBZ, data.mWTSL,
                    data.mWTPrice, data.mGDZH, data.mXWH, data.mBDFlag, data.mSJType);
            showProgress();
        }
    }

    private void submitOrderFromInput() {

        // Without a current quote the market, account and trade code cannot be derived, so nothing
        // is sent.
        if (stockRecord == null) {
            return;
        }

        String mMarketCode;
        String mStockGDZH;
        String mStockXWH;
        String mStockCode;

        // 证券市场代码
        mMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);

        // 股东账号
        {
            mStockGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(mMarketCode);
        }
        // 席位号
        {
            mStockXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mMarketCode);
        }

        // 交易证券代码
        mStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID,
                stockRecord.ExchContractID, stockRecord.MarketID);

        int maxCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS", 0);
        // An empty or non-numeric quantity field becomes latestCount; the single-order branch then
        // sends the raw text from the field, not the parsed number.
        int latestCount = PbSTD.StringToInt(amountEdit.getText().toString());

        // Same splitting rule as requestSplitWT, but built from the current quote and the
        // on-screen side, open/close flag and price.
        if (maxCount > 0 && maxCount < latestCount) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();

            int requestCount = 0;
            while (latestCount > 0) {
                if (latestCount > maxCount) {
                    requestCount = maxCount;
                } else {
                    requestCount = latestCount;
                }
                latestCount = latestCount - requestCount;
                String countStr = PbSTD.IntToString(requestCount);

                int requestSession = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex,
                        mMarketCode, mStockCode, firstSeparatorChar,
                        kpbzFlag, countStr, orderPrice,
                        mStockGDZH, mStockXWH, 0, getPriceFlag());
                mWTRequestCodeArray.add(requestSession);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            showProgress();

        } else {
            requestIds[5] = PbJYDataManager.getInstance().Request_WT(-1, accountType, accountIndex, mMarketCode,
                    mStockCode, firstSeparatorChar, kpbzFlag,
                    amountEdit.getText().toString(), orderPrice, mStockGDZH,
                    mStockXWH, 0, getPriceFlag());
            showProgress();
        }
    }

    public void requestWTCD(PbTradeLocalRecord record, String wtbh) {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array != null) {
            PbLog.d("WTCD", "drwt" + array.size());
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                String tempWTBH = object.getAsString("65");
                // The stock code is written onto the record for every row scanned, so when no row
                // matches it holds the last row's code.
                record.mStockCode = object.getAsString("63");
                // The seat number is looked up with the market code held on the record before
                // field "54" overwrites it.
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
                // Every draft (DRWT) row whose id field "65" matches is checked; the first one
                // whose status in "156" allows cancelling is cancelled and the scan stops.
                if (tempWTBH.equalsIgnoreCase(wtbh)) {
                    if (PbDataTools.isCDStatusEnabled(object.getAsString("156"))) {
                        record.mWTBH = object.getAsString("65");
                        record.mWTSHJ = object.getAsString("160");
                        record.mGDZH = record.mGDZH;
                        record.mMarketCode = object.getAsString("54");
                        record.mXWH = xwh;
                        record.mXDXW = object.getAsString("162");
                        record.mWTZT = object.getAsString("156");
                        record.mWTZTMC = object.getAsString("157");
                        record.mBiaodiCode = object.getAsString("121");
                        record.mBiaodiMC = object.getAsString("122");
                        record.mWTPrice = object.getAsString("129");
                        record.mWTSL = object.getAsString("130");
                        String field44 = object.getAsString("44");
                        PbLog.d("WTCD", record.mWTBH);
                        requestIds[12] = PbJYDataManager.getInstance()
                                .Request_WTCD(-1, accountType, accountIndex, record.mWTBH, record.mWTSHJ, record.mGDZH,
                                        record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, field44);
                        return;
                    }
                    // A matching order whose status does not allow cancelling is skipped, and the
                    // search goes on for another row with the same id.
                    PbLog.d("WTCD", "drwtcontinuetempWTBH");
                }
            }
        }
    }

    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountType, accountIndex);
    }

    public void requestHoldStock(String marketCode, String stockCode) {
        // The market and stock arguments are not used; holdings are requested for the whole
        // account.
        requestIds[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountType, accountIndex, null, null);
    }

    private void requestTrend() {
        JSONObject object = new JSONObject();
        object.put("4", 0);
        object.put("5", 0);
        object.put("6", 0);
        object.put("7", 0);
        String param = object.toJSONString();
        if (hqModule.mModuleObj != null && stockRecord != null) {
            requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(accountType, accountIndex,
                    stockRecord.MarketID, stockRecord.ContractID, param);
        }
    }

    public void requestKMSL(String buyPrice, String sellPrice, PbStockRecord record, char priceFlag) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            if (!currentTradeData.mTradeLoginFlag) {
                return;
            }
            if (record == null) {
                return;
            }
            String market = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
            String gdzh = currentTradeData.GetGDZHFromMarket(market);
            String xwh = currentTradeData.GetXWHFromMarket(market);
            String code = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetTradeCodeFromHQCode(record.ContractID, record.ExchContractID, record.MarketID);
            // A buy quantity is queried only for a real price ("0" and the "----" placeholder are
            // skipped), unless priceFlag is '1', which queries regardless of price.
            if (!buyPrice.equalsIgnoreCase("0") && !buyPrice.equalsIgnoreCase("----") || priceFlag == '1') {
                requestIds[6] = PbJYDataManager.getInstance().Request_KMSL(-1, accountType, accountIndex, market, code,
                        '0', '0', buyPrice, gdzh, xwh, 0, priceFlag);
            }
            // Same rule for the sell side; its session goes into requestIds[8].
            if (!sellPrice.equalsIgnoreCase("0") && !sellPrice.equalsIgnoreCase("----") || priceFlag == '1') {
                requestIds[8] = PbJYDataManager.getInstance().Request_KMSL(-1, accountType, accountIndex, market, code,
                        '1', '0', sellPrice, gdzh, xwh, 0, priceFlag);
            }
        }
    }

    public void requestDRWT() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountType, accountIndex);
    }

    public void selfUpdate() {
        // The sync request is skipped when no trade module is bound, but the draft order query and
        // progress dialog still run.
        if (moduleTrade != null && moduleTrade.mModuleObj != null) {
            ((PbTradeRequestService) moduleTrade.mModuleObj)
                    .WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        requestDRWT();
        showProgress();
    }

    class OptionTextWatcher implements TextWatcher {

        private EditText editText;

        private TextView nameView;

        private String lastText;

        public OptionTextWatcher(EditText editText, TextView nameView) {
            this.editText = editText;
            this.nameView = nameView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after every edit.
            int cursor = editText.getText().length();
            editText.setSelection(cursor);
            // Runs only when the length changed from a non-empty previous text, so replacing text
            // of equal length does not clear the selection.
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (codeInfo != null && stockRecord != null) {
                    String name = stockRecord.ContractName;
                    // Clears the chosen contract only when the text before the edit was exactly
                    // its name, i.e. the user edited the selected name, not a partial search
                    // string.
                    if (name.equals(lastText)) {
                        // 已选合约名称被修改时清除当前合约
                        lastOption = codeInfo;
                        codeInfo = null;
                        stockRecord = null;
                        PbGlobalData.getInstance().setCurrentOption(codeInfo);
                        clearOptionViews();
                    }
                }
            }
        }
    }

    class TradeTextWatcher implements TextWatcher {

        private EditText editText;

        private TextView nameView;

        public TradeTextWatcher(EditText editText, TextView nameView) {
            this.editText = editText;
            this.nameView = nameView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int cursor = editText.getText().length();
            editText.setSelection(cursor);
        }

    }

    /** 报价方式 **/
    private int lastPriceIndex = -1;

    /** 是否允许超一模式 **/
    private boolean chaoYiMode = false;

    int baseOffset = 25;

    int adjustedOffset = baseOffset - 5;

    private void setOrderMode(int mode) {
        lastPriceIndex = mode;

        // 报价方式为0~2时允许超一，否则不允许
        if (mode > -1 && mode < 3) {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(false);
            }
        }

        // Every mode change switches chaoYi mode off, even where it is allowed.
        chaoYiMode = false;
    }

    public void clearOptionViews() {
        stopKmslTimer();
        resetOptionState();
        updateHoldCountView();

        popPriceType = null;

        // Resets to the defaults used before any contract is chosen: step 0.0001 and 4 decimal
        // places.
        priceStep = 0.0001f;
        decimalDigits = 4;
        bidPriceTextView.setText("0.0001");
        askPriceTextView.setText("0.0001");
        setInitPriceAndVolume();
        currentIndex = -1;
        if (holdView != null) {
            holdView.resetCurrentIndex();
        }
        clearTransactionLists();
        clearTrendRecords();

    }


    private void clearTransactionLists() {
        dealRecords.clear();
        cjListData.clear();
        if (detailView != null) {
            detailView.updateData(cjListData);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        PbCodeInfo resultOption = new PbCodeInfo();
        resultOption.ContractID = item.code;
        resultOption.MarketID = item.market;
        resultOption.GroupOffset = item.groupOffset;
        resultOption.ContractName = item.name;
        currentIndex = -1;
        PbGlobalData.getInstance().setCurrentOption(resultOption);
        // updateOptionData reads the global option set just above, so the order must stay.
        updateOptionData(false);
        //重新初始化一下价格输入框
        lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        // The saved order mode is used directly as an index into sKjbjTypesSH, so a stored value
        // out of that array's range throws.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);
        updateHQView("", false, false);

        // Subscription, tick and trend requests use the contract loaded by updateOptionData, so
        // they come after it.
        subscribeHQ(codeInfo, null);
        requestTick();
        requestTrend();
        dismissKeyBoards();
    }

    private void dismissKeyBoards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    protected void showProgress() {
        // Any dialog still open is closed first, so there is at most one loading dialog.
        dissmissProgress();
        // Cleared here; the timeout only reports a failure while this stays false, so whoever
        // handles the reply must set it to true to avoid a timeout message.
        isVisibleFlag = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);

            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        // Each new request cancels the earlier timer, so only the latest request's timeout fires.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (messageHandler == null) {
                    return;
                }

                // The timer thread cannot touch views, so the work is posted to the handler,
                // adding a further 500 ms.
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // isDestroyed exists only from API 17; on older devices the activity is
                        // not checked before dismissing.
                        if (Build.VERSION.SDK_INT >= 17) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                        }
                        dissmissProgress();
                        if (!isVisibleFlag)
                            messageHandler.dispatchNetMsg(-2000, accountType, accountIndex,
                                    PbJYDataManager.getInstance().getCurrentTradeData().cid);
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dissmissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The dialog is set to null so the next showProgress builds a fresh one.
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private String getErrorMessage(JSONObject response) {
        String errMsg = "委托失败";
        if (response != null) {
            // Field "2" holds the server's message; a missing or empty one falls back to the
            // default text.
            errMsg = response.getAsString("2");
        }

        if (errMsg == null || errMsg.isEmpty()) {
            errMsg = "委托失败";
        }

        return errMsg;
    }

    private void showConfirmDialog(String title, String msg) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        // A dialog already on screen only has its text replaced; otherwise the title is always
        // "委托" and the passed title is ignored.
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(msg);
        } else {
            alertDialog.setTitle("委托").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    private boolean isWarningCode(short errorCode) {
        boolean isWarn = false;
        // These codes are treated as warnings; every other code gives false.
        switch (errorCode) {
            case 2000:
            case 2001:
            case 2090:
            case 21001:
            case 21005:
            case 22001:
                isWarn = true;
                break;
        }
        return isWarn;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    public void requestDRCJ() {

    }


    private void releaseResources() {

    }
}
