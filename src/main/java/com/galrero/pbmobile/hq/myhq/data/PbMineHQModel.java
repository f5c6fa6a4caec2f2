package com.galrero.pbmobile.hq.myhq.data;

/**
 * One tab of "my quotes": the market (or page) id, its type (0 stocks, 1 futures, 2 options,
 * 3 outer markets, 4 spot, 5 gold, 7 futures options), its full and short names, and whether it
 * is the trailing "edit" entry instead of a market.
 */
public class PbMineHQModel
{
    public int id;
    public int hqType;
    public String marketName;
    /**
     * A null or empty value makes PbOtherAdapter treat the entry as a placeholder.
     */
    public String shortName;
    public boolean footer;
}
