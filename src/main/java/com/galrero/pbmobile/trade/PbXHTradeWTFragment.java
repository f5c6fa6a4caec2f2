/*
 * Shows spot/view/spot-en.html in a web view under id 902702, following the same web fragment
 * pattern as the other trade pages, and adds a wait dialog for pending requests. handleMessage
 * copies what-1000 bundles to the page's "callback". A 5001 message carrying a circle id opens a
 * non-cancelable loading dialog and starts a 10-second Timer; an empty or unparsable 5001 instead
 * marks the wait answered and closes the dialog. If the timer fires while the wait is still
 * unanswered, it closes the dialog and sends a what-2001 message with err -1 and the circle id to
 * mHandler. circleDialog, circleResponded and circleTimer are shared between handleMessage, the
 * timer task and the helper methods.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 委托
 */
public class PbXHTradeWTFragment extends PbBaseWebViewFragment {

    private PbModuleObject tradeModuleObject;

    /**
     * Cleared on the first display; every later display reloads the page.
     */
    private boolean firstShow = true;

    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = view.findViewById(R.id.pbwv);
        mPagerId = 902702;
        mBaseHandler = mHandler;
        return view;
    }

    @Override
    public void initData() {
        mOwner = 902702;
        mReceiver = 902702;
        tradeModuleObject = new PbModuleObject();
        //查询交易模块
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);
        //配置WEBENGINE
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        // The ids are bound once here; unlike the sibling fragments, onResume does not rebind
        // them.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        String url = mPbEngine.parseUrl("spot/view/spot-en.html");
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
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When hidden at resume, the show steps run later from onHiddenChanged.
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
            // Copies every bundle key except a null jData into the JSON passed to the page.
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
            case 5001: {
                // Expects JSON text such as {"Pbkey_Circle_CID":"7"}, from which
                // showCircleProgress is started with the id PbSTD.StringToInt returns.
                String str = bundle.getString("Pbkey_Trade_WT_Circle");
                if (!TextUtils.isEmpty(str)) {
                    JSONObject circleJSON = null;
                    try {
                        circleJSON = (JSONObject) JSONValue.parse(str);
                        String circleIDStr = circleJSON.getAsString("Pbkey_Circle_CID");
                        int circleID = PbSTD.StringToInt(circleIDStr);
                        // Cleared before the dialog opens, so the timer treats this new wait as
                        // unanswered.
                        circleResponded = false;
                        showCircleProgress(mOwner, mReceiver, circleID);
                    } catch (Exception e) {
                        // Text that does not parse to a JSON object fails the cast or the field
                        // read, and lands here. The wait is marked answered and its timer
                        // cancelled, so no timeout message follows.
                        circleResponded = true;
                        if (circleTimer != null) {
                            circleTimer.cancel();
                        }
                        closeCircleProgress();
                    }
                } else {
                    // An empty or absent string ends the current wait in the same way.
                    circleResponded = true;
                    closeCircleProgress();
                    if (circleTimer != null) {
                        circleTimer.cancel();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Built lazily in showCircleProgress; closeCircleProgress sets it to null, so the next show
     * builds a new dialog.
     */
    private Dialog circleDialog;

    /**
     * False while a wait is open. The timer task reads it through mHandler.post, on the handler's
     * thread.
     */
    boolean circleResponded;
    /**
     * Holds the timer from the latest showCircleProgress call; close paths and its own task cancel
     * it.
     */
    Timer circleTimer;

    /**
     * The owner, receiver and circle id are captured for the timeout message sent by
     * dispatchNetMsg.
     */
    public void showCircleProgress(final int owner, final int recver, final int circleId) {
        // Any previous dialog is closed first and a new one is built. A new Timer is created each
        // call, and the earlier timer is cancelled first.
        closeCircleProgress();
        if (circleTimer != null) {
            circleTimer.cancel();
        }
        if (circleDialog == null) {
            // Attached to the activity PbActivityStack reports as current.
            circleDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleDialog.setContentView(R.layout.pb_send_loading);
            // Non-cancelable, so only closeCircleProgress removes it.
            circleDialog.setCancelable(false);
        }
        circleDialog.show();
        circleTimer = new Timer();
        // If no response arrives within 10 seconds, close the progress dialog and report a failure
        circleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the dialog work is
                // posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes either way; only an unanswered wait also sends the
                        // failure message.
                        if (!circleResponded) {
                            closeCircleProgress();

                            dispatchNetMsg(-1, owner, recver, circleId);
                        } else {
                            closeCircleProgress();
                        }
                        // Cancelling after the single run ends the Timer's thread.
                        circleTimer.cancel();
                    }
                });
            }
        }, 10000);
    }

    /**
     * Example: a timeout for circle id 7 sends what 2001 with data "", err -1, owner and recver
     * 902702 and reservId 7.
     */
    public void dispatchNetMsg(int err, int owner, int recver, int circleId) {
        Message netmsg = mHandler.obtainMessage();
        netmsg.what = 2001;
        Bundle bundle = new Bundle();
        String data = "";
        bundle.putString("data", data);
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", circleId);
        netmsg.setData(bundle);
        mHandler.sendMessage(netmsg);
    }

    public void closeCircleProgress() {
        // Acts only on a dialog that is showing; a built but hidden dialog keeps its reference and
        // is reused by the next show.
        if (circleDialog != null && circleDialog.isShowing()) {
            circleDialog.cancel();
            circleDialog.dismiss();
            circleDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a destroy before initView assigned the web view.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
