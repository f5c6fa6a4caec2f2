/*
 * Turns a video SDK result code into a Bundle and, unless the code is success or null, posts it to
 * a UI Handler as a message with what 1000. The three constants are the functionNO values that
 * callers put in that Bundle.
 */
package com.galrero.uimanager.data.qualerex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

public class PbErrPackage {
    public static final String ON_CONNECT = "101003";
    public static final String ON_CLOSE = "101005";
    public static final String ON_ERROR = "101004";

    private PbErrPackage() {
        
    }

    /**
     * 将错误码打包为发往UI的Bundle
     * @param strType 功能号
     * @param errCode 错误码
     * @return Bundle
     */
    public static Bundle packErrorMsg(String strType, CRVIDEOSDK_ERR_DEF errCode){
        // Keys: functionNO is the caller's value, error is the enum constant's name, and errCode
        // is its numeric value as a decimal string.
        Bundle bundle = new Bundle();
        int errVal = errCode.value();
        String errInfo = errCode.name();
        bundle.putString("functionNO", strType);
        bundle.putString("error", errInfo);
        bundle.putString("errCode", String.valueOf(errVal));
        return bundle;
    }

    public static void sendErrPack(String strType, CRVIDEOSDK_ERR_DEF errCode, Handler mUIHandler) {
        // A NOERR result, a null code or a missing handler sends nothing, so callers may pass
        // every result code and only failures reach the UI.
        if (mUIHandler != null && errCode != null && errCode != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            Bundle data = packErrorMsg(strType, errCode);
            Message msg = mUIHandler.obtainMessage();
            msg.what = 1000;
            msg.setData(data);
            msg.sendToTarget();
        }
    }
}
