/*
 * Declares the JNI entry points for the HQ service; every operation except the pointer getter is a
 * native method implemented outside Java. This class does not load a native library itself, so
 * calling a native method before one is loaded throws UnsatisfiedLinkError. PbHQService wraps one
 * instance and forwards to it call for call.
 */
package com.galrero.hqunit.jni;

import com.galrero.hqunit.PbNameTable;

public class NativeHQService
{
    /**
     * No Java code here writes this field, so it stays 0 unless native code sets it through JNI.
     */
    public int mNativeHQServicePtr;

    /**
     * Empty: construction makes no native call.
     */
    public NativeHQService()
    {
    }

    public native String GetModulName();

    public native int GetRunStatus();

    public native int GetVersion();

    public native int HQCheckActive(int nSvrID);

    public native int HQClearQueryQueue(int nSvrID, int nFlag);

    public native int HQConnect(int nSvrID, String str);

    public native int HQDisconnect(int nSvrID);

    /**
     * Java arrays are passed to JNI by reference, so native code can write results into b.
     */
    public native int HQGetBaseData(byte[] b, int n, short filed, String str, int i, String strkey);

    public native int HQGetConnectionInfo(byte[] b, int n);

    public native int HQGetContractRank(byte[] RespData, int index, int MarketID, int RankFlag, String strKey);

    public native int HQGetGeneralData(byte[] b, int n, int i, String strkey);

    public native int HQGetHistory(byte[] b, int n, short filed, String str, int i, String strkey);

    public native int HQGetMarketInfo(byte[] b, int n, short filed);

    public native int HQGetMarketStatus(byte[] b, int n, short filed);

    public native int HQGetNameTable(byte[] b, int n, short filed);

    /**
     * Native code receives the PbNameTable object and can read or set its public fields through
     * JNI.
     */
    public native int HQGetNameTableBinary(PbNameTable RespData, int RespDataLen);

    public native int HQGetQuotation(byte[] b, int n, short filed, String str, String strkey);

    public native int HQGetTick(byte[] b, int n, short filed, String str, String strkey);

    public native int HQGetTrend(byte[] b, int n, short filed, String str, String strkey);

    public native int HQQueryBaseData(int nSvrID, int n, int i, String str);

    public native int HQQueryConfigFile(int nSvrID, int n, String strKey, String str2, String str3);

    public native int HQQueryContractRank(int nSvrID, int MarketID, int RankFlag, int count, String strKey);

    public native int HQQueryGeneralData(int nSvrID, int n, int i, String str);

    public native int HQQueryHistory(int nSvrID, int n, short filed, String str, int i, String strkey);

    public native int HQQueryQuotation(int nSvrID, int n, String str);

    public native int HQQueryTick(int nSvrID, int n, short filed, String str, String strkey);

    public native int HQQueryTrend(int nSvrID, int n, short filed, String str, String strkey);

    public native int HQReConnect(int nSvrID);

    public native int HQSubscribe(int nSvrID, int n, int i, String str);

    public native int HQUnSubscribe(int nSvrID, int n, int i, String str);

    public native int Init();

    public int getNativeHQServicePtr()
    {
        return mNativeHQServicePtr;
    }
}
