/*
 * Holds one page's current Handler, which PbUIManager reads through the package-private
 * getHandler.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Handler;

/**
 * 页面监听：每个页面ID注册一个，页面显示时登记自己的Handler，PbUIManager把模块数据发给栈顶页面的Handler。
 */
public abstract class PbUIListener {
    private Handler mHandler;

    public void regHandler(Handler handler) {
        mHandler = handler;
    }

    public void unRegHandler() {
        // After this, PbUIManager's forwarding drops messages for this page.
        mHandler = null;
    }

    Handler getHandler() {
        return mHandler;
    }
}
