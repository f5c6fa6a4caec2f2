/*
 * Stand-in for Baidu OCR SDK's com.baidu.ocr.sdk.OnResultListener (the Baidu OCR SDK is not served
 * from a Maven repository).
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
