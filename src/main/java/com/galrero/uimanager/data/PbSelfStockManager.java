/*
 * Keeps an in-memory list of watched codes and forwards add, delete, update and sync requests to a
 * module service fetched from PbPlatMainController, encoding stocks as JSON strings with "market"
 * and "code" keys. Each method that talks to the service first repeats the module lookup if the
 * holder is still empty; the int-returning ones return -1 when the module cannot be found and -2
 * for missing input. parseSelfStock rebuilds the list from a JSON reply, keeping only entries
 * whose market is positive and whose code is found in that market's name table, and sends a delete
 * request for each rejected entry. The list readers, modifySelfStockParam and parseSelfStock are
 * synchronized on the instance; the add, delete, update and sync methods are not.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbSelfStockManager
{
    private static final String TAG = "PbSelfStockManager";
    /**
     * Created on the first getInstance call; that method is synchronized on the class, so
     * concurrent first calls share one instance.
     */
    private static PbSelfStockManager instance = null;

    /**
     * Holder filled by queryModule; its mModuleObj is cast to PbSelfStockService and stays null if
     * the lookup finds nothing, in which case each service method returns -1 or returns early.
     */
    private PbModuleObject moduleObject;
    /**
     * Cleared and refilled in place by parseSelfStock; getSelfStockList returns this same object,
     * so a caller's reference reflects later parses.
     */
    private ArrayList<PbCodeInfo> selfStockList;

    public final static synchronized PbSelfStockManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbSelfStockManager();
        }
        return instance;
    }

    /**
     * Looks up the module as soon as the object is built; if that fails, each later service method
     * retries the query before use.
     */
    public PbSelfStockManager()
    {
        if (selfStockList == null)
            selfStockList = new ArrayList<PbCodeInfo>();

        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }

        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
    }

    /**
     * Returns the live list rather than a copy.
     */
    public synchronized ArrayList<PbCodeInfo> getSelfStockList()
    {
        return selfStockList;
    }

    /**
     * Reports 0 if the list is null.
     */
    public synchronized int getSelfStockNum()
    {
        int num = 0;
        if (selfStockList != null)
            num = selfStockList.size();

        return num;
    }

    /**
     * Out-of-range indexes return null instead of throwing; for example, index 3 on a list of 3
     * entries gives null.
     */
    public synchronized PbCodeInfo getSelfStockByIndex(int index)
    {
        PbCodeInfo codeInfo = null;
        if (index < 0 || index >= getSelfStockNum())
        {
            return codeInfo;
        }

        codeInfo = selfStockList.get(index);
        return codeInfo;
    }

    /***
     * 修改自选相关参数
     * @param isLocalOnly 是否仅获取本地自选股
     * @param token 自选登录token
     * @param userId 自选登录UserId
     */
    public synchronized void modifySelfStockParam(boolean isLocalOnly,String token,long userId){
        // Same lazy lookup as the other service methods, but an unavailable module makes this
        // return silently with no status.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }

        // A null token is sent as an empty string.
        if (null== token){
            token = "";
        }

        // All three values go out as strings: the user id through PbSTD.LongtoString and the flag
        // as the literal "true" or "false".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token",token);
        jsonObject.put("userid",PbSTD.LongtoString(userId));
        jsonObject.put("localonly",isLocalOnly?"true":"false");

        String paramString = jsonObject.toJSONString();

        ((PbSelfStockService)moduleObject.mModuleObj).modifySelfStockParam(paramString);
    }

    /**
     * 判断自选股票是否存在
     *
     * @param contractID 合约代码
     * @param marketID   市场
     */
    public synchronized boolean isStockExist(String contractID, int marketID) {
        // Linear scan; a hit needs both an exact, case-sensitive ContractID match and the same
        // MarketID, so the same code in another market does not count.
        boolean isExist = false;
        int selfStockNum = getSelfStockNum();
        for (int i = 0; i < selfStockNum; i++) {
            if (selfStockList.get(i).ContractID.compareTo(contractID) == 0
                    && selfStockList.get(i).MarketID == marketID) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 增
     */
    public int addSelfStock(int nInfoID, int nPlateID, String userID, ArrayList<PbCodeInfo> sites)
    {
        // Returns -1 if the module is unavailable, -2 for a null or empty list, otherwise whatever
        // the service's addSelfStock returns.
        int iRetVal = -1;

        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
            return -1;

        if (sites == null)
            iRetVal = -2;
        else
        {
            if (sites.size() <= 0)
                return -2;

            int nNum = sites.size();
            iRetVal = 0;

            // Each entry becomes {"market":"<MarketID as text>","code":"<ContractID>"}; two stocks
            // produce a JSON array of two such objects.
            JSONArray stockJSArray = new JSONArray();
            PbCodeInfo codeInfo;
            for (int i = 0; i < nNum; i++)
            {
                codeInfo = sites.get(i);
                JSONObject tmpJSObj = new JSONObject();
                tmpJSObj.put("market", PbSTD.IntToString(codeInfo.MarketID));
                tmpJSObj.put("code", codeInfo.ContractID);
                stockJSArray.add(tmpJSObj);
            }

            String paramString = stockJSArray.toJSONString();

            iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).addSelfStock(nInfoID, nPlateID, userID, paramString);
        }

        return iRetVal;
    }

    /**
     * 删除自选信息
     */
    public int delSelfStock(int nInfoID, int nPlateID, String userID, PbCodeInfo codeInfo)
    {
        // Same result codes as addSelfStock; a null codeInfo gives -2.
        int iRetVal = -1;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        if (codeInfo == null)
            iRetVal = -2;
        else
        {
            // A single JSON object, not an array, is sent for one stock.
            JSONObject stockJSObj = new JSONObject();
            stockJSObj.put("market", PbSTD.IntToString(codeInfo.MarketID));
            stockJSObj.put("code", codeInfo.ContractID);
            String paramString = stockJSObj.toJSONString();
            iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).delSelfStock(nInfoID, nPlateID, userID, paramString);
        }

        return iRetVal;
    }

    /**
     * 删除自选信息
     */
    public int delSelfStock(int nInfoID, int nPlateID, String userID, String marketID, String contractID)
    {
        // Variant that takes the market as a string and passes it through unconverted; a null
        // marketID or contractID gives -2.
        int iRetVal = -1;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
            return -1;

        if (marketID == null)
            iRetVal = -2;
        else
        {
            if (contractID == null)
                return -2;

            JSONObject stockJSObj = new JSONObject();
            stockJSObj.put("market", marketID);
            stockJSObj.put("code", contractID);
            String paramString = stockJSObj.toJSONString();
            iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).delSelfStock(nInfoID, nPlateID, userID, paramString);
        }

        return iRetVal;
    }

    /**
     * 更新自选
     */
    public int updateSelfStock(int nInfoID, int nPlateID, String userID, ArrayList<PbNameTableItem> addStocks, ArrayList<PbNameTableItem> delStocks)
    {
        // Returns -1 if the module is unavailable, otherwise the service result; there is no -2
        // case, because either list may be null.
        int iRetVal = -1;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
            return -1;

        // A null list leaves its parameter as an empty string, while an empty list is sent as
        // "[]", so the service can tell the two apart.
        String addParamString = "";
        String delParamString = "";

        if (addStocks != null)
        {
            int nNum = addStocks.size();
            JSONArray stockJSArray = new JSONArray();
            PbNameTableItem codeInfo;
            for (int i = 0; i < nNum; i++)
            {
                codeInfo = addStocks.get(i);
                JSONObject tmpJSObj = new JSONObject();
                tmpJSObj.put("market", PbSTD.IntToString(codeInfo.MarketID));
                tmpJSObj.put("code", codeInfo.ContractID);
                stockJSArray.add(tmpJSObj);
            }

            addParamString = stockJSArray.toJSONString();
        }

        if (delStocks != null)
        {
            int nNum = delStocks.size();
            JSONArray stockJSArray = new JSONArray();
            PbNameTableItem codeInfo;
            for (int i = 0; i < nNum; i++)
            {
                codeInfo = delStocks.get(i);
                JSONObject tmpJSObj = new JSONObject();
                tmpJSObj.put("market", PbSTD.IntToString(codeInfo.MarketID));
                tmpJSObj.put("code", codeInfo.ContractID);
                stockJSArray.add(tmpJSObj);
            }

            delParamString = stockJSArray.toJSONString();
        }

        iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).updateSelfStock(nInfoID, nPlateID, userID, addParamString, delParamString);
        return iRetVal;
    }

    // 本地自选股同步到云端
    public int updateLocaltoCloud(int nInfoID, int nPlateID, String userID)
    {
        // Returns -1 if the module is unavailable, otherwise the service's result.
        int iRetVal = -1;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
        {
            return -1;
        }

        iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).updateLocaltoCloud(nInfoID, nPlateID, userID);

        return iRetVal;
    }

    /*
     * 同步自选
     */
    public int sycSelfStock(int nInfoID, int nPlateID)
    {
        // Returns -1 if the module is unavailable, otherwise the service's result.
        int iRetVal = -1;
        if (moduleObject == null)
        {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, moduleObject);
        if (moduleObject.mModuleObj == null)
            return -1;

        iRetVal = ((PbSelfStockService) (moduleObject.mModuleObj)).sycSelfStock(nInfoID, nPlateID);

        return iRetVal;
    }

    /**
     * Returns false only for a null argument; any other input returns true, even when "data" is
     * missing and nothing changes.
     */
    public synchronized boolean parseSelfStock(JSONObject jsonObj) {
        boolean bRetVal = true;
        if (jsonObj == null) {
            bRetVal = false;
            return bRetVal;
        }

        jsonObj.getAsString("plateid");
        JSONArray jsArray = (JSONArray) (jsonObj.get("data"));

        // The list is cleared only when a "data" array is present, so a reply without it keeps the
        // previous list.
        if (jsArray != null) {
            int Num = jsArray.size();
            selfStockList.clear();

            for (int i = 0; i < Num; i++) {
                JSONObject jsObj = (JSONObject) (jsArray.get(i));

                if (jsObj != null) {
                    PbCodeInfo codeInfo = new PbCodeInfo();
                    String market = jsObj.getAsString("market");
                    String code = jsObj.getAsString("code");
                    // The market text is parsed to int and then narrowed to short.
                    codeInfo.MarketID = (short) (PbSTD.StringToInt(market));
                    codeInfo.ContractID = code;

                    // A market id of zero or less is rejected and deleted through the string
                    // overload, using the raw market and code text with ids -1, -1 and user "3".
                    if (codeInfo.MarketID <= 0) {
                        delSelfStock(-1, -1, "3", market, code);
                    } else {
                        // A missing name table for the market counts the same as an item not
                        // found: the entry is deleted rather than added.
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                        PbNameTableItem item = null;

                        boolean bFind = false;
                        if (nameTable != null) {
                            item = new PbNameTableItem();
                            bFind = nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                        }

                        if (bFind == false) {
                            delSelfStock(-1, -1, "3", codeInfo);
                        } else {
                            // The group flag comes from the name-table item, not from the reply.
                            codeInfo.GroupFlag = item.GroupFlag;
                            selfStockList.add(codeInfo);
                        }
                    }
                }
            }
        }
        PbLog.e(TAG, "End parseOptionInfoData,nRecordCount=" + 0);

        return bRetVal;
    }
}
