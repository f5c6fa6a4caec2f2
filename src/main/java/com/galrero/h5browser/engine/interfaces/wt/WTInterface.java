package com.galrero.h5browser.engine.interfaces.wt;

/**
 * H5交易接口声明，由 PbWTImpl 实现
 */
public interface WTInterface {
}
