/*
 * Hosts a web page in a fragment and relays native messages to its script. initData binds a
 * PbEngine to the fragment's owner and receiver id, exposes it to the page as "pbE" and loads
 * spot/view/spot-dl.html after a 75 ms delay. Hide, show, resume and pause events forward
 * onPageHide/onPageShow to the web view, and each later visible display reloads the page and
 * registers mHandler with PbJYDataManager. handleMessage copies a what-1000 message bundle into
 * one JSON object and passes it to the page's "callback" function; other codes are ignored.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Iterator;
import java.util.Set;

import net.minidev.json.JSONObject;

public class PbXHTradeCJFragment extends PbBaseWebViewFragment {

    private PbModuleObject tradeModuleObject;

    /**
     * Shared by onHiddenChanged and onResume, so only the very first display skips the reload and
     * relies on the load started in initData.
     */
    private boolean firstShow = true;

    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = view.findViewById(R.id.pbwv);
        // The same id is reused as owner and receiver in initData.
        mPagerId = 902703;
        // Gives the base class this fragment's handler through mBaseHandler.
        mBaseHandler = mHandler;
        return view;
    }

    @Override
    public void initData() {
        mOwner = 902703;
        mReceiver = 902703;
        tradeModuleObject = new PbModuleObject();
        //查询交易模块
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);
        //配置WEBENGINE
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        String url = mPbEngine.parseUrl("spot/view/spot-dl.html");
        // The load runs from the view's message queue after initData returns, not during it.
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            mPbWebView.onPageShow();
            // The first show only clears the flag, because initData already started loading; every
            // later show reloads the page.
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.reload();
            }
            // Registered on every show, since the sibling trade fragments register their own
            // handlers the same way.
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the engine to this fragment's ids before the page becomes visible again.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        // A resume while hidden does no more; the show steps then run from onHiddenChanged when
        // the fragment is unhidden.
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    public void selfUpdate() {
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }


    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int moduleID = bundle.getInt("moduleId");
        int requestID = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int netmsgLen = bundle.getInt("size");
        JSONObject recvJson = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            // Every bundle key is copied with its value, e.g. {moduleId=5, size=12, jData=null}
            // becomes {"moduleId":5,"size":12}. A null jData is skipped, while null under any
            // other key is put as null.
            case 1000:
                JSONObject json = new JSONObject();
                Set<String> set = bundle.keySet();
                Iterator iterator = set.iterator();
                for (; iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    Object jDataValue = null;
                    if ("jData".equals(key)) {
                        if (bundle.get(key) == null) {
                            continue;
                        } else {
                            jDataValue = (JSONObject) bundle.get(key);
                        }
                    } else {
                        jDataValue = bundle.get(key);
                    }
                    json.put(key, jDataValue);
                }
                String jsonStr = json.toJSONString();
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jsonStr);
                break;
            case 1001:
                break;
            case 1002:
                break;
            case 1003:
                break;
            case 1004:
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView assigned the web view; child views are
        // removed before the view is destroyed.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
