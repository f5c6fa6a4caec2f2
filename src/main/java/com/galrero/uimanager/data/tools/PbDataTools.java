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

public class PbDataTools {
    // Contract code prefix of Shanghai bond reverse repos
    static final String SH_BOND_REPO_CODE_PREFIX = "204";

    public static boolean isMMLB_BUY(int i) {
        return false;
    }

    public static boolean isMMLB_SELL(int i) {
        return false;
    }

    public static boolean isStockGlobalGold(int i) {
        return i == 12000;
    }

    public static boolean isStockMG(int i, int i2) {
        return false;
    }

    public static boolean isStockBKIndex(int i, int i2) {
        return i2 == 40;
    }

    public static boolean isStockIndex(int i, int i2) {
        return i2 == 10 || i2 == 120;
    }

    public static boolean isStockGJSXH(int i, int i2) {
        return i2 == 201;
    }

    public static boolean isStockQiQuan(int i) {
        return i == 1020 || i == 1021 || i == 1090 || i == 1091;
    }

    public static boolean isQiQuanMarket(int i) {
        return i == 1020 || i == 1021 || i == 1090 || i == 1091;
    }

    public static boolean isStockQHQiQuan(int i, int i2) {
        // Group 110 counts as a futures option in any market, and so does any configured
        // futures-options market whatever its group.
        return i2 == 110 || isQHQiQuanMarket(i);
    }

    public static boolean isStockQH(int i, int i2) {
        return i2 == 100 || i2 == 101 || i2 == 102;
    }

    public static boolean isStockZQ(int i, int i2) {
        return i2 == 20 || i2 == 30 || i2 == 31 || i2 == 32 || i2 == 33 || i2 == 202 || i2 == 205;
    }

    public static boolean isStockZQ(int i) {
        return i == 1000 || i == 1001;
    }

    public static boolean isStockZQ(PbStockRecord pbStockRecord) {
        if (pbStockRecord == null || pbStockRecord.HQRecord == null) {
            return false;
        }
        return isStockZQ(pbStockRecord.HQRecord.MarketID);
    }

    public static boolean isStockXH(int i, int i2) {
        return isStockCash_GuPiao(i) || isStockCash_QH(i, i2);
    }

    public static boolean isStockWH(int i, int i2) {
        return i == 11000 || i2 == 200;
    }

    public static boolean isStockCash_QH(int i, int i2) {
        return i2 == 204;
    }

    public static boolean isStockCash_GuPiao(int i) {
        // The set of spot-stock markets comes from global configuration, so the result can change
        // at runtime.
        ArrayList<Integer> xHGPRuluesMarkets = PbGlobalData.getInstance().getXHGPRuluesMarkets();
        for (int i2 = 0; i2 < xHGPRuluesMarkets.size(); i2++) {
            if (xHGPRuluesMarkets.get(i2).intValue() == i) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStockSHGoldTD(int i, int i2) {
        return i == 3000 && i2 == 100;
    }

    public static boolean isStockSHGoldXH(int i, int i2) {
        return i == 3000 && i2 == 201;
    }

    public static boolean isStockIndexOrIndexFuture(PbStockRecord pbStockRecord) {
        if (pbStockRecord != null) {
            short s = pbStockRecord.GroupFlag;
            if (s == 10 || s == 40) {
                return true;
            }
            if (s == 101) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGlobalIndex(int i) {
        return i == 13000 || i == 13001 || i == 13002 || i == 13003 || i == 13004 || i == 13005 || i == 13006 || i == 13007 || i == 13008 || i == 13009 || i == 13010 || i == 13011 || i == 13012 || i == 13013 || i == 13014 || i == 13015;
    }

    public static boolean isBondsBackReverse(PbNameTableItem pbNameTableItem) {
        if (pbNameTableItem != null) {
            // Shanghai repos also need the contract code prefix, while Shenzhen repos are
            // identified by market and group alone.
            if (isSHBondsReverseRepo(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag, pbNameTableItem.ContractID)) {
                return true;
            }
            return isSZBondsReverseRepo(pbNameTableItem.MarketID, pbNameTableItem.GroupFlag);
        }
        return false;
    }

    public static boolean isBondsBackReverse(PbCodeInfo pbCodeInfo) {
        if (pbCodeInfo != null) {
            if (isSHBondsReverseRepo(pbCodeInfo.MarketID, pbCodeInfo.GroupFlag, pbCodeInfo.ContractID)) {
                return true;
            }
            return isSZBondsReverseRepo(pbCodeInfo.MarketID, pbCodeInfo.GroupFlag);
        }
        return false;
    }

    public static boolean isSHBondsReverseRepo(int i, int i2, String str) {
        // str must not be null once the market and group match, because startsWith is called on
        // it.
        return i == 1000 && i2 == 205 && str.startsWith(SH_BOND_REPO_CODE_PREFIX);
    }

    public static boolean isSZBondsReverseRepo(int i, int i2) {
        return i == 1001 && i2 == 205;
    }

    public static boolean isAPKAvalible(Context context, String str) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        ArrayList arrayList = new ArrayList();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                arrayList.add(installedPackages.get(i).packageName);
            }
        }
        // It matches exact package names only. Each call collects the whole installed list.
        return arrayList.contains(str);
    }

    public static boolean separateStringByCP(String str, ArrayList<String> arrayList) {
        int i = -1;
        if (str != null && !str.isEmpty()) {
            if (arrayList == null) {
                return false;
            }
            // The output list is cleared before splitting, so on failure it is left empty rather
            // than holding stale parts.
            arrayList.clear();
            String str2 = "-C-";
            // "-C-" and "-P-" take priority over a bare "C" or "P". Otherwise a code containing a
            // letter C elsewhere would split there. The split is always before the marker, so the
            // second part starts with it.
            if (str.contains(str2)) {
                i = str.indexOf(str2);
            } else {
                str2 = "-P-";
                if (str.contains(str2)) {
                    i = str.indexOf(str2);
                } else {
                    str2 = "C";
                    if (str.contains(str2)) {
                        i = str.indexOf(str2);
                    } else {
                        str2 = "P";
                        if (str.contains(str2)) {
                            i = str.indexOf(str2);
                        }
                    }
                }
            }
            if (i >= 0 && i < str.length()) {
                String substring = str.substring(0, i);
                String substring2 = str.substring(i);
                // A marker at index 0 leaves an empty first part, and this returns false.
                if (substring.length() > 0 && substring2.length() > 0) {
                    arrayList.add(substring);
                    arrayList.add(substring2);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean separateStringByGouGuorCP(String str, ArrayList<String> arrayList) {
        int i = -1;
        if (str != null && !str.isEmpty()) {
            if (arrayList == null) {
                return false;
            }
            arrayList.clear();
            String str2 = "购";
            // 0: split after the marker, 1 and 2: split before it
            int i2 = 0;
            if (str.contains(str2)) {
                i = str.indexOf(str2);
            } else {
                str2 = "沽";
                if (str.contains(str2)) {
                    i = str.indexOf(str2);
                } else {
                    str2 = "-C-";
                    if (str.contains(str2)) {
                        i = str.indexOf(str2);
                        i2 = 1;
                    } else {
                        str2 = "-P-";
                        if (str.contains(str2)) {
                            i = str.indexOf(str2);
                            i2 = 1;
                        } else {
                            str2 = "C";
                            if (str.contains(str2)) {
                                i = str.indexOf(str2);
                                i2 = 1;
                            } else {
                                str2 = "P";
                                if (str.contains(str2)) {
                                    i = str.indexOf(str2);
                                    i2 = 1;
                                } else {
                                    str2 = "买";
                                    if (str.contains(str2)) {
                                        i = str.indexOf(str2);
                                        i2 = 2;
                                    } else {
                                        str2 = "卖";
                                        if (str.contains(str2)) {
                                            i = str.indexOf(str2);
                                            i2 = 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (i >= 0 && i < str.length()) {
                String str3 = null;
                String str4 = null;
                if (i2 == 0) {
                    // Mode 0 keeps the "购" or "沽" marker at the end of the first part. For
                    // example, "50ETF购3月" splits into "50ETF购" and "3月". The other modes start the
                    // second part with the marker.
                    str4 = str.substring(0, i + 1);
                    str3 = str.substring(i + 1);
                } else if (i2 == 1 || i2 == 2) {
                    str4 = str.substring(0, i);
                    str3 = str.substring(i);
                }
                // It fails if either part would be empty, for example when the marker is the first
                // character in modes 1 and 2. The list has already been cleared by then.
                if (str4 != null && !str4.isEmpty() && str3 != null && !str3.isEmpty()) {
                    arrayList.add(str4);
                    arrayList.add(str3);
                    return true;
                }
            }
        }
        return false;
    }

    public static String distinguishStockName(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        int indexOf = str.indexOf("月");
        if (indexOf < 0) {
            return "";
        }
        String c = "";
        // The search starts two characters past "月", and the last letter from 'A' to 'M' found
        // after that point is returned. It returns an empty string when no such letter exists.
        for (int i2 = indexOf + 2; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            if (charAt >= 'A' && charAt <= 'M') {
                c = String.valueOf(charAt);
            }
        }
        return c;
    }

    public static String getTradeLoginType(int i, int i2) {
        // Options markets are checked first, so they get "6" even if their group flag would also
        // match a later test.
        if (isStockQiQuan(i)) {
            return "6";
        }
        if (isStockSHGoldTD(i, i2) || isStockSHGoldXH(i, i2)) {
            return "7";
        }
        if (!isStockQH(i, i2) && !isStockQHQiQuan(i, i2)) {
            // This runs only for codes that are neither futures nor futures options. Spot codes
            // get "10", bonds get "0", and everything else gets "9". The empty-string branch can
            // only be reached if isStockZQ(i, i2) is true, which the earlier test has already
            // taken.
            return isStockXH(i, i2) ? "10" : isStockZQ(i, i2) ? "0" : (isStockQiQuan(i) || isStockQH(i, i2) || isStockZQ(i, i2)) ? "" : "9";
        }
        return "8";
    }

    public static boolean isQHQiQuanMarket(int i) {
        ArrayList<String> qHQQHQMarketFromMainCfg = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (qHQQHQMarketFromMainCfg != null) {
            for (int i2 = 0; i2 < qHQQHQMarketFromMainCfg.size(); i2++) {
                // Market entries in the config are strings, so each one is parsed before
                // comparing. A null list means no futures-options market.
                if (i == PbSTD.StringToInt(qHQQHQMarketFromMainCfg.get(i2))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCDStatusEnabled(String str) {
        if (str == null) {
            return true;
        }
        // A null status counts as enabled. Only the four listed single-character codes disable it.
        if (str.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('5')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('4')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('e')}))) {
            return false;
        }
        return true;
    }

    public static boolean isTraded(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('2')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('5')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('7')}));
    }

    public static boolean isTradeSucceed(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('3')}));
    }

    public static boolean isFJYWTEnabled(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('1')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('2')}));
    }

    public static boolean isFJYWTSDJS(String str) {
        if (str == null) {
            return false;
        }
        return str.equals(String.format("%c", new Object[]{Character.valueOf('3')})) || str.equals(String.format("%c", new Object[]{Character.valueOf('4')}));
    }

    public static boolean isBaseOnLastClear(int i, int i2) {
        return (i2 >= 100 && i2 < 200 && 130 != i2) || 204 == i2;
    }

    /**
     * Each entry in arrayList is a rule number. 0 means exact equality, 1 and 2 drop one or two
     * characters after the letter prefix, and 3 and 4 shorten the tail. The first rule that
     * matches wins. Entries that parse to other numbers are skipped. A null list, or one with no
     * rule that matches, returns false.
     */
    public static boolean mapTradeCode(String str, String str2, ArrayList<String> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                int StringToInt = PbSTD.StringToInt(arrayList.get(i));
                if (StringToInt != 0) {
                    if (StringToInt == 1) {
                        if (matchTradeCodeWithDigitPrefix(str, str2, 0, 1, true)) {
                            return true;
                        }
                    } else if (StringToInt == 2) {
                        if (matchTradeCodeWithDigitPrefix(str, str2, 0, 2, true)) {
                            return true;
                        }
                    } else if (StringToInt == 3) {
                        if (matchTradeCodeByRemoval(str, str2, 4, 3)) {
                            return true;
                        }
                    } else if (StringToInt == 4 && matchTradeCodeByRemoval(str, str2, 4, 2)) {
                        return true;
                    }
                } else if (str.equals(str2)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Compares the shorter code with the longer one after cutting i2 characters
    // out of the longer one behind its leading non-digit part (plus offset i).
    private static boolean matchTradeCodeWithDigitPrefix(String str, String str2, int i, int i2, boolean z) {
        if (str == null) {
            return false;
        }
        if (str2 == null) {
            return false;
        }
        String replace = str.replace("-", "");
        String replace2 = str2.replace("-", "");
        // Only pairs whose lengths differ by exactly i2 after the dashes are removed can match;
        // equal lengths are rejected here.
        if (replace.length() != replace2.length() + i2 && replace.length() + i2 != replace2.length()) {
            return false;
        }
        int length = replace.length();
        int length2 = replace2.length();
        if (length > length2) {
            int i3 = length;
            length = length2;
            length2 = i3;
        } else {
            String str3 = replace2;
            replace2 = replace;
            replace = str3;
        }
        int i4 = 0;
        if (z) {
            // Both codes must begin with a non-digit run of the same length. Otherwise the cut
            // would land at different places in the two codes.
            while (i4 < length && ('0' > replace2.charAt(i4) || replace2.charAt(i4) > '9')) {
                i4++;
            }
            int i5 = 0;
            while (i5 < length2 && ('0' > replace.charAt(i5) || replace.charAt(i5) > '9')) {
                i5++;
            }
            if (i4 != i5) {
                return false;
            }
        }
        // After the swap, replace2 is the shorter code and replace is the longer one. The longer
        // one keeps its leading non-digit part, and the i2 characters after that part (plus offset
        // i) are cut out. For example, with i=0 and i2=1, "IF12306" against "IF2306" drops the '1'
        // after "IF", giving "IF2306", which matches.
        return replace2.equalsIgnoreCase(new StringBuffer().append(replace.substring(0, i4)).append(replace.substring(i + i4 + i2, length2)).toString());
    }

    // Compares the shorter code with the longer one whose last i characters
    // are replaced by its last i2 characters.
    private static boolean matchTradeCodeByRemoval(String str, String str2, int i, int i2) {
        if (str == null) {
            return false;
        }
        if (str2 == null) {
            return false;
        }
        String replace = str.replace("-", "");
        String replace2 = str2.replace("-", "");
        // The lengths must differ by exactly i - i2, which is 1 for rule 3 and 2 for rule 4, in
        // either direction.
        if (replace.length() != replace2.length() + i - i2 && replace.length() + i - i2 != replace2.length()) {
            return false;
        }
        int length = replace.length();
        int length2 = replace2.length();
        if (length <= length2) {
            length = length2;
            String str3 = replace;
            replace = replace2;
            replace2 = str3;
        }
        // After the swap, replace is the longer code of that length. Its last i characters are
        // replaced by its last i2 characters. For example, with i=4 and i2=3, "ab12345" becomes
        // "ab" + "345" = "ab345", which is compared case-insensitively with the shorter code.
        return replace2.equalsIgnoreCase(new StringBuffer().append(replace.substring(0, length - i)).append(replace.substring(length - i2, length)).toString());
    }

    public static String getMMLBMCByMMLB(char c) {
        if (c != 'A') {
            if (c != 'B') {
                if (c != 'C') {
                    if (c != 'D') {
                        if (c != 'E') {
                            if (c == 'a') {
                                return "融资买入";
                            }
                            if (c != 'b') {
                                if (c == 'c') {
                                    return "买券还券";
                                }
                                if (c != 'd') {
                                    if (c != 'e') {
                                        if (c != 'f') {
                                            if (c == 'g') {
                                                return "信用买入";
                                            }
                                            if (c != 'h') {
                                                if (c != 'i') {
                                                    if (c != 'j') {
                                                        switch (c) {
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

    public static boolean isStockWP(int i) {
        for (int i2 = 0; i2 < HQ_WAIPAN.length; i2++) {
            if (i == HQ_WAIPAN[i2]) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a mutable public array, so isStockWP reflects any change made to it elsewhere.
     */
    public static int[] HQ_WAIPAN = new int[]{4000, 4001, 5000, 5001, 5002, 5003, 5004, 7000, 8000, 11000, 13000, 13001, 13014, 13015};

    public static int convertPriceByFQBackWeightAB(int i, int i2, float f, float f2) {
        // The price is returned unchanged unless both i2 and f are positive. Otherwise it becomes
        // i*f + i2*f2, truncated toward zero when cast to int.
        return i2 > 0 && f > 0.0f ? (int) ((((float) i) * f) + (((float) i2) * f2)) : i;
    }

    public static int getLastBasePrice(PbStockRecord pbStockRecord) {
        int i = 0;
        if (!(pbStockRecord == null || pbStockRecord.HQRecord == null)) {
            int i2;
            // Futures groups 100-199 except 130, plus group 204, use the previous clearing price
            // as the base. All others use the previous close.
            if (isBaseOnLastClear(pbStockRecord.HQRecord.MarketID, pbStockRecord.GroupFlag)) {
                i = pbStockRecord.HQRecord.nLastClear;
                i2 = pbStockRecord.HQRecord.nLastClose;
            } else {
                i = pbStockRecord.HQRecord.nLastClose;
                i2 = pbStockRecord.HQRecord.nLastClear;
            }
            // The primary base price falls back to the other one when it is 0. The result is 0
            // only when both are 0 or when the record or its HQRecord is null.
            return i == 0 ? i2 : i;
        }
        return i;
    }

    public static int getLastBasePriceWithPreKLine(PbStockRecord pbStockRecord, PbKLineRecord pbKLineRecord) {
        int i = 0;
        if (!(pbStockRecord == null || pbStockRecord.HQRecord == null || pbKLineRecord == null)) {
            int i2;
            if (isBaseOnLastClear(pbStockRecord.HQRecord.MarketID, pbStockRecord.GroupFlag)) {
                i = pbKLineRecord.clearPrice;
                i2 = pbKLineRecord.close;
            } else {
                i = pbKLineRecord.close;
                i2 = pbKLineRecord.clearPrice;
            }
            // This mirrors getLastBasePrice but reads the prior K-line's clearPrice and close, so
            // a null K-line also yields 0.
            return i == 0 ? i2 : i;
        }
        return i;
    }

    // Sorts by an "HH:mm:ss" key, latest first; times from 20:00 on go after the others.
    // Equal times are ordered by the second key, highest first.
    public static void sortListByKey(JSONArray jSONArray, final String str, final String str2) {
        // Sorts in place, so the caller's array is reordered. Each element must be a JSONObject
        // whose key field has three colon-separated integer parts, or the comparison throws. Any
        // exception is caught and the pair reports -1, so an element with a bad time can end up
        // anywhere relative to the others.
        Collections.sort(jSONArray, new Comparator<Object>() {
            @Override
            public int compare(Object obj, Object obj2) {
                JSONObject jSONObject = (JSONObject) obj;
                JSONObject jSONObject2 = (JSONObject) obj2;
                try {
                    String string = jSONObject.getAsString(str);
                    String string2 = jSONObject2.getAsString(str);
                    if (string.equals(string2)) {
                        // When the times are equal, the second key is read as an integer and
                        // sorted highest first. For example, values 5 and 9 order as 9 then 5.
                        return PbSTD.StringToInt(jSONObject2.getAsString(str2)) - PbSTD.StringToInt(jSONObject.getAsString(str2));
                    }
                    String[] split = string.split(":");
                    String[] split2 = string2.split(":");
                    int parseInt = Integer.parseInt(split[0]);
                    int parseInt2 = Integer.parseInt(split[1]);
                    int parseInt3 = Integer.parseInt(split[2]);
                    int parseInt4 = Integer.parseInt(split2[0]);
                    int parseInt5 = Integer.parseInt(split2[1]);
                    int parseInt6 = Integer.parseInt(split2[2]);
                    // Hours 20 and later are treated as the previous evening's session, so they
                    // sort after every daytime time. For example, 21:00:00 comes after 09:30:00
                    // even though it is the larger hour.
                    if (parseInt < 20 && parseInt4 >= 20) {
                        return -1;
                    }
                    if (parseInt >= 20 && parseInt4 < 20) {
                        return 1;
                    }
                    // Within the same session, later times come first: the hour is compared, then
                    // the minute, then the second, each in descending order.
                    if (parseInt - parseInt4 != 0) {
                        return parseInt4 - parseInt;
                    }
                    if (parseInt2 - parseInt5 != 0) {
                        return parseInt5 - parseInt2;
                    }
                    return parseInt6 - parseInt3;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        });
    }
}
