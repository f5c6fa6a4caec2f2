/*
 * Shows the logged-in trade account's personal details and runs the first load of them. onCreate
 * builds the data manager and a Presenter and binds both to the layout. On the base class's worker
 * pool it then sends the 6032 query and starts a ten-second timer. A 90002 reply whose hasnext is
 * 6032 reaches onDataAllReturn, which cancels the timer and fills the bound data. If the timer
 * fires first, its -9887 message reaches onOtherMsgReceived and a dialog closes the page.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.eligibility.Utils;
import com.galrero.pbmobile.trade.personalinfo.bases.PbAsyncBaseActivity;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbPersonalInfoActivity extends PbAsyncBaseActivity {
    private ScheduledFuture<?> timeoutFuture;
    private ScheduledThreadPoolExecutor scheduler;
    private int cid;
    private Presenter presenter;
    private PersonalDataManager dataManager;
    private PbTradeRequestService tradeService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds only the timeout task; shutdownNow in onDestroy drops a pending one, so no -9887
        // message is sent after the page closes.
        scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        PbSystemBarEngine pbSystemBarEngine = new PbSystemBarEngine(this);
        pbSystemBarEngine.setBlueStatusBarTint();

        dataManager = new PersonalDataManager();
        cid = PbJYDataManager.getInstance().getCurrentCid();
        PbPersonalInfoBinding personalInfoBinding = DataBindingUtil.setContentView(this, R.layout.pb_personal_info);

        // All three flags start false, so nothing can be edited or modified until onDataAllReturn
        // loads data and enables the modify button.
        dataManager.setEditable(false);
        dataManager.editeable.isEditable.set(false);
        dataManager.editeable.isModifyBtnClickable.set(false);
        dataManager.editeable.isInEditingMode.set(false);

        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // mOwner, mReceiver and mBaseHandler are set by the base onCreate, so this line must stay
        // after super.onCreate; the Presenter keeps the int values, not the fields.
        presenter = new Presenter(this, dataManager, tradeService, mOwner, mReceiver, cid);
        // The save listener clears focus from the five edit fields before the Presenter reads and
        // sends their values.
        bindSaveListener(personalInfoBinding, presenter);
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(presenter);

        personalInfoBinding.setPresenter(presenter);
        personalInfoBinding.setIsEditable(dataManager.editeable);
        personalInfoBinding.setUserinfo(dataManager.personalData);

        Toast.makeText(this, "正在查询用户信息...", Toast.LENGTH_SHORT).show();
        // post runs on the base class worker pool, so the request leaves the UI thread; the timer
        // starts only after the request call returns.
        post(() -> {
            queryUserInfo();
            startTimeout();
        });
    }

    private void bindSaveListener(PbPersonalInfoBinding personalInfoBinding, Presenter presenter) {
        presenter.setOnSaveClickedListener(() -> {
            personalInfoBinding.etAddress.clearFocus();
            personalInfoBinding.etCellphoneNumber.clearFocus();
            personalInfoBinding.etPostCode.clearFocus();
            personalInfoBinding.etEmail.clearFocus();
            personalInfoBinding.etTel.clearFocus();
        });
    }

    private void startTimeout() {
        // Cancelling first keeps at most one timer pending if the query is restarted.
        cancelTimeout();
        // Report a failed query to the main handler if no answer arrives within 10 seconds
        timeoutFuture = scheduler.schedule(() -> {
            if (mBaseHandler == null) {
                return;
            }
            sendMsgToMainHandler(-9887, null);
        }, 10, TimeUnit.SECONDS);
    }

    private void cancelTimeout() {
        if (timeoutFuture != null) {
            // A timer that is already cancelled is left alone; one that has already fired still
            // goes to cancel, which then has no effect.
            if (timeoutFuture.isCancelled()) {
                return;
            }
            // Passing true interrupts the timer thread if the task is running at that moment.
            timeoutFuture.cancel(true);

        }
    }

    @Override
    public void onDataAllReturn(final JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {
        // Replies go further only for a logged-in account on this page's cid and a user found by
        // requestId; all others are ignored without a message.
        final PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            return;
        }
        PbUser pbUser = PbJYDataManager.getInstance().getUserByCid(requestId);
        if (pbUser == null) {
            return;
        }
        // Both this class and the Presenter take 90002 replies, and hasnext tells them apart: 6032
        // here, 20009 there.
        if (responseDataId != 90002) {
            return;
        }
        if (hasnext != 6032) {
            return;
        }
        // Only users whose login type is "0" or "6" are handled.
        if (!("0".equalsIgnoreCase(pbUser.getLoginType()) || "6".equalsIgnoreCase(pbUser.getLoginType()))) {
            return;
        }

        // Key "1" carries the error number, and any negative value ends the load; for example "-3"
        // gives -3, and the timer is cancelled before handling.
        int errorNo = PbSTD.StringToInt(jsonObj.getAsString("1"));
        if (errorNo < 0) {
            cancelTimeout();
            handleErrorCode(errorNo);
            return;
        }

        // The first entry of the data array holds the user's fields. An empty array ends the page
        // through a dialog that cannot be dismissed any other way.
        JSONArray userInfoArray = (JSONArray) jsonObj.get("data");
        if (Utils.isEmpty(userInfoArray)) {
            cancelTimeout();
            showAlertDialog("用户信息为空", "退出", v -> finish());
            return;
        }
        final JSONObject jso = (JSONObject) userInfoArray.get(0);
        if (jso == null) {
            handleErrorCode(errorNo);
            return;
        }
        cancelTimeout();
        // Filling the data and enabling the modify button are posted to the worker pool rather
        // than done on the reply thread.
        post(() -> {
            dataManager.setPersonalData(jso);
            dataManager.editeable.isModifyBtnClickable.set(true);
        });
    }

    @Override
    protected void onResume() {
        // The activity registers on every resume and unregisters on every pause, so handler
        // callbacks reach it only while it is in the foreground. The base onCreate also registers
        // it once.
        super.onResume();
        ((TradeDetailHandler) mBaseHandler).addOnMsgListeners(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        // Closing the verify dialog on pause keeps it from staying up over a page that is no
        // longer visible.
        if (presenter == null) {
            return;
        }
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already cleared the handler's listeners and queue; this then drops
        // any pending timer.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    private void queryUserInfo() {
        // With cid -1 no request is sent, so only the timeout dialog ends the wait.
        if (cid == -1) {
            return;
        }
        tradeService.WTRequest(mOwner, mReceiver, cid, 6032, "");
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {
        // Only the timeout's -9887 message is handled; the dialog's button finishes the activity.
        if (!(msg.what == -9887)) {
            return;
        }
        showAlertDialog("查询用户信息失败","退出", v -> finish());
    }

    private void showAlertDialog(String msg, String showToMsgId, View.OnClickListener onClickListener) {
        PbAlertDialog pbAlertDialog = new PbAlertDialog(this);
        PbAlertDialog builder = pbAlertDialog.builder();
        // Both cancel paths are turned off, so the positive button is the only way out.
        builder.setCancelable(false).setCanceledOnTouchOutside(false).setMsg(msg).setPositiveButton(showToMsgId, onClickListener);
        pbAlertDialog.show();
    }

    private void handleErrorCode(int errorNo) {

    }

    @Override
    protected int getOwner() {
        // All three ids are 820000. The base onCreate copies them into mOwner, mReceiver and
        // mPagerId, which the requests and the Presenter use.
        return 820000;
    }

    @Override
    protected int getPagerId() {
        return 820000;
    }

    @Override
    protected int getReceiver() {
        return 820000;
    }
}
