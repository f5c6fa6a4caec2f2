package com.galrero.pbmobile.trade;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    ViewFlipper viewFlipper;

    private String marketPrice;//市价
    private RadioGroup futuresChooseRadioGroup;

    private int accountId;
    private int kjfsSubCode;

    private RadioGroup orderTypeGroup;
    private EditText priceEdit;
    private EditText amountEdit;

    //卖出平今
    private static final int SELL_CLOSE_TODAY = 203;
    //卖出平仓
    private static final int SELL_CLOSE_POSITION = 202;
    //卖出开仓
    private static final int SELL_OPEN_POSITION = 201;
    //自动卖出开仓
    private static final int AUTOMATIC_SELL_OPEN_POSITION = 200;
    //自动买入开仓
    private static final int AUTOMATIC_BUY_OPEN_POSITION = 200;
    //买入开仓
    private static final int BUY_OPEN_POSITION = 201;
    //买入平仓
    private static final int BUY_CLOSE_POSITION = 202;
    //买入平今
    private static final int BUY_CLOSE_TODAY = 203;

    private int orderMode;

    public PbTradeLocalRecord mTradeRecordZDWTPJ;//追单委托平今
    public PbTradeLocalRecord mTradeRecordZDWTPC;//追单委托平仓
    public PbTradeLocalRecord mTradeRecordZDWT;//追单委托开仓
    public PbTradeLocalRecord mTradeRecordQBPC;//快捷反手的平仓委托
    public PbTradeLocalRecord mTradeRecordKJFS;//快捷反手的开仓委托

    //当前的委托买卖方向
    private int buyDirectionCode = AUTOMATIC_SELL_OPEN_POSITION;

    private char openCloseFlag;
    private char buySellFlag;

    private String orderPrice;
    private PbAlertDialog alertDialog2;

    int dealRowLimit;

    private PbCodeInfo currentCodeInfo;//当前下单的期权


    boolean autoRefreshFlag;

    private PbStockRecord currentStockRecord;
    ArrayList<PbStockSearchDataItem> stockSearchHistory;
    ArrayList<PbStockSearchDataItem> searchResults;


    /**
     * Builds a quick reversal from the held position at the given row: one order that closes the
     * whole available quantity and one that opens the same quantity again. It either submits both
     * at once or first shows a confirmation dialog with both legs.
     */
    private void submitQuickCloseOrder(int position) {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject stockInfo = getHoldStockItem(position);
        if (stockInfo == null) {
            return;
        }

        String sideH = null;
        String call = stockInfo.b("64");//合约名
        // Falls back to the contract code when the name is missing, so the dialog always has a
        // label.
        if (call == null || call.isEmpty()) {
            call = stockInfo.b("63");
        }
        String code = stockInfo.b("63");//合约代码
        String market = stockInfo.b("54");//市场
        boolean isJC = PbTradeData.isJC(stockInfo.b("742"));//标志是否是静策委托

        boolean isBuy;

        // A value of zero in field "112" marks the position as a buy. This flag only picks which
        // frozen quantity applies, while the order side below reads the first character of the
        // same field.
        float gdzhzzjg = PbSTD.StringToValue(stockInfo.b("112"));
        if (gdzhzzjg == 0) {
            isBuy = true;
        } else {
            isBuy = false;
        }

        String count = stockInfo.b("137");
        // "-99999999" in the count field means no usable available quantity was sent. It is then
        // worked out as held minus frozen, floored at 0. For example, 10 held and 3 frozen gives
        // "7", and 10 held and 12 frozen gives "0".
        if (count.equalsIgnoreCase("-99999999")) {
            // Integer.valueOf throws NumberFormatException if the held-quantity field is empty or
            // not numeric.
            int holdQuantity = Integer.valueOf(stockInfo.b("135"));
            //冻结数量
            int closedQuantity = 0;
            // Static-strategy (JC) positions keep their frozen quantity separately, so each kind
            // must be looked up with its own getter.
            if (!isJC) {
                closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isBuy, 0);
            } else {
                closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, isBuy, 0);
            }
            count = PbSTD.IntToString(holdQuantity - closedQuantity > 0 ? holdQuantity - closedQuantity : 0);
        }

        // Both shared records are cleared first so that no field from an earlier reversal is
        // carried into this one.
        mTradeRecordQBPC.clear();
        mTradeRecordKJFS.clear();

        mTradeRecordKJFS.mMarketCode = market;
        mTradeRecordQBPC.mMarketCode = market;

        mTradeRecordKJFS.mStockCode = code;
        mTradeRecordQBPC.mStockCode = code;

        // A position marked '0' is closed by selling ('1'), any other by buying ('0'). The close
        // side is mirrored onto the reopen leg below, so the reversal opens in the same direction
        // the close trades.
        if (stockInfo.b("112").charAt(0) == '0') {
            sideH = PbWordsMapper.share().ss_cash_trade("卖出平仓");
            mTradeRecordQBPC.mMMLB = '1';
        } else {
            sideH = PbWordsMapper.share().ss_cash_trade("买入平仓");
            mTradeRecordQBPC.mMMLB = '0';
        }

        String sideW = "";
        if (mTradeRecordQBPC.mMMLB == '0') {
            sideW = PbWordsMapper.share().ss_cash_trade("买入开仓");
            mTradeRecordKJFS.mMMLB = '0';
        } else if (mTradeRecordQBPC.mMMLB == '1') {
            sideW = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            mTradeRecordKJFS.mMMLB = '1';
        }

        StringBuffer hqMarket = new StringBuffer();
        StringBuffer hqContrect = new StringBuffer();
        int HQMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqContrect, hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        // Quote data for the contract is loaded into a fresh record. Both leg prices are derived
        // from it by the default quick-reversal price mode.
        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) HQMarketId, hqContrect.toString(), false);

        int defaultKjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        //根据不同的快捷方式，处理委托价格
        String qbpcPrice = getOrderPriceText(defaultKjfsMode, stockRecord, mTradeRecordQBPC.mMMLB, false);
        String kjfsPrice = getOrderPriceText(defaultKjfsMode, stockRecord, mTradeRecordKJFS.mMMLB, false);

        //根据快捷方式也判断价格是否是 0
        if (defaultKjfsMode == 0 || defaultKjfsMode == 2 || defaultKjfsMode == 1) {
            float qbpcPrice1 = PbSTD.StringToValue(qbpcPrice);
            float kjfsPrice1 = PbSTD.StringToValue(kjfsPrice);
            if (qbpcPrice1 == 0 || kjfsPrice1 == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }
        }
        mTradeRecordQBPC.mWTPrice = qbpcPrice;
        mTradeRecordKJFS.mWTPrice = kjfsPrice;

        mTradeRecordQBPC.mWTSL = count;
        mTradeRecordKJFS.mWTSL = count;
        // The close leg carries '2' for static-strategy positions and '1' otherwise. The reopen
        // leg is always '0'.
        if (isJC) {
            mTradeRecordQBPC.mKPBZ = '2';//静策
        } else {
            mTradeRecordQBPC.mKPBZ = '1';//非静策
        }

        mTradeRecordKJFS.mKPBZ = '0';
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);

        mTradeRecordQBPC.mGDZH = gdzh;
        mTradeRecordQBPC.mXWH = xwh;
        // Both legs use the same shareholder account and seat for the market, and price type '0'.
        mTradeRecordQBPC.mSJType = '0';

        mTradeRecordKJFS.mGDZH = gdzh;
        mTradeRecordKJFS.mXWH = xwh;
        mTradeRecordKJFS.mSJType = '0';


        // One dialog instance is reused. Any copy still showing is dismissed, and clear() drops
        // the previous content before the new legs are filled in.
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        } else {
            alertDialog2 = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog2.clear();

        // The account id is read now, so a confirmation made later still submits for the account
        // shown when the dialog was built.
        final int cid = PbJYDataManager.getInstance().getCurrentCid();
        // The setting defaults to true, which means confirm first. When it is false, both legs go
        // straight to the reversal manager without a dialog.
        boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        if (!isCan) {
            PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
            PbXhKJFSManager.getInstance().processKJFS(accountId, kjfsSubCode, cid);
            return;
        }

        alertDialog2.setTitle("委托确认")
                .setOptionInfo(
                        call, mTradeRecordQBPC.mStockCode,
                        mTradeRecordQBPC.mWTPrice,
                        mTradeRecordQBPC.mWTSL, null)
                .setOptionJYLX(sideH)
                .setKJFS()
                .setOptionInfo_fs(call,
                        mTradeRecordKJFS.mStockCode,
                        mTradeRecordKJFS.mWTPrice,
                        mTradeRecordKJFS.mWTSL)
                .setOptionJYLX_fs(sideW)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认后执行快捷反手
                        PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                        PbXhKJFSManager.getInstance().processKJFS(accountId, kjfsSubCode, cid);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                })
                .show();
    }

    /**
     * Switches the order screen to the tapped contract. Deal and trend lists are cleared first so
     * that no rows from the previous contract remain.
     */
    private void selectOption(PbNameTableItem currentOption) {

        clearDealRecords();

        clearTrendRecords();

        //监听点击的期权更改
        PbCodeInfo pbCodeInfo = new PbCodeInfo();
        pbCodeInfo.MarketID = currentOption.MarketID;
        pbCodeInfo.ContractID = currentOption.ContractID;
        pbCodeInfo.GroupFlag = currentOption.GroupFlag;
        pbCodeInfo.ContractName = currentOption.ContractName;
        pbCodeInfo.GroupFlag = currentOption.GroupFlag;
        this.currentCodeInfo = pbCodeInfo;
        // The selection is published globally before the holdings are read and the contract change
        // is applied.
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);

        //获取持仓
        JSONObject positionData = getHoldStockData();
        JSONArray positions = null;
        if (positionData != null) {
            positions = (JSONArray) positionData.get("data");
        }
        //更新合约
        onCurrentOptionChanged("", false, currentCodeInfo);
    }

    /**
     * Returns null when there are no positions or no contract. Otherwise it returns the available
     * quantity of the matching position, or "" when that quantity is 0. If several positions
     * match, the last one wins.
     */
    @Nullable
    @Deprecated
    private String getAvailableQuantity(PbCodeInfo currentOptionInfo, JSONArray positions) {
        if (positions == null) {
            return null;
        }
        if (currentOptionInfo == null) return null;

        String count = "0";
        for (int i = 0; i < positions.size(); i++) {
            JSONObject stockInfo = (JSONObject) positions.get(i);
            String code = stockInfo.b("63");//合约代码
            String market = stockInfo.b("54");//市场
            // Both code and market must match, case-insensitively. The market is compared as the
            // decimal text of MarketID.
            if (code.equalsIgnoreCase(currentOptionInfo.ContractID) && market.equalsIgnoreCase(String.valueOf(currentOptionInfo.MarketID))) {
                count = stockInfo.b("137");

                float gdzhzzjg = PbSTD.StringToValue(stockInfo.b("112"));
                boolean isBuy;
                if (gdzhzzjg == 0) {
                    isBuy = true;
                } else {
                    isBuy = false;
                }
                boolean isJC = PbTradeData.isJC(stockInfo.b("742"));//标志是否是静策委托

                // Same derivation as for quick reversal: held minus frozen, floored at 0.
                if (count.equalsIgnoreCase("-99999999")) {
                    int holdQuantity = Integer.valueOf(stockInfo.b("135"));
                    //冻结数量
                    int closedQuantity = 0;
                    if (!isJC) {
                        closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isBuy, 0);
                    } else {
                        closedQuantity = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, isBuy, 0);
                    }
                    count = PbSTD.IntToString(holdQuantity - closedQuantity > 0 ? holdQuantity - closedQuantity : 0);
                }
            }
        }

        if (count.equalsIgnoreCase("0")) {
            count = "";
        }

        return count;
    }

    /**
     * Places an order from the price and amount fields. Position 100 means buy and 101 means sell.
     * An empty price or amount stops with a prompt, and nothing happens if no quote record is
     * selected.
     */
    private void submitOrder(int position) {
        if (currentStockRecord == null) {
            return;
        }
        PbJYDataManager.getInstance().resetOnlineTime();
        String priceStr = priceEdit.getText().toString();
        if (priceStr.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    return;
                }
            }).show();
            return;
        }

        String amountStr = amountEdit.getText().toString();
        if (amountStr.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    return;
                }
            }).show();
            return;
        }

        String alertTitle = "";
        String alertDialogTitle = "";
        //自动开仓时先拆分成追单委托
        boolean isAuto = false;
        switch (position) {
            case 100://买入
                // Stock markets ignore the open/close direction and always send open flag '0'.
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    //买入
                    alertTitle = "确认买入";
                    alertDialogTitle = "买入";
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else {
                    // Both automatic codes equal 200, so the automatic branch is tested before the
                    // explicit ones. If the direction code matches no branch, the side flags keep
                    // their previous values and the titles stay empty.
                    if (buyDirectionCode == AUTOMATIC_BUY_OPEN_POSITION) {
                        //自动买入开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入开仓");
                        buySellFlag = '0';
                        openCloseFlag = '0';

                        // Automatic opens are split into chase orders below instead of being sent
                        // directly.
                        isAuto = true;
                    } else if (buyDirectionCode == BUY_OPEN_POSITION) {
                        //买入开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入开仓");
                        buySellFlag = '0';
                        openCloseFlag = '0';
                    } else if (buyDirectionCode == BUY_CLOSE_POSITION) {
                        //买入平仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入平仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入平仓");
                        buySellFlag = '0';
                        openCloseFlag = '1';
                    } else if (buyDirectionCode == BUY_CLOSE_TODAY) {
                        //买入平今
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("买入平今");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("买入平今");
                        buySellFlag = '0';
                        // Open/close flag: '0' opens, '1' closes, and '2' closes today's position.
                        openCloseFlag = '2';
                    }
                }
                break;
            case 101://卖出
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    //卖出
                    alertTitle = "确认卖出";
                    alertDialogTitle = "卖出";
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else {
                    if (buyDirectionCode == AUTOMATIC_SELL_OPEN_POSITION) {
                        //自动卖出开仓
                        alertTitle = "确认自动" + PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        buySellFlag = '1';
                        openCloseFlag = '0';
                        isAuto = true;
                    } else if (buyDirectionCode == SELL_OPEN_POSITION) {
                        //卖出开仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                        buySellFlag = '1';
                        openCloseFlag = '0';
                    } else if (buyDirectionCode == SELL_CLOSE_POSITION) {
                        //卖出平仓
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出平仓");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                        buySellFlag = '1';
                        openCloseFlag = '1';
                    } else if (buyDirectionCode == SELL_CLOSE_TODAY) {
                        //卖出平今
                        alertTitle = "确认" + PbWordsMapper.share().ss_cash_trade("卖出平今");
                        alertDialogTitle = PbWordsMapper.share().ss_cash_trade("卖出平今");
                        buySellFlag = '1';
                        openCloseFlag = '2';
                    }
                }
                break;
        }

        if (!isAuto) {
            //直接委托
            String finalPrice = getOrderPrice(buySellFlag);
            // In order modes 0, 1 and 2 a price that parses to 0 is rejected. Other modes may
            // carry non-numeric price text.
            boolean priceError = (orderMode == 0 || orderMode == 2 || orderMode == 1) && (PbSTD.StringToValue(finalPrice) == 0);

            if (priceError) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }

            orderPrice = finalPrice;
            // The "市价" label is replaced by the stored market price when one is available.
            // Otherwise the label itself is sent as the price.
            if (marketPrice != null && !marketPrice.isEmpty() && orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPrice;
            }
            // Same setting as for reversal: when it is false, the order is placed without
            // confirmation.
            boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
            if (!isCan) {
                placeOrder();
                return;
            }

            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            alertDialog2.clear();

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName, currentStockRecord.ExchContractID, orderPrice, amountStr, null)
                    .setOptionJYLX(alertDialogTitle)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(alertTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            placeOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    })
                    .show();
        } else {
            //自动开仓委托
            //根据委托、平仓的顺序，设置下单结构体
            String finalPrice = getOrderPrice(buySellFlag);
            boolean priceError = (orderMode == 0 || orderMode == 2 || orderMode == 1) && (PbSTD.StringToValue(finalPrice) == 0);

            if (priceError) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                }).show();
                return;
            }

            orderPrice = finalPrice;
            if (marketPrice != null && !marketPrice.isEmpty() && orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPrice;
            }

            PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();

            // The trade market and contract code are mapped from the quote record, because quote
            // and trade identifiers can differ.
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);

            String contractId = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);

            tradeRecord.mMarketCode = tradeMarket;
            tradeRecord.mStockCode = contractId;
            tradeRecord.mMMLB = buySellFlag;
            tradeRecord.mKPBZ = openCloseFlag;
            // The amount is read again from the field rather than reusing amountStr, and no
            // numeric check is applied.
            tradeRecord.mWTSL = amountEdit.getText().toString();
            tradeRecord.mWTPrice = orderPrice;
            tradeRecord.mGDZH = gdzh;
            tradeRecord.mXWH = xwh;

            //拆分订单
            splitOrderRecords(tradeRecord);

            boolean isCan = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
            if (!isCan) {
                //追单平今
                if (Integer.valueOf(this.mTradeRecordZDWTPJ.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWTPJ);
                }

                //追单平仓
                if (Integer.valueOf(this.mTradeRecordZDWTPC.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWTPC);
                }

                //追单开仓
                if (Integer.valueOf(this.mTradeRecordZDWT.mWTSL) > 0) {
                    resubmitLocalOrder(this.mTradeRecordZDWT);
                }

                //假如平今平仓都没有追单的话，那直接下一单
                if (!(Integer.valueOf(this.mTradeRecordZDWTPJ.mWTSL) > 0 || Integer.valueOf(this.mTradeRecordZDWTPC.mWTSL) > 0 || Integer.valueOf(this.mTradeRecordZDWT.mWTSL) > 0)) {
                    resubmitLocalOrder(tradeRecord);
                }
                return;
            }

            // The shared dialog is reset before the split confirmation is shown, as above.
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }

            alertDialog2.clear();

            // The confirmation is built from the unsplit record. The split records stay in the
            // fields for use after confirmation.
            showOrderConfirmDialog(tradeRecord);
        }
    }

}
