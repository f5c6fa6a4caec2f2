/*
 * Hosts PbTradeLoginFragment in quick-trade mode, passing it the LOGINTYPE and USE_LOGINTYPE
 * extras set by PbQuickTradeManager.openLoginPage; when the fragment reports success the screen
 * closes and loginSuccess resumes the stored request.
 */
package com.galrero.pbmobile.trade.quick;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;

/**
 * 快速交易登录页面
 */
public class PbTradeLoginActivity extends PbBaseActivity implements PbOnTradeFragmentListener{
    private Context appContext;

    private PbTradeLoginFragment loginFragment;
    private FragmentManager fragmentManager;

    @Override
	public void onPreCreated() {
		super.onPreCreated();

        appContext = getApplicationContext();

		// The layout is set before updatePageMonitor because the fragment goes into
		// flayout_content.
		setContentView(R.layout.pb_activity_quick_trade_login);

        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        updatePageMonitor();
    }

    private void updatePageMonitor() {
        Intent intent = getIntent();

        // Manager and fragment are reused when already built; an added fragment is shown again,
        // otherwise it is added with its class name as tag.
        if (fragmentManager==null) {
            fragmentManager  = getSupportFragmentManager();
        }
        if (loginFragment == null) {
            loginFragment = new PbTradeLoginFragment();
        }

        String linkType = intent.getStringExtra("LOGINTYPE");
        boolean setType = intent.getBooleanExtra("USE_LOGINTYPE", false);
        loginFragment.setLoginType(linkType,setType);
        loginFragment.setQuickTrade(true);
        String name = loginFragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (loginFragment.isAdded()) {
            ft.show(loginFragment);
        } else {
            ft.add(R.id.flayout_content,  loginFragment, name);
        }

        ft.commitAllowingStateLoss();
    }

    @Override
    public void gotoLoginFragment() {
    	
    }

	@Override
	public void gotoTradeGuideFragment(String loginType){
        // Closes this screen, then lets the manager show the dialog or page for the stored
        // request.
        finish();
        PbQuickTradeManager.getInstance().loginSuccess();
	}

}
