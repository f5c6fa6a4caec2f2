package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * 身份认证结果回调（PrideRexManager 持有，结果目前直接发给 H5）
 */
public interface OnIDAuth {
}
