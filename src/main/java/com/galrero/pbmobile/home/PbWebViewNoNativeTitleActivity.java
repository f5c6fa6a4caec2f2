/*
 * Web page activity with no native title bar. It sets the layout, keyboard mode and blue status
 * bar, then hands the web view, handler and page id to inherited fields. A key press may finish it
 * early.
 */
package com.galrero.pbmobile.home;

import android.view.KeyEvent;
import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbWebViewNoNativeTitleActivity extends PbWebViewBaseActivity {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_public_webview_activity);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint();

        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mBaseHandler = mHandler;

        mPagerId = 900005;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When back info is not set and the web view's static mShouldFinish flag is raised, any
        // key press finishes the page. The event is still passed to the superclass either way.
        if (!mbBackInfo)
        {
            if (PbWebView.mShouldFinish) //需要结束时直接finish页面
            {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
