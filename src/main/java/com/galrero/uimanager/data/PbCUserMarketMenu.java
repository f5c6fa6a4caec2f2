/*
 * Holds one menu of a user market: a title and the rules that pick its contracts.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * 用户市场下的一个菜单，菜单的合约由一组规则选出。
 */
public class PbCUserMarketMenu {
    //菜单标题
    public String mTitle;
    //规则
    public ArrayList<PbCUserMarketMenuRule> mRules;

    //指数品种代码
    private String mZsGroupCode;

    public PbCUserMarketMenu(String title, String zsGroupCode, ArrayList<PbCUserMarketMenuRule> rules) {
        mTitle = title;
        mZsGroupCode = zsGroupCode;
        setUserMarketMenuRules(rules);
    }

    /**
     * null 视为没有规则。
     */
    public void setUserMarketMenuRules(ArrayList<PbCUserMarketMenuRule> rules) {
        // The given list is kept as the same object, not copied, so later changes by the caller
        // show up in the menu.
        mRules = rules != null ? rules : new ArrayList<PbCUserMarketMenuRule>();
    }
}
