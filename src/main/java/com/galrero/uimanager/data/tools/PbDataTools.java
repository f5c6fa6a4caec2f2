/*
 * Static helpers for a trading client: they classify instruments by numeric market ID and group
 * flag, split option names, match trade codes under configurable rules, test one-character order
 * status codes, choose base prices and sort JSON quote rows. Several predicates read lists from
 * the PbGlobalData singleton on every call, so their answers follow whatever configuration that
 * singleton holds at the time. getTradeLoginType is built only from the other predicates, so its
 * result depends on the order in which it tries them. isBaseOnLastClear decides which of two
 * stored prices the two base-price helpers return.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * All members are static, and no instance state exists. The only data not read from arguments are
 * the public HQ_WAIPAN array and the configuration lists fetched from PbGlobalData.
 */
public class PbDataTools {
    // Contract code prefix of Shanghai bond reverse repos
    static final String SH_BOND_REPO_CODE_PREFIX = "204";

    public static boolean isMMLB_BUY(int mmlb) {
        return false;
    }

    public static boolean isMMLB_SELL(int mmlb) {
        return false;
    }

    public static boolean isStockGlobalGold(int marketId) {
        return marketId == 12000;
    }

    public static boolean isStockMG(int marketId, int groupFlag) {
        return false;
    }

    /**
     * Only groupFlag is read here and in the next few group-based predicates; the marketId
     * argument keeps the signatures uniform but does not affect the result.
     */
    public static boolean isStockBKIndex(int marketId, int groupFlag) {
        return groupFlag == 40;
    }

    public static boolean isStockIndex(int marketId, int groupFlag) {
        return groupFlag == 10 || groupFlag == 120;
    }

    public static boolean isStockGJSXH(int marketId, int groupFlag) {
        return groupFlag == 201;
    }

    /**
     * Tests the same four market IDs as isQiQuanMarket below, so the two methods always agree.
     */
    public static boolean isStockQiQuan(int marketId) {
        return marketId == 1020 || marketId == 1021 || marketId == 1090 || marketId == 1091;
    }

    public static boolean isQiQuanMarket(int marketId) {
        return marketId == 1020 || marketId == 1021 || marketId == 1090 || marketId == 1091;
    }

    /**
     * True for group flag 110, or for any market that the main configuration lists as a
     * futures-options market, whatever the group flag is.
     */
    public static boolean isStockQHQiQuan(int marketId, int groupFlag) {
        return groupFlag == 110 || isQHQiQuanMarket(marketId);
    }

    /**
     * Group flag 101 is also accepted by isStockIndexOrIndexFuture, so one code can be both a
     * future and an index future.
     */
    public static boolean isStockQH(int marketId, int groupFlag) {
        return groupFlag == 100 || groupFlag == 101 || groupFlag == 102;
    }

    /**
     * Group flag 205 is in this set, and the reverse-repo checks below also require 205, so every
     * reverse repo is classified as a bond here.
     */
    public static boolean isStockZQ(int marketId, int groupFlag) {
        return groupFlag == 20 || groupFlag == 30 || groupFlag == 31 || groupFlag == 32 || groupFlag == 33 || groupFlag == 202 || groupFlag == 205;
    }

    public static boolean isStockZQ(int marketId) {
        return marketId == 1000 || marketId == 1001;
    }

    /**
     * Null-safe wrapper that classifies by market ID only, ignoring the record's group flag.
     */
    public static boolean isStockZQ(PbStockRecord pbStockRecord) {
        if (pbStockRecord == null || pbStockRecord.HQRecord == null) {
            return false;
        }
        return isStockZQ(pbStockRecord.HQRecord.MarketID);
    }

    /**
     * A code counts as spot if its market is in the configured stock-spot list, or if its group
     * flag is 204.
     */
    public static boolean isStockXH(int marketId, int groupFlag) {
        return isStockCash_GuPiao(marketId) || isStockCash_QH(marketId, groupFlag);
    }

    public static boolean isStockWH(int marketId, int groupFlag) {
        return marketId == 11000 || groupFlag == 200;
    }

    public static boolean isStockCash_QH(int marketId, int groupFlag) {
        return groupFlag == 204;
    }

    /**
     * Linear scan over the configured market list, refetched from the singleton on every call. An
     * empty list makes every market non-spot.
     */
    public static boolean isStockCash_GuPiao(int marketId) {
        ArrayList<Integer> xHGPRuluesMarkets = PbGlobalData.getInstance().getXHGPRuluesMarkets();
        for (int i = 0; i < xHGPRuluesMarkets.size(); i++) {
            if (xHGPRuluesMarkets.get(i).intValue() == marketId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Group flag 100 also satisfies isStockQH, and 201 also satisfies isStockGJSXH, so callers
     * that need the market-3000 meaning must test these two predicates first, as getTradeLoginType
     * does.
     */
    public static boolean isStockSHGoldTD(int marketId, int groupFlag) {
        return marketId == 3000 && groupFlag == 100;
    }

    public static boolean isStockSHGoldXH(int marketId, int groupFlag) {
        return marketId == 3000 && groupFlag == 201;
    }

    /**
     * Accepts group flags 10, 40 and 101. Flag 120, which isStockIndex accepts, is not included
     * here. A null record gives false.
     */
    public static boolean isStockIndexOrIndexFuture(PbStockRecord pbStockRecord) {
        if (pbStockRecord != null) {
            short groupFlag = pbStockRecord.GroupFlag;
            if (groupFlag == 10 || groupFlag == 40) {
                return true;
            }
            if (groupFlag == 101) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sixteen IDs form the contiguous range 13000 through 13015, so the test is equivalent to
     * a range check on that span.
     */
    public static boolean isGlobalIndex(int marketId) {
        return marketId == 13000 || marketId == 13001 || marketId == 13002 || marketId == 13003 || marketId == 13004 || marketId == 13005 || marketId == 13006 || marketId == 13007 || marketId == 13008 || marketId == 13009 || marketId == 13010 || marketId == 13011 || marketId == 13012 || marketId == 13013 || marketId == 13014 || marketId == 13015;
    }

    /**
     * The Shanghai check runs first because it is the only one that needs the contract code. A
     * null item gives false without reading any field.
     */
    public static boolean isBondsBackReverse(PbNameTableItem pbNameTableItem) {
        if (pbNameTableItem != null) {
            if (isSHBondsReverseRepo(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag, pbNameTableItem.ContractID)) {
                return true;
            }
            return isSZBondsReverseRepo(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag);
        }
        return false;
    }

    /**
     * Same decision as the PbNameTableItem overload, applied to the fields of a PbCodeInfo.
     */
    public static boolean isBondsBackReverse(PbCodeInfo pbCodeInfo) {
        if (pbCodeInfo != null) {
            if (isSHBondsReverseRepo(pbCodeInfo.MarketID, pbCodeInfo.GroupFlag, pbCodeInfo.ContractID)) {
                return true;
            }
            return isSZBondsReverseRepo(pbCodeInfo.MarketID, pbCodeInfo.GroupFlag);
        }
        return false;
    }

    public static boolean isSHBondsReverseRepo(int marketId, int groupFlag, String contractId) {
        // contractId must not be null once the market and group match, because startsWith is called on
        // it.
        return marketId == 1000 && groupFlag == 205 && contractId.startsWith(SH_BOND_REPO_CODE_PREFIX);
    }

    /**
     * Unlike the Shanghai check, any contract code in market 1001 with group flag 205 qualifies.
     */
    public static boolean isSZBondsReverseRepo(int marketId, int groupFlag) {
        return marketId == 1001 && groupFlag == 205;
    }

    /**
     * Collects the package name of every installed package, then tests membership with
     * ArrayList.contains, which uses equals. A null list from the package manager is treated as no
     * packages.
     */
    public static boolean isAPKAvalible(Context context, String packageName) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        ArrayList packageNames = new ArrayList();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Splits an option name at the first marker found, trying "-C-", then "-P-", then "C", then
     * "P". The marker stays at the start of the second part. For example, "IO2306-C-3800" gives
     * "IO2306" and "-C-3800".
     */
    public static boolean separateStringByCP(String name, ArrayList<String> parts) {
        int markerIndex = -1;
        if (name != null && !name.isEmpty()) {
            if (parts == null) {
                return false;
            }
            // parts is cleared before the search, so after any false return that gets this far the
            // list is empty, not holding stale results.
            parts.clear();
            String marker = "-C-";
            if (name.contains(marker)) {
                markerIndex = name.indexOf(marker);
            } else {
                marker = "-P-";
                if (name.contains(marker)) {
                    markerIndex = name.indexOf(marker);
                } else {
                    // Only the first marker found in this priority order is used. If it sits at
                    // index 0, the first part is empty and the method returns false without trying
                    // later markers.
                    marker = "C";
                    if (name.contains(marker)) {
                        markerIndex = name.indexOf(marker);
                    } else {
                        marker = "P";
                        if (name.contains(marker)) {
                            markerIndex = name.indexOf(marker);
                        }
                    }
                }
            }
            if (markerIndex >= 0 && markerIndex < name.length()) {
                String firstPart = name.substring(0, markerIndex);
                String secondPart = name.substring(markerIndex);
                if (firstPart.length() > 0 && secondPart.length() > 0) {
                    parts.add(firstPart);
                    parts.add(secondPart);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same splitting idea as separateStringByCP, with more markers tried in a fixed order: the two
     * characters checked first, then "-C-", "-P-", "C", "P", and then the last two characters.
     */
    public static boolean separateStringByGouGuorCP(String name, ArrayList<String> parts) {
        int markerIndex = -1;
        if (name != null && !name.isEmpty()) {
            if (parts == null) {
                return false;
            }
            parts.clear();
            String marker = "购";
            // 0: split after the marker, 1 and 2: split before it
            int splitMode = 0;
            if (name.contains(marker)) {
                markerIndex = name.indexOf(marker);
            } else {
                marker = "沽";
                if (name.contains(marker)) {
                    markerIndex = name.indexOf(marker);
                } else {
                    marker = "-C-";
                    if (name.contains(marker)) {
                        markerIndex = name.indexOf(marker);
                        splitMode = 1;
                    } else {
                        marker = "-P-";
                        if (name.contains(marker)) {
                            markerIndex = name.indexOf(marker);
                            splitMode = 1;
                        } else {
                            marker = "C";
                            if (name.contains(marker)) {
                                markerIndex = name.indexOf(marker);
                                splitMode = 1;
                            } else {
                                marker = "P";
                                if (name.contains(marker)) {
                                    markerIndex = name.indexOf(marker);
                                    splitMode = 1;
                                } else {
                                    marker = "买";
                                    if (name.contains(marker)) {
                                        markerIndex = name.indexOf(marker);
                                        splitMode = 2;
                                    } else {
                                        marker = "卖";
                                        if (name.contains(marker)) {
                                            markerIndex = name.indexOf(marker);
                                            splitMode = 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (markerIndex >= 0 && markerIndex < name.length()) {
                String secondPart = null;
                String firstPart = null;
                if (splitMode == 0) {
                    firstPart = name.substring(0, markerIndex + 1);
                    secondPart = name.substring(markerIndex + 1);
                } else if (splitMode == 1 || splitMode == 2) {
                    firstPart = name.substring(0, markerIndex);
                    secondPart = name.substring(markerIndex);
                }
                // A marker as the last character in mode 0, or as the first character in modes 1
                // and 2, leaves one part empty, so nothing is added and false is returned.
                if (firstPart != null && !firstPart.isEmpty() && secondPart != null && !secondPart.isEmpty()) {
                    parts.add(firstPart);
                    parts.add(secondPart);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the last character in 'A' to 'M' that appears from the second character after the
     * first "月" onward. The character directly after "月" is skipped. For example, in
     * "50ETF购6月2500A" the "月" is at index 7, the scan starts at index 9 and finds "A". With no
     * "月", or no such letter, the result is empty.
     */
    public static String distinguishStockName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        int monthIndex = name.indexOf("月");
        if (monthIndex < 0) {
            return "";
        }
        String letter = "";
        for (int i = monthIndex + 2; i < name.length(); i++) {
            char character = name.charAt(i);
            if (character >= 'A' && character <= 'M') {
                letter = String.valueOf(character);
            }
        }
        return letter;
    }

    /**
     * The order of the tests matters. Options go first ("6"), then market-3000 gold ("7"), then
     * everything that is neither a future nor a futures option. Whatever is left gets "8". For
     * example, market 3000 with group flag 100 returns "7", while any other market with group flag
     * 100 returns "8".
     */
    public static String getTradeLoginType(int marketId, int groupFlag) {
        if (isStockQiQuan(marketId)) {
            return "6";
        }
        if (isStockSHGoldTD(marketId, groupFlag) || isStockSHGoldXH(marketId, groupFlag)) {
            return "7";
        }
        if (!isStockQH(marketId, groupFlag) && !isStockQHQiQuan(marketId, groupFlag)) {
            // This runs only for codes that are neither futures nor futures options. Spot codes
            // get "10", bonds get "0", and everything else gets "9". The empty-string branch can
            // only be reached if isStockZQ(marketId, groupFlag) is true, which the earlier test has already
            // taken.
            return isStockXH(marketId, groupFlag) ? "10" : isStockZQ(marketId, groupFlag) ? "0" : (isStockQiQuan(marketId) || isStockQH(marketId, groupFlag) || isStockZQ(marketId, groupFlag)) ? "" : "9";
        }
        return "8";
    }

    /**
     * Each configured entry is a string converted with PbSTD.StringToInt on every call. A null
     * configuration list makes every market a non-futures-options market.
     */
    public static boolean isQHQiQuanMarket(int marketId) {
        ArrayList<String> qHQQHQMarketFromMainCfg = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (qHQQHQMarketFromMainCfg != null) {
            for (int i = 0; i < qHQQHQMarketFromMainCfg.size(); i++) {
                if (marketId == PbSTD.StringToInt(qHQQHQMarketFromMainCfg.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null status counts as enabled. Only the one-character strings "3", "5", "4" and "e"
     * disable it. String.format with %c just yields that single character as a string.
     */
    public static boolean isCDStatusEnabled(String status) {
        if (status == null) {
            return true;
        }
        if (status.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('5')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('4')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('e')}))) {
            return false;
        }
        return true;
    }

    /**
     * Status "3" also satisfies isTradeSucceed, so every succeeded status is also counted as
     * traded. A null status is not traded.
     */
    public static boolean isTraded(String status) {
        if (status == null) {
            return false;
        }
        return status.equals(String.format("%c", new Object[]{Character.valueOf('2')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('5')})) || status.equals(String.format("%c", new Object[]{Character.valueOf('7')}));
    }

    public static boolean isTradeSucceed(String status) {
        if (status == null) {
            return false;
        }
        return status.equals(String.format("%c", new Object[]{Character.valueOf('3')}));
    }

    /**
     * True only for the one-character strings "1" and "2". Null gives false.
     */
    public static boolean isFJYWTEnabled(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('1')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('2')}));
    }

    /**
     * True only for the one-character strings "3" and "4". Null gives false.
     */
    public static boolean isFJYWTSDJS(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('4')}));
    }

    /**
     * The market ID is not read. For example, group flag 101 gives true, 130 gives false, 200
     * gives false and 204 gives true.
     */
    public static boolean isBaseOnLastClear(int marketId, int groupFlag) {
        return (groupFlag >= 100 && groupFlag < 200 && 130 != groupFlag) || 204 == groupFlag;
    }

    /**
     * Each entry in rules is a rule number. 0 means exact equality, 1 and 2 drop one or two
     * characters after the letter prefix, and 3 and 4 shorten the tail. The first rule that
     * matches wins. Entries that parse to other numbers are skipped. A null list, or one with no
     * rule that matches, returns false.
     */
    public static boolean mapTradeCode(String code, String otherCode, ArrayList<String> rules) {
        // Rules are tried in list order, so an earlier rule in the list takes precedence.
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                int rule = PbSTD.StringToInt(rules.get(i));
                if (rule != 0) {
                    if (rule == 1) {
                        if (matchTradeCodeWithDigitPrefix(code, otherCode, 0, 1, true)) {
                            return true;
                        }
                    } else if (rule == 2) {
                        if (matchTradeCodeWithDigitPrefix(code, otherCode, 0, 2, true)) {
                            return true;
                        }
                    } else if (rule == 3) {
                        if (matchTradeCodeByRemoval(code, otherCode, 4, 3)) {
                            return true;
                        }
                    } else if (rule == 4 && matchTradeCodeByRemoval(code, otherCode, 4, 2)) {
                        return true;
                    }
                } else if (code.equals(otherCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Compares the shorter code with the longer one after cutting cutLength characters
    // out of the longer one behind its leading non-digit part (plus offset).
    private static boolean matchTradeCodeWithDigitPrefix(String code, String otherCode, int offset, int cutLength, boolean requireSamePrefix) {
        if (code == null) {
            return false;
        }
        if (otherCode == null) {
            return false;
        }
        String replace = code.replace("-", "");
        String replace2 = otherCode.replace("-", "");
        // Only pairs whose lengths differ by exactly cutLength after the dashes are removed can match;
        // equal lengths are rejected here.
        if (replace.length() != replace2.length() + cutLength && replace.length() + cutLength != replace2.length()) {
            return false;
        }
        // Both branches leave length as the shorter length and length2 as the longer one. The else
        // branch swaps the strings so that replace is always the longer code.
        int length = replace.length();
        int length2 = replace2.length();
        if (length > length2) {
            int swap = length;
            length = length2;
            length2 = swap;
        } else {
            String swap = replace2;
            replace2 = replace;
            replace = swap;
        }
        // When requireSamePrefix is true, the leading non-digit runs of both codes must have equal
        // length, or the pair is rejected before comparing. When false, prefixLength stays 0 and
        // the cut starts at the beginning of the longer code.
        int prefixLength = 0;
        if (requireSamePrefix) {
            while (prefixLength < length && ('0' > replace2.charAt(prefixLength) || replace2.charAt(prefixLength) > '9')) {
                prefixLength++;
            }
            int otherPrefixLength = 0;
            while (otherPrefixLength < length2 && ('0' > replace.charAt(otherPrefixLength) || replace.charAt(otherPrefixLength) > '9')) {
                otherPrefixLength++;
            }
            if (prefixLength != otherPrefixLength) {
                return false;
            }
        }
        // After the swap, replace2 is the shorter code and replace is the longer one. The longer
        // one keeps its leading non-digit part, and the cutLength characters after that part (plus
        // offset) are cut out. For example, with offset=0 and cutLength=1, "IF12306" against "IF2306" drops the '1'
        // after "IF", giving "IF2306", which matches.
        return replace2.equalsIgnoreCase(new StringBuffer().append(replace.substring(0, prefixLength)).append(replace.substring(offset + prefixLength + cutLength, length2)).toString());
    }

    // Compares the shorter code with the longer one whose last tailLength characters
    // are replaced by its last keptLength characters.
    private static boolean matchTradeCodeByRemoval(String code, String otherCode, int tailLength, int keptLength) {
        // For rule 4 (tailLength=4, keptLength=2), "ab1234" becomes "ab" + "34" = "ab34", so it
        // matches "AB34" because the comparison ignores case. Dashes are removed from both codes
        // before any length test.
        if (code == null) {
            return false;
        }
        if (otherCode == null) {
            return false;
        }
        String replace = code.replace("-", "");
        String replace2 = otherCode.replace("-", "");
        // The lengths must differ by exactly tailLength - keptLength, which is 1 for rule 3 and 2 for rule 4, in
        // either direction.
        if (replace.length() != replace2.length() + tailLength - keptLength && replace.length() + tailLength - keptLength != replace2.length()) {
            return false;
        }
        int length = replace.length();
        int length2 = replace2.length();
        // When the lengths are equal, this branch also swaps, but the earlier length test already
        // rejects equal lengths for the two rule settings used.
        if (length <= length2) {
            length = length2;
            String swap = replace;
            replace = replace2;
            replace2 = swap;
        }
        // After the swap, replace is the longer code of that length. Its last tailLength characters are
        // replaced by its last keptLength characters. For example, with tailLength=4 and keptLength=3, "ab12345" becomes
        // "ab" + "345" = "ab345", which is compared case-insensitively with the shorter code.
        return replace2.equalsIgnoreCase(new StringBuffer().append(replace.substring(0, length - tailLength)).append(replace.substring(length - keptLength, length)).toString());
    }

    /**
     * Maps a single-character code to a display label. Letters 'A' to 'E', letters 'a' to 'j' and
     * the digits '0' to '9' each have a label. Any other character, including upper-case letters
     * from 'F' on, returns an empty string. For example, 'c' returns "买券还券" and '0' returns "买入".
     */
    public static String getMMLBMCByMMLB(char mmlb) {
        if (mmlb != 'A') {
            if (mmlb != 'B') {
                if (mmlb != 'C') {
                    if (mmlb != 'D') {
                        if (mmlb != 'E') {
                            if (mmlb == 'a') {
                                return "融资买入";
                            }
                            if (mmlb != 'b') {
                                if (mmlb == 'c') {
                                    return "买券还券";
                                }
                                if (mmlb != 'd') {
                                    if (mmlb != 'e') {
                                        if (mmlb != 'f') {
                                            if (mmlb == 'g') {
                                                return "信用买入";
                                            }
                                            if (mmlb != 'h') {
                                                if (mmlb != 'i') {
                                                    if (mmlb != 'j') {
                                                        switch (mmlb) {
                                                            case '0':
                                                                return "买入";
                                                            case '1':
                                                                return "卖出";
                                                            case '2':
                                                                return "ETF申购";
                                                            case '3':
                                                                return "ETF赎回";
                                                            case '4':
                                                                return "场内基金申购";
                                                            case '5':
                                                                return "场内基金赎回";
                                                            case '6':
                                                                return "场内基金认购";
                                                            case '7':
                                                                return "基金拆分";
                                                            case '8':
                                                                return "基金合并";
                                                            case '9':
                                                                return "基金转换";
                                                            default:
                                                                return "";
                                                        }
                                                    }
                                                    return "担保物转出";
                                                }
                                                return "担保物转入";
                                            }
                                            return "信用卖出";
                                        }
                                        return "直接还款";
                                    }
                                    return "直接还券";
                                }
                                return "卖券还款";
                            }
                            return "融券卖出";
                        }
                        return "新股申购";
                    }
                    return "逆回购";
                }
                return "正回购";
            }
            return "ETF股票认购";
        }
        return "ETF现金认购";
    }

    /**
     * Linear scan over HQ_WAIPAN, so any change to that array's contents changes the result at
     * once.
     */
    public static boolean isStockWP(int marketId) {
        for (int i = 0; i < HQ_WAIPAN.length; i++) {
            if (marketId == HQ_WAIPAN[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public and non-final, so callers can replace or modify the list that isStockWP reads. Its
     * values overlap other predicates, such as 11000 in isStockWH and 13000 in isGlobalIndex.
     */
    public static int[] HQ_WAIPAN = new int[]{4000, 4001, 5000, 5001, 5002, 5003, 5004, 7000, 8000, 11000, 13000, 13001, 13014, 13015};

    /**
     * For example, price 1000, priceRate 100, fqFactorA 1.5 and fqFactorB 0.2 give 1500 + 20 =
     * 1520. The arithmetic is done in float, so large prices can lose precision before the cast.
     */
    public static int convertPriceByFQBackWeightAB(int price, int priceRate, float fqFactorA, float fqFactorB) {
        // The price is returned unchanged unless both priceRate and fqFactorA are positive. Otherwise it becomes
        // price*fqFactorA + priceRate*fqFactorB, truncated toward zero when cast to int.
        return priceRate > 0 && fqFactorA > 0.0f ? (int) ((((float) price) * fqFactorA) + (((float) priceRate) * fqFactorB)) : price;
    }

    /**
     * isBaseOnLastClear picks which of the two stored prices is primary, and the other is used
     * only when the primary is 0. For example, group flag 101 with nLastClear 0 and nLastClose
     * 3500 returns 3500. A null record or quote returns 0.
     */
    public static int getLastBasePrice(PbStockRecord pbStockRecord) {
        int basePrice = 0;
        if (!(pbStockRecord == null || pbStockRecord.HQRecord == null)) {
            int fallbackPrice;
            if (isBaseOnLastClear(pbStockRecord.HQRecord.MarketID, pbStockRecord.GroupFlag)) {
                basePrice = pbStockRecord.HQRecord.nLastClear;
                fallbackPrice = pbStockRecord.HQRecord.nLastClose;
            } else {
                basePrice = pbStockRecord.HQRecord.nLastClose;
                fallbackPrice = pbStockRecord.HQRecord.nLastClear;
            }
            return basePrice == 0 ? fallbackPrice : basePrice;
        }
        return basePrice;
    }

    /**
     * Same selection as getLastBasePrice, but it reads the clear and close prices of the supplied
     * K-line instead of the quote. Market and group still come from the stock record. Any null
     * argument returns 0.
     */
    public static int getLastBasePriceWithPreKLine(PbStockRecord pbStockRecord, PbKLineRecord pbKLineRecord) {
        int basePrice = 0;
        if (!(pbStockRecord == null || pbStockRecord.HQRecord == null || pbKLineRecord == null)) {
            int fallbackPrice;
            if (isBaseOnLastClear(pbStockRecord.HQRecord.MarketID, pbStockRecord.GroupFlag)) {
                basePrice = pbKLineRecord.clearPrice;
                fallbackPrice = pbKLineRecord.close;
            } else {
                basePrice = pbKLineRecord.close;
                fallbackPrice = pbKLineRecord.clearPrice;
            }
            return basePrice == 0 ? fallbackPrice : basePrice;
        }
        return basePrice;
    }

    // Sorts by an "HH:mm:ss" key, latest first; times from 20:00 on go after the others.
    // Equal times are ordered by the second key, highest first.
    public static void sortListByKey(JSONArray jsonArray, final String key, final String subKey) {
        // JSONArray is a List, so Collections.sort reorders the caller's array in place. For
        // example, "09:30:00", "15:00:00", "21:00:00" and "23:00:00" end up as 15:00:00, 09:30:00,
        // 23:00:00, 21:00:00.
        Collections.sort(jsonArray, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                JSONObject left = (JSONObject) o1;
                JSONObject right = (JSONObject) o2;
                try {
                    String leftTime = left.getAsString(key);
                    String rightTime = right.getAsString(key);
                    // Time strings are compared as text first, so only identical strings fall
                    // through to the sub-key. Strings that differ only in padding, such as
                    // "9:30:00" and "09:30:00", are parsed and compare as 0.
                    if (leftTime.equals(rightTime)) {
                        return PbSTD.StringToInt(right.getAsString(subKey)) - PbSTD.StringToInt(left.getAsString(subKey));
                    }
                    String[] leftParts = leftTime.split(":");
                    String[] rightParts = rightTime.split(":");
                    int leftHour = Integer.parseInt(leftParts[0]);
                    int leftMinute = Integer.parseInt(leftParts[1]);
                    int leftSecond = Integer.parseInt(leftParts[2]);
                    int rightHour = Integer.parseInt(rightParts[0]);
                    int rightMinute = Integer.parseInt(rightParts[1]);
                    int rightSecond = Integer.parseInt(rightParts[2]);
                    // The 20:00 cutoff is tested before hour order, so any time at 20:00 or later
                    // sorts after every earlier time, however the hours compare.
                    if (leftHour < 20 && rightHour >= 20) {
                        return -1;
                    }
                    if (leftHour >= 20 && rightHour < 20) {
                        return 1;
                    }
                    if (leftHour - rightHour != 0) {
                        return rightHour - leftHour;
                    }
                    if (leftMinute - rightMinute != 0) {
                        return rightMinute - leftMinute;
                    }
                    return rightSecond - leftSecond;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        });
    }
}
