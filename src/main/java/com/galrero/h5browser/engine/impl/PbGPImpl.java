/*
 * Module whose only behaviour of its own is reporting PbMODULE_NAME.GP as its identity.
 */
package com.galrero.h5browser.engine.impl;

/**
 * GP模块，以 pbEGP 注入页面
 */
public class PbGPImpl extends PbBaseModule {

    PbGPImpl(PbEngine engine) {
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.GP;
    }
}
