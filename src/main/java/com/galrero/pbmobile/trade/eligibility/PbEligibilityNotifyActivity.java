/*
 * Shows the investor suitability notices for the current account and lets the user confirm them.
 * On start it looks up the trade module, sends request 20005 and arms a 5-second timeout message.
 * A reply arrives on the handler as what 1000 with functionNO in its bundle; it fills the list
 * through PbEligibilityNotifyAdapter and caches the rows in riskItems. The OK button then sends
 * one 20006 request for each unconfirmed cached row. Every request clears and re-arms the single
 * pending MSG_TIMEOUT, matching replies clear it, and onStop drops it, so the retry dialog appears
 * only while a request is unanswered.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 投资者适当性须知
 */
public class PbEligibilityNotifyActivity extends PbBaseActivity {
    /**
     * Message code for the timeout, not a delay; it only has to differ from the reply code 1000
     * handled below.
     */
    private static final int MSG_TIMEOUT = 1234;
    private static final int TIMEOUT_DELAY_MS = 5000;//超时时间

    private PbTradeRequestService tradeService;
    private ListView notifyListView;
    private View okButton;
    private View placeholderView;
    private JSONArray riskItems; // 从20005获取的风险通知项


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_eligibility__activity_notify);
        new PbSystemBarEngine(this).setBlueStatusBarTint();
        // The page id is passed as both of the first two WTRequest arguments, and the handler is
        // handed to the base class through mBaseHandler. The handler field is already set here
        // because field initializers run when the activity object is built.
        mPagerId = 820020;
        mBaseHandler = handler;
        // The trade module is looked up through the platform controller only when it is not
        // already held, and the 20005 request sent next needs it.
        if(tradeService==null){
            PbModuleObject result = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, result);
            tradeService = (PbTradeRequestService) result.mModuleObj;
        }
        requestRiskNotification();//请求风险通知

        updatePageMonitor();
    }

    /**
     * 更新可处理的有关事件
     */
    private void updatePageMonitor() {
        findViewById(R.id.pb_title_back).setOnClickListener(v -> finish());
        notifyListView = findViewById(R.id.pb_notify_lv);
        okButton = findViewById(R.id.pb_notify_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRiskNotificationVertify(); // 请求确认风险通知
            }
        });
    }


    /**
     * 请求风险通知
     */
    public void requestRiskNotification() {
        // Sends 20005 for the current account with an empty payload. Removing before re-sending
        // keeps at most one timeout queued, so pressing retry several times does not stack several
        // dialogs.
        tradeService.WTRequest(mPagerId, mPagerId, PbJYDataManager.getInstance().getCurrentCid(), 20005, "");
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
    }


    /**
     * 请求风险通知确认
     */
    public void requestRiskNotificationVertify() {
        // riskItems is only set by a non-empty response. Before that, or after an empty one, no
        // 20006 is sent, and the timeout is only re-armed below when a request went out.
        boolean sent = false;
        if (riskItems != null && riskItems.size() > 0) {
            for (int i = 0; i < riskItems.size(); i++) {
                JSONObject object = (JSONObject) riskItems.get(i);
                // Null rows and rows whose 241 field is "1" are skipped: for three rows with one
                // marked "1", two 20006 requests and two toasts follow.
                if (object == null || "1".equals(object.getAsString("241"))/*已确认*/) continue;
                JSONObject singleReq = new JSONObject();
                String title = object.getAsString("232");
                singleReq.put("232", title);
                singleReq.put("233", object.getAsString("233"));
                singleReq.put("905", object.getAsString("905"));
                // The request copies 232, 233 and 905 under their own keys but sends the row's 243
                // text under key 90.
                singleReq.put("90", object.getAsString("243"));
                tradeService.WTRequest(mPagerId, mPagerId, PbJYDataManager.getInstance().getCurrentCid(), 20006, singleReq.toJSONString());
                sent = true;
                Toast.makeText(this, String.format("通知:%s 已发送确认请求", title), Toast.LENGTH_SHORT).show();
            }
        }
        if (sent) {
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
        }
    }


    private void showNotifyList(JSONArray responseData) {
        if (responseData != null && responseData.size() > 0) {
            riskItems = responseData; //缓存要显示的RiskItems
            findViewById(R.id.pb_tv_no_result).setVisibility(View.GONE);
            notifyListView.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            // A new adapter is built for every non-empty reply rather than updating the previous
            // one.
            notifyListView.setAdapter(new PbEligibilityNotifyAdapter(responseData));
        } else {
            findViewById(R.id.pb_tv_no_result).setVisibility(View.VISIBLE);
            notifyListView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * 展示超时弹窗
     */
    private void showTimeoutDialog() {
        // The dialog is built on whatever activity is on top of PbActivityStack and cannot be
        // closed by back or an outside touch. Retry resends 20005 and re-arms the timeout, and
        // exit closes this page.
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("查询超时")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", v -> requestRiskNotification())
                .setNegativeButton("退出", v -> finish()).show();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A timeout message carries an empty bundle, so functionno reads 0 there and matches
            // neither reply branch.
            int functionno = bundle.getInt("functionNO");

            switch (msg.what) {
                case MSG_TIMEOUT:
                    showTimeoutDialog();
                    break;
                case 1000:
                    if (functionno == 20005) {
                        handler.removeMessages(MSG_TIMEOUT);
                        // A null jData leaves the page unchanged, though the timeout is already
                        // cleared; a null or empty data array shows the no-result view.
                        JSONObject result = (JSONObject) bundle.getSerializable("jData");
                        if (result != null) {
                            JSONArray data = (JSONArray) result.get("data");
                            showNotifyList(data);
                        }
                    }
                    // Any single 20006 reply clears the timeout, even when several confirmations
                    // went out in one press.
                    if (functionno == 20006) { //确认风险项后回调
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the pending timeout keeps the dialog from being raised after this page stops; a
        // reply that arrives later is still handled.
        handler.removeMessages(MSG_TIMEOUT);
    }
}
