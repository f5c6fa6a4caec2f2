/*
 * Subclass of BaseOCRManager whose constructor only forwards the activity and handler, and whose
 * auth-process and live-test hooks both do nothing.
 */
package com.galrero.uimanager.data.ocrsdk.junyu;

import android.app.Activity;
import android.os.Handler;

import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;

/**
 * 骏宇身份证识别SDK
 */

public  class JunyuManager extends BaseOCRManager {

    public JunyuManager(Activity activity, Handler mHandler) {
        super(activity, mHandler);
    }

    @Override
    public void startAuthProcess() {

    }

    @Override
    public void startLiveTest() {

    }
}
