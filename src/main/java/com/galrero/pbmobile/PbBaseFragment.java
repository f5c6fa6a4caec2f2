/*
 * Base fragment that subclasses build on: onCreateView hands view building to the abstract
 * initView, and onActivityCreated calls initData. Whenever the fragment becomes visible (resumed
 * while not hidden, or unhidden), it reports its page name to the monitor, registers its pager id
 * as top in PbUIManager and attaches mBaseHandler to that page's UI listener; pausing or hiding
 * undoes this. The same visibility changes are passed to an optional life-changed listener. The
 * account-opening helpers look up channel and branch codes by phone number and start the account
 * activity with broker, phone and channel extras, using locally stored codes when the lookup is
 * skipped or fails.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.stockdetail.PbQiHuoDetailFragment;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

public abstract class PbBaseFragment extends Fragment {
    protected int mReceiver = -1;
    protected int mOwner = -1;
    protected Activity mActivity;
    /**
     * Given to the page's UI listener each time the fragment becomes visible; it stays null unless
     * a subclass assigns it.
     */
    public Handler mBaseHandler = null;
    /**
     * Fetched again from PbUIManager on each pause, resume or hide change, so regHandler and
     * unRegHandler act on the most recently fetched listener.
     */
    private PbUIListener uiListener;
    /**
     * Set by refreshMonitorPage when the page is shown and reused when it is switched off, so the
     * monitor receives the same name on show and on hide.
     */
    private String pageName;
    private PbInterfaceFragmentLifeChanged lifeChangedListener;

    /**
     * Key into PbUIManager for both registerTop and getUIListener, so it must be set through
     * setPagerId before the fragment first resumes.
     */
    protected int mPagerId;

    public void setPagerId(int pagerId) {
        this.mPagerId = pagerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are ignored; the subclass builds the whole view in initView.
        View view = initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can rely on the view returned by initView.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        PbBaiduMonitor.switchMonitorPage(false, getContext(), pageName);
        // Looked up again rather than taken from the field, so the handler is removed from
        // whichever listener the manager currently holds for this page.
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null)
            uiListener.unRegHandler();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume; skipping it keeps a hidden page from taking
        // the top slot and receiving handler messages.
        if (!isHidden()) {
            refreshMonitorPage();
            PbUIManager.getInstance().registerTop(mPagerId);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null)
                uiListener.regHandler(mBaseHandler);

        }
        if (lifeChangedListener != null && !isHidden()) {
            lifeChangedListener.onFragmentResumeChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a fragment that is hidden at stop time reports false here; a stop while visible is
        // not passed on.
        if (lifeChangedListener != null && isHidden()) {
            lifeChangedListener.onFragmentResumeChanged(false);
        }
    }

    private void refreshMonitorPage() {
        // Defaults to the class name and is replaced by the title text when the expected title
        // view exists.
        pageName = this.getClass().getName();
        TextView middleTV;
        // The detail fragment shows its title in a different view id from the shared page header.
        if (this instanceof PbQiHuoDetailFragment) {
            // getView() is non-null here because this runs only from onResume or onHiddenChanged,
            // after the view exists.
            middleTV = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        } else {
            middleTV = (TextView) getView().findViewById(R.id.tv_public_head_middle_name);
        }
        if (middleTV != null) {
            pageName = middleTV.getText().toString();
        }
        PbBaiduMonitor.switchMonitorPage(true, getContext(), pageName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        boolean visible;
        // The hidden branch repeats onPause's teardown and the visible branch repeats onResume's
        // setup.
        if (hidden) {
            visible = false;
            PbBaiduMonitor.switchMonitorPage(false, getContext(), pageName);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null)
                uiListener.unRegHandler();
        } else {
            visible = true;

            refreshMonitorPage();
            PbUIManager.getInstance().registerTop(mPagerId);
            uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null)
                uiListener.regHandler(mBaseHandler);

        }
        // Unlike onResume and onStop, this notifies the listener in both directions without
        // checking isHidden.
        if (lifeChangedListener != null) {
            lifeChangedListener.onFragmentResumeChanged(visible);
        }
    }

    /**
     * 打开开户界面。如果两个条件都为空，就只打开开户界面。否则说明渠道号或者营业部号是个错误的。
     */
    public void procOpenAccount() {
        String requestURL = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // With no lookup URL configured, the account screen opens directly with the stored channel
        // and branch codes.
        if (requestURL == null || requestURL.isEmpty()) {
            openAccountActivity();
            return;
        }
        PbAsyncHttpClient httpClient = new PbAsyncHttpClient();
        String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};

        String phone = PbGlobalData.getInstance().getPhoneNum();

        StringEntity entity;
        try {
            // The phone number is the only lookup key, so without it the request is skipped.
            if (phone == null || phone.isEmpty()) {
                openAccountActivity();
                return;
            }

            // The body carries func "5" and a data field holding the phone parameter object
            // already serialized to a string, so data is nested JSON text.
            PbJSONObject jsonObject = new PbJSONObject();
            PbJSONObject parm = new PbJSONObject();
            parm.put("phone", "" + phone, false);
            jsonObject.put("func", "5", true);
            jsonObject.put("data", parm.toJSONString(), true);
            String json = jsonObject.toJSONString();
            entity = new StringEntity(json, "utf-8");
            entity.setContentEncoding("UTF-8");
            String contentType = "application/json";
            entity.setContentType(contentType);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            // 跳开户界面
            openAccountActivity();
            return;
        }
        // The reply arrives asynchronously, and each failure path below falls back to
        // openAccountActivity.
        httpClient.post(mActivity, requestURL, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message msg) {
                // 页面已离开时不再跳转
                if (!isAdded()) {
                    return;
                }
                // If the base dispatch throws, the account screen still opens with the locally
                // stored codes.
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    // 跳开户界面
                    openAccountActivity();
                    return;
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                // Decoded with the platform default charset.
                String returnString = new String(binaryData);
                if (returnString == null || returnString.isEmpty()) {
                    openAccountActivity();
                    return;
                }
                JSONObject jsonObj = (JSONObject) JSONValue.parse(returnString);
                if (jsonObj == null) {
                    openAccountActivity();
                    return;
                }

                String channelId = null;
                String org_id = null;
                int func = 0;
                if (jsonObj != null) {
                    // A reply whose func is not 5, the function code sent in the request, is
                    // treated as unusable.
                    func = PbSTD.StringToInt(jsonObj.getAsString("func"));
                }

                if (func != 5) {
                    openAccountActivity();
                    return;
                }

                JSONObject data = (JSONObject) jsonObj.get("data");

                if (data != null) {
                    // Only the first result row is used; an empty or missing list leaves both
                    // codes null.
                    JSONArray results = (JSONArray) data.get("result");
                    if (results != null && results.size() > 0) {
                        JSONObject result = (JSONObject) results.get(0);
                        channelId = (String) result.get("CHANNEL_ID");
                        org_id = (String) result.get("ORG_ID");
                    }
                }

                // 跳开户界面
                String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();

                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("brokerId", brokerId);
                attachPhoneNumber(intent);

                // Nulls become empty strings so the concatenation below never inserts the text
                // "null".
                if (channelId == null || channelId.isEmpty()) {
                    channelId = "";
                }
                if (org_id == null || org_id.isEmpty()) {
                    org_id = "";
                }

                // Example: ORG_ID "0101" with no CHANNEL_ID gives "@0101$". When both are empty no
                // channel extra is added, unlike the fallback, which would still use the stored
                // codes.
                if (!channelId.isEmpty() || !org_id.isEmpty()) {
                    intent.putExtra("channel", "@" + org_id + "$" + channelId);
                }

                intent.putExtra("packName", "com.galrero.pbmobile");
                startActivity(intent);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // 跳开户界面
                openAccountActivity();
            }
        });
    }

    /**
     * Fallback path that builds the same intent from locally stored broker, channel and branch
     * values.
     */
    private void openAccountActivity() {
        String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("brokerId", brokerId);
        attachPhoneNumber(intent);

        String channelId = PbGlobalData.getInstance().getKaiHuQudao();
        String org_id = PbGlobalData.getInstance().getKaiHuYYB();

        // The channel extra has the form "@" + branch + "$" + channel, with a missing part left
        // empty, so it matches the lookup path. For example, channel "A1" with no branch gives
        // "@$A1", and when both are missing no extra is added.
        if (channelId != null && !channelId.isEmpty() && org_id != null && !org_id.isEmpty()) {
            intent.putExtra("channel", "@" + org_id + "$" + channelId);
        } else if (org_id != null && !org_id.isEmpty()) {
            intent.putExtra("channel", "@" + org_id + "$");
        } else if (channelId != null && !channelId.isEmpty()) {
            intent.putExtra("channel", "@$" + channelId);
        }
        intent.putExtra("packName", "com.galrero.pbmobile");
        startActivity(intent);
    }

    /**
     * 把用户手机号放入Intent中
     */
    private void attachPhoneNumber(Intent intent) {
        String phone = PbGlobalData.getInstance().getPhoneNum();

        // TextUtils.isEmpty treats null and "" alike, so no empty mobile extra is ever sent.
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("mobile", phone);
        }
    }

    /**
     * Starts one fixed external app if it is installed; otherwise it offers a dialog whose confirm
     * button opens a download link with a VIEW intent.
     */
    protected void procZqOpenAccount() {
        String pname = "com.cairh.khapp.dbzq";
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the dialog.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(pname);
        if (intent != null) {
            mActivity.startActivity(intent);
        } else {
            // 提示窗口
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder();
            dialog.setTitle("提示").setMsg("开户APP未安装，是否前往下载！").setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确定，下载开户app
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://203.0.113.10:8086/nesc-sjkh.apk");
                    intent.setData(content_url);
                    // Catches ActivityNotFoundException when no installed app can handle the VIEW
                    // intent, so the tap does nothing instead of crashing.
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    /**
     * General form of procZqOpenAccount: if the package, message or url is null or empty, it
     * returns without doing anything. appName is shown as the dialog message, and url is opened on
     * confirm.
     */
    protected void doWithThirdApp(String appPackageName, String appName, String url) {
        if (appPackageName == null || appPackageName.isEmpty()) {
            return;
        }
        if (appName == null || appName.isEmpty()) {
            return;
        }

        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            mActivity.startActivity(intent);
        } else {
            // 提示窗口
            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder();
            dialog.setTitle("提示").setMsg(appName).setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // url is captured by the anonymous listener, so it must stay unchanged inside
                    // this method.
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    /**
     * Depends on uiListener having been fetched by an earlier pause, resume or hide callback.
     */
    public void regHandler() {
        uiListener.regHandler(mBaseHandler);
    }

    public void unRegHandler() {
        // Clears the page's handler by registering null on the listener.
        uiListener.regHandler(null);
    }

    /**
     * The callback receives true when the fragment becomes visible and false when it is hidden.
     */
    public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged callback) {
        this.lifeChangedListener = callback;
    }

    /**
     * 刷新View，实际上就是绘制UI
     */
    public void updateView() {

    }

    /**
     * 添加横向视图
     */
    public void addHViews(PbCHScrollView titleHsv) {

    }

    /**
     * 初始化Fragment的View
     */
    public abstract View initView();

    /**
     * 初始化数据
     */
    public void initData() {

    }
}
