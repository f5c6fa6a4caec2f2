/*
 * Turns the scaled integer quotes in PbStockRecord and its HQRecord into display text and colours,
 * and draws prices, volumes and percentages on a Canvas. Prices are integers divided by PriceRate
 * (10000 when PriceRate is 0), and most number formatting is handed to PbSTD.
 * getStringByFieldIDAllMarket picks a getStringByFieldID overload, which maps a field code through
 * getStringByInt, getZDF, getStringByVolume or PbFinanceModel; getColorByFieldID and
 * getColorByFieldIDOther map the same codes to colours. Option fields read latest prices via
 * getPriceByFieldNo and share the static m_dRateWithoutRisk. The draw methods leave colour and
 * alignment set on the caller's Paint.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbProfitRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Holds only static members and no instance state. The numeric field codes are interpreted
 * separately in the string methods and in both colour methods, so a new code has to be added to
 * each of them to be both shown and coloured.
 */
public class PbViewTools
{
    public static final int VIEW_GAINLOSSVIEW = 1;
    public static final int VIEW_TRENDLINE = 2;
    public static final int VIEW_KLINE_DAY = 3;
    public static final int VIEW_KLINE_WEEK = 4;
    public static final int VIEW_KLINE_MONTH = 5;
    public static final int VIEW_KLINE_1M = 6;
    public static final int VIEW_KLINE_3M = 7;
    public static final int VIEW_KLINE_5M = 8;
    public static final int VIEW_KLINE_15M = 9;
    public static final int VIEW_KLINE_30M = 10;
    public static final int VIEW_KLINE_60M = 11;
    public static final int VIEW_KLINE_120M = 12;
    public static final int VIEW_KLINE_240M = 13;
    public static final int VIEW_KLINE_BIAODI = 14;
    public static final int VIEW_TRENDLINE5 = 20;

    public static final int TEXTSIZE_S = 10;// 小字体
    public static final int TEXTSIZE_M = 14;// 中等字体
    public static final int TEXTSIZE_L = 20;// 大字体


    public static boolean isShouldForegraund = false;

    // 无风险利率
    public static double m_dRateWithoutRisk = 0.044;

    /**
     * 港股报价单位表
     */
    public static final int[] HK_PRICE_UPER_BOUND = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000,      99950000};
    /**
     * Parallel to HK_PRICE_UPER_BOUND by index, with 12 entries each. getHKPriceUnit and
     * getHKPriceByStep take HK_PRICE_UNIT[i] for the first bound i that the price is below, or
     * equal to when stepping down. Entry 0 pairs bound 0 with unit 0, so a non-negative price only
     * matches it when stepping down from exactly 0.
     */
    public static final int[] HK_PRICE_UNIT = {0, 10,50,100,200,500,1000,2000,5000,10000,20000,50000};


    /**
     * The result comes from the application context's resources, not from the passed context's own
     * resources.
     */
    public static DisplayMetrics getScreenSize(Context context)
    {
        DisplayMetrics metric = new DisplayMetrics();
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /*
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue)
    {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28. The cast truncates toward zero, so a negative
        // value is not rounded the same way.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     * 
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue)
    {
        // Inverse of dip2px with the same half-up rounding: 30px at density 3 gives 10 + 0.5,
        // truncated to 10, and 32px gives 10.67 + 0.5, truncated to 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * Uses a new default Paint, so the height reflects only the size and not any typeface set on a
     * caller's paint. The height spans from fm.top, which is negative, down to fm.descent, rounded
     * up, plus 2 pixels. DrawText uses the same formula when it is given an empty vertical band.
     */
    public static int getFontHeight(float fontSize)
    {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        int FontHeight = (int)(Math.ceil(fm.descent - fm.top) + 2);

        return FontHeight;
    }

    /**
     * Decodes an asset bitmap and returns only its alpha channel via extractAlpha, so the result
     * draws as a mask in whatever colour the Paint carries. A missing asset is logged and returns
     * null.
     */
    public static Bitmap getBitmapFromFile(Context context, String fileName)
    {
        InputStream assetFile;
        try
        {
            assetFile = context.getResources().getAssets().open(fileName);
        }
        catch(Exception e)
        {
            PbLog.e("PbMobile", "Icon File Not Found...");
            return null;
        }
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeStream(assetFile, null, null);
        return bitmap.extractAlpha();
    }

    /**
     * Same asset lookup as getBitmapFromFile, but the decoded bitmap keeps its colours. Returns
     * null when the asset cannot be opened.
     */
    public static Bitmap getBitmapFromFile_NoAlpha(Context context, String fileName)
    {
        InputStream assetFile;
        try
        {
            assetFile = context.getResources().getAssets().open(fileName);
        }
        catch(Exception e)
        {
            PbLog.e("qlmobile", "Icon File Not Found...");
            return null;
        }
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeStream(assetFile, null, null);
        return bitmap;
    }

    /**
     * Draws text anchored to a box. LEFT puts the start at (x1, y2) and RIGHT puts the end at (x2,
     * y2), so y2 is the baseline. CENTER uses the box centre for both x and the baseline. The
     * paint's colour and alignment stay changed after the call, and any other alignment value
     * draws nothing.
     */
    public static void DrawTextRect(Canvas canvas, String text, int x1, int y1, int x2, int y2, Paint paint,
        Align align, int color)
    {
        paint.setColor(color);
        paint.setTextAlign(align);

        float x = x1;
        float y = y2;
        if(align == Align.LEFT)
        {
            x = x1;
            y = y2;
        }
        else if(align == Align.RIGHT)
        {
            x = x2;
            y = y2;
        }
        else if(align == Align.CENTER)
        {
            // The shift by one halves the sum, so x1 10 and x2 25 give 17. CENTER only centres the
            // baseline, so the glyphs sit above the middle of the box.
            x = (x1 + x2) >> 1;
            y = (y1 + y2) >> 1;
        }
        else
            return;

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws text vertically centred in the band y1..y2. The paint's current alignment chooses x1,
     * x2 or their midpoint. Many callers pass 0 for one bound, which takes the font-height
     * fallback below whenever y2 is not above y1.
     */
    public static void DrawText(Canvas canvas, String text, int x1, int x2, int y1, int y2, Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.ascent is negative, so this is (band height + ascent height) / 2. With y1 0, y2 40
        // and ascent -20 it gives (40 + 20) / 2 = 30, putting the baseline at 30 and the ascent
        // part of the glyphs between 10 and 30, centred in the band. The int cast applies before
        // the division, so the halving truncates.
        int offset = (int)(y2 - y1 - fm.ascent) / 2;

        int newy2 = y1 + offset;


        // With an empty or inverted band, the height from getFontHeight's formula is used instead.
        // Top -22 and descent 6 give 30, and with ascent -19 the baseline lands at y1 + (30 + 19)
        // / 2 = y1 + 24.
        if(y2 <= y1)
        {
            offset = (int)(Math.ceil(fm.descent - fm.top) + 2);
            newy2 = y1 + (int)(offset - fm.ascent) / 2;
        }
        float x = x1;
        // The horizontal anchor follows the paint's existing alignment, so callers set alignment
        // before calling. RIGHT anchors at x2 and CENTER at the midpoint.
        Align align = paint.getTextAlign();
        if(align == Align.LEFT)
            x = x1;
        else if(align == Align.RIGHT)
            x = x2;
        else if(align == Align.CENTER)
            x = (x1 + x2) >> 1;
        else
            return;

        canvas.drawText(text, x, newy2, paint);
    }

    /**
     * Plain drawing at a given baseline. Like DrawTextRect, it leaves the colour and alignment set
     * on the shared paint.
     */
    public static void DrawText(Canvas canvas, String text, int x, int y, Paint paint, Align align, int color)
    {
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Passing 0 as y2 makes DrawText fall back to a one-line band starting at y1, for any y1 of 0
     * or more.
     */
    public static void DrawPrice(Canvas canvas, int x, int y1, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        DrawPrice(canvas, x, y1, 0, price, lastclearPrice, lastclosePrice, priceDecimal, priceRate, paint,
            bAlignRight);
    }

    /**
     * Formats the price with getStringByPrice and draws it in a band exactly as wide as the
     * measured text, so LEFT, RIGHT and CENTER alignment all place it between x and x plus its
     * width. When bAlignRight is false, the colour comes from comparing price with lastclosePrice
     * and alignment is forced to LEFT. When it is true, the paint's colour and alignment are used
     * as given.
     */
    public static void DrawPrice(Canvas canvas, int x, int y1, int y2, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        String text = getStringByPrice(price, lastclearPrice, priceDecimal, priceRate);
        if(!bAlignRight)
        {
            paint.setColor(getColor(price, lastclosePrice));
            paint.setTextAlign(Align.LEFT);
        }

        int measureWidth = (int)paint.measureText(text);
        DrawText(canvas, text, x, x + measureWidth, y1, y2, paint);
    }

    /**
     * Short form of DrawPrice_ZQ with y2 0, which triggers the one-line band fallback in DrawText.
     */
    public static void DrawPrice_ZQ(Canvas canvas, int x, int y1, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        DrawPrice_ZQ(canvas, x, y1, 0, price, lastclearPrice, lastclosePrice, priceDecimal, priceRate, paint, bAlignRight);
    }

    /**
     * Short form of DrawPrice_ZQ_Out with y2 0.
     */
    public static void DrawPrice_ZQ_Out(Canvas canvas, int x, int y1, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        DrawPrice_ZQ_Out(canvas, x, y1, 0, price, lastclearPrice, lastclosePrice, priceDecimal, priceRate, paint, bAlignRight);
    }

    /**
     * Short form of DrawPrice_ZQ_Inside with y2 0.
     */
    public static void DrawPrice_ZQ_Inside(Canvas canvas, int x, int y1, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        DrawPrice_ZQ_Inside(canvas, x, y1, 0, price, lastclearPrice, lastclosePrice, priceDecimal, priceRate, paint, bAlignRight);
    }

    /**
     * Draws a price starting at x without changing the paint colour. A zero price, which
     * getStringByPrice renders as "----", is replaced by PbSTD's formatting of 0 with the same
     * decimals and rate, so this variant does not show the dashes.
     */
    public static void DrawPrice_ZQ(Canvas canvas, int x, int y1, int y2, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        String text = getStringByPrice(price, lastclearPrice, priceDecimal, priceRate);

        if("----".equalsIgnoreCase(text))
        {
            text = PbSTD.DataToString(0L, priceDecimal, priceRate);
        }

        if(!bAlignRight)
        {
            paint.setTextAlign(Align.LEFT);
        }

        int measureWidth = (int)paint.measureText(text);
        DrawText(canvas, text, x, x + measureWidth, y1, y2, paint);
    }

    /**
     * Same text as DrawPrice_ZQ, but the band is placed to the left of x, so the text ends at x
     * instead of starting there.
     */
    public static void DrawPrice_ZQ_Out(Canvas canvas, int x, int y1, int y2, int price, int lastclearPrice,
        int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        String text = getStringByPrice(price, lastclearPrice, priceDecimal, priceRate);

        if("----".equalsIgnoreCase(text))
        {
            text = PbSTD.DataToString(0L, priceDecimal, priceRate);
        }

        if(!bAlignRight)
        {
            paint.setTextAlign(Align.LEFT);
        }

        int measureWidth = (int)paint.measureText(text);
        DrawText(canvas, text, x - measureWidth, x, y1, y2, paint);
    }

    /**
     * Like DrawPrice_ZQ, but keeps "----" for a zero price. The colour is left as the caller set
     * it.
     */
    public static void DrawPrice_ZQ_Inside(Canvas canvas, int x, int y1, int y2, int price,
        int lastclearPrice, int lastclosePrice, int priceDecimal, int priceRate, Paint paint, boolean bAlignRight)
    {
        String text = getStringByPrice(price, lastclearPrice, priceDecimal, priceRate);
        if(!bAlignRight)
        {
            paint.setTextAlign(Align.LEFT);
        }

        int measureWidth = (int)paint.measureText(text);
        DrawText(canvas, text, x, x + measureWidth, y1, y2, paint);
    }

    /**
     * Short form that passes 0 for the bottom bound, so DrawText sizes the band from the font.
     */
    public static void DrawVolume(Canvas canvas, int x, int y2, long Volume, int scale, int volDigit, Paint paint)
    {
        DrawVolume(canvas, x, y2, 0, Volume, scale, volDigit, paint);
    }

    /**
     * y2 is passed to DrawText as the band's top and y1 as its bottom. The band runs from 0 to x
     * with right alignment, so the number ends at x. getStringByVolume runs with bCurrent false,
     * so the value is only rounded by volDigit (100 when volDigit is not positive) and never
     * abbreviated. A zero volume prints "0" in white, and any other value prints in the fixed
     * colour.
     */
    public static void DrawVolume(Canvas canvas, int x, int y2, int y1, long Volume, int scale, int volDigit,
        Paint paint)
    {
        String text = getStringByVolume(Volume, scale, volDigit, 6, false, false);

        paint.setTextAlign(Align.RIGHT);
        paint.setColor(Volume == 0 ? Color.WHITE : -1119103);

        DrawText(canvas, text, 0, x, y2, y1, paint);
    }

    public static void DrawAmount(Canvas canvas, int x, int y2, long Amount, int scale, Paint paint)
    {
        DrawAmount(canvas, x, y2, 0, Amount, scale, paint);
    }

    /**
     * Same layout as DrawVolume with a fixed unit of 100, so an amount is rounded to hundreds
     * before printing: 12345 gives (12345 + 50) / 100 = 123.
     */
    public static void DrawAmount(Canvas canvas, int x, int y2, int y1, long Amount, int scale, Paint paint)
    {
        String text = getStringByVolume(Amount, scale, 100, 6, false, false);

        paint.setTextAlign(Align.RIGHT);
        paint.setColor(Amount == 0 ? Color.WHITE : -1119103);

        DrawText(canvas, text, 0, x, y2, y1, paint);
    }

    /**
     * priceDecimal is passed to getZDF as its divisor gap, unit as its basePrice, and bAlignRight
     * decides whether the sign is kept. When bAlignRight2 is true, the caller's colour and
     * alignment are kept. Otherwise the colour follows the sign of zdf, and the text is
     * right-aligned to end at x, with y2 as the band top.
     */
    public static void DrawZDF(Canvas canvas, int x, int y2, int zdf, int unit, int priceDecimal, boolean isShowZDFUint,
        boolean bAlignRight, Paint paint, boolean bAlignRight2)
    {
        String text = getZDF(zdf, priceDecimal, unit, isShowZDFUint, bAlignRight);

        if(!bAlignRight2)
        {
            paint.setColor(getColor(zdf));
            paint.setTextAlign(Align.RIGHT);
        }

        DrawText(canvas, text, 0, x, y2, 0, paint);

    }

    /**
     * Like DrawZDF, but never sets the colour.
     */
    public static void DrawZDF_ZQ(Canvas canvas, int x, int y2, int zdf, int basePrice, int priceDecimal,
        boolean isShowZDFUint, boolean bAlignRight, Paint paint, boolean bAlignRight2)
    {
        String text = getZDF(zdf, priceDecimal, basePrice, isShowZDFUint, bAlignRight);

        if(!bAlignRight2)
        {
            paint.setTextAlign(Align.RIGHT);
        }

        DrawText(canvas, text, 0, x, y2, 0, paint);
    }

    /**
     * The width is measured before the alignment is set, which does not change it. The band then
     * runs from x to x plus the width, so the text starts at x.
     */
    public static void DrawZDF_ZQ_Out(Canvas canvas, int x, int y2, int zdf, int basePrice, int priceDecimal,
        boolean isShowZDFUint, boolean bAlignRight, Paint paint, boolean bAlignRight2)
    {
        String text = getZDF(zdf, priceDecimal, basePrice, isShowZDFUint, bAlignRight);
        int measureWidth = (int)paint.measureText(text);

        if(!bAlignRight2)
        {
            paint.setTextAlign(Align.RIGHT);
        }

        DrawText(canvas, text, x, x + measureWidth, y2, 0, paint);
    }

    /**
     * The band runs from x minus the width to x, so the text ends at x.
     */
    public static void DrawZDF_ZQ_Inside(Canvas canvas, int x, int y2, int zdf, int basePrice, int priceDecimal,
        boolean isShowZDFUint, boolean bAlignRight, Paint paint, boolean bAlignRight2)
    {
        String text = getZDF(zdf, priceDecimal, basePrice, isShowZDFUint, bAlignRight);
        int measureWidth = (int)paint.measureText(text);

        if(!bAlignRight2)
        {
            paint.setTextAlign(Align.RIGHT);
        }

        DrawText(canvas, text, x - measureWidth, x, y2, 0, paint);
    }

    /**
     * Always right-aligns, so the number's last digit ends at x. y2 is used directly as the
     * baseline, without DrawText's centring.
     */
    public static void DrawInt(Canvas canvas, int x, int y2, int d, int alignStyle, int color, Paint paint)
    {
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.RIGHT);
        StringBuffer text = new StringBuffer();
        text.append(d);
        canvas.drawText(text.toString(), x, y2, paint);

    }

    /*
     * 递增或递减某个价格，根据指定的 decimalDigits 保留小数点：up 为 true 时增加，false 时减少
     */
    public static String getPriceByStep(String price, float d, boolean up, int decimalDigits)
    {
        BigDecimal bigDecimalPrice;
        BigDecimal priceStep;

        // A negative digit count is treated as 0, so the result is a whole number.
        if(decimalDigits < 0)
            decimalDigits = 0;

        // Any text BigDecimal cannot parse, null included, is treated as 0, so the step starts
        // from zero instead of failing.
        try
        {
            bigDecimalPrice = new BigDecimal(price);
        }
        catch(Exception e)
        {
            bigDecimalPrice = new BigDecimal("0");
        }

        // A zero step skips the arithmetic, so the call only rescales the price: "3.145" with 2
        // digits gives "3.15".
        if(d != 0)
        {
            try
            {
                // new BigDecimal(float) widens to double and keeps the exact binary value, so
                // 0.01f becomes slightly less than 0.01. The later setScale absorbs this: "10.00"
                // plus 0.01f rounds to "10.01". A NaN or infinite step makes the constructor
                // throw, and the step falls back to 0.
                priceStep = new BigDecimal(d);
            }
            catch(Exception e)
            {
                priceStep = new BigDecimal("0");
            }

            if(up)
                bigDecimalPrice = bigDecimalPrice.add(priceStep);
            else
                bigDecimalPrice = bigDecimalPrice.subtract(priceStep);
        }

        bigDecimalPrice = bigDecimalPrice.setScale(decimalDigits, BigDecimal.ROUND_HALF_UP);

        String tmpPrice = bigDecimalPrice.toPlainString();
        // A result below zero after rounding is replaced by zero at the same scale: "0.01" minus
        // 0.05 gives "-0.04", which is returned as "0.00".
        if(tmpPrice.startsWith("-"))
        {
            // 价格不能小于0
            bigDecimalPrice = new BigDecimal("0");
            bigDecimalPrice = bigDecimalPrice.setScale(decimalDigits, BigDecimal.ROUND_HALF_UP);
            tmpPrice = bigDecimalPrice.toPlainString();
        }

        return tmpPrice;
    }

    /**
     * Formats a scaled integer price. A zero value returns "----" unless bAlignRight is true, in
     * which case the zero is formatted like any other value. The field-17 and field-32 paths use
     * this flag to show a real zero change.
     */
    public static String getStringByInt(int d, int priceDecimal, int priceRate, boolean bAlignRight)
    {
        if(d == 0 && !bAlignRight)
        {
            return "----";
        }

        if(priceRate == 0)
        {
            priceRate = 10000;
        }

        StringBuffer text = new StringBuffer();
        // Rounds half away from zero: 25000 at rate 10000 gives (25000 + 5000) / 10000 = 3, and
        // -25000 gives (-25000 - 5000) / 10000 = -3.
        if(priceDecimal == 0)
        {
            // 小数点位数为0时四舍五入取整
            return text.append((d + (d > 0 ? priceRate / 2 : -priceRate / 2)) / priceRate).toString();
        }

        // The value is rescaled by pound / rate in long arithmetic. pound comes from
        // PbSTD.getNumberPound of one less than the length PbSTD.getDataLength reports for
        // priceRate, or is 10000 if that length is not positive. PbSTD.DataToString then writes
        // the value with priceDecimal decimals.
        long rate = priceRate;
        int rateLength = PbSTD.getDataLength(rate);
        long pound = 10000L;
        if(rateLength > 0)
        {
            rateLength--;
            pound = PbSTD.getNumberPound(rateLength);
        }
        PbSTD.DataToString(text, d * pound / rate, priceDecimal, (int)pound);
        return text.toString();
    }

    /**
     * 计算从开盘到指定时间经过的分钟数
     * @param time 时间，末两位为秒
     * @param stockRecord
     * @return
     */
    public static int getMinutesFromStart(int time, PbStockRecord stockRecord)
    {
        // Splits an hhmmss time: 93045 gives hhmm 930 and, below, second 45.
        int hhmm = time / 100;
        // 夜盘跨过零点时，把时间加上2400再比较
        if(stockRecord.TradeFields > 0 && stockRecord.End[stockRecord.TradeFields - 1] > 2400
            && hhmm + 2400 < stockRecord.End[stockRecord.TradeFields - 1])
        {
            // Times past midnight are written above 2400 in the session table. An early-morning
            // hhmm whose value plus 2400 is below the last session's end is shifted up: with a
            // last End of 2630, 115 becomes 2515 and is compared with the night sessions.
            hhmm += 2400;
        }
        int second = time % 100;
        int workTime = getWorkTime(stockRecord);
        int minutes = 0;
        int i = 0;
        // Walks the sessions in order. A time before a session's start returns 0, as does a time
        // exactly at a start with zero seconds. Inside a session, the minutes from its start are
        // added and the loop stops.
        while(i < stockRecord.TradeFields)
        {
            if(hhmm < stockRecord.Start[i])
            {
                return 0;
            }
            if(hhmm == stockRecord.Start[i] && second == 0)
            {
                return 0;
            }
            // At or past this session's end, its full length is added. The loop moves on only for
            // the last session or once hhmm reaches the hhmm midpoint of the gap; End 1130 and
            // next Start 1300 give (1130 + 1300) >> 1 = 1215. Before that point, the count stops
            // at the end of this session.
            if(hhmm >= stockRecord.End[i])
            {
                int next = i + 1;
                if(next >= stockRecord.TradeFields
                    || hhmm >= (stockRecord.Start[next] + stockRecord.End[i]) >> 1)
                {
                    minutes += getMinutes(stockRecord.Start[i], stockRecord.End[i]);
                    i++;
                    continue;
                }
                minutes += getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
            else
            {
                minutes += getMinutes(stockRecord.Start[i], hhmm);
            }
            break;
        }
        // A partly elapsed minute counts as a whole one. 9:30:45 in a session starting at 930 adds
        // getMinutes(930, 930) = 0 plus this 1, giving 1.
        if(second > 0)
        {
            minutes++;
        }
        // The count is capped at the total trading minutes, which is also what a time after the
        // last session yields.
        if(minutes < workTime)
        {
            return minutes;
        }
        return workTime;
    }

    /**
     * 两个 hhmm 时间之间的分钟数
     */
    public static int getMinutes(int start, int end)
    {
        // Works on hhmm values by borrowing across hours: 1045 to 1100 gives 1 * 60 + (0 - 45) =
        // 15, and 2300 to 2630 gives 3 * 60 + 30 = 210. An end before the start gives a negative
        // count.
        int hours = end / 100 - start / 100;
        return end % 100 - start % 100 + hours * 60;
    }

    /**
     * 全部交易时段的总分钟数
     */
    public static int getWorkTime(PbStockRecord stockRecord)
    {
        // Sums each session's length from Start[i] to End[i], and is 0 when TradeFields is 0.
        // Sessions 930–1130 and 1300–1500 give 120 + 120 = 240.
        int minutes = 0;
        for(int i = 0; i < stockRecord.TradeFields; i++)
        {
            minutes += getMinutes(stockRecord.Start[i], stockRecord.End[i]);
        }
        return minutes;
    }

    public static String getStringByFloatPrice(float price, int priceRate, int priceDecimal)
    {
        // The inner format builds the pattern: priceDecimal 2 gives "%.2f", so 3.14159 prints as
        // "3.14", using the default locale's decimal separator.
        return String.format(String.format("%%.%df", priceDecimal), price);
    }

    /**
     * Formats a scaled price, returning "----" for 0 and using rate 10000 when priceRate is 0. The
     * number of digits after the point is capped by the size of the scaled integer, so large
     * values keep fewer decimals.
     */
    public static String getStringByPrice(int price, int lastPrice, int priceDecimal, int priceRate)
    {
        if(price == 0)
        {
            return "----";
        }

        int rate = 10000;
        if(priceRate != 0)
        {
            rate = priceRate;
        }

        int gap = 4;

        // The cap by magnitude works like this. 1e9 and above allow 1 decimal, 1e8 up to 1e9 allow
        // 2, and 1e7 up to 1e8 allow 3. 1e6 up to 1e7 allow 4, and anything below 1e6, negative
        // differences included, allows 5. So 123456789 with priceDecimal 4 is printed with 2
        // decimals.
        if(price >= 1000000000)
        {
            // 十亿以上
            gap = 1;
        }
        else if(price >= 100000000)
        {
            // 亿以上
            gap = 2;
        }
        else if(price >= 10000000)
        {
            gap = 3;
        }
        else if(price < 1000000)
        {
            gap = 5;
        }

        if(priceDecimal > gap)
        {
            priceDecimal = gap;
        }

        // A negative priceDecimal left after the cap becomes 2.
        if(priceDecimal < 0)
        {
            priceDecimal = 2;
        }
        else if(priceDecimal == 0)
        {
            PbSTD.LongtoString(price);
        }

        return PbSTD.DataToString(price, priceDecimal, rate);
    }

    /***
     * 获取龙虎比率
     * @param d
     * @return
     */
    public static String getRateLongHu(int d, boolean dataRate, boolean updown)
    {
        // Zero returns "0.00%" whatever dataRate says. Other values are multiplied by 100 in long
        // arithmetic, so a large int cannot overflow, and are written with 2 decimals by
        // PbSTD.DataToString.
        if(d == 0)
        {
            return "0.00%";
        }
        else
        {
            StringBuffer text = new StringBuffer();
            PbSTD.DataToString(text, d*100L, 2,0);
            if(dataRate)
            {
                text.append("%");
            }
            // Only positive values get an explicit "+", and only when updown is true.
            if(updown && d > 0)
            {
                text.insert(0, "+");
            }
            return text.toString();
        }
    }

    public static String getStringByLongHu(long d)
    {
        // Zero returns "0.00" directly. Negative values get a leading "-" and are then formatted
        // as positive.
        if(d == 0)
        {
            return "0.00";
        }
        else
        {
            StringBuffer text = new StringBuffer();
            if(d < 0)
            {
                text.insert(0, "-");
                d *= -1;
            }

            // d is divided by 10000 in two steps with rounding in the second. integerPart and fraction are then
            // the integer part and the hundredths. Example: 123456789 gives hundredths 12346, so integerPart is 123
            // and fraction is 46.
            long hundredths = d / 100;
            // The first division truncates and only the second rounds. So d 4950 gives 49 and then
            // 0, printing "0.00", while 5000 gives 50 and then 1, printing "0.01".
            hundredths = (hundredths + 50) / 100;

            long integerPart = hundredths / 100;
            long fraction = hundredths % 100;

            text.append(integerPart);
            text.append('.');
            // Pads single-digit hundredths, so fraction 5 prints as ".05".
            text.append(fraction < 10 ? "0" + fraction : String.valueOf(fraction));

            return text.toString();
        }
    }

    /***
     * 返回成交量字符串
     * 
     * @param d
     * @param scale 市场，3 时按港股方式缩写
     * @param unit 换算单位，不大于0时按100
     * @param width 显示宽度
     * @param bZero 为0时返回"0"
     * @param bCurrent 为 false 时只换算不缩写
     * @return
     */
    public static String getStringByVolume(long d, int scale, int unit, int width, boolean bZero, boolean bCurrent)
    {
        // bZero only turns the zero case into "0"; otherwise zero goes through the normal path.
        if(bZero)
        {
            if(d == 0)
            {
                return "0";
            }
        }

        StringBuffer text = new StringBuffer();

        // Without bCurrent, the value is rounded half-up to the unit (100 when unit is not
        // positive) and printed as a plain absolute number; the sign is restored below. -250 with
        // unit 100 gives (-250 + 50) / 100 = -2, written as "2" and then "-2".
        if(!bCurrent)
        {
            if(unit > 0)
                d = (d + unit / 2) / unit;
            else
                d = (d + 50) / 100;
            text.append(d < 0 ? -d : d);
        }
        else
        {
            // With bCurrent, scale 3 abbreviates the raw value with IntToWidth_HK without the unit
            // division. Other scales round by unit first and use IntToWidth. width is the display
            // width those helpers fit the text into.
            if(scale == 3)
            {
                IntToWidth_HK(d, width, text);
            }
            else
            {
                if(unit > 0)
                    d = (d + unit / 2) / unit;
                else
                    d = (d + 50) / 100;

                IntToWidth(d, width, text);
            }
        }

        // The abbreviators write only the magnitude, so the sign is added here for every path.
        if(d < 0)
        {
            text.insert(0, "-");
        }

        return text.toString();
    }

    /**
     * For scale 3, the amount is rounded by unit here. getStringByVolume then skips its own unit
     * step on the bCurrent path for scale 3, but repeats it when bCurrent is false. Callers in
     * this class pass unit 1, where both steps leave the value unchanged.
     */
    public static String getStringByAmount(long d, int scale, int unit, int width, boolean bZero, boolean bCurrent)
    {
        if(bZero)
        {
            if(d == 0)
            {
                return "0";
            }
        }

        long amount = d;
        if(scale == 3) // 港股的成交金额先按单位换算
        {
            if(unit > 0)
                amount = (amount + unit / 2) / unit;
            else
                amount = (amount + 50) / 100;
        }

        return getStringByVolume(amount, scale, unit, width, bZero, bCurrent);
    }

    /***
     * 返回股字符串
     * 
     * @param d
     * @param bZero
     *            为0时 返回"0"
     * @return
     */
    public static String getStringByGu(long d, int scale, int unit, int width, boolean bZero)
    {
        if(bZero)
        {
            if(d == 0)
            {
                return "0";
            }
        }

        StringBuffer text = new StringBuffer();

        // Rounds half-up to unit (100 when unit is not positive) before IntToWidth_Gu abbreviates.
        if(unit > 0)
            d = (d + unit / 2) / unit;
        else
            d = (d + 50) / 100;

        IntToWidth_Gu(d, width, text);

        // IntToWidth_Gu writes the magnitude, so a negative input gets its '-' here. A value that
        // rounds to zero prints "----".
        if(d < 0)
        {
            text.insert(0, "-");
        }

        return text.toString();
    }

    /***
     * 返回未经处理的股字符串
     * 
     * @param d
     * @param bZero
     *            为0时 返回"0"
     * @return
     */
    public static String getStringByGu_unprocess(long d, int scale, int unit, int width, boolean bZero)
    {
        // Returns d as plain digits. With or without bZero, a zero prints "0", and scale, unit and
        // width do not change the text.
        if(bZero)
        {
            if(d == 0)
            {
                return "0";
            }
        }

        StringBuffer text = new StringBuffer();

        text = text.append(d);
        return text.toString();
    }

    /**
     * 根据行情字段号，得到对应的价格字符串
     * @param fieldNo
     * @return
     */
    public static String getStrPriceByFieldNo(int fieldNo,PbStockRecord stockRecord)
    {
        // Returns an empty string when the record or its HQRecord is null, and "----" for any
        // field other than 5.
        String result = "";
        if(stockRecord != null && stockRecord.HQRecord != null)
        {
            PbHQRecord qdata = stockRecord.HQRecord;
            int zql = 0;
            switch(fieldNo)
            {
                case 5: // 现价
                    // A missing last price falls back to PbDataTools.getLastBasePrice, so the text
                    // shows that base price instead of dashes.
                    if(qdata.nLastPrice == 0)
                    {
                        zql = PbDataTools.getLastBasePrice(stockRecord);
                    }
                    else
                    {
                        zql = qdata.nLastPrice;
                    }
                    result = getStringByPrice(zql, zql, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                default:
                    result = "----";
                    break;
            }
        }
        return result;
    }


    /**
     * Returns a price as a float by formatting it with getStringByPrice and parsing the text with
     * PbSTD.StringToValue. The value therefore carries the decimal cap of getStringByPrice; scaled
     * values of 1e8 and above keep only 2 decimals.
     */
    public static float getPriceByFieldNo(int fieldNo,PbStockRecord stockRecord)
    {
        String result = "";
        if(stockRecord != null && stockRecord.HQRecord != null)
        {
            PbHQRecord qdata = stockRecord.HQRecord;
            int zql = 0;
            switch(fieldNo)
            {
                case 1: // 昨收
                    zql = qdata.nLastClose;
                    result = getStringByPrice(zql, qdata.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 2: // 今开
                    zql = qdata.nOpenPrice;
                    result = getStringByPrice(zql, qdata.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 3: // 最高价
                    zql = qdata.nHighPrice;
                    result = getStringByPrice(zql, qdata.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 4: // 最低价
                    zql = qdata.nLowPrice;
                    result = getStringByPrice(zql, qdata.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 5: // 现价
                    if(qdata.nLastPrice == 0)
                    {
                        zql = PbDataTools.getLastBasePrice(stockRecord);
                    }
                    else
                    {
                        zql = qdata.nLastPrice;
                    }
                    result = getStringByPrice(zql, zql, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 17: // 涨跌
                {
                    // The change uses the last price when there is one. Otherwise getTradedPrice
                    // returns the first sell price when it equals the first buy price, or the base
                    // itself. getStringByPrice turns a zero change into "----".
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(qdata.nLastPrice == 0)
                    {
                        zql = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        zql = qdata.nLastPrice;
                    }
                    result = getStringByPrice(zql - base, zql, stockRecord.PriceDecimal, stockRecord.PriceRate);
                }
                break;
                case 32: // 带符号的涨跌
                {
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(qdata.nLastPrice == 0)
                    {
                        zql = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        zql = qdata.nLastPrice;
                    }
                    result = getStringByPrice(zql - base, zql, stockRecord.PriceDecimal, stockRecord.PriceRate);

                    if((qdata.nLastPrice - base) > 0)
                    {
                        result = "+" +result;
                    }
                }
                    break;
                case 70: // 涨停价
                    zql = qdata.nUpperLimit;
                    result = getStringByPrice(zql, qdata.nUpperLimit, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 71: // 跌停价
                    zql = qdata.nLowerLimit;
                    result = getStringByPrice(zql, qdata.nLowerLimit, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 72: // 买价
                    // Bid and ask use only the first level of the book.
                    zql = qdata.buyPrice[0];
                    result = getStringByPrice(zql, 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                case 73: // 卖价
                    zql = qdata.sellPrice[0];
                    result = getStringByPrice(zql, 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    break;
                default:
                    break;
            }
        }
        return PbSTD.StringToValue(result);
    }


    /***
     * 获取溢价率
     * @param price
     * @param popRecord option
     * @param underLyingRecord
     * @return
     */
    public static float getYJL(float price, PbStockRecord popRecord, PbStockRecord underLyingRecord)
    {
        float base = 0;
        float strikePrice;
        float yjl = 0;
        // The latest underlying price comes from field 5, which already falls back to the base
        // price when there is no last price. The extra fallback here covers a parsed value of 0.
        base = getPriceByFieldNo(5, underLyingRecord);//标的的最新价
        if(base == 0)
        {
            base = PbDataTools.getLastBasePrice(underLyingRecord);
        }

        if(popRecord != null && popRecord.OptionRecord != null)
        {
            strikePrice = popRecord.OptionRecord.StrikePrice;
            // OptionCP 0 uses (price + strike) / base - 1 and OptionCP 1 uses 1 - (strike - price)
            // / base. Any other OptionCP, or a missing OptionRecord, leaves 0. Price 0.5, strike
            // 10 and base 10 give 0.05 for OptionCP 0, returned as 5.0. A zero base makes the
            // float division infinite or NaN rather than throwing.
            if(popRecord.OptionRecord.OptionCP == 0)
            {
                yjl = (price + strikePrice) / base - 1;
            }
            else if(popRecord.OptionRecord.OptionCP == 1)
            {
                yjl = 1 -(strikePrice - price) / base;
            }
        }
        return 100 * yjl;
    }

    /***
     * 是否为实值期权
     * @return
     */
    public static boolean isRealValueOPtion(PbStockRecord popRecord, PbStockRecord underLyingRecord)
    {
    	// True only when OptionRecord exists and the strike is below the underlying price for
    	// OptionCP 0, or above it for OptionCP 1. Equal prices give false.
    	boolean bIsRealValueOption = false;
    	
        float base = 0;
        float strikePrice;
        base = getPriceByFieldNo(5, underLyingRecord);
        if(base == 0)
        {
            base = PbDataTools.getLastBasePrice(underLyingRecord);
        }
        if (popRecord != null && popRecord.OptionRecord != null)
        {
        	strikePrice = popRecord.OptionRecord.StrikePrice;
        	if(popRecord.OptionRecord.OptionCP == 0)
        	{
        		if (strikePrice < base)
        		{
        			bIsRealValueOption = true;
        		} 		
        	}
        	else if(popRecord.OptionRecord.OptionCP == 1)
        	{
        		if (strikePrice > base)
        		{
        			bIsRealValueOption = true;
        		}
        	}
        	
        }
        return bIsRealValueOption;
    }

    /***
     * 
     * @param popRecord
     * @param underLyingRecord
     * @return
     */
    public static float getXZD(PbStockRecord popRecord, PbStockRecord underLyingRecord)
    {
        float base = 0;
        float strikePrice;
        float xzd = 0;
        base = getPriceByFieldNo(5, underLyingRecord);//标的的最新价
        if(base == 0)
        {
            base = PbDataTools.getLastBasePrice(underLyingRecord);
        }

        if(popRecord != null && popRecord.OptionRecord != null)
        {
            strikePrice = popRecord.OptionRecord.StrikePrice;
            // OptionCP 0 divides (strike - base) by base, and OptionCP 1 divides (base - strike)
            // by strike. Strike 11 and base 10 give 10.0 for OptionCP 0 and about -9.09 for
            // OptionCP 1.
            if(popRecord.OptionRecord.OptionCP == 0)
            {
                xzd = (strikePrice-base) / base ;
            }
            else if(popRecord.OptionRecord.OptionCP == 1)
            {
                xzd = (base-strikePrice) / strikePrice;
            }
        }
        return 100 * xzd;
    }

    /***
     * 获取成交量
     * @param d
     * @param scale
     * @param unit
     * @param bZero
     * @return
     */
    public static String getVolume(long d, int scale, int unit, boolean bZero)
    {

        // For scale 3, d is multiplied by unit and printed without abbreviation by
        // getStringByVolume with unit 1, which leaves the product as it is. A zero prints "0" on
        // this path even without bZero, while other scales print "----".
        if(scale == 3) // 港股的手数要转成股数
        {
            return getStringByVolume(d*unit, scale, 1, 6, bZero, false);
        }
        StringBuffer text = new StringBuffer();
        if(bZero)
        {
            if(d == 0)
            {
                return "0";
            }
        }

        // Other scales show "----" for zero unless bZero asked for "0". They then round half-up by
        // unit (100 when unit is not positive) and keep the sign: -250 with unit 100 gives "-2".
        if(d == 0)
        {
            return "----";
        }
        else
        {
            if(unit > 0)
                d = (d + unit / 2) / unit;
            else
                d = (d + 50) / 100;
            text = text.append(d);
        }
        return text.toString();
    }

    /**
     * 按宽度缩写数值，返回单位级别
     * 
     * @param text
     * @return
     */
    public static int WidthString(int i, int digit, double d, StringBuffer text)
    {
        text.delete(0, text.length());
        long ld = (long)(d * 10000);
        PbSTD.DataToString(text, ld, 2, 0);
        int serlen = text.length();

        // When the text is too long and the level is below 2, the value is divided again; digit
        // shrinks by one only at level 0. From level 2 on, or when the text fits, the room left
        // decides the format.
        if((digit < serlen - 3) && (i < 2))
        {
            if(i == 0)
            {
                digit = digit - 1;
            }
        }
        else
        {
            // rest is the room left after the integer part. rest 1 prints the value rounded to a
            // whole number, rest 2 gives 1 decimal, and 3 or more gives 2. With serlen 7 and digit
            // 5, rest is 1, so only the rounded integer is kept.
            int rest = digit - serlen + 3;
            if(rest >= 1)
            {
                if(rest == 1)
                {
                    text.delete(0, text.length());
                    text.append((long)(d + 0.5));
                    return i;
                }
                int decimal = rest - 1;
                if(decimal < 0)
                {
                    decimal = 0;
                }
                else if(decimal > 2)
                {
                    decimal = 2;
                }
                text.delete(0, text.length());
                PbSTD.DataToString(text, ld, decimal, 0);
                return i;
            }
        }

        // A rest below 1 at level 2 or higher also lands here, so division continues past level 2
        // until the value fits.
        d /= 10000;
        i++;
        return WidthString(i, digit, d, text);
    }

    /***
     * 
     * @param d
     * @param digit
     * @param text
     * @return
     */
    public static int IntToWidth_Gu(long d, int digit, StringBuffer text)
    {
        // Zero appends "----" and returns the text length rather than a level.
        if(d == 0)
        {
            text.append("----");
            return text.length();
        }
        else if(d < 0)
        {
            // A negative value is handled by IntToWidth, not by this method, with one character
            // kept for the sign; the caller adds the '-'.
            return IntToWidth(-d, digit - 1, text);
        }
        else
        {
            // i 单位 0 没单位，1 是万， 2是亿
            int i = 0;
            long len = 0;
            String s;
            text.append(d);
            len = text.length();

            // Values below 100 that fit are left as the digits just appended. Anything else is
            // divided by 100 and abbreviated by WidthString, which clears the buffer first. Level
            // 1 appends 万, level 2 appends 亿, and other levels get no suffix.
            if((digit >= len) && (d < 100))
            {
                return 0;
            }
            // digit - 1 reserves one character for the suffix.
            i = WidthString(1, digit - 1, d / 100.0, text);
            switch (i)
            {
                case 1:
                    s = "万";
                    break;

                case 2:
                    s = "亿";
                    break;
                default:
                    return i;
            }
            text.append(s);
            return i;
        }
    }

    /**
     * 单位缩写
     * 
     * @param d
     * @param digit
     * @param text
     * @return
     */
    public static int IntToWidth(long d, int digit, StringBuffer text)
    {
        // Zero appends "----" and returns the text length. A negative value recurses on its
        // magnitude with one character less, leaving the '-' to the caller.
        if(d == 0)
        {
            text.append("----");
            return text.length();
        }
        else if(d < 0)
        {
            return IntToWidth(-d, digit - 1, text);
        }
        else
        {
            // i 单位 0 没单位，1 是万， 2是亿， 3是万亿
            int i = 0;
            long len = 0;
            String s;
            text.append(d);
            len = text.length();

            // Values below 10000 that fit the width stay as plain digits. Larger or wider values
            // are divided by 10000 and sized by WidthString. Level 1 appends 万, level 2 appends 亿,
            // level 3 appends 万亿, and any higher level gets no suffix. 123456 at width 6 is passed
            // on as 12.3456 with 5 characters of room.
            if((digit >= len) && (d < 10000))
            {
                return 0;
            }
            i = WidthString(1, digit - 1, d / 10000.0, text);
            switch (i)
            {
                case 1:
                    s = "万";
                    break;

                case 2:
                    s = "亿";
                    break;

                case 3:
                    s = "万亿";
                    break;
                default:
                    return i;
            }
            text.append(s);
            return i;
        }
    }

    /**
     * Divides by 1000 per level, shown as K, M and B by IntToWidth_HK. It stops once digit is at
     * least PbSTD.getDataLength of the integer part and the value is below 1000. Level 1 writes
     * only the truncated integer part. Levels 2 and 3 write 1 decimal when two or fewer characters
     * are spare, and 2 decimals otherwise. Unlike WidthString, it does not clear the buffer.
     */
    public static int WidthString_HK(int i, int digit, double d, StringBuffer text)
    {

        long ld = (long)d;
        int serlen = PbSTD.getDataLength(ld);

        if((digit >= serlen) && (d < 1000))
        {
            int spareDigits = digit - serlen;
            if(i > 1 && spareDigits <= 2)
            {
                ld = (long)(d* 10000);
                PbSTD.DataToString(text, ld, 1, 0);
                return i;
            }
            else if(i > 1 && spareDigits > 2)
            {
                ld = (long)(d* 10000);
                PbSTD.DataToString(text, ld, 2, 0);
                return i;
            }
            else
            {
                text.append(ld);
                return i;
            }
        }
        else if(i == 0)
        {
            digit = digit - 1;
        }

        // Level 3 is the last. Once it is reached, the method returns without dividing further.
        if(i >= 3)
            return i;

        d /= 1000;
        return WidthString_HK(i + 1, digit, d, text);
    }

    public static int IntToWidth_HK(long d, int digit, StringBuffer text)
    {
        // Zero appends "----" and returns the text length. A negative value recurses on its
        // magnitude with one character less for the sign.
        if(d == 0)
        {
            text.append("----");
            return text.length();
        }
        else if(d < 0)
        {
            return IntToWidth_HK(-d, digit - 1, text);
        }
        else
        {
            // i 单位 0 没单位，1 是千， 2是百万， 3是十亿
            int i = 0;
            String s;

            // The value stays unabbreviated only when digit exceeds PbSTD.getDataLength(d) and d
            // is below 10000. Otherwise d / 1000 goes to WidthString_HK with one character
            // reserved for the suffix. 123456 is passed as 123.456 and, if it fits at level 1,
            // written as its integer part 123 followed by "K".
            if((digit > PbSTD.getDataLength(d)) && (d < 10000))
            {
                text.append(d);
                return 0;
            }
            i = WidthString_HK(1, digit - 1, d / 1000.0, text);
            switch (i)
            {
                case 1:
                    s = "K";
                    break;

                case 2:
                    s = "M";
                    break;
                case 3:
                    s = "B";
                    break;
                default:
                    return i;
            }
            text.append(s);
            return i;
        }
    }

    /***
     * 获取涨跌幅
     * 
     * @param zdf
     * @return
     */
    public static String getZDF(int zdf, int gap, int basePrice, boolean isShowZDFUint, boolean bReserveSign)
    {
        // Converts the change to ten-thousandths of gap, rounded half away from zero. Change 123
        // on gap 10000 gives 123, and 100 * 123 = 12300 is then handed to PbSTD.DataToString with
        // 2 decimals.
        zdf = PbViewTools.getZDF(zdf, gap);

        // Dashes appear only when both the rounded ratio and basePrice are zero. Fields 23 and 24
        // pass the current price as basePrice, so a real price with no change still prints a
        // formatted zero.
        if((zdf == 0) && (basePrice == 0))
        {
            return "----";
        }

        StringBuffer text = new StringBuffer();
        // Without bReserveSign, a negative ratio is printed as its magnitude.
        if(!bReserveSign)
        {
            if(zdf < 0)
            {
                zdf = -zdf;
            }
        }

        if((zdf >= 1000) && (zdf <= -1000))
        {
            PbSTD.DataToString(text, 100 * (long)zdf, 1, 0);
        }
        else
        {
            PbSTD.DataToString(text, 100 * (long)zdf, 2, 0);
        }

        if(isShowZDFUint)
        {
            text.append("%");
        }

        return text.toString();
    }

    /***
     * 计算换手率
     * 
     * @param cje
     * @param lt
     * @param isShowZDFUint
     */
    public static String getHSL(double cje, double lt, boolean isShowZDFUint)
    {
        // Combines the ratio overload and the formatting overload below.
        double df = getHSL(cje, lt);
        return getHSL(df, isShowZDFUint);
    }

    /***
     * 计算换手率
     * 
     * @param cje
     * @param lt
     * @return
     */
    public static double getHSL(double cje, double lt)
    {
        double df = 0.00;
        if(lt == 0)
        {
            df = 0.00;
        }
        else
        {
            // Divides cje by lt * 10000. A zero lt gives 0, which the formatter shows as "----".
            // cje 500000 and lt 100 give 0.5.
            df = cje / (lt * 10000);
        }
        return df;
    }

    /**
     * 获取换手率字符串
     * @param df
     * @param isShowZDFUint
     * @return
     */
    public static String getHSL(double df, boolean isShowZDFUint)
    {
        if(df == 0)
        {
            return "----";
        }
        StringBuffer text = new StringBuffer();
        // Scaled to a percent with two decimals, so 0.5 prints "50.00", with "%" added when
        // isShowZDFUint is set.
        df = df * 100;
        text.append(String.format("%.2f", df));
        if(isShowZDFUint)
        {
            text.append("%");
        }

        return text.toString();
    }


    /**
     *  计算市盈率
     * @param zjw 最新价
     * @param mgsy
     * @return
     */
    public static String getSYL(double zjw, double mgsy)
    {
        // A zero divisor returns "----" before dividing, and the formatter below also dashes any
        // ratio that is not positive. 20 / 0.5 gives "40.00".
        if(mgsy == 0)
        {
            return "----";
        }
        double df = 0;
        df = zjw / mgsy;
        return getSYL(df);
    }

    /***
     * 计算市盈率
     * 不大于0时返回"----"
     * @param df
     * @return
     */
    public static String getSYL(double df)
    {
        // Zero and negative ratios print "----".
        if(df <= 0)
        {
            return "----";
        }
        StringBuffer text = new StringBuffer();

        text.append(String.format("%.2f", df));

        return text.toString();
    }

    /***
     * 获取振幅
     * @param df
     * @param isShowZDFUint
     * @return
     */
    public static String getZHENFU(int df, boolean isShowZDFUint)
    {
        // A zero value prints "----". Other values are multiplied by 100 in long arithmetic and
        // written with 2 decimals by PbSTD.DataToString, followed by "%" when asked.
        if(df == 0)
        {
            return "----";
        }
        StringBuffer text = new StringBuffer();
        PbSTD.DataToString(text, (long)df * (long)100, 2, 0);

        if(isShowZDFUint)
        {
            text.append("%");
        }

        return text.toString();
    }

    /**
     * Same formatting as getZHENFU.
     */
    public static String getRate(int df, boolean isShowZDFUint)
    {

        if(df == 0)
        {
            return "----";
        }
        StringBuffer text = new StringBuffer();
        PbSTD.DataToString(text, (long)df * (long)100, 2, 0);

        if(isShowZDFUint)
        {
            text.append("%");
        }

        return text.toString();
    }

    public static int getColor(float zjw)
    {
        return PbViewTools.getColor(zjw, 0);
    }

    /**
     * A zero value against a non-zero base gives PRICE_EQUAL rather than PRICE_DOWN; zjw 0 with
     * base 12.5 is equal, not down. Otherwise the comparison picks up, down or equal.
     */
    public static int getColor(float zjw, float basePrice)
    {
        int result = PbColorConstants.PRICE_EQUAL;
        if(zjw == 0 && basePrice != 0)
        {
            return PbColorConstants.PRICE_EQUAL;
        }
        else if(zjw > basePrice)
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if(zjw < basePrice)
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;
    }


    /**
     * The colour comes from the sign of the value alone: positive is up, negative is down and zero
     * is equal.
     */
    public static int getFDYKColor(float zjw)
    {
        int result = PbColorConstants.PRICE_EQUAL;
        if(zjw == 0 )
        {
            return PbColorConstants.PRICE_EQUAL;
        }
        else if(zjw > 0)
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if(zjw < 0)
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;
    }

    /***
     * 数据和0比较算出颜色
     * @param basePrice 比较值
     * @return 对应的颜色值
     */
    public static int getColor(int basePrice)
    {
        // Compares with 0, so only the sign of the value matters.
        return PbViewTools.getColor(basePrice, 0);
    }

    /**
     * 返回白底的颜色值
     * @param basePrice
     * @return
     */
    public static int getColorWhite(int basePrice)
    {
        return PbViewTools.getColorWhite(basePrice, 0);
    }



    /**
     * White-background variant. Equal values, both zero or both the same, give the fixed light rgb
     * default. A zero value against a non-zero base returns PRICE_EQUAL.
     */
    public static int getColorWhite(int data, int baseData)
    {
        int result = Color.rgb(236, 237, 239);

        if(data == 0 && baseData != 0)
        {
            return PbColorConstants.PRICE_EQUAL;
        }
        else if(data > baseData)
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if(data < baseData)
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;
    }

    /***
     * 数据和基准值比较算出颜色
     * @param data 比较值
     * @param baseData 基准值
     * @return 对应的颜色值
     */
    public static int getColor(int data, int baseData)
    {
        // Same rules as the float overload, applied to ints.
        int result = PbColorConstants.PRICE_EQUAL;

        if(data == 0 && baseData != 0)
        {
            return PbColorConstants.PRICE_EQUAL;
        }
        else if(data > baseData)
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if(data < baseData)
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;

    }
    /***
     * 数据和基准值比较算出颜色
     * @param data 比较值
     * @param baseData 基准值
     * @return 对应的颜色值
     */
    public static int getTradeColor(int data, int baseData)
    {
        // Equal values and a zero value against a non-zero base both give the fixed rgb default.
        // Otherwise the comparison picks up or down.
        int result = Color.rgb(0, 73, 164);

        if(data == 0 && baseData != 0)
        {
            return Color.rgb(0, 73, 164);
        }
        else if(data > baseData)
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if(data < baseData)
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;

    }

    /**
     * Null or empty text, and text Double.valueOf cannot parse, all return the default colour. A
     * parse failure also prints a stack trace.
     */
    public static int getTradeColor(String data, String baseData)
    {
        int result = Color.rgb(0, 73, 164);
        try
        {
            if(data == null || data.length() <= 0)
            {
                return result;
            }

            if(baseData == null || baseData.length() <= 0)
            {
                return result;
            }

            double value = Double.valueOf(data);
            double baseDataValue = Double.valueOf(baseData);

            if(value == 0 && baseDataValue != 0)
            {
                return Color.rgb(0, 73, 164);
            }
            else if(value > baseDataValue)
            {
                result = PbColorConstants.PRICE_UP;
            }
            else if(value < baseDataValue)
            {
                result = PbColorConstants.PRICE_DOWN;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = Color.rgb(0, 73, 164);
        }

        return result;

    }

    /**
     * Bands by value. 0 gives a fixed grey rgb. (0, 20], (20, 40], (40, 70] and (70, 100] give
     * red-channel colours, and [-20, 0), [-40, -20), [-70, -40) and [-100, -70) give the matching
     * green-channel colours. Values outside -100 to 100, and NaN, return -1, which as an ARGB int
     * is opaque white.
     */
    public static int getMMQColor(double data)
    {
        if(data == 0)
        {
            return Color.rgb(50, 50, 50);
        }
        else if(data > 0 && data <= 20)
        {
            return Color.rgb(90, 0, 0);
        }
        else if(data > 20 && data <= 40)
        {
            return Color.rgb(180, 0, 0);
        }
        else if(data > 40 && data <= 70)
        {
            return Color.rgb(255, 0, 0);
        }
        else if(data > 70 && data <= 100)
        {
            return Color.rgb(255, 0, 255);
        }
        else if(data >= -20 && data < 0)
        {
            return Color.rgb(0, 90, 0);
        }
        else if(data >= -40 && data < -20)
        {
            return Color.rgb(0, 180, 0);
        }
        else if(data >= -70 && data < -40)
        {
            return Color.rgb(0, 255, 0);
        }
        else if(data >= -100 && data < -70)
        {
            return Color.rgb(0, 255, 255);
        }

        return -1;
    }

    /**
     * Inserts dashes after the first four characters and after the next two, so "12345678" becomes
     * "1234-56-78". Anything after the sixth character stays in the last part, and strings shorter
     * than 8 are returned unchanged.
     */
    public static String formatDate(String str)
    {
        if(str.length() < 8)
            return str;
        StringBuffer buffer = new StringBuffer();
        return buffer.append(str.substring(0, 4)).append("-").append(str.substring(4, 6)).append("-").append(str.substring(6)).toString();
    }

    /**
     * 格式化日期
     * @param irq
     * @return
     */
    public static String formatDateFromINT(int irq)
    {
        StringBuffer buffer = new StringBuffer();
        // Splits an integer as yyyymmdd by division, without zero padding: 12340506 gives
        // "1234-5-6".
        return buffer.append(irq / 10000).append("-").append((irq / 100) % 100).append("-").append(irq % 100).toString();
    }

    /**
     * 格式化时间
     */
    public static String formatTime(String str)
    {
        // Strings shorter than 5 are returned as they are. A 5-character hmmss value is
        // left-padded, so "93045" becomes "093045" and prints "09:30". Only the first four
        // characters are used, so seconds are dropped.
        if(str.length() < 5)
            return str;
        StringBuffer buffer = new StringBuffer();
        if(str.length() == 5)
            str = "0" + str;

        return buffer.append(str.substring(0, 2)).append(":").append(str.substring(2,4)).toString();
    }

    public static boolean isNowTimeExpired(int year, int month, int day, int hour, int min, int second,
        long timeStamp)
    {
        boolean isExpired = false;

        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. timeStamp is added in milliseconds to the
        // given instant, and the result counts as expired only once the current time is strictly
        // later.
        calendar.set(year, month - 1, day, hour, min, second);

        long timeGiven = calendar.getTimeInMillis();
        timeGiven += timeStamp;
        long curTime = System.currentTimeMillis();
        if(curTime > timeGiven)
        {
            isExpired = true;
        }
        return isExpired;
    }

    public static double getYearsDruationFromToday(int destDate)
    {
        Calendar calendar = Calendar.getInstance();//获取当前日期
        // Splits destDate as yyyymmdd and passes today's date, with the month made 1-based, and
        // the destination to PbFinanceModel.TimeDruation2Years. The option fields use this value
        // as the time input of the model calls.
        double  years  =  PbFinanceModel.TimeDruation2Years(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), destDate/10000, (destDate/100)%100, destDate%100);
        return years;
    }

    public static int getDaysDruationFromToday(int destDate)
    {
        Calendar calendar = Calendar.getInstance();//获取当前日期
        // Same split as the years variant, returning the day count from
        // PbFinanceModel.TimeDruation2Days.
        int  days  =  PbFinanceModel.TimeDruation2Days(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), destDate/10000, (destDate/100)%100, destDate%100);
        return days;
    }

    public static boolean isStrikeDateInMonth(int destDate)
    {
        Calendar calendar = Calendar.getInstance();//获取当前日期

        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        // destDate is split as yyyymmdd. The result is true only for the same year and month with
        // today's day not after the destination day, so a destination in any later month gives
        // false.
        int destYear = destDate/10000;
        int destMonth = (destDate/100)%100;
        int destDay = destDate%100;

        //当前时间和到期时间在同一月
        if (curYear == destYear && curMonth == destMonth && curDay <= destDay)
        {
            return true;
        }

        return false;
    }


    /**
     * 获取港股的最小报价单位
     * @param price
     * @return
     */
    public static int getHKPriceUnit(int price)
    {
        // Returns the unit paired with the first bound strictly above the price. 3000 stops at
        // bound 5000, index 2, so the unit is 50. Prices at or above the last bound return 0.
        for(int i = 0; i < HK_PRICE_UPER_BOUND.length; i++)
        {
            if(price < HK_PRICE_UPER_BOUND[i])
            {
                return HK_PRICE_UNIT[i];
            }
        }

        return 0;
    }

    public static int getHKPriceByStep(int price, boolean doAdd)
    {
        int unit = 0;

        if(doAdd)
        {
            // Stepping up uses the band the price is strictly below. 5000 falls in the band
            // bounded by 100000, so unit 100 gives 5100.
            for(int i = 0; i < HK_PRICE_UPER_BOUND.length; i++)
            {
                if(price < HK_PRICE_UPER_BOUND[i])
                {
                    unit = HK_PRICE_UNIT[i];
                    price += unit;
                    break;
                }
            }
        }
        else
        {
            for(int i = 0; i < HK_PRICE_UPER_BOUND.length; i++)
            {
                // 价格落到了边界点上时按较低一档
                if(price <= HK_PRICE_UPER_BOUND[i])
                {
                    // Stepping down, a price exactly on a bound uses the lower band, so 5000 uses
                    // unit 50 and becomes 4950.
                    unit = HK_PRICE_UNIT[i];
                    price -= unit;
                    break;
                }
            }
        }

        // The result is floored to a multiple of the unit used: 4990 stepped up by 50 gives 5040,
        // floored to 5000. When no band matches, the unit stays 0 and the price is returned
        // unchanged.
        if(unit > 0)
        {
            price = (price/unit)* unit;
        }
        return price;
    }

    /**
     * 取两个数的平均值
     * @param x
     * @param y
     * @return
     */
    public static long getAverage(long x, long y)
    {
        long bigger = 0;
        long smaller = 0;

        // Mixed signs take a separate path, which also gives the truncated mean. Example: 5 and
        // -3 give (5 - 3) / 2 = 1. Same signs give the plain
        // truncated mean.
        bigger = x >= y ? x:y;
        smaller = x >= y ? y:x;

        if(bigger > 0 && smaller <0)
        {
            // 一负一正相加
            if(Math.abs(bigger)> Math.abs(smaller))
                return (bigger + smaller)/2;
            else
                return (smaller + bigger)/2;
        }

        // Integer division truncates toward zero, so -5 and -2 give -3, not -4.
        return (bigger +smaller)/2;
    }

    public static float getFloatPriceByFieldID(PbStockRecord stockRecord, int fieldID)
    {
        // Reads one of fields 1 to 5 directly and converts it with getFloatPriceByInt. A null
        // record, a missing HQRecord or any other field returns 0. Unlike getPriceByFieldNo, there
        // is no fallback for a zero last price and no decimal cap, so 123400 at rate 10000 gives
        // 12.34.
        if(stockRecord == null || stockRecord.HQRecord == null)
        {
            return 0;
        }

        PbHQRecord qdata = stockRecord.HQRecord;
        int temp = 0;

        switch(fieldID)
        {
            case 1: // 昨收
                temp = qdata.nLastClose;
                break;
            case 2: // 今开
                temp = qdata.nOpenPrice;
                break;
            case 3: // 最高价
                temp = qdata.nHighPrice;
                break;
            case 4: // 最低价
                temp = qdata.nLowPrice;
                break;
            case 5: // 现价
                temp = qdata.nLastPrice;
                break;
            default:
                return 0;
        }

        return getFloatPriceByInt(temp, stockRecord.PriceDecimal, stockRecord.PriceRate);
    }

    public static String getStringByFieldIDAllMarket(PbStockRecord stockRecord, int fieldID,
        PbStockRecord underlyingRecord, PbStockBaseInfoRecord baseInfoRecord)
    {
        if(stockRecord == null)
        {
            return "----";
        }

        String result = "";

        // Fields that need capital or profit data go to the PbStockBaseInfoRecord overload. Other
        // fields go to the underlying-record overload, except for markets PbDataTools.isStockZQ
        // accepts, which also go to the base-info overload. That overload hands fields it does not
        // handle to the underlying-record overload with a null underlying record.
        switch(fieldID)
        {
            case 15:
            case 16:
            case 25:
            case 26:
            case 80:
            case 83:
            case 84:
            case 85:
            case 87:
            case 400:
                result = getStringByFieldID(stockRecord, baseInfoRecord, fieldID);
                break;
            default:
                if(PbDataTools.isStockQiQuan(stockRecord.MarketID) || PbDataTools.isStockQHQiQuan(stockRecord.MarketID,
                    stockRecord.GroupFlag))
                {
                    result = getStringByFieldID(stockRecord, fieldID, underlyingRecord);
                }
                else if(PbDataTools.isStockZQ(stockRecord.MarketID))
                {
                    result = getStringByFieldID(stockRecord, baseInfoRecord, fieldID);
                }
                else
                {
                    result = getStringByFieldID(stockRecord, fieldID, underlyingRecord);
                }

                break;
        }
        return result;
    }

    public static  String getStringByFieldID(PbStockRecord stockRecord, PbStockBaseInfoRecord baseInfoRecord,
        int fieldID)
    {
        // Delegates with bAlignRight false.
        return getStringByFieldID(stockRecord, baseInfoRecord, fieldID, false);
    }

    public static  String getStringByFieldID(PbStockRecord stockRecord, PbStockBaseInfoRecord baseInfoRecord,
            int fieldID, boolean bAlignRight)
    {
        if(stockRecord == null)
        {
            return "----";
        }

        String result = "";

        // Handles capital and valuation fields from baseInfoRecord. Every field not listed here
        // falls to the three-argument overload with a null underlying record and bAlignRight
        // false.
        switch(fieldID)
        {
            case 15: // 换手率
                // A null HQRecord leaves the result empty, while a missing baseInfoRecord gives
                // "----". The ratio is volume over FlowCapital * 10000.
                if(stockRecord.HQRecord != null)
                {
                    if(baseInfoRecord == null)
                    {
                        result = "----";
                    }
                    else
                    {
                        result = getHSL(stockRecord.HQRecord.volume,baseInfoRecord.FlowCapital,true);
                    }
                }
                break;
            case 16: // 市盈率
                if(baseInfoRecord == null || PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                {
                    result = "----";
                }
                else
                {
                    // The float last price has no fallback, so a zero last price makes the ratio
                    // 0, which getSYL prints as "----".
                    double dyl = (double)getFloatPriceByFieldID(stockRecord, 5);
                    result = getSYL(dyl,baseInfoRecord.ForecastAvgProfit);
                }
                break;
            case 25: // 振幅
                if(stockRecord.HQRecord != null)
                {
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    // Each extreme is converted to ten-thousandths of the base separately, and the
                    // difference is passed on. Base 10000, high 10500 and low 9800 give 500 -
                    // (-200) = 700.
                    result = getZHENFU(getZDF(stockRecord.HQRecord.nHighPrice - base, base) - getZDF(stockRecord.HQRecord.nLowPrice - base, base), true);
                }
                break;
            case 26: // 市净率
                if(baseInfoRecord == null || PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                {
                    result = "----";
                }
                else
                {
                    double dyl = (double)getFloatPriceByFieldID(stockRecord, 5);
                    // Reuses the price-over-divisor formatter with AvgNetAssets as the divisor.
                    result = getSYL(dyl, baseInfoRecord.AvgNetAssets);
                }
                break;
            case 80: // 流通股本
                if(stockRecord.HQRecord != null)
                {
                    if(baseInfoRecord == null )
                    {
                        result = "----";
                    }
                    else
                    {
                        // Capital is multiplied by 10000 into a long and abbreviated with the
                        // market ID as scale. Market 3 uses the K, M and B suffixes, and other
                        // markets use 万 and 亿.
                        result = getStringByAmount((long) (baseInfoRecord.FlowCapital * 10000),
                            stockRecord.HQRecord.MarketID, 1, 6, false, true);
                    }
                }
                break;
            case 83: // 总股本
                if(stockRecord.HQRecord != null)
                {
                    if(baseInfoRecord == null )
                    {
                        result = "----";
                    }
                    else
                    {
                        result = getStringByAmount((long) (baseInfoRecord.TotalCapital * 10000),
                                stockRecord.HQRecord.MarketID, 1, 6, false, true);
                    }
                }
                break;
            case 84: // 流通市值
                if(stockRecord.HQRecord != null)
                {
                    if(baseInfoRecord == null || PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                    {
                        result = "----";
                    }
                    else
                    {
                        // The latest price here comes from getPriceByFieldNo, which falls back to
                        // the base price. The product with capital is scaled by 10000 before
                        // abbreviation.
                        double a = getPriceByFieldNo(5, stockRecord);
                        result = getStringByAmount((long) (baseInfoRecord.FlowCapital * a * 10000),
                            stockRecord.HQRecord.MarketID, 1, 6, false, true);
                    }
                }
                break;
            case 85: // 总市值
                if(stockRecord.HQRecord != null)
                {
                    if(baseInfoRecord == null || PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                    {
                        result = "----";
                    }
                    else
                    {
                        double a = getPriceByFieldNo(5, stockRecord);
                        result = getStringByAmount((long) (baseInfoRecord.TotalCapital * a * 10000),
                                stockRecord.HQRecord.MarketID, 1, 6, false, true);
                    }
                }
                break;
            case 87: // 每股净资产
                if(baseInfoRecord == null || PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                {
                    result = "----";
                }
                else
                {
                    result = String.format("%.2f", baseInfoRecord.AvgNetAssets);
                }
                break;
            case 400:
                // This overload's field 400 multiplies the float last price by a fixed 1.17 and
                // prints two decimals. The other overload's field 400 scales by
                // stockRecord.fShuiLv instead.
                double hk = getFloatPriceByFieldID(stockRecord, 5);
                hk  = hk*1.17;
                result = String.format("%.2f", hk);
                break;
            default:
                result =  getStringByFieldID(stockRecord, fieldID, null);
                break;
        }

        return result;
    }

    /**
     * 根据字段号的字符串的显示
     * @param stockRecord
     * @param fieldID
     * @return
     */
    public static  String getStringByFieldID(PbStockRecord stockRecord, int fieldID)
    {
        return getStringByFieldID(stockRecord, fieldID, null);
    }

    /**
     * 根据字段号的字符串的显示
     * @param stockRecord
     * @param fieldID
     * @param underlyingRecord
     * @return
     */
    public static  String getStringByFieldID(PbStockRecord stockRecord, int fieldID, PbStockRecord underlyingRecord)
    {
        return getStringByFieldID(stockRecord, fieldID, underlyingRecord, false);
    }

    /**
     * 根据字段号的字符串的显示
     * @param stockRecord
     * @param fieldID
     * @param underlyingRecord
     * @return
     */
    public static  String getStringByFieldID(PbStockRecord stockRecord, int fieldID, PbStockRecord underlyingRecord,
            boolean bAlignRight)
    {
        // Maps a field code to display text. Unknown codes give "", and many cases also leave ""
        // when the record or its HQRecord is null. Most option cases from 301 on read
        // stockRecord.OptionRecord without first checking stockRecord, so callers must pass a
        // non-null record for them.
        String result = "";

        switch(fieldID)
        {
            case 1: // 昨收
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int zql = stockRecord.HQRecord.nLastClose;
                    // getStringByInt with false shows a zero price as "----". The same holds for
                    // the other plain price fields below.
                    result = getStringByInt(zql, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 2: // 今开
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int jkp = stockRecord.HQRecord.nOpenPrice;
                    result = getStringByInt(jkp, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 3: // 最高价
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int zgj = stockRecord.HQRecord.nHighPrice;
                    result = getStringByInt(zgj, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 4: // 最低价
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int zdj = stockRecord.HQRecord.nLowPrice;
                    result = getStringByInt(zdj, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 5: // 现价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    result = "----";
                }
                else
                {
                    int xj = stockRecord.HQRecord.nLastPrice;
                    result = getStringByInt(xj, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 6: // 成交量
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // Volume is rounded by VolUnit and printed in full, since bCurrent is false.
                    // The market ID is passed as scale but only matters on the abbreviating path.
                    result = getStringByVolume((long)stockRecord.HQRecord.volume, stockRecord.HQRecord.MarketID, stockRecord.VolUnit,6,false,false);
                }
            }
            break;
            case 7: // 成交金额
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // The amount is abbreviated (bCurrent true) with unit 1, so only the market
                    // decides between the K/M/B and 万/亿 suffixes.
                    result = getStringByAmount((long)stockRecord.HQRecord.amount, stockRecord.HQRecord.MarketID,1,6,false,true);
                }
            }
            break;
            case 8: // 现手
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int data = stockRecord.HQRecord.nCurrentVolume;
                    // bAlignRight doubles as the bCurrent flag here, choosing abbreviated or full
                    // text. The same applies to fields 41, 60, 61, 305 and 306.
                    result = getStringByVolume(data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit,6,false,bAlignRight);
                }
            }
            break;
            case 9: // 市场ID
            {
                if(stockRecord != null)
                {
                    result = String.valueOf(stockRecord.MarketID);
                }
            }
            break;
            case 10: // 合约代码
            {
                if(stockRecord != null)
                {
                    // Options, and markets the listed PbDataTools checks accept, always show
                    // ContractID. Other records prefer a non-empty ExchContractID.
                    if(PbDataTools.isStockQiQuan(stockRecord.MarketID) || PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockBKIndex(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockIndex(stockRecord.MarketID, stockRecord.GroupFlag))
                    {
                        result = stockRecord.ContractID;
                    }
                    else
                    {
                        if(stockRecord.ExchContractID != null && !stockRecord.ExchContractID.isEmpty())
                        {
                            result = stockRecord.ExchContractID;
                        }
                        else
                        {
                            result = stockRecord.ContractID;
                        }
                    }
                }
            }
            break;
            case 12: // 合约名称
            case 22:
            {
                if(stockRecord != null)
                {
                    result = stockRecord.ContractName;
                }
            }
            break;
            case 14: // 量比
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    result = "----";

                    // 量比=((开盘到当前总量/分钟数)*总分钟数)/过去5日平均总量
                    if(stockRecord.HQRecord.Avg5Volume > 0)
                    {
                        float lBi = 0;
                        // nUpdateTime / 1000 gives the hhmmss form getMinutesFromStart expects.
                        // The ratio is total session minutes times volume per elapsed minute, over
                        // Avg5Volume. 240 minutes, 1200000 after 60 minutes and an average of
                        // 4800000 give 240 * 20000 / 4800000 = 1.00. The result stays "----"
                        // before the first minute or without an average.
                        int nMinFromStart = getMinutesFromStart(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

                        if(nMinFromStart > 0)
                        {
                            lBi = (float)(getWorkTime(stockRecord) * (stockRecord.HQRecord.volume / nMinFromStart) / stockRecord.HQRecord.Avg5Volume);
                            result = String.format("%.2f", lBi);
                        }
                    }
                }
            }
            break;
            case 17: // 涨跌
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // bShowZero is set only when a real last price exists. A zero change from a
                    // real last price therefore prints as a formatted zero, while a zero change
                    // computed from the fallback price prints "----".
                    boolean bShowZero = false;
                    int zf = 0;
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(stockRecord.HQRecord.nLastPrice == 0)
                    {
                        zf = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        zf = stockRecord.HQRecord.nLastPrice;

                        bShowZero = true;
                    }

                    result = getStringByInt(zf - base,stockRecord.PriceDecimal, stockRecord.PriceRate,bShowZero);
                }
            }
            break;
            case 18: // 均价
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int jjj = stockRecord.HQRecord.nAveragePrice;
                    result = getStringByInt(jjj, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 23: // 涨幅
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int zdf = 0;

                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(stockRecord.HQRecord.nLastPrice == 0)
                    {
                        zdf = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        zdf = stockRecord.HQRecord.nLastPrice;
                    }

                    // The base is the divisor and the current price is passed as basePrice, so
                    // dashes appear only when there is neither a change nor any price. The sign is
                    // kept.
                    result = getZDF(zdf - base, base, zdf, true, true);
                }
            }
            break;
            case 24: // 带符号的涨幅
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int zdf = 0;
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(stockRecord.HQRecord.nLastPrice == 0)
                    {
                        zdf = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        zdf = stockRecord.HQRecord.nLastPrice;
                    }

                    int change = zdf - base;
                    result = getZDF(change, base, zdf, true, true);

                    if(change > 0)
                    {
                        result = "+" + result;
                    }
                }
            }
            break;
            case 25: // 振幅
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    // Here the amplitude is (high - low) over the base in one step. Field 25 of
                    // the base-info overload instead subtracts two separately rounded ratios.
                    result = getZDF(stockRecord.HQRecord.nHighPrice - stockRecord.HQRecord.nLowPrice, base, base, true, true);
                }
            }
            break;
            case 27: // 五分钟涨速
            {
                if(stockRecord != null)
                {
                    // Index records return "----" at once, and a missing HQRecord leaves "".
                    // Min5UpRate is printed with two decimals and a literal percent sign.
                    if(PbDataTools.isStockIndex(stockRecord.MarketID,stockRecord.GroupFlag))
                    {
                        return "----";
                    }
                    if(stockRecord.HQRecord != null)
                    {
                        result = String.format("%.2f%%", stockRecord.HQRecord.Min5UpRate);
                    }
                }
            }
            break;
            case 31: // 结算价
            {
                // A non-zero base lets a zero settlement price print as a formatted zero instead
                // of "----".
                int base = PbDataTools.getLastBasePrice(stockRecord);
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    if(base == 0)
                    {
                        result = getStringByInt(stockRecord.HQRecord.nClearPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                    }
                    else
                    {
                        result = getStringByInt(stockRecord.HQRecord.nClearPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, true);
                    }
                }
            }
            break;
            case 32: // 带符号的涨跌
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // Same price choice and zero rule as field 17, with '+' added for rises.
                    boolean bShowZero = false;
                    int price = 0;
                    int base = PbDataTools.getLastBasePrice(stockRecord);
                    if(stockRecord.HQRecord.nLastPrice == 0)
                    {
                        price = getTradedPrice(stockRecord, base);
                    }
                    else
                    {
                        price = stockRecord.HQRecord.nLastPrice;

                        bShowZero = true;
                    }
                    int change = price - base;
                    result = getStringByInt(change,stockRecord.PriceDecimal, stockRecord.PriceRate,bShowZero);

                    if(change > 0)
                    {
                        result = "+" +result;
                    }
                }
            }
            break;
            case 40: // 委比
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int buyTotal = 0;
                    int sellTotal = 0;
                    for(int i = 0; i < 5; i++)
                    {
                        buyTotal += stockRecord.HQRecord.buyVolume[i];
                        sellTotal += stockRecord.HQRecord.sellVolume[i];
                    }
                    // Buy minus sell over their total across the first five levels, as a percent.
                    // Buy 300 and sell 100 give 200 * 100 / 400 = 50, printed "50.00%". The
                    // division runs before the check, but its result is used only when the total
                    // and the difference are both non-zero; otherwise the text stays "".
                    int totalLevel5 = buyTotal + sellTotal;
                    int dif5 = (buyTotal - sellTotal)*100;
                    double klb = dif5/(double)totalLevel5;
                    if(totalLevel5 != 0 && dif5 != 0)
                    {
                        result = String.format("%.2f%%", klb);
                    }
                }
            }
            break;
            case 41: // 委差
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int d = 0;
                    int sellTotal = 0;
                    for(int i = 0; i < 5; i++)
                    {
                        d += stockRecord.HQRecord.buyVolume[i];
                        sellTotal += stockRecord.HQRecord.sellVolume[i];
                    }

                    // Net of the five buy levels minus the five sell levels, formatted as a
                    // volume, so a negative net keeps its '-'.
                    int data = d - sellTotal;
                    result = getStringByVolume(data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit, 6, false, bAlignRight);
                }
            }
            break;
            case 42: // 上涨家数
            {
                if(stockRecord == null || stockRecord.IndexRecord == null)
                {
                    result = "----";
                }
                else
                {
                    result = String.format("%d", stockRecord.IndexRecord.RaiseNum);
                }
            }
            break;
            case 43: // 平盘家数
            {
                if(stockRecord != null && stockRecord.IndexRecord != null)
                {
                    short up = stockRecord.IndexRecord.RaiseNum;// 涨家数
                    short down = stockRecord.IndexRecord.DownNum; // 跌家数
                    // The unchanged count is derived as CalcNum minus the rises and the falls.
                    result = String.format("%d", stockRecord.IndexRecord.CalcNum - down - up);
                }
            }
            break;
            case 44: // 下跌家数
            {
                if(stockRecord == null || stockRecord.IndexRecord == null)
                {
                    result = "----";
                }
                else
                {
                    result = String.format("%d", stockRecord.IndexRecord.DownNum);
                }
            }
            break;
            case 60: // 买一量
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    long temp = stockRecord.HQRecord.buyVolume[0];
                    result = getStringByVolume(temp, stockRecord.HQRecord.MarketID, stockRecord.VolUnit, 6,false, bAlignRight);
                }
            }
            break;
            case 61: // 卖一量
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    long temp = stockRecord.HQRecord.sellVolume[0];
                    result = getStringByVolume(temp, stockRecord.HQRecord.MarketID, stockRecord.VolUnit, 6,false, bAlignRight);
                }
            }
            break;
            case 62:
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // Volume minus dWPL, truncated to long and printed in full.
                    double data = stockRecord.HQRecord.volume - stockRecord.HQRecord.dWPL;
                    result = getStringByVolume((long)data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                }
            }
            break;
            case 70:   //涨停价
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int temp = stockRecord.HQRecord.nUpperLimit;
                    result =  getStringByInt(temp, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 71:   //跌停价
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    int temp = stockRecord.HQRecord.nLowerLimit;
                    result =  getStringByInt(temp, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 72: // 买价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    result = "----";
                }
                else
                {
                    int temp = stockRecord.HQRecord.buyPrice[0];
                    result = getStringByInt(temp, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 73: // 卖价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    result = "----";
                }
                else
                {
                    int temp = stockRecord.HQRecord.sellPrice[0];
                    result = getStringByInt(temp, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 75:
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // dWPL alone, with the same formatting as field 62.
                    double data = stockRecord.HQRecord.dWPL;
                    result = getStringByVolume((long)data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                }
            }
            break;
            case 163: // 昨结算
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    result = getStringByInt(stockRecord.HQRecord.nLastClear, stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 300: // 标的价与期权价之比
            {
                // Underlying price over option price. A zero option price or a zero underlying
                // price gives "--".
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                float ratio = 0;
                if(optionTimePrice != 0)
                {
                    ratio = underlyingPrice / optionTimePrice;
                }
                if(ratio == 0)
                {
                    result = "--";
                }
                else
                {
                    result = String.format("%.2f", ratio);
                }
            }
            break;
            case 301: // Delta 乘以价格比
            {
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                float ratio = optionTimePrice != 0 ? underlyingPrice / optionTimePrice : 0;
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    // Delta is taken from field 314's text and parsed back. If that yields 0, the
                    // stored OptionRecord.Delta is used instead, and the result is multiplied by
                    // the price ratio of field 300.
                    float delta = PbSTD.StringToValue(getStringByFieldID(stockRecord, 314, underlyingRecord));
                    result = String.format("%.2f", (delta == 0 ? stockRecord.OptionRecord.Delta : delta) * ratio);
                }
            }
            break;
            case 302: // 内在价值，不大于0时显示"-"
            {
                // The intrinsic amount is underlying minus strike for OptionCP 0 and strike minus
                // underlying for OptionCP 1. It is printed with 4 decimals only when positive,
                // otherwise as "-". Underlying 10.5 and strike 10 with OptionCP 0 give "0.5000".
                result = "-";
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                if(stockRecord.OptionRecord == null)
                {
                    return "-";
                }
                float strikePrice = stockRecord.OptionRecord.StrikePrice;
                float value = 0;
                if(stockRecord.OptionRecord.OptionCP == 0)
                {
                    value = underlyingPrice-strikePrice;
                }
                else if(stockRecord.OptionRecord.OptionCP == 1)
                {
                    value = strikePrice - underlyingPrice;
                }
                if(value > 0)
                {
                    result = String.format("%.4f", value);
                }
            }
            break;
            case 303: // 时间价值
            {
                result = "0";
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                if(stockRecord.OptionRecord == null)
                {
                    return "0";
                }
                float strikePrice = stockRecord.OptionRecord.StrikePrice;
                float value = 0;
                if(stockRecord.OptionRecord.OptionCP == 0)
                {
                    value = underlyingPrice-strikePrice;
                }
                else if(stockRecord.OptionRecord.OptionCP == 1)
                {
                    value = strikePrice - underlyingPrice;
                }
                float innerValue = value < 0 ? 0 : value;
                // The option price minus the intrinsic amount floored at 0. Price 0.8, underlying
                // 10.5 and strike 10 give 0.3, printed "0.3000"; zero or negative results print
                // "0".
                float timeValue = getPriceByFieldNo(5, stockRecord) - innerValue;
                if(timeValue > 0)
                {
                    result = String.format("%.4f", timeValue);
                }
            }
            break;
            case 304: // 溢价率
            {
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                // Same formula as getYJL, but with no base-price fallback: a zero underlying price
                // or a missing OptionRecord returns "--".
                if(underlyingPrice == 0)
                {
                    return "--";
                }
                if(stockRecord.OptionRecord == null)
                {
                    return "--";
                }
                float strikePrice = stockRecord.OptionRecord.StrikePrice;
                float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                float yjl = 0;
                if(stockRecord.OptionRecord.OptionCP == 0)
                {
                    yjl = (optionTimePrice + strikePrice) / underlyingPrice - 1;
                }
                else if(stockRecord.OptionRecord.OptionCP == 1)
                {
                    yjl = 1 - (strikePrice - optionTimePrice) / underlyingPrice;
                }
                result = String.format("%.2f", 100 * yjl);
            }
            break;
            case 305: // 持仓量
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    double data = stockRecord.HQRecord.dOpenInterest;
                    result = getStringByVolume((long)data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit,6,false,bAlignRight);
                }
            }
            break;
            case 306: // 日增仓
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // A zero change returns "0" at once. Otherwise the difference is truncated to
                    // long and formatted as a volume.
                    if((stockRecord.HQRecord.dOpenInterest - stockRecord.HQRecord.dLastOpenInterest) == 0)
                    {
                        return "0";
                    }

                    double data = stockRecord.HQRecord.dOpenInterest - stockRecord.HQRecord.dLastOpenInterest;
                    result = getStringByVolume((long)data, stockRecord.HQRecord.MarketID, stockRecord.VolUnit,6,false,bAlignRight);
                }
            }
            break;
            case 307: // 行权价
            {
                String str = "%.4f";
                if(underlyingRecord != null)
                {
                    // Strike decimals follow the underlying's PriceDecimal, so 3 gives "%.3f".
                    // Without an underlying record, 4 decimals are used.
                    str = "%."+ String.valueOf((int)underlyingRecord.PriceDecimal) +"f";
                }

                if(stockRecord.OptionRecord != null)
                {
                    result = String.format(str, stockRecord.OptionRecord.StrikePrice);
                }
                else
                {
                    result = "----";
                }
            }
            break;
            case 308: // 到期日
            {
                if(stockRecord == null || stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    // StrikeDate is formatted by formatDateFromINT, so month and day are not
                    // zero-padded.
                    result = formatDateFromINT(stockRecord.OptionRecord.StrikeDate);
                }
            }
            break;
            case 309: // 内在价值
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "--";
                }
                else
                {
                    float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                    float strikePrice = stockRecord.OptionRecord.StrikePrice;
                    float value = 0;
                    if(stockRecord.OptionRecord.OptionCP == 0)
                    {
                        value = underlyingPrice-strikePrice;
                    }
                    else if(stockRecord.OptionRecord.OptionCP == 1)
                    {
                        value = strikePrice - underlyingPrice;
                    }
                    // Unlike field 302, this prints negative values too, with 2 decimals.
                    result = String.format("%.2f", value);
                }

            }
            break;
            case 310: // 流动性
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    if(stockRecord.HQRecord.dLiquidity == 0)
                    {
                        result = "--";
                    }
                    else
                    {
                        result = String.format("%.2f", stockRecord.HQRecord.dLiquidity);
                    }
                }
            }
            break;
            case 311: // 每张合约价值
            {
                float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                if(stockRecord.OptionRecord == null)
                {
                    result = "--";
                }
                else
                {
                    // StrikeUnit times the option's latest price, with two decimals.
                    result = String.format("%.2f", stockRecord.OptionRecord.StrikeUnit*optionTimePrice);
                }
            }
            break;
            case 312: // 到期盈利概率
            {
                result = "--";
                if(stockRecord.OptionRecord != null)
                {
                    // A zero StrikeUnit returns "--" before any model call.
                    if(stockRecord.OptionRecord.StrikeUnit == 0)
                    {
                        return  "--";
                    }

                    float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                    float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                    float strikePrice = stockRecord.OptionRecord.StrikePrice;
                    double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                    // 期货期权用 2，其余用 0
                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;
                    // The bounds are passed to GetPIRProbability in the same order as
                    // getProfitRecordList, which gives price + halfRange before price - halfRange.
                    // OptionCP 0 passes the fixed 9999.0, then strike plus option price. OptionCP
                    // 1 passes strike minus option price, then the fixed 0.001. isFuture is 2 for
                    // markets isStockQHQiQuan accepts and 0 otherwise. The result is printed as a
                    // percent with 2 decimals.
                    double percent = 0;
                    if(stockRecord.OptionRecord.OptionCP == 0)
                    {
                        percent = PbFinanceModel.GetPIRProbability(isFuture, underlyingPrice, 9999.0, optionTimePrice + strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                    }
                    else if(stockRecord.OptionRecord.OptionCP == 1)
                    {
                        percent = PbFinanceModel.GetPIRProbability(isFuture, underlyingPrice, strikePrice - optionTimePrice, 0.001, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                    }
                    result = String.format("%.2f", 100 * percent);
                }
            }
            break;
            case 313:
            {
                result = "--" ;
            }
            break ;
            case 314: // Delta
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    // Without a passed underlying record, the record is looked up through
                    // PbHQDataManager by OptionRecord.StockMarket and StockCode into a fresh
                    // PbStockRecord. If that lookup fails, the stored OptionRecord.Delta is
                    // printed instead of a model value. Fields 315 to 318 follow the same pattern
                    // for their own stored values.
                    if(underlyingRecord == null)
                    {
                        PbStockRecord searchedRecord = new PbStockRecord();
                        if(PbHQDataManager.getInstance().getHQData_Other().search(searchedRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                        {
                            underlyingRecord = searchedRecord;
                        }
                    }

                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;

                    if(underlyingRecord != null)
                    {
                        float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                        float strikePrice = stockRecord.OptionRecord.StrikePrice;
                        double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                        float delta = (float)PbFinanceModel.GetOptionDelta(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                        result = String.format("%.4f", delta);
                    }
                    else
                    {
                        result = String.format("%.4f", stockRecord.OptionRecord.Delta);
                    }
                }
            }
            break;
            case 315: // Gamma
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    if(underlyingRecord == null)
                    {
                        PbStockRecord searchedRecord = new PbStockRecord();
                        if(PbHQDataManager.getInstance().getHQData_Other().search(searchedRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                        {
                            underlyingRecord = searchedRecord;
                        }
                    }

                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;

                    if(underlyingRecord != null)
                    {
                        float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                        float strikePrice = stockRecord.OptionRecord.StrikePrice;
                        double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                        float ret = (float)PbFinanceModel.GetOptionGamma(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                        result = String.format("%.4f", ret);
                    }
                    else
                    {
                        result = String.format("%.4f", stockRecord.OptionRecord.Gamma);
                    }
                }
            }
            break;
            case 316: // Theta
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    if(underlyingRecord == null)
                    {
                        PbStockRecord underlyingRecord2 = new PbStockRecord();
                        if(PbHQDataManager.getInstance().getHQData_Other().search(underlyingRecord2, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                        {
                            underlyingRecord = underlyingRecord2;
                        }
                    }

                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;

                    if(underlyingRecord != null)
                    {
                        float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                        float strikePrice = stockRecord.OptionRecord.StrikePrice;
                        double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                        float ret = (float)PbFinanceModel.GetOptionTheta(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                        result = String.format("%.4f", ret);
                    }
                    else
                    {
                        result = String.format("%.4f", stockRecord.OptionRecord.Theta);
                    }
                }
            }
            break;
            case 317: // Rho
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    if(underlyingRecord == null)
                    {
                        PbStockRecord underlyingRecord2 = new PbStockRecord();
                        if(PbHQDataManager.getInstance().getHQData_Other().search(underlyingRecord2, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                        {
                            underlyingRecord = underlyingRecord2;
                        }
                    }

                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;

                    if(underlyingRecord != null)
                    {
                        float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                        float strikePrice = stockRecord.OptionRecord.StrikePrice;
                        double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);

                        float ret = (float)PbFinanceModel.GetOptionRho(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                        result = String.format("%.4f", ret);
                    }
                    else
                    {
                        result = String.format("%.4f", stockRecord.OptionRecord.Rho);
                    }
                }
            }
            break;
            case 318: // Vega
            {
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    if(underlyingRecord == null)
                    {
                        PbStockRecord underlyingRecord2 = new PbStockRecord();
                        if(PbHQDataManager.getInstance().getHQData_Other().search(underlyingRecord2, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                        {
                            underlyingRecord = underlyingRecord2;
                        }
                    }

                    int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;

                    if(underlyingRecord != null)
                    {
                        float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                        float strikePrice = stockRecord.OptionRecord.StrikePrice;
                        double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);

                        float ret =(float)PbFinanceModel.GetOptionVega(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays);
                        result = String.format("%.4f", ret);
                    }
                    else
                    {
                        result = String.format("%.4f", stockRecord.OptionRecord.Vega);
                    }
                }
            }
            break;
            case 319: // 理论价
            {
                // Model price from PbFinanceModel.GetOptionBSPrice using HisVolatility. Unlike
                // fields 314 to 318, there is no lookup when underlyingRecord is null.
                int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    float strikePrice = stockRecord.OptionRecord.StrikePrice;
                    double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                    result = String.format("%.4f", PbFinanceModel.GetOptionBSPrice(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays));
                }
            }
            break;
            case 320: // 隐含波动率
            {
                int isFuture = PbDataTools.isStockQHQiQuan(stockRecord.MarketID,stockRecord.GroupFlag) ? 2 : 0;
                float underlyingPrice = getPriceByFieldNo(5, underlyingRecord);
                float optionTimePrice = getPriceByFieldNo(5, stockRecord);
                if(stockRecord.OptionRecord == null)
                {
                    result = "----";
                }
                else
                {
                    float strikePrice = stockRecord.OptionRecord.StrikePrice;
                    double strikeDays = getYearsDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                    // The option's latest price goes in as the last argument, with HisVolatility
                    // in the volatility position.
                    result = String.format("%.4f", PbFinanceModel.GetImpliedVolatility(stockRecord.OptionRecord.OptionCP, isFuture, underlyingPrice, strikePrice, stockRecord.OptionRecord.HisVolatility, m_dRateWithoutRisk, strikeDays, optionTimePrice));
                }
            }
            break;
            case 400: // 现价乘以税率
            {
                if(stockRecord != null && stockRecord.HQRecord != null)
                {
                    // A non-positive fShuiLv is overwritten with 1.0 in the caller's record before
                    // use. The scaled last price times the factor is truncated to int: 123400 with
                    // 1.1 gives 135740.
                    if(stockRecord.fShuiLv <= 0)
                    {
                        stockRecord.fShuiLv = 1.0f;
                    }
                    float price = stockRecord.HQRecord.nLastPrice;
                    result = getStringByInt((int)(price * stockRecord.fShuiLv), stockRecord.PriceDecimal, stockRecord.PriceRate, false);
                }
            }
            break;
            case 401: // 基准价乘以税率
            {
                int base = PbDataTools.getLastBasePrice(stockRecord);
                // The same factor rule as field 400, applied to the base price.
                if(stockRecord.fShuiLv <= 0)
                {
                    stockRecord.fShuiLv = 1.0f;
                }
                float price = base;
                result = getStringByInt((int)(price * stockRecord.fShuiLv), stockRecord.PriceDecimal, stockRecord.PriceRate, false);
            }
            break;

            default:
            {
                result = "";
            }
            break;
        }

        return result;
    }

    /**
     * 通过字段号获取相应的颜色
     * @param stockRecord
     * @param fieldID
     * @return
     */
    public static int getColorByFieldID(PbStockRecord stockRecord, int fieldID)
    {
        // stockRecord must be non-null, since HQRecord is read before any check. Colours come from
        // the sign of diff through getColor, and text-like and option fields return Color.BLACK.
        PbHQRecord hqRecord = stockRecord.HQRecord;
        int nLastPrice = 0;
        if(hqRecord != null)
        {
            nLastPrice = stockRecord.HQRecord.nLastPrice;
        }

        int basePrice = 0;
        int diff = 0;

        switch(fieldID)
        {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 22:
            case 25:
            case 60:
            case 61:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
                return Color.BLACK;
            case 2: // 今开
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                // Open, high, low and average prices are compared with nLastClear rather than with
                // getLastBasePrice.
                diff = stockRecord.HQRecord.nOpenPrice - stockRecord.HQRecord.nLastClear; // 用结算价比较
            }
            break;
            case 3: // 最高价
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                diff = stockRecord.HQRecord.nHighPrice - stockRecord.HQRecord.nLastClear; // 用结算价比较
            }
            break;
            case 4: // 最低价
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                diff = stockRecord.HQRecord.nLowPrice - stockRecord.HQRecord.nLastClear; // 用结算价比较
            }
            break;
            case 5: // 现价
            {
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                // A zero last price gives diff 0, so the current price shows the equal colour.
                diff = (nLastPrice == 0 ? basePrice : nLastPrice) - basePrice;
            }
            break;
            case 17: // 涨跌
            case 23: // 涨幅
            case 24:
            {
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                // Uses the same fallback price as the text of fields 17, 23 and 24, so the colour
                // and the sign agree.
                diff = (nLastPrice == 0 ? getTradedPrice(stockRecord, basePrice) : nLastPrice) - basePrice;
            }
            break;
            case 18: // 均价
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                diff = stockRecord.HQRecord.nAveragePrice - stockRecord.HQRecord.nLastClear; // 用结算价比较
            }
            break;
            case 40: // 委比
            case 41: // 委差
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                int buyTotal = 0;
                int sellTotal = 0;
                for(int i = 0; i < 5; i++)
                {
                    buyTotal += stockRecord.HQRecord.buyVolume[i];
                    sellTotal += stockRecord.HQRecord.sellVolume[i];
                }
                // The sign of the five-level buy total minus the sell total colours both fields 40
                // and 41.
                diff = buyTotal - sellTotal;
            }
            break;
            case 70: // 涨停价
            {
                // The limit-up price is always coloured up, and the limit-down price below is
                // always coloured down.
                diff = 1;
            }
            break;
            case 71: // 跌停价
            {
                diff = -1;
            }
            break;
            case 72: // 买价
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                // An empty first level returns getColor(0), which is PRICE_EQUAL because 0 is
                // compared with 0.
                if(stockRecord.HQRecord.buyPrice[0] == 0)
                {
                    return getColor(0);
                }
                diff = stockRecord.HQRecord.buyPrice[0] - basePrice;
            }
            break;
            case 73: // 卖价
            {
                if(stockRecord.HQRecord == null)
                {
                    return Color.BLACK;
                }
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                if(stockRecord.HQRecord.sellPrice[0] == 0)
                {
                    return getColor(0);
                }
                diff = stockRecord.HQRecord.sellPrice[0] - basePrice;
            }
            break;
            case 400:
            {
                if(stockRecord.fShuiLv <= 0)
                {
                    stockRecord.fShuiLv = 1.0f;
                }
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                // Field 400 compares the scaled last price, or the base when there is none, with
                // the base. Field 401 below compares the scaled base with the base, so its colour
                // shows only whether the scaled base is above or below it.
                float price = nLastPrice == 0 ? basePrice : nLastPrice;
                diff = (int)(stockRecord.fShuiLv * price) - basePrice;
            }
            break;
            case 401:
            {
                if(stockRecord.fShuiLv <= 0)
                {
                    stockRecord.fShuiLv = 1.0f;
                }
                basePrice = PbDataTools.getLastBasePrice(stockRecord);
                float price = basePrice;
                diff = (int)(stockRecord.fShuiLv * price) - basePrice;
            }
            break;
            default:
                return Color.BLACK;
        }
        // The sign of diff picks PRICE_UP, PRICE_DOWN or PRICE_EQUAL.
        return getColor(diff);
    }

    /**
     * 现价为0时，若买一价与卖一价相同则取卖一价，否则取基准价
     * @param stockRecord
     * @param basePrice
     * @return
     */
    private static int getTradedPrice(PbStockRecord stockRecord, int basePrice)
    {
        // When the first sell and buy prices are both 10100, this returns 10100. A zero sell
        // price, or differing prices, return basePrice.
        if(stockRecord.HQRecord.sellPrice[0] != 0 && stockRecord.HQRecord.sellPrice[0] == stockRecord.HQRecord.buyPrice[0])
        {
            return stockRecord.HQRecord.sellPrice[0];
        }
        else
        {
            return basePrice;
        }
    }

    /**
     * 通过字段号获取白底下对应的颜色
     * @param stockRecord
     * @param fieldID
     * @return
     */
    public static int getColorByFieldIDOther(PbStockRecord stockRecord, int fieldID)
    {
        // Colours for a white background. Prices are compared with getLastBasePrice instead of
        // nLastClear, and equal values get the fixed light rgb from getColorWhite. Fields 17 and
        // 18 take the default here, although getColorByFieldID colours them. A null record or
        // HQRecord returns the default for the price fields.
        int result = Color.rgb(236, 237, 239);
        int diff = 0;
        switch(fieldID)
        {
            case 1:
                return Color.rgb(236, 237, 239);
            case 2: // 今开
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = stockRecord.HQRecord.nOpenPrice - basePrice;
            }
            break;
            case 3: // 最高价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = stockRecord.HQRecord.nHighPrice - basePrice;
            }
            break;
            case 4: // 最低价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = stockRecord.HQRecord.nLowPrice - basePrice;
            }
            break;
            case 5: // 现价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                // A zero last price gives diff 0, and so the default colour.
                diff = (stockRecord.HQRecord.nLastPrice == 0 ? basePrice : stockRecord.HQRecord.nLastPrice) - basePrice;
            }
            break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
            case 18:
            case 22:
            case 25:
            case 60:
            case 61:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
                return result;
            case 23: // 涨幅
            case 24:
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = (stockRecord.HQRecord.nLastPrice == 0 ? getTradedPrice(stockRecord, basePrice) : stockRecord.HQRecord.nLastPrice) - basePrice;
            }
            break;
            case 70: // 涨停价
                // The limit prices bypass getColorWhite and use getColor directly.
                return getColor(1);
            case 71: // 跌停价
                return getColor(-1);
            case 72: // 买价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = stockRecord.HQRecord.buyPrice[0] - basePrice;
            }
            break;
            case 73: // 卖价
            {
                if(stockRecord == null || stockRecord.HQRecord == null)
                {
                    return result;
                }
                int basePrice = PbDataTools.getLastBasePrice(stockRecord);
                diff = stockRecord.HQRecord.sellPrice[0] - basePrice;
            }
            break;
            default:
                return result;
        }
        return getColorWhite(diff);
    }

    /**
     * Builds 11 price scenarios around the underlying price for one option and fills
     * xyscgoodProfitRecord with probability-weighted averages. The list always holds 11 fresh
     * records. When either record or OptionRecord is missing, the list is returned as created and
     * xyscgoodProfitRecord is left untouched.
     */
    public static ArrayList<PbProfitRecord> getProfitRecordList(float dHV, PbStockRecord option, PbStockRecord underlyingRecord, PbProfitRecord xyscgoodProfitRecord)
    {
        ArrayList<PbProfitRecord> profitRecordList = new ArrayList<PbProfitRecord>();
        
        for(int i=0; i< 11 ; i++)
        {
        	profitRecordList.add(new PbProfitRecord());
        }

        if(option == null || underlyingRecord == null)
        {
            return profitRecordList;
        }

        if(option.OptionRecord == null)
        {
            return profitRecordList;
        }
        
        float base = getPriceByFieldNo(5, underlyingRecord);

        float popSharePrice = getPriceByFieldNo(5, option);

        float popStrikeValue = option.OptionRecord.StrikePrice;
        double popStrikeDate = getYearsDruationFromToday(option.OptionRecord.StrikeDate);

        PbProfitRecord[] modelRecord = new PbProfitRecord[13];
        for(int i=0; i< 13 ; i++)
        {
            modelRecord[i] = new PbProfitRecord();
        }

        // 以标的现价为中心，上下各取6档，每档10%
        modelRecord[6].price = base;
        // Builds thirteen points from 0.4 to 1.6 times the underlying price in 10% steps. Only
        // indices 1 to 11, from 0.5 to 1.5 times, are used below, so base 10 gives 5, 6, ... 15.
        for(int i = 1; i <= 6; i++)
        {
            float step = 0.1f * i;
            modelRecord[6 - i].price = (1 - step) * base;
            modelRecord[6 + i].price = (step + 1) * base;
        }

        // The summary record is reset here because the loops below accumulate into it.
        xyscgoodProfitRecord.rate = 0;
        xyscgoodProfitRecord.sy = 0;
        xyscgoodProfitRecord.syl = 0;

        // 每个价位上下各取执行价5%的区间计算概率
        double halfRange = option.OptionRecord.StrikePrice * 0.1f / 2.0f;
        // Each point's rate is the model probability of ending within half of 10% of the strike
        // around that price, so strike 10 gives plus or minus 0.5. The volatility is HisVolatility
        // scaled by dHV, and the first argument is fixed at 0.
        for(int i = 1; i <= 11; i++)
        {
            double price = modelRecord[i].price;
            modelRecord[i].rate = (float)PbFinanceModel.GetPIRProbability(0, base, price + halfRange, price - halfRange, option.OptionRecord.HisVolatility * dHV, m_dRateWithoutRisk, popStrikeDate);
            xyscgoodProfitRecord.rate += modelRecord[i].rate;
        }

        double tempTotalRate = 0;
        for(int i=0; i < 11; i++)
        {
            PbProfitRecord profitRecord = profitRecordList.get(i);
            profitRecord.price = modelRecord[i+1].price;
            profitRecord.rate = modelRecord[i+1].rate;

            float sy;
            // Per-unit result at expiry. OptionCP 0 gains the price minus (strike + option price),
            // OptionCP 1 gains (strike - option price) minus the price, and other kinds give 0.
            // OptionCP 0 with strike 10, option price 0.5 and price 12 gives 1.5.
            if(option.OptionRecord.OptionCP == 0)
            {
                sy = profitRecord.price - (popStrikeValue + popSharePrice);
            }
            else if(option.OptionRecord.OptionCP == 1)
            {
                sy = (popStrikeValue - popSharePrice) - profitRecord.price;
            }
            else
            {
                sy = 0;
            }

            // 最大亏损为权利金
            if(sy < 0 && Math.abs(sy) > popSharePrice)
            {
                // A loss larger than the option price is capped at it. Price 8 in the example
                // gives -2.5, capped to -0.5.
                sy = -1 * popSharePrice;
            }

            // syl is the result relative to the option price, 3.0 and -1.0 in the examples. sy is
            // scaled by StrikeUnit to give the per-contract amount.
            profitRecord.syl = sy / popSharePrice;
            profitRecord.sy = option.OptionRecord.StrikeUnit * sy;

            // Both sums are weighted by each point's rate, so they can be divided by the total
            // rate below.
            tempTotalRate += profitRecord.sy * profitRecord.rate;
            xyscgoodProfitRecord.syl += profitRecord.syl * profitRecord.rate;
        }

        // A total rate at or below 0.000001 sets both averages to 0 instead of dividing by it.
        if(xyscgoodProfitRecord.rate > 0.000001)
        {
            xyscgoodProfitRecord.sy = tempTotalRate/xyscgoodProfitRecord.rate;
            xyscgoodProfitRecord.syl /= xyscgoodProfitRecord.rate;
        }
        else
        {
            xyscgoodProfitRecord.sy = 0;
            xyscgoodProfitRecord.syl = 0;
        }

        // The rate then becomes the mean of the 11 point probabilities.
        xyscgoodProfitRecord.rate /= profitRecordList.size();

        return profitRecordList;
    }

    /**
     * 判断是否是小米设备
     * @return
     */
    public static boolean getHandSetInfoSpecial()
    {
        // Compares Build.MANUFACTURER with one fixed manufacturer name using case-sensitive
        // equals. A null manufacturer gives false.
        boolean bSpecial = false;

        String manufacturer = Build.MANUFACTURER;
        if(manufacturer != null)
        {
            if(manufacturer.equals("Xiaomi"))
            {
                bSpecial = true;
            }
        }
        return bSpecial;

    }

    public static HashSet<String> getActivities(Context context)
    {
        HashSet<String> HashSet = new HashSet<String>();
        // Collects the class names of the activities this package declares, read with
        // PackageManager.GET_ACTIVITIES. A package with no activities yields an empty set.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        ActivityInfo[] activities = info.activities;
        if(activities != null)
        {
            for(ActivityInfo activityInfo : activities)
            {
                String className = activityInfo.name;
                HashSet.add(className);
            }
        }
        return HashSet;
    }

    public static int getPopColor(int data, int baseData)
    {
        // Fixed colours for equal, up and down values. A zero value against a non-zero base counts
        // as equal, as in getColor.
        int result = Color.parseColor("#4c4c55");
        if(data == 0 && baseData != 0)
        {
            result = Color.parseColor("#4c4c55");
        }
        else if(data > baseData)
        {
            result = Color.parseColor("#f75f5f");

        }
        else if(data < baseData)
        {
            result = Color.parseColor("#1dbf60");
        }
        return result;
    }

    // 盘口颜色
    public static int getPankouColor(PbStockRecord stockRecord,int FieldID)
    {
        // 获取当前color 的值
        int color = PbViewTools.getColorByFieldID(stockRecord, FieldID);

        // Translates getColorByFieldID's result. PRICE_EQUAL and PRICE_UP map to their own fixed
        // colours, and every other value maps to the third colour.
        if(PbColorConstants.PRICE_EQUAL == color)
        {
            return  Color.parseColor("#1a1a1a");
        }
        else if(PbColorConstants.PRICE_UP == color) // 红色
        {
            return Color.parseColor("#fe0000");
        }
        else
        {
            return Color.parseColor("#14a238");

        }
    }


    public static String getWtztName(final String wtzt)
    {
        // Maps a single-character order status code to its label. Null, empty or unknown codes
        // give "", and equalsIgnoreCase lets the letter codes match in either case.
        String result = "";
        if(TextUtils.isEmpty(wtzt))
        {
            return result;
        }
        if(wtzt.equalsIgnoreCase(String.valueOf('1')))
        {
            result = "已报";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('2')))
        {
            result = "部成";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('3')))
        {
            result = "已成";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('5')))
        {
            result = "部撤";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('4')))
        {
            result = "已撤";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('0')))
        {
            result = "未报";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('x')))
        {
            result = "未知";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('6')))
        {
            result = "待撤";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('8')))
        {
            result = "待改";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('e')))
        {
            result = "废单";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('h')))
        {
            result = "挂起";
        }
        else if(wtzt.equalsIgnoreCase(String.valueOf('p')))
        {
            result = "本地开盘触发";
        }
        return result;
    }

    public static int getWtztColor(final String wtzt)
    {
        // Code "3" colours up, "4" colours down, and anything else, null included, is equal.
        int result = PbColorConstants.PRICE_EQUAL;
        if("3".equalsIgnoreCase(wtzt))
        {
            result = PbColorConstants.PRICE_UP;
        }
        else if("4".equalsIgnoreCase(wtzt))
        {
            result = PbColorConstants.PRICE_DOWN;
        }
        return result;
    }

    /**
     * 求两条直线的交点
     */
    public static PointF getIntersectPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
        float y4)
    {
        // Solves y = k1 * x + b1 against the second line, whose intercept is y3 - x3 * k2.
        // (0,0)-(2,2) and (0,2)-(2,0) give k1 1, k2 -1 and b1 0, so x = (2 - 0) / 2 = 1 and y = 1.
        // Float division means a vertical segment or equal slopes give infinite or NaN coordinates
        // instead of an exception. The point lies on the infinite lines and is not checked against
        // the segments.
        PointF point = new PointF();
        float k1 = (y2 - y1) / (x2 - x1);
        float k2 = (y4 - y3) / (x4 - x3);
        float b1 = y1 - x1 * k1;
        float x = (y3 - x3 * k2 - b1) / (k1 - k2);
        point.x = x;
        point.y = b1 + k1 * x;
        return point;
    }

    public static float getFloatPriceByInt(int price, int priceDecimal, int priceRate)
    {
        // Divides by priceRate, or by 10000 when it is 0, so 123400 gives 12.34.
        return (float)price / (priceRate != 0 ? priceRate : 10000);
    }

    public static int getZDF(int zdf, int gap)
    {
        // Ten-thousandths of gap, rounded half away from zero. 123 over 4567 gives 269.32, so 269,
        // and -123 gives -269. A zero gap returns 0.
        if(gap == 0)
        {
            return 0;
        }
        if(zdf > 0)
        {
            return (int)(0.5 + 10000.0 * zdf / gap);
        }
        else
        {
            return (int)(-0.5 + 10000.0 * zdf / gap);
        }

    }

    /**
     * 判断两条线段是否相交
     */
    public static boolean isIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4)
    {
        // Parametric test: t1 and t2 are the positions along each segment where the lines meet,
        // and both must lie in [0, 1], so touching at an endpoint counts. (0,0)-(2,2) and
        // (0,2)-(2,0) give denominator -8 and t1 = t2 = 0.5. A zero denominator, meaning parallel
        // or collinear segments, returns false even when they overlap.
        float dx1 = x2 - x1;
        float dy2 = y4 - y3;
        float dy1 = y2 - y1;
        float dx2 = x4 - x3;
        double denominator = dx1 * dy2 - dy1 * dx2;
        boolean bIntersect = false;
        if(denominator != 0)
        {
            float offsetY = y1 - y3;
            float offsetX = x1 - x3;
            double t1 = (offsetY * dx2 - offsetX * dy2) / denominator;
            double t2 = (offsetY * dx1 - offsetX * dy1) / denominator;
            if(t1 >= 0 && t1 <= 1 && t2 >= 0 && t2 <= 1)
            {
                bIntersect = true;
            }
        }
        return bIntersect;
    }
}
