/*
 * Converts between YYYYMMDD dates, HHMM or HHMMSS times and trade-minute points for K-line and
 * intraday charts. Date helpers build a midnight Calendar from the integer and read it back, so
 * they follow Calendar's day arithmetic. Session helpers treat the stock record's Start and End as
 * parallel arrays of TradeFields entries. Times after midnight in a night session are shifted by
 * 2400 so they compare directly with ends such as 2630. Session lengths and the day's total come
 * from PbViewTools.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;
import java.util.Date;

/**
 * K线和分时用的日期、时间计算。
 * 日期为 YYYYMMDD 整数；交易时段 Start/End 为 HHMM 整数，夜盘跨过零点的时段结束时间大于2400（如 2100 到 2630）。
 * "点"是从开盘起算的交易分钟数，只计交易时段内的分钟。
 */
public class PbKDateTools {

    /**
     * 24:00 in HHMM form; adding it moves 0130 to 2530 on the session scale.
     */
    private static final int MINUTES_OF_DAY = 2400;
    //开始时间不早于该时间的时段视为夜盘
    private static final int NIGHT_SESSION_START = 1800;

    private static int getYY(int date) {
        return date / 10000;
    }

    public static int getMM(int date) {
        // 20240215 / 100 = 202402, and % 100 gives month 2.
        return date / 100 % 100;
    }

    public static int getDD(int date) {
        return date % 100;
    }

    public static int getHour(Date date) {
        // Calendar.getInstance uses the default time zone, so the hour is local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    private static Calendar toCalendar(int date) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields so the Calendar sits at midnight; months are 0-based,
        // hence the - 1.
        calendar.clear();
        calendar.set(getYY(date), getMM(date) - 1, getDD(date));
        return calendar;
    }

    private static int fromCalendar(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 星期几：0 星期日，1 星期一 …… 5 星期五，6 星期六。
     */
    public static int lon_weekday(int date) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives 0 to 6.
        return toCalendar(date).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * 该日期所在月份的最后一天（日），如 20240215 返回 29。
     */
    public static int lastday_of_month(int date) {
        return toCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个日期是否在同一周（周一到周日）。
     */
    public static boolean same_week(int date1, int date2) {
        return mondayOf(date1) == mondayOf(date2);
    }

    private static int mondayOf(int date) {
        Calendar calendar = toCalendar(date);
        int weekday = lon_weekday(date);
        // 星期日算作上一周的最后一天
        int back = weekday == 0 ? 6 : weekday - 1;
        // add rolls across month ends: 20240303 goes back to 20240226.
        calendar.add(Calendar.DAY_OF_MONTH, -back);
        return fromCalendar(calendar);
    }

    /**
     * 两个日期是否在同一年的同一月。
     */
    public static boolean same_month(int date1, int date2) {
        // Dropping the day leaves YYYYMM, so year and month are compared together.
        return date1 / 100 == date2 / 100;
    }

    /**
     * 两根分钟K线是否属于同一个交易日。K线日期为自然日，夜盘（开始不早于18:00的时段）上的K线
     * 归入下一个交易日，零点后的夜盘K线归入当天，周末则归入下周一。
     */
    public static boolean same_trade_day(PbKLineRecord record1, PbKLineRecord record2, PbStockRecord stockRecord) {
        return tradeDayOf(record1, stockRecord) == tradeDayOf(record2, stockRecord);
    }

    private static int tradeDayOf(PbKLineRecord record, PbStockRecord stockRecord) {
        int date = record.date;
        // Without session data the natural date is the trade day.
        if (stockRecord == null) {
            return date;
        }
        // Only the first session starting at 18:00 or later is used.
        int night = -1;
        for (int i = 0; i < stockRecord.TradeFields; i++) {
            if (stockRecord.Start[i] >= NIGHT_SESSION_START) {
                night = i;
                break;
            }
        }
        if (night < 0) {
            return date;
        }
        // K线时间为 HHMMSS
        int hhmm = record.time / 100;
        int nightStart = stockRecord.Start[night];
        int nightEnd = stockRecord.End[night];
        Calendar calendar = toCalendar(date);
        // With night 2100-2630, a bar on Friday 20240216 at 213000 moves to Saturday, and the loop
        // below carries it to 20240219. A bar at 0130 stays on its own date. Bars at any other
        // time return their date unchanged, without the weekend step.
        if (hhmm >= nightStart) {
            // 夜盘开始到零点之前：下一个交易日
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (!(nightEnd > MINUTES_OF_DAY && hhmm + MINUTES_OF_DAY <= nightEnd)) {
            return date;
        }
        while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return fromCalendar(calendar);
    }

    /**
     * 把 HHMM 换到与交易时段相同的刻度上：夜盘跨零点时，零点后的时间加上2400。
     */
    private static int toSessionScale(int hhmm, PbStockRecord stockRecord) {
        // With a session ending at 2630, 0130 becomes 2530, while 0900 gives 3300 > 2630 and stays
        // 0900.
        for (int i = 0; i < stockRecord.TradeFields; i++) {
            int end = stockRecord.End[i];
            if (end > MINUTES_OF_DAY && hhmm + MINUTES_OF_DAY <= end) {
                return hhmm + MINUTES_OF_DAY;
            }
        }
        return hhmm;
    }

    /**
     * 时间（HHMM）是否在某个交易时段内，含两端。
     */
    public static boolean IsInTradeTime(int hhmm, PbStockRecord stockRecord) {
        if (stockRecord == null) {
            return false;
        }
        int time = toSessionScale(hhmm, stockRecord);
        for (int i = 0; i < stockRecord.TradeFields; i++) {
            // Both ends are inclusive, so 1130 counts as inside 0930-1130.
            if (time >= stockRecord.Start[i] && time <= stockRecord.End[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 时间（HHMMSS）对应的点，即开盘以来的交易分钟数，不足一分钟按一分钟计，最大为全天交易分钟数。
     * 开盘前为0，午休等时段之间为之前各时段的分钟数之和。例如时段 0930-1130、1300-1500 时，
     * 93105 为第2点，130000 为第120点。夜盘排在第一个时段时，白天的时间接在夜盘之后计算。
     */
    public static int TimeToPoint(int time, PbStockRecord stockRecord) {
        if (stockRecord == null || stockRecord.TradeFields <= 0) {
            return 0;
        }
        int hhmm = toSessionScale(time / 100, stockRecord);
        int second = time % 100;
        int minutes = 0;
        // 夜盘在前时，时段开始时间在某处回绕（如 2100 之后是 0900）：回绕前的时段属于夜盘，早于第一个时段开始的时间
        // 属于回绕之后的时段
        int wrap = stockRecord.TradeFields;
        for (int i = 1; i < stockRecord.TradeFields; i++) {
            if (stockRecord.Start[i] < stockRecord.Start[i - 1]) {
                wrap = i;
                break;
            }
        }
        int first = 0;
        int last = stockRecord.TradeFields;
        // Example with sessions 2100-2630, 0900-1130, 1330-1500: wrap is 1. A time of 0930 is
        // before 2100, so the night session's full length is counted first and the loop starts at
        // 0900. A time of 2200 limits the loop to the night session.
        if (hhmm < stockRecord.Start[0] && wrap < stockRecord.TradeFields) {
            for (int i = 0; i < wrap; i++) {
                minutes += PbViewTools.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
            first = wrap;
        } else {
            last = wrap;
        }
        for (int i = first; i < last; i++) {
            if (hhmm < stockRecord.Start[i]) {
                break;
            }
            // A time exactly at a session end counts that whole session.
            if (hhmm >= stockRecord.End[i]) {
                minutes += PbViewTools.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
                continue;
            }
            minutes += PbViewTools.getMinutes(stockRecord.Start[i], hhmm);
            // Any seconds into the minute count the started minute as one more point.
            if (second > 0) {
                minutes++;
            }
            break;
        }
        // Caps the result at the day's total trading minutes from PbViewTools.getWorkTime.
        return Math.min(minutes, PbViewTools.getWorkTime(stockRecord));
    }

    /**
     * 点（开盘以来的交易分钟数）对应的时间 HHMM。正好落在时段结束时返回该时段的结束时间；超过全天时返回收盘时间；
     * 跨零点的时间换回 0000-2359。例如时段 0930-1130、1300-1500 时，120 点为 1130，121 点为 1301。
     */
    public static int PointToTime(int point, PbStockRecord stockRecord) {
        if (stockRecord == null || stockRecord.TradeFields <= 0) {
            return 0;
        }
        // Negative points act as 0 and give the first session's start time.
        int remain = Math.max(point, 0);
        // The last session's end is kept when the point is past every session.
        int time = stockRecord.End[stockRecord.TradeFields - 1];
        for (int i = 0; i < stockRecord.TradeFields; i++) {
            int start = stockRecord.Start[i];
            int length = PbViewTools.getMinutes(start, stockRecord.End[i]);
            // Using <= makes a point on a boundary map to the earlier session's end, not to the
            // next session's start.
            if (remain <= length) {
                // Start 2100 with remain 330: 1260 + 330 = 1590 minutes, giving 2630, which the
                // step below turns into 0230.
                int minutes = (start / 100) * 60 + start % 100 + remain;
                time = (minutes / 60) * 100 + minutes % 60;
                break;
            }
            remain -= length;
        }
        if (time >= MINUTES_OF_DAY) {
            time -= MINUTES_OF_DAY;
        }
        return time;
    }
}
