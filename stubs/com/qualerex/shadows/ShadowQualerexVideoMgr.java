/*
 * Stand-in for the native methods of com.qualerex.cloudroomvideosdk.QualerexVideoMgr (the SDK's
 * native library can't be had): a Robolectric shadow that hands login, logout and the call
 * requests to PbVideoEngine, which answers through QualerexVideoMgrCallback.
 */
package com.qualerex.shadows;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.qualerex.cloudroomvideosdk.QualerexVideoMgr", isInAndroidSdk = false)
public class ShadowQualerexVideoMgr {

    @Implementation
    protected void setMgrCallBack(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
        PbVideoEngine.get().setMgrCallback(callback);
    }

    /** Result: loginSuccess(userID, ownTransID) or loginFail(err, ownTransID). */
    @Implementation
    protected void login(LoginDat ld, String ownTransID) {
        PbVideoEngine.get().login(ld, ownTransID);
    }

    @Implementation
    protected void logout() {
        PbVideoEngine.get().logout();
    }

    /** Result: acceptCallSuccess(callId, remark) or acceptCallFail(callId, err, remark). */
    @Implementation
    protected void acceptCall(String callId, MeetInfo meetInfo, String from, String remark) {
        PbVideoEngine.get().acceptCall(callId, from, remark);
    }

    /** Result: rejectCallSuccess(callId, remark) or rejectCallFail(callId, err, remark). */
    @Implementation
    protected void rejectCall(String callId, String from, String remark) {
        PbVideoEngine.get().rejectCall(callId, remark);
    }

    /** Result: hangupCallSuccess(callId, remark) or hangupCallFail(callId, err, remark). */
    @Implementation
    protected void hangupCall(String callId, String from, String remark) {
        PbVideoEngine.get().hangupCall(callId, remark);
    }
}
