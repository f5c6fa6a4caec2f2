package com.galrero.pbmobile.trade;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    private ArrayList<PbTrendRecord> trendRecords;


    private ArrayList<PbCodeInfo> codeInfoList;
    private JSONObject jsonRequest;
    public PbTradeLocalRecord mTradeRecordKJFS;//快捷反手记录
    public PbTradeLocalRecord mTradeRecordQBPC;//全部平仓记录
    private PbAlertDialog confirmDialog;
    private ArrayList<PbDealRecord> dealRecords;
    private int accountType;
    private int accountIndex;
    LinearLayout orderLayout;
    ViewFlipper viewFlipper;
    ArrayList<PbStockSearchDataItem> searchDataItems;
    private int currentIndex = -1;
    private static final String chaoYiMarker = "超一";

    public void setOptionDataForTLine(PbStockRecord optionItem, boolean isHQOption)
    {
        if(!isHQOption) return;
        {
            PbTrendRecord pbTrendRecord = new PbTrendRecord();
            // Time buckets are nUpdateTime / 100000, so every tick within one bucket merges into
            // the last trend point. For example, 93015000 and 93059999 both give 930.
            pbTrendRecord.time = optionItem.HQRecord.nUpdateTime/100000;
            pbTrendRecord.volume = optionItem.HQRecord.currentCJ;
            pbTrendRecord.now = optionItem.HQRecord.nLastPrice;
            int trendSize = trendRecords.size();
            // Points arrive in time order. A tick older than the last point is dropped, not
            // inserted.
            if (trendSize == 0 || pbTrendRecord.time >= trendRecords.get(trendRecords.size()-1).time)
            {
                if(trendSize != 0)
                {
                    PbTrendRecord previous = trendRecords.get(trendRecords.size() - 1);
                    // This only holds when the times are equal, because the outer check already
                    // rules out older ticks. Same-bucket ticks add their volume to the last point
                    // and overwrite its price.
                    if (pbTrendRecord.time <= previous.time)
                    {
                        previous.volume += pbTrendRecord.volume;
                        previous.time = pbTrendRecord.time;
                        previous.now = pbTrendRecord.now;
                        return;
                    }
                }

                // The cap limits only new buckets; ticks can still merge into the last point after
                // the list holds more than 1500 entries.
                if(trendSize > 1500) return;
                trendRecords.add(pbTrendRecord);
            }
        }
    }

    public void setOptionDataForDeal(PbStockRecord optionItem, boolean isHQOption)
    {
        if(!isHQOption) return;
        PbDealRecord dealRecord = new PbDealRecord();
        // Deal times use nUpdateTime / 1000, a finer grain than the trend buckets in
        // setOptionDataForTLine.
        dealRecord.time = optionItem.HQRecord.nUpdateTime/1000;
        dealRecord.now = optionItem.HQRecord.nLastPrice;
        dealRecord.totalVolume = optionItem.HQRecord.volume;
        dealRecord.ccl = optionItem.HQRecord.dOpenInterest;
        dealRecord.inoutflag = (byte)optionItem.HQRecord.nTradeDirect;
        // The first deal is kept only once the day's total volume is nonzero, and it uses the
        // tick's own currentCJ as its volume.
        if(dealRecords.size() == 0)
        {
            if (optionItem.HQRecord.volume == 0) return;
            dealRecord.volume = optionItem.HQRecord.currentCJ;
            dealRecords.add(dealRecord);
            return;
        }
        else if(dealRecord.time >= dealRecords.get(dealRecords.size()-1).time)
        {
            // A tick becomes a new deal when the cumulative volume grew or the price moved. A
            // price-only change is therefore recorded with a volume of 0.
            if (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume
                    || dealRecord.now != dealRecords.get(dealRecords.size() - 1).now)
            {
                // The per-deal volume is the difference of cumulative totals. For example, 1250
                // after 1200 gives 50.
                dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(dealRecord);
                return;
            }
        }
    }

    /**
     * The position indexes the filtered list built below, not the full self-stock list. That list
     * holds only self-stock entries that also appear in codeInfoList.
     */
    private void selectSelfStockOption(int position)
    {
        // Trade and trend lists are cleared first, so data from the previous contract never mixes
        // with the new one.
        clearTransactionLists();
        clearTrendRecords();//清除数据
        ArrayList<PbCodeInfo> tradeOptionItems = new ArrayList<>();
        ArrayList<PbCodeInfo> selfInfos = PbSelfStockManager.getInstance().getSelfStockList();
        for(int i = 0;i < selfInfos.size(); i++)
        {
            PbCodeInfo selfOption = selfInfos.get(i);
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(selfOption.MarketID);
            if(table != null)
            {
                PbNameTableItem nameTableItem = new PbNameTableItem();
                table.getItemData(nameTableItem,selfOption.MarketID,selfOption.ContractID);
                if(nameTableItem == null) {
                    return;
                }
                for(PbCodeInfo option : codeInfoList)
                {
                    if(nameTableItem.MarketID == option.MarketID && nameTableItem.ContractID.equalsIgnoreCase(option.ContractID))
                    {
                        // An entry is added once per matching codeInfoList element. Duplicates in
                        // codeInfoList therefore shift the positions.
                        tradeOptionItems.add(selfOption);
                    }
                }
            }
        }
        if(position < tradeOptionItems.size()) {
            PbCodeInfo codeInfo = tradeOptionItems.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);

            JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
            if (jsonArray == null)
                return;
            // This stays "0" if no row in "data" matches the contract, which later shows an empty
            // quantity field.
            String kkjcsl = "0";
            for (int j = 0; j < jsonArray.size(); j++)
            {
                JSONObject object = (JSONObject) jsonArray.get(j);

                String ContractID = object.b("63");
                String MarketID = object.b("54");

                if (ContractID.equalsIgnoreCase(codeInfo.ContractID) && MarketID.equalsIgnoreCase(String.valueOf(codeInfo.MarketID))) {
                    kkjcsl = object.b("137");
                    boolean isZeroPrice = PbSTD.StringToValue(object.b("112")) == 0;
                    char pjbz = '2';
                    String PJBZ_str = null;
                    if (PbTradeData.IsTradeMarketSupportPingJin(MarketID)) {
                        PJBZ_str = object.b("503");
                        if (PJBZ_str != null)
                            pjbz = PJBZ_str.charAt(0);
                    }
                    // Closing-today mode holds only when field 503 starts with '1' in a market
                    // that supports it. Otherwise the default '2' means an ordinary close.
                    boolean bIsPingJin = pjbz == '1';
                    bIsPingJin = pjbz != '2' && bIsPingJin;

                    // "-99999999" in field 137 means the closable quantity was not supplied. It is
                    // rebuilt from field 135 minus the frozen quantity.
                    if (kkjcsl.equalsIgnoreCase("-99999999")) {
                        int dedjcs = 0;
                        if (!bIsPingJin)
                        {
                            // Ordinary and closing-today positions take their frozen amount from
                            // different getters, so the choice must follow bIsPingJin.
                            dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(ContractID, MarketID, isZeroPrice, 0);
                        }
                        else
                        {
                            dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(ContractID, MarketID, isZeroPrice, 0);
                        }

                        String kyccl = object.b("135");
                        int kccl = Integer.valueOf(kyccl).intValue();
                        // For example, 135 = 10 with 3 frozen gives 7, and 135 = 10 with 12 frozen
                        // clamps to 0. Integer.valueOf throws if field 135 is not numeric.
                        int ktccl = kccl - dedjcs;
                        if (ktccl < 0) {
                            ktccl = 0;
                        }

                        kkjcsl = PbSTD.IntToString(ktccl);
                    }
                    PbSTD.StringToValue(kkjcsl);
                }
            }
            String showVolume = kkjcsl;
            // A zero quantity is shown as an empty field rather than "0".
            if (kkjcsl.equalsIgnoreCase("0")) {
                showVolume = "";
            }
            updateTradeOrderOptionData(showVolume);

            subscribeHQ(codeInfo,null);
        }
        return;
    }
    /**
     * Tapping the selected row again clears currentIndex to -1, and tapping another row selects
     * it. The quote contract is set in both cases.
     */
    private void toggleOptionSelection(final int position)
    {
        clearTransactionLists();
        clearTrendRecords();//清除数据

        PbStockRecord optionItem = new PbStockRecord();

            JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
            if (jsonArray == null)
                return;
            // Out-of-range positions return only after both lists have already been cleared.
            if (position > jsonArray.size() - 1)
                return;
            if (currentIndex == position)
            {
                currentIndex = -1;
            }
            else
            {
                currentIndex = position;
            }
            JSONObject object = (JSONObject) jsonArray.get(position);

            String ContractID = object.b("63");
            String MarketID = object.b("54");

                String kkjcsl = object.b("137");

                boolean isZeroPrice = PbSTD.StringToValue(object.b("112")) == 0;
                char pjbz = '2';
                String PJBZ_str = null;
                if (PbTradeData.IsTradeMarketSupportPingJin(MarketID)) {
                    PJBZ_str = object.b("503");
                    if (PJBZ_str != null)
                        pjbz = PJBZ_str.charAt(0);
                }
                boolean bIsPingJin = pjbz == '1';
                bIsPingJin = pjbz != '2' && bIsPingJin;

                if (kkjcsl.equalsIgnoreCase("-99999999")) {
                    int dedjcs = 0;
                    if (!bIsPingJin)
                    {
                        dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(ContractID, MarketID, isZeroPrice, 0);
                    }
                    else
                    {
                        dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(ContractID, MarketID, isZeroPrice, 0);
                    }
                    String kyccl = object.b("135");
                    int kccl = Integer.valueOf(kyccl).intValue();
                    int ktccl = kccl - dedjcs;
                    if (ktccl < 0) {
                        ktccl = 0;
                    }

                    kkjcsl = PbSTD.IntToString(ktccl);
                }

            StringBuffer hqContractID = new StringBuffer();
            // Trade market and code are converted to the quote market and code. The converted code
            // is written into hqContractID.
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(MarketID,ContractID,hqContractID,null);

            PbCodeInfo codeInfo = new PbCodeInfo();
            // If the quote table has the contract, its own IDs are used. Otherwise the converted
            // IDs are used, so a current option is always set.
            if (PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false))
            {
                codeInfo.ContractID = optionItem.ContractID;
                codeInfo.MarketID = optionItem.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }
            else
            {
                codeInfo.ContractID = hqContractID.toString();
                codeInfo.MarketID = (short)marketId;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }

        // The quantity field is filled from the user's default order count, which is 1 when unset,
        // not from the position.
        String DefaultOrderCount = String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_GJS",1));
            updateTradeOrderOptionData(DefaultOrderCount);

            subscribeHQ(codeInfo,null);

        return;
    }

    /**
     * Out-of-range positions are ignored silently, and nothing is cleared.
     */
    private void selectCodeInfoAt(int position)
    {
        if(position >= 0 && position < codeInfoList.size())
        {
            PbCodeInfo codeInfo = codeInfoList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            // The quantity is reset to empty and the trend is requested again for the new
            // contract.
            updateTradeOrderOptionData("");
            requestTrend();

            subscribeHQ(codeInfo,null);

        }
    }

    int baseOffset      = 25;
    /**
     * This evaluates to 20, and it is computed once from baseOffset's initial value.
     */
    int adjustedOffset  = baseOffset - 5;


    /**
     * msg.arg1 is the row of the position in jsonRequest "data". This builds one close order for
     * the whole closable quantity.
     */
    private void handleQuanPingOrderMessage(Message msg)
    {
        // Any order action counts as user activity for the online timeout.
        PbJYDataManager.getInstance().resetOnlineTime();
        int row = msg.arg1;
        if (jsonRequest == null)
            return;
        JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
        if (jsonArray == null)
            return;
        if (row > jsonArray.size()-1)
            return;
        JSONObject object = (JSONObject) jsonArray.get(row);

        if (row < jsonArray.size())
        {
            boolean isZeroPrice = PbSTD.StringToValue(object.b("112")) == 0;

            char pjbz = '2';
            String PJBZ_str = null;
            if (PbTradeData.IsTradeMarketSupportPingJin(object.b("54")))
            {
                PJBZ_str = object.b("503");
                if (PJBZ_str != null)
                    pjbz = PJBZ_str.charAt(0);
            }
            boolean bIsPingJin = pjbz == '1';
            bIsPingJin = pjbz != '2' && bIsPingJin;

            String ContractID_new = object.b("64");
            String ContractID_old =  object.b("63");
            // The dialog shows field 64 when it is present and non-empty, and falls back to field
            // 63.
            String ContractID = (ContractID_new == null || ContractID_new.isEmpty()) ? ContractID_old : ContractID_new;

            object.b("136");
            String currentStockCode = object.b("63");
            String currentMarketCode = object.b("54");


            String orderCount = object.b("137");
            if (orderCount.equalsIgnoreCase("-99999999")) {
                int dedjcs = 0;
                if (!bIsPingJin)
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                else
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                String kyccl = object.b("135");
                int kccl = Integer.valueOf(kyccl).intValue();
                int ktccl = kccl - dedjcs;
                if (ktccl < 0) {
                    ktccl = 0;
                }
                orderCount = PbSTD.IntToString(ktccl);
            }

            // The close record is reused across calls, so it is cleared before refilling.
            mTradeRecordQBPC.clear();


            JSONArray dataJsonArray = (JSONArray) jsonRequest.get("data");
            JSONObject selectedOPtion = (JSONObject) dataJsonArray.get(row);
            String stockCode = selectedOPtion.b("63");
            String marketCode = selectedOPtion.b("54");
            String orderPriceText;
            String labeledPrice;
            mTradeRecordQBPC.mMarketCode = marketCode;//市场代码
            mTradeRecordQBPC.mStockCode = stockCode;
            String JYLX_Str;
            // A position whose field 112 starts with '0' is closed by selling (mMMLB '1');
            // anything else is closed by buying (mMMLB '0').
            if (selectedOPtion.b("112").charAt(0) == '0')
            {
                JYLX_Str = "卖出平仓";
                mTradeRecordQBPC.mMMLB = '1';
            }
            else
            {
                JYLX_Str = "买入平仓";
                mTradeRecordQBPC.mMMLB = '0';
            }


            StringBuffer hqContractID = new StringBuffer();
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode,stockCode,hqContractID,null);

            PbStockRecord optionItem = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false);


            // The price mode comes from the user's setting and defaults to 0.
            int userPriceInfo = PbPreferenceEngine.getInstance().getInt(
                    "MySettingConfig","DefaultQuanPingMode_GJS",0);
            orderPriceText = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordQBPC.mMMLB,true);
            // In modes 0, 1 and 2 the price comes from quotes. A zero price means no usable quote,
            // so the order is stopped with a notice.
            if(userPriceInfo == 0 || userPriceInfo == 2 || userPriceInfo == 1) {
                if(PbSTD.StringToValue(orderPriceText) == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }
            mTradeRecordQBPC.mWTPrice = orderPriceText;
            mTradeRecordQBPC.mWTSL = orderCount;
            if (bIsPingJin)
            {
                // mKPBZ '2' marks a closing-today order and '1' an ordinary close, following the
                // same flag used for the quantity.
                mTradeRecordQBPC.mKPBZ = '2';
            }
            else
            {
                mTradeRecordQBPC.mKPBZ = '1';
            }

            labeledPrice = orderPriceText;
            int isMultiFlag = mTradeRecordQBPC.mBDFlag;
            if (isMultiFlag == 1)
                labeledPrice = labeledPrice + " 备兑";
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            mTradeRecordQBPC.mSJType = '0';
            // When confirmation is turned off, the order is sent immediately without a dialog.
            boolean isShowDialog = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS", true);
            if (isShowDialog == false) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            }
            else
            {
                // One confirm dialog is reused. Any open one is dismissed and its content cleared
                // before being rebuilt.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(ContractID, mTradeRecordQBPC.mStockCode,  labeledPrice,
                                mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(JYLX_Str)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }

        }
    }

    /**
     * A quick reverse builds two records: a close of the whole position (mTradeRecordQBPC) and an
     * opening order in the same buy/sell direction with the same quantity (mTradeRecordKJFS).
     */
    private void handleKJFSOrderMessage(Message msg)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        int row = msg.arg1;
        if (jsonRequest == null)
            return;
        JSONArray jsonArray = (JSONArray) jsonRequest.get("data");
        if (jsonArray == null)
            return;
        if (row > jsonArray.size()-1)
            return;
        JSONObject object = (JSONObject) jsonArray.get(row);

        if (row < jsonArray.size())
        {
            boolean isZeroPrice = PbSTD.StringToValue(object.b("112")) == 0;

            String ContractID_new = object.b("64");
            String ContractID_old =  object.b("63");
            String ContractID = (ContractID_new == null || ContractID_new.isEmpty()) ? ContractID_old : ContractID_new;

            object.b("136");
            String currentStockCode = object.b("63");
            String currentMarketCode = object.b("54");
            String PJBZ_str = null;
            char pjbz = '2';
            if (PbTradeData.IsTradeMarketSupportPingJin(object.b("54")))
            {
                PJBZ_str = object.b("503");
                if (PJBZ_str != null)
                    pjbz = PJBZ_str.charAt(0);
            }
            boolean bIsPingJin = pjbz == '1';
            bIsPingJin = pjbz != '2' && bIsPingJin;

            String orderCount = object.b("137");
            if (orderCount.equalsIgnoreCase("-99999999")) {
                int dedjcs = 0;
                if (!bIsPingJin)
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                else
                {
                    dedjcs = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(currentStockCode, currentMarketCode, isZeroPrice, 0);
                }
                String kyccl = object.b("135");
                int kccl = Integer.valueOf(kyccl).intValue();
                int ktccl = kccl - dedjcs;
                if (ktccl < 0) {
                    ktccl = 0;
                }
                orderCount = PbSTD.IntToString(ktccl);
            }

            // Both shared records are cleared so that no fields from an earlier order carry over.
            mTradeRecordQBPC.clear();
            mTradeRecordKJFS.clear();

            JSONArray dataJsonArray = (JSONArray) jsonRequest.get("data");
            JSONObject selectedOPtion = (JSONObject) dataJsonArray.get(row);
            String stockCode = selectedOPtion.b("63");
            String marketCode = selectedOPtion.b("54");

            mTradeRecordQBPC.mMarketCode = mTradeRecordKJFS.mMarketCode = currentMarketCode;
            mTradeRecordQBPC.mStockCode = mTradeRecordKJFS.mStockCode = currentStockCode;
            String JYLX_Str;
            String JYLX_Str_fs;
            String strMarketCode = marketCode;
            if (selectedOPtion.b("112").charAt(0) == '0')
            {
                JYLX_Str = "卖出平仓";
                mTradeRecordQBPC.mMMLB = '1';
            }
            else
            {
                JYLX_Str = "买入平仓";
                mTradeRecordQBPC.mMMLB = '0';
            }
            JYLX_Str_fs = "";
            // The reverse order keeps the close order's buy/sell code. Selling to close a long is
            // followed by selling to open, and buying to close is followed by buying to open.
            if (mTradeRecordQBPC.mMMLB == '0')
            {
                JYLX_Str_fs = "买入开仓";
                mTradeRecordKJFS.mMMLB = '0';
            }
            else if (mTradeRecordQBPC.mMMLB == '1')
            {
                JYLX_Str_fs = "卖出开仓";
                mTradeRecordKJFS.mMMLB = '1';
            }

            StringBuffer hqContractID = new StringBuffer();
            int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode,stockCode,hqContractID,null);

            PbStockRecord optionItem = new PbStockRecord();

            PbHQDataManager.getInstance().getHQData_Other().getData(optionItem, (short)marketId, hqContractID.toString(), false);

            int userPriceInfo = PbPreferenceEngine.getInstance().getInt(
                    "MySettingConfig","DefaultKJFSMode_GJS",0);

            String orderPriceText_QBPC = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordQBPC.mMMLB,false);
            String orderPriceText_FSKC = getOrderPriceText(userPriceInfo,optionItem,mTradeRecordKJFS.mMMLB,false);

            // Both prices must be usable. If either is zero, neither order is placed.
            if(userPriceInfo == 0 || userPriceInfo == 2 || userPriceInfo == 1) {
                float priceQBPC = PbSTD.StringToValue(orderPriceText_QBPC);
                float priceFSKC = PbSTD.StringToValue(orderPriceText_FSKC);
                if(priceQBPC == 0 || priceFSKC == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                    return;
                }
            }
            mTradeRecordQBPC.mWTPrice = orderPriceText_QBPC;
            mTradeRecordKJFS.mWTPrice = orderPriceText_FSKC;
            mTradeRecordQBPC.mWTSL = orderCount;
            // The reverse opens exactly the quantity being closed.
            mTradeRecordKJFS.mWTSL = orderCount;
            if (bIsPingJin)
            {
                mTradeRecordQBPC.mKPBZ = '2';
            }
            else
            {
                mTradeRecordQBPC.mKPBZ = '1';
            }
            // mKPBZ '0' marks the second order as an opening order.
            mTradeRecordKJFS.mKPBZ = '0';
            String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketCode);
            String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketCode);
            mTradeRecordQBPC.mGDZH = GDZH;
            mTradeRecordQBPC.mXWH = XWH;
            mTradeRecordQBPC.mSJType = '0';
            mTradeRecordKJFS.mGDZH = GDZH;
            mTradeRecordKJFS.mXWH = XWH;
            mTradeRecordKJFS.mSJType = '0';

            if (confirmDialog != null) {
                confirmDialog.dismiss();
            } else {
                confirmDialog = new PbAlertDialog(getActivity()).builder();
            }
            confirmDialog.clear();

            // The account cid is captured now, so a later confirm click uses the account that was
            // active when the dialog was built.
            final int cid = PbJYDataManager.getInstance().getCurrentCid();

            final String finalContractID = ContractID;
            boolean isShowDialog = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is_XDCDFS_Set_GJS", true);
            if (isShowDialog == false) {
                // The manager receives both records and carries out the close and the reopen
                // itself, reporting back through messageHandler.
                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC,mTradeRecordKJFS);
                PbGjsKJFSManager.getInstance().processKJFS(accountType,accountIndex,cid,messageHandler);
            }
            else
            {
                confirmDialog.setTitle("委托确认")
                        .setOptionInfo(finalContractID, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice,
                                mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(JYLX_Str)
                        .setKJFS()
                        .setOptionInfo_fs(finalContractID, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(JYLX_Str_fs)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC,mTradeRecordKJFS);
                                PbGjsKJFSManager.getInstance().processKJFS(accountType,accountIndex,cid,messageHandler);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
            }

        }

    }
}
