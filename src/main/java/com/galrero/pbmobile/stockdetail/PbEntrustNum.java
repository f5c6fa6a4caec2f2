package com.galrero.pbmobile.stockdetail;

/**
 * An order placed by quick trade, kept so it can be cancelled automatically: its order number
 * (wtbh), the login type of the account that placed it, the half-second ticks it has waited, and whether
 * automatic cancelling (ZDCD) still applies to it.
 */
public class PbEntrustNum
{
    public String wtbh;
    public String loginType;
    public int time;
    /**
     * Starts true, so each new record is open to automatic cancelling.
     */
    public boolean isZDCD = true;
}
