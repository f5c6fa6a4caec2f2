/*
 * Lets page JavaScript reach the quote service through @JavascriptInterface methods, each of which
 * first checks isModuleReady and returns "", -1 or nothing if that fails. Getters that return a
 * string fill a byte buffer from hqService in two passes and turn it into text with
 * PbH5Utils.getValidStr. Query and subscribe calls return nothing and hand the engine's mOwner and
 * mReceiver to the service along with the request. Per-contract lookups go to PbLocalDataAccess,
 * PbHQDataManager, PbJYDataManager or PbDataTools, and the public mbPagerShow flag only gates
 * subscribing and unsubscribing.
 */
package com.galrero.h5browser.engine.impl;

import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

public class PbHQImpl extends PbBaseModule<PbHQService> implements HQInterface
{
    /**
     * Public and true by default; while false, hqSubscribe and hqUnSubscribe return at once
     * without reaching the service, and every other method ignores it.
     */
    public boolean mbPagerShow = true;

    /**
     * Used as a byte count, not a time: it is both the size of the first-pass buffer and the
     * length passed with it in every buffered getter, so changing it changes how much each first
     * read can hold.
     */
    private final int hqTimeoutMs = 3000;

    private final PbHQService hqService;

    protected PbHQImpl(PbEngine pbEngine)
    {
        super(pbEngine);
        // Fetches the service registered under "PbModuleHQ" and casts it; an object of another
        // type there would throw ClassCastException while this module is being built.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");

    }

    // 返回当前行情模块名称。
    @Override
    @JavascriptInterface
    public String hqGetModuleName()
    {
        // Pattern shared by the methods below: when the module is not ready, string methods return
        // "", int methods return -1 and void methods just return.
        if (!isModuleReady()) {
            return "";
        }

        return hqService.GetModulName();
    }
    // 返回当前行情模块版本号。
    @Override
    @JavascriptInterface
    public int hqGetModuleVersion()
    {
        if (!isModuleReady()) {
            return -1;
        }

        return hqService.GetVersion();
    }
    // 返回行情模块的运行状态。
    @Override
    @JavascriptInterface
    public int hqGetRunStatus()
    {
        if (!isModuleReady()) {
            return -1;
        }

        return hqService.GetRunStatus();
    }
    // 取行情连接服务器信息。缓冲区不足时按返回的长度重新读取。
    @Override
    @JavascriptInterface
    public String hqGetConnectionInfo()
    {
        if (!isModuleReady()) {
            return "";
        }

        // First pass: a 3000-byte buffer, with 3000 given as its length.
        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetConnectionInfo(arrBUffer, hqTimeoutMs);

        // A positive count triggers a second read into an array of exactly count plus one bytes,
        // e.g. 4500 gives a 4501-byte array read again with length 4501; the second read happens
        // even when the first one already fit.
        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetConnectionInfo(arrBUffer, iValidBufferCount);
        }

        // When the count is zero or negative, the first 3000-byte buffer, as filled by the first
        // call, is what goes to getValidStr.
        return PbH5Utils.getValidStr(arrBUffer);
    }
    // 连接行情服务器。
    @Override
    @JavascriptInterface
    public int hqConnect(int type,String val)
    {
        if (!isModuleReady()) {
            return -1;
        }

        // The int result comes straight from the service, so -1 from here can mean either a module
        // that is not ready or whatever the service itself returned.
        return hqService.HQConnect(type,val);
    }

    // 重新连接行情服务器。
    @Override
    @JavascriptInterface
    public int hqReConnect(int type)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return hqService.HQReConnect(type);
    }

    // 断开连接。
    @Override
    @JavascriptInterface
    public int hqDisconnect(int type)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return hqService.HQDisconnect(type);
    }
    // 检查连接是否可用。
    @Override
    @JavascriptInterface
    public int hqCheckActive(int type)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return hqService.HQCheckActive(type);
    }
    // 订阅行情实时数据。页面未显示时不订阅。
    @Override
    @JavascriptInterface
    public void hqSubscribe(int iMarket, String strCodes)
    {
        if (!isModuleReady()) {
            return ;
        }

        // Calls made while mbPagerShow is false are dropped rather than queued, so they have no
        // effect once the flag is true again.
        if (!mbPagerShow) {
            return ;
        }

        hqService.HQSubscribe(engine.mOwner, engine.mReceiver, iMarket, strCodes);
    }

    // 取消”订阅行情实时数据“。
    @Override
    @JavascriptInterface
    public void hqUnSubscribe(int iMarket, String strCodes)
    {
        if (!isModuleReady()) {
            return ;
        }

        // The same flag blocks unsubscribing, so a subscription made while the flag was true is
        // not removed by a call made while it is false.
        if (!mbPagerShow) {
            return ;
        }

        hqService.HQUnSubscribe(engine.mOwner, engine.mReceiver, iMarket, strCodes);
    }

    // 查询行情基础数据。
    @Override
    @JavascriptInterface
    public void hqQueryBaseData(int iDataID, String strCodes)
    {
        if (!isModuleReady()) {
            return ;
        }

        // Nothing is returned here; the request goes out together with the engine's owner and
        // receiver.
        hqService.HQQueryBaseData(engine.mOwner, engine.mReceiver, iDataID, strCodes);
    }

    // 查询实时报价数据。
    @Override
    @JavascriptInterface
    public void hqQueryQuotation(String strCodes)
    {
        if (!isModuleReady()) {
            return ;
        }

        hqService.HQQueryQuotation(engine.mOwner, engine.mReceiver, strCodes);
    }

    // 查询合约当日分时数据。
    @Override
    @JavascriptInterface
    public void hqQueryTrend(int iMarket, String strCode, String strDate)
    {
        if (!isModuleReady()) {
            return ;
        }

        // The int market is narrowed to short, so values outside -32768 to 32767 wrap, e.g. 65537
        // becomes 1.
        hqService.HQQueryTrend(engine.mOwner, engine.mReceiver, (short) iMarket, strCode, strDate);
    }

    // 查询分笔成交数据。
    @Override
    @JavascriptInterface
    public void hqQueryTick(int iMarket, String strCode, @Nullable String strDate)
    {
        if (!isModuleReady()) {
            return ;
        }

        // strDate may be null and is passed through unchanged.
        hqService.HQQueryTick(engine.mOwner, engine.mReceiver, (short)iMarket, strCode, strDate);
    }

    // 查询合约历史（K线）数据。
    @Override
    @JavascriptInterface
    public void hqQueryHistory(int iMarket, String strCode, int iPeriod, @Nullable String strDate)
    {
        if (!isModuleReady()) {
            return ;
        }

        hqService.HQQueryHistory(engine.mOwner, engine.mReceiver, (short)iMarket, strCode, iPeriod, strDate);
    }

    // 查询合约列表排序信息。
    @Override
    @JavascriptInterface
    public void hqQueryContractRank(int iMarket, int iCategory, @Nullable String strCode)
    {
        if (!isModuleReady()) {
            return ;
        }

        hqService.HQQueryContractRank(engine.mOwner, engine.mReceiver, iMarket, iCategory, strCode);
    }

    // 查询服务配置文件的相关数据。
    @Override
    @JavascriptInterface
    public void hqQueryConfigFile(String p1, String p2, String p3)
    {
        if (!isModuleReady()) {
            return ;
        }

        hqService.HQQueryConfigFile(engine.mOwner, engine.mReceiver, p1,p2,p3);
    }

    // 特殊查询数据请求。
    @Override
    @JavascriptInterface
    public void hqQueryGeneralData(int iDataID, String strParam)
    {
        if (!isModuleReady()) {
            return ;
        }

        hqService.HQQueryGeneralData(engine.mOwner, engine.mReceiver, iDataID, strParam);
    }

    // 清除等待查询的所有等待执行请求。
    @Override
    @JavascriptInterface
    public void hqClearQueryQueue()
    {
        if (!isModuleReady()) {
            return ;
        }

        // Clears pending queries for this engine's owner and receiver pair.
        hqService.HQClearQueryQueue(engine.mOwner, engine.mReceiver);
    }

    // 取市场信息。
    @Override
    @JavascriptInterface
    public String hqGetMarketInfo(int iMarket)
    {
        if (!isModuleReady()) {
            return "";
        }

        // Same two-pass read as hqGetConnectionInfo, with the market narrowed to short for both
        // calls.
        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetMarketInfo(arrBUffer, hqTimeoutMs, (short)iMarket);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetMarketInfo(arrBUffer, iValidBufferCount, (short)iMarket);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 取市场合约名称表。
    @Override
    @JavascriptInterface
    public String hqGetNameTable(int iMarket)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        // Both passes must get identical arguments; if the name table changed between them, the
        // second read could still be larger than count plus one bytes.
        int iValidBufferCount = hqService.HQGetNameTable(arrBUffer, hqTimeoutMs, (short)iMarket);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetNameTable(arrBUffer, iValidBufferCount, (short)iMarket);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 获取市场状态信息，参数： 要查询状态的市场ID。
    @Override
    @JavascriptInterface
    public String hqGetMarketStatus(int iMarket)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetMarketStatus(arrBUffer, hqTimeoutMs, (short)iMarket);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetMarketStatus(arrBUffer, iValidBufferCount, (short)iMarket);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 获取合约的实时行情信息。
    @Override
    @JavascriptInterface
    public String hqGetQuotation(int iMarket, String strCode, String strDate)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        // strDate goes to both passes unchanged.
        int iValidBufferCount = hqService.HQGetQuotation(arrBUffer, hqTimeoutMs, (short)iMarket, strCode, strDate);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetQuotation(arrBUffer, iValidBufferCount, (short)iMarket, strCode, strDate);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 取合约的基础信息。
    @Override
    @JavascriptInterface
    public String hqGetBaseData(int iMarket, String strCodes, int iDataID, String strName)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetBaseData(arrBUffer, hqTimeoutMs, (short)iMarket, strCodes, iDataID, strName);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetBaseData(arrBUffer, iValidBufferCount, (short)iMarket, strCodes, iDataID, strName);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 获取分时数据。
    @Override
    @JavascriptInterface
    public String hqGetTrend(int iMarket, String strCode, String strDate)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetTrend(arrBUffer, hqTimeoutMs, (short)iMarket, strCode, strDate);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetTrend(arrBUffer, iValidBufferCount, (short)iMarket, strCode, strDate);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 取分笔成交数据(tick 线)。
    @Override
    @JavascriptInterface
    public String hqGetTick(int iMarket, String strCode, String strDate)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetTick(arrBUffer, hqTimeoutMs, (short)iMarket, strCode, strDate);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetTick(arrBUffer, iValidBufferCount, (short)iMarket, strCode, strDate);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 取历史（K线）数据。
    @Override
    @JavascriptInterface
    public String hqGetHistory(int iMarket, String strCode, int iPeriod, String strDate)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        int iValidBufferCount = hqService.HQGetHistory(arrBUffer, hqTimeoutMs, (short)iMarket, strCode, iPeriod, strDate);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetHistory(arrBUffer, iValidBufferCount, (short)iMarket, strCode, iPeriod, strDate);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 取合约列表排序信息。
    @Override
    @JavascriptInterface
    public String hqGetContractRank(int iMarket, int iCategory, String strCode)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        // Unlike the other buffered getters, the market is passed as an int without narrowing.
        int iValidBufferCount = hqService.HQGetContractRank(arrBUffer, hqTimeoutMs, iMarket, iCategory, strCode);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetContractRank(arrBUffer, iValidBufferCount, iMarket, iCategory, strCode);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 特殊数据请求。
    @Override
    @JavascriptInterface
    public String hqGetGeneralData(int CmdID, String szItemParam)
    {
        if (!isModuleReady()) {
            return "";
        }

        byte[] arrBUffer = new byte[hqTimeoutMs];
        // CmdID and szItemParam are forwarded to both passes unchanged; their meaning lies with
        // the service.
        int iValidBufferCount = hqService.HQGetGeneralData(arrBUffer, hqTimeoutMs, CmdID, szItemParam);

        if (iValidBufferCount > 0)
        {
            iValidBufferCount += 1;
            arrBUffer = new byte[iValidBufferCount];
            hqService.HQGetGeneralData(arrBUffer, iValidBufferCount, CmdID, szItemParam);
        }

        return PbH5Utils.getValidStr(arrBUffer);
    }

    // 获取价格倍率。
    @Override
    @JavascriptInterface
    public int hqGetPriceRate(String market, String code)
    {
        if (!isModuleReady()) {
            return -1;
        }

        // The interface takes market then code, but PbLocalDataAccess is called with code first;
        // this order holds for every local lookup below.
        return PbLocalDataAccess.getInstance().getHQPriceRate(code, market);
    }

    // 获取行情到期日。
    @Override
    @JavascriptInterface
    public String hqGetDueDate(String market, String code)
    {
        if (!isModuleReady()) {
            return "";
        }
        return PbLocalDataAccess.getInstance().getHQDueDate(code, market);
    }

    // 获取行情合约价格小数点位数。
    @Override
    @JavascriptInterface
    public int hqGetPriceDecimal(String market, String code)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return PbLocalDataAccess.getInstance().getHQPriceDecimal(code, market);
    }

    // 获取行情合约分组信息。
    @Override
    @JavascriptInterface
    public int hqGetGroupFlag(String market, String code)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return PbLocalDataAccess.getInstance().getHQGroupFlag(code, market);
    }

    // 获取行情合约涨跌信息。
    @Override
    @JavascriptInterface
    public String hqGetZDInfo(String market, String code)
    {
        if (!isModuleReady()) {
            return "";
        }

        return PbLocalDataAccess.getInstance().getHQZDInfo(code, market);
    }

    // 获取行情合约实时价格。
    @Override
    @JavascriptInterface
    public String hqGetNowPrice(String market, String code)
    {
        if (!isModuleReady()) {
            return "";
        }

        return PbLocalDataAccess.getInstance().getHQNowPrice(code, market);
    }

    // 获取行情合约昨收价格。
    @Override
    @JavascriptInterface
    public String hqGetLastBasePrice(String market, String code)
    {
        if (!isModuleReady()) {
            return "";
        }

        return PbLocalDataAccess.getInstance().getHQLastBasePrice(code, market);
    }

    // 获取期权行权价单位。
    @Override
    @JavascriptInterface
    public int hqGetOptionStrikeUnit(String market, String code)
    {
        if (!isModuleReady()) {
            return -1;
        }

        return PbLocalDataAccess.getInstance().getOptionStrikeUnit(code, market);
    }

    // 获取最近浏览的行情合约。
    @Override
    @JavascriptInterface
    public String getHQDetailRecentBrowe(int count)
    {
        if (!isModuleReady()) {
            return "";
        }

        // count is forwarded unchanged; how many entries come back depends on PbLocalDataAccess.
        return PbLocalDataAccess.getInstance().getHQDetailRecentBrowsed(count);
    }

    // 获取指定数量的主力合约。
    @Override
    @JavascriptInterface
    public String getHQZLHY(int count)
    {
        if (!isModuleReady()) {
            return "";
        }

        return PbLocalDataAccess.getInstance().getHQZLHYWithNum(count);
    }

    // 获取合约名称信息
    @Override
    @JavascriptInterface
    public String getHQInfo(String code, String market)
    {
        if (!isModuleReady()) {
            return "";
        }
        // The market string is parsed with PbSTD.StringToInt and narrowed to short to choose the
        // name table; when no table exists, "name" stays "", so the result is always a JSON object
        // with one key.
        PbNameTableItem item = new PbNameTableItem();
        int iMarket = PbSTD.StringToInt(market);
        PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) iMarket);
        JSONObject object = new JSONObject();
        String ContractName = "";
        if (table != null) {
            table.getItemData(item, iMarket, code);
            ContractName = item.ContractName;
        }
        object.put("name", ContractName);
        return object.toJSONString();
    }

    // 根据行情合约获取对应委托合约
    @Override
    @JavascriptInterface
    public String hqGetWTInfo(String code, String market, int acctsIndex)
    {
        if (!isModuleReady()) {
            return "";
        }
        PbNameTableItem item = new PbNameTableItem();
        int iMarket = PbSTD.StringToInt(market);
        PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) iMarket);
        // When there is no name table the item keeps its default fields, and those defaults are
        // what go into the trade-code lookup.
        if (table != null)
            table.getItemData(item, iMarket, code);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(acctsIndex);
        // Integer.valueOf throws NumberFormatException if market is not a plain decimal integer,
        // even though StringToInt above has already parsed it.
        String WTMarket = PbTradeData.GetTradeMarketFromHQMarket(Integer.valueOf(market), -1);
        // The trade code is built from the contract, exchange-contract and market IDs held in the
        // name-table item, not from the code argument.
        String WTCode = tradeData.GetTradeCodeFromHQCode(item.ContractID, item.ExchContractID, item.MarketID);
        JSONObject object = new JSONObject();
        object.put("WTCode", WTCode);
        object.put("WTMarket", WTMarket);
        return object.toJSONString();
    }

    // 根据市场ID和组ID判断行情类型
    @Override
    @JavascriptInterface
    public int hqGetHqType(String code, String market, int groupId)
    {
        if (!isModuleReady()) {
            return -1;
        }
        String type;

        // The checks run in order and the first match wins, e.g. a market and group that satisfy
        // both isStockQH and isStockXH give 8, not 10.
        if( PbDataTools.isStockQH(PbSTD.StringToInt(market), groupId) || PbDataTools.isStockQHQiQuan(PbSTD.StringToInt(market), groupId))
            type = "8";
        else if( PbDataTools.isStockQiQuan(PbSTD.StringToInt(market)))
            type = "6";
        else if( PbDataTools.isStockZQ(PbSTD.StringToInt(market)))
            type = "0";
        else if( PbDataTools.isStockXH(PbSTD.StringToInt(market), groupId) )
            type = "10";
        else if( PbDataTools.isStockSHGoldXH(PbSTD.StringToInt(market), groupId) || PbDataTools.isStockSHGoldTD(PbSTD.StringToInt(market), groupId) )
            type = "7";
        else if( PbDataTools.isStockCash_GuPiao(PbSTD.StringToInt(market)) || PbDataTools.isStockCash_QH(PbSTD.StringToInt(market), groupId) )
            type = "10";
        else
            type = "9";
        // The chosen string is turned back into an int, so the possible results are 0, 6, 7, 8, 9
        // and 10, besides -1 when the module is not ready.
        return PbSTD.StringToInt(type);
    }

    /**
     * Names this module HQ through PbMODULE_NAME.
     */
    @Override
    protected PbMODULE_NAME getCurrentModuleEnum()
    {
        return PbMODULE_NAME.HQ;
    }

}
