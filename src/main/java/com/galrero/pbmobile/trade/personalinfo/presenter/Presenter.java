/*
 * Handles the personal-info page's user actions and the reply to a save. Modify opens a dialog for
 * name and ID number. Confirming compares these with the loaded data on a background thread and,
 * on a match, turns on editing. Save collects the bound fields into a JSON request sent as 20009.
 * Its 90002 reply, told apart by hasnext, reaches onDataAllReturn, which shows the outcome and
 * re-queries with 6032. Every step moves the three editeable flags, which the layout reads,
 * through a fixed sequence.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.tradeModule.PbTradeRequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class Presenter implements OnHandlerMsgListener {
    /**
     * Static, so one thread serves every Presenter in the process, and their verify and save jobs
     * run one at a time in call order. Nothing here shuts it down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PersonalDataManager dataManager;
    private final PbTradeRequestService tradeService;
    private final int owner;
    private final Activity activity;
    private final Dialog dialog;
    private final int receiver;
    private VerifyBean verifyBean;
    private final int cid;
    private OnSaveClicked saveClickListener;

    public Presenter(Activity activity, PersonalDataManager dataManager, PbTradeRequestService tradeService, int owner, int receiver, int cid) {
        this.activity = activity;
        // One dialog is made per Presenter and reused; onModifyBtnClicked swaps in fresh content
        // each time.
        dialog = new Dialog(activity, R.style.ConfirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dataManager = dataManager;
        this.tradeService = tradeService;
        this.owner = owner;
        this.receiver = receiver;
        this.cid = cid;
    }

    public void onModifyBtnClicked() {
        PbPersonalInfoVerifyNameIdBinding verifyNameIdBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.pb_personal_info_verify_name_id, null, false);
        // A new VerifyBean each time discards earlier input when the dialog reopens.
        // onPersonalInfoConfirmedClicked reads this field, so it works only after this method has
        // run.
        verifyBean = new VerifyBean();
        verifyNameIdBinding.setIdcardinfo(verifyBean);
        verifyNameIdBinding.setPresenter(this);
        dialog.setContentView(verifyNameIdBinding.getRoot());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onPause() {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    public void onPersonalInfoConfirmedClicked() {
        String idCardNum = verifyBean.idCardNum.get();
        // Both fields must be non-empty and the ID at least 18 characters. A 17-character entry
        // stops here with a toast; 18 or more goes on to the background check.
        if (TextUtils.isEmpty(verifyBean.idCardName.get()) || TextUtils.isEmpty(idCardNum)) {
            Toast.makeText(activity, "请输入姓名和身份证", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!(idCardNum.length() >= 18)) {
            Toast.makeText(activity, "请输入正确的身份证", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.dismiss();
        Toast.makeText(activity, "正在验证", Toast.LENGTH_SHORT).show();

        // All flags go false before the check, so no other modify or edit can start while it runs.
        dataManager.editeable.isInEditingMode.set(false);
        dataManager.editeable.isModifyBtnClickable.set(false);
        dataManager.editeable.isEditable.set(false);

        executor.execute(() -> {
            try {
                // A fixed one-second pause before comparing; an interrupt only shortens it.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean verifyResult;
            // Success needs an exact match of both name and number against the loaded data, and
            // then editing turns on while the modify button stays off. A mismatch re-enables the
            // modify button and shows its toast on the UI thread.
            if (verifyBean.idCardName.get().equals(dataManager.personalData.idCardName) && idCardNum.equals(dataManager.personalData.idCardNumber)) {
                verifyResult = true;
                dataManager.editeable.isModifyBtnClickable.set(false);
                dataManager.editeable.isEditable.set(true);
            } else {
                verifyResult = false;
                activity.runOnUiThread(() -> Toast.makeText(activity, "身份信息验证失败", Toast.LENGTH_SHORT).show());
                dataManager.editeable.isModifyBtnClickable.set(true);
                dataManager.editeable.isEditable.set(false);
            }
            // isInEditingMode mirrors the result, so it is true only after a successful match.
            dataManager.editeable.isInEditingMode.set(verifyResult);
        });
    }

    public void onBackPressed() {
        activity.onBackPressed();
    }

    public void onSaveClicked(View v) {
        // While the save is pending, the page is in editing mode but the fields are locked.
        // saveClickListener must already be set, as the activity does in onCreate, or this throws.
        dataManager.editeable.isInEditingMode.set(true);
        dataManager.editeable.isEditable.set(false);
        saveClickListener.onSaveClicked();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }

        executor.execute(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            PersonalInfoBean personalData = dataManager.personalData;
            // Address, post code, phone numbers and email come from the bound observables; ID type
            // and number come from plain fields.
            jsonObject.put("929", personalData.address.get());
            jsonObject.put("930", personalData.postCode.get());
            jsonObject.put("414", personalData.tel.get());
            jsonObject.put("281", personalData.cellNumber.get());
            jsonObject.put("920", personalData.email.get());
            jsonObject.put("407", personalData.idCardType);
            jsonObject.put("310", personalData.idCardNumber);
            String s = jsonObject.toJSONString();
            try {
                // Escaping every % and + first makes decode give back the same text, and decode
                // cannot meet a malformed escape. For example, "a+b%" becomes "a%2Bb%25" and
                // decodes back to "a+b%".
                s = URLDecoder.decode(s.replace("%", "%25").replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The flags are reset as soon as the call returns, before any reply. onDataAllReturn
            // later sets them to the same values.
            int requestId = tradeService.WTRequest(owner, receiver, cid, 20009, s);
            dataManager.editeable.isModifyBtnClickable.set(true);
            dataManager.editeable.isEditable.set(false);
            dataManager.editeable.isInEditingMode.set(false);
            // A -1 from WTRequest is handled as a failed send. A toast appears, and a fresh 6032
            // query on the UI thread reloads the stored data.
            if (requestId == -1) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "修改用户信息失败", Toast.LENGTH_SHORT).show();
                    tradeService.WTRequest(owner, receiver, cid, 6032, "");
                });
            }
        });
    }

    @Override
    public void onDataAllReturn(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {
        // Only 90002 replies with hasnext 20009, the save request, are handled here; the activity
        // takes the 6032 ones.
        if (responseDataId != 90002) {
            return;
        }
        if (hasnext != 20009) {
            return;
        }
        Activity activity;
        String msgId;
        // An errno below zero picks the failure text. Either way the data is re-queried, so the
        // page shows what the server holds.
        if (errno < 0) {
            activity = this.activity;
            msgId = "修改信息失败";
        } else {
            activity = this.activity;
            msgId = "修改完成";
        }
        Toast.makeText(activity, msgId, Toast.LENGTH_SHORT).show();
        queryUserInfo();

        // The flags end as they do after loading: fields locked, not editing, modify button
        // enabled.
        dataManager.editeable.isEditable.set(false);
        dataManager.editeable.isInEditingMode.set(false);
        dataManager.editeable.isModifyBtnClickable.set(true);
    }

    @Override
    public void onDataPush(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onDataRepReturn(JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle data, JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {

    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jsonObj, int responseDataId, int requestId, int hasnext, int packetId, int localEncode, int errno) {
        return true;
    }

    private void queryUserInfo() {
        // No request is sent when cid is -1.
        if (cid == -1) {
            return;
        }
        tradeService.WTRequest(owner, receiver, cid, 6032, "");
    }

    /**
     * Must be called before onSaveClicked can run, since that method calls the listener without a
     * null check.
     */
    public void setOnSaveClickedListener(OnSaveClicked saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    public interface OnSaveClicked {
        void onSaveClicked();
    }
}
