package com.galrero.pbmobile.trade;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {

    private static final int PAGE_ONE = 1;
    private static final int DEFAULT_MODE = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_FOUR = 4;

    View fragmentRoot;
    View bottomView;
    /**
     * 持仓数据
     */
    private JSONObject holdStockData;
    public PbTradeLocalRecord mTradeRecordQBPC;

    private ArrayList<PbTrendRecord> trendRecordList;

    private int cdAccountIndex;
    private int cdSeatIndex;

    private char directionChar;//买卖方向标志
    private char kpbzFlag;//开平标志
    private String directionText;

    private PbAutoScaleTextView autoScaleTextView;
    private PbStockRecord currentOptionRecord = null;
    public boolean mbFok = false;
    private boolean bdFlag = false;
    private int alertType = -1;

    private void showOrderConfirmDialog(int positionIndex) {

        String priceText = null;
        String contracNameText = "";
        String directionText = "";
        String numOfContractText = amountEdit.getText().toString();

        // Codes 100 and 104 both mean buy-to-open and 101 and 105 both mean sell-to-close; any
        // other code leaves the previous direction and open/close flags in place.
        if (positionIndex == 100 || positionIndex == 104) {//买入开仓
            contracNameText = "买入开仓";
            directionText = "确认买入开仓";
            this.directionChar = '0';
            this.kpbzFlag = '0';
        } else if (positionIndex == 101 || positionIndex == 105) {//卖出平仓
            contracNameText = "卖出平仓";
            directionText = "确认卖出平仓";
            this.directionChar = '1';
            this.kpbzFlag = '1';
        } else if (positionIndex == 102) {//卖出开仓
            contracNameText = "卖出开仓";
            directionText = "确认卖出开仓";
            this.directionChar = '1';
            this.kpbzFlag = '0';
        } else if (positionIndex == 103) {//买入平仓
            contracNameText = "买入平仓";
            directionText = "确认买入平仓";
            this.directionChar = '0';
            this.kpbzFlag = '1';
        }

        // The price uses the direction just set, so it must be computed after the branch above.
        priceText = getDefaultOrderPrice(directionChar);
        // The field keeps the plain price before any order-type label replaces it for display.
        this.directionText = priceText;

        // A non-negative alertType overrides the price text with the order-type name; the FOK
        // suffix is only added when no such type is selected.
        if (alertType == 5) {
            priceText = "市价剩余转限价";
        } else if (alertType == 6) {
            priceText = "市价剩余撤销";
        } else if (alertType == 7) {
            priceText = "全额成交或撤销";
        } else if (alertType == 15) {//对手方最优
            priceText = "对手方最优";
        } else if (alertType == 16) {//本方最优
            priceText = "本方最优";
        } else if (alertType == 17) {//即时成交剩余撤销
            priceText = "即时成交剩余撤销";
        } else if (alertType == 18) {//最优五档即时成交
            priceText = "最优五档即时成交";
        } else if (alertType == 19) {//全额成交或撤销
            priceText = "全额成交或撤销";
        } else if (mbFok) {
            priceText = String.format("限价%s FOK", priceText);
        }

        priceText = bdFlag ? priceText + " 备兑" : priceText;

        String optionBzjText = null;
        // Margin is shown only for an uncovered sell-to-open, as the price difference times the
        // entered quantity; for example 0.5 × 3 = "1.50".
        if (positionIndex == 102 && !bdFlag) {
            loadStepPriceInfo();
            optionBzjText = String.format("%.2f", mPriceDiff * PbSTD.StringToValue(numOfContractText));
        }

        // When order confirmation is turned off in settings, the order is sent at once with no
        // dialog.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            submitStockOrder();
            return;
        }

        // Days until expiry; a buy-to-open or sell-to-open within 0 to 7 days gets an extra red
        // warning line.
        int time = PbViewTools.getDaysDruationFromToday(currentOptionRecord.OptionRecord.StrikeDate);
        // A single dialog is reused: an open one is dismissed and cleared before it is filled
        // again.
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        if (time >= 0 && time <= 7 && (positionIndex == 100 || positionIndex == 102)) {
            confirmDialog.setTitle("委托确认").setMsg1(String.format("该合约剩余%d天到期！", time), 0xFFD42626)
                    .setOptionInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID,
                            priceText, numOfContractText, contracNameText)
                    .setOptionBZJ(optionBzjText)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(directionText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitStockOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            confirmDialog.setTitle("委托确认")
                    .setOptionInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID, priceText, numOfContractText, contracNameText)
                    .setOptionBZJ(optionBzjText)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(directionText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitStockOrder();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

    }

    private CheckBox bdCheckBox;// 备兑check
    private PbAlertDialog confirmDialog;
    private ViewFlipper contentFlipper;
    private EditText amountEdit;

    /**
     * 将分时图需要的数据转换为符合的格式
     *
     * @param stockRecord 合约数据
     * @param bPushType   是否是订阅的合约的实时推送的数据
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean bPushType) {
        //只处理实时推送的数据，在序列的末尾进行添加或合并
        if (bPushType) {
            PbTrendRecord record = new PbTrendRecord();
            /***时间***/
            record.time = stockRecord.HQRecord.nUpdateTime / 100000;
            /***成交量***/
            record.volume = stockRecord.HQRecord.currentCJ;
            /***现价***/
            record.now = stockRecord.HQRecord.nLastPrice;
            //时间变化的时候，记录新的位置，否则合并到最后一笔的数据
            int recordSize = trendRecordList.size();
            // Ticks that arrive out of order (older than the last stored minute) are dropped;
            // equal-minute ticks merge into the last bar, newer minutes append.
            if (recordSize == 0 || record.time >= trendRecordList.get(trendRecordList.size() - 1).time) {
                // Reached only when the new time equals the last bar's time, so the tick's volume
                // is added and its price becomes the bar's latest price.
                if (recordSize != 0 && record.time <= trendRecordList.get(trendRecordList.size() - 1).time) {
                    trendRecordList.get(trendRecordList.size() - 1).volume += record.volume;
                    trendRecordList.get(trendRecordList.size() - 1).time = record.time;
                    trendRecordList.get(trendRecordList.size() - 1).now = record.now;
                } else {
                    // The list stops growing once it holds more than 1500 bars; later new-minute
                    // ticks are discarded rather than merged.
                    if (recordSize <= 1500) {
                        trendRecordList.add(record);
                    }
                }
            }
        }
    }

    private void selectOptionAt(int position) {
        // Nothing happens if the position list is missing or the position is past its end.
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        if (jsonArray == null) {
            return;
        } else {
            int size = jsonArray.size();
            if (position > size - 1) {
                return;
            }
            if (mSelectedIndex != position) {
                mSelectedIndex = position;
            }
        }
        JSONObject jsonObj = (JSONObject) jsonArray.get(position);
        String tradeMarketOption = jsonObj.b("54");
        String tradeCodeOption = jsonObj.b("63");
        //将hq市场与合约代码转换为数字与字符串
        StringBuffer ContractID = new StringBuffer();
        short market = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketOption, tradeCodeOption,
                ContractID, null);
        String contractID = ContractID.toString();
        //根据市场与合约信息获取合约记录
        PbStockRecord record = new PbStockRecord();
        // The current option is only replaced when quote data exists; available quantity,
        // subscription and covered state are refreshed in either case.
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, market, contractID, false)) {
            PbCodeInfo optionCodeInfo = new PbCodeInfo();
            optionCodeInfo.ContractID = record.ContractID;
            optionCodeInfo.MarketID = record.MarketID;
            optionCodeInfo.GroupFlag = record.GroupFlag;
            optionCodeInfo.ContractName = record.ContractName;
            PbGlobalData.getInstance().setCurrentOption(optionCodeInfo);
        }

        //更新可用数量显示
        String available = jsonObj.b("137");
        updateTradeOrderOptionData(available);
        //对合约重新进行订阅
        subscribeQuotes();
        //根据持仓记录还原备兑开关
        bdFlag = PbSTD.StringToValue(jsonObj.b("125")) == 1.0f ? true : false;
        bdCheckBox.setChecked(bdFlag);
    }

    /**
     * 处理选择自选合约选择的position处理
     *
     * @param position
     */
    private void selectSelfStockOption(int position) {
        //选择自选股记录首先重置当前选择
        mSelectedIndex = -1;
        //筛选自选股中的股票期权合约
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> QuanList = new ArrayList<PbCodeInfo>();
        mSelectedIndex = -1;
        int i = 0;
        for (i = 0; i < selfStockList.size(); i++) {
            PbCodeInfo codeInfo = selfStockList.get(i);
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                if (item != null) {
                    PbNameTableItem optionItem = item;
                    if (optionItem != null && PbDataTools.isStockQiQuan(optionItem.MarketID)) {
                        QuanList.add(codeInfo);
                    }
                }
            }
        }
        // The position counts only the self-selected items that are stock options, not the full
        // self-selected list.
        if (position < QuanList.size()) {
            PbCodeInfo codeInfo = QuanList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();

            //更新可用数量显示
            JSONArray jsonArray = (JSONArray) holdStockData.get("data");
            if (jsonArray == null) {
                return;
            }
            String number = findOptionVolume(jsonArray, codeInfo);
            // A zero quantity is shown as an empty field.
            number = number.equalsIgnoreCase("0") ? "" : number;
            updateTradeOrderOptionData(number);
            //对当前选择的合约进行报价的订阅
            subscribeQuotes();
        }
    }

    /**
     * 获取可用数量
     *
     * @param jsonObject
     * @return
     */
    private String getOptionVolume(JSONObject jsonObject) {
        if (null == jsonObject) {
            return "0";
        }

        String mNumber = jsonObject.b("137");
        // The sentinel "-99999999" in field 137 means no available figure was supplied, so it is
        // recomputed from field 135 minus the pending close and exercise freezes.
        if (mNumber.equalsIgnoreCase("-99999999")) {
            String tradeCode = jsonObject.b("63");
            String tradeMarket = jsonObject.b("54");

            //获取平今挂单手数
            String strKPBZmmlb = jsonObject.b("112");
            float value = PbSTD.StringToValue(strKPBZmmlb);
            // Field 112 equal to 0 selects the close-today pending count; any other value selects
            // the non-today count.
            boolean isPingJin = (value == 0.0f) ? true : false;
            int pingJinDJNum = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(tradeCode, tradeMarket, isPingJin);
            int exeDJNum = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(tradeCode, tradeMarket);//行权冻结手数

            //可用=可用（原始，未处理前）-平今挂单手数-行权冻结手数
            int availableNum = (int) PbSTD.StringToValue(jsonObject.b("135")) - pingJinDJNum - exeDJNum;
            availableNum = availableNum < 0 ? 0 : availableNum;
            mNumber = PbSTD.IntToString(availableNum);
        }
        return mNumber;
    }

    /**
     * 在持仓数据中查找合约的可用数量
     *
     * @param jsonArray
     * @return String
     */
    private String findOptionVolume(JSONArray jsonArray, PbCodeInfo codeinfo) {
        String strVolumne = "0";
        if (jsonArray == null) {
            return strVolumne;
        }
        if (codeinfo == null) {
            return strVolumne;
        }

        // The search only runs when no position is selected; otherwise "0" is returned.
        if (mSelectedIndex == -1) {
            if (null != currentCodeInfo && jsonArray.size() > 0) {
                for (int idx = 0; idx < jsonArray.size(); idx++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(idx);
                    String tradeCode = jsonObj.b("63");
                    String tradeMarket = jsonObj.b("54");
                    StringBuffer contractIdBuffer = new StringBuffer();
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode,
                            contractIdBuffer, null);
                    String optionID = contractIdBuffer.toString();

                    if (optionID.equalsIgnoreCase(codeinfo.ContractID)
                            && hqMarket == codeinfo.MarketID) {
                        strVolumne = getOptionVolume(jsonObj);
                        // The row is only selected when it also matches the remembered current
                        // contract; otherwise the quantity is still returned but the loop keeps
                        // looking and a later match overwrites it.
                        if ((currentCodeInfo.MarketID == hqMarket)
                                && (currentCodeInfo.ContractID
                                .equalsIgnoreCase(contractIdBuffer.toString()))) {
                            mSelectedIndex = idx;
                            break;
                        }
                    }
                }
            }
        }
        return strVolumne;
    }

    /**
     * 处理全平的交易信息请求
     *
     * @param msg
     */
    private void handleTradeMessage(Message msg) {
        int idx = msg.arg1;
        if (holdStockData == null) {
            return;
        }

        //进行参数合约数据更新处理
        JSONArray jsonArray = (JSONArray) holdStockData.get("data");
        // An index at or past the position count does nothing, so no check runs for a stale
        // message.
        if (idx < jsonArray.size()) {
            JSONObject jsonObj = (JSONObject) jsonArray.get(idx);
            // charAt(0) throws if field 125 is empty; field 112 is read the same way a few lines
            // below.
            char cMMML = jsonObj.b("125").charAt(0);
            boolean bMMML = (cMMML == '1') ? true : false;
            String strKPBZmmlb = jsonObj.b("112");
            float value = PbSTD.StringToValue(strKPBZmmlb);
            boolean isKaiJin = (value == 0.0f) ? true : false;
            String stockName = jsonObj.b("64");
            String averPrice = jsonObj.b("136");
            String stockCode = jsonObj.b("63");
            String number = getOptionVolume(jsonObj);
            String item = String.format("%s        均价：%s    %s张", stockName, averPrice, number);

            mTradeRecordQBPC.clear();
            JSONArray jsonArray_ = (JSONArray) holdStockData.get("data");
            JSONObject jsonObj_ = (JSONObject) jsonArray_.get(idx);
            String tradeCode = jsonObj_.b("63");
            String tradeMarket = jsonObj_.b("54");
            mTradeRecordQBPC.mMarketCode = tradeMarket;
            mTradeRecordQBPC.mStockCode = tradeCode;
            cMMML = jsonObj_.b("112").charAt(0);
            // Field 112 of the position decides the closing side: '0' closes by selling ('1'),
            // anything else closes by buying ('0').
            if (cMMML == '0') {
                mTradeRecordQBPC.mMMLB = '1';
            } else {
                mTradeRecordQBPC.mMMLB = '0';

                // The covered flag from field 125 is only applied on the buy-to-close branch; on
                // the sell-to-close branch mBDFlag keeps whatever clear() left.
                cMMML = jsonObj_.b("125").charAt(0);
                bMMML = (cMMML == '1') ? true : false;
                if (bMMML) {
                    mTradeRecordQBPC.mBDFlag = 1;
                } else {
                    mTradeRecordQBPC.mBDFlag = 0;
                }
            }
            short market = (short) PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, tradeCode);

            PbStockRecord optionRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, market, stockCode, false);
            int tempQQMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultQuanPingMode_QQ", 0);
            String price = getOrderPriceByMode(tempQQMode, optionRecord, mTradeRecordQBPC.mMMLB, true);
            mTradeRecordQBPC.mWTPrice = price;
            mTradeRecordQBPC.mWTSL = number;
            mTradeRecordQBPC.mKPBZ = '1';

            price = mTradeRecordQBPC.mBDFlag == 1 ? price + " 备兑" : price;
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            mTradeRecordQBPC.mSJType = '0';
            mTradeRecordQBPC.contractName = stockName;

            ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
            tradeInfo.wtVolume = mTradeRecordQBPC.mWTSL;
            tradeInfo.averagePrice = getAveragePrice();
            tradeInfo.wtPrice = mTradeRecordQBPC.mWTPrice;
            tradeInfo.BDFlag = mTradeRecordQBPC.mBDFlag;
            tradeInfo.KPBZ = mTradeRecordQBPC.mKPBZ;
            tradeInfo.MMLB = mTradeRecordQBPC.mMMLB;
            tradeInfo.sjType = mTradeRecordQBPC.mSJType;

            // Stage 1 marks this check as belonging to close-all, so the check callback can tell
            // it apart from a normal order.
            checkStage = 1;
            startOrderCheck(tradeInfo);
        }
    }

    /**
     * 显示全平确认的弹框
     */
    private void showCloseAllConfirm() {
        String mWTPrice = mTradeRecordQBPC.mWTPrice;
        mWTPrice = mTradeRecordQBPC.mBDFlag == 1 ? mWTPrice + " 备兑" : mWTPrice;
        String stockMC = mTradeRecordQBPC.contractName != null ? mTradeRecordQBPC.contractName : mTradeRecordQBPC.mStockCode;
        String jiaoyi = mTradeRecordQBPC.mMMLB == '1' ? "卖出平仓" : "买入平仓";
        boolean isPopWarning = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is_XDCDFS_Set_QQ", true);
        // With confirmation turned off, close-all sends at once and the covered checkbox is not
        // reset, unlike the confirmed path.
        if (!isPopWarning) {
            requestWTWithFlag(mTradeRecordQBPC, true);
            return;
        }

        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(stockMC, mTradeRecordQBPC.mStockCode, mWTPrice, mTradeRecordQBPC.mWTSL, null)
                .setOptionJYLX(jiaoyi)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestWTWithFlag(mTradeRecordQBPC, true);
                        setInitBDStatus();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 显示批量撤单的确认框
     *
     * @param cdType 撤单类型
     * @param num    撤单笔数
     */
    private void showCancelOrderDialog(final int cdType, int num) {
        // With nothing to cancel, no dialog is shown.
        if (num == 0) {
            return;
        }
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();
        String msg = String.format("您确认撤销这%s笔委托吗？\n", num);
        confirmDialog.setTitle("撤单确认").setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendBatchCancel(cdType);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    ArrayList<Integer> cdRequestNos = new ArrayList<>();    // 存储cd请求流水号

    /**
     * 批量撤单
     *
     * @param cdType 撤单类型
     */
    private void sendBatchCancel(int cdType) {
        JSONArray cdArr = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        int cdReqNo = -1;

        if (cdRequestNos == null) {
            cdRequestNos = new ArrayList<>();
        }
        // Request numbers from an earlier batch are discarded, so late replies to that batch no
        // longer count toward completion.
        cdRequestNos.clear();

        PbPreferenceEngine mPreferenceEngine = PbPreferenceEngine.getInstance();
        int cdInterval = mPreferenceEngine.getInt("MySettingConfig",
                "KJFS_ZDCD_TIME_QQ", 10);
        // The interval between cancel requests is never below 10 ms, even if the stored setting is
        // smaller.
        cdInterval = cdInterval > 10 ? cdInterval : 10;

        for (int idx = 0; idx < cdArr.size(); idx++) {
            JSONObject rec = (JSONObject) cdArr.get(idx);
            if (rec != null) {
                PbTradeLocalRecord cdRec = buildTradeRecord(rec);
                int wtmmlb = rec.c("112").intValue();
                // 100015 cancels every open order, 100013 only those with field 112 equal to 0,
                // and 100014 only those equal to 1; other types send nothing.
                if (cdType == 100015) {
                    cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                            cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                            cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                    cdRequestNos.add(cdReqNo);
                    Log.d("CDALL", "send all batch cd request:" + cdReqNo);
                } else if (cdType == 100013) {
                    if (wtmmlb == 0) {
                        cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                                cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                                cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                        cdRequestNos.add(cdReqNo);
                        Log.d("CDALL", "send buy batch cd request:" + cdReqNo);
                    }
                } else if (cdType == 100014) {
                    if (wtmmlb == 1) {
                        cdReqNo = PbJYDataManager.getInstance().Request_WTCD(-1,
                                cdAccountIndex, cdSeatIndex, cdRec.mWTBH, cdRec.mWTSHJ, cdRec.mGDZH, cdRec.mMarketCode,
                                cdRec.mStockCode, cdRec.mXWH, cdRec.mXDXW, cdRec.mKZZD);
                        cdRequestNos.add(cdReqNo);
                        Log.d("CDALL", "send sell batch cd request:" + cdReqNo);
                    }
                }

                // 发送sleep
                try {
                    Thread.sleep(cdInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        showBatchCDProgress();
    }

    /**
     * 收到撤单应答
     *
     * @param reqNo
     */
    private boolean onCancelResponse(int reqNo) {
        // Only the first matching request number is removed; the method returns true once every
        // request in the batch has been answered, and also when no request was sent.
        for (int idx = cdRequestNos.size() - 1; idx >= 0; idx--) {
            if (reqNo == cdRequestNos.get(idx)) {
                cdRequestNos.remove(idx);
                Log.d("CDALL", "cd is back. reqNo:" + reqNo);
                break;
            }
        }

        return cdRequestNos.size() == 0;
    }

    /**
     * 根据委托信息生成交易记录
     *
     * @param wtObj
     * @return
     */
    private PbTradeLocalRecord buildTradeRecord(JSONObject wtObj) {
        PbTradeLocalRecord cdRec = new PbTradeLocalRecord();
        String tmpWTBH = wtObj.b("65");
        cdRec.mStockCode = wtObj.b("63");
        cdRec.mMarketCode = wtObj.b("54");
        //市场代码和合约代码转换为hq代码及名称
        StringBuffer strConID = new StringBuffer();
        StringBuffer strConName = new StringBuffer();
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(cdRec.mMarketCode, cdRec.mStockCode,
                strConID, strConName);
        String hyjc = strConName.toString();
        // When no quote name is found, the name from field 64 is used, falling back to an empty
        // string.
        if (hyjc.isEmpty()) {
            hyjc = wtObj.b("64");
            if (TextUtils.isEmpty(hyjc)) {
                hyjc = "";
            }
        }
        cdRec.mStockMC = hyjc;
        cdRec.mWTBH = wtObj.b("65");
        cdRec.mWTSHJ = wtObj.b("160");
        cdRec.mGDZH = wtObj.b("52");
        cdRec.mXWH = wtObj.b("161");
        cdRec.mXDXW = wtObj.b("162");
        cdRec.mWTZT = wtObj.b("156");
        cdRec.mWTZTMC = wtObj.b("157");
        cdRec.mBiaodiCode = wtObj.b("121");
        cdRec.mBiaodiMC = wtObj.b("122");
        cdRec.mWTPrice = wtObj.b("129");
        cdRec.mKZZD = wtObj.b("44");

        String strWTSL = wtObj.b("130");
        String strCJSL = wtObj.b("113");
        strWTSL = (null != strWTSL) ? strWTSL : "0";
        strCJSL = (null != strCJSL) ? strCJSL : "0";
        int iWTSL = (int) PbSTD.StringToValue(strWTSL.length() == 0 ? "0" : strWTSL);
        int iCJSL = (int) PbSTD.StringToValue(strCJSL.length() == 0 ? "0" : strCJSL);
        // The quantity left to cancel is ordered minus filled; a missing or empty field counts as
        // 0, so 10 ordered with 4 filled gives "6".
        cdRec.mWTSL = String.valueOf(iWTSL - iCJSL);
        return cdRec;
    }

    private int mSelectedIndex = -1;    // 当前已选择的持仓
    private PbCodeInfo currentCodeInfo = null;//用来记录始终被选中的合约

    private float mPriceDiff;

    int baseOrderType = 100;
    int checkStage = 0;

}
