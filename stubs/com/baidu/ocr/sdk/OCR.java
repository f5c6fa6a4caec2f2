/*
 * Stand-in for Baidu OCR SDK's com.baidu.ocr.sdk.OCR (not served from a Maven repository).
 * Only getInstance, initAccessToken and getLicense.
 *
 * The real SDK fetches an access token from Baidu's authorisation server. That server can't be
 * reached from here, so the stand-in grants no token: initAccessToken reports an error, on a
 * worker thread as the real SDK does, and getLicense has no license to give (null).
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {

    /** The real SDK's code for a failed network request. */
    private static final int NETWORK_REQUEST_ERROR = 283504;

    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        if (listener == null) {
            return;
        }
        new Thread(() -> listener.onError(new OCRError(NETWORK_REQUEST_ERROR,
                "OCR授权服务无法连接，获取token失败")), "OCR-token").start();
    }

    /** No token was granted, so there is no license. */
    public String getLicense() {
        return null;
    }
}
