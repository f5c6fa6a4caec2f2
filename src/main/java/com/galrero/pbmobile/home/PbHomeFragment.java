/*
 * Hosts the app's start-up home screen as a web view fragment. initView inflates a header with a
 * title, a hidden message icon and a search icon, plus a PbWebView, and initData then wires a
 * PbEngine bridge named "pbE", loads the engine-resolved "main/index.html" after a short delay and
 * starts the launch message query. Engine results arrive as Messages in handleMessage, which
 * either passes message-query replies to PbYTZQueryMsgOnAppLaunchManager or packs the fields into
 * a JSON string for the page's JavaScript "callback". Showing the page again reloads it, except
 * the first time, as tracked by mFirstShown; navigation runs through PbUICommand objects executed
 * by PbUIManager.
 */
package com.galrero.pbmobile.home;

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
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZQueryMsgOnAppLaunchManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * desc:应用启动后的首页
 */
public class PbHomeFragment extends PbBaseWebViewFragment implements View.OnClickListener {

    /**
     * 头部的标题
     */
    private TextView mTvTitle;
    /**
     * 头部的消息按钮
     */
    private ImageView mIvMessage;
    /**
     * 头部的搜索按钮
     */
    private ImageView mIvSearch;
    /**
     * Created lazily by showAlertDialog and reused after that, so repeated calls share one dialog
     * instance.
     */
    public PbAlertDialog mConfirmDialog;
    /**
     * Header container; onHiddenChanged and onResume hide it when mPagerId is 700001 and show it
     * for any other id.
     */
    private View mHeadView;

    /**
     * Stays true until the first showing through onResume or onHiddenChanged(false); that showing
     * skips reload because initData already scheduled the first load, and every later showing
     * calls reload.
     */
    private boolean mFirstShown = true;


    /**
     * 当前页面的Pagerid
     */
    private int mOwnerId;

    /**
     * 接受数据的pagerId
     */
    private int mReceiverId;

    /**
     * Must run before initData, which uses mPbWebView. Inflates without a parent view and hands
     * this fragment's mHandler to the base class as mBaseHandler.
     */
    @Override
    public View initView() {
        //初始化view
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_home_fragment, null);
        mHeadView = view.findViewById(R.id.ind_home_fragment_head);
        mPbWebView = (PbWebView) view.findViewById(R.id.pbwv_home_fragment);

        mIvMessage = (ImageView) view.findViewById(R.id.img_public_head_left_message);
        mIvMessage.setImageResource(R.drawable.pb_selector_head_message);
        mIvMessage.setVisibility(View.GONE);
        mIvMessage.setOnClickListener(this);

        mTvTitle = (TextView) view.findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setText(R.string.IDS_APP_NAME);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setOnClickListener(this);
        mIvSearch = (ImageView) view.findViewById(R.id.img_public_head_right_search);
        mIvSearch.setImageResource(R.drawable.pb_selector_head_search);
        mIvSearch.setVisibility(View.VISIBLE);
        mIvSearch.setOnClickListener(this);
        mBaseHandler = mHandler;
        return view;
    }

    @Override
    public void initData() {
        // Both ids are set to mPagerId; onResume later passes the same pair to setOwnerAndReceiver
        // on the engine.
        mOwnerId = mPagerId;
        mReceiverId = mPagerId;
        mPbEngine = new PbEngine(mOwnerId, mReceiverId, mHandler, getActivity());
        // The bridge is registered before the delayed load, so scripts in index.html can refer to
        // the engine as pbE.
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        //engine加载的首页
        final String url = mPbEngine.parseUrl("main/index.html");
        //延迟加载首页
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread about 75 ms after initData, using the url that was
                // resolved beforehand.
                mPbWebView.loadUrl(url);
            }
        }, 75);
        //启动时查询消息
        PbYTZQueryMsgOnAppLaunchManager.getInstance().queryMsgOnAppStart(mOwnerId,mReceiverId);
    }

    /**
     * Hiding pauses the page with onPageHide. Showing sets the header visibility, reloads unless
     * this is the first showing, and then calls onPageShow and doRefresh; unlike onResume, this
     * path does not call setOwnerAndReceiver.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if(mPagerId == 700001){
                mHeadView.setVisibility(View.GONE);
            }else {
                mHeadView.setVisibility(View.VISIBLE);
            }
            // Example: the first showing after creation only clears the flag and relies on the
            // delayed load, while a second showing reloads the page.
            if (mFirstShown) {
                mFirstShown = false;
            } else {
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while the fragment is visible; a hidden fragment that resumes with its host is
        // refreshed later through onHiddenChanged(false).
        if (!isHidden()) {
            if(mPagerId == 700001){
                mHeadView.setVisibility(View.GONE);
            }else {
                mHeadView.setVisibility(View.VISIBLE);
            }
            if (mFirstShown) {
                mFirstShown = false;
            } else {
                mPbWebView.reload();
            }
            mPbWebView.onPageShow();
            // Restores this page's owner and receiver ids on the engine each time the visible page
            // resumes.
            mPbEngine.setOwnerAndReceiver(mOwnerId, mReceiverId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initView never ran. Child views are removed before
        // destroy is called.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    //刷新页面
    private void refreshMonitorPage() {
        // 已验证时不处理
        String verifyCodeChanged = PbLocalDataAccess.getInstance().get("PbKey_Home_Verify");
        // Returns only when the stored "PbKey_Home_Verify" value is exactly "1"; any other value,
        // including null or empty, falls through.
        if (verifyCodeChanged != null && !verifyCodeChanged.isEmpty() && verifyCodeChanged.equals("1")) {
            return;
        }

        //游客模式切换到登录时，跳转到登录页面
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object objVisitorPopLogin = bundle.get("VisitorPopLogin");
                if (objVisitorPopLogin != null) {
                    Object objForgetPsw = bundle.get("ForgetPsw");
                    // Both extras must be present, and a missing ForgetPsw ends the method. The
                    // casts below assume both extras are Integers and throw ClassCastException for
                    // any other type.
                    if (objForgetPsw == null) return;
                    int visitorPopLogin = ((Integer) objVisitorPopLogin).intValue();
                    int forgetPsw = ((Integer) objForgetPsw).intValue();
                    // Example: forgetPsw 0 gives the geststate=0 url with mimaOrOther 1, and
                    // forgetPsw 1 gives the geststate=1 url with mimaOrOther 0. Any other value
                    // gives an empty url with mimaOrOther -1, and that command is still sent.
                    if (visitorPopLogin == 1) {
                        int mimaOrOther = 1;
                        String url = "";
                        //表示点的是登录
                        if (forgetPsw == 0) {
                            url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=0";
                            mimaOrOther = 1;
                            //表示点的是忘记密码
                        } else if (forgetPsw == 1) {
                            url = "pobo:user/nav.html?pageId=800001&flag=1&geststate=1";
                            mimaOrOther = 0;
                            //其他情况
                        } else {
                            mimaOrOther = -1;
                        }
                        Intent nextIntent = new Intent();
                        Bundle bundleIntent = new Bundle();
                        bundleIntent.putString("jumpUrl", url);
                        bundleIntent.putInt("mimaOrOther", mimaOrOther);
                        nextIntent.putExtras(bundleIntent);
                        // Opens page 800001 with jumpUrl and mimaOrOther carried in the intent
                        // extras.
                        PbUICommand call = new PbUICommand(800001, mActivity, nextIntent, false);
                        PbUIManager.getInstance().execUICommand(call);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onClick(View v) {
        // Title clicks also arrive here, but they match neither id and do nothing; the message
        // icon returns without any action.
        int id = v.getId();
        //头部消息
        if (id == R.id.img_public_head_left_message) {
            return;
        }
        //头部搜索
        if (id == R.id.img_public_head_right_search) {
            openAccountActivity();
        }
    }

    /**
     * Search icon handler; runs a PbUICommand for page 801003 with an empty Intent.
     */
    private void openAccountActivity() {
        Intent intent = new Intent();
        PbUICommand call = new PbUICommand(801003, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(call);
    }

    /**
     * 公共的AlertDialog显示
     *
     * @param msg
     */
    public void showAlertDialog(String msg) {
        // An existing dialog is dismissed and reused rather than rebuilt, and clear() runs on both
        // paths before the new message is set.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        } else {
            mConfirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        mConfirmDialog.clear();
        // Back and outside touches cannot cancel the dialog; the positive button is its only way
        // out, and that button's listener runs no code of its own.
        mConfirmDialog
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every field is read from the message Bundle up front; a missing int key reads as 0 and a
        // missing "jData" as null.
        int moduleId = msg.getData().getInt("moduleId");
        int lastOwnerId = msg.getData().getInt("reservId");

        int functionNo = msg.getData().getInt("functionNO");
        int size = msg.getData().getInt("size", 0);
        int requestNo = msg.getData().getInt("requestNO");
        long errorCode = msg.getData().getLong("errorCode");
        int isLastPack = msg.getData().getInt("isLastPack");
        JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
        String arg = "";
        // Codes 1000 and 1002 forward engine data to the page, and 5000 handles requests raised
        // from H5. Codes 1001, 1003, 1004 and any other value do nothing.
        switch (msg.what) {
            case 1001:
                break;
            case 1000:
                if (jData == null || jData.isEmpty()) {
                    return;
                }

                //不再轮询再开始查询消息内容
                if( functionNo==111&&
                    (requestNo== PbYTZQueryMsgOnAppLaunchManager.getInstance().requestId1||
                            requestNo==PbYTZQueryMsgOnAppLaunchManager.getInstance().requestId2)){
                    PbYTZQueryMsgOnAppLaunchManager.getInstance().onMsgQueryFinished(getContext());
                    return;
                }

                if(functionNo==112){
                    PbYTZQueryMsgOnAppLaunchManager.getInstance().onMsgContentQueryFinished(jData);
                    return;
                }

                if (jData != null && !jData.isEmpty()) {
                    // Builds an object with keys moduleId, reservId, requestNO, functionNO,
                    // errorCode, isLastPack, size and jData, then passes its JSON text as the
                    // argument to the page's callback on the UI thread.
                    JSONObject json = new JSONObject();
                    json.put("moduleId", moduleId);
                    json.put("reservId", lastOwnerId);
                    json.put("requestNO", requestNo);
                    json.put("functionNO", functionNo);
                    json.put("errorCode", errorCode);
                    json.put("isLastPack", isLastPack);
                    json.put("size", size);
                    json.put("jData", jData);
                    arg = json.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", arg);
                }
                break;
            case 1002:
                // This test comes before the empty-data check, so function 56005 reaches
                // processPopWindow even when jData is null or empty. The cast requires the host
                // activity to be a PbBaseActivity.
                if (functionNo == 56005) {
                    ((PbBaseActivity) mActivity).processPopWindow(jData, lastOwnerId);
                    return;
                }
                if (jData == null || jData.isEmpty()) {
                    return;
                }
                // Only module 90000 is forwarded here, and with fewer fields than case 1000:
                // requestNO, errorCode and isLastPack are left out.
                if (moduleId == 90000) {
                    JSONObject json = new JSONObject();
                    json.put("moduleId", moduleId);
                    json.put("reservId", lastOwnerId);
                    json.put("functionNO", functionNo);
                    json.put("size", size);
                    json.put("jData", jData);
                    arg = json.toJSONString();
                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", arg);
                }
                break;
            case 1003:
            case 1004:

                break;
            case 5000:
                // Key comparisons ignore case, and keys that match none of the four values do
                // nothing in this block.
                String key = msg.getData().getString("Pbkey_H5_Open_Account");
                if (key != null && !key.isEmpty()) {
                    //期货开户
                    if (key.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                        procOpenAccount();
                        //证券开户
                    } else if (key.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                        procZqOpenAccount();
                        //第三方APP开户1
                    } else if (key.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
                        String packageName = "dongzheng.szkingdom.android.phone";
                        String appToast = "掌证宝APP未安装，是否前往下载！";
                        String appUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=dongzheng.szkingdom.android.phone";
                        doWithThirdApp(packageName, appToast, appUrl);
                        //第三方APP开户2
                    } else if (key.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
                        String packageName = "com.cairh.khapp.dbzq";
                        String appToast = "APP未安装，是否前往下载！";
                        String appUrl = "https://203.0.113.10:8086/mobile-account.apk";
                        doWithThirdApp(packageName, appToast, appUrl);
                    }
                }
                // Runs for every 5000 message whether or not an account key was present;
                // serviceKey is null when the message has no such entry and is passed on
                // unchanged.
                String serviceKey = msg.getData().getString("Pbkey_H5_Customer_Service");
                //在线客服
                PbH5Utils.dailQQorPhone(serviceKey, getContext());
                String state = msg.getData().getString("PbKey_Home_isVisitor");
                // Any non-empty visitor state opens page 800001 at the user nav page with flag=1.
                if(state == null || state.isEmpty())return;
                jumpToAuthH5(800001, "pobo:user/nav.html?pageId=800001&flag=1");
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到授权页面H5
     */
    public void jumpToAuthH5(int pageId , String jumpUrl) {
        // Uses the same navigation pattern as openAccountActivity, but the caller supplies the
        // target page id and the "jumpUrl" extra.
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand call = new PbUICommand(pageId, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(call);
    }

    /**
     * 拨打电话
     * @param telNum
     */
    private void dialPhone(String telNum) {

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // telNum is appended to "tel:" without encoding.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum));
        startActivity(intent);
    }

    /**
     * 打开QQ聊天窗口
     * @param QQ
     */
    private void openQqChat(String QQ) {
        // The given id goes into the chat URI unchanged through %s. The catch handles the case
        // where no installed app can open that URI scheme, and a toast is shown instead.
        try {
            String url = String.format("mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1", QQ);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException localActivityNotFoundException) {
            Toast.makeText(mActivity, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
