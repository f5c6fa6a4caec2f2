/*
 * Web page activity with a native header offering back, close and home controls around the web
 * view. initViewCtrl sets the layout, keyboard mode and blue status bar, then binds the header and
 * web view. Only after that does it set the page id and handler in inherited fields. Back steps
 * through web history before closing, while close and the button finish at once.
 */
package com.galrero.pbmobile.home;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbWebViewWithNativeTitleActivity extends PbWebViewBaseActivity implements View.OnClickListener {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_qa_system_webview_activity);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        // Views are bound only after setContentView, because findViewById searches that layout.
        initWebView();
        readIntentExtras();
    }

    private void initWebView()
    {
        mIvBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first and finishes only when there is no earlier
                // page.
                if (canGoBack())//如若可以返回上页
                {
                    goBack();
                }
                else
                {
                    finish();
                }
            }
        });
        mIvClose = (ImageView) findViewById(R.id.img_public_right_close);
        mIvClose.setVisibility(View.VISIBLE);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        mTvTitle.setVisibility(View.VISIBLE);
        //用来返回首页
        mTvBackToHome = (TextView) findViewById(R.id.tv_public_head_right);
        // The home link starts hidden, and nothing in this class shows it.
        mTvBackToHome.setVisibility(View.GONE);
        mTvBackToHome.setText(getResources().getString(R.string.IDS_shouye));
        mTvBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // closeH5Page runs before finish, so leaving through home always goes through it
                // first.
                closeH5Page();

                finish();
            }
        });

        mPbWebView = (PbWebView) findViewById(R.id.pbwv_qasys);

        btn_jyjsd = (Button) findViewById(R.id.btn_jyjsd);

        btn_jyjsd.setOnClickListener(this);
        // The button starts disabled, so its click handler cannot fire until something enables it.
        btn_jyjsd.setEnabled(false);
    }

    private void readIntentExtras() {
        // No extras are read here; this only sets the page id and the handler.
        mPagerId = 900004;
        mBaseHandler = mHandler;
    }

    @Override
    public void onClick(View view) {
        // Only the button registered with this listener is handled, and it finishes the activity.
        if (view.getId() == R.id.btn_jyjsd) {
            finish();
        }
    }
}
