package com.galrero.tradeserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Last prices for the trade server stand-in (PbTradeServer), read from the quote stand-in's market
 * data file (stubs/com/galrero/hqunit/jni/hqmarket.json): a contract's last price is its previous
 * close moved by today's change (preClose x (1 + change / 100)), rounded to its decimals. The file
 * is read again when it changes; contracts it doesn't list get NaN (the book then uses its own
 * price).
 */
class PbTradePrices implements PbTradeBook.PriceSource {
    /** The quote stand-in's market file, relative to the project folder. */
    static final String MARKET_FILE = "stubs/com/galrero/hqunit/jni/hqmarket.json";

    private final File mFile;
    private long mReadStamp = -1;
    private Map<String, Double> mPrices = new HashMap<>();

    PbTradePrices() {
        this(new File(System.getProperty("user.dir"), MARKET_FILE));
    }

    PbTradePrices(File marketFile) {
        mFile = marketFile;
    }

    @Override
    public synchronized double lastPrice(PbTradeBook.Contract contract) {
        if (contract.hqMarket == 0) {
            return Double.NaN;
        }
        long stamp = mFile.exists() ? mFile.lastModified() : 0;
        if (stamp != mReadStamp) {
            mPrices = read();
            mReadStamp = stamp;
        }
        Double price = mPrices.get(contract.hqMarket + "|" + contract.code);
        return price == null ? Double.NaN : price;
    }

    private Map<String, Double> read() {
        Map<String, Double> prices = new HashMap<>();
        if (!mFile.exists()) {
            return prices;
        }
        Object data;
        try (InputStream in = new FileInputStream(mFile)) {
            data = JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return prices;
        }
        if (!(data instanceof JSONObject) || !(((JSONObject) data).get("markets") instanceof JSONArray)) {
            return prices;
        }
        for (Object m : (JSONArray) ((JSONObject) data).get("markets")) {
            JSONObject market = (JSONObject) m;
            Object contracts = market.get("contracts");
            if (!(contracts instanceof JSONArray) || !(market.get("id") instanceof Number)) {
                continue;
            }
            int id = ((Number) market.get("id")).intValue();
            for (Object c : (JSONArray) contracts) {
                JSONObject contract = (JSONObject) c;
                if (!(contract.get("preClose") instanceof Number)) {
                    continue;
                }
                double preClose = ((Number) contract.get("preClose")).doubleValue();
                double change = contract.get("change") instanceof Number ? ((Number) contract.get("change")).doubleValue() : 0;
                int decimals = contract.get("decimal") instanceof Number ? ((Number) contract.get("decimal")).intValue() : 2;
                double scale = Math.pow(10, decimals);
                prices.put(id + "|" + contract.getAsString("code"), Math.round(preClose * (1 + change / 100) * scale) / scale);
            }
        }
        return prices;
    }
}
