/*
 * Stand-in for the futures account-opening SDK's com.cfmmc.app.sjkh.MainActivity (the CFMMC
 * account-opening library can't be had). The app starts it with extras such as "brokerId",
 * "channel", "mobile" and "packName".
 *
 * The real screen runs the online account opening against the CFMMC service. The stand-in can
 * open no account: it shows the user that online account opening is not available here and which
 * broker was asked for, and goes back.
 */
package com.cfmmc.app.sjkh;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("期货开户");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        String brokerId = getIntent().getStringExtra("brokerId");
        text.setText("暂不支持在线开户" + (brokerId == null || brokerId.isEmpty() ? "" : "\n期货公司：" + brokerId));
        layout.addView(text);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(v -> finish());
        layout.addView(back);
        setContentView(layout);
    }
}
