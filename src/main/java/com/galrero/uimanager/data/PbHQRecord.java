/*
 * Holds one quote snapshot for a contract: prices as int fields, volumes and amounts as doubles,
 * five bid and five ask levels in parallel arrays, plus two derived per-push values and two update
 * flags. The constructor gives every depth array exactly five slots, and copyData relies on that
 * because it copies five entries into this object's own arrays. copyData overwrites every field,
 * flags included, while isEqual compares only the market content and skips currentCJ,
 * currentCJAveragePrice and both flags. A caller can therefore use isEqual to tell whether a
 * pushed record changed anything before copying it in.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * 实时行情：价格、成交、五档买卖盘。价格为放大了 PriceRate 的整数。
 */
public class PbHQRecord implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable as long as the field layout is kept
     * compatible; changing a field's type or removing a field breaks reading older data.
     */
    private static final long serialVersionUID = 1L;

    //市场ID
    public short MarketID;
    //合约代码
    public String ContractID;
    //交易日期
    public int nTradeDate;
    //最近修改日期
    public int nUpdateDate;
    //最近修改时间
    public int nUpdateTime;
    //昨收
    public int nLastClose;
    //昨结
    public int nLastClear;
    //昨持仓
    public double dLastOpenInterest;
    //开盘
    public int nOpenPrice;
    //最高
    public int nHighPrice;
    //最低
    public int nLowPrice;
    //现价
    public int nLastPrice;
    //涨停价格
    public int nUpperLimit;
    //跌停价格
    public int nLowerLimit;
    //均价
    public int nAveragePrice;
    //结算价
    public int nClearPrice;
    //收盘价
    public int nClosePrice;
    //成交量
    public double volume;
    //成交额
    public double amount;
    //持仓量
    public double dOpenInterest;
    //成交笔数
    public int nTradeTicks;
    //买卖盘性质：1 外盘，2 内盘
    public int nTradeDirect;
    //当前成交量（现手）
    public int nCurrentVolume;
    //流动性
    public float dLiquidity;
    //5分钟涨速
    public float Min5UpRate;
    //5日均量
    public double Avg5Volume;
    //委比
    public float dWPL;
    //交易状态
    public byte TradingStatus;
    //买一到买五价格
    public int[] buyPrice;
    //买一到买五数量
    public long[] buyVolume;
    //卖一到卖五价格
    public int[] sellPrice;
    //卖一到卖五数量
    public long[] sellVolume;

    //本次推送与上次的成交量差
    public double currentCJ;
    //本次推送成交的均价
    public double currentCJAveragePrice;
    //有新数据未被读取
    public boolean bNewUpdated;
    //价格或成交量有变化
    public boolean bPriceOrVolumeUpdated;

    /**
     * ContractID starts as an empty string rather than null, and each depth array holds five
     * entries with index 0 as level one; every number and flag starts at zero or false.
     */
    public PbHQRecord() {
        ContractID = "";
        buyPrice = new int[5];
        buyVolume = new long[5];
        sellPrice = new int[5];
        sellVolume = new long[5];
    }

    public int getnLastClear() {
        return nLastClear;
    }

    public int getnLastClose() {
        return nLastClose;
    }

    public int getnLastPrice() {
        return nLastPrice;
    }

    public double getdLastOpenInterest() {
        return dLastOpenInterest;
    }

    public boolean isbNewUpdated() {
        return bNewUpdated;
    }

    /**
     * 全量复制，包括更新标志。
     */
    public void copyData(PbHQRecord record) {
        MarketID = record.MarketID;
        // A null ContractID in the source leaves this object's current code in place instead of
        // clearing it, so copying from a record with no code keeps the old one.
        if (record.ContractID != null) {
            ContractID = new String(record.ContractID);
        }
        nTradeDate = record.nTradeDate;
        nUpdateDate = record.nUpdateDate;
        nUpdateTime = record.nUpdateTime;
        nLastClose = record.nLastClose;
        nLastClear = record.nLastClear;
        dLastOpenInterest = record.dLastOpenInterest;
        nOpenPrice = record.nOpenPrice;
        nHighPrice = record.nHighPrice;
        nLowPrice = record.nLowPrice;
        nLastPrice = record.nLastPrice;
        nUpperLimit = record.nUpperLimit;
        nLowerLimit = record.nLowerLimit;
        nAveragePrice = record.nAveragePrice;
        nClearPrice = record.nClearPrice;
        nClosePrice = record.nClosePrice;
        volume = record.volume;
        amount = record.amount;
        dOpenInterest = record.dOpenInterest;
        nTradeTicks = record.nTradeTicks;
        nTradeDirect = record.nTradeDirect;
        nCurrentVolume = record.nCurrentVolume;
        dLiquidity = record.dLiquidity;
        Min5UpRate = record.Min5UpRate;
        Avg5Volume = record.Avg5Volume;
        dWPL = record.dWPL;
        TradingStatus = record.TradingStatus;
        // Exactly five entries are copied into the arrays this object already owns, so afterwards
        // the two records share no arrays and later changes to the source's depth do not show
        // here. A null source array throws NullPointerException, and a source array shorter than
        // five throws IndexOutOfBoundsException.
        System.arraycopy(record.buyPrice, 0, buyPrice, 0, 5);
        System.arraycopy(record.buyVolume, 0, buyVolume, 0, 5);
        System.arraycopy(record.sellPrice, 0, sellPrice, 0, 5);
        System.arraycopy(record.sellVolume, 0, sellVolume, 0, 5);
        // The derived values are copied as they are and are not recomputed from volume or amount.
        currentCJ = record.currentCJ;
        currentCJAveragePrice = record.currentCJAveragePrice;
        // The flags are copied too, so the copy reports the same unread or changed state as the
        // source; a reader that wants to mark data as consumed has to clear bNewUpdated itself
        // after copying.
        bNewUpdated = record.bNewUpdated;
        bPriceOrVolumeUpdated = record.bPriceOrVolumeUpdated;
    }

    /**
     * 比较行情内容（不含更新标志）。参数为 null 时返回 false。
     */
    public boolean isEqual(PbHQRecord record) {
        // The null check comes first so a missing record counts as different and the field reads
        // below cannot throw.
        if (record == null) {
            return false;
        }
        if (MarketID != record.MarketID) {
            return false;
        }
        // The code comparison is null-safe: two null codes count as equal, and a null code never
        // equals a non-null one.
        if (ContractID == null ? record.ContractID != null : !ContractID.equals(record.ContractID)) {
            return false;
        }
        // Float and double fields are compared with ==, so a field holding NaN never matches, not
        // even against an exact copy, while 0.0 and -0.0 do match. Arrays.equals compares element
        // by element, and two null arrays count as equal.
        return nTradeDate == record.nTradeDate
                && nUpdateDate == record.nUpdateDate
                && nUpdateTime == record.nUpdateTime
                && nLastClose == record.nLastClose
                && nLastClear == record.nLastClear
                && dLastOpenInterest == record.dLastOpenInterest
                && nOpenPrice == record.nOpenPrice
                && nHighPrice == record.nHighPrice
                && nLowPrice == record.nLowPrice
                && nLastPrice == record.nLastPrice
                && nUpperLimit == record.nUpperLimit
                && nLowerLimit == record.nLowerLimit
                && nAveragePrice == record.nAveragePrice
                && nClearPrice == record.nClearPrice
                && nClosePrice == record.nClosePrice
                && volume == record.volume
                && amount == record.amount
                && dOpenInterest == record.dOpenInterest
                && nTradeTicks == record.nTradeTicks
                && nTradeDirect == record.nTradeDirect
                && nCurrentVolume == record.nCurrentVolume
                && dLiquidity == record.dLiquidity
                && Min5UpRate == record.Min5UpRate
                && Avg5Volume == record.Avg5Volume
                && dWPL == record.dWPL
                && TradingStatus == record.TradingStatus
                && java.util.Arrays.equals(buyPrice, record.buyPrice)
                && java.util.Arrays.equals(buyVolume, record.buyVolume)
                && java.util.Arrays.equals(sellPrice, record.sellPrice)
                && java.util.Arrays.equals(sellVolume, record.sellVolume);
    }
}
