/*
 * Shows an H5 page in a PbWebView whose JavaScript side reaches a PbEngine. The engine's owner and
 * receiver are both the page id. Hiding and showing the fragment are passed on to the page, and
 * every show after the first reloads it. Of the handler's messages, only a trade popup request
 * does anything.
 */
package com.galrero.pbmobile.home;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;

/**
 * 发现页(页面号907000)：主界面底部菜单中的H5页面
 */
public class PbFaxianFragment extends PbBaseWebViewFragment {

    // 页面地址和页面号；理财页用同样的方式显示自己的页面
    protected String mPageUrl = "faxian/index.html";
    /**
     * The page URL and id are read in initView and initData, so a subclass constructor can set its
     * own values before they are used.
     */
    protected int mPageId = 907000;

    /**
     * The first show skips the reload because initData has just loaded the page.
     */
    private boolean mFirstShown = true;

    @Override
    public View initView() {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);
        // Taken from mPageId rather than fixed, so each subclass runs under its own page id.
        mPagerId = mPageId;
        mBaseHandler = mHandler;
        return rootView;
    }

    @Override
    public void initData() {
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        // The page's scripts call the engine under the name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.loadUrl(mPbEngine.parseUrl(mPageUrl));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // Every later show reloads the page so it is refreshed each time the tab comes back.
            if (mFirstShown) {
                mFirstShown = false;
            } else {
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only message 1002 with data is looked at, and only function 56005 with a JSON body
        // reaches the activity's popup handler.
        if (msg.what != 1002 || msg.getData() == null) {
            return;
        }
        int functionNO = msg.getData().getInt("functionNO");
        int reservId = msg.getData().getInt("reservId");
        JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
        if (functionNO == 56005 && jData != null) { //交易弹窗
            ((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
        }
    }
}
