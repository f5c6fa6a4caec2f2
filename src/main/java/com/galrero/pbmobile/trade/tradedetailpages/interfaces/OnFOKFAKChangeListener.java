package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Listener that TradeOrderManager holds for the FOK/FAK order attribute switches. The manager
 * calls no method of it yet, so it declares none.
 */
public interface OnFOKFAKChangeListener {
}
