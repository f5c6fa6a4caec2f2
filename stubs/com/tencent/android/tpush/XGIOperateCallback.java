/*
 * Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGIOperateCallback
 * (the XG SDK is not served from a Maven repository).
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
