/*
 * Stand-in for the Priderex face SDK's com.priderex.face.OfflineFaceLivenessActivity: the face
 * liveness screen, started with the action list in extra "data" and answering result code 2008
 * (and PriderexAuthSDK.bestFaceData) when the person passed.
 *
 * The vendor's liveness engine (a native face tracker) can't be had, so no check can be made. The
 * stand-in shows the user that the check is not available and returns RESULT_CANCELED; it never
 * answers 2008 and never fills bestFaceData.
 */
package com.priderex.face;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfflineFaceLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        setTitle("活体检测");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("本设备不支持活体检测，无法完成人脸认证");
        layout.addView(text);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        layout.addView(back);
        setContentView(layout);
    }
}
