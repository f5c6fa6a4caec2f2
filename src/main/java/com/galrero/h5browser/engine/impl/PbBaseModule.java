/*
 * Base for engine modules that pages call into. Every availability check (ready, available,
 * callable) ends in isModuleEnabled, which asks the PbConfManager singleton whether the engine's
 * current URL may use the module that the subclass names. A null engine gives a null URL to the
 * permission query, an empty string from getCurrentUrl, and a null Handler, so subclasses must
 * allow for all three.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

/**
 * H5引擎模块基类，各模块以 JavascriptInterface 注入页面。
 * 模块是否可用由当前页面地址和权限配置决定(PbConfManager.queryPermission)。
 *
 * @param <T> 模块背后的服务类型
 */
public abstract class PbBaseModule<T> {

    protected final PbEngine engine;

    protected PbBaseModule(PbEngine engine) {
        this.engine = engine;
    }

    /**
     * 当前模块名称
     */
    protected abstract PbMODULE_NAME getCurrentModuleEnum();

    /**
     * 当前页面是否有权使用本模块
     */
    protected boolean isModuleEnabled() {
        // A null engine still reaches queryPermission, with a null URL, so the configuration alone
        // decides that case.
        String url = engine == null ? null : engine.getCurrentUrl();
        return PbConfManager.getInstance().queryPermission(url, getCurrentModuleEnum());
    }

    /**
     * 模块可以被调用(行情、资讯模块使用)
     */
    protected boolean isModuleReady() {
        return isModuleEnabled();
    }

    /**
     * 模块可以被调用(网络请求模块使用)
     */
    protected boolean isModuleAvailable() {
        return isModuleEnabled();
    }

    /**
     * 模块可以被调用(系统模块使用)
     */
    protected boolean isModuleCallable() {
        return isModuleEnabled();
    }

    /**
     * 当前页面地址
     */
    protected String getCurrentUrl() {
        return engine == null ? "" : engine.getCurrentUrl();
    }

    /**
     * 结果回传页面所用的Handler
     */
    protected Handler getHandler() {
        return engine == null ? null : engine.mHandler;
    }
}
