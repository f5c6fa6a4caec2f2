/*
 * Shared string and int constants for the eligibility flow: risk-state codes, exit, notice and
 * protocol flags, risk levels, investor types, message codes, and keys and a page path.
 */
package com.galrero.pbmobile.trade.eligibility;

public interface Const {

    String PBKEY_H5_STOCK_ADEQUANCY = "PbKey_H5_Stock_Adequancy";

    //"1" 代表风险等级过期、"2"代表风险等级临近过期、"0"代表风险等级未过期
    String RISK_STATE_OUT_OF_DATE = "1";
    String RISK_STATE_NEARLY_OUTDATED = "2";
    String RISK_STATE_NORMAL = "0";
    /**
     * A fourth state beyond the three listed above.
     */
    String RISK_STATE_NONE = "3";

    //1：表示退出交易
    String OBLIGED_TO_EXIT_TRADE = "1";
    String RISK_CHANGE_NO_NEED_NOTICE = "0";
    String PROTOCOL_NOT_SIGNED = "2";

    /**
     * A professional level of "99" sits apart from the numbered levels 0 to 5.
     */
    String RISK_LEVEL_PRO = "99";
    String RISK_LEVEL_NONE = "0";
    String RISK_LEVEL_01 = "1";
    String RISK_LEVEL_02 = "2";
    String RISK_LEVEL_03 = "3";
    String RISK_LEVEL_04 = "4";
    String RISK_LEVEL_05 = "5";

    /**
     * Int codes, unlike the string constants above.
     */
    int ELIGIBILITY_TEST_HINT_QUIT = 12345;
    int ELIGIBILITY_TEST_NEARLY_OUTDATED = 1002;
    int ELIGIBILITY_TEST_NO_RISK_STATE = 1001;

    /**
     * Several groups reuse "0" and "1", so a value only has meaning together with the field it was
     * read from.
     */
    String ID_NOT_OUTDATED = "0";
    String ID_OUTDATED = "1";
    String PROTOCAL_SIGN_OBLIGED = "1";
    String PROTOCOL_SIGN_UNOBLIGATED = "0";
    String PROTOCOL_SIGNED = "1";
    String RISK_CHANGE_NEED_NOTICE = "1";


    //非专业投资者
    String INVESTOR_TYPE_NORMAL = "0";
    //专业投资者
    String INVESTOR_TYPE_PRO = "1";
    //风险测评页面地址
    String key_risk_test_url = "web0/PbRiskEvaluatingPage/page.html";

    //风险测评提示框
    String KEY_RIST_TEST_PROMPT = "riskTestPrompt";
    //风险测评时的商品代码
    String KEY_RISK_TEST_SUBJECT = "riskSubjects";

}
