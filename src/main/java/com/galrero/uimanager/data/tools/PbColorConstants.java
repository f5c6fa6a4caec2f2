/*
 * Colour constants for quotes, charts and trade lists, each an opaque ARGB int with alpha 0xFF in
 * the top byte, except the trend fill. Indicator colours are drawn from five private base colours.
 * For most indicators the lines run grey, yellow, purple, green in order. BOLL starts with yellow,
 * and only MA250 uses blue.
 */
package com.galrero.uimanager.data.tools;

/**
 * 行情、图表和交易列表用的颜色，均为 ARGB 整数，可直接用于 Paint.setColor 和 TextView.setTextColor。
 * 行情和图表按深色背景配色：红涨、绿跌、灰色持平。
 */
public class PbColorConstants {

    //行情涨跌平（深色背景）
    public static final int PRICE_UP = 0xFFF75F5F;
    public static final int PRICE_DOWN = 0xFF1DBF60;
    public static final int PRICE_EQUAL = 0xFFB6BBC2;

    //交易列表中的盈亏颜色
    public static final int PB_COLOR1_RED = 0xFFF23030;
    public static final int PB_COLOR1_GREEN = 0xFF14A238;
    public static final int PB_COLOR1_EQUAL = 0xFF666666;

    //标题栏下拉行情的涨跌平
    public static final int PB_COLOR7_RED = 0xFFFF4A4A;
    public static final int PB_COLOR7_GREEN = 0xFF2ED573;
    public static final int PB_COLOR7_EQUAL = 0xFF8C939D;

    //图表：边框、虚线网格、坐标文字、最高最低价和日期文字、时间文字
    public static final int PB_COLOR_KLINE_BOUND = 0xFF3A3F47;
    /**
     * Dashed chart grid, slightly darker than the chart border colour above it.
     */
    public static final int PB_DATA_XUDIAN_NEW = 0xFF2E333A;
    /**
     * The value is the same as PB_COLOR7_EQUAL and PB_COLOR_TIME. PB_DETAIL_PRICE_TOP repeats
     * PRICE_EQUAL.
     */
    public static final int PB_DETAIL_PRICE_ALL = 0xFF8C939D;
    public static final int PB_DETAIL_PRICE_TOP = 0xFFB6BBC2;
    public static final int PB_COLOR_TIME = 0xFF8C939D;

    //图表：上涨（红）和下跌（绿）的K线、柱和文字
    public static final int PB_DETAIL_PRICE_UP_ALL_RED = 0xFFF75F5F;
    /**
     * Same values as PRICE_UP and PRICE_DOWN, so chart candles and bars match the quote rise and
     * fall colours.
     */
    public static final int PB_DETAIL_PRICE_DOWN_ALL_GREEN = 0xFF1DBF60;

    //分时：价格线、价格线下方填充（半透明）、均价线、持仓量线
    public static final int PB_COLOR_TREND_NEW = 0xFF3D8BFF;
    /**
     * Same RGB as PB_COLOR_TREND_NEW with alpha 0x33 (51 of 255, about 20% opaque), so the area
     * under the price line is a faint tint of the line colour.
     */
    public static final int PB_COLOR_TREND_FILLED_NEW = 0x333D8BFF;
    public static final int PB_COLOR_AVG_NEW = 0xFFF5A623;
    public static final int COLOR_CCL_NEW = 0xFFB36BF2;

    //指标线：同一指标的各条线依次为 深灰、黄、紫、绿（图表底色为白）
    private static final int LINE_GREY = 0xFF555555;
    /**
     * These are only referenced below. LINE_GREEN equals PB_COLOR7_GREEN and LINE_BLUE equals
     * PB_COLOR_TREND_NEW.
     */
    private static final int LINE_YELLOW = 0xFFF5C623;
    private static final int LINE_PURPLE = 0xFFE056FD;
    private static final int LINE_GREEN = 0xFF2ED573;
    private static final int LINE_BLUE = 0xFF3D8BFF;

    //均线
    public static final int PB_COLOR_LINE_MA5 = LINE_GREY;
    public static final int PB_COLOR_LINE_MA10 = LINE_YELLOW;
    public static final int PB_COLOR_LINE_MA20 = LINE_PURPLE;
    public static final int PB_COLOR_LINE_MA60 = LINE_GREEN;
    /**
     * The only constant that uses LINE_BLUE.
     */
    public static final int PB_COLOR_LINE_MA250 = LINE_BLUE;

    //MACD：DIF、DEA、MACD，以及标题文字
    public static final int PB_COLOR_LINE_MACD_A = LINE_GREY;
    public static final int PB_COLOR_LINE_MACD_B = LINE_YELLOW;
    public static final int PB_COLOR_LINE_MACD_C = LINE_PURPLE;
    /**
     * The MACD title text takes the DIF line's grey.
     */
    public static final int PB_COLOR_LINE_MACD_A_TEXT = LINE_GREY;

    //KDJ：K、D、J
    public static final int PB_COLOR_LINE_KDJ_A = LINE_GREY;
    public static final int PB_COLOR_LINE_KDJ_B = LINE_YELLOW;
    public static final int PB_COLOR_LINE_KDJ_C = LINE_PURPLE;

    //RSI
    public static final int PB_COLOR_LINE_RSI_A = LINE_GREY;
    public static final int PB_COLOR_LINE_RSI_B = LINE_YELLOW;

    //BOLL：上轨、下轨、中轨，以及标题文字
    public static final int PB_COLOR_LINE_BOLL_A = LINE_YELLOW;
    /**
     * BOLL breaks the usual order: the upper band is yellow, and the middle band and title share
     * grey.
     */
    public static final int PB_COLOR_LINE_BOLL_B = LINE_PURPLE;
    public static final int PB_COLOR_LINE_BOLL_C = LINE_GREY;
    public static final int PB_COLOR_LINE_BOLL_D = LINE_GREY;

    //DMI
    public static final int PB_COLOR_LINE_DMI_A = LINE_GREY;
    public static final int PB_COLOR_LINE_DMI_B = LINE_YELLOW;
    public static final int PB_COLOR_LINE_DMI_C = LINE_PURPLE;
    public static final int PB_COLOR_LINE_DMI_D = LINE_GREEN;

    //BIAS
    public static final int PB_COLOR_LINE_BIAS_A = LINE_GREY;
    public static final int PB_COLOR_LINE_BIAS_B = LINE_YELLOW;
    public static final int PB_COLOR_LINE_BIAS_C = LINE_PURPLE;

    //ATR
    public static final int PB_COLOR_LINE_ATR_A = LINE_GREY;
    public static final int PB_COLOR_LINE_ATR_B = LINE_YELLOW;

    //WR
    public static final int PB_COLOR_LINE_WR_A = LINE_GREY;
}
