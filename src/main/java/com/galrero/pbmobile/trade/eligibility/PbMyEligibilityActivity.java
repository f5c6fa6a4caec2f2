/*
 * Shows the user's risk assessment rating and its validity or test date through a data-bound
 * PbMyRiskTestPresenter. Each refresh first resets the presenter to the no-result texts, then
 * sends request 20001 and arms a 5-second timeout. A 20001 reply with rows fills the rating,
 * deadline and test date from its first row. A reply without rows triggers request 9111, whose
 * first row supplies only the rating. Every request clears and re-arms the one pending
 * MSG_TIMEOUT, matching replies clear it, and onStop drops it.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 我的投资者适当性
 */
public class PbMyEligibilityActivity extends PbBaseActivity {
    /**
     * A message code, not a delay; the delay is TIMEOUT_DELAY_MS.
     */
    private static final int MSG_TIMEOUT = 15000;
    private static final int TIMEOUT_DELAY_MS = 5000;//超时时间

    private PbTradeRequestService tradeService;
    private PbMyRiskTestPresenter presenter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The presenter must be created and bound before updatePageMonitor, which calls into it.
        PbActivityMyEligibilityBinding dataBinding = DataBindingUtil.setContentView(this, R.layout.pb_activity_my_eligibility);
        presenter = new PbMyRiskTestPresenter(this);
        dataBinding.setPresenter(presenter);

        new PbSystemBarEngine(this).setBlueStatusBarTint();
        mPagerId = 820010;
        mBaseHandler = handler;

        updatePageMonitor();
    }

    /**
     * 重置页面并请求风险测评结果
     */
    private void updatePageMonitor() {
        // Because of this reset, a reply that never arrives leaves the no-result texts rather than
        // the previous values.
        presenter.refreshWithResponse(null, null, null); // 先重置文本
        if(tradeService==null){
            PbModuleObject result = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, result);
            tradeService = (PbTradeRequestService) result.mModuleObj;
        }
        // Request 20001 for the current account with an empty payload. Removing before sending
        // keeps at most one timeout queued.
        tradeService.WTRequest(mPagerId, mPagerId, PbJYDataManager.getInstance().getCurrentCid(), 20001, "");
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
    }



    /**
     * Fallback request 9111, sent only when a 20001 reply has no rows. It repeats the module
     * lookup so it does not depend on an earlier lookup having run.
     */
    private void requestPjmc() {
        if(tradeService==null){
            PbModuleObject result = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, result);
            tradeService = (PbTradeRequestService) result.mModuleObj;
        }
        tradeService.WTRequest(mPagerId, mPagerId, PbJYDataManager.getInstance().getCurrentCid(), 9111, "");
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY_MS);
    }


    private void showTimeoutDialog() {
        // Retry restarts from 20001 through updatePageMonitor, even when the timeout came from the
        // 9111 request; exit closes the page.
        new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                .setTitle("查询超时")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新查询", v -> updatePageMonitor())
                .setNegativeButton("退出", v -> finish()).show();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A timeout message has an empty bundle, so functionno is 0 there.
            int functionno = bundle.getInt("functionNO");

            switch (msg.what) {
                case MSG_TIMEOUT:
                    showTimeoutDialog();
                    break;
                case 1000:
                    if (functionno == 20001) {
                        handler.removeMessages(MSG_TIMEOUT);
                        JSONObject result = (JSONObject) bundle.getSerializable("jData");
                        if (result != null) {
                            JSONArray data = (JSONArray) result.get("data");
                            // With no rows, requestPjmc re-arms the timeout for the fallback
                            // request, and return skips the rest.
                            if(data ==null || data.size()<=0) {
                                requestPjmc(); //没有测评数据时，单独请求PJMC字段
                                return;
                            }

                            // Only the first row is used. Its fields 574, 610 and 575 go to the
                            // presenter, which prefers 610 over 575 for the date line.
                            JSONObject item = (JSONObject)data.get(0);
                            if(item!=null){
                                String pjmcValue = item.getAsString("574"); /*574(评价名称)*/
                                String jzrqValue = item.getAsString("610");
                                String testDate = item.getAsString("575"); // 测试日期
                                presenter.refreshWithResponse(pjmcValue, jzrqValue, testDate);
                            }
                        }
                    } else if(functionno == 9111) {
                        // PJMC查询回调：有结果则刷新显示，没有则显示无结果
                        handler.removeMessages(MSG_TIMEOUT);
                        // A null jData leaves the reset texts from updatePageMonitor in place.
                        JSONObject replyResult = (JSONObject) bundle.getSerializable("jData");
                        if (replyResult != null) {
                            JSONArray replyData = (JSONArray) replyResult.get("data");
                            if(replyData!=null && replyData.size()>0) {
                              // Only the rating texts change here; the date line keeps the empty
                              // text from the reset.
                              presenter.refreshWithPJMC(((JSONObject)replyData.get(0)).getAsString("574"));
                            }else {
                                presenter.refreshWithResponse(null, null, null);
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page resets the texts and requests again.
        updatePageMonitor(); // 回到页面时重新请求数据
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending timeout so the dialog is not raised after the page stops.
        handler.removeMessages(MSG_TIMEOUT);
    }
}
