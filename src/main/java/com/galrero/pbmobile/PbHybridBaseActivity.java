/*
 * Activity counterpart of the web view fragment. Its handler is installed as mBaseHandler in
 * onPreCreated. It sends trade-module callbacks (what 1002, module 90007) straight into the page
 * as JS data and hands every other accepted message to the subclass handleMessage.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.utils.PbJSUtils;

public abstract class PbHybridBaseActivity extends PbBaseActivity {
    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;
    public PbHandler mHandler = new H5Handler(this);

    public PbWebView getPbWebView() {
        return mPbWebView;
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // mHandler already exists here because field initialisers run in the constructor. Anything
        // the base activity dispatches through mBaseHandler is routed by H5Handler from then on.
        mBaseHandler = mHandler;
    }

    /**
     * Static, so it reaches the activity only through its own field.
     */
    private static class H5Handler extends PbHandler {

        PbHybridBaseActivity activity;

        public H5Handler(PbHybridBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleId = bundle.getInt("moduleId");
            // 交易模块的回调直接交给网页处理，其余交给Activity
            if (msg.what == 1002 && moduleId == 90007) {
                if (activity != null) {
                    if (activity.getPbWebView() != null) {
                        PbJSUtils.setCallbackDataToJs(bundle, activity.getPbWebView());
                    }
                }
            } else if (activity != null) {
                activity.handleMessage(msg);
            }
        }

    }

    public abstract void handleMessage(Message msg);
}
