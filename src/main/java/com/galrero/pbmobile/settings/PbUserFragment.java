/*
 * Hosts the "mine" page in a web view and turns messages from that page into native actions.
 * initView inflates the layout, hides the settings icon and sets the title. It then builds the
 * engine and attaches it to the web view as the "pbE" bridge. initData loads the page URL that the
 * engine resolves, so initView must run before it. handleMessage sends code 1002 with function
 * 56005 to a popup, and reads the bundle keys of code 5000 to open accounts, third-party apps, a
 * QQ chat or the dialer. onHiddenChanged and onResume share the firstShow flag, so every showing
 * reloads the page except the first.
 */
package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;

import net.minidev.json.JSONObject;

public class PbUserFragment extends PbBaseWebViewFragment {

    private TextView titleView;
    private View rootView;

    private boolean firstShow = true;

    @Override
    public void handleMessage(Message msg) {
        // These fields are read for every message before the switch. When a key is absent, getInt
        // returns 0 and getSerializable returns null, so jsonData can be null.
        Bundle bundle = msg.getData();
        int reservid = bundle.getInt("reservId");
        int functionno = bundle.getInt("functionNO");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            // These codes are consumed with no action, the same as the default branch.
            case 1000:
            case 1001:
            case 1003:
            case 1004:
                break;
            case 1002: {
                // The cast assumes the host activity is a PbBaseActivity; any other activity makes
                // this throw a ClassCastException.
                if (functionno == 56005) {
                    ((PbBaseActivity) mActivity).processPopWindow(jsonData, reservid);
                }
            }
            break;

            //开户
            case 5000: {
                String strOpenAccount = bundle.getString("Pbkey_H5_Open_Account");
                // Tokens are matched ignoring case, and an unknown token does nothing. Whatever
                // the outcome, the customer-service key below is still checked in the same
                // message.
                if(strOpenAccount != null && !strOpenAccount.isEmpty()) {
                    if (strOpenAccount.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {//期货、股票
                        procOpenAccount();
                    } else if (strOpenAccount.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {//证券
                        procZqOpenAccount();
                    } else if (strOpenAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        String packageName = "dongzheng.szkingdom.android.phone";
                        String name = "掌证宝APP未安装，是否前往下载！";
                        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=dongzheng.szkingdom.android.phone";
                        doWithThirdApp(packageName, name, url);
                    } else if (strOpenAccount.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        String packageName = "com.cairh.khapp.dbzq";
                        String name = "APP未安装，是否前往下载！";
                        String url = "https://203.0.113.10:8086/app-download.apk";
                        doWithThirdApp(packageName, name, url);
                    }
                }

                //客服
                String strService = bundle.getString("Pbkey_H5_Customer_Service");
                if(strService != null && !strService.isEmpty()) {
                    if(strService.contains("qq")){  //qq客服
                        // replace removes every occurrence of the marker, so "qq12345" becomes
                        // "12345". Because "qq" is tested first, a value that contains both
                        // markers opens a chat.
                        String qq = strService.replace("qq", "");
                        openQqChat(qq);
                    }else if(strService.contains("tel")){   //电话客服
                        String tel = strService.replace("tel", "");
                        dialPhone(tel);
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void setPagerId(int pagerId) {
        mPagerId = pagerId;
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(
                R.layout.pb_my_user_fragment, null);
        // This overwrites any value that setPagerId stored before initView ran.
        mPagerId = 805001;
        // The base class gets the same handler that the engine receives in refreshMonitorPage.
        mBaseHandler = mHandler;
        // This must follow the inflate, because every lookup inside it searches rootView.
        refreshMonitorPage();
        return rootView;
    }


    private void refreshMonitorPage() {


        //top
        ImageView setting = (ImageView) rootView.findViewById(R.id.im_setting);
        setting.setVisibility(View.GONE);

        titleView = (TextView) rootView
                .findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_WoDe);
        titleView.setVisibility(View.VISIBLE);


        // 初始化引擎
        mPbEngine = new PbEngine(this.mOwner, this.mReceiver, this.mHandler, getActivity());
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        mPbWebView.setVisibility(View.VISIBLE);
        // 设置j2s接口
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens when initView never created the web view.
        // Child views are removed before destroy is called.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The engine turns the relative page path into a full URL, so this depends on
        // refreshMonitorPage having set up mPbEngine and mPbWebView.
        String url = mPbEngine.parseUrl("mine/index.html#/");
        mPbWebView.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //当不显示的时候，需要处于暂停的状态
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            // Because onResume shares this flag, whichever of the two runs first while the page is
            // visible skips the reload, and every later showing reloads.
            if (firstShow) {
                firstShow = false;
            } else {
                //加载最新的js
                mPbWebView.reload();
            }
            //回到显示的时候，唤醒
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
            // 视频见证的回调交给本页(主界面自身没有handler)
            PbQualerexManager.getInstance().setUIHandler(mHandler, mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here and handled in onHiddenChanged, which repeats these
        // same steps.
        if(!isHidden() ) {
            if (firstShow) {
                firstShow = false;
            } else {
                //加载最新的js
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
            PbQualerexManager.getInstance().setUIHandler(mHandler, mActivity);
        }
    }

    private void dialPhone(String tel){
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // If no dialer exists, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(mActivity, "未找到拨号应用", Toast.LENGTH_LONG).show();
        }
    }

    private void openQqChat(String qq){
        try{
            // The number is inserted into the chat URI unchanged. If no installed app handles the
            // scheme, a toast is shown instead.
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the base class first and then to PrideRexManager, together
        // with this fragment's handler and activity.
        PrideRexManager.onActivityResult(requestCode, resultCode, data, mHandler, getActivity());
    }
}
