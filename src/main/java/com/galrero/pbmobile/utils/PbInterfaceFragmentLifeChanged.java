package com.galrero.pbmobile.utils;

/**
 * Fragment可见状态变化回调(PbBaseFragment 在 onResume/onStop/onHiddenChanged 时通知)
 */
public interface PbInterfaceFragmentLifeChanged {

    /**
     * @param isResumed true: Fragment显示在前台  false: 隐藏或停止
     */
    void onFragmentResumeChanged(boolean isResumed);
}
