/*
 * Wait screen with a spinner and a binding message, built in code. It closes itself on an intent
 * whose PbCloud.DISMISS_PROGRESS extra is true. That intent may start it fresh or reach a running
 * instance through onNewIntent.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.cloudtrade.PbCloud;

/**
 * 绑定云交易账号期间的等待界面，挡住其他操作。PbBindAccountManager 以带
 * "dismissProgress"=true 的Intent再次打开它时关闭。
 */
public class PbCloudBindProgressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the dismiss intent comes first, the screen finishes at once without drawing, so it
        // does not stay open.
        if (isDismissIntent(getIntent())) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText(R.string.IDS_cloud_binding);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        setContentView(root);
        // Touches outside the window do not close it, in line with the ignored back key below.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isDismissIntent(intent)) {
            finish();
        }
    }

    private static boolean isDismissIntent(Intent intent) {
        // A missing extra reads as false, so an ordinary launch keeps the screen open.
        return intent != null && intent.getBooleanExtra(PbCloud.DISMISS_PROGRESS, false);
    }

    /**
     * 等待期间不能返回
     */
    @Override
    public void onBackPressed() {
    }
}
