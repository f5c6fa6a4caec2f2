package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbWordsMapper;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements  View.OnClickListener,
                                                                    View.OnTouchListener, AdapterView.OnItemClickListener,
                                                                    RadioGroup.OnCheckedChangeListener
{
    ArrayList<PbStockSearchDataItem> stockSearchHistory;
    ArrayList<PbStockSearchDataItem> searchResults;
    private PbAlertDialog alertDialog2;

    private PbStockRecord currentStockRecord;

    ViewFlipper viewFlipper;

    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;

    /**
     * Builds one confirmation dialog listing only the records with a positive quantity. On
     * confirm, those records are resubmitted in close-today, close, open order. The parameter is
     * not read; the three fields are used instead. Expects splitOrderRecords to have run first so
     * every mWTSL parses as an int.
     */
    private void showOrderConfirmDialog(PbTradeLocalRecord tradeRecordZDWT)
    {
        String strTitle1 = "";
        String strTitle2 = "";
        String strTitle3 = "";
        PbTradeLocalRecord tmpRecordA = new PbTradeLocalRecord();
        PbTradeLocalRecord tmpRecordB = new PbTradeLocalRecord();
        PbTradeLocalRecord tmpRecordC = new PbTradeLocalRecord();

        //标志位：0x04平今，0x02平仓，0x01开仓
        int orderCount = 0;
        byte flag = 0x00;
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x04;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x02;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0)
        {
            orderCount++;
            flag |= 0x01;
        }

        //三单
        if (orderCount == 3)
        {
            if (mTradeRecordZDWTPJ.mMMLB == '0')
            {
                strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
            }
            else if (mTradeRecordZDWTPJ.mMMLB == '1')
            {
                strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
            }

            if (mTradeRecordZDWTPC.mMMLB == '0')
            {
                strTitle2 = PbWordsMapper.share().ss_cash_trade("买入平仓");
            }
            else if (mTradeRecordZDWTPC.mMMLB == '1')
            {
                strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
            }

            if (mTradeRecordZDWT.mMMLB == '0')
            {
                strTitle3 = PbWordsMapper.share().ss_cash_trade("买入开仓");
            }
            else if(mTradeRecordZDWT.mMMLB == '1')
            {
                strTitle3 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPJ.mWTPrice,
                            mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(strTitle1)
                    .setKJFS()
                    .setOptionInfo_fs(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPC.mWTPrice,
                            mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(strTitle2)
                    .setKJZD()
                    .setOptionInfo_zd(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWT.mWTPrice,
                            mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(strTitle3)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Close-today goes before close, and both go before open, matching the
                            // order the quantities were split in.
                            resubmitLocalOrder(mTradeRecordZDWTPJ);
                            resubmitLocalOrder(mTradeRecordZDWTPC);
                            resubmitLocalOrder(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
        //两单
        if (orderCount == 2)
        {
            // Two-order case copies the two non-empty records, in bit order, into tmpRecordA/B.
            // The dialog rows and the confirm handler then use the same order without checking
            // flag again.
            tmpRecordA.clear();
            tmpRecordB.clear();

            if (flag == 0x06)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                tmpRecordB.copy(mTradeRecordZDWTPC);

                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }

                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }


            }
            else if (flag == 0x05)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                tmpRecordB.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }

                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }
            else if (flag == 0x03)
            {
                tmpRecordA.copy(mTradeRecordZDWTPC);
                tmpRecordB.copy(mTradeRecordZDWT);

                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }

                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle2 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }


            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordA.mWTPrice,
                            tmpRecordA.mWTSL, null)
                    .setOptionJYLX(strTitle1).setKJFS()
                    .setOptionInfo_fs(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordB.mWTPrice,
                            tmpRecordB.mWTSL)
                    .setOptionJYLX_fs(strTitle2)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // tmpRecordA holds the higher bit, so closes still go before opens.
                            resubmitLocalOrder(tmpRecordA);
                            resubmitLocalOrder(tmpRecordB);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
        //一单
        if (orderCount == 1)
        {
            // One-order case copies the single non-empty record into tmpRecordA. Titles stay empty
            // if mMMLB is neither '0' nor '1'.
            tmpRecordA.clear();
            if (flag == 0x04)
            {
                tmpRecordA.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平今");
                }
                else if (mTradeRecordZDWTPJ.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平今");
                }
            }
            else if (flag == 0x02)
            {
                tmpRecordA.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入平仓");
                }
                else if (mTradeRecordZDWTPC.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出平仓");
                }
            }
            else if (flag == 0x01)
            {
                tmpRecordA.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("买入开仓");
                }
                else if (mTradeRecordZDWT.mMMLB == '1')
                {
                    strTitle1 = PbWordsMapper.share().ss_cash_trade("卖出开仓");
                }
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            tmpRecordA.mWTPrice,
                            tmpRecordA.mWTSL, null)
                    .setOptionJYLX(strTitle1)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            resubmitLocalOrder(tmpRecordA);

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    }).show();
        }
    }

    /**
     * Splits one order into close-today, close and open records held in the three fields. Each
     * starts cleared with quantity "0", so records that get no share stay at zero and are skipped
     * by showOrderConfirmDialog. data.mWTSL must parse as an int.
     */
    private void splitOrderRecords(PbTradeLocalRecord data)
    {
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        // Set to "0" rather than left empty, because Integer.valueOf in the dialog and in the
        // split would throw on an empty string.
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int iHSTPJCount = 0;
        int iHSTPCCount = 0;
        int iHSTZDCount = 0;

        JSONObject holdStockData = getHoldStockData();
        if (holdStockData != null )
        {
            JSONObject tempStockRecord = null;
            JSONArray stocks = (JSONArray)holdStockData.get("data");
            if (stocks != null)
            {
                int iSize = stocks.size();
                boolean bHaveRecord = false;
                for (int index = 0; index < iSize; index++)
                {
                    tempStockRecord = (JSONObject) stocks.get(index);
                    String stockcode = tempStockRecord.getAsString("63");
                    String marketcode = tempStockRecord.getAsString("54");
                    String lb = tempStockRecord.getAsString("112");
                    //持仓方向与委托方向相反
                    char lbFlag = '1';
                    if (data.mMMLB == '1')
                    {
                        lbFlag = '0';
                    }

                    // Any holding matching code, market and side overwrites the counts set by an
                    // earlier match. Only the last match in the array counts.
                    if (data.mStockCode.equalsIgnoreCase(stockcode) && data.mMarketCode.equalsIgnoreCase(marketcode) && lbFlag == lb.charAt(0))
                    {
                        bHaveRecord = true;
                        mTradeRecordZDWTPJ.mStockCode = stockcode;
                        mTradeRecordZDWTPJ.mMarketCode = marketcode;
                        mTradeRecordZDWTPC.mStockCode = stockcode;
                        mTradeRecordZDWTPC.mMarketCode = marketcode;
                        mTradeRecordZDWT.mStockCode = stockcode;
                        mTradeRecordZDWT.mMarketCode = marketcode;

                        // Markets that support close-today split holdings by field "742". Holdings
                        // that pass isJC feed the close-today record (mKPBZ '2'), and others feed
                        // the close record (mKPBZ '1'). Other markets always use the close record.
                        if (PbTradeData.IsTradeMarketSupportPingJin(data.mMarketCode) == true)
                        {
                            if (PbTradeData.isJC(tempStockRecord.getAsString("742")))
                            {
                                boolean bIsLong = false;
                                // Field "112" is the held side. A value of 0 marks the position as
                                // long, and this chooses which side's frozen quantity GetDJSL
                                // returns.
                                if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                                {
                                    bIsLong = true;
                                }

                                mTradeRecordZDWTPJ.mWTPrice = data.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                                String strCount = tempStockRecord.getAsString("137");
                                // "-99999999" in field "137" means the closable amount was not
                                // supplied. It is then computed as field "135" minus the frozen
                                // quantity, floored at 0. For example, 8 held with 3 frozen gives
                                // 5.
                                if (strCount.equalsIgnoreCase("-99999999"))
                                {
                                    int count = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockcode, marketcode, bIsLong, 0);
                                    count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                    if (count < 0)
                                    {
                                        count = 0;
                                    }
                                    strCount = PbSTD.IntToString(count);
                                }

                                iHSTPJCount = Integer.valueOf(strCount);
                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = data.mMMLB;
                                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                                mTradeRecordZDWT.mMMLB = data.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = data.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = data.mXWH;
                                mTradeRecordZDWTPJ.mSJType = data.mSJType;
                                mTradeRecordZDWT.mGDZH = data.mGDZH;
                                mTradeRecordZDWT.mXWH = data.mXWH;
                                mTradeRecordZDWT.mSJType = data.mSJType;
                            }
                            else
                            {
                                boolean bIsLong = false;
                                if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                                {
                                    bIsLong = true;
                                }

                                mTradeRecordZDWTPC.mWTPrice = data.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                                String strCount = tempStockRecord.getAsString("137");
                                if (strCount.equalsIgnoreCase("-99999999"))
                                {
                                    int count = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockcode, marketcode, bIsLong, 0);
                                    count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                    if (count < 0)
                                    {
                                        count = 0;
                                    }
                                    strCount = PbSTD.IntToString(count);
                                }

                                iHSTPCCount = Integer.valueOf(strCount);
                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = data.mMMLB;
                                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                                mTradeRecordZDWT.mMMLB = data.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = data.mGDZH;
                                mTradeRecordZDWTPC.mXWH = data.mXWH;
                                mTradeRecordZDWTPC.mSJType = data.mSJType;
                                mTradeRecordZDWT.mGDZH = data.mGDZH;
                                mTradeRecordZDWT.mXWH = data.mXWH;
                                mTradeRecordZDWT.mSJType = data.mSJType;
                            }
                        }
                        else
                        {
                            boolean bIsLong = false;
                            if (PbSTD.StringToValue(tempStockRecord.getAsString("112")) == 0.0f)
                            {
                                bIsLong = true;
                            }

                            mTradeRecordZDWTPC.mWTPrice = data.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = data.mWTPrice;

                            String strCount = tempStockRecord.getAsString("137");
                            if (strCount.equalsIgnoreCase("-99999999"))
                            {
                                int count = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockcode, marketcode, bIsLong, 0);
                                count = Integer.valueOf(tempStockRecord.getAsString("135")) - count;
                                if (count < 0)
                                {
                                    count = 0;
                                }
                                strCount = PbSTD.IntToString(count);
                            }

                            iHSTPCCount = Integer.valueOf(strCount);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = data.mMMLB;
                            mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                            mTradeRecordZDWT.mMMLB = data.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = data.mGDZH;
                            mTradeRecordZDWTPC.mXWH = data.mXWH;
                            mTradeRecordZDWTPC.mSJType = data.mSJType;
                            mTradeRecordZDWT.mGDZH = data.mGDZH;
                            mTradeRecordZDWT.mXWH = data.mXWH;
                            mTradeRecordZDWT.mSJType = data.mSJType;
                        }
                    }
                }

                // No holding on the opposite side matched, so the order stays a single open record
                // with the caller's quantity. The split below then gives it the whole quantity
                // again, since both close counts are 0.
                if (bHaveRecord == false)
                {
                    mTradeRecordZDWT.mStockCode = data.mStockCode;
                    mTradeRecordZDWT.mMarketCode = data.mMarketCode;
                    mTradeRecordZDWT.mWTSL = data.mWTSL;
                    mTradeRecordZDWT.mWTPrice = data.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                    mTradeRecordZDWT.mMMLB = data.mMMLB;
                    mTradeRecordZDWT.mGDZH = data.mGDZH;
                    mTradeRecordZDWT.mXWH = data.mXWH;
                    mTradeRecordZDWT.mSJType = data.mSJType;
                }
            }
            else
            {
                // A holdings payload without a "data" array returns early with the order copied
                // unchanged into the open record, skipping the split.
                mTradeRecordZDWT.mStockCode = data.mStockCode;
                mTradeRecordZDWT.mMarketCode = data.mMarketCode;
                mTradeRecordZDWT.mWTPrice = data.mWTPrice;
                mTradeRecordZDWT.mKPBZ = data.mKPBZ;
                mTradeRecordZDWT.mMMLB = data.mMMLB;
                mTradeRecordZDWT.mGDZH = data.mGDZH;
                mTradeRecordZDWT.mXWH = data.mXWH;
                mTradeRecordZDWT.mSJType = data.mSJType;
                mTradeRecordZDWT.mWTSL = data.mWTSL;
                return;
            }
        }

        // Reached with no holdings payload or with a matching holding. With no holdings payload
        // both close counts are still 0, so the whole quantity goes to the open record.
        iHSTZDCount = Integer.valueOf(data.mWTSL);
        // Fill order is close-today first, then close, then open. Example: order 10,
        // today-closable 3, closable 4 gives 3/4/3; order 5 gives 3/2/0; order 2 gives 2/0/0.
        if (iHSTZDCount >= (iHSTPJCount + iHSTPCCount))
        {
            iHSTZDCount = iHSTZDCount - iHSTPJCount - iHSTPCCount;
        }
        else if (iHSTZDCount > iHSTPJCount)
        {
            // The order exceeds the close-today amount but not both amounts together, so
            // close-today stays full, close takes the rest and nothing opens.
            iHSTPCCount = iHSTZDCount - iHSTPJCount;
            iHSTZDCount = 0;
        }
        else
        {
            // The order fits inside the close-today amount alone, so all of it is close-today and
            // the close amount found in holdings is dropped.
            iHSTPJCount = iHSTZDCount;
            iHSTPCCount = 0;
            iHSTZDCount= 0;
        }
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(iHSTPJCount);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(iHSTPCCount);
        mTradeRecordZDWT.mWTSL = String.valueOf(iHSTZDCount);
    }

}
