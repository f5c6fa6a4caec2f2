/*
 * Module that takes on the WTInterface contract, which declares no methods, and reports
 * PbMODULE_NAME.WT as its identity.
 */
package com.galrero.h5browser.engine.impl;

import com.galrero.h5browser.engine.interfaces.wt.WTInterface;

/**
 * 交易模块，以 pbEWT 注入页面
 */
public class PbWTImpl extends PbBaseModule implements WTInterface {

    PbWTImpl(PbEngine engine) {
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WT;
    }
}
