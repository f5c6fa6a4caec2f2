/*
 * Same web page setup as the no-title activity, but with its own layout and page id. It makes the
 * status bar translucent instead of tinting it blue.
 */
package com.galrero.pbmobile.home;

import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

public class PbWebViewNoNativeTitleStatusBarActivity extends PbWebViewBaseActivity {

    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_public_webview_statusbar_activity);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mBaseHandler = mHandler;
        mPagerId = 900014;
        // Status bar translucency is applied last, after the content view and web view are in
        // place.
        systemBarEngine.setStatusBarTranslucentOrNot(true,null,false);
    }
}
