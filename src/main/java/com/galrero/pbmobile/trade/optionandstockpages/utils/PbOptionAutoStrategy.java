/*
 * Holds one auto-exercise strategy row in public fields filled by the settings pages, and builds
 * the confirmation text shown for it. getConfirmString reads strategyPriority as a scope code from
 * PbOptionAutoExerciseUtils and picks the lines for that scope: contract or market, option type,
 * target security, strategy name, threshold and exercise amount. It also reads the counter type
 * from PbJYDataManager's current trade data, so that data must be set when it runs. On the
 * DingDian counter, the amount line is left out in the contract-code and security-code scopes.
 * Every line ends with a newline.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbJYDataManager;

import java.io.Serializable;

/**
 * Fields start as empty strings, zero or false, so getConfirmString meets no null field unless a
 * caller assigns one.
 */
public class PbOptionAutoStrategy implements Serializable
{
    /**
     * Within the contract-code scope, true selects the contract-name layout and false selects the
     * market layout.
     */
    public boolean isOption = false;
    public String marketName = "";
    /**
     * Compared case-insensitively with "SHQQ-A"; every other value, empty included, is shown as
     * the second market.
     */
    public String tradeMarket = "";
    public String tradeCode = "";
    public String optionName = "";
    public short hqMarket = 0;
    public String hqCode = "";
    /**
     * Numeric strategy code, parsed with StringToInt to choose the threshold's prefix and its % or
     * 元 suffix.
     */
    public String strategyType = "";
    public String strategyName = "";
    /**
     * Inserted verbatim between the prefix and suffix of the threshold line.
     */
    public String strategyValue = "";
    public String strategyToggle = "";
    public String optionExerciseAmount = "";
    public String optionExerciseDate = "";
    public String optionDueDays = "";
    public int dueDays = 0;
    public String noteInfo = "";
    public String protocolNumber = "";//协议号码
    /**
     * Compared case-insensitively with "C"; any other value is shown with the second option type
     * name.
     */
    public String optionType = "";
    public String strategyPriority = "";//行权范围
    public String strategyPriorityDescription = "";//行权范围描述
    public String targetCode = "";//证券代码
    public String targetName = "";//证券名称
    public String targetType = "";//标的类型

    public String getConfirmString() {

        // Resolves the current counter kind, or -1 when its type string is not one of the known
        // codes.
        int jygt = PbOptionAutoExerciseUtils.getJygtByPPFType(PbJYDataManager.getInstance().getCurrentTradeData().mJYGT);
        // 顶点柜台不显示行权数量
        boolean isDingDian = PbOptionAutoExerciseUtils.JYGT_DingDian == jygt;
        String confirmString = "";
        StringBuilder builder = new StringBuilder();
        int priority;
        // The scope header is written only for a non-empty strategyPriority; an unknown code still
        // writes the header, with an empty label.
        if(!TextUtils.isEmpty(strategyPriority)) {
            priority = PbSTD.StringToInt(strategyPriority);
            confirmString += "行权范围:";
            confirmString += PbOptionAutoExerciseUtils.getStrategyScopeName(priority);
            confirmString += "\n";
            builder.append(confirmString);
        }
        // The scope is parsed again through a double and truncated, so "4" and "4.0" both select
        // the contract-code block.
        priority = (int)PbSTD.StringToDouble(strategyPriority);
        if(PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYDM == priority) {
            if(isOption) {
                confirmString = "";
                // The contract line is skipped when optionName is empty. Otherwise the name is
                // trimmed with its line breaks removed, and hqCode, when present, follows in
                // parentheses; name XYZ and code 10001234 give 合约代码:XYZ(10001234).
                if(!TextUtils.isEmpty(optionName))
                {
                    confirmString += "合约代码:";
                    confirmString += optionName.trim().replace("\n", "");

                    if(!TextUtils.isEmpty(hqCode)) {
                        confirmString += "(";
                        confirmString += hqCode.trim();
                        confirmString += ")";
                    }
                    confirmString += "\n";
                }
                builder.append(confirmString);

                confirmString = "";
                confirmString += "策略:";
                confirmString += strategyName;
                confirmString += "\n";
                builder.append(confirmString);

                // Example: strategyType "101" with strategyValue "0.5" gives prefix 实值, and
                // because 101 is not a percent strategy the line reads "实值 0.5 元即行权".
                priority = PbSTD.StringToInt(strategyType);
                String prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(priority);
                String suffix = "";
                if(PbOptionAutoExerciseUtils.isStrategyPercent(priority))
                {
                    suffix = "%即行权";
                }
                else
                {
                    suffix = "元即行权";
                }
                confirmString = "";
                confirmString += prefix;
                confirmString += " ";
                confirmString += strategyValue;
                confirmString += " ";
                confirmString += suffix;
                confirmString += "\n";
                builder.append(confirmString);

                // Only this layout and the security-code scope hide the amount for DingDian; the
                // contract-type scope always shows it.
                if(!isDingDian) {
                    confirmString = "";
                    confirmString += "行权数量:";
                    confirmString += " ";
                    confirmString += optionExerciseAmount;
                    confirmString += " ";
                    confirmString += "\n";
                    builder.append(confirmString);
                }
            } else {
                // Without a contract, the block shows the option market name instead, then the
                // strategy and threshold lines, with no amount line.
                confirmString = "";
                String tradeMarketValue = "";
                if(tradeMarket.equalsIgnoreCase(PbOptionAutoExerciseUtils.sMarketCodes[0]))
                {
                    tradeMarketValue = PbOptionAutoExerciseUtils.sMarketNames[0];
                }
                else
                {
                    tradeMarketValue = PbOptionAutoExerciseUtils.sMarketNames[1];
                }
                confirmString += "市场:";
                confirmString += " ";
                confirmString += tradeMarketValue;
                confirmString += " ";
                confirmString += "\n";
                builder.append(confirmString);

                confirmString = "";
                confirmString += "策略:";
                confirmString += strategyName;
                confirmString += "\n";
                builder.append(confirmString);

                priority = PbSTD.StringToInt(strategyType);
                String prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(priority);
                String suffix = "";
                if(PbOptionAutoExerciseUtils.isStrategyPercent(priority))
                {
                    suffix = "%即行权";
                }
                else
                {
                    suffix = "元即行权";
                }
                confirmString = "";
                confirmString += prefix;
                confirmString += " ";
                confirmString += strategyValue;
                confirmString += " ";
                confirmString += suffix;
                confirmString += "\n";
                builder.append(confirmString);
            }
        } else if(PbOptionAutoExerciseUtils.STRATEGY_SCOPE_HYLX == priority) {
            confirmString = "";
            String tradeMarketValue = "";
            if(tradeMarket.equalsIgnoreCase(PbOptionAutoExerciseUtils.sMarketCodes[0]))
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.sMarketNames[0];
            }
            else
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.sMarketNames[1];
            }
            confirmString += "市场:";
            confirmString += " ";
            confirmString += tradeMarketValue;
            confirmString += " ";
            confirmString += "\n";
            builder.append(confirmString);

            confirmString = "";
            tradeMarketValue = "";
            if(optionType.equalsIgnoreCase(PbOptionAutoExerciseUtils.sOptionTypes[0]))
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.sOptionTypeNames[0];
            }
            else
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.sOptionTypeNames[1];
            }
            confirmString += "合约类型:";
            confirmString += " ";
            confirmString += tradeMarketValue;
            confirmString += " ";
            confirmString += "\n";
            builder.append(confirmString);

            confirmString = "";
            confirmString += "策略:";
            confirmString += strategyName;
            confirmString += "\n";
            builder.append(confirmString);

            priority = PbSTD.StringToInt(strategyType);
            String prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(priority);
            String suffix = "";
            if(PbOptionAutoExerciseUtils.isStrategyPercent(priority))
            {
                suffix = "%即行权";
            }
            else
            {
                suffix = "元即行权";
            }
            confirmString = "";
            confirmString += prefix;
            confirmString += " ";
            confirmString += strategyValue;
            confirmString += " ";
            confirmString += suffix;
            confirmString += "\n";
            builder.append(confirmString);

            confirmString = "";
            confirmString += "行权数量:";
            confirmString += " ";
            confirmString += optionExerciseAmount;
            confirmString += " ";
            confirmString += "\n";
            builder.append(confirmString);
        } else if(PbOptionAutoExerciseUtils.STRATEGY_SCOPE_BDDM == priority) {
            confirmString = "";
            confirmString += "证券名称:";
            confirmString += targetName;
            confirmString += "(";
            confirmString += targetCode;
            confirmString += ")";
            confirmString += "\n";
            builder.append(confirmString);

            confirmString = "";
            String tradeMarketValue = "";
            if(tradeMarket.equalsIgnoreCase(PbOptionAutoExerciseUtils.sMarketCodes[0]))
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.getTargetMarketName((short) 1000);
            }
            else
            {
                tradeMarketValue = PbOptionAutoExerciseUtils.getTargetMarketName((short) 1001);
            }
            confirmString += "市场:";
            confirmString += " ";
            confirmString += tradeMarketValue;
            confirmString += " ";
            confirmString += "\n";
            builder.append(confirmString);

            confirmString = "";
            confirmString += "策略:";
            confirmString += strategyName;
            confirmString += "\n";
            builder.append(confirmString);

            priority = PbSTD.StringToInt(strategyType);
            String prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(priority);
            String suffix = "";
            if(PbOptionAutoExerciseUtils.isStrategyPercent(priority))
            {
                suffix = "%即行权";
            }
            else
            {
                suffix = "元即行权";
            }
            confirmString = "";
            confirmString += prefix;
            confirmString += " ";
            confirmString += strategyValue;
            confirmString += " ";
            confirmString += suffix;
            confirmString += "\n";
            builder.append(confirmString);

            if(!isDingDian) {
                confirmString = "";
                confirmString += "行权数量:";
                confirmString += " ";
                confirmString += optionExerciseAmount;
                confirmString += " ";
                confirmString += "\n";
                builder.append(confirmString);
            }
        } else if(PbOptionAutoExerciseUtils.STRATEGY_SCOPE_ZH == priority){
            String prefix = "";
            String suffix = "";
            confirmString = "";

            confirmString += "策略:";
            confirmString += strategyName;
            confirmString += "\n";
            builder.append(confirmString);

            priority = PbSTD.StringToInt(strategyType);
            prefix = PbOptionAutoExerciseUtils.getPrefixByStrategy(priority);
            if(PbOptionAutoExerciseUtils.isStrategyPercent(priority))
            {
                suffix = "%即行权";
            }
            else
            {
                suffix = "元即行权";
            }
            confirmString = "";
            confirmString += prefix;
            confirmString += " ";
            confirmString += strategyValue;
            confirmString += " ";
            confirmString += suffix;
            confirmString += "\n";
            builder.append(confirmString);
        }

        // Scopes without a block of their own, such as STRATEGY_SCOPE_BDLX or STRATEGY_SCOPE_QBHY,
        // yield only the header line.
        return builder.toString();
    }
}
