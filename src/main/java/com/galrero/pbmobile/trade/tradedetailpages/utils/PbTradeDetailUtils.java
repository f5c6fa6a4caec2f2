/*
 * Static helpers for the trade detail screens. They cover emptiness checks for lists, formatting
 * and truncation of numeric strings, day differences between dates, and mapping a trade market and
 * code to a quote market. They also build buy/sell labels and colours from JSON trade records,
 * build order price labels, and compute floating gains with BigDecimal. The DecimalFormat cache
 * and the shared date format are static fields created lazily on first use.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 工具类
 */

public final class PbTradeDetailUtils {
    public static final int PUSHED_DATA_PROCESSED_FIN = -555;//推送的交易数据已处理完毕
    public static final int STOCK_INFO_UPDATED = -666;//品种基础数据更新完毕
    /**
     * Holds one DecimalFormat per digit count, filled lazily by getDecimalFormat.
     */
    static SparseArray<DecimalFormat> decimalFormats;

    /**
     * 工具类，避免实例化
     */
    private PbTradeDetailUtils() {
    }

    public static boolean isListEmpty(Object[] objs) {
        return objs == null || objs.length == 0;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.size() < 1;
    }

    public static boolean isFutureOrOption(String tradeMarket, String tradeCode) {
        PbNameTableItem item = new PbNameTableItem();
        StringBuffer codeBuffer = new StringBuffer();
        // Fills codeBuffer with the quote code and returns the quote market; with no name table
        // for that market the answer is false.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, codeBuffer, null);
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
        if (nameTable != null) {
            nameTable.getItemData(item, hqMarket, codeBuffer.toString());
        } else {
            return false;
        }
        return PbDataTools.isStockQHQiQuan(hqMarket, item.GroupFlag);
    }

    /**
     * 将字符串根据给定的小数位数格式化
     *
     * @param src    需要格式化的数据源
     * @param digits 需要的小数位数,如果是0则取整数部分
     * @return 格式化之后的数据
     */
    public static String formatWithDigits(String src, int digits) {
        // The checks run in this order. Empty input gives "". Input that isNeedFormat flags
        // (negative digits, non-numeric text, the literal "null") comes back unchanged, and a zero
        // value gives "0.00". With digits 0 the value is truncated by roundDecimal; otherwise
        // "3.14159" with 2 digits formats as "3.14". Any exception returns src unchanged.
        if (TextUtils.isEmpty(src)) return "";
        if (isNeedFormat(src, digits)) return src;
        if (PbSTD.StringToValue(src) == 0.0f) return "0.00";
        try {
            return digits == 0 ? roundDecimal(src) : getDecimalFormat(digits).format(PbSTD.StringToDouble(src));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return src;
    }

    private static DecimalFormat getDecimalFormat(int digits) {
        if (decimalFormats == null) {
            decimalFormats = new SparseArray<>();
        }
        DecimalFormat decimalFormat = decimalFormats.get(digits);
        if (decimalFormat != null) {
            return decimalFormat;
        }
        // Builds "0." plus one zero per digit, so 3 gives "0.000". The result is stored so later
        // calls reuse it.
        String expression = "0.";
        for (int i = 0; i < digits; i++) {
            expression += "0";
        }
        decimalFormat = new DecimalFormat(expression);
        decimalFormats.put(digits, decimalFormat);
        return decimalFormat;
    }

    /**
     * 判断是否无需格式化, 无需格式化时直接返回原字符串
     *
     * @param digits 需要的小数位数
     */
    private static boolean isNeedFormat(String src, int digits) {
        // True means formatWithDigits returns src unchanged.
        return TextUtils.isEmpty(src) || digits < 0 || !isNumeric(src) || src.equalsIgnoreCase("null");
    }

    /**
     * 将成交列表根据成交时间排序
     *
     * @param result 被排序的 jsonArray
     */
    public static void sortDealListByTime(JSONArray result) {
        sortByKey(result, "116", "66");
    }

    /**
     * 根据传入的 key 将 jsonArray 排序
     *
     * @param result 被排序的 jsonArray
     */
    private static void sortByKey(JSONArray result, String key, String subKey) {
        PbDataTools.sortListByKey(result, key, subKey);
    }

    private static void sortWithComparator(JSONArray result, Comparator<Object> comparator) {
        Collections.sort(result, comparator);
    }

    public static int getDaysFromDates(String before, String current) {
        Date beforeDate;
        Date afterDate;
        int days = 0;
        try {
            initDateFormat();
            // Both dates parse as yyyy-MM-dd with the shared format, and any parse failure returns
            // -1.
            beforeDate = dateFormat.parse(before);
            afterDate = dateFormat.parse(current);
            long diff = afterDate.getTime() - beforeDate.getTime();
            // The millisecond difference is divided by one day, truncated toward zero, then
            // negated on return. For example, a before date three days earlier than current gives
            // 3 days and a result of -3.
            days = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -days;
    }

    public static int getDaysFromDates(String before) {
        initDateFormat();
        Date date = new Date();
        // Formatting today and parsing it again drops the time of day before the difference is
        // taken.
        String now = dateFormat.format(date);
        return getDaysFromDates(before, now);
    }

    private static SimpleDateFormat dateFormat;

    private static void initDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
    }

    /**
     * 是否为数字
     *
     * @return 是数字返回true, 否则返回false
     */
    public static boolean isNumeric(String src) {
        if (TextUtils.isEmpty(src)) return false;
        // matches() needs the whole string to fit, and the string must start with an optional
        // minus and at least one digit, so ".5" and "abc" fail.
        Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    public static String formatCurrency(String src) {
        // Groups thousands and keeps at most two decimals: 1234567.891 becomes "1,234,567.89", and
        // trailing zeros are dropped, so 5.0 gives "5".
        String pattern = "#,###.##";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(PbSTD.StringToDouble(src));
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInputMethod(EditText et, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the manager reports it active; HIDE_NOT_ALWAYS leaves a
        // keyboard the user opened explicitly.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取行情的市场和合约信息
     *
     * @param data       交易合约数据
     * @param tmpHQCode  行情合约代码
     * @param tmpHQScale 行情保留小数
     * @return 行情市场
     */
    public static int getMarketInfoFromTradeInfo(JSONObject data, StringBuffer tmpHQCode, StringBuffer tmpHQScale) {
        // With either buffer null it returns 0 without reading data. Otherwise fields "54" and
        // "63" go to the same mapping isFutureOrOption uses, which fills both buffers.
        if (tmpHQCode == null || tmpHQScale == null) return 0;

        String tradeMarket = data.getAsString("54");
        String tradeCode = data.getAsString("63");
        return PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, tmpHQCode, tmpHQScale);
    }

    /**
     * 根据交易标识获取用于显示的文本
     *
     * @param transactionTypeCode 交易类型代码
     */
    public static String getTransactionType(String transactionTypeCode) {
        String res = "";

        // Any code other than "0", "1" or "2", including null, gives "".
        if (String.valueOf('0').equalsIgnoreCase(transactionTypeCode)) {
            res = "开";
        } else if (String.valueOf('1').equalsIgnoreCase(transactionTypeCode)) {
            res = "平";
        } else if (String.valueOf('2').equalsIgnoreCase(transactionTypeCode)) {
            res = "平今";
        }

        return res;
    }

    /**
     * 根据{@link JSONObject} 对象的买卖方向和交易标识的数值显示方向并设置颜色
     */
    public static void setTextViewDirection(TextView view, JSONObject data) {
        if (view == null || data == null) return;
        CharSequence s = getTradeDirection(data, view.getContext());
        view.setText(s);
    }

    /**
     * 根据{@link JSONObject} 对象的买卖方向和交易标识的数值显示方向并设置颜色
     */
    public static CharSequence getTradeDirection(JSONObject data, Context context) {
        // Direction "0" means buy (买); anything else, including a missing field, is shown as sell
        // (卖). The transaction type text is then appended, so "0" with type "1" gives 买平.
        String direction = data.getAsString("112");
        String transitionType = getTransactionType(data.getAsString("117"));
        boolean buy = String.valueOf('0').equalsIgnoreCase(direction);
        String directionStr = "";
        if (buy) {
            directionStr = "买";
        } else {
            directionStr = "卖";
        }
        // Unlike getTradeDirectionColor, this resolves the resource to an actual colour value,
        // which the span needs; the span covers the whole text.
        int colorId = buy ? context.getResources().getColor(R.color.pb_color2) : context.getResources().getColor(R.color.pb_color3);

        String temp = directionStr + transitionType;
        SpannableString spannableString = new SpannableString(temp);
        spannableString.setSpan(new ForegroundColorSpan(colorId)
                , 0, spannableString.length()
                , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 根据{@link JSONObject} 对象的买卖方向和交易标识的数值获取显示方向
     */
    public static String getTradeDirection(JSONObject data) {
        String direction = data.getAsString("112");
        String transitionType = getTransactionType(data.getAsString("117"));
        boolean buy = String.valueOf('0').equalsIgnoreCase(direction);
        return (buy ? "买" : "卖") + transitionType;
    }

    /**
     * 根据{@link JSONObject} 对象的买卖方向获取显示颜色
     *
     * @return 颜色资源
     */
    public static int getTradeDirectionColor(JSONObject data) {
        String direction = data.getAsString("112");
        boolean buy = String.valueOf('0').equalsIgnoreCase(direction);
        // Returns a colour resource id, not a resolved colour, so callers must resolve it
        // themselves.
        return buy ? R.color.pb_color2 : R.color.pb_color3;
    }

    /**
     * 根据{@link JSONObject} 对象的买卖方向和交易标识的数值显示方向并设置颜色
     *
     * @param direction 用于拼接的方向
     * @return 颜色值
     */

    @ColorRes
    public static int getTradeDirection(JSONObject data, StringBuilder direction) {
        // Returns -1 without reading data when there is no builder. Otherwise the label is
        // appended to whatever the builder already holds.
        if (direction == null) return -1;
        String sDirection = data.getAsString("112");
        String transitionType = getTransactionType(data.getAsString("117"));
        boolean buy = String.valueOf('0').equalsIgnoreCase(sDirection);
        String directionStr = "";
        if (buy) {
            directionStr = "买";
        } else {
            directionStr = "卖";
        }
        int colorId = buy ? R.color.pb_color2 : R.color.pb_color3;

        direction.append(directionStr).append(transitionType);
        return colorId;
    }

    /**
     * 获取市场的保留小数位
     *
     * @return 市场保留小数位
     */
    public static int getMarketReservedDecimal(int marketID, String contractId) {
        PbNameTable nt = PbHQDataManager.getInstance().getNameTable((short) marketID);
        if (nt == null) {
            return 0;
        }
        // Linear scan in which the first item matching both market and contract wins; 0 is
        // returned when there is no name table or no match.
        for (int j = 0; j < nt.mCodeTableList.size(); j++) {
            PbNameTableItem item = nt.mCodeTableList.get(j);
            if (item.MarketID == marketID && item.ContractID.equals(contractId)) {
                return item.PriceDecimal;
            }
        }
        return 0;
    }

    /**
     * 获取最终处理格式的价格
     *
     * @param data 数据源
     * @return 最终格式化后的价格
     */
    public static String getPrice(JSONObject data, int decimal) {
        if (data == null) {
            return "----";
        }

        String orderType = data.getAsString("40");
        String tmpPrice = data.getAsString("129");
        // A negative decimal skips formatting and keeps the raw price text.
        if (decimal > -1) {
            tmpPrice = PbTradeDetailUtils.formatWithDigits(tmpPrice, decimal);
        }

        if (!TextUtils.isEmpty(orderType)) {
            String timeType = data.getAsString("41");//时间类型
            String volumeType = data.getAsString("42");//数量类型
            // Any non-empty order type other than "2" returns this label before the suffix checks
            // run.
            if (!orderType.equalsIgnoreCase(String.valueOf('2'))) {//市价
                return "市价";
            }

            // Example: type "2" with the IOC time type, the CV volume type and price "3.5" at 2
            // digits gives "3.50 FOK", while IOC with AV gives "3.50 FAK". Any other combination,
            // or an empty order type, gives the bare price.
            boolean typeTC = String.valueOf(PbJYDefine.POBO_TRADE_TC_IOC).equalsIgnoreCase(timeType);
            boolean typeVC = String.valueOf(PbJYDefine.POBO_TRADE_VC_CV).equalsIgnoreCase(volumeType);

            if (typeTC && typeVC) {//如果时间类型为IOC,数量类型为全部成交,则为FOK
                return tmpPrice + " FOK";
            }

            typeVC = String.valueOf(PbJYDefine.POBO_TRADE_VC_AV).equalsIgnoreCase(volumeType);

            if (typeTC && typeVC) {
                return tmpPrice + " FAK";
            }
        }
        return tmpPrice;
    }

    /**
     * 截取小数的整数部分
     *
     * @return 整数部分, 形参不是数字时返回 ----
     */
    public static String roundDecimal(String src) {
        // 首先判断是不是数字
        if(TextUtils.isEmpty(src) || !isNumeric(src)){return "----";}
        // Truncates rather than rounds, so "-7.9" gives "-7"; text with no point comes back
        // unchanged.
        int decimalPointIndex = src.indexOf(".");
        if (decimalPointIndex <= 0) {
            return src;
        } else {
            return src.split("\\.")[0];
        }
    }

    /** 计算浮盈(返回乘以合约乘数后的值) */
    public static String calFloatingGain(boolean isLongPosition,String currentPrice,String entryPrice,String lots,String contractUnit){
        try{
            // A long position gains when current exceeds entry, a short one the reverse. For
            // example, long at current 105, entry 100, 2 lots and unit 10 gives (105-100)*2*10 =
            // "100". Any null or unparsable argument yields "--".
            BigDecimal currentPriceCopy = new BigDecimal(currentPrice);
            BigDecimal entryPriceCopy= new BigDecimal(entryPrice);
            BigDecimal lotsCopy = new BigDecimal(lots);
            BigDecimal contractUnitCopy = new BigDecimal(contractUnit);
            BigDecimal floatingGain = isLongPosition ?
                    currentPriceCopy.subtract(entryPriceCopy):
                    entryPriceCopy.subtract(currentPriceCopy);
            return floatingGain
                    .multiply(lotsCopy)
                    .multiply(contractUnitCopy)
                    .toPlainString();
        }catch (Exception e){
            return "--";
        }
    }

    /** 计算浮盈(返回乘以合约乘数后的值) */
    public static String calFloatingGain(boolean isLongPosition,String currentPrice,String entryPrice,int lots,String contractUnit){
        // Unlike the String-lots overload, nothing is caught here, so a null or unparsable price
        // or unit throws to the caller.
        BigDecimal currentPriceCopy = new BigDecimal(currentPrice);
        BigDecimal entryPriceCopy= new BigDecimal(entryPrice);
        BigDecimal lotsCopy = new BigDecimal(lots);
        BigDecimal contractUnitCopy = new BigDecimal(contractUnit);
        BigDecimal floatingGain = isLongPosition ?
                currentPriceCopy.subtract(entryPriceCopy):
                entryPriceCopy.subtract(currentPriceCopy);
        return floatingGain
                .multiply(lotsCopy)
                .multiply(contractUnitCopy)
                .toPlainString();
    }

    /** 计算盈亏百分比 */
    public static String calFloatingGainPercent(boolean isLongPosition,String currentPrice,String entryPrice){
        BigDecimal entryPriceCopy= new BigDecimal(entryPrice);
        // A zero entry price returns "-" before the current price is parsed, which keeps the
        // division below from dividing by zero.
        if(entryPriceCopy.compareTo(BigDecimal.ZERO) == 0){
            return "-";
        }
        BigDecimal currentPriceCopy = new BigDecimal(currentPrice);
        BigDecimal floatingGainPercent = isLongPosition ?
                currentPriceCopy.subtract(entryPriceCopy):
                entryPriceCopy.subtract(currentPriceCopy);
        // The difference is scaled to a percent and rounded half up to two places, so long at
        // current 105 with entry 100 gives "5.00". Unparsable input throws.
        return floatingGainPercent
                .multiply(new BigDecimal(100))
                .divide(entryPriceCopy,2, BigDecimal.ROUND_HALF_UP)
                .toPlainString();
    }

}
