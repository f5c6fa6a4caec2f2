/*
 * Caches the most recent list of unfinished conditions returned by
 * PbBindAccountManager.queryUnDoneZSZY and filters it by contract for trade screens.
 * queryYunConditions starts the query; on success the result replaces queryResults and a message
 * goes to the handler that was registered last. Callers then read matches through
 * getYunTradeZSZYJArrayWithCC. The instance and its handler are shared process-wide, so the screen
 * that registered most recently receives every later notification.
 */
package com.galrero.pbmobile.trade.yun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbYunJYManager {
    private static final String TAG = "PbYunJYManager";
    private static PbYunJYManager instance;
    /**
     * Holds condition records, each a JSONObject whose "conditionValue" field is a JSON string; it
     * is replaced wholesale on every successful query and starts empty.
     */
    private JSONArray queryResults;
    /**
     * Static and shared by every caller; getInstance with null keeps the previous handler, while
     * setUIHandler with null clears it and silences sendUiMessage.
     */
    private static Handler uiHandler;
    private String cloudTradeUrl;
    private Context context;

    public static synchronized PbYunJYManager getInstance(PbHandler handler) {
        if (instance == null) {
            instance = new PbYunJYManager();
        }
        if (handler != null) {
            uiHandler = handler;
        }
        return instance;
    }

    private PbYunJYManager() {
        queryResults = new JSONArray();
        cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        context = PbMobileApplication.getInstance().getApplicationContext();
    }

    /**
     * Returns null only while queryResults is null, and an empty array when nothing matches, so
     * callers must handle both. A record matches when the first entry of its AttachObject array
     * has Contract.ExchangeCode, Contract.ContractCode, Direction and TodayFlag all equal to the
     * arguments. For example, a record whose first AttachObject has Direction "1" is skipped when
     * direction "0" is passed, even if both codes match.
     */
    public JSONArray getYunTradeZSZYJArrayWithCC(String exchangeCode,String contractCode,String direction,String todayFlag) {
        JSONArray resultArray = new JSONArray();
        if (queryResults == null) {
            return null;
        }
        int length = queryResults.size();
        for (int i = 0; i < length; i++) {
            JSONObject item = (JSONObject)queryResults.get(i);
            if (item == null) {
                continue;
            }
            JSONObject conditionJObj = null;
            JSONArray attachObjects = null;
            // A missing, empty or unparsable conditionValue leaves conditionJObj null, and the
            // record is then skipped rather than failing the whole scan.
            String conditionJson = item.getAsString("conditionValue");
            if (conditionJson != null && !conditionJson.isEmpty()) {
                try {
                    conditionJObj = (JSONObject) JSONValue.parse(conditionJson);
                } catch (Exception e) {}
            }
            if (conditionJObj != null) {
                attachObjects = (JSONArray)conditionJObj.get("AttachObject");
            }
            if (attachObjects == null || attachObjects.isEmpty()) {
                continue;
            }
            // Only the first attached object is compared; any later entries in AttachObject are
            // ignored.
            JSONObject attachObject = (JSONObject)attachObjects.get(0);
            if (attachObject == null) {
                continue;
            }
            JSONObject contract = (JSONObject)attachObject.get("Contract");
            String exChangeCode = "";
            String conCode = "";
            if (contract != null) {
                exChangeCode = contract.getAsString("ExchangeCode");
                conCode = contract.getAsString("ContractCode");
            }
            String itemDirection = attachObject.getAsString("Direction");
            String itemTodayFlag = attachObject.getAsString("TodayFlag");

            // A missing field is read as null and fails the match, so a null argument never
            // matches anything.
            if (exChangeCode != null && exChangeCode.equals(exchangeCode) && conCode != null && conCode.equals(contractCode)
                    && itemDirection != null && itemDirection.equals(direction) && itemTodayFlag != null && itemTodayFlag.equals(todayFlag)) {
                resultArray.add(item);
            }
        }
        return resultArray;
    }

    public synchronized void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Does nothing while the configured cloud trade URL is empty; type 1 sends command "1" and any
     * other value sends "2", and type is echoed back in the reply message.
     */
    public void queryYunConditions(final int type) {
        if(cloudTradeUrl.isEmpty()){
            return;
        }
        String cmdID = "1";
        if(type == 1){
            cmdID = "1";
        }else {
            cmdID = "2";
        }
        PbBindAccountManager.getInstance().queryUnDoneZSZY(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
                // The result must be a JSONArray because it is cast directly; the previous list is
                // discarded before the screen is told.
                queryResults = (JSONArray)result;

                // Reply uses what = 5001, arg1 = the requested type, and functionNO in the bundle;
                // no jData is attached, so receivers read the data through
                // getYunTradeZSZYJArrayWithCC.
                sendUiMessage(5001, PbSTD.StringToInt("1005"), null, type);
            }

            @Override
            public void onQueryError(Throwable error) {
                // Errors are only logged; queryResults keeps its previous contents and no message
                // is sent.
                if (error.getMessage() != null) {
                    PbLog.e(error.getMessage());
                }
            }
        }, cmdID);
    }

    /**
     * Drops the message silently when no handler is registered; jData is stored only when
     * non-null.
     */
    private void sendUiMessage(int nMsgID, int functionNo, JSONObject jData, int type) {
        if (uiHandler == null) {
            return;
        }

        Message msg = uiHandler.obtainMessage();
        msg.what = nMsgID;
        msg.arg1 = type;

        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", functionNo);
        if (jData != null) {
            bundle.putSerializable("jData", jData);
        }
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }
}
