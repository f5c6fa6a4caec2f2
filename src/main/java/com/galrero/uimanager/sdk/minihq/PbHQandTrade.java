/*
 * Bridges a WebView page to the market-data and trade modules. JavaScript-callable methods either
 * read local data managers and return JSON strings at once, or send subscription and history
 * requests through the HQ service that the platform controller supplies at construction. Replies
 * arrive later as Messages on DataHandler. That handler is attached to the UI listener for pageId
 * in onResume and detached in onPause. It filters each reply, tags its JSON with a functionId, and
 * passes it through onHQDataPush or onHistoryDataPush to the OnDataReceived listener. Pushes are
 * dropped while no listener is set, so setOnDataReceivedListener must be called before
 * subscribing.
 */
package com.galrero.uimanager.sdk.minihq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public final class PbHQandTrade implements OnDataRespond, PbMiniHqInterface {
    /**
     * Doubled before the first call, so the first name-table attempt uses a 6000-byte buffer.
     */
    private final int initialBufferSize = 3000;
    private PbMiniHqInterface.OnDataReceived listener;
    private DataHandler dataHandler = new DataHandler(this);
    /**
     * Never assigned in this class, so every HQ request is sent with request number 0.
     */
    private int requestNo;
    /**
     * Sent as the function number on every HQ request; pageId holds the same value and is used to
     * find the UI listener.
     */
    private int functionId = 820110;
    private int pageId;
    private PbHQService hqService;

    public PbHQandTrade() {
        // Looked up once; every subscription, history and name-table call goes through this
        // instance.
        hqService = (PbHQService) queryModuleObject("PbModuleHQ");
        pageId = 820110;
    }

    public void onResume(){
        final PbUIListener uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if (uiListener == null)
            return;
        // Marks the page as top and attaches dataHandler so replies for pageId reach
        // handleMessage; if no listener exists for pageId nothing is attached and no pushes
        // arrive.
        PbUIManager.getInstance().registerTop(pageId);
        uiListener.regHandler(dataHandler);
    }

    public void onPause(){
        final PbUIListener uiListener = PbUIManager.getInstance().getUIListener(pageId);
        if (uiListener == null)
            return;
        // After this, no pushes are delivered until onResume attaches the handler again.
        uiListener.unRegHandler();
    }

    @Override
    @android.webkit.JavascriptInterface
    public void hqSubscribe(int mode, String codeJson) {
        // Returns nothing; the quotes come back asynchronously through DataHandler and
        // onHQDataPush.
        hqService.HQSubscribe(requestNo, functionId, mode, codeJson);
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getHQDetail(String marketId, String extCode) {
        // Empty input returns "" without touching the data managers; a marketId that is not a
        // short number makes Short.valueOf throw, and the catch below also yields "".
        if (TextUtils.isEmpty(marketId) || TextUtils.isEmpty(extCode))
            return "";
        try {
            final Short id = Short.valueOf(marketId);
            final PbNameTableItem nti = PbHQDataManager.getInstance().getNameTableItem(id, extCode);
            final PbStockRecord stock = new PbStockRecord();
            // Fills stock in place; marketId and extCode in the result come from this record,
            // while the name, code and price fields come from the name-table item.
            PbHQDataManager.getInstance().getHQData(stock, id, extCode, false);
            final JSONObject obj = new JSONObject();
            obj.put("marketId", stock.MarketID);
            obj.put("extCode", stock.MarketCode);
            obj.put("name", nti.ContractName);
            obj.put("code", nti.ContractID);
            obj.put("priceRate", nti.PriceRate);
            obj.put("priceDecimal", nti.PriceDecimal);
            obj.put("multiplier", nti.Multiplier);
            return obj.toString();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getNameTable(int market) {
        byte[] data;
        int size = initialBufferSize;
        // The service returns -1002 when the buffer is too small, so the size keeps doubling:
        // 6000, then 12000, then 24000, until some other result is returned.
        while (true){
           size *= 2;
           data = new byte[size];
           int r = hqService.HQGetNameTable(data, size, (short) market);
           // 缓冲区不够时加倍重试
           if (r != -1002) {
               break;
           }
        }
       // The buffer is larger than the data, so trailing zero bytes are trimmed before decoding.
       return bytesToString(data);
    }

    @Override
    @android.webkit.JavascriptInterface
    public int getHQPriceDecimal(String marketId, String code) {
        return PbLocalDataAccess.getInstance().getHQPriceDecimal(code, marketId);
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getHQZLHY(int marketId) {
        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(marketId);
    }

    @Override
    @android.webkit.JavascriptInterface
    public String getTradeCurrentConnectionCID() {
        // The CID key is present in every result; the server and account keys appear only when a
        // current user exists, so the page must handle them being absent.
        final int currentCID = PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();
        final JSONObject obj = new JSONObject();
        obj.put("TradeKey_Login_CID", currentCID);
        final PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            obj.put("TradeKey_Server_IP", currentUser.getTradeServerIP());
            obj.put("TradeKey_Server_Name", currentUser.getTradeServerName());
            obj.put("TradeKey_Login_Account", currentUser.getAccount());
            obj.put("TradeKey_login_Account_Type", currentUser.getAccountType());
            obj.put("TradeKey_Login_Type", currentUser.getLoginType());
        }
        return obj.toJSONString();
    }

    /**
     * 获取资金
     * @param cid
     * @return
     */
    @Override
    @android.webkit.JavascriptInterface
    public String getTradeMoney(int cid) {
        // Reads the cached trade data for the given cid; no request is sent.
        return PbJYDataManager.getInstance().getCurrentTradeData(cid).GetMoney().toJSONString();
    }

    /**
     * 持仓
     * @param cid
     * @return
     */
    @Override
    @android.webkit.JavascriptInterface
    public String getTradeHoldStock(int cid) {
        return PbJYDataManager.getInstance().getCurrentTradeData(cid).GetHoldStock().toJSONString();
    }


    /**
     * 获取自选股
     * @param marketId
     * @return 自选股list
     */
    @Override
    @android.webkit.JavascriptInterface
    public String getSelfStock(int marketId) {
        return PbLocalDataAccess.getInstance().getSelfStock(marketId);
    }

    /**
     * 请求历史数据
     * @param mode
     * @param extCode
     * @param cycle
     * @param beginDate
     * @return
     */
    @Override
    @android.webkit.JavascriptInterface
    public int hqQueryHistory(int mode, String extCode, int cycle, String beginDate) {
        // The return value of the request call goes straight to JavaScript; the history itself
        // arrives later through onHistoryDataPush.
        return hqService.HQQueryHistory(requestNo, functionId, (short) mode, extCode, cycle, beginDate);
    }

    @Override
    public void onHQDataPush(String hqData) {
        // Pushes that arrive before a listener is set are discarded, not queued.
        if (listener == null)
            return;
        listener.onHQDataPush(hqData);
    }

    @Override
    public void onHistoryDataPush(String historyData) {
        if (listener == null)
            return;
        listener.onHistoryDataPush(historyData);
    }

    public void setOnDataReceivedListener(PbMiniHqInterface.OnDataReceived listener) {
        this.listener = listener;
    }

    /**
     * Scans back from the end for the last non-zero byte (zeroAt is that index) and decodes up to
     * it with the default charset, e.g. {65,66,0,0} gives zeroAt 1 and "AB".
     */
    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        int zeroAt = 0;
        for (int i = bytes.length - 1; i >= 0; --i) {
            if (bytes[i] != 0) {
                zeroAt = i;
                break;
            }
        }
        final String text = new String(bytes, 0, zeroAt + 1);
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * queryModule fills moduleObject; its mModuleObj is the module instance, cast by the caller.
     */
    private static Object queryModuleObject(String moduleName) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(moduleName, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so
     * PbHQandTrade must be created on a thread that has one, and messages are handled on that
     * thread.
     */
    private static class DataHandler extends Handler{
        private OnDataRespond responder;
        public DataHandler(OnDataRespond responder) {
            super();
            this.responder = responder;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            if (null == bundle)
                return;
            int requestNO = bundle.getInt("requestNO");
            int moduleId = bundle.getInt("moduleId");
            final int reservID = bundle.getInt("reservId");
            final int functionNo = bundle.getInt("functionNO");
            int size = bundle.getInt("size");
            final JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            if (null == jData)
                return;
            int errorNo = PbSTD.StringToInt(jData.getAsString("1"));
            // Replies from module 90002 that belong to a cid other than the current trade
            // connection are ignored.
            if (moduleId == 90002 && reservID != PbJYDataManager.getInstance().getCurrentCid())
                return;
            // Only two combinations are forwarded: what 1002 from module 90000 is tagged 500001 as
            // quote data, and what 1000 with function 13 is tagged 500002 as history; everything
            // else is dropped.
            switch (message.what) {
                case 1002:
                    if (moduleId == 90000) {
                        jData.put("functionId", 500001);
                        responder.onHQDataPush(jData.toString());
                    }
                    break;
                case 1000:
                    if (functionNo == 13) {
                        jData.put("functionId", 500002);
                        responder.onHistoryDataPush(jData.toJSONString());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
