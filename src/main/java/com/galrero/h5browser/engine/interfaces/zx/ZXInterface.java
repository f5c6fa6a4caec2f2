package com.galrero.h5browser.engine.interfaces.zx;

/**
 * H5自选接口声明，由 PbZXImpl 实现
 */
public interface ZXInterface {

    /**
     * The list comes back as a single String.
     */
    String getSelfStock(int type);
}
