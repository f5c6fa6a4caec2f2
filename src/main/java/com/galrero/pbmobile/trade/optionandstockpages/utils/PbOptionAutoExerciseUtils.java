/*
 * Static tables and lookups for the option auto-exercise settings: two option markets, two option
 * types, strategy types 100 to 107, strategy scopes 1 to 6 and trade counter kinds 1 to 4. The
 * per-counter arrays list which scopes and strategies each counter kind offers, so a caller
 * resolves the counter with getJygtByPPFType and then reads the matching arrays. The name and
 * prefix lookups turn stored codes into the labels used in confirmation text, and the String
 * overloads parse a numeric string before delegating.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

/**
 * 期权自动行权设置工具类
 */

public class PbOptionAutoExerciseUtils {
    /**
     * Parallel to sMarketNames and indexed by MARKET_SHQQ_INDEX and MARKET_SZQQ_INDEX.
     * getMarketCode and getMarketName repeat these literals, so a change must be made in both
     * places.
     */
    public static final String[] sMarketCodes = {"SHQQ-A", "SZQQ-A"};
    public static final String[] sMarketNames = {"上海股票期权", "深圳股票期权"};
    public static final int OPTION_TYPE_GOU_INDEX = 0;
    public static final int OPTION_TYPE_GU_INDEX = 1;
    /**
     * Parallel to sOptionTypeNames and indexed by OPTION_TYPE_GOU_INDEX and OPTION_TYPE_GU_INDEX.
     */
    public static final String[] sOptionTypes = {"C", "P"};
    public static final String[] sOptionTypeNames = {"认购", "认沽"};
    public static final int STRATEGY_TYPE_100 = 100;
    public static final int STRATEGY_TYPE_101 = 101;
    public static final int STRATEGY_TYPE_102 = 102;
    public static final int STRATEGY_TYPE_103 = 103;
    public static final int STRATEGY_TYPE_104 = 104;
    public static final int STRATEGY_TYPE_105 = 105;
    public static final int STRATEGY_TYPE_106 = 106;
    public static final int STRATEGY_TYPE_107 = 107;
    /**
     * Scope codes held as strings in PbOptionAutoStrategy.strategyPriority; getStrategyScopeName
     * gives each one its label.
     */
    public static final int STRATEGY_SCOPE_HYLX = 1;
    public static final int STRATEGY_SCOPE_BDLX = 2;
    public static final int STRATEGY_SCOPE_BDDM = 3;
    public static final int STRATEGY_SCOPE_HYDM = 4;
    public static final int STRATEGY_SCOPE_ZH = 5;
    public static final int STRATEGY_SCOPE_QBHY = 6;
    public static final int TOGGLE_CLOSE = 0;
    public static final int TOGGLE_OPEN = 1;
    public static final int TOGGLE_CHANGE = 2;
    public static final int MARKET_SHQQ_INDEX = 0;
    public static final int MARKET_SZQQ_INDEX = 1;

    /**
     * Counter kinds returned by getJygtByPPFType; -1 from that method means none of these.
     */
    public static final int JYGT_HengSheng = 1;
    public static final int JYGT_DingDian = 2;
    public static final int JYGT_JinShiDa = 3;
    public static final int JYGT_JinZheng = 4;
    /**
     * Scopes offered for each counter kind, in the order listed.
     */
    public static final int sStrategyScopes_HengSheng[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYDM,
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_QBHY
    };

    public static final int sStrategyScopes_DingDian[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYDM,
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_BDDM,
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_ZH
    };

    public static final int sStrategyScopes_JinShiDa[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_ZH
    };
    public static final int sStrategyScopes_JinZheng[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYLX,
            PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYDM
    };

    /**
     * Strategy types offered for each counter kind; for example, the JinZheng kind offers 100,
     * 101, 105 and 106.
     */
    public static final int sStrategys_HengSheng[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_100,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_101,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_102,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_103,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_104,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_107
    };

    public static final int sStrategys_DingDian[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_100,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_101
    };

    public static final int sStrategys_JinShiDa[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_100
    };

    public static final int sStrategys_JinZheng[] = new int[]{
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_100,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_101,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_105,
            PbOptionAutoExerciseUtils.STRATEGY_TYPE_106
    };

    /**
     * Returns "SHQQ-A" for index 0, "SZQQ-A" for index 1 and an empty string for any other index.
     */
    public static String getMarketCode(int marketIndex) {
        String marketCode = "";
        if (marketIndex == MARKET_SHQQ_INDEX) {
            marketCode = "SHQQ-A";
            return marketCode;
        }

        if (MARKET_SZQQ_INDEX == marketIndex) {
            marketCode = "SZQQ-A";
        }
        return marketCode;
    }

    /**
     * Only 1000 and 1001 give a label; any other value returns an empty string.
     * PbOptionAutoStrategy passes one of these two values depending on its trade market.
     */
    public static String getTargetMarketName(short marketIndex) {
        String marketName = "";
        if (marketIndex == (short) 1000) {
            marketName = "上海证券";
            return marketName;
        }

        if (marketIndex == (short) 1001) {
            marketName = "深圳证券";
        }
        return marketName;
    }

    public static String getMarketName(int marketIndex) {
        String marketName = "";
        if (marketIndex == MARKET_SHQQ_INDEX) {
            marketName = "上海股票期权";
            return marketName;
        }

        if (MARKET_SZQQ_INDEX == marketIndex) {
            marketName = "深圳股票期权";
        }
        return marketName;
    }

    /**
     * Builds a new list on every call, so callers may edit it without touching sMarketNames.
     */
    public static ArrayList<String> getMarketNames() {
        ArrayList<String> marketNameList = new ArrayList<String>();
        for (int i = 0; i < sMarketNames.length; i++) {
            marketNameList.add(sMarketNames[i]);
        }
        return marketNameList;
    }

    public static ArrayList<String> getOptionTypeNames() {
        ArrayList<String> optionTypeNameList = new ArrayList<String>();
        for (int i = 0; i < sOptionTypeNames.length; i++) {
            optionTypeNameList.add(sOptionTypeNames[i]);
        }
        return optionTypeNameList;
    }

    /**
     * Maps a counter type string to a JYGT_ constant: "101" gives HengSheng, "104" DingDian and
     * "103" JinShiDa, and both "102" and "105" give JinZheng. Anything else, null included,
     * returns -1.
     */
    public static int getJygtByPPFType(String pfType) {
        int jygtType = -1;
        if ("101".equalsIgnoreCase(pfType))//恒生
        {
            jygtType = JYGT_HengSheng;
        } else if ("104".equalsIgnoreCase(pfType)) {
            jygtType = JYGT_DingDian;
        } else if ("103".equalsIgnoreCase(pfType)) {
            jygtType = JYGT_JinShiDa;
        } else if ("102".equalsIgnoreCase(pfType)) {
            jygtType = JYGT_JinZheng;
        } else if ("105".equalsIgnoreCase(pfType)) {
            jygtType = JYGT_JinZheng;
        }
        return jygtType;
    }

    /**
     * Unknown strategy codes return an empty label.
     */
    public static String getStrategyName(int strategy) {
        String typeName = "";
        switch (strategy) {
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_100:
                typeName = "实值深度百分比";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_101:
                typeName = "每股实值";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_102:
                typeName = "每股盈利";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_103:
                typeName = "每股盈利百分比";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_104:
                typeName = "每股亏损百分比";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_105:
                typeName = "相对实值深度百分比";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_106:
                typeName = "相对实值深度百分比2";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_107:
                typeName = "每张盈利";
                break;
        }
        return typeName;
    }

    /**
     * Groups strategies by the word shown before the threshold. 100, 101, 105 and 106 share one
     * prefix, 102, 103 and 107 share another, 104 has a third, and any other code gets an empty
     * prefix.
     */
    public static String getPrefixByStrategy(int strategy) {
        String prefix = "";
        switch (strategy) {
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_100:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_101:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_105:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_106:
                prefix = "实值";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_102:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_103:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_107:
                prefix = "盈利";
                break;
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_104:
                prefix = "亏损";
                break;
        }
        return prefix;
    }

    /**
     * Returns the label for a scope code, or an empty string for any code outside 1 to 6. The last
     * case needs no break because nothing follows it.
     */
    public static String getStrategyScopeName(int scope) {
        String scopeName = "";
        switch (scope) {
            case STRATEGY_SCOPE_HYLX:
                scopeName = "合约类型";
                break;
            case STRATEGY_SCOPE_BDLX:
                scopeName = "标的类型";
                break;
            case STRATEGY_SCOPE_BDDM:
                scopeName = "证券代码";
                break;
            case STRATEGY_SCOPE_HYDM:
                scopeName = "合约代码";
                break;
            case STRATEGY_SCOPE_ZH:
                scopeName = "账户";
                break;
            case STRATEGY_SCOPE_QBHY:
                scopeName = "全部合约";
        }
        return scopeName;
    }

    /**
     * Parses the string as a double and truncates it, so "103" and "103.9" both become 103, which
     * is a percent strategy.
     */
    public static boolean isStrategyPercent(String strategyType) {
        return isStrategyPercent((int) PbSTD.StringToDouble(strategyType));
    }

    /**
     * True for 100, 103, 104, 105 and 106, whose thresholds are percentages; 101, 102, 107 and
     * unknown codes return false and are shown as amounts.
     */
    public static boolean isStrategyPercent(int strategyType) {
        boolean isStrategyPercent = false;
        switch (strategyType) {
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_100:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_103:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_104:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_105:
            case PbOptionAutoExerciseUtils.STRATEGY_TYPE_106:
                isStrategyPercent = true;
                break;
        }
        return isStrategyPercent;
    }

    /**
     * Uses the same parse-and-truncate step as isStrategyPercent(String) before looking up the
     * label.
     */
    public static String getStrategyName(String strategyValue) {
        return getStrategyName((int) PbSTD.StringToDouble(strategyValue));
    }
}
