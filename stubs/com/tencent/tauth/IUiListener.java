/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served from a
 * Maven repository). Only the members that the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
