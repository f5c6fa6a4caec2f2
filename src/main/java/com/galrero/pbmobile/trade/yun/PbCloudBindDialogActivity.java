package com.galrero.pbmobile.trade.yun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * Translucent host for the cloud-account bind prompt and its error prompt; each one shows only
 * when its own extra is present, and any button finishes the activity unless a bind prompt is
 * still waiting for an answer.
 */
public class PbCloudBindDialogActivity extends FragmentActivity {

    private boolean mBindPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bind runs before error, so when both extras are present the error dialog is created
        // last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_cloud_dialog_bind_activity);
        Intent intent = getIntent();
        showBindDialog(intent);
        showErrorDialog(intent);
    }

    private void showErrorDialog(Intent intent) {
        String errorMsg = intent.getStringExtra("errMsg");
        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        PbAlertDialog dialog = new PbAlertDialog(this);
        // Dismissing by any route also closes the host activity, so no blank screen is left
        // behind, unless a bind dialog is still waiting for an answer.
        dialog.setOnDismissListener(dialog1 -> {
            if (!mBindPending) finish();
        });
        dialog.builder().setMsg(errorMsg).setNegativeButton("确定", view -> {
            dialog.dismiss();
            if (!mBindPending) finish();
        }).setCancelable(false).setTitle("提示").show();
    }

    /**
     * Nothing shows without "current_user_info". Text and positive label fall back to fixed
     * defaults when their extras are empty.
     */
    private void showBindDialog(Intent intent) {
        PbBindAccountManager.BasicUserInfo userInfo = intent.getParcelableExtra("current_user_info");
        if (userInfo == null) return;
        PbAlertDialog dialog = new PbAlertDialog(this);
        String dialogContent = intent.getStringExtra("dialog_content");
        String contentMsg = TextUtils.isEmpty(dialogContent) ? "是否绑定当前的交易账号" : dialogContent;
        String positiveBtnContent = intent.getStringExtra("positive_btn_content");
        String positiveBtn = TextUtils.isEmpty(positiveBtnContent) ? "绑定" : positiveBtnContent;
        boolean isReplace = intent.getBooleanExtra("isReplace", false);
        // When not replacing, "-1" goes to onUserConfirmBind as the bindID.
        String bindID = isReplace ? intent.getStringExtra("bindID") : "-1";
        // Not cancelable and not closed by outside touch, so the user must answer with confirm or
        // cancel and the manager always receives one of the two calls.
        mBindPending = true;
        dialog.builder().setCancelable(false).setMsg(contentMsg).setPositiveButton(positiveBtn, v -> {
            PbBindAccountManager.getInstance().onUserConfirmBind(isReplace, userInfo, bindID);
            mBindPending = false;
            dialog.dismiss();
            finish();
        }).setNegativeButton("取消", v -> {
            PbBindAccountManager.getInstance().onUserCancel(userInfo);
            mBindPending = false;
            dialog.dismiss();
            finish();
        }).setCanceledOnTouchOutside(false).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns the new extras. In this path the
        // error dialog is shown before the bind dialog, the opposite of onCreate.
        setIntent(intent);
        showErrorDialog(getIntent());
        showBindDialog(getIntent());
    }

    /**
     * The back key is ignored so that the dialog can only be closed by its buttons.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
