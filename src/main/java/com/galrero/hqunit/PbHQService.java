/*
 * A thin Java facade over the native HQ service: every method forwards its arguments unchanged to
 * one NativeHQService object made in the constructor and returns that object's result as is.
 * getInstance lazily builds one shared instance, but the constructor is public, so callers can
 * also make separate instances, each with its own native object. By signature, the HQQuery,
 * subscribe and connection calls take a server id (nSvrID), while the HQGet calls take a
 * caller-supplied byte array and length instead.
 */
package com.galrero.hqunit;

import com.galrero.hqunit.jni.NativeHQService;

public class PbHQService
{
    /**
     * The initializer runs before the constructor body, so this is still null when the constructor
     * checks it.
     */
    private NativeHQService nativeService = null;
    /**
     * Shared object handed out by getInstance; it is set on the first call and never reset.
     */
    private static PbHQService instance;

    public PbHQService()
    {
        // Always true at this point, so each construction creates a fresh NativeHQService.
        if (nativeService == null) {
            nativeService = new NativeHQService();
        }
    }

    public static PbHQService getInstance()
    {

        // Only the first call constructs; later calls return that same object.
        if (instance == null) {
            instance = new PbHQService();
        }

        return instance;
    }

    public String GetModulName()
    {
        return nativeService.GetModulName();
    }

    public int GetRunStatus()
    {
        return nativeService.GetRunStatus();
    }

    public int GetVersion()
    {
        return nativeService.GetVersion();
    }

    public int HQCheckActive(int nSvrID)
    {
        return nativeService.HQCheckActive(nSvrID);
    }

    public int HQClearQueryQueue(int nSvrID, int nFlag)
    {
        return nativeService.HQClearQueryQueue(nSvrID, nFlag);
    }

    public int HQConnect(int nSvrID, String str)
    {
        return nativeService.HQConnect(nSvrID, str);
    }

    public int HQDisconnect(int nSvrID)
    {
        return nativeService.HQDisconnect(nSvrID);
    }

    /**
     * The array reference itself crosses into native code, so any writes the native side makes to
     * b are visible to the caller after the call returns.
     */
    public int HQGetBaseData(byte[] b, int n, short filed, String str, int i, String strkey)
    {
        return nativeService.HQGetBaseData(b, n, filed, str, i, strkey);
    }

    public int HQGetConnectionInfo(byte[] b, int n)
    {
        return nativeService.HQGetConnectionInfo(b, n);
    }

    public int HQGetContractRank(byte[] RespData, int index, int MarketID, int RankFlag, String strKey)
    {
        return nativeService.HQGetContractRank(RespData, index, MarketID, RankFlag, strKey);
    }

    public int HQGetGeneralData(byte[] b, int n, int i, String strkey)
    {
        return nativeService.HQGetGeneralData(b, n, i, strkey);
    }

    public int HQGetHistory(byte[] b, int n, short filed, String str, int i, String strkey)
    {
        return nativeService.HQGetHistory(b, n, filed, str, i, strkey);
    }

    public int HQGetMarketInfo(byte[] b, int n, short filed)
    {
        return nativeService.HQGetMarketInfo(b, n, filed);
    }

    public int HQGetMarketStatus(byte[] b, int n, short filed)
    {
        return nativeService.HQGetMarketStatus(b, n, filed);
    }

    public int HQGetNameTable(byte[] b, int n, short filed)
    {
        return nativeService.HQGetNameTable(b, n, filed);
    }

    /**
     * Hands over the PbNameTable object itself rather than a byte buffer, so native code works on
     * the caller's table through its public fields.
     */
    public int HQGetNameTableBinary(PbNameTable RespData, int RespDataLen)
    {
        return nativeService.HQGetNameTableBinary(RespData, RespDataLen);
    }

    public int HQGetQuotation(byte[] b, int n, short filed, String str, String strkey)
    {
        return nativeService.HQGetQuotation(b, n, filed, str, strkey);
    }

    public int HQGetTick(byte[] b, int n, short filed, String str, String strkey)
    {
        return nativeService.HQGetTick(b, n, filed, str, strkey);
    }

    public int HQGetTrend(byte[] b, int n, short filed, String str, String strkey)
    {
        return nativeService.HQGetTrend(b, n, filed, str, strkey);
    }

    public int HQQueryBaseData(int nSvrID, int n, int i, String str)
    {
        return nativeService.HQQueryBaseData(nSvrID, n, i, str);
    }

    public int HQQueryConfigFile(int nSvrID, int n, String strKey, String str2, String str3)
    {
        return nativeService.HQQueryConfigFile(nSvrID, n, strKey, str2, str3);
    }

    public int HQQueryContractRank(int nSvrID, int MarketID, int RankFlag, int count, String strKey)
    {
        return nativeService.HQQueryContractRank(nSvrID, MarketID, RankFlag, count, strKey);
    }

    public int HQQueryGeneralData(int nSvrID, int n, int i, String str)
    {
        return nativeService.HQQueryGeneralData(nSvrID, n, i, str);
    }

    public int HQQueryHistory(int nSvrID, int n, short filed, String str, int i, String strkey)
    {
        return nativeService.HQQueryHistory(nSvrID, n, filed, str, i, strkey);
    }

    public int HQQueryQuotation(int nSvrID, int n, String str)
    {
        return nativeService.HQQueryQuotation(nSvrID, n, str);
    }

    public int HQQueryTick(int nSvrID, int n, short filed, String str, String strkey)
    {
        return nativeService.HQQueryTick(nSvrID, n, filed, str, strkey);
    }

    public int HQQueryTrend(int nSvrID, int n, short filed, String str, String strkey)
    {
        return nativeService.HQQueryTrend(nSvrID, n, filed, str, strkey);
    }

    public int HQReConnect(int nSvrID)
    {
        return nativeService.HQReConnect(nSvrID);
    }

    public int HQSubscribe(int nSvrID, int n, int i, String str)
    {
        return nativeService.HQSubscribe(nSvrID, n, i, str);
    }

    public int HQUnSubscribe(int nSvrID, int n, int i, String str)
    {
        return nativeService.HQUnSubscribe(nSvrID, n, i, str);
    }

    public int Init()
    {
        return nativeService.Init();
    }

    /**
     * Returns the int held in the native object's public field; it reads 0 until something other
     * than the Java code shown here assigns it.
     */
    public int getNativeServicePtr()
    {
        return nativeService.getNativeHQServicePtr();
    }
}
