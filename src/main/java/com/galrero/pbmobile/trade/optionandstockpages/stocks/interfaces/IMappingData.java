package com.galrero.pbmobile.trade.optionandstockpages.stocks.interfaces;

/**
 * Maps a value read from a trade record to the text that a list shows (see OptionStockUtils.mapData).
 */
public interface IMappingData {

    /**
     * Gets the raw field value of the record and returns the text shown in its place.
     */
    String map(String value);
}
