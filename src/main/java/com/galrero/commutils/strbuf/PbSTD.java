package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * String, number and time helpers in the manner of the C library: parsing never throws and gives 0
 * for text that holds no number, and prices are integers scaled by a rate (10000 when 0).
 */
public class PbSTD {
    /**
     * Used wherever a rate of 0 is passed in.
     */
    private static final int DEFAULT_RATE = 10000;

    /**
     * Like atoi: optional blanks and sign, then digits up to the first other character.
     * "12.5" gives 12; null, "" or "abc" give 0.
     */
    public static int StringToInt(String str) {
        // The cast keeps the low 32 bits, so a number outside the int range comes back wrapped.
        return (int) StringToLong(str);
    }

    /**
     * Like atol, see StringToInt.
     */
    public static long StringToLong(String str) {
        if (str == null) {
            return 0;
        }
        // trim drops leading blanks and control characters, so " 42" gives 42.
        String s = str.trim();
        int i = 0;
        boolean negative = false;
        // Only one sign is taken: "+-5" gives 0, because the '-' after '+' is not a digit.
        if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            negative = s.charAt(i) == '-';
            i++;
        }
        long value = 0;
        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            value = value * 10 + (s.charAt(i) - '0');
            i++;
        }
        return negative ? -value : value;
    }

    /**
     * Like atof, as a float: the longest leading number of the text, 0 when there is none.
     */
    public static float StringToValue(String str) {
        return (float) StringToDouble(str);
    }

    /**
     * Like atof: the longest leading number of the text ("1.5%" gives 1.5), 0 when there is none.
     */
    public static double StringToDouble(String str) {
        if (str == null) {
            return 0;
        }
        String s = str.trim();
        // Only the number at the start reaches parseDouble, so "1.5%" parses as "1.5" and words
        // like "NaN" give 0.
        int end = numberPrefixLength(s);
        if (end == 0) {
            return 0;
        }
        // Character.isDigit also matches non-ASCII digits, which parseDouble rejects; such text
        // gives 0 here.
        try {
            return Double.parseDouble(s.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Length of [+-]?digits[.digits][(e|E)[+-]?digits] at the start of s; 0 when no digit is there.
    private static int numberPrefixLength(String s) {
        int i = 0;
        int n = s.length();
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            i++;
        }
        int digits = 0;
        while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
            digits++;
        }
        if (i < n && s.charAt(i) == '.') {
            int j = i + 1;
            int fraction = 0;
            while (j < n && Character.isDigit(s.charAt(j))) {
                j++;
                fraction++;
            }
            // A dot counts only with a digit on at least one side: ".5" and "5." are numbers, "."
            // and "+." are not.
            if (digits + fraction > 0) {
                i = j;
                digits += fraction;
            }
        }
        if (digits == 0) {
            return 0;
        }
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                j++;
            }
            int start = j;
            while (j < n && Character.isDigit(s.charAt(j))) {
                j++;
            }
            // The exponent is taken only with at least one digit, so "2e" and "2e+" give 2.
            if (j > start) {
                i = j;
            }
        }
        return i;
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /**
     * The index-th item (from 1) of a list separated by sep, "" when the list has fewer items.
     * GetValue("a,b,c", 2, ',') gives "b".
     */
    public static String GetValue(String str, int index, char sep) {
        if (str == null || index < 1) {
            return "";
        }
        int start = 0;
        // Empty items count as items: item 2 of "a,,c" is "".
        for (int i = 1; i < index; i++) {
            int pos = str.indexOf(sep, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = str.indexOf(sep, start);
        // The last item runs to the end of the text.
        return end < 0 ? str.substring(start) : str.substring(start, end);
    }

    /**
     * Position of text in items, -1 when it is not there.
     */
    public static int IsHave(String[] items, String text) {
        if (items == null || text == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            // The first match wins when items repeat, and null items never match.
            if (text.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops the trailing zeros of a decimal and then a trailing dot: "1.500" gives "1.5", "2.00"
     * gives "2". Text without a dot is returned as it is.
     */
    public static String subZeroAndDot(String str) {
        // Without a dot the zeros are part of the integer, so "100" stays "100".
        if (str == null || str.indexOf('.') < 0) {
            return str;
        }
        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 0 && str.charAt(end - 1) == '.') {
            end--;
        }
        return str.substring(0, end);
    }

    /**
     * d divided by rate (10000 when rate is 0), with decimal digits after the point, rounded half
     * away from zero. DataToString(12345, 2, 1000) gives "12.35".
     */
    public static String DataToString(long d, int decimal, int rate) {
        StringBuffer text = new StringBuffer();
        DataToString(text, d, decimal, rate);
        return text.toString();
    }

    /**
     * Appends d divided by rate (10000 when rate is 0) to text, formatted as DataToString(d,
     * decimal, rate) does.
     */
    public static void DataToString(StringBuffer text, long d, int decimal, int rate) {
        // A rate of 0 would divide by zero.
        if (rate == 0) {
            rate = DEFAULT_RATE;
        }
        if (decimal < 0) {
            decimal = 0;
        }
        // Example: 12345 / 1000 = 12.345, which is 12.35 at two digits; -12345 gives -12.35. The
        // scale is fixed, so 12300 gives "12.30". toPlainString never uses exponent notation.
        BigDecimal value = BigDecimal.valueOf(d).divide(BigDecimal.valueOf(rate), decimal, RoundingMode.HALF_UP);
        text.append(value.toPlainString());
    }

    /**
     * Number of decimal digits of d (its magnitude); 0 for 0.
     */
    public static int getDataLength(long d) {
        int length = 0;
        d = Math.abs(d);
        while (d > 0) {
            d /= 10;
            length++;
        }
        return length;
    }

    /**
     * 10 to the power n.
     */
    public static long getNumberPound(int n) {
        long pound = 1;
        // n of 0 or less gives 1; past 18 the result no longer fits a long.
        for (int i = 0; i < n; i++) {
            pound *= 10;
        }
        return pound;
    }

    /**
     * Date yyyymmdd as its digits, e.g. 20240105 gives "20240105".
     */
    public static String getDateSringyyyymmdd(int date) {
        return String.valueOf(date);
    }

    /**
     * Time hhmm as "hh:mm". Night-session times past midnight (2630) are shown on the clock
     * ("02:30").
     */
    public static String getTimeSringhhmm(int time) {
        // Example: 2630 gives hour 26 % 24 = 2, shown as "02:30".
        int hour = (time / 100) % 24;
        int minute = time % 100;
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Minutes from start to end, both hhmm. 1130 to 1300 gives 90.
     */
    public static int getMinutes(int start, int end) {
        // Example: (13 - 11) * 60 + 0 - 30 = 90. Night times past 2400 keep their order, so 2300
        // to 2630 gives 210. An end before the start gives a negative count.
        return (end / 100 - start / 100) * 60 + end % 100 - start % 100;
    }

    /**
     * The hhmm time minutes after time (hhmm). 0930 plus 40 gives 1010.
     */
    public static int getTimeWithAdd(int time, int minutes) {
        int total = (time / 100) * 60 + time % 100 + minutes;
        // Example: 930 is 570 minutes, plus 40 is 610, which gives 10 * 100 + 10 = 1010. Nothing
        // wraps at 24 hours, so the result can pass 2400 like night-session times.
        return (total / 60) * 100 + total % 60;
    }

    /**
     * Current time in milliseconds.
     */
    public static long getCurDataTime() {
        return System.currentTimeMillis();
    }

    /**
     * Copies the first count items of src into dest.
     */
    public static void memcpy(short[] dest, short[] src, int count) {
        // System.arraycopy throws when count is longer than either array.
        System.arraycopy(src, 0, dest, 0, count);
    }

    /**
     * Sets every item of data to 0.
     */
    public static void memset(int[] data) {
        Arrays.fill(data, 0);
    }

    /**
     * The text of a C string held in bytes[offset, offset + length): it ends at the first 0 byte.
     */
    public static String getStringFromBytes(byte[] bytes, int offset, int length) {
        int end = offset;
        // The end is clipped to the array; without a 0 byte the whole range is used.
        int limit = Math.min(bytes.length, offset + length);
        while (end < limit && bytes[end] != 0) {
            end++;
        }
        // Decoded with the platform default charset.
        return new String(bytes, offset, end - offset);
    }
}
