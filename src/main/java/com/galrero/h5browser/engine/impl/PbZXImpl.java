/*
 * Gives page JavaScript the ZX module's stock list. When the module is enabled, getSelfStock
 * passes the type to PbLocalDataAccess and returns its string; otherwise it returns "".
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;
import com.galrero.uimanager.data.PbLocalDataAccess;

public class PbZXImpl extends PbBaseModule implements ZXInterface {

    PbZXImpl(PbEngine engine) {
        super(engine);
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum () {
        return PbMODULE_NAME.ZX;
    }

    @JavascriptInterface
    @Override
    public String getSelfStock (int type) {
        if (!isModuleEnabled()) {
            return "";
        }
        return PbLocalDataAccess.getInstance().getSelfStock(type);
    }
}
