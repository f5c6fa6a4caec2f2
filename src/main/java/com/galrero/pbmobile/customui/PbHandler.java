/*
 * Screens trade, login and cloud-certification messages before a page sees them, and turns
 * connection failures, timeouts, kick-outs and certification results into dialogs, reconnect
 * attempts, logouts and page switches. preHandleMessage first feeds every message to four trade
 * managers, then switches on msg.what and returns whether the page should still process the
 * message. Failure paths keep the connection's cid in PbGlobalData and show one shared reconnect
 * dialog. That dialog's reconnect button shows a loading dialog whose once-a-second timer reports
 * back as a 2001 message through dispatchNetMsg. certifyLoginOnCloud posts credentials over HTTP
 * and reports failures by dispatching 2000 messages into the same switch.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbGjsKJFSManager;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.PbXhKJFSManager;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The fields below are read and written by message handling and by dialog click listeners; the
 * timer task runs on the Timer's own thread and posts its dialog work back through this handler
 * instead of touching them.
 */
public class PbHandler extends Handler {
    /**
     * Built lazily by showProgress and set to null by closePbHandlerProgress, so each fresh
     * loading dialog is built on the activity current at that time.
     */
    private Dialog progressDialog;
    /**
     * Timer from the latest showProgress call; it is cancelled when a 6011 reply succeeds, or by
     * its own task once the task has reported.
     */
    private Timer progressTimer;
    /**
     * Reconnect dialog shared by all connection errors; its button listeners keep the owner,
     * recver and cid of the call that built it, so the field is cleared after a successful 6011
     * reply to let the next error build one for the new connection.
     */
    private PbAlertDialog netErrorDialog;
    /**
     * Set when the kick-out dialog is shown and cleared only in its button listener, so repeated
     * -7 replies do not stack dialogs.
     */
    boolean kickDialogShown = false;

    /**
     * 在handleMessage之前调用
     *
     * @param msg 消息
     * @return 如果返回true就交给handleMessage处理，返回false就不处理
     */
    public boolean preHandleMessage(Message msg) {
        // These managers see every message, whatever this method returns and even when the message
        // carries no data.
        PbEligibilityManager.getInstance().processMsg(msg);
        PbKJFSManager.getInstance().processMsg(msg);
        PbGjsKJFSManager.getInstance().processMsg(msg);
        PbXhKJFSManager.getInstance().processMsg(msg);
        // Starts false, so any case that breaks without setting it consumes the message; only a
        // data-less message, the default case and the explicitly flagged paths reach the page.
        boolean needHandleThisPage = false;
        Bundle msgData = msg.getData();
        if (msgData != null) {
            // Bundle.getInt gives 0 for absent keys, so a message lacking any of these fields
            // meets the module and function checks below as 0.
            int moduleID = msgData.getInt("moduleId");
            int reservID = msgData.getInt("reservId");
            PbLog.d(PbHandler.class.getSimpleName(), "preHandleMessage:" + reservID);
            int owner = msgData.getInt("owner");
            int recver = msgData.getInt("recver");
            int functionNo = msgData.getInt("functionNO");

            switch (msg.what) {
                case 1:
                    // Example: ErrID "-1001" parses to -1001, re-certifies and consumes the
                    // message; "-999", a missing ErrID or a null jData leave it to the page.
                    if (moduleID == 90000 && msgData != null) {
                        JSONObject result = (JSONObject) msgData.getSerializable("jData");
                        if (result == null) {
                            needHandleThisPage = true;
                            break;
                        }
                        String strErrCode = result.getAsString("ErrID");
                        if (strErrCode != null && !strErrCode.isEmpty() && PbSTD.StringToInt(strErrCode) <= -1000) {
                            PbRegisterManager.getInstance().doCertifyWhenDisconnect();
                            break;
                        }
                    }
                    needHandleThisPage = true;
                    break;
                // Shows the session-timeout dialog and keeps the message from the page.
                case 504:
                    procMsgJYLoginTimeout();
                    needHandleThisPage = false;
                    break;
                case 1000:
                    // 接收到交易数据回调时，解析json判断业务是否成功，弹框提示
                    JSONObject result = (JSONObject) msgData.get("jData");
                    // A -7 error on a connection whose login type is "10" raises the one-at-a-time
                    // kick-out dialog; processing then goes on to the function number checks.
                    if (moduleID == 90002) {
                        String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(reservID);
                        int errCode = (int) msgData.getLong("errorCode");
                        if (!TextUtils.isEmpty(loginType) && loginType.equalsIgnoreCase("10") && errCode == -7) {
                            showKickedOutDialog();
                        }
                    }

                    // While page 802002 is on top it handles the 6011 reply itself; otherwise the
                    // reply ends any reconnect cycle.
                    if (functionNo == 6011) {
                        if (PbUIManager.getInstance().getTopPageId() == 802002) {
                            needHandleThisPage = true;
                            break;
                        }
                        PbTradeReconnectManager.getInstance().reset();
                        if (result != null) {
                            String strErrorCode = result.getAsString("1");
                            int errorCode = PbSTD.StringToInt(strErrorCode);
                            // Field "1" holds the result code, and a value of 0 or more means the
                            // connection is back: the progress timer stops before it can report a
                            // failure, the cid leaves the kept list, and 6040 is requested for the
                            // same owner, receiver and cid.
                            if (errorCode >= 0) {
                                int cid = msgData.getInt("reservId");
                                if (progressTimer != null) {
                                    progressTimer.cancel();
                                }
                                PbGlobalData.getInstance().removeCid(cid);
                                // With the reference gone, the next showNetErrorDialog builds a
                                // dialog bound to this connection's values.
                                netErrorDialog = null;
                                PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, reservID, "");
                                needHandleThisPage = false;
                                closePbHandlerProgress();
                            } else {
                                needHandleThisPage = false;
                                closePbHandlerProgress();
                            }
                        } else {
                            needHandleThisPage = true;
                        }
                    } else if (functionNo == 6091) {
                        if (result != null) {
                            String strErrorCode = (String) result.get("1");
                            int errorCode = PbSTD.StringToInt(strErrorCode);
                            if (errorCode >= 0) {
                                JSONArray infoData = (JSONArray) result.get("data");
                                if (infoData != null && infoData.size() > 0) {
                                    StringBuilder msgBuilder = new StringBuilder();

                                    for (Object item : infoData) {
                                        JSONObject object = (JSONObject) item;
                                        String strDes = object.getAsString("190");
                                        if (strDes != null) {
                                            msgBuilder.append(strDes);
                                        }
                                    }

                                    new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                            .setTzxxMsg(msgBuilder.toString())
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setNegativeButton("确认", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                }
                            }
                        }
                    } else {
                        needHandleThisPage = true;
                    }
                    break;
                // Pushed data: a -7 in field "1" of a 57003 reply on a type "10" login raises the
                // kick-out dialog, and module 90007 messages go to PbYTZUtils; both still reach
                // the checks below.
                case 1002:
                    if (moduleID == 90002) {
                        String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(reservID);
                        if (!TextUtils.isEmpty(loginType) && loginType.equalsIgnoreCase("10") && functionNo == 57003
                                && PbSTD.StringToInt(((JSONObject) msgData.get("jData")).getAsString("1")) == -7) {
                            showKickedOutDialog();
                        }
                    }
                    if (moduleID == 90007) {
                        PbYTZUtils.onLineMessage(PbActivityStack.getInstance().currentActivity(), msgData);
                    }
                    // A notice push with jData is shown by the current activity, which the cast
                    // requires to be a PbBaseActivity, and is consumed; without jData it passes to
                    // the page.
                    if (functionNo == 56003 || functionNo == 6091) {
                        JSONObject jDdata = (JSONObject) msgData.get("jData");
                        if (jDdata != null) {
                            ((PbBaseActivity) PbActivityStack.getInstance().currentActivity()).processPushNoticeDialog(jDdata);
                            break;
                        }
                    }
                    needHandleThisPage = true;
                    break;
                // Send timeout: the page handles it while 802002 is on top; otherwise module 90002
                // keeps the cid for reconnecting and raises the reconnect dialog, and any other
                // module's timeout is dropped.
                case 1003:
                    Bundle b = msg.getData();
                    if (PbUIManager.getInstance().getTopPageId() == 802002 || null == b) {
                        needHandleThisPage = true;
                        break;
                    }

                    if (moduleID == 90002) {
                        if (functionNo == 6011) {
                            PbTradeReconnectManager.getInstance().reset();
                        }

                        PbGlobalData.getInstance().keepCidForJY(reservID);
                        showNetErrorDialog(owner, recver, reservID, "交易发送数据超时");
                        needHandleThisPage = false;
                    } else {
                        needHandleThisPage = false;
                    }
                    break;
                // Connection status change, with the same page-802002 escape as the 1003 case.
                case 1004:
                    b = msg.getData();

                    int nStatus = msgData.getInt("status");
                    if (PbUIManager.getInstance().getTopPageId() == 802002 || null == b) {
                        needHandleThisPage = true;
                        break;
                    }
                    // For a negative status the cid is kept first. If a reconnect dialog is
                    // already showing, the page handles the message. If the network is down and
                    // none is showing, only the current cid's error raises one and the message is
                    // consumed. With the network up and no dialog showing, the status goes on to
                    // the rules below.
                    if (moduleID == 90002) {
                        if (nStatus < 0) {
                            PbGlobalData.getInstance().keepCidForJY(reservID);
                            if (!checNetWorkActive() && (netErrorDialog == null || !netErrorDialog.isShowing())) {
                                if (PbJYDataManager.getInstance().getCurrentCid() == reservID) {
                                    showNetErrorDialog(owner, recver, reservID, "交易连接出错");
                                } else {
                                    needHandleThisPage = false;
                                }
                                break;
                            } else if (netErrorDialog != null && netErrorDialog.isShowing()) {
                                needHandleThisPage = true;
                                break;
                            }
                        }
                        // Statuses -1 to -3 of the current cid trigger automatic reconnect (type 3).
                        // The job retries only the current cid, so one started for another cid
                        // would report nothing and keep the manager's isRunning set, refusing the
                        // current cid's reconnect; that cid stays kept. Other negative values show
                        // the dialog without retrying.
                        if (nStatus == -1
                                || nStatus == -2
                                || nStatus == -3) {
                            if (PbJYDataManager.getInstance().getCurrentCid() == reservID) {
                                startReconnect(owner, recver, 3);
                            }
                            needHandleThisPage = true;
                        } else if (nStatus < 0) {
                            showNetErrorDialog(owner, recver, reservID, "交易连接出错");
                            needHandleThisPage = false;
                        } else {
                            needHandleThisPage = true;
                        }
                    } else if (moduleID == 90007) {
                        JSONObject jsonObject = (JSONObject) msgData.get("jData");
                        if (jsonObject != null) {
                            jsonObject.getAsString("Success");
                            jsonObject.getAsString("ErrorCode");
                            jsonObject.getAsString("Message");
                        }
                        if (nStatus != 2100 && nStatus != -2100) {
                            needHandleThisPage = true;
                        } else {
                            needHandleThisPage = false;
                        }
                    } else {
                        needHandleThisPage = true;
                    }
                    break;
                // Cloud certification result: a guest login simply logs in again without
                // certifying, and a null or empty jData is dropped.
                case 2000:
                    JSONObject jData = (JSONObject) msgData.getSerializable("jData");
                    if (PbGlobalData.getInstance().isGuestLogin()) {
                        PbRegisterManager.getInstance().doLogin(false);
                        break;
                    }
                    if (jData == null || jData.isEmpty()) {
                        needHandleThisPage = false;
                    } else {
                        String data = jData.getAsString("data");
                        Number err = jData.getAsNumber("err");
                        // A missing err counts as 0, which leads to a fresh certification rather
                        // than the dialog; a missing data shows an empty message.
                        int iErr = err != null ? err.intValue() : 0;
                        if (data == null) {
                            data = "";
                        }

                        // Only a negative err shows the re-certify dialog; certifyLoginOnCloud
                        // sends -1 for every failure, including parse or network failures.
                        if (iErr < 0) {
                            PbAlertDialog tipDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                    .setTitle("提示").setMsg(data)
                                    .setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("重新认证", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // 重新认证 reboot
                                            PbHandler.this.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    PbH5Utils.reboot(PbActivityStack.getInstance().currentActivity());
                                                }
                                            }, 500);
                                        }
                                    });
                            tipDialog.show();
                            break;
                        }
                        // Any non-negative err certifies again with the stored credentials.
                        certifyLoginOnCloud(PbGlobalData.getInstance().getLoginName(),
                                PbGlobalData.getInstance().getLoginType(),
                                PbGlobalData.getInstance().getLoginPwd());
                        break;
                    }
                    break;
                // Result of the progress timer, sent by dispatchNetMsg; it always ends the
                // reconnect cycle and is always consumed. err -1 keeps the cid and shows the
                // reconnect dialog, while err 0 does nothing more.
                case 2001:
                    PbTradeReconnectManager.getInstance().reset();
                    int err = msgData.getInt("err");
                    if (err < 0) {
                        PbLog.d(PbHandler.class.getSimpleName(), "err:" + reservID);

                        PbGlobalData.getInstance().keepCidForJY(reservID);
                        showNetErrorDialog(owner, recver, reservID, "交易连接出错");
                        needHandleThisPage = false;
                    } else {
                        needHandleThisPage = false;
                    }
                    break;
                // Any other what code is left to the page.
                default:
                    needHandleThisPage = true;
                    break;
            }
        } else {
            needHandleThisPage = true;
        }

        return needHandleThisPage;
    }

    /**
     * Shows at most one kick-out dialog at a time; the dialog cannot be cancelled or closed by
     * touching outside, and its button both clears kickDialogShown and logs out.
     */
    private void showKickedOutDialog() {
        if (kickDialogShown) {
            return;
        }
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("提示").setMsg("相同账号登录被踢出!")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        kickDialogShown = false;
                        logoutSpotAccount();
                    }
                }).show();

        kickDialogShown = true;
    }

    /**
     * Logs out the current trade user and opens page 802002 with pageId in the intent; does
     * nothing when no user is current. The cid is read from the user object first, so clearing the
     * current cid afterwards does not change which account was logged out.
     */
    protected void logoutSpotAccount() {
        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        if (pbUser == null) {
            return;
        }
        Integer curCid = pbUser.getCid();
        PbJYDataManager.getInstance().logoutAccount(curCid);
        ProfitCheckManager.getInstance().clearContractMap();
        PbJYDataManager.getInstance().clearCurrentCid();
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        //返回登录页面
        Intent intent = new Intent();
        intent.putExtra("pageId", 802002);
        PbUICommand command = new PbUICommand(802002,
                PbActivityStack.getInstance().currentActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Hands this handler to the reconnect manager; the dialog's reconnect button uses type 1 and
     * the automatic status-driven retry uses type 3.
     */
    private void startReconnect(int owner, int recver, int reconnectType) {
        PbTradeReconnectManager.getInstance().startReconnectWork(this, owner, recver, reconnectType);
    }

    /**
     * Builds a 2001 message whose keys match what the 2001 case reads; sendMessage queues it for
     * this handler's thread, so the timer thread can call it.
     */
    public void dispatchNetMsg(int err, int owner, int recver, int cid) {
        Message msg = obtainMessage();
        msg.what = 2001;
        Bundle data = new Bundle();
        data.putString("data", "");
        data.putInt("err", err);
        data.putInt("owner", owner);
        data.putInt("recver", recver);
        data.putInt("reservId", cid);
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * Closes any showing loading dialog, shows one, and starts a timer that first fires after 1 s
     * and then every second; a dialog that exists but is hidden is reused rather than rebuilt.
     */
    protected void showProgress(final int owner, final int recver, final int cid) {
        closePbHandlerProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        progressTimer = new Timer();
        // Example: with one cid kept and never removed, tick 20 arrives about 20 s later and
        // reports err -1; if the kept list empties by tick 4, err 0 is reported at that tick.
        progressTimer.schedule(new SchTimerTask(progressTimer, owner, recver, cid), 1000, 1000);
    }

    /**
     * Keeps its own Timer so it can cancel it after reporting once; since it runs off the
     * handler's thread, closing the dialog is posted to the handler.
     */
    class SchTimerTask extends TimerTask {
        Timer timer;
        int ticks = 0;
        int owner;
        int recver;
        int reservId;

        public SchTimerTask(Timer timer, int owner, int recver, int cid) {
            this.timer = timer;
            this.owner = owner;
            this.recver = recver;
            this.reservId = cid;
        }

        @Override
        public void run() {
            ticks++;
            // The kept list empties when removeCid runs, as on a successful 6011 reply or a logout
            // from the dialogs; while cids remain and fewer than 20 ticks have passed, the task
            // waits for the next tick.
            if (PbGlobalData.getInstance().getJYCidArray().size() > 0 && ticks >= 20) {
                PbLog.d(PbHandler.class.getSimpleName(), "dispatchNetMsg:-1");
                post(new Runnable() {
                    @Override
                    public void run() {
                        closePbHandlerProgress();
                    }
                });
                dispatchNetMsg(-1, owner, recver, reservId);
                timer.cancel();
            } else if (PbGlobalData.getInstance().getJYCidArray().size() == 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        closePbHandlerProgress();
                    }
                });
                // Success is sent with cid 0, since the 2001 case reads the cid only when err is
                // negative.
                dispatchNetMsg(0, owner, recver, 0);
                timer.cancel();
            }
        }
    }

    /**
     * Only a showing dialog is cancelled and released; a hidden one stays in the field for
     * showProgress to reuse.
     */
    protected void closePbHandlerProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Closes the loading dialog, then shows the reconnect dialog or, if one is already showing,
     * replaces its message. An existing but hidden dialog is shown again with the message and
     * listener values it was built with, because msg is applied only when building or updating a
     * visible one.
     */
    protected void showNetErrorDialog(final int owner, final int recver, final int cid, String msg) {
        closePbHandlerProgress();
        if (netErrorDialog == null || !netErrorDialog.isShowing()) {
            if (netErrorDialog == null) {
                netErrorDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setTitle("提示").setMsg(msg)
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("重新连接", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The loading dialog comes first so that its timer reports the
                                // reconnect outcome through a 2001 message.
                                showProgress(owner, recver, cid);
                                startReconnect(owner, recver, 1);
                            }
                        }).setNegativeButton("退出登录", new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // A full logout and page change happen only when the dialog's cid
                                // is the current connection and a trade page is on top; otherwise
                                // just that cid is logged out and dropped from the kept list,
                                // leaving the current session and page alone.
                                if (PbJYDataManager.getInstance().getCurrentCid() == cid
                                        && isJYPage(PbUIManager.getInstance().getTopPageId())) {
                                    PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                                    int curCid = PbJYDataManager.getInstance().getCurrentCid();
                                    PbJYDataManager.getInstance().logoutAccount(curCid);
                                    PbJYDataManager.getInstance().clearCurrentCid();
                                    ProfitCheckManager.getInstance().clearContractMap();

                                    PbGlobalData.getInstance().removeCid(curCid);
                                    // On a trade detail screen the activity is finished instead of
                                    // opening page 802002.
                                    if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                                        PbActivityStack.getInstance().currentActivity().finish();
                                        return;
                                    }
                                    //返回登录页面
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand command = new PbUICommand(802002,
                                            PbActivityStack.getInstance().currentActivity(), intent, false);
                                    PbUIManager.getInstance().execUICommand(command);
                                } else {
                                    PbJYDataManager.getInstance().logoutAccount(cid);
                                    PbGlobalData.getInstance().removeCid(cid);
                                }
                            }
                        });
            }
            netErrorDialog.show();
        } else if (netErrorDialog.isShowing()) {
            netErrorDialog.setMsg(msg);
        }
    }

    /**
     * Sends the stored credentials and device details to the cloud certify URL and returns -1 at
     * once; the outcome arrives later in the HTTP callbacks. A valid token saves the token info
     * and logs in again, and every failure that reaches a callback is dispatched as a 2000 message
     * with err -1.
     */
    private int certifyLoginOnCloud(final String loginName, final int loginType, final String pwd) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        PbRequestParams params = new PbRequestParams();
        String appVersion = PbGlobalData.getInstance().getAppVersion();
        if (appVersion.isEmpty()) {
            appVersion = "1.0.0.0";
        }

        String poboNumber = PbGlobalData.getInstance().getPoboNumber();
        if (poboNumber == null || poboNumber.isEmpty()) {
            poboNumber = "123";
        }

        params.put("poboNumber", poboNumber);
        params.put("loginName", loginName);
        params.put("loginType", PbSTD.IntToString(loginType));
        params.put("pwd", pwd);
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        // The deviceId parameter carries the local IP address that PbGlobalData returns.
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", appVersion);

        client.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {
            String resultMessage = "";

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Message msg;
                Bundle data;

                // A null or empty response stops here with no 2000 message, so no dialog follows.
                if (response == null || response.isEmpty()) {
                    return;
                }

                try {
                    // Invalid JSON gives null here, while array or scalar text makes the cast
                    // throw and lands in the catch below, as does a missing returnFlag.
                    JSONObject ret = (JSONObject) JSONValue.parse(response);
                    if (ret == null) {
                        resultMessage = "服务器返回数据格式错误！";
                        msg = PbHandler.this.obtainMessage();
                        msg.what = 2000;
                        data = new Bundle();
                        JSONObject js = new JSONObject();
                        js.put("data", resultMessage);
                        js.put("err", -1);
                        data.putSerializable("jData", js);
                        msg.setData(data);
                        // dispatchMessage delivers the message at once on the callback's thread
                        // instead of queueing it on this handler's looper.
                        PbHandler.this.dispatchMessage(msg);
                    } else {
                        JSONObject loginUser = (JSONObject) ret.get("loginUser");
                        if (loginUser == null) {
                            resultMessage = "服务器返回数据格式错误！";
                            msg = PbHandler.this.obtainMessage();
                            msg.what = 2000;
                            data = new Bundle();
                            JSONObject js = new JSONObject();
                            js.put("data", resultMessage);
                            js.put("err", -1);
                            data.putSerializable("jData", js);
                            msg.setData(data);
                            PbHandler.this.dispatchMessage(msg);
                        } else {
                            int iRtFlag = loginUser.getAsNumber("returnFlag").intValue();
                            String token = loginUser.getAsString("token");
                            // Success needs returnFlag 0 and a non-empty token; for example,
                            // returnFlag 0 with an empty token still takes the failure branch.
                            if (iRtFlag == 0 && token != null && !token.isEmpty()) {
                                // 认证成功，保存相关数据，再次与服务器连接
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser);
                                resultMessage = "认证成功！";
                                PbRegisterManager.getInstance().doLogin(true);
                            } else {
                                // This failure message carries only err -1, so the 2000 case shows
                                // its dialog with empty text.
                                resultMessage = loginUser.getAsString("loginName");
                                msg = PbHandler.this.obtainMessage();
                                msg.what = 2000;
                                data = new Bundle();
                                JSONObject js = new JSONObject();
                                js.put("err", -1);
                                data.putSerializable("jData", js);
                                msg.setData(data);
                                PbHandler.this.dispatchMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    resultMessage = "服务器返回数据格式错误！";
                    msg = PbHandler.this.obtainMessage();
                    msg.what = 2000;
                    data = new Bundle();
                    JSONObject js = new JSONObject();
                    js.put("data", resultMessage);
                    js.put("err", -1);
                    data.putSerializable("jData", js);
                    msg.setData(data);
                    PbHandler.this.dispatchMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Message msg = PbHandler.this.obtainMessage();
                msg.what = 2000;
                Bundle data = new Bundle();
                JSONObject js = new JSONObject();
                js.put("data", "认证失败！");
                js.put("err", -1);
                data.putSerializable("jData", js);
                msg.setData(data);
                PbHandler.this.dispatchMessage(msg);
            }
        });

        return -1;
    }

    /**
     * Asks the current activity's ConnectivityManager; a network that is still connecting counts
     * as active, and no active network counts as inactive.
     */
    public boolean checNetWorkActive() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PbActivityStack.getInstance().currentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    /**
     * Shows a non-cancellable session-timeout dialog. On confirm it drops the current cid from the
     * kept list and clears the current cid and contract map, then finishes a trade detail
     * activity, or opens page 802002 when a trade page is on top.
     */
    public void procMsgJYLoginTimeout() {

        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("提示").setMsg("在线时间超时，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int curCid = PbJYDataManager.getInstance().getCurrentCid();
                        PbGlobalData.getInstance().removeCid(curCid);
                        PbJYDataManager.getInstance().clearCurrentCid();
                        ProfitCheckManager.getInstance().clearContractMap();
                        if (PbActivityStack.getInstance().currentActivity() instanceof PbTradeDetailActivity) {
                            PbActivityStack.getInstance().currentActivity().finish();
                            return;
                        }
                        if (isJYPage(PbUIManager.getInstance().getTopPageId())) {
                            //返回登录页面
                            Intent intent = new Intent();
                            intent.putExtra("pageId", 802002);
                            PbUICommand command = new PbUICommand(802002,
                                    PbActivityStack.getInstance().currentActivity(), intent, false);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }
                }).show();


    }

    /**
     * Returns true whatever iPageID is when PbBaseMainActivity.CURRENT_PAGE is 802000 or 902000;
     * otherwise iPageID must be one of the listed ids. Example: 802002 passes, while 802000 given
     * as iPageID fails because it is not in the list.
     */
    public static boolean isJYPage(int iPageID) {
        if (PbBaseMainActivity.CURRENT_PAGE == 802000) {
            return true;
        } else {
            if (PbBaseMainActivity.CURRENT_PAGE == 902000) {
                return true;
            }
        }

        if (iPageID == 902000 ||
                iPageID == 802001 ||
                iPageID == 802002 ||
                iPageID == 802003 ||
                iPageID == 802004 ||
                iPageID == 802100 ||
                iPageID == 802101 ||
                iPageID == 802102 ||
                iPageID == 902103 ||
                iPageID == 902104 ||
                iPageID == 902105 ||
                iPageID == 902106 ||
                iPageID == 902107 ||
                iPageID == 802200 ||
                iPageID == 802201 ||
                iPageID == 902202 ||
                iPageID == 902203 ||
                iPageID == 802204 ||
                iPageID == 902205 ||
                iPageID == 902206 ||
                iPageID == 802207 ||
                iPageID == 802208 ||
                iPageID == 802300 ||
                iPageID == 802301 ||
                iPageID == 902302 ||
                iPageID == 902303 ||
                iPageID == 902304 ||
                iPageID == 902305 ||
                iPageID == 902306 ||
                iPageID == 902307 ||
                iPageID == 902308 ||
                iPageID == 802310 ||
                iPageID == 802311 ||
                iPageID == 802400 ||
                iPageID == 802401 ||
                iPageID == 802500 ||
                iPageID == 802501 ||
                iPageID == 802502 ||
                iPageID == 802503 ||
                iPageID == 802504 ||
                iPageID == 802505 ||
                iPageID == 802506 ||
                iPageID == 802507 ||
                iPageID == 902508 ||
                iPageID == 902509 ||
                iPageID == 902510 ||
                iPageID == 902511 ||
                iPageID == 902512 ||
                iPageID == 902513 ||
                iPageID == 802150 ||
                iPageID == 802151 ||
                iPageID == 802600 ||
                iPageID == 802601 ||
                iPageID == 902602 ||
                iPageID == 902603 ||
                iPageID == 902604 ||
                iPageID == 902605 ||
                iPageID == 902606 ||
                iPageID == 902607 ||
                iPageID == 902608 ||
                iPageID == 902609 ||
                iPageID == 902610 ||
                iPageID == 902611 ||
                iPageID == 802700 ||
                iPageID == 902704 ||
                iPageID == 902703 ||
                iPageID == 902707 ||
                iPageID == 902705 ||
                iPageID == 902702 ||
                iPageID == 802701 ||
                iPageID == 902706) {
            return true;
        }
        return false;
    }
}
