/*
 * Holds the stock trade page layout config as a lazily created singleton that provides a built-in
 * JSON document and a config file name. The JSON has three sections: "dealings", "entrust" and
 * "position". Each section is an ordered array of column objects, followed by marker objects
 * flagged "isExtra" or, in "position" only, "isMoneyInfo". A column object gives a title, a
 * fractional width, an alignment and one or more comma-separated field numbers in
 * subscriptionInfo. Entry order matters, because StockPositionListItem places its buttons by index
 * in the position array.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.BaseConfig;

public class StockConfig extends BaseConfig {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * object.
     */
    private static volatile StockConfig instance;

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private StockConfig() {
        // single
    }

    /**
     * The JSON is written as a Java string literal, so every inner quote is escaped. A missing
     * comma or brace between entries would make the whole document invalid JSON, not just one
     * column.
     */
    @Override
    protected String getDefaultConfJson() {
        // Widths in each section add up to about one. Dealings is 5 × 0.20 = 1.00, entrust is 0.20
        // + 0.20 + 0.20 + 0.23 + 0.17 = 1.00, and position is 0.25 + 0.25 + 0.248 + 0.25 = 0.998.
        // Some columns carry a "divider": the entrust column "113,130" uses "/", and the position
        // dividers are written "\\r\\n" in Java so the JSON text holds the escape for a carriage
        // return and line feed. The position section ends with an empty extraInfo list and a
        // moneyInfo list naming fields 97, 96 and 457.
        return "{\n" +
                "    \"dealings\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交价\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"114\"\n" +
                "        },\n" +
                "\n" +
                "        {\n" +
                "            \"cellName\": \"成交量\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"113\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交时间\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"116\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "\n" +
                "                {\n" +
                "                    \"field\": \"66\",\n" +
                "                    \"name\": \"成交编号\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"133\",\n" +
                "                     \"name\": \"成交金额\"\n" +
                "                }\n" +
                "\n" +
                "\n" +
                "\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"entrust\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "             \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "             \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"委托价格\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"129\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"已成/挂单\",\n" +
                "            \"cellWidth\": \"0.23\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"divider\": \"/\",\n" +
                "            \"subscriptionInfo\": \"113,130\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"状态\",\n" +
                "            \"cellWidth\": \"0.17\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"156\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"159\",\n" +
                "                    \"name\": \"委托时间\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"163\",\n" +
                "                    \"name\": \"备注\"\n" +
                "                }\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"position\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称/市值\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "             \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"持仓/可用\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "            \"subscriptionInfo\": \"135,137\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成本/现价\",\n" +
                "            \"cellWidth\": \"0.248\",\n" +
                "\t\t\t\"divider\": \"\\r\\n\",\n" +
                "             \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"136,138\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"盈亏\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "\t\t\t\"divider\": \"\\r\\n\",\n" +
                "             \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"141\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "\n" +
                "            ],\n" +
                "\n" +
                "            \"isExtra\": \"true\"\n" +
                "        },\n" +
                "\n" +
                "        {\n" +
                "           \"moneyInfo\": [\n" +
                "                 {\n" +
                "                     \"field\": \"97\",\n" +
                "                     \"name\": \"总资产\"\n" +
                "                 },\n" +
                "                 {\n" +
                "                      \"field\": \"96\",\n" +
                "                       \"name\": \"总市值\"\n" +
                "                 },\n" +
                "                 {\n" +
                "                       \"field\": \"457\",\n" +
                "                       \"name\": \"总盈亏\"\n" +
                "                  }\n" +
                "\n" +
                "        ],\n" +
                "        \"isMoneyInfo\": \"true\"\n" +
                "    }\n" +
                "  ]\n" +
                "}\n";
    }

    /**
     * The first, unsynchronised check skips the lock once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static StockConfig getInstance() {
        if (instance == null) {
            synchronized (StockConfig.class) {
                if (instance == null) {
                    instance = new StockConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the config file name for the stock trade pages.
     */
    @Override
    protected String getConfFileName() {
        return "pbStockTradeConfig.cfg";
    }
}
