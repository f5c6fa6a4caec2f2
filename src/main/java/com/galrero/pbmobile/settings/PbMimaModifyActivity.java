/*
 * Hosts a password-change web page in a PbWebView and connects it to a PbEngine whose owner and
 * receiver are both page id 905010. onPreCreated sets up the window and page id, finds the web
 * view, then builds the engine and loads the URL; each step needs the one before it. In
 * handleMessage, only message kinds 1002 and 5000 do anything. Kind 1002 with function 56005 opens
 * a popup. Kind 5000 stores the login data sent back by the page, then shows a success dialog that
 * closes the activity. The page's JS alert and confirm calls appear as native PbAlertDialogs.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 修改密码
 */
public class PbMimaModifyActivity extends PbHybridBaseActivity {
    /**
     * Set from the intent's "url" extra in loadPageUrl; the engine rewrites it with parseUrl
     * before it is loaded.
     */
    private String url;

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        // Bundle.getInt returns 0 for a missing key, so a message without these fields never
        // matches function 56005.
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");

        // A missing "jData" gives null, and a cast of null does not throw.
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            case 1000:
                break;
            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002:
                // Function 56005 is the only 1002 case handled; jData and reservId go unchanged to
                // processPopWindow.
                if (functionNo == 56005) {
                    processPopWindow(jData, reservId);
                }
                break;

            case 5000: {
                // A null or empty payload ends the case without saving anything or showing the
                // dialog.
                String authData = bundle.getString("PbKey_H5_Home_Auth_Data");
                if (authData == null || authData.isEmpty()) {
                    break;
                }
                JSONObject jsonObject = (JSONObject) JSONValue.parse(authData);
                // JSONValue.parse returns null for text it cannot read, which also ends the case.
                if (jsonObject == null) {
                    break;
                }
                // The whole object is stored as the token info, then its "loginName", "pwd" and
                // "loginType" fields become the quote-user info.
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonObject);
                String loginName = jsonObject.getAsString("loginName");
                String loginPassword = jsonObject.getAsString("pwd");
                int loginType = PbSTD.StringToInt(jsonObject.getAsString("loginType"));
                PbGlobalData.getInstance().setHQUserInfo(loginName, loginPassword, loginType);

                // The dialog cannot be cancelled, so the only way out is its button, which
                // finishes the activity.
                new PbAlertDialog(this).builder().setMsg("修改密码成功").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbMimaModifyActivity.this.finish();
                    }
                }).show();
                break;
            }
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before updatePageMonitor calls findViewById, or the web view
        // lookup returns null.
        setContentView(R.layout.pb_public_webview_activity);

        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // With ADJUST_RESIZE the keyboard shrinks the window and does not cover the page's input
        // fields; STATE_HIDDEN keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must be set before initEngine, which copies mPagerId into mOwner and mReceiver.
        this.mPagerId = 905010;
        this.mBaseHandler = this.mHandler;

        // The web view has to be found first, because initEngine attaches the chrome client and JS
        // interface to it.
        updatePageMonitor();
        initEngine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the layout lookup failed, so destroy is skipped.
        if (this.mPbWebView != null) {
            this.mPbWebView.removeAllViews();
            this.mPbWebView.destroy();
        }
    }


    private void updatePageMonitor() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initEngine() {
        this.mOwner = this.mPagerId;
        this.mReceiver = this.mPagerId;

        // The engine receives mHandler, the same handler set as mBaseHandler in onPreCreated.
        mPbEngine = new PbEngine(this.mOwner, this.mReceiver, this.mHandler, this);
        mPbWebView.setWebChromeClient(new MyWebChromeClient(PbMimaModifyActivity.this));
        // The interface is injected before loadPageUrl so the page can reach it while it loads.
        mPbEngine.injectJsInterface(mPbWebView);

        loadPageUrl();
    }

    private void loadPageUrl() {
        url = this.getIntent().getStringExtra("url");
        mPbWebView.loadUrl(mPbEngine.parseUrl(url));
    }



    class MyWebChromeClient extends WebChromeClient {
        private Context context;
        public MyWebChromeClient(Context context){
            this.context = context;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new  PbAlertDialog(context).builder().setTitle("提示")
                    .setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }})
                    .setNegativeButton("取消",  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.cancel();
                        }
                    }).show();
            return true;
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new  PbAlertDialog(context).builder().setTitle("提示")
                    .setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }})
                    .show();
            return true;
        }
    }

}
