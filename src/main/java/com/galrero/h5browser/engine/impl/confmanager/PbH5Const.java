/*
 * Holds only limits as static constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.galrero.h5browser.engine.impl.confmanager;

/**
 * H5引擎常量
 */
public class PbH5Const {

    /**
     * 通知栏同时保留的消息通知数，通知id在 0 ~ PB_MAX_NOTIFICATION_LIMIT-1 之间循环
     */
    public static final int PB_MAX_NOTIFICATION_LIMIT = 20;

    /**
     * 同时显示的消息弹窗数，超出时关闭最早的弹窗
     */
    public static final int PB_MAX_NOTIFICATION_POPUP_WINDOW = 3;

    private PbH5Const() {
    }
}
