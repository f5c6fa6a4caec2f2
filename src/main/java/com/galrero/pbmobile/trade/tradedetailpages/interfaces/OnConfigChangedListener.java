package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Listener that PbTradeOrderConfig holds for changes of the order page's settings. The settings
 * call no method of it yet, so it declares none.
 */
public interface OnConfigChangedListener {
}
