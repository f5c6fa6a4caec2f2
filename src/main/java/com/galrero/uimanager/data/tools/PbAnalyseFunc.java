/*
 * Smooths a price or volume series with integer arithmetic and overwrites the input array in
 * place: simple, smoothed and exponential moving averages, mean absolute deviation, and deviation
 * against a supplied average series. Each routine works only on the first lCount elements, so the
 * array must be at least that long. Most routines round half up by adding half the divisor before
 * dividing. Callers that still need the raw values must copy them first.
 */
package com.galrero.uimanager.data.tools;

/**
 * Analyse算法
 */

public final class PbAnalyseFunc {
    /**
     *
     * @param outData 指标数据
     * @param lCount 周期数
     * @param iDays 当前MA的时间周期   iDays天MA线
     * 计算公式：M天内的收盘价之和÷M
     */
    public static final void MA(int[] outData, int lCount, int iDays) {
        long sum = 0, i, count;
        long k;
        int half = iDays / 2;
        // A series shorter than two points, or a period below two, is left unchanged.
        if (lCount < 2)
            return;

        if (iDays < 2)
            return;

        k = 1;

        // Walks from the newest index backwards, so each slot is overwritten only after its raw
        // value has been taken out of the running window sum; kk trails i by iDays and points at
        // the raw value entering the window. Example: values 1,2,3,4 with iDays 2 give index 3 as
        // (1+7)/2=4 and index 2 as (1+5)/2=3.
        if ((iDays < lCount)) {
            i = lCount - 1;
            count = lCount - iDays;
            sum = 0l;
            long kk = i;

            for (int x = 0; x < iDays; x++) {
                sum = sum + outData[(int)(kk)];
                kk--;
            }

            while (count > 0) {
                long temp = outData[(int)(i)];
                // k is fixed at 1, so this is the window sum divided by iDays, rounded half up
                // through half.
                outData[(int)(i)] = (int) ((half + k * sum) / iDays);
                sum = sum - temp;
                sum = sum + outData[(int)(kk)];
                count--;
                kk--;
                i--;
            }
        }

        // The first iDays entries were not touched above, so each one gets the rounded average of
        // all values up to it; in the example, index 1 becomes (1+3)/2=2.
        i = Math.min(lCount, iDays);
        sum = 0l;

        for (int x = 0; x < i; x++) {
            sum = sum + outData[x];
            outData[x] = (int) (((x + 1) / 2 + k * sum) / (x + 1));
        }
    }

    /**
     * Same algorithm as the int overload, applied to a long series with no narrowing of the
     * result.
     */
    public static void MA(long[] outData, int lCount, int iDays) {
        long sum = 0, i, count = 0;
        long k;
        int half = iDays / 2;
        if (lCount < 2)
            return;

        if (iDays < 2)
            return;

        k = 1;

        if ((iDays < lCount)) {
            i = lCount - 1;
            count = lCount - iDays;
            sum = 0;

            long kk = i;
            for (int x = 0; x < iDays; x++) {
                sum = sum + outData[(int) kk];
                kk--;
            }

            while (count > 0) {
                long temp = outData[(int) i];
                outData[(int) i] = (half + sum * k) / iDays;
                sum = sum - temp;
                sum = sum + outData[(int) kk];
                count--;
                kk--;
                i--;
            }
        }

        i = Math.min(lCount, iDays);
        sum = 0;
        for (int x = 0; x < i; x++) {
            sum = sum + outData[x];
            outData[x] = ((x + 1) / 2 + sum * k) / (x + 1);
        }
    }

    /**
     * 平滑移动平均
     * 计算公式:Y=(Y'×(N-M)+X×M+N/2)÷N，其中Y'为上一周期的值
     * */
     public static void SMA(long[] outData, int lCount, int N, int M) {
            int nI;
            long pre;

            // Returns without changes unless M is below N; the first element seeds the recursion
            // and keeps its value.
            if(M >= N)
                return;

            pre = outData[0];
            for( nI=1; nI < lCount; nI++ )
            {
                // Example with N=3, M=1, previous value 10 and new value 13: (13+20+1)/3=11.
                pre = (M*outData[nI] + (N-M)*pre + N/2)/N;
                outData[nI] = pre;
            }
        }


    /**
     * 指数移动平均(Exponential Moving Average，指数平均数指标
     * 又叫 EMA)
     * 计算公式:EMA(N)=2/(N+1)*(C-Y)+Y
     * 其中：Y为上一周期的EMA；C为当日指数点数或成交量；N为当日EMA的参数。
     * 公式的另一种写法是EMA(N)=[2C + (N-1) Y]/(N+1)
     * @param N
     * @param outData
     */
     public static void EMA(int outData[], int lCount, int N) {
            long dPreEMA, dVal;
            int nI, nLen;

            if (N < 1)
                return;

            // The first min(N, lCount) entries become cumulative averages, and dPreEMA ends
            // holding their raw sum.
            nLen = Math.min(N, lCount);
            dPreEMA = outData[0];
            for (nI = 1; nI < nLen; nI++) {
                dPreEMA = dPreEMA + outData[nI];
                outData[nI] = (int) (((nI + 1) / 2 + dPreEMA) / (nI + 1));
            }

            // Scaling the sum of N values by 1000 makes the state equal N*1000 times the EMA.
            // Example: N=2 with seed values 10 and 20 gives 30000; the next value 30 gives
            // (30000+120000)/3=50000, and 50000/2000=25.
            dPreEMA = (dPreEMA * 1000);
            for (nI = N; nI < lCount; nI++) {
                //2/(N+1)*(C-Y)+Y
                dVal = ((N - 1) * dPreEMA + 2 * N * 1000 * (long) outData[nI])
                        / (N + 1);
                dPreEMA = dVal;
                // This division truncates instead of rounding half up.
                dVal = (dVal / (1000 * N));
                outData[nI] = (int) dVal;
            }
        }

    /*
    计算公式：N天内每天收盘价与N日收盘价均值之差的绝对值之和除以N
    使用示例：
    S:=AVEDEV(CLOSE,5)    ,求出5天收盘平均偏差。
     * */
    public static final void AVEDEV(int[] outData, int lCount, int iDays) {
        long sum, sum_abs, i, j, count = 0;

        if (lCount < 2)
            return;

        if (iDays < 2)
            return;

        // Windows run from the newest index down to index iDays-1, where count reaches -1. Each
        // window reads only raw values, because the only slots already written lie above i. If
        // iDays exceeds lCount, the loop is skipped.
        i = lCount - 1;
        count = lCount - iDays;
        while (count >= 0) {
            sum = 0l;
            long kk = i;

            for (int x = 0; x < iDays; x++) {
                sum = sum + outData[(int) kk];
                kk--;
            }

            // Example window 2,4,9 with iDays 3: the mean is 16/3=5, the deviations sum to
            // 3+1+4=8, and the result is (8+1)/3=3.
            sum = (sum + iDays / 2) / iDays;
            sum_abs = 0l;
            kk = i;
            for (int x = 0; x < iDays; x++) {
                sum_abs = sum_abs + Math.abs(outData[(int) (kk)] - sum);
                kk--;
            }

            outData[(int) i] = (int) ((sum_abs + iDays / 2) / iDays);
            count--;
            i--;
        }

        // Leading entries without a full window, up to index min(lCount, iDays)-2, are set to
        // zero.
        i = Math.min(lCount, iDays) - 1;
        for (j = 0; j < i; j++)
            outData[(int) j] = 0;
    }

    /**
     * Same as the int overload, but it indexes i-x directly instead of using a separate counter.
     */
    public static final void AVEDEV(long[] outData, int lCount, int iDays) {
        long sum, sum_abs, i, count = 0;

        if (lCount < 2)
            return;

        if (iDays < 2)
            return;

        i = lCount - 1;
        count = lCount - iDays;
        while (count >= 0) {
            sum = 0;
            for (int x = 0; x < iDays; x++) {
                sum = sum + outData[(int) i - x];
            }

            sum = (sum + iDays / 2) / iDays;
            sum_abs = 0;
            for (int x = 0; x < iDays; x++) {
                sum_abs = sum_abs + Math.abs(outData[(int) i - x] - sum);
            }

            outData[(int) (i)] = (sum_abs + iDays / 2) / iDays;
            count--;
            i--;
        }

        i = Math.min(lCount, iDays) - 1;
        for (int x = 0; x < i; x++)
            outData[x] = 0;
    }
      /**
       * For each window ending at i, from the newest index down, stores the root of the mean
       * squared gap between outData and ma_outData. There is no guard on the inputs, so iDays of
       * zero makes the long division throw.
       */
      public static final void STD(long[] outData, long[] ma_outData,int lCount, int iDays) {
            long count, sum;
            int i, j;

            i = lCount - 1;

            count = lCount - iDays;

            while (count >= 0) {

                sum = 0;


                // The value written on the last pass of j is the one that stays. Example: gaps 3
                // and 4 with iDays 2 give sqrt(25/2=12)+0.5, which truncates to 3.
                for (j = 0; j < iDays; j++) {
                    int kk = i - j;
                    sum = (long) (sum + Math.pow((outData[kk] - ma_outData[kk]), 2));
                    // 平方和按整数平均后开方并四舍五入
                    outData[i] = (int) (Math.sqrt(sum / iDays) + 0.5);
                }

                count--;
                i--;
            }

        }
}
