package com.galrero.uimanager.data;

/**
 * 期权到期盈亏分析中的一个价位：标的价格、该价位的概率、收益和收益率。
 */
public class PbProfitRecord {
    //标的价格
    public float price;
    //概率
    public float rate;
    //每张合约收益
    public double sy;
    //收益率（相对权利金）
    public float syl;
}
