/*
 * Serves as one process-wide object that callers use to set and read app-level values and to query
 * trading and quote state as strings, ints or JSON text. It holds its own small string map, an app
 * version string and four per-category trade-confirm switches. Everything else is read live from
 * the shared PbJYDataManager, PbHQDataManager, PbGlobalData and PbSelfStockManager singletons, so
 * each result reflects what those hold at call time. Trading queries go through the current trade
 * data or the current user. Quote queries turn a market id string into a short and look the code
 * up in that market's name table or quote data. List queries cap their length and serialize the
 * result to a JSON array string with json-smart.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.util.EncodingUtils;

public class PbLocalDataAccess
{
    private static final String TAG = "PbLocalDataAccess";

    /**
     * Stays empty until setAppVersionInfo is called, and getAppVersion returns it unchanged.
     */
    private String appVersion = "";
    /**
     * All four switches start as true, so the prompt shows until a setter turns it off; each
     * show...Confirm method returns exactly one of them.
     */
    private boolean qhTradeConfirm = true;      //期货交易弹出交易提示框
    private boolean qqTradeConfirm = true;      //期权交易弹出交易提示框
    private boolean gjsTradeConfirm = true;     //贵金属交易弹出交易提示框
    private boolean xhTradeConfirm = true;      //现货交易弹出交易提示框
    /**
     * Plain string store behind put, get and clear, and separate from every other value this class
     * reports.
     */
    private HashMap<String, String> dataMap = new HashMap<String, String>();

    /**单例静态内部类*/
    private static class PbLocalDataAccessHolder
    {
        /**
         * Built when getInstance first touches the holder class; JVM class initialization runs
         * this once, even with concurrent first callers.
         */
        private static final PbLocalDataAccess instance = new PbLocalDataAccess();
    }

    private PbLocalDataAccess()
    {

    }

    public static PbLocalDataAccess getInstance()
    {
        return PbLocalDataAccessHolder.instance;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersionInfo(String versionInfo)
    {
        this.appVersion = versionInfo;
    }

    /*****************************************************************************************************
     * 期货/期权/现货/贵金属交易弹出交易提示框设置
     * <p>
     * 根据isCheck属性，即用户选中状态值，设置showFutureTradeConfirm值，控制期货/期权/现货/贵金属交易是否弹出交易提示框
     * </p>
     * 
     * @param isCheck 用户选中状态值
     */
    public void setQHTradeConfirm(boolean isCheck)
    {
        qhTradeConfirm = isCheck;
    }

    public void setQQTradeConfirm(boolean isCheck)
    {
        qqTradeConfirm = isCheck;
    }

    public void setGJSTradeConfirm(boolean isCheck)
    {
        gjsTradeConfirm = isCheck;
    }

    public void setXHTradeConfirm(boolean isCheck)
    {
        xhTradeConfirm = isCheck;
    }

    public boolean put(String key, String value)
    {
        // Recreates the map if it is ever null. The method always returns true, a repeated key
        // overwrites the earlier value, and HashMap accepts null keys and values.
        if (dataMap == null)
        {
            dataMap = new HashMap<String, String>();
        }

        dataMap.put(key, value);
        return true;
    }

    public String get(String key)
    {
        if (dataMap == null)
        {
            return "";
        }

        // A key that was never stored and a key stored with a null value both come back as "", so
        // callers cannot tell them apart.
        String value = dataMap.get(key);
        if (value != null)
        {
            return value;
        }

        return "";
    }

    public void clear()
    {
        dataMap.clear();
    }

    public void clearAuthData()
    {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
    }

    public int getTradeCurrentConnectionCID()
    {
        // Stays -1 when there is no current trade data; otherwise it is that trade data's cid.
        int lCID = -1;

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null)
        {
            lCID = tradeData.cid;
        }

        return lCID;
    }

    public String getTradeCurrentAccountInfo(String para)
    {
        // Returns null when there is no current user or the key matches none of the branches. Keys
        // are compared ignoring case, and because the literal is on the left, a null para simply
        // matches nothing.
        String strResult = null;

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();

        if (user == null)
        {
            return strResult;
        }

        if ("PbKey_Trade_Login_Type".equalsIgnoreCase(para))
        {
            strResult = user.getLoginType();
        }
        else if ("PbKey_Trade_Login_Account_Type".equalsIgnoreCase(para))
        {
            strResult = user.getAccountType();
        }
        else if ("PbKey_Trade_Login_Account".equalsIgnoreCase(para))
        {
            strResult = user.getAccount();
        }
        else if ("PbKey_Trade_Login_Password".equalsIgnoreCase(para))
        {
            // The password key gets null, the same answer as an unknown key.
            strResult = null;
        }
        else if ("PbKey_Trade_Server_NAME".equalsIgnoreCase(para))
        {
            strResult = user.getTradeServerName();
        }
        else if ("PbKey_Trade_Server_IP".equalsIgnoreCase(para))
        {
            strResult = user.getTradeServerIP();
        }
        else if ("PbKey_Trade_Server_XWLB".equalsIgnoreCase(para))
        {
            strResult = user.getXwlb();
        }

        return strResult;
    }

    public void setTradeCurrentAccLoginOutState()
    {
        // The login flag is cleared on the current trade data first. The current user and its
        // trade-data entry are then removed, and resetGotoLoginType runs last even when there is
        // no current user.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null)
        {
            PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag = false;
        }

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null)
        {
            // The cid is read from the user before anything is removed, so the same value keys the
            // removal from mTradeDataMap.
            Integer cid = user.getCid();
            PbJYDataManager.getInstance().mUserArray.remove(user);
            PbJYDataManager.getInstance().mTradeDataMap.remove(cid);
        }

        PbJYDataManager.getInstance().resetGotoLoginType();
    }

    public int getTradeMSSL(String direction, String strCode)
    {
        JSONObject item;
        String code, dir;
        JSONArray ActualArray;
        // Stays -1 when the list has no "data" array or no row matches.
        int kcmss = -1;

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject AaccountOutObj = tradeData.GetStepOptionDealedList();

        ActualArray = (JSONArray) AaccountOutObj.get("data");
        if (ActualArray == null)
        {
            PbLog.e(TAG, "getTradeMSSL---stepOptionList is null!");
            return kcmss;
        }
        int length = ActualArray.size();

        if (length > 0)
        {
            // The first row whose "54" and "63" strings equal strCode and direction, ignoring
            // case, wins. Its "244" string is converted with PbSTD.StringToInt and the loop ends.
            for (int i = 0; i < length; i++)
            {
                item = (JSONObject) ActualArray.get(i);
                code = item.getAsString("54");
                dir = item.getAsString("63");
                if (code.equalsIgnoreCase(strCode) && dir.equalsIgnoreCase(direction))
                {
                    kcmss = PbSTD.StringToInt(item.getAsString("244")); // 可平手数 可用手数
                    break;
                }
            }
        }
        return kcmss;
    }

    public String getTradeGDZH(String strMarket)
    {
        String gdzh = null;

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Looked up on the current trade data by trade market string.
        gdzh = tradeData.GetGDZHFromMarket(strMarket);

        return gdzh;
    }

    public String getTradeXWH(String strMarket)
    {
        String xwh = null;

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        xwh = tradeData.GetXWHFromMarket(strMarket);

        return xwh;
    }

    public String getCurrentJYGT()
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        // Read straight from the current trade data's mJYGT field.
        return tradeData.mJYGT;
    }

    public void resetKeepAccOnlineTimer()
    {
        // Delegates to PbJYDataManager.resetOnlineTime.
        PbJYDataManager.getInstance().resetOnlineTime();
    }

    /**
     * The conversion writes the quote code into codeBuffer and the name into nameBuffer and returns the market.
     * The result is a JSON object string with HQCode, HQMarket and HQName.
     */
    public String getHQInfo(String strTradeCode, String strTradeMarket)
    {
        String strHQCode, strHQName;
        int nHQMarket;
        StringBuffer codeBuffer = new StringBuffer();
        StringBuffer nameBuffer = new StringBuffer();

        // The static call returns the quote market and fills the two buffers; a buffer it leaves
        // untouched yields "" in the JSON.
        nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strTradeCode, codeBuffer, nameBuffer);
        strHQCode = codeBuffer.toString();
        strHQName = nameBuffer.toString();

        JSONObject obj = new JSONObject();
        obj.put("HQCode", strHQCode);
        obj.put("HQMarket", nHQMarket);
        obj.put("HQName", strHQName);

        return obj.toJSONString();
    }

    public String getGPTradeMarketFromHQCode(String strHQCode)
    {
        String string = "";

        string = PbGlobalData.getInstance().getGPTradeMarketFromHQCode(strHQCode);

        return string;
    }

    public String getTradeConnectionAccountInfo()
    {
        // Stays "" when the manager gives no list or an empty list, so callers get "" rather than
        // "[]".
        String result = "";

        ArrayList<PbUser> AccArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (AccArray != null)
        {
            if (AccArray.isEmpty())
            {
                return result;
            }

            JSONArray ResultArray = new JSONArray();

            for (int i = 0; i < AccArray.size(); i++)
            {
                PbUser user = AccArray.get(i);
                JSONObject accObj = new JSONObject();

                // Each object reuses the keys answered by getTradeCurrentAccountInfo, leaves out
                // the password and adds the cid. For example, two logged-in users give a
                // two-element array.
                accObj.put("PbKey_Trade_Login_Type", user.getLoginType());
                accObj.put("PbKey_Trade_Login_Account_Type", user.getAccountType());
                accObj.put("PbKey_Trade_Login_Account", user.getAccount());
                accObj.put("PbKey_Trade_Server_NAME", user.getTradeServerName());
                accObj.put("PbKey_Trade_Server_IP", user.getTradeServerIP());
                accObj.put("PbKey_Trade_Login_CID", user.getCid());

                ResultArray.add(accObj);
            }

            result = ResultArray.toJSONString();
        }

        return result;
    }

    public boolean getIsTradeConnected(int cid)
    {
        return PbJYDataManager.getInstance().isTradeConnected(cid);
    }

    public int getHQPriceRate(String HQCode, String HQMarket)
    {
        // The market string is converted to int and then narrowed to short, so a value outside the
        // short range wraps: 65537 becomes 1.
        short marketId = (short) PbSTD.StringToInt(HQMarket);
        PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(marketId);
        if (pNameTable == null)
        {
            // Logs the failure and returns 0 when the market has no name table.
            PbLog.e(TAG, "getHQPriceRate error!");
            return 0;
        }

        // A fresh item is filled in place by getItemData, and only its PriceRate is returned.
        PbNameTableItem pNameTableItem = new PbNameTableItem();
        pNameTable.getItemData(pNameTableItem, marketId, HQCode);

        return pNameTableItem.PriceRate;
    }

    public String getHQDueDate(String contractCode, String marketID)
    {
        String datestr = "";
        PbCodeInfo stkInfo = new PbCodeInfo((short) PbSTD.StringToInt(marketID), contractCode);
        PbStockRecord pStkRec = new PbStockRecord();
        // Returns "" unless getHQData reports success; on success the record's StrikeDate int goes
        // through PbViewTools.formatDateFromINT.
        if (PbHQDataManager.getInstance().getHQData(pStkRec, stkInfo.MarketID, contractCode, false) == true)
        {
            datestr = PbViewTools.formatDateFromINT(pStkRec.OptionRecord.StrikeDate);
        }

        return datestr;
    }

    public int getHQPriceDecimal(String HQCode, String HQMarket)
    {
        // Returns 0 when the market has no name table; otherwise it returns the item's
        // PriceDecimal.
        int priceDec = 0;
        short marketId = (short) PbSTD.StringToInt(HQMarket);
        PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(marketId);
        if (pNameTable == null)
        {
            return priceDec;
        }

        PbNameTableItem pNameTableItem = new PbNameTableItem();
        pNameTable.getItemData(pNameTableItem, marketId, HQCode);
        priceDec = pNameTableItem.PriceDecimal;
        return priceDec;
    }

    // 获取合约组合标识
    public int getHQGroupFlag(String HQCode, String HQMarket)
    {
        // Same lookup as getHQPriceDecimal, but returns GroupFlag and 0 when there is no name
        // table. isGoldFutureOrSpot and isSpotQHorZQRule rely on it.
        int groupFlag = 0;
        short marketId = (short) PbSTD.StringToInt(HQMarket);
        PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(marketId);
        if (pNameTable == null)
        {
            return groupFlag;
        }

        PbNameTableItem pNameTableItem = new PbNameTableItem();
        pNameTable.getItemData(pNameTableItem, marketId, HQCode);
        groupFlag = pNameTableItem.GroupFlag;
        return groupFlag;
    }

    public String getHQZDInfo(String HQCode, String HQMarket)
    {
        short stMarketID = (short) PbSTD.StringToInt(HQMarket);
        PbStockRecord pStkRec = new PbStockRecord();
        // The boolean from getHQData is not checked, so fields 32 and 24 are formatted from the
        // record in whatever state the lookup left it.
        PbHQDataManager.getInstance().getHQData(pStkRec, stMarketID, HQCode, false);
        String HQZD = PbViewTools.getStringByFieldID(pStkRec, 32);
        String HQZDF = PbViewTools.getStringByFieldID(pStkRec, 24);

        JSONObject obj = new JSONObject();
        obj.put("HQZD", HQZD);
        obj.put("HQZDF", HQZDF);

        String str = obj.toJSONString();
        return str;
    }

    public String getHQNowPrice(String HQCode, String HQMarket)
    {
        short stMarketID = (short) PbSTD.StringToInt(HQMarket);
        PbStockRecord pStkRec = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(pStkRec, stMarketID, HQCode, false);
        // Formats field 5 of the record as a string, again without checking the lookup result.
        String HQNP = PbViewTools.getStringByFieldID(pStkRec, 5);
        return HQNP;
    }

    public String getHQLastBasePrice(String HQCode, String HQMarket)
    {
        short stMarketID = (short) PbSTD.StringToInt(HQMarket);
        PbStockRecord pStkRec = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(pStkRec, stMarketID, HQCode, false);
        // PbDataTools supplies the base price as an int. It is formatted with the record's own
        // PriceDecimal and PriceRate, and the same value is passed as both price arguments.
        int lastBasePrice = PbDataTools.getLastBasePrice(pStkRec);
        String Price = PbViewTools.getStringByPrice(lastBasePrice, lastBasePrice, pStkRec.PriceDecimal, pStkRec.PriceRate);
        return Price;
    }

    // 检查现货
    public int isGoldFutureOrSpot(String HQCode, String HQMarket)
    {
        // A code that passes neither test keeps -1. The T+D test runs first, so a code that would
        // pass both returns 0.
        int ret = -1;
        short nMarket = (short) PbSTD.StringToInt(HQMarket);
        int groupFlag = getHQGroupFlag(HQCode, HQMarket);

        // 是黄金T+D(默认) 返回0 是现货 返回 1
        if (PbDataTools.isStockSHGoldTD(nMarket, groupFlag))
        {
            ret = 0;
        }
        else if (PbDataTools.isStockSHGoldXH(nMarket, groupFlag))
        {
            ret = 1;
        }
        else
        {
            ret = -1;
        }

        return ret;
    }

    //现货中判断是什么规则 0 期货 1 证券
    public int isSpotQHorZQRule(String HQCode, String HQMarket)
    {
        // Returns -1 when neither test passes. The futures-rule test uses the group flag and runs
        // before the securities test, which looks only at the market.
        int ret = -1;
        short stMarketID = (short) PbSTD.StringToInt(HQMarket);
        int groupFlag = getHQGroupFlag(HQCode, HQMarket);
        if (PbDataTools.isStockCash_QH(stMarketID, groupFlag)) {
            ret = 0;
        }
        else if (PbDataTools.isStockCash_GuPiao(stMarketID)) {
            ret = 1;
        }
        return ret;
    }

    public int getOptionStrikeUnit(String HQCode, String HQMarket)
    {
        short stMarketID = (short) PbSTD.StringToInt(HQMarket);
        // Stays 1 when fillStockRecord fails, so callers get a usable multiplier instead of 0.
        int strikeUnit = 1;
        PbStockRecord pStkRec = new PbStockRecord();
        if (fillStockRecord(pStkRec, stMarketID, HQCode) == true)
        {
            strikeUnit = pStkRec.OptionRecord.StrikeUnit;
        }

        return strikeUnit;
    }

    /**
     * Fills record from one of three quote data sources, chosen by market and group flag. It
     * returns false without any lookup when the market has no name table, and otherwise returns
     * whatever that source's getData returns.
     */
    private boolean fillStockRecord(PbStockRecord record, short marketId, String code)
    {
        boolean bRet = false;
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);

        if (nameTable == null)
        {
            return bRet;
        }

        PbNameTableItem nameItem = new PbNameTableItem();
        nameTable.getItemData(nameItem, marketId, code);

        // The futures-option check uses the name-table group flag and runs first, so such a code
        // never reaches the market-only option check or the general source.
        if (PbDataTools.isStockQHQiQuan(marketId, nameItem.GroupFlag))
        {
            PbHQDataQiQuan qiQuanData = PbHQDataManager.getInstance().getHQData_QHQQ();
            bRet = qiQuanData.getData(record, marketId, code, false);
        }
        else if (PbDataTools.isStockQiQuan(marketId))
        {
            PbHQDataQiQuan qiQuanData = PbHQDataManager.getInstance().getHQData_QQ();
            bRet = qiQuanData.getData(record, marketId, code, false);
        }
        else
        {
            bRet = PbHQDataManager.getInstance().getHQData_Other().getData(record, marketId, code, false);
        }

        return bRet;
    }

    // 获取认证信息
    public String getAppCertifyInfo(String para)
    {
        // para must be non-null because equalsIgnoreCase is called on it. The three checks are
        // separate ifs, but the keys differ, so at most one assigns; an unknown key gives "".
        String result = "";
        if (para.equalsIgnoreCase("PbKey_H5_Home_Auth_LoginName"))
        {
            result = PbGlobalData.getInstance().getLoginName();
        }

        if (para.equalsIgnoreCase("PbKey_H5_Home_Auth_Token"))
        {
            result = PbGlobalData.getInstance().getCloudCertifyToken();
        }

        if (para.equalsIgnoreCase("PbKey_H5_Home_Auth_UserId"))
        {
            // The user id is a long and is turned into text with PbSTD.LongtoString.
            result = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        }

        return result;
    }

    // 判断Android本地是否有该文件，传递文件名，包括文件扩展名
    public boolean isHasLocalFile(String fileName)
    {
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        // Any non-negative size counts as present, including 0 for an empty file; only a negative
        // size means absent.
        int length = fileService.getFileSize(fileName);
        if (length >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean showFutureTradeConfirm()
    {
        return qhTradeConfirm;
    }

    public boolean showOptionTradeConfrim()
    {
        return qqTradeConfirm;
    }

    public boolean showMetalTradeConfrim()
    {
        return gjsTradeConfirm;
    }

    public boolean showSpotTradeConfrim()
    {
        return xhTradeConfirm;
    }

    public String getDeviceJsonInfo()
    {
        String phone = PbGlobalData.getInstance().getPhoneNum();
        String jgid = PbGlobalData.getInstance().getJGID();
        HashMap<String, String> pushData = new HashMap<>();
        // jgid goes into the push map only when non-null, so otherwise an empty map is passed. The
        // first argument is always "".
        if (jgid != null)
        {
            pushData.put("jgid", jgid);
        }

        return PbGlobalData.getInstance().getDeviceJsonInfo("",phone,pushData);
    }

    public String readConfig(String strFilePath)
    {
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        // Returns whatever readFileWithPath gives for the path, with no parsing.
        return fileService.readFileWithPath(strFilePath);
    }

    // 获取指定数量的指定热门品种
    public String getHQZLHYWithNum(int num)
    {
        // A num of 0 or less means no cap. With 12 codes, num 0 gives 12 entries and num 5 gives
        // 5.
        int nMaxNum = Integer.MAX_VALUE;
        if (num > 0) {
            nMaxNum = num;
        }
        // The two lists are read as parallel by index. The count comes from CodeList alone, so
        // MarketList must be at least as long.
        ArrayList<Short> MarketList = PbGlobalData.getInstance().getZLHYMarketList();
        ArrayList<String> CodeList = PbGlobalData.getInstance().getZLHYCodeList();

        int nNum = Math.min(nMaxNum,CodeList.size());
        JSONArray output = new JSONArray();
        for (int index = 0; index < nNum; index++)
        {
            JSONObject object = new JSONObject();
            short HQMarket = MarketList.get(index);
            String HQCode = CodeList.get(index);

            PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(HQMarket);
            PbNameTableItem pNameTableItem = new PbNameTableItem();
            // Without a name table the item stays unfilled. An empty or null ContractName is
            // written as "".
            if (pNameTable != null)
            {
                pNameTable.getItemData(pNameTableItem, HQMarket, HQCode);
            }

            String HQName = pNameTableItem.ContractName;

            object.put("code", HQCode);
            // Here the market is written as a string, while getSelfStock writes it as a number.
            object.put("market", PbSTD.IntToString(HQMarket));
            if (TextUtils.isEmpty(HQName))
            {
                HQName = "";
            }
            object.put("name", HQName);

            output.add(object);
        }

        return output.toJSONString();
    }

    public String getHQDetailRecentBrowsed(int num) {
        String mResult = null;
        // The cap works out to 9 for num of 0 or less, num itself for 1 to 8, and 9 for 9 or more.
        // For example, num 4 gives 4 and num 20 gives 9.
        int nMaxNum = 9;        // 最多显示9条数据，只读取前9条数据。
        if (num > 0) {
            nMaxNum = num;
        }

        if (num >= 9) {
            nMaxNum = 9;
        }

        PbLog.d(TAG, "Start readFile");
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String fileName = "PbHomeThreeContracts.json";
        int length = fileService.getFileSize(fileName);
        // A negative file size means the file is absent, and the method returns null.
        if (length >= 0) {
            // The buffer is one byte longer than the file.
            byte[] buffer = new byte[length + 1];

            int ret = fileService.readFile(fileName, buffer);
            // A read result of -1 also leaves the result null.
            if (ret != -1) {
                String strResult = EncodingUtils.getString(buffer, "UTF-8");

                //json转换
                try {
                    // If the text does not parse to an array, or an element is not an object, the
                    // cast throws and is caught, so the whole result stays null rather than partly
                    // filled.
                    JSONArray jsonArray = (JSONArray) JSONValue.parse(strResult);
                    if (jsonArray != null) {
                        JSONArray CodeListArray = new JSONArray();
                        int nNum = Math.min(nMaxNum, jsonArray.size());
                        for (int i = 0; i < nNum; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            CodeListArray.add(jsonObject);
                        }
                        mResult = CodeListArray.toJSONString();
                    }
                } catch (Exception e) {
                    //Not an JsonArray
                }
            }
        }

        return mResult;
    }

    public String getSelfStock(int num) {
        String result = null;
        int nMaxNum = Integer.MAX_VALUE;
        if (num > 0)
        {
            nMaxNum = num;
        }

        ArrayList<PbCodeInfo> stocklist = PbSelfStockManager.getInstance().getSelfStockList();
        // A null or empty self-stock list gives null, not "[]".
        if (stocklist == null) {
            return result;
        }
        if (stocklist.size() <= 0) {
            return result;
        }
        ArrayList<PbCodeInfo> newlist = new ArrayList<>();
        // The loop walks this copy, so the manager's list can change during serialization without
        // disturbing the iteration.
        newlist.addAll(stocklist);

        int nNum = Math.min(nMaxNum, newlist.size());
        JSONArray jsonArray = new JSONArray();
        int num1 = 0;
        for (PbCodeInfo entry : newlist) {
            JSONObject jsonObject = new JSONObject();
            PbNameTable pNameTable = PbHQDataManager.getInstance().getNameTable(entry.MarketID);
            PbNameTableItem pNameTableItem = new PbNameTableItem();
            if (pNameTable != null)
            {
                pNameTable.getItemData(pNameTableItem, entry.MarketID, entry.ContractID);
            }
            String HQName = pNameTableItem.ContractName;

            jsonObject.put("name", TextUtils.isEmpty(HQName) ? "" : HQName);
            jsonObject.put("market", entry.MarketID);
            jsonObject.put("code", entry.ContractID);
            jsonArray.add(jsonObject);
            // The loop stops once nNum entries are written. With 10 stocks, num 3 gives 3 entries
            // and num 0 gives all 10.
            num1++;
            if (num1 == nNum) {
                break;
            }
        }
        result = jsonArray.toJSONString();
        return result;
    }

}
