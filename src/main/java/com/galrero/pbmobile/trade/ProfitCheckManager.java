/*
 * Runs checks before an option order goes out, through one shared instance. startPriceCheck stores
 * the trade type and callback and derives two flags from the order and the settings.
 * showProfitAlert may then ask the user to confirm when the out-of-the-money degree or premium
 * rate exceeds the user's limit. After a confirm, or when no alert is shown, checkOptionProfit
 * handles sell orders whose KPBZ is '1': it may send a request and report onProfitChecking. Every
 * other path ends in finishCheck. A map of contracts already alerted lets the alert appear only on
 * a contract's first order.
 */
package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.HashMap;

public class ProfitCheckManager {

    //region fields

    private static ProfitCheckManager instance;

    /**
     * Carries the order fields the checks need. KPBZ '0' marks an opening order. sjType other than
     * '0' makes prices come from the stock record instead of wtPrice.
     */
    public class PbTradeInfo {
        public String wtVolume;
        public String averagePrice; // 持仓均价
        public String wtPrice;
        public int BDFlag;
        public char KPBZ;
        public char MMLB;
        public char sjType;
    }

    /**
     * 通知调用者处理操作
     */
    public interface AfterCheck {
        /**
         * 检查完成
         */
        void onCheckFinished();

        /**
         * 开始交易
         */
        void onProfitChecking();
    }

    /**
     * Held between startPriceCheck and the end of the check. finishCheck clears it, so
     * onCheckFinished fires at most once per start.
     */
    private AfterCheck callback;

    private int tradeType;
    private boolean priceCheckNeeded; // 是否需要检查溢价率
    private boolean sellCoverCheck; // 是否需要检查卖平
    /**
     * Receives the trade module found by queryModule in the constructor.
     */
    private PbModuleObject moduleObject = new PbModuleObject();

    // 溢价率设置检查
    private final boolean priceOutCheck;
    // 卖开和卖平金额设置
    private final boolean transactionFeeCheck;
    // 卖开和卖平的额值
    private int transactionFee = 20;

    /**
     * 查询交易模块并读取委托检查配置
     */
    private ProfitCheckManager() {
        // 打开交易模块后再取交易配置
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        // These three values are read once, when the single instance is built. Later changes to
        // PbGlobalData are not seen by these checks.
        priceOutCheck = PbGlobalData.getInstance().getWTPriceOutCheck();
        transactionFeeCheck = PbGlobalData.getInstance().getWTTransactionFeeCheck();
        transactionFee = PbGlobalData.getInstance().getWTTransactionFee();
    }

    /**
     * Keys come from buildAlertKey. The map is created lazily in isContractAlerted, and the values
     * are only markers.
     */
    HashMap<String, String> alertedContracts;

    //endregion


    //region public methods

    public PbTradeInfo createTradeInfo() {
        return new PbTradeInfo();
    }

    /**
     * Synchronized lazy singleton. The first call runs the constructor, which queries the trade
     * module.
     */
    public synchronized static ProfitCheckManager getInstance() {
        if (ProfitCheckManager.instance == null) {
            ProfitCheckManager.instance = new ProfitCheckManager();
        }

        return ProfitCheckManager.instance;
    }

    public void startPriceCheck(int tradeType, AfterCheck callback, final PbStockRecord stockRecord, final PbStockRecord parentRecord, final PbTradeInfo overwriteTradeInfo) {
        this.tradeType = tradeType;
        this.callback = callback;
        // The price alert applies only to opening orders, on options that PbViewTools does not
        // class as real-value, when the global switch is on and shouldShowAlert agrees. The sell
        // check needs MMLB '1', KPBZ '1' and both sell-cost switches on.
        this.priceCheckNeeded = isOpenOrder(overwriteTradeInfo) && isNotRealValueOption(stockRecord, parentRecord) && isPriceOutCheckNeeded(stockRecord);
        this.sellCoverCheck = isSellOpen(overwriteTradeInfo) && isSellCoverCostEnabled();

        if (null != overwriteTradeInfo) {
            showProfitAlert(overwriteTradeInfo, stockRecord, parentRecord);
        }
    }

    /**
     * 判断是否开仓
     *
     * @param wtInfo 验证条件
     */
    private boolean isOpenOrder(PbTradeInfo wtInfo) {
        return wtInfo.KPBZ == '0';
    }

    private boolean isNotRealValueOption(PbStockRecord dataRecord, PbStockRecord tradeRecord) {
        return !PbViewTools.isRealValueOPtion(dataRecord, tradeRecord);
    }

    /**
     * 判断是否需要检查卖平
     */
    private boolean isSellOpen(PbTradeInfo wtInfo) {
        return wtInfo.MMLB == '1' && wtInfo.KPBZ == '1';
    }

    /**
     * 下单时检查溢价率或虚值度，超出设置时弹框确认
     */
    private void showProfitAlert(PbTradeInfo wtInfo, final PbStockRecord dataRecord, final PbStockRecord tradeRecord) {
        if (priceCheckNeeded) {
            // A setting of 2 (the default) selects out-of-the-money degree. Any other value
            // selects premium rate, which is computed at the price from getCheckPrice.
            int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2);
            final float checkPrice = getCheckPrice(wtInfo, dataRecord);
            boolean virtualOrProfit = (type == 2);
            // The absolute value is rounded to two decimals. For example, a degree of -12.345
            // becomes 12.35, and 12.35 > 10 (the default limit) triggers the dialog.
            final float profitRate = Math.round(Math.abs(virtualOrProfit ? PbViewTools.getXZD(dataRecord, tradeRecord) : PbViewTools.getYJL(checkPrice, dataRecord, tradeRecord)) * 100f) / 100f;
            final int outOfRate = virtualOrProfit ?
                    PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_virtual", 10) :
                    PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 10);
            if (profitRate > outOfRate) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setMsg(
                                String.format("%s合约", dataRecord.ContractName) +
                                        String.format("%s(%s%%), 大于%s%%, \n确定下单吗?", virtualOrProfit ? "虚值度" : "溢价率", profitRate, outOfRate)
                        )
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With NoticeAtFirstOrder at 0, a confirmed contract is
                                        // recorded, so later orders on it skip the alert until the
                                        // display mode changes or clearContractMap runs.
                                        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0) == 0) {
                                            setAlertMap(dataRecord.MarketCode, dataRecord.ContractID);
                                        }
                                        if (sellCoverCheck) {
                                            checkOptionProfit(wtInfo, dataRecord, tradeRecord);
                                        } else {
                                            finishCheck();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton("取消", new View.OnClickListener() {
                            // Cancel calls neither callback method and leaves callback set. The
                            // check stops here and no order is sent by this class.
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                // Returns so that the sell check or finishCheck waits for the user's confirmation
                // instead of running now.
                return;
            }
        }
        if (sellCoverCheck) {
            checkOptionProfit(wtInfo, dataRecord, tradeRecord);
        } else {
            finishCheck();
        }
    }

    /**
     * Clearing the callback after calling it keeps a second path from reporting the same check
     * twice.
     */
    private void finishCheck() {
        if (this.callback != null) {
            this.callback.onCheckFinished();
            this.callback = null;
        }
    }

    //endregion

    //region 获取配置信息

    /**
     * 检查最大权利金限制
     */
    private void checkOptionProfit(PbTradeInfo wtInfo, final PbStockRecord dataRecord, final PbStockRecord tradeRecord) {
        if (dataRecord != null && dataRecord.OptionRecord != null) {
            // entrustPrice is never used.
            int entrustPrice = 1;
            if (!(PbSTD.StringToValue(wtInfo.averagePrice) > 0)) {
                entrustPrice = 0;
            }

            float checkPrice = getCheckPrice(wtInfo, dataRecord);
            // Compares price times contract unit with the fee limit. For example, 0.0015 × 10000 =
            // 15, which is below the default 20, so a position request is sent.
            float result = checkPrice * dataRecord.OptionRecord.StrikeUnit;

            // 本地可设置的权力金
            if (result < getTransactionFee()) {
                // Only a positive return from the request, with a callback still set, gives
                // onProfitChecking; the callback is then kept. Anything else finishes the check.
                if (requestTrade(wtInfo, dataRecord) > 0 && this.callback != null) {
                    this.callback.onProfitChecking();
                } else {
                    finishCheck();
                }
            } else {
                finishCheck();
            }
        } else {
            finishCheck();
        }
    }

    private float getCheckPrice(PbTradeInfo wtInfo, final PbStockRecord dataRecord) {
        String tradePriceString = wtInfo.wtPrice;
        // Field 5 of the record is used when sjType is not '0'. A blank or non-positive result
        // falls back to the last base price, converted with the record's decimals and rate.
        float tradePrice = PbSTD.StringToValue(wtInfo.sjType != '0' ? PbViewTools.getStringByFieldID(dataRecord, 5) : tradePriceString);//大于0 委托或最新
        if (tradePrice <= 0 && dataRecord != null && dataRecord.HQRecord != null) {
            tradePrice = PbViewTools.getFloatPriceByInt(PbDataTools.getLastBasePrice(dataRecord), dataRecord.PriceDecimal, dataRecord.PriceRate);
        }
        return tradePrice;
    }

    private float getTransactionFee() {
        return this.transactionFee;
    }

    private boolean isPriceOutCheckNeeded(final PbStockRecord dataRecord) {
        return priceOutCheck && shouldShowAlert(dataRecord);
    }

    private boolean isSellCoverCostEnabled() {
        boolean switchOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "SellCoverCost", true);
        return transactionFeeCheck && switchOn;
    }

    private boolean shouldShowAlert(final PbStockRecord dataRecord) {
        // A non-zero NoticeAtFirstOrder means alert on every order. Zero means alert only for
        // contracts not yet in the map.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0) != 0
                ||
                !isContractAlerted(dataRecord.MarketCode, dataRecord.ContractID);
    }

    //endregion

    //region 合约买提示

    public boolean isContractAlerted(String market, String contractID) {
        // A null market or contract ID counts as not alerted and leaves the map untouched.
        if (market != null && contractID != null) {
            if (alertedContracts == null) {
                alertedContracts = new HashMap<>();
            }
            String key = buildAlertKey(market, contractID);

            if (alertedContracts.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    public void setAlertMap(String market, String contractID) {
        // Relies on the map already having been created by isContractAlerted.
        String key = buildAlertKey(market, contractID);
        alertedContracts.put(key, "alerted");
    }

    private String buildAlertKey(String market, String contractID) {
        // The current display mode is part of the key, so switching between degree and premium
        // rate alerts each contract again. For example, mode 2, market SH and contract 1000 give
        // "2%SH%1000".
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2) + "%" + market
                + "%" + contractID;
    }

    /**
     * After clearing, every contract gets its first-order alert again.
     */
    public void clearContractMap() {
        if (null != alertedContracts) {
            alertedContracts.clear();
        }
    }

    //endregion

    private int requestTrade(final PbTradeInfo wtInfo, final PbStockRecord stockRecord) {
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupFlag);
        String contract = stockRecord.ContractID;
        String zhID = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        int wtBDFlag = wtInfo.BDFlag;
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

        // Stays empty for sjType '0'. Otherwise it carries the field-5 price from the record, and
        // wtPrice is sent as well.
        String priceTemp = "";
        if (wtInfo.sjType != '0') {
            priceTemp = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
        }

        // tradeType fills both of the first two arguments. The account and seat numbers come from
        // the current trade data for the mapped trade market.
        return PbJYDataManager.getInstance().Request_JYCC(tradeType, tradeType, zhID, xwh, tradeMarket,
                contract, wtInfo.MMLB, wtInfo.KPBZ, wtInfo.wtVolume,
                wtInfo.wtPrice, wtBDFlag, wtInfo.sjType, priceTemp);
    }
}
