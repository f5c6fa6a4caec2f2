/*
 * Shows a blocking progress dialog and sends trade request 6072 for the current account, with both
 * date fields set to the last trade date with its dashes removed. The response comes to this
 * activity's handler. The handler joins field "360" of each row into the text view and enables the
 * confirm button. A 10 second timer posts a failure message if no reply has stopped it first. A
 * failure or error reply shows a dialog whose button closes the activity. The confirm button and
 * the back key also finish it.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeJSDActivity extends PbBaseActivity implements View.OnClickListener  {

    private TextView titleView;
    private Button confirmButton;

    /**
     * Built when needed and set to null after closing, so each showProgress creates a new dialog.
     */
    private Dialog progressDialog;
    private Timer timeoutTimer;
    /**
     * Number returned by WTRequest; replies carrying another number are dropped. It stays 0 if the
     * trade module was not found.
     */
    private int requestNo;
    private boolean queryDone;
    /**
     * Message code posted by the timeout task; the handler treats it as a load failure.
     */
    private static final int MSG_LOAD_FAILED = -1;
    private PbModuleObject moduleObject;

    TextView contentText;
    PbAlertDialog alertDialog;

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle extras = msg.getData();
            // The timeout message has no data set, but Message.getData creates an empty Bundle, so
            // that message still gets past this check.
            if (extras==null){
                return;
            }

            // The base activity's preHandleMessage can stop handling here.
            if (!preHandleMessage(msg)) {
                return;
            }

            int functionNo = extras.getInt("functionNO");
            int requestNumber = extras.getInt("requestNO");
            JSONObject jsRet = (JSONObject) extras.getSerializable("jData");

            switch (msg.what) {
                case MSG_LOAD_FAILED:
                    closeProgress();
                    showErrorDialog("加载失败，请稍后查询！");
                    break;
                case 1000:
                    // Stale or foreign replies are ignored, and the timer keeps running.
                    if (requestNo != requestNumber) {
                        return;
                    }

                    if (functionNo == 6072) {
                        String serial = (String) jsRet.get("1");
                        // Stopped before the reply is checked, so both success and error end the
                        // wait.
                        cancelTimeout();
                        closeProgress();

                        // Example: field "1" = "-3" converts to -3, so the message from field "2"
                        // is shown, or a default message if that field is missing or empty.
                        if (serial != null && PbSTD.StringToInt(serial) < 0) {
                            String errorMsg = (String) jsRet.get("2");
                            if (errorMsg == null || errorMsg.isEmpty()) {
                                errorMsg = "加载失败，请稍后查询！";
                            }
                            showErrorDialog(errorMsg);
                            return;
                        }

                        JSONArray jData = (JSONArray) jsRet.get("data");
                        if (jData != null && jData.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            // Values are appended in array order with no separator; rows "A" and
                            // "B" give "AB".
                            for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) jData) {
                                String content = jsonObject.getAsString("360");
                                builder.append(content);
                            }
                            contentText.setText(builder.toString());
                            // The button stays disabled until content is shown.
                            confirmButton.setEnabled(true);
                        } else {
                            showErrorDialog("加载失败，请稍后查询！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A single dialog is reused: any earlier one is dismissed and cleared before the new message
     * is set. Its only button finishes the activity.
     */
    public void showErrorDialog(String message) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(this).builder();
        }
        alertDialog.clear();
        alertDialog.setTitle("提示").setMsg(message).
                setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and drops queued messages, so a late failure message is not handled
        // after destruction.
        cancelTimeout();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPreCreated(){
        super.onPreCreated();
        setContentView(R.layout.pb_jyjsd_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PbSystemBarEngine tEngine = new PbSystemBarEngine(this);
        tEngine.setBlueStatusBarTint();

        // Views must be found before the request, because the handler writes to contentText and
        // confirmButton.
        updatePageMonitor();
        initAndLoad();
    }
    /**
     * 初始化页面控件
     */
    private void updatePageMonitor() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("交易结算单");

        confirmButton = (Button) this.findViewById(R.id.btn_jyjsd);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);

        contentText = (TextView) findViewById(R.id.tv_txt);
    }

    private void initAndLoad() {
        // 802312 is also sent as both the first and second argument of WTRequest below.
        mPagerId = 802312;
        mBaseHandler = handler;

        queryDone = false;

        showProgress();

        requestSettlementData();
    }

    private void requestSettlementData() {
        // The timer starts before the module lookup, so if no module is found the failure dialog
        // still appears after 10 seconds.
        startTimeout();

        int currentCid = PbJYDataManager.getInstance().getCurrentCid();
        moduleObject = new PbModuleObject();
        // Fills moduleObject with the module named "PbModuleTrade"; mModuleObj is then cast to the
        // request service.
        PbPlatMainController.getInstance().queryModule(
                "PbModuleTrade", 0, moduleObject);
        PbTradeRequestService mModuleObj = (PbTradeRequestService) moduleObject.mModuleObj;

        JSONObject json = new JSONObject();
        json.put("229", "1");

        // Both dates stay empty when there is no trade data or no last trade date; a value shaped
        // YYYY-MM-DD becomes YYYYMMDD.
        String startDate = "";
        String endDate = "";
        PbTradeData paramInfo = PbJYDataManager.getInstance().getCurrentTradeData();
        if (paramInfo != null && paramInfo.last_trade_date != null
                && !paramInfo.last_trade_date.isEmpty()) {
            startDate = paramInfo.last_trade_date
                    .replaceAll("-", "");
            endDate = paramInfo.last_trade_date
                    .replaceAll("-", "");
        }

        json.put("171", startDate);
        json.put("172", endDate);

        if (mModuleObj != null) {
            requestNo = mModuleObj.WTRequest(mPagerId, mPagerId, currentCid,
                    6072, json.toJSONString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_jyjsd){
            finish();
        }
    }

    private void startTimeout() {
        // Any earlier timer is cancelled first, so only one timeout is pending.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread; it ends that timer and passes the failure to the
                // handler instead of touching views here.
                timeoutTimer.cancel();
                Message message = new Message();
                message.what = MSG_LOAD_FAILED;
                handler.sendMessage(message);
            }
        }, 10*1000);
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Cleared even when no timer exists, so repeated calls do nothing more.
        timeoutTimer = null;
    }

    protected void showProgress() {

        if (this == null)
        {
            return;
        }
        // Any showing dialog is closed, and the field set to null, before a new one is built and
        // shown.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    protected void closeProgress() {
        if (this == null)
        {
            return;
        }

        // Only a showing dialog is cancelled and dismissed; the field is set to null so the next
        // show builds a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
