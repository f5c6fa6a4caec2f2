/*
 * Holds the values of one K-line bar, with Clear to zero every field and Copy to take every field
 * from another record, plus a nested holder of averaged values sized by MAX_KLINE_NUM.
 */
package com.galrero.uimanager.data;

import java.util.Arrays;

// K线信息
public class PbKLineRecord {
    
    public static final int KLINE_REQUEST_NUM = 200;
    
    /**
     * Sets the length of each PbKAverageInfo.data array.
     */
    public static final int MAX_KLINE_NUM = 800;
    
    public int time; // K线的时间
    
    public int date; // K线的日期
    
    public int open; // 开盘价
    
    public int high; // 最高价
    
    public int low; // 最低价
    
    public int close; // 收盘价
    
    public long volume; // 成交量
    
    public long amount; // 成交额
    
    public double ccl; // 持仓量
    
    public int clearPrice; // 结算价
    
    public double volSell; // 卖量
    
    public int raiseNum; // 上涨
    
    public int fallNum; // 下跌
    
    public void Clear() {
        time = 0;
        date = 0;
        open = 0;
        high = 0;
        low = 0;
        close = 0;
        volume = 0;
        amount = 0;
        ccl = 0;
        clearPrice = 0;
        volSell = 0;
        raiseNum = 0;
        fallNum = 0;
        
    }
    
    /**
     * Copies field by field, so the two records stay independent afterwards. A new field has to be
     * added here and in Clear.
     */
    public void Copy(PbKLineRecord kLineRecord) {
        time = kLineRecord.time;
        date = kLineRecord.date;
        open = kLineRecord.open;
        high = kLineRecord.high;
        low = kLineRecord.low;
        close = kLineRecord.close;
        volume = kLineRecord.volume;
        amount = kLineRecord.amount;
        ccl = kLineRecord.ccl;
        clearPrice = kLineRecord.clearPrice;
        volSell = kLineRecord.volSell;
        raiseNum = kLineRecord.raiseNum;
        fallNum = kLineRecord.fallNum;
    }
    
    /**
     * Each instance allocates 800 ints up front, whether or not they are used.
     */
    public static class PbKAverageInfo {
        public int[] data = new int[MAX_KLINE_NUM];
        
        public int para;
        
        public int color;
        
        /**
         * Prints the whole data array, all 800 values included.
         */
        @Override
        public String toString() {
            return "PbKAverageInfo{" + "data=" + Arrays.toString(data)
                    + ", para=" + para + ", color=" + color + '}';
        }
    }
}
