/*
 * Merges a list of history minute K-line bars into coarser bars. Consecutive bars that
 * PbKDateTools.same_trade_day matches are folded into one bar of at most iMinKType source bars,
 * which keeps the last bar's time and close, the highest high, the lowest low and the summed
 * volumes and amount. It returns null for a null or empty list or a null stock record.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;

import java.util.ArrayList;

public class PbContractDetailUtil
{
    public static ArrayList<PbKLineRecord> processHistoryMinutesKLine(ArrayList<PbKLineRecord> temporaryKLineArray, int targetMinKType, PbStockRecord stockRecord)
    {
        if (null == temporaryKLineArray || temporaryKLineArray.size() <= 0 || null == stockRecord)
        {
            return null;
        }

        ArrayList<PbKLineRecord> kLineTmpAry = null;
        // Number of source bars merged into one bar for the requested K-line type
        int iMinKType = 4;
        // Type 7 or 9 gives 3, 10 gives 6, 12 gives 2 and 13 keeps 4; any other value gives 1,
        // which leaves the bars unmerged.
        if (targetMinKType == 7 || targetMinKType == 9)
        {
            iMinKType = 3;
        }
        else if (targetMinKType == 10)
        {
            iMinKType = 6;
        }
        else if (targetMinKType == 12)
        {
            iMinKType = 2;
        }
        else if (targetMinKType != 13)
        {
            iMinKType = 1;
        }
        {
            int iKSize = temporaryKLineArray.size();
            int iSameMinSize = 0;

            PbKLineRecord originRecord = null;
            kLineTmpAry = new ArrayList<PbKLineRecord>();
            // Volume, amount and sell volume are zeroed because bar 0 is merged into its own copy
            // again at i = 0, so the sums count it once.
            originRecord = new PbKLineRecord();
            originRecord.Copy(temporaryKLineArray.get(0));
            originRecord.volume = 0;
            originRecord.amount = 0;
            originRecord.volSell = 0;
            for (int i = 0; i < iKSize; i++)
            {
                boolean bSameTime = false;
                bSameTime = PbKDateTools.same_trade_day(originRecord, temporaryKLineArray.get(i), stockRecord);

                // A group closes on a day change or once it holds iMinKType bars: with 3 and five
                // same-day bars, bars 0 to 2 merge and bars 3 to 4 form the second bar.
                if ((bSameTime) && (iSameMinSize < iMinKType))
                {
                    iSameMinSize++;
                    originRecord.date = temporaryKLineArray.get(i).date;
                    originRecord.time = temporaryKLineArray.get(i).time;

                    originRecord.close = temporaryKLineArray.get(i).close;
                    originRecord.clearPrice = temporaryKLineArray.get(i).clearPrice;
                    originRecord.ccl = temporaryKLineArray.get(i).ccl;
                    originRecord.high = Math.max(originRecord.high, temporaryKLineArray.get(i).high);
                    originRecord.low = Math.min(originRecord.low, temporaryKLineArray.get(i).low);
                    originRecord.volume += temporaryKLineArray.get(i).volume;
                    originRecord.volSell += temporaryKLineArray.get(i).volSell;
                    originRecord.amount += temporaryKLineArray.get(i).amount;
                    originRecord.raiseNum = temporaryKLineArray.get(i).raiseNum;
                    originRecord.fallNum = temporaryKLineArray.get(i).fallNum;
                }
                else
                {
                    kLineTmpAry.add(originRecord);
                    // The new group is the input element itself, not a copy, so later merges write
                    // into that element of temporaryKLineArray.
                    originRecord = temporaryKLineArray.get(i);

                    iSameMinSize = 1;
                }

                // The else branch never emits the last group, so it is added here.
                if (i >= iKSize - 1)
                {
                    kLineTmpAry.add(originRecord);
                }
            }
        }

        return kLineTmpAry;
    }
}
