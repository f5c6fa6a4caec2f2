/*
 * Lets page JavaScript queue information-service requests, either as a JSON string or as a URL,
 * for lists or for details. Each method returns -1 when isModuleReady fails. Otherwise it passes
 * the engine's mOwner and mReceiver plus the argument to the matching infor* call of the service
 * and returns that call's int result.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.informationservice.PbInformationService;

public class PbINFOImpl extends PbBaseModule<PbInformationService> implements INFOInterface
{
    /**
     * A field initializer runs only after the superclass constructor returns, so this lookup
     * happens after super(pbEngine) and the service is not yet set while the base constructor
     * runs.
     */
    private final PbInformationService infoService = (PbInformationService) PbH5Utils.queryModule("PbModuleInformation");

    protected PbINFOImpl(PbEngine pbEngine)
    {
        super(pbEngine);
    }

    // 插入查询列表请求队列(Json方式)
    @Override
    @JavascriptInterface
    public int infoQueryListWithJson(String json) {
        if (!isModuleReady()) {
            return -1;
        }
        // The service's int result is returned unchanged, so -1 here may also come from the
        // service rather than from the readiness check.
        return infoService.inforQueryListWithJson(engine.mOwner, engine.mReceiver, json);
    }

    // 插入查询列表(需结果)请求队列(Json方式)
    @Override
    @JavascriptInterface
    public int infoQueryListWithJsonRe(String json) {
        if (!isModuleReady()) {
            return -1;
        }
        return infoService.inforQueryListWithJsonRe(engine.mOwner, engine.mReceiver, json);
    }

    // 插入查询详情请求队列(Json方式)
    @Override
    @JavascriptInterface
    public int infoQueryDetailWithJson(String json) {
        if (!isModuleReady()) {
            return -1;
        }
        return infoService.inforQueryDetailWithJson(engine.mOwner, engine.mReceiver, json);
    }

    // 插入查询列表请求队列(Url方式)
    @Override
    @JavascriptInterface
    public int infoQueryListWithUrl(String url) {
        if (!isModuleReady()) {
            return -1;
        }
        // The URL string is forwarded unchanged.
        return infoService.inforQueryListWithUrl(engine.mOwner, engine.mReceiver, url);
    }

    // 插入查询列表请求队列(Url方式)(需结果)
    @Override
    @JavascriptInterface
    public int infoQueryListWithUrlRe(String url) {
        if (!isModuleReady()) {
            return -1;
        }
        return infoService.inforQueryListWithUrlRe(engine.mOwner, engine.mReceiver, url);
    }

    // 插入查询详情请求队列(Url方式)
    @Override
    @JavascriptInterface
    public int infoQueryDetailWithUrl(String url) {
        if (!isModuleReady()) {
            return -1;
        }
        return infoService.inforQueryDetailWithUrl(engine.mOwner, engine.mReceiver, url);
    }

    /**
     * Names this module INFO through PbMODULE_NAME.
     */
    @Override
    protected PbMODULE_NAME getCurrentModuleEnum()
    {
        return PbMODULE_NAME.INFO;
    }
}
