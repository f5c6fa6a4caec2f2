/*
 * Shows the message-center web page in a PbWebView and exposes a PbEngine to the page as the JS
 * bridge "pbE", with page, owner and receiver ids all 905003. Kind 1000 messages from the engine
 * are repacked into one JSON object and passed as text to the page's "callback" function. Kind
 * 1002 with module 90002 and function 56005 opens a popup. After the first resume, each resume
 * tells the page it is shown and reloads it. Each pause tells the page it is hidden and clears the
 * handler of PbJYDataManager. The back key steps back through web history before it leaves the
 * activity.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

/**
 * 消息中心
 */

public class PbMsgCenterActivity extends PbHybridBaseActivity {

    private String url;

    /**
     * Lets onResume skip the reload on the first resume only; every later resume reloads the page.
     */
    private boolean  isFirstResume = true;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);

        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        // The web view and page id must be set up before initEngine, which uses both.
        updatePageMonitor();
        initEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isFirstResume){
            mPbWebView.onPageShow();
            mPbWebView.reload();
        }
        isFirstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPbWebView != null) {
            this.mPbWebView.removeAllViews();
            this.mPbWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageShow in onResume, so the page sees each hide and show.
        mPbWebView.onPageHide();
        PbJYDataManager.getInstance().setHandler(null);
    }

    private void updatePageMonitor() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        this.mPagerId = 905003;
        this.mBaseHandler = this.mHandler;
    }

    private void initEngine() {
        this.mOwner = 905003;
        this.mReceiver = 905003;

        mPbEngine = new PbEngine(this.mOwner, this.mReceiver, this.mHandler, this);

        // Pages reach the engine under the JavaScript name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setWebChromeClient(new PbWebChromeClient(this));
        loadInitialUrl();
    }


    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        // Missing keys read as 0, so every field below has a value even in a partial message.
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int dataSize = bundle.getInt("size");

        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            case 1000:
                int requestNO = bundle.getInt("requestNO");
                long errorNO = bundle.getLong("errorCode");
                int isLast = bundle.getInt("isLastPack");
                // The keys match the bundle keys, so the page receives the same names, e.g.
                // {"moduleId":..,"requestNO":..,"errorCode":..,"isLastPack":..,"jData":{..}}.
                JSONObject jO = new JSONObject();
                jO.put("moduleId", moduleId);
                jO.put("reservId", reservId);
                jO.put("requestNO", requestNO);
                jO.put("functionNO", functionNo);
                jO.put("errorCode", errorNO);
                jO.put("isLastPack", isLast);
                jO.put("size", dataSize);
                jO.put("jData", jData);

                // jO.toJSONString() serializes the object into the JSON text passed to the page.
                String tradeString = jO.toJSONString();

                // The page's JavaScript function "callback" receives the JSON text, and the call
                // runs on the UI thread.
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", tradeString);
                break;
            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002:
                // Module and function must both match; a 56005 from any other module is ignored.
                if (moduleId == 90002
                        && functionNo == 56005)
                {
                    processPopWindow(jData, reservId);
                }
                break;
        }
    }

    private void loadInitialUrl() {
        url = this.getIntent().getStringExtra("url");
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }

    public boolean canGoBack() {
        // Reports false when the web view was never found, so the back key then falls through to
        // the default handling.
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when there is web history to go back to; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
