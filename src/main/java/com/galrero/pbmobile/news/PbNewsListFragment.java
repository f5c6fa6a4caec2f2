/*
 * Hosts the news list tab as a web page wired to its own PbEngine. initView inflates the web view
 * layout, sets page id 904000 and points mBaseHandler at mHandler. initData then creates the
 * engine with owner and receiver 904000 and attaches it as the "pbE" bridge. It loads either the
 * URL set through setJumpUrl or the news home page, both passed through parseUrl. Hide, show,
 * pause and resume are relayed to the web view, and once firstLoad is cleared the page is reloaded
 * on each return. handleMessage forwards message 1000 to the page and sends popup requests to the
 * host activity.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

public class PbNewsListFragment extends PbBaseWebViewFragment {

    private View rootView;
    private String jumpUrl;
    private PbModuleObject moduleObject;

    /**
     * True until onHiddenChanged first reports the fragment shown. While it is true, showing or
     * resuming does not reload, so the initial load is not repeated.
     */
    private boolean firstLoad = true;

    public PbNewsListFragment() {
        super();
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView)rootView.findViewById(R.id.pbwv);
        mPagerId = 904000;// 设置当前页面id
        mBaseHandler = this.mHandler;
        return rootView;
    }

    @Override
    public void initData() {
        mOwner = 904000;
        mReceiver = 904000;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        String url = null;
        if (jumpUrl != null && !jumpUrl.isEmpty()) {
            //有跳转地址时加载跳转地址，否则加载信息新闻首页
            url = mPbEngine.parseUrl(jumpUrl);
            mPbWebView.loadUrl(url);
        } else {
            // Relative path of the news home page, which parseUrl turns into the address that is
            // loaded.
            url = "info/index.html";
            url = mPbEngine.parseUrl(url);
            mPbWebView.loadUrl(url);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // Example: the fragment is shown at start, hidden for the other tab, then shown again.
            // That first show only clears firstLoad. From the next show on, the page is told it is
            // visible and is reloaded.
            if (!firstLoad) {
                mPbWebView.onPageShow();
                mPbWebView.reload();
            }
            firstLoad = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Here the page is reloaded before onPageShow, the opposite order to onHiddenChanged.
        if (!firstLoad) {
            mPbWebView.reload();
            mPbWebView.onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageHide runs on every pause, whether or not firstLoad has been cleared.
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
    public void handleMessage(Message msg) {

        Bundle bundle = msg.getData();
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1000:

                PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);

                break;
            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002: {
                // A popup request requires the host to be a PbBaseActivity, since mActivity is
                // cast to it.
                switch (functionNO) {

                    case 56005: //弹窗
                        ((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
                        break;
                    default:
                        break;
                }
            }
            break;

            default:
                break;
        }

    }

    /**
     * Takes effect only if called before initData, which reads jumpUrl once.
     */
    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
