package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * 云交易账号绑定完成回调(一次性，回调后即被清除)
 */
public interface OnBindingAccount {

    /**
     * 当前交易账号已与云交易服务绑定
     */
    void onBindingComplete();
}
