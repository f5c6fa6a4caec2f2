package com.galrero.pbmobile.home;

/**
 * 交易登录页、交易引导页与所在界面的交互
 */
public interface PbOnTradeFragmentListener {

    /**
     * 显示交易登录页
     */
    void gotoLoginFragment();

    /**
     * 登录成功后显示交易引导页
     *
     * @param loginType 登录类型
     */
    void gotoTradeGuideFragment(String loginType);
}
