/*
 * Shows a single web page in the second news tab. initView inflates the web view layout and sets
 * page id 904001. initData then loads the URL given through setJumpUrl, or a fixed default page
 * when none is set. Platform messages are mostly ignored, and a popup request is handed to the
 * host activity.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;

public class PbNewsCJRLFragment extends PbBaseWebViewFragment {
    private View rootView;
    private String jumpUrl;

    public PbNewsCJRLFragment() {
        super();
    }

    /**
     * Only message 1002 with function 56005 acts. It casts mActivity to PbBaseActivity, so the
     * fragment must be hosted by one.
     */
    @Override
    public void handleMessage(Message msg) {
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
            {
                Bundle bundle = msg.getData();
                if (bundle == null) return;
                int functionNO = bundle.getInt("functionNO");
                int reservId = bundle.getInt("reservId");

                switch (functionNO) {
                    case 56005://弹框

                        JSONObject jData = (JSONObject) bundle.get("jData");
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

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView)rootView.findViewById(R.id.pbwv);
        mPagerId = 904001;// 设置当前页面id
        return rootView;
    }

    @Override
    public void initData() {
        // jumpUrl is read only here, so setJumpUrl takes effect only if it is called before
        // initData runs.
        if (jumpUrl != null && !jumpUrl.isEmpty()){
            try {
                mPbWebView.loadUrl(jumpUrl);
            } catch (Exception e){
                mPbWebView.loadUrl("https://webnews.example/Data/CAIJING/FinancialCalendarNosge.html");
            }
        } else {
            mPbWebView.loadUrl("https://webnews.example/Data/CAIJING/FinancialCalendarNosge.html");
        }
    }

    @Override
    public void onDestroy() {
        // The web view is cleared of child views and destroyed after the base class has finished
        // its own teardown.
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
