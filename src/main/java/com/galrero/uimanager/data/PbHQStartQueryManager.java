/*
 * Sends the startup quote queries through the quote service held by the module object, records one
 * tracking entry per request, and matches replies to those entries by request number so callers
 * can poll whether startup data is ready. startQuery clears the entries and sends the base-data,
 * general-data and config-file requests, depending on which quote kinds PbGlobalData reports as
 * supported. A base-data reply handled in processHQStartupQuery then triggers the quotation
 * request. A config-file failure or timeout schedules a delayed resend on a Timer thread, and a
 * successful config-file reply is saved to preferences before PbGlobalData.initZLHY is called.
 * setModule must run before any query, because every request reads moduleObject and contextRef.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbHQStartQueryManager {
    
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static PbHQStartQueryManager instance;
    
    PbModuleObject moduleObject;
    
    /**
     * Set only by updateAllReturnedState, once every entry has returned. While it is true, both
     * reply handlers ignore incoming data and isAllStartQueryReady returns true at once.
     * resetQueryStatus clears it.
     */
    boolean allQueryReturned = false;
    
    public static final String APP_PREFERENCE = "com.galrero.preference.application";
    
    /**
     * Preference key for the JSON of a successful config-file reply. queryConfigFile reads
     * FileSize, FileDate and FileTime back from it to build the next request.
     */
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";
    
    /**
     * Held weakly, so queryConfigFile returns -1 and sends nothing once the context has been
     * collected.
     */
    private WeakReference<Context> contextRef;
    
    /**
     * Passed as the first two arguments of the config-file request only; the other requests pass 0
     * and 0.
     */
    private int moduleId;
    
    /**
     * Entry status values: QUERYING when a request is sent, SUCCESS when it is answered or a
     * config-file timeout is handled, and TIMEOUT when setStatusWhenTimeout marks an entry that
     * has not returned.
     */
    public static final int QUERYING = 11;
    
    public static final int SUCCESS = 12;
    
    public static final int TIMEOUT = 13;
    
    /**
     * Number of config-file resends scheduleRetry may still start. It is only decremented and
     * never reset, so at most two resends happen per manager instance.
     */
    int retryCount = 2;
    
    /**
     * Delay in milliseconds before the next resend; it grows by 7000 after each scheduling, so the
     * first resend waits 3000 and the second 10000.
     */
    long retryDelay = 3000;
    
    /**
     * Set after a successful config-file reply; cleared only by resetZLHYState.
     */
    boolean zlhyUpdated = false;
    
    /**
     * 行情启动查询功能号
     */
    public interface HQ_QUERY_FUNCTION_NO {
        
        /*
         * 行情列表查询
         */
        int QUOTATION = 0x000A;
        
        /*
         * 基础数据查询
         */
        int BASEDATA = 0x0005;
        
        /*
         * 通用数据查询
         */
        int GENERALDATA = 0x03E7;
        
        /*
         * 下载配置文件
         */
        int CONFIGFILE = 0x00B60000;
        
    }
    
    /**
     * One entry per request sent; order holds the function number and requestCode holds the value
     * returned by the service call. The UI and retry threads add entries while the quote loop
     * thread goes through them.
     */
    private CopyOnWriteArrayList<DataQueryEntry> queryEntries;
    
    /**
     * Lazy singleton creation, made safe across threads by the synchronized modifier.
     */
    public static final synchronized PbHQStartQueryManager getInstance() {
        if (instance == null) {
            instance = new PbHQStartQueryManager();
        }
        return instance;
    }
    
    /**
     * Must be called before startQuery or any resend, since every request casts
     * moduleObject.mModuleObj to PbHQService and queryConfigFile needs the context.
     */
    public void setModule(Context context, PbModuleObject moduleObj,
            int moduleID) {
        contextRef = new WeakReference<>(context);
        this.moduleObject = moduleObj;
        moduleId = moduleID;
    }
    
    /**
     * Stops at the first request whose service call returns a negative code and returns false, so
     * the requests after it are not sent; the failed request has already recorded its entry.
     * Returns true when nothing was sent because no quote kind is supported.
     */
    public boolean startQuery() {
        // Clears the previous round's entries, so late replies to earlier requests no longer match
        // anything.
        resetQueryStatus();
        // Base and general data are requested only when quote kind "6" is supported or the futures
        // market list from the main config is not empty.
        if (PbGlobalData.getInstance().isHQSupport("6")
                || PbGlobalData.getInstance()
                .getQHQQHQMarketFromMainCfg().size() > 0) {
            int errcode = queryBaseData();
            if (errcode < 0) {
                return false;
            }
            errcode = queryGeneralData();
            if (errcode < 0) {
                return false;
            }
        }
        // The config file is requested when quote kind "8" or "0" is supported.
        if (PbGlobalData.getInstance().isHQSupport("8")
                || PbGlobalData.getInstance().isHQSupport("0")) {
            int errcode = queryConfigFile();
            if (errcode < 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * @Description: 重新发送超时的请求
     */
    public void sendTimeoutQueries() {
        // The timed-out orders must be collected before resetQueryStatus, because the reset clears
        // the entries they are read from.
        ArrayList<Integer> timeoutRequests = getTimeoutQueries();
        resetQueryStatus();
        // Return codes are ignored here. Each resend records a fresh QUERYING entry, and a
        // timed-out quotation is resent directly instead of waiting for a new base-data reply.
        for (Integer requestFunctionId : timeoutRequests) {
            if (requestFunctionId == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                queryBaseData();
            } else if (requestFunctionId == HQ_QUERY_FUNCTION_NO.GENERALDATA) {
                queryGeneralData();
            } else if (requestFunctionId == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                queryQuotation();
            } else if (requestFunctionId == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                queryConfigFile();
            }
        }
    }
    
    /**
     * Records one sent request. A negative code is stored as it is. When isWaitedForResponse is
     * false, isAllStartQueryReady ignores the entry, but updateAllReturnedState still needs it to
     * return.
     */
    public void setDataQueryRequestCode(int order, int code,
            boolean isWaitedForResponse) {
        // The list is created on the first send. Before that, the readers treat a null list as
        // meaning no request was sent.
        if (queryEntries == null) {
            queryEntries = new CopyOnWriteArrayList<>();
        }
        DataQueryEntry entry = new DataQueryEntry();
        entry.order = order;
        entry.requestCode = code;
        entry.returned = false;
        entry.waitRequired = isWaitedForResponse;
        entry.status = QUERYING;
        queryEntries.add(entry);
        PbLog.d("zlhy", " sent data request. order:" + order + " request code:"
                + code);
    }
    
    public void setDataQueryRequestCode(int order, int code) {
        setDataQueryRequestCode(order, code, true);
    }
    
    private static final String CLASS_NAME = PbHQStartQueryManager.class
            .getName();
    
    /**
     * 基础数据请求
     * 
     * @return 请求号，小于0表示失败
     */
    private int queryBaseData() {
        // Builds one item per market ID taken from the stock market list and the futures market
        // list, wraps the array under key "2", and sends the result as a base-data request.
        PbJSONObject jsonobject = new PbJSONObject();
        PbJSONArray array = new PbJSONArray();
        ArrayList<String> mSUniqueStockMarketArray = PbGlobalData.getInstance()
                .getQQHQMarketFromMainCfg();
        
        if (mSUniqueStockMarketArray != null) {
            for (String stringID : mSUniqueStockMarketArray) {
                PbJSONObject item = new PbJSONObject();
                item.put("3", stringID, false);
                array.add(item.getString());
            }
        }
        
        ArrayList<String> mSUniqueFutureMarketArray = PbGlobalData.getInstance()
                .getQHQQHQMarketFromMainCfg();
        if (mSUniqueFutureMarketArray != null) {
            for (String stringID : mSUniqueFutureMarketArray) {
                PbJSONObject item = new PbJSONObject();
                item.put("3", stringID, false);
                array.add(item.getString());
            }
        }
        
        // A missing list counts as empty. With both empty no
        // request is sent and no entry is added, so 0 is returned as a non-failure.
        if ((mSUniqueStockMarketArray == null || mSUniqueStockMarketArray.size() == 0)
                && (mSUniqueFutureMarketArray == null || mSUniqueFutureMarketArray.size() == 0)) {
            // Returns before any service call, so startQuery carries on to the general-data
            // request.
            return 0;
        }
        
        jsonobject.put("2", array.getString(), true);
        
        String sRequestData = jsonobject.toJSONString();
        // The service return value is used both as the request number that replies are matched on
        // and as the error code.
        int errorcode = ((PbHQService) (moduleObject.mModuleObj))
                .HQQueryBaseData(0, 0, HQ_QUERY_FUNCTION_NO.BASEDATA,
                        sRequestData);
        
        if (errorcode < 0) {
            PbLog.e(CLASS_NAME, "HQQueryBaseData Errorcode=" + errorcode);
        }
        // The entry is recorded even for a negative code, so the failure still shows up in the
        // entry list.
        setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.BASEDATA, errorcode);
        return errorcode;
    }
    
    /**
     * 行情列表请求
     * 
     * @return 请求号，小于0表示失败
     */
    private int queryQuotation() {
        // Collects market IDs from both market lists and market-plus-contract pairs from both
        // BiaoDi record lists into one array. Unlike queryBaseData, it sends the request even when
        // the array is empty.
        PbJSONArray ja = new PbJSONArray();
        
        int errorcode = 0;
        
        // 按市场取
        ArrayList<String> mSUniqueStockMarketArray = PbGlobalData.getInstance()
                .getQQHQMarketFromMainCfg();
        if (mSUniqueStockMarketArray != null) {
            for (String marketID : mSUniqueStockMarketArray) {
                PbJSONObject jo = new PbJSONObject();
                jo.put("3", marketID, false);
                ja.add(jo.getString());
            }
        }
        
        // 按标的合约取
        ArrayList<PbStockRecord> biaodiArray = PbHQDataManager.getInstance()
                .getHQData_QQ().getBiaoDiList();
        if (biaodiArray != null) {
            int size = biaodiArray.size();
            for (int i = 0; i < size; i++) {
                PbStockRecord stock = biaodiArray.get(i);
                PbJSONObject job = new PbJSONObject();
                // MarketID is stored as a string, in the same form as the market-list items.
                job.put("3", PbSTD.IntToString(stock.MarketID), false);
                job.put("4", stock.ContractID, false);
                ja.add(job.getString());
            }
        }
        
        // 按市场取
        ArrayList<String> mSUniqueFutureMarketArray = PbGlobalData.getInstance()
                .getQHQQHQMarketFromMainCfg();
        if (mSUniqueFutureMarketArray != null) {
            for (String marketID : mSUniqueFutureMarketArray) {
                PbJSONObject jo = new PbJSONObject();
                jo.put("3", marketID, false);
                ja.add(jo.getString());
            }
        }
        
        // 按标的合约取
        ArrayList<PbStockRecord> biaodiArray_qhqq = PbHQDataManager
                .getInstance().getHQData_QHQQ().getBiaoDiList();
        if (biaodiArray_qhqq != null) {
            int size = biaodiArray_qhqq.size();
            for (int i = 0; i < size; i++) {
                PbStockRecord stock = biaodiArray_qhqq.get(i);
                PbJSONObject jo = new PbJSONObject();
                jo.put("3", PbSTD.IntToString(stock.MarketID), false);
                jo.put("4", stock.ContractID, false);
                ja.add(jo.getString());
            }
        }
        
        PbJSONObject jobject = new PbJSONObject();
        jobject.put("2", ja.getString(), true);
        String jsonData = jobject.toJSONString();
        errorcode = ((PbHQService) (moduleObject.mModuleObj)).HQQueryQuotation(
                0, 0, jsonData);
        
        if (errorcode < 0) {
            PbLog.e(CLASS_NAME, "HQQueryQuotation Errorcode=" + errorcode);
        }
        setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.QUOTATION, errorcode);
        return errorcode;
    }
    
    /**
     * 通用数据请求
     * 
     * @return 请求号，小于0表示失败
     */
    private int queryGeneralData() {
        // Sends a fixed payload under key "2" and records the request as not waited on, so
        // isAllStartQueryReady does not depend on its reply.
        PbJSONObject jobject = new PbJSONObject();
        jobject.put("2", "999", false);
        String jsonData = jobject.toJSONString();
        
        int errorcode = ((PbHQService) (moduleObject.mModuleObj))
                .HQQueryGeneralData(0, 0,
                        HQ_QUERY_FUNCTION_NO.GENERALDATA, jsonData);
        
        if (errorcode < 0) {
            PbLog.e(CLASS_NAME, "HQQueryGeneralData Errorcode=" + errorcode);
        }
        setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.GENERALDATA, errorcode,
                false);
        return errorcode;
    }
    
    /**
     * 下载板块配置文件
     *
     * @return 请求号，小于0表示失败
     */
    private int queryConfigFile() {
        // A collected context yields -1 without recording an entry; startQuery then returns false.
        Context context = contextRef.get();
        if (context == null) {
            return -1;
        }
        PbPreferenceEngine preferenceEngine = PbPreferenceEngine.getInstance();
        // Falls back to an empty string when nothing is stored yet, which the parse below does not
        // turn into an object.
        String value = preferenceEngine.getString(APP_PREFERENCE,
                PREF_KEY_HQ_ZLHY, "");
        JSONObject jsonObject = null;
        String fileSize = null;
        String fileDate = null;
        String fileTime = null;
        // Any exception is swallowed, including a failed cast when the stored value is not a JSON
        // object, so jsonObject stays null and the zero request is sent.
        try {
            jsonObject = (JSONObject) JSONValue.parse(value);
        } catch (Exception e) {
        }
        
        if (jsonObject != null) {
            fileSize = (String) jsonObject.get("FileSize");
            fileDate = (String) jsonObject.get("FileDate");
            fileTime = (String) jsonObject.get("FileTime");
        }
        
        String jsonData;
        // If any of the three stored fields is missing or empty, all three are sent as "0".
        // Otherwise the stored size, date and time from the last successful reply are sent.
        if (fileSize == null || fileSize.isEmpty() || fileDate == null
                || fileDate.isEmpty() || fileTime == null || fileTime.isEmpty()) {
            jsonData = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
        } else {
            PbJSONObject jobject = new PbJSONObject();
            jobject.put("2", fileSize, true);
            jobject.put("3", fileDate, true);
            jobject.put("4", fileTime, true);
            jsonData = jobject.toJSONString();
        }
        
        // Quote kind "0" takes precedence: when both kinds are supported, only the wildcard block
        // request is sent.
        if (PbGlobalData.getInstance().isHQSupport("0")) {
            // 下载全部板块文件
            int errorcode = requestConfigFile(context, jsonData,
                    "..\\block\\*.ini");
            // Config-file entries are not waited on, so a slow download does not hold back
            // isAllStartQueryReady.
            setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.CONFIGFILE,
                    errorcode, false);
            return errorcode;
        } else if (PbGlobalData.getInstance().isHQSupport("8")) {
            // 只下载1000板块文件
            int errorcode = requestConfigFile(context, jsonData,
                    "..\\block\\1000.ini");
            setDataQueryRequestCode(HQ_QUERY_FUNCTION_NO.CONFIGFILE,
                    errorcode, false);
            return errorcode;
        }
        // Reached when neither quote kind is supported, which can happen when a retry fires after
        // the support flags change; no entry is recorded.
        return 0;
    }
    
    private int requestConfigFile(Context context, String jsonData,
            String blockID) {
        // The download target is the app's private files directory, with a trailing separator.
        String cachePath = context.getFilesDir().getPath() + File.separator;
        int errorcode = ((PbHQService) (moduleObject.mModuleObj))
                .HQQueryConfigFile(moduleId, moduleId, blockID, cachePath,
                        jsonData);
        PbLog.d("zlhy", " trade future. zlhy request sent:" + jsonData
                + " block:" + blockID);
        return errorcode;
    }
    
    /**
     * Handles only timeouts of the config-file function; timeouts for any other function number
     * are ignored.
     */
    public void processHQStartupQueryTimeout(PbDataCommand data) {
        // 配置文件下载超时则重新请求
        if (data.mFunctionNo == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
            if (allQueryReturned) {
                return;
            }
            if (queryEntries == null) {
                return;
            }
            if (queryEntries.isEmpty()) {
                return;
            }
            int code = data.mReqNo;
            // Each entry that matches both the request number and the config-file order is marked
            // returned and starts its own delayed resend.
            for (DataQueryEntry entry : queryEntries) {
                if (entry.requestCode == code
                        && entry.order == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                    entry.returned = true;
                    // taken as success
                    entry.status = SUCCESS;
                    scheduleRetry();
                    PbLog.d("zlhy",
                            " !!! zlhy is updated from server failed !!!!. timeout");
                }
            }
            // Recomputed after marking, so a timeout can complete the round just as a real reply
            // would.
            updateAllReturnedState();
        }
    }
    
    /**
     * Matches the reply to entries by request number together with each entry's own order. The
     * function number carried in the reply is only logged.
     */
    public void processHQStartupQuery(PbDataCommand data) {
        if (allQueryReturned) {
            return;
        }
        if (queryEntries == null) {
            return;
        }
        if (queryEntries.isEmpty()) {
            return;
        }
        int code = data.mReqNo;
        int functionNo = data.mFunctionNo;
        JSONObject jsonObject = data.mJsonData;
        boolean updateBaseData = false;
        // The list iterator works on a snapshot, so entries added while the loop runs are not
        // visited.
        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestCode == code
                    && entry.order == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                entry.returned = true;
                entry.status = SUCCESS;
                // The quotation request is sent after the loop, once for each base-data reply. Its
                // new QUERYING entry keeps allQueryReturned false until the quotation reply
                // arrives.
                updateBaseData = true;
                PbLog.d("zlhy",
                        " request returned. order:" + entry.order + " code:"
                                + code + "  function no:" + functionNo);
            } else if (entry.requestCode == code
                    && entry.order == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                entry.returned = true;
                entry.status = SUCCESS;
                // Both option data sets are sorted once the quotation reply arrives.
                PbHQDataManager.getInstance().getHQData_QQ().sort();
                PbHQDataManager.getInstance().getHQData_QHQQ().sort();
                PbLog.d("zlhy",
                        " request returned. order:" + entry.order + " code:"
                                + code + "  function no:" + functionNo);
            } else if (entry.requestCode == code
                    && entry.order == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                entry.returned = true;
                entry.status = SUCCESS;
                PbLog.d("zlhy",
                        " request returned. order:" + entry.order + " code:"
                                + code + "  function no:" + functionNo);
                // A negative reply error code counts as a download failure and starts a delayed
                // resend. Any other code saves the reply JSON, which the next queryConfigFile
                // reads back.
                if (data.mErrorcode < 0) {
                    // failed
                    scheduleRetry();
                    PbLog.d("zlhy",
                            " !!! zlhy is updated from server failed !!!!");
                } else {
                    PbPreferenceEngine preferenceEngine = PbPreferenceEngine
                            .getInstance();
                    preferenceEngine.saveString(APP_PREFERENCE,
                            PREF_KEY_HQ_ZLHY, jsonObject.toString());
                    PbGlobalData.getInstance().initZLHY();
                    zlhyUpdated = true;
                    PbLog.d("zlhy", " zlhy is updated from server success");
                }
            } else if (entry.requestCode == code
                    && entry.order == HQ_QUERY_FUNCTION_NO.GENERALDATA) {
                entry.returned = true;
                entry.status = SUCCESS;
                PbLog.d("zlhy",
                        " request returned. order:" + entry.order + " code:"
                                + code + "  function no:" + functionNo);
            }
        }
        if (updateBaseData) {
            queryQuotation();
        }
        // Recomputes completion after the quotation request may have added an entry.
        updateAllReturnedState();
    }
    
    /**
     * Does nothing once retryCount reaches zero. Each call that goes ahead uses a new Timer, whose
     * thread later runs queryConfigFile and recomputes completion. Example: first failure waits
     * 3000 ms, second waits 10000 ms, third schedules nothing.
     */
    private void scheduleRetry() {
        if (retryCount > 0) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The resend records a new unreturned entry, so the recompute below sets
                    // allQueryReturned back to false until that reply comes.
                    queryConfigFile();
                    updateAllReturnedState();
                }
            }, retryDelay);
            PbLog.d("zlhy",
                    " try download zlhy again from server in delay:"
                            + retryDelay);
            retryDelay += 7000;
            retryCount--;
        }
    }
    
    public boolean isZLHYUpdated() {
        return zlhyUpdated;
    }
    
    public void resetZLHYState() {
        zlhyUpdated = false;
    }
    
    /**
     * An empty or missing list counts as not returned. Completion uses only the returned flags, so
     * entries that are not waited on still have to return.
     */
    private void updateAllReturnedState() {
        if (queryEntries == null || queryEntries.isEmpty()) {
            allQueryReturned = false;
        } else {
            for (DataQueryEntry entry : queryEntries) {
                if (!entry.returned) {
                    allQueryReturned = false;
                    return;
                }
            }
            allQueryReturned = true;
            PbLog.d("zlhy", " all request returned #$%#%$");
        }
    }
    
    /**
     * A missing list counts as ready, and so does an empty one, because the loop finds nothing
     * blocking. Only entries that are waited on and not yet returned block readiness.
     */
    public boolean isAllStartQueryReady() {
        if (allQueryReturned) {
            return true;
        }
        if (queryEntries == null) {
            return true;
        }
        boolean allQueryReady = true;
        for (DataQueryEntry entry : queryEntries) {
            if (entry.waitRequired && !entry.returned) {
                allQueryReady = false;
                break;
            }
        }
        return allQueryReady;
    }
    
    /**
     * Called from outside when the caller decides the startup wait is over. The entries it marks
     * stay unreturned and are picked up by getTimeoutQueries.
     */
    public void setStatusWhenTimeout() {
        if (queryEntries == null) {
            return;
        }
        for (DataQueryEntry entry : queryEntries) {
            if (entry.returned == false) {
                entry.status = TIMEOUT;
            }
        }
    }
    
    /**
     * True while any entry is still QUERYING. After setStatusWhenTimeout it can only be true for
     * entries added later.
     */
    public boolean isQuering() {
        if (queryEntries != null) {
            for (DataQueryEntry entry : queryEntries) {
                if (entry.status == QUERYING) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Lists one order for each TIMEOUT entry, keeping duplicates, so sendTimeoutQueries resends a
     * function once per timed-out entry.
     */
    public ArrayList<Integer> getTimeoutQueries() {
        ArrayList<Integer> timeoutQueries = new ArrayList<>();
        if (queryEntries == null) {
            return timeoutQueries;
        }
        for (DataQueryEntry entry : queryEntries) {
            if (entry.status == TIMEOUT) {
                timeoutQueries.add(entry.order);
            }
        }
        return timeoutQueries;
    }
    
    /**
     * Leaves retryCount, retryDelay and zlhyUpdated unchanged, so retries used up in one round
     * stay used up.
     */
    public void resetQueryStatus() {
        if (queryEntries != null) {
            queryEntries.clear();
        }
        allQueryReturned = false;
    }
    
    /**
     * Tracking record for one sent request. returned is set by either reply handler, waitRequired
     * decides whether isAllStartQueryReady waits for it, and status holds one of QUERYING, SUCCESS
     * or TIMEOUT.
     */
    class DataQueryEntry {
        int order;
        
        int requestCode;
        
        boolean returned;
        
        boolean waitRequired;
        
        int status;
    }
}
