/*
 * Keeps one order on the device in protocol fields. A record starts cleared, can be reset with
 * clear and can be refilled from another record with copy, so one object can be reused across
 * orders.
 */
package com.galrero.uimanager.data;

/**
 * 本地保存的一笔委托（下单、快捷反手、全部平仓、自动拆单等用），字段名沿用交易协议的拼音缩写。
 */
public class PbTradeLocalRecord {
    //交易市场代码
    public String mMarketCode;
    //交易代码
    public String mStockCode;
    //买卖类别 '0' 买，'1' 卖
    public char mMMLB;
    //开平标志 '0' 开仓，'1' 平仓，'2' 平今
    public char mKPBZ;
    //委托数量
    public String mWTSL;
    //委托价格
    public String mWTPrice;
    //股东账号
    public String mGDZH;
    //席位号
    public String mXWH;
    //备兑标志 1 备兑
    public int mBDFlag;
    //价格类型
    public char mSJType;
    //委托编号
    public String mWTBH;
    //委托时间
    public String mWTSHJ;
    //委托状态
    public String mWTZT;
    //委托状态名称
    public String mWTZTMC;
    //下单席位
    public String mXDXW;
    //标的代码
    public String mBiaodiCode;
    //标的名称
    public String mBiaodiMC;
    //合约名称（行情名称）
    public String mStockMC;
    //扩展字段（委托的控制字段）
    public String mKZZD;
    //显示用的合约名称，未知时为null
    public String contractName;

    /**
     * Runs clear, so every string field starts as "" and contractName starts as null.
     */
    public PbTradeLocalRecord() {
        clear();
    }

    /**
     * 字符串字段清为空串（contractName 清为null），标志清为0。
     */
    public void clear() {
        mMarketCode = "";
        mStockCode = "";
        // This is the char with code 0, not '0', so a cleared record reads as neither buy nor
        // sell; mKPBZ likewise matches none of '0', '1' or '2'.
        mMMLB = 0;
        mKPBZ = 0;
        mWTSL = "";
        mWTPrice = "";
        mGDZH = "";
        mXWH = "";
        mBDFlag = 0;
        mSJType = 0;
        mWTBH = "";
        mWTSHJ = "";
        mWTZT = "";
        mWTZTMC = "";
        mXDXW = "";
        mBiaodiCode = "";
        mBiaodiMC = "";
        mStockMC = "";
        mKZZD = "";
        contractName = null;
    }

    /**
     * The source must not be null. Each field is assigned from it, including a null contractName.
     * The strings end up shared with the source, but Java strings are immutable, so a later change
     * to either record doesn't reach the other.
     */
    public void copy(PbTradeLocalRecord record) {
        mMarketCode = record.mMarketCode;
        mStockCode = record.mStockCode;
        mMMLB = record.mMMLB;
        mKPBZ = record.mKPBZ;
        mWTSL = record.mWTSL;
        mWTPrice = record.mWTPrice;
        mGDZH = record.mGDZH;
        mXWH = record.mXWH;
        mBDFlag = record.mBDFlag;
        mSJType = record.mSJType;
        mWTBH = record.mWTBH;
        mWTSHJ = record.mWTSHJ;
        mWTZT = record.mWTZT;
        mWTZTMC = record.mWTZTMC;
        mXDXW = record.mXDXW;
        mBiaodiCode = record.mBiaodiCode;
        mBiaodiMC = record.mBiaodiMC;
        mStockMC = record.mStockMC;
        mKZZD = record.mKZZD;
        contractName = record.contractName;
    }
}
