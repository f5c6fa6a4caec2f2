package com.galrero.hqunit.jni;

import com.galrero.hqunit.PbNameTable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native quote library behind NativeHQService (libPbHQ, not to be had): a
 * Robolectric shadow that supplies each native method and hands it to the quote server stand-in
 * PbHQServer. Registered in robolectric.properties (shadows=..., instrumentedPackages=
 * com.galrero.hqunit.jni). The callers pass (owner page, receiver) where the native signature
 * names nSvrID and n; the answers go back to that owner and receiver.
 */
@Implements(className = "com.galrero.hqunit.jni.NativeHQService", isInAndroidSdk = false)
public class PbShadowNativeHQService {
    private static final String MODULE_NAME = "PbModuleHQ";
    private static final int VERSION = 0x010000;

    private PbHQServer server() {
        return PbHQServer.getInstance();
    }

    @Implementation
    public int Init() {
        server();
        return 0;
    }

    @Implementation
    public String GetModulName() {
        return MODULE_NAME;
    }

    @Implementation
    public int GetRunStatus() {
        return server().isConnected() ? 1 : 0;
    }

    @Implementation
    public int GetVersion() {
        return VERSION;
    }

    /** 0 while connected; -17 (no connection) otherwise. */
    @Implementation
    public int HQCheckActive(int nSvrID) {
        return server().isConnected() ? 0 : -17;
    }

    /** Answers are computed at once, so there is no queue to clear. */
    @Implementation
    public int HQClearQueryQueue(int nSvrID, int nFlag) {
        return 0;
    }

    @Implementation
    public int HQConnect(int nSvrID, String str) {
        return server().connect(str);
    }

    @Implementation
    public int HQDisconnect(int nSvrID) {
        return server().disconnect();
    }

    @Implementation
    public int HQReConnect(int nSvrID) {
        return server().reconnect();
    }

    @Implementation
    public int HQGetBaseData(byte[] b, int n, short filed, String str, int i, String strkey) {
        return PbHQServer.write(b, n, server().baseData(filed, str, i));
    }

    @Implementation
    public int HQGetConnectionInfo(byte[] b, int n) {
        return PbHQServer.write(b, n, server().connectionInfo());
    }

    @Implementation
    public int HQGetContractRank(byte[] RespData, int index, int MarketID, int RankFlag, String strKey) {
        return PbHQServer.write(RespData, index, server().rank(MarketID, RankFlag, strKey));
    }

    @Implementation
    public int HQGetGeneralData(byte[] b, int n, int i, String strkey) {
        return PbHQServer.write(b, n, server().generalData(i, strkey));
    }

    @Implementation
    public int HQGetHistory(byte[] b, int n, short filed, String str, int i, String strkey) {
        return PbHQServer.write(b, n, server().history(filed, str, i, strkey));
    }

    @Implementation
    public int HQGetMarketInfo(byte[] b, int n, short filed) {
        return PbHQServer.write(b, n, server().marketInfo(filed));
    }

    @Implementation
    public int HQGetMarketStatus(byte[] b, int n, short filed) {
        return PbHQServer.write(b, n, server().marketStatus(filed));
    }

    @Implementation
    public int HQGetNameTable(byte[] b, int n, short filed) {
        return PbHQServer.write(b, n, server().nameTable(filed));
    }

    /** Fills the table of the market given as the second argument; returns its contract count. */
    @Implementation
    public int HQGetNameTableBinary(PbNameTable RespData, int RespDataLen) {
        return server().fillNameTable(RespData, RespDataLen);
    }

    @Implementation
    public int HQGetQuotation(byte[] b, int n, short filed, String str, String strkey) {
        return PbHQServer.write(b, n, server().quotation(filed, str));
    }

    @Implementation
    public int HQGetTick(byte[] b, int n, short filed, String str, String strkey) {
        return PbHQServer.write(b, n, server().tick(filed, str, strkey));
    }

    @Implementation
    public int HQGetTrend(byte[] b, int n, short filed, String str, String strkey) {
        return PbHQServer.write(b, n, server().trend(filed, str, strkey));
    }

    @Implementation
    public int HQQueryBaseData(int nSvrID, int n, int i, String str) {
        return server().queryBaseData(nSvrID, n, i, str);
    }

    /** (owner, receiver, file, local folder, file stamp) */
    @Implementation
    public int HQQueryConfigFile(int nSvrID, int n, String strKey, String str2, String str3) {
        return server().queryConfigFile(nSvrID, n, strKey, str2);
    }

    /** (owner, receiver, range, rank flag, {"5": count}) */
    @Implementation
    public int HQQueryContractRank(int nSvrID, int MarketID, int RankFlag, int count, String strKey) {
        return server().queryRank(nSvrID, MarketID, RankFlag, count, strKey);
    }

    @Implementation
    public int HQQueryGeneralData(int nSvrID, int n, int i, String str) {
        return server().queryGeneralData(nSvrID, n, i, str);
    }

    @Implementation
    public int HQQueryHistory(int nSvrID, int n, short filed, String str, int i, String strkey) {
        return server().queryHistory(nSvrID, n, filed, str, i, strkey);
    }

    @Implementation
    public int HQQueryQuotation(int nSvrID, int n, String str) {
        return server().queryQuotation(nSvrID, n, str);
    }

    @Implementation
    public int HQQueryTick(int nSvrID, int n, short filed, String str, String strkey) {
        return server().queryTick(nSvrID, n, filed, str, strkey);
    }

    @Implementation
    public int HQQueryTrend(int nSvrID, int n, short filed, String str, String strkey) {
        return server().queryTrend(nSvrID, n, filed, str, strkey);
    }

    /** (owner, receiver, action, {"1": [{"2": market, "3": code}]}) */
    @Implementation
    public int HQSubscribe(int nSvrID, int n, int i, String str) {
        return server().subscribe(nSvrID, n, i, str);
    }

    /** (owner, flag, count, codes) */
    @Implementation
    public int HQUnSubscribe(int nSvrID, int n, int i, String str) {
        return server().unsubscribe(nSvrID, str);
    }
}
