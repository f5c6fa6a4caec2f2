package com.galrero.tradeserver;

import com.galrero.hqunit.jni.PbHQServer;

/**
 * Last prices for the trade server stand-in (PbTradeServer): the last price that the quote
 * stand-in (PbHQServer, data stubs/com/galrero/hqunit/jni/hqmarket.json) shows now for the
 * contract's quote market and code, so an order at the price a quote page shows fills as it would
 * against that market. The quote code is the trade code without brackets, as the app converts it
 * (trade "Au(T+D)" is quote "AuT+D"). Contracts the quote stand-in doesn't list get NaN (the book
 * then uses its own price). Also the name the quote stand-in gives a contract whose data has none
 * (the chains' stocks, and the options, whose names hold the expiry month that the quote stand-in
 * computes from the date), and the codes of a quote market (a chain: an exchange's stocks, or an
 * option chain, which the quote stand-in lists from the date).
 */
class PbTradePrices implements PbTradeBook.PriceSource {

    @Override
    public double lastPrice(PbTradeBook.Contract contract) {
        if (contract.hqMarket == 0) {
            return Double.NaN;
        }
        String hqCode = contract.code.replace("(", "").replace(")", "");
        return PbHQServer.getInstance().lastPrice(contract.hqMarket, hqCode);
    }

    @Override
    public java.util.List<String> codes(int hqMarket) {
        return PbHQServer.getInstance().contractCodes(hqMarket);
    }

    @Override
    public String name(PbTradeBook.Contract contract) {
        return contract.hqMarket == 0 ? null : PbHQServer.getInstance().contractName(contract.hqMarket, contract.code);
    }
}
