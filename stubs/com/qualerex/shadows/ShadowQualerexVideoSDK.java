/*
 * Stand-in for the native methods of com.qualerex.cloudroomvideosdk.QualerexVideoSDK (the SDK's
 * native library can't be had): a Robolectric shadow that hands each call to PbVideoEngine.
 * The System.loadLibrary calls before them are no-ops under Robolectric.
 */
package com.qualerex.shadows;

import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.qualerex.cloudroomvideosdk.QualerexVideoSDK", isInAndroidSdk = false)
public class ShadowQualerexVideoSDK {

    @Implementation
    protected int init(SdkInitDat siDat) {
        return PbVideoEngine.get().init(siDat);
    }

    @Implementation
    protected void uninit() {
        PbVideoEngine.get().uninit();
    }

    @Implementation
    protected boolean isInitSuccess() {
        return PbVideoEngine.get().isInitSuccess();
    }

    @Implementation
    protected void setLogOpen(boolean bOpen) {
        PbVideoEngine.get().setLogOpen(bOpen);
    }

    @Implementation
    protected void setServerAddr(String serverAddr) {
        PbVideoEngine.get().setServerAddr(serverAddr);
    }
}
