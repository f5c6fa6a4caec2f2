package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Order-entry fragment for one contract: price and quantity steppers, buy/sell buttons, and the
 * automatic net-position flow that can split one order into close-today, close and open parts.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    ArrayList<PbStockSearchDataItem> searchItems;
    ViewFlipper viewFlipper;

    /**
     * Combined with lastPriceIndex, decides whether the +/- price buttons start from the typed
     * text or from a quoted price.
     */
    private boolean chaoYiMode = false;
    private char firstSeparatorChar; // 买卖类别
    private char kpbzFlag; // 开平标志
    private String orderPrice;
    private String marketPriceLabel;
    private float priceStep = 0.0001F;
    private int decimalDigits = 4;
    private int amountStep = 1;
    private int lastPriceIndex = -1;
    private PbAlertDialog confirmDialog;
    private EditText priceEdit;
    private EditText amountEdit;

    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;

    LinearLayout contentLayout;

    /**
     * Only 203, 204 and 205 produce a title and flags in placeOrder. Any other value leaves
     * szTitle and szJYLX empty and keeps the buy/sell and open/close flags from the previous
     * order.
     */
    private int defaultSellOpenCode = 203; //开平方式：203 自动开仓，204 开仓，205 平仓

    // 直达委托策略
    public PbTradeLocalRecord mTradeRecordZDWT;
    // 直达委托平仓策略
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    // 直达委托平今策略
    public PbTradeLocalRecord mTradeRecordZDWTPJ;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gjs_jy_option_choose) {
            showChooseOptionPopupWindow();
        } else if (v.getId() == R.id.pb_jy_qq_price_type) {
            // 价格类型按钮不做处理
        } else if (v.getId() == R.id.qq_reduceprice) {
            if (stockRecord == null) {
                return;
            }

            String szWTJG;
            // lastPriceIndex == -1 means the user is on a typed price. Any other index means a
            // quoted price is selected, so the step starts from that quote instead of the edit
            // text.
            if (lastPriceIndex == -1 && !chaoYiMode) {
                szWTJG = priceEdit.getText().toString();
            } else {
                // Stepping down from a quoted price uses the '0' flag, stepping up uses '1'. An
                // empty result means no usable quote, so the step is abandoned rather than
                // stepping from nothing.
                szWTJG = getPriceTextWithFlag('0', false);
                if (szWTJG.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            String szPrice = PbViewTools.getPriceByStep(szWTJG, priceStep, false, decimalDigits);
            priceEdit.setText(szPrice);

            // After a manual step the price is a typed value again. The index is reset before
            // setOrderMode and updateOrderPriceBtn so both see the typed-price state.
            lastPriceIndex = -1;
            setOrderMode(-1);
            updateOrderPriceBtn();

            onOrderPriceChanged();

            // Schedules a refresh after 100 ms so the available-quantity figure follows the new
            // price.
            startKmslTimer(100L);
        } else if (v.getId() == R.id.qq_addprice) {
            if (stockRecord == null) {
                return;
            }
            String szWTJG;
            if (lastPriceIndex == -1 && !chaoYiMode) {
                szWTJG = priceEdit.getText().toString();
            } else {
                szWTJG = getPriceTextWithFlag('1', true);
                if (szWTJG.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(szWTJG, priceStep, true, decimalDigits));

            lastPriceIndex = -1;
            setOrderMode(-1);
            updateOrderPriceBtn();

            onOrderPriceChanged();

            startKmslTimer(100L);
        } else if (v.getId() == R.id.qq_reduceamount) {
            if (stockRecord == null) {
                return;
            }
            String szWTSL = this.amountEdit.getText().toString();
            if (szWTSL.length() <= 0) {
                return;
            }
            int nVolume = 0;
            try {
                // A value like "3.0" fails integer parsing and is truncated through double. Text
                // that is not numeric at all still throws from parseDouble.
                nVolume = Integer.parseInt(szWTSL);
            } catch (Exception e) {
                double nTempValue = Double.parseDouble(szWTSL);
                nVolume = (int) nTempValue;
            }
            // Quantity is clamped at zero. With step 1, "0" stays "0" and "-5" becomes "0", not
            // "-6".
            if (nVolume < 0) {
                this.amountEdit.setText("0");
            } else {
                if ((nVolume -= amountStep) < 0) {
                    nVolume = 0;
                }
                this.amountEdit.setText(String.valueOf(nVolume));
            }
        } else if (v.getId() == R.id.qq_addamount) {
            if (stockRecord == null) {
                return;
            }
            String szWTSL = this.amountEdit.getText().toString();
            if (szWTSL.length() <= 0) {
                return;
            }

            int nVolume = 0;
            try {
                nVolume = Integer.parseInt(szWTSL);
            } catch (Exception e) {
                double nTempValue = Double.parseDouble(szWTSL);
                nVolume = (int) nTempValue;
            }
            // There is no upper bound here, so a value near Integer.MAX_VALUE wraps to a negative
            // number on addition.
            this.amountEdit.setText(String.valueOf(nVolume + amountStep));
        } else if (v.getId() == R.id.order_buy_in_open) {
            placeOrder(100);
        } else if (v.getId() == R.id.order_sell_in_open) {
            placeOrder(101);
        } else if (v.getId() == R.id.zq_jy_iv_hq_detail) {
            // Visitors without a token are sent to registration instead of the quote detail page.
            // The rule is keyed by the same 801001 command id that opens that page.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }

            // A missing contract id or market 0 means there is nothing to look up in the name
            // table.
            if (codeInfo == null || codeInfo.ContractID == null
                    || codeInfo == null || codeInfo.ContractID.isEmpty() || codeInfo.MarketID == 0) {
                return;
            }

            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable != null) {
                PbNameTableItem nameTableItem = new PbNameTableItem();
                nameTable.getItemData(nameTableItem, codeInfo.MarketID, codeInfo.ContractID);
                Intent intent = new Intent();
                intent.putExtra("market", nameTableItem.MarketID);
                intent.putExtra("code", nameTableItem.ContractID);
                intent.putExtra("groupflag", nameTableItem.GroupFlag);
                intent.putExtra("hideflag", "1");
                intent.putExtra("langflag", "1");

                PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }

        }
    }

    //刷新期权数据和行情显示
    public void updateTradeOrderOptionData(String code) {
        updateOptionData(false);
        updateHQView(code, true, false);
    }

    private void placeOrder(int tag) {
        if (stockRecord == null) {
            return;
        }
        // Any order attempt counts as activity for the trading session, even one that is rejected
        // below for empty input.
        PbJYDataManager.getInstance().resetOnlineTime();

        if (priceEdit.getText().toString().isEmpty()) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        String szWTSL = amountEdit.getText().toString();
        if (szWTSL.isEmpty()) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        //设置当前交易标的类型和各个中文信息
        String szTitle = "";
        String szJYLX = "";
        boolean shortOpenFlag = false; //是否自动开平
        // tag 100 is buy and 101 is sell. Gold spot contracts use plain buy/sell with the open
        // flag '0'. Other contracts follow defaultSellOpenCode, and only 203 takes the automatic
        // net-position path.
        switch (tag) {
            case 100: {   //买入
                if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    szTitle = "确认买入";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入";
                } else if (defaultSellOpenCode == 203) {
                    szTitle = "确认自动买入开仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入开仓";
                    shortOpenFlag = true;
                } else if (defaultSellOpenCode == 204) {
                    szTitle = "确认买入开仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '0';
                    szJYLX = "买入开仓";
                } else if (defaultSellOpenCode == 205) {
                    szTitle = "确认买入平仓";
                    firstSeparatorChar = '0';
                    kpbzFlag = '1';
                    szJYLX = "买入平仓";
                }
            }
            break;
            case 101: {  //卖出
                if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    szTitle = "确认卖出";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出";
                } else if (defaultSellOpenCode == 203) {
                    szTitle = "确认自动卖出开仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出开仓";
                    shortOpenFlag = true;
                } else if (defaultSellOpenCode == 204) {
                    szTitle = "确认卖出开仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '0';
                    szJYLX = "卖出开仓";
                } else if (defaultSellOpenCode == 205) {
                    szTitle = "确认卖出平仓";
                    firstSeparatorChar = '1';
                    kpbzFlag = '1';
                    szJYLX = "卖出平仓";
                }
            }
            break;
        }

        if (shortOpenFlag) {
            String szOrderPrice = this.getDefaultPriceText(firstSeparatorChar);

            // Price indexes 0 to 2 are quoted prices. A quote resolving to 0 means no valid price
            // is available, so the order is refused. A typed price (-1) is not checked here.
            if ((lastPriceIndex == 0 || lastPriceIndex == 2 || lastPriceIndex == 1)
                    && PbSTD.StringToValue(szOrderPrice) == 0) {

                PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("无法获取正确的价格")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                dialog.show();
                return;
            }

            orderPrice = szOrderPrice;
            // The literal "市价" is replaced by the configured market-price label for display and
            // submission, but only when such a label exists.
            if (marketPriceLabel != null && !marketPriceLabel.isEmpty()) {
                if (orderPrice.equalsIgnoreCase("市价")) {
                    orderPrice = marketPriceLabel;
                }
            }

            PbTradeLocalRecord tempRecord = new PbTradeLocalRecord();

            // The quote market is mapped to a trade market first. The account and seat number are
            // looked up by that trade market, not by the quote market.
            String szGDZH = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
            String jyszh_pt = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(szGDZH);
            String szWTXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(szGDZH);

            String szTradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockRecord.ContractID, stockRecord.ExchContractID, stockRecord.MarketID);
            String szTradeMarket = szGDZH;

            tempRecord.mMarketCode = szTradeMarket;
            tempRecord.mStockCode = szTradeCode;
            tempRecord.mMMLB = firstSeparatorChar;
            tempRecord.mKPBZ = kpbzFlag;

            tempRecord.mWTSL = amountEdit.getText().toString();
            tempRecord.mWTPrice = orderPrice;
            tempRecord.mGDZH = jyszh_pt;
            tempRecord.mXWH = szWTXWH;
            // Hands the whole order over for splitting. The code that follows reads the three
            // mTradeRecordZDWT* records, so they must be filled by this call. Their mWTSL must
            // parse as integers or Integer.valueOf throws.
            queueTradeRecord(tempRecord);

            //不显示确认框，直接自动下单
            boolean is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            // Without confirmation, the split parts are sent in the order close-today, close,
            // open. The unsplit record is sent only when every part has a zero quantity.
            if (!is_XDCDFS_Set) {
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
                    //直达平今
                    requestSplitWT(mTradeRecordZDWTPJ);
                }

                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
                    //直达平仓
                    requestSplitWT(mTradeRecordZDWTPC);
                }

                if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
                    //直达委托
                    requestSplitWT(mTradeRecordZDWT);
                }

                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) <= 0
                        && Integer.valueOf(mTradeRecordZDWTPC.mWTSL) <= 0
                        && Integer.valueOf(mTradeRecordZDWT.mWTSL) <= 0) {
                    requestSplitWT(tempRecord);
                }
            } else {
                //需要显示确认弹窗
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                confirmAutoNetPosition(tempRecord);
            }
            return;
        }

        // 委托确认弹窗
        String szOrderPrice = this.getDefaultPriceText(firstSeparatorChar);
        if ((lastPriceIndex == 0 || lastPriceIndex == 2 || lastPriceIndex == 1)
                && PbSTD.StringToValue(szOrderPrice) == 0) {
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("无法获取正确的价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.show();
            return;
        }

        orderPrice = szOrderPrice;
        if (marketPriceLabel != null && !marketPriceLabel.isEmpty()) {
            if (orderPrice.equalsIgnoreCase("市价")) {
                orderPrice = marketPriceLabel;
            }
        }

        boolean is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        if (!is_XDCDFS_Set) {
            //不显示确认框，直接下单
            submitOrderFromInput();
            return;
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, orderPrice, szWTSL, null)
                .setOptionJYLX(szJYLX)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(szTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitOrderFromInput();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();

    }

    //自动净仓委托确认
    private void confirmAutoNetPosition(final PbTradeLocalRecord recordTrans) {
        String szJYLX = "";
        String szJYLX2 = "";
        String szJYLX3 = "";

        final PbTradeLocalRecord record_1 = new PbTradeLocalRecord();
        final PbTradeLocalRecord record_2 = new PbTradeLocalRecord();

        int nWTCount = 0;
        // Example: close-today 2 and open 3 with close 0 gives 0b0101 and nWTCount 2.
        int method_flag = 0; //按位标示：0b0100 平今，0b0010 平仓，0b0001 开仓

        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            method_flag |= 0b0100;
            nWTCount++;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            method_flag |= 0b0010;
            nWTCount++;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            method_flag |= 0b0001;
            nWTCount++;
        }

        // All three parts are shown and sent close-today first, then close, then open, so closing
        // orders come before the new open.
        if (nWTCount == 3) {
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                szJYLX = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                szJYLX = "卖出平今";
            }

            if (mTradeRecordZDWTPC.mMMLB == '0') {
                szJYLX2 = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                szJYLX2 = "卖出平仓";
            }

            if (mTradeRecordZDWT.mMMLB == '0') {
                szJYLX3 = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                szJYLX3 = "卖出开仓";
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(szJYLX)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(szJYLX2)
                    .setKJZD()
                    .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(szJYLX3)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //直达平今为第一组发送
                            requestSplitWT(mTradeRecordZDWTPJ);
                            requestSplitWT(mTradeRecordZDWTPC);
                            requestSplitWT(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }

        // For two parts, the earlier one in close-today > close > open order goes into record_1
        // and is sent first. Copies are taken so the dialog keeps the values it displayed.
        if (nWTCount == 2) {
            record_1.clear();
            record_2.clear();

            if (method_flag == 0b0110) { //平今&平仓
                record_1.copy(mTradeRecordZDWTPJ);
                record_2.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX2 = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX2 = "卖出平仓";
                }
            } else if (method_flag == 0b0101) { //平今&委托
                record_1.copy(mTradeRecordZDWTPJ);
                record_2.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX2 = "卖出开仓";
                }
            } else if (method_flag == 0b0011) { //平仓&委托
                record_1.copy(mTradeRecordZDWTPC);
                record_2.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX = "卖出平仓";
                }

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX2 = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX2 = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, record_1.mWTPrice, record_1.mWTSL, null).
                    setOptionJYLX(szJYLX)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, record_2.mWTPrice, record_2.mWTSL)
                    .setOptionJYLX_fs(szJYLX2)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitWT(record_1);
                            requestSplitWT(record_2);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }

        // With zero parts no branch runs and no dialog is shown, so the order is dropped silently
        // on this path.
        if (nWTCount == 1) {
            record_1.clear();

            if (method_flag == 0b0100) { //平今
                record_1.copy(mTradeRecordZDWTPJ);

                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    szJYLX = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    szJYLX = "卖出平今";
                }
            } else if (method_flag == 0b0010) { //平仓
                record_1.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    szJYLX = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    szJYLX = "卖出平仓";
                }
            } else if (method_flag == 0b0001) { //委托
                record_1.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWT.mMMLB == '0') {
                    szJYLX = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    szJYLX = "卖出开仓";
                }
            }

            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, record_1.mWTPrice, record_1.mWTSL, null)
                    .setOptionJYLX(szJYLX)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitWT(record_1);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }
}
