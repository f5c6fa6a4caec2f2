/*
 * Hosts PbTradeLoginFragment in login-other mode as page 802005. The screen closes as soon as the
 * fragment reports a completed login through gotoTradeGuideFragment. setLoginOther(true) is called
 * before the fragment is added, so the fragment already has its mode when it is attached.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

/**
 * 登录其他账号（页面 802005，账号切换页的"登录其他账号"也打开它）。
 * 页内是交易登录页，以"登录其他账号"方式显示：有返回键，不显示新/已登录账号的选择；
 * 登录成功后关闭本页，回到打开它的页面。
 */
public class PbTradeLoginOtherActivity extends PbBaseActivity implements PbOnTradeFragmentListener {

    private PbTradeLoginFragment loginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_other_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        mPagerId = 802005;

        FragmentManager fragmentManager = getSupportFragmentManager();
        loginFragment = new PbTradeLoginFragment();
        loginFragment.setLoginOther(true);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.flayout_trade_login_other, loginFragment, loginFragment.getClass().getName());
        // commitAllowingStateLoss lets the add go ahead even if the activity state has already
        // been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void gotoLoginFragment() {
        // 本页只有登录页
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        // 新账号已登录并成为当前账号，回到原来的页面
        finish();
    }
}
