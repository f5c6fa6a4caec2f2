/*
 * Base fragment that owns a web view and a handler that routes incoming messages once
 * preHandleMessage accepts them. Messages with what 1000 are pushed to the page and then also
 * passed on to the subclass. Messages with what 1002 from module 90007 go only to the page. All
 * other messages reach only the subclass handleMessage.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.utils.PbJSUtils;

public abstract class PbBaseWebViewFragment extends PbBaseFragment {
    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;
    /**
     * Created while the fragment is being constructed, and it keeps that fragment for the whole
     * lifetime of the handler.
     */
    public PbHandler mHandler = new H5Handler(this);

    public PbWebView getPbWebView() {
        return mPbWebView;
    }

    private class H5Handler extends PbHandler {
        PbBaseWebViewFragment fragment;

        public H5Handler(PbBaseWebViewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // Messages that preHandleMessage rejects are dropped before any routing.
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleId = bundle.getInt("moduleId");
            switch (msg.what) {
                case 1000:
                    // After this call, break lets the same message continue to
                    // fragment.handleMessage below.
                    PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
                    break;
                case 1002:
                    // 交易模块的回调直接交给网页处理
                    if (moduleId == 90007) {
                        // The callback is delivered only while the fragment is attached to an
                        // activity and its web view is set; otherwise it is silently discarded.
                        // The return keeps it from the subclass in both cases.
                        if (fragment != null && fragment.getActivity() != null && fragment.getPbWebView() != null) {
                            PbJSUtils.setCallbackDataToJs(bundle, fragment.getPbWebView());
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }
            // 将消息交给父类处理
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }

    }

    @Override
    public View initView() {
        return null;
    }

    protected abstract void handleMessage(Message msg);
}
