/*
 * Starts the native video SDK. init first brings up the two meeting helpers with the OEM ID and
 * package name. It then loads the native libraries, registers the Android context for WebRTC, and
 * calls native init, turning its int result into a CRVIDEOSDK_ERR_DEF. The other methods forward
 * logging, version, server address and parameter calls straight to native code.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.tool.MeetingHelper;
import com.qualerex.tool.MeetingMgrHelper;

import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

public class QualerexVideoSDK {
    private static String TAG="QualerexVideoSDK";
    private static QualerexVideoSDK mInstance=null;
    private QualerexVideoSDK(){
    }
    /**
     * Same lazy single-instance pattern as QualerexVideoMgr, locked on this class's own TAG.
     */
    public static QualerexVideoSDK getInstance() {
        synchronized (TAG){
            if(mInstance==null)
                mInstance=new QualerexVideoSDK();
        }
        return mInstance;
    }

    /**
     * If either helper's init returns false, this returns CRVIDEOSDK_UNKNOWERR before any native
     * library is loaded.
     */
    public CRVIDEOSDK_ERR_DEF init(Context context, SdkInitDat siDat){
        if(!MeetingMgrHelper.getInstance().init(context,siDat.oemID,context.getPackageName())) {
            Log.e(TAG, "initSDK fail!(MeetingMgrHelper)");
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
        }
        if(!MeetingHelper.getInstance().init(context,siDat.oemID,context.getPackageName())){
            Log.e(TAG,"initSDK fail!(MeetingHelper)");
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
        }

        try{
            // The runtime and Qt libraries are loaded before QualerexVideoSDK_Android, which must
            // itself be loaded before the native init below can be called.
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("Qt5Core");
            System.loadLibrary("Qt5AndroidExtras");
            System.loadLibrary("Qt5Network");
            System.loadLibrary("QualerexVideoSDK_Android");
        }catch (Exception e){
            Log.e(TAG,"initSDK loadLibrary fail!");
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
        }

        contextRegistry = new NativeWebRtcContextRegistry();
        contextRegistry.register(context);

        // The native code is matched against value(). A result that matches no entry becomes
        // CRVIDEOSDK_UNKNOWERR.
        int ret=init(siDat);
        for(CRVIDEOSDK_ERR_DEF err : CRVIDEOSDK_ERR_DEF.values()){
            if(err.value()==ret)
                return err;
        }
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_UNKNOWERR;
    }
    /**
     * Kept as a field so the registry stays referenced after init returns.
     */
    private NativeWebRtcContextRegistry contextRegistry= null;
    private native int init(SdkInitDat siDat);
    public native void uninit();
    public native boolean isInitSuccess();
    public native void setLogOpen(boolean bOpen);
    private native void writeLog(int level,String message);
    /**
     * Turns the level enum into its ordinal for the private native overload; for example,
     * SDKLEVEL_WARN becomes 2.
     */
    public void writeLog(SDK_LOG_LEVEL_DEF level, String msg){
        writeLog(level.value(),msg);
    }

    public native String GetQualerexVideoSDKVer();

    public native void setServerAddr(String serverAddr);
    public native String serverAddr();

    public native void setSDKParams(String params);
}
