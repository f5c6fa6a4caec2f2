/*
 * Opens one news item in a hybrid web view whose page can call into a PbEngine. onPreCreated sets
 * the layout and status bar, then binds the web view and handler. initEngine builds the engine
 * with owner and receiver 904002 and exposes it to the page as the bridge "pbE". It then loads the
 * start URL, taken from the intent's "url" extra and passed through parseUrl. Engine results
 * arrive in handleMessage, which forwards message 1000 data to the page and turns a popup request
 * into processPopWindow. The back key walks web history before leaving.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

public class PbNewsDetailActivity extends PbHybridBaseActivity {

    private String url;
    private int ownerId;
    private int receiverId;
    private PbModuleObject moduleObject;

    @Override
    public void onPreCreated() {
        this.setContentView(R.layout.pb_public_webview_activity);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        updatePageMonitor();
        initEngine();
    }

    private void updatePageMonitor() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mPagerId = 904002;
        // Makes mBaseHandler and mHandler the same handler object.
        mBaseHandler = mHandler;
    }

    private void initEngine() {

        ownerId = 904002;
        receiverId = 904002;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        // The engine must exist before addJsBridge and parseUrl use it. The web view must already
        // be bound, which running updatePageMonitor first ensures.
        mPbEngine = new PbEngine(ownerId, receiverId, mHandler, this);
        mPbEngine.setOwnerAndReceiver(ownerId, receiverId);

        // The bridge is attached before the first load, so the page loads with pbE already
        // registered.
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        loadStartUrl();
    }

    private void loadStartUrl() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // parseUrl turns the raw intent value into the address that is actually loaded.
        url = mPbEngine.parseUrl(url);
        mPbWebView.loadUrl(url);
    }

    @Override
    public void handleMessage(Message msg){
        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1000:

                // Message 1000 hands its whole data bundle to PbJSUtils, which delivers it to the
                // page in mPbWebView.
                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);

                break;

            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002: {
                switch (functionNO) {
                    case 56005: //弹窗
                        processPopWindow(jData, reservId);
                        break;

                }
            }
            break;
        }
    }

    public boolean canGoBack() {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history. Only when there is no earlier page does
        // the key fall through to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Web view teardown runs after the base class's onDestroy.
        super.onDestroy();

        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }

    }
}
